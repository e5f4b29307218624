package com.bvapp.arcmenulibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bvapp.arcmenulibrary.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the arc-menu library's view: a round main button at the bottom middle; a tap on it
 * fans the items out along an arc above it (angles in degrees, 0 pointing right and growing
 * clockwise, so 270 points up), each with its tooltip label, and a second tap folds them back.
 * Tapping an item folds the menu and runs the item's listener.
 */
public class ArcMenu extends FrameLayout {

    public final FloatingActionButton fabMenu;
    public final List<View> items = new ArrayList<>();
    public final List<TextView> toolTips = new ArrayList<>();

    public float fromDegrees = 270f;
    public float toDegrees = 270f;
    public int minRadius;
    public int childSize;
    public int duration = 300;
    public boolean showTooltip = true;
    public int toolTipSide;
    public float toolTipTextSize = 14;
    public int toolTipTextColor = 0xFFFFFFFF;
    public int toolTipBackColor = 0x88000000;
    public float toolTipCorner;
    public float toolTipPadding;

    /** Whether the items are out (or going out). */
    public boolean open;

    /** How far the items are out, 0 to 1, as drawn. */
    public float expansion;

    private ValueAnimator animator;
    private OnClickListener clickListener;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        setClipToPadding(false);
        minRadius = Math.round(80 * getResources().getDisplayMetrics().density);
        fabMenu = new FloatingActionButton(context);
        addView(fabMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        fabMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the state before the tap: isOpen() is true when this tap folds the menu.
                if (clickListener != null) {
                    clickListener.onClick(ArcMenu.this);
                }
                toggle();
            }
        });
    }

    public FloatingActionButton getFabMenu() {
        return fabMenu;
    }

    /** The listener runs when the main button is tapped, before the menu opens or folds. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setIcon(int resId) {
        fabMenu.setIcon(resId);
    }

    public void setColorNormal(int color) {
        fabMenu.setBackgroundColor(color);
    }

    public void setMinRadius(int minRadius) {
        this.minRadius = minRadius;
        layoutItems();
    }

    public void setChildSize(int childSize) {
        this.childSize = childSize;
        layoutItems();
    }

    public void setArc(float fromDegrees, float toDegrees) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        layoutItems();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void showTooltip(boolean show) {
        showTooltip = show;
        layoutItems();
    }

    public void setToolTipSide(int side) {
        toolTipSide = side;
    }

    public void setToolTipTextSize(float sizeSp) {
        toolTipTextSize = sizeSp;
        for (TextView tip : toolTips) {
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }

    public void setToolTipTextColor(int color) {
        toolTipTextColor = color;
        for (TextView tip : toolTips) {
            tip.setTextColor(color);
        }
    }

    public void setToolTipBackColor(int color) {
        toolTipBackColor = color;
        styleToolTips();
    }

    public void setToolTipCorner(float cornerDp) {
        toolTipCorner = cornerDp;
        styleToolTips();
    }

    public void setToolTipPadding(float paddingDp) {
        toolTipPadding = paddingDp;
        styleToolTips();
    }

    /** Adds an item with its tooltip text; its listener runs after the menu folds. */
    public void addItem(final View item, String toolTip, final OnClickListener listener) {
        TextView tip = new TextView(getContext());
        tip.setText(toolTip);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, toolTipTextSize);
        tip.setTextColor(toolTipTextColor);
        items.add(item);
        toolTips.add(tip);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        addView(item, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slide(false);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        styleToolTips();
        layoutItems();
    }

    /** Whether the items are out. */
    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        slide(!open);
    }

    private void slide(boolean out) {
        open = out;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(expansion, out ? 1f : 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                expansion = (Float) animation.getAnimatedValue();
                layoutItems();
            }
        });
        animator.start();
    }

    private void styleToolTips() {
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(toolTipPadding * density);
        for (TextView tip : toolTips) {
            GradientDrawable back = new GradientDrawable();
            back.setColor(toolTipBackColor);
            back.setCornerRadius(toolTipCorner * density);
            tip.setBackground(back);
            tip.setPadding(padding, padding, padding, padding);
        }
    }

    /** Places each item on the arc, drawn in by the current expansion. */
    private void layoutItems() {
        int count = items.size();
        if (count == 0) {
            return;
        }
        int size = childSize > 0 ? childSize : fabMenu.getIntrinsicHeight();
        // A radius that keeps neighbouring items apart, and at least minRadius.
        double sweep = Math.toRadians(Math.abs(toDegrees - fromDegrees));
        double radius = count > 1 && sweep > 0 ? size * 1.2 * (count - 1) / sweep : 0;
        radius = Math.max(radius, minRadius);
        float centerOffset = (fabMenu.getIntrinsicHeight() - size) / 2f;
        for (int i = 0; i < count; i++) {
            double degrees = count == 1 ? (fromDegrees + toDegrees) / 2.0
                    : fromDegrees + (toDegrees - fromDegrees) * i / (count - 1);
            float x = (float) (radius * Math.cos(Math.toRadians(degrees))) * expansion;
            float y = (float) (radius * Math.sin(Math.toRadians(degrees))) * expansion - centerOffset;
            View item = items.get(i);
            item.setTranslationX(x);
            item.setTranslationY(y);
            item.setVisibility(expansion > 0f ? VISIBLE : INVISIBLE);
            TextView tip = toolTips.get(i);
            tip.setTranslationX(x);
            tip.setTranslationY(y - size / 2f - tip.getHeight() / 2f);
            tip.setVisibility(showTooltip && expansion == 1f ? VISIBLE : INVISIBLE);
        }
    }
}
