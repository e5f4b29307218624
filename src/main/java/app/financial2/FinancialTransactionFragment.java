/*
 * Lets the user choose a date range and loads one employee's financial transactions from a remote
 * API into an expandable list. onCreateView reads company and login settings from LocalStore, sets
 * both date fields to today and wires the date pickers, the add button and the submit button.
 * Submit checks the range with validateDates, builds a query string and passes it to
 * fetchTransactions, which encrypts it and sends it asynchronously with Retrofit. The callback
 * fills requestItems from the JSON response and calls updateRequestList, which shows either the
 * list or the no-data text. The date texts and requestItems are saved in onSaveInstanceState and
 * restored in onActivityCreated.
 */
package app.financial2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerCallbacks.DateSetListener;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.text.DateFormat;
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
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinancialTransactionFragment extends BaseListFragment
        implements View.OnTouchListener {

    /**
     * Copied from LocalStore in onCreateView. A value stays null when its map is null or lacks the
     * key, and a null is concatenated into the query as the text "null".
     */
    private String employeeCode, employeePassword, urlSettings,
            companyCode, branchCode, sharedKey;
    public String employeeId;
    private LocalStore session;
    private CustomExpandableListView requestsListView;
    /**
     * Raw list of RequestsItem. It is null until the first response or a restore, and
     * updateRequestList treats null as "leave the views as they are".
     */
    public ArrayList requestItems;
    private MessageDialog errorDialog;
    private CustomTextView startDateTxt, endDateTxt;
    private CustomDatePicker datePicker;
    private CustomButtonView submitButton;
    private ImageView addButton;
    private UserData userData;
    public ImageView loadingImageView;
    public boolean canSubmit = true;
    /**
     * Written by the date listeners with the picker's zero-based month. The dialogs are seeded
     * from the text fields instead, so these values are not read back when a picker opens.
     */
    private int startDay = 1, startMonth = 1,
            startYear = 2013, endDay = 1,
            endMonth = 1, endYear;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.employee_financial_transaction_layout, container, false);


        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);

        session = new LocalStore(getActivity());

        HashMap settingsValues = session.getSettingsValues();
        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            branchCode = (String) settingsValues.get("branchCode");
            urlSettings = (String) settingsValues.get("urlSettings");
            sharedKey = (String) settingsValues.get("sharedKey");
        }
        HashMap loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues.get("employeePassword");
        }

        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        // As in the menu fragment, a missing arguments bundle throws here and a missing key leaves
        // employeeId null.
        employeeId = this.getArguments().getString("EmployeeID");

        requestsListView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        requestsListView.initialize();

        // Stops an enclosing scrolling parent from taking the gesture, so the list scrolls on its
        // own; returning false keeps the list's normal handling.
        requestsListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        datePicker = new CustomDatePicker(getActivity());

        addButton = (ImageView) rootView.findViewById(R.id.addhrtransaction);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityHome) getActivity()).showProfileFragment(4, employeeId);
            }
        });


        // Bundle.getBoolean returns false for a missing key, so the add button is hidden only when
        // "Permission" is explicitly true.
        if (this.getArguments().getBoolean("Permission")) {
            addButton.setVisibility(View.GONE);
        }

        LinearLayout startDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
        startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
        // Excluding the field from its parent's state save means its text comes back only through
        // the explicit keys in onSaveInstanceState and onActivityCreated.
        startDateTxt.setSaveFromParentEnabled(false);
        startDateTxt.setSaveEnabled(true);

        // Both fields start at today's date, so a one-day range is valid without opening a picker.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        startDateTxt.setText(DateFormatter.normalize(AppUtils.formatDate(cal)));


        startDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 and 150 are the ids createDatePickerDialog maps to the start and end
                // pickers.
                createDatePickerDialog(100).show();
            }
        });

        LinearLayout endDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
        endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
        endDateTxt.setSaveFromParentEnabled(false);
        endDateTxt.setSaveEnabled(true);
        endDateTxt.setText(DateFormatter.normalize(AppUtils.formatDate(cal)));

        endDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDatePickerDialog(150).show();
            }
        });

        // The watchers re-enable the submit button once a field has text. This is the only path in
        // the shown code that turns it back on after a blocked request disables it.
        startDateTxt.addTextChangedListener(new DateFieldWatcher(startDateTxt, startDateLinearLayout));
        endDateTxt.addTextChangedListener(new DateFieldWatcher(endDateTxt, endDateLinearLayout));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean msgVisible;
                // While an error dialog is visible, taps on submit do nothing.
                if (errorDialog != null && errorDialog.isVisible()) {
                    msgVisible = true;
                } else {
                    msgVisible = false;
                }

                if (!msgVisible) {
                    canSubmit = false;
                    // validateDates returns an empty string when the range is usable, otherwise
                    // the message shown in the toast.
                    String dateError = validateDates().trim();
                    if (dateError.length() == 0) {
                        //Get To Date and From Date in java.util.Date format
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());

                        DateFormat frmt = new SimpleDateFormat("dd/MM/yyyy");
                        Calendar calFrom = Calendar.getInstance();
                        Calendar calEnd = Calendar.getInstance();
                        Date dateFrom = new Date();
                        Date dateEnd = new Date();
                        try {
                            // Both texts use the "dd/MM/yyyy" form, which validateDates has just
                            // parsed. If parsing fails anyway, the dates stay at the current time.
                            dateFrom = frmt.parse(startDateTxt.getText().toString());
                            dateEnd = frmt.parse(endDateTxt.getText().toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The names are crossed: calFrom receives the end date and calEnd the
                        // start date. FromDate is therefore built from calEnd and ToDate from
                        // calFrom, so the query still sends start then end.
                        calFrom.setTime(dateEnd);
                        calEnd.setTime(dateFrom);

                        // When AppUtils.isRequestBlocked reports true, nothing is sent and submit
                        // stays disabled until a date field's text changes.
                        if (AppUtils.isRequestBlocked(getActivity())) {
                            canSubmit = true;
                            submitButton.setEnabled(false);
                            return;
                        } else {
                            // The query is the language resource string followed by "&key=value"
                            // pairs. The employee code and password are form-encoded, and the whole
                            // string is encrypted in fetchTransactions.
                            String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                                    "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey +
                                    "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                                    "&password=" + TextSanitizer.sanitize(employeePassword) +
                                    "&Subordinate=" + employeeId +
                                    "&FromDate=" + DateFormatter.normalize(AppUtils.formatDate(calEnd)) +
                                    "&ToDate=" + DateFormatter.normalize(AppUtils.formatDate(calFrom)) +
                                    "&sourceChannel=" + AppConstants.platform + "&return=2";

                            fetchTransactions(data);
                        }
                    } else {
                        Toast.makeText(getActivity(), dateError, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        onSetup();

        return rootView;
    }


    /**
     * Each call generates a fresh random key and AES-encrypts the query with it. The
     * ParamEncoder-encoded key goes in two parameters, alongside the ciphertext, the company code
     * and the base URL. The settings map is read again here and must be non-null. The loading
     * image stays visible until one of the callbacks hides it.
     */
    private void fetchTransactions(String data) {

        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(data, key);

        HashMap urlValues = session.getSettingsValues();
        final String urlSettings = (String) urlValues.get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);

        Call fetchHRTransactionData = ApiClient.createRoutes(getContext(), urlSettings).getFinancialTransactionsMSSAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedData, companyCode, urlSettings);

        fetchHRTransactionData.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // The spinner is hidden first. The method then returns early when the fragment is
                // detached, because getResources and getChildFragmentManager need an attached
                // fragment.
                if (getActivity() == null) return;
                try {
                    errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    errorDialog.showDialog(getChildFragmentManager(), "pop");

                } catch (Exception e) {
                    // If the dialog cannot be created or shown, the same message falls back to a
                    // toast.
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                loadingImageView.setVisibility(View.GONE);
                try {

                    Gson gson = new Gson();
                    // The body is expected to be a JSON array string. Each element must be an
                    // object, which JsonParser.parseDetailItems turns into the detail rows of one
                    // RequestsItem. A null body makes Gson return null, so requestItems keeps its
                    // previous value.
                    JsonArray responseArray = gson.fromJson((String) response.body(), JsonArray.class);
                    if (responseArray != null) {
                        requestItems = new ArrayList();
                        for (int i = 0; i < responseArray.size(); i++) {
                            RequestsItem transactionsItem = new RequestsItem();
                            transactionsItem.setRequestItems(new JsonParser().parseDetailItems(responseArray.get(i).getAsJsonObject()));
                            requestItems.add(transactionsItem);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while parsing replaces the list with an empty one, so the
                    // no-data text is shown instead of stale rows, and shows the error.
                    requestItems = new ArrayList();
                    if (isAdded()) {
                        errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        errorDialog.showDialog(getChildFragmentManager(), "pop");
                    }
                } finally {
                    // updateRequestList runs whether parsing succeeded or not, so the list or the
                    // no-data text always matches the outcome.
                    updateRequestList();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views already exist at this point. Restoring the texts also fires the
        // DateFieldWatchers, which re-enable submit.
        if (savedInstanceState != null) {

            startDateTxt.setText(savedInstanceState.getString("start_dateTxt"));
            endDateTxt.setText(savedInstanceState.getString("end_dateTxt"));

            // Without a saved list, requestItems stays null and updateRequestList leaves the views
            // unchanged.
            if (savedInstanceState.containsKey("requestItems")) {
                requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
            }
            updateRequestList();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("start_dateTxt", startDateTxt.getText().toString());
        outState.putString("end_dateTxt", endDateTxt.getText().toString());

        if (requestItems != null) {
            // Putting the list into the Bundle only succeeds if every element can be serialized.
            outState.putSerializable("requestItems", requestItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }


    /**
     * Handles three states: a non-empty list gets a fresh adapter and hides the no-data text; an
     * empty list hides the list and shows the no-data text; null leaves the list visible and the
     * no-data text untouched. Any exception falls back to showing the no-data text.
     */
    private void updateRequestList() {
        CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
        try {
            requestsListView.setVisibility(View.VISIBLE);
            if (requestItems != null && requestItems.size() > 0) {
                requestsListView.setVisibility(View.VISIBLE);
                RequestsExpandableAdapter2 adapter = new RequestsExpandableAdapter2(requestItems, getActivity());
                requestsListView.setAdapter(adapter);
                noDataText.setVisibility(View.GONE);
            } else if (requestItems != null) {
                requestsListView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            requestsListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * DatePicker gives a zero-based month, and Calendar.MONTH is also zero-based, so the value
     * passes through unchanged. The shared CustomDatePicker is re-initialised to the chosen date
     * with no listener.
     */
    private DateSetListener startDateListener = new DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {


            startYear = mYear;
            startMonth = mMonth;
            startDay = mDay;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, startYear);
            cal.set(Calendar.MONTH, startMonth);
            cal.set(Calendar.DAY_OF_MONTH, startDay);

            startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
            startDateTxt.setSaveFromParentEnabled(false);
            startDateTxt.setSaveEnabled(true);
            startDateTxt.setText(DateFormatter.normalize(AppUtils.formatDate(cal)));
            datePicker.init(mYear, mMonth, mDay, null);
        }
    };


    /**
     * Mirrors startDateListener for the end field. The formatted text lands in endDateTxt, which
     * fires its DateFieldWatcher.
     */
    private DateSetListener endDateListener = new DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {


            endYear = mYear;
            endMonth = mMonth;
            endDay = mDay;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, endYear);
            cal.set(Calendar.MONTH, endMonth);
            cal.set(Calendar.DAY_OF_MONTH, endDay);

            String dateFormatted = DateFormatter.normalize(AppUtils.formatDate(cal));

            endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateTxt.setSaveFromParentEnabled(false);
            endDateTxt.setSaveEnabled(true);
            endDateTxt.setText(dateFormatted);
            datePicker.init(mYear, mMonth, mDay, null);
        }
    };


    /**
     * Id 100 opens the start picker and 150 the end picker; any other id returns null. Each picker
     * starts at the date in its field, parsed with AppUtils.parseDate, or at today when the field
     * is empty.
     */
    public Dialog createDatePickerDialog(int id) {

        Dialog dialog = null;

        Calendar cal = Calendar.getInstance();

        switch (id) {

            case 100:

                if (!startDateTxt.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(startDateTxt.getText().toString()));
                }
                dialog = new DatePickerCallbacks(getActivity(),
                        startDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;

            case 150:

                if (!endDateTxt.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(endDateTxt.getText().toString()));
                }
                dialog = new DatePickerCallbacks(getActivity(),
                        endDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }


    /**
     * An empty field yields please_enter_date. A parse failure or an end date before the start
     * yields dateError. Because before is strict, equal dates pass: start and end on the same day
     * give calFrom.before(calEnd) false, so the method returns "". getString needs the fragment to
     * be attached.
     */
    public String validateDates() {

        String errorMessage = "";

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        DateFormat frmt = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calFrom = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        Date dateFrom = new Date();
        Date dateEnd = new Date();
        try {

            if (startDateTxt.getText().toString().equals("") || endDateTxt.getText().toString().equals("")) {

                errorMessage = getString(R.string.please_enter_date);
                return errorMessage;
            }

            dateFrom = frmt.parse(startDateTxt.getText().toString());
            dateEnd = frmt.parse(endDateTxt.getText().toString());


            calFrom.setTime(dateEnd);
            calEnd.setTime(dateFrom);

            if (calFrom.before(calEnd)) {
                errorMessage = getString(R.string.dateError);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            errorMessage = getString(R.string.dateError);
        }

        return errorMessage;
    }


    /**
     * Only afterTextChanged acts. Both registrations pass a non-null container, so for them a
     * non-empty trimmed text sets the border on the container's parent and enables submit. Empty
     * text changes nothing.
     */
    public class DateFieldWatcher implements TextWatcher {

        private CustomTextView textView;
        private LinearLayout container;
        private CustomEditTextView editText;

        public DateFieldWatcher(CustomTextView textView, LinearLayout container) {
            this.textView = textView;
            this.container = container;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = s.toString().trim();

            if (txt.length() > 0) {
                if (container == null) {//Check if the text field is a CustomEditText
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    ((ViewGroup) this.container.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                submitButton.setEnabled(true);
            }
        }
    }

}
