/*
 * Loads connection and login settings from LocalStore when constructed, copying values out of two
 * maps: a settings map and a login map. After that the object is a plain holder, and its setters
 * can override any loaded value.
 */
package com.fenrevan.android.mename.bean;

import android.content.Context;

import app.util2.LocalStore;

import java.io.Serializable;
import java.util.HashMap;

public class ConnectionString implements Serializable {
    private String url, sharedKey, branchCode, companyCode, password, employeeCode;

    /**
     * The settings map is read first and the login map second. A non-null login map therefore
     * decides employeeCode, replacing what the settings step wrote. If the login map is null,
     * employeeCode keeps the settings map's "companyCode" entry.
     */
    public ConnectionString(Context context) {
        LocalStore localStore = new LocalStore(context);
        HashMap hashMap = localStore.getSettingsValues();
        // When a map is null, its step is skipped and those fields stay null instead of failing.
        if (hashMap != null) {
            // Each value is cast to String; a missing key leaves the field null, while a
            // non-String value under the key throws ClassCastException.
            setUrl((String) hashMap.get("urlSettings"));
            setSharedKey((String) hashMap.get("sharedKey"));
            setBranchCode((String) hashMap.get("branchCode"));
            setCompanyCode((String) hashMap.get("companyCode"));
            setEmployeeCode((String) hashMap.get("companyCode"));
        }
        hashMap = localStore.getLoginValues();
        if (hashMap != null) {
            setEmployeeCode((String) hashMap.get("employeeCode"));
            setPassword((String) hashMap.get("employeePassword"));

        }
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
        // Prints all six fields in single quotes, in declaration order; a null field shows as
        // null.
        return "ConnectionString{" +
                "url='" + url + '\'' +
                ", sharedKey='" + sharedKey + '\'' +
                ", branchCode='" + branchCode + '\'' +
                ", companyCode='" + companyCode + '\'' +
                ", password='" + password + '\'' +
                ", employeeCode='" + employeeCode + '\'' +
                '}';
    }
}
