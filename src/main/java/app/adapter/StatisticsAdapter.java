/*
 * Binds a list of MyStatistics items into rows of a caller-chosen layout, showing each item's
 * position description in one text view. Rows are inflated once and reuse a holder kept in the
 * view tag.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.util.Log;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.MyStatistics;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.AppUtils;

import java.util.ArrayList;

public class StatisticsAdapter extends BaseAdapter {

    public Context context;
    public  ArrayList items;
    public LayoutInflater inflater;
    /**
     * The layout must contain views with the ids PositionDesc and divider, because the holder
     * looks both up on inflation.
     */
    public int layoutResId;

    public StatisticsAdapter(  ArrayList items, int layoutResId,Context context) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from( context );
        this.layoutResId = layoutResId;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView( int i, View view, ViewGroup viewGroup ) {

        StatisticsAdapter.StatisticsViewHolder holder;
        int toolbarBackgroundColor = AppUtils.getThemeColor( context,true );
        if( view == null ) {

            view = inflater.inflate( layoutResId, null );
            holder = new StatisticsAdapter.StatisticsViewHolder();
            holder.positionDesc = (DisabledTextView) view.findViewById( R.id.PositionDesc );
            holder.divider = ( view ).findViewById( com.huawei.hms.maps.R.id.divider ) ;

            view.setTag( holder );
        } else {

            holder = (StatisticsAdapter.StatisticsViewHolder) view.getTag();

        }
        try {
            // A null or empty description clears whatever text the recycled view already had.
            // Exceptions, including a cast failure on a non-MyStatistics element, are logged.
            holder.positionDesc.setText( "" );
            if( ( ( (MyStatistics) items.get( i ) ).getPositionDesc() != null ) && ( !( ( (MyStatistics) items.get( i ) ).getPositionDesc().equals( "" ) ) ) ) {
                holder.positionDesc.setText( ( (MyStatistics) items.get( i ) ).getPositionDesc().toString() );
            }

        } catch( Exception e ) {
            Log.e( "StatisticsAdapter", "Failed to bind row " + i, e );
        }


        return view;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter built with a null list shows nothing.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem( int i ) {
        return null;
    }

    @Override
    public long getItemId( int i ) {
        return 0;
    }
    /**
     * Holds the looked-up views of one row so that recycled rows skip findViewById.
     */
    public static class StatisticsViewHolder {

        public DisabledTextView positionDesc;
        public View divider;

    }
}
