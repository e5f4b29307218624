/*
 * Holds one workflow row as serializable data: six JSONItem fields and two int fields, each
 * reached through a getter and setter that read or write it directly. The JSONItem fields stay
 * null and the ints stay 0 until set.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Selection implements Serializable {

    /**
     * Each JSONItem is stored by reference, so a getter returns the very object that was passed to
     * its setter.
     */
    private JSONItem ApplicantName, InterViewTemplate, Position, transactionDate, workFlowType, workflowStatusDescription;
    /**
     * Plain ints with no range checks; sort is stored as given, and nothing in this class orders
     * anything by it.
     */
    private int numberOfRecords, sort;

    public JSONItem getApplicantName() {
        return ApplicantName;
    }

    public JSONItem getInterViewTemplate() {
        return InterViewTemplate;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public JSONItem getPosition() {
        return Position;
    }

    public int getSort() {
        return sort;
    }

    public JSONItem getTransactionDate() {
        return transactionDate;
    }

    public JSONItem getWorkFlowType() {
        return workFlowType;
    }

    public JSONItem getWorkflowStatusDescription() {
        return workflowStatusDescription;
    }

    public void setApplicantName(JSONItem applicantName) {
        ApplicantName = applicantName;
    }

    public void setInterViewTemplate(JSONItem interViewTemplate) {
        InterViewTemplate = interViewTemplate;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setPosition(JSONItem position) {
        Position = position;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setWorkFlowType(JSONItem workFlowType) {
        this.workFlowType = workFlowType;
    }

    public void setWorkflowStatusDescription(JSONItem workflowStatusDescription) {
        this.workflowStatusDescription = workflowStatusDescription;
    }
}
