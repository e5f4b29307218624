/*
 * Image button that carries an integer in buttonId, set and read through its accessors; it adds no
 * drawing or event behaviour.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class CustomImageButtonView extends AppCompatImageButton {

    /**
     * Starts at 0 until setButtonId is called; it is separate from the view's own id.
     */
    public int buttonId;

    public CustomImageButtonView(Context context) {
        super(context);
    }

    public CustomImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getButtonId() {
        return buttonId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }
}
