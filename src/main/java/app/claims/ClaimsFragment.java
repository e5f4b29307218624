/*
 * Shows a dialog that lists an employee's financial claim requests page by page and lets the user
 * cancel or withdraw one. onCreateView reads company and login values from LocalStore, onResume
 * calls loadFirstPage, and loadClaims sends an AES-encrypted query through ApiClient. The response
 * callback appends parsed RequestsItem objects to requestItems, sets pageCount, and hands off to
 * showListState, which builds the adapter on page 1 and refreshes it on later pages. The list's
 * load-more listener advances pageNum and calls loadClaims again. requestCancellation and
 * withdrawRequest go through sendWorkflowAction, which on success resets paging and reloads from
 * page 1.
 */
package app.claims;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClaimsFragment extends BaseFragment implements View.OnClickListener {

    public ViewGroup rootView;
    public ImageView loadingImage;
    /**
     * Raw list of RequestsItem objects shared with the adapter. loadFirstPage and a successful
     * workflow action clear it, and each response appends to it, so it accumulates across pages.
     */
    public ArrayList requestItems;
    public RequestsAdapter adapter;
    public MessageDialog alertDialog;
    /**
     * Filled from LocalStore in onCreateView. If a map is null these stay null and are
     * concatenated into query strings as the text null.
     */
    public String companyCode, branchCode, baseUrl, sharedKey;
    public String employeeCode, employeePassword;
    public LocalStore preferences;
    /**
     * pageNum is the last page requested and pageCount the total pages derived from the server's
     * record count; load-more stops once pageNum reaches pageCount.
     */
    public int pageNum = 1;
    public int pageCount = 1;

    // Sizes the list so that seven group rows are visible
    public static void limitListHeight(RequestsAdapter adapter, CustomExpandableListView lv) {
        final int NUM_VISIBLE_GROUPS = 7;
        adapter.getGroupCount();

        // Zero measure specs read as UNSPECIFIED, so the first group row reports its natural
        // height; a 120 px row gives the list 840 px.
        View groupItem = adapter.getGroupView(0, false, null, lv);
        groupItem.measure(0, 0);

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = NUM_VISIBLE_GROUPS * groupItem.getMeasuredHeight();
        lv.setLayoutParams(params);
    }


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);

        android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());

        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        // Only this height is read back below; WRAP_CONTENT lets the dialog's height follow its
        // content while the width is set explicitly.
        params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75); //set width to 75% of current screen width
        // Portrait overrides the landscape default: on a 1080 px wide portrait screen the dialog
        // becomes 972 px wide.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90); //set width to 90% of current screen portrait width

        }

        requireDialog().getWindow().setLayout(dialogWidth, params.height);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Opens another screen through the host activity and closes this dialog; the cast requires
        // the host to be BaseActivityHome.
        if (id == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(4); dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, so it comes first here.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView lv = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        lv.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        View.OnClickListener listener = this;

        // Ties the button's show and hide to the list's scrolling, as the FAB library does for
        // attached lists.
        fab.attachToListView(lv);
        fab.setOnClickListener(listener);

        DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);

        tvHeader.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Financial_Claim_Request), getResources().getString(R.string.Financial_Claim_Request)));


        preferences = new LocalStore(getActivity());
        HashMap<String, String> settingsValue = preferences.getSettingsValues();
        if (settingsValue != null) {
            companyCode = settingsValue.get("companyCode");
            branchCode = settingsValue.get("branchCode");
            baseUrl = settingsValue.get("urlSettings");
            sharedKey = settingsValue.get("sharedKey");
        }

        HashMap<String, String> loginValue = preferences.getLoginValues();
        if (loginValue != null) {
            employeeCode = loginValue.get("employeeCode");
            employeePassword = loginValue.get("employeePassword");
        }

        // Created here, before onResume runs loadFirstPage, which clears this list and so needs it
        // to exist.
        requestItems = new ArrayList();
        return rootView;
    }


    public final void loadClaims(String param) {
        // Each request gets a fresh random key. The query is AES-encrypted with it, and the
        // encoded key is sent in two arguments alongside the cipher text, company code and base
        // URL.
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedParam = AppUtils.encryptAes(param, key);

        HashMap<String, String> settingsValue = preferences.getSettingsValues();
        // Re-read from LocalStore on every call; this local shadows the field of the same name.
        String baseUrl = settingsValue.get("urlSettings");

        Context context = getContext();
        // Shown here and hidden at the start of both callbacks.
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(context, baseUrl)
                .getFiniancialClaimRequestsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedParam, companyCode, baseUrl)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        // If building or showing the dialog throws, the same message falls back to
                        // a long Toast.
                        try {
                            alertDialog = new MessageDialog(
                                    getActivity(),
                                    getResources().getString(R.string.unknownError),
                                    2
                            );
                            alertDialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        try {
                            // The body is cast to String and parsed as a JSON array. Gson returns
                            // null for a null body, which skips the loop and leaves the list as it
                            // was.
                            com.google.gson.JsonArray arrRequests = new Gson().fromJson((String) response.body(), com.google.gson.JsonArray.class);
                            if (arrRequests != null) {
                                for (int i = 0; i < arrRequests.size(); i++) {
                                    RequestsItem s = new RequestsItem();
                                    s.setRequestItems(
                                            new JsonParser().parseComplexItems(
                                                    arrRequests.get(i).getAsJsonObject()
                                            )
                                    );
                                    // Appended, not replaced, so later pages extend the rows
                                    // already shown.
                                    getRequestItems(ClaimsFragment.this).add(s);
                                }
                            }


                            // The list is empty only when no earlier page added rows; pageCount
                            // then drops to 0, so load-more never advances.
                            if (getRequestItems(ClaimsFragment.this).size() == 0) {
                                pageCount = 0;
                                showListState("empty");
                            } else {
                                // The page count comes from the record total of the last item
                                double numberOfRecords = 0;
                                for (int i = 0; i < getRequestItems(ClaimsFragment.this).size(); i++) {
                                    numberOfRecords = Double.parseDouble(
                                            AppUtils.getRequestValue(
                                                    (RequestsItem) getRequestItems(ClaimsFragment.this).get(i),
                                                    "numberOfRecords"
                                            )
                                    );
                                }
                                // With resultPerPage=15 in the query, 31 records gives ceil(31 /
                                // 15.0) = 3 pages. A non-numeric value throws and lands in the
                                // catch, which shows the empty state.
                                pageCount = (int) Math.ceil(numberOfRecords / 15.0);

                                showListState("full");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showListState("empty");
                        }
                    }
                });
    }


    @Override
    public void onPause() {
        super.onPause();

        // The companion RequestsFragment is looked up with its class name as the tag; if present,
        // its popup guard is reset when this dialog pauses.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, discarding pages loaded earlier.
        loadFirstPage();
    }

    /**
     * Applies a result to the UI: full fills or refreshes the list, empty shows the no-data text,
     * and any other string is shown as a dialog message. Every branch hides the spinner, and
     * exceptions are only printed.
     */
    public void showListState(String state) {
        try {
            if (state != null && state.equals("full")) {
                // Page 1 builds a new adapter and its listeners; later pages reuse that adapter,
                // so it must already exist when pageNum is above 1.
                if (pageNum == 1) {
                    CustomExpandableListView lv = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                    adapter = new RequestsAdapter(requestItems, getActivity(), this);
                    lv.setAdapter(adapter);

                    limitListHeight(adapter, lv);

                    // Keep only one group expanded at a time
                    lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int groupCount = getAdapter(ClaimsFragment.this).getGroupCount();
                            for (int i = 0; i < groupCount; i++) {
                                if (i != groupPosition) {
                                    lv.collapseGroup(i);
                                }
                            }
                        }
                    });

                    lv.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Once pageNum has reached pageCount, the load-more row is closed and
                            // nothing is fetched. For example, with pageCount 3 the listener
                            // fetches pages 2 and 3, then stops.
                            if (pageCount <= pageNum) {
                                lv.finishLoadMore();
                                return;
                            } else {
                                if (pageCount > pageNum) {
                                    pageNum = pageNum + 1;
                                } else {
                                    pageNum = pageCount;
                                }
                            }

                            getBaseUrl(ClaimsFragment.this);
                            // Repeats loadFirstPage's fields with the advanced pageNum.
                            // resultPerPage must stay 15 to match the division that sets
                            // pageCount.
                            String endUrl = getResources().getString(R.string.language) + "&companyCode=" + getCompanyCode(ClaimsFragment.this) + "&branchCode=" + getBranchCode(ClaimsFragment.this) + "&sharedKey=" + getSharedKey(ClaimsFragment.this) + "&employeeCode=" + getEmployeeCode(ClaimsFragment.this) + "&password=" + getEmployeePassword(ClaimsFragment.this) + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&encryptAttachments=1&resultPerPage=15&return=2";
                            loadClaimsFrom(ClaimsFragment.this, endUrl);

                        }

                    });
                } else {


                    CustomExpandableListView lv = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // Passing the grown list again and notifying redraws the appended rows.
                    adapter.setRequests(requestItems);
                    adapter.notifyDataSetChanged();
                    lv.finishLoadMore();

                }


                loadingImage.setVisibility(View.GONE);
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);

                if (requestItems == null || requestItems.size() < 1) {

                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.INVISIBLE);
                }

            } else if (state.equals("empty")) {
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView lv = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                // The empty state still installs a fresh adapter over requestItems, replacing any
                // earlier one.
                adapter = new RequestsAdapter(requestItems, getActivity(), this);
                lv.setAdapter(adapter);
                limitListHeight(adapter, lv);

            } else {
                // Any state other than full or empty is itself the dialog text.
                alertDialog = new MessageDialog(getActivity(), state, 2);
                alertDialog.show(getChildFragmentManager(), "pop");

                loadingImage.setVisibility(View.GONE);
                CustomExpandableListView lv = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(requestItems, getActivity(), this);
                lv.setAdapter(adapter);
                limitListHeight(adapter, lv);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void loadFirstPage() {
        // Clearing first stops a reload from showing new rows beside those already loaded, since
        // responses append.
        requestItems.clear();
        pageNum = 1;

        String endUrl = (
                getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode +
                        "&sharedKey=" + sharedKey +
                        "&employeeCode=" + employeeCode +
                        "&password=" + employeePassword +
                        "&sourceChannel=" + AppConstants.platform +
                        "&pageNum=" + pageNum +
                        "&encryptAttachments=1&resultPerPage=15" +
                        "&return=2"
        );

        // Assembled only for the debug log. loadClaims receives just the query string and takes
        // its host from LocalStore.
        String url = baseUrl + "/DB/Include/API-V2/getFiniancialClaimRequestsAPI.php";
        loadClaims(endUrl);
        Logger.debug("getFinancilaClaimRequest", url);

    }

    /**
     * Sends approval action -8 with the transaction type for the given workflow. Nothing is sent
     * when showNoInternetDialog returns true, and if building or sending throws, the triggering
     * view is enabled again.
     */
    public void requestCancellation(View view, String workflowSerial, String workflowBranchCode, String transactionType) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        String approvalAsyncTaskUrl;
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");

            approvalAsyncTaskUrl = (
                    getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&workflowSerial=" + workflowSerial +
                            "&transactionType=" + transactionType +
                            "&workflowBranchCode=" + workflowBranchCode +
                            "&approvalAction=-8" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&return=2"
            );
            sendWorkflowAction(approvalAsyncTaskUrl, view);
        } catch (Exception e) {
            view.setEnabled(true);
        }
    }

    /**
     * Same flow as requestCancellation, but with approval action 8 and no transaction type.
     */
    public void withdrawRequest(View view, String workflowSerial, String workflowBranchCode) {
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        String approvalAsyncTaskUrl;
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            approvalAsyncTaskUrl = (
                    getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&workflowSerial=" + workflowSerial +
                            "&workflowBranchCode=" + workflowBranchCode +
                            "&approvalAction=8" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&return=2");

            sendWorkflowAction(approvalAsyncTaskUrl, view);
        } catch (Exception e) {
            view.setEnabled(true);
        }

    }

    /**
     * Encrypts and sends a workflow action with the same per-call key scheme as loadClaims; the
     * triggering view is enabled again when a response arrives.
     */
    public final void sendWorkflowAction(String param, View view) {
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedParam = AppUtils.encryptAes(param, key);

        HashMap<String, String> settingsValue = preferences.getSettingsValues();
        String baseUrl = settingsValue.get("urlSettings");

        Context context = getContext();
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(context, baseUrl)
                .workflowApprovalAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedParam, companyCode, baseUrl)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        try {
                            alertDialog = new MessageDialog(
                                    getActivity(),
                                    getResources().getString(R.string.unknownError),
                                    2
                            );
                            alertDialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            Toast.makeText(
                                    getActivity(),
                                    "" + getResources().getString(R.string.unknownError),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        view.setEnabled(true);
                        String strMessage = (String) response.body();
                        try {
                            JSONObject object = new JSONObject(strMessage);
                            // Status 1 resets paging to page 1, clears the rows, redraws the
                            // adapter and reloads. Any other status value is shown as the dialog
                            // text.
                            if (object.getString("status").equals("1")) {
                                pageNum = 1;
                                pageCount = 1;
                                getRequestItems(ClaimsFragment.this).clear();
                                getAdapter(ClaimsFragment.this).notifyDataSetChanged();
                                reloadFirstPage(ClaimsFragment.this);
                            } else {
                                new MessageDialog(getActivity(), object.getString("status"), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure shows the generic error only when the body was null
                            // or empty; other malformed bodies are just printed.
                            if (strMessage == null || strMessage.length() == 0) {
                                new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Static accessors let the anonymous callbacks and listeners reach this fragment's fields and
     * methods; each reads the current value at call time.
     */
    public static ArrayList getRequestItems(ClaimsFragment claimsFragment) {
        return claimsFragment.requestItems;
    }

    public static RequestsAdapter getAdapter(ClaimsFragment claimsFragment) {
        return claimsFragment.adapter;
    }

    public static String getBaseUrl(ClaimsFragment claimsFragment) {
        return claimsFragment.baseUrl;
    }

    public static String getCompanyCode(ClaimsFragment claimsFragment) {
        return claimsFragment.companyCode;
    }

    public static String getBranchCode(ClaimsFragment claimsFragment) {
        return claimsFragment.branchCode;
    }

    public static String getSharedKey(ClaimsFragment claimsFragment) {
        return claimsFragment.sharedKey;
    }

    public static String getEmployeeCode(ClaimsFragment claimsFragment) {
        return claimsFragment.employeeCode;
    }

    public static String getEmployeePassword(ClaimsFragment claimsFragment) {
        return claimsFragment.employeePassword;
    }

    public static void loadClaimsFrom(ClaimsFragment claimsFragment, String param) {
        claimsFragment.loadClaims(param);
    }

    public static void reloadFirstPage(ClaimsFragment claimsFragment) {
        claimsFragment.loadFirstPage();
    }
}
