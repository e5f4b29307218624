/*
 * Collects a project choice, a transaction date and optional notes for the subordinate named by
 * the "EmployeeID" argument, then sends them to the server as a change-project request.
 * onCreateView reads company settings and login values from LocalStore, wires the views and
 * prefills the date with today. The project list is fetched through fetchSystemCodes on the first
 * tap of the project field, and later taps only show or hide it. A submit tap checks the date and
 * project, builds a query string, and sendProjectChange encrypts it and shows the server's answer
 * in a MessageDialog, while canSubmit blocks a second submit until a callback returns.
 * onSaveInstanceState and onActivityCreated carry the entered values and the fetched list across
 * recreation.
 */
package app.hrtransaction;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* This fragment handles the Change Project request */
public class ChangeProjectFragment extends BaseListFragment implements View.OnTouchListener{
 /**
  * Holds the dialog most recently built by createDatePickerDialog.
  */
 public DatePickerFragment datePickerDialog;
 /**
  * Cleared when a submit tap is accepted and set back to true by failed validation, the offline
  * check and both callbacks of sendProjectChange; while it is false, submit taps do nothing.
  */
 public   boolean canSubmit = true;
    public CustomButtonView submitButton;
    public LocalStore sessionStore;
    /**
     * Last date chosen in the picker; the month is zero-based as in Calendar and DatePicker, and
     * the defaults only hold until a date is picked or state is restored.
     */
    public int startDay = 1, startMonth = 1, startYear = 2017;
    public CustomTextView dateText,projectText;
    public LinearLayout dateLayout;
    /**
     * Copied from LocalStore in onCreateView; each stays null when the store returns no map, and
     * the null is then concatenated into request strings as the text "null".
     */
    public String employeeCode, employeePassword, settingsUrl, companyCode, branchCode, sharedKey;
    public CustomDatePicker datePicker;
    public UserData userData;
    public CustomEditTextView notesText;
    public MessageDialog messageDialog;
    /**
     * Null until the first successful fetch, and a null value makes the next tap on the project
     * field fetch again; it holds JSONItem entries whose key becomes the project tag.
     */
    public ArrayList projectSystemCodes;
    public ListView projectListView;
    public ImageView loadingImageView;
    /**
     * Filled from the "EmployeeID" argument and sent as the Subordinate parameter.
     */
    public String subordinateId = "";


    // Text watcher to clear the error border on the appropriate element when the user starts typing.
    public class FieldChangeWatcher implements TextWatcher {
        public CustomTextView textView;
        public LinearLayout layout;
        public CustomEditTextView editText;


        public FieldChangeWatcher(CustomTextView textView, LinearLayout layout){
            this.textView = textView;
            this.layout = layout;
        }
        public FieldChangeWatcher(CustomEditTextView editText){
            this.editText = editText;

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank text resets the border and re-enables submit, so clearing a field
            // leaves its border and the button as they were.
            if(s.toString().trim().length() > 0) {
                // A null layout means the edit text constructor was used, so the edit text itself
                // carries the border.
                if(layout == null) {
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }else {
                    ((ViewGroup) layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                // Re-enables the button that a failed validation or the offline check disabled.
                getSubmitButton().setEnabled(true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.change_project, container, false);
        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        Bundle bundle = this.getArguments();
        // Requires arguments to be set, since getString is called on the bundle directly.
        subordinateId = bundle.getString("EmployeeID");
        sessionStore = new LocalStore(getActivity());
        HashMap settingsValues = sessionStore.getSettingsValues();
        if (settingsValues != null) {
            companyCode = (String) settingsValues.get("companyCode");
            branchCode =  (String) settingsValues.get("branchCode");
            settingsUrl =  (String) settingsValues.get("urlSettings");
            sharedKey =  (String) settingsValues.get("sharedKey");
        }
        // Retrieve saved login details.
        HashMap loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode =  (String) loginValues.get("employeeCode");
            employeePassword =  (String) loginValues.get("employeePassword");
        }

        // Gathers the same settings and login values into one UserData object.
        userData = new UserData();
        userData.setUrl(settingsUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        projectText = (CustomTextView) rootView.findViewById(R.id.ProjectTxt);
        // The tag "0" means no project is chosen; submit validation tests for it, and a list
        // selection replaces it with the item's key.
        projectText.setTag("0");//Project Tag

        final LinearLayout projectLayout = (LinearLayout) rootView.findViewById(R.id.new_ProjectLinearLayout);
        projectListView = (ListView) rootView.findViewById(R.id.new_ProjectListView);
        // Stops the outer scroll view from taking the gesture, so the list can scroll inside it.
        projectListView.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The adapter is built on the same projectSystemCodes list, so position indexes
                // the tapped JSONItem; values containing "desc" are reduced by
                // RequestJsonParser.getDesc, and an empty result is shown as a single space.
                String item = ((JSONItem) getProjectSystemCodes().get(position)).getValue();

                if (item.contains("desc"))
                    item = RequestJsonParser.getDesc(item);
                if (item.equals(""))
                    item = " ";
                projectText.setText(item);
                // The key, not the shown text, is what submit sends as Project.
                projectText.setTag(((JSONItem) getProjectSystemCodes().get(position)).getKey());
                // Hide the list box
                projectListView.setVisibility(View.GONE);
            }
        });
        // Handle the project field
        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showNoInternetDialog returns true the tap is dropped and nothing is
                // fetched.
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;

                // The first tap fetches and the response handler fills and shows the list; once
                // the list exists, taps only toggle it.
                if (projectSystemCodes == null) {
                    getSettingsUrl();
                    // The query string starts with the language string resource and is encrypted
                    // in fetchSystemCodes before it is sent.
                    String url = getResources().getString(R.string.language)
                            + "&companyCode=" + getCompanyCode()
                            + "&branchCode=" + getBranchCode()
                            + "&sharedKey=" + getSharedKey()
                            + "&employeeCode=" + getEmployeeCode()
                            + "&password=" + getEmployeePassword()
                            + "&systemCodeType=45"
                            + "&sourceChannel=" + AppConstants.platform
                            + "&getMandatory=" + 1
                            + "&return=" + "2";
                    loadSystemCodes(url);
                } else {
                    // Toggle visibility of the system code list box
                    if (projectListView.getVisibility() == View.GONE)
                        projectListView.setVisibility(View.VISIBLE);
                    else
                        projectListView.setVisibility(View.GONE);
                }
            }
        });
        // Kept in step with the chosen date through init in dateSetListener.
        datePicker = new CustomDatePicker(getActivity());
        dateLayout =(LinearLayout)rootView.findViewById(R.id.dateLinearLayout);
        dateText =(CustomTextView)rootView.findViewById(R.id.dateTxt);
        // The date is not saved through the parent's view hierarchy; onSaveInstanceState and
        // onActivityCreated carry it explicitly under "dateTxt".
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 100 is the only id createDatePickerDialog builds; the "startdate" tag is how the
                // dialog is found again after recreation.
                final DialogFragment pickerFragment = createDatePickerDialog(100);
                pickerFragment.show(getChildFragmentManager(), "startdate");
            }
        });

        // A dialog restored by the child fragment manager does not get this fragment's new
        // dateSetListener on its own, so it is attached here again.
        if (savedInstanceState != null) {
            DatePickerFragment frag = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (frag != null)
                frag.setDateSetListener(dateSetListener);
        }

        notesText = (CustomEditTextView) rootView.findViewById(R.id.editText_notes);

        // Each watcher clears its field's error border once the field has text.
        dateText.addTextChangedListener(new FieldChangeWatcher(dateText, dateLayout));
        notesText.addTextChangedListener(new FieldChangeWatcher(notesText));
        projectText.addTextChangedListener(new FieldChangeWatcher(projectText, projectLayout));

        submitButton = (CustomButtonView)rootView.findViewById(R.id.submitButton);
        // Prefilling with today means the date check fails only if the text is cleared; the
        // watcher is already attached, so this setText also runs it and enables submit.
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        dateText.setText(DateFormatter.format(AppUtils.formatDate(c)));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A visible message dialog or a request still in flight makes the tap do nothing.
                boolean isDialogShown = ((messageDialog != null) && messageDialog.isVisible());

                if (!isDialogShown && canSubmit) {
                    canSubmit = false;

                    // Both required fields are checked before deciding, so each gets an error
                    // border or the normal border on its parent box and both problems show at
                    // once.
                    boolean mandatoryData = false;
                    // Check mandatory  fields
                    if (getDateText().getText().length() == 0) {
                        mandatoryData = true;
                        final ViewGroup textBox = (ViewGroup) dateLayout.getParent();
                        textBox.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    }else{
                        ViewGroup parent = (ViewGroup) dateLayout.getParent();
                        parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if(projectText.getTag().toString().equals("0")){
                        mandatoryData = true;
                        final ViewGroup selector = (ViewGroup) projectLayout.getParent();
                        selector.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    }else{
                        ViewGroup parent = (ViewGroup) projectLayout.getParent();
                        parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // Notes are optional; an exception is only printed, and notes keep the last
                    // value assigned before it.
                    String notes = "";
                    try{
                        notes = notesText.getTextValue();
                        notes = TextSanitizer.sanitize(notes);

                    }catch (Exception exception){
                        exception.printStackTrace();
                    }

                    // Notes are never required, so their border is always reset to normal.
                    notesText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // The button stays disabled until a watcher sees new text, and canSubmit is
                    // restored so that the next tap after that is accepted.
                    if (mandatoryData) {
                        getSubmitButton().setEnabled(false);
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                    } else {
                        // While offline the request is dropped and the button is disabled, as with
                        // a failed validation.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            canSubmit = true;
                            getSubmitButton().setEnabled(false);
                            return;
                        }
                        // Values are appended as they are, so the tail reads like
                        // "&Project=<chosen key>&TransactionDate=<shown date>&Notes=<sanitized
                        // notes>" before the fixed sourceChannel and return parameters.
                        String url = getResources().getString(R.string.language)
                                + "&companyCode=" + getCompanyCode()
                                + "&branchCode=" + getBranchCode()
                                + "&sharedKey=" + getSharedKey()
                                + "&employeeCode=" + getEmployeeCode()
                                + "&password=" + getEmployeePassword()
                                + "&Subordinate=" + subordinateId
                                + "&Project=" + projectText.getTag().toString()
                                + "&TransactionDate=" + getDateText().getText().toString()
                                + "&Notes=" + notes
                                + "&sourceChannel=" + AppConstants.platform
                                + "&return=" + "2";
                        getSettingsUrl();
                        submitProjectChange(url);
                    }

                }

            }
        });

        // A tap on the background or the scroll area closes the project list and the keyboard.
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        // Runs the base class setup after every view here is wired.
        onSetup();

        return rootView;
    }

    /**
     * monthOfYear is zero-based and goes straight into Calendar.MONTH; picking the fifth of March
     * gives 2, and Calendar month 2 is March as well.
     */
    public DatePickerCallbacks.DateSetListener dateSetListener =
            new DatePickerCallbacks.DateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            setStartYear(year);
            setStartMonth(monthOfYear);
            setStartDay(dayOfMonth);

            // Only the date fields are replaced; the time of day stays the current time and is
            // dropped by the formatting.
            final Calendar startDate = Calendar.getInstance();
            startDate.set(Calendar.YEAR, getStartYear());
            startDate.set(Calendar.MONTH, getStartMonth());
            startDate.set(Calendar.DAY_OF_MONTH, getStartDay());
            getDateText().setText(DateFormatter.format(AppUtils.formatDate(startDate)));
            // Passing a null listener to init keeps the picker in step without any callback.
            getDatePicker().init(year, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Opens the picker on the date shown in dateText when it has text, otherwise on today; any id
     * other than 100 returns null.
     */
    public DialogFragment createDatePickerDialog(int id) {
        final Calendar c = Calendar.getInstance();
        switch (id) {
            case 100:
                if (!dateText.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(dateText.getText().toString()));
                datePickerDialog = new DatePickerFragment(getActivity(), dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), false);
                break;
            default:
                return null;
        }
        return datePickerDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist and the restored values replace today's
        // prefilled date; each key matches one written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore previously entered values into their UI elements.
            getDateText().setText(savedInstanceState.getString("dateTxt"));
            projectText.setText(savedInstanceState.getString("ProjectTxt"));
            projectText.setTag(savedInstanceState.getString("ProjectTxtTag"));
            notesText.setText(savedInstanceState.getString("editText_notes"));
            this.startDay = savedInstanceState.getInt("start_day");
            this.startMonth = savedInstanceState.getInt("start_month");
            this.startYear = savedInstanceState.getInt("start_year");
            this.subordinateId = savedInstanceState.getString("EmployeeID");

            // The list is only in the bundle when it had been fetched, so otherwise
            // projectSystemCodes stays null and the next tap fetches again.
            if(savedInstanceState.containsKey("projectSystemCodes")) {
                projectSystemCodes = (ArrayList) savedInstanceState.getSerializable("projectSystemCodes");
                LeaveActionAdapter adapter = new LeaveActionAdapter(projectSystemCodes, getActivity(), true);
                projectListView.setAdapter(adapter);
                fitListHeightMax5(adapter, projectListView);
            }
        }
    }

    /**
     * Every key written here is read back in onActivityCreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Set Project.
        outState.putString("ProjectTxt", projectText.getText().toString());
        outState.putString("ProjectTxtTag", projectText.getTag().toString());
        // putSerializable stores the whole list, so its entries must be serializable when the
        // state is written.
        if(projectSystemCodes != null)
            outState.putSerializable("projectSystemCodes", projectSystemCodes);
        outState.putString("dateTxt", getDateText().getText().toString());
        outState.putString("editText_notes", notesText.getText().toString());
        outState.putInt("start_day", getStartDay());
        outState.putInt("start_month", getStartMonth());
        outState.putInt("start_year", getStartYear());
        outState.putString("EmployeeID", subordinateId);

    }


    private int getStartYear() {
        return startYear;
    }


    /**
     * The setters return the stored value, which no caller here uses.
     */
    private int setStartYear(int year) {

        this.startYear = year;
        return this.startYear;
    }

    private String getEmployeeCode() {
        return employeeCode;
    }

    private int getStartMonth() {
        return startMonth;
    }

    private int setStartMonth(int month) {

        this.startMonth = month;
        return this.startMonth;
    }

    public String getEmployeePassword(){
        return employeePassword;
    }

    //System code configuration

    private void loadSystemCodes(final String url){
        // Thin wrapper that forwards to fetchSystemCodes.
        fetchSystemCodes(url);
    }

    private CustomButtonView getSubmitButton(){
        return submitButton;
    }

    private void submitProjectChange(final String url) {
        // Thin wrapper that forwards to sendProjectChange.
        sendProjectChange(url);
    }

    private int getStartDay() {
        return startDay;
    }

    private int setStartDay(int day) {

        this.startDay = day;
        return this.startDay;
    }

    private CustomTextView getDateText() {
        return dateText;
    }

    private CustomDatePicker getDatePicker() {
        return datePicker;
    }

    private ArrayList getProjectSystemCodes(){
        return projectSystemCodes;
    }


    /**
     * Called from the fetch response once parsing has succeeded.
     */
    private ArrayList setProjectSystemCodes(final ArrayList projectSystemCodes ){
        this.projectSystemCodes = projectSystemCodes;

        return  this.projectSystemCodes;
    }

    private String getSettingsUrl(){
        return settingsUrl;
    }

    private String getCompanyCode(){
        return companyCode;
    }

    private String getBranchCode(){
        return branchCode;
    }

    private String getSharedKey(){
        return sharedKey;
    }

    /**
     * A fresh random string per request is the key input for encryptAes, and the same string,
     * encoded once, is sent as both prefix and postfix together with the encrypted query, the
     * company code and the settings URL.
     */
    public final void fetchSystemCodes(String url) {
        String prefixData = AppUtils.generateRandomAlphanumeric();
        String body = AppUtils.encryptAes(url, prefixData);
        final String postfixData = ParamEncoder.encodePostfix(prefixData);
        prefixData = ParamEncoder.encodePostfix(prefixData);

        // Re-read from the store rather than from the field, so getSettingsValues must return a
        // map here.
        final String settingsUrl = (String) sessionStore.getSettingsValues().get("urlSettings");
        // The spinner stays visible until one of the callbacks hides it.
        loadingImageView.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), settingsUrl)
                .getSystemCodeTypesAPI(prefixData, postfixData, body, companyCode, settingsUrl)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImageView.setVisibility(View.GONE);
                        t.printStackTrace();
                        // Once the fragment is detached, no resources or child fragment manager
                        // can be used, so the error is not shown.
                        if (!isAdded())
                            return;
                        // A toast is the fallback when the dialog cannot be shown.
                        try {
                            messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingImageView.setVisibility(View.GONE);
                        if (!isAdded())
                            return;
                        try {
                            // Any failure to parse, including a missing body, goes to the catch
                            // and shows the noVotes message, leaving projectSystemCodes as it was.
                            setProjectSystemCodes(new JsonParser().parseSortedItems(new JSONObject(response.body())));
                            LeaveActionAdapter adapter = new LeaveActionAdapter(getProjectSystemCodes(), getActivity(), true);
                            projectListView.setAdapter(adapter);
                            fitListHeightMax5(adapter, projectListView);
                            // The fetch starts while the list is hidden, so this toggle normally
                            // shows it.
                            if (projectListView.getVisibility() == View.GONE)
                                projectListView.setVisibility(View.VISIBLE);
                            else
                                projectListView.setVisibility(View.GONE);


                        } catch (Exception e) {
                            messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    public final void sendProjectChange(final String url) {

        // Encrypts the request exactly as fetchSystemCodes does.
        String prefixData = AppUtils.generateRandomAlphanumeric();
        final String body = AppUtils.encryptAes(url, prefixData);
        final String postfixData = ParamEncoder.encodePostfix(prefixData);
        prefixData = ParamEncoder.encodePostfix(prefixData);
        final String settingsUrl = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);


        ApiClient.createRoutes(getContext(), settingsUrl)
                .getChangeProjectMSSAPI(prefixData, postfixData, body, companyCode, settingsUrl)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImageView.setVisibility(View.GONE);
                        t.printStackTrace();
                        // Restored before the isAdded check, so a detached fragment still allows
                        // later submits.
                        canSubmit = true;
                        if (isAdded()) {
                            try {
                                messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingImageView.setVisibility(View.GONE);
                        canSubmit = true;
                        if (!isAdded())
                            return;
                        // Status "1" and status "0" each show the server's message with a
                        // different dialog type; any other status shows the raw body.
                        String result = response.body();
                        try {
                            // A missing "message" or "status" key throws and goes to the catch,
                            // which shows the raw body.
                            JSONObject jsonObject = new JSONObject(result);
                            String message = jsonObject.getString("message");
                            String status = jsonObject.getString("status");
                            if (result != null
                                    && status.equals("1")) {
                                messageDialog = new MessageDialog(getActivity(), message, 14);
                                messageDialog.show(getChildFragmentManager(), "pop");

                            } else if (result != null && status.equals("0")) {
                                messageDialog = new MessageDialog(getActivity(), "" + message, 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            } else {
                                messageDialog = new MessageDialog(getActivity(), "" + result, 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            }
                            canSubmit = true;
                            // Both answered paths re-enable the button, so a new request can be
                            // sent at once.
                            getSubmitButton().setEnabled(true);

                        } catch (Exception e) {
                            // On this path the submit button keeps the state it had when the
                            // request was sent.
                            messageDialog = new MessageDialog(getActivity(), "" + result, 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                            e.printStackTrace();
                        }

                    }
                });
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


}
