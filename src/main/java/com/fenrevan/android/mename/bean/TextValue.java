package com.fenrevan.android.mename.bean;

/**
 * One row of the PF loan balance reply (a JSON array of {"text", "value"} objects read by Gson):
 * a label and its amount.
 */
public class TextValue {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }
}
