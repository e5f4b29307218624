/*
 * Dialog that lists the employee's PF loan workflow requests page by page and sends withdraw or
 * cancel actions for one. onCreateView reads company and login values from LocalStore, and each
 * onResume calls fetchRequests, which clears requests, resets to page one and passes an encrypted
 * query to loadRequests. loadRequests appends parsed items, derives pageCount from the server's
 * record total and calls showState, which builds the adapter on page one or notifies it later. The
 * load-more listener advances pageNumber and repeats the load, and submitApproval reloads from
 * page one when an action succeeds.
 */
package app.loanrequest;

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
import com.google.gson.JsonObject;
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

import org.json.JSONObject;

public class PfLoanRequestsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Accumulates items across pages; only fetchRequests, directly or after a successful approval,
     * clears it.
     */
    public ArrayList requests;
    public ViewGroup rootView;
    public ImageView loadingView;
    public String companyCode;
    /**
     * pageCount is recomputed from the record total on every load and set to 0 when nothing comes
     * back; pageNumber is the last page requested, counting from 1.
     */
    public int pageCount = 1;
    public int pageNumber = 1;
    public String branchCode ;
    public String sharedKey ;
    public String employeeCode;
    public String employeePassword ;
    public RequestsAdapter adapter ;
    public LocalStore session;
    public String baseUrl;
    public MessageDialog dialog ;

    // Sizes the list to the height of seven group rows
    public static void setListHeight(RequestsAdapter listAdapter, CustomExpandableListView listView) {
        listAdapter.getGroupCount();
        int totalHeight = 0;
        // Only group 0 is measured, so the height is seven times that row whatever the real group
        // count: a 120-pixel row gives 840 pixels.
        View groupItem = listAdapter.getGroupView(0, false, null, listView);
        // Zero specs mean unspecified, so the row reports its natural size.
        groupItem.measure(0, 0);

        totalHeight += groupItem.getMeasuredHeight() * 7;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight ;
        listView.setLayoutParams(params);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Only the WRAP_CONTENT height of these params is used; the width is worked out below from
        // the screen.
        params.copyFrom(requireDialog().getWindow().getAttributes());

        DisplayMetrics metrics= getResources().getDisplayMetrics();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;


        int normalDeviceWidth = (int) (metrics.widthPixels*0.75);
        // Portrait gets 90% of the screen width and any other orientation 75%: a 1080-pixel
        // portrait screen gives 972 pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            normalDeviceWidth = (int) (metrics.widthPixels*0.9);
        } else {
            normalDeviceWidth = (int) (metrics.widthPixels*0.75);
        }
        requireDialog().getWindow().setLayout(normalDeviceWidth, params.height);




    }

    @Override
    public void onClick(View v) {
        // Calls the host activity's showHrFragment with 8, then closes this dialog; the host must
        // be a BaseActivityHome or the cast throws.
        if (v.getId() ==   R.id.fab) {


            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(8); dismiss();
        }
    }

    /**
     * These static accessors give the anonymous callbacks and listeners below read access to this
     * fragment's fields.
     */
    public static ArrayList getRequests(PfLoanRequestsFragment fragment) {
        return fragment.requests;
    }
    public static RequestsAdapter getAdapter(PfLoanRequestsFragment fragment) {
        return fragment.adapter;
    }

    public static String getBaseUrl(PfLoanRequestsFragment fragment) {
        return fragment.baseUrl;
    }

    public static String getCompanyCode(PfLoanRequestsFragment fragment) {
        return fragment.companyCode;
    }

    public static String getBranchCode(PfLoanRequestsFragment fragment) {
        return fragment.branchCode;
    }

    public static String getSharedKey(PfLoanRequestsFragment fragment) {
        return fragment.sharedKey;
    }

    public static String getEmployeeCode(PfLoanRequestsFragment fragment) {
        return fragment.employeeCode;
    }

    public static String getEmployeePassword(PfLoanRequestsFragment fragment) {
        return fragment.employeePassword;
    }


    public PfLoanRequestsFragment() {
        // Required empty public constructor

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before the window gets content, so this runs before
        // inflating.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_business_trip2, container, false);
        loadingView = rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        listView.finishLoadMore();
        com.melnykov.fab.FloatingActionButton floatingActionButton = (com.melnykov.fab.FloatingActionButton)rootView.findViewById(R.id.fab);
        // Attaching the button to the list lets the library hide and show it as the list scrolls.
        floatingActionButton.attachToListView(listView);
        floatingActionButton.setOnClickListener(this);
        DisabledTextView title =(DisabledTextView) rootView.findViewById(R.id.tvHeader);
        title.setText(LanguageManager.getInstance().translate("dic_PF_Loan_Request",getResources().getString(R.string.mainTitle_PF_Loan_Request)));
        session = new LocalStore(getActivity());
        HashMap hashMap = session.getSettingsValues();
        // Missing settings or login maps leave these fields null, and they then appear as the text
        // "null" in every query string.
        if (hashMap != null) {
            companyCode = (String) hashMap.get("companyCode");
            branchCode = (String) hashMap.get("branchCode");
            baseUrl = (String) hashMap.get("urlSettings");
            sharedKey = (String) hashMap.get("sharedKey");

        }

        HashMap hashMap2 = session.getLoginValues();
        if (hashMap2 != null) {
            employeeCode = (String) hashMap2.get("employeeCode");
            employeePassword = (String) hashMap2.get("employeePassword");
        }
        // Created here so that fetchRequests, called from onResume, can clear it.
        requests = new ArrayList();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a RequestsFragment registered under its class-name tag is told to reset its popup
        // guard; if none is attached, nothing happens.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if(requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from page one.
        fetchRequests();

    }
    public final void submitApproval(String queryString, final View button) {
        // Each call uses a fresh random key; the encoded key is sent twice with the ciphertext,
        // company code and server address.
        String key = AppUtils.generateRandomAlphanumeric();
        String dataQryStringEncrypted = AppUtils.encryptAes(queryString, key);
        String url2 = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        retrofit2.Call<String> input = ApiClient.createRoutes(getContext(), url2).workflowApprovalAPI(ParamEncoder.encode(key), ParamEncoder.encode(key),
                dataQryStringEncrypted, companyCode, url2);
        input.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable e) {
                // On failure the spinner is hidden, the generic error is shown (as a toast if the
                // dialog fails), and the caller's button is re-enabled.
                loadingView.setVisibility(View.GONE);
                e.printStackTrace();
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e1) {
                    android.widget.Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), android.widget.Toast.LENGTH_LONG).show();
                }
                button.setEnabled(true);
            }

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingView.setVisibility(View.GONE);
                // The button is re-enabled before parsing, so it is usable again whatever the body
                // holds.
                button.setEnabled(true);
                String responseTemp = response.body();
                JSONObject object = null;
                try {
                    object = new JSONObject(responseTemp);
                    // Status "1" resets paging, empties the list and fetches page one again; any
                    // other status value is itself shown as the message.
                    if (object.getString("status")
                            .equals("1")) {
                        pageNumber = 1;
                        pageCount = 1;
                        getRequests(PfLoanRequestsFragment.this).clear();
                        getAdapter(PfLoanRequestsFragment.this).notifyDataSetChanged();
                        reloadRequests(PfLoanRequestsFragment.this);
                    } else {
                        MessageDialog dialog = new MessageDialog(getActivity(), object.getString("status"), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null body, invalid JSON or a missing status field lands here, and each
                    // case shows the generic error.
                    if (responseTemp == null || responseTemp.length() == 0) {
                        MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    } else {
                        MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                }
            }
        });
    }
    /**
     * Entry point the load-more listener uses to fetch the next page.
     */
    public static void startLoadRequests(PfLoanRequestsFragment fragment, String str) {
        fragment.loadRequests(str);
    }
    /**
     * str is the plain query and is encrypted with a new random key before sending; results are
     * appended, so starting over needs requests cleared first.
     */
    public final void loadRequests(String str) {
        String key = AppUtils.generateRandomAlphanumeric();
        String  dataQryStringEncrypted = AppUtils.encryptAes(str, key);
        String url2 = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        retrofit2.Call<String > input = ApiClient.createRoutes(getContext(), url2).getRequestsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key),
                 dataQryStringEncrypted, companyCode, url2);
        input.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable e) {
                loadingView.setVisibility(View.GONE);
                e.printStackTrace();
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e1) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    // Gson returns null for a null body, which skips the loop; with nothing
                    // accumulated, the empty state is shown.
                    JsonArray jsonArray =  new Gson().fromJson(response.body(),JsonArray.class);
                    RequestsItem requestsItem;
                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.size(); i++) {
                            requestsItem = new RequestsItem();
                            // An element that isn't a JSON object throws and ends in the catch
                            // below.
                            JsonObject obj = jsonArray.get(i).getAsJsonObject();
                            JsonParser parser = new JsonParser();
                            ArrayList items = parser.parseComplexItems(obj);
                            requestsItem.setRequestItems(items);
                            getRequests(PfLoanRequestsFragment.this).add(requestsItem);
                        }
                    }
                    // This checks the whole accumulated list, not just the page that just arrived.
                    if (getRequests(PfLoanRequestsFragment.this).size() == 0) {
                        pageCount = 0;
                        showState("empty");
                    } else {
                        double  numberOfRecords = 0;
                        // Each item carries numberOfRecords, and the loop keeps the value from the
                        // last item.
                        for (int t = 0; t < getRequests(PfLoanRequestsFragment.this).size(); t++) {
                            RequestsItem item = (RequestsItem) getRequests(PfLoanRequestsFragment.this).get(t);
                            numberOfRecords = Double.parseDouble(AppUtils.getRequestValue(item, "numberOfRecords"));

                        }
                        // Dividing a double keeps the fraction for ceil: 32 records give 32 / 15 =
                        // 2.13, rounded up to 3 pages. The 15 matches resultPerPage in the
                        // queries.
                        pageCount = (int) Math.ceil(numberOfRecords / 15);

                        showState("full");
                    }
                } catch (Exception e) {
                    // Any parse failure, including a numberOfRecords that isn't a number, sends
                    // the generic error text to showState's message branch.
                    showState(getResources().getString(R.string.unknownError));

                }
            }
        });
    }

    public final void fetchRequests() {
        // Starting over means dropping accumulated items and going back to page one before the
        // query is built.
        requests.clear();
        pageNumber = 1;
        // This address is only logged; loadRequests takes the server address from stored settings.
        String server_url2 = baseUrl + "/DB/Include/API-V2/" + "getRequestsapi.php";
        // resultPerPage=15 matches the divisor used for pageCount, and transFilter limits results
        // to PFLoans.
        String request2 = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber + "&resultPerPage=15&encryptAttachments=1&transFilter=PFLoans&return=2";
        Logger.debug("urlPFLoan", server_url2);
        loadRequests(request2);

    }


    // Fills the list view with the loaded requests
    public void showState(String STATE) {
        try {
            // A null STATE skips this branch and then fails on equals below; the exception is
            // caught and only printed.
            if ((STATE != null) && (STATE.equals("full"))) {
                // Page one gets a fresh adapter, height and listeners; later pages reuse the
                // adapter in the else branch.
                if (pageNumber == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = (new RequestsAdapter(requests, getActivity(), this));
                    listView.setAdapter(adapter);
                    setListHeight(adapter, listView);

                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int whichgroup) {

                            // Collapsing every other group keeps at most one group expanded.
                            int count = getAdapter(PfLoanRequestsFragment.this).getGroupCount();
                            for (int k = 0; k < count; k++) {
                                if (k != whichgroup) {
                                    listView.collapseGroup(k);
                                }
                            }
                        }
                    });

                    // Loads the next page when the end of the list is reached.
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // With pageCount 3, successive calls raise pageNumber to 2 and then 3,
                            // and the next call only finishes the load-more state.
                            if (pageCount <= pageNumber) {
                                listView.finishLoadMore();
                            } else {

                                if (pageCount > pageNumber) {
                                    // pageNumber is advanced before the request goes out; the
                                    // response appends its items and showState then takes the
                                    // later-page branch.
                                    pageNumber = pageNumber + 1;
                                } else {
                                    pageNumber = pageCount;
                                }
                                String server_url = getBaseUrl(PfLoanRequestsFragment.this);
                                String request = PfLoanRequestsFragment.this.getActivity().getResources().getString(R.string.language) + "&companyCode=" + getCompanyCode(PfLoanRequestsFragment.this) + "&branchCode=" + getBranchCode(PfLoanRequestsFragment.this) + "&sharedKey=" + getSharedKey(PfLoanRequestsFragment.this) + "&employeeCode=" + getEmployeeCode(PfLoanRequestsFragment.this) + "&password=" + getEmployeePassword(PfLoanRequestsFragment.this) + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNumber + "&resultPerPage=15&encryptAttachments=1&transFilter=PFLoans&return=2";
                                startLoadRequests(PfLoanRequestsFragment.this,request);


                            }
                        }
                    });
                } else {

                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    //Notifying the adapter of the datasource changes.
                    this.adapter.setRequests(requests);
                    this.adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }

                //Hiding the loading bar when the data is fully loaded with out any additional items to be populated.
                loadingView.setVisibility(View.GONE);

                //Showing the no data text view only when the list is empty.
                CustomTextView noDataTxt = (CustomTextView) rootView.findViewById(R.id.noDataText);
                // With items present the empty-text view is made invisible rather than gone, so it
                // still keeps its space.
                if ((requests == null) || (requests.size() < 1)) {
                    noDataTxt.setVisibility(View.VISIBLE);
                } else {
                    noDataTxt.setVisibility(View.INVISIBLE);

                }
            } else if (STATE.equals("empty")) {
                CustomTextView noDataTxt = (CustomTextView) rootView.findViewById(R.id.noDataText);
                noDataTxt.setVisibility(View.VISIBLE);
                //Hiding the loading bar when there is no data.
                loadingView.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                // Even with no data, a fresh adapter over the empty list replaces any earlier one.
                adapter = (new RequestsAdapter(requests, getActivity(), this));

                listView.setAdapter(adapter);
                setListHeight(adapter, listView);
            } else {
                //Any other state is an error message to show.
                dialog = new MessageDialog(getActivity(), STATE, 10);
                // STATE here is the error text itself, shown in a dialog, after which the list is
                // rebuilt over whatever requests already holds.
                dialog.show(getChildFragmentManager(), "pop");
                loadingView.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = (new RequestsAdapter(requests, getActivity(), this));

                listView.setAdapter(adapter);
                setListHeight(adapter, listView);
            }
        } catch (Exception e) {
            // Any exception while updating the views is printed and swallowed, leaving the screen
            // as it was.
            e.printStackTrace();
        }


    }

    /**
     * Used from submitApproval's success path to restart from page one.
     */
    public static void reloadRequests(PfLoanRequestsFragment fragment) {
        fragment.fetchRequests();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void requestCancellation( final View button, final String workflowSerial, final String workflowBranchCode, final String transactionType) {
        // A true result from showNoInternetDialog returns before anything is sent, and the button
        // is not re-enabled on that path.
        if(AppUtils.showNoInternetDialog(getActivity()))
            return;
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            // Differs from withdrawRequest only in approvalAction -8 and the added
            // transactionType.
            String security = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + workflowSerial + "&transactionType=" + transactionType + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=-8&sourceChannel=" + AppConstants.platform + "&return=2";
            submitApproval(security,button);
        } catch (Exception e) {
            // Only exceptions thrown while building or enqueuing reach here; network outcomes
            // re-enable the button in submitApproval's callbacks.
            button.setEnabled(true);
        }
    }

    public void withdrawRequest(final View button, final String workflowSerial, final String workflowBranchCode) {
        if(AppUtils.showNoInternetDialog(getActivity()))
            return;
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            // Same query as requestCancellation, but with approvalAction=8 and no transactionType.
            String security = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=8&sourceChannel=" + AppConstants.platform + "&return=2";
            submitApproval(security,button);
        } catch (Exception e) {
            button.setEnabled(true);
        }
    }

}
