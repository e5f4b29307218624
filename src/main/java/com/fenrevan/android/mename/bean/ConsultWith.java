/*
 * Serializable holder for one consultation entry tied to a workflow. Three string codes (employee,
 * branch, serial) identify the workflow, and the entry carries a committee name, two separate note
 * strings and an int position. Every accessor is a plain get or set with no checks, so any string
 * may be null.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class ConsultWith  implements Serializable {
    private String workflowEmployeeCode;
    private String workflowBranchCode;
    private String workflowSerial;
    private String  consult_committee_name;
    private String consult_notes ,consult_notes1 ;

    public String getConsult_committee_name() {
        return consult_committee_name;
    }

    public String getConsult_notes() {
        return consult_notes;
    }

    public String getConsult_notes1() {
        return consult_notes1;
    }

    /**
     * Plain int with no range check. It stays 0 on a new instance, so a caller that uses it as a
     * list index cannot tell an unset entry from the first one.
     */
    private int position ;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setConsult_committee_name(String consult_committee_name) {
        this.consult_committee_name = consult_committee_name;
    }

    public void setConsult_notes(String consult_notes) {
        this.consult_notes = consult_notes;
    }

    public void setConsult_notes1(String consult_notes1) {
        this.consult_notes1 = consult_notes1;
    }

    public String getWorkflowEmployeeCode() {
        return workflowEmployeeCode;
    }

    public String getWorkflowBranchCode() {
        return workflowBranchCode;
    }


    public String getWorkflowSerial() {
        return workflowSerial;
    }

    public void setWorkflowEmployeeCode(String workflowEmployeeCode) {
        this.workflowEmployeeCode = workflowEmployeeCode;
    }

    public void setWorkflowBranchCode(String workflowBranchCode) {
        this.workflowBranchCode = workflowBranchCode;
    }


    public void setWorkflowSerial(String workflowSerial) {
        this.workflowSerial = workflowSerial;
    }
}
