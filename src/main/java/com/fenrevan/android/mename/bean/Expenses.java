/*
 * One expense line as a Serializable object: the date, amount, type, per-diem percentage, notes,
 * attached file name and status as strings; the trip code, multi-trip serial and line serial as
 * ints; and an optional Destination. Every string field starts as "" and every int as 0, so a
 * fresh object never returns null from a string getter. Only the date getter guards against a null
 * that a setter might store later.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Expenses implements Serializable {
    /**
     * The empty default lets callers test for "no date" with an empty check instead of a null
     * check.
     */
    private String expense_date="";
    /**
     * Both start at 0, which is the value a fresh object carries until a caller sets real codes.
     */
    private int trip_expense_code=0,multi_trip_serial=0;
    private String expense_amount="";
    private String expense_type="";
    private String perDiemPercentage = "";
    private String notes = "";
    /**
     * Starts at 0, like the other int fields.
     */
    private int expense_serial = 0;
    private String fileName = "";
    private String status ="";
    /**
     * The only field with no default, so getDestination returns null until setDestination is
     * called.
     */
    private Destination destination;

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getExpense_date() {
        // Turns a null passed in through setExpense_date back into "". The amount, type and other
        // string getters have no such guard and return null if null was set.
        if (expense_date==null)return "";
        return expense_date;
    }

    public void setExpense_date(String expense_date) {
        this.expense_date = expense_date;
    }

    public int getTrip_expense_code() {
        return trip_expense_code;
    }

    public void setTrip_expense_code(int trip_expense_code) {
        this.trip_expense_code = trip_expense_code;
    }

    public int getMulti_trip_serial() {
        return multi_trip_serial;
    }

    public void setMulti_trip_serial(int multi_trip_serial) {
        this.multi_trip_serial = multi_trip_serial;
    }

    public String getExpense_amount() {
        return expense_amount;
    }

    public void setExpense_amount(String expense_amount) {
        this.expense_amount = expense_amount;
    }

    public String getExpense_type() {
        return expense_type;
    }

    public void setExpense_type(String expense_type) {
        this.expense_type = expense_type;
    }

    public String getPerDiemPercentage() {
        return perDiemPercentage;
    }

    public void setPerDiemPercentage(String perDiemPercentage) {
        this.perDiemPercentage = perDiemPercentage;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getExpense_serial() {
        return expense_serial;
    }

    public void setExpense_serial(int expense_serial) {
        this.expense_serial = expense_serial;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
