/*
 * Shows the signed-in employee's resignation requests in a dialog as a paged, expandable list, and
 * lets the user cancel or withdraw a request. onCreateView loads company and employee credentials
 * from LocalStore into fields, and each onResume calls fetchPage to reload from page 1.
 * sendRequest encrypts the query, posts it, appends the parsed items to the shared requestItems
 * list and passes "full" or "empty" to showResult. showResult builds the adapter on page 1, and
 * its load-more listener raises pageNum and sends the next page through the same path. Cancel and
 * withdraw post a workflow action and, on status "1", reset paging and fetch again.
 */
package app.resignation;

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
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The public fields are the state shared by the lifecycle methods, the Retrofit callbacks and the
 * list listeners; pageNum is the last page requested and pageCount is the page total from the
 * latest response.
 */
public class ResignationFragment extends BaseFragment implements View.OnClickListener {
    public ViewGroup rootView;
    public LocalStore session;
    public String employeeCode, employeePassword, companyCode, branchCode, sharedKey, baseUrl;
    public MessageDialog messageDialog;
    public RequestsAdapter adapter;
    public ArrayList requestItems;
    public int pageNum = 1, pageCount = 1;
    public ImageView loadingImage;

    /**
     * The first group row is inflated and measured with unspecified specs, so its natural height
     * sets the list height; the adapter needs at least one group for getGroupView(0, ...).
     */
    public static void limitListHeight(RequestsAdapter requestsAdapter, CustomExpandableListView expListView) {
        requestsAdapter.getGroupCount();
        // Size the list to seven group rows
        View listItem = requestsAdapter.getGroupView(0, false, null, expListView);
        listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams layoutParams = expListView.getLayoutParams();
        layoutParams.height = listItem.getMeasuredHeight() * 7;
        expListView.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog takes 75% of the screen width, or 90% in portrait; a 1080-pixel-wide portrait
        // screen gives (int)(1080 * 0.9) = 972 pixels, with the height left to wrap content.
        int size = getResources().getDisplayMetrics().widthPixels;
        int screenWidth = (int) (size * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = (int) (size * 0.9);
        }
        getDialog().getWindow().setLayout(screenWidth, params.height);
    }

    @Override
    public void onClick(View v) {
        // The host activity has to be a BaseActivityHome for this cast; the fab opens HR screen 11
        // there and then closes this dialog.
        if (v.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(11);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content is set, so this runs
        // before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        listView.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToListView(listView);
        fab.setOnClickListener(this);
        DisabledTextView headerTextView = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        headerTextView.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_resignation_request), getResources().getString(R.string.resignation_request)));
        session = new LocalStore(getActivity());
        // If either map is null the matching fields stay null, and the query strings built later
        // will contain the text "null" for them.
        HashMap<String, String> user = session.getSettingsValues();
        if (user != null) {
            companyCode = user.get("companyCode");
            branchCode = user.get("branchCode");
            baseUrl = user.get("urlSettings");
            sharedKey = user.get("sharedKey");
        }
        HashMap<String, String> employee = session.getLoginValues();
        if (employee != null) {
            employeeCode = employee.get("employeeCode");
            employeePassword = employee.get("employeePassword");
        }
        requestItems = new ArrayList<>();
        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open RequestsFragment is looked up by its class name, the tag it is expected to have
        // been added under, and its popup guard is reset when this dialog pauses.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means the list is rebuilt from page 1 every time the dialog comes back to
        // the front.
        fetchPage();
    }

    /**
     * The plain query string is encrypted with a fresh random key for each call, and the key goes
     * to the server encoded in two parameters. The endpoint root is read again from the stored
     * settings, not from the baseUrl field.
     */
    public final void sendRequest(String url) {
        String randomKey = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(url, randomKey);
        HashMap settingsDefaults = session.getSettingsValues();
        String apiLink = (String) settingsDefaults.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        // Results arrive on the callbacks below, which both write requestItems, pageNum and
        // pageCount.
        Call<String> call = ApiClient.createRoutes(getContext(), apiLink).getResignationAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedUrl, companyCode, apiLink);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() == null) return;
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // A failed page is requested again on the next load-more.
                if (pageNum > 1) {
                    // Page 1 is never decremented, so pageNum stays at least 1.
                    pageNum -= 1;
                }
                ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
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
                    Gson g = new Gson();
                    // The body is expected to be a JSON array with one object per request; a null
                    // body gives a null array and adds nothing.
                    JsonArray mainObject = g.fromJson(response.body(), JsonArray.class);
                    if (mainObject != null) {
                        for (int k = 0; k < mainObject.size(); k++) {
                            RequestsItem requestItem = new RequestsItem();
                            requestItem.setRequestItems(new JsonParser().parseComplexItems(mainObject.get(k).getAsJsonObject()));
                            // Items are appended, not replaced, so later pages add to the rows
                            // already loaded; fetchPage clears the list before page 1.
                            requestItems.add(requestItem);
                        }
                    }
                    if (getItems(ResignationFragment.this).size() == 0) {
                        pageCount = 0;
                        showResult("empty");
                    } else {
                        double numOfRecords = 0;
                        // Every item is checked, and numOfRecords ends up as the last value that
                        // parses; items with a missing or non-numeric field are skipped.
                        for (int i = 0; i < getItems(ResignationFragment.this).size(); i++) {
                            try {
                                numOfRecords = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) getItems(ResignationFragment.this).get(i), "numberOfRecords"));
                            } catch (Exception e) {
                            }
                        }
                        // With 15 results per page, 32 records give ceil(32 / 15.0) = ceil(2.13) =
                        // 3 pages. If no item had a parseable count, pageCount becomes 0 and
                        // load-more stops at once.
                        pageCount = (int) Math.ceil((numOfRecords / 15.0));
                        showResult("full");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not a JSON array lands here and is shown as an empty list.
                    showResult("empty");
                }
            }
        });
    }

    public final void fetchPage() {
        // Clearing the list and resetting pageNum before the request ensures showResult("full")
        // takes its page-1 branch and rebuilds the adapter.
        requestItems.clear();
        pageNum = 1;
        // urlLeave is only logged; the request itself goes to the stored urlSettings root.
        String urlLeave = baseUrl + "/DB/Include/API-V2/GetResignationAPI.php";
        // resultPerPage=15 has to match the 15.0 divisor used to work out pageCount in
        // sendRequest.
        String url = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&" + "return=" + 2;
        Logger.debug("urlLeave", urlLeave);
        sendRequest(url);
    }

    /**
     * "full" shows or updates the list, "empty" shows the no-data text with an empty adapter, and
     * any other string is shown to the user as a message in a dialog before an empty list is set.
     * A null argument skips the first branch, throws on r.equals and is caught below.
     */
    public void showResult(String r) {
        try {
            if (r != null && r.equals("full")) {
                // A new adapter and new listeners are only attached for the first page; later
                // pages reuse the adapter over the same growing list.
                if (pageNum == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsAdapter(this.requestItems, getActivity(), this);
                    listView.setAdapter(adapter);
                    limitListHeight(adapter, listView);
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Collapsing every other group keeps at most one request expanded at a
                            // time.
                            int groupCount = getAdapter(ResignationFragment.this).getGroupCount();
                            for (int pos = 0; pos < groupCount; pos++) {
                                if (pos != groupPosition) {
                                    listView.collapseGroup(pos);
                                }
                            }
                        }
                    });
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Once the last known page has been loaded, the loading footer is
                            // closed and no request is sent. For example, with pageCount 3 and
                            // pageNum 1 the next scroll asks for page 2, then page 3, and after
                            // that it stops.
                            if (pageCount <= pageNum) {
                                listView.finishLoadMore();
                                return;
                            }
                            if (pageCount > pageNum) {
                                pageNum++;
                            } else {
                                pageNum = pageCount;
                            }
                            getBaseUrl(ResignationFragment.this);
                            // Same query as fetchPage except for the new pageNum; the list is not
                            // cleared, so the new page is appended.
                            String url = getActivity().getResources().getString(R.string.language) + "&companyCode=" + getCompanyCode(ResignationFragment.this) + "&branchCode=" + getBranchCode(ResignationFragment.this) + "&sharedKey=" + getSharedKey(ResignationFragment.this) + "&employeeCode=" + TextSanitizer.sanitize(getEmployeeCode(ResignationFragment.this)) + "&password=" + TextSanitizer.sanitize(getEmployeePassword(ResignationFragment.this)) + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&" + "return=" + 2;
                            ResignationFragment.sendQuery(ResignationFragment.this, url);
                        }

                    });
                } else {
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // The adapter gets the same list it already holds, now with the new page
                    // appended, and the footer spinner is closed.
                    adapter.setRequests(this.requestItems);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingImage.setVisibility(View.GONE);
                CustomTextView custom = (CustomTextView) rootView.findViewById(R.id.noDataText);
                // The no-data text is shown if the list is still empty after the update.
                if (requestItems == null || requestItems.size() < 1) {
                    custom.setVisibility(View.VISIBLE);
                } else {
                    custom.setVisibility(View.INVISIBLE);
                }
            } else if (r.equals("empty")) {
                ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView listView2 = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(this.requestItems, getActivity(), this);
                listView2.setAdapter(adapter);
                limitListHeight(adapter, listView2);
            } else {
                // Dialog type 10 is used only for server or other messages passed in as r.
                messageDialog = new MessageDialog(getActivity(), r, 10);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView listView2 = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(this.requestItems, getActivity(), this);
                listView2.setAdapter(adapter);
                limitListHeight(adapter, listView2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    /**
     * Sends workflow approval action -8 for the given request, with its transaction type. On
     * status "1" the paging and list are reset and the first page is fetched again; any other
     * status is shown to the user as it stands.
     */
    public void requestCancellation(final View v, String workflowSerial, String workflowBranchCode, String transactionType) {
        // When this returns true no request is sent.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&workflowSerial=" + workflowSerial + "&transactionType=" + transactionType + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=" + "-8" + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;
            String randomKey = AppUtils.generateRandomAlphanumeric();
            String encryptedUrl = AppUtils.encryptAes(url, randomKey);
            HashMap settingsDefaults = session.getSettingsValues();
            String apiLink = (String) settingsDefaults.get("urlSettings");
            loadingImage.setVisibility(View.VISIBLE);
            Call<String> call = ApiClient.createRoutes(getContext(), apiLink).workflowApprovalAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedUrl, companyCode, apiLink);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null) return;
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
                    if (getActivity() == null) return;
                    loadingImage.setVisibility(View.GONE);
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response.body());
                        // Status "1" counts as success; the list is cleared and the adapter
                        // notified at once so no stale rows stay on screen while the fresh fetch
                        // is running.
                        if (jObj.getString("status").equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            getItems(ResignationFragment.this).clear();
                            getAdapter(ResignationFragment.this).notifyDataSetChanged();
                            ResignationFragment.refresh(ResignationFragment.this);
                        } else {
                            MessageDialog md = new MessageDialog(getActivity(), jObj.getString("status"), 2);
                            md.show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // After a parse or field error, the generic error dialog is shown only
                            // if there is no usable status; a non-empty status already reached the
                            // dialog in the try block.
                            if (jObj == null || !jObj.has("status") || jObj.getString("status").length() == 0) {
                                MessageDialog md = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                md.show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException ignored) {
                        }
                    }


                }
            });
        } catch (Exception e) {
            // If building or sending the request throws, the view passed in is enabled again so
            // the user can retry.
            v.setEnabled(true);
        }
    }

    /**
     * Works like requestCancellation but sends approval action 8 and no transaction type, with the
     * same success reset, status dialog and error handling.
     */
    public void withdrawRequest(final View v, String workflowSerial, String workflowBranchCode) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=" + "8" + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;
            String randomKey = AppUtils.generateRandomAlphanumeric();
            String encryptedUrl = AppUtils.encryptAes(url, randomKey);
            HashMap settingsDefaults = session.getSettingsValues();
            String apiLink = (String) settingsDefaults.get("urlSettings");
            loadingImage.setVisibility(View.VISIBLE);
            Call<String> call = ApiClient.createRoutes(getContext(), apiLink).workflowApprovalAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedUrl, companyCode, apiLink);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null) return;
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
                    if (getActivity() == null) return;
                    loadingImage.setVisibility(View.GONE);
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response.body());
                        if (jObj.getString("status").equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            getItems(ResignationFragment.this).clear();
                            getAdapter(ResignationFragment.this).notifyDataSetChanged();
                            ResignationFragment.refresh(ResignationFragment.this);
                        } else {
                            MessageDialog md = new MessageDialog(getActivity(), jObj.getString("status"), 2);
                            md.show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            if (jObj == null || !jObj.has("status") || jObj.getString("status").length() == 0) {
                                MessageDialog md = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                md.show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException ignored) {
                        }
                    }


                }
            });
        } catch (Exception e) {
            v.setEnabled(true);
        }
    }

    /**
     * These static accessors give the anonymous callbacks and listeners access to the fragment's
     * fields and methods through an explicit instance.
     */
    public static ArrayList getItems(ResignationFragment fragment) {
        return fragment.requestItems;
    }

    public static RequestsAdapter getAdapter(ResignationFragment fragment) {
        return fragment.adapter;
    }

    public static String getBaseUrl(ResignationFragment fragment) {
        return fragment.baseUrl;
    }

    public static String getCompanyCode(ResignationFragment fragment) {
        return fragment.companyCode;
    }

    public static String getBranchCode(ResignationFragment fragment) {
        return fragment.branchCode;
    }

    public static String getSharedKey(ResignationFragment fragment) {
        return fragment.sharedKey;
    }

    public static String getEmployeeCode(ResignationFragment fragment) {
        return fragment.employeeCode;
    }

    public static String getEmployeePassword(ResignationFragment fragment) {
        return fragment.employeePassword;
    }

    public static void sendQuery(ResignationFragment fragment, String url) {
        fragment.sendRequest(url);
    }

    /**
     * Reloads from page 1 through fetchPage, which clears the list and resets pageNum.
     */
    public static void refresh(ResignationFragment fragment) {
        fragment.fetchPage();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
