/*
 * Shows a list of JSONItem entries as single-line text rows, one per entry, using each entry's
 * value as the row text. The list can be null, and then no rows are shown. Each row view is
 * inflated once, and its text view is stored in a ViewHolder kept in the view's tag. Recycled
 * views reuse that holder, so the text view is looked up only once per row view.
 */
package app.roster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;

public class ShiftListAdapter extends BaseAdapter {

    /**
     * Raw list. Every element is cast to JSONItem in getView, and a null list counts as zero rows.
     */
    public ArrayList items;
    public LayoutInflater inflater;

    public ShiftListAdapter(ArrayList items,
                            Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means there is no row to recycle, so a fresh row is inflated and its
        // holder is attached with setTag. Recycled rows skip the lookup and read the holder back
        // from the tag, so removing the setTag call would break reuse.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.leave_action_list_item, null);

            holder = new ViewHolder();
            holder.label = (CustomTextView) convertView
                    .findViewById(android.R.id.text1);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();


        }

        // Any failure, such as an element that is not a JSONItem, is caught and printed. The row
        // then keeps whatever text it already had, either the recycled text or the layout default.
        try {

            String item = ((JSONItem) items.get(position)).getValue();

            holder.label.setText(item);
        } catch (Exception e) {
            e.printStackTrace();

        }

        return convertView;
    }

    public static class ViewHolder {
        public CustomTextView label;

    }

}
