/*
 * Runs a loan request form inside a fragment: the user picks a loan type from a list fetched from
 * the server, a loan date, an amount and a number of payments, can attach a camera photo or a
 * picked file, and then submits. Field edits go through LoanTextWatcher. It either computes the
 * installment locally as amount divided by payments or, in mandatory mode, schedules a server
 * interest lookup that fills the final amount. Each ApiClient call builds a query string, encrypts
 * it with a random key and, on failure, hides the loading image and shows a MessageDialog.
 * Attachments upload on a worker thread and report back through mainHandler to
 * handleUploadResponse, which stores the server file name that submit later sends. Form contents
 * survive view and instance recreation through saveFormState, savedFormBundle and
 * onSaveInstanceState, and onActivityCreated restores them after bindViews has wired the views.
 */
package app.loanrequest;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.loan.LoanCalculatorActivity;
import com.fenrevan.android.mename.bean.Code;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.expenses.UserSettingsFragment;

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

import app.adapter.LeaveActionAdapter;

import app.text.RequestJsonParser;
import app.text.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.DateUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * Acts as its own click, item-click, touch and file-selection listener, so onClick dispatches by
 * view ID and onItemClick reacts only to the loan type list.
 */
public class PfLoanRequestFragment extends UserSettingsFragment
        implements View.OnClickListener, FileSelectionListener, AdapterView.OnItemClickListener,
        View.OnTouchListener {

    public Button calculateButton;
    public CustomTextView loanDateTextView;
    public CustomTextView loanTypeTextView;
    public CustomTextView uploadImageTextView;
    public CustomEditTextView2 amountEditText;
    public CustomEditTextView2 paymentsEditText;
    public CustomEditTextView2 installmentEditText;
    public CustomEditTextView detailsEditText;
    /**
     * Filled in onCreateView from the stored settings and login values and concatenated into every
     * ApiClient request; they stay null when the stores return null.
     */
    public String branchCode2;
    public String companyCode2;
    public String employeeCode2;
    public String employeePassword2;
    public String sharedKey2;
    /**
     * String form of the selected loan type's integer key, set through setLoanTypeId from
     * onItemClick and sent as transactionInternalType on submit; it stays null until a type is
     * picked in this instance.
     */
    public String loanTypeId;
    public ListView loanTypesListView;
    /**
     * Holds the JSONItem entries from the loan type request. Null means not yet fetched, so the
     * next tap on the loan type field issues the request. When set, it is also saved into bundles
     * under loanTypeSystemCodes.
     */
    public ArrayList loanTypeList;
    public String serverUrl;
    public LocalStore sessionStore;
    /**
     * Visible only in mandatory mode; bindViews hides both layouts for every other client.
     */
    public LinearLayout finalAmountMandatoryLayout;
    public LinearLayout interestMandatoryLayout;
    public CustomEditTextView2 interestValueEditText;
    public CustomEditTextView2 finalAmountEditText;
    /**
     * Used as the bundle key for the loan date text in saveFormState and onActivityCreated.
     */
    public final String keyTripType = "tripType";
    public final String keyAmount = "amount";
    public final String keyPayments = "payments";
    public final String keyInstallment = "installment";
    public final String keyTypes = "types";
    public final String keyImage = "image";
    public final String keyReason = "reason";
    /**
     * Server-side name of the uploaded attachment, taken from handleUploadResponse. It is sent as
     * SupportDocuments on submit and stays empty when nothing has been uploaded.
     */
    public String fileName = "";
    public boolean canSubmit = true;
    public ImageView loadingImageView;
    /**
     * Tags compared in uploadFileInBackground to choose which upload call runs.
     */
    public String imageUploadType="image";
    public String fileUploadType="file";
    /**
     * True only for the client ID matched in bindViews; it switches LoanTextWatcher from local
     * installment math to the delayed server interest lookup.
     */
    public Boolean isMandatoryMode = false;
    public CustomButtonView submitButton;
    public ImageView mandatoryCheckIcon;
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    /**
     * Set from the chosen loan type's attachment field; "1" makes the attachment a required field
     * on submit, and the flag keeps its last value when a chosen type has no mandatory entry.
     */
    public String mandatoryFlag="";
    /**
     * Hidden until a loan type is chosen; tapping it hands the date text and loanTypeId to the
     * host activity.
     */
    public CustomDisableTextViewBasic pfBalancesView;
    /**
     * Display name of the picked file; the file-type upload branch also takes its extension from
     * this name.
     */
    public String selectedFileName="";
    public Uri cameraUri=null;
    public View rootView;
    /**
     * Built in onCreateView with this fragment as its FileSelectionListener; onActivityResult
     * passes picked URIs to it.
     */
    public ImagePicker imageUploader;
    public UserLogin userLogin;
    public MessageDialog dialog;
    /**
     * Snapshot taken in onDestroyView. Because the instance is retained, it outlives the view. It
     * is applied and then cleared in onActivityCreated, and preferred over a fresh snapshot in
     * onSaveInstanceState.
     */
    public Bundle savedFormBundle = null;
    public LinearLayout loanDateLayout;
    public LinearLayout loanTypeLayout;
    public LinearLayout uploadLayout;
    public LinearLayout paymentsLayout;
    public LinearLayout amountLayout;
    public LinearLayout installmentLayout;
    public LinearLayout guarantorLayout;
    /**
     * Source of the next upload; it must be set before uploadFile because the worker thread reads
     * it when it runs.
     */
    public Uri imageUri;
    /**
     * Loan date parts used to build the submit date. The month is zero-based as in Calendar and
     * DatePicker, so the fifth day of the third month is stored as day 5, month 2.
     */
    public int selectedDay, selectedMonth, selectedYear;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment; it carries the delayed interest lookups and is cleared in onDestroy.
     */
    public final Handler delayHandler = new Handler();
    /**
     * Refers only to the most recently posted runnable; earlier posts stay queued on delayHandler
     * until they run or onDestroy clears them.
     */
    public Runnable pendingRunnable;
    /**
     * Shared with any DatePickerFragment, including one restored after recreation and rebound in
     * onCreateView. Setting the label text fires the loan date watcher, which may recalculate the
     * installment.
     */
    public DatePickerCallbacks.DateSetListener datePickerListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int year, int month, int day) {
            loanDateTextView.setText(DateUtils.formatDate(year, month, day));
            setSelectedDate(day, month, year);
        }
    };

    public ActivityResultLauncher<String[]> permissionLauncher;
    public Timer timer;
    public final long timerDelay = 1000L;
    /**
     * Legacy storage permissions requested below API 33; from API 33 on, mediaPermissions is used
     * instead.
     */
    public static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static void noOp() {
    }
    /**
     * Ignores the per-permission map and re-checks the whole set for the running API level. The
     * source dialog opens only when that check passes; otherwise the tap ends with no message.
     */
    private void onPermissionResult(Map<String, Boolean> map) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.TIRAMISU && checkPermissions(mediaPermissions)) {
            showImageSourceDialog();
        } else if (version < Build.VERSION_CODES.TIRAMISU && checkPermissions(permissions)) {
            showImageSourceDialog();
        }
    }

    /**
     * The permission launcher is registered here, before the fragment reaches the created state,
     * as the Activity Result API requires.
     */
    public PfLoanRequestFragment() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);
        timer = new Timer();
    }

    /**
     * Receives the worker's result through mainHandler. Only status "1" counts as success, and it
     * takes fileName from the reply. Any other status is shown as the message and clears the
     * attachment label. An empty string, as left by a failed upload, makes the JSONObject
     * constructor throw, so it ends in the unknown-error dialog with the label cleared.
     */
    private void handleUploadResponse(String response) {
        loadingImageView.setVisibility(View.GONE);
        try {
            if (response == null || response.length() < 0) {
                dialog = new MessageDialog(getActivity(), "Error", 2);
                dialog.show(getChildFragmentManager(), "pop");
                return;
            }
            JSONObject json = new JSONObject(response);
            if (json.getString("status").equals("1")) {
                if (json.has("fileName")) {
                    fileName = json.getString("fileName");
                }
                try {
                    // Shows the stored name from its eleventh character on, so
                    // "0123456789scan.pdf" shows "scan.pdf". A name shorter than ten characters
                    // throws here and the label keeps its current text.
                    uploadImageTextView.setText(fileName.substring(10));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                dialog = new MessageDialog(getActivity(), json.getString("status"), 2);
                dialog.show(getChildFragmentManager(), "pop");
                uploadImageTextView.setText("");
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            // isAdded guards the dialog because getChildFragmentManager throws when the fragment
            // is detached.
            if (isAdded()) {
                dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
            uploadImageTextView.setText("");
        } catch (Exception exception) {
            exception.printStackTrace();
            if (isAdded()) {
                dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                dialog.show(getChildFragmentManager(), "pop");
            }
        }
    }

    /**
     * Main-looper handler that carries upload results back to the UI thread; onDestroy removes its
     * pending posts.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    // Runs on a worker thread; the result is handed back to the main thread.
    private void uploadFileInBackground(String tag, String source, String extension) {
        // Recreated when cleared so the result can always be posted back.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        String response = "";
        try {
            // The branch is picked by tag and source. Camera images go as JPEG, gallery images
            // carry the picked extension, and the file tag goes through the file call. An image
            // tag with any other source leaves response empty.
            if (tag.equals(imageUploadType) && source.equals("camera")) {
                response = ImageUploader.uploadImageJpg(imageUri, getActivity(), serverUrl, userData, true);
            } else if (tag.equals(imageUploadType) && source.equals("gallery")) {
                response = ImageUploader.uploadImageWithFallback(imageUri, getActivity(), serverUrl, userData, false, extension);
            } else if (tag.equals(fileUploadType)) {
                // Everything after the last dot is passed as the extension, e.g. "scan.pdf" gives
                // "pdf". With no dot, lastIndexOf returns -1, so the whole name is passed.
                response = ImageUploader.uploadProfileImage(imageUri, getActivity(), serverUrl, userData, selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied to a final local so the lambda can capture it; views are only touched on the main
        // thread, hence the post.
        final String result = response;
        mainHandler.post(() -> handleUploadResponse(result));
        mainHandler.post(() -> noOp());
    }

    /**
     * Asks for any openable, device-local file. The result arrives in onActivityResult under
     * request code 200, the same code the gallery choice uses, so both go through
     * imageUploader.processUri.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    /**
     * Asks the server for the loan's final amount. It sends the given type key as
     * transactionInternalType and the date, payment count and amount exactly as the fields hold
     * them at the moment the delayed lookup runs.
     */
    public final void requestLoanInterest(int transactionType) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String language = getResources().getString(R.string.language);
        String requestParams = language +
                "&companyCode=" + companyCode2 +
                "&branchCode=" + branchCode2 +
                "&sharedKey=" + sharedKey2 +
                "&employeeCode=" + employeeCode2 +
                "&password=" + employeePassword2 +
                "&loanCalculationMethod=4" +
                "&loanDate=" + loanDateTextView.getText().toString() +
                "&transactionInternalType=" + transactionType +
                "&noOfPayment=" + paymentsEditText.getText().toString() +
                "&loanAmount=" +amountEditText.getText().toString() +
                "&sourceChannel=" + AppConstants.platform +
                "&requestOptions=1" +
                "&return=2";
        // A fresh random key is made for each request. The query string goes through
        // AppUtils.encryptAes with it, and the key, via ParamEncoder.encode, fills the first two
        // arguments next to the encrypted text.
        String paramKey = AppUtils.generateRandomAlphanumeric();
        String encryptedParams = AppUtils.encryptAes(requestParams, paramKey);
        HashMap settings = sessionStore.getSettingsValues();
        // The base URL is read from the stored settings at call time rather than from serverUrl.
        String baseUrl = (String) settings.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), baseUrl).getLoanInerestAmountAPI(
                ParamEncoder.encode(paramKey),
                ParamEncoder.encode(paramKey),
                encryptedParams,
                companyCode2,
                baseUrl
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingImageView.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                    return;
                } catch (Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
                    return;
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject jsonResponse = new JSONObject((String) response.body());
                    try {
                        // A status other than "1" ends quietly and leaves the final amount field
                        // unchanged.
                        if (!jsonResponse.getString("status").equals("1")) {
                            return;
                        }
                        double finalAmount = Double.valueOf(jsonResponse.getString("finalAmount"));
                        try {
                            // A zero amount is written with the user's decimal places, so 2 gives
                            // "0.00", and nothing further runs. A non-numeric finalAmount throws
                            // in Double.valueOf before this point and is only logged.
                            if (finalAmount == 0.0) {
                                finalAmountEditText.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.valueOf(0.0)));
                                return;
                            }
                            String finalAmountStr = jsonResponse.getString("finalAmount");
                            if (finalAmountStr != null && finalAmountStr.length() != 0) {
                                double parsedAmount = Double.parseDouble(finalAmountStr);
                                // For example, finalAmount "1234.5" with 3 decimal places formats
                                // through "%.3f" as "1234.500"; Locale.US keeps the dot as the
                                // decimal separator.
                                String formattedAmount = String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", parsedAmount);
                                finalAmountEditText.setText(formattedAmount);
                            }
                            if (loanDateTextView.length() != 0 && amountEditText.length() != 0 && paymentsEditText.length() != 0) {
                                pendingRunnable = new Runnable() {
                                    public void run() {
                                    }
                                };
                                delayHandler.postDelayed(pendingRunnable, 9000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Needs rootView and userLogin, both set in onCreateView, so it runs from onActivityCreated.
     * The date, type and attachment labels get watchers that reset their layout's border, and
     * amount and payments get watchers that reset their own border. All five can trigger the
     * installment or interest recalculation.
     */
    public final void bindViews() {
        loanDateTextView = rootView.findViewById(R.id.textview_loan_date);
        loanDateLayout = rootView.findViewById(R.id.LinearLayout_loanDate);
        loanDateTextView.addTextChangedListener(new LoanTextWatcher(loanDateTextView, loanDateLayout));
        calculateButton = rootView.findViewById(R.id.btnLoanCalculate);
        amountLayout = rootView.findViewById(R.id.LinearLayout_loanAmount);
        amountEditText = rootView.findViewById(R.id.loan_text_amoumt);
        paymentsLayout = rootView.findViewById(R.id.LinearLayout_loanPayments);
        paymentsEditText = rootView.findViewById(R.id.loan_text_payments);
        interestValueEditText = rootView.findViewById(R.id.loan_intrest_value);
        finalAmountEditText = rootView.findViewById(R.id.loan_Final_loan_Amount);
        installmentLayout = rootView.findViewById(R.id.LinearLayout_loanInstallmentValue);
        installmentEditText = rootView.findViewById(R.id.loan_text_installment);
        loanTypeLayout = rootView.findViewById(R.id.LinearLayoutLoanType);
        loanTypeTextView = rootView.findViewById(R.id.loan_text_type);
        loanTypeTextView.addTextChangedListener(new LoanTextWatcher(loanTypeTextView, loanTypeLayout));
        uploadLayout = rootView.findViewById(R.id.LayoutRounduploadImage);
        uploadImageTextView = rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageTextView.addTextChangedListener(new LoanTextWatcher(uploadImageTextView, uploadLayout));
        detailsEditText = rootView.findViewById(R.id.editText_details);
        guarantorLayout = rootView.findViewById(R.id.holder_guarantor);
        loanTypesListView = rootView.findViewById(R.id.listview_loanTypes);
        finalAmountMandatoryLayout = rootView.findViewById(R.id.LinearLayout_Final_loan_Amountmand);
        interestMandatoryLayout = rootView.findViewById(R.id.LinearLayout_loanIntrestValuemand);
        amountLayout.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
        paymentsLayout.setOnClickListener(this);
        installmentLayout.setOnClickListener(this);
        loanTypeLayout.setOnClickListener(this);
        loanDateLayout.setOnClickListener(this);
        // Stops the enclosing scroll view from taking the list's touch stream so the list can
        // scroll by itself; returning false lets the list handle the event as usual.
        loanTypesListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        loanTypesListView.setOnItemClickListener(this);
        // From API 23, runtime permissions are checked before the source dialog opens; earlier
        // versions open it directly.
        uploadLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermissionAndPick(getActivity());
                } else {
                    showImageSourceDialog();
                }
            }
        });
        amountEditText.addTextChangedListener(new LoanTextWatcher(amountEditText));
        paymentsEditText.addTextChangedListener(new LoanTextWatcher(paymentsEditText));
        View parentView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        final View scrollView = rootView.findViewById(R.id.scroll);
        // Tapping outside the list closes it and hides the keyboard; the parent and the scroll
        // view both need this because either one can receive the tap.
        parentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loanTypesListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        scrollView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loanTypesListView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });
        // A client ID of "CB", in any letter case, turns on mandatory mode and keeps the interest
        // and final amount fields visible; every other client hides both and gets the local
        // installment calculation.
        if ("CB".equalsIgnoreCase(userLogin.getClientID())) {
            isMandatoryMode = true;
            return;
        }
        finalAmountMandatoryLayout.setVisibility(View.GONE);
        interestMandatoryLayout.setVisibility(View.GONE);
    }

    /**
     * Builds a new bundle from the current field contents. The loan type is stored as a Code of
     * its text and tag, with key 0 when no type is chosen, and the attachment label as a Code with
     * key 0. The type list is included only once it has been fetched.
     */
    public final Bundle saveFormState() {
        Bundle bundle = new Bundle();
        if (loanTypeList != null) {
            bundle.putSerializable("loanTypeSystemCodes", loanTypeList);
        }
        bundle.putString(keyTripType, "" + loanDateTextView.getText().toString());
        bundle.putString(keyAmount, "" + amountEditText.getText().toString());
        bundle.putString(keyPayments, "" + paymentsEditText.getText().toString());
        bundle.putString(keyInstallment, "" + installmentEditText.getText().toString());
        bundle.putSerializable(keyTypes, new Code("" + loanTypeTextView.getText().toString(), (Integer) (loanTypeTextView.getTag() == null ? Integer.valueOf(0) : loanTypeTextView.getTag())));
        try {
            bundle.putSerializable(keyImage, new Code(uploadImageTextView.getText().toString(), 0));
            bundle.putString("fileName", fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Keeps the date parts that submit uses; the places that write a date into loanDateTextView
     * also call this so the two stay in step.
     */
    public void setSelectedDate(int day, int month, int year) {
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
    }

    /**
     * Shows the message in a dialog and leaves submit enabled with canSubmit true, so the user can
     * correct the form and try again.
     */
    public final void showError(String message) {
        submitButton.setEnabled(false);
        dialog = new MessageDialog(getActivity(), message, 2);
        dialog.show(getChildFragmentManager(), "pop");
        canSubmit = true;
        submitButton.setEnabled(true);
    }

    /**
     * Offers three sources. The positive button launches the camera into a new file under request
     * 100, the negative one opens the any-file picker, and the neutral one opens an image chooser;
     * both pickers answer under request 200.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                File directory = new File(getActivity().getApplicationContext().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "MyCustomApp");
                // A failed mkdirs is only logged; the capture is still launched.
                if (!directory.exists() && !directory.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                String imageName = "Photos_" + AppUtils.generateRandomString() + ".jpg";
                // The generated name is saved before the camera starts because onActivityResult
                // rebuilds the same path from it to find the photo.
                ImageUploader.saveImageName(getActivity(), imageName);
                File imageFile = new File(directory.getPath() + File.separator + imageName);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera app writes into the file through a FileProvider URI whose authority,
                // the package name plus ".provider", has to match the provider the app declares.
                intent.putExtra("output", FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", imageFile));
                intent.putExtra("android.intent.extra.screenOrientation",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, 100);
            }
        });
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                openFilePicker();
            }
        });
        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(pickIntent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
            }
        });
        AlertDialog dialog = builder.show();
        AppUtils.styleDialog(dialog, getActivity());
    }

    /**
     * Shows the loading image and runs the upload on a new single-thread executor. shutdown lets
     * the queued task finish and then ends the thread, so each call gets its own thread.
     */
    public void uploadFile(String tag, String source, String extension) {
        loadingImageView.setVisibility(View.VISIBLE);
        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() ->
                uploadFileInBackground(tag, source, extension));
        uploadExecutor.shutdown();
    }

    /**
     * Below API 33 the request is launched only when both write and read are denied, so a device
     * with read granted but write denied goes straight to the dialog. From API 33 it is launched
     * only when images, audio and video are all denied; otherwise the dialog opens.
     */
    public void checkStoragePermissionAndPick(Activity activity) {
        int version = Build.VERSION.SDK_INT;
        if (version < Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(permissions);
        } else if (version >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(mediaPermissions);
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Wires the views, then restores in order. The retained savedFormBundle wins over the one in
     * savedInstanceState, the fetched type list is reloaded into the list view, and then the field
     * values are applied. With nothing to restore, the date defaults to today.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();

        if (savedInstanceState != null && savedFormBundle == null) {
            savedFormBundle = savedInstanceState.getBundle("form1Bundle");
        }
        // The type list is restored from its own top-level key, separately from the form bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey("loanTypeSystemCodes")) {
            loanTypeList = (ArrayList) savedInstanceState.getSerializable("loanTypeSystemCodes");
            LeaveActionAdapter adapter = new LeaveActionAdapter(loanTypeList, getActivity(), true);
            loanTypesListView.setAdapter(adapter);
            fitListViewHeight(adapter, loanTypesListView);
        }
        if (savedFormBundle != null) {
            // saveFormState writes the loan type entry in every snapshot, so loanType is read here
            // without a null check.
            String tripDate = savedFormBundle.getString(keyTripType);
            String amount = savedFormBundle.getString(keyAmount);
            String payments = savedFormBundle.getString(keyPayments);
            String installment = savedFormBundle.getString(keyInstallment);
            Code loanType = (Code) savedFormBundle.getSerializable(keyTypes);
            loanTypeTextView.setText(loanType.getValue());
            loanTypeTextView.setTag(Integer.valueOf(loanType.getKey()));
            loanDateTextView.setText("" + tripDate);
            // The shown date is parsed back into the selected parts because submit builds its date
            // from them.
            if (tripDate != null && tripDate.length() != 0) {
                Calendar restoredCalendar = Calendar.getInstance();
                restoredCalendar.setTime(AppUtils.parseDate(tripDate));
                setSelectedDate(restoredCalendar.get(Calendar.DAY_OF_MONTH), restoredCalendar.get(Calendar.MONTH), restoredCalendar.get(Calendar.YEAR));
            }
            // Amount and payments are set before the installment, so any value their watchers
            // recompute is then overwritten by the restored installment.
            amountEditText.setText(amount);
            paymentsEditText.setText(payments);
            installmentEditText.setText(installment);
            Code image = (Code) savedFormBundle.getSerializable(keyImage);
            uploadImageTextView.setText(image == null ? "" : image.getValue());
            fileName = savedFormBundle.getString("fileName", "");
            // An empty type hides the balances link and a chosen type shows it, matching what
            // onItemClick does.
            if (loanType.getValue() == null || loanType.getValue().equals("")) {
                loanTypeTextView.setText("");
                pfBalancesView.setVisibility(View.GONE);
            } else {
                loanTypeTextView.setText(loanType.getValue());
                loanTypeTextView.setTag(Integer.valueOf(loanType.getKey()));
                pfBalancesView.setVisibility(View.VISIBLE);
            }
        } else {
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(new Date());
            loanDateTextView.setText(DateUtils.formatDate(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH)));
            setSelectedDate(dateCalendar.get(Calendar.DAY_OF_MONTH), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.YEAR));
        }
        // Cleared so a later onSaveInstanceState takes a fresh snapshot and the next view creation
        // does not reapply old values.
        savedFormBundle = null;
    }

    /**
     * Restores the stored locale first, then handles each request code on its own: 1000 for
     * all-files access, 100 for the camera, 200 for the pickers and 1 for the loan calculator.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.applyStoredLocale(getActivity());
        // Request 1000 is handled only from API 30, where all-files access exists; granted access
        // opens the file picker.
        if (requestCode == 1000 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openFilePicker();
            } else {
                Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    File directory = new File(getActivity().getApplicationContext().
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                    if (!directory.exists() && !directory.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                    // Rebuilds the path from the name saved in showImageSourceDialog; when the
                    // camera did not write that file, only a warning is logged.
                    File cameraImageFile = new File(directory.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                    if (cameraImageFile.exists()) {
                        cameraUri = Uri.fromFile(cameraImageFile);
                        imageUri = cameraUri;
                        try {
                            // When showNoInternetDialog returns true, the photo is neither
                            // labelled nor uploaded.
                            if (AppUtils.showNoInternetDialog(getActivity())) {
                                return;
                            }
                            // The label drops the first ten characters of the saved name, as
                            // handleUploadResponse does.
                            uploadImageTextView.setText(ImageUploader.getImageName(getActivity()).substring(10));
                            uploadFile(imageUploadType, "camera", "jpg");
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
        }
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // A null intent gets a load error toast instead; exceptions from processUri
                    // are swallowed.
                    imageUploader.processUri(data.getData(), Build.VERSION.SDK_INT);
                } catch (Exception ignored) {
                }
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The calculator's result replaces the loan amount, which fires the amount watcher and
            // recalculates.
            amountEditText.setText(data.getStringExtra("result"));
        }
    }

    /**
     * Dispatches by view ID to one of five actions: submit, the loan type field, the date field,
     * the calculator button and the balances link.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonSubmit) {
            // Each required field is checked and its border set on every pass, so fields fixed
            // since the last attempt lose the error border before the message shows.
            boolean hasError = false;
            if (loanTypeTextView.getText().toString().length() == 0) {
                ((ViewGroup) loanTypeTextView.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                hasError = true;
            } else {
                ((ViewGroup) loanTypeTextView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
            if (amountEditText.getText().toString().length() == 0) {
                ((ViewGroup) amountEditText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                hasError = true;
            } else {
                ((ViewGroup) amountEditText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
            // The attachment is required only when the chosen type set mandatoryFlag to "1"; a
            // filled attachment leaves the border as its watcher set it.
            if (uploadImageTextView.getText().toString().length() == 0) {
                if (mandatoryFlag.equals("1")) {
                    ((ViewGroup) uploadImageTextView.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    hasError = true;
                } else {
                    ((ViewGroup) uploadImageTextView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
            if (paymentsEditText.getText().toString().length() == 0) {
                paymentsLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                hasError = true;
            } else {
                paymentsLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
            if (hasError) {
                showError(ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS));
                return;
            }
            // A filled installment must parse and must not be zero: "0.00" and "abc" both give the
            // same message, while an empty field skips the check.
            if (installmentEditText.getText().toString().length() != 0) {
                String errorMessage;
                try {
                    if (Double.valueOf(installmentEditText.getText().toString()).doubleValue() == 0.0) {
                        errorMessage = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_greaterZero), getResources().getString(R.string.installment_value_zero));
                        showError(errorMessage);
                        return;
                    }
                } catch (Exception e) {
                    errorMessage = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_greaterZero), getResources().getString(R.string.installment_value_zero));
                    showError(errorMessage);
                    return;
                }
            }
            // The loan date comes from the selected parts, not the label text; the time of day
            // stays at the current time.
            Calendar loanCalendar = Calendar.getInstance();
            loanCalendar.set(Calendar.YEAR, selectedYear);
            loanCalendar.set(Calendar.MONTH, selectedMonth);
            loanCalendar.set(Calendar.DATE, selectedDay);
            Calendar submitCalendar = Calendar.getInstance();
            submitCalendar.setTime(new Date());
            String details = TextSanitizer.sanitize(detailsEditText.getTextValue());
            // Submit stays disabled until the reply arrives. It is enabled again on a rejected
            // status or a parse failure, and stays disabled after a success.
            submitButton.setEnabled(false);
            final ImageView loadingIcon = rootView.findViewById(R.id.loadingImageView);
            loadingIcon.setVisibility(View.VISIBLE);
            String requestParams = getResources().getString(R.string.language) +
                    "&companyCode=" + companyCode2 +
                    "&branchCode=" + branchCode2 +
                    "&sharedKey=" + sharedKey2 +
                    "&employeeCode=" + employeeCode2 +
                    "&password=" + employeePassword2 +
                    "&loanDate=" + DateFormatter.format(AppUtils.formatDate(loanCalendar)) +
                    "&transactionInternalType=" + loanTypeId +
                    "&noOfPayment=" + paymentsEditText.getText().toString() +
                    "&loanAmount=" + amountEditText.getText().toString() +
                    "&notes=" + details +
                    "&sourceChannel=" + AppConstants.platform +
                    "&transactionDate=" + DateFormatter.format(AppUtils.formatDate(submitCalendar)) +
                    "&requestOptions=1" +
                    "&SupportDocuments=" + fileName +
                    "&return=2";
            String paramKey = AppUtils.generateRandomAlphanumeric();
            String encryptedParams = AppUtils.encryptAes(requestParams, paramKey);
            HashMap settings = sessionStore.getSettingsValues();
            String baseUrl = (String) settings.get("urlSettings");
            loadingIcon.setVisibility(View.VISIBLE);
            ApiClient.createRoutes(getContext(), baseUrl).getPFLoanRequestAPI(
                    ParamEncoder.encode(paramKey),
                    ParamEncoder.encode(paramKey),
                    encryptedParams,
                    companyCode2,
                    baseUrl
            ).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable throwable) {
                    loadingIcon.setVisibility(View.GONE);
                    throwable.printStackTrace();
                    try {
                        dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    loadingIcon.setVisibility(View.GONE);
                    try {
                        String responseString = (String) response.body();
                        JSONObject jsonResponse = new JSONObject(responseString);
                        // Status "1" shows MSG, or the status itself, in a dialog of type 14. Any
                        // other status is shown as the error text, and a reply with no status
                        // shows the raw body.
                        if (jsonResponse.has("status")) {
                            if (jsonResponse.getString("status").equals("1")) {
                                submitButton.setEnabled(false);
                                if (jsonResponse.has("MSG")) {
                                    dialog = new MessageDialog(getActivity(), jsonResponse.getString("MSG"), 14);
                                    dialog.show(getChildFragmentManager(), "pop");
                                } else {
                                    dialog = new MessageDialog(getActivity(), jsonResponse.get("status").toString(), 14);
                                    dialog.show(getChildFragmentManager(), "pop");
                                }
                            } else {
                                showError(jsonResponse.getString("status"));
                                submitButton.setEnabled(true);
                            }
                        } else {
                            showError(responseString);
                            submitButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        if (isAdded()) {
                            dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                            dialog.show(getChildFragmentManager(), "pop");
                        }
                        submitButton.setEnabled(true);
                        e.printStackTrace();
                    }
                }
            });
        } else if (view.getId() == loanTypeLayout.getId()) {
            // The list is fetched only on the first tap, or after a failed parse left loanTypeList
            // null; later taps only toggle its visibility.
            if (loanTypeList == null) {
                // When showNoInternetDialog returns true, the tap ends without a request.
                if (!AppUtils.showNoInternetDialog(getActivity())) {
                    String language = getResources().getString(R.string.language);
                    String requestParams = language +
                            "&companyCode=" + companyCode2 +
                            "&branchCode=" + branchCode2 +
                            "&sharedKey=" + sharedKey2 +
                            "&systemCodeType=37" +
                            "&employeeCode=" + employeeCode2 +
                            "&password=" + employeePassword2 +
                            "&loan_type=2" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1" +
                            "&return=2";
                    String paramKey = AppUtils.generateRandomAlphanumeric();
                    String encryptedParams = AppUtils.encryptAes(requestParams, paramKey);
                    HashMap settings = sessionStore.getSettingsValues();
                    String baseUrl = (String) settings.get("urlSettings");
                    loadingImageView.setVisibility(View.VISIBLE);
                    ApiClient.createRoutes(getContext(), baseUrl).getSystemCodeTypesAPI(ParamEncoder.encode(paramKey),
                            ParamEncoder.encode(paramKey),
                            encryptedParams,
                            companyCode2,
                            baseUrl
                    ).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable throwable) {
                            loadingImageView.setVisibility(View.GONE);
                            throwable.printStackTrace();
                            try {
                                dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                                dialog.show(getChildFragmentManager(), "pop");
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onResponse(Call call, Response response) {
                            loadingImageView.setVisibility(View.GONE);
                            try {
                                JSONObject jsonResponse = new JSONObject((String) response.body());
                                // Whatever happens while parsing, the adapter is rebuilt and the
                                // list visibility toggled. On a parse failure an empty list is
                                // shown and loanTypeList is left null so a later tap fetches again,
                                // and a Throwable is rethrown after the same refresh.
                                loanTypeList = new JsonParser().parseMixedItems(jsonResponse);
                            } catch (Exception e) {
                                loanTypeList = new ArrayList();
                                LeaveActionAdapter adapter = new LeaveActionAdapter(loanTypeList, getActivity(), true);
                                loanTypesListView.setAdapter(adapter);
                                fitListViewHeight(adapter, loanTypesListView);
                                if (loanTypesListView.getVisibility() == View.GONE) {
                                    loanTypesListView.setVisibility(View.VISIBLE);
                                } else {
                                    loanTypesListView.setVisibility(View.GONE);
                                }
                                loanTypeList = null;
                                return;
                            } catch (Throwable th) {
                                LeaveActionAdapter adapter = new LeaveActionAdapter(loanTypeList, getActivity(), true);
                                loanTypesListView.setAdapter(adapter);
                                fitListViewHeight(adapter, loanTypesListView);
                                if (loanTypesListView.getVisibility() == View.GONE) {
                                    loanTypesListView.setVisibility(View.VISIBLE);
                                } else {
                                    loanTypesListView.setVisibility(View.GONE);
                                }
                                throw th;
                            }
                            // The first successful fetch finds the list hidden, so the toggle
                            // opens it.
                            LeaveActionAdapter adapter = new LeaveActionAdapter(loanTypeList, getActivity(), true);
                            loanTypesListView.setAdapter(adapter);
                            fitListViewHeight(adapter, loanTypesListView);
                            if (loanTypesListView.getVisibility() == View.GONE) {
                                loanTypesListView.setVisibility(View.VISIBLE);
                            } else {
                                loanTypesListView.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    return;
                }
            } else if (loanTypesListView.getVisibility() == View.GONE) {
                loanTypesListView.setVisibility(View.VISIBLE);
            } else {
                loanTypesListView.setVisibility(View.GONE);
            }
        } else if (view.getId() == loanDateLayout.getId()) {
            // The picker opens on the shown date, or on today when the label is empty.
            Calendar dateCalendar = Calendar.getInstance();
            if (!loanDateTextView.getText().toString().equals("")) {
                dateCalendar.setTime(AppUtils.parseDate(loanDateTextView.getText().toString()));
            }
            new DatePickerFragment(getActivity(), datePickerListener, dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH)).show(getChildFragmentManager(), "date");
        } else if (view.getId() == calculateButton.getId()) {
            // Passes the date, the type tag (0 when none is chosen) and the payment count as a
            // double, 1.0 when the field is blank; the result comes back under request code 1.
            Intent calculatorIntent = new Intent(getActivity(), LoanCalculatorActivity.class);
            calculatorIntent.putExtra("LoanDate", loanDateTextView.getText().toString());
            if (loanTypeTextView.getTag() ==null) {
                calculatorIntent.putExtra("LoanType", 0);
            } else {
                calculatorIntent.putExtra("LoanType", ((Integer) loanTypeTextView.getTag()).intValue());
            }
            String payments = paymentsEditText.getText().toString();
            if (payments.length() == 0) {
                calculatorIntent.putExtra("LoanNoOfPayments", (double) 1);
            } else {
                calculatorIntent.putExtra("LoanNoOfPayments", Double.valueOf(payments));
            }
            startActivityForResult(calculatorIntent, 1);
        } else if (view.getId() == pfBalancesView.getId()) {
            ((BaseActivityHome) getActivity()).showDetailFragment(loanDateTextView.getText().toString(), loanTypeId);
        }
    }

    /**
     * setRetainInstance keeps this object and its fields across configuration changes so only the
     * view is rebuilt, which is why onDestroyView stores the form in savedFormBundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Builds the view and loads the login and the stored settings that every request needs. It has
     * to run before onActivityCreated, which calls bindViews and reads userLogin.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pf_loan_request, container, false);
        imageUploader = new ImagePicker(getActivity(), this, getActivity());
        loadingImageView = rootView.findViewById(R.id.loadingImageView);
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        userLogin = AppUtils.getUserLogin(getActivity());
        fileName = "";
        submitButton = rootView.findViewById(R.id.buttonSubmit);
        submitButton.setOnClickListener(this);
        pfBalancesView = rootView.findViewById(R.id.PFBalances);
        pfBalancesView.setOnClickListener(this);
        pfBalancesView.setVisibility(View.GONE);
        mandatoryCheckIcon = rootView.findViewById(R.id.check_mandatory_attach);
        uploadImageLayout = rootView.findViewById(R.id.LayoutRounduploadImage);
        // LocalStore supplies the settings and login maps. The URL read here is used for uploads,
        // while each API call re-reads urlSettings.
        sessionStore = new LocalStore(getActivity());
        HashMap settings = sessionStore.getSettingsValues();
        if (settings != null) {
            companyCode2 = (String) settings.get("companyCode");
            branchCode2 = (String) settings.get("branchCode");
            serverUrl = (String) settings.get("urlSettings");
            sharedKey2 = (String) settings.get("sharedKey");
        }
        HashMap login = sessionStore.getLoginValues();
        if (login != null) {
            employeeCode2 = (String) login.get("employeeCode");
            employeePassword2 = (String) login.get("employeePassword");
        }
        // A date picker restored by the child fragment manager gets the listener again, so a
        // chosen date still reaches this form.
        if (savedInstanceState != null) {
            DatePickerFragment picker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (picker != null) {
                picker.setDateSetListener(datePickerListener);
            }
        }
        SettingsStore.load(getActivity(), "711");
        return rootView;
    }

    /**
     * Snapshots the form while the views still exist; the snapshot lives on in the retained
     * instance.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        savedFormBundle = saveFormState();
    }

    /**
     * Drops pending upload results and delayed interest lookups so none run after the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        delayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the loan type list is handled. The item's value is parsed for its description, lock
     * flag and attachment flag, and its key becomes the tag and loanTypeId. A parse failure is
     * logged and keeps whatever fields were already updated.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long and) {
        if (adapterView.getId() == R.id.listview_loanTypes) {
            try {
                String jsonItem = ((JSONItem) loanTypeList.get(position)).getValue();
                String desc;
                if (jsonItem.contains("desc")) {
                    desc = RequestJsonParser.getDesc(jsonItem);
                } else {
                    desc = jsonItem;
                }
                // An empty description becomes a single space so the type field is not empty and
                // passes the submit check.
                if (desc.equals("")) {
                    desc = " ";
                }
                String isLocked = RequestJsonParser.getIsLocked(jsonItem);
                // Only items whose value contains "mandatory" touch mandatoryFlag and the check
                // icon; "1" also marks the upload layout as mandatory.
                if (jsonItem.contains("mandatory")) {
                    mandatoryFlag = RequestJsonParser.getAttachment(jsonItem);
                    if (mandatoryFlag.equals("1")) {
                        mandatoryCheckIcon.setVisibility(View.VISIBLE);
                        uploadImageLayout.setItAsMandatory(getActivity());
                    } else {
                        mandatoryCheckIcon.setVisibility(View.INVISIBLE);
                    }
                }
                // A locked type pins the date to today and disables the date field; an unlocked
                // one re-enables it but keeps the current date.
                if (isLocked.equals("1")) {
                    loanDateLayout.setEnabled(false);
                    loanDateTextView.setText(AppUtils.getCurrentDate());
                    Calendar todayCalendar = Calendar.getInstance();
                    setSelectedDate(todayCalendar.get(Calendar.DAY_OF_MONTH), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.YEAR));
                } else {
                    loanDateLayout.setEnabled(true);
                }
                loanTypeTextView.setText(desc);
                // The tag is the JSONItem key parsed as an integer; a non-numeric key throws and
                // leaves the tag and loanTypeId from the previous choice.
                loanTypeTextView.setTag(Integer.valueOf(Integer.parseInt(((JSONItem) loanTypeList.get(position)).getKey())));
                setLoanTypeId((Integer) loanTypeTextView.getTag());
                loanTypesListView.setVisibility(View.GONE);
                pfBalancesView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveFormState();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(null);
        }
    }

    /**
     * Rebuilds the loan type adapter from loanTypeList whenever the view exists, so the list shows
     * the current data after returning.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!(loanTypesListView == null)) {
            LeaveActionAdapter adapter = new LeaveActionAdapter(loanTypeList, getActivity(), true);
            loanTypesListView.setAdapter(adapter);
            fitListViewHeight(adapter, loanTypesListView);
        }
    }

    /**
     * Stores the retained snapshot if one exists, otherwise a fresh one, under form1Bundle, which
     * onActivityCreated reads back. The type list also goes under its top-level key, from which
     * onActivityCreated reloads the list view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = savedFormBundle;
        if (bundle == null) {
            bundle = saveFormState();
        }
        outState.putBundle("form1Bundle", bundle);
        if (loanTypeList != null) {
            outState.putSerializable("loanTypeSystemCodes", loanTypeList);
        }
        outState.putString("uploadImageTextView", uploadImageTextView.getText().toString());
        outState.putString("loan_text_type", loanTypeTextView.getText().toString());
        outState.putString("loan_text_typeTag", loanTypeTextView.getText().toString());
    }

    @Override
    public void onFilesSelected(ArrayList paths, boolean isCamera, String type) {
    }

    /**
     * Labels the picked file and uploads it as an image when the lowercased name contains one of
     * the listed image markers, otherwise as a file. With no connection, the label stays and
     * nothing is uploaded.
     */
    @Override
    public void onFileSelected(String path, boolean isCamera, boolean isSelfie, boolean cameraOrigin, String extension) {
        try {
            // The picker's path becomes imageUri, which the background upload reads.
            imageUri = Uri.fromFile(new File(path));
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), imageUri);
            uploadImageTextView.setText(selectedFileName);
            // Splits on a literal dot and keeps the last part, so "scan.PNG" gives "PNG"; a name
            // without a dot yields the whole name.
            String[] parts = selectedFileName.split("\\.");
            String extensionName = parts[parts.length - 1];
            Logger.debug("extension", extensionName);
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            if (selectedFileName.toLowerCase().contains(".png") || selectedFileName.toLowerCase().contains(".jpg") || selectedFileName.toLowerCase().contains("jpeg") || selectedFileName.toLowerCase().contains("bmp") || selectedFileName.toLowerCase().contains("gif")) {
                uploadFile(imageUploadType, "gallery", extensionName);
            } else {
                uploadFile(fileUploadType, "gallery", extensionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPickCancelled() {
    }

    @Override
    public void onPickFailed() {
    }

    @Override
    public void onSelectionLimit(int min) {
    }

    public void setLoanTypeId(int id) {
        loanTypeId = String.valueOf(id);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * One watcher per field. The two-argument form resets the border on the layout's parent and
     * the one-argument form on the edit text's parent. Either form recalculates from
     * amountEditText and paymentsEditText, whatever field it watches.
     */
    public class LoanTextWatcher implements TextWatcher {
        public CustomTextView textView;
        public LinearLayout layout;
        public CustomEditTextView2 editText;

        public LoanTextWatcher(CustomEditTextView2 editText) {
            this.editText = editText;
        }

        public LoanTextWatcher(CustomTextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Blank text changes nothing, so clearing a field keeps the border and the last
            // computed values.
            if (s.toString().trim().length() > 0) {
                if (layout != null) {
                    ((ViewGroup) layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    ((ViewGroup) editText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                String amountText = amountEditText.getText().toString();
                String paymentsText = paymentsEditText.getText().toString();
                // Recalculation runs only when both amount and payments hold text.
                if (amountText.length() > 0 && paymentsText.length() > 0) {
                    try {
                        if (isMandatoryMode) {
                            // Interest is fetched from the server a while after the last edit.
                            pendingRunnable = new Runnable() {
                                public void run() {
                                    // Without a chosen type, the delayed lookup does nothing.
                                    if (loanTypeTextView.getTag() != null) {
                                        requestLoanInterest((Integer) loanTypeTextView.getTag());
                                    }
                                }
                            };
                            // The delay is 7000 ms. Each qualifying edit posts its own runnable,
                            // since earlier ones are not removed before this post.
                            delayHandler.postDelayed(pendingRunnable, 7000);
                        } else {
                            double amount = Double.parseDouble(amountText);
                            double payments = Double.parseDouble(paymentsText);
                            if (payments != 0.0) {
                                // For example, amount 1200 and payments 12 with 2 decimal places
                                // give 100.0, shown as "100.00"; zero payments give "0.00" instead
                                // of dividing.
                                double installmentValue = amount / payments;
                                String formattedInstallment = String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.valueOf(installmentValue));
                                installmentEditText.setText(formattedInstallment);
                            } else {
                                installmentEditText.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.valueOf(0.0)));
                            }
                        }
                    } catch (Exception e) {
                        // A non-numeric amount or payment count such as "12a" lands here and shows
                        // a zero installment.
                        installmentEditText.setText(String.format(Locale.US, "%." + userLogin.getDecimalPlaces() + "f", Double.valueOf(0.0)));
                    }
                }
            }

        }
    }

}
