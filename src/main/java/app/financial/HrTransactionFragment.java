/*
 * Lets the user choose a start and end date, asks a server for the records in that range and shows
 * them in an expandable list with one group open at a time. Dates live as display text in two text
 * views. The submit button and the this-month button each build a parameter string from stored
 * settings, login values and the dates, AES-encrypt it with a fresh random key and send it through
 * ApiClient. Each JSON array reply is turned into RequestsItem objects in the shared requestItems
 * list, which showRequestList renders. onCreateView must bind the views before onActivityCreated
 * restores the saved dates and list into them.
 */
package app.financial;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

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
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.RequestsExpandableAdapter2;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as a touch listener whose onTouch stops the touched view's parent from intercepting
 * the gesture.
 */
public class HrTransactionFragment extends BaseListFragment implements View.OnTouchListener {

    /**
     * Cleared when the submit button starts a search, and set back to true when the no-internet
     * check stops that search.
     */
    public boolean initialLoad = true;
    public ImageView loadingImage;
    public CustomTextView noDataText;

    //Date picker
    public CustomDatePicker datePicker;
    public CustomTextView startDateText, endDateText;
    /**
     * Written by the picker listeners with the values the DatePicker reports, so months are
     * zero-based like Calendar.MONTH. createDatePicker seeds the dialogs from the text views, not
     * from these fields.
     */
    public int startYear = 2017, startMonth = 1, startDay = 1;
    public int endYear, endMonth = 1, endDay = 1;
    public CustomExpandableListView requestsListView;
    /**
     * Raw list of RequestsItem, replaced whole on each parsed reply. It is saved as a Serializable
     * in onSaveInstanceState, so its items must be serializable for that save to succeed.
     */
    public ArrayList requestItems;
    /**
     * Filled from LocalStore in onCreateView. A value stays null when its settings or login map is
     * missing.
     */
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, serverUrl;
    public LocalStore sessionPrefs;
    public MessageDialog errorDialog;
    public CustomButtonView submitButton;
    public UserData userData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView has already set both dates to today, so restored text overrides
        // those defaults. Setting the text also fires DateTextWatcher, which enables submit again.
        if (savedInstanceState != null) {

            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));

            if (savedInstanceState.containsKey("requestItems")) {
                // Restoring the saved list redraws the last results without a new network call.
                requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
                showRequestList();
            }
        }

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inherited. The picker listeners look the date views up on it again when a
        // date is set.
        rootView = (ViewGroup) inflater.inflate(R.layout.hr_transaction_layout, container, false);

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);

        // Server address, company, branch and shared key come from the settings map. Employee code
        // and password come from the login map.
        sessionPrefs = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = sessionPrefs.getSettingsValues();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            serverUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        HashMap<String, String> userdetails = sessionPrefs.getLoginValues();
        if (userdetails != null) {
            employeeCode = userdetails.get("employeeCode");
            employeePassword = userdetails.get("employeePassword");
        }

        // Gathers the session values read above into one object.
        userData = new UserData();
        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        requestsListView = (CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView);
        // Lets an expandable list nested inside the ScrollView scroll on its own. Returning false
        // leaves the event to the list's normal handling.
        requestsListView.finishLoadMore();
        requestsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        datePicker = new CustomDatePicker(getActivity());
        LinearLayout startDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
        startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
        // The parent's automatic state save skips these views. Their text is instead saved under
        // explicit keys in onSaveInstanceState and put back in onActivityCreated.
        startDateText.setSaveFromParentEnabled(false);
        startDateText.setSaveEnabled(true);

        LinearLayout endDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
        endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
        endDateText.setSaveFromParentEnabled(false);
        endDateText.setSaveEnabled(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Both fields start as today's date in display form, so an immediate submit asks for a
        // single day.
        startDateText.setText(DateFormatter.toDisplayDate(AppUtils.formatDate(calendar)));
        endDateText.setText(DateFormatter.toDisplayDate(AppUtils.formatDate(calendar)));

        startDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Code 100 selects the start-date branch of createDatePicker, and 150 the end-date
                // branch. The tags used here are the ones looked up again after recreation.
                DialogFragment df = createDatePicker(100);
                df.show(getChildFragmentManager(), "startdate");

            }
        });
        endDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment df = createDatePicker(150);
                df.show(getChildFragmentManager(), "expiredate");

            }
        });

        // After recreation the fragment manager brings the open dialog back as a new instance, so
        // it must be given this fragment's listener again, or a picked date would not reach the
        // text view.
        if (savedInstanceState != null) {
            DatePickerFragment oldFrag = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (oldFrag != null) {
                oldFrag.setDateSetListener(startPickerListener);
            }
        }

        if (savedInstanceState != null) {
            DatePickerFragment oldFrag = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("expiredate");
            if (oldFrag != null) {
                oldFrag.setDateSetListener(endPickerListener);
            }
        }
        // The watchers give the date field's row a border and re-enable submit whenever its text
        // becomes non-blank.
        TextWatcher tw = new DateTextWatcher(startDateText, startDateLinearLayout);
        startDateText.addTextChangedListener(tw);
        TextWatcher tw2 = new DateTextWatcher(endDateText, endDateLinearLayout);
        endDateText.addTextChangedListener(tw2);

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        // this month button
        CustomButtonView thisMonthButton = (CustomButtonView) rootView.findViewById(R.id.thisMonthButton);
        // Sets the range to the whole current month and requests it at once. It does not go
        // through validateDates and does not show loadingImage.
        thisMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                // Moving to day 1 first, then to getActualMaximum, gives the full month. For
                // example, a 30-day month yields day 1 to day 30, and a non-leap February yields
                // day 1 to day 28.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                Date today = calendar.getTime();

                String startDate = DateFormatter.toDisplayDate(AppUtils.formatDate(calendar));
                startDateText.setText(startDate);

                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                today = calendar.getTime();
                String endDate = DateFormatter.toDisplayDate(AppUtils.formatDate(calendar));
                endDateText.setText(endDate);

                // Query-style string that begins with the language resource value, followed by
                // &name=value pairs, including the two display-format dates. The whole string is
                // encrypted before it is sent.
                String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
                        + "&password=" + employeePassword + "&FromDate=" + startDate + "&ToDate=" + endDate +
                        "&encryptAttachments=1&sourceChannel=" +
                        AppConstants.platform + "&return=2";

                String url = serverUrl;
                // A new random key per request encrypts the data. The key is encoded by
                // ParamEncoder and passed twice, alongside the ciphertext.
                String key = AppUtils.generateRandomAlphanumeric();
                String requestData = AppUtils.encryptAes(data, key);
                // This local serverUrl shadows the field, so the request uses the address stored
                // at click time rather than the one read in onCreateView.
                HashMap<String, String> settingsValues = sessionPrefs.getSettingsValues();
                String serverUrl = settingsValues.get("urlSettings");


                ApiClient.createRoutes(getContext(), serverUrl).getHRTransactionsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), requestData, companyCode, serverUrl).enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Stops getString and the child fragment manager from being used after the
                        // fragment has left its activity.
                        if (!isAdded()) {
                            return;
                        }
                        errorDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A reply with a non-2xx status leaves the screen as it was and shows no
                        // message.
                        if (response.isSuccessful()) {

                            try {
                                Gson gson = new Gson();
                                // A null body makes Gson return null, so nothing changes. A body
                                // that is not a JSON array throws, and the catch below shows the
                                // no-data text instead. An empty array "[]" gives an empty list,
                                // which showRequestList also shows as no data.
                                JsonArray responseArray = gson.fromJson(response.body(), JsonArray.class);

                                if (responseArray != null) {
                                    requestItems = new ArrayList<RequestsItem>();
                                    for (int i = 0; i < responseArray.size(); i++) {
                                        RequestsItem item = new RequestsItem();
                                        JsonParser parser = new JsonParser();
                                        // Each array element must be a JSON object. JsonParser
                                        // turns it into the detail entries of one group.
                                        item.setRequestItems(parser.parseDetailItems(responseArray.get(i).getAsJsonObject()));
                                        requestItems.add(item);
                                    }

                                    showRequestList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                requestItems = new ArrayList<RequestsItem>();
                                requestsListView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });

            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while an error dialog is visible, so a tap behind it cannot start a
                // second request.
                Boolean dialogShowing = false;
                if (errorDialog != null && errorDialog.isVisible()) {
                    dialogShowing = true;
                }
                if (!dialogShowing) {
                    initialLoad = false;
                    // validateDates returns an empty string when both dates are valid, otherwise a
                    // message that is shown as a toast.
                    String messge = validateDates();
                    messge = messge.trim();
                    if (messge.length() != 0) {
                        Toast.makeText(getActivity(), messge, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // validateDates has just parsed both texts with this same dd/MM/yyyy pattern,
                    // so these parses succeed here. The fallback of the current date only applies
                    // if they did not.
                    DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Calendar calendar2 = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    Date endDate = new Date();
                    Date startDate = new Date();
                    try {
                        startDate = sdf.parse(startDateText.getText().toString());
                        endDate = sdf.parse(endDateText.getText().toString());

                    } catch (ParseException e1) {

                        e1.printStackTrace();
                    }
                    calendar2.setTime(endDate);
                    calendar.setTime(startDate);

                    // When offline, submit is disabled. It becomes enabled again only when
                    // DateTextWatcher sees a date text change to non-blank.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        initialLoad = true;
                        submitButton.setEnabled(false);
                        return;
                    }

                    // The dates are re-formatted from the parsed calendars, so this request
                    // carries them in the same form the this-month button sends.
                    String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
                            + "&password=" + employeePassword + "&FromDate=" + DateFormatter.toDisplayDate(AppUtils.formatDate(calendar)) + "&ToDate=" + DateFormatter.toDisplayDate(AppUtils.formatDate
                            (calendar2)) +
                            "&encryptAttachments=1&sourceChannel=" +
                            AppConstants.platform + "&return=2";

                    String url = serverUrl;
                    String key = AppUtils.generateRandomAlphanumeric();
                    String requestData = AppUtils.encryptAes(data, key);
                    // Shown here and hidden first thing in both callbacks, whether or not the
                    // fragment is still attached.
                    loadingImage.setVisibility(View.VISIBLE);

                    LocalStore localstore = sessionPrefs;
                    HashMap<String, String> settingsValues = localstore.getSettingsValues();
                    String serverUrl = settingsValues.get("urlSettings");

                    // The last argument reads urlSettings from the store again, the same value as
                    // the local serverUrl.
                    ApiClient.createRoutes(getContext(), serverUrl).getHRTransactionsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), requestData, companyCode, (String) localstore.getSettingsValues().get("urlSettings")).enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            loadingImage.setVisibility(View.GONE);
                            if (!isAdded()) {
                                return;
                            }
                            errorDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                            errorDialog.show(getChildFragmentManager(), "pop");
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            loadingImage.setVisibility(View.GONE);

                            if (response.isSuccessful()) {
                                try {
                                    Gson gson = new Gson();
                                    JsonArray responseArray = gson.fromJson(response.body(), JsonArray.class);

                                    if (responseArray != null) {
                                        requestItems = new ArrayList<RequestsItem>();
                                        for (int i = 0; i < responseArray.size(); i++) {
                                            RequestsItem item = new RequestsItem();
                                            JsonParser parser = new JsonParser();
                                            item.setRequestItems(parser.parseDetailItems(responseArray.get(i).getAsJsonObject()));
                                            requestItems.add(item);
                                        }

                                        showRequestList();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    requestItems = new ArrayList<RequestsItem>();
                                    requestsListView.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    });

                }
            }
        });

        ScrollView scrollView = (ScrollView) rootView.findViewById(com.huawei.hms.site.R.id.scrollView);
        LinearLayout buttonsLinearLayoutmand = (LinearLayout) rootView.findViewById(R.id.buttonsLinearLayoutmand);
        requestsListView.setOnScrollListener(new ScrollListener(this, scrollView, buttonsLinearLayoutmand));

        onSetup();
        return rootView;
    }

    /**
     * Static nested listener holding an explicit fragment reference. When the list reaches its
     * top, it scrolls the outer ScrollView so the buttons layout is half scrolled past.
     */
    private static class ScrollListener implements AbsListView.OnScrollListener {
        private final HrTransactionFragment fragment;
        private final ScrollView scrollView;
        private final LinearLayout layout;

        private ScrollListener(HrTransactionFragment fragment,
                               ScrollView scrollView,
                               LinearLayout layout) {
            this.fragment = fragment;
            this.scrollView = scrollView;
            this.layout = layout;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Both conditions are needed. firstVisibleItem 0 says the first row is visible, and
            // isListAtTop says that row is not partly scrolled off. onScroll fires often, so a
            // runnable is posted on each such call.
            if (firstVisibleItem == 0 && this.fragment.isListAtTop()) {
                this.scrollView.post(new ScrollToMiddleRunnable(this));
            }
        }

        private static class ScrollToMiddleRunnable implements Runnable {
            private final ScrollListener listener;

            private ScrollToMiddleRunnable(ScrollListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                // Posting defers the scroll until after the current layout pass, when getHeight is
                // known. For example, a layout 120 pixels high scrolls the ScrollView to y 60.
                this.listener.scrollView.scrollTo(0, this.listener.layout.getHeight() / 2);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Child 0 is the first visible row view, not necessarily adapter item 0. An empty list counts
     * as at the top.
     */
    public final boolean isListAtTop() {
        int childCount = this.requestsListView.getChildCount();
        return childCount == 0 || this.requestsListView.getChildAt(0).getTop() == 0;
    }

    /**
     * Stores the picked date, builds a Calendar from it and writes its display form to the start
     * field. The zero-based monthOfYear maps straight onto Calendar.MONTH.
     */
    public DatePickerCallbacks.DateSetListener startPickerListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, startYear);
            c.set(Calendar.MONTH, startMonth);
            c.set(Calendar.DAY_OF_MONTH, startDay);

            // Fetches the view again from rootView and repeats the save flags, so the text goes to
            // the view currently on screen.
            startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            startDateText.setText(DateFormatter.toDisplayDate(AppUtils.formatDate(c)));

            // Keeps the separate CustomDatePicker in step with the last chosen date, with no
            // change listener attached.
            datePicker.init(year, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Mirror of the start listener for the end-date field, storing into the end fields.
     */
    public DatePickerCallbacks.DateSetListener endPickerListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;

            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, endYear);
            c.set(Calendar.MONTH, endMonth);
            c.set(Calendar.DAY_OF_MONTH, endDay);

            String endDate = DateFormatter.toDisplayDate(AppUtils.formatDate(c));

            endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);

            endDateText.setText(endDate);

            datePicker.init(year, monthOfYear, dayOfMonth, null);

        }
    };

    /**
     * Returns a picker for code 100 (start) or 150 (end), seeded from the field's current text, or
     * from today when the text is empty. Any other code returns null, which the click handlers
     * would then call show on.
     */
    public DialogFragment createDatePicker(int i) {
        Calendar c = Calendar.getInstance();
        switch (i) {
            case 100: {
               if (!startDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(startDateText.getText().toString()));
                }
                DialogFragment startDatePicker = new DatePickerFragment(getActivity(), startPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                        .get(Calendar.DAY_OF_MONTH));
                return startDatePicker;
            }
            case 150: {
                if (!endDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(endDateText.getText().toString()));
                }
                DialogFragment endDatePicker = new DatePickerFragment(getActivity(), endPickerListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                        .get(Calendar.DAY_OF_MONTH));
                return endDatePicker;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * Returns please_enter_date when either field is empty, and dateError when either text fails
     * to parse or the end is before the start. Otherwise it returns an empty string. before is
     * strict, so equal dates pass, while an end one day earlier than the start is rejected.
     */
    public String validateDates() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar2 = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        Date startDate = new Date();
        Date endDate = new Date();

        try {
            if (startDateText.getText().toString().equals("") || endDateText.getText().toString().equals("")) {
                return getString(R.string.please_enter_date);
            }
            Date startNew = sdf.parse(startDateText.getText().toString());
            Date endNew = sdf.parse(endDateText.getText().toString());

            calendar2.setTime(endNew);
            calendar.setTime(startNew);
            if (calendar2.before(calendar)) {
                return getString(R.string.dateError);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return getString(R.string.dateError);
        }

        return "";
    }

    /**
     * Inner class so it can reach submitButton and the fragment's resources. Clearing a field
     * never disables submit.
     */
    public class DateTextWatcher implements TextWatcher {

        public CustomTextView textView;
        public CustomEditTextView editText;
        public LinearLayout container;

        public DateTextWatcher(CustomTextView textView, LinearLayout container) {
            this.textView = textView;
            this.container = container;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace-only text counts as empty. Both watchers built in onCreateView pass a
            // container, so they style the container's parent rather than editText.
            if (s.toString().trim().length() > 0) {
                if (container == null) {
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    submitButton.setEnabled(true);
                } else {
                    ViewGroup parent = (ViewGroup) container.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    submitButton.setEnabled(true);

                }
            }
        }
    }

    /**
     * Shows the adapter when the list has items and the no-data text otherwise. Any exception
     * while building it shows an error dialog, unless the fragment is detached.
     */
    public final void showRequestList() {
        try {

            requestsListView.setVisibility(View.VISIBLE);
            if (requestItems != null && requestItems.size() > 0) {
                requestsListView.setVisibility(View.VISIBLE);
                final RequestsExpandableAdapter2 adapter = new RequestsExpandableAdapter2(this.requestItems, getActivity());
                requestsListView.setAdapter(adapter);
                requestsListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Collapses every group except the one just opened. For example, with
                        // three groups, opening group 1 collapses groups 0 and 2.
                        int last = adapter.getGroupCount();

                        // Collapse all the other groups
                        for (int i = 0; i < last; i++) {
                            if (i != groupPosition) {
                                requestsListView.collapseGroup(i);
                            }
                        }
                    }
                });

                // Only layouts that flag landscape get a fixed list height. Elsewhere the list
                // keeps its layout height.
                boolean isLandscape = getActivity().getResources().getBoolean(R.bool.is_landscape);
                if (isLandscape) {
                    fixListHeight(adapter, requestsListView);
                }
                noDataText.setVisibility(View.GONE);
            } else {
                requestsListView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            if (getActivity() == null | !isAdded()) {
                return;
            }

            errorDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 12);
            errorDialog.show(getChildFragmentManager(), "pop");
        }

    }

    /**
     * Sizes the list to five group rows, measured from group 0 alone and regardless of how many
     * groups exist. For example, a row 80 pixels high gives a list 400 pixels high. Any exception
     * is swallowed and leaves the height unchanged.
     */
    public static void fixListHeight(BaseExpandableListAdapter mAdapter, ListView mListView) {
        int totalHeight = 0;

        try {
            // Height of five group rows
            int maxSize = 5;

            int adaptCount = mAdapter.getGroupTypeCount();

            View mView = mAdapter.getGroupView(0, false, null, mListView);

            // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height, not
            // one bounded by the list.
            mView.measure(0, 0); // Depends on layout of mView
            totalHeight += mView.getMeasuredHeight();

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = totalHeight * maxSize;
            mListView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Pairs with onActivityCreated. The date texts are always saved, and the list only once a
     * reply has been parsed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("end_dateTxt", endDateText.getText().toString());

        if (requestItems != null) {
            outState.putSerializable("requestItems", requestItems);
        }
    }

    /**
     * Same effect as the inline touch listener on the list: the touched view's parent stops
     * intercepting, and returning false lets the view still handle the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
