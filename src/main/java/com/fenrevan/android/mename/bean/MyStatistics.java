/*
 * Serializable record of one career position entry: a career serial, a position code, a position
 * serial, a sort value and a description, all strings. The fields are declared after their
 * accessors.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class MyStatistics implements Serializable {
    public String getCareerSerial() {
        return CareerSerial;
    }

    public void setCareerSerial(String careerSerial) {
        CareerSerial = careerSerial;
    }

    public String getPositionCode() {
        // Only the position code gets a null guard; it reads as "" when unset.
        if (PositionCode==null)return "";
        return PositionCode;
    }

    public void setPositionCode(String positionCode) {
        PositionCode = positionCode;
    }

    public String getPositionSerial() {
        return PositionSerial;
    }

    public void setPositionSerial(String positionSerial) {
        PositionSerial = positionSerial;
    }

    /**
     * Sort is a String, so ordering by it compares text: "10" sorts before "9" unless callers
     * parse it.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPositionDesc() {
        return PositionDesc;
    }

    public void setPositionDesc(String positionDesc) {
        PositionDesc = positionDesc;
    }

    private String CareerSerial;
    private String PositionCode;
    private String PositionSerial, sort;
    private String PositionDesc;
}
