/*
 * Groups four JSONItem values for one calendar entry, each reached through a getter and setter
 * with no added logic.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class CalendarItem implements Serializable {
    /**
     * Each field stays null until its setter runs, and each getter returns the same JSONItem
     * object that was stored, not a copy.
     */
    private JSONItem TransactionDate, TransactionType, TransactionDesc, Employee;

    public JSONItem getEmployee() {
        return Employee;
    }

    public JSONItem getTransactionDate() {
        return TransactionDate;
    }

    public JSONItem getTransactionDesc() {
        return TransactionDesc;
    }

    public JSONItem getTransactionType() {
        return TransactionType;
    }

    public void setEmployee(JSONItem employee) {
        Employee = employee;
    }

    public void setTransactionDate(JSONItem transactionDate) {
        TransactionDate = transactionDate;
    }

    public void setTransactionDesc(JSONItem transactionDesc) {
        TransactionDesc = transactionDesc;
    }

    public void setTransactionType(JSONItem transactionType) {
        TransactionType = transactionType;
    }
}
