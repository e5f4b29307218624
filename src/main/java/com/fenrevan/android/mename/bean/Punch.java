/*
 * One attendance punch record as a Serializable bean: card ID, entry and exit times with their
 * original values, exit date, function type and description, the shift's code, sub-code, serial
 * and start and end times, an update marker, and a reason pair. Apart from the reason fields and
 * the function type, the fields start null and their getters return them as they are. Only
 * getReasonMandatory swaps a null for a default.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Punch implements Serializable {

    private String CardID;
    private String EntryTime ;
    private String ExitDate;
    private String ExitTime;
    private String FunctionDesc;
    /**
     * An int, so it reads 0 until set.
     */
    private int FunctionType ;
    /**
     * Kept beside EntryTime so the first value can be read after EntryTime is changed with its
     * setter.
     */
    private String OrgEntryTime;
    /**
     * Same pairing as OrgEntryTime, for the exit time.
     */
    private String OrgExitTime ;
    private String ShiftCode;
    private String ShiftEndTime;
    private String ShiftSerial;
    private String ShiftStartTime;
    private String ShiftSubCode;
    private String Updated;
    /**
     * Unlike the other strings, read through a getter that turns null into "0".
     */
    private String ReasonMandatory;


    /**
     * Both reason fields start as "" so a fresh punch reports no reason instead of null.
     */
    private String reason = "";
    private String other_reason = "";

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getEntryTime() {
        return EntryTime;
    }

    public void setEntryTime(String entryTime) {
        EntryTime = entryTime;
    }

    public String getExitDate() {
        return ExitDate;
    }

    public void setExitDate(String exitDate) {
        ExitDate = exitDate;
    }

    public String getExitTime() {
        return ExitTime;
    }

    public void setExitTime(String exitTime) {
        ExitTime = exitTime;
    }

    public String getFunctionDesc() {
        return FunctionDesc;
    }

    public void setFunctionDesc(String functionDesc) {
        FunctionDesc = functionDesc;
    }

    public int getFunctionType() {
        return FunctionType;
    }

    public void setFunctionType(int functionType) {
        FunctionType = functionType;
    }

    public String getOrgEntryTime() {
        return OrgEntryTime;
    }

    public void setOrgEntryTime(String orgEntryTime) {
        OrgEntryTime = orgEntryTime;
    }

    public String getOrgExitTime() {
        return OrgExitTime;
    }

    public void setOrgExitTime(String orgExitTime) {
        OrgExitTime = orgExitTime;
    }

    public String getShiftCode() {
        return ShiftCode;
    }

    public void setShiftCode(String shiftCode) {
        ShiftCode = shiftCode;
    }

    public String getShiftEndTime() {
        return ShiftEndTime;
    }

    public void setShiftEndTime(String shiftEndTime) {
        ShiftEndTime = shiftEndTime;
    }

    public String getShiftSerial() {
        return ShiftSerial;
    }

    public void setShiftSerial(String shiftSerial) {
        ShiftSerial = shiftSerial;
    }

    public String getShiftStartTime() {
        return ShiftStartTime;
    }

    public void setShiftStartTime(String shiftStartTime) {
        ShiftStartTime = shiftStartTime;
    }

    public String getShiftSubCode() {
        return ShiftSubCode;
    }

    public void setShiftSubCode(String shiftSubCode) {
        ShiftSubCode = shiftSubCode;
    }

    public String getUpdated() {
        return Updated;
    }

    public void setUpdated(String updated) {
        Updated = updated;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOther_reason() {
        return other_reason;
    }

    public void setOther_reason(String other_reason) {
        this.other_reason = other_reason;
    }

    public String getReasonMandatory() {
        // A null flag reads as "0"; "" or any other stored value is returned as it is, so only an
        // unset flag gets the default.
        return ReasonMandatory==null?"0":ReasonMandatory;
    }

    public void setReasonMandatory(String reasonMandatory) {
        ReasonMandatory = reasonMandatory;
    }
}
