/*
 * Shows one titled progress circle per JSONItem in a list. getView inflates the given layout once
 * per row and keeps the title, circle and result views in a JsonItemViewHolder tag. It then reads
 * the logged-in user's showpercentage setting through AppUtils to choose how each value is
 * displayed. In both modes the item's value string is parsed as a float for the circle.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.grabner.circleprogress.CircleProgressView;

import com.huawei.hms.site.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.AppUtils;

import java.util.ArrayList;

public class JsonItemAdapter extends BaseAdapter {

    public Context context;
    // generic container for the items
    public ArrayList items;

    public LayoutInflater inflater;

    public int layoutResId;
    public JsonItemAdapter(ArrayList items, int resourceId, Context c) {
        context    = c;
        this.items = items;
        inflater   = LayoutInflater.from(c);
        layoutResId = resourceId;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        JsonItemViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new JsonItemViewHolder();
            holder.titleView    = (DisabledTextView) convertView.findViewById(R.id.title);
            holder.progressView = (CircleProgressView) convertView.findViewById(com.fenrevan.android.mename.R.id.circleView);
            holder.resultView   = (DisabledTextView) convertView.findViewById(com.fenrevan.android.mename.R.id.result);
            convertView.setTag(holder);
        }
        else {
            holder = (JsonItemViewHolder) convertView.getTag();
        }

        try{

            holder.titleView.setText(((JSONItem)items.get(position)).getText());

            // When the setting is "0", the circle hides its unit and scales its own text to 0, and
            // the raw value string is shown in the separate result view instead; any other setting
            // hides the result view and leaves the circle's own text.
            if (AppUtils.getUserLogin(context).getShowpercentage().equals("0")){

                holder.progressView.setUnitVisible(false);
                holder.progressView.setTextScale(0);
                holder.resultView.setVisibility(View.VISIBLE);
                holder.resultView.setText(((JSONItem)items.get(position)).getValue());

                // An empty value is replaced by "0" before parsing, so "" gives 0f and "72.5"
                // gives 72.5f.
                holder.progressView.setValue(Float.parseFloat(!((JSONItem)items.get(position)).getValue().equals("")?((JSONItem)items.get(position)).getValue():"0"));
            }else{
                holder.resultView.setVisibility(View.GONE);
                holder.progressView.setValue(Float.parseFloat(!((JSONItem)items.get(position)).getValue().equals("")?((JSONItem)items.get(position)).getValue():"0"));

            }



        }catch (Exception e){
            // Any failure ends here, such as a value that is not a number; the circle is reset to
            // 0 so a recycled row does not keep the previous item's progress.
            e.printStackTrace();
            holder.progressView.setValue(0);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items == null? 0: items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public static class JsonItemViewHolder{
        public DisabledTextView titleView, resultView;
        public CircleProgressView progressView;
    }
}
