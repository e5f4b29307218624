/*
 * Holds one day's attendance row as a Serializable bean of strings: date, weekday, entry, exit and
 * end times, the machine used in and out, status, work, overtime and actual hours, and leave, late
 * and early-out figures. A parallel set of Show strings sits beside them. Values pass through
 * unchanged except in getActualHours, which returns "" for null, and the ShowEarlyOT field is
 * reached through two accessor pairs.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Attendance implements Serializable{
    /**
     * Every field is a String, so times such as EntryTime and WorkTime are never parsed or
     * compared here, and any arithmetic on them belongs to the caller.
     */
    private String AttendanceDate;
    private String Index;
    private String EndTime;
    private String EntryTime;
    private String Machine_desc_in;
    private String Machine_desc_out;
    private String ExitTime;
    private String Status;
    private String WorkTime;
    private String OverTime;
    private String WeekDay;
    private String Leave;
    private String Late;
    /**
     * EarlyOutLeave and EarlyOvertime are separate from ShowEarlyOutLeave and ShowEarlyOT further
     * down; each of the four is set on its own.
     */
    private String EarlyOutLeave;
    private String EarlyOvertime;

    /**
     * Returns "" in place of null without storing it, so the field itself stays null; unlike
     * Announcement.getReqBranch, this getter leaves the object unchanged.
     */
    public String getActualHours() {
        if (actualHours==null)
            return "";
        return actualHours;
    }

    /**
     * Declared after its getter; Java lets a field be used anywhere in its class body regardless
     * of the order of declaration.
     */
    private String actualHours;
    private String ShowLeaves;
    private String ShowLate;
    private String ShowEarlyOutLeave;
    private String ShowEarlyOT;
    private String ShowStatus;
    private String ShowMachine;
    private String ShowOT;

    public String getAttendanceDate() {
        return AttendanceDate;
    }

    public String getEarlyOutLeave() {
        return EarlyOutLeave;
    }

    public String getEarlyOvertime() {
        return EarlyOvertime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getEntryTime() {
        return EntryTime;
    }

    public String getExitTime() {
        return ExitTime;
    }

    public String getIndex() {
        return Index;
    }

    public String getLate() {
        return Late;
    }

    public String getLeave() {
        return Leave;
    }

    public String getMachine_desc_in() {
        return Machine_desc_in;
    }

    public String getMachine_desc_out() {
        return Machine_desc_out;
    }

    public String getOverTime() {
        return OverTime;
    }

    public String getShowEarlyOT() {
        return ShowEarlyOT;
    }

    public String getShowEarlyOutLeave() {
        return ShowEarlyOutLeave;
    }

    /**
     * Reads ShowEarlyOT, the same field getShowEarlyOT returns; ShowEarlyOutLeave is a separate
     * field with its own accessor pair.
     */
    public String getShowEarlyOuts() {
        return ShowEarlyOT;
    }

    public String getShowLate() {
        return ShowLate;
    }

    public String getShowLeaves() {
        return ShowLeaves;
    }

    public String getShowMachine() {
        return ShowMachine;
    }

    public String getShowOT() {
        return ShowOT;
    }

    public String getShowStatus() {
        return ShowStatus;
    }

    public String getStatus() {
        return Status;
    }

    public String getWeekDay() {
        return WeekDay;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setActualHours(String actualHours) {
        this.actualHours = actualHours;
    }

    public void setAttendanceDate(String attendanceDate) {
        AttendanceDate = attendanceDate;
    }

    public void setEarlyOutLeave(String earlyOutLeave) {
        EarlyOutLeave = earlyOutLeave;
    }

    public void setEarlyOvertime(String earlyOvertime) {
        EarlyOvertime = earlyOvertime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setEntryTime(String entryTime) {
        EntryTime = entryTime;
    }

    public void setExitTime(String exitTime) {
        ExitTime = exitTime;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public void setLate(String late) {
        Late = late;
    }

    public void setLeave(String leave) {
        Leave = leave;
    }

    public void setMachine_desc_in(String machine_desc_in) {
        Machine_desc_in = machine_desc_in;
    }

    public void setMachine_desc_out(String machine_desc_out) {
        Machine_desc_out = machine_desc_out;
    }

    public void setOverTime(String overTime) {
        OverTime = overTime;
    }

    public void setShowEarlyOT(String showEarlyOT) {
        ShowEarlyOT = showEarlyOT;
    }

    public void setShowEarlyOutLeave(String showEarlyOutLeave) {
        ShowEarlyOutLeave = showEarlyOutLeave;
    }

    /**
     * Writes ShowEarlyOT, so this setter and setShowEarlyOT overwrite each other, and the last
     * call decides the value.
     */
    public void setShowEarlyOuts(String showEarlyOT) {
        ShowEarlyOT = showEarlyOT;
    }

    public void setShowLate(String showLate) {
        ShowLate = showLate;
    }

    public void setShowLeaves(String showLeaves) {
        ShowLeaves = showLeaves;
    }

    public void setShowMachine(String showMachine) {
        ShowMachine = showMachine;
    }

    public void setShowOT(String showOT) {
        ShowOT = showOT;
    }

    public void setShowStatus(String showStatus) {
        ShowStatus = showStatus;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setWeekDay(String weekDay) {
        WeekDay = weekDay;
    }

    public void setWorkTime(String workTime) {
        WorkTime = workTime;
    }
}
