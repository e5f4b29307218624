/*
 * Drives a resignation request form with three inputs: a reason picked from a list fetched from
 * the server, a date, and a letter text, plus an optional attachment. The attachment path runs
 * from the upload area through a permission check and a source dialog to the camera, the gallery
 * or a picker. Results arrive in onActivityResult or onFileSelected, go through startUpload to a
 * background thread, and come back in handleUploadResponse, which stores the server's file name.
 * Submit checks the reason and date fields, builds a query string, AES-encrypts it with a random
 * token and sends it through ApiClient. The submitting flag blocks duplicate sends, and form state
 * survives recreation through the saved-instance bundle.
 */
package app.resignation;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.base.BaseListFragment;
import app.adapter.LeaveActionAdapter;
import app.network2.ApiClient;
import app.network2.JsonParser;
import androidx.core.content.ContextCompat;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.RequestJsonParser;
import app.text.RequestOptions;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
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

/**
 * Implements FileSelectionListener because the ImagePicker built in onCreateView is given this
 * fragment as its listener, so picker results arrive in onFileSelected rather than in
 * onActivityResult.
 */
public class ResignationFragment2 extends BaseListFragment implements FileSelectionListener {
    //Custom CalendarDatePicker to set Date and time
    private CustomDatePicker datePicker;
    private LinearLayout leaveTypeBorder;
    private CustomTextView dateTextView, leaveTypeTextView;
    private CustomEditTextView reasonEditText;
    private CustomLinyearRoundImageSecondary uploadImageLayout;
    private ListView leaveTypeListView;
    /**
     * year, month and day hold the last date chosen in the picker; month is the zero-based
     * Calendar value passed by onDateSet. They are saved and restored with the form, but the
     * request itself sends the text of dateTextView, not these numbers.
     */
    private int year = 2019;
    private int month = 1;
    private int day = 1;

    private int fromHour;
    private int fromMinute;
    private int toHour;
    private int toMinute;
    /**
     * imageUri is the source handed to ImageUploader for any upload. capturedImageUri is set only
     * by the camera path, is the only URI written to the saved state, and is reset to null once a
     * file comes from the picker.
     */
    private Uri imageUri;
    private Uri capturedImageUri = null;

    private CustomTextView uploadImageTextView;
    private CustomButtonView submitButton;

    private String employeeCode;
    private String employeePassword;
    /**
     * Holds the most recently shown dialog; the submit handler reads its visibility to decide
     * whether a tap is ignored.
     */
    private MessageDialog messageDialog;

    private String uploadImageText;
    private ImageView uploadImageView, checkMandatory, loadingView, checkMandatoryAttach, checkMandatoryReason;
    /**
     * These two strings choose the upload route in uploadFileInBackground: image uploads branch
     * further on camera or gallery, and file uploads take the extension from selectedFileName.
     */
    private String IMAGE_TYPE = "image";
    private String FILE_TYPE = "file";
    /**
     * Replaced with a new main-looper Handler on each background upload so that results are posted
     * back to the UI thread.
     */
    private Handler handler;
    private UserData userData;
    private LocalStore session;
    private String urlSettings;
    private String companyCode;
    private String branchCode;
    private String sharedKey;
    /**
     * True while a submit may start. The submit handler sets it to false, then sets it back on a
     * validation error, when offline, and in both network callbacks.
     */
    private boolean submitting = true;
    /**
     * selectedFileName is the display name of the picked file, used for its extension and label.
     * fileName is the name the server returns after an upload and is sent as
     * resignation_attachments; it stays empty until an upload succeeds.
     */
    private String selectedFileName = "";
    private String fileName = "";


    /**
     * Raw list of JSONItem entries for the reason dropdown. While it is null, tapping the selector
     * fetches it from the server; once set, taps only show or hide the list.
     */
    private ArrayList leaveSystemCodes;
    /**
     * Key of the chosen list entry, sent as resignation_reason.
     */
    private String transactionInternalType;

    private ImagePicker imageHelper;

    /**
     * Parsed from the chosen entry's value and used only to show the attachment and reason markers
     * and to restyle the upload area.
     */
    private RequestOptions requestOptions;

    /**
     * Requested through permissionLauncher on devices below API 33; newer devices use the media
     * permissions instead.
     */
    private static String[] STORAGE_PERMISSIONS = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; calling it later in the lifecycle throws.
     */
    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> onPermissionResult(permissions));
    /**
     * Ignores the result map and checks the permissions again for the running API level; the
     * source dialog opens only when they are granted, and nothing happens on a denial.
     */
    private void onPermissionResult(Map<String, Boolean> permissions) {
        boolean granted;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+
            granted = hasPermissions(mediaPermissions);
            if (granted) {
                showImageSourceDialog();
            }
        } else {
            granted = hasPermissions(STORAGE_PERMISSIONS);
            if (granted) {
                showImageSourceDialog();
            }
        }
    }
    /**
     * Runs after onCreateView, so every view referenced here already exists. It restores the
     * labels, the date parts and the chosen key from the keys that onSaveInstanceState writes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            leaveTypeTextView.setText(savedInstanceState.getString("leaveTypeTextView"));
            dateTextView.setText(savedInstanceState.getString("dateTextView"));
            reasonEditText.setText(savedInstanceState.getString("reasonEdTextView"));
            uploadImageTextView.setText(savedInstanceState.getString("uploadImageTextView"));
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");
            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");
            transactionInternalType = savedInstanceState.getString("transactionInternalType");


            // Rebuilding the adapter from the saved list lets the dropdown work after recreation
            // without a new request, because leaveSystemCodes is no longer null.
            if (savedInstanceState.containsKey("leaveSystemCodes")) {

                leaveSystemCodes = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                final LeaveActionAdapter leaveActionAdapter = new LeaveActionAdapter(leaveSystemCodes, getActivity(), true);
                leaveTypeListView.setAdapter(leaveActionAdapter);
                BaseListFragment.fitListHeightMax5(leaveActionAdapter, leaveTypeListView);
            }

            // Only the camera URI is saved, under the key imageUri, so a capture can be labelled
            // again after rotation.
            if (savedInstanceState.containsKey("imageUri")) {

                capturedImageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    /**
     * Dispatches on the request code: 1000 re-checks all-files access, 100 is a camera capture,
     * the crop code returns an edited image, and 200 is either gallery picker. The stored locale
     * is applied first so that text shown from here uses the app language.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppUtils.applyStoredLocale(getActivity());
        // Below API 30 Environment.isExternalStorageManager does not exist, so the version check
        // comes first in the condition.
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openGallery();
            } else {
                Toast.makeText(getActivity(),
                        "Permission not granted",
                        Toast.LENGTH_SHORT).show();
            }
        }

        // The camera intent only receives a FileProvider output URI, so the photo path is rebuilt
        // from the same directory and the name saved by ImageUploader.saveImageName before
        // capture. A missing file is only logged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                    if (!mediaStorageDir.exists()) {
                        if (!mediaStorageDir.mkdirs()) {
                            Logger.info("MyCustomApp", "failed to create directory");
                        }
                    }

                    File imageFile = new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));


                    if (imageFile.exists()) {
                        imageUri = capturedImageUri = Uri.fromFile(imageFile);

                        try {
                            // When offline, the method returns before the label changes or an
                            // upload starts; the captured URIs are kept.
                            if (AppUtils.showNoInternetDialog(getActivity()))
                                return;


                            // Drops the first ten characters of the saved name. For a name built
                            // in showImageSourceDialog such as AppPic_abc123.jpg, the label
                            // becomes 123.jpg.
                            uploadImageTextView.setText(ImageUploader.getImageName(getActivity()).substring(10));
                            startUpload(IMAGE_TYPE, "camera", "jpg");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        Logger.warning("IMAGE_URI", "File not found");
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


            }
        }

        // Uploads the cropped URI through the camera JPEG route, while the label is still taken
        // from the saved camera name. A crop error is only printed.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.getUri();

                try {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    uploadImageTextView.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    startUpload(IMAGE_TYPE, "camera", "jpg");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();

            }


        }

        // Both openGallery and the image chooser use code 200. The returned content URI goes to
        // ImagePicker, which was built with this fragment as its listener, and a null intent shows
        // a toast.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                imageHelper.handleSelectedFile(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        // The text view is looked up again. When an image was captured, the label is rebuilt from
        // its path; otherwise the current label is kept.
        uploadImageText = capturedImageUri != null ? AppUtils.getFilePathFromUri(capturedImageUri, getActivity()) : uploadImageTextView.getText().toString();

        uploadImageTextView = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        uploadImageTextView.setText(uploadImageText);


        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImageText);
    }

    /**
     * Loads the settings and login values from LocalStore before building userData, which the
     * upload calls need. It then wires the views and listeners and calls onSetup last, once the
     * views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {


        rootView = (ViewGroup) inflater.inflate(
                R.layout.activity_resignation_layout, container, false);

        imageHelper = new ImagePicker(getActivity(), this, getActivity());
        Logger.debug("info", (AppUtils.getUserLogin(getActivity()).toString()));
        final UserLogin userLogin = AppUtils.getUserLogin(getActivity());
        session = new LocalStore(getActivity());

        HashMap<String, String> hashMap = session.getSettingsValues();
        if (hashMap != null) {
            companyCode = hashMap.get("companyCode");
            branchCode = hashMap.get("branchCode");
            urlSettings = hashMap.get("urlSettings");
            sharedKey = hashMap.get("sharedKey");
        }


        HashMap<String, String> hashMapLogin = session.getLoginValues();
        if (hashMapLogin != null) {
            employeeCode = hashMapLogin.get("employeeCode");
            employeePassword = hashMapLogin.get("employeePassword");

        }
        // Bundles the server URL, the codes and the credentials into one object for the
        // ImageUploader calls.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        int color = AppUtils.getThemeColor(getActivity(), true);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        color,
                        color
                }
        );

        LinearLayout leaveTypeLinearLayout = rootView.findViewById(R.id.leaveTypeLinearLayout);

        leaveTypeTextView = rootView.findViewById(R.id.leaveTypeTxt);

        leaveTypeListView = rootView.findViewById(R.id.leaveTypeListView);

        checkMandatory = rootView.findViewById(R.id.checkmandotory);
        checkMandatoryAttach = rootView.findViewById(R.id.check_mandatory_attach);
        checkMandatoryReason = rootView.findViewById(R.id.checkmandotoryReason);

        uploadImageView = (ImageView) rootView.findViewById(R.id.uoloadImage);
        uploadImageTextView = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        leaveTypeBorder = ((LinearLayout) rootView.findViewById(R.id.leaveTypeLinearborder));

        View parentView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);
        // A tap on the background closes the dropdown and hides the keyboard; the scroll view gets
        // the same handler below so taps on it behave the same way.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveTypeListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveTypeListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        // The list sits inside a scroll view, so the parent is asked not to intercept touches and
        // the list can scroll itself. Returning false still lets the list handle the event
        // normally.
        leaveTypeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        leaveTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry values may be JSON; when the value contains desc, only the description is
                // shown. An empty title becomes one space, so the label length is 1 and passes the
                // submit check, while RequiredFieldWatcher, which trims, leaves the border as it
                // is.
                String title = ((JSONItem) leaveSystemCodes.get(i)).getValue();
                if (title.contains("desc"))
                    title = RequestJsonParser.getDesc(title);
                if (title.equals(""))
                    title = " ";
                leaveTypeTextView.setText(title);
                transactionInternalType = ((JSONItem) leaveSystemCodes.get(i)).getKey();

                leaveTypeListView.setVisibility(View.GONE);

                // The same entry value is parsed into RequestOptions: an attachment flag marks the
                // upload area as mandatory, and a notes flag shows the reason marker. A null
                // result hides both markers. Submit itself checks only the reason and date fields.
                requestOptions = RequestOptions.fromJson(((JSONItem) leaveSystemCodes.get(i)).getValue());
                if (requestOptions != null && requestOptions.isAttachment()) {
                    checkMandatoryAttach.setVisibility(View.VISIBLE);
                    uploadImageLayout.setItAsMandatory(getActivity());
                } else {
                    checkMandatoryAttach.setVisibility(View.INVISIBLE);
                    uploadImageLayout.setItAsSecondary(getActivity());
                }

                if (requestOptions != null && requestOptions.isNotes()) {
                    checkMandatoryReason.setVisibility(View.VISIBLE);
                } else {
                    checkMandatoryReason.setVisibility(View.INVISIBLE);
                }


            }
        });


        // Offline taps return at once. The first online tap fetches the list, and later taps only
        // toggle its visibility.
        leaveTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;


                if (leaveSystemCodes == null) {


                    String str = urlSettings;

                    // The language resource comes first, followed by the company, branch, key and
                    // employee credentials, and the whole string is AES-encrypted with a new
                    // random token. The token is sent URL-encoded in two arguments next to the
                    // ciphertext.
                    str = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&systemCodeType=250" +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1&return=2";

                    String token = AppUtils.generateRandomAlphanumeric();

                    str = AppUtils.encryptAes(str, token);

                    String url = (String) session.getSettingsValues().get("urlSettings");
                    loadingView.setVisibility(View.VISIBLE);

                    ApiClient.createRoutes(getContext(), url).getSystemCodeTypesAPI(
                            ParamEncoder.encode(token),
                            ParamEncoder.encode(token), str, companyCode, url).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            loadingView.setVisibility(View.GONE);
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

                        @Override
                        public void onResponse(Call call, Response response) {
                            loadingView.setVisibility(View.GONE);
                            try {

                                String result = (String) response.body();
                                JsonParser jsonParser = new JsonParser();
                                leaveSystemCodes = jsonParser.parseMixedItems(new JSONObject(result));
                                LeaveActionAdapter leaveActionAdapter = new LeaveActionAdapter(leaveSystemCodes, getActivity(), true);
                                leaveTypeListView.setAdapter(leaveActionAdapter);
                                BaseListFragment.fitListHeightMax5(leaveActionAdapter, leaveTypeListView);
                                if (leaveTypeListView.getVisibility() == View.GONE)
                                    leaveTypeListView.setVisibility(View.VISIBLE);
                                else
                                    leaveTypeListView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (isAdded()) {
                                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }
                            }
                        }
                    });


                } else {

                    if (leaveTypeListView.getVisibility() == View.GONE)
                        leaveTypeListView.setVisibility(View.VISIBLE);
                    else
                        leaveTypeListView.setVisibility(View.GONE);

                }
            }
        });

        ///-----------------------------DATE INIT----------------------------//
        datePicker = new CustomDatePicker(getActivity());
        LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);

        dateTextView = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        // Keeps the parent's view-state save from overwriting this label; the date text is
        // restored from the fragment's own dateTextView key instead.
        dateTextView.setSaveFromParentEnabled(false);
        dateTextView.setSaveEnabled(true);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Defaults the label to today's date, formatted by AppUtils and then converted by
        // DateFormatter.
        dateTextView.setText(DateFormatter.convertDate(AppUtils.formatDate(calendar)));

        // When the login data disables the date, the label shows the server's resignation_to_date
        // and no click listener is attached, so the picker cannot open.
        if (userLogin.getDisable_resignation_to_date().equals("1")) {
            dateTextView.setText(userLogin.getResignation_to_date());
        }else
            dateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Create a new date picker dialog and show it
                    createDatePicker(100).show(getChildFragmentManager(), "date");
                }
            });

        //-------------------------------END DATE INIT---------//

//-------------------------------set listener------------------//
        if (savedInstanceState != null) {

            // get a reference to the restored fragment
            DatePickerFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            // After recreation, a DatePickerFragment restored under the tag date still refers to
            // the old listener, so the listener of this instance is attached again.
            if (dateFragment != null)
                dateFragment.setDateSetListener(dateSetListener);
        }
        //-------------------------------END SET LISTENER------------------//

        uploadImageLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);
        // From API 23 runtime permissions must be checked first; older versions open the source
        // dialog directly.
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermission(getActivity());
                } else {
                    showImageSourceDialog();
                }

            }
        });

        // These watchers only remove the red border once a field has non-blank text; the red
        // border is set by the submit handler.
        leaveTypeTextView.addTextChangedListener(new RequiredFieldWatcher(leaveTypeTextView, leaveTypeLinearLayout));
        dateTextView.addTextChangedListener(new RequiredFieldWatcher(dateTextView, dateLayout));
        LinearLayout resonLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
        reasonEditText = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Boolean isShowing = false;
                // Submitting is ignored while a message dialog is visible or a request is in
                // flight, so a second tap cannot send a duplicate request.
                if (messageDialog != null && messageDialog.isVisible()) {
                    // Dialog is currently visible
                    isShowing = true;
                }

                if (!isShowing && submitting) {
                    submitting = false;
                    boolean hasError = false;

                    // Only the reason and date labels are checked. An empty label puts the error
                    // border on the field's parent layout, and a filled one restores the normal
                    // border.
                    if (leaveTypeTextView.getText().length() == 0) {
                        hasError = true;
                        ((ViewGroup) leaveTypeLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) leaveTypeLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (dateTextView.getText().length() == 0) {
                        hasError = true;
                        ViewGroup vg = ((ViewGroup) dateLayout.getParent());
                        vg.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) dateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }


                    // The flag is reset here, so the form can be submitted again once the message
                    // is closed.
                    if (hasError) {
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "popup");
                        submitting = true;
                        return;
                    }

                    Calendar calendarMax = Calendar.getInstance();
                    calendarMax.setTime(new Date());

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);


                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        submitting = true;
                        return;
                    }

                    // If reading the field throws, reason stays empty; if sanitizing throws, the
                    // unsanitized text already read is sent.
                    String reason = "";

                    try {
                        reason = reasonEditText.getTextValue();
                        reason = TextSanitizer.sanitize(reason);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    String dateStr = dateTextView.getText().toString();
                    dateStr = DateFormatter.convertDate(dateStr);

                    // Both termination fields are fixed to -1. The values are joined as they are,
                    // and the whole string is encrypted. If no upload succeeded, fileName is
                    // empty, so resignation_attachments= is sent with no value.
                    String str = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&termination_category=" + "-1" +
                            "&termination_reason=" + "-1" +
                            "&resignation_to_date=" + dateStr +
                            "&sourceChannel=" + AppConstants.platform +
                            "&resignation_reason=" + transactionInternalType +
                            "&resignation_attachments=" + fileName +
                            "&resignation_letter=" + reason +
                            "&return=2";

                    String token = AppUtils.generateRandomAlphanumeric();

                    str = AppUtils.encryptAes(str, token);

                    String url = (String) session.getSettingsValues().get("urlSettings");
                    loadingView.setVisibility(View.VISIBLE);

                    ApiClient.createRoutes(getContext(), url).resignationRequestAPI(
                            ParamEncoder.encode(token),
                            ParamEncoder.encode(token), str,
                            companyCode, url).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            loadingView.setVisibility(View.GONE);
                            t.printStackTrace();
                            submitting = true;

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
                            submitting = true;
                            try {

                                String result = (String) response.body();
                                Logger.debug("result", (result));
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optString("status").equals("1")) {
                                    messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.RESIGNATION_SENT), 14);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } else if (jsonObject.has("status")) {
                                    if (jsonObject.has("refresh_flag") && jsonObject.getString("refresh_flag").equals("1")) {
                                        messageDialog = new MessageDialog(getActivity(), (jsonObject.getString("status")), 14);
                                        messageDialog.show(getChildFragmentManager(), "pop");
                                        return;
                                    }

                                    messageDialog = new MessageDialog(getActivity(), "" + jsonObject.getString("status"), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } else {

                                    messageDialog = new MessageDialog(getActivity(), "" + result, 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }
                                submitting = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }

            }
        });

        onSetup();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    // Handle permission request result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            showImageSourceDialog();

        }
    }

    private void onDateCleared() {

    }

    /**
     * Writes the keys that onActivityCreated reads. The dropdown list is saved only once it has
     * been loaded, and the image URI only after a camera capture.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("dateTextView", dateTextView.getText().toString());
        savedInstanceState.putString("reasonEdTextView", reasonEditText.getText().toString());
        savedInstanceState.putString("uploadImageTextView", uploadImageTextView.getText().toString());
        savedInstanceState.putInt("day", day);
        savedInstanceState.putInt("month", month);
        savedInstanceState.putInt("year", year);
        savedInstanceState.putString("transactionInternalType", transactionInternalType);
        savedInstanceState.putString("leaveTypeTextView", leaveTypeTextView.getText().toString());

        if (leaveSystemCodes != null)
            savedInstanceState.putSerializable("leaveSystemCodes", leaveSystemCodes);

        if (capturedImageUri != null) {

            savedInstanceState.putString("imageUri", capturedImageUri.toString());
        }
    }


    /**
     * Clearing capturedImageUri means rotation and saved state no longer show a camera name. The
     * extension is the text after the last dot: report.v2.pdf gives pdf, and a name without dots
     * gives the whole name. The route is chosen on the lowercased name, so scan.PNG uploads as an
     * image with the extension PNG.
     */
    @Override
    public void onFileSelected(String FILENAME, boolean approval, boolean ta, boolean submit, String comment) {
        try {

            imageUri = Uri.fromFile(new File(FILENAME));
            capturedImageUri = null;
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);
            uploadImageTextView.setText(selectedFileName);

            String[] arr = selectedFileName.split("\\.");
            String extension = arr[arr.length - 1];

            Logger.debug("extension", extension);

            // The offline check comes after the label is set, so an offline pick still shows the
            // name but uploads nothing.
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;

            if (selectedFileName.toLowerCase().contains(".png") ||
                    selectedFileName.toLowerCase().contains(".jpg") ||
                    selectedFileName.toLowerCase().contains("jpeg") ||
                    selectedFileName.toLowerCase().contains("bmp") ||
                    selectedFileName.toLowerCase().contains("gif")
            )
                startUpload(IMAGE_TYPE, "gallery", extension);
            else
                startUpload(FILE_TYPE, "gallery", extension);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onItemsSelected(ArrayList items, boolean single, String message) {
    }

    @Override
    public void onCancel() {
    }



    @Override
    public void onErrorCode(int errorCode) {
    }



    @Override
    public void onReset() {

    }

    //To create DatePickerDialog
    public DialogFragment createDatePicker(int param) {
        DialogFragment dialogFragment = null;
        int mYear;
        int mMonth;
        int mDay;
        Calendar calendar = Calendar.getInstance();
        switch (param) {

            case 100:
                if (!dateTextView.getText().toString().equals(""))

                    calendar.setTime(AppUtils.parseDate(dateTextView.getText().toString()));

                mYear = calendar.get(Calendar.YEAR);
                mMonth = calendar.get(Calendar.MONTH);
                mDay = calendar.get(Calendar.DAY_OF_MONTH);
                dialogFragment = new DatePickerFragment(getActivity(), dateSetListener, mYear, mMonth, mDay);
                return dialogFragment;

        }
        return dialogFragment;
    }

    //Date set listener
    DatePickerCallbacks.DateSetListener dateSetListener =
            new DatePickerCallbacks.DateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int mYear, int mMonth,
                                      int mDay) {

                    year = mYear;
                    month = mMonth;
                    day = mDay;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    String dateStr = DateFormatter.convertDate(AppUtils.formatDate(calendar));
                    Logger.info("", "dateStr :::::: " + dateStr);
                    Logger.info("", "year :::::: " + year);
                    Logger.info("", "month :::::: " + month);
                    Logger.info("", "day :::::: " + day);
                    Logger.info("", "::::::::::::::: :::::: ");
                    dateTextView = rootView.findViewById(R.id.dateTxt);
                    dateTextView.setText(DateFormatter.convertDate(AppUtils.formatDate(calendar)));
                    dateTextView.setSaveFromParentEnabled(false);
                    dateTextView.setSaveEnabled(true);
                    dateTextView.setText(dateStr);
                    datePicker.init(mYear, mMonth, mDay, null);

                }
            };

    /**
     * Each call creates its own single-thread executor. shutdown lets the one queued task finish
     * and then ends the thread, so two quick calls can run uploads at the same time.
     */
    public void startUpload(final String type, final String source, final String extension) {
        loadingView.setVisibility(View.VISIBLE);
        final ResignationFragment2 that2 = this;


        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
                    that2.uploadFileInBackground(type, source, extension);
                }


        );
        executor.shutdown();

    }

    /**
     * Camera images go through the JPEG upload, gallery images through the fallback upload with
     * the given extension, and other files through uploadProfileImage with the extension after the
     * last dot of selectedFileName. An exception leaves result empty, and it is still posted so
     * the main thread hides the loading view.
     */
    private void uploadFileInBackground(final String type, String source, final String extension) {
        String result = "";

        handler = new Handler(Looper.getMainLooper());

        try {
            if (type.equals(IMAGE_TYPE) && source.equals("camera"))
                result = ImageUploader.uploadImageJpg(imageUri, getActivity(), urlSettings, userData, true);

            else if (type.equals(IMAGE_TYPE) && source.equals("gallery"))
                result = ImageUploader.uploadImageWithFallback(imageUri, getActivity(), urlSettings, userData, false, extension);


            else if (type.equals(FILE_TYPE))
                result = ImageUploader.uploadProfileImage(imageUri, getActivity(), urlSettings, userData, selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));

        } catch (Exception e) {
            e.printStackTrace();
        }

        final String finalResult = result;
        handler.post(() -> handleUploadResponse(finalResult));

        handler.post(() -> onDateCleared());


    }

    /**
     * An empty result makes the JSONObject constructor throw JSONException, so the generic error
     * dialog appears and the label is cleared. On status 1, a fileName in the response replaces
     * the stored one, and the label shows it without its first ten characters.
     */
    private void handleUploadResponse(String result) {
        loadingView.setVisibility(View.GONE);
        try {
            if (result != null && result.length() >= 0) {
                JSONObject obj = new JSONObject(result);
                if (obj.getString("status").equals("1")) {
                    if (obj.has("fileName"))

                        fileName = obj.getString("fileName");

                    try {
                        uploadImageTextView.setText(fileName.substring(10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {


                    // Any status other than 1 is shown as the message, and the label is cleared;
                    // fileName keeps its earlier value.
                    messageDialog = new MessageDialog(getActivity(), obj.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");

                    uploadImageTextView.setText("");
                }

            } else {

                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (isAdded()) {
                messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
            uploadImageTextView.setText("");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                if (isAdded()) {
                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }

            } catch (Exception e1) {

            }
        }

    }

    /**
     * Below API 33 the request happens only when both storage permissions are denied. From API 33
     * it happens only when all three media permissions are denied. If any one is held, the source
     * dialog opens directly.
     */
    public void checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ((ContextCompat.checkSelfPermission(
                activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(
                        activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))) {

            permissionLauncher.launch(STORAGE_PERMISSIONS);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ((ContextCompat.checkSelfPermission(
                activity, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(
                        activity, android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(
                        activity, android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED))) {

            permissionLauncher.launch(mediaPermissions);

        } else {
            showImageSourceDialog();
        }

    }

    /**
     * The positive button captures a photo, the negative opens the document picker, and the
     * neutral opens an image chooser. The labels come from AppUtils by index.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }


                // The random name is saved before capture because onActivityResult rebuilds the
                // file path from it; the intent result does not carry the path.
                String fileName = "AppPic_" + AppUtils.generateRandomString() + ".jpg";

                ImageUploader.saveImageName(getActivity(), fileName);

                File imageFile = new File(mediaStorageDir.getPath() + File.separator + fileName);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app receives a content URI from the FileProvider whose authority is
                // the package name plus .provider, because a file URI cannot be shared with
                // another app.
                Uri outputFileUri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, 100);


            }
        });
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        });


        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");

                startActivityForResult(Intent.createChooser(pickPhoto, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);

            }
        });

        AlertDialog alertDialog = builder.show();
        AppUtils.styleDialog(alertDialog, getActivity());

    }
    /**
     * Accepts any MIME type, marked openable and local only, and returns under code 200, the same
     * code the image chooser uses.
     */
    private void openGallery() {
        Intent intent;

        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);

    }
    /**
     * Removes the error border from a required field's parent layout once its text is non-blank.
     * Blank text leaves the background unchanged.
     */
    private class RequiredFieldWatcher implements TextWatcher {

        private CustomTextView textView;
        private LinearLayout layout;
        private CustomEditTextView editText;

        public RequiredFieldWatcher(CustomTextView textViewReq, LinearLayout layoutReq) {
            this.textView = textViewReq;
            this.layout = layoutReq;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                ViewGroup vg;


                if (layout != null) {
                    vg = ((ViewGroup) layout.getParent());
                    vg.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }
    }
}
