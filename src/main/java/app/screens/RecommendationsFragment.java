/*
 * Lists workflow entries requested with recommended=1 as groups in an expandable list, loading
 * them 100 per page from the workflows API. onCreateView reads settings and login values,
 * optionally limits requests to a subordinate passed in the Employee argument, and fetches page 1.
 * fetchWorkflows turns each top-level key of the JSON response into a RequestsItem appended to
 * items, then hands the outcome to showResult. On page 1, showResult builds the adapter and
 * listeners; afterwards it only refreshes, and the list's load-more callback requests further
 * pages until pageNum reaches the count derived from numberOfRecords. A group matching a
 * push-message serial is expanded once, and a button opens EmployeeSearchDialog.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import app.adapter.ApprovalsAdapter4;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that displays a list of workflow approvals or recommendations.
 * This fragment is responsible for fetching, parsing, and displaying workflow data in an expandable list view.
 * It supports paging, employee selection, and group expansion based on notifications.
 */
public class  RecommendationsFragment extends BaseListFragment {

    // ArrayList to hold workflow items
    private ArrayList items;

    // Root view for inflating the layout
    private ViewGroup rootView6;
    /**
     * Holds this fragment so anonymous listeners can pass it to the adapter and set it as the
     * search dialog's target.
     */
    private RecommendationsFragment fragment;

    // Adapter for the expandable list view
    private ApprovalsAdapter4 adapter;

    // Selected employee for filtering workflows
    private EmployeeTeam selectedEmployee;

    /**
     * A new dialog is created on every tap of the search button.
     */
    private EmployeeSearchDialog employeeSearchDialog;

    // Url settings for API requests
    private String urlSettings;

    // Current page number and page count for paging
    private int pageNum = 1;
    /**
     * pageCount starts at 1 and is set from numberOfRecords after each non-empty response, or to 0
     * when nothing has been loaded. Load-more stops once pageNum reaches it.
     */
    private int pageCount = 1;

    // Logger tag
    private String TAG = "ApprovalsFragment";

    // User-related information
    private String companyCode, branchCode, sharedKey, employeePassword;

    // Index of the group to be expanded (from notification)
    private int openGroupIndex = -1;

    // UI components
    private CustomTextView noDataText;
    private ImageView loadingView, searchEmployeeButton;
    private LocalStore session;
    private String employeeCode;

    /**
     * Fetches workflows from the server.
     * @param inputValues The input values to be used in the request.
     */
    public void fetchWorkflows(final String inputValues) {
        // A new random token is drawn per request and the query is AES-encrypted with it. The
        // encoded token is sent twice, beside the ciphertext and the company code.
        final String token = AppUtils.generateRandomAlphanumeric();
        final String AInputValues = AppUtils.encryptAes(inputValues, token);

        HashMap settingsData = session.getSettingsValues();
        // This local is read fresh from settings and hides the urlSettings field for the request.
        String urlSettings = (String) settingsData.get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        Call<String> call2 = ApiClient.createRoutes(getContext(), urlSettings).getWorkflowsAPI(ParamEncoder.encode(token), ParamEncoder.encode(token), AInputValues, companyCode, urlSettings);
        call2.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded() && getActivity() != null) {
                    // Steps back the page that load-more advanced before requesting, so the next
                    // load-more asks for the same page again; page 1 stays at 1.
                    if (pageNum > 1)
                        pageNum--;
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();
                    // Reporting noVotes ends the load-more spinner, and it shows the empty text
                    // only if nothing was loaded before.
                    showResult(getActivity().getResources().getString(R.string.noVotes));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                String res = "";
                try {
                    // Get response from server
                    res = (String) response.body();
                    // A body that is not a JSON object, including the empty array "[]", throws
                    // here and is handled in the catch below.
                    com.google.gson.JsonObject jobject = new com.google.gson.JsonParser().parse(res).getAsJsonObject();
                    Logger.debug(TAG, res);
                    ArrayList<JSONItem> jsonArrayListTemp = new ArrayList<JSONItem>();
                    // Each top-level key becomes one group, in the order the keys appear in the
                    // body.
                    for (Map.Entry entry : (Set<Map.Entry>) (Set) jobject.entrySet()) {
                        String key = (String) entry.getKey();
                        JSONItem jItem = new JSONItem();
                        jItem.setKey(key);
                        jsonArrayListTemp.add(jItem);
                    }

                    // Reset for each response. It is then set to the index, within this response,
                    // of the key equal to the serial held by MyFirebaseMessagingService; that
                    // index matches the group position on page 1, the only page where showResult
                    // expands it.
                    openGroupIndex = -1;
                    for (int i = 0; i < jsonArrayListTemp.size(); i++) {
                        RequestsItem item = new RequestsItem();
                        item.setKey(jsonArrayListTemp.get(i).getKey());

                        String workFlowSerialPayload = jsonArrayListTemp.get(i).getKey();
                        Logger.info("GCMIntentService", "jsonArrayListTemp.get(i).getKey() jsonArrayListTemp.get(i).getKey() :::: " + jsonArrayListTemp.get(i).getKey());

                        if (MyFirebaseMessagingService.workFlowSerial.equals(workFlowSerialPayload)) {
                            openGroupIndex = i;
                        }

                        // The value under each key is read as an object and parsed into that
                        // group's child rows.
                        ArrayList<ComplexJSONItem> requestItems = new JsonParser().parseComplexItems(jobject.getAsJsonObject(item.getKey()));
                        item.setRequestItems(requestItems);
                        // Items accumulate across pages; the list is reset only in onCreateView.
                        items.add(item);
                    }
                    // items includes earlier pages, so an empty later page still takes the else
                    // branch.
                    if (items.size() == 0) {
                        pageCount = 0;
                        showResult(getActivity().getResources().getString(R.string.noVotes));
                    } else {
                        String key = "";
                        double count = 0;
                        // Scans every child row of every group for numberOfRecords, and the last
                        // one found wins. If none is found, count stays 0 and pageCount becomes 0.
                        for (int k = 0; k < items.size(); k++) {
                            for (int j = 0; j < ((RequestsItem) items.get(k)).getRequestItems().size(); j++) {
                                if (((RequestsItem) items.get(k)).getRequestItems().get(j).getKey().equals("numberOfRecords")) {
                                    key = ((RequestsItem) items.get(k)).getRequestItems().get(j).getValue();
                                    count = Double.parseDouble(key);
                                }
                            }
                        }
                        // Each page holds 100 rows, matching resultPerPage. For example, 250
                        // records give ceil(2.5) = 3 pages.
                        pageCount = (int)Math.ceil(count / 100);
                        showResult("full");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded() && getActivity() != null) {
                        // An empty JSON array means there are no workflows. Any other failure
                        // stops the load-more spinner and shows a generic error toast.
                        if ("[]".equals(res)) {
                            showResult(getResources().getString(R.string.noVotes));
                        } else {
                            ((CustomExpandableListView) rootView6.findViewById(R.id.approvalsListView)).finishLoadMore();
                            Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the result of the workflows request and displays them in an expandable list view.
     * @param result The result string, "full" for a successful fetch, or a "no votes" message.
     */
    public void showResult(String result) {
        Logger.info(TAG, "result approval result approval " + result);
        // On page 1 the full-screen loading view is hidden here; later pages rely on the list's
        // own load-more indicator.
        if (pageNum == 1) {
            loadingView.setVisibility(View.GONE);
        }
        // "full" is the marker fetchWorkflows passes after a non-empty parse. Any other value is
        // compared with the localized noVotes text, and anything else is ignored.
        if (result.equals("full")) {
            noDataText.setVisibility(View.GONE);
            // Display the list for the Fragment to process its results
            if (pageNum == 1) {
                final CustomExpandableListView expandableList = (CustomExpandableListView) rootView6.findViewById(R.id.approvalsListView);
                // The adapter is built once over the shared items list; later pages only notify
                // it.
                adapter = new ApprovalsAdapter4(items, getActivity(), rootView6, fragment);
                expandableList.setAdapter(adapter);
                // Expanding a group collapses every other group, so at most one is open.
                expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        int count = adapter.getGroupCount();
                        for (int position = 0; position < count; position++) {
                            if (position != groupPosition) {
                                expandableList.collapseGroup(position);
                            }
                        }
                    }
                });

                // Every data change, such as a new page being appended, collapses all groups.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // Close all the expanded Groups
                        int count = adapter.getGroupCount();
                        for (int position = 0; position < count; position++) {
                            expandableList.collapseGroup(position);
                        }
                    }
                });

                expandableList.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // No request is sent once pageNum has reached pageCount; for example, with
                        // pageCount 3 nothing is fetched after page 3 has loaded.
                        if(pageCount <= pageNum) {
                            expandableList.finishLoadMore();
                        } else {
                            if(pageCount > pageNum) {
                                // pageNum is advanced before the request so the query asks for the
                                // next page; a failure steps it back in fetchWorkflows.
                                pageNum++;
                            } else {
                                pageNum = pageCount;
                            }
                            // The subordinate filter from the Employee argument is repeated on
                            // every page, so paging stays within the same employee.
                            String selectedEmployeeString = selectedEmployee!= null ? "&Subordinate=" + selectedEmployee.getEmployeeID() : "";
                            String path = urlSettings + "/DB/Include/API-V2/getWorkflowsAPI.phpvars=";
                            String plainVars = RecommendationsFragment.this.getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode  + "&sharedKey=" + sharedKey +
                                    "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&recommended=1" + selectedEmployeeString + "&encryptAttachments=1&resultPerPage=100&return=2";
                            String vars = TextCipher.encrypt(plainVars);
                            String employeeUrl = path + vars;
                            // The password is masked before the request is logged
                            Logger.debug("recomendationsEmploye", path + TextCipher.encrypt(plainVars.replace("&password=" + employeePassword, "&password=***")));
                            // Only plainVars is sent, and fetchWorkflows encrypts it itself.
                            fetchWorkflows(plainVars);
                        }
                    }
                });
                Logger.debug("GCMIntentService", "openRow openRow openRow " + openGroupIndex);
                // The group from the notification is expanded once the adapter is set. The stored
                // serial is then overwritten so the same notification does not expand a group
                // again.
                if(openGroupIndex >= 0) {
                    expandableList.expandGroup(openGroupIndex);
                    MyFirebaseMessagingService.workFlowSerial = "";
                }
            } else {
                CustomExpandableListView expandableList = (CustomExpandableListView) rootView6.findViewById(R.id.approvalsListView);
                // notifyDataSetChanged also fires the observer above, so a new page collapses any
                // open group.
                adapter.notifyDataSetChanged();
                expandableList.finishLoadMore();

            }
        } else if (result.equals(getActivity().getResources().getString(R.string.noVotes))) {
            CustomExpandableListView expandableList = (CustomExpandableListView) rootView6.findViewById(R.id.approvalsListView);
            expandableList.finishLoadMore();
            // On later pages, a noVotes result keeps the groups already loaded and leaves the
            // empty text hidden.
            if(items.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lifecycle method called when the activity is created. No specific implementation needed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called when the configuration changes (e.g., orientation change).
     * This method re-creates the activity to apply the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The host activity is finished and restarted with its own intent and no animation, so the
        // screen is rebuilt from that intent rather than adjusted in place.
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "Fenrevan_2017 onConfigurationChanged");
        Intent intent2 = getActivity().getIntent();
        intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent2);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This method is responsible for inflating the layout and initializing UI components.
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param containers The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     * @return The View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup containers, Bundle savedInstanceState) {
        // Stored for the anonymous listeners below, where this refers to the listener.
        fragment = this;
        // Inflate the layout for this fragment
        rootView6 = (ViewGroup) inflater.inflate(R.layout.fragment_recomendation_layout, containers, false);
        noDataText = (CustomTextView) rootView6.findViewById(R.id.noDataText);
        loadingView = (ImageView) rootView6.findViewById(R.id.loadingImageView);

        //Object that saves the app settings
        session = new LocalStore(getActivity());
        HashMap settingsData = session.getSettingsValues();

        if (settingsData != null) {
            companyCode = (String) settingsData.get("companyCode");
            branchCode = (String) settingsData.get("branchCode");
            urlSettings = (String) settingsData.get("urlSettings");
            sharedKey = (String) settingsData.get("sharedKey");
        }
        //Get the logged user info
        HashMap data = session.getLoginValues();
        if (data != null) {
            employeeCode = (String) data.get("employeeCode");
            employeePassword = (String) data.get("employeePassword");
        }

        // When the screen is opened for a subordinate, the Employee argument adds a Subordinate
        // filter to every request.
        if(getArguments()!= null && getArguments().containsKey("Employee")) {
            selectedEmployee = (EmployeeTeam)getArguments().getSerializable("Employee");
        }

        searchEmployeeButton = (ImageView) rootView6.findViewById(R.id.searchEmployee);
        searchEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the loaded items as an argument and this fragment as its target.
                // EmployeeSearchDialog fetches its own list from the server.
                employeeSearchDialog = new EmployeeSearchDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("requestItems", items);
                employeeSearchDialog.setArguments(bundle);
                employeeSearchDialog.setTargetFragment(fragment, 0);
                employeeSearchDialog.show(getActivity().getSupportFragmentManager(), "pop");
            }
        });

        {
            // Each view creation starts with an empty list at page 1, so the first response
            // appends to nothing.
            items = new ArrayList<RequestsItem>();
            pageNum = 1;


            String selectedEmployeeString = "";
            if(selectedEmployee != null) {
                selectedEmployeeString = "&Subordinate=" + selectedEmployee.getEmployeeID();
            }

            // path and url feed only the log line; the request goes through fetchWorkflows with
            // vars.
            String path = urlSettings + "/DB/Include/API-V2/getWorkflowsAPI.php";
            // Asks for 100 rows per page, the divisor fetchWorkflows uses to derive pageCount.
            String vars = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode  + "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&recommended=1" + selectedEmployeeString + "&encryptAttachments=1&resultPerPage=100&return=2";
            String url = path + vars;
            // The password is masked before the request is logged
            Logger.debug("RecomendationEmployee", url.replace("&password=" + employeePassword, "&password=***"));
            fetchWorkflows(vars);
        }

        return rootView6;
    }
}
