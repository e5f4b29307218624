/*
 * Serializable holder for one disciplinary action: amount, type, reason, penalty and end dates, a
 * link and an attachment. All are strings with no parsing, so each value is kept exactly as set.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class DisciplinaryActionsObject implements Serializable {
    /**
     * The amount is kept as a string. Arithmetic needs parsing outside this class, which must also
     * handle null or non-numeric text.
     */
    private String Action_Amount;

    public String getAction_Type() {
        return Action_Type;
    }

    private String Action_Type;
    private String Reason;

    public String getPenalty_date() {
        return penalty_date;
    }

    public void setPenalty_date(String penalty_date) {
        this.penalty_date = penalty_date;
    }

    /**
     * Dates are plain strings, and nothing here checks that end_date falls after penalty_date.
     */
    private String penalty_date;


    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    private String end_date;
    private String link;

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String attachment) {
        Attachment = attachment;
    }

    private String Attachment;




    public void setAction_Amount(String action_Amount) {
        Action_Amount = action_Amount;
    }

    public void setAction_Type(String action_Type) {
        Action_Type = action_Type;
    }

    public void setReason(String reason) {
        Reason = reason;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAction_Amount() {
        return Action_Amount;
    }

    public String getReason() {
        return Reason;
    }

    public String getLink() {
        return link;
    }
}
