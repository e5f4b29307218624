/*
 * Finishes an ActionCallback collapse. When the animation ends it marks the row's holder as
 * collapsed so getGroupView inflates a fresh row instead of reusing this one, then removes the
 * request at the callback's position and refreshes the list.
 */
package app.adapter;

import android.view.animation.Animation;

public class ActionCollapseListener implements Animation.AnimationListener {

    public final ActionCallback callback;

    public ActionCollapseListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((ApprovalsAdapter2.GroupViewHolder) callback.row.getTag()).collapsed = true;
        try {

        // An exception from this removal is swallowed so notifyDataSetChanged still runs. The
        // comment entry was already removed by ActionCallback.
        callback.adapter.requests.remove(callback.position);

        } catch (Exception e) {

        }

        callback.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
