/*
 * Serializable holder for one education record and its workflow details. It keeps eighteen
 * JSONItem fields plus an int status and an int record count. School, major, degree and
 * certificate type each have a second field with a Text suffix; the two are set and read
 * independently, and no getter derives one from the other. Every accessor is a plain get or set
 * without checks, so any JSONItem may be null and the int fields read 0 until set. Java
 * serialization of an instance also requires every JSONItem it holds to be serializable.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Education implements Serializable {
    private JSONItem School;
    private JSONItem CertificateTypeText;
    private JSONItem MajorText;
    private JSONItem DegreeText;
    /**
     * The int status and its text in workflowStatusDescription are set separately, so a caller
     * changing the status must set the description too.
     */
    private int workflowStatus;
    private JSONItem transactionDate;

    public void setSchool(JSONItem school) {
        School = school;
    }

    /**
     * CertificateName has no Text counterpart, unlike school, major, degree and certificate type.
     */
    public void setCertificateName(JSONItem certificateName) {
        CertificateName = certificateName;
    }

    /**
     * Sets only SchoolText; School keeps whatever value it had.
     */
    public void setSchoolText(JSONItem schoolText) {
        SchoolText = schoolText;
    }

    public void setCertificateTypeText(JSONItem certificateTypeText) {
        CertificateTypeText = certificateTypeText;
    }

    public void setMajorText(JSONItem majorText) {
        MajorText = majorText;
    }

    public void setDegreeText(JSONItem degreeText) {
        DegreeText = degreeText;
    }

    private JSONItem workFlowType;
    /**
     * Per-object record count, 0 until setNumberOfRecords is called.
     */
    private int numberOfRecords;

    private JSONItem SchoolText;
    private JSONItem CertificateName;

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

    public void setFromDate(JSONItem fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(JSONItem toDate) {
        ToDate = toDate;
    }

    public void setMajor(JSONItem major) {
        Major = major;
    }

    public void setDegree(JSONItem degree) {
        Degree = degree;
    }

    public void setCertificateType(JSONItem certificateType) {
        CertificateType = certificateType;
    }

    /**
     * PassFail is an unconstrained JSONItem, so nothing here limits it to two values.
     */
    public void setPassFail(JSONItem passFail) {
        PassFail = passFail;
    }

    /**
     * Grade stays a JSONItem, so any numeric comparison has to convert it outside this class.
     */
    public void setGrade(JSONItem grade) {
        this.grade = grade;
    }

    public void setNotes(JSONItem notes) {
        this.notes = notes;
    }

    /**
     * Attachment is a JSONItem here, while DisciplinaryActionsObject and DetailsFinancialClaim
     * keep attachments as plain strings.
     */
    public void setAttachment(JSONItem attachment) {
        Attachment = attachment;
    }

    public void setNumberOfRecords(int numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    private JSONItem workflowStatusDescription;


    private JSONItem fromDate;
    /**
     * The field is ToDate, but its accessors are the usual getToDate and setToDate.
     */
    private JSONItem ToDate;
    private JSONItem Major;

    private JSONItem Degree;
    private JSONItem CertificateType;
   private JSONItem PassFail;

    private JSONItem grade;
    private JSONItem notes;
    private JSONItem Attachment;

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

    public JSONItem getFromDate() {
        return fromDate;
    }

    public JSONItem getToDate() {
        return ToDate;
    }

    public JSONItem getMajor() {
        return Major;
    }

    public JSONItem getDegree() {
        return Degree;
    }

    public JSONItem getCertificateType() {
        return CertificateType;
    }

    public JSONItem getPassFail() {
        return PassFail;
    }

    public JSONItem getGrade() {
        return grade;
    }

    public JSONItem getNotes() {
        return notes;
    }

    public JSONItem getAttachment() {
        return Attachment;
    }

    public JSONItem getSchool() {
        return School;
    }

    public JSONItem getSchoolText() {
        return SchoolText;
    }

    public JSONItem getCertificateName() {
        return CertificateName;
    }

    public JSONItem getMajorText() {
        return MajorText;
    }

    public JSONItem getDegreeText() {
        return DegreeText;
    }

    public JSONItem getCertificateTypeText() {
        return CertificateTypeText;
    }

    /**
     * Returns 0 when no count has been set, the same value as an explicit zero.
     */
    public int getNumberOfRecords() {
        return numberOfRecords;
    }
}
