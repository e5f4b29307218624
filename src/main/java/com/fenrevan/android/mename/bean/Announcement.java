/*
 * Holds one announcement as a Serializable bean of plain strings: title, description, date range,
 * requisition and training values, support documents, and placement fields such as department,
 * position, site, branch and section. Most accessors pass values through untouched; getReqBranch
 * and getDescription alter what they hand back, and two fields are each reachable through two
 * differently named accessor pairs.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Announcement implements Serializable {

    private String Title;
    private String Description;
    private String FromDate;
    private String ToDate;
    private String is_Requisition;
    private String Requisition_num;
    private String is_training;
    private String Support_documents;
    private String department;
    private String position;
    private String internalSerial;
    private String site;
    private String ReqBranch;
    private String section;
    /**
     * Kept as a String, unlike the int counts in Address and other beans of this package, so
     * callers must parse it themselves.
     */
    private String  numberOfRecords;

    /**
     * Turns a null branch into "" and stores it, so the getter changes the object: after the first
     * call the field stays "" and a serialized copy carries "" rather than null.
     */
    public String getReqBranch() {

        if(ReqBranch == null){
            ReqBranch = "";
        }

        return ReqBranch;
    }

    public String getDepartment() {
        return department;
    }

    /**
     * Replaces each literal "&nbsp;" with a plain space. A null Description throws
     * NullPointerException here.
     */
    public String getDescription() {
        return Description.replace("&nbsp;"," ");
    }

    public String getFromDate() {
        return FromDate;
    }

    public String getInternalSerial() {
        return internalSerial;
    }

    /**
     * Same field as getIs_training; setIsTraining and setIs_training likewise both write
     * is_training, so either pair sees the other's value.
     */
    public String getIsTraining() {
        return is_training;
    }

    public String getIs_Requisition() {
        return is_Requisition;
    }

    public String getIs_training() {
        return is_training;
    }

    public String getNumberOfRecords() {
        return numberOfRecords;
    }

    public String getPosition() {
        return position;
    }

    public String getRequisition_num() {
        return Requisition_num;
    }

    /**
     * The name holds a non-ASCII character where getRequisition_num has an underscore, making it a
     * separate method that returns the same Requisition_num field.
     */
    public String getRequisitionـnum() {
        return Requisition_num;
    }

    public String getSection() {
        return section;
    }

    public String getSite() {
        return site;
    }

    public String getSupport_documents() {
        return Support_documents;
    }

    public String getTitle() {
        return Title;
    }

    public String getToDate() {
        return ToDate;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setFromDate(String fromDate) {
        FromDate = fromDate;
    }

    public void setInternalSerial(String internalSerial) {
        this.internalSerial = internalSerial;
    }

    public void setIsTraining(String isTraining) {
        this.is_training = isTraining;
    }

    public void setIs_Requisition(String is_Requisition) {
        this.is_Requisition = is_Requisition;
    }

    public void setIs_training(String is_training) {
        this.is_training = is_training;
    }

    public void setNumberOfRecords(String numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReqBranch(String reqBranch) {
        ReqBranch = reqBranch;
    }

    public void setRequisition_num(String requisition_num) {
        Requisition_num = requisition_num;
    }

    /**
     * Writes the same field as setRequisition_num, so whichever of the two setters runs last wins.
     */
    public void setRequisitionـnum(String requisitionـnum) {
        Requisition_num = requisitionـnum;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSupport_documents(String support_documents) {
            this.Support_documents = support_documents;

    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setToDate(String toDate) {
        ToDate = toDate;
    }
}
