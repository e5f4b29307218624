/*
 * Holds a financial claim's employee name and code plus a list of expense lines. Each line pairs
 * an expense type and an amount with an optional attachment string. Unlike the other beans here,
 * neither class implements Serializable. The fields are package-private, so code in this package
 * can read them without the getters.
 */
package com.fenrevan.android.mename.bean;

import java.util.ArrayList;

public class DetailsFinancialClaim {
    /**
     * Null until setDetails is called. The list passed in is stored by reference, so later changes
     * to it show through getDetails.
     */
    ArrayList<ExpenseTypeAmount> details;
    JSONItem employee_name ;
    JSONItem employee_code;
    public static class ExpenseTypeAmount {
        JSONItem expense_type ;
        JSONItem amount;
        String attachment;

        public JSONItem getAmount() {
            return amount;
        }

        public String getAttachment() {
            // A null attachment comes back as an empty string, so callers can test isEmpty()
            // without a null check. The other getters may return null.
            return attachment == null ? "" : attachment;
        }

        public JSONItem getExpense_type() {
            return expense_type;
        }

        public void setAmount(JSONItem amount) {
            this.amount = amount;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public void setExpense_type(JSONItem expense_type) {
            this.expense_type = expense_type;
        }
    }

    public JSONItem getEmployee_name() {
        return employee_name;
    }

    public JSONItem getEmployee_code() {
        return employee_code;
    }

    public ArrayList<ExpenseTypeAmount> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<ExpenseTypeAmount> details) {
        this.details = details;
    }

    public void setEmployee_name(JSONItem employee_name) {
        this.employee_name = employee_name;
    }

    public void setEmployee_code(JSONItem employee_code) {
        this.employee_code = employee_code;
    }
}
