/*
 * Collects a new-baby registration (En and Ar name sets, birth and document expiry dates,
 * nationality, place of birth, gender, marital status, the linked wife and up to three uploaded
 * files) and posts it as one encrypted request. onCreateView finds every view, sets defaults and
 * starts the attachment-requirement and wife-list requests. Dropdown fields fetch their options on
 * the first tap and only toggle after that. A file pick runs through a permission check, a source
 * dialog, then onActivityResult or the picker listener, and ends in startUpload, which runs
 * uploadAttachment on a worker thread and posts its result to the main looper. The imageTarget
 * field is set before that chain starts and decides which label and stored file name every later
 * step updates, and submit sends those stored names.
 */
package app.newbaby;

import com.fenrevan.android.mename.parser.Routes;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.icu.text.SimpleDateFormat;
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
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.base.BaseListFragment;
import app.adapter.LeaveActionAdapter;
import app.dictionary.LanguageManager;
import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Implements FileSelectionListener because mImagePicker is built with this fragment as its
 * listener; of the listener methods only onFileSelected has a body, the cancel, progress, start
 * and multi-file hooks are empty.
 */
public class NewBabyFragment extends BaseListFragment
        implements FileSelectionListener {

    /**
     * En and Ar name sets. Which first and last names are required depends on
     * ul.getDescriptionRequired() in onCreateView and submit; the second and third names are never
     * checked and are sent as entered.
     */
    private CustomEditTextView2 babyNameEn;
    private CustomEditTextView2 babyLastNameEn;
    private CustomEditTextView2 babySecondNameEn;
    private CustomEditTextView2 babyThirdNameEn;
    private CustomEditTextView2 babyNameAr;
    private CustomEditTextView2 babyLastNameAr;
    private CustomEditTextView2 babySecondNameAr;
    private CustomEditTextView2 babyThirdNameAr;
    /**
     * Three tappable upload rows: uploadImageView is imageTarget 1, additionalImageView 2 and
     * childImageView 3. loadAttachmentRequirements styles each as mandatory or secondary, and
     * submit borders their parents when a required file is missing.
     */
    private CustomLinyearRoundImageSecondary uploadImageView, additionalImageView, childImageView;
    ImagePicker mImagePicker;
    /**
     * URI of the file about to be uploaded, set by the camera, crop or picker path just before
     * startUpload, whose worker thread reads it.
     */
    private Uri imageUri;
    /**
     * File name of cameraUri, refreshed in onConfigurationChanged and shown on the upload row.
     */
    protected String uploadLabel;

    /**
     * attachmentRequired, uploadRequired and childImageRequired hold the server's flags, where "1"
     * means mandatory; they start empty so submit's equals("1") checks are false until the flags
     * arrive. The three *FileName fields start empty and receive the server-side names returned by
     * uploads, and submit treats a blank name as not uploaded. imageType and fileType are the
     * "from" values handed to startUpload.
     */
    private String employeeCode, employeePassword, branchCode, companyCode, sharedKey, urlSettings,
            attachmentRequired = "", uploadRequired = "", childImageRequired = "", wifeId, uploadFileName = "", additionalFileName = "", childFileName = "", imageType = "image", fileType = "file", marryDate;
    /**
     * Shown while a request or upload runs and hidden by each callback; overlapping requests share
     * this one view, so the first to finish hides it.
     */
    private ImageView loadingImage;
    /**
     * Last dialog created; submit reads isVisible on it to ignore taps while a dialog is open.
     */
    private MessageDialog messageDialog;
    private ImageView mandatoryCheck, attachmentCheck, certificateCheck, childImageCheck, attachCheck, reasonCheck, uploadImageIcon, additionalImageIcon, childImageIcon;
    /**
     * leaveTypeText and leaveTypeListView hold the wife selection; the other text and list pairs
     * hold the country, place of birth, marital status and gender dropdowns.
     */
    private CustomTextView leaveTypeText, uploadImageText, additionalImageText, childImageText, fromCountryText, placeBirthText, maritalStatusText, genderText;
    private ListView leaveTypeListView, fromCountryListView, placeBirthListView, maritalStatusListView, genderListView;
    private int fromHour, toHour, fromMinute, toMinute;
    private LinearLayout fromCountryLayout, placeBirthLayout, maritalStatusLayout, genderLayout;

    /**
     * reason holds the free-text notes that submit sanitises and sends; the other three are
     * document numbers sent as typed.
     */
    private CustomEditTextView2 reason, nationalCode, passportNumber, residenceNumber;
    private CustomButtonView submitButton;
    /**
     * These pickers are created in code and are only re-initialised by the date listeners with the
     * chosen date.
     */
    private CustomDatePicker birthDatePicker, nationalDatePicker, passportDatePicker, residenceDatePicker;
    private LinearLayout leaveTypeBorderLayout, attachmentMandatoryLayout, childImageLayout, certificateMandatoryLayout;
    /**
     * Set false when a submit pass starts and back to true on every early return and when the
     * server answers.
     */
    private boolean isSubmitting = true;
    protected Handler mainHandler;
    /**
     * URI of the last camera capture; saved in onSaveInstanceState, restored in onActivityCreated
     * and read by onConfigurationChanged.
     */
    private Uri cameraUri = null;
    /**
     * Codes sent on submit. Gender and marital status start from the first default item;
     * nationality and place of birth stay null until a row is tapped, and string concatenation
     * then sends them as the text "null".
     */
    private String maritalStatusCode, genderCode, nationalityCode, placeOfBirthCode;
    /**
     * Required markers for the first and last names, shown or hidden according to
     * ul.getDescriptionRequired().
     */
    private ImageView firstNameRequiredAr, firstNameRequiredEn, lastNameRequiredAr, lastNameRequiredEn;

    /**
     * Raw lists of JSONItem rows. Null means not loaded yet, and the header click handlers test it
     * to decide between fetching and toggling.
     */
    private ArrayList wifeItems, maritalItems, genderItems, fromCountryItems, placeBirthItems;
    LinearLayout dateLayout;
    private CustomTextView birthDateText, nationalDateText, passportDateText, residenceDateText;

    /**
     * Connection settings and credentials, built once in onCreateView and passed to every
     * ImageUploader call.
     */
    private UserData userData;
    /**
     * Source of the settings and login maps; several requests re-read urlSettings from it instead
     * of using the field.
     */
    private LocalStore sessionManager;

    /**
     * Day, month and year last delivered by any of the four date listeners. Month is 0-based as in
     * Calendar.MONTH, so the default 1 means February. They are saved and restored with state;
     * submit builds a Calendar from them, but the request takes its dates from the label texts.
     */
    private int birthDay = 1;
    private int birthMonth = 1;
    private int birthYear = 2019;
    /**
     * Requested below API 33; from API 33 requestImagePermission asks for mediaPermissions
     * instead.
     */
    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Called by the birth DatePickerFragment. The month is 0-based like Calendar.MONTH, so 5 March
     * 2021 arrives as (2021, 2, 5) and is stored unchanged. The date goes through
     * AppUtils.formatDate and DateFormatter, and the text lands both in the label and in
     * birthDate, which the marriage check reads.
     */
    DatePickerCallbacks.DateSetListener birthDateListener =

            new DatePickerCallbacks.DateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                    birthYear = year;
                    birthMonth = month;
                    birthDay = day;
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, birthYear);
                    cal.set(Calendar.MONTH, birthMonth);
                    cal.set(Calendar.DATE, birthDay);
                    String dateStr = DateFormatter.format(AppUtils.formatDate(cal));

                    Logger.info("", "dateStr :::::: " + dateStr);
                    Logger.info("", "year :::::: " + birthYear);
                    Logger.info("", "month :::::: " + birthMonth);
                    Logger.info("", "day :::::: " + birthDay);
                    Logger.info("", ":::::::::::::::" + " :::::: ");

                    // The label is looked up again from rootView rather than taken from the field,
                    // so the current view tree is updated.
                    birthDateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);

                    birthDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
                    birthDateText.setSaveFromParentEnabled(false);
                    birthDateText.setSaveEnabled(true);
                    birthDateText.setText(dateStr);
                    // Only this listener updates birthDate; the other three listeners change only
                    // their own labels.
                    birthDate = dateStr;
                    // Keeps the matching CustomDatePicker on the chosen date; null means no change
                    // listener is attached.
                    birthDatePicker.init(year, month,
                            day, null);
                }
            };

    /**
     * Birth date text as shown, set to today in onCreateView, replaced by the birth listener or
     * restored state, and compared with marryDate in isDateAfter using dd/MM/yyyy.
     */
    private String birthDate;

    /**
     * Offers three sources. The positive button captures a photo into app-specific picture storage
     * under request 100. The negative button opens any openable file type and the neutral one
     * picks an image through a chooser, both under request 200, which onActivityResult hands to
     * mImagePicker.processUri.
     */
    public void showImageSourceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getExternalFilesDir is app-specific storage and needs no storage
                        // permission; a failed mkdirs is only logged and the capture intent is
                        // still sent.
                        File mMediaFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                        if (!mMediaFolder.exists()) {
                            if (!mMediaFolder.mkdirs()) {
                                Logger.info("MyCustomApp", "failed to create directory");
                            }
                        }
                        String imageName = "Capture_" + AppUtils.generateRandomString()
                                + ".jpg";
                        // The name is stored through ImageUploader before launching because
                        // onActivityResult keeps no field for it and rebuilds the path from the
                        // stored name.
                        ImageUploader.saveImageName(getActivity(), imageName);
                        final File mImageFile = new File(mMediaFolder.getPath() + File.separator + imageName);

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes through a content URI from the app's FileProvider;
                        // the authority string must match the provider declared as
                        // "<package>.provider".
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                mImageFile));

                        cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        startActivityForResult(cameraIntent, 100);
                    }
                });

        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // EXTRA_LOCAL_ONLY asks providers for content already on the device.
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(intent, 200);
                    }
                });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent loadImageIntent = new Intent(Intent.ACTION_PICK);
                        loadImageIntent.setType("image/*");

                        startActivityForResult(Intent.createChooser(loadImageIntent,
                                        AppUtils.getImageSourceLabel(getActivity(), 5)),
                                200);
                    }
                });

        final android.app.AlertDialog alertDialog = builder.show();
        // styleDialog runs after show(), when the dialog's views exist.
        AppUtils.styleDialog(alertDialog, getActivity());
    }

    /**
     * Same steps as birthDateListener, for the national-code expiry label; it overwrites the
     * shared birth* fields as well but leaves birthDate alone.
     */
    DatePickerCallbacks.DateSetListener nationalDateListener =

            new DatePickerCallbacks.DateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {

                    birthYear = year;
                    birthMonth = month;
                    birthDay = day;
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, birthYear);
                    cal.set(Calendar.MONTH, birthMonth);
                    cal.set(Calendar.DATE, birthDay);
                    String dateStr = DateFormatter.format(AppUtils.formatDate(cal));

                    Logger.info("", "dateStr :::::: " + dateStr);
                    Logger.info("", "year :::::: " + birthYear);
                    Logger.info("", "month :::::: " + birthMonth);
                    Logger.info("", "day :::::: " + birthDay);
                    Logger.info("", ":::::::::::::::" + " :::::: ");

                    nationalDateText = (CustomTextView) rootView.findViewById(R.id.national_code_date_Txt);

                    nationalDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
                    nationalDateText.setSaveFromParentEnabled(false);
                    nationalDateText.setSaveEnabled(true);
                    nationalDateText.setText(dateStr);

                    nationalDatePicker.init(year, month,
                            day, null);
                }
            };

    /**
     * Same steps for the passport expiry label, with the same overwrite of the shared birth*
     * fields.
     */
    DatePickerCallbacks.DateSetListener passportDateListener =

            new DatePickerCallbacks.DateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {

                    birthYear = year;
                    birthMonth = month;
                    birthDay = day;
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, birthYear);
                    cal.set(Calendar.MONTH, birthMonth);
                    cal.set(Calendar.DATE, birthDay);
                    String dateStr = DateFormatter.format(AppUtils.formatDate(cal));

                    Logger.info("", "dateStr :::::: " + dateStr);
                    Logger.info("", "year :::::: " + birthYear);
                    Logger.info("", "month :::::: " + birthMonth);
                    Logger.info("", "day :::::: " + birthDay);
                    Logger.info("", ":::::::::::::::" + " :::::: ");

                    passportDateText = (CustomTextView) rootView.findViewById(R.id.passport_date_Txt);

                    passportDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
                    passportDateText.setSaveFromParentEnabled(false);
                    passportDateText.setSaveEnabled(true);
                    passportDateText.setText(dateStr);

                    passportDatePicker.init(year, month,
                            day, null);
                }
            };

    /**
     * Same steps for the residence expiry label, with the same overwrite of the shared birth*
     * fields.
     */
    DatePickerCallbacks.DateSetListener residenceDateListener =

            new DatePickerCallbacks.DateSetListener() {

                @Override
                public void onDateSet(DatePicker datepicker, int year, int month, int day) {
                    birthYear = year;
                    birthMonth = month;
                    birthDay = day;
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, birthYear);
                    cal.set(Calendar.MONTH, birthMonth);
                    cal.set(Calendar.DATE, birthDay);
                    String dateStr = DateFormatter.format(AppUtils.formatDate(cal));

                    Logger.info("", "dateStr :::::: " + dateStr);
                    Logger.info("", "year :::::: " + birthYear);
                    Logger.info("", "month :::::: " + birthMonth);
                    Logger.info("", "day :::::: " + birthDay);
                    Logger.info("", ":::::::::::::::" + " :::::: ");

                    residenceDateText = (CustomTextView) rootView.findViewById(R.id.residence_date_Txt);

                    residenceDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
                    residenceDateText.setSaveFromParentEnabled(false);
                    residenceDateText.setSaveEnabled(true);
                    residenceDateText.setText(dateStr);
                    residenceDatePicker.init(year, month,
                            day, null);
                }
            };

    /**
     * Display name of the last picked file. The file branch of uploadAttachment takes the text
     * after its last dot as the extension.
     */
    private String imagePath = "";
    /**
     * Which upload row started the current pick: 1 upload, 2 additional, 3 child image. It is read
     * again in onActivityResult, onFileSelected, uploadAttachment and its posted result, so it
     * must be set before the permission request; 3 also switches uploads to the employee-image
     * calls.
     */
    private int imageTarget;

    /**
     * Registered in a field initialiser, because AndroidX requires registerForActivityResult
     * before the fragment is created; the granted map goes to onPermissionResult.
     */
    ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionResult(result));

    /**
     * Asks the server which of the three upload rows are mandatory and applies the answer to their
     * ticks and styling; submit later uses the same flags to block sending.
     */
    public void loadAttachmentRequirements() {

        ArrayList codes = new ArrayList();
        codes.add(32);
        codes.add(64);
        // ArrayList.toString renders these codes as "[32, 64, 24]" in the attachmentList
        // parameter.
        codes.add(24);

        // Same query shape as every request here: language resource, company, branch, shared key,
        // credentials, platform, then request-specific keys and return=2.
        String inputParameters = getResources().getString(R.string.language) + "&companyCode=" + this.companyCode + "&branchCode=" + this.branchCode + "&sharedKey=" + this.sharedKey + "&employeeCode=" + this.employeeCode + "&password=" + this.employeePassword + "&sourceChannel=" + AppConstants.platform + "&attachmentList=" + codes.toString() + "&return=2";
        String param1 = AppUtils.generateRandomAlphanumeric();
        // A fresh random key encrypts the query; the key goes out encoded as the first two call
        // arguments, beside the ciphertext in param3.
        String param3 = AppUtils.encryptAes(inputParameters, param1);

        HashMap map = sessionManager.getSettingsValues();
        // The local urlSettings shadows the field of the same name.
        String urlSettings = (String) map.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Routes api = ApiClient.createRoutes(getContext(), urlSettings);
        Call<String> call = api.getReqAttachmentsAPI(ParamEncoder.encode(param1), ParamEncoder.encode(param1), param3, companyCode, urlSettings);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // response.body() is null on an HTTP error status, which makes parsing throw
                    // and falls into the catch with the unknown-error dialog.
                    JSONObject ob = new JSONObject(response.body());
                    // Keys "32", "24" and "64" map to the additional attachment, the upload row
                    // and the child image. A missing key throws, leaving flags already read set
                    // and later ones unchanged.
                    attachmentRequired = ob.get("32").toString();
                    uploadRequired = ob.get("24").toString();
                    childImageRequired = ob.get("64").toString();
                    // "1" shows the mandatory tick and styles the row as mandatory; any other
                    // value hides the tick with INVISIBLE, which keeps its space, and styles the
                    // row secondary.
                    if (attachmentRequired.equals("1")) {
                        attachmentCheck.setVisibility(View.VISIBLE);
                        additionalImageView.setItAsMandatory(getActivity());
                    } else {
                        attachmentCheck.setVisibility(View.INVISIBLE);
                        additionalImageView.setItAsSecondary(getActivity());
                    }
                    if (uploadRequired.equals("1")) {
                        certificateCheck.setVisibility(View.VISIBLE);
                        uploadImageView.setItAsMandatory(getActivity());
                    } else {
                        certificateCheck.setVisibility(View.INVISIBLE);
                        uploadImageView.setItAsSecondary(getActivity());
                    }
                    if (childImageRequired.equals("1")) {
                        childImageCheck.setVisibility(View.VISIBLE);
                        childImageView.setItAsMandatory(getActivity());
                    } else {
                        childImageCheck.setVisibility(View.INVISIBLE);
                        childImageView.setItAsSecondary(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // isAdded guards getResources and getChildFragmentManager, which throw once
                    // the fragment has been detached while the request was in flight.
                    if (isAdded()) {
                        try {
                            messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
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

    /**
     * Builds the two gender options locally as a key-to-label map, turns it into sorted JSONItem
     * rows and binds them open. Binding is in finally, so it runs even if building failed.
     */
    public void loadGenderOptions() {

        try {
            Map map1 = new HashMap();
            // Each label goes through LanguageManager.translate with a dictionary resource and a
            // plain string resource.
            map1.put("1", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_male), getResources().getString(R.string.male)));
            map1.put("2", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_female), getResources().getString(R.string.female)));

            JSONObject jobj = new JSONObject(map1);

            genderItems = new JsonParser().parseSortedItems(jobj);
        } catch (Exception e) {
        } finally {
            LeaveActionAdapter adapter2 = new LeaveActionAdapter(genderItems, getActivity(), true);
            genderListView.setAdapter(adapter2);
            genderListView.setVisibility(View.VISIBLE);
            UserSettingsFragment.fitListViewHeight(adapter2, genderListView);
        }
    }

    /**
     * Builds the marital options locally with keys 1, 2, 3 and 5, and binds them open in finally;
     * setDefaultMaritalStatus builds the same labels with keys 0 to 3.
     */
    public void loadMaritalStatusOptions() {

        try {
            Map map1 = new HashMap();
            map1.put("1", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_single), getResources().getString(R.string.single)));
            map1.put("2", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_married), getResources().getString(R.string.married)));
            map1.put("3", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_divorced), getResources().getString(R.string.divorced)));
            map1.put("5", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_widow), getResources().getString(R.string.widow)));

            JSONObject jobj = new JSONObject(map1);

            maritalItems = new JsonParser().parseSortedItems(jobj);
        } catch (Exception e) {
        } finally {
            LeaveActionAdapter adapter2 = new LeaveActionAdapter(maritalItems, getActivity(), true);
            maritalStatusListView.setAdapter(adapter2);
            maritalStatusListView.setVisibility(View.VISIBLE);
            UserSettingsFragment.fitListViewHeight(adapter2, maritalStatusListView);
        }
    }

    /**
     * Fetches a code list for the caller's parameters and binds it open to the country dropdown;
     * the country header passes systemCodeType=23. Binding is in finally, so it runs even when
     * parsing failed.
     */
    public void loadCountryOptions(String inputParameters) {

        String param1 = AppUtils.generateRandomAlphanumeric();
        String param3 = AppUtils.encryptAes(inputParameters, param1);

        HashMap map = sessionManager.getSettingsValues();
        String urlSettings = (String) map.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Routes api = ApiClient.createRoutes(getContext(), urlSettings);
        Call<String> call = api.getSystemCodeTypesAPI(ParamEncoder.encode(param1), ParamEncoder.encode(param1), param3, companyCode, urlSettings);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject ob = new JSONObject(response.body());
                    // parseSortedItems turns the response object's entries into JSONItem rows; the
                    // item click handler reads key and value from the row at the tapped position.
                    fromCountryItems = new JsonParser().parseSortedItems(ob);
                } catch (Exception e) {
                } finally {
                    LeaveActionAdapter adapter2 = new LeaveActionAdapter(fromCountryItems, getActivity(), true);
                    fromCountryListView.setAdapter(adapter2);
                    fromCountryListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(adapter2, fromCountryListView);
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
     * Same as loadCountryOptions for the place-of-birth dropdown, which the header calls with
     * systemCodeType=73.
     */
    public void loadPlaceOfBirthOptions(String inputParameters) {

        String param1 = AppUtils.generateRandomAlphanumeric();
        String param3 = AppUtils.encryptAes(inputParameters, param1);

        HashMap map = sessionManager.getSettingsValues();
        String urlSettings = (String) map.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Routes api = ApiClient.createRoutes(getContext(), urlSettings);
        Call<String> call = api.getSystemCodeTypesAPI(ParamEncoder.encode(param1), ParamEncoder.encode(param1), param3, companyCode, urlSettings);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject ob = new JSONObject(response.body());
                    placeBirthItems = new JsonParser().parseSortedItems(ob);
                } catch (Exception e) {
                } finally {
                    LeaveActionAdapter adapter2 = new LeaveActionAdapter(placeBirthItems, getActivity(), true);
                    placeBirthListView.setAdapter(adapter2);
                    placeBirthListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(adapter2, placeBirthListView);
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
     * Returns true only when both strings are non-empty, both parse as dd/MM/yyyy and str1 is
     * strictly later. Example: ("11/05/2020", "10/05/2020") gives true, equal dates give false,
     * and an empty or unparseable string gives false, which submit treats as a failed marriage
     * check.
     */
    public boolean isDateAfter(String str1, String str2) {
        if (!str1.equals("") && !str2.equals("")) {
            try {
                // android.icu's SimpleDateFormat, available from API 24.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date1 = sdf.parse(str1);
                Date date2 = sdf.parse(str2);

                if (str2.isEmpty()) {
                    return true;
                } else if (date1.after(date2)) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Maps the ids 100, 200, 300 and 400 to the birth, national, passport and residence labels and
     * their listeners, and returns a picker dialog seeded from that label.
     */
    public DialogFragment createDatePicker(int dateId) {
        Calendar cal = Calendar.getInstance();
        switch (dateId) {

            case 100:
                // Seeds from the label's current text when it has any, otherwise from today;
                // AppUtils.parseDate must accept the format the listeners write.
                if (!birthDateText.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(birthDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), birthDateListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            case 200:
                if (!nationalDateText.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(nationalDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), nationalDateListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            case 300:
                if (!passportDateText.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(passportDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), passportDateListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            case 400:
                if (!residenceDateText.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(residenceDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), residenceDateListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
        }
        // Any other id gives null; the click handlers pass only the four ids above.
        return null;
    }

    /**
     * Builds the same two options as loadGenderOptions and preselects the first sorted row: its
     * value becomes the label, its key genderCode, and its key parsed as int the tag. Keys must be
     * numeric, and an empty list would throw on get(0). The list is bound closed, and because
     * genderItems is now non-null the header tap only toggles it.
     */
    public final void setDefaultGender() {
        Map map1 = new HashMap();
        map1.put("1", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_male), getResources().getString(R.string.male)));
        map1.put("2", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_female), getResources().getString(R.string.female)));

        JSONObject jobj = new JSONObject(map1);

        genderItems = new JsonParser().parseSortedItems(jobj);

        genderText.setText(((JSONItem) genderItems.get(0)).getValue());
        genderCode = ((JSONItem) genderItems.get(0)).getKey();
        genderText.setTag(Integer.parseInt(((JSONItem) genderItems.get(0)).getKey()));
        LeaveActionAdapter adapter2 = new LeaveActionAdapter(genderItems, getActivity(), true);
        genderListView.setAdapter(adapter2);
        genderListView.setVisibility(View.GONE);
        UserSettingsFragment.fitListViewHeight(adapter2, genderListView);
    }

    /**
     * Same preselection for marital status with keys 0 to 3; once this has run, maritalItems is
     * non-null and the header tap only toggles the list.
     */
    public final void setDefaultMaritalStatus() {
        Map map1 = new HashMap();
        map1.put("0", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_single), getResources().getString(R.string.single)));
        map1.put("1", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_married), getResources().getString(R.string.married)));
        map1.put("2", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_divorced), getResources().getString(R.string.divorced)));
        map1.put("3", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_widow), getResources().getString(R.string.widow)));

        JSONObject jobj = new JSONObject(map1);

        maritalItems = new JsonParser().parseSortedItems(jobj);

        maritalStatusText.setText(((JSONItem) maritalItems.get(0)).getValue());
        maritalStatusCode = ((JSONItem) maritalItems.get(0)).getKey();
        maritalStatusText.setTag(Integer.parseInt(((JSONItem) maritalItems.get(0)).getKey()));
        LeaveActionAdapter adapter2 = new LeaveActionAdapter(maritalItems, getActivity(), true);
        maritalStatusListView.setAdapter(adapter2);
        maritalStatusListView.setVisibility(View.GONE);
        UserSettingsFragment.fitListViewHeight(adapter2, maritalStatusListView);
    }

    /**
     * Fetches the employee's wives as a JSON array of objects with wife_id, wife_name and
     * marry_date. The rows are bound with fitListHeightMax5, and the first entry is preselected as
     * leaveTypeText, wifeId and marryDate for the submit check.
     */
    public final void loadWifeList() {

        String inputParameters = getResources().getString(R.string.language) + "&companyCode=" + this.companyCode + "&branchCode=" + this.branchCode + "&sharedKey=" + this.sharedKey + "&employeeCode=" + this.employeeCode + "&password=" + this.employeePassword + "&sourceChannel=" + AppConstants.platform + "&return=2";
        String param1 = AppUtils.generateRandomAlphanumeric();
        String param3 = AppUtils.encryptAes(inputParameters, param1);

        HashMap map = sessionManager.getSettingsValues();
        String urlSettings = (String) map.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Routes api = ApiClient.createRoutes(getContext(), urlSettings);
        Call<String> call = api.getEmpWifesAPI(ParamEncoder.encode(param1), ParamEncoder.encode(param1), param3, companyCode, urlSettings);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // The list is created before parsing, so after any response wifeItems is
                    // non-null, even when it ends up empty.
                    wifeItems = new ArrayList<JSONItem>();
                    JSONArray jsonArray = new JSONArray(response.body());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject explrObject = jsonArray.getJSONObject(i);
                        String wife_id = explrObject.getString("wife_id");
                        String wife_name = explrObject.getString("wife_name");
                        String marry_date = explrObject.getString("marry_date");
                        // JSONItem(key, value, text): the text slot carries marry_date, read back
                        // later with getText().
                        wifeItems.add(new JSONItem(wife_id, wife_name, marry_date));
                    }

                    LeaveActionAdapter adapter2 = new LeaveActionAdapter(wifeItems, getActivity(), true);
                    leaveTypeListView.setAdapter(adapter2);
                    fitListHeightMax5(adapter2, leaveTypeListView);
                    // An empty array throws on get(0) inside the try, so nothing is preselected
                    // and wifeId and marryDate keep earlier values; a non-numeric wife_id throws
                    // at parseInt after wifeId is set but before marryDate.
                    leaveTypeText.setText(((JSONItem) wifeItems.get(0)).getValue());
                    wifeId = ((JSONItem) wifeItems.get(0)).getKey();
                    leaveTypeText.setTag(Integer.parseInt(((JSONItem) wifeItems.get(0)).getKey()));
                    marryDate = ((JSONItem) wifeItems.get(0)).getText();
                    leaveTypeListView.setVisibility(View.GONE);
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
     * Runs after onCreateView, so restored values replace the defaults set there, such as today's
     * birth date. The wife-list response requested in onCreateView can still arrive later and
     * reset leaveTypeText, wifeId and marryDate to the first wife.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            birthDateText.setText(savedInstanceState.getString("dateTextView"));
            birthDate = savedInstanceState.getString("dateTextView");
            nationalDateText.setText(savedInstanceState.getString("national_code_date_textView"));
            reason.setText(savedInstanceState.getString("reasonEdTextView"));
            uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));
            birthDay = savedInstanceState.getInt("day");
            birthMonth = savedInstanceState.getInt("month");
            birthYear = savedInstanceState.getInt("year");
            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");
            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");
            // wifeId and the wife list are saved under the keys "transactionInternalType" and
            // "leaveSystemCodes".
            wifeId = savedInstanceState.getString("transactionInternalType");
            if (savedInstanceState.containsKey("leaveSystemCodes")) {
                wifeItems = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                LeaveActionAdapter adapter2 = new LeaveActionAdapter(wifeItems, getActivity(), true);
                leaveTypeListView.setAdapter(adapter2);
                fitListHeightMax5(adapter2, leaveTypeListView);
            }
            // cameraUri is restored so that onConfigurationChanged and the next save have it.
            if (savedInstanceState.getString("imageUri") != null) {
                cameraUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    /**
     * Runs on startUpload's worker thread. The ImageUploader call blocks and returns the server's
     * JSON text, and every view update is posted to the main looper. src and imageTarget pick the
     * call: "camera" uploads as JPEG, "gallery" passes ext, and the file branch takes the
     * extension from imagePath, with target 3 always using the employee-image variant. An
     * exception leaves attachmentType empty.
     */
    private void uploadAttachment(String from, String src, String ext) {
        // Bound to the main looper, so it can be created here on the worker thread and still run
        // its posts on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

        String attachmentType = "";

        try {
            // Camera and gallery picks go through the image upload calls whatever their type.
            if (src.equals("camera")) {
                if (imageTarget == 3) {
                    attachmentType = ImageUploader.uploadEmployeeImageJpg(imageUri, getActivity(),
                            urlSettings, userData, true);
                } else {
                    attachmentType = ImageUploader.uploadImageJpg(imageUri, getActivity(),
                            urlSettings, userData, true);
                }
            } else if (src.equals("gallery")) {
                if (imageTarget == 3) {
                    attachmentType = ImageUploader.uploadEmployeeImageNamed(imageUri, getActivity(),
                            urlSettings, userData, false, ext);
                } else {
                    attachmentType = ImageUploader.uploadImageWithFallback(imageUri, getActivity(),
                            urlSettings, userData, false, ext);
                }
            } else if (from.equals(fileType)) {
                if (imageTarget == 3) {
                    attachmentType = ImageUploader.uploadEmployeeImage(imageUri, getActivity(),
                            urlSettings, userData, imagePath.substring(imagePath.lastIndexOf(".") + 1));
                } else {
                    attachmentType = ImageUploader.uploadProfileImage(imageUri, getActivity(),
                            urlSettings, userData, imagePath.substring(imagePath.lastIndexOf(".") + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Effectively final copy for the lambda, since attachmentType is reassigned above.
        String finalAttachmentType = attachmentType;
        mainHandler.post(() -> {
            loadingImage.setVisibility(View.GONE);
            try {
                if (finalAttachmentType != null && finalAttachmentType.length() >= 0) {
                    // Expects a JSON object with "status" and, on success, "fileName"; the empty
                    // string left by a failed upload makes this throw JSONException, answered with
                    // the unknown-error dialog.
                    JSONObject js = new JSONObject(finalAttachmentType);
                    String statusCode = js.getString("status");
                    if (!statusCode.equals("1")) {
                        String message = js.getString("status");
                        messageDialog = new MessageDialog(getActivity(), message, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        uploadImageText.setText("");
                    } else {
                        // The returned name is stored for the target row; submit sends these
                        // server-side names, not the local files.
                        if (js.has("fileName")) {
                            if (imageTarget == 1) {
                                uploadFileName = js.getString("fileName");
                            } else if (imageTarget == 2) {
                                additionalFileName = js.getString("fileName");
                            } else if (imageTarget == 3) {
                                childFileName = js.getString("fileName");
                            }
                        }
                        try {
                            // Labels show the stored name without its first ten characters; a
                            // shorter name throws StringIndexOutOfBoundsException, caught here,
                            // and the stored name is kept.
                            if (imageTarget == 1) {
                                uploadImageText.setText(uploadFileName.substring(10));
                            } else if (imageTarget == 2) {
                                additionalImageText.setText(additionalFileName.substring(10));
                            } else if (imageTarget == 3) {
                                childImageText.setText(childFileName.substring(10));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
                uploadImageText.setText("");
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    if (isAdded()) {
                        messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception ex) {

                }
            }
        });

        // Posted after the result runnable on the same main queue, so it runs once the result has
        // been handled; onUploadFinished has an empty body.
        mainHandler.post(() -> onUploadFinished());
    }

    /**
     * Handles three request codes: 100 is the camera capture, CropImage's request code is a crop
     * result, and 200 is a file or gallery pick. setLocale runs first, before any label text is
     * set here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppUtils.setLocale(getActivity());

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                File mMediaFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!mMediaFolder.exists()) {
                    if (!mMediaFolder.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                // Path rebuilt from the stored capture name, the same file the camera was told to
                // write.
                final File mImageFile = new File(mMediaFolder.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                if (mImageFile.exists()) {
                    imageUri = cameraUri = Uri.fromFile(mImageFile);
                    try {
                        // With no connection a dialog is shown and nothing is uploaded; the
                        // captured file stays on disk.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }

                        if (imageTarget == 1) {
                            // For the name stored by showImageSourceDialog, "Capture_" plus random
                            // text plus ".jpg", dropping ten characters removes the
                            // eight-character prefix and the first two random characters.
                            uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        } else if (imageTarget == 2) {
                            additionalImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        } else if (imageTarget == 3) {
                            childImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        }

                        startUpload(imageType, "camera", "jpg");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
                // The camera branch returns whether or not the file existed; errors in it show a
                // toast and return as well.
                return;
            } catch (Exception e) {

                try {

                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();

                }
            }
        }
        // A successful crop uploads the cropped image through the "camera" path as JPEG; its label
        // still comes from the stored capture name.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.getUri();
                try {
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    if (imageTarget == 1) {
                        uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    } else if (imageTarget == 2) {
                        additionalImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    } else if (imageTarget == 3) {
                        childImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    }

                    startUpload(imageType, "camera", "jpg");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the exception is only printed; imageUri and the labels are left
                // unchanged.
                Exception error = result.getError();

                error.printStackTrace();
            }
        }
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // A null intent on a successful result shows a toast and stops, since there is no URI
            // to process.
            if (intent == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }

            // mImagePicker was built with this fragment as its FileSelectionListener; processUri
            // receives the picked URI and the running SDK level.
            mImagePicker.processUri(intent.getData(), Build.VERSION.SDK_INT);
        }
    }

    /**
     * Fragments receive this only when the activity handles configuration changes itself. It
     * relabels the upload row from cameraUri's file name, whichever row or source was used last.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        uploadLabel = AppUtils.getUriFileName(cameraUri,
                getActivity());
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageText.setText(uploadLabel);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadLabel);
    }

    /**
     * Inflates the form, reads settings and credentials, finds every view, wires the dropdowns,
     * date pickers, upload rows and submit, and starts the requirement and wife-list requests.
     * Listeners that open dialogs use getChildFragmentManager, which matches the tag lookups done
     * on recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_new_baby_layout, container, false);
        firstNameRequiredAr = (ImageView) rootView.findViewById(R.id.firstNameRequiredAr);
        firstNameRequiredEn = (ImageView) rootView.findViewById(R.id.firstNameRequiredEn);
        lastNameRequiredAr = (ImageView) rootView.findViewById(R.id.lastNameRequiredAr);
        lastNameRequiredEn = (ImageView) rootView.findViewById(R.id.lastNameRequiredEn);

        // The picker gets the activity twice and this fragment as its selection listener.
        mImagePicker = new ImagePicker(getActivity(), NewBabyFragment.this, getActivity());

        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        UserLogin ul = AppUtils.getUserLogin(getActivity());
        // "1" marks the Ar first and last names required, "2" the En ones, "3" both; any other
        // value leaves the layout's default visibility. Submit checks the same fields under the
        // same values.
        if (ul.getDescriptionRequired().equals("1")) {
            firstNameRequiredAr.setVisibility(View.VISIBLE);
            lastNameRequiredAr.setVisibility(View.VISIBLE);
            firstNameRequiredEn.setVisibility(View.INVISIBLE);
            lastNameRequiredEn.setVisibility(View.INVISIBLE);
        } else if (ul.getDescriptionRequired().equals("2")) {
            firstNameRequiredAr.setVisibility(View.INVISIBLE);
            lastNameRequiredAr.setVisibility(View.INVISIBLE);
            firstNameRequiredEn.setVisibility(View.VISIBLE);
            lastNameRequiredEn.setVisibility(View.VISIBLE);
        } else if (ul.getDescriptionRequired().equals("3")) {
            firstNameRequiredAr.setVisibility(View.VISIBLE);
            lastNameRequiredAr.setVisibility(View.VISIBLE);
            firstNameRequiredEn.setVisibility(View.VISIBLE);
            lastNameRequiredEn.setVisibility(View.VISIBLE);
        }

        sessionManager = new LocalStore(getActivity());
        HashMap<String, String> settings = sessionManager.getSettingsValues();

        // A null settings or login map leaves these codes null, and the request strings then carry
        // the text "null".
        if (settings != null) {

            companyCode = settings.get("companyCode");

            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        HashMap<String, String> loginValues = sessionManager.getLoginValues();
        if (loginValues != null) {

            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");

        }

        // Built after both maps are read, so it carries whatever values were found there.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // Needs loadingImage, found on the previous line. Its callback reads the check icons and
        // upload rows assigned further down; with callbacks delivered on the main thread it runs
        // only after this method returns.
        loadAttachmentRequirements();

        int accentColor = AppUtils.getThemeColor(getActivity(), true);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}   // checked
                },
                new int[]{
                        accentColor,
                        accentColor
                }
        );
        LinearLayout leaveTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearLayout);

        leaveTypeText = (CustomTextView) rootView.findViewById(R.id.leaveTypeTxt);
        leaveTypeListView = (ListView) rootView.findViewById(R.id.leaveTypeListView);

        mandatoryCheck = (ImageView) rootView.findViewById(R.id.checkmandotory);
        attachmentCheck = (ImageView) rootView.findViewById(R.id.checkmandotory_addition_attachment);
        certificateCheck = (ImageView) rootView.findViewById(R.id.checkmandotory_certificate);
        childImageCheck = (ImageView) rootView.findViewById(R.id.checkmandotory_child_image);


        attachCheck = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        reasonCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryReason);

        uploadImageIcon = (ImageView) rootView.findViewById(R.id.uoloadImage);
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        additionalImageIcon = (ImageView) rootView.findViewById(R.id.additionalattachmentImage);
        additionalImageText = (CustomTextView) rootView.findViewById(R.id.additionalattachmentImageTxt);

        childImageIcon = (ImageView) rootView.findViewById(R.id.childbirthImage);
        childImageText = (CustomTextView) rootView.findViewById(R.id.childImageTxt);

        fromCountryLayout = (LinearLayout) rootView.findViewById(R.id.fromCountryLinearLayout);
        fromCountryListView = (ListView) rootView.findViewById(R.id.fromCountryListView);
        fromCountryText = (CustomTextView) rootView.findViewById(R.id.fromCountryTextView);

        placeBirthLayout = (LinearLayout) rootView.findViewById(R.id.placebirthLinearLayout);
        placeBirthListView = (ListView) rootView.findViewById(R.id.placebirthListView);
        placeBirthText = (CustomTextView) rootView.findViewById(R.id.placebirthTextView);

        maritalStatusLayout = (LinearLayout) rootView.findViewById(R.id.martialstatusLinearLayout);
        maritalStatusListView = (ListView) rootView.findViewById(R.id.martialstatusListView);
        maritalStatusText = (CustomTextView) rootView.findViewById(R.id.martialstatusTextView);

        genderLayout = (LinearLayout) rootView.findViewById(R.id.genderLinearLayout);
        genderListView = (ListView) rootView.findViewById(R.id.genderListView);
        genderText = (CustomTextView) rootView.findViewById(R.id.genderTextView);

        leaveTypeBorderLayout = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearborder);

        // Row i indexes fromCountryItems, the list the adapter was built from. The key becomes
        // nationalityCode and, parsed as int, the label's tag, so keys must be numeric.
        fromCountryListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                fromCountryText.setText(((JSONItem) fromCountryItems.get(i)).getValue());
                nationalityCode = ((JSONItem) fromCountryItems.get(i)).getKey();
                fromCountryText.setTag(Integer.parseInt(((JSONItem) fromCountryItems.get(i)).getKey()));
                fromCountryListView.setVisibility(View.GONE);
            }
        });

        placeBirthListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                placeBirthText.setText(((JSONItem) placeBirthItems.get(i)).getValue());
                placeOfBirthCode = ((JSONItem) placeBirthItems.get(i)).getKey();
                placeBirthText.setTag(Integer.parseInt(((JSONItem) placeBirthItems.get(i)).getKey()));
                placeBirthListView.setVisibility(View.GONE);
            }
        });

        maritalStatusListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                maritalStatusText.setText(((JSONItem) maritalItems.get(i)).getValue());
                // maritalStatusCode is the tapped position as text while the tag holds the row's
                // key; setDefaultMaritalStatus sets the code from the first row's key instead.
                maritalStatusCode = String.valueOf(i);
                maritalStatusText.setTag(Integer.parseInt(((JSONItem) maritalItems.get(i)).getKey()));
                maritalStatusListView.setVisibility(View.GONE);
            }
        });

        genderListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                genderText.setText(((JSONItem) genderItems.get(i)).getValue());
                genderCode = ((JSONItem) genderItems.get(i)).getKey();
                genderText.setTag(Integer.parseInt(((JSONItem) genderItems.get(i)).getKey()));
                genderListView.setVisibility(View.GONE);
            }
        });
        // One-element arrays give the anonymous listeners final references to the two background
        // views.
        final View[] rootView2 = new View[1];
        final View[] scrollView = new View[1];
        rootView2[0] = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        scrollView[0] = rootView.findViewById(R.id.scroll);

        // Each header tap first closes the other dropdowns so at most one list is open.
        fromCountryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                maritalStatusListView.setVisibility(View.GONE);
                genderListView.setVisibility(View.GONE);
                // The country and place-of-birth headers build the same query and differ only in
                // systemCodeType.
                String inputParameters1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&" + "systemCodeType=23&return=2";

                // The first tap fetches and opens the list; later taps only toggle it, so options
                // are fetched once per fragment instance.
                if (fromCountryItems == null) {
                    loadCountryOptions(inputParameters1);
                } else {
                    if (fromCountryListView.getVisibility() == View.GONE) {
                        fromCountryListView.setVisibility(View.VISIBLE);
                    } else {
                        fromCountryListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        placeBirthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                maritalStatusListView.setVisibility(View.GONE);
                genderListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                String inputParameters1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&" + "systemCodeType=73&return=2";

                if (placeBirthItems == null) {
                    loadPlaceOfBirthOptions(inputParameters1);
                } else {
                    if (placeBirthListView.getVisibility() == View.GONE) {
                        placeBirthListView.setVisibility(View.VISIBLE);
                    } else {
                        placeBirthListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        maritalStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                placeBirthListView.setVisibility(View.GONE);
                genderListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);

                if (maritalItems == null) {
                    loadMaritalStatusOptions();
                } else {
                    if (maritalStatusListView.getVisibility() == View.GONE) {
                        maritalStatusListView.setVisibility(View.VISIBLE);
                    } else {
                        maritalStatusListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                placeBirthListView.setVisibility(View.GONE);
                maritalStatusListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);

                if (genderItems == null) {
                    loadGenderOptions();
                } else {
                    if (genderListView.getVisibility() == View.GONE) {
                        genderListView.setVisibility(View.VISIBLE);
                    } else {
                        genderListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A tap on the background, either the parent view or the scroll view, closes every
        // dropdown and hides the keyboard.
        rootView2[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                placeBirthListView.setVisibility(View.GONE);
                maritalStatusListView.setVisibility(View.GONE);
                genderListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        scrollView[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                placeBirthListView.setVisibility(View.GONE);
                maritalStatusListView.setVisibility(View.GONE);
                genderListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        leaveTypeListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the enclosing scroll container from taking the gesture so the inner list
                // can scroll; returning false lets the list handle the touch as usual.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        fromCountryListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        placeBirthListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });

        leaveTypeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // Row i indexes wifeItems. A value containing "desc" is reduced through
                // RequestJsonParser.getDesc, and an empty value is shown as one space.
                String content = ((JSONItem) wifeItems.get(i)).getValue();
                if (content.contains("desc")) {
                    content = RequestJsonParser.getDesc(content);
                }
                if (content.equals("")) {
                    content = " ";
                }
                leaveTypeText.setText(content);
                wifeId = ((JSONItem) wifeItems.get(i)).getKey();
                leaveTypeListView.setVisibility(View.GONE);
                // Selecting a row updates the label, wifeId and marryDate together, so the
                // marriage check uses the chosen wife's date.
                marryDate = ((JSONItem) wifeItems.get(i)).getText();
            }
        });

        leaveTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fromCountryListView.setVisibility(View.GONE);
                placeBirthListView.setVisibility(View.GONE);
                maritalStatusListView.setVisibility(View.GONE);
                genderListView.setVisibility(View.GONE);
                fromCountryListView.setVisibility(View.GONE);
                // With no connection a dialog is shown and the tap stops, even when the list is
                // already loaded and would only toggle.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                // wifeItems is null until some wife-list response arrives, for example after
                // loadWifeList failed; this tap then fetches again.
                if (wifeItems == null) {
                    String inputParameters1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&return=2";
                    String param1 = AppUtils.generateRandomAlphanumeric();
                    String param3 = AppUtils.encryptAes(inputParameters1, param1);

                    HashMap map1 = sessionManager.getSettingsValues();
                    String urlSettings1 = (String) map1.get("urlSettings");

                    loadingImage.setVisibility(View.VISIBLE);
                    Routes api1 = ApiClient.createRoutes(getContext(), urlSettings1);
                    Call<String> call1 = api1.getEmpWifesAPI(ParamEncoder.encode(param1), ParamEncoder.encode(param1), param3, companyCode, urlSettings1);

                    call1.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            loadingImage.setVisibility(View.GONE);
                            try {
                                wifeItems = new ArrayList<JSONItem>();
                                JSONArray jsonArray = new JSONArray(response.body());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject explrObject = jsonArray.getJSONObject(i);
                                    String wife_id = explrObject.getString("wife_id");
                                    String wife_name = explrObject.getString("wife_name");
                                    String marry_date = explrObject.getString("marry_date");
                                    // marryDate is overwritten for each entry, so after the loop
                                    // it holds the last wife's date, while leaveTypeText and
                                    // wifeId are not changed here.
                                    marryDate = marry_date;
                                    wifeItems.add(new JSONItem(wife_id, wife_name, marry_date));
                                }

                                LeaveActionAdapter adapter2 = new LeaveActionAdapter(wifeItems, getActivity(), true);
                                leaveTypeListView.setAdapter(adapter2);
                                BaseListFragment.fitListHeightMax5(adapter2, leaveTypeListView);
                                // Toggles after binding, so the tap that triggered the fetch opens
                                // a closed list.
                                if (leaveTypeListView.getVisibility() == View.GONE) {
                                    leaveTypeListView.setVisibility(View.VISIBLE);
                                } else {
                                    leaveTypeListView.setVisibility(View.GONE);
                                }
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

                } else {
                    if (leaveTypeListView.getVisibility() == View.GONE) {
                        leaveTypeListView.setVisibility(View.VISIBLE);
                    } else {
                        leaveTypeListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        birthDatePicker = new CustomDatePicker(getActivity());
        nationalDatePicker = new CustomDatePicker(getActivity());
        passportDatePicker = new CustomDatePicker(getActivity());
        residenceDatePicker = new CustomDatePicker(getActivity());

        dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        LinearLayout nationaldateLayout = (LinearLayout) rootView.findViewById(R.id.nationaldateLinearLayout);
        LinearLayout passportdateLayout = (LinearLayout) rootView.findViewById(R.id.passportdateLinearLayout);
        LinearLayout residencedateLayout = (LinearLayout) rootView.findViewById(R.id.residencedateLinearLayout);

        birthDateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        birthDateText.setSaveFromParentEnabled(false);
        birthDateText.setSaveEnabled(true);
        nationalDateText = (CustomTextView) rootView.findViewById(R.id.national_code_date_Txt);
        nationalDateText.setSaveFromParentEnabled(false);
        nationalDateText.setSaveEnabled(true);
        passportDateText = (CustomTextView) rootView.findViewById(R.id.passport_date_Txt);
        passportDateText.setSaveFromParentEnabled(false);
        passportDateText.setSaveEnabled(true);
        residenceDateText = (CustomTextView) rootView.findViewById(R.id.residence_date_Txt);
        residenceDateText.setSaveFromParentEnabled(false);
        residenceDateText.setSaveEnabled(true);

        // The birth label and birthDate default to today, while birthDay, birthMonth and birthYear
        // keep their field defaults until a date is picked.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(new Date());

        birthDateText.setText(DateFormatter.format(AppUtils.formatDate(newCalendar)));
        birthDate = DateFormatter.format(AppUtils.formatDate(newCalendar));

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDatePicker(100).show(getChildFragmentManager(), "date");
            }
        });

        // With the flag "1" each expiry label is filled from ul.getResignation_to_date() and no
        // click listener is attached, so its picker cannot be opened; submit sends that text.
        if (ul.getDisable_resignation_to_date().equals("1")) {
            nationalDateText.setText(ul.getResignation_to_date());
        } else {
            nationaldateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDatePicker(200).show(getChildFragmentManager(), "nationalDate");
                }
            });
        }
        if (ul.getDisable_resignation_to_date().equals("1")) {
            passportDateText.setText(ul.getResignation_to_date());
        } else {
            passportdateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDatePicker(300).show(getChildFragmentManager(), "passportDate");
                }
            });
        }
        if (ul.getDisable_resignation_to_date().equals("1")) {
            residenceDateText.setText(ul.getResignation_to_date());
        } else {
            residencedateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDatePicker(400).show(getChildFragmentManager(), "residenceDate");
                }
            });
        }

        // The listeners are objects of this fragment instance. A picker dialog recreated by the
        // fragment manager is therefore found by its field's tag and pointed at that field's
        // listener of the new instance.
        if (savedInstanceState != null) {
            DialogFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");

            if (dateFragment != null) {
                ((DatePickerFragment) dateFragment).setDateSetListener(birthDateListener);
            }
        }

        if (savedInstanceState != null) {
            DialogFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("nationalDate");

            if (dateFragment != null) {
                ((DatePickerFragment) dateFragment).setDateSetListener(nationalDateListener);
            }
        }

        if (savedInstanceState != null) {
            DialogFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("passportDate");

            if (dateFragment != null) {
                ((DatePickerFragment) dateFragment).setDateSetListener(passportDateListener);
            }
        }

        if (savedInstanceState != null) {
            DialogFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("residenceDate");

            if (dateFragment != null) {
                ((DatePickerFragment) dateFragment).setDateSetListener(residenceDateListener);
            }
        }

        if (savedInstanceState != null) {
            DialogFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("residenceDate");

            if (dateFragment != null) {
                ((DatePickerFragment) dateFragment)
                        .setDateSetListener(residenceDateListener);
            }
        }

        // The three upload rows are found here, after loadAttachmentRequirements was started; its
        // callback can only run once this method has returned.
        uploadImageView = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);
        additionalImageView = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.additionalattachmentImageLinearLayout);
        childImageView = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.childImageLinearLayout);

        attachmentMandatoryLayout = (LinearLayout) rootView.findViewById(R.id.additionalattachmentImageLinearLayoutmand);
        // childImageLayout is the same view as childImageView; submit borders its parent.
        childImageLayout = (LinearLayout) rootView.findViewById(R.id.childImageLinearLayout);
        certificateMandatoryLayout = (LinearLayout) rootView.findViewById(R.id.certificateLayoutmand);

        // imageTarget is set before the permission flow because every later callback reads it.
        // From API 23 permissions are checked at runtime; below that they are granted at install
        // and the source dialog opens directly.
        uploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTarget = 1;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestImagePermission(getActivity());
                } else {

                    imageTarget = 1;
                    showImageSourceDialog();
                }
            }
        });

        additionalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTarget = 2;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestImagePermission(getActivity());
                } else {

                    imageTarget = 2;
                    showImageSourceDialog();

                }
            }
        });

        childImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTarget = 3;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestImagePermission(getActivity());
                } else {

                    imageTarget = 3;
                    showImageSourceDialog();

                }

            }
        });
        // These watchers only clear the missing-value border once the wife or birth-date label
        // gets text; submit is what sets it.
        leaveTypeText.addTextChangedListener(new RequiredFieldWatcher(leaveTypeText, leaveTypeLinearLayout));
        birthDateText.addTextChangedListener(new RequiredFieldWatcher(birthDateText, dateLayout));

        LinearLayout LinearLayout_reason = (LinearLayout) rootView.findViewById((R.id.LinearLayout_reason));
        reason = (CustomEditTextView2) rootView.findViewById((R.id.resonEdtTxt));

        babyNameEn = (CustomEditTextView2) rootView.findViewById((R.id.baby_name_e));
        babyLastNameEn = (CustomEditTextView2) rootView.findViewById((R.id.baby_last_name_e));
        babySecondNameEn = (CustomEditTextView2) rootView.findViewById((R.id.baby_second_name_e));
        babyThirdNameEn = (CustomEditTextView2) rootView.findViewById((R.id.baby_third_name_e));
        babyNameAr = (CustomEditTextView2) rootView.findViewById((R.id.baby_name_a));
        babyLastNameAr = (CustomEditTextView2) rootView.findViewById((R.id.baby_last_name_a));
        babySecondNameAr = (CustomEditTextView2) rootView.findViewById((R.id.baby_second_name_a));
        babyThirdNameAr = (CustomEditTextView2) rootView.findViewById((R.id.baby_third_name_a));

        nationalCode = (CustomEditTextView2) rootView.findViewById((R.id.national_code));
        passportNumber = (CustomEditTextView2) rootView.findViewById((R.id.passport_number));
        residenceNumber = (CustomEditTextView2) rootView.findViewById((R.id.residence_number));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);



        // Validates first and shows a single required-fields dialog for any miss, then checks
        // connectivity and the marriage date, and only then builds and sends the encrypted
        // request.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A tap while a message dialog is visible is ignored, so repeated taps under an
                // open dialog send nothing.
                Boolean isShown = false;
                if (messageDialog != null && messageDialog.isVisible()) {
                    isShown = true;

                }
                if (!isShown) {
                    isSubmitting = false;

                    boolean resonIsRequired = false;

                    // Each failed check gives the row's parent the createBorderDrawable border and
                    // sets the flag, and each passing check restores salary_year_border, so every
                    // row is re-evaluated on every tap.
                    if (attachmentRequired.equals("1") && additionalFileName.trim().length() == 0) {
                        ((ViewGroup) additionalImageView.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        resonIsRequired = true;
                    } else {
                        ((ViewGroup) additionalImageView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (uploadRequired.equals("1") && uploadFileName.trim().length() == 0) {
                        ((ViewGroup) uploadImageView.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        resonIsRequired = true;
                    } else {
                        ((ViewGroup) uploadImageView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (childImageRequired.equals("1") && childFileName.trim().length() == 0) {
                        ((ViewGroup) childImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        resonIsRequired = true;
                    } else {
                        ((ViewGroup) childImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // The birth label defaults to today, so this fails only when the label has
                    // been emptied.
                    if (birthDateText.getText().length() == 0) {
                        ((ViewGroup) dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        resonIsRequired = true;
                    } else {
                        ((ViewGroup) dateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }



                    // Same value-to-field mapping as the required markers: "1" Ar names, "2" En
                    // names, "3" all four.
                    if (ul.getDescriptionRequired().equals("1")) {
                        if (babyLastNameAr.getText().length() == 0) {
                            babyLastNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyLastNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (babyNameAr.getText().length() == 0) {
                            babyNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }
                    else if (ul.getDescriptionRequired().equals("2")) {
                        if (babyLastNameEn.getText().length() == 0) {
                            babyLastNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyLastNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (babyNameEn.getText().length() == 0) {
                            babyNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }
                    else if (ul.getDescriptionRequired().equals("3")) {
                        if (babyLastNameAr.getText().length() == 0) {
                            babyLastNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyLastNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (babyNameAr.getText().length() == 0) {
                            babyNameAr.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyNameAr.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (babyLastNameEn.getText().length() == 0) {
                            babyLastNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyLastNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (babyNameEn.getText().length() == 0) {
                            babyNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            resonIsRequired = true;
                        } else {
                            babyNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }
                    // Any miss shows one dialog and stops before the connectivity check.
                    if (resonIsRequired) {
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "popup");
                        isSubmitting = true;
                        return;
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date());
                    Calendar cal1 = Calendar.getInstance();
                    cal1.set(Calendar.YEAR, birthYear);
                    cal1.set(Calendar.MONTH, birthMonth);
                    cal1.set(Calendar.DATE, birthDay);
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        isSubmitting = true;
                        return;
                    }

                    String birthCertNotes = "";
                    try {
                        // Notes are trimmed and passed through TextSanitizer; if either call
                        // throws, the notes go out as an empty string.
                        birthCertNotes = reason.getTextValue().trim();
                        birthCertNotes = TextSanitizer.sanitize(birthCertNotes);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs only when the selected wife has a non-empty marriage date. birthDate
                    // must be strictly after marryDate: a birth of 10/05/2020 against a marriage
                    // of 10/05/2020 fails, 11/05/2020 passes, and unparseable text also fails.
                    if (marryDate != null && (!marryDate.isEmpty() || !marryDate.equals(""))) {
                        if (birthDate == null || !isDateAfter(birthDate, marryDate)) {
                            messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.BIRTH_BEFORE_MARRIAGE), 2);
                            messageDialog.show(getChildFragmentManager(), "popup");
                            isSubmitting = true;
                            return;
                        }
                    }

                    // These repaint the En name borders again without blocking the request.
                    if (babyLastNameEn.getText().length() == 0) {
                        babyLastNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));

                    } else {
                        babyLastNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (babyNameEn.getText().length() == 0) {
                        babyNameEn.setBackground(AppUtils.createBorderDrawable(getActivity()));

                    } else {
                        babyNameEn.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // Dates are taken from the label texts and passed through DateFormatter before
                    // sending.
                    String birth_date = DateFormatter.format(birthDateText.getText().toString());
                    String residence_expiry_date = DateFormatter.format(residenceDateText.getText().toString());
                    String passport_expire_date = DateFormatter.format(passportDateText.getText().toString());
                    String national_expire_date = DateFormatter.format(nationalDateText.getText().toString());
                    // Carries the stored server-side file names, the selected codes and the typed
                    // fields; the whole string is encrypted below and goes out only inside param3.
                    String inputParameters1 = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&birth_date=" + birth_date + "&sourceChannel=" + AppConstants.platform + "&Attachments_path=" + uploadFileName + "&new_baby_attach=" + additionalFileName + "&photo_name=" + childFileName + "&baby_name_e=" + babyNameEn.getTextValue() + "&baby_last_name_e=" + babyLastNameEn.getTextValue() + "&baby_second_name_e=" + babySecondNameEn.getTextValue() + "&baby_third_name_e=" + babyThirdNameEn.getTextValue() + "&baby_name_a=" + babyNameAr.getTextValue() + "&baby_last_name_a=" + babyLastNameAr.getTextValue() + "&baby_second_name_a=" + babySecondNameAr.getTextValue() + "&baby_third_name_a=" + babyThirdNameAr.getTextValue() + "&residence_expiry_date=" + residence_expiry_date + "&passport_expire_date=" + passport_expire_date + "&national_expire_date=" + national_expire_date + "&national_code=" + nationalCode.getTextValue() + "&passport_number=" + passportNumber.getTextValue() + "&residence_number=" + residenceNumber.getTextValue() + "&photo_name=" + childFileName + "&wife_id=" + wifeId + "&nationality=" + nationalityCode + "&place_of_birth=" + placeOfBirthCode + "&sex=" + genderCode + "&marital_status_flag=" + maritalStatusCode + "&notes=" + birthCertNotes + "&return=2";

                    String param1 = AppUtils.generateRandomAlphanumeric();
                    String param3 = AppUtils.encryptAes(inputParameters1, param1);

                    HashMap map = sessionManager.getSettingsValues();
                    String urlSettings = (String) map.get("urlSettings");

                    loadingImage.setVisibility(View.VISIBLE);
                    Routes api = ApiClient.createRoutes(getContext(), urlSettings);
                    Call<String> call = api.addNewBabyAPI(ParamEncoder.encode(param1), ParamEncoder.encode(param1), param3, companyCode, urlSettings);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            loadingImage.setVisibility(View.GONE);

                            try {
                                String result = response.body();
                                Logger.debug("result", result);
                                JSONObject ob = new JSONObject(result);
                                String status = ob.getString("status");
                                if (status.equals("1")) {
                                    // Status "1" shows the server's msg with dialog type 14, any
                                    // other status shows msg with type 2; the form is not cleared
                                    // in either case.
                                    messageDialog = new MessageDialog(getActivity(), ob.getString("msg"), 14);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } else {
                                    messageDialog = new MessageDialog(getActivity(), "" + ob.getString("msg"), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");

                                }
                                isSubmitting = true;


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
            }

        });
        // The defaults and the wife list come after every view is found, because they write to the
        // gender, marital and wife labels and lists.
        onSetup();
        setDefaultMaritalStatus();
        setDefaultGender();
        loadWifeList();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mainHandler != null)
            mainHandler.removeCallbacks(null);
    }

    /**
     * Handles request code 1 from the older requestPermissions route and checks only the first
     * grant result; the launcher's answer goes through onPermissionResult instead.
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
     * Saves the date labels, notes, upload label, birth* fields, wife selection and camera URI;
     * onActivityCreated reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("dateTextView", birthDateText.getText().toString());
        savedInstanceState.putString("national_code_date_textView", nationalDateText.getText().toString());
        savedInstanceState.putString("reasonEdTextView", reason.getText().toString());

        savedInstanceState.putString("uploadImageTextView", uploadImageText.getText().toString());
        savedInstanceState.putInt("day", birthDay);
        savedInstanceState.putInt("month", birthMonth);
        savedInstanceState.putInt("year", birthYear);
        savedInstanceState.putString("transactionInternalType", wifeId);
        savedInstanceState.putString("leaveTypeTextView", leaveTypeText.getText().toString());
        if (wifeItems != null) {
            savedInstanceState.putSerializable("leaveSystemCodes", wifeItems);
        }
        if (cameraUri != null) {
            savedInstanceState.putString("imageUri", cameraUri.toString());
        }
    }

    /**
     * Empty hook posted after each upload result.
     */
    public static void onUploadFinished() {

    }

    /**
     * Uses a new single-thread executor per upload, and shutdown() right after execute lets the
     * queued task finish before the thread ends. Two quick picks run on two threads and may post
     * their results in either order, each reading imageTarget as it runs.
     */
    public void startUpload(String from, String src, String ext) {
        loadingImage.setVisibility(View.VISIBLE);

        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() -> this.uploadAttachment(from, src, ext));
        uploadExecutor.shutdown();
    }

    @Override
    public void onSelectionCancelled() {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSelectionStarted() {

    }

    @Override
    public void onFilesSelected(ArrayList files, boolean error, String message) {

    }

    /**
     * Receives a local file path from the picker. The display name from getFileNameFromPath goes
     * into imagePath and the target's label. ext is the text after the last dot, so
     * "scan.final.PDF" gives "PDF" and a name without a dot gives the whole name.
     */
    @Override
    public void onFileSelected(String path, boolean error,
                               boolean hasReached, boolean counterAppear, String message) {

        Uri selectedImage = Uri.fromFile(new File(path));
        imageUri = selectedImage;
        String filePathFromUri = AppUtils.getFileNameFromPath(getActivity(), selectedImage);
        imagePath = filePathFromUri;

        if (imageTarget == 1) {
            uploadImageText.setText(imagePath);
        } else if (imageTarget == 2) {
            additionalImageText.setText(imagePath);
        } else if (imageTarget == 3) {
            childImageText.setText(imagePath);
        }
        String[] parts = imagePath.split("\\.");
        String ext = parts[parts.length - 1];
        Logger.debug("extension", ext);
        // With no connection the label keeps the picked name but nothing is uploaded.
        if (AppUtils.showNoInternetDialog(getActivity())) {
            return;
        }
        // The image test matches substrings anywhere in the lower-cased name, so "bmp" or "gif"
        // inside a longer word also counts. Both branches pass src "gallery", which
        // uploadAttachment checks before "from".
        if (imagePath.toLowerCase().contains(".png") || imagePath.toLowerCase().contains(".jpg") || imagePath.toLowerCase().contains("jpeg") || imagePath.toLowerCase().contains("bmp") || imagePath.toLowerCase().contains("gif")) {
            startUpload(imageType, "gallery", ext);
        } else {
            startUpload(fileType, "gallery", ext);
        }
    }

    /**
     * Below API 33 it asks for both storage permissions only when write and read are both denied;
     * from API 33 it asks for mediaPermissions only when images, audio and video are all denied.
     * Otherwise the source dialog opens at once; the launcher's answer continues in
     * onPermissionResult.
     */
    public void requestImagePermission(Activity activity) {
        int haveWritePermission = PackageManager.PERMISSION_GRANTED;
        int haveReadPermission = PackageManager.PERMISSION_GRANTED;
        int haveMediaPermission = PackageManager.PERMISSION_GRANTED;
        int haveMediaPermission2 = PackageManager.PERMISSION_GRANTED;
        int haveMediaPermission3 = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            haveWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            haveReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            haveMediaPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
            haveMediaPermission2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO);
            haveMediaPermission3 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                haveWritePermission != PackageManager.PERMISSION_GRANTED &&
                haveReadPermission != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(STORAGE_PERMISSIONS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                haveMediaPermission != PackageManager.PERMISSION_GRANTED &&
                haveMediaPermission2 != PackageManager.PERMISSION_GRANTED &&
                haveMediaPermission3 != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(mediaPermissions);
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Ignores the result map and re-checks with hasPermissions for the running API level; if that
     * check fails nothing happens, and the user must tap the row again.
     */
    private void onPermissionResult(Map result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                hasPermissions(mediaPermissions)) {
            showImageSourceDialog();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
                hasPermissions(STORAGE_PERMISSIONS)) {
            showImageSourceDialog();
        }
    }

    /**
     * Clears a required-field border: once the watched text has any non-blank character, the
     * parent of parentLayout gets salary_year_border back, the same view submit marks. It never
     * sets the border, and both uses in onCreateView pass a layout.
     */
    public class RequiredFieldWatcher implements TextWatcher {

        public CustomEditTextView editView;
        public CustomTextView labelText;
        public LinearLayout parentLayout;

        private RequiredFieldWatcher(CustomTextView labelText, LinearLayout parentLayout) {
            this.labelText = labelText;
            this.parentLayout = parentLayout;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A blank value leaves the current border as it is.
            if (s.toString().trim().length() > 0) {
                if (parentLayout != null) {

                    ((ViewGroup) parentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                } else {
                    editView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }

    }

}
