/*
 * Collects an announcement through a form and posts it encrypted to the server. The form holds a
 * title, a text, start and expiry dates, a four-level chain of site, department, section and
 * position choices, email or SMS notification, and an attachment that settings can make required.
 * Each level's list is fetched only after the level above has a chosen key, and picking a new
 * value clears every level below it through resetDependents. Attachments from the camera, a
 * cropper, the gallery or a file picker are uploaded on a background thread, and the file name the
 * server returns is later sent with the announcement. The canSubmit flag and the submit button's
 * enabled state gate submission, while onSaveInstanceState and onActivityCreated carry the form
 * across recreation.
 */
package announcement;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.base.BaseListFragment;
import app.adapter.LeaveActionAdapter;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import app.util2.TextSanitizer;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAnnouncementFragment extends BaseListFragment
        implements View.OnTouchListener,
        FileSelectionListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * reasonEdit holds the announcement text, and counterWatcher feeds its length to the character
     * counter.
     */
    public CustomEditTextView reasonEdit;
    public CustomEditTextView2 titleEdit;
    public CustomButtonView submitButton;

    public ListView siteListView;
    public ListView departmentListView;
    public ListView sectionListView;
    public ListView positionListView;

    /**
     * Filled from LocalStore in onCreateView and concatenated into every request string; they stay
     * null if the stored maps are missing.
     */
    public String employeeCode, employeePassword, companyCode, branchCode, baseUrl, sharedKey;

    public LinearLayout siteLayout, departmentLayout, sectionLayout, positionLayout, attachmentLayout;
    public CustomTextView siteTxt, departmentTxt, sectionTxt, positionTxt, attachmentTxt;

    /**
     * Each list caches the items of one level. Null means not loaded yet, so the next tap on that
     * level fetches from the server instead of just toggling the list; resetDependents sets lower
     * levels back to null.
     */
    public ArrayList siteItems, departmentItems, sectionItems, positionItems;
    public LocalStore sessionManager;

    public ImagePicker uploader;
    /**
     * Sent as Notify_by_email and Notify_by_sms. The check box listeners keep at most one of them
     * at "1".
     */
    public String emailFlag = "0", smsFlag = "0";

    public ImageView siteMandatoryIcon, departmentMandatoryIcon, sectionMandatoryIcon, positionMandatoryIcon, attachmentMandatoryIcon;

    /**
     * Set false when a submit starts and back to true when validation fails, the device is
     * offline, or the request ends, so a second tap during a request is ignored.
     */
    public boolean canSubmit = true;

    /**
     * Requested on devices below API 33; newer devices use mediaPermissions instead.
     */
    public static String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    public LinearLayout emailSmsLayout;
    /*Notification Layouts*/
    public CheckBox emailCheckBox, smsCheckBox;

    public UserData userData;

    public CustomDatePicker datePicker;

    public TextView wordCounter;

    public UserLogin userLogin = null;

    public LinearLayout charCounterLayout;

    public String attachmentLabel;

    /**
     * Parts of the last picked start and expiry dates. Months are zero-based, as Calendar and
     * DatePicker give them, so March is 2. They are saved and restored with the instance state.
     */
    public int startDay = 1;
    public int startMonth = 1;
    public int startYear = 2018;
    public int endDay = 1;
    public int endMonth = 1;
    public int endYear;

    /**
     * The last dialog shown; the submit handler ignores taps while it is visible.
     */
    public MessageDialog messageDialog;
    public JSONObject requestJson = new JSONObject();
    public LinearLayout startDateLayout, endDateLayout;
    public CustomTextView startDateTxt, endDateTxt;
    /**
     * imageUri is what the next upload reads. cameraUri is set only for a camera photo, letting
     * onConfigurationChanged tell whether the current attachment came from the camera.
     */
    public Uri imageUri, cameraUri = null;
    public Handler handler;

    public String announcementText = "";

    /**
     * Compared in uploadFile to choose the upload routine; they serve only as tags passed to
     * startUpload.
     */
    public String imageType = "image";
    public String fileType = "file";

    /**
     * selectedFileName is the local name shown for a picked file. uploadedFileName is the name the
     * server returns after an upload; it is sent as Support_documents and checked when the
     * attachment is required.
     */
    public String selectedFileName = "";
    public String uploadedFileName = "";
    /**
     * Shown while a request or upload runs and hidden first thing in every callback.
     */
    public ImageView loadingImageView;

    /**
     * Record the list, item cache and level of the latest system-code or hierarchy request;
     * loadHierarchy also parses its response into pendingItems.
     */
    public ListView pendingListView;
    public ArrayList pendingItems;
    public int pendingLevel;


    /**
     * Writes the form into the bundle under keys that onActivityCreated reads back, so a key
     * renamed here must be renamed there too. Tags are turned into strings, so each tag must be
     * non-null; bindViews seeds them with "-1".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("start_dateTxt", startDateTxt.getText().toString());
        outState.putString("end_dateTxt", endDateTxt.getText().toString());

        outState.putInt("start_day", startDay);
        outState.putInt("start_month", startMonth);
        outState.putInt("start_year", startYear);

        outState.putInt("end_month", endMonth);
        outState.putInt("end_year", endYear);
        outState.putInt("end_day", endDay);

        outState.putString("resonEdtTxt", reasonEdit.getText().toString());
        outState.putString("titleAnnouncement", titleEdit.getText().toString());


        outState.putString("Notify_by_email", emailFlag);
        outState.putString("Notify_by_sms", smsFlag);
        outState.putBoolean("submitButton", submitButton.isEnabled());


        // A level's items go in only when they have been loaded, so on restore containsKey tells
        // whether that list must be refilled. ArrayList is Serializable, but its elements must be
        // serializable too when the bundle is written out.
        if (siteItems != null)
            outState.putSerializable("requestItemsSite", siteItems);
        outState.putString("SiteTxt", siteTxt.getText().toString());
        outState.putString("SiteTxttag", siteTxt.getTag().toString());

        if (departmentItems != null)
            outState.putSerializable("requestItemsDepartment", departmentItems);
        outState.putString("DepartmentTxt", departmentTxt.getText().toString());
        outState.putString("DepartmentTxttag", departmentTxt.getTag().toString());

        if (sectionItems != null)
            outState.putSerializable("SectionType", sectionItems);
        outState.putString("SectionTxt", sectionTxt.getText().toString());
        outState.putString("SectionTxttag", sectionTxt.getTag().toString());

        if (positionItems != null)
            outState.putSerializable("PositionType", positionItems);
        outState.putString("PositionTxt", positionTxt.getText().toString());
        outState.putString("PositionTxttag", positionTxt.getTag().toString());

    }


    /**
     * Runs after onCreateView, so the saved values overwrite the today's-date defaults and empty
     * fields that onCreateView has just set.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            startDateTxt.setText(savedInstanceState.getString("start_dateTxt"));
            endDateTxt.setText(savedInstanceState.getString("end_dateTxt"));


            startDay = savedInstanceState.getInt("start_day");
            startMonth = savedInstanceState.getInt("start_month");
            startYear = savedInstanceState.getInt("start_year");

            endMonth = savedInstanceState.getInt("end_month");
            endYear = savedInstanceState.getInt("end_year");

            endDay = savedInstanceState.getInt("end_day");


            reasonEdit.setText(savedInstanceState.getString("resonEdtTxt"));


            titleEdit.setText(savedInstanceState.getString("titleAnnouncement"));

            siteTxt.setText(savedInstanceState.getString("SiteTxt"));
            siteTxt.setTag(savedInstanceState.getString("SiteTxttag"));

            departmentTxt.setText(savedInstanceState.getString("DepartmentTxt"));
            departmentTxt.setTag(savedInstanceState.getString("DepartmentTxttag"));

            sectionTxt.setText(savedInstanceState.getString("SectionTxt"));
            sectionTxt.setTag(savedInstanceState.getString("SectionTxttag"));

            positionTxt.setText(savedInstanceState.getString("PositionTxt"));
            positionTxt.setTag(savedInstanceState.getString("PositionTxttag"));


            emailFlag = savedInstanceState.getString("Notify_by_email");
            smsFlag = savedInstanceState.getString("Notify_by_sms");


            // Restored lists are bound but keep whatever visibility they have, since populateList
            // does not show or hide them.
            if (savedInstanceState.containsKey("requestItemsSite")) {
                siteItems = (ArrayList) savedInstanceState.getSerializable("requestItemsSite");
                populateList(siteItems, siteListView);
            }


            if (savedInstanceState.containsKey("requestItemsDepartment")) {
                departmentItems = (ArrayList) savedInstanceState.getSerializable("requestItemsDepartment");
                populateList(departmentItems, departmentListView);
            }


            if (savedInstanceState.containsKey("SectionType")) {
                sectionItems = (ArrayList) savedInstanceState.getSerializable("SectionType");
                populateList(sectionItems, sectionListView);
            }


            if (savedInstanceState.containsKey("PositionType")) {
                positionItems = (ArrayList) savedInstanceState.getSerializable("PositionType");
                populateList(positionItems, positionListView);
            }

            // Applied after all the setText calls above. Their RequiredFieldWatchers may have
            // enabled the button, so applying the saved state last makes it the one that remains.
            submitButton.setEnabled(savedInstanceState.getBoolean("submitButton"));

        }

    }


    /**
     * Called by the start-date picker with the chosen date. It stores the parts, writes the
     * formatted label, syncs datePicker and checks the date order again. A pick of 5 March 2024
     * arrives as 2024, 2, 5.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;
            Calendar dateTimeFrom2 = Calendar.getInstance();
            dateTimeFrom2.set(Calendar.YEAR, startYear);
            dateTimeFrom2.set(Calendar.MONTH, startMonth);
            dateTimeFrom2.set(Calendar.DAY_OF_MONTH, startDay);
            String txt = DateFormatter.format(AppUtils.formatDate(dateTimeFrom2));
            // The view is looked up again from rootView before writing, so the text goes to the
            // view in the current layout.
            startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
            startDateTxt.setSaveFromParentEnabled(false);
            startDateTxt.setSaveEnabled(true);
            startDateTxt.setText(txt);

            // Keeps the shared CustomDatePicker on the date just chosen; null attaches no change
            // listener.
            datePicker.init(year, month, day, null);

            // Runs after the label is set because validateDates reads both date labels, not the
            // int fields.
            validateDates();
        }
    };

    /**
     * Mirrors startDateListener for the expiry date: it writes endYear, endMonth, endDay and the
     * end label, then runs the same order check.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {

        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;
            Calendar dateTimeFrom2 = Calendar.getInstance();
            dateTimeFrom2.set(Calendar.YEAR, endYear);
            dateTimeFrom2.set(Calendar.MONTH, endMonth);
            dateTimeFrom2.set(Calendar.DAY_OF_MONTH, endDay);


            String endDateFormated = DateFormatter.format(AppUtils.formatDate(dateTimeFrom2));
            endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateTxt.setSaveFromParentEnabled(false);
            endDateTxt.setSaveEnabled(true);
            endDateTxt.setText(endDateFormated);

            datePicker.init(year, month, day, null);

            validateDates();

        }
    };

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created. Launching it with a permission array calls onPermissionsResult with
     * the grant map.
     */
    public ActivityResultLauncher<String[]> permissionLauncherHolder = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionsResult(result));

    /**
     * Create date picker.
     *
     * @param id the dialog id
     * @return the created date picker
     */
    public DialogFragment createDatePicker(int id) {
        DialogFragment fromDate = null;
        Calendar dateTimeFrom = Calendar.getInstance();
        // Id 100 builds the start-date dialog and 150 the expiry one; any other id returns null. A
        // non-empty label is parsed with AppUtils.parseDate to seed the dialog, and an empty one
        // leaves today's date.
        switch (id) {
            case 100:

                if (!startDateTxt.getText().toString().equals(""))
                    dateTimeFrom.setTime(AppUtils.parseDate(startDateTxt.getText().toString()));

                fromDate = new DatePickerFragment(getActivity(),
                        startDateListener, dateTimeFrom.get(Calendar.YEAR),
                        dateTimeFrom.get(Calendar.MONTH),
                        dateTimeFrom.get(Calendar.DAY_OF_MONTH));


                break;

            case 150:

                if (!endDateTxt.getText().toString().equals(""))
                    dateTimeFrom.setTime(AppUtils.parseDate(endDateTxt.getText().toString()));

                fromDate = new DatePickerFragment(getActivity(), endDateListener,
                        dateTimeFrom.get(Calendar.YEAR),
                        dateTimeFrom.get(Calendar.MONTH),
                        dateTimeFrom.get(Calendar.DAY_OF_MONTH),true
                        );
                break;


            default:
                break;
        }
        return fromDate;
    }

    /**
     * Validate the start/expire dates.
     */

    public void validateDates() {


        // Checks only when both labels hold text; if either is empty the button is simply enabled.
        if ((!startDateTxt.getText().toString().equals("")) && (!endDateTxt.getText().toString().equals(""))) {
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());

            // Both labels are parsed as dd/MM/yyyy. SimpleDateFormat is lenient by default, so an
            // out-of-range day rolls over instead of failing; text in other shapes throws
            // ParseException and disables submit.
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            Date startDate = new Date();
            Date endDate = new Date();

            try {
                startDate = formatter.parse(startDateTxt.getText().toString());
                endDate = formatter.parse(endDateTxt.getText().toString());
                endCal.setTime(endDate);
                startCal.setTime(startDate);


                // Equal dates are allowed: with start and end both 10/05/2024 neither is before
                // the other, so submit is enabled. End 09/05/2024 against start 10/05/2024 marks
                // the expiry box and disables submit. The else branch leaves any border as it is.
                if (endCal.before(startCal)) {
                    ViewGroup viewGroup = (ViewGroup) (endDateLayout.getParent());
                    viewGroup.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }


            } catch (ParseException e1) {
                submitButton.setEnabled(false);
                e1.printStackTrace();
            }


        } else {
            submitButton.setEnabled(true);

        }

    }

    /**
     * Shows the length of the announcement text in characters, not words: typing "Hi there" sets
     * the counter to 8. bindViews attaches it to reasonEdit.
     */
    public final TextWatcher counterWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String counter = "" + s.length();
            wordCounter.setText(counter);
        }
    };


    /**
     * Builds the form: it binds views, loads session values, prepares the date pickers and
     * attachment handling, and wires the submit button. The order matters because later steps use
     * fields set by earlier ones.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.add_announcemnt, container, false);

        // Created with this fragment as its FileSelectionListener, so processed picks come back
        // through onFileChosen.
        uploader = new ImagePicker(getActivity(), this, getActivity());


        bindViews();

        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);

        // When the loaded settings report isSoundEnabled, the attachment becomes required: its
        // mandatory icon is shown here and the submit handler checks for an uploaded file.
        final AppSettings settings = SettingsStore.load(getActivity(),
                "540");
        if (settings.isSoundEnabled()) {

            attachmentMandatoryIcon.setVisibility(View.VISIBLE);

        }

        // Connection and login values are read once here, though loadSystemCodes, loadHierarchy
        // and submitAnnouncement read the URL from the store again on every call.
        sessionManager = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = sessionManager.getSettingsValues();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            baseUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        HashMap<String, String> userDetails;
        userDetails = sessionManager.getLoginValues();
        if (userDetails != null) {
            employeeCode = userDetails.get("employeeCode");
            employeePassword = userDetails.get("employeePassword");
        }

        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        // The SMS option appears only when the login reports isSMS equal to 1. Any exception is
        // swallowed, which leaves the check box as the layout defines it and userLogin possibly
        // null.
        try {
            userLogin = AppUtils.getUserLogin(getActivity());
            if (userLogin.getIsSMS() == 1) {
                smsCheckBox.setVisibility(View.VISIBLE);
            } else {
                smsCheckBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }


        // Bundles the connection and login values for the ImageUploader calls in uploadFile.
        userData = new UserData();
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        datePicker = new CustomDatePicker(getActivity());
        startDateLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
        attachmentLayout = (LinearLayout) rootView
                .findViewById(R.id.upoloadImageAttachmentLinearLayout);
        startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
        startDateTxt.setSaveFromParentEnabled(false);
        startDateTxt.setSaveEnabled(true);
        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment startPickerFragment;
                startPickerFragment = createDatePicker(100);

                startPickerFragment.show(getChildFragmentManager(), "startdate");
            }
        });

        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 23, storage permissions are granted at install time, so the source
                // dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionsAndPick(getActivity());
                } else {
                    showImageSourceDialog();
                }

            }
        });

        endDateLayout = (LinearLayout) rootView
                .findViewById(R.id.endDateLinearLayout);
        endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
        endDateTxt.setSaveFromParentEnabled(false);
        endDateTxt.setSaveEnabled(true);
        // The expiry label defaults to today's date, formatted the same way the listeners format
        // picked dates.
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.setTime(new Date());
        String todayFormatedEnd = DateFormatter.format(AppUtils
                .formatDate(todayEnd));
        endDateTxt.setText(todayFormatedEnd);
        endDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogFragment endPickerFragment;

                endPickerFragment = createDatePicker(150);

                endPickerFragment.show(getChildFragmentManager(),
                        "expiredate");
            }
        });


        // A picker dialog that was open during recreation is restored by the child FragmentManager
        // under its tag. Handing it this instance's listener makes a date picked afterwards update
        // the new views.
        if (savedInstanceState != null) {

            DatePickerFragment startDatePickerFragment = (DatePickerFragment)
                    getChildFragmentManager().findFragmentByTag("startdate");
            if (startDatePickerFragment != null) {
                startDatePickerFragment
                        .setDateSetListener(startDateListener);


            }
        }

        if (savedInstanceState != null) {

            DatePickerFragment endDatePickerFragment = (DatePickerFragment)
                    getChildFragmentManager().findFragmentByTag("expiredate");
            if (endDatePickerFragment != null) {
                endDatePickerFragment
                        .setDateSetListener(endDateListener);


            }
        }


        // Both labels start at today. These calls run before the date RequiredFieldWatchers are
        // added at the end of this method, so they do not enable the submit button, which starts
        // disabled just below.
        startDateTxt.setText(todayFormatedEnd);
        endDateTxt.setText(todayFormatedEnd);
        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps on submit are ignored while a message dialog is showing or a request is in
                // flight.
                Boolean pendingResult = messageDialog != null && messageDialog.isVisible();
                if (!pendingResult && canSubmit) {
                    // Cleared before validation so a repeated tap cannot start a second request;
                    // every early return below sets it back to true.
                    canSubmit = false;
                    // Every check runs even after one fails, so a single tap gives all missing
                    // fields the red border.
                    boolean hasError = false;

                    //validate if user has upload image switcher
                    if (settings.isSoundEnabled() && attachmentTxt.getText().length() == 0) {
                        ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    }


                    //validate start date from user
                    if (startDateTxt.getText().length() == 0) {
                        ((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    } else {
                        ((ViewGroup) startDateLayout.getParent())
                                .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }


                    //validate end date from user
                    if (endDateTxt.getText().length() == 0) {
                        ((ViewGroup) endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    } else {
                        ((ViewGroup) endDateLayout.getParent())
                                .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    //validate the uploaded attachment
                    try {
                        // A watcher is registered on the attachment label on each tap, so the box
                        // border resets and submit is enabled once a file name appears. The check
                        // below uses uploadedFileName, the server's name, not the label text
                        // checked earlier.
                        attachmentTxt.addTextChangedListener(new RequiredFieldWatcher(attachmentTxt, attachmentLayout));
                        if (settings.isSoundEnabled()) {
                            if (uploadedFileName.trim().length() != 0) {
                                ((ViewGroup) attachmentLayout.getParent())
                                        .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                hasError = true;
                            }
                        }


                    } catch (Exception e) {
                        ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    }


                    //validate if user has write Title
                    if (titleEdit.getText().toString().trim().length() == 0) {
                        titleEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    } else {
                        titleEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // Title and text are read through getTextValue and passed through
                    // TextSanitizer before they go into the request. A failure there leaves the
                    // value empty and only logs the trace.
                    String title = "";
                    try {
                        title = titleEdit.getTextValue();
                        title = TextSanitizer.sanitize(title);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //validate if user has write notes
                    if (reasonEdit.getText().toString().trim().length() == 0) {
                        reasonEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        hasError = true;
                    } else {
                        reasonEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    String noteEncrype = "";
                    try {
                        noteEncrype = reasonEdit.getTextValue();
                        noteEncrype = TextSanitizer.sanitize(noteEncrype);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Disables the button until a watcher or list pick enables it again, and
                    // resets canSubmit so the next tap validates again.
                    if (hasError) {

                        submitButton.setEnabled(false);
                        messageDialog = new MessageDialog(getActivity(),
                                ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS),
                                2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                        return;
                    }

                    Calendar calendarCurrent = Calendar.getInstance();
                    calendarCurrent.setTime(new Date());


                    // Both dates are parsed from the labels and formatted again, so the request
                    // carries the DateFormatter form of the label dates.
                    Calendar dateTimeTo = Calendar.getInstance();
                    dateTimeTo.setTime(AppUtils.parseDate(endDateTxt.getText().toString()));

                    Calendar dateTimeFrom = Calendar.getInstance();
                    dateTimeFrom.setTime(AppUtils.parseDate(startDateTxt.getText().toString()));


                    // When this reports no connection, the submit stops, canSubmit is restored and
                    // the button is disabled.
                    if (AppUtils.showNoInternetDialog(getActivity())) {

                        canSubmit = true;
                        submitButton.setEnabled(false);
                        return;
                    }
                    // Parameters start with the language string, followed by key=value pairs.
                    // Site, Department, Section and Position carry the chosen keys from the label
                    // tags, which are "-1" for any level never picked. submitAnnouncement encrypts
                    // the whole string instead of sending it as plain query text.
                    String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                            + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode="
                            + employeeCode + "&password=" + employeePassword + "&Site=" + siteTxt.getTag().toString()
                            + "&" + "Department=" + departmentTxt.getTag().toString() + "&Section=" + sectionTxt.getTag().toString() +
                            "&Position=" + positionTxt.getTag().toString() + "&FromDate=" + DateFormatter.format(AppUtils.formatDate(dateTimeFrom)) + "&ToDate="
                            + DateFormatter.format(AppUtils.formatDate(dateTimeTo)) + "&AnnounceTitle=" + title +
                            "&AnnounceText=" + noteEncrype + "&Notify_by_email=" + emailFlag + "&Notify_by_sms=" + smsFlag +
                            "&Support_documents=" + uploadedFileName + "&sourceChannel=" + AppConstants.platform + "&return=2";

                    // Debug log only; the logged value is not used in the request.
                    Logger.debug("noteEncrypt", TextCipher.encryptAlt(noteEncrype));

                    submitAnnouncement(data);
                }
            }
        });


        final View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        final View scroll = rootView.findViewById(R.id.scroll);

        // Tapping empty space in the form closes any open list and the keyboard; the scroll view
        // gets the same handler.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideListViews();
                AppUtils.hideKeyboard(getActivity());
            }
        });


        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideListViews();
                AppUtils.hideKeyboard(getActivity());
            }
        });

        onSetup();


        // Added last, after the labels received their default text, so those defaults did not
        // trigger the watchers.
        startDateTxt.addTextChangedListener(new RequiredFieldWatcher(startDateTxt, startDateLayout));
        endDateTxt.addTextChangedListener(new RequiredFieldWatcher(endDateTxt, endDateLayout));
        titleEdit.addTextChangedListener(new RequiredFieldWatcher(titleEdit));


        return rootView;
    }

    /**
     * Clears a field's error border as soon as it holds non-blank text, and re-enables submit.
     * With a layout, the border is reset on the layout's parent, where the submit checks draw it;
     * without one, it is reset on the watched view. Blank text changes nothing, so a field emptied
     * again keeps its normal border until the next submit.
     */
    public class RequiredFieldWatcher implements TextWatcher {
        public View watchedView;
        public LinearLayout layout;

        public RequiredFieldWatcher(View view, LinearLayout lorLayout) {
            watchedView = view;
            layout = lorLayout;
        }

        public RequiredFieldWatcher(View view) {
            watchedView = view;
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if (layout == null)
                    watchedView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                else {
                    ((ViewGroup) layout.getParent()).setBackground(
                            getResources().getDrawable(R.drawable.salary_year_border));
                }
                // Enables submit on any non-blank edit, even if other fields are still empty; the
                // submit handler's own checks catch those.
                submitButton.setEnabled(true);
            }
        }

    }


    /**
     * Binds the form views and wires their listeners, running from onCreateView before anything
     * else reads these fields. submitButton is not bound here, but the watchers added here use it
     * only when text changes later.
     */
    public final void bindViews() {

        reasonEdit = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);
        titleEdit = (CustomEditTextView2) rootView.findViewById(R.id.titleAnnouncement);

        reasonEdit.addTextChangedListener(counterWatcher);

        siteListView = (ListView) rootView.findViewById(R.id.new_siteListView);
        departmentListView = (ListView) rootView.findViewById(R.id.new_departmentListView);
        sectionListView = (ListView) rootView.findViewById(R.id.new_sectionListView);
        positionListView = (ListView) rootView.findViewById(R.id.new_positionListView);
        wordCounter = (TextView) rootView.findViewById(R.id.word_counterTextView);
        siteListView.setOnTouchListener(this);
        departmentListView.setOnTouchListener(this);
        sectionListView.setOnTouchListener(this);
        positionListView.setOnTouchListener(this);

        siteListView.setOnItemClickListener(this);
        departmentListView.setOnItemClickListener(this);
        sectionListView.setOnItemClickListener(this);
        positionListView.setOnItemClickListener(this);
        siteTxt = (CustomTextView) rootView.findViewById(R.id.SiteTxt);
        departmentTxt = (CustomTextView) rootView.findViewById(R.id.DepartmentTxt);
        sectionTxt = (CustomTextView) rootView.findViewById(R.id.SectionTxt);
        positionTxt = (CustomTextView) rootView.findViewById(R.id.PositionTxt);

        // "-1" marks a level with no chosen key. onClick refuses to open a level whose parent
        // still holds it, and it is sent unchanged in requests.
        siteTxt.setTag("-1");
        departmentTxt.setTag("-1");
        sectionTxt.setTag("-1");
        positionTxt.setTag("-1");

        attachmentTxt = (CustomTextView) rootView.findViewById(R.id.attachment_txt);

        siteLayout = (LinearLayout) rootView.findViewById(R.id.new_siteLinearLayout);
        departmentLayout = (LinearLayout) rootView
                .findViewById(R.id.new_departmentLinearLayout);
        sectionLayout = (LinearLayout) rootView.findViewById(R.id.new_sectionLinearLayout);
        positionLayout = (LinearLayout) rootView.findViewById(R.id.new_positionLinearLayout);
        siteLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        sectionLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);

        siteMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotorysite);
        departmentMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotorydepartment);
        sectionMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotorysection);
        positionMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotoryposition);
        attachmentMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotoryattachment);

        emailSmsLayout = (LinearLayout) rootView.findViewById(R.id.Email_SMS_Layout);
        emailCheckBox = (CheckBox) rootView.findViewById(R.id.radio_Email);
        smsCheckBox = (CheckBox) rootView.findViewById(R.id.radio_SMS);


        charCounterLayout = (LinearLayout) rootView.findViewById(R.id.chracters_counterLayout);

        // Tints both check boxes with the theme color in both the checked and unchecked states.
        int themeColor = AppUtils.getThemeColor(getActivity(), true);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{themeColor, themeColor}
        );
        emailCheckBox.setButtonTintList(colorStateList);
        smsCheckBox.setButtonTintList(colorStateList);

        // Checking email unchecks SMS, which first fires the SMS listener's unchecked branch
        // (smsFlag "0", counter hidden); this branch then sets email to "1" and SMS to "0".
        // Unchecking only clears emailFlag.
        emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    smsCheckBox.setChecked(false);
                    charCounterLayout.setVisibility(View.GONE);
                    emailFlag = "1";
                    smsFlag = "0";
                } else {
                    emailFlag = "0";
                }
                Logger.debug("Notify_by_email", emailFlag);
                Logger.debug("Notify_by_sms", smsFlag);
            }
        });

        // Mirrors the email listener: checking SMS unchecks email, shows the character counter and
        // sets SMS to "1" and email to "0". Unchecking clears smsFlag and hides the counter.
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    emailCheckBox.setChecked(false);
                    charCounterLayout.setVisibility(View.VISIBLE);
                    emailFlag = "0";
                    smsFlag = "1";
                } else {
                    smsFlag = "0";
                    charCounterLayout.setVisibility(View.GONE);
                }
                Logger.debug("Notify_by_email", emailFlag);
                Logger.debug("Notify_by_sms", smsFlag);
            }
        });
        // A level label clears its border when a pick writes text into it; the blank text written
        // by resetDependents leaves it alone.
        siteTxt.addTextChangedListener(new RequiredFieldWatcher(siteTxt, siteLayout));
        departmentTxt.addTextChangedListener(new RequiredFieldWatcher(departmentTxt, departmentLayout));
        sectionTxt.addTextChangedListener(new RequiredFieldWatcher(sectionTxt, sectionLayout));
        positionTxt.addTextChangedListener(new RequiredFieldWatcher(positionTxt, positionLayout));


    }


    /**
     * Handles taps on the four level boxes, and ignores them when showNoInternetDialog returns
     * true. A level whose items are cached just toggles its list; otherwise its tags are reset and
     * its items fetched. Department, section and position open only when the level above has a key
     * other than "-1".
     */
    @Override
    public void onClick(View view) {
        if (AppUtils.showNoInternetDialog(getActivity()))
            return;

        switch (view.getId()) {
            case R.id.new_siteLinearLayout:
                if (siteItems == null) {
                    resetTags(0);

                    String langInserted = getResources().getString(R.string.language);
                    // Site codes come through loadSystemCodes with systemCodeType=70 and
                    // getMandatory=1, and no employee credentials are included.
                    String siteJsonLink = langInserted + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                            + "&sharedKey=" + sharedKey + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1"
                            + "&systemCodeType=70&return=2";

                    loadSystemCodes(0, siteListView, siteItems, siteJsonLink);
                } else {
                    toggleListVisibility(siteListView);
                }
                break;
            case R.id.new_departmentLinearLayout:
                if (siteTxt.getTag() == null || siteTxt.getTag().toString().equals("-1")) {
                    return;
                }
                if (departmentItems == null) {
                    resetTags(1);

                    // buildHierarchyUrl returns the URL, the marker "VARS", then the parameters;
                    // element 1 of the split is only the parameter text, which loadHierarchy
                    // encrypts. resetTags(1) has already set the department and lower tags to
                    // "-1", so only Site carries a key.
                    loadHierarchy(buildHierarchyUrl().split("VARS")[1], 1, departmentListView, departmentItems);

                } else {
                    toggleListVisibility(departmentListView);
                }
                break;
            case R.id.new_sectionLinearLayout:
                if (departmentTxt.getTag() == null || departmentTxt.getTag().toString().equals("-1")) {
                    return;
                }
                if (sectionItems == null) {
                    resetTags(2);

                    loadHierarchy(buildHierarchyUrl().split("VARS")[1], 2, sectionListView, sectionItems);
                } else {
                    toggleListVisibility(sectionListView);
                }
                break;
            case R.id.new_positionLinearLayout:
                if (sectionTxt.getTag() == null || sectionTxt.getTag().toString().equals("-1")) {
                    return;
                }
                if (positionItems == null) {
                    resetTags(3);

                    String thirdLevel = "";
                    // When positionsRelated is "1", the request carries the chosen site,
                    // department and section keys, with Position at "-1" after resetTags(3).
                    // Otherwise it asks for system codes of type 21 with no selection.
                    if (userLogin.getPositionsRelated().equals("1"))
                        thirdLevel = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                                + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                                + "&Site=" + siteTxt.getTag().toString() + "&Department=" + departmentTxt.getTag().toString() + "" +
                                "&Section=" + sectionTxt.getTag().toString() + "&Position=" + positionTxt.getTag().toString() + "&sourceChannel="
                                + AppConstants.platform + "&getMandatory=1&return=2";
                    else
                        thirdLevel = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                                + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                                + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&systemCodeType=21&return=2";

                    // Level 3 sends the parsed items into positionItems in the callback; the list
                    // given as the third argument is only recorded as pendingItems.
                    loadSystemCodes(3, positionListView, sectionItems, thirdLevel);

                } else {
                    toggleListVisibility(positionListView);
                }
                break;
        }
    }

    /**
     * Logic for the selected list item from user.
     *
     * @param level      the level number of the system code
     * @param position   the position number of the selected item from the list
     * @param listView   the listView is been binded
     * @param items      the list of the items
     * @param textLayout the text layout of the relational item
     */
    public void onListItemSelected(int level, int position, ListView listView, ArrayList items,
                                   CustomTextView textLayout) {
        // Items are JSONItem values. getValue gives the shown text, cut down by
        // RequestJsonParser.getDesc when it contains "desc", and getKey becomes the label tag sent
        // in requests.
        String text = ((JSONItem) items.get(position)).getValue();
        if (text.contains("desc"))
            text = RequestJsonParser.getDesc(text);

        // An empty description is shown as a single space. That space is blank after trim, so it
        // does not clear the error border through RequiredFieldWatcher.
        textLayout.setText((text.equals("")) ? " " : text);
        textLayout.setTag(((JSONItem) items.get(position)).getKey());
        listView.setVisibility(View.GONE);
        // Clears every level below this one. Picking a new site empties department, section and
        // position, so their next tap reloads with the new parent key.
        resetDependents(level);

    }


    /**
     * Populate the list.
     *
     * @param items    the list of the items
     * @param listView the listView is been binded
     */
    public final void populateList(ArrayList items, ListView listView) {
        LeaveActionAdapter listViewAdapter =
                new LeaveActionAdapter(items, getActivity(), true);
        listView.setAdapter(listViewAdapter);
        // Used when restoring state; unlike populateAndToggleList, it leaves the list's visibility
        // unchanged.
        fitListHeightMax5(listViewAdapter, listView);
    }


    /**
     * Reset tags of the lower systemCodes to be refilled again.
     *
     * @param level the level of the current system code
     */
    public void resetTags(int level) {
        // Sets the given level and all lower ones to "-1" before a fetch, so buildHierarchyUrl and
        // the position request send no stale keys for those levels. Level 3 resets position only,
        // level 0 resets all four, and any other value does nothing.
        switch (level) {
            case 3:
                positionTxt.setTag("-1");
                break;
            case 2:
                sectionTxt.setTag("-1");
                positionTxt.setTag("-1");
                break;
            case 1:
                departmentTxt.setTag("-1");
                sectionTxt.setTag("-1");
                positionTxt.setTag("-1");
                break;
            case 0:
                siteTxt.setTag("-1");
                departmentTxt.setTag("-1");
                sectionTxt.setTag("-1");
                positionTxt.setTag("-1");
                break;
        }
    }


    /**
     * Method which handle all the dependencies for the levels of
     * the system codes.
     *
     * @param level the level of the system code
     */
    public void resetDependents(int level) {
        // Unlike resetTags, this leaves the given level alone and clears only the levels below it:
        // their item caches become null, labels empty and tags "-1". Levels 0, 1 and 2 fall
        // through to clear position, while level 3 or any other value returns at default without
        // clearing anything.
        switch (level) {

            case 2:
                break;
            case 1:
                sectionItems = null;
                sectionTxt.setText(""); // reset text and tag
                sectionTxt.setTag("-1");
                break;
            case 0:
                departmentItems = null;
                departmentTxt.setText(""); // reset text and tag
                departmentTxt.setTag("-1");
                sectionItems = null;
                sectionTxt.setText("");
                sectionTxt.setTag("-1");
                break;
            default:
                return;
        }
        positionItems = null;
        positionTxt.setText(""); // reset text and tag
        positionTxt.setTag("-1");
    }

    public final void hideListViews() {
        siteListView.setVisibility(View.GONE);
        departmentListView.setVisibility(View.GONE);
        sectionListView.setVisibility(View.GONE);
        positionListView.setVisibility(View.GONE);
    }

    /**
     * Only one list is open at a time: opening one first hides all four, while tapping an open one
     * just closes it.
     */
    public final void toggleListVisibility(ListView output) {
        if (output.getVisibility() == View.GONE) {
            hideListViews();
            output.setVisibility(View.VISIBLE);
        } else
            output.setVisibility(View.GONE);
    }

    /**
     * Populate the list and show it, or hide it when it is already shown.
     *
     * @param items    the list of the items
     * @param listView the listView is been binded
     */
    public final void populateAndToggleList(ArrayList items, ListView listView) {
        // Binds fresh items, then toggles the list in the same way as toggleListVisibility.
        LeaveActionAdapter listViewAdapter =
                new LeaveActionAdapter(items, getActivity(), true);
        listView.setAdapter(listViewAdapter);
        fitListHeightMax5(listViewAdapter, listView);
        if (listView.getVisibility() == View.GONE) {
            hideListViews();
            listView.setVisibility(View.VISIBLE);
        } else
            listView.setVisibility(View.GONE);
    }

    @Override
    public void onItemsLoaded(ArrayList items, boolean success, String message) {
    }

    /**
     * Load System codes into the targeted list.
     *
     * @param level     the level of the system code
     * @param listView  the list to bind the items into
     * @param listItems the bind items
     * @param jsonLink  the jsonLink of the system code url
     */
    public final void loadSystemCodes(final int level, final ListView listView, final ArrayList listItems, final String jsonLink) {

        // Records the target of this request; the callback itself uses the captured level and
        // listView.
        pendingListView = listView;
        pendingItems = listItems;
        pendingLevel = level;

        // A fresh random key encrypts the parameters with AES. The key, passed through
        // ParamEncoder, is given as both of the first two arguments, alongside the ciphertext,
        // company code and URL.
        final String randomNumber = AppUtils.generateRandomAlphanumeric();
        String encyptJson = AppUtils.encryptAes(jsonLink, randomNumber);

        final String url = (String) sessionManager.getSettingsValues().get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);


        ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encyptJson, companyCode, url).enqueue(new Callback() {
            public ArrayList result;

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // The spinner is hidden before this check. Dialogs need the fragment attached, so
                // nothing more is shown once it has left.
                if (!isAdded()) return;
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                if (!isAdded()) return;

                try {
                    JsonParser jsonParser = new JsonParser();
                    result = jsonParser.parseSortedItems(new JSONObject((String) response.body()));

                    // An empty list shows the unknown-error dialog and stores nothing, so the
                    // level's cache stays null and the next tap fetches again.
                    if (result != null && result.size() == 0) {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } else {

                        // The level decides which cache receives the result; resetDependents then
                        // clears the lower levels before the list is shown.
                        switch (level) {
                            case 1:
                                departmentItems = result;
                                break;
                            case 2:
                                sectionItems = result;
                                break;
                            case 3:
                                positionItems = result;
                                break;
                            case 0:
                                siteItems = result;
                                break;
                        }

                        resetDependents(level);
                        populateAndToggleList(result, listView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }


            }
        });


    }


    /**
     * Populate the hierarchy user list.
     *
     * @param params   the web service parameters
     * @param level    the level of the hierarchy user list
     * @param listView the list to bind the items into
     * @param items    the bind items
     */
    public final void loadHierarchy(final String params, final int level, final ListView listView,
                               final ArrayList items) {
        // Same bookkeeping, key and encryption as loadSystemCodes, but the request goes to the
        // hierarchy endpoint.
        pendingListView = listView;
        pendingItems = items;
        pendingLevel = level;

        final String randomNumber = AppUtils.generateRandomAlphanumeric();
        String encyptJson = AppUtils.encryptAes(params, randomNumber);

        final String url = (String) sessionManager.getSettingsValues().get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);


        ApiClient.createRoutes(getContext(), url).getHierarchyAPI(ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encyptJson, companyCode, url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                if (!isAdded()) return;
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                if (!isAdded()) return;
                try {
                    JsonParser jsonParser = new JsonParser();
                    // Unlike loadSystemCodes, the parsed list goes into the shared pendingItems
                    // field. An empty list or any parse failure shows the noVotes message instead
                    // of the generic error.
                    pendingItems = jsonParser.parseSortedItems(new JSONObject((String) response.body()));

                    if (pendingItems.size() == 0) {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } else {

                        switch (level) {
                            case 1:
                                departmentItems = pendingItems;
                                break;
                            case 2:
                                sectionItems = pendingItems;
                                break;
                            case 3:
                                positionItems = pendingItems;
                                break;
                            case 0:
                                siteItems = pendingItems;
                                break;
                        }

                        resetDependents(level);
                        populateAndToggleList(pendingItems, listView);

                    }
                } catch (Exception e) {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    return;
                }
            }
        });


    }

    /**
     * Ignores the per-permission map and checks the permissions again. The source dialog is shown
     * only if they hold, so a denial ends quietly.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) showImageSourceDialog();
        } else {
            if (hasPermissions(STORAGE_PERMISSIONS)) showImageSourceDialog();
        }
    }

    /**
     * Check if we have the permission to access the external storage.
     */
    public void checkPermissionsAndPick(Activity activity) {
        // Below API 33, permission is requested only when both storage permissions are denied; if
        // either is granted, the request is skipped. From API 33 on, it is requested only when all
        // three media permissions are denied. Otherwise the dialog opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            permissionLauncherHolder.launch(STORAGE_PERMISSIONS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

            permissionLauncherHolder.launch(mediaPermissions);

        } else {
            showImageSourceDialog();
        }
    }

    /** An upload's result that came while the form's state was saved; handled when it resumes. */
    public String pendingUploadResult;

    /**
     * This runs on the main thread after an upload. It hides the spinner that startUpload showed.
     * Once the form is gone it does nothing more; while its state is saved (the app left), the
     * result waits for onResume.
     */
    private void handleUploadResponse(String result) {
        JSONObject jsonObject2;
        loadingImageView.setVisibility(View.GONE);
        Logger.warning("result_respo", result);
        if (!isAdded()) return;
        if (isStateSaved()) {
            pendingUploadResult = result;
            return;
        }

        try {

            if (result == null || result.length() < 0) {
                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            } else {
                jsonObject2 = new JSONObject(result);
                // Status "1" means success. When fileName is present it replaces uploadedFileName;
                // otherwise the earlier name is kept.
                if (jsonObject2.getString("status").equals("1")) {

                    if (jsonObject2.has("fileName"))
                        uploadedFileName = jsonObject2.getString("fileName");

                } else {
                    // Any other status is shown as the dialog text and the label is cleared, so a
                    // required attachment then fails the submit check on the label.
                    messageDialog = new MessageDialog(getActivity(), jsonObject2.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    attachmentTxt.setText("");
                    return;
                }
                try {
                    // The label drops the first ten characters of the server name, so
                    // "0123456789report.pdf" becomes "report.pdf". A shorter name throws, which is
                    // logged and leaves the label as it was.
                    attachmentTxt.setText(uploadedFileName.substring(10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also reached when the result is an empty string, as after a failed upload, since new
            // JSONObject("") throws JSONException.
            messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
            messageDialog.show(getChildFragmentManager(), "pop");

            attachmentTxt.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
            messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
            messageDialog.show(getChildFragmentManager(), "pop");
        }
    }

    /**
     * Posted to the main thread after each upload result; it has no body.
     */
    public static void onUploadComplete() {
    }

    /**
     * Runs on the executor thread from startUpload, so the blocking upload calls stay off the main
     * thread; the outcome is posted back through a main-looper Handler.
     */
    private void uploadFile(String type, String from, String fileExtension) {

        // Created here and checked for null in onPause. Because it is bound to the main looper, it
        // posts to the main thread whatever thread this method runs on.
        handler = new Handler(Looper.getMainLooper());
        String result = "";

        try {
            // Camera photos go through uploadImageJpg, gallery images through
            // uploadImageWithFallback with their extension, and other files through
            // uploadProfileImage. A type or source that matches none of these leaves the result
            // empty.
            if (type.equals(imageType) && from.equals("camera")) {
                result = ImageUploader.uploadImageJpg(imageUri, getActivity(), baseUrl, userData, true);
            } else if (type.equals(imageType) && from.equals("gallery")) {
                result = ImageUploader.uploadImageWithFallback(imageUri, getActivity(), baseUrl, userData, false, fileExtension);
            } else if (type.equals(fileType)) {
                // The folder name is the text after the last dot, so "notes.docx" gives "docx".
                // With no dot, lastIndexOf returns -1 and the whole name is used.
                String folderName = selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1);
                result = ImageUploader.uploadProfileImage(imageUri, getActivity(), baseUrl, userData, folderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Copied into a final local for the lambda. If any exception occurred above, the result
        // stays "", which handleUploadResponse turns into the unknown-error dialog.
        final String finalResult = result;
        handler.post(() -> handleUploadResponse(finalResult));
        handler.post(() -> onUploadComplete());
    }

    public void startUpload(String type, String from, String fileExtension) {
        loadingImageView.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadFile(type, from, fileExtension));
        // shutdown lets the queued upload finish and then ends the thread; each upload gets a new
        // executor.
        executor.shutdown();
    }

    /**
     * Shares request code 200 with the gallery chooser, so onActivityResult passes both kinds of
     * result to uploader.process.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*"); // Accept all file types
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    /**
     * Offers three sources. The positive button takes a camera photo (request code 100), the
     * negative opens the file picker and the neutral opens the image gallery (both 200). Labels
     * come from getImageSourceLabel with indexes 1 to 5.
     */
    public void showImageSourceDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), (dialog, which) -> {
            // The photo goes to an app-specific pictures folder. Its random name is stored through
            // ImageUploader.saveImageName so onActivityResult can rebuild the same path when the
            // camera returns.
            File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
            if (!mediaStorageDir.exists()) if (!mediaStorageDir.mkdirs())
                Logger.info("MyCustomApp", "failed to create directory");

            String mImageName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
            ImageUploader.saveImageName(getActivity(), mImageName);
            File imageFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to a content URI from FileProvider, so the authority must match
            // the provider declared for the package name plus ".provider".
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", imageFile));
            cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(cameraIntent, 100);
        });

        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), (dialog, which) -> {
            openFilePicker();
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), (dialog, which) -> {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
        });

        android.app.AlertDialog alertDialog = builder.show();
        AppUtils.styleDialog(alertDialog, getActivity());
    }

    /**
     * Dispatches by request code: 1000 for all-files access, 100 for a camera photo, the cropper's
     * code, and 200 for gallery or file picks. The stored locale is applied first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.applyStoredLocale(getActivity());
        int CAMERA_REQUEST = 100;
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Permission granted, proceed with opening file picker
                openFilePicker();
            } else {
                Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        // The camera result is found through the stored image name rather than the intent, since
        // the photo was written to the EXTRA_OUTPUT file. A missing file is only logged.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            try {
                File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!mediaStorageDir.exists()) if (!mediaStorageDir.mkdirs())
                    Logger.info("MyCustomApp", "failed to create directory");

                File file = new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                if (file.exists()) {
                    imageUri = cameraUri = Uri.fromFile(file);
                    try {
                        if (AppUtils.showNoInternetDialog(getActivity()))
                            return;
                        // When offline, nothing uploads and the label stays as it was. Otherwise
                        // the label shows the stored name minus its first ten characters, and the
                        // upload starts as a camera JPG.
                        attachmentTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        startUpload(imageType, "camera", "jpg");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {


            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {

                // The cropped image URI replaces imageUri and is uploaded through the camera
                // route; the label still comes from the stored camera image name.
                imageUri = result.getUri();
                try {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    attachmentTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    startUpload(imageType, "camera", "jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }

        }


        // A null intent shows a toast. Otherwise the picked URI goes to the picker along with the
        // API level, and failures there are dropped without a message.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                uploader.process(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Receives a file processed by the picker. It shows the file's name, takes the text after the
     * last dot as the extension ("scan.final.PNG" gives "PNG"), and uploads the file as an image
     * or a generic file.
     */
    @Override
    public void onFileChosen(String filePath, boolean likeDocument, boolean likeImage, boolean likePdf, String fileExtension) {
        try {
            File file = new File(filePath);
            imageUri = Uri.fromFile(file);
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);

            attachmentTxt.setText(selectedFileName);
            String[] parts = selectedFileName.split("\\.");
            String ext = parts[parts.length - 1]; // This will get the last part of the split array
            Logger.debug("extension", ext);

            // The label is already set when this offline check returns, but nothing is uploaded,
            // so uploadedFileName keeps its previous value.
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;
            // The image test looks for substrings in the lowercased name, so "photo.JPG" is
            // uploaded as an image with extension "JPG", while "report.pdf" takes the generic file
            // route.
            if (selectedFileName.toLowerCase().contains(".png") || selectedFileName.toLowerCase().contains(".jpg")
                    || selectedFileName.toLowerCase().contains("jpeg") || selectedFileName.toLowerCase().contains("bmp")
                    || selectedFileName.toLowerCase().contains("gif")) {
                startUpload(imageType, "gallery", ext);

            } else {
                startUpload(fileType, "gallery", ext);
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onTabSelected(int index) {
    }

    @Override
    public void onCancelled() {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        // After a configuration change, the label is rebuilt from the path of the camera photo
        // when that photo is the current attachment.
        attachmentTxt = (CustomTextView) rootView.findViewById(R.id.attachment_txt);
        if (cameraUri != null && cameraUri.equals(imageUri)) {
            attachmentLabel = AppUtils.getFilePathFromUri(cameraUri, getActivity());
            attachmentTxt.setText(attachmentLabel);
        }
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + attachmentLabel);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (pendingUploadResult != null) { // An upload ended while the app was away
            String result = pendingUploadResult;
            pendingUploadResult = null;
            handleUploadResponse(result);
        }
    }


    /**
     * Sends the built parameters encrypted with a new random key, the same way loadSystemCodes
     * does, and shows the server's message in a dialog.
     */
    public final void submitAnnouncement(String params) {


        String randomNumber = AppUtils.generateRandomAlphanumeric();
        String encyptJson = AppUtils.encryptAes(params, randomNumber);

        final String url = (String) sessionManager.getSettingsValues().get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getAnnouncementMSSAPI(ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encyptJson, companyCode, url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                // canSubmit is restored before the isAdded check, so a later tap can submit again
                // even after the fragment has left.
                canSubmit = true;
                t.printStackTrace();
                if (!isAdded()) return;
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                if (!isAdded()) return;

                try {
                    // The body must be a JSON string holding message and status. A missing key or
                    // any other failure ends in the unknown-error dialog with canSubmit restored.
                    JSONObject jsonObject = new JSONObject((String) response.body());
                    String message = jsonObject.getString("message");
                    // Status 1 shows the message as dialog type 14, and any other status as type
                    // 2. canSubmit is set back once the request ends.
                    if (jsonObject.getInt("status") == 1) {
                        messageDialog = new MessageDialog(getActivity(), message, 14);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } else {
                        messageDialog = new MessageDialog(getActivity(), message, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                    canSubmit = true;
                } catch (Exception e) {
                    canSubmit = true;
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    e.printStackTrace();
                }


            }
        });


    }


    // Keeps the touched list scrolling inside its scrolling parent.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);

        // Returning false leaves the event to the list itself, so it still scrolls and reports
        // item clicks.
        return false;
    }

    /**
     * Enables submit on any pick, then routes the click by list id to its level, from 0 for site
     * to 3 for position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        submitButton.setEnabled(true);
        switch (parent.getId()) {
            case R.id.new_siteListView:
                onListItemSelected(0, position, siteListView, siteItems, siteTxt);
                break;
            case R.id.new_departmentListView:
                onListItemSelected(1, position, departmentListView, departmentItems, departmentTxt);
                break;
            case R.id.new_sectionListView:
                onListItemSelected(2, position, sectionListView, sectionItems, sectionTxt);
                break;
            case R.id.new_positionListView:
                onListItemSelected(3, position, positionListView, positionItems, positionTxt);
                break;
            default:

                break;
        }

    }

    /**
     * Build the hierarchy URL for the gathered data.
     *
     * @return the URL followed by "VARS" and the parameters
     */
    public String buildHierarchyUrl() {

        // The tags are read at call time. Callers run resetTags first, so the level being loaded
        // and those below it go out as "-1".
        String langInserted = getResources().getString(R.string.language);
        String data = langInserted + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey + "&Site=" + siteTxt.getTag().toString()
                + "&Department=" + departmentTxt.getTag().toString() + "&Section=" + sectionTxt.getTag().toString()
                + "&Position=" + positionTxt.getTag().toString() + "&sourceChannel=" + AppConstants.platform
                + "&systemCodeType=248&return=2";

        // The "VARS" marker separates the URL from the parameters; onClick keeps only the part
        // after it.
        return baseUrl + "/DB/Include/API-V2/GetHierarchyAPI.phpVARS" + data;
    }

    @Override
    public void onPause() {
        super.onPause();

        // handler exists only once an upload has started, hence the null check.
        if (handler != null)
            handler.removeCallbacks(null);

    }


}
