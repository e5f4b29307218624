/*
 * Serializable pair of messages in a consultation exchange. Each side holds a party string, its
 * message and its date, all kept as plain strings with no parsing or validation.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Consultation implements Serializable {
    private String from;
    private String fromMessage;
    private String fromDate;
    private String To;
    private String ToMessage;
    private String toDate;

    public String getFrom() {
        return from;
    }

    public String getFromMessage() {
        return fromMessage;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getTo() {
        return To;
    }

    public String getToMessage() {
        return ToMessage;
    }

    public String getToDate() {
        return toDate;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setFromMessage(String fromMessage) {
        this.fromMessage = fromMessage;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setTo(String to) {
        To = to;
    }

    public void setToMessage(String toMessage) {
        ToMessage = toMessage;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * Builds a debug string that quotes every field in declaration order. A null field prints as
     * the text null inside the quotes, for example from='null', so an empty string and an unset
     * field look different in logs.
     */
    @Override
    public String toString() {
        return "Consultation{" +
               "from='" + from + '\'' +
               ", fromMessage='" + fromMessage + '\'' +
               ", fromDate='" + fromDate + '\'' +
               ", To='" + To + '\'' +
               ", ToMessage='" + ToMessage + '\'' +
               ", toDate='" + toDate + '\'' +
               '}';
    }
}
