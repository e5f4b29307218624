/*
 * Shows the employee's vacation requests in a paged, expandable list inside a dialog and lets a
 * row be cancelled or withdrawn. onResume resets to page 1 and calls refreshRequests, which
 * empties the shared requests list and calls loadRequests. Each response appends parsed rows to
 * requests, sets pageCount and passes "full" or "empty" to handleResult, which builds the adapter
 * on page 1 or refreshes it on later pages. Scrolling to the end fetches the next page while
 * currentPage is below pageCount; a failed load removes that call's rows and steps currentPage
 * back. A successful cancel or withdraw resets paging and reloads from page 1.
 */
package app.vacation;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineRequestsFragment extends BaseFragment implements View.OnClickListener {

    public ViewGroup rootView;

    public String employeeCode, employeePassword, serverUrl, sharedKey , branchCode ,companyCode;
    public LocalStore session;
    public ImageView loadingImage;

    public RequestsExpandableAdapter3 adapter;

    /**
     * Rows from every page loaded so far, in arrival order. It is created in onCreateView and must
     * exist before onResume triggers the first load.
     */
    public ArrayList requests;

    public MessageDialog errorDialog;

    /**
     * Total pages reported by the server, or 0 when nothing came back. Load-more stops once
     * currentPage reaches it.
     */
    public int pageCount = 1;

    /**
     * Page number sent with the next request. A value of 1 means the adapter is rebuilt rather
     * than refreshed.
     */
    public int currentPage = 1;

    /**
     * Sets the list to a fixed height of seven group rows, using the first group's view as the
     * sample row.
     */
    public static void fixGroupListHeight(RequestsExpandableAdapter3 mAdapter, CustomExpandableListView expandableListView) {
        int groups = mAdapter.getGroupCount();
        int height = 0;
        View tempView = mAdapter.getGroupView(0, false, null, expandableListView);
        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height; a
        // 120-pixel row gives a list 840 pixels tall.
        tempView.measure(0, 0);
        height = tempView.getMeasuredHeight() * 7;
        ViewGroup.LayoutParams layoutParams =  expandableListView.getLayoutParams();
        layoutParams.height = height;
        expandableListView.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = dialogWidth;
        params.height = dialogHeight;
        // Width is 75% of the screen in landscape and 90% in portrait, so a 1920-pixel landscape
        // screen gives 1440. Height wraps its content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * .75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * .9);
        }
        requireDialog().getWindow().setLayout(width, params.height);
    }
    @Override public void onClick(View view) {
        // The cast requires the host activity to be BaseActivityHome. After handing over to
        // showHrFragment(1), the dialog closes itself.
        if (view.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(1);
            dismiss();
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, so it comes
        // first here.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView expandableListView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        expandableListView.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Ties the floating button to the list so it reacts to the list's scrolling.
        fab.attachToListView(expandableListView);
        fab.setOnClickListener(this);
        DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        tvHeader.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_VacationRequest), getResources().getString(R.string.Online_Request_title2)));
        session = new LocalStore(getActivity());
        // Company and login values are copied into fields here and reused by every query this
        // class builds. A missing map leaves them null, which appears as the text "null" in the
        // query.
        HashMap<String, String> settingsHM = session.getSettingsValues();
        if (settingsHM != null) {
            companyCode = settingsHM.get("companyCode");
            branchCode = settingsHM.get("branchCode");
            serverUrl = settingsHM.get("urlSettings");
            sharedKey = settingsHM.get("sharedKey");
        }
        HashMap<String, String> loginHM = session.getLoginValues();
        if (loginHM != null) {
            employeeCode = loginHM.get("employeeCode");
            employeePassword = loginHM.get("employeePassword");
        }
        requests = new ArrayList();
        return rootView;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        // The RequestsFragment found by its class-name tag is told to reset its popup guard
        // whenever this dialog pauses. Nothing happens if that fragment is not present.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
    }

    @Override public void onResume() {
        super.onResume();
        // currentPage is reset here because refreshRequests clears every loaded row, so the list
        // is reloaded from page 1.
        currentPage = 1;
        refreshRequests();
    }

    /**
     * Sends one page request and appends the result to requests. A new random key encrypts the
     * query, and that key, passed through ParamEncoder, goes in two parameters beside the
     * ciphertext.
     */
    public final void loadRequests(String serverUrl, String queryString) {
        Logger.debug("URL", serverUrl);
        String secretKey = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(queryString, secretKey);
        // The call is routed by the urlSettings value read again from the session. The serverUrl
        // argument is only written to the log.
        String companyUrl = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), companyUrl).getRequestsAPI(
                ParamEncoder.encode(secretKey),
                ParamEncoder.encode(secretKey),
                encryptedData, companyCode, companyUrl).enqueue(new Callback() {
            @Override public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // This call added no rows, so passing the current size keeps every row and only
                // rolls back the page counter.
                handleLoadError(requests.size());
            }
            @Override public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                // Row count before this response, so a parse failure removes only the rows this
                // page added.
                int keptRows = requests.size();
                try {
                    // The body is read as a String and parsed as a JSON array. A null body gives a
                    // null array and no rows.
                    JsonArray responseArray = new Gson().fromJson((String)response.body(), JsonArray.class);
                    if (responseArray != null) {
                        // loop through the json array
                        Logger.info("JMLInfo", "arr size " + responseArray.size());
                        for (int j = 0; j < responseArray.size(); j++) {
                            JsonParser jsonParser = new JsonParser();
                            RequestsItem requestsItem = new RequestsItem();
                            // Each array element must be a JSON object; otherwise getAsJsonObject
                            // throws IllegalStateException, which lands in the catch below.
                            requestsItem.setRequestItems(jsonParser.parseComplexItems(responseArray.get(j).getAsJsonObject()));
                            requests.add(requestsItem);
                        }
                    }
                    // This tests every loaded row, not just this page, so a later page with no new
                    // rows still reports "full".
                    if (requests.size() == 0) {
                        pageCount = 0;
                        handleResult("empty");
                    } else {
                        double numberOfResult = 0;
                        // The loop keeps overwriting, so numberOfResult ends as the last row's
                        // numberOfRecords. A value that is not a number throws and is handled as a
                        // load error.
                        for(int i = 0; i < requests.size(); i++){
                            numberOfResult = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requests.get(i), "numberOfRecords"));
                        }
                        // Pages hold 15 rows, matching resultPerPage in the query, so 31 records
                        // give ceil(31 / 15) = 3 pages.
                        pageCount = (int) Math.ceil(numberOfResult / 15);
                        handleResult("full");
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    handleLoadError(keptRows);
                } catch (Exception e) {
                    e.printStackTrace();
                    handleLoadError(keptRows);
                }
            }
        });
    }


    /**
     * Undoes a failed load. Rows past keptRows are dropped, a page counter above 1 is stepped back
     * so the next load-more asks for the same page again, and the list's load-more state is
     * finished.
     */
    private void handleLoadError(int keptRows) {
        while (requests.size() > keptRows) {
            requests.remove(requests.size() - 1);
        }
        if (currentPage > 1) {
            currentPage--;
            ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
        }
        // The dialog is shown only while the fragment is attached. If showing it throws, a long
        // Toast carries the same message.
        if (isAdded()) {
            try {
                errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                errorDialog.show(getChildFragmentManager(), "pop");
            } catch (Exception ex) {
                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reloads the current page from scratch by dropping every earlier row before the request is
     * sent. The callers shown set currentPage to 1 first.
     */
    public final void refreshRequests() {
        String pageNumStr = String.valueOf(currentPage);
        requests.clear();
        String RequestsUrl = serverUrl + "/DB/Include/API-V2/getRequestsapi.php";
        // The query starts with the language string resource and asks for 15 vacation rows per
        // page. The page number is the only part that changes between pages.
        String query = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumStr + "&resultPerPage=15&encryptAttachments=1&transFilter=vacations&return=2";
        loadRequests(RequestsUrl, query);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * loadRequests passes only "full" or "empty"; any other text is shown in a message dialog. Any
     * exception while updating the views is printed and dropped.
     */
    public void handleResult(String result) {
        try {
            if (result != null && result.equals("full")) {
                // On page 1 a new adapter and listeners are installed. Later pages keep the
                // adapter and only refresh it, since requests already holds the rows of every
                // page.
                if (currentPage == 1) {
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                    listView.setAdapter(adapter);
                    fixGroupListHeight(adapter, listView);
                    // Expanding one group collapses all the others, so at most one request is open
                    // at a time.
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int len = adapter.getGroupCount();
                            for (int i = 0; i < len; i++) {
                                if (i != groupPosition) {
                                    listView.collapseGroup(i);
                                }
                            }
                        }
                    });
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // With pageCount 3, loads run for pages 2 and 3, and the third scroll
                            // to the end only finishes the load-more state. Rows from each new
                            // page are appended, because this path does not clear requests.
                            if (pageCount <= currentPage) {
                                listView.finishLoadMore();
                            } else {
                                if (pageCount > currentPage) {
                                    currentPage++;
                                } else {
                                    currentPage = pageCount;
                                }
                                String queryString = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + currentPage + "&resultPerPage=15&encryptAttachments=1&transFilter=vacations&return=2";
                                loadRequests(serverUrl, queryString);
                            }
                        }
                    });
                } else {
                    // adapter.setRequests passes the grown list, and finishLoadMore then lets the
                    // list ask for the next page.
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter.setRequests(requests);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingImage.setVisibility(View.GONE);
                // The no-data text follows the row count after either branch.
                if (requests == null || requests.size() < 1) {
                    CustomTextView messageText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                    messageText.setVisibility(View.VISIBLE);
                } else {
                    CustomTextView messageText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                    messageText.setVisibility(View.INVISIBLE);
                }
            } else {
                if (result.equals("empty")) {
                    // An empty result still installs a new adapter over the empty list, so rows
                    // from an earlier load do not stay visible.
                    CustomTextView messageText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                    messageText.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                    listView.setAdapter(adapter);
                    fixGroupListHeight(adapter, listView);
                } else {
                    // Any other text is shown to the user as the message itself, and the list is
                    // rebuilt over whatever rows are held.
                    errorDialog = new MessageDialog(getActivity(), result, 10);
                    errorDialog.show(getChildFragmentManager(), "pop");
                    loadingImage.setVisibility(View.GONE);
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                    listView.setAdapter(adapter);
                    fixGroupListHeight(adapter, listView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts approvalAction=-8 for one workflow with its transaction type, and sends nothing when
     * the no-internet dialog is shown. On status "1" paging is reset and the list reloads from
     * page 1; any other status shows the whole response body.
     */
    public void requestCancellation(final View view, String workflowSerial, String workflowBranchCode, String transactionType) {
        if (AppUtils.showNoInternetDialog(getActivity())) return;
            try {
                String queryString = "";
                queryString = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + workflowSerial + "&transactionType=" + transactionType + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=-8&sourceChannel=" + AppConstants.platform+"&return=2";
                String key = AppUtils.generateRandomAlphanumeric();
                String encryptedData = AppUtils.encryptAes(queryString, key);
                String companyUrl = (String) session.getSettingsValues().get("urlSettings");
                loadingImage.setVisibility(View.VISIBLE);
                ApiClient.createRoutes(getContext(), companyUrl).workflowApprovalAPI(
                        ParamEncoder.encode(key),
                        ParamEncoder.encode(key),
                        encryptedData, companyCode, companyUrl).enqueue(new Callback() {
                    @Override public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        if (isAdded()) {
                            try {
                                errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                errorDialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    @Override public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        // The view is enabled again once a response arrives, whatever its content.
                        view.setEnabled(true);
                        String s = (String) response.body();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s);
                            // Only a status of "1" counts as success. A missing status key throws
                            // and goes to the catch.
                            if (json.getString("status").equals("1")) {
                                // Both counters go back to 1, and the list is emptied and redrawn
                                // before refreshRequests asks for page 1 again.
                                currentPage = 1;
                                pageCount = 1;
                                requests.clear();
                                adapter.notifyDataSetChanged();
                                refreshRequests();
                            } else {
                                MessageDialog dialog = new MessageDialog(getActivity(), s, 2);
                                dialog.show(getChildFragmentManager(), "pop");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The error dialog is shown for any body that cannot be handled.
                            if (isAdded()) {
                                MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                dialog.show(getChildFragmentManager(), "pop");
                            }
                        }
                    }
                });
             } catch (Exception e) {
                // If building or sending the request throws, the view is enabled again here.
                view.setEnabled(true);
            }
    }
    /**
     * Sends approvalAction=8 and no transactionType. Its other rules match requestCancellation.
     */
    public void withdrawRequest(final View view, String workflowSerial, String workflowBranchCode) {
        if (AppUtils.showNoInternetDialog(getActivity())) return;
            try {
                String queryString = "";
                queryString = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=8&sourceChannel=" + AppConstants.platform+"&return=2";
                String key = AppUtils.generateRandomAlphanumeric();
                String encryptedData = AppUtils.encryptAes(queryString, key);
                String companyUrl = (String) session.getSettingsValues().get("urlSettings");
                loadingImage.setVisibility(View.VISIBLE);
                ApiClient.createRoutes(getContext(), companyUrl).workflowApprovalAPI(
                        ParamEncoder.encode(key),
                        ParamEncoder.encode(key),
                        encryptedData, companyCode, companyUrl).enqueue(new Callback() {
                    @Override public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        if (isAdded()) {
                            try {
                                errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                errorDialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    @Override public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        view.setEnabled(true);
                        JSONObject json = null;
                        try {
                            json = new JSONObject((String) response.body());
                            if (json.getString("status").equals("1")) {
                                currentPage = 1;
                                pageCount = 1;
                                requests.clear();
                                adapter.notifyDataSetChanged();
                                refreshRequests();
                            } else {
                                // Unlike requestCancellation, this shows only the status value, not the
                                // whole body.
                                MessageDialog dialog = new MessageDialog(getActivity(), json.getString("status"), 2);
                                dialog.show(getChildFragmentManager(), "pop");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // A message is shown only when no usable status was read. If a
                                // status was read and a later step failed, nothing is shown, and
                                // errors while checking the status are ignored.
                                if (isAdded() && (json == null || !json.has("status") || json.getString("status").length() == 0)) {
                                    MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                    dialog.show(getChildFragmentManager(), "pop");
                                }
                            } catch (JSONException ex) {
                            }
                        }
                    }
                });
             } catch (Exception e) {
                view.setEnabled(true);
            }
    }
}
