/*
 * Serializable pair of an expense type and its amount, both kept as strings, plus an int type code
 * set on its own. Nothing in the class ties the code to the type text.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Expense implements Serializable {
    private String type,amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Lists the type, the type code and the amount, so logs show both forms of the type side by
     * side.
     */
    @Override
    public String toString() {
        return "Expense{" +
                "type='" + type + '\'' +
                ", typeCode=" + typeCode +
                ", amount='" + amount + '\'' +
                '}';
    }

    /**
     * An int, so it reads 0 until set.
     */
    private int typeCode;

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
}
