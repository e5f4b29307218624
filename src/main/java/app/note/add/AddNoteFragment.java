/*
 * Builds a screen for entering a note: a date, a required reason and an optional comment are
 * joined into one request string, encrypted with AppUtils.encryptAes and sent through a Retrofit
 * call, and the server's reply is shown in a MessageDialog. It also lets the user attach a camera
 * shot, a picked image or any file. The chooser dialog, activity results and ImagePicker callbacks
 * all set captureUri and then call startUpload, which uploads on a worker thread and posts the
 * JSON reply back to the main thread. Settings and login values read from LocalStore in
 * onCreateView feed both the request string and the UserData used for uploads.
 */
package app.note.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import app.network2.ApiClient;
import app.base.BaseListFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.ImagePicker;
import app.picker.FileSelectionListener;

public class AddNoteFragment extends BaseListFragment implements FileSelectionListener {

    /**
     * Storage permissions that handlePermissionResult checks on releases before Android 13; newer
     * releases check mediaPermissions instead.
     */
    public static String[] permissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    // Views
    private LinearLayout leaveTypeBorder;

    private ImageView loadingImage;
    private ImageView checkMandatoryReason;
    private ImageView uploadImage;
    private CustomTextView uploadImageTxt;
    private CustomTextView leaveTypeText;
    private CustomTextView dateTxt;
    private CustomEditTextView reasonEdit;
    private CustomEditTextView employeeCommentEdit;
    private CustomButtonView submitButton;
    private ListView listView;

    /**
     * Serializable list written to the instance state only when non-null; on restore it becomes
     * the data of the list adapter.
     */
    private ArrayList leaveSystemCodes;
    private ImagePicker imagePicker;
    private LocalStore prefs;
    private MessageDialog popupDialog;
    private CustomDatePicker datePicker;
    private UserData userData;
    private Handler handler;

    // Flags and State Variables
    private boolean ready = true;
    /**
     * Tags passed to startUpload and compared by value in uploadFile to choose the upload routine:
     * imageType with a source of camera or gallery selects an image upload, and fileType selects
     * the generic one.
     */
    private String imageType = "image";
    private String fileType = "file";
    private String selectedFileName = "";
    private String uploadImageText;
    /**
     * Server-side name taken from the fileName field of a successful upload reply; it stays empty
     * until such a reply arrives.
     */
    private String uploadedFileName = "";

    // Credentials and URLs
    private String companyCode;
    private String branchCode;
    private String urlSettings;
    private String sharedKey;
    private String employeeCode;
    private String employeePassword;
    private String transactionInternalType;

    // Date/Time
    private int day = 1, month = 1, year = 2019;
    /**
     * Filled only by onActivityCreated from the bundle, where Bundle.getInt returns 0 for a key
     * that is absent.
     */
    private int fromHour, fromMinute, toHour, toMinute;

    // URIs
    private Uri imageUri = null;
    /**
     * The URI that every upload reads. The camera file, the crop result or the selected file is
     * assigned here before startUpload runs, so it must be set first.
     */
    private Uri captureUri;

    // ─── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the views looked up there already exist when the saved text
        // is put back. On a first start the bundle is null and nothing is restored.
        if (savedInstanceState != null) {
            if (leaveTypeText != null) {
                leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            }
            dateTxt.setText(savedInstanceState.getString("dateTextView"));
            reasonEdit.setText(savedInstanceState.getString("reasonEdTextView"));
            employeeCommentEdit.setText(savedInstanceState.getString("employeeCommentEdTextView"));
            uploadImageTxt.setText(savedInstanceState.getString("uploadImageTextView"));
            // month is the zero-based value DatePicker reports (0 for January) and is fed back to
            // Calendar.MONTH unchanged.
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");
            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");
            transactionInternalType = savedInstanceState.getString("transactionInternalType");

            // The list is rebuilt only when the key is present, which onSaveInstanceState writes
            // only for a non-null list.
            if (savedInstanceState.containsKey("leaveSystemCodes")) {
                leaveSystemCodes = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                LeaveActionAdapter adapter = new LeaveActionAdapter(leaveSystemCodes, getActivity(), true);
                listView.setAdapter(adapter);
                BaseListFragment.fitListHeightMax5(adapter, listView);
            }

            // Saved as its string form; parse turns it back into a Uri, which
            // onConfigurationChanged later reads for the label.
            if (savedInstanceState.getString("imageUri") != null) {
                imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout, then in order loads the stored settings and login values, builds
        // UserData, wires the date field and the submit button, and finally calls onSetup.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_add_note_layout, container, false);

        imagePicker = new ImagePicker(getActivity(), this, getActivity());
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());

        UserLogin userLogin = AppUtils.getUserLogin(getActivity());

        prefs = new LocalStore(getActivity());
        // Either map can be null. In that case the matching fields stay null, and string
        // concatenation later sends them as the text null.
        HashMap<String, String> settingsValues = prefs.getSettingsValues();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }

        HashMap<String, String> prefsValues = prefs.getLoginValues();
        if (prefsValues != null) {
            employeeCode = prefsValues.get("employeeCode");
            employeePassword = prefsValues.get("employeePassword");
        }

        // UserData carries the same settings and credentials to ImageUploader, so uploads use the
        // values read just above.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

        int color = AppUtils.getThemeColor(getActivity(), true);
        int[][] states = {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        int[] colors = {color, color};
        new ColorStateList(states, colors);

        LinearLayout leaveTypeLayout = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearLayout);
        checkMandatoryReason = (ImageView) rootView.findViewById(R.id.checkmandotoryReason);
        uploadImage = (ImageView) rootView.findViewById(R.id.uoloadImage);
        uploadImageTxt = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        leaveTypeBorder = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearborder);
        rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        rootView.findViewById(R.id.scroll);

        // Date picker setup
        datePicker = new CustomDatePicker(getActivity());
        LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        dateTxt = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        dateTxt.setSaveFromParentEnabled(false);
        dateTxt.setSaveEnabled(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Defaults the field to today's date, formatted through AppUtils.formatDate and then
        // DateFormatter.format.
        dateTxt.setText(DateFormatter.format(AppUtils.formatDate(calendar)));

        // When the login marks the date as fixed with "1", the field shows the login's resignation
        // date and gets no click listener, so the picker can't be opened. Any other value makes
        // the field tappable.
        if (userLogin.getDisable_resignation_to_date().equals("1")) {
            dateTxt.setText(userLogin.getResignation_to_date());
        } else {
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open date picker dialog on click
                    DialogFragment dialog = createDatePickerDialog(100);
                    // The tag "date" is what the restore block below looks up after the fragment
                    // is recreated.
                    dialog.show(getChildFragmentManager(), "date");
                }
            });
        }

        // A DatePickerFragment that was showing before recreation is restored by the
        // FragmentManager. Attaching dateSetListener again makes its result update this instance's
        // fields and text.
        if (savedInstanceState != null) {
            // Restore date picker listener after screen rotation
            DatePickerFragment datePickerFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (datePickerFragment != null) {
                datePickerFragment.setDateSetListener(dateSetListener);
            }
        }

        // Watch for date changes and clear error border when date is set
        dateTxt.addTextChangedListener(new DateTextWatcher(dateTxt, dateLayout));

        LinearLayout LinearLayout_reason = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);

        reasonEdit = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);
        employeeCommentEdit = (CustomEditTextView) rootView.findViewById(R.id.empCommentEdtTxt);
        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean isDialogShowing = false;
                // A visible popup from an earlier submit or upload blocks another submit, so taps
                // behind a dialog don't send duplicate notes.
                isDialogShowing = popupDialog != null && popupDialog.isVisible();

                if (isDialogShowing) {
                    return;
                }

                // ready stays false while the request is built and sent. It is set back to true on
                // the early returns and after a response has been handled.
                ready = false;
                boolean hasError = false;

                // Validate that the date field is not empty
                if (dateTxt.getText().length() == 0) {
                    ViewGroup parent = (ViewGroup) dateLayout.getParent();
                    parent.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    hasError = true;
                } else {
                    ViewGroup parent = (ViewGroup) dateLayout.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    hasError = false;
                }

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                Calendar leaveDate = Calendar.getInstance();
                leaveDate.set(Calendar.YEAR, year);
                leaveDate.set(Calendar.MONTH, month);
                leaveDate.set(Calendar.DAY_OF_MONTH, day);

                // With no connection, AppUtils shows its dialog and the submit stops before any
                // text is read or sent.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    ready = true;
                    return;
                }

                String reasonTxt = "";
                // If getTextValue throws, the value stays "", and for the reason that counts as a
                // missing field. If only TextSanitizer.sanitize throws, the unsanitized text is
                // kept.
                try {
                    reasonTxt = reasonEdit.getTextValue();
                    reasonTxt = TextSanitizer.sanitize(reasonTxt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String employeeCommentTxt = "";
                try {
                    employeeCommentTxt = employeeCommentEdit.getTextValue();
                    employeeCommentTxt = TextSanitizer.sanitize(employeeCommentTxt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The reason is the only required text; the employee comment may be empty. This
                // check only ever sets hasError to true, so a missing reason raises the error even
                // when the date is filled.
                if (reasonTxt.isEmpty()) {
                    hasError = true;
                }

                String noteDate = dateTxt.getText().toString();
                // The displayed date passes through DateFormatter.format once more before it is
                // sent as note_date.
                noteDate = DateFormatter.format(noteDate);

                // One dialog of type 2 covers every required-field error. The border set above
                // shows whether the date caused it.
                if (hasError) {
                    popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                    popupDialog.show(getChildFragmentManager(), "popup");
                    ready = true;
                    return;
                }

                // Builds a query-style string that starts with the app's language resource value
                // followed by &companyCode=... and the other pairs. Values are concatenated as
                // they are, so a null field appears as the text null.
                String data = getResources().getString(R.string.language)
                        + "&companyCode=" + companyCode
                        + "&branchCode=" + branchCode
                        + "&sharedKey=" + sharedKey
                        + "&employeeCode=" + employeeCode
                        + "&password=" + employeePassword
                        + "&sourceChannel=" + AppConstants.platform
                        + "&note_date=" + noteDate
                        + "&note_text=" + reasonTxt
                        + "&employee_comment=" + employeeCommentTxt
                        + "&return=2";

                // A new random key encrypts the whole string for each request. The same key,
                // passed through ParamEncoder.encode, fills the first two API parameters, so it
                // travels alongside the encrypted data.
                String key = AppUtils.generateRandomAlphanumeric();
                data = AppUtils.encryptAes(data, key);
                // The base URL is read again from LocalStore. It is used both to build the
                // Retrofit routes and as the last request parameter.
                String url = (String) prefs.getSettingsValues().get("urlSettings");

                // The loading image stays visible until onResponse or onFailure hides it.
                loadingImage.setVisibility(View.VISIBLE);
                Call<String> call = ApiClient.createRoutes(getContext(), url)
                        .addNoteRequestApi(ParamEncoder.encode(key),
                                ParamEncoder.encode(key),
                                data,
                                companyCode,
                                url);
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingImage.setVisibility(View.GONE);
                        try {
                            // A null body makes the JSONObject constructor throw, which lands in
                            // the catch below and shows unknownError.
                            String myResp = response.body();
                            Logger.debug("result", myResp);
                            JSONObject resp = new JSONObject(myResp);

                            // Status "1" shows the server's msg in dialog type 14. Any other
                            // status shows the whole raw body in type 2; for example,
                            // {"status":"0"} is displayed word for word.
                            if (resp.getString("status").equals("1")) {
                                popupDialog = new MessageDialog(getActivity(), resp.getString("msg"), 14);
                                popupDialog.show(getChildFragmentManager(), "pop");
                            } else {
                                popupDialog = new MessageDialog(getActivity(), "" + myResp, 2);
                                popupDialog.show(getChildFragmentManager(), "pop");
                            }

                            ready = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ready = true;
                            // isAdded keeps the callback from showing a dialog after the fragment
                            // has been detached, when getChildFragmentManager would throw.
                            if (isAdded()) {
                                popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                                popupDialog.show(getChildFragmentManager(), "pop");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        if (isAdded()) {
                            try {
                                // If building or showing the dialog throws, a long Toast with the
                                // same text is shown instead.
                                popupDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
                                popupDialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        });

        onSetup();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the stored locale again before any text or dialog below is produced.
        AppUtils.applyStoredLocale(getActivity());

        // Handle permission result for Android 11+ (All Files Access)
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openGallery();
            } else {
                Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }

        // Handle camera capture result
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }

                File imageFile = new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                // A missing file only logs a warning, and no upload starts.
                if (imageFile.exists()) {
                    imageUri = Uri.fromFile(imageFile);
                    captureUri = imageUri;

                    try {
                        if (AppUtils.showNoInternetDialog(getActivity()))
                            return;

                        // The label shows the saved name without its first ten characters. A name
                        // shorter than ten throws StringIndexOutOfBoundsException, which is caught
                        // below, and then no upload starts.
                        uploadImageTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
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
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Handle image crop result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult resultt = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                captureUri = resultt.getUri();
                try {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    uploadImageTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    startUpload(imageType, "camera", "jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // An error result only prints the crop error, and the previous captureUri is kept.
                resultt.getError().printStackTrace();
            }
        }

        // Handle picked image or file result
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Code 200 comes from both the image chooser and openGallery. A null Intent shows a
            // Toast and stops.
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Exceptions from processing the picked URI are reported with a Toast.
                imagePicker.processPickedUri(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onActivityCreated. The date parts are saved so
        // that a restored picker and a later submit use the chosen date.
        outState.putString("dateTextView", dateTxt.getText().toString());
        outState.putString("reasonEdTextView", reasonEdit.getText().toString());
        outState.putString("employeeCommentEdTextView", employeeCommentEdit.getText().toString());
        outState.putString("uploadImageTextView", uploadImageTxt.getText().toString());
        outState.putInt("day", day);
        outState.putInt("month", month);
        outState.putInt("year", year);
        outState.putString("transactionInternalType", transactionInternalType);
        if (leaveTypeText != null) {
            outState.putString("leaveTypeTextView", leaveTypeText.getText().toString());
        }

        if (leaveSystemCodes != null) {
            outState.putSerializable("leaveSystemCodes", leaveSystemCodes);
        }

        // Only a non-null imageUri is saved, which matches the null check on restore.
        if (imageUri != null) {
            outState.putString("imageUri", imageUri.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        // Reads the label again from imageUri through AppUtils.getFilePathFromUri and looks the
        // view up again from rootView, so the label follows imageUri rather than the last upload
        // reply.
        uploadImageText = AppUtils.getFilePathFromUri(imageUri, getActivity());
        uploadImageTxt = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageTxt.setText(uploadImageText);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImageText);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 with a first grant opens the source dialog. A denial, or an empty result
        // from a cancelled request, does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        }
    }

    @Override
    public void onFileSelected(String filePath, boolean isCopyAction, boolean isTrashAction,
                               boolean isSharedStorage, String storageSource) {
        try {
            File selectedFile = new File(filePath);
            // captureUri is assigned before any check so that the upload started below reads this
            // file.
            captureUri = Uri.fromFile(selectedFile);
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), captureUri);
            uploadImageTxt.setText(selectedFileName);

            // The extension is the text after the last dot: photo.tar.gz gives gz, and a name with
            // no dot gives the whole name.
            String[] parts = selectedFileName.split("\\.");
            String extension = parts[parts.length - 1];
            Logger.debug("extension", extension);

            // Without a connection the label keeps the chosen name, but nothing is uploaded.
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;

            // The image test looks for these markers at the end of the lower-cased name.
            // Everything else is uploaded as a plain file.
            if (selectedFileName.toLowerCase().endsWith(".png") ||
                    selectedFileName.toLowerCase().endsWith(".jpg") ||
                    selectedFileName.toLowerCase().endsWith("jpeg") ||
                    selectedFileName.toLowerCase().endsWith("bmp") ||
                    selectedFileName.toLowerCase().endsWith("gif")) {
                // Example: Scan.JPEG lower-cases to scan.jpeg, matches jpeg, and is uploaded as an
                // image with the extension JPEG. report.pdf matches none of the markers and goes
                // to the file upload.
                startUpload(imageType, "gallery", extension);
            } else {
                startUpload(fileType, "gallery", extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilesSelected(ArrayList files, boolean deleteOnClose, String storageSource) {
        // Not used in this screen
    }

    @Override
    public void onSelectionReset() {
        // Not used in this screen
    }

    @Override
    public void onCancelled() {
        // Not used in this screen
    }

    @Override
    public void onProgress(int progressPercent) {
        // Not used in this screen
    }

    @Override
    public void onPause() {
        super.onPause();
        // handler exists only after an upload has run, because uploadFile creates it.
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    /**
     * Stores the picked parts, with month zero-based as DatePicker gives it, formats them for the
     * field, and initialises the CustomDatePicker again so it holds the same date.
     */
    private final DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int setYear, int setMonth, int setDay) {
            year = setYear;
            month = setMonth;
            day = setDay;

            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, month);
            selectedDate.set(Calendar.DAY_OF_MONTH, day);

            String formattedDate = DateFormatter.format(AppUtils.formatDate(selectedDate));
            Logger.info("", "dateStr :::::: " + formattedDate);
            Logger.info("", "year :::::: " + year);
            Logger.info("", "month :::::: " + month);
            Logger.info("", "day :::::: " + day);
            Logger.info("", "::::::::::::::: :::::: ");

            // The view is looked up again from rootView, so a picker restored after recreation
            // writes to the current layout.
            dateTxt = (CustomTextView) rootView.findViewById(R.id.dateTxt);
            dateTxt.setText(DateFormatter.format(AppUtils.formatDate(selectedDate)));
            dateTxt.setSaveFromParentEnabled(false);
            dateTxt.setSaveEnabled(true);
            dateTxt.setText(formattedDate);

            datePicker.init(setYear, setMonth, setDay, null);
        }
    };

    // Watches the date field and restores the normal border once text is entered
    private class DateTextWatcher implements TextWatcher {
        private CustomTextView dateText;
        private CustomEditTextView reasonEdit;
        private LinearLayout dateLayout;

        public DateTextWatcher(CustomTextView dateTextt, LinearLayout editText) {
            this.dateText = dateTextt;
            this.dateLayout = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank text restores the normal border. Clearing the field does not bring
            // the error border back; only the submit check sets it.
            if (s.toString().trim().length() > 0) {
                if (dateLayout != null) {
                    ViewGroup parent = (ViewGroup) dateLayout.getParent();
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    reasonEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }

    // ─── Date Picker ───────────────────────────────────────────────────────────

    public DialogFragment createDatePickerDialog(int id) {
        // The only caller passes 100; any other id returns null.
        Calendar calendar = Calendar.getInstance();
        switch (id) {
            case 100:
                // The picker opens on the field's current date, parsed by AppUtils.parseDate, or
                // on today when the field is empty.
                if (!dateTxt.getText().toString().equals("")) {
                    calendar.setTime(AppUtils.parseDate(dateTxt.getText().toString()));
                }
                DatePickerFragment fragment = new DatePickerFragment(getActivity(), dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                return fragment;
            default:
                return null;
        }
    }

    // ─── Image Source & Upload ─────────────────────────────────────────────────

    public void showImageSourceDialog() {
        // Offers three sources whose labels come from AppUtils.getImageSourceLabel indexes 1 to 5.
        // Positive starts the camera with request 100, negative calls openGallery for any file,
        // and neutral picks images only with request 200.
        AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog)
                .setMessage(AppUtils.getImageSourceLabel(getActivity(), 1))
                .setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Create a custom directory in the app's external pictures folder
                        File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                Logger.info("MyCustomApp", "failed to create directory");
                            }
                        }

                        // Create a file to save the image and set it as output for the camera
                        String imageFileName = "AppPic_" + AppUtils.generateRandomString() + ".jpg";
                        // The name is stored before the camera starts because onActivityResult
                        // rebuilds the file path from it. A new random name each time makes the
                        // result refer to the latest shot.
                        ImageUploader.saveImageName(getActivity(), imageFileName);
                        File imageFile = new File(mediaStorageDir.getPath() + File.separator + imageFileName);

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to the file through a FileProvider URI whose authority
                        // is the package name plus .provider. That authority must match the
                        // provider the app declares.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                imageFile));
                        cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        startActivityForResult(cameraIntent, 100);
                    }
                })
                .setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGallery();
                    }
                })
                .setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
                    }
                })
                .show();

        AppUtils.styleDialog(dialog, getActivity());
    }

    /**
     * registerForActivityResult must be called before the fragment is created, so the launcher is
     * registered in the field initializer.
     */
    private final ActivityResultLauncher permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> handlePermissionResult(result)
    );

    /**
     * The map of grants is ignored and the permissions are checked again: mediaPermissions on
     * Android 13 and later, the storage pair before that. The dialog opens only when
     * hasPermissions returns true.
     */
    private void handlePermissionResult(Map result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else {
            if (hasPermissions(permissions)) {
                showImageSourceDialog();
            }
        }
    }

    private void openGallery() {
        // Accepts any MIME type that can be opened and is stored locally; the result comes back as
        // request 200.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    public void startUpload(String uploadType, String source, String extension) {
        loadingImage.setVisibility(View.VISIBLE);
        // Each call gets its own single-thread executor. Calling shutdown after execute lets the
        // queued upload finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            uploadFile(uploadType, source, extension);
        });
        executor.shutdown();
    }

    private void handleUploadResponse(String result) {
        loadingImage.setVisibility(View.GONE);
        try {
            // A null result shows a plain Error dialog. An empty string is not null and has length
            // 0, so it reaches the JSON parse, which throws JSONException; that shows unknownError
            // and clears the label. uploadFile passes "" when its upload throws or no branch
            // matches.
            if (result == null || result.length() < 0) {
                popupDialog = new MessageDialog(getActivity(), "Error", 2);
                popupDialog.show(getChildFragmentManager(), "pop");
            } else {
                JSONObject results = new JSONObject(result);
                // Status "1" keeps the server's fileName and shows it without its first ten
                // characters, so a 24-character name shows its last 14. A shorter name throws, is
                // caught, and leaves the previous label.
                if (results.getString("status").equals("1")) {
                    if (results.has("fileName")) {
                        uploadedFileName = results.getString("fileName");
                    }

                    try {
                        uploadImageTxt.setText(uploadedFileName.substring(10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other status shows the status value itself in the dialog and clears the
                    // label.
                    popupDialog = new MessageDialog(getActivity(), results.getString("status"), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                    uploadImageTxt.setText("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (isAdded()) {
                popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                popupDialog.show(getChildFragmentManager(), "pop");
            }
            uploadImageTxt.setText("");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                if (isAdded()) {
                    popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                }
            } catch (Exception ex) {
            }
        }
    }

    private void uploadFile(String uploadType, String sourceType, String extension) {
        // Runs on the executor thread. The handler is bound to the main looper so that the reply
        // handling, which touches views and dialogs, runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        String result = "";

        try {
            // Camera images go through uploadImageJpg, gallery images through
            // uploadImageWithFallback with the extension, and fileType through uploadProfileImage.
            // Any other combination leaves result empty.
            if (uploadType.equals(imageType) && sourceType.equals("camera")) {
                result = ImageUploader.uploadImageJpg(captureUri, getActivity(), urlSettings, userData, true);
            } else if (uploadType.equals(imageType) && sourceType.equals("gallery")) {
                result = ImageUploader.uploadImageWithFallback(captureUri, getActivity(), urlSettings, userData, false, extension);
            } else if (uploadType.equals(fileType)) {
                // Here the extension argument is sent, the text after the last dot.
                result = ImageUploader.uploadProfileImage(captureUri, getActivity(), urlSettings, userData, extension);
            }
        } catch (Exception e) {
            // A thrown upload leaves result as the empty string, which handleUploadResponse turns
            // into the unknownError dialog.
            e.printStackTrace();
        }

        // Copied into an effectively final local because the lambda can't capture result, which is
        // reassigned above.
        String finalResult = result;
        handler.post(() -> handleUploadResponse(finalResult));
        handler.post(() -> doNothing());
    }

    private static void doNothing() {
    }

}
