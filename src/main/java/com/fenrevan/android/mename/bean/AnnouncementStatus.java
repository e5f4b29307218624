package com.fenrevan.android.mename.bean;

/**
 * One employee's entry in an announcement's history, read by Gson from the reply: the employee's
 * name, the status code ("1" when the employee has seen it) and the status text to show.
 */
public class AnnouncementStatus {

    private String empName;
    private String status;
    private String statusText;

    public String getEmpName() {
        return empName;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }
}
