/*
 * Dialog fragment that shows the signed-in employee's marriage requests as an expandable, paged
 * list and lets a request be withdrawn. Credentials and server settings are read from LocalStore
 * in onCreateView, and onResume calls loadRequests, which resets paging and hands a query string
 * to fetchRequests. fetchRequests encrypts that string with a fresh random key, sends it through
 * ApiClient, appends the parsed items to requestItems and passes "full" or "empty" to updateView.
 * updateView builds the adapter and the load-more listener on the first page, and later pages only
 * refresh it. withdrawRequest posts a withdrawal and, on success, reloads from page one.
 */
package app.marriage;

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

/**
 * Dialog fragment that lists the marriage requests page by page and allows withdrawing them.
 */
public class RequestListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Built in updateView for the first page and in the empty and message branches; later pages
     * and a successful withdrawal reuse it, so it must already exist before a page above one
     * arrives.
     */
    public RequestsAdapter adapter;
    public ViewGroup rootView;
    /**
     * Opened in onCreateView; fetchRequests and withdrawRequest read urlSettings from it again on
     * every call.
     */
    public LocalStore session;
    /**
     * Holds every page fetched so far: fetchRequests appends to it, and only loadRequests and a
     * successful withdrawal clear it. The list is passed to each new adapter and to setRequests.
     */
    public ArrayList<RequestsItem> requestItems;
    /**
     * Server settings read in onCreateView; if the stored settings map is null these stay null and
     * are concatenated into queries as the text null.
     */
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public String baseUrl;
    /**
     * Login values read in onCreateView and passed through TextSanitizer before they go into any
     * query.
     */
    public String employeeCode;
    public String employeePassword;
    /**
     * Refers to the last dialog shown for an error or server message.
     */
    public MessageDialog messageDialog;
    /**
     * Shown while a request is in flight and hidden in each callback and in updateView.
     */
    public ImageView loadingImage;


    /**
     * Sizes the list to seven rows by measuring only the first group view and multiplying its
     * height: a first row measuring 120 px gives a list height of 840 px, however many groups the
     * adapter holds.
     */
    public static void fitListHeight(RequestsAdapter adapter, CustomExpandableListView list) {
        final int nrOfElements = 7;
        adapter.getGroupCount();
        int totalHeight = 0;
        // get first view
        View v = adapter.getGroupView(0, false, null, list);
        // UNSPECIFIED on both axes lets the row report its natural height instead of one limited
        // by the list.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        totalHeight += v.getMeasuredHeight();
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight * nrOfElements;
        list.setLayoutParams(params);
    }
    /**
     * Total pages reported by the server, derived from numberOfRecords divided by the page size of
     * 15; set to 0 when nothing comes back and reset to 1 after a withdrawal.
     */
    public int pageCount = 1;
    /**
     * Number of the last page requested; loadRequests resets it to 1 and the load-more listener
     * advances it one page at a time.
     */
    public int pageNum = 1;
    /**
     * Resizes the dialog window once it exists: 90% of the screen width in portrait and 75%
     * otherwise, with a wrap-content height. On a 1080 px wide portrait screen the value is 972.
     * The value stored in height is passed as the width argument of setLayout, and the copied
     * attributes only supply the WRAP_CONTENT height.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams windowLp = new WindowManager.LayoutParams();
        windowLp.copyFrom(requireDialog().getWindow().getAttributes());
        windowLp.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        requireDialog().getWindow().setLayout(height, windowLp.height);
    }

    /**
     * The floating button hands control to the host activity, which must be a BaseActivityHome or
     * the cast throws, and then closes this dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showTeamFragment(7);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title is removed here, before the dialog receives this view as its content;
        // requesting a window feature after content is set throws.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);



        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView expandableListRequests = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        expandableListRequests.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Attaching the button to the list lets it react to the list's scrolling.
        fab.attachToListView(expandableListRequests);
        fab.setOnClickListener(this);
        DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        // The header text comes from LanguageManager, which is given both a dictionary string
        // resource and the plain marriage string.
        String translatedHeader = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_marriage),getResources().getString(R.string.marriage));
        tvHeader.setText(translatedHeader);

        // local store holding settings values (e.g urlSettings, companyCode.. etc)
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsLocalStore = session.getSettingsValues();
        // A missing settings or login map leaves the matching fields null; nothing here stops the
        // later load.
        if (settingsLocalStore != null) {
            companyCode = settingsLocalStore.get("companyCode");
            branchCode = settingsLocalStore.get("branchCode");
            baseUrl = settingsLocalStore.get("urlSettings");
            sharedKey = settingsLocalStore.get("sharedKey");
        }

        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // The list starts empty here; onResume, which runs after this, fills it.
        requestItems = new ArrayList<RequestsItem>();


        return rootView;

    }

    /**
     * Finds a RequestsFragment registered under its class name in the activity's fragment manager
     * and calls resetPopupGuard on it; if none is attached, nothing happens.
     */
    @Override
    public void onPause() {

        super.onPause();
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {

            requestsFragment.resetPopupGuard();


        }
    }

    /**
     * Reloads from page one every time the dialog returns to the foreground, so earlier pages and
     * the scroll position are not kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadRequests();
    }

    /**
     * Starts a fresh load: the list is emptied and pageNum reset before the query is built, so the
     * query always asks for page 1. It begins with the language resource string and asks for 15
     * results per page, the same size that fetchRequests divides by; changing one without the
     * other breaks paging.
     */
    public final void loadRequests () {
        requestItems.clear();
        pageNum = 1;
         // This URL is only logged; the request itself goes through ApiClient's getMarriageAPI
         // route.
         String urlLeave = baseUrl + "/DB/Include/API-V2/GetResignationAPI.php";
        String paramsLeave =
                getActivity().getResources().getString(R.string.language) +
                        "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode +
                        "&sharedKey=" + sharedKey +
                        "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                        "&password=" + TextSanitizer.sanitize(employeePassword) +
                        "&sourceChannel=" + AppConstants.platform +
                        "&pageNum=" + pageNum +
                        "&resultPerPage=15" +
                        "&encryptAttachments=1" +
                        "&return=2";
        Logger.debug("urlLeave", urlLeave);
        fetchRequests(paramsLeave);
    }

    /**
     * Sends one page query asynchronously and merges the reply into requestItems. A new random key
     * is made for each call: the payload is AES-encrypted with the raw key, and two arguments
     * carry encoded forms of that key, both produced by ParamEncoder from the same input.
     */
    public final void fetchRequests(final String paramsLoans) {
        String rawKey = AppUtils.generateRandomAlphanumeric();
        String aesKey = ParamEncoder.encode(rawKey);
        String hmacKey = ParamEncoder.encode(rawKey);

        String encryptedPayload = AppUtils.encryptAes(paramsLoans, rawKey);
        // The base URL is read again from LocalStore instead of using baseUrl, and it is passed
        // both to build the routes and as a call argument.
        String urlSettings = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        retrofit2.Call<String> call = ApiClient
                .createRoutes(getContext(), urlSettings)
                .getMarriageAPI(
                        aesKey,
                        hmacKey,
                        encryptedPayload,
                        companyCode,
                        urlSettings
                );
        // Retrofit delivers these callbacks on Android's main thread after the call finishes, so
        // they can touch views directly, but the fragment may be detached by then.
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // Returns once the fragment is detached, since getResources and the child fragment
                // manager need an attached fragment.
                if (getActivity() == null) return;
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // Showing the dialog can throw, for example after state has been saved, and the
                // toast is the fallback then.
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {

                    String jsonResponse = response.body();


                    Gson gson = new Gson();
                    // The body is expected to be a JSON array of request objects. A null body
                    // makes Gson return null and skips the loop, and a body that is not an array
                    // throws and ends in the empty view.
                    JsonArray jsonObjectsArray = gson.fromJson(jsonResponse, JsonArray.class);
                    if (jsonObjectsArray != null) {
                        for (int i = 0; i < jsonObjectsArray.size(); i++) {
                            RequestsItem requestsItem = new RequestsItem();

                            com.google.gson.JsonObject jsonObjectsArrayLeave = jsonObjectsArray.get(i).getAsJsonObject();
                            JsonParser parser = new JsonParser();
                            // Each object is flattened by JsonParser.parseComplexItems into the
                            // key/value sequence that the RequestsItem stores.
                            ArrayList keyValSeq = parser.parseComplexItems(jsonObjectsArrayLeave);


                            requestsItem.setRequestItems(keyValSeq);
                            // Items are appended, not replaced, so each later page adds to what
                            // earlier pages loaded.
                            requestItems.add(requestsItem);

                        }
                    }
                    // calculate the page count
                    if (requestItems.size() == 0 )
                    {
                        // A pageCount of 0 also makes the load-more listener stop at once.
                        pageCount = 0;
                        updateView("empty");
                    }
                    else
                    {

                        // Every item is scanned, and each parseable numberOfRecords value
                        // overwrites requestCount, so the last item that has one decides. Items
                        // whose value is missing or not numeric are skipped without notice,
                        // leaving 0 if none parse.
                        double requestCount = 0;
                        for (int i = 0; i < requestItems.size(); i++)
                        {
                            try{
                                requestCount = Double.parseDouble(AppUtils.getRequestValue(requestItems.get(i), "numberOfRecords"));

                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        double pageCountLocal = requestCount / 15;
                        // Rounds up to whole pages of 15: 32 records give 32 / 15 = 2.13, so
                        // pageCount is 3, while 30 records give exactly 2.
                        pageCount = (int) Math.ceil(pageCountLocal);
                        updateView("full");
                    }

                } catch (Exception e) {
                    // Any parse or view failure falls back to the empty view.
                    e.printStackTrace();

                    updateView("empty");
                }

            }
        });
    }

    /**
     * Renders the current requestItems for one of three statuses: "full" shows the list, "empty"
     * shows the no-data text over a fresh adapter, and any other string is shown to the user as a
     * message dialog. A null status fails at status.equals and ends in the catch at the bottom,
     * which only prints the stack trace.
     */
    public void updateView (String status) {
        try {
            if (status != null && status.equals("full")) {
                // Only the first page builds a new adapter and installs the listeners; later pages
                // reuse both, so the adapter from page one must still be in place.
                if (pageNum == 1) {
                    CustomExpandableListView expandableListRequests = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsAdapter(requestItems, getActivity(), RequestListFragment.this);
                    expandableListRequests.setAdapter(adapter);
                    fitListHeight(adapter, expandableListRequests);
                    // Collapse other groups
                    expandableListRequests.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // Collapses every other group whenever one expands, so at most one
                            // group is open at a time.
                            int len = adapter.getGroupCount();
                            for (int i = 0; i < len; i++) {
                                if (i != groupPosition) {
                                    expandableListRequests.collapseGroup(i);
                                }
                            }
                        }
                    });

                    // Load the next page, or stop loading once the last page is reached
                    expandableListRequests.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // There are no more pages once pageNum has reached pageCount, and a
                            // pageCount of 0 after an empty reply also lands here. With pageCount
                            // 3, successive load-more events request pages 2 and 3, and the next
                            // one only finishes loading.
                            if (pageCount <= pageNum)
                            {
                                expandableListRequests.finishLoadMore();
                            }
                            else
                            {
                                if (pageCount > pageNum)
                                {
                                    // Advances to the next page before the query is built;
                                    // requestItems is not cleared on this path, so the reply is
                                    // appended to the pages already loaded.
                                    pageNum = (pageNum + 1);
                                }
                                else {
                                    pageNum = pageCount;
                                }
                                // Same query as in loadRequests apart from the current pageNum;
                                // both copies must stay in step, including the 15-per-page size.
                                String params =
                                        getActivity().getResources().getString(R.string.language) +
                                                "&companyCode=" + companyCode +
                                                "&branchCode=" + branchCode +
                                                "&sharedKey=" + sharedKey +
                                                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                                                "&password=" + TextSanitizer.sanitize(employeePassword) +
                                                "&sourceChannel=" + AppConstants.platform +
                                                "&pageNum=" + pageNum +
                                                "&resultPerPage=15" +
                                                "&encryptAttachments=1" +
                                                "&return=2";
                                fetchRequests(params);

                            }
                        }
                    });
                } else {
                    CustomExpandableListView expandableListRequests = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // Later pages hand the grown list to the existing adapter and refresh it, then
                    // end the list's loading state.
                    adapter.setRequests(requestItems);
                    adapter.notifyDataSetChanged();
                    expandableListRequests.finishLoadMore();
                }
                loadingImage.setVisibility(View.GONE);
                CustomTextView transactionText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                // The no-data text stays hidden while at least one item is loaded.
                if (requestItems != null && requestItems.size() >= 1) {
                    transactionText.setVisibility(View.INVISIBLE);
                } else {
                    transactionText.setVisibility(View.VISIBLE);
                }

            }
            else if (status.equals("empty"))
            {
                // The no-data text is shown, and a fresh adapter over requestItems replaces the
                // one previously bound to the list.
                CustomTextView transactionText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                transactionText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView expandableListRequests = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(requestItems, getActivity(), RequestListFragment.this);
                expandableListRequests.setAdapter(adapter);
                fitListHeight(adapter, expandableListRequests);
            }
            else {
                // Any other status text becomes the dialog's message, and the list is rebuilt from
                // requestItems as in the empty case.
                messageDialog = new MessageDialog(getActivity(), status, 10);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView expandableListRequests = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(requestItems, getActivity(), RequestListFragment.this);
                expandableListRequests.setAdapter(adapter);
                fitListHeight(adapter, expandableListRequests);
            }

        }
        catch (Exception ex)
        {

            // Failures here are only logged; the view keeps whatever state it had reached.
            ex.printStackTrace();
            ex.printStackTrace();

        }

    }

    /**
     * Sends a withdrawal for the request identified by tbId, with titleForWithdraw as the
     * transaction type, using the same per-call encryption as fetchRequests. Nothing is sent when
     * AppUtils.showNoInternetDialog returns true. A status of "1" reloads the list from page one,
     * and any other status is shown in a dialog.
     */
    public void withdrawRequest (View button, String tbName, String tbId, String titleForWithdraw )
    {
        // The braces after this return form a plain block, not the body of the if; they run only
        // when the early return is not taken.
        if ( AppUtils.showNoInternetDialog(getActivity()))  return;
        {
            try {

                String params =
                        getResources().getString(R.string.language) +
                                "&companyCode=" + companyCode +
                                "&branchCode=" + branchCode +
                                "&sharedKey=" + sharedKey +
                                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                                "&password=" + TextSanitizer.sanitize(employeePassword) +
                                "&internalSerial=" + tbId +
                                "&transactionType=" + titleForWithdraw +
                                "&sourceChannel=" + AppConstants.platform +
                                "&return=2";

                Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
                String rawKey = AppUtils.generateRandomAlphanumeric();
                String aesKey = ParamEncoder.encode(rawKey);
                String hmacKey = ParamEncoder.encode(rawKey);

                String encryptedPayload = AppUtils.encryptAes(params, rawKey);
                String urlSettings = (String) session.getSettingsValues().get("urlSettings");
                loadingImage.setVisibility(View.VISIBLE);
                retrofit2.Call<String> call = ApiClient
                        .createRoutes(getContext(), urlSettings)
                        .withdrawRequestAPI(
                                aesKey,
                                hmacKey,
                                encryptedPayload,
                                companyCode,
                                urlSettings
                        );
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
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
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                        // Returns once the fragment is detached, since every path below needs the
                        // activity or the child fragment manager.
                        if (getActivity() == null) return;
                        loadingImage.setVisibility(View.GONE);
                        JSONObject obj = null;
                        try {
                            String jsonResponse = response.body();
                            obj = new JSONObject(jsonResponse);
                            String statusCode = obj.getString("status");
                            // Status "1" counts as success: paging state is reset, and the list is
                            // emptied and refreshed before loadRequests reloads page one, so the
                            // withdrawn request leaves the screen at once.
                            if ( statusCode.equals("1")) {

                                pageNum = 1;
                                pageCount = 1;
                                requestItems.clear();
                                adapter.notifyDataSetChanged();
                                loadRequests();

                            } else {
                                // The status value itself is shown as the dialog message.
                                new MessageDialog(getActivity(), obj.getString("status"), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            try {

                                // A generic error appears only when no usable status is available:
                                // no parsed object, no status key, or an empty one. If the object
                                // parsed with a non-empty status, the failure came later and no
                                // dialog is shown.
                                if (obj == null || !obj.has("status") || obj.getString("status").length() == 0) {
                                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                                            .show(getChildFragmentManager(), "pop");
                                }
                            }
                            catch(JSONException ex2)
                            {}
                        }

                    }
                });
            }
            catch (Exception ex)
            {
                // If building or sending the request throws, the button passed in is set enabled
                // again.
                button.setEnabled(true);
            }
        }


    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
