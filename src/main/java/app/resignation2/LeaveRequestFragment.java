/*
 * Fragment screen for filing a leave-type request. The user picks a type from a list fetched from
 * the server, a date, and an optional reason and attachment, then submits. Settings and login
 * values read from LocalStore in onCreateView feed two places: the encrypted query strings sent
 * through ApiClient, and the UserData handed to ImageUploader. Attachments come from
 * showImageSourceDialog through the camera, cropper or gallery results in onActivityResult, with
 * gallery picks going through ImagePicker into onFileSelected. uploadImage then runs the upload
 * off the main thread and posts the reply to handleUploadResponse, which stores attachmentsPath
 * for the later submit. Form state survives recreation through the matching keys in
 * onSaveInstanceState and onActivityCreated.
 */
package app.resignation2;

import android.Manifest;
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
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.base.BaseListFragment;
import app.adapter.LeaveActionAdapter;
import app.text.RequestJsonParser;
import app.text.RequestOptions;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;
import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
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

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * The raw leaveTypes list is read by casting each element to JSONItem, which this suppression
 * covers.
 */
@SuppressWarnings("unchecked")
public class LeaveRequestFragment extends BaseListFragment implements FileSelectionListener {

    public ImageView leaveTypeMandatoryIcon;
    public ImageView reasonMandatoryIcon;
    public CustomTextView leaveTypeText, dateText, uploadImageText;
    public CustomEditTextView reasonEdit;
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    public ImageView uploadImageIcon, attachMandatoryIcon, loadingView;
    public CustomButtonView submitButton;
    public LinearLayout leaveTypeBorder;
    public ListView leaveTypeList;
    public CustomDatePicker datePicker;
    public LocalStore prefs;
    /**
     * Filled from LocalStore in onCreateView. If a stored map is null these stay null, and string
     * concatenation then writes the text "null" into the request arguments.
     */
    public String companyCode, branchCode, urlSettings, sharedKey, employeeCode, employeePassword;
    public UserData userData;
    /**
     * Raw list of JSONItem entries parsed from the leave-type reply. Null means not yet fetched,
     * so a click on the type selector starts a network fetch. The list is saved into the state
     * bundle, so a recreated fragment skips that fetch.
     */
    public ArrayList leaveTypes;
    /**
     * Key of the chosen JSONItem, sent as condition_type on submit.
     */
    public String leaveType;
    public MessageDialog dialog;
    public Handler handler;
    /**
     * Parsed options of the chosen type. Its attachment and notes flags only toggle the mandatory
     * icons and the upload-box styling.
     */
    public RequestOptions selectedLeaveType;
    /**
     * Compared by value in uploadInBackground to pick the uploader. The method's parameter of the
     * same name shadows this field, so the code reads it as this.imageType.
     */
    public String imageType = "image";
    public String fileType = "file";
    /**
     * Source Uri that uploadInBackground reads. The camera, cropper and file-selection paths each
     * set it just before calling uploadImage.
     */
    public Uri imageUri;
    /**
     * Cleared when a submit starts. Set back to true on validation failure, on the offline check,
     * and in both branches of onResponse.
     */
    public boolean isSubmitting = true;
    public String uploadedImageName;
    /**
     * Display name of the last file chosen through onFileSelected. The file-type upload derives
     * its extension from it.
     */
    public String fileName = "";
    public int fromHour, fromMinute, toHour, toMinute;
    /**
     * Defaults until a date is picked. month is used as Calendar's zero-based MONTH, so the
     * default 1 means February.
     */
    public int day = 1, month = 1, year = 2019;
    /**
     * Server file name from the last successful upload. It stays empty when nothing was uploaded
     * and is sent as Attachments_path on submit either way.
     */
    public String attachmentsPath = "";

    /**
     * Storage permissions requested below API 33. From API 33 on, mediaPermissions is launched
     * instead.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Survives rotation via the imageUri bundle key and feeds the label in onConfigurationChanged.
     * Only the camera path and state restore set it.
     */
    public Uri selectedImageUri = null;
    public ImagePicker imageSelector;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The callback ignores the per-permission map and re-checks grant
     * state through hasPermissions for the set that matches the API level. The source dialog opens
     * only when that check passes; a denial does nothing visible.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            (Map <String, Boolean> result) -> {
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    if (hasPermissions(mediaPermissions)) {
                        showImageSourceDialog();
                    }
                } else if (hasPermissions(PERMISSIONS)) {
                    showImageSourceDialog();
                }
            }
    );


    /**
     * Shows the loading indicator and runs the upload on a new single-thread executor. shutdown
     * does not cancel the queued task; it lets the task finish and then lets the thread end, so
     * each call uses and releases its own thread.
     */
    public void uploadImage(String imageType, String source, String extension) {
        loadingView.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadInBackground(imageType, source, extension));
        executor.shutdown();
    }

    /**
     * Runs on the main thread with the raw upload reply. Status "1" stores fileName when the key
     * is present, otherwise attachmentsPath keeps its earlier value. The label shows the stored
     * name without its first ten characters: "abcdefghijreport.pdf" is shown as "report.pdf".
     */
    private void handleUploadResponse(String fileNameResponse) {
        loadingView.setVisibility(View.GONE);
        try {
            if (fileNameResponse == null || fileNameResponse.length() < 0) {
                dialog = new MessageDialog(getActivity(), "Error", 2);
                dialog.show(getChildFragmentManager(), "pop");
            } else {
                JSONObject object = new JSONObject(fileNameResponse);
                if (object.getString("status").equals("1")) {
                    if (object.has("fileName")) {
                        attachmentsPath = object.getString("fileName");
                    }
                    try {
                        // A stored name shorter than ten characters makes substring throw. The
                        // catch only logs it, so attachmentsPath keeps the full value while the
                        // label is left as it was.
                        uploadImageText.setText(attachmentsPath.substring(10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than "1" becomes the dialog text, and the label is cleared.
                    dialog = new MessageDialog(getActivity(), object.getString("status"), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                    uploadImageText.setText("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // getChildFragmentManager throws once the fragment is detached, and the reply can
            // arrive after the user has left the screen.
            if (isAdded()) {
                dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
            uploadImageText.setText("");
        } catch (Exception e) {
            try {
                e.printStackTrace();
                if (isAdded()) {
                    dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    dialog.show(getChildFragmentManager(), "pop");
                }
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Runs on the executor thread and picks the uploader from type and source. An image from the
     * camera goes through uploadImageJpg. An image from the gallery goes through
     * uploadImageWithFallback with the caller's extension. The file type goes through
     * uploadProfileImage. Any other combination uploads nothing and posts an empty reply.
     */
    private void uploadInBackground(String imageType, String source, String extension) {
        // Bound to the main looper so the reply is handled on the UI thread, where views may be
        // touched.
        handler = new Handler(Looper.getMainLooper());
        String fileNameResponse = "";

        try {
            if (imageType.equals(this.imageType) && source.equals("camera")) {
                // The cropper result also arrives with source "camera", so cropped images take
                // this JPEG path too.
                fileNameResponse = ImageUploader.uploadImageJpg(imageUri, getActivity(), urlSettings, userData, true);
            } else if (imageType.equals(this.imageType) && source.equals("gallery")) {
                fileNameResponse = ImageUploader.uploadImageWithFallback(imageUri, getActivity(), urlSettings, userData, false, extension);
            } else if (imageType.equals(fileType)) {
                // The extension is taken after the last dot. For example, "report.v2.pdf" gives
                // "pdf", and a name without a dot gives the whole name, since lastIndexOf returns
                // -1.
                fileNameResponse = ImageUploader.uploadProfileImage(imageUri, getActivity(), urlSettings, userData, fileName.substring(fileName.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {
            // A failed upload is only logged. The empty reply then reaches handleUploadResponse
            // and is shown as an error.
            e.printStackTrace();
        }


        // Copied into an effectively final local so the lambda can capture it.
        String finalFileNameResponse = fileNameResponse;
        handler.post(() -> handleUploadResponse(finalFileNameResponse));
        handler.post(() -> {

        });
    }

    /**
     * Below API 33 the launcher runs only when both storage permissions are denied; if either one
     * is granted, the source dialog opens at once. From API 33 it launches mediaPermissions only
     * when images, audio and video are all denied. Otherwise the grant state seen by the launcher
     * callback decides whether the dialog opens.
     */
    public void requestImagePermission(final Activity context) {
        int sdk = Build.VERSION.SDK_INT;
        if( sdk < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(PERMISSIONS);
            } else {
                showImageSourceDialog();
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(mediaPermissions);
            } else {
                showImageSourceDialog();
            }
        }
    }

    /**
     * Asks for any app that can return an openable, on-device file of any MIME type. The result
     * comes back to onActivityResult under GALLERY_REQUEST_CODE, which hands the Uri to
     * imageSelector.resolvePath.
     */
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            this.dateText.setText(savedInstanceState.getString("dateTextView"));
            this.reasonEdit.setText(savedInstanceState.getString("reasonEdTextView"));
            this.uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");
            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");
            leaveType = savedInstanceState.getString("transactionInternalType");

            // Rebuilding the adapter from the saved list shows the same choices without a second
            // fetch. Because leaveTypes is now non-null, the selector click only toggles the
            // list's visibility.
            if (savedInstanceState.containsKey("leaveSystemCodes")) {
                leaveTypes = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                LeaveActionAdapter leaveAdapter = new LeaveActionAdapter(leaveTypes, getActivity(), true);
                leaveTypeList.setAdapter(leaveAdapter);
                fitListHeightMax5(leaveAdapter, leaveTypeList);
            }

            if (savedInstanceState.getString("imageUri") != null) {
                selectedImageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    /**
     * Request codes routed in onActivityResult. The neutral dialog button reuses
     * GALLERY_REQUEST_CODE, so its pick follows the same path as openGallery.
     */
    private static final int CAMERA_REQUEST_CODE = 100, GALLERY_REQUEST_CODE = 200;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block below checks its own request code. The camera block returns once it is done,
        // so the later blocks never see a camera result.
        AppUtils.applyStoredLocale(getActivity());

        // returning from the all-files access settings
        if (requestCode == 1000) {
            // Environment.isExternalStorageManager exists only from API 30, so on older versions
            // this request code is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openGallery();
                } else {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // The result Intent is not read here. The path the camera wrote to via
                // EXTRA_OUTPUT is rebuilt from the same folder and the name that
                // showImageSourceDialog saved with ImageUploader.saveImageName.
                File sd = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!sd.exists() && !sd.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                File destination = new File(sd.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                // If the capture was abandoned, the file is missing and only a warning is logged.
                if (destination.exists()) {
                    selectedImageUri = Uri.fromFile(destination);
                    imageUri = selectedImageUri;
                    try {
                        // When offline, showNoInternetDialog returns true and the captured file is
                        // kept but not uploaded.
                        if(AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }
                        String name = ImageUploader.getImageName(getActivity());
                        // The label drops the first ten characters of the saved name. For a name
                        // shorter than that, substring throws and the catch below also skips the
                        // upload.
                        uploadImageText.setText(name.substring(10));
                        uploadImage(imageType, "camera", "jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
                return;

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e23) {
                    e23.printStackTrace();
                }
            }
        }

        // image cropper result
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // getActivityResult reads the crop outcome from the returned Intent. The cropped
            // file's Uri replaces imageUri, while the label still comes from the name saved for
            // the camera capture.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.getUri();
                try {
                    if(AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    String name = ImageUploader.getImageName(getActivity());
                    uploadImageText.setText(name.substring(10));
                    uploadImage(imageType, "camera", "jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
        }

        if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // resolvePath receives the picked Uri and the SDK level. This fragment was
                    // passed to ImagePicker as its FileSelectionListener, and that interface's
                    // onFileSelected here starts the upload.
                    imageSelector.resolvePath(data.getData(), Build.VERSION.SDK_INT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");

        uploadedImageName = AppUtils.getFilePathFromUri(selectedImageUri, getActivity());
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageText.setText(uploadedImageName);
        Logger.info("onConfigurationChanged","uploadImageTextView_value = " + uploadedImageName);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.activity_special_needs_layout, container, false);
        // ImagePicker gets this fragment as its selection listener, which routes gallery picks
        // into onFileSelected.
        imageSelector = new ImagePicker(getActivity(), LeaveRequestFragment.this, getActivity());
        Logger.debug("info",AppUtils.getUserLogin(getActivity()).toString());
        com.fenrevan.android.mename.bean.UserLogin userdata = AppUtils.getUserLogin(getActivity());
        prefs = new LocalStore(getActivity());
        HashMap <String, String> app_setting = prefs.getSettingsValues();
        if (app_setting != null) {
            companyCode = app_setting.get("companyCode");
            branchCode = app_setting.get("branchCode");
            urlSettings = app_setting.get("urlSettings");
            sharedKey = app_setting.get("sharedKey");
        }
        HashMap <String, String> userData = prefs.getLoginValues();
        if (userData != null) {
            employeeCode = userData.get("employeeCode");
            employeePassword = userData.get("employeePassword");
        }
        this.userData = new UserData();
        this.userData.setUrl(urlSettings);
        this.userData.setBranchCode(branchCode);
        this.userData.setCompanyCode(companyCode);
        this.userData.setSharedKey(sharedKey);
        this.userData.setEmployeeCode(employeeCode);
        this.userData.setPassword(employeePassword);

        // Loading indicator shown around each network call and upload, and hidden in every reply
        // and failure callback.
        loadingView = rootView.findViewById(R.id.loadingImageView);

        int mTypedColor = AppUtils.getThemeColor(getActivity(), true);
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{mTypedColor, mTypedColor}
        );


        LinearLayout leaveTypeLayout = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearLayout);
        leaveTypeText = (CustomTextView) rootView.findViewById(R.id.leaveTypeTxt);
        leaveTypeList = (ListView) rootView.findViewById(R.id.leaveTypeListView);
        leaveTypeMandatoryIcon = rootView.findViewById(R.id.checkmandotory);
        attachMandatoryIcon = rootView.findViewById(R.id.check_mandatory_attach);
        reasonMandatoryIcon = rootView.findViewById(R.id.checkmandotoryReason);
        uploadImageIcon = rootView.findViewById(R.id.uoloadImage);
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        leaveTypeBorder = rootView.findViewById(R.id.leaveTypeLinearborder);
        View root = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);
        // Tapping the background or the scroll area closes the open type list and hides the
        // keyboard.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leaveTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });


        leaveTypeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Inside a scrolling parent, the list would lose vertical drags to that parent.
                // Disallowing interception keeps the gesture in the list, and returning false
                // still lets the list handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

        });
        leaveTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                // Values containing "desc" are read through RequestJsonParser.getDesc; other
                // values are shown as they are. An empty description becomes a single space, so
                // the text length is 1 and the required-field check on submit passes.
                String leaveTypeValue = ((JSONItem) leaveTypes.get(position)).getValue();
                String leaveTypeStr;
                if (!leaveTypeValue.contains("desc")) {
                    leaveTypeStr = leaveTypeValue;
                } else {
                    leaveTypeStr = RequestJsonParser.getDesc(leaveTypeValue);
                }
                leaveTypeText.setText(leaveTypeStr.equals("") ? " " : leaveTypeStr);
                leaveType = ((JSONItem) leaveTypes.get(position)).getKey();
                leaveTypeList.setVisibility(View.GONE);
                // When fromJson returns null, the attachment icon is hidden and the upload box is
                // styled as secondary, and the notes icon is hidden too.
                selectedLeaveType = RequestOptions.fromJson(leaveTypeValue);
                // These flags change only icons and styling. Submit validates just the leave-type
                // and date text.
                if(selectedLeaveType != null && selectedLeaveType.isAttachment()) {
                    attachMandatoryIcon.setVisibility(View.VISIBLE);
                    uploadImageLayout.setItAsMandatory(getActivity());
                } else {
                    attachMandatoryIcon.setVisibility(View.INVISIBLE);
                    uploadImageLayout.setItAsSecondary(getActivity());
                }
                if(selectedLeaveType != null && selectedLeaveType.isNotes()) {
                    reasonMandatoryIcon.setVisibility(View.VISIBLE);
                } else {
                    reasonMandatoryIcon.setVisibility(View.INVISIBLE);
                }

            }
        });
        leaveTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }

                // The list is fetched at most once per successful reply. Later clicks, including
                // those after a state restore, only toggle its visibility.
                if (leaveTypes == null) {

                    // Settings and credentials are joined into one query string and sent only
                    // after encryptAes with a freshly generated key. Both key arguments of the
                    // call carry ParamEncoder.encode of that same key.
                    String arguments = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey + "&systemCodeType=85" +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1&return=2";
                    String keys = AppUtils.generateRandomAlphanumeric();
                    String encryptedParams = AppUtils.encryptAes(arguments, keys);

                    HashMap <String, String> settingsValues = prefs.getSettingsValues();
                    // The URL is read again from LocalStore rather than taken from urlSettings. It
                    // is passed both to createRoutes and as the last request argument.
                    String actualUrl = settingsValues.get("urlSettings");
                    loadingView.setVisibility(View.VISIBLE);
                    Call <String> responseBodyCall = ApiClient.createRoutes(getContext(), actualUrl).getSystemCodeTypesAPI(ParamEncoder.encode(keys), ParamEncoder.encode(keys), encryptedParams, companyCode, actualUrl);
                    responseBodyCall.enqueue(new Callback <String>() {
                        @Override
                        public void onFailure(Call <String> call, Throwable t) {
                            loadingView.setVisibility(View.GONE);
                            t.printStackTrace();
                            if (isAdded()) {
                                try {
                                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    dialog.show(getChildFragmentManager(), "pop");
                                } catch (Exception e2) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onResponse(Call <String> call, Response <String> response) {
                            loadingView.setVisibility(View.GONE);

                            try {
                                // A null or non-JSON body throws before leaveTypes is assigned,
                                // and so does a parse failure. leaveTypes then stays null and the
                                // next click fetches again.
                                JSONObject result =  new JSONObject(response.body());
                                leaveTypes = new JsonParser().parseMixedItems(result);
                                LeaveActionAdapter leaveAdapter = new LeaveActionAdapter(leaveTypes, getActivity(), true);
                                leaveTypeList.setAdapter(leaveAdapter);
                                fitListHeightMax5(leaveAdapter, leaveTypeList);
                                // Opens the list after the first fetch, or closes it if it was
                                // already showing.
                                if (leaveTypeList.getVisibility() == View.GONE) {
                                    leaveTypeList.setVisibility(View.VISIBLE);
                                } else {
                                    leaveTypeList.setVisibility(View.GONE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } else {
                    if (leaveTypeList.getVisibility() == View.GONE) {
                        leaveTypeList.setVisibility(View.VISIBLE);
                    } else {
                        leaveTypeList.setVisibility(View.GONE);
                    }
                }
            }


        });

        /*date picker*/


        datePicker = new CustomDatePicker(getActivity());
        LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);
        Calendar calobj;
        calobj = Calendar.getInstance();
        calobj.setTime(new Date());
        // The date field starts at today's date, so the required-date check passes without the
        // user opening the picker.
        dateText.setText(DateFormatter.format(AppUtils.formatDate(calobj)));
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 100 is the only id createDatePicker handles, and the dialog opens on the date
                // currently shown.
                createDatePicker(100).show(getChildFragmentManager(), "date");
            }
        });
        // attach listeners
        if (savedInstanceState != null) {
            // A date dialog restored by the child fragment manager after recreation is pointed at
            // this instance's dateListener, so a date chosen in it updates the current views.
            DatePickerFragment dialog = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (dialog != null) {
                dialog.setDateSetListener(dateListener);
            }
        }

        uploadImageLayout = rootView.findViewById(R.id.uoloadImageLinearLayout);
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions start at API 23. Older versions hold them from install, so
                // the source dialog opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestImagePermission(getActivity());
                } else {
                    showImageSourceDialog();
                }
            }
        });


        // Both watchers get a non-null container, so afterTextChanged resets the border on the
        // container's parent.
        leaveTypeText.addTextChangedListener(new LeaveRequestFragment.FieldTextWatcher(leaveTypeText, leaveTypeLayout));
        dateText.addTextChangedListener(new LeaveRequestFragment.FieldTextWatcher(dateText, dateLayout));

        LinearLayout reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
        reasonEdit = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);


        /*submit button*/
        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a message dialog is still visible, taps are ignored. This keeps a second
                // request from being sent behind an open result.
                if (Boolean.valueOf(dialog != null && dialog.isVisible())) {
                    return;
                }
                isSubmitting = false;
                int errorCounter = 0;


                // Each empty field gets the createBorderDrawable border on its parent and adds one
                // error; a filled field gets the normal border back. With both fields empty,
                // errorCounter is 2 and a single required-fields dialog is shown.
                if(leaveTypeText.getText().length() == 0) {
                    ((ViewGroup) leaveTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(LeaveRequestFragment.this.getActivity()));
                    errorCounter++;
                } else {
                    ((ViewGroup) leaveTypeLayout.getParent()).setBackground(LeaveRequestFragment.this.getResources().getDrawable(R.drawable.salary_year_border));

                }


                if(dateText.getText().length() == 0) {
                    ((ViewGroup) dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(LeaveRequestFragment.this.getActivity()));
                    errorCounter++;
                } else {
                    ((ViewGroup) dateLayout.getParent()).setBackground(LeaveRequestFragment.this.getResources().getDrawable(R.drawable.salary_year_border));

                }
                

                if (errorCounter != 0) {
                    dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                    dialog.show(getChildFragmentManager(), "popup");
                    isSubmitting = true;
                    return;
                }

                //Action date
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                Calendar cal1 = Calendar.getInstance();
                cal1.set(Calendar.YEAR, year);
                cal1.set(Calendar.MONTH, month);
                cal1.set(Calendar.DAY_OF_MONTH, day);
                if(AppUtils.showNoInternetDialog(getActivity())) {
                    isSubmitting = true;
                    return;
                }
                String notes = "";
                // If reading or sanitizing the reason throws, notes stays empty and the submit
                // goes on.
                try {
                    notes = reasonEdit.getTextValue();
                    notes = TextSanitizer.sanitize(notes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String lang = getResources().getString(R.string.language);
                // condition_date is the displayed text passed through DateFormatter.format, not
                // the year, month and day fields.
                String did = DateFormatter.format(dateText.getText().toString());
                // Includes the sanitized notes and the attachmentsPath from the last upload. The
                // whole string is then encrypted with a fresh key, as in the leave-type fetch.
                String arguments = lang + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
                        + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                        + "&condition_date=" + did + "&sourceChannel=" + AppConstants.platform
                        + "&Attachments_path=" + attachmentsPath
                        + "&condition_type=" + leaveType
                        + "&notes=" + notes + "&return=2";
                String keys = AppUtils.generateRandomAlphanumeric();
                String encryptedParams = AppUtils.encryptAes(arguments, keys);

                HashMap <String, String> settingsValues = prefs.getSettingsValues();
                String actualUrl = settingsValues.get("urlSettings");
                loadingView.setVisibility(View.VISIBLE);
                retrofit2.Call <String> responseBodyCall = ApiClient.createRoutes(getContext(), actualUrl).addSpecialCaseAPI(ParamEncoder.encode(keys), ParamEncoder.encode(keys), encryptedParams, companyCode, actualUrl);
                responseBodyCall.enqueue(new retrofit2.Callback <String>() {
                    @Override
                    public void onFailure(retrofit2.Call <String> call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        t.printStackTrace();
                        if (isAdded()) {
                            try {
                                dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                dialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception e2) {
                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(retrofit2.Call <String> call, retrofit2.Response <String> response) {
                        loadingView.setVisibility(View.GONE);

                        try {
                            String result = response.body();
                            Logger.debug("result",result);

                            JSONObject object = new JSONObject(result);
                            // Status "1" shows the server's msg with dialog type 14. Any other
                            // reply shows the raw body text.
                            if (object.getString("status").equals("1")) {
                                dialog = new MessageDialog(getActivity(), object.getString("msg"), 14);
                                dialog.show(getChildFragmentManager(), "pop");
                            } else {
                                dialog = new MessageDialog(getActivity(), result + "", 2);
                                dialog.show(getChildFragmentManager(), "pop");

                            }
                            // Only this callback and the catch below re-enable the submitting flag
                            // once a reply has arrived.
                            isSubmitting = true;

                        } catch (Exception e) {
                            // A null body or malformed JSON ends here with the unknown-error
                            // dialog, again guarded by isAdded.
                            e.printStackTrace();
                            isSubmitting = true;
                            if (isAdded()) {
                                try {
                                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                    dialog.show(getChildFragmentManager(), "pop");
                                } catch (Exception e2) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                                }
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
    public void onPause() {
        super.onPause();
        // handler is assigned only inside uploadInBackground, so it stays null until the first
        // upload.
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles results of requestPermissions calls with code 1. Permissions asked through
        // permissionLauncher return to its own callback, not here.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys that onActivityCreated reads back. leaveTypes goes in as a Serializable
        // ArrayList, so its elements must be serializable too. The image Uri is stored as its
        // string form and parsed back on restore.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("dateTextView", this.dateText.getText().toString());
        savedInstanceState.putString("reasonEdTextView", this.reasonEdit.getText().toString());
        savedInstanceState.putString("uploadImageTextView", this.uploadImageText.getText().toString());
        savedInstanceState.putInt("day", day);
        savedInstanceState.putInt("month", month);
        savedInstanceState.putInt("year", year);
        savedInstanceState.putString("transactionInternalType", leaveType);
        savedInstanceState.putString("leaveTypeTextView",this.leaveTypeText.getText().toString());
        if (leaveTypes != null) {
            savedInstanceState.putSerializable("leaveSystemCodes", leaveTypes);
        }
        if (selectedImageUri != null) {
            savedInstanceState.putString("imageUri",selectedImageUri.toString());
        }

    }

    /**
     * Restores the normal field border once the watched text becomes non-blank, undoing the error
     * border set by submit. Whitespace-only text is ignored, so a leave type shown as a single
     * space keeps whatever border it had.
     */
    public class FieldTextWatcher implements TextWatcher {

        public CustomTextView textView;
        public CustomEditTextView editText;
        public LinearLayout container;
        public FieldTextWatcher(CustomTextView view, LinearLayout container) {
            textView = view;
            this.container = container;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                if(container != null) {
                    ((ViewGroup) container.getParent())
                            .setBackground(LeaveRequestFragment.this
                                    .getResources().getDrawable(
                                            R.drawable.salary_year_border));
                } else {
                    editText.setBackground(LeaveRequestFragment.this
                            .getResources().getDrawable(
                                    R.drawable.salary_year_border));

                }
            }
        }
    }




    @Override
    public void onFileSelected(String path, boolean b, boolean b1, boolean b2, String filename) {
        try {
            imageUri = Uri.fromFile(new File(path));
            fileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);
            uploadImageText.setText(fileName);
            String arr[] = fileName.split("\\.");
            String extension = arr[arr.length - 1];
            Logger.debug("extension", extension);
            // When offline, the name stays in the label but nothing is uploaded.
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            if (!fileName.toLowerCase().contains(".png") && !fileName.toLowerCase().contains(".jpg") && !fileName.toLowerCase().contains("jpeg") && !fileName.toLowerCase().contains("bmp") && !fileName.toLowerCase().contains("gif")) {
                uploadImage(fileType, "gallery", extension);
            } else {
                uploadImage(imageType, "gallery", extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }




    /**
     * The remaining listener callbacks are left empty, so only single-file selection has an
     * effect.
     */
    @Override
    public void onDismiss() {

    }
    @Override
    public void onProgress(int progress) {
    }
    @Override
    public void onReset() {
    }
    @Override
    public void onFilesSelected(ArrayList paths, boolean multiSelection, String type) {
    }

    /**
     * For id 100, returns a date dialog starting at the shown date, or at today when the text is
     * empty; any other id returns null. Calendar.MONTH is zero-based and is passed to
     * DatePickerFragment as it is.
     */
    public DialogFragment createDatePicker(int id) {
        DialogFragment picker = null;
        Calendar calobj = Calendar.getInstance();
        switch (id) {
            case 100:
                if (!dateText.getText().toString().equals("")) {
                    Date dateVal = AppUtils.parseDate(dateText.getText().toString());
                    calobj.setTime(dateVal);
                }
                picker = new DatePickerFragment(getActivity(), dateListener, calobj.get(Calendar.YEAR), calobj.get(Calendar.MONTH), calobj.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return picker;
    }



    /**
     * Offers three sources: camera capture, any file through openGallery, and an image chooser.
     * Its text comes from getImageSourceLabel indexes 1 to 5, and the dialog is styled after it is
     * shown.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The generated name is saved before launching because onActivityResult rebuilds
                // the same path from it after the camera returns.
                File sd = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!sd.exists() && !sd.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                String nameFile = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), nameFile);
                File destination = new File(sd.getPath() + File.separator + nameFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // getUriForFile needs the authority packageName plus ".provider" to match a
                // provider declared for this app, with paths covering this folder; otherwise it
                // throws IllegalArgumentException.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", destination));
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }
        });

        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openGallery();
            }
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the same request code as openGallery, so the pick goes through
                // imageSelector.resolvePath as well.
                Intent pickphoto = new Intent(Intent.ACTION_PICK);
                pickphoto.setType("image/*");

                startActivityForResult(Intent.createChooser(pickphoto, AppUtils.getImageSourceLabel(getActivity(), 5)), GALLERY_REQUEST_CODE);
            }
        });

        AlertDialog dialog = builder.show();
        AppUtils.styleDialog(dialog, getActivity());
    }

    /**
     * Stores the chosen date in the fields and shows it formatted. month goes straight into
     * Calendar.MONTH, the same zero-based scale createDatePicker hands out.
     */
    public DatePickerCallbacks.DateSetListener dateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            LeaveRequestFragment.this.year = year;
            LeaveRequestFragment.this.month = month;
            LeaveRequestFragment.this.day = day;
            Calendar calobj = Calendar.getInstance();
            calobj.set(Calendar.YEAR, LeaveRequestFragment.this.year);
            calobj.set(Calendar.MONTH, LeaveRequestFragment.this.month);
            calobj.set(Calendar.DAY_OF_MONTH, LeaveRequestFragment.this.day);
            final String dateStr = DateFormatter.format(AppUtils.formatDate(calobj));
            Logger.info("","dateStr :::::: "+dateStr);
            Logger.info("","year :::::: "+LeaveRequestFragment.this.year);
            Logger.info("","month :::::: "+LeaveRequestFragment.this.month);
            Logger.info("","day :::::: "+LeaveRequestFragment.this.day);
            Logger.info("","::::::::::::::: :::::: ");
            // Looked up again from rootView so the update lands on the view currently attached.
            dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
            dateText.setText(DateFormatter.format(AppUtils.formatDate(calobj)));
            dateText.setSaveFromParentEnabled(false);
            dateText.setSaveEnabled(true);
            dateText.setText(dateStr);
            // The stored CustomDatePicker is also set to the chosen date, with no change listener.
            datePicker.init(year, month, day, null);

        }
    };
}
