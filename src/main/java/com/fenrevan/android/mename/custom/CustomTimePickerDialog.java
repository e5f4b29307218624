/*
 * Shows a time picker inside an app-styled alert dialog whose title follows the selected time. The
 * constructor inflates the custom layout and seeds the shared Calendar and the title through
 * updateTime. It then wires the Set and Cancel buttons to onClick, sets the picker's hour and
 * minute, and registers itself for time changes. After that, every wheel change runs updateTime,
 * and pressing Set passes the picker's current values to the OnTimeSetListener. Saved state keeps
 * the hour, minute and 24-hour flag, which onRestoreInstanceState writes back into the picker and
 * the title.
 */
package com.fenrevan.android.mename.custom;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.fenrevan.android.mename.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util2.AppUtils;

public class CustomTimePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener
{

    public final TimePicker timePicker;
    public final TimePickerDialog.OnTimeSetListener timeSetListener;
    /**
     * Scratch calendar reused by updateTime; only its hour of day and minute are overwritten, the
     * rest stays at the moment of construction.
     */
    public final Calendar calendar ;
    /**
     * System time format from the device settings, used for the title only when is24Hour is false.
     */
    public final DateFormat timeFormat;
    /**
     * The initial values from the constructor; they are not updated as the picker moves, so read
     * the picker for the current time.
     */
    public final int hour;
    public final int minute;
    public final boolean is24Hour;
    public Context context;

    @SuppressLint("SimpleDateFormat")
    public CustomTimePickerDialog(Context context, int theme, TimePickerDialog.OnTimeSetListener listener, int hour, int minute,
                                  boolean is24Hour)
    {
        super(context, R.style.AppTheme_Gray);
        this.context = context;

        this.timeSetListener = listener;
        this.hour = hour;
        this.minute = minute;
        this.is24Hour = is24Hour;
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        final Context themeContext = getContext();
        final View view = LayoutInflater.from(themeContext).inflate(R.layout.mycustometime, null);
        setView(view);
        // The locale is created but never applied
        if (Locale.getDefault().getDisplayLanguage().equals("English")) {
            new Locale("en", "US");
        } else {
            new Locale("ar", "JO");
        }

        // Must be assigned before updateTime below, which writes into it.
        calendar = Calendar.getInstance();

        updateTime(hour, minute);

        setButton(BUTTON_POSITIVE, themeContext.getResources().getString(R.string.set), this);
        setButton(BUTTON_NEGATIVE, themeContext.getString(R.string.cancel), this);

        timePicker = (TimePicker) view.findViewById(R.id.mTimePicker);
        timePicker.setIs24HourView(is24Hour);
        // setHour and setMinute exist from API 23; older releases use setCurrentHour and
        // setCurrentMinute, and every read or write of the picker here repeats this split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }else
        {
        timePicker
                .setCurrentHour(hour);
        timePicker
                .setCurrentMinute(minute);
        }

        // Registered last, so the initial setHour and setMinute calls above do not reach
        // onTimeChanged.
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Takes 24-hour values and shows them as the title. In 24-hour mode a fixed HH:mm pattern is
     * used, so hour 14 and minute 5 give 14:05; otherwise the device time format decides how it
     * looks.
     */
    public final void updateTime(int hour, int minute)
    {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        if (is24Hour) {
            @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("HH:mm");
            setTitle(format.format(calendar.getTime()));
        } else {
            setTitle(timeFormat.format(calendar.getTime()));
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the two buttons are handled; for Set, closing the dialog is left to AlertDialog's
        // default dismissal after a button click.
        switch (which) {
            case BUTTON_POSITIVE:
                // Reads the picker instead of the hour and minute fields, so the listener gets
                // what the user chose.
                if (timeSetListener != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timeSetListener.onTimeSet(timePicker, timePicker.getHour(),
                                timePicker.getMinute());
                    }else{
                        timeSetListener.onTimeSet(timePicker, timePicker
                                .getCurrentHour(), timePicker.getCurrentMinute());
                    }
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateTime(hourOfDay, minute);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Keys match onSaveInstanceState; a missing key reads as 0, which gives 00:00.
        int hour = state.getInt("hour");
        int minute = state.getInt("minute");
        // The restored flag changes only the picker's display; updateTime still formats the title
        // by the is24Hour field.
        timePicker.setIs24HourView(state.getBoolean("is24hour"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }else{
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
        updateTime(hour, minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            state.putInt("hour", timePicker.getHour());
            state.putInt("minute", timePicker.getMinute());
        }else
        {
            state.putInt("hour", timePicker.getCurrentHour());
            state.putInt("minute", timePicker.getCurrentMinute());
        }
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

    @Override
    public void show() {
        // super.show must run first, because the buttons do not exist before it and getButton
        // would return null.
        super.show();
        // Both buttons get the same theme colour, and setTextSize(float) takes the integer
        // resource as scaled pixels.
        int colorTheme = AppUtils.getThemeColor(context,true);
        final TextView b1 = getButton(DialogInterface.BUTTON_POSITIVE);
        b1.setTextColor(colorTheme);
        b1.setTextSize(context.getResources().getInteger(R.integer.set_date_size));

        final TextView b2 = getButton(BUTTON_NEGATIVE);
        b2.setTextColor(colorTheme);
        b2.setTextSize(context.getResources().getInteger(R.integer.set_date_size));
    }
}
