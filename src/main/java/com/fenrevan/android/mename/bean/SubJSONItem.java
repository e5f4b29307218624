package com.fenrevan.android.mename.bean;

/**
 * The nested {"code", "text", "value"} object of a ComplexJSONItem. It is a JSONItem, whose code,
 * text and value accessors it uses, under the name the parsers and adapters give it.
 */
public class SubJSONItem extends JSONItem {

    public SubJSONItem() {
    }
}
