/*
 * Receives the reply to the delegation sent by ApprovalsAdapter2.submitRequest. Every response,
 * whatever its body or HTTP status, hides the loading image and collapses the row over 300 ms,
 * after which CollapseListener removes the group at position. A failed call only hides the loading
 * image and leaves the row in place.
 */
package app.adapter;

import android.view.View;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollapseCallback implements Callback {


    public final ApprovalsAdapter2 adapter;
    public final View row;
    public final int position;

    public CollapseCallback(ApprovalsAdapter2 adapter, View rowView,int position) {
        this.adapter=adapter;
        this.row=rowView;
        this.position=position;
    }


    @Override
    public void onResponse(Call call, Response response) {
        adapter.loadingImageView.setVisibility(View.GONE);


            // The row's current measured height is where the collapse starts.
            int height = row.getMeasuredHeight();
        CollapseAnimation submitAnim = new CollapseAnimation(this,height);
        submitAnim.setAnimationListener(new CollapseListener(this));
        submitAnim.setDuration(300);
        row.startAnimation(submitAnim);



    }

    @Override
    public void onFailure(Call call, Throwable t) {
        adapter.loadingImageView.setVisibility(View.GONE);

        t.printStackTrace();

    }
}
