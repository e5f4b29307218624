/*
 * Represents one bank entry as a Serializable bean with a Code, key, sort position, display text
 * and value.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class BankJSONItem implements Serializable {
    private String Code;
    private String key;
    /**
     * A primitive int, so an entry never given a sort value reads 0 and ties with any entry set to
     * 0.
     */
    private int sort;
    private String text;
    private String value;

    public BankJSONItem() {
    }

    /**
     * Sets only key and value; Code and text stay null and sort stays 0 until their setters run.
     */
    public BankJSONItem(String key, String value) {
        this.value = value;
        this.key = key;
    }

    public String getCode() {
        return Code;
    }

    public String getKey() {
        return key;
    }

    public int getSort() {
        return sort;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
