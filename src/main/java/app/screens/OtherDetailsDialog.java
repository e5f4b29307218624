/*
 * Shows a list of items in a full-width dialog with no title bar, using a vertical RecyclerView
 * and DelegateDetailsAdapter. The items must come through the one-argument constructor; onCreate
 * closes the dialog when they are absent, and onCreateView binds them and wires the close button.
 */
package app.screens;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;

import java.util.ArrayList;

import app.adapter.DelegateDetailsAdapter;

public class OtherDetailsDialog extends DialogFragment {
	
	public DelegateDetailsAdapter adapter;
	public RecyclerView recyclerView;
	/**
	 * Rows given to the adapter, held only in this field and not in the arguments or saved state.
	 */
	public ArrayList items;
	public Bundle savedState = null;

    public OtherDetailsDialog() {
    	super();
    }

    public OtherDetailsDialog(ArrayList items) {
    	super();
    	this.items = items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the window's title bar so only the inflated layout is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current window attributes are copied so that only width and height change: full
        // width, with height wrapping the content.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);

        // Back and taps outside the dialog can close it, as well as the close button.
        getDialog().setCancelable(true);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is not kept when Android recreates the dialog, so the recreated one closes.
        if (items == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.delegate_otherdetails_dialog, container, false);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Replaces the default dialog background with a transparent one, so only the inflated
            // layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_delegate_other_details);

        adapter = new DelegateDetailsAdapter(getActivity(), items);
		
		// Vertical and not reversed, so rows stack from top to bottom in list order.
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        
        return view;

    }

}
