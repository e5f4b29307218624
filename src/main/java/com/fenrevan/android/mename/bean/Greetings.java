/*
 * Holds one greeting: a header text, an email body and an image string, plus a code, a serial, a
 * record count and the employee and company codes. Unlike most beans in this package it does not
 * implement Serializable, so it cannot be put into a Serializable extra or stream as it stands.
 */
package com.fenrevan.android.mename.bean;

public class Greetings {
    private String header_text,email_body,img;
    /**
     * The record count is a String, so callers must parse it before doing arithmetic; a
     * non-numeric value only fails at that point.
     */
    private String code,serial,numberOfRecords;
    /**
     * Like every field here these start as null; no getter substitutes a default.
     */
    private String employee_code,company_code;

    public String getHeader_text() {
        return header_text;
    }

    public void setHeader_text(String header_text) {
        this.header_text = header_text;
    }

    public String getEmail_body() {
        return email_body;
    }

    public void setEmail_body(String email_body) {
        this.email_body = email_body;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(String numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getEmployee_code() {
        return employee_code;
    }

    public void setEmployee_code(String employee_code) {
        this.employee_code = employee_code;
    }

    public String getCompany_code() {
        return company_code;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }
}
