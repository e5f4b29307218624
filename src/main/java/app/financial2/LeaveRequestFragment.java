/*
 * Runs a form where a user files a timed leave request for the employee whose id arrives in the
 * fragment arguments, with a leave type fetched from the server, a date, a from and to time, notes
 * and an attachment. Connection and login values are read from LocalStore in onCreateView and
 * reused by every call, and each query string goes through AppUtils.encryptAes with a fresh random
 * string before ApiClient sends it. Attachments come from the camera, the gallery or a file
 * picker; the file is uploaded on a background thread, and the file name the server returns is
 * later sent with the request. The chosen leave type decides whether notes and an attachment are
 * required, and the submit handler checks the fields, turns both times into 12-hour values and
 * posts the request. Form state is written in onSaveInstanceState and read back in
 * onActivityCreated, and one shared MessageDialog field both shows results and blocks a new submit
 * while it is visible.
 */
package app.financial2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.TimePickerFragment;

import androidx.activity.result.contract.ActivityResultContracts;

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

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.text.RequestOptions;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.DateUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * Implements FileSelectionListener so that ImagePicker, built in onCreateView with this fragment
 * as its listener, can report picked files through onFileSelected.
 */
public class LeaveRequestFragment extends BaseListFragment implements FileSelectionListener
{

    // false while a submit click is being processed
    public boolean isIdle = true;

    public LocalStore prefs;
    /**
     * Filled from LocalStore in onCreateView. Only employeeId starts as an empty string; the
     * others stay null when the stored maps are missing or lack a key, and a null then shows up as
     * the text "null" in the query strings.
     */
    public String companyCode, branchCode, baseUrl, employeeCode,
            employeePassword, sharedKey, employeeId = "";

    /**
     * Bundles the same connection and login values for ImageUploader, so uploads use what
     * onCreateView read.
     */
    public UserData userData;
    /**
     * Holds the last popup shown. The submit handler treats it being visible as busy, so any open
     * popup blocks a new submit.
     */
    public MessageDialog messageDialog;
    public CustomLinyearRoundImageSecondary attachLayout;
    public CustomTextView uploadText;
    /**
     * The two mandatory markers are shown or hidden by the leave-type choice; loadingIcon is
     * visible while an upload or network call runs.
     */
    public ImageView attachMandatoryIcon, reasonMandatoryIcon, loadingIcon;
    /**
     * Created on the main looper inside processUpload to post the upload result back, so it stays
     * null until the first upload.
     */
    public Handler handler;
    public ImagePicker imagePicker;

    /**
     * imageType and fileType are tags that processUpload compares to pick the upload routine.
     * selectedFileName is the display name of the last picked file, and its extension is reused
     * for generic file uploads.
     */
    public String imageType = "image", fileType = "file", selectedFileName =
            "";
    /**
     * Registered in a field initializer, so registration happens before the fragment starts, which
     * registerForActivityResult requires; the grant map goes to onPermissionResult.
     */
    public ActivityResultLauncher permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));
    /**
     * Requested below API 33. Newer versions ask for mediaPermissions instead.
     */
    public static String[] storagePermissions = new String[]{Manifest
            .permission.READ_EXTERNAL_STORAGE, Manifest.permission
            .WRITE_EXTERNAL_STORAGE,};

    /**
     * Label text rebuilt from pendingImageUri in onConfigurationChanged.
     */
    public String uploadStatusText;
    /**
     * The file that processUpload sends. It is set from the camera output in onActivityResult or
     * from the picked path in onFileSelected.
     */
    public Uri imageUri;

    /**
     * Null until loadSystemCodes succeeds or a saved copy is restored. While it is null, tapping
     * the leave-type row fetches the list instead of toggling it. Its elements are JSONItem.
     */
    public ArrayList leaveTypes;
    public ListView leaveTypeList;
    public CustomTextView leaveTypeText, fromTimeText, toTimeText, dateText;
    /**
     * Parsed from the chosen item's value. Its attachment and notes flags decide which extra
     * fields the submit handler treats as required.
     */
    public RequestOptions leaveTypeInfo;
    public CustomButtonView submitButton;

    public CustomEditTextView reasonEdit;

    /**
     * Month is zero-based, as DatePicker reports it and Calendar.MONTH expects. Until a date is
     * picked these hold day 1, month index 1 and year 2017, while the date text already shows
     * today. Until times are picked, from is 12:00 and to is 0:00.
     */
    public int day = 1, month = 1, year = 2017, fromHour = 12, fromMinute,
            toHour, toMinute;

    /**
     * transactionType is the chosen item's key and is sent as TransInternalType. uploadedFileName
     * is the name the server returned for the last upload; it is sent as Support_documents and
     * checked when an attachment is required.
     */
    public String transactionType, uploadedFileName = "";
    /**
     * Receives the chosen date through init in mDateSetListener.
     */
    public CustomDatePicker _datePickerDialog;

    /**
     * Receives the date chosen in DatePickerFragment, stores it in the day, month and year fields,
     * and shows it after passing it through AppUtils.formatDate and DateFormatter.format.
     */
    public DatePickerCallbacks.DateSetListener mDateSetListener =
            new DatePickerCallbacks.DateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth)
                {
                    setYear(year);
                    setMonth(monthOfYear);
                    setDay(dayOfMonth);

                    // Built from the fields just stored, which hold the same values as the
                    // arguments. The other Calendar fields keep the current time of day.
                    Calendar cald = Calendar.getInstance();
                    cald.set(Calendar.YEAR, getYear());
                    cald.set(Calendar.MONTH, getMonth());
                    cald.set(Calendar.DAY_OF_MONTH, getDay());

                    String str = AppUtils.formatDate(cald);
                    str = DateFormatter.format(str);

                    Logger.info("", "dateStr :::::: " + str);
                    Logger.info("", "year :::::: " + getYear());
                    Logger.info("", "month :::::: " + getMonth());
                    Logger.info("", "day :::::: " + getDay());
                    Logger.info("", "::::::::::::::: :::::: ");

                    setDateText((CustomTextView) rootView
                            .findViewById(R.id.dateTxt));
                    getDateText().setSaveFromParentEnabled(false);
                    getDateText().setSaveEnabled(true);
                    getDateText().setText(str);//keep day , month ,year
                    getDatePicker().init(year, monthOfYear, dayOfMonth, null);

                }
            };

    /**
     * Also compared with imageUri in handleUploadResponse to tell that a camera upload has
     * finished.
     */
    public Uri pendingImageUri = null;//used in when screen rotated after
    // capture picture to return value of Image uri

    public LeaveRequestFragment()
    {
        // Required empty public constructor
    }


    /**
     * Ignores the per-permission map and checks again through hasPermissions. If that reports the
     * set as granted, the source dialog opens; otherwise nothing is shown.
     */
    private void onPermissionResult(Map result) {
        int sdk = Build.VERSION.SDK_INT;

        // From API 33 the set checked is mediaPermissions, matching what requestImagePermission
        // asked for on that version.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else {
            if (hasPermissions(storagePermissions)) {
                showImageSourceDialog();
            }
        }
    }


    /**
     * Runs after onCreateView, so the views it writes to already exist. It reads back what
     * onSaveInstanceState wrote, under the same keys.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
        {
            leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            dateText.setText(savedInstanceState.getString("dateTextView"));
            reasonEdit.setText(savedInstanceState.getString("reasonEdTextView"));
            employeeId = savedInstanceState.getString("EmployeeID");
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            transactionType = savedInstanceState.getString("transactionInternalType");

            // Restoring the saved list avoids a second network fetch. The adapter is rebuilt
            // because the ListView is a new instance.
            if (savedInstanceState.containsKey("leaveSystemCodes"))
            {
                leaveTypes = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                LeaveActionAdapter customAdapter = new LeaveActionAdapter(leaveTypes, getActivity(), true);
                leaveTypeList.setAdapter(customAdapter);
                fitListHeightMax5(customAdapter, leaveTypeList);
            }

            // pendingImageUri is restored so that onConfigurationChanged and handleUploadResponse
            // still see the captured image.
            String strURI = savedInstanceState.getString("imageUri");
            if (strURI != null)
            {
                pendingImageUri = Uri.parse(strURI);
            }
        }
    }

    /**
     * Handles three request codes: 1000 for the all-files access screen, 100 for the camera
     * started in showImageSourceDialog, and 200, which the gallery chooser and openFilePicker
     * share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data)
    {
        // Reapplies the stored app locale before any text or toast is shown.
        AppUtils.applyStoredLocale(getActivity());

        // Only checked on API 30 and later, where Environment.isExternalStorageManager exists.
        // resultCode is not used here because the grant is read directly.
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if (Environment.isExternalStorageManager())
            {
                // permission granted, proceed with file picker
                openFilePicker();
            }
            else
            {
                // permission denied, so handle the issue
                Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == 100 && resultCode ==
                Activity.RESULT_OK)
        {
            try
            {
                // Rebuilds the same path that showImageSourceDialog gave the camera, using the
                // name it stored through ImageUploader.saveImageName. That name must be saved
                // before the camera starts, or this lookup misses the photo.
                File root = new File(getActivity()
                        .getApplicationContext()
                        .getExternalFilesDir(Environment
                                .DIRECTORY_PICTURES), "MyCustomApp");
                // A failure to create the directory is only logged; the exists check below decides
                // what happens.
                if (!root.exists())
                {
                    if (!root.mkdirs())
                    {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }

                File file = new File(root.getPath() + File.separator +
                        ImageUploader.getImageName(getActivity()));
                // A camera that returns OK without writing the file lands in the else branch,
                // which only logs.
                if (file.exists())
                {
                    // Both fields get the same Uri. handleUploadResponse later uses their equality
                    // to show the saved name.
                    imageUri = pendingImageUri = Uri.fromFile(file);

                    try
                    {
                        // When showNoInternetDialog returns true, the upload is skipped and the
                        // photo stays on disk.
                        if (AppUtils.showNoInternetDialog(getActivity()))
                            return;
                        // Shows the saved name with its first ten characters removed. A name
                        // shorter than that throws, and the catch below only logs it.
                        uploadText.setText(ImageUploader
                                .getImageName(getActivity())
                                .substring(
                                        10));

                        // Camera photos always go up as the image type with a jpg extension,
                        // matching the .jpg name given to the capture file.
                        uploadImage(imageType, "camera", "jpg");
                    }

                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Logger.warning("IMAGE_URI", "File not found");
                }
            }

            catch (Exception ex)
            {
                // A failure while showing the toast is only logged.
                try
                {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Error while " +
                                    "capture " +
                                    "image ",
                            Toast.LENGTH_LONG).show();
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (requestCode == 200 && resultCode
                == Activity.RESULT_OK)
        {
            // A result without an Intent carries no Uri, so an error toast is shown instead.
            if (data == null)
            {
                Toast.makeText(getActivity(),
                        "Error while load " +
                                "image ",
                        Toast.LENGTH_LONG).show();
                return;
            }

            try
            {
                // Hands the picked Uri and the API level to ImagePicker. Any exception from it is
                // dropped, so a failed pick shows nothing.
                imagePicker.handleResult(data.getData(), Build.VERSION.SDK_INT);
            }
            catch (Exception ignore)
            {

            }
        }
    }


    /**
     * Called when the hosting activity handles a configuration change itself instead of being
     * recreated. It refreshes the upload label from pendingImageUri.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Logger.info("onConfigurationChanged", "onConfigurationChanged");

        uploadStatusText = AppUtils.getFilePathFromUri(pendingImageUri, getActivity());

        // The view is looked up again before writing. The label becomes the resolved path of the
        // captured image, not its trimmed name.
        uploadText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadText.setText(uploadStatusText);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value =" +
                " " + uploadStatusText);
    }


    /**
     * Builds the whole form. It reads settings and login values, wires the leave-type list, the
     * date and time pickers, the attachment chooser and the submit button, and then calls onSetup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        rootView = (ViewGroup) inflater.inflate(R.layout.employee_leave_layout,
                container, false);
        // The activity is passed twice, and this fragment is passed as the FileSelectionListener.
        imagePicker = new ImagePicker(getActivity(), this,  getActivity());
        // getArguments() must be non-null and hold an EmployeeID entry. That value is sent as
        // Subordinate.
        employeeId = getArguments().getString("EmployeeID");


        uploadText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        attachLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);
        attachMandatoryIcon = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        reasonMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotory_reason);

        prefs = new LocalStore(getActivity());
        // A missing settings or login map leaves the related fields null. The URL used for calls
        // is read again from settings in loadSystemCodes and submitLeaveRequest.
        HashMap<String, String> settings = prefs.getSettingsValues();
        if (settings != null)
        {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            baseUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }
        HashMap<String, String> login = prefs.getLoginValues();
        if (login != null)
        {
            employeeCode = login.get("employeeCode");
            employeePassword = login.get("employeePassword");
        }
        userData = new UserData();
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        //----------------- Leave Types
        LinearLayout leaveTypeLinear = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearLayout);
        leaveTypeText = (CustomTextView) rootView.findViewById(R.id.leaveTypeTxt);
        leaveTypeList = (ListView) rootView.findViewById(R.id.leaveTypeListView);

        // Tapping the outer layout or the scroll area closes the leave-type list and hides the
        // keyboard, so a tap outside the list dismisses it.
        View parentLayout = (View) rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = (View) rootView.findViewById(R.id.scroll);

        parentLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                leaveTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        scroll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                leaveTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // Asks the parent not to intercept touches so the list can scroll inside the scrolling
        // form. Returning false lets the ListView still handle the touch itself.
        leaveTypeList.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        leaveTypeList.setOnItemClickListener(new AdapterView
                .OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapter, View v,
                                    int position, long arg3)
            {
                // Item values are JSON text. When the value contains "desc", the description is
                // extracted for display.
                String systemCodeValue = ((JSONItem) getLeaveTypes().get(position)).getValue();

                if (systemCodeValue.contains("desc"))
                {
                    systemCodeValue = RequestJsonParser.getDesc(systemCodeValue);
                }

                // An empty description becomes a single space. Its length of 1 passes the empty
                // check on submit, so choosing any item satisfies the leave-type requirement.
                if (systemCodeValue.equals("")) systemCodeValue = " ";

                leaveTypeText.setText(systemCodeValue);

                // The item's key, not the shown text, becomes TransInternalType.
                setTransactionType(((JSONItem) getLeaveTypes().get(position)).getKey());
                leaveTypeList.setVisibility(View.GONE);
                // Parsed again from the raw value. A null result counts as neither attachment nor
                // notes being required.
                leaveTypeInfo = RequestOptions.fromJson(((JSONItem) getLeaveTypes().get
                        (position)).getValue());

                if (leaveTypeInfo != null && leaveTypeInfo.isAttachment())
                {
                    // setItAsMandatory and setItAsSecondary restyle the attach box, and the icon
                    // marks the field as required.
                    attachLayout.setItAsMandatory(getActivity());
                    attachMandatoryIcon.setVisibility(View.VISIBLE);

                }
                else
                {
                    attachLayout.setItAsSecondary(getActivity());
                    attachMandatoryIcon.setVisibility(View.INVISIBLE);
                }

                if (leaveTypeInfo != null && leaveTypeInfo.isNotes())
                {
                    reasonMandatoryIcon.setVisibility(View.VISIBLE);

                }
                else
                {
                    reasonMandatoryIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        leaveTypeLinear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While offline, nothing is fetched and the list is not toggled.
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;

                // The first tap loads the list, and loadSystemCodes then shows it. Later taps only
                // toggle its visibility.
                if (getLeaveTypes() == null)
                {
                    String url = getBaseUrl();

                    // A plain query string, which loadSystemCodes passes through encryptAes before
                    // sending. The language prefix comes from a string resource, so it follows the
                    // active locale.
                    String params = getResources().getString(R.string
                            .language) + "&companyCode=" +
                            getCompanyCode() + "&branchCode=" + getBranchCode() + "&sharedKey=" + getSharedKey
                            () + "&employeeCode=" + getEmployeeCode() +
                            "&password=" + getEmployeePassword() + "&Type=MSS&systemCodeType=33&sourceChannel" +
                            "=" + AppConstants.platform + "&getMandatory=1&return=2";

                    requestSystemCodes(params);
                }
                else
                {
                    if (leaveTypeList.getVisibility() == View.GONE)
                    {
                        leaveTypeList.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        leaveTypeList.setVisibility(View.GONE);
                    }
                }
            }
        });

        //------------- end

        // date and time
        _datePickerDialog = new CustomDatePicker(getActivity());
        LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        // With saving from the parent turned off, the view hierarchy does not restore this text;
        // the date comes back through the "dateTextView" key in onActivityCreated instead.
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);

        LinearLayout fromTimeLayout = (LinearLayout) rootView.findViewById(R.id.fromTimeLinearLayout);
        fromTimeText = (CustomTextView) rootView.findViewById(R.id.fromTimeTxt);
        fromTimeText.setSaveFromParentEnabled(false);
        fromTimeText.setSaveEnabled(true);

        fromTimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogFragment newFragment = createPickerDialog(200);
                newFragment.show(getChildFragmentManager(), "fromtime");

            }
        });

        LinearLayout toTimeLayout =
                (LinearLayout) rootView.findViewById(R.id.toTimeLinearLayout);
        toTimeText = (CustomTextView) rootView.findViewById(R.id.toTimeTxt);
        toTimeText.setSaveFromParentEnabled(false);
        toTimeText.setSaveEnabled(true);
        loadingIcon = (ImageView) rootView.findViewById(R.id.loadingImageView);
        toTimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Create an instance of the dialog fragment and show it
                DialogFragment newFragment = createPickerDialog(300);
                newFragment.show(getChildFragmentManager(), "totime");

            }
        });

        // The date text starts at today, while day, month and year keep their defaults until a
        // date is picked.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        dateText.setText(DateFormatter.format(AppUtils.formatDate(calendar)));

        dateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Create an instance of the dialog fragment and show it
                DialogFragment newFragment = createPickerDialog(100);
                // The "date" tag is what the restore block below looks up.
                newFragment.show(getChildFragmentManager(), "date");
            }
        });

        // After recreation, a DatePickerFragment that was still open is brought back by the child
        // fragment manager. It gets mDateSetListener again so that a date picked in it reaches
        // this instance's fields.
        if (savedInstanceState != null)
        {
            DatePickerFragment dpFragment =
                    (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (dpFragment != null)
            {
                dpFragment.setDateSetListener(mDateSetListener);
            }
        }

        attachLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runtime permissions exist from API 23, so older versions open the source dialog
                // straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    requestImagePermission(getActivity());
                }
                else
                {
                    showImageSourceDialog();
                }
            }
        });


        // One watcher per row clears its error border once the text becomes non-blank. For these
        // text views the border sits on the row's parent.
        FieldTextWatcher fl = new FieldTextWatcher(leaveTypeText, leaveTypeLinear);
        leaveTypeText.addTextChangedListener(fl);

        fl = new FieldTextWatcher(dateText, dateLayout);
        dateText.addTextChangedListener(fl);


        fl = new FieldTextWatcher(fromTimeText, fromTimeLayout);
        fromTimeText.addTextChangedListener(fl);

        fl = new FieldTextWatcher(toTimeText, toTimeLayout);
        toTimeText.addTextChangedListener(fl);



        //----- reason
        LinearLayout reasonLayout =
                (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
        reasonEdit = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);



        //----- Submit
        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        // Marks every empty or missing required field, stops with one popup if any are found,
        // checks that the two times differ, then builds the query and sends the leave request.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A visible popup counts as busy, so taps while an error or result dialog is up do
                // nothing.
                boolean isBusy = false;

                if (getProgressDialog() != null && getProgressDialog()
                        .isVisible())
                {
                    isBusy = true;
                }

                if (isBusy)
                {
                    return;
                }

                isIdle = false;

                boolean anyErrors = false;
                // Each required row's parent gets the error border when empty and the normal
                // border when filled. All checks run before deciding, so every problem is marked
                // at once.
                if (leaveTypeText.getText().length() == 0)
                {
                    ((ViewGroup) leaveTypeLinear.getParent()).setBackground
                            (AppUtils.createBorderDrawable(getActivity()));
                    anyErrors = true;
                }
                else
                {
                    ((ViewGroup) leaveTypeLinear.getParent()).setBackground
                            (getResources()
                                    .getDrawable(R.drawable.salary_year_border));
                }

                if (getDateText().getText().length() == 0)
                {
                    ((ViewGroup) dateLayout.getParent()).setBackground
                            (AppUtils.createBorderDrawable(getActivity()));
                    anyErrors = true;
                }
                else
                {
                    ((ViewGroup) dateLayout.getParent()).setBackground
                            (getResources()
                                    .getDrawable(R.drawable.salary_year_border));
                }

                if (fromTimeText.getText().length() == 0)
                {
                    ((ViewGroup) fromTimeLayout.getParent()).setBackground
                            (AppUtils.createBorderDrawable(getActivity()));
                    anyErrors = true;
                }
                else
                {
                    ((ViewGroup) fromTimeLayout.getParent()).setBackground
                            (getResources()
                                    .getDrawable(R.drawable.salary_year_border));
                }

                if (toTimeText.getText().length() == 0)
                {
                    ((ViewGroup) toTimeLayout.getParent()).setBackground
                            (AppUtils.createBorderDrawable(getActivity()));
                    anyErrors = true;
                }
                else
                {
                    ((ViewGroup) toTimeLayout.getParent()).setBackground
                            (getResources()
                                    .getDrawable(R.drawable.salary_year_border));
                }

                try
                {
                    // The attachment counts as present only when uploadedFileName is non-blank.
                    // That happens after an upload whose response had status "1" and a fileName.
                    if (leaveTypeInfo != null && leaveTypeInfo.isAttachment())
                    {
                        getUploadText().addTextChangedListener(new
                                FieldTextWatcher(getUploadText(), attachLayout));

                        if (getUploadedFileName().trim().length() != 0)
                        {
                            ((ViewGroup) attachLayout.getParent())
                                    .setBackground
                                            (getResources().getDrawable(R.drawable.salary_year_border));

                        }else{

                            ((ViewGroup) attachLayout.getParent()).setBackground
                                    (AppUtils.createBorderDrawable(getActivity()));
                            anyErrors = true;
                        }

                    }

                }

                catch (Exception e)
                {
                    ((ViewGroup) attachLayout.getParent()).setBackground
                            (AppUtils.createBorderDrawable(getActivity()));
                    anyErrors = true;
                }


                try
                {
                    // Notes required by the leave type must be non-blank. Unlike the other rows,
                    // the border is set on reasonLayout itself, which is why FieldTextWatcher
                    // handles the edit-text form differently.
                    if (leaveTypeInfo != null && leaveTypeInfo.isNotes())
                    {
                        reasonEdit.addTextChangedListener(new FieldTextWatcher(reasonEdit, reasonLayout));

                        if (reasonEdit.getText().toString().trim().length() != 0){
                            reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                        }else{

                            reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            anyErrors = true;
                        }

                    }

                }

                catch (Exception e)
                {
                    reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    anyErrors = true;
                }

                // All problems are reported in one popup, and isIdle goes back to true so the form
                // can be submitted again.
                if (anyErrors)
                {
                    setProgressDialog(new MessageDialog(getActivity(),
                            ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2));
                    getProgressDialog().show(getChildFragmentManager(),
                            "popup");

                    isIdle = true;

                    return;
                }

                // validations if not have erors
                Calendar todayCal = Calendar.getInstance();
                todayCal.setTime(new Date());

                Calendar reqDate = Calendar.getInstance();
                reqDate.set(Calendar.YEAR, getYear());
                reqDate.set(Calendar.MONTH, getMonth());
                reqDate.set(Calendar.DAY_OF_MONTH, getDay());

                // cal1 and cal2 get the picked day and times here, but setTime further down
                // replaces all of their fields with the parsed clock times.
                Calendar cal1 = Calendar.getInstance();
                cal1.set(Calendar.YEAR, getYear());
                cal1.set(Calendar.MONTH, getMonth());
                cal1.set(Calendar.DAY_OF_MONTH, getDay());
                cal1.set(Calendar.HOUR_OF_DAY, getFromHour());
                cal1.set(Calendar.MINUTE, getFromMinute());

                Calendar cal2 = Calendar.getInstance();
                cal2.set(Calendar.YEAR, getYear());
                cal2.set(Calendar.MONTH, getMonth());
                cal2.set(Calendar.DAY_OF_MONTH, getDay());
                cal2.set(Calendar.HOUR_OF_DAY, getToHour());
                cal2.set(Calendar.MINUTE, getToMinute());

                // The offline check comes after validation, so empty fields are marked even
                // without a connection.
                if (AppUtils.showNoInternetDialog(getActivity()))
                {
                    isIdle = true;
                    return;
                }

                String notes = "";
                try
                {
                    // Notes pass through TextSanitizer before going into the query. If reading or
                    // sanitizing throws, an empty string is sent.
                    notes = reasonEdit.getTextValue();
                    notes = TextSanitizer.sanitize(notes);

                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }


                // Equality is checked on the stored hour and minute fields after
                // DateFormatter.format. Picking 9:05 for both ends shows the timeError popup and
                // stops.
                String time1Hour = DateFormatter.format(getFromHour() + "");
                String time1Minute = DateFormatter.format(getFromMinute() + "");
                String time2Hour = DateFormatter.format(getToHour() + "");
                String time2Minute = DateFormatter.format(getToMinute() + "");
                final String fromTime = time1Hour + ":" + time1Minute;
                String toTime = time2Hour + ":" + time2Minute;

                if (fromTime.equals(toTime))
                {
                    setProgressDialog(new MessageDialog(getActivity(),
                            R.string.timeError, 2));
                    getProgressDialog().show(getChildFragmentManager(), "pop");
                    isIdle = true;
                    return;
                }

                // The pattern H:mm matches what the time listeners write, for example "14:05". If
                // parsing fails, the date stays at the current moment.
                DateFormat format = new SimpleDateFormat("H:mm");
                Date startDate = new Date();
                Date endDate = new Date();

                try
                {
                    startDate = format.parse(fromTimeText.getText().toString());
                    endDate = format.parse(toTimeText.getText().toString());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // From here on, cal1 and cal2 hold the parsed times on the parser's base day.
                cal1.setTime(startDate);
                cal2.setTime(endDate);

                int hour1 = cal1.get(Calendar.HOUR_OF_DAY);
                int min1 = cal1.get(Calendar.MINUTE);

                // Converts to a 12-hour clock: 14 becomes 2, while 12 stays 12 and 0 stays 0. The
                // Calendar keeps the 24-hour value, which is what getAmPm receives. For 14:05 this
                // gives hour1 2 and min1 5.
                if (hour1 > 12) hour1 = hour1 - 12;

                int hour2 = cal2.get(Calendar.HOUR_OF_DAY);
                int min2 = cal2.get(Calendar.MINUTE);
                if (hour2 > 12) hour2 = hour2 - 12;

                // TransactionDate is the shown date text passed through DateFormatter, not the
                // day, month and year fields.
                String date = getDateText().getText().toString();
                date = DateFormatter.format(date);

                // A plain query string that submitLeaveRequest passes through encryptAes. Each
                // time is built from the text "hour:minute", read by getHourDigits and
                // getMinuteDigits, plus the getAmPm marker; for 14:05 that text is "2:5".
                // Support_documents is empty when nothing was uploaded.
                String params = getResources().getString(R.string.language) + "&companyCode=" + getCompanyCode
                        () + "&branchCode=" + getBranchCode() + "&sharedKey=" + getSharedKey() + "&employeeCode=" +
                        "" + getEmployeeCode() + "&password=" +
                        "" + getEmployeePassword() + "&Subordinate=" + "" +
                        "" + employeeId + "&RemoteTransType=9" +
                        "&TransactionDate=" +
                        "" + date + "&from_time=" +
                        AppUtils.getHourDigits(hour1 + ":" + min1) + ":" +
                        AppUtils.getMinuteDigits(hour1 + ":" + min1) + " " +
                        AppUtils.getAmPm(cal1) + "&to_time=" +
                        AppUtils.getHourDigits(hour2 + ":" + min2) + ":" +
                        AppUtils.getMinuteDigits(hour2 + ":" + min2) + " " +
                        AppUtils.getAmPm(cal2) +
                        "&Notes=" + notes +
                        "&sourceChannel=" + AppConstants.platform +
                        "&TransInternalType=" + getTransactionType() +
                        "&Support_documents=" + getUploadedFileName() + "&return=2";

                String url = getBaseUrl();
                sendLeaveRequest(params);
            }
        });


        // Called once every view and listener is wired.
        onSetup();

        return rootView;
    }

    /**
     * Empty. It is posted to the main thread after each upload result and has no effect.
     */
    public static void doNothing()
    {
    }


    @Override
    public void onPause()
    {
        super.onPause();
        if (handler != null)
        {
            handler.removeCallbacks(null);
        }
    }

    /**
     * Only grantResults[0] is checked. permissionLauncher does not use code 1; its results go to
     * onPermissionResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[]
                                                   grantResults)
    {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED)
        {
            showImageSourceDialog();
        }


    }

    /**
     * Keys here must match those read in onActivityCreated. leaveTypes is stored as a Serializable
     * list and the image Uri as its string form.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        //Save the fragment's state here
        outState.putString("leaveTypeTextView",
                leaveTypeText.getText().toString());
        outState.putString("dateTextView", dateText.getText().toString());
        outState.putString("reasonEdTextView",
                reasonEdit.getText().toString());
        outState.putString("fromTimeTextView",
                fromTimeText.getText().toString());
        outState.putString("toTimeTextView", toTimeText.getText().toString());
        outState.putInt("from_hour", fromHour);
        outState.putInt("from_minute", fromMinute);
        outState.putInt("to_hour", toHour);
        outState.putInt("to_minute", toMinute);
        outState.putString("EmployeeID", employeeId);
        outState.putInt("day", day);
        outState.putInt("month", month);
        outState.putInt("year", year);
        outState.putString("transactionInternalType", transactionType);

        if (leaveTypes != null)
        {
            outState.putSerializable("leaveSystemCodes", leaveTypes);
        }
        if (pendingImageUri != null)
        {
            outState.putString("imageUri", pendingImageUri.toString());
        }
    }

    // handle new picker
    public DialogFragment createPickerDialog(int dialogId)
    {

        // Ids: 100 is the date picker, 200 the from-time picker and 300 the to-time picker. Each
        // picker opens on the value already shown, or on now if that text is empty. Any other id,
        // including -1, returns null.
        DialogFragment dfragment = null;
        Calendar cal = Calendar.getInstance();

        switch (dialogId)
        {
            case 100:
                // The text written by onCreateView and mDateSetListener comes from
                // AppUtils.formatDate and is read back here through AppUtils.parseDate.
                if (!dateText.getText().toString().equals(""))
                    cal.setTime(AppUtils
                            .parseDate(dateText.getText().toString()));
                dfragment = new DatePickerFragment(getActivity(), mDateSetListener,
                        cal.get
                                (Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;

            case 200:
                // The shown time, such as "9:05", is read back with AppUtils.parseTime24 so the
                // picker opens on it.
                if (!fromTimeText.getText().toString().equals(""))
                    cal.setTime(AppUtils.parseTime24(fromTimeText.getText()
                            .toString()));

                TimePickerFragment tpFragment = new TimePickerFragment(getActivity(), 3,
                        fromTimeListener, cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), false);
                return tpFragment;

            case 300:
                if (!toTimeText.getText().toString().equals(""))
                    cal.setTime(AppUtils.parseTime24(toTimeText.getText().toString()));

                TimePickerFragment tpFragment2 = new TimePickerFragment(getActivity(), 3,
                        toTimeListener, cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), false);
                return tpFragment2;

            case -1:
                break;
        }

        return dfragment;

    }

    /**
     * Stores the picked 24-hour hour and minute and shows them as the hour plus a two-digit
     * minute. For example 9 and 5 become "9:05", the H:mm form the submit handler parses.
     */
    public TimePickerDialog.OnTimeSetListener fromTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour,
                              int selectedMinute)
        {
            setFromHour(selectedHour);
            setFromMinute(selectedMinute);

            fromTimeText.setSaveFromParentEnabled(false);
            fromTimeText.setSaveEnabled(true);
            fromTimeText.setText(selectedHour + ":" + DateUtils.padLeft
                    ("" + selectedMinute, 2, '0'));
        }

    };

    /**
     * Works like fromTimeListener for the end time. The view is fetched again into a local
     * variable that shadows the field.
     */
    public TimePickerDialog.OnTimeSetListener toTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour,
                              int selectedMinute)
        {
            setToHour(selectedHour);

            setToMinute(selectedMinute);

            CustomTextView toTimeText =
                    (CustomTextView) rootView.findViewById(R.id.toTimeTxt);
            toTimeText.setSaveFromParentEnabled(false);
            toTimeText.setSaveEnabled(true);
            toTimeText.setText(selectedHour + ":" + DateUtils.padLeft("" + selectedMinute, 2, '0'));

        }

    };

    /**
     * Offers three sources: the positive button starts the camera under request 100, the negative
     * button picks any file and the neutral button picks a gallery image, both under request 200.
     * Labels come from AppUtils.getImageSourceLabel with indices 1 to 5.
     */
    public void showImageSourceDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {

                File root = new File(getActivity()
                        .getApplicationContext().getExternalFilesDir(Environment
                                .DIRECTORY_PICTURES),
                        "MyCustomApp");
                if (!root.exists())
                {
                    if (!root.mkdirs())
                    {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }


                // The random name is stored before the camera starts so that onActivityResult,
                // which gets no file path back from the camera, can rebuild the same path.
                String str = "Images_" + AppUtils.generateRandomString() + ".jpg";


                ImageUploader.saveImageName(getActivity(), str);

                File file = new File(root.getPath() + File.separator + str);

                Intent imageCaptureIntent =
                        new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The authority must match a FileProvider declared as the package name plus
                // ".provider", or getUriForFile throws. The camera app writes the photo through
                // this content Uri.
                Uri photoURI = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName
                                () + ".provider", file);

                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        photoURI);
                // Extra that asks the camera to use portrait orientation.
                imageCaptureIntent.putExtra("android.intent.extra" +
                        ".screenOrientation", ActivityInfo
                        .SCREEN_ORIENTATION_PORTRAIT);

                startActivityForResult(imageCaptureIntent, 100);
            }
        });
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(),
                3), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                openFilePicker();
            }
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity()
                , 4), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Picked images come back under request code 200, the same path that
                // openFilePicker uses.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                String title = AppUtils.getImageSourceLabel(getActivity(), 5);

                Intent chooser = Intent.createChooser(photoPickerIntent,
                        title);
                startActivityForResult(chooser, 200);
            }
        });


        AlertDialog dialog = builder.show();
        AppUtils.styleDialog(dialog, getActivity());
    }

    /**
     * Receives the local path of a picked file, shows its name, and uploads it as an image or as a
     * generic file depending on that name.
     */
    @Override
    public void onFileSelected(String fileName, boolean isImageFile, boolean isBackFacing, boolean wasTakenFromGallery, String error) {

        try {
            // pendingImageUri is left unchanged, so after a gallery upload handleUploadResponse
            // keeps the picked name in uploadText.
            imageUri = Uri.fromFile(new File(fileName));

             selectedFileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);


            uploadText.setText(selectedFileName);

            // The extension is the text after the last dot: "scan.final.PDF" gives "PDF", and a
            // name without a dot gives the whole name.
            String[] ext = selectedFileName.split("\\.");
            String extension = ext[ext.length - 1];
            Logger.debug("extension", extension);

            if (AppUtils.showNoInternetDialog(getActivity()))
                return;
            // Lowercases the name and looks for image markers anywhere in it. "report.pdf" goes up
            // as a file and "Photo.JPG" as an image.
            if (!selectedFileName.toLowerCase().contains(".png") &&
                    !selectedFileName.toLowerCase().contains(".jpg") &&
                    !selectedFileName.toLowerCase().contains("jpeg") &&
                    !selectedFileName.toLowerCase().contains("bmp") &&
                    !selectedFileName.toLowerCase().contains("gif"))
            {

                uploadImage(fileType, "gallery", extension);
            }
            else
            {
                uploadImage(imageType, "gallery", extension);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Below API 33, the launcher starts only when neither storage permission is granted; on 33 and
     * later, only when none of the three media permissions is granted. Otherwise the source dialog
     * opens at once.
     */
    public void requestImagePermission(Activity activity)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                //Permission not granted
                permissionLauncher.launch(storagePermissions);
            }
            else
            {
                showImageSourceDialog();
            }
        }
        else
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)
            {
                //Media permissions are not granted
                permissionLauncher.launch(mediaPermissions);
            }
            else
            {
                showImageSourceDialog();
            }
        }

    }

    /**
     * Allows any MIME type, openable and local only. The result arrives under request code 200,
     * together with gallery picks.
     */
    public final void openFilePicker()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }


    /**
     * Shows the loader and runs processUpload on a new single-thread executor. shutdown lets that
     * one queued task finish and then ends the thread, so each upload gets its own thread.
     */
    public void uploadImage(String fileType1, String uploadSource, String extension)
    {
        loadingIcon.setVisibility(View.VISIBLE);
        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() -> processUpload(fileType1, uploadSource, extension));
        uploadExecutor.shutdown();
    }

    /**
     * Runs off the main thread and picks an ImageUploader routine: camera images go through
     * uploadImageJpg, gallery images through uploadImageWithFallback with the extension, and other
     * files through uploadProfileImage with the text after the last dot of selectedFileName. Any
     * other combination, or an exception, leaves result empty.
     */
    private void processUpload(String fileType1, String uploadSource, String extension) {
        // Bound to the main looper so that the result handling touches views on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        String result = "";

        try
        {
            if (fileType1.equals(imageType) && uploadSource.equals("camera"))
            {
                result = ImageUploader.uploadImageJpg(imageUri,
                        getActivity(), baseUrl, userData, true);
            }
            else if (fileType1.equals(imageType) && uploadSource.equals("gallery"))
            {
                result = ImageUploader.uploadImageWithFallback(imageUri,
                        getActivity(), baseUrl, userData, false, extension);
            }
            else if (fileType1.equals(fileType))
            {
                result = ImageUploader.uploadProfileImage(imageUri, getActivity(), baseUrl,
                        userData,
                        selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
            }


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Copied into a final local so the lambda can capture it.
        String finalResult = result;
        handler.post(() ->
        {
            handleUploadResponse(finalResult);
        });

        handler.post(() ->
        {
            doNothing();
        });
    }

    /**
     * Runs on the main thread: it hides the loader and reads the JSON reply. An empty result fails
     * to parse, shows unknownError and clears the label. A status other than "1" shows the server
     * message, or the status itself, and clears the label. On success, fileName is stored in
     * uploadedFileName.
     */
    private void handleUploadResponse(String result) {
        loadingIcon.setVisibility(View.GONE);
        try {
            // A null result shows a plain error popup and leaves the label as it was.
            if (result == null || result.length() < 0) {
                setProgressDialog(new MessageDialog(getActivity(),
                        "Error", 2));
                getProgressDialog().show(getChildFragmentManager(),
                        "pop");
                return;
            }

            JSONObject json = new JSONObject(result);

            String status = json.getString("status");

            if (!status.equals("1")) {
                setProgressDialog((new MessageDialog(getActivity(),
                        json.has("message") ? json.getString("message") : status, 2)));
                getProgressDialog().show(getChildFragmentManager(),
                        "pop");
                uploadText.setText("");
                return;
            }

            // Without a fileName key, uploadedFileName keeps its previous value.
            if (json.has("fileName")) {
                uploadedFileName = json.getString("fileName");
            }
        } catch (JSONException e) {
            e.printStackTrace();

            // The popup is only shown while the fragment is attached, since the reply can arrive
            // after it has left.
            if (isAdded()) {
                setProgressDialog(new MessageDialog(getActivity(),
                        R.string.unknownError, 2));
                getProgressDialog().show(getChildFragmentManager(),
                        "pop");
            }
            uploadText.setText("");
            return;

        } catch (Exception e) {
            e.printStackTrace();

            if (isAdded()) {
                setProgressDialog(new MessageDialog(getActivity(),
                        R.string.unknownError, 2));
                getProgressDialog().show(getChildFragmentManager(),
                        "pop");
            }
            return;
        }

        try {
            // Equal Uris mean a camera capture was uploaded. The label then shows the saved name
            // with its first nine characters removed.
            if (imageUri != null && imageUri.equals(pendingImageUri))
                uploadText.setText(ImageUploader.getImageName(getActivity()).substring(9));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the leave types. The query is passed to AppUtils.encryptAes with a fresh random
     * string, and that string, run through ParamEncoder.encode, fills both of the first two
     * arguments. The URL is read from LocalStore again rather than taken from baseUrl.
     */
    public final void loadSystemCodes(final String params)
    {
        String random = AppUtils.generateRandomAlphanumeric();
        String k1 = AppUtils.encryptAes(params, random);
        HashMap<String, String> settings = prefs.getSettingsValues();
        String url = settings.get("urlSettings");
        loadingIcon.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(random),
                ParamEncoder.encode(random), k1, companyCode, url).enqueue(new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                // A network failure shows unknownError. If showing the dialog throws, a toast with
                // the same text is used instead.
                loadingIcon.setVisibility(View.GONE);
                t.printStackTrace();
                try
                {
                    setProgressDialog(new MessageDialog(getActivity(),
                            getResources().getString(R.string.unknownError),
                            2));
                    getProgressDialog().show(getChildFragmentManager(), "pop");
                }

                catch (Exception e)
                {
                    Toast.makeText(getActivity(),
                            "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                loadingIcon.setVisibility(View.GONE);
                try
                {
                    // Any failure to parse the body, including a missing body on a non-success
                    // response, lands in the catch and shows unknownError.
                    JSONObject json = new JSONObject(response.body());
                    JsonParser parser = new JsonParser();
                    ArrayList items = parser.parseMixedItems(json);
                    setLeaveTypes(items);
                    LeaveActionAdapter customAdapter = new LeaveActionAdapter(getLeaveTypes(), getActivity(), true);
                    leaveTypeList.setAdapter(customAdapter);
                    fitListHeightMax5(customAdapter, leaveTypeList);
                    // The list starts hidden, so after the first load this toggle makes it
                    // visible.
                    if (leaveTypeList.getVisibility() == View.GONE)
                    {
                        leaveTypeList.setVisibility(View.VISIBLE);
                    }

                    else
                    {
                        leaveTypeList.setVisibility(View.GONE);
                    }

                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    if (isAdded())
                    {
                        setProgressDialog(new MessageDialog(getActivity(),
                                R.string.unknownError, 2));
                        getProgressDialog().show(getChildFragmentManager(), "pop");
                    }
                }
            }
        });
    }

    /**
     * Sends the leave request to the remote transaction call, preparing the query the same way
     * loadSystemCodes does. Status "1" shows the server message with 14 as MessageDialog's third
     * argument; anything else shows it with 2. A reply without status or message falls into the
     * catch.
     */
    public final void submitLeaveRequest(String params)
    {
        String random = AppUtils.generateRandomAlphanumeric();
        String k1 = AppUtils.encryptAes(params, random);
        HashMap<String, String> settings = prefs.getSettingsValues();
        String url = settings.get("urlSettings");
        loadingIcon.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getRemoteTransactionEntryAPI(ParamEncoder.encode(random),
                ParamEncoder.encode(random), k1, companyCode, url).enqueue(new Callback<String>()
        {
            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                loadingIcon.setVisibility(View.GONE);
                t.printStackTrace();
                try
                {
                    setProgressDialog(new MessageDialog(getActivity(),
                            getResources().getString(R.string.unknownError),
                            2));
                    getProgressDialog().show(getChildFragmentManager(), "pop");
                }

                catch (Exception e)
                {
                    Toast.makeText(getActivity(),
                            "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                loadingIcon.setVisibility(View.GONE);
                try
                {
                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject json = new JSONObject(result);
                    if (json.getString("status").equals("1"))
                    {
                        setProgressDialog(new MessageDialog(getActivity(),
                                json.getString("message"), 14));
                        getProgressDialog().show(getChildFragmentManager(),
                                "pop");
                    }
                    else
                    {
                        setProgressDialog(new MessageDialog(getActivity(),
                                json.getString("message"), 2));
                        getProgressDialog().show(getChildFragmentManager(),
                                "pop");
                    }

                }

                catch (Exception e)
                {
                    e.printStackTrace();
                    if (isAdded())
                    {
                        setProgressDialog(new MessageDialog(getActivity(),
                                R.string.unknownError, 2));
                        getProgressDialog().show(getChildFragmentManager(), "pop");
                    }
                }
            }
        });
    }

    /**
     * Left empty; this screen loads its list through loadSystemCodes.
     */
    @Override
    public void onListLoaded(ArrayList data, boolean noresult,
                             String decodedStr)
    {

    }

    // check empty fields
    //-----------------------
    public class FieldTextWatcher implements TextWatcher
    {
        /**
         * Only one of editText and textView is set, depending on the constructor. A non-null
         * editText tells afterTextChanged which background to reset.
         */
        public CustomEditTextView editText;
        public CustomTextView textView;
        public LinearLayout ll;

        /**
         * For the text-view rows, whose error border sits on the row's parent.
         */
        public FieldTextWatcher(CustomTextView editText, LinearLayout ll)
        {
            textView = editText;
            this.ll = ll;
        }

        /**
         * For reasonEdit, whose error border sits on reasonLayout itself.
         */
        public FieldTextWatcher(CustomEditTextView editText, LinearLayout ll)
        {
            this.editText = editText;
            this.ll = ll;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {

            // Only non-blank text resets the border. Clearing a field does not mark it again until
            // the next submit.
            if (s.toString().trim().length() > 0)
            {
                if (ll != null && editText != null)
                {
                    ll.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                else if (ll != null)
                {
                    ((ViewGroup) ll.getParent()).setBackground(getResources()
                            .getDrawable(R.drawable.salary_year_border));
                }
                else
                {
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }

        }
    }

    /**
     * Upload activity is shown with loadingIcon instead, so these listener callbacks stay empty.
     */
    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadProgress(int progress) {

    }

    @Override
    public void onFinished() {

    }
    //-----------------------//

    // getters and setters

    private String getTransactionType()
    {
        return transactionType;
    }

    /**
     * The setters here return the value they store.
     */
    private String setTransactionType(String transactionType)
    {
        this.transactionType = transactionType;
        return transactionType;
    }

    private ArrayList setLeaveTypes(ArrayList parameter)
    {
        leaveTypes = parameter;
        return parameter;
    }

    private ArrayList getLeaveTypes()
    {
        return leaveTypes;
    }

    private CustomDatePicker getDatePicker()
    {
        return _datePickerDialog;
    }

    private CustomTextView setDateText(CustomTextView dateText)
    {
        this.dateText = dateText;
        return dateText;
    }


    private CustomTextView getDateText()
    {
        return dateText;
    }

    /**
     * Thin wrapper over submitLeaveRequest.
     */
    private void sendLeaveRequest(String parameter)
    {
        submitLeaveRequest(parameter);
    }

    private int setYear(int year)
    {
        this.year = year;
        return year;
    }

    private int getYear()
    {
        return year;
    }

    private int setFromMinute(int fromMinute)
    {
        this.fromMinute = fromMinute;
        return fromMinute;
    }

    private int getFromMinute()
    {
        return fromMinute;
    }

    private int setDay(int day)
    {
        this.day = day;
        return day;
    }

    private int getDay()
    {
        return day;
    }

    private int getFromHour()
    {
        return fromHour;
    }

    private int setFromHour(int parameter)
    {
        fromHour = parameter;
        return parameter;
    }

    private String getBaseUrl()
    {
        return baseUrl;
    }

    private String getCompanyCode()
    {
        return companyCode;
    }

    private String getBranchCode()
    {
        return branchCode;
    }

    private int getMonth()
    {
        return month;
    }

    private String getSharedKey()
    {
        return sharedKey;
    }

    private int setMonth(int month)
    {
        this.month = month;
        return month;
    }

    private String getEmployeeCode()
    {
        return employeeCode;
    }

    private String getEmployeePassword()
    {
        return employeePassword;
    }

    /**
     * Thin wrapper over loadSystemCodes.
     */
    private void requestSystemCodes(String parameter)
    {
        loadSystemCodes(parameter);
    }

    private MessageDialog getProgressDialog()
    {
        return messageDialog;
    }

    private MessageDialog setProgressDialog(MessageDialog messageDialog)
    {
        this.messageDialog = messageDialog;
        return messageDialog;
    }

    private CustomTextView getUploadText()
    {
        return uploadText;
    }

    private String getUploadedFileName()
    {
        return uploadedFileName;
    }

    private int setToHour(int parameter)
    {
        toHour = parameter;
        return parameter;
    }

    private int getToHour()
    {
        return toHour;
    }

    private int setToMinute(int toMinute)
    {
        this.toMinute = toMinute;
        return toMinute;
    }

    private int getToMinute()
    {
        return toMinute;
    }


}
