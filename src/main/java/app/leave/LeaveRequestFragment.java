/*
 * Shows an employee's leave requests in a dialog, page by page, from a workflow server, and lets
 * the user cancel or withdraw a request. onCreateView reads the company, branch, URL and shared
 * key from LocalStore, plus the login credentials, into fields that every later query uses.
 * onResume calls reloadRequests, which resets to page 1 and hands an AES-encrypted query to
 * fetchRequestPage. Each response is appended to requestItems, pageCount is derived from the
 * records' numberOfRecords value, and showResult then builds or refreshes the adapter and the
 * load-more listener. requestCancellation and withdrawRequest send an approval action and, on
 * status "1", clear the list and reload from page 1.
 */
package app.leave;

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

public class LeaveRequestFragment extends BaseFragment implements View.OnClickListener {
    public ImageView loadingImageView;
    public ViewGroup rootView;
    /**
     * Raw list of RequestsItem that is passed to each new RequestsAdapter; the code clears and
     * appends to this same list and then calls notifyDataSetChanged or setRequests so the rows
     * follow it.
     */
    public ArrayList requestItems;
    public RequestsAdapter adapter;
    public LocalStore session;
    public String baseUrl;
    public String employeeCode;
    public String employeePassword;
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public MessageDialog messageDialog;
    /**
     * pageNum is the last page requested and pageCount the total page count derived from
     * numberOfRecords; it is 0 after an empty result, and the load-more listener compares the two.
     */
    public int pageNum = 1;
    public int pageCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so this runs
        // before the view is inflated and returned.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingImageView = rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView onlineRequestsListView = rootView.findViewById(R.id.onlineRequestsListView);
        onlineRequestsListView.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Links the floating button to the list's scrolling; its click is handled by onClick.
        fab.attachToListView(onlineRequestsListView);
        fab.setOnClickListener(this);
        DisabledTextView tvTitle = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
        tvTitle.setText(LanguageManager.getInstance().translate("LeaveRequest",getResources().getString(R.string.Online_Request_title1)));
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = session.getSettingsValues();
        // If no settings are stored these fields stay null, and string concatenation then puts the
        // text "null" into every query.
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            baseUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }
        // The list is created here, and onResume runs after onCreateView in the fragment
        // lifecycle, so reloadRequests always finds it non-null.
        requestItems = new ArrayList();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Asks the host activity to show HR fragment 0 and then dismisses this dialog; the cast
        // throws ClassCastException if the host is not a BaseActivityHome.
        if (v.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(0); dismiss();
        }
    }

    /**
     * Sends approvalAction=-8 for one workflow entry, including its transactionType, and unlike
     * withdrawRequest it does not check connectivity first.
     */
    public void requestCancellation(final View view, String workflowSerial, String workflowBranchCode, String transactionType) {
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            // The query starts with the language resource string and is followed by &name=value
            // pairs built from the stored settings and credentials.
            String getRequest =
                    getResources().getString(R.string.language)
                            + "&companyCode=" + this.companyCode
                            + "&branchCode=" + this.branchCode
                            + "&sharedKey=" + this.sharedKey
                            + "&employeeCode=" + this.employeeCode
                            + "&password=" + this.employeePassword
                            + "&workflowSerial=" + workflowSerial
                            + "&transactionType=" + transactionType
                            + "&workflowBranchCode=" + workflowBranchCode
                            + "&approvalAction=-8&sourceChannel=" + AppConstants.platform + "&return=2";

            // A new random key is made for every call; the ciphertext is sent together with that
            // key, which ParamEncoder encodes and passes in two parameters.
            String key = AppUtils.generateRandomAlphanumeric();
            String encrypted = AppUtils.encryptAes(getRequest, key);
            // Reads urlSettings from the session again rather than using baseUrl; if
            // getSettingsValues returns null the NullPointerException lands in the outer catch
            // below.
            String urlSettings = (String) this.session.getSettingsValues().get("urlSettings");
            // The spinner is shown before enqueueing, and both callbacks hide it again.
            this.loadingImageView.setVisibility(View.VISIBLE);
            ApiClient.createRoutes(getContext(), urlSettings).workflowApprovalAPI(
                    ParamEncoder.encode(key),
                    ParamEncoder.encode(key),
                    encrypted,
                    companyCode, urlSettings).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    loadingImageView.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject((String) response.body());
                        // On status "1" paging is reset and the list is cleared and the adapter
                        // notified, so stale rows disappear before reloadRequests appends page 1.
                        if (jsonObject.getString("status").equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            requestItems.clear();
                            adapter.notifyDataSetChanged();
                            reloadRequests();
                        } else {
                            // Any other status is shown as the dialog's message text.
                            new MessageDialog(getActivity(), jsonObject.getString("status"), 2).show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // A generic error appears only when no usable status was read: for
                            // example, a null or non-JSON body leaves jsonObject null. If the
                            // status was non-empty, the exception came later and no dialog is
                            // shown.
                            if (jsonObject == null || !jsonObject.has("status") || jsonObject.getString("status").length() == 0) {
                                new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException e2) {
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    loadingImageView.setVisibility(View.GONE);
                    t.printStackTrace();
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // The passed view is re-enabled only when building or sending the request throws;
            // neither callback touches it.
            view.setEnabled(true);
        }
    }

    /**
     * Works like requestCancellation but sends approvalAction=8 with no transactionType, and it
     * first checks connectivity.
     */
    public void withdrawRequest(final View view, String workflowSerial,
                                String workflowBranchCode
    ) {
        // When isNoInternetDialog reports true, the method returns before any request is made or
        // the spinner changes, and the view is left as it was.
        if (AppUtils.isNoInternetDialog(getActivity())) return;
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            String getRequest =
                    getResources().getString(R.string.language)
                            + "&companyCode=" + this.companyCode
                            + "&branchCode=" + this.branchCode
                            + "&sharedKey=" + this.sharedKey
                            + "&employeeCode=" + this.employeeCode
                            + "&password=" + this.employeePassword
                            + "&workflowSerial=" + workflowSerial
                            + "&workflowBranchCode=" + workflowBranchCode
                            + "&approvalAction=8&sourceChannel=" + AppConstants.platform + "&return=2";

            String key = AppUtils.generateRandomAlphanumeric();
            String encrypted = AppUtils.encryptAes(getRequest, key);
            String urlSettings = (String) this.session.getSettingsValues().get("urlSettings");

            this.loadingImageView.setVisibility(View.VISIBLE);
            ApiClient.createRoutes(getContext(), urlSettings).workflowApprovalAPI(
                    ParamEncoder.encode(key),
                    ParamEncoder.encode(key),
                    encrypted,
                    companyCode, urlSettings).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    loadingImageView.setVisibility(View.GONE);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject((String) response.body());

                        // Same status handling as requestCancellation: "1" resets paging and
                        // reloads page 1, and any other status text is shown in a dialog.
                        if (jsonObject.getString("status").equals("1")) {
                            pageNum = 1;
                            pageCount = 1;
                            requestItems.clear();
                            adapter.notifyDataSetChanged();
                            reloadRequests();
                        } else {
                            new MessageDialog(getActivity(), jsonObject.getString("status"), 2).show(getChildFragmentManager(), "pop");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            // Only a missing or empty status leads to the generic error dialog; an
                            // exception after a valid status shows nothing.
                            if (jsonObject == null || !jsonObject.has("status") || jsonObject.getString("status").length() == 0) {
                                new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
                            }
                        } catch (JSONException e2) {
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    loadingImageView.setVisibility(View.GONE);
                    t.printStackTrace();
                    // If the error dialog cannot be built or shown, the Toast fallback carries the
                    // same message.
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if an exception is thrown before the call is enqueued.
            view.setEnabled(true);
        }
    }

    /**
     * Sizes the dialog to 90% of the screen width in portrait and 75% otherwise, with wrap-content
     * height; for example, 1080 px in portrait gives 972 px and 1920 px in landscape gives 1440
     * px.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75d);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9d);
        }
        requireDialog().getWindow().setLayout(dialogWidth, params.height);
    }

    /**
     * Starts over at page 1 and clears the list first, so repeated reloads from onResume never
     * duplicate rows; pageCount is left as it was until the response sets it.
     */
    public final void reloadRequests() {
        this.requestItems.clear();
        this.pageNum = 1;
        // This url is only logged; the request itself goes through the ApiClient routes built from
        // urlSettings.
        String url = this.baseUrl + "/DB/Include/API-V2/getRequestsapi.php";
        // Asks for 15 results per page with the "leaves" filter; the query needs an attached
        // activity because it reads resources through getActivity().
        String params = getActivity().getResources().getString(R.string.language) + "&companyCode=" + this.companyCode + "&branchCode=" + this.branchCode + "&sharedKey=" + this.sharedKey + "&employeeCode=" + this.employeeCode + "&password=" + this.employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + this.pageNum + "&resultPerPage=15" + "&encryptAttachments=1" + "&transFilter=leaves" + "&return=2";
        Logger.debug("urlLeave",url);
        fetchRequestPage(params);
    }

    /**
     * Encrypts the given query with a new random key and calls getRequestsAPI; successful pages
     * are appended to requestItems, so pages build up until reloadRequests clears the list.
     */
    public final void fetchRequestPage(String params) {
        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(params, key);
        String urlSettings = (String) this.session.getSettingsValues().get("urlSettings");
        this.loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getRequestsAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encrypted,
                this.companyCode, urlSettings).enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    int i;
                    // The body is parsed as a JSON array; each element object becomes one
                    // RequestsItem through JsonParser.parseComplexItems. A body that is not an
                    // array throws and ends in the "empty" state.
                    JsonArray result = new Gson().fromJson( (String) response.body(), JsonArray.class);
                    if (result != null) {
                        for (i = 0; i < result.size(); i++) {
                            RequestsItem requestsItem = new RequestsItem();
                            requestsItem.setRequestItems(new JsonParser().parseComplexItems( result.get(i).getAsJsonObject()));
                            requestItems.add(requestsItem);
                        }
                    }
                    // The size is checked after appending, so an empty later page still takes the
                    // "full" branch because earlier pages are kept.
                    if (requestItems.size() == 0) {
                        pageCount = 0;
                        showResult("empty");
                    } else {
                        double numberOfRecords = 0.0d;
                        // Each pass overwrites numberOfRecords, so the value read from the last
                        // item is used; a missing or non-numeric value makes parseDouble throw and
                        // leads to "empty".
                        for (i = 0; i < requestItems.size(); i++) {
                            numberOfRecords = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requestItems.get(i), "numberOfRecords"));
                        }
                        // The server returns 15 results per page
                        pageCount = (int) Math.ceil(numberOfRecords / 15.0d);
                        showResult("full");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing or processing failure is shown as the no-data state.
                    showResult("empty");
                }
            }

            public void onFailure(Call call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // A failed page is requested again on the next load-more.
                if (pageNum > 1) {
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
        });
    }

    /**
     * Handles three cases: "full" shows the list, "empty" shows the no-data text, and any other
     * string is shown in a MessageDialog. A null result skips the first test, throws at
     * result.equals, and is only printed by the catch.
     */
    public void showResult(String result) {
        try {
            if (result != null && result.equals("full")) {
                // The first page builds a new adapter and installs the listeners; later pages only
                // refresh the existing adapter.
                if (this.pageNum == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) this.rootView.findViewById(R.id.onlineRequestsListView);
                    this.adapter = new RequestsAdapter(this.requestItems, getActivity(), this);
                    listView.setAdapter(this.adapter);
                    adjustListHeight(this.adapter, listView);
                    // Keeps at most one group open: expanding group 2 of 5 collapses groups 0, 1,
                    // 3 and 4.
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        public void onGroupExpand(int groupPosition) {
                            int len = adapter.getGroupCount();
                            for (int i = 0; i < len; i++) {
                                if (i != groupPosition) {
                                    listView.collapseGroup(i);
                                }
                            }
                        }
                    });
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // No further page exists once pageNum reaches pageCount; for example,
                            // with pageCount 3 and pageNum 3 it only ends the load-more, and with
                            // pageNum 2 it fetches page 3.
                            if (pageCount <= pageNum) {
                                listView.finishLoadMore();
                            } else {
                                if (pageCount > pageNum) {
                                    pageNum++;
                                } else {
                                    pageNum = pageCount;
                                }
                                // Same query as reloadRequests, but it uses the current pageNum
                                // and reads the fields at the moment loading starts.
                                String params = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&resultPerPage=15" + "&encryptAttachments=1" + "&transFilter=leaves" + "&return=2";
                                fetchRequestPage(params);
                            }
                        }
                    });
                } else {
                    CustomExpandableListView listView = (CustomExpandableListView) this.rootView.findViewById(R.id.onlineRequestsListView);
                    // Later pages hand the adapter the same accumulated list and then end the
                    // load-more so scrolling can request the next page.
                    this.adapter.setRequests(this.requestItems);
                    this.adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                this.loadingImageView.setVisibility(View.GONE);
                CustomTextView view = (CustomTextView) this.rootView.findViewById(R.id.noDataText);
                // INVISIBLE hides the no-data text but keeps its layout space.
                if (this.requestItems == null || this.requestItems.size() < 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                }
            } else if (result.equals("empty")) {
                ((CustomTextView) this.rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                this.loadingImageView.setVisibility(View.GONE);
                CustomExpandableListView listView = (CustomExpandableListView) this.rootView.findViewById(R.id.onlineRequestsListView);
                this.adapter = new RequestsAdapter(this.requestItems, getActivity(), this);
                listView.setAdapter(this.adapter);
                adjustListHeight(this.adapter, listView);
            } else {
                // The result string itself is the dialog message, shown with mode 10, before an
                // adapter over the current list is installed.
                this.messageDialog = new MessageDialog(getActivity(), result, 10);
                this.messageDialog.show(getChildFragmentManager(), "pop");
                this.loadingImageView.setVisibility(View.GONE);
                CustomExpandableListView listView = (CustomExpandableListView) this.rootView.findViewById(R.id.onlineRequestsListView);
                this.adapter = new RequestsAdapter(this.requestItems, getActivity(), this);
                listView.setAdapter(this.adapter);
                adjustListHeight(this.adapter, listView);
            }
        } catch (Exception e2) {
            // Every exception in showResult is only printed, so the screen stays in whatever state
            // it had reached.
            e2.printStackTrace();
            e2.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Sizes the list to seven times the height of its first group row
    public static void adjustListHeight(RequestsAdapter adapter, CustomExpandableListView listView) {
        adapter.getGroupCount();
        // Needs at least one group, because group 0 is measured; measure(0, 0) passes
        // MeasureSpec.UNSPECIFIED for both axes, so the row reports its natural size. For example,
        // an 80 px row gives a 560 px list.
        View listItem = adapter.getGroupView(0, false, null, listView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listItem.getMeasuredHeight() * 7;
        listView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume fetches page 1 again, so the list reflects changes made while the dialog was
        // in the background.
        reloadRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks up a RequestsFragment tagged with its class name in the activity's fragment
        // manager and calls its resetPopupGuard; nothing happens if none is found.
        RequestsFragment f = (RequestsFragment)getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if(f != null)
            f.resetPopupGuard();
    }
}
