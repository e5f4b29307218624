/*
 * Finishes a row removal once its collapse ends: it flags the holder for rebinding, removes the
 * request at the callback's position and refreshes the adapter.
 */
package app.adapter;

import android.view.animation.Animation;

public class ApprovalListCollapseListener implements Animation.AnimationListener{
    private final ApprovalListCallback callback;

    ApprovalListCollapseListener(ApprovalListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((ApprovalListAdapter.GroupViewHolder)callback.rowView.getTag()).needsRebind=true;
        // A failed removal is ignored so notifyDataSetChanged below is still reached.
        try{callback.adapter.requests.remove(callback.position);
        } catch (Exception e){}
        callback.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

}
