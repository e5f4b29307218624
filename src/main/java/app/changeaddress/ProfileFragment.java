/*
 * Runs the employee profile screen. It shows the signed-in employee's name, photo and ID, then
 * opens collapsible sections for personal data, address, bank data, certificates, education,
 * training and attachments. Each section's data is fetched through an encrypted Retrofit call the
 * first time it is opened and kept in a list field for later opens. Stored settings and login
 * flags decide which sections and edit icons appear, and edit or add icons open dialogs or screens
 * of the host activity. A photo change runs a chain of steps in order: permission check, source
 * dialog, camera or picker, crop, background upload, then an update request, linked by request
 * codes and the cameraCapture flag.
 */
package app.changeaddress;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Address;
import com.fenrevan.android.mename.bean.BankInfo;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.AttachmentAdapter;
import app.adapter.CertificatesAdapter;
import app.adapter.EducationAdapter;
import app.adapter.TrainingAdapter;

import app.base.BaseListFragment;
import app.dependents.LeaveRequestFragment;
import app.dictionary.LanguageManager;
import app.marriage.RequestListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.network2.NetworkRequests;
import app.reference.ResignationFragment;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.AppSettings;
import app.text.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AesCipher;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import app.util2.Logger;
import app.util2.AppConstants;
import app.util2.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click, touch, file-selection and network-response listener, so every
 * wired view and callback comes back into this one instance and works on its shared fields.
 */
public class ProfileFragment extends BaseListFragment
        implements NetworkRequests.ResponseListener, FileSelectionListener, View.OnTouchListener, View.OnClickListener {

    /**
     * Cached bank data from the last fetch. Null means not fetched yet, so the next open sends a
     * request. An empty list means the fetch ran and found nothing. It is kept across state saves
     * under the listBanks key.
     */
    public ArrayList bankList;
    /**
     * Cached certificate rows with the same rule: null means not fetched, empty means no data. The
     * add icon sets it back to null, so the section fetches again after the user adds a
     * certificate on another screen.
     */
    public ArrayList certificateList;
    public LinearLayout financialDataLayout;
    public LinearLayout financialData2Layout;
    public ImageView addressChangeIcon2;
    public LinearLayout hrLettersLayout, disciplinaryLayout;
    public LinearLayout loadAddressesLayout, loadAddresses2Layout;
    public DisabledTextView addressText;
    /**
     * Uri of the captured camera file handed to the cropper. It is set together with imageUri when
     * a capture returns.
     */
    public Uri cropUri = null;
    /**
     * Set when the change-personal-data request list is opened, and cleared again in onResume.
     */
    public boolean changeRequestOpened = false;
    /**
     * Tells the crop result which upload branch to take. It is true after a camera capture and
     * false after a gallery pick, so a cropped camera image is uploaded without the file-name
     * checks used for picked files.
     */
    public boolean cameraCapture = false;
    /**
     * Read once from LocalStore in onCreateView and joined into every query string this fragment
     * sends. If the stored maps are absent, they keep their default null.
     */
    public String companyCode, branchCode, employeeCode, sharedKey, employeePassword;
    /**
     * Becomes true once a Tibbi call returns a url. After that, taps on the Tibbi row open
     * tibbiUrl directly instead of calling the server again.
     */
    public boolean tibbiUrlReady = false;
    public LocalStore prefs;
    public LinearLayout certificatesContainer;
    public LinearLayout financialContainer;
    public LinearLayout incidentContainerLayout;

    public UserData userData;
    public LinearLayout tibbiLayout;
    public LinearLayout addressesContainer;
    public LinearLayout educationContainer;
    public LinearLayout trainingContainer;
    public LinearLayout attachmentsContainer;
    public LinearLayout personalInfoContainer;
    public LinearLayout contactInfoContainer;
    public DisabledTextView generalInfoText;
    public DisabledTextView contactInfoText;
    public DisabledTextView bankInfoText;
    public LinearLayout bankInfoContainer;
    public LinearLayout bankInformationLayout;
    public LinearLayout bankBranchLayout;
    public LinearLayout ibanLayout;
    public LinearLayout accountInformationLayout;
    public DisabledTextView bankTitleText;
    public DisabledTextView bankValueText;
    public DisabledTextView bankIbanText;
    public DisabledTextView bankIbanValueText;
    public DisabledTextView bankBranchTitleText;
    public DisabledTextView bankBranchValueText;
    public DisabledTextView accountTitleText;
    public DisabledTextView accountValueText;
    public DisabledTextView ibanTitleText;
    public DisabledTextView ibanValueText;
    public ListView educationListView;
    public ListView certificatesListView;
    public ListView trainingListView;
    public ListView attachmentsListView;
    public ScrollView scrollView;
    public LinearLayout loadPersonalInfoLayout;
    public LinearLayout loadPersonalInfo2Layout;
    public LinearLayout loadEducationLayout;
    public LinearLayout loadTrainingLayout;
    public LinearLayout loadAttachmentsLayout;
    public LinearLayout loadCertificatesLayout;
    public LinearLayout loadCertificates2Layout;
    public LinearLayout loadEducation2Layout;
    public LinearLayout loadTraining2Layout;
    public LinearLayout loadAttachments2Layout;

    /**
     * Parsed personal-data items as JSONItem objects. The field stays null until the first fetch,
     * which is how the click handlers choose between showing cached data and requesting it. The
     * same null-means-unfetched rule holds for the other list fields below.
     */
    public ArrayList personalInfoList;
    public ArrayList addressList;
    public ArrayList educationList;
    public ArrayList trainingList;
    public ArrayList attachmentList;

    public Handler handler;
    public CustomDisableTextViewBasic idText;
    public DisabledTextView nameText, positionText;
    public LinearLayout generalInfoContainer;
    public String baseUrl;
    /**
     * The section container opened most recently. Its view id is saved on state save while it is
     * still visible, and onActivityCreated opens it again after the other sections are collapsed.
     */
    public View lastVisibleContainer;
    /**
     * Contact values taken from the personal-data items by showPersonalInfo. A "-" or blank value
     * is stored as an empty string. Both are passed to the contact edit dialog and kept across
     * state saves.
     */
    public String mobile = "", email = "";
    public LinearLayout changePersonalDataLayout, dependentLayout, marriageLayout;
    public ImageView personalChangeRequestIcon,
            dependentRequestIcon,
            marriageRequestIcon;
    // for upload image
    public String imageType = "image";
    /**
     * Type tokens that uploadImage compares against, choosing between the employee-image upload
     * and the generic file upload.
     */
    public String fileType = "file";
    /**
     * Display name of the file chosen through the picker. Its extension decides the upload type
     * and is sent with a file upload.
     */
    public String selectedFileName = "";
    public ImageView userImageView, personalEditIcon;
    public ImageView loadingView, cameraEditIcon,
            personalEditIcon2,
            personalEditIcon3,
            financialEditIcon,
            financialEditIcon2,
            certificateAddIcon,
            certificateAddIcon2,
            attachmentAddIcon,
            attachmentAddIcon2,
            trainingAddIcon,
            trainingAddIcon2,
            educationAddIcon,
            educationAddIcon2,
            addressChangeIcon;
    public Dialog dialog;
    /**
     * Server-side name returned by a successful upload, then sent as the Attachment value of the
     * follow-up personal-data update. If a reply has no fileName, the previous value is kept.
     */
    public String uploadedFileName = "";
    public MessageDialog message;
    public UserLogin userLogin;
    /**
     * Kept as a field because onClick checks it each time the incident row is tapped, while the
     * row's own visibility follows a different setting.
     */
    public AppSettings incidentPermission;

    /**
     * The Uri that uploadImage sends. It is replaced at each step: first by the captured or picked
     * file, then by the cropped result.
     */
    public Uri imageUri;
    public String tibbiUrl;
    public String regId;
    public ImagePicker imagePicker;
    /**
     * Volley queue created on the first Tibbi call from the application context, and stopped and
     * cleared in onDestroy.
     */
    private RequestQueue tibbiQueue;

    /**
     * Permissions requested below Android 13; from 13 on, the mediaPermissions set is requested
     * instead.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to run
     * before the fragment is created. Each launch returns its grant map to onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                onPermissionResult(result);
            });

    /**
     * Inflates the profile layout, loads stored settings and login values, binds each view it
     * uses, applies language fonts and permission-driven visibility, and returns the root. No
     * section data is fetched here; each section loads when first clicked.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.activity_myprofle, parent, false);
        // The picker receives this fragment as its FileSelectionListener, which is how a picked
        // file reaches onFileSelected.
        imagePicker = new ImagePicker(getActivity(), this, getActivity());

        tibbiUrl = "";
        prefs = new LocalStore(getActivity());

        // Settings and login maps may be null. In that case the matching code fields stay null,
        // and so do the UserData values built from them below.
        HashMap settings = prefs.getSettingsValues();
        if (settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            baseUrl = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");
        }
        HashMap map = prefs.getLoginValues();

        if (map != null) {
            employeeCode = (String) map.get("employeeCode");
            employeePassword = (String) map.get("employeePassword");
        }

        // The registration id saved under ah_firebase is sent as RegID in the Tibbi request. An
        // empty string is used when none was stored.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        regId = sharedPreferences.getString("regId", "");

        // UserData bundles the server url and login values for ImageUploader, which runs off the
        // main thread and receives them as one object instead of reading the fragment's fields.
        userData = new UserData();
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        AppUtils.getThemeColor(getActivity(), true);
        AppUtils.getThemeColor(getActivity(), false);

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll);

        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        bankTitleText = (DisabledTextView) rootView.findViewById(R.id.banktxt);
        bankValueText = (DisabledTextView) rootView.findViewById(R.id.bankvalue);
        bankBranchTitleText = (DisabledTextView) rootView.findViewById(R.id.bank_branchtxt);
        bankBranchValueText = (DisabledTextView) rootView.findViewById(R.id.bank_branchvalue);
        accountTitleText = (DisabledTextView) rootView.findViewById(R.id.account_numbertxt);
        accountValueText = (DisabledTextView) rootView.findViewById(R.id.account_numbervalue);
        ibanTitleText = (DisabledTextView) rootView.findViewById(R.id.iban_numbertxt);
        ibanValueText = (DisabledTextView) rootView.findViewById(R.id.iban_numbervalue);

        // Bold title fonts are chosen by language: one asset font for English and another for
        // every other language. Each setTypeface call loads the face again from its asset file.
        if (AppUtils.isEnglishLanguageWithContext(getActivity())) {

            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            bankTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            bankBranchTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            accountTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            ibanTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));

        } else {
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            bankTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            bankBranchTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            accountTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            ibanTitleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
        }
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);
        tibbiLayout = (LinearLayout) rootView.findViewById(R.id.mainloadTibbi);
        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadPersonalInfoLayout = (LinearLayout) rootView.findViewById(R.id.loadPersonalInfoLayout);
        loadPersonalInfo2Layout = (LinearLayout) rootView.findViewById(R.id.loadPersonalInfoLayout2);
        personalInfoContainer = (LinearLayout) rootView.findViewById(R.id.personalinfoConatiner);
        generalInfoContainer = (LinearLayout) rootView.findViewById(R.id.generalInfoContainer);
        contactInfoContainer = (LinearLayout) rootView.findViewById(R.id.contactInfoContainer);
        generalInfoText = (DisabledTextView) rootView.findViewById(R.id.generalInfotxt);
        contactInfoText = (DisabledTextView) rootView.findViewById(R.id.contactInfotxt);

        bankInformationLayout = (LinearLayout) rootView.findViewById(R.id.bankInformationLayout);
        bankBranchLayout = (LinearLayout) rootView.findViewById(R.id.bank_branchInformationLayout);
        accountInformationLayout = (LinearLayout) rootView.findViewById(R.id.accountInformationLayout);
        ibanLayout = (LinearLayout) rootView.findViewById(R.id.IbanInformationLayout);
        incidentContainerLayout = (LinearLayout) rootView.findViewById(R.id.IncidentConatianerLayout);

        loadPersonalInfoLayout.setOnClickListener(this);
        loadPersonalInfo2Layout.setOnClickListener(this);

        addressText = (DisabledTextView) rootView.findViewById(R.id.addressInfo);
        addressesContainer = (LinearLayout) rootView.findViewById(R.id.addressesContainer);
        loadAddressesLayout = (LinearLayout) rootView.findViewById(R.id.load_addresses);
        loadAddressesLayout.setOnClickListener(this);
        loadAddresses2Layout = (LinearLayout) rootView.findViewById(R.id.load_addresses2);
        loadAddresses2Layout.setOnClickListener(this);

        loadCertificatesLayout = (LinearLayout) rootView.findViewById(R.id.load_certificates);
        loadCertificates2Layout = (LinearLayout) rootView.findViewById(R.id.load_certificates2);
        certificatesContainer = (LinearLayout) rootView.findViewById(R.id.certificates_ListViewContainer);
        loadCertificatesLayout.setOnClickListener(this);
        loadCertificates2Layout.setOnClickListener(this);
        certificatesListView = (ListView) rootView.findViewById(R.id.certificates_ListView);
        // ListViews nested inside the ScrollView get this fragment's onTouch, which stops the
        // ScrollView from taking their scroll gestures.
        certificatesListView.setOnTouchListener(this);

        loadEducationLayout = (LinearLayout) rootView.findViewById(R.id.load_Eduction);
        loadEducation2Layout = (LinearLayout) rootView.findViewById(R.id.load_Eduction2);
        educationContainer = (LinearLayout) rootView.findViewById(R.id.education_ListViewContainer);
        educationListView = (ListView) rootView.findViewById(R.id.education_ListView);
        loadEducationLayout.setOnClickListener(this);
        loadEducation2Layout.setOnClickListener(this);

        educationListView.setOnTouchListener(this);

        loadTrainingLayout = (LinearLayout) rootView.findViewById(R.id.load_Training);
        loadTraining2Layout = (LinearLayout) rootView.findViewById(R.id.load_Training2);
        trainingContainer = (LinearLayout) rootView.findViewById(R.id.training_ListViewContainer);
        trainingListView = (ListView) rootView.findViewById(R.id.training_ListView);
        trainingListView.setOnTouchListener(this);
        loadTrainingLayout.setOnClickListener(this);
        loadTraining2Layout.setOnClickListener(this);

        loadAttachmentsLayout = (LinearLayout) rootView.findViewById(R.id.load_attachments);
        loadAttachments2Layout = (LinearLayout) rootView.findViewById(R.id.load_attachments2);
        attachmentsContainer = (LinearLayout) rootView.findViewById(R.id.attachment_ListViewContainer);
        attachmentsListView = (ListView) rootView.findViewById(R.id.attachment_ListView);
        attachmentsListView.setOnTouchListener(this);
        loadAttachmentsLayout.setOnClickListener(this);
        loadAttachments2Layout.setOnClickListener(this);
        hrLettersLayout = (LinearLayout) rootView.findViewById(R.id.load_HR_letters);
        hrLettersLayout.setOnClickListener(this);
        disciplinaryLayout = (LinearLayout) rootView.findViewById(R.id.load_disciplinary);
        disciplinaryLayout.setOnClickListener(this);

        financialDataLayout = (LinearLayout) rootView.findViewById(R.id.load_financialdata);
        financialData2Layout = (LinearLayout) rootView.findViewById(R.id.load_financialdata2);
        financialContainer = (LinearLayout) rootView.findViewById(R.id.financial_ViewContainer);
        bankInfoContainer = (LinearLayout) rootView.findViewById(R.id.bankinfocontainer);
        bankInfoText = (DisabledTextView) rootView.findViewById(R.id.bankInfo);
        bankIbanText = (DisabledTextView) rootView.findViewById(R.id.ibantxt);
        bankIbanValueText = (DisabledTextView) rootView.findViewById(R.id.ibanvalue);

        changePersonalDataLayout = (LinearLayout) rootView.findViewById(R.id.mainLoadChangePersonalData);
        dependentLayout = (LinearLayout) rootView.findViewById(R.id.mainLoadDependent);
        marriageLayout = (LinearLayout) rootView.findViewById(R.id.mainLoadMarriage);

        personalChangeRequestIcon = (ImageView) rootView.findViewById(R.id.addChangePersonalDataRequest);
        dependentRequestIcon = (ImageView) rootView.findViewById(R.id.addChangeDependentRequest);
        marriageRequestIcon = (ImageView) rootView.findViewById(R.id.addMarriageRequest);

        personalChangeRequestIcon.setOnClickListener(this);
        dependentRequestIcon.setOnClickListener(this);

        changePersonalDataLayout.setOnClickListener(this);
        dependentLayout.setOnClickListener(this);
        marriageLayout.setOnClickListener(this);
        marriageRequestIcon.setOnClickListener(this);
        financialDataLayout.setOnClickListener(this);
        financialData2Layout.setOnClickListener(this);
        tibbiLayout.setOnClickListener(this);
        incidentContainerLayout.setOnClickListener(this);
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());

        // Header values come from the stored login record. Any exception while filling them is
        // ignored, so the rest of the screen still gets set up.
        try {
            userLogin = AppUtils.getUserLogin(getActivity());
            nameText.setText(LanguageManager.isEnglish() ? userLogin.getEnglishName() : userLogin.getArabicName());
            positionText.setText(userLogin.getPosition());
            idText.setText("ID# " + userLogin.getID());
        } catch (Exception ignored) {
        }
        // The login flag sets the HR-letter and disciplinary rows first, but the two settings
        // checks just below set the same rows again, so their result is what stays.
        if (userLogin.getIs_show_dep_hr_letter().equals("1")) {
            hrLettersLayout.setVisibility(View.VISIBLE);
            disciplinaryLayout.setVisibility(View.VISIBLE);
        } else {
            hrLettersLayout.setVisibility(View.GONE);
            disciplinaryLayout.setVisibility(View.GONE);
        }

        // Settings are looked up by the code passed to SettingsStore.load, and each returned
        // AppSettings answers isEnabled for that code.
        AppSettings disciplinarySetting = SettingsStore.load(getActivity(), "1831");
        AppSettings hrLetterIndegrationSetting = SettingsStore.load(getActivity(), "1832");

        if (disciplinarySetting.isEnabled()) {
            disciplinaryLayout.setVisibility(View.VISIBLE);
        } else {
            disciplinaryLayout.setVisibility(View.GONE);
        }
        if (hrLetterIndegrationSetting.isEnabled()) {
            hrLettersLayout.setVisibility(View.VISIBLE);
        } else {
            hrLettersLayout.setVisibility(View.GONE);
        }
        AppSettings requests = SettingsStore.load(getActivity(), "500");
        AppSettings changePersonalData = SettingsStore.load(getActivity(), "1871");
        AppSettings dependent = SettingsStore.load(getActivity(), "1078");
        AppSettings marraige = SettingsStore.load(getActivity(), "1073");


        // Version gate for the request rows. It passes when the stored version code is at least
        // 2009 with a patch of 12 or more or a patch of 0, or at least 2208 with a patch of 2 or
        // more or 0. Example: version 2100 with patch 5 fails both clauses (5 is below 12 and not
        // 0, and 2100 is below 2208), so all three rows are hidden. Version 2009 with patch 0
        // passes.
        if ((AppUtils.getStoredVersionCode(getActivity()) >= 2009
                && (AppUtils.getPatchVersion(getActivity()) >= 12 || AppUtils.getPatchVersion(getActivity()) == 0)) ||
                (AppUtils.getStoredVersionCode(getActivity()) >= 2208
                        && (AppUtils.getPatchVersion(getActivity()) >= 2 || AppUtils.getPatchVersion(getActivity()) == 0))
        ) {

            // Each request row needs both its own setting and the general requests setting to be
            // on.
            if (changePersonalData.isEnabled() && requests.isEnabled()) {
                changePersonalDataLayout.setVisibility(View.VISIBLE);
            } else {
                changePersonalDataLayout.setVisibility(View.GONE);
            }
            if (dependent.isEnabled() && requests.isEnabled()) {
                dependentLayout.setVisibility(View.VISIBLE);
            } else {
                dependentLayout.setVisibility(View.GONE);
            }

            if (marraige.isEnabled() && requests.isEnabled()) {
                marriageLayout.setVisibility(View.VISIBLE);
            } else {
                marriageLayout.setVisibility(View.GONE);
            }

        } else {
            changePersonalDataLayout.setVisibility(View.GONE);
            dependentLayout.setVisibility(View.GONE);
            marriageLayout.setVisibility(View.GONE);
        }
        // The attachments row is shown only when the login flag is the string "1". hideContainers
        // checks the same flag, so a hidden row stays hidden.
        if (userLogin.getIs_show_attachment().equals("1")) {
            loadAttachmentsLayout.setVisibility(View.VISIBLE);
        } else {
            loadAttachmentsLayout.setVisibility(View.GONE);
        }

        cameraEditIcon = (ImageView) rootView.findViewById(R.id.cameraEdit);
        cameraEditIcon.setVisibility(View.VISIBLE);
        userImageView = (ImageView) rootView.findViewById(R.id.userImage);
        // The photo url is the stored server url followed by the decrypted picture path from the
        // login record.
        String imageUrl = (String) prefs.getSettingsValues().get("urlSettings") + TextCipher.decrypt(userLogin.getEmpPicture());

        // Picasso fits and centre-crops the photo into the view. A sex value of 1 gets the male
        // drawable as placeholder and error image; any other value gets the other drawable. On
        // success the color filter is set to transparent, so the loaded photo shows without a
        // tint.
        Picasso.get()
                .load(imageUrl)
                .fit()
                .centerCrop()
                .placeholder(userLogin.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                .error(userLogin.getSex() != 1 ? R.drawable.cardfe : R.drawable.male)
                .into(userImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess() {
                        userImageView.setColorFilter(Color.TRANSPARENT);
                    }
                });

        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        personalEditIcon = (ImageView) rootView.findViewById(R.id.editPersonalInfo);
        personalEditIcon2 = (ImageView) rootView.findViewById(R.id.editPersonalInfo2);
        personalEditIcon3 = (ImageView) rootView.findViewById(R.id.editPersonalInfo3);
        financialEditIcon = (ImageView) rootView.findViewById(R.id.editFinancialInfo);
        financialEditIcon2 = (ImageView) rootView.findViewById(R.id.editFinancialInfo2);
        certificateAddIcon = (ImageView) rootView.findViewById(R.id.addCertificate);
        certificateAddIcon2 = (ImageView) rootView.findViewById(R.id.addCertificate2);
        attachmentAddIcon = (ImageView) rootView.findViewById(R.id.addAttachment);
        attachmentAddIcon2 = (ImageView) rootView.findViewById(R.id.addAttachment2);
        trainingAddIcon = (ImageView) rootView.findViewById(R.id.addTraining);
        trainingAddIcon2 = (ImageView) rootView.findViewById(R.id.addTraining2);
        educationAddIcon = (ImageView) rootView.findViewById(R.id.addEducation);
        educationAddIcon2 = (ImageView) rootView.findViewById(R.id.addEducation2);
        addressChangeIcon = (ImageView) rootView.findViewById(R.id.changeAddress);
        addressChangeIcon2 = (ImageView) rootView.findViewById(R.id.changeAddress2);

        personalEditIcon.setOnClickListener(this);
        personalEditIcon2.setOnClickListener(this);
        personalEditIcon3.setOnClickListener(this);
        financialEditIcon.setOnClickListener(this);
        financialEditIcon2.setOnClickListener(this);
        certificateAddIcon.setOnClickListener(this);
        certificateAddIcon2.setOnClickListener(this);
        attachmentAddIcon.setOnClickListener(this);
        attachmentAddIcon2.setOnClickListener(this);
        trainingAddIcon.setOnClickListener(this);
        trainingAddIcon2.setOnClickListener(this);
        educationAddIcon.setOnClickListener(this);
        educationAddIcon2.setOnClickListener(this);
        addressChangeIcon.setOnClickListener(this);
        addressChangeIcon2.setOnClickListener(this);

        AppSettings permissionProfile =
                SettingsStore.load(getActivity(), "1072");

        SettingsStore.load(getActivity(), "1071");

        AppSettings permissionFinancial =
                SettingsStore.load(getActivity(), "1264");

        AppSettings permissionEducation =
                SettingsStore.load(getActivity(), "1075");
        AppSettings permissionTraining =
                SettingsStore.load(getActivity(), "1081");
        AppSettings permissionCertificate =
                SettingsStore.load(getActivity(), "1076");
        AppSettings permissionAddress =
                SettingsStore.load(getActivity(), "1070");
        AppSettings permissionAttachment =
                SettingsStore.load(getActivity(), "1082");
        AppSettings permissionRequests = SettingsStore.load(getActivity(), "500");
        AppSettings employeeIncidents = SettingsStore.load(getActivity(), "1487");
        incidentPermission = SettingsStore.load(getActivity(), "1488");


        // Hide Employee Incident if no permission

        if (!employeeIncidents.isEnabled()) {

            incidentContainerLayout.setVisibility(View.GONE);

        } else {
            incidentContainerLayout.setVisibility(View.VISIBLE);

        }

        // Hide Financial Data Edit Request if no permission
        if (!permissionFinancial.isEnabled()) {

            financialEditIcon.setVisibility(View.GONE);
            financialEditIcon2.setVisibility(View.GONE);
        }

        // edit personal info [ personal data - contact info - general info ]
        if (permissionRequests.isEnabled()) {
            if (!permissionProfile.isEnabled()) {
                personalEditIcon.setVisibility(View.GONE);
                personalEditIcon2.setVisibility(View.GONE);
                personalEditIcon3.setVisibility(View.GONE);
                cameraEditIcon.setVisibility(View.INVISIBLE);
                userImageView.setEnabled(false);
            }
            if (!permissionCertificate.isEnabled()) {
                certificateAddIcon.setVisibility(View.GONE);
                certificateAddIcon2.setVisibility(View.GONE);
            }
            if (!permissionEducation.isEnabled()) {
                educationAddIcon.setVisibility(View.GONE);
                educationAddIcon2.setVisibility(View.GONE);
            }
            if (!permissionTraining.isEnabled()) {
                trainingAddIcon.setVisibility(View.GONE);
                trainingAddIcon2.setVisibility(View.GONE);
            }
            if (!permissionAttachment.isEnabled()) {
                attachmentAddIcon.setVisibility(View.GONE);
                attachmentAddIcon2.setVisibility(View.GONE);
            }
            if (!permissionAddress.isEnabled()) {
                addressChangeIcon.setVisibility(View.GONE);
                addressChangeIcon2.setVisibility(View.GONE);
            }
        } else {
            personalEditIcon.setVisibility(View.GONE);
            personalEditIcon2.setVisibility(View.GONE);
            personalEditIcon3.setVisibility(View.GONE);
            cameraEditIcon.setVisibility(View.INVISIBLE);
            userImageView.setEnabled(false);
            certificateAddIcon.setVisibility(View.GONE);
            certificateAddIcon2.setVisibility(View.GONE);
            educationAddIcon.setVisibility(View.GONE);
            educationAddIcon2.setVisibility(View.GONE);
            trainingAddIcon.setVisibility(View.GONE);
            trainingAddIcon2.setVisibility(View.GONE);
            attachmentAddIcon.setVisibility(View.GONE);
            attachmentAddIcon2.setVisibility(View.GONE);
            addressChangeIcon.setVisibility(View.GONE);
            addressChangeIcon2.setVisibility(View.GONE);
        }

        // Tapping the photo starts the image chain with a permission check. When permission is
        // already granted, it goes straight to the source dialog.
        userImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                requestImagePermission(getActivity());
            }
        });

        // The Tibbi row is hidden when the login flag is 0 and otherwise keeps its layout
        // visibility.
        if (userLogin.getIsTiBBi() == 0) {
            tibbiLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    //permission result
    private void onPermissionResult(Map<String, Boolean> result) {

        // The returned map is not read. Instead, the permission set for the running Android
        // version is checked again, so the picker opens only when hasPermissions reports it
        // granted; a denial ends the chain with no message.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU &&
                hasPermissions(storagePermissions)) {
            showImagePickerDialog();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                hasPermissions(mediaPermissions)) {
            showImagePickerDialog();
        }
    }

    /**
     * Opens the certificates section with the given rows: the container becomes visible and its
     * loader row is hidden. A non-empty list gets a new adapter and a height from setListHeight.
     * An empty list hides the ListView and shows the section's no-data text. The argument must not
     * be null.
     */
    public final void showCertificates(ArrayList certificates) {
        certificatesContainer.setVisibility(View.VISIBLE);
        loadCertificatesLayout.setVisibility(View.GONE);
        if (certificates.size() > 0) {
            certificatesListView.setVisibility(View.VISIBLE);

            CertificatesAdapter certAdapter = new CertificatesAdapter(certificates,
                    R.layout.cutsom_certificate, getActivity());
            certificatesListView.setAdapter(certAdapter);
            setListHeight(certAdapter, certificatesListView);
        } else {
            certificatesListView.setVisibility(View.GONE);

            // show no data for user
            CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText12);
            textView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Collapses the inline bank view back to its loader row, then opens the bank edit dialog on
     * the child fragment manager.
     */
    public void showBankList(ArrayList bankInfoList) {

        financialContainer.setVisibility(View.GONE);
        financialDataLayout.setVisibility(View.VISIBLE);

        BankInfoEditFragment dialog = new BankInfoEditFragment();

        // Only the first BankInfo is passed, under the key BankInfo. A null or empty list opens
        // the dialog with no arguments.
        if (bankInfoList != null && bankInfoList.size() > 0) {

            Bundle data = new Bundle();
            data.putSerializable("BankInfo", (Serializable) bankInfoList.get(0));

            // set Fragmentargument
            dialog.setArguments(data);
        }
        dialog.show(getChildFragmentManager(), "pop");
    }

    /**
     * Collapses the personal-data section and opens the contact edit dialog with the email and
     * mobile taken from the last showPersonalInfo run. Either value is an empty string when it was
     * blank or "-".
     */
    public void showContactDialog() {

        loadPersonalInfoLayout.setVisibility(View.VISIBLE);
        personalInfoContainer.setVisibility(View.GONE);

        ChangePersonalDataFragment dialog = new ChangePersonalDataFragment();

        Bundle data = new Bundle();

        data.putString("Email", email);
        data.putString("Mobile", mobile);

        // set Fragmentargument
        dialog.setArguments(data);

        dialog.show(getChildFragmentManager(), "pop");
    }

    /**
     * Same flow as showCertificates, for education rows: container shown, loader row hidden, then
     * either an adapter with a fitted height or the education no-data text.
     */
    public final void showEducations(ArrayList educations) {
        educationContainer.setVisibility(View.VISIBLE);
        loadEducationLayout.setVisibility(View.GONE);

        if (educations.size() > 0) {

            educationListView.setVisibility(View.VISIBLE);

            EducationAdapter educationAdapter = new EducationAdapter(educations,
                    R.layout.custom_education, getActivity());

            educationListView.setAdapter(educationAdapter);
            setListHeight(educationAdapter, educationListView);

        } else {
            educationListView.setVisibility(View.GONE);

            // show no data for user
            CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText10);
            textView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Offers three image sources, each labelled by AppUtils.getImageSourceLabel. The camera
     * returns under request code 100; the two picker options both return under 200, which
     * onActivityResult handles the same way.
     */
    public void showImagePickerDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog);
        dialog.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

        dialog.setPositiveButton(
                AppUtils.getImageSourceLabel(getActivity(), 2),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Camera output goes to a MyCustomApp folder under the app's external
                        // Pictures directory. A failed mkdirs is only logged, and the capture is
                        // still launched.
                        File outputDir = new File(getActivity().getApplicationContext()
                                .getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                        if (!outputDir.exists() && !outputDir.mkdirs()) {
                            Logger.info("MyCustomApp", "failed to create directory");
                        }
                        // The random file name is saved before the camera starts because
                        // onActivityResult rebuilds the same path from the saved name to find the
                        // captured file, even if this dialog's local variables are gone by then.
                        String name = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";

                        ImageUploader.saveImageName(getActivity(), name);

                        File file = new File(outputDir.getPath() + File.separator + name);

                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera app writes to a content Uri from FileProvider with authority
                        // package name plus ".provider", so this authority string must match the
                        // provider declared for the app.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getActivity(), getActivity()
                                        .getApplicationContext()
                                        .getPackageName()
                                        + ".provider", file));
                        // Asks the camera app to keep portrait orientation; apps that ignore this
                        // extra capture as usual.
                        intent.putExtra(
                                "android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        startActivityForResult(intent, 100);

                    }

                });
        dialog.setNegativeButton(
                AppUtils.getImageSourceLabel(getActivity(), 3),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // GET_CONTENT limited to openable images stored on the device. Its result
                        // shares request code 200 with the chooser below.
                        Intent photoPickerIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setType("image/*");
                        photoPickerIntent
                                .addCategory(Intent.CATEGORY_OPENABLE);
                        photoPickerIntent.putExtra(
                                Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(photoPickerIntent,
                                200);

                    }
                });

        dialog.setNeutralButton(
                AppUtils.getImageSourceLabel(getActivity(), 4),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // ACTION_PICK for images is wrapped in a chooser titled by label 5, so the
                        // user picks which gallery app answers.
                        Intent getIntent = new Intent(Intent.ACTION_PICK);
                        getIntent.setType("image/*");

                        Intent chooserIntent = Intent.createChooser(getIntent, AppUtils.getImageSourceLabel(getActivity(), 5));
                        startActivityForResult(chooserIntent, 200);

                    }
                });
        // Styling is applied after show because an AlertDialog creates its buttons and views only
        // once it is shown.
        AlertDialog d = dialog.show();
        AppUtils.styleDialog(d, getActivity());
    }

    /**
     * Builds two HTML blocks from the personal-data items: contact lines for the Email and Mobile
     * keys, general lines for all other keys. Items are taken in order of their sort value.
     * Afterwards it either toggles the personal section (type "0") or opens the contact dialog
     * (any other type).
     */
    public void showPersonalInfo(ArrayList personalInfo, String type) {

        loadPersonalInfoLayout.setVisibility(View.GONE);

        String generalInfo = "";
        String contactInfo = "";

        // The outer index walks sort values 1 to size+2 and the inner loop picks the items whose
        // sort equals index+1, so output follows sort order, not list order. Example: items with
        // sorts 3, 1, 2 are emitted as 1, 2, 3. An item whose sort is outside 1..size+2 is never
        // emitted.
        for (int i = 0; i < personalInfo.size() + 2; i++) {
            for (JSONItem item : (ArrayList<JSONItem>) personalInfo) {
                if (i + 1 != item.getSort()) {
                    continue;
                }

                // Store contact data
                if ("Email".equals(item.getKey()) || "Mobile".equals(item.getKey())) {

                    if ("Email".equals(item.getKey())) {
                        if (!item.getValue().trim().equals("-") && !item.getValue().trim().equals("")) {
                            email = item.getValue();

                        } else {
                            email = "";
                        }
                    } else if ("Mobile".equals(item.getKey())) {

                        if (!item.getValue().trim().equals("-") && !item.getValue().trim().equals("")) {
                            mobile = item.getValue();
                        } else {
                            mobile = "";
                        }
                    }
                    // Contact lines are added only for values other than "" and "-". Mobile ends
                    // with a line break and Email does not.
                    if (!item.getValue().equals("")
                            && !item.getValue().equals("-")) {
                        if ("Email".equals(item.getKey())) {
                            contactInfo += "<b>" + item.getText() + ": </b> " + item.getValue();
                        } else
                            contactInfo += "<b>" + item.getText() + ": </b> " + item.getValue() + "<br/>";
                    }
                    continue;
                }

                if (!item.getValue().equals("")
                        && !item.getValue().equals("-")) {
                    // General lines end with a line break except when the outer index equals size
                    // minus 1. Example: with three items sorted 1 to 3, the item of sort 3 is
                    // reached at index 2 and ends without a break.
                    if (i == personalInfo.size() - 1) {
                        generalInfo += "<b>" + item.getText() + ": </b> " + item.getValue();

                    } else {

                        generalInfo += "<b>" + item.getText() + ": </b> " + item.getValue() + "<br/>";
                    }

                }
            }
        }

        generalInfoText.setText(Html.fromHtml(generalInfo));

        contactInfoText.setText(Html.fromHtml(contactInfo));
        if (!generalInfo.equals("")) {
            generalInfoContainer.setVisibility(View.VISIBLE);

        } else {
            generalInfoContainer.setVisibility(View.GONE);
        }
        // With no contact lines, the second edit icon shows an add glyph over the first theme
        // color; otherwise it shows an edit glyph over the second theme color. LayerDrawable
        // stacks the glyph on the colored background.
        if (contactInfo.equals("")) {
            Drawable background = new ColorDrawable(AppUtils.getThemeColor(getActivity(), true));
            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.add);
            Drawable[] drawArr = {background, icon};
            personalEditIcon2.setImageDrawable(new LayerDrawable(drawArr));

        } else {

            Drawable background = new ColorDrawable(AppUtils.getThemeColor(getActivity(), false));
            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.m_edit);
            Drawable[] drawArr = {background, icon};
            personalEditIcon2.setImageDrawable(new LayerDrawable(drawArr));
        }

        generalInfoText.setText(Html.fromHtml(generalInfo));
        contactInfoText.setText(Html.fromHtml(contactInfo));
        // Type "0" toggles the personal section open or closed. Any other type opens the contact
        // dialog, as when an edit icon was tapped before the data was loaded.
        if (type.equals("0")) {
            if (personalInfoContainer.getVisibility() == View.VISIBLE) {
                personalInfoContainer.setVisibility(View.GONE);

            } else {
                personalInfoContainer.setVisibility(View.VISIBLE);
            }
        } else {
            showContactDialog();
        }
    }

    /**
     * Same flow as showCertificates, for training rows: container shown, loader row hidden, then
     * either an adapter with a fitted height or the training no-data text.
     */
    public final void showTrainings(ArrayList trainings) {
        trainingContainer.setVisibility(View.VISIBLE);
        loadTrainingLayout.setVisibility(View.GONE);

        if (trainings.size() > 0) {
            trainingListView.setVisibility(View.VISIBLE);

            TrainingAdapter trainingAdapter = new TrainingAdapter(trainings,
                    R.layout.custom_taining, getActivity());

            trainingListView.setAdapter(trainingAdapter);
            setListHeight(trainingAdapter, trainingListView);

        } else {
            trainingListView.setVisibility(View.GONE);

            // show no data for user
            CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText11);
            textView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Uploads imageUri on a background thread, then handles the reply on the main thread. On
     * status "1" it sends the personal-data update that records the uploaded file; on any other
     * outcome it shows a message dialog. The loader image stays visible from the start until a
     * reply or error arrives.
     */
    public void uploadImage(final String type, final String source, final String extension) {

        loadingView.setVisibility(View.VISIBLE);
        // Each call makes a new single-thread executor. shutdown at the end only stops new work,
        // so the one queued upload still runs to completion.
        ExecutorService myExecutor = Executors.newSingleThreadExecutor();
        Handler myHandler = new Handler(Looper.getMainLooper());

        myExecutor.execute(new Runnable() {
            String result = "";

            public void run() {

                //background work here
                try {

                    // Image uploads pass a camera flag (true for camera, false for gallery) plus
                    // the given extension. A file upload takes its extension from selectedFileName
                    // after the last dot. Example: "cv.final.pdf" gives "pdf", and a name with no
                    // dot is sent whole, since lastIndexOf returns -1 and the substring then
                    // starts at 0.
                    if (type.equals(imageType) && source.equals("camera")) {
                        result = ImageUploader.uploadEmployeeImageNamed(imageUri, getActivity(), baseUrl, userData, true, extension);
                    } else if (type.equals(imageType) && source.equals("gallery")) {
                        result = ImageUploader.uploadEmployeeImageNamed(imageUri, getActivity(), baseUrl, userData, false, extension);
                    } else if (type.equals(fileType)) {
                        result = ImageUploader.uploadProfileImage(imageUri, getActivity(), baseUrl, userData, selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The UI work is posted to the main looper because views may only be changed on
                // the main thread.
                myHandler.post(new Runnable() {

                    public void run() {

                        loadingView.setVisibility(View.GONE);

                        try {

                            if (result != null && result.length() >= 0) {
                                Logger.debug("result of upload image ", result);

                                JSONObject json = new JSONObject(result);

                                String status = json.getString("status");

                                // A status of "1" means the file is stored on the server. Its
                                // fileName, when present, becomes the Attachment of the update
                                // request below.
                                if (status.equals("1")) {

                                    if (json.has("fileName")) {
                                        uploadedFileName = json.getString("fileName");
                                    }

                                    try {
                                        // to save userImage to the server
                                        String _url = baseUrl + "/DB/Include/API-V2/UpdatePersonalDataAPI.php";
                                        // The update query marks the attachment with Type=emp. Its
                                        // reply comes back through this fragment's listener
                                        // methods, onSuccess2 or onError, both of which hide the
                                        // loader shown again just below.
                                        String _data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode="
                                                + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Attachment=" + uploadedFileName + "&Type=emp"
                                                + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                                        Logger.debug("updatedPersonalDataAPI", _url);
                                        NetworkRequests.sendEncryptedRequest(_url, _data, getActivity(),
                                                ProfileFragment.this);
                                        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
                                        loadingView.setVisibility(View.VISIBLE);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    message = new MessageDialog(getActivity(),
                                            json.optString("message", getString(R.string.unknownError)), 2);
                                    message.show(getChildFragmentManager(), "pop");
                                }
                            } else {
                                message = new MessageDialog(getActivity(),
                                        "Error", 2);
                                message.show(getChildFragmentManager(), "pop");
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                                if (isAdded()) {

                                    message = new MessageDialog(getActivity(),
                                            R.string.unknownError, 2);
                                    message.show(getChildFragmentManager(), "pop");
                                }

                            } catch (Exception e2) {
                            }
                        }
                    }
                });
            }
        });
        myExecutor.shutdown();
    }

    /**
     * Picks the permission set by Android version: storage permissions below Android 13, media
     * permissions from 13 on. When the checks below find the permissions not granted, it launches
     * permissionLauncher, whose result goes to onPermissionResult; otherwise it shows the source
     * dialog at once.
     */
    public void requestImagePermission(Activity activity) {

        // if android version < 13
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                permissionLauncher.launch(storagePermissions);
            } else {
                showImagePickerDialog();
            }
        }
        // if android version >= 13
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)) {

                permissionLauncher.launch(mediaPermissions);
            } else {
                showImagePickerDialog();
            }
        }
    }


    /**
     * Sends the Tibbi request with Volley. The query after "vars=" in data is encrypted with AES
     * under a new random token, and the token is sent encoded in the headers. A url in the reply
     * is cached and opened in a browser or the host's web fragment; an error reply is shown in a
     * dialog. endPoint is only logged.
     */
    public void callTibbi(String endPoint, String data) {
        Logger.debug("TibbiUrl", endPoint);

        // Splits data at "vars=": the left part, with every "?" removed, becomes the request url
        // and the right part becomes the plain query. Example: "…/Tibbi.php?vars=branchCode=1&…"
        // gives url "…/Tibbi.php" and query "branchCode=1&…". Data without "vars=" throws here,
        // before the loader is shown.
        String url = data.split("vars=")[0].replace("?", "");
        String token = AppUtils.generateRandomAlphanumeric();
        String encryptedData = "";

        String query = data.split("vars=")[1];

        AesCipher cipher = new AesCipher();
        try {
            // If encryption throws, encryptedData stays an empty string, and that empty string is
            // what gets posted as vars.
            encryptedData = cipher.encrypt(query, token);
            Logger.debug("dataencAES", encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }


        final String encoded = encryptedData;

        try {
            loadingView.setVisibility(View.VISIBLE);

            Request<String> request =
                    new StringRequest(Request.Method.POST,
                            url,
                            new com.android.volley.Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    loadingView.setVisibility(View.GONE);
                                    Logger.info("Response", response.trim());
                                    try {
                                        //casting the response
                                        JSONObject jObj = new JSONObject(response.trim());

                                        // if no error in response
                                        if (jObj.getInt("success") == 1) {
                                            JSONObject data = jObj.optJSONObject("data");
                                            if (data != null && data.has("url")) {
                                                String serviceWebUrl = data.getString("url");
                                                Logger.debug("urlTibb", serviceWebUrl);
                                                tibbiUrl = serviceWebUrl;
                                                tibbiUrlReady = true;
                                                // Below Android M the url opens in an external
                                                // browser, with a toast when no app can handle it.
                                                // From M on, the host activity's web fragment shows
                                                // it, but only while this fragment is attached.
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                    try {
                                                        final Intent webView = new Intent(Intent.ACTION_VIEW,
                                                                Uri.parse(serviceWebUrl));

                                                        startActivity(webView);
                                                    } catch (ActivityNotFoundException ex) {
                                                        Toast.makeText(getActivity(), "No application can handle this request."
                                                                + " Please install a web browser Or update it if installed", Toast.LENGTH_LONG).show();
                                                        ex.printStackTrace();
                                                    }
                                                } else {
                                                    if (getActivity() != null && isAdded()) {
                                                        ((BaseActivityHome) getActivity()).showWebFragment(serviceWebUrl, true);
                                                    }
                                                }
                                            }
                                        } else {
                                            // The top-level message is the default text. When an
                                            // errors object exists, the first array entry under
                                            // its first key replaces it. Example:
                                            // {"success":0,"message":"Failed","errors":{"Mobile":["Invalid
                                            // number"]}} shows "Invalid number".
                                            String message = jObj.getString("message");
                                            JSONObject errors = jObj.optJSONObject("errors");

                                            if (errors != null) {
                                                Iterator<String> itr = errors.keys();

                                                if (itr.hasNext()) {
                                                    String key = itr.next();
                                                    JSONArray value = errors.getJSONArray(key);
                                                    message = value.get(0).toString();
                                                }
                                            }
                                            new MessageDialog(getActivity(),
                                                    message, 2).show(getChildFragmentManager(), "pop");
                                        }

                                    } catch (JSONException e) {

                                        // A reply that is not valid JSON, or lacks success or
                                        // message, ends here. The dialog appears only while the
                                        // fragment is attached.
                                        if (isAdded()) {

                                            message = new MessageDialog(getActivity(),
                                                    R.string.unknownError, 2);
                                            message.show(getChildFragmentManager(), "pop");
                                        }
                                        e.printStackTrace();
                                    }
                                }
                            }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors hide the loader and show the generic
                            // unknown-error dialog; the Volley error is only logged.
                            Logger.info("ERROR", "error => " + error.toString());
                            loadingView.setVisibility(View.GONE);
                            MessageDialog w = new MessageDialog(getActivity(),
                                    getResources().getString(R.string.unknownError), 2);
                            w.show(getChildFragmentManager(), "pop");
                        }
                    }) {

                        /**
                         * Passing the request body parameters
                         * */
                        @Override
                        public Map getParams() {
                            // The form body carries the encrypted query as vars and the company
                            // code held statically in NetworkRequests, not this fragment's
                            // companyCode field.
                            Map map = new HashMap();
                            map.put("vars", encoded);
                            map.put("companycode", NetworkRequests.companyCode);
                            return map;

                        }

                        /**
                         * Passing some request headers
                         * */
                        @Override
                        public Map getHeaders() {
                            // Both headers carry the same encoded token, the one the query was
                            // encrypted with, so the server can decrypt vars.
                            Map params = new HashMap();
                            params.put("Authorization", ParamEncoder.encode(token));
                            params.put("MenaMe", ParamEncoder.encode(token));
                            return params;
                        }
                    };

            // Ten-second timeout, zero retries and a backoff multiplier of 1, so a slow reply
            // fails once and goes to the error listener rather than being sent again.
            request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1f));

            // Adding request to request queue
            if (tibbiQueue == null) {
                tibbiQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
            tibbiQueue.add(request);

        } catch (Exception ex) {

        }
    }

    /**
     * Handles the string reply to the encrypted update request sent after an upload. Status 1
     * shows the server text as a type-12 dialog and closes the dialog field if it is showing; any
     * other status shows the text as a type-2 dialog. A reply without status or message shows the
     * unknown-error dialog.
     */
    @Override
    public void onSuccess2(String result) {

        try {
            loadingView.setVisibility(View.GONE);
            JSONObject json = new JSONObject(result);
            int status = json.getInt("status");
            String text = json.getString("message");
            if (status == 1) {

                message = new MessageDialog(getActivity(), text,
                        12);
                message.show(getChildFragmentManager(), "pop");

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();


            } else {
                message = new MessageDialog(getActivity(), text,
                        2);
                message.show(getChildFragmentManager(), "pop");
            }
        } catch (Exception e) {
            message = new MessageDialog(getActivity(),
                    getString(R.string.unknownError), 2);
            message.show(getChildFragmentManager(), "pop");
        }
    }

    /**
     * Every fetch method here follows the same pattern. The plain query is AES-encrypted with a
     * new random token, the encoded token is passed twice as header values, and the call goes
     * through Retrofit with the company code and server url. The callbacks then store the result
     * in the section's list field and render it. An error status or a failed call stores and shows
     * an empty list, so the section shows its no-data state.
     */
    public final void fetchAddresses(String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        // Routes are built against the stored server url each time, and the same url is also
        // passed as the last call argument.
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getAddressAPI(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        // A successful body is cast to a list. If the cast or showAddress throws,
                        // the field becomes an empty list, but nothing more is shown.
                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + response.body());
                            try {
                                addressList = (ArrayList) response.body();
                                showAddress(addressList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                addressList = new ArrayList();
                            }
                        } else {
                            // An HTTP error status stores an empty list. A later tap then reuses
                            // it instead of fetching again, because the field is no longer null.
                            addressList = new ArrayList();
                            showAddress(addressList);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Retrofit delivers enqueue callbacks on the Android main thread, so the
                        // views can be changed here directly. The fallback dialog appears only if
                        // showing the empty state throws.
                        loadingView.setVisibility(View.GONE);
                        try {
                            addressList = new ArrayList();
                            showAddress(addressList);
                        } catch (Exception ignored) {
                            message = new MessageDialog(getActivity(),
                                    getString(R.string.unknownError), 2);
                            message.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    /**
     * Same pattern as fetchAddresses, using the attachments route. Rendering through
     * showAttachments also scrolls the page to the bottom.
     */
    public final void fetchAttachments(String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getAttachmentsApi(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + response.body());
                            try {
                                attachmentList = (ArrayList) response.body();
                                showAttachments(attachmentList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                attachmentList = new ArrayList();
                            }
                        } else {
                            attachmentList = new ArrayList();
                            showAttachments(attachmentList);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            attachmentList = new ArrayList();
                            showAttachments(attachmentList);
                        } catch (Exception ignored) {
                            message = new MessageDialog(getActivity(),
                                    getString(R.string.unknownError), 2);
                            message.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    /**
     * Same pattern as fetchAddresses, using the certificate route and showCertificates.
     */
    public final void fetchCertificates(String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getCertificateApi(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + response.body());
                            try {
                                certificateList = (ArrayList) response.body();
                                showCertificates(certificateList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                certificateList = new ArrayList();
                            }
                        } else {
                            certificateList = new ArrayList();
                            showCertificates(certificateList);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            certificateList = new ArrayList();
                            showCertificates(certificateList);
                        } catch (Exception ignored) {
                            message = new MessageDialog(getActivity(),
                                    getString(R.string.unknownError), 2);
                            message.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    /**
     * Same pattern as fetchAddresses, using the educations route and showEducations.
     */
    public final void fetchEducations(String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getEducationsApi(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + response.body());
                            try {
                                educationList = (ArrayList) response.body();
                                showEducations(educationList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                educationList = new ArrayList();
                            }
                        } else {
                            educationList = new ArrayList();
                            showEducations(educationList);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            educationList = new ArrayList();
                            showEducations(educationList);
                        } catch (Exception ignored) {
                            message = new MessageDialog(getActivity(),
                                    getString(R.string.unknownError), 2);
                            message.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    /**
     * Same pattern as fetchAddresses, except that the body is one BankInfo, wrapped into a
     * one-item list. fromFinancial 1 shows the data inline in the financial section; any other
     * value opens the bank edit dialog instead.
     */
    public final void fetchBanks(int fromFinancial, String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getBankRequestApi(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + response.body());
                            try {
                                bankList = new ArrayList();
                                bankList.add((BankInfo) response.body());

                                // fromFinancial decides only the success path. An error status or
                                // a failed call below always goes to showBankInfo, which shows the
                                // inline no-data state whatever the caller asked for.
                                if (fromFinancial == 1) {
                                    showBankInfo(bankList, fromFinancial);
                                } else {
                                    if (bankList.size() > 0) {
                                        // Show showBankList Dialog
                                        showBankList(bankList);
                                    } else {

                                        showBankList(null);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                bankList = new ArrayList();
                            }
                        } else {
                            bankList = new ArrayList();
                            showBankInfo(bankList, fromFinancial);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            bankList = new ArrayList();
                            showBankInfo(bankList, fromFinancial);
                        } catch (Exception ignored) {
                            message = new MessageDialog(getActivity(),
                                    getString(R.string.unknownError), 2);
                            message.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    /**
     * Same transport as the other fetches, but the body is a JSON string. It is parsed with
     * JsonParser, turned into JSONItem objects by AppUtils.parseJsonItems, and passed to
     * showPersonalInfo with the caller's type.
     */
    public final void fetchPersonalInfo(String type, String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getPersonalDataAPI(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + (String) response.body());
                            try {

                                personalInfoList = new ArrayList();
                                JsonParser jsonParser = new JsonParser();
                                JSONObject json = jsonParser.parseObject((String) response.body());
                                personalInfoList = AppUtils.parseJsonItems(json);
                                showPersonalInfo(personalInfoList, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure leaves personalInfoList as the empty list made
                                // just before, so a later tap shows empty data instead of fetching
                                // again. The error dialog appears only while the fragment is
                                // attached.
                                if (isAdded()) {
                                    message = new MessageDialog(getActivity(),
                                            getString(R.string.unknownError), 2);
                                    message.show(getChildFragmentManager(), "pop");
                                }
                            }
                        } else {
                            personalInfoList = new ArrayList();
                            showPersonalInfo(personalInfoList, type);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        // The failed-call path checks isAdded first, so a call that ends after the
                        // fragment has detached changes nothing.
                        if (isAdded()) {
                            try {
                                personalInfoList = new ArrayList();
                                showPersonalInfo(personalInfoList, type);
                            } catch (Exception ignored) {
                                message = new MessageDialog(getActivity(),
                                        getString(R.string.unknownError), 2);
                                message.show(getChildFragmentManager(), "pop");
                            }
                        }

                    }
                });
    }

    /**
     * The query starts with the language string resource, then adds the company, employee,
     * password, branch, shared key and platform as &-pairs, ending with return=2. The other
     * request methods build the same string and differ only in the fetch they call.
     */
    public void requestPersonalInfo(String type) {
        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchPersonalInfo(type, searchReq);
    }

    /**
     * Same pattern as fetchAddresses, using the training route and showTrainings.
     */
    public final void fetchTrainings(String encodedData) {

        String token = AppUtils.generateRandomAlphanumeric();
        String encData = AppUtils.encryptAes(encodedData, token);

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), (String) prefs.getSettingsValues().get("urlSettings"))
                .getTrainingApi(ParamEncoder.encode(token), ParamEncoder.encode(token),
                        encData, companyCode, (String) prefs.getSettingsValues().get("urlSettings"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingView.setVisibility(View.GONE);

                        if (response.isSuccessful()) {
                            Logger.info("", "HrApp_2017 " + response.body());
                            try {
                                trainingList = (ArrayList) response.body();
                                showTrainings(trainingList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                trainingList = new ArrayList();
                            }
                        } else {
                            trainingList = new ArrayList();
                            showTrainings(trainingList);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingView.setVisibility(View.GONE);
                        try {
                            trainingList = new ArrayList();
                            showTrainings(trainingList);
                        } catch (Exception ignored) {
                            message = new MessageDialog(getActivity(),
                                    getString(R.string.unknownError), 2);
                            message.show(getChildFragmentManager(), "pop");
                        }
                    }
                });
    }

    public void requestAddresses() {
        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchAddresses(searchReq);
    }

    /**
     * Restores the screen after recreation. Each saved list is read back and rendered, which opens
     * its section. All sections are then collapsed again, and only the saved last-open container
     * is reopened. The order matters: without the second hideContainers, every restored section
     * would stay expanded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The first collapse resets the visibility left in the new views before the saved
            // lists are rendered.
            hideContainers();
            if (savedInstanceState.containsKey("listPersonalinfo")) {
                personalInfoList = (ArrayList) savedInstanceState.getSerializable("listPersonalinfo");
                showPersonalInfo(personalInfoList, "0");
            }

            if (savedInstanceState.containsKey("listAddressinfo")) {
                addressList = (ArrayList) savedInstanceState.getSerializable("listAddressinfo");
                showAddress(addressList);
            }

            if (savedInstanceState.containsKey("listcertificate")) {
                certificateList = (ArrayList) savedInstanceState.getSerializable("listcertificate");
                showCertificates(certificateList);
            }

            if (savedInstanceState.containsKey("listeducations")) {
                educationList = (ArrayList) savedInstanceState.getSerializable("listeducations");
                showEducations(educationList);
            }
            if (savedInstanceState.containsKey("listtranining")) {
                trainingList = (ArrayList) savedInstanceState.getSerializable("listtranining");
                showTrainings(trainingList);
            }
            if (savedInstanceState.containsKey("listattachments")) {
                attachmentList = (ArrayList) savedInstanceState.getSerializable("listattachments");
                showAttachments(attachmentList);
            }
            if (savedInstanceState.containsKey("listBanks")) {
                bankList = (ArrayList) savedInstanceState.getSerializable("listBanks");
                // Banks are always restored with whichParent 1, so a restore shows them inline and
                // never reopens the edit dialog.
                showBankInfo(bankList, 1);
            }
            hideContainers();
            if (savedInstanceState.containsKey("LastVisibleContainer")) {
                // The container is found again by its saved view id. The first child of its parent
                // is then hidden, just as opening a section hides its loader row.
                lastVisibleContainer = rootView.findViewById(savedInstanceState.getInt("LastVisibleContainer"));
                lastVisibleContainer.setVisibility(View.VISIBLE);

                ViewGroup parent = (ViewGroup) lastVisibleContainer.getParent();
                View sisterView = parent.getChildAt(0);
                sisterView.setVisibility(View.GONE);
            }
            // Missing keys give null here, so mobile and email can become null after a restore
            // from a bundle saved without them.
            mobile = savedInstanceState.getString("Mobile");
            email = savedInstanceState.getString("Email");
        } else {
            // With no bundle, the field values still held by this instance reopen the last section
            // on the newly built views.
            if (lastVisibleContainer != null) {
                lastVisibleContainer.setVisibility(View.VISIBLE);

                ViewGroup parent = (ViewGroup) lastVisibleContainer.getParent();
                View sisterView = parent.getChildAt(0);
                sisterView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Handles three results in this order: camera capture (100) leads to crop, the crop result
     * leads to upload, and a picked image (200) goes to imagePicker. A camera result starts the
     * crop, whose own result then comes back into this method.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // The stored locale is applied again first, since returning from another activity can
        // leave the app in a different locale.
        AppUtils.applyStoredLocale(getActivity());

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            try {
                File outputDir = new File(getActivity().getApplicationContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                if (!outputDir.exists() && !outputDir.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                // Retrieve the captured image file
                File capturedFile = new File(outputDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));


                // The captured file is found again at the path rebuilt from the saved image name.
                // If it is missing, only a warning is logged and no crop starts.
                if (capturedFile.exists()) {
                    // Use the image URI to crop
                    imageUri = cropUri = Uri.fromFile(capturedFile);

                    try {
                        // The internet check runs before cropping, so no crop screen opens when
                        // the upload after it could not be sent.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }
                        // Marks this chain as a camera capture, so the crop result below takes the
                        // camera upload branch.
                        cameraCapture = true;
                        CropImage.activity(cropUri)
                                .start(getContext(), this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // the captured image file doesn't exist
                    Logger.warning("IMAGE_URI", "File not found");
                }


            } catch (Exception ex) {

                try {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(intent);

            if (resultCode == Activity.RESULT_OK) {
                imageUri = result.getUri();
                // After a camera capture the cropped image is uploaded as a camera image with a
                // jpg extension. After a gallery pick, the upload type comes from the picked
                // file's name.
                if (cameraCapture) {

                    try {
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }

                        uploadImage(imageType, "camera", "jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // check if imageFile or not
                    selectedFileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);

                    // The extension is the text after the last dot. Example: "scan.2024.png"
                    // splits into "scan", "2024", "png" and gives "png". A name with no dot gives
                    // the whole name.
                    String[] strArray = selectedFileName.split("\\.");
                    String extension;

                    extension = strArray[strArray.length - 1];

                    Logger.debug("extension", extension);

                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    // Names containing .png, .jpg, jpeg, bmp or gif upload as an employee image;
                    // any other name uploads as a file. Example: "photo.jpeg" goes as an image
                    // with extension "jpeg", and "letter.pdf" goes as a file.
                    if (selectedFileName.toLowerCase().contains(".png")
                            || selectedFileName.toLowerCase().contains(".jpg")
                            || (selectedFileName.toLowerCase().contains("jpeg"))
                            || (selectedFileName.toLowerCase().contains("bmp"))
                            || (selectedFileName.toLowerCase().contains("gif"))
                    ) {
                        uploadImage(imageType, "gallery", extension);
                    } else {
                        uploadImage(fileType, "gallery", extension);
                    }
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only printed, and no upload or message follows.
                Exception error = result.getError();
                error.printStackTrace();
            }
        }

        // A picker result with no data shows a toast. Otherwise the camera flag is cleared and the
        // Uri goes to imagePicker along with the SDK level; any exception from it is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            if (intent == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();

            } else {
                cameraCapture = false;

                try {

                    ProfileFragment.this.imagePicker.handleResult(intent.getData(), Build.VERSION.SDK_INT);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Routes each wired view by id. Section rows toggle their container, using the cached list
     * when present and fetching when it is null. Edit and add icons open dialogs or host-activity
     * screens. Cases that fetch set lastVisibleContainer before the request so state saves can
     * reopen the section.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The incident row is shown by one setting but opened only when incidentPermission is
            // on. Otherwise it shows a type-15 message with the translated no-permission text.
            case R.id.IncidentConatianerLayout:
                if (!incidentPermission.isEnabled()) {
                    String text = LanguageManager.getInstance()
                            .getTranslation(getResources().getString(R.string.dic_no_permission),
                                    getResources().getString(R.string.no_permission));
                    message = new MessageDialog(getActivity(), text, 15);
                    message.show(getChildFragmentManager(), "pop");
                    break;
                }
                ((BaseActivityHome) getActivity()).showSubordinateFragment(3, null, employeeCode);
                break;
            // Both personal-data rows toggle the same container. Cached items are shown without a
            // network call; a null list is fetched with type "0" after an internet check.
            case R.id.loadPersonalInfoLayout:
            case R.id.loadPersonalInfoLayout2:
                //show personal Info form
                if (personalInfoContainer.getVisibility() == View.GONE) {

                    lastVisibleContainer = personalInfoContainer;
                    if (personalInfoList == null) {

                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }
                        hideContainers();
                        loadPersonalInfoLayout.setVisibility(View.VISIBLE);
                        requestPersonalInfo("0");
                    } else {
                        hideContainers();
                        lastVisibleContainer = personalInfoContainer;
                        showPersonalInfo(personalInfoList, "0");
                        personalInfoContainer.setVisibility(View.VISIBLE);
                        loadPersonalInfoLayout.setVisibility(View.GONE);
                    }
                } else {
                    personalInfoContainer.setVisibility(View.GONE);
                    loadPersonalInfoLayout.setVisibility(View.VISIBLE);
                }
                break;
            // All three edit icons open the contact dialog when data is cached. Otherwise they
            // fetch with type "1", which makes showPersonalInfo end in the same dialog.
            case R.id.editPersonalInfo:
            case R.id.editPersonalInfo2:
            case R.id.editPersonalInfo3:
                // edit contact info
                if (personalInfoList != null) {
                    showContactDialog();
                } else {
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    requestPersonalInfo("1");
                }
                break;
            // Addresses toggle like the other sections. A first open collapses the rest and
            // fetches, and showAddress then opens the container when the reply arrives.
            case R.id.load_addresses:
            case R.id.load_addresses2:
                //Show addresses
                if (addressList != null) {

                    if (addressesContainer.getVisibility() == View.GONE) {
                        lastVisibleContainer = addressesContainer;
                        loadAddressesLayout.setVisibility(View.GONE);
                        hideContainers();
                        showAddress(addressList);
                        addressesContainer.setVisibility(View.VISIBLE);
                    } else {
                        addressesContainer.setVisibility(View.GONE);
                        loadAddressesLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    hideContainers();
                    requestAddresses();
                }
                break;
            // Show changeAddress
            case R.id.changeAddress:
            // Both address-change icons ask the host activity for team screen 4.
            case R.id.changeAddress2:

                ((BaseActivityHome) getActivity()).showTeamFragment(4);

                break;
            //show financial Data
            case R.id.load_financialdata:
            case R.id.load_financialdata2:

                // With cached bank data, an empty list shows the financial no-data text and hides
                // the bank block. A non-empty list is shown inline through showBankInfo with
                // whichParent 1.
                if (bankList != null) {

                    if (financialContainer.getVisibility() == View.GONE) {
                        lastVisibleContainer = financialContainer;
                        financialDataLayout.setVisibility(View.GONE);
                        hideContainers();
                        financialContainer.setVisibility(View.VISIBLE);
                        if (bankList.size() == 0) {
                            bankInfoContainer.setVisibility(View.GONE);
                            financialDataLayout.setVisibility(View.GONE);

                            CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText8);
                            textView.setVisibility(View.VISIBLE);

                        } else {
                            showBankInfo(bankList, 1);
                        }
                    } else {
                        financialDataLayout.setVisibility(View.VISIBLE);
                        financialContainer.setVisibility(View.GONE);
                    }
                } else {
                    // A first open fetches with whichParent 1, so the reply fills the financial
                    // section inline.
                    hideContainers();
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    lastVisibleContainer = financialContainer;
                    requestBanks(1);
                }
                break;
            // Certificates toggle like the other cached sections; a first open collapses the rest
            // and fetches after an internet check.
            case R.id.load_certificates:
            case R.id.load_certificates2:

                //show certificates
                if (certificateList != null) {

                    if (certificatesContainer.getVisibility() == View.GONE) {

                        lastVisibleContainer = certificatesContainer;

                        loadCertificatesLayout.setVisibility(View.GONE);
                        hideContainers();
                        showCertificates(certificateList);
                        certificatesContainer.setVisibility(View.VISIBLE);
                    } else {
                        loadCertificatesLayout.setVisibility(View.VISIBLE);
                        certificatesContainer.setVisibility(View.GONE);
                    }
                } else {

                    hideContainers();
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    lastVisibleContainer = certificatesContainer;
                    requestCertificates();
                }
                break;
            // Clearing the list forces a new fetch the next time the section opens, so a
            // certificate added on team screen 0 appears.
            case R.id.addCertificate:
            case R.id.addCertificate2:
                // Show addCertificates
                certificateList = null;
                ((BaseActivityHome) getActivity()).showTeamFragment(0);

                break;
            // Trainings follow the same toggle-or-fetch rule as certificates.
            case R.id.load_Training:
            case R.id.load_Training2:
                // Show trainings
                if (trainingList != null) {

                    if (trainingContainer.getVisibility() == View.GONE) {
                        lastVisibleContainer = trainingContainer;

                        loadTrainingLayout.setVisibility(View.GONE);
                        hideContainers();
                        showTrainings(trainingList);
                        trainingContainer.setVisibility(View.VISIBLE);
                    } else {
                        trainingContainer.setVisibility(View.GONE);
                        loadTrainingLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    hideContainers();
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    lastVisibleContainer = trainingContainer;

                    requestTrainings();
                }
                break;

            // Clearing the list forces a fresh fetch after the user adds a training on team screen
            // 2.
            case R.id.addTraining:
            case R.id.addTraining2:
                // Show addTraining
                trainingList = null;
                ((BaseActivityHome) getActivity()).showTeamFragment(2);
                break;

            // Educations follow the same toggle-or-fetch rule as certificates.
            case R.id.load_Eduction:
            case R.id.load_Eduction2:
                //Show educations
                if (educationList != null) {
                    if (educationContainer.getVisibility() == View.GONE) {
                        lastVisibleContainer = educationContainer;
                        loadEducationLayout.setVisibility(View.GONE);

                        hideContainers();


                        showEducations(educationList);
                        educationContainer.setVisibility(View.VISIBLE);
                    } else {
                        loadEducationLayout.setVisibility(View.VISIBLE);
                        educationContainer.setVisibility(View.GONE);
                    }
                } else {
                    hideContainers();
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    lastVisibleContainer = educationContainer;
                    requestEducations();
                }

                break;
            // Clearing the list forces a fresh fetch after the user adds an education on team
            // screen 3.
            case R.id.addEducation:
            case R.id.addEducation2:

                // Show addEducation
                educationList = null;

                ((BaseActivityHome) getActivity()).showTeamFragment(3);

                break;
            // Attachments follow the same toggle-or-fetch rule as certificates.
            case R.id.load_attachments:
            case R.id.load_attachments2:
                // show attachments
                if (attachmentList != null) {
                    if (attachmentsContainer.getVisibility() == View.GONE) {
                        lastVisibleContainer = attachmentsContainer;
                        loadAttachmentsLayout.setVisibility(View.GONE);


                        hideContainers();
                        showAttachments(attachmentList);
                        attachmentsContainer.setVisibility(View.VISIBLE);
                    } else {
                        loadAttachmentsLayout.setVisibility(View.VISIBLE);
                        attachmentsContainer.setVisibility(View.GONE);
                    }
                } else {
                    hideContainers();
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    lastVisibleContainer = attachmentsContainer;
                    requestAttachments();
                }
                break;

            // HR letters and disciplinary rows open subordinate screens 0 and 1 with an empty
            // employee code. The incident row uses screen 3 with this employee's code.
            case R.id.load_HR_letters:
                ((BaseActivityHome) getActivity()).showSubordinateFragment(0, null, "");
                break;

            case R.id.load_disciplinary:
                ((BaseActivityHome) getActivity()).showSubordinateFragment(1, null, "");
                break;
            // Clearing the list forces a fresh fetch after the user adds an attachment on team
            // screen 1.
            case R.id.addAttachment:
            case R.id.addAttachment2:

                attachmentList = null;
                ((BaseActivityHome) getActivity()).showTeamFragment(1);

                break;
            // The three request lists open as dialogs on the activity's fragment manager, not this
            // fragment's child manager, under the tag popupForm.
            case R.id.mainLoadChangePersonalData:

                changeRequestOpened = true;

                ResignationFragment manageRequests = new ResignationFragment();

                manageRequests.show(getActivity().getSupportFragmentManager(), "popupForm");


                break;
            case R.id.mainLoadDependent:

                if (changeRequestOpened) {
                    changeRequestOpened = true;
                }

                LeaveRequestFragment manageLeavesRequests = new LeaveRequestFragment();
                manageLeavesRequests.show(getActivity().getSupportFragmentManager(), "popupForm");


                break;
            case R.id.mainLoadMarriage:

                if (changeRequestOpened) {
                    changeRequestOpened = true;
                }

                RequestListFragment marriageRequests = new RequestListFragment();
                marriageRequests.show(getActivity().getSupportFragmentManager(), "popupForm");


                break;

            // Cached non-empty bank data opens the edit dialog at once. Otherwise banks are
            // fetched with whichParent 0, whose successful reply opens the same dialog.
            case R.id.editFinancialInfo:
            case R.id.editFinancialInfo2:
                ArrayList temp2 = bankList;


                if (temp2 != null && temp2.size() > 0) {
                    showBankList(bankList);
                } else {

                    requestBanks(0);
                }


                break;

            // The three add-request icons ask the host activity for team screens 5, 6 and 7.
            case R.id.addChangePersonalDataRequest:

                //Move Fragment
                ((BaseActivityHome) getActivity()).showTeamFragment(5);

                break;

            case R.id.addChangeDependentRequest:

                //Move Fragment
                ((BaseActivityHome) getActivity()).showTeamFragment(6);


                break;

            case R.id.addMarriageRequest:

                //Move Fragment
                ((BaseActivityHome) getActivity()).showTeamFragment(7);


                break;


            // A cached Tibbi url opens at once in the web fragment. Otherwise the query is built
            // from the login record and sent through callTibbi.
            case R.id.mainloadTibbi:

                // reuse the Tibbi url already fetched
                if (tibbiUrlReady) {

                    ((BaseActivityHome) getActivity()).showWebFragment(tibbiUrl, true);
                } else {

                    hideContainers();

                    String params = "";

                    String gender = "male";

                    // A sex value of 0 is sent as female; every other value is sent as male.
                    if (userLogin.getSex() == 0) {
                        gender = "female";
                    }

                    String ipFile = baseUrl + "/DB/Include/API-V2/Tibbi.php";

                    String endPoint = ipFile + "?vars=";

                    // Fixed branch, key and company values lead the query. The employee's own
                    // company and branch codes are sent separately as AuthCompanyCode and
                    // AuthBranchCode, and Endpoint is HISTORY.
                    params = "branchCode=1" + "&sharedKey=YOUR_TIBBI_SHARED_KEY" + "&companyCode=cloudtest"
                            + "&employeeCode=" + employeeCode + "&Mobile=" + userLogin.getMobile()
                            + "&BirthDate=" + userLogin.getBirthDate()
                            + "&Gender=" + gender
                            + "&CountryCode=" + userLogin.getCountryCode()
                            + "&RegID=" + regId
                            + "&Email=" + userLogin.getEmail()
                            + "&Name=" + userLogin.getEnglishName()
                            + "&AuthCompanyCode=" + companyCode
                            + "&AuthBranchCode=" + branchCode
                            + "&Endpoint=HISTORY"
                    ;

                    String encryptedData = TextCipher.encrypt(params);

                    String finalURLNew = endPoint + encryptedData;


                    Logger.debug("tibbi_req", finalURLNew);

                    // callTibbi gets the plain query after "vars=" and encrypts it with AES
                    // itself. The first argument, carrying the TextCipher form, is only logged
                    // there.
                    callTibbi(finalURLNew, endPoint + params);


                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles request code 1 only: when the first permission in the result is granted, the source
     * dialog opens. Results from permissionLauncher arrive in onPermissionResult instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImagePickerDialog();
                }
                break;
        }
    }

    /**
     * Removes any pending posts on the handler field when it has been set, so none run while the
     * fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets the request-list flag each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {

        super.onResume();
        changeRequestOpened = false;
    }

    /**
     * Stopping the queue ends its dispatcher threads, and clearing the field lets a later call
     * build a new one.
     */
    @Override
    public void onDestroy() {
        if (tibbiQueue != null) {
            tibbiQueue.stop();
            tibbiQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Saves contact values, each list that has been fetched, and the open section's id. The keys
     * must match those read in onActivityCreated exactly, including spellings such as
     * listtranining.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Email", email);
        outState.putString("Mobile", mobile);

        if (personalInfoList != null) {
            outState.putSerializable("listPersonalinfo", personalInfoList);
        }

        if (addressList != null) {
            outState.putSerializable("listAddressinfo", addressList);
        }
        if (certificateList != null) {
            outState.putSerializable("listcertificate", certificateList);
        }
        if (educationList != null) {
            outState.putSerializable("listeducations", educationList);
        }
        if (trainingList != null) {
            outState.putSerializable("listtranining", trainingList);
        }
        if (attachmentList != null) {
            outState.putSerializable("listattachments", attachmentList);
        }
        if (bankList != null) {
            outState.putSerializable("listBanks", bankList);
        }
        // The container id is saved only while it is visible, so a section the user closed is not
        // reopened after recreation.
        if (lastVisibleContainer != null && lastVisibleContainer.getVisibility() == View.VISIBLE) {
            outState.putInt("LastVisibleContainer", lastVisibleContainer.getId());
        }
    }

    public void requestAttachments() {
        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchAttachments(searchReq);
    }

    /**
     * Receives a file chosen through imagePicker. It stores the file's Uri and name, logs the
     * extension, checks for internet, then starts the cropper. The crop result returns to
     * onActivityResult, where cameraCapture is false, so the upload type is chosen from the file
     * name.
     */
    @Override
    public void onFileSelected(String path, boolean b, boolean b1,
                               boolean b2, String fileId) {
        try {
            imageUri = Uri.fromFile(new File(path));
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);
            String[] strArray = selectedFileName.split("\\.");
            String extension;

            extension = strArray[strArray.length - 1];

            Logger.debug("extension", extension);

            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            // Image names and other names both start the same crop activity; the image test only
            // matters later, when the crop result is uploaded.
            if (selectedFileName.toLowerCase().contains(".png")
                    || selectedFileName.toLowerCase().contains(".jpg")
                    || (selectedFileName.toLowerCase().contains("jpeg"))
                    || (selectedFileName.toLowerCase().contains("bmp"))
                    || (selectedFileName.toLowerCase().contains("gif"))
            ) {

                CropImage.activity(imageUri)
                        .start(getContext(), this);


            } else {
                CropImage.activity(imageUri)
                        .start(getContext(), this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void requestCertificates() {
        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchCertificates(searchReq);
    }

    public void requestEducations() {

        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchEducations(searchReq);
    }

    /**
     * whichParent is passed through to fetchBanks: 1 shows the data inline, 0 opens the edit
     * dialog.
     */
    public void requestBanks(int whichParent) {
        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchBanks(whichParent, searchReq);
    }

    public void requestTrainings() {

        String searchReq = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform + "&return=2";

        fetchTrainings(searchReq);
    }

    /**
     * Collapses every section: loader rows shown, containers hidden. The attachment row and
     * container are touched only when the login flag is "1", so a hidden attachments section is
     * not revealed here.
     */
    public void hideContainers() {

        loadCertificatesLayout.setVisibility(View.VISIBLE);
        loadPersonalInfoLayout.setVisibility(View.VISIBLE);
        loadTrainingLayout.setVisibility(View.VISIBLE);
        loadEducationLayout.setVisibility(View.VISIBLE);
        loadTrainingLayout.setVisibility(View.VISIBLE);
        if (userLogin.getIs_show_attachment().equals("1")) {
            loadAttachmentsLayout.setVisibility(View.VISIBLE);
        }
        financialDataLayout.setVisibility(View.VISIBLE);
        loadAddressesLayout.setVisibility(View.VISIBLE);
        personalInfoContainer.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.GONE);
        certificatesContainer.setVisibility(View.GONE);
        trainingContainer.setVisibility(View.GONE);
        if (userLogin.getIs_show_attachment().equals("1")) {
            attachmentsContainer.setVisibility(View.GONE);
        }
        financialContainer.setVisibility(View.GONE);
        educationContainer.setVisibility(View.GONE);
    }

    /**
     * Sizes a ListView nested in the ScrollView from the measured height of its first row. In
     * portrait it shows one row for one item and two rows for more; in landscape it shows one row.
     * Example: a row measuring 120 px with five items gives 240 px in portrait and 120 px in
     * landscape.
     */
    public void setListHeight(BaseAdapter adapter, ListView listView) {

        boolean isLandscape = getActivity().getResources().getBoolean(R.bool.is_landscape);

        int numberOfItems = adapter.getCount();
        // Row 0 is measured with unspecified size, so the adapter must have at least one item.
        // Every caller here checks for that before calling, and the row is assumed to be as tall
        // as the others.
        View listItem = adapter.getView(0, null, listView);
        listItem.measure(0, 0);

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        if (!isLandscape) {
            if (numberOfItems == 0) {
                params.height = 0;
            } else if (numberOfItems == 1) {
                params.height = numberOfItems * listItem.getMeasuredHeight();
            } else {
                params.height = 2 * listItem.getMeasuredHeight();
            }
        } else {
            if (numberOfItems == 0) {
                params.height = 0;
            } else {
                params.height = listItem.getMeasuredHeight();
            }
        }
        listView.setLayoutParams(params);
    }

    /**
     * Shows the address section. When the list is non-empty, it builds HTML from the first address
     * only; an empty list shows the address no-data text.
     */
    public final void showAddress(ArrayList addresses) {

        addressesContainer.setVisibility(View.VISIBLE);
        loadAddressesLayout.setVisibility(View.GONE);
        CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText9);

        if (addresses.size() > 0) {
            noDataText.setVisibility(View.GONE);
            String txt = "";

            Address address = (Address) addresses.get(0);

            // Country, city, phone, zip and detail are each added as a bold label and value line,
            // but only when the trimmed value is not empty.
            if (!address.getCountry().getValue().trim().equals("")) {
                txt += "<b>" + address.getCountry().getText() + " : </b>" + address.getCountry().getValue() + "<br/>";
            }

            if (!address.getCity().getValue().trim().equals("")) {
                txt += "<b>" + address.getCity().getText() + " : </b>" + address.getCity().getValue() + "<br/>";
            }

            if (!address.getPhoneNumber().getValue().trim().equals("")) {
                txt += "<b>" + address.getPhoneNumber().getText() + " : </b>" + address.getPhoneNumber().getValue() + "<br/>";
            }

            if (!address.getZipCode().getValue().trim().equals("")) {
                txt += "<b>" + address.getZipCode().getText() + " : </b>" + address.getZipCode().getValue() + "<br/>";
            }

            if (!address.getDetailAddress().getValue().trim().equals("")) {
                txt += "<b>" + address.getDetailAddress().getText() + " : </b>" + address.getDetailAddress().getValue() + "<br/>";
            }

            addressText.setText(Html.fromHtml(txt));
            //Verify if text is empty
            if (addressText.getText().toString().trim().equals("")) {

                noDataText.setVisibility(View.VISIBLE);
                addressText.setVisibility(View.GONE);

            }
        } else {
            addressText.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as showCertificates, for attachment rows. Afterwards the page scrolls to the
     * bottom, where the attachment section sits.
     */
    public final void showAttachments(ArrayList attachments) {
        attachmentsContainer.setVisibility(View.VISIBLE);
        loadAttachmentsLayout.setVisibility(View.GONE);
        if (attachments.size() > 0) {

            attachmentsListView.setVisibility(View.VISIBLE);


            AttachmentAdapter attAdapter = new AttachmentAdapter(attachments,
                    R.layout.custom_attachment, getActivity());
            attachmentsListView.setAdapter(attAdapter);
            setListHeight(attAdapter, attachmentsListView);

        } else {
            attachmentsListView.setVisibility(View.GONE);

            // show no data for user
            CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText13);
            textView.setVisibility(View.VISIBLE);

        }

        scrollView.fullScroll(View.FOCUS_DOWN);

    }

    /**
     * Volley failure callback for the update request: hides the loader and shows the generic
     * unknown-error dialog.
     */
    @Override
    public void onError(VolleyError error) {

        loadingView.setVisibility(View.GONE);
        message = new MessageDialog(getActivity(),
                getString(R.string.unknownError), 2);
        message.show(getChildFragmentManager(), "pop");
    }

    /**
     * Shows bank data from the first BankInfo in two forms: one HTML summary, plus separate title
     * and value rows for bank, branch, account and IBAN. Each part is used only when its value is
     * non-null and not blank, and that null check must come before trim. Any exception inside is
     * ignored.
     */
    public final void showBankInfo(ArrayList banks, int whichParent) {

        financialContainer.setVisibility(View.VISIBLE);
        try {
            if (banks.size() > 0) {


                String txt = "";

                BankInfo bankInfo = (BankInfo) banks.get(0);
                if (bankInfo.getNewBank().getValue() != null && !bankInfo.getNewBank().getValue().trim().equals("")) {
                    txt += "<b>" + bankInfo.getNewBank().getText() + " : </b>" + bankInfo.getNewBank().getValue() + "<br/>";
                }

                if (bankInfo.getNewBankBranch().getValue() != null && !bankInfo.getNewBankBranch().getValue().trim().equals("")) {
                    txt += "<b>" + bankInfo.getNewBankBranch().getText() + " : </b>" + bankInfo.getNewBankBranch().getValue() + "<br/>";
                }

                if (bankInfo.getNewAccountNumber().getValue() != null && !bankInfo.getNewAccountNumber().getValue().trim().equals("")) {
                    txt += "<b>" + bankInfo.getNewAccountNumber().getText() + " : </b>" + bankInfo.getNewAccountNumber().getValue() + "<br/>";
                }

                if (bankInfo.getNewIBANNumber().getValue() != null && !bankInfo.getNewIBANNumber().getValue().trim().equals("")) {
                    // In English the IBAN label is inline with a colon. In other languages the
                    // label sits in a div with zero line height, and the value follows it.
                    if (AppUtils.isEnglishLanguage()) {
                        txt += "<b>" + getResources().getString(R.string.Iban_number) + " : </b>" + bankInfo.getNewIBANNumber().getValue();
                    } else
                        txt += "<b><div style='line-height:0px'>" + getResources().getString(R.string.Iban_number) + "</div></b>" + bankInfo.getNewIBANNumber().getValue();
                }

                // Each separate row is filled and shown only for a non-blank value. A blank value
                // leaves that row at its previous visibility.
                if (bankInfo.getNewBank().getValue() != null && !bankInfo.getNewBank().getValue().trim().equals("")) {
                    bankTitleText.setText(bankInfo.getNewBank().getText() + " : ");
                    bankValueText.setText(bankInfo.getNewBank().getValue());
                    bankInformationLayout.setVisibility(View.VISIBLE);
                }
                if (bankInfo.getNewBankBranch().getValue() != null && !bankInfo.getNewBankBranch().getValue().trim().equals("")) {
                    bankBranchTitleText.setText(bankInfo.getNewBankBranch().getText() + " : ");
                    bankBranchValueText.setText(bankInfo.getNewBankBranch().getValue());
                    bankBranchLayout.setVisibility(View.VISIBLE);
                }

                if (bankInfo.getNewAccountNumber().getValue() != null && !bankInfo.getNewAccountNumber().getValue().trim().equals("")) {
                    accountTitleText.setText(bankInfo.getNewAccountNumber().getText() + " : ");
                    accountValueText.setText(bankInfo.getNewAccountNumber().getValue());
                    accountInformationLayout.setVisibility(View.VISIBLE);
                }

                if (bankInfo.getNewIBANNumber().getValue() != null && !bankInfo.getNewIBANNumber().getValue().trim().equals("")) {
                    ibanTitleText.setText(bankInfo.getNewIBANNumber().getText() + " : ");
                    ibanValueText.setText(bankInfo.getNewIBANNumber().getValue());
                    ibanLayout.setVisibility(View.VISIBLE);
                }
                bankInfoText.setText(Html.fromHtml(txt));
                //Verify if text is empty
                if (bankInfoText.getText().toString().trim().equals("")
                        && bankIbanValueText.getText().toString().trim().equals("")) {
                    bankInfoContainer.setVisibility(View.GONE);
                    CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText8);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    // With whichParent 0 the inline block stays hidden and the edit dialog opens.
                    // Otherwise the block is shown and the section's loader row is hidden.
                    if (whichParent == 0) {
                        bankInfoContainer.setVisibility(View.GONE);
                        showBankList(banks);
                    } else {
                        bankInfoContainer.setVisibility(View.VISIBLE);
                        financialDataLayout.setVisibility(View.GONE);
                    }
                }

            } else {
                bankInfoContainer.setVisibility(View.GONE);
                financialDataLayout.setVisibility(View.GONE);

                CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.noDataText8);
                textView.setVisibility(View.VISIBLE);

            }
        } catch (Exception ignored) {

        }

    }

    /**
     * The base list callbacks onListLoaded, onCancelled, onRetry and onIndexChanged have empty
     * bodies here, so those events change nothing on this screen.
     */
    @Override
    public void onListLoaded(ArrayList buffer, boolean sortEmpId,
                             String sortCriteria) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Asks the parent not to intercept this gesture, so the nested ListView scrolls instead of the
     * outer ScrollView. It returns false so the ListView still handles the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onIndexChanged(int index) {

    }
}
