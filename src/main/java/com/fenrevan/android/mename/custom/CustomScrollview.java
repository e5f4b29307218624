/*
 * Lets a scroll view scroll while its children still receive the touches.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollview extends ScrollView {

    public CustomScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollview(Context context) {
        super(context);
    }

    /**
     * Sends down, move and cancel events to the scroll view's own touch handling so it can scroll.
     * Returning false means the gesture is never taken from the children. Up events are not sent
     * on from here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                break;
        }
        return false;
    }

    /**
     * Returns true for every event, so all touches that reach this view are consumed here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        return true;
    }
}
