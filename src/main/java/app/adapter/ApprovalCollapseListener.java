/*
 * After the collapse animation ends, marks the row's holder stale, drops the request at the
 * callback's position and refreshes the list.
 */
package app.adapter;

import android.view.animation.Animation;

public class ApprovalCollapseListener implements Animation.AnimationListener {
	public final ApprovalCallback callback;

	public ApprovalCollapseListener(ApprovalCallback adapter) {
		callback = adapter;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		((ApprovalsAdapter3.GroupViewHolder) callback.row.getTag()).stale = true;
		// A failed removal is swallowed so the refresh below still runs.
		try {
			callback.adapter.requests.remove(callback.position);
		}
		catch (Exception ex) {
		}
		callback.adapter.notifyDataSetChanged();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
