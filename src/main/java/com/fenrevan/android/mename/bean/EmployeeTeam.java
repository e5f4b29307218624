/*
 * Holds one team member's profile as strings (identity, position, department, contact details,
 * office, reporting line, appraisal, images, sex and branch), and is Serializable so the whole
 * record can travel as one object. Most getters return their field as it is, but the name and the
 * show-percentage getters replace blank values with fixed defaults.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class EmployeeTeam implements Serializable {
    private String EmployeeID, EmployeeName, Position;
    private String Department, ServicePeriod;
    private String Email, Mobile;
    private String Office;
    private String ReportTo;
    /**
     * Appraisal and Image start as empty strings rather than null, so callers reading a fresh
     * object get "" until a setter stores something else.
     */
    private String Appraisal = "", Image = "";
    /**
     * Starts as "1" so a record whose sex is never set still reports a non-null value; the class
     * gives no meaning to the code.
     */
    private String Sex = "1";


    /**
     * Writes the fallback back into the field: a null or "" name becomes a single space, so after
     * the first call the stored name is " " rather than empty, and toString will show it that way
     * too.
     */
    public String getEmployeeName() {
        if (EmployeeName == null || EmployeeName.equals(""))
            EmployeeName = " ";
        return EmployeeName;
    }

    /**
     * Returns "0" when the field is null or empty; since the field starts as "", a fresh object
     * reports "0". The class has no setter for this field.
     */
    public String getShowpercentage() {
        if (showpercentage!=null&&!showpercentage.equals(""))
        return showpercentage;
        else return "0";
    }

    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        Position = position;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    public String getServicePeriod() {
        return ServicePeriod;
    }

    public void setServicePeriod(String servicePeriod) {
        ServicePeriod = servicePeriod;
    }

    /**
     * Backs getShowpercentage.
     */
    private String showpercentage = "";

    public String getReportTo() {
        return ReportTo;
    }

    public void setReportTo(String reportTo) {
        ReportTo = reportTo;
    }

    public String getOffice() {
        return Office;
    }

    public void setOffice(String office) {
        Office = office;
    }


    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getAppraisal() {
        return Appraisal;
    }

    public void setAppraisal(String appraisal) {
        Appraisal = appraisal;
    }

    /**
     * Kept apart from Image; both start as "" and are read and written through their own getter
     * and setter pairs.
     */
    private String Picture = "";

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getPicture() {

        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }


    public String getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(String employeeID) {
        EmployeeID = employeeID;
    }

    @Override
    public String toString() {
        return "EmployeeTeam{" +
                "EmployeeID='" + EmployeeID + '\'' +
                ", EmployeeName='" + EmployeeName + '\'' +
                '}';
    }
    /**
     * Starts as "" so getBranchCode never returns null unless null is passed to the setter.
     */
    private String branchCode = "";

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }
}
