/*
 * Fills a grid of service icons, where each cell shows a ServicesIconsBean's title and its icon
 * drawn over a colored square. getView reuses the recycled cell or inflates gridview_icon_layout,
 * then sets the cell's view id to the item's icon id. It rebuilds the image on every call from the
 * theme colors read through AppUtils, so a theme change appears on the next bind.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.jauker.widget.BadgeView;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ServicesIconsBean;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.AppUtils;
import app.util2.Logger;

import java.util.ArrayList;

public class ServicesIconAdapter extends BaseAdapter {
    public Context context;
    public ArrayList items;

    public ServicesIconAdapter(Context context, ArrayList items) {
        super();
        this.context = context;
        this.items = items;

    }


    @Override
    public int getCount() {
        // A null list and an empty list both report zero cells.
        if (items ==null || items.size()==0)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            grid = new View(context);
            grid = inflater.inflate(R.layout.gridview_icon_layout, null);
        }else {
            grid = convertView;
        }

        // The cell's id is overwritten with the item's icon id on each bind, so a recycled cell
        // carries the id of the item it currently shows.
        grid.setId(((ServicesIconsBean)items.get(position)).getIconId());
        Logger.info("","Sampleco_2017 "+((ServicesIconsBean)items.get(position)).getIconId());


        DisabledTextView textView = (DisabledTextView) grid.findViewById(R.id.grid_item_label);
        textView.setText(((ServicesIconsBean)items.get(position)).getIconTitle());


        ImageView imageView = (ImageView)grid.findViewById(R.id.grid_item_image);

        int themeColor = AppUtils.getThemeColor(context,true);
        ColorDrawable activeBG = new ColorDrawable(themeColor);
        int transparentColor = AppUtils.getTransparentThemeColor(context);
        ColorDrawable inactiveBG = new ColorDrawable(transparentColor);

        Drawable image = ContextCompat.getDrawable(context,((ServicesIconsBean)items.get(position)).getIconDrawble());

        // Active items put the icon over a solid theme-color background and inactive ones over the
        // transparent theme color; in a LayerDrawable later layers draw on top, so the icon sits
        // above the color.
        if (((ServicesIconsBean)items.get(position)).getActive()) {
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{activeBG, image});
            imageView.setImageDrawable(layerDrawable);
        } else {
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{inactiveBG, image});
            imageView.setImageDrawable(layerDrawable);

        }

        BadgeView badgeView = (BadgeView) grid.findViewById(R.id.badgeView);


        return grid;
    }





}
