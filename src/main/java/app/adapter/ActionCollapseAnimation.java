/*
 * Shrinks an approved or rejected row from its measured height to zero and then hides it. If it
 * was the last request, the approvals screen is popped off the back stack. The row and the adapter
 * come from the ActionCallback that started the animation.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenrevan.android.mename.ui.BaseActivityHome;

public class ActionCollapseAnimation extends Animation {

    public final int initialHeight;
    public final ActionCallback callback;

    public ActionCollapseAnimation(ActionCallback callback, int height) {

        this.initialHeight = height;
        this.callback = callback;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        if (interpolatedTime == 1) {
            // The request is still in the list here because ActionCollapseListener removes it only
            // when the animation ends, so a count of 1 means this row was the last one.
            callback.row.setVisibility(View.GONE);
            // Last remaining request: leave the approvals screen
            if (callback.adapter.adapter.getGroupCount() == 1) {
                BaseActivityHome activity2 = (BaseActivityHome) callback.adapter.activity;
                activity2.getSupportFragmentManager().popBackStack();
            }
        } else {
            // The height falls linearly with time: 120 px at time 0.25 becomes 120 - 30 = 90 px.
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
