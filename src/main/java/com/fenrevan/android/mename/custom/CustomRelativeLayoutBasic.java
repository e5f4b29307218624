/*
 * Fills a RelativeLayout with the primary (true) theme color once at construction, and keeps a
 * LayoutInflater for later use.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.util2.AppUtils;

public class CustomRelativeLayoutBasic extends RelativeLayout {
    public Context context;
    public LayoutInflater inflater;

    public CustomRelativeLayoutBasic(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }


    /**
     * Reads the stored context, which is why the constructors assign it first. Any exception is
     * printed and the default background stays.
     */
    public final void applyBackground() {
        try {
            setBackgroundColor(AppUtils.getThemeColor(context, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomRelativeLayoutBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        this.context = context;
        applyBackground();
    }

}
