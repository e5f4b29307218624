/*
 * Circular progress view that colors both its spinning bar and its fixed bar with the theme color
 * AppUtils gives for true, and formats its text with English number symbols.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;

import at.grabner.circleprogress.CircleProgressView;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import app.util2.AppUtils;

public class CustomCircularProgressBasic extends CircleProgressView {

    /**
     * Kept so applyColors can look up the theme color.
     */
    public Context context;

    public CustomCircularProgressBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyColors();
    }

    public final void applyColors(){

        try{

            int color = AppUtils.getThemeColor(context, true);

            setSpinBarColor(color);
            setBarColor(color);

            // English symbols keep the decimal separator a period and the digits ASCII, whatever
            // the device locale.
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
            getDecimalFormat().setDecimalFormatSymbols(decimalFormatSymbols); // formats the progress text with English symbols



        }catch (Exception e){
            // A failure is printed; any color already applied before it stays.
            e.printStackTrace();
        }


    }
}
