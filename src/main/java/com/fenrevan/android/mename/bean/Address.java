/*
 * Holds one address record as a Serializable bean: the city, country, detail address, phone, zip
 * code, notes and dates each sit in a JSONItem, while the record count and workflow status are
 * plain ints. Values go in and out only through the paired getters and setters, with no checks or
 * conversion, so a field never set reads back as null, or 0 for the ints.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * renaming a field makes earlier serialized instances unreadable.
 */
public class Address implements Serializable{
    private JSONItem City;
    private JSONItem Country;
    private JSONItem DetailAddress;
    private JSONItem fromDate;
    private JSONItem notes;
    /**
     * A primitive, so an unset count reads as 0 rather than null, and callers cannot tell a count
     * of zero from one that was never set.
     */
    private int numberOfRecords;
    private JSONItem PhoneNumber;
    private JSONItem transactionDate;
    private JSONItem workFlowType;
    private int workflowStatus;
    private JSONItem workflowStatusDescription;
    private JSONItem ZipCode;

    public JSONItem getCity() {
        return City;
    }

    public JSONItem getCountry() {
        return Country;
    }

    public JSONItem getDetailAddress() {
        return DetailAddress;
    }

    public JSONItem getFromDate() {
        return fromDate;
    }

    public JSONItem getNotes() {
        return notes;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public JSONItem getPhoneNumber() {
        return PhoneNumber;
    }

    public JSONItem getTransactionDate() {
        return transactionDate;
    }

    public JSONItem getWorkFlowType() {
        return workFlowType;
    }

    public int getWorkflowStatus() {
        return workflowStatus;
    }

    public JSONItem getWorkflowStatusDescription() {
        return workflowStatusDescription;
    }

    public JSONItem getZipCode() {
        return ZipCode;
    }

    /**
     * The parameter differs from the field only in case, so City = city writes the field without
     * needing this.
     */
    public void setCity(JSONItem city) {
        City = city;
    }

    public void setCountry(JSONItem country) {
        Country = country;
    }

    public void setDetailAddress(JSONItem detailAddress) {
        DetailAddress = detailAddress;
    }

    public void setFromDate(JSONItem fromDate) {
        this.fromDate = fromDate;
    }

    public void setNotes(JSONItem notes) {
        this.notes = notes;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setPhoneNumber(JSONItem phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setWorkFlowType(JSONItem workFlowType) {
        this.workFlowType = workFlowType;
    }

    public void setWorkflowStatus(int workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public void setWorkflowStatusDescription(JSONItem workflowStatusDescription) {
        this.workflowStatusDescription = workflowStatusDescription;
    }

    public void setZipCode(JSONItem zipCode) {
        ZipCode = zipCode;
    }
}
