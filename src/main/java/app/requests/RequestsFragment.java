/*
 * Shows a dialog that lists the signed-in employee's requests from the server, 15 per page, in an
 * expandable list. onCreateView reads company, branch, URL, key and employee values from
 * LocalStore. Every onResume calls loadFirstPage, which resets the list and calls fetchRequests.
 * fetchRequests encrypts the query, sends it, appends the parsed items to requestList and hands
 * "full" or "empty" to showResult. On page 1, showResult builds the adapter and installs a
 * load-more listener that requests later pages until pageCount is reached. Withdraw and cancel
 * actions post workflow actions and reload from page 1 on success, while printForm opens a letter
 * URL in an outside app.
 */
package app.requests;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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

import app.network2.ApiClient;
import app.network2.JsonParser;
import app.network2.NetworkRequests;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestsFragment extends BaseFragment {
    /**
     * Filled from LocalStore in onCreateView and concatenated as they are into every query string
     * built below.
     */
    public String companyCode,  branchCode, apiUrl, sharedKey,  employeeCode, employeePassword;
    public LocalStore sessionManager;
    /**
     * pageNum is the last page requested, counting from 1. pageCount is the page total worked out
     * in fetchRequests, and it is set to 0 when no items came back.
     */
    public int pageNum=1, pageCount=1;
    public RequestsExpandableAdapter3 adapter;
    /**
     * Holds RequestsItem objects. loadFirstPage replaces it with a new list, fetchRequests appends
     * to it, and showResult passes it to the adapter.
     */
    public ArrayList requestList;
    public ViewGroup rootView;
    public MessageDialog messageDialog;
    public ImageView loadingImage;
    /**
     * Sets the list height to seven times the measured height of the first group row, whatever the
     * group count. Example: a row measuring 120 pixels gives a list 840 pixels tall.
     */
    public static void setListHeight(RequestsExpandableAdapter3 adapter,CustomExpandableListView lv) {
        int groupItemCount = adapter.getGroupCount();

        View itemView = adapter.getGroupView(0, false, null, lv);
        itemView.measure(0, 0); //Everything will be 0 since this is the root element
        // The list is fixed at seven rows' height, so more groups scroll inside it rather than
        // growing the dialog.
        int itemHeight = itemView.getMeasuredHeight()*7;

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = itemHeight;
        lv.setLayoutParams(params);
    }
    /**
     * Opens the URL through an ACTION_VIEW intent in a new task, so another app on the device
     * handles it. The new_window extra is added for whichever app receives the intent.
     */
    public void openUrl(String python_path_url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(python_path_url));
        Bundle extras = new Bundle();
        extras.putBoolean("new_window", true);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Sizes the dialog window to 75% of the screen width in landscape and 90% in portrait, with
     * the height wrapping its content.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.75);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        requireDialog().getWindow().setLayout(width, params.height);
    }
    /**
     * Rebuilds the screen for the new configuration by finishing the host activity and starting it
     * again with its own intent, without the transition animation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("",  "Examplesoft_2019 onConfigurationChanged");
        //reload form
        Intent ii = getActivity().getIntent();
        ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(ii);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title
         requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = (ViewGroup)inflater.inflate(R.layout.fragment_business_trip2, container, false);

        loadingImage = rootView.findViewById(R.id.loadingImageView);
        // Session Manager
        sessionManager = new LocalStore(getActivity());
        // When either map is null, the fields it would fill keep their current values.
        HashMap<String, String> hashMapURL = sessionManager.getCompanyDetails();
        if(hashMapURL!=null){
            companyCode = hashMapURL.get("companyCode");
            branchCode = hashMapURL.get("branchCode");
            apiUrl = hashMapURL.get("urlSettings");
            sharedKey = hashMapURL.get("sharedKey");
        }
        HashMap<String, String> hashMapDetails = sessionManager.getUserDetails();
        if(hashMapDetails!=null){
            employeeCode = hashMapDetails.get("employeeCode");
            employeePassword = hashMapDetails.get("employeePassword");
        }

        DisabledTextView tvHeader = rootView.findViewById(R.id.tvHeader);
        tvHeader.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Title_miscellaneous_requests),
                getResources().getString(R.string.settingsTitle_miscellaneous_requests)));


        return rootView;
    }
    /**
     * Looks up a fragment of the separate class app.dialog.RequestsFragment by its class-name tag
     * and calls its resetPopupGuard whenever this fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        final String TAG = app.dialog.RequestsFragment.class.getName();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(TAG);
        if(prev != null) {
            ((app.dialog.RequestsFragment)prev).resetPopupGuard();
        }

    }
    /**
     * Each resume reloads from page 1, dropping any later pages already loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadFirstPage();
    }

    /**
     * Posts a workflow action. The query is encrypted with encryptAes using fresh random text, and
     * that text is sent encoded as the first two parameters. The URL is read again from LocalStore
     * instead of the apiUrl field. A status of "1" clears the list and reloads page 1. Any other
     * status is shown in a message dialog.
     */
    public final void submitWorkflowAction(String urlParams) {
        String randomText = AppUtils.generateRandomAlphanumeric();
        String encryptedText = AppUtils.encryptAes(urlParams, randomText);
        HashMap<String, String> urlHashMap = sessionManager.getCompanyDetails();
        String apiUrl = urlHashMap.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), apiUrl).workflowApprovalAPI(ParamEncoder.encode(randomText), ParamEncoder.encode(randomText), encryptedText, companyCode, apiUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                String responseString = response.body();
                try {
                    JSONObject jGen = new JSONObject(responseString);
                    String status = jGen.getString("status");
                    if(status.equals("1")) {
                        pageNum=1;
                        pageCount=1;
                        // The old list is cleared and redrawn empty before loadFirstPage swaps in
                        // a new list object for the reload.
                        getRequestList().clear();
                        getAdapter().notifyDataSetChanged();
                        loadFirstPage();
                    }
                    else {
                        // The returned status text itself becomes the dialog message.
                        new MessageDialog(getActivity(), jGen.getString("status"), 2)
                                .show(getChildFragmentManager(), "pop");
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                            .show(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e){
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requests one page of items and appends each parsed item to requestList, so later pages add
     * to what page 1 loaded. The query is encrypted as in submitWorkflowAction. Each array element
     * becomes a RequestsItem through JsonParser.parseComplexItems. showResult is then told "empty"
     * when the whole list holds nothing, and "full" otherwise.
     */
    public final void fetchRequests(String urlParams){
        String randomText = AppUtils.generateRandomAlphanumeric();
        String encryptedText = AppUtils.encryptAes(urlParams, randomText);
        HashMap<String, String> urlHashMap = sessionManager.getCompanyDetails();
        String apiUrl = urlHashMap.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), apiUrl).getOtherRequestsMiscAPI(ParamEncoder.encode(randomText), ParamEncoder.encode(randomText), encryptedText, companyCode, apiUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                String jsonResponse = response.body();
                try{
                    Gson gson = new Gson();
                    JsonArray array = gson.fromJson(jsonResponse, JsonArray.class);
                    // Gson returns null for a null or empty body, so such a response adds no items
                    // and falls through to the empty case.
                    if (null != array) {
                        for (int i = 0; i < array.size(); i++) {
                                RequestsItem mainItem = new RequestsItem();
                                mainItem.setRequestItems(new JsonParser().parseComplexItems(array.get(i).getAsJsonObject()));
                                getRequestList().add(mainItem);
                        }
                    }
                    if (getRequestList().size() == 0) {
                        // A page count of 0 makes the load-more check stop at once.
                        pageCount = 0;
                        try {
                            showResult("empty");
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    } else {
                        // Every item's numberOfRecords is parsed in turn, and only the last value
                        // is kept, so each item is taken to carry the same overall total.
                        double numRecords = 0;
                        for (int i = 0; i < getRequestList().size(); i++) {
                            numRecords = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) getRequestList().get(i), "numberOfRecords"));

                        }
                        // Example: numberOfRecords 37 gives ceil(37 / 15.0) = 3 pages. The divisor
                        // matches resultPerPage=15 in the query.
                        pageCount =(int) Math.ceil(numRecords / 15.0);
                        try {
                            showResult("full");
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                    try {
                        showResult("empty");
                        CustomExpandableListView listView = rootView.findViewById(R.id.onlineRequestsListView);
                        listView.finishLoadMore();
                        new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                                .show(getChildFragmentManager(), "pop");
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // A failed page is requested again on the next load-more.
                if (pageNum > 1)
                    pageNum -= 1;
                ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                try{
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e){
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Starts over with a new empty list at page 1 and requests it. The query begins with the
     * language resource value, and its parameters are joined with "&".
     */
    public final void loadFirstPage(){
        requestList = new ArrayList();
        pageNum = 1;
        Logger.info("",  "Examplesoft_2019 "+getActivity().getResources().getString(R.string.language));
        String sparta = getActivity().getResources().getString(R.string.language)+"&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&pageNum=" + pageNum +
                "&resultPerPage=15" +
                "&encryptAttachments=1" +
                "&return=2";
        fetchRequests(sparta);
    }
    /**
     * Chooses what to show from result. "full" shows the items, building a new adapter on page 1
     * and refreshing the existing one on later pages. "apidoesnotexist" and "empty" rebuild the
     * adapter over requestList. Any other string is shown as a dialog message with type 10.
     */
    public void showResult(String result) {

        if(pageNum==1)
            loadingImage.setVisibility(View.GONE);
        if(result.equals("full")){

            // Update ListView with data
            if(pageNum==1) {
                // Only page 1 creates the adapter and installs the listeners. Later pages reuse
                // them through the else branch.
                final CustomExpandableListView listView = rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsExpandableAdapter3(requestList, getActivity(), this);
                listView.setAdapter(adapter);
                setListHeight(adapter, listView);
                // Expanding a group collapses every other group, so at most one stays open.
                listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        int count = getAdapter().getGroupCount();
                        for (int i = 0; i < count; i++) {
                            if (i != groupPosition) {
                                listView.collapseGroup(i);
                            }
                        }
                    }
                });

                // Load the next page when the list asks for more
                listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // Example: with pageCount 3, a pageNum of 3 stops here, while a pageNum of
                        // 2 moves to 3 and fetches that page.
                        if(pageCount<=pageNum){
                            listView.finishLoadMore();
                            return;
                        }
                        if(pageCount>pageNum){
                            pageNum++;
                        }
                        else {
                            pageNum = pageCount;
                        }
                        String newUrl = apiUrl;
                        // This query matches the one in loadFirstPage except for the page number,
                        // with its parameters in a different order.
                        String sparta = getActivity().getResources().getString(R.string.language)+"&companyCode=" + companyCode +
                                "&branchCode=" + branchCode +
                                "&sharedKey=" + sharedKey +
                                "&employeeCode=" + employeeCode +
                                "&password=" + employeePassword +
                                "&sourceChannel=" + AppConstants.platform +
                                "&pageNum=" + pageNum +
                                "&encryptAttachments=1" +
                                "&resultPerPage=15&return=2";
                       fetchRequests(sparta);
                    }
                });
            }
            else {
                CustomExpandableListView listView = rootView.findViewById(R.id.onlineRequestsListView);
                // The adapter receives the grown list and redraws. finishLoadMore then ends the
                // list's loading state.
                adapter.setRequests(requestList);
                adapter.notifyDataSetChanged();
                // list items added, so stop load more
                listView.finishLoadMore();
            }

        }
        else if(result.equals("apidoesnotexist")) {
            // Shows the apidoesnotexist message with dialog type 10, then still binds a fresh
            // adapter so the list reflects the current requestList.
            messageDialog = new MessageDialog(getActivity(), this.getActivity().getString(R.string.apidoesnotexist),
                    10);
            messageDialog.show(getChildFragmentManager(), "pop");

            final CustomExpandableListView listView = rootView.findViewById(R.id.onlineRequestsListView);
            adapter = new RequestsExpandableAdapter3(requestList,getActivity(),this);
            listView.setAdapter(adapter);
            setListHeight(adapter,listView);
        }
        else if(result.equals("empty")) {
            // This branch is also reached after parse errors, so the no-data text appears only
            // when the list holds nothing.
            CustomTextView nodata = rootView.findViewById(R.id.noDataText);
            if(requestList.size()>0){
                nodata.setVisibility(View.GONE);
            }
            else {
                nodata.setVisibility(View.VISIBLE);
            }


            final CustomExpandableListView listView = rootView.findViewById(R.id.onlineRequestsListView);
            adapter = new RequestsExpandableAdapter3(requestList,getActivity(),this);
            listView.setAdapter(adapter);
            setListHeight(adapter,listView);
        }
        else {
            // Any unrecognised result string is shown directly as the dialog message.
            messageDialog = new MessageDialog(getActivity(), result,
                    10);
            messageDialog.show(getChildFragmentManager(), "pop");
        }
    }

    /**
     * Opens a letter for a request in an outside app. The query uses the passed employee code
     * instead of the signed-in one, is encrypted with TextCipher and is appended to
     * GetLetterToOtherRequestsAPI.php on the stored API URL. The company code added after it comes
     * from NetworkRequests rather than this fragment's field. viewButton is re-enabled only when
     * building or opening the URL throws.
     */
    public void printForm(View viewButton, String serial, String empCodeForLetterRequest, String related) {
        if (AppUtils.showNoInternetDialog(getActivity())) return;
        try{
                String sparta =
                        getResources().getString(R.string.language)+"&companyCode=" + companyCode +
                                "&branchCode=" + branchCode +
                                "&sharedKey=" + sharedKey +
                                "&employeeCode=" + empCodeForLetterRequest +
                                "&password=" + employeePassword +
                                "&wf_serial=" + serial +
                                "&related_letter=" + related +
                                "&sourceChannel=" + AppConstants.platform +
                                "&return=2";
                String queryString = TextCipher.encrypt(sparta);
                // The encrypted query goes in the vars parameter without further encoding.
                String url = apiUrl + "/DB/Include/API-V2/GetLetterToOtherRequestsAPI.php?vars=" + queryString+"&companycode="+ NetworkRequests.companyCode;
                openUrl(url);
        }
        catch(Exception ex){
            viewButton.setEnabled(true);
        }

    }
    /**
     * Posts approvalAction -8 with the given transaction type and workflow branch code. The
     * response is handled as in submitWorkflowAction: status "1" reloads page 1, and other
     * statuses are shown as messages. viewButton is re-enabled only when building or queuing the
     * call throws, not when the network call later fails.
     */
    public void requestCancellation(View viewButton, String serial, String workflowBranchCode, String transactionType) {
            try {
                Logger.info("approvalAsyncTaskUrl",  "Sparta Calling once");
                String sparta = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode +
                        "&sharedKey=" + sharedKey +
                        "&employeeCode=" + employeeCode +
                        "&password=" + employeePassword +
                        "&workflowSerial=" + serial +
                        "&transactionType=" + transactionType +
                        "&workflowBranchCode=" + workflowBranchCode +
                        "&approvalAction=" + -8 +
                        "&sourceChannel=" + AppConstants.platform +
                        "&return=2";

                String randomText = AppUtils.generateRandomAlphanumeric();
                String encryptedText = AppUtils.encryptAes(sparta, randomText);
                HashMap<String, String> urlHashMap = sessionManager.getCompanyDetails();
                String apiUrl = urlHashMap.get("urlSettings");
                loadingImage.setVisibility(View.VISIBLE);
                ApiClient.createRoutes(getContext(), apiUrl).workflowApprovalAPI(ParamEncoder.encode(randomText), ParamEncoder.encode(randomText), encryptedText, companyCode, apiUrl).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingImage.setVisibility(View.GONE);
                        String responseString = response.body();
                        JSONObject jGen = null;
                        try {
                            jGen = new JSONObject(responseString);
                            String status = jGen.getString("status");
                            if(status.equals("1")) {
                                pageNum=1;
                                pageCount=1;
                                getRequestList().clear();
                                getAdapter().notifyDataSetChanged();
                                loadFirstPage();
                            }
                            else {
                                new MessageDialog(getActivity(), jGen.getString("status"), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            // getString needs an attached fragment, so the error dialog is skipped
                            // when the reply arrives after the dialog has been removed.
                            if (isAdded()) {
                                new MessageDialog(getActivity(), getString(R.string.unknownError), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        try{
                            messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e){
                            Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }catch(Exception ex){
                viewButton.setEnabled(true);
        }
    }

    /**
     * Sends approvalAction 8 for the given workflow serial and branch through
     * submitWorkflowAction, after the connectivity check. viewButton is re-enabled only if
     * building the query throws.
     */
    public void withdrawRequest(View viewButton, String serial, String workflowBranchCode) {
        if (AppUtils.showNoInternetDialog(getActivity())) return;
        try {
            String sparta = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode +
                    "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode +
                    "&password=" + employeePassword +
                    "&workflowSerial=" + serial +
                    "&workflowBranchCode=" + workflowBranchCode +
                    "&approvalAction=" + 8 +
                    "&sourceChannel=" + AppConstants.platform +
                    "&return=2";
            submitWorkflowAction(sparta);
        } catch (Exception ex) {
            viewButton.setEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
    }

    /**
     * Used inside the callbacks so they read whatever list and adapter the fields hold when the
     * reply arrives.
     */
    private ArrayList getRequestList() {
        return requestList;
    }

    private RequestsExpandableAdapter3 getAdapter() {
        return adapter;
    }
}
