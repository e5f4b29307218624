/*
 * Shows a picker dialog over a list of strings. The list, a mode number and an ItemSelectListener
 * arrive through the constructor. onCreateView builds a RecyclerView whose StringListAdapter
 * reports each tap back through onItemClick. onItemClick passes the string and mode on to the
 * listener and closes the dialog. onActivityCreated then fixes the window width to a share of the
 * screen width that depends on orientation.
 */
package app.requests;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.List;

import app.adapter.StringListAdapter;

import app.base.BaseFragment;

import app.dictionary.LanguageManager;

/**
 * Dialog that lists items and passes the picked one to a listener.
 */
public class CustomFieldPickerFragment extends BaseFragment implements StringListAdapter.ItemClickListener {

    public RecyclerView recyclerView;
    public List items;
    /**
     * Handed to the adapter, and returned with each pick as the mode argument of onItemPicked.
     */
    public int itemMode;
    public ImageView loadingImage;
    public ItemSelectListener listener;
    public ViewGroup rootView;

    /**
     * Leaves items null, so onCreate closes the dialog at once.
     */
    public CustomFieldPickerFragment() {
    }

    public CustomFieldPickerFragment(List items, int itemMode, ItemSelectListener listener) {
        this.items = items;
        this.itemMode = itemMode;
        this.listener = listener;
    }

    public interface ItemSelectListener {
        public void onItemPicked(String item, int mode);
    }

    /**
     * Called by the adapter. The listener is told about the pick before the dialog is dismissed.
     */
    @Override
    public void onItemClick(String selectedItem, int mode) {
        this.listener.onItemPicked(selectedItem, mode);
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and listener are not kept when Android recreates the dialog, so the recreated one closes.
        if (items == null) dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The copied attributes only supply WRAP_CONTENT as the height passed to setLayout. The
        // width comes from the screen size computed below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Example: on a 1080-pixel-wide screen this gives 810 pixels in landscape, and the
        // portrait branch below raises it to 972.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.75);

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);

        requireDialog().getWindow().setLayout(width, params.height);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before content is set, which is why the request above
        // comes before the layout is inflated and returned.
        rootView = (ViewGroup) inflater.inflate(R.layout.customfieldsmiss, container, false);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        // Passing this fragment as the ItemClickListener is what links row taps to onItemClick
        // and, through it, to the caller's listener.
        StringListAdapter adapter = new StringListAdapter(getContext(), this.items, this.itemMode, this);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_custom_field);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // header label
        DisabledTextView tvHeader = rootView.findViewById(R.id.tvHeader);
        tvHeader.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_select),
                getResources().getString(R.string.select)));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
