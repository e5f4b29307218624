/*
 * Drives a two-step training request screen: step one gathers request type, training type, course,
 * site, reason, details and an optional attachment, and step two gathers a list of expenses and an
 * optional business trip before submitting. Each picker row fetches its choices from the
 * system-code endpoint once, caches them in a list field and shows them in an inline ListView; a
 * picked item's label goes into a text view and its integer key into that view's tag. Attachments
 * go through a permission check, a source dialog, onActivityResult, a background upload and a
 * main-thread response handler that stores the server file name. On submit, validateForm swaps the
 * picked labels in the Training object for their keys, and submitRequest builds an encrypted
 * parameter string sent to either the own-request or the subordinate (MSS) endpoint, chosen by
 * employeeId. Form fields, expenses and the visible step are written to the saved-state bundle and
 * restored in onActivityCreated.
 */
package app.training;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.businessTrip.BusinessTripActivity2;
import com.fenrevan.android.mename.bean.BusinessTrip;
import com.fenrevan.android.mename.bean.Code;
import com.fenrevan.android.mename.bean.Expense;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.Training;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomCircularImageBackgroundBasic;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import androidx.core.content.ContextCompat;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * List-based fragment that also acts as click, item-click, touch and file-selection listener for
 * its own views, so each callback switches on the view or list id to tell the sources apart.
 */
public class TrainingRequestFragment
        extends BaseListFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        FileSelectionListener {

    /**
     * Permissions checked by onStoragePermissionResult on devices older than Android 13; the newer
     * path uses mediaPermissions instead.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Registered at field initialisation because the Activity Result API requires registration
     * before the fragment is started; a later call to registerForActivityResult would throw.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> onStoragePermissionResult(
                            result));

    /**
     * The granted-map from the launcher is not read; the result is judged by re-checking the
     * current permission state, so a partial grant counts only if hasPermissions accepts it.
     */
    private void onStoragePermissionResult(
            Map<String, Boolean> permissions) {
        int sdk = Build.VERSION.SDK_INT;
        boolean granted;
        // Android 13 (TIRAMISU) and later use the media permissions, matching the branch taken in
        // requestStoragePermission.
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            granted = hasPermissions(mediaPermissions);
        } else {
            granted = hasPermissions(storagePermissions);
        }
        // A denial ends the flow with no message; only a grant opens the camera/file/gallery
        // chooser.
        if (granted) {
            showImageSourceDialog();
        }
    }

    /**
     * Free-text inputs of step one; reasonInput is validated only when the "other" radio is
     * checked, detailsInput always.
     */
    public CustomEditTextView reasonInput, detailsInput;

    /**
     * Containers of the two steps; exactly one is made visible at a time by onNextPressed,
     * handleBack and the state restore.
     */
    public LinearLayout form1Layout, form2Layout;
    /**
     * Row containers of the step-one pickers; validateForm and the text watchers paint the border
     * on the parent of some of these rows.
     */
    public LinearLayout requestTypeLayout, siteLayout, courseLayout,
            trainingTypesLayout, detailsLayout, reasonLayout, reasonMandatoryLayout;

    public CustomLinyearRoundImageSecondary attachmentLayout;
    public CustomButtonView nextButton, backButton;

    /**
     * Picker text views hold the picked label as text and the picked integer key as the view tag,
     * which validateForm and buildFormBundle read back.
     */
    public CustomTextView courseText, siteText, requestTypeText, trainingTypesText, imageNameText;

    /**
     * planRadio leads to reasonIndex 1 and an empty reason; otherRadio leads to reasonIndex 2 and
     * makes the reason text required.
     */
    public RadioButton planRadio, otherRadio;
    /**
     * Inline drop-down lists for the four step-one pickers, filled by populateList and hidden
     * together by hideAllLists.
     */
    public ListView requestTypeList, siteList, courseList, typesList;

    /**
     * Translated button captions; the current text of nextButton is compared with nextLabel and
     * submitLabel to tell which step is shown.
     */
    public String nextLabel, backLabel, submitLabel, cancelLabel, doneLabel;

    /**
     * Per-picker caches of fetched choices; null means not fetched yet, so loadChoiceList calls
     * the server, while a non-null list only toggles the list view.
     */
    public ArrayList<JSONItem> requestTypeItems, siteItems, courseItems, typeItems;
    /**
     * Request model filled by validateForm and handleAction and read by submitRequest; it is also
     * saved and restored with the instance state.
     */
    public Training training;

    /**
     * Upload modes compared by value in uploadInBackground to pick the uploader method.
     */
    public String imageMode = "image", fileMode = "file";

    /**
     * Bundle of picker and text values restored in onActivityCreated, read from "form1Bundle" or,
     * failing that, "form2Bundle".
     */
    public Bundle savedFormBundle = null;
    /**
     * Company, branch, credentials and server settings read from LocalStore in onCreateView and
     * concatenated into each request string; systemCodeType remembers which picker a system-code
     * fetch belongs to.
     */
    public String companyCode, branchCode, employeeCode,
            employeePassword, urlSettings,
            sharedKey, systemCodeType = "", selectedFileName = "", uploadedFileName = "";

    /**
     * Subordinate id passed in the arguments; a non-empty value makes submitRequest add a
     * Subordinate parameter and send to the MSS endpoint.
     */
    public String employeeId = "";
    public String argBranchCode = "";
    public boolean isMssRequest = false;
    public LocalStore sessionStore;

    public MessageDialog alertFragment;

    /**
     * Picker helper built in onCreateView with this fragment as its FileSelectionListener;
     * onActivityResult passes gallery and file picker results to it.
     */
    public ImagePicker imageUploader;

    public UserData userData;
    public ImageView loadingView;
    /**
     * Main-thread handler created by each upload so the background thread can hand its response
     * back to handleUploadResponse.
     */
    public Handler handler;
    /**
     * Keys of the form bundle; buildFormBundle writes and onActivityCreated reads the same keys,
     * so renaming one side alone loses that field on restore.
     */
    public final String requestTypeKey = "requestType",
            typesKey = "types", siteKey = "site", courseKey = "course", imageKey = "image",
            reasonKey = "reason", detailsKey = "details", expenseTypeKey = "expenseType",
            amountKey = "amount";



    /**
     * Restores saved state after onCreateView has bound every view, which is why the fields can be
     * written here and not in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments-derived ids are taken from the saved state so a recreated fragment keeps
        // its own-request or subordinate mode.
        if (savedInstanceState != null) {
            employeeId = savedInstanceState.getString("EmployeeID");
            argBranchCode = savedInstanceState.getString("branchCode");
            savedFormBundle = savedInstanceState.getBundle("form1Bundle");

            // onSaveInstanceState writes "visible" only while step one is shown; a missing key
            // reads as false, so the expense step is restored with the submit caption.
            if (savedInstanceState.getBoolean("visible")) {
                form1Layout.setVisibility(View.VISIBLE);
                form2Layout.setVisibility(View.GONE);

            } else {
                form2Layout.setVisibility(View.VISIBLE);
                form1Layout.setVisibility(View.GONE);
                backButton.setEnabled(true);
                nextButton.setText(submitLabel);
                nextButton.setEnabled(true);
            }

            // Replaces the list object; ExpenseAdapter reads the outer expenses field on each
            // call, so notifyDataSetChanged picks up the restored list without rebinding.
            expenses = (ArrayList<Expense>) savedInstanceState.getSerializable("expenseList");
            if (expenseAdapter == null) {
                expenseAdapter = new ExpenseAdapter();
                chosenItemsList.setAdapter(expenseAdapter);
            } else {
                expenseAdapter.notifyDataSetChanged();
            }


            // Falls back to a fresh Training when nothing was saved, so later setters never run on
            // null.
            training = (Training) savedInstanceState.getSerializable("training");

            if (training == null) {
                training = new Training();
            }
        }

        // Both bundles hold the same content from buildFormBundle, so the second key is only a
        // fallback when the first is missing.
        if (savedInstanceState != null && !(savedFormBundle != null)) {
            savedFormBundle = savedInstanceState.getBundle("form2Bundle");
        }

        // Expense inputs are restored inside a try because a missing Code would throw; any failure
        // is logged and the rest of the restore still runs.
        if ((savedFormBundle != null)) {
            Code expenseType, amount;
            try {
                expenseType = (Code) savedFormBundle.getSerializable(expenseTypeKey);
                amount = (Code) savedFormBundle.getSerializable(amountKey);

                expenseTypeText.setText("" + expenseType.getValue());

                // Tag holds the expense type key that addExpense later reads as the Expense type
                // code.
                expenseTypeText.setTag(Integer.valueOf(expenseType.getKey()));
                expenseAmountText.setText("" + amount.getValue());


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // buildFormBundle writes a Code for every key, so each getSerializable here returns a
        // value when the bundle came from onSaveInstanceState.
        if ((savedFormBundle != null)) {
            Code reason, details, types, requestType, site, course, image;
            reason = (Code) savedFormBundle.getSerializable(reasonKey);
            details = (Code) savedFormBundle.getSerializable(detailsKey);
            types = (Code) savedFormBundle.getSerializable(typesKey);
            requestType = (Code) savedFormBundle.getSerializable(requestTypeKey);
            site = (Code) savedFormBundle.getSerializable(siteKey);
            course = (Code) savedFormBundle.getSerializable(courseKey);
            image = (Code) savedFormBundle.getSerializable(imageKey);


            reasonInput.setText(reason.getValue());
            detailsInput.setText(details.getValue());
            trainingTypesText.setText(types.getValue());
            // Restoring the tags as well as the labels lets validateForm send the keys without the
            // user re-picking each field.
            trainingTypesText.setTag(Integer.valueOf(types.getKey()));

            requestTypeText.setText(requestType.getValue());
            requestTypeText.setTag(Integer.valueOf(requestType.getKey()));

            siteText.setText(site.getValue());
            siteText.setTag(Integer.valueOf(site.getKey()));

            courseText.setText(course.getValue());
            courseText.setTag(Integer.valueOf(course.getKey()));

            // Only the displayed attachment name comes back from the bundle; the name sent to the
            // server is taken from uploadedFileName.
            imageNameText.setText(image.getValue());

        }
    }

    public Uri captureUri = null;

    /**
     * Dispatches by request code: 100 is the camera, 200 the gallery and file picker, 9001 the
     * business trip screen, and 1000 and 2272015 are handled here as well; the stored locale is
     * applied first because returning from another activity can reset it.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        AppUtils.applyStoredLocale(getActivity());
        // On Android 11 (R) and later, a granted all-files access opens the file picker; otherwise
        // a short toast is shown.
        if (requestCode == 1000) {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openFilePicker();
                } else {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // The business trip screen returns its data as a serializable extra; it is stored on the
        // Training and later turned into BusinessTripDetails by submitRequest.
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                BusinessTrip businessTrip = (BusinessTrip) intent.getSerializableExtra("businessTrip");
                if (businessTrip != null) {
                    training.setBusinessTrip(businessTrip);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.verbose("", "RESULT_CANCELED");
            }
        }
        String ImageName;
        // The camera writes to the file passed in EXTRA_OUTPUT, so the result Intent is not read;
        // the path is rebuilt from the directory and the image name saved before launch.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                File imageStorageDir = new File(getActivity().getApplicationContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!imageStorageDir.exists()) {
                    // Create imageStorageDir
                    if (!imageStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }

                }

                // Uses the same directory and saved name as showImageSourceDialog, so both must
                // change together.
                ImageName = imageStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity());


                // A missing file (for example a cancelled capture that still returned OK) is only
                // logged and no upload starts.
                File imgFile = new File(ImageName);
                if (imgFile.exists()) {
                    captureUri = Uri.fromFile(imgFile);
                    pendingUri = captureUri;

                    try {
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }

                        // Shows the saved name from its eleventh character onward; a name shorter
                        // than ten characters throws and is caught below.
                        imageNameText.setText(ImageUploader.getImageName(getActivity()).substring(10));

                        // Branch "camera" selects uploadImageJpg in uploadInBackground; the
                        // extension argument is not used on that path.
                        startUpload(imageMode, "camera", "jpg");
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
        // Gallery picks and openFilePicker both return with code 200, so both are handed to the
        // ImagePicker with the platform level.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            } else {
                Uri uri = null;
                try {
                    uri = intent.getData();


                    imageUploader.handleSelection(uri, Build.VERSION.SDK_INT);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == 2272015 && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                Toast.makeText(getActivity(), "Error while load file", Toast.LENGTH_LONG).show();
            } else {
                pendingUri = intent.getData();
                if (pendingUri == null) {
                    Toast.makeText(getActivity(), "Error while load file", Toast.LENGTH_LONG).show();
                } else {


                    imageNameText.setText(AppUtils.getFileName(getActivity(), pendingUri));

                    // When the no-internet dialog is shown, the name stays on screen but nothing
                    // is uploaded.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    startUpload(fileMode, null, null);
                }
            }
        }


    }

    /**
     * Picker rows first close any open list via hideAllLists so that at most one inline list is
     * visible, then load or toggle their own list.
     */
    @Override
    public void onClick(View parent) {
        switch (parent.getId()) {
            case R.id.LinearLayoutAddBusinessTrip:
            case R.id.buttonAddBusinessTrip:
                // Action 6 in handleAction opens the business trip screen for result 9001.
                handleAction(6, null);
                break;
            case R.id.LinearLayout_ExpenseType:
                // Expense types use the separate chooserList and their own loader, not
                // loadChoiceList.
                toggleExpenseTypeList("64");
                break;
            case R.id.LinearLayout_TrainingTypes:
                hideAllLists();
                loadChoiceList("57");
                break;
            case R.id.LinearLayout_course:
                hideAllLists();
                loadChoiceList("61");
                break;
            case R.id.LinearLayout_requestType:
                hideAllLists();
                loadChoiceList("142");
                break;
            case R.id.LinearLayout_site:
                hideAllLists();
                loadChoiceList("161");
                break;

            case R.id.btnPlus:
                addExpense();
                break;
            case R.id.buttonBack:
                handleBack();
                break;
            case R.id.buttonNext:
                onNextPressed();
                break;
            case R.id.uoloadImageLinearLayout:
                // From API 23 storage access needs a runtime request; older devices go straight to
                // the source dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // >=23
                    requestStoragePermission(getActivity());
                } else {
                    showImageSourceDialog();
                }

                break;

        }
    }

    /**
     * Inflates the layout, reads arguments and stored settings, binds views and sets listeners;
     * onActivityCreated later overwrites field values from saved state.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_training_request, container, false);

        // The activity is passed twice, and this fragment is the selection listener that receives
        // picked files through onFileSelected.
        imageUploader = new ImagePicker(getActivity(), this, getActivity());


        if (getArguments() != null && getArguments().containsKey("EmployeeID")) {
            employeeId = getArguments().getString("EmployeeID");
        }
        if (getArguments() != null && getArguments().containsKey("branchCode")) {
            argBranchCode = getArguments().getString("branchCode");
        }
        // Must run before anything below touches the step-one views, because it assigns those
        // fields.
        bindFormViews();
        this.training = new Training();
        // Each label is looked up through LanguageManager with the resource string as fallback.
        nextLabel = LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_NextBtn),
                getResources().getString(R.string.buttonNext));

        backLabel = LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_Backbttn),
                getResources().getString(R.string.buttonBack));

        cancelLabel = LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_CancelBtn),
                getResources().getString(R.string.cancel));

        submitLabel = LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_SubmitButton),
                getResources().getString(R.string.submitButton));

        doneLabel = LanguageManager.getInstance().translate(
                getResources().getString(R.string.dic_doneButton),
                getResources().getString(R.string.buttonDone));

        // Clearing the caches makes each newly created view fetch its choice lists from the server
        // again.
        courseItems = null;
        siteItems = null;
        typeItems = null;
        requestTypeItems = null;

        form1Layout = (LinearLayout) rootView
                .findViewById(R.id.form1);

        form2Layout = (LinearLayout) rootView
                .findViewById(R.id.form2);

        userData = new UserData();

        sessionStore = new LocalStore(getActivity());
        // Settings and login values fill both the string fields used in request strings and the
        // UserData passed to the upload helpers; if a map is null those fields stay null.
        HashMap settingValues = sessionStore.getSettingsValues();
        if (settingValues != null) {
            companyCode = (String) settingValues.get("companyCode");
            branchCode = (String) settingValues.get("branchCode");
            urlSettings = (String) settingValues.get("urlSettings");
            sharedKey = (String) settingValues.get("sharedKey");
            userData.setUrl(urlSettings);
            userData.setBranchCode(branchCode);
            userData.setCompanyCode(companyCode);
            userData.setSharedKey(sharedKey);
        }

        HashMap loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode = (String) loginValues.get("employeeCode");
            employeePassword = (String) loginValues.get("employeePassword");
            userData.setEmployeeCode(employeeCode);
            userData.setPassword(employeePassword);
        }

        nextButton = (CustomButtonView) rootView.findViewById(R.id.buttonNext);
        backButton = (CustomButtonView) rootView.findViewById(R.id.buttonBack);
        courseDropdown = (ImageView) rootView.findViewById(R.id.dropdowncourse);

        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);

        // Captions are set only on a fresh start; onNextPressed and handleBack compare the button
        // text with nextLabel, so this text has to match that translation for the step switch to
        // work.
        if (savedInstanceState == null) {
            nextButton.setText(LanguageManager.getInstance().translate("Next", getResources().getString(R.string.buttonNext)));
            backButton.setText(LanguageManager.getInstance().translate("Back", getResources().getString(R.string.buttonBack)));
        }

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Step one has nothing to go back to inside the form, so back starts disabled and
        // handleBack pops the fragment instead.
        backButton.setEnabled(false);

        LinearLayout buttonAdd = (LinearLayout) rootView.findViewById(R.id.LinearLayoutAddBusinessTrip);
        CustomCircularImageBackgroundBasic btnAdd = (CustomCircularImageBackgroundBasic) rootView
                .findViewById(R.id.buttonAddBusinessTrip);
        buttonAdd.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        infoText = (TextView) rootView.findViewById(R.id.textView12123);

        expenseTypeItems = null;

        CustomDisableTextViewBasic formTitleView = (CustomDisableTextViewBasic) rootView
                .findViewById(R.id.form_title);

        formTitleView.setText(
                LanguageManager.getInstance().translate(
                        "TrainingExpenses",
                        getResources().getString(R.string.training_request_expense)));

        expenseTypeText = (CustomTextView) rootView
                .findViewById(R.id.editTextExpenseType);

        expenseAmountText = (CustomEditTextView2) rootView
                .findViewById(R.id.editText_amount);

        {
            // The amount field accepts numbers with a decimal point, e.g. "150.75".
            expenseTypeText.setSingleLine(true);
            expenseAmountText.setSingleLine(true);
            expenseAmountText.setInputType(
                    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            expenseAmountText.setMaxLines(15);
        }

        CustomCircularImageBackgroundBasic btnPlus = (CustomCircularImageBackgroundBasic) rootView
                .findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);

        // Shows the expenses added so far through ExpenseAdapter; chooserList below shows the
        // expense type choices.
        chosenItemsList = (ListView) rootView.findViewById(R.id.listViewChosenItems);

        chooserList = (ListView) rootView.findViewById(R.id.listViewChooser);
        chooserList.setVisibility(View.GONE);

        expenseTypeLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_ExpenseType);
        expenseAmountLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_ExpenseAmount);
        attachmentCheck = (ImageView) rootView.findViewById(R.id.CheckMandatoryAttachment);

        expenseTypeLayout.setOnClickListener(this);
        expenseTypeText.setOnClickListener(this);
        chooserList.setOnItemClickListener(this);

        // Fresh list and adapter; the adapter reads the expenses field, so replacing the list
        // later only needs notifyDataSetChanged.
        expenses = new ArrayList<>();
        expenseAdapter = new ExpenseAdapter();
        chosenItemsList.setAdapter(expenseAdapter);

        onSetup();

        View parentView = (View) rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View viewScroll = (View) rootView.findViewById(R.id.scroll);
        // Tapping the background or the scroll area closes any open inline list and the soft
        // keyboard.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        viewScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // The "505" setting marks the attachment as required; validateForm checks the same setting
        // before accepting the form.
        if (SettingsStore.load(getActivity(),
                "505").isEnabled()) {

            attachmentLayout.setItAsMandatory(getActivity());

            attachmentCheck.setVisibility(View.VISIBLE);

        }

        return rootView;
    }

    /**
     * Binds the step-one views, attaches border-reset watchers, list and touch listeners, and
     * tints the reason radio buttons.
     */
    public final void bindFormViews() {
        ((CustomDisableTextViewBasic) rootView.findViewById(R.id.form_title))
                .setText(LanguageManager.getInstance().translate(
                        "NewTrainingRequest",
                        getResources().getString(R.string.tr_form_title)));

        imageNameText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        attachmentLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);

        courseLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_course);
        siteLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_site);
        requestTypeLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_requestType);
        trainingTypesLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_TrainingTypes);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_details);
        reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
        reasonMandatoryLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reasonmand);

        courseList = (ListView) rootView.findViewById(R.id.listview_course);
        siteList = (ListView) rootView.findViewById(R.id.listview_site);
        typesList = (ListView) rootView.findViewById(R.id.listview_types);
        requestTypeList = (ListView) rootView.findViewById(R.id.listview_requestType);

        courseText = (CustomTextView) rootView.findViewById(R.id.textview_course);
        // Picking a value changes the text, and the watcher then clears the red error border set
        // by validateForm.
        courseText.addTextChangedListener(new BorderResetWatcher(courseText, courseLayout));

        siteText = (CustomTextView) rootView.findViewById(R.id.textview_site);
        siteText.addTextChangedListener(new BorderResetWatcher(siteText, siteLayout));

        requestTypeText = (CustomTextView) rootView.findViewById(R.id.textview_requestType);
        trainingTypesText = (CustomTextView) rootView.findViewById(R.id.textview_trainingTypes);

        detailsInput = (CustomEditTextView) rootView.findViewById(R.id.editText_details);
        // Passing a null layout makes the watcher reset the border of the edit text itself instead
        // of a parent row.
        detailsInput.addTextChangedListener(new BorderResetWatcher(detailsInput, null));

        reasonInput = (CustomEditTextView) rootView.findViewById(R.id.editText_reason);

        // All four inline lists share onItemClick, which tells them apart by list id.
        courseList.setOnItemClickListener(this);
        siteList.setOnItemClickListener(this);
        typesList.setOnItemClickListener(this);
        requestTypeList.setOnItemClickListener(this);

        // Touch listener lets each list scroll inside the enclosing scroll view.
        courseList.setOnTouchListener(this);
        siteList.setOnTouchListener(this);
        typesList.setOnTouchListener(this);
        requestTypeList.setOnTouchListener(this);

        siteLayout.setOnClickListener(this);
        requestTypeLayout.setOnClickListener(this);
        trainingTypesLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        attachmentLayout.setOnClickListener(this);

        planRadio = (RadioButton) rootView.findViewById(R.id.reasonCheckBoxPlan);
        otherRadio = (RadioButton) rootView.findViewById(R.id.reasonCheckOther);

        // The same theme color is used for checked and unchecked states, so the radio tint does
        // not change with selection.
        int color = AppUtils.getThemeColor(getActivity(), true);
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}},
                new int[]{color, color});
        planRadio.setButtonTintList(colorStateList);
        otherRadio.setButtonTintList(colorStateList);

        planRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                button.isChecked();
            }
        });

        // The reason text is only required when "other" is selected
        otherRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Hiding the required marker also restores the normal reason border, since the reason
            // text is no longer validated once "other" is unchecked.
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (button.isChecked()) {
                    reasonMandatoryLayout.setVisibility(View.VISIBLE);
                } else {
                    reasonMandatoryLayout.setVisibility(View.GONE);
                    reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        });
    }

    /**
     * Handles permission results requested with code 1; a first-entry grant opens the source
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            }
        }

    }


    /**
     * URI of the file to upload, set by the camera result, the file result and onFileSelected and
     * read by the upload thread.
     */
    public Uri pendingUri;

    /**
     * Runs on the main thread after an upload; a status of "1" stores the server file name, any
     * other outcome shows a dialog and, for a bad status or unparsable JSON, clears the shown
     * name.
     */
    private void handleUploadResponse(String response) {
        loadingView.setVisibility(View.GONE);

        try {
            if (response == null || response.length() < 0) {
                alertFragment = new MessageDialog(getActivity(), "Error", 2);
                alertFragment.show(getChildFragmentManager(), "pop");
                return;
            }

            // A failed upload leaves the response as "", which is not valid JSON, so that case
            // ends in the JSONException branch with an unknown-error dialog.
            JSONObject jsonObject = new JSONObject(response);

            // Handle upload result by status code
            String status = jsonObject.getString("status");
            // Any status other than "1" is shown as the dialog text itself.
            if (!status.equals("1")) {
                alertFragment = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                alertFragment.show(getChildFragmentManager(), "pop");
                imageNameText.setText("");
                return;
            } else {
                // uploadedFileName is what validateForm puts into Training as the image and what
                // the attachment-required check tests; without "fileName" the previous value is
                // kept.
                if (jsonObject.has("fileName")) {
                    uploadedFileName = jsonObject.getString("fileName");
                }
            }

            try {
                // Displays the returned name from its eleventh character onward; a shorter name
                // throws and the shown text is left unchanged.
                imageNameText.setText(uploadedFileName.substring(10));
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (JSONException e) {
            // Handle any JSON parsing errors
            e.printStackTrace();
            // Display an error message to the user
            alertFragment = new MessageDialog(getActivity(), R.string.unknownError, 2);
            alertFragment.show(getChildFragmentManager(), "pop");
            imageNameText.setText("");
        } catch (Exception e) {

            try {
                e.printStackTrace();
                // Display an error message to the user
                alertFragment = new MessageDialog(getActivity(), R.string.unknownError, 2);
                alertFragment.show(getChildFragmentManager(), "pop");
            } catch (Exception ex) {

            }
        }

    }

    /**
     * Runs on the executor thread: picks the uploader by mode and branch, and any exception leaves
     * the response as "" before it is posted back.
     */
    private void uploadInBackground(String imageType, String branch, String extension) {
        handler = new Handler(Looper.getMainLooper());

        String response = "";
        try {
            // Camera uploads use the JPEG path, gallery images the path with a fallback and the
            // given extension, and file mode a path whose extension comes from selectedFileName.
            if (imageType.equals(imageMode) && branch.equals("camera")) {
                response = ImageUploader.uploadImageJpg(pendingUri, getActivity(), urlSettings, userData, true);
            } else if (imageType.equals(imageMode) && branch.equals("gallery")) {
                response = ImageUploader.uploadImageWithFallback(pendingUri, getActivity(), urlSettings, userData, false, extension);
            } else if (imageType.equals(fileMode)) {
                // Takes the text after the last dot, e.g. "notes.v2.docx" gives "docx"; with no
                // dot lastIndexOf is -1 and the whole name is used.
                response = ImageUploader.uploadProfileImage(pendingUri, getActivity(), urlSettings, userData,
                        selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copied into a final local because the lambda posted below can only capture effectively
        // final values.
        final String finalResponse = response;

        // Deliver the result on the main thread
        handler.post(() -> handleUploadResponse(finalResponse));

        handler.post(() -> {
        });
    }

    /**
     * Shows the loading indicator and runs one upload on a new single-thread executor;
     * handleUploadResponse hides the indicator again.
     */
    public void startUpload(String imageType, String branch, String extension) {
        loadingView.setVisibility(View.VISIBLE);
        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() -> uploadInBackground(imageType, branch, extension));
        // shutdown lets the task already submitted finish and then ends the executor's thread.
        uploadExecutor.shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * ---------------------- PERMISSIONS ----------------------
     */

    public void requestStoragePermission(Activity activity) {

        // Before Android 13 the legacy storage pair is requested through permissionLauncher, and
        // onStoragePermissionResult continues the flow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            // ----------------------------
            // Storage permission (old)
            // ----------------------------
            if ((ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED)
                    &&
                    (ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED)) {
                // Requested only when both permissions are missing; if either is already granted
                // the source dialog opens directly.
                String[] PERMISSIONS_STORAGE = {
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                permissionLauncher.launch(
                        PERMISSIONS_STORAGE
                );
            } else {
                showImageSourceDialog();
            }
        } else {

            // ----------------------------
            // Storage permission (new)
            // ----------------------------
            if ((ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.READ_MEDIA_IMAGES
            ) != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO)
                            != PackageManager.PERMISSION_GRANTED)
            ) {

                // On Android 13 and later the media permissions are requested only when images,
                // audio and video are all denied; any one grant opens the dialog directly.
                permissionLauncher.launch(
                        mediaPermissions
                );

            } else {
                showImageSourceDialog();
            }
        }
    }



    /*
     * ---------------------- FILE PICKER ----------------------
     */

    public final void openFilePicker() {
        // Asks for any openable local file; the result returns with code 200 like a gallery pick
        // and is passed to the ImagePicker.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    /**
     * Expense step fields: the type/amount inputs, the added-expenses list and the expense type
     * chooser.
     */
    public LinearLayout expenseTypeLayout, expenseAmountLayout;

    public ExpenseAdapter expenseAdapter;
    public ImageView courseDropdown, attachmentCheck;
    public ListView chosenItemsList, chooserList;
    public CustomTextView expenseTypeText;

    public CustomEditTextView2 expenseAmountText;
    public TextView infoText;
    /**
     * Cached expense type choices; null means not fetched yet, so toggleExpenseTypeList calls the
     * server.
     */
    public ArrayList<JSONItem> expenseTypeItems;
    /**
     * Expenses entered on step two, shown by ExpenseAdapter, copied into Training and sent as a
     * JSON array by submitRequest.
     */
    public ArrayList<Expense> expenses;

    /**
     * Builds an Expense from the type label, its tag key and the amount text, and adds it only
     * when both texts are non-empty; e.g. type "Hotel" with tag 3 and amount "200" gives type
     * "Hotel", typeCode 3, amount "200".
     */
    public final void addExpense() {
        String expenseTypeStr = expenseTypeText.getText().toString();
        String as = expenseAmountText.getText().toString();
        int type;
        // An unpicked type has no tag, which becomes code 0.
        if (expenseTypeText.getTag() == null) {
            type = 0;
        } else {
            type = (int) expenseTypeText.getTag();
        }

        Expense expense = new Expense();
        expense.setAmount(as);
        expense.setType(expenseTypeStr);
        expense.setTypeCode(type);


        // Counts failed fields so both borders are updated before returning, letting the user see
        // every missing field at once.
        int nullChecks = 0;
        if (expense.getType() == null
                || (!(expense.getType() == null) && expense.getType().length() < 1)) {
            ((ViewGroup) expenseTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

            nullChecks++;
        } else {
            ((ViewGroup) expenseTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
        }

        if (expense.getAmount() == null
                || (!(expense.getAmount() == null) && expense.getAmount().length() < 1)) {
            expenseAmountLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

            nullChecks++;
        } else {
            expenseAmountLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
        }

        // On failure nothing is added and the inputs keep their text for correction.
        if (nullChecks > 0) {
            return;
        }

        // Training shares the same list object, and updateSubmitState enables submit once the list
        // is non-empty.
        expenses.add(expense);
        training.setExpenses(expenses);
        expenseAdapter.notifyDataSetChanged();
        updateSubmitState();

        // Inputs are cleared for the next entry; the type tag is kept until the next pick.
        expenseTypeText.setText("");
        expenseAmountText.setText("");

        // Hides the keyboard for the focused view; a missing activity or service throws and is
        // logged.
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the picker for a system code type: a cached list is only toggled, otherwise a request
     * string is built and fetched; e.g. "57" with typeItems null calls the server, while a second
     * tap with the list open hides it.
     */
    public final void loadChoiceList(String code) {

        // Stored in the shared field so fetchSystemCodes and populateList know which list the data
        // belongs to.
        systemCodeType = code;
        String paramsAppended = "";
        if (systemCodeType.equals("142")) {
            if (requestTypeItems != null) {
                if (requestTypeList.getVisibility() == View.VISIBLE) {
                    hideAllLists();
                } else {
                    requestTypeList.setVisibility(View.VISIBLE);
                }
                return;
            }

            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            systemCodeType = "142";
            paramsAppended = "";

        } else if (systemCodeType.equals("57")) {
            if (typeItems != null) {
                if (typesList.getVisibility() == View.VISIBLE) {
                    hideAllLists();
                } else {
                    typesList.setVisibility(View.VISIBLE);
                }
                return;
            }

            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            systemCodeType = "57";
            paramsAppended = "";

        } else if (systemCodeType.equals("161")) {
            // A cached but empty site list does nothing on tap; the empty case is reported once by
            // populateList when it first arrives.
            if (siteItems != null) {

                if (siteItems.size() != 0 && siteItems != null) {
                    if (siteList.getVisibility() == View.VISIBLE) {
                        hideAllLists();
                    } else {
                        siteList.setVisibility(View.VISIBLE);
                    }

                }

                return;
            }
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            systemCodeType = "161";
            paramsAppended = "";

        } else if (systemCodeType.equals("61")) {
            // A cached empty course list shows the no-data dialog on each tap instead of an empty
            // list.
            if (courseItems != null) {
                if (courseItems.size() == 0 || courseItems == null) {
                    alertFragment = new MessageDialog(getActivity(),
                            ErrorMessages.getErrorMessage(getActivity(), ErrorMessages.NO_DATA),
                            2);
                    alertFragment.show(getChildFragmentManager(), "pop");
                } else {
                    if (courseList.getVisibility() == View.VISIBLE) {
                        hideAllLists();
                    } else {
                        courseList.setVisibility(View.VISIBLE);
                    }

                }
                return;
            }

            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            systemCodeType = "61";
            // Courses are filtered by the picked training type's key, e.g. tag 4 gives
            // "&majorCode=4"; picking another type clears courseItems so the next tap fetches with
            // the new key.
            paramsAppended =
                    "&majorCode="
                            + trainingTypesText.getTag();

        } else {
            return;
        }

        // Request string starts with the language resource value followed by ampersand-joined
        // pairs and ends with this type's extra parameters and "&return=2".
        String params = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode + "&sharedKey=" +
                sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&IsArray=1" +
                "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + systemCodeType + paramsAppended +
                "&return=2";

        fetchSystemCodes(params);


    }

    /**
     * Loads or toggles the expense type chooser for code "64"; any other code returns without
     * action.
     */
    public final void toggleExpenseTypeList(String code) {
        systemCodeType = code;
        if (systemCodeType.equals("64")) {

            if (expenseTypeItems == null) {
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                systemCodeType = "64";

                String params = getResources().getString(R.string.language) +
                        "&companyCode=" + companyCode +
                        "&branchCode=" + branchCode + "&sharedKey=" +
                        sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                        "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + systemCodeType +
                        "&return=2";
                // Each call draws a new random key, encrypts the parameter string with it and
                // sends the encoded key with the ciphertext, so each request carries its own key.
                String outerKey = AppUtils.generateRandomAlphanumeric();

                // The encrypted string goes into the request body; the key goes in the two encoded
                // key arguments.
                String utf8string = AppUtils.encryptAes(params, outerKey);


                // The server URL is read from stored settings at request time, not from the
                // urlSettings field.
                String url = (String) sessionStore.getSettingsValues().get("urlSettings");

                loadingView.setVisibility(View.VISIBLE);
                ApiClient.createRoutes(getContext(), url)
                        .getSystemCodeTypesAPI(ParamEncoder.encode(outerKey), ParamEncoder.encode(outerKey), utf8string, companyCode, url)
                        .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        loadingView.setVisibility(View.GONE);
                        t.printStackTrace();

                        if (isAdded()) {
                            try {
                                alertFragment = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                alertFragment.show(getChildFragmentManager(), "pop");
                            } catch (Exception e) {

                                Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                            }
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        loadingView.setVisibility(View.GONE);
                        try {

                            JSONObject result = new JSONObject(response.body());

                            // The parsed list is cached, so later taps only toggle the chooser.
                            if (systemCodeType.equals("64")) {
                                expenseTypeItems = new JsonParser().parseMixedItems(result);
                            }

                            if (systemCodeType.equals("64")) {

                                LeaveActionAdapter categoriesAdapter =
                                        new LeaveActionAdapter(expenseTypeItems, getActivity(), true);
                                chooserList.setAdapter(categoriesAdapter);
                                chooserList.setVisibility(View.VISIBLE);
                                fitListHeightMax5(categoriesAdapter, chooserList);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }


                });

            } else {
                // With cached data the tap only toggles visibility; GONE and VISIBLE are the only
                // states set on this list.
                if (chooserList.getVisibility() == View.GONE) {
                    chooserList.setVisibility(View.VISIBLE);
                } else {
                    chooserList.setVisibility(View.GONE);
                }
            }

        } else {
            return;
        }

    }

    /**
     * Sends the encrypted system-code request and, on success, stores the parsed items in the
     * cache for the requested type and lets populateList show them.
     */
    public final void fetchSystemCodes(String params) {
        // Captures the type at send time because another picker tap can change systemCodeType
        // before this response arrives.
        final String requestedType = systemCodeType;
        String outerKey = AppUtils.generateRandomAlphanumeric();
        String utf8string = AppUtils.encryptAes(params, outerKey);

        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url)
                .getSystemCodeTypesAPI(ParamEncoder.encode(outerKey), ParamEncoder.encode(outerKey), utf8string, companyCode, url)
                .enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        alertFragment = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                    }
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response.body());

                    // Restores the requested type so both the cache write and populateList target
                    // the list that asked for this data.
                    systemCodeType = requestedType;
                    if (systemCodeType.equals("57")) {
                        typeItems = new JsonParser().parseMixedItems(result);
                    } else if (systemCodeType.equals("61")) {
                        courseItems = new JsonParser().parseMixedItems(result);
                    } else if (systemCodeType.equals("161")) {
                        siteItems = new JsonParser().parseMixedItems(result);
                    } else if (systemCodeType.equals("142")) {
                        requestTypeItems = new JsonParser().parseMixedItems(result);
                    }

                    // An empty result string skips populateList's error-text check and goes
                    // straight to filling the list.
                    populateList("");


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Sends the encrypted training request for the signed-in employee and shows the outcome by
     * STATUS and MSG.
     */
    public void submitTrainingRequest(String params) {
        String outerKey = AppUtils.generateRandomAlphanumeric();
        String utf8string = AppUtils.encryptAes(params, outerKey);

        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), url)
                .getTrainingRequestAPI(ParamEncoder.encode(outerKey), ParamEncoder.encode(outerKey), utf8string, companyCode, url)
                .enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                // Re-enables the button that submitRequest disabled, so the user can try again
                // after a failed call.
                nextButton.setEnabled(true);
                t.printStackTrace();

                if (isAdded()) {
                    try {
                        alertFragment = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();

                    }
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                nextButton.setEnabled(true);

                String message = null, status = null;

                try {
                    JSONObject result = new JSONObject(response.body());

                    try {
                        // A missing STATUS or MSG shows an unknown-error dialog here.
                        status = result.getString("STATUS");
                        message = result.getString("MSG");

                    } catch (JSONException e) {
                        alertFragment = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // STATUS "1" with MSG of at most one character shows the built-in success
                    // text, a longer MSG is shown as given, STATUS "0" shows MSG as an error (type
                    // 2), and any other status shows nothing.
                    if (status != null && status.equals("1") && message.length() <= 1) {

                        alertFragment = new MessageDialog(getActivity(), getResources().getString(R.string.trainingRequestSuccessfull), 14);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } else if (status != null && status.equals("1") && message.length() > 1) {
                        alertFragment = new MessageDialog(getActivity(), "" + message, 14);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } else if (status != null && status.equals("0")) {
                        alertFragment = new MessageDialog(getActivity(), "" + message, 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    // Display an error message to the user
                    try {
                        alertFragment = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same flow as submitTrainingRequest but sent to the MSS route, used when submitting on behalf
     * of a subordinate.
     */
    public void submitTrainingRequestMss(String params) {
        String outerKey = AppUtils.generateRandomAlphanumeric();
        String utf8string = AppUtils.encryptAes(params, outerKey);

        String url = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), url)
                .getTrainingRequestMSSAPI(ParamEncoder.encode(outerKey), ParamEncoder.encode(outerKey), utf8string, companyCode, url)
                .enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingView.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                t.printStackTrace();

                if (isAdded()) {
                    try {
                        alertFragment = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {

                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                String message = null, status = null;
                try {
                    JSONObject result = new JSONObject(response.body());

                    try {
                        status = result.getString("STATUS");
                        message = result.getString("MSG");

                    } catch (JSONException e) {
                        alertFragment = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (status != null && status.equals("1") && message.length() <= 1) {

                        alertFragment = new MessageDialog(getActivity(),
                                getResources().getString(R.string.trainingRequestSuccessfull),
                                14);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } else if (status != null && status.equals("1") && message.length() > 1) {
                        alertFragment = new MessageDialog(getActivity(), "" + message, 14);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    } else if (status != null && status.equals("0")) {
                        alertFragment = new MessageDialog(getActivity(), "" + message, 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    // Display an error message to the user
                    try {
                        alertFragment = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        alertFragment.show(getChildFragmentManager(), "pop");
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stops the parent scroll view from taking touches so the inline list can scroll itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Disallow the parent from intercepting touch events
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the event to the list, so item clicks and scrolling still work.
        return false;
    }

    /**
     * Hides all five inline lists; callers then show at most one, keeping a single drop-down open.
     */
    public final void hideAllLists() {
        courseList.setVisibility(View.GONE);
        requestTypeList.setVisibility(View.GONE);
        siteList.setVisibility(View.GONE);
        typesList.setVisibility(View.GONE);
        chooserList.setVisibility(View.GONE);
    }

    /**
     * Adapter over the outer expenses field, so replacing or changing that list only needs
     * notifyDataSetChanged.
     */
    public class ExpenseAdapter
            extends BaseAdapter {

        @Override
        public Expense getItem(int position) {
            return expenses.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Ids are not used by this list, so every row reports 0.
            return 0;
        }

        @Override
        public int getCount() {
            return expenses.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ExpenseViewHolder holder = null;


            // Rows are recycled: a new row gets a holder stored in its tag, and a reused row takes
            // the holder back from the tag.
            if (convertView == null) {

                holder = new ExpenseViewHolder();

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.expense_layout_row, null, false);

                holder.expenseText = (TextView) convertView.findViewById(R.id.expenseItem);
                holder.removeButton = (Button) convertView.findViewById(R.id.buttonRemove);

                convertView.setTag(holder);
            } else {
                holder = (ExpenseViewHolder) convertView.getTag();
            }

            Expense expense = getItem(position);
            // Row text is type then amount, e.g. "Hotel ,200".
            holder.expenseText.setText(expense.getType() + " ," + expense.getAmount());


            // The listener is set again on every bind so a recycled row removes its current
            // position, not the one it was first built for.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removing the last expense makes updateSubmitState disable submit again.
                    expenses.remove(position);
                    ExpenseAdapter.this.notifyDataSetChanged();
                    updateSubmitState();
                }
            });

            return convertView;
        }


    }


    /**
     * Writes the picked label and integer key into the matching text view by list id, after
     * closing every open list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        hideAllLists(); // Common cleanup

        switch (parent.getId()) {

            case R.id.listViewChooser: {
                // A blank value is shown as a single space, which has length 1 and so passes
                // addExpense's non-empty check.
                if (expenseTypeItems.get(position).getValue().equals("") || expenseTypeItems.get(position).getValue().equals(null)) {
                    expenseTypeText.setText(" ");
                } else {
                    expenseTypeText.setText(expenseTypeItems.get(position).getValue());
                }
                // The key must be numeric text, since Integer.parseInt throws on anything else;
                // the tag becomes the expense type code.
                expenseTypeText.setTag(Integer.parseInt(expenseTypeItems.get(position).getKey()));
                chooserList.setVisibility(View.GONE);
            }
            break;

            case R.id.listview_course: {
                String description = courseItems.get(position).getValue();
                // The stored value is passed through RequestJsonParser.getDesc before display,
                // while the tag keeps the raw key.
                courseText.setText(RequestJsonParser.getDesc(description));
                courseText.setTag(Integer.parseInt(courseItems.get(position).getKey()));
            }
            break;

            case R.id.listview_requestType: {
                String description = requestTypeItems.get(position).getValue();
                requestTypeText.setText(RequestJsonParser.getDesc(description));
                requestTypeText.setTag(Integer.parseInt(requestTypeItems.get(position).getKey()));
            }
            break;

            case R.id.listview_site: {
                String description = siteItems.get(position).getValue();
                siteText.setText(RequestJsonParser.getDesc(description));
                siteText.setTag(Integer.parseInt(siteItems.get(position).getKey()));
            }
            break;

            case R.id.listview_types: {
                String description = typeItems.get(position).getValue();
                trainingTypesText.setText(RequestJsonParser.getDesc(description));
                trainingTypesText.setTag(Integer.parseInt(typeItems.get(position).getKey()));

                // Reset course
                courseItems = null;
                // The course list depends on the training type through majorCode, so a new type
                // clears the cached courses and the shown course.
                courseText.setText("");
            }
            break;
        }
    }

    /**
     * Caches a row's views in the row tag so getView avoids repeated findViewById.
     */
    public static class ExpenseViewHolder {

        public TextView expenseText;
        public Button removeButton;
    }

    /**
     * Text watcher that restores the normal border after a field changes, undoing the red border
     * set by validation.
     */
    public class BorderResetWatcher implements TextWatcher {
        public CustomEditTextView editText;
        public LinearLayout layout;
        public CustomTextView textView;

        /**
         * Callers using this constructor pass a non-null layout, since afterTextChanged only uses
         * the edit text when layout is null.
         */
        public BorderResetWatcher(CustomTextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }

        /**
         * With a null layout the edit text's own background is reset, as for the details input.
         */
        public BorderResetWatcher(CustomEditTextView editText, LinearLayout layout) {
            this.editText = editText;
            this.layout = layout;
        }

        /**
         * A non-null layout resets the border on the layout's parent, the same view that
         * validateForm paints.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            // Restore the normal border once the field changes
            if (layout != null) {
                ((ViewGroup) layout.getParent())
                        .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            } else {
                editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    }

    /**
     * Called with a picked file path: stores the URI and name, shows the name, and starts an image
     * or file upload by the name's extension.
     */
    @Override
    public void onFileSelected(String path, boolean isImage, boolean isVideo, boolean isAudio, String clientType) {
        try {
            File file = new File(path);
            pendingUri = Uri.fromFile(file);
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), pendingUri);

            imageNameText.setText(selectedFileName);

            // The extension is the last dot-separated part, e.g. "scan.final.JPG" gives "JPG"; a
            // name without a dot gives the whole name.
            String[] nameParts = selectedFileName.split("\\.");

            String extension = nameParts[nameParts.length - 1];
            Logger.debug("extension", extension);

            // When there is no connection the name is shown but nothing is uploaded.
            if (AppUtils.showNoInternetDialog(getActivity())) {

                return;
            }

            // Matching is by substring in the lowercase name, so "photo.JPEG" and "a.gif" go up as
            // images and anything else as a file.
            if (selectedFileName.toLowerCase().contains(".png") ||
                    selectedFileName.toLowerCase().contains(".jpg")
                    || selectedFileName.toLowerCase().contains("jpeg")
                    || selectedFileName.toLowerCase().contains("bmp")
                    || selectedFileName.toLowerCase().contains("gif")) {

                startUpload(imageMode, "gallery", extension);

            } else {
                startUpload(fileMode, "gallery", extension);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The remaining listener callbacks need no action on this screen and are left empty.
     */
    @Override
    public void onItemsLoaded(ArrayList items, boolean emptyText, String result) {

    }


    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onItemPicked(int path) {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Copies form values into Training, marks each failing field with a red border, then replaces
     * picker labels with their keys; returns true only when no check failed.
     */
    public final boolean validateForm() {

        // Labels are copied first so the log line and the course check see the displayed text, not
        // the keys.
        training.setCourse("" + courseText.getText());
        training.setSite("" + siteText.getText());
        training.setRequestType("" + requestTypeText.getText());
        training.setTypes("" + trainingTypesText.getText());
        training.setReason(reasonInput.getTextValue());
        training.setDetails(detailsInput.getTextValue());


        try {

            // The server file name from the last successful upload becomes the request image; it
            // stays empty when nothing was uploaded.
            training.setImage(uploadedFileName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info("Training", training.toString());
        int nullChecks = 0;

        if (this.courseLayout == null) {
            Logger.info("Training", "linearLayout_course is null");
        }

        // Course is the only picker checked here; an empty course label fails validation.
        if (training.getCourse() == null
                || (!(training.getCourse() == null) && training.getCourse().length() < 1)) {
            ((ViewGroup) courseLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

            nullChecks++;
        } else {
            ((ViewGroup) courseLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
        }

        // With the "505" setting on, a missing uploaded file name fails validation and marks the
        // attachment row.
        if (SettingsStore.load(getActivity(),
                "505").isEnabled()) {

            if (uploadedFileName == null
                    || (!(uploadedFileName == null) && uploadedFileName.length() < 1)) {
                ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                nullChecks++;
            } else {
                ((ViewGroup) attachmentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }

        }

        // "other" sends reason index 2 and requires reason text; otherwise index 1 is sent and any
        // typed reason is dropped.
        if (otherRadio.isChecked()) {
            training.setReasonIndex(2);
            if (training.getReason() == null
                    || (!(training.getReason() == null) && training.getReason().length() < 1)) {
                reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

                nullChecks++;
            } else {
                reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        } else {
            training.setReasonIndex(1);
            training.setReason("");
        }

        // Details are required in every case.
        if (training.getDetails() == null
                || (!(training.getDetails() == null) && training.getDetails().length() < 1)) {
            detailsLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

            nullChecks++;
        } else {
            detailsLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
        }

        try {

            // Overwrites the labels with tag keys, e.g. a course tag of 12 becomes "12", which
            // submitRequest sends as trainingCourse.
            training.setCourse("" + courseText.getTag());
            training.setSite("" + siteText.getTag());
            training.setRequestType("" + requestTypeText.getTag());
            training.setTypes("" + trainingTypesText.getTag());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Field borders are already updated above, so the caller only needs the boolean.
        if (nullChecks > 0) {
            return false;
        }
        return true;
    }

    /**
     * Handles numbered actions: 4 disables next, 3 stores given expenses and enables next, 5
     * enables next, 6 opens the business trip screen; other values do nothing.
     */
    public void handleAction(final int actionType, final List items) {
        if (actionType == 4) {
            nextButton.setEnabled(false);

        } else if (actionType == 3) {
            if (items != null && items.size() > 0) {
                training.setExpenses(items);
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(true);
            }


        } else if (actionType == 5) {
            nextButton.setEnabled(true);
        } else if (actionType == 6) {

            // The flag tells the business trip screen it was opened from training; its result
            // comes back with code 9001.
            Intent intent = new Intent(getActivity(), BusinessTripActivity2.class);
            intent.putExtra("isCalledFromTraining", true);
            startActivityForResult(intent, 9001);
        }
    }

    /**
     * Fills and shows the inline list for the current systemCodeType from its cache; a result
     * equal to the unknown-error text shows that text in a dialog instead.
     */
    public void populateList(String result) {

        try {
            if (result.equals(getResources().getString(R.string.unknownError))) {
                alertFragment = new MessageDialog(getActivity(), result, 2);
                alertFragment.show(getChildFragmentManager(), "pop");
                return;
            }
            // Each branch sets a new adapter over the cached list and shows the list.
            if (systemCodeType.equals("61")) {
                LeaveActionAdapter categoriesAdapter =
                        new LeaveActionAdapter(courseItems, getActivity(), true);
                courseList.setAdapter(categoriesAdapter);
                fitListHeightMax5(categoriesAdapter, courseList);
                courseList.setVisibility(View.VISIBLE);
            } else if (systemCodeType.equals("142")) {
                LeaveActionAdapter categoriesAdapter =
                        new LeaveActionAdapter(requestTypeItems, getActivity(), true);
                requestTypeList.setAdapter(categoriesAdapter);
                requestTypeList.setVisibility(View.VISIBLE);


                fitListHeightMax5(categoriesAdapter, requestTypeList);
            } else if (systemCodeType.equals("161")) {
                LeaveActionAdapter categoriesAdapter =
                        new LeaveActionAdapter(siteItems, getActivity(), true);
                siteList.setAdapter(categoriesAdapter);
                // An empty site list shows the no-data dialog instead of an empty drop-down.
                if (siteItems.size() != 0 && siteItems != null) {

                    siteList.setVisibility(View.VISIBLE);
                    fitListHeightMax5(categoriesAdapter, siteList);
                } else {

                    alertFragment = new MessageDialog(getActivity(),
                            ErrorMessages.getErrorMessage(getActivity(), ErrorMessages.NO_DATA),
                            2);
                    alertFragment.show(getChildFragmentManager(), "pop");
                }
            } else if (systemCodeType.equals("57")) {
                LeaveActionAdapter categoriesAdapter =
                        new LeaveActionAdapter(typeItems, getActivity(), true);
                typesList.setAdapter(categoriesAdapter);
                typesList.setVisibility(View.VISIBLE);
                fitListHeightMax5(categoriesAdapter, typesList);
            }
        } catch (Exception e) {

            Toast.makeText(getActivity(), "" + result, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

    }

    /**
     * Captures each picker's label and tag key, the free texts, the attachment name and the
     * expense inputs as Code pairs under the key fields; free texts use key 0.
     */
    public final Bundle buildFormBundle() {
        Bundle outBundle = new Bundle();
        String label;
        int value;

        label = requestTypeText.getText().toString();
        // An unpicked field has no tag and is saved with key 0.
        if (requestTypeText.getTag() == null) {
            value = 0;
        } else {
            value = (int) requestTypeText.getTag();
        }
        outBundle.putSerializable(requestTypeKey,
                new Code(label, value));


        label = trainingTypesText.getText().toString();
        if (trainingTypesText.getTag() == null) {
            value = 0;
        } else {
            value = (int) trainingTypesText.getTag();
        }
        outBundle.putSerializable(typesKey,
                new Code(label, value));

        label = courseText.getText().toString();
        if (courseText.getTag() == null) {
            value = 0;
        } else {
            value = (int) courseText.getTag();
        }

        outBundle.putSerializable(courseKey,
                new Code(label, value));

        label = siteText.getText().toString();
        if (siteText.getTag() == null) {
            value = 0;
        } else {
            value = (int) siteText.getTag();
        }
        outBundle.putSerializable(siteKey,
                new Code(label, value));

        outBundle.putSerializable(reasonKey,
                new Code(reasonInput.getText().toString(),
                        0));

        outBundle.putSerializable(detailsKey,
                new Code(detailsInput.getText().toString(),
                        0));

        // Only the displayed attachment name is saved; uploadedFileName is not part of this
        // bundle.
        outBundle.putSerializable(imageKey, new Code(imageNameText.getText().toString(),
                0));

        label = expenseTypeText.getText().toString();
        if (expenseTypeText.getTag() == null) {
            value = 0;
        } else {
            value = (int) expenseTypeText.getTag();
        }
        outBundle.putSerializable(expenseTypeKey,
                new Code(label, value));

        outBundle.putSerializable(amountKey,
                new Code(expenseAmountText.getText().toString(),
                        0));
        return outBundle;
    }


    /**
     * Offers three sources: the positive button takes a photo, the negative opens the file picker,
     * and the neutral picks from the gallery.
     */
    public void showImageSourceDialog() {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(),
                        android.R.style.Theme_Holo_Light_Dialog);

        // Button and message captions come from AppUtils by index.
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                File imageStorageDir = new File(getActivity().getApplicationContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!imageStorageDir.exists()) {
                    // Create imageStorageDir
                    if (!imageStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                // A random name is saved before launch so the camera result handler can find the
                // photo at the same path.
                String imageName = "ImgApp_"
                        + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), imageName);

                File file = new File(imageStorageDir.getPath() + File.separator + imageName);


                Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is shared through a FileProvider whose authority is the package name
                // plus ".provider", which must match the provider declared for the app.
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(),
                                getActivity().getApplicationContext().
                                        getPackageName() +
                                        ".provider",
                                file));
                // Asks the camera app for portrait orientation through an extra that apps may
                // ignore.
                imageIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(imageIntent, 100);
            }
        });
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openFilePicker();
            }
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // Gallery picks return with code 200 and go to the ImagePicker.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");

                startActivityForResult(Intent.createChooser(photoPickerIntent,
                        AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
            }
        });

        AlertDialog alertDialog = builder.show();
        AppUtils.styleDialog(alertDialog, getActivity());
    }


    /**
     * Builds the submit string from the validated Training, the expense array and optional
     * business trip JSON, disables the submit button and sends to the own or subordinate endpoint.
     */
    public final void submitRequest() {

        SettingsStore.load(getActivity(),
                "505");

        JSONArray array = null;
        try {

            // Each expense becomes {"type": code, "amount": text}, e.g.
            // [{"type":3,"amount":"200"}].
            array = new JSONArray();

            for (Expense oItm : expenses) {
                JSONObject object = new JSONObject();
                object.put("type", oItm.getTypeCode());

                object.put("amount", oItm.getAmount());

                array.put(object);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array != null) {
            Logger.verbose("exSample", "JSON Expenses = " + array.toString());
        }

        // Business trip fields are packed into one JSON object and appended as a single
        // BusinessTripDetails parameter.
        JSONObject oJsonMessage = new JSONObject();
        BusinessTrip businessTrip1 = training.getBusinessTrip();
        String businessTripDetails = "";
        if (businessTrip1 != null) {
            BusinessTrip businessTrip = training.getBusinessTrip();
            try {


                oJsonMessage.put("tripType", businessTrip.getType());

                oJsonMessage.put("route", businessTrip.getRoute());

                oJsonMessage.put("reason", TextSanitizer.sanitizeWithContext(getActivity(), businessTrip.getReason()));

                oJsonMessage.put("image", businessTrip.getImage());

                // ValidExitEntry is added only when the trip flags it and its parameter text is
                // non-empty.
                if (businessTrip.isValidExitEntry() && !businessTrip.getValidExitEntryParmeter().equals("")) {
                    oJsonMessage.put("ValidExitEntry", businessTrip.getValidExitEntryParmeter());
                }
                oJsonMessage.put("destination", businessTrip.getJsonDestinations());

                businessTripDetails = "&BusinessTripDetails=" + oJsonMessage.toString();

                Logger.info("utf8string", businessTripDetails);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no expenses the expenses parameter is sent empty rather than as "[]".
        String jsonExpenses = "";

        try {
            if (array != null) {
                if (array.length() > 0) {
                    jsonExpenses = array.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String subordinate = "";

        String reason = training.getReason();
        String details = training.getDetails();

        // Only reason and details are passed through TextSanitizer; the other values are numeric
        // keys or server names.
        String sReason = TextSanitizer.sanitize(reason); //raw user text
        String sDetails = TextSanitizer.sanitize(details); //raw user text
        String route = "";
        // A non-empty employeeId adds the Subordinate parameter and selects the MSS endpoint; the
        // route string itself is only logged.
        if (!employeeId.equals("")) {
            subordinate = "&Subordinate=" + employeeId;
            route = "/DB/Include/API-V2/TrainingRequestMSSAPI.php";

            isMssRequest = true;
        } else {
            route = "/DB/Include/API-V2/TrainingRequestAPI.php";
        }
        // Parameters are joined with "&", e.g.
        // "...&trainingCourse=12&reason=...&trainingRequestReason=2&details=...&image=...&expenses=[...]"
        // followed by any trip details and subordinate.
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&" +
                "password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&return=2"
                + "&trainingRequestType=" + training.getRequestType() + "&trainingTypes=" + training.getTypes()
                + "&trainingSite=" + training.getSite() + "&trainingCourse=" + training.getCourse()
                + "&reason=" + sReason + "&trainingRequestReason=" + training.getReasonIndex()
                + "&details=" + sDetails + "&image=" + training.getImage()
                + "&expenses=" + jsonExpenses
                + (businessTripDetails != null ? businessTripDetails : "")
                + subordinate;

        Logger.verbose("webapiurl", route);
        // Disabled to block double submission; each network callback re-enables it.
        nextButton.setEnabled(false);
        if (isMssRequest) {
            submitTrainingRequestMss(data);
        } else {
            submitTrainingRequest(data);
        }
    }

    public final void onNextPressed() {
        // validateForm runs first, so borders update even when the caption check then fails; on
        // step one a valid form moves to the expense step with the submit caption.
        if (validateForm() && nextButton.getText().toString().equals(nextLabel)) {
            backButton.setEnabled(true);
            nextButton.setText(submitLabel);
            nextButton.setEnabled(true);

            form1Layout.setVisibility(View.GONE);
            form2Layout.setVisibility(View.VISIBLE);
        } else if (validateForm() && nextButton.getText().toString().equals(submitLabel)) {

            // On the expense step a valid form is submitted; an invalid form, or a caption
            // matching neither label, shows the required-fields dialog.
            submitRequest();
        } else {
            alertFragment = new MessageDialog(getActivity(), ErrorMessages.getErrorMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
            alertFragment.show(getChildFragmentManager(), "pop");
            return;

        }
    }

    /**
     * Submit is allowed only while at least one expense exists, e.g. removing the last row
     * disables it.
     */
    public final void updateSubmitState() {
        if (expenses.size() > 0) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * On the expense step with back enabled it returns to step one; on step one with the default
     * captions it pops this fragment from the back stack; it reports the back press as handled in
     * every case.
     */
    public boolean handleBack() {
        if (nextButton.getText().equals(submitLabel) && backButton.isEnabled()) {
            backButton.setEnabled(false);
            nextButton.setText(nextLabel);
            nextButton.setEnabled(true);
            form1Layout.setVisibility(View.VISIBLE);
            form2Layout.setVisibility(View.GONE);
            return true;
        } else if (backButton.getText().equals(backLabel) && nextButton.getText().equals(nextLabel)) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return true;
    }

    /**
     * Saves form values, expenses, Training, the visible step and the argument ids, which
     * onActivityCreated reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        // The same bundle is written under both keys, so the restore can read either one.
        outState.putBundle(
                "form1Bundle",
                buildFormBundle());

        outState.putBundle("form2Bundle",
                buildFormBundle());

        /*
         * ---------------------- EXPENSES ----------------------
         */

        if (expenses != null) {
            // Expense and Training are stored as serializable objects, so both classes must stay
            // serializable for the restore to work.
            outState.putSerializable("expenseList", expenses);
        }

        /*
         * ---------------------- TRAINING ----------------------
         */

        if (training != null) {
            outState.putSerializable("training", training);
        }

        /*
         * ---------------------- UI STATE ----------------------
         */

        if (form1Layout.getVisibility() == View.VISIBLE) {
            // Written only while step one is visible; its absence tells the restore to show the
            // expense step.
            outState.putBoolean("visible", true);
        }

        /*
         * ---------------------- IDS ----------------------
         */

        outState.putString("EmployeeID", employeeId);
        // Saved so a recreated fragment keeps its subordinate mode without reading the arguments
        // again.
        outState.putString("branchCode", argBranchCode);
    }

}
