/*
 * Lets a user build up timesheet rows for a chosen subordinate employee and send them to the
 * server. onCreateView wires the form: an employee picker with a search filter, a date picker, a
 * project, activity and job card cascade whose lists are fetched from the server on first open,
 * hours-type radios, and add, submit and cancel buttons. Each add tap checks the required fields
 * and sends one row as "Save" through sendTimeSheet, and the row joins timeSheets only when the
 * server answers with status "1". Submit sends every collected row as "Confirm". The listeners and
 * network callbacks share the idle flag, the dialog field, currentSheet and the cached item lists,
 * where null means not fetched yet.
 */
package app.timesheet;

import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.TimeSheet;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.adapter.EmployeeTeamAdapter;
import app.adapter.LeaveActionAdapter;
import app.adapter.TimeSheetAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.screens.TimeSheetDetailsDialog;
import app.text.AppSettings;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own touch listener for the nested lists, so they can scroll inside the page, and
 * as the TimeSheetAdapter listener for row taps and row deletes.
 */
public class TimeSheetEntryFragment extends BaseListFragment implements View.OnTouchListener , TimeSheetAdapter.TimeSheetListener{
    /**
     * Set false when an add or submit request starts. The add tap returns early while it is false,
     * and the sendTimeSheet callbacks set it back to true.
     */
    public boolean idle = true;

    public CustomEditTextView noteText;
    public RadioButton shiftRadio, fixedRadio;

    /**
     * The only id createDatePicker recognises. Any other id makes it return null.
     */
    private static final int REQUEST_YEAR = 100;
    public int requestCode = 1000;
    public ListView itemsList;
    public ArrayList<TimeSheet> timeSheets;
    public TimeSheetAdapter timeSheetAdapter;
    public CustomEditTextView2 hoursText;
    public CustomButtonView submitButton, cancelButton;
    public LinearLayout  projectLayout, activityLayout, jobCardLayout;
    public String employeeCode, companyCode, sharedKey, branchCode, employeePassword, baseUrl;
    public LocalStore session;
    /**
     * Replaced by onDateSet with the picker's values. The month follows Calendar, counting from
     * zero, so March is stored as 2.
     */
    public int selectedYear = 2018, selectedMonth = 1, selectedDay = 1;

    public ListView projectTypeList, activityList, jobCardList;
    public CustomTextView projectText, activityText, jobCardText , dateText;
    /**
     * Raw lists of JSONItem, filled by the fetch callbacks. Null means the list has not been
     * fetched yet, so the next tap on its header fetches it. The click handlers set a list back to
     * null whenever its parent choice changes.
     */
    public ArrayList projectItems, activityItems, jobCardItems;

    public CustomDatePicker datePicker;
    public CustomEditTextView2 employeeSearch;
    public ListView employeeListView;
    public LinearLayout employeeLayout;
    public ArrayList<EmployeeTeam> employeeTeamList;
    /**
     * Stays null until an employee row is tapped or a saved one is restored. The add tap and the
     * submit tap both refuse to send while it is null.
     */
    public EmployeeTeam selectedEmployee;
    public EmployeeTeamAdapter employeeAdapter;
    /**
     * Holds the MessageDialog shown most recently. The add and submit taps check whether it is
     * still visible and do nothing while it is.
     */
    public MessageDialog dialog;
    public UserData userData;
    public ImageView mandatoryHoursIcon, addRequestIcon, loadingIcon;
    public LinearLayout reasonMandatoryLayout;
    /**
     * The row being saved. The add tap builds it, the Save success branch appends it to
     * timeSheets, and every successful send sets it back to null.
     */
    public TimeSheet currentSheet;

    /**
     * Sets the list height to three times the measured height of row 0, whatever the row count.
     * With 48 px rows it becomes 144 px. measure(0, 0) passes unspecified size specs, so the row
     * reports the size it wants. Any exception thrown while getting or measuring row 0 is
     * swallowed, and the height keeps its old value.
     */
    public static void fitListHeightMax3(BaseAdapter adapter, ListView listView){
        try {
            adapter.getCount();

            View mView = adapter.getView(0, null, listView);
            mView.measure(0, 0);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = mView.getMeasuredHeight() * 3;

            listView.setLayoutParams(params);
        }catch (Exception e){
        }
    }
    /**
     * Builds the date dialog. It opens on the date currently shown in dateText, or on today's date
     * when that text is empty.
     */
    public DialogFragment createDatePicker(int id) {
        DialogFragment dialogfragment = null;
        Calendar calendar = Calendar.getInstance();
        switch (id) {

            case REQUEST_YEAR:
                // sendTimeSheet clears dateText after each successful send, so the dialog then
                // opens on today's date.
                if (!dateText.getText().toString().equals("")) {
                    calendar.setTime(AppUtils.parseDate(dateText.getText().toString()));
                }
                dialogfragment = new DatePickerFragment(getActivity(), dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                break;

        }
        return dialogfragment;
    }
    /**
     * Kept in a field so that the same listener can be attached again to a date dialog restored
     * after recreation, as done in onCreateView.
     */
    public DatePickerCallbacks.DateSetListener dateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {


            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
            // Calendar.getInstance starts at the current moment, and only year, month and day are
            // overwritten, so the time of day is kept. Month is zero-based here as well: picking 5
            // March arrives as year, 2, 5.
            Calendar date1 = Calendar.getInstance();

            date1.set(Calendar.YEAR, selectedYear);
            date1.set(Calendar.MONTH, selectedMonth);
            date1.set(Calendar.DAY_OF_MONTH, selectedDay);
            String dateStr = DateFormatter.formatForDisplay(AppUtils.formatDate(date1));
            Logger.info("", "dateStr :::::: " + dateStr);
            Logger.info("", "year :::::: " + selectedYear);
            Logger.info("", "month :::::: " + selectedMonth);
            Logger.info("", "day :::::: " + selectedDay);
            Logger.info("", ":::::::::::::::" + " :::::: ");


            // Looks the view up again through rootView when the callback runs, instead of using
            // the field, and keeps the same save settings that onCreateView applies.
            dateText = rootView.findViewById(R.id.dateTxt);
            dateText.setSaveFromParentEnabled(false);
            dateText.setSaveEnabled(true);
            dateText.setText(dateStr);
            // Keeps the CustomDatePicker field in step with the chosen date. It is initialised
            // without a change listener.
            datePicker.init(year, month, day, null);

        }
    };

    /**
     * Inflates the layout, binds every view, reads stored settings and login values, and registers
     * all listeners. Order within the method matters: timeSheets is created before the adapter
     * that wraps it, and submitButton is assigned after the data-set observer that uses it, which
     * works only because that observer runs on later changes, not at registration.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.employee_time_sheet_entry_layout, container, false);

        fixedRadio = rootView.findViewById(R.id.fixed);
        shiftRadio = rootView.findViewById(R.id.shift);
        noteText = rootView.findViewById(R.id.noteTxt);
        reasonMandatoryLayout = rootView.findViewById(R.id.LinearLayout_reasonmand);

        // Shows the reason-required marker only when the stored version code is at least 2009.
        // Otherwise the marker is removed from the layout.
        if(AppUtils.getStoredVersionCode(getActivity())>=2009) {
            reasonMandatoryLayout.setVisibility(View.VISIBLE);
        }else {
            reasonMandatoryLayout.setVisibility(View.GONE);
        }


        // Both the checked and unchecked states get the same theme colour, so the radio tint does
        // not change when the selection changes.
        int colorVal = AppUtils.getThemeColor(getActivity(), true);
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }  // checked
        };
        int[] colors = new int[] {
                colorVal,
                colorVal
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        fixedRadio.setButtonTintList(colorStateList);
        shiftRadio.setButtonTintList(colorStateList);


        employeeSearch=rootView.findViewById(R.id.searchEmployee);
        // The search box stays disabled until the employee list is opened by tapping the employee
        // row.
        employeeSearch.setEnabled(false);
        LinearLayout employeeLL = (LinearLayout) employeeSearch.getParent();
        // This watcher uses the editView branch, so every non-blank change in the search box
        // filters the employee adapter again and resizes its list.
        employeeSearch.addTextChangedListener(new RequiredFieldWatcher(employeeSearch,employeeLL));
        employeeListView = rootView.findViewById(R.id.employeeListView);
        employeeListView.setOnTouchListener(this);
        employeeLayout = rootView.findViewById(R.id.employeeLinearLayout);
        employeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // timeSheetAdapter is assigned later in this method, before any click can arrive,
                // so this guard passes once the view exists.
                if(timeSheetAdapter!=null) {
                    if (employeeListView.getVisibility() == View.GONE) {
                        employeeListView.setVisibility(View.VISIBLE);
                        employeeSearch.setEnabled(true);

                    } else {
                        employeeListView.setVisibility(View.GONE);
                        employeeSearch.setEnabled(false);
                    }
                    // Clearing the search text and filtering with an empty string shows the full
                    // employee list again each time the list is toggled.
                    employeeSearch.setText("");
                    employeeAdapter.getFilter().filter(employeeSearch.getText().toString());
                    updateEmployeeListHeight();
                }
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // The team list comes only from the fragment arguments. Without that key the adapter is
        // built with a null list.
        if (getArguments() != null && getArguments().containsKey("employeeTeamList")) {
            employeeTeamList = (ArrayList<EmployeeTeam>) getArguments().getSerializable("employeeTeamList");
        }
        employeeAdapter = new EmployeeTeamAdapter (employeeTeamList, getActivity(),this);
        employeeListView.setAdapter(employeeAdapter);
        updateEmployeeListHeight();
        employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an employee removes rows already added and resets hours to fixed.
                // Clearing the list makes the data-set observer disable the submit button.
                selectedEmployee=(EmployeeTeam) employeeAdapter.getItem(position);
                employeeSearch.setText(selectedEmployee.getEmployeeName());
                employeeListView.setVisibility(View.GONE);
                employeeSearch.setEnabled(false);
                timeSheets.clear();
                timeSheetAdapter.notifyDataSetChanged();
                fixedRadio.setChecked(true);
            }
        });
        timeSheets = new ArrayList<>();
        hoursText = rootView.findViewById(R.id.hoursTxt);
        // Number keyboard with a decimal point allowed, so hours such as 7.5 can be entered.
        hoursText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mandatoryHoursIcon = rootView.findViewById(R.id.check_mandatory_hours);

        // Shift hours need no hours value, so the field is disabled and emptied. Nothing happens
        // on uncheck, because the fixed radio's own listener re-enables the field.
        shiftRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    hoursText.setEnabled(false);
                    hoursText.setText("");
                    Drawable hoursBG = androidx.core.content.ContextCompat.getDrawable(getActivity(),R.drawable.disable_border);
                    hoursText.setBackground(hoursBG);
                }
            }
        });
        // Fixed hours make the hours field required again: the required icon shows and the normal
        // border comes back.
        fixedRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mandatoryHoursIcon.setVisibility(View.VISIBLE);
                    hoursText.setEnabled(true);
                    Drawable hoursBG = androidx.core.content.ContextCompat.getDrawable(getActivity(),R.drawable.salary_year_border);
                    hoursText.setBackground(hoursBG);
                } else {
                    mandatoryHoursIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Settings and login values are read once here. If either map is null, the matching fields
        // stay null and are later joined into request strings as the text "null".
        session = new LocalStore(getActivity());
        HashMap<String, String> set = session.getSettingsValues();
        if (set != null) {
            companyCode = set.get("companyCode");
            branchCode = set.get("branchCode");
            baseUrl = set.get("urlSettings");
            sharedKey = set.get("sharedKey");
        }
        HashMap<String, String> values = session.getLoginValues();
        if (values != null) {
            employeeCode = values.get("employeeCode");
            employeePassword = values.get("employeePassword");

        }

        // Holds the same connection and login values that the request strings below build by hand.
        userData = new UserData();
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        datePicker = new CustomDatePicker(getActivity());

        final LinearLayout dateLayout = rootView.findViewById(R.id.dateLinearLayout);
        dateText = (CustomTextView)rootView.findViewById(R.id.dateTxt);
        // Turning off save-from-parent stops the view hierarchy from restoring this text by
        // itself. onActivityCreated restores it from the "dateTextView" key instead.
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);
        loadingIcon = rootView.findViewById(R.id.loadingImageView);

        // The date starts as today, formatted the same way as a picked date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        dateText.setText(DateFormatter.formatForDisplay(AppUtils.formatDate(calendar)));
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Uses the child fragment manager with the tag "startdate", the same tag
                    // searched for below when the dialog is restored.
                    FragmentManager fm = getChildFragmentManager();
                    DialogFragment dialogFragment = createDatePicker(REQUEST_YEAR);
                    dialogFragment.show(fm, "startdate");

            }
        });


        // Re-attach the date listener to a restored date picker dialog
        if (savedInstanceState != null) {
            // The cast expects whatever is stored under "startdate" to be a DatePickerFragment.
            DatePickerFragment fragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (fragment != null) {
                fragment.setDateSetListener(dateListener);
            }
        }
        cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        final LinearLayout jobcardMandatory = rootView.findViewById(R.id.jobcardLinearmand);
        final LinearLayout activityMandatory = rootView.findViewById(R.id.activityLinearLayoutmand);
        // Loads the stored settings saved under the key "857".
        AppSettings settings = SettingsStore.load(getActivity(), "857");

        // getMaxItems sets which cascade levels are required: 1 means project only, 2 adds
        // activity, and 3 adds job card. Any other value leaves the layout's default visibility.
        // The add tap later reads these markers' visibility to decide what to check.
        if(settings.getMaxItems()==1){
            jobcardMandatory.setVisibility(View.GONE);
            activityMandatory.setVisibility(View.GONE);
        }else if(settings.getMaxItems()==2){
            activityMandatory.setVisibility(View.VISIBLE);
            jobcardMandatory.setVisibility(View.GONE);
        }else if(settings.getMaxItems()==3){
            jobcardMandatory.setVisibility(View.VISIBLE);

            activityMandatory.setVisibility(View.VISIBLE);

        }

        // Only shows the attachment-required marker. No attachment check reads it in this
        // fragment.
        if(settings.isSoundEnabled()==true) {

            ImageView att_mandatory = rootView.findViewById(R.id.check_mandatory_attach);
            att_mandatory.setVisibility(View.VISIBLE);
        }

        itemsList = (ListView) rootView.findViewById(R.id.listview_items);
        timeSheetAdapter = new TimeSheetAdapter(timeSheets, R.layout.custom_time_sheet_entry, getActivity(), this);
        itemsList.setAdapter(timeSheetAdapter);
        // Enables submit exactly when at least one row exists. It fires on every
        // notifyDataSetChanged, after saves, deletes, restore and employee changes.
        timeSheetAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (timeSheets.size() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });

        addRequestIcon = rootView.findViewById(R.id.addRequest);
        addRequestIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request still in flight keeps idle false, so further taps are ignored until it
                // answers.
                if (!idle) {
                    return;
                }
                // A fresh row for each tap. Only the fields the user filled are set on it.
                currentSheet = new TimeSheet();
                boolean empty = false;
                String date = dateText.getText().toString();

                // Every check runs, even after one fails. Each check marks a missing field with
                // the error border or restores the normal one, so all gaps show at once before the
                // single dialog.
                if (selectedEmployee == null){
                    ViewGroup parent = (ViewGroup) employeeSearch.getParent();
                    parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    empty = true;
                }else {
                    ViewGroup parent = (ViewGroup) employeeSearch.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                if (!date.equals("")) {
                    ViewGroup parent = (ViewGroup) dateLayout.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    currentSheet.setTransactionDate( date );
                }else {
                    ViewGroup parent = (ViewGroup) dateLayout.getParent();
                    parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    empty = true;
                }
                String text = projectText.getText().toString();
                if (!text.equals("")) {
                    ViewGroup parent = (ViewGroup) projectLayout.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    currentSheet.setProjectName( text );
                    // The tag holds the item's numeric key. After restore it is a String, not an
                    // Integer, which is why toString is parsed instead of casting.
                    currentSheet.setProject( Integer.parseInt(projectText.getTag().toString()) );
                }else {
                    ViewGroup parent = (ViewGroup) projectLayout.getParent();
                    parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    empty = true;
                }
                // Activity and job card are checked and copied only when their required markers
                // are visible, as set from getMaxItems above.
                if(activityMandatory.getVisibility()==View.VISIBLE){
                    if (!activityText.getText().toString().equals("")) {
                        ViewGroup parent = (ViewGroup) activityLayout.getParent();
                        parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        currentSheet.setActivity( Integer.parseInt(activityText.getTag().toString()) );
                        currentSheet.setActivityName( activityText.getText().toString() );
                    }else {
                        ViewGroup parent = (ViewGroup) activityLayout.getParent();
                        parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        empty = true;
                    }

                }
                if(jobcardMandatory.getVisibility()==View.VISIBLE){
                    if (!jobCardText.getText().toString().equals("")) {
                        ViewGroup parent = (ViewGroup) jobCardLayout.getParent();
                        parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        currentSheet.setJobCard( Integer.parseInt(jobCardText.getTag().toString()) );
                        currentSheet.setJobCardName( jobCardText.getText().toString() );
                    }else {
                        ViewGroup parent = (ViewGroup) jobCardLayout.getParent();
                        parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        empty = true;
                    }
                }
                mandatoryHoursIcon = rootView.findViewById(R.id.check_mandatory_hours);
                // With fixed hours an empty or blank hours field fails the check. With shift hours
                // no working hours are set on the row.
                if (fixedRadio.isChecked()) {
                    mandatoryHoursIcon.setVisibility(View.VISIBLE);
                    if (!hoursText.getText().toString().trim().equals("")) {
                        hoursText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        currentSheet.setWorkingHours(hoursText.getText().toString());
                    }else {
                        hoursText.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        empty = true;
                    }
                }else {
                    mandatoryHoursIcon.setVisibility(View.INVISIBLE);
                }

                // The note is always copied, even when empty.
                currentSheet.setNote(noteText.getTextValue());
                if (empty) {
                    dialog = new MessageDialog(getActivity()
                            ,R.string.fillrequiredFields
                            ,2);

                    dialog.show(getChildFragmentManager(), "pop");
                }else {
                    // A visible dialog blocks sending, so a tap made while the error dialog is
                    // still showing sends nothing.
                    Boolean active = false;
                    if (dialog != null && dialog.isVisible()) {
                        active = true;
                    }
                    if (!active) {

                        // idle goes false before the connectivity check. When the offline dialog
                        // is shown it goes back to true and nothing is sent.
                        idle=false;
                        if (AppUtils.showNoInternetDialog(getActivity()) == true) {
                            idle = true;
                            return;
                        }
                        JSONObject jsonParam = null;
                        JSONObject data2 = new JSONObject();
                        try {
                            Gson gson = new Gson();
                            jsonParam = new JSONObject(gson.toJson(currentSheet));
                            // Sends only the new row, keyed by the 1-based slot it will take. With
                            // two rows already in the list the key is "3".
                            data2.put("" + (timeSheets.size() + 1), jsonParam);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Plain "&"-joined parameters, starting with the language resource string.
                        // HoursType is "1" for fixed and "2" for shift. sendTimeSheet encrypts the
                        // whole string before sending it.
                        String input = getResources().getString(R.string.language)
                                + "&companyCode=" + companyCode
                                + "&branchCode=" + branchCode
                                + "&sharedKey=" + sharedKey
                                + "&employeeCode=" + employeeCode
                                + "&password=" + employeePassword
                                + "&AttendanceDate=" + dateText.getText().toString()
                                + "&SheetPunch=" + data2.toString()
                                + "&Type=" + "Save"
                                + "&HoursType=" + (fixedRadio.isChecked()?"1":"2")
                                + "&Note=" + noteText.getTextValue()
                                + "&Subordinate=" + selectedEmployee.getEmployeeID()
                                + "&sourceChannel=" + AppConstants.platform
                                + "&return=" + 2;
                        // The row is not added here. sendTimeSheet appends currentSheet only after
                        // a status "1" answer.
                        sendTimeSheet(input, "Save", 0);
                    }
                }
            }
        });
        // First sizing of the row list, while it is still empty.
        fitListHeightMax3(timeSheetAdapter, itemsList);

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        // Stays disabled until the data-set observer sees at least one row.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean active = false;
                if (dialog != null && dialog.isVisible()) {
                    active = true;
                }
                if (!active) {
                    // idle goes false here, and each early return below sets it back.
                    idle = false;
                    boolean empty = false;

                    if (selectedEmployee == null) {
                        ViewGroup parent = (ViewGroup) employeeSearch.getParent();
                        parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        empty = true;
                    } else {
                        ViewGroup parent = (ViewGroup) employeeSearch.getParent();
                        parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (empty) {
                        dialog = new MessageDialog(getActivity()
                                ,getString(R.string.please_select_employee),
                                2);
                        dialog.show(getChildFragmentManager(), "pop");
                        idle = true;
                        return;
                    }
                    if (AppUtils.showNoInternetDialog(getActivity()) == true) {
                        idle = true;
                        return;
                    }
                    JSONObject jsonParam = null;
                    JSONObject data2 = new JSONObject();
                    try {
                        int counter = 1;
                        // Rows are numbered from 1 in list order, so three rows give keys "1",
                        // "2", "3". The display-name keys are removed, so only ids and values are
                        // sent.
                        for (TimeSheet timeSheet : timeSheets) {
                            Gson gson = new Gson();
                            jsonParam = new JSONObject(gson.toJson(timeSheet));
                            jsonParam.remove("ProjectName");
                            jsonParam.remove("ActivityName");
                            jsonParam.remove("JobCardName");
                            data2.put("" + (counter++), jsonParam);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String input = getResources().getString(R.string.language)
                            + "&companyCode=" + companyCode
                            + "&branchCode=" + branchCode
                            + "&sharedKey=" + sharedKey
                            + "&employeeCode=" + employeeCode
                            + "&password=" + employeePassword
                            + "&AttendanceDate=" + dateText.getText().toString()
                            + "&SheetPunch=" + data2.toString()
                            + "&Type=" + "Confirm"
                            + "&HoursType=" + ""
                            + "&Subordinate=" + selectedEmployee.getEmployeeID()
                            + "&sourceChannel=" + AppConstants.platform
                            + "&return=" + 2;
                    sendTimeSheet(input, "Confirm", 0);
                }
            }
        });

        projectLayout = rootView.findViewById(R.id.projectTypeLinearLayout);
        projectText=rootView.findViewById(R.id.projectTxt);
        projectTypeList=(ListView) rootView.findViewById(R.id.ProjectTypeListView);
        // The chosen value goes through RequestJsonParser.getDesc when it contains "desc". An
        // empty result becomes a single space so the text view is not left empty.
        projectTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((JSONItem)(projectItems.get(position))).getValue();
                if(name.contains("desc")) {
                    name = RequestJsonParser.getDesc(name);
                }
                if (name.equals("")) {
                    name = " ";
                }
                projectText.setText(name);
                // Activity and job card lists depend on the project, so both texts and cached
                // lists are reset and fetched again on the next open.
                activityText.setText("");
                activityText.setTag(null);
                activityItems = null;
                jobCardText.setText("");
                jobCardItems = null;
                // The item's key, parsed as an int, becomes the tag that the add tap and the
                // activity fetch read.
                projectText.setTag(Integer.parseInt(((JSONItem)(projectItems.get(position))).getKey()));
                projectTypeList.setVisibility(View.GONE);
            }
        });
        projectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While offline nothing happens, not even toggling a list already fetched.
                if (AppUtils.showNoInternetDialog(getActivity()) == true) {
                    return;
                }
                // The first tap fetches the list, and the fetch callback shows it. Later taps only
                // toggle the cached list, collapsing the others first so only one is open.
                if (projectItems == null) {
                    collapseLists();
                    String input = getResources().getString(R.string.language)
                            + "&companyCode=" + companyCode
                            + "&branchCode=" + branchCode
                            + "&sharedKey=" + sharedKey
                            + "&employeeCode=" + employeeCode
                            + "&password=" + employeePassword
                            + "&systemCodeType=" + "45"
                            + "&sourceChannel=" + AppConstants.platform
                            + "&getMandatory=" + "1"
                            + "&return=" + 2;
                    fetchProjectTypes(input);
                } else {
                    if (projectTypeList.getVisibility() == View.GONE) {
                        collapseLists();
                        projectTypeList.setVisibility(View.VISIBLE);

                    } else {
                        projectTypeList.setVisibility(View.GONE);
                    }
                }
            }
        });
        activityLayout = rootView.findViewById(R.id.ActivityLinearLayout);
        activityText = rootView.findViewById(R.id.activityTxt);
        activityList = rootView.findViewById(R.id.activityListView);
        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((JSONItem)(activityItems.get(position))).getValue();
                if(name.contains("desc")) {
                    name = RequestJsonParser.getDesc(name);
                }
                if (name.equals("")) {
                    name = " ";
                }
                activityText.setText(name);
                jobCardText.setText("");
                jobCardItems = null;
                activityText.setTag(Integer.parseInt(((JSONItem)(activityItems.get(position))).getKey()));
                activityList.setVisibility(View.GONE);
            }
        });
        activityLayout.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.showNoInternetDialog(getActivity()) == true) {
                    return;
                }
                // Activity cannot open until a project has been chosen, because its request needs
                // the project id.
                if (projectText.getTag() == null) {
                    return;
                }
                if (activityItems == null) {
                    collapseLists();
                    // This URL is only logged. fetchActivities reads the base URL from stored
                    // settings itself.
                    String url = baseUrl + "/DB/Include/API-V2/GetDistributionScopeAPI.php";
                    String input = getResources().getString(R.string.language)
                            + "&companyCode=" + companyCode
                            + "&branchCode=" + branchCode
                            + "&sharedKey=" + sharedKey
                            + "&project=" + Integer.parseInt(projectText.getTag().toString())
                            + "&sourceChannel=" + AppConstants.platform
                            + "&getMandatory=" + "1"
                            + "&return=" + 2;
                    Logger.info("", "url2 " + url);
                    fetchActivities(input);
                } else {
                    if (activityList.getVisibility() == View.GONE) {
                        collapseLists();
                        activityList.setVisibility(View.VISIBLE);

                    } else {
                        activityList.setVisibility(View.GONE);
                    }
                }
            }
        });

        jobCardLayout = rootView.findViewById(R.id.JobCardLinearLayout);
        jobCardText = rootView.findViewById(R.id.jobcardTxt);
        jobCardList = rootView.findViewById(R.id.JobCardListView);
        jobCardList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((JSONItem)(jobCardItems.get(position))).getValue();
                if(name.contains("desc")) {
                    name = RequestJsonParser.getDesc(name);
                }
                if (name.equals("")) {
                    name = " ";
                }
                // Job card is the last level, so nothing below it is reset.
                jobCardText.setText(name);
                jobCardText.setTag(Integer.parseInt(((JSONItem)(jobCardItems.get(position))).getKey()));
                jobCardList.setVisibility(View.GONE);
            }
        });
        jobCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (AppUtils.showNoInternetDialog(getActivity()) == true) {
                    return;
                }
                // Job card needs both ids, so it stays closed until an activity has been chosen.
                if (activityText.getTag() == null) {
                    return;
                }
                if (jobCardItems == null) {
                    collapseLists();
                    String url = baseUrl + "/DB/Include/API-V2/GetDistributionScopeAPI.php";
                    String input = getResources().getString(R.string.language)
                            + "&companyCode=" + companyCode
                            + "&branchCode=" + branchCode
                            + "&sharedKey=" + sharedKey
                            + "&project=" + Integer.parseInt(projectText.getTag().toString())
                            + "&activity=" + Integer.parseInt(activityText.getTag().toString())
                            + "&sourceChannel=" + AppConstants.platform
                            + "&getMandatory=" + "1"
                            + "&return=" + 2;
                    Logger.info("", "url3 " + url);
                    fetchJobCards(input);
                } else {
                    if (jobCardList.getVisibility() == View.GONE) {
                        collapseLists();
                        jobCardList.setVisibility(View.VISIBLE);

                    } else {
                        jobCardList.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Each watcher puts the normal border back once its field has non-blank text. The hours
        // watcher has no container, so it colours the hours field itself.
        dateText.addTextChangedListener(new RequiredFieldWatcher(dateText,dateLayout));
        projectText.addTextChangedListener(new RequiredFieldWatcher(projectText,projectLayout));
        activityText.addTextChangedListener(new RequiredFieldWatcher(activityText,activityLayout));
        jobCardText.addTextChangedListener(new RequiredFieldWatcher(jobCardText,jobCardLayout));
        hoursText.addTextChangedListener(new RequiredFieldWatcher(hoursText, null));

        final View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        final View scroll = rootView.findViewById(R.id.scroll);
        // Tapping empty space on the page or the scroll area closes any open list.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseLists();
            }
        });
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseLists();
            }
        });

        onSetup();

        return rootView;
    }
    /**
     * One watcher type for two view kinds: each constructor fills either textView or editView.
     * afterTextChanged acts only when the trimmed text is non-empty, so an error border stays
     * until real text arrives.
     */
    public class RequiredFieldWatcher implements TextWatcher
    {
        public CustomTextView textView;
        public CustomEditTextView2 editView;
        public LinearLayout container;
        public RequiredFieldWatcher(CustomEditTextView2 editView, LinearLayout container) {
            this.editView = editView;
            this.container = container;
        }

        public RequiredFieldWatcher(CustomTextView textView, LinearLayout container) {
            this.textView = textView;
            this.container = container;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trim means the single-space name set for an empty item value does not restore the
            // border.
            if (editable.toString().trim().length() >0 ) {
                if(container != null) {
                    // Edit fields with a container are the employee search. The filter always
                    // reads employeeSearch, not the watched view.
                    if(editView != null) {
                        employeeAdapter.getFilter().filter(employeeSearch.getText().toString());
                        updateEmployeeListHeight();
                        container.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }else {
                        // Text views colour the container's parent, the same view the add tap
                        // marks with the error border.
                        ViewGroup parent = (ViewGroup) container.getParent();
                        parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                } else {
                    // A null container means the hours field, which carries its own border.
                    editView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }
    /**
     * Sizes the employee list to its filtered row count, capped at five rows: 0 rows gives height
     * 0, 3 rows of 60 px give 180 px, and 7 rows give 300 px. Only row 0 is measured, and every
     * row is taken as that tall. Any exception leaves the height unchanged.
     */
    public void updateEmployeeListHeight(){
        try {
            int phoneListSize = employeeAdapter.getCount();
            View mView = null;
            if (employeeAdapter.getCount() > 0) {
                mView = employeeAdapter.getView(0, null, employeeListView);
                mView.measure(0, 0);
            }
            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();
            if (phoneListSize == 0) {
                params.height = 0;
            }else if (phoneListSize == 1 || phoneListSize == 2 || phoneListSize == 3 || phoneListSize == 4) {
                params.height = phoneListSize * mView.getMeasuredHeight();
            } else {
                params.height = mView.getMeasuredHeight() * 5;
            }

            employeeListView.setLayoutParams(params);
        }catch (Exception e){
        }
    }
    /**
     * Runs after onCreateView, so every view and timeSheets already exist. Keys must match those
     * written in onSaveInstanceState.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            dateText.setText(savedInstanceState.getString("dateTextView"));

            projectText.setText(savedInstanceState.getString("projectTxt"));
            activityText.setText(savedInstanceState.getString("activityTxt"));
            jobCardText.setText(savedInstanceState.getString("jobCardTxt"));
            // Tags come back as Strings. The add tap and fetches only call toString on them, so
            // this still works with them.
            if ( savedInstanceState.getString("projectTxtTag")!=null) {
                projectText.setTag(savedInstanceState.getString("projectTxtTag"));
            }
            if ( savedInstanceState.getString("activityTxtTag")!=null) {
                activityText.setTag(savedInstanceState.getString("activityTxtTag"));
            }
            if ( savedInstanceState.getString("jobCardTxtTag")!=null) {
                jobCardText.setTag(savedInstanceState.getString("jobCardTxtTag"));
            }
            if (savedInstanceState.getSerializable("listTimeSheets") != null) {
                ArrayList<TimeSheet> mPages = (ArrayList<TimeSheet>) savedInstanceState.getSerializable("listTimeSheets");
                // Appended to the fresh list created in onCreateView, so rows are not duplicated.
                timeSheets.addAll(mPages);
                timeSheetAdapter.notifyDataSetChanged();
                // Set directly as well, on top of the data-set observer's own update.
                submitButton.setEnabled(true);
                fitListHeightMax3(timeSheetAdapter, itemsList);
            }
            // Replaces the adapter built from the arguments with one built from the saved list.
            if(savedInstanceState.containsKey("employeeTeamList")){

                employeeTeamList= (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("employeeTeamList");
                employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(),this);
                employeeListView.setAdapter(employeeAdapter);
                updateEmployeeListHeight();
            }
            if(savedInstanceState.containsKey("employeeTeam")){
                selectedEmployee= (EmployeeTeam)savedInstanceState.getSerializable("employeeTeam");
            }
        }

    }

    /**
     * Saves the visible texts, the cascade tags as Strings, the rows when the list is not empty,
     * the team list and the chosen employee. Cached item lists are not saved, so they are fetched
     * again after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("dateTextView",dateText.getText().toString());
        outState.putString("projectTxt",projectText.getText().toString());

        if(projectText.getTag()!=null) {
            outState.putString("projectTxtTag",projectText.getTag().toString());
        }
        outState.putString("activityTxt",activityText.getText().toString());
        if(activityText.getTag()!=null) {
            outState.putString("activityTxtTag",activityText.getTag().toString());
        }
        outState.putString("jobCardTxt",jobCardText.getText().toString());
        if(jobCardText.getTag()!=null) {
            outState.putString("jobCardTxtTag",jobCardText.getTag().toString());
        }
        if(timeSheets !=null && timeSheets.size()>0) {
            outState.putSerializable("listTimeSheets", timeSheets);
        }
        if(employeeTeamList != null){
            outState.putSerializable("employeeTeamList", employeeTeamList);
        }
        if(selectedEmployee != null){
            outState.putSerializable("employeeTeam", selectedEmployee);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each call makes a new random key, encrypts the request with it, and passes the encoded key
     * twice together with the encrypted body, companyCode and the base URL read fresh from
     * settings. The answer is parsed into sorted items for the activity list.
     */
    public final void fetchActivities(String input){

        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(input, key);
        HashMap<String, String> set = session.getSettingsValues();
        String url = set.get("urlSettings");

        loadingIcon.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), url).getDistributionScopeAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encrypted, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The spinner is hidden first, whatever the outcome.
                loadingIcon.setVisibility(View.GONE);
                boolean failed = false;
                try {
                    try {
                        JSONObject item = new JSONObject(response.body());
                        // Any parse failure yields an empty list for the adapter. The finally
                        // block then resets the list to null and shows an error, so the next tap
                        // fetches again.
                        activityItems= new JsonParser().parseSortedItems(item);

                    } catch (Exception e) {
                        e.printStackTrace();
                        activityItems= new ArrayList();
                        failed = true;
                    }
                }finally {
                    // In finally, so the list always gets an adapter: either the parsed items or
                    // an empty list after a failure.
                    ListView listview = rootView.findViewById(R.id.activityListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(activityItems, getActivity(), true);
                    listview.setAdapter(adapter);
                    if (failed) {
                        activityItems = null;
                        if (isAdded()) {
                            dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                            dialog.show(getChildFragmentManager(), "pop");
                        }
                    }


                    fitListHeightMax5(adapter, listview);


                    // Lets the list scroll inside the page. onTouch asks the parent not to
                    // intercept its touches.
                    listview.setOnTouchListener(TimeSheetEntryFragment.this);

                    // collapseLists ran before the fetch, so this usually shows the list.
                    if (listview.getVisibility() == View.GONE) {
                        listview.setVisibility(View.VISIBLE);

                    } else {
                        listview.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingIcon.setVisibility(View.GONE);
                t.printStackTrace();
                // Skips the dialog once the fragment is detached, since the child fragment manager
                // could not be used.
                if (!isAdded()) {
                    return;
                }
                try {
                    dialog = new MessageDialog(getActivity()
                            ,getResources().getString(R.string.unknownError)
                            ,2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception w) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }
            }
        });

    }


    /**
     * Same request path as fetchActivities, built from the project and activity ids. A parse
     * failure is only printed, so jobCardItems stays null and the next tap fetches again.
     */
    public final void fetchJobCards(String input){

        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(input, key);
        HashMap<String, String> set = session.getSettingsValues();
        String url = set.get("urlSettings");

        loadingIcon.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), url).getDistributionScopeAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encrypted, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingIcon.setVisibility(View.GONE);
                try {

                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject item = new JSONObject(result);
                    // Assigned before the list is built, so a later failure here still leaves the
                    // cached items set.
                    jobCardItems = new JsonParser().parseSortedItems(item);
                    ListView listview = (ListView)rootView.findViewById(R.id.JobCardListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(jobCardItems, getActivity(), true);
                    listview.setAdapter(adapter);

                    listview.setOnTouchListener(TimeSheetEntryFragment.this);

                    fitListHeightMax5(adapter, listview);

                    if (listview.getVisibility() == View.GONE) {
                        listview.setVisibility(View.VISIBLE);

                    } else {
                        listview.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingIcon.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    dialog = new MessageDialog(getActivity()
                            ,getResources().getString(R.string.unknownError)
                            ,2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception w) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    /**
     * Fetches project types through the system-code endpoint, with the same encryption and key
     * handling as the other fetches. Errors inside onResponse are only printed.
     */
    public final void fetchProjectTypes(String input){

        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(input, key);
        HashMap<String, String> set = session.getSettingsValues();
        String url = set.get("urlSettings");

        loadingIcon.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encrypted, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingIcon.setVisibility(View.GONE);
                try {

                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject item = new JSONObject(result);
                    projectItems = new JsonParser().parseSortedItems(item);
                    ListView listview = (ListView)rootView.findViewById(R.id.ProjectTypeListView);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(projectItems, getActivity(), true);
                    listview.setAdapter(adapter);

                    fitListHeightMax5(adapter, listview);

                    listview.setOnTouchListener(TimeSheetEntryFragment.this);

                    if (listview.getVisibility() == View.GONE) {
                        listview.setVisibility(View.VISIBLE);

                    } else {
                        listview.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingIcon.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    dialog = new MessageDialog(getActivity()
                            ,getResources().getString(R.string.unknownError)
                            ,2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception w) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }
            }
        });

    }

    /**
     * Closes all four lists and disables the search box. It is called before any list opens, so
     * only one list is visible at a time.
     */
    public final void collapseLists(){
            activityList.setVisibility(View.GONE);
            projectTypeList.setVisibility(View.GONE);
            jobCardList.setVisibility(View.GONE);
            employeeListView.setVisibility(View.GONE);
            employeeSearch.setEnabled(false);
    }

    /**
     * Asks the parent not to intercept, so a list inside the scrolling page scrolls itself.
     * Returning false lets the list handle the event as usual.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Single send path for "Save", "Confirm" and "Delete". It encrypts the input with a fresh
     * random key and posts it. On status "1" it acts on the action, then clears the form text and
     * currentSheet. Any other status shows the server message. seletedPos is used only by Delete.
     */
    public final void sendTimeSheet(String input,
                              final String action,
                              final int seletedPos){

        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(input, key);
        HashMap<String, String> set = session.getSettingsValues();
        String url = set.get("urlSettings");

        loadingIcon.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), url).getTimeSheetEntryMSSAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encrypted, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingIcon.setVisibility(View.GONE);

                try {
                    JSONObject result = new JSONObject(response.body());
                    // getString throws when a key is missing. The catch below then shows the
                    // generic error and sets idle back.
                    String status= result.getString("status");
                    String message= result.getString("message");

                    Logger.debug("result", response.body());
                    if (status != null && status.equals("1")) {
                        // Removes by position, so seletedPos must still match the row's index when
                        // the answer arrives. The list is hidden once it is empty.
                        if (action.equals("Delete")) {
                            timeSheets.remove(seletedPos);
                            timeSheetAdapter.notifyDataSetChanged();
                            fitListHeightMax3(timeSheetAdapter, itemsList);
                            if (timeSheets.size() == 0){
                                itemsList.setVisibility(View.GONE);
                            }
                        } else if (action.equals("Save") && currentSheet != null) {
                            timeSheets.add(currentSheet);
                            timeSheetAdapter.notifyDataSetChanged();
                            submitButton.setEnabled(true);
                            fitListHeightMax3(timeSheetAdapter, itemsList);
                            if (timeSheets.size() > 0) {
                                itemsList.setVisibility(View.VISIBLE);
                            }
                        }else if ( action.equals("Confirm")) {
                            // Confirm shows the server message with dialog type 14. Any other
                            // successful action shows it with type 12.
                            dialog = new MessageDialog(getActivity(), message, 14);
                            dialog.show(getChildFragmentManager(), "pop");
                        }else {
                            dialog = new MessageDialog(getActivity(), message, 12);
                            dialog.show(getChildFragmentManager(), "pop");
                        }

                        // Clears the cascade texts, date, note and hours after every successful
                        // action. The cleared date makes the next add fail its check until a date
                        // is picked again.
                        projectText.setText("");
                        activityText.setText("");
                        jobCardText.setText("");

                        dateText.setText("");
                        noteText.setText("");
                        currentSheet = null;
                        hoursText.setText("");
                    }else {
                        dialog = new MessageDialog(getActivity(),message, 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                    // idle is set back to true here after a parsed response, and on the error
                    // paths below.
                    idle=true;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // Sets idle back for a malformed or unexpected answer, so adding is not
                    // blocked.
                    idle=true;
                    if(isAdded()) {
                        dialog = new MessageDialog(getActivity()
                                ,R.string.unknownError
                                ,2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingIcon.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    dialog = new MessageDialog(getActivity()
                            ,getResources().getString(R.string.unknownError)
                            ,2);
                    dialog.show(getChildFragmentManager(), "pop");
                } catch (Exception w) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
                // A transport failure also sets idle back, so adding works again.
                idle = true;
            }
        });
    }

    /**
     * Shows the tapped row read-only in a details dialog on the activity's fragment manager.
     */
    @Override
    public void onTimeSheetSelected(TimeSheet timeSheet) {
        FragmentManager fm = ((BaseActivityHome)getActivity()).getSupportFragmentManager();
        TimeSheetDetailsDialog dialog = new TimeSheetDetailsDialog(timeSheet, null);
        dialog.show(fm, "DetailsDialog");
    }

    /**
     * Builds a one-row "Delete" request for the row at seletedPos. The row leaves the list only
     * when sendTimeSheet gets status "1". While offline it only sets idle to true and returns.
     */
    @Override
    public void onTimeSheetDeleted(TimeSheet timeSheet, int seletedPos) {
        if (AppUtils.showNoInternetDialog(getActivity()) == true) {
            idle = true;
            return;
        }
        JSONObject jsonParam = null;
        JSONObject data2 = new JSONObject();
        try {
            Gson gson = new Gson();
            jsonParam = new JSONObject(gson.toJson(timeSheet));
            jsonParam.remove("ProjectName");
            jsonParam.remove("ActivityName");
            jsonParam.remove("JobCardName");
            // The key is the row's own 1-based slot, seletedPos + 1. Deleting row 0 of three
            // sends key "1".
            data2.put("" + (seletedPos + 1), jsonParam);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String input = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&AttendanceDate=" + dateText.getText().toString()
                + "&SheetPunch=" + data2.toString()
                + "&Type=" + "Delete"
                + "&HoursType=" + ""
                + "&Subordinate=" + selectedEmployee.getEmployeeID()
                + "&sourceChannel=" + AppConstants.platform
                + "&return=" + 2;
        sendTimeSheet(input,"Delete", seletedPos);
    }
}
