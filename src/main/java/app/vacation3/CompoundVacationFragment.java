/*
 * Shows a dialog listing the employee's compound vacation requests, fetched 15 at a time from a
 * remote requests API, and provides requestCancellation and withdrawRequest, which each post a
 * workflow action for one request. Settings and login values are read from LocalStore in
 * onCreateView and reused to build every query string. onResume resets to page 1 and calls
 * loadRequests, which clears the list and hands the query to fetchRequests. fetchRequests encrypts
 * the query under a fresh random key, appends the parsed items to requestItems and passes "full",
 * "empty" or an error message to updateList, which binds or refreshes the adapter and wires
 * load-more to fetch the next page. A successful workflow call resets paging and reloads from page
 * 1.
 */
package app.vacation3;

import com.fenrevan.android.mename.parser.Routes;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import app.adapter.RequestsAdapter;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompoundVacationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared with the adapter: fetchRequests appends each parsed RequestsItem to it, while
     * loadRequests and a successful workflow approval clear it, so on later pages it holds every
     * item fetched since the last reset.
     */
    public ArrayList requestItems;
    public RequestsAdapter adapter;
    public ViewGroup rootView;
    public ImageView loadingImage;
    public MessageDialog messageDialog;
    /**
     * 1-based page being requested; reset to 1 by onResume and after a successful approval, and
     * raised by the load-more listener.
     */
    public int pageNumber = 1;
    /**
     * These stay null when LocalStore returns no map; concatenated into the query strings they
     * then appear as the text "null".
     */
    public String companyCode, branchCode, employeeCode, sharedKey, urlSettings, employeePassword;
    /**
     * Page count derived from numberOfRecords in fetchRequests; set to 0 when nothing came back,
     * which makes the load-more listener stop at once.
     */
    public int totalPages = 1;
    /**
     * Created in onCreateView; fetchRequests and sendWorkflowApproval read urlSettings from it on
     * each call, so neither can run before onCreateView.
     */
    public LocalStore local;

    /**
     * Sets the list's height to seven times the measured height of group 0, measured with
     * unspecified width and height; e.g. a 120 px group view gives an 840 px list.
     */
    public static void fixListHeight(RequestsAdapter adapter, CustomExpandableListView listView) {
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View mView;
        int totalHeight = 0;
        int count = adapter.getGroupCount();
        for (int i = 0; i < 1; i++) {
            mView = adapter.getGroupView(i, false, null, listView);
            mView.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight * 7;
        listView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Dialog width is 75% of the screen width, or 90% in portrait; e.g. a 1080 px wide
        // portrait screen gives 972 px.
        int dialogWindowWidth = (int) (displayMetrics.widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);

        // Only the width is fixed; the height stays WRAP_CONTENT as set on params.
        requireDialog().getWindow().setLayout(dialogWindowWidth, params.height);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(10);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window.requestFeature has to be called before the window's content is set, so the title
        // bar is removed here, before the view is returned.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_business_trip2, container, false);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        listView.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToListView(listView);
        fab.setOnClickListener(this);
        DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        String translatedHeader = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_compound_vacation_request), getResources().getString(R.string.compound_vacation_request));
        tvHeader.setText(translatedHeader);

        local = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = local.getSettingsValues();
        // Without stored settings the fields keep their previous values, which start as null.
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }

        HashMap<String, String> loginValues = local.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // Starts empty; the first fetch comes from onResume, not from here.
        requestItems = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks up a RequestsFragment by its class-name tag in the activity's fragment manager
        // and, if one is found, calls resetPopupGuard on it whenever this dialog pauses.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page, so pages loaded by scrolling are dropped when
        // the dialog comes back.
        pageNumber = 1;
        loadRequests();
    }

    /**
     * Call workflow approval API
     */
    public final void sendWorkflowApproval(String urlData) {
        // A new random key is made for each call; the query is AES-encrypted with it and the key,
        // encoded by ParamEncoder, is passed as the first two parameters.
        String key1 = AppUtils.generateRandomAlphanumeric();
        String sEncryptedUrl = AppUtils.encryptAes(urlData, key1);

        HashMap<String, String> settingsValues = local.getSettingsValues();
        // urlSettings is read again from the store here, not taken from the field filled in
        // onCreateView.
        String sourceUrl = settingsValues.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Routes retrofitApi = ApiClient.createRoutes(getContext(), sourceUrl);
        Call<String> call = retrofitApi.workflowApprovalAPI(ParamEncoder.encode(key1), ParamEncoder.encode(key1),
                sEncryptedUrl, companyCode, sourceUrl);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    String requestsJson = response.body();
                    JSONObject json = new JSONObject(requestsJson);
                    String status = json.getString("status");
                    // Status "1" counts as success: paging is reset, the adapter is told the list
                    // is now empty, and page 1 is requested again.
                    if (status.equals("1")) {
                        pageNumber = 1;
                        totalPages = 1;
                        requestItems.clear();
                        adapter.notifyDataSetChanged();
                        loadRequests();
                    } else {
                        // Any other status value is shown as-is in a message dialog.
                        new MessageDialog(getActivity(), json.getString("status"), 2)
                                .show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                            .show(getChildFragmentManager(), "pop");
                }
            }
        });
    }

    /**
     * Call get requests API
     */
    public final void fetchRequests(String urlData) {
        // Same keying as sendWorkflowApproval, with a fresh key for every page request.
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedUrlData = AppUtils.encryptAes(urlData, key);

        HashMap<String, String> settingsValues = local.getSettingsValues();
        String sourceUrl = settingsValues.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Routes retrofitApi = ApiClient.createRoutes(getContext(), sourceUrl);

        Call<String> call = retrofitApi.getRequestsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key),
                encryptedUrlData, companyCode, sourceUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    String jsonResponse = response.body();
                    Gson gson = new Gson();
                    // The body must parse as a JSON array; each element object becomes one
                    // RequestsItem through JsonParser.parseComplexItems and is appended, so items
                    // from earlier pages stay in the list.
                    JsonArray requestsArray = gson.fromJson(jsonResponse, JsonArray.class);
                    if (requestsArray != null) {
                        for (int i = 0; i < requestsArray.size(); i++) {
                            RequestsItem requestsItem = new RequestsItem();
                            JsonParser jp = new JsonParser();
                            requestsItem.setRequestItems(jp.parseComplexItems(requestsArray.get(i).getAsJsonObject()));
                            requestItems.add(requestsItem);
                        }
                    }
                    // The list is empty only when nothing was fetched since the last clear;
                    // totalPages 0 then stops load-more.
                    if (requestItems.size() == 0) {
                        totalPages = 0;
                        updateList("empty");
                    } else {
                        // d ends up holding the numberOfRecords value of the last item; a
                        // non-numeric value throws and goes to the catch below.
                        double d = 0;
                        for (int x = 0; x < requestItems.size(); x++) {
                            String value = AppUtils.getRequestValue((RequestsItem) requestItems.get(x), "numberOfRecords");
                            d = Double.parseDouble(value);
                        }
                        // 15 matches resultPerPage in the query; e.g. 31 records gives 2.07,
                        // rounded up to 3 pages.
                        double exactPageNum = d / 15;
                        totalPages = (int) Math.ceil(exactPageNum);
                        updateList("full");
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // getString needs the fragment to be attached, so a detached fragment falls
                    // back to "empty"; otherwise the localized message itself is passed as the
                    // status and shown by updateList's last branch.
                    updateList(isAdded() ? getString(R.string.unknownError) : "empty");
                }
            }
        });
    }

    /**
     * Load requests for compound vacation 
     */
    public final void loadRequests() {
        // Clearing first keeps page 1 from being appended to items already held.
        requestItems.clear();
        String urlData1 = urlSettings + "/DB/Include/API-V2/getRequestsapi.php";
        // The query starts with the language string resource and asks for page pageNumber at 15
        // results per page with transFilter=CompoundVacation.
        String urlData = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber +
                "&resultPerPage=15&encryptAttachments=1&transFilter=CompoundVacation&return=2";
        Logger.debug("urlCompoundVacation", urlData1);
        fetchRequests(urlData);
    }

    /**
     * Update requests list based on response
     */
    public void updateList(String status) {
        try {
            if (status != null && status.equals("full")) {
                // Page 1 gets a new adapter and new listeners; later pages reuse the adapter and
                // only refresh it.
                if (pageNumber == 1) {
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsAdapter(requestItems, getActivity(), this);
                    listView.setAdapter(adapter);
                    fixListHeight(adapter, listView);
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int pos) {
                            // Collapsing every other group keeps at most one group expanded at a
                            // time.
                            int count = adapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                if (i != pos) {
                                    listView.collapseGroup(i);
                                }
                            }
                        }
                    });

                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Stops once the last known page is loaded; with totalPages of 0 or 1
                            // the first load-more request stops immediately.
                            if (totalPages <= pageNumber) {
                                listView.finishLoadMore();
                            } else {
                                if (totalPages > pageNumber) {
                                    // Requests the next page with the same query as loadRequests
                                    // but without clearing, so its items are appended to
                                    // requestItems.
                                    pageNumber = pageNumber + 1;
                                } else {
                                    pageNumber = totalPages;
                                }
                                String urlData = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                                        "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                        "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                                        "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber +
                                        "&resultPerPage=15&encryptAttachments=1&transFilter=CompoundVacation&return=2";
                                fetchRequests(urlData);
                            }
                        }
                    });
                } else {
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // For later pages the adapter is given the grown list and the list's load-more
                    // state is finished.
                    adapter.setRequests(requestItems);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingImage.setVisibility(View.GONE);
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                // The no-data text is hidden only when at least one item is held.
                if (requestItems != null && requestItems.size() >= 1) {
                    noDataText.setVisibility(View.INVISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else if (status.equals("empty")) {
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(requestItems, getActivity(), this);
                listView.setAdapter(adapter);
                fixListHeight(adapter, listView);
            } else {
                // Any other status is used as the text of a message dialog, and the list is
                // rebound to whatever items are held.
                messageDialog = new MessageDialog(getActivity(), status, 10);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(requestItems, getActivity(), this);
                listView.setAdapter(adapter);
                fixListHeight(adapter, listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects the given request.
     *
     * @param view                 the view
     * @param serial               the serial number
     * @param branch               the branch code
     * @param businessTransType    the business transaction type
     */
    public void requestCancellation(View view, String serial, String branch, String businessTransType) {
        String url;
        try {
            // approvalAction -8 is sent together with the request's transaction type;
            // withdrawRequest sends 8 and no transaction type.
            String approvalAction = "-8";
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            url = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                    "&workflowSerial=" + serial + "&transactionType=" + businessTransType +
                    "&workflowBranchCode=" + branch + "&approvalAction=" + approvalAction + "&sourceChannel=" + AppConstants.platform + "&return=2";
            sendWorkflowApproval(url);
        } catch (Exception e) {
            // If building the query throws, the passed view is enabled again; network errors are
            // reported by sendWorkflowApproval instead.
            view.setEnabled(true);
        }
    }

    /**
     * Approves the given request.
     *
     * @param view                 the view
     * @param serial               the serial number
     * @param branch               the branch code
     */
    public void withdrawRequest(View view, String serial, String branch) {
        // Returns without sending when AppUtils.showNoInternetDialog returns true;
        // requestCancellation makes no such check.
        if (AppUtils.showNoInternetDialog(getActivity()))
            return;
        String url;
        try {
            String approvalAction = "8";
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            url = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                    "&workflowSerial=" + serial + "&workflowBranchCode=" + branch +
                    "&approvalAction=" + approvalAction + "&sourceChannel=" + AppConstants.platform + "&return=2";
            sendWorkflowApproval(url);
        } catch (Exception e) {
            view.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
