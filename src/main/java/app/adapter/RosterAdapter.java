/*
 * Supplies ListView rows from a list of Roster entries, inflating the layout resource given to the
 * constructor. getView reuses recycled rows through a holder stored in the row's tag and writes
 * the weekday, date, shift and on-call texts. It then shows or hides the shift type and the swap
 * control according to the entry's fields. A tap on an available swap control is passed to the
 * listener registered through setOnSwapClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Roster;
import com.fenrevan.android.mename.custom.CustomLinyearLayoutBasicCircle;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

public class RosterAdapter extends BaseAdapter {
    Context context;
    ArrayList<Roster> rosters;
    LayoutInflater inflater;
    int layoutRes;



    /**
     * Callback that receives the Roster behind a tapped swap control.
     */
    public interface OnSwapClickListener {
        void onSwapClick(Roster roster);
    }

    /**
     * Can stay null; swap taps are then ignored by the null check in the click handler.
     */
    private OnSwapClickListener swapListener;


    public void setOnSwapClickListener(OnSwapClickListener listener) {
        this.swapListener = listener;
    }

    public RosterAdapter(ArrayList<Roster> rosters, int layoutRes, Context context) {
        this.context = context;
        this.rosters = rosters;
        this.inflater = LayoutInflater.from(context);
        this.layoutRes=layoutRes;
    }




    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a row in that case.
        return rosters == null ? 0 : rosters.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, and getItemId always 0, so rows are reached only through the rosters list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Views found once per inflated row and kept in that row's tag.
     */
    private static class RosterViewHolder {
         DisabledTextView  date, weekDay, shiftDesc,onCall,shiftType;
        View divider;
        CustomLinyearLayoutBasicCircle swapContainer;

    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final RosterAdapter.RosterViewHolder holder;
        // Only a new row is inflated and searched; a recycled row already carries its holder in
        // its tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            holder = new RosterAdapter.RosterViewHolder();
            holder.date = convertView.findViewById(R.id.Date);
            holder.weekDay = convertView.findViewById(R.id.WeekDay);
            holder.shiftDesc = convertView.findViewById(R.id.ShiftDesc);
            holder.onCall = convertView.findViewById(R.id.OnCall);
            holder.shiftType=convertView.findViewById(R.id.shiftType);
            holder.swapContainer = convertView.findViewById(R.id.swapContainer);
            holder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (RosterAdapter.RosterViewHolder) convertView.getTag();
        }

        // Every field is written on each call, because a recycled row still shows the previous
        // entry's values.
        holder.weekDay.setText(rosters.get(position).getWeekDay());

        // A non-empty date gets a " - " prefix, so "x" shows as " - x". An empty date clears the
        // text so no value from a recycled row remains; on-call below follows the same rule.
        if(!rosters.get(position).getDate().equals("")){
            holder.date.setText(" - "+rosters.get(position).getDate());
        }
        else {
            holder.date.setText("");
        }
        holder.shiftDesc.setText(rosters.get(position).getShiftDesc());
        if(!rosters.get(position).getOnCall().equals("")){
            holder.onCall.setText(" - "+rosters.get(position).getOnCall());
        }else {
            holder.onCall.setText("");
        }

        // An empty shift type removes the view from the layout. Otherwise the view is made visible
        // again, since a recycled row may have hidden it.
        if(rosters.get(position).getShiftType().equals("")){
            holder.shiftType.setVisibility(View.GONE);
        }else {
            holder.shiftType.setVisibility(View.VISIBLE);
            holder.shiftType.setText(rosters.get(position).getShiftType());
        }

        // "1": swap is available, "2": shown but not clickable, otherwise hidden
        if (rosters.get(position).getDrow().equals("1")) {
            holder.swapContainer.setISBasic(true);
            holder.swapContainer.setVisibility(View.VISIBLE);
            holder.swapContainer.applyBackground();
            holder.swapContainer.setClickable(true);
            // position is final, so the listener reports the Roster at the position this row was
            // bound for.
            holder.swapContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swapListener != null) {
                        swapListener.onSwapClick(rosters.get(position));
                    }
                }
            });
        }else if(rosters.get(position).getDrow().equals("2")){
            holder.swapContainer.setISBasic(false);
            holder.swapContainer.setVisibility(View.VISIBLE);
            holder.swapContainer.applyBackground();
            holder.swapContainer.setClickable(false);
        }
        else {
            // Any value other than "1" or "2" hides the control and turns off its clicks.
            holder.swapContainer.setVisibility(View.GONE);
            holder.swapContainer.setClickable(false);
        }

        // A single row hides its divider; with more rows every row shows one, the last row
        // included.
        if (getCount() == 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
