package com.fenrevan.android.mename.bean;

/**
 * One line of a salary slip: its description, its amount as the server sent it and an optional
 * status.
 */
public class SalaryItem {

    private String description;
    private String value;
    private String status;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
