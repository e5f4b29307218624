/*
 * Shows the user's business-trip requests in a dialog as an expandable list, loaded page by page
 * from a remote API, and lets the user approve or reject entries. onCreateView reads settings and
 * login values from LocalStore into fields. onStart then calls loadRequests, which resets paging
 * and hands a query string to fetchRequests. fetchRequests encrypts the string under a fresh nonce
 * and sends it. Its callback appends parsed RequestsItem objects to the shared requests list,
 * derives pageCount and calls updateView. Approve and reject send a workflow action and, on status
 * "1", clear the list and reload from page one.
 */
package app.expenses;

import android.app.Activity;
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

import app.adapter.RequestsExpandableAdapter3;
import app.base.BaseFragment;
import app.dialog.RequestsFragment;
import app.dictionary.LanguageManager;
import app.listener.RequestActionListener;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import com.github.amlcurran.showcaseview.ShowcaseView;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTripFragment2 extends BaseFragment implements View.OnClickListener , RequestActionListener {

    /**
     * pageNum is the last page requested, counting from 1. pageCount is the total number of pages
     * derived from the server's record count; load-more stops once pageNum reaches it.
     */
    public int pageNum = 1, pageCount = 1;
    /**
     * Both fields are looked up from the same view id, so list loads and approvals toggle one
     * shared indicator.
     */
    public ImageView listLoader,approvalLoader;
    /**
     * Copied from LocalStore in onCreateView and concatenated into every query string. A field
     * stays null when its map is missing, and string concatenation then writes the text "null".
     */
    public String companyCode,urlSettings,branchCode,sharedKey,employeeCode,employeePassword;
    /**
     * Raw list of RequestsItem objects shared with the adapter. Fetch callbacks append to it, and
     * loadRequests replaces it with a new instance.
     */
    public ArrayList requests;
    public LocalStore preferenceStore;
    /**
     * Recreated whenever page one arrives or an empty or message state is shown; later pages only
     * refresh it.
     */
    public RequestsExpandableAdapter3 adapter;
    public MessageDialog messageDialog;
    public ShowcaseView showcaseView;
    public ViewGroup rootView;

    /**
     * Sizes the list to seven times the natural height of group 0, whatever the group count; for
     * example, a 60-pixel group row gives a 420-pixel list. Group 0 is inflated only so that it
     * can be measured.
     */
    public static void fitExpandableListHeight(RequestsExpandableAdapter3 adapter,
                                               CustomExpandableListView expandableList) {

        int cellHeight = 0;
        int count = adapter.getGroupCount();
        View pop = adapter.getGroupView(0, false, null, expandableList);
        // Passing 0 for both specs means UNSPECIFIED, so the row reports its natural size.
        pop.measure(0, 0);
        cellHeight = pop.getMeasuredHeight();

        ViewGroup.LayoutParams params = expandableList.getLayoutParams();
        params.height = cellHeight * 7;

        expandableList.setLayoutParams(params);
    }

    /**
     * Resizes the dialog window once the activity exists. In portrait the width is 90% of the
     * screen width and otherwise 75%; for example, a 1080-pixel-wide portrait screen gives 972
     * pixels. The height stays WRAP_CONTENT.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // WMLP only supplies the WRAP_CONTENT height passed to setLayout; its copied attributes
        // and its width are never applied to the window.
        WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();

        WMLP.copyFrom(requireDialog().getWindow().getAttributes());

        WMLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        WMLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        int widthForPort = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        int widthForLand;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthForLand = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        } else {
            widthForLand = widthForPort;
        }
        requireDialog().getWindow().setLayout(widthForLand, WMLP.height);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.verbose("fragment_state", "onAttach");
    }

    /**
     * Only the floating button is handled. It calls showHrFragment(7) on the host activity and
     * then dismisses this dialog, so the host must be a BaseActivityHome or the cast throws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(7); dismiss();
                break;



        }
    }

    /**
     * Inflates the layout, wires the list and the button, sets the translated header, and loads
     * connection and login values into fields. No request is sent here; the first load starts from
     * onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // A window feature must be requested before the dialog installs its content, which is why
        // this runs ahead of inflation.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        listLoader = rootView.findViewById(R.id.loadingImageView);
        approvalLoader = rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView expandableListView = rootView.findViewById(R.id.onlineRequestsListView);

        expandableListView.finishLoadMore();
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        fab.attachToListView(expandableListView);
        fab.setOnClickListener(this);


        DisabledTextView bannerTitle = rootView.findViewById(R.id.tvHeader);

        LanguageManager languageManager = LanguageManager.getInstance();
        bannerTitle.setText(languageManager.translate(getResources().getString(R.string.dic_BusinessTripRequest),
                getResources().getString(R.string.bussiness_Trip_title)));

        // If either map is missing, the related fields stay null.
        preferenceStore = new LocalStore(getActivity());
        HashMap<String, String> preferenceMap = preferenceStore.getSettingsValues();
        if (preferenceMap != null) {
            companyCode = preferenceMap.get("companyCode");
            branchCode = preferenceMap.get("branchCode");
            urlSettings = preferenceMap.get("urlSettings");
            sharedKey = preferenceMap.get("sharedKey");
        }

        HashMap<String, String> loginPreferenceMap = preferenceStore.getLoginValues();
        if (loginPreferenceMap != null) {
            employeeCode = loginPreferenceMap.get("employeeCode");
            employeePassword = loginPreferenceMap.get("employeePassword");

        }


        // Starts with an empty list so that loadRequests can call clear on it in onStart.
        requests = new ArrayList();



        return rootView;
    }

    /**
     * Hides any showcase overlay and removes its listener, so the listener holds no callback into
     * this fragment after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (showcaseView != null) {
            showcaseView.hide();
            showcaseView.setOnShowcaseEventListener(null);
        }
    }

    /**
     * If the activity's fragment manager holds a RequestsFragment under its class name, that
     * fragment is told to reset its popup guard whenever this dialog pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        RequestsFragment fragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (fragment != null)
            fragment.resetPopupGuard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Reloads from page one on every start, so coming back to the dialog drops earlier pages and
     * fetches fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadRequests();
        Logger.verbose("fragment_state", "onStart");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.verbose("fragment_state", "onViewCreated");
    }

    /**
     * Sends the request for one page. The plain query string is encrypted with AES under a fresh
     * random nonce. The encoded nonce goes in two parameters, next to the ciphertext, the company
     * code and the settings URL. The callback runs later, so pageCount, the list and the view
     * change only after this method has returned.
     */
    public void fetchRequests(String APIURL) {

        String nonce = AppUtils.generateRandomAlphanumeric();
        // APIURL receives the query string built by loadRequests or by load-more, and is
        // overwritten here with its encrypted form.
        APIURL = AppUtils.encryptAes(APIURL, nonce);


        HashMap<String, String> preferenceMap = preferenceStore.getSettingsValues();
        // The settings URL is read again from the store rather than from the urlSettings field. It
        // selects the API base and is also sent as a parameter.
        String settingsUrl = preferenceMap.get("urlSettings");
        listLoader.setVisibility(View.VISIBLE);

        Call<String> stringCall = ApiClient.createRoutes(getContext(), settingsUrl).getRequestsAPI(ParamEncoder.encode(nonce),ParamEncoder.encode(nonce),APIURL,companyCode,settingsUrl);
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                listLoader.setVisibility(View.GONE);


                try {
                    // The body is parsed as a JSON array. Each element becomes one RequestsItem
                    // and is appended to the shared list, so successive pages accumulate.
                    JsonArray arr1 = new Gson().fromJson(response.body(), JsonArray.class);
                    if (arr1 != null) {
                        Logger.info("JMLInfo", "arr size " + arr1.size());
                        for (int i = 0; i < arr1.size(); i++) {
                            RequestsItem item = new RequestsItem();
                            item.setRequestItems(new JsonParser().parseComplexItems(arr1.get(i).getAsJsonObject()));
                            getRequests(BusinessTripFragment2.this).add(item);
                        }
                    }

                    // An empty accumulated list sets pageCount to 0, which makes any later
                    // load-more end at once.
                    if (getRequests(BusinessTripFragment2.this).size() == 0) {
                        pageCount = 0;
                        updateView("empty");
                    } else {
                        // Each pass overwrites myNumber, so the last item's numberOfRecords wins.
                        // The page count is that total divided by 15 and rounded up, matching
                        // resultPerPage=15; for example, 31 records give ceil(2.07) = 3 pages.
                        double myNumber = 0;
                        for (int i = 0; i < getRequests(BusinessTripFragment2.this).size(); i++) {
                            myNumber = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) getRequests(BusinessTripFragment2.this).get(i),
                                    "numberOfRecords"));
                        }

                        pageCount = (int) Math.ceil(myNumber / 15);
                        updateView("full");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateView("empty");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listLoader.setVisibility(View.GONE);
                t.printStackTrace();
                // A failed page is requested again on the next load-more.
                if (pageNum > 1) {
                    pageNum -= 1;
                }
                ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                // The callback can arrive after the fragment has detached, and without an activity
                // no dialog or toast can be shown.
                if (getActivity() == null) return;
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Resets to page one with a fresh list, then builds the query string. The language resource
     * comes first, followed by the credentials, paging at 15 per page, the businessTrips filter,
     * encrypted attachments and return=2. Url is passed to the logger.
     */
    public final void loadRequests() {
        // Clearing the old instance first also empties the list that the current adapter still
        // holds, so stale rows go away before the field is replaced.
        requests.clear();
        pageNum = 1;
        requests = null;

        requests = new ArrayList();
        String Url = urlSettings + "/DB/Include/API-V2/getRequestsapi.php";
        String params = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform
                + "&pageNum=" + pageNum + "&resultPerPage=15" + "&transFilter=businessTrips" + "&encryptAttachments=1" +"&return=2";
        Logger.verbose("BTreq", Url);
        fetchRequests(params);
    }
    /**
     * Renders one state. "full" on page one builds a new adapter and installs the expand and
     * load-more listeners; on later pages it only pushes the grown list to the existing adapter.
     * "empty" shows the no-data text when the list is empty and rebuilds the adapter. Any other
     * string is treated as a message: the adapter is rebuilt and a MessageDialog of type 10 shows
     * it. Exceptions are printed and swallowed.
     */
    public void updateView(String status) {

        try {
            if (status != null && status.equals("full")) {
                if (pageNum == 1) {
                    final CustomExpandableListView expandableListView = rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                    expandableListView.setAdapter(adapter);
                    fitExpandableListHeight(adapter, expandableListView);
                    // Keep only one group expanded at a time
                    expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int groupCount = adapter.getGroupCount();

                            for (int i = 0; i < groupCount; i++) {
                                if (i != groupPosition) {
                                    expandableListView.collapseGroup(i);
                                }
                            }

                        }
                    });
                    // When the list reaches its end, the next page is requested only while pageNum
                    // is below pageCount; otherwise the load-more is just finished. For example,
                    // with pageCount 3 and pageNum 1 the next query asks for pageNum=2.
                    expandableListView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            if (pageCount <= pageNum) {
                                expandableListView.finishLoadMore();
                                return;
                            } else if (pageCount > pageNum) {
                                pageNum++;
                            } else {
                                pageNum = pageCount;
                            }
                            String params = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                                    + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform
                                    + "&pageNum=" + pageNum + "&resultPerPage=15" + "&encryptAttachments=1" + "&transFilter=businessTrips" + "&return=2";
                            fetchRequests(params);
                        }
                    });

                } else {
                    // Later pages reuse the adapter. It is given the same list instance that
                    // fetchRequests has extended, and is then notified.
                    CustomExpandableListView expandableListView = rootView.findViewById(R.id.onlineRequestsListView);
                    adapter.setRequests(requests);
                    adapter.notifyDataSetChanged();
                    expandableListView.finishLoadMore();
                }
                approvalLoader.setVisibility(View.GONE);

                // The no-data text is shown only when the list is empty.
                CustomTextView noData = rootView.findViewById(R.id.noDataText);
                if (requests != null && requests.size() >= 1)
                    noData.setVisibility(View.GONE);
                else
                    noData.setVisibility(View.VISIBLE);
            } else if (status.equals("empty")) {

                // Only an empty list updates the no-data text and the loader; a non-empty list
                // keeps its rows while the adapter is rebuilt.
                if (requests == null || requests.size() < 1) {
                    CustomTextView noData = rootView.findViewById(R.id.noDataText);
                    noData.setVisibility(View.VISIBLE);
                    approvalLoader.setVisibility(View.GONE);
                }

                CustomExpandableListView expandableListView = rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                expandableListView.setAdapter(adapter);
                fitExpandableListHeight(adapter, expandableListView);
            } else {


                CustomExpandableListView expandableListView = rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                expandableListView.setAdapter(adapter);
                fitExpandableListHeight(adapter, expandableListView);


                messageDialog = new MessageDialog(getActivity(), status, 10);
                messageDialog.show(getChildFragmentManager(), "pop");

                approvalLoader.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a reject action for one workflow entry, with approvalAction=-8. The query carries the
     * workflow serial, the transaction type, and tableName as workflowBranchCode. It is encrypted
     * the same way as a list request and sent to the workflow approval endpoint.
     */
    @Override
    public void rejectRequest(View view, String transactionId, String tableName, String approvalType) {
        // A true result from showNoInternetDialog ends the action before any request is built.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }

        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            final String approvalApiUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                    + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + transactionId
                    + "&transactionType=" + approvalType + "&workflowBranchCode=" + tableName + "&approvalAction=-8&sourceChannel=" + AppConstants.platform
                    + "&return=2";


            String nonce = AppUtils.generateRandomAlphanumeric();
            String APIURL = AppUtils.encryptAes(approvalApiUrl, nonce);


            HashMap<String, String> preferenceMap = preferenceStore.getSettingsValues();
            String settingsUrl = preferenceMap.get("urlSettings");
            approvalLoader.setVisibility(View.VISIBLE);

            Call<String> stringCall = ApiClient.createRoutes(getContext(), settingsUrl).workflowApprovalAPI(ParamEncoder.encode(nonce),ParamEncoder.encode(nonce),APIURL,companyCode,settingsUrl);

            stringCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    approvalLoader.setVisibility(View.GONE);
                    if (getActivity() == null) return;


                    JSONObject jsonObject = null;
                    try {

                        jsonObject = new JSONObject(response.body());
                        // Status "1" counts as success. Paging resets, and the list is emptied and
                        // the adapter notified so the old rows disappear; then page one is fetched
                        // again. Any other status text is shown in a dialog.
                        if (jsonObject.getString("status").equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            getRequests(BusinessTripFragment2.this).clear();
                            getAdapter(BusinessTripFragment2.this).notifyDataSetChanged();
                            reloadRequests(BusinessTripFragment2.this);
                        } else {
                            MessageDialog messageDialog = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (jsonObject == null || !jsonObject.has("status") || jsonObject.getString("status").length() == 0) {
                                MessageDialog messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException e1) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    approvalLoader.setVisibility(View.GONE);
                    t.printStackTrace();
                    if (getActivity() == null) return;

                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception e) {
            view.setEnabled(true);

        }
    }

    /**
     * Follows the same flow as rejectRequest, but with approvalAction=8 and no transactionType
     * parameter. It shows listLoader, which is the same view as approvalLoader.
     */
    @Override
    public void approveRequest(View view, String transactionId, String tableName) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }

        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            final String approvalApiUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                    + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + transactionId
                    + "&workflowBranchCode=" + tableName + "&approvalAction=8&sourceChannel=" + AppConstants.platform+ "&return=2";

            String nonce = AppUtils.generateRandomAlphanumeric();
            String APIURL = AppUtils.encryptAes(approvalApiUrl, nonce);

            HashMap<String, String> preferenceMap = preferenceStore.getSettingsValues();
            String settingsUrl = preferenceMap.get("urlSettings");
            listLoader.setVisibility(View.VISIBLE);

            Call<String> stringCall = ApiClient.createRoutes(getContext(), settingsUrl).workflowApprovalAPI(ParamEncoder.encode(nonce),ParamEncoder.encode(nonce),APIURL,companyCode,settingsUrl);

            stringCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    listLoader.setVisibility(View.GONE);
                    if (getActivity() == null) return;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body());
                        if (jsonObject.getString("status").equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            getRequests(BusinessTripFragment2.this).clear();
                            getAdapter(BusinessTripFragment2.this).notifyDataSetChanged();
                            reloadRequests(BusinessTripFragment2.this);
                        } else {
                            MessageDialog messageDialog = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (jsonObject == null || !jsonObject.has("status") || jsonObject.getString("status").length() == 0) {
                                MessageDialog messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException e1) {
                        }
                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    listLoader.setVisibility(View.GONE);
                    t.printStackTrace();
                    if (getActivity() == null) return;
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception e) {
            view.setEnabled(true);

        }
    }


    /**
     * These static accessors return the fragment's live field references, not copies; the
     * callbacks use them to reach the list and the adapter.
     */
    public static final ArrayList getRequests(BusinessTripFragment2 fragment) {
        return fragment.requests;
    }

    public static final RequestsExpandableAdapter3 getAdapter(BusinessTripFragment2 fragment) {
        return fragment.adapter;
    }

    public static final String getUrlSettings(BusinessTripFragment2 fragment) {
        return fragment.urlSettings;
    }

    public static final String getCompanyCode(BusinessTripFragment2 fragment) {
        return fragment.companyCode;
    }

    public static final String getBranchCode(BusinessTripFragment2 fragment) {
        return fragment.branchCode;
    }

    public static final String getSharedKey(BusinessTripFragment2 fragment) {
        return fragment.sharedKey;
    }

    public static final String getEmployeeCode(BusinessTripFragment2 fragment) {
        return fragment.employeeCode;
    }

    public static final String getEmployeePassword(BusinessTripFragment2 fragment) {
        return fragment.employeePassword;
    }

    /**
     * Runs loadRequests on the given fragment; the approval callbacks call it after a successful
     * action.
     */
    public static final void reloadRequests(BusinessTripFragment2 fragment) {
        fragment.loadRequests();
    }




}
