/*
 * Finishes a CollapseCallback collapse. It marks the row's holder as collapsed so getGroupView
 * will not reuse that view, removes the request and its comment at the callback's position, and
 * refreshes the list.
 */
package app.adapter;

import android.view.animation.Animation;

public class CollapseListener implements Animation.AnimationListener {

    public final CollapseCallback callback;

    public CollapseListener(CollapseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((ApprovalsAdapter2.GroupViewHolder) callback.row.getTag()).collapsed = true;
        try {

        // Both removals share one try block, so if removing the request throws, the comment stays
        // and the refresh still runs.
        callback.adapter.requests.remove(callback.position);
        callback.adapter.comments.remove(callback.position);

        } catch (Exception e) {
        }

        callback.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
