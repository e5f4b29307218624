/*
 * Holds one roster day as serializable strings; two of the getters replace null with a fallback,
 * and the rest return their fields as set.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Roster implements Serializable {

	private String Date, WeekDay, OnCall;
	private String Drow;
	private String ShiftDesc ; // Shift Description
	private String ShiftType;

	public String getDate() {
		return Date;
	}

	/**
	 * Returns "0" while Drow is null, so callers never get null from this getter.
	 */
	public String getDrow() {
		if (Drow == null)
			return "0";
		return Drow;
	}

	public String getOnCall() {
		return OnCall;
	}

	public String getShiftDesc() {
		return ShiftDesc;
	}

	/**
	 * Returns the empty string while ShiftType is null.
	 */
	public String getShiftType() {
		if (ShiftType == null)
			return "";
		return ShiftType;
	}

	public String getWeekDay() {
		return WeekDay;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setDrow(String drow) {
		Drow = drow;
	}

	public void setOnCall(String onCall) {
		OnCall = onCall;
	}

	public void setShiftDesc(String shiftDesc) {
		ShiftDesc = shiftDesc;
	}

	public void setShiftType(String shiftType) {
		ShiftType = shiftType;
	}

	public void setWeekDay(String weekDay) {
		WeekDay = weekDay;
	}

}
