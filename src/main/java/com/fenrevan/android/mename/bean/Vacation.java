/*
 * Carries one vacation record: its type, its balances (net, current net, previous remaining,
 * previous year, new year), its notes and year, and its start and end dates, all as strings. It
 * can be written through Java serialization. Only getVacday adds a rule, swapping a single space
 * for null. Every other getter returns its field as stored, and every setter stores its argument
 * as given.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Vacation implements Serializable {

	private String vacday;
	private String VacationType;
	private String NetBalance;
	private String PreviousRemainingBalance;
	private String PrevousYearBalance;
	private String NewYearBalance;
	private String Notes;
	private String Year;
	private String NetBalanceCurrent;

	public String getYear() {
		return Year;
	}

	public void setYear(String year) {
		Year = year;
	}

	public String getNetBalanceCurrent() {
		return NetBalanceCurrent;
	}

	public void setNetBalanceCurrent(String netBalanceCurrent) {
		NetBalanceCurrent = netBalanceCurrent;
	}

	public String getPrevousYearBalance() {
		return PrevousYearBalance;
	}

	public void setPrevousYearBalance(String prevousYearBalance) {
		PrevousYearBalance = prevousYearBalance;
	}

	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public String getNewYearBalance() {
		return NewYearBalance;
	}

	public void setNewYearBalance(String newYearBalance) {
		NewYearBalance = newYearBalance;
	}

	public String getPreviousRemainingBalance() {
		return PreviousRemainingBalance;
	}

	public void setPreviousRemainingBalance(String previousRemainingBalance) {
		PreviousRemainingBalance = previousRemainingBalance;
	}

	/**
	 * The dates are plain strings, and no method parses or checks their format.
	 */
	private String StartDate;
	private String Enddate;

	/**
	 * Null becomes a single space " ", not "". An empty string that was set is returned unchanged.
	 */
	public String getVacday() {
		if (vacday == null) {
			return " ";
		} else {
			return vacday;
		}
	}

	public void setVacday(String vacday) {
		this.vacday = vacday;
	}

	public String getVacationType() {
		return VacationType;
	}

	public void setVacationType(String vacationType) {
		VacationType = vacationType;
	}

	public String getNetBalance() {
		return NetBalance;
	}

	public void setNetBalance(String netBalance) {
		NetBalance = netBalance;
	}

	public String getStartDate() {
		return StartDate;
	}

	public void setStartDate(String startDate) {
		StartDate = startDate;
	}

	public String getEnddate() {
		return Enddate;
	}

	public void setEnddate(String enddate) {
		Enddate = enddate;
	}

}
