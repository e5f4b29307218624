/*
 * Backs a list widget with rows that each show one employee name. getView inflates the row layout
 * given to the constructor and keeps its text view in an EmployeeViewHolder stored as the view's
 * tag. It then fills that view from the EmployeeTeam at the row's position, and getCount treats a
 * null list as empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.util2.LocalStore;

import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;

public class EmployeeTeamAdapter2 extends BaseAdapter {
    public Context context;
    // generic container for the items
    public ArrayList items;

    public LayoutInflater inflater;

    public LocalStore prefs;
    public int layoutResId;
    /**
     * The layout passed as resourceId must contain a CustomTextView with the platform id text1,
     * because getView casts whatever view it finds there.
     */
    public EmployeeTeamAdapter2(ArrayList items, int resourceId, Context context) {
        this.context  = context;
        this.items    = items;
        inflater      = LayoutInflater.from(context);
        layoutResId   = resourceId;
        prefs         = new LocalStore(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmployeeViewHolder holder = null;

        // A fresh row gets a new holder kept in its tag, and a recycled row reuses that tag, so
        // the lookup by id runs once per inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new EmployeeViewHolder();
            holder.nameView = (CustomTextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        }else holder = (EmployeeViewHolder) convertView.getTag();

        holder.nameView.setText(((EmployeeTeam)items.get(position)).getEmployeeName());
        return convertView;
    }

    public static class EmployeeViewHolder {
        public CustomTextView nameView;
    }

    @Override
    public int getCount() {
        return items == null? 0: items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
