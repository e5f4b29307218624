/*
 * Shows a form for adding a certificate record. Type and name are chosen from lists fetched from
 * the server, start and end dates come from date picker dialogs, and there are fields for grade,
 * number, pass/fail and notes, plus an attachment that is required only when setting "1076" is
 * enabled. Picking an attachment goes through a permission check, a camera/file/image chooser and
 * a background upload, and the server-given file name is kept in fileName and later sent with the
 * form. The submit button marks empty required fields, checks that the end date is not before the
 * start date, and builds one query string that submitCertificate encrypts and posts. Retrofit
 * callbacks and upload results posted through handler update shared fields such as
 * certificateTypes, certificateNames, pickedImageUri and fileName, and form values are saved in
 * onSaveInstanceState and read back in onActivityCreated.
 */
package app.changeaddress;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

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
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.RequestJsonParser;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a BaseListFragment, as the touch listener for the two dropdown lists, and as the
 * FileSelectionListener whose onFilePicked receives files chosen through ImagePicker. The
 * base-class list callbacks further down are left empty because the dropdowns are filled by this
 * class's own fetch methods.
 */
public class AddCertificateFragment extends BaseListFragment implements OnTouchListener, FileSelectionListener {

    /**
     * Set to false when the submit button starts validating, and set back to true when validation
     * fails, the dates conflict or there is no connection; it is not reset after a request has
     * been sent.
     */
    boolean isSubmitting = true;
    LocalStore sessionPrefs;
    protected CustomTextView certificateNameText, certificateTypeText, startDateText, endDateText;
    CustomEditTextView2 gradeEdit, certNumberEdit, otherTypeEdit, otherNameEdit;
    Uri imageUri;
    CustomLinyearRoundImageSecondary attachmentLayout;
    CustomTextView attachmentText;
    CustomButtonView submitButton, cancelButton;
    CustomDatePicker datePicker;
    RadioButton passedRadio, failedRadio;
    protected LinearLayout certificateTypeLayout, certificateNameLayout, startDateLayout, endDateLayout;


    CustomEditTextView notesEdit, notesInput;
    ImageView loadingImage, otherTypeMandatory, otherNameMandatory, attachmentMandatory;

    /**
     * Settings and login values copied from LocalStore in onCreateView. They are concatenated into
     * request strings and copied into userData for uploads, and they keep their null defaults when
     * LocalStore returns no map.
     */
    String imageName, companyCode, branchCode, urlSetting, sharedKey, employeeCode, employeePassword, transactionType;
    Handler handler;
    UserData userData;
    /**
     * Holds the most recent MessageDialog; the submit button checks whether it is still visible
     * before running again.
     */
    MessageDialog dialog;
    ListView certificateTypeList, certificateNameList;
    /**
     * imageKey and fileKey are the imageType values that startUploadInBackground hands to
     * uploadImage to choose between an image upload and a generic-file upload.
     */
    public String imageKey = "image";
    public String fileKey = "file";
    /**
     * Requested on devices below Android 13; from Android 13 on, mediaPermissions is requested
     * instead.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Raw JSONItem rows behind the two dropdowns. Null means not fetched yet, and certificateNames
     * is reset to null whenever a new type is chosen so that the names are fetched again for that
     * type.
     */
    ArrayList certificateNames, certificateTypes;
    /**
     * Uri of the camera photo or picked file that uploadImage reads on the worker thread;
     * onActivityResult or onFilePicked sets it just before an upload starts.
     */
    Uri pickedImageUri;
    /**
     * Despite its name, this holds the whole picked file name; uploadImage keeps only the part
     * after the last dot for generic files.
     */
    String fileExtension="";
    /**
     * Picked dates with zero-based months, as Calendar uses them. On submit, to_date is built from
     * endYear, endMonth and endDay rather than from the end date text, and endYear stays 0 until
     * an end date is picked.
     */
    int startDay=1, startMonth=+1, startYear=2017, endDay=1, endMonth=+1, endYear=0;
    /**
     * Attachment name returned by a successful upload. It is empty until then, it is checked when
     * setting "1076" makes the attachment required, and it is sent as the Attachments parameter.
     */
    String fileName="";
    ImagePicker imageUploader;
    /**
     * Kept so the submit button can remove the previous watcher before adding a new one, which
     * leaves exactly one attachment watcher however often submit is pressed.
     */
    FieldTextWatcher attachmentWatcher;
    /**
     * Called by the start date dialog: it stores the picked values, formats them and shows them in
     * the start date field.
     */
    DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker reports the month zero-based, the same as Calendar.MONTH, so it is stored
            // and set unchanged; picking the fifth month gives 4.
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            Calendar checkedCalendar = Calendar.getInstance();

            checkedCalendar.set(Calendar.YEAR, startYear);
            checkedCalendar.set(Calendar.MONTH, startMonth);
            checkedCalendar.set(Calendar.DAY_OF_MONTH, startDay);

            // Looked up again from rootView, which onCreateView replaces whenever the view is
            // rebuilt, so the text lands in the current layout.
            startDateText = rootView.findViewById(R.id.start_dateTxt);
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            // AppUtils.formatDate turns the Calendar into a string and DateFormatter.format
            // converts it for display. createDatePicker later parses this text back with
            // AppUtils.parseDate to preset the dialog.
            startDateText.setText(DateFormatter.format(AppUtils.formatDate(checkedCalendar)));

            // Keeps the shared CustomDatePicker in step with the last picked date.
            datePicker.init(year, monthOfYear, dayOfMonth, null);

        }
    };
    /**
     * Same steps as startDateListener, but for the end date; only endYear, endMonth and endDay
     * take part in the end-date check and in to_date on submit.
     */
    DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            Calendar checkedCalendar = Calendar.getInstance();
            checkedCalendar.set(Calendar.YEAR, endYear);
            checkedCalendar.set(Calendar.MONTH, endMonth );
            checkedCalendar.set(Calendar.DAY_OF_MONTH, endDay);
            String endDate = DateFormatter.format(AppUtils.formatDate(checkedCalendar));

            endDateText = rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(endDate);

            datePicker.init(year, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Registered in a field initializer because registerForActivityResult has to run before the
     * fragment is created. The callback ignores the result map and checks the permissions again.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                handlePermissionResult(result);
            });

    /**
     * Re-checks the grants with hasPermissions instead of reading the map, so the chooser opens
     * only when the whole permission set for this Android version is held; a denial leaves the
     * screen unchanged. Between them the two branches cover every version.
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) {
                showImageSourceDialog();
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(storagePermissions)) {
                showImageSourceDialog();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the form: finds the views, tints the radio buttons, reads stored settings and
        // login values, and wires the date, dropdown, attachment, submit, cancel and background
        // handlers before calling onSetup.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.add_certificate, container, false);

        // Stored in the inherited rootView field so that the date listeners and
        // onConfigurationChanged can find views later.
        this.rootView = rootView;
        // Created once per view with this fragment as an argument; onActivityResult later passes
        // picked Uris to it through handleResult.
        imageUploader = new ImagePicker(this.getActivity(), this,
                getActivity());
        notesEdit = rootView.findViewById(R.id.editText_notes);
        attachmentText = rootView.findViewById(R.id.certificate_attach_Txt);
        startDateLayout = rootView.findViewById(R.id.startDateLinearLayout);
        endDateLayout = rootView.findViewById(R.id.endDateLinearLayout);
        otherTypeEdit = rootView.findViewById(R.id.other_type);
        otherNameEdit = rootView.findViewById(R.id.other_name);
        otherTypeMandatory = rootView.findViewById(R.id.other_type_mandatory);
        otherNameMandatory = rootView.findViewById(R.id.other_name_mandatory);
        attachmentMandatory = rootView.findViewById(R.id.attachment_mandatory);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        gradeEdit = rootView.findViewById(R.id.gradetxt);
        // Restricts grade input to numbers with an optional decimal part, such as 87.5.
        gradeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        certNumberEdit = rootView.findViewById(R.id.cer_numTxt);
        attachmentLayout = rootView.findViewById(R.id.certificate_attch_LinearLayout);
        passedRadio = rootView.findViewById(R.id.passedcheck);
        // Each label comes from LanguageManager.translate, which is given a dictionary key
        // resource and a default text resource.
        passedRadio.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_passed), getResources().getString(R.string.passed))
        );
        failedRadio = rootView.findViewById(R.id.failedCheck);
        failedRadio.setText(LanguageManager.getInstance()
                .translate(getResources().getString(R.string.dic_failed), getResources().getString(R.string.failed))
        );
        // Both states use the same theme color, so the radio buttons are tinted alike whether
        // checked or not.
        int themeColor = AppUtils.getThemeColor(getActivity(), true);
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] colors = new int[]{
                themeColor,  // unchecked color
                themeColor   // checked color
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        passedRadio.setButtonTintList(colorStateList);
        failedRadio.setButtonTintList(colorStateList);
        // When setting "1076" is enabled, the attachment is marked as required here, and the
        // submit button then refuses the form while fileName is blank.
        if (SettingsStore.load(getActivity(),"1076").isEnabled()) {
            attachmentMandatory.setVisibility(View.VISIBLE);
            attachmentLayout.setItAsMandatory(getActivity());
        }
        sessionPrefs = new LocalStore(getActivity());
        HashMap<String, String> values = sessionPrefs.getSettingsValues();
        if (values != null) {
            companyCode = values.get("companyCode");
            branchCode = values.get("branchCode");
            urlSetting = values.get("urlSettings");
            sharedKey = values.get("sharedKey");
        }
        HashMap<String, String> employeeValues = sessionPrefs.getLoginValues();
        if (employeeValues != null) {
            employeeCode = employeeValues.get("employeeCode");
            employeePassword = employeeValues.get("employeePassword");
        }
        // userData carries the connection and login values that ImageUploader receives on every
        // attachment upload.
        userData = new UserData();
        userData.setUrl(urlSetting);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        datePicker = new CustomDatePicker(getActivity());
        //>>>>>>>>>>>>>>>>>>>>>>>>>>> START DATE <<<<<<<<<<<<<<<<<<<<<<<<<<<////////////////
        LinearLayout startDateLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
        startDateText = rootView.findViewById(R.id.start_dateTxt);
        startDateText.setSaveFromParentEnabled(false);
        startDateText.setSaveEnabled(true);
        // The start date begins as today, while the end date stays blank until the user picks one.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        String currentParsedDateStr = AppUtils.formatDate(currentDate);
        startDateText.setText(DateFormatter.format(currentParsedDateStr));
        // Tag 100 makes createDatePicker preset the dialog from the start date text and answer
        // through startDateListener. The fragment tag "startdate" lets the dialog be found again
        // after recreation.
        startDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = createDatePicker(100);
                newFragment.show(getChildFragmentManager(), "startdate");
            }
        });
        LinearLayout endDateLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
        endDateText = rootView.findViewById(R.id.end_dateTxt);
        endDateText.setSaveFromParentEnabled(false);
        endDateText.setSaveEnabled(true);
        endDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tag 150 selects the end date picker, and "expiredate" is the tag looked up after
                // recreation.
                DialogFragment newFragment = createDatePicker(150);
                newFragment.show(getChildFragmentManager(), "expiredate");
            }
        });
        // A date dialog restored by the child fragment manager after recreation no longer holds
        // the listener given to its constructor. It is found by its tag and given the listener
        // again; without this, a date picked in a restored dialog would never reach the form.
        if(savedInstanceState != null) {
            DatePickerFragment dpf = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if(dpf != null) {
                dpf.setDateSetListener(startDateListener);
            }
        }
        if(savedInstanceState != null) {
            DatePickerFragment dpf = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("expiredate");
            if(dpf != null) {
                dpf.setDateSetListener(endDateListener);
            }
        }

        // From Android 6 on, runtime permissions are checked before the chooser opens; older
        // versions grant them at install time.
        attachmentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermission(getActivity());
                } else {
                    showImageSourceDialog();
                }
            }
        });
        //>>>>>>>>>>>>>>>>>>>>>>>>>>> Certificate Type <<<<<<<<<<<<<<<<<<<<<<<<<<<////////////////
        certificateTypeLayout = (LinearLayout) rootView.findViewById(R.id.certificateLinearLayout);
        certificateTypeText = rootView.findViewById(R.id.certificate_TypeTxt);
        certificateTypeList = rootView.findViewById(R.id.listview_certificate_type);
        certificateTypeList.setOnTouchListener(this);
        certificateTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Row text that contains "desc" is unpacked with RequestJsonParser.getDesc. An
                // empty result becomes a single space, so the field is not empty and passes the
                // required check.
                String itemValue = ((JSONItem) certificateTypes.get(position)).getValue();
                if (itemValue.contains("desc")) {
                    itemValue = RequestJsonParser.getDesc(itemValue);
                }
                if (itemValue.equals(""))
                    itemValue = " ";
                final String projectValueStr = itemValue;
                // Clearing the cached names and the name text forces a fresh name fetch for the
                // new type on the next tap of the name field.
                certificateNames = null;

                certificateNameText.setText("");
                certificateTypeText.setText(projectValueStr);
                // The row key, parsed to an int, is kept as the view's tag, and both the name
                // dropdown and the submit request read the type id from it. A non-numeric key
                // would throw NumberFormatException.
                certificateTypeText.setTag(Integer.parseInt(((JSONItem) certificateTypes.get(position)).getKey()));
                certificateTypeList.setVisibility(View.GONE);

                // Any earlier free text is cleared on every pick, including a repeat pick of the
                // same row.
                otherTypeEdit.setText("");

                // Key -1 is the "other" row that fetchCertificateTypes appends. Choosing it
                // enables the free-text type field and shows its required marker; any other row
                // disables the field, so submit requires that text only for "other".
                if (Integer.parseInt(((JSONItem) certificateTypes.get(position)).getKey()) == -1) {
                    otherTypeEdit.setEnabled(true);
                    otherTypeMandatory.setVisibility(View.VISIBLE);
                } else {
                    otherTypeEdit.setEnabled(false);
                    otherTypeMandatory.setVisibility(View.INVISIBLE);
                }
            }
        });
        certificateTypeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens when AppUtils.showNoInternetDialog returns true.
                if (!AppUtils.showNoInternetDialog(getActivity())) {

                    submitButton.setEnabled(true);
                    // The first tap fetches the types, and the fetch callback shows the list.
                    // Later taps only toggle the cached list, hiding the other dropdown first so
                    // that only one is open.
                    if (certificateTypes == null) {
                        hideLists();
                        // The query uses CertificateType=-1 here, while the name fetch puts the
                        // chosen type id in the same parameter; the fetch method encrypts this
                        // string instead of sending it as a plain URL.
                        String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                                "&sharedKey=" + sharedKey + "&CertificateType=-1&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                        fetchCertificateTypes(url);
                    } else {
                        if (certificateTypeList.getVisibility() == View.GONE) {
                            hideLists();
                            certificateTypeList.setVisibility(View.VISIBLE);
                        } else {
                            certificateTypeList.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        //>>>>>>>>>>>>>>>>>>>>>>>>>>> Certificate Type <<<<<<<<<<<<<<<<<<<<<<<<<<<////////////////
        //>>>>>>>>>>>>>>>>>>>>>>>>>>> Certificate Name <<<<<<<<<<<<<<<<<<<<<<<<<<<////////////////
        certificateNameLayout = (LinearLayout) rootView.findViewById(R.id.certificate_nameLinearLayout);
        certificateNameText = rootView.findViewById(R.id.certificate_nameTxt);
        certificateNameList = rootView.findViewById(R.id.listview_certificate_name);
        certificateNameList.setOnTouchListener(this);
        certificateNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Handled the same way as the type list; a row with key -1 enables the free-text
                // name field.
                String itemValue = ((JSONItem) certificateNames.get(position)).getValue();
                if (itemValue.contains("desc")) {
                    itemValue = RequestJsonParser.getDesc(itemValue);
                }
                if (itemValue.equals(""))
                    itemValue = " ";
                certificateNameText.setText(itemValue);
                certificateNameText.setTag(Integer.parseInt(((JSONItem) certificateNames.get(position)).getKey()));
                certificateNameList.setVisibility(View.GONE);

                otherNameEdit.setText("");

                if (Integer.parseInt(((JSONItem) certificateNames.get(position)).getKey()) == -1) {
                    otherNameEdit.setEnabled(true);
                    otherNameMandatory.setVisibility(View.VISIBLE);
                } else {
                    otherNameEdit.setEnabled(false);
                    otherNameMandatory.setVisibility(View.INVISIBLE);
                }
            }
        });
        certificateNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtils.showNoInternetDialog(getActivity())) {
                    // Tapping the name field does nothing until a type has been chosen.
                    if (certificateTypeText.getTag() == null) {
                        return;
                    } else {
                        // For the "other" type no fetch is made. A one-row list holding only the
                        // "other" name is rebuilt locally on every tap, so the name has to be
                        // typed into the free-text field.
                        if (certificateTypeText.getTag().toString().equals("-1")) {
                            certificateNames = new ArrayList();
                            String giftText = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_other2), getResources().getString(R.string.other2));
                            JSONItem latest_Balanced = new JSONItem("-1", giftText);
                            certificateNames.add(latest_Balanced);
                            LeaveActionAdapter adapter = new LeaveActionAdapter(certificateNames, getActivity(), true);
                            certificateNameList.setAdapter(adapter);
                            fitListHeightMax5(adapter, certificateNameList);
                            if (certificateNameList.getVisibility() == View.GONE) {
                                certificateNameList.setVisibility(View.VISIBLE);
                            } else {
                                certificateNameList.setVisibility(View.GONE);
                            }
                        } else {
                            submitButton.setEnabled(true);
                            // As with types, the first tap for a type fetches the names, and later
                            // taps toggle the cached list until choosing a new type clears it.
                            if (certificateNames == null) {
                                hideLists();
                                // The tag is parsed back to an int here, so only a numeric tag
                                // reaches the request.
                                String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                                        "&sharedKey=" + sharedKey + "&CertificateType=" + Integer.parseInt(certificateTypeText.getTag().toString()) + "&sourceChannel=" + AppConstants.platform +
                                        "&getMandatory=1&return=2";
                                fetchCertificateNames(url);
                            } else {
                                if (certificateNameList.getVisibility() == View.GONE) {
                                    hideLists();
                                    certificateNameList.setVisibility(View.VISIBLE);
                                } else {
                                    certificateNameList.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        });
        //>>>>>>>>>>>>>>>>>>>>>>>>>>> Certificate Name <<<<<<<<<<<<<<<<<<<<<<<<<<<////////////////
        notesInput = rootView.findViewById(R.id.editText_notes);
        // Each watcher removes the error border from its field once the field gets non-blank text;
        // the attachment field gets its watcher only during submit.
        certificateTypeText.addTextChangedListener(new FieldTextWatcher(certificateTypeText, certificateTypeLayout));
        startDateText.addTextChangedListener(new FieldTextWatcher(startDateText, startDateLayout));
        endDateText.addTextChangedListener(new FieldTextWatcher(endDateText, endDateLayout));
        submitButton = rootView.findViewById(R.id.submitButton);
        cancelButton = rootView.findViewById(R.id.cancelButton);
        // The back stack is popped only while the fragment is attached to an activity.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    getFragmentManager().popBackStack();
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // A visible message dialog blocks another submit, for example a second tap while
                // the required-fields message is still showing.
                Boolean isBusy = dialog != null && dialog.isVisible();
                if (!isBusy) {
                    boolean isMesssingData = false;
                    isSubmitting = false;

                    // Every required field is checked, not just the first empty one, so all empty
                    // fields get the error border at once. The border goes on the layout's parent,
                    // and a filled field gets the normal salary_year_border back.
                    if (certificateTypeText.getText().length() == 0) {
                        isMesssingData = true;
                        ((ViewGroup) certificateTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) certificateTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (certificateNameText.getText().length() == 0) {
                        isMesssingData = true;
                        ((ViewGroup) certificateNameLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) certificateNameLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    // Any exception while reading setting "1076" or checking the attachment counts
                    // as missing data, so the form is not sent.
                    try {
                        if (SettingsStore.load(getActivity(),"1076").isEnabled()) {
                            attachmentText.removeTextChangedListener(attachmentWatcher);
                            attachmentWatcher = new FieldTextWatcher(attachmentText, attachmentLayout);
                            attachmentText.addTextChangedListener(attachmentWatcher);
                            if (fileName.trim().length() != 0) {
                                ((ViewGroup) attachmentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                isMesssingData = true;
                                ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            }
                        }
                    } catch (Exception error) {
                        isMesssingData = true;
                        ((ViewGroup) attachmentLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    }


                    if (startDateText.getText().length() == 0) {
                        isMesssingData = true;
                        ((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        ((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    // The free-text fields are required only while they are enabled, which happens
                    // only after the "other" row (key -1) was picked.
                    if (otherTypeEdit.isEnabled() && otherTypeEdit.getText().length() == 0) {
                        isMesssingData = true;
                        otherTypeEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        otherTypeEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (otherNameEdit.isEnabled() && otherNameEdit.getText().length() == 0) {
                        isMesssingData = true;
                        otherNameEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                    } else {
                        otherNameEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    // Every error in this class uses MessageDialog style 2; style 14 appears only
                    // for a successful submit.
                    if (isMesssingData) {
                        dialog = new MessageDialog(getActivity(),ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS) , 2);
                        dialog.show(getChildFragmentManager(), "pop");
                        isSubmitting = true;
                    } else {
                        Calendar currentCalendar = Calendar.getInstance();
                        currentCalendar.setTime(new Date());

                        // The start date is parsed back from its displayed text and formatted
                        // again, which gives fromDateStr for from_date.
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(AppUtils.parseDate(startDateText.getText().toString()));
                        String fromDateStr = AppUtils.formatDate(calendar2);

                        String StartDateStr = startDateText.getText().toString();
                        String StartDateStr2 = "";
                        // The check runs only when both date texts are filled. The end Calendar is
                        // built from endYear, endMonth and endDay, while the start comes from the
                        // text; a start on day 10 and an end on day 3 of the same month make
                        // StartCal.before(calendar2) true, which shows dateError.
                        if (!StartDateStr.equals("") && !endDateText.getText().toString().equals("")) {
                            Calendar StartCal = Calendar.getInstance();
                            if(!endDateText.getText().toString().equals("")) {
                                StartCal.set(Calendar.YEAR, endYear);
                                StartCal.set(Calendar.MONTH, endMonth);
                                StartCal.set(Calendar.DAY_OF_MONTH, endDay);

                                StartDateStr2 = AppUtils.formatDate(StartCal);
                            }

                            // The end date may not lie before the start date
                            boolean after = StartCal.before(calendar2);

                            if (after) {

                                // On a date error the handler returns early and nothing is sent.
                                dialog = new MessageDialog(getActivity(), R.string.dateError, 2);
                                dialog.show(getChildFragmentManager(), "pop");
                                isSubmitting = true;
                                return;
                            }
                        }

                        // When offline, nothing is sent and isSubmitting is set back to true.
                        if (!AppUtils.showNoInternetDialog(getActivity())) {
                            String notes = "";
                            try {
                                // If reading the notes throws, notes stays empty; if
                                // TextSanitizer.sanitize throws, the unsanitized text is kept.
                                notes = notesInput.getTextValue();
                                notes = TextSanitizer.sanitize(notes);
                            } catch (Exception error) {
                                error.printStackTrace();
                            }

                            // passFail is 1 only when "passed" is checked; a checked "failed" and
                            // no selection both give 0.
                            int passFail = 0;
                            if(passedRadio.isChecked()){
                                passFail = 1;
                            } else{
                                passFail = 0;
                            }
                            // A missing tag is sent as -1, the same id as the "other" row.
                            int certificateType = certificateTypeText.getTag() == null ? -1 :
                                    (int) certificateTypeText.getTag();
                            int certificateName = certificateNameText.getTag() == null ? -1 :
                                    (int) certificateNameText.getTag();
                            // One query string carries every field. The free-text fields are
                            // escaped with Uri.encode, notes go through TextSanitizer instead, and
                            // from_date and to_date are reformatted with DateFormatter. The whole
                            // string is handed to submitCertificate, which encrypts it.
                            String requestUrl = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +"&from_date=" + DateFormatter.format(fromDateStr) +
                                    "&to_date=" + DateFormatter.format(StartDateStr2) + "&CertificateType=" + certificateType + "&CertificateName=" +
                                    certificateName + "&CertificateNameText=" + Uri.encode(otherNameEdit.getText().toString()) + "&CertificateTypeText=" + Uri.encode(otherTypeEdit.getText().toString()) +
                                    "&grade=" + Uri.encode(gradeEdit.getText().toString()) + "&CertificateNumber=" + Uri.encode(certNumberEdit.getText().toString()) + "&pass_fail=" + passFail +
                                    "&notes=" + notes + "&sourceChannel=" + AppConstants.platform + "&Attachments=" + fileName + "&return=2";
                            submitCertificate(requestUrl);
                        } else {
                            isSubmitting = true;
                        }
                    }
                }
            }
        });

        // Taps on the background or on the scroll view close any open dropdown and the keyboard.
        final View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLists();
                AppUtils.hideKeyboard(getActivity());

            }
        });
        scrollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        // onSetup from the base class runs only after every view and handler has been set up.
        onSetup();
        return rootView;
    }

    /**
     * Runs the query string through AppUtils.encryptAes with a fresh random key from
     * generateRandomAlphanumeric. It then passes the ParamEncoder-encoded key (twice), the
     * encrypted text, the company code and the base URL to addCertificateRequest. The parameter
     * hides the urlSetting field.
     */
    public void submitCertificate(final String urlSetting) {
        final String requestKeyIP = AppUtils.generateRandomAlphanumeric();
        final String requestKey = AppUtils.encryptAes(urlSetting, requestKeyIP);
        // The base URL is read from LocalStore again on every call.
        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        retrofit2.Call<String> call = ApiClient.createRoutes(getContext(),url).addCertificateRequest(ParamEncoder.encode(requestKeyIP),
                ParamEncoder.encode(requestKeyIP), requestKey, companyCode, url);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                try {
                    String myresponse, myStatus;
                    JSONObject obj;
                    loadingImage.setVisibility(View.GONE);
                    // The reply is expected to be JSON with "status" and "message"; a null body or
                    // a missing key throws and is caught below with the unknown-error dialog.
                    // Status "1" shows the message in the success dialog, "0" shows it in an error
                    // dialog, and any other status shows nothing.
                    obj = new JSONObject(response.body());
                    myresponse = obj.getString("message");
                    myStatus = obj.getString("status");
                    if (myStatus != null && myStatus.equals("1")) {
                        dialog = new MessageDialog(getActivity(), myresponse, 14);
                        dialog.show(getChildFragmentManager(), "pop");
                    } else if (myStatus != null && myStatus.equals("0")) {
                        dialog = new MessageDialog(getActivity(), "" + myresponse, 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception error) {
                    dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                    error.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                // The dialog is shown only while the fragment is added, since showing it through a
                // detached fragment's manager would throw.
                loadingImage.setVisibility(View.GONE);
                if (isAdded()) {
                    dialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                    dialog.show(getChildFragmentManager(), "pop");
                }
                t.printStackTrace();
            }
        });


    }


    /**
     * Fetches the type list through getCertificateDataAPI, with the same encryption and call shape
     * as submitCertificate.
     */
    public final void fetchCertificateTypes(final String urlSetting) {
        final String requestKeyIP = AppUtils.generateRandomAlphanumeric();
        final String requestKey = AppUtils.encryptAes(urlSetting, requestKeyIP);
        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        retrofit2.Call<String> call = ApiClient.createRoutes(getContext(),url).getCertificateDataAPI(ParamEncoder.encode(requestKeyIP),
                ParamEncoder.encode(requestKeyIP), requestKey, companyCode, url);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                // The spinner is hidden before the isAdded check so it never stays visible after
                // the fragment has left.
                if (!isAdded()) {
                    return;
                }
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response.body());
                    JsonParser dataParser = new JsonParser();
                    // parseMixedItems builds the JSONItem rows; an unreadable or null body gives
                    // an empty list instead.
                    certificateTypes = dataParser.parseMixedItems(obj);
                } catch (Exception error) {
                    certificateTypes = new ArrayList();
                }finally {
                    String giftText = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_other2), getResources().getString(R.string.other2));
                    JSONItem latest_Balanced = new JSONItem("-1", giftText);
                    certificateTypes.add(latest_Balanced);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(certificateTypes, getActivity(), true);
                    certificateTypeList.setAdapter(adapter);
                    // fitListHeightMax5 from the base class sizes the list from its adapter.
                    // Because the list was hidden before the fetch, the toggle below shows it.
                    fitListHeightMax5(adapter, certificateTypeList);
                    if (certificateTypeList.getVisibility() == View.GONE) {
                        certificateTypeList.setVisibility(View.VISIBLE);
                    } else {
                        certificateTypeList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // If the dialog cannot be shown, the same message falls back to a Toast.
                if (isAdded()) {
                    try {
                        dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception error) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    /**
     * Works like fetchCertificateTypes, but the rows come from parseFlatItems and go into
     * certificateNames.
     */
    public final void fetchCertificateNames(final String urlSetting) {
        final String requestKeyIP = AppUtils.generateRandomAlphanumeric();
        final String requestKey = AppUtils.encryptAes(urlSetting, requestKeyIP);
        String url = (String) sessionPrefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        retrofit2.Call<String> call = ApiClient.createRoutes(getContext(),url).getCertificateDataAPI(ParamEncoder.encode(requestKeyIP),
                ParamEncoder.encode(requestKeyIP), requestKey, companyCode, url);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response.body());
                    JsonParser dataParser = new JsonParser();
                    certificateNames = dataParser.parseFlatItems(obj);
                } catch (Exception error) {
                    certificateNames = new ArrayList();

                }finally {
                    String giftText = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_other2), getResources().getString(R.string.other2));
                    JSONItem latest_Balanced = new JSONItem("-1", giftText);
                    certificateNames.add(latest_Balanced);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(certificateNames, getActivity(), true);
                    certificateNameList.setAdapter(adapter);
                    fitListHeightMax5(adapter, certificateNameList);
                    if (certificateNameList.getVisibility() == View.GONE) {
                        certificateNameList.setVisibility(View.VISIBLE);
                    } else {
                        certificateNameList.setVisibility(View.GONE);
                    }
                }
            }

            // On failure only the spinner is hidden; certificateNames stays null, so the next tap
            // on the name field tries the fetch again.
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Called before either dropdown is shown, so that at most one is open at a time.
     */
    public void hideLists() {
        certificateNameList.setVisibility(View.GONE);
        certificateTypeList.setVisibility(View.GONE);
    }

    /**
     * Tag 100 presets the dialog from the start date text and 150 from the end date text, falling
     * back to today when the text is empty. Any other tag returns null, and the caller's show
     * would then throw.
     */
    public DialogFragment createDatePicker(int tag) {
        Calendar givenCalendar = Calendar.getInstance();
        switch (tag) {
            case 100:
                if (!startDateText.getText().toString().equals("")) {
                    givenCalendar.setTime(AppUtils.parseDate(startDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), startDateListener, givenCalendar.get(Calendar.YEAR),
                        givenCalendar.get(Calendar.MONTH),
                        givenCalendar.get(Calendar.DAY_OF_MONTH));
            case 150:
                if (!endDateText.getText().toString().equals("")) {
                    givenCalendar.setTime(AppUtils.parseDate(endDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), endDateListener, givenCalendar.get(Calendar.YEAR),
                        givenCalendar.get(Calendar.MONTH),
                        givenCalendar.get(Calendar.DAY_OF_MONTH));

        }
        return null;
    }

    /**
     * Shows a three-button chooser with labels from AppUtils.getImageSourceLabel: camera, any file
     * (openGallery) and image picker. The camera uses request code 100 and both file choices use
     * 200, which is how onActivityResult tells them apart.
     */
    public void showImageSourceDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                File imagesFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp"); // Create a custom folder
                if (!imagesFolder.exists()) {
                    boolean result = imagesFolder.mkdirs(); // Create folder if it doesn't exist
                    if (!result) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }

                // Define the image file name
                String fileName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
                // The random name is stored so that onActivityResult can rebuild the photo path
                // when the camera returns, even if the fragment's fields were lost in the
                // meantime.
                ImageUploader.saveImageName(getActivity(),fileName);
                // Create the file in the folder
                File imageFile = new File(imagesFolder.getPath() + File.separator + fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority is the package name plus ".provider" and has to match a
                // FileProvider declared for this app; the camera app writes the photo to this Uri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName()+".provider", imageFile));
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Force portrait mode
                startActivityForResult(intent, 100);
            }
        });
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        });
        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // An image-only ACTION_PICK is shown through a chooser, and its result comes back
                // under code 200 like openGallery.
                startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
            }
        });
        AlertDialog dialog = builder.show();
        // Styling is applied after show, since the dialog's buttons exist only once it is shown.
        AppUtils.styleDialog(dialog,getActivity());
    }

    /**
     * Each upload gets its own single-thread executor. Calling shutdown right after execute lets
     * the queued upload finish and then ends the thread.
     */
    public void startUploadInBackground(String imageType, String source, String extension) {
        loadingImage.setVisibility(View.VISIBLE);
        ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor.execute(() -> uploadImage(imageType, source, extension));
        uploadExecutor.shutdown();
    }

    /**
     * Runs on the worker thread. It picks the upload call by type and source and always posts the
     * reply text to the main thread, where handleUploadResponse updates the views.
     */
    private void uploadImage(String imageType, String source, String extension) {
        // Handler on the main looper, kept in the field so that onPause can drop results still
        // waiting to be posted.
        handler = new Handler(Looper.getMainLooper());
        String uploadResponse = "";

        try {
            // Camera photos go up as JPG through uploadImageJpg, and gallery images through
            // uploadImageWithFallback with their own extension. If no branch matches or the call
            // throws, uploadResponse stays "".
            if (imageType.equals(imageKey) && source.equals("camera")) {
                uploadResponse = ImageUploader.uploadImageJpg(pickedImageUri, getActivity(), urlSetting, userData, true);
            } else if (imageType.equals(imageKey) && source.equals("gallery")) {
                uploadResponse = ImageUploader.uploadImageWithFallback(pickedImageUri, getActivity(), urlSetting, userData, false, extension);
            } else if (imageType.equals(fileKey)) {
                // Takes everything after the last dot of the stored file name, so
                // "scan.final.pdf" gives "pdf".
                uploadResponse = ImageUploader.uploadProfileImage(pickedImageUri, getActivity(), urlSetting, userData, fileExtension.substring(fileExtension.lastIndexOf(".")+1));
            }

        } catch (Exception error) {
            error.printStackTrace();
        }

        // Copied to an effectively final local so the lambda can capture it. An empty reply makes
        // new JSONObject("") throw a JSONException in handleUploadResponse, which then shows the
        // unknown-error dialog.
        String finalResponse = uploadResponse;
        handler.post(() -> handleUploadResponse(finalResponse));
        handler.post(() -> {
        });
    }

    /**
     * Runs on the main thread, posted by uploadImage.
     */
    private void handleUploadResponse(String response) {
        loadingImage.setVisibility(View.GONE);
        try {
            // A null reply shows a dialog with the text "Error".
            if (response == null || response.length() < 0) {
                dialog = new MessageDialog(getActivity(), "Error" , 2);
                dialog.show(getChildFragmentManager(), "pop");
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // On status "1" the server's file name is stored in fileName for the submit request
            // and the attachment check; a reply without "fileName" keeps the previous value.
            if (status.equals("1")) {
                if (jsonObject.has("fileName")) {
                    fileName = jsonObject.getString("fileName");
                }
                try {
                    // The first ten characters are dropped for display, so a 15-character name
                    // shows its last 5. A name shorter than ten characters throws, is caught, and
                    // leaves the text unchanged.
                    attachmentText.setText(fileName.substring(10));
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // The dialog shows the server message, or the unknown-error text when none is sent.
                dialog = new MessageDialog(getActivity(), jsonObject.optString("message", getString(R.string.unknownError)), 2);
                dialog.show(getChildFragmentManager(), "pop");
                attachmentText.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (isAdded()) {
                dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);

                dialog.show(getChildFragmentManager(), "pop");
                attachmentText.setText("");
            }
        } catch (Exception e) {
            // Any other failure, such as showing a dialog on a detached fragment, is caught twice
            // so it never escapes onto the main thread.
            try {
                e.printStackTrace();
                if (isAdded()) {
                    dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    dialog.show(getChildFragmentManager(), "pop");
                }
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * The permission request is launched only when every permission checked for this version is
     * denied; if any one is granted, the chooser opens at once. Below Android 13 the two storage
     * permissions are checked, and from 13 on the three media permissions.
     */
    public void checkStoragePermission(Activity context) {
        if ( Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(storagePermissions);
        } else if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO)
                != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
                != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(mediaPermissions);
        } else {
            showImageSourceDialog();
        }
    }
    /**
     * Opens any openable local file type, and the result arrives in onActivityResult under request
     * code 200.
     */
    public final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            certificateTypeText.setText(savedInstanceState.getString("certificate_TypeTxt"));
            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            notesEdit.setText(savedInstanceState.getString("editText_notes"));
            certNumberEdit.setText(savedInstanceState.getString("cer_numTxt"));
            transactionType = savedInstanceState.getString("transactionInternalType");
            attachmentText.setText(savedInstanceState.getString("certificate_attach_Txt"));
            startDay = savedInstanceState.getInt("start_day");
            startMonth = savedInstanceState.getInt("start_month");
            startYear = savedInstanceState.getInt("start_year");
            endMonth = savedInstanceState.getInt("end_month");
            endYear = savedInstanceState.getInt("end_year");
            endDay = savedInstanceState.getInt("end_day");
            if (savedInstanceState.getString("imageUri") != null) {
                imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.applyStoredLocale(getActivity());
        // Request codes: 1000 is the storage-manager settings screen, 100 the camera, and 200 both
        // file choosers.
        if (requestCode == 1000) {
            // Environment.isExternalStorageManager exists only from Android 11 on, so on older
            // versions code 1000 does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openGallery();
                } else {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                }
            }

        }
        // A cancelled camera returns something other than RESULT_OK, and nothing happens.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                File imagesFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                if (!imagesFolder.exists()) {
                    boolean result = imagesFolder.mkdirs(); // Create folder if it doesn't exist
                    if (!result) {
                        Logger.info("MyCustomApp", "failed to create directory");
                    }
                }
                // The path is rebuilt in the same folder from the name saved before the camera
                // opened, so it still matches after the fragment has been recreated.
                File imageFile  = new File(imagesFolder.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                if (imageFile.exists()) {
                    // Get the file's absolute path and create the URI
                    pickedImageUri = imageUri = Uri.fromFile(imageFile);
                    try {
                        // When offline, the photo stays on disk, nothing is uploaded and the
                        // attachment text keeps its old value.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }
                        attachmentText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        startUploadInBackground(imageKey, "camera", "jpg");
                    }catch (Exception error){
                        error.printStackTrace();
                    }
                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
            }catch(Exception error) {
                try {
                    error.printStackTrace();
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                }catch(Exception error0) {
                    error0.printStackTrace();
                }
            }
        }

        if (requestCode == 200 && resultCode == Activity.RESULT_OK){
            if (data == null) {
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Uri uri = data.getData();
                // Errors from handleResult are reported with a Toast, and a failed pick leaves the
                // form as it was.
                imageUploader.handleResult(uri, Build.VERSION.SDK_INT);
            }catch (Exception error){
                error.printStackTrace();
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onFilePicked(String filePath, boolean isFromCamera, boolean isGoogleDrive, boolean isOneDrive, String token) {
        try {
            File file_path = new File(filePath);
            pickedImageUri = Uri.fromFile(file_path);

            String fileNames = AppUtils.getFileNameFromPath(getActivity(), pickedImageUri);

            // fileExtension keeps the whole name, and uploadImage later cuts it at the last dot.
            fileExtension = fileNames;
            attachmentText.setText(fileExtension);
            // The regex "\\." splits on literal dots, so "report.pdf" gives "pdf", and a name
            // without a dot gives the whole name.
            String[] array = fileNames.split("\\.");
            String value = array[array.length - 1];
            Logger.debug("extension", value);
            if (!AppUtils.showNoInternetDialog(getActivity())) {
                // This is a substring test on the lowercased name, not an extension match.
                // "photo.JPG" lowercases to "photo.jpg", contains ".jpg" and goes up as an image
                // with extension "JPG", while "notes.pdf" takes the generic-file branch with
                // "pdf".
                if (fileNames.toLowerCase().contains(".png") || fileNames.toLowerCase().contains(".jpg") ||
                        fileNames.toLowerCase().contains("jpeg") || fileNames.toLowerCase().contains("bmp") ||
                        fileNames.toLowerCase().contains("gif") ) {
                    String[] parts = fileExtension.split("\\.");
                    String extension = parts[parts.length - 1];
                    startUploadInBackground(imageKey,"gallery", extension);
                    return;
                }
                String fileType = array[array.length - 1];
                startUploadInBackground(fileKey,"gallery", fileType);

            }

        }catch(Exception error){
            // Any error here, such as a null path, is only logged, and no upload starts.
            error.printStackTrace();
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onItemsLoaded(ArrayList items, boolean lastPage, String text) {

    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * Asks the parent not to take over the touch, so the dropdown list can scroll inside the
     * scroll view; returning false lets the ListView still handle taps and item clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Removes the error border from a required field once its text is non-blank and enables the
     * submit button; emptying the text again does not bring the border back.
     */
    public class FieldTextWatcher implements TextWatcher {

        LinearLayout container;
        CustomTextView watchedText;
        /**
         * editField is used only when container is null; every construction in this class passes a
         * layout.
         */
        CustomEditTextView2 editField;

        public FieldTextWatcher(CustomTextView text, LinearLayout object) {
            watchedText = text;
            container = object;
        }

        public void afterTextChanged(Editable s) {
            if (s.toString().trim().length() > 0) {
                // The border lives on the layout's parent, the same view the submit checks set.
                if (container != null) {
                    ((ViewGroup) container.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    editField.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                submitButton.setEnabled(true);
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Drops upload results still queued for the main thread, so handleUploadResponse does not
        // run while the fragment is paused; a result dropped here is not delivered later.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the older requestPermissions path with request code 1, and only the first grant
        // result is checked.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showImageSourceDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the form values under the keys that onActivityCreated reads.
        super.onSaveInstanceState(outState);
        // Adding values to the bundle.
        outState.putString("certificate_TypeTxt", certificateTypeText.getText().toString());
        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("end_dateTxt", endDateText.getText().toString());
        outState.putString("editText_notes", notesEdit.getTextValue());
        outState.putString("cer_numTxt", certNumberEdit.getText().toString());
        outState.putString("certificate_attach_Txt", attachmentText.getText().toString());
        outState.putString("transactionInternalType", transactionType);
        outState.putInt("start_day", startDay);
        outState.putInt("start_month", startMonth);
        outState.putInt("start_year", startYear);
        outState.putInt("end_month", endMonth);
        outState.putInt("end_year", endYear);
        outState.putInt("end_day", endDay);
        // imageUri is set only after a camera photo; its string form is turned back into a Uri
        // with Uri.parse on restore.
        if(imageUri != null) {
            outState.putString("imageUri", imageUri.toString());
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the configuration changes without the fragment being recreated, and resets the
        // attachment text to the path AppUtils.getFilePathFromUri derives from imageUri.
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");

        imageName = AppUtils.getFilePathFromUri(imageUri, getActivity());
        attachmentText = rootView.findViewById(R.id.certificate_attach_Txt);
        attachmentText.setText(imageName);
        Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + imageName);
    }


}
