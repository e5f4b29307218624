/*
 * Hosts a CustomTimePickerDialog in a DialogFragment and builds it in onCreateDialog from the
 * hour, minute, 24-hour flag and listener held in the fields. These come from the constructor, or,
 * for hour and minute only, from setArguments. Nothing is written to or read from the saved-state
 * bundle here.
 */
package com.fenrevan.android.mename.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment {


    public Context context;
    /**
     * Passed straight into the dialog; when it is null, pressing Set reports nothing.
     */
    public TimePickerDialog.OnTimeSetListener timeSetListener;
    public int hour;
    public int minute;
    public boolean is24Hour;
    public int theme;
    public TimePickerFragment() {

    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Only minute and hour are taken; the 24-hour flag and listener keep their current values,
        // and a missing key reads as 0.
        minute = args.getInt("minute");
        hour = args.getInt("hour");


    }
    @SuppressLint("ValidFragment")
    public TimePickerFragment(Context context, int theme, TimePickerDialog.OnTimeSetListener listener, int hour, int minute,
                              boolean is24Hour) {
        this.hour = hour;
        this.minute = minute;
        this.context = context;
        this.is24Hour = is24Hour;
        this.timeSetListener = listener;
        this.theme = theme;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is built fresh each time from the current field values.
        return new CustomTimePickerDialog(getActivity(), 3, timeSetListener, hour, minute, is24Hour);
    }


    public void setTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener)
    {
        this.timeSetListener = timeSetListener;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


}
