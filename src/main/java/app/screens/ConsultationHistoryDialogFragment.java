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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Consultation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.adapter.ConsultationAdapter;

/**
 * Lists the consultations on a request. They come as a JSON array of objects with "from",
 * "fromMessage", "fromDate", "to", "toMessage" and "toDate".
 */
public class ConsultationHistoryDialogFragment extends DialogFragment {

    public ConsultationAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList<Consultation> consultations = new ArrayList<Consultation>();

    public static ConsultationHistoryDialogFragment newInstance(String consultationsJson) {
        ConsultationHistoryDialogFragment dialog = new ConsultationHistoryDialogFragment();
        Bundle args = new Bundle();
        args.putString("consultations", consultationsJson);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A missing or unreadable array gives an empty list.
     */
    public static ArrayList<Consultation> parseConsultations(String consultationsJson) {
        ArrayList<Consultation> list = new ArrayList<Consultation>();
        try {
            JSONArray array = new JSONArray(consultationsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Consultation consultation = new Consultation();
                consultation.setFrom(item.optString("from"));
                consultation.setFromMessage(item.optString("fromMessage"));
                consultation.setFromDate(item.optString("fromDate"));
                consultation.setTo(item.optString("to"));
                consultation.setToMessage(item.optString("toMessage"));
                consultation.setToDate(item.optString("toDate"));
                list.add(consultation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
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
        final View view = inflater.inflate(R.layout.comments_history_dialog, container, false);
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
            consultations = parseConsultations(getArguments().getString("consultations"));
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_comments_history);
        adapter = new ConsultationAdapter(consultations, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return view;
    }
}
