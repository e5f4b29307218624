/*
 * Holds one training record as a serializable bean with seventeen JSONItem fields and two int
 * fields, each reached only through its own getter and setter, with no validation or derived
 * values. A new instance has every JSONItem field null and both ints zero until a caller sets
 * them, in any order. Serializing an instance also writes each non-null JSONItem, so a field whose
 * runtime class is not serializable makes writing fail with NotSerializableException.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class TrainingObject implements Serializable {
    /**
     * Plain int, so it reads 0 when never set; the Transaction bean keeps a value of the same name
     * as a String instead.
     */
    private int numberOfRecords;
    private JSONItem CourseAttened;
    private JSONItem Location;
    private JSONItem Country;
    private JSONItem City;
    private JSONItem TrainingType;
    private JSONItem Coursetype;
    private JSONItem Cost;
    private JSONItem fromDate;
    private JSONItem ToDate;
    private JSONItem AgendaType;
    private JSONItem Lecturer;
    private JSONItem TrainingHours;
    private JSONItem AgendaCondition;
    private JSONItem notes;
    private JSONItem transactionDate;
    private JSONItem workFlowType;
    /**
     * Status is a raw int while its description is a separate JSONItem; nothing here keeps the two
     * in step, so a caller that changes one must update the other itself.
     */
    private int workflowStatus;
    private  JSONItem workflowStatusDescription;

    public JSONItem getAgendaCondition() {
        return AgendaCondition;
    }

    public JSONItem getAgendaType() {
        return AgendaType;
    }

    public JSONItem getCity() {
        return City;
    }

    public JSONItem getCost() {
        return Cost;
    }

    public JSONItem getCountry() {
        return Country;
    }

    public JSONItem getCourseAttened() {
        return CourseAttened;
    }

    public JSONItem getCoursetype() {
        return Coursetype;
    }

    public JSONItem getFromDate() {
        return fromDate;
    }

    public JSONItem getLecturer() {
        return Lecturer;
    }

    public JSONItem getLocation() {
        return Location;
    }

    public JSONItem getNotes() {
        return notes;
    }

    public int getNumberOfRecords() {
        return numberOfRecords;
    }

    public JSONItem getToDate() {
        return ToDate;
    }

    public JSONItem getTrainingHours() {
        return TrainingHours;
    }

    public JSONItem getTrainingType() {
        return TrainingType;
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

    public void setAgendaCondition(JSONItem agendaCondition) {
        // Setters store the reference they are given without copying, so any later change made
        // through that same JSONItem object is seen by this bean as well.
        AgendaCondition = agendaCondition;
    }

    public void setAgendaType(JSONItem agendaType) {
        AgendaType = agendaType;
    }

    public void setCity(JSONItem city) {
        City = city;
    }

    public void setCost(JSONItem cost) {
        Cost = cost;
    }

    public void setCountry(JSONItem country) {
        Country = country;
    }

    public void setCourseAttened(JSONItem courseAttened) {
        CourseAttened = courseAttened;
    }

    public void setCoursetype(JSONItem coursetype) {
        Coursetype = coursetype;
    }

    public void setFromDate(JSONItem fromDate) {
        this.fromDate = fromDate;
    }

    public void setLecturer(JSONItem lecturer) {
        Lecturer = lecturer;
    }

    public void setLocation(JSONItem location) {
        Location = location;
    }

    /**
     * Needs this. because the parameter shadows the lower-case field; setters for capitalised
     * fields such as Notes in other beans assign directly.
     */
    public void setNotes(JSONItem notes) {
        this.notes = notes;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setToDate(JSONItem toDate) {
        ToDate = toDate;
    }

    public void setTrainingHours(JSONItem trainingHours) {
        TrainingHours = trainingHours;
    }

    public void setTrainingType(JSONItem trainingType) {
        TrainingType = trainingType;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setWorkFlowType(JSONItem workFlowType) {
        this.workFlowType = workFlowType;
    }

    public void setWorkflowStatus(int workflowStatus) {
        // Accepts any int, including negatives, as no range check is made.
        this.workflowStatus = workflowStatus;
    }

    public void setWorkflowStatusDescription(JSONItem workflowStatusDescription) {
        this.workflowStatusDescription = workflowStatusDescription;
    }
}
