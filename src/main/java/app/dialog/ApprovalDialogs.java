/*
 * A popup that lists an approval committee. newInstance stores the committee JSON as the
 * "committee" argument, and each time the view is made that argument is parsed into committee
 * models. ApprovalCommitteeAdapter shows them, one row each, in the list that ListDialog sets up.
 * An unreadable argument shows an empty list instead of failing.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
public class ApprovalDialogs extends ListDialog {

    public ApprovalCommitteeAdapter adapter;
    public ArrayList<ApprovalComitteeModel> committees = new ArrayList<ApprovalComitteeModel>();

    public static ApprovalDialogs newInstance(String committeeJson) {
        return withArgument(new ApprovalDialogs(), "committee", committeeJson);
    }

    /**
     * A missing or unreadable array gives an empty list.
     */
    public static ArrayList<ApprovalComitteeModel> parseCommittees(String committeeJson) {
        try {
            // Gson returns null, not an exception, for a null or empty string, which is why the
            // null check is needed. A malformed string throws and is caught, so both cases reach
            // the empty list below.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, committees keeps its empty initial list, so the adapter always gets a
        // list.
        if (getArguments() != null) {
            committees = parseCommittees(getArguments().getString("committee"));
        }
        adapter = new ApprovalCommitteeAdapter(committees, getActivity());
        return listView(inflater, container, R.layout.approval_committee_dialog, R.id.recycler_approval_committee, adapter);
    }
}
