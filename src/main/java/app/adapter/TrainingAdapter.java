/*
 * Binds training records to list rows. Each row shows a date or date range, an hours count with a
 * translated label, the course name in the theme color, a pending marker and a divider between
 * rows. Each TrainingObject field is unwrapped with getValue, and empty values hide their view
 * instead of showing blanks. Views are cached in a holder on the row tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.TrainingObject;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.dictionary.LanguageManager;
import app.util2.AppUtils;

import java.util.ArrayList;

public class TrainingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int layoutResId;
    private ArrayList items;
    private Context context;

    public TrainingAdapter(ArrayList items, int layoutResourceId, Context context) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        class TrainingHolder {
            DisabledTextView dateText, hoursText, courseText;
            ImageView pendingImage;
            View divider;
        }

        TrainingHolder holder;
        // Read on every call but applied only to newly inflated rows, so recycled rows keep the
        // color they got when they were created.
        int color = AppUtils.getThemeColor(context, true);
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new TrainingHolder();

            holder.dateText = (DisabledTextView) convertView.findViewById(R.id.Date);
            holder.hoursText = (DisabledTextView) convertView.findViewById(R.id.trainingHours);
            holder.courseText = (DisabledTextView) convertView.findViewById(R.id.courseAttended);
            holder.courseText.setTextColor(color);
            holder.pendingImage = (ImageView) convertView.findViewById(R.id.profile_pendingImage);
            holder.divider = (View) convertView.findViewById(com.huawei.hms.maps.R.id.divider);


            convertView.setTag(holder);

        } else {
            holder = (TrainingHolder) convertView.getTag();
        }
        try {
            String fromDate = ((TrainingObject) items.get(position)).getFromDate().getValue();
            String toDate  = ((TrainingObject) items.get(position)).getToDate().getValue();
            String date;
            // With no end date only the start shows; otherwise the two are joined, e.g. "A" and
            // "B" give "A - B".
            if (toDate == null || toDate.equals("")){
                date = fromDate;
            }else {
                date = fromDate + " - " + toDate;
            }

            holder.dateText.setText(date);

            // The label comes from LanguageManager, given the dictionary key and the default hours
            // string.
            String hoursLabel = LanguageManager.getInstance().translate(context.getString(R.string.dic_HOUR_HOURS), context.getString(R.string.HOUR_HOURS));
            String hours = ((TrainingObject) items.get(position)).getTrainingHours().getValue();

            // null, "" and "-" all count as no value and hide the field.
            if (hours == null || hours.equals("") || hours.equals("-")){
                holder.hoursText.setVisibility(View.GONE);
            }else {
                // Hours "3" shows as "3" followed by a space and the label.
                holder.hoursText.setText(hours + " " + hoursLabel);
                holder.hoursText.setVisibility(View.VISIBLE);
            }

            String course = ((TrainingObject) items.get(position)).getCourseAttened().getValue();

            // Same empty rules as for hours: null, "" or "-" hides the course.
            if (course == null || course.equals("") || course.equals("-")){
                holder.courseText.setVisibility(View.GONE);
            }else {
                holder.courseText.setText(course);
                holder.courseText.setVisibility(View.VISIBLE);
            }

            // Status 1 shows the pending image; any other value hides it.
            if (((TrainingObject) items.get(position)).getWorkflowStatus() == 1) {
                holder.pendingImage.setVisibility(View.VISIBLE);
            } else
                holder.pendingImage.setVisibility(View.GONE);

            // Hidden under the last row only. With 2 rows, row 0 shows the divider and row 1 hides
            // it.
            if (getCount() == 1 || (getCount() > 1 && position == getCount() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure, such as a getter returning null, is printed, and the row is returned
            // with only the fields bound before the failure.
            e.printStackTrace();
        }
        return convertView;
    }


    @Override
    public int getCount() {
        // A null list reports zero rows.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
