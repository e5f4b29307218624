/*
 * Collects and sends an employee's financial claim: an expense type, a request date, an amount, an
 * optional reason and an attachment, all on one form. The expense types are fetched from the
 * server on the first tap and kept in expenseTypes. A chosen type's options decide whether a
 * reason and an attachment are required. Attachments come from the camera, the gallery or a file
 * picker; they upload on a background thread, and the server's returned name is stored in
 * uploadedFileName. Submit checks each required field and marks failures with a border, then
 * builds an encrypted request, sending the uploaded name as Attachment. The canSubmit flag blocks
 * a second submit until the server reply or an error re-enables it.
 */
package app.claims;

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
import android.text.Editable;
import android.text.InputType;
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

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.RequestJsonParser;
import app.text.RequestOptions;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.core.content.ContextCompat;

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

import app.picker.ImagePicker;
import app.picker.FileSelectionListener;

public class FinancialClaimRequestFragment extends BaseListFragment implements FileSelectionListener {



    // Global variables
    public String transactionType;
    /**
     * Base server address read from the stored settings in onCreateView; it is copied into
     * userData for uploads, while network calls re-read "urlSettings" from sessionStore.
     */
    public String serverUrl;
    public LocalStore sessionStore;
    public String companyCode;
    /**
     * Created anew on each upload in processSelectedFile and bound to the main looper, so results
     * from the worker thread reach the views on the UI thread.
     */
    public Handler handler;
    public String sharedKey;
    /**
     * Gate for the submit button. It is cleared on the first tap and set back only after
     * validation fails, when there is no connection, or when the claim call finishes or fails, so
     * taps made while a request is in flight are ignored.
     */
    public boolean canSubmit = true;
    public CustomTextView dateText;
    /**
     * List of JSONItem expense types, or null until the first successful fetch. While it is null,
     * a tap on the expense type row triggers a fetch; once it is set, taps only show or hide the
     * list.
     */
    public ArrayList expenseTypes;
    public CustomEditTextView reasonEditText;
    /**
     * imageKind and fileKind are the two values that processSelectedFile compares against to pick
     * an upload method; callers must pass one of these fields, not another string.
     */
    public String imageKind = "image";
    public String fileKind = "file";
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    public ImagePicker imagePicker;
    public CustomTextView uploadImageText;
    public ListView expenseTypeList;
    public CustomTextView expenseTypeText;
    public CustomButtonView submitButton;
    public ImageView loadingImage;
    public UserData userData;
    public CustomEditTextView2 amountEditText;
    public MessageDialog messageDialog;

    public String branchCode;
    public ImageView mandatoryAttachCheck;
    public ImageView attachmentImage;
    /**
     * Holds the path resolved from cameraImageUri in onConfigurationChanged, where it is only
     * shown in uploadImageText.
     */
    public String imagePath;
    /**
     * Display name of the picked file. For file uploads, processSelectedFile takes its extension
     * from this name, so it must be set before startFileProcessing runs.
     */
    public String selectedFileName = "";
    public Uri selectedFileUri;

    public ImageView mandatoryReasonCheck;
    public String employeeCode;
    public String employeePassword;
    /**
     * Parsed options of the chosen expense type, or null until a type is picked. Its isAttachment
     * and isNotes flags decide which fields submit requires.
     */
    public RequestOptions selectedExpenseType;
    public AppSettings formConfig;

    /**
     * day, month and year hold the last date picked. The month uses Calendar's zero-based
     * numbering, so March is 2. They are saved and restored with the instance state.
     */
    public int day = 1;
    public int month = 1;
    public int year = 2017;

    /**
     * Receives the date chosen in DatePickerFragment, formats it with the same AppUtils and
     * DateFormatter path used for the default date, and writes it into the date field.
     */
    public DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // For example, picking 2024, 2, 5 sets March 5 on the calendar, because Calendar.MONTH
            // is zero-based; the result is then passed through DateFormatter.localize before it is
            // shown.
            String dateStr = DateFormatter.localize(AppUtils.formatDate(calendar));
            Logger.info("", "dateStr :::::: " + dateStr);
            Logger.info("", "year :::::: " + year);
            Logger.info("", "month :::::: " + month);
            Logger.info("", "day :::::: " + day);
            Logger.info("", "::::::::::::::: :::::: ");
            // The view is looked up again from rootView rather than taken from the field, so the
            // listener writes to the current layout even if the view tree was rebuilt.
            dateText = rootView.findViewById(R.id.dateTxt);
            dateText.setSaveFromParentEnabled(false);
            dateText.setSaveEnabled(true);
            dateText.setText(dateStr);

            // Keeps the in-memory CustomDatePicker in step with the chosen date; passing null
            // means no change listener is attached to it.
            datePicker.init(selectedYear, selectedMonth, selectedDay, null);

        }
    };
    public CustomDatePicker datePicker;
    /**
     * URI of the last camera photo found on disk. It survives recreation through the "imageUri"
     * key and is resolved to a path in onConfigurationChanged.
     */
    public Uri cameraImageUri = null;
    /**
     * Storage permissions requested before Android 13 (TIRAMISU); from 13 on, mediaPermissions is
     * requested instead.
     */
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Name the server returned for the last successful upload. Submit checks it when an attachment
     * is required and sends it as the Attachment parameter; it stays empty until an upload reports
     * status "1".
     */
    public String uploadedFileName="";

    /**
     * Registered when the field is initialised, during fragment construction, as the Activity
     * Result API requires registration before the fragment is created. Every permission result is
     * routed to handlePermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> handlePermissionResult(result));

    /**
     * Ignores the per-permission map it receives and re-checks, through hasPermissions, the same
     * array that was requested for this SDK level. It shows the image source dialog only when that
     * check passes; a denial ends silently.
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(PERMISSIONS_STORAGE)) {
                showImageSourceDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Runs on the single worker thread started by startFileProcessing and picks the upload call
     * from the kind and the source. Camera photos and gallery images go through two different
     * image uploads, and any other file goes through uploadProfileImage with its extension. If no
     * branch matches, or the upload throws, the result stays "", which parseUploadResponse later
     * reports as an unknown error.
     */
    private void processSelectedFile(String isPhotoOrFile, String inputType, String fileExtension) {
        handler = new Handler(Looper.getMainLooper());
        String resultString = "";

        try {
            // Both strings are compared by value, so the kind must be imageKind or fileKind and
            // the source must be "camera" or "gallery"; onActivityResult and onFileSelected are
            // the two callers shown, and they pass these values.
            if (isPhotoOrFile.equals(imageKind) && inputType.equals("camera")) {
                resultString = ImageUploader.uploadImageJpg(
                        selectedFileUri,
                        getActivity(),
                        this.serverUrl,
                        this.userData,
                        true);

            } else if (isPhotoOrFile.equals(imageKind) && inputType.equals("gallery")) {

                // Gallery images carry the extension that onFileSelected split from the file name,
                // for example "png" for "receipt.png".
                resultString = ImageUploader.uploadImageWithFallback(
                        selectedFileUri,
                        getActivity(),
                        this.serverUrl,
                        this.userData,
                        false,
                        fileExtension);
            } else if (isPhotoOrFile.equals(fileKind)) {
                // The extension here is everything after the last dot, e.g. "scan.v2.pdf" gives
                // "pdf".
                resultString = ImageUploader.uploadProfileImage(
                        selectedFileUri,
                        getActivity(),
                        this.serverUrl,
                        this.userData,
                        this.selectedFileName.substring(
                                this.selectedFileName.lastIndexOf(".") + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lambdas below need an effectively final copy of the result, because resultString is
        // reassigned inside the try block.
        final String finalResultString = resultString;

        // Both runnables go to the main looper in this order, so the response is parsed and the
        // views updated before resetState runs.
        handler.post(() -> parseUploadResponse(finalResultString));
        handler.post(() -> resetState());
    }


    public static void resetState() {
    }

    /**
     * Runs on the main thread after an upload. It hides the spinner, and a JSON reply whose status
     * is "1" stores fileName in uploadedFileName and shows a shortened form of it. Any other
     * status is shown in a dialog and clears the label, and a reply that is not valid JSON,
     * including the "" left by a failed upload, shows the unknown error dialog and clears the
     * label.
     */
    private void parseUploadResponse(String response) {
        loadingImage.setVisibility(View.GONE);
        try {
            if (response ==null || response.length() < 0) {
                messageDialog=new MessageDialog(getActivity(),"Error", 2);
                messageDialog.show(getChildFragmentManager(),"pop");
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // On success without a fileName key, uploadedFileName keeps its previous value, so an
            // earlier upload's name would still be sent with the claim.
            if (status != null && status.equals("1")) {
                if (jsonObject.has("fileName")) {
                    uploadedFileName = jsonObject.getString("fileName");
                }
                try {
                    // Drops the first 10 characters of the server's name for display; for example,
                    // "1234567890bill.pdf" is shown as "bill.pdf". A name shorter than 10
                    // characters throws, which is caught, and the label keeps its previous text.
                    uploadImageText.setText(uploadedFileName.substring(10));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // The value of the status field itself is passed as the dialog text.
                messageDialog=new MessageDialog(getActivity(),jsonObject.getString("status"), 2);
                messageDialog.show(getChildFragmentManager(),"pop");
                uploadImageText.setText("");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The dialog needs the child fragment manager, so it is shown only while the fragment
            // is still attached; the upload may finish after the user has left the screen.
            if (isAdded()) {
                messageDialog=new MessageDialog(getActivity(),R.string.unknownError, 2);
                messageDialog.show(getChildFragmentManager(),"pop");
            }
            uploadImageText.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            if (isAdded()) {
                messageDialog=new MessageDialog(getActivity(),R.string.unknownError, 2);
                messageDialog.show(getChildFragmentManager(),"pop");
            }
        }

    }

    /**
     * Callback from the file selection listener: cancel, dismiss and progress events from the
     * picker are ignored here, and so is the multi-file callback below.
     */
    @Override
    public void onCancelled() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onProgress(int percent) {

    }

    @Override
    public void onFilesSelected(ArrayList files, boolean isPhoto, String source) {

    }

    /**
     * Single-file result from the picker. It builds a file URI from the path, shows the resolved
     * name, and starts the upload as an image or as a generic file depending on the name; when
     * there is no connection it returns after showing the name, without uploading.
     */
    @Override
    public void onFileSelected(String path, boolean firstFlag, boolean secondFlag, boolean thirdFlag, String message) {
        try {
            selectedFileUri = Uri.fromFile(new File(path));
            selectedFileName = AppUtils.getFileName(getActivity(), selectedFileUri);
            uploadImageText.setText(selectedFileName);
            // The split takes a regex, hence the escaped dot; "scan.v2.pdf" yields "pdf", and a
            // name with no dot yields the whole name as the extension.
            String[] nameParts = selectedFileName.split("\\.");
            String fileExtension = nameParts[nameParts.length - 1];
            Logger.debug("extension", fileExtension);
            if (AppUtils.showNoInternetDialog(getActivity())) return;
            // The check is on the lower-cased name: "IMG_01.JPEG" contains "jpeg" and is uploaded
            // as an image from the gallery, while "report.PDF" matches none of the five and is
            // uploaded as a file.
            if (!selectedFileName.toLowerCase().contains(".png") && !selectedFileName.toLowerCase().contains(".jpg")
                    && !selectedFileName.toLowerCase().contains("jpeg") && !selectedFileName.toLowerCase().contains("bmp")
                    && !selectedFileName.toLowerCase().contains("gif")) {
                startFileProcessing(fileKind, "gallery", fileExtension);
            } else {
                startFileProcessing(imageKind, "gallery", fileExtension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the date dialog for id 100, seeded with the date currently shown, or today when the
     * field is empty; any other id returns null. The caller shows the result under the tag "date",
     * which onCreateView uses to find it again after recreation.
     */
    public DialogFragment createDatePickerDialog(int id) {
        DialogFragment picker = null;
        Calendar cal = Calendar.getInstance();
        switch (id) {
            case 100:
                // AppUtils.parseDate must accept the text written by onDateSet and onCreateView,
                // or the dialog opens on the wrong date.
                if (!dateText.getText().toString().equals("")) {
                    cal.setTime(AppUtils.parseDate(dateText.getText().toString()));

                }
                // Calendar.MONTH is zero-based, which is the same numbering DatePicker uses, so
                // the value passes through unchanged.
                picker = new DatePickerFragment(
                        getActivity(),
                        dateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;

        }

        return picker;
    }

    /**
     * Offers three sources, each with a label from AppUtils.getImageSourceLabel: the positive
     * button opens the camera, the negative button the generic file picker, and the neutral button
     * the image gallery. Each source returns to onActivityResult, the camera with request code 100
     * and the other two with 200.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Photos are written under a named folder in the app-specific external Pictures
                // directory; onActivityResult rebuilds this same path, so both places must use the
                // same folder name.
                File file = new File(
                        getActivity().getApplicationContext().getExternalFilesDir(
                                Environment.DIRECTORY_PICTURES), "MyCustomApp");


                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                // The file name is random for each capture and is saved through
                // ImageUploader.saveImageName, because the camera result carries no path;
                // onActivityResult reads the name back to find the file.
                String tmpString = "MenaMe_";
                tmpString += AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), tmpString);
                File imagesTmp = new File(file.getPath() + File.separator + tmpString);


                // The output file is shared through FileProvider with the authority packageName +
                // ".provider", which has to match a provider declared for the app, otherwise
                // getUriForFile throws.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(),
                                getActivity().getApplicationContext().getPackageName() + ".provider", imagesTmp));
                // Asks the camera app to stay in portrait through an intent extra; whether the
                // camera honours this extra is up to that app.
                cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(cameraIntent, 100);
            }
        });

        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFilePicker();
            }
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);

                galleryIntent.setType("image/*");
                startActivityForResult(Intent.createChooser(galleryIntent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);

            }
        });

        AlertDialog alertDialog = builder.show();

        // Styling is applied after show(), since the dialog's buttons exist only once it is
        // displayed.
        AppUtils.styleDialog(alertDialog, getActivity());

    }


    /**
     * Shows the spinner, then runs the upload on a new single-thread executor. shutdown() only
     * stops new tasks, so the submitted upload still runs to the end and the thread exits
     * afterwards; parseUploadResponse hides the spinner again.
     */
    public void startFileProcessing(String isPhotoOrFile, String inputType, String fileExtension) {
        loadingImage.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> processSelectedFile(isPhotoOrFile, inputType, fileExtension));
        executor.shutdown();
    }


    /**
     * Before Android 13 it asks for storage access only when both write and read are missing, and
     * from 13 on only when all three media permissions are missing. If any one of them is already
     * granted, it skips the request and shows the image source dialog at once.
     */
    public void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            permissionLauncher.launch(PERMISSIONS_STORAGE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)) {
            // The answer comes back through permissionLauncher to handlePermissionResult, which
            // re-checks the permissions before showing the dialog.
            permissionLauncher.launch(mediaPermissions);
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Opens the system picker for openable content of any MIME type, and the result returns under
     * request code 200.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_LOCAL_ONLY asks the picker to list only content already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }


    /**
     * Restores the form after recreation using the keys written in onSaveInstanceState. The views
     * are assigned in onCreateView, which runs before this callback, so they are not null here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the expense type list from the saved bundle, so a restored form does not fetch
        // the types again; taps on the row then only toggle the list.
        if (savedInstanceState != null) {
            expenseTypeText.setText(savedInstanceState.getString("ExpenseTypeTxt"));
            dateText.setText(savedInstanceState.getString("dateTextView"));
            reasonEditText.setText(savedInstanceState.getString("reasonEdTextView"));
            uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));
            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");
            transactionType = savedInstanceState.getString("transactionInternalType");

            // The camera URI is saved only when it exists, so a missing key leaves the field null.
            if (savedInstanceState.getString("imageUri") != null)
                cameraImageUri = Uri.parse(savedInstanceState.getString("imageUri"));


            //retrieve systemCode ArrayList
            if (savedInstanceState.containsKey("expenseSystemCodes")) {
                expenseTypes = (ArrayList) savedInstanceState.getSerializable("expenseSystemCodes");
                LeaveActionAdapter adapter = new LeaveActionAdapter(expenseTypes, getActivity(), true);
                expenseTypeList.setAdapter(adapter);
                fitListHeightMax5(adapter, expenseTypeList);
            }

        }


    }

    /**
     * Handles three results. Request 1000 covers the all-files access screen on Android 11 and
     * later, 100 is the camera capture and 200 is the gallery or file picker. The stored locale is
     * applied first, because returning from another app can reset the language.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.applyStoredLocale(getActivity());
        if (requestCode == 1000) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Check if permission is granted after returning from settings
                if (Environment.isExternalStorageManager()) {
                    openFilePicker();
                } else {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // A cancelled capture returns a result other than RESULT_OK and is ignored, leaving the
        // earlier attachment in place.
        if (requestCode == 100 && resultCode == getActivity().RESULT_OK) {
            try {
                // Create the storage directory if it does not exist
                File mediaStorageDir = new File(
                        getActivity().getApplicationContext().getExternalFilesDir(
                                Environment.DIRECTORY_PICTURES), "MyCustomApp");

                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }


                // Rebuilds the photo path from the folder and the name saved before the camera was
                // launched; if the camera did not write the file, only a warning is logged.
                File utilimage =
                        new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                if (utilimage.exists()) {
                    cameraImageUri = Uri.fromFile(utilimage);
                    selectedFileUri = cameraImageUri;

                    try {
                        if (AppUtils.showNoInternetDialog(getActivity())) return;
                        // The label drops the first 10 characters of the saved image name, in the
                        // same way that parseUploadResponse shortens server names.
                        uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        startFileProcessing(imageKind, "camera", "jpg");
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

        // A null intent on RESULT_OK means no URI came back, so a toast is shown and nothing is
        // uploaded.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                Uri uri_value = data.getData();
                // Hands the picked URI and the SDK level to imagePicker, which was created with
                // this fragment as its FileSelectionListener. Any exception ends the branch
                // without a message.
                imagePicker.handleResult(uri_value, Build.VERSION.SDK_INT);
            } catch (Exception e) {
                return;
            }
        }
    }


    /**
     * On a configuration change the label is replaced with the file path of the last camera photo,
     * resolved from cameraImageUri.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        imagePath = AppUtils.getFilePathFromUri(cameraImageUri, getActivity());
        uploadImageText.setText(imagePath);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + imagePath);


    }


    /**
     * Inflates the form, reads the company settings and login values from LocalStore into fields
     * and into userData, binds every view and listener, and sets today as the default date. The
     * fields are filled here before any listener can use them, so the network calls and uploads
     * read the values loaded at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.financial_claim_request, container, false);
        // The picker gets the activity twice, once as the context and once as the host, and this
        // fragment as its listener for picked files.
        imagePicker = new ImagePicker(getActivity(), this, getActivity());
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        sessionStore = new LocalStore(getActivity());
        HashMap<String, String> setValue = sessionStore.getSettingsValues();

        // Missing stored values leave the settings fields null; they are then copied into userData
        // and into the request strings as they are.
        if (setValue != null) {
            companyCode = setValue.get("companyCode");
            branchCode = setValue.get("branchCode");
            serverUrl = setValue.get("urlSettings");
            sharedKey = setValue.get("sharedKey");
        }

        //get login values
        setValue = sessionStore.getLoginValues();

        if (setValue != null) {
            employeeCode = setValue.get("employeeCode");
            employeePassword = setValue.get("employeePassword");
        }

        // The credentials and server data are bundled here for ImageUploader, which takes them as
        // one object on every upload.
        userData = new UserData();

        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        LinearLayout expenseTypeLayout = (LinearLayout) rootView.findViewById(R.id.expensetypeLinearLayout);
        expenseTypeText = (CustomTextView) rootView.findViewById(R.id.ExpenseTypeTxt);
        expenseTypeList = (ListView) rootView.findViewById(R.id.expenseTypeListView);
        mandatoryAttachCheck = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        mandatoryReasonCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryReason);
        attachmentImage = (ImageView) rootView.findViewById(R.id.attachment_img);
        uploadImageLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);

        // Form options loaded under this code; submit reads isSoundEnabled from them to decide
        // whether an attachment is required regardless of the expense type.
        formConfig = SettingsStore.load(getActivity(), "1092");

        // The list sits inside a scrolling parent; asking the parent not to intercept touches lets
        // the list scroll on its own, and returning false lets the list still handle the touch
        // itself.
        expenseTypeList.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        expenseTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                String desc = "";
                // The item's value is either plain text or a JSON string carrying a "desc" field;
                // a value containing "desc" is parsed, and anything else is shown as it is.
                String actionValue = ((JSONItem) expenseTypes.get(position)).getValue();

                if (actionValue.contains("desc")) desc = RequestJsonParser.getDesc(actionValue);
                else desc = actionValue;

                // An empty description is shown as a single space, so the field's length is 1 and
                // the required check in submit treats a type as chosen.
                expenseTypeText.setText(desc.equals("") ? " " : desc);
                // The item's key, not its text, is what submit sends as expense_type.
                transactionType = ((JSONItem) expenseTypes.get(position)).getKey();
                expenseTypeList.setVisibility(View.GONE);

                // A value that RequestOptions.fromJson cannot parse yields null here, in which
                // case neither the attachment nor the reason is marked mandatory.
                selectedExpenseType = RequestOptions.fromJson(actionValue);
                if (selectedExpenseType != null && selectedExpenseType.isAttachment()) {
                    mandatoryAttachCheck.setVisibility(View.VISIBLE);
                    uploadImageLayout.setItAsMandatory(getActivity());
                } else {
                    mandatoryAttachCheck.setVisibility(View.INVISIBLE);
                    uploadImageLayout.setItAsSecondary(getActivity());
                }

                if (selectedExpenseType != null && selectedExpenseType.isNotes())
                    mandatoryReasonCheck.setVisibility(View.VISIBLE);
                else mandatoryReasonCheck.setVisibility(View.INVISIBLE);

            }
        });

        // The first tap fetches the expense types, system code type 238, and opens the list when
        // they arrive. After that, each tap only shows or hides the list that was already loaded.
        expenseTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The no-connection check returns before the spinner is shown, so a tap while
                // offline does nothing else.
                if (AppUtils.showNoInternetDialog(getActivity())) return;
                if (expenseTypes == null) {
                    String key1 = serverUrl;
                    // The parameters are built as one query-style string and encrypted as a whole,
                    // rather than being sent as separate fields.
                    String enteredString = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
                            + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&systemCodeType=238&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                    // A new random key is made for each request; the same encoded key is passed in
                    // both of the first two arguments, followed by the AES-encrypted parameters,
                    // the company code and the server address.
                    String enc1 = AppUtils.generateRandomAlphanumeric();
                    String enc2 = AppUtils.encryptAes(enteredString, enc1);
                    String secureUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

                    loadingImage.setVisibility(View.VISIBLE);
                    // The call runs asynchronously; Retrofit delivers onFailure and onResponse on
                    // the main thread on Android, which lets them touch views directly.
                    ApiClient.createRoutes(getContext(),secureUrl).getSystemCodeTypesAPI(ParamEncoder.encode(enc1), ParamEncoder.encode(enc1), enc2, companyCode, secureUrl).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {

                            // On failure expenseTypes stays null, so the next tap on the row tries
                            // the fetch again.
                            loadingImage.setVisibility(View.GONE);
                            t.printStackTrace();
                            if (isAdded()) {
                                try {
                                    messageDialog=new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
                                    messageDialog.show(getChildFragmentManager(),"pop");
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onResponse(Call call, Response response) {

                            loadingImage.setVisibility(View.GONE);

                            try {
                                JsonParser jsonHelper = new JsonParser();
                                // The response body is read as a String and parsed into JSONItem
                                // entries. A parse error is caught below, leaving the list
                                // unchanged and expenseTypes not updated.
                                expenseTypes = jsonHelper.parseMixedItems(new JSONObject((String) response.body()));

                                LeaveActionAdapter adapter = new LeaveActionAdapter(expenseTypes, getActivity(), true);
                                expenseTypeList.setAdapter(adapter);
                                fitListHeightMax5(adapter, expenseTypeList);


                                // The list is shown or hidden here rather than always shown, so
                                // the reply gives the same result as a tap made after loading.
                                if (expenseTypeList.getVisibility() == View.GONE) {
                                    expenseTypeList.setVisibility(View.VISIBLE);
                                } else {
                                    expenseTypeList.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    if (expenseTypeList.getVisibility() == View.GONE) {
                        expenseTypeList.setVisibility(View.VISIBLE);
                    } else {
                        expenseTypeList.setVisibility(View.GONE);
                    }
                }
            }
        });

        // This in-memory date picker is never added to the layout; it is updated only in
        // onDateSet.
        datePicker = new CustomDatePicker(getActivity());
        LinearLayout dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
        dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);
        // The date field starts at today's date, formatted in the same way as a picked date.
        Calendar cal = Calendar.getInstance();
        final Date date = new Date();
        cal.setTime(date);
        dateText.setText(DateFormatter.localize(AppUtils.formatDate(cal)));
        // The dialog is shown under the tag "date", which is the tag looked up after recreation to
        // reattach the listener.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDatePickerDialog(100).show(getChildFragmentManager(), "date");
            }
        });

        // From Android 6 (M) on, runtime permissions are checked first; on older versions the
        // source dialog opens at once.
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission(getActivity());
                } else {
                    showImageSourceDialog();
                }
            }
        });


        // A DatePickerFragment restored by the child fragment manager still points at the listener
        // of the previous instance; giving it this instance's dateSetListener makes a date picked
        // after rotation reach the current views.
        if (savedInstanceState != null) {
            DatePickerFragment fragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");
            if (fragment != null) {
                fragment.setDateSetListener(dateSetListener);
            }
        }


        amountEditText = (CustomEditTextView2) rootView.findViewById(R.id.amountTxt);
        // The keyboard allows digits and a decimal point only; the text is still sent exactly as
        // typed.
        amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The amount watcher has no container, so it resets the border on the amount view's own
        // parent.
        amountEditText.addTextChangedListener(new BorderResetWatcher(amountEditText));


        reasonEditText = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);

        expenseTypeText.addTextChangedListener(new BorderResetWatcher(expenseTypeText, expenseTypeLayout));
        dateText.addTextChangedListener(new BorderResetWatcher(dateText, dateLayout));

        LinearLayout reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
        // These two watchers are created once and added only during submit, when the matching
        // field is required, so their borders reset only after a failed check.
        final BorderResetWatcher uploadImageWatcher = new BorderResetWatcher(uploadImageText, uploadImageLayout);
        final BorderResetWatcher reasonWatcher = new BorderResetWatcher(reasonEditText, reasonLayout);

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submit is ignored while an earlier one is in flight or while a message dialog
                // is showing.
                if (canSubmit && !(messageDialog != null && messageDialog.isVisible())) {
                    canSubmit = false;

                    boolean error = false;
                    // Each required field is checked separately and error only goes from false to
                    // true, so every missing field gets a red border in one pass instead of
                    // stopping at the first.
                    if (expenseTypeText.getText().length() == 0) {
                        ((ViewGroup) expenseTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                        error = true;
                    } else {
                        ((ViewGroup) expenseTypeLayout.getParent())
                                .setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                    if (dateText.getText().length() == 0) {
                        ((ViewGroup) dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                        error = true;
                    } else {
                        ((ViewGroup) dateLayout.getParent())
                                .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // The amount check marks AmountLinearLayout itself, while the type and date
                    // checks mark the parent of their layout.
                    LinearLayout amountLayout = (LinearLayout) rootView.findViewById(R.id.AmountLinearLayout);
                    if (amountEditText.getText().length() == 0) {
                        amountLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        error = true;
                    } else {
                        amountLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    try {
                        if (selectedExpenseType != null && selectedExpenseType.isAttachment()) {
                            // Removing the watcher before adding it keeps exactly one instance
                            // attached across repeated submits.
                            uploadImageText.removeTextChangedListener(uploadImageWatcher);
                            uploadImageText.addTextChangedListener(uploadImageWatcher);
                            // The check uses uploadedFileName, which is set only after a
                            // successful upload, not the label text, so a file that was picked but
                            // failed to upload still fails the check.
                            if (uploadedFileName.trim().length() == 0) {
                                ((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                                error = true;
                            } else {
                                ((ViewGroup) uploadImageLayout.getParent())
                                        .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            }
                        }
                        // This second check requires an attachment whenever the form options
                        // enable it, whatever the chosen type's options say.
                        if (formConfig.isSoundEnabled()) {
                            uploadImageText.removeTextChangedListener(uploadImageWatcher);
                            uploadImageText.addTextChangedListener(uploadImageWatcher);
                            if (uploadedFileName.trim().length() != 0) {
                                ((ViewGroup) uploadImageLayout.getParent())
                                        .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                ((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                                error = true;
                            }
                        }

                    } catch (Exception e) {
                        ((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                        error = true;

                    }

                    // A reason is required only when the chosen type's options set isNotes; blank
                    // text made of spaces fails the trimmed check.
                    try {

                        if (selectedExpenseType != null && selectedExpenseType.isNotes()) {

                            reasonEditText.removeTextChangedListener(reasonWatcher);
                            reasonEditText.addTextChangedListener(reasonWatcher);
                            if (reasonEditText.getText().toString().trim().length() != 0) {
                                reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

                                error = true;
                            }
                        }
                    } catch (Exception e) {
                        reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

                        error = true;
                    }

                    // A failed check shows the required-fields message and re-enables submit, so
                    // the user can fix the fields and try again.
                    if (error) {
                        messageDialog=new MessageDialog(getActivity(),ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(),"pop");

                        canSubmit = true;

                    } else {
                        Calendar cal = Calendar.getInstance();
                        final Date date = new Date();
                        cal.setTime(date);

                        Calendar toDateCalenderVar = Calendar.getInstance();
                        toDateCalenderVar.set(Calendar.YEAR, year);
                        toDateCalenderVar.set(Calendar.MONTH, month);
                        toDateCalenderVar.set(Calendar.DAY_OF_MONTH, day);

                        // When there is no connection, submit is re-enabled before returning,
                        // otherwise the button would stay blocked.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            canSubmit = true;
                            return;
                        }
                        // A failure while reading or sanitizing the reason leaves it as "", and
                        // the claim is still sent.
                        String reasonEditText_value = "";
                        try {
                            reasonEditText_value = reasonEditText.getTextValue();
                            reasonEditText_value = TextSanitizer.sanitize(reasonEditText_value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The request date is taken from the displayed text, which was already
                        // passed through localize once when it was set, rather than from the day,
                        // month and year fields.
                        String requestDate = DateFormatter.localize(dateText.getText().toString());

                        expenseTypeText.getText().toString();

                        String amount_value = amountEditText.getText().toString();

                        // transaction_date is always today's date, while request_date is the date
                        // the user picked; the amount goes in as typed, and Attachment is the
                        // server's upload name, which is empty when nothing was uploaded.
                        String enteredString = getResources().getString(R.string.language)
                                + "&companyCode=" + companyCode
                                + "&branchCode=" + branchCode
                                + "&sharedKey=" + sharedKey
                                + "&employeeCode=" + employeeCode
                                + "&password=" + employeePassword
                                + "&transaction_date=" + DateFormatter.localize(AppUtils.formatDate(cal))
                                + "&request_date=" + requestDate
                                + "&amount=" + amount_value
                                + "&expense_type=" + transactionType
                                + "&transactionDescripttion=" + reasonEditText_value
                                + "&sourceChannel=" + AppConstants.platform
                                + "&Attachment=" + uploadedFileName + "&return=2";

                        String key1 = serverUrl;
                        // canSubmit stays false until submitFinancialClaim's callback sets it
                        // back.
                        submitFinancialClaim(enteredString);
                    }
                }

            }
        });

        // Taps on the empty form background or on the scroll area close the expense list and hide
        // the keyboard.
        onSetup();
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expenseTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expenseTypeList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
            }
        });

        return rootView;
    }

    /**
     * Clears a field's red border as soon as the watched text becomes non-blank. Text that is
     * emptied again does not bring the red border back; only the next submit does that.
     */
    public class BorderResetWatcher implements TextWatcher {

        public CustomTextView dateView;
        public CustomEditTextView2 amountView;
        public CustomEditTextView reasonView;
        public LinearLayout containerLayout;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int startIndex, int before, int count) {
        }

        /**
         * Used for the type, date and upload labels, which are all CustomTextView; the container's
         * parent gets the reset border.
         */
        public BorderResetWatcher(CustomTextView dateView, LinearLayout containerLayout) {
            this.dateView = dateView;
            this.containerLayout = containerLayout;
        }

        public BorderResetWatcher(CustomEditTextView reasonView, LinearLayout containerLayout) {
            this.reasonView = reasonView;
            this.containerLayout = containerLayout;
        }

        /**
         * Used only for the amount field; containerLayout stays null, and afterTextChanged uses
         * that to choose amountView's parent.
         */
        public BorderResetWatcher(CustomEditTextView2 amountView) {
            this.amountView = amountView;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int startIndex, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Whitespace alone does not count as input, matching the trimmed checks in submit.
            if (text.toString().trim().length() > 0) {
                if (containerLayout != null)
                    ((ViewGroup) containerLayout.getParent())
                            .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                else
                    ((ViewGroup) amountView.getParent())
                            .setBackground(getResources().getDrawable(R.drawable.salary_year_border));
            }
        }
    }

    /**
     * Older permission callback for request code 1, separate from the launcher flow; only the
     * first entry in grantResults is checked before showing the source dialog.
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
     * Writes the form state under the same keys that onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        /*
            This method will save the user input in the edit text fields when screen orientation is changed.
            And then the data is retrieved in @onActivityCreated method.
         */
        savedInstanceState.putString("ExpenseTypeTxt", expenseTypeText.getText().toString());
        savedInstanceState.putString("dateTextView", dateText.getText().toString());
        savedInstanceState.putString("reasonEdTextView", reasonEditText.getText().toString());
        savedInstanceState.putString("uploadImageTextView", uploadImageText.getText().toString());

        savedInstanceState.putInt("day", day);
        savedInstanceState.putInt("month", month);
        savedInstanceState.putInt("year", year);

        savedInstanceState.putString("transactionInternalType", transactionType);

        // A null camera URI is not written, and a missing key restores as null.
        if (cameraImageUri != null)
            savedInstanceState.putString("imageUri", cameraImageUri.toString());

        //save systemCode ArrayList
        if (expenseTypes != null)
            savedInstanceState.putSerializable("expenseSystemCodes", expenseTypes);

    }


    /**
     * Encrypts the full parameter string with a new random key and posts it to the claim endpoint
     * in the same way as the expense type fetch. Every outcome hides the spinner and sets
     * canSubmit back to true.
     */
    public final void submitFinancialClaim(String requestParams) {
        String enc1 = AppUtils.generateRandomAlphanumeric();
        String enc2 = AppUtils.encryptAes(requestParams, enc1);
        // The address is read from the stored settings at the time of the call, not from the
        // serverUrl field.
        String secureUrl = (String) sessionStore.getSettingsValues().get("urlSettings");


        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(),secureUrl).finiancialClaimRequestsAPI(ParamEncoder.encode(enc1), ParamEncoder.encode(enc1), enc2, companyCode, secureUrl).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // The button is re-enabled even when the fragment is detached, so a later instance
                // of the form is not blocked.
                canSubmit = true;

                if (isAdded()) {
                    try {
                        messageDialog=new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(),"pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) {

                loadingImage.setVisibility(View.GONE);

                try {
                    // The body is cast to a String, so the API route has to deliver raw text; any
                    // other body type throws and ends in the catch below.
                    String jsonResponse = (String) response.body();
                    JSONObject responseObj = new JSONObject(jsonResponse);

                    // getInt also accepts a numeric string such as "1". A missing status or
                    // message throws and ends in the catch below, which shows the unknown error.
                    int status = responseObj.getInt("status");
                    String message = responseObj.getString("message");

                    // The server's message is shown in both cases; only the dialog type passed to
                    // MessageDialog differs between a status of 1 and any other status.
                    if (status == 1) {

                        messageDialog=new MessageDialog(getActivity(),message, 14);
                        messageDialog.show(getChildFragmentManager(),"pop");
                    } else {
                        messageDialog=new MessageDialog(getActivity(),message, 2);
                        messageDialog.show(getChildFragmentManager(),"pop");
                    }
                    // Reached only after a parsed response; a network failure or a parse error
                    // sets canSubmit back in its own handler.
                    canSubmit = true;

                } catch (Exception e) {
                    // This path also covers a null body, because new JSONObject(null) throws.
                    e.printStackTrace();
                    canSubmit = true;
                    if (isAdded()) {
                        messageDialog=new MessageDialog(getActivity(),R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(),"pop");
                    }
                }

            }
        });

    }

}
