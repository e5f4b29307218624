/*
 * Shrinks an approval row to zero height, then hides it, and leaves the screen by popping the back
 * stack when the adapter reports a single group.
 */
package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.fenrevan.android.mename.ui.BaseActivityHome;

public class ApprovalCollapseAnimation extends 	Animation 
	{
	public final ApprovalCallback callback;
	public final int height;

	public ApprovalCollapseAnimation(ApprovalCallback adapter, int height)
	    {
	    this.callback = adapter;
	        this.height = height;
	    }

	    @Override
	    public void applyTransformation(float interpolatedTime, Transformation t)
	    {
	        // The final frame hides the row instead of setting its height to 0, and earlier frames
	        // scale the height down.
	        if (interpolatedTime == 1)
	        {
	            callback.row.setVisibility(View.GONE);
	            // the last request is gone, so leave the screen
	            if(callback.adapter.adapterSelf.getGroupCount() == 1){
					BaseActivityHome activity = (BaseActivityHome) callback.adapter.activity;
					activity.getSupportFragmentManager().popBackStack();
				}
	        }
	        else
	        {
	        	// Example: height 200 at interpolated time 0.25 gives 200 - 50 = 150 pixels.
	        	callback.row.getLayoutParams().height = height - (int)(height * interpolatedTime);
	            callback.row.requestLayout();
	        }
	    }

	    @Override
	    public boolean willChangeBounds()
	    {
	        return true;
	    }
	}
