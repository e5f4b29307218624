/*
 * Binds a list of announcement statuses to list rows, one row per entry, showing the employee
 * name, the status text and a status icon. getView reuses recycled rows through a holder stored in
 * the view's tag, and it sets every row's icon and colors again on each bind, because a recycled
 * row keeps the look of its previous entry.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.AnnouncementStatus;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

import app.util2.AppUtils;

public class AnnouncementStatusAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Untyped list; getView casts each element to AnnouncementStatus, so any other element type
     * fails the cast and the row is left unfilled.
     */
    private ArrayList statuses;
    private int layoutResId;

    // constructor
    public AnnouncementStatusAdapter(ArrayList statuses, int layoutResourceId, Context context) {
        this.context = context;
        this.statuses = statuses;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int themeColor = AppUtils.getThemeColor(context, true);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, null);
            viewHolder = new ViewHolder();
            viewHolder.statusText = (DisabledTextView) convertView.findViewById(R.id.statesTxt);
            viewHolder.nameText = (DisabledTextView) convertView.findViewById(R.id.employee_name);
            viewHolder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.statesImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {

            // Tabs in the employee name become spaces, e.g. "A\tB" shows as "A B".
            String name = ((AnnouncementStatus) statuses.get(position)).getEmpName().replace("\t", " ");
            String statusTxt = ((AnnouncementStatus) statuses.get(position)).getStatusText();

            viewHolder.nameText.setText(name);
            viewHolder.statusText.setText(statusTxt);
            // Only the exact string "1" counts as done; any other status, blank included, gets the
            // pending look. Both branches set icon, filter and text color so a recycled row never
            // keeps the other state's styling.
            if (((AnnouncementStatus) statuses.get(position)).getStatus().equals("1")) {
                viewHolder.statusIcon.setImageResource(R.drawable.checkmandotory);
                viewHolder.statusIcon.setColorFilter(themeColor);
                viewHolder.statusText.setTextColor(themeColor);
            } else {
                viewHolder.statusIcon.setImageResource(R.drawable.pending);
                // A transparent filter leaves the pending drawable in its own colors, undoing any
                // theme tint the recycled row carried.
                viewHolder.statusIcon.setColorFilter(Color.TRANSPARENT);
                viewHolder.statusText.setTextColor(Color.parseColor("#ff656668"));
            }

        } catch (Exception ex) {
            // Any failure, such as a null name or status, is only logged; the row is still
            // returned and may show values from the entry it was recycled from.
            ex.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder {
        TextView statusText;
        TextView nameText;
        ImageView statusIcon;
        View divider;
    }
}
