/*
 * Holds one keyed entry with a sort position, display text and a list of allowancesvalueClass
 * items, each an amount, a code and a description kept as strings.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BankInfoEmployee implements Serializable {
   private String key;
    private int sort;
    private String text;
   /**
    * Stored and returned as the same ArrayList, with no copy, so a caller that adds to the
    * returned list changes this object.
    */
   private ArrayList<allowancesvalueClass> value;

    public String getKey() {
        return key;
    }

    public int getSort() {
        return sort;
    }

    public String getText() {
        return text;
    }

    public ArrayList<allowancesvalueClass> getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(ArrayList<allowancesvalueClass> value) {
        this.value = value;
    }


    /**
     * A non-static inner class, so each instance holds a hidden reference to its enclosing
     * BankInfoEmployee, must be created as outer.new allowancesvalueClass(), and carries that
     * outer object along when serialized.
     */
    public class allowancesvalueClass implements Serializable {
        private String amount;
        private String code;
      private String descrption;

        public String getAmount() {
            return amount;
        }

        public String getCode() {
            return code;
        }

        public String getDescrption() {
            return descrption;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCode(String code) {
            this.code = code;
        }

      public void setDescrption(String descrption) {
        this.descrption = descrption;
      }
    }
}
