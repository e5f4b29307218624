/*
 * Shows the month column of a date picker as two-digit numbers instead of names.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class MyDatePicker extends DatePicker {

    /**
     * Searches DatePicker's own declared fields for the month spinner by name and calls its
     * private setRange through reflection, with values 1 to 12 and labels "01" to "12". If no
     * field matches, the loop ends with no change. Any reflection error is printed and the picker
     * keeps its default labels.
     */
    public MyDatePicker(final Context context, AttributeSet attrs) {
        super(context, attrs);
        Field[] datePickerfields = DatePicker.class.getDeclaredFields();
        try {
            for (Field datePickerField : datePickerfields) {
                datePickerField.setAccessible(true);
                if (TextUtils.equals(datePickerField.getName(), "mMonthSpinner")) {
                    Class<?> clazz = datePickerField.getType();
                    Method setRangeMethod = clazz.getDeclaredMethod("setRange", int.class, int.class, String[].class);
                    setRangeMethod.setAccessible(true);
                    String months[] = new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
                    setRangeMethod.invoke(datePickerField.get(this), 1, 12, months);
                     break;
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
}
