/*
 * Shows, in a dialog, the employee's PF withdrawal requests and sends workflow actions on them.
 * onCreateView sets up the views and credentials and binds a RequestsAdapter to requestItems, but
 * does not load; onResume calls loadRequests, which refills that list in place and notifies the
 * adapter. The adapter receives this fragment, and withdrawRequest and requestCancellation pass
 * their parameters to sendAction, which reloads the list after status "1". The floating button
 * closes the dialog and opens the request form. onPause calls resetPopupGuard on the hub fragment.
 */
package app.pfwithdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.RequestsAdapter;
import app.base.BaseFragment;
import app.dialog.RequestsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PF withdrawal requests (a popup of the "My Requests" hub): the employee's requests of
 * transaction filter "PFWithdraw", each with withdraw (pending) and cancel (approved) actions.
 */
public class PfWithdrawRequestsFragment extends BaseFragment implements View.OnClickListener {
    public ViewGroup rootView;
    public ImageView loadingImageView;
    public CustomExpandableListView listView;
    /**
     * The list is never reassigned; loadRequests clears and refills this same object before
     * notifying the adapter built from it.
     */
    public ArrayList requestItems = new ArrayList();
    public RequestsAdapter adapter;
    public LocalStore session;
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, urlSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.requestFeature must run before content is set on the window, so this comes before
        // anything else.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingImageView = rootView.findViewById(R.id.loadingImageView);
        listView = rootView.findViewById(R.id.onlineRequestsListView);
        listView.finishLoadMore();
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.attachToListView(listView);
        fab.setOnClickListener(this);
        ((DisabledTextView) rootView.findViewById(R.id.tvHeader)).setText(R.string.req_type_pf_withdraw);
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = session.getSettingsValues();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            sharedKey = settingsValues.get("sharedKey");
            urlSettings = settingsValues.get("urlSettings");
        }
        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }
        // Passing this fragment lets the adapter's row actions call withdrawRequest and
        // requestCancellation.
        adapter = new RequestsAdapter(requestItems, getActivity(), this);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab) {
            // The dialog is dismissed first, then the activity opens screen 9, the withdrawal
            // form; onResume reloads this list when the dialog is next shown.
            dismiss();
            ((BaseActivityHome) getActivity()).showHrFragment(9);
        }
    }

    public String baseParams() {
        return getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform;
    }

    public void loadRequests() {
        String key = AppUtils.generateRandomAlphanumeric();
        // Fetches only the first page of 15 requests, filtered to transaction type PFWithdraw.
        String encrypted = AppUtils.encryptAes(baseParams() + "&pageNum=1&resultPerPage=15&encryptAttachments=1&transFilter=PFWithdraw&return=2", key);
        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getRequestsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key),
                encrypted, companyCode, urlSettings).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                // Cleared before parsing, so a bad reply leaves an empty list and shows the
                // no-data text.
                requestItems.clear();
                try {
                    // Gson returns null for a null or empty body; the loop condition then skips
                    // parsing and leaves the list empty.
                    JsonArray result = new Gson().fromJson(response.body(), JsonArray.class);
                    for (int i = 0; result != null && i < result.size(); i++) {
                        RequestsItem item = new RequestsItem();
                        // Each element must be a JSON object; otherwise getAsJsonObject throws,
                        // and the items added so far stay in the list.
                        item.setRequestItems(new JsonParser().parseComplexItems(result.get(i).getAsJsonObject()));
                        requestItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
                }
                // Runs after both parse success and failure, so the view always matches the list.
                adapter.notifyDataSetChanged();
                ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(requestItems.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                // A network failure leaves the current list and its no-data state as they were.
                new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
            }
        });
    }

    /**
     * Sends a workflow action (8 withdraw, -8 cancel) and reloads the list when it succeeds.
     */
    public void sendAction(String params) {
        String key = AppUtils.generateRandomAlphanumeric();
        // params must start with "&", since it is joined directly after baseParams.
        String encrypted = AppUtils.encryptAes(baseParams() + params + "&return=2", key);
        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).workflowApprovalAPI(ParamEncoder.encode(key), ParamEncoder.encode(key),
                encrypted, companyCode, urlSettings).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject reply = new JSONObject(response.body());
                    if (reply.getString("status").equals("1")) {
                        // Reloading shows the request's new state; loadRequests handles its own
                        // loading image.
                        loadRequests();
                    } else {
                        new MessageDialog(getActivity(), reply.getString("status"), 2).show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
            }
        });
    }

    @Override
    public void withdrawRequest(View view, String workflowSerial, String workflowBranchCode) {
        // When showNoInternetDialog returns true, nothing is sent.
        if (AppUtils.showNoInternetDialog(getActivity())) return;
        // For example, serial "120" and branch "3" give
        // "&workflowSerial=120&workflowBranchCode=3&approvalAction=8".
        sendAction("&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=8");
    }

    @Override
    public void requestCancellation(View view, String workflowSerial, String workflowBranchCode, String transactionType) {
        // Only cancellation sends transactionType; it uses approvalAction -8.
        sendAction("&workflowSerial=" + workflowSerial + "&transactionType=" + transactionType
                + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=-8");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refreshes the list each time the dialog comes
        // back into view.
        loadRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The hub is found by its class name as tag; if it is not in the activity's fragment
        // manager, the lookup returns null and the reset is skipped.
        RequestsFragment hub = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (hub != null) {
            hub.resetPopupGuard();
        }
    }
}
