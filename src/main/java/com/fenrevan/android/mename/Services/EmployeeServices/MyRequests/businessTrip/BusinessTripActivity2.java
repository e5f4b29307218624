/*
 * Runs a two-step business trip request screen: the first step takes a trip type and a route
 * picked from server code lists, a reason and an attachment that is uploaded as soon as it is
 * picked, and the second step takes destinations added through a dialog fragment, option
 * checkboxes built from another code list and, for some trip types, a yes/no exit-entry answer.
 * The Next button's label is the step state: the next label means the first form is showing and
 * the done label means the second one is. Pressing done runs validateForm and then submitForm,
 * which builds a parameter string, encrypts it and posts it through ApiClient, or, when the screen
 * was opened from training, only hands the trip back with setResult. Every network reply and every
 * upload result updates the views on the main thread through a Retrofit callback or a main-looper
 * Handler. The entered state is written to the Bundle in onSaveInstanceState and read back in
 * onRestoreInstanceState under matching keys.
 */
package com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.businessTrip;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.BusinessTrip;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomCircularImageBackgroundBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.dictionary.LanguageManager;
import app.expenses.BusinessTripDestinationFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;
import app.vacation.JsonItemComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTripActivity2 extends FragmentActivity implements OnClickListener, OnItemClickListener, OnTouchListener, FileSelectionListener {

    private final String tripTypeKey = "tripType";
    private final String routeKey = "route";
    private final String imageKey = "image";
    private final String reasonKey = "reason";
    /**
     * The permission set is chosen by API level. From API 33 (TIRAMISU) onPermissionsResult needs
     * both media permissions here, and below 33 it needs both storage permissions in the next
     * array.
     */
    public static String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Filled in onCreate from the stored settings and login values and passed to every
     * ImageUploader call, so uploads carry the same URL and credentials as the form requests.
     */
    UserData userData;
    /**
     * Read once in onCreate from LocalStore. If the settings or login map is missing these stay
     * null, and string concatenation then puts the text "null" into every parameter string.
     */
    String baseUrl, companyCode, branchCode, sharedKey, employeeCode, employeePassword;
    /**
     * The single request model. validateForm writes type, route, reason, image and the flags into
     * it, submitForm adds options and destination JSON, and it is handed to the destination
     * fragment and saved across recreation.
     */
    BusinessTrip businessTrip;
    /**
     * Points at the file to upload, either the captured camera file or the file given to
     * onFilePicked. uploadFile reads it later on a background thread, so it must be set before
     * startUpload is called.
     */
    private Uri photoUri;
    /**
     * Only its text colour changes, in validateForm, depending on whether the exit-entry answer is
     * mandatory.
     */
    DisabledTextView validationQuestion;
    /**
     * "240" marks a trip type request and "117" a route request. fetchTripTypes reads it when the
     * request is sent.
     */
    String currentRequestCode = "";
    /**
     * Null means "not fetched yet" and makes a tap on the matching layout start a request. An
     * empty list means fetched with no entries, and a tap then shows the "no type" or "no route"
     * dialog instead.
     */
    ArrayList tripTypeCodes, routeTypeCodes;
    /**
     * Reused for every message dialog. Each new dialog replaces the reference, and all of them are
     * shown under the tag "pop".
     */
    MessageDialog popupDialog;
    TripTypeAdapter tripTypeAdapter;
    LeaveActionAdapter routeTypeAdapter;
    DestinationAdapter destinationAdapter;
    ListView tripTypeListView, routeTypeListView, destinationsList;
    LinearLayout tripTypeLayout, routeTypeLayout, reasonLayout, form1, form2, validationQuestionLayout, tripTypeContainer;
    CustomTextView tripTypeText, routeTypeText, uploadImageText;
    CustomEditTextView reasonEditText;
    CustomButtonView nextButton, backButton;
    /**
     * The translated labels are compared with the button texts to tell the steps apart, so a
     * button text must always be set from one of these fields. fileName is the server's name for
     * the uploaded attachment, and empty means nothing has been uploaded.
     */
    String nextLabel, backLabel, cancelLabel, submitLabel, doneLabel, fileName = "";
    /**
     * Raw list of Destination objects. onActivityResult hands this same list to businessTrip, and
     * DestinationAdapter reads the field directly on every call.
     */
    ArrayList destinations;
    /**
     * Null until loadSystemCodes gets a reply. Each box carries its option key as its tag, and
     * submitForm joins the tags of the checked boxes.
     */
    ArrayList<CheckBox> checkBoxes;
    CustomLinyearRoundImageSecondary uploadImageLayout;
    /**
     * isInternal and validExitEntry come from the JSON description of the selected trip type in
     * onItemClick. isCalledFromTraining comes from the launching intent and switches submitForm
     * from sending to returning a result.
     */
    boolean isInternal, validExitEntry, trainingCallFlag, isCalledFromTraining;
    ImageView mandatoryAttachmentIcon, attachmentImage, mandatoryReasonIcon, loadingImage;
    LocalStore userSession;
    /**
     * Used as the "what" argument of startUpload. uploadFile compares it with these two values to
     * pick the uploader.
     */
    private String imageType = "image";
    private String fileType = "file";
    /**
     * The display name of the picked file. uploadFile takes the text after its last dot as the
     * extension when a non-image file is uploaded.
     */
    String filePath = "";
    /**
     * Saved as "imageUri" in onSaveInstanceState whenever a camera upload has set it.
     */
    public Uri cameraUri = null;

    /**
     * Created in uploadFile on the main looper so the upload result can be handled on the UI
     * thread.
     */
    Handler handler;

    RadioButton yesButton, noButton;
    Bundle savedBundle = null;

    /**
     * Either a single space or "&ValidExitEntry=" plus the answer. submitForm sets it and splices
     * it into the request parameters.
     */
    String validExitParam = " ";
    /**
     * "" means unanswered, "1" means yes and "0" means no. The radio listeners, onItemClick and
     * the destination remove button are the places that write it.
     */
    String validExitAnswer = "";


    /**
     * Registered as a field initializer so it happens during construction. ActivityResult
     * launchers must be registered before the activity reaches STARTED, or registration throws
     * IllegalStateException.
     */
    private ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        onPermissionsResult(result);
                    });

    /**
     * The result map is not read. Instead the full permission set for this API level is checked
     * again, so the picker opens only when every permission in that set is granted, and nothing
     * happens if any one is denied.
     */
    private void onPermissionsResult(Map result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(BusinessTripActivity2.mediaPermissions)) {
            showImagePickerDialog();

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && hasPermissions(BusinessTripActivity2.storagePermissions)) {
            // Both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions are granted.
            showImagePickerDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Re-applies the stored app language before any text is set in the branches below.
        AppUtils.applyStoredLocale(this);
        if (requestCode == 300) { // destination activity

            if (resultCode == Activity.RESULT_OK && null != imageReturnedIntent) {
                Logger.verbose("BSTrip", "RESULT_OK");
                // The destination arrives as a Serializable extra under "destination". A result
                // without it changes nothing.
                Destination destination = (Destination) imageReturnedIntent.getSerializableExtra("destination");
                if (destination != null) {
                    if (destinations != null) {
                        destinations.add(destination);
                        // Hands the same list object to the trip, so businessTrip and the adapter
                        // keep pointing at one list until the trip type changes.
                        businessTrip.setDestinations(destinations);
                        destinationAdapter.notifyDataSetChanged();
                        // The list sits inside a scroll view, so its height is set from its row
                        // count after every add.
                        setListViewHeight(destinationAdapter, destinationsList);
                        // Next is enabled again once at least one destination exists.
                        nextButton.setEnabled(true);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.verbose("BSTrip", "RESULT_CANCELED");
            }
        }


        if (requestCode == 100) { // camera
            if (resultCode == RESULT_OK) {
                try {
                    // Rebuilds the exact path the camera wrote to. The folder must match the one
                    // used in showImagePickerDialog, and the name comes back from
                    // ImageUploader.getImageName, which showImagePickerDialog stored with
                    // saveImageName before the camera started.
                    File storageDir = new File(getApplicationContext().getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES), "MyCustomApp"
                    );
                    if (!storageDir.exists())
                        if (!storageDir.mkdirs()) {
                            Logger.info("MyCustomApp", "failed to create directory");
                        }

                    File file = new File(storageDir.getPath() + File.separator + ImageUploader.getImageName(this));

                    // If the capture was cancelled or never written, the file is missing and only
                    // a warning is logged. No upload starts.
                    if (file.exists()) {
                        photoUri = Uri.fromFile(file);
                        cameraUri = photoUri;

                        try {
                            // With no connection the dialog is shown and the captured file stays
                            // on disk without being uploaded.
                            if (AppUtils.showNoInternetDialog(BusinessTripActivity2.this)) return;


                            // Shows the stored photo name without its first ten characters. A name
                            // shorter than ten throws here, lands in the inner catch and skips the
                            // upload.
                            uploadImageText.setText(ImageUploader.getImageName(this).substring(10));

                            // Uploads off the main thread. handleUploadResponse later replaces
                            // this label with the server's file name.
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
                        Toast.makeText(this, "Error while capture image ", Toast.LENGTH_LONG).show();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 200) {  // gallery
            if (resultCode == RESULT_OK) {
                // A RESULT_OK without an Intent gives only a toast. Nothing is picked.
                if (imageReturnedIntent == null) {
                    Toast.makeText(this, "Error while load image ", Toast.LENGTH_LONG).show();
                } else {
                    // The picker was created in onCreate with this activity as its
                    // FileSelectionListener, and onFilePicked is where an absolute path becomes an
                    // upload.
                    imagePicker.handlePickedUri(imageReturnedIntent.getData(), Build.VERSION.SDK_INT);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // When any fragment is on the back stack the whole activity is closed instead of popping
        // that entry.
        if (fm.getBackStackEntryCount() > 0) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the add, next and back buttons and the two picker layouts. It is
        // registered in onCreate and bindViews.
        switch (v.getId()) {
            case R.id.buttonAdd:

                // Opens the destination form as a dialog fragment. It is given the current list,
                // the internal and exit-entry flags of the chosen trip type, the training flag and
                // the trip itself.
                BusinessTripDestinationFragment destinationFragment = new BusinessTripDestinationFragment();
                // Carries request code 300, the same code the destination branch of
                // onActivityResult checks.
                destinationFragment.setTargetFragment(null, 300);
                Bundle extras = new Bundle();
                extras.putSerializable("destinationsList", destinations);
                extras.putBoolean("isInternal", isInternal);
                extras.putBoolean("IsValidExitEntry", validExitEntry);
                extras.putBoolean("isAttachedFromTraining", isCalledFromTraining);
                extras.putSerializable("businessTrip", businessTrip);
                destinationFragment.setArguments(extras);
                destinationFragment.show(getSupportFragmentManager(), "popupForm");
                break;
            case R.id.buttonNext:
                handleNextButton();
                break;
            case R.id.buttonBack:
                handleBackButton();
                break;

            case R.id.routeTypeLinearLayout:
                // The first tap fetches the route codes, and the response shows the list. Later
                // taps toggle the list, or show the "no route" dialog when the fetched list is
                // empty.
                if (routeTypeCodes == null) {
                    hideLists();
                    if (AppUtils.showNoInternetDialog(this)) return;
                    // currentRequestCode is read when the request is sent, so it must be set
                    // before fetchSystemCodes. Each response is parsed by its own request's code.
                    currentRequestCode = "117";
                    fetchSystemCodes("117");
                } else {
                    // Example: with three fetched routes and the list hidden, a tap shows it, and
                    // the next tap hides it again through the branch at the bottom.
                    if (routeTypeListView.getVisibility() == View.GONE && routeTypeCodes.size() > 0) {
                        hideLists();
                        routeTypeListView.setVisibility(View.VISIBLE);
                    } else {
                        if (routeTypeCodes.size() == 0) {
                            routeTypeListView.setVisibility(View.GONE);
                            String noRouteStr = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_route), getResources().getString(R.string.no_route));
                            popupDialog = new MessageDialog(this, noRouteStr, 2);
                            popupDialog.show(getSupportFragmentManager(), "pop");
                        } else {
                            routeTypeListView.setVisibility(View.GONE);
                            hideLists();
                        }
                    }
                }
                break;
            case R.id.tripTypeLinearLayout:
                // Same fetch-then-toggle flow as the route layout, using code "240" and the trip
                // type list.
                if (tripTypeCodes == null) {
                    hideLists();
                    if (AppUtils.showNoInternetDialog(this)) return;
                    currentRequestCode = "240";
                    fetchSystemCodes("240");
                } else {
                    if (tripTypeListView.getVisibility() == View.GONE && tripTypeCodes.size() > 0) {
                        hideLists();
                        tripTypeListView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty fetched list gives the "no trip type" dialog, translated from
                        // the dictionary with the resource string as fallback.
                        if (tripTypeCodes.size() == 0) {
                            hideLists();
                            tripTypeListView.setVisibility(View.GONE);
                            String noRouteStr = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_type_trip), getResources().getString(R.string.no_type_trip));

                            popupDialog = new MessageDialog(this, noRouteStr, 2);
                            popupDialog.show(getSupportFragmentManager(), "pop");
                        } else {
                            hideLists();
                            tripTypeListView.setVisibility(View.GONE);
                        }
                    }
                }
                // Every tap on the trip type layout, including one that only toggles the list,
                // drops all destinations. They were added with the previous type's isInternal and
                // exit-entry flags passed to the fragment.
                businessTrip.setDestinations(new ArrayList<Destination>());
                if (destinations != null) {
                    if (destinations.size() > 0) {
                        // The shared list is emptied in place because the adapter reads this
                        // field. businessTrip has just been given its own new empty list, so
                        // onActivityResult links the two again on the next add.
                        destinations.clear();
                    }
                }
                destinationAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_business_trip);

        // Created before any result can come back, because the gallery branch of onActivityResult
        // calls into it.
        imagePicker = new ImagePicker(this, this, this);

        // The status bar takes the theme colour. Drawing system bar backgrounds has to be enabled
        // for setStatusBarColor to take effect.
        int themeColor = AppUtils.getThemeColor(this, false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(themeColor);

        loadingImage = findViewById(R.id.loadingImageView);


        // Each label is looked up in the language dictionary by its key resource, and the second
        // resource string is used when no translation exists.
        nextLabel = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_NextBtn), getResources().getString(R.string.buttonNext));
        backLabel = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Backbttn), getResources().getString(R.string.buttonBack));
        cancelLabel = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_CancelBtn), getResources().getString(R.string.cancel));
        submitLabel = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_SubmitButton), getResources().getString(R.string.submitButton));
        doneLabel = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_doneButton), getResources().getString(R.string.buttonDone));


        validationQuestion = findViewById(R.id.validation_quastion);
        // bindViews looks the buttons up again and sets the labels translated just above.
        bindViews();

        yesButton = (RadioButton) findViewById(R.id.yes);
        noButton = (RadioButton) findViewById(R.id.no);
        validationQuestionLayout = findViewById(R.id.validation_quastion_layout);

        int checkColor = AppUtils.getThemeColor(this, true);
        // Checked and unchecked states both use the theme colour, so the radio rings look the same
        // in either state.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        checkColor,
                        checkColor
                }
        );

        yesButton.setButtonTintList(colorStateList);
        noButton.setButtonTintList(colorStateList);

        // The listener fires on every change, not only when the box is checked. Unchecking yes
        // writes "0", so switching from yes to no ends with "0" from both listeners.
        yesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    validExitAnswer = "1";
                } else {
                    validExitAnswer = "0";
                }
            }
        });

        // Acts only when no becomes checked. Unchecking no leaves the answer as the yes listener
        // set it.
        noButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    if (buttonView.isChecked()) {
                        validExitAnswer = "0";
                    } else {
                        validExitAnswer = "1";
                    }
                }
            }
        });


        // The list must exist before the adapter is attached, because DestinationAdapter.getCount
        // reads destinations.size() directly.
        destinationsList = findViewById(R.id.listViewDestinations);
        destinations = new ArrayList<Destination>();
        destinationAdapter = new DestinationAdapter();
        destinationsList.setAdapter(destinationAdapter);


        ((CustomCircularImageBackgroundBasic) findViewById(R.id.buttonAdd)).setOnClickListener(this);


        form1 = findViewById(R.id.form1);
        form2 = findViewById(R.id.form2);

        tripTypeContainer = findViewById(R.id.tripTypeLayout);

        nextButton = findViewById(R.id.buttonNext);
        backButton = findViewById(R.id.buttonBack);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);


        mandatoryReasonIcon = findViewById(R.id.check_mandatory_reason);

        // Settings are loaded under code "781". isEditable makes the reason mandatory,
        // isSoundEnabled makes the attachment mandatory, and isCancellable, in submitForm, makes
        // the exit-entry answer mandatory. validateForm and submitForm load the same settings
        // again, so all three places agree.
        AppSettings reasonSettings =
                SettingsStore.load(this, "781");

        if (reasonSettings.isEditable()) {
            mandatoryReasonIcon.setVisibility(ImageView.VISIBLE);
        } else {
            mandatoryReasonIcon.setVisibility(ImageView.INVISIBLE);
        }


        if (reasonSettings.isSoundEnabled()) {
            // A mandatory attachment gets the primary style and a visible marker. Otherwise the
            // layout is styled as secondary and the marker is hidden but keeps its space.
            uploadImageLayout.setItAsMandatory(this);
            mandatoryAttachmentIcon.setVisibility(ImageView.VISIBLE);
        } else {
            uploadImageLayout.setItAsSecondary(this);
            mandatoryAttachmentIcon.setVisibility(ImageView.INVISIBLE);
        }


        userSession = new LocalStore(this);
        HashMap<String, String> settings_values = userSession.getSettingsValues();
        userData = new UserData();

        // Without stored settings the connection fields stay null and are still copied into
        // userData below.
        if (settings_values != null) {
            companyCode = settings_values.get("companyCode");
            branchCode = settings_values.get("branchCode");
            baseUrl = settings_values.get("urlSettings");
            sharedKey = settings_values.get("sharedKey");
        }

        HashMap<String, String> login_values = userSession.getLoginValues();
        if (login_values != null) {
            employeeCode = login_values.get("employeeCode");
            employeePassword = login_values.get("employeePassword");
        }
        validationQuestionLayout = findViewById(R.id.validation_quastion_layout);

        // No trip type is chosen yet, so validExitEntry still has its default of false and the
        // question starts hidden. onItemClick and handleNextButton show it later.
        if (!validExitEntry) {
            validationQuestionLayout.setVisibility(View.GONE);
        } else {
            validationQuestionLayout.setVisibility(View.VISIBLE);
        }
        // userData gets the same values that the form requests put into their parameter strings.
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        businessTrip = new BusinessTrip();


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // A missing extra reads as false. The catch sets both training flags to false.
                isCalledFromTraining = extras.getBoolean("isCalledFromTraining");
            } catch (Exception e) {
                isCalledFromTraining = false;
                trainingCallFlag = false;
                e.printStackTrace();
            }
        }

        Logger.info("BSTrip", "isAttachedFromTraining = " + (isCalledFromTraining));


        // Labels are set here only on a fresh start. After recreation onRestoreInstanceState sets
        // them from the saved step.
        if (savedInstanceState == null) {

            nextButton.setText(nextLabel);
            backButton.setText(backLabel);

            if (isCalledFromTraining) {
                // In training mode the back button starts as cancel, and handleBackButton finishes
                // the activity when it shows that label.
                backButton.setText(cancelLabel);
                backButton.setEnabled(true);
            }
        }

        View rootView = findViewById(R.id.parent);
        View scrollView = findViewById(R.id.scroll);

        // Taps on the empty background or the scroll area close any open picker list and the
        // keyboard.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLists();
                AppUtils.hideKeyboard(BusinessTripActivity2.this);
            }
        });

        scrollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLists();
                AppUtils.hideKeyboard(BusinessTripActivity2.this);
            }
        });

        // Runs on every onCreate, including recreation, so the option checkboxes are always
        // rebuilt from a new server reply.
        loadSystemCodes();

    }

    /**
     * The option items of the last loadSystemCodes reply, kept in the order of the checkboxes.
     */
    ArrayList<JSONItem> optionItems1;

    private void loadSystemCodes() {
        // The parameter list is a query-style string that starts with the language resource. The
        // whole string is encrypted before sending.
        String params = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform
                + "&systemCodeType=" + 151
                + "&miscellaneous=" + 3
                + "&return=" + 2;

        // The random string used to encrypt is also passed, through ParamEncoder, as the first two
        // call arguments.
        String randomString = AppUtils.generateRandomAlphanumeric();
        String encryptedParams = AppUtils.encryptAes(params, randomString);

        String url = (String) userSession.getSettingsValues().get("urlSettings");

        // The spinner is hidden by whichever callback runs, the response or the failure.
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getApplicationContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(randomString), ParamEncoder.encode(randomString), encryptedParams, companyCode, url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingImage.setVisibility(View.GONE);
                        try {
                            String bodyString = response.body();
                            // Retrofit gives a null body for non-2xx replies. Building a
                            // JSONObject from null then throws, and the catch shows the
                            // unknown-error dialog.
                            JSONObject responseObj = new JSONObject(bodyString);

                            optionItems1 = new JsonParser().parseSortedItems(responseObj);

                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.thingsLinearLayout);


                            // The box list is replaced, while the rows are appended to the
                            // container without removing earlier ones.
                            checkBoxes = new ArrayList<>();

                            Collections.sort(optionItems1, new JsonItemComparator());

                            for (JSONItem item : optionItems1) {
                                LayoutInflater inflater = LayoutInflater.from(BusinessTripActivity2.this);
                                // Each option gets its own inflated row with a checkbox and a
                                // separate label.
                                View view1 = inflater.inflate(R.layout.itemcheckbox, null);

                                final CheckBox c = view1.findViewById(R.id.chkOps);


                                // Tapping the whole row toggles its checkbox
                                view1.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tap lands on the row, not the checkbox, so the row
                                        // flips the box itself.
                                        c.setChecked(!c.isChecked());
                                    }
                                });
                                CheckBox checkBox = view1.findViewById(R.id.chkOps);
                                checkBox.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
                                // The item key becomes the tag. submitForm joins the tags of
                                // checked boxes into requestOptions, for example "4,7" when the
                                // boxes tagged 4 and 7 are checked.
                                checkBox.setTag(item.getKey());
                                checkBox.setTextColor(Color.parseColor("#ff656668"));
                                int themeColor = AppUtils.getThemeColor(BusinessTripActivity2.this, true);
                                int colorCurrent = Color.parseColor("#ffcccccc");
                                // Grey tint when unchecked and the theme colour when checked.
                                ColorStateList colorStateList = new ColorStateList(
                                        new int[][]{
                                                new int[]{-android.R.attr.state_checked},
                                                new int[]{android.R.attr.state_checked}
                                        },
                                        new int[]{
                                                colorCurrent,
                                                themeColor
                                        }
                                );

                                checkBox.setButtonTintList(colorStateList);


                                TextView chkLbl = view1.findViewById(R.id.chklbl);
                                chkLbl.setText(item.getValue());

                                chkLbl.setTextColor(Color.parseColor("#ff656668"));

                                // Any language other than "en" gets the Arabic font, for both the
                                // box and its label.
                                if (AppUtils.getLanguage(BusinessTripActivity2.this).equals("en")) {
                                    Typeface font1 = Typeface.createFromAsset(BusinessTripActivity2.this.getAssets(), "proximanovaregular.ttf");
                                    checkBox.setTypeface(font1);
                                    chkLbl.setTypeface(font1);
                                } else {
                                    Typeface font = Typeface.createFromAsset(BusinessTripActivity2.this.getAssets(), "adobe-arabic-regular.ttf");
                                    checkBox.setTypeface(font);
                                    chkLbl.setTypeface(font);
                                }


                                linearLayout.addView(view1);

                                // Boxes are added in the sorted order, so the joined options
                                // follow display order.
                                checkBoxes.add(checkBox);
                            }
                        } catch (Exception e) {
                            // Any parse or view error shows the unknown-error dialog, and the rows
                            // added so far stay in place.
                            popupDialog = new MessageDialog(getApplicationContext(), getResources().getString(R.string.unknownError), 2);
                            popupDialog.show(getSupportFragmentManager(), "pop");
                            return;
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();

                        try {
                            popupDialog = new MessageDialog(getApplicationContext(), getResources().getString(R.string.unknownError), 2);
                            popupDialog.show(getSupportFragmentManager(), "pop");
                        } catch (Exception e) {
                            // If showing the dialog throws, for example after the state was saved,
                            // a toast reports the error instead.
                            Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                        }

                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (backButton.isEnabled())
                        return handleBackButton();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Despite its name it fetches any system code list. The caller must set currentRequestCode
     * first, because the value is captured here when the request is sent.
     */
    private void fetchTripTypes(String params) {
        String randomString = AppUtils.generateRandomAlphanumeric();
        String encryptedParams = AppUtils.encryptAes(params, randomString);
        String url = (String) userSession.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        // Captured at send time so a later tap that changes currentRequestCode cannot change how
        // this reply is parsed.
        final String requestCode = currentRequestCode;

        ApiClient.createRoutes(getApplicationContext(), url).getSystemCodeTypesAPI(ParamEncoder.encode(randomString), ParamEncoder.encode(randomString), encryptedParams, companyCode, url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // A "240" reply fills the trip type list and a "117" reply fills the route
                    // list. Any other code leaves both untouched.
                    if (requestCode.equals("240")) {

                        JSONObject response1 = new JSONObject(response.body());
                        JsonParser parser = new JsonParser();
                        tripTypeCodes = parser.parseSortedItems(response1);

                    } else {
                        if (requestCode.equals("117")) {
                            JSONObject response1 = new JSONObject(response.body());
                            JsonParser parser = new JsonParser();
                            routeTypeCodes = parser.parseSortedItems(response1);
                        }
                    }

                    if (requestCode.equals("240")) { // if trip types fetched
                        // A new adapter is built for each reply. An empty list still gets one, and
                        // then the "no type" dialog is shown.
                        tripTypeAdapter = new TripTypeAdapter(tripTypeCodes, BusinessTripActivity2.this);
                        tripTypeListView.setAdapter(tripTypeAdapter);
                        if (tripTypeCodes.size() > 0) {
                            tripTypeListView.setVisibility(View.VISIBLE);
                        } else { // show "no type found" dialog
                            popupDialog = new MessageDialog(BusinessTripActivity2.this, R.string.no_type_trip, 2);
                            popupDialog.show(getSupportFragmentManager(), "pop");
                        }
                        // Sizes the list to its rows, because it sits inside a scroll view and
                        // would otherwise collapse.
                        setListViewHeight(tripTypeAdapter, tripTypeListView);
                    } else if (requestCode.equals("117")) { // if route types fetched
                        // Route codes use the shared LeaveActionAdapter, with its flag set to
                        // true.
                        routeTypeAdapter = new LeaveActionAdapter(routeTypeCodes, BusinessTripActivity2.this, true);
                        routeTypeListView.setAdapter(routeTypeAdapter);
                        if (routeTypeCodes.size() > 0) {
                            routeTypeListView.setVisibility(View.VISIBLE);
                        } else { // show "no route types found" dialog

                            String label = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_route), getResources().getString(R.string.no_route));
                            popupDialog = new MessageDialog(BusinessTripActivity2.this, label, 2);
                            popupDialog.show(getSupportFragmentManager(), "pop");
                        }
                        setListViewHeight(routeTypeAdapter, routeTypeListView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or a null body ends here. The list stays null, so the next
                    // tap fetches again.
                    popupDialog = new MessageDialog(BusinessTripActivity2.this, getResources().getString(R.string.unknownError), 2);
                    popupDialog.show(getSupportFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                popupDialog = new MessageDialog(BusinessTripActivity2.this, getResources().getString(R.string.unknownError), 2);
                popupDialog.show(getSupportFragmentManager(), "pop");
            }
        });
    }

    /**
     * In training mode, the cancel label finishes the activity, and on form2 (Next shows the done
     * label) it returns to form1. Outside training, form2 returns to form1 and form1 finishes. In
     * every case it returns true.
     */
    private boolean handleBackButton() {
        if (isCalledFromTraining) {
            // The cancel label is set only in training mode at start, on the way back to form1,
            // and when a first-step state is restored.
            if (backButton.getText().equals(cancelLabel) && backButton.isEnabled()) {
                finish();
            } else {
                // The done label on Next means form2 is showing, so back returns to form1 instead
                // of closing.
                if (nextButton.getText().equals(doneLabel)) {
                    if (backButton.isEnabled()) {
                        backButton.setEnabled(true);
                        nextButton.setText(nextLabel);
                        nextButton.setEnabled(true);
                        backButton.setText(cancelLabel);
                        form1.setVisibility(View.VISIBLE);
                        form2.setVisibility(View.GONE);
                    }
                }
            }
        } else if (nextButton.getText().toString().equals(doneLabel)) {
            nextButton.setText(nextLabel);
            form1.setVisibility(View.VISIBLE);
            form2.setVisibility(View.GONE);
        } else {
            finish();
        }
        return true;
    }


    /**
     * Posts an already-built parameter string. It is encrypted with a new random string, the same
     * way as the code list requests.
     */
    private void submitRequest(String params) {
        String randomString = AppUtils.generateRandomAlphanumeric();
        String encryptedParams = AppUtils.encryptAes(params, randomString);

        String url = (String) userSession.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getApplicationContext(), url).businessTripRequestAPI(ParamEncoder.encode(randomString), ParamEncoder.encode(randomString), encryptedParams, companyCode, url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    String bodyString = response.body();
                    JSONObject responseObj = new JSONObject(bodyString);
                    // getString throws when "status" is missing, and that case goes to the catch
                    // below.
                    String status = responseObj.getString("status");

                    // Only status "1" counts as success. Any other status text is shown as the
                    // error message, and a missing status key ends in the catch with the
                    // unknown-error dialog.
                    if (status != null && status.equals("1")) {
                        popupDialog = new MessageDialog(BusinessTripActivity2.this, getResources().getString(R.string.businessRequestSuccessfull), 3);
                        popupDialog.show(getSupportFragmentManager(), "pop");
                    } else {
                        popupDialog = new MessageDialog(BusinessTripActivity2.this, "" + status, 2);
                        popupDialog.show(getSupportFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Once the screen is stopped or closed, the dialog can no longer be shown.
                    if (!getSupportFragmentManager().isStateSaved()) {
                        popupDialog = new MessageDialog(BusinessTripActivity2.this, getResources().getString(R.string.unknownError), 2);
                        popupDialog.show(getSupportFragmentManager(), "pop");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure shows the unknown-error dialog, or a toast if the dialog
                // cannot be shown.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();

                try {
                    popupDialog = new MessageDialog(getApplicationContext(), getResources().getString(R.string.unknownError), 2);
                    popupDialog.show(getSupportFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    private void handleNextButton() {
        // validateForm runs on every press, including on form2, so the trip's type, route, reason
        // and image are refreshed before submitForm reads them.
        if (validateForm() && nextButton.getText().toString().equals(nextLabel)) {

            // Moving to form2: back is renamed to back even in training mode, and Next becomes
            // done, which the rest of the class reads as "form2 is showing".
            backButton.setEnabled(true);
            backButton.setText(backLabel);
            nextButton.setText(doneLabel);
            nextButton.setEnabled(true);


            // The exit-entry question is shown only when the selected trip type set
            // validExitEntry.
            if (validExitEntry) {
                validationQuestionLayout.setVisibility(View.VISIBLE);
            } else {
                validationQuestionLayout.setVisibility(View.GONE);
            }

            form1.setVisibility(View.GONE);
            form2.setVisibility(View.VISIBLE);
        } else {
            // On form2 the done label sends the request. With the next label and a failed
            // validation nothing more happens, because validateForm has already shown the
            // required-fields dialog.
            if (nextButton.getText().toString().equals(doneLabel)) {
                submitForm();
            }
        }

    }

    private void submitForm() {
        // Collects the tags of checked option boxes into a comma-separated list.
        String s = "";
        int checkedOptionsCount = 0;
        if (checkBoxes != null && checkBoxes.size() > 0) {
            for (CheckBox c : checkBoxes) {
                if (c.isChecked()) {
                    checkedOptionsCount++;
                    s += c.getTag() + ",";
                }
            }
        }

        if (checkedOptionsCount > 0) {
            // Drops the trailing comma. Example: tags 4 and 7 give "4,7," and then "4,7".
            s = s.substring(0, s.length() - 1);
            businessTrip.setRequestOptionsJson(s);
        } else {
            businessTrip.setRequestOptionsJson("");
        }

        Logger.verbose("BSTrip", "submit " + businessTrip.toString());
        // A null or empty destination list stops the submit with the no-destination message.
        if (businessTrip.getDestinations() != null) {
            if (businessTrip.getDestinations().size() == 0) {
                popupDialog = new MessageDialog(this, ErrorMessages.get(this, ErrorMessages.NO_DESTINATION), 2);
                popupDialog.show(getSupportFragmentManager(), "pop");
                return;
            }
        } else {
            popupDialog = new MessageDialog(this, ErrorMessages.get(this, ErrorMessages.NO_DESTINATION), 2);
            popupDialog.show(getSupportFragmentManager(), "pop");
            return;
        }


        // The destinations are sent as a JSON array string in the request.
        JSONArray array = Destination.toJSONArray(businessTrip.getDestinations());


        businessTrip.setJsonDestinations(array.toString());
        Logger.verbose("BSTrip", "JSON Destinations = " + array);

        // In training mode the result intent is set here, before the exit-entry check, so the
        // result is set even when that check below returns early.
        if (isCalledFromTraining) {
            Intent intent = new Intent();
            intent.putExtra("businessTrip", businessTrip);
            setResult(Activity.RESULT_OK, intent);
        }

        String validExitErrorMessage = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_must_filled), getResources().getString(R.string.must_filled));
        AppSettings reasonSettings = SettingsStore.load(this, "781");

        // The answer is required only when the trip type needs it and the settings mark it
        // mandatory. Example: validExitEntry true, not mandatory and no answer gives a single
        // space, while the answer "1" gives "&ValidExitEntry=1".
        if (validExitEntry) {
            if (reasonSettings.isCancellable()) {
                if (validExitAnswer == null || validExitAnswer.equals("")) {
                    popupDialog = new MessageDialog(BusinessTripActivity2.this, validExitErrorMessage, 2);
                    popupDialog.show(getSupportFragmentManager(), "pop");
                    return;
                } else {
                    validExitParam = "&ValidExitEntry=" + validExitAnswer;
                }
            } else {
                if (validExitAnswer == null || validExitAnswer.equals("")) {
                    validExitParam = " ";
                } else {
                    validExitParam = "&ValidExitEntry=" + validExitAnswer;
                }
            }
        } else {
            validExitParam = " ";
        }
        // In training mode nothing is sent. The trip goes back through the result intent, and the
        // saved message appears only while form2 is showing.
        if (isCalledFromTraining) {
            popupDialog = new MessageDialog(BusinessTripActivity2.this, getResources().getString(R.string.businessRequestSavedSuccessfull), 3);
            if (doneLabel.equals(nextButton.getText().toString()))
                popupDialog.show(getSupportFragmentManager(), "pop");
            return;
        }

        if (businessTrip == null) {
            return;
        }

        String url = baseUrl + "/DB/Include/API-V2/BusinessTripRequestAPI.php";


        // The reason has "&" replaced by "and" before sanitising, because "&" separates the
        // fields. Example: "Hotel & flight" is sent as "Hotel and flight".
        String params = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform
                + validExitParam
                + "&return=" + 2
                + "&tripType=" + businessTrip.getType()
                + "&route=" + businessTrip.getRoute()
                + "&image=" + businessTrip.getImage()
                + validExitParam
                + "&reason=" + TextSanitizer.sanitize(businessTrip.getReason().replace("&", "and"))
                + "&destination=" + array.toString()
                + "&requestOptions=" + businessTrip.getRequestOptionsJson();
        Logger.debug("B.T req", url);
        try {
            // Exceptions thrown while building and sending the request are only logged.
            submitRequest(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the form views and wires their listeners. onCreate must call it before the settings
     * block that styles uploadImageLayout and mandatoryAttachmentIcon.
     */
    private void bindViews() {
        nextButton = findViewById(R.id.buttonNext);
        backButton = findViewById(R.id.buttonBack);

        nextButton.setText(nextLabel);
        backButton.setText(backLabel);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        tripTypeLayout = findViewById(R.id.tripTypeLinearLayout);
        routeTypeLayout = findViewById(R.id.routeTypeLinearLayout);
        reasonLayout = findViewById(R.id.LinearLayout_reason);

        tripTypeText = findViewById(R.id.tripTypeTxt);
        routeTypeText = findViewById(R.id.routeTypeTxt);

        reasonEditText = findViewById(R.id.reasonEditTxt);

        uploadImageText = findViewById(R.id.uoloadImageTxt);
        uploadImageLayout = findViewById(R.id.uoloadImageLinearLayout);
        mandatoryAttachmentIcon = findViewById(R.id.CheckMandatoryAttachment);
        attachmentImage = findViewById(R.id.attachment_img);


        tripTypeListView = findViewById(R.id.tripTypeListView);
        routeTypeListView = findViewById(R.id.routeTypeListView);


        // Selections from both lists go to onItemClick, which tells the two lists apart by view
        // id.
        tripTypeListView.setOnItemClickListener(this);
        routeTypeListView.setOnItemClickListener(this);

        tripTypeLayout.setOnClickListener(this);
        routeTypeLayout.setOnClickListener(this);

        // The touch listener lets the lists scroll on their own inside the outer scroll view.
        tripTypeListView.setOnTouchListener(BusinessTripActivity2.this);
        routeTypeListView.setOnTouchListener(BusinessTripActivity2.this);


        uploadImageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // From Android M (API 23) permissions are granted at runtime, so the request path
                // runs first. Older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestImagePermission(BusinessTripActivity2.this);
                } else {
                    showImagePickerDialog();
                }
            }
        });
    }

    /**
     * Hides both picker lists so that at most one of them is open when a caller then shows one.
     */
    private void hideLists() {
        tripTypeListView.setVisibility(View.GONE);
        routeTypeListView.setVisibility(View.GONE);
    }

    /**
     * Copies the views into businessTrip and counts empty required fields, marking each empty one
     * with an error border. It returns false after showing one required-fields dialog when any
     * count remains.
     */
    private boolean validateForm() {

        if (tripTypeLayout == null) {
            Logger.info("Training", "linearLayout_course is null");
        }
        if (routeTypeLayout == null) {
            Logger.info("Training", "routeTypeLinearLayout is null");
        }

        // The display texts are stored first only to test that something was chosen. Lines further
        // down replace type and route with the selected keys.
        businessTrip.setType(tripTypeText.getText().toString());
        businessTrip.setRoute(routeTypeText.getText().toString());
        businessTrip.setReason(reasonEditText.getText().toString());
        businessTrip.setValidExitEntryParmeter(validExitAnswer);
        try {
            businessTrip.setImage(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("BSTrip", businessTrip.toString());
        int numReqFields = 0;

        // Example: a chosen type "Local" has length 5 and gets the normal border. An empty text
        // gets the error border and adds one to the count.
        if (businessTrip.getType() != null && businessTrip.getType().length() >= 1) {
            tripTypeContainer.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
        } else {
            tripTypeContainer.setBackground(AppUtils.createBorderDrawable(this));
            numReqFields++;
        }


        int c = AppUtils.getThemeColor(this, true);

        AppSettings reasonSettings =
                SettingsStore.load(this, "781");

        // The attachment counts only when settings make it mandatory. An empty fileName means no
        // upload has succeeded.
        if (reasonSettings.isSoundEnabled()) {
            LinearLayout attachment = (LinearLayout) findViewById(R.id.uploadImageLayoutbasic);
            if (fileName == null || fileName.length() < 1) {
                numReqFields++;
                attachment.setBackground(AppUtils.createBorderDrawable(this));
            } else {
                attachment.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }

        // A reason made only of spaces counts as empty because it is trimmed first.
        if (reasonSettings.isEditable()) {
            if (reasonEditText == null || reasonEditText.getText().toString().trim().equals("") || reasonEditText.getText().toString().trim().length() < 1) {
                reasonLayout.setBackground(AppUtils.createBorderDrawable(this));
                numReqFields++;
            } else {
                reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }

        // Only the question's colour changes here. The exit-entry answer itself is checked later,
        // in submitForm.
        if (reasonSettings.isCancellable()) {

            validationQuestion.setTextColor(c);

        } else {
            validationQuestion.setTextColor(getResources().getColor(R.color.dark_header));
        }

        // The tags hold the selected keys. onItemClick stores an Integer and a restore stores a
        // String, and appending "" turns either one into text.
        businessTrip.setType(tripTypeText.getTag() + "");
        businessTrip.setRoute(routeTypeText.getTag() + "");
        businessTrip.setIsInternal(isInternal);
        businessTrip.setValidExitEntry(validExitEntry);


        // However many fields are missing, one dialog is shown.
        if (numReqFields > 0) {
            popupDialog = new MessageDialog(BusinessTripActivity2.this, ErrorMessages.get(this, ErrorMessages.REQUIRED_FIELDS), 2);
            popupDialog.show(getSupportFragmentManager(), "pop");
            return false;
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // Both lists are closed before the selection is handled.
        hideLists();
        switch (arg0.getId()) {
            case R.id.routeTypeListView:

                // Route values are JSON objects and their "desc" is shown. The numeric key is kept
                // as the tag for the request.
                routeTypeText.setText(extractDescription(((JSONItem) routeTypeCodes.get(arg2)).getValue()));
                routeTypeText.setTag(Integer.parseInt(((JSONItem) routeTypeCodes.get(arg2)).getKey()));

                routeTypeListView.setVisibility(View.GONE);
                break;
            case R.id.tripTypeListView:
                try {
                    // A trip type value is either plain text or JSON that contains "isInternal". A
                    // blank description is shown as a single space, so the type still passes the
                    // non-empty check in validateForm.
                    if (!extractInternalDescription(((JSONItem) tripTypeCodes.get(arg2)).getValue()).equals("") && !extractInternalDescription(((JSONItem) tripTypeCodes.get(arg2)).getValue()).equals(null) && !extractInternalDescription(((JSONItem) tripTypeCodes.get(arg2)).getValue()).equals(" ")) {
                        tripTypeText.setText(extractInternalDescription(((JSONItem) tripTypeCodes.get(arg2)).getValue()));
                    } else {
                        tripTypeText.setText(" ");
                    }

                    tripTypeText.setTag(Integer.parseInt(((JSONItem) tripTypeCodes.get(arg2)).getKey()));

                    // Both flags are read from the same JSON value, and each one is true only when
                    // its field parses to 1.
                    isInternal = isInternal2(((JSONItem) tripTypeCodes.get(arg2)).getValue());

                    validExitEntry = isValidExitEntry(((JSONItem) tripTypeCodes.get(arg2)).getValue());
                    // A new type clears any earlier yes/no choice. These calls fire the radio
                    // listeners, so the answer is reset to "" afterwards.
                    yesButton.setChecked(false);
                    noButton.setChecked(false);
                    validExitAnswer = "";

                    // Destinations belong to the previous type, and onClick has already emptied
                    // the shared list before the list was opened.
                    businessTrip.setDestinations(new ArrayList<Destination>());

                    tripTypeListView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Sizes a list that sits inside a scroll view. The first row is measured, and the height is
     * the row count times that row's height, capped at five rows. Example: a 48 px row with 3
     * items gives 144 px, and 7 items give 240 px.
     */
    public static void setListViewHeight(Object listAdapter, ListView listView) {

        int numberOfItems = 0;
        View item = null;

        if (listAdapter instanceof TripTypeAdapter) {
            TripTypeAdapter adapter = (TripTypeAdapter) listAdapter;            //providing us with the number of items in the list
            numberOfItems = adapter.getCount();
            // Only row 0 is measured, so every row is assumed to be as tall as the first.
            item = adapter.getView(0, null, listView);
        } else {
            if (listAdapter instanceof LeaveActionAdapter) {
                LeaveActionAdapter adapter = (LeaveActionAdapter) listAdapter;            //providing us with the number of items in the list
                numberOfItems = adapter.getCount();
                item = adapter.getView(0, null, listView);
            } else {
                if (listAdapter instanceof DestinationAdapter) {
                    DestinationAdapter adapter = (DestinationAdapter) listAdapter;            //providing us with the number of items in the list
                    numberOfItems = adapter.getCount();
                    item = adapter.getView(0, null, listView);
                }
            }
        }

        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural height.
        item.measure(0, 0);
        int itemHeight = item.getMeasuredHeight();

        // Show up to four rows at full height, otherwise cap the list at five rows
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (numberOfItems == 1 || numberOfItems == 2 || numberOfItems == 3 || numberOfItems == 4) {
            params.height = numberOfItems * itemHeight;
        } else {
            params.height = itemHeight * 5;
        }
        listView.setLayoutParams(params);    // Set list height
    }


    /**
     * Builds the request for one system code list. The caller must have set currentRequestCode to
     * the same code, because fetchTripTypes captures it to decide how to parse the reply.
     */
    private void fetchSystemCodes(final String systemCodeType) {

        String tripTypeParams = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&IsArray=1"
                + "&sourceChannel=" + AppConstants.platform
                + "&systemCodeType=" + systemCodeType
                + "&return=" + 2;


        fetchTripTypes(tripTypeParams);

    }

    /**
     * Returns true only when the description is JSON whose "IsValidExitEntry" parses to 1.
     * Example: {"desc":"Abroad","IsValidExitEntry":"1"} gives true, and "0", plain text or a
     * non-numeric value gives false.
     */
    private boolean isValidExitEntry(String description) {
        Logger.info("IsValidExitEntry", "IsValidExitEntry()= " + description);
        String param = "IsValidExitEntry";

        // Plain-text descriptions return false here without being parsed.
        if (!description.contains(param))
            return false;

        try {
            JSONObject jsonObject = new JSONObject(description);
            int a = Integer.parseInt(jsonObject.optString(param));

            if (a == 1) {
                return true;
            } else {
                return false;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same rule as isValidExitEntry for the "isInternal" field: only a value parsing to 1 gives
     * true, and a missing field or a parse failure gives false.
     */
    private boolean isInternal2(String description) {
        Logger.info("isInternal", "isInternal()= " + description);
        String param = "isInternal";

        if (!description.contains(param)) {
            return false;
        }


        try {
            JSONObject jsonObject = new JSONObject(description);
            int a = Integer.parseInt(jsonObject.optString(param));

            if (a == 1)
                return true;
            else return false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Returns the description unchanged unless it contains "isInternal". In that case it returns
     * the JSON "desc" field, which is empty when that field is missing, or "" when parsing fails.
     */
    private String extractInternalDescription(String description) {
        if (!description.contains("isInternal")) {
            return description;
        }
        try {
            Logger.info("triptrip", description);
            JSONObject jsonObject = new JSONObject(description);
            return jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Always parses the value as JSON. A plain-text value fails to parse and gives "".
     */
    private String extractDescription(String description) {
        try {
            Logger.info("triptrip", description);
            JSONObject jsonObject = new JSONObject(description);
            return jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Runs on the main thread through the Handler posted from uploadFile. Status "1" keeps the
     * server file name that validateForm copies into the trip, and any other status is shown as
     * the message and clears the label.
     */
    private void handleUploadResponse(String result) {
        loadingImage.setVisibility(View.GONE);
        try {
            if (result != null && result.length() >= 0) {
                // An empty result, which uploadFile leaves when the upload threw or no uploader
                // matched, fails to parse here and ends in the unknown-error dialog.
                JSONObject o = new JSONObject(result);
                String status = o.getString("status");
                if (status.equals("1")) {
                    if (o.has("fileName"))
                        fileName = o.getString("fileName");

                    try {
                        // The label shows the file name without its first ten characters. A
                        // shorter name throws, and the error is only logged.
                        uploadImageText.setText(fileName.substring(10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                } else {
                    popupDialog = new MessageDialog(BusinessTripActivity2.this, o.getString("status"), 2);

                    popupDialog.show(getSupportFragmentManager(), "pop");
                    uploadImageText.setText("");
                    return;
                }
            } else {
                popupDialog = new MessageDialog(BusinessTripActivity2.this, "Error", 2);
                popupDialog.show(getSupportFragmentManager(), "pop");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            popupDialog = new MessageDialog(BusinessTripActivity2.this, R.string.unknownError, 2);
            popupDialog.show(getSupportFragmentManager(), "pop");
            uploadImageText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            popupDialog = new MessageDialog(BusinessTripActivity2.this, R.string.unknownError, 2);
            popupDialog.show(getSupportFragmentManager(), "pop");
        }
    }

    public static void doNothing() {


    }

    /**
     * Each upload gets its own single-thread executor. shutdown lets the queued task finish and
     * only refuses new tasks.
     */
    public void startUpload(final String what, final String how, final String format) {
        loadingImage.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            uploadFile(what, how, format);
        });
        executor.shutdown();
    }

    /**
     * Runs off the main thread. It picks the uploader from the what/from pair, and a pair that
     * matches nothing leaves the result empty.
     */
    private void uploadFile(String what, String from, String format) {
        String result = "";
        // Views can only be touched on the main thread, so the result goes back through a Handler
        // on the main looper.
        handler = new Handler(Looper.getMainLooper());
        try {

            if (what.equals(imageType) && from.equals("camera")) {
                result = ImageUploader.uploadImageJpg(photoUri, this, baseUrl, userData, true);
            } else if (what.equals(imageType) && from.equals("gallery")) {

                result = ImageUploader.uploadImageWithFallback(photoUri, this, baseUrl, userData, false, format);

            } else if (what.equals(fileType)) {
                // The text after the last dot is the extension. Example: "report.pdf" gives "pdf",
                // and a name without a dot gives the whole name.
                result = ImageUploader.uploadProfileImage(photoUri, this, baseUrl, userData, filePath.substring(filePath.lastIndexOf(".") + 1));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String finalResult = result;
        // Copied into an effectively final local so the lambda can capture it.
        handler.post(() -> handleUploadResponse(finalResult));
        handler.post(()-> doNothing());

    }


    /**
     * Below API 33 the request is made only when both storage permissions are missing. From 33 it
     * is made only when images, audio and video are all missing. With any one already granted, the
     * picker opens directly. Both requests go through permissionLauncher, so onPermissionsResult
     * sees them.
     */
    public void requestImagePermission(Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            permissionLauncher.launch(BusinessTripActivity2.storagePermissions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            // The launched set holds images and video only, and onPermissionsResult checks that
            // same set.
            permissionLauncher.launch(BusinessTripActivity2.mediaPermissions);
        } else {
            showImagePickerDialog();
        }
    }

    /**
     * The dialog offers three sources. The positive button opens the camera (request 100), the
     * negative one opens any openable file (200), and the neutral one opens an image chooser
     * (200).
     */
    public void showImagePickerDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Light_Dialog);

        dialog.setMessage(AppUtils.getImageSourceLabel(this, 1));

        dialog.setPositiveButton(AppUtils.getImageSourceLabel(this, 2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                File storageDir = new File(getApplicationContext().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "MyCustomApp"
                );
                if (!storageDir.exists())
                    if (!storageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                // The photo name is stored through ImageUploader, not in a field, and the camera
                // branch of onActivityResult rebuilds the path from that stored name.
                String tempPhotoName = "AppPhoto_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(BusinessTripActivity2.this, tempPhotoName);
                File photo = new File(storageDir.getPath() + File.separator + tempPhotoName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes through a FileProvider URI. getUriForFile throws unless a
                // provider with the authority "<package>.provider" covers this folder.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BusinessTripActivity2.this, getApplicationContext()
                        .getPackageName() + ".provider", photo));
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                startActivityForResult(intent, 100);
            }
        });
        dialog.setNegativeButton(AppUtils.getImageSourceLabel(this, 3),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        Intent intent;

                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Any MIME type can be picked, so onFilePicked may send the result up as a
                        // non-image file.
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);


                        startActivityForResult(intent, 200);
                    }
                });
        dialog.setNeutralButton(AppUtils.getImageSourceLabel(this, 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                Intent chooser = Intent.createChooser(intent, AppUtils.getImageSourceLabel(BusinessTripActivity2.this, 5));
                startActivityForResult(chooser, 200);
            }
        });
        AlertDialog dialog1 = dialog.show();
        AppUtils.styleDialog(dialog1, this);
    }

    ImagePicker imagePicker;


    /**
     * Returns true only when every permission in the array is granted, stopping at the first one
     * that is missing. A null array gives false and an empty one gives true.
     */
    protected boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.info("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Logger.info("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            try {

                tripTypeText.setText(savedInstanceState.getString("textView_tripType"));
                routeTypeText.setText(savedInstanceState.getString("textView_route"));
                // The tags come back as Strings, while onItemClick stores Integers. validateForm
                // appends "" to the tag, so both work.
                tripTypeText.setTag(savedInstanceState.getString("textView_tripType_tag"));
                routeTypeText.setTag(savedInstanceState.getString("textView_route_tag"));

                validExitAnswer = savedInstanceState.getString("yes_no");

                validExitEntry = savedInstanceState.getBoolean("IsValidExitEntry");

                if (validExitEntry) {
                    validationQuestionLayout.setVisibility(View.VISIBLE);
                } else {
                    validationQuestionLayout.setVisibility(View.GONE);
                }


                // Code lists restored here are not fetched again, and their adapters and list
                // heights are rebuilt right away.
                tripTypeCodes = (ArrayList) savedInstanceState.getSerializable("tripTypeSystemCodes");
                routeTypeCodes = (ArrayList) savedInstanceState.getSerializable("routeTypeSystemCodes");
                businessTrip = (BusinessTrip) savedInstanceState.getSerializable("businessTrip");

                // A missing saved trip is replaced by an empty one, so later calls on businessTrip
                // find an object.
                if (businessTrip == null) {
                    businessTrip = new BusinessTrip();
                }

                if (tripTypeCodes != null) {
                    tripTypeAdapter = new TripTypeAdapter(tripTypeCodes, this);
                    tripTypeListView.setAdapter(tripTypeAdapter);
                    setListViewHeight(tripTypeAdapter, tripTypeListView);
                }

                if (routeTypeCodes != null) {
                    routeTypeAdapter = new LeaveActionAdapter(routeTypeCodes, BusinessTripActivity2.this, true);
                    routeTypeListView.setAdapter(routeTypeAdapter);
                    setListViewHeight(routeTypeAdapter, routeTypeListView);
                }

                // "visible" records whether form1 was showing. It puts back the matching form and
                // button labels, so the label-based checks elsewhere keep working.
                if (savedInstanceState.getBoolean("visible")) {

                    form1.setVisibility(View.VISIBLE);
                    form2.setVisibility(View.GONE);
                    backButton.setText(cancelLabel);
                    nextButton.setText(nextLabel);


                } else {
                    form2.setVisibility(View.VISIBLE);
                    form1.setVisibility(View.GONE);
                    backButton.setText(backLabel);
                    backButton.setEnabled(true);
                    nextButton.setText(doneLabel);
                    nextButton.setEnabled(true);

                }

                if (cameraUri != null) {
                    cameraUri = Uri.parse(savedInstanceState.getString("imageUri"));
                }

                // The restored list replaces the field that DestinationAdapter reads. Notifying
                // the adapter is enough to show it.
                destinations = (ArrayList) savedInstanceState.getSerializable("data");
                if (destinationAdapter == null) {
                    destinationAdapter = new DestinationAdapter();
                    destinationsList.setAdapter(destinationAdapter);
                } else {
                    destinationAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows trip type descriptions through extractInternalDescription. getItem returns null, so
     * onItemClick reads tripTypeCodes directly by position.
     */
    class TripTypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList optionItems;

        public TripTypeAdapter(ArrayList ar, Context context) {
            optionItems = ar;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so an adapter built before any fetch shows no rows.
            return optionItems == null ? 0 : optionItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TripTypeViewHolder holder;
            // View holder pattern: a recycled row reuses its text view instead of looking it up
            // again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.leave_action_list_item, null);
                holder = new TripTypeViewHolder();
                holder.itemText = convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (TripTypeViewHolder) convertView.getTag();
            }
            try {

                // A blank description is shown as a single space. Any error while reading the item
                // is logged and the row is returned as it is.
                if (extractInternalDescription(((JSONItem) optionItems.get(position)).getValue()).equals(null) || extractInternalDescription(((JSONItem) optionItems.get(position)).getValue()).equals("")) {
                    holder.itemText.setText(" ");
                } else {
                    holder.itemText.setText(extractInternalDescription(((JSONItem) optionItems.get(position)).getValue()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

    }


    /**
     * Reads the activity's destinations field on every call, so a replaced or cleared list shows
     * after notifyDataSetChanged.
     */
    class DestinationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return destinations.size();
        }

        @Override
        public Destination getItem(int position) {
            return (Destination) destinations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DestinationViewHolder holder;
            if (convertView == null) {
                holder = new DestinationViewHolder();
                convertView = LayoutInflater.from(BusinessTripActivity2.this).inflate(R.layout.expense_layout_row, null, false);
                holder.destinationText = convertView.findViewById(R.id.expenseItem);
                holder.removeButton = convertView.findViewById(R.id.buttonRemove);
                convertView.setTag(holder);
            } else {
                holder = (DestinationViewHolder) convertView.getTag();
            }

            Destination destination = getItem(position);
            // Each row shows a fixed resource label joined by "-" to the destination's from-date.
            holder.destinationText.setText(getResources().getString(R.string.destination_on) + "-" + destination.getFromDate());

            // The listener captures the position at bind time. notifyDataSetChanged after a
            // removal rebinds the rows, so each row gets its new position.
            holder.removeButton.setOnClickListener(new OnClickListener() {
                @Override

                public void onClick(View v) {
                    destinations.remove(position);
                    notifyDataSetChanged();
                    // Removing the last destination also clears the yes/no answer and both radio
                    // buttons.
                    if (destinations.size() == 0) {
                        noButton.setChecked(false);
                        yesButton.setChecked(false);
                        validExitAnswer="";
                    }
                }
            });

            return convertView;
        }

    }


    /**
     * Holds the text view of one trip type row so a recycled row can reuse it.
     */
    static class TripTypeViewHolder {
        public CustomTextView itemText;
    }

    /**
     * Holds the text and remove button of one destination row.
     */
    static class DestinationViewHolder {
        public TextView destinationText;
        public Button removeButton;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(null);
    }

    @Override
    public void onFilePicked(String absolutePath, boolean fromCamera, boolean isImage, boolean isVideo, String s) {
        try {
            photoUri = Uri.fromFile(new File(absolutePath));
            filePath = AppUtils.getFileNameFromPath(this, photoUri);

            uploadImageText.setText(filePath);
            // The extension is the last dot-separated part. Example: "scan.JPEG" gives "JPEG", and
            // its lowercase name contains "jpeg", so it goes up as an image.
            String[] tokens = filePath.split("\\.");
            String extension = tokens[tokens.length - 1];
            Logger.debug("extension", extension);
            if (AppUtils.showNoInternetDialog(BusinessTripActivity2.this)) return;
            if (filePath.toLowerCase().contains(".png") || filePath.toLowerCase().contains(".jpg") || filePath.toLowerCase().contains("jpeg") || filePath.toLowerCase().contains("bmp") || filePath.toLowerCase().contains("gif")) {
                startUpload(imageType, "gallery", extension);
            } else {
                startUpload(fileType, "gallery", extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Disallow the touch request for parent scroll on touch of child view
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false lets the list handle the touch and scroll itself.
        return false;
    }

    @Override
    public void onCancelSelected() {

    }

    @Override
    public void onStepSelected(int i) {
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onListSelected(ArrayList arrayList, boolean b, String s) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (destinations != null)
            outState.putSerializable("data", destinations);

        outState.putString("textView_tripType", tripTypeText.getText().toString());
        outState.putString("textView_route", routeTypeText.getText().toString());
        outState.putBoolean("IsValidExitEntry", validExitEntry);
        outState.putString("yes_no", validExitAnswer);

        if (tripTypeText.getTag() != null)
            outState.putString("textView_tripType_tag", tripTypeText.getTag().toString());
        if (routeTypeText.getTag() != null)
            outState.putString("textView_route_tag", routeTypeText.getTag().toString());


        if (businessTrip != null) {
            outState.putSerializable("businessTrip", businessTrip);
        }

        if (tripTypeCodes != null) {
            outState.putSerializable("tripTypeSystemCodes", tripTypeCodes);
        }

        if (routeTypeCodes != null) {
            outState.putSerializable("routeTypeSystemCodes", routeTypeCodes);
        }

        if (cameraUri != null) {
            outState.putString("imageUri", cameraUri.toString());
        }
        if (validExitParam != null)
            outState.putString("ValidExitEntryParmeter", validExitParam);

        // Stores whether form1 was showing, so a restore can put back the right step and button
        // labels.
        if (form1.getVisibility() == View.VISIBLE) {
            outState.putBoolean("visible", true);
        } else {
            outState.putBoolean("visible", false);
        }

    }

}
