/*
 * Linear layout whose background is filled with the theme color fetched with the false flag. The
 * color is set once at construction and again on each applyBackground call.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.util2.AppUtils;

public class CustomLinyearLayoutSecondary extends LinearLayout {

    public LayoutInflater inflater;
    public Context context;

    public CustomLinyearLayoutSecondary(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Set before applyBackground, which reads this field.
        this.context = context;
        applyBackground();
    }


    public CustomLinyearLayoutSecondary(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }

    public final void applyBackground() {
        try {
            int color = AppUtils.getThemeColor(context, false);

            // If the lookup throws, the error is printed and the background stays as inflated.
            setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
