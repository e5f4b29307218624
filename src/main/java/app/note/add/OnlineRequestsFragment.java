/*
 * Shows, inside a dialog, a paged expandable list of the employee's note requests fetched from a
 * server, and lets the user withdraw one or open another HR screen. onCreateView reads company and
 * login values from LocalStore into fields, and each onResume calls reloadRequests, which resets
 * to page 1 and calls fetchRequests. fetchRequests encrypts the query with a fresh random key and
 * sends it with Retrofit; its callback appends the parsed rows to requestItems, derives pageCount
 * from the server's record count and calls showResult. showResult binds or refreshes the adapter,
 * and its load-more listener requests the next page. requestItems, pageNumber and pageCount are
 * shared by all these steps.
 */
package app.note.add;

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
import com.google.gson.JsonParseException;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The requireDialog calls need this fragment to be shown as a dialog, and the fab handler needs
 * the host to be the home activity it casts to.
 */
public class OnlineRequestsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These values are filled from LocalStore in onCreateView and stay null when a store returns
     * no map; a null field is concatenated as the text "null" into every query string.
     */
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, urlSettings;
    /**
     * Number of 15-row pages the server reports, set in onResponse; 0 means nothing loaded, which
     * also stops load-more.
     */
    public int pageCount = 1;
    /**
     * Last page requested; load-more increments it before sending, and a failed later page steps
     * it back so the same page is asked for again.
     */
    public int pageNumber = 1;
    /**
     * Accumulates RequestsItem rows across pages; the adapter is built over this same list object.
     */
    public ArrayList requestItems;
    public RequestsAdapter requestsAdapter;
    public ViewGroup rootView;
    public MessageDialog errorDialog;
    public LocalStore sessionStore;
    public ImageView loadingIndicator;

    // sizes the list to seven times the height of the first group row
    public static void fitListHeight(RequestsAdapter newsItemAdapter, CustomExpandableListView listView) {

        newsItemAdapter.getGroupCount();
        // Builds a fresh view for group 0 and measures it unconstrained to get its natural height,
        // e.g. a 120 px row gives a 840 px list.
        View listItem = newsItemAdapter.getGroupView(0, false, null, listView);
        listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = listItem.getMeasuredHeight();
        totalHeight = totalHeight * 7;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The window attributes are copied only to take WRAP_CONTENT as the height; the width is
        // 75% of the screen in landscape and 90% in portrait, e.g. 1080 px portrait gives 972 px.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(requireDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int w = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            w = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        requireDialog().getWindow().setLayout(w, lp.height);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fab:

                ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(12); dismiss();

                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which happens
        // after this view is returned.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingIndicator = (ImageView) rootView.findViewById(R.id.loadingImageView);

        CustomExpandableListView onlineRequestsListView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        onlineRequestsListView.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToListView(onlineRequestsListView);
        fab.setOnClickListener(this);
        DisabledTextView title = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        title.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_NoteReq), getResources().getString(R.string.noteReq)));

        // Later methods build every query from these fields, so they must be read before onResume
        // triggers the first load.
        sessionStore = new LocalStore(getActivity());
        HashMap<String, String> values2 = sessionStore.getSettingsValues();
        if (values2 != null) {
            companyCode = values2.get("companyCode");
            branchCode = values2.get("branchCode");
            urlSettings = values2.get("urlSettings");
            sharedKey = values2.get("sharedKey");
        }
        HashMap<String, String> loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }
        // Created here so that reloadRequests, called from onResume after onCreateView, can clear
        // it.
        requestItems = new ArrayList<>();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks up the parent requests dialog by its class-name tag and resets its popup guard
        // when this dialog pauses; nothing happens if that dialog is not present.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume discards loaded pages and starts again from page 1.
        reloadRequests();
    }

    public final void fetchRequests(String params) {
        // A new key is made for each call; the query is AES-encrypted with it, and the key itself
        // is sent encoded alongside the company code and URL.
        final String key = AppUtils.generateRandomAlphanumeric();
        String newParams = AppUtils.encryptAes(params, key);
        // The URL is read again from the store, not from the urlSettings field.
        String url = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url)
                .getNotesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), newParams, companyCode, url)
                .enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingIndicator.setVisibility(View.GONE);
                // Views are updated before the isAdded check, while the dialog needs an attached
                // fragment for resources and the child fragment manager.
                t.printStackTrace();
                // A failed page is requested again on the next load-more.
                if (pageNumber > 1) {
                    pageNumber -= 1;
                }
                ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                if (!isAdded())
                    return;
                try {
                    errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    errorDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingIndicator.setVisibility(View.GONE);
                try {
                    // Gson returns null for a null body; on page 1 that just means no new rows,
                    // while on later pages it is thrown so the catch block rolls pageNumber back.
                    JsonArray responseArray = new Gson().fromJson(response.body(), JsonArray.class);
                    if (responseArray == null && pageNumber > 1)
                        throw new JsonParseException("No body for page " + pageNumber);
                    if (responseArray != null) {
                        for (int i = 0; i < responseArray.size(); i++) {
                            RequestsItem allRequests = new RequestsItem();
                            // Each array element must be a JSON object; it becomes one
                            // RequestsItem holding the parsed fields.
                            allRequests.setRequestItems(new JsonParser().parseComplexItems(responseArray.get(i).getAsJsonObject()));
                            requestItems.add(allRequests);
                        }
                    }
                    if (requestItems.size() == 0) {
                        // No rows at all sets pageCount to 0, so load-more will not ask for
                        // another page.
                        pageCount = 0;
                        showResult("empty");
                    } else {
                        // Every row is read and the last parsable numberOfRecords wins; rows
                        // without it keep the earlier value, and if none parse the count stays 0.
                        double numOfRecForDiv = 0;
                        for (int i = 0; i < requestItems.size(); i++) {

                            try {
                                String strNumberOfRecords = AppUtils.getRequestValue((RequestsItem) requestItems.get(i), "numberOfRecords");
                                numOfRecForDiv = Double.parseDouble(strNumberOfRecords);
                            } catch (Exception e) {
                            }
                        }
                        // The divisor must match resultPerPage, e.g. 37 records gives 37 / 15 =
                        // 2.47, rounded up to 3 pages.
                        double fblp = (numOfRecForDiv / 15);
                        pageCount = (int) Math.ceil(fblp);
                        showResult("full");
                    }

                } catch (Exception e) {//json corrupted
                    e.printStackTrace();
                    // A later page that failed is requested again on the next load-more, as in onFailure.
                    if (pageNumber > 1) {
                        pageNumber -= 1;
                        ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                        return;
                    }
                    // A corrupt first page is shown as the empty state.
                    showResult("empty");//show empty
                }
            }
        });
    }

    public final void reloadRequests() {
        // Clearing first means onResponse appends page 1 to an empty list, so page 1 always
        // rebuilds the list.
        requestItems.clear();
        pageNumber = 1;
        // The language resource string leads the query, and resultPerPage 15 must agree with the
        // divisor used in onResponse.
        String params = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber + "&resultPerPage=" + 15 + "&encryptAttachments=1&return=2";
        fetchRequests(params);
    }

    /**
     * Accepts "full" or "empty"; any other string is shown as the message of an error dialog.
     */
    public void showResult(String result) {
        try {
            //checks the result string for possible results
            if (result != null && result.equals("full")) {

                // Page 1 creates a new adapter and listeners; later pages only refresh the
                // existing adapter over the grown list.
                if (pageNumber == 1) {//it is 1 set the adapter

                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);


                    requestsAdapter = new RequestsAdapter(requestItems, getActivity(), this);
                    listView.setAdapter(requestsAdapter);
                    fitListHeight(requestsAdapter, listView);


                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Only one group stays expanded: opening a group collapses all the
                            // others.
                            int size = requestsAdapter.getGroupCount();
                            for (int i = 0; i < size; i++) {
                                if (i != groupPosition) {
                                    listView.collapseGroup(i);

                                }
                            }
                        }
                    });

                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {

                            // For example, pageCount 3 and pageNumber 3 means every page is
                            // loaded, so load-more is just closed.
                            if (pageCount <= pageNumber) {//pagecount or number of pages is less than the number of pages loaded
                                listView.finishLoadMore();

                            } else {
                                //it needs more loading
                                if (pageCount > pageNumber) {
                                    // Raised before the request; onFailure or a corrupt reply
                                    // lowers it again.
                                    pageNumber++;//send a request for pageNumber loading

                                } else {
                                    pageNumber = pageCount;

                                }
                                String params2 = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber + "&resultPerPage=" + 15 + "&encryptAttachments=1&return=2";
                                fetchRequests(params2);

                            }
                        }
                    });
                } else {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // The adapter gets the same list, now with the new page appended, and
                    // notifyDataSetChanged redraws it.
                    requestsAdapter.setRequests(requestItems);

                    requestsAdapter.notifyDataSetChanged();


                    // Closes the load-more state so the list can trigger the next page.
                    listView.finishLoadMore();
                }
                //once the request is loaded it needs to be hidden
                loadingIndicator.setVisibility(View.GONE);

                CustomTextView noDataTextView = (CustomTextView) rootView.findViewById(R.id.noDataText);
                if (requestItems == null || requestItems.size() < 1)
                    noDataTextView.setVisibility(View.VISIBLE);
                else
                    noDataTextView.setVisibility(View.INVISIBLE);


            } else if (result.equals("empty")) {
                // The list still gets an adapter over the current rows so that no stale rows stay
                // visible.
                CustomTextView noDataTextView = (CustomTextView) rootView.findViewById(R.id.noDataText);
                noDataTextView.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);

                CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                // Rebuilding the adapter on every empty result replaces any earlier adapter and
                // its rows.
                requestsAdapter = new RequestsAdapter(requestItems, getActivity(), this);
                listView.setAdapter(requestsAdapter);
                fitListHeight(requestsAdapter, listView);

            } else {
                //needs to show an error dialog with the result code
                errorDialog = new MessageDialog(getActivity(), result, 10);
                errorDialog.show(getChildFragmentManager(), "pop");
                loadingIndicator.setVisibility(View.GONE);
                CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                requestsAdapter = new RequestsAdapter(requestItems, getActivity(), this);
                listView.setAdapter(requestsAdapter);
                fitListHeight(requestsAdapter, listView);
            }

        } catch (Exception e) {
            // Any exception while updating the views is only logged, leaving the screen as it was.
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    public void withdrawRequest(final View view, String requestName, String transactionId, String transactionTypeCode) {

        // Returns at once when the helper returns true, without any request.
        boolean internet = AppUtils.showNoInternetDialog(getActivity());
        if (internet) return;

        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");

            // The request is identified by internalSerial, set to transactionId, and by
            // transactionType, using the same encryption scheme as fetchRequests.
            String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&internalSerial=" + transactionId + "&transactionType=" + transactionTypeCode + "&sourceChannel=" + AppConstants.platform + "&return=2";

            final String key = AppUtils.generateRandomAlphanumeric();
            String newParams = AppUtils.encryptAes(params, key);
            String url = (String) sessionStore.getSettingsValues().get("urlSettings");
            loadingIndicator.setVisibility(View.VISIBLE);
            ApiClient.createRoutes(getContext(), url)
                    .withdrawRequestAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), newParams, companyCode, url)
                    .enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    loadingIndicator.setVisibility(View.GONE);
                    t.printStackTrace();
                    if (!isAdded())
                        return;

                    try {
                        errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    loadingIndicator.setVisibility(View.GONE);
                    // Dialogs and resources need an attached fragment, so a reply after detaching
                    // only hides the loader.
                    if (!isAdded())
                        return;
                    JSONObject jsObject = null;
                    try {
                        jsObject = new JSONObject(response.body());

                        String statusCode = jsObject.getString("status");

                        // Status "1" resets paging, clears the rows and notifies the adapter so
                        // stale rows disappear before page 1 is fetched again.
                        if (statusCode.equals("1")) {//the withdraw is successful, reload from the first page
                            pageNumber = 1;
                            pageCount = 1;
                            requestItems.clear();
                            requestsAdapter.notifyDataSetChanged();
                            reloadRequests();
                        } else {//the service returned an error status
                            // Any other status value is itself shown as the dialog's message.
                            new MessageDialog(getActivity(), jsObject.getString("status"), 2)
                                    .show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //handle the erroneous response
                        try {
                            // The generic error dialog appears only when the reply had no usable
                            // status; if a status was read, the failure is only logged.
                            if (jsObject == null || !jsObject.has("status") || jsObject.getString("status").length() == 0) {
                                new MessageDialog(
                                        getActivity(), getString(R.string.unknownError), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException e2) {

                        }
                    }
                }
            });

        } catch (Exception e) {

            // Exceptions while building or sending the request re-enable the view passed in.
            view.setEnabled(true);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
