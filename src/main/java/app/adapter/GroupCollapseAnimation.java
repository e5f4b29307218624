/*
 * Shrinks an approved or rejected group view to zero height over the animation and hides it on the
 * final frame. When the group count read through callback.adapter.adapter is 1, it pops the
 * fragment back stack so the screen closes.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.ui.BaseActivityHome;
import app.util2.Logger;

public class GroupCollapseAnimation extends Animation {

    public final int measuredHeight;
    public  final GroupApprovalCallback callback ;

    public GroupCollapseAnimation(GroupApprovalCallback callback, int measuredHeight){
        this.callback = callback;
        this.measuredHeight = measuredHeight;
    }


    @Override
    public void applyTransformation(float interpolatedTime, final Transformation t) {
        // The final frame hides the view instead of applying a zero height.
        if (interpolatedTime == 1) {
            callback.groupView.setVisibility(View.GONE);
            int count = callback.adapter.adapter.getGroupCount();
            Logger.info("", "CountbaseExpandableListAdapter ::: " + count);
            if (count == 1) {
                // the last item is being removed, so leave the screen
                FragmentManager FragmentManager = ((BaseActivityHome)callback.adapter.activity).getSupportFragmentManager();
                FragmentManager.popBackStack();
            }
        } else {
            // Example: measured height 300 at interpolated time 0.4 gives 300 - 120 = 180 pixels.
            callback.groupView.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
            callback.groupView.requestLayout();
        }
    }
}
