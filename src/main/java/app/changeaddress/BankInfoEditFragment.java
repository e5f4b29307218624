/*
 * Edits an employee's bank details in a dialog: the user picks a bank, then a branch, from lists
 * loaded from the server, types the account number and IBAN, sets a start date, may attach a
 * supporting file, and submits it all as one encrypted request. The bank and branch lists come
 * from two Retrofit calls whose results fill ListViews that their header layouts open and close,
 * and choosing a bank drops the cached branch list so the next branch tap reloads it for that
 * bank. An attachment goes through a permission request, a camera, file or gallery chooser, and an
 * upload on a worker thread; the file name the server returns is sent later as the supporting
 * document. The chosen bank and branch codes live in the tags of their text views, and the submit,
 * the branch request and state saving all parse them as integers. The submit reply is shown in a
 * MessageDialog; on success the dialog gets this fragment as its dismissListener, and refresh()
 * closes the fragment.
 */
package app.changeaddress;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.BankInfo;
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
import com.theartofdev.edmodo.cropper.CropImage;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;

import app.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import app.network2.ApiClient;
import app.network2.JsonParser;
import app.network2.NetworkRequests;

import app.text.AppSettings;
import app.text.RequestJsonParser;
import app.text.SettingsStore;

import com.android.volley.VolleyError;

import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * One object fills several roles here: callback for ImagePicker's file selection, touch listener
 * of both lists, listener for the encrypted submit request, and the Refreshable handed to the
 * success dialog.
 */
public class BankInfoEditFragment extends BaseFragment implements
        FileSelectionListener, View.OnTouchListener, NetworkRequests.ResponseListener,
        Refreshable {

    private View rootView;
    /**
     * uploadImageAsync compares its type argument with these two tags to choose an upload routine.
     */
    private String imageType = "image";
    private String fileType = "file";
    private ImagePicker imageUploader;
    /**
     * Empty until an upload reply carries "fileName". The submit sends it as Support_documents
     * and, when the attachment is mandatory, refuses to submit while it is blank.
     */
    private String uploadedFileName = "";
    private CustomEditTextView reasonEditText;
    private ImageView mandatoryCheck;
    private ImageView attachMandatoryCheck;
    private ImageView reasonMandatoryCheck;
    private ImageView uploadImageIcon;
    private CustomLinyearRoundImageSecondary uploadImageLayout;
    private CustomTextView uploadImageText;
    /**
     * Loaded at the end of onCreateView. Its isSoundEnabled flag decides whether the attachment is
     * marked and checked as mandatory.
     */
    private AppSettings mandatoryOption;
    /**
     * Set in onFileSelected from AppUtils.getFileNameFromPath; the file-type upload sends only the
     * part after its last dot.
     */
    private String fileExtension = "";
    /**
     * The Uri the next upload reads. It is set by a camera result, a crop result or
     * onFileSelected, and it is read on the upload worker thread.
     */
    protected Uri selectedUri;
    private Uri captureUri = null;
    /**
     * Created again on every upload run, bound to the main looper. onPause removes any posts still
     * queued on it, so an upload reply waiting there is not shown.
     */
    private Handler mainHandler;
    protected MessageDialog messageDialog;

    private TextView bankNameText;
    private TextView bankBranchText;

    private LinearLayout startDateLayout;

    /**
     * Null means "not loaded yet": a tap on the header then fetches the list. Any non-null value,
     * including the empty list left by a parse failure, only toggles visibility, so a failed parse
     * is not retried. A network failure leaves the field null, so the next tap tries again.
     */
    private ArrayList bankItems;
    private ArrayList branchItems;
    private ListView bankListView;
    private ListView branchListView;

    private ImageView loadingImage;
    private CustomButtonView submitButton;
    private CustomTextView startDateText;
    private CustomDatePicker datePicker;
    private CustomEditTextView2 accountNumberEdit;
    private CustomEditTextView2 ibanEdit;

    /**
     * Read from the "BankInfo" argument. It prefills the form and is the baseline that
     * validateFields compares the fields against.
     */
    BankInfo bankInfo;
    LocalStore sessionStore;
    private String companyCode;
    private String branchCode;
    private String serverUrl;
    private String sharedKey;
    private String employeeCode;
    private String employeePassword;
    UserData userData;
    private boolean isLoaded = true;

    /**
     * The picker reports a zero-based month, the same convention Calendar.MONTH uses, so it is
     * stored and applied unchanged.
     */
    DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int year, int month, int day) {
            // Keep the selected date and show it in the start date field
            BankInfoEditFragment.this.year = year;
            BankInfoEditFragment.this.month = month;
            BankInfoEditFragment.this.day = day;
            Calendar time = Calendar.getInstance();
            time.set(Calendar.YEAR, BankInfoEditFragment.this.year);
            time.set(Calendar.MONTH, BankInfoEditFragment.this.month);
            time.set(Calendar.DAY_OF_MONTH, BankInfoEditFragment.this.day);
            // The parent's automatic state save skips this view; the fragment saves the text
            // itself under "start_dateTxt" and restores it in onActivityCreated.
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            // Goes through AppUtils.formatDate first and then DateFormatter.format. The submit
            // reformats this displayed text again with DateFormatter.format.
            startDateText.setText(DateFormatter.format(AppUtils.formatDate(time)));
            // Keeps the in-memory CustomDatePicker on the chosen date; the null listener means no
            // change callback is wired. The next line resets the normal border that the submit may
            // have turned into an error border.
            datePicker.init(year, month, day, null);
            ((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable
                    (R.drawable.salary_year_border));

        }
    };

    /**
     * Only the start values of the date fields. The picker dialog is seeded from the start date
     * text, not from these.
     */
    private int day = 1, month = 1, year = 2013;


    /**
     * The argument is a query string, not an address. It is AES-encrypted with a fresh random key
     * on each call, and the route receives the encoded key twice, the ciphertext, the company code
     * and the base address from the "urlSettings" setting.
     */
    public void loadBankTypes(String url) {
        String key = AppUtils.generateRandomAlphanumeric();

        url = AppUtils.encryptAes(url, key);

        String testUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

        // Stays visible until one of the two callbacks hides it.
        loadingImage.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), testUrl).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), url, companyCode, testUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                JSONObject jsonObject = null;

                // A null body or a body that is not JSON throws here or in the parser. The catch
                // turns any such failure into an empty list, and the finally block always builds
                // an adapter.
                try {
                    jsonObject = new JSONObject(response.body());
                    bankItems = new JsonParser().parseFlatItems(jsonObject);
                } catch (Exception e) {
                    bankItems = new ArrayList();
                } finally {

                    LeaveActionAdapter adapter = new LeaveActionAdapter(bankItems, getActivity(), true);
                    bankListView.setAdapter(adapter);

                    // Caps the visible height at three rows; the rest scroll inside the list.
                    BankInfoEditFragment.setListViewHeight(adapter, bankListView);

                    // Flips visibility, so one tap both loads the list and opens it if it was
                    // hidden.
                    if (bankListView.getVisibility() == View.GONE)
                        bankListView.setVisibility(View.VISIBLE);
                    else
                        bankListView.setVisibility(View.GONE);
                }

            }

            // bankItems keeps its old value here, so after a first-time failure it is still null
            // and the next header tap requests the list again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // The dialog is built only while the fragment is attached. If showing it throws,
                // the same message goes out as a long Toast instead.
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e1) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Same flow as loadBankTypes, but it uses the branch route and fills branchItems and
     * branchListView. Both loaders share the loadingImage spinner.
     */
    public void loadBankBranches(String url) {
        String key = AppUtils.generateRandomAlphanumeric();

        url = AppUtils.encryptAes(url, key);

        String testUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), testUrl).getBankBranchAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), url, companyCode, testUrl);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // branchItems gets the same handling as in loadBankTypes: an empty list on a bad
                // body, null kept after a network failure.
                loadingImage.setVisibility(View.GONE);

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response.body());
                    branchItems = new JsonParser().parseFlatItems(jsonObject);
                } catch (Exception e) {
                    branchItems = new ArrayList();
                } finally {

                    LeaveActionAdapter adapter = new LeaveActionAdapter(branchItems, getActivity(), true);
                    branchListView.setAdapter(adapter);

                    BankInfoEditFragment.setListViewHeight(adapter, branchListView);

                    if (branchListView.getVisibility() == View.GONE)
                        branchListView.setVisibility(View.VISIBLE);
                    else
                        branchListView.setVisibility(View.GONE);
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
                    } catch (Exception e1) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Requested below API 33; MEDIA_PERMISSIONS is used from API 33 on.
     */
    public static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static String[] MEDIA_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO};


    /**
     * Stops at the first permission that is not granted and returns false. It returns true only
     * when every listed permission is granted, so an empty array gives true and a null array gives
     * false.
     */
    public final boolean hasPermissions(String[] permissions) {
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
     * Contract for requesting multiple permissions and handling the result.
     */
    private ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // The result map is passed on, but onPermissionsResult decides from the live
                // permission state.
                onPermissionsResult(result);
            });

    /**
     * Process permission result and show image-picker dialog if required conditions are met
     *
     * @param permissionsResult A map of permissions mapped with whether these permissions were granted or not
     */
    private void onPermissionsResult(Map permissionsResult) {
        // The image picker opens only when the whole group for the running SDK is granted. A
        // denial ends the flow with no message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(MEDIA_PERMISSIONS)) {
            showImagePickerDialog();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && hasPermissions(STORAGE_PERMISSIONS)) {
            showImagePickerDialog();
        }

    }

    /**
     * Measures only row 0 and takes every row to be that tall. With a 48 px row, 1 item gives 48,
     * 2 give 96, and 5 give 3 × 48 = 144. Row 0 is fetched before the count is checked, so if that
     * call throws, the empty catch leaves the height as it was.
     */
    public static  void setListViewHeight(BaseAdapter adapter, ListView listView) {
        //Check for the child items number

        try {
            int numberOfItems = adapter.getCount();

            // Height of a single row.
            int totalItemsHeight = 0;

            View item = adapter.getView(0, null, listView);
            // measure(0, 0) passes UNSPECIFIED in both directions, so the row reports its natural
            // height.
            item.measure(0, 0);
            totalItemsHeight = item.getMeasuredHeight();

            // Set list height.
            int totalHeight = 0;
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            switch (numberOfItems) {

                case 0: // If no items, set height to 0
                    totalHeight = 0;
                    break;

                case 1:
                case 2:
                    totalHeight = numberOfItems * totalItemsHeight;
                    break;

                // Three or more items all get the height of three rows.
                default: // If more than two items, show three rows.
                    totalHeight = totalItemsHeight * 3;

            }

            params.height = totalHeight;

            listView.setLayoutParams(params);

        } catch (Exception e) {

        }
    }

    /**
     * Uses the account field's window token; any view in the dialog's window would close the same
     * keyboard.
     */
    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) accountNumberEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(accountNumberEdit.getWindowToken(), 0);
        }
    }

    /**
     * Only id 100 builds a picker; any other id returns null. The picker opens on the date in the
     * start date text when that text is not empty, and on today otherwise.
     */
    public DialogFragment createStartDatePicker(int id) {
        DialogFragment picker = null;
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();

        switch (id) {

            case 100:
                //picker for startDate

                if (!startDateText.getText().toString().equals(""))
                    calendar.setTime(AppUtils.parseDate(startDateText.getText().toString()));

                // dateSetListener receives the chosen date; onCreateView attaches it again after
                // recreation.
                picker = new DatePickerFragment(getActivity(), dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                break;


        }

        return picker;
    }

    /**
     * Offers three sources: a camera capture written to a file (request 100), any openable local
     * document (request 200), and an image chosen through a system chooser (request 200). The
     * button texts come from AppUtils.getImageSourceLabel by index.
     */
    public void showImagePickerDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // App-specific pictures folder under external storage. The directory is created if
                // missing, and a failure is only logged.
                File mFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                if (!mFolder.exists()) {
                    if (!mFolder.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }

                String newImageName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";


                // The name is stored so that onActivityResult can rebuild the same path when the
                // camera returns, even if the fragment has been recreated in the meantime.
                ImageUploader.saveImageName(getActivity(), newImageName);


                File image = new File(mFolder.getPath() + File.separator + newImageName);


                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera app writes straight into this file through a content Uri. The
                // authority is the package name plus ".provider", which must match a FileProvider
                // declared in the manifest.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
                        .getUriForFile(getActivity(), getActivity()
                                .getApplicationContext().getPackageName()
                                + ".provider", image));
                cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Request code 100 is handled by the camera branch of onActivityResult.
                startActivityForResult(cameraIntent, 100);
            }
        });

        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Any MIME type is allowed, so documents as well as images can be attached.
                // EXTRA_LOCAL_ONLY limits the choice to content already on the device.
                Intent chooseImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooseImageIntent.setType("*/*");
                chooseImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooseImageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

                // Both non-camera choices share code 200, and onActivityResult hands their Uri to
                // ImagePicker.
                startActivityForResult(chooseImageIntent, 200);


            }
        });

        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Limited to images and shown through a titled chooser; the result arrives as
                // request 200.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(
                        Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)),
                        200);
            }
        });


        AlertDialog alert = builder.show();

        // The dialog is styled only after show(), once its views exist.
        AppUtils.styleDialog(alert, getActivity());
    }

    /**
     * Starts a spinner and runs one upload on a new single-thread executor, then posts the reply
     * to handleUploadResponse on the main thread. Any exception, or a type and name pair that
     * matches no branch, leaves the reply as "", and handleUploadResponse then reports a parse
     * error.
     */
    public void uploadImageAsync(final String type, final String name, final String extension) {

        loadingImage.setVisibility(View.VISIBLE);

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {

            // Bound to the main looper even though it is created on the worker thread, so both
            // posts run on the UI thread.
            mainHandler = new Handler(Looper.getMainLooper());

            String response = "";

            try {
                // The "camera" name is also used for crop results. It sends a JPEG through
                // uploadImageJpg with the flag set to true.
                if (type.equals(imageType) && name.equals("camera")) {
                    response = ImageUploader.uploadImageJpg(selectedUri, getActivity(), serverUrl, userData, true);

                } else if (type.equals(imageType) && name.equals("gallery")) {
                    // Gallery images pass their own extension to uploadImageWithFallback, with the
                    // flag set to false.
                    response = ImageUploader.uploadImageWithFallback(selectedUri, getActivity(), serverUrl, userData, false, extension);

                } else if (type.equals(fileType)) {
                    // fileExtension holds the picked file name here. Only the text after its last
                    // dot is sent: "scan.pdf" gives "pdf", and "a.b.pdf" gives "pdf".
                    response = ImageUploader.uploadProfileImage(selectedUri, getActivity(), serverUrl, userData, fileExtension.substring(fileExtension.lastIndexOf(".") + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The lambda needs an effectively final copy of response, which the try block
            // reassigns.
            String finalResponse = response;
            mainHandler.post(() -> handleUploadResponse(finalResponse));

            // backgroundOperations has an empty body, so this post does nothing.
            mainHandler.post(() -> backgroundOperations());
        });
        // shutdown() does not cancel the queued task. It lets the single thread finish it and then
        // end, so no thread is left behind after each upload.
        executor.shutdown();
    }


    public void requestStoragePermission(Activity activity) {
        // A request is launched only when both storage permissions are missing. If either one is
        // already granted, control falls through to the picker dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onPermissionsResult, which opens the picker only if the whole
            // group was granted.
            permissionLauncher.launch(STORAGE_PERMISSIONS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            // On API 33 and later this branch runs only when images, audio and video reads are all
            // ungranted, but the request asks only for images and video.
            permissionLauncher.launch(MEDIA_PERMISSIONS);
        } else {
            showImagePickerDialog();
        }
    }

    /**
     * Reply to the encrypted submit. A missing "status" or "message" key, or a body that is not
     * JSON, falls into the catch and shows the generic error while the fragment is attached.
     */
    @Override
    public void onSuccess2(String responseString) {
        try {
            loadingImage.setVisibility(View.GONE);


            JSONObject json2 = new JSONObject(responseString);

            int statusJson = json2.getInt("status");

            String message = json2.getString("message");

            if (statusJson == 1) {

                // Status 1 counts as success. This dialog, type 12, gets the fragment as its
                // dismissListener; the failure path uses type 2 with the server's message.
                messageDialog = new MessageDialog(getActivity(), message, 12);
                messageDialog.dismissListener = BankInfoEditFragment.this;
                messageDialog.show(getChildFragmentManager(), "pop");


            } else {
                messageDialog = new MessageDialog(getActivity(), message, 2);
                messageDialog.show(getChildFragmentManager(), "pop");

            }
        } catch (Exception e) {
            if (isAdded()) {
                messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                messageDialog.show(getChildFragmentManager(), "pop");

            }
        }
    }

    /**
     * Volley transport failure: the spinner is hidden and the generic error is shown, with no
     * isAdded() guard.
     */
    @Override
    public void onError(VolleyError error) {
        loadingImage.setVisibility(View.GONE);
        messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
        messageDialog.show(getChildFragmentManager(), "pop");
    }

    /**
     * Called by ImagePicker after handleSelectedUri with a local file path, which is wrapped as a
     * file Uri for the upload. Any exception is logged and the upload is skipped.
     */
    @Override
    public void onFileSelected(String fileName, boolean isJpg, boolean isFile, boolean isGreater, String extension) {

        try {

            File mFolder = new File(fileName);
            selectedUri = Uri.fromFile(mFolder);

            fileExtension = AppUtils.getFileNameFromPath(getActivity(), selectedUri);

            // The picked name is shown before the connectivity check, so it stays visible even
            // when the upload is cancelled for being offline.
            uploadImageText.setText(fileExtension);

            String[] splited = fileExtension.split("\\.");

            // The last dot-separated piece: "scan.PDF" gives "PDF". A name with no dot gives the
            // whole name.
            String fileExtensionType = splited[splited.length - 1];

            Logger.debug("extension", fileExtensionType);

            // showNoInternetDialog returns true when it has shown an offline message, and the
            // upload is then skipped.
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }

            // Matches these substrings anywhere in the lowercased name, not only at its end.
            // "Photo.JPG" becomes "photo.jpg" and takes the image path with extension "JPG", while
            // "notes.txt" takes the file path.
            if (fileExtension.toLowerCase().contains(".png")
                    || fileExtension.toLowerCase().contains(".jpg")
                    || fileExtension.toLowerCase().contains("jpeg")
                    || fileExtension.toLowerCase().contains("bmp")
                    || fileExtension.toLowerCase().contains("gif")) {

                uploadImageAsync(imageType, "gallery", fileExtensionType);

            } else {
                uploadImageAsync(fileType, "gallery", fileExtensionType);

            }
        } catch (Exception e) {
            // can't upload file
            e.printStackTrace();
        }
    }


    /**
     * These interface callbacks do nothing in this fragment.
     */
    @Override
    public void onRetry() {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onIndexChanged(int index) {

    }

    /**
     * Enables the submit button before any check. The checks compare bank, branch, IBAN and
     * account number with bankInfo in that order and return at the first difference; an exception,
     * such as one from a null value, is logged.
     */
    public final void validateFields() {
        submitButton.setEnabled(true);

        try {
            if (bankInfo != null)
                if (!bankInfo.getNewBank().getValue().equals(bankNameText.getText().toString())) {
                    return;
                }
            if (bankInfo != null)
                if (!bankInfo.getNewBankBranch().getValue().equals(bankBranchText.getText().toString())) {
                    return;
                }
            if (bankInfo != null)
                if (!bankInfo.getNewIBANNumber().getValue().equals(ibanEdit.getText().toString())) {
                    return;
                }
            if (bankInfo != null)
                if (!bankInfo.getNewAccountNumber().getValue().equals(accountNumberEdit.getText().toString())) {
                    return;
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs after onCreateView, so values restored from the bundle replace the ones prefilled from
     * bankInfo. Bank and branch are restored only when their text was saved, and their tags come
     * back as Integer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            accountNumberEdit.setText(savedInstanceState.getString("newAccontNumber"));
            ibanEdit.setText(savedInstanceState.getString("newIbanNumber"));

            if (savedInstanceState.getString("newbanktxt") != null) {
                bankNameText.setText(savedInstanceState.getString("newbanktxt"));
                bankNameText.setTag(savedInstanceState.getInt("newbanktxt_tag"));
            }
            if (savedInstanceState.getString("branchtxt") != null) {
                bankBranchText.setText(savedInstanceState.getString("branchtxt"));
                bankBranchText.setTag(savedInstanceState.getInt("branchtxt_tag"));
            }
        }

        // Only height is taken from these params. The width is computed below from the screen
        // width.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Portrait uses 90% of the screen width, other orientations 70%. On a 1080 px portrait
        // screen that is 972 px; on a 2340 px landscape screen it is 1638 px.
        int percentageWidth = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.7);
        int percentageWidth2 = (int) ((getResources().getDisplayMetrics().widthPixels) * 0.9);

        int smallerWidth = percentageWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            smallerWidth = percentageWidth2;
        }


        getDialog().getWindow().setLayout(smallerWidth, params.height);
        // Back press and outside taps may close the dialog.
        getDialog().setCancelable(true);
    }

    /**
     * Three independent checks: the camera capture (100), a crop result, and a document or gallery
     * pick (200). The stored locale is applied again first, before any text is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.applyStoredLocale(getActivity());

        // Only a RESULT_OK capture is handled. A cancelled camera leaves the form unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {


                File mFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

                if (!mFolder.exists()) {
                    if (!mFolder.mkdirs()) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }

                // Rebuilds the capture path from the name stored by showImagePickerDialog, because
                // the camera writes to that file and returns no data.
                File image = new File(mFolder.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                if (image.exists()) {

                    // Both fields point at the captured file; the upload reads selectedUri.
                    selectedUri = captureUri = Uri.fromFile(image);

                    try {

                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }

                        // Shows the stored name without its first ten characters. A shorter name
                        // throws, which the inner catch logs, and the upload line is then skipped.
                        uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));

                        uploadImageAsync(imageType, "camera", "jpg");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // A capture whose file is missing is only logged; nothing is uploaded.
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


        // On a successful crop the cropped Uri is uploaded. A crop error is only logged. Any other
        // result code uploads whatever selectedUri already holds, still under the "camera" name.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                selectedUri = result.getUri();

                try {

                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));

                    uploadImageAsync(imageType, "camera", "jpg");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Only printed. selectedUri stays unchanged and no upload starts.
                Exception error = result.getError();
                error.printStackTrace();
            } else // upload original image if crop image failed
            {
                // This branch has no try block, so an exception thrown here reaches the caller.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                {
                    uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                }

                uploadImageAsync(imageType, "camera", "jpg");
            }
        }

        // Only a RESULT_OK pick is handled. A null data Intent shows a Toast, and otherwise
        // ImagePicker resolves the Uri and calls back onFileSelected; its exceptions are
        // swallowed.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                //Display an error
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            } else
                try {
                    imageUploader.handleSelectedUri(data.getData(), Build.VERSION.SDK_INT);
                } catch (Exception e) {
                }

        }

    }

    /**
     * Builds the form in a fixed order: settings and login values first, then UserData, the date
     * field, the bank and branch controls with their listeners, and finally the
     * mandatory-attachment option. A lookup or cast failure inside the big try skips the remaining
     * wiring but still loads mandatoryOption.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bank_information_edit, container, false);
        // The fragment is passed as the FileSelectionListener, so picks end in onFileSelected.
        imageUploader = new ImagePicker(getActivity(), this, getActivity());
        datePicker = new CustomDatePicker(getActivity());


        // A window feature must be requested before content is added, which is why this comes
        // before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);


        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

        sessionStore = new LocalStore(getActivity());

        HashMap<String, String> settings = sessionStore.getSettingsValues();

        // When a map is missing these fields stay null, and the query strings built later then
        // contain the text "null".
        if (settings != null) {

            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            serverUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");

        }

        HashMap<String, String> loginValues = sessionStore.getLoginValues();

        if (loginValues != null) {

            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");

        }

        mandatoryCheck = (ImageView) rootView.findViewById(R.id.checkmandotory);
        attachMandatoryCheck = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
        reasonMandatoryCheck = (ImageView) rootView.findViewById(R.id.checkmandotoryReason);
        uploadImageIcon = (ImageView) rootView.findViewById(R.id.uoloadImage);
        uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        LinearLayout reasonLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);

        reasonEditText = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);

        uploadImageLayout = (CustomLinyearRoundImageSecondary)
                rootView.findViewById(R.id.uoloadImageLinearLayout);
        // From Marshmallow on, runtime permissions are checked first; older versions open the
        // picker directly.
        uploadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestStoragePermission(getActivity());
                } else {
                    showImagePickerDialog();
                }
            }
        });


        // Taps on the background or the scroll area close the keyboard and collapse both dropdown
        // lists.
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) accountNumberEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(accountNumberEdit.getWindowToken(), 0);
                }
                bankListView.setVisibility(View.GONE);
                branchListView.setVisibility(View.GONE);
            }
        });

        scroll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) accountNumberEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(accountNumberEdit.getWindowToken(), 0);
                }
                bankListView.setVisibility(View.GONE);
                branchListView.setVisibility(View.GONE);
            }
        });

        // Bundles session values for ImageUploader, which receives it with every upload.
        userData = new UserData();
        userData.setUrl(serverUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);


        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        startDateLayout = (LinearLayout) rootView
                .findViewById(R.id.startDateLinearLayout);

        startDateText = (CustomTextView) rootView
                .findViewById(R.id.start_dateTxt);

        startDateText.setSaveFromParentEnabled(false);
        startDateText.setSaveEnabled(true);
        // Starts on today's date until the user picks another.
        startDateText.setText(AppUtils.getCurrentDate());

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onClick(View v) {

                // The "startdate" tag lets the fragment find this picker again after recreation.
                DialogFragment picker = createStartDatePicker(100);
                picker.show(getChildFragmentManager(), "startdate");

            }
        });

        // Reattach the listener to a date picker restored with the state
        if (savedInstanceState != null) {
            DatePickerFragment currentFragment = (DatePickerFragment)
                    getChildFragmentManager().findFragmentByTag("startdate");

            if (currentFragment != null) {
                currentFragment.setDateSetListener(dateSetListener);
            }
        }

        try {
            bankNameText = (TextView) rootView.findViewById(R.id.newbanktxt);
            bankBranchText = (TextView) rootView.findViewById(R.id.branchtxt);
            bankListView = (ListView) rootView
                    .findViewById(R.id.newbankListView);
            branchListView = (ListView) rootView
                    .findViewById(R.id.newbankbranchListView);
            final LinearLayout branchLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.bankbranchLinearLayout);
            final LinearLayout bankLinearLayout = (LinearLayout) rootView
                    .findViewById(R.id.bankLinearLayout);
            submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);


            bankListView.setOnTouchListener(this);
            branchListView.setOnTouchListener(this);

            accountNumberEdit = (CustomEditTextView2) rootView.findViewById(R.id.newAccontNumber);
            ibanEdit = (CustomEditTextView2) rootView.findViewById(R.id.newIbanNumber);


            // Optional argument. Without it the bank fields start empty and validateFields skips
            // its comparisons.
            if (getArguments() != null && getArguments().containsKey("BankInfo"))
                bankInfo = (BankInfo) getArguments().getSerializable("BankInfo");

            if (bankInfo != null) {
                try {

                    bankNameText.setText(bankInfo.getNewBank().getValue());
                    bankBranchText.setText(bankInfo.getNewBankBranch().getValue());

                    // Codes are stored as Integer tags. A code that is not numeric throws here,
                    // and the catch then skips the account and IBAN prefill that follow.
                    bankNameText.setTag(Integer.parseInt(bankInfo.getNewBank().getCode()));
                    bankBranchText.setTag(Integer.parseInt(bankInfo.getNewBankBranch().getCode()));

                    // Trimmed here, and trimmed again when submitted.
                    accountNumberEdit.setText(bankInfo.getNewAccountNumber().getValue().trim());
                    ibanEdit.setText(bankInfo.getNewIBANNumber().getValue().trim());

                } catch (Exception ex) {

                }

            }
            submitButton.setEnabled(true);
            // The watchers clear the error border once the field has text, then run
            // validateFields.
            accountNumberEdit.addTextChangedListener(new BankFieldWatcher(accountNumberEdit));
            ibanEdit.addTextChangedListener(new BankFieldWatcher(ibanEdit));

            ImageView close = (ImageView) rootView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            // Puts the chosen bank in the text and tag, closes the list, and resets the branch,
            // because branches belong to a bank.
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int index, long arg3) {
                    bankLinearLayout.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.salary_year_border));

                    String desc = ((JSONItem) bankItems.get(index)).getValue();

                    // Values that contain "desc" go through RequestJsonParser.getDesc for the
                    // shown text.
                    if (desc.contains("desc")) {
                        desc = RequestJsonParser.getDesc(desc);
                    }

                    // An empty description becomes a single space, so the bank still counts as
                    // chosen in the checks that compare the text with "".
                    if (desc.equals("")) {

                        desc = " ";
                    }

                    bankNameText.setText(desc);
                    // The item key becomes the tag. The branch request, the submit and state
                    // saving all parse it as an int.
                    bankNameText.setTag(((JSONItem) bankItems.get(index)).getKey());
                    bankListView.setVisibility(View.GONE);

                    bankBranchText.setText("");
                    bankBranchText.setTag(null);
                    branchListView.setVisibility(View.GONE);

                    // Empties the list the branch adapter was created with and notifies it, then
                    // sets the field to null so the next branch tap requests branches for the new
                    // bank.
                    if (branchItems != null) {
                        branchItems.clear();
                        ((LeaveActionAdapter) (branchListView.getAdapter())).notifyDataSetChanged();
                        branchItems = null;
                    }

                    validateFields();
                }
            });

            // Closes the other list. While offline it stops after the dialog; on first use it
            // loads the banks, and afterwards it only opens or closes the loaded list.
            bankLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    branchListView.setVisibility(View.GONE);

                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    // The query starts with the language string resource and carries company,
                    // branch, key and employee credentials. It differs from the branch query in
                    // its systemCodeType value.
                    if (bankItems == null) {

                        String input = getActivity().getResources().getString(
                                R.string.language);
                        input += "&companyCode=" + companyCode;
                        input += "&branchCode="
                                + branchCode;
                        input += "&sharedKey=" + sharedKey;


                        input += "&branchCode="
                                + branchCode;

                        input += "&employeeCode="
                                + employeeCode;

                        input += "&password="
                                + employeePassword;

                        input += "&systemCodeType=13";

                        input += "&sourceChannel=" + AppConstants.platform;

                        input += "&getMandatory=1&return=2";
                        loadBankTypes(input);
                    } else {
                        if (bankListView.getVisibility() == View.GONE)
                            bankListView.setVisibility(View.VISIBLE);
                        else
                            bankListView.setVisibility(View.GONE);
                    }

                }
            });

            // Same cleanup as the bank list: a space replaces an empty description, and the key
            // goes into the tag.
            branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int index, long arg3) {

                    branchLinearLayout.setBackground(getResources().getDrawable(
                            R.drawable.salary_year_border));

                    String desc2 = ((JSONItem) branchItems.get(index)).getValue();

                    if (desc2.contains("desc")) {
                        desc2 = RequestJsonParser.getDesc(desc2);
                    }

                    if (desc2.equals("")) {

                        desc2 = " ";
                    }

                    bankBranchText.setText(desc2);
                    bankBranchText.setTag(((JSONItem) branchItems.get(index)).getKey());
                    branchListView.setVisibility(View.GONE);

                    validateFields();
                }
            });


            // Closes the bank list. Branches are requested only after a bank has been chosen, and
            // a tap with no bank selected is ignored silently.
            branchLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard();


                    bankListView.setVisibility(View.GONE);


                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    if ((bankNameText.getTag() == null) || (bankNameText.getText().equals(""))) {
                        return;
                    }
                    if (branchItems == null) {

                        String input = getActivity().getResources().getString(
                                R.string.language);
                        input += "&companyCode=" + companyCode;
                        input += "&branchCode="
                                + branchCode;
                        input += "&sharedKey=" + sharedKey;


                        input += "&branchCode="
                                + branchCode;

                        // The chosen bank's tag, parsed as an int, selects which branches the
                        // server returns.
                        input += "&Bank" + "="
                                + Integer.parseInt(bankNameText.getTag().toString());
                        input += "&systemCodeType=14";

                        input += "&sourceChannel=" + AppConstants.platform;

                        input += "&getMandatory=1&return=2";
                        loadBankBranches(input);
                    } else {
                        if (branchListView.getVisibility() == View.GONE)
                            branchListView.setVisibility(View.VISIBLE);
                        else
                            branchListView.setVisibility(View.GONE);
                    }

                }
            });

            // Checks every required field before returning, so all empty fields get the error
            // border at once. When both account and IBAN are empty, the IBAN field ends with focus
            // because it requests it last.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean wrong_input = false;

                    if (startDateText.getText().length() == 0) {

                        ((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                        wrong_input = true;
                    } else {
                        ((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                    // Trimmed, so a value made only of spaces counts as empty.
                    String accountNumber = accountNumberEdit.getText().toString().trim();
                    String iBAN = ibanEdit.getText().toString().trim();


                    if (bankNameText.getText().toString().equals("")) {

                        bankLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        wrong_input = true;
                    } else {
                        bankLinearLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                    if (bankBranchText.getText().toString().equals("")) {
                        branchLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        wrong_input = true;
                    } else {
                        bankLinearLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }


                    if (accountNumber.equals("")) {
                        accountNumberEdit.requestFocus();
                        accountNumberEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        wrong_input = true;
                    } else {
                        accountNumberEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                    if (iBAN.equals("")) {
                        ibanEdit.requestFocus();
                        ibanEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        wrong_input = true;
                    } else {
                        ibanEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    }

                    // A watcher added here clears the attachment's error border once the upload
                    // text changes to non-blank.
                    uploadImageText.addTextChangedListener(new BankFieldWatcher(uploadImageText, uploadImageLayout));
                    // Checks the name returned by the server, not the shown text. A picked file
                    // whose upload failed or has not finished does not satisfy the rule.
                    if (mandatoryOption.isSoundEnabled()) {
                        if (uploadedFileName.trim().length() == 0) {
                            ((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            wrong_input = true;
                        } else {
                            ((ViewGroup) uploadImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                    }

                    // One generic "fill all fields" dialog covers every failed check, and nothing
                    // is sent.
                    if (wrong_input) {
                        messageDialog = new MessageDialog(getActivity(), getActivity()
                                .getString(R.string.fillAllFields), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");

                        return;
                    }

                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    submitButton.setEnabled(true);


                    // Endpoint under the server base address taken from settings.
                    String url = serverUrl + "/DB/Include/API-V2/ChangeBankAPI.php";


                    // Free-text values, the account number, IBAN and notes, pass through
                    // TextSanitizer. Bank and branch are sent as integer codes parsed from the
                    // view tags.
                    String input = getActivity().getResources().getString(
                            R.string.language);
                    input += "&companyCode=" + companyCode;

                    String keyFields = "AccountNumber";

                    input += "&" + keyFields + "=" + TextSanitizer.sanitize(accountNumber);

                    input += "&IBAN" + "=" + TextSanitizer.sanitize(iBAN);


                    input += "&Bank" + "="
                            + Integer.parseInt(bankNameText.getTag().toString());
                    input += "&" + "BankBranch" + "="
                            + Integer.parseInt(bankBranchText.getTag().toString());

                    input += "&branchCode="
                            + branchCode;

                    input += "&sharedKey=" + sharedKey;
                    input += "&employeeCode=" + employeeCode;
                    input += "&password=" + employeePassword;

                    // The displayed date is converted back with DateFormatter.format before
                    // sending.
                    input += "&TransactionDate"
                            + "=" + DateFormatter.format(startDateText.getText().toString());

                    // Empty when nothing was uploaded, which the mandatory check above allows only
                    // when the attachment is optional.
                    input += "&Support_documents=" + uploadedFileName;
                    input += "&notes=" + TextSanitizer.sanitize(reasonEditText.getTextValue());

                    input += "&sourceChannel=" + AppConstants.platform;

                    input += "&getMandatory=1&return=2";

                    Logger.debug("changeBankInfoURL", url);

                    loadingImage.setVisibility(View.VISIBLE);


                    // The reply arrives in onSuccess2 or onError, and both hide the spinner
                    // started above.
                    NetworkRequests.sendEncryptedRequest(url, input, getActivity(), BankInfoEditFragment.this);

                }

            });

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // Loaded after the try block, so the mandatory styling applies even when part of the
        // wiring above failed.
        mandatoryOption = SettingsStore.load(getActivity(), "1264");

        if (mandatoryOption.isSoundEnabled()) {
            attachMandatoryCheck.setVisibility(View.VISIBLE);
            uploadImageLayout.setItAsMandatory(getActivity());
        } else {
            attachMandatoryCheck.setVisibility(View.INVISIBLE);
            uploadImageLayout.setItAsSecondary(getActivity());
        }

        return rootView;
    }

    /**
     * Runs on the main thread with the upload reply. Every failure path shows a dialog, and the
     * parse and status failures also clear the shown file name so the form shows no attachment.
     */
    private void handleUploadResponse(String response) {
        loadingImage.setVisibility(View.GONE);
        try {
            if (response == null || response.length() < 0) {
                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
                return;
            }

            // A "" reply, which the worker leaves when a call throws or no upload branch ran,
            // fails in this constructor and goes to the JSONException handler.
            JSONObject jsonObject = new JSONObject(response);
            // Upload status is compared as the string "1", while the submit response reads it with
            // getInt. On failure the response message, or a generic error, is shown.
            if (!jsonObject.getString("status").equals("1")) {
                // getString turns a numeric status into text, so a JSON status of 1 also counts as
                // success.
                messageDialog = new MessageDialog(getActivity(), jsonObject.optString("message", getString(R.string.unknownError)), 2);
                messageDialog.show(getChildFragmentManager(), "pop");
                uploadImageText.setText("");
                return;
            }

            // Without "fileName", uploadedFileName keeps its earlier value, which may be "" or a
            // previous upload's name.
            if (jsonObject.has("fileName")) {
                uploadedFileName = jsonObject.getString("fileName");
            }
            try {
                // Shows the server name without its first ten characters. A shorter name throws,
                // and the catch leaves the shown text as it was.
                uploadImageText.setText(uploadedFileName.substring(10));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (isAdded()) {
                messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
            uploadImageText.setText("");
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
                if (isAdded()) {
                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            } catch (Exception ignored) {
            }
        }

    }

    private static void backgroundOperations() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops upload results still queued on the main thread, so a paused fragment does not show
        // a dialog. A reply posted after this call still runs.
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Handles only the older permission path with request code 1 and looks only at the first
     * grant. The launcher's results go to onPermissionsResult instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePickerDialog();
            }
        }
    }

    /**
     * Saves the date, account and IBAN text. Bank and branch are saved only when both text and tag
     * are set, and the tag is stored as an int, which throws if it is not numeric.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("newAccontNumber", accountNumberEdit.getText().toString());
        outState.putString("newIbanNumber", ibanEdit.getText().toString());

        if (!bankNameText.getText().toString().equals("") && bankNameText.getTag() != null) {
            outState.putString("newbanktxt", bankNameText.getText().toString());
            outState.putInt("newbanktxt_tag", Integer.parseInt(bankNameText.getTag().toString()));

        }

        if (!bankBranchText.getText().toString().equals("") && bankBranchText.getTag() != null) {
            outState.putString("branchtxt", bankBranchText.getText().toString());
            outState.putInt("branchtxt_tag", Integer.parseInt(bankBranchText.getTag().toString()));
        }
    }

    @Override
    public void onListLoaded(ArrayList list, boolean error, String message) {

    }

    /**
     * The edit-text constructor leaves layout null, so the field's own border is reset. The
     * text-view constructor resets the border of the layout's parent. Text that is cleared again
     * does not bring back the error border.
     */
    public class BankFieldWatcher implements TextWatcher {
        private LinearLayout layout;
        private CustomTextView textView;
        private CustomEditTextView2 editText;

        public BankFieldWatcher(CustomTextView input, LinearLayout layout) {
            this.textView = input;
            this.layout = layout;
        }


        public BankFieldWatcher(CustomEditTextView2 input) {
            this.editText = input;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }


        /**
         * Only non-blank text clears the error border and runs validateFields; blank edits do
         * nothing.
         */
        @Override
        public void afterTextChanged(Editable s) {
            //this is for validation
            if (s.toString().trim().length() > 0) {
                if (layout == null) {
                    this.editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    ((ViewGroup) layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }

                validateFields();
            }
        }
    }

    /**
     * Called through the success dialog's dismissListener path and closes this dialog.
     */
    @Override
    public void refresh() {
        dismiss();
    }


    /**
     * Keeps the enclosing scroll view from taking the gesture, so the short dropdown list can
     * scroll inside the scrolling form.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Returns false so the ListView still handles the touch itself, scrolling and item clicks
        // included.
        return false;
    }

}
