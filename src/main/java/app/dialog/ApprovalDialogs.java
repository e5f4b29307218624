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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ApprovalComitteeModel;

import java.util.ArrayList;

import app.adapter.ApprovalCommitteeAdapter;

/**
 * Shows the approval committee of a request: a JSON array of committee entries (committee_name,
 * committee_code, committee_notes, committee_attachments, status_desc), one row each.
 */
public class ApprovalDialogs extends DialogFragment {

    public ApprovalCommitteeAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList<ApprovalComitteeModel> committees = new ArrayList<ApprovalComitteeModel>();

    public static ApprovalDialogs newInstance(String committeeJson) {
        ApprovalDialogs dialog = new ApprovalDialogs();
        Bundle args = new Bundle();
        args.putString("committee", committeeJson);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A missing or unreadable array gives an empty list.
     */
    public static ArrayList<ApprovalComitteeModel> parseCommittees(String committeeJson) {
        try {
            ArrayList<ApprovalComitteeModel> list = new Gson().fromJson(committeeJson,
                    new TypeToken<ArrayList<ApprovalComitteeModel>>() {}.getType());
            if (list != null) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<ApprovalComitteeModel>();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.approval_committee_dialog, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (getArguments() != null) {
            committees = parseCommittees(getArguments().getString("committee"));
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_approval_committee);
        adapter = new ApprovalCommitteeAdapter(committees, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
