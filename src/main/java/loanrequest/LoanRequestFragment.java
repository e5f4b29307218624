/*
 * Drives a loan request form where the user picks a loan type from a server list, a date, an
 * amount and a number of payments, and can add a guarantor and attachments before submitting. Each
 * server call builds an ampersand-joined query string, encrypts it with a fresh random key through
 * AppUtils.encryptAes, sends it with Retrofit through ApiClient and updates views in the callback.
 * Typing in the amount or payments field recomputes the installment locally, or, for two client
 * IDs, asks the server for interest after a delay. The instance is retained, so form values
 * survive view recreation through savedFormBundle, which onDestroyView fills and onActivityCreated
 * reads back. Attachments upload on a background thread and are tracked as chips in parallel lists
 * that RemoveAttachmentListener edits.
 */
package loanrequest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import app.adapter.EmployeeTeamAdapter;
import app.adapter.LeaveActionAdapter;
import app.dictionary.LanguageManager;
import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.DateUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import app.util2.TextSanitizer;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.loan.LoanCalculatorActivity;
import com.fenrevan.android.mename.bean.Code;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own listener for clicks, item clicks in the loan type list, touches and file
 * picker callbacks. onClick and onItemClick branch on the view or parent ID to tell the sources
 * apart.
 */
public class LoanRequestFragment extends UserSettingsFragment
        implements View.OnClickListener, FileSelectionListener,
        AdapterView.OnItemClickListener, View.OnTouchListener {
    /**
     * Inflated layout. Every findViewById in onCreateView, bindViews and the submit path searches
     * under it, so it must be set before bindViews runs.
     */
    public View rootView;
    public MessageDialog messageDialog;
    public String serverUrl;
    /**
     * Company, branch, shared key, employee code and password are read from LocalStore in
     * onCreateView and concatenated into every request string. A value that was never stored is
     * concatenated as the text null.
     */
    public String companyCode3, branchCode3, sharedKey3, employeeCode3, employeePassword3;
    public UserLogin userLogin;
    public Button calculateButton;
    public Uri imageUri;
    public LocalStore sessionManager;
    public ImageView loadingIndicator;
    public CustomTextView loanTypeField;
    public ListView loanTypesList;
    /**
     * Loan types parsed from the system code response as JSONItem objects. The list is null until
     * the first fetch, which is how a click on the type row decides between fetching and just
     * toggling the list.
     */
    public ArrayList loanTypes;
    public boolean requestIdle = true;
    public LinearLayout loanTypeLayout, loanDateLayout, uploadLayout, amountLayout, paymentsLayout,
            installmentLayout, guarantorLayout;
    public CustomTextView loanDateField;
    public CustomEditTextView2 loanAmountField, paymentsField, installmentField, interestValueField,
            finalAmountField;
    public CustomButtonView submitButton;
    public ImagePicker imagePicker;
    public CustomTextView uploadImageText;
    /**
     * Upload kinds that uploadSelectedFile compares to choose which ImageUploader method to call.
     */
    public String fileType = "file";
    public String imageType = "image";
    /**
     * The date chosen for the loan, with the month zero-based as Calendar and DatePicker use it.
     * The submit path rebuilds a Calendar from these three fields rather than parsing
     * loanDateField.
     */
    public int selectedDay, selectedMonth, selectedYear;
    public CustomEditTextView detailsField;
    /**
     * The loan type key as text, set from the type list tag and sent as transactionInternalType on
     * submit.
     */
    public String loanTypeCode;
    /**
     * True for the two client IDs checked at the end of bindViews. It switches the text watcher
     * from local division to a delayed server interest call.
     */
    public Boolean autoCalculate = false;
    /**
     * Holds "1" when the chosen type's JSON marks an attachment as mandatory, and submit then
     * requires text in uploadImageText.
     */
    public String attachmentMandatory = "";
    public ImageView mandatoryAttachIcon;
    /**
     * Server file name from the latest successful upload. It is kept across uploads when a
     * response carries no fileName.
     */
    public String uploadedFileName = "";
    public CustomEditTextView2 guarantorSearchField;
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    public final String tripTypeKey = "tripType";
    public final String amountKey = "amount";
    public final String paymentsKey = "payments";
    public final String installmentKey = "installment";
    public final String typesKey = "types";
    public final String imageKey = "image";
    public final String reasonKey = "reason";
    /**
     * Display name of the file just picked. Its extension selects the upload kind, and it is
     * cleared once a chip is added.
     */
    public String selectedFileName = "";
    public Uri pendingUri = null;
    public String attachmentName = "";
    /**
     * These are parallel lists. attachmentPaths holds the server file names sent as
     * SupportDocuments, and attachmentNames holds the same names without their first 10
     * characters, as shown on the chips. An index in one list refers to the same upload in the
     * other list and in attachmentChips.
     */
    public ArrayList attachmentNames, attachmentPaths;
    public LinearLayout finalAmountMandLayout, interestMandLayout;
    /**
     * Snapshot of the form taken in onDestroyView. Because the instance is retained, the next
     * onCreateView and onActivityCreated see it, restore the fields and then set it back to null.
     */
    public Bundle savedFormBundle = null;
    public LinearLayout attachmentLayout = null;
    /**
     * Query fragment appended as is to the submit data: either "&GuarantorCode=" followed by a
     * code, or empty. It starts as a single space, and that space is what gets sent if no type
     * pick or guarantor handler has reset it.
     */
    public String guarantorParameter = " ";
    /**
     * Attachment limits taken from the chosen loan type. Selecting a type sets both to 10000,
     * which the submit path reads as no minimum and the upload button as a limit that is not
     * reached. They become real counts only when the type's attachment JSON has more than one
     * entry.
     */
    public int maxAttachments = 1000, minAttachments = 1000;
    /**
     * Set once a loan type with attachment entries is chosen. Until then, tapping the upload row
     * only asks the user to pick a type.
     */
    public boolean attachmentRequired = false;
    public JSONItem[] loanTypeItems;
    public int loanTypeCount = 0;
    /**
     * Employee ID of the chosen guarantor, or empty. Submit rejects guarantor search text that has
     * no code behind it.
     */
    public String guarantorCode = "";
    public ListView employeeListView;
    public CustomLinyearRoundImageSecondary attachmentImageLayout;
    public ChipGroup attachmentChipGroup;
    public Handler handler;
    public LinearLayout imgDeleteLayout;
    /**
     * Chips kept in upload order, so index i matches index i of attachmentPaths, even though each
     * new chip is inserted at the front of attachmentChipGroup.
     */
    public ArrayList attachmentChips = new ArrayList();
    public Chip attachmentChip;
    public ArrayList employeeTeamList;
    public EmployeeTeamAdapter employeeAdapter;
    public EmployeeTeam selectedEmployee;
    public LinearLayout guarantorMandLayout;
    /**
     * Guarantor flag from the chosen type's JSON. When it is "0" and the client ID matches, the
     * guarantor section is shown and employees are fetched.
     */
    public String isGuarantor;
    /**
     * Requested below API 33. From API 33, mediaPermissions is requested instead.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created. The callback re-checks the permissions and opens the
     * source dialog.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> handlePermissionResult(result)
            );

    /**
     * Ignores the result map and calls checkPermissions again for the permission set of the
     * running API level, so the dialog opens only when that check passes. A denial leaves the
     * screen unchanged.
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkPermissions(storagePermissions)) {
                showImageSourceDialog();
            }
        }
    }

    /**
     * Cancelled in onDestroy.
     */
    public Timer timer = new Timer();
    public final long delayMillis = 1 * 1000;
    public LinearLayout guarantorHolderLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment. The text watcher uses it to
     * post delayed interest requests.
     */
    public final Handler timerHandler = new Handler();
    public Runnable pendingRunnable;
    public String guarantorTypeText = "";

    /**
     * Inflates the layout, wires the guarantor picker and the attachment clear control, and reads
     * the server and login values that every request needs. The form fields are bound later, in
     * bindViews from onActivityCreated, so this method uses only the views it looks up itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_loan_request, container, false);
        // The picker reports back through this fragment's FileSelectionListener methods, and
        // onFileSelected is the one that acts on the result.
        imagePicker = new ImagePicker(getActivity(), this, getActivity());

        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        userLogin = AppUtils.getUserLogin(getActivity());

        guarantorSearchField = (CustomEditTextView2) rootView.findViewById(R.id.searchGuarantor);
        // The search field starts disabled and is enabled only while the employee list is open, so
        // typing happens only when there is a list to filter.
        guarantorSearchField.setEnabled(false);
        guarantorSearchField.addTextChangedListener(new LoanTextWatcher(guarantorSearchField));
        employeeListView = (ListView) rootView.findViewById(R.id.employeeListView);
        // Stops the scrolling parent from taking the touch so the employee list can scroll inside
        // the form. Returning false lets the list handle the event as usual.
        employeeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        employeeListView.setOnItemClickListener(this);
        //guarantor
        guarantorMandLayout = (LinearLayout) rootView.findViewById(R.id.GuarantorLinearLayoutmand);
        guarantorLayout = (LinearLayout) rootView.findViewById(R.id.GuarantorLinearLayout);
        // Toggles the employee list and the search field together and clears any chosen guarantor,
        // so reopening the list starts with an empty search. Filtering with empty text brings back
        // the full list.
        guarantorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                AppUtils.hideKeyboard(activity);
                if (employeeListView.getVisibility() == View.GONE) {
                    employeeListView.setVisibility(View.VISIBLE);
                    guarantorSearchField.setEnabled(true);
                } else {
                    employeeListView.setVisibility(View.GONE);
                    guarantorSearchField.setEnabled(false);
                }
                guarantorSearchField.setText("");
                guarantorCode = "";
                guarantorParameter = "";
                //call filter when put text.
                if (employeeAdapter != null) {
                    employeeAdapter.getFilter().filter(guarantorSearchField.getText().toString());
                }
                // Resizes the list for the current adapter count. The text watcher resizes it
                // again on each search change.
                adjustEmployeeListHeight();
            }
        });
        // Runs only when the view is recreated while a retained snapshot exists, and it uses the
        // isGuarantor value kept on the retained instance. On a first show, the guarantor section
        // is set up in onItemClick once a type is chosen.
        if (savedFormBundle != null) {
            if ("ALJ".equals(userLogin.getClientID()) && "0".equals(isGuarantor)) {

                guarantorMandLayout.setVisibility(View.VISIBLE);
                // Employees are fetched only while the list is null, so at most one fetch happens
                // per instance unless the list is cleared.
                if (employeeTeamList == null) {
                    // The fetch is skipped when showNoInternetDialog returns true, which is the
                    // same test the other network paths use before calling out.
                    if (!AppUtils.showNoInternetDialog(getActivity())) {
                        fetchEmployees();
                    }
                }

            } else {
                guarantorMandLayout.setVisibility(View.GONE);
            }
        }

        // Replaces the listener set to this fragment above, so guarantor picks are handled here
        // and not in onItemClick. A pick fills the search text with the name, keeps the ID as
        // guarantorCode and builds the query fragment (ID 42 gives "&GuarantorCode=42"), then
        // closes the list.
        employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);

                Logger.debug("employee", selectedEmployee.toString());

                guarantorSearchField.setText(selectedEmployee.getEmployeeName());
                guarantorCode = selectedEmployee.getEmployeeID();
                guarantorParameter = "&GuarantorCode=" + guarantorCode;

                Logger.debug("Guarantor Code", guarantorCode);

                Logger.debug("Guarantor parameter", guarantorParameter);

                employeeListView.setVisibility(View.GONE);
                guarantorSearchField.setEnabled(false);
            }
        });

        // On a first show no adapter exists yet, so getCount throws inside and the catch leaves
        // the list height as the layout set it.
        adjustEmployeeListHeight();
        uploadedFileName = "";

        submitButton = (CustomButtonView) rootView.findViewById(R.id.buttonSubmit);
        submitButton.setOnClickListener(this);
        loadingIndicator = (ImageView) rootView.findViewById(R.id.loadingImageView);

        mandatoryAttachIcon = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        uploadImageLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.LayoutRounduploadImage);

        // If either map is null, the matching fields stay null and later requests send the text
        // null in their place.
        sessionManager = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = sessionManager.getSettingsValues();
        if (settingsValues != null) {
            companyCode3 = settingsValues.get("companyCode");
            branchCode3 = settingsValues.get("branchCode");
            serverUrl = settingsValues.get("urlSettings");
            sharedKey3 = settingsValues.get("sharedKey");
        }
        HashMap<String, String> userValues = sessionManager.getLoginValues();
        if (userValues != null) {
            employeeCode3 = userValues.get("employeeCode");
            employeePassword3 = userValues.get("employeePassword");
        }
        // A restored date dialog gets dateListener attached again here, so a date picked in it
        // still reaches loanDateField and the selected date fields.
        if (savedInstanceState != null) {
            DatePickerFragment frag1 = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (frag1 != null) {
                frag1.setDateSetListener(dateListener);
            }
        }

        SettingsStore.load(getActivity(), "711");

        // Restores the employee list and the chosen guarantor so a recreated view needs no new
        // fetch. onSaveInstanceState writes these keys only when the values are non-null.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("employeeTeamList")) {
                employeeTeamList = (ArrayList) savedInstanceState
                        .getSerializable("employeeTeamList");
                employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
                employeeListView.setAdapter(employeeAdapter);
                adjustEmployeeListHeight();
            }
            if (savedInstanceState.containsKey("employeeTeam")) {
                selectedEmployee = (EmployeeTeam) savedInstanceState
                        .getSerializable("employeeTeam");
            }
        }

        // The attachment lists start empty each time the view is created.
        attachmentNames = new ArrayList();
        attachmentPaths = new ArrayList();
        attachmentImageLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayoutRounded);

        attachmentChipGroup = (ChipGroup) rootView.findViewById(R.id.chip_group);
        imgDeleteLayout = (LinearLayout) rootView.findViewById(R.id.img_delete);
        // Clears the shown file name and both attachment lists. This control is hidden when the
        // chosen type allows more than one attachment (see onItemClick).
        imgDeleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadImageText.setText("");
                attachmentPaths.clear();
                attachmentNames.clear();
            }
        });

        return rootView;

    }

    /**
     * Sizes the employee list to its rows, capped at five, by measuring the first row and
     * multiplying by the row count. For example, 3 rows of 120 px give 360 px, 8 rows give 600 px,
     * and no rows give a height of 0. A null adapter throws on getCount, and the catch leaves the
     * height unchanged.
     */
    public void adjustEmployeeListHeight() {
        try {
            int count = employeeAdapter.getCount();
            int height = 0;
            if (employeeAdapter.getCount() > 0) {
                View listItem = employeeAdapter.getView(0, null, employeeListView);
                // Measures with specs of 0, which is UNSPECIFIED, so the row reports its natural
                // height before it is attached.
                listItem.measure(0, 0);
                height = listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();
            switch (count) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    params.height = count * height;
                    break;
                default:
                    params.height = height * 5;
                    break;
            }
            employeeListView.setLayoutParams(params);
        } catch (Exception e) {
            /** intentionally left empty */
        }

	}

    /**
     * Loads the employee list for the guarantor picker. The plain query string is encrypted with a
     * new random key, the key goes along encoded in the first two arguments, and the parsed
     * EmployeeTeam items replace any earlier adapter.
     */
    public void fetchEmployees() {
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode3
                + "&branchCode=" + branchCode3 + "&sharedKey=" + sharedKey3
                + "&employeeCode=" + employeeCode3 + "&password=" + employeePassword3
                + "&sourceChannel="+AppConstants.SOURCE_CHANNEL+"&return=2";

        TextCipher.encrypt(data);

        String rnd = AppUtils.generateRandomAlphanumeric();
        String requestParams = AppUtils.encryptAes(data, rnd);
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");
        // Shown before the call and hidden first thing in both callbacks.
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url)
                .getAllEmpsAPI(
                        ParamEncoder.encode(rnd),
                        ParamEncoder.encode(rnd),
                        requestParams,
                        companyCode3,
                        url
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingIndicator.setVisibility(View.GONE);
                        t.printStackTrace();
                        // isAdded guards the dialog because the callback can arrive after the
                        // fragment has left its activity. If showing the dialog still throws, a
                        // toast is used instead.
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
                    public void onResponse(Call response, Response res) {
                        loadingIndicator.setVisibility(View.GONE);
                        try {
                            // The body is cast to String, so the Retrofit service has to return
                            // the raw body text. Any cast or parse failure goes to the catch.
                            JSONObject token = new JSONObject((String) res.body());
                            employeeTeamList = AppUtils
                                    .parseEmployeeTeams(token);
                            employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(),LoanRequestFragment.this);
                            employeeListView.setAdapter(employeeAdapter);
                            adjustEmployeeListHeight();
                        } catch (Exception e) {
                            // Stores an empty list rather than null, so the null checks before
                            // fetchEmployees treat the fetch as done.
                            employeeTeamList = new ArrayList();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the loan types using the caller's query string (see the type row branch of onClick)
     * and shows them. The parsed items become loanTypes, which onItemClick indexes by position, so
     * the adapter and loanTypes must keep the same order.
     */
    public void fetchSystemCodeTypes(String data) {
        String rnd = AppUtils.generateRandomAlphanumeric();
        String requestParams = AppUtils.encryptAes(data, rnd);
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiClient
                .createRoutes(getContext(), url)
                .getSystemCodeTypesAPI(
                        ParamEncoder.encode(rnd),
                        ParamEncoder.encode(rnd),
                        requestParams,
                        companyCode3,
                        url
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingIndicator.setVisibility(View.GONE);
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
                    public void onResponse(Call response, Response res) {
                        loadingIndicator.setVisibility(View.GONE);
                        try {
                            JSONObject token = new JSONObject((String) res.body());
                            loanTypes = new JsonParser()
                                    .parseMixedItems(token);
                            LeaveActionAdapter adap = new LeaveActionAdapter(loanTypes,
                                    getActivity(), true);
                            loanTypesList.setAdapter(adap);
                            // Sizes the list to its content because it sits inside a scrolling
                            // form.
                            UserSettingsFragment
                                    .fitListViewHeight(adap, loanTypesList);
                            // Toggles visibility instead of only showing the list, matching what
                            // later clicks do once loanTypes is cached.
                            if (loanTypesList.getVisibility() == View.GONE) {
                                loanTypesList.setVisibility(View.VISIBLE);
                            } else {
                                loanTypesList.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // A parse failure shows the generic error. If showing that dialog
                            // fails too, for example when the fragment is detached, the failure is
                            // only logged.
                            e.printStackTrace();
                            try {
                                messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception f) {
                                f.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Sends a calculation request built by fetchLoanAmount to loanRequestAPI and copies the
     * returned amount, payment count and installment into the form. The final submit goes through
     * submitLoanForm instead. A status other than "1" leaves the fields unchanged.
     */
    public void submitLoanRequest(String data) {
        String rnd = AppUtils.generateRandomAlphanumeric();
        String requestParams = AppUtils.encryptAes(data, rnd);
        String url = (String) sessionManager.getSettingsValues().get(
                "urlSettings");
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiClient
                .createRoutes(getContext(), url)
                .loanRequestAPI(
                        ParamEncoder.encode(rnd),
                        ParamEncoder.encode(rnd),
                        requestParams,
                        companyCode3,
                        url
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingIndicator.setVisibility(View.GONE);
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
                    public void onResponse(Call response, Response res) {
                        loadingIndicator.setVisibility(View.GONE);
                        try {
                            JSONObject token = new JSONObject((String) res.body());
                            if (token.getString("status").equals("1")) {
                                String result = token.getString("value");
                                Logger.warning("resultxxx", result);
                                // A value of zero resets the fields to zero formatted with the
                                // user's decimal places (3 places give "0.000"), while payments
                                // gets a plain "0".
                                if (Double.parseDouble(result) == 0) {
                                    paymentsField.setText("0");
                                    loanAmountField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                                    installmentField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                                    if("CB".equalsIgnoreCase(userLogin.getClientID()) || "MKZ".equalsIgnoreCase(userLogin.getClientID())){
                                        interestValueField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                                        finalAmountField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                                    }
                                } else {
                                    // getString throws when a key is absent, so a missing key
                                    // stops the update at that field through the catch below. The
                                    // empty checks only skip blank values.
                                    if (result != null && result.length() != 0) {
                                        loanAmountField.setText(result);
                                    }
                                    result = token.getString("noOfPayment");
                                    if (result != null && result.length() != 0) {
                                        paymentsField.setText(result);
                                    }
                                    result = token
                                            .getString("installmentAmount");
                                    if (result != null && result.length() != 0) {
                                        installmentField.setText(result);
                                    }
                                    if("CB".equalsIgnoreCase(userLogin.getClientID()) || "MKZ".equalsIgnoreCase(userLogin.getClientID())){
                                        // Interest and final amount are read only when both keys
                                        // are present, so a response missing either one leaves
                                        // both fields untouched.
                                        if(token.has("interestVlue") && token.has("finalAmount")){
                                            result = token
                                                    .getString("interestVlue");
                                            if (result != null && result.length() != 0) {
                                                interestValueField.setText(result);
                                            }
                                            result = token
                                                    .getString("finalAmount");
                                            if (result != null && result.length() != 0) {
                                                // finalAmount is reformatted to the user's decimal
                                                // places, so "1050" with 2 places becomes "1050.00".
                                                String finalInt=String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.parseDouble(result));
                                                finalAmountField.setText(finalInt);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server, with calculation method 4, for the figures of the given type using the
     * current date, payments and amount fields. onItemClick calls it after a type is picked, but
     * only when a date is set.
     */
    public void fetchLoanAmount(int type) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        submitLoanRequest(getResources().getString(R.string.language)
                + "&companyCode=" + companyCode3 + "&branchCode=" + branchCode3
                + "&sharedKey=" + sharedKey3 + "&employeeCode="
                + employeeCode3 + "&password=" + employeePassword3
                + "&loanCalculationMethod=" + 4 + "&loanDate="
                + loanDateField.getText().toString()
                + "&transactionInternalType=" + type + "&noOfPayment="
                + paymentsField.getText().toString() + "&loanAmount="
                + loanAmountField.getText().toString()
                + "&sourceChannel="+ AppConstants.SOURCE_CHANNEL
                + "&requestOptions=1&return=2");
    }

    /**
     * Sends the same fields as fetchLoanAmount, but with method 3 and today's date as
     * transactionDate. fetchInstallmentAmount takes only the installment from the reply.
     */
    public void fetchLoanInstallment(int type) {
        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        fetchInstallmentAmount(getResources().getString(R.string.language)
                + "&companyCode=" + companyCode3 + "&branchCode=" + branchCode3
                + "&sharedKey=" + sharedKey3 + "&employeeCode="
                + employeeCode3 + "&password=" + employeePassword3
                + "&loanCalculationMethod=" + 3 + "&loanDate="
                + loanDateField.getText().toString()
                + "&transactionInternalType=" + type + "&noOfPayment="
                + paymentsField.getText().toString() + "&loanAmount="
                + loanAmountField.getText().toString()
                + "&sourceChannel="+ AppConstants.SOURCE_CHANNEL
                + "&transactionDate=" + DateFormatter.format(AppUtils.formatDate(cl))
                + "&requestOptions=1&return=2");
    }

    /**
     * Posts to the same loanRequestAPI endpoint as submitLoanRequest but copies only
     * installmentAmount into its field. A missing key makes getString throw, and the catch only
     * logs it.
     */
    public void fetchInstallmentAmount(String data) {
        String rnd = AppUtils.generateRandomAlphanumeric();
        String requestParams = AppUtils.encryptAes(data, rnd);
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiClient
                .createRoutes(getContext(), url)
                .loanRequestAPI(
                        ParamEncoder.encode(rnd),
                        ParamEncoder.encode(rnd),
                        requestParams,
                        companyCode3,
                        url
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingIndicator.setVisibility(View.GONE);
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
                    public void onResponse(Call response, Response res) {
                        loadingIndicator.setVisibility(View.GONE);

                        try {
                            JSONObject token = new JSONObject((String) res.body());
                            String val = token.getString("installmentAmount");
                            if (val != null) {
                                installmentField.setText(val);
                            } else {
                                showMessage(val);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // used when the client is CB or MKZ
    public void fetchLoanInterest(int type) {

        Calendar cl = Calendar.getInstance();
        cl.setTime(new Date());
        String data = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode3 + "&branchCode=" + branchCode3
                + "&sharedKey=" + sharedKey3 + "&employeeCode="
                + employeeCode3 + "&password=" + employeePassword3
                + "&loanCalculationMethod=" + 4 + "&loanDate="
                + loanDateField.getText().toString()
                + "&transactionInternalType=" + type + "&noOfPayment="
                + paymentsField.getText().toString() + "&loanAmount="
                + loanAmountField.getText().toString()
                + "&sourceChannel="+AppConstants.SOURCE_CHANNEL
                + "&requestOptions=1&return=2";


        // Uses the same encryption and call pattern as the other requests, against the interest
        // endpoint, with the same query fields fetchLoanAmount sends.
        String rnd = AppUtils.generateRandomAlphanumeric();
        String requestParams = AppUtils.encryptAes(data, rnd);
        String url = (String) sessionManager.getSettingsValues().get(
                "urlSettings");
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiClient
                .createRoutes(getContext(), url)
                .LoanInerestAmountAPI(
                        ParamEncoder.encode(rnd),
                        ParamEncoder.encode(rnd),
                        requestParams,
                        companyCode3,
                        url
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingIndicator.setVisibility(View.GONE);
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
                    public void onResponse(Call response, Response res) {
                        loadingIndicator.setVisibility(View.GONE);
                        try {
                            JSONObject token = new JSONObject((String) res.body());
                            if (token.getString("status").equals("1")) {
                                // The installment here comes from the server's final amount, not
                                // the raw loan amount. For example, finalAmount "1050" over
                                // payments "12" gives 87.5, shown as "87.50" with 2 decimal
                                // places. Payments text that does not parse throws after the final
                                // amount is set, so the installment keeps its old value.
                                String val = token.getString("finalAmount");

                                if (val != null && val.length() != 0) {
                                    String finalInt =  String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.parseDouble(val));
                                    finalAmountField.setText(finalInt);
                                    double temp_installment = Double.parseDouble(val) / Double.parseDouble(paymentsField.getText().toString());
                                    String s_temp_installment =  String.valueOf((temp_installment));
                                    String round_s_temp_installment =  String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.parseDouble(s_temp_installment));
                                    installmentField.setText(round_s_temp_installment);
                                }
                                if (loanDateField.length() != 0
                                        && loanAmountField.length() != 0
                                        && paymentsField.length() != 0) {
                                    pendingRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            fetchLoanInstallment((int) loanTypeField.getTag());
                                        }
                                    };
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Binds the form views, then restores state from one of two sources: savedFormBundle on a
     * retained instance, or the form1Bundle saved in onSaveInstanceState. With neither, the date
     * defaults to today.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        if (savedInstanceState != null) {
            // A retained snapshot from onDestroyView takes precedence over the bundle in
            // savedInstanceState.
            if (savedFormBundle == null) {
                savedFormBundle = savedInstanceState.getBundle("form1Bundle");
            }
        }
        if (savedInstanceState != null) {
            // Cached loan types are restored so reopening the list needs no fetch. The list is
            // filled, but its visibility is left as the layout sets it.
            if (savedInstanceState.containsKey("loanTypeSystemCodes")) {
                loanTypes = (ArrayList) savedInstanceState
                        .getSerializable("loanTypeSystemCodes");
                LeaveActionAdapter adap = new LeaveActionAdapter(loanTypes,
                        getActivity(), true);
                loanTypesList.setAdapter(adap);
                UserSettingsFragment.fitListViewHeight(adap,
                        loanTypesList);
            }
        }
        if (savedFormBundle != null) {
            String tripType = savedFormBundle.getString("tripType");

            String amount = savedFormBundle.getString("amount");

            String payments = savedFormBundle.getString("payments");

            String installment = savedFormBundle.getString("installment");

            Code types = (Code) savedFormBundle.getSerializable("types");

            // These keys come from savedInstanceState, written by onSaveInstanceState, and not
            // from the form bundle.
            loanTypeField.setText(savedInstanceState.getString("loan_text_type"));
            loanTypeField.setTag(savedInstanceState.getString("loan_text_typeTag"));

            guarantorSearchField.setText(savedInstanceState.getString("searchEmployee"));
            if (savedInstanceState.containsKey("IsGuarantor")) {
                isGuarantor = savedInstanceState.getString("IsGuarantor");
            }
            if (savedInstanceState.containsKey("GuarantorCode")) {
                guarantorCode = savedInstanceState.getString("GuarantorCode",
                        guarantorCode);
            }
            // Rebuilds the guarantor query fragment from the restored code ("42" gives
            // "&GuarantorCode=42"). An empty code leaves guarantorParameter as it was.
            if (!(guarantorCode).equals("")) {
                guarantorParameter = "&GuarantorCode=" + guarantorCode;

            }

            loanDateField.setText("" + tripType);
            loanAmountField.setText(amount);
            paymentsField.setText(payments);
            installmentField.setText(installment);
			uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));
            // The type text from the Code replaces the text set from loan_text_type, and its key
            // becomes the tag that later calls cast to int.
            if (types.getValue() != null && !types.getValue().equals("")) {
                loanTypeField.setText(types.getValue());
            } else {
                loanTypeField.setText("");
            }
            loanTypeField.setTag(types.getKey());
        } else {
            // On a first show, the date field and the selected date fields both get today, so
            // submit sends today unless the user picks another date.
            Calendar cl = Calendar.getInstance();
            cl.setTime(new Date());
            loanDateField.setText(DateUtils.formatDate(cl.get(Calendar.YEAR),
                    cl.get(Calendar.MONTH), cl.get(Calendar.DAY_OF_MONTH)));
            setSelectedDate(cl.get(Calendar.DAY_OF_MONTH),
                    cl.get(Calendar.MONTH), cl.get(Calendar.YEAR));
        }
        // Cleared so that, while the view exists, onSaveInstanceState takes a live snapshot
        // instead.
        savedFormBundle = null;
    }

    /**
     * Handles three request codes: 100 for a camera capture, 200 for a picked document or image,
     * and 1 for the amount from the loan calculator. Each branch requires RESULT_OK, so a
     * cancelled result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.handleActivityResult(getActivity());
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                // The camera wrote to a file named by ImageUploader.saveImageName in
                // showImageSourceDialog, so the same directory and stored name are rebuilt here to
                // find it.
                File picDir = new File(getActivity().getApplicationContext()
                        .getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        "MyCustomApp");
                if (!picDir.exists()) {
                    if (!picDir.mkdirs()) {
                        Logger.info("MyCustomApp",
                                "failed to create directory");
                    }
                }
                File imgFile = new File(picDir.getPath() + File.separator
                        + ImageUploader.getImageName(getActivity()));
                // If the file does not exist, only a warning is logged and nothing is uploaded.
                if (imgFile.exists()) {
                    pendingUri = Uri.fromFile(imgFile);
                    imageUri = pendingUri;
                    try {
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }

                        // The shown name drops the first 10 characters of the stored name, as the
                        // attachment chips do. Since "AppImage_" is 9 characters, the shown text
                        // starts one character into the random part.
                        uploadImageText.setText(ImageUploader.getImageName(
                                getActivity()).substring(10));
                        uploadFile(imageType, "camera", "jpg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
            } catch (Exception e1) {
                try {
                    e1.printStackTrace();
                    Toast.makeText(getActivity(),
                            "Error while capture image ", Toast.LENGTH_LONG)
                            .show();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // A null intent carries no URI, so the error toast is shown. Otherwise the URI goes to
        // imagePicker, whose callbacks on this fragment continue the upload.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ",
                        Toast.LENGTH_LONG).show();
                return;
            }
            imagePicker.handlePickedUri(data.getData(),
                    Build.VERSION.SDK_INT);
        }

        // The calculator returns its amount in the "result" extra. Setting it fires the amount
        // watcher, which recomputes the installment.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loanAmountField.setText(data.getStringExtra("result"));
        }

    }

    /**
     * Turns the picked path into imageUri and a display name, then uploads it as an image or as a
     * plain file. Names containing .png, .jpg, jpeg, bmp or gif in any case take the image path
     * (for example "Photo.PNG"), while "report.pdf" goes as a file. The extension is the text
     * after the last dot, so a name without a dot uses the whole name.
     */
    @Override
    public void onFileSelected(String fileUri, boolean isText,
                          boolean isMain, boolean canUpload, String isRound) {
        try {
            imageUri = Uri.fromFile(new File(fileUri));
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(),
                    imageUri);
            uploadImageText.setText(selectedFileName);
            String selectedFileArray[] = selectedFileName.split("\\.");
            String fileExtension = selectedFileArray[selectedFileArray.length - 1];
            Logger.debug("extension", fileExtension);
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            if (selectedFileName.toLowerCase().contains(".png")
                    || selectedFileName.toLowerCase().contains(".jpg")
                    || selectedFileName.toLowerCase().contains("jpeg")
                    || selectedFileName.toLowerCase().contains("bmp")
                    || selectedFileName.toLowerCase().contains("gif")) {
                uploadFile(imageType, "gallery", fileExtension);
            } else {
                uploadFile(fileType, "gallery", fileExtension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel, close and multi-file callbacks take no action, because only single picked files are
     * uploaded.
     */
    @Override
    public void onSelectionCancelled() {

    }

    @Override
    public void onPickerClosed() {

    }

    @Override
    public void onFilesSelected(ArrayList pathList, boolean isText,
                          String isRound) {

    }

    /**
     * Touch events on views that use this listener are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Handles a pick in the loan type list, where each item's value is JSON text carrying the
     * description, lock, guarantor and attachment rules. A pick resets the guarantor and
     * attachments, sets the attachment limits and can lock the date to today. The guarantor
     * employee list has its own listener, so only the type list reaches this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long arg3) {


	    if (parent.getId() == R.id.listview_loanTypes) {
                try {

                    // Values with a desc key are parsed for the description, plain values are
                    // shown as they are, and an empty description becomes a single space.
                    String jsonItem = ((JSONItem) loanTypes.get(position)).getValue();
                    String itemDescription = null;
                    if (jsonItem.contains("desc")) {
                        itemDescription = RequestJsonParser.getDesc(jsonItem);
                    } else {
                        itemDescription = ((JSONItem) loanTypes.get(position))
                                .getValue();
                    }
                    if (itemDescription.equals("")) {
                        itemDescription = " ";
                    }
                    String isLocked = RequestJsonParser.getIsLocked(jsonItem);
                    isGuarantor = RequestJsonParser.getIsGuarantor(jsonItem);
                    // The mandatory flag comes from the same JSON. A type without it keeps the
                    // previous attachmentMandatory value.
                    if (jsonItem.contains("mandatory")) {
                        attachmentMandatory = RequestJsonParser.getAttachment(jsonItem);
                        if (attachmentMandatory.equals("1")) {
                            mandatoryAttachIcon.setVisibility(View.VISIBLE);
                            uploadImageLayout.setItAsMandatory(getActivity());
                        } else {
                            mandatoryAttachIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                    // A locked type fixes the loan date to today and disables the date row. It
                    // also resets the selected day, month and year, because submit reads those
                    // fields.
                    if (isLocked.equals("1")) {
                        loanDateLayout.setEnabled(false);
                        loanDateField.setText(AppUtils.getCurrentDate());
                        Calendar today = Calendar.getInstance();
                        setSelectedDate(today.get(Calendar.DAY_OF_MONTH),
                                today.get(Calendar.MONTH), today.get(Calendar.YEAR));
                    } else {
                        loanDateLayout.setEnabled(true);
                    }
                    loanTypeField.setText(itemDescription);
                    // The tag holds the type key as an Integer, which other code casts back with
                    // (int). A non-numeric key throws, and the catch abandons the rest of the
                    // setup.
                    loanTypeField
                            .setTag(Integer.parseInt(((JSONItem) loanTypes.get(position))
                                    .getKey()));
                    setLoanTypeCode((int) loanTypeField.getTag());
                    // Picking a new type discards any chosen guarantor.
                    guarantorCode = "";
                    guarantorParameter = "";
                    loanTypesList.setVisibility(View.GONE);
                    // When a date is present, fetchLoanAmount has the server fill amount, payments
                    // and installment for this type.
                    if (loanDateField.length() != 0) {
                        fetchLoanAmount((int) loanTypeField
                                .getTag());
                    }

                    if ("ALJ".equals(userLogin.getClientID()) && isGuarantor.equals("0")) {

                        guarantorMandLayout.setVisibility(View.VISIBLE);
                        if (employeeTeamList == null) {
                            if (!AppUtils.showNoInternetDialog(getActivity())) {
                                fetchEmployees();
                            }
                        }

                    } else {
                        guarantorMandLayout.setVisibility(View.GONE);
                    }
                    // Both limits are reset to 10000, meaning no limit, before this type's rules
                    // are read below.
                    maxAttachments = 10000;
                    minAttachments = 10000;
                    uploadImageText.setText("");
                    attachmentPaths.clear();
                    attachmentNames.clear();

                    attachmentChipGroup.removeAllViews();

                    // Views added under the attachment layout for an earlier type are removed.
                    attachmentLayout = (LinearLayout) rootView
                            .findViewById(R.id.attachmentLinearLayout_referance);
                    if (view != null) {
                        if (attachmentLayout.getChildCount() > 0) {
                            attachmentLayout.removeAllViews();
                        }
                    }
                    // The mandatory part of the JSON holds the attachment rules, and
                    // parseFlatItems turns its fields into JSONItem entries. A parse failure
                    // leaves arr null, so both limits stay at 10000.
                    if (jsonItem.contains("mandatory")) {
                        jsonItem = RequestJsonParser.getMandatory(jsonItem);
                    }
                    if (jsonItem.equals("")) {
                        jsonItem = " ";
                    }

                    JSONObject job = null;
                    ArrayList arr = null;
                    try {
                        job = new JSONObject(jsonItem);

                        JsonParser jsonParser = new JsonParser();

                        arr = jsonParser.parseFlatItems(job);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (arr != null) {
                        attachmentLayout.setVisibility(View.VISIBLE);
                        loanTypeItems = new JSONItem[loanTypeCount = arr.size()];
                        // With more than one entry, index 1 is read as the minimum and index 2 as
                        // the maximum attachment count, so values "1" and "3" give minAttachments
                        // 1 and maxAttachments 3.
                        if (arr.size() > 1) {
                            for (int i = 0; i < loanTypeCount; i++) {
                                String id = ((JSONItem) arr.get(i)).getKey();
                                String desc = ((JSONItem) arr.get(0)).getValue();
                                String min = ((JSONItem) arr.get(1)).getValue();
                                String max = ((JSONItem) arr.get(2)).getValue();
                            }
                            maxAttachments = Integer.parseInt(((JSONItem) arr
                                    .get(2)).getValue());
                            minAttachments = Integer.parseInt(((JSONItem) arr
                                    .get(1)).getValue());
                            attachmentRequired = true;
                            // When more than one attachment is allowed, the single-file delete
                            // control is hidden and removal goes through each chip's close icon.
                            if (maxAttachments > 1) {
                                imgDeleteLayout.setVisibility(View.GONE);
                            }
                        }
                        // A single entry allows uploads without setting count limits.
                        if (arr.size() == 1) {
                            attachmentRequired = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * The month is zero-based, as it comes from Calendar and DatePicker.
     */
    public void setSelectedDate(int day, int month, int year) {
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
    }

	/**
	 * Kept as a field so onCreateView can attach it again to a restored date dialog.
	 */
	public DatePickerCallbacks.DateSetListener dateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            loanDateField.setText(DateUtils.formatDate(year, month, day));
            setSelectedDate(day, month, year);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as loanTypes, employeeTeamList and
        // savedFormBundle across configuration changes, and only the views are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The snapshot is taken while the views still hold their text, so onActivityCreated of the
        // next view can refill them.
        savedFormBundle = saveFormState();
    }

    /**
     * Dispatches by view ID to submit, the loan type row, the date row or the calculate button.
     * The amount, payments and installment rows are also registered here but take no action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSubmit) {
            // Each required field is checked and its row gets either the error border or the
            // normal border before the decision, so all missing fields are marked at once rather
            // than stopping at the first.
            int errFlag = 0;
            String attachments = "";
            if (loanTypeField.getText().toString().length() == 0) {
                ((ViewGroup) loanTypeField.getParent()).setBackground(AppUtils
                        .createBorderDrawable(getActivity()));
                errFlag = 1;
            } else {
                ((ViewGroup) loanTypeField.getParent()).setBackground(getResources()
                        .getDrawable(R.drawable.salary_year_border));
            }
            if (loanAmountField.getText().toString().length() == 0) {
                ((ViewGroup) loanAmountField.getParent()).setBackground(AppUtils
                        .createBorderDrawable(getActivity()));
                errFlag = 1;
            } else {
                ((ViewGroup) loanAmountField.getParent()).setBackground(getResources()
                        .getDrawable(R.drawable.salary_year_border));
            }
            // An empty attachment name is an error only when the chosen type marks attachments as
            // mandatory. A non-empty name leaves that row's border unchanged.
            if (uploadImageText.getText().toString().length() == 0) {
                if (attachmentMandatory.equals("1")) {
                    ((ViewGroup) uploadImageText.getParent())
                            .setBackground(AppUtils.createBorderDrawable(getActivity()));
                    errFlag = 1;
                } else {
                    ((ViewGroup) uploadImageText.getParent()).setBackground(getResources()
                            .getDrawable(R.drawable.salary_year_border));
                }
            }
            if (paymentsField.getText().toString().length() == 0) {
                paymentsLayout.setBackground(AppUtils
                        .createBorderDrawable(getActivity()));
                errFlag = 1;
            } else {
                paymentsLayout.setBackground(getResources().getDrawable(
                        R.drawable.salary_year_border));
            }
            // Text typed into the guarantor search without picking a list entry leaves
            // guarantorCode empty. This case is reported before the generic required-fields
            // message.
            if ("ALJ".equals(userLogin.getClientID())
                    && guarantorCode.equals("")
                    && guarantorSearchField.getText().toString().length() != 0) {

                showMessage(LanguageManager.getInstance().translate(
                        getResources().getString(R.string.dic_guarantor_name_not_exist),
                        getResources().getString(R.string.guarantor_name_not_exist)));
                return;

            }
            if (errFlag == 1) {
                showMessage(ErrorMessages.get(getActivity(), ErrorMessages.REQUIRED_FIELDS));
                return;
            }

            // The value 10000 means the chosen type has no minimum, which skips both this count
            // check and the zero-installment check below. Otherwise at least minAttachments
            // uploads are needed; a minimum of 2 with 1 upload shows the message followed by " 2".
            if (minAttachments != 10000) {
                if (minAttachments < attachmentPaths.size()
                        || minAttachments == attachmentPaths.size()) {

                } else {
                    String errMsg = LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_minnumofmandatoryattach),
                            getResources().getString(R.string.minnumofmandatoryattach));

                    messageDialog = new MessageDialog(getActivity(), errMsg + " "
                            + minAttachments, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");

                    return;
                }
                try {
                    // An installment that parses to 0, such as "0.00", or text that does not parse
                    // at all, stops the submit with the same message.
                    if (installmentField.getText().toString().length() != 0) {
                        double installmentAmount = Double.valueOf(installmentField.getText().toString());
                        if (installmentAmount == 0) {
                            showMessage(LanguageManager.getInstance().translate(
                                    getResources().getString(R.string.dic_greaterZero),
                                    getResources().getString(R.string.installment_value_zero)));
                            return;
                        }
                    }
                } catch (Exception e) {
                    showMessage(LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_greaterZero),
                            getResources().getString(R.string.installment_value_zero)));
                    return;
                }
            }
            // The button stays disabled until the response is handled. showMessage enables it
            // again on the error paths.
            submitButton.setEnabled(false);
            final android.widget.ImageView mload = rootView.findViewById(R.id.loadingImageView);
            mload.setVisibility(android.view.View.VISIBLE);
            // The loan date comes from the selected date fields, and the time of day is whatever
            // Calendar.getInstance supplies.
            Calendar cl = Calendar.getInstance();
            cl.set(Calendar.YEAR, selectedYear);
            cl.set(Calendar.MONTH, selectedMonth);
            cl.set(Calendar.DAY_OF_MONTH, selectedDay);

            Calendar cl2 = Calendar.getInstance();
            cl2.setTime(new Date());

            // The notes come straight from user text, so they are sanitized before being placed in
            // the query string.
            String notes =  TextSanitizer.sanitize(detailsField.getTextValue());

            // join the attachment paths with commas
            if(attachmentPaths.size() > 0){
                // Paths "a" and "b" build "a,b,", and the substring below trims it to "a,b". With
                // no attachments, SupportDocuments is sent empty.
                for (int i = 0; i < (attachmentPaths.size()); i++) {

                    attachments = attachments.concat(attachmentPaths.get(i)
                            + ",");


                }

                // to ignore last comma
                attachments = attachments.substring(0,
                        attachments.length() - 1);

            }

            // loanDate and transactionDate both go through AppUtils.formatDate and
            // DateFormatter.format. guarantorParameter already starts with & or is empty, so it is
            // appended directly.
            String data = getResources().getString(R.string.language)
                    + "&companyCode=" + companyCode3 + "&branchCode="
                    + branchCode3 + "&sharedKey=" + sharedKey3
                    + "&employeeCode=" + employeeCode3 + "&password="
                    + employeePassword3 + "&loanDate="
                    + DateFormatter.format(AppUtils.formatDate(cl))
                    + "&transactionInternalType=" + loanTypeCode
                    + "&noOfPayment=" + paymentsField.getText().toString()
                    + "&loanAmount=" + loanAmountField.getText().toString()
                    + guarantorParameter + "&notes=" + notes
                    + "&sourceChannel="+AppConstants.SOURCE_CHANNEL
                    + "&transactionDate="
                    + DateFormatter.format(AppUtils.formatDate(cl2))
                    + "&requestOptions=" + 1 + "&SupportDocuments=" + attachments + "&return="
                    + 2;

            submitLoanForm(mload, data);
        } else if (v.getId() == loanTypeLayout.getId()) {
            guarantorSearchField.setText("");
            guarantorCode = "";
            guarantorParameter = "";
            if (loanTypes == null) {
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }

                fetchSystemCodeTypes(getResources().getString(R.string.language)
                        + "&companyCode=" + companyCode3 + "&branchCode="
                        + branchCode3 + "&sharedKey=" + sharedKey3
                        + "&systemCodeType=" + 37 + "&employeeCode="
                        + employeeCode3 + "&password=" + employeePassword3
                        + "&sourceChannel="+AppConstants.SOURCE_CHANNEL
                        + "&getMandatory=1&return=2");
            } else {
                if (loanTypesList.getVisibility() == View.GONE) {
                    loanTypesList.setVisibility(View.VISIBLE);
                } else {
                    loanTypesList.setVisibility(View.GONE);
                }
            }

        } else if (v.getId() == loanDateLayout.getId()) {
		    // The picker opens on the date in the field, parsed by AppUtils.parseDate, or on today
		    // when the field is empty. The "date" tag lets onCreateView find the dialog after
		    // recreation.
		    Calendar cl ;
		    if (loanDateField.getText().toString().equals("")) {
                cl = Calendar.getInstance();
            }else{
                cl = Calendar.getInstance();
                cl.setTime(AppUtils.parseDate(loanDateField.getText().toString()));
            }
		    int mYear = cl.get(Calendar.YEAR);
		    int mMonth = cl.get(Calendar.MONTH);
		    int mDay = cl.get(Calendar.DATE);
		    DatePickerFragment frag = new DatePickerFragment(getActivity(),
                    dateListener, mYear, mMonth, mDay);
		    frag.show(getChildFragmentManager(), "date");
        } else if(v.getId() == calculateButton.getId()){
		    // The calculator receives the date, the type key (or 0 when no type is chosen) and the
		    // payment count as a double, which defaults to 1.0 when the field is empty. Its amount
		    // comes back through request code 1.
		    Intent intent = new Intent(getActivity(), LoanCalculatorActivity.class);

		    intent.putExtra("LoanDate", loanDateField.getText().toString());
		    if(loanTypeField.getTag() == null){
                intent.putExtra("LoanType", 0);
            }else{
                intent.putExtra("LoanType",(int) loanTypeField.getTag());
            }

            String ss = paymentsField.getText().toString();
            if(ss.length() == 0)
                intent.putExtra("LoanNoOfPayments", 1.0);
            else
                intent.putExtra("LoanNoOfPayments", Double.valueOf(ss));
		    startActivityForResult(intent, 1);
        }
    }

    /**
     * Copies the form into a new bundle under the keys onActivityCreated reads back. tripType
     * holds the date, along with amount, payments and installment. types holds the type text with
     * its key, or 0 when no tag is set, and image holds the shown attachment name.
     */
    public Bundle saveFormState() {
		Bundle savedInstanceState = new Bundle();

        savedInstanceState.putString("tripType", "" + loanDateField.getText().toString());

        savedInstanceState.putString("amount", "" + loanAmountField.getText().toString());

        savedInstanceState.putString("payments", "" + paymentsField.getText().toString());

        savedInstanceState.putString("installment", ""+installmentField.getText().toString());
        savedInstanceState.putString("installment", "" + installmentField.getText().toString());
        savedInstanceState.putSerializable("types", new Code(""+loanTypeField.getText().toString(),
                loanTypeField.getTag() == null ? 0
                        : (int) loanTypeField.getTag() ));
        try {
            Code c = new Code(uploadImageText.getText().toString(),0);
            savedInstanceState.putSerializable("image",c );
        } catch (Exception r) {
            r.printStackTrace();
        }

		return savedInstanceState ;
	}
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    /**
     * Stores the form bundle, preferring the snapshot taken when the view was destroyed, since the
     * views may no longer hold the data. It also stores the cached loan types, the guarantor state
     * and the employee list, so onCreateView and onActivityCreated can rebuild without fetching.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBundle("form1Bundle",
                savedFormBundle == null ? saveFormState() : savedFormBundle);
        if (loanTypes != null) {
            savedInstanceState.putSerializable("loanTypeSystemCodes",
                    loanTypes);
        }

        savedInstanceState.putString("uploadImageTextView", uploadImageText.getText().toString());
        savedInstanceState.putString("loan_text_type", loanTypeField.getText().toString());
        savedInstanceState.putString("loan_text_typeTag", loanTypeField.getText().toString());
        savedInstanceState.putString("searchEmployee", guarantorSearchField.getText().toString());
        savedInstanceState.putString("GuarantorCode", guarantorCode);
        savedInstanceState.putString("IsGuarantor", isGuarantor);
        if (employeeTeamList != null) {
            savedInstanceState.putSerializable("employeeTeamList", employeeTeamList);
        }
        if (selectedEmployee != null) {
            savedInstanceState.putSerializable("employeeTeam", selectedEmployee);
        }
    }

    /**
     * Shows the loading indicator and runs the upload on a new single-thread executor. shutdown
     * lets the queued task finish and then ends the thread, so each upload gets its own
     * short-lived thread.
     */
    public void uploadFile(String uploadType, String fileSource,
                           String fileExtension) {
        loadingIndicator.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadSelectedFile(uploadType, fileSource, fileExtension));
        executor.shutdown();
    }

    /**
     * Runs off the main thread and chooses the ImageUploader call from the kind and source: camera
     * images as JPEG, gallery images with their extension, and other files with the text after the
     * last dot of selectedFileName. Results return through a Handler on the main looper, because
     * views may only be touched on the main thread.
     */
    private void uploadSelectedFile(String uploadType, String fileSource,
                                    String fileExtension) {
        handler = new Handler(Looper.getMainLooper());
        String data = "";
        try {
            if (uploadType.equals(imageType) && fileSource.equals("camera")) {
                data = ImageUploader.uploadImageJpg(imageUri, getActivity(),
                        serverUrl, userData, true);

            } else if (uploadType.equals(imageType)
                    && fileSource.equals("gallery")) {
                data = ImageUploader.uploadImageWithFallback(imageUri,
                        getActivity(), serverUrl, userData, false,
                        fileExtension);

            } else if (uploadType.equals(fileType)) {
                data = ImageUploader.uploadProfileImage(imageUri,
                        getActivity(), serverUrl, userData, selectedFileName
                                .substring(
                                        selectedFileName.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the upload throws, data stays as "". handleUploadResponse then fails to parse it as
        // JSON and shows the generic error.
        String responseData = data;
        handler.post(() -> handleUploadResponse(responseData));
        handler.post(() -> clearUploadState());
    }
    /**
     * Runs on the main thread. A status other than "1" is shown to the user as returned and the
     * shown file name is cleared, while status "1" records the upload and adds a removable chip. A
     * null response only hides the indicator.
     */
    private void handleUploadResponse(String responseData) {
        loadingIndicator.setVisibility(View.GONE);
        if (responseData != null) {
            JSONObject jsonObject;
            try {
                if (responseData.length() >= 0) {
                    jsonObject = new JSONObject(responseData);
                    if (!jsonObject.getString("status").equals("1")) {
                        messageDialog = new MessageDialog(getActivity(), jsonObject.getString("status"), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");

                        uploadImageText.setText("");

                    } else {
                        // Without "fileName" the previous uploadedFileName is used. It starts as
                        // "" in onCreateView, and substring(10) on "" throws, so no chip is added.
                        if (jsonObject.has("fileName")) {
                            uploadedFileName = jsonObject.getString("fileName");
                        }
                        try {
                            // The shown name drops the first 10 characters of the server name, as
                            // the other upload forms do, so a 15-character name shows its last 5.
                            // Shorter names throw and are caught below, and no chip is added.
                            attachmentName = uploadedFileName.substring(10);
                            attachmentPaths.add(uploadedFileName);
                            attachmentNames.add(uploadedFileName.substring(10));
                            int color = AppUtils.getThemeColor(getActivity(), true);
                            int defaultColor = Color.parseColor("#ffcccccc");
                            // Close icon tint: the unchecked state uses the theme color and the
                            // checked state uses the light grey.
                            int[][] states = new int[][]{
                                    new int[]{-android.R.attr.state_checked},        // unchecked
                                    new int[]{android.R.attr.state_checked}        // checked
                            };
                            int[] colors = new int[]{
                                    color,
                                    defaultColor
                            };
                            ColorStateList colorStateList = new ColorStateList(states, colors);
                            attachmentChip = new Chip(getActivity());
                            attachmentChip.setText(attachmentName);
                            attachmentChip.setCloseIcon(getResources()
                                    .getDrawable(R.drawable.ic_delete_att));
                            attachmentChip.setCloseIconTint(colorStateList);
                            attachmentChip.setCloseIconEnabled(true);
                            // The listener finds the chip's entry by matching its text against
                            // attachmentNames, so the chip text must stay equal to the stored
                            // shortened name.
                            attachmentChip.setOnCloseIconClickListener(new RemoveAttachmentListener(this));
                                // Index 0 puts the newest chip first in the group, while the lists
                                // keep upload order.
                                attachmentChipGroup.addView(attachmentChip, 0);
                            attachmentChips.add(attachmentChip);
                            // Cleared so the next pick does not start with a stale name.
                            selectedFileName = "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The dialog is shown only while the fragment is attached, but the shown file name
                // is cleared either way.
                if (isAdded()) {
                messageDialog = new MessageDialog(getActivity(),
                        R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
                uploadImageText.setText("");
            } catch (Exception e) {
                e.printStackTrace();
                if (isAdded()) {
                messageDialog = new MessageDialog(getActivity(),
                        R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            }
        }
    }

    public static void clearUploadState() {
        /** intentionally left empty */
    }

    /**
     * Offers three sources, labelled through AppUtils.getImageSourceLabel: the camera, any local
     * openable document, and the image gallery. The document and gallery choices both return under
     * request code 200, and the camera under 100.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        alertDialogBuilder.setMessage(AppUtils.getImageSourceLabel(
                getActivity(), 1));
        alertDialogBuilder.setPositiveButton(
                AppUtils.getImageSourceLabel(getActivity(), 2),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File picDir = new File(getActivity()
                                .getApplicationContext()
                                .getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                "MyCustomApp");
                        if (!picDir.exists()) {
                            if (!picDir.mkdirs()) {
                                Logger.info("MyCustomApp",
                                        "failed to create directory");
                            }
                        }
                        // The random image name is stored before launching the camera so
                        // onActivityResult can rebuild the same path. The capture is written
                        // through a FileProvider URI whose authority is the package name plus
                        // ".provider", which the manifest must declare.
                        String imgName = "AppImage_"
                                + AppUtils.generateRandomString() + ".jpg";
                        ImageUploader.saveImageName(getActivity(), imgName);
                        File imgFile = new File(picDir.getPath()
                                + File.separator + imgName);
                        Intent intent = new Intent(
                                "android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getActivity(),
                                        getActivity().getApplicationContext()
                                                .getPackageName()
                                                + ".provider", imgFile));
                        intent.putExtra("android.intent.extra.screenOrientation",
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        startActivityForResult(intent, 100);
                    }
                });

        alertDialogBuilder.setNegativeButton(
                AppUtils.getImageSourceLabel(getActivity(), 3),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                "android.intent.action.GET_CONTENT");
                        // Any MIME type is accepted, and LOCAL_ONLY limits the choice to content
                        // already on the device.
                        intent.setType("*/*");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                        startActivityForResult(intent, 200);
                    }
                });

        alertDialogBuilder.setNeutralButton(
                AppUtils.getImageSourceLabel(getActivity(), 4),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, AppUtils
                                .getImageSourceLabel(getActivity(), 5)), 200);
                    }
                });
        AlertDialog alert = alertDialogBuilder.show();
        AppUtils.styleDialog(alert, getActivity());
    }

    // asks for the storage or media permissions when they are missing, otherwise opens the source dialog
    public void requestImagePermission(Activity activity) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Below API 33 the launcher runs only when both storage permissions are missing, and from
        // API 33 only when all three media permissions are missing. Holding any one of them goes
        // straight to the dialog.
        if (sdkInt < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(storagePermissions);
        } else if (sdkInt >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(mediaPermissions);
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Stored as text because it is concatenated into the submit query.
     */
    public void setLoanTypeCode(int loanType) {
        this.loanTypeCode = String.valueOf(loanType);
    }

    /**
     * Looks up the form views and attaches listeners. It runs from onActivityCreated, after
     * onCreateView, and everything that reads the form fields depends on it having run. The date,
     * type and upload text fields get two-argument watchers so their row border resets, while
     * amount and payments get one-argument watchers.
     */
    public void bindViews() {
        loanDateField = (CustomTextView) rootView.findViewById(R.id.textview_loan_date);
        loanDateLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_loanDate);
        loanDateField.addTextChangedListener(new LoanTextWatcher(loanDateField, loanDateLayout));
        calculateButton = (Button) rootView.findViewById(R.id.btnLoanCalculate);
        amountLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_loanAmount);
        loanAmountField = (CustomEditTextView2) rootView.findViewById(R.id.loan_text_amoumt);
        paymentsLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_loanPayments);
        paymentsField = (CustomEditTextView2) rootView.findViewById(R.id.loan_text_payments);
        interestValueField = (CustomEditTextView2) rootView.findViewById(R.id.loan_intrest_value);
        finalAmountField = (CustomEditTextView2) rootView.findViewById(R.id.loan_Final_loan_Amount);
        installmentLayout = (LinearLayout) rootView
                .findViewById(R.id.LinearLayout_loanInstallmentValue);
        installmentField = (CustomEditTextView2) rootView.findViewById(R.id.loan_text_installment);
        loanTypeLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayoutLoanType);
        loanTypeField = (CustomTextView) rootView.findViewById(R.id.loan_text_type);
        loanTypeField.addTextChangedListener(new LoanTextWatcher(loanTypeField, loanTypeLayout));
        uploadLayout = (LinearLayout) rootView.findViewById(R.id.LayoutRounduploadImage);
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageText.addTextChangedListener(new LoanTextWatcher(uploadImageText, uploadLayout));
        detailsField = (CustomEditTextView) rootView.findViewById(R.id.editText_details);
        guarantorHolderLayout = (LinearLayout) rootView
                .findViewById(R.id.holder_guarantor);
        loanTypesList = (ListView) rootView.findViewById(R.id.listview_loanTypes);

        finalAmountMandLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_Final_loan_Amountmand);
        interestMandLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_loanIntrestValuemand);

        amountLayout.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
        paymentsLayout.setOnClickListener(this);
        installmentLayout.setOnClickListener(this);
        loanTypeLayout.setOnClickListener(this);
        loanDateLayout.setOnClickListener(this);

        // Lets the loan type list scroll inside the enclosing scroll view, the same way as the
        // employee list.
        loanTypesList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        loanTypesList.setOnItemClickListener(this);

        uploadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count limit is checked only when the stored version code is at least 2009. A
                // maximum of 0 turns the check off, and a maximum of 3 with 3 uploads already made
                // shows the message.
                if (AppUtils.getStoredVersionCode(getActivity()) >= 2009) {
                    if (maxAttachments != 0 && attachmentPaths.size() >= maxAttachments) {
                        String errMsg = LanguageManager
                                .getInstance()
                                .translate(
                                        getResources().getString(R.string.dic_canotexceedallowednumofattach),
                                        getResources().getString(R.string.canotexceedallowednumofattach));
                        messageDialog = new MessageDialog(getActivity(), errMsg, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        return;
                    }
                }
                // Uploads are allowed only after a type with attachment rules is chosen. From API
                // 23, runtime permissions are requested first, and older versions go straight to
                // the source dialog.
                if (attachmentRequired) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestImagePermission(getActivity());
                    } else {
                        showImageSourceDialog();
                    }
                } else {
                    String errMsg = LanguageManager
                            .getInstance()
                            .translate(
                                    getResources().getString(R.string.dic_plz_select_type_req),
                                    getResources().getString(R.string.plz_select_type_req));
                    messageDialog = new MessageDialog(getActivity(), errMsg, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            }
        });

        // These watchers recompute the installment as the user types.
        loanAmountField.addTextChangedListener(new LoanTextWatcher(loanAmountField));
        paymentsField.addTextChangedListener(new LoanTextWatcher(paymentsField));

        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);
        // Tapping the background closes the type list and the keyboard, hides the employee list
        // when no search text is typed, and disables the search field.
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loanTypesList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
                if (guarantorSearchField.getText().toString().length() == 0) {
                    employeeListView.setVisibility(View.GONE);
                }
                guarantorSearchField.setEnabled(false);
            }
        });

        // Same behavior as the background tap above, for taps on the scroll view.
        scrollView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loanTypesList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
                if (guarantorSearchField.getText().toString().length() == 0) {
                    employeeListView.setVisibility(View.GONE);
                }
                guarantorSearchField.setEnabled(false);
            }
        });

        // autoCalculate switches the watcher to the server interest call. For other clients, the
        // interest and final amount rows are hidden.
        if ("CB".equalsIgnoreCase(userLogin.getClientID()) ||  "MKZ".equalsIgnoreCase(userLogin.getClientID())) {
            autoCalculate = true;
        }else{
            finalAmountMandLayout.setVisibility(View.GONE);
            interestMandLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPickerEvent(int code) {
    }

    /**
     * Shared watcher for the form fields. After each change it resets the row border, filters the
     * employee list when the field is the guarantor search, and recomputes the installment. The
     * one-argument constructor is for edit fields and uses the field's own parent for the border,
     * while the two-argument one is for text views and uses the given layout's parent.
     */
    public class LoanTextWatcher implements TextWatcher {
        public CustomTextView textField;
        public CustomEditTextView2 editField;
        public LinearLayout parent;

        public LoanTextWatcher(CustomEditTextView2 editField) {
            this.editField = editField;
        }

        public LoanTextWatcher(CustomTextView textField, LinearLayout parent) {

            this.textField = textField;
            this.parent = parent;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


            // Each constructor sets either parent or editField, so the border path follows
            // whichever constructor built this watcher.
            if (parent != null) {
                ((ViewGroup) parent.getParent()).setBackground(getResources()
                        .getDrawable(R.drawable.salary_year_border));
            } else {
                ((ViewGroup) editField.getParent())
                        .setBackground(getResources().getDrawable(
                                R.drawable.salary_year_border));
            }

            if (editField != null) {
                if (editField.getId() == guarantorSearchField.getId()) {
                    if (employeeAdapter != null) {
                        employeeAdapter.getFilter().filter(
                                guarantorSearchField.getText().toString());
                        adjustEmployeeListHeight();
                    }
                }
            }

            // Every watcher runs this installment step, including those on the date, type and
            // upload text, so changing any of those fields also recomputes or re-requests the
            // installment. If either field is empty, the installment is set to zero.
            String amount = loanAmountField.getText().toString();
            String payments = paymentsField.getText().toString();
            if (amount.length() == 0 || payments.length() == 0) {
                installmentField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                return;
            }
            if (amount.length() > 0 && payments.length() > 0) {
                try {
                    // For autoCalculate clients, each change posts an interest request to run 7000
                    // ms later. The request reads the type tag at run time and sends nothing when
                    // no type is set.
                    if (autoCalculate) {
                        pendingRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (loanTypeField.getTag() != null) {
                                    fetchLoanInterest((int) loanTypeField.getTag());
                                }
                            }
                        };
                        timerHandler.postDelayed(pendingRunnable, 7000);
                    } else {
                        // Otherwise the installment is the amount divided by the payments,
                        // formatted to the user's decimal places, so 1000 over 4 with 2 places
                        // gives "250.00". Zero payments give a zero installment, and text that
                        // does not parse lands in the catch, which also shows zero.
                        double cAmount = Double.parseDouble(amount);
                        double cPayments = Double.parseDouble(payments);
                        if(cPayments != 0){
                            String instVlaue=  String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", cAmount / cPayments);
                            installmentField.setText(instVlaue);
                        }else{
                            installmentField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                        }

                    }
                } catch (Exception e) {
                    installmentField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
                }
            } else {
                installmentField.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", 0.0));
            }
        }
	}

    /**
     * Shows msg in an error dialog and leaves the submit button enabled and requestIdle true, so
     * the user can try again after a failed check or response.
     */
    public void showMessage(String msg) {
        submitButton.setEnabled(false);
        messageDialog = new MessageDialog(getActivity(), msg, 2);
        messageDialog.show(getChildFragmentManager(), "pop");
        requestIdle = true;
        submitButton.setEnabled(true);
    }

    /**
     * Sends the final request built in onClick through loanRequestAPI. Status "1" shows the sent
     * message and keeps the button disabled so the request is not sent twice. Any other status is
     * shown as the message, and the button is enabled again.
     */
    public void submitLoanForm(final android.widget.ImageView mload, String data) {

        String rnd = AppUtils.generateRandomAlphanumeric();
        String requestParams = AppUtils.encryptAes(data, rnd);
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");
        mload.setVisibility(View.VISIBLE);
        ApiClient
                .createRoutes(getContext(), url)
                .loanRequestAPI(
                        ParamEncoder.encode(rnd),
                        ParamEncoder.encode(rnd),
                        requestParams,
                        companyCode3,
                        url
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // mload is the same loading view as loadingIndicator, looked up again by
                        // onClick and passed in.
                        mload.setVisibility(View.GONE);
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
                    public void onResponse(Call response, Response res) {
                        mload.setVisibility(View.GONE);
                        String val = null;
                        try {
                            JSONObject token = new JSONObject((String) res.body());
                            val = token.getString("status");
                        } catch (Exception g) {
                            g.printStackTrace();
                            // An unreadable body shows the error message and enables the button
                            // again.
                            if (isAdded()) {
                                showMessage(getResources().getString(R.string.unknownError));
                            }
                            return;
                        }
                        try {
                            if (val != null && val.equals("1")) {
                                requestIdle = true;
                                submitButton.setEnabled(false);
                                messageDialog = new MessageDialog(
                                        getActivity(), ErrorMessages.get(
                                        getActivity(), ErrorMessages.LOAN_SENT), 14);
                                messageDialog.show(getChildFragmentManager(),
                                        "pop");
                            } else {
                                showMessage(val);
                                submitButton.setEnabled(true);
                            }
                        } catch (Exception e) {
                            // If showing the result dialog fails, the generic error is shown while
                            // the fragment is attached, and any further failure is only logged.
                            try {
                                if (isAdded()) {
                                messageDialog = new MessageDialog(
                                        getActivity(), R.string.unknownError,
                                        2);
                                    messageDialog.show(getChildFragmentManager(),"pop");

                                }
                                e.printStackTrace();
                            } catch (Exception g) {
                                g.printStackTrace();
                            }
                        }
                    }
                });
    }
}
