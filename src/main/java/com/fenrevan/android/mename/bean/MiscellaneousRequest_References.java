/*
 * Pairs an input name with its text for one reference entry of a request. Both fields are returned
 * exactly as set.
 */
package com.fenrevan.android.mename.bean;

public class MiscellaneousRequest_References {

    /**
     * Both start null and are not Serializable, as the class itself is not.
     */
    private String inpute_name,inpute_text;

    public String getInpute_name() {
        return inpute_name;
    }

    public void setInpute_name(String inpute_name) {
        this.inpute_name = inpute_name;
    }

    public String getInpute_text() {
        return inpute_text;
    }

    public void setInpute_text(String inpute_text) {
        this.inpute_text = inpute_text;
    }
}
