/*
 * Circular image whose border takes the theme color AppUtils gives for true. The color is applied
 * once at construction and again whenever setBorderBasic is called.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util2.AppUtils;

public class CustomCircularImageBasic extends CircleImageView {

    public Context context;

    public CustomCircularImageBasic(Context context) {
        super(context);
        this.context = context;
        applyBorderColor();
    }

    public CustomCircularImageBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBorderColor();
    }


    private void applyBorderColor(){

        try{
            setBorderColor(AppUtils.getThemeColor(context, true));
        }catch (Exception e){
            // A failed color lookup is printed and leaves the superclass's border color.
            e.printStackTrace();
        }
    }


    /**
     * Uses the given context instead of the stored one and does not catch exceptions.
     */
    public void setBorderBasic(Context context){
        setBorderColor(AppUtils.getThemeColor(context, true));
    }


}
