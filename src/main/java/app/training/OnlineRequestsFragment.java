/*
 * Shows a dialog that pages through the user's training requests fetched from a remote endpoint,
 * and lets the user withdraw or cancel a request. onCreateView reads company and login values from
 * LocalStore, and onResume calls reloadFirstPage. fetchRequests encrypts the query, enqueues the
 * call and appends the parsed items to the shared requestItems list, and showResult then binds
 * that list to the expandable list. pageNum and pageCount are shared between the network callbacks
 * and the load-more listener, which asks for the next page only while pageNum is below pageCount.
 * withdrawRequest and requestCancellation both go through submitApproval, and a successful reply
 * restarts the list from page one.
 */
package app.training;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import java.util.List;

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
import app.util2.TextSanitizer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener, so the floating button can hand control back to the host
 * activity.
 */
public class OnlineRequestsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled from the LocalStore settings in onCreateView; they stay null when no settings map is
     * stored.
     */
    public String companyCode, branchCode, sharedKey, settingsUrl;
    public String employeeCode, employeePassword;
    public LocalStore localStore;
    /**
     * Shared by the error paths and showResult, while the status dialogs in submitApproval use a
     * local variable instead.
     */
    public MessageDialog dialog;
    /**
     * The page most recently requested, starting at 1; it is lowered again when a later page
     * fails, so the next load-more asks for the same page.
     */
    public int pageNum = 1;
    /**
     * The page total reported by the server, from numberOfRecords divided by 15 and rounded up; it
     * is 0 after an empty first page, which stops load-more.
     */
    public int pageCount = 1;
    /**
     * Collects RequestsItem objects across pages. The adapter is given this same list, so clearing
     * it also empties the displayed rows once the adapter is notified.
     */
    public ArrayList requestItems;
    public RequestsAdapter adapter;
    /**
     * Root of the inflated layout, which the callbacks use to find the list, the no-data text and
     * the loading image.
     */
    public ViewGroup viewGroup;
    public ImageView loadingImage;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog's attributes are copied only to take a WRAP_CONTENT height; the width comes
        // from the screen width alone.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(requireDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // In portrait the dialog takes 90% of the screen width, otherwise 75%. A 1080 px wide
        // portrait screen gives 972 px, and a 2000 px wide landscape screen gives 1500 px.
        int width = (int) (displayMetrics.widthPixels * 0.75);
        int height = (int) (displayMetrics.widthPixels * 0.90);
        // Despite their names, height holds the 90% portrait width and width holds the 75%
        // landscape width.
        int dialogWidth = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? height : width;

        requireDialog().getWindow().setLayout(dialogWidth, layoutParams.height);
    }

    @Override
    public void onClick(View v) {
        // Opens the host activity's HR screen with argument 5 and closes this dialog; the cast
        // requires the host to be a BaseActivityHome.
        if (v.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(5); dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog installs this view as its
        // content, so it runs ahead of inflation.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);

        loadingImage = viewGroup.findViewById(R.id.loadingImageView);

        CustomExpandableListView mListView = (CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView);
        mListView.finishLoadMore();

        FloatingActionButton fab = (FloatingActionButton) viewGroup.findViewById(R.id.fab);
        // Ties the button to the list, so it can show and hide as the list scrolls.
        fab.attachToListView(mListView);
        fab.setOnClickListener(this);

        DisabledTextView tvHeader = viewGroup.findViewById(R.id.tvHeader);
        tvHeader.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_TrainingRequest), getResources().getString(R.string.Online_Request_title3)));

        localStore = new LocalStore(getActivity());
        // When either map is missing, the matching fields stay null and are sent that way in the
        // query strings built later.
        HashMap settingValues = localStore.getSettingsValues();
        if (settingValues != null) {
            companyCode = (String) settingValues.get("companyCode");
            branchCode = (String) settingValues.get("branchCode");
            settingsUrl = (String) settingValues.get("urlSettings");
            sharedKey = (String) settingValues.get("sharedKey");

        }
        HashMap userValues = localStore.getLoginValues();
        if (userValues != null) {
            employeeCode = (String) userValues.get("employeeCode");
            employeePassword = (String) userValues.get("employeePassword");
        }
        // Created here because onResume runs after the view exists and calls reloadFirstPage,
        // which clears this list.
        requestItems = new ArrayList();
        return viewGroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finds the RequestsFragment added under its class name and resets its popup guard when
        // this dialog pauses; nothing happens when that fragment is absent.
        RequestsFragment requestsFragment = (RequestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(RequestsFragment.class.getName());
        if (requestsFragment != null) {
            requestsFragment.resetPopupGuard();
        }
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
    public void onResume() {
        super.onResume();
        // The list starts again from the first page.
        reloadFirstPage();
    }

    /**
     * forPost is AES-encrypted with a fresh random key. That key is encoded and sent in the first
     * two arguments, together with the company code and the endpoint URL.
     */
    public final void fetchRequests(String forPost) {
        String random = AppUtils.generateRandomAlphanumeric();
        String encryptedForPost = AppUtils.encryptAes(forPost, random);
        // The base URL is read again from LocalStore, not taken from the settingsUrl field.
        String getResponseStringUrl = (String) localStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), getResponseStringUrl).getTrainingRequestsAPI(ParamEncoder.encode(random), ParamEncoder.encode(random), encryptedForPost, companyCode, getResponseStringUrl)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // The spinner is hidden before parsing, so it goes away whatever the
                        // outcome of the response.
                        loadingImage.setVisibility(View.GONE);
                        try {

                            Gson gson = new Gson();
                            // The body is parsed as a JSON array. On the first page a null result
                            // skips the loop and falls through to the empty case; on a later page
                            // (no body, as on an HTTP error) it fails as a body that does not parse.
                            JsonArray jsonArray = gson.fromJson((String) response.body(), JsonArray.class);
                            if (jsonArray == null && pageNum > 1)
                                throw new JsonParseException("No body for page " + pageNum);
                            if (jsonArray != null) {
                                // Each array element becomes one RequestsItem filled by
                                // JsonParser.parseComplexItems. Items are appended, so each later
                                // page extends the rows from earlier pages.
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    RequestsItem item = new RequestsItem();
                                    ArrayList items = null;
                                    JsonParser parser = new JsonParser();
                                    items = parser.parseComplexItems(jsonArray.get(i).getAsJsonObject());
                                    item.setRequestItems(items);
                                    requestItems.add(item);
                                }
                            }
                            if (requestItems.size() == 0) {

                                pageCount = 0;
                                showResult("empty");
                            } else {
                                // Each pass overwrites count, so only the last item's
                                // numberOfRecords is kept; a value that does not parse as a number
                                // throws into the catch below.
                                double count = 0.0;
                                for (int i = 0; i < requestItems.size(); i++) {
                                    count = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requestItems.get(i), "numberOfRecords"));
                                }
                                // Pages of 15 match resultPerPage in the request: 31 records give
                                // ceil(31 / 15.0) = 3 pages, and 30 records give 2.
                                pageCount = (int) Math.ceil(count / 15);
                                showResult("full");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A later page that failed is requested again on the next load-more,
                            // as in onFailure.
                            if (pageNum > 1) {
                                pageNum -= 1;
                                ((CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                                return;
                            }
                            // A failure on the first page shows the empty state, not an error
                            // dialog.
                            showResult("empty");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {

                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        // A failed page is requested again on the next load-more.
                        if (pageNum > 1) {
                            pageNum -= 1;
                        }
                        ((CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
                        // The dialog needs the fragment to be attached to its activity; once
                        // detached, only the page and list state above is updated.
                        if (!isAdded())
                            return;
                        try {

                            dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                            dialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            // If the dialog can't be shown, the same message is shown as a Toast.
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Sends an approval action built by withdrawRequest or requestCancellation, encrypted the same
     * way as in fetchRequests. The view v is re-enabled as soon as any response arrives, before
     * the attachment check.
     */
    public  void submitApproval(View v, String urlEncoded){
        String random = AppUtils.generateRandomAlphanumeric();
        String encryptedForPost = AppUtils.encryptAes(urlEncoded, random);
        String getResponseStringUrl = (String) localStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), getResponseStringUrl).workflowApprovalAPI(ParamEncoder.encode(random), ParamEncoder.encode(random), encryptedForPost, companyCode, getResponseStringUrl)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        v.setEnabled(true);
                        if (!isAdded())
                            return;
                        try {
                            String encryptedResponse = (String) response.body();



                            // The body is read as a JSON object in which status "1" means success;
                            // any other status text is shown as the dialog message.
                            JSONObject jsonObject = new JSONObject(encryptedResponse);
                            if(jsonObject.getString("status").equals("1")){
                                // On success paging is reset and the displayed list is emptied at
                                // once, and then reloadFirstPage fetches page one again.
                                pageNum = 1;
                                pageCount = 1;
                                requestItems.clear();
                                adapter.notifyDataSetChanged();
                                reloadFirstPage();
                            }else {
                                MessageDialog dialog = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                                dialog.show(getChildFragmentManager(), "pop");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            // Only a missing or empty body gets an error dialog; a body that is
                            // present but is not valid JSON, or has no status, is only logged.
                            if(response.body()==null||((String) response.body()).length()==0){
                                MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                dialog.show(getChildFragmentManager(), "pop");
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

                            dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                            dialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    public final void reloadFirstPage() {
        requestItems.clear();
        pageNum = 1;
        // The query starts with the language resource string and asks for 15 results per page;
        // employeeCode and password pass through TextSanitizer before they are joined in.
        String forPost = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&sourceChannel="
                + AppConstants.platform + "&pageNum=" + pageNum + "&resultPerPage=" + 15 + "&encryptAttachments=1&return=2";

        fetchRequests(forPost);
    }

    /**
     * Fills the adapter with the result or displays an error.
     */
    public void showResult(final String result) {
        try {
            // Callers in this class pass only "full" or "empty"; any other text is shown in a
            // dialog with type 10.
            if (result != null && result.equals("full")) {
                // Page one builds a new adapter and both listeners, and later pages reuse that
                // adapter over the same, now longer, list.
                if (pageNum == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView);
                    adapter = new RequestsAdapter(requestItems, getActivity(), this);
                    listView.setAdapter(adapter);
                    limitListHeight(adapter, listView);

                    // This change the group behaviour so only one group can be expanded at the same time
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int count = adapter.getGroupCount();
                            for (int i = 0; i < count; i++) {
                                if (i != groupPosition) {
                                    listView.collapseGroup(i);
                                }
                            }
                        }
                    });

                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {

                        @Override
                        public void onLoadMore() {
                            int countPage = pageCount;
                            // Example: with pageCount 3, the listener moves pageNum from 1 to 2
                            // and then to 3, and at 3 it only finishes loading. After an empty
                            // first page pageCount is 0, so it never fetches.
                            if (countPage <= pageNum) {
                                listView.finishLoadMore();
                                return;
                            } else if (countPage > pageNum)
                                pageNum++;
                            else
                                pageNum = countPage;

                                // Same parameters as in reloadFirstPage with the new pageNum, in a
                                // different order.
                                String url = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                                        "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                        "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&sourceChannel="
                                        + AppConstants.platform + "&pageNum=" + pageNum + "&encryptAttachments=1&resultPerPage=" + 15 + "&return=2";

                                // Call for next page
                                fetchRequests(url);

                        }
                    });
                } else {
                    final CustomExpandableListView listView = (CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView);

                    // The adapter already holds requestItems, so setRequests passes the same list
                    // and the notification redraws the appended rows.
                    adapter.setRequests(requestItems);
                    adapter.notifyDataSetChanged();
                    // Notify ListView that we are done with loading the new list
                    listView.finishLoadMore();
                }

                loadingImage.setVisibility(View.GONE);
                CustomTextView noDataText = (CustomTextView) viewGroup.findViewById(R.id.noDataText);
                // A "full" result from fetchRequests always comes with a non-empty list, so on
                // that path this hides the no-data text.
                if (requestItems == null || requestItems.size() < 1) {


                    noDataText.setVisibility(View.VISIBLE);

                } else {
                    noDataText.setVisibility(View.GONE);


                }
            } else if (result.equals("empty")) {
                CustomTextView noDataText = (CustomTextView) viewGroup.findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView);
                // A new adapter is built over requestItems as they stand and replaces any earlier
                // one.
                adapter = new RequestsAdapter(requestItems, getActivity(), this);
                listView.setAdapter(adapter);
                limitListHeight(adapter, listView);
            } else {
                // The list is rebuilt after the dialog, so the rows that were already loaded stay
                // on screen behind the message.
                dialog = new MessageDialog(getActivity(), result, 10);
                dialog.show(getChildFragmentManager(), "pop");
                loadingImage.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView) viewGroup.findViewById(R.id.onlineRequestsListView);
                adapter = new RequestsAdapter(requestItems, getActivity(), this);
                listView.setAdapter(adapter);
                limitListHeight(adapter, listView);
            }
        } catch (Exception e) {
            // Any exception raised while binding, including one from limitListHeight, is printed
            // and not rethrown.
            e.printStackTrace();
        }

    }

    /**
     * Takes the same arguments as withdrawRequest plus transactionType. v is re-enabled here only
     * if building or sending the request throws synchronously.
     */
    public void requestCancellation(final View v, final String workflowSerial, final String workflowBranchCode, final String transactionType)  {
        try {
            Logger.info("approvalAsyncTaskUrl","Sparta Calling once");
            // withdrawRequest sends approvalAction=8. This method sends -8 and also adds
            // transactionType.
            submitApproval(v, getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&workflowSerial=" + workflowSerial + "&transactionType="+transactionType+"&workflowBranchCode=" + workflowBranchCode + "&approvalAction=-8&sourceChannel=" + AppConstants.platform + "&return=2");
        } catch (Exception e) {
            v.setEnabled(true);
        }

    }

    public void withdrawRequest(final View v, final String workflowSerial, final String workflowBranchCode) {
        // Returns without sending when showNoInternetDialog reports true. requestCancellation has no
        // such check.
        if (AppUtils.showNoInternetDialog(getActivity())) {return;}
        try {
            Logger.info("approvalAsyncTaskUrl","Sparta Calling once");
            submitApproval(v, getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=8&sourceChannel=" + AppConstants.platform + "&return=2");

        } catch (Exception e) {
            // Puts the button back in use when building or sending the request throws before any
            // response can re-enable it.
            v.setEnabled(true);
        }
    }
    /**
     * Sets the list height to seven times the measured height of group 0, whatever the actual
     * number of groups; a 120 px group row gives 840 px.
     */
    public static void limitListHeight(RequestsAdapter adapter, CustomExpandableListView listView) {
        int numberOfItemsToShow = 7;
        adapter.getGroupCount();
        // Measure only the first group for height
        View groupView = adapter.getGroupView(0, false, null, listView);
        // UNSPECIFIED in both directions lets the row report its natural size, with no limits
        // taken from the list.
        groupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int groupHeight = groupView.getMeasuredHeight();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = groupHeight * numberOfItemsToShow;
        listView.setLayoutParams(params);


    }
}
