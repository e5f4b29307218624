/*
 * RecyclerView adapter that shows a list of TextValue items as rows, each with a text and a value
 * label. A flag given at construction picks one of two row layouts, and every row of the adapter
 * uses that layout.
 */
package com.fenrevan.android.mename.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;

import java.util.List;

public class PFBalanceAdapter extends RecyclerView.Adapter<PFBalanceAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, so changes to that list show up here; the caller must notify
     * the adapter after changing it.
     */
    private final List<TextValue> mData ;
    private final LayoutInflater mInflater;
/**
 * True selects pf_balance_row, false selects pf_balance_row2.
 */
private final boolean isBalance;
    // data is passed into the constructor
    public PFBalanceAdapter(Context context, List<TextValue> data,boolean isBalance) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.isBalance=isBalance;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Copies the text and value of the item at this position into the two labels; a null list
        // entry would throw here.
        holder.text.setText(mData.get(position).getText());
        holder.value.setText(mData.get(position).getValue());
    }

    @Override
    public PFBalanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself; passing
        // parent still applies its layout params.
        View view = mInflater.inflate( isBalance?R.layout.pf_balance_row:R.layout.pf_balance_row2, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns only the text of the row at this index; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public String getItem(int id) {
        return mData.get(id).getText();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
       TextView text,value;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both layouts must contain views with ids text and value; if not, findViewById gives
            // null and onBindViewHolder fails.
            text = itemView.findViewById(R.id.text);
            value = itemView.findViewById(R.id.value);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A single view type, so holders from one layout are reused for every row.
        return 0;
    }

}
