/*
 * Drives a form for filing one overtime request: date, start and end times, an overtime type,
 * optional project, activity and job card, a reason and an attachment, all sent as one encrypted
 * request. Each dropdown list is fetched the first time its row is tapped and cached until a
 * choice above it (date, project or activity) sets it back to null. Camera or picker attachments
 * are uploaded on a background thread, and the server's file name is kept in uploadedFileName for
 * the submit call. Chosen ids live in the text views' tags, which the save and restore methods
 * carry across recreation.
 */
package app.overtime;

import androidx.core.content.ContextCompat;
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
import com.fenrevan.android.mename.bean.UserLogin;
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
import app.text.AppSettings;
import app.text.AttachmentOption;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.ImagePicker;
import app.picker.FileSelectionListener;

/**
 * Form for one overtime request: date, start and end time, overtime type, optional project,
 * activity and job card, and an attachment. It implements OnTouchListener so the dropdown lists
 * can scroll inside the page, and FileSelectionListener to receive picked file paths in onFileSelected().
 */
public class OvertimeRequestFragment extends BaseListFragment
        implements View.OnTouchListener,
        FileSelectionListener {

    /** Holds screen configuration and workflow flags for the overtime form. */
    private AppSettings formConfig;

    /** Selected overtime type and its support for attachment-based workflows. */
    private AttachmentOption selectedOvertimeType;

    /** Resolves picked content URIs to file paths, reported back through onFileSelected(). */
    private ImagePicker imageUploader;

    /** Stored company settings and login values. */
    private LocalStore sessionPrefs;

    /** File name of the picked attachment. */
    private String selectedFileName = "";
    /**
     * Permissions requested through permissionLauncher below Android 13 (TIRAMISU), and checked
     * again in handlePermissionResult on that path.
     */
    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; the callback ignores the per-permission map and rechecks
     * the permissions in handlePermissionResult.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> handlePermissionResult(result));

    /** Day of the selected overtime date. */
    private int day = 1;

    /** Month of the selected overtime date. */
    private int month = 1;

    /** Year of the selected overtime date. */
    private int year = 2019;

    /** Hour of the selected start time. */
    private int fromHour = 12;

    /** Minute of the selected start time. */
    private int fromMinute;

    /** Hour of the selected end time. */
    private int toHour;

    /** Minute of the selected end time. */
    private int toMinute;

    /** Latest uploaded filename returned by the backend so the submit call can reference it. */
    private String uploadedFileName = "";

    /** URI of the image captured with the camera. */
    private Uri imageUri = null;
    /**
     * Source of every upload. It is set from the camera file or from the path that onFileSelected() receives.
     */
    private Uri photoUri;
    /**
     * Label text rebuilt from imageUri in onConfigurationChanged and written into uploadImageTxt.
     */
    private String uploadFileLabel;

    /**
     * Shows the chosen overtime date. It starts at today, is required at submit, and its text is
     * sent both as overtime_date and as OvertimeDate when overtime types are fetched.
     */
    private CustomTextView dateTxt;

    private CustomTextView fromTimeTxt;
    private CustomTextView toTimeTxt;

    /**
     * Row that opens the overtime type list; its parent gets the error border at submit when no
     * type is chosen.
     */
    LinearLayout overtimeTypeLayout;

    /**
     * Login and company values copied from sessionPrefs in onCreateView and concatenated into the
     * parameter strings built for fetches and submit.
     */
    public String employeeCode;
    public String branchCode;
    public String companyCode;
    /**
     * Server base URL from settings; used for the upload calls and the user object, while the
     * fetch and submit methods read the URL again from sessionPrefs.
     */
    String urlSettings;
    public String sharedKey;
    public String employeePassword;
    /**
     * Shows the name of the picked or uploaded attachment; handleUploadResponse clears it when the
     * server reports a failure.
     */
    private CustomTextView uploadImageTxt;

    /**
     * Marker shown when the chosen overtime type needs an attachment, and hidden again when a type
     * without one is chosen or the date changes.
     */
    private ImageView mandatoryAttachCheck;
    private ImageView attachmentImg;

    /**
     * Kept in step with the chosen date through init() in the date listener.
     */
    CustomDatePicker datePicker;
    /**
     * Most recent dialog shown; the submit handler ignores taps while it is visible.
     */
    private MessageDialog messageDialog;
    private CustomButtonView submitButton;
    /**
     * Dropdown for overtime types; like the other three lists it is filled by its fetch method,
     * toggled by its row and closed by hideDropdowns.
     */
    private ListView overtimeTypeListView;

    private CustomLinyearRoundImageSecondary projectTypeLayout;
    private CustomTextView projectTxt;
    private ListView projectTypeListView;

    private CustomLinyearRoundImageSecondary activityLayout;
    private CustomTextView activityTxt;
    private ListView activityListView;

    private CustomLinyearRoundImageSecondary JobCardLayout;
    private CustomTextView jobcardTxt;
    private ListView JobCardListView;

    /**
     * Markers made visible, with their rows styled as mandatory, when formConfig.isPending() is
     * true.
     */
    private ImageView projectCheck;
    private ImageView activityCheck;
    private ImageView JobCardCheck;
    /**
     * Read from the stored login together with projectId and clientId to prefill the project row.
     */
    private String projectDescription;

    private String projectId;
    private String clientId;
    /**
     * Together with formatOvertimeRequest this picks the time format: only lite 0 with format 2
     * gives zero-padded HH:mm labels and a true last argument to the time pickers.
     */
    private int lite;
    private int formatOvertimeRequest;
    /**
     * Loaded JSONItem lists for the four dropdowns. Null means not loaded, so the next row tap
     * fetches instead of toggling the list; the date, project and activity handlers reset them to
     * null.
     */
    private ArrayList overtimeTypes;
    private ArrayList projects;
    private ArrayList activities;
    private ArrayList jobCards;
    /**
     * Carries URL, branch, company, key and employee credentials to the ImageUploader calls in
     * processImageInBackground.
     */
    private UserData user;
    /**
     * Free-text reason, sanitized with TextSanitizer and sent as notes.
     */
    private CustomEditTextView reasonEdit;
    /**
     * Shown while a fetch, submit or upload is running and hidden in their callbacks.
     */
    private ImageView loadingView;
    private Handler mainHandler; //for image upload

    /** Set to false while a submit is being prepared and back to true when the attempt ends. */
    private boolean canSubmit = true;


    /**
     * Sends the built overtime request parameters to the backend and shows the result to the user.
     */
    private void submitOvertimeRequest(String data) {

        // 1. Generate random key
        String randomValue = AppUtils.generateRandomAlphanumeric();

        // 2. Encrypt the payload with the key
        String encryptedData = AppUtils.encryptAes(data, randomValue);

        // A fresh random key is generated for each call and the parameter string is encrypted with
        // it; the encoded key is passed twice alongside the ciphertext, company code and URL. The
        // URL is read from stored settings at call time rather than from the urlSettings field.
        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");

        // Hidden again in both onFailure and onResponse.
        loadingView.setVisibility(View.VISIBLE);

        // 3. Send API request via Retrofit
        ApiClient.createRoutes(getContext(), url).getOverTimeRequestAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                url
        ).enqueue(new Callback() {
            // A transport failure re-enables submit. The dialog is shown only while the fragment
            // is attached, and a Toast is the fallback if showing the dialog throws.
            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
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

            // The body is read as a string and parsed as JSON holding message and status; status 1
            // shows the message with dialog type 14, any other status with type 2.
            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String resultstr = (String) response.body();
                    JSONObject jObject = new JSONObject(resultstr);

                    String message = jObject.getString("message");
                    int type = jObject.getInt("status");
                    if (type == 1) {
                        messageDialog = new MessageDialog(getActivity(), message, 14);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } else {
                        messageDialog = new MessageDialog(getActivity(), message, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }

                    // canSubmit is restored in this callback on both the success and the
                    // parse-failure path, so the user can send again.
                    canSubmit = true;

                } catch (Exception e) {
                    // A null body, a body that is not JSON, or JSON without message or status
                    // lands here and shows the generic unknown-error text.
                    canSubmit = true;
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Initializes the UI controls and default state when the screen is first created.
     * <p>
     * Flow:
     * - Inflates the form layout.
     * - Loads login and company settings needed for payload building.
     * - Prepares dropdowns, pickers, camera/gallery actions, and submit actions.
     * @param savedInstanceState saved state, used to reattach the picker listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in rootView, which the listeners and fetch callbacks later
        // search for their views.
        rootView = (ViewGroup) inflater.inflate(R.layout.over_time, container, false);
        // This fragment is passed as the callback, so paths resolved by imageUploader arrive in
        // onFileSelected().
        imageUploader = new ImagePicker(getActivity(), this, getActivity());

        // Rows wrapping the job card and activity fields; their visibility follows
        // formConfig.getMaxItems() below.
        LinearLayout jobcardLay= (LinearLayout)rootView.findViewById(R.id.jobcardLinearmand);
        LinearLayout activitylay= (LinearLayout)rootView.findViewById(R.id.activityLinearLayoutmand);
        // Looked up before the mandatory checks below because setItAsMandatory is called on it
        // there.
        uploadLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);

        projectCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryProject);
        activityCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryActivity);
        JobCardCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryJobCard);

        projectTypeLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.projectTypeLinearLayout);
        activityLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.ActivityLinearLayout);
        JobCardLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.JobCardLinearLayout);

        // Reads project and time-format values from the stored login. Any exception is swallowed,
        // so a value not reached keeps its default: null for the strings, 0 for lite and
        // formatOvertimeRequest.
        try {
            Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
            UserLogin userLogin = AppUtils.getUserLogin(getActivity());
            projectDescription = userLogin.getProjectDescription();
            projectId = userLogin.getProject();
            clientId = userLogin.getClientID();
            lite = userLogin.getLite();
            formatOvertimeRequest = userLogin.getFormate_Overtime_Request();
        } catch (Exception ex) {

        }
        // Loads form settings stored under a fixed key; maxItems, isSoundEnabled and isPending
        // from it decide which rows show and which are styled as mandatory.
        formConfig = SettingsStore.load(getActivity(),   "857");

      // maxItems 1 hides activity and job card, 2 shows only activity, 3 shows both; any other
      // value leaves the visibility set in the layout.
      if(formConfig.getMaxItems()==1) {
            jobcardLay.setVisibility(View.GONE);
            activitylay.setVisibility(View.GONE);
        }
      else if(formConfig.getMaxItems()==2) {
          jobcardLay.setVisibility(View.GONE);
          activitylay.setVisibility(View.VISIBLE);
      }
      else  if(formConfig.getMaxItems()==3) {
          jobcardLay.setVisibility(View.VISIBLE);
          activitylay.setVisibility(View.VISIBLE);
      }

        // Marks the attachment row mandatory from the start; the attachment check at submit
        // depends on the chosen overtime type rather than on this flag.
        if(formConfig.isSoundEnabled()){
            ImageView mandatoryAttachCheck= (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
            mandatoryAttachCheck.setVisibility(View.VISIBLE);
            uploadLayout.setItAsMandatory(getActivity());
        }

        // The same isPending flag drives the submit checks: project always, activity when maxItems
        // is 2 or 3, job card when maxItems is 3.
        if(formConfig.isPending()){
            projectCheck.setVisibility(View.VISIBLE);
            activityCheck.setVisibility(View.VISIBLE);
            JobCardCheck.setVisibility(View.VISIBLE);
            projectTypeLayout.setItAsMandatory(getActivity());
            activityLayout.setItAsMandatory(getActivity());
            JobCardLayout.setItAsMandatory(getActivity());
        }




        uploadImageTxt = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        // Created before any fetch or submit can run, since those read the URL and credentials
        // from it.
        sessionPrefs = new LocalStore(getActivity());

        // Both maps are checked for null; a missing map or entry leaves the matching fields null.
        HashMap<String, String> settingsValues = sessionPrefs.getSettingsValues();
        if (settingsValues != null) {

            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");

        }

        HashMap<String, String> loginValues = sessionPrefs.getLoginValues();
        if (loginValues != null) {

            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // Built once from the values read above and handed to each upload in
        // processImageInBackground.
        user=new UserData();
        user.setUrl(urlSettings);
        user.setBranchCode(branchCode);
        user.setCompanyCode(companyCode);
        user.setSharedKey(sharedKey);
        user.setEmployeeCode(employeeCode);
        user.setPassword(employeePassword);

        // Field lookup of the attachment marker toggled by the overtime type and date handlers.
        mandatoryAttachCheck= (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        attachmentImg= (ImageView) rootView.findViewById(R.id.attachment_img);
        datePicker = new CustomDatePicker(getActivity());

        LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        dateTxt =  (CustomTextView)  rootView.findViewById(R.id.dateTxt);
        // Saving is enabled on the view but not through its parent, so the automatic hierarchy
        // pass skips these texts; onActivityCreated restores them from the bundle instead.
        dateTxt.setSaveFromParentEnabled(false);
        dateTxt.setSaveEnabled(true);
        // Get a Calendar and set it to the current time.
        Calendar c = Calendar.getInstance();
        // The date row starts on today, formatted through AppUtils.formatDate and
        // DateFormatter.normalize, the same steps the date listener uses.
        c.setTime(new Date());
        String dateStr = DateFormatter.normalize(AppUtils.formatDate(c));
        dateTxt.setText(dateStr);

        // Picker id 100 selects the date picker in createPickerDialog; the tag date must match the
        // lookup that reattaches its listener after recreation.
        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogFragment picker = createPickerDialog(100);
                picker.show(getChildFragmentManager(), "date");
            }

        });

        LinearLayout fromTimeLayout = (LinearLayout) rootView.findViewById(R.id.fromTimeLinearLayout);
        fromTimeTxt =  (CustomTextView)  rootView.findViewById(R.id.fromTimeTxt);
        fromTimeTxt.setSaveFromParentEnabled(false);
        fromTimeTxt.setSaveEnabled(true);
        // Ids 200 and 300 select the start and end time pickers; their tags fromtime and totime
        // must match the reattach lookups below.
        fromTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogFragment picker = createPickerDialog(200);
                picker.show(getChildFragmentManager(), "fromtime");
            }

        });

        LinearLayout toTimeLayout = (LinearLayout) rootView.findViewById(R.id.toTimeLinearLayout);
        toTimeTxt =  (CustomTextView)  rootView.findViewById(R.id.toTimeTxt);
        toTimeTxt.setSaveFromParentEnabled(false);
        toTimeTxt.setSaveEnabled(true);
        toTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialogFragment picker = createPickerDialog(300);
                picker.show(getChildFragmentManager(), "totime");
            }

        });



        // Reattach the listeners to picker dialogs restored by the fragment manager.
        if (savedInstanceState != null){
            // Pickers still showing when the fragment was recreated are found by the tags used in
            // show() and given this instance's listeners, so a choice made after recreation
            // reaches the new fields and views.
            DatePickerFragment date = (DatePickerFragment)
                    getChildFragmentManager().findFragmentByTag("date");

            if (date != null)
                date.setDateSetListener(dateListener);
        }

        if (savedInstanceState != null){
            TimePickerFragment fromTime = (TimePickerFragment)
                    getChildFragmentManager().findFragmentByTag("fromtime");

            if (fromTime != null)
                fromTime.setTimeSetListener(fromTimeListener);
        }

        if (savedInstanceState != null){
            TimePickerFragment toTime = (TimePickerFragment)
                    getChildFragmentManager().findFragmentByTag("totime");

            if (toTime != null)
                toTime.setTimeSetListener(toTimeListener);
        }

        // From Android 6 (M) on, storage or media permission is checked at run time first; on
        // older versions the source dialog opens directly.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestStoragePermission(getActivity());
                } else {
                    showImageSourceDialog();

                }



            }
        });

        overtimeTypeLayout = (LinearLayout) rootView.findViewById(R.id.overtimeTypeLinearLayout);
        overtimeTypeTxt = (CustomTextView) rootView.findViewById(R.id.overtimeTypeTxt);
        overtimeTypeListView = (ListView) rootView.findViewById(R.id.overtimeTypeListView);
        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // A tapped overtime type is written to the row and its list closed; the type also decides
        // whether an attachment is required.
        overtimeTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                JSONItem jsonItem = (JSONItem) overtimeTypes.get(position);
                String optionValue = jsonItem.getValue();
                String itemValue = optionValue;
                // When the value contains desc, RequestJsonParser.getDesc extracts the text to
                // show; an empty result becomes a single space so the length check at submit still
                // passes.
                if(itemValue.contains("desc"))
                    itemValue = RequestJsonParser.getDesc(itemValue);
                if(itemValue.equals(""))
                    itemValue = " ";
                overtimeTypeTxt.setText(itemValue);
                // The item key is parsed to an int and stored as the tag; submit sends it as
                // trans_internal_type.
                overtimeTypeTxt.setTag(Integer.parseInt(((JSONItem) overtimeTypes.get(position)).getKey()));
                overtimeTypeListView.setVisibility(View.GONE);
                // The attachment rule is read from the raw value, not the shown text: isAttachment
                // true marks the upload row mandatory and makes submit require an uploaded file
                // name.
                selectedOvertimeType = AttachmentOption.fromJson(optionValue);
                if (selectedOvertimeType != null && selectedOvertimeType.isAttachment()) {
                    mandatoryAttachCheck.setVisibility(View.VISIBLE);
                    uploadLayout.setItAsMandatory(getActivity());
                }
                else{
                    mandatoryAttachCheck.setVisibility(View.INVISIBLE);
                    uploadLayout.setItAsSecondary(getActivity());
                }
            }
        });
        // Offline, showNoInternetDialog returns true and the tap does nothing. With no cached list
        // the types for the current date are fetched; otherwise the tap toggles the list, closing
        // the others before opening it.
        overtimeTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppUtils.showNoInternetDialog(getActivity()))
                    return;
                if (overtimeTypes == null) {
                    hideDropdowns();
                    // Parameters are joined as key=value pairs after the language string;
                    // OvertimeDate comes from the date row, which is why a date change clears
                    // overtimeTypes.
                    String paramsv1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                            "&systemCodeType=32&sourceChannel=" + AppConstants.platform + "&getMandatory=1&OvertimeDate=" + dateTxt.getText().toString() + "&employeeCode=" + employeeCode + "&return=2";

                    fetchOvertimeTypes(paramsv1);
                } else {
                    if (overtimeTypeListView.getVisibility() == View.GONE) {
                        hideDropdowns();
                        overtimeTypeListView.setVisibility(View.VISIBLE);
                    } else {
                        overtimeTypeListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        ///Project

        projectTxt = (CustomTextView) rootView.findViewById(R.id.projectTxt);
            projectTypeListView = (ListView) rootView.findViewById(R.id.ProjectTypeListView);

        Logger.debug("User ClientID",clientId);


        // When clientId is CE and the login holds a project id that is not null, empty or -1, the
        // project row is prefilled and its tag set, so activities can be fetched without choosing
        // a project.
        if ("CE".equals(clientId)) {

            if (projectId != null && !projectId.equals("") && !projectId.equals("-1")) {

                if (projectDescription != null && !projectDescription.equals("")) {
                    projectTxt.setText(projectDescription);
                    projectTxt.setTag(Integer.parseInt(projectId));
                } else {
                    projectTxt.setText(" ");
                    projectTxt.setTag(Integer.parseInt(projectId));
                }
            }

        }
        // Choosing a project clears the activity and job card texts and cached lists, because both
        // lists are fetched for a specific project.
        projectTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                JSONItem jsonItem = (JSONItem) projects.get(position);
                String itemValue = jsonItem.getValue();
                if(itemValue.contains("desc"))
                    itemValue = RequestJsonParser.getDesc(itemValue);
                if(itemValue.equals(""))
                    itemValue = " ";
                projectTxt.setText(itemValue);
                activityTxt.setText("");
                activities = null;
                jobcardTxt.setText("");
                jobCards = null;
                projectTxt.setTag(Integer.parseInt(((JSONItem) projects.get(position)).getKey()));
                projectTypeListView.setVisibility(View.GONE);
            }
        });

        // projects is never reset to null in this class, so once loaded the list is only toggled
        // until the fragment is recreated.
        projectTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppUtils.showNoInternetDialog(getActivity()))
                    return;
                if (projects == null) {
                    hideDropdowns();
                    // Built like the overtime type parameters, with systemCodeType=45 and
                    // IsArray=1 and without a date.
                    String params2 = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                            "&systemCodeType=45&sourceChannel=" + AppConstants.platform + "&getMandatory=1&IsArray=1&return=2";
                    fetchProjects(params2);
                } else {
                    if (projectTypeListView.getVisibility() == View.GONE) {
                        hideDropdowns();
                        projectTypeListView.setVisibility(View.VISIBLE);
                    } else {
                        projectTypeListView.setVisibility(View.GONE);
                    }
                }
            }
        });
        ///activity
        activityTxt = (CustomTextView) rootView.findViewById(R.id.activityTxt);
        activityListView = (ListView) rootView.findViewById(R.id.activityListView);
        // Choosing an activity clears the job card text and cached list, since job cards are
        // fetched for the chosen project and activity.
        activityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                JSONItem jsonItem = (JSONItem) activities.get(position);
                String itemValue = jsonItem.getValue();
                if(itemValue.contains("desc"))
                    itemValue = RequestJsonParser.getDesc(itemValue);
                if(itemValue.equals(""))
                    itemValue = " ";
                activityTxt.setText(itemValue);
                jobcardTxt.setText("");
                jobCards = null;
                activityTxt.setTag(Integer.parseInt(((JSONItem) activities.get(position)).getKey()));
                activityListView.setVisibility(View.GONE);
            }
        });

        // Returns silently until the project row has a tag, because the request below needs the
        // project id.
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.showNoInternetDialog(getActivity()))
                    return;
                if (projectTxt.getTag() == null)
                    return;
                if (activities == null) {
                    hideDropdowns();
                    // This URL string is only logged; fetchActivities builds its own request
                    // through ApiClient.
                    String url =  urlSettings + "/DB/Include/API-V2/GetDistributionScopeAPI.php";
                    String params1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&project=" + Integer.parseInt(projectTxt.getTag().toString()) +
                            "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&IsArray=1&return=2";
                    fetchActivities( params1);

                    Logger.info("", "url2 " + url);
                } else {
                    if (activityListView.getVisibility() == View.GONE) {
                        hideDropdowns();
                        activityListView.setVisibility(View.VISIBLE);
                    } else {
                        activityListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        jobcardTxt = (CustomTextView) rootView.findViewById(R.id.jobcardTxt);
        JobCardListView = (ListView) rootView.findViewById(R.id.JobCardListView);
        JobCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                JSONItem jsonItem = (JSONItem) jobCards.get(position);
                String itemValue = jsonItem.getValue();
                if(itemValue.contains("desc"))
                    itemValue = RequestJsonParser.getDesc(itemValue);
                if(itemValue.equals(""))
                    itemValue = " ";
                jobcardTxt.setText(itemValue);
                jobcardTxt.setTag(Integer.parseInt(((JSONItem) jobCards.get(position)).getKey()));
                JobCardListView.setVisibility(View.GONE);
            }
        });

        // Needs an activity tag; the request carries both the project and activity ids parsed from
        // the tags, which may be Integer or restored String values.
        JobCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.showNoInternetDialog(getActivity()))
                    return;
                if (activityTxt.getTag() == null)
                    return;
                if (jobCards == null) {
                    hideDropdowns();
                    String url =  urlSettings + "/DB/Include/API-V2/GetDistributionScopeAPI.php";
                    String params2 = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&project=" + Integer.parseInt(projectTxt.getTag().toString()) + "&activity=" + Integer.parseInt(activityTxt.getTag().toString()) +
                            "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&IsArray=1&return=2";
                    Logger.info("", "url3 " + url);
                    fetchJobCards( params2);
                } else {
                    if (JobCardListView.getVisibility() == View.GONE) {
                        hideDropdowns();
                        JobCardListView.setVisibility(View.VISIBLE);
                    } else {
                        JobCardListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        reasonEdit = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);
        // Each watcher resets its row's border once the field has non-blank text; only the submit
        // handler sets the error border.
        overtimeTypeTxt.addTextChangedListener(new RequiredFieldWatcher(overtimeTypeTxt, overtimeTypeLayout));
        projectTxt.addTextChangedListener(new RequiredFieldWatcher(projectTxt, projectTypeLayout));
        activityTxt.addTextChangedListener(new RequiredFieldWatcher(activityTxt, activityLayout));
        jobcardTxt.addTextChangedListener(new RequiredFieldWatcher(jobcardTxt, JobCardLayout));

        dateTxt.addTextChangedListener(new RequiredFieldWatcher(dateTxt, dateLayout));
        fromTimeTxt.addTextChangedListener(new RequiredFieldWatcher(fromTimeTxt, fromTimeLayout));
        toTimeTxt.addTextChangedListener(new RequiredFieldWatcher(toTimeTxt, toTimeLayout));
        LinearLayout reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        // Taps are ignored while a message dialog is visible or while canSubmit is false.
        // Otherwise canSubmit is cleared; the error and offline returns below restore it, and the
        // callbacks of submitOvertimeRequest restore it after sending.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean dialogExists = false;
                if (messageDialog != null && messageDialog.isVisible())
                    dialogExists = true;
                if (dialogExists == true) {

                } else if (canSubmit) {
                    canSubmit = false;
                    // errors becomes 1 on any failed check, but every check still runs, so all
                    // empty rows get the error border in one pass.
                    int errors = 0;
                    if (dateTxt.getText().length() == 0) {
                        errors = 1;
                        ((ViewGroup) dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) dateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (overtimeTypeTxt.getText().length() == 0) {
                        errors = 1;
                        ((ViewGroup) overtimeTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) overtimeTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // Project is required only when isPending is true.
                    if(formConfig.isPending()) {
                        if (projectTxt.getText().length() == 0) {
                            errors = 1;
                            ((ViewGroup) projectTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        } else {
                            ((ViewGroup) projectTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }
                    // Activity is checked only when maxItems shows it (2 or 3) and isPending is
                    // true; job card only when maxItems is 3 and isPending is true.
                    if(formConfig.getMaxItems()==2){
                        if(formConfig.isPending()){
                            if (activityTxt.getText().length()==0) {
                                errors=1;
                                ((ViewGroup) activityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            } else {
                                ((ViewGroup) activityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }

                    }
                    else if(formConfig.getMaxItems()==3){
                        if(formConfig.isPending()){
                            if (activityTxt.getText().length()==0) {
                                errors=1;
                                ((ViewGroup) activityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            } else {
                                ((ViewGroup) activityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        if(formConfig.isPending()){
                            if (jobcardTxt.getText().length()==0) {
                                errors=1;
                                ((ViewGroup) JobCardLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            } else {
                                ((ViewGroup) JobCardLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                    }
                    if (fromTimeTxt.getText().toString().length() == 0) {
                        errors = 1;
                        ((ViewGroup) fromTimeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) fromTimeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (toTimeTxt.getText().length() == 0) {
                        errors = 1;
                        ((ViewGroup) toTimeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) toTimeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    // An attachment counts as present only when an upload returned a file name,
                    // not when a file was merely picked; an exception here also counts as an
                    // error.
                    try {
                        if (selectedOvertimeType != null && selectedOvertimeType.isAttachment()) {
                            uploadImageTxt.addTextChangedListener(new RequiredFieldWatcher(uploadImageTxt, uploadLayout));

                            if (uploadedFileName.trim().length() == 0) {
                                errors = 1;
                                ((ViewGroup) uploadLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            } else {
                                ((ViewGroup) uploadLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }}
                    catch (Exception ex){
                        errors=1;
                        ((ViewGroup) uploadLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    }
                    // On any error the required-fields dialog is shown and canSubmit is restored
                    // so the user can correct the form and retry.
                    if (errors == 1) {
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.get(getActivity(),ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                        return;
                    }
                    // c holds the current moment and becomes transaction_date; the overtime date
                    // comes from the date row.
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    String overtimeDate = DateFormatter.normalize(dateTxt.getText().toString());
                    // fromTime and toTime are zero-padded 24-hour strings set by the time
                    // listeners or restored from the bundle; parsing them with H:mm keeps the hour
                    // and minute, which is all that is read below.
                    SimpleDateFormat sdf = new SimpleDateFormat("H:mm");


                    Date fromTimed = new Date();
                    Date toTimed = new Date();
                    try {
                        fromTimed = sdf.parse(fromTime);
                        toTimed = sdf.parse(toTime);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }

                    // getAmPm is taken from these calendars built from the 24-hour strings, not
                    // from the shown labels.
                    Calendar fromTimeCalendar = Calendar.getInstance();
                    fromTimeCalendar.setTime(fromTimed);
                    String fromAmPm = AppUtils.getAmPm(fromTimeCalendar);

                    Calendar toTimeCalendar = Calendar.getInstance();
                    toTimeCalendar.setTime(toTimed);
                    String toAmPm = AppUtils.getAmPm(toTimeCalendar);


                    // The connectivity check comes after validation, so empty rows are still
                    // marked while offline; canSubmit is restored before returning.
                    if(AppUtils.showNoInternetDialog(getActivity())) {
                        canSubmit = true;
                        return;
                    }

                    // Failures while reading or sanitizing the reason are printed and do not stop
                    // the submit.
                    String reasonTxt = "";
                    try {
                        reasonTxt = reasonEdit.getTextValue();
                        reasonTxt = TextSanitizer.sanitize(reasonTxt);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Hours above 12 are folded into 12-hour form: 14:05 gives fromHourpat 2 and
                    // fromMin 5, so getHourNumber and getMinuteDigits receive 2:5; 12:30 stays 12
                    // and 00:15 stays 0.
                    int fromMin = fromTimeCalendar.get(Calendar.MINUTE);
                    int fromHourpat = fromTimeCalendar.get(Calendar.HOUR_OF_DAY);
                    if (fromHourpat > 12)
                        fromHourpat = fromHourpat - 12;
                    int toMin = toTimeCalendar.get(Calendar.MINUTE);
                    int toHourpat = toTimeCalendar.get(Calendar.HOUR_OF_DAY);
                    if (toHourpat > 12)
                        toHourpat = toHourpat - 12;
                    // Optional ids default to -1 when their tag was never set; tags are read
                    // through toString(), so both Integer tags and String tags restored from the
                    // bundle parse.
                    int projectId = -1;
                    int jobcardId = -1;
                    int activityId = -1;
                    if (projectTxt.getTag() != null)
                        projectId = Integer.parseInt(projectTxt.getTag().toString());
                    if (jobcardTxt.getTag() != null)
                        jobcardId = Integer.parseInt(jobcardTxt.getTag().toString());
                    if (activityTxt.getTag() != null)
                        activityId = Integer.parseInt(activityTxt.getTag().toString());

                    // The request is a key=value string starting with the language; Attachment is
                    // empty when nothing was uploaded.
                    String params1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                            "&transaction_date=" + DateFormatter.normalize(AppUtils.formatDate(c)) + "&overtime_date=" + overtimeDate +
                            "&trans_internal_type=" + Integer.parseInt(overtimeTypeTxt.getTag().toString()) + "&project=" + projectId +
                            "&job_card=" + jobcardId +
                            "&activity=" + activityId + "&f_hour=" + AppUtils.getHourNumber(fromHourpat + ":" + fromMin) +
                            "&f_min=" + AppUtils.getMinuteDigits(fromHourpat + ":" + fromMin) + "&f_AmPm=" + fromAmPm + "&t_hour=" + AppUtils.getHourNumber(toHourpat + ":" + toMin) + "&t_min=" + AppUtils.getMinuteDigits(toHourpat + ":" + toMin)
                            + "&t_AmPm=" + toAmPm + "&notes=" + reasonTxt + "&sourceChannel=" + AppConstants.platform + "&Attachment=" + uploadedFileName + "&" +
                            "return=2";

                    // Encryption and sending happen in submitOvertimeRequest; canSubmit stays
                    // false until its callback runs.
                    submitOvertimeRequest(params1);

                }
            }
        });
        onSetup();

        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        // Tapping the background or the scroll view closes every dropdown and hides the soft
        // keyboard.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideDropdowns();
                AppUtils.hideKeyboard(getActivity());

            }
        });
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideDropdowns();
                AppUtils.hideKeyboard(getActivity());

            }
        });
        return rootView;
    }


    // Date listener implementation.
    private DatePickerCallbacks.DateSetListener dateListener =

            new DatePickerCallbacks.DateSetListener() {

                // Stores the chosen date in the fields that onSaveInstanceState saves, then
                // rebuilds the display text with the same formatting as the initial date.
                @Override
                public void onDateSet(DatePicker view,
                                      int year,
                                      int month,
                                      int day) {

                    // Update global variables.
                    OvertimeRequestFragment.this.year = year;
                    OvertimeRequestFragment.this.month = month;
                    OvertimeRequestFragment.this.day = day;

                    // Get a Calendar and set it to the specified date.
                    Calendar c = Calendar.getInstance();
                    // Calendar.MONTH counts from 0, matching the zero-based month
                    // createPickerDialog hands to the picker, so 0 here is January.
                    c.set(Calendar.YEAR, OvertimeRequestFragment.this.year);
                    c.set(Calendar.MONTH, OvertimeRequestFragment.this.month);
                    c.set(Calendar.DAY_OF_MONTH, OvertimeRequestFragment.this.day);

                    String dateStr = DateFormatter.normalize(AppUtils.formatDate(c));
                    Logger.info("", "dateStr :::::: " + dateStr);
                    Logger.info("", "year :::::: " + OvertimeRequestFragment.this.year);
                    Logger.info("", "month :::::: " + OvertimeRequestFragment.this.month);
                    Logger.info("", "day :::::: " + OvertimeRequestFragment.this.day);

                    Logger.info("", ":::::::::::::::" + " :::::: ");


                    // The view is looked up again from rootView so the listener writes to the
                    // current date view.
                    dateTxt = (CustomTextView) OvertimeRequestFragment.this.rootView.findViewById(R.id.dateTxt);
                    dateTxt.setSaveFromParentEnabled(false);
                    dateTxt.setSaveEnabled(true);
                    dateTxt.setText(dateStr);

                    // A new date invalidates the overtime type list fetched for the old one: the
                    // cached list is dropped, the type text cleared, its tag set to -1, the
                    // attachment marker hidden and the list closed.
                    datePicker.init(year, month, day, null);
                    overtimeTypes=null;
                    overtimeTypeTxt.setText("");
                    overtimeTypeTxt.setTag(-1);
                    mandatoryAttachCheck.setVisibility(View.INVISIBLE);
                    uploadLayout.setItAsSecondary(getActivity());
                    overtimeTypeListView.setVisibility(View.GONE);

                }
            };

    /**
     * Keeps fromTime as a zero-padded 24-hour string for submit and shows a label beside it; for
     * example hour 9 and minute 5 give fromTime 09:05.
     */
    TimePickerDialog.OnTimeSetListener fromTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view,
                                      int hourOfDay,
                                      int minute) {

                    fromHour = hourOfDay;
                    fromMinute = minute;

                    CustomTextView timeView = (CustomTextView) OvertimeRequestFragment.this.rootView.findViewById(R.id.fromTimeTxt);
                    timeView.setSaveFromParentEnabled(false);
                    timeView.setSaveEnabled(true);
                    SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                    fromTime = DateUtils.padLeft(hourOfDay + "", 2, '0') + ":" + DateUtils.padLeft(minute + "", 2, '0');
                    Date date1 = new Date();
                    try {
                        date1 = sdf.parse(fromTime);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    Calendar fromC = Calendar.getInstance();
                    fromC.setTime(date1);
                    String date1Value = AppUtils.getAmPm(fromC);

                    // The label joins getHourDigits of hour:minute, the padded minute and the
                    // getAmPm value; when lite is 0 and formatOvertimeRequest is 2 it is
                    // overwritten with the plain HH:mm text.
                    timeView.setText(AppUtils.getHourDigits(fromHour + ":" + fromMinute) + ":" + DateUtils.padLeft(minute + "", 2, '0') + " " + date1Value);
                    if(lite==0){
                        if(formatOvertimeRequest==2)
                            timeView.setText(DateUtils.padLeft (hourOfDay+"", 2, '0')+":"+DateUtils.padLeft (minute+"", 2, '0'));
                    }
                }
            };


    /**
     * Same steps as fromTimeListener for the end time, writing toHour, toMinute, toTime and the
     * to-time label.
     */
    TimePickerDialog.OnTimeSetListener toTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view,
                                      int hourOfDay,
                                      int minute) {

                    toHour = hourOfDay;
                    toMinute = minute;

                    CustomTextView timeView = (CustomTextView) OvertimeRequestFragment.this.rootView.findViewById(R.id.toTimeTxt);
                    timeView.setSaveFromParentEnabled(false);
                    timeView.setSaveEnabled(true);

                    SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                    toTime = DateUtils.padLeft(hourOfDay + "", 2, '0') + ":" + DateUtils.padLeft(minute + "", 2, '0');
                    Date date1 = new Date();
                    try {
                        date1 = sdf.parse(toTime);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }


                    Calendar toC = Calendar.getInstance();
                    toC.setTime(date1);
                    String date2Value = AppUtils.getAmPm(toC);

                    timeView.setText(AppUtils.getHourDigits(toHour + ":" + toMinute) + ":" + DateUtils.padLeft(minute + "", 2, '0') + " " + date2Value);
                    if(lite==0){
                        if(formatOvertimeRequest==2)
                            timeView.setText(DateUtils.padLeft (hourOfDay+"", 2, '0')+":"+DateUtils.padLeft (minute+"", 2, '0'));
                    }

                }
            };
    /**
     * HH:mm 24-hour strings written by the time listeners and saved in the bundle; submit parses
     * these, not the shown labels.
     */
    String fromTime;
    String toTime;
    /**
     * Upload row; switched between mandatory and secondary styles by the overtime type and date
     * handlers, and its parent gets the error border when a required attachment is missing.
     */
    private CustomLinyearRoundImageSecondary uploadLayout;
    private CustomTextView overtimeTypeTxt;

    /**
     * Restores the normal border of a field's row once the field has text.
     */
    public class RequiredFieldWatcher implements TextWatcher {
        private CustomTextView watchedView;
        LinearLayout parentLayout;

        public RequiredFieldWatcher(CustomTextView watchedView, LinearLayout parentLayout) {
            this.watchedView = watchedView;
            this.parentLayout = parentLayout;
        }

        /**
         * A single-space placeholder trims to nothing, so it does not reset the border here,
         * although the length check at submit accepts it.
         */
        @Override
        public void afterTextChanged( Editable arg0) {
            if (arg0.toString().trim().length() > 0) {
                ((ViewGroup) parentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }



    /**
     * Restores what onSaveInstanceState wrote, using the same keys; it runs after onCreateView, so
     * all views exist, and setting the texts fires their RequiredFieldWatchers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        if(savedInstanceState != null)
        {

            overtimeTypeTxt.setText(savedInstanceState.getString("overtimeTypeTxt"));
            dateTxt.setText(savedInstanceState.getString("dateTextView"));
            projectTxt.setText(savedInstanceState.getString("projectTxt"));
            activityTxt.setText(savedInstanceState.getString("activityTxt"));
            jobcardTxt.setText(savedInstanceState.getString("jobCardTxt"));
            // Tags come back as Strings where fresh selections store Integers; every reader calls
            // toString() before parsing, so both forms work.
            if (savedInstanceState.getString("overtimeTypeTxtTag") != null)
                overtimeTypeTxt.setTag(savedInstanceState.getString("overtimeTypeTxtTag"));
            if (savedInstanceState.getString("projectTxtTag") != null)
                projectTxt.setTag(savedInstanceState.getString("projectTxtTag"));
            if (savedInstanceState.getString("activityTxtTag") != null)
                activityTxt.setTag(savedInstanceState.getString("activityTxtTag"));
            if (savedInstanceState.getString("jobCardTxtTag") != null)
                jobcardTxt.setTag(savedInstanceState.getString("jobCardTxtTag"));
            fromTimeTxt.setText(savedInstanceState.getString("fromTimeTextView"));
            toTimeTxt.setText(savedInstanceState.getString("toTimeTextView"));
            // fromTime and toTime must be restored as well, since submit parses them rather than
            // the labels.
            fromTime = savedInstanceState.getString("fromTime");
            toTime = savedInstanceState.getString("toTime");
            reasonEdit.setText(savedInstanceState.getString("reasonEdTextView"));
            uploadImageTxt.setText(savedInstanceState.getString("uploadImageTextView"));


            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");

            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");

            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");

            // imageUri is kept so onConfigurationChanged can rebuild the attachment label.
            if (savedInstanceState.getString("imageUri") != null){
                imageUri =
                        Uri.parse(savedInstanceState.
                                getString("imageUri"));}

        }
    }

    /**
     * Texts are written unconditionally, tags only when set, so a field never chosen comes back
     * without a tag and is sent as -1 at submit.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("overtimeTypeTxt", overtimeTypeTxt.getText().toString());
        if (overtimeTypeTxt.getTag() != null)
            outState.putString("overtimeTypeTxtTag", overtimeTypeTxt.getTag().toString());
        outState.putString("dateTextView", dateTxt.getText().toString());
        outState.putString("projectTxt", projectTxt.getText().toString());
        if (projectTxt.getTag() != null)
            outState.putString("projectTxtTag", projectTxt.getTag().toString());
        outState.putString("activityTxt", activityTxt.getText().toString());
        if (activityTxt.getTag() != null)
            outState.putString("activityTxtTag", activityTxt.getTag().toString());
        outState.putString("jobCardTxt", jobcardTxt.getText().toString());
        if (jobcardTxt.getTag() != null)
            outState.putString("jobCardTxtTag", jobcardTxt.getTag().toString());
        outState.putString("fromTimeTextView", fromTimeTxt.getText().toString());
        outState.putString("toTimeTextView", toTimeTxt.getText().toString());
        outState.putString("fromTime", fromTime);
        outState.putString("toTime", toTime);
        outState.putString("uploadImageTextView", uploadImageTxt.getText().toString());
        outState.putString("reasonEdTextView", reasonEdit.getText().toString());

        outState.putInt("day", day);
        outState.putInt("month", month);
        outState.putInt("year", year);

        outState.putInt("from_hour", fromHour);
        outState.putInt("from_minute", fromMinute);

        outState.putInt("to_hour", toHour);
        outState.putInt("to_minute", toMinute);

        if (imageUri != null)
            outState.putString("imageUri", imageUri.toString());
    }



    /**
     * Builds the picker for an id: 100 date, 200 start time, 300 end time, and any other id
     * returns null. Each picker opens on the value already shown, or on the current date and time
     * when the field is empty.
     */
    public DialogFragment createPickerDialog(final int id) {

        final Calendar c = Calendar.getInstance();
        DialogFragment picker = null;

        switch (id) {
            case 100:
                if (!dateTxt.getText().toString().equals("")) {
                    // The shown date text is parsed back with AppUtils.parseDate to position the
                    // picker.
                    Date date = AppUtils.parseDate(dateTxt.getText().toString());
                    c.setTime(date);
                }

                picker = new DatePickerFragment(getActivity(), dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;

            case 200:

                if (!fromTimeTxt.getText().toString().equals("")) {
                    Date date = AppUtils.parseTime24(fromTimeTxt.getText().toString());
                    c.setTime(date);
                }

                // In both time cases the last constructor argument is true only when
                // formatOvertimeRequest is 2 and lite is 0, the same case in which the listeners
                // write HH:mm labels; all other combinations pass false.
                if (formatOvertimeRequest == 2) {
                    if (lite == 0) {
                        picker = new TimePickerFragment(getActivity(), 3, fromTimeListener,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                    } else {
                        picker = new TimePickerFragment(getActivity(), 3, fromTimeListener,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                    }
                } else {
                    picker = new TimePickerFragment(getActivity(), 3, fromTimeListener, c.get(Calendar.HOUR_OF_DAY),
                            c.get(Calendar.MINUTE), false);
                }


                break;
            case 300:

                if (!toTimeTxt.getText().toString().equals("")) {
                    Date date = AppUtils.parseTime24(toTimeTxt.getText().toString());
                    c.setTime(date);
                }
                if (formatOvertimeRequest == 2) {
                    if (lite == 0) {
                        picker = new TimePickerFragment(getActivity(), 3, toTimeListener,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                    } else {
                        picker = new TimePickerFragment(getActivity(), 3, toTimeListener,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                    }
                } else {
                    picker = new TimePickerFragment(getActivity(), 3, toTimeListener,
                            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                }
                break;


        }

        return picker;
    }


    /**
     * Rebuilds the attachment label from imageUri; Android calls this only when the activity
     * handles the configuration change itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        uploadFileLabel = AppUtils.getFilePathFromUri(imageUri, getActivity());
        uploadImageTxt = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageTxt.setText(uploadFileLabel);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadFileLabel);

    }

    /**
     * Uses the map only as a signal: it rechecks the media permissions from Android 13 on, or
     * STORAGE_PERMISSIONS below, and opens the source dialog only if they are held; a denial does
     * nothing.
     */
    private void handlePermissionResult(Map result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(hasPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else {
            if(hasPermissions(STORAGE_PERMISSIONS)) {
                showImageSourceDialog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(null);
        }
    }

    /**
     * Handles request code 1 only: a first result of granted opens the image source dialog, and
     * other codes or denials are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            }
        }
    }

    /**
     * Handles the results of the storage-permission screen, the camera and the gallery/file pickers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the stored app locale before handling the result of the camera or picker
        // activity.
        AppUtils.applyStoredLocale(getActivity());

        // Code 1000 from Android 11 (R) on checks Environment.isExternalStorageManager() and opens
        // the file chooser when all-files access is granted.
        if (requestCode == (1000) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // Permission granted, access media files
                openFileChooser();
            } else {
                // Permission denied
                Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }

        // Camera result. These activity request codes share numbers with the picker ids in
        // createPickerDialog but travel a separate channel.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Rebuilds the folder and file name used when the camera was launched; the
                    // name comes from ImageUploader.getImageName, saved by showImageSourceDialog
                    // before starting the camera.
                    File path = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                    if (!path.exists()) {
                        if (!path.mkdirs()) {
                            Logger.info("MyCustomApp", "failed to create directory");
                        }
                    }
                    File imageFile = new File(path.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                    // If the camera did not write the file, only a warning is logged and nothing
                    // is uploaded.
                    if (imageFile.exists()) {
                        imageUri = Uri.fromFile(imageFile);
                        photoUri = imageUri;
                        try {
                            // Offline, the method returns before setting the label or uploading.
                            if (AppUtils.showNoInternetDialog(getActivity()))
                                return;
                            // The label drops the first ten characters of the saved image name.
                            uploadImageTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));

                            // The camera route in processImageInBackground uploads photoUri as
                            // JPEG.
                            uploadImage(imageType, "camera", "jpg");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else {
                        Logger.warning("IMAGE_URI", "File not found");
                    }
                    // Returns so the code 200 branch below is not evaluated.
                    return;
                } catch (Exception ex) {
                    try {
                        ex.printStackTrace();
                        Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                        return;
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }

            }
        }

        // Result from the document chooser or the image picker, both started with code 200.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The chosen URI goes to imageUploader together with the SDK level. The
                    // resolved path comes back through onFileSelected(), which starts the upload. Exceptions
                    // here are reported with a toast.
                    imageUploader.handleResult(data.getData(), Build.VERSION.SDK_INT);
                } catch (Exception exception) {
                    Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Route keys passed to uploadImage and compared in processImageInBackground: image selects the
     * camera or gallery uploaders, file the generic one.
     */
    String imageType = "image";
    String fileType = "file";

    /**
     * Lets the user pick any openable local document; the result arrives in onActivityResult with
     * code 200.
     */
    public void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    /**
     * Offers three sources: the positive button opens the camera, the negative the document
     * chooser and the neutral the image picker; labels come from AppUtils.getImageSourceLabel.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

        // Add the buttons
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                File path = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                // A random name is generated and saved through ImageUploader before the camera
                // starts, so onActivityResult can rebuild the same path when the photo comes back.
                String imageName = "AppImg_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), imageName);
                File file = new File(path.getPath() + File.separator + imageName);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (getActivity() != null) {

                    // FileProvider turns the file into a content URI under the package name plus
                    // .provider; that authority must match a provider declared in the manifest, or
                    // getUriForFile throws.
                    Uri photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                }


                takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                startActivityForResult(takePictureIntent, 100);

            }
        });

        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openFileChooser();
            }
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // ACTION_PICK limited to images, wrapped in a chooser; it shares code 200 with the
                // document chooser, so onActivityResult treats both the same way.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
            }
        });
        // The dialog is styled after show(), once it exists.
        AlertDialog sourceDialog = builder.show();
        AppUtils.styleDialog(sourceDialog, getActivity());
    }

    /**
     * Shows the loader and runs processImageInBackground on a new single-thread executor;
     * shutdown() still lets the one queued task finish and then lets the thread end, so each
     * upload uses a fresh thread.
     */
    public void uploadImage(final String imageType, final String reqType, final String fextension) {
        // Show the loading indicator
        loadingView.setVisibility(View.VISIBLE);
        // Create an ExecutorService to manage background threads
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Submit the image upload task to the executor service
        executorService.execute(() -> {
            // Perform the image upload on a background thread
            processImageInBackground(imageType, reqType, fextension);
        });
        executorService.shutdown();
    }

    /**
     * Runs off the main thread. The Handler is bound to the main looper so the results can update
     * views, which only the main thread may do.
     */
    private void processImageInBackground(final String imageType, final String reqType, final String fextension) {
        mainHandler = new Handler(Looper.getMainLooper());
        String response = "";
        try {
            // Camera images go to uploadImageJpg, gallery images to uploadImageWithFallback with
            // the extension, and file picks to uploadProfileImage with the text after the last dot
            // of selectedFileName, so report.v2.pdf gives pdf; other combinations leave the
            // response empty.
            if (imageType.equals(this.imageType) && reqType.equals("camera")) {
                response = ImageUploader.uploadImageJpg(photoUri, getActivity(), urlSettings, user, true);
            } else if (imageType.equals(this.imageType) && reqType.equals("gallery")) {
                response = ImageUploader.uploadImageWithFallback(photoUri, getActivity(), urlSettings, user, false, fextension);
            } else if (imageType.equals(fileType)) {
                response = ImageUploader.uploadProfileImage(photoUri, getActivity(), urlSettings, user, selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both results are posted in this order to the main thread.
        final String finalResponse = response;
        // Post results back to the UI thread
            mainHandler.post(() -> handleUploadResponse(finalResponse));
            mainHandler.post(() -> onUploadFinished());

    }

    // Handle the response
    private void handleUploadResponse(String response) {
        // Runs on the main thread. A reply with status 1 stores fileName in uploadedFileName, the
        // value submit checks and sends as Attachment; any other status is shown as the dialog
        // text and the label is cleared.
        loadingView.setVisibility(View.GONE);
        try {
            if (response != null && response.length() >= 0) {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                if (status.equals("1")) {

                    // A success reply without fileName keeps the previous uploadedFileName.
                    if (jsonObject.has("fileName"))
                        uploadedFileName = jsonObject.getString("fileName");
                    try {
                        // The label drops the first ten characters; a name shorter than that
                        // throws and is only logged.
                        uploadImageTxt.setText(uploadedFileName.substring(10));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    messageDialog = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    uploadImageTxt.setText("");
                }

            } else {
                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
            messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
            messageDialog.show(getChildFragmentManager(), "pop");
            uploadImageTxt.setText("");
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
                messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            } catch (Exception exx) {

            }
        }
    }

    /**
     * Empty body, so the second post from processImageInBackground changes nothing.
     */
    private static void onUploadFinished() {
    }

    /**
     * Below Android 13 a request is made only when both read and write storage are denied; from 13
     * on only when images, audio and video are all denied, so a user who granted just images goes
     * straight to the source dialog.
     */
    public void requestStoragePermission(Activity activity) {
        // Check if permission is already granted
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            permissionLauncher.launch(STORAGE_PERMISSIONS);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            permissionLauncher.launch(mediaPermissions);
        } else {
            // Permission already granted
            showImageSourceDialog();
        }

    }

    /**
     * These FileSelectionListener overrides do nothing; only onFileSelected() acts.
     */
    @Override
    public void onCancelled() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onFilesSelected(final ArrayList data, boolean isBitmap, String errorMsg) {

    }

    @Override
    public void onProgress(int val) {

    }

    /**
     * Called by imageUploader with the resolved path. The path becomes photoUri, the display name
     * becomes selectedFileName and the label, and the text after the last dot is the extension:
     * photo.JPEG gives JPEG.
     */
    @Override
    public void onFileSelected(final String fpath, boolean isBitmap, boolean isSnakBar, final boolean isCompress, final String type) {

        try {
            photoUri = Uri.fromFile(new File(fpath));
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), photoUri);


            uploadImageTxt.setText(selectedFileName);
            String[] splited = selectedFileName.split("\\.");
            String fextension = splited[splited.length - 1];
            Logger.debug("extension", fextension);
            // Offline, the label is already set but no upload starts, so uploadedFileName keeps
            // its earlier value.
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;
            // Names containing png, jpg, jpeg, bmp or gif in any case take the image gallery
            // route; all others take the file route, which reads its extension from
            // selectedFileName.
            if (selectedFileName.toLowerCase().contains(".png") || selectedFileName.toLowerCase().contains(".jpg") || selectedFileName.toLowerCase().contains("jpeg") || selectedFileName.toLowerCase().contains("bmp") || selectedFileName.toLowerCase().contains("gif")) {
                uploadImage(imageType, "gallery", fextension);
            } else {
                uploadImage(fileType, "gallery", fextension);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Closes all four lists; the row handlers call it before opening or fetching one, so opening a
     * list closes the others.
     */
    private void hideDropdowns() {
        activityListView.setVisibility(View.GONE);
        overtimeTypeListView.setVisibility(View.GONE);
        projectTypeListView.setVisibility(View.GONE);
        JobCardListView.setVisibility(View.GONE);
    }

    /**
     * Fetches the overtime types for the given parameters and opens them as a dropdown. Like the
     * other three fetch methods it encrypts the parameters with a fresh random key, posts them
     * through ApiClient and stores the parsed list in its field, so the row's next tap only
     * toggles the list.
     */
    public void fetchOvertimeTypes( String data) {

        // 1. Generate random key
        String randomValue = AppUtils.generateRandomAlphanumeric();

        // 2. Encrypt the payload with the key
        String encryptedData = AppUtils.encryptAes(data, randomValue);

        // Read from stored settings on each call, as in submitOvertimeRequest.
        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        // 3. Send API request via Retrofit
        ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                url
        ).enqueue(new Callback() {
            // On failure the field stays as it was, null on a first fetch, so the next tap fetches
            // again; the dialog is shown only while the fragment is attached.
            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }

            }

            // A body that is null or not JSON is only logged, with no dialog shown.
            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String resultstr = (String) response.body();
                    JSONObject jObject = new JSONObject(resultstr);
                    // parseMixedItems yields the entries that the click handler casts to JSONItem.
                    overtimeTypes = new JsonParser().parseMixedItems(jObject);

                    ListView listView = (ListView) rootView.findViewById(R.id.overtimeTypeListView);
                    LeaveActionAdapter itemAdapter = new LeaveActionAdapter(overtimeTypes, getActivity(), true);
                    listView.setAdapter(itemAdapter);
                    // onTouch keeps the enclosing scroll view from taking the list's scroll
                    // gestures.
                    listView.setOnTouchListener(OvertimeRequestFragment.this);
                    fitListHeightMax5(itemAdapter, listView);

                    // The row handler hid all lists before fetching, so this toggle normally opens
                    // the new list.
                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Same flow as fetchOvertimeTypes for projects through getSystemCodeTypesAPI; the result stays
     * cached in projects.
     */
    public void fetchProjects( String data) {

        // 1. Generate random key
        String randomValue = AppUtils.generateRandomAlphanumeric();

        // 2. Encrypt the payload with the key
        String encryptedData = AppUtils.encryptAes(data, randomValue);

        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        // 3. Send API request via Retrofit
        ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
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
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String resultstr = (String) response.body();
                    JSONObject jObject = new JSONObject(resultstr);
                    projects = new JsonParser().parseMixedItems(jObject);

                    ListView listView = (ListView) rootView.findViewById(R.id.ProjectTypeListView);
                    LeaveActionAdapter itemAdapter = new LeaveActionAdapter(projects, getActivity(), true);
                    listView.setAdapter(itemAdapter);
                    fitListHeightMax5(itemAdapter, listView);
                    listView.setOnTouchListener(OvertimeRequestFragment.this);

                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow through getDistributionScopeAPI with the project id in the parameters; the result
     * is cached in activities until a new project is chosen.
     */
    public void fetchActivities( String data) {

        // 1. Generate random key
        String randomValue = AppUtils.generateRandomAlphanumeric();

        // 2. Encrypt the payload with the key
        String encryptedData = AppUtils.encryptAes(data, randomValue);

        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        // 3. Send API request via Retrofit
        ApiClient.createRoutes(getContext(), url).getDistributionScopeAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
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
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String resultstr = (String) response.body();
                    JSONObject jObject = new JSONObject(resultstr);
                    activities = new JsonParser().parseMixedItems(jObject);

                    ListView listView = (ListView) rootView.findViewById(R.id.activityListView);
                    LeaveActionAdapter itemAdapter = new LeaveActionAdapter(activities, getActivity(), true);
                    listView.setAdapter(itemAdapter);
                    fitListHeightMax5(itemAdapter, listView);
                    listView.setOnTouchListener(OvertimeRequestFragment.this);

                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow through getDistributionScopeAPI with project and activity ids; the result is
     * cached in jobCards until a new project or activity is chosen.
     */
    public void fetchJobCards( String data) {

        // 1. Generate random key
        String randomValue = AppUtils.generateRandomAlphanumeric();

        // 2. Encrypt the payload with the key
        String encryptedData = AppUtils.encryptAes(data, randomValue);

        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        // 3. Send API request via Retrofit
        ApiClient.createRoutes(getContext(), url).getDistributionScopeAPI(
                ParamEncoder.encode(randomValue),
                ParamEncoder.encode(randomValue),
                encryptedData,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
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
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String resultstr = (String) response.body();
                    JSONObject jObject = new JSONObject(resultstr);
                    jobCards = new JsonParser().parseMixedItems(jObject);

                    ListView listView = (ListView) rootView.findViewById(R.id.JobCardListView);
                    LeaveActionAdapter itemAdapter = new LeaveActionAdapter(jobCards, getActivity(), true);
                    listView.setAdapter(itemAdapter);
                    listView.setOnTouchListener(OvertimeRequestFragment.this);
                    fitListHeightMax5(itemAdapter, listView);


                    if (listView.getVisibility() == View.GONE) {
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the parent not to intercept this touch sequence, so a dropdown list scrolls itself
     * inside the page; returning false lets the list handle the event as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }


}
