/*
 * Runs an Android screen for filing a leave request: the user picks a leave type fetched from the
 * server, a date, a from/to time or a half-day slot, a reason and an attachment. The chosen leave
 * type's RequestOptions decides which of these are required and which layouts are shown. An
 * attachment from the camera, a crop result, the gallery or a document picker is uploaded on a
 * background thread, and the file name the server returns is kept for the final request. On submit
 * the fields are validated, joined into a query string, AES-encrypted with a fresh random key and
 * sent through Retrofit. Form values, picker listeners and the fetched leave types are saved in
 * the instance state bundle and restored when the screen is recreated.
 */
package app.leave;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.TimePickerFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.text.RequestOptions;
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

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * Implements FileSelectionListener so the ImagePicker created in onCreateView can hand picked
 * files back through onFileSelected; the upload progress callbacks at the end of the class have
 * empty bodies.
 */
public class LeaveRequestFragment2 extends BaseListFragment  implements FileSelectionListener {
    /**
     * Requested and checked below API 33 (TIRAMISU); from API 33 on, mediaPermissions is used
     * instead, in both requestStoragePermission and onPermissionResult.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Drop-down of leave types, shown and hidden by tapping leaveTypeLayout; a tap on the page
     * background or the scroll view hides it again.
     */
    public ListView leaveTypeList;
    public LinearLayout leaveTypeBorder;
    public CustomTextView leaveTypeText,dateText, fromTimeText, toTimeText, uploadImageText;

    /**
     * Tags passed to startUpload and compared in uploadFile to choose the image or the generic
     * file upload call.
     */
    public String imageType = "image";
    public String fileType = "file";
    /**
     * Acts as a "ready" flag: true lets a submit tap start, false while a submit is being
     * validated or sent, so repeated taps are ignored.
     */
    public boolean submitting = true;
    public CustomDatePicker datePicker;

    public ImageView uploadImageView, mandotry, check_mandatory_attach, checkmandotoryReason;
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    public CustomButtonView submitButton;
    public MessageDialog messageDialog;
    public CustomEditTextView reasonEdit;
    /**
     * Half-day choice sent as the Half parameter: "1" once halfMorningButton is checked, "2" once
     * halfEveningButton is checked, "0" when the leave type is not half-day, in which case no Half
     * parameter is sent.
     */
    public String halfParameter = "0";
    /**
     * Key of the selected JSONItem leave type; sent as transactionInternalType and saved in the
     * bundle so leaveRule can be rebuilt after recreation.
     */
    public String transactionType;
    /**
     * Rules parsed from the selected leave type's JSON; null until a type is picked, and every
     * check on it tests for null first.
     */
    public RequestOptions leaveRule;
    /**
     * Filled in onCreateView from LocalStore settings and login values; each one is copied into
     * userData and into the encrypted request strings.
     */
    public String urlSettings, companyCode, branchCode, sharedKey, employeeCode, employeePassword;
    public UserData userData;
    public LocalStore preferenceStore;
    /**
     * Raw list of JSONItem leave types; null means they have not been fetched yet, which is what
     * makes the first tap on leaveTypeLayout call the server.
     */
    public ArrayList leaveSystemCodes;

    /**
     * "1" while the half-day radio layout is shown in place of the from/to time layout, "0"
     * otherwise; saved so onCreateView can restore the right layout before the views are filled.
     */
    public String halfDayFlag = "0";
    public LinearLayout fromToContainer;
    public LinearLayout halfDaysLayout;
    public RadioButton halfMorningButton;
    public RadioButton halfEveningButton;


    /**
     * Leave date from the date picker; month follows Calendar's zero-based numbering, so picking
     * March stores 2.
     */
    public int year = 2019;
    public int month = 1;
    public int day = 1;
    /**
     * Hours and minutes in 24-hour form, as the TimePicker hands them to the set listeners.
     */
    public int fromHour, fromMinute, toHour, toMinute;
    /**
     * Built from the numeric fields only at submit time; reset to empty whenever a new leave type
     * is picked.
     */
    public String fromHourText = "", fromMinuteText = "", toHourText = "", toMinuteText = "";
    public ImagePicker imageSelector;
    /**
     * Name the server returned for the last successful upload; sent as Support_documents and, for
     * leave types that require an attachment, a blank value fails validation.
     */
    public String fileName = "";
    public String uploadText;
    /**
     * Holds the picked file's display name, as AppUtils.getFileNameFromPath returns it, not just
     * its extension; uploadFile takes the text after the last dot.
     */
    public String  fileExtension="";
    /**
     * Main-looper handler created on the upload thread so the result can be handled on the UI
     * thread.
     */
    public Handler uploadHandler;
    /**
     * Source read by uploadFile; set from the camera file, the crop result or the picked file
     * before each upload starts.
     */
    public Uri imageUri;
    /**
     * Kept across recreation through the "imageUri" bundle key and used by onConfigurationChanged
     * to show the file's path again.
     */
    public Uri pendingImageUri = null;
    public ImageView loadingImage;
    /**
     * Receives the date chosen in DatePickerFragment; onCreateView reattaches it to a restored
     * "date" dialog after recreation.
     */
    public DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // The picked values are stored first because submit builds its from/to calendars from
            // these fields, not from the displayed text.
            LeaveRequestFragment2.this.year = year;
            LeaveRequestFragment2.this.month = month;
            day = dayOfMonth;
            // The calendar is formatted for display, and createPickerDialog later parses that same
            // text back to seed the next picker.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, LeaveRequestFragment2.this.year);
            cal.set(Calendar.MONTH, LeaveRequestFragment2.this.month);
            cal.set(Calendar.DAY_OF_MONTH, LeaveRequestFragment2.this.day);
            String dateStr = DateFormatter.format(AppUtils.formatDate(cal));


            Logger.info("", "dateStr :::::: " + dateStr);
            Logger.info("", "year :::::: " + year);
            Logger.info("", "month :::::: " + month);
            Logger.info("", "day :::::: " + day);

            Logger.info("", "::::::::::::::: :::::: ");


            // Looked up again from rootView so the text goes to the view in the current layout,
            // even after the screen has been recreated.
            dateText = rootView.findViewById(R.id.dateTxt);

            dateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));

            // The view is left out of its parent's state-saving pass; its text is saved and
            // restored through the "dateTextView" bundle key instead.
            dateText.setSaveFromParentEnabled(false);
            dateText.setSaveEnabled(true);
            dateText.setText(dateStr);

            // Keeps the CustomDatePicker instance on the chosen date; no change listener is
            // passed.
            datePicker.init(year, month, day, null);

        }
    };

    /**
     * Receives the start time from the "fromtime" TimePickerFragment and shows it in fromTimeText.
     */
    public TimePickerDialog.OnTimeSetListener fromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            fromHour = hourOfDay;
            fromMinute = minute;


            fromTimeText.setSaveFromParentEnabled(false);
            fromTimeText.setSaveEnabled(true);
            // Only the minute goes through padLeft with width 2 and fill '0'; the hour is written
            // as is, so 9 o'clock shows as "9", not "09".
            String time = hourOfDay + ":" + DateUtils.padLeft(minute + "", 2, '0');
            fromTimeText.setText(time);
        }
    };




    /**
     * Same as fromTimeSetListener, but it looks toTimeTxt up from rootView on every call rather
     * than using the toTimeText field.
     */
    public TimePickerDialog.OnTimeSetListener toTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            toHour = hourOfDay;
            toMinute = minute;

            CustomTextView customTextView = rootView.findViewById(R.id.toTimeTxt);
            customTextView.setSaveFromParentEnabled(false);
            customTextView.setSaveEnabled(true);
            String time = hourOfDay + ":" + DateUtils.padLeft(minute + "", 2, '0');
            customTextView.setText(time);
        }
    };


    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment reaches the CREATED state.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onPermissionResult
            );

    /**
     * The per-permission map is ignored; the current grant state is checked again for the set that
     * fits the API level, and the image source dialog opens only when hasPermissions is true for
     * it.
     */
    private void onPermissionResult(Map<String, Boolean> result) {

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else {
            if (hasPermissions(storagePermissions)) {
                showImageSourceDialog();
            }
        }
    }

    /**
     * Runs on the main thread, posted by uploadFile: hides the spinner, then either keeps the
     * server's file name and shows it or reports the error and clears the attachment label.
     */
    private void handleUploadResponse(String result) {
        loadingImage.setVisibility(View.GONE);

        try {
            // A null result shows a generic error dialog; an empty string goes on to the JSON
            // parse below.
            if (result == null || result.length() < 0) {

                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");

                return;
            }

            // When the upload threw, uploadFile passes "", which makes this constructor throw
            // JSONException, so the unknown-error dialog is shown and the label cleared.
            JSONObject response = new JSONObject(result);

            String status = response.getString("status");

            // Any status other than "1" shows the server's message when present, otherwise the
            // status text itself.
            if (!status.equals("1")) {
                messageDialog = new MessageDialog(getActivity(), response.has("message") ? response.getString("message") : status, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
                uploadImageText.setText("");

            } else if(status.equals("1")) {
                // The previous fileName is kept when the response has no fileName key.
                if(response.has("fileName")) {
                    fileName = response.getString("fileName");
                }


                try {

                    // Shows the name without its first ten characters; a shorter name throws,
                    // which is caught here, leaving the label unchanged.
                    uploadImageText.setText(fileName.substring(10));
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();


            // isAdded guards the dialog, since getChildFragmentManager cannot be used once the
            // fragment is detached.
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
            } catch (Exception e2) {

            }

        }
    }

    /**
     * Runs on the executor thread from startUpload, so it does the blocking ImageUploader call off
     * the UI thread and only hands the response text back to the main looper.
     */
    private void uploadFile(String uploadType, String file, String extension) {
        // Bound to the main looper even though this runs on a worker thread, so posted work runs
        // on the UI thread.
        uploadHandler = new Handler(Looper.getMainLooper()); // Initialize the handler here
        String result = "";

        try {
            // Camera images go through the JPEG upload and gallery images through the fallback
            // upload with their own extension; "file" uploads use uploadProfileImage. Any other
            // combination leaves result as "".
            if (uploadType.equals(imageType) && file.equals("camera")) {
                result = ImageUploader.uploadImageJpg(imageUri, getActivity(), urlSettings, userData, true);

            } else if (uploadType.equals(imageType) && file.equals("gallery")) {
                result = ImageUploader.uploadImageWithFallback(imageUri, getActivity(), urlSettings, userData, false, extension);

            } else if (uploadType.equals(fileType)) {
                // The extension is the text after the last dot of fileExtension, e.g. "report.pdf"
                // gives "pdf"; with no dot, lastIndexOf gives -1, so the whole name is used.
                result = ImageUploader.uploadProfileImage(imageUri, getActivity(), urlSettings, userData, fileExtension.substring(fileExtension.lastIndexOf(".")+1));

            }


        } catch (Exception e) {

            // Swallowing the error keeps result at "", which handleUploadResponse then reports as
            // an unknown error.
            e.printStackTrace();

        }


        // The lambda needs an effectively final copy of result.
        final String finalResult = result;
        uploadHandler.post(() -> handleUploadResponse(finalResult));
        uploadHandler.post(() -> { });
    }



    /**
     * Builds the picker dialog for an id: 100 gives the date picker, 200 the from-time picker and
     * 300 the to-time picker; any other id returns null, which callers would then call show on.
     */
    public DialogFragment createPickerDialog(int id) {


        DialogFragment dialogFragment = null;
        Calendar cal = Calendar.getInstance();


        switch (id) {
            case 100:


                // Seeds the picker from the current text so it reopens on the shown value; an
                // empty field leaves the calendar at now.
                if(!dateText.getText().toString().equals("")){

                    cal.setTime(AppUtils.parseDate(dateText.getText().toString()));
                }

                dialogFragment = new DatePickerFragment(getActivity(), dateSetListener,
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                break;
            case 200:


                // The from-time picker opens at the shown time when one is set, otherwise at the
                // current hour and minute.
                if(!fromTimeText.getText().toString().equals("")){

                    cal.setTime(AppUtils.parseTime24(fromTimeText.getText().toString()));

                }

                dialogFragment = new TimePickerFragment(getActivity(), AlertDialog.THEME_HOLO_LIGHT, fromTimeSetListener,
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), false);
                break;
            case 300:

                // Same seeding for the to-time picker from toTimeText.
                if(!toTimeText.getText().toString().equals("")){

                    cal.setTime(AppUtils.parseTime24(toTimeText.getText().toString()));

                }

                dialogFragment = new TimePickerFragment(getActivity(), AlertDialog.THEME_HOLO_LIGHT, toTimeSetListener,
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE), false);
                break;

        }
        return dialogFragment;
    }



    /**
     * Offers three sources for an attachment: camera capture (request 100), the ACTION_GET_CONTENT
     * document picker (request 200) and an ACTION_PICK image chooser (request 200); all button
     * texts come from AppUtils.getImageSourceLabel.
     */
    public void showImageSourceDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        alertDialog.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1))
                .setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // The photo goes in a subfolder of the app's external pictures directory;
                        // a failed mkdirs is only logged.
                        File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {

                                Logger.info("MyCustomApp", "failed to create directory");
                            }
                        }

                        String name = "Camera_" + AppUtils.generateRandomString() + ".jpg";

                        // The random file name is stored through ImageUploader because the capture
                        // result carries no path; onActivityResult rebuilds the same path from
                        // this stored name.
                        ImageUploader.saveImageName(getActivity(), name);

                        File imageFile = new File(mediaStorageDir.getPath() + File.separator + name);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to this FileProvider URI; the authority
                        // is the package name plus ".provider", which must match the provider
                        // declared for the app.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(getActivity(),
                                        getActivity().getApplicationContext().getPackageName() + ".provider",
                                        imageFile));
                        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // The intent is started only when some activity can handle it; otherwise
                        // the tap does nothing.
                        if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                            startActivityForResult(intent, 100);
                        }

                    }

                })
                .setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {

                    // Opens the document picker for any file type; its result comes back with
                    // request code 200.
                    public void onClick(DialogInterface dialog, int id) {

                        openGallery();

                    }

                })
                .setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // Limits the pick to images, shown in a chooser; it shares request code
                        // 200 with openGallery, so both results go through
                        // imageSelector.handleResult.
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);


                    }

                });

        AlertDialog alert = alertDialog.show();
        // Styling is applied after show() because the dialog's views exist only once it is shown.
        AppUtils.styleDialog(alert, getActivity());
    }


    /**
     * Shows the spinner, then runs uploadFile on a new single-thread executor;
     * handleUploadResponse hides the spinner when the result arrives.
     */
    public void startUpload(String type, String file, String extension) {
        loadingImage.setVisibility(View.VISIBLE);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadFile(type, file, extension));
        // shutdown lets the queued upload finish and then ends the thread, so no executor outlives
        // the call.
        executor.shutdown();
    }


    /**
     * Below API 33 the storage permissions are requested when neither read nor write is granted;
     * from API 33 the media permissions are requested when none of images, audio and video is
     * granted. Otherwise the source dialog opens at once, and after a request it is opened by
     * onPermissionResult.
     */
    public void requestStoragePermission(Activity activity) {

        int sdkVersion = Build.VERSION.SDK_INT;

        // check if we need to request the permission or not
        if (sdkVersion < Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // don't have permission so launch permission request
            permissionLauncher.launch(storagePermissions);
        } else if (sdkVersion >= Build.VERSION_CODES.TIRAMISU && (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED)) {
            // don't have permission so launch permission request
            permissionLauncher.launch(mediaPermissions);
        } else {
            // show select from gallery/ take photo with camera dialog
            showImageSourceDialog();
        }


    }

    /**
     * EXTRA_LOCAL_ONLY asks the picker for files already on the device; CATEGORY_OPENABLE limits
     * it to content that can be opened as a stream.
     */
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    /**
     * Restores the form after recreation; it runs after onCreateView, so the view fields it writes
     * to are already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keys here mirror those written in onSaveInstanceState; a key that was never saved gives
        // null for strings and 0 for ints.
        if (savedInstanceState != null) {

            leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            dateText.setText(savedInstanceState.getString("dateTextView"));
            fromTimeText.setText(savedInstanceState.getString("fromTimeTextView"));
            toTimeText.setText(savedInstanceState.getString("toTimeTextView"));
            reasonEdit.setText(savedInstanceState.getString("reasonEdTextView"));
            uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));

            day = savedInstanceState.getInt("day");
            month = savedInstanceState.getInt("month");
            year = savedInstanceState.getInt("year");

            fromHour = savedInstanceState.getInt("from_hour");
            fromMinute = savedInstanceState.getInt("from_minute");

            toHour = savedInstanceState.getInt("to_hour");
            toMinute = savedInstanceState.getInt("to_minute");

            halfParameter = savedInstanceState.getString("Half_Parameter");
            // Falls back to the current halfDayFlag when the key is absent.
            halfDayFlag = savedInstanceState.getString("HalfDayFlag", halfDayFlag);

            transactionType = savedInstanceState.getString("transactionInternalType");
            fileName = savedInstanceState.getString("fileName", fileName);

            // Rebuilds the drop-down adapter from the saved list and finds the saved
            // transactionType in it to rebuild leaveRule; with duplicate keys the last match wins.
            if (savedInstanceState.containsKey("leaveSystemCodes")) {
                leaveSystemCodes = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                LeaveActionAdapter adapter = new LeaveActionAdapter(leaveSystemCodes, getActivity(), true);
                leaveTypeList.setAdapter(adapter);
                BaseListFragment.fitListHeightMax5(adapter, leaveTypeList);
                for (Object item : leaveSystemCodes) {
                    if (transactionType != null && transactionType.equals(((JSONItem) item).getKey())) {
                        leaveRule = RequestOptions.fromJson(((JSONItem) item).getValue());
                    }
                }
            }

            // Only pendingImageUri is restored; imageUri stays unset until a new file is captured
            // or picked.
            if (savedInstanceState.containsKey("imageUri")) {

                pendingImageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    /**
     * Handles every started activity result in turn: all-files access (1000), camera capture
     * (100), the crop activity and file picks (200); each block checks its own request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        AppUtils.applyStoredLocale(getActivity());
        try {
            // Before API 30 (R) this block does nothing, since isExternalStorageManager exists
            // only from that level.
            if (requestCode == 1000) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        openGallery();

                    } else {
                        Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // A successful capture; the image was written to the EXTRA_OUTPUT file, so data is not
            // read here.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK){



                try {

                    File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                    if (!mediaStorageDir.exists()) {
                        if (!mediaStorageDir.mkdirs()) {

                            Logger.info("MyCustomApp", "failed to create directory");
                        }
                    }
                    // Rebuilds the path from the name stored by showImageSourceDialog; if that
                    // file is missing, only a warning is logged.
                    File imageFile = new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                    if(imageFile.exists()) {

                        pendingImageUri = Uri.fromFile(imageFile);
                        imageUri = pendingImageUri;

                        try {

                            // When showNoInternetDialog returns true, the label and upload are
                            // skipped; pendingImageUri and imageUri are already set to the new
                            // file.
                            if (AppUtils.showNoInternetDialog(getActivity()))
                                return;

                            uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));

                            startUpload(imageType, "camera", "jpg");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        Logger.warning("IMAGE_URI", "File not found");
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();

                }

            }
        } catch (Exception e) {


            e.printStackTrace();

        }

        // CropImage results pass through getActivityResult; a successful crop is uploaded through
        // the camera JPEG path.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                // The cropped image URI replaces imageUri, while the label is still taken from the
                // stored camera file name.
                imageUri = result.getUri();


                try {

                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));

                    startUpload(imageType, "camera", "jpg");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {

                // A crop error is only printed; no message is shown.
                Exception error = result.getError();
                error.printStackTrace();

            }
        }

        try {

            // A null Intent has no URI to read, so a toast is shown and nothing is uploaded.
            if (requestCode == 200 && resultCode == Activity.RESULT_OK) {

                if(data == null) {

                    Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    // ImagePicker was given this fragment as its FileSelectionListener; handler
                    // errors here are swallowed.
                    imageSelector.handleResult(data.getData(), Build.VERSION.SDK_INT);

                } catch (Exception e) {

                }

            }
        } catch (Exception e) {

        }


    }

    /**
     * Refreshes the attachment label from pendingImageUri after a configuration change the
     * activity handles itself, looking the view up again from rootView.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        Logger.info("onConfigurationChanged","onConfigurationChanged");
        uploadText = AppUtils.getFilePathFromUri(pendingImageUri, getActivity());
        uploadImageText = rootView.findViewById(R.id.uoloadImageTxt);
        uploadImageText.setText(uploadText);
        Logger.info("onConfigurationChanged","uploadImageTextView_value = " + uploadText);
    }


    /**
     * Builds the whole form: loads settings into userData, binds views, wires the pickers, the
     * leave-type drop-down, the attachment button and the submit flow, then calls onSetup before
     * returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_leave_layout, container, false);

        // The fragment is passed as the listener so onFileSelected receives the picked file.
        imageSelector = new ImagePicker(getActivity(), this, getActivity());



        // Each value stays null when the store returns no map; the same values go into the
        // encrypted request strings.
        preferenceStore = new LocalStore(getActivity());
        HashMap<String, String> values = preferenceStore.getSettingsValues();

        if (values != null) {
            companyCode = values.get("companyCode");
            branchCode = values.get("branchCode");
            urlSettings = values.get("urlSettings");
            sharedKey = values.get("sharedKey");

        }

        values = preferenceStore.getLoginValues();

        if (values != null) {
            employeeCode = values.get("employeeCode");
            employeePassword = values.get("employeePassword");
        }

        // Carries the connection and login values that every ImageUploader call receives.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        loadingImage = rootView.findViewById(R.id.loadingImageView);

        //////////  half_day part    ///////////////
        fromToContainer = rootView.findViewById(R.id.fromToContainerLayout);
        halfDaysLayout= rootView.findViewById(R.id.half_daysLayout);
        halfMorningButton=rootView.findViewById(R.id.half_morningCheckBox);
        halfEveningButton=rootView.findViewById(R.id.half_eveningCheckBox);

        // Shows the half-day or the from/to layout from the saved flag before onActivityCreated
        // fills the fields.
        if(savedInstanceState != null) {

            halfDayFlag = savedInstanceState.getString("HalfDayFlag", halfDayFlag);

            if (halfDayFlag.equals("1")) {

                fromToContainer.setVisibility(View.GONE);
                halfDaysLayout.setVisibility(View.VISIBLE);

                halfDayFlag = "1";
            } else {
                fromToContainer.setVisibility(View.VISIBLE);
                halfDaysLayout.setVisibility(View.GONE);

                halfDayFlag = "0";
            }
        }

        // Both the unchecked and the checked state use the same theme colour, so the radio buttons
        // keep one tint.
        int color = AppUtils.getThemeColor(getActivity(), true);
        int[][] state = new int[][] {
                new int[] { - android.R.attr.state_checked }, // unchecked
                new int[] {   android.R.attr.state_checked }  // checked
        };
        int[] stateColors = new int[] {
                color,
                color
        };
        ColorStateList colorStateList = new ColorStateList(state,stateColors);


        halfMorningButton.setButtonTintList(colorStateList);
        halfEveningButton.setButtonTintList(colorStateList);

        // Morning is checked before the listeners are attached, so this first check does not
        // change halfParameter.
        halfMorningButton.setChecked(true);
        halfMorningButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // A check counts only while the half-day layout is visible, so programmatic checks
               // made while the from/to layout is shown do not change halfParameter.
               if(halfDaysLayout.getVisibility() == View.VISIBLE)
                   if (isChecked) {

                       halfParameter = "1";

                   }
           }
       });
        halfEveningButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(halfDaysLayout.getVisibility() == View.VISIBLE)
                    if (isChecked) {

                        halfParameter = "2";

                    }
            }
        });



        // ****** LeaveType ********
        LinearLayout leaveTypeLayout = rootView.findViewById(R.id.leaveTypeLinearLayout);
        leaveTypeText = rootView.findViewById(R.id.leaveTypeTxt);
        leaveTypeList = rootView.findViewById(R.id.leaveTypeListView);

        // ****** mandatory ********
        mandotry = rootView.findViewById(R.id.checkmandotory);
        check_mandatory_attach = rootView.findViewById(R.id.check_mandatory_attach);
        checkmandotoryReason = rootView.findViewById(R.id.checkmandotoryReason);

        uploadImageView = rootView.findViewById(R.id.uoloadImage);

        uploadImageText = rootView.findViewById(R.id.uoloadImageTxt);

        leaveTypeBorder = rootView.findViewById(R.id.leaveTypeLinearborder);

        LinearLayout fromTimeLayout = rootView.findViewById(R.id.fromTimeLinearLayout);
        fromTimeText = rootView.findViewById(R.id.fromTimeTxt);

        LinearLayout toTimeLayout = rootView.findViewById(R.id.toTimeLinearLayout);
        toTimeText = rootView.findViewById(R.id.toTimeTxt);

        View parentLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);

        // Tapping the page or the scroll area closes the leave-type drop-down and the soft
        // keyboard.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeList.setVisibility(View.GONE);

                AppUtils.hideKeyboard(getActivity());
            }
        });

        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTypeList.setVisibility(View.GONE);

                AppUtils.hideKeyboard(getActivity());
            }
        });

        // disable scroll on touch
        leaveTypeList.setOnTouchListener(new View.OnTouchListener() {
            // Stops the parent scroll view from taking the gesture, so the list can scroll itself
            // while it is inside the scroll view.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting on Touch Listener for handling the touch inside ScrollView
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Returning false lets the list still handle the touch, so item clicks keep
                // working.
                return false;
            }
        });

        // Applies the chosen leave type: clears the times, sets the label and transactionType,
        // closes the list and rebuilds leaveRule, which then decides the required markers and the
        // layout.
        leaveTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                String value = ((JSONItem) LeaveRequestFragment2.this.leaveSystemCodes.get(position)).getValue();


                // Times are cleared because the new type may use the half-day layout instead of
                // from/to times.
                fromTimeText.setText("");
                toTimeText.setText("");
                fromHourText = "";
                fromMinuteText = "";
                toHourText = "";
                toMinuteText = "";

                // This runs before the half-day layout visibility is updated, so the listener may
                // skip it; halfParameter is set directly further down.
                halfMorningButton .setChecked(true);

                String text = value;
                // Values holding "desc" are JSON and show only the description; any other value is
                // shown as is.
                if (value.contains("desc")) {
                    text = RequestJsonParser.getDesc(value);
                }

                // A blank description becomes a single space, which has length 1 and so passes the
                // empty-label check on submit.
                if (text.equals(""))
                    text = " ";


                leaveTypeText.setText(text);
                transactionType = ((JSONItem) LeaveRequestFragment2.this.leaveSystemCodes.get(position)).getKey();

                leaveTypeList.setVisibility(View.GONE);

                // fromJson may give null; every branch below then takes the "not required" and
                // full-day path.
                leaveRule = RequestOptions.fromJson(value);

                // For types that need an attachment the required marker is shown and
                // uploadImageLayout gets its mandatory styling; for other types it is switched
                // back.
                if (leaveRule != null && leaveRule.isAttachment()) {

                    check_mandatory_attach.setVisibility(View.VISIBLE);
                    uploadImageLayout.setItAsMandatory(getActivity());
                } else {
                    check_mandatory_attach.setVisibility(View.INVISIBLE);
                    uploadImageLayout.setItAsSecondary(getActivity());
                }
                if (leaveRule != null && leaveRule.isNotes()) {
                    checkmandotoryReason.setVisibility(View.VISIBLE);
                } else {
                    checkmandotoryReason.setVisibility(View.INVISIBLE);
                }

                // Half-day types swap the time layout for the radio layout and start at morning
                // ("1"); all other types set both flags to "0".
                if (leaveRule != null && leaveRule.isHalfDay()) {

                    fromToContainer.setVisibility(View.GONE);
                    halfDaysLayout.setVisibility(View.VISIBLE);

                    halfDayFlag = "1";
                    halfParameter = "1";

                }else{

                    fromToContainer.setVisibility(View.VISIBLE);
                    halfDaysLayout.setVisibility(View.GONE);

                    halfDayFlag = "0";
                    halfParameter = "0";
                }
            }


        });

        // The first tap fetches the leave types from the server and toggles the list once they
        // arrive; later taps only toggle the list that is already loaded.
        leaveTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no connection a dialog is shown and neither a fetch nor a toggle happens.
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;

                // leaveSystemCodes stays null if a fetch fails or its response cannot be parsed,
                // so the next tap tries again.
                if (LeaveRequestFragment2.this.leaveSystemCodes == null) {

                    // Plain parameter string, started with the language resource, that is
                    // encrypted before sending; systemCodeType, getMandatory and return are sent
                    // as fixed values.
                    String toEncrypt = getResources().getString(R.string.language) +
                            "&companyCode=" + LeaveRequestFragment2.this.companyCode +
                            "&branchCode=" + LeaveRequestFragment2.this.branchCode +
                            "&sharedKey=" + LeaveRequestFragment2.this.sharedKey +
                            "&systemCodeType=33" +
                            "&employeeCode=" + LeaveRequestFragment2.this.employeeCode +
                            "&password=" + LeaveRequestFragment2.this.employeePassword +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=1" +
                            "&return=2";

                    // A fresh random key is made for each request; it is passed to the route
                    // encoded by ParamEncoder, in two arguments, next to the encrypted parameters.
                    String keyEncrypt = AppUtils.generateRandomAlphanumeric();
                    String queryParams = AppUtils.encryptAes(toEncrypt, keyEncrypt);
                    String url = (String) LeaveRequestFragment2.this.preferenceStore.getSettingsValues().get("urlSettings");

                    loadingImage.setVisibility(View.VISIBLE);

                    // The base URL is read from the settings store again at tap time rather than
                    // from the urlSettings field.
                    Call call = ApiClient.createRoutes(LeaveRequestFragment2.this.getContext(), url).getSystemCodeTypesAPI(

                            ParamEncoder.encode(keyEncrypt),
                            ParamEncoder.encode(keyEncrypt),
                            queryParams,
                            LeaveRequestFragment2.this.companyCode,
                            url
                    );

                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(@Nullable Call call, @Nullable Response response) {

                            loadingImage.setVisibility(View.GONE);
                            try {

                                JsonParser jsonParser = new JsonParser();
                                JSONObject jo = new JSONObject((String)response.body());

                                // parseMixedItems gives the JSONItem list that the adapter shows
                                // and onItemClick indexes by position.
                                leaveSystemCodes = jsonParser.parseMixedItems(jo);

                                LeaveActionAdapter adapter = new LeaveActionAdapter(LeaveRequestFragment2.this.leaveSystemCodes, LeaveRequestFragment2.this.getActivity(), true);
                                LeaveRequestFragment2.this.leaveTypeList.setAdapter(adapter);



                                BaseListFragment.fitListHeightMax5(adapter, LeaveRequestFragment2.this.leaveTypeList);
                                // Toggles visibility after loading, so the first successful fetch
                                // opens the list.
                                if (LeaveRequestFragment2.this.leaveTypeList.getVisibility() == View.GONE) {

                                    LeaveRequestFragment2.this.leaveTypeList.setVisibility(View.VISIBLE);

                                } else {

                                    LeaveRequestFragment2.this.leaveTypeList.setVisibility(View.GONE);

                                }

                            } catch (Exception e) {e.printStackTrace();

                            }

                        }


                        // On failure only the spinner is hidden and an error shown;
                        // leaveSystemCodes stays null.
                        @Override
                        public void onFailure(@Nullable Call call, Throwable t) {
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




                    if (LeaveRequestFragment2.this.leaveTypeList.getVisibility() == View.GONE) {

                        LeaveRequestFragment2.this.leaveTypeList.setVisibility(View.VISIBLE);

                    } else {

                        LeaveRequestFragment2.this.leaveTypeList.setVisibility(View.GONE);

                    }

                }
            }


        });

        // Kept so the date set listener can sync it to each chosen date.
        datePicker = new CustomDatePicker(getActivity());

        LinearLayout dateLayout = rootView.findViewById(R.id.dateLinearLayout);
        dateText = rootView.findViewById(R.id.dateTxt);
        // Excluded from the parent's state pass; onSaveInstanceState and onActivityCreated carry
        // the text under their own keys.
        dateText.setSaveFromParentEnabled(false);
        dateText.setSaveEnabled(true);

        // The date field starts at today's date, formatted the way createPickerDialog parses it
        // back.
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        dateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));

        // date START

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The "date" tag is used after recreation to find this dialog and reattach
                // dateSetListener.
                DialogFragment dialogFragment = createPickerDialog(100);
                dialogFragment.show(getChildFragmentManager(), "date");
            }
        });

        // date END

        // fromTime START
        fromTimeText.setSaveFromParentEnabled(false);
        fromTimeText.setSaveEnabled(true);
        fromTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogFragment dialogFragment = createPickerDialog(200);
                dialogFragment.show(getChildFragmentManager(), "fromtime");
            }
        });

        // fromTime END

        // toTime START

        toTimeText.setSaveFromParentEnabled(false);
        toTimeText.setSaveEnabled(true);
        toTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogFragment dialogFragment = createPickerDialog(300);
                dialogFragment.show(getChildFragmentManager(), "totime");
            }
        });

        // toTime END
        if (savedInstanceState != null) {

            // The child fragment manager recreates an open picker dialog but not its listener,
            // since that belonged to the old fragment instance, so each one is reattached by tag.
            DatePickerFragment dateFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("date");

            if (dateFragment != null) {

                dateFragment.setDateSetListener(dateSetListener);
            }
        }

        // fromTime START
        if (savedInstanceState != null) {

            TimePickerFragment timeFragment = (TimePickerFragment) getChildFragmentManager().findFragmentByTag("fromtime");

            if (timeFragment != null) {

                timeFragment.setTimeSetListener(fromTimeSetListener);
            }
        }

        // fromTime END

        // toTime START
        if (savedInstanceState != null) {

            TimePickerFragment timeFragment = (TimePickerFragment) getChildFragmentManager().findFragmentByTag("totime");

            if (timeFragment != null) {

                timeFragment.setTimeSetListener(toTimeSetListener);
            }
        }

        // toTime END

        uploadImageLayout = rootView.findViewById(R.id.uoloadImageLinearLayout);

        // The attachment row requests permissions first from API 23 (M), where runtime permissions
        // exist; older versions open the source dialog directly.
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    requestStoragePermission(getActivity());

                } else {

                    showImageSourceDialog();
                    return;

                }

            }
        });

        // onchange

        this.leaveTypeText.addTextChangedListener(new LeaveFieldWatcher(leaveTypeText, leaveTypeLayout));
        // Each watcher puts the normal border back once its field is not blank, undoing the red
        // border set by a failed submit.
        this.dateText.addTextChangedListener(new LeaveFieldWatcher(dateText, dateLayout));
        this.fromTimeText.addTextChangedListener(new LeaveFieldWatcher(fromTimeText, fromTimeLayout));
        this.toTimeText.addTextChangedListener(new LeaveFieldWatcher(toTimeText, toTimeLayout));


        // reason
        LinearLayout reasonLayout = rootView.findViewById(R.id.LinearLayout_reason);
        reasonEdit = rootView.findViewById(R.id.resonEdtTxt);


        // submit
        submitButton = rootView.findViewById(R.id.submitButton);
        // Validates the form, marking each missing required field with a red border, then builds
        // and sends the encrypted leave request; the submitting flag stops a second request while
        // one is in progress.
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int validateFlag = 0;

                // A tap while a message dialog is visible is ignored, so a pending message is not
                // replaced by a new one.
                Boolean showingMessageDialog = (messageDialog != null && messageDialog.isVisible());

                // if message dialog is showing then don't allow the user to click
                if (showingMessageDialog)
                    return;

                // Taps are ignored while an earlier attempt is still running.
                if (!submitting)
                    return;

                // Cleared before validating and set back to true on each failure path below, so a
                // second tap cannot start a parallel request.
                submitting = false;

                // A required field's outer container, the layout's parent, gets the red border
                // drawable; a filled field gets the normal border back.
                if (leaveTypeText.getText().length() == 0) {

                    ((ViewGroup) leaveTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    validateFlag = 1;

                } else {
                    ((ViewGroup) leaveTypeLayout.getParent()).setBackground(LeaveRequestFragment2.this.getResources().getDrawable(R.drawable.salary_year_border));
                }



                if (dateText.getText().length() == 0) {

                    ((ViewGroup) dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    validateFlag = 1;
                } else {
                    ((ViewGroup) dateLayout.getParent()).setBackground(LeaveRequestFragment2.this.getResources().getDrawable(R.drawable.salary_year_border));
                }

                try {

                    // From and to times are required only for a selected full-day type; with no
                    // type selected, or a half-day type, they are not checked.
                    if (leaveRule != null && !leaveRule.isHalfDay()) {

                        if (fromTimeText.getText().length() == 0) {
                            ((ViewGroup) fromTimeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            validateFlag = 1;
                        } else {
                            ((ViewGroup) fromTimeLayout.getParent()).setBackground(LeaveRequestFragment2.this.getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (toTimeText.getText().length() == 0) {
                            ((ViewGroup) toTimeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            validateFlag = 1;
                        } else {
                            ((ViewGroup) toTimeLayout.getParent()).setBackground(LeaveRequestFragment2.this.getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }

                } catch (Exception e) {

                }

                try {

                    // With an attachment rule, the check uses fileName, set only after a
                    // successful upload, not the label text; a blank name fails.
                    if (leaveRule != null && leaveRule.isAttachment()) {

                        uploadImageText.addTextChangedListener(new LeaveFieldWatcher(uploadImageText, uploadImageLayout));

                        if(fileName.trim().length() != 0){
                            ((ViewGroup) uploadImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }else {
                            ((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            validateFlag = 1;
                        }
                    }

                } catch (Exception e) {

                    ((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                    validateFlag = 1;
                }


                try {

                    // With a notes rule a blank reason fails; any exception while checking also
                    // counts as a failure.
                    if (leaveRule != null && leaveRule.isNotes()) {

                        reasonEdit.addTextChangedListener(new LeaveFieldWatcher(reasonEdit, null));


                        if(reasonEdit.getText().toString().trim().length() != 0){

                            reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                        }else {
                            reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            validateFlag = 1;
                        }
                    }

                } catch (Exception e) {

                    reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    validateFlag = 1;
                }


                // Any failed check shows the generic required-fields message and allows a new
                // attempt.
                if (validateFlag != 0) {

                    messageDialog = new MessageDialog(getActivity(), ErrorMessages.get(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                    messageDialog.show(getChildFragmentManager(), "popup");
                    submitting = true;
                } else {

                    Calendar currentDate = Calendar.getInstance();
                    Date date = new Date();
                    currentDate.setTime(date);

                    Calendar leaveDate = Calendar.getInstance();
                    leaveDate.set(Calendar.YEAR, year);
                    leaveDate.set(Calendar.MONTH, month);
                    leaveDate.set(Calendar.DAY_OF_MONTH, day);

                    // These calendars only feed AppUtils.getAmPm for the fromAMPM and toAMPM
                    // values; the time numbers come from the text fields built below.
                    Calendar from = Calendar.getInstance();
                    from.set(Calendar.YEAR, year);
                    from.set(Calendar.MONTH, month);
                    from.set(Calendar.DAY_OF_MONTH, day);
                    from.set(Calendar.HOUR_OF_DAY, fromHour);

                    from.set(Calendar.MINUTE, fromMinute);

                    Calendar to = Calendar.getInstance();
                    to.set(Calendar.YEAR, year);
                    to.set(Calendar.MONTH, month);
                    to.set(Calendar.DAY_OF_MONTH, day);
                    to.set(Calendar.HOUR_OF_DAY, toHour);

                    to.set(Calendar.MINUTE, toMinute);



                    // Without a connection the dialog is shown, the flag is reset, and nothing is
                    // sent.
                    if (AppUtils.showNoInternetDialog(getActivity())) {

                        submitting = true;
                        return;
                    }

                    // The reason is read and passed through TextSanitizer; if getTextValue throws,
                    // notes stays empty.
                    String notes = "";

                    try {
                        notes = reasonEdit.getTextValue();

                        notes = TextSanitizer.sanitize(notes);
                    } catch (Exception e) {
                        e.printStackTrace();


                    }

                    // The leave date is taken from the displayed text, not from the year, month
                    // and day fields.
                    String leavedate = DateFormatter.format(dateText.getText().toString());

                    fromHourText = DateFormatter.format(fromHour + "");
                    fromMinuteText = DateFormatter.format(fromMinute + "");
                    toHourText = DateFormatter.format(toHour + "");
                    toMinuteText = DateFormatter.format(toMinute + "");



                    String fromTime = fromHourText + ":" + fromMinuteText;
                    String toTime = toHourText + ":" + toMinuteText;


                    // For full-day types, equal from and to times, e.g. 9:00 to 9:00, show the
                    // time error and nothing is sent.
                    if (leaveRule != null && !leaveRule.isHalfDay() && fromTime.equals(toTime)) {

                        messageDialog = new MessageDialog(getActivity(), R.string.timeError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");

                        submitting = true;

                        return;
                    }

                    // For example, a half-day type with evening checked gives "&Half=2"; with
                    // halfParameter "0" the parameter is left out.
                    String Half = "";
                    Logger.debug("Half_Parameter", halfParameter);

                    if (halfParameter.equals("1") || halfParameter.equals("2")) {


                        Half = "&Half=" + halfParameter ;

                    }


                    // The full request in plain text: credentials, today's date as
                    // transactionDate, the leave date, split hours, minutes and AM/PM for both
                    // times, the leave type key, the uploaded file name and the notes.
                    String toEncrypt = getResources().getString(R.string.language) +
                            "&companyCode=" + LeaveRequestFragment2.this.companyCode +
                            "&branchCode=" + LeaveRequestFragment2.this.branchCode +
                            "&sharedKey=" + LeaveRequestFragment2.this.sharedKey +
                            "&employeeCode=" + LeaveRequestFragment2.this.employeeCode +
                            "&password=" + LeaveRequestFragment2.this.employeePassword +
                            "&transactionDate=" +
                            DateFormatter.format(AppUtils.formatDate(currentDate)) +
                            "&leaveDate=" + leavedate +
                            "&fromHour=" +
                            AppUtils.getHourDigits(fromHourText + ":" + fromMinuteText) +
                            "&fromMinute=" +
                            AppUtils.getMinuteDigits(fromHourText + ":" + fromMinuteText) +
                            "&fromAMPM=" +
                            AppUtils.getAmPm(from) +
                            "&toHour=" +
                            AppUtils.getHourDigits(toHourText + ":" + toMinuteText) +
                            "&toMinute=" +
                            AppUtils.getMinuteDigits(toHourText + ":" + toMinuteText) +
                            "&toAMPM=" +
                            AppUtils.getAmPm(to) +
                            "&sourceChannel=" + AppConstants.platform +
                            "&transactionInternalType=" + transactionType + Half +
                            "&Support_documents=" + fileName +
                            "&notes=" + notes +
                            "&return=2";

                    // As with the leave-type fetch, a new random key encrypts the parameters and
                    // is passed to the route through ParamEncoder.
                    String keyEncrypt = AppUtils.generateRandomAlphanumeric();
                    String queryParams = AppUtils.encryptAes(toEncrypt, keyEncrypt);
                    String str = (String) preferenceStore.getSettingsValues().get("urlSettings");


                    loadingImage.setVisibility(View.VISIBLE);

                    Call call = ApiClient.createRoutes(getContext(), str).leaveRequestAPI
                            (
                                    ParamEncoder.encode(keyEncrypt),
                                    ParamEncoder.encode(keyEncrypt),
                                    queryParams,
                                    LeaveRequestFragment2.this.companyCode,
                                    str
                            );

                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(@Nullable Call call, @Nullable Response response) {

                            loadingImage.setVisibility(View.GONE);

                            try {


                                // The body is treated as a JSON string; a null or invalid body
                                // throws and is caught below, which resets the flag.
                                String result = (String)response.body();
                                Logger.debug("result", result);
                                JSONObject jObject = new JSONObject(result);
                                String status = jObject.getString("status");
                                // Status "1" means the leave was sent; any other status text is
                                // shown as the message itself.
                                if (status.equals("1")) {

                                    messageDialog = new MessageDialog(getActivity(), ErrorMessages.get(getActivity(), ErrorMessages.LEAVE_SENT), 14);
                                    messageDialog.show(getChildFragmentManager(), "pop");

                                } else if (jObject.has("status")) {

                                    // With refresh_flag "1" the status is shown in dialog type 14
                                    // and the method returns at once.
                                    if(jObject.has("refresh_flag"))
                                        if(jObject.getString("refresh_flag").equals("1")) {

                                            messageDialog = new MessageDialog(getActivity(), jObject.getString("status"), 14);
                                            messageDialog.show(getChildFragmentManager(), "pop");

                                            return;
                                        }
                                    messageDialog = new MessageDialog(getActivity(), "" + jObject.getString("status"), 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                } else {

                                    messageDialog = new MessageDialog(getActivity(), "" + result, 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }

                                // Re-enables submit once the response has been shown.
                                submitting = true;

                            } catch (Exception e) {

                                e.printStackTrace();
                                submitting = true;

                            }
                        }

                        // A network failure re-enables submit and shows the unknown-error message,
                        // falling back to a toast if the dialog cannot be shown.
                        @Override
                        public void onFailure(@Nullable Call call, Throwable t) {
                            submitting = true;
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



        onSetup();
        return rootView;
    }
    @Override
    public void onPause() {
        super.onPause();


        if (uploadHandler != null)
            uploadHandler.removeCallbacks(null);
    }


    /**
     * Handles permission requests made with request code 1 through the older callback; the dialog
     * opens only when the first permission in the result was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                showImageSourceDialog();
            }
        }
    }

    /**
     * Writes the values that onActivityCreated and onCreateView read back; the key names must
     * match on both sides.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("dateTextView", dateText.getText().toString());
        savedInstanceState.putString("fromTimeTextView", fromTimeText.getText().toString());
        savedInstanceState.putString("toTimeTextView", toTimeText.getText().toString());
        savedInstanceState.putString("reasonEdTextView", reasonEdit.getText().toString());
        savedInstanceState.putString("uploadImageTextView", uploadImageText.getText().toString());

        savedInstanceState.putInt("day", day);
        savedInstanceState.putInt("month", month);
        savedInstanceState.putInt("year", year);

        savedInstanceState.putInt("from_hour", fromHour);
        savedInstanceState.putInt("from_minute", fromMinute);

        savedInstanceState.putInt("to_hour", toHour);
        savedInstanceState.putInt("to_minute", toMinute);

        savedInstanceState.putString("transactionInternalType", transactionType);
        savedInstanceState.putString("fileName", fileName);
        savedInstanceState.putString("leaveTypeTextView", leaveTypeText.getText().toString());

        savedInstanceState.putString("Half_Parameter", halfParameter);

        savedInstanceState.putString("HalfDayFlag", halfDayFlag);

        // The list is stored as a Serializable, so its elements must be serializable for the
        // bundle to be saved.
        if (this.leaveSystemCodes != null) {
            savedInstanceState.putSerializable("leaveSystemCodes", this.leaveSystemCodes);
        }

        if (pendingImageUri != null) {

            savedInstanceState.putString("imageUri", pendingImageUri.toString());
        }
    }

    /**
     * Called with the picked file's path; it points imageUri at that file, shows the name, and
     * uploads it as an image or a generic file depending on the name.
     */
    @Override
    public void onFileSelected(String uri, boolean fileToLarge, boolean fileExtensionNotAllowed, boolean uploading, String cameraUri) {
        try {
            imageUri = Uri.fromFile(new File(uri));
            pendingImageUri = imageUri;

             // The display name, e.g. "photo.JPG", is kept in fileExtension and shown as the
             // label.
             fileExtension = AppUtils.getFileNameFromPath(getActivity(), imageUri);

            uploadImageText.setText(fileExtension);
            // The last piece after splitting on dots is the extension, e.g. "photo.JPG" gives
            // "JPG"; a name without a dot gives the whole name.
            String[] split = fileExtension.split("\\.");
            String extension = split[split.length-1];
            Logger.debug("extension", extension);

            if(AppUtils.showNoInternetDialog(getActivity()))
                return;

            // The lowercased name is searched for image suffixes anywhere in it; "photo.JPG"
            // contains ".jpg", so it goes up through the gallery image call with extension "JPG".
            if (fileExtension.toLowerCase().contains(".png") || fileExtension.toLowerCase().contains(".jpg") || fileExtension.toLowerCase().contains("jpeg") || fileExtension.toLowerCase().contains("bmp") || fileExtension.toLowerCase().contains("gif")) {
                startUpload(imageType, "gallery",extension);
            } else {
                startUpload(fileType, "gallery",extension);
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Clears the red validation border as soon as a watched field holds non-blank text; each
     * constructor fills only one of textView or editText.
     */
    public class LeaveFieldWatcher implements TextWatcher {

        public CustomEditTextView editText;
        public CustomTextView textView;
        public LinearLayout layout;

        /**
         * Used for the CustomTextView fields; layout is the row whose parent gets the border.
         */
        public LeaveFieldWatcher(CustomTextView textView, LinearLayout layout) {

            this.textView = textView;
            this.layout= layout;
        }
        public LeaveFieldWatcher(CustomEditTextView editText, LinearLayout layout) {

            this.editText = editText;
            this.layout= layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Blank text leaves the border as it is; only non-blank text puts the normal border back.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            // With no layout the normal border goes on the edit text itself, which requires this
            // watcher to have been built with the CustomEditTextView constructor.
            if (editable.toString().trim().length() > 0) {
                if(layout != null) {
                    ((ViewGroup) layout.getParent()).setBackground(LeaveRequestFragment2.this.getResources().getDrawable(R.drawable.salary_year_border));

                }else {
                    editText.setBackground(LeaveRequestFragment2.this.getResources().getDrawable(R.drawable.salary_year_border));


                }
            }
        }

    }

    /**
     * The FileSelectionListener upload callbacks do nothing here; this fragment runs its own
     * upload through startUpload.
     */
    @Override
    public void onUploadStart() {

    }

    @Override
    public void onUploadProgress(int progress) {

    }

    @Override
    public void onUploadCancel() {

    }

    @Override
    public void onUploadDone(ArrayList files, boolean fileToLarge, String error) {

    }


}
