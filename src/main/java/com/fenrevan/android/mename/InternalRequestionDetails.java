/*
 * Shows one internal job requisition fetched from the server, lets the employee attach a file by
 * camera, file picker or gallery, uploads it on a background thread, and then submits an
 * application that refers to the uploaded file. onCreate reads the intent extras and the stored
 * settings and login values into fields, then calls loadRequisitionDetails, which encrypts a query
 * string with a fresh random key and fills or hides each section from the JSON reply. A tap on the
 * upload view goes through requestStoragePermission to showAttachmentChooser; camera results
 * arrive in onActivityResult, while picked URIs go to ImagePicker, which calls back
 * onFileSelected. Both paths set selectedFileUri and call startUpload, whose worker runs
 * uploadFile and posts handleUploadResponse to the main thread. handleUploadResponse stores the
 * server's file name in uploadedFileName, which the apply button later sends as fileCVPath.
 */
package com.fenrevan.android.mename;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FileSelectionListener so that the ImagePicker built in onCreate, which receives this
 * activity as its listener, can report a chosen file; of the listener callbacks, only
 * onFileSelected does any work.
 */
public class InternalRequestionDetails extends FragmentActivity  implements FileSelectionListener {
    CustomTextView childText;
    /**
     * Replaced in onCreate by the "requisitionSerial" extra; it is sent as ReqNum when loading
     * details and as RequisitionID when applying.
     */
    String requisitionSerial = "";
    private Handler mainHandler;
    /**
     * Copied from LocalStore in onCreate; if the settings or login map is null they stay null and
     * are joined into the request strings as the text "null".
     */
    String  companyCode,branchCode,urlSettings,sharedKey,employeeCode,employeePassword,companyNameCache,branchCodeCache;
    LocalStore sessionManager;
    UserData userData;
    private final String logTag = "requisitionSerialDetails";
    ArrayList items;
    CustomTextView competencesValue,resumeAttachmentText, companyBranchText;
    ImagePicker attachmentHandler;
    CustomDisableTextViewBasic competencesTxtTxt,closingDateText,requirementsTxt;
    CustomTextView jobDescValueText;
    View divider;
    CustomTextView resumeAttachmentLabel;
    CustomLinyearRoundImageSecondary uploadImageView;
    LinearLayout uploadImageLayout,responsibilitiesContainer,requirementsContainer,competencesContainer,jobSummaryContainer;
    ImageView progressImage;
    /**
     * The "" defaults let the company and branch checks in the details reply work when the server
     * omits those objects; reqBranch comes from the "ReqBranch" extra.
     */
    String  companyName="",branchName="",reqBranch="";
    CustomButtonView applyButtonView;
    CustomImageButtonViewBasic attachmentBtn;
    DisabledTextView candidateProfileText;
    TextView courseNameText,jobDescText,responsibilitiesTxt,responsibilitiesvalueText;
    LinearLayout attachmentHolder,main_layout;
    ImageView loadingImage;
    /**
     * Written on the main thread by onFileSelected or by the camera branch of onActivityResult,
     * then read by uploadFile on the worker thread.
     */
    private Uri selectedFileUri;
    private Uri cameraImageUri = null;
    CustomTextView requirementsValueText;
    /**
     * fileType and imageType are tags that uploadFile compares to choose an uploader;
     * uploadedFileName stays "" until an upload reply with status "1" and a fileName arrives.
     */
    private String fileType="file",selectedFileName="",uploadedFileName="",imageType="image";
    /**
     * Extras and stored values must be read before loadRequisitionDetails, because that method
     * builds its query from these fields; userData is filled after the request is queued but
     * before any upload can start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyStoredLocale(this);
        requisitionSerial = getIntent().getExtras().getString("requisitionSerial");
        reqBranch = getIntent().getExtras().getString("ReqBranch");
        setContentView(R.layout.activity_rquestion_details);
        sessionManager=new LocalStore(this);
        HashMap<String, String> settingsValues = sessionManager.getSettingsValues();
        int colorTitleStatus =AppUtils.getThemeColor(this,false);
        Window window = this.getWindow();
        // setStatusBarColor takes effect only when the window draws the system bar backgrounds, so
        // this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        window.setStatusBarColor(colorTitleStatus);
        items = new ArrayList();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }

        divider = (View)findViewById(R.id.divider);
        candidateProfileText = (DisabledTextView)findViewById(R.id.candidate_profileTxt);
        childText = (CustomTextView) findViewById(R.id.childTxt);
        closingDateText = (CustomDisableTextViewBasic) findViewById(R.id.closing_date);
        courseNameText = (TextView) findViewById(R.id.course_name);
        companyBranchText = (CustomTextView) findViewById(R.id.company_brance);
        jobDescText = (TextView) findViewById(R.id.descjobTxt);
        jobDescValueText = (CustomTextView) findViewById(R.id.descjobvalueTxt);
        requirementsContainer = (LinearLayout) findViewById(R.id.requirementsContainer);
        jobSummaryContainer = (LinearLayout) findViewById(R.id.job_summaryContainer);
        responsibilitiesContainer = (LinearLayout) findViewById(R.id.responsibilitiesContainer);
        competencesContainer = (LinearLayout) findViewById(R.id.competencesContainer);
        responsibilitiesTxt = (TextView) findViewById(R.id.responsibilitiesTxt);
        responsibilitiesvalueText = (TextView) findViewById(R.id.responsibilitiesvalue);
        competencesTxtTxt = (CustomDisableTextViewBasic) findViewById(R.id.competencesTxt);
        competencesValue = (CustomTextView) findViewById(R.id.competencesvalue);
        requirementsTxt = (CustomDisableTextViewBasic) findViewById(R.id.requirementsTxt);
        requirementsValueText= (CustomTextView) findViewById(R.id.requirementsvalue);
        applyButtonView = (CustomButtonView) findViewById(R.id.apply_button);
        attachmentBtn = (CustomImageButtonViewBasic) findViewById(R.id.attachmentButton);
        attachmentHolder = (LinearLayout) findViewById(R.id.attachmentHolder);
        main_layout = (LinearLayout) findViewById(R.id.main_layout_all);
        loadingImage = (ImageView) findViewById(R.id.loadingImageView);
        resumeAttachmentLabel = (CustomTextView) findViewById(R.id.resumeattachementTxt);
        // This field and uploadImageLayout are both found by the same id, so both refer to the
        // same view; the click listener below is attached to it.
        uploadImageView = (CustomLinyearRoundImageSecondary) findViewById(R.id.uoloadImageLinearLayout);
        uploadImageLayout = (LinearLayout) findViewById(R.id.uoloadImageLinearLayout);
        // Receives the application context plus this activity twice; onActivityResult passes
        // picked URIs to it, and it reports the result back through onFileSelected.
        attachmentHandler = new ImagePicker(getApplicationContext(), this, this);

        uploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist from API 23, so on those versions the chooser opens
                // only after requestStoragePermission finds or obtains access; older versions open
                // it directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission(InternalRequestionDetails.this);

                } else {
                    showAttachmentChooser();

                }
            }
        });
        // Uses the same loadingImageView id as loadingImage, so both names show and hide the same
        // spinner.
        progressImage = (ImageView) findViewById(R.id.loadingImageView);
        HashMap<String, String> loginValues = sessionManager.getLoginValues();
        if (loginValues != null) {

            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // Runs after both the settings and login maps are read, because the query includes the
        // company, branch, key and employee credentials.
        loadRequisitionDetails();
        // Carries the URL, codes, key and credentials that ImageUploader receives in uploadFile.
        userData = new UserData();

        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        applyButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The language resource value starts the query, and each field follows as
                // key=value joined with & without escaping; fileCVPath is "" when no upload has
                // succeeded.
                String languageSettings = getResources().getString(R.string.language);
                String data = languageSettings + "&companyCode=" + companyCode + "&ReqBranch=" + reqBranch + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel="
                        + AppConstants.platform + "&RequisitionID=" + requisitionSerial + "&fileCVPath=" + uploadedFileName + "&return=2";
                // Each tap makes a new random key; the ciphertext and the ParamEncoder-encoded key
                // travel together in the call below.
                String key = AppUtils.generateRandomAlphanumeric();
                String resultStringValue = AppUtils.encryptAes(data, key);
                HashMap<String, String> urlSessionManager = sessionManager.getSettingsValues();
                // Shadows the field and re-reads the URL from LocalStore at click time.
                String urlSettings = urlSessionManager.get("urlSettings");
                progressImage.setVisibility(View.VISIBLE);
                // Create APIClient
                Call<String> call = ApiClient.createRoutes(InternalRequestionDetails.this.getApplicationContext(), urlSettings).applyInternalRequisition(ParamEncoder.encode(key), ParamEncoder.encode(key), resultStringValue, companyCode, urlSettings);
                // Retrofit's enqueue runs the request off the main thread and, on Android,
                // delivers the callbacks on the main thread, so they can touch views.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        progressImage.setVisibility(View.GONE);
                        try {
                            // A missing body or text that is not a JSON object throws, and the
                            // catch below turns it into the unknownError dialog.
                            JSONObject result = new JSONObject(response.body());


                            String status = result.getString("status");
                            String msg = result.getString("msg");


                            // A status of "1" shows the server message in dialog mode 3; any other
                            // status shows it in mode 2.
                            if (status.equals("1")) {


                                MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, msg, 3);
                                dialogUserName.show();
                            } else {

                                MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, msg, 2);
                                dialogUserName.show();
                            }

                            Logger.info("", "Examplecorp_2013 LoginAsyncTask " + status);

                        } catch (Exception arge) {
                            arge.printStackTrace();
                            arge.printStackTrace();
                            MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, getResources().getString(R.string.unknownError), 2);
                            dialogUserName.show();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Log error here since request failed
                        t.printStackTrace();


                        MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, getResources().getString(R.string.unknownError), 2);
                        dialogUserName.show();


                    }
                });
            }



        });

       
    }
    /**
     * The request code of the permission request; onRequestPermissionsResult checks for it.
     */
    private static final int PERMISSION_CODE = 1;
    /**
     * Request codes that onActivityResult uses to route results; the file picker and the gallery
     * chooser both use PICK_IMAGE, so they share one handler.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 100;
    private static final int PICK_IMAGE = 200;

    /**
     * Requested below API 33 through ActivityCompat.requestPermissions, so the answer arrives in
     * onRequestPermissionsResult.
     */
    public static String[] LEGACY_STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested on API 33 and above through permissionLauncher, so the answer arrives in
     * onPermissionResult.
     */
    public static String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * registerForActivityResult must be called before the activity is started; a field initializer
     * runs during construction and meets that rule.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Ignores the result map and re-checks the current grants: on API 33+ every media permission
     * must be held, otherwise every legacy one; if any is missing, nothing is shown.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        boolean allGranted;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            allGranted = hasPermissions(MEDIA_PERMISSIONS);
        } else {
            allGranted = hasPermissions(LEGACY_STORAGE_PERMISSIONS);
        }

        if (allGranted) showAttachmentChooser();
    }

    /**
     * Returns false at the first permission not granted or for a null array, and true when every
     * entry is granted, including for an empty array.
     */
    public final boolean hasPermissions(String[] permissions) {

        if (permissions != null) {
            for (String permission : permissions) {

                if (ContextCompat.checkSelfPermission(this, permission) !=
                        PackageManager.PERMISSION_GRANTED) {


                    Logger.info("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Logger.info("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }


    /**
     * Shows three choices: the positive button starts the camera, the negative button opens any
     * openable file, and the neutral button opens the gallery; the labels come from
     * getImageSourceLabel indices 1 to 5.
     */
    public void showAttachmentChooser() {
        AlertDialog.Builder setupDialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);
        setupDialog.setMessage(AppUtils.getImageSourceLabel(this, 1));

        setupDialog.setPositiveButton(
                AppUtils.getImageSourceLabel(this, 2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The photo goes into a subfolder of the app's external Pictures
                        // directory; if mkdirs fails, it is only logged and the capture still
                        // starts.
                        File newdir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                        if (!newdir.exists()) {
                            if (!newdir.mkdirs()) {
                                Logger.info("MyCustomApp", "failed to create directory");
                            }
                        }

                        // The name is stored through ImageUploader because, with EXTRA_OUTPUT set,
                        // the camera result carries no path; onActivityResult rebuilds the same
                        // path from getImageName.
                        String fileName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
                        ImageUploader.saveImageName(getApplicationContext(), fileName);
                        File newfile = new File(newdir.getPath() + File.separator + fileName);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // A FileProvider content URI lets the camera app write the file, since
                        // file URIs may not be shared with other apps from API 24; the authority
                        // packageName + ".provider" must match the provider declared in the
                        // manifest.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newfile));
                        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                    }
                });

        setupDialog.setNegativeButton(AppUtils.getImageSourceLabel(this, 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        setupDialog.setNeutralButton(AppUtils.getImageSourceLabel(this, 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // Wraps the image pick intent in a chooser titled by label 5; the result returns
                // under PICK_IMAGE, like the file picker's.
                startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getApplicationContext(), 5)), PICK_IMAGE);
            }
        });

        AlertDialog alert11 = setupDialog.show();
        AppUtils.styleDialog(alert11, this);
    }

    /**
     * Sends ReqNum and ReqBranch in an encrypted query to GetInternalRequisitionDetailsAPI and
     * hides the attachment area while loading; the reply must be a JSON array whose first object
     * holds sections, each with a "text" label and a Base64 or plain "value".
     */
    public final void loadRequisitionDetails() {
        String languageSettings = getResources().getString(R.string.language);
        String data = languageSettings + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&ReqNum=" + requisitionSerial + "&ReqBranch=" + reqBranch + "&return=2";
        // As in the apply request, each call makes a new key and sends it beside the ciphertext.
        String key = AppUtils.generateRandomAlphanumeric();
        String resultStringValue = AppUtils.encryptAes(data, key);
        HashMap<String, String> urlSessionManager = sessionManager.getSettingsValues();
        String urlSettings = urlSessionManager.get("urlSettings");
        progressImage.setVisibility(View.VISIBLE);
        attachmentHolder.setVisibility(View.GONE);
        // Create APIClient

        Call<String> call = ApiClient.createRoutes(this.getApplicationContext(), urlSettings).GetInternalRequisitionDetailsAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), resultStringValue, companyCode, urlSettings);
        // Get reponse
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressImage.setVisibility(View.GONE);
                try {
                    // These are shown before parsing, so the layout and apply button stay visible
                    // even when parsing fails and the error dialog appears.
                    applyButtonView.setVisibility(View.VISIBLE);
                    main_layout.setVisibility(View.VISIBLE);

                    // An empty array makes getJSONObject(0) throw, which the outer catch reports
                    // as unknownError.
                    JSONArray result = new JSONArray(response.body());
                    JSONObject dataObject = result.getJSONObject(0);
                    // optJSONObject returns null when a key is absent or is not an object; each
                    // section below hides its view in that case.
                    JSONObject Name_positionObject = dataObject.optJSONObject("Name_position");
                    JSONObject job_close_dateObject = dataObject.optJSONObject("job_close_date");
                    JSONObject company_nameObject = dataObject.optJSONObject("company_name");
                    JSONObject branch_nameObject = dataObject.optJSONObject("branch_name");
                    JSONObject branch_codeObject = dataObject.optJSONObject("branch_code");
                    JSONObject JobDescSummaryObject = dataObject.optJSONObject("JobDescSummary");
                    JSONObject CompetenciesObject = dataObject.optJSONObject("Competencies");
                    JSONObject JobDescRequiremenetsObject = dataObject.optJSONObject("JobDescRequiremenets");
                    JSONObject JobDescResponsibilitiesObject = dataObject.optJSONObject("JobDescResponsibilities");

                    // Name_position
                    if (Name_positionObject != null) {

                        // A missing or empty value hides the title instead of showing a blank
                        // line.
                        String dataNamePosition = Name_positionObject.optString("value","");
                        if (dataNamePosition.equals(""))
                            courseNameText.setVisibility(View.GONE);
                        else
                            courseNameText.setText(dataNamePosition);
                    } else {

                        courseNameText.setVisibility(View.GONE);
                    }

                    // Closing Date
                    if (job_close_dateObject != null) {

                        String closeDate = job_close_dateObject.optString("value","");
                        String closeDateLabel = job_close_dateObject.optString("text","");
                        // Joins the label and value as "label: value"; for example, text
                        // "Deadline" and value "X" show "Deadline: X".
                        closingDateText.setText(MessageFormat.format("{0}: {1}", closeDateLabel, closeDate));
                    } else {

                        closingDateText.setVisibility(View.GONE);
                    }

                    // Company Name
                    if (company_nameObject != null) {

                        companyName = company_nameObject.optString("value","");
                        companyNameCache = companyName;
                    }
                    // The profile heading is hidden only when all three sections are absent; if a
                    // section is present but decodes to blank text, the heading stays shown.
                    if (CompetenciesObject == null && JobDescRequiremenetsObject == null && JobDescResponsibilitiesObject ==null) {

                        candidateProfileText.setVisibility(View.GONE);

                    }

                    // Branch Name
                    if (branch_nameObject != null) {
                        branchName = branch_nameObject.optString("value","");
                    }


                    // Company "A" with branch "B" shows "A - B", company "A" alone shows "A", and
                    // both empty hides the view; company empty with branch "B" shows " - B".
                    if (companyName.equals("") && branchName.equals("")) {

                        companyBranchText.setVisibility(View.GONE);
                    } else if (branchName.equals("")) {

                        companyBranchText.setText(companyName);
                    } else {
                        companyBranchText.setText(String.format("%s - %s", companyName, branchName));
                    }

                    // Branch Code
                    if (branch_codeObject != null) {

                        branchCodeCache = branch_codeObject.optString("value","");
                    }

                    // Job Summary
                    if (JobDescSummaryObject != null) {
                        try {

                            // java.util.Base64 needs API 26; invalid Base64 throws
                            // IllegalArgumentException, which the inner catch only prints, so the
                            // section keeps its layout defaults. An empty value decodes to an
                            // empty string and hides the container.
                            byte[] decodedBytes = Base64.getDecoder().decode(JobDescSummaryObject.optString("value",""));
                            String decodedString = new String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8);
                            if (decodedString.trim().equals("")) {

                                jobSummaryContainer.setVisibility(View.GONE);
                            } else {
                                jobDescText.setText(JobDescSummaryObject.optString("text",""));
                                // The value is HTML; FROM_HTML_MODE_LEGACY separates block
                                // elements with two newlines.
                                jobDescValueText.setText(HtmlCompat.fromHtml(decodedString,HtmlCompat.FROM_HTML_MODE_LEGACY));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        jobSummaryContainer.setVisibility(View.GONE);
                    }

                    // Competencies
                    if (CompetenciesObject != null) {
                        try {

                            competencesTxtTxt.setText(CompetenciesObject.optString("text",""));
                            // The value holds a JSON-array text of Base64 strings, which is split
                            // on commas rather than parsed as JSON.
                            String inputBase64StringArray = CompetenciesObject.optString("value","");
                            String[] base64Strings = inputBase64StringArray.split(",");
                            String competencesFinalString = "";
                            for (int i = 0; i < base64Strings.length; i++) {
                                // Strips brackets and quotes, so for a value of ["X","Y"] the
                                // pieces "[\"X\"" and "\"Y\"]" become X and Y before decoding;
                                // standard Base64 contains no commas, so the split does not break
                                // an item.
                                String base64String1 = base64Strings[i].replace("[", "").replace("]","").replace("\"","");
                                byte[] decodedBytes = Base64.getDecoder().decode(base64String1);
                                String decodedString = new String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8);

                                competencesFinalString = competencesFinalString + decodedString + "<br><br/>";

                            }
                            // Each decoded item is followed by "<br><br/>", so an empty value
                            // still leaves one break string that is not blank, and the container
                            // is not hidden in that case.
                            if (competencesFinalString.trim().equals("")) {

                                competencesContainer.setVisibility(View.GONE);
                            } else {

                                competencesValue.setText(Html.fromHtml(competencesFinalString));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        competencesContainer.setVisibility(View.GONE);
                    }

                    // Requirements
                    if (JobDescRequiremenetsObject != null) {
                        try {

                            // Same decode-then-hide pattern as the job summary, applied to
                            // requirements.
                            byte[] decodedBytes = Base64.getDecoder().decode(JobDescRequiremenetsObject.optString("value",""));
                            String decodedString = new String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8);
                            if (decodedString.trim().equals("")) {

                                requirementsContainer.setVisibility(View.GONE);
                            } else {
                                requirementsTxt.setText(JobDescRequiremenetsObject.optString("text",""));
                                requirementsValueText.setText(HtmlCompat.fromHtml(decodedString,HtmlCompat.FROM_HTML_MODE_LEGACY));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        requirementsContainer.setVisibility(View.GONE);
                    }

                    // Responsibilities
                    if (JobDescResponsibilitiesObject != null) {
                        try {

                            // Same decode-then-hide pattern, applied to responsibilities.
                            byte[] decodedBytes = Base64.getDecoder().decode(JobDescResponsibilitiesObject.optString("value",""));
                            String decodedString = new String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8);
                            if (decodedString.trim().equals("")) {

                                responsibilitiesContainer.setVisibility(View.GONE);
                            } else {
                                responsibilitiesTxt.setText(JobDescResponsibilitiesObject.optString("text",""));
                                responsibilitiesvalueText.setText(HtmlCompat.fromHtml(decodedString,HtmlCompat.FROM_HTML_MODE_LEGACY));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        responsibilitiesContainer.setVisibility(View.GONE);
                    }


                } catch (Exception arge) {

                    arge.printStackTrace();

                    // This MessageDialog2 overload takes a string resource id instead of text.
                    MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, R.string.unknownError, 2);
                    dialogUserName.show();

                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Log error here since request failed
                t.printStackTrace();
                progressImage.setVisibility(View.GONE);
                // Skips the dialog when the activity is finishing, since showing a dialog on a
                // finishing activity can throw.
                if (!isFinishing()) {
                    MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, R.string.unknownError, 2);
                    dialogUserName.show();
                }

            }
        });
    }

    /**
     * Runs on the main thread through mainHandler and hides the upload spinner first. Status "1"
     * stores the returned fileName for the apply request; any other status shows the status text
     * and clears the label. An empty reply from a failed upload passes the length check, and new
     * JSONObject("") throws JSONException, which leads to the unknownError dialog.
     */
    private void handleUploadResponse(String strvreturn) {
        loadingImage.setVisibility(View.GONE);

        try {
            String responseDetails = strvreturn;

            if (responseDetails != null && responseDetails.length() >= 0) {
                JSONObject result = new JSONObject(responseDetails);

                String status = result.getString("status");

                if (status.equals("1")) {
                    // Without a fileName key, uploadedFileName keeps its previous value.
                    if(result.has("fileName")){
                        uploadedFileName = result.getString("fileName");
                    }

                    try {
                        // Drops the first ten characters for display, so "0123456789cv.pdf" shows
                        // "cv.pdf"; a shorter name throws StringIndexOutOfBoundsException, which
                        // is printed, and the label stays as it was.
                        resumeAttachmentText.setText(uploadedFileName.substring(10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                } else {



                    MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, result.getString("status"), 2);
                    dialogUserName.show();
                    resumeAttachmentText.setText("");
                }

            } else {

                // Uses an int overload of MessageDialog2 with two int arguments.
                MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, 2, 2);
                dialogUserName.show();
            }
        } catch (JSONException e) {

            e.printStackTrace();
            MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, R.string.unknownError, 2);
            dialogUserName.show();
            resumeAttachmentText.setText("");
        } catch (Exception e) {

            // Errors raised while building the dialog are swallowed here so that the posted task
            // cannot crash the main thread.
            try {
                e.printStackTrace();

                MessageDialog2 dialogUserName = new MessageDialog2(InternalRequestionDetails.this, R.string.unknownError, 2);
                dialogUserName.show();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Runs on the executor thread from startUpload. Tag image with source camera calls
     * uploadImageJpg, tag image with source gallery calls uploadImageWithFallback, and tag file
     * calls uploadProfileImage; any other pair or an exception leaves the reply "", which
     * handleUploadResponse reports as an error.
     */
    private void uploadFile(String imageTy, String uploadType, String extension) {

        this.mainHandler = new Handler(Looper.getMainLooper());
        String strvreturn = "";
        try {
            if (imageTy.equals(imageType) && uploadType.equals("camera")) {

                strvreturn = ImageUploader.uploadImageJpg(this.selectedFileUri, InternalRequestionDetails.this, urlSettings, userData, true);

            } else if(imageTy.equals(imageType) && uploadType.equals("gallery")){
                strvreturn = ImageUploader.uploadImageWithFallback(this.selectedFileUri, InternalRequestionDetails.this, urlSettings, userData, false, extension);

            } else if (imageTy.equals(fileType)) {

                // The extension is the text after the last dot: "cv.final.pdf" gives "pdf", and a
                // name with no dot gives lastIndexOf -1 + 1 = 0, which is the whole name.
                strvreturn = ImageUploader.uploadProfileImage(this.selectedFileUri, InternalRequestionDetails.this, urlSettings, userData, selectedFileName.substring(selectedFileName.lastIndexOf(".")+1));

            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        // Lambdas can capture only effectively final locals, so the reply is copied before
        // posting.
        final String finalStrvreturn = strvreturn;
        // The main looper runs posted tasks in order, so the reply is handled before
        // onUploadComplete, and both run on the UI thread that owns the views.
        this.mainHandler.post(() -> handleUploadResponse(finalStrvreturn));
        this.mainHandler.post(() -> onUploadComplete());

    }

    /**
     * The third argument reaches uploadFile as its extension.
     */
    public void startUpload(String imageTy, String uploadType, String uploadText) {

        loadingImage.setVisibility(View.VISIBLE);

        // Each upload gets its own single-thread executor; shutdown lets the task already
        // submitted finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadFile(imageTy, uploadType, uploadText));
        executor.shutdown();

    }

    /**
     * Called with a file path from ImagePicker; it sets the URI and shown name, and then uploads
     * unless AppUtils.showNoInternetDialog returns true, in which case the name is already shown
     * but nothing is uploaded.
     */
    @Override
    public void onFileSelected(String path, boolean isMultiple, boolean isImage, boolean isSaved, String context) {
        try {
            selectedFileUri = Uri.fromFile(new File(path));
            selectedFileName = AppUtils.getFileNameFromPath(getApplicationContext(),this.selectedFileUri);
            resumeAttachmentText.setText(selectedFileName);
            // The extension is the last dot-separated part: "cv.pdf" splits into ["cv","pdf"] and
            // gives "pdf", while a name without a dot gives the whole name.
            String[] arrayString = selectedFileName.split("\\.");
            String exten = arrayString[arrayString.length -1];

            Logger.debug("extension", exten);

            if (AppUtils.showNoInternetDialog(this)) {
                return;
            }
            // Image formats are matched as substrings anywhere in the lowercased name, not only at
            // the end; a match takes the gallery image uploader, and anything else takes the
            // generic file uploader.
            if(selectedFileName.toLowerCase().contains(".png") || selectedFileName.toLowerCase().contains(".jpg") || selectedFileName.toLowerCase().contains("jpeg") || selectedFileName.toLowerCase().contains("bmp") || selectedFileName.toLowerCase().contains("gif")) {
                startUpload(imageType, "gallery", exten);
            } else {

                startUpload(fileType, "gallery", exten);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These callbacks are empty, so cancelled, started or failed selections give no feedback here.
     */
    @Override
    public void onFilesSelected(ArrayList paths, boolean isMultiple, String context) {

    }

    @Override
    public void onSelectionCancelled() {

    }

    @Override
    public void onSelectionStarted() {

    }

    @Override
    public void onSelectionError(int errorType) {

    }

    /**
     * Re-applies the stored locale and looks up resumeAttachmentText before either branch, so the
     * label exists before the camera upload or the ImagePicker callback writes to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppUtils.applyStoredLocale(this);
        resumeAttachmentText = (CustomTextView) findViewById(R.id.resumeattachementTxt);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Image capture succeeded, handle the image URI
            try {
                // Rebuilds the same folder that the camera button used; the directory and file
                // name must match for the captured photo to be found.
                File newdir = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!newdir.exists()) {
                    if (!newdir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                // getImageName returns the name saved by saveImageName when the capture started.
                File image = new File(newdir.getPath() + File.separator + ImageUploader.getImageName(this));

                // If the camera app wrote no file, only a warning is logged and nothing is
                // uploaded.
                if (image.exists()) {
                    cameraImageUri = Uri.fromFile(image);

                    this.selectedFileUri = cameraImageUri;
                    try {
                        if (AppUtils.showNoInternetDialog(this)) {
                            return;
                        }
                        // The camera branch of uploadFile ignores the extension argument.
                        startUpload(imageType, "camera", "jpg");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }

            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                    Toast.makeText(InternalRequestionDetails.this, "Error while capture image ", Toast.LENGTH_LONG).show();
                } catch (Exception exx) {
                    exx.printStackTrace();
                }

            }
        } else if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            // Image picked succeeded, handle the image URI
            try {
                // A null result Intent gets a toast; data.getData() below may still be null and is
                // passed on unchanged with the SDK level.
                if (data == null) {
                    //Display an error
                    Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
                    return;
                }

                attachmentHandler.processPickedUri(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grant results follow the order of the requested permissions, so index 0 is
        // READ_EXTERNAL_STORAGE, and the chooser opens when it is granted whatever the WRITE
        // result is.
        if(requestCode == PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showAttachmentChooser();
        }

    }

    /**
     * Below API 33, it asks only when both the read and write permissions are missing; if either
     * is granted, the chooser opens directly.
     */
    public void requestStoragePermission(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {


                ActivityCompat.requestPermissions(
                        this,
                        LEGACY_STORAGE_PERMISSIONS,
                        PERMISSION_CODE
                );
            } else {

                showAttachmentChooser();

            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33+, it asks only when images, audio and video access are all missing, and
            // the request covers MEDIA_PERMISSIONS; holding any one of the three opens the chooser
            // directly.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) !=
                            PackageManager.PERMISSION_GRANTED) {


                permissionLauncher.launch(MEDIA_PERMISSIONS);
            } else {

                showAttachmentChooser();

            }
        }
        else {
            showAttachmentChooser();

        }


    }

    /**
     * Re-applies the stored locale after the state is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AppUtils.applyStoredLocale(this);
    }

    /**
     * Android calls this only for changes the manifest declares as handled; the activity then
     * restarts itself with the same intent and extras, so details are fetched again and any upload
     * state held in fields is lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(logTag, "Examplecorp_2017 onConfigurationChanged");
        final Intent intent = getIntent();
        // FLAG_ACTIVITY_NO_ANIMATION hides the transition between finishing and restarting.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posted after handleUploadResponse on each upload, and it does nothing.
     */
    public static void onUploadComplete() {
    }


}
