/*
 * Handles the reply to an approve or reject request for one group row of ApprovalsAdapter4. Both
 * outcomes hide the adapter's loading view and re-enable the holder's approve and reject buttons.
 * Status "1" removes the entry from childValues and collapses the group view with
 * GroupCollapseAnimation and RemoveAnimationListener. Any other status shows a dialog with that
 * text, or the unknown-error dialog when the text is empty.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;

import org.json.JSONObject;

import retrofit2.Response;

public class GroupApprovalCallback implements retrofit2.Callback {

    public final View groupView ;
    public  final ApprovalsAdapter4 adapter ;
    public final  int position;


   public GroupApprovalCallback(ApprovalsAdapter4 adapter, View groupView, int position){
        this.adapter = adapter;
        this.groupView = groupView;
        this.position = position;

    }
    @Override
    public void onResponse(retrofit2.Call call, final Response response) {
        adapter.loadingView.setVisibility(View.GONE);
        try {
            // The body is cast to String. A non-string body, invalid JSON or a missing "status"
            // throws and ends in showUnknownError.
            JSONObject obj = new JSONObject((String) response.body());
            final String status;
            status = obj.getString("status");
             final ApprovalsAdapter4.GroupViewHolder holder = (ApprovalsAdapter4.GroupViewHolder) groupView.getTag();
            holder.approveButton.setEnabled(true);
            holder.rejectButton.setEnabled(true);
            if (status.equals("1")) {

                adapter.childValues.remove(position);
                // Taken before the animation so the collapse starts from the row's current height.
                final int initialHeight = groupView.getMeasuredHeight();
                Animation collapseAnimation = new GroupCollapseAnimation(this, initialHeight);
                collapseAnimation.setAnimationListener(new RemoveAnimationListener(this));
                collapseAnimation.setDuration(300);
                groupView.startAnimation(collapseAnimation);

            } else {

                // An empty status has no text to show, so the generic message is used.
                if (status.equals("") || status.equals(null))
                    new MessageDialog(adapter.activity, R.string.unknownError, 2).show(adapter.activity.getSupportFragmentManager(), "pop");
                else
                    new MessageDialog(adapter.activity,  status, 2).show(adapter.activity.getSupportFragmentManager(), "pop");
            }

        } catch (Exception e) {
            showUnknownError();
        }
    }

    @Override
    public void onFailure(retrofit2.Call call, Throwable throwable) {
        adapter.loadingView.setVisibility(View.GONE);
        throwable.printStackTrace();
        showUnknownError();

    }

    /**
     * Shared by the exception and failure paths. It re-enables the buttons, as the success path
     * also does, and shows the generic error.
     */
    private void showUnknownError() {
        ApprovalsAdapter4.GroupViewHolder holder = (ApprovalsAdapter4.GroupViewHolder) groupView.getTag();
        holder.approveButton.setEnabled(true);
        holder.rejectButton.setEnabled(true);
        new MessageDialog(adapter.activity, R.string.unknownError, 2).show(adapter.activity.getSupportFragmentManager(), "pop");
    }
}
