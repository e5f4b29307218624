/*
 * Shows the employee's loan requests as a paged, expandable list inside a dialog, and sends cancel
 * or withdraw actions for them. On each resume, reloadRequests builds a query from the settings
 * and login values loaded in onCreateView and passes it to fetchRequests. fetchRequests encrypts
 * the query with a fresh random key, posts it, appends the parsed items to the shared requests
 * list and passes a state string to updateListState. On page 1 that method builds the adapter and
 * wires a load-more listener that fetches later pages into the same list; on later pages it only
 * refreshes the adapter. requestCancellation and withdrawRequest go through sendApprovalRequest,
 * which restarts from page 1 when the server reports status "1".
 */
package loanrequest;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.RequestsExpandableAdapter3;
import app.base.BaseFragment;
import app.dialog.RequestsFragment;
import app.dictionary.LanguageManager;
import app.leave.LeaveRequestFragment2;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoanRequestsFragment extends BaseFragment implements View.OnClickListener {
    public MessageDialog messageDialog;
    public ImageView loadingView;
    public ViewGroup rootView;
    /**
     * One-based page number sent as pageNum. It is reset to 1 on resume and after a successful
     * approval action, and raised by one on each load-more.
     */
    public int currentPage = 1;
    /**
     * Page count derived from the server's numberOfRecords at 15 per page. It is 0 when a fetch
     * yields no items, which makes load-more finish at once since 0 <= currentPage.
     */
    public int totalPages = 1;
    /**
     * Holds RequestsItem objects from every fetched page in order, and the adapter is built over
     * this same list. Load-more appends to it, while reloadRequests and a successful approval
     * action clear it first.
     */
    public ArrayList requests;
    public RequestsExpandableAdapter3 adapter;
    public String settingsUrl;
    /**
     * These values and the employee credentials below are copied from LocalStore in onCreateView
     * and stay null when the stored maps are null. Every request query embeds them.
     */
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;
    /**
     * Created in onCreateView. The request methods re-read settings from it on each call, so they
     * depend on onCreateView having run.
     */
    public LocalStore sessionManager;

    // Sizes the list so that seven group rows are visible.
    public static void sizeListToGroups(RequestsExpandableAdapter3 adapter, CustomExpandableListView myListView) {
        // The first group row is measured and the list height is set to seven times its height,
        // whatever the actual group count; for example, a 96 px row gives 672 px.
        int expectedItems = 7;
        int itemHeight = 0;

        int numberOfGroup = adapter.getGroupCount();
        View groupView = adapter.getGroupView(0, false, null,
                myListView);
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the row reports its natural
        // height.
        groupView.measure(0, 0);
        itemHeight = groupView.getMeasuredHeight();

        ViewGroup.LayoutParams params = myListView.getLayoutParams();

        params.height = expectedItems * itemHeight;
        myListView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current window attributes are copied here only to take WRAP_CONTENT as the height;
        // the width is computed separately below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is a share of the screen: 90% in portrait and 75% in landscape or any other
        // orientation. For example, a 1080 px wide portrait screen gives 972 px.
        int dialogWindowWidth = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.75);
        switch (this.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                dialogWindowWidth = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.9);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                dialogWindowWidth = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.75);
                break;
        }
        requireDialog().getWindow().setLayout(dialogWindowWidth, params.height);
    }

    @Override
    public void onClick(View v) {
        // Only the floating button is handled. It asks the host activity, which must be a
        // BaseActivityHome for the cast to succeed, to show HR fragment 3, then closes this
        // dialog.
        switch (v.getId()) {
            case R.id.fab:
                ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(3); dismiss();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Window features must be requested before the dialog's content is set, so this runs
        // before inflating the layout.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView =
                (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);

        DisabledTextView header = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        header.setText(LanguageManager.getInstance().translate("LoanRequest", getResources().getString(R.string.title_activity_loan_requests)));
        loadingView = ((ImageView) rootView.findViewById(R.id.loadingImageView));
        CustomExpandableListView onlineRequestsListView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        onlineRequestsListView.finishLoadMore();

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Attaches the button to the requests list so that it hides and shows as the list scrolls.
        fab.attachToListView(onlineRequestsListView);
        fab.setOnClickListener(this);
        sessionManager = new LocalStore(getActivity());
        // If a stored map is missing, its fields stay null, and the query strings then contain the
        // text "null" because string concatenation converts null that way.
        HashMap<String, String> settings = sessionManager.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            settingsUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }
        HashMap<String, String> login = sessionManager.getLoginValues();
        if (login != null) {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");
        }
        // Created here, before onResume runs reloadRequests, which clears this list and then fills
        // it.
        requests = new ArrayList<>();
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Looks up the parent RequestsFragment, whose tag is its class name, and resets its popup
        // guard each time this fragment pauses. Nothing happens if no fragment is registered under
        // that tag.
        RequestsFragment parent = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (parent != null) {
            parent.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen restarts from page one, so the list shows the first 15
        // records again.
        currentPage = 1;
        reloadRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public final void sendApprovalRequest(final String urlParams) {
        // A new random key per call encrypts the query, and the key is sent in encoded form in two
        // parameters. The server URL comes from urlSettings, read afresh from the stored settings.
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(urlParams, randomKey);
        @SuppressWarnings("unchecked")
        HashMap<String, String> settings = sessionManager.getSettingsValues();
        String url = settings.get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), url).workflowApprovalAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedParams, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body());
                    // Status "1" counts as success: paging and the list are reset, the adapter is
                    // redrawn empty, and page one is fetched again so the changed request appears.
                    if (json.getString("status").equals("1")) {
                        currentPage = 1;
                        totalPages = 1;
                        requests.clear();
                        adapter.notifyDataSetChanged();
                        reloadRequests();
                    } else {
                        //show response message from server.
                        MessageDialog messagePopup = new MessageDialog(getActivity(), json.getString("status"), 2);
                        messagePopup.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // The fallback dialog appears only when no JSON was parsed or its status
                        // is missing or empty. If the status is present, nothing more is shown
                        // after the exception.
                        if (json == null || !json.has("status") || json.getString("status").length() == 0) {
                            MessageDialog messagePopup = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                            messagePopup.show(getChildFragmentManager(), "pop");
                        }

                    } catch (JSONException je) {
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                // The isAdded check avoids showing a dialog after the fragment has left its
                // activity. If the dialog fails to show, a long toast carries the same message.
                if (isAdded()) {
                    try{
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }catch (Exception e){
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
    }

    public final void fetchRequests(final String urlParams) {
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(urlParams, randomKey);
        @SuppressWarnings("unchecked")
        HashMap<String, String> settings = sessionManager.getSettingsValues();
        final String url = settings.get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), url).getRequestsAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedParams, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    // The body must be a JSON array. Each element's object goes through
                    // parseComplexItems and is appended, so a load-more page adds to earlier pages
                    // rather than replacing them.
                    JsonArray array = new Gson().fromJson(response.body(), JsonArray.class);
                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            final RequestsItem item = new RequestsItem();
                            JsonParser parser = new JsonParser();
                            item.setRequestItems(parser.parseComplexItems(array.get(i).getAsJsonObject()));
                            requests.add(item);
                        }
                    }
                    // The size check covers the whole accumulated list, so an empty later page
                    // still counts as "full" when earlier pages exist.
                    if (requests.size() == 0) {
                        totalPages = 0;
                        updateListState("empty");
                    } else {
                        // Each pass overwrites dRecords, so the total comes from numberOfRecords
                        // of the last item in the list. For example, 31 records gives ceil(31 /
                        // 15.0) = 3 pages.
                        double dRecords = 0d;
                        for (int i = 0; i < requests.size(); ++i) {
                            dRecords = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requests.get(i), "numberOfRecords"));
                        }
                        // 15 results per page
                        totalPages = (int) Math.ceil(dRecords / 15.0);
                        updateListState("full");
                    }
                } catch (Exception e) {
                    // Any parse failure, including a non-array body or a non-numeric record count,
                    // is shown as the empty state.
                    e.printStackTrace();
                    updateListState("empty");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try{
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }catch (Exception e){
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                    }
                }
            }
        });
    }

    public final void reloadRequests() {
        requests.clear();
        // The language resource value starts the query without a key of its own; the remaining
        // values are key=value pairs joined by &.
        final String language = getActivity().getResources().getString(R.string.language);

        final String params = language + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform + "&pageNum=" + currentPage + "&resultPerPage=15" +
                "&encryptAttachments=1&transFilter=loans&return=2";
        fetchRequests(params);
    }

    public void updateListState(String listState) {
        try {
            // A "full" state on page 1 builds a new adapter and listeners. Later pages reuse the
            // existing adapter and only hand it the grown list.
            if (listState != null && listState.equals("full")) {
                CustomTextView mEmptyTextView = (CustomTextView) rootView.findViewById(R.id.noDataText);
                mEmptyTextView.setVisibility(View.GONE);
                if (currentPage == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                    adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                    listView.setAdapter(adapter);
                    sizeListToGroups(adapter, listView);
                    // Keeps at most one group open, because expanding a group collapses all the
                    // others.
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int count = adapter.getGroupCount();
                            for (int position = 0; position < count; position++)
                                if (position != groupPosition)
                                    listView.collapseGroup(position);
                        }
                    });

                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Load-more stops once the last known page is loaded. For example,
                            // with totalPages 3, currentPage 3 finishes, while currentPage 1 moves
                            // to 2 and fetches that page, appending it to requests.
                            if (totalPages <= currentPage) {
                                listView.finishLoadMore();
                            } else {
                                if (totalPages > currentPage) {
                                    currentPage += 1;
                                } else {
                                    currentPage = totalPages;
                                }
                                final String language = getActivity().getResources().getString(R.string.language);
                                final String params = language + "&companyCode=" + companyCode +
                                        "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                        "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                                        "&sourceChannel=" + AppConstants.platform + "&pageNum=" + currentPage + "&resultPerPage=15"
                                        + "&transFilter=loans&encryptAttachments=1&return=2";
                                fetchRequests(params);

                            }
                        }
                    });
                } else {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                    // Hands the same accumulated list to the adapter again, refreshes it, and ends
                    // the load-more cycle started by onLoadMore.
                    adapter.setRequests(requests);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingView.setVisibility(View.GONE);
                if (requests == null || requests.size() < 1) {
                    mEmptyTextView.setVisibility(View.VISIBLE);
                }
            } else if (listState.equals("empty")) {
                CustomTextView mEmptyTextView = (CustomTextView) rootView.findViewById(R.id.noDataText);
                mEmptyTextView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                listView.setAdapter(adapter);
                sizeListToGroups(adapter, listView);
            } else {
                // error state: listState holds the message to show
                messageDialog = new MessageDialog(getActivity(), listState, 10);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingView.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                listView.setAdapter(adapter);
                sizeListToGroups(adapter, listView);
            }
        } catch (Exception xe) {
            xe.printStackTrace();
        }
    }

    /**
     * Cancellation sends approvalAction -8 together with the transaction type and both workflow
     * identifiers.
     */
    public void requestCancellation(final View button, String workflowSerial, String workflowBranchCode, String transactionType) {
        // Returns at once when showNoInternetDialog reports true, leaving the button as the caller
        // set it.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        try {
            final String language = getResources().getString(R.string.language);
            final String encyptedParams = language + "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                    "&workflowSerial=" + workflowSerial + "&transactionType=" + transactionType +
                    "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=-8" +
                    "&sourceChannel=" + AppConstants.platform + "&return=2";
            sendApprovalRequest(encyptedParams);
        } catch (Exception xe) {
            // The button is re-enabled only when building or sending the query throws. On success,
            // the approval response drives the list reload instead.
            button.setEnabled(true);
        }
    }

    /**
     * Withdrawal differs from cancellation only in sending approvalAction 8 and carrying no
     * transactionType.
     */
    public void withdrawRequest(final View button, String workflowSerial, String workflowBranchCode) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            final String language = getResources().getString(R.string.language);
            final String encyptedParams = language + "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                    "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=8" +
                    "&sourceChannel=" + AppConstants.platform + "&return=2";
            sendApprovalRequest(encyptedParams);
        } catch (Exception xe) {
            // As in requestCancellation, the button is re-enabled only when building or sending
            // the query throws.
            button.setEnabled(true);
        }
    }

}
