/*
 * Circular image tinted with one theme color: construction sets both the border and a color filter
 * to the color AppUtils gives for true. setBorderTrans later hides only the border.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util2.AppUtils;

public class CustomCircularImageColorFilterBasic extends CircleImageView{

    public Context context;

    public CustomCircularImageColorFilterBasic(Context context) {
        super(context);
        this.context = context;
        applyBorderAndFilter();
    }


    public CustomCircularImageColorFilterBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyBorderAndFilter();
    }


    private void applyBorderAndFilter(){

        try{
            int color = AppUtils.getThemeColor(context, true);

            setBorderColor(color);
            // The single-color setColorFilter uses SRC_ATOP, so every opaque pixel of the image
            // takes this color.
            setColorFilter(color);

        }catch (Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Only the border becomes transparent; the tint filter stays.
     */
    public void setBorderTrans(Context context){

        setBorderColor(Color.TRANSPARENT);
    }

}
