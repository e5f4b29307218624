/*
 * Shows a dialog fragment that fetches resignation records page by page from a server and lists
 * them in an expandable list. onCreateView loads the connection settings and login values into
 * fields and creates the shared requestItems list, so it must run before onResume calls
 * fetchResignations. fetchResignations builds a plain query string, and loadRequests AES-encrypts
 * it under a fresh random salt, sends it through Retrofit and appends the parsed rows to
 * requestItems. updateView then binds or refreshes the adapter and installs a load-more listener,
 * which moves pageNum forward and calls loadRequests again. withdrawRequest sends a separate
 * encrypted call and, on status "1", resets the paging state and fetches page one again.
 */
package app.reference;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.RequestsExpandableAdapter3;

import app.network2.ApiClient;
import app.network2.JsonParser;

import app.dictionary.LanguageManager;

import app.dialog.RequestsFragment;

import app.leave.LeaveRequestFragment2;

import java.util.ArrayList;
import java.util.HashMap;

import app.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows resignation requests 15 per page in an expandable list and reloads them on every resume.
 * The floating button opens the reference form in home, and each row can be withdrawn through
 * withdrawRequest.
 */
public class ResignationFragment extends BaseFragment implements View.OnClickListener {

    public ViewGroup rootView;
    public LocalStore session;
    public ImageView loadingImage;
    public MessageDialog messageDialog;
    /**
     * One-based page last requested; fetchResignations sets it to 1, load-more raises it, and a
     * failed load lowers it again.
     */
    public int pageNum = 1;
    /**
     * Server address from settings; here it only builds the address that fetchResignations logs,
     * while each request reads urlSettings from the session again.
     */
    public String baseUrl;
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;
    /**
     * Total pages derived from the numberOfRecords value in the last response; 0 after an empty
     * result, so load-more stops at once.
     */
    public int pageCount = 1;
    public RequestsExpandableAdapter3 adapter;
    /**
     * Raw list of RequestsItem rows; the adapter is built over this same list, and each page's
     * rows are appended to it.
     */
    public ArrayList requestItems;

    // Fixes the list height to seven group rows.
    public static void setListHeight(RequestsExpandableAdapter3 listAdapter, CustomExpandableListView
            list) {
        int fixedheigth;
        listAdapter.getGroupCount();

        // Only the first group's row is measured, so all rows are assumed to share its height, and
        // at least one group is needed to measure.
        View listItem = listAdapter.getGroupView(0, false, null, list);
        // Zero for both specs is MeasureSpec.UNSPECIFIED, so the row reports its natural height.
        listItem.measure(0, 0);

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // For example, a 60-pixel row gives a list height of 420 pixels, however many groups there
        // are.
        fixedheigth = listItem.getMeasuredHeight() * 7;
        params.height = fixedheigth;
        list.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Copies the dialog window's current attributes only to read back WRAP_CONTENT as the
        // height passed to setLayout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Landscape uses 75% of the screen width, and portrait replaces this with 90%; a
        // 1080-pixel portrait screen gives a width of 972.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        requireDialog().getWindow().setLayout(width, params.height);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showTeamFragment(5);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A window feature has to be requested before the dialog's content is set, which is why
        // this runs here and not later.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);

        loadingImage = ( ImageView ) rootView.findViewById(R.id.loadingImageView);

        CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

        listView.finishLoadMore();

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.attachToListView(listView);
        fab.setOnClickListener(this);

        DisabledTextView textView = ( DisabledTextView ) rootView.findViewById(R.id.tvHeader);

        textView.setText(LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_references),
                getResources().getString(R.string.references))
        );

        session = new LocalStore(getActivity());

        // Each lookup below may be null when the store holds no such key.
        HashMap<String, String> settingsValues = session.getSettingsValues();

        // If settings or login values are missing, these fields stay null and go into the query as
        // the text "null" (the employee code and password, form-encoded there, as empty).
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

        // Made here, and not at declaration, so fetchResignations, loadRequests and updateView all
        // depend on onCreateView having run.
        requestItems = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finds the fragment by its class-name tag and resets its popup guard whenever this dialog
        // pauses.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        RequestsFragment fragment = (RequestsFragment) fragmentManager
                .findFragmentByTag(RequestsFragment.class.getName());
        if (fragment != null) {
            fragment.resetPopupGuard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and requests the first page again.
        fetchResignations();
    }

    /**
     * Sends the encrypted request parameters, appends the returned items to the list and
     * computes the page count from the reported number of records.
     */

    public final void loadRequests(String encryptedUrl) {
       // Each request uses a new random salt; the same salt, encoded, is sent twice beside the
       // ciphertext so the call carries what is needed to decrypt.
       String salt = AppUtils.generateRandomAlphanumeric();
       String encryptedData = AppUtils.encryptAes(encryptedUrl, salt);
       // Reads the server address from the session again, which hides the baseUrl field within
       // this method.
       String baseUrl = ( String ) session.getSettingsValues().get("urlSettings");

       loadingImage.setVisibility(View.VISIBLE);

       ApiClient.createRoutes(this.getContext(), baseUrl).getReferencesAPI(ParamEncoder.encode(salt),
               ParamEncoder.encode(salt), encryptedData, companyCode, baseUrl).enqueue(new Callback<String>() {
           @Override
           public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
               // Stops when the fragment is detached, since the code below needs the activity and
               // resources.
               if (getActivity() == null) return;

               loadingImage.setVisibility(View.GONE);
               t.printStackTrace();
               // A failed page is requested again on the next load-more.
               if (pageNum > 1) {
                   pageNum -= 1;
               }
               ((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();

               try {
                   messageDialog = new MessageDialog(getActivity(), getResources().getString(
                           R.string.unknownError), 2);
                   messageDialog.show(getChildFragmentManager(), "pop");

               } catch (Exception e) {
                   Toast.makeText(getActivity(), "" + getResources().getString(R.string
                           .unknownError), Toast.LENGTH_LONG).show();
               }
           }

           @Override
           public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
               // Clears the spinner before parsing, so it hides even when the body cannot be read.
               loadingImage.setVisibility(View.GONE);
               try {

                   String json = response.body();

                   // A null body makes Gson return null, which skips the loop; a body that is not
                   // a JSON array throws and ends in the empty state.
                   JsonArray searchResult = new Gson().fromJson(json, JsonArray.class);

                   if (searchResult != null) {

                       for (int index = 0; index < searchResult.size(); index++) {

                           RequestsItem requestItem = new RequestsItem();
                           JsonParser jsonParser = new JsonParser();
                           // Each array element must be a JSON object, and JsonParser turns it
                           // into the row's key/value items.
                           requestItem.setRequestItems(jsonParser.parseComplexItems(searchResult
                                   .get(index).getAsJsonObject()));
                           // Rows are appended, so later pages add to the earlier ones unless
                           // fetchResignations or withdrawRequest cleared the list first.
                           requestItems.add(requestItem);
                       }
                   }

                   // The check covers the whole list, so a failed or empty later page still shows
                   // "full" while earlier rows exist.
                   if (requestItems.size() == 0) {
                       pageCount = 0;
                       updateView("empty");
                   } else {
                       double numberOfRecords = 0;
                       // Keeps the numberOfRecords value from the last row that parses as a
                       // number; rows whose value fails to parse are skipped, and if none parse,
                       // the count stays 0.
                       for (int index = 0; index < requestItems.size(); index++) {
                           try {
                               numberOfRecords = Double.parseDouble(AppUtils.getRequestValue
                                       ((RequestsItem) requestItems.get(index), "numberOfRecords"));
                           } catch (Exception ignored) {
                           }
                       }
                       int itemsPerPage = 15;
                       // Rounds up to whole pages, e.g. 31 records give 31 / 15 = 2.07, so 3
                       // pages; 0 records give 0 pages.
                       pageCount = ( int ) Math.ceil(numberOfRecords / itemsPerPage);
                       updateView("full");
                   }
               } catch (Exception e) {
                   e.printStackTrace();
                   updateView("empty");
               }
           }
       });
    }

    /**
     * Clears the list and requests the first page of resignation records.
     */
    public final void fetchResignations() {

        // Resets the list and page before the request, so a resume never adds a second copy of
        // page one.
        requestItems.clear();
        pageNum = 1;
        String urlTravel = baseUrl + "/DB/Include/API-V2/GetResignationAPI.php";

        // Builds plain name=value pairs joined by "&", starting from a language resource string;
        // loadRequests encrypts the whole string, so no part is URL-encoded here.
        String urlDetails = getActivity().getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                "&password=" + TextSanitizer.sanitize(employeePassword) +
                "&sourceChannel=" + AppConstants.platform +
                "&pageNum=" + pageNum +
                "&resultPerPage=" + 15 +
                "&Transactiontype=" + "69" +
                "&return=2";

        // Only logs the endpoint address; the request itself goes through ApiClient with the base
        // URL from the session.
        Logger.debug("urlLeave",urlTravel);
        loadRequests(urlDetails);
    }

    /**
     * Updates the list for the given state: "full" binds or refreshes the adapter and sets up
     * paging, "empty" shows the no-data text, anything else is shown as a message dialog.
     */

    public void updateView(String whatToShow) {
        try {
            // A null argument skips this branch and reaches the equals call below.
            if ((whatToShow != null) && (whatToShow.equals("full"))) {
                // Page one builds a new adapter and listeners; later pages reuse the adapter
                // created here, so page one must succeed first.
                if (pageNum == 1) {

                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // The adapter gets the fragment itself, which lets rows call back into it, for
                    // example to withdraw a request.
                    adapter = new RequestsExpandableAdapter3(requestItems,getActivity(),this);

                    listView.setAdapter(adapter);
                    setListHeight(adapter,listView);
                    // Keep only one group expanded at a time.
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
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
                            // Stops loading once the last known page has been fetched; with
                            // pageCount 0 or 1 this always finishes at once.
                            if (pageCount <= pageNum)
                            {
                                listView.finishLoadMore();
                            } else {
                                if (pageCount > pageNum) {
                                    // For example, pageCount 3 and pageNum 1 move to page 2 before
                                    // the request is built.
                                    pageNum += 1;
                                } else {
                                    pageNum = pageCount;
                                }

                                String urlDetails;
                                // Unlike fetchResignations, this query also carries
                                // encryptAttachments.
                                urlDetails = getActivity().getResources().getString(R.string.language) +
                                        "&companyCode=" + companyCode +
                                        "&branchCode=" + branchCode +
                                        "&sharedKey=" + sharedKey +
                                        "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                                        "&password=" + TextSanitizer.sanitize(employeePassword) +
                                        "&sourceChannel=" + AppConstants.platform +
                                        "&pageNum=" + pageNum +
                                        "&resultPerPage=" + 15 +
                                        "&Transactiontype=" + "69" +
                                        "&encryptAttachments=" + 1 +
                                        "&return=2";

                                // Leaves requestItems in place, so the new page's rows are
                                // appended after the current ones.
                                loadRequests(urlDetails);
                            }
                        }
                    });
                } else {
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                    // Passes the same list the adapter already holds, then redraws it and ends the
                    // list's load-more state.
                    adapter.setRequests(requestItems);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingImage.setVisibility(View.GONE);
                CustomTextView noData = (CustomTextView) rootView.findViewById(R.id.noDataText);

                // The no-data text is hidden, not removed, when at least one row exists.
                if ((requestItems != null) && (requestItems.size() >= 1)) {
                    noData.setVisibility(View.INVISIBLE);
                } else {
                    noData.setVisibility(View.VISIBLE);
                }
            } else {

                // Shows the no-data text and binds a fresh adapter over the current list.
                if (whatToShow.equals("empty")) {
                    CustomTextView noData = (CustomTextView) rootView.findViewById(R.id.noDataText);

                    noData.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                    adapter = new RequestsExpandableAdapter3(requestItems,getActivity(),this);
                    listView.setAdapter(adapter);
                    setListHeight(adapter,listView);
                } else {
                    // Any other value is shown as the dialog text itself.
                    messageDialog = new MessageDialog(getActivity(), whatToShow, 10);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    loadingImage.setVisibility(View.GONE);
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);

                    adapter = new RequestsExpandableAdapter3(requestItems,getActivity(),this);
                    listView.setAdapter(adapter);
                    setListHeight(adapter,listView);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }

    }

    /**
     * Withdraws the given request and reloads the list from the first page on success.
     */
    public void withdrawRequest(View view, String message, String internalSerial, String transactionType) {
        // Returns at once when the no-internet dialog is shown, and no request is sent.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }

        try {
                Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
                // Same parameters as the list query, plus the row's internal serial and
                // transaction type, with no paging fields.
                String urlTravel = getResources().getString(R.string.language) +
                        "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode +
                        "&sharedKey=" + sharedKey +
                        "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                        "&password=" + TextSanitizer.sanitize(employeePassword) +
                        "&internalSerial=" + internalSerial +
                        "&transactionType=" + transactionType +
                        "&sourceChannel=" + AppConstants.platform +
                        "&return=2";

                // Encrypted the same way as loadRequests: random salt, AES over the whole query,
                // and the encoded salt in both leading arguments.
                String salt = AppUtils.generateRandomAlphanumeric();
                String encryptedUrl = AppUtils.encryptAes(urlTravel, salt);
                String baseUrl = (String) session.getSettingsValues().get("urlSettings");

                loadingImage.setVisibility(View.VISIBLE);

                ApiClient.createRoutes(this.getContext(), baseUrl).withdrawRequestAPI(ParamEncoder.encode(salt),
                        ParamEncoder.encode(salt), encryptedUrl, companyCode, baseUrl).enqueue(new
                        Callback<String>() {
                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                        if (getActivity() == null) return;

                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();

                        try {
                            messageDialog = new MessageDialog(getActivity(), getResources().getString(
                                    R.string.unknownError), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");

                        } catch (Exception e) {
                            Toast.makeText(getActivity(), ""+ getResources().getString(R.string
                                            .unknownError),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                        // This handler does not check for a detached fragment before using the
                        // activity.
                        loadingImage.setVisibility(View.GONE);
                        JSONObject jsonObject = null;
                        try {

                            // A null or non-JSON body throws here, leaving jsonObject null, so the
                            // catch below shows the generic error.
                            jsonObject = new JSONObject(response.body());
                            String status = jsonObject.getString("status");

                            // Only status "1" counts as success; any other status text is shown to
                            // the user as is.
                            if (status.equals("1")) {

                                pageNum = 1;
                                pageCount = 1;

                                // Clearing and redrawing at once removes the withdrawn row before
                                // page one arrives again.
                                requestItems.clear();
                                adapter.notifyDataSetChanged();

                                // Reloads from page one, with the same effect as a resume.
                                fetchResignations();

                            } else {

                                new MessageDialog(getActivity(), jsonObject.getString("status"), 2)
                                        .show(getChildFragmentManager(), "pop");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try
                            {
                                // The generic error shows only when no JSON was parsed or its
                                // status is missing or empty.
                                if (jsonObject == null || !jsonObject.has("status") || jsonObject.getString("status").length() == 0)
                                {
                                    MessageDialog  errorMessageDialog = new MessageDialog(getActivity(),
                                            getString(R.string.unknownError),2);
                                    errorMessageDialog.show(getChildFragmentManager(),"pop");
                                }
                            } catch (JSONException e1) {

                            }

                        }
                    }
                });

        } catch (Exception e) {
            // Runs only when building or enqueueing the call throws synchronously; neither
            // callback touches the passed view.
            view.setEnabled(true);
        }

    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the base class behavior.
        super.onDestroy();
    }

}
