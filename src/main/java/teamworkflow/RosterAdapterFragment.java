/*
 * The manager's screen for the team's time sheets that wait for approval. onCreateView finds the
 * views and reads the company settings and login from LocalStore into fields, then calls
 * loadApprovals. loadApprovals uses those fields to send one encrypted request; its reply fills
 * approvals, and showApprovals builds a new adapter from it. The adapter reports back through
 * ApprovalCallback and DetailsClickListener. Every approval callback reloads the whole list from
 * the server instead of editing rows in place.
 */
package teamworkflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.TimeSheetApproval;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.fragment.app.Fragment;

import app.adapter.TimeSheetApprovalAdapter;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.screens.TimeSheetDetailsDialog;
import app.timesheet.ApprovalCallback;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The manager's time sheet approval screen (team time management, position 2 of
 * BaseActivityHome.showEmployeeListFragment). Lists the team's time sheet days waiting for
 * approval; each day and each entry of a day is approved or rejected from the list, and a day with
 * no entries opens the suggested-transaction dialogs. Whatever is approved there reloads the list.
 */
public class RosterAdapterFragment extends Fragment implements ApprovalCallback, TimeSheetApprovalAdapter.DetailsClickListener {

    public ViewGroup rootView;
    public ImageView loadingImage;
    public CustomExpandableListView approvalsList;
    public CustomTextView noDataText;
    public TimeSheetApprovalAdapter adapter;

    public ArrayList<TimeSheetApproval> approvals = new ArrayList<>();
    /**
     * Taken from the argument "employeeTeamList" when arguments are present; otherwise it stays
     * null.
     */
    public ArrayList employeeTeamList;

    public LocalStore session;
    public String companyCode, branchCode, sharedKey, urlSettings;
    public String employeeCode, employeePassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.time_sheet_approvals_layout, container, false);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        approvalsList = rootView.findViewById(R.id.approvalsListView);
        noDataText = rootView.findViewById(R.id.noDataText);

        if (getArguments() != null) {
            employeeTeamList = (ArrayList) getArguments().getSerializable("employeeTeamList");
        }

        // These fields must be set before loadApprovals runs. If either map is null, the matching
        // fields stay null and go into the request text as the word "null".
        session = new LocalStore(getActivity());
        HashMap settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            urlSettings = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");
        }
        HashMap user = session.getLoginValues();
        if (user != null) {
            employeeCode = (String) user.get("employeeCode");
            employeePassword = (String) user.get("employeePassword");
        }

        // Only one day stays open at a time.
        approvalsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Uses the adapter from the latest showApprovals. A group can only be expanded
                // once an adapter is set, so adapter is not null here.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition) {
                        approvalsList.collapseGroup(i);
                    }
                }
            }
        });

        loadApprovals();
        return rootView;
    }

    /**
     * Asks the server for the time sheet days that wait for this manager's approval.
     */
    public void loadApprovals() {
        // When showNoInternetDialog returns true, nothing is sent, and the list keeps what it
        // showed before.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        // The language resource string comes first, followed by the form-style "&name=value"
        // pairs, which end with return=2. Values are joined as they are, with no escaping.
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&return=2";
        // A fresh random key for each request. The parameter text is encrypted with it, and the
        // encoded key travels with the call.
        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(params, key);

        loadingImage.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getTimeSheetApprovals(
                ParamEncoder.encode(key), ParamEncoder.encode(key), encrypted, companyCode, urlSettings);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The spinner is hidden even when the fragment has gone. The isAdded check then
                // keeps views, resources and dialogs untouched on a detached fragment.
                loadingImage.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                try {
                    // The body is parsed as a JSON array and mapped with Gson into
                    // TimeSheetApproval objects. Any failure, including an unreadable body,
                    // empties approvals and shows the error dialog. It returns before
                    // showApprovals, so the adapter already on screen stays as it was.
                    String array = new JsonParser().parseArray(response.body()).toString();
                    approvals = new Gson().fromJson(array, new TypeToken<ArrayList<TimeSheetApproval>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    approvals = new ArrayList<>();
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                            .show(getChildFragmentManager(), "pop");
                    return;
                }
                showApprovals();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                            .show(getChildFragmentManager(), "pop");
                }
            }
        });
    }

    public void showApprovals() {
        // Builds a new adapter on every load, with this fragment passed as the approval callback
        // and also set as the details listener.
        adapter = new TimeSheetApprovalAdapter(approvals, getActivity(), rootView, this);
        adapter.detailsListener = this;
        approvalsList.setAdapter(adapter);
        // The "no data" text shows only when the server returned no days.
        noDataText.setVisibility(approvals.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * All three adapter callbacks refresh the list the same way: they run a full server reload.
     */
    @Override
    public void onApprovalComplete() {
        loadApprovals();
    }

    @Override
    public void onApproved() {
        loadApprovals();
    }

    @Override
    public void refreshData() {
        loadApprovals();
    }

    @Override
    public void onDetailsClicked(TimeSheetApproval.Details item) {
        // Opens the entry's details in a child dialog. The first constructor argument is passed as
        // null.
        new TimeSheetDetailsDialog(null, item).show(getChildFragmentManager(), "DetailsDialog");
    }
}
