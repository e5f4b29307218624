package com.bvapp.arcmenulibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the arc-menu library's round button: a filled circle of the background colour
 * with an icon drawn in its middle, optionally over a soft shadow.
 */
public class FloatingActionButton extends View {

    public int size;
    public int iconSize;
    public Drawable icon;
    public boolean shadow = true;
    public int color = Color.GRAY;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = Math.round(56 * density);
        iconSize = Math.round(24 * density);
        shadowPaint.setColor(0x33000000);
        setClickable(true);
    }

    public void setSize(int size) {
        this.size = size;
        requestLayout();
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        invalidate();
    }

    public void setIcon(int resId) {
        icon = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    /** Sets the circle's colour (the view itself keeps no background). */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        invalidate();
    }

    /** The button's diameter. */
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (shadow) {
            canvas.drawCircle(cx, cy + radius * 0.06f, radius, shadowPaint);
            radius *= 0.94f;
        }
        circlePaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (icon != null) {
            int half = Math.min(iconSize, Math.round(radius * 2)) / 2;
            icon.setBounds(Math.round(cx) - half, Math.round(cy) - half, Math.round(cx) + half, Math.round(cy) + half);
            icon.draw(canvas);
        }
    }
}
