package com.fenrevan.android.mename.bean;

import java.io.Serializable;

/**
 * A picked option kept in a saved form bundle: the text shown for it (value) and its numeric code
 * (key), which the screens put back as the field's tag.
 */
public class Code implements Serializable {

    private final String value;
    private final int key;

    public Code(String value, int key) {
        this.value = value;
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public int getKey() {
        return key;
    }
}
