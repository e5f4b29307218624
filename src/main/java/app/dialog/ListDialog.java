/*
 * Base for popups that show one RecyclerView. A subclass builds its adapter and returns
 * listView(...) from onCreateView. This class drops the title bar, makes the window full width
 * with a height that fits its content, and wires the close view. The static helpers pass one
 * string argument in and turn a JSON array into items.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * A full-width popup without a title that shows one list and closes from its R.id.close view.
 */
public class ListDialog extends DialogFragment {

    public RecyclerView recyclerView;

    /** The dialog with value under key in its arguments. */
    public static <T extends ListDialog> T withArgument(T dialog, String key, String value) {
        // A fresh Bundle replaces any arguments the dialog had. Returning the same dialog as T
        // lets newInstance methods keep their subclass type.
        Bundle args = new Bundle();
        args.putString(key, value);
        dialog.setArguments(args);
        return dialog;
    }

    /** The objects of a JSON array, each read by reader; a missing or unreadable array gives an empty list. */
    public static <T> ArrayList<T> parseArray(String json, Function<JSONObject, T> reader) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            JSONArray array = new JSONArray(json);
            // Reading stops at the first error but keeps what was already read. For an array of
            // three whose second element is not an object, the list holds only the first item.
            for (int i = 0; i < array.length(); i++) {
                list.add(reader.apply(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before the dialog gets its content, which is why it
        // is done here, while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings; only the width
        // and height change.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }

    /**
     * Inflates the layout and shows the adapter in its list.
     */
    public View listView(LayoutInflater inflater, ViewGroup container, int layout, int listId, RecyclerView.Adapter adapter) {
        final View view = inflater.inflate(layout, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the inflated layout's own background and shape
            // show as the popup.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The layout must contain an R.id.close view and a RecyclerView under listId, because the
        // results of findViewById are used without null checks.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(listId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
