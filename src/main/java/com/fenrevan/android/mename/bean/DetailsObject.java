/*
 * Package-private serializable holder for a bank, a bank branch and a payment method, each as a
 * JSONItem, plus an int sort value. Only classes in this package can create it, through the empty
 * constructor and the setters.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

class DetailsObject implements Serializable {
    private JSONItem Bank;
    private JSONItem BankBranch;

    /**
     * Package access lets same-package code change sort without setSort. It is 0 until set.
     */
    int sort;
    private JSONItem PaymentMethod;

    public DetailsObject() {
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setBank(JSONItem bank) {
        Bank = bank;
    }

    public void setBankBranch(JSONItem bankBranch) {
        BankBranch = bankBranch;
    }

    public void setPaymentMethod(JSONItem paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public JSONItem getBank() {
        return Bank;
    }

    public JSONItem getBankBranch() {
        return BankBranch;
    }

    public JSONItem getPaymentMethod() {
        return PaymentMethod;
    }
}
