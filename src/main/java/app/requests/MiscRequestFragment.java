/*
 * Runs a request form: the user picks a request type from a server-loaded list, a priority,
 * checkbox options, an optional temporary date and time range, dynamic reference fields and
 * attachments. onCreateView finds the views, reads stored settings and login values, wires the
 * listeners and loads the checkbox options last. Picking a request type resets the upload lists
 * and chips and rebuilds the attachment rules and reference inputs that submit reads by index.
 * Uploads run on a worker thread and post their result to the main looper; submit validates,
 * builds a query string and passes it to submitRequest or submitRequestMss, which encrypt and send
 * it.
 */
package app.requests;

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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.ProrityBean;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.TimePickerFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.adapter.PriorityListAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.AppSettings;
import app.text.RequestJsonParser;
import app.text.RequestOptions;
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
import app.util2.TextSanitizer;
import app.vacation.JsonItemComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own touch listener for the two dropdown lists, the FileSelectionListener for
 * ImagePicker, and the ItemSelectListener for the picker fragment. Most form state lives in public
 * fields shared between the anonymous listeners built in onCreateView, the network callbacks and
 * the upload result handler.
 */
public class MiscRequestFragment extends BaseListFragment implements View.OnTouchListener,
        FileSelectionListener, View.OnClickListener, CustomFieldPickerFragment.ItemSelectListener {
    /**
     * Subfolder of the app's external Pictures directory that camera shots are written to.
     * showImageSourceDialog and onActivityResult both build the path from it, so the capture
     * result is found only while the two stay in step. It also serves as the log tag for a failed
     * mkdirs.
     */
    private static final String IMAGE_DIRECTORY_NAME = "MyCustomApp";
    /**
     * Request code for the camera intent; onActivityResult matches it with RESULT_OK to run the
     * capture branch and upload the saved JPEG.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * Shared by the file-picker and gallery buttons, so both results take the same route through
     * imagePicker.handleResult and on to onFileSelected.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    /**
     * Requested through permissionLauncher on devices below TIRAMISU; onPermissionsResult checks
     * this same array again before opening the image source dialog.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Tapping these layouts opens or closes the request and priority dropdowns. During submit
     * validation their parent views get the red or the normal border.
     */
    public LinearLayout reqItemLayout, priorityLayout;
    /**
     * reqItemText holds the description of the chosen request item and priorityText the priority
     * label, which starts as Medium to match priorityId "2".
     */
    public CustomTextView reqItemText, priorityText;
    /**
     * Both texts pass through TextSanitizer before going into the query as notes and reason.
     */
    public CustomEditTextView noteEdit, reasonEdit;
    /**
     * Both are looked up from the same id, uoloadImageTxt, so they refer to one view. It shows the
     * selected file name and is cleared when an upload fails or a new request item is picked.
     */
    public CustomTextView uploadImageText, fileNameText;
    /**
     * Inline dropdowns under their layouts; opening one hides the other. The fragment is set as
     * their touch listener so they can scroll inside the outer scroll view.
     */
    public ListView reqItemList, priorityList;
    /**
     * Not shown on screen; the date listeners only re-init it with the last picked date and no
     * change listener.
     */
    public CustomDatePicker datePicker;
    public CustomButtonView submitButton;
    /**
     * transactionType is the key of the chosen request item and is sent as
     * transactionInternalType; it also survives recreation through the saved bundle.
     */
    public String transactionType, imageFileName;
    /**
     * A non-empty value means the form is filed for a subordinate: it sets mssParam, selects which
     * settings entry decides the attachment marker, adds a Subordinate parameter and routes submit
     * through submitRequestMss.
     */
    public String employeeId = "";
    /**
     * Either "&Type=MSS" or empty; appended to the queries that load checkbox options and request
     * types.
     */
    public String mssParam = "";
    /**
     * Built once in onCreateView from stored settings and login values and handed to every
     * ImageUploader call in uploadFile.
     */
    public UserData userData;

    public CustomDisableTextViewBasic employeeIdText;
    /**
     * Replaced on every upload inside uploadFile. It is bound to the main looper, so the posted
     * result handling runs on the UI thread although uploadFile runs on a worker.
     */
    public Handler mainHandler;
    /**
     * Three ProrityBean entries with ids 1 to 3; a dropdown position indexes straight into this
     * list.
     */
    public ArrayList priorities;
    public LinearLayout timeDateContainer;
    public CustomLinyearRoundImageSecondary uploadImageLayout;
    /**
     * Compared with the selectedType argument in uploadFile to choose the ImageUploader method;
     * startUpload callers pass these fields.
     */
    public String imageType = "image";
    public String fileType = "file";
    /**
     * loadingImage is shown while a request or upload is running and hidden again in each
     * callback.
     */
    public ImageView attachmentImage, loadingImage;
    /**
     * Server-side name from the latest successful upload. A non-empty value satisfies the
     * attachment check in the non-temporary submit branch.
     */
    public String uploadedFileName = "";
    /**
     * Source of stored settings and login values; each network method re-reads urlSettings from it
     * at call time.
     */
    public LocalStore sessionStore;
    /**
     * The latest MessageDialog shown. The submit button does nothing while this dialog is visible,
     * so taps on submit behind an open message are dropped.
     */
    public MessageDialog alertDialog;
    /**
     * Copied from stored settings and login values in onCreateView and concatenated into every
     * query string.
     */
    public String companyCode, branchCode, urlSettings, sharedKey, employeeCode, employeePassword;
    /**
     * Stays null until loadRequestTypes receives a response; the request layout click uses that
     * null to choose between fetching and toggling. Position i in reqItemList maps to
     * reqItems.get(i).
     */
    public ArrayList reqItems;
    /**
     * Parsed from the chosen item's JSON value; isAttachment marks the attachment as mandatory and
     * isHideTemp hides the temporary date and time container.
     */
    public RequestOptions selectedItemInfo;
    /**
     * Built by loadCheckboxOptions; each checkbox's tag holds its item key, and submit joins the
     * tags of the checked boxes.
     */
    public ArrayList checkBoxes;
    public ArrayList sortedItems;
    /**
     * Id of the chosen priority as a string, "2" until the user picks another entry.
     */
    public String priorityId;
    /**
     * URI handed to ImageUploader; the camera result and onFileSelected set it just before calling
     * startUpload.
     */
    public Uri selectedImageUri = null;
    /**
     * Camera file URI; written to and read from the saved bundle and used by
     * onConfigurationChanged to refill the file name text.
     */
    public Uri capturedUri = null;
    /**
     * Replaced with an empty list on each request item pick; submit joins the text of its entries.
     */
    public ArrayList labelViews;
    /**
     * Reference inputs in the order they were added. Submit pairs editTexts.get(i) with
     * referenceItems[i], so the two must line up by index.
     */
    public ArrayList editTexts;
    /**
     * Container for attachment references, cleared on a new item pick once reference rows exist.
     */
    public LinearLayout attachmentReferenceLayout = null;
    /**
     * Number of attachment rule items parsed for the current request item.
     */
    public int itemCount = 0;
    /**
     * Sized first for the attachment rules and then reallocated for the reference definitions;
     * slots are filled for text and dropdown references, whose required flag and hint text submit
     * reads.
     */
    public JSONItem[] referenceItems;
    /**
     * Shortened name of the latest upload, shown on its chip.
     */
    public String displayFileName = "";
    /**
     * uploadedNames and uploadedFiles are appended together in handleUploadResponse and cleared
     * together by the delete button and by an item pick. uploadedFiles holds the full server names
     * joined into Support_documents.
     */
    public ArrayList uploadedNames = new ArrayList();
    public ArrayList uploadedFiles = new ArrayList();
    /**
     * deleteImageLayout clears the file text and both upload lists; it is hidden on an item pick.
     */
    public LinearLayout deleteImageLayout, referenceLayout = null;
    public ArrayList extraItems = new ArrayList();
    /**
     * Date and time parts set by the picker listeners. Months are stored 1-based; a date part
     * still at 0 makes submit fall back to the current time instead of parsing the shown text.
     */
    public int fromDay;
    public int fromMonth;
    public int fromYear;
    public int toDay;
    public int toMonth;
    public int toYear;
    public int fromHour;
    public int fromMinute;
    public int toHour;
    public int toMinute;
    /**
     * Built during submit in the temporary branch and set back to null whenever the temporary
     * checkbox changes.
     */
    public Calendar fromDateCalendar;
    public Calendar toDateCalendar;
    public boolean canSubmit = true;
    public CustomTextView fromDateText;
    public CustomTextView toDateText;
    public CustomTextView fromTimeText;
    public CustomTextView toTimeText;
    /**
     * Visible while an attachment is mandatory, driven by settings at start and by the chosen
     * item's isAttachment flag afterwards.
     */
    public ImageView attachMandatoryIcon;
    public ImageView fromDateCheck, toDateCheck, fromTimeCheck, toTimeCheck;
    public ImageView fromDateImage, toDateImage, fromTimeImage, toTimeImage;
    /**
     * Receives one chip per successful upload, added at index 0 so the newest upload is shown
     * first.
     */
    public ChipGroup attachmentChips;
    public Chip currentChip;
    /**
     * Name of the file picked through ImagePicker; uploadFile takes the extension for non-image
     * uploads from it, and it is reset to empty once the chip is added.
     */
    public String selectedFileName = "";
    /**
     * Chips in upload order, the reverse of their order in attachmentChips; emptied on each item
     * pick.
     */
    public ArrayList chipList = new ArrayList();
    public String pendingParam = "";
    /**
     * The last reference input inflated by an item pick; onItemPicked writes picked text into it,
     * while spinner arrows look their own input up in editViews instead.
     */
    public CustomEditTextView2 dynamicEdit;
    /**
     * maxAttachments caps uploads and requiredAttachments is the count needed to submit. Both are
     * reset to 1 on every request item pick, and an item without attachment rules requires none.
     */
    public int maxAttachments = 1;
    /**
     * Built in onCreateView with this fragment as its FileSelectionListener, so handleResult on a
     * picked URI calls back into onFileSelected.
     */
    public ImagePicker imagePicker;
    /**
     * The last inflated reference row. Non-null means an earlier pick built rows, which tells the
     * next pick to clear both reference layouts.
     */
    public View dynamicView = null;
    /**
     * Submit passes the count check when uploadedFiles.size() is equal to or above this value:
     * with 2 required, one upload is rejected while two or three pass.
     */
    public int requiredAttachments = 1;
    /**
     * Set once the chosen item has at least one attachment rule; until then the upload layout
     * shows a "select a request type first" message instead of opening a picker.
     */
    public boolean hasAttachmentType = false;
    public TextView noteText;
    public NestedScrollView noteScroll;
    public CustomDisableTextViewBasic noteLabel;
    /**
     * Which date picker was opened last: 0 for the from date, 1 for the to date.
     */
    public int dateTarget;
    /**
     * Mirrors checkBoxTemporary. It gates the four date and time pickers, picks the validation
     * branch in submit and selects the longer query with dates and hours.
     */
    public boolean isTemporary = false;
    /**
     * Keyed by generated view ids counting up from 1000 on each pick: text references map to ""
     * and dropdown references to the JSON string of their details array.
     */
    public Map spinnerOptions = new HashMap();
    /**
     * Same ids as spinnerOptions, mapped to the input view, so a picked dropdown value can be
     * written back to the right field.
     */
    public Map editViews = new HashMap();
    /**
     * Arrow of the last dropdown reference; its id equals its input's id so a click can find both
     * maps' entries.
     */
    public ImageView spinnerArrow;

    /**
     * DatePicker months are 0-based: day 5 with month index 2 shows as "5/3/" followed by the year
     * and stores fromMonth 3. The restored-picker code in onCreateView re-attaches this listener
     * after recreation.
     */
    public DatePickerCallbacks.DateSetListener fromDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView textView = (CustomTextView) rootView.findViewById(R.id.fromdateTxt);
            int thisMonth = month + 1;
            textView.setText(day + "/" + thisMonth + "/" + year);
            fromYear = year;
            fromMonth = thisMonth;
            fromDay = day;
            // Keeps the hidden datePicker on the picked date; it passes the 0-based month the
            // picker gave.
            datePicker.init(year, month, day, null);
        }
    };

    /**
     * Same as fromDateListener for the to date: 1-based month in text and fields, 0-based month to
     * datePicker.
     */
    public DatePickerCallbacks.DateSetListener toDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            TextView textView = (CustomTextView) rootView.findViewById(R.id.todateTxt);
            int thisMonth = month + 1;
            textView.setText(day + "/" + thisMonth + "/" + year);
            toYear = year;
            toMonth = thisMonth;
            toDay = day;
            datePicker.init(year, month, day, null);
        }
    };

    /**
     * The hour stays in 24-hour form without padding and the minute gets two digits, so 9 and 5
     * show as "9:05". createPickerDialog later reads this text back with parseTime24.
     */
    public TimePickerDialog.OnTimeSetListener fromTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.fromtimeTxt);
                    textView.setText(hourOfDay+":"+DateUtils.padLeft(minute+"",2,'0'));
                    fromHour = hourOfDay;
                    fromMinute = minute;
                }
            };

    /**
     * Same as fromTimeListener for the end time, writing toHour and toMinute.
     */
    public TimePickerDialog.OnTimeSetListener toTimeListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    CustomTextView textView = (CustomTextView) rootView.findViewById(R.id.toTimeTxt);
                    textView.setText(hourOfDay+":"+DateUtils.padLeft(minute+"",2,'0'));
                    toHour = hourOfDay;
                    toMinute = minute;
                }
            };

    /**
     * Registered as a field initializer so the registration happens while the fragment is being
     * created, which the Activity Result API requires; launch is then called from
     * checkStoragePermission.
     */
    public ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionsResult(result));

    /**
     * The per-permission result map is ignored: the code rechecks the permission set that fits the
     * SDK level with hasPermissions and opens the image source dialog only when that check passes.
     * A denial leaves the form unchanged with no message.
     */
    private void onPermissionsResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(mediaPermissions)) {
            showImageSourceDialog();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && hasPermissions(storagePermissions)) {
            showImageSourceDialog();
        }
    }

    /**
     * Runs on the main thread after an upload. A null response only hides the spinner. A status
     * other than "1" is shown as the message text itself and clears the file name; on "1" the
     * server file name is kept and a chip is added for it.
     */
    private void handleUploadResponse(String response) {
        loadingImage.setVisibility(View.GONE);

        if (response == null) return;

        try {
            if (response.length() < 0) return;

            JSONObject responseObj = new JSONObject(response);
            // getString throws JSONException when the body has no status field, which lands in the
            // unknown-error branch below; an empty response string from uploadFile fails in the
            // JSONObject constructor the same way.
            String status = responseObj.getString("status");

            if (!status.equals("1")) {
                alertDialog = new MessageDialog(getActivity(), status, 2);
                alertDialog.show(getChildFragmentManager(), "pop");
                fileNameText.setText("");
                return;
            }
            if (responseObj.has("fileName")) {
                uploadedFileName = responseObj.getString("fileName");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The upload may finish after the fragment left its activity; isAdded keeps the dialog
            // from being shown through a child fragment manager that is no longer usable.
            if (isAdded()) {
                alertDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                alertDialog.show(getChildFragmentManager(), "pop");
            }
            fileNameText.setText("");
            return;

        } catch (Exception e) {
            e.printStackTrace();

            if (isAdded()) {
                alertDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                alertDialog.show(getChildFragmentManager(), "pop");
            }
            return;
        }

        try {
            // The first 10 characters of the server file name are dropped for display, as the
            // other upload forms do. The full name goes to uploadedFiles for submission and the
            // shortened one to uploadedNames. A name shorter than 10 characters throws here before
            // anything is added, and the catch below leaves no chip.
            displayFileName = uploadedFileName.substring(10);
            uploadedFiles.add(uploadedFileName);
            uploadedNames.add(uploadedFileName.substring(10));

            // Close-icon tint keyed on the checked state: an unchecked chip uses the first colour,
            // the theme colour, and a checked one the light grey.
            int themeColor = AppUtils.getThemeColor(getActivity(), true);
            int checkBoxDisabledColor = Color.parseColor("#ffcccccc");

            int[][] states = {
                    {-android.R.attr.state_checked},
                    {android.R.attr.state_checked}
            };

            int[] colors = {themeColor, checkBoxDisabledColor};
            ColorStateList checkBoxTint = new ColorStateList(states, colors);

            currentChip = new Chip(getActivity());
            currentChip.setText(displayFileName);
            currentChip.setCloseIcon(getResources().getDrawable(R.drawable.ic_delete_att));
            currentChip.setCloseIconTint(checkBoxTint);
            currentChip.setCloseIconEnabled(true);
            currentChip.setOnCloseIconClickListener(new ChipRemoveListener(this));

            // Inserting at index 0 keeps the newest upload first in the group, while chipList
            // keeps upload order.
            attachmentChips.addView(currentChip, 0);
            chipList.add(currentChip);
            selectedFileName = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread started by startUpload and blocks on the ImageUploader call. Image
     * plus camera uses the JPEG upload, image plus gallery the upload with a fallback and the
     * given extension, and any fileType upload takes its extension from selectedFileName. A
     * combination that matches none, or an upload that throws, leaves response as "", which
     * handleUploadResponse reports as an unknown error.
     */
    private void uploadFile(String selectedType, String mediaType, String fileExtension) {
        // Created here, on the worker thread, but tied to the main looper so both posted runnables
        // execute on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        String response = "";

        try {
            if (selectedType.equals(imageType) && mediaType.equals("camera")) {
                response = ImageUploader.uploadImageJpg(selectedImageUri, getActivity(), urlSettings, userData, true);
            } else if (selectedType.equals(imageType) && mediaType.equals("gallery")) {
                response = ImageUploader.uploadImageWithFallback(selectedImageUri, getActivity(), urlSettings, userData, false, fileExtension);
            } else if (selectedType.equals(fileType)) {
                // The extension is everything after the last dot of the selected name, so
                // "report.v2.pdf" sends "pdf".
                response = ImageUploader.uploadProfileImage(selectedImageUri, getActivity(), urlSettings, userData, selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lambda needs an effectively final value, and response is reassigned in the branches
        // above, so it is copied first.
        final String responseSnapshot = response;

        mainHandler.post(() -> handleUploadResponse(responseSnapshot));
        mainHandler.post(() -> noOp());
    }

    public static void noOp() {

    }

    /**
     * Encrypts the query with a fresh random key, sends the encoded key twice with the cipher
     * text, company code and base URL, then turns the sorted response items into checkbox rows.
     * Rows are appended to thingsLinearLayout while checkBoxes is replaced, and a parse failure
     * leaves the area as it was.
     */
    public final void loadCheckboxOptions(String paramStr)
    {
        String key = AppUtils.generateRandomAlphanumeric();
        String encryptedParams = AppUtils.encryptAes(paramStr, key);
        String urlBase = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        // Retrofit delivers these callbacks on the main thread on Android, so they can touch views
        // directly.
        ApiClient.createRoutes(getContext(), urlBase).getSystemCodeTypesAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encryptedParams, companyCode, urlBase).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingImage.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    // If the dialog cannot be shown, for example through an unusable fragment
                    // manager, a long Toast with the same message is shown instead.
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // The body is cast to String, so this relies on the route returning its
                    // payload as a plain string; any other type throws and is caught below.
                    JSONObject responseObj = new JSONObject((String) response.body());
                    sortedItems = new JsonParser().parseSortedItems(responseObj);
                    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.thingsLinearLayout);
                    checkBoxes = new ArrayList();
                    // Items are ordered by JsonItemComparator before inflation, so rows appear in
                    // that order rather than the server's.
                    Collections.sort(sortedItems, new JsonItemComparator());

                    for (JSONItem item : (ArrayList<JSONItem>) sortedItems) {
                        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemcheckbox, null);
                        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.chkOps);

                        // Tapping anywhere on the row flips the checkbox, so the label is
                        // clickable too.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        });

                        checkBox.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
                        // The item key is stored in the tag; submit reads it back from each
                        // checked box to build requestOptions.
                        checkBox.setTag(item.getKey());
                        checkBox.setTextColor(Color.parseColor("#ff656668"));

                        int themeColor = AppUtils.getThemeColor(getActivity(), true);
                        int checkBoxDisabledColor = Color.parseColor("#ffcccccc");

                        int[][] states = {
                                {-android.R.attr.state_checked},
                                {android.R.attr.state_checked}
                        };

                        // Unchecked boxes are drawn light grey and checked ones in the theme
                        // colour.
                        int[] colors = {checkBoxDisabledColor, themeColor};
                        ColorStateList checkBoxTint = new ColorStateList(states, colors);
                        checkBox.setButtonTintList(checkBoxTint);

                        TextView textView = (TextView) itemView.findViewById(R.id.chklbl);
                        textView.setText(item.getValue());
                        textView.setTextColor(Color.parseColor("#ff656668"));

                        // The language code picks the font asset: "en" gets one typeface, any
                        // other code the Arabic one, loaded again for every row.
                        if (AppUtils.getLanguage(getActivity()).equals("en")) {
                            Typeface proximanovaregular = Typeface.createFromAsset(getActivity().getAssets(), "proximanovaregular.ttf");
                            checkBox.setTypeface(proximanovaregular);
                            textView.setTypeface(proximanovaregular);
                        } else {
                            Typeface adobeArabic = Typeface.createFromAsset(getActivity().getAssets(), "adobe-arabic-regular.ttf");
                            checkBox.setTypeface(adobeArabic);
                            textView.setTypeface(adobeArabic);
                        }
                        linearLayout.addView(itemView);
                        checkBoxes.add(checkBox);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the general request endpoint with the same random-key encryption as the loaders.
     * Status "1" shows the success dialog, type 14, and re-enables the submit button; any other
     * status is shown as the error text. A body without status is caught and only logged.
     */
    public final void submitRequest(String url) {
        String randomSerial = AppUtils.generateRandomAlphanumeric();
        String inputEncrypt = AppUtils.encryptAes(url, randomSerial);
        String urlSettings = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getOtherRequestAPI(ParamEncoder.encode(randomSerial), ParamEncoder.encode(randomSerial), inputEncrypt, companyCode, urlSettings).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingImage.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    String status = new JSONObject((String) response.body()).getString("status");
                    if (status != null && status.equals("1")) {
                        if (status.equals("1")) {
                            alertDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUEST_SENT), 14);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;
                            submitButton.setEnabled(true);
                        } else {
                            alertDialog = new MessageDialog(getActivity(), status, 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;
                            submitButton.setEnabled(true);
                        }
                    } else {
                        alertDialog = new MessageDialog(getActivity(), "" + status, 2);
                        alertDialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as submitRequest but for the subordinate endpoint; a missing or non-"1" status is shown
     * and the method returns before the success handling.
     */
    public final void submitRequestMss(String params) {
        String randomSerial = AppUtils.generateRandomAlphanumeric();
        String inputEncrypt = AppUtils.encryptAes(params, randomSerial);
        String urlBase = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlBase).getOtherRequestMSSAPI(ParamEncoder.encode(randomSerial), ParamEncoder.encode(randomSerial), inputEncrypt, companyCode, urlBase).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingImage.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    String status = new JSONObject((String) response.body()).getString("status");
                    if (status == null || !status.equals("1")) {
                        alertDialog = new MessageDialog(getActivity(), "" + status, 2);
                        alertDialog.show(getChildFragmentManager(), "pop");
                        return;
                    }
                    if (status.equals("1")) {
                        alertDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUEST_SENT), 14);
                        alertDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                        submitButton.setEnabled(true);
                    } else {
                        alertDialog = new MessageDialog(getActivity(), status, 2);
                        alertDialog.show(getChildFragmentManager(), "pop");
                        canSubmit = true;
                        submitButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the request types, stores them in reqItems and fills reqItemList through
     * LeaveActionAdapter. The list is then toggled: shown with the priority list hidden if it was
     * gone, otherwise hidden. An empty result shows the noVotes message instead of a list.
     */
    public final void loadRequestTypes(String url) {
        String randomSerial = AppUtils.generateRandomAlphanumeric();
        String inputEncrypt = AppUtils.encryptAes(url, randomSerial);
        String urlSettings = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(ParamEncoder.encode(randomSerial), ParamEncoder.encode(randomSerial), inputEncrypt, companyCode, urlSettings).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                loadingImage.setVisibility(View.GONE);
                throwable.printStackTrace();
                try {
                    alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    alertDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject responseObj = new JSONObject((String) response.body());
                    reqItems = new JsonParser().parseMixedItems(responseObj);
                    // Both lists get this fragment as touch listener so a drag inside them scrolls
                    // the list instead of the enclosing scroll view.
                    reqItemList.setOnTouchListener(MiscRequestFragment.this);
                    priorityList.setOnTouchListener(MiscRequestFragment.this);
                    if (reqItems == null || reqItems.size() != 0) {
                        LeaveActionAdapter adapter = new LeaveActionAdapter(reqItems, getActivity(), true);
                        reqItemList.setAdapter(adapter);
                        // fitListHeightMax3 sizes the list from its adapter before it becomes
                        // visible.
                        fitListHeightMax3(adapter, reqItemList);
                        if (reqItemList.getVisibility() == View.GONE) {
                            reqItemList.setVisibility(View.VISIBLE);
                            priorityList.setVisibility(View.GONE);
                        } else {
                            reqItemList.setVisibility(View.GONE);
                        }
                    } else {
                        alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.noVotes), 2);
                        alertDialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds the checkbox-options query with system code type "151" and miscellaneous=1. It reads
     * companyCode, credentials and mssParam, so it must run after onCreateView has loaded them,
     * which is why it is called near the end there.
     */
    public final void loadInitialOptions() {
        loadCheckboxOptions(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + mssParam + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + "151" + "&miscellaneous=1&return=2");
    }

    /**
     * Runs after onCreateView, so restored values overwrite defaults such as the Medium priority
     * label. The bundle keys, odd spellings included, must match onSaveInstanceState; only those
     * values come back, so lists such as uploadedFiles start empty after recreation.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            employeeId = bundle.getString("EmployeeID");
            transactionType = bundle.getString("transactionInternalType");
            fromDay = bundle.getInt("fromDay");
            fromMonth = bundle.getInt("fromMonth");
            fromYear = bundle.getInt("fromYear");
            toDay = bundle.getInt("toDay");
            toMonth = bundle.getInt("toMonth");
            toYear = bundle.getInt("toYear");
            fromHour = bundle.getInt("fromHour");
            fromMinute = bundle.getInt("fromMin");
            toHour = bundle.getInt("toHour");
            toMinute = bundle.getInt("toMin");
            reqItemText.setText(bundle.getString("reqItemTxt"));
            priorityText.setText(bundle.getString("priorityTxt"));
            fromDateText.setText(bundle.getString("fromdateTxt"));
            toDateText.setText(bundle.getString("todateTxt"));
            fromTimeText.setText(bundle.getString("fromtimeTxt"));
            toTimeText.setText(bundle.getString("toTimeTxt"));
            uploadImageText.setText(bundle.getString("uoloadImageTxt"));
            reasonEdit.setText(bundle.getString("resonEdtTxt"));
            noteEdit.setText(bundle.getString("noteReqTxt"));
            if (bundle.getString("imageUri") != null)
                capturedUri = Uri.parse(bundle.getString("imageUri"));
        }
    }

    /**
     * Reapplies the stored locale first, then handles two results: a camera shot is located on
     * disk and uploaded as JPEG, and a picked URI goes to imagePicker.handleResult, which ends in
     * onFileSelected. Cancelled results match neither branch and are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppUtils.applyStoredLocale(getActivity());
        fileNameText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);

        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // Must rebuild exactly the directory used in showImageSourceDialog, or the saved
                // capture cannot be found.
                File file = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Logger.info(IMAGE_DIRECTORY_NAME, "failed to create directory");
                    }
                }
                // The file name comes from ImageUploader.getImageName, which is where
                // showImageSourceDialog stored the name before launching the camera; the camera
                // writes to the EXTRA_OUTPUT URI, so the result intent carries no image.
                File imageFile = new File(file.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

                if (imageFile.exists()) {
                    capturedUri = Uri.fromFile(imageFile);
                    selectedImageUri = capturedUri;
                    try {
                        // A true result from showNoInternetDialog stops here, leaving
                        // selectedImageUri set but nothing uploaded.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }
                        startUpload(imageType, "camera", "jpg");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // No file means the camera did not write the image, so nothing is uploaded and
                // only a warning is logged.
                Logger.warning("IMAGE_URI", "File not found");
                return;
            } catch (Exception e2) {
                try {
                    e2.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A pick result without an intent has no URI to read, so a Toast is shown instead.
            if (intent == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Uri uri = intent.getData();
                // Exceptions from the picker are swallowed, so a failed pick leaves the form
                // unchanged without a message.
                imagePicker.handleResult(uri, Build.VERSION.SDK_INT);
            } catch (Exception e){
            }
        }
    }

    /**
     * After a configuration change the file name text is refilled from the camera URI's path.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        imageFileName = AppUtils.getFilePathFromUri(capturedUri, getActivity());
        fileNameText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
        fileNameText.setText(imageFileName);
    }

    /**
     * Inflates the layout and wires the form. The order matters: views and settings are read
     * first, listeners are attached next, restored picker dialogs get their listeners back, and
     * loadInitialOptions runs last once companyCode, credentials and mssParam are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(R.layout.activity_miscellaneous_requests_layout, container, false);

        // The picker reports selected files back through this fragment's onFileSelected.
        imagePicker = new ImagePicker(getActivity(), this, getActivity());

        if (getArguments() != null) {
            if (getArguments().containsKey("EmployeeID")) {
                employeeId = getArguments().getString("EmployeeID");
            }
        }

        // New lists so a recreated view starts with no uploads.
        uploadedNames = new ArrayList();
        uploadedFiles = new ArrayList();
        attachmentChips = (ChipGroup)rootView.findViewById(R.id.chip_group);
        timeDateContainer = (LinearLayout)rootView.findViewById(R.id.containerTimeDate);
        employeeIdText = (CustomDisableTextViewBasic)rootView.findViewById(R.id.idtext);
        priorityText = (CustomTextView)rootView.findViewById(R.id.priorityTxt);
        uploadImageText = (CustomTextView)rootView.findViewById(R.id.uoloadImageTxt);
        LinearLayout fromdateTxtdisableLayout = (LinearLayout)rootView.findViewById(R.id.fromDatedisableLayout);
        LinearLayout todateTxtdisableLayout = (LinearLayout)rootView.findViewById(R.id.todateTxtdisableLayout);
        LinearLayout fromtimeTxtDisableLayout = (LinearLayout)rootView.findViewById(R.id.fromtimeTxtDisableLayout);
        LinearLayout toTimeTxtDisableLayout = (LinearLayout)rootView.findViewById(R.id.toTimeTxtDisableLayout);
        attachmentImage = (ImageView)rootView.findViewById(R.id.attachment_img);
        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);
        attachMandatoryIcon = (ImageView)rootView.findViewById(R.id.check_mandatory_attach);
        noteText = (TextView)rootView.findViewById(R.id.noteText);
        noteScroll = (NestedScrollView)rootView.findViewById(R.id.noteText_nestedScroll);
        noteLabel = (CustomDisableTextViewBasic)rootView.findViewById(R.id.note_label);
        uploadImageLayout = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.uoloadImageLinearLayout);
        // Two stored settings entries; the one matching the subordinate mode decides whether the
        // attachment starts as mandatory through isSoundEnabled.
        AppSettings approvalSettings = SettingsStore.load(getActivity(), "514");
        AppSettings workApprovalSettings = SettingsStore.load(getActivity(), "1145");


        if (!employeeId.equals("")) {
            if (workApprovalSettings.isSoundEnabled()) {
                attachMandatoryIcon.setVisibility(View.VISIBLE);
                uploadImageLayout.setItAsMandatory(getActivity());
            } else {
                attachMandatoryIcon.setVisibility(View.INVISIBLE);
                uploadImageLayout.setItAsSecondary(getActivity());
            }
        } else {
            if (approvalSettings.isSoundEnabled()) {
                attachMandatoryIcon.setVisibility(View.VISIBLE);
                uploadImageLayout.setItAsMandatory(getActivity());
            } else{
                attachMandatoryIcon.setVisibility(View.INVISIBLE);
                uploadImageLayout.setItAsSecondary(getActivity());
            }
        }
        fromDateCheck = (ImageView)rootView.findViewById(R.id.check_mandatory_FromDate);
        toDateCheck = (ImageView)rootView.findViewById(R.id.check_mandatory_ToDate);
        fromTimeCheck = (ImageView)rootView.findViewById(R.id.check_mandatory_FromTime);
        toTimeCheck = (ImageView)rootView.findViewById(R.id.check_mandatory_ToTime);
        fromDateImage = (ImageView)rootView.findViewById(R.id.fromDateImage);
        toDateImage = (ImageView)rootView.findViewById(R.id.toDateImage);
        fromTimeImage = (ImageView)rootView.findViewById(R.id.fromTimeImage);
        toTimeImage = (ImageView)rootView.findViewById(R.id.toTimeImage);
        // Entries carry an id with English and Arabic labels; the priority click reads the label
        // by language and the id for priorityId.
        priorities = new ArrayList();
        priorities.add(new ProrityBean(Integer.valueOf(1), "High", "عالية"));
        priorities.add(new ProrityBean(Integer.valueOf(2), "Medium", "متوسطة"));
        priorities.add(new ProrityBean(Integer.valueOf(3), "Low", "منخفضة"));
        fileNameText = (CustomTextView)rootView.findViewById(R.id.uoloadImageTxt);
        deleteImageLayout = (LinearLayout)rootView.findViewById(R.id.img_delete);
        // Clears the file text and both upload lists, so the next submit sees zero uploads.
        deleteImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileNameText.setText("");
                uploadedFiles.clear();
                uploadedNames.clear();
            }
        });
        reasonEdit = (CustomEditTextView)rootView.findViewById(R.id.resonEdtTxt);

        // The default label must match the default priorityId "2" set just below.
        if (AppUtils.getLanguage(getActivity()).equals("en")) {
            priorityText.setText("Medium");
        } else {
            priorityText.setText("متوسطة");
        }

        priorityId = "2";

        // Settings and login values are read only when stored; otherwise these fields stay null
        // and are concatenated as such.
        sessionStore = new LocalStore(getActivity());
        HashMap settings = sessionStore.getSettingsValues();
        if (settings != null) {
            companyCode = (String)settings.get("companyCode");
            branchCode = (String)settings.get("branchCode");
            urlSettings = (String)settings.get("urlSettings");
            sharedKey = (String)settings.get("sharedKey");
        }

        HashMap userSession = sessionStore.getLoginValues();

        if (userSession != null) {
            employeeCode = (String)userSession.get("employeeCode");
            employeePassword = (String)userSession.get("employeePassword");
        }

        // Collects connection and login values in one object for the upload helpers.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        // Non-English languages use a different font here than the checkbox rows built in
        // loadCheckboxOptions.
        CheckBox checkBoxTemporary = (CheckBox)rootView.findViewById(R.id.chkTemporary);

        if (AppUtils.getLanguage(getActivity()).equals("en")) {
            checkBoxTemporary.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "proximanovaregular.ttf"));
        } else {
            checkBoxTemporary.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Bahij-Badiya-Regular.ttf"));
        }
        int themeColor = AppUtils.getThemeColor(getActivity(), true);
        int checkBoxDisabledColor = Color.parseColor("#ffcccccc");

        int[][] states = {
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked}
        };

        // Unchecked grey, checked theme colour, the same tint as the option checkboxes.
        int[] colors = {checkBoxDisabledColor, themeColor};
        ColorStateList checkBoxTint = new ColorStateList(states, colors);

        checkBoxTemporary.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
        checkBoxTemporary.setTextColor(Color.parseColor("#ff656668"));
        checkBoxTemporary.setButtonTintList(checkBoxTint);
        reqItemLayout = (LinearLayout)rootView.findViewById(R.id.reqItemLinearLayout);
        priorityLayout = (LinearLayout)rootView.findViewById(R.id.priorityLinearLayout);
        reqItemText = (CustomTextView)rootView.findViewById(R.id.reqItemTxt);
        priorityText = (CustomTextView)rootView.findViewById(R.id.priorityTxt);
        noteEdit = (CustomEditTextView)rootView.findViewById(R.id.noteReqTxt);
        reasonEdit = (CustomEditTextView)rootView.findViewById(R.id.resonEdtTxt);
        // Restores the normal border once the request text becomes non-blank after a red
        // validation border.
        reqItemText.addTextChangedListener(new FieldErrorWatcher(reqItemText));
        reqItemList = (ListView)rootView.findViewById(R.id.reqItemListView2);
        priorityList = (ListView)rootView.findViewById(R.id.reqProrityList);

        // When isPatchBefore holds for 13 and 3 the date and time container is shown from the
        // start; otherwise only an item pick shows or hides it through isHideTemp.
        if (AppUtils.isPatchBefore(getActivity(), 13, 3)) {
            timeDateContainer.setVisibility(View.VISIBLE);
        }
         // Resets attachment limits, upload lists, chips and the delete button, clears earlier
         // reference rows, then parses the chosen item's JSON value for its note, description,
         // attachment rules and reference fields and builds the matching inputs.
         reqItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                editTexts = new ArrayList();
                labelViews = new ArrayList();
                displayFileName = "";
                maxAttachments = 1;
                requiredAttachments = 1;
                fileNameText.setText("");
                uploadedFiles.clear();
                uploadedNames.clear();
                chipList.clear();
                deleteImageLayout.setVisibility(View.GONE);
                attachmentChips.removeAllViews();
                referenceLayout = (LinearLayout) rootView.findViewById(R.id.thingsLinearLayout_referance);
                // Reference rows exist only after an earlier pick built one, so the layouts are
                // cleared just then.
                if (dynamicView != null) {
                    if (referenceLayout.getChildCount() > 0) {
                        referenceLayout.removeAllViews();
                    }
                    employeeIdText.setVisibility(View.GONE);
                }
                attachmentReferenceLayout = (LinearLayout) rootView.findViewById(R.id.attachmentLinearLayout_referance);
                if (dynamicView != null) {
                    if (attachmentReferenceLayout.getChildCount() > 0) {
                        attachmentReferenceLayout.removeAllViews();
                    }
                }
                // The item value is a JSON string carrying the note, description, references and attachment rules.
                String value = ((JSONItem) reqItems.get(i)).getValue();
                selectedItemInfo = RequestOptions.fromJson(value);
                if (AppUtils.isPatchAtLeast(getActivity(), 13, 3)) {
                    if (selectedItemInfo.isHideTemp()) {
                        timeDateContainer.setVisibility(View.GONE);
                    } else {
                        timeDateContainer.setVisibility(View.VISIBLE);
                    }
                    // Unchecking the box fires its change listener, which clears the calendars and
                    // times and restyles the date and time rows.
                    checkBoxTemporary.setChecked(false);
                }
                String note;
                // Without a note key the note views are hidden and the raw value becomes the
                // hidden note text. An empty note also hides them and stores a single space.
                if (!value.contains("note")) {
                    noteScroll.setVisibility(View.GONE);
                    noteLabel.setVisibility(View.GONE);
                    note = value;
                } else {
                    note = RequestJsonParser.getNote(value);
                    noteScroll.setVisibility(View.VISIBLE);
                    noteLabel.setVisibility(View.VISIBLE);
                    if (note.equals("")) {
                        noteScroll.setVisibility(View.GONE);
                        noteLabel.setVisibility(View.GONE);
                        note = " ";
                    }
                }
                noteText.setText(note);
                String desc;
                // Without a desc key the raw JSON string becomes the shown description. An empty
                // description becomes a space so reqItemText is never empty after a pick, and the
                // untrimmed length check in submit passes.
                if (!value.contains("desc")) {
                    desc = value;
                } else {
                    desc = RequestJsonParser.getDesc(value);
                }
                if (desc.equals("")) {
                    desc = " ";
                }
                reqItemText.setText(desc);
                // An item with no parsed options or no attachment flag shows the attachment as
                // optional; otherwise the marker and mandatory style appear.
                if (selectedItemInfo == null || !selectedItemInfo.isAttachment()) {
                    attachMandatoryIcon.setVisibility(View.INVISIBLE);
                    uploadImageLayout.setItAsSecondary(getActivity());
                } else {
                    attachMandatoryIcon.setVisibility(View.VISIBLE);
                    uploadImageLayout.setItAsMandatory(getActivity());
                }

                // The item key goes to the server as transactionInternalType.
                transactionType = ((JSONItem)reqItems.get(i)).getKey();
                reqItemList.setVisibility(View.GONE);
                String references;
                // An empty references part becomes a single space, which JSONObject rejects, so no
                // reference inputs are built.
                if (!value.contains("references")) {
                    references = value;
                } else {
                    references = RequestJsonParser.getReferences(value);
                }
                if (references.equals("")) {
                    references = " ";
                }
                // From here value holds only the mandatory part, no longer the full item JSON.
                if (value.contains("mandatory")) {
                    value = RequestJsonParser.getMandatory(value);
                }
                // An empty mandatory part becomes a single space, which JSONObject rejects.
                // attachmentItems then stays null: without rules no attachment is required.
                String mandatory = !value.equals("") ? value : " ";

                ArrayList attachmentItems = null;

                try {
                    attachmentItems = new JsonParser().parseFlatItems(new JSONObject(mandatory));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                if (attachmentItems == null || attachmentItems.isEmpty()) {
                    requiredAttachments = 0;
                }
                if (attachmentItems != null) {
                    attachmentReferenceLayout.setVisibility(View.VISIBLE);
                    itemCount = attachmentItems.size();
                    referenceItems = new JSONItem[itemCount];
                    // With more than one rule item the values at index 1 and 2 become the limit
                    // and the required count: values "3" and "1" there give maxAttachments 3 and
                    // requiredAttachments 1. The loop writes the same two values on each pass.
                    if (attachmentItems.size() > 1) {
                        String valueA = "";
                        String valueB = "";
                        for (int k = 0; k < itemCount; k++) {
                            ((JSONItem) attachmentItems.get(k)).getKey();
                            ((JSONItem) attachmentItems.get(0)).getValue();
                            String attMax = ((JSONItem) attachmentItems.get(1)).getValue();
                            String attMin = ((JSONItem) attachmentItems.get(2)).getValue();
                            valueA = attMax;
                            valueB = attMin;
                        }
                        maxAttachments = Integer.parseInt(valueA);
                        requiredAttachments = Integer.parseInt(valueB);
                        hasAttachmentType = true;
                        // With more than one file allowed the single delete button stays hidden,
                        // so files are removed through their chips.
                        if (maxAttachments > 1) {
                            deleteImageLayout.setVisibility(View.GONE);
                        }
                    }
                    // A single rule item keeps the limit and required count of 1 from the reset
                    // above and only enables uploads.
                    if (attachmentItems.size() == 1) {
                        hasAttachmentType = true;
                    }
                }


                // Reference definitions keyed by number; a parse failure leaves the list null and
                // no reference inputs are built.
                ArrayList referenceItems1 = null;
                try {
                    referenceItems1 = new JsonParser().parseNumericKeyItems(new JSONObject(references));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (referenceItems1 != null) {
                    referenceLayout.setVisibility(View.VISIBLE);
                    int size = referenceItems1.size();
                    referenceItems = new JSONItem[size];
                    new ArrayList();
                    JSONObject referenceObj = null;
                    String mandatoryRef = "";
                    String inputText = "";
                    String inputType = "";
                    // View ids start at 1000 on each pick and grow by one per text or dropdown
                    // reference; the same ids key spinnerOptions and editViews, so old entries are
                    // overwritten rather than removed.
                    int spinnerId = 1000;
                    for (int k = 0; k < size; k++) {
                        String recString = ((JSONItem) referenceItems1.get(k)).getValue();

                        try {
                            referenceObj = new JSONObject(recString);
                            referenceObj.getString("inpute_name");
                            inputText = referenceObj.getString("inpute_text");
                            inputType = referenceObj.getString("input_type");
                            // A missing MandatoryRef defaults to "0", which makes the field
                            // optional.
                            mandatoryRef = referenceObj.optString("MandatoryRef", "0");
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                        // Type "1" builds a free text input; its required flag and hint are stored
                        // on the reference item for submit.
                        if (inputType.equals("1")) {
                            dynamicView = LayoutInflater.from(getActivity()).inflate(R.layout.item_edit_text, null);
                            dynamicEdit = (CustomEditTextView2) dynamicView.findViewById(R.id.refre);
                            ImageView checkMandatory = (ImageView) dynamicView.findViewById(R.id.checkmandotory);
                            if (mandatoryRef.equals("1")) {
                                checkMandatory.setVisibility(View.VISIBLE);
                            } else {
                                checkMandatory.setVisibility(View.INVISIBLE);
                            }
                            dynamicEdit.setHint(inputText);
                            // The heading view is shown once at least one reference row has been
                            // added.
                            employeeIdText.setVisibility(View.VISIBLE);
                            referenceItems[k] = (JSONItem) referenceItems1.get(k);
                            referenceItems[k].setIsRequired(mandatoryRef.equals("1"));
                            referenceItems[k].setRequiredText(inputText);
                            dynamicEdit.setId(spinnerId);
                            spinnerOptions.put(spinnerId, "");
                            editViews.put(spinnerId, dynamicEdit);
                            spinnerId++;
                            referenceLayout.addView(dynamicView);
                            editTexts.add(dynamicEdit);
                        } else if (inputType.equals("2")) {
                            dynamicView = LayoutInflater.from(getActivity()).inflate(R.layout.item_spinner, null);
                            ImageView checkMandatory = (ImageView) dynamicView.findViewById(R.id.checkmandotory);
                            if (mandatoryRef.equals("1")) {
                                checkMandatory.setVisibility(View.VISIBLE);
                            } else {
                                checkMandatory.setVisibility(View.INVISIBLE);
                            }
                            dynamicEdit = (CustomEditTextView2) dynamicView.findViewById(R.id.refre_spinner);
                            spinnerArrow = (ImageView) dynamicView.findViewById(R.id.spinner_arrow);
                            spinnerArrow.setId(spinnerId);
                            dynamicEdit.setId(spinnerId);
                            try {
                                spinnerOptions.put(spinnerId, referenceObj.getJSONArray("details").toString());
                                editViews.put(spinnerId, dynamicEdit);
                            } catch (JSONException e4) {
                                e4.printStackTrace();
                            }
                            spinnerId++;
                            dynamicEdit.setHint(inputText);
                            dynamicEdit.setEnabled(false);
                            employeeIdText.setVisibility(View.VISIBLE);
                            referenceItems[k] = (JSONItem) referenceItems1.get(k);
                            referenceItems[k].setIsRequired(mandatoryRef.equals("1"));
                            referenceItems[k].setRequiredText(inputText);
                            referenceLayout.addView(dynamicView);
                            editTexts.add(dynamicEdit);
                            spinnerArrow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arrow) {
                                    // The arrow's id finds the stored details JSON; each detail
                                    // contributes its "Value" entry as one option.
                                    String detailsJson = (String) spinnerOptions.get(arrow.getId());
                                    JsonParser jsonParser = new JsonParser();
                                    JSONArray details = jsonParser.parseArray(detailsJson);
                                    ArrayList options = new ArrayList();
                                    for (int k = 0; k < details.length(); k++) {
                                        try {
                                            JSONObject detail = details.getJSONObject(k);
                                            options.add(detail.get("Value").toString());
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // The picker gets its own listener that writes into the input
                                    // found through editViews, so each arrow fills its own field
                                    // rather than dynamicEdit.
                                    new CustomFieldPickerFragment(options, arrow.getId(), new CustomFieldPickerFragment.ItemSelectListener() {
                                        @Override
                                        public void onItemPicked(String text, int viewId) {
                                            ((EditText) editViews.get(viewId)).setText(text);
                                        }
                                    }).show(getActivity().getSupportFragmentManager(), "popupForm");
                                }
                            });
                        } else {
                            // Any other input type hides the whole reference layout, including
                            // rows added earlier in this loop.
                            referenceLayout.setVisibility(View.GONE);
                        }
                    }
                    uploadedNames.clear();
                }
            }
        });
         // The list position indexes priorities, the label follows the app language and priorityId
         // becomes the bean's id, so picking Low sends "3".
         priorityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                ProrityBean prorityBean = (ProrityBean)priorities.get(i);
                if (AppUtils.getLanguage(getActivity()).equals("en")) {
                    priorityText.setText(prorityBean.getLabelEn());
                } else {
                    priorityText.setText(prorityBean.getLabelAr());
                }
                priorityId = "" + prorityBean.getId();
                priorityList.setVisibility(View.GONE);
            }
        });
         // Decides the subordinate parameter before any loader builds a query.
         if (!employeeId.equals("")) {
             mssParam = "&Type=MSS";
         } else {
             mssParam = "";
         }
         // The first tap fetches the request types when online, asking for attachment rules with
         // getMandatory=1 and system code type "69"; once reqItems is loaded, taps only toggle the
         // list and hide the priority list.
         reqItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reqItems == null) {
                    if (!AppUtils.showNoInternetDialog(getActivity())) {

                        loadRequestTypes(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&getMandatory=1" + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + "69" + mssParam + "&return=2");
                    }
                } else if (reqItemList.getVisibility() == View.GONE) {
                    reqItemList.setVisibility(View.VISIBLE);
                    priorityList.setVisibility(View.GONE);
                } else {
                    reqItemList.setVisibility(View.GONE);
                }

            }
        });
        // Rebuilds the adapter on every tap, toggles the priority list and hides the request list.
        priorityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PriorityListAdapter adapter = new PriorityListAdapter(priorities, getActivity(), getActivity());
                priorityList.setAdapter(adapter);
                fitListHeightMax3(adapter, priorityList);
                if (priorityList.getVisibility() == View.VISIBLE) {
                    priorityList.setVisibility(View.GONE);
                } else {
                    priorityList.setVisibility(View.VISIBLE);
                }
                reqItemList.setVisibility(View.GONE);
            }
        });
        datePicker = new CustomDatePicker(getActivity());
        CustomLinyearRoundImageSecondary fromdate_LinearLayout = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.fromdateLinearLayout);
        fromDateText = (CustomTextView)rootView.findViewById(R.id.fromdateTxt);
        // The four date and time rows respond only in temporary mode; they close both dropdowns,
        // then open the dialog chosen by code 100, 101, 200 or 300 in createPickerDialog.
        fromdate_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTemporary) {
                    reqItemList.setVisibility(View.GONE);
                    priorityList.setVisibility(View.GONE);
                    // The tag is how the restore code below finds this dialog again after
                    // recreation.
                    createPickerDialog(100).show(getChildFragmentManager(), "fromdate");
                }
            }
        });
        // Same view id as fromdate_LinearLayout, so both names refer to one layout.
        CustomLinyearRoundImageSecondary fromdate_LinearLayout2 = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.fromdateLinearLayout);
        CustomLinyearRoundImageSecondary todate_LinearLayout = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.todateLinearLayout);
        toDateText = (CustomTextView)rootView.findViewById(R.id.todateTxt);
        todate_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTemporary) {
                    reqItemList.setVisibility(View.GONE);
                    priorityList.setVisibility(View.GONE);
                    createPickerDialog(101).show(getChildFragmentManager(), "todate");
                }
            }
        });
        CustomLinyearRoundImageSecondary fromtime_LinearLayout = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.fromtimeTxtLinearLayout);
        fromTimeText = (CustomTextView)rootView.findViewById(R.id.fromtimeTxt);
        fromtime_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTemporary) {
                    reqItemList.setVisibility(View.GONE);
                    priorityList.setVisibility(View.GONE);
                    createPickerDialog(200).show(getChildFragmentManager(), "fromtime");
                }
            }
        });
        CustomLinyearRoundImageSecondary totime_LinearLayout = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.toTimeLinearLayout);
        toTimeText = (CustomTextView)rootView.findViewById(R.id.toTimeTxt);
        totime_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTemporary) {
                    reqItemList.setVisibility(View.GONE);
                    priorityList.setVisibility(View.GONE);
                    createPickerDialog(300).show(getChildFragmentManager(), "totime");
                }
            }
        });

        // Order of checks: reaching the limit comes first, so with maxAttachments 1 and one upload
        // done, 1 >= 1 shows the limit message with the number 1. Next an item with attachment
        // rules must be picked; on Marshmallow and above permissions are checked before the source
        // dialog.
        LinearLayout uploadLayout = (LinearLayout)rootView.findViewById(R.id.uoloadImageLinearLayout);
        uploadLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (uploadedFiles.size() >= maxAttachments) {
                            String translate = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_max_number_attach), getResources().getString(R.string.max_number_attach));
                            alertDialog = new MessageDialog(getActivity(), translate + " " + maxAttachments, 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                        } else if (hasAttachmentType) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkStoragePermission(getActivity());
                            } else {
                                showImageSourceDialog();
                            }
                        } else {
                            String translate2 = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_plz_select_type_req), getResources().getString(R.string.plz_select_type_req));
                            alertDialog = new MessageDialog(getActivity(), translate2, 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                        }
                    }
                }
        );

        // A picker dialog restored by the child fragment manager after recreation does not hold
        // this instance's listener, so each one is found by its tag and given the current
        // listener.
        if (savedInstanceState != null) {
            DatePickerFragment datePickerFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("fromdate");
            if (datePickerFragment != null) {
                datePickerFragment.setDateSetListener(fromDateListener);
            }
        }
        if (savedInstanceState != null) {
            DatePickerFragment datePickerFragment2 = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("todate");
            if (datePickerFragment2 != null) {
                datePickerFragment2.setDateSetListener(toDateListener);
            }
        }
        if (savedInstanceState != null) {
            TimePickerFragment timePickerFragment = (TimePickerFragment) getChildFragmentManager().findFragmentByTag("fromtime");
            if (timePickerFragment != null) {
                timePickerFragment.setTimeSetListener(fromTimeListener);
            }
        }
        if (savedInstanceState != null) {
            TimePickerFragment timePickerFragment2 = (TimePickerFragment) getChildFragmentManager().findFragmentByTag("totime");
            if (timePickerFragment2 != null) {
                timePickerFragment2.setTimeSetListener(toTimeListener);
            }
        }

        submitButton = (CustomButtonView)rootView.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while a message dialog is visible are ignored, which prevents a second
                // submit while an error or success message is up.
                if (!(alertDialog != null && alertDialog.isVisible())) {
                    Calendar transactionCalendar = Calendar.getInstance();
                    transactionCalendar.setTime(new Date());
                    Calendar fromTimeCalendar = Calendar.getInstance();
                    Calendar toTimeCalendar = Calendar.getInstance();

                    // Temporary requests need the request, priority, both dates and both times;
                    // empty fields get the red border from createBorderDrawable and valid ones the
                    // normal border. invalid is first set by the request check and afterwards only
                    // raised to 1.
                    if (isTemporary) {
                        Logger.info("", "isCheckedTemporary ::::::::: submitButton " + isTemporary);
                        int invalid;
                        if (reqItemText.getText().toString().length() == 0) {
                            ((ViewGroup) reqItemLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) reqItemLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            invalid = 0;
                        }

                        if (priorityText.getText().toString().trim().length() == 0) {
                            ((ViewGroup) priorityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) priorityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (fromDateText.getText().toString().trim().length() == 0) {
                            ((ViewGroup) fromdate_LinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) fromdate_LinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (toDateText.getText().toString().trim().length() == 0) {
                            ((ViewGroup) todate_LinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) todate_LinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (fromTimeText.getText().toString().trim().length() == 0) {
                            ((ViewGroup) fromtime_LinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) fromtime_LinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (toTimeText.getText().toString().trim().length() == 0) {
                            ((ViewGroup) totime_LinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) totime_LinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        // One message covers every missing field; the red borders show which ones.
                        if (invalid != 0) {
                            alertDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;
                            return;
                        }
                        // The shown date text is parsed only when the date fields were set by a
                        // picker. Ticking the box fills today's text but leaves the fields at 0,
                        // so without a pick the calendars hold the current time.
                        fromDateCalendar = Calendar.getInstance();
                        if (!(fromYear == 0 || fromMonth == 0 || fromDay == 0)) {
                            fromDateCalendar.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
                        }
                        toDateCalendar = Calendar.getInstance();
                        if (!(toYear == 0 || toMonth == 0 || toDay == 0)) {
                            toDateCalendar.setTime(AppUtils.parseDate(toDateText.getText().toString()));
                        }

                        Logger.info("", "selectedDate is " + fromDateCalendar.getTime());
                        Logger.info("", "selectedToDate is " + toDateCalendar.getTime());

                        // A to date earlier than the from date stops submit with the date-order
                        // message.
                        if (toDateCalendar.before(fromDateCalendar)) {
                            alertDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.DATE_ORDER), 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;
                            return;
                        }
                        // Both calendars take the from date, so only the clock times are compared:
                        // a to time at or before the from time is rejected whatever the to date.
                        fromTimeCalendar.set(Calendar.YEAR, fromYear);
                        fromTimeCalendar.set(Calendar.MONTH, fromMonth);
                        fromTimeCalendar.set(Calendar.DAY_OF_MONTH, fromDay);
                        fromTimeCalendar.set(Calendar.HOUR_OF_DAY, fromHour);
                        fromTimeCalendar.set(Calendar.MINUTE, fromMinute);

                        toTimeCalendar.set(Calendar.YEAR, fromYear);
                        toTimeCalendar.set(Calendar.MONTH, fromMonth);
                        toTimeCalendar.set(Calendar.DAY_OF_MONTH, fromDay);
                        toTimeCalendar.set(Calendar.HOUR_OF_DAY, toHour);
                        toTimeCalendar.set(Calendar.MINUTE, toMinute);

                        // Equal times count as invalid too, so 9:00 to 9:00 is rejected.
                        if (toTimeCalendar.before(fromTimeCalendar) || toTimeCalendar.equals(fromTimeCalendar)) {
                            alertDialog = new MessageDialog(getActivity(), R.string.timeError, 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;
                            return;
                        }

                    } else {
                        // Non-temporary requests check the request and priority, the attachment
                        // when the item requires one, and the upload count.
                        Logger.info("", "isCheckedTemporary ::::::::: submitButton " + isTemporary);

                        int invalid;
                        if (reqItemText.getText().toString().length() == 0) {
                            ((ViewGroup) reqItemLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) reqItemLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            invalid = 0;
                        }
                        if (priorityText.getText().toString().trim().length() == 0) {
                            ((ViewGroup) priorityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        } else {
                            ((ViewGroup) priorityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        try {
                            if (selectedItemInfo != null && selectedItemInfo.isAttachment()) {
                                // The watcher clears the red upload border once file name text
                                // appears.
                                fileNameText.addTextChangedListener(new FieldErrorWatcher(fileNameText, uploadLayout));
                                // Any non-empty server name from an upload counts as an
                                // attachment.
                                if (uploadedFileName != null && uploadedFileName.length() >= 1) {
                                    ((ViewGroup) uploadLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                                } else {
                                    ((ViewGroup) uploadLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                    invalid = 1;
                                }
                            }
                        } catch (Exception e) {
                            ((ViewGroup) uploadLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            invalid = 1;
                        }

                        // Three cases: more uploads than required passes, fewer than required
                        // shows the required count and returns, an equal count passes. With
                        // required 0 and nothing uploaded the counts are equal and submit goes on.
                        if (requiredAttachments < uploadedFiles.size()) {
                            ((ViewGroup) uploadLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        } else if (requiredAttachments != uploadedFiles.size()) {
                            ((ViewGroup) uploadLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            String translatedMsg = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_maxattachmentmustupload), getResources().getString(R.string.maxattachmentmustupload));
                            alertDialog = new MessageDialog(getActivity(), translatedMsg + requiredAttachments, 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            // Returning here means the count message is shown instead of the
                            // required-fields message, even if other fields are empty.
                            return;
                        } else {
                            ((ViewGroup) uploadLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (invalid != 0) {
                            alertDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            alertDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;
                            return;
                        }
                    }
                    // Offline: the no-connection dialog is shown and the button enabled again
                    // without sending.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        canSubmit = true;
                        submitButton.setEnabled(true);
                        return;
                    }
                    String requestOptions;
                    int checkedCount;
                    // Checked tags are joined with trailing commas: boxes tagged A and C give
                    // "A,C,", and the last comma is cut when options is built below.
                    if (checkBoxes != null && checkBoxes.size() > 0) {
                        requestOptions = "";
                        checkedCount = 0;
                        for (CheckBox checkBox : (ArrayList<CheckBox>) checkBoxes) {
                            if (checkBox.isChecked()) {
                                checkedCount++;
                                requestOptions = requestOptions + checkBox.getTag() + ",";
                            }
                        }
                    } else {
                        requestOptions = "";
                        checkedCount = 0;
                    }
                    String options = checkedCount > 0 ? requestOptions.substring(0, requestOptions.length() - 1) : requestOptions;
                    String notes = TextSanitizer.sanitize(noteEdit.getTextValue());
                    String reason = TextSanitizer.sanitize(reasonEdit.getTextValue());
                    // Hours and minutes are formatted as strings for the query and the log lines
                    // below.
                    String fromHourStr = DateFormatter.format("" + fromHour);
                    String fromMinuteStr = DateFormatter.format("" + fromMinute);
                    String toHourStr = DateFormatter.format("" + toHour);
                    String toMinuteStr = DateFormatter.format("" + toMinute);

                    Logger.info("", ":::::::::::::::::::::::::::::::::::::::::::: ");
                    Logger.info("", "vvv fromHourStr      :::: " + fromHourStr);
                    Logger.info("", "vvv from_minuteStr      :::: " + fromMinuteStr);
                    Logger.info("", "vvv to_hourStr      :::: " + toHourStr);
                    Logger.info("", "vvv to_minuteStr      :::: " + toMinuteStr);
                    Logger.info("", ":::::::::::::::::::::::::::::::::::::::::::: ");
                    // Each reference input becomes an object with the reference key and the typed
                    // text. An empty input whose reference is required shows the required-fields
                    // message and aborts; an exception for one input, such as a null slot in
                    // referenceItems, skips that input.
                    JSONArray jsonArray = new JSONArray();
                    if (!(editTexts == null || editTexts.size() <= 0)) {
                        for (int i = 0; i < editTexts.size(); i++) {
                            try {
                                if (!((CustomEditTextView2) editTexts.get(i)).getText().toString().isEmpty() || !referenceItems[i].getIsRequired()) {
                                    try {
                                        JSONObject reference = new JSONObject();
                                        reference.put("id", referenceItems[i].getKey());
                                        reference.put("value", ((CustomEditTextView2) editTexts.get(i)).getText());
                                        jsonArray.put(reference);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    alertDialog = new MessageDialog(getActivity(), String.format("%s", ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS)), 2);
                                    alertDialog.show(getChildFragmentManager(), "popup");
                                    return;
                                }
                            } catch (Exception e2) {
                            }
                        }
                    }

                    // Joins the text of each entry in labelViews with commas and counts them.
                    String labelsText;
                    int labelCount;
                    if (labelViews != null && labelViews.size() > 0) {
                        Iterator it = labelViews.iterator();
                        labelsText = "";
                        labelCount = 0;
                        while (it.hasNext()) {
                            AppCompatTextView customTextView = (CustomTextView) it.next();
                            if (!customTextView.equals("")) {
                                labelCount++;
                                labelsText = labelsText + customTextView.getText() + ",";
                            }
                        }
                    } else {
                        labelsText = "";
                        labelCount = 0;
                    }
                    if (labelCount > 0) {
                        labelsText.substring(0, labelsText.length() - 1);
                    }
                    // Full server names are joined with commas, so uploads a.pdf and b.jpg send
                    // "a.pdf,b.jpg"; with no uploads the value is empty.
                    String supportDocuments = "";
                    if (uploadedFiles.size() > 0) {
                        for (int i = 0; i < uploadedFiles.size(); i++) {
                            supportDocuments = supportDocuments.concat(((String) uploadedFiles.get(i)) + ",");
                        }
                        supportDocuments = supportDocuments.substring(0, supportDocuments.length() - 1);
                    }
                    // Hour and minute as "HH:MM" strings, from which getHourDigits takes the hour
                    // part for the query.
                    String fromhour = fromHourStr + ":" + fromMinuteStr;
                    String tohour = toHourStr + ":" + toMinuteStr;
                    String url;
                    // The temporary query adds from and to dates, hours, minutes and AM/PM markers
                    // to the fields the plain query also carries.
                    if (isTemporary) {
                        url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&transactionDate=" + DateFormatter.format(AppUtils.formatDate(transactionCalendar).toString()) + "&fromDate=" + DateFormatter.format(AppUtils.formatDate(fromDateCalendar).toString()) + "&toDate=" + DateFormatter.format(AppUtils.formatDate(toDateCalendar).toString()) + "&fromHour=" + AppUtils.getHourDigits(fromhour) + "&fromMinute=" + DateFormatter.format("" + fromMinuteStr) + "&fromAMPM=" + AppUtils.getAmPm(fromTimeCalendar) + "&toHour=" + AppUtils.getHourDigits(tohour) + "&toMinute=" + DateFormatter.format("" + toMinuteStr) + "&toAMPM=" + AppUtils.getAmPm(toTimeCalendar) + "&toMinute=" + DateFormatter.format("" + toMinute) + "&priority=" + DateFormatter.format("" + priorityId) + "&reason=" + reason + "&notes=" + notes + "&transactionInternalType=" + transactionType + "&Support_documents=" + supportDocuments + "&sourceChannel=" + AppConstants.platform + "&References=" + TextSanitizer.sanitize(jsonArray.toString());
                    } else {
                        url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) + "&transactionDate=" + AppUtils.formatDate(transactionCalendar) + "&priority=" + DateFormatter.format("" + priorityId) + "&reason=" + reason + "&notes=" + notes + "&transactionInternalType=" + transactionType + "&Support_documents=" + supportDocuments + "&sourceChannel=" + AppConstants.platform + "&References=" + TextSanitizer.sanitize(jsonArray.toString());
                    }
                    // requestOptions is added only when a box is checked; return=2 always ends the
                    // query.
                    String params = (checkedCount > 0 ? url + "&requestOptions=" + options : url) + "&return=2";
                    String apiPath;
                    // The path string only chooses between the two senders and is not itself sent;
                    // a subordinate also adds the Subordinate parameter.
                    if (!employeeId.equals("")) {
                        params = params + "&Subordinate=" + employeeId;
                        apiPath = "/DB/Include/API-V2/otherRequestAPIMSS.php";
                    } else {
                        apiPath = "/DB/Include/API-V2/otherRequestAPI.php";
                    }
                    if (apiPath.equals("/DB/Include/API-V2/otherRequestAPI.php")) {
                        submitRequest(params);
                    } else {
                        submitRequestMss(params);
                    }
                }
            }
        });

        // Date and time rows start with the disabled border until temporary mode is switched on.
        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.disable_border);
        fromdateTxtdisableLayout.setBackground(drawable);
        todateTxtdisableLayout.setBackground(drawable);
        fromtimeTxtDisableLayout.setBackground(drawable);
        toTimeTxtDisableLayout.setBackground(drawable);
        // Either way the calendars and times reset. Checking makes the four rows mandatory, fills
        // both dates with today and clears the times; unchecking makes them secondary and clears
        // the dates while leaving the time text as it was.
        checkBoxTemporary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                fromDateCalendar = null;
                toDateCalendar = null;
                fromHour = 0;
                fromMinute = 0;
                toHour = 0;
                toMinute = 0;
                Logger.info("", "buttonView.isChecked() ::::: " + compoundButton.isChecked());
                if (compoundButton.isChecked()) {
                    isTemporary = true;
                    fromDateCheck.setVisibility(View.VISIBLE);
                    toDateCheck.setVisibility(View.VISIBLE);
                    fromTimeCheck.setVisibility(View.VISIBLE);
                    toTimeCheck.setVisibility(View.VISIBLE);
                    fromtime_LinearLayout.setItAsMandatory(getActivity());
                    totime_LinearLayout.setItAsMandatory(getActivity());
                    fromdate_LinearLayout2.setItAsMandatory(getActivity());
                    todate_LinearLayout.setItAsMandatory(getActivity());
                    Calendar today = Calendar.getInstance();
                    today.setTime(new Date());
                    fromDateText.setText(DateFormatter.format(AppUtils.formatDate(today)));
                    toDateText.setText(DateFormatter.format(AppUtils.formatDate(today)));
                    fromTimeText.setText("");
                    toTimeText.setText("");
                    Drawable borderDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.salary_year_border);
                    fromdateTxtdisableLayout.setBackground(borderDrawable);
                    todateTxtdisableLayout.setBackground(borderDrawable);
                    fromtimeTxtDisableLayout.setBackground(borderDrawable);
                    toTimeTxtDisableLayout.setBackground(borderDrawable);
                    return;
                }
                isTemporary = false;
                fromDateCheck.setVisibility(View.INVISIBLE);
                toDateCheck.setVisibility(View.INVISIBLE);
                fromTimeCheck.setVisibility(View.INVISIBLE);
                toTimeCheck.setVisibility(View.INVISIBLE);
                fromtime_LinearLayout.setItAsSecondary(getActivity());
                totime_LinearLayout.setItAsSecondary(getActivity());
                fromdate_LinearLayout2.setItAsSecondary(getActivity());
                todate_LinearLayout.setItAsSecondary(getActivity());
                fromDateText.setText("");
                toDateText.setText("");
                Drawable disabledDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.disable_border);
                fromdateTxtdisableLayout.setBackground(disabledDrawable);
                todateTxtdisableLayout.setBackground(disabledDrawable);
                fromtimeTxtDisableLayout.setBackground(disabledDrawable);
                toTimeTxtDisableLayout.setBackground(disabledDrawable);
            }
        });
        View parentView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);
        // Tapping the background or the scroll view closes both dropdowns and hides the keyboard.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiscRequestFragment.this.reqItemList.setVisibility(View.GONE);
                MiscRequestFragment.this.priorityList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(MiscRequestFragment.this.getActivity());
            }
        });
        scrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiscRequestFragment.this.reqItemList.setVisibility(View.GONE);
                MiscRequestFragment.this.priorityList.setVisibility(View.GONE);
                AppUtils.hideKeyboard(MiscRequestFragment.this.getActivity());
            }
        });
        // Asking the parent not to intercept lets the note text scroll on its own inside the outer
        // scroll view; returning false keeps normal touch handling.
        noteScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Logger.error("CHILD", "CHILD TOUCH");
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Runs last so the query sees the loaded settings and mssParam; onSetup follows.
        loadInitialOptions();
        onSetup();
        return rootView;
    }

    /**
     * Clears pending callbacks on the latest upload handler, if an upload has created one.
     */
    @Override
    public void onPause() {
        super.onPause();
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks((Runnable) null);
        }
    }

    /**
     * Opens the source dialog when request code 1 comes back with its first permission granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        }
    }

    /**
     * The keys must match the ones read in onActivityCreated, including uoloadImageTxt and
     * resonEdtTxt; the camera URI is saved only when one exists.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("EmployeeID", employeeId);
        bundle.putString("reqItemTxt", reqItemText.getText().toString());
        bundle.putString("priorityTxt", priorityText.getText().toString());
        bundle.putString("fromdateTxt", fromDateText.getText().toString());
        bundle.putString("todateTxt", toDateText.getText().toString());
        bundle.putString("fromtimeTxt", fromTimeText.getText().toString());
        bundle.putString("toTimeTxt", toTimeText.getText().toString());
        bundle.putString("uoloadImageTxt", uploadImageText.getText().toString());
        bundle.putString("resonEdtTxt", reasonEdit.getText().toString());
        bundle.putString("noteReqTxt", noteEdit.getText().toString());
        bundle.putInt("fromDay", fromDay);
        bundle.putInt("fromMonth", fromMonth);
        bundle.putInt("fromYear", fromYear);
        bundle.putInt("toDay", toDay);
        bundle.putInt("toMonth", toMonth);
        bundle.putInt("toYear", toYear);
        bundle.putInt("fromHour", fromHour);
        bundle.putInt("fromMin", fromMinute);
        bundle.putInt("toHour", toHour);
        bundle.putInt("toMin", toMinute);
        bundle.putString("transactionInternalType", transactionType);
        if (capturedUri != null) {
            bundle.putString("imageUri", capturedUri.toString());
        }
    }

    /**
     * Returns the dialog for a code: 100 and 101 are the from and to date pickers, 200 and 300 the
     * from and to time pickers, and any other code returns null. Each starts from the current time
     * or from the text already shown in its field.
     */
    public DialogFragment createPickerDialog(int id) {
        Calendar instance = Calendar.getInstance();
        DialogFragment dateDialog = null;

        switch (id) {
            case 100:
                dateTarget = 0;
                Calendar fromCalendar = instance;
                if (!fromDateText.getText().toString().equals("")) {
                    // Shown text is parsed back with AppUtils.parseDate so the picker opens on the
                    // date the user picked before.
                    fromCalendar.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), fromDateListener, fromCalendar.get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH));
            case 101:
                Calendar toCalendar = instance;
                if (!toDateText.getText().toString().equals("")) {
                    toCalendar.setTime(AppUtils.parseDate(toDateText.getText().toString()));
                }
                dateTarget = 1;
                return new DatePickerFragment(getActivity(), toDateListener, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH));
            case 200:
                Calendar simpleTimePickerFromCalendar = instance;
                if (!fromTimeText.getText().toString().equals("")) {
                    // The time text written by the listeners is in 24-hour form, so it is read
                    // back with parseTime24.
                    simpleTimePickerFromCalendar.setTime(AppUtils.parseTime24(fromTimeText.getText().toString()));
                }
                return new TimePickerFragment(getActivity(), 3, fromTimeListener, simpleTimePickerFromCalendar.get(Calendar.HOUR_OF_DAY), simpleTimePickerFromCalendar.get(Calendar.MINUTE), false);
            case 300:
                Calendar simpleTimePickerToCalendar = instance;
                if (!toTimeText.getText().toString().equals("")) {
                    simpleTimePickerToCalendar.setTime(AppUtils.parseTime24(toTimeText.getText().toString()));
                }
                return new TimePickerFragment(getActivity(), 3, toTimeListener, simpleTimePickerToCalendar.get(Calendar.HOUR_OF_DAY), simpleTimePickerToCalendar.get(Calendar.MINUTE), false);
            default:
                return dateDialog;
        }
    }

    /**
     * Called by ImagePicker with a local path. The extension is the last dot-separated part, so
     * "photo.JPG" gives "JPG"; its lowercase name contains ".jpg", so it goes up as an image from
     * the gallery route, while names with none of the listed image markers go up as files.
     */
    @Override
    public void onFileSelected(String filePath, boolean isTemp, boolean encrypt, boolean custom, String fileName) {
        try {
            selectedImageUri = Uri.fromFile(new File(filePath));
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(), selectedImageUri);
            fileNameText.setText(selectedFileName);
            String[] parts = selectedFileName.split("\\.");
            String ext = parts[parts.length-1];
            Logger.debug("extension",ext);
            // Offline, the name is shown but no upload starts.
            if (AppUtils.showNoInternetDialog(getActivity())){
                return;
            }
            if (selectedFileName.length() != 0) {
                if (selectedFileName.toLowerCase().contains(".png") ||
                        selectedFileName.toLowerCase().contains(".jpg")||
                        selectedFileName.toLowerCase().contains("jpeg")||
                        selectedFileName.toLowerCase().contains("bmp")||
                        selectedFileName.toLowerCase().contains("gif")){
                    startUpload(imageType, "gallery",ext);
                } else {
                    startUpload(fileType, "gallery",ext);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Multiple selection is not handled; the picker's list callback does nothing here.
     */
    @Override
    public void onFilesSelected(ArrayList filePaths, boolean encrypt, String what) {
    }

    /**
     * Offers three sources on one dialog: the camera as the positive button, a file picker as the
     * negative and the gallery chooser as the neutral. Labels come from getImageSourceLabel
     * indices 1 to 5 and the dialog is styled after it is shown.
     */
    public final void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(),1));

        // Camera option
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(),2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Logger.info(IMAGE_DIRECTORY_NAME, "failed to create directory");
                    }
                }

                // The random name is stored with ImageUploader.saveImageName so onActivityResult
                // can find the file once the camera returns.
                String photoName = "Capture_" + AppUtils.generateRandomString() + ".jpg";
                ImageUploader.saveImageName(getActivity(), photoName);
                File mediaFile = new File(file.getPath() + File.separator + photoName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // FileProvider needs the authority declared for the app's provider, built here as
                // the package name plus ".provider", to share the file with the camera app.
                Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", mediaFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
            }
        });

        // File picker option
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(),3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_GET_CONTENT with any MIME type, openable content only and local files
                // only.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
            }
        });

        // Gallery app option
        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(),4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_PICK limited to images, wrapped in a chooser, and sharing the pick
                // request code with the file picker.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(),5)),
                        PICK_IMAGE_REQUEST_CODE);
            }
        });

        AlertDialog dialog = builder.show();
        AppUtils.styleDialog(dialog, getActivity());
    }

    /**
     * Shows the spinner and runs uploadFile on a new single-thread executor; shutdown lets the
     * queued upload finish and then ends the thread.
     */
    public void startUpload(String selectedType, String mediaType, String fileExtension) {
        loadingImage.setVisibility(View.VISIBLE);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> uploadFile(selectedType, mediaType, fileExtension));
        executor.shutdown();
    }

    /**
     * Below TIRAMISU the storage set is requested only when both storage permissions are missing;
     * from TIRAMISU the media set is requested only when images, audio and video are all missing.
     * So on TIRAMISU with image access granted and the others denied, the dialog opens with no
     * request.
     */
    public void checkStoragePermission(Activity activity) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            permissionLauncher.launch(storagePermissions);
        } else {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(BaseListFragment.mediaPermissions);
            } else {
                showImageSourceDialog();
            }
        }
    }

    /**
     * FileSelectionListener callbacks for reset, error and cancel do nothing here.
     */
    @Override
    public void onReset() {
    }

    @Override
    public void onError(int i) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Writes into the last reference input that was inflated, not the field of a specific arrow.
     */
    @Override
    public void onItemPicked(String str, int i) {
        this.dynamicEdit.setText(str);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Lets a dropdown list scroll by asking its parent not to intercept the gesture; returning
     * false keeps the list's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Restores the normal border once a watched field holds non-blank text; with a layout given,
     * the layout's parent gets the border, otherwise the watched view itself.
     */
    public class FieldErrorWatcher implements TextWatcher {
        public View view;
        public LinearLayout layout;

        public FieldErrorWatcher(View view, LinearLayout layout) {
            this.view = view;
            this.layout = layout;
        }

        public FieldErrorWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text is trimmed first, so spaces alone leave the red border in place.
            if (editable.toString().trim().length() > 0) {
                if (layout != null) {
                    ((ViewGroup) layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    view.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }

}
