/*
 * Collapses the row of an ApprovalListCallback the same way ApprovalCollapseAnimation does. The
 * height shrinks linearly, the last frame hides the row, and a single remaining group pops the
 * back stack.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenrevan.android.mename.ui.BaseActivityHome;

public  class ApprovalListCollapseAnimation extends Animation {
    private final ApprovalListCallback callback;
    private final int height;

    ApprovalListCollapseAnimation(ApprovalListCallback callback, int height) {
        this.callback=callback;
        this.height=height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        if (interpolatedTime == 1){
            callback.rowView.setVisibility(View.GONE);
            if (callback.adapter.adapterSelf.getGroupCount() == 1) {
                ((BaseActivityHome) callback.adapter.activity).getSupportFragmentManager().popBackStack();

            } }
        else{
            // Example: height 120 at interpolated time 0.5 leaves 60 pixels.
            callback.rowView.getLayoutParams().height = height
                    - (int) (height * interpolatedTime);
            callback.rowView.requestLayout();
        } }

    @Override
    public boolean willChangeBounds() {
        // Tells the framework that the row's bounds change on each frame.
        return true;
    }

}
