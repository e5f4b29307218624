/*
 * Holds one timesheet-approval row as a serializable bean with twelve JSONItem fields and two int
 * fields. Every field is set and read only through its own getter and setter, with no validation
 * or computation, so each value stays null or zero until assigned and fields may be filled in any
 * order. Serializing an instance also writes every non-null JSONItem, which therefore must be
 * serializable at runtime.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class UpdateTimeSheetApproval implements Serializable {
    private JSONItem workflowStatusDescription;
    private int numberOfRecords;
    private JSONItem EmployeeCode;
    private JSONItem EmployeeName;
    private JSONItem TransactionDate;
    private JSONItem Project;
    private JSONItem Activity;
    private JSONItem JobCard;
    private JSONItem DefaultLeave;
    private JSONItem DefaultOvertime;
    /**
     * Working and required hours are separate values and the bean neither compares nor sums them;
     * any shortfall or overtime figure is not computed here and has to come from the caller.
     */
    private JSONItem WorkingHours;
    private JSONItem RequiredHours;
    /**
     * Raw int status kept beside the JSONItem description and workflow type; setting one does not
     * touch the others, so callers must update them together.
     */
    private int workflowStatus;
    private JSONItem workFlowType;

    public JSONItem getActivity() {
        return Activity;
    }

    public JSONItem getDefaultLeave() {
        return DefaultLeave;
    }

    public JSONItem getDefaultOvertime() {
        return DefaultOvertime;
    }

    public JSONItem getEmployeeCode() {
        return EmployeeCode;
    }

    public JSONItem getEmployeeName() {
        return EmployeeName;
    }

    public JSONItem getJobCard() {
        return JobCard;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public JSONItem getProject() {
        return Project;
    }

    public JSONItem getRequiredHours() {
        return RequiredHours;
    }

    public JSONItem getTransactionDate() {
        return TransactionDate;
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

    public JSONItem getWorkingHours() {
        return WorkingHours;
    }

    public void setActivity(JSONItem activity) {
        Activity = activity;
    }

    public void setDefaultLeave(JSONItem defaultLeave) {
        DefaultLeave = defaultLeave;
    }

    public void setDefaultOvertime(JSONItem defaultOvertime) {
        DefaultOvertime = defaultOvertime;
    }

    public void setEmployeeCode(JSONItem employeeCode) {
        EmployeeCode = employeeCode;
    }

    public void setEmployeeName(JSONItem employeeName) {
        EmployeeName = employeeName;
    }

    public void setJobCard(JSONItem jobCard) {
        JobCard = jobCard;
    }

    /**
     * Stored as given with no range check; since zero is also the value of an instance never set,
     * a zero alone cannot tell an empty result from an unset count.
     */
    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setProject(JSONItem project) {
        Project = project;
    }

    public void setRequiredHours(JSONItem requiredHours) {
        RequiredHours = requiredHours;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        TransactionDate = transactionDate;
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

    public void setWorkingHours(JSONItem workingHours) {
        WorkingHours = workingHours;
    }
}
