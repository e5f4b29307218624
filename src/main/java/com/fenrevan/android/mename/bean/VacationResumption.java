/*
 * Holds one vacation resumption entry: a transaction id, an employee name, start and end dates, a
 * description and a type. All six are strings and can be written through Java serialization. Each
 * getter returns its field as stored, and each setter stores its argument as given.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class VacationResumption implements Serializable {

	private String TransID;
	private String EmployeeName;
	/**
	 * The start and end dates stay as unparsed text.
	 */
	private String VacStartDate;
	private String VacEndDate;
	private String VacationDesc;
	private String VacationType;

	public String getTransID() {
		return TransID;
	}

	public void setTransID(String transID) {
		TransID = transID;
	}

	public String getEmployeeName() {
		return EmployeeName;
	}

	public void setEmployeeName(String employeeName) {
		EmployeeName = employeeName;
	}

	public String getVacStartDate() {
		return VacStartDate;
	}

	public void setVacStartDate(String vacStartDate) {
		VacStartDate = vacStartDate;
	}

	public String getVacEndDate() {
		return VacEndDate;
	}

	public void setVacEndDate(String vacEndDate) {
		VacEndDate = vacEndDate;
	}

	public String getVacationDesc() {
		return VacationDesc;
	}

	public void setVacationDesc(String vacationDesc) {
		VacationDesc = vacationDesc;
	}

	public String getVacationType() {
		return VacationType;
	}

	public void setVacationType(String vacationType) {
		VacationType = vacationType;
	}

}
