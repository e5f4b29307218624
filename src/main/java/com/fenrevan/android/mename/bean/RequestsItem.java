/*
 * Pairs a String key with a list of ComplexJSONItem entries; both accessors pass the references
 * straight through without copying.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestsItem implements  Serializable {

    private ArrayList<ComplexJSONItem> requestItems ;
    private String key;

    public String getKey() {
        return key;
    }

    public ArrayList<ComplexJSONItem> getRequestItems() {
        return requestItems;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRequestItems(ArrayList<ComplexJSONItem> requestItems) {
        this.requestItems = requestItems;
    }

    /**
     * Prints the list through ArrayList.toString, which calls toString on each element, and wraps
     * the key in single quotes, giving for example RequestsItem{requestItems=[...], key='abc'}.
     */
    @Override
    public String toString() {
        return "RequestsItem{" +
                "requestItems=" + requestItems +
                ", key='" + key + '\'' +
                '}';
    }
}
