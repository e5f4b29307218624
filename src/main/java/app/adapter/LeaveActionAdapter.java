/*
 * Shows a list of JSONItem values as single lines of text, reusing rows through an
 * ActionTextHolder kept in the view tag. A value that contains "desc" is passed through
 * RequestJsonParser.getDesc before it is shown; any other value is shown as it is.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomTextView;

import app.text.RequestJsonParser;

import java.util.ArrayList;

public class LeaveActionAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    private boolean enabled;

    public LeaveActionAdapter(ArrayList items, Context context, boolean enabled) {
        this.enabled = enabled;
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
        ActionTextHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.leave_action_list_item, null);
            holder = new ActionTextHolder();
            holder.text = (CustomTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ActionTextHolder) convertView.getTag();
        }

        try {
            String value = ((JSONItem) items.get(position)).getValue();
            // A literal "null" in any letter case, or an empty value, is replaced by a single
            // space before display.
            if(value.equalsIgnoreCase("null")|| value.equals("")) value=" ";
            // The "desc" test reads the original value again. A null value has already thrown on
            // the check above, and the catch leaves the recycled text in place.
            if (!((JSONItem) items.get(position)).getValue().contains("desc"))
                holder.text.setText(value);
            else holder.text.setText(RequestJsonParser.getDesc(value));


        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    static class ActionTextHolder {
        CustomTextView text;
    }


}
