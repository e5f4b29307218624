/*
 * Describes one step in a delegation history: who acted, the action, when it was acted on and
 * received, and the delegating person's note. All are strings stored and returned as they are.
 */
package com.fenrevan.android.mename.bean;

public class OtherDetailsDelegate {
    /**
     * The two date-time fields are kept as preformatted text, so this class does no parsing; all
     * five start null and the class is not Serializable.
     */
    private String employee_name,Action,action_date_time,received_date_time,delegater_note;

    public String getEmployee_name() {
        return employee_name;
    }

    public void setEmployee_name(String employee_name) {
        this.employee_name = employee_name;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public String getAction_date_time() {
        return action_date_time;
    }

    public void setAction_date_time(String action_date_time) {
        this.action_date_time = action_date_time;
    }

    public String getReceived_date_time() {
        return received_date_time;
    }

    public void setReceived_date_time(String received_date_time) {
        this.received_date_time = received_date_time;
    }

    public String getDelegater_note() {
        return delegater_note;
    }

    public void setDelegater_note(String delegater_note) {
        this.delegater_note = delegater_note;
    }
}
