/*
 * Describes one approval committee as a Serializable bean of strings: its name, code, notes,
 * attachments and a status description, passed through the getters and setters without change.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class ApprovalComitteeModel implements Serializable
{
    /**
     * The fields have no access modifier, so any class in this package can read or write them
     * directly, bypassing the setters.
     */
    String committee_name;
    String committee_code;
    String committee_notes;
    String committee_attachments;
    String status_desc;

    public String getCommittee_attachments() {
        return committee_attachments;
    }

    public String getCommittee_code() {
        return committee_code;
    }

    public String getCommittee_name() {
        return committee_name;
    }

    public String getCommittee_notes() {
        return committee_notes;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setCommittee_attachments(String committee_attachments) {
        this.committee_attachments = committee_attachments;
    }

    public void setCommittee_code(String committee_code) {
        this.committee_code = committee_code;
    }

    public void setCommittee_name(String committee_name) {
        this.committee_name = committee_name;
    }

    public void setCommittee_notes(String committee_notes) {
        this.committee_notes = committee_notes;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }
}
