/*
 * Holds the fields of one trip request as mutable, serializable properties, with getters and
 * setters and no validation or cross-field logic. Structured destinations and expenses sit beside
 * separate String fields such as jsonDestinations and jsonExpenses. The class keeps no link
 * between those pairs, so callers must set each one themselves. A few fields start with defaults,
 * and getTicketDemand turns an unset value into an empty string.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.List;

public class BusinessTrip implements Serializable {
    private String type, route, image, reason, jsonDestinations, jsonExpenses, ticketDemand, accomodation, method, note;
    /**
     * Because the class is Serializable, these lists are written along with the trip, so the list
     * objects and their Destination and Expenses elements must be serializable for that to
     * succeed.
     */
    private List<Destination> destinations;
    private List<Expenses> expenses;
    private boolean isInternal;
    /**
     * Starts as an empty string rather than null, so reading it before any setter runs gives "".
     */
    private String requestOptionsJson = "";
    /**
     * Defaults to zero until setBeforeDays is called; no range is enforced, so a negative value is
     * stored as given.
     */
    private int beforeDays = 0;
    private boolean IsValidExitEntry;

    /**
     * Defaults to a single space, not an empty string or null, so a check against "" treats an
     * unset value as non-empty.
     */
    private String ValidExitEntryParmeter = " ";

    public String getAccomodation() {
        return accomodation;
    }

    public int getBeforeDays() {
        return beforeDays;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes through it are seen
     * by this object.
     */
    public List<Destination> getDestinations() {
        return destinations;
    }

    public List<Expenses> getExpenses() {
        return expenses;
    }

    public String getImage() {
        return image;
    }

    public String getJsonDestinations() {
        return jsonDestinations;
    }

    public String getJsonExpenses() {
        return jsonExpenses;
    }

    public String getMethod() {
        return method;
    }

    public String getNote() {
        return note;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestOptionsJson() {
        return requestOptionsJson;
    }

    public String getRoute() {
        return route;
    }

    public String getTicketDemand() {
        // Null is mapped to "" here so callers can use the result without a null check; the field
        // itself stays null.
        return ticketDemand == null ? "" : ticketDemand;
    }


    public String getType() {
        return type;
    }

    public String getValidExitEntryParmeter() {
        return ValidExitEntryParmeter;
    }

    public boolean isInternal() {
        return isInternal;
    }

    public boolean isValidExitEntry() {
        return IsValidExitEntry;
    }

    public void setAccomodation(String accomodation) {
        this.accomodation = accomodation;
    }

    public void setBeforeDays(int beforeDays) {
        this.beforeDays = beforeDays;
    }

    /**
     * Keeps the caller's list by reference and accepts null, so later changes to that list show
     * through getDestinations.
     */
    public void setDestinations(List<Destination> destinations) {
        this.destinations = destinations;
    }

    public void setExpenses(List<Expenses> expenses) {
        this.expenses = expenses;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Writes the same flag as setIsInternal; whichever of the two runs last decides isInternal.
     */
    public void setInternal(boolean internal) {
        isInternal = internal;
    }

    public void setIsInternal(boolean inter) {
        isInternal = inter;
    }

    public void setJsonDestinations(String jsonDestinations) {
        this.jsonDestinations = jsonDestinations;
    }

    public void setJsonExpenses(String jsonExpenses) {
        this.jsonExpenses = jsonExpenses;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRequestOptionsJson(String requestOptionsJson) {
        this.requestOptionsJson = requestOptionsJson;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setTicketDemand(String ticketDemand) {
        this.ticketDemand = ticketDemand;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValidExitEntry(boolean validExitEntry) {
        IsValidExitEntry = validExitEntry;
    }

    public void setValidExitEntryParmeter(String validExitEntryParmeter) {
        ValidExitEntryParmeter = validExitEntryParmeter;
    }

    @Override
    public String toString() {
        // Prints only type, route, image, reason, destinations, jsonDestinations and isInternal,
        // so two trips that differ only in expenses, notes or other fields print the same.
        return "BusinessTrip{" +
                "type='" + type + '\'' +
                ", route='" + route + '\'' +
                ", image='" + image + '\'' +
                ", reason='" + reason + '\'' +
                ", destinations=" + destinations +
                ", jsonDestinations='" + jsonDestinations + '\'' +
                ", isInternal=" + isInternal +
                '}';
    }
}
