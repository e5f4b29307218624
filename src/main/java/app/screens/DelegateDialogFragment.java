/*
 * Shows a dialog in which the user picks a team member to delegate a workflow item to, and then
 * posts the delegation. onCreate takes the workflow identifiers from the constructor fields or
 * from the arguments bundle, and the company, branch, URL and login values from LocalStore.
 * onCreateView inflates the layout and calls loadSearchData, which locks the search and comment
 * inputs and hands the query to fetchEmployees, whose asynchronous reply replaces the shared
 * employees list and adapter. Picking a row sets delegatedCode and enables the delegate button.
 * That button encrypts the approval query with a fresh random key and sends it, and on a reply
 * whose status is "1" it notifies listener and closes.
 */
package app.screens;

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

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.DelegateWith;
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


/**
 * Dialog for delegating a workflow item. The user picks a team member from a filterable list, may
 * add a comment and sends the request. On a successful response the listener receives the row position
 * given to the constructor.
 */
public class DelegateDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set back to true when a delegate click stops on an empty search field.
     */
    public boolean initialized = true;
    /**
     * Row position handed back through DelegateWith and onDelegate; restored from the "position"
     * argument after recreation.
     */
    public int position;
    /**
     * Settings and login values read in onCreate; each stays null when LocalStore returns no map.
     */
    public String workflowSerial, companyCode, branchCode, sharedKey, employeeCode, employeePassword;
    public LocalStore session;
    public String delegateUrl = null;
    public String baseUrl;
    public CustomButtonView delegateButton;
    public MessageDialog messageDialog;
    public Context context;
    public EmployeeTeamAdapter employeeAdapter;
    /**
     * Raw list backing the adapter. Each response assigns a new list rather than filling this one,
     * so a new EmployeeTeamAdapter is built every time.
     */
    public ArrayList employees;
    public ListView employeeList;
    public LinearLayout employeeLayout, searchLayout;
    public CustomEditTextView2 searchField;
    /**
     * Becomes 1 when a row is picked and 0 when the employee section is toggled, in step with
     * delegatedCode.
     */
    public int selectionMade = 0;
    public EmployeeTeam empTeam;
    public EditText commentsEdit;
    /**
     * Employee ID of the picked row, sent as delegatCode; null until a pick is made and after the
     * section is toggled.
     */
    public String delegatedCode;
    public String appSerial;
    public String workflowBranchCode;
    public String comment;
    public ProgressBar progressBar;
    /**
     * Receives a DelegateWith holding the row position, together with that position, and only
     * after a reply with status "1".
     */
    public interface DelegateListener { void onDelegate(DelegateWith delegateWith, int position); }

    public DelegateMarker marker;
    public interface DelegateMarker {

    }


    /**
     * Public field set by the caller after construction; the success callback checks it for null
     * before use.
     */
    public DelegateListener listener;


    /**
     * Used when Android recreates the fragment; onCreate then restores the workflow fields from
     * the arguments bundle.
     */
    public DelegateDialogFragment() {
    }

    /**
     * Fields are set for immediate use, and every value except the context is also copied into
     * arguments so that it survives recreation through the no-arg constructor.
     */
    public DelegateDialogFragment(String workflowSerial, String workflowBranchCode, Context context, int position, String appSerial) {
        this.workflowSerial = workflowSerial;
        this.workflowBranchCode = workflowBranchCode;
        this.context = context;
        this.position = position;
        this.appSerial = appSerial;
        Bundle arguments = new Bundle();
        arguments.putString("workflowSerial", workflowSerial);
        arguments.putString("workflowBranchCode", workflowBranchCode);
        arguments.putInt("position", position);
        arguments.putString("appSerial", appSerial);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removing the title must be requested on the window before any content is added, so it is
        // done here before the view exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Encrypts the plain query with a random key from generateRandomAlphanumeric and sends the
     * ciphertext along with the encoded key. The URL is read again from settings here rather than
     * from the baseUrl field. Retrofit's enqueue on Android delivers the callbacks on the main
     * thread, so they can touch views directly.
     */
    public final void fetchEmployees(String dataParams) {
        String accessKey = AppUtils.generateRandomAlphanumeric();
        String data = AppUtils.encryptAes(dataParams, accessKey);
        String baseUrl = (String) session.getSettingsValues().get("urlSettings");
        progressBar.setVisibility(View.VISIBLE);
        Call<String> repos = ApiClient.createRoutes(getContext(), baseUrl).getDelegateEmpsAPI(ParamEncoder.encode(accessKey), ParamEncoder.encode(accessKey), data, companyCode, baseUrl);
        repos.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    final String res = response.body();
                    // A null body skips the list update, and the search and comment inputs stay
                    // unfocusable.
                    if (res != null) {
                        try {
                            JSONObject jso = new JSONObject(res);
                            // parseTeamMembers turns the object into the list; a JSONException
                            // from parsing or building lands in the catch below.
                            employees = AppUtils.parseTeamMembers(jso);
                        } catch (JSONException e) {
                            // Malformed JSON shows an empty list and an error message.
                            employees = new ArrayList();
                            // A body of exactly "[]" is not a JSON object, so it reaches this
                            // catch but counts as an empty result and shows no message. isAdded
                            // guards getResources and getChildFragmentManager once the dialog is
                            // gone.
                            if (isAdded() && !"[]".equals(res)) {
                                messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                        }
                        // A new adapter is needed because employees now refers to a list the old
                        // adapter does not hold.
                        employeeAdapter = new EmployeeTeamAdapter(employees, getContext(), DelegateDialogFragment.this);
                        employeeList.setAdapter(employeeAdapter);
                        updateListHeight();

                        // Undoes the lock set in loadSearchData, but only once a list is in place.
                        searchLayout.setFocusableInTouchMode(true);
                        searchLayout.setFocusable(true);
                        commentsEdit.setFocusableInTouchMode(true);
                        commentsEdit.setFocusable(true);
                    }
                } catch (Exception e) {
                    // Any other exception, for example from views used after the fragment has
                    // gone, is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // After a network failure the inputs are unlocked and the list stays empty.
                progressBar.setVisibility(View.GONE);
                searchLayout.setFocusableInTouchMode(true);
                searchLayout.setFocusable(true);
                commentsEdit.setFocusableInTouchMode(true);
                commentsEdit.setFocusable(true);
                // error case
                t.printStackTrace();
                if(isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        // Falls back to a toast when the message dialog cannot be shown, for
                        // instance after the fragment manager has saved its state.
                        android.widget.Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), android.widget.Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the plain query for the employee list and blocks search and comment input until the
     * response arrives. Settings or login values that were never loaded are joined in as the text
     * "null" (the password, form-encoded there, as empty).
     */
    public void loadSearchData() {
        String params = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + TextSanitizer.sanitize(employeePassword) +
                "&return=2";
        delegateUrl = baseUrl + "/DB/Include/API-V2/GetDelegateEmpsAPI.php";
        progressBar.setVisibility(View.VISIBLE);
        // The spinner is tinted with the theme colour before the request starts.
        int color = AppUtils.getThemeColor(context, true);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Search and comment stay unfocusable until a callback in fetchEmployees makes them
        // focusable again.
        searchLayout.setFocusableInTouchMode(false);
        searchLayout.setFocusable(false);
        commentsEdit.setFocusableInTouchMode(false);
        commentsEdit.setFocusable(false);
        // Runs before onCreateView has found employeeList. The callback comes later on the main
        // thread, by which time the list view is bound.
        fetchEmployees(params);
    }

    /**
     * With no items the list collapses to height 0. With one to four items it is that many rows,
     * and with more it is five rows, of the first row's measured height. For example, a 48px row
     * gives 240px for five or more. Any exception leaves the height as it was.
     */
    public void updateListHeight() {
        try {
            // Only the first row is measured, and every row is taken to have its height.
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so the row reports its natural
            // size.
            int numberOfItems = employeeAdapter.getCount();
            View listItem = null;
            if(employeeAdapter.getCount() > 0) {
                listItem = employeeAdapter.getView(0, null, employeeList);
                listItem.measure(0, 0);
            }

            ViewGroup.LayoutParams params = employeeList.getLayoutParams();
            switch (numberOfItems) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // listItem is non-null here because the count is above zero; for example, 3
                    // rows of 48px give 144px.
                    params.height = listItem.getMeasuredHeight() * numberOfItems;
                    break;
                default:
                    params.height = listItem.getMeasuredHeight() * 5;
                    break;
            }
            employeeList.setLayoutParams(params);
        } catch(Exception e) {}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the typed search text and, when the bundle carries a serialized
        // "employeeTeamList", a fresh adapter over that list.
        if (savedInstanceState != null) {
            searchField.setText(savedInstanceState.getString("searchEmployee"));
             if (savedInstanceState.containsKey("employeeTeamList")) {
                employees = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("employeeTeamList");
                employeeAdapter = new EmployeeTeamAdapter(employees, getActivity(), DelegateDialogFragment.this);
                employeeList.setAdapter(employeeAdapter);
                updateListHeight();
            }
        }
        // Starts from the current window attributes and changes only the size: full width, with
        // height fitting the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow()
                .getAttributes());
        // Height and width for dialog box if we needs
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);// Getting the Window object using the custom Dialog object and setting its width and height
        getDialog().setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // Dismisses only for the view with id close; other views are ignored.
        if(v.getId() == R.id.close) dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // workflowSerial is null only after the no-arg constructor, so the values are read back
        // then. context falls back to the activity because a Context is not kept in arguments.
        if (workflowSerial == null && getArguments() != null) {
            workflowSerial = getArguments().getString("workflowSerial");
            workflowBranchCode = getArguments().getString("workflowBranchCode");
            position = getArguments().getInt("position");
            appSerial = getArguments().getString("appSerial");
            context = getActivity();
        }
        // Read on every creation, so a recreated dialog picks up the current settings and login
        // values.
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = session.getSettingsValues();
        if(settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            baseUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        HashMap<String, String> loginValues = session.getLoginValues();
        if(loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }
        // Starts empty so the placeholder adapter in onCreateView has a list before any response.
        employees = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.delegatewithdialog, container, false);
        progressBar = rootView.findViewById(R.id.Progress);
        progressBar.setMax(10);
        searchField = rootView.findViewById(R.id.searchEmployee);
        searchLayout = rootView.findViewById(R.id.llsear);
        commentsEdit = rootView.findViewById(R.id.manger_text_comments);
        delegateButton = rootView.findViewById(R.id.delegate_btn);
        // Must come after progressBar, searchLayout and commentsEdit are found, because
        // loadSearchData uses all three.
        loadSearchData();
        // Placeholder over the empty list that is not yet attached to employeeList; the response
        // replaces it.
        employeeAdapter = new EmployeeTeamAdapter(employees, getActivity(), this);
        // Stays disabled until the employee section is opened.
        searchField.setEnabled(false);
        CustomEditTextView2 cetv = searchField;
        // The field's direct parent is cast to LinearLayout, so the layout must keep the field
        // directly inside one.
        SearchTextWatcher searchTextWatcher = new SearchTextWatcher(cetv, (LinearLayout) cetv.getParent());
        searchField.addTextChangedListener(searchTextWatcher);
        employeeList = rootView.findViewById(R.id.employeeListView);
        // See onTouch: this keeps drags inside the list from being taken by a scrolling parent.
        employeeList.setOnTouchListener(this);
        employeeLayout = rootView.findViewById(R.id.employeeLinearLayout);
        // Toggles the list; opening enables search and closing disables it. In both cases the
        // pick, delegatedCode and the delegate button are reset and the filter is cleared, so the
        // member has to be chosen again.
        employeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (employeeAdapter != null) {
                    if (employeeList.getVisibility() == View.GONE) {
                        employeeList.setVisibility(View.VISIBLE);
                        searchField.setEnabled(true);
                        updateListHeight();
                    } else {
                        employeeList.setVisibility(View.GONE);
                        searchField.setEnabled(false);
                    }
                    // Empty text makes afterTextChanged do nothing, so the filter is cleared
                    // explicitly below.
                    searchField.setText("");
                    selectionMade = 0;
                    delegatedCode = null;
                    delegateButton.setEnabled(false);
                    employeeAdapter.getFilter().filter(searchField.getText().toString());
                    updateListHeight();
                }
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // A tap on the background hides the keyboard and the list but leaves the search field
        // enabled for typing.
        rootView.findViewById(com.microsoft.identity.msal.R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)searchField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                }
                employeeList.setVisibility(View.GONE);
                searchField.setEnabled(true);
            }
        });


        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parameter position shadows the fragment's position field and is only the row
                // index in the adapter.
                empTeam = (EmployeeTeam) employeeAdapter.getItem(position);
                delegatedCode = empTeam.getEmployeeID();
                selectionMade = 1;
                // Setting the name fires afterTextChanged, which filters the list by that name
                // before the list is hidden.
                searchField.setText(empTeam.getEmployeeName());
                delegateButton.setEnabled(true);
                employeeList.setVisibility(View.GONE);
                searchField.setEnabled(false);
            }
        });
        updateListHeight();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets only the inflated layout show.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }


        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        delegateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment = commentsEdit.getText().toString();
                // Single quotes become backquotes before sanitizing, for example it's becomes
                // it`s.
                comment = comment.replaceAll("'", "`");
                try {
                    getBaseUrl();
                    boolean empty = false;
                    // Empty search text is the only check made. It gets the border from
                    // createBorderDrawable, the button is disabled and a required-fields message
                    // is shown.
                    if (searchField.getText().toString().equals("")) {
                        if (searchField.getText().toString().equals("")) {
                            ((ViewGroup) searchField.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            empty = true;
                        } else {
                            ((ViewGroup) searchField.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (empty == true) {
                            delegateButton.setEnabled(false);
                            messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                            initialized = true;
                            return;
                        }
                    }
                    // Same layout as the list query, plus the workflow identifiers, the source
                    // channel, a fixed approvalAction of -4, the sanitized comment, the picked
                    // delegatCode and appSerial, read through the private getters.
                    String data = context.getResources().getString(R.string.language) +
                            "&branchCode=" + getBranchCode() +
                            "&sharedKey=" + getSharedKey() +
                            "&companyCode=" + getCompanyCode() +
                            "&employeeCode=" + getEmployeeCode() +
                            "&password=" + TextSanitizer.sanitize(getEmployeePassword()) +
                            "&workflowSerial=" + workflowSerial +
                            "&workflowBranchCode=" + workflowBranchCode +
                            "&sourceChannel=" + AppConstants.platform +
                            "&approvalAction=" + -4 +
                            "&delegateComment=" + TextSanitizer.sanitize(comment) +
                            "&delegatCode=" + delegatedCode +
                            "&app_serial=" + appSerial +
                            "&return=2";
                    progressBar.setVisibility(View.VISIBLE);
                    int color = AppUtils.getThemeColor(context, true);
                    progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    commentsEdit.setFocusableInTouchMode(false);
                    commentsEdit.setFocusableInTouchMode(true);
                    commentsEdit.setFocusable(true);

                    // Each send gets its own random key, and the ciphertext travels together with
                    // that encoded key.
                    String accessKey = AppUtils.generateRandomAlphanumeric();
                    String encryptedData = AppUtils.encryptAes(data, accessKey);
                    String baseUrl = (String) session.getSettingsValues().get("urlSettings");
                    progressBar.setVisibility(View.VISIBLE);
                    Call<String> repos = ApiClient.createRoutes(getContext(), baseUrl).workflowApprovalAPI(ParamEncoder.encode(accessKey), ParamEncoder.encode(accessKey), encryptedData, getCompanyCode(), baseUrl);
                    repos.enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // The dialog stays open after a failure, so the user can send again.
                            progressBar.setVisibility(View.GONE);
                            // error case
                            t.printStackTrace();
                            if(isAdded()) {
                                try {
                                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } catch (Exception e) {
                                    android.widget.Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), android.widget.Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only a successful status with the body's status "1" is treated as success.
                            progressBar.setVisibility(View.GONE);
                            try {
                                // status stays "" when the body is null or not a JSON object, and
                                // the check below treats that as failure.
                                String status = "";
                                try {
                                    status = new JSONObject(response.body()).optString("status");
                                } catch (Exception e) {
                                }
                                if (!response.isSuccessful() || !"1".equals(status)) {
                                    if (isAdded()) {
                                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                        messageDialog.show(getChildFragmentManager(), "pop");
                                    }
                                    return;
                                }
                                final DelegateWith delegateWith = new DelegateWith();
                                // The DelegateWith holds only the position, the same value that is
                                // passed again as the second argument.
                                delegateWith.setPosition(getPosition());
                                // A dialog Android recreated has no listener; it only closes.
                                if (listener != null) listener.onDelegate(delegateWith, position);
                                // If the dialog has already closed, getDialog returns null, and
                                // the resulting exception is caught and logged below after the
                                // listener has run.
                                getDialog().dismiss(); // Closing fragment
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                }

            }
        });


        // Runs before onActivityCreated restores any search text, so the button starts disabled
        // after recreation too.
        if (searchField.getText().toString().length() > 0) {
            delegateButton.setEnabled(true);
        } else {
            delegateButton.setEnabled(false);
        }
        return rootView;
    }

    /**
     * The private getters below feed only the delegate click handler.
     */
    private String getBaseUrl() {
        return baseUrl;
    }

    private String getBranchCode() {
        return branchCode;
    }
    private String getSharedKey() {return sharedKey;}
    private String getCompanyCode() {return companyCode;}
    private int getPosition() {return position;}
    private String getEmployeeCode() {
        return employeeCode;
    }
    private String getEmployeePassword() {
        return employeePassword;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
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
    public void onSaveInstanceState(Bundle bundle) {
        // Adds nothing to the bundle beyond what the superclass saves.
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops a scrolling parent from intercepting the gesture, and returning false lets the
        // list still handle the touch and scroll itself.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    public View rootView;

    /**
     * Refilters the adapter as the user types and resets the border of the field's parent.
     */
    public class SearchTextWatcher implements TextWatcher {

        public CustomEditTextView2 searchView;
        public LinearLayout parentLayout;

        public SearchTextWatcher(CustomEditTextView2 view, LinearLayout linearLayout) {
            this.searchView = view;
            this.parentLayout = linearLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Blank or whitespace-only text changes nothing: there is no filtering and no border
            // reset.
            if (text.trim().length() > 0) {
                if (searchView != null) {
                    // Filters by the fragment's searchField, the same field that searchView holds.
                    // Filtering runs asynchronously, so updateListHeight may measure the count
                    // from before the filter publishes.
                    employeeAdapter.getFilter().filter(searchField.getText().toString());
                    updateListHeight();
                }
                // Replaces the border that createBorderDrawable set after an empty send.
                parentLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
