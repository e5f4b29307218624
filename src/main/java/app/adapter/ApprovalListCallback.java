/*
 * Receives the server reply to an action started from one row of ApprovalListAdapter. Both
 * outcomes hide the loading image and re-enable the trigger and secondary buttons. A JSON status
 * of "1" removes the item from items at once and collapses the row with
 * ApprovalListCollapseAnimation, whose listener later removes the entry from requests. Any other
 * non-empty status is shown in a dialog, and every other case gives the unknown-error dialog.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog2;
import app.util2.Logger;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalListCallback implements Callback {
    final ApprovalListAdapter adapter;
    private final View triggerButton;
    /**
     * Index into the adapter's items and requests as they were when the action was started.
     */
    final int position;
    final View rowView;

    ApprovalListCallback(ApprovalListAdapter adapter, View triggerButton, int position, View rowView) {
        this.adapter=adapter;
        this.triggerButton=triggerButton;
        this.position=position;
        this.rowView=rowView;
    }

    @Override
    public void onResponse(Call call, Response response) {
        adapter.loadingImage.setVisibility(View.GONE);

        try {
            // The body is cast to String, so the call must return a string. A body that isn't JSON
            // or lacks "status" throws and lands in the catch block.
            String result = new JSONObject((String)response.body()).getString("status");
            triggerButton.setEnabled(true);
            adapter.secondaryButton.setEnabled(true);
            Logger.info("resultresult", "result =" + result);
            ((ImageView) adapter.listParent
                    .findViewById(R.id.loadingImageView)).setVisibility(View.GONE);

            if (result.equals("1")) {
                adapter.items.remove(position);
                // Measured before the animation starts, this is the height that the collapse
                // scales down to zero.
                int viewHeight = rowView.getMeasuredHeight();
                /* Create an animation instance */
                Animation an = new ApprovalListCollapseAnimation(this,viewHeight);
                /* Set Animation listener for callback events */
                an.setAnimationListener(new ApprovalListCollapseListener(this));
                /* Set animation release time */
                an.setDuration(300);
                /* Call startAnimation for shrink animation */
                rowView.startAnimation(an);
            } else if (!result.equals("")
                    && !result.equals(null)) {
                new MessageDialog2(adapter.activity,
                        result, 2).show();
            } else {
                new MessageDialog2(adapter.activity,
                        R.string.unknownError,2).show();
            }
        } catch (Exception e){
            // The buttons are re-enabled so the user can try the action again.
            e.printStackTrace();
            triggerButton.setEnabled(true);
            adapter.secondaryButton.setEnabled(true);
            new MessageDialog2(adapter.activity,
                    R.string.unknownError,2).show();
        }

    }

    @Override
    public void onFailure(Call call,Throwable t) {
        adapter.loadingImage.setVisibility(View.GONE);
        t.printStackTrace();
        triggerButton.setEnabled(true);
        adapter.secondaryButton.setEnabled(true);
        new MessageDialog2(adapter.activity,
                R.string.unknownError,2).show();


    }
 }
