/*
 * Serializable holder for one workflow list entry. It holds type, transaction date, from and to
 * dates and a status description as JSONItem values, plus an int status and an int record count.
 * The fields are set one by one and never checked against each other; the int fields read 0 until
 * set. Java serialization of an instance also needs every JSONItem it holds to be serializable.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class DisciplinaryObject implements Serializable {
    private JSONItem TrainingType;
    private JSONItem transactionDate;
    /**
     * A bare int, while its text lives in workflowStatusDescription. The two setters are
     * independent, so changing one does not update the other.
     */
    private int workflowStatus;

    public void setFromDate(JSONItem fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(JSONItem toDate) {
        ToDate = toDate;
    }

    private JSONItem workFlowType;
    /**
     * Each object carries its own record count, which is 0 until setNumberOfRecords runs.
     */
    private int numberOfRecords;
    private JSONItem workflowStatusDescription;
    private JSONItem fromDate;
    private JSONItem ToDate;

    public void setWorkflowStatusDescription(JSONItem workflowStatusDescription) {
        this.workflowStatusDescription = workflowStatusDescription;
    }

    public void setWorkflowStatus(int workflowStatus) {
        this.workflowStatus = workflowStatus;
    }

    public void setWorkFlowType(JSONItem workFlowType) {
        this.workFlowType = workFlowType;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTrainingType(JSONItem trainingType) {
        TrainingType = trainingType;
    }


    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public JSONItem getWorkflowStatusDescription() {
        return workflowStatusDescription;
    }

    public int getWorkflowStatus() {
        return workflowStatus;
    }

    public JSONItem getWorkFlowType() {
        return workFlowType;
    }

    public JSONItem getTransactionDate() {
        return transactionDate;
    }

    public JSONItem getTrainingType() {
        return TrainingType;
    }


    public JSONItem getFromDate() {
        return fromDate;
    }

    public JSONItem getToDate() {
        return ToDate;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }
}
