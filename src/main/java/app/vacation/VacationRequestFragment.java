/*
 * Runs a leave-request form: it loads leave types, sick reasons, request options and delegate
 * employees from the server, checks the fields that the chosen type marks as required, and sends
 * the whole request as one encrypted parameter string. Picking a type sets leaveRule, the
 * mandatory markers, the attachment limits and transactionType, and clears any attachments. Both
 * date pickers and the type pick call refreshResumptionDate, which asks the server for the resume
 * date and whether a document is required. Attachments go from the picker dialog through
 * onActivityResult or onFileSelected into startUpload, which uploads on a worker thread and posts
 * the reply to the main thread, where handleUploadResponse stores the server file name and adds a
 * removable chip. The canSubmit flag is cleared when a submit begins and set again when validation
 * stops it or the server replies, so the button sends one request at a time.
 */
package app.vacation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomImageBasic;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.EmployeeTeamAdapter;
import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.MandatoryFields;
import app.text.RequestJsonParser;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseListFragment, which supplies rootView, fitListHeightMax5 and onSetup. It is its own
 * touch listener for the employee list and its own FileSelectionListener, so onFileSelected
 * receives the files the picker returns.
 */
public class VacationRequestFragment extends BaseListFragment implements View.OnTouchListener, FileSelectionListener {

    /**
     * Base server address, read from the LocalStore settings in onCreateView and copied into
     * userData for uploads. The request methods read the address from the session again rather
     * than using this field.
     */
    public String urlSettings;

    /**
     * Built by parsing the date text views inside the date listeners. fromDateText shows today's
     * date at start, but fromDate stays null until a from or to date is picked, because only those
     * listeners assign it.
     */
    public Calendar fromDate, toDate;
    /**
     * These lists are fetched on first use. Null means they have not been loaded yet, so the
     * matching layout tap starts a request instead of toggling the list. Both are saved in and
     * restored from the instance-state bundle.
     */
    public ArrayList<JSONItem> vacationTypes, sickReasonTypes;

    public CustomEditTextView reasonText;

    public LinearLayout emergencyLayout, advanceSalaryLayout;
    /**
     * Credentials and codes are read from LocalStore and joined into every query string. If the
     * store returns no map they stay null, and string joining writes them as "null".
     * transactionType is the key of the chosen leave type and stays null until a type is picked.
     */
    public String companyCode, branchCode, employeeCode, employeePassword, sharedKey, transactionType;
    /**
     * The dialog shown most recently. The submit handler reads its visibility to ignore taps while
     * a message is on screen.
     */
    public MessageDialog messageDialog;
    public CustomButtonView submitButton;
    public CustomDatePicker datePicker;
    public UserData userData;
    public LocalStore session;

    public CustomTextView vacationTypeText;

    public CheckBox temporaryCheck, advanceSalaryCheck;
    /**
     * The checkboxes built by populateRequestOptions from the request-option list. On submit, the
     * tags of the ticked boxes are joined into requestOptions.
     */
    public ArrayList<CheckBox> sickReasonChecks;

    /**
     * Cleared at the start of a submit and set again when validation fails, when the server
     * replies or fails, and in showErrorDialog. A second tap in between is ignored.
     */
    public boolean canSubmit = true;
    /** The one watcher that clears the attachment row's error border. */
    public FieldErrorWatcher attachmentWatcher;
    /**
     * IMAGE_TYPE and FILE_TYPE are the mediaType values that uploadInBackground compares to choose
     * an upload helper.
     */
    public String IMAGE_TYPE = "image";
    public String FILE_TYPE = "file";

    /**
     * The file that the next upload reads. The camera result or onFileSelected sets it just before
     * startUpload runs.
     */
    public Uri selectedFileUri;
    public ImagePicker imageUploader;
    /**
     * Set only in onConfigurationChanged from capturedImageUri. The camera button uses a local
     * variable with the same name.
     */
    public String imageDisplayName;
    public CustomTextView uploadImageText;

    public ListView employeeListView, vacationTypeList, sickReasonList;
    public CustomLinyearRoundImageSecondary employeeLayout;
    public CustomLinyearRoundImageSecondary phoneLayout;
    public CustomEditTextView2 phoneText, locationText;

    /**
     * The employees shown for delegation. loadEmployees, loadVacationDelegate or a saved bundle
     * fill it, and a parse failure replaces it with an empty list.
     */
    public ArrayList<EmployeeTeam> employeeTeamList;
    /**
     * Set by the type pick when the emergency row is shown. The submit adds the emergency
     * parameter only while this is true.
     */
    public boolean emergencyFlag = false;

    /**
     * Holds the request-option items parsed in populateRequestOptions, sorted before the
     * checkboxes are built from them.
     */
    public ArrayList<JSONItem> employeeTeams;

    /**
     * sickReasonRequired makes the submit send a sick reason parameter. sickReasonMandatory makes
     * an empty sick reason a validation error. The type pick sets both.
     */
    public boolean sickReasonRequired = false, sickReasonMandatory = false;
    /**
     * Holds the file name that AppUtils.resolve returns for the picked file, not only its
     * extension. A file upload sends the part after the last dot. A successful upload resets this
     * to "".
     */
    public String attachmentExtension = "";
    /**
     * The attachment limit and the required attachment count, parsed from the chosen type. Both
     * are 0 before a pick or when parsing fails. A limit of 0 turns off the limit check on the
     * attachment tap.
     */
    public int maxSupportDocs = 0;
    public int requiredSupportDocs = 0;
    /**
     * Parallel lists filled by handleUploadResponse. Paths hold the full server names that are
     * submitted, names hold the shortened names, and a type change clears both.
     */
    public ArrayList<String> attachmentPaths;
    public ArrayList<String> attachmentNames;
    /**
     * The server file name from the latest successful upload. The attachment-required check on
     * submit tests this, not the list sizes.
     */
    public String uploadedFileName = "";
    /**
     * Uri of the last camera photo. It is kept across recreation through the "imageUri" bundle
     * key.
     */
    public Uri capturedImageUri = null;
    public String attachmentName = "";
    /**
     * The chips added for uploaded files, kept in step with chipGroup and cleared with it on a
     * type change.
     */
    public ArrayList<Chip> chips = new ArrayList<>();
    public ChipGroup chipGroup;
    public Chip chip;
    /**
     * Becomes true after any type pick, even when the type's limits fail to parse. The attachment
     * tap needs it before it opens the picker.
     */
    public boolean typeSelected = false;

    /**
     * The permissions requested below Android 13. From Android 13 the media set is requested
     * instead.
     */
    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Key of the chosen sick reason. The type pick resets it to null, and the submit sends "-1"
     * while it is null.
     */
    public String sickReasonCode;

    /**
     * Registered as a field initializer so it exists before the fragment is created, which
     * registerForActivityResult requires. The result goes to onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));

    /**
     * Set from the "msg" of a submit reply when that key is present. Otherwise it keeps its
     * earlier value.
     */
    public String responseMessage = null;

    /** Handles permission result */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(mediaPermissions)) { //Tiramisu
            showAttachmentPicker();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && hasPermissions(STORAGE_PERMISSIONS)) {
            showAttachmentPicker();
        }
    }

    /**
     * Runs on the main thread through the handler posted by uploadInBackground. The parameter
     * holds the raw server reply, or "" when the upload threw. A null reply only hides the loader.
     * A status other than "1" shows the status text in a dialog and stops.
     */
    private void handleUploadResponse(String capturedImagePath) {

        loadingImage.setVisibility(View.GONE);

        if (capturedImagePath != null) {

            try {

                if (capturedImagePath.length() < 0)
                    return;

                // Parsing "" or any non-JSON text throws JSONException. The catch below then shows
                // the unknown-error dialog, so a failed upload ends in that dialog.
                final JSONObject resp = new JSONObject(capturedImagePath);

                if (resp.getString("status").equals("1")) {

                    // fileName is stored only when the reply contains it.
                    if (resp.has("fileName"))
                        uploadedFileName = resp.getString("fileName");

                } else {

                    // The server's status value itself is the dialog text.
                    messageDialog = new MessageDialog(getActivity(), resp.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    return;
                }

                try {

                    // Only the text after the first 10 characters is shown to the user, as the
                    // other upload forms do. The full server name is what goes into
                    // attachmentPaths and is submitted. For a 15-character name the chip shows the
                    // last 5 characters. A name shorter than 10 characters throws here, the inner
                    // catch absorbs it, and neither list nor chip group changes.
                    attachmentName = uploadedFileName.substring(10);
                    // attachmentPaths receives the full name because the submit sends these
                    // entries. attachmentNames receives the shortened form, and its size is
                    // compared with requiredSupportDocs.
                    attachmentPaths.add(uploadedFileName);
                    attachmentNames.add(uploadedFileName.substring(10));

                    int activeColor = AppUtils.getThemeColor(getActivity(), true);
                    int inactiveColor = Color.parseColor("#ffcccccc");
                    //Using activeColor for default state and inactiveColor for checked state for close icon
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{-android.R.attr.state_checked},
                                    new int[]{android.R.attr.state_checked}
                            },
                            new int[]{activeColor, inactiveColor}
                    );

                    chip = new Chip(getActivity());
                    chip.setText(attachmentName);
                    chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_delete_att));
                    chip.setCloseIconTint(colorStateList);

                    chip.setCloseIconEnabled(true);
                    chip.setOnCloseIconClickListener(new ChipRemoveListener(this));
                    // Index 0 puts the newest chip first, while the lists append at the end, so
                    // chips appear in the reverse of attachmentPaths order.
                    chipGroup.addView(chip, 0);

                    chips.add(chip);
                    // Cleared so the name of this file does not carry over to the next upload.
                    attachmentExtension = "";

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // isAdded guards the dialog because getChildFragmentManager throws when the
                // fragment is not attached, which can happen if the reply arrives after the user
                // leaves.
                if (isAdded()) {
                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }

            } catch (Exception e) {
                e.printStackTrace();

                if (isAdded()) {
                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }

            }

        }

    }

    /**
     * A main-looper Handler that the worker thread creates on each upload. onPause removes
     * callbacks through it.
     */
    public Handler handler;

    // startUpload
    public void startUpload(final String mediaType, final String type, final String exten) {
        loadingImage.setVisibility(View.VISIBLE);

        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() -> uploadInBackground(mediaType, type, exten));
        uploadExecutor.shutdown();
    }

    /**
     * Runs on the worker thread. Camera images use the JPEG helper, gallery images use the helper
     * that takes the extension, and other files use uploadProfileImage. Any exception, or a
     * mediaType and type pair that matches no branch, leaves the result as "", and that still gets
     * posted.
     */
    private void uploadInBackground(final String mediaType, final String type, final String exten) {
        // The main looper is passed in explicitly, because this thread has no looper of its own
        // and the posted work touches views.
        handler = new Handler(Looper.getMainLooper());

        String capturedImageString = "";

        try {
            if (mediaType.equals(this.IMAGE_TYPE) && type.equals("camera")) {
                capturedImageString = ImageUploader.uploadImageJpg(selectedFileUri, getActivity(), urlSettings, userData, true);
            } else if (mediaType.equals(this.IMAGE_TYPE) && type.equals("gallery")) {
                capturedImageString = ImageUploader.uploadImageWithFallback(selectedFileUri, getActivity(), urlSettings, userData, false, exten);
            } else if (mediaType.equals(this.FILE_TYPE)) {
                // The extension sent is everything after the last "." of attachmentExtension. For
                // "report.v2.pdf" that gives "pdf". With no dot, lastIndexOf returns -1, so the
                // whole string is sent.
                capturedImageString = ImageUploader.uploadProfileImage(selectedFileUri, getActivity(), urlSettings, userData, attachmentExtension.substring(attachmentExtension.lastIndexOf(".") + 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into a final local so the lambda can capture it. The variable above is reassigned
        // and cannot be captured.
        final String result = capturedImageString;
        // Make sure UI updates happen on the main thread
        handler.post(() -> handleUploadResponse(result));

        handler.post(() -> {
            notifyUploadDone();
        });

    }

    /**
     * A no-op, posted after every upload reply.
     */
    public static void notifyUploadDone() {
    }

    /**
     * Below Android 13 it asks for storage only when neither write nor read is granted. From 13 it
     * asks for the media set only when images, audio and video are all ungranted. If any one of
     * those is already granted, the picker opens directly without a request.
     */
    public void requestStoragePermission(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            permissionLauncher.launch(STORAGE_PERMISSIONS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU //Tiramisu
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

            permissionLauncher.launch(mediaPermissions);

        } else {
            showAttachmentPicker();
        }
    }

    /**
     * Stores the picked parts, writes them as day/month/year with the zero-based month plus one,
     * then parses that text back into fromDate and rewrites it in the display format. For example,
     * monthOfYear 2 is written as 3.
     */
    public DatePickerCallbacks.OnDateSetListener fromDateListener = new DatePickerCallbacks.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            /*
             * Set the selected date to textview
             */
            fromYear = year;
            fromMonth = monthOfYear;
            fromDay = dayOfMonth;

            fromDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

            fromDate = Calendar.getInstance();

            fromDate.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
            fromDateText.setText(DateFormatter.format(AppUtils.formatDate(fromDate)));
            // The resume date is requested again only when a type and a to-date are both set; see
            // refreshResumptionDate.
            refreshResumptionDate();

        }
    };

    /**
     * Besides the to-date, this rebuilds fromDate from fromDateText. So after a to-date pick,
     * fromDate holds today's date even if no from-date was ever chosen.
     */
    public DatePickerCallbacks.OnDateSetListener toDateListener = new DatePickerCallbacks.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            /*
             * Set the selected date to textview
             */
            toYear = year;
            toMonth = monthOfYear;
            toDay = dayOfMonth;
            toDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // This is the path that gives fromDate a value when the user picks only the to-date.
            fromDate = Calendar.getInstance();
            fromDate.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
            toDate = Calendar.getInstance();
            toDate.setTime(AppUtils.parseDate(toDateText.getText().toString()));
            toDateText.setText(DateFormatter.format(AppUtils.formatDate(toDate)));
            refreshResumptionDate();
        }
    };

    /**
     * Bound to dialog number 300 and re-attached after recreation under the tag "resumdate". It
     * also moves datePicker to the picked date.
     */
    public DatePickerCallbacks.OnDateSetListener resumeDateListener = new DatePickerCallbacks.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            /*
             * Set the selected date to textview
             */
            resumeYear = year;
            resumeMonth = monthOfYear;
            resumeDay = dayOfMonth;
            resumeDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            datePicker.init(resumeYear, resumeMonth, resumeDay, null);
        }
    };

    public ImageView loadingImage;

    // Vacation Yearly Fields
    public int fromDay = 1, fromMonth = 1, fromYear = 2019, toMonth = 1, toYear, toDay = 1;
    public int resumeDay = 1, resumeMonth = 1, resumeYear;

    public CustomTextView fromDateText, toDateText, resumeDateText;

    /**
     * "" means no delegate. Only the dialog from loadEmployees and the list handler from
     * loadVacationDelegate set it, and the mandatory-delegate check compares it with "".
     */
    public String delegatedEmployeeId = "";

    /**
     * Adapter for employeeListView. It is replaced whenever a new employee list arrives, and the
     * search watcher filters through it.
     */
    public EmployeeTeamAdapter adapter2;
    public UserLogin userLogin;
    public CustomTextView sickReasonText;

    public LinearLayout sickReasonContainer;
    public CustomLinyearRoundImageSecondary attachmentLayout, sickReasonLayout;
    /**
     * Employee delegation
     */
    public EmployeeTeam selectedEmployee;
    public CustomEditTextView2 employeeSearch;
    public EmployeeSearchDialog employeePickerDialog;
    public ImageView attachmentImage, phoneImage;
    public CustomImageBasic mandatoryDelegateImage;

    public ImageView attachMandatoryImage;
    /**
     * The rules of the chosen type, or null before a pick or when fromJson returns null. A null
     * rule makes the attachment, notes and phone checks optional.
     */
    public MandatoryFields leaveRule;
    public ImageView reasonMandatoryImage;
    public ImageView sickMandatoryImage;
    public ImageView phoneMandatoryImage;

    /**
     * Restores field texts and loaded lists from the bundle, rewires the background taps and picks
     * the delegate source. The whole body sits in one try with an empty catch, so an exception
     * skips the remaining steps without any message.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            if (savedInstanceState != null) {
                vacationTypeText.setText(savedInstanceState.getString("vacationTypeTxt"));
                fromDateText.setText(savedInstanceState.getString("fromDateTextView"));
                toDateText.setText(savedInstanceState.getString("toDateTextView"));
                resumeDateText.setText(savedInstanceState.getString("resumeDateTextView"));
                phoneText.setText(savedInstanceState.getString("phoneTextView"));
                locationText.setText(savedInstanceState.getString("placeTextView"));
                reasonText.setText(savedInstanceState.getString("reasonEdTextView"));
                uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));
                // Restoring transactionType lets refreshResumptionDate and the sick-reason tap
                // work after recreation.
                transactionType = savedInstanceState.getString("transactionInternalType");
                fromDay = savedInstanceState.getInt("from_day");
                fromMonth = savedInstanceState.getInt("from_month");
                fromYear = savedInstanceState.getInt("from_year");
                toMonth = savedInstanceState.getInt("to_month");
                toYear = savedInstanceState.getInt("to_year");
                toDay = savedInstanceState.getInt("to_day");
                resumeDay = savedInstanceState.getInt("resume_day");
                resumeMonth = savedInstanceState.getInt("resume_month");
                resumeYear = savedInstanceState.getInt("resume_year");
                if (savedInstanceState.getString("imageUri") != null)
                    capturedImageUri = Uri.parse(savedInstanceState.getString("imageUri"));
                // The saved type list is shown again through a new adapter, so it does not need to
                // be fetched again.
                if (savedInstanceState.containsKey("vacationSystemCodes")) {
                    vacationTypes = (ArrayList<JSONItem>) savedInstanceState.getSerializable("vacationSystemCodes");
                    LeaveActionAdapter adapter = new LeaveActionAdapter(vacationTypes, getActivity(), true);
                    vacationTypeList.setAdapter(adapter);
                    fitListHeightMax5(adapter, vacationTypeList);
                }
                if (savedInstanceState.containsKey("reasonSickSystemCodes")) {
                    sickReasonTypes = (ArrayList<JSONItem>) savedInstanceState.getSerializable("reasonSickSystemCodes");

                    LeaveActionAdapter adapter = new LeaveActionAdapter(sickReasonTypes, getActivity(), true);
                    sickReasonList.setAdapter(adapter);
                    fitListHeightMax5(adapter, sickReasonList);
                }
            }

            // onCreateView runs before this method and set listeners on these same views. These
            // calls replace them, so background taps hide the keyboard and, when the search box is
            // empty, the employee list; they no longer hide the type list.
            View v = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
            View sc = rootView.findViewById(R.id.scroll);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(getActivity());
                    if (employeeSearch.getText().toString().length() == 0)
                        employeeListView.setVisibility(View.GONE);
                    employeeSearch.setEnabled(false);
                }
            });
            sc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard(getActivity());
                    if (employeeSearch.getText().toString().length() == 0)
                        employeeListView.setVisibility(View.GONE);
                    employeeSearch.setEnabled(false);
                }
            });

            // An employee list is restored only when the bundle holds the "employeeTeamList" key.
            // This item handler sets selectedEmployee but not delegatedEmployeeId.
            if (savedInstanceState != null && savedInstanceState.containsKey("employeeTeamList")) {
                employeeTeamList = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("employeeTeamList");
                adapter2 = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
                employeeListView.setAdapter(adapter2);
                resizeEmployeeList();
                employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {

                        selectedEmployee = employeeTeamList.get(position);
                        employeeSearch.setText(selectedEmployee.getEmployeeName());

                        employeeListView.setVisibility(View.GONE);
                        employeeSearch.setEnabled(false);
                    }
                });
            }

            // A delegate setup of "2", or none at all, loads the full employee list with its
            // search dialog. Any other value loads the date-based delegate list into
            // employeeListView.
            if (userLogin.getDelegateVacationSetup() != null) {
                if (userLogin.getDelegateVacationSetup().equals("2")) {
                    loadUserInfo();
                } else {
                    requestDelegateInfo();
                }
            } else
                loadUserInfo();

        } catch (Exception e) {
        }

    }

    /**
     * Re-applies the stored locale before any text is shown, then looks up the upload text view
     * again. Code 100 is the camera intent from showAttachmentPicker. Code 200 covers both the
     * file browser and the gallery chooser.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppUtils.applyStoredLocale(getActivity());

        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                // Rebuilds the path the camera wrote to, using the name saved by saveImageName
                // before launch. The name is read back from storage because fields set before the
                // camera opened may not survive.
                File mediaStorageDir = new File(
                        getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "MyCustomApp");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }

                // read file
                String uriPath = mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity());
                File f = new File(uriPath);

                if (f.exists()) {
                    // Both fields get the same Uri: selectedFileUri feeds the upload, and
                    // capturedImageUri is saved with the instance state.
                    selectedFileUri = capturedImageUri = Uri.fromFile(f);

                    try {
                        // When there is no connection the dialog is shown and the photo is not
                        // uploaded.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;

                        }
                        startUpload(IMAGE_TYPE, "camera", "jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
                return;

            } catch (Exception e1) {
                try {
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A missing intent gets a toast. Otherwise the Uri goes to the ImagePicker that was built
        // with this fragment as its listener, and onFileSelected is the callback that starts the
        // upload.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (null == data) {
                try {
                    Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                imageUploader.handleResult(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        imageDisplayName = AppUtils.getFilePathFromUri(capturedImageUri, getActivity());

        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageText.setText(imageDisplayName);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded once. The type pick, the delegate checks and the submit all read it without a
        // null check.
        userLogin = AppUtils.getUserLogin(getActivity());

    }

    /**
     * Inflates the form, finds the views, builds userData from the stored settings and
     * credentials, and installs every listener. It ends by requesting the request options and
     * calling onSetup. Views must be found before any listener that uses them fires.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = (ViewGroup) inflater.inflate(R.layout.activity_vacation_layout, container, false);
        imageUploader = new ImagePicker(getActivity(), this, getActivity());

        // Created per view creation, so a new view starts with no attachments. Neither list is
        // saved in the bundle.
        attachmentNames = new ArrayList<>();
        attachmentPaths = new ArrayList<>();

        chipGroup = (ChipGroup) rootView.findViewById(R.id.chip_group);

        employeeListView = (ListView) rootView.findViewById(R.id.employeeListView);
        vacationTypeList = (ListView) rootView.findViewById(R.id.vacationTypeListView);
        sickReasonList = (ListView) rootView.findViewById(R.id.sickReasonListView);
        sickReasonText = (CustomTextView) rootView.findViewById(R.id.reasonSickTxt);
        sickReasonLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.sickReasonLinearLayout);
        sickReasonContainer = (LinearLayout) rootView.findViewById(R.id.sickReasonContainer);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        emergencyLayout = (LinearLayout) rootView.findViewById(R.id.emergencyLinearLayout);
        advanceSalaryLayout = (LinearLayout) rootView.findViewById(R.id.advanceVacationSalaryLinearlayout);
        temporaryCheck = (CheckBox) rootView.findViewById(R.id.chkTemporary);
        advanceSalaryCheck = (CheckBox) rootView.findViewById(R.id.chkadvanceVacationSalary);
        mandatoryDelegateImage = (CustomImageBasic) rootView.findViewById(R.id.checkmandotory_delegate);

        employeeSearch = (CustomEditTextView2) rootView.findViewById(R.id.searchEmployee);
        employeeSearch.setEnabled(false);
        // The watcher gets the search box's parent layout so it can reset that layout's border
        // while the user types.
        employeeSearch.addTextChangedListener(new EmployeeSearchWatcher(employeeSearch, (LinearLayout) employeeSearch.getParent()));

        employeeListView = (ListView) rootView.findViewById(R.id.employeeListView);
        employeeLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.employeeLinearLayout);

        // The fragment's own onTouch keeps the parent from taking scroll gestures from the
        // employee list.
        employeeListView.setOnTouchListener(this);

        session = new LocalStore(getActivity());
        HashMap<String, String> reqMap = session.getSettings();

        if (reqMap != null) {
            companyCode = reqMap.get("companyCode");
            branchCode = reqMap.get("branchCode");
            this.urlSettings = reqMap.get("urlSettings");
            sharedKey = reqMap.get("sharedKey");
        }

        HashMap<String, String> userMap = session.getUserDetails();

        if (userMap != null) {
            employeeCode = userMap.get("employeeCode");
            employeePassword = userMap.get("employeePassword");
        }

        // Prepare data for uploader
        userData = new UserData();
        userData.setUrl(this.urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        final LinearLayout vacationTypeLayout = (LinearLayout) rootView.findViewById(R.id.vacationTypeLinearLayout);
        vacationTypeText = (CustomTextView) rootView.findViewById(R.id.vacationTypeTxt);
        attachMandatoryImage = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        reasonMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotoryReason);
        sickMandatoryImage = (ImageView) rootView.findViewById(R.id.checkmandotorySickReason);
        attachmentImage = (ImageView) rootView.findViewById(R.id.attachment_img);
        phoneImage = (ImageView) rootView.findViewById(R.id.phoneImage);
        phoneMandatoryImage = (ImageView) rootView.findViewById(R.id.check_mandatory_phone);
        attachmentLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);
        phoneLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.phoneLayoutRoundImage);
        // Asking the parent not to intercept lets this inner ListView scroll inside the outer
        // scroll view. Returning false leaves the list's normal touch handling in place.
        vacationTypeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        sickReasonList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // The item value carries the display text and the rules. Text with "desc" is reduced to
        // its description for display. An empty name becomes a single space, which passes the
        // non-empty check on submit but not the trimmed check in FieldErrorWatcher.
        vacationTypeList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position, long l) {

                String type = vacationTypes.get(position).getValue();
                String typeName;

                if (type.contains("desc")) {
                    typeName = RequestJsonParser.getDesc(type);
                } else
                    typeName = type;
                if (typeName.equals(""))
                    typeName = " ";
                // The rules are parsed from the full value, before it is reduced to its mandatory
                // part below.
                leaveRule = MandatoryFields.fromJson(type);
                if (leaveRule != null && leaveRule.isAttachment()) {
                    attachMandatoryImage.setVisibility(View.VISIBLE);
                    attachmentLayout.setItAsMandatory(getActivity());
                } else {
                    attachMandatoryImage.setVisibility(View.INVISIBLE);
                    attachmentLayout.setItAsSecondary(getActivity());
                }
                if (leaveRule != null && leaveRule.isNotes())
                    reasonMandatoryImage.setVisibility(View.VISIBLE);
                else
                    reasonMandatoryImage.setVisibility(View.INVISIBLE);
                if (leaveRule != null && leaveRule.isPhone()) {
                    phoneMandatoryImage.setVisibility(View.VISIBLE);
                    phoneLayout.setItAsMandatory(getActivity());
                } else {
                    phoneMandatoryImage.setVisibility(View.INVISIBLE);
                    phoneLayout.setItAsSecondary(getActivity());
                }
                // The emergency row needs a yearly rule, a country profile of "2" or "11", and a
                // stored version code of at least 2009. It is hidden otherwise.
                if (leaveRule != null && leaveRule.isYearly() && (userLogin.getCountryProfile().equals("2") || userLogin.getCountryProfile().equals("11")) && AppUtils.getStoredVersionCode(getActivity()) >= 2009) {
                    emergencyLayout.setVisibility(View.VISIBLE);
                    emergencyFlag = true;
                } else {
                    emergencyLayout.setVisibility(View.GONE);
                    emergencyFlag = false;
                }
                //sick reason
                if (leaveRule != null && leaveRule.isSick()) {
                    sickReasonRequired = true;
                    sickReasonContainer.setVisibility(View.VISIBLE);
                    if (leaveRule.isSickReasonMandatory()) {
                        sickReasonMandatory = true;
                        sickReasonLayout.setItAsMandatory(getActivity());
                        sickMandatoryImage.setVisibility(View.VISIBLE);
                    } else {
                        sickReasonMandatory = false;
                        sickReasonLayout.setItAsSecondary(getActivity());
                        sickMandatoryImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    sickReasonRequired = false;
                    sickReasonMandatory = false;
                    sickReasonContainer.setVisibility(View.GONE);
                }
                // sick reason clear
                sickReasonText.setText("");

                sickReasonCode = null;

                // Only the mandatory part is parsed for the document limits. Missing keys default
                // to "1". For example, a part with Max_For_Support_Doc "3" and no
                // Required_Support_Doc gives a limit of 3 and a requirement of 1.
                if (type.contains("mandatory")) {
                    type = RequestJsonParser.getMandatory(type);
                }
                if (type.equals("")) {
                    type = " ";
                }

                try {
                    JSONObject j = new JSONObject(type);
                    maxSupportDocs = Integer.parseInt(j.optString("Max_For_Support_Doc", "1"));
                    requiredSupportDocs = Integer.parseInt(j.optString("Required_Support_Doc", "1"));
                    typeSelected = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                    maxSupportDocs = 0;
                    requiredSupportDocs = 0;
                    typeSelected = true;
                }
                vacationTypeText.setText(typeName);
                transactionType = vacationTypes.get(position).getKey();
                vacationTypeList.setVisibility(View.GONE);

                // The advance-salary row appears only for a branch flagged "1" whose configured
                // yearly code equals this type's key. The submit repeats the same test.
                if (userLogin.getBranch_is_gulf_admin().equals("1") && userLogin.getSetup_yearly_vacation_code_admin().equals(transactionType)) {
                    advanceSalaryLayout.setVisibility(View.VISIBLE);
                } else
                    advanceSalaryLayout.setVisibility(View.GONE);

                // Attachments never carry over between types: the names, lists and chips are
                // cleared, then the resume date is requested for the new type.
                attachmentName = "";
                uploadedFileName = "";
                uploadImageText.setText("");
                attachmentPaths.clear();
                attachmentNames.clear();
                chips.clear();
                chipGroup.removeAllViews();
                refreshResumptionDate();

            }
        });
        // The first tap fetches the types, and loadVacationTypes then shows the list. Later taps
        // only toggle the list. The url here is built for logging only; the request goes through
        // ApiClient with the session address.
        vacationTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vacationTypes == null) {

                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    String url = urlSettings;
                    {
                        url = url + "/DB/Include/API-V2/getSystemCodeTypesAPI.php";
                        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=36&getMandatory=1&return=2";
                        Logger.debug("url", url);
                        loadVacationTypes(data);
                    }

                } else {

                    if (vacationTypeList.getVisibility() == View.GONE)
                        vacationTypeList.setVisibility(View.VISIBLE);
                    else
                        vacationTypeList.setVisibility(View.GONE);

                }

            }

        });

        // Shows the description when the value has one. An empty value becomes a single space,
        // which counts as filled in the mandatory sick-reason check.
        sickReasonList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, int position, long l) {

                String type = sickReasonTypes.get(position).getValue();

                if (type.contains("desc")) {
                    type = RequestJsonParser.getDesc(type);

                }
                if (type.equals(""))
                    type = " ";
                sickReasonText.setText(type);
                sickReasonCode = sickReasonTypes.get(position).getKey();
                sickReasonList.setVisibility(View.GONE);

            }
        });
        sickReasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sick reasons cannot be opened until a leave type has set transactionType.
                if (transactionType == null)
                    return;
                if (sickReasonTypes == null) {

                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    String url = urlSettings;
                    {
                        url = url + "/DB/Include/API-V2/getSystemCodeTypesAPI.php";
                        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=255&getMandatory=1&return=2";
                        Logger.debug("url", url);
                        loadSickReasons(data);
                    }

                } else {

                    if (sickReasonList.getVisibility() == View.GONE)
                        sickReasonList.setVisibility(View.VISIBLE);
                    else
                        sickReasonList.setVisibility(View.GONE);

                }

            }

        });

        datePicker = new CustomDatePicker(getActivity());

        final LinearLayout fromDateLayout = (LinearLayout) rootView.findViewById(R.id.fromDateLinearLayout);
        fromDateText = (CustomTextView) rootView.findViewById(R.id.fromDateTxt);

        final LinearLayout toDateLayout = (LinearLayout) rootView.findViewById(R.id.toDateLinearLayout);
        toDateText = (CustomTextView) rootView.findViewById(R.id.toDateTxt);

        final LinearLayout resumeDateLayout = (LinearLayout) rootView.findViewById(R.id.resumeDateLinearLayout);

        resumeDateText = (CustomTextView) rootView.findViewById(R.id.resumeDateTxt);

        // fromDateText shows today's date, but fromDate stays null until a picker sets it.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());

        fromDateText.setText(DateFormatter.format(AppUtils.formatDate(currentDate)));

        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags "fromdate" and "todate" let the restore code below find these dialogs
                // again.
                createDatePickerDialog(100).show(getChildFragmentManager(), "fromdate");
            }
        });

        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDatePickerDialog(200).show(getChildFragmentManager(), "todate");
            }
        });

        // After recreation the system rebuilds a shown DatePickerFragment, but its listener still
        // points at the old fragment's listener field, so it is re-attached by tag.
        if (savedInstanceState != null) {
            // reset created dialog callBack
            DatePickerFragment f = (DatePickerFragment) this.getChildFragmentManager().findFragmentByTag("fromdate");
            if (f != null)
                f.setDateSetListener(this.fromDateListener);
        }
        if (savedInstanceState != null) {
            // reset created dialog callBack
            DatePickerFragment f = (DatePickerFragment) this.getChildFragmentManager().findFragmentByTag("todate");
            if (f != null)
                f.setDateSetListener(this.toDateListener);
        }
        if (savedInstanceState != null) {
            // reset created dialog callBack
            DatePickerFragment f = (DatePickerFragment) this.getChildFragmentManager().findFragmentByTag("resumdate");
            if (f != null)
                f.setDateSetListener(this.resumeDateListener);
        }

        final LinearLayout phoneLayoutContainer = (LinearLayout) rootView.findViewById(R.id.phoneLinearLayout);

        phoneText = (CustomEditTextView2) rootView.findViewById(R.id.phoneTxt);

        locationText = (CustomEditTextView2) rootView.findViewById(R.id.locationTxt);

        // The checks run in order. With version code 2009 or higher and a non-zero limit, reaching
        // the limit shows a message; for example, a limit of 2 with 2 attached shows the text and
        // "2". Older setups, or the 2009 to 2207 range with patch 1 to 9, allow one attachment. A
        // type must be chosen before the permission request or the picker.
        attachmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppUtils.getStoredVersionCode(getActivity()) >= 2009 && maxSupportDocs != 0) {
                    if (attachmentPaths.size() >= maxSupportDocs) {
                        String message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_max_number_attach), getResources().getString(R.string.max_number_attach));
                        messageDialog = new MessageDialog(getActivity(), message + "  " + maxSupportDocs, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        return;
                    }
                }
                if (AppUtils.getStoredVersionCode(getActivity()) < 2009 && attachmentPaths.size() == 1)
                    return;
                if (AppUtils.getStoredVersionCode(getActivity()) >= 2009 && AppUtils.getStoredVersionCode(getActivity()) < 2208 && AppUtils.getPatchVersion(getActivity()) < 10 && AppUtils.getPatchVersion(getActivity()) != 0 && attachmentPaths.size() == 1)
                    return;
                if (typeSelected)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermission(getActivity());
                    } else
                        showAttachmentPicker();

                else {
                    String message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_plz_select_type_req), getResources().getString(R.string.plz_select_type_req));
                    messageDialog = new MessageDialog(getActivity(), message, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }

            }
        });

        LinearLayout reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
        reasonText = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);

        /*
         * Clear field errors
         */
        vacationTypeText.addTextChangedListener(new FieldErrorWatcher(vacationTypeText, vacationTypeLayout));
        resumeDateText.addTextChangedListener(new FieldErrorWatcher(resumeDateText, resumeDateLayout));
        fromDateText.addTextChangedListener(new FieldErrorWatcher(fromDateText, fromDateLayout));
        toDateText.addTextChangedListener(new FieldErrorWatcher(toDateText, toDateLayout));
        // With no layout given, the watcher recolors the edit view itself instead of a parent
        // layout.
        reasonText.addTextChangedListener(new FieldErrorWatcher(reasonText));
        phoneText.addTextChangedListener(new FieldErrorWatcher(phoneText));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

        submitButton.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_SubmitButton), getResources().getString(R.string.submitButton)));

        // The delegate row is marked mandatory only when the login says "1". The submit checks the
        // same flag against delegatedEmployeeId.
        if (userLogin.getAuto_Delegation_Is_Mandatory().equals("1")) {
            employeeLayout.setItAsMandatory(getActivity());
            mandatoryDelegateImage.setVisibility(View.VISIBLE);
        } else {
            employeeLayout.setItAsSecondary(getActivity());
            mandatoryDelegateImage.setVisibility(View.INVISIBLE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is ignored while a message dialog is visible or a request is in flight,
                // so a second tap does not stack dialogs or send twice.
                Boolean messageShow = false;

                if (messageDialog != null && messageDialog.isVisible() == true) {
                    messageShow = true;

                }

                if (!messageShow && canSubmit) {

                    canSubmit = false;
                    // Every field is checked before stopping, so all missing fields get the error
                    // border at once rather than one per tap.
                    boolean error = false;
                    // The error border goes on the layout's parent, which is also where
                    // FieldErrorWatcher clears it.
                    if (vacationTypeText.getText().length() == 0) {
                        ((ViewGroup) vacationTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else
                        ((ViewGroup) vacationTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    if (resumeDateText.getText().length() == 0) {
                        ((ViewGroup) resumeDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else
                        ((ViewGroup) resumeDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    if (fromDateText.getText().length() == 0) {
                        ((ViewGroup) fromDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else
                        ((ViewGroup) fromDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    if (toDateText.getText().length() == 0) {
                        ((ViewGroup) toDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else
                        ((ViewGroup) toDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // Only delegatedEmployeeId counts, so a name chosen through a handler that
                    // sets only selectedEmployee does not satisfy this check.
                    if (userLogin.getAuto_Delegation_Is_Mandatory().equals("1") && delegatedEmployeeId.equals("")) {
                        ((ViewGroup) employeeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else
                        ((ViewGroup) employeeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    try {
                        // Text that is not blank clears the error. Blank text is an error only
                        // when the rule requires notes.
                        if (!reasonText.getText().toString().trim().isEmpty()) {

                            reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                        } else {
                            if (leaveRule != null && leaveRule.isNotes()) {
                                reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                                error = true;
                            } else
                                reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                        }
                    } catch (Exception e) {
                        reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    }

                    try {
                        if (leaveRule != null && leaveRule.isAttachment()) {
                            // The watcher is added once, on the first submit with an attachment
                            // rule, and clears the border when the upload text changes.
                            if (attachmentWatcher == null) {
                                attachmentWatcher = new FieldErrorWatcher(uploadImageText, attachmentLayout);
                                uploadImageText.addTextChangedListener(attachmentWatcher);
                            }
                            // The check passes when any upload succeeded for this type, because a
                            // type change resets uploadedFileName to "".
                            if (uploadedFileName != null && uploadedFileName.length() >= 1) {
                                ((ViewGroup) attachmentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                error = true;
                            }
                        }
                    } catch (Exception e) {

                        ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    }

                    try {
                        if (leaveRule != null && leaveRule.isPhone()) {
                            if (phoneText.getText() != null && phoneText.getText().toString().length() >= 1) {
                                phoneLayoutContainer.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                phoneLayoutContainer.setBackground(AppUtils.createBorderDrawable(getActivity()));
                                error = true;
                            }
                        }
                    } catch (Exception e) {

                        phoneLayoutContainer.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    }
                    // Sick Reason

                    if (sickReasonMandatory && sickReasonText.getText().toString().equals("")) {
                        ((ViewGroup) sickReasonLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else
                        ((ViewGroup) sickReasonLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // Stop request

                    if (error) {
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        // Enable the button again
                        canSubmit = true;

                        return;
                    } else {

                        try {
                            // Runs only after the border checks pass. With version code 2009 or
                            // higher, fewer uploads than required shows the message with the
                            // count; for example, 1 of 2 shows the text and "2".
                            if (leaveRule != null && leaveRule.isAttachment()) {
                                if (AppUtils.getStoredVersionCode(getActivity()) >= 2009 && attachmentNames.size() < requiredSupportDocs) {

                                    String message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_maxattachmentmustupload), getResources().getString(R.string.maxattachmentmustupload));

                                    messageDialog = new MessageDialog(getActivity(), message + "  " + requiredSupportDocs, 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                    canSubmit = true;
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Today's date, sent as the transaction date.
                        Calendar dated = Calendar.getInstance();
                        dated.setTime(new Date());
                        // The to-date is parsed again from its text. The from-date keeps the
                        // Calendar the listeners built.
                        toDate = Calendar.getInstance();
                        toDate.setTime(AppUtils.parseDate(toDateText.getText().toString()));

                        // before is strict, so equal dates pass. If fromDate is still null,
                        // Calendar.before returns false and this check does not stop the submit.
                        if (toDate.before(fromDate)) {
                            messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.DATE_ORDER), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                            // Enable the button again
                            canSubmit = true;

                            ((ViewGroup) fromDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            ((ViewGroup) toDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            return;
                        } else {

                            // If the no-connection dialog shows, the button is re-enabled and
                            // nothing is sent.
                            if (AppUtils.showNoInternetDialog(getActivity())) {
                                canSubmit = true;

                                return;
                            } else {
                                Logger.info("", "Example_2018 submit");

                                String placeText = TextSanitizer.sanitize(locationText.getTextValue());
                                String vacReason = TextSanitizer.sanitize(reasonText.getTextValue());
                                String requestOptions = "";
                                int count = 0;
                                // The tags of the ticked boxes are joined with commas and the
                                // trailing comma is removed. For example, ticked tags "4" and "7"
                                // give "4,7", and none ticked gives "".
                                if (sickReasonChecks != null && sickReasonChecks.size() > 0) {
                                    for (CheckBox chk : sickReasonChecks) {
                                        if (chk.isChecked()) {
                                            count = count + 1;
                                            requestOptions += (chk.getTag() + ",");
                                        }
                                    }
                                }
                                if (count > 0)
                                    requestOptions = requestOptions.substring(0, requestOptions.length() - 1);
                                else
                                    requestOptions = "";

                                // show loading
                                final ImageView loading = (ImageView) rootView.findViewById(R.id.loadingImageView);
                                loading.setVisibility(View.VISIBLE);
                                String api = urlSettings;

                                String emergencyString = "";
                                // The emergency value goes only while the row is shown: "1" when
                                // ticked, "0" otherwise.
                                if (emergencyFlag)
                                    if (temporaryCheck.isChecked())
                                        emergencyString = "&emrgency=1";
                                    else
                                        emergencyString = "&emrgency=0";

                                String advancedString = "";
                                if (userLogin.getBranch_is_gulf_admin().equals("1") && userLogin.getSetup_yearly_vacation_code_admin().equals(transactionType)) {

                                    if (advanceSalaryCheck.isChecked())
                                        advancedString = "&advance_vacation_salary=1";
                                    else
                                        advancedString = "&advance_vacation_salary=0";
                                }
                                String sickReason = "";
                                // When sick reasons apply but none was chosen, "-1" is sent.
                                if (sickReasonRequired)
                                    sickReason = "&sickVacationReason=" + (sickReasonCode == null ? "-1" : sickReasonCode);

                                String attachment = "";
                                // The full server names are joined with commas; for example, two
                                // uploads "x" and "y" give "x,y". With none, the parameter is
                                // empty.
                                if (attachmentPaths.size() > 0) {
                                    for (int i = 0; i < attachmentPaths.size(); i++) {
                                        attachment = attachment.concat(attachmentPaths.get(i) + ",");
                                    }
                                    attachment = attachment.substring(0, attachment.length() - 1);
                                }
                                // The from and to dates are sent reformatted from their Calendars,
                                // but the resume date is sent as its displayed text. The delegate
                                // value may be "".
                                String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&fromDate=" + DateFormatter.format(AppUtils.formatDate(fromDate)) + "&toDateSync=" + DateFormatter.format(AppUtils.formatDate(toDate)) + "&resumeDate=" + resumeDateText.getText().toString() + "&transactionInternalType=" + transactionType + "&phone=" + DateFormatter.format(phoneText.getTextValue()) + "&place=" + placeText + "&notes=" + vacReason + "&sourceChannel=" + AppConstants.platform + "&transactionDate=" + DateFormatter.format(AppUtils.formatDate(dated)) + "&requestOptions=" + requestOptions + "&Support_documents=" + attachment + "&return=2&delegated_employee=" + delegatedEmployeeId + emergencyString + advancedString + sickReason;

                                submitRequest(loading, data);
                            }

                        }
                    }
                }
            }
        });

        // onActivityCreated later sets new click listeners on these same two views, which replace
        // these.
        View v = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View sc = rootView.findViewById(R.id.scroll);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vacationTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vacationTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // This first adapter is built before any employee list has loaded. loadVacationDelegate
        // replaces it along with the item handler.
        if (employeeListView != null) {

            adapter2 = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
            employeeListView.setAdapter(adapter2);
            employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                    selectedEmployee = (EmployeeTeam) adapter2.getItem(position);
                    employeeSearch.setText(selectedEmployee.getEmployeeName());

                    employeeListView.setVisibility(View.GONE);
                    employeeSearch.setEnabled(false);
                }
            });

        }

        // The request options load as soon as the view exists, so their checkboxes are ready
        // before submit.
        loadRequestOptions();
        onSetup();

        return this.rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Asking the parent not to intercept lets the employee list scroll inside the outer scroll
        // view; returning false keeps normal list handling.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    // Shows up to five rows of the employee list
    public void resizeEmployeeList() {
        try {
            int count = adapter2.getCount();
            View view = null;
            if (adapter2.getCount() > 0) {
                view = adapter2.getView(0, null, employeeListView);
                // measure(0, 0) asks for the row's natural size with no constraints, so its height
                // is known before layout.
                view.measure(0, 0);
            }

            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();

            switch (count) {
                case 0: {

                    params.height = 0;
                    break;
                }

                case 1:
                case 2:
                case 3:
                case 4:
                    params.height = count * view.getMeasuredHeight();
                    break;
                default:
                    params.height = 5 * view.getMeasuredHeight();
                    break;

            }

            employeeListView.setLayoutParams(params);

        } catch (Exception e) {

        }
    }

    /**
     * Displays a message to the user and re-enables the submit button
     *
     * @param errorMessage Message to show in user dialog
     */
    public final void showErrorDialog(String errorMessage) {
        // The submit reply passes the server status itself as this message when the status is not
        // "1".
        messageDialog = new MessageDialog(getActivity(), errorMessage, 2);
        messageDialog.show(getChildFragmentManager(), "pop");
        canSubmit = true;

    }

    /**
     * "1" marks the attachment as mandatory; any other value, including null, makes it optional.
     * The change is written into leaveRule, which the submit checks read. With leaveRule null the
     * call throws, and the catch in loadResumptionDate absorbs it.
     */
    public void updateMandatoryAttachment(String e) {
        if (e != null && e.equals("1")) {
            attachMandatoryImage.setVisibility(View.VISIBLE);
            attachmentLayout.setItAsMandatory(getActivity());
            leaveRule.setAttachment(true);
        } else {
            attachMandatoryImage.setVisibility(View.INVISIBLE);
            attachmentLayout.setItAsSecondary(getActivity());
            leaveRule.setAttachment(false);
        }
    }

    /**
     * Offers camera, file browser and gallery. The camera writes to a random-named file under the
     * app's external pictures folder and records the name with saveImageName so onActivityResult
     * can find it. The file is shared through the FileProvider authority "<package>.provider". The
     * camera reports back under 100, the other two under 200.
     */
    public void showAttachmentPicker() {
        AlertDialog.Builder imageSourceDialog = new AlertDialog.Builder(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        imageSourceDialog.setMessage(AppUtils
                .getImageSourceLabel(getActivity(), 1));
        imageSourceDialog.setPositiveButton(AppUtils.getImageSourceLabel(
                getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Camera Intent
                File mediaStorageDir = new File(
                        getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "MyCustomApp");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                String imageDisplayName = "ExampleApp_" + AppUtils.generateRandomString() + ".jpg";

                ImageUploader.saveImageName(getActivity(), imageDisplayName);

                File file = new File(mediaStorageDir.getPath() + File.separator
                        + imageDisplayName);

                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                final Uri capturedPhotoUri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", file);

                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        capturedPhotoUri);
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, 100);

            }
        });
        imageSourceDialog.setNegativeButton(AppUtils.getImageSourceLabel(
                getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Explorer Intent
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any MIME type is accepted, limited to openable content stored on the device.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 200);

            }
        });
        imageSourceDialog.setNeutralButton(AppUtils.getImageSourceLabel(
                getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, AppUtils
                        .getImageSourceLabel(getActivity(), 5)), 200);
            }
        });
        final AlertDialog dialog2 = imageSourceDialog.show();
        AppUtils.styleDialog(dialog2, getActivity());
    }

    /**
     * Asks for delegate candidates for the displayed from and to dates, sent as shown. When this
     * runs at start, the to-date text may still be empty.
     */
    public void requestDelegateInfo() {
        String fromDt = fromDateText.getText().toString();
        String toDt = toDateText.getText().toString();

        {

            final String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&fromDate=" + fromDt
                    + "&toDateSync=" + toDt + "&sourceChannel=" + AppConstants.platform + "&return=2";
            loadVacationDelegate(data);

        }
    }

    /**
     * Filters the employee adapter while the search box has non-blank text, resizes the list and
     * resets the parent border. Blank text leaves the current filter as it is.
     */
    public class EmployeeSearchWatcher implements TextWatcher {
        public CustomEditTextView2 view;
        public LinearLayout layout;

        public EmployeeSearchWatcher(CustomEditTextView2 view, LinearLayout layout) {
            this.view = view;
            this.layout = layout;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if (view != null) {

                    adapter2.getFilter().filter(employeeSearch.getText().toString());
                    resizeEmployeeList();

                }

                layout.setBackground(
                        getResources().getDrawable(R.drawable.salary_year_border));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    }

    /**
     * Only clears an error border and never sets one. With a layout it recolors the layout's
     * parent, the view the submit borders; without one it recolors the watched view. Text made
     * only of spaces clears nothing.
     */
    public class FieldErrorWatcher implements TextWatcher {
        public View view;
        public LinearLayout layout;

        public FieldErrorWatcher(View view, LinearLayout layout) {
            this.view = view;
            this.layout = layout;
        }

        public FieldErrorWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if (layout != null) {
                    ((ViewGroup) layout.getParent()).setBackground(
                            getResources().getDrawable(R.drawable.salary_year_border));

                } else
                    view.setBackground(
                            getResources().getDrawable(R.drawable.salary_year_border));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

    }

    /**
     * Opens a date dialog seeded from the matching text, or today when the text is empty. 100 is
     * the from-date, 200 the to-date and 300 the resume date. Any other number returns null.
     */
    public DialogFragment createDatePickerDialog(int dialogNum) {

        DialogFragment dialog = null;
        switch (dialogNum) {
            case 100:
                Calendar c = Calendar.getInstance();

                // check what if there is saved object of date ?
                if (!fromDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
                }
                // load date with current date and prepare listener for the response
                dialog = new DatePickerFragment(getActivity(), this.fromDateListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;

            case 200:
                c = Calendar.getInstance();

                // check what if there is saved object of date ?
                if (!toDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(toDateText.getText().toString()));
                }

                // load date with current date and prepare listener for the response
                dialog = new DatePickerFragment(getActivity(), this.toDateListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;

            case 300:
                c = Calendar.getInstance();

                // check what if there is saved object of date ?
                if (!resumeDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(resumeDateText.getText().toString()));
                }
                // load date with current date and prepare listener for the response
                dialog = new DatePickerFragment(getActivity(), this.resumeDateListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                break;

            default:

        }
        return dialog;

    }

    /**
     * Saves the texts, the chosen type key, the date parts, the photo Uri and the loaded lists,
     * under the keys onActivityCreated reads. Attachments, chips, leaveRule and the chosen
     * delegate are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle presentationState) {

        super.onSaveInstanceState(presentationState);
        presentationState.putString("vacationTypeTxt", vacationTypeText.getText().toString());
        presentationState.putString("fromDateTextView", fromDateText.getText().toString());
        presentationState.putString("toDateTextView", toDateText.getText().toString());
        presentationState.putString("resumeDateTextView", resumeDateText.getText().toString());
        presentationState.putString("phoneTextView", phoneText.getText().toString());
        presentationState.putString("placeTextView", locationText.getText().toString());
        presentationState.putString("reasonEdTextView", reasonText.getText().toString());
        presentationState.putString("uploadImageTextView", uploadImageText.getText().toString());

        presentationState.putString("transactionInternalType", transactionType);
        presentationState.putInt("from_day", fromDay);
        presentationState.putInt("from_month", fromMonth);
        presentationState.putInt("from_year", fromYear);
        presentationState.putInt("to_month", toMonth);
        presentationState.putInt("to_year", toYear);
        presentationState.putInt("to_day", toDay);
        presentationState.putInt("resume_day", resumeDay);
        presentationState.putInt("resume_month", resumeMonth);
        presentationState.putInt("resume_year", resumeYear);

        if (capturedImageUri != null)
            presentationState.putString("imageUri", capturedImageUri.toString());

        if (vacationTypes != null)
            presentationState.putSerializable("vacationSystemCodes", vacationTypes);
        if (sickReasonTypes != null)
            presentationState.putSerializable("reasonSickSystemCodes", sickReasonTypes);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles request code 1. The launcher path reports through onPermissionResult instead.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAttachmentPicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes pending callbacks on the upload handler when the fragment pauses.
        if (handler != null)
            handler.removeCallbacks(null);
    }

    @Override
    public void onSelectionStarted() {

    }

    @Override
    public void onFilesSelected(ArrayList filesPaths, boolean isMultiSelect, String ext) {

    }

    @Override
    public void onFileSelected(String fileSelectedPath, boolean isMultiSelect, boolean atIndex, boolean isImage, String ext) {

        try {
            selectedFileUri = Uri.fromFile(new File(fileSelectedPath));

            attachmentExtension = AppUtils.resolve(getActivity(), selectedFileUri);

            uploadImageText.setText(attachmentExtension);

            String[] parts = attachmentExtension.split("\\.");
            String extension = parts[parts.length - 1];

            Logger.debug("extension", extension);

            // The name is already shown when a missing connection stops the upload here.
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;

            if (attachmentExtension.length() != 0) {
                if (attachmentExtension.toLowerCase().contains(".png") || attachmentExtension.toLowerCase().contains(".jpg") ||
                        attachmentExtension.toLowerCase().contains("jpeg") || attachmentExtension.toLowerCase().contains("bmp") || attachmentExtension.toLowerCase().contains("gif"))

                    startUpload(IMAGE_TYPE, "gallery", extension);
                else

                    startUpload(FILE_TYPE, "gallery", extension);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Request data from Api
    public final void loadRequestOptions() {
        // prepare data
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=151&miscellaneous=2&return=2";

        // get data
        populateRequestOptions(data);

    }

    // populate check list View / checkBox
    public final void populateRequestOptions(String data) {
        String key = AppUtils.generateRandomAlphanumeric();
        String encsData = AppUtils.encryptAes(data, key);
        final String api = session.getSettings().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), api).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                try {

                    // An unsuccessful HTTP reply has a null body. Parsing it throws, and the
                    // general catch turns that into an empty list.
                    JSONObject resp = new JSONObject(response.body());
                    employeeTeams = new JsonParser().parseSortedItems(resp);
                } catch (JSONException e) {
                    employeeTeams = new ArrayList<>();
                } catch (Exception e) {
                    employeeTeams = new ArrayList<>();
                } finally {

                    try {
                        Logger.info("", "result" + response.body());
                        ViewGroup group = (LinearLayout) rootView.findViewById(R.id.thingsLinearLayout);
                        sickReasonChecks = new ArrayList<>();

                        // Sort json
                        Collections.sort(employeeTeams, new JsonItemComparator());

                        for (JSONItem ji : employeeTeams) {
                            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.itemcheckbox, null);
                            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkOps);
                            // Tapping anywhere on the row toggles its checkbox.
                            view.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    checkBox.setChecked(!checkBox.isChecked());
                                }

                            });
                            checkBox.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
                            // The tag holds the item key that the submit joins into
                            // requestOptions.
                            checkBox.setTag(ji.getKey());
                            checkBox.setTextColor(Color.parseColor("#ff656668"));
                            int activeColor1 = AppUtils.getThemeColor(getActivity(), true);
                            int inactiveColor1 = Color.parseColor("#ffcccccc");

                            // Unchecked boxes are tinted grey and checked boxes use the theme
                            // color, the reverse order of the chip close icon.
                            ColorStateList colorStateList = new ColorStateList(
                                    new int[][]{
                                            new int[]{-android.R.attr.state_checked},
                                            new int[]{android.R.attr.state_checked}
                                    },
                                    new int[]{inactiveColor1, activeColor1}
                            );

                            checkBox.setButtonTintList(colorStateList);
                            TextView chkText = (TextView) view.findViewById(R.id.chklbl);

                            chkText.setText(ji.getValue());
                            chkText.setTextColor(Color.parseColor("#ff656668"));
                            // - Typeface
                            if (AppUtils.getLanguage(getActivity()).equals("en")) {

                                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "proximanovaregular.ttf");
                                checkBox.setTypeface(typeFace);
                                chkText.setTypeface(typeFace);
                            } else {

                                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "adobe-arabic-regular.ttf");
                                checkBox.setTypeface(typeFace);
                                chkText.setTypeface(typeFace);
                            }

                            group.addView(view);
                            sickReasonChecks.add(checkBox);
                        }
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    // Request data from Api
    public void loadUserInfo() {
        // prepare data
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&return=2";

        TextCipher.encrypt(data);

        // get data
        loadEmployees(data);

    }

    /**
     * Shows the server's resume date and, when the reply carries the document flag, updates
     * whether an attachment is mandatory. A reply without a resume date throws here, and the
     * displayed date stays as it was.
     */
    public void loadResumptionDate(String data) {
        String key = AppUtils.generateRandomAlphanumeric();
        String encsData = AppUtils.encryptAes(data, key);
        String api = session.getSettings().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), api).getVacationResumptionDateAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                JSONObject j;
                try {

                    j = new JsonParser().parseObject(response.body());
                    Logger.debug(VacationRequestFragment.class.getSimpleName(), "Response :" + j);
                    resumeDateText.setText(j.getString("resumptionDate"));
                    if (j.has("is_document_mandatory"))
                        updateMandatoryAttachment(j.getString("is_document_mandatory"));

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();

                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

    }

    /**
     * Does nothing until a type is chosen and the to-date text is non-empty, so picking only the
     * from-date sends no request. The dates are sent from the Calendars, not the text.
     */
    public void refreshResumptionDate() {
        if (transactionType != null && !toDateText.getText().toString().equals("")) {
            final String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&transactionInternalType=" + transactionType
                    + "&fromDate=" + DateFormatter.format(AppUtils.formatDate(fromDate)) + "&toDate=" + DateFormatter.format(AppUtils.formatDate(toDate)) + "&sourceChannel=" + AppConstants.platform + "&return=2";
            loadResumptionDate(data);
        }
    }

    // load emplyees
    public final void loadEmployees(String data) {
        String key = AppUtils.generateRandomAlphanumeric();
        String encsData = AppUtils.encryptAes(data, key);
        String api = session.getSettings().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), api).getAllEmpsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {

                    JSONObject resp = new JSONObject(response.body());
                    employeeTeamList = AppUtils.parseTeamMembers(resp);
                    employeeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            employeePickerDialog = new EmployeeSearchDialog(new EmployeeSearchDialog.OnEmployeeSelectedListener() {
                                @Override
                                public void onEmployeeSelected(EmployeeTeam team) {
                                    delegatedEmployeeId = team.getEmployeeID();
                                    employeeSearch.setText(team.getEmployeeName());
                                }
                            });
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("employeeTeamList", employeeTeamList);
                            employeePickerDialog.setArguments(bundle);
                            employeePickerDialog.setTargetFragment(VacationRequestFragment.this, 0);
                            employeePickerDialog.show(getActivity().getSupportFragmentManager(), "pop");
                        }
                    });
                } catch (Exception e) {
                    employeeTeamList = new ArrayList<>();
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    // submit request
    public void submitRequest(ImageView indicator, String data) {

        String key = AppUtils.generateRandomAlphanumeric();
        String encsData = AppUtils.encryptAes(data, key);
        String api = session.getSettings().get("urlSettings");
        indicator.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), api).getVacationRequestAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                indicator.setVisibility(View.GONE);
                canSubmit = true;

                try {
                    JSONObject resp = new JsonParser().parseObject(response.body());
                    if (resp.has("msg"))
                        responseMessage = resp.getString("msg");
                    String responseStatus = resp.getString("status");
                    submitButton.setEnabled(true);

                    try {
                        if (responseStatus != null && responseStatus.equals("1")) {

                            canSubmit = true;
                            if (responseMessage != null)
                                messageDialog = new MessageDialog(getActivity(), responseMessage, 14);
                            else
                                messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.VACATION_SENT), 14);
                            messageDialog.show(getChildFragmentManager(), "pop");

                        } else {
                            showErrorDialog(responseStatus);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                indicator.setVisibility(View.GONE);
                canSubmit = true;
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    // loadVacation delegate
    public final void loadVacationDelegate(String encsData) {
        String key = AppUtils.generateRandomAlphanumeric();
        encsData = AppUtils.encryptAes(encsData, key);
        String api = session.getSettings().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), api).getVacationDelegateAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                try {

                    Logger.warning("loan guarantor ", "Response :" + response.body());
                    try {
                        JSONObject resp = new JSONObject(response.body());
                        employeeTeamList = AppUtils.parseTeamMembers(resp);

                    } catch (Exception e) {
                        employeeTeamList = new ArrayList<>();

                    }

                    adapter2 = new EmployeeTeamAdapter(employeeTeamList, getActivity(), VacationRequestFragment.this);
                    employeeListView.setAdapter(adapter2);
                    resizeEmployeeList();

                    // Each tap toggles the list and the search box, clears the search and resets
                    // the filter. With no employees the list stays hidden and a message is shown.
                    employeeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (adapter2 != null) {
                                if (employeeListView.getVisibility() == View.GONE) {
                                    employeeListView.setVisibility(View.VISIBLE);
                                    employeeSearch.setEnabled(true);
                                } else {
                                    employeeListView.setVisibility(View.GONE);
                                    employeeSearch.setEnabled(false);
                                }
                                if (employeeTeamList.size() == 0) {
                                    employeeListView.setVisibility(View.GONE);
                                    employeeSearch.setEnabled(false);
                                    messageDialog = new MessageDialog(getActivity(), R.string.no_empolyee, 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }
                                employeeSearch.setText("");
                                adapter2.getFilter().filter(employeeSearch.getText().toString());
                                resizeEmployeeList();
                            }

                        }
                    });

                    employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View view, int position, long id) {
                            // The item comes from the adapter, so the position matches the
                            // filtered rows rather than employeeTeamList.
                            selectedEmployee = (EmployeeTeam) adapter2.getItem(position);
                            employeeSearch.setText(selectedEmployee.getEmployeeName());

                            employeeListView.setVisibility(View.GONE);
                            employeeSearch.setEnabled(false);

                            delegatedEmployeeId = selectedEmployee.getEmployeeID();
                            AppUtils.hideKeyboard(getActivity());
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    // load vacation types
    public void loadVacationTypes(String encsData) {
        String key = AppUtils.generateRandomAlphanumeric();
        encsData = AppUtils.encryptAes(encsData, key);
        String api = session.getSettings().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), api).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                try {

                    JSONObject resp = new JSONObject(response.body());
                    vacationTypes = new JsonParser().parseMixedItems(resp);
                    LeaveActionAdapter ap = new LeaveActionAdapter(vacationTypes, getActivity(), true);
                    vacationTypeList.setAdapter(ap);
                    fitListHeightMax5(ap, vacationTypeList);
                    // The list starts hidden, so this toggle makes it visible on the first load.
                    if (vacationTypeList.getVisibility() == View.GONE)
                        vacationTypeList.setVisibility(View.VISIBLE);
                    else
                        vacationTypeList.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    // load sick leave reasons
    public void loadSickReasons(String encsData) {
        String key = AppUtils.generateRandomAlphanumeric();
        encsData = AppUtils.encryptAes(encsData, key);
        String api = session.getSettings().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), api).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encsData, companyCode, api).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                try {

                    JSONObject resp = new JSONObject(response.body());

                    sickReasonTypes = new JsonParser().parseMixedItems(resp);

                    LeaveActionAdapter ap = new LeaveActionAdapter(sickReasonTypes, getActivity(), true);
                    sickReasonList.setAdapter(ap);
                    fitListHeightMax5(ap, sickReasonList);
                    if (sickReasonList.getVisibility() == View.GONE)
                        sickReasonList.setVisibility(View.VISIBLE);
                    else
                        sickReasonList.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onProgress(int percent) {

    }
}
