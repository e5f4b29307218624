/*
 * Holds one workflow record as plain serializable data. Most values are JSONItem objects,
 * alongside a few int and String fields and a list of ComplexJSONItem entries. Every accessor
 * reads or writes one field directly, with no checks, conversion or defaults, so a field that was
 * never set returns null or 0. Java serialization of an instance works only if the JSONItem and
 * ComplexJSONItem objects it holds are serializable too.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PunchesMissing implements Serializable{

	/**
	 * Both counters are plain ints, so an object that never had them set reports 0 for each.
	 */
	private int numberOfRecords , WF_serial ;
	/**
	 * Twelve JSONItem fields are declared in this one statement; each has its own getter and
	 * setter and stays null until set.
	 */
	private JSONItem ShiftDescription, ShiftStartTime , ShiftEndTime , EntryTimeUpdated ,
			ExitDate , ExitTimeUpdated , AttendanceDate , transactionDate  , reason , FunctionType , workFlowType, workflowStatusDescription ;
	/**
	 * setRequestItems stores the caller's list reference and getRequestItems returns that same
	 * list, so a change made through either side shows up in this object; the list is null until
	 * set.
	 */
	private ArrayList<ComplexJSONItem> requestItems;
	/**
	 * Kept as a raw String, unlike the JSONItem fields around it.
	 */
	private String workflowBranchCode;
	/**
	 * This numeric status sits next to the JSONItem workflowStatusDescription, but nothing in this
	 * class keeps the two in step.
	 */
	private int workflowStatus;


	public JSONItem getAttendanceDate() {
		return AttendanceDate;
	}

	public JSONItem getEntryTimeUpdated() {
		return EntryTimeUpdated;
	}

	public JSONItem getExitDate() {
		return ExitDate;
	}

	public JSONItem getExitTimeUpdated() {
		return ExitTimeUpdated;
	}

	public JSONItem getFunctionType() {
		return FunctionType;
	}

	public int getNumberOfRecords() {
		return numberOfRecords;
	}

	public JSONItem getReason() {
		return reason;
	}

	public ArrayList<ComplexJSONItem> getRequestItems() {
		return requestItems;
	}

	public JSONItem getShiftDescription() {
		return ShiftDescription;
	}

	public JSONItem getShiftEndTime() {
		return ShiftEndTime;
	}

	public JSONItem getShiftStartTime() {
		return ShiftStartTime;
	}

	public JSONItem getTransactionDate() {
		return transactionDate;
	}

	public int getWF_serial() {
		return WF_serial;
	}

	public JSONItem getWorkFlowType() {
		return workFlowType;
	}

	public String getWorkflowBranchCode() {
		return workflowBranchCode;
	}

	public int getWorkflowStatus() {
		return workflowStatus;
	}

	public JSONItem getWorkflowStatusDescription() {
		return workflowStatusDescription;
	}

	public void setAttendanceDate(JSONItem attendanceDate) {
		AttendanceDate = attendanceDate;
	}

	public void setEntryTimeUpdated(JSONItem entryTimeUpdated) {
		EntryTimeUpdated = entryTimeUpdated;
	}

	public void setExitDate(JSONItem exitDate) {
		ExitDate = exitDate;
	}

	public void setExitTimeUpdated(JSONItem exitTimeUpdated) {
		ExitTimeUpdated = exitTimeUpdated;
	}

	public void setFunctionType(JSONItem functionType) {
		FunctionType = functionType;
	}

	public void setNumberOfRecords(int numberOfRecords) {
		this.numberOfRecords = numberOfRecords;
	}

	public void setReason(JSONItem reason) {
		this.reason = reason;
	}

	public void setRequestItems(ArrayList<ComplexJSONItem> requestItems) {
		this.requestItems = requestItems;
	}

	public void setShiftDescription(JSONItem shiftDescription) {
		ShiftDescription = shiftDescription;
	}

	public void setShiftEndTime(JSONItem shiftEndTime) {
		ShiftEndTime = shiftEndTime;
	}

	public void setShiftStartTime(JSONItem shiftStartTime) {
		ShiftStartTime = shiftStartTime;
	}

	public void setTransactionDate(JSONItem transactionDate) {
		this.transactionDate = transactionDate;
	}

	public void setWF_serial(int WF_serial) {
		this.WF_serial = WF_serial;
	}

	public void setWorkFlowType(JSONItem workFlowType) {
		this.workFlowType = workFlowType;
	}

	public void setWorkflowBranchCode(String workflowBranchCode) {
		this.workflowBranchCode = workflowBranchCode;
	}

	public void setWorkflowStatus(int workflowStatus) {
		this.workflowStatus = workflowStatus;
	}

	public void setWorkflowStatusDescription(JSONItem workflowStatusDescription) {
		this.workflowStatusDescription = workflowStatusDescription;
	}
}
