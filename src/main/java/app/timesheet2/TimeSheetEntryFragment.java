/*
 * Lets an employee build a day's timesheet one entry at a time and send it to the server: a date,
 * a project, an activity and a job card picked from lists loaded from the server, then hours and a
 * note. Each add click checks the form and posts that single entry as a Save request, and only a
 * success status appends it to the list shown under the form. Deleting a row posts a Delete
 * request and removes it locally on success, while Submit posts every listed entry at once as a
 * Confirm request. Every request builds a query string of stored credentials plus entry JSON,
 * encrypts it with a fresh random key and sends it through ApiClient, and the reply's status and
 * message decide the outcome. The ready flag, the loading image and the shared messageDialog tie
 * these asynchronous calls to the UI, and the form text, selected ids and entry list are carried
 * across recreation in the saved-state bundle.
 */
package app.timesheet2;

import android.database.DataSetObserver;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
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
import app.util2.TextSanitizer;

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
 * Serves as the touch listener for the three dropdown lists and as the TimeSheetAdapter listener,
 * which calls back here when a row is selected or deleted.
 */
public class TimeSheetEntryFragment extends BaseListFragment implements View.OnTouchListener, TimeSheetAdapter.TimeSheetListener {
    public int requestCode = 1000;

    public LinearLayout projectLayout;
    public LinearLayout activityLayout;
    public LinearLayout reasonLayout;
    public CustomButtonView cancelButton, submitButton;
    public CustomTextView projectText, activityText, jobCardText, dateText;
    public ListView projectList, activityList, jobCardList;
    public CustomEditTextView noteText;
    public CustomEditTextView2 hoursText;
    public LocalStore session;
    public UserData userData;
    /**
     * True while no Save or Confirm request is in flight. The add handler will not start a Save
     * while it is false, and every response path of saveEntry and of the Confirm request sets it
     * back to true.
     */
    public boolean ready = true;

    public CustomDatePicker datePicker;
    public LinearLayout jobCardLayout;

    /**
     * Raw lists of JSONItem built from server replies. A null list means "not loaded yet", so the
     * next click on that field fetches it again instead of just toggling the dropdown.
     */
    public ArrayList activityItems, jobCardItems, projectItems;
    public String url, companyCode, branchCode, employeePassword, employeeCode, sharedKey;

    /**
     * Placeholder values that the date listener overwrites on every pick. month holds the
     * zero-based month from DatePicker, the same numbering Calendar.MONTH uses.
     */
    public int day = 1, month = 1, year = 2013;

    /**
     * timeSheets holds only entries the server has already accepted through a Save. currentSheet
     * is the entry built by the latest valid add click, and saveEntry appends it once the server
     * confirms.
     */
    public ArrayList<TimeSheet> timeSheets;
    public TimeSheet currentSheet;
    public MessageDialog messageDialog;
    public TimeSheetAdapter entryAdapter;
    public ListView itemsList;

    public ImageView addButton;

    public ImageView loadingImage;

    /**
     * Receives the date chosen in the picker dialog. It is attached again to a picker restored
     * after recreation, so the pick still reaches the current fragment.
     */
    public DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {
                                        @Override
                                        public void onDateSet(
                                                DatePicker view, int year,
                                                int monthOfYear, int dayOfMonth) {
                                            setYear(year);
                                            setMonth(monthOfYear);
                                            setDay(dayOfMonth);

                                            // Calendar.getInstance starts at the current moment
                                            // and only year, month and day are replaced. Picking 5
                                            // March therefore arrives as monthOfYear 2 and is
                                            // stored that way.
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.YEAR, getYear());
                                            cal.set(Calendar.MONTH, getMonth());
                                            cal.set(Calendar.DAY_OF_MONTH, getDay());

                                            // Uses the same two-step formatting as the initial
                                            // date in onCreateView. createDatePickerDialog reads
                                            // this text back with AppUtils.parseDate, so both ends
                                            // must keep matching formats.
                                            String dateStr = DateFormatter.format(AppUtils.formatDate(cal));

                                            Logger.info("","dateStr :::::: "+dateStr);
                                            Logger.info("","year :::::: "+getYear());
                                            Logger.info("","month :::::: "+getMonth());
                                            Logger.info("","day :::::: "+getDay());
                                            Logger.info("","::::::::::::::: :::::: ");

                                            // Looks the view up from the current rootView rather
                                            // than trusting the field, so the text lands in the
                                            // view that is on screen now.
                                            dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
                                            dateText.setSaveFromParentEnabled(false);
                                            dateText.setSaveEnabled(true);
                                            dateText.setText(dateStr);

                                            // Moves the inline CustomDatePicker to the chosen
                                            // date. The null argument means no change listener is
                                            // attached there.
                                            datePicker.init(year,monthOfYear,dayOfMonth, null);

                                        }
                                    };


    // Sizes the list to the height of three rows
    public static void fitListHeightMax3(BaseAdapter adapter, ListView listView)
    {
        try {
            adapter.getCount();

            // Measures only row 0 and assumes every row has the same height. For a row measured at
            // 60 px the list is set to 180 px, whatever the number of entries.
            View view = adapter.getView(0, null, listView);
            view.measure(0,0);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = view.getMeasuredHeight() * 3;
            listView.setLayoutParams(params);
        }
        catch (Exception ignored){}

    }
    @Override
    public void onTimeSheetDeleted(TimeSheet timeSheet, int position) {
        // When there is no connection the helper shows its own dialog and the delete is dropped
        // without any request being made.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            ready = true;
            return;
        }

        JSONObject jsonItems = new JSONObject();
        try {
            Gson gson = new Gson();

            // Gson serializes the whole entry. The three name keys are removed so that the row
            // sends only ids, hours, date and note, the same shape Save and Confirm send.
            JSONObject item = new JSONObject(gson.toJson(timeSheet));

            item.remove("ProjectName");
            item.remove("ActivityName");
            item.remove("JobCardName");

            // The key is the entry's own 1-based slot, position + 1. Deleting the first of three
            // sends key "1".
            jsonItems.put(position + 1 + "", item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same query-string layout as Save and Confirm, with Type=Delete. AttendanceDate is taken
        // from the form's current date text, not from the entry being deleted.
        String params =
                getResources().getString(R.string.language)+
                        "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode +
                        "&sharedKey=" + sharedKey +
                        "&employeeCode=" + employeeCode +
                        "&password=" + employeePassword +
                        "&AttendanceDate=" + dateText.getText().toString() +
                        "&SheetPunch=" + TextSanitizer.sanitize(jsonItems.toString()) +
                        "&Type=Delete" +
                        "&sourceChannel=" + AppConstants.platform +
                        "&return=2";

        // Each request gets a new random key. It encrypts the parameters and is also passed to the
        // route in encoded form, twice, next to the encrypted data.
        String key = AppUtils.generateRandomAlphanumeric();
        String data1 = AppUtils.encryptAes(params, key);

        // The base URL is read fresh from the session settings at call time rather than from the
        // url field set in onCreateView.
        String urlSettings=(String) session.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        // enqueue runs the call asynchronously, and Retrofit delivers these callbacks on the
        // Android main thread, which is why they can touch views directly.
        ApiClient.createRoutes(getContext(),urlSettings).getTimeSheetEntryAPI(ParamEncoder.encode(key),ParamEncoder.encode(key),data1,companyCode,urlSettings)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImage.setVisibility(View.GONE);
                        try {
                            // The cast expects the converter to hand back the body as a String. A
                            // wrong type or a body that is not a JSON object throws, and the catch
                            // below shows the generic error.
                            String data = (String)response.body();
                            JSONObject obj = new JSONObject(data);
                            String result = obj.getString("status");
                            String message = obj.getString("message");
                            Logger.debug("result", data);

                            // getString throws if status or message is missing, so reaching this
                            // line means both keys were present. Only the exact string "1" counts
                            // as success.
                            if (result != null && result.equals("1")) {
                                // Remove the timesheet from the list and the list view

                                timeSheets.remove(timeSheet);
                                // This notify also fires the DataSetObserver registered in
                                // onCreateView, which disables Submit once the list is empty.
                                entryAdapter.notifyDataSetChanged();

                                // Recomputes the height after the removal. The height stays at
                                // three rows while any row remains, because only the first row is
                                // measured.
                                fitListHeightMax3(entryAdapter,itemsList);


                                // Hides the list when its last entry has been removed. saveEntry
                                // shows it again when an entry is next added.
                                if(timeSheets.size() == 0)
                                {
                                   itemsList.setVisibility(View.GONE);
                                }

                                // Set Fields to Empty

                                projectText.setText("");
                                // Clearing these fields also clears the date text. The next add
                                // click will then flag the date as missing until a new date is
                                // picked.
                                activityText.setText("");
                                jobCardText.setText("");
                                dateText.setText("");


                                hoursText.setText("");
                                noteText.setText("");
                            } else {
                                // pop up
                                messageDialog = new MessageDialog(getActivity(), message, 2);
                                // The server's own message is shown when the status is anything
                                // other than "1".
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }

                            // Reached only when the reply was parsed. A failure in the parse or a
                            // network failure leaves ready unchanged here.
                            ready = true;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The callback can arrive after the fragment has been detached. The
                            // isAdded check keeps it from using getActivity or the child fragment
                            // manager at that point.
                            if (isAdded()) {
                                messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        if (isAdded()) {
                            messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views already exist and timeSheets is a fresh empty
        // list. The saved text overrides today's date set there, even when the saved date was
        // empty.
        if (savedInstanceState != null) {

            dateText.setText(savedInstanceState.getString("dateTextView"));
            projectText.setText(savedInstanceState.getString("projectTxt"));
            activityText.setText(savedInstanceState.getString("activityTxt"));
            jobCardText.setText(savedInstanceState.getString("jobCardTxt"));
            // Tags come back as Strings, while list clicks store Integers. Every reader calls
            // getTag().toString() and parses the result, so both kinds work the same way.
            if (savedInstanceState.getString("projectTxtTag") != null)
                projectText.setTag(savedInstanceState.getString("projectTxtTag"));
            if (savedInstanceState.getString("activityTxtTag") != null)
                activityText.setTag(savedInstanceState.getString("activityTxtTag"));
            if (savedInstanceState.getString("jobCardTxtTag") != null)
                jobCardText.setTag(savedInstanceState.getString("jobCardTxtTag"));

            // The key exists only when onSaveInstanceState found at least one entry, so a null
            // here means the list was empty.
            if (savedInstanceState.getSerializable("listTimeSheets") != null) {
                ArrayList<TimeSheet> listTimeSheets = (ArrayList<TimeSheet>) savedInstanceState.getSerializable("listTimeSheets");
                timeSheets.addAll(listTimeSheets);
                entryAdapter.notifyDataSetChanged();
                // Restoring entries is the only path apart from a successful Save that enables
                // Submit. Without restored entries it stays disabled from onCreateView.
                submitButton.setEnabled(true);

                fitListHeightMax3(entryAdapter,itemsList);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is a field of the base class. The date listener and the network callbacks look
        // views up through it later.
        rootView = (ViewGroup) inflater.inflate(R.layout.add_time_sheet_entry_layout, container, false);
        loadingImage = rootView.findViewById(R.id.loadingImageView);

        reasonLayout=rootView.findViewById(R.id.LinearLayout_reasonmand);
        // The reason row is shown only when the stored version code is 2009 or higher.
        if (AppUtils.getStoredVersionCode(getActivity())>=2009) {
            reasonLayout.setVisibility(View.VISIBLE);
        }
        else{
            reasonLayout.setVisibility(View.GONE);
        }


        // Must exist before the adapter is built below, since the adapter is handed this same list
        // instance and notify calls rely on it.
        timeSheets = new ArrayList<>();

        hoursText=rootView.findViewById(R.id.hoursTxt);
        // Numeric keyboard with a decimal point, so values such as 7.5 can be typed but a sign
        // cannot.
        hoursText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        noteText= rootView.findViewById(R.id.noteTxt);
        session = new LocalStore(getActivity());
        HashMap<String, String> settings = session.getSettingsValues();

        // Without stored settings or login values these fields stay null, and they are
        // concatenated into every request string later on.
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            url = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        HashMap<String, String> loginValues = session.getLoginValues();

        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // userData gathers the same connection and credential values, and nothing else in this
        // class reads it again.
        userData = new UserData();
        userData.setUrl(url);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        datePicker = new CustomDatePicker(getActivity());

        LinearLayout dateHead = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);

        dateText =  (CustomTextView) rootView.findViewById(R.id.dateTxt);
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);

        // The form opens on today's date, in the same format the date listener writes.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());

        String d =  AppUtils.formatDate(calendar);
        dateText.setText(DateFormatter.format(d));
        dateHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Id 100 is the only case createDatePickerDialog handles. The tag "startdate" is
                // what the restore code below searches for.
                DialogFragment pickerFragment = createDatePickerDialog(100);
                pickerFragment.show(getChildFragmentManager(), "startdate");
            }
        });

        // After recreation the fragment manager rebuilds an open picker dialog on its own, but
        // without a listener. Attaching dateSetListener again keeps a pick after rotation from
        // being lost.
        if (savedInstanceState != null) {
            DatePickerFragment pickerFragment =
                    ((DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate"));
            if (pickerFragment != null) {
                pickerFragment.setDateSetListener(dateSetListener);
            }

        }

        cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen by popping the activity's back stack. Entries the server has
                // already saved are not deleted.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        LinearLayout jobcardLinearmand=(LinearLayout) rootView.findViewById(R.id.jobcardLinearmand);
        LinearLayout activityLinearLayoutmand=(LinearLayout) rootView.findViewById(R.id.activityLinearLayoutmand);

        // Loads the settings stored under key "857". getMaxItems decides which optional selectors
        // are shown.
        AppSettings appSettings = SettingsStore.load(getActivity(), "857");

        // 1 shows project only, 2 adds activity, 3 adds activity and job card. Any other value
        // leaves the layout's own visibility. The add handler validates activity and job card only
        // when their rows are visible.
        if (appSettings.getMaxItems()==1)
        {
            jobcardLinearmand.setVisibility(View.GONE);
            activityLinearLayoutmand.setVisibility(View.GONE);

        } else if (appSettings.getMaxItems()==2) {
            activityLinearLayoutmand.setVisibility(View.VISIBLE);
            jobcardLinearmand.setVisibility(View.GONE);
        } else if (appSettings.getMaxItems()==3) {
            jobcardLinearmand.setVisibility(View.VISIBLE);
            activityLinearLayoutmand.setVisibility(View.VISIBLE);
        }


        // The mandatory-attachment icon is shown only when this setting is on. Nothing in this
        // class hides it again.
        if (appSettings.isSoundEnabled()){
            ((ImageView)rootView.findViewById(R.id.check_mandatory_attach)).setVisibility(View.VISIBLE);

        }

        itemsList = (ListView) rootView.findViewById(R.id.listview_items);

        // Passing this as listener routes row taps to onTimeSheetSelected and deletions to
        // onTimeSheetDeleted.
        entryAdapter = new TimeSheetAdapter(timeSheets, R.layout.custom_time_sheet_entry, getActivity(),this);
        itemsList.setAdapter(entryAdapter);


        // The observer only ever disables Submit. Enabling is done explicitly by saveEntry and by
        // state restore.
        entryAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(timeSheets.size() == 0)
                {
                    getSubmitButton().setEnabled(false);
                }
            }
        });

        addButton = (ImageView) rootView.findViewById(R.id.addRequest);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new TimeSheet is built on each click, so an entry rejected by validation or by
                // the server never reaches the list.
                currentSheet = new TimeSheet();

                String dateStr = dateText.getText().toString();
                boolean isError = false;

                /* Date */
                if (!dateStr.equals("")) {
                    ((ViewGroup) dateHead.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // Each branch either resets the field's border to the normal drawable or gives
                    // it the error border from createBorderDrawable and marks isError. All fields
                    // are checked before the dialog appears, so every missing field is highlighted
                    // together.
                    currentSheet.setTransactionDate(dateStr);
                } else {
                    ((ViewGroup) dateHead.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    isError = true;
                }

                /* Project Name */
                String projectStr = projectText.getText().toString();
                if (!projectStr.equals("")) {
                    ((ViewGroup) projectLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    currentSheet.setProjectName(projectStr);
                    // The tag holds the id stored when a project was picked. A non-empty text
                    // always has a tag, because the item click sets both at once.
                    currentSheet.setProject(Integer.parseInt(projectText.getTag().toString()));

                } else {
                  ((ViewGroup) projectLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    isError = true;
                }
                /* Activity Name */

                if(activityLinearLayoutmand.getVisibility()==View.VISIBLE){
                    // Activity is required only when its row was made visible by getMaxItems. A
                    // hidden row leaves the entry's activity unset.
                    String activityStr = activityText.getText().toString();
                    if (!activityStr.equals("")) {
                        ((ViewGroup) activityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        currentSheet.setActivity(Integer.parseInt(activityText.getTag().toString()));
                        currentSheet.setActivityName(activityText.getText().toString());
                    } else {
                        ((ViewGroup) activityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        isError = true;
                    }

                }



                // Same rule for the job card: it is checked and copied only when its row is
                // visible.
                if(jobcardLinearmand.getVisibility()==View.VISIBLE){
                    String jobStr = jobCardText.getText().toString();
                    if (!jobStr.equals("")) {
                        ((ViewGroup) jobCardLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        currentSheet.setJobCard(Integer.parseInt(jobCardText.getTag().toString()));
                        currentSheet.setJobCardName(jobCardText.getText().toString());
                    } else {
                        ((ViewGroup) jobCardLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        isError = true;
                    }


                }

                /* Hours */

                String hourStr = hoursText.getText().toString().trim();

                // Trimming first means spaces alone count as missing hours.
                if (!hourStr.equals("")) {
                    hoursText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // getTextValue on the custom view supplies the stored value rather than the
                    // trimmed string checked above.
                    currentSheet.setWorkingHours(hoursText.getTextValue());
                } else {
                     hoursText.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    isError = true;
                }

                /* Note */


                if (isError) {

                    // A single dialog lists no details. The highlighted borders show which fields
                    // are missing.
                    messageDialog = new MessageDialog(getActivity(), R.string.fillrequiredFields, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } else {
                    // The note is optional and copied only once every required field has passed.
                    currentSheet.setNote(noteText.getTextValue());
                    boolean dialogIsVisible = getMessageDialog() != null &&
                            getMessageDialog().isVisible();
                    // Skips the request while a message dialog is still on screen or while a Save
                    // is already in flight. This keeps a double tap from sending the same entry
                    // twice.
                    if (!dialogIsVisible && ready) {

                        // ready is cleared while a request is pending. It is set back when the
                        // request ends or when there is no connection.
                        ready = false;

                        // With no connection the helper shows its own dialog, and ready is
                        // restored at once since no request was started.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            ready = true;
                            return;
                        }

                        // Same stripping of the name keys as in onTimeSheetDeleted, so only ids
                        // and values are sent.
                        JSONObject jsonItems = new JSONObject();
                        try {
                            Gson gson = new Gson();

                            JSONObject item = new JSONObject(gson.toJson(currentSheet));

                            item.remove("ProjectName");
                            item.remove("ActivityName");
                            item.remove("JobCardName");

                            // The key is the slot the entry will take once added. With two entries
                            // already saved, the new one is sent under "3".
                            jsonItems.put(timeSheets.size() + 1 + "", item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Unlike Delete and Confirm, Save also sends the note as its own Note
                        // parameter, sanitized the same way as SheetPunch.
                        String params =
                                getResources().getString(R.string.language)+
                                        "&companyCode=" + getCompanyCode() +
                                        "&branchCode=" + getBranchCode() +
                                        "&sharedKey=" + getSharedKey() +
                                        "&employeeCode=" + getEmployeeCode() +
                                        "&password=" + getEmployeePassword() +
                                        "&AttendanceDate=" + getDateText().getText().toString() +
                                        "&SheetPunch=" + TextSanitizer.sanitize(jsonItems.toString()) +
                                        "&Type=Save"+
                                        "&Note=" + TextSanitizer.sanitize(noteText.getTextValue()) +
                                        "&sourceChannel=" + AppConstants.platform +
                                        "&return=2";

                         String urlSettings=getUrlSettings();

                        // The server's reply decides whether currentSheet is added to the list, so
                        // it must not be replaced before the callback runs. The ready guard above
                        // blocks a second add until then.
                        saveEntry(params);


                    }
                }
            }
        });

        // Runs while the list is still empty. The catch inside fitListHeightMax3 absorbs any
        // failure from measuring a row that does not exist yet.
        fitListHeightMax3(entryAdapter,itemsList);

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        // Submit starts disabled and becomes usable once at least one entry has been saved or
        // restored.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submit checks only for a visible dialog and not ready, but it sets ready while
                // its request runs so that an add click waits for it.
                boolean dialogIsVisible = getMessageDialog() != null &&
                        getMessageDialog().isVisible();
                if (!dialogIsVisible) {

                    ready = false;

                    if (AppUtils.showNoInternetDialog(getActivity())) {

                        ready = true;
                        return;
                    }

                     // Confirm resends every listed entry, numbered from 1 in list order. Three
                     // entries go out under keys "1", "2" and "3".
                     JSONObject jsonItems = new JSONObject();
                    try {
                        Gson gson = new Gson();
                        int i = 1;
                        for (TimeSheet sheet : timeSheets) {
                            JSONObject item = new JSONObject(gson.toJson(sheet));

                            item.remove("ProjectName");
                            item.remove("ActivityName");
                            item.remove("JobCardName");

                            jsonItems.put(i++ + "", item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                     // Type=Confirm with the full set of entries. The date is read from the form,
                     // so it must still show the day being confirmed.
                     String params =
                             getResources().getString(R.string.language)+
                             "&companyCode=" + getCompanyCode() +
                                    "&branchCode=" + getBranchCode() +
                                    "&sharedKey=" + getSharedKey() +
                                    "&employeeCode=" + getEmployeeCode() +
                                    "&password=" + getEmployeePassword() +
                                    "&AttendanceDate=" + getDateText().getText().toString() +
                                    "&SheetPunch=" + TextSanitizer.sanitize(jsonItems.toString()) +
                                    "&Type=Confirm" +
                                    "&sourceChannel=" + AppConstants.platform +
                                    "&return=2";

                    // Fresh key and session URL per request, as in the delete path.
                    String key = AppUtils.generateRandomAlphanumeric();
                    String data1 = AppUtils.encryptAes(params, key);

                    String urlSettings=(String) getSession().getSettingsValues().get("urlSettings");

                     loadingImage.setVisibility(View.VISIBLE);

                    ApiClient.createRoutes(getContext(),urlSettings).getTimeSheetEntryAPI(ParamEncoder.encode(key),ParamEncoder.encode(key),data1,getCompanyCode(),urlSettings)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    loadingImage.setVisibility(View.GONE);
                                    try {
                                            String data = (String)response.body();
                                        JSONObject obj = new JSONObject(data);
                                        String result = obj.getString("status");
                                        String message = obj.getString("message");
                                        Logger.debug("result", data);
                                        // On success the server message is shown and the form
                                        // fields are cleared along with currentSheet. The
                                        // timeSheets list itself is not changed here.
                                        if (result != null && result.equals("1")) {
                                            messageDialog = new MessageDialog(getActivity(), message, 14);
                                            messageDialog.show(getChildFragmentManager(), "pop");
                                            projectText.setText("");
                                            activityText.setText("");
                                            jobCardText.setText("");
                                            dateText.setText("");
                                            noteText.setText("");
                                            currentSheet=null;
                                            hoursText.setText("");


                                        } else {
                                            messageDialog = new MessageDialog(getActivity(), message, 2);
                                            messageDialog.show(getChildFragmentManager(), "pop");
                                        }

                                        // Set on every path that reaches this callback, including
                                        // the catch and onFailure below, so the add button is
                                        // never left blocked.
                                        ready = true;

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        ready = true;
                                        if (isAdded()) {
                                            messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                                            messageDialog.show(getChildFragmentManager(), "pop");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    loadingImage.setVisibility(View.GONE);
                                    t.printStackTrace();
                                    ready = true;
                                    if (isAdded()) {
                                        messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                                        messageDialog.show(getChildFragmentManager(), "pop");
                                    }
                                }
                            });
                }
            }
        });

        projectLayout = (LinearLayout) rootView.findViewById(R.id.projectTypeLinearLayout);
        projectText = (CustomTextView) rootView.findViewById(R.id.projectTxt);
        projectList = (ListView) rootView.findViewById(R.id.ProjectTypeListView);

        // Handles a pick from the project dropdown. The position indexes getProjectItems, the same
        // list the adapter was built from.
        projectList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String text =
                        ((JSONItem) getProjectItems().get(position)).getValue();
                // A value that contains "desc" is reduced to its description by RequestJsonParser
                // before being shown.
                if (text.contains("desc"))
                    text = RequestJsonParser.getDesc(text);

                // An empty label is replaced by a single space, so the text is not empty and the
                // add check still counts a project as chosen.
                if (text.equals(""))
                    text = " ";

                projectText.setText(text);
                // The item key must parse as an int. A non-numeric key throws here and the
                // selection is not stored.
                projectText.setTag(Integer.parseInt(((JSONItem) getProjectItems().get(position)).getKey()));


                // Activity and job card depend on the project. Their text and lists are cleared,
                // so the next click fetches lists for the new project.
                activityText.setText("");
                activityText.setTag(null);
                setActivityItems(null);

                jobCardText.setText("");
                setJobCardItems(null);

                // Closes the dropdown once the choice is made.
                projectList.setVisibility(View.GONE);
            }
        });

        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Without a connection the click does nothing beyond the helper's dialog, even
                // when the list is already cached.
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;

                // Fetches the list only the first time. Later clicks only toggle the cached
                // dropdown, closing the others before opening this one.
                if (getProjectItems() == null) {
                    collapseDropdowns();

                        String url1 = getUrlSettings();



                    // The project list is requested as system code type 45, with only the
                    // credentials and no form values.
                    String params =
                            getResources().getString(R.string.language)+
                    "&companyCode=" + getCompanyCode() +
                                    "&branchCode=" + getBranchCode() +
                                    "&sharedKey=" + getSharedKey() +
                                    "&employeeCode=" + getEmployeeCode() +
                                    "&password=" + getEmployeePassword() +
                                    "&systemCodeType=45" +
                                    "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1" +
                            "&return=2" ;




                    // Encrypted and sent the same way as the timesheet requests, but through the
                    // system-code route.
                    String key = AppUtils.generateRandomAlphanumeric();
                    String encryptedData = AppUtils.encryptAes(params, key);

                    String urlSettings=(String) getSession().getSettingsValues().get("urlSettings");


                        loadingImage.setVisibility(View.VISIBLE);


                    ApiClient.createRoutes(getContext(),urlSettings).getSystemCodeTypesAPI(ParamEncoder.encode(key),ParamEncoder.encode(key),encryptedData,getCompanyCode(),urlSettings)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    loadingImage.setVisibility(View.GONE);
                                    try {
                                            String data = (String)response.body();
                                        JSONObject obj = new JSONObject(data);

                                        // Storing the parsed items here is what makes later clicks
                                        // skip the fetch. A failed parse leaves the list null, so
                                        // the next click tries again.
                                        setProjectItems(new JsonParser().parseSortedItems(obj));

                                        ListView listView = ((ListView) rootView.findViewById(R.id.ProjectTypeListView));
                                        // Built with getProjectItems so that the adapter positions
                                        // match those used by the item click handler.
                                        LeaveActionAdapter specialLeaveAdapter = new LeaveActionAdapter(getProjectItems(), getActivity(), true);
                                        listView.setAdapter(specialLeaveAdapter);
                                        fitListHeightMax5(specialLeaveAdapter,listView);


                                        // The dropdown sits inside a scrolling parent. onTouch
                                        // stops the parent taking the gesture so the list can
                                        // scroll by itself.
                                        listView.setOnTouchListener(TimeSheetEntryFragment.this);

                                        // Toggles rather than always showing. A first fetch shows
                                        // the list when it starts hidden.
                                        if (listView.getVisibility() == View.GONE)
                                            listView.setVisibility(View.VISIBLE);
                                        else
                                            listView.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    loadingImage.setVisibility(View.GONE);
                                    t.printStackTrace();
                                }
                            });


                } else if (projectList.getVisibility() == View.GONE) {
                    // Closes every dropdown before reopening this one, so only one is open at a
                    // time.
                    collapseDropdowns();

                    projectList.setVisibility(View.VISIBLE);
                } else {
                    projectList.setVisibility(View.GONE);
                }
            }
        });

        activityLayout = (LinearLayout) rootView.findViewById(R.id.ActivityLinearLayout);
        activityText = (CustomTextView) rootView.findViewById(R.id.activityTxt);
        activityList = (ListView) rootView.findViewById(R.id.activityListView);


        // Same pattern as the project pick. Choosing an activity resets the job card, which
        // depends on it.
        activityList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String str =
                        ((JSONItem) getActivityItems().get(position)).getValue();
                if (str.contains("desc"))
                    str = RequestJsonParser.getDesc(str);

                if (str.equals(""))
                    str = " ";

                activityText.setText(str);
                jobCardText.setText("");
                setJobCardItems(null);
                // The activity id is stored as an Integer tag. The job card click needs it before
                // it will fetch anything.
                activityText.setTag(Integer.parseInt(((JSONItem) getActivityItems().get(position)).getKey()));

                activityList.setVisibility(View.GONE);
            }
        });

        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The activity selector requires network access and a chosen project, and it
                // silently ignores the click otherwise.
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;

                // The project tag is set only by a project pick or by state restore, so this check
                // means a project has been chosen.
                if (projectText.getTag() == null) return;


                // The list stays cached until a new project pick clears it through
                // setActivityItems(null).
                if (getActivityItems() == null) {
                    collapseDropdowns();

                    String url1 = getUrlSettings() + "/DB/Include/API-V2/GetDistributionScopeAPI.php";

                    // Sends the selected project id, parsed back to int from its tag, so the
                    // server returns the activities for that project.
                    String params =
                            getResources().getString(R.string.language)+
                    "&companyCode=" + getCompanyCode() +
                                    "&branchCode=" + getBranchCode() +
                                    "&sharedKey=" + getSharedKey() +
                            "&project=" + Integer.parseInt(projectText.getTag().toString()) +
                                    "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1" +
                            "&return=2" ;
                    Logger.info("", "url2 " + url1);



                    String key = AppUtils.generateRandomAlphanumeric();
                    String encryptedData = AppUtils.encryptAes(params, key);

                    String urlSettings=(String) getSession().getSettingsValues().get("urlSettings");


                    loadingImage.setVisibility(View.VISIBLE);


                    ApiClient.createRoutes(getContext(),urlSettings).getDistributionScopeAPI(ParamEncoder.encode(key),ParamEncoder.encode(key),encryptedData,getCompanyCode(),urlSettings)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    loadingImage.setVisibility(View.GONE);
                                    try {
                                        String data = (String)response.body();
                                        JSONObject obj = new JSONObject(data);

                                        // Parsed into sorted JSONItems and cached, with the same
                                        // toggle behaviour as the project list.
                                        setActivityItems(new JsonParser().parseSortedItems(obj));


                                        ListView listView = ((ListView) rootView.findViewById(R.id.activityListView));
                                        LeaveActionAdapter specialLeaveAdapter = new LeaveActionAdapter(getActivityItems(), getActivity(), true);
                                        listView.setAdapter(specialLeaveAdapter);
                                        fitListHeightMax5(specialLeaveAdapter,listView);

                                        listView.setOnTouchListener(TimeSheetEntryFragment.this);

                                        if (listView.getVisibility() == View.GONE)
                                            listView.setVisibility(View.VISIBLE);
                                        else
                                            listView.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    loadingImage.setVisibility(View.GONE);
                                    t.printStackTrace();
                                    if (isAdded()) {
                                        // This is the only dropdown fetch that shows an error
                                        // dialog on failure. The other two just hide the loading
                                        // image.
                                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                        messageDialog.show(getChildFragmentManager(), "pop");
                                    }
                                }
                            });




                } else if (activityList.getVisibility() == View.GONE) {
                    // A cached list opens after closing the others, and closes if it was already
                    // visible.
                    collapseDropdowns();

                    activityList.setVisibility(View.VISIBLE);
                } else {
                    activityList.setVisibility(View.GONE);

                }
            }

        });

        jobCardLayout = (LinearLayout) rootView.findViewById(R.id.JobCardLinearLayout);
        jobCardText = (CustomTextView) rootView.findViewById(R.id.jobcardTxt);
        jobCardList = (ListView) rootView.findViewById(R.id.JobCardListView);


        // Handles a job card pick. It sets the text and id, and nothing further depends on it.
        jobCardList.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String str =
                        ((JSONItem) getJobCardItems().get(position)).getValue();
                if (str.contains("desc"))
                    str = RequestJsonParser.getDesc(str);

                if (str.equals(""))
                    str = " ";

                jobCardText.setText(str);
                // The job card id is stored as an Integer tag for the add handler to parse.
                jobCardText.setTag(Integer.parseInt(((JSONItem) getJobCardItems().get(position)).getKey()));

                jobCardList.setVisibility(View.GONE);
            }
        });

        jobCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;

                // A job card needs an activity first, and an activity tag implies a project tag,
                // since the activity click requires one.
                if (activityText.getTag() == null) return;

                if (getJobCardItems() == null) {
                    collapseDropdowns();

                    String url1 = getUrlSettings() + "/DB/Include/API-V2/GetDistributionScopeAPI.php";

                    // Sends both the project and activity ids to the same distribution-scope route
                    // used for activities, and the pair selects job cards.
                    String params =
                            getResources().getString(R.string.language)+
                            "&companyCode=" + getCompanyCode() +
                                    "&branchCode=" + getBranchCode() +
                                    "&sharedKey=" + getSharedKey() +
                                    "&project=" + Integer.parseInt(projectText.getTag().toString()) +
                                    "&activity=" + Integer.parseInt(activityText.getTag().toString())+
                                    "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1" +
                            "&return=2" ;
                    Logger.info("", "url3 " + url1);



                    String key = AppUtils.generateRandomAlphanumeric();
                    String encryptedData = AppUtils.encryptAes(params, key);

                    String urlSettings=(String) getSession().getSettingsValues().get("urlSettings");


                    loadingImage.setVisibility(View.VISIBLE);


                    ApiClient.createRoutes(getContext(),urlSettings).getDistributionScopeAPI(ParamEncoder.encode(key),ParamEncoder.encode(key),encryptedData,getCompanyCode(),urlSettings)
                            .enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) {
                                    loadingImage.setVisibility(View.GONE);
                                    try {
                                        String data = (String)response.body();
                                        JSONObject obj = new JSONObject(data);

                                        // Cached as job card items. A new activity or project pick
                                        // clears this list again.
                                        setJobCardItems(new JsonParser().parseSortedItems(obj));

                                        ListView listView = ((ListView) rootView.findViewById(R.id.JobCardListView));
                                        LeaveActionAdapter specialLeaveAdapter = new LeaveActionAdapter(getJobCardItems(), getActivity(), true);
                                        listView.setAdapter(specialLeaveAdapter);
                                        // The touch listener is attached before sizing here, while
                                        // the other two lists attach it after. The order has no
                                        // effect on the result.
                                        listView.setOnTouchListener(TimeSheetEntryFragment.this);
                                        fitListHeightMax5(specialLeaveAdapter,listView);
                                        // Same visibility toggle as the other dropdowns.
                                        if (listView.getVisibility() == View.GONE)
                                            listView.setVisibility(View.VISIBLE);
                                        else
                                            listView.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    loadingImage.setVisibility(View.GONE);
                                    t.printStackTrace();
                                }
                            });


                } else if (jobCardList.getVisibility() == View.GONE) {
                    collapseDropdowns();

                    jobCardList.setVisibility(View.VISIBLE);
                } else {
                    jobCardList.setVisibility(View.GONE);

                }
            }
        });


        // Each watcher clears its field's error border as soon as the field holds text, without
        // waiting for the next add click.
        dateText.addTextChangedListener(new FieldWatcher(dateText, dateHead));
        projectText.addTextChangedListener(new FieldWatcher(projectText, projectLayout));
        activityText.addTextChangedListener(new FieldWatcher(activityText, activityLayout));
        jobCardText.addTextChangedListener(new FieldWatcher(jobCardText, jobCardLayout));

        // Hours uses the single-argument constructor, because its border sits on the edit view
        // itself and not on a parent layout.
        hoursText.addTextChangedListener(new FieldWatcher(hoursText));


        // The parent view's id comes from another library's R class. Tapping it or the scroll view
        // closes any open dropdown and hides the keyboard.
        View v = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View v1 = rootView.findViewById(R.id.scroll);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseDropdowns();
                AppUtils.hideKeyboard(getActivity());
            }
        });

        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseDropdowns();
                AppUtils.hideKeyboard(getActivity());
            }
        });


        // Called last, after every view and listener has been set up.
        onSetup();
        return rootView;
    }

    /**
     * Mirrors the add handler's borders. For selector fields the border belongs to the parent of
     * the given layout, and for hours it belongs to the view itself.
     */
    public class FieldWatcher implements TextWatcher {

        /**
         * Only one of the two is set for a given watcher. layout being null is what marks a
         * watcher for the hours field.
         */
        public CustomTextView textView;
        public LinearLayout layout ;
        public CustomEditTextView2 hoursView;

        @Override
        public void onTextChanged(CharSequence s, int st, int b, int c) {

        }


        /**
         * Used for the date, project, activity and job card fields, where the layout's parent
         * holds the border.
         */
        public FieldWatcher(CustomTextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }
        /**
         * Used for the hours field only. It leaves layout null, so afterTextChanged takes the
         * hours branch.
         */
        public FieldWatcher(CustomEditTextView2 hoursView) {
            this.hoursView = hoursView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int st, int b, int c) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Only non-blank text resets a border to normal. Clearing a field never adds the error
            // border here, since the add handler does that.
            if(s.toString().trim().length()>0){

                // The branch depends on which constructor built the watcher. A watcher with
                // neither view set is never created in this class.
                if(this.layout!=null){
                    ((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }else{
                    hoursView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }

            }

        }
    }

    /**
     * Stores each visible text and each selected id as a String. onActivityCreated reads these
     * same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);


        // The date is saved even when empty, so a cleared date stays cleared after recreation
        // instead of going back to today.
        saveState.putString("dateTextView", dateText.getText().toString());

        saveState.putString("projectTxt", projectText.getText().toString());
        // A tag is written only when set. On restore, a missing key leaves the tag null, and the
        // dependent selectors then stay locked.
        if (projectText.getTag() != null)
            saveState.putString("projectTxtTag", projectText.getTag().toString());

        saveState.putString("activityTxt", activityText.getText().toString());
        if (activityText.getTag() != null)
            saveState.putString("activityTxtTag", activityText.getTag().toString());

        saveState.putString("jobCardTxt", jobCardText.getText().toString());
        if (jobCardText.getTag() != null)
            saveState.putString("jobCardTxtTag", jobCardText.getTag().toString());

        // The list is written only when it has entries, which is what lets onActivityCreated treat
        // a missing key as "nothing to restore".
        if (timeSheets != null && timeSheets.size() > 0)
            saveState.putSerializable("listTimeSheets", timeSheets);
    }

    /**
     * Sends a Save request built by the add handler. On success it appends currentSheet, which
     * must be set before the call and still unchanged when the reply comes.
     */
    public void saveEntry(String params) {
        String key = AppUtils.generateRandomAlphanumeric();
        String data1 = AppUtils.encryptAes(params, key);

        // Uses the session URL at call time, like the other requests.
        String urlSettings= (String) getSession().getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        // The same entry route handles Save, Delete and Confirm. The Type parameter inside the
        // encrypted data tells them apart.
        ApiClient.createRoutes(getContext(),urlSettings).getTimeSheetEntryAPI(ParamEncoder.encode(key),ParamEncoder.encode(key),data1,companyCode,urlSettings)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        loadingImage.setVisibility(View.GONE);

                        try {
                            String data =(String)response.body();
                            JSONObject obj = new JSONObject(data);
                            String result = obj.getString("status");
                            String message1 = obj.getString("message");

                            Logger.debug("result", data);

                            // Only "1" is success. getString has already thrown if status was
                            // missing, so result is not null here.
                            if (result.equals("1")) {

                                // Guards against currentSheet having been cleared, for example by
                                // a Confirm reply that came first. The form is still reset in that
                                // case.
                                if (currentSheet != null) {
                                    timeSheets.add(currentSheet);
                                    entryAdapter.notifyDataSetChanged();

                                    // Saving an entry is what enables Submit. Because the observer
                                    // fires on the notify above, this must come after it to leave
                                    // the button enabled.
                                    getSubmitButton().setEnabled(true);

                                    fitListHeightMax3(entryAdapter,itemsList);


                                    // Shows the list again in case it was hidden after the last
                                    // delete.
                                    if(timeSheets.size()>0){
                                        itemsList.setVisibility(View.VISIBLE);
                                    }
                                }

                                projectText.setText("");
                                activityText.setText("");
                                jobCardText.setText("");
                                // Clears the form for the next entry, including the date. A new
                                // date must be picked before the next add.
                                dateText.setText("");
                                currentSheet=null;
                                hoursText.setText("");

                                noteText.setText("");

                            } else {
                                messageDialog = new MessageDialog(getActivity(), message1, 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }

                            // Set after either outcome, including a server rejection, so the user
                            // can try again.
                            ready = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ready = true;
                            if (isAdded()) {
                                messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        ready = true;
                        if (isAdded()) {
                            messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    /**
     * Hides all three dropdowns at once. It is final so the behaviour cannot be overridden.
     */
    public final void hideLists() {
        activityList.setVisibility(View.GONE);
        projectList.setVisibility(View.GONE);
        jobCardList.setVisibility(View.GONE);
    }

    /**
     * Creates the picker for the given id, with 100 as the only id handled. The picker is seeded
     * from the form's date text when present, otherwise today.
     */
    public DialogFragment createDatePickerDialog(int id) {
        Calendar cal = Calendar.getInstance();
        switch (id) {
            case 100:
                // Relies on AppUtils.parseDate reading the format written by DateFormatter. An
                // empty field skips parsing and keeps today.
                if (!dateText.getText().toString().equals(""))
                    cal.setTime(AppUtils.parseDate(dateText.getText().toString()));

                // Calendar.MONTH is zero-based, matching what DatePicker expects and what
                // dateSetListener receives back.
                return new DatePickerFragment(getActivity(), dateSetListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        // Any other id has no dialog and returns null. The click handler always passes 100.
        return null;
    }

    @Override
    public void onTimeSheetSelected(TimeSheet timeSheet) {
        // Uses the host activity's fragment manager, so the host must be a BaseActivityHome or the
        // cast throws.
        FragmentManager fm = ((BaseActivityHome) getActivity()).getSupportFragmentManager();
        // Shows the tapped entry's details. The second argument is passed as null.
        TimeSheetDetailsDialog dialog = new TimeSheetDetailsDialog(timeSheet,null);
        dialog.show(fm, "DetailsDialog");
    }



    public int getYear() {
        return year;
    }

    /**
     * The setters store the value and return it, so a call can double as an expression. The date
     * listener ignores the return.
     */
    public int setYear(int param) {
        this.year = param;
        return year;
    }

    public int getMonth() {
        return month;
    }

    public String getSharedKey() {
        return sharedKey;
    }

    /**
     * Takes the zero-based month from the date listener. Nothing converts it to a 1-based month.
     */
    public int setMonth(int param) {
        this.month = param;
        return month;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeePassword() {
        return employeePassword;
    }

    /**
     * Returns the URL read once in onCreateView. The request code reads the session's value again
     * instead of using this.
     */
    public String getUrlSettings() {
        return url;
    }

    public LocalStore getSession() {
        return session;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public ArrayList getProjectItems() {
        return projectItems;
    }

    /**
     * Passing null is how the item handlers force a refetch on the next click of this field.
     */
    public ArrayList setProjectItems(ArrayList projectType) {
        this.projectItems = projectType;
        return projectType;
    }

    public ArrayList getActivityItems() {
        return activityItems;
    }

    public ArrayList setActivityItems(ArrayList activityType) {
        this.activityItems = activityType;
        return activityType;
    }

    public ArrayList getJobCardItems() {
        return jobCardItems;
    }

    public ArrayList setJobCardItems(ArrayList jobTypes) {
        this.jobCardItems = jobTypes;
        return jobTypes;
    }

    /**
     * Called before opening any dropdown and on taps outside the fields.
     */
    public void collapseDropdowns() {
        hideLists();
    }

    public int getDay() {
        return day;
    }

    /**
     * Same store-and-return pattern as the other date setters.
     */
    public int setDay(int day) {
        this.day = day;
        return day;
    }

    public CustomTextView getDateText() {
        return dateText;
    }

    public CustomTextView setDateText(CustomTextView at) {
        this.dateText = at;
        return at;
    }

    public CustomDatePicker getDatePicker() {
        return datePicker;
    }

    public ArrayList getTimeSheets() {
        return timeSheets;
    }

    /**
     * Read by the DataSetObserver and by saveEntry, which are the only places besides state
     * restore that change its enabled state.
     */
    public CustomButtonView getSubmitButton() {
        return submitButton;
    }

    public MessageDialog getMessageDialog() {
        return messageDialog;
    }

    /**
     * Replaces the dialog reference that the add and submit handlers check to decide whether a
     * dialog is still showing.
     */
    public MessageDialog setMessageDialog(MessageDialog md) {
        this.messageDialog = md;
        return md;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getBranchCode() {
        return branchCode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the event unconsumed, so the ListView still scrolls and handles
        // item clicks itself.
        return false;
    }
}
