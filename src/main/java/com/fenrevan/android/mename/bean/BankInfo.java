/*
 * Holds one bank-details record as a Serializable bean. The new account and IBAN numbers, notes,
 * transaction date, workflow type and status description are JSONItem fields, the new bank and
 * branch are BankJSONItem fields, and the record count and workflow status are ints. Getters and
 * setters pass the references straight through, so unset objects read null and unset ints read 0.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class BankInfo implements Serializable {
    private JSONItem NewAccountNumber;
    /**
     * Typed BankJSONItem rather than JSONItem, so bank and branch carry the key, value, text, Code
     * and sort fields of that class; assigning a JSONItem here will not compile.
     */
    private BankJSONItem NewBank;
    private BankJSONItem NewBankBranch;
    private JSONItem NewIBANNumber;
    private JSONItem notes;
    private int numberOfRecords;
    private JSONItem transactionDate;
    private JSONItem workFlowType;
    private int workflowStatus;
    /**
     * Unlike Address and AttachmentObject, this bean has no fromDate field, so it holds no start
     * date of its own.
     */
    private JSONItem workflowStatusDescription;

    public JSONItem getNewAccountNumber() {
        return NewAccountNumber;
    }

    public BankJSONItem getNewBank() {
        return NewBank;
    }

    public BankJSONItem getNewBankBranch() {
        return NewBankBranch;
    }

    public JSONItem getNewIBANNumber() {
        return NewIBANNumber;
    }

    public JSONItem getNotes() {
        return notes;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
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

    public void setNewAccountNumber(JSONItem newAccountNumber) {
        NewAccountNumber = newAccountNumber;
    }

    public void setNewBank(BankJSONItem newBank) {
        NewBank = newBank;
    }

    public void setNewBankBranch(BankJSONItem newBankBranch) {
        NewBankBranch = newBankBranch;
    }

    public void setNewIBANNumber(JSONItem newIBANNumber) {
        NewIBANNumber = newIBANNumber;
    }

    public void setNotes(JSONItem notes) {
        this.notes = notes;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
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
}
