/*
 * Wraps a DatePickerCallbacks date dialog in a DialogFragment so that the initial date and the
 * maxDate flag survive recreation. These values arrive through the constructors or setArguments
 * and are written to the saved-state bundle. onCreateDialog reads them back before building the
 * dialog. The listener is held only in a field, so after the system recreates the fragment it is
 * null until setDateSetListener or setListener supplies it again.
 */
package com.fenrevan.android.mename.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    public DatePickerCallbacks datePickerDialog;
    public Context context;
    public DatePickerCallbacks.DateSetListener dateSetListener;
    public int year;
    public int month;
    public int day;
    /**
     * When true, days before today are blocked: the code sets the picker's minimum date, not a
     * maximum.
     */
    public boolean maxDate;

    /**
     * Used when the system recreates the fragment; the fields then start at their defaults and are
     * refilled from saved state in onCreateDialog.
     */
    public DatePickerFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each key is checked on its own, so a missing one keeps the value the constructor or
        // setArguments gave.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("maxDate")) {
                maxDate = savedInstanceState.getBoolean("maxDate");
            }
            if (savedInstanceState.containsKey("year")) {
                year = savedInstanceState.getInt("year");
            }
            if (savedInstanceState.containsKey("month")) {
                month = savedInstanceState.getInt("month");
            }
            if (savedInstanceState.containsKey("day")) {
                day = savedInstanceState.getInt("day");
            }
        }
        datePickerDialog = new DatePickerCallbacks(getActivity(), dateSetListener, year, month, day);

        if (maxDate) {
            Calendar c = Calendar.getInstance();
            // One second before now sets the minimum just under the current instant, so today
            // stays selectable; at 10:00:00 the minimum is 09:59:59 of the same day.
            long today = c.getTimeInMillis();
            datePickerDialog.getDatePicker().setMinDate(today - 1000);
        }
        return datePickerDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreateDialog reads back; they hold the fields, not the
        // dialog's current selection.
        outState.putBoolean("maxDate", maxDate);
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);


    }

    @Override
    public void setArguments(Bundle args) {
        // Missing keys give 0, and maxDate is never read from arguments. Android passes null when
        // it recreates the picker, which then takes its date from the saved state.
        super.setArguments(args);
        if (args == null) return;
        year = args.getInt("year");
        month = args.getInt("month");
        day = args.getInt("day");


    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(Context context, DatePickerCallbacks.DateSetListener dateSetListener, int year, int month, int day, boolean maxDate) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.context = context;
        this.dateSetListener = dateSetListener;
        this.maxDate = maxDate;
    }

    /**
     * This form leaves maxDate false, so no minimum date is applied.
     */
    @SuppressLint("ValidFragment")
    public DatePickerFragment(Context context, DatePickerCallbacks.DateSetListener dateSetListener, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.context = context;
        this.dateSetListener = dateSetListener;

    }

    public void setDateSetListener(DatePickerCallbacks.DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    /**
     * Same as setDateSetListener.
     */
    public void setListener(DatePickerCallbacks.DateSetListener dateSetListener) {
        setDateSetListener(dateSetListener);
    }
}
