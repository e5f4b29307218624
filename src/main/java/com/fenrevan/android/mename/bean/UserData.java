/*
 * Holds six String settings for a user, set either through the six-argument constructor or one at
 * a time through setters, and renders them in toString with the shared key and password masked.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class UserData implements Serializable {

    private String url, employeeCode, branchCode, sharedKey, password, companyCode;

    /**
     * Leaves every field null; callers then fill fields through the setters in any order.
     */
    public UserData() {
    }

    /**
     * All six parameters are Strings, so passing them in the wrong order still compiles; the order
     * is url, employeeCode, branchCode, sharedKey, password, companyCode.
     */
    public UserData(String url, String employeeCode, String branchCode, String sharedKey, String password, String companyCode) {
        this.url = url;
        this.employeeCode = employeeCode;
        this.branchCode = branchCode;
        this.sharedKey = sharedKey;
        this.password = password;
        this.companyCode = companyCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getPassword() {
        return password;
    }

    public String getSharedKey() {
        return sharedKey;
    }

    public String getUrl() {
        return url;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSharedKey(String sharedKey) {
        this.sharedKey = sharedKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // A non-null password prints as password='***' and a null one as password=null without
        // quotes, and sharedKey is treated the same way; other fields print their value in quotes,
        // so a null url shows as url='null'.
        return "UserData{" +
                "url='" + url + '\'' +
                ", employeeCode='" + employeeCode + '\'' +
                ", branchCode='" + branchCode + '\'' +
                ", sharedKey=" + (sharedKey == null ? "null" : "'***'") +
                ", password=" + (password == null ? "null" : "'***'") +
                ", companyCode='" + companyCode + '\'' +
                '}';
    }
}
