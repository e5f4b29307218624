/*
 * Shows new-baby requests in a paged expandable list inside a dialog, and lets the user withdraw
 * one. onCreateView reads company and login values from LocalStore. onResume calls reload, which
 * resets paging and calls fetchRequests. Its callback turns each JSON array entry into a
 * RequestsItem and passes "full" or "empty" to showResult. On page 1, showResult builds the
 * adapter and a load-more listener that requests the next page. Later pages refresh that adapter.
 * withdrawRequest posts a withdrawal and reloads from page 1 when the status is "1". These paths
 * share requests, pageNumber and totalPages, and requests is only created in onCreateView.
 */
package app.newbaby;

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

public class RequestsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Copied from LocalStore in onCreateView; they stay null when a stored map is null, and then
     * read as "null" inside the query strings.
     */
    public String EmployeeCode, employeePassword, urlSettings, companyCode, branchCode,
            sharedKey;
    public LocalStore session;
    /**
     * 1-based page most recently requested; load-more raises it and a failed fetch lowers it
     * again.
     */
    public int pageNumber = 1;
    /**
     * Derived from the server's numberOfRecords divided by 15 rows per page; set to 0 when nothing
     * was returned.
     */
    public int totalPages = 1;
    /**
     * Raw list of RequestsItem that accumulates across pages: fetchRequests appends, while reload
     * and a successful withdrawal clear it.
     */
    public ArrayList requests;
    public RequestsExpandableAdapter3 adapter;
    public MessageDialog messageDialog;
    public ViewGroup rootView;

    public ImageView loadingImage;


    // sizes the list to the height of seven group rows
    public static void fixListHeight(RequestsExpandableAdapter3 viewReports, CustomExpandableListView expandableListView) {

        int totalHeight = 0;
        View view = null;
        RequestsExpandableAdapter3 mAdapter = viewReports;
        mAdapter.getGroupCount();

        // Only group 0 is measured, so every row is assumed to be as tall as the first.
        view = mAdapter.getGroupView(0, false, view, expandableListView);

        // UNSPECIFIED lets the row report its natural height without a parent size limit.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        // For example, a 60px row gives 420px, whatever the real group count; fewer groups leave
        // blank space and more groups scroll.
        totalHeight = view.getMeasuredHeight() * 7;

        params.height = totalHeight;
        expandableListView.setLayoutParams(params);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the height, WRAP_CONTENT, is taken from this copy; the width is computed separately
        // below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(requireDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 75% of the screen width by default, widened to 90% in portrait. For example, 1080px
        // portrait gives 972px and 1920px landscape gives 1440px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        requireDialog().getWindow().setLayout(width, lp.height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The button hands navigation to the host activity, passing 14, then closes this dialog;
        // the cast requires the host to be that activity class.
        switch (v.getId()) {
            case R.id.fab:
                ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(14);
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which happens
        // after this method returns.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2,
                container, false);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView listView = ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView));
        listView.finishLoadMore();
        FloatingActionButton lay = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Ties the button to the list's scrolling, so it hides and reappears as the user scrolls.
        lay.attachToListView(listView);
        lay.setOnClickListener(this);

        DisabledTextView tv = ((DisabledTextView) rootView.findViewById(R.id.tvHeader));
        tv.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_new_baby), getResources().getString(R.string.new_baby)));
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsItem = session.getSettingsValues();
        if (settingsItem != null) {
            companyCode = settingsItem.get("companyCode");
            branchCode = settingsItem.get("branchCode");
            urlSettings = settingsItem.get("urlSettings");
            sharedKey = settingsItem.get("sharedKey");
        }
        HashMap<String, String> loginItem = session.getLoginValues();
        if (loginItem != null) {
            EmployeeCode = loginItem.get("employeeCode");
            employeePassword = loginItem.get("employeePassword");
        }
        // Created here so that reload, which onResume calls afterwards, has a list to clear.
        requests = new ArrayList();


        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();

        // Found by its class name used as the tag; if no such dialog is showing, nothing is reset.
        app.dialog.RequestsFragment dialog = (app.dialog.RequestsFragment) this
                .getActivity().getSupportFragmentManager()
                .findFragmentByTag(app.dialog.RequestsFragment.class.getName());
        if (dialog != null) {
            dialog.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the dialog drops any loaded pages and fetches page
        // 1 again.
        reload();
    }

    /**
     * The argument is the full query string, not a URL; it is encrypted before sending.
     */
    public final void fetchRequests(String url) {
        // A fresh random key per call encrypts the payload, and the encoded key is sent in both
        // key parameters.
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedPayload = AppUtils.encryptAes(url, key);

        // The server address is read again from the session rather than from the urlSettings
        // field.
        String realm = (String) session.getSettingsValues().get("urlSettings");


        loadingImage.setVisibility(View.VISIBLE);

        // Retrofit's enqueue runs asynchronously; on Android its callbacks arrive on the main
        // thread, so they can update views.
        ApiClient.createRoutes(getContext(), realm)
                .getNewBabyRequestsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedPayload, companyCode, realm)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);

                        try {
                            // The cast needs a converter that delivers the body as a String; Gson
                            // returns null for an empty body, which leaves requests unchanged.
                            JsonArray array = new Gson().fromJson((String) response.body(), JsonArray.class);

                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    com.google.gson.JsonObject insuranceItem = array.get(i).getAsJsonObject();
                                    JsonParser jsonParser = new JsonParser();
                                    RequestsItem itemReport = new RequestsItem();
                                    // Each array element becomes one RequestsItem whose fields are
                                    // the entries parsed from that JSON object.
                                    ArrayList requestItems = jsonParser.parseComplexItems(
                                            insuranceItem);
                                    itemReport.setRequestItems(requestItems);
                                    requests.add(itemReport);
                                }
                            }
                            // Because requests accumulates, this is reached only when no page so
                            // far has returned rows.
                            if (requests.size() == 0) {
                                totalPages = 0;
                                showResult("empty");
                            } else {
                                double numberOfRecords = 0;
                                // Each pass overwrites the total, so the last item with a
                                // parseable numberOfRecords wins; items without one are skipped.
                                for (int i = 0; i < requests.size(); i++) {
                                    try {
                                        numberOfRecords = Double.parseDouble(AppUtils
                                                .getRequestValue((RequestsItem) requests
                                                        .get(i), "numberOfRecords"));
                                    } catch (Exception e) {
                                    }
                                }
                                // For example, 31 records give ceil(2.07) = 3 pages, and 15
                                // records give exactly 1.
                                totalPages = (int) Math.ceil(numberOfRecords / 15);
                                showResult("full");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or view error is shown as an empty result instead of
                            // leaving the spinner running.
                            showResult("empty");
                        }

                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);

                        t.printStackTrace();
                        // A failed page is requested again on the next load-more.
                        if (pageNumber > 1) {
                            pageNumber -= 1;
                        }
                        ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                        // Once detached there is no activity or resources, so no error dialog is
                        // attempted.
                        if (!isAdded())
                            return;
                        try {
                            messageDialog = new MessageDialog(getActivity(),
                                    getResources().getString(R.string.unknownError),
                                    2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            // Used when the dialog cannot be shown, for example after the state
                            // has been saved.
                            Toast.makeText(
                                    getActivity(),
                                    ""
                                            + getResources().getString(
                                            R.string.unknownError),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public final void reload() {
        // Clearing and resetting to page 1 makes showResult build a new adapter, not append to the
        // old one.
        requests.clear();
        pageNumber = 1;

        String urlLeave = urlSettings
                + "/DB/Include/API-V2/GetResignationAPI.php";
        // The query begins with the language string resource, then the & pairs. resultPerPage=15
        // matches the divisor used for totalPages.
        String params = (getActivity().getResources()).getString(R.string.language)
                + "&companyCode=" + companyCode + "&branchCode="
                + branchCode + "&sharedKey=" + sharedKey
                + "&employeeCode=" + EmployeeCode + "&password="
                + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber + "&resultPerPage=15&encryptAttachments=1&return=2";
        Logger.debug("urlLeave", urlLeave);


        fetchRequests(params);

    }

    /**
     * Accepts "full", "empty", or any other text, which is shown to the user as a message.
     */
    public void showResult(String result) {
        try {
            if (result != null && result.equals("full")) {
                // Page 1 creates the adapter and listeners; later pages reuse them and only
                // refresh the data.
                if (pageNumber == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requests, getActivity(), this);
                    listView.setAdapter(adapter);
                    RequestsFragment.fixListHeight(adapter, listView);
                    // keep only one group expanded at a time
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int i) {
                            int count = adapter.getGroupCount();
                            for (int j = 0; j < count; j++) {
                                if (j != i) {
                                    listView.collapseGroup(j);
                                }
                            }
                        }
                    });


                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Stops once the last page is loaded; for example, totalPages 3 with
                            // pageNumber 3 just ends the spinner.
                            if (totalPages <= pageNumber) {
                                listView.finishLoadMore();
                                return;
                            }
                            if (totalPages > pageNumber) {
                                pageNumber++;
                            } else {
                                pageNumber = totalPages;
                            }
                            String urlLeave = RequestsFragment.this.urlSettings + "/DB/Include/API-V2/GetResignationAPI.php";
                            // Same query as in reload, but carrying the incremented page number.
                            urlLeave = RequestsFragment.this.getActivity()
                                    .getResources()
                                    .getString(R.string.language)
                                    + "&companyCode="
                                    + companyCode
                                    + "&branchCode="
                                    + branchCode
                                    + "&sharedKey="
                                    + sharedKey
                                    + "&employeeCode="
                                    + EmployeeCode
                                    + "&password="
                                    + employeePassword
                                    + "&sourceChannel=" + AppConstants.platform + "&pageNum="
                                    + pageNumber
                                    + "&resultPerPage=15&encryptAttachments=1&return=2";

                            // This fetch appends to requests, and its "full" result takes the
                            // branch below, since pageNumber is now above 1.
                            RequestsFragment
                                    .this
                                    .fetchRequests(urlLeave);

                        }

                    });

                } else {



                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // The adapter receives the same list, now holding the old pages plus the new
                    // rows.
                    adapter.setRequests(requests);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }

                loadingImage.setVisibility(View.GONE);

                CustomTextView  noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);

                // INVISIBLE keeps the text's layout space, while VISIBLE in the empty case shows
                // it.
                if (requests!= null && requests.size() >= 1) {
                    noDataText.setVisibility(View.INVISIBLE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }

            } else if (result.equals("empty")) {
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);

                loadingImage.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                // A new adapter is set even when the result is empty, so rows from an earlier
                // adapter are replaced.
                adapter = new RequestsExpandableAdapter3(requests,
                        getActivity(), this);
                listView.setAdapter(adapter);
                RequestsFragment.fixListHeight(adapter, listView);
            } else {
                // The result text itself becomes the dialog message.
                messageDialog = new MessageDialog(getActivity(), result,
                        10);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingImage.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requests,
                        getActivity(), this);
                listView.setAdapter(adapter);
                RequestsFragment.fixListHeight(adapter, listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    /**
     * The button is re-enabled only when building or sending the request throws right away.
     */
    public void withdrawRequest(View button, String assignmentNo, String assignmentID, String taskCode) {

        // Returns at once when the helper reports no internet connection.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            // assignmentID is sent as internalSerial and taskCode as transactionType.
            String urlLeave = (getResources()).getString(R.string.language)
                    + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                    + "&sharedKey=" + sharedKey + "&employeeCode=" + EmployeeCode
                    + "&password=" + employeePassword + "&internalSerial=" + assignmentID + "&transactionType="
                    + taskCode + "&sourceChannel=" + AppConstants.platform + "&return=2";

            String key = AppUtils.generateRandomAlphanumeric();
            String encryptedPayload = AppUtils.encryptAes(urlLeave, key);

            String realm = (String) session.getSettingsValues().get("urlSettings");


            loadingImage.setVisibility(View.VISIBLE);


            ApiClient.createRoutes(getContext(), realm)
                    .withdrawRequestAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedPayload, companyCode, realm)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            loadingImage.setVisibility(View.GONE);
                            // The dialog may have closed while the call was in flight, so nothing
                            // below runs then.
                            if (!isAdded())
                                return;
                            JSONObject jsonObject = null;
                            String State = "";

                            try {
                                jsonObject = new JSONObject((String) response.body());
                                State = jsonObject.getString("status");

                                // On status "1" paging is reset and the list is emptied at once,
                                // before reload fetches page 1 again.
                                if (State.equals("1")) {
                                    pageNumber = 1;
                                    totalPages = 1;

                                    requests.clear();
                                    adapter.notifyDataSetChanged();
                                    reload();
                                } else {
                                    // Any other status value is shown to the user as it is.
                                    new MessageDialog(getActivity(),
                                            jsonObject.getString("status"),
                                            2).show(getChildFragmentManager(), "pop");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    // The generic error appears only when no usable status was
                                    // read; if a status was read and the failure came later,
                                    // nothing more is shown.
                                    if (jsonObject == null || !jsonObject.has("status") || jsonObject.getString("status").length() == 0) {
                                        new MessageDialog(getActivity(), getString(R.string.unknownError),
                                                2).show(getChildFragmentManager(), "pop");
                                    }
                                } catch (JSONException e1) {
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            loadingImage.setVisibility(View.GONE);

                            t.printStackTrace();
                            if (!isAdded())
                                return;
                            try {
                                messageDialog = new MessageDialog(getActivity(),
                                        getResources().getString(R.string.unknownError),
                                        2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception e) {
                                Toast.makeText(
                                        getActivity(),
                                        ""
                                                + getResources().getString(
                                                R.string.unknownError),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });


        } catch (Exception e) {
            (button).setEnabled(true);
        }
    }


}
