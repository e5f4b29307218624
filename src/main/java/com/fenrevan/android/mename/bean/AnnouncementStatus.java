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

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
