/*
 * Paints a plain view with the primary (true) theme color at construction. The stored context must
 * be assigned before applyBackground reads it, and any exception is printed, leaving the default
 * background.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.util2.AppUtils;

public class CustomViewBasic extends View {
    public Context context;

    public CustomViewBasic(Context context) {
        super(context);
        this.context = context;
        applyBackground();
    }

    public final void applyBackground() {
        try {
            setBackgroundColor(AppUtils.getThemeColor(context, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomViewBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBackground();
    }

}
