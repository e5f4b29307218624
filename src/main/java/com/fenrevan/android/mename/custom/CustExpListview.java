/*
 * Limits an expandable list's measured height to at most 600 pixels, whatever height limit its
 * parent passes in.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustExpListview extends ExpandableListView {

	public CustExpListview(Context context) {
		super(context);
	}

	public CustExpListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    // AT_MOST still lets the list measure shorter than 600 when its content is smaller.
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST);

	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
