/*
 * Shows a list of reasons in a dialog and reports the chosen one back to the caller. The caller
 * passes the list, the preselected position and a ReasonListener through the three-argument
 * constructor. onCreateView binds them to a JsonItemAdapter2 in a vertical RecyclerView, with this
 * fragment as the adapter's click listener. A click reaches onItemClick, which forwards the item
 * to the listener and closes the dialog. After the activity is created, the window is resized to a
 * share of the screen width that depends on orientation.
 */
package missingpunches;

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
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.List;

import app.adapter.JsonItemAdapter2;
import app.dictionary.LanguageManager;

import app.base.BaseFragment;

public class MissingPunchReasonsFragment extends BaseFragment implements JsonItemAdapter2.JsonItemClickListener {
    public ViewGroup rootView;
    public ReasonListener listener;
    public RecyclerView reasonsList;
    /**
     * A raw List passed to the adapter as given; it is null only when the fragment was built
     * through the no-argument constructor.
     */
    public List reasons;
    public int selectedPosition;
    public ImageView loadingView;

    /**
     * Leaves reasons and listener null and selectedPosition at 0, and onCreate treats that as a
     * reason to close.
     */
    public MissingPunchReasonsFragment() {
    }

    public MissingPunchReasonsFragment(List reasons, int selectedPosition, ReasonListener listener) {
        this.reasons = reasons;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and listener are not kept when Android recreates the dialog, so the recreated one closes.
        if (reasons == null) dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 75% of the screen in landscape and 90% in portrait, so a 1080-pixel-wide
        // portrait screen gives (int)(1080 × 0.90) = 972 pixels. Only the WRAP_CONTENT height is
        // taken from params; its MATCH_PARENT width is not used.
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        }
        requireDialog().getWindow().setLayout(dialogWindowWidth, params.height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, so it is done
        // here, before the layout is inflated and returned.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = (ViewGroup) inflater.inflate(R.layout.customfieldsmiss, container, false);
        loadingView = rootView.findViewById(R.id.loadingImageView);

        // The adapter receives the preselected position and reports clicks back to this fragment.
        JsonItemAdapter2 adapter = new JsonItemAdapter2(getContext(), reasons, selectedPosition, this);
        reasonsList = rootView.findViewById(R.id.recycler_custom_field);
        reasonsList.setAdapter(adapter);
        reasonsList.setLayoutManager(new LinearLayoutManager(getContext()));

        DisabledTextView pageTitle = rootView.findViewById(R.id.tvHeader);
        pageTitle.setText(LanguageManager.getInstance()
                .translate(getResources().getString(R.string.dic_Missing_Punches_Reasons),
                        getResources().getString(R.string.Missing_Punches_Reasons)));

        return rootView;
    }

    @Override
    public void onItemClick(JSONItem item, int position) {
        // The listener gets the item and its position before dismiss() is called.
        listener.onSelected(item, position);
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface ReasonListener {
        public void onSelected(JSONItem selectedItem, int selectedPosition);
    }
}
