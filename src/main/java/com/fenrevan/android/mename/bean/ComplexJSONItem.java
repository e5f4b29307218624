/*
 * Stores a key and a value String plus an optional nested SubJSONItem, with no link enforced among
 * the three.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class ComplexJSONItem implements Serializable {
    /**
     * Null until setSubJSONItem runs; the getter returns the stored object itself.
     */
    private SubJSONItem subJSONItem;
    private String key, value;

    public String getKey() {
        return key;
    }

    public SubJSONItem getSubJSONItem() {
        return subJSONItem;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubJSONItem(SubJSONItem subJSONItem) {
        this.subJSONItem = subJSONItem;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The nested item prints through its own toString, inline; a null subJSONItem prints as
        // null.
        return "ComplexJSONItem{" +
                "subJSONItem=" + subJSONItem +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
