/*
 * Base fragment that subclasses extend for shared helpers: it sizes a ListView's height to a fixed
 * number of rows, toggles a view's visibility and checks runtime permissions. Each list-sizing
 * helper measures only the adapter's first item at its natural size. It multiplies that height by
 * a row count capped at 3, at 5, or by orientation, and writes the result back through
 * setLayoutParams. All rows are therefore assumed to be as tall as the first. Subclasses fill
 * rootView in their own onCreateView and may override onSetup.
 */
package app.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.R;

import app.util2.Logger;


public class BaseListFragment extends Fragment {

    /**
     * Root of the inflated layout; it is left null here and assigned by subclasses in onCreateView
     * before they look up child views in it.
     */
    public ViewGroup rootView;

    /**
     * Empty hook for subclasses; MainMenuFragment2 calls it at the end of onCreateView, after its
     * service list is built.
     */
    public void onSetup() {

    }

    /**
     * Sets the list height to min(count, 3) rows of the first item's height, so a longer list
     * scrolls inside that space. For example, 7 items of 120 px give 360 px, and an empty adapter
     * gives 0. Any exception is caught and the method returns quietly.
     */
    public static void fitListHeightMax3(BaseAdapter adapter, ListView listView) {
        try {


            int count = adapter.getCount();
            int childHeight = 0;

            // Measure the height of the first child to adjust it based on the total height of the list.
            if (count > 0) {
                View listItem = adapter.getView(0, null, listView);
                // A MeasureSpec of 0 is UNSPECIFIED, so the item reports its natural height
                // without any parent constraint.
                listItem.measure(0, 0);
                childHeight = listItem.getMeasuredHeight();
            }


            ViewGroup.LayoutParams params = listView
                    .getLayoutParams();
            switch (count) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                    params.height = childHeight;
                    break;
                case 2:
                    params.height = childHeight * 2;
                    break;
                default:
                    params.height = childHeight * 3;
                    break;
            }

            listView.setLayoutParams(params);
        } catch (Exception ex) {

        }
    }

    /**
     * Same scheme with a cap of five rows: 2 items of 100 px give 200 px, and 9 items give 500 px.
     */
    public static void fitListHeightMax5(BaseAdapter adapter, ListView listView) {
        try {
            int count = adapter.getCount();
            int childHeight = 0;

            // Measure the height of the first child to adjust it based on the total height of the list.
            View listItem = null;
            if (count > 0) {
                listItem = adapter.getView(0, null, listView);
                listItem.measure(0, 0);
                childHeight = listItem.getMeasuredHeight();
            }


            ViewGroup.LayoutParams params = listView
                    .getLayoutParams();
            switch (count) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                    params.height = childHeight;
                    break;
                case 2:
                    params.height = childHeight * 2;
                    break;
                case 3:
                    params.height = childHeight * 3;
                    break;
                case 4:
                    params.height = childHeight * 4;
                    break;
                default:
                    params.height = childHeight * 5;
                    break;
            }

            listView.setLayoutParams(params);
        } catch (Exception ex) {

        }
    }



    /**
     * Flips between VISIBLE and GONE; a view that is INVISIBLE counts as not visible and is made
     * VISIBLE.
     */
    public void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////permission handl
    public static String[] mediaPermissions = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Returns true only when every permission in the array is granted, stopping at the first one
     * that is not. An empty array gives true and a null array gives false. It needs an attached
     * activity, since getActivity() supplies the context for each check.
     */
    public boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.info("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Logger.info("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * Caps the list at two rows in portrait and one row in landscape, using the is_landscape
     * boolean resource to tell them apart. Unlike the other two helpers it has no try block, so an
     * exception from the adapter or a missing activity propagates to the caller.
     */
    public void fitListHeightByOrientation(BaseAdapter adapter, ListView listView) {
        boolean isLandscape = getActivity().getResources().getBoolean(R.bool.is_landscape);

        int count = adapter.getCount();
        int childHeight = 0;

        // Measure the height of the first child to adjust it based on the total height of the list.
        if (count > 0) {
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            childHeight = listItem.getMeasuredHeight();
        }


        ViewGroup.LayoutParams params = listView
                .getLayoutParams();
        if (!isLandscape) {
            switch (count) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                    params.height = childHeight;
                    break;
                default:
                    params.height = childHeight * 2;
                    break;
            }
        } else {

            switch (count) {
                case 0:
                    params.height = 0;
                    break;
                default:
                    params.height = childHeight;
                    break;
            }
        }

        listView.setLayoutParams(params);

    }

}
