/*
 * When a group row's removal animation ends, this listener marks that row's holder as removed so
 * getGroupView inflates a new row instead of reusing it. It then deletes the request at the
 * callback's position and refreshes the list.
 */
package app.adapter;

import android.view.animation.Animation;

public class RemoveAnimationListener implements Animation.AnimationListener {

    public final GroupApprovalCallback callback ;

    public RemoveAnimationListener(GroupApprovalCallback callback){
        this.callback = callback;
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ApprovalsAdapter4.GroupViewHolder holder1 = (ApprovalsAdapter4.GroupViewHolder) callback.groupView.getTag();
        holder1.removed = true;
        try {
            // A failed removal, such as an out-of-range position, is ignored, and the list is
            // refreshed anyway.
            callback.adapter.requests.remove(callback.position);

        } catch (Exception e) {
        }
        callback.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
