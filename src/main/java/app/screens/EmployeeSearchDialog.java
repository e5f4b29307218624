/*
 * Shows a dialog listing the current manager's team members, loaded fifteen at a time, and filters
 * them by a case-insensitive name match as the user types. onCreateView reads connection settings
 * and login values from LocalStore, wires the list and search box, then calls requestTeamPage,
 * which builds the plain query and hands it to showResult to encrypt and send. Each response
 * either replaces allEmployees (first page) or extends it, then rebuilds filteredEmployees, which
 * is the list the adapter shows. While a full page comes back, the next page is scheduled on a
 * Handler three seconds later. Tapping a row passes that employee to the hosting BaseActivityHome
 * and closes the dialog; the loaded list, page number and more-pages flag are kept in the saved
 * state.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.adapter.EmployeeTeamAdapter2;
import app.employee.ui.TeamFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog for searching and selecting an employee from a team list.
 */
public class EmployeeSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /*
     * Handler and runnable for pagination
     */
    private Runnable loadMoreRunnable;
    /**
     * Both are kept in fields so onDestroy can cancel a pending next-page load; each response that
     * expects more pages replaces both with a new pair.
     */
    private Handler handler;

    /*
     * Current page number for pagination
     */
    private int pageNum = 1;

    /*
     * Flag indicating if more data is available
     */
    private boolean hasMore = true;

    /*
     * UI components
     */
    private ListView listView;
    private CustomEditTextView2 searchBox;
    /**
     * The adapter is bound to filteredEmployees, not allEmployees, so every visible change goes
     * through filteredEmployees followed by notifyDataSetChanged.
     */
    private EmployeeTeamAdapter2 adapter;
    private CustomTextView noDataText;
    private ImageView loadingView;
    private MessageDialog errorDialog;

    /**
     * requestItems holds only the rows of the latest response, and allEmployees accumulates every
     * loaded page. filteredEmployees is the subset of allEmployees whose names contain the search
     * text.
     */
    private ArrayList requestItems;
    private ArrayList filteredEmployees;
    private ArrayList allEmployees;

    /**
     * These values are copied from LocalStore in onCreateView and concatenated into each page
     * request.
     */
    private String companyCode, branchCode, sharedKey, urlSettings, employeePassword, employeeCode;
    private LocalStore session;
    private View rootView;

    /**
     * Downloads the list of team members associated with the current manager
     */
    private void showResult(final String employeeCodeTypeStr) {

        //Encrypt the parameters
        String token = AppUtils.generateRandomAlphanumeric();
        // A fresh random token is drawn for every call, and the query string is AES-encrypted with
        // it. The encoded token is sent twice, alongside the ciphertext and the company code.
        String InputValues = AppUtils.encryptAes(employeeCodeTypeStr, token);

        //Get the host URL from the settings
        HashMap settingsData = session.getSettingsValues();
        // The host is read again from the stored settings on every call; this local hides the
        // urlSettings field.
        String urlSettings = (String) settingsData.get("urlSettings");


        loadingView.setVisibility(View.VISIBLE);

        // The call is asynchronous and both callbacks run later. They check isAdded before
        // touching resources or the fragment manager, but the loading view is hidden first in
        // either case.
        Call<String> call2 = ApiClient.createRoutes(getContext(), urlSettings).getManagerTeamCodeAPI(ParamEncoder.encode(token), ParamEncoder.encode(token), InputValues, companyCode, urlSettings);

        call2.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // Hide loading indicator
                loadingView.setVisibility(View.GONE);

                // A failed request leaves pageNum and hasMore unchanged and schedules nothing.
                // Paging therefore stops unless the dialog is recreated with hasMore still true.
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        //Show popup
                        errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e2) {
                        // If building or showing the popup throws, a long toast shows the same
                        // message instead.
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                String data;

                // Hide loading indicator
                loadingView.setVisibility(View.GONE);
                // A null or non-JSON body makes the JSONObject constructors below throw. The
                // catches turn that into an empty list on the first page and into hasMore = false
                // on any page.
                data = (String) response.body();
                 // Parse the response
                JSONObject jsonObj;
                if (isAdded()) {
                    // Only the first page replaces allEmployees, which discards any list held
                    // before.
                    if (pageNum == 1) {
                        try {
                            jsonObj = new JSONObject(data);
                            allEmployees = AppUtils.parseEmployeeTeams(jsonObj);
                        } catch (Exception e) {
                            allEmployees = new ArrayList();
                        }
                    }
                    Logger.debug(TeamFragment.class.getSimpleName(), "Response :" + data);

                    try {
                        new com.google.gson.reflect.TypeToken<ArrayList<EmployeeTeam>>() {}.getType();
                        jsonObj = new JSONObject(data);
                        requestItems = AppUtils.parseEmployeeTeams(jsonObj);
                        // The first page is the list parsed above; later pages are added to it.
                        if (pageNum > 1) allEmployees.addAll(requestItems);
                        // A page counts as full only at exactly 15 rows, the resultPerPage sent in
                        // requestTeamPage. For example, 15 rows move pageNum from 1 to 2 and keep
                        // paging, while 7 rows end it.
                        if (requestItems.size() > 0 && requestItems.size() == 15) {
                            pageNum++;
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } catch (Exception e) {
                        hasMore = false;
                    }
                    try {
                        Logger.debug("count", "" + allEmployees.size());
                        // noDataText is only shown here and is never hidden again in this
                        // callback.
                        if (allEmployees.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyDataSetChanged();
                            // showFilteredList re-applies the current search text to the enlarged
                            // list and turns the loading indicator on. It stays on while more
                            // pages are pending and is hidden below once hasMore is false.
                            showFilteredList(allEmployees, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (isAdded()) {
                            errorDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                            errorDialog.show(getChildFragmentManager(), "pop");
                        }
                    }

                    if (hasMore) {
                        // A new Handler and Runnable replace the previous pair, so onDestroy
                        // cancels only the latest pending load. The next page is requested three
                        // seconds after this response.
                        handler = new Handler();
                        loadMoreRunnable = new Runnable() {

                            @Override
                            public void run() {
                                requestTeamPage();
                            }
                        };
                        handler.postDelayed(loadMoreRunnable, 3000);
                    } else {
                        ((ImageView) rootView.findViewById(R.id.loadingImageView)).setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Builds the plain query from the language resource, the stored connection and login values
     * and the current pageNum, always asking for 15 results. It then passes the query to
     * showResult, which encrypts and sends it.
     */
    private void requestTeamPage() {
        String InputValues = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey="
                + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&Type=WF" + "&recommended=1" + "&pageNum=" + pageNum + "&resultPerPage=15" + "&sourceChannel=" + AppConstants.platform + "&requestOptions=1" + "&return=2";

         showResult(InputValues);
    }

    /**
     * Replaces allEmployees with the given list. When that list has rows, filteredEmployees is
     * rebuilt from the names that contain the search box text, ignoring case; empty search text
     * keeps every row. A null or empty list leaves filteredEmployees untouched. The scroll flag
     * only decides whether the loading indicator is shown.
     */
    public void showFilteredList(ArrayList employees, boolean scroll) {
        this.allEmployees = employees;
        if (employees != null && employees.size() > 0) {
            //Clear the list
            filteredEmployees.clear();
            //Iterate the list to display what the user is searching for
            for (int i = 0; i < employees.size(); i++) {
                // getEmployeeName must return non-null, because toLowerCase is called on it
                // directly.
                if (((EmployeeTeam)employees.get(i)).getEmployeeName().toLowerCase().contains(searchBox.getText().toString().toLowerCase())) {
                    filteredEmployees.add((EmployeeTeam)employees.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Show or hide loading indicator
        if (scroll) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.search_popup, container, false);
        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // The indicator starts visible and is hidden when a response or failure arrives.
        loadingView.setVisibility(View.VISIBLE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Initialize the objects
        noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
        // Settings and login values are read once here. If either map is null, the matching fields
        // stay null and are concatenated into requests as the text "null".
        session = new LocalStore(getActivity());

        HashMap settingsData = session.getSettingsValues();
        if (settingsData != null) {
            companyCode = (String) settingsData.get("companyCode");
            branchCode = (String) settingsData.get("branchCode");
            urlSettings = (String) settingsData.get("urlSettings");
            sharedKey = (String) settingsData.get("sharedKey");
        }
        //Get the logged user info
        HashMap data = session.getLoginValues();
        if (data != null) {
            employeeCode = (String) data.get("employeeCode");
            employeePassword = (String) data.get("employeePassword");
        }

        //Close the dialogue
        ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both lists exist before any adapter is built over filteredEmployees and before any
        // response touches allEmployees.
        filteredEmployees = new ArrayList();
        allEmployees = new ArrayList();

        listView = (ListView) rootView.findViewById(R.id.listusers);
        searchBox = (CustomEditTextView2) rootView.findViewById(R.id.username);
        // The watcher refilters against allEmployees on every edit.
        searchBox.addTextChangedListener(new SearchWatcher(searchBox));

        // On recreation, the loaded list comes back under requestItems, and paging resumes from
        // the saved pageNum only if more pages were still expected.
        if(savedInstanceState!= null) {
            if(savedInstanceState.containsKey("requestItems")) {
                allEmployees = new ArrayList();
                requestItems = (ArrayList)savedInstanceState.getSerializable("requestItems");
                // The saved rows are copied into a new list so that later pages can be appended to
                // it.
                allEmployees.addAll(requestItems);
                if(allEmployees.size() == 0 ) {
                    noDataText.setVisibility(View.VISIBLE);
                    adapter = new EmployeeTeamAdapter2(filteredEmployees, R.layout.leave_action_list_item, getActivity());
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    noDataText.setVisibility(View.GONE);
                    adapter = new EmployeeTeamAdapter2(filteredEmployees, R.layout.leave_action_list_item, getActivity());
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
            }
            // getInt and getBoolean return 0 and false when the keys are absent.
            pageNum = savedInstanceState.getInt("pageNum");
            hasMore = savedInstanceState.getBoolean("loadMore");
            if(hasMore) {
                requestTeamPage();
            }
        } else {
            // allEmployees was assigned just above, so this branch depends on hasMore alone. On a
            // fresh instance hasMore is true, which attaches the adapter and requests the first
            // page. It is false only if this instance had already finished paging, and then the
            // adapter is attached without a request.
            if(allEmployees == null || !hasMore) {
                if(allEmployees != null) {
                    adapter = new EmployeeTeamAdapter2(filteredEmployees, R.layout.leave_action_list_item, getActivity());
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                } else {
                    requestTeamPage();
                }
            } else {
                adapter = new EmployeeTeamAdapter2(filteredEmployees, R.layout.leave_action_list_item, getActivity());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                requestTeamPage();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a next-page load still waiting on the handler so it does not run after the
        // dialog is destroyed. A request already sent is not affected.
        if(handler != null) {
            handler.removeCallbacks(loadMoreRunnable);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, final View view, final int position, final long id) {

        // position indexes the filtered list the adapter shows, not allEmployees.
        EmployeeTeam selEmployee = (EmployeeTeam) filteredEmployees.get(position);
        //Return the selected employee
        ((BaseActivityHome)getActivity()).showEmployeeFragment(6, selEmployee);
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The whole accumulated list is saved under the key that onCreateView and onViewCreated
        // read back, together with the paging state needed to resume.
        outState.putSerializable("requestItems", allEmployees);
        outState.putInt("pageNum", pageNum);
        outState.putBoolean("loadMore", hasMore);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(savedInstanceState!= null) {
            // This runs after onCreateView, so allEmployees is set again from the saved list.
            allEmployees = (ArrayList)savedInstanceState.getSerializable("requestItems");
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is 70% of the screen width in landscape and 90% in portrait. For example, a
        // 1080 px portrait screen gives 972 px and a 1920 px landscape screen gives 1344 px; the
        // height wraps the content.
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int narrowW = (int) (widthPixels * 0.7);

        //Check the current orientation
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
            narrowW = (int) (widthPixels * 0.9);
        }
        getDialog().getWindow().setLayout(narrowW, params.height);
        getDialog().setCancelable(true);
    }

    public class SearchWatcher implements TextWatcher {
        private CustomEditTextView2 searchField;

        public SearchWatcher(CustomEditTextView2 searchField) {
            this.searchField = searchField;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence text, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Clearing the search shows every loaded employee again.
            if (text.toString().length() == 0) {
                filteredEmployees.clear();
                if (allEmployees != null)
                    filteredEmployees.addAll(allEmployees);
                adapter.notifyDataSetChanged();
            } else if (allEmployees != null && allEmployees.size() > 0) {
                filteredEmployees.clear();
                for (int i = 0; i < allEmployees.size(); i++) {
                    if (((EmployeeTeam)allEmployees.get(i)).getEmployeeName().toLowerCase().contains(text.toString().toLowerCase())) {
                        filteredEmployees.add((EmployeeTeam)allEmployees.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
