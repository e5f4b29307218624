/*
 * Shows the user's overtime requests in a windowed list that loads 15 results per page and can
 * cancel or withdraw a request. onResume resets paging and calls loadRequests, which encrypts the
 * query with a fresh random key and sends it asynchronously. The callback parses the JSON array
 * into RequestsItem objects appended to requestsList and derives pageCount from the reported
 * record total. It then hands a state string to updateListState, which builds or refreshes the
 * adapter and installs the load-more listener that fetches later pages. Cancel and withdraw post
 * through sendApproval and reload page one on success.
 */
package app.overtime;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OvertimeRequestsFragment extends BaseFragment implements View.OnClickListener
{
    private ViewGroup v;
    private String companyCode, branchCode, employeeCode, employeePassword, sharedKey, baseUrl;

    /**
     * Accumulates items across pages. loadFirstPage and a successful approval clear it, and the
     * adapter is built over this same list.
     */
    private ArrayList requestsList;
    /**
     * pageNum is the page last requested and pageCount the total derived from the server's record
     * count; load-more stops once pageCount is not above pageNum.
     */
    int pageNum = 1, pageCount = 1;
    /**
     * Created in updateListState when page one arrives, when the list is empty, or on an error;
     * later pages reuse it through setRequests.
     */
    private RequestsExpandableAdapter3 adapter;
    private ImageView loadingImage;
    private LocalStore ls;

    private MessageDialog errorDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getHostActivity().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only the height from these copied attributes is used below; the width is computed from
        // the display.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Window takes 75% of the screen width, 90% in portrait
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        // For a 1080 px wide screen this gives 972 px in portrait, and for a 1920 px wide
        // landscape screen 1440 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        getHostActivity().getWindow().setLayout(width, params.height);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before content is added to the window, so this
        // stays ahead of inflating and attaching the layout.
        getHostActivity().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        v = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingImage = (ImageView)v.findViewById(R.id.loadingImageView);
        CustomExpandableListView listView = (CustomExpandableListView) v.findViewById(R.id.onlineRequestsListView);
        listView.finishLoadMore();
        FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.fab);
        // The button hides and shows as the list scrolls.
        fab.attachToListView(listView);
        fab.setOnClickListener(this);
        DisabledTextView header = (DisabledTextView) v.findViewById(R.id.tvHeader);
        header.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_over_time_request), getResources().getString(R.string.over_time_request)));

        ls = new LocalStore(getActivity());
        HashMap<String, String> siteSettings = ls.getSettingsValues();

        // If either stored map is null, the matching fields stay null and go into the query
        // strings as they are.
        if (siteSettings != null) {
            companyCode = siteSettings.get("companyCode");
            branchCode = siteSettings.get("branchCode");
            baseUrl = siteSettings.get("urlSettings");
            sharedKey = siteSettings.get("sharedKey");

        }
        HashMap<String, String> userValues = ls.getLoginValues();
        if (userValues != null) {
            employeeCode = userValues.get("employeeCode");
            employeePassword = userValues.get("employeePassword");
        }

        // Created here so that loadFirstPage, run from onResume after this method, can clear it.
        requestsList = new ArrayList();
        return v;
    }

    /**
     * Measures group 0 with an unspecified size and makes the list seven rows tall; a 120 px row
     * gives an 840 px list.
     */
    public static void fitListHeight(RequestsExpandableAdapter3 adapter, CustomExpandableListView listView) {
        adapter.getGroupCount();
        int height = 0;
        View item = adapter.getGroupView(0, false, null, listView);
        item.measure(0, 0);
        height = item.getMeasuredHeight();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 7* height;
        listView.setLayoutParams(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks up the parent by its class-name tag and lets it reset its popup guard, if it is
        // present.
        RequestsFragment parentFragment = (RequestsFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(RequestsFragment.class.getName());

        if (parentFragment != null) {
            parentFragment.resetPopupGuard();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts from page one, so the list is refetched whenever the fragment
        // comes back to the foreground.
        loadFirstPage();
    }

    private void loadFirstPage(){

        requestsList.clear();
        pageNum = 1;
        pageCount = 1;
        // This link is only logged; loadRequests reads the base URL from the stored settings
        // itself.
        String link = baseUrl + "/DB/Include/API-V2/getRequestsapi.php";
        // The query starts with the language resource value, and its resultPerPage of 15 must
        // match the divisor used for pageCount in the response handler.
        String parameters = getResources().getString(R.string.language)+
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&pageNum=" + pageNum +
                "&resultPerPage=15&encryptAttachments=1&transFilter=overtime&return=2";

        Logger.debug("ovrertimeurl", link);
        loadRequests(parameters);
    }

    /**
     * A new random key is generated on each call and used to AES-encrypt the query. The same
     * encoded key is passed as both key arguments alongside the ciphertext, company code and base
     * URL. The loading image stays visible until the callback runs.
     */
    private void loadRequests(final String params){
        String chiperKey = AppUtils.generateRandomAlphanumeric();
        final String encrypted = AppUtils.encryptAes(params,chiperKey);

        HashMap settingsValues = ls.getSettingsValues();

        // Shadows the field of the same name with a fresh read from the stored settings.
        final String baseUrl = (String) settingsValues.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        String firstkey = ParamEncoder.encode(chiperKey);
        String secondkey = ParamEncoder.encode(chiperKey);
        Call<String> call = ApiClient.createRoutes(getContext(), baseUrl).getRequestsAPI(firstkey,secondkey, encrypted, companyCode, baseUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                try {

                    String jsonResponse = response.body();
                    Gson gson = new Gson();
                    // Gson returns null for a null body, which leaves the list unchanged and, on
                    // page one, leads to the empty state. A body that is not a JSON array throws
                    // and ends in the catch block.
                    JsonArray jo2 = gson.fromJson(jsonResponse, JsonArray.class);
                    if (jo2 != null) {
                        for (int i = 0; i < jo2.size(); i++) {
                            RequestsItem leaveRequest = new RequestsItem();
                            // Items are appended, so each later page extends what earlier pages
                            // loaded.
                            leaveRequest.setRequestItems(new JsonParser().parseComplexItems(jo2.get(i).getAsJsonObject()));
                            requestsList.add(leaveRequest);
                        }
                    }

                    // Zero items on page one sets pageCount to 0, which makes any later load-more
                    // stop at once.
                    if( requestsList.size() == 0 ){
                        pageCount = 0;
                        updateListState("empty");
                    } else {
                        double numRequests = 0 ;
                        for( int i = 0 ; i < requestsList.size() ; i++ ){
                            // The loop keeps the value from the last item, and parseDouble throws
                            // on non-numeric text, which lands in the catch block. With 37
                            // records, ceil(37 / 15) = ceil(2.47) gives 3 pages.
                            numRequests = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requestsList.get(i), "numberOfRecords"));
                        }
                        pageCount = (int) ( Math.ceil(numRequests / 15) ); // 15 result per page
                        updateListState("full");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // getString needs an attached fragment, so a detached one falls back to the
                    // empty state instead of an error message.
                    updateListState(isAdded() ? getString(R.string.unknownError) : "empty");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);

                t.printStackTrace();
                // Skips all UI work once the fragment has left its activity.
                if( isAdded() ) {
                    // A failed page is requested again on the next load-more.
                    if (pageNum > 1)
                        pageNum -= 1;
                    ((CustomExpandableListView) v.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                    try {
                        // If showing the dialog throws, a long toast carries the same message.
                        errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");
                    } catch(Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    /**
     * "full" renders the loaded items, "empty" shows the no-data text over an empty adapter, and
     * any other string is shown as an error message before the list is reset.
     */
    public void updateListState(String requestsState){
        try {
            if (requestsState != null && requestsState.equals("full")) {
                // Page one builds a new adapter and attaches both listeners. Later pages only
                // refresh the existing adapter and end the load-more spinner.
                if (pageNum == 1) {
                    final CustomExpandableListView list = (CustomExpandableListView) v.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsExpandableAdapter3(requestsList, getActivity(), this);
                    list.setAdapter(adapter);
                    fitListHeight(adapter, list);
                    // Expanding one group collapses every other, so at most one request is open at
                    // a time.
                    list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int itemCount = adapter.getGroupCount();
                            for (int i=0; i<itemCount; i++) {
                                if (i != groupPosition)    {
                                    list.collapseGroup(i);
                                }
                            }
                        }
                    });
                    list.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // With pageCount 3 and pageNum 3 this ends the spinner and sends
                            // nothing.
                            if ( pageCount <= pageNum ) {
                                list.finishLoadMore();
                                return;
                            }
                            if ( pageCount > pageNum ) {
                                pageNum += 1;
                            } else {
                                pageNum = pageCount;
                            }

                            // Same query as loadFirstPage except for the advanced pageNum.
                            String params = getResources().getString(R.string.language)+
                                    "&companyCode=" + companyCode +
                                    "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey +
                                    "&employeeCode=" + employeeCode +
                                    "&password=" + employeePassword +
                                    "&sourceChannel=" + AppConstants.platform +
                                    "&pageNum=" + pageNum +
                                    "&resultPerPage=15&encryptAttachments=1&transFilter=overtime&return=2";

                            loadRequests(params);

                        }
                    });
                } else {
                    CustomExpandableListView list = (CustomExpandableListView) v.findViewById(R.id.onlineRequestsListView);

                    // Hands over the same list object, which already holds the appended page.
                    adapter.setRequests(requestsList);
                    adapter.notifyDataSetChanged();
                    list.finishLoadMore();
                }
                loadingImage.setVisibility(View.GONE);
                CustomTextView noDataText = (CustomTextView) v.findViewById(R.id.noDataText);

                // Hide or Show Empty Message
                if( requestsList == null || requestsList.size() < 1 ){
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.INVISIBLE);
                }
            } else if (requestsState.equals("empty")) {
                CustomTextView noDataText = (CustomTextView) v.findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);

                loadingImage.setVisibility(View.GONE);
                final CustomExpandableListView list = (CustomExpandableListView) v.findViewById(R.id.onlineRequestsListView);
                // Still installs an adapter so any earlier rows are replaced by the empty list.
                adapter = new RequestsExpandableAdapter3(requestsList, getActivity(), this);
                list.setAdapter(adapter);
                fitListHeight(adapter,list);
            } else {
                // The state string itself is the dialog message, such as the unknownError text
                // passed from the response handler.
                errorDialog = new MessageDialog(getActivity(), requestsState, 2);
                errorDialog.show(getChildFragmentManager(), "pop");
                loadingImage.setVisibility(View.GONE);

                CustomExpandableListView list = (CustomExpandableListView) v.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requestsList, getActivity(), this);
                list.setAdapter(adapter);
                fitListHeight(adapter, list);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends workflow action -8 with the transaction type for the given workflow serial and branch.
     * It returns early when the no-internet dialog is shown. If building or sending the request
     * throws synchronously, the anchor view is enabled again.
     */
    public void requestCancellation(View anchor, final String workflowSerial,final String wfBranchCode, String transactionType){
        if(AppUtils.showNoInternetDialog(getActivity()))
            return;

        try {
            String params = getResources().getString(R.string.language) +
                    "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode +
                    "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode +
                    "&password=" + employeePassword +
                    "&workflowSerial=" + workflowSerial +
                    "&transactionType=" + transactionType +
                    "&workflowBranchCode=" + wfBranchCode +
                    "&approvalAction=-8&sourceChannel=" + AppConstants.platform + "&return=2";

            sendApproval(params);
        } catch ( Exception e ){
            anchor.setEnabled(true);
        }

    }

    /**
     * Sends workflow action 8, without a transaction type, for the given serial and branch, and
     * has the same early return and re-enable behavior as requestCancellation.
     */
    public void withdrawRequest(View view, final String approval, final String approvalBranchCode){
        if(AppUtils.showNoInternetDialog(getActivity()))
            return;

        try {
            String params = getResources().getString(R.string.language) +
                    "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode +
                    "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode +
                    "&password=" + employeePassword +
                    "&workflowSerial=" + approval +
                    "&workflowBranchCode=" + approvalBranchCode +
                    "&approvalAction=8&sourceChannel=" + AppConstants.platform+"&return=2";

            sendApproval(params);
        } catch ( Exception e ){
            view.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The button makes the host activity show HR fragment 2 and then dismisses this one. The
        // cast needs the activity to be of that home type.
        switch(v.getId()){
            case R.id.fab:
                ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(2); dismiss();
                break;
        }
    }

    /**
     * Encrypts and sends the approval query the same way loadRequests does, but to the workflow
     * approval endpoint. The reply is a JSON object whose "status" field decides the outcome.
     */
    private void sendApproval(final String params){
        String chiperKey = AppUtils.generateRandomAlphanumeric();
        final String encrypted = AppUtils.encryptAes(params,chiperKey);

        HashMap settingsValues = ls.getSettingsValues();

        final String baseUrl = (String) settingsValues.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        String firstkey = ParamEncoder.encode(chiperKey);
        String secondkey = ParamEncoder.encode(chiperKey);
        Call<String> call = ApiClient.createRoutes(getContext(), baseUrl).workflowApprovalAPI(firstkey, secondkey, encrypted, companyCode, baseUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                try {
                    String jsonResponse = response.body();
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    String status = jsonObject.getString("status");

                    // Status "1" resets paging and clears the list, then reloads from page one.
                    // Any other status text is shown to the user as is.
                    if (status.equals("1")) {
                        pageNum = 1;
                        pageCount = 1;
                        requestsList.clear();

                        // Notifying before the reload empties the visible list while the first
                        // page is fetched again.
                        adapter.notifyDataSetChanged();
                        loadFirstPage();
                    } else {
                        new MessageDialog(getActivity(), status,2).show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing body, invalid JSON or absent "status" field all end here with the
                    // generic error dialog.
                    new MessageDialog(getActivity(), getString(R.string.unknownError),2).show(getChildFragmentManager(), "pop");
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);

                t.printStackTrace();
                if( isAdded() ) {
                    try {
                        errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
