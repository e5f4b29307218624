/*
 * A general key/value item with optional display text, a code, a required flag and message, a sort
 * order and three option strings. The three-argument constructor copies the key into the code, and
 * the getters for the option strings turn null into "0".
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class JSONItem implements Serializable {

    public JSONItem() {
    }

    /**
     * Leaves text and Code null; only the three-argument constructor fills them.
     */
    public JSONItem(String key, String value) {
        this.value = value;
        this.key = key;
    }

    /**
     * Code is set to the same value as key, so for items built this way getCode and getKey agree
     * until either setter changes one of them.
     */
    public JSONItem(String key, String value, String text) {
        this.value = value;
        this.text = text;
        this.key = key;
        this.Code = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    private String value, key;

    /**
     * isRequired/setRequired and getIsRequired/setIsRequired read and write the same flag, so
     * either pair sees what the other set. It defaults to false.
     */
    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public String getRequiredText() {
        return requiredText;
    }

    public void setRequiredText(String requiredText) {
        this.requiredText = requiredText;
    }

    private boolean isRequired;
    private String requiredText;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * An int, so items never given a sort value sort as 0.
     */
    private int sort;
    private String text;
    private String Code;
    private String before_days;
    private String is_yearly;
    private String hide_temp_option;

    public String getHide_temp_option() {

        // A null field reads as "0"; any other value, including "", is returned as it is.
        return hide_temp_option==null?"0":hide_temp_option;
    }

    public void setHide_temp_option(String hide_temp_option) {
        this.hide_temp_option = hide_temp_option;
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean required) {
        isRequired = required;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getBefore_days() {
        // Same rule as the hide-temp option: null reads as "0".
        return before_days==null?"0":before_days;
    }

    public void setBefore_days(String before_days) {
        this.before_days = before_days;
    }

    public String getIs_yearly() {
        // Null reads as "0", so callers comparing against "1" treat an unset value as off.
        return is_yearly==null?"0":is_yearly;
    }

    public void setIs_yearly(String is_yearly) {
        this.is_yearly = is_yearly;
    }
}
