/*
 * Shows a request's consultations in a list dialog. newInstance passes the raw JSON under the key
 * "consultations", and onCreateView reads that key back, parses it into Consultation beans and
 * hands them to a ConsultationAdapter inside the shared comments-history layout. The list is
 * parsed again each time the view is created.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Consultation;

import java.util.ArrayList;

import app.adapter.ConsultationAdapter;
import app.dialog.ListDialog;

/**
 * Lists the consultations on a request. They come as a JSON array of objects with "from",
 * "fromMessage", "fromDate", "to", "toMessage" and "toDate".
 */
public class ConsultationHistoryDialogFragment extends ListDialog {

    public ConsultationAdapter adapter;
    /**
     * Starts empty, so the adapter still gets a list when the fragment has no arguments.
     */
    public ArrayList<Consultation> consultations = new ArrayList<Consultation>();

    public static ConsultationHistoryDialogFragment newInstance(String consultationsJson) {
        return withArgument(new ConsultationHistoryDialogFragment(), "consultations", consultationsJson);
    }

    /**
     * A missing or unreadable array gives an empty list.
     */
    public static ArrayList<Consultation> parseConsultations(String consultationsJson) {
        // Each array element becomes one Consultation, with its six keys copied as text.
        return parseArray(consultationsJson, item -> {
            Consultation consultation = new Consultation();
            consultation.setFrom(item.optString("from"));
            consultation.setFromMessage(item.optString("fromMessage"));
            consultation.setFromDate(item.optString("fromDate"));
            consultation.setTo(item.optString("to"));
            consultation.setToMessage(item.optString("toMessage"));
            consultation.setToDate(item.optString("toDate"));
            return consultation;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This key must match the one newInstance passes.
            consultations = parseConsultations(getArguments().getString("consultations"));
        }
        adapter = new ConsultationAdapter(consultations, getActivity());
        // Reuses the comments dialog's layout and recycler id rather than a layout of its own.
        return listView(inflater, container, R.layout.comments_history_dialog, R.id.recycler_comments_history, adapter);
    }
}
