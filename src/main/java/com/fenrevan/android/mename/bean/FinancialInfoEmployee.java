/*
 * Serializable holder for an employee's bank account number, IBAN, basic salary and allowances,
 * all kept as strings exactly as set. No getter checks or formats its value.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class FinancialInfoEmployee implements Serializable {
    /**
     * None has a default, so each getter returns null until its setter runs.
     */
    private String AccountNumber,IBAN,basicSalary, allowances;

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public String getIBAN() {
        return IBAN;
    }

    public void setIBAN(String IBAN) {
        this.IBAN = IBAN;
    }

    public String getBasicSalary() {
        return basicSalary;
    }

    public void setBasicSalary(String basicSalary) {
        this.basicSalary = basicSalary;
    }

    public String getAllowances() {
        return allowances;
    }

    public void setAllowances(String allowances) {
        this.allowances = allowances;
    }
}
