/*
 * Shows the employee's time sheet requests in a dialog as a paged, expandable list, and sends
 * confirm or delete actions for single entries back to the server. On resume, fetchRequestsPage
 * resets to page 1 and calls loadRequests, which encrypts the parameters, enqueues the call and
 * appends the parsed rows to requestItems before showState builds or refreshes the adapter.
 * Scrolling to the end triggers the load-more listener, which asks loadRequests for the next page
 * until pageCount is reached. The adapter calls back into onSubmit or onCancel, which serialize
 * the entry through buildTimeSheetJson, post it, and reload from page 1 on success. onCreateView
 * must run before any of this, because it creates requestItems and reads the company and login
 * values that every request string embeds.
 */
package app.timesheet2;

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

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.bean.TimeSheet;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.RequestsExpandableAdapter;

import app.network2.ApiClient;
import app.network2.JsonParser;

import app.attendance.TimeManagementFragment;

import app.base.BaseFragment;

import app.dictionary.LanguageManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.leave.LeaveRequestFragment2;

public class TimeSheetFragment extends BaseFragment
        implements View.OnClickListener,
        RequestsExpandableAdapter.RequestActionListener {

    /**
     * Recreated by showState whenever page 1 or the empty state is shown; later pages reuse it
     * through setRequests, and onSubmit and onCancel notify it after clearing the list.
     */
    public RequestsExpandableAdapter adapter;
    /**
     * Holds RequestsItem objects for every page loaded so far. loadRequests only appends to it,
     * and fetchRequestsPage and successful entry actions clear it.
     */
    public ArrayList requestItems;
    /**
     * One-based page currently requested; load-more raises it, and a failed network call for a
     * later page lowers it again.
     */
    public int pageNum    = 1;
    /**
     * Total pages reported by the server, computed in loadRequests as the record count divided by
     * the page size of 15 and rounded up.
     */
    public int pageCount  = 1;
    public ViewGroup rootView;
    /**
     * Filled from the stored settings in onCreateView and concatenated into every request string,
     * so a missing settings map leaves them null and they appear as the text "null".
     */
    public String baseUrl, companyCode, branchCode, sharedKey;
    public String employeeCode, employeePassword;
    /**
     * Source of both the settings and the login values; loadRequests and the entry calls read the
     * base URL from it again on each request.
     */
    public LocalStore session;

    /**
     * Shown while any request is running and hidden in every response and failure path.
     */
    public ImageView loadingView;
    public com.fenrevan.android.mename.custom.MessageDialog messageDialog;

    // Sizes the list to the height of four group rows.
    public static void fitListHeight(
            RequestsExpandableAdapter adapter,
            CustomExpandableListView listView) {
        adapter.getGroupCount();
        // Builds the first group's row view and measures it unconstrained, so the list height
        // becomes four times that single row, for example a 120 px row gives a 480 px list.
        View v = adapter.getGroupView(0, false, null, listView);
        v.measure(0, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = v.getMeasuredHeight() * 4;
        listView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the copied height, WRAP_CONTENT, is used below, so the dialog keeps a content-sized
        // height while its width is set explicitly.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getBaseActivity().getWindow().getAttributes());

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is 75% of the screen by default and 90% in portrait, so a 1080 px wide portrait
        // screen gives a 972 px dialog.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        getDialog().getWindow().setLayout(width, lp.height);
    }

    @Override
    public void onClick(View v) {
        // The floating button opens the report screen through the home activity and then closes
        // this dialog; the cast assumes the host activity is that home activity.
        if (v.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showReportFragment(2); dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Requests the untitled window before the view is inflated, since window features must be
        // set before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_business_trip2, container, false);
        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView requestsListView =
                (CustomExpandableListView) rootView.findViewById(
                        R.id.onlineRequestsListView);
        requestsListView.finishLoadMore();
        FloatingActionButton floatingActionButton =
                (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Links the floating button to the list so the button follows the list's scrolling.
        floatingActionButton.attachToListView(requestsListView);
        floatingActionButton.setOnClickListener(this);
        DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        // The header text is looked up in the translation dictionary by one string resource, with
        // the second resource as the fallback text.
        tvHeader.setText(LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_Time_Sheet_Entry), getResources().getString(R.string.Time_Sheet_Entry)));

        session = new LocalStore(getActivity());
        // Company, branch, base URL and shared key come from the saved settings; if no settings
        // map is stored, these fields stay null.
        HashMap setHashMap = session.getSettingsValues();
        if (setHashMap != null) {
            companyCode = (String) setHashMap.get("companyCode");
            branchCode  = (String) setHashMap.get("branchCode");
            baseUrl     = (String) setHashMap.get("urlSettings");
            sharedKey   = (String) setHashMap.get("sharedKey");
        }
        // Employee code and password come from the saved login values and are sent in the
        // parameter string of every request.
        HashMap loginHashMap = session.getLoginValues();
        if (loginHashMap != null) {
            employeeCode     = (String) loginHashMap.get("employeeCode");
            employeePassword = (String) loginHashMap.get("employeePassword");
        }
        // The list is created here, so fetchRequestsPage and the callbacks depend on onCreateView
        // having run first.
        requestItems = new ArrayList();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks up the time management screen by its class-name tag and resets its popup flag
        // while this dialog pauses; nothing happens if that screen is not in the fragment manager.
        TimeManagementFragment statusFrag = (TimeManagementFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag(TimeManagementFragment.class.getName());
        if (statusFrag != null) {
            statusFrag.resetPopupFlag();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, so rows changed elsewhere are fetched again when the
        // dialog comes back.
        fetchRequestsPage();
    }

    /**
     * Sends one page request and appends its rows; the caller decides the page through the pageNum
     * inside params.
     */
    public final void loadRequests(String params) {

        // A fresh random key is made for each call; the parameters are AES-encrypted with it, and
        // the key is passed to the route through ParamEncoder.
        String key = AppUtils.generateRandomAlphanumeric();

        String encryptedResult = AppUtils.encryptAes(params, key);

        // Reads the base URL from the session on each call, shadowing the field of the same name.
        String baseUrl = (String) session.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        com.fenrevan.android.mename.parser.Routes api = ApiClient.createRoutes(getContext(), baseUrl);

        Call<String> call = api.getTimeSheetRequestsAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encryptedResult,
                companyCode,
                baseUrl
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);

                try {
                    String responseString = response.body();
                    Gson gson = new Gson();
                    // A null body makes Gson return null, so no rows are added; a body that is not
                    // a JSON array throws and falls into the generic catch below.
                    JsonArray resultArray = gson.fromJson(responseString, JsonArray.class);

                    if (resultArray != null) {
                        for (int i = 0; i < resultArray.size(); i++) {
                            RequestsItem ai = new RequestsItem();
                            JsonParser jp = new JsonParser();
                            // getAsJsonObject throws IllegalStateException when an element is not
                            // an object, which the first catch turns into the empty state.
                            ai.setRequestItems(jp.parseComplexItems(resultArray.get(i).getAsJsonObject()));
                            requestItems.add(ai);
                        }
                    }

                    // The check runs on the whole accumulated list, so an empty later page still
                    // counts as full when earlier pages had rows.
                    if (requestItems.size() == 0) {
                        pageCount = 0;
                        showState("empty");
                    } else {
                        // The total record count is taken from the last item.
                        double numberOfRecords = 0;
                        for (int i = 0; i < requestItems.size(); i++) {
                            RequestsItem ai = (RequestsItem) requestItems.get(i);
                            // A value that cannot be parsed as a number throws here and is caught
                            // below, showing the empty state.
                            numberOfRecords = Double.parseDouble(AppUtils.getRequestValue(ai, "numberOfRecords"));
                        }
                        // The divisor matches resultPerPage=15 in the request strings; for example
                        // 32 records give ceil(2.13) = 3 pages.
                        pageCount = (int) Math.ceil(numberOfRecords / 15);
                        showState("full");
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    showState("empty");
                } catch (Exception e) {

                    showState("empty");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                // Undoing the page increment lets the next load-more retry the same page; a
                // failure on page 1 leaves the counters alone and shows nothing extra.
                if (pageNum > 1) {
                    pageNum--;
                    ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onSubmit(RequestsItem item) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        JSONObject parentObject = buildTimeSheetJson(item);

        // Type=Confirm and an empty AttendanceDate tell the entry endpoint what to do; SheetPunch
        // carries the sanitized JSON from buildTimeSheetJson.
        String stringUrl2 = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&AttendanceDate=" + "" +
                "&SheetPunch=" + TextSanitizer.sanitize(parentObject.toString()) +
                "&Type=" + "Confirm" +
                "&sourceChannel=" + AppConstants.platform +
                "&return=2";

        String key = AppUtils.generateRandomAlphanumeric();

        String encResult = AppUtils.encryptAes(stringUrl2, key);


        String baseUrl = (String) session.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        com.fenrevan.android.mename.parser.Routes api = ApiClient.createRoutes(getContext(), baseUrl);

        // Uses the same encryption and route pattern as loadRequests, but on the time sheet entry
        // endpoint.
        Call<String> call = api.getTimeSheetEntryAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encResult,
                companyCode,
                baseUrl
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String responseString = response.body();
                    // Any parse failure or missing status or message key lands in the catch, which
                    // shows the generic unknown-error dialog when attached.
                    JSONObject mainObject = new JSONObject(responseString);

                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");
                    Logger.debug("result", responseString);

                    // Status "1" means success: paging resets and the list is cleared and
                    // refreshed before the first page is fetched again; any other status shows the
                    // server's message.
                    if (status.equals("1")) {
                        pageNum = 1;
                        pageCount = 1;
                        requestItems.clear();
                        adapter.notifyDataSetChanged();
                        fetchRequestsPage();
                        Logger.debug("result", responseString);
                    } else {
                        messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), message, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(),
                                R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();

                // The isAdded check stops the dialog from being shown after the fragment has left
                // its activity.
                if (isAdded()) {
                    messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(),
                            R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            }
        });
    }

    // Wraps the request's fields into a TimeSheet under the key "1".
    public final JSONObject buildTimeSheetJson(RequestsItem item) {
        TimeSheet timeSheet = new TimeSheet();
        try {
            // Any exception here, such as a non-numeric code, ends the loop silently, so fields
            // set before it are kept and later ones stay unset.
            for (int i = 0; i < item.getRequestItems().size(); i++) {
                if (item.getRequestItems().get(i) != null) {
                    ComplexJSONItem complexJSONItem =
                            item.getRequestItems().get(i);
                    switch (complexJSONItem.getKey()) {
                        case "TransactionDate":
                            timeSheet.setTransactionDate(
                                    complexJSONItem.getSubJSONItem().getValue());
                            break;
                        case "Notes":
                            timeSheet.setNote(complexJSONItem.getSubJSONItem().getValue());
                            break;
                        case "Project":
                            if (complexJSONItem.getSubJSONItem().getValue() != null &&
                                    !complexJSONItem.getSubJSONItem().getValue().equals("")) {
                                timeSheet.setProject(Integer.parseInt(
                                        complexJSONItem.getSubJSONItem().getCode()));
                                timeSheet.setProjectName(complexJSONItem.getSubJSONItem().getValue());
                            }
                            break;
                        case "Activity":
                            if (complexJSONItem.getSubJSONItem().getValue() != null &&
                                    !complexJSONItem.getSubJSONItem().getValue().equals("")) {
                                timeSheet.setActivity(Integer.parseInt(
                                        complexJSONItem.getSubJSONItem().getCode()));
                                timeSheet.setActivityName(complexJSONItem.getSubJSONItem().getValue());
                            }
                            break;
                        case "JobCard":
                            if (complexJSONItem.getSubJSONItem().getValue() != null &&
                                    !complexJSONItem.getSubJSONItem().getValue().equals("")) {
                                timeSheet.setJobCard(Integer.parseInt(
                                        complexJSONItem.getSubJSONItem().getCode()));
                                timeSheet.setJobCardName(complexJSONItem.getSubJSONItem().getValue());
                            }
                            break;
                        case "WorkingHours":
                            timeSheet.setWorkingHours(complexJSONItem.getSubJSONItem().getValue());
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
        JSONObject parentObject = new JSONObject();
        try {
            // Gson serializes the TimeSheet, omitting null fields by default, and the result is
            // wrapped as {"1": {...}} before sending.
            parentObject.put("1",
                    new JSONObject(new Gson().toJson(timeSheet)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentObject;
    }

    @Override
    public void onCancel(RequestsItem item) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        JSONObject parentObject = buildTimeSheetJson(item);

        String stringUrl2 = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&SheetPunch=" + TextSanitizer.sanitize(parentObject.toString()) +
                "&AttendanceDate=" + "" +
                "&Type=" + "Delete" +
                "&sourceChannel=" + AppConstants.platform +
                "&return=2";

        String key = AppUtils.generateRandomAlphanumeric();

        String encResult = AppUtils.encryptAes(stringUrl2, key);


        String baseUrl = (String) session.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        com.fenrevan.android.mename.parser.Routes api = ApiClient.createRoutes(getContext(), baseUrl);

        Call<String> call = api.getTimeSheetEntryAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encResult,
                companyCode,
                baseUrl
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String responseString = response.body();
                    // A null body is skipped without a message, and the loading image has already
                    // been hidden.
                    if (responseString != null) {
                        JSONObject mainObject = new JSONObject(responseString);

                        String status = mainObject.getString("status");
                        String message = mainObject.getString("message");

                        if (status.equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            requestItems.clear();
                            adapter.notifyDataSetChanged();
                            fetchRequestsPage();
                            Logger.debug("result", responseString);
                        } else {
                            messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), message, 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(),
                                R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();

                if (isAdded()) {
                    messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(),
                            R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            }
        });
    }

    public final void fetchRequestsPage() {
        // Clears the accumulated rows and resets to page 1 before building the request, so a
        // reload never appends to stale pages.
        requestItems.clear();
        pageNum = 1;
        // This full endpoint path is only written to the debug log; the request itself is sent
        // through the route interface with the session's base URL.
        String stringUrl = baseUrl +
                "/DB/Include/API-V2/GetTimeSheetRequestsAPI.php";
        String stringUrl2 = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&pageNum=" + pageNum +
                "&resultPerPage=" + 15 +
                "&encryptAttachments=" + 1 +
                "&return=2";
        Logger.debug("url", stringUrl);
        loadRequests(stringUrl2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Accepts "full", "empty" or any other text, which is shown as a message dialog; any exception
     * is caught and reported with the same text in a dialog.
     */
    public void showState(String stateText) {
        try {
            if (stateText != null && stateText.equals("full")) {
                // On page 1 a new adapter and listeners are attached; later pages only hand the
                // grown list to the existing adapter.
                if (pageNum == 1) {
                    final CustomExpandableListView listView =
                            (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    Logger.debug("requestItemsTimeSheet", requestItems.toString());
                    adapter = new RequestsExpandableAdapter(requestItems, getActivity(), this);
                    listView.setAdapter(adapter);
                    fitListHeight(adapter, listView);
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Collapsing every other group keeps at most one group open at a time.
                            int groupCount = adapter.getGroupCount();
                            for (int position = 0; position < groupCount; position++) {
                                if (position != groupPosition) {
                                    listView.collapseGroup(position);
                                }
                            }
                        }
                    });
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Stops when the last known page is loaded; with pageCount 3 the
                            // listener requests pages 2 and 3 and then only finishes loading.
                            if (pageCount <= pageNum) {
                                listView.finishLoadMore();
                                return;
                            }
                            if (pageCount > pageNum) {
                                pageNum++;
                            } else {
                                pageNum = pageCount;
                            }
                            // Same parameters as fetchRequestsPage except pageNum, which was just
                            // raised, so loadRequests appends the next page.
                            String stringUrl2 = getResources().getString(R.string.language) +
                                    "&companyCode=" + companyCode +
                                    "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey +
                                    "&employeeCode=" + employeeCode +
                                    "&password=" + employeePassword +
                                    "&sourceChannel=" + AppConstants.platform +
                                    "&pageNum=" + pageNum +
                                    "&resultPerPage=" + 15 +
                                    "&encryptAttachments=" + 1 +
                                    "&return=2";
                            loadRequests(stringUrl2);
                        }
                    });
                } else {
                    CustomExpandableListView listView =
                            (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // Passes the grown list to the adapter and ends the list's loading-more state.
                    adapter.setRequests(requestItems);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingView.setVisibility(View.GONE);
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                // The no-data text is visible only when no rows at all have been loaded.
                if (requestItems != null && requestItems.size() >= 1) {
                    noDataText.setVisibility(View.INVISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                // The empty state still attaches a fresh adapter over the current list so the list
                // view and the no-data text stay consistent.
                if (stateText.equals("empty")) {
                    CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                    noDataText.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    CustomExpandableListView listView =
                            (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter(requestItems, getActivity(), this);
                    listView.setAdapter(adapter);
                    fitListHeight(adapter, listView);
                } else {
                    CustomExpandableListView listView =
                            (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter(requestItems, getActivity(), this);
                    listView.setAdapter(adapter);
                    fitListHeight(adapter, listView);
                    // Any other state text is treated as a message and shown in a dialog after the
                    // list is reset.
                    messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), stateText, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    loadingView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the failure only while the fragment is attached, so a callback that arrives
            // after the dialog has closed does not try to show a dialog.
            if (isAdded() && getActivity() != null) {
                messageDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), "" + stateText, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingView.setVisibility(View.GONE);
            }
        }
    }
}
