/*
 * Holds one training request as serializable data: several strings, a reason index, an attached
 * BusinessTrip and a list of Expense entries. Accessors read or write fields directly with no
 * validation, and toString prints every field except reasonIndex.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.List;

public class Training implements Serializable {
    private String requestType ;
    private String  Types ;
    private String  site ;
    private String  course ;
    private String  image ;
    private String  reason ;
    private String  details ;
    /**
     * A plain int starting at 0; nothing here checks it against the reason string or any list of
     * choices.
     */
    private int reasonIndex ;
    /**
     * Held by reference, so the getter returns the same BusinessTrip object the setter was given.
     */
    private BusinessTrip businessTrip ;

    /**
     * Stored and returned by reference; null until setExpenses runs.
     */
    private List<Expense> expenses;

    public BusinessTrip getBusinessTrip() {
        return businessTrip;
    }

    public String getCourse() {
        return course;
    }

    public String getDetails() {
        return details;
    }

    public List<Expense> getExpenses() {
        return expenses;
    }

    public String getImage() {
        return image;
    }

    public String getReason() {
        return reason;
    }

    public int getReasonIndex() {
        return reasonIndex;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getSite() {
        return site;
    }

    public String getTypes() {
        return Types;
    }

    public void setBusinessTrip(BusinessTrip businessTrip) {
        this.businessTrip = businessTrip;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setExpenses(List<Expense> expenses) {
        this.expenses = expenses;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReasonIndex(int reasonIndex) {
        this.reasonIndex = reasonIndex;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setTypes(String types) {
        Types = types;
    }

	/**
	 * Strings print in single quotes, while businessTrip and expenses print through their own
	 * toString output, or as null when unset; an unset site, for example, shows as site='null'.
	 */
	@Override
	public String toString() {
		return "Training{" +
				"requestType='" + requestType + '\'' +
				", Types='" + Types + '\'' +
				", site='" + site + '\'' +
				", course='" + course + '\'' +
				", image='" + image + '\'' +
				", reason='" + reason + '\'' +
				", details='" + details + '\'' +
				", businessTrip=" + businessTrip +
				", expenses=" + expenses +
				'}';
	}
}
