/*
 * Records an incident for one subordinate employee: the user picks a date, which defaults to
 * today, picks one of two translated categories from a drop-down list, and may add notes.
 * onCreateView reads connection and login values from LocalStore and wires every view, and
 * onActivityCreated then lays any saved values over those defaults, using the same keys
 * onSaveInstanceState writes. Submitting checks the date and category, asks for confirmation, and
 * builds a query-string payload that insertIncidentLog passes through AppUtils.encryptAes with a
 * random salt. It then sends the payload with ApiClient and shows the server's message in a
 * MessageDialog. The listeners share the view fields, the ready flag and popupFragment, and
 * FieldWatcher undoes the error borders and the disabled submit button that validation leaves
 * behind.
 */
package app.employee.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncidentLogFragment2 extends BaseListFragment implements View.OnTouchListener {

    /**
     * Created in onCreateView; insertIncidentLog reads the request URL from it again rather than
     * from the url field.
     */
    public LocalStore sessionPrefs;
    public String url;
    public String companyCode;
    public String branchCode;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;
    public CustomButtonView submitButton;
    public CustomTextView dateText;
    public CustomTextView categoryText;
    public CustomDatePicker datePicker;
    public LinearLayout startDateLayout;
    /**
     * Date last chosen in the picker, with the month zero-based as DatePicker reports it; saved
     * and restored with the instance state.
     */
    public int startDay = 1, startMonth=1, startYear=2013;
    public MessageDialog popupFragment;
    /**
     * Set false when a submit attempt starts, and set true again after a validation failure, a
     * no-connection result or a server response.
     */
    public boolean ready = true;
    public ImageView loadingImage;
    public CustomEditTextView notesEdit;
    /**
     * Taken from the "EmployeeID" fragment argument and sent as the Subordinate value.
     */
    public String employeeId ="";
    /**
     * Sanitized notes captured when submit is clicked; the confirmation handler later reads this
     * value, not the edit text.
     */
    public String notes = "";
    public UserData userData;
    public DatePickerFragment datePickerDialog;

    /**
     * Clears the error state of one field once it holds non-blank text. It targets the parent of
     * the given layout when one is given, otherwise the edit text itself, and it re-enables the
     * submit button that a failed validation disabled. Blank text changes nothing, so a field only
     * loses its error border by gaining content.
     */
    public class FieldWatcher implements TextWatcher {
        public CustomTextView textView;
        public CustomEditTextView editText;
        public LinearLayout layout;
        public FieldWatcher(CustomTextView view, LinearLayout layout){
            this.textView = view;
            this.layout = layout;
        }

        /**
         * Leaves layout null, which is how afterTextChanged knows to restyle the edit text rather
         * than a layout's parent.
         */
        public FieldWatcher(CustomEditTextView editText){
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
            if(s.toString().trim().length()>0){
                if(layout == null){
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                else {
                    ((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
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

    /**
     * Sends one incident record. The plain payload and a fresh random salt go into
     * AppUtils.encryptAes, and the salt, encoded by ParamEncoder, fills the first two request
     * arguments, followed by the payload, companyCode and the URL. The URL comes from the stored
     * settings at call time.
     */
    public final void insertIncidentLog(String data){
        String salt = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(data, salt);
        HashMap<String, Object> settings = sessionPrefs.getSettingsValues();
        final String url = (String) settings.get("urlSettings");

        // The loading indicator is shown before enqueueing, and both callbacks hide it.
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> call =  ApiClient.createRoutes(getContext(), url).getInsertIncidensLogAPI(ParamEncoder.encode(salt), ParamEncoder.encode(salt), encrypted, companyCode, url);

        // Retrofit on Android delivers these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                // A body that is not a JSON object holding both "message" and "status" strings
                // makes the parsing below throw, and the catch then shows the generic error.
                final String result = response.body();
                try {
                    JSONObject jobj=new JSONObject(result);
                    String message = jobj.getString("message");
                    String status = jobj.getString("status");

                    // Status "1" shows the server message with dialog type 14 and status "0" with
                    // type 2. Any other status shows no dialog but still resets ready and the
                    // button.
                    if(result != null && status.equals("1")){
                        popupFragment = new MessageDialog(getActivity(), message, 14);
                        popupFragment.show(getChildFragmentManager(), "pop");
                    }
                    else if(result != null && status.equals("0")){
                        popupFragment = new MessageDialog(getActivity(), message + "", 2);
                        popupFragment.show(getChildFragmentManager(), "pop");
                    }

                    ready = true;
                    submitButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    ready = true;
                    if(isAdded()){
                        popupFragment = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        popupFragment.show(getChildFragmentManager(), "pop");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();

                if(isAdded()){
                    try{
                        popupFragment = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        popupFragment.show(getChildFragmentManager(), "pop");
                    }
                    catch (Exception ex){
                        Toast.makeText(getActivity(), getResources().getString(R.string.unknownError)+"", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the date dialog for id 100, starting at the date now in dateText as parsed by
     * AppUtils.parseDate, or at today when the text is empty. Other ids return null.
     * Calendar.MONTH is zero-based, so a date in March opens the picker with month 2.
     */
    public DialogFragment  showDatePicker(int id) {
        DialogFragment dialogFragment = null;
        Date date;

        switch (id) {
            case 100:
                Calendar calendar = Calendar.getInstance();
                if (!dateText.getText().toString().equals("")) {
                    date = AppUtils.parseDate(dateText.getText().toString());
                    calendar.setTime(date);
                }

                datePickerDialog  = new DatePickerFragment(getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
                dialogFragment = datePickerDialog;
                break;
        }
        return dialogFragment;
    }

    /**
     * Runs after onCreateView has written today's date and category tag "0", so saved values
     * replace those defaults; restoring the tag keeps an earlier category choice valid for submit.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            dateText.setText(savedInstanceState.getString("dateTxt"));

            categoryText.setText(savedInstanceState.getString("categoryTxt"));
            categoryText.setTag(savedInstanceState.getString("categoryTxtTag"));


            notesEdit.setText(savedInstanceState.getString("editText_notes"));
            startDay = savedInstanceState.getInt("start_day");
            startMonth = savedInstanceState.getInt("start_month");
            startYear = savedInstanceState.getInt("start_year");
            employeeId =  savedInstanceState.getString("EmployeeID");
        }
    }

    /**
     * Inflates the form, loads settings and login values, builds the category list, date picker
     * and submit handling, and finally calls onSetup from the base class.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.insert_incident_log, container, false);

        loadingImage = rootView.findViewById(R.id.loadingImageView);
        // Requires fragment arguments carrying "EmployeeID"; without arguments getArguments
        // returns null here.
        employeeId = getArguments().getString("EmployeeID");

        sessionPrefs = new LocalStore(getActivity());
        HashMap<String, Object> settings = sessionPrefs.getSettingsValues();
        // When no settings are stored these fields stay null, and string concatenation in the
        // payload then writes them as "null".
        if (settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            url = (String)settings.get("urlSettings");
            sharedKey = (String)settings.get("sharedKey");
        }

        HashMap<String, Object> loginSettings = sessionPrefs.getLoginValues();
        if (loginSettings != null) {
            employeeCode = (String) loginSettings.get("employeeCode");
            employeePassword = (String) loginSettings.get("employeePassword");
        }

        userData = new UserData();
        userData.setUrl(url);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        categoryText = rootView.findViewById(R.id.categoryTxt);
        // Tag "0" marks that no category is chosen; a selection sets the list position plus one,
        // so the first entry becomes "1" and the second "2".
        categoryText.setTag("0");
        final LinearLayout categoryLayout = rootView.findViewById(R.id.categoryLinearLayout);
        // Array order fixes the category codes sent to the server, so reordering these labels
        // changes what each code means.
        String[] actionTypes={LanguageManager.getInstance().translate(getResources().getString(R.string.dic_positive),getResources().getString(R.string.positive)),
                LanguageManager.getInstance().translate(getResources().getString(R.string.dic_negative),getResources().getString(R.string.negative))};


        final ListView listView = (ListView) rootView.findViewById(R.id.listViewCategory);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.leave_action_list_item,android.R.id.text1,actionTypes);
        listView.setAdapter(adapter);
        fitListHeightMax3(adapter, listView);

        // Stops the enclosing scroll container from taking the gesture, so the list can scroll
        // inside it.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Clicking the category row opens or closes the list.
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listView.getVisibility() == View.GONE){
                    listView.setVisibility(View.VISIBLE);
                }
                else {
                    listView.setVisibility(View.GONE);
                }
            }
        });

        // A choice fills the label, stores its code in the tag, enables submit and closes the
        // list; setting the text also fires the category FieldWatcher.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submitButton.setEnabled(true);
                categoryText.setText(parent.getItemAtPosition(position).toString());
                categoryText.setTag(String.valueOf(position+1));
                listView.setVisibility(View.GONE);
            }
        });


        // Kept in step with each chosen date by onDateSet.
        datePicker = new CustomDatePicker(getActivity());

        startDateLayout = rootView.findViewById(R.id.startDateLinearLayout);

        dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        // Excluding the view from the hierarchy's automatic state save leaves the date text to the
        // explicit "dateTxt" entry in onSaveInstanceState.
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = showDatePicker(100);
                dialogFragment.show(getChildFragmentManager(), "startdate");
            }
        });


        // After recreation the child FragmentManager may restore a date dialog tagged "startdate",
        // which still refers to the old listener; the new instance's dateSetListener is attached
        // to it.
        if(savedInstanceState != null) {
            Fragment createdFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (createdFragment != null) {
                ((DatePickerFragment) createdFragment).setDateSetListener(dateSetListener);
            }
        }

        notesEdit = (CustomEditTextView) rootView.findViewById(R.id.editText_notes);

        // Date and category errors are drawn on the parent of their row layout, the notes error on
        // the edit text itself.
        dateText.addTextChangedListener(new FieldWatcher(dateText, startDateLayout));
        notesEdit.addTextChangedListener(new FieldWatcher(notesEdit));
        categoryText.addTextChangedListener(new FieldWatcher(categoryText, categoryLayout));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

        // Defaults the date to today, formatted with AppUtils.formatDate and then
        // DateFormatter.format; onActivityCreated may replace it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        dateText.setText(DateFormatter.format(AppUtils.formatDate(calendar)));

        // A click while a message dialog is visible does nothing. Otherwise both required fields
        // are checked before returning, so every missing field gets the error border at once, and
        // fields that pass get the normal border back.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean popupVisible = false;
                if(popupFragment != null && popupFragment.isVisible())
                    popupVisible = true;

                if(popupVisible){
                    //Do Nothing
                }
                else {
                    ready = false;
                    boolean cancelAction = false;

                    if (dateText.getText().length() == 0) {

                        ViewGroup viewGroup = (ViewGroup) startDateLayout.getParent();
                        viewGroup.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        cancelAction = true;
                    }
                    else {
                        ViewGroup viewGroup = (ViewGroup) startDateLayout.getParent();
                        viewGroup.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (categoryText.getTag().toString().equals("0")) {
                        ViewGroup viewGroup = (ViewGroup) categoryLayout.getParent();
                        viewGroup.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        cancelAction = true;
                    }
                    else {
                        ViewGroup viewGroup = (ViewGroup) categoryLayout.getParent();
                        viewGroup.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // Notes are sanitized here at click time, while category and date are read
                    // again inside the OK handler.
                    notes = notesEdit.getTextValue();
                    notes = TextSanitizer.sanitize(notes);

                    // After a failed check the button stays disabled until a FieldWatcher sees
                    // text or a category is picked.
                    if (cancelAction) {
                        //Showing message
                        submitButton.setEnabled(false);
                        popupFragment = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        popupFragment.show(getChildFragmentManager(), "pop");
                        ready = true;
                        return;
                    } else {
                        // When AppUtils.showNoInternetDialog returns true, no request is made and
                        // submit is disabled.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            ready = true;
                            submitButton.setEnabled(false);
                        } else {
                            new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                    .setMessage(
                                            R.string.are_you_sure)
                                    .setPositiveButton(
                                            R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                    String data = "";
                                                    // The language resource string comes first, followed
                                                    // by key=value pairs joined with "&". Values are
                                                    // inserted as they are, so choosing the second
                                                    // category produces "&category=2" followed by
                                                    // "&TransactionDate=" and the displayed date text.
                                                    data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
                                                            + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&Subordinate=" + employeeId + "&category=" + categoryText.getTag().toString()
                                                            + "&TransactionDate=" + dateText.getText().toString() +  "&Notes=" + notes + "&sourceChannel=" + AppConstants.platform + "&return=2";
                                                    final String url = IncidentLogFragment2.this.url;
                                                    insertIncidentLog(data);
                                                }
                                            })
                                    .setNegativeButton(
                                            R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                    .setIcon(
                                            android.R.drawable.ic_dialog_alert).show();
                        }
                    }

                }
            }
        });

        // Tapping outside the list, on the root parent or on the scroll view, closes the category
        // list and hides the keyboard.
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        final View layoutListView = rootView.findViewById(R.id.scroll);

        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                listView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        layoutListView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        onSetup();
        return rootView;
    }

    /**
     * Writes the keys that onActivityCreated reads back; the category tag must be saved along with
     * its label for the submit check to pass after restore.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("categoryTxt", categoryText.getText().toString());
        outState.putString("categoryTxtTag", categoryText.getTag().toString());
        outState.putString("dateTxt", dateText.getText().toString());
        outState.putString("editText_notes", notesEdit.getText().toString());
        outState.putInt("start_day", startDay);
        outState.putInt("start_month", startMonth);
        outState.putInt("start_year", startYear);
        outState.putString("EmployeeID", employeeId);
    }

    /**
     * Stores the chosen year, month and day, and writes the formatted date to dateText. That text
     * change lets the date FieldWatcher clear the error border and enable submit.
     */
    public DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {


        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, startYear);
            calendar.set(Calendar.MONTH, startMonth);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
            dateText.setText(DateFormatter.format(AppUtils.formatDate(calendar)));
            // Passing a null listener to init keeps the CustomDatePicker on the same date without
            // registering a callback.
            datePicker.init(year, monthOfYear, dayOfMonth, null);

        }
    };

    /**
     * Adds nothing beyond the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the touch for the view's own handling.
        return false;
    }

}
