/*
 * Image view tinted with the theme color on construction, and again whenever applyColorFilter or
 * reset is called.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util2.AppUtils;

public class CustomImageBasic extends AppCompatImageView {

    public Context context;
    public CustomImageBasic(Context context) {
        super(context);
        // Must be set before applyColorFilter, which reads this field rather than the parameter.
        this.context=context;
        applyColorFilter();
    }

    public void applyColorFilter(){
        try {
            // If the theme lookup throws, the error is printed and the current filter stays.
            setColorFilter(AppUtils.getThemeColor(context,true), PorterDuff.Mode.SRC_ATOP);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Puts back the theme tint, replacing any color filter set since.
     */
    public void reset() {
        applyColorFilter();
    }

    public CustomImageBasic(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        applyColorFilter();
    }

}
