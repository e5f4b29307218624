/*
 * Lets the user pick one member of their team from a filterable drop-down list and then fetch that
 * member's evaluation results into an expandable list. onCreateView reads company and user values
 * from LocalStore and wires the views. onActivityCreated then restores saved state, or calls
 * loadInitialData, which builds a query and passes it to loadEmployeeTeams. Both network methods
 * encrypt their query with a new key and enqueue an asynchronous Retrofit call, whose callback
 * replaces the shared field employeeTeamList or requestItems and rebuilds the matching adapter.
 * The save button needs text in the search field and a non-null selectedEmployee before it calls
 * loadEvaluationResults.
 */
package appraisal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.AppraisalAdapter2;
import app.adapter.EmployeeTeamAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EvaluationFragment extends BaseListFragment implements View.OnTouchListener{

    /**
     * Filled in onCreateView from LocalStore's company and user maps and concatenated into every
     * query string, so a value missing from those maps is sent as the text "null".
     */
    public String companyCode;
    public String branchCode;
    public String employeeCode;
    public String employeePassword;
    public String serverUrl;
    public String sharedKey;
    /**
     * Sent as the FromDate and ToDate values of the evaluation query.
     */
    public String fromDate = "";
    public String toDate = "";
    public LocalStore sessionManager;

    public LinearLayout employeeLayout;

    /**
     * Null until a team response arrives or state is restored; onActivityCreated treats null as
     * the signal to fetch the team. A failed fetch sets it to an empty list.
     */
    public ArrayList employeeTeamList;
    /**
     * Set only by a click on a row of the employee list; the save button refuses to query without
     * it, and showEvaluationList hands it to AppraisalAdapter2.
     */
    public EmployeeTeam selectedEmployee;

    public ImageView loadingImage;
    public ListView employeeListView;
    public CustomExpandableListView evaluationListView;

    public CustomTextView noDataText;
    public CustomButtonView saveButton;

    public MessageDialog popupDialog;
    public EmployeeTeamAdapter employeeAdapter;
    /**
     * Evaluation results from the last response or restored state; null before any load.
     */
    public ArrayList requestItems;

    public CustomEditTextView2 searchField;

    public DisabledTextView nameText;
    public DisabledTextView positionText;
    public CustomDisableTextViewBasic idText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so every view field used below is already bound.
        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState != null && savedInstanceState.containsKey("employeeTeam"))
            selectedEmployee = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");

        // Restored results follow the same rule as a live response: an empty list shows
        // noDataText, anything else shows the expandable list.
        if(savedInstanceState != null && savedInstanceState.containsKey("requestItems")) {
            this.requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
            if(requestItems.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                evaluationListView.setVisibility(View.GONE);
            } else
                showEvaluationList();
        }

        // Replaces the adapter that onCreateView built from a null list with one over the restored
        // team, and re-attaches the row click handler.
        if(savedInstanceState != null && savedInstanceState.containsKey("employeeTeamList")) {
            this.employeeTeamList = (ArrayList) savedInstanceState.getSerializable("employeeTeamList");
            employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
            employeeListView.setAdapter(employeeAdapter);
            resizeEmployeeList();
            employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
                    // Setting the name triggers SearchWatcher.afterTextChanged, which filters the
                    // list by that name and enables saveButton.
                    searchField.setText(selectedEmployee.getEmployeeName());
                    employeeListView.setVisibility(View.GONE);
                    searchField.setEnabled(false);
                }
            });


        }

        // Fetches the team whenever no team list is present, including a restored state without a
        // saved team list.
        if(employeeTeamList == null)
            loadInitialData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Also loads the stored credentials, so the queries built later depend on this method
        // having run first.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.employee_performance,
                container, false);

        searchField = (CustomEditTextView2) rootView.findViewById(R.id.searchEmployee);
        // Search stays disabled unless the employee list is open; each handler that hides the list
        // disables it again.
        searchField.setEnabled(false);
        // The watcher receives the field's parent so it can clear the error border that the save
        // handler draws there.
        searchField.addTextChangedListener(new SearchWatcher(searchField, (LinearLayout)searchField.getParent()));

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        employeeListView = (ListView) rootView.findViewById(R.id.employeeListView);

        employeeLayout = (LinearLayout) rootView.findViewById(R.id.employeeLinearLayout);
        employeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing to the list until an adapter exists; a tap only hides the keyboard.
                if(employeeAdapter != null) {
                    if (employeeListView.getVisibility() == View.GONE) {
                        employeeListView.setVisibility(View.VISIBLE);
                        searchField.setEnabled(true);
                    }else {
                        employeeListView.setVisibility(View.GONE);
                        searchField.setEnabled(false);
                    }

                    // Clearing the text makes afterTextChanged disable saveButton, and filtering
                    // with an empty string brings back the full team before the list is resized;
                    // selectedEmployee keeps its previous value.
                    searchField.setText("");
                    employeeAdapter.getFilter().filter(searchField.getText().toString());
                    resizeEmployeeList();
                }

                AppUtils.hideKeyboard(getActivity());
            }
        });

        // See onTouch: lets the list scroll inside its scrolling parent.
        employeeListView.setOnTouchListener(this);

        noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);

        sessionManager = new LocalStore(getActivity());

        HashMap<String, String> user = sessionManager.getCompanyDetails();
        if (user != null) {
            companyCode = user.get("companyCode");
            branchCode = user.get("branchCode");
            serverUrl = user.get("urlSettings");
            sharedKey = user.get("sharedKey");
        }

        HashMap<String, String> settings = sessionManager.getUserDetails();
        if (settings != null) {
            employeeCode = settings.get("employeeCode");
            employeePassword = settings.get("employeePassword");
        }

        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);


        evaluationListView = (CustomExpandableListView) rootView.findViewById(R.id.EvaluationListView);

        saveButton = (CustomButtonView) rootView.findViewById(R.id.saveButton);
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while a previous message dialog is still showing, so repeated
                // taps cannot stack dialogs.
                Boolean isPopup = false;

                if(popupDialog != null && popupDialog.isVisible())
                    isPopup = true;

                if(!isPopup) {
                    int error = 0;
                    // With no selection, the field's parent gets an error border; otherwise the
                    // normal border is restored.
                    if(selectedEmployee == null) {
                        ((ViewGroup)searchField.getParent()).setBackground(AppUtils.getErrorBorder(getActivity()));
                        error = 1;
                    }else
                        ((ViewGroup)searchField.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    if(error == 1) {
                        // The button is disabled again, and typing in the search field is what
                        // re-enables it.
                        saveButton.setEnabled(false);
                        popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(),
                                ErrorMessages.REQUIRED_FIELDS), 2);
                        popupDialog.showPopup(getChildFragmentManager(), "pop");
                    }else {
                        // When AppUtils.shouldBlockRequest says no request should be made, the
                        // button is disabled and no call is sent.
                        if (AppUtils.shouldBlockRequest(getActivity())) {
                            saveButton.setEnabled(false);
                        } else {
                            // Values are joined without URL encoding; the string is encrypted as a
                            // whole in loadEvaluationResults instead of being sent as plain
                            // parameters.
                            String query = getResources().getString(R.string.language) +
                                    "&companyCode=" + companyCode +
                                    "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey +
                                    "&employeeCode=" + employeeCode +
                                    "&password=" + employeePassword +
                                    "&Subordinate=" + selectedEmployee.getEmployeeID() +
                                    "&FromDate=" + fromDate +
                                    "&ToDate=" + toDate +
                                    "&sourceChannel=" + AppConstants.platform +
                                    "&return=2";

                            // Logged only; the request itself reads urlSettings from LocalStore
                            // again inside loadEvaluationResults.
                            String url = serverUrl + "/DB/Include/API-V2/EvaluationResultsMSSAPI.php";
                            Logger.debug("URL", url);

                            loadEvaluationResults(query);
                        }
                    }
                }
            }
        });

        RelativeLayout rel = (RelativeLayout) rootView.findViewById(com.microsoft.identity.msal.R.id.parent);

        // Tapping the outer layout or the scroll container closes the employee list, disables
        // search and hides the keyboard, so a tap outside dismisses the drop-down.
        rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeListView.setVisibility(View.GONE);
                searchField.setEnabled(false);

                AppUtils.hideKeyboard(getActivity());
            }
        });

        LinearLayout rel2 = (LinearLayout) rootView.findViewById(R.id.scroll);
        rel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                employeeListView.setVisibility(View.GONE);
                searchField.setEnabled(false);

                AppUtils.hideKeyboard(getActivity());
            }
        });

        if(employeeListView != null) {
            // On a fresh start employeeTeamList is still null here; the adapter is replaced once
            // loadEmployeeTeams succeeds or onActivityCreated restores a list.
            employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
            employeeListView.setAdapter(employeeAdapter);
            employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
                    searchField.setText(selectedEmployee.getEmployeeName());
                    employeeListView.setVisibility(View.GONE);
                    searchField.setEnabled(false);

                    AppUtils.hideKeyboard(getActivity());
                }
            });
        }

        // Re-shows results already held in the field, as when the view is rebuilt while the
        // fragment instance survives.
        if(requestItems != null)
            showEvaluationList();

        onSetup();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are written, and onActivityCreated checks each key with
        // containsKey, so a missing key simply skips that restore step.
        if(requestItems != null)
            outState.putSerializable("requestItems", requestItems);
        if(employeeTeamList != null)
            outState.putSerializable("employeeTeamList", employeeTeamList);
        if(selectedEmployee != null)
            outState.putSerializable("employeeTeam", selectedEmployee);
    }

    /**
     * Encrypts the query with a freshly generated key. The key, encoded, is sent in two parameters
     * next to the cipher text, companyCode and the stored server URL; the response becomes
     * requestItems.
     */
    public final void loadEvaluationResults(String query) {

        String requestId = AppUtils.generateKey();
        String key = AppUtils.encrypt(query, requestId);
        String urlSettings = sessionManager.getCompanyDetails().get(
                "urlSettings");
        // The loading image stays visible until one of the two callbacks hides it.
        loadingImage.setVisibility(View.VISIBLE);

        Call<ArrayList> call = (Call) ApiClient.createRoutes(getContext(),
                urlSettings).getEvaluationResultsMSSAPI(
                ParamEncoder.encode(requestId),
                ParamEncoder.encode(requestId), key, companyCode, urlSettings);
        // enqueue returns at once; Retrofit on Android delivers the callbacks on the main thread,
        // which is why they can touch views directly.
        call.enqueue(new Callback<ArrayList>() {
            @Override
            public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // A response with no body, such as an error status, leaves requestItems null.
                    requestItems = response.body();
                } catch (Exception e) {
                    requestItems = new ArrayList();
                }

                if (requestItems != null) {
                    if (requestItems.size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                        evaluationListView.setVisibility(View.GONE);
                    } else
                        showEvaluationList();
                } else {
                    // With a null body the list is still shown, and AppraisalAdapter2 receives
                    // null items.
                    showEvaluationList();
                }
            }

            @Override
            public void onFailure(Call<ArrayList> call, Throwable t) {
                // A network failure leaves requestItems unchanged and shows the no-data text; the
                // toast appears only if updating those views throws.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    noDataText.setVisibility(View.VISIBLE);
                    evaluationListView.setVisibility(View.GONE);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Uses the same encryption and parameter layout as loadEvaluationResults, but expects a JSON
     * string that AppUtils.parseEmployeeTeam turns into the team list.
     */
    public final void loadEmployeeTeams(String query) {

        String requestId = AppUtils.generateKey();
        String key = AppUtils.encrypt(query, requestId);
        String urlSettings = sessionManager.getCompanyDetails().get(
                "urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(),
                urlSettings).getManagerTeamCodeAPI(
                ParamEncoder.encode(requestId),
                ParamEncoder.encode(requestId), key, companyCode, urlSettings);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                // Responses that arrive after the fragment is detached are dropped, because
                // getActivity and the views cannot be used then; employeeTeamList then keeps its
                // old value.
                if(isAdded()) {
                    Logger.debug(EvaluationFragment.class.getSimpleName(), "Response :" + response.body());
                    try {
                        // Any exception while parsing the body, including malformed JSON, results
                        // in an empty team instead of a crash.
                        employeeTeamList = AppUtils.parseEmployeeTeam(new JSONObject(response.body()));
                    } catch (Exception e) {
                        employeeTeamList = new ArrayList();
                    }

                    employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(), EvaluationFragment.this);
                    employeeListView.setAdapter(employeeAdapter);
                    resizeEmployeeList();

                    // Attached again because this adapter replaces the one the earlier click
                    // handlers captured through the field.
                    employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
                            searchField.setText(selectedEmployee.getEmployeeName());
                            employeeListView.setVisibility(View.GONE);
                            searchField.setEnabled(false);

                            AppUtils.hideKeyboard(getActivity());
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                // The old adapter stays attached, so the list keeps showing whatever it held
                // before the failure.
                employeeTeamList = new ArrayList();
                t.printStackTrace();

            }
        });
    }

    /**
     * Builds the same credential query as the save button, minus Subordinate and the dates, and
     * asks for the team.
     */
    public void loadInitialData() {

        String query = getResources().getString(R.string.language) +
        "&companyCode=" + companyCode +
        "&branchCode=" + branchCode +
        "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform +
                "&return=2";

        loadEmployeeTeams(query);
    }

    public final void showEvaluationList() {
        // A new adapter is built on every call, so the list always reflects the current
        // requestItems and selectedEmployee.
        final AppraisalAdapter2 adapter = new AppraisalAdapter2(requestItems, getActivity(), selectedEmployee);
        evaluationListView.setAdapter(adapter);

        // Keeps only one group expanded at a time
        evaluationListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // For example, with four groups, expanding group 2 collapses groups 0, 1 and 3.
                int count = adapter.getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        evaluationListView.collapseGroup(i);
                    }
                }
            }
        });

        evaluationListView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
    }

    /**
     * Filters the employee list as the user types and ties saveButton's enabled state to whether
     * the field holds non-blank text.
     */
    public class SearchWatcher implements TextWatcher {
        /**
         * Shadows the fragment's field of the same name: the null check uses this copy, while the
         * filter reads the fragment's field through EvaluationFragment.this.
         */
        public CustomEditTextView2 searchField;
        public LinearLayout parentLayout;

        public SearchWatcher(CustomEditTextView2 searchField, LinearLayout parentLayout){
            this.searchField = searchField;
            this.parentLayout = parentLayout;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable et) {
            // Trimmed first, so a field holding only spaces counts as empty and disables
            // saveButton.
            String s = et.toString().trim();
            if(s.length() > 0) {
                if (searchField != null) {
                    // Filters with the untrimmed text, so leading or trailing spaces stay part of
                    // the pattern.
                    employeeAdapter.getFilter().filter(EvaluationFragment.this.searchField.getText().toString());
                    resizeEmployeeList();
                }
                // Typing clears any error border left by a failed save attempt.
                parentLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                saveButton.setEnabled(true);
            } else
                saveButton.setEnabled(false);

        }
    }

    // Sizes the employee list to show at most five rows
    public void resizeEmployeeList(){
        try {
            // The height is the first row's measured height times the row count, capped at five
            // rows. With rows 60 px tall, three items give 180 px and eight items give 300 px.
            // Every row is assumed to be as tall as row 0.
            int items = employeeAdapter.getCount();

            View listItem = null;

            if(employeeAdapter.getCount() > 0) {
                listItem = employeeAdapter.getView(0, null, employeeListView);
                // measure(0, 0) passes unspecified constraints, so the row reports its natural
                // size.
                listItem.measure(0, 0);
            }

            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();

            // With no items the list collapses to zero height; listItem is null only on this path,
            // and that case never reaches the switch.
            if(items == 0)
                params.height = 0;
            else
                switch (items) {
                    case 1:
                        params.height = 1 * listItem.getMeasuredHeight();
                        break;
                    case 2:
                        params.height = 2 * listItem.getMeasuredHeight();
                        break;
                    case 3:
                        params.height = 3 * listItem.getMeasuredHeight();
                        break;
                    case 4:
                        params.height = 4 * listItem.getMeasuredHeight();
                        break;
                    default:
                        params.height = 5 * listItem.getMeasuredHeight();
                }

            employeeListView.setLayoutParams(params);
        }catch (Exception e){

        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    // Lets the list scroll inside its scrolling parent
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from taking over the gesture; returning false still lets the ListView
        // handle the touch and scroll itself.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
