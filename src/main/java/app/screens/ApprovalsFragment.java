/*
 * Shows workflow approvals as an expandable list loaded 100 at a time, either for the signed-in
 * employee or for the employee passed in the "Employee" argument. onCreateView reads settings and
 * login values from LocalStore, builds the page 1 queryString and calls loadWorkflows. The
 * response callback turns each top-level key of the JSON reply into a RequestsItem, appends it to
 * requestItems and passes either "full" or the noVotes text to handleResult. On page 1,
 * handleResult creates the adapter and a load-more listener; that listener raises pageNum,
 * rebuilds queryString and calls loadWorkflows again. A workflow serial held in
 * MyFirebaseMessagingService picks one group to expand.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;

import app.adapter.ApprovalsAdapter2;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalsFragment extends BaseListFragment {
    public ViewGroup rootView3;
    /**
     * The group to open after page 1 loads, where -1 means none. It is set when a reply key equals
     * the serial stored by MyFirebaseMessagingService.
     */
    public int expandedRowIndex = -1;
    public ImageView loadingImage;
    public ImageView searchButton;
    public EmployeeTeam selectedEmployee;
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;
    /**
     * This raw list is shared with the adapter and handed to the search dialog. It grows with
     * every page loaded.
     */
    public ArrayList requestItems;
    public ApprovalsAdapter2 adapter;
    /**
     * Holds this fragment so the adapter constructor inside the network callback can receive it.
     */
    public ApprovalsFragment selfRef;
    public String logTag = "ApprovalsFragment";
    public CustomExpandableListView approvalsList;


    public int pageNum = 1;
    public int totalPages = 1;
    public String urlSettings;
    /**
     * fullUrl is only built and logged. queryString is the text that loadWorkflows actually
     * encrypts and sends, and it is rebuilt for each page because pageNum is embedded in it.
     */
    public String fullUrl = "";
    public String queryString = "";
    public CustomTextView noDataText;
    public TeamSearchDialog searchDialog;
    public LocalStore session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selfRef = this;
        rootView3 = (ViewGroup) inflater.inflate(R.layout.fragment_approvals_layout, container, false);
        noDataText = rootView3.findViewById(R.id.noDataText);
        loadingImage = rootView3.findViewById(R.id.loadingImageView);
        session = new LocalStore(getActivity());
        HashMap<String, String> settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        HashMap<String, String> login = session.getLoginValues();
        if (login != null) {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");
        }


        // When an "Employee" argument is present, the query adds a Subordinate parameter with that
        // employee's ID.
        if (getArguments() != null && getArguments().containsKey("Employee")) {
            selectedEmployee = (EmployeeTeam) getArguments().getSerializable("Employee");
        }

        searchButton = rootView3.findViewById(R.id.searchEmployee);
        // The dialog gets the requestItems loaded so far, with this fragment set as its target
        // fragment.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    searchDialog = new TeamSearchDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("requestItems", requestItems);
                    searchDialog.setArguments(bundle);
                    searchDialog.setTargetFragment(ApprovalsFragment.this, 0);
                    searchDialog.show(getParentFragmentManager(), "pop");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        {
            requestItems = new ArrayList();
            pageNum = 1;
            // Empty when no employee was passed, so the Subordinate parameter is left out.
            String subordinatePart = selectedEmployee != null
                    ? "&Subordinate=" + selectedEmployee.getEmployeeID()
                    : "";

            fullUrl = urlSettings + "/DB/Include/API-V2/getWorkflowsAPI.php";
            queryString = getActivity().getResources().getString(R.string.language) +
                    "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode +
                    "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode +
                    "&password=" + employeePassword +
                    "&sourceChannel=" + AppConstants.platform +
                    "&pageNum=" + pageNum +
                    subordinatePart + // "" or "&Subordinate=XYZ"
                    "&encryptAttachments=1" +
                    "&resultPerPage=" + 100 +
                    "&return=" + 2;


            // Assigned before the request starts because both callbacks call finishLoadMore on
            // this list.
            approvalsList = rootView3.findViewById(R.id.approvalsListView);
            loadWorkflows();

            Logger.debug("ApprovalsEmploye", fullUrl);
        }
        return rootView3;
    }

    public void loadWorkflows() {
        // Uses the same scheme as the announcements request: a fresh random key per call, AES
        // encryption of queryString, and the encoded key passed twice.
        String encryptionKey = AppUtils.generateRandomAlphanumeric();
        String encryptedQuery = AppUtils.encryptAes(queryString, encryptionKey);
        String urlSettings = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call call = ApiClient.createRoutes(getContext(), urlSettings).getWorkflowsAPI(ParamEncoder.encode(encryptionKey),
                ParamEncoder.encode(encryptionKey), encryptedQuery, companyCode, urlSettings);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // getResources and getActivity need an attached fragment. The pageNum rollback
                // makes the next load-more retry the same page.
                if (isAdded()) {
                    if (pageNum > 1)
                        pageNum--;
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();

                    try {
                        approvalsList.finishLoadMore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                String responseS = "";
                try {
                    responseS = (String) response.body();
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    // A reply that is not a JSON object, such as "[]", throws here and is handled
                    // in the catch block.
                    JsonObject obj = parser.parse(responseS).getAsJsonObject();
                    Logger.debug(logTag, responseS);
                    Set<Map.Entry<String, JsonElement>> set = obj.entrySet();
                    ArrayList<JSONItem> jsonArrayListTemp = new ArrayList<>();
                    // The first pass collects the top-level keys in entry order; the second pass
                    // parses each key's object.
                    for (Map.Entry<String, JsonElement> entry : set) {
                        String keyTemp = entry.getKey();
                        JSONItem jsonItem = new JSONItem();
                        jsonItem.setKey(keyTemp);
                        jsonArrayListTemp.add(jsonItem);

                    }
                    // Reset for every reply. The index i counts within this reply only, and it
                    // equals a group position only on page 1, which is the only time handleResult
                    // expands it.
                    expandedRowIndex = -1;
                    for (int i = 0; i < jsonArrayListTemp.size(); i++) {
                        RequestsItem requestsItem = new RequestsItem();
                        requestsItem.setKey(jsonArrayListTemp.get(i).getKey());
                        String keyTemp2 = jsonArrayListTemp.get(i).getKey();

                        Logger.info("GCMIntentService", "jsonArrayListTemp.get(i).getKey() jsonArrayListTemp.get(i).getKey() :::: " + jsonArrayListTemp.get(i).getKey());
                        if (MyFirebaseMessagingService.workFlowSerial.equals(keyTemp2))
                            expandedRowIndex = i;
                        JsonParser jsonParser = new JsonParser();
                        // The object under each key is parsed into the item list that the adapter
                        // shows for that group.
                        requestsItem.setRequestItems(jsonParser.parseWorkflowItems(obj.getAsJsonObject(requestsItem.getKey())));

                        requestItems.add(requestsItem);
                    }

                    if (requestItems.size() == 0) {
                        // Setting totalPages to 0 makes the load-more listener finish at once,
                        // because 0 <= pageNum.
                        totalPages = 0;
                        handleResult(getActivity().getResources().getString(R.string.noVotes));
                    } else {
                        // Every item of every group is scanned, and the last numberOfRecords found
                        // wins. For example, 250 gives ceil(250 / 100) = 3 pages. If no such item
                        // exists the total stays 0, and so does totalPages.
                        double totalRecords = 0;
                        for (int i = 0; i < requestItems.size(); i++) {
                            for (int j = 0; j < ((RequestsItem) requestItems.get(i)).getRequestItems().size(); j++) {
                                if (((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getKey().equals("numberOfRecords")) {
                                    totalRecords = Double.parseDouble(((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getValue());
                                }

                            }

                        }

                        totalPages = (int) Math.ceil(totalRecords / 100);
                        handleResult("full");
                    }

                } catch (Exception e) {
                    if (isAdded()) {
                        if (getActivity() != null) {
                            // An empty JSON array reply is treated as nothing to show. Any other
                            // error ends the load-more state and shows a toast.
                            if ("[]".equals(responseS))
                                handleResult(getResources().getString(R.string.noVotes));
                            else {
                                approvalsList.finishLoadMore();
                                Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        });

    }

    public void handleResult(String result) {
        Logger.info(logTag, "result approval result approval " + result);

        // The loading image is hidden here only for page 1.
        if (pageNum == 1)
            rootView3.findViewById(R.id.loadingImageView).setVisibility(View.GONE);

        if (result.equals("full")) {


            noDataText.setVisibility(View.GONE);
            // The adapter and all listeners are created once, on page 1. Later pages reuse them.
            if (pageNum == 1) {
                final CustomExpandableListView approvalsList = rootView3.findViewById(R.id.approvalsListView);

                adapter = new ApprovalsAdapter2(requestItems, getActivity(), rootView3, selfRef);
                approvalsList.setAdapter(adapter);

                // Collapses every other group, so at most one group is open at a time.
                approvalsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        int groupCount = adapter.getGroupCount();
                        for (int i = 0; i < groupCount; i++) {
                            if (i != groupPosition) {
                                approvalsList.collapseGroup(i);
                            }
                        }
                    }
                });

                // Any data change collapses all groups, including the notifyDataSetChanged that
                // follows each later page.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        int groups = adapter.getGroupCount();

                        for (int i = 0; i < groups; i++)
                            approvalsList.collapseGroup(i);
                    }
                });

                approvalsList.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        // Stops when no pages remain: for example, totalPages 3 and pageNum 3 only
                        // finish the load-more.
                        if (totalPages <= pageNum) {
                            approvalsList.finishLoadMore();
                        } else {
                            if (totalPages > pageNum) {
                                pageNum++;
                            } else {
                                pageNum = totalPages;
                            }

                            // Rebuilt because queryString embeds pageNum, which has just been
                            // raised.
                            String subordinatePart = "";


                            if (selectedEmployee != null) {

                                subordinatePart = "&Subordinate=" + selectedEmployee.getEmployeeID();
                            }

                            fullUrl = urlSettings + "/DB/Include/API-V2/getWorkflowsAPI.php";
                            queryString = getActivity().getResources().getString(R.string.language) +
                                    "&companyCode=" + companyCode +
                                    "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey +
                                    "&employeeCode=" + employeeCode +
                                    "&password=" + employeePassword +
                                    "&sourceChannel=" + AppConstants.platform +
                                    "&pageNum=" + pageNum +
                                    subordinatePart + // "" or "&Subordinate=XYZ"
                                    "&encryptAttachments=1" +
                                    "&resultPerPage=" + 100 +
                                    "&return=" + 2;
                            Logger.debug("ApprovalsEmploye", fullUrl);
                            loadWorkflows();
                        }
                    }

                });

                int groupPosition = expandedRowIndex;
                Logger.debug("GCMIntentService", "openRow openRow openRow " + groupPosition);
                // Expands the workflow named by the notification, then clears the serial so that
                // later loads do not reopen it.
                if (groupPosition >= 0) {

                    approvalsList.expandGroup(groupPosition);
                    MyFirebaseMessagingService.workFlowSerial = "";

                }
            } else {

                final CustomExpandableListView approvalsList = rootView3.findViewById(R.id.approvalsListView);

                // The new groups were already appended in place. This notify also fires the
                // observer, which collapses every group.
                adapter.notifyDataSetChanged();

                approvalsList.finishLoadMore();
            }
        } else {
            // The noVotes resource text acts as the sentinel here. The no-data text appears only
            // when no groups exist at all, so an empty later page keeps the rows already shown.
            if (result.equals(getActivity().getResources().getString(R.string.noVotes))) {
                approvalsList.finishLoadMore();
                approvalsList.setScrollContainer(true);
                if (requestItems.size() == 0)
                    noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(logTag, "Acmesoft_2017 onConfigurationChanged");
        // Relaunches the host activity with its own intent and no animation. This rebuilds the
        // whole screen for the new configuration, and the list reloads from page 1.
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }
}
