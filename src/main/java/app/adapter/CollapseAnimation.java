/*
 * Shrinks a delegated request's row from its measured height to zero and then hides it. If that
 * request is the only one left, the approvals screen is popped off the back stack. The row and the
 * adapter come from the CollapseCallback that started the animation.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenrevan.android.mename.ui.BaseActivityHome;

public class CollapseAnimation extends Animation {

    public final int initialHeight;
    public final CollapseCallback callback;

    public CollapseAnimation(CollapseCallback callback, int height) {

        this.initialHeight = height;
        this.callback = callback;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        if (interpolatedTime == 1) {
            // The request is still in the list here because CollapseListener removes it only when
            // the animation ends, so a count of 1 means it was the last one.
            callback.row.setVisibility(View.GONE);
            // Last remaining request: leave the approvals screen
            if(callback.adapter.adapter.getGroupCount()==1){
                BaseActivityHome activity2 = (BaseActivityHome) callback.adapter.activity;
                activity2.getSupportFragmentManager().popBackStack();
            }
        }

        else {
            // The height falls linearly with time: 120 px at time 0.25 becomes 120 - 30 = 90 px,
            // and requestLayout applies it on the next layout pass.
            callback.row.getLayoutParams().height = initialHeight
                    - (int) (initialHeight * interpolatedTime);
            callback.row.requestLayout();


        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
