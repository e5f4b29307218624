/*
 * Holds one transaction entry as a serializable bean: five JSONItem fields, a String record count
 * and a nested DetailsObject, each exposed only by a getter and setter with no checks.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Transaction implements Serializable {
    private JSONItem Period;
    /**
     * Kept as a String, unlike the int counts in the other beans, so a caller needing a number
     * must parse it and handle null or non-numeric text.
     */
    private String numberOfRecords;
    private JSONItem TransactionType;
    private JSONItem TransactionDate;
    private JSONItem Notes;
    private JSONItem TransactionDesc;
    /**
     * Serializing a Transaction also serializes this nested object when it is non-null, so its
     * runtime class must be serializable for writing to succeed.
     */
    private DetailsObject Details;

    public DetailsObject getDetails() {
        return Details;
    }

    public JSONItem getNotes() {
        return Notes;
    }

    public String getNumberOfRecords() {
        return numberOfRecords;
    }

    public JSONItem getPeriod() {
        return Period;
    }

    public JSONItem getTransactionDate() {
        return TransactionDate;
    }

    public JSONItem getTransactionDesc() {
        return TransactionDesc;
    }

    public JSONItem getTransactionType() {
        return TransactionType;
    }

    public void setDetails(DetailsObject details) {
        Details = details;
    }

    public void setNotes(JSONItem notes) {
        Notes = notes;
    }

    public void setNumberOfRecords(String numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setPeriod(JSONItem period) {
        Period = period;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        TransactionDate = transactionDate;
    }

    public void setTransactionDesc(JSONItem transactionDesc) {
        TransactionDesc = transactionDesc;
    }

    public void setTransactionType(JSONItem transactionType) {
        TransactionType = transactionType;
    }
}
