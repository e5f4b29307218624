package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for the expandable-layout library's view: a FrameLayout that shows a part of its
 * content's height, from none (collapsed) to all (expanded), and animates between the two.
 * It starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    public static final int DEFAULT_DURATION = 300;

    /** Shown part of the content's height, 0 (collapsed) to 1 (expanded). */
    public float expansion;

    public ValueAnimator animator;

    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        setVisibility(expansion == 0 ? GONE : VISIBLE);
        setMeasuredDimension(getMeasuredWidth(), Math.round(height * expansion));
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        float target = expand ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate || target == expansion) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(DEFAULT_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /** Tells the listener the state: 0 collapsed, 1 collapsing, 2 expanding, 3 expanded. */
    public void setExpansion(float expansion) {
        int state = expansion == 0 ? 0 : expansion == 1 ? 3 : expansion > this.expansion ? 2 : 1;
        this.expansion = expansion;
        if (listener != null) {
            listener.onExpansionUpdate(expansion, state);
        }
        setVisibility(expansion == 0 ? GONE : VISIBLE);
        requestLayout();
    }

    /** Told of each step of an expansion or collapse. */
    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }
}
