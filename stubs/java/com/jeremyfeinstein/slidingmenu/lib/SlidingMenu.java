/*
 * Slides the above frame sideways by openFraction times getMenuWidth while the behind frame, sized
 * to that width, fades and shows under it. showMenu, showContent and toggle animate openFraction
 * over DURATION ms. A drag sets it directly and snaps open or shut at one half on release.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for the sliding-menu library: a menu that lies behind the activity's content. Showing
 * the menu slides the content aside (to the right for a LEFT menu, to the left for a RIGHT one),
 * leaving the behind offset of it in view; the menu fades in as it shows. The user may also drag
 * the content across, or tap the uncovered content to close the menu.
 */
public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Only these two modes exist in this stub, and any mode but RIGHT lays out and slides as LEFT,
     * whereas the library also offers LEFT_RIGHT with menus on both sides.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int DURATION = 250;

    public final FrameLayout behind;
    public final FrameLayout above;

    public int mode = LEFT;
    public int touchModeAbove = TOUCHMODE_MARGIN;
    public int behindOffset;
    public float fadeDegree;
    public boolean slidingEnabled = true;

    /** How far the menu is open, 0 (content only) to 1 (menu showing), as drawn. */
    public float openFraction;

    /** Whether the menu shows, or is sliding open. */
    public boolean menuShowing;

    private ValueAnimator animator;
    private final int touchSlop;
    private float downX, downY, lastX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOpenFraction();
    }

    /**
     * Puts the menu into the activity. With SLIDING_CONTENT the content view (below the action
     * bar) slides; with SLIDING_WINDOW the whole window's content does.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildCount() > 0 ? parent.getChildAt(0) : null;
        if (content != null) {
            parent.removeView(content);
            above.addView(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutBehind(getWidth());
        applyOpenFraction();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        layoutBehind(getWidth());
        applyOpenFraction();
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        applyOpenFraction();
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        slideTo(1f);
    }

    public void showContent() {
        slideTo(0f);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** The distance the content moves when the menu is fully shown. */
    public int getMenuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutBehind(w);
        applyOpenFraction();
    }

    private void layoutBehind(int width) {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.width = width > 0 ? Math.max(0, width - behindOffset) : LayoutParams.MATCH_PARENT;
        lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        behind.setLayoutParams(lp);
    }

    private void slideTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenFraction((Float) animation.getAnimatedValue());
            }
        });
        // This is set before the animation runs, so isMenuShowing is already true while the menu
        // is still opening.
        menuShowing = target > 0f;
        animator.start();
    }

    private void setOpenFraction(float fraction) {
        openFraction = Math.max(0f, Math.min(1f, fraction));
        applyOpenFraction();
    }

    private void applyOpenFraction() {
        float shift = getMenuWidth() * openFraction;
        above.setTranslationX(mode == RIGHT ? -shift : shift);
        behind.setAlpha(1f - fadeDegree * (1f - openFraction));
        behind.setVisibility(openFraction > 0f ? VISIBLE : INVISIBLE);
    }

    private boolean canStartDrag(float x) {
        if (!slidingEnabled || touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (isMenuShowing() || touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        // The edge strip for TOUCHMODE_MARGIN is fixed at 48 dp here.
        float margin = 48 * getResources().getDisplayMetrics().density;
        return mode == RIGHT ? x >= getWidth() - margin : x <= margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A tap on the uncovered content while the menu shows closes it.
                return isMenuShowing() && isOnContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && canStartDrag(downX)) {
                    dragging = true;
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return onInterceptTouchEvent(ev);
                }
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                if (getMenuWidth() > 0) {
                    setOpenFraction(openFraction + (mode == RIGHT ? -dx : dx) / getMenuWidth());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    slideTo(openFraction >= 0.5f ? 1f : 0f);
                } else if (isMenuShowing() && isOnContent(ev.getX())) {
                    showContent();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    slideTo(openFraction >= 0.5f ? 1f : 0f);
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    private boolean isOnContent(float x) {
        float shift = above.getTranslationX();
        return x >= shift && x <= shift + getWidth();
    }
}
