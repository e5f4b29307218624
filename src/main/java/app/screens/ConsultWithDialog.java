/*
 * Shows a dialog in which a manager picks a colleague to consult on a workflow item, writes notes
 * and submits the choice to the server. onCreate reads the workflow values from the constructor or
 * the arguments Bundle, and the company and login values from LocalStore. onCreateView binds the
 * views and calls initForm, which locks the input fields and starts loadEmployees. The returned
 * employees fill a filterable, height-capped list, and tapping a row records the consultant code.
 * The submit button posts an approval request with action -2, and onDismiss hands the dialog's
 * final state to a ConsultListener when one is set.
 */
package app.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ConsultWith;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.EmployeeTeamAdapter;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Serves as the click handler for the close view and as the touch handler that lets the employee
 * list scroll inside the dialog.
 */
public class ConsultWithDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    public View rootView = null;
    public LocalStore session;
    /**
     * Company, branch, server and credential values copied from LocalStore in onCreate; every
     * request string built here concatenates them.
     */
    public String urlSettings, companyCode, branchCode, sharedKey, employeeCode, employeePassword;
    public String apiUrl = null;
    public ProgressBar progressBar;
    /**
     * Workflow identity and prefill texts, set by the full constructor, or read from the arguments
     * Bundle when the fragment is rebuilt through the empty constructor.
     */
    public String workflowSerial, workflowBranchCode, initialSearch, initialConsultNotes,
            initialManagerComments;
    /**
     * Manager notes as sent, with each single quote replaced by a backquote.
     */
    public String consultNotes;
    public CustomEditTextView2 employeeSearch;
    public EmployeeTeamAdapter employeeAdapter;
    public MessageDialog messageDialog;
    /**
     * EmployeeTeam rows from the server or from saved state; onCreate starts it empty so an
     * adapter can always be built over it.
     */
    public ArrayList employeeList;
    public ArrayList pendingEmployeeList;
    /**
     * Code sent as consultantCode: set by a row tap, otherwise replaced by defaultConsultantCode
     * at submit.
     */
    public String consultantCode;
    public boolean resetOnDismiss = true;
    public int viewMode = 1;
    public ListView employeeListView;
    public boolean searchEnabled = true;
    public String defaultConsultantCode;
    public EmployeeTeam selectedEmployee;
    /**
     * 1 once the user has tapped a row, 0 otherwise; saved across recreation together with
     * consultantCode.
     */
    public int consultantSelected = 0;
    /**
     * Index of the workflow item in the caller's list, returned through onDismiss.
     */
    public int position;
    public EditText managerComments, consultantComments;
    public CustomButtonView submitButton;
    public LinearLayout searchToggleLayout, searchLayout;
    public Activity activity;

    public ConsultWithDialog() {
    }

    /**
     * Keeps the values in fields and also copies them into the arguments Bundle. When the fragment
     * is rebuilt through the empty constructor these fields start null, and onCreate restores them
     * from that Bundle.
     */
    public ConsultWithDialog(String workflowSerial, String workflowBranchCode, String initialConsultantCode,
                             String initialSearch, String initialConsultNotes, String initialManagerComments,
                             Activity activity, int position, String defaultConsultantCode) {
        this.workflowSerial = workflowSerial;
        this.workflowBranchCode = workflowBranchCode;
        this.initialSearch = initialSearch;
        this.initialConsultNotes = initialConsultNotes;
        this.initialManagerComments = initialManagerComments;
        this.activity = activity;
        this.defaultConsultantCode = defaultConsultantCode;
        this.position = position;
        Bundle arguments = new Bundle();
        arguments.putString("workflowSerial", workflowSerial);
        arguments.putString("workflowBranchCode", workflowBranchCode);
        arguments.putString("initialSearch", initialSearch);
        arguments.putString("initialConsultNotes", initialConsultNotes);
        arguments.putString("initialManagerComments", initialManagerComments);
        arguments.putString("defaultConsultantCode", defaultConsultantCode);
        arguments.putInt("position", position);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Runs params through AppUtils.encryptAes with a fresh random passphrase and calls the
     * consult-employees route. The encoded passphrase is passed as two arguments, along with the
     * company code and the base URL. The callback runs on the main thread, where it replaces
     * employeeList, builds a new adapter, resizes the list, and makes the search area and manager
     * comments focusable again after initForm locked them.
     */
    public final void loadEmployees(String params) {
        String passPhrase = AppUtils.generateRandomAlphanumeric();
        String encryptedParams = AppUtils.encryptAes(params, passPhrase);
        String baseUrl = (String) session.getSettingsValues().get("urlSettings");

        Call<String> call = ApiClient.createRoutes(getContext(), baseUrl).getConsultEmpsAPI(
                ParamEncoder.encode(passPhrase),
                ParamEncoder.encode(passPhrase),
                encryptedParams, companyCode, baseUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                // Hidden first so the spinner stops whatever the body holds.
                progressBar.setVisibility(View.GONE);

                try {
                    String jsonResponse = response.body();
                    // A null body, as for a non-success HTTP status, leaves the list, the adapter
                    // and the locked fields unchanged.
                    if (jsonResponse != null) {
                        try {
                            JSONObject jObject = new JSONObject(jsonResponse);
                            employeeList = AppUtils.parseTeamMembers(jObject);
                        } catch (JSONException ex) {
                            // An unparsable body gives an empty list. The popup is skipped for a
                            // literal "[]" body, and when the fragment is detached, because
                            // getResources and getChildFragmentManager need it attached.
                            employeeList = new ArrayList();
                            if (isAdded() && !"[]".equals(jsonResponse)) {
                                messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                        }

                        // A new adapter is built over the new list rather than updating the old
                        // one, so any earlier filter is dropped.
                        employeeAdapter = new EmployeeTeamAdapter(employeeList, getContext(), ConsultWithDialog.this);
                        employeeListView.setAdapter(employeeAdapter);
                        resizeEmployeeList();
                        searchLayout.setFocusableInTouchMode(true);
                        searchLayout.setFocusable(true);
                        managerComments.setFocusableInTouchMode(true);
                        managerComments.setFocusable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
                // The popup is shown only while the fragment is attached; if showing it throws, a
                // toast is used instead.
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the plain parameter string, which starts with the language resource, and shows a
     * spinner tinted with the theme's primary color. It makes the search area and both comment
     * fields non-focusable; the load response later re-enables only the search area and the
     * manager comments. It relies on onCreate having set the credentials and on the views already
     * being bound.
     */
    public void initForm() {
        String params = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + TextSanitizer.sanitize(employeePassword)
                + "&return=2";

        apiUrl = urlSettings + "/DB/Include/API-V2/GetConsultEmpsAPI.php";
        progressBar.setVisibility(View.VISIBLE);

        int primaryColor = AppUtils.getThemeColor(activity, true);
        progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);

        searchLayout.setFocusableInTouchMode(false);
        searchLayout.setFocusable(false);
        managerComments.setFocusableInTouchMode(false);
        consultantComments.setFocusableInTouchMode(false);
        managerComments.setFocusable(false);
        consultantComments.setFocusable(false);

        loadEmployees(params);
    }

    /**
     * Makes the list tall enough for up to five rows by multiplying the first row's measured
     * height by the row count, capped at 5. For example, a 48-pixel row gives 144 for 3 rows and
     * 240 for 8 rows, and zero rows give height 0. Any exception, such as a null adapter, is
     * swallowed and leaves the size unchanged.
     */
    public void resizeEmployeeList() {
        try {
            int rowCount = employeeAdapter.getCount();
            View listItem = null;
            View child = null;

            if (employeeAdapter.getCount() > 0) {
                // Only row 0 is measured, unconstrained (measure spec 0), and every row is taken
                // to have its height.
                listItem = employeeAdapter.getView(0, child, employeeListView);
                listItem.measure(0, 0);
            }

            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();
            switch (rowCount) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    params.height = (listItem.getMeasuredHeight()) * rowCount;
                    break;
                default:
                    params.height = (listItem.getMeasuredHeight()) * 5;
            }
            employeeListView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the search text and the selection from saved state, then sets the dialog window to
     * full screen width with its height wrapping the content.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            employeeSearch.setText(savedInstanceState.getString("searchEmployee"));
            consultantCode = savedInstanceState.getString("consultantCode");
            consultantSelected = savedInstanceState.getInt("consultantSelected");

            // The list is rebuilt only when the saved Bundle holds an employeeTeamList entry.
            if (savedInstanceState.containsKey("employeeTeamList")) {
                employeeList = (ArrayList) savedInstanceState.getSerializable("employeeTeamList");
                employeeAdapter = new EmployeeTeamAdapter(employeeList, getActivity(), this);
                employeeListView.setAdapter(employeeAdapter);
                resizeEmployeeList();
            }
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The current attributes are copied first so that only width and height change.
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // Only the view with the close id dismisses the dialog.
        if (v.getId() == R.id.close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // workflowSerial is null after the empty constructor, for example when the system
        // recreates the fragment. In that case every workflow value comes from the arguments
        // Bundle and the host activity.
        if (workflowSerial == null && getArguments() != null) {
            workflowSerial = getArguments().getString("workflowSerial");
            workflowBranchCode = getArguments().getString("workflowBranchCode");
            initialSearch = getArguments().getString("initialSearch");
            initialConsultNotes = getArguments().getString("initialConsultNotes");
            initialManagerComments = getArguments().getString("initialManagerComments");
            defaultConsultantCode = getArguments().getString("defaultConsultantCode");
            position = getArguments().getInt("position");
            activity = getActivity();
        }

        // If either map is null, the matching fields stay null and are joined into request strings
        // as the text "null".
        session = new LocalStore(getActivity());
        HashMap settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            urlSettings = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");
        }

        HashMap user = session.getLoginValues();
        if (user != null) {
            employeeCode = (String) user.get("employeeCode");
            employeePassword = (String) user.get("employeePassword");
        }

        employeeList = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.consultwithdialog, container, false);

        progressBar = rootView.findViewById(R.id.Progress);
        progressBar.setMax(10);
        employeeSearch = rootView.findViewById(R.id.searchEmployee);
        searchLayout = rootView.findViewById(R.id.llsear);
        managerComments = rootView.findViewById(R.id.manger_text_comments);
        consultantComments = rootView.findViewById(R.id.consultan_comments);
        submitButton = rootView.findViewById(R.id.consultant_btn);

        // Runs before employeeListView is bound. The response that uses the list arrives later
        // through an asynchronous callback.
        initForm();

        employeeAdapter = new EmployeeTeamAdapter(employeeList, getActivity(), this);

        // The search box stays disabled until the list is opened.
        employeeSearch.setEnabled(false);

        employeeSearch.addTextChangedListener(new SearchTextWatcher(employeeSearch, (LinearLayout) employeeSearch.getParent()));

        employeeListView = rootView.findViewById(R.id.employeeListView);
        employeeListView.setOnTouchListener(this);

        searchToggleLayout = rootView.findViewById(R.id.employeeLinearLayout);
        // Opening the list enables the search box, and closing it disables the box. Either way the
        // search text is cleared, the filter is reset to the empty string so all rows show, and
        // the keyboard is hidden.
        searchToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (employeeAdapter != null) {
                    if (employeeListView.getVisibility() == View.GONE) {
                        employeeListView.setVisibility(View.VISIBLE);
                        employeeSearch.setEnabled(true);
                        resizeEmployeeList();
                    } else {
                        employeeListView.setVisibility(View.GONE);
                        employeeSearch.setEnabled(false);
                    }
                    employeeSearch.setText("");
                    employeeAdapter.getFilter().filter(employeeSearch.getText().toString());
                    resizeEmployeeList();
                }
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // A tap on the parent layout hides the keyboard and the list but leaves the search box
        // enabled.
        rootView.findViewById(com.microsoft.identity.msal.R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) employeeSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(employeeSearch.getWindowToken(), 0);
                }
                employeeListView.setVisibility(View.GONE);
                employeeSearch.setEnabled(true);
            }
        });

        if (getArguments() != null && getArguments().containsKey("employeeTeamList")) {
            if (pendingEmployeeList != null) {
                employeeList = pendingEmployeeList;
            }
        }

        // A row tap takes the adapter's item at that position, records its employee id as
        // consultantCode, enables submit, and closes the list.
        employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
                consultantCode = selectedEmployee.getEmployeeID();
                consultantSelected = 1;
                // Setting the text triggers SearchTextWatcher, which filters the list by the
                // chosen name.
                employeeSearch.setText(selectedEmployee.getEmployeeName());
                submitButton.setEnabled(true);
                employeeListView.setVisibility(View.GONE);
                employeeSearch.setEnabled(false);
            }
        });

        resizeEmployeeList();

        // initialSearch must be non-null here, because length() is called on it;
        // initialManagerComments below has the same requirement.
        if (initialSearch.length() != 0) {
            employeeSearch.setText(initialSearch);
        }

        // initialConsultNotes is only displayed; submit resets this field to it.
        consultantComments.setText(initialConsultNotes);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (initialManagerComments.length() != 0) {
            managerComments.setText(initialManagerComments);
        }

        // Reads the manager notes, requires text in the search box, then sends an approval request
        // with approvalAction -2, the notes URL-encoded as UTF-8, and the consultant code. Any
        // exception while building or sending is swallowed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultNotes = managerComments.getText().toString();
                // For example, the text it's becomes it`s before URL-encoding.
                consultNotes = consultNotes.replaceAll("'", "`");
                // Any edit to the consultant notes field is discarded on submit.
                consultantComments.setText(initialConsultNotes.toString());

                try {
                    int error = 0;

                    // An empty search box gets a highlighted border and sets error, which disables
                    // submit and shows the required-fields message.
                    if (employeeSearch.getText().toString().equals("")) {
                        if (employeeSearch.getText().toString().equals("")) {
                            ((ViewGroup) employeeSearch.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            error = 1;
                        } else {
                            ((ViewGroup) employeeSearch.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }

                    if (error != 0) {
                        submitButton.setEnabled(false);
                        messageDialog = new MessageDialog(getActivity(),
                                ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        resetOnDismiss = true;
                    } else if (employeeSearch.getText().toString().length() == 0) {
                        messageDialog = new MessageDialog(getActivity(),
                                ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        submitButton.setEnabled(false);
                        resetOnDismiss = true;
                    } else {
                        if (consultantSelected == 0) {
                            // If no row was tapped, the default code is sent; typing in the search
                            // box alone does not change it.
                            consultantCode = defaultConsultantCode;
                        }

                        String params = activity.getResources().getString(R.string.language)
                                + "&branchCode=" + branchCode
                                + "&sharedKey=" + sharedKey
                                + "&companyCode=" + companyCode
                                + "&employeeCode=" + employeeCode
                                + "&password=" + TextSanitizer.sanitize(employeePassword)
                                + "&workflowSerial=" + workflowSerial
                                + "&workflowBranchCode=" + workflowBranchCode
                                + "&sourceChannel=" + AppConstants.platform
                                + "&approvalAction=-2"
                                + "&notes=" + URLEncoder.encode(consultNotes, "UTF-8")
                                + "&consultantCode=" + consultantCode
                                + "&return=2";

                        progressBar.setVisibility(View.VISIBLE);
                        int themeColor = AppUtils.getThemeColor(activity, true);
                        progressBar.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);

                        // consultantComments loses touch focus, and managerComments stays
                        // focusable while the request runs.
                        managerComments.setFocusableInTouchMode(false);
                        consultantComments.setFocusableInTouchMode(false);
                        managerComments.setFocusableInTouchMode(true);
                        managerComments.setFocusable(true);

                        // The base URL is read again from LocalStore rather than from the
                        // urlSettings field.
                        String baseUrl = (String) session.getSettingsValues().get("urlSettings");
                        String passPhrase = AppUtils.generateRandomAlphanumeric();
                        String encryptedParams = AppUtils.encryptAes(params, passPhrase);
                        progressBar.setVisibility(View.VISIBLE);

                        // Uses the same encryption and argument layout as loadEmployees, sent to
                        // the approval route.
                        Call<String> call = ApiClient.createRoutes(getContext(), baseUrl).workflowApprovalAPI(
                                ParamEncoder.encode(passPhrase),
                                ParamEncoder.encode(passPhrase),
                                encryptedParams, companyCode, baseUrl);

                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(final Call<String> call, retrofit2.Response<String> response) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    String jsonResponse = response.body();
                                    JSONObject jObject = new JSONObject(jsonResponse);
                                    // Success means status "1" in the JSON body, which closes the
                                    // dialog and so triggers onDismiss. A null or unparsable body,
                                    // or any other status, falls through to the error popup.
                                    if ("1".equals(jObject.optString("status"))) {
                                        getDialog().dismiss();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (isAdded()) {
                                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }
                            }

                            @Override
                            public void onFailure(final Call<String> call, Throwable error) {
                                progressBar.setVisibility(View.GONE);
                                error.printStackTrace();
                                if (isAdded()) {
                                    try {
                                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                        messageDialog.show(getChildFragmentManager(), "pop");
                                    } catch (Exception ex) {
                                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });

        // Submit starts enabled only when a prefill placed text in the search box.
        if (employeeSearch.getText().toString().length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }

        return rootView;
    }

    /**
     * Receives the dialog's final state, together with the caller's row position, when the dialog
     * closes.
     */
    public interface ConsultListener {
        void onConsultSaved(ConsultWith consult, int position);
    }

    /**
     * Null unless the caller assigns it; onDismiss skips the callback in that case.
     */
    public ConsultListener listener;

    /**
     * On each non-blank change, filters the employee list and restores the normal border that
     * submit validation may have replaced. Blank or whitespace-only text is ignored, so clearing
     * the box does not filter again.
     */
    public class SearchTextWatcher implements TextWatcher {
        public CustomEditTextView2 searchView;
        public LinearLayout parentLayout;

        public SearchTextWatcher(CustomEditTextView2 searchView, LinearLayout parentLayout) {
            super();
            this.searchView = searchView;
            this.parentLayout = parentLayout;
        }

        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if (searchView != null) {
                    // Filters with the raw text, not the trimmed text tested above.
                    employeeAdapter.getFilter().filter(employeeSearch.getText().toString());
                    resizeEmployeeList();
                }
                parentLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every close, whether by the close button, back, or a successful submit. It packs the
     * workflow ids, consultantCode, the search-box text, both comment texts and the position into
     * a ConsultWith; the outcome of the server call is not included.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ConsultWith consultWithObj = new ConsultWith();
        consultWithObj.setWorkflowSerial(workflowSerial);
        consultWithObj.setWorkflowBranchCode(workflowBranchCode);
        consultWithObj.setWorkflowEmployeeCode(consultantCode);
        consultWithObj.setConsult_committee_name(employeeSearch.getText().toString());
        consultWithObj.setConsult_notes(managerComments.getText().toString());
        consultWithObj.setConsult_notes1(consultantComments.getText().toString());
        consultWithObj.setPosition(position);
        if (listener != null) listener.onConsultSaved(consultWithObj, position);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the selection, which onActivityCreated reads back.
        outState.putString("consultantCode", consultantCode);
        outState.putInt("consultantSelected", consultantSelected);
    }

    /**
     * Stops parent views from taking touches on the list so it can scroll inside the dialog.
     * Returning false lets the list still handle the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
