/*
 * Shows an employee's roster for a start and end date chosen in two date-picker dialogs, and
 * fetches it from the server when the submit button is pressed. onCreateView reads company and
 * login values from LocalStore, fills both date fields with today and wires the pickers, the
 * watchers and the button. fetchRoster checks the range, then sends an AES-encrypted query string
 * through Retrofit. Its callback stores the result in rosterItems and calls showRoster, which
 * binds a RosterAdapter or shows the no-data text. The dates and the list are saved in the
 * instance state and restored in onActivityCreated, and a finished shift swap triggers a fresh
 * fetch.
 */
package app.roster;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Roster;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.adapter.RosterAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the RosterAdapter swap listener, which opens a SwapShiftDialog for the clicked shift,
 * and as that dialog's listener, which reloads the roster after a swap.
 */
public class RosterScheduleFragment extends BaseListFragment implements    OnTouchListener , RosterAdapter.OnSwapClickListener, SwapShiftDialog.SwapListener {

    public CustomDatePicker    datePicker;

    public ImageView           loadingImage;
    public CustomButtonView    submitButton;
    public CustomTextView      startDateView;
    public CustomTextView      endDateView;
    public ListView            rosterList;

    public MessageDialog       errorDialog;
    public LocalStore          session;

    /**
     * Holds the last roster returned by the server or restored from saved state; null or empty
     * makes showRoster show the no-data text instead of the list.
     */
    public ArrayList           rosterItems;

    public UserData            userData;
    /**
     * Set to false while fetchRoster is validating or starting a request, and back to true on each
     * early return from a failed check.
     */
    public boolean             ready = true;


    public String              branchCode;
    public String              companyCode;
    public String              sharedKey;
    public String              serverUrl;
    public String              employeeCode;
    public String              employeePassword;

    /**
     * These hold the last values picked in the dialogs, and the month is zero-based as DatePicker
     * delivers it. The defaults only matter until a date is set.
     */
    public int                 endDay = 1,
                               endMonth = 1,
                               endYear,
                               startDay = 1,
                               startMonth = 1,
                               startYear = 2018;



    /**
     * Runs when a date is picked in the dialog that createDatePicker(100) builds. It also runs for
     * a restored dialog, because onCreateView reattaches it by the "startdate" tag.
     */
    public DatePickerCallbacks.DateSetListener startDateListener  = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            startYear = year;
            startMonth = month;
            startDay = day;

            // Uses a fresh Calendar so the time of day is now while only the picked year, month
            // and day are copied in, which is all the date text needs.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, startYear);
            calendar.set(Calendar.MONTH, startMonth);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);

            // Looks the field up again from rootView so the text lands on the current view.
            startDateView = rootView.findViewById(R.id.start_dateTxt);
            startDateView.setSaveFromParentEnabled(false);
            startDateView.setSaveEnabled(true);
            startDateView.setText(DateFormatter.format(AppUtils.formatDate(calendar)));

            // Keeps the shared CustomDatePicker in step with the chosen date; the null argument
            // means no change listener is attached.
            datePicker.init(year, month, day, null);
            // Re-evaluates the button only after the text is set, because updateSubmitState reads
            // the date back from the field.
            updateSubmitState();

        }
    };

    /**
     * Mirror of startDateListener for the end field, reached through createDatePicker(150) or the
     * "expiredate" tag.
     */
    public DatePickerCallbacks.DateSetListener endDateListener  = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;


            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, endYear);
            calendar.set(Calendar.MONTH, endMonth);
            calendar.set(Calendar.DAY_OF_MONTH, endDay);

            String dateOfValue = DateFormatter.format(AppUtils.formatDate(calendar));

            endDateView = rootView.findViewById(R.id.end_dateTxt);
            endDateView.setSaveFromParentEnabled(false);
            endDateView.setSaveEnabled(true);
            endDateView.setText(dateOfValue);



            datePicker.init(year, month, day, null);
            updateSubmitState();

        }

    };

    /**
     * Used only in landscape. It measures the first row with unspecified size and sets the list
     * height to two rows, so with 80px rows the list becomes 160px tall. If the adapter or
     * measuring throws, the layout params are left untouched.
     */
    public static void fitListHeight(BaseAdapter adapter, ListView scrollView) {

        try {

            int count = adapter.getViewTypeCount();
            View view = adapter.getView(0, null, scrollView);
            view.measure(0, 0);
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();

            int totalHeight = view.getMeasuredHeight() * 2;

            params.height = totalHeight;
            scrollView.setLayoutParams(params);

        } catch (Exception e) {
        }
    }

    /**
     * Enables submit only when both fields parse as dd/MM/yyyy and the end is not before the
     * start. Equal dates count as valid because before() is false for them.
     */
    public void updateSubmitState() {

        // An empty field disables the button at once, without trying to parse it.
        if (startDateView.getText().toString().equals("") || endDateView.getText().toString().equals("")) {
            submitButton.setEnabled(false);
            return;
        }

        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);

        DateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy" );

        Calendar calendarEnd = Calendar.getInstance();
        Calendar calendarStart = Calendar.getInstance();

        Date dateTo = new Date();
        Date dateFrom = new Date();

        try {
            dateFrom = dateFormat.parse(startDateView.getText().toString());
            dateTo = dateFormat.parse(endDateView.getText().toString());

            calendarEnd.setTime(dateTo);
            calendarStart.setTime(dateFrom);
            if(calendarEnd.before(calendarStart)){
                submitButton.setEnabled(false);
            }
            else{
                submitButton.setEnabled(true);
            }

        } catch (ParseException e) {
            submitButton.setEnabled(false);
            e.printStackTrace();
        }

    }


    /**
     * Builds the picker dialog for a field, where id 100 is the start date and 150 the end date.
     * Any other id returns null. The dialog opens on the field's current date, or on today if the
     * field is empty.
     */
    public DialogFragment createDatePicker(int id) {
        Calendar calendar = Calendar.getInstance();
        DialogFragment caldroidFragment = null;

        switch (id) {
            case 100:
                // For example, a start field holding a date in March opens the picker on that
                // March date rather than today.
                if (!startDateView.getText().toString().equals(""))
                    calendar.setTime(AppUtils.parseDate(startDateView.getText().toString()));
                return new DatePickerFragment(getActivity(), startDateListener , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));


            case 150:
                if (!endDateView.getText().toString().equals(""))
                    calendar.setTime(AppUtils.parseDate(endDateView.getText().toString()));
                return new DatePickerFragment(getActivity(), endDateListener , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
        }
        return caldroidFragment;
    }


    /**
     * Passes the clicked shift to the dialog as a Serializable under "roster" and registers this
     * fragment, so onSwapped runs when the swap finishes.
     */
    @Override
    public void onSwapClick(Roster roster) {

        SwapShiftDialog dialog = new SwapShiftDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable("roster", roster);

        dialog.setArguments(bundle);
        dialog.setListener(this);
        
        dialog.show(getChildFragmentManager(),"pop");
    }


    /**
     * Decides between the list and the no-data text. It builds a new adapter on each call, so
     * every refetch fully replaces the displayed rows.
     */
    public final void showRoster(){

        CustomTextView info = rootView.findViewById(R.id.noDataText);

        try {
            rosterList.setVisibility(View.VISIBLE);

            // A null roster, whether from an empty response body or from none yet, is treated the
            // same as an empty one.
            if(rosterItems == null || rosterItems.size() <= 0) {
                rosterList.setVisibility(View.GONE);
                info.setVisibility(View.VISIBLE);
            }

            else{
                rosterList.setVisibility(View.VISIBLE);

                RosterAdapter adapter = new RosterAdapter(rosterItems, R.layout.custom_roster,
                        getActivity());
                // The adapter forwards swap taps back to onSwapClick on this fragment.
                adapter.setOnSwapClickListener(this);
                rosterList.setAdapter(adapter);

                // Only landscape layouts resize the list to a fixed height; portrait keeps the
                // height from the layout file.
                if (getActivity().getResources().getBoolean(R.bool.is_landscape))
                    fitListHeight(adapter, rosterList);

                info.setVisibility(View.GONE);

            }

        }
        catch (Exception ex){
            errorDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 12);
            errorDialog.show(getChildFragmentManager(),  "pop");
        }

    }

    /**
     * Validates the chosen range, then requests the roster asynchronously; the result reaches the
     * UI only through the enqueue callback below.
     */
    public void fetchRoster(){
        Boolean erroDialogFlag = false;

        // While an error dialog is still visible, a second tap does nothing, so repeated taps
        // cannot stack dialogs.
        if(errorDialog != null){
            if (errorDialog.isVisible())
                erroDialogFlag = true;
        }

        if(!erroDialogFlag) {

            ready = false;


            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);

            DateFormat dateFormat = new SimpleDateFormat( "dd/MM/yyyy" );

            Calendar calendarEnd = Calendar.getInstance();
            Calendar calendarStart = Calendar.getInstance();

            Date dateTo = new Date();
            Date dateFrom = new Date();

            // If parsing fails, dateFrom and dateTo keep their initial value of now, so the range
            // checks below see a zero-length range.
            try {
                dateFrom = dateFormat.parse(startDateView.getText().toString());
                dateTo = dateFormat.parse(endDateView.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendarEnd.setTime(dateTo);
            calendarStart.setTime(dateFrom);
            // The end date is before the start date, so the date error is shown, submit is
            // disabled and no request is sent.
            if(calendarEnd.before(calendarStart)){
                submitButton.setEnabled(false);
                errorDialog = new MessageDialog(getActivity(), R.string.dateError, 2);
                errorDialog.show(getChildFragmentManager(), "pop");
                ready = true;
                return;
            }

            // check if date if greater than 30
            long diff = calendarEnd.getTimeInMillis() - calendarStart.getTimeInMillis();
            // toDays truncates, so 1 Jan to 31 Jan (30 days) is accepted while 1 Jan to 1 Feb (31
            // days) is rejected with the translated message.
            if (TimeUnit.MILLISECONDS.toDays(diff)>30){
                submitButton.setEnabled(false);

                String value = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_DateBetween30Days),
                        getResources().getString(R.string.DateBetween30Days));

                errorDialog = new MessageDialog(getActivity(), value, 2);
                errorDialog.show(getChildFragmentManager(), "pop");
                ready = true;
                return;

            }
            // showNoInternetDialog returns true when it handled a missing connection, and the
            // request is then abandoned.
            if (AppUtils.showNoInternetDialog(getActivity())) {
                ready = true;
                submitButton.setEnabled(false);
                return;
            }

            // Builds a query-style string of credentials, the date range and the channel. The
            // whole string is AES-encrypted below, so no field is sent in plain form.
            String data = getResources().getString(R.string.language) +
                    "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode +
                    "&sharedKey=" + sharedKey +
                    "&employeeCode=" + employeeCode +
                    "&password=" + employeePassword +
                    "&StartDate=" + DateFormatter.format(AppUtils.formatDate(calendarStart)) +
                    "&ToDate=" + DateFormatter.format(AppUtils.formatDate(calendarEnd))+
                    "&sourceChannel="+ AppConstants.platform +
                    "&return=2";

            // A new random key is made for each request. The same key encrypts the data and is
            // sent encoded in both of the first two parameters, which lets the server read the
            // payload.
            String myRandomKey = AppUtils.generateRandomAlphanumeric();
            String encodedData = AppUtils.encryptAes(data, myRandomKey);
            // The base URL is read from the settings again here, not from serverUrl, so it
            // reflects the values as they are stored right now.
            String url = (String) session.getSettingsValues().get("urlSettings");
            loadingImage.setVisibility(View.VISIBLE);

            Call<ArrayList> call = (Call) ApiClient.createRoutes(getContext(), url).getEmployeeRosterAPI(
                    ParamEncoder.encode(myRandomKey),
                    ParamEncoder.encode(myRandomKey),
                    encodedData,
                    companyCode,
                    url
            );

            // Both callbacks hide the loading image before the isAdded check, so the spinner is
            // cleared even if the fragment has left its activity.
            call.enqueue(new Callback<ArrayList>() {
                @Override
                public void onResponse(Call<ArrayList> call, Response<ArrayList> response) {
                    loadingImage.setVisibility(View.GONE);
                    // The fragment may have been detached while the call was running; without this
                    // check showRoster would touch a missing activity.
                    if (!isAdded()) return;
                    try {
                        // A failed HTTP status or an empty body gives null here, which showRoster
                        // then shows as no data.
                        rosterItems = response.body();
                    } catch(Exception e){
                        rosterItems = new ArrayList();
                    }

                    showRoster();
                }

                @Override
                public void onFailure(Call<ArrayList> call, Throwable t) {
                    loadingImage.setVisibility(View.GONE);
                    t.printStackTrace();
                    if (!isAdded()) return;
                    // On a network failure the previous rosterItems are redrawn unchanged, which
                    // shows the no-data text if nothing was loaded before.
                    showRoster();
                }
            });
        }
    }

    /**
     * Runs after onCreateView, so it overwrites the default today dates with the saved texts and
     * redraws the saved list without a new request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            startDateView.setText(savedInstanceState.getString("start_dateTxt"));
            endDateView.setText(savedInstanceState.getString("end_dateTxt"));

            updateSubmitState();



            // The key is written only when a list existed, so a screen that never loaded keeps an
            // empty list area.
            if(savedInstanceState.containsKey("requestItems")) {
                rosterItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
                showRoster();
            }
        }
    }

    /**
     * Inflates the screen and reads the settings and login values, then sets up the pickers, the
     * watchers and the submit button. onSetup runs last, once every view field is assigned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_roster_schedule_layout, container,false);
        session = new LocalStore(getActivity());

        HashMap<String, String> settingsValues = session.getSettingsValues();

        // If no settings are stored, these codes stay null and are later sent as the text "null"
        // in the query string.
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            serverUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }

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

        rosterList = (ListView) rootView.findViewById(R.id.rosterListView);
        // Stops scrolling parents from taking the touch, so the list can scroll inside them.
        rosterList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        /************** Date Picker only **************/
        datePicker = new CustomDatePicker(getActivity());

        LinearLayout startDateLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);

        // Start Date
        startDateView = rootView.findViewById(R.id.start_dateTxt);
        startDateView.setSaveFromParentEnabled(false);
        startDateView.setSaveEnabled(true);

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);



        // Both date fields start at today, which is a valid zero-day range.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        startDateView.setText(DateFormatter.format(AppUtils.formatDate(cal)));

        startDateLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The "startdate" tag must match the lookup further down, which reattaches the
                // listener after the screen is recreated.
                DialogFragment frag = createDatePicker(100);
                frag.show(getChildFragmentManager(), "startdate");

            }
        });

        LinearLayout endDateLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);

        // End Date
        endDateView = rootView.findViewById(R.id.end_dateTxt);
        endDateView.setSaveFromParentEnabled(false);
        endDateView.setSaveEnabled(true);
        endDateView.setText(DateFormatter.format(AppUtils.formatDate(cal)));
        endDateLayout.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                DialogFragment frag = createDatePicker(150);
                frag.show(getChildFragmentManager(), "expiredate");
            }
        });

        // Reattach the listeners to date pickers restored after recreation
        if (savedInstanceState != null) {

            // A recreated dialog still holds the listener of the old fragment instance, so it is
            // pointed at this instance's listener field.
            DatePickerFragment certificateCaldroidFragmentDialog = (DatePickerFragment) getChildFragmentManager()
                    .findFragmentByTag("startdate");

            if (certificateCaldroidFragmentDialog != null)
                certificateCaldroidFragmentDialog.setDateSetListener(startDateListener );
        }

        if (savedInstanceState != null) {

            DatePickerFragment certificateCaldroidFragmentDialog = (DatePickerFragment) getChildFragmentManager()
                    .findFragmentByTag("expiredate");

            if (certificateCaldroidFragmentDialog != null) {
                certificateCaldroidFragmentDialog.setDateSetListener(endDateListener);
            }

        }

        // The watchers are added after the initial texts are set, so setting today's date does not
        // trigger them; later changes, including restored text, do.
        startDateView.addTextChangedListener(new DateFieldWatcher(startDateView, startDateLayout));
        endDateView.addTextChangedListener(new DateFieldWatcher(endDateView, endDateLayout));

        submitButton = rootView.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // fetchRoster repeats the date checks itself, because the watchers can enable the
                // button without checking the order of the dates.
                fetchRoster();

            }
        });
        onSetup();
        return rootView;
    }


    /**
     * The keys written here must match the ones onActivityCreated reads: start_dateTxt,
     * end_dateTxt and requestItems.
     */
    @Override
    public void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);

        arg0.putString("start_dateTxt", startDateView.getText().toString());
        arg0.putString("end_dateTxt", endDateView.getText().toString());

        if (rosterItems != null)
            arg0.putSerializable("requestItems", rosterItems);
    }

    /**
     * Marks a date field as filled by giving the parent of its row the bordered background, and
     * enables submit whenever the text is not empty.
     */
    public class DateFieldWatcher implements TextWatcher {

        public CustomEditTextView editView;
        public CustomTextView textView;
        public LinearLayout layout;

        public DateFieldWatcher(CustomTextView view, LinearLayout linearLayout){
            textView = view;
            layout = linearLayout;
        }
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text leaves the background and the button as they are;
            // nothing here disables the button.
            if (s.toString().trim().length() > 0) {

                if(layout == null){
                    editView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                else{
                    // The border is applied to the parent of the clickable row, not to the row
                    // itself, so the whole date box is framed.
                    ViewGroup parentView = (ViewGroup) layout.getParent();
                    parentView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                submitButton.setEnabled(true);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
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


    /**
     * Same behaviour as the list's inline touch listener, exposed through the OnTouchListener this
     * fragment implements.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Reloads with the dates currently in the fields, so the swapped shift appears without another
     * tap on submit.
     */
    @Override
    public void onSwapped() {
        fetchRoster();
    }
}
