/*
 * Lists the employee's missing-punch requests page by page, either as a popup dialog or inside a
 * host frame, and lets a workflow entry be approved. Each resume calls fetchPage, which builds a
 * query string from stored settings and login values and hands it to fetchMissingPunches. That
 * method encrypts the query with a fresh random key, sends it through Retrofit and maps the reply
 * to PunchesMissing objects. updateViewState then binds the list, shows the no-data text or opens
 * an error dialog, and scrolling to the end asks for the next page while pageNum is below
 * totalPages. approveWorkflow sends an approval request, and a status of "1" reloads from the
 * first page.
 */
package missingpunches;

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
import com.google.gson.reflect.TypeToken;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.PunchesMissing;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.MissingPunchesAdapter;
import app.attendance.TimeManagementFragment;
import app.dictionary.LanguageManager;
import app.leave.LeaveRequestFragment2;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import app.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingPunchesFragment extends BaseFragment implements View.OnClickListener {
    public ViewGroup rootView;
    public LocalStore session;
    /**
     * Holds only the most recently received page, because each response assigns a new list to this
     * field.
     */
    public ArrayList<PunchesMissing> missingPunches;
    /**
     * pageNum is the page last requested and starts at 1. totalPages is worked out from the record
     * count in the latest response and is set to 0 after an empty one.
     */
    public int pageNum = 1, totalPages = 1;
    public MessageDialog messageDialog;
    /**
     * Both fields are bound to the same R.id.loadingImageView in onCreateView, so the fetch and
     * the approval call show and hide one indicator.
     */
    public ImageView loadingView, spinnerView;
    public String companyCode, branchCode, baseUrl, sharedKey, employeeCode, employeePassword;
    public MissingPunchesAdapter adapter;

    /**
     * Fixes the list height at seven times the measured height of group row 0, whatever the row
     * count. A 60-pixel row, for example, gives 420 pixels.
     */
    public static void limitListHeight(MissingPunchesAdapter adapter, CustomExpandableListView expListView) {
        // Set list height to 7 group rows (pixel based)
        adapter.getGroupCount();
        final int maxItens = 7;
        View view = adapter.getGroupView(0, false, null, expListView);

        // Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, so the row reports its
        // natural height without any parent limit.
        view.measure(0, 0);

        ViewGroup.LayoutParams params = expListView.getLayoutParams();
        params.height = (view.getMeasuredHeight()) * maxItens;
        expListView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null) return; // shown in the home's frame (showReportFragment 1), not as a popup

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 75% of the screen width in landscape and 90% in portrait, so a 720-pixel portrait screen
        // gives 648 pixels; the height wraps the content.
        int dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWindowWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        }
        requireDialog().getWindow().setLayout(dialogWindowWidth, params.height);
    }


    @Override
    public void onClick(View v) {
        // The floating button has the home activity show HR fragment 0 and then closes this one;
        // the cast requires the host to be a BaseActivityHome.
        if (v.getId() == R.id.fab) {
            ((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showHrFragment(0); dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A title-less window is requested only when the fragment is shown as a dialog, and before
        // the content view exists, as Window.requestFeature requires.
        if (getDialog() != null) requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
        loadingView = rootView.findViewById(R.id.loadingImageView);
        CustomExpandableListView listView = rootView.findViewById(R.id.onlineRequestsListView);
        listView.finishLoadMore();
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.attachToListView(listView);
        fab.setOnClickListener(this);

        DisabledTextView pageTitle = rootView.findViewById(R.id.tvHeader);

        pageTitle.setText(LanguageManager.getInstance()
                .translate(getResources().getString(R.string.dic_Missing_Punches_Request),
                        getResources().getString(R.string.Missing_Punches_Request)));

        spinnerView = rootView.findViewById(R.id.loadingImageView);

        // Connection values come from LocalStore. If either map is null, the matching fields stay
        // null and are concatenated into later query strings as they are.
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = session.getSettingsValues();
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
        // Created here so that fetchPage, which clears it first, finds a list on the first
        // onResume.
        missingPunches = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The time-management fragment is looked up by its class-name tag, and when it is present
        // its popup flag is reset each time this screen pauses.
        TimeManagementFragment fragment = (TimeManagementFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TimeManagementFragment.class.getName());
        if (fragment != null)
            fragment.resetPopupFlag();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the list for the current
        // pageNum.
        fetchPage();
    }

    public final void fetchMissingPunches(String data) {
        // A new random key is made for each request. The payload is AES-encrypted with it, and the
        // key is encoded with ParamEncoder and sent alongside the company code and base URL.
        String aesKey = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, aesKey);
        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        com.fenrevan.android.mename.parser.Routes request = ApiClient.createRoutes(getContext(), url);
        retrofit2.Call<String> call = request.getPunshesRequestAPI(ParamEncoder.encode(aesKey), ParamEncoder.encode(aesKey), encryptedData, companyCode, url);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingView.setVisibility(View.GONE);

                JSONArray decryptedArray = null;
                try {
                    // parseArray turns the body into a JSONArray, which Gson maps to
                    // PunchesMissing objects through the TypeToken that keeps the generic list
                    // type.
                    decryptedArray = new JsonParser().parseArray(response.body());
                    Type type = new TypeToken<ArrayList<PunchesMissing>>() {
                    }.getType();
                    missingPunches = new Gson().fromJson(decryptedArray.toString(), type);
                    if (missingPunches.size() == 0) {
                        totalPages = 0;
                        updateViewState("empty");
                    } else {
                        double numberOfRecord = 0;
                        // Each record carries the total record count, and the loop overwrites
                        // totalPages each time, so the last record's value wins. At 15 per page,
                        // 31 records gives ceil(31 / 15) = 3 pages.
                        for (int i = 0; i < missingPunches.size(); i++) {
                            numberOfRecord = missingPunches.get(i).getNumberOfRecords();
                            double divided = 15;
                            totalPages = (int) Math.ceil(numberOfRecord / divided);
                        }

                        updateViewState("full");
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException while parsing is shown as no data rather than as an
                    // error.
                    e.printStackTrace();
                    updateViewState("empty");
                } catch (Exception ex) {
                    // A body that is not a usable array but parses as a JSON object is also shown
                    // as no data. Only a body that fails both parses opens the unknown-error
                    // dialog.
                    try {
                        JSONObject object = new JSONObject(response.body());
                        updateViewState("empty");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Once the fragment is detached, getActivity() is null and reading
                        // resources through it would throw, so the reply is dropped.
                        if (getActivity() == null)
                            return;
                        updateViewState(getActivity().getResources().getString(R.string.unknownError));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();

                if (getActivity() == null)
                    return;
                updateViewState(getActivity().getResources().getString(R.string.unknownError));

            }
        });
    }


    public final void fetchPage() {
        // Clears the shown data before the request. The URL built here is only logged, because
        // fetchMissingPunches sends to the stored urlSettings value.
        missingPunches.clear();
        final String url = baseUrl + "/DB/Include/API-V2/GetPunshesRequestAPI.php";
        // resultPerPage=15 has to match the divisor of 15 used to compute totalPages in
        // fetchMissingPunches.
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password="
                + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";

        Logger.debug("MissingPunchUrl", url);
        fetchMissingPunches(data);
    }

    /**
     * The argument is either a mode or a message: "full" binds data, "empty" shows the no-data
     * text, and any other string becomes the text of an error dialog. Exceptions from any branch
     * are printed and swallowed.
     */
    public void updateViewState(final String error) {
        try {
            if (error != null && error.equals("full")) {

                // Only the first page creates the adapter and installs the expand and load-more
                // listeners; later pages reuse that adapter.
                if (pageNum == 1) {
                    final CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    adapter = new MissingPunchesAdapter(missingPunches, getActivity(), this);
                    listView.setAdapter(adapter);
                    limitListHeight(adapter, listView);
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        // Keeps at most one group open, because expanding a group collapses every
                        // other one.
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            int itemCount = adapter.getGroupCount();
                            for (int i = 0; i < itemCount; i++) {
                                if (i != groupPosition) {
                                    listView.collapseGroup(i);
                                }
                            }
                        }
                    });
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Stops at the last page. With totalPages 3, scrolling fetches pages 2
                            // and then 3, and the next scroll only ends the load-more state.
                            if (totalPages <= pageNum) {
                                listView.finishLoadMore();
                                return;
                            } else {
                                if (totalPages > pageNum)
                                    pageNum = pageNum + 1;
                                else
                                    pageNum = totalPages;
                            }
                            // Builds the same query as fetchPage for the new pageNum, but does not
                            // clear the list first.
                            String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                                    + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password="
                                    + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";
                            fetchMissingPunches(data);
                        }
                    });

                } else {
                    CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                    // Hands the newly received page to the existing adapter, then ends the
                    // load-more state.
                    adapter.setItems(missingPunches);
                    adapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }

                loadingView.setVisibility(View.GONE);
                CustomTextView empty = (CustomTextView) rootView.findViewById(R.id.noDataText);
                // Even on the "full" path, the no-data text is shown if the list is null or empty.
                if (missingPunches == null || missingPunches.size() < 1) {
                    empty.setVisibility(View.VISIBLE);

                } else
                    empty.setVisibility(View.INVISIBLE);


            } else if (error.equals("empty")) {
                CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
                noDataText.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

                // A fresh adapter over the current list replaces any earlier one, so the list
                // redraws from that data.
                CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new MissingPunchesAdapter(missingPunches, getActivity(), this);
                listView.setAdapter(adapter);
                limitListHeight(adapter, listView);
            } else {
                CustomExpandableListView listView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
                adapter = new MissingPunchesAdapter(missingPunches, getActivity(), this);
                listView.setAdapter(adapter);
                limitListHeight(adapter, listView);
                // The error text is shown in a dialog attached to the child fragment manager under
                // the tag "pop".
                messageDialog = new MessageDialog(getActivity(), error, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
                loadingView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds an approval request for one workflow entry. Nothing is sent when the no-internet
     * dialog is shown. The view is enabled again if building the request throws, or when a
     * response arrives or the request fails.
     */
    public void approveWorkflow(View view, String serial, String businessCode) {


        if (AppUtils.showNoInternetDialog(getActivity()))
            return;
        // The catch covers only building the query and starting the call; failures after enqueue
        // arrive through submitWorkflowApproval's callbacks.
        try {
            Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
            String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                    + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password="
                    + employeePassword + "&workflowSerial=" + serial + "&workflowBranchCode=" + businessCode + "&approvalAction=8&sourceChannel=" + AppConstants.platform + "&return=2";
            submitWorkflowApproval(data, view);
        } catch (Exception e) {
            view.setEnabled(true);
        }
    }

    public final void submitWorkflowApproval(String data, View view) {
        // Encrypts and sends the query the same way as fetchMissingPunches, but to the
        // workflow-approval route, with the spinner shown meanwhile.
        String aesKey = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, aesKey);
        String url = (String) session.getSettingsValues().get("urlSettings");
        spinnerView.setVisibility(View.VISIBLE);
        com.fenrevan.android.mename.parser.Routes request = ApiClient.createRoutes(getContext(), url);
        retrofit2.Call<String> call = request.workflowApprovalAPI(ParamEncoder.encode(aesKey), ParamEncoder.encode(aesKey), encryptedData, companyCode, url);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                spinnerView.setVisibility(View.GONE);
                view.setEnabled(true);
                try {
                    JSONObject responseObject = new JSONObject(response.body());
                    // Status "1" means success: paging returns to page 1 of 1, and the list is
                    // emptied and redrawn before fetchPage reloads it. Any other status value
                    // becomes the dialog text.
                    if (responseObject.getString("status").equals("1")) {
                        pageNum = 1;
                        totalPages = 1;
                        missingPunches.clear();
                        adapter.notifyDataSetChanged();
                        fetchPage();
                    } else {
                        new MessageDialog(getActivity(), responseObject.getString("status"), 2).show(getChildFragmentManager(), "pop");

                    }

                } catch (Exception ex) {
                    // A null body, invalid JSON or a missing status key all end in the generic
                    // unknown-error dialog.
                    ex.printStackTrace();
                    new MessageDialog(getActivity(), getString(R.string.unknownError), 2).show(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                spinnerView.setVisibility(View.GONE);
                view.setEnabled(true);
                t.printStackTrace();
                // If the error dialog cannot be shown, the same message falls back to a long
                // Toast.
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
