/*
 * Lets the user pick an employee from a filterable team list and a start and end date, checks the
 * choice, and fetches that employee's roster from the server into a list. onCreateView builds the
 * views, reads settings and login values from LocalStore into fields, and wires the listeners. The
 * submit click checks the inputs, joins those fields with the chosen employee and dates into a
 * query string, and passes it to fetchRoster. fetchRoster encrypts the query, sends it through
 * ApiClient, and hands the Retrofit result to populateRoster. The date pickers report through
 * startDateListener and endDateListener, which rewrite the date text and call updateSubmitState.
 * The dates, search text, roster items, team list and selected employee are saved in
 * onSaveInstanceState and put back in onActivityCreated, which runs after onCreateView has created
 * the views.
 */
package app.timesheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.Roster;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.EmployeeTeamAdapter;
import app.adapter.RosterAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the touch listener for both list views so they can scroll inside a scrolling parent,
 * and as the swap listener of each RosterAdapter it creates.
 */
public class RosterScheduleFragment extends BaseListFragment implements ListView.OnTouchListener, RosterAdapter.OnSwapClickListener {

    /** The CustomEditTextView2 displaying the search filter. */
    public CustomEditTextView2 searchEmployee;
    /** Set to false while the submit action validates its input. */
    public boolean validating = true;
    /**
     * Written by startDateListener with the picker's values; the month is zero-based, the same
     * numbering Calendar.MONTH uses.
     */
    public int startDay = 1;
    public int startMonth = 1;
    public int startYear = 2013;
    /**
     * Written by endDateListener in the same way; endYear starts at the int default of 0 until a
     * date is picked.
     */
    public int endDay = 1;
    public int endMonth = 1;
    public int endYear;
    /** ListView containing employee team data. */
    public ListView employeeListView;
    /** Adapter for the employee team list view. */
    public EmployeeTeamAdapter employeeAdapter;
    /** List of employee teams. */
    public ArrayList employeeTeams;
    /** Layout wrapper for employee list view. */
    public LinearLayout employeeLayout;
    /** The CustomButtonView responsible for triggering the submit action. */
    public CustomButtonView submitButton;
    /**
     * The last message dialog shown; the submit click reads isVisible on it to ignore taps while a
     * message is on screen.
     */
    public MessageDialog popupDialog;

    /** TextView displaying the start date for the request filter. */
    public CustomTextView startDateText;
    /*The CustomDatePicker */
    public CustomDatePicker datePicker;
    /** The CustomTextView displaying the end date for the request filter. */
    public CustomTextView endDateText;
    /** A data model containing the information for the current user. */
    public UserData userData;
    /** The selected employee. */
    public EmployeeTeam selectedEmployee;

    /** LocalStore to hold session-level data */
    public LocalStore sessionStore;

    /**
     * Filled from the settings values in onCreateView; it goes into the query string and is also
     * passed as its own argument to the roster API call.
     */
    public String companyCode;
    /** The active branch code corresponding to the user. */
    public String branchCode;
    /** The active employee code corresponding to the user. */
    public String employeeCode;
    /** The active employee password corresponding to the user. */
    public String employeePassword;
    /** The active shared key corresponding to the company. */
    public String sharedKey;

    /** The active settings url corresponding to the user. */
    public String settingsUrl;
    /**
     * The ListView containing all roster item entries.
     * */
    public ListView rosterListView;
    /** A list of requests to be displayed. */
    public ArrayList requestItems;
    /** ImageView displaying a loading indicator. */
    public ImageView loadingImage;


    /**
     * Sets the list height to twice the measured height of the first row, so the list shows two
     * rows and scrolls the rest; populateRoster calls it only in landscape. Any exception is
     * swallowed and the height stays as it was.
     */
    public static void adjustListViewHeight(BaseAdapter listAdapter, ListView listView) {

        try {

            int numberOfItems = listAdapter.getViewTypeCount();

            // Height of two items.
            View childView = listAdapter.getView(0, null, listView);
            int itemHeight = 0;
            // Measure specs of 0 mean UNSPECIFIED with no size, so the row reports its natural
            // height and is not clipped by a parent limit.
            childView.measure(0, 0);
            itemHeight = childView.getMeasuredHeight();
            // For example, a 60 px row gives a 120 px list, however many items the adapter holds.
            int totalItemsHeight = itemHeight * 2;

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight;
            listView.setLayoutParams(params);
        } catch (Exception e) {

        }

    }


    /**
     * One watcher type serves the search box and both date texts. Only one of textView or editText
     * is set, depending on the constructor, and a non-null editText marks the search box. As an
     * inner class it reaches the fragment's adapter, search box and submit button.
     */
    public class FieldWatcher implements TextWatcher {

        /** CustomTextView to be monitored. */
        public CustomTextView textView;
        /** CustomEditTextView2 to be monitored. */
        public com.fenrevan.android.mename.custom.CustomEditTextView2 editText;
        /** Container view to update visual state. */
        public LinearLayout container;

        /**
         * Constructs a new FieldWatcher for a CustomTextView.
         *
         * @param textView
         *        the TextView to watch
         * @param container
         *        the container layout to update
         */
        public FieldWatcher(CustomTextView textView, LinearLayout container) {
            this.textView = textView;
            this.container = container;
        }

        /**
         * Constructs a new FieldWatcher for a CustomEditTextView2.
         *
         * @param editText
         *        the EditText to watch
         * @param container
         *        the container layout to update
         */
        public FieldWatcher(CustomEditTextView2 editText, LinearLayout container) {
            this.editText = editText;
            this.container = container;
        }

        /**
         * Called after text has changed.
         *
         * @param s
         *        the editable string
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank text has an effect; clearing a field leaves its border and the submit
            // button as they are.
            if (s.toString().trim().length() > 0) {
                if (editText != null) {

                    // Filters by the search box's own text, not by s, then resizes the list to fit
                    // the filtered rows.
                    employeeAdapter.getFilter().filter(searchEmployee.getText().toString());
                    adjustEmployeeListHeight();
                }
                // Puts back the normal border, which the submit check may have replaced with the
                // error border.
                container.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                // Any non-blank change enables submit; when a date changes, the date listener then
                // calls updateSubmitState, which can turn it off again.
                submitButton.setEnabled(true);
            }
        }

        /**
         * Called before text is changed.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        /**
         * Called when text is changing.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }
    }

    /**
     * Updates the enabled state of the submit button based on the presence and
     * validity of the start and end dates.
     */
    public void updateSubmitState() {
        // Submit is enabled only when both dates are non-empty, both parse, and the end is not
        // before the start.
        if (!startDateText.getText().toString().equals("") && !endDateText.getText().toString().equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            // The text is read back in the day/month/year pattern; if either text fails to parse,
            // submit is disabled.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();

            Date date2 = new Date();
            Date date1 = new Date();

            try {
                date1 = formatter.parse(startDateText.getText().toString());
                date2 = formatter.parse(endDateText.getText().toString());
                cal2.setTime(date2);
                cal1.setTime(date1);

                // Equal dates keep submit enabled. Example: a start on the 10th and an end on the
                // 9th of the same month disables it.
                if (cal2.before(cal1)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            } catch (ParseException e) {

                submitButton.setEnabled(false);
                e.printStackTrace();
            }

        } else {
            submitButton.setEnabled(false);
        }

    }

    /**
     * Runs after onCreateView, so the views exist and the restored values replace the defaults set
     * there (today's date and an empty search).
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Setting these texts fires their FieldWatchers, so non-blank values also reset the
            // borders and filter the employee list.
            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            searchEmployee.setText(savedInstanceState.getString("searchEmployee"));

            // Update button state based on restored values.
            updateSubmitState();

            // Restore roster data if present.
            if (savedInstanceState.containsKey("requestItems")) {
                // Restores the fetched roster rows without a new server call.
                requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
                populateRoster();
            }

            // Restore employee team list if present.
            if (savedInstanceState.containsKey("employeeTeamList")) {
                employeeTeams = (ArrayList) savedInstanceState.getSerializable("employeeTeamList");
                // A new adapter over the restored list replaces the one onCreateView built from
                // the fragment arguments.
                employeeAdapter = new EmployeeTeamAdapter(employeeTeams, getActivity(), this);
                employeeListView.setAdapter(employeeAdapter);
                adjustEmployeeListHeight();
            }

            // Restore selected employee.
            if (savedInstanceState.containsKey("employeeTeam")) {
                // Restored last, after the search text, because setting the text does not touch
                // selectedEmployee.
                selectedEmployee = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
            }

        }
    }

    /**
     * Called to have the Fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the Fragment.
     * @param container          If non-null, this is the parent view that the Fragment's
     *                           UI should be attached to.
     * @param savedInstanceState If non-null, The Fragment is being reconstructed from a
     *                           previous saved state as given here.
     * @return return View for the Fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Builds the views, reads session values, and wires every listener; onSetup is called
        // last, once all fields are assigned.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_employee_roster_schedule_layout, container, false);
        searchEmployee = ( CustomEditTextView2) rootView.findViewById(R.id.searchEmployee);
        // The search box stays disabled until the employee list is opened, so typing is only
        // possible while the list shows.
        searchEmployee.setEnabled(false);
        searchEmployee.addTextChangedListener(new FieldWatcher(searchEmployee, (LinearLayout) searchEmployee.getParent()));
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        employeeListView = (ListView) rootView.findViewById(R.id.employeeListView);
        // Lets the employee list scroll inside the page; see onTouch.
        employeeListView.setOnTouchListener(this);
        employeeLayout = (LinearLayout) rootView.findViewById(R.id.employeeLinearLayout);
        // Tapping the employee header opens or closes the list. Either way it clears the search
        // text and the selection, so an employee must be picked again after each toggle.
        employeeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (employeeAdapter != null) {
                    if (employeeListView.getVisibility() == View.GONE) {

                        employeeListView.setVisibility(View.VISIBLE);

                        searchEmployee.setEnabled(true);
                    } else {
                        employeeListView.setVisibility(View.GONE);

                        searchEmployee.setEnabled(false);
                    }
                    // Blank text does nothing in FieldWatcher, so the filter is reset to the full
                    // list explicitly on the next lines.
                    searchEmployee.setText("");
                    selectedEmployee = null;
                    employeeAdapter.getFilter().filter(searchEmployee.getText().toString());
                    adjustEmployeeListHeight();
                }
                // Hides the keyboard even when no adapter exists.
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // The team list comes only from the fragment arguments; without that key employeeTeams is
        // passed to the adapter as it is.
        if (getArguments() != null && getArguments().containsKey("employeeTeamList")) {
            employeeTeams = (ArrayList) getArguments().getSerializable("employeeTeamList");
        }
        employeeAdapter = new EmployeeTeamAdapter(employeeTeams, getActivity(), this);
        employeeListView.setAdapter(employeeAdapter);

        // Sizes the list for the initial item count, at most five rows.
        adjustEmployeeListHeight();
        employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
                // Setting the name fires the search watcher, which filters by that name and resets
                // the border before the list is hidden.
                searchEmployee.setText(selectedEmployee.getEmployeeName());
                employeeListView.setVisibility(View.GONE);
                searchEmployee.setEnabled(false);
            }
        });

        // Settings and login maps may be null; in that case the matching fields stay null and are
        // used as null later.
        sessionStore = new LocalStore(getActivity());
        HashMap settingsValues = sessionStore.getSettingsValues();
        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            branchCode = (String) settingsValues.get("branchCode");
            settingsUrl = (String) settingsValues.get("urlSettings");
            sharedKey = (String) settingsValues.get("sharedKey");
        }

        HashMap loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues.get("employeePassword");
        }

        // Gathers the session values read above into one UserData.
        userData = new UserData();
        userData.setUrl(settingsUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        rosterListView = (ListView) rootView
                .findViewById(R.id.rosterListView);
        rosterListView.setOnTouchListener(this);

        datePicker = new CustomDatePicker(getActivity());

        final LinearLayout startDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
        startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
        // Turning off save-from-parent stops the view tree from restoring this text by itself, so
        // only onSaveInstanceState and onActivityCreated restore it.
        startDateText.setSaveFromParentEnabled(false);
        startDateText.setSaveEnabled(true);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Both dates default to today, so the initial range is zero days.
        startDateText.setText(DateFormatter.formatForDisplay(AppUtils.formatDate(cal)));
        startDateLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Id 100 selects the start branch in createDatePickerDialog; the tag is used to
                // find the dialog again after recreation.
                createDatePickerDialog(100).show(getChildFragmentManager(),
                        "startdate");
            }
        });

        final LinearLayout endDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
        endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
        endDateText.setSaveFromParentEnabled(false);
        endDateText.setSaveEnabled(true);
        endDateText.setText(DateFormatter.formatForDisplay(AppUtils.formatDate(cal)));
        endDateLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Id 150 selects the end branch; the tag is used to find this dialog after
                // recreation.
                createDatePickerDialog(150).show(getChildFragmentManager(),
                        "expiredate");
            }
        });

        // After recreation a showing picker dialog is found by its tag and given this instance's
        // listener, so a later pick updates the current views.
        if (savedInstanceState != null) {
            DatePickerFragment dialog = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (dialog != null) {
                dialog.setDateSetListener(startDateListener);
            }
        }
        if (savedInstanceState != null) {
            DatePickerFragment dialog = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("expiredate");
            if (dialog != null) {
                dialog.setDateSetListener(endDateListener);
            }
        }

        // Watchers are attached after the default dates are set, so those defaults do not fire
        // them.
        startDateText.addTextChangedListener(new FieldWatcher(startDateText, (LinearLayout) startDateLinearLayout.getParent()));
        endDateText.addTextChangedListener(new FieldWatcher(endDateText, (LinearLayout) endDateLinearLayout.getParent()));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

        // Submit starts disabled even though both dates are filled; a FieldWatcher or
        // updateSubmitState enables it later.
        submitButton.setEnabled(false);
        searchEmployee.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while a message dialog is visible, so a second dialog cannot
                // stack on top.
                boolean isAnyDialogVisible = false;

                if (popupDialog != null
                        && popupDialog.isVisible()) {
                    isAnyDialogVisible = true;
                }

                if (!isAnyDialogVisible) {
                    validating = false;

                    // Errors are collected rather than returned at once, so all three fields get
                    // their borders updated before a single dialog is shown.
                    boolean hasError = false;

                    /** Validates the selected employee */
                    if (selectedEmployee == null) {
                        // An employee must have been picked from the list; typed text alone leaves
                        // selectedEmployee null.
                        LinearLayout container = (LinearLayout) searchEmployee.getParent();
                        container.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;

                    } else {
                        LinearLayout container = (LinearLayout) searchEmployee.getParent();
                        container.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                    /** Validates the start date */
                    if (startDateText.getText().length() == 0) {
                        LinearLayout container = (LinearLayout) startDateLinearLayout.getParent();
                        container.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    } else {
                        LinearLayout container = (LinearLayout) startDateLinearLayout.getParent();
                        container.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    /** Validates the end date */
                    if (endDateText.getText().length() == 0) {
                        LinearLayout container = (LinearLayout) endDateLinearLayout.getParent();
                        container.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    } else {
                        LinearLayout container = (LinearLayout) endDateLinearLayout.getParent();
                        container.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    /** Displays error dialog if any validation fails */
                    if (hasError) {
                        submitButton.setEnabled(false);
                        // Each failed check disables submit, shows a dialog, and sets validating
                        // back to true before returning.
                        popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS),2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                        validating = true;
                        return;
                    }

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());


                    // Same pattern as updateSubmitState; if parsing fails, that date stays at the
                    // current time.
                    DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                    Calendar cal1 = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();

                    Date date1 = new Date();
                    Date date2 = new Date();
                    try {
                        date1 = formatter.parse(startDateText.getText().toString());
                        date2 = formatter.parse(endDateText
                                .getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    cal2.setTime(date2);
                    cal1.setTime(date1);

                    /** Date range validation: start date must not be after end date */
                    if (cal2.before(cal1)) {
                        submitButton.setEnabled(false);
                        popupDialog = new MessageDialog(getActivity(), R.string.dateError,2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                        validating = true;
                        return;
                    }

                    /** Maximum date range: up to 30 days */
                    long diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();
                    // toDays truncates. Example: the 1st to the 31st of a month is 30 days and
                    // passes; the 1st to the 1st of the next month after a 31-day month is 31 days
                    // and is rejected.
                    long diffInDays = TimeUnit.MILLISECONDS.toDays(diff);
                    if (diffInDays > 30) {
                        submitButton.setEnabled(false);

                        // The message is the translated form of the dictionary string, with the
                        // plain resource string as the fallback passed to translate.
                        String message = getResources().getString(
                                R.string.DateBetween30Days);
                        String default_message = getResources().getString(
                                R.string.dic_DateBetween30Days);
                        LanguageManager languageManager = LanguageManager
                                .getInstance();
                        message = languageManager.translate(default_message,
                                message);

                        popupDialog = new MessageDialog(getActivity(), message,2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                        validating = true;
                        return;
                    }

                    /** Checks internet connectivity before sending request to server */
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        validating = true;
                        submitButton.setEnabled(false);
                        return;
                    }


                    // Parameters are joined in key=value form with no escaping, and a null field
                    // becomes the text "null". The whole string is later encrypted as one value.
                    String query = getResources().getString(
                            R.string.language)
                            + "&companyCode="
                            + companyCode
                            + "&branchCode="
                            + branchCode
                            + "&sharedKey="
                            + sharedKey
                            + "&employeeCode="
                            + employeeCode
                            + "&password="
                            + employeePassword
                            + "&Subordinate="
                            + selectedEmployee.getEmployeeID()

                            + "&StartDate="
                            + DateFormatter.formatForDisplay(AppUtils.formatDate(cal1))
                            + "&ToDate="
                            + DateFormatter.formatForDisplay(AppUtils.formatDate(cal2));

                    query += "&sourceChannel=" + AppConstants.platform + "&return=2";

                    String url_settings = settingsUrl;

                    // On success validating stays false; only the failure paths above reset it.
                    fetchRoster(query);
                }

            }
        });

        onSetup();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here must match the ones onActivityCreated reads.
        super.onSaveInstanceState(outState);

        // Saves the values of the following components across screen rotation:
        //  - {@link #startDateText}
        //  - {@link #endDateText}
        //  - {@link #searchEmployee}
        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("end_dateTxt", endDateText.getText().toString());
        outState.putString("searchEmployee", searchEmployee.getText().toString());

        // Persists the list of roster items if present.
        if (requestItems != null) {
            // Lists and the selected employee are stored as Serializable, so their elements must
            // be serializable.
            outState.putSerializable("requestItems", requestItems);
        }

        // Persists the employee team list if present.
        if (employeeTeams != null) {
            outState.putSerializable("employeeTeamList", employeeTeams);
        }

        // Persists the currently selected employee.
        if (selectedEmployee != null) {
            outState.putSerializable("employeeTeam", selectedEmployee);
        }

    }

    /**
     * Sends a request to fetch roster data from the server and updates the UI
     * based on the result.
     *
     * @param query Query string containing request parameters; it is encrypted before sending.
     */
    public void fetchRoster(String query) {
        // A new random alphanumeric key is made for each request and used to AES-encrypt the
        // query. The key itself is sent encoded, in two arguments.
        String customAlphabet = AppUtils.generateRandomAlphanumeric();
        String keyCM =  AppUtils.encryptAes(query, customAlphabet);
        // The URL is read from the store again here, not taken from the settingsUrl field.
        String url_settings = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), url_settings).getEmployeeRosterMSSAPI(ParamEncoder.encode(customAlphabet), ParamEncoder.encode(customAlphabet), keyCM, companyCode, url_settings).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed call shows the no-data message by swapping in an empty list.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                requestItems = new ArrayList();
                populateRoster();
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                // The loader is hidden first; when the fragment is no longer attached, the roster
                // is not filled.
                if (!isAdded()) return;
                try {
                    // A null body leaves requestItems null, which populateRoster treats as no
                    // data.
                    requestItems = (ArrayList) response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                    requestItems = new ArrayList();
                }
                populateRoster();
            }
        });
    }

    /**
     * Creates the date picker dialog for the start date (100) or the end date (150).
     *
     * @param id the unique identifier of the date picker instance.
     */
    public DialogFragment createDatePickerDialog(int id) {
        // Returns null for ids other than 100 and 150. The picker opens on the date in the field,
        // or today if the field is empty.
        DialogFragment dialogfragment = null;
        Calendar calendar = Calendar.getInstance();

        switch (id) {

            case 100:
                if (!startDateText.getText().toString().equals(""))
                    calendar.setTime(AppUtils.parseDate(startDateText.getText()
                            .toString()));

                dialogfragment = new DatePickerFragment(
                        getActivity(),
                        startDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                break;
            case 150:
                if (!endDateText.getText().toString().equals(""))
                    calendar.setTime(AppUtils.parseDate(endDateText.getText().toString()));
                dialogfragment = new DatePickerFragment(
                        getActivity(),
                        endDateListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                break;
        }

        return dialogfragment;
    }

    /**
     * Listener that updates the start date when a date is picked.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Keeps the current time of day on the calendar and changes only the date parts before
            // formatting it for display.
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, startYear);
            cal.set(Calendar.MONTH, startMonth);
            cal.set(Calendar.DAY_OF_MONTH, startDay);

            // Looks up the view again through rootView, so the listener writes to the view of the
            // current layout.
            startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            // setText fires the FieldWatcher, which enables submit. updateSubmitState then runs
            // after it and makes the final decision based on the range.
            startDateText.setText(DateFormatter.formatForDisplay(AppUtils.formatDate(cal)));
            // Keeps the shared CustomDatePicker in step with the picked date.
            datePicker.init(year, monthOfYear, dayOfMonth, null);


            updateSubmitState();

        }
    };

    /**
     * Listener that updates the end date when a date is picked.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Mirrors startDateListener for the end date, ending with the same updateSubmitState
            // check.
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, endYear);
            cal.set(Calendar.MONTH, endMonth);
            cal.set(Calendar.DAY_OF_MONTH, endDay);

            String currentDate = DateFormatter.formatForDisplay(AppUtils.formatDate(cal));

            endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(currentDate);
            datePicker.init(year, monthOfYear, dayOfMonth, null);

            updateSubmitState();

        }
    };
    /**
     * Dynamically adjusts the height of the employee team list view
     * based on the number of rendered items.
     */
    public void adjustEmployeeListHeight() {

        // Sets the list height from the adapter's count: 0 rows give height 0, 1 to 4 rows give
        // count times the row height, and more rows are capped at five. Example: a 48 px row and 7
        // employees give 240 px. Any exception is swallowed.
        try {
            int employeeChildCount = 0;

            employeeChildCount = employeeAdapter.getCount();
            int hasChild = employeeAdapter.getCount();
            View childView = null;
            // Only the first row is measured, and only when one exists; every row is assumed to
            // share its height.
            if (hasChild > 0) {
                childView = employeeAdapter.getView(0, null, employeeListView);
                childView.measure(0, 0);
            }

            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();

            if (employeeChildCount != 0) {

                switch (employeeChildCount) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        params.height = employeeChildCount * childView.getMeasuredHeight();
                        break;
                    default:
                        params.height = 5 * childView.getMeasuredHeight();
                }
            } else {
                params.height = 0;
            }
            employeeListView.setLayoutParams(params);

        } catch (Exception e) {

        }

    }

    /**
     * Populates the roster list view with the current {@link #requestItems}
     * data, or displays a "no data" message if the list is empty.
     */
    public final void populateRoster() {
        // Builds a new RosterAdapter over requestItems each time; null or empty data hides the
        // list and shows the no-data text.
        CustomTextView noDataText = (CustomTextView) rootView
                .findViewById(R.id.noDataText);
        try {
            rosterListView.setVisibility(View.VISIBLE);

            if (requestItems != null && requestItems.size() > 0) {
                rosterListView.setVisibility(View.VISIBLE);
                RosterAdapter customBaseAdapter = new RosterAdapter(requestItems, R.layout.custom_roster, getActivity());
                customBaseAdapter.setOnSwapClickListener(this);
                rosterListView.setAdapter(customBaseAdapter);
                // The is_landscape resource is true only in the landscape layout, where the roster
                // list is fixed at two rows.
                if (getActivity().getResources().getBoolean(R.bool.is_landscape)) {
                    adjustListViewHeight(customBaseAdapter, rosterListView);
                }
                noDataText.setVisibility(View.GONE);
            } else {
                rosterListView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception while filling the list shows the unknown-error dialog.
            popupDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 12);
            popupDialog.show(getChildFragmentManager(), "pop");
        }
    }

    @Override
    public void onSwapClick(Roster roster) {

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
    public boolean onTouch(View v, MotionEvent event) {
        // Asks the parent not to intercept this touch gesture so the inner list can scroll;
        // returning false leaves normal list handling in place.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
