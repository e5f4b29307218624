/*
 * Holds one attachment record as a Serializable bean: the attachment itself, its type, document
 * number, expiry and from dates, notes and transaction date sit in JSONItem fields, alongside the
 * workflow type and status description. The record count and workflow status are plain ints, so
 * they read 0 when unset, while every JSONItem field reads null. Values are stored and returned as
 * given, with no validation or conversion.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class AttachmentObject implements Serializable {
    private JSONItem Attachment;
    private JSONItem AttachmentType;
    private JSONItem DocumentNumber;
    private JSONItem ExpiryDate;
    private JSONItem fromDate;
    private JSONItem Notes;
    private int numberOfRecords;
    private JSONItem transactionDate;
    private JSONItem workFlowType;
    /**
     * An int like numberOfRecords, while its description sits in a JSONItem, so the numeric status
     * and its text are set separately and nothing here keeps them in step.
     */
    private int workflowStatus;
    private JSONItem workflowStatusDescription;

    /**
     * Returns the stored reference rather than a copy, as every getter here does, so a caller
     * holding the JSONItem shares it with this object.
     */
    public JSONItem getAttachment() {
        return Attachment;
    }

    public JSONItem getAttachmentType() {
        return AttachmentType;
    }

    public JSONItem getDocumentNumber() {
        return DocumentNumber;
    }

    public JSONItem getExpiryDate() {
        return ExpiryDate;
    }

    public JSONItem getFromDate() {
        return fromDate;
    }

    public JSONItem getNotes() {
        return Notes;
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

    public void setAttachment(JSONItem attachment) {
        Attachment = attachment;
    }

    public void setAttachmentType(JSONItem attachmentType) {
        AttachmentType = attachmentType;
    }

    public void setDocumentNumber(JSONItem documentNumber) {
        DocumentNumber = documentNumber;
    }

    public void setExpiryDate(JSONItem expiryDate) {
        ExpiryDate = expiryDate;
    }

    public void setFromDate(JSONItem fromDate) {
        this.fromDate = fromDate;
    }

    public void setNotes(JSONItem notes) {
        Notes = notes;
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
