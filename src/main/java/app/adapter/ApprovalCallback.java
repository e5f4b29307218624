/*
 * Handles the server's reply to an approve or reject request queued by
 * ApprovalsAdapter3.sendApprovalRequest, reading and updating that adapter's shared loading view,
 * approve button and comment list. On every outcome it hides the loading view and re-enables the
 * buttons. A status of "1" drops the request's comment slot and animates the row, and any other
 * result ends in a message dialog.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;

import org.json.JSONObject;

import app.util2.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalCallback implements Callback<String> {
	public final ApprovalsAdapter3 adapter;
	/**
	 * Holds whichever button sendApprovalRequest passes, which is the reject button; it is
	 * re-enabled together with the adapter's approveButtonView.
	 */
	public final View button;
	public final int position;
	public final View row;

	public ApprovalCallback(ApprovalsAdapter3 adapter, View button, int position, View row) {
		this.adapter = adapter;
		this.button = button;
		this.position = position;
		this.row = row;
	}

	@Override
	public void onResponse(Call<String> call, Response<String> response) {
		adapter.loadingView.setVisibility(View.GONE);
		try {
			// A null body, or a reply without a string status, throws here and falls to the catch
			// block, which shows the generic unknownError dialog.
			JSONObject obj = new JSONObject(response.body());
			String result = obj.getString("status");
			button.setEnabled(true);
			adapter.approveButtonView.setEnabled(true);
			Logger.info("resultresult", "result =" + result);
			adapter.loadingView.setVisibility(View.GONE);
			if(result.equals("1")){
				// Removing the slot shifts every later comment down by one index.
				adapter.comments.remove(position);
				final int initialHeight = row.getMeasuredHeight();
				Animation a = new ApprovalCollapseAnimation(this, initialHeight);
				a.setAnimationListener(new ApprovalCollapseListener(this));
				a.setDuration(300);
				row.startAnimation(a);
			}
			else if(!result.equals("") && !result.equals(null)){
				MessageDialog newFragment = new MessageDialog(adapter.activity, result, 2);
				newFragment.show(adapter.activity.getSupportFragmentManager(), "pop");        
			}
			else{
				MessageDialog newFragment = new MessageDialog(adapter.activity, R.string.unknownError, 2);
				newFragment.show(adapter.activity.getSupportFragmentManager(), "pop");    
			}
		} catch (Exception e) {
			e.printStackTrace();
			button.setEnabled(true);
			adapter.approveButtonView.setEnabled(true);
			MessageDialog newFragment = new MessageDialog(adapter.activity, R.string.unknownError, 2);
			newFragment.show(adapter.activity.getSupportFragmentManager(), "pop");   
		}

	}

	@Override
	public void onFailure(Call<String> call, Throwable t) {
		adapter.loadingView.setVisibility(View.GONE);
		t.printStackTrace();
		button.setEnabled(true);
		adapter.approveButtonView.setEnabled(true);
		MessageDialog newFragment = new MessageDialog(adapter.activity, R.string.unknownError, 2);
		newFragment.show(adapter.activity.getSupportFragmentManager(), "pop"); 
	}
}
