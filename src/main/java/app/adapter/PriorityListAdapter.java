/*
 * Shows priority beans as single-text rows in a BaseAdapter, reusing views through a holder kept
 * in each row's tag. The label comes from the English field when AppUtils reports language "en"
 * for the activity, and otherwise from the getLabelAr field.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util2.AppUtils;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ProrityBean;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;

public class PriorityListAdapter extends BaseAdapter {

    public ArrayList priorities;
    public Context context;
    public Activity activity;
    public LayoutInflater inflater;

    /**
     * context builds the inflater and activity is used only for the language check; priorities
     * must be non-null because getCount reads its size.
     */
    public PriorityListAdapter(ArrayList priorities, Context context,Activity activity) {

        this.priorities = priorities;
        this.context = context;
        this.activity = activity;
        this.inflater=LayoutInflater.from(context);
    }

    public static class PriorityViewHolder {

        public CustomTextView labelText;

    }

    @Override
    public int getCount() {

        return priorities.size();

    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PriorityViewHolder viewHolder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.leave_action_list_item, null);

            viewHolder = new PriorityViewHolder();

            // The leave_action_list_item layout must contain a CustomTextView with the platform id
            // text1.
            viewHolder.labelText = (CustomTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (PriorityViewHolder) convertView.getTag();
        }

        // The language is read on every getView, so a recycled row gets its text in the current
        // language.
        if(AppUtils.getLanguage(activity).equals("en")){

            viewHolder.labelText.setText(((ProrityBean)priorities.get(position)).getLabelEn());


        }else{

            viewHolder.labelText.setText(((ProrityBean)priorities.get(position)).getLabelAr());

        }

        return convertView;
    }
}
