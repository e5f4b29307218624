/*
 * Handles the server reply to an approve or reject request sent by
 * ApprovalsAdapter2.submitApproval. On a response it hides the loading image, re-enables the row's
 * buttons and reads a status field from the JSON body. Status "1" removes the request's comment
 * and starts a 300 ms collapse of the row, whose listener later removes the request itself. Any
 * other status, a failed parse or a failed call shows a message dialog instead.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog2;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActionCallback implements Callback {


    public final ApprovalsAdapter2 adapter;
    public final View rejectButton;
    public final int position;
    public final View row;

    public ActionCallback(ApprovalsAdapter2 adapter, View rejectButton, int position, View row) {
        this.adapter=adapter;
        this.rejectButton=rejectButton;
        this.position=position;
        this.row=row;
    }


    @Override
    public void onResponse(Call call, Response response) {
        adapter.loadingImageView.setVisibility(View.GONE);
        String status = "";
        try {
            // The body must be a JSON string. A null or malformed body, or a missing status key,
            // throws and ends up in the catch below, which shows the generic error.
            JSONObject jsonWorkflow = new JSONObject((String)response.body());
            status = jsonWorkflow.getString("status");



            // The buttons come back on for every parsed status, before the status is checked.
            rejectButton.setEnabled(true);
            adapter.pendingApproveButton.setEnabled(true);


            ((ImageView) adapter.rootView.findViewById(R.id.loadingImageView)).setVisibility(View.GONE);


            // Only status "1" counts as success. The comment entry is removed here, but the
            // request entry is removed only when ActionCollapseListener sees the animation end.
            if (status.equals("1")) {
                adapter.comments.remove(position);


            int height = row.getMeasuredHeight();
                ActionCollapseAnimation submitAnim = new ActionCollapseAnimation(this,height);
                submitAnim.setAnimationListener(new ActionCollapseListener(this));
                submitAnim.setDuration(300);
                row.startAnimation(submitAnim);
            } else if (status.equals("")) {
                new MessageDialog2(adapter.activity, R.string.unknownError,
                        2).show();

            } else {
                // Any other non-empty status is shown to the user as the dialog text.
                new MessageDialog2(adapter.activity, status, 2)
                        .show();
            }


        } catch (Exception e) {
            e.printStackTrace();

            new MessageDialog2(adapter.activity, R.string.unknownError,
                    2).show();
        }

    }


    @Override
    public void onFailure(Call call, Throwable t) {
        adapter.loadingImageView.setVisibility(View.GONE);

        t.printStackTrace();

        rejectButton.setEnabled(true);
        adapter.pendingApproveButton.setEnabled(true);

        new MessageDialog2(adapter.activity, R.string.unknownError,
                2).show();

    }
}
