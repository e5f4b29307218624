/*
 * Shows one subordinate's profile: a header with name, position, ID and photo, then collapsible
 * sections (personal info, addresses, certificates, education, training, financial data,
 * miscellaneous requests). Each section is fetched on its first tap and kept in a list field, and
 * later taps only toggle its container. onCreateView reads credentials from LocalStore and either
 * fetches the manager permissions or reuses saved ones; applyPermissions then decides which
 * sections exist. Row taps go through onClick, which either toggles a section or hands off to
 * BaseActivityHome after clearing the caches. The photo path runs from the permission launcher to
 * showImagePickerDialog, onActivityResult, uploadAttachment on a worker thread,
 * handleUploadResponse on the main thread, and finally onSuccess2 or onError.
 */
package app.employee.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import app.adapter.CertificatesAdapter;
import app.adapter.EducationAdapter;
import app.adapter.RequestsExpandableAdapter3;
import app.adapter.TrainingAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.network2.NetworkRequests;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Address;
import com.fenrevan.android.mename.bean.BankInfoEmployee;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.PermissionAdmin;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.picasso.Picasso;

import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the single click listener for every header and add button, the touch listener
 * for the inner lists, and the NetworkRequests listener for the personal-data update sent after an
 * upload. Shared state lives in public fields: credentials, cached lists, the paging counters and
 * the currently open section.
 */
public class EmployeeProfileFragment extends BaseListFragment implements View.OnClickListener, View.OnTouchListener, NetworkRequests.ResponseListener {

    /**
     * Permission set checked on devices below API 33; onPermissionResult opens the picker only
     * when every entry is granted.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Request codes passed to startActivityForResult by the two picker buttons; onActivityResult
     * uses them to tell a camera capture from a gallery pick.
     */
    private static final int CAMERA_PIC_REQUEST = 100;
    private static final int SELECT_PICTURE = 200;

    /**
     * Filled in applyPermissions from the stored login; its is_show_dep_hr_letter,
     * HR_Modules_Active_Flag and lite values gate rows there.
     */
    public UserLogin userLogin;
    public UserData userData;
    public EmployeeTeam selectedEmployee;
    /**
     * Stays null until requestPermissionAdmin parses a reply or a saved state restores it; while
     * it is null onClick returns at once and onResume skips re-rendering.
     */
    public PermissionAdmin permissionAdmin;

    public ImageView progressBar;
    public ImageView userImage;
    public ImageView cameraEditButton;
    public DisabledTextView nameText;
    public DisabledTextView positionText;
    public CustomDisableTextViewBasic idText;

    public ImageView addTrainingButton, addTrainingButton2, addMiscButton, addMiscButton2, addIncidentButton;

    public LinearLayout loadPersonalInfoLayout, loadPersonalInfoLayout2, personalInfoContainer, postLogLayout;
    public LinearLayout generalInfoContainer, contactInfoContainer;
    public DisabledTextView generalInfoText, contactInfoText;

    public LinearLayout personalSectionLayout, financialBankSectionLayout, educationSectionLayout, trainingSectionLayout;
    public LinearLayout certificateSectionLayout, addressSectionLayout, salarySectionLayout, vacationBalanceSectionLayout;
    public LinearLayout incidentSectionLayout, miscSectionLayout;
    public LinearLayout hrTransactionContainer, financialTransactionContainer;
    public LinearLayout hrLettersLayout, disciplinaryLayout;

    public DisabledTextView addressInfoText;
    public LinearLayout addressesContainer, loadAddressesLayout, loadAddressesLayout2;

    public LinearLayout loadCertificatesLayout, loadCertificatesLayout2, certificatesContainer;
    public ListView certificatesListView;

    public LinearLayout loadEducationLayout, loadEducationLayout2, educationContainer;
    public ListView educationListView;

    public LinearLayout loadTrainingLayout, loadTrainingLayout2, trainingContainer;
    public ListView trainingListView;

    public LinearLayout loadFinancialDataLayout, loadFinancialDataLayout2, financialContainer, bankInfoContainer;
    public DisabledTextView bankInfoText;

    public LinearLayout loadHrTransactionLayout, loadFinancialTransactionLayout;
    public LinearLayout loadBalanceVacationLayout, loadSalarySlipLayout;

    public LinearLayout loadMiscLayout, loadMiscLayout2, miscContainer;
    public ListView miscListView;

    public DisabledTextView bankLabelText, bankValueText, bankBranchLabelText, bankBranchValueText;
    public DisabledTextView accountNumberLabelText, accountNumberValueText, ibanLabelText, ibanValueText;

    public ScrollView scrollView;

    public Dialog dialog;

    public AppSettings hrModuleAccess, salaryModuleAccess, miscModuleAccess, incidentModuleAccess, postLogModuleAccess;

    /**
     * Per-section caches. Null means not fetched yet, so the next tap requests it; an empty list
     * means fetched with no rows (request failures store an empty list too), so the tap shows the
     * no-data text instead of requesting again.
     */
    public ArrayList personalInfoList, addressList, certificateList, educationList, trainingList, financialList, requestItems;

    public RequestsExpandableAdapter3 requestsAdapter;

    public MessageDialog messageDialog;

    /**
     * Read from LocalStore in onCreateView and concatenated, as plain text, into every request's
     * parameter string before encryption.
     */
    public String baseUrl, companyCode, branchCode, sharedKey, employeeCode, employeePassword;

    public LocalStore preferences;

    /**
     * Created afresh in prepareAttachment on the main looper so the worker thread can hand the
     * upload result back to the UI thread.
     */
    public Handler mainHandler;
    /**
     * Container of the section the user opened last; onSaveInstanceState stores its id,
     * onActivityCreated looks it up again, and onResume redraws that section from its cache.
     */
    public View lastVisibleView;
    /**
     * Copied from the login in applyPermissions; a value of 1 hides the incident section whatever
     * the settings say.
     */
    public int liteFlag;

    /**
     * Set by showPersonalInfo from the "Mobile" and "Email" items, with "-" stored as an empty
     * string, and carried through onSaveInstanceState.
     */
    public String mobile = "";
    public String email = "";
    /**
     * Tags compared in prepareAttachment to choose the upload call; callers in this class pass
     * imageType.
     */
    public String imageType = "image";
    public String fileType = "file";
    public String attachmentName = "";
    /**
     * Paging state for the miscellaneous list, 15 results per page. currentPage is 1-based;
     * totalPages is computed from the server's record count in requestOtherRequests and set to 0
     * when a page comes back empty.
     */
    public int currentPage = 1;
    public int totalPages = 1;
    /**
     * Its text after the last dot becomes the file extension for a file-type upload.
     */
    public String pendingFileName = "";
    /**
     * Set in onActivityResult from the captured file or the gallery result, and read by
     * prepareAttachment on the worker thread.
     */
    public Uri selectedImageUri;
    public Uri capturedImageUri = null;

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, which AndroidX requires before the fragment is started. The granted map itself
     * is ignored; onPermissionResult checks again.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> onPermissionResult(result));

    /**
     * Opens the picker only when the permission set that matches the running API level is fully
     * granted; on any denial nothing is shown and no message appears.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 33 the media permission set is checked, and below it the storage pair declared
        // above.
        if ((sdkVersion >= Build.VERSION_CODES.TIRAMISU) && hasPermissions(mediaPermissions)) {
            showImagePickerDialog();
        } else if ((sdkVersion < Build.VERSION_CODES.TIRAMISU) && (hasPermissions(storagePermissions))) {
            showImagePickerDialog();
        }
    }

    /**
     * Runs on the main thread with the worker's upload result. A reply whose "status" is "1"
     * triggers a second request that writes the returned "fileName" into the employee's personal
     * data as Attachment; that reply arrives in onSuccess2 or onError. Any other status shows the
     * status value itself in a dialog, and a null or empty result shows "Error". A JSON parse
     * failure is only printed.
     */
    private void handleUploadResponse(String result) {
        progressBar.setVisibility(View.GONE);
        try {
            if (result != null && result.length() > 0) {

                JSONObject jsonObject = new JSONObject(result);
                // getString throws when "status" is missing, which lands in the outer catch with
                // no dialog.
                if (jsonObject.getString("status").equals("1")) {
                    if (jsonObject.has("fileName")) {
                        attachmentName = jsonObject.getString("fileName");
                    }

                    try {

                        // The endpoint is built from the configured base URL, so baseUrl must be
                        // set by onCreateView before any upload.
                        String endpoint = baseUrl + "/DB/Include/API-V2/UpdatePersonalDataAPI.php";
                        // Same credential string as the section loads, plus Attachment,
                        // getMandatory=1 and return=2. When "fileName" is absent, attachmentName
                        // keeps its earlier value, which starts as "".
                        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Attachment=" + attachmentName + "&sourceChannel=" + AppConstants.platform + "&getMandatory=" + 1 + "&return=" + 2;

                        // Passing this makes the fragment's onSuccess2 and onError receive the
                        // outcome.
                        NetworkRequests.sendEncryptedRequest(endpoint, data, getActivity(), this);
                        // From here progressBar refers to the loading image inside dialog, so the
                        // hides in onSuccess2 and onError act on that view and not the fragment's
                        // own spinner. dialog has to be set before this line runs.
                        progressBar = dialog.findViewById(R.id.loadingImageView);
                        progressBar.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Type 2 is the same dialog style used for errors elsewhere in this class.
                    messageDialog = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }

            } else {
                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the single-thread executor from uploadAttachment and must not touch views. Both
     * image sources call uploadImageWithFallback with "&Type=emp", and only the boolean differs:
     * true for "camera", false for "gallery". A file upload passes the extension of
     * pendingFileName instead. An unknown combination or a thrown exception leaves result as "",
     * which handleUploadResponse reports as "Error".
     */
    private void prepareAttachment(String urlAttachmentType, String urlSource) {

        // A Handler bound to the main looper is how the result gets back to the UI thread from
        // this worker.
        mainHandler = new Handler(Looper.getMainLooper());
        String result = "";

        try {
            // imageType is compared by equals, so the caller's string must match "image" exactly.
            if (urlAttachmentType.equals(imageType) && (urlSource.equals("camera"))) {

                result = ImageUploader.uploadImageWithFallback(selectedImageUri, getActivity(), baseUrl, userData, true, "&Type=emp");

            } else if (urlAttachmentType.equals(imageType) && (urlSource.equals("gallery"))) {

                result = ImageUploader.uploadImageWithFallback(selectedImageUri, getActivity(), baseUrl, userData, false, "&Type=emp");

            } else if (urlAttachmentType.equals(fileType)) {

                // The extension is everything after the last dot. "cv.final.pdf" gives
                // "pdf", and a name with no dot gives the whole name, because lastIndexOf
                // returns -1.
                result = ImageUploader.uploadProfileImage(selectedImageUri, getActivity(), baseUrl, userData, pendingFileName.substring(pendingFileName.lastIndexOf(".") + 1));
            }

        } catch (Exception e) {
            // The exception is only printed; the empty result still goes to handleUploadResponse
            // below.
            e.printStackTrace();
        }

        // Copied into a local that never changes because a lambda can only capture effectively
        // final variables.
        String finalResult = result;
        // Posted rather than called directly so that the view changes in handleUploadResponse run
        // on the main thread.
        mainHandler.post(() -> handleUploadResponse(finalResult));
        mainHandler.post(() -> {

        });
    }

    /**
     * Measures the first group row with unspecified size (measure(0, 0)) and then sets the list
     * height to zero rows. updateMiscList uses it when the result is "empty", collapsing the list
     * so only the no-data text takes space.
     */
    public static void setListHeightZero(RequestsExpandableAdapter3 expandableListAdapter, CustomExpandableListView expandableListView) {

        int groupCount = expandableListAdapter.getGroupCount();
        View listItem = expandableListAdapter.getGroupView(0, false, null, expandableListView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        params.height = 0 * (listItem.getMeasuredHeight());
        expandableListView.setLayoutParams(params);
    }

    /**
     * Sizes the expandable list to three group rows, using group 0's measured height as the row
     * height: a 90 px row gives 270 px. Taller content scrolls inside the list, which onTouch
     * allows inside the outer ScrollView.
     */
    public static void setListHeightThreeRows(RequestsExpandableAdapter3 expandableListAdapter, CustomExpandableListView expandableListView) {

        int groupCount = expandableListAdapter.getGroupCount();
        View listItem = expandableListAdapter.getGroupView(0, false, null, expandableListView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        params.height = 3 * (listItem.getMeasuredHeight());
        expandableListView.setLayoutParams(params);
    }

    /**
     * Same measurement as the three-row version but two rows tall; a 90 px row gives 180 px.
     * showMiscList uses it when redrawing cached requests.
     */
    public static void setListHeightTwoRows(RequestsExpandableAdapter3 expandableListAdapter, CustomExpandableListView expandableListView) {

        int groupCount = expandableListAdapter.getGroupCount();
        View listItem = expandableListAdapter.getGroupView(0, false, null, expandableListView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        params.height = 2 * (listItem.getMeasuredHeight());
        expandableListView.setLayoutParams(params);
    }

    /**
     * Builds the form-style parameter string with Subordinate set to the selected employee's ID,
     * then requestTrainings encrypts and sends it.
     */
    public void loadTrainings() {
        String actualUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;

        requestTrainings(actualUrl);
    }

    /**
     * Collapses every section container and shows every first header row, so that at most one
     * section is open after a caller hides its own header. The second header variants are not
     * touched here.
     */
    public void showSectionMenu() {
        personalInfoContainer.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.GONE);
        certificatesContainer.setVisibility(View.GONE);
        educationContainer.setVisibility(View.GONE);
        trainingContainer.setVisibility(View.GONE);
        financialContainer.setVisibility(View.GONE);
        miscContainer.setVisibility(View.GONE);

        loadTrainingLayout.setVisibility(View.VISIBLE);
        loadMiscLayout.setVisibility(View.VISIBLE);
        loadEducationLayout.setVisibility(View.VISIBLE);
        loadCertificatesLayout.setVisibility(View.VISIBLE);
        loadPersonalInfoLayout.setVisibility(View.VISIBLE);
        loadFinancialDataLayout.setVisibility(View.VISIBLE);
        loadAddressesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every tap is dropped until the permission reply or a restored state sets
        // permissionAdmin.
        if (permissionAdmin == null) return;
        // True only when all three entry flags are 0; passed to page 0 of the permission screen.
        // Example: flags 0, 0, 1 give false.
        boolean isHrDisabled = (permissionAdmin.getEntry().getMineRen() == 0 && permissionAdmin.getEntry().getChangeLocation() == 0 && permissionAdmin.getEntry().getChangeProject() == 0);
        boolean getFinancialDisable = (permissionAdmin.getEntry().getLeave() == 0 && permissionAdmin.getEntry().getVacation() == 0 && permissionAdmin.getEntry().getOverTime() == 0);


        switch (v.getId()) {
            case R.id.loadPersonalInfoLayout:
            case R.id.loadPersonalInfoLayout2:
                // With a cache the tap toggles the container locally. Without one it requests the
                // data, and requestPersonalInfo's callback calls showPersonalInfo, which opens the
                // container.
                if (personalInfoList != null) {

                    if (personalInfoContainer.getVisibility() == View.GONE) {
                        lastVisibleView = personalInfoContainer;
                        showSectionMenu();
                        loadPersonalInfoLayout.setVisibility(View.GONE);
                        showPersonalInfo(personalInfoList);
                    } else {
                        personalInfoContainer.setVisibility(View.GONE);
                        loadPersonalInfoLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    // When this returns true the tap ends with nothing requested and the cache
                    // still null, so a later tap tries again.
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    lastVisibleView = personalInfoContainer;
                    loadPersonalInfo("0");
                }

                break;
            // Post log opens only when the setting loaded into postLogModuleAccess in
            // applyPermissions is enabled; otherwise a type 15 no-permission dialog is shown.
            case R.id.postLogLinearLayout:
                if (!postLogModuleAccess.isEnabled()) {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.no_permission), 15);
                    messageDialog.show(getChildFragmentManager(), "pop");

                    return;
                }
                ((BaseActivityHome) getActivity()).showSubordinateFragment(3, null, selectedEmployee.getEmployeeID());
                break;
            // The HR and financial transaction rows, and the other navigation rows below, clear
            // every cached section before leaving, so returning here requests fresh data on the
            // next tap.
            case R.id.loadHRTransaction:

                // Nulls all seven caches; see clearCachedLists.
                clearCachedLists();

                ((BaseActivityHome) getActivity()).showPermissionFragment(0, isHrDisabled, selectedEmployee.getEmployeeID());

                break;
            case R.id.loadFinancialTransaction:

                clearCachedLists();

                ((BaseActivityHome) getActivity()).showPermissionFragment(1, getFinancialDisable, selectedEmployee.getEmployeeID());

                break;

            // In the fetch branch showSectionMenu runs after the connectivity check, so an offline
            // tap leaves the currently open section as it is.
            case R.id.load_addresses:
            case R.id.load_addresses2:
                if (addressList != null) {
                    if (addressesContainer.getVisibility() == View.GONE) {
                        lastVisibleView = addressesContainer;
                        showSectionMenu();
                        loadAddressesLayout.setVisibility(View.GONE);
                        showAddresses(addressList);
                    } else {
                        addressesContainer.setVisibility(View.GONE);
                        loadAddressesLayout.setVisibility(View.VISIBLE);
                    }

                } else {

                    // Same connectivity guard as the personal section; on failure lastVisibleView
                    // is left unchanged.
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    lastVisibleView = addressesContainer;
                    showSectionMenu();
                    loadAddresses();
                }

                break;

            case R.id.load_Eduction:
            case R.id.load_Eduction2:
                if (educationList != null) {

                    if (educationContainer.getVisibility() == View.GONE) {
                        lastVisibleView = educationContainer;
                        showSectionMenu();
                        loadEducationLayout.setVisibility(View.GONE);
                        loadEducationLayout2.setVisibility(View.VISIBLE);
                        showEducation(educationList);
                    } else {
                        educationContainer.setVisibility(View.GONE);
                        loadEducationLayout.setVisibility(View.VISIBLE);
                        loadEducationLayout2.setVisibility(View.GONE);
                    }
                } else {
                    // Here showSectionMenu runs before the connectivity check, so an offline tap
                    // still collapses the open section without opening this one.
                    showSectionMenu();
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    lastVisibleView = educationContainer;
                    loadEducation();
                }

                break;
            case R.id.load_Training:
            case R.id.load_Training2:
                if (trainingList != null) {

                    if (trainingContainer.getVisibility() == View.GONE) {
                        lastVisibleView = trainingContainer;
                        showSectionMenu();
                        loadTrainingLayout.setVisibility(View.GONE);
                        loadTrainingLayout2.setVisibility(View.VISIBLE);
                        showTraining(trainingList);
                    } else {
                        trainingContainer.setVisibility(View.GONE);
                        loadTrainingLayout.setVisibility(View.VISIBLE);
                        loadTrainingLayout2.setVisibility(View.GONE);
                    }

                } else {
                    showSectionMenu();
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    lastVisibleView = trainingContainer;
                    loadTrainings();

                }

                break;
            case R.id.load_certificates:
            case R.id.load_certificates2:
                // The certificates branch has no connectivity check before requesting; a failed
                // request shows an empty list through the onFailure path in requestCertificates.
                if (certificateList != null) {
                    if (certificatesContainer.getVisibility() == View.GONE) {
                        lastVisibleView = certificatesContainer;
                        showSectionMenu();
                        loadCertificatesLayout.setVisibility(View.GONE);
                        loadCertificatesLayout2.setVisibility(View.VISIBLE);
                        showCertificates(certificateList);
                    } else {
                        loadCertificatesLayout.setVisibility(View.VISIBLE);
                        certificatesContainer.setVisibility(View.GONE);
                        loadCertificatesLayout2.setVisibility(View.GONE);
                        loadCertificatesLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    showSectionMenu();
                    lastVisibleView = certificatesContainer;
                    loadCertificates();

                }

                break;
            // Both add buttons open HR page 5 for this employee and branch; applyPermissions may
            // hide them as INVISIBLE.
            case R.id.addTraining:
            case R.id.addTraining2:
                clearCachedLists();
                ((BaseActivityHome) getActivity()).showHrFragment(5, selectedEmployee.getEmployeeID(), selectedEmployee.getBranchCode());

                break;
            case R.id.load_financialdata:
            case R.id.load_financialdata2:

                // With a cache, the container opens directly and this decides between the bank
                // block and the noDataText8 message instead of calling showFinancialInfo.
                if (financialList != null) {

                    if (financialContainer.getVisibility() == View.GONE) {
                        lastVisibleView = financialContainer;
                        showSectionMenu();
                        loadFinancialDataLayout.setVisibility(View.GONE);
                        financialContainer.setVisibility(View.VISIBLE);
                        // An empty cache means the request failed or returned no items; the
                        // no-data text replaces the bank block.
                        if (financialList.size() == 0) {
                            bankInfoContainer.setVisibility(View.GONE);
                            CustomTextView customTextView = rootView.findViewById(R.id.noDataText8);
                            customTextView.setVisibility(View.VISIBLE);
                        } else {
                            // bankInfoText holds what showFinancialInfo rendered; it is empty when
                            // every item had a blank value, and then the no-data text is shown
                            // instead.
                            if (bankInfoText.getText().toString().equals("")) {
                                bankInfoContainer.setVisibility(View.GONE);
                                CustomTextView customTextView = rootView.findViewById(R.id.noDataText8);
                                customTextView.setVisibility(View.VISIBLE);
                            } else {
                                bankInfoContainer.setVisibility(View.VISIBLE);
                                CustomTextView customTextView = rootView.findViewById(R.id.noDataText8);
                                customTextView.setVisibility(View.GONE);

                            }

                        }
                    } else {

                        loadFinancialDataLayout.setVisibility(View.VISIBLE);
                        financialContainer.setVisibility(View.GONE);
                    }
                } else {
                    showSectionMenu();
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    lastVisibleView = financialContainer;
                    loadFinancialInfo();
                }

                break;


            // Unlike the other navigation rows, this passes the whole EmployeeTeam to the popup,
            // not just its ID.
            case R.id.loadBalanceVacation:

                clearCachedLists();
                ((BaseActivityHome) getActivity()).showEvaluationPopup(0, selectedEmployee);

                break;
            case R.id.loadSalarySlip:

                clearCachedLists();

                ((BaseActivityHome) getActivity()).showLeaveRecordFragment(0, selectedEmployee.getEmployeeID());

                break;
            case R.id.addMis:
            case R.id.addMis2:

                clearCachedLists();
                ((BaseActivityHome) getActivity()).showHrFragment(6, selectedEmployee.getEmployeeID());

                break;
            // requestItems serves as the cache for the miscellaneous section; loadMiscRequests
            // replaces it with a fresh empty list before requesting.
            case R.id.load_Miscellenous:
            case R.id.load_Miscellenous2:
                if (requestItems != null) {

                    if (miscContainer.getVisibility() == View.GONE) {
                        lastVisibleView = miscContainer;
                        showSectionMenu();

                        loadMiscLayout.setVisibility(View.GONE);
                        loadMiscLayout2.setVisibility(View.VISIBLE);
                        showMiscList(requestItems);
                    } else {

                        miscContainer.setVisibility(View.GONE);
                        loadMiscLayout.setVisibility(View.VISIBLE);
                        loadMiscLayout2.setVisibility(View.GONE);
                    }
                } else {
                    showSectionMenu();
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    lastVisibleView = miscContainer;
                    // Requests page currentPage, which onLoadMore may have moved past 1 during an
                    // earlier visit.
                    loadMiscRequests();
                }

                break;

            // Incident entry opens permission page 2 with the disabled flag hard-set to true.
            case R.id.addincident:
                clearCachedLists();
                ((BaseActivityHome) getActivity()).showPermissionFragment(2, true, selectedEmployee.getEmployeeID());
                break;
            // HR letters and disciplinary open subordinate pages 0 and 1 with the employee object
            // and an empty string; post log uses page 3 with null and the ID instead.
            case R.id.load_HR_letters:
                ((BaseActivityHome) getActivity()).showSubordinateFragment(0, selectedEmployee, "");
                break;
            case R.id.load_disciplinary:
                ((BaseActivityHome) getActivity()).showSubordinateFragment(1, selectedEmployee, "");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, reads settings and login values, binds every row, fills the header and
        // photo, and then settles the permissions, either by requesting them or by reapplying a
        // saved copy. Cached section lists are restored later in onActivityCreated.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_employeeprofle, container, false);

        progressBar = (ImageView) rootView.findViewById(R.id.loadingImageView);
        preferences = new LocalStore(getActivity());
        // A missing settings map leaves companyCode, baseUrl and the other fields null, and those
        // nulls are concatenated into every request string.
        HashMap<String, String> settingsValues = preferences.getSettingsValues();
        if (settingsValues != null) {

            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            baseUrl = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");

        }

        HashMap<String, String> loginValues = preferences.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");

        }

        // Callers must supply an EmployeeTeam under "Employee"; its ID is sent as Subordinate on
        // every request and its fields fill the header.
        selectedEmployee = (EmployeeTeam) getArguments().getSerializable("Employee");


        // Bundles the same credentials for ImageUploader, which receives it on each upload.
        userData = new UserData();
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        hrLettersLayout = rootView.findViewById(R.id.load_HR_letters);
        hrLettersLayout.setOnClickListener(this);

        disciplinaryLayout = rootView.findViewById(R.id.load_disciplinary);
        disciplinaryLayout.setOnClickListener(this);

        scrollView = rootView.findViewById(R.id.scroll);
        nameText = rootView.findViewById(R.id.nametext);
        positionText = rootView.findViewById(R.id.positiontext);
        idText = rootView.findViewById(R.id.idtext);
        loadPersonalInfoLayout = rootView.findViewById(R.id.loadPersonalInfoLayout);
        loadPersonalInfoLayout2 = rootView.findViewById(R.id.loadPersonalInfoLayout2);
        personalInfoContainer = rootView.findViewById(R.id.personalinfoConatiner);
        postLogLayout = rootView.findViewById(R.id.postLogLinearLayout);
        generalInfoContainer = rootView.findViewById(R.id.generalInfoContainer);
        contactInfoContainer = rootView.findViewById(R.id.contactInfoContainer);
        generalInfoText = rootView.findViewById(R.id.generalInfotxt);
        contactInfoText = rootView.findViewById(R.id.contactInfotxt);
        personalSectionLayout = rootView.findViewById(R.id.personalConatianerLayout);
        financialBankSectionLayout = rootView.findViewById(R.id.FinancialBankConatianerLayout);
        educationSectionLayout = rootView.findViewById(R.id.EducationConatianerLayout);
        trainingSectionLayout = rootView.findViewById(R.id.TrainingConatianerLayout);
        certificateSectionLayout = rootView.findViewById(R.id.certificateConatianerLayout);
        addressSectionLayout = rootView.findViewById(R.id.AddressConatianerLayout);
        salarySectionLayout = rootView.findViewById(R.id.SalaryConatianerLayout);
        vacationBalanceSectionLayout = rootView.findViewById(R.id.VacationBalanceConatianerLayout);
        incidentSectionLayout = rootView.findViewById(R.id.IncidentConatianerLayout);
        miscSectionLayout = rootView.findViewById(R.id.MiscellaneousContainer);
        // Headers for personal info, addresses, certificates, education, financial data and the
        // navigation rows get their listeners here. Training, miscellaneous and the incident
        // layout only get them in applyPermissions when HR authority is 1.
        loadPersonalInfoLayout.setOnClickListener(this);
        loadPersonalInfoLayout2.setOnClickListener(this);
        postLogLayout.setOnClickListener(this);

        addressInfoText = rootView.findViewById(R.id.addressInfo);
        addressesContainer = rootView.findViewById(R.id.addressesContainer);
        loadAddressesLayout = rootView.findViewById(R.id.load_addresses);
        loadAddressesLayout.setOnClickListener(this);

        loadAddressesLayout2 = rootView.findViewById(R.id.load_addresses2);
        loadAddressesLayout2.setOnClickListener(this);

        loadCertificatesLayout = rootView.findViewById(R.id.load_certificates);
        loadCertificatesLayout2 = rootView.findViewById(R.id.load_certificates2);
        certificatesContainer = rootView.findViewById(R.id.certificates_ListViewContainer);
        loadCertificatesLayout.setOnClickListener(this);
        loadCertificatesLayout2.setOnClickListener(this);

        certificatesListView = rootView.findViewById(R.id.certificates_ListView);
        // Each inner list gets the fragment's onTouch so it can scroll inside the outer scroll
        // view.
        certificatesListView.setOnTouchListener(this);


        loadEducationLayout = rootView.findViewById(R.id.load_Eduction);
        loadEducationLayout2 = rootView.findViewById(R.id.load_Eduction2);
        educationContainer = rootView.findViewById(R.id.education_ListViewContainer);
        educationListView = rootView.findViewById(R.id.education_ListView);
        loadEducationLayout.setOnClickListener(this);
        loadEducationLayout2.setOnClickListener(this);

        educationListView.setOnTouchListener(this);

        loadTrainingLayout = rootView.findViewById(R.id.load_Training);
        loadTrainingLayout2 = rootView.findViewById(R.id.load_Training2);
        trainingContainer = rootView.findViewById(R.id.training_ListViewContainer);
        trainingListView = rootView.findViewById(R.id.training_ListView);
        // Only the inner list is wired here; see applyPermissions for the training headers' click
        // listeners.
        trainingListView.setOnTouchListener(this);

        loadFinancialDataLayout = rootView.findViewById(R.id.load_financialdata);
        loadFinancialDataLayout2 = rootView.findViewById(R.id.load_financialdata2);
        financialContainer = rootView.findViewById(R.id.financial_ViewContainer);


        bankInfoContainer = rootView.findViewById(R.id.bankinfocontainer);
        bankInfoText = rootView.findViewById(R.id.bankInfo);
        loadFinancialDataLayout.setOnClickListener(this);
        loadFinancialDataLayout2.setOnClickListener(this);

        loadHrTransactionLayout = rootView.findViewById(R.id.loadHRTransaction);
        loadHrTransactionLayout.setOnClickListener(this);
        loadFinancialTransactionLayout = rootView.findViewById(R.id.loadFinancialTransaction);
        loadFinancialTransactionLayout.setOnClickListener(this);

        loadBalanceVacationLayout = rootView.findViewById(R.id.loadBalanceVacation);
        loadSalarySlipLayout = rootView.findViewById(R.id.loadSalarySlip);


        loadMiscLayout = rootView.findViewById(R.id.load_Miscellenous);
        loadMiscLayout2 = rootView.findViewById(R.id.load_Miscellenous2);
        miscContainer = rootView.findViewById(R.id.miscellenous_ListViewContainer);
        miscListView = rootView.findViewById(R.id.miscellenous_ListView);
        miscListView.setOnTouchListener(this);


        addMiscButton = rootView.findViewById(R.id.addMis);
        addMiscButton2 = rootView.findViewById(R.id.addMis2);
        addIncidentButton = rootView.findViewById(R.id.addincident);
        addMiscButton.setOnClickListener(this);
        addMiscButton2.setOnClickListener(this);
        addIncidentButton.setOnClickListener(this);

        loadBalanceVacationLayout.setOnClickListener(this);
        loadSalarySlipLayout.setOnClickListener(this);

        bankLabelText = rootView.findViewById(R.id.banktxt);
        bankValueText = rootView.findViewById(R.id.bankvalue);

        bankBranchLabelText = rootView.findViewById(R.id.bank_branchtxt);
        bankBranchValueText = rootView.findViewById(R.id.bank_branchvalue);

        accountNumberLabelText = rootView.findViewById(R.id.account_numbertxt);
        accountNumberValueText = rootView.findViewById(R.id.account_numbervalue);

        ibanLabelText = rootView.findViewById(R.id.iban_numbertxt);
        ibanValueText = rootView.findViewById(R.id.iban_numbervalue);

        // Any exception while filling the header, such as a missing font asset or a null employee
        // field, is swallowed and leaves the layout's defaults.
        try {
            nameText.setText(selectedEmployee.getEmployeeName());
            positionText.setText(selectedEmployee.getPosition());
            idText.setText("ID# " + selectedEmployee.getEmployeeID());


            // The bold font for the name and the bank labels is picked by the app language: one
            // asset for English and another for every other language.
            if (AppUtils.isEnglishLanguageWithContext(getActivity())) {
                nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
                bankLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
                bankBranchLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
                accountNumberLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
                ibanLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            } else {
                nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
                bankLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
                bankBranchLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
                accountNumberLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
                ibanLabelText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            }


        } catch (Exception e) {

        }


        cameraEditButton = rootView.findViewById(R.id.cameraEdit);
        // The camera edit button stays hidden on this profile.
        cameraEditButton.setVisibility(View.GONE);

        userImage = rootView.findViewById(R.id.userImage);


        // The photo URL is the configured base URL followed by the employee's relative image path,
        // with no separator added.
        String url = (String) preferences.getSettingsValues().get("urlSettings") +
                selectedEmployee.getImage();

        // Sex "1" gets the male drawable both as placeholder and on error, and any other value
        // gets the other drawable; the two ternaries are written in opposite senses but pick the
        // same image.
        Picasso.get()
                .load(url)
                .fit()
                .centerCrop()
                .placeholder(selectedEmployee.getSex().equals("1") ?
                        R.drawable.male : R.drawable.cardfe)
                .error(!selectedEmployee.getSex().equals("1") ?
                        R.drawable.cardfe : R.drawable.male)
                .into(userImage, new app.util2.ImageLoadCallback() {
                    // On a successful load the tint is replaced by a transparent filter so the
                    // real photo shows uncoloured; load errors do nothing beyond Picasso's error
                    // drawable.
                    @Override
                    public void onSuccess() {
                        userImage.setColorFilter(Color.TRANSPARENT);

                    }

                    @Override public void onError(Exception e) {}
                });

        addTrainingButton = rootView.findViewById(R.id.addTraining);
        addTrainingButton.setOnClickListener(this);

        addTrainingButton2 = rootView.findViewById(R.id.addTraining2);
        addTrainingButton2.setOnClickListener(this);

        hrTransactionContainer = rootView.findViewById(R.id.HRTransactionContainer);
        financialTransactionContainer = rootView.findViewById(R.id.FinancialTransactionContainer);

        // Three cases: a fresh fragment without permissions requests them; a restored state that
        // saved them reuses them without a request; a kept instance whose view is rebuilt
        // reapplies the field. A restored state without the key and a null field does neither, so
        // taps stay ignored.
        if (savedInstanceState == null && permissionAdmin == null) {

            loadPermissions();
        } else if (savedInstanceState != null && savedInstanceState.containsKey("permissionAdmin")) {
            permissionAdmin = (PermissionAdmin) savedInstanceState.getSerializable("permissionAdmin");
            applyPermissions();

        } else if (permissionAdmin != null) {
            applyPermissions();
        }



        return rootView;
    }

    /**
     * Shows only the first address. Each of five fields adds a bold "label : " and its value when
     * the value is not blank; for example a zip code field labelled "Zip" with value "12345" adds
     * "<b>Zip : </b>12345<br/>". If nothing survives, or the list is empty, noDataText9 is shown
     * instead.
     */
    public final void showAddresses(ArrayList<Address> addresses) {

        addressesContainer.setVisibility(View.VISIBLE);
        CustomTextView customTextView = rootView.findViewById(R.id.noDataText9);
        loadAddressesLayout.setVisibility(View.GONE);
        // An empty list means the request failed or returned nothing; both lead to the no-data
        // text.
        if (addresses.size() > 0) {
            customTextView.setVisibility(View.GONE);
            Address address = addresses.get(0);
            String temp = "";
            // trim() makes a value of only spaces count as blank, so that field is left out.
            if (!address.getCountry().getValue().trim().equals("")) {
                temp += "<b>" + address.getCountry().getText() + " : </b>" + address.getCountry().getValue() + "<br/>";
            }
            if (!address.getCity().getValue().trim().equals("")) {
                temp += "<b>" + address.getCity().getText() + " : </b>" + address.getCity().getValue() + "<br/>";
            }
            if (!address.getPhoneNumber().getValue().trim().equals("")) {
                temp += "<b>" + address.getPhoneNumber().getText() + " : </b>" + address.getPhoneNumber().getValue() + "<br/>";
            }
            if (!address.getZipCode().getValue().trim().equals("")) {
                temp += "<b>" + address.getZipCode().getText() + " : </b>" + address.getZipCode().getValue() + "<br/>";
            }
            if (!address.getDetailAddress().getValue().trim().equals("")) {
                temp += "<b>" + address.getDetailAddress().getText() + " : </b>" + address.getDetailAddress().getValue() + "<br/>";
            }

            addressInfoText.setText(Html.fromHtml(temp));
            // Html.fromHtml drops tags, so an empty build gives empty text and the no-data message
            // shows.
            if (addressInfoText.getText().toString().trim().equals("")) {
                customTextView.setVisibility(View.VISIBLE);
                addressInfoText.setVisibility(View.GONE);
            }
        } else {

            addressInfoText.setVisibility(View.GONE);
            customTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Camera goes on the positive button and gallery on the negative, with labels from AppUtils by
     * index. Both launch with startActivityForResult, and the results arrive in onActivityResult
     * under CAMERA_PIC_REQUEST or SELECT_PICTURE.
     */
    public void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Take a picture using the camera
                File sdCard = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                // A failure to create the folder is only logged and the capture intent is still
                // sent.
                if (!sdCard.exists() && !sdCard.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                // The random file name is also saved through ImageUploader so onActivityResult can
                // rebuild the same path after the camera returns.
                String ImageName = "ExampleApp_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), ImageName);

                // The path must match the one rebuilt in onActivityResult: the same pictures
                // subfolder and the saved name.
                File imageFile = new File(sdCard.getPath() + File.separator + ImageName);

                // EXTRA_OUTPUT makes the camera write the full-size image to this file. The
                // FileProvider authority is the package name plus ".provider", so it must match
                // the provider declared for the app.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                                getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider",
                                imageFile
                        )
                );


                // Asks the camera for portrait orientation; camera apps may ignore the extra.
                cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
            }
        });
        // The gallery path needs no file: the chosen image's Uri comes back in the result intent.
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pick an image from storage
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), SELECT_PICTURE);
            }
        });
        // show() returns the dialog, which AppUtils then styles; the styling needs the dialog
        // already shown.
        AlertDialog alert = builder.show();
        AppUtils.styleDialog(alert, getActivity());
    }


    /**
     * An adapter with the certificate row layout fills the list, and setListViewHeight sizes it to
     * one or two rows. An empty list hides the list and shows noDataText12.
     */
    public final void showCertificates(ArrayList certificates) {

        certificatesContainer.setVisibility(View.VISIBLE);
        loadCertificatesLayout.setVisibility(View.GONE);
        if (certificates.size() > 0) {

            certificatesListView.setVisibility(View.VISIBLE);
            CertificatesAdapter baseAdapter = new CertificatesAdapter(certificates, R.layout.cutsom_certificate, getActivity());
            certificatesListView.setAdapter(baseAdapter);
            setListViewHeight(baseAdapter, certificatesListView);
        } else {
            certificatesListView.setVisibility(View.GONE);
            CustomTextView customTextView = rootView.findViewById(R.id.noDataText12);
            customTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sorts items into contact lines (keys "Email" and "Mobile") and general lines, skipping
     * values that are empty or "-". Example: Email "-", Mobile "555" and a name item "A" give
     * email "", mobile "555", one contact line and one general line. Labels come from getText and
     * matching uses getKey. The method ends by toggling the container, so callers expect it to be
     * closed.
     */
    public void showPersonalInfo(ArrayList<JSONItem> data) {
        loadPersonalInfoLayout.setVisibility(View.GONE);
        String generalData = "";
        String contactData = "";

        for (JSONItem item : data) {


            // Email and mobile are also stored in fields so they survive in onSaveInstanceState.
            if ("Email".equals(item.getKey()) || "Mobile".equals(item.getKey())) {

                if ("Email".equals(item.getKey())) {
                    // "-" is the server's empty marker and is stored as "", while any other value
                    // is stored as given.
                    if (item.getValue().equals("-")) {
                        email = "";
                    } else {

                        email = item.getValue();
                    }

                } else if ("Mobile".equals(item.getKey())) {

                    if (item.getValue().equals("-")) {
                        mobile = "";
                    } else {
                        mobile = item.getValue();
                    }

                }

                // The same "-" and empty filter keeps marker values out of the rendered text.
                if (!item.getValue().equals("") && !item.getValue().equals("-")) {
                    contactData += "<b>" + item.getText() + ":</b> " +
                            item.getValue() +
                            "<br/>";
                }
            } else {
                if (!item.getValue().equals("") && !item.getValue().equals("-")) {
                    generalData += "<b>" + item.getText() + ": </b> " +
                            item.getValue() +
                            "<br/>";
                }
            }
        }


        // A block whose text is empty is hidden entirely rather than shown blank.
        if (generalData.equals("")) {
            generalInfoContainer.setVisibility(View.GONE);
        } else {
            generalInfoContainer.setVisibility(View.VISIBLE);
        }

        if (contactData.equals("")) {
            contactInfoContainer.setVisibility(View.GONE);
        } else {
            contactInfoContainer.setVisibility(View.VISIBLE);
        }


        generalInfoText.setText(Html.fromHtml(generalData));
        contactInfoText.setText(Html.fromHtml(contactData));
        // Toggles rather than opens. onClick only calls this while the container is hidden, and
        // onResume hides it first, so both end with it open.
        if (personalInfoContainer.getVisibility() == View.VISIBLE) {

            personalInfoContainer.setVisibility(View.GONE);
        } else {
            personalInfoContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The adapter is built from the requestItems field, and items is only checked for emptiness;
     * both callers pass requestItems. Redrawn lists are two rows tall, while updateMiscList uses
     * three.
     */
    public final void showMiscList(ArrayList items) {
        miscContainer.setVisibility(View.VISIBLE);
        loadMiscLayout.setVisibility(View.GONE);

        if (items.size() > 0) {
            miscListView.setVisibility(View.VISIBLE);

            CustomExpandableListView otherRequestList = rootView.findViewById(R.id.miscellenous_ListView);
            // A new adapter on each call, so expanded groups are not kept; the load-more and
            // expand listeners set in updateMiscList stay on the view.
            requestsAdapter = new RequestsExpandableAdapter3(requestItems, getActivity());
            otherRequestList.setAdapter(requestsAdapter);
            // Two rows of the first group's height, e.g. 90 px rows give 180 px.
            setListHeightTwoRows(requestsAdapter, otherRequestList);
        } else {
            miscListView.setVisibility(View.GONE);

            CustomTextView customTextView = rootView.findViewById(R.id.noDataText15);
            customTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same pattern as showCertificates, with the training row layout and noDataText11 for an empty
     * list.
     */
    public final void showTraining(ArrayList training) {

        trainingContainer.setVisibility(View.VISIBLE);
        loadTrainingLayout.setVisibility(View.GONE);
        if (training.size() > 0) {
            trainingListView.setVisibility(View.VISIBLE);
            TrainingAdapter baseAdapter = new TrainingAdapter(training, R.layout.custom_taining, getActivity());
            trainingListView.setAdapter(baseAdapter);
            setListViewHeight(baseAdapter, trainingListView);
        } else {
            trainingListView.setVisibility(View.GONE);
            CustomTextView customTextView = rootView.findViewById(R.id.noDataText11);
            customTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner, then runs prepareAttachment on a new single-thread executor so the
     * network upload stays off the main thread. handleUploadResponse hides the spinner again.
     */
    public void uploadAttachment(String fileType, String source) {

        progressBar.setVisibility(View.VISIBLE);
        // A new executor on each upload; nothing else holds a reference to it.
        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() -> {
            prepareAttachment(fileType, source);
        });
        // shutdown lets the already queued upload finish and then lets the worker thread end.
        uploadExecutor.shutdown();
    }

    /**
     * Same pattern as showCertificates, with the education row layout and noDataText10 for an
     * empty list.
     */
    public final void showEducation(ArrayList education) {
        educationContainer.setVisibility(View.VISIBLE);
        loadEducationLayout.setVisibility(View.GONE);

        if (education.size() > 0) {
            educationListView.setVisibility(View.VISIBLE);
            EducationAdapter baseAdapter = new EducationAdapter(education, R.layout.custom_education, getActivity());
            educationListView.setAdapter(baseAdapter);
            setListViewHeight(baseAdapter, educationListView);
        } else {
            educationListView.setVisibility(View.GONE);
            CustomTextView customTextView = rootView.findViewById(R.id.noDataText10);
            customTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the list height from the row count and the first row's measured height. Portrait: 0
     * rows give 0, 1 row gives one row, 2 or more give two rows. Landscape: any nonzero count
     * gives one row. Example: 5 items with 100 px rows give 200 in portrait and 100 in landscape;
     * the rest scrolls inside.
     */
    public void setListViewHeight(BaseAdapter listAdapter, ListView mListView) {

        // A resource boolean marks landscape layouts, so orientation comes from resource
        // qualifiers, not from the display.
        boolean is_landscape = getActivity().getResources().getBoolean(R.bool.is_landscape);
        int numberOfItems = listAdapter.getCount();

        // Row 0 is measured with unspecified size; every row is assumed to be that height.
        View listItem = listAdapter.getView(0, null, mListView);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Portrait branch, at most two rows tall.
        if (!is_landscape) {

            switch (numberOfItems) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                    params.height = (listItem.getMeasuredHeight()) * (numberOfItems);
                    break;
                default:
                    params.height = (listItem.getMeasuredHeight() * 2);
                    break;
            }
        } else {
            // Landscape branch, at most one row tall.
            switch (numberOfItems) {
                case 0:
                    params.height = 0;
                    break;

                default:
                    params.height = (listItem.getMeasuredHeight());
                    break;
            }

        }

        mListView.setLayoutParams(params);


    }

    /**
     * Sets section visibility from three sources: the server's finance and HR authority flags,
     * stored app settings loaded by code through SettingsStore, and the login flags. Later blocks
     * overwrite earlier ones for the same layout, so order decides the outcome; for example the
     * bank and personal sections are settled finally by the setting loaded as
     * projectIncidentSetting.
     */
    public final void applyPermissions() {


        // Salary shows only when this setting is enabled and finance authority is 1; a null
        // permissionAdmin hides it.
        hrModuleAccess = SettingsStore.load(getActivity(), "544");
        if (hrModuleAccess.isEnabled()) {
            salarySectionLayout.setVisibility(View.VISIBLE);
            if (permissionAdmin != null) {
                if (permissionAdmin.getFinanceAuthority() == 1) {
                    salarySectionLayout.setVisibility(View.VISIBLE);

                } else {
                    salarySectionLayout.setVisibility(View.GONE);

                }
            } else {
                salarySectionLayout.setVisibility(View.GONE);
            }
        } else {
            salarySectionLayout.setVisibility(View.GONE);
        }
        // First pass from the authority flags. Only HR authority 1 wires the training,
        // miscellaneous and incident click listeners, so without it those headers never react.
        if (permissionAdmin != null) {
            if (permissionAdmin.getFinanceAuthority() == 1) {
                financialBankSectionLayout.setVisibility(View.VISIBLE);

                vacationBalanceSectionLayout.setVisibility(View.VISIBLE);
            } else {
                financialBankSectionLayout.setVisibility(View.GONE);
                vacationBalanceSectionLayout.setVisibility(View.GONE);

            }

            // With HR authority 1 the HR sections appear here; later blocks may hide training,
            // miscellaneous, incident and the personal group again.
            if (permissionAdmin.getHRAuthority() == 1) {
                personalSectionLayout.setVisibility(View.VISIBLE);
                educationSectionLayout.setVisibility(View.VISIBLE);
                trainingSectionLayout.setVisibility(View.VISIBLE);
                certificateSectionLayout.setVisibility(View.VISIBLE);
                addressSectionLayout.setVisibility(View.VISIBLE);
                incidentSectionLayout.setVisibility(View.VISIBLE);
                miscSectionLayout.setVisibility(View.VISIBLE);
                // Listeners are attached on each call, which replaces the previous ones rather
                // than adding more.
                loadTrainingLayout.setOnClickListener(this);
                loadTrainingLayout2.setOnClickListener(this);
                loadMiscLayout.setOnClickListener(this);
                loadMiscLayout2.setOnClickListener(this);
                incidentSectionLayout.setOnClickListener(this);


            } else {
                personalSectionLayout.setVisibility(View.GONE);
                educationSectionLayout.setVisibility(View.GONE);
                trainingSectionLayout.setVisibility(View.GONE);
                certificateSectionLayout.setVisibility(View.GONE);
                addressSectionLayout.setVisibility(View.GONE);
                incidentSectionLayout.setVisibility(View.GONE);
                miscSectionLayout.setVisibility(View.GONE);
            }
        }

        // The financial transaction row follows this setting alone; its enabled state also feeds
        // the no-permission check at the end.
        AppSettings financialTransactionAccess = SettingsStore.load(getActivity(), "601");
        if (!financialTransactionAccess.isEnabled()) {

            financialTransactionContainer.setVisibility(View.GONE);
        } else {
            financialTransactionContainer.setVisibility(View.VISIBLE);


        }

        // hrModuleAccess is loaded again with the same code as at the top of the method.
        hrModuleAccess = SettingsStore.load(getActivity(), "544");
        salaryModuleAccess = SettingsStore.load(getActivity(), "530");
        miscModuleAccess = SettingsStore.load(getActivity(), "1145");
        // This overrides the finance-authority choice above: vacation balance follows the setting
        // loaded as salaryModuleAccess alone.
        if (!salaryModuleAccess.isEnabled()) {
            vacationBalanceSectionLayout.setVisibility(View.GONE);
        } else {

            vacationBalanceSectionLayout.setVisibility(View.VISIBLE);
        }
        AppSettings educationModuleAccess = SettingsStore.load(getActivity(), "531");
        AppSettings trainingModuleAccess = SettingsStore.load(getActivity(), "1135");
        AppSettings certificateModuleAccess = SettingsStore.load(getActivity(), "1136");
        // Stays true unless all three of the education, training and certificate settings are
        // disabled; the final no-permission check reads it.
        Boolean isActiveHR = true;
        if (!educationModuleAccess.isEnabled() && !trainingModuleAccess.isEnabled() && !certificateModuleAccess.isEnabled()) {
            hrTransactionContainer.setVisibility(View.GONE);
            isActiveHR = false;

        } else {
            hrTransactionContainer.setVisibility(View.VISIBLE);


        }

        // When this setting is disabled, both add-training buttons become INVISIBLE, keeping their
        // space in the layout.
        AppSettings displayMiscSetting = SettingsStore.load(getActivity(), "777");
        if (!displayMiscSetting.isEnabled()) {
            addTrainingButton2.setVisibility(View.INVISIBLE);
            addTrainingButton.setVisibility(View.INVISIBLE);
        }

        if (!miscModuleAccess.isEnabled()) {
            addMiscButton.setVisibility(View.INVISIBLE);
            addMiscButton2.setVisibility(View.INVISIBLE);
        }

        // From here permissionAdmin is dereferenced without a null check, so it must be set before
        // this point. Training shows unless the setting is off and HR authority is 0.
        if (!displayMiscSetting.isEnabled() && permissionAdmin.getHRAuthority() == 0) {
            trainingSectionLayout.setVisibility(View.GONE);
        } else {
            trainingSectionLayout.setVisibility(View.VISIBLE);
        }

        // The stored login supplies the flags for the letters, disciplinary, training and lite
        // checks below.
        userLogin = AppUtils.getUserLogin(getActivity());
        AppSettings dismissalSetting = SettingsStore.load(getActivity(), "592");
        AppSettings disciplinarySetting = SettingsStore.load(getActivity(), "591");
        // The letters row follows the setting held in disciplinarySetting and the disciplinary row
        // the one held in dismissalSetting; both also need is_show_dep_hr_letter to be "1".
        if (disciplinarySetting.isEnabled() && userLogin.getIs_show_dep_hr_letter().equals("1")) {
            hrLettersLayout.setVisibility(View.VISIBLE);
        } else {
            hrLettersLayout.setVisibility(View.GONE);
        }

        if (dismissalSetting.isEnabled() && userLogin.getIs_show_dep_hr_letter().equals("1")) {
            disciplinaryLayout.setVisibility(View.VISIBLE);
        } else {
            disciplinaryLayout.setVisibility(View.GONE);
        }

        // HR_Modules_Active_Flag "0" hides training after the earlier checks, whatever they
        // decided.
        if (userLogin.getHR_Modules_Active_Flag().equals("0")) {
            trainingSectionLayout.setVisibility(View.GONE);

        }
        // Miscellaneous follows the same rule as training: hidden only when its setting is off and
        // HR authority is 0.
        if (!miscModuleAccess.isEnabled() && permissionAdmin.getHRAuthority() == 0) {
            miscSectionLayout.setVisibility(View.GONE);
        } else {
            miscSectionLayout.setVisibility(View.VISIBLE);
        }

        AppSettings projectIncidentSetting = SettingsStore.load(getActivity(), "737");

        // The final word on the personal, education, certificate, address and bank sections: with
        // this setting on, the authority flags decide; with it off, all five are hidden.
        if (projectIncidentSetting.isEnabled()) {
            if (permissionAdmin.getHRAuthority() == 1) {
                personalSectionLayout.setVisibility(View.VISIBLE);
                educationSectionLayout.setVisibility(View.VISIBLE);
                certificateSectionLayout.setVisibility(View.VISIBLE);
                addressSectionLayout.setVisibility(View.VISIBLE);
            } else {
                personalSectionLayout.setVisibility(View.GONE);
                educationSectionLayout.setVisibility(View.GONE);
                certificateSectionLayout.setVisibility(View.GONE);
                addressSectionLayout.setVisibility(View.GONE);
            }

            if (permissionAdmin.getFinanceAuthority() == 1) {
                financialBankSectionLayout.setVisibility(View.VISIBLE);
            } else {
                financialBankSectionLayout.setVisibility(View.GONE);
            }
        } else {

            // With the setting off the five sections are hidden even for a manager with both
            // authorities.
            personalSectionLayout.setVisibility(View.GONE);
            educationSectionLayout.setVisibility(View.GONE);
            certificateSectionLayout.setVisibility(View.GONE);
            addressSectionLayout.setVisibility(View.GONE);
            financialBankSectionLayout.setVisibility(View.GONE);

        }

        // The incident section shows when either the incident or the post log setting is on; the
        // add-incident button needs the incident setting itself.
        incidentModuleAccess = SettingsStore.load(getActivity(), "1196");
        postLogModuleAccess = SettingsStore.load(getActivity(), "1488");
        if (!postLogModuleAccess.isEnabled() && !incidentModuleAccess.isEnabled()) {
            incidentSectionLayout.setVisibility(View.GONE);
        } else {
            incidentSectionLayout.setVisibility(View.VISIBLE);
            if (!incidentModuleAccess.isEnabled()) {
                addIncidentButton.setVisibility(View.GONE);
            } else {
                addIncidentButton.setVisibility(View.VISIBLE);
            }
        }
        // Lite mode hides the incident section after the settings above have shown it.
        liteFlag = AppUtils.getUserLogin(getActivity()).getLite();
        if (liteFlag == 1) {
            incidentSectionLayout.setVisibility(View.GONE);
        }

        // Shown only when the manager has no finance or HR authority, no HR modules and no
        // financial transactions. The messageDialog null check means any dialog already created by
        // this fragment also suppresses it, so it appears at most once.
        if (permissionAdmin != null && permissionAdmin.getFinanceAuthority() == 0 && permissionAdmin.getHRAuthority() == 0 && !isActiveHR && !financialTransactionAccess.isEnabled() && messageDialog == null) {

            String msg = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_permission), getResources().getString(R.string.no_permission));
            messageDialog = new MessageDialog(getActivity(), msg, 14);
            messageDialog.show(getChildFragmentManager(), "pop");
        }


    }

    /**
     * Builds the same credential string as the other sections and sends it through
     * requestFinancialInfo.
     */
    public void loadFinancialInfo() {
        String actualUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;
        // url is only logged; the request itself goes through the Retrofit route using the
        // settings base URL.
        String url = baseUrl + "/DB/Include/API-V2/GetEmpFinancialInfoMSSAPI.php";
        Logger.debug("url", url);
        requestFinancialInfo(actualUrl);
    }



    /**
     * Each item's value is itself JSON. Items other than "allowances" are parsed as JSONItem and
     * add a "label : value" line when the value is not blank. "allowances" is parsed as
     * BankInfoEmployee and adds a header line and then one "description : amount" line per entry.
     * Example: one bank name item and two allowances give four lines.
     */
    public void showFinancialInfo(ArrayList<JSONItem> data) {
        financialContainer.setVisibility(View.VISIBLE);

        loadFinancialDataLayout.setVisibility(View.GONE);
        if (data.size() > 0) {
            String bankData = "";
            for (int index = 0; index < data.size(); index++) {
                JSONItem item = data.get(index);
                // The item's text, not its key, marks the allowances entry.
                if (!item.getText().equals("allowances")) {
                    JSONItem itemData = new Gson().fromJson(item.getValue(), JSONItem.class);
                    if (!itemData.getValue().trim().equals("")) {
                        bankData += "<b>" + itemData.getText() + " : </b>" + itemData.getValue().trim() + "<br/>";

                    }
                } else {
                    // An allowances entry with no values adds nothing, not even its header.
                    BankInfoEmployee bankInfoEmployee = new Gson().fromJson(item.getValue(), BankInfoEmployee.class);
                    if (bankInfoEmployee.getValue().size() > 0) {

                        bankData += "<b>" + bankInfoEmployee.getText() + " :  </b>   <br/>";
                        for (int j = 0; j < bankInfoEmployee.getValue().size(); j++) {
                            bankData += "<b>" + bankInfoEmployee.getValue().get(j).getDescrption()

                                    + " : </b>" + bankInfoEmployee.getValue().get(j).getAmount().trim() +

                                    "<br/>";
                        }
                    }

                }

            }
            // The container is shown even when every line was skipped; the empty-text check in
            // onClick covers that case for later taps.
            bankInfoText.setText(Html.fromHtml(bankData));
            bankInfoContainer.setVisibility(View.VISIBLE);
        } else {
            bankInfoContainer.setVisibility(View.GONE);
            CustomTextView customTextView = rootView.findViewById(R.id.noDataText8);
            customTextView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Every request method follows this pattern: a random key, the parameters AES-encrypted with
     * it, and the encoded key sent twice with the cipher text, the company code and the base URL.
     * Retrofit delivers the callbacks on the main thread on Android. A response that fails to
     * parse stores an empty list so the section shows its no-data text.
     */
    public final void requestFinancialInfo(String urlParams) {


        // A fresh key on each request, so no two requests share one.
        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        // The key goes in both leading parameters after ParamEncoder.encode.
        ApiClient.createRoutes(getContext(), url).getEmpFinancialInfoMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // The spinner is hidden first so it does not stay visible after a failure.
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                // The dialog is shown only while the fragment is attached; showing it after detach
                // would throw. If showing it fails anyway, a toast is used instead.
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
                progressBar.setVisibility(View.GONE);
                try {

                    // The body is read as a String, so the route must return raw text.
                    JSONObject jsonObject = new JSONObject((String) response.body());
                    financialList = AppUtils.parseSimpleJsonItems(jsonObject);


                } catch (Exception e) {

                    // Any parse failure becomes an empty list, which showFinancialInfo reports as
                    // no data.
                    e.printStackTrace();
                    financialList = new ArrayList<>();
                }
                showFinancialInfo(financialList);
            }
        });

    }

    /**
     * Same credentials as the section loads plus requestOptions=1; the reply carries the authority
     * flags that applyPermissions reads.
     */
    public void loadPermissions() {
        String actualUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&requestOptions=" + 1 + "&return=" + 2;

        requestPermissionAdmin(actualUrl);

    }

    /**
     * On success the reply is parsed, stored and applied; on failure a generic error dialog
     * appears and permissionAdmin stays as it was.
     */
    public final void requestPermissionAdmin(String urlParams) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getManagerTransAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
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
                // The spinner is hidden before parsing so a parse failure does not leave it
                // spinning.
                progressBar.setVisibility(View.GONE);
                try {

                    // The parsed object drives applyPermissions. The raw body is also kept in the
                    // "PermissionAdmin" preferences under "Permission". A parse failure shows the
                    // generic error and leaves permissionAdmin null, so onClick ignores every tap.
                    permissionAdmin = new Gson().fromJson((String) response.body(), PermissionAdmin.class);
                    SharedPreferences prefs = getActivity().getSharedPreferences("PermissionAdmin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Permission", (String) response.body());
                    editor.apply();

                    applyPermissions();


                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or apply failures only show the dialog while the fragment is attached.
                    if (isAdded()) {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }
            }
        });

    }

    /**
     * Same credentials plus Subordinate; requestEducation encrypts and sends it.
     */
    public void loadEducation() {

        String urlParams = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;

        requestEducation(urlParams);

    }

    /**
     * Same request pattern, but the body is used directly as a list, so the route's converter must
     * yield an ArrayList. A failure stores an empty list and shows the empty section, with no
     * error dialog.
     */
    public final void requestEducation(String urlParams) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getEducationUpdateMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            // Unlike the personal, financial and permission requests, a failure here shows the
            // no-data state rather than a dialog; a toast appears only if that display throws.
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                try {

                    educationList = new ArrayList<>();
                    showEducation(educationList);


                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                progressBar.setVisibility(View.GONE);
                try {

                    // A body of another type throws ClassCastException, which becomes an empty
                    // list below.
                    educationList = (ArrayList) response.body();


                } catch (Exception e) {

                    e.printStackTrace();
                    educationList = new ArrayList<>();
                }
                showEducation(educationList);
            }
        });

    }

    /**
     * Same credentials plus Subordinate; requestAddresses encrypts and sends it.
     */
    public void loadAddresses() {

        String urlParams = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;

        requestAddresses(urlParams);

    }

    /**
     * Same pattern as requestEducation, ending in showAddresses; a failure shows the no-data
     * address text.
     */
    public final void requestAddresses(String urlParams) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getAddressMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                try {

                    addressList = new ArrayList<>();
                    showAddresses(addressList);


                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                progressBar.setVisibility(View.GONE);
                try {

                    // The cast must match the route's converter; a mismatch becomes an empty list.
                    addressList = (ArrayList) response.body();


                } catch (Exception e) {

                    e.printStackTrace();
                    addressList = new ArrayList<>();
                }
                showAddresses(addressList);
            }
        });

    }

    /**
     * Same credentials plus Subordinate; requestCertificates encrypts and sends it.
     */
    public void loadCertificates() {
        String urlParams = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;

        requestCertificates(urlParams);
    }

    /**
     * Same pattern as requestEducation, ending in showCertificates.
     */
    public final void requestCertificates(String urlParams) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getCertificatesMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();

                try {

                    // A failure stores an empty list, so a later tap shows no data without
                    // requesting again.
                    certificateList = new ArrayList<>();
                    showCertificates(certificateList);


                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                progressBar.setVisibility(View.GONE);
                try {

                    certificateList = (ArrayList) response.body();


                } catch (Exception e) {

                    e.printStackTrace();
                    certificateList = new ArrayList<>();
                }
                showCertificates(certificateList);
            }
        });
    }

    /**
     * Starts the miscellaneous list from an empty requestItems and requests page currentPage with
     * 15 results per page and encryptAttachments=1.
     */
    public final void loadMiscRequests() {
        // Replaced with a fresh list because each reply is appended to it.
        requestItems = new ArrayList<>();
        Logger.info("", "Examplesoft_2013 " + getActivity().getResources().getString(R.string.language));
        // The same parameters as the load-more request in updateMiscList, in a different order,
        // which does not matter for a form string.
        String data = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" +
                AppConstants.platform + "&pageNum=" + currentPage + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&resultPerPage=" + 15
                + "&encryptAttachments=1&return=" + 2;

        requestOtherRequests(data);
    }

    /**
     * Shared by the first load and each load-more page: parsed rows are appended to requestItems,
     * totalPages is recomputed, and updateMiscList redraws in "full" or "empty" mode.
     */
    public final void requestOtherRequests(String urlParams) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getOtherRequestsMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                // A failed later page steps currentPage back so the next load-more asks for the
                // same page again, and the load-more indicator is stopped.
                if (currentPage > 1) {
                    currentPage--;
                    CustomExpandableListView otherRequestList = rootView.findViewById(R.id.miscellenous_ListView);
                    otherRequestList.finishLoadMore();
                }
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
                progressBar.setVisibility(View.GONE);
                try {
                    // The body is parsed as a JSON array of request objects; a non-array body
                    // throws into the catch blocks below.
                    JsonArray allRequests = new Gson().fromJson((String) response.body(), JsonArray.class);
                    if (allRequests != null) {

                        // Each array element becomes one RequestsItem holding the items
                        // parseComplexItems extracts from that object.
                        for (int temp = 0; temp < allRequests.size(); temp++) {
                            RequestsItem requestsItem = new RequestsItem();
                            requestsItem.setRequestItems(new JsonParser().parseComplexItems(allRequests.get(temp).getAsJsonObject()));
                            requestItems.add(requestsItem);
                        }

                    }

                    // No rows at all sets totalPages to 0, so onLoadMore stops at once.
                    if (requestItems.size() == 0) {
                        totalPages = 0;
                        updateMiscList("empty");
                    } else {

                        // Each item's numberOfRecords overwrites the total, so the last item's
                        // value is used.
                        double total_records = 0;
                        for (int j = 0; j < requestItems.size(); j++) {
                            // A missing or non-numeric value throws, and the catch below then
                            // redraws the list as empty.
                            total_records = Double.parseDouble(AppUtils.getRequestValue((RequestsItem) requestItems.get(j), "numberOfRecords"));

                        }
                        // Doubles avoid integer division: 37 records give ceil(37 / 15.0) = 3
                        // pages, where integer division would give 2.
                        totalPages = (int) Math.ceil(total_records / 15);
                        Logger.info("totalNumberPages", "Examplesoft_2013  " + totalPages);

                        updateMiscList("full");
                    }

                } catch (IllegalStateException e) {
                    // Either exception type redraws as "empty", setting the list height to zero,
                    // even on a later page.
                    e.printStackTrace();
                    updateMiscList("empty");
                } catch (Exception e) {
                    e.printStackTrace();
                    updateMiscList("empty");
                }
            }
        });

    }

    /**
     * result chooses the mode: "full" builds or refreshes the list, "apidoesnotexist" shows that
     * message with a fresh adapter, "empty" collapses the list to zero height, and any other
     * string is shown as the dialog text. Page 1 builds the adapter and listeners; later pages
     * only refresh the existing adapter.
     */
    public final void updateMiscList(String result) {
        miscContainer.setVisibility(View.VISIBLE);
        loadMiscLayout.setVisibility(View.GONE);
        CustomTextView customTextView = rootView.findViewById(R.id.noDataText15);
        // Only page 1 hides the spinner here; later pages stop the load-more indicator instead.
        if (currentPage == 1) {
            ImageView loadingImageView = rootView.findViewById(R.id.loadingImageView);
            loadingImageView.setVisibility(View.GONE);
        }

        // The no-data text follows requestItems, which includes rows from earlier pages.
        if (requestItems != null && requestItems.size() > 0) {
            customTextView.setVisibility(View.GONE);
        } else {

            customTextView.setVisibility(View.VISIBLE);
        }


        // Listeners are attached only on the first page, so they keep referring to the list view
        // found here.
        if (result.equals("full")) {

            if (currentPage == 1) {
                CustomExpandableListView otherRequestList = rootView.findViewById(R.id.miscellenous_ListView);
                requestsAdapter = new RequestsExpandableAdapter3(requestItems, getActivity());
                otherRequestList.setAdapter(requestsAdapter);
                setListHeightThreeRows(requestsAdapter, otherRequestList);
                // Expanding one group collapses every other, so at most one is open; e.g.
                // expanding group 2 collapses groups 0, 1 and 3 onward.
                otherRequestList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {

                        // Keep only the expanded group open
                        int count = requestsAdapter.getGroupCount();
                        for (int position = 0; position < count; position++)
                            if (position != groupPosition)
                                otherRequestList.collapseGroup(position);

                    }

                });

                // Called by the custom list when the user scrolls to its end; it asks for the next
                // page while one remains.
                otherRequestList.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {

                    @Override
                    public void onLoadMore() {
                        // Stops when the last page is loaded: with 3 pages and currentPage 3 it
                        // only ends the indicator, while with currentPage 2 it moves to 3 and
                        // requests page 3.
                        if (totalPages <= currentPage) {
                            otherRequestList.finishLoadMore();
                            return;
                        }
                        if (totalPages > currentPage) {
                            currentPage++;
                        } else {
                            currentPage = totalPages;
                        }
                        // Rebuilt here instead of calling loadMiscRequests, which would reset
                        // requestItems and lose the earlier pages.
                        String data = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" + currentPage + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&encryptAttachments=1" + "&resultPerPage=" + 15 + "&return=" + 2;

                        requestOtherRequests(data);

                    }

                });

            } else {
                // Later pages reuse the adapter from page 1 and refresh it with the grown list.
                CustomExpandableListView otherRequestList = rootView.findViewById(R.id.miscellenous_ListView);
                requestsAdapter.setRequests(requestItems);
                requestsAdapter.notifyDataSetChanged();
                otherRequestList.finishLoadMore();
            }
        } else if (result.equals("apidoesnotexist")) {
            // Shown as a type 10 dialog, and the list is still rebuilt three rows tall from
            // whatever rows are present.
            messageDialog = new MessageDialog(getActivity(), getActivity().getString(R.string.apidoesnotexist), 10);
            messageDialog.show(getChildFragmentManager(), "pop");
            CustomExpandableListView otherRequestList = rootView.findViewById(R.id.miscellenous_ListView);
            requestsAdapter = new RequestsExpandableAdapter3(requestItems, getActivity());
            otherRequestList.setAdapter(requestsAdapter);
            setListHeightThreeRows(requestsAdapter, otherRequestList);

        } else if (result.equals("empty")) {
            // Height zero collapses the list so only the no-data text remains.
            CustomTextView customTextView2 = rootView.findViewById(R.id.noDataText15);
            customTextView2.setVisibility(View.VISIBLE);
            CustomExpandableListView otherRequestList = rootView.findViewById(R.id.miscellenous_ListView);
            requestsAdapter = new RequestsExpandableAdapter3(requestItems, getActivity());
            otherRequestList.setAdapter(requestsAdapter);
            setListHeightZero(requestsAdapter, otherRequestList);
        } else {
            // Any other result string is used directly as the dialog text.
            messageDialog = new MessageDialog(getActivity(), result, 10);
            messageDialog.show(getChildFragmentManager(), "pop");
        }

    }

    /**
     * pageNum is passed on to requestPersonalInfo, which does not add it to the request string.
     */
    public void loadPersonalInfo(String pageNum) {
        String actualData = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&Subordinate=" + selectedEmployee.getEmployeeID() + "&sourceChannel=" + AppConstants.platform + "&return=" + 2;

        requestPersonalInfo(actualData, pageNum);
    }

    /**
     * Same request pattern; the reply is parsed into items by AppUtils and shown through
     * showPersonalInfo. A failure shows a dialog and leaves personalInfoList null, so the next tap
     * requests again.
     */
    public final void requestPersonalInfo(String urlParams, String pageNum) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getALLPersonalInfoMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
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
                progressBar.setVisibility(View.GONE);
                try {

                    JSONObject jsonObject = new JSONObject((String) response.body());
                    // parseJsonItems is used here, while the financial reply goes through
                    // parseSimpleJsonItems.
                    personalInfoList = AppUtils.parseJsonItems(jsonObject);


                } catch (Exception e) {

                    e.printStackTrace();
                    // A parse failure stores an empty list, which showPersonalInfo renders as two
                    // hidden blocks inside an open container.
                    personalInfoList = new ArrayList<>();
                }
                showPersonalInfo(personalInfoList);
            }
        });

    }

    public final void requestTrainings(String urlParams) {


        String tempKey = AppUtils.generateRandomAlphanumeric();
        String urlParamsEncrypted = AppUtils.encryptAes(urlParams, tempKey);
        String url = (String) preferences.getSettingsValues().get("urlSettings");


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).getTrainingUpdatesMSSAPI(
                ParamEncoder.encode(tempKey),
                ParamEncoder.encode(tempKey),
                urlParamsEncrypted,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                try {

                    trainingList = new ArrayList<>();
                    showTraining(trainingList);


                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void onResponse(Call call, Response response) {
                progressBar.setVisibility(View.GONE);
                try {

                    trainingList = (ArrayList) response.body();


                } catch (Exception e) {

                    e.printStackTrace();
                    trainingList = new ArrayList<>();
                }
                showTraining(trainingList);
            }
        });

    }

    /**
     * Receives the reply to the personal-data update sent from handleUploadResponse. Status 1
     * shows the server message as a type 12 dialog and closes dialog when it is showing; any other
     * status shows the message as a type 2 dialog; a missing field or bad JSON shows the generic
     * error.
     */
    @Override
    public void onSuccess2(String response) {
        try {
            progressBar.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");

            // status is read as an int here, while handleUploadResponse compares the upload's
            // status as the string "1".
            if (status == 1) {
                messageDialog = new MessageDialog(getActivity(), message, 12);
                messageDialog.show(getChildFragmentManager(), "pop");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {

                messageDialog = new MessageDialog(getActivity(), message, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
        } catch (Exception e) {
            messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
            messageDialog.show(getChildFragmentManager(), "pop");
        }

    }

    /**
     * A network failure of the update shows the generic error; attachmentName keeps the uploaded
     * name.
     */
    @Override
    public void onError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
        messageDialog.show(getChildFragmentManager(), "pop");
    }

    /**
     * Handles both picker results; cancellations and other request codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored locale is reapplied before any text for dialogs or toasts is built.
        AppUtils.applyStoredLocale(getActivity());
        if (requestCode == CAMERA_PIC_REQUEST && resultCode == Activity.RESULT_OK) {

            try {

                // The folder and file name are rebuilt from the saved name, since the camera wrote
                // to the path chosen in showImagePickerDialog.
                File sdCard = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!sdCard.exists() && !sdCard.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                // ImageUploader.getImageName returns the name saved before launching the camera.
                File imageFile = new File(sdCard.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                // A missing file only logs a warning; no upload happens and no message is shown.
                if (imageFile.exists()) {
                    capturedImageUri = Uri.fromFile(imageFile);
                    selectedImageUri = capturedImageUri;

                    try {

                        if (AppUtils.showNoInternetDialog(getActivity()))
                            return;
                        uploadAttachment(imageType, "camera");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
                // Returning here keeps the gallery branch from being checked for a camera result.
                return;

            } catch (Exception e) {
                try {
                    e.printStackTrace();

                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                    return;

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // The gallery result's Uri comes from the result intent and is uploaded as-is.
        if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            Logger.info("", "Examplesoft_2017 SELECT_PICTURE" + AppUtils.getFilePathFromUri(data.getData(), getActivity()));
            // Set before the connectivity check, so an offline pick still replaces the previous
            // selection.
            this.selectedImageUri = data.getData();
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;
            uploadAttachment(imageType, "gallery");

        }


    }

    /**
     * Only request code 1 with the first permission granted opens the picker; other results are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePickerDialog();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Redraws the section that was open last from its cache, but only after permissions are known
     * and a last section is recorded. Sections without a cache are left closed.
     */
    @Override
    public void onResume() {
        super.onResume();

        // rootView guards against a resume before any view exists.
        if (rootView != null && permissionAdmin != null && lastVisibleView != null) {
            switch (lastVisibleView.getId()) {

                case R.id.personalinfoConatiner:
                    if (personalInfoList != null) {
                        // showPersonalInfo toggles, so the container is hidden first to make the
                        // call open it.
                        personalInfoContainer.setVisibility(View.GONE);
                        showPersonalInfo(personalInfoList);
                    }
                    break;

                case R.id.certificates_ListViewContainer:
                    if (certificateList != null)
                        showCertificates(certificateList);
                    break;

                case R.id.addressesContainer:
                    if (addressList != null)
                        showAddresses(addressList);
                    break;

                case R.id.training_ListViewContainer:
                    if (trainingList != null)
                        showTraining(trainingList);
                    break;

                case R.id.education_ListViewContainer:
                    if (educationList != null)
                        showEducation(educationList);
                    break;

                case R.id.financial_ViewContainer:
                    if (financialList != null)
                        showFinancialInfo(financialList);
                    break;

                case R.id.miscellenous_ListViewContainer:
                    if (requestItems != null)
                        showMiscList(requestItems);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Saves every non-null cache, email, mobile and the permissions as Serializable values. The
     * open section's id is saved only while that container is visible, so a section the user
     * collapsed is not reopened.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Email", email);
        outState.putString("Mobile", mobile);
        if (personalInfoList != null)
            outState.putSerializable("listPersonalinfo", personalInfoList);
        if (addressList != null)
            outState.putSerializable("listAddressinfo", addressList);
        if (certificateList != null)
            outState.putSerializable("listcertificate", certificateList);
        if (educationList != null)
            outState.putSerializable("listeducations", educationList);
        if (trainingList != null)
            outState.putSerializable("listtranining", trainingList);
        if (financialList != null)
            outState.putSerializable("listBanks", financialList);
        if (requestItems != null)
            outState.putSerializable("requestItems", requestItems);
        if (permissionAdmin != null)
            outState.putSerializable("permissionAdmin", permissionAdmin);
        // The id is saved rather than the view because views cannot go into a Bundle;
        // onActivityCreated looks it up again.
        if (lastVisibleView != null && lastVisibleView.getVisibility() == View.VISIBLE) {
            outState.putInt("LastVisibleContainer", lastVisibleView.getId());
        }

    }

    /**
     * Restores the caches and the open-section id. This runs after onCreateView, so rootView
     * exists for the lookup, and before onResume, which redraws the section. Permissions were
     * already restored in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("listPersonalinfo")) {
                personalInfoList = (ArrayList) savedInstanceState.getSerializable("listPersonalinfo");

            }
            if (savedInstanceState.containsKey("listAddressinfo")) {
                addressList = (ArrayList) savedInstanceState.getSerializable("listAddressinfo");
            }

            if (savedInstanceState.containsKey("listcertificate")) {
                certificateList = (ArrayList) savedInstanceState.getSerializable("listcertificate");
            }
            if (savedInstanceState.containsKey("listeducations")) {
                educationList = (ArrayList) savedInstanceState.getSerializable("listeducations");
            }

            if (savedInstanceState.containsKey("listtranining")) {
                trainingList = (ArrayList) savedInstanceState.getSerializable("listtranining");
            }
            if (savedInstanceState.containsKey("listBanks")) {
                financialList = (ArrayList) savedInstanceState.getSerializable("listBanks");
            }

            if (savedInstanceState.containsKey("requestItems")) {
                requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
            }
            mobile = savedInstanceState.getString("Mobile");
            email = savedInstanceState.getString("Email");

            if (savedInstanceState.containsKey("LastVisibleContainer")) {
                int lastVisibleViewId = savedInstanceState.getInt("LastVisibleContainer");
                // Resolves the saved id against the new view tree; an id that is no longer present
                // gives null, and onResume then skips.
                lastVisibleView = rootView.findViewById(lastVisibleViewId);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Resets all seven section caches to null so each section requests fresh data on its next tap.
     * onClick calls it before every hand-off to another screen.
     */
    public void clearCachedLists() {

        personalInfoList = null;
        educationList = null;
        addressList = null;
        certificateList = null;
        trainingList = null;
        financialList = null;
        requestItems = null;
    }

    /**
     * Asks the parent and its ancestors not to intercept this touch so the inner list scrolls
     * rather than the surrounding scroll view. Returning false leaves the event to the list's own
     * handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Let the touched list scroll instead of its scrolling parent
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // false means the event is not consumed here, so the list still scrolls and handles item
        // taps.
        return false;
    }
}
