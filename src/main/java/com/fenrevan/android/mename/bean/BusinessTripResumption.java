/*
 * Carries one resumption record as eight String properties with matching getters and setters, and
 * no parsing or validation. Dates such as StartDate, EndDate and ReumptionDate stay as text, so
 * any formatting or comparison happens in the callers.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class BusinessTripResumption implements Serializable {
    /**
     * Every field starts null, and the setters store any String they get, including null or empty.
     * TripType and TripTypeCode are set independently, so nothing here keeps them consistent.
     */
    private String Serial, TripType, Destination, StartDate, EndDate, ReumptionDate, EmployeeName, TripTypeCode;

    public String getDestination() {
        return Destination;
    }

    public String getEmployeeName() {
        return EmployeeName;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getReumptionDate() {
        return ReumptionDate;
    }

    public String getSerial() {
        return Serial;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getTripType() {
        return TripType;
    }

    public String getTripTypeCode() {
        return TripTypeCode;
    }

    public void setDestination(String destination) {
        Destination = destination;
    }

    public void setEmployeeName(String employeeName) {
        EmployeeName = employeeName;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setReumptionDate(String reumptionDate) {
        ReumptionDate = reumptionDate;
    }

    public void setSerial(String serial) {
        Serial = serial;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setTripType(String tripType) {
        TripType = tripType;
    }

    public void setTripTypeCode(String tripTypeCode) {
        TripTypeCode = tripTypeCode;
    }
}
