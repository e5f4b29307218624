/*
 * Lists `Destination` entries in an adapter-backed list. Each row shows the from and to country
 * texts joined by a hyphen. Row views are reused through a holder stored in the view tag.
 * `getItem` and `getItemId` give no lookup: they return null and 0 for every position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;

public class DestinationAdapter extends BaseAdapter {
    // =========================
    // Data Members
    // =========================
    public ArrayList items;
    public LayoutInflater inflater;

    public DestinationAdapter(ArrayList items, Context context){
        this.items=items;
        inflater=LayoutInflater.from(context);
    }

    public static class DestinationViewHolder{
        public CustomTextView text;
    };

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        final DestinationViewHolder viewHolder;

        // A null `v` means there is no view to recycle, so one is inflated and its holder is
        // stored in the tag. Otherwise the holder is read back from the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.leave_action_list_item, null);
            viewHolder = new DestinationViewHolder();
            viewHolder.text = (CustomTextView) v.findViewById(android.R.id.text1);
            v.setTag(viewHolder);
        } else {
            viewHolder = (DestinationViewHolder) v.getTag();
        }

        try {
            // Texts "A" and "B" give "A-B". If this throws, the exception is only printed, and a
            // recycled row keeps its earlier text.
            viewHolder.text.setText(((Destination)items.get(position)).getFromCountryText1() + "-" + ((Destination)items.get(position)).getToCountryText1());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }
}
