/*
 * Shows a list of strings in ListView rows with one text view each. getView inflates the row
 * layout only when no view is recycled and keeps the text view in a TextViewHolder tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter
{
    public ArrayList mitems;
    public LayoutInflater mInflater;
    public TextListAdapter(ArrayList items, Context context)
    {
        super();
        mitems = items;
        mInflater = LayoutInflater.from(context);
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextViewHolder holder;
        // Use the ViewHolder and view recycling pattern.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.leave_action_list_item, null);
            holder = new TextViewHolder();
            holder.textView = (CustomTextView) convertView.findViewById(android.R.id.text1);

            convertView.setTag(holder);
        }
        else
        {
            holder = (TextViewHolder) convertView.getTag();
        }
        // Show the item text
        try
        {
            // Elements must be CharSequence. Any other type throws a ClassCastException, which is
            // printed, and the row keeps its recycled text.
            holder.textView.setText((CharSequence) mitems.get(position));
        }
        catch (Exception ae)
        {
            ae.printStackTrace();
        }
        return convertView;
    }
    public int getCount()
    {
        // A null list shows no rows.
        if(mitems==null)
            return 0;
        else
            return mitems.size();
    }

    /**
     * No item or id is exposed, so callers read mitems by position.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return 0l;
    }
    public static class TextViewHolder
    {
        public CustomTextView textView;
    }
}
