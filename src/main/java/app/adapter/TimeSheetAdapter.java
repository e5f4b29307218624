/*
 * Lists time-sheet entries; each row shows the entry text followed by the localized hours word,
 * plus a cancel icon. Taps go to a TimeSheetListener callback. A tap on the row reports a
 * selection, and a tap on the cancel icon reports a deletion together with the row position. The
 * adapter keeps its own list and count instead of handing items to ArrayAdapter.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.TimeSheet;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.timesheet2.TimeSheetEntryFragment;

import java.util.ArrayList;

public class TimeSheetAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private int layoutResId;
    private ArrayList items;
    private Context context;
    /**
     * Set from either constructor. Both fragment types compile here only because each implements
     * TimeSheetListener.
     */
    TimeSheetListener callback;

    public TimeSheetAdapter(ArrayList items, int layoutResourceId, Context context, TimeSheetEntryFragment callback) {
        // No items go to the superclass; getCount and getView read the items field instead.
        super(context, layoutResourceId);
        this.callback = callback;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResourceId;
    }
    public TimeSheetAdapter(ArrayList items, int layoutResourceId, Context context, app.timesheet.TimeSheetEntryFragment callback) {
        super(context, layoutResourceId);
        this.callback = callback;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        class TimeSheetHolder {
            DisabledTextView dataText;
            ImageView cancelButton;
        }

        TimeSheetHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new TimeSheetHolder();

            holder.dataText = (DisabledTextView) convertView.findViewById(R.id.data);
            holder.cancelButton = (ImageView) convertView.findViewById(R.id.cancel);
            convertView.setTag(holder);

        } else {
            holder = (TimeSheetHolder) convertView.getTag();
        }
        try {
            // An entry whose toString gives "X" renders as "X" followed by a space and the hours
            // string.
            holder.dataText.setText(((TimeSheet) items.get(position)).toString() + " " + context.getString(R.string.hours));

            // Listeners are replaced on every bind, so a recycled row reports its current
            // position, not the one it was built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is fetched when the tap happens, so it is whatever sits at this
                    // position in the list at that moment.
                    callback.onTimeSheetSelected(((TimeSheet) getItems(TimeSheetAdapter.this).get(position)));
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position from the bind that set this listener along with the
                    // item.
                    callback.onTimeSheetDeleted(((TimeSheet) getItems(TimeSheetAdapter.this).get(position)), position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Returns the adapter's own list so the anonymous listeners read the current contents.
     */
    private static ArrayList getItems(TimeSheetAdapter adapter) {
        return adapter.items;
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
    public long getItemId(int position) {
        return 0;
    }

    public interface TimeSheetListener {
        void onTimeSheetSelected(TimeSheet item);

        void onTimeSheetDeleted(TimeSheet item, int position);
    }
}
