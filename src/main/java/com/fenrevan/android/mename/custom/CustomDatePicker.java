package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's date picker: a MyDatePicker, so in spinner mode the month wheel shows two-digit
 * numbers. Screens create it from code with the Context constructor to hold the chosen date
 * (init, getYear, getMonth, getDayOfMonth), and the date dialog inflates it from
 * R.layout.mycustomedate.
 */
public class CustomDatePicker extends MyDatePicker {

    public CustomDatePicker(Context context) {
        super(context, null);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
