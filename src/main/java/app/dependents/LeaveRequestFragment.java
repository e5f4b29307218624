/*
 * Shows a dialog that lists request items fetched through the dependents API, fifteen per page,
 * and lets the user withdraw one. onCreateView reads company and login values from LocalStore into
 * fields. Each onResume calls refreshRequests, which clears the list and builds the page-one
 * query, and loadRequests encrypts that query with a fresh random key and sends it. The response
 * callback appends parsed items to the shared requestItems, derives pageCount and calls
 * updateListState; on page one this builds the adapter and a load-more listener that requests the
 * next page. withdrawRequest sends a separate encrypted query and, on status "1", reloads from
 * page one.
 */
package app.dependents;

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

import app.dictionary.LanguageManager;

import app.dialog.RequestsFragment;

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
 * Android calls onCreateView, then onActivityCreated, then onResume, so the fields and the list
 * exist before the first load starts.
 */
public class LeaveRequestFragment extends BaseFragment implements View.OnClickListener {



    /**
     * Holds the most recent error or message dialog; each new one replaces the reference, so only
     * the latest is kept.
     */
    public MessageDialog dialog;

    /**
     * Set once in onCreateView from LocalStore and concatenated into each query string built
     * below.
     */
    public String companyCode, branchCode, sharedKey, employeeCode,
            employeePassword, settingsUrl;

    public LocalStore session;

    /**
     * pageNum is the 1-based page last requested and pageCount the total derived from
     * numberOfRecords; load-more advances pageNum only while pageCount is larger, and a failed
     * load steps pageNum back by one.
     */
    public int pageCount = 1, pageNum = 1;

    public ViewGroup rootView;

    public ImageView loadingView;

    /**
     * Raw list of RequestsItem that grows across pages; on page one the adapter is built on this
     * same list, and it is emptied only by refreshRequests and by a successful withdrawal.
     */
    public ArrayList requestItems;

    /**
     * Built anew for page one, for the empty state and for a message state; later pages reuse it
     * and only notify it.
     */
    public RequestsExpandableAdapter3 adapter;

    /**
     * Sets the list to a fixed height taken from the first group row rather than from all rows; a
     * row measuring 120 px gives a list 840 px tall.
     */
    public static void setListHeight(RequestsExpandableAdapter3 listAdapter, CustomExpandableListView listView) {
        listAdapter.getGroupCount();
        View listItem = listAdapter.getGroupView(0, false, null, listView);
        // Both arguments are 0, which is MeasureSpec UNSPECIFIED, so the row reports its natural
        // size with no parent limit.
        listItem.measure(0, 0);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // the list is sized to seven rows of the first group's height
        params.height = 7*listItem.getMeasuredHeight();
        listView.setLayoutParams(params);

    }

    /**
     * Sizes the dialog window once its views exist: 90% of the screen width in portrait and 75% in
     * landscape, with the height wrapping its content, so a 1080 px portrait screen gives 972 px.
     * Only the height of the copied attributes is used.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int width;

        int widthThreeForth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        else
            width = widthThreeForth;
        requireDialog().getWindow().setLayout(width, params.height);


    }

    /**
     * Handles only the floating button: it asks the host, which must be a BaseActivityHome or the
     * cast throws ClassCastException, to show its team fragment with argument 6, then closes this
     * dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showTeamFragment(6);
                dismiss();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog window receives its content,
        // which DialogFragment sets after onCreateView returns; requesting it later throws.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2,
                container, false);
        loadingView = (ImageView)
                rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView onlineList = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        onlineList.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Lets the button hide and show as the list scrolls.
        fab.attachToListView(onlineList);
        fab.setOnClickListener(this);
        DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        tvHeader.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_dependents), getResources().getString(R.string.dependents)));
        // Credentials and settings are read once. If a map is null the fields stay null, and
        // string concatenation then puts "null" into the query strings (the employee code and
        // password, form-encoded there, as empty).
        session = new LocalStore(getActivity());
        HashMap settingsValues = session.getSettingsValues();
        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            branchCode = (String) settingsValues.get("branchCode");
            settingsUrl = (String) settingsValues.get("urlSettings");
            sharedKey = (String) settingsValues.get("sharedKey");
        }
        HashMap loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues
                    .get("employeePassword");
        }
        // Created here so that refreshRequests, called from onResume after this method, always
        // finds a list to clear.
        requestItems = new ArrayList();
        return rootView;
    }

    /**
     * Looks up the RequestsFragment registered under its class name in the activity's fragment
     * manager and calls its resetPopupGuard; nothing happens if it is absent.
     */
    public void onPause() {
        super.onPause();
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null)
            requestsFragment.resetPopupGuard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and reloads it from the first page.
        refreshRequests();
    }

    /**
     * Sends one page request. A fresh random key encrypts the query with AES, and the key goes
     * encoded in two parameters beside the encrypted query and the company code. The server
     * address is read again from the settings map on every call. The callbacks share pageNum,
     * pageCount and requestItems with the load-more listener.
     */
    public final void loadRequests(final String urlToLoad) {
        String randomKeyAlpha = AppUtils.generateRandomAlphanumeric();
        String encryptedUrl = AppUtils.encryptAes(urlToLoad, randomKeyAlpha);
        HashMap settingsValues = session.getSettingsValues();
        String mainUrl = (String) settingsValues.get("urlSettings");
        // Shown here and hidden first thing in both callbacks.
        loadingView.setVisibility(View.VISIBLE);

        Call<String> responseApi = ApiClient.createRoutes(getContext(), mainUrl).getDependentsAPI(ParamEncoder.encode(randomKeyAlpha), ParamEncoder.encode(randomKeyAlpha),encryptedUrl, companyCode, mainUrl);
        responseApi.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                // A failed page is requested again on the next load-more.
                if (pageNum > 1) {
                    pageNum -= 1;
                }
                ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                // The spinner and the list are updated before this check because they use the kept
                // rootView; the error dialog needs getResources and getChildFragmentManager, which
                // throw when the fragment is not attached.
                if (!isAdded())
                    return;
                // If showing the dialog throws, for instance after the state has been saved, the
                // same text falls back to a Toast.
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onResponse(Call call, final Response responsePara) {
                loadingView.setVisibility(View.GONE);
                try {
                    Gson gson = new Gson();
                    // The body must be a JSON array of objects, each parsed into one RequestsItem
                    // appended to the list. A null or empty body gives null and adds nothing,
                    // while any other shape throws and lands in the empty state below, keeping
                    // items appended before the throw.
                    JsonArray response = gson.fromJson((String) responsePara.body(), JsonArray.class);
                    if (response != null) {
                        for (int j = 0; j < response.size(); j++) {
                            RequestsItem item = new RequestsItem();
                            item.setRequestItems(new JsonParser().parseComplexItems(response.get(j).getAsJsonObject()));
                            requestItems.add(item);
                        }
                    }
                    // Tests the accumulated list, not this page, so a later page that returns no
                    // rows still takes the full branch.
                    if (requestItems.size() == 0) {
                        pageCount = 0;
                        updateListState("empty");
                    } else {
                        // totalCount ends as the last item whose numberOfRecords parses as a
                        // number; items that fail are skipped. If none parse it stays 0, so
                        // pageCount becomes 0 and load-more never advances.
                        double totalCount = 0;
                        for (int k = 0; k < requestItems.size(); k++) {
                            try {
                                totalCount = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requestItems.get(k), "numberOfRecords"));
                            } catch (Exception ext) {
                            }
                        }
                        // Divides by the page size 15 that is sent as resultPerPage, so 37 records
                        // gives ceil(2.47) = 3 pages.
                        pageCount = (int) Math.ceil(totalCount / 15);
                        updateListState("full");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    updateListState("empty");
                }
            }
        });
    }

    /**
     * Resets the list and the page to 1 before building the page-one query, so the answer reaches
     * the adapter-building branch of updateListState. The query starts with the language resource.
     * Only the employee code and password pass through TextSanitizer; the other values are
     * inserted as they are.
     */
    public final void refreshRequests() {
        requestItems.clear();
        pageNum = 1;
        String mainUrlTrip = settingsUrl + "/DB/Include/API-V2/GetResignationAPI.php";
        String urlToLoad = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
                + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword)
                + "&sourceChannel=" + AppConstants.platform+ "&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";
        Logger.debug("urlLeave", mainUrlTrip);
        loadRequests(urlToLoad);
    }

    /**
     * Applies a load result: "full" shows the rows, "empty" shows the no-data text, and any other
     * string is shown as text in a message dialog. A null state fails the first test and then
     * throws on equals, which the catch only prints, so nothing on screen changes.
     */
    public void updateListState(String state) {
        try {
            if (state != null && state.equals("full")) {
                // Page one builds the adapter, its height and both listeners; later pages reuse
                // them.
                if (pageNum == 1) {
                    final CustomExpandableListView onlineList = (CustomExpandableListView) rootView
                            .findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requestItems,
                            getActivity(), this);
                    onlineList.setAdapter(adapter);
                    setListHeight(adapter, onlineList);
                    // Expanding one group collapses every other, so at most one group is open.
                    onlineList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int count = adapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                if (i != groupPosition) {
                                    onlineList.collapseGroup(i);
                                }
                            }
                        }
                    });

                    onlineList
                            .setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {

                                @Override
                                public void onLoadMore() {
                                    // Moves to the next page only while pages remain; otherwise it
                                    // just ends the load-more indicator. With pageCount 3 this
                                    // requests pages 2 and 3, then stops.
                                    if (pageCount > pageNum) {
                                        if (pageCount > pageNum) {
                                            pageNum++;
                                        } else {
                                            pageNum = pageCount;
                                        }
                                    } else {
                                        onlineList.finishLoadMore();
                                        return;
                                    }
                                    // Same query as refreshRequests except for the current
                                    // pageNum; a change to either must be mirrored in the other.
                                    String urlToLoad = getActivity().getResources().getString(R.string.language)
                                            + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                                            + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode)
                                            + "&password=" + TextSanitizer.sanitize(employeePassword) + "&sourceChannel="
                                            + AppConstants.platform+"&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";
                                    loadRequests(urlToLoad);
                                }
                            });
                } else {
                    final CustomExpandableListView onlineList = (CustomExpandableListView) rootView
                            .findViewById(R.id.onlineRequestsListView);
                    // Passes the same accumulated list back and refreshes, then ends the load-more
                    // indicator.
                    adapter.setItems(requestItems);
                    adapter.notifyDataSetChanged();
                    onlineList.finishLoadMore();
                }
                loadingView.setVisibility(View.GONE);
                CustomTextView noDataText = (CustomTextView) rootView
                        .findViewById(R.id.noDataText);
                // INVISIBLE keeps the no-data text's space in the layout while rows are present.
                if (requestItems != null) {
                    if (requestItems.size() >= 1) {
                        noDataText.setVisibility(View.INVISIBLE);
                    }
                    else {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                } else{
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else if (state.equals("empty")) {
                // The adapter is rebuilt on requestItems, which is empty unless a parse failed
                // after some items were appended.
                CustomTextView noDataText = (CustomTextView) rootView
                        .findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                CustomExpandableListView onlineList = (CustomExpandableListView) rootView
                        .findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requestItems,
                        getActivity(), this);
                onlineList.setAdapter(adapter);
                setListHeight(adapter, onlineList);

            } else {
                // Any other state string is the message text, shown with dialog type 10 before the
                // list is rebuilt as in the empty case.
                dialog = new MessageDialog(getActivity(), state, 10);
                dialog.show(getChildFragmentManager(), "pop");
                loadingView.setVisibility(View.GONE);
                CustomExpandableListView onlineList = (CustomExpandableListView) rootView
                        .findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requestItems,
                        getActivity(), this);
                onlineList.setAdapter(adapter);
                setListHeight(adapter, onlineList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ex.printStackTrace();
        }

    }

    /**
     * Withdraws one request. It returns at once when AppUtils.isBlocked says so; otherwise it
     * builds a query naming the request by internalSerial and transactionType, encrypts it with a
     * fresh key and hands it to reactivateRequestAPI.
     */
    public void withdrawRequest(final View v, String language, String requestId,
                         String typeCode) {
        if (AppUtils.isBlocked(getActivity()))
            return;
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            String finalUrl;

            finalUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode="
                    + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) +"&internalSerial="+requestId + "&transactionType=" + typeCode
                    + "&sourceChannel=" +AppConstants.platform + "&return=2";
            String randomKeyAlpha = AppUtils.generateRandomAlphanumeric();
            String encryptedUrl = AppUtils.encryptAes(finalUrl, randomKeyAlpha);
            HashMap settingsValues = session.getSettingsValues();
            String mainUrl = (String) settingsValues.get("urlSettings");
            loadingView.setVisibility(View.VISIBLE);

            reactivateRequestAPI(mainUrl, companyCode, encryptedUrl, randomKeyAlpha);


        } catch (Exception e) {
            // The view is re-enabled only when building or sending throws; on the normal path it
            // is left as the caller set it.
            v.setEnabled(true);
        }

    }

    /**
     * Posts the encrypted withdraw query. A status of "1" clears the list and reloads from page
     * one; any other status value is itself shown as the dialog message.
     */
    private void reactivateRequestAPI(String urlPath, String companyCode, String urlPara, String secKey) {
        Call<String> responseApi = ApiClient.createRoutes(getContext(), urlPath).withdrawRequestAPI(ParamEncoder.encode(secKey), ParamEncoder.encode(secKey),urlPara, companyCode, urlPath);
        responseApi.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                if (!isAdded())
                    return;
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, final Response responsePara) {
                loadingView.setVisibility(View.GONE);
                // This returns before parsing when the fragment is detached, because each branch
                // below needs the attached fragment.
                if (!isAdded())
                    return;
                JSONObject jsonobject = null;
                try {
                    jsonobject = new JSONObject((String) responsePara.body());
                    if (jsonobject.getString("status").equals("1")) {
                        // The counters and the list are reset and the adapter notified before
                        // refreshRequests, so the emptied list shows while page one reloads.
                        pageNum = 1;
                        pageCount = 1;
                        requestItems.clear();
                        adapter.notifyDataSetChanged();
                        refreshRequests();
                    } else {
                        MessageDialog messageDlg = new MessageDialog(getActivity(), jsonobject.getString("status"), 2);
                        messageDlg.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        // After a failure, the generic error appears only when the body was not
                        // JSON or the status is missing or empty; other failures show nothing.
                        if (jsonobject == null || !jsonobject.has("status") || jsonobject.getString("status").length() == 0) {
                            MessageDialog errorDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                            errorDialog.show(getChildFragmentManager(), "pop");
                        }
                    } catch (JSONException e) {
                        // do nothing
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
