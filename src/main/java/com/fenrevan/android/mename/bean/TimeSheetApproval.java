/*
 * Holds one employee's time sheet for approval. JSONItem fields carry the name, code, date and
 * status text; plain fields carry the picture, sex and counters; and a list holds Details rows.
 * Each Details row has its own JSONItem project, activity, job card, notes and hours, plus int
 * serial and status fields. All accessors read or write fields directly; Sex starts at "1", while
 * other references start null and ints start at 0.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeSheetApproval implements Serializable {

	/**
	 * These four JSONItem fields stay null until their setters run.
	 */
	private JSONItem employeeName, employeeCode, Date, workflowStatusDescription;
	/**
	 * Sex defaults to the string "1" rather than null; empPicture has no default.
	 */
	private String Sex = "1" , empPicture ;
	private int workflowStatus , numberOfRecords ;

    /**
     * Stored and returned by reference; the list is null until setDayDetails is called.
     */
    private ArrayList<Details> DayDetails;

	public JSONItem getDate() {
		return Date;
	}

	public ArrayList<Details> getDayDetails() {
		return DayDetails;
	}

	public String getEmpPicture() {
		return empPicture;
	}

	public JSONItem getEmployeeCode() {
		return employeeCode;
	}

	public JSONItem getEmployeeName() {
		return employeeName;
	}

	public int getNumberOfRecords() {
		return numberOfRecords;
	}

	public String getSex() {
		return Sex;
	}

	public int getWorkflowStatus() {
		return workflowStatus;
	}

	public JSONItem getWorkflowStatusDescription() {
		return workflowStatusDescription;
	}

	public void setDate(JSONItem date) {
		Date = date;
	}

	public void setDayDetails(ArrayList<Details> dayDetails) {
		DayDetails = dayDetails;
	}

	public void setEmpPicture(String empPicture) {
		this.empPicture = empPicture;
	}

	public void setEmployeeCode(JSONItem employeeCode) {
		this.employeeCode = employeeCode;
	}

	public void setEmployeeName(JSONItem employeeName) {
		this.employeeName = employeeName;
	}

	public void setNumberOfRecords(int numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public void setWorkflowStatus(int workflowStatus) {
		this.workflowStatus = workflowStatus;
	}

	public void setWorkflowStatusDescription(JSONItem workflowStatusDescription) {
		this.workflowStatusDescription = workflowStatusDescription;
	}

	/**
	 * As a non-static inner class, a Details object can only be created through a
	 * TimeSheetApproval instance, as in approval.new Details(). It keeps a hidden reference to
	 * that instance, which Java serialization writes together with the row.
	 */
	public class Details implements Serializable {

	    private JSONItem Activity,transactionDate, JobCard, Notes, Project, workFlowType, workflowStatusDescription , WorkingHours ;
	    /**
	     * numberOfRecords and workflowStatus here are separate from the outer fields of the same
	     * names; all three ints default to 0.
	     */
	    private int InternalSerial , numberOfRecords , workflowStatus ;

		public JSONItem getActivity() {
			return Activity;
		}

		public int getInternalSerial() {
			return InternalSerial;
		}

		public JSONItem getJobCard() {
			return JobCard;
		}

		public JSONItem getNotes() {
			return Notes;
		}

		public int getNumberOfRecords() {
			return numberOfRecords;
		}

		public JSONItem getProject() {
			return Project;
		}

		public JSONItem getTransactionDate() {
			return transactionDate;
		}

		public JSONItem getWorkFlowType() {
			return workFlowType;
		}

		public int getWorkflowStatus() {
			return workflowStatus;
		}

		public JSONItem getWorkflowStatusDescription() {
			return workflowStatusDescription;
		}

		public JSONItem getWorkingHours() {
			return WorkingHours;
		}

		public void setActivity(JSONItem activity) {
			Activity = activity;
		}

		public void setInternalSerial(int intrnalSerial) {
			InternalSerial = intrnalSerial;
		}

		public void setJobCard(JSONItem jobCard) {
			JobCard = jobCard;
		}

		public void setNotes(JSONItem notes) {
			Notes = notes;
		}

		public void setNumberOfRecords(int numberOfRecords) {
			this.numberOfRecords = numberOfRecords;
		}

		public void setProject(JSONItem project) {
			Project = project;
		}

		public void setTransactionDate(JSONItem transactionDate) {
			this.transactionDate = transactionDate;
		}

		public void setWorkFlowType(JSONItem workFlowType) {
			this.workFlowType = workFlowType;
		}

		public void setWorkflowStatus(int workflowStatus) {
			this.workflowStatus = workflowStatus;
		}

		public void setWorkflowStatusDescription(
				JSONItem workflowStatusDescription) {
			this.workflowStatusDescription = workflowStatusDescription;
		}

		public void setWorkingHours(JSONItem workingHours) {
			WorkingHours = workingHours;
		}

	}
}
