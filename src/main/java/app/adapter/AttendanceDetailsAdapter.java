package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * One row per attendance entry of a day. Each entry is a JSON object whose fields are
 * {"text": label, "value": value} pairs, shown one per line as "label : value".
 */
public class AttendanceDetailsAdapter extends BaseAdapter {

    public ArrayList items;
    public int layoutResId;
    public LayoutInflater inflater;

    public AttendanceDetailsAdapter(ArrayList items, int layoutResId, Context context) {
        this.items = items;
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A field that is not a {"text", "value"} object is shown with its key as the label.
     */
    public static String describe(JSONObject entry) {
        StringBuilder text = new StringBuilder();
        Iterator<String> keys = entry.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject field = entry.optJSONObject(key);
            String label = field != null ? field.optString("text") : key;
            String value = field != null ? field.optString("value") : entry.optString(key);
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(label).append(" : ").append(value);
        }
        return text.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
        }
        DisabledTextView entryText = (DisabledTextView) convertView.findViewById(R.id.attendance_entry_text);
        entryText.setText(describe((JSONObject) items.get(position)));
        return convertView;
    }
}
