/*
 * Runs a dialog form that collects one trip expense: date, expense type, destination, amount,
 * notes and an attached image or file. onCreateView reads company settings and login values from
 * LocalStore into a UserData object. That object and those values serve both the attachment upload
 * and the encrypted system-code request that fills the expense-type list. Attachments arrive from
 * a camera capture (request 100), a file or image picker (request 200, handed to ImagePicker,
 * which has this fragment as its listener) or a crop result. Each is uploaded on a one-off
 * background thread, and the server's file name is kept in fileName. On submit, validateForm
 * builds an Expenses object and returnExpenses passes it to the target fragment's
 * onActivityResult, then closes the dialog.
 */
package app.expenses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.BusinessTrip;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.bean.Expenses;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.adapter.DestinationAdapter;
import app.adapter.LeaveActionAdapter;
import app.base.BaseFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.DateUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click, list item, touch and file-selection listener, so each handler has to tell
 * its sources apart by view id or by the list's id.
 */
public class AddExpensesFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, FileSelectionListener {
    /**
     * Set only after a camera capture is found on disk; it is saved under "imageUri" and read back
     * in onConfigurationChanged to refresh the attachment label.
     */
    public Uri cameraUri = null;

    /**
     * Created on the upload worker thread but bound to the main looper, so the runnables it posts
     * touch views on the UI thread.
     */
    public Handler handler;
    public ImageView loadingImageView;
    public String sharedKey;
    /**
     * Filled from the stored settings and login maps in onCreateView; a missing map leaves its
     * fields null. They are also pasted into the system-code query string.
     */
    public String companyCode, employeeCode, employeePassword, branchCode, urlSettings;
    /**
     * Holds only the most recent message popup; each new popup replaces the reference.
     */
    public com.fenrevan.android.mename.custom.MessageDialog customPopUpDialog;
    /**
     * Code type of the list being loaded; only "115" (expense types) leads to a network request.
     */
    public String systemCodeType = "";
    public UserData userData;
    public LocalStore sessionManager;
    public ImagePicker imageHandler;
    // upload image part
    public String imageType = "image", fileType = "file";
    /**
     * Holds the selected file's display name from getFileNameFromPath, not just its extension; the
     * extension is cut from it after the last dot.
     */
    public String fileExtension = "";
    /**
     * Name returned by the server after a successful upload; it stays empty until then and is
     * copied into Expenses by validateForm.
     */
    public String fileName = "";
    /**
     * Raw list of Destination items from the arguments or saved state; an item's index plus one
     * becomes the multi-trip serial.
     */
    public ArrayList destinations;
    public Destination selectedDestination;
    public LinearLayout expensesTypeLayout;
    public LinearLayout destinationLayout;
    public LinearLayout fromDateLayout;
    public CustomLinyearRoundImageSecondary ticketStartDateLayout;
    public CustomTextView expensesTypeText;
    public CustomTextView destinationText;
    public CustomTextView dateText;
    public ListView expensesTypeListView;
    public ListView destinationListView;
    /**
     * Written only in onConfigurationChanged, from the camera URI.
     */
    public String uploadImagePath;
    /**
     * Result of the last validateForm call, sent back by returnExpenses.
     */
    public Expenses expenses;
    public CustomTextView uploadImageTxt;
    public Uri selectedUri;
    public CustomEditTextView2 amountEditText;
    public LinearLayout amountLayout;
    public CustomEditTextView reasonEditText;
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    /**
     * JSONItem list from the system-code request; while it is null, opening the type dropdown
     * triggers a fetch, and once loaded the list is shown again without a new request.
     */
    public ArrayList expensesTypes;
    /**
     * One-based position of the chosen destination, or -1 when none is chosen; picking the third
     * list item gives 3.
     */
    public int multiTripSerial = -1;
    /**
     * Registered in a field initializer because registerForActivityResult has to be called before
     * the fragment is started; grants come back through onPermissionsResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionsResult(result));
    /**
     * Also reattached in onCreateView to a "fromdate" picker restored after recreation, so the
     * restored picker writes into this instance's date text.
     */
    public DatePickerCallbacks.DateSetListener fromDateSetListener =
            new DatePickerCallbacks.DateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based as DatePicker delivers it; turning it into display
                    // text is left to DateUtils.formatDate.
                    dateText.setText(
                            DateUtils.formatDate(year, monthOfYear, dayOfMonth));
                }
            };
    /**
     * Permission set asked for below Android 13 (TIRAMISU).
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Granular media permissions asked for on Android 13 and above.
     */
    public static String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Inflated form layout, kept so onConfigurationChanged can look up views again.
     */
    public View rootView;


    /**
     * Runs on the executor thread and picks the upload routine. A camera image goes through
     * uploadImageJpg with the flag true. A gallery image goes through uploadImageWithFallback with
     * the caller's extension. Any other file goes through uploadProfileImage with the text after
     * the last dot of fileExtension, so "report.v2.pdf" gives "pdf". If no branch matches or the
     * upload throws, result stays "" and is still posted.
     */
    private void uploadImageInBackground2(String fileType, String imageLoc, String extension) {
        // A main-looper Handler lets this worker thread hand the result back to the UI thread.
        handler = new Handler(Looper.getMainLooper());
        String result = "";
        try {
            if (fileType.equals(imageType) && imageLoc.equals("camera"))
                result = ImageUploader.uploadImageJpg(selectedUri, getActivity(), urlSettings, userData, true);
            else if (fileType.equals(imageType) && imageLoc.equals("gallery"))
                result = ImageUploader.uploadImageWithFallback(selectedUri, getActivity(), urlSettings, userData, false, extension);
            else if (fileType.equals(this.fileType))
                result = ImageUploader.uploadProfileImage(selectedUri, getActivity(), urlSettings, userData, fileExtension.substring(fileExtension.lastIndexOf(".") + 1));


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into an effectively final local so the lambda below can capture it.
        String finalResult = result;
        // handleUploadResponse changes views, so it must run on the main thread rather than here.
        handler.post(() -> handleUploadResponse(finalResult));
        handler.post(() -> {
        });
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AddExpensesFragment() {
    }

    /**
     * Checks every permission in the version's set through hasPermissions instead of reading the
     * result map, so a denial of either permission in the pair leaves the picker closed.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        // show the image picker once the needed permissions are granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(mediaPermissions))
            showImagePickerDialog();
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && hasPermissions(storagePermissions))
            showImagePickerDialog();
    }

    /**
     * Parses the upload reply as JSON. A status of "1" keeps the server's file name and shows it
     * on the label. Any other status text is shown as the popup message itself, and the label is
     * cleared. An empty string from a failed upload makes JSONObject throw, which leads to the
     * unknown-error popup and a cleared label.
     */
    private void handleUploadResponse(String r) {
        // Hidden first so the spinner goes away on every outcome.
        loadingImageView.setVisibility(View.GONE);
        String response = r;
        try {
            if (response != null && response.length() >= 0) {
                JSONObject jsonObject = new JSONObject(response);

                String status = jsonObject.getString("status");
                if (status.equals("1")) {
                    // When the reply has no fileName, the name from an earlier upload stays in
                    // place.
                    if (jsonObject.has("fileName"))
                        fileName = jsonObject.getString("fileName");
                    try {
                        // Shows the name from index 10 onward; a name shorter than that throws,
                        // the exception is caught, and the label keeps its old text.
                        uploadImageTxt.setText(fileName.substring(10));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The status string itself becomes the popup text.
                    customPopUpDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), status, 2);
                    customPopUpDialog.show(
                            getChildFragmentManager(), "pop");
                    uploadImageTxt.setText("");
                }
            } else {
                customPopUpDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), "Error", 2);
                customPopUpDialog.show(
                        getChildFragmentManager(), "pop");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The upload may finish after the fragment has been detached, and
            // getChildFragmentManager throws in that case, so the popup is shown only while the
            // fragment is added.
            if (isAdded()) {
                customPopUpDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), R.string.unknownError, 2);
                customPopUpDialog.show(
                        getChildFragmentManager(), "pop");
            }
            uploadImageTxt.setText("");
        } catch (Exception e) {
            // Guards the popup itself, so a failure while showing it is swallowed rather than
            // thrown on the UI thread.
            try {
                e.printStackTrace();
                if (isAdded()) {
                    customPopUpDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), R.string.unknownError, 2);
                    customPopUpDialog.show(
                            getChildFragmentManager(), "pop");
                }
            } catch (Exception e1) {

            }

        }

    }

    /**
     * Offers three sources with labels from AppUtils.getImageSourceLabel indexes 1 to 5. The
     * positive button opens the camera (request 100), the negative button opens a picker for any
     * local file (request 200), and the neutral button opens an image-only chooser (also request
     * 200). Both pick paths share 200, so onActivityResult treats them the same way.
     */
    public void showImagePickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        String cameraLabel = AppUtils.getImageSourceLabel(getActivity(), 1);
        builder.setMessage(cameraLabel);
        // Positive button - select from camera
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Capture target is a subfolder of the app's external pictures directory; if
                // mkdirs fails, this is only logged and the capture still goes ahead.
                File storageDir = getActivity().getApplicationContext().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES);
                File _path = new File(storageDir, "MyCustomApp");
                if (!_path.exists() && !_path.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                // The random name is stored through saveImageName because the camera writes to the
                // output URI rather than returning the image. onActivityResult rebuilds the same
                // path from the stored name.
                String name = "Camera_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), name);
                File imageFile = new File(_path.getPath() + File.separator + name);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // FileProvider URI with the authority packageName + ".provider"; this must match
                // the provider authority configured for the app, or getUriForFile throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", imageFile));
                // Extra asking the camera app for portrait orientation; whether it is honoured
                // depends on that app.
                intent.putExtra("android.intent.extra.screenOrientation", Configuration.ORIENTATION_PORTRAIT);
                startActivityForResult(intent, 100);
            }
        });

        // Negative button - pick any local file
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }

        });
        // Neutral button - select from gallery
        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Create an intent to pick an image
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*"); // Specify the type of files to pick

                // Start the intent for result
                startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
            }
        });
        // Styling is applied to the dialog that show() returns, so it affects the dialog actually
        // on screen.
        AppUtils.styleDialog(builder.show(), getActivity());
    }

    /**
     * Needs a target fragment and an expenses object already built by validateForm. It calls the
     * target's onActivityResult directly with RESULT_OK and the "expenses" extra, then closes this
     * dialog.
     */
    public final void returnExpenses() {
        Intent intent = new Intent();
        intent.putExtra("expenses", expenses);

        Fragment targetFragment = getTargetFragment();
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        requireDialog().dismiss();
    }

    /**
     * Shows the spinner and starts a fresh single-thread executor for each upload. shutdown()
     * right after execute lets the queued task finish before the thread ends. Two quick selections
     * therefore upload on two separate threads.
     */
    public void uploadImageInBackground(String fileType, String imageLoc, String extension) {
        loadingImageView.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadImageInBackground2(fileType, imageLoc, extension));
        executor.shutdown();
    }

    /**
     * Below Android 13, the request is launched only when both read and write storage are denied.
     * On 13 and above, it is launched only when images, audio and video are all denied. In every
     * other case the picker opens at once, so one granted permission of a set is enough to skip
     * the request.
     */
    public void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(storagePermissions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(mediaPermissions);
        } else {
            showImagePickerDialog();
        }
    }

    /**
     * Asks for any MIME type, openable and local-only content; the result comes back under request
     * 200, the same as the image chooser.
     */
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    /**
     * Runs after onCreateView, so the restored texts here override the defaults set there, such as
     * today's date. It sizes the dialog to 95% of the screen width in portrait or 80% in
     * landscape, and 80% of the height. On a 1080x2340 portrait screen that is 1026x1872. Lists
     * restored from state are reinstalled with fresh adapters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            dateText.setText(savedInstanceState.getString("fromDateTextView"));
            expensesTypeText.setText(savedInstanceState.getString("expensesTypeTextView"));
            destinationText.setText(savedInstanceState.getString("destinationTextView"));
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = requireDialog().getWindow();
        layoutParams.copyFrom(window.getAttributes());

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Set the dialog size based on orientation and screen dimensions
        int width;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Use 95% of the screen width in portrait orientation
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        } else {
            // Use 80% of the screen width in landscape orientation
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        }
        // Height is 80% of the screen in both orientations.
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        requireDialog().getWindow().setLayout(width, height);
        // Restoring expensesTypes also lets loadSystemCodeType show the list without fetching it
        // again.
        if (savedInstanceState != null && savedInstanceState.containsKey("expensTypeSystemCodes")) {
            expensesTypes = (ArrayList) savedInstanceState.getSerializable("expensTypeSystemCodes");
            LeaveActionAdapter adapter = new LeaveActionAdapter(expensesTypes, getActivity(), true);
            expensesTypeListView.setAdapter(adapter);
            UserSettingsFragment.fitListViewHeight(adapter, expensesTypeListView);
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("destinationsList")) {
            destinations = (ArrayList) savedInstanceState.getSerializable("destinationsList");
            DestinationAdapter adapter = new DestinationAdapter(destinations, getActivity());
            destinationListView.setAdapter(adapter);
            UserSettingsFragment.fitListViewHeight(adapter, destinationListView);
        }
    }

    /**
     * Reapplies the stored locale first, then handles each request code in turn. 1000 is all-files
     * access, 100 is the camera, the crop code is a cropped image and 200 is a picked file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.applyStoredLocale(getActivity());
        // Not chained with else-if, so a 1000 result also passes through the later checks, which
        // do not match it.
        if (requestCode == 1000) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    // Permission granted
                    openGallery();
                } else {
                    // Permission not granted
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            try {
                File storageDir = getActivity().getApplicationContext().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES);
                File _path = new File(storageDir, "MyCustomApp");
                if (!_path.exists() && !_path.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }
                // Rebuilds the exact path from the name saved before the camera was launched.
                File imageFile = new File(_path.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                if (imageFile.exists()) {
                    cameraUri = Uri.fromFile(imageFile);
                    selectedUri = cameraUri;
                    try {
                        // When the no-internet dialog is shown, the method returns before the
                        // label and the upload; the captured file stays on disk.
                        if (AppUtils.showNoInternetDialog(getActivity()))
                            return;
                        // Label drops the first ten characters of the stored name; a stored
                        // "Camera_abc123.jpg" would show "123.jpg".
                        uploadImageTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        uploadImageInBackground(imageType, "camera", "jpg");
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
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }


        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                selectedUri = result.getUri();
                try {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    uploadImageTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
                    uploadImageInBackground(imageType, "camera", "jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
        }
        // A picked URI goes to ImagePicker. Selections then come back through the
        // FileSelectionListener callbacks such as onFileSelected.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                imageHandler.handleResult(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The destination list is already filled in onCreateView, so opening it only changes
     * visibility. The expense-type list may need a fetch first, so it goes through
     * loadSystemCodeType("115"). Submit returns the expense only when validateForm passes, and
     * otherwise shows the required-fields popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                requireDialog().dismiss();
                break;
            case R.id.destinationLinearLayout:
                destinationListView.setVisibility(View.VISIBLE);
                break;
            case R.id.expensesLinearLayout:
                loadSystemCodeType("115");
                break;
            case R.id.submitButton:
                if (validateForm()) {


                    returnExpenses();
                } else {
                    customPopUpDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);

                    customPopUpDialog.show(
                            getChildFragmentManager(), "pop");
                }
                break;
            case R.id.button_next:
                BusinessTrip tempBusinessTrip = new BusinessTrip();


                break;
        }
    }

    /**
     * Called only when the host activity handles configuration changes itself; otherwise the
     * fragment is recreated and goes through onSaveInstanceState. It looks up the label view again
     * and sets it to the file path of the camera URI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // update text line
        Logger.info("onConfigurationChanged", "onConfigurationChanged");
        uploadImagePath = AppUtils.getFilePathFromUri(cameraUri, getActivity());
        uploadImageTxt = rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageTxt.setText(uploadImagePath);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImagePath);


    }

    /**
     * Builds the form and wires every listener. It reads the destinations argument and the session
     * values, sets today's date as the default and reattaches a restored date picker's listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature has to be called before the dialog gets its content view, which
        // happens after onCreateView.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.form_add_expenses, container, false);
        // The picker is given this fragment as its listener, which is how onFileSelected gets
        // called.
        imageHandler = new ImagePicker(getActivity(), this, getActivity());
        amountEditText = rootView.findViewById(R.id.expensesAmount);
        amountLayout = rootView.findViewById(R.id.LinearLayoutAmount);
        loadingImageView = rootView.findViewById(R.id.loadingImageView);
        reasonEditText = rootView.findViewById(R.id.resonEdtTxt);
        LinearLayout reasonLyout = rootView.findViewById(R.id.LinearLayout_reason);
        DisabledTextView tvHeader = rootView.findViewById(R.id.tvHeader2);
        String dictionaryKey = getResources().getString(R.string.dic_add_expenses);
        String addCompanyAction = getResources().getString(R.string.add_expenses);
        // Header text comes from the language dictionary, with the string resource as the
        // fallback.
        tvHeader.setText(LanguageManager.getInstance().translate(dictionaryKey, addCompanyAction));

        // A destinations argument of the wrong type is replaced by an empty list. Without any
        // arguments, destinations stays null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            try {
                destinations = (ArrayList) bundle.getSerializable("destinationsList");
            } catch (Exception e) {
                destinations = new ArrayList();
                e.printStackTrace();
            }
        }
        sessionManager = new LocalStore(getActivity());
        HashMap<String, String> settings = sessionManager.getSettingsValues();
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
        // Gathers the server URL, company, branch, key and employee credentials that ImageUploader
        // needs for each upload.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        // upload
        uploadImageTxt = rootView.findViewById(R.id.uoloadImageTxt);
        expensesTypeListView = rootView.findViewById(R.id.expensesTypeListView);
        expensesTypeLayout = rootView.findViewById(R.id.expensesLinearLayout);
        expensesTypeLayout.setOnClickListener(this);
        fromDateLayout = rootView.findViewById(R.id.Pop_fromDateLinearLayout);
        ticketStartDateLayout = rootView.findViewById(R.id.Pop_ticketStartDateLinearLayout);
        expensesTypeText = rootView.findViewById(R.id.expensesTypeTextView);
        destinationText = rootView.findViewById(R.id.destinationTextView);
        destinationListView = rootView.findViewById(R.id.destinationListView);
        destinationLayout = rootView.findViewById(R.id.destinationLinearLayout);
        CustomButtonView submitButton = rootView.findViewById(R.id.submitButton);
        CustomButtonView cancelButton = rootView.findViewById(R.id.cancelButton);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        expensesTypeLayout.setOnClickListener(this);
        expensesTypeListView.setOnItemClickListener(this);
        // Both dropdown lists use onTouch so they can scroll inside the form's scroll view.
        expensesTypeListView.setOnTouchListener(this);
        destinationLayout.setOnClickListener(this);
        destinationListView.setOnItemClickListener(this);
        destinationListView.setOnTouchListener(this);
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDatePicker(1).show(
                        AddExpensesFragment.this.getChildFragmentManager(), "fromdate");
            }
        });
        dateText = rootView.findViewById(R.id.dateTxt);
        // Excluded from the parent's automatic state save; its text is saved and restored by hand
        // under "fromDateTextView".
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Defaults to today, built from a Calendar set to the current time.
        dateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));

        // Each watcher clears the error border that validateForm draws as soon as its field gets
        // text.
        dateText.addTextChangedListener(new FieldErrorWatcher(dateText, fromDateLayout));
        expensesTypeText.addTextChangedListener(new FieldErrorWatcher(expensesTypeText, expensesTypeLayout));
        destinationText.addTextChangedListener(new FieldErrorWatcher(destinationText, destinationLayout));
        // A date picker shown before recreation is found by its "fromdate" tag and pointed at this
        // instance's listener.
        if (savedInstanceState != null) {

            DatePickerFragment fromDateFragment =
                    (DatePickerFragment) getChildFragmentManager()
                            .findFragmentByTag("fromdate");
            if (fromDateFragment != null) {
                fromDateFragment.setDateSetListener(fromDateSetListener);
            }
        }
        View parentId = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollFormId = rootView.findViewById(R.id.scroll);
        // Tapping the form background closes both dropdowns and the keyboard.
        parentId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDropdowns();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        scrollFormId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDropdowns();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        uploadImageLayout = rootView.findViewById(R.id.uoloadImageLinearLayout);
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6 (M), storage access is a runtime permission, so the click goes
                // through requestStoragePermission; older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestStoragePermission(getActivity());
                else
                    showImagePickerDialog();
            }
        });
        // The destination adapter is built once here from the argument list; opening the dropdown
        // later only shows it.
        DestinationAdapter adapter = new DestinationAdapter(destinations, getActivity());
        destinationListView.setAdapter(adapter);
        UserSettingsFragment.fitListViewHeight(adapter, destinationListView);
        return rootView;
    }

    /**
     * For an expense type, the value becomes the text and the key, parsed as an int, becomes the
     * tag, so keys must be numeric. For a destination, the text is "from - to", and both the tag
     * and multiTripSerial get position + 1. Either way the lists are closed afterward.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.expensesTypeListView) {
            expensesTypeText.setText(((JSONItem) expensesTypes.get(position)).getValue());
            expensesTypeText.setTag(Integer.parseInt(((JSONItem) expensesTypes.get(position)).getKey()));
        } else if (parent.getId() == R.id.destinationListView) {
            selectedDestination = (Destination) destinations.get(position);
            destinationText.setText(((Destination) destinations.get(position)).getFromCountryText1() + " - " + ((Destination) destinations.get(position)).getToCountryText1());
            destinationText.setTag(position + 1);
            multiTripSerial = position + 1;
        }

        hideDropdowns();
    }

    /**
     * Stops ancestors such as the scroll view from taking the gesture, so the list scrolls itself;
     * returning false leaves normal list handling in place.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }


    /**
     * No-op: this form does not use the picker's list-loading callback.
     */
    @Override
    public void onListLoaded(ArrayList list, boolean errorFound, String errorMsg) {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null)
            handler.removeCallbacks(null);
    }

    /**
     * Legacy permission path for request code 1; the picker opens only when the first result is
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImagePickerDialog();
        }
    }


    /**
     * Writes the field texts, tags, loaded lists and camera URI. The keys for the date, type and
     * destination texts and for the two lists must match those read in onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fromDateTextView", dateText.getText().toString());
        outState.putString("expensesTypeTextView", expensesTypeText.getText().toString());
        outState.putString("destinationTextView", destinationText.getText().toString());
        outState.putString("reasonEdTextView", reasonEditText.getText().toString());
        outState.putString("uploadImageTextView", uploadImageTxt.getText().toString());

        // Tags are stored as strings; the type tag is the numeric key set in onItemClick.
        if (expensesTypeText.getTag() != null)
            outState.putString("expensesTypeTag", expensesTypeText.getTag().toString());
        if (destinationText.getTag() != null)
            outState.putString("destinationTag", destinationText.getTag().toString());
        if (expensesTypes != null)
            outState.putSerializable("expensTypeSystemCodes", expensesTypes);
        if (destinations != null)
            outState.putSerializable("destinationsList", destinations);
        if (cameraUri != null)
            outState.putString("imageUri", cameraUri.toString());
    }

    /**
     * Turns the picked path into a file URI and shows the file name on the label. The extension is
     * taken after the last dot: "scan.JPEG" gives "JPEG", and a name with no dot gives the whole
     * name. The image test is a case-insensitive contains check anywhere in the name, so
     * "receipt.png" uploads as an image with "png" and "notes.pdf" uploads as a file with "pdf".
     */
    @Override
    public void onFileSelected(String filePath, boolean isImage, boolean isPdf, boolean isPdf2, String fileMimeType) {

        try {
            File file = new File(filePath);
            selectedUri = Uri.fromFile(file);
            fileExtension = AppUtils.getFileNameFromPath(getActivity(), selectedUri);
            uploadImageTxt.setText(fileExtension);
            String[] words = fileExtension.split("\\.");
            String extensionName = words[words.length - 1];
            Logger.debug("extension", extensionName);
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;

            if (fileExtension.toLowerCase().contains(".png") || fileExtension.toLowerCase().contains(".jpg") || fileExtension.toLowerCase().contains("jpeg") || fileExtension.toLowerCase().contains("bmp") || fileExtension.toLowerCase().contains("gif"))
                uploadImageInBackground(imageType, "gallery", extensionName);
            else
                uploadImageInBackground(fileType, "gallery", extensionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes both dropdowns first. For "115", an already loaded list is shown without a request,
     * and without a connection the method stops after the no-internet dialog. Otherwise it builds
     * a query string that starts with the language resource and adds the company, branch, key,
     * employee credentials, platform and code type. Only "115" is actually sent.
     */
    public final void loadSystemCodeType(String sysCodeType) {
        hideDropdowns();

        systemCodeType = sysCodeType;
        if (systemCodeType.equals("115")) {
            if (expensesTypes != null) {
                expensesTypeListView.setVisibility(View.VISIBLE);
                return;
            }
            if (AppUtils.showNoInternetDialog(getActivity()))
                return;
            systemCodeType = "115";
        }
        String language = getResources().getString(R.string.language);
        String urlStr = language + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform +
                "&systemCodeType=" + systemCodeType + "&return=2";
        if (systemCodeType.equals("115"))
            fetchSystemCodes(urlStr);
    }

    /**
     * Both dropdowns are closed together, so at most one is ever open after a selection or
     * background tap.
     */
    public final void hideDropdowns() {
        expensesTypeListView.setVisibility(View.GONE);
        destinationListView.setVisibility(View.GONE);
    }

    /**
     * Text watcher tied to one field's container. Once the field holds non-blank text, it puts
     * back the normal border on the same parent view that validateForm marks with the error
     * border.
     */
    public class FieldErrorWatcher implements TextWatcher {
        public CustomEditTextView editText;
        public CustomTextView textView;
        public LinearLayout layout;

        public FieldErrorWatcher(CustomTextView textView, LinearLayout layout) {
            this.textView = textView;
            this.layout = layout;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so text made only of spaces does not clear the error border.
            if (s.toString().trim().length() > 0) {
                if (layout != null) {
                    ViewGroup parentLayout = (ViewGroup) layout.getParent();
                    Drawable normalDrawable = getResources().getDrawable(R.drawable.salary_year_border);
                    parentLayout.setBackground(normalDrawable);
                } else {
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }

    /**
     * No-op: upload progress is shown only through the loading image, not as a percentage.
     */
    @Override
    public void onUploadProgress(int percent) {

    }

    @Override
    public void onUploadCleared() {

    }

    @Override
    public int getDialogGravity() {
        return 16;
    }

    @Override
    public float getDialogSizeFactor() {
        return 1.1F;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only id 1 (the expense date) is supported; any other id returns null. The picker starts on
     * the date currently in the text when it is not empty, and on today otherwise.
     */
    public final androidx.fragment.app.DialogFragment createDatePicker(int id) {
        Calendar cal = Calendar.getInstance();

        switch (id) {
            case 1:
                if (!dateText.getText().toString().equals(""))
                    cal.setTime(AppUtils.parseDate(dateText.getText().toString()));
                return new DatePickerFragment(getActivity(), fromDateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));

        }
        return null;
    }

    /**
     * Encrypts the query with AES under a key from generateRandomAlphanumeric made for each call,
     * and sends the encoded key in two parameters along with the company code and base URL. The
     * base URL is read fresh from the stored settings. The reply is parsed into sorted JSONItems;
     * on a network failure an error popup is shown, with a toast as fallback.
     */
    public void fetchSystemCodes(String param) {
        String params = param;
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedData = AppUtils.encryptAes(params, key);
        HashMap<String, String> hashMap = sessionManager.getSettingsValues();
        String baseURL = hashMap.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), baseURL).getSystemCodeTypesAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encryptedData, companyCode, baseURL);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    // A reply without a body or with invalid JSON throws here and leaves an empty
                    // list instead of the old one.
                    JSONObject json = new JSONObject(response.body());
                    JsonParser parser = new JsonParser();
                    expensesTypes = parser.parseSortedItems(json);
                } catch (Exception e) {
                    expensesTypes = new ArrayList();
                } finally {
                    // In finally, so the dropdown is rebuilt and shown even when parsing failed
                    // and the list is empty.
                    LeaveActionAdapter adapter = new LeaveActionAdapter(expensesTypes, getActivity(), true);
                    expensesTypeListView.setAdapter(adapter);
                    expensesTypeListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(adapter, expensesTypeListView);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    customPopUpDialog = new com.fenrevan.android.mename.custom.MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    customPopUpDialog.show(
                            getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks if the app has necessary permissions.
     *
     * @param permissions The permissions to check.
     * @return true if all permissions are granted, false otherwise.
     */
    public final boolean hasPermissions(String[] permissions) {
        // A null array counts as not granted; an empty array passes the loop and returns true. The
        // loop stops at the first denied permission.
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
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
     * Builds a new Expenses object from every field before any check, then counts empty required
     * fields: date, type, amount and destination. Notes and the attachment are optional. Each
     * required container gets the error border or the normal one. With an empty amount and an
     * empty destination the counter is 2, so the form fails.
     */
    public final boolean validateForm() {
        Expenses expenses = new Expenses();
        expenses.setExpense_date(dateText.getText().toString());
        expenses.setExpense_type(expensesTypeText.getText().toString());
        expenses.setNotes(reasonEditText.getTextValue());
        expenses.setExpense_amount(amountEditText.getTextValue());
        expenses.setFileName(fileName);
        expenses.setDestination(selectedDestination);
        expenses.setMulti_trip_serial(multiTripSerial);
        GradientDrawable borderDrawable = AppUtils.createBorderDrawable(getActivity());
        Drawable normalDrawable = getResources().getDrawable(R.drawable.salary_year_border);

        ViewGroup parentLayout;
        int counter = 0;
        if (dateText.getText().toString().length() == 0) {
            parentLayout = (ViewGroup) fromDateLayout.getParent();
            parentLayout.setBackground(borderDrawable);
            counter++;
        } else {
            parentLayout = (ViewGroup) fromDateLayout.getParent();
            parentLayout.setBackground(normalDrawable);
        }

        if (expensesTypeText.getText().toString().length() == 0) {
            parentLayout = (ViewGroup) expensesTypeLayout.getParent();
            parentLayout.setBackground(borderDrawable);
            counter++;
        } else {
            // The type code comes from the tag set in onItemClick; type text without a tag gives a
            // null code.
            expenses.setTrip_expense_code(expensesTypeText.getTag() != null ? Integer.parseInt("" + expensesTypeText.getTag()) : null);

            parentLayout = (ViewGroup) expensesTypeLayout.getParent();
            parentLayout.setBackground(normalDrawable);
        }

        // The amount field's own layout carries the border, not its parent, unlike the other
        // fields.
        if (amountEditText.getText().toString().length() == 0) {
            amountLayout.setBackground(borderDrawable);
            counter++;
        } else {
            amountLayout.setBackground(normalDrawable);
        }


        if (destinationText.getText().toString().length() == 0) {
            parentLayout = (ViewGroup) destinationLayout.getParent();
            parentLayout.setBackground(borderDrawable);
            counter++;
        } else {
            parentLayout = (ViewGroup) destinationLayout.getParent();
            parentLayout.setBackground(normalDrawable);
        }
        // Stored even when validation fails; returnExpenses is called only after a pass.
        this.expenses = expenses;
        return counter <= 0;
    }
}
