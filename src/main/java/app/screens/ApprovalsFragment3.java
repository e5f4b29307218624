/*
 * Shows the user's pending workflow approvals as an expandable list that loads in pages.
 * onCreateView reads company and login values from LocalStore and builds a query string for page
 * 1. loadWorkflows encrypts that string and sends it through Retrofit. Each top-level key of the
 * Gson-parsed reply becomes a RequestsItem, which is appended to requestItems. showResult then
 * either builds the adapter and listeners (first page) or refreshes it (later pages), and its
 * load-more listener raises pageNum and calls loadWorkflows again. pageNum, pageCount,
 * requestItems and openRowIndex are shared by the callbacks and saved across recreation.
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

import com.google.gson.JsonObject;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.adapter.ApprovalListAdapter;
import app.base.BaseListFragment;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalsFragment3 extends BaseListFragment {
    /**
     * pageNum starts at 1, grows through load-more and steps back when a page fails. pageCount
     * is recomputed after each response. openRowIndex -1 means no group is opened automatically.
     */
    public int pageNum = 1, pageCount = 1, openRowIndex = -1;
    public String TAG = "ApprovalsFragment";
    public String companyCode, branchCode, urlSettings, sharedKey, employeeCode, employeePassword;
    /**
     * Raw list of RequestsItem that grows with every page loaded. The adapter and the employee
     * search dialog are both handed this same list. It stays null until onCreateView (without
     * saved state) or onViewCreated (with saved state) assigns it.
     */
    public ArrayList requestItems;
    public ApprovalListAdapter adapter;
    public ViewGroup rootView7;
    public ImageView searchEmployeeButton;
    public EmployeeTeam employeeTeam;
    public EmployeeSearchDialog employeeSearchDialog;
    /**
     * A double, so the division in onResponse is not integer division. It becomes 100 once a
     * subordinate filter builds its query, to match resultPerPage=100.
     */
    public double pageSize = 15;

    public CustomTextView noDataText;
    public ImageView loadingImage;
    /**
     * Self reference used inside the anonymous listeners, for the adapter and as the search
     * dialog's target fragment.
     */
    public ApprovalsFragment3 fragment;
    public LocalStore session;


    /**
     * Sends one page request built from the plain query string WFParams. The reply is handled
     * asynchronously: rows are appended to requestItems, then showResult runs, or on error a toast
     * is shown.
     */
    public void loadWorkflows(String WFParams) {

        // A fresh random string per call serves as the AES key for this request only.
        String charset = app.util2.AppUtils.generateRandomAlphanumeric();

        String encryptParam = app.util2.AppUtils.encryptAes(WFParams, charset);

        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        // The encoded key goes into the first two route arguments, followed by the ciphertext, the
        // company code and the base URL read from settings.
        Call<String> call = app.network2.ApiClient.createRoutes(getContext(), url).getWorkflowsAPI(ParamEncoder.encode(charset),
                ParamEncoder.encode(charset), encryptParam,  companyCode, url);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                String result = "";
                try {

                    result = response.body();

                    // A missing or non-object body throws here and ends in the catch below, which
                    // shows the error.
                    JsonObject jsonObject = new com.google.gson.JsonParser().parse(result).getAsJsonObject();
                    Logger.debug(TAG, result);
                    ArrayList<JSONItem> jsonArrayListTemp = new ArrayList<JSONItem>();

                    // converting json in Arraylist
                    Set set1 = jsonObject.entrySet();
                    Iterator iterator1 = set1.iterator();
                    while (iterator1.hasNext()) {
                        Map.Entry mapEntry = (Map.Entry) iterator1.next();
                        String key;
                        key = (String) mapEntry.getKey();
                        JSONItem jSONItem = new JSONItem();
                        jSONItem.setKey(key);
                        jsonArrayListTemp.add(jSONItem);
                    }
                    // Reset before scanning, so an index found on an earlier page is not carried
                    // into this one.
                    openRowIndex = -1;
                    //setting arrayList of complex items into the arrayList
                    for (int i = 0; i < jsonArrayListTemp.size(); i++) {
                        RequestsItem requestsItem = new RequestsItem();
                        requestsItem.setKey(jsonArrayListTemp.get(i).getKey());
                        String key = jsonArrayListTemp.get(i).getKey();

                        Logger.info("GCMIntentService", "jsonArrayListTemp.get(i).getKey() jsonArrayListTemp.get(i).getKey() :::: "+jsonArrayListTemp.get(i).getKey());
                        // A match with the serial stored by the messaging service marks that group
                        // to open. i counts within this reply, which equals the list position only
                        // on page 1, the only page where showResult uses it.
                        if (MyFirebaseMessagingService.workFlowSerial.equals(key)) {
                            openRowIndex = i;
                        }
                        // getAsJsonObject throws if a key's value is not an object, which sends
                        // the whole reply to the catch block.
                        requestsItem.setRequestItems(new JsonParser().parseComplexItems(jsonObject.getAsJsonObject(requestsItem.getKey())));

                        requestItems.add(requestsItem);

                    }


                    // requestItems holds every page so far, so this branch is taken only when
                    // nothing at all has been loaded. pageCount 0 then makes every load-more stop
                    // at once.
                    if (requestItems.size() == 0) {
                        pageCount = 0;
                        showResult(getActivity().getResources().getString(R.string.noVotes));
                    } else {


                        // Each group may carry numberOfRecords; the last one found across all
                        // groups wins.
                        double mTotalRecodes = 0;
                        for (int i = 0; i < requestItems.size(); i++) {
                            for (int j = 0; j < ((RequestsItem) requestItems.get(i)).getRequestItems().size(); j++) {
                                if (((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getKey().equals("numberOfRecords")) {
                                    mTotalRecodes = Double.parseDouble(((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getValue());
                                }
                            }
                        }

                        // Example: 31 records / 15 = 2.07, rounded up to 3 pages. With a
                        // subordinate filter, 31 / 100 rounds up to 1 page.
                        pageCount = (int) Math.ceil(mTotalRecodes / pageSize);
                        showResult("full");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded() && getActivity() != null) {
                        // A body of exactly "[]" fails getAsJsonObject but means an empty result,
                        // so it is shown as no data rather than as an error.
                        if ("[]".equals(result)) {
                            showResult(getResources().getString(R.string.noVotes));
                        } else {
                            ((CustomExpandableListView) rootView7.findViewById(R.id.approvalsListView)).finishLoadMore();
                            Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded() && getActivity() != null) {
                    // Stepping back means the next load-more asks for the same page again instead
                    // of skipping it.
                    if (pageNum > 1)
                        pageNum--;
                    ((CustomExpandableListView) rootView7.findViewById(R.id.approvalsListView)).finishLoadMore();
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Accepts either the literal "full" (rows are available) or the localized noVotes text
     * (nothing to show). Any other string only logs and hides nothing.
     */
    public void showResult(String result) {
        Logger.info(TAG, "result approval result approval " + result);
        if (pageNum == 1) {
            ((ImageView) rootView7.findViewById(R.id.loadingImageView)).setVisibility(View.GONE);
        }
        if (result.equals("full")) {
            noDataText.setVisibility(View.GONE);
            // The first page builds the adapter and attaches the listeners once. Later pages only
            // refresh the adapter over the accumulated list.
            if (pageNum == 1) {
                final CustomExpandableListView listView = ((CustomExpandableListView) rootView7.findViewById(R.id.approvalsListView));
                adapter = new ApprovalListAdapter(requestItems, getActivity(), rootView7, fragment);
                listView.setAdapter(adapter);
                // Accordion behaviour: expanding one group collapses every other group.
                listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int i) {
                        int count = adapter.getGroupCount();
                        for (int j = 0; j < count; j++) {
                            if (j != i)
                                listView.collapseGroup(j);
                        }
                    }
                });
                // Each notifyDataSetChanged, including the one after a new page arrives, collapses
                // all groups.
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        int count = adapter.getGroupCount();

                        for (int j = 0; j < count; j++) {
                            listView.collapseGroup(j);
                        }
                    }
                });
                listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        //loading more
                        if (pageCount <= pageNum) {
                            listView.finishLoadMore();
                            return;
                        } else if (pageCount > pageNum) {
                            pageNum++;
                        } else {
                            pageNum = pageCount;
                        }

                        // Must build the same query as onCreateView, except that pageNum has
                        // already been advanced. Keep the two in step when adding parameters.
                        String bySubordinate = "";
                        String result = "";
                        if (employeeTeam != null) {
                            bySubordinate = "&Subordinate=" + employeeTeam.getEmployeeID();
                            pageSize = 100;
                            result = "&resultPerPage=100";
                        } else {
                            result = "&resultPerPage=15";
                        }
                        String webService = urlSettings + "/DB/Include/API-V2/getWorkflowsAPI.php";
                        String wfParams = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&recommended=1" + bySubordinate + "&encryptAttachments=1" + result + "&return=2";

                        loadWorkflows( wfParams);

                        Logger.debug("Approvals", webService);

                    }


                });
                Logger.debug("GCMIntentService", "openRow openRow openRow "+openRowIndex);
                // The group named by the notification is opened once. Clearing the serial stops it
                // from being reopened on a later load.
                if (openRowIndex >= 0) {
                    listView.expandGroup(openRowIndex);
                    MyFirebaseMessagingService.workFlowSerial = "";
                }

            } else {
                // Later pages append to the same list the adapter already holds, so only a refresh
                // is needed.
                final CustomExpandableListView listView = ((CustomExpandableListView) rootView7.findViewById(R.id.approvalsListView));
                adapter.notifyDataSetChanged();
                listView.finishLoadMore();
            }
        } else if (result.equals(getActivity().getResources().getString(R.string.noVotes))) {
            CustomExpandableListView listView = ((CustomExpandableListView) rootView7.findViewById(R.id.approvalsListView));
            listView.finishLoadMore();
            if (requestItems.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "Contoso_2013 onConfigurationChanged");
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();

        startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Set before anything else because the listeners and adapters created below use it.
        fragment = this;
        rootView7 = (ViewGroup) inflater.inflate(R.layout.fragment_recomendation_layout, container, false);

        noDataText = ((CustomTextView) rootView7.findViewById(R.id.noDataText));
        loadingImage = (ImageView) rootView7.findViewById(R.id.loadingImageView);


        session = new LocalStore(getActivity());
        HashMap<String, String> map = session.getSettingsValues();

        if (map != null) {
            companyCode = map.get("companyCode");
            branchCode = map.get("branchCode");
            urlSettings = map.get("urlSettings");
            sharedKey = map.get("sharedKey");
        }

        HashMap<String, String> user = session.getLoginValues();
        if (user != null) {
            employeeCode = user.get("employeeCode");
            employeePassword = user.get("employeePassword");
        }

        // An Employee argument switches the screen to that subordinate's approvals, with 100 rows
        // per page.
        if (getArguments() != null) {
            if (getArguments().containsKey("Employee")) {
                employeeTeam = (EmployeeTeam) getArguments().getSerializable("Employee");
            }
        }
        searchEmployeeButton = ((ImageView) rootView7.findViewById(R.id.searchEmployee));
        searchEmployeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast is shown when the list is loaded but empty. Otherwise the search dialog
                // opens over the current rows.
                if (requestItems != null && requestItems.size() == 0) {
                    String text = app.dictionary.LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_empolyee), getResources().getString(R.string.no_empolyee));
                    Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
                } else {
                    employeeSearchDialog = new EmployeeSearchDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("requestItems", requestItems);
                    employeeSearchDialog.setArguments(bundle);
                    // Targeting this fragment lets the dialog report its choice back here.
                    employeeSearchDialog.setTargetFragment(fragment, 0);
                    employeeSearchDialog.show(getActivity().getSupportFragmentManager(), "pop");
                }
            }
        });


        // Only a fresh start loads page 1. With saved state, onViewCreated rebuilds the list from
        // the bundle instead.
        if (savedInstanceState == null) {
            requestItems = new ArrayList();
            pageNum = 1;

            String bySubordinate = "";
            String result = "";
            if (employeeTeam != null) {
                bySubordinate = "&Subordinate=" + employeeTeam.getEmployeeID();
                pageSize = 100;
                result = "&resultPerPage=100";
            } else {
                result = "&resultPerPage=15";
            }
            String webService = urlSettings + "/DB/Include/API-V2/getWorkflowsAPI.php";
            String wfParams = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&recommended=1" + bySubordinate + "&encryptAttachments=1" + result + "&return=2";


            loadWorkflows( wfParams);

            Logger.debug("Approvals", webService);
        }
        return rootView7;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (requestItems != null)
            bundle.putSerializable("requestItems", requestItems);
        if (employeeTeam != null)
            bundle.putSerializable("employeeTeam", employeeTeam);

        bundle.putInt("pageNum", pageNum);
        bundle.putInt("pageCount", pageCount);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (bundle != null) {

            if (bundle.containsKey("requestItems")) {

                requestItems = (ArrayList) bundle.getSerializable("requestItems");
                final CustomExpandableListView listView = ((CustomExpandableListView) rootView7.findViewById(R.id.approvalsListView));
                adapter = new ApprovalListAdapter(requestItems, getActivity(), rootView7, fragment);
                listView.setAdapter(adapter);
                if (requestItems.size() > 0) {
                    // Attaches the list listeners as on a first page; pageNum is restored below.
                    pageNum = 1;
                    showResult("full");
                }
            }

            // Restores the filter so later load-more requests keep the subordinate parameter and
            // page size.
            if (bundle.containsKey("employeeTeam")) {
                employeeTeam = (EmployeeTeam) bundle.getSerializable("employeeTeam");

            }
            pageNum = bundle.getInt("pageNum", pageNum);
            pageCount = bundle.getInt("pageCount", pageCount);
        }
    }
}
