/*
 * Holds one certificate record where almost every field is a JSONItem rather than a plain value,
 * next to two int fields, workflowStatus and numberOfRecords. Getters and setters pass values
 * through unchanged, so reading any of the JSONItem fields means going through the object that was
 * stored.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Certificate implements Serializable {
    /**
     * Field names mix leading capitals and lower case, but callers go through the getter and
     * setter names, such as getGrade and getToDate. Each field stays null until set.
     */
    private JSONItem Attachment, CertificateName, CertificateType, CertificateTypeText, grade, fromDate, ToDate, Notes;
    private JSONItem transactionDate, workFlowType, workflowStatusDescription;
    /**
     * A plain int, so an unset status reads as 0. workflowStatusDescription is a separate
     * JSONItem, and the setters do not keep the two in step.
     */
    private int workflowStatus;
    /**
     * Defaults to 0 and is stored per object, so each Certificate carries whatever count it was
     * last given.
     */
    private int numberOfRecords;
    /**
     * Declared apart from the other JSONItem fields but behaves the same way: null until
     * setPassFail runs.
     */
    private JSONItem PassFail;

    public JSONItem getAttachment() {
        return Attachment;
    }

    public JSONItem getCertificateName() {
        return CertificateName;
    }

    public JSONItem getCertificateType() {
        return CertificateType;
    }

    public JSONItem getCertificateTypeText() {
        return CertificateTypeText;
    }

    public JSONItem getFromDate() {
        return fromDate;
    }

    public JSONItem getGrade() {
        return grade;
    }

    public JSONItem getNotes() {
        return Notes;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public JSONItem getPassFail() {
        return PassFail;
    }

    public JSONItem getToDate() {
        return ToDate;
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

    public void setCertificateName(JSONItem certificateName) {
        CertificateName = certificateName;
    }

    public void setCertificateType(JSONItem certificateType) {
        CertificateType = certificateType;
    }

    public void setCertificateTypeText(JSONItem certificateTypeText) {
        CertificateTypeText = certificateTypeText;
    }

    public void setFromDate(JSONItem fromDate) {
        this.fromDate = fromDate;
    }

    public void setGrade(JSONItem grade) {
        this.grade = grade;
    }

    public void setNotes(JSONItem notes) {
        Notes = notes;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setPassFail(JSONItem passFail) {
        PassFail = passFail;
    }

    public void setToDate(JSONItem toDate) {
        ToDate = toDate;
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
