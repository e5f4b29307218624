/*
 * Shows the HR transactions of the employee whose ID arrives in the arguments, filtered by a
 * from/to date range the user picks. onCreateView reads connection and login values from
 * LocalStore, wires each date row to a picker dialog, and wires the submit button so that
 * validateDateRange must pass before fetchRequests runs. fetchRequests encrypts the query, sends
 * it through ApiClient, parses the JSON array reply into requestItems and then calls
 * showRequestList, which fills the expandable list or shows the no-data text. The two date texts,
 * requestItems and employeeId are saved in onSaveInstanceState and restored in onActivityCreated,
 * which runs after onCreateView and so overrides its default of today.
 */
package app.hrtransaction;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.RequestsExpandableAdapter2;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class HrTransactionFragment extends BaseListFragment implements View.OnTouchListener {

    /**
     * Raw list of RequestsItem built by fetchRequests or restored from saved state; it stays null
     * until then, and showRequestList treats null differently from empty.
     */
    public ArrayList requestItems;
    /**
     * Start and end date parts last chosen in the picker dialogs, with the month counted from 0 as
     * the DatePicker gives it. Only the date listeners write them, and submission reads the text
     * views rather than these fields.
     */
    public int startDay = 1;
    public int startMonth = 1;
    public int startYear = 2017;
    public int endDay = 1;
    public int endMonth = 1;
    public int endYear;
    public String companyCode;
    public String branchCode;
    public String serverUrl;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;
    /**
     * ID of the employee whose transactions are shown; it is sent as the Subordinate field and
     * passed on when the profile fragment is opened.
     */
    public String employeeId = "";
    public LocalStore session;
    public UserData userData;
    public ImageView loadingImageView;
    public CustomExpandableListView requestsListView;
    public ImageView addButton;
    public CustomDatePicker datePicker;
    public CustomTextView startDateTxt;
    public CustomTextView endDateTxt;
    public CustomButtonView submitButton;
    /**
     * Holds the last error MessageDialog shown; the submit handler ignores clicks while it is
     * visible.
     */
    public MessageDialog progressDialog;
    /**
     * Set to false on each accepted submit click and to true when the no-internet dialog stops the
     * request.
     */
    public boolean submitting = true;

    /**
     * Sets the list's height to five times the measured height of group 0 instead of summing the
     * rows; for example, a group row measuring 60 px gives 300 px. Any exception, such as an
     * adapter with no groups, is swallowed and leaves the height unchanged.
     */
    public static void fixListHeight(BaseExpandableListAdapter listAdapter, ListView listView) {
        ViewGroup.LayoutParams params;
        boolean isGroup = false;
        int viewType;
        try {
            viewType = listAdapter.getGroupTypeCount();
            int totalHeight = 0;
            // Size the list to five rows of the first group's height
            View listItem = listAdapter.getGroupView(0, isGroup, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += (listItem.getMeasuredHeight() * (5));

            params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns an empty string when both date texts parse as dd/MM/yyyy and the end is not before
     * the start. Otherwise it returns a localized message: please_enter_date when either text is
     * empty, and dateError when a text fails to parse or the end falls before the start. Equal
     * dates pass because Calendar.before is strict, while an end one day before the start gives
     * dateError.
     */
    public String validateDateRange() {
        // Get Current Date
        String error = "";
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate;
        Date endDate;
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startDate = new Date();
        endDate = new Date();
        try {
            if (!startDateTxt.getText().toString().equals("") && !endDateTxt.getText().toString().equals("")) {
                startDate = sdf.parse(startDateTxt.getText().toString());
                endDate = sdf.parse(endDateTxt.getText().toString());
                endCalendar.setTime(endDate);
                startCalendar.setTime(startDate);
                if (endCalendar.before(startCalendar)) {
                    error = getString(R.string.dateError);
                }
            } else {
                error = getString(R.string.please_enter_date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            error = getString(R.string.dateError);
        }
        return error;
    }

    /**
     * Restoring here, after onCreateView has put today into both date texts, lets the saved values
     * win; showRequestList then redraws the list from whatever requestItems holds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // setText fires DateChangeWatcher, which re-enables the submit button for any
            // non-empty restored value.
            startDateTxt.setText(savedInstanceState.getString("start_dateTxt"));
            endDateTxt.setText(savedInstanceState.getString("end_dateTxt"));
            employeeId = savedInstanceState.getString("EmployeeID");
            if (savedInstanceState.containsKey("requestItems")) {
                requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
            }
            showRequestList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.employee_hr_transaction_layout, container, false);
        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);

        // Connection and login values come from LocalStore; a null map leaves the matching fields
        // null, and those nulls flow into userData and the request string.
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsMap = session.getSettingsValues();
        if (settingsMap != null) {
            companyCode = settingsMap.get("companyCode");
            branchCode = settingsMap.get("branchCode");
            serverUrl = settingsMap.get("urlSettings");
            sharedKey = settingsMap.get("sharedKey");
        }

        // Get login values
        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        userData = new UserData();
        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        // The fragment expects arguments carrying EmployeeID; getArguments() is dereferenced with
        // no null check.
        employeeId = getArguments().getString("EmployeeID");

        requestsListView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        requestsListView.finishLoadMore();
        requestsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting touches so the nested list can scroll itself;
                // returning false leaves the event to the list's normal handling.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        datePicker = new CustomDatePicker(getActivity());

        addButton = (ImageView) rootView.findViewById(R.id.addhrtransaction);

        // Opens profile fragment index 0 for the same employee; the cast requires the host
        // activity to be a BaseActivityHome.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityHome) getActivity()).showProfileFragment(0, employeeId);
            }
        });

        // The add button is hidden when the Permission argument is true, or when both the 1135 and
        // 1136 settings are disabled; either condition alone is enough.
        AppSettings changeManagerSettings = SettingsStore.load((getActivity()), "1135");
        AppSettings changeProjectSettings = SettingsStore.load((getActivity()), "1136");
        if (getArguments().getBoolean("Permission")) {
            addButton.setVisibility(View.GONE);
        }
        if (!changeManagerSettings.isEnabled() && !changeProjectSettings.isEnabled()) {
            addButton.setVisibility(View.GONE);
        }
        // Employee From date Container
        LinearLayout startDateContainer = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
        startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
        // Parent-driven state saving is turned off for the date text, so its value survives
        // recreation only through onSaveInstanceState and onActivityCreated.
        startDateTxt.setSaveFromParentEnabled(false);
        startDateTxt.setSaveEnabled(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Both texts default to today, and they are set before the watchers are added below, so
        // these first values do not touch the submit button.
        startDateTxt.setText(DateFormatter.format(AppUtils.formatDate(calendar)));
        startDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 100 selects the start-date picker; createDatePickerDialog returns null for
                // ids other than 100 and 150.
                Dialog fromDialog = createDatePickerDialog(100);
                fromDialog.show();
            }
        });

        // Employee To date Container
        LinearLayout endDateContainer = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
        endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
        endDateTxt.setSaveFromParentEnabled(false);
        endDateTxt.setSaveEnabled(true);
        endDateTxt.setText(DateFormatter.format(AppUtils.formatDate(calendar)));
        endDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 150 selects the end-date picker.
                Dialog fromDialog = createDatePickerDialog(150);
                fromDialog.show();
            }
        });

        startDateTxt.addTextChangedListener(new DateChangeWatcher(startDateTxt, startDateContainer));
        endDateTxt.addTextChangedListener(new DateChangeWatcher(endDateTxt, endDateContainer));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is ignored while the last error dialog is still visible.
                Boolean visible  = (getPopupDialog(HrTransactionFragment.this) != null && getPopupDialog(HrTransactionFragment.this).isVisible() != false) ? true :false;
                if(!visible){
                    submitting = false;
                    // Validation comes first, so the parsing below only sees non-empty texts that
                    // have already parsed once; if parsing still failed, that date would stay as
                    // now.
                    String error = validateDateRange().trim();
                    if (error.length() != 0) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final Calendar c = Calendar.getInstance();
                    c.setTime(new Date());

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date startDate;
                    Date endDate;
                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();
                    startDate = new Date();
                    endDate = new Date();
                    try {
                        startDate = sdf.parse(getStartDateTxt(HrTransactionFragment.this).getText().toString());
                        endDate = sdf.parse(getEndDateTxt(HrTransactionFragment.this).getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    endCalendar.setTime(endDate);
                    startCalendar.setTime(startDate);
                    // When showNoInternetDialog returns true, the request is dropped and the
                    // button is disabled; a later non-empty date change re-enables it through
                    // DateChangeWatcher.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        submitting = true;
                        getSubmitButton(HrTransactionFragment.this).setEnabled(false);
                        return;
                    }
                    // Builds a query-string body that starts with the language resource and
                    // carries the credentials, the Subordinate employee, both dates reformatted by
                    // DateFormatter, and fixed sourceChannel and return fields. fetchRequests
                    // encrypts this body before sending it.
                    String data = getResources().getString(R.string.language) +
                            "&companyCode=" + getCompanyCode(HrTransactionFragment.this) + "&branchCode=" + getBranchCode(HrTransactionFragment.this)
                            + "&sharedKey=" + getSharedKey(HrTransactionFragment.this)
                            + "&employeeCode=" + getEmployeeCode(HrTransactionFragment.this) + "&password=" + getEmployeePassword(HrTransactionFragment.this)
                            + "&Subordinate=" + employeeId + "&FromDate=" + DateFormatter.format(AppUtils.formatDate(startCalendar))
                            + "&ToDate=" + DateFormatter.format(AppUtils.formatDate(endCalendar))
                            + "&sourceChannel=" + AppConstants.platform + "&return=2";
                    getServerUrl(HrTransactionFragment.this);
                    callFetchRequests(HrTransactionFragment.this, data);
                }
            }
        });
        // Submit starts disabled when setting 531 is off, but any later non-empty date change
        // enables it again.
        AppSettings entryActivity = SettingsStore.load((getActivity()), "531");
        if (!entryActivity.isEnabled()) {
            submitButton.setEnabled(false);
        }
        onSetup();
        return rootView;
    }

    /**
     * Saves what onActivityCreated restores; requestItems is stored as a Serializable only when
     * non-null, which is why the restore checks containsKey.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("start_dateTxt", startDateTxt.getText().toString());
        outState.putString("end_dateTxt", endDateTxt.getText().toString());
        if (requestItems != null) {
            outState.putSerializable("requestItems", requestItems);
        }
        outState.putString("EmployeeID", employeeId);
    }

    /**
     * Marks a date row as filled. When the text becomes non-blank, it sets the salary_year_border
     * drawable on the container's parent and enables the submit button; blank text changes
     * nothing. Every watcher built in this class has a non-null container, so the editField branch
     * is not taken here.
     */
    public class DateChangeWatcher implements TextWatcher {
        public CustomEditTextView editField;
        public CustomTextView textView;
        public LinearLayout container;

        public DateChangeWatcher(CustomTextView textView, LinearLayout container) {
            super();
            this.textView = textView;
            this.container = container;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if (container == null) {
                    editField.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                getSubmitButton(HrTransactionFragment.this).setEnabled(true);
            }
        }
    }

    /**
     * Encrypts the query with AES under a fresh random alphanumeric key, then sends the encoded
     * key twice along with the cipher text, the company code and the server URL from settings. The
     * loading image shows until a reply or a failure arrives.
     */
    public final void fetchRequests(String data) {
        String encKey = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(data, encKey);
        HashMap<String, String> settingsMap = session.getSettingsValues();
        // The URL is read again from settings rather than taken from serverUrl; it picks the API
        // route base and is also sent as a parameter.
        String urlParams = settingsMap.get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);
        Call<String> call2 = ApiClient.createRoutes(getContext(), urlParams).getHRTransactionsMSSAPI(ParamEncoder.encode(encKey), ParamEncoder.encode(encKey), encData, companyCode, urlParams);
        call2.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response res) {
                loadingImageView.setVisibility(View.GONE);
                // The loader is hidden first, and then a reply that arrives after the fragment has
                // left its activity is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    String decUsers = (String) res.body();
                    // The body is treated as a JSON array, and each element becomes one
                    // RequestsItem whose details JsonParser extracts. A null array keeps the
                    // previous requestItems and still triggers a redraw.
                    com.google.gson.JsonArray jsonArray = new Gson().fromJson(decUsers, com.google.gson.JsonArray.class);
                    if (jsonArray != null) {
                        requestItems = new ArrayList();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            RequestsItem item = new RequestsItem();
                            item.setRequestItems(new JsonParser().parseDetailItems(jsonArray.get(i).getAsJsonObject()));
                            HrTransactionFragment.this.requestItems.add(item);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // On a parse error the list is reset to empty but not redrawn, so the screen
                    // keeps showing the previous results.
                    requestItems = new ArrayList();
                    return;
                }
                onRequestsUpdated(HrTransactionFragment.this);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // Skips the dialog when the fragment is no longer attached, since getResources and
                // getChildFragmentManager need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                try {
                    progressDialog = new MessageDialog(
                            getActivity(),
                            getResources().getString(R.string.unknownError),
                            2);
                    // If showing the dialog throws, a long Toast carries the same message instead.
                    progressDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(
                            getActivity(),
                            ""
                                    + getResources().getString(
                                    R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds a date dialog preset to the date currently in the matching text, or to today when
     * that text is empty. Id 100 wires startDateListener, id 150 wires endDateListener, and any
     * other id returns null. Calendar.MONTH is 0-based, which matches what the dialog expects.
     */
    public Dialog createDatePickerDialog(int id) {
        Dialog dialog = null;
        Calendar c = Calendar.getInstance();
        int year;
        int month;
        int day;
        switch (id) {
            case 100:
                // Select From date and set the current date to the design
                c = Calendar.getInstance();
                if (!startDateTxt.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(startDateTxt.getText().toString()));

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerCallbacks(getActivity(), startDateListener,
                        year, month, day);
                break;
            case 150:
                // Select to date and set the current date to the design
                c = Calendar.getInstance();
                if (!endDateTxt.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(endDateTxt.getText().toString()));

                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerCallbacks(getActivity(), endDateListener,
                        year, month, day);
                break;
        }
        return dialog;
    }

    // Create start date listener
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
        // Stores the picked parts, rebuilds a Calendar from them while keeping the current time of
        // day, and writes it formatted into the start text; that setText fires DateChangeWatcher.
        // datePicker is then re-initialised to the same date with no listener.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, startYear);
            c.set(Calendar.MONTH, startMonth);
            c.set(Calendar.DAY_OF_MONTH, startDay);
            startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
            startDateTxt.setSaveFromParentEnabled(false);
            startDateTxt.setSaveEnabled(true);
            startDateTxt.setText(DateFormatter.format(AppUtils.formatDate(c)));
            datePicker.init(year, month, day, null);
        }
    };

    // Create end date listener
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        // Mirrors startDateListener for the end date, writing the end fields and endDateTxt.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, endYear);
            c.set(Calendar.MONTH, endMonth);
            c.set(Calendar.DAY_OF_MONTH, endDay);
            String dateTime = DateFormatter.format(AppUtils.formatDate(c));
            endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateTxt.setSaveFromParentEnabled(false);
            endDateTxt.setSaveEnabled(true);
            endDateTxt.setText(dateTime);
            datePicker.init(year, month, day, null);
        }
    };

    /**
     * Has three outcomes. A non-empty requestItems gets a new adapter, the five-row height and a
     * hidden no-data text; an empty list hides the list and shows noDataText; null leaves the list
     * visible and noDataText as it was. Any exception shows an unknownError MessageDialog with
     * code 12.
     */
    public final void showRequestList() {
        CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);

        try {
            requestsListView.setVisibility(View.VISIBLE);
            if (requestItems != null && requestItems.size() > 0) {
                requestsListView.setVisibility(View.VISIBLE);

                final RequestsExpandableAdapter2 adapter = new RequestsExpandableAdapter2(requestItems, getActivity());
                requestsListView.setAdapter(adapter);
                fixListHeight(adapter, requestsListView);
                noDataText.setVisibility(View.GONE);
                // Keep only one group expanded at a time
                requestsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapsing every other group on each expand keeps at most one group
                        // open; for example, expanding group 2 of 4 collapses groups 0, 1 and 3.
                        int count = adapter.getGroupCount();
                        for (int i = 0; i < count; i++) {
                            if (i != groupPosition) {
                                requestsListView.collapseGroup(i);
                            }
                        }
                    }
                });
            } else if (requestItems != null && requestItems.size() == 0) {
                requestsListView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);

            }
        } catch (Exception ex) {
            progressDialog = new MessageDialog(
                    getActivity(),
                    getString(R.string.unknownError),
                    12);
            progressDialog.show(getChildFragmentManager(), "pop");
        }
    }

    /**
     * Same parent-intercept block as the list's own touch listener; returning false leaves the
     * event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * These static accessors read or write the given fragment's fields, and each setter returns
     * the value it assigned.
     */
    public static int getStartYear(HrTransactionFragment fragment) {
        return fragment.startYear;
    }

    public static int setStartYear(HrTransactionFragment fragment, int x) {
        return fragment.startYear = x;
    }

    public static int getStartMonth(HrTransactionFragment fragment) {
        return fragment.startMonth;
    }

    public static int setStartMonth(HrTransactionFragment fragment, int x) {
        return fragment.startMonth = x;
    }

    public static int getStartDay(HrTransactionFragment fragment) {
        return fragment.startDay;
    }

    public static int setStartDay(HrTransactionFragment fragment, int x) {
        return fragment.startDay = x;
    }

    public static CustomTextView getStartDateTxt(HrTransactionFragment fragment) {
        return fragment.startDateTxt;
    }

    public static CustomTextView setStartDateTxt(HrTransactionFragment fragment, CustomTextView x) {
        return fragment.startDateTxt = x;
    }

    public static CustomDatePicker getDatePicker(HrTransactionFragment fragment) {
        return fragment.datePicker;
    }

    public static int getEndYear(HrTransactionFragment fragment) {
        return fragment.endYear;
    }

    public static int setEndYear(HrTransactionFragment fragment, int x) {
        return fragment.endYear = x;
    }

    public static int getEndMonth(HrTransactionFragment fragment) {
        return fragment.endMonth;
    }

    public static int setEndMonth(HrTransactionFragment fragment, int x) {
        return fragment.endMonth = x;
    }

    public static int getEndDay(HrTransactionFragment fragment) {
        return fragment.endDay;
    }

    public static int setEndDay(HrTransactionFragment fragment, int x) {
        return fragment.endDay = x;
    }

    public static CustomTextView getEndDateTxt(HrTransactionFragment fragment) {
        return fragment.endDateTxt;
    }

    public static CustomTextView setEndDateTxt(HrTransactionFragment fragment, CustomTextView x) {
        return fragment.endDateTxt = x;
    }

    public static CustomButtonView getSubmitButton(HrTransactionFragment fragment) {
        return fragment.submitButton;
    }

    public static String getCompanyCode(HrTransactionFragment fragment) {
        return fragment.companyCode;
    }

    public static String getBranchCode(HrTransactionFragment fragment) {
        return fragment.branchCode;
    }

    public static String getSharedKey(HrTransactionFragment fragment) {
        return fragment.sharedKey;
    }

    public static String getEmployeeCode(HrTransactionFragment fragment) {
        return fragment.employeeCode;
    }

    public static String getEmployeePassword(HrTransactionFragment fragment) {
        return fragment.employeePassword;
    }

    public static String getServerUrl(HrTransactionFragment fragment) {
        return fragment.serverUrl;
    }

    /**
     * Used by the submit handler to start fetchRequests on the given fragment.
     */
    public static void callFetchRequests(HrTransactionFragment fragment,
                                         String data) {
        fragment.fetchRequests(data);
    }

    public static MessageDialog getPopupDialog(HrTransactionFragment fragment) {
        return fragment.progressDialog;
    }

    public static MessageDialog setPopupDialog(HrTransactionFragment fragment, MessageDialog x) {
        return fragment.progressDialog = x;
    }

    /**
     * Called after a parsed reply to redraw the list on the given fragment.
     */
    public static void onRequestsUpdated(HrTransactionFragment fragment) {
        fragment.showRequestList();
    }}
