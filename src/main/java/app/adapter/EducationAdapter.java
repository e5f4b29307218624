/*
 * Fills ListView rows with education entries: a year range, a combined degree and major line, the
 * school, a pending marker and a divider. getView inflates the layout given to the constructor
 * only when no view is recycled, and caches its widgets in an EducationViewHolder stored as the
 * view's tag. It then rewrites every widget on each call, so a reused row shows nothing left over
 * from its previous entry.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Education;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.AppUtils;

import java.util.ArrayList;

/**
 * Populate the profile ListView.
 */
public class EducationAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public int layoutResId;
	public ArrayList items;
	public Context context;

	public EducationAdapter(final ArrayList items, final int resId,Context context) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = resId;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// themeColor only takes effect when a new row is inflated; recycled rows keep the color
		// they were given.
		final int themeColor = AppUtils.getThemeColor(context, true);
		EducationViewHolder holder;
		if (convertView == null) {
            holder = new EducationViewHolder();
            convertView = inflater.inflate(layoutResId, null);
			holder.dateText = (DisabledTextView)convertView.findViewById(R.id.Date);
			holder.degreeText = (DisabledTextView)convertView.findViewById(R.id.Degree);
			holder.degreeText.setTextColor(themeColor);
			holder.schoolText = (DisabledTextView)convertView.findViewById(R.id.School);
			holder.pendingImage = (ImageView)(convertView.findViewById(R.id.profile_pendingImage));
			holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (EducationViewHolder) convertView.getTag();
        }
		// Only the third slash-separated part of each date is shown, so a from value "1/2/X" and a
		// to value "3/4/Y" give "X - Y", and a to date alone gives " - Y". A date with fewer than
		// three parts throws inside the try. The exception is swallowed and the text built up to
		// that point is kept, so a bad to date still shows "X".
		String date = "";
		try {
			if (((Education) items.get(position)).getFromDate().getValue() != null &&
					!((Education) items.get(position)).getFromDate().getValue().equals("")) {
				date = ((Education) items.get(position)).getFromDate().getValue()
						.split("/")[2];
			}
			if (((Education) items.get(position)).getToDate().getValue() != null &&
					!((Education) items.get(position)).getToDate().getValue().equals("")) {
				date += " - " + ((Education) items.get(position)).getToDate()
						.getValue().split("/")[2];
			}
		} catch (Exception e) {
		}
		holder.dateText.setText(date);
		// Degree and major are skipped when blank or exactly "-". Degree "BSc" with major
		// "Physics" gives "BSc - Physics", while a major alone gives " - Physics", which is not
		// blank and so is shown. The getValue results must not be null, because trim is called on
		// them.
		String value = "";
		if(!((Education) items.get(position)).getDegree().getValue().trim().equals("")
		&&!((Education) items.get(position)).getDegree().getValue().equals("-")){
			value = ((Education) items.get(position)).getDegree()
					.getValue();
		}
		if(!((Education) items.get(position)).getMajor().getValue().trim().equals("")
		&&!((Education) items.get(position)).getMajor().getValue().equals("-")){
			value += " - " + ((Education) items.get(position)).getMajor()
					.getValue();
		}
		// Visibility is reset first because a recycled row may have been hidden for an earlier
		// entry.
		holder.degreeText.setVisibility(View.VISIBLE);
		if (value.trim().equals("")){
			holder.degreeText.setVisibility(View.GONE);
		}
		else holder.degreeText.setText(value);
		if(!((Education) items.get(position)).getSchool().getValue().trim().equals("")
		&&!((Education) items.get(position)).getSchool().getValue().equals("-")){
			holder.schoolText.setText(((Education) items.get(position)).getSchool().getValue());
			holder.schoolText.setVisibility(View.VISIBLE);
		} else {
			holder.schoolText.setVisibility(View.GONE);
		}
		// The pending marker needs both a workflow status of 1 and a non-null status description.
		if(((Education)items.get(position)).getWorkflowStatus() == 1 &&
				((Education)items.get(position)).getWorkflowStatusDescription()!=null)
		{
			holder.pendingImage. setVisibility(View.VISIBLE);
		}
		else
		{
			holder.pendingImage. setVisibility(View.GONE);
		}
		// The divider is hidden under the last row only: with 2 items, position 0 shows it and
		// position 1 hides it.
		if(getCount()==1)
			holder.divider.setVisibility(View.GONE);
		else if(getCount()>1)
		{
			if(position==getCount()-1)
				holder.divider.setVisibility(View.GONE);
			else
				holder.divider.setVisibility(View.VISIBLE);

		}
		else
			holder.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	public int getCount() {

		if (items != null) {
			return items.size();
		}
		return 0;
	}

	/**
	 * Returns the position itself rather than the entry, and getItemId always returns 0, so
	 * callers read entries from items directly.
	 */
	public Object getItem(final int position) {

		return position;
	}

	public long getItemId(final int position) {

		return 0;
	}

	/**
	 * Caches the row widgets so findViewById runs only when a row is first inflated.
	 */
	public static class EducationViewHolder {
		public DisabledTextView dateText;
		public DisabledTextView degreeText;
		public DisabledTextView schoolText;
		public ImageView pendingImage;
		public View divider;
	}
}
