/*
 * Runs a form that registers an employee's dependent: English and Arabic names, relationship,
 * gender, nationality, religion, birth date, insurance dates, a temporary flag, contact fields and
 * a supporting document. Option lists come from the server; each request's query string is
 * AES-encrypted under a fresh random key. The results are cached in list fields and opened or
 * closed under their header views, and a tap on an item stores its key for the final request. A
 * chosen or captured file is uploaded on a worker thread before submit, and the server's returned
 * file name is kept for the submit. Submit checks the required fields, marks missing ones with an
 * error border, then sends one encrypted request and shows the server's message.
 */
package app.dependents;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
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
import com.fenrevan.android.mename.bean.UserLogin;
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

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

/**
 * Fragment whose onCreateView wires every view and listener; it also acts as the
 * FileSelectionListener passed to ImagePicker, so files picked through that helper arrive in
 * onFileSelected.
 */
public class DependentFormFragment extends BaseListFragment implements FileSelectionListener{
	public int uploadSource;
	/**
	 * Filled from key "62" of the attachment-settings response; "1" makes the document mandatory
	 * at submit. It stays empty until that response arrives or if parsing fails, and any value
	 * other than "1" leaves the document optional.
	 */
	public String attachmentRequired="";
	/**
	 * day, month and year are shared by all three date listeners, so the last date picked of any
	 * kind overwrites them; month is zero-based as in Calendar. The hour and minute fields are
	 * only saved and restored with the instance state.
	 */
	public int day = 1, month = 1, year = 2019, fromHour, fromMinute, toHour, toMinute;
    /**
     * Requested on devices below Android 13; from Android 13 the media permission set inherited
     * from BaseListFragment is used instead.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Loaded from LocalStore in onCreateView and concatenated into every request path, so they
	 * must be read before any request is built.
	 */
	public String companyCode, branchCode, sharedKey, employeeCode, employeePassword;
	public CustomTextView leaveTypeTxt, relationshipsTxt,birthDateTxt, insuranceStartDateTxt,insuranceCardExpiryTxt;
	/**
	 * nationalityCode and religionCode start at "-1", and that value is sent when the user never
	 * picks an item. supportDocument holds the file name the server returned for the last
	 * successful upload; empty means no document.
	 */
	public String baseUrl, transactionInternalType, selectedText,nationalityCode="-1", nationalityName, religionName,draftText = "", draftDocument = "", supportDocument = "";
	public LocalStore sessionStore;
	public ListView leaveTypeListView, relationshipsListView,nationalityListView, religionListView, genderListView;
	/**
	 * Raw lists of JSONItem. Null means not fetched yet: each header click handler fetches when
	 * its list is null and only shows or hides the list otherwise.
	 */
	public ArrayList leaveTypeList, insuredList, nationalityList, religionList, genderList;
	public String imageType = "image", fileType = "file";
	/**
	 * true means a new submit may start. The submit handler sets it to false while a request is in
	 * flight and back to true on each way out.
	 */
	public boolean submitting = true;
	public CustomLinyearRoundImageSecondary uploadImageButton, birthDateLayout;
	public ImageView loadingImage, checkMandatory, checkMandatoryPicture,checkMandatoryDate,
			dependentPictureImage,checkMandatoryReason,checkMandatoryInsuranceStart,checkMandatoryInsuranceExpiry
			,firstNameArRequired, firstNameEnRequired, lastNameArRequired, lastNameEnRequired,fromDateImage,toDateImage;
	public String fileName = "";

	public LinearLayout nationalityLayout, religionLayout, uploadImageLayout, genderLayout,leaveTypeBorder;
	public CustomTextView pictureFileNameTxt,religionTxt, nationalityTxt,genderTxt;
	public CustomEditTextView2 socialSecurityNumber, reasonEdit,firstNameEnglish, secondNameEnglish,
			thirdNameEnglish, lastNameEnglish,
			firstNameArabic, secondNameArabic,
			thirdNameArabic, lastNameArabic,
			nationalCode, homePhone, city, street, zipCode;
	public CustomButtonView submitButton;
	public CustomDatePicker startDatePicker,cardExpiryDatePicker,birthDatePicker;
	public String genderCode,religionCode="-1",insuranceStartDate,relationship;
	/**
	 * imageFileUri is the file handed to the uploader; imageUri is the one kept across recreation
	 * through onSaveInstanceState.
	 */
	public Uri imageFileUri,imageUri = null;
	/**
	 * Mirrors the temporary checkbox. The insurance date pickers open only while it is true, and
	 * it is sent as insured=1 or insured=0.
	 */
	public boolean isTemporary = false;
	/**
	 * Created on the upload worker thread for each upload and bound to the main looper, so upload
	 * results are handled on the UI thread; it stays null until the first upload.
	 */
	public Handler mainHandler;
	public MessageDialog dialog;
	public ImagePicker imageUploader;
	public UserData userData;
	public String uploadImageText;
	public Calendar insuranceStartCalendar, insuranceCardExpiryCalendar;

	// for insurance date
	public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year1, int month1, int dayOfMonth)
		{
			year = year1;
			month = month1;
			day = dayOfMonth;
			// The Calendar starts at the current moment and only year, month and day are replaced.
			// Picking 2024, month index 2 and day 5 therefore gives 5 March 2024 at the current
			// time of day before formatting.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DATE, day);
			String dateStr = DateFormatter.format(AppUtils.formatDate(c));

			Logger.info("", "dateStr :::::: " + dateStr);
			Logger.info("", "year :::::: " + year);
			Logger.info("", "month :::::: " + month);
			Logger.info("", "day :::::: " + day);
			Logger.info("", "::::::::::::::: :::::: ");

			// The text view is looked up again from the current rootView before it is written.
			insuranceStartDateTxt = (CustomTextView)(rootView.findViewById(R.id.insurance_start_dateTxt));


			insuranceStartDateTxt.setText(DateFormatter.format(AppUtils.formatDate(c)));


			// Keeps the parent from saving this view's state automatically; the insurance start
			// text is carried across recreation under the "dateTextView" key in
			// onSaveInstanceState.
			insuranceStartDateTxt.setSaveFromParentEnabled(false);
			insuranceStartDateTxt.setSaveEnabled(true);
			insuranceStartDateTxt.setText(dateStr);
			insuranceStartDate=dateStr;

			// Keeps the separate CustomDatePicker on the chosen date; the null listener means no
			// change callback fires from this init.
			startDatePicker.init(year1,month1, dayOfMonth, null);
		}
	};




	// for insurance card expiry date
	public DatePickerCallbacks.DateSetListener cardExpiryDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year1, int month1, int dayOfMonth)
		{
			year = year1;
			month = month1;
			day = dayOfMonth;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DATE, day);
			String dateStr = DateFormatter.format(AppUtils.formatDate(c));

			Logger.info("", "dateStr :::::: " + dateStr);
			Logger.info("", "year :::::: " + year);
			Logger.info("", "month :::::: " + month);
			Logger.info("", "day :::::: " + day);
			Logger.info("", "::::::::::::::: :::::: ");

			insuranceCardExpiryTxt = (CustomTextView)(rootView.findViewById(R.id.insurance_card_expiryTxt));

			insuranceCardExpiryTxt.setText(DateFormatter.format(AppUtils.formatDate(c)));

			insuranceCardExpiryTxt.setSaveFromParentEnabled(false);
			insuranceCardExpiryTxt.setSaveEnabled(true);
			insuranceCardExpiryTxt.setText(dateStr);

			cardExpiryDatePicker.init(year1,month1, dayOfMonth, null);
		}
	};


	// for birth date
	public DatePickerCallbacks.DateSetListener birthDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year1, int month1, int dayOfMonth)
		{
			year = year1;
			month = month1;
			day = dayOfMonth;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DATE, day);
			String dateStr = DateFormatter.format(AppUtils.formatDate(c));

			Logger.info("", "dateStr :::::: " + dateStr);
			Logger.info("", "year :::::: " + year);
			Logger.info("", "month :::::: " + month);
			Logger.info("", "day :::::: " + day);
			Logger.info("", "::::::::::::::: :::::: ");

			birthDateTxt.setText(DateFormatter.format(AppUtils.formatDate(c)));

			birthDateTxt.setSaveFromParentEnabled(false);
			birthDateTxt.setSaveEnabled(true);
			birthDateTxt.setText(dateStr);

			birthDatePicker.init(year1,month1, dayOfMonth, null);
		}
	};


	/**
	 * Registered while the field is initialised, which is during construction. The Activity Result
	 * API requires registration before the fragment is started, and a later call would throw.
	 */
	public ActivityResultLauncher<String[]> permissionLauncher =
			registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
				onPermissionResult(result);
			});

	/**
	 * The per-permission map is ignored; the granted state is checked again for the permission set
	 * that matches the SDK level. If it is still missing, nothing happens and no dialog opens.
	 */
	private void onPermissionResult(Map<String, Boolean> result) {
		int sdk = android.os.Build.VERSION.SDK_INT;

		if (sdk >= android.os.Build.VERSION_CODES.TIRAMISU && hasPermissions(BaseListFragment.mediaPermissions)) {
			showImageSourceDialog();
		} else if (sdk < android.os.Build.VERSION_CODES.TIRAMISU && hasPermissions(storagePermissions)) {
			showImageSourceDialog();
		}
	}
	/**
	 * The refresh, paging, progress and retry hooks required by BaseListFragment do nothing in
	 * this form.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onListChanged(ArrayList list, boolean hasMore, String pagingRefNo) {

	}

	@Override
	public void onProgress(int percent) {

	}

	@Override
	public void onRetry() {

	}
	/**
	 * Runs after onCreateView, so the views restored here already exist. The keys must match those
	 * written in onSaveInstanceState.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null) {
			leaveTypeTxt.setText(savedInstanceState.getString("leaveTypeTextView"));
			insuranceStartDateTxt.setText(savedInstanceState.getString("dateTextView"));
			insuranceCardExpiryTxt.setText(savedInstanceState.getString("national_code_date_textView"));
			reasonEdit.setText(savedInstanceState.getString("reasonEdTextView"));
			day = savedInstanceState.getInt("day");
			month = savedInstanceState.getInt("month");
			year = savedInstanceState.getInt("year");

			fromHour = savedInstanceState.getInt("from_hour");
			fromMinute = savedInstanceState.getInt("from_minute");
			toHour = savedInstanceState.getInt("to_hour");
			toMinute = savedInstanceState.getInt("to_minute");

			transactionInternalType = savedInstanceState.getString("transactionInternalType");

			// The fetched wife list is restored from the bundle and a new adapter is built over
			// it, so the header can be reopened without another request.
			if(savedInstanceState.containsKey("leaveSystemCodes")) {
				leaveTypeList = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
				LeaveActionAdapter adapter = new LeaveActionAdapter(leaveTypeList, getActivity(), true);

				leaveTypeListView.setAdapter(adapter);
				fitListHeightMax5(adapter, leaveTypeListView);
			}

			if(savedInstanceState.getString("imageUri") != null)
				imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
		}
	}

	/**
	 * Handles three request codes: 100 from the camera button, the crop library's code, and 200
	 * from both file and gallery choices.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Applies the stored locale again before any text is set on return from the other
		// activity.
		AppUtils.applyStoredLocale(getActivity());

		// image is captured from camera
		if(requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			try
			{
				// Builds the same pictures directory used when the camera was launched, so the
				// captured file can be found by its saved name.
				final File dir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

				if(!dir.exists()) {
					if(!dir.mkdirs()) {
						Logger.info("MyCustomApp","failed to create directory");
					}
				}

				// ImageUploader.getImageName returns the name saved just before the camera intent
				// was started, because the capture result itself carries no path here.
				File file = new File(dir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

				if (file.exists()) {
					// Both URIs are set: imageFileUri for the upload and imageUri so the capture
					// survives instance-state saving.
					imageFileUri = imageUri = Uri.fromFile(file);

					try
					{
						// When the offline check returns true, the upload is skipped and the
						// captured file is left in place.
						if(AppUtils.showNoInternetDialog(getActivity()))
							return;

						// Shows the saved name without its first ten characters. A name shorter
						// than ten characters throws, and the catch below only prints the trace.
						pictureFileNameTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
						startUpload(imageType, "camera", "jpg");
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				} else {
					Logger.warning("IMAGE_URI", "File not found");
				}
				// Leaves the method so the gallery check further down is never evaluated for a
				// camera result.
				return;
			}
			catch(Exception e)
			{
				try
				{
					e.printStackTrace();

					Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
					return;
				}
				catch (Exception ignored)
				{
					ignored.printStackTrace();
				}
			}
		}
		else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)// result of the crop screen
		{
			CropImageView.CropResult cropResult = CropImage.getActivityResult(intent);

			if(resultCode == Activity.RESULT_OK)
			{
				imageFileUri = cropResult.getUri();
				try
				{
					// The upload starts only when the offline check returns false; otherwise the
					// crop result is dropped.
					if(AppUtils.showNoInternetDialog(getActivity()))
					{
					}
					else
					{
						pictureFileNameTxt.setText(ImageUploader.getImageName(getActivity()).substring(10));
						startUpload(imageType, "camera", "jpg");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
			{
				Exception error = cropResult.getError();
				error.printStackTrace();
			}
		}



		// image is loaded from gallary
		if(requestCode == 200 && resultCode == Activity.RESULT_OK)
		{
			if(intent == null)
			{
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				return;
			}

			// ImagePicker, built with this fragment as its listener, receives the chosen URI and
			// the SDK level to resolve the file.
			imageUploader.handleResult(intent.getData(), Build.VERSION.SDK_INT);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Logger.info("onConfigurationChanged", "onConfigurationChanged");

		// Resolves imageUri to a file path and keeps it in uploadImageText; the value is only
		// logged here.
		uploadImageText = AppUtils.getFilePathFromUri(imageUri, getActivity());

		Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImageText);
	}

	/**
	 * Returns a date dialog for code 100 (insurance start), 200 (card expiry) or 300 (birth date),
	 * opened on the date already in the matching text or on today when it is empty. Any other code
	 * returns null, and every caller in this class passes one of the three.
	 */
	public DialogFragment createDatePicker(int source)
	{
		DialogFragment df = null;
		Calendar c = Calendar.getInstance();

		switch(source)
		{
			case 100: // insurance date start
				if(insuranceStartDateTxt.getText().toString().equals(""))
				{

				}
				else
				{
					// parseDate has to accept the format the date listeners wrote through
					// DateFormatter and AppUtils.formatDate.
					c.setTime(AppUtils.parseDate(insuranceStartDateTxt.getText().toString()));
				}

				DialogFragment datePicker1 = new DatePickerFragment(getActivity(), startDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

				df = datePicker1;
				break;


			case 200: // insurance card expiry date
				if(insuranceCardExpiryTxt.getText().toString().equals(""))
				{

				}
				else
				{
					c.setTime(AppUtils.parseDate(insuranceCardExpiryTxt.getText().toString()));
				}

				DialogFragment datePicker2 = new DatePickerFragment(getActivity(), cardExpiryDateListener,c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				df = datePicker2;
				break;

			case 300: // birth date
				if(birthDateTxt.getText().toString().equals(""))
				{

				}
				else
				{
					c.setTime(AppUtils.parseDate(birthDateTxt.getText().toString()));
				}

				DialogFragment datePicker3 = new DatePickerFragment(getActivity(), birthDateListener,c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				df = datePicker3;
				break;
		}

		return df;
	}
	/**
	 * Order matters: session values are read before loadAttachmentSettings builds its request, and
	 * every view is found before onSetup and the gender and relationship defaults are filled in at
	 * the end.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		rootView = (ViewGroup) inflater.inflate(R.layout.dependents_layout, container, false);

		firstNameArRequired = (ImageView)rootView.findViewById(R.id.firstNameRequiredAr);
		firstNameEnRequired = (ImageView)rootView.findViewById(R.id.firstNameRequiredEn);
		lastNameArRequired = (ImageView)rootView.findViewById(R.id.lastNameRequiredAr);
		lastNameEnRequired = (ImageView)rootView.findViewById(R.id.lastNameRequiredEn);

		imageUploader = new ImagePicker(getActivity(), this,getActivity());
		Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
		UserLogin userLogin=AppUtils.getUserLogin(getActivity());

		birthDateTxt = (CustomTextView)rootView.findViewById(R.id.dateTxt);


			// descriptionRequired "1" marks the Arabic first and last names as required, "2" the
			// English ones and "3" both. Any other value leaves the markers as the layout defines
			// them, and the submit checks follow the same mapping.
			if(userLogin.getDescriptionRequired().equals("1")){
				firstNameArRequired.setVisibility(View.VISIBLE);
				lastNameArRequired.setVisibility(View.VISIBLE);
				firstNameEnRequired.setVisibility(View.INVISIBLE);
				lastNameEnRequired.setVisibility(View.INVISIBLE);
			}else if(userLogin.getDescriptionRequired().equals("2")){
				firstNameArRequired.setVisibility(View.INVISIBLE);
				lastNameArRequired.setVisibility(View.INVISIBLE);
				firstNameEnRequired.setVisibility(View.VISIBLE);
				lastNameEnRequired.setVisibility(View.VISIBLE);
			}else if(userLogin.getDescriptionRequired().equals("3")){
				firstNameArRequired.setVisibility(View.VISIBLE);
				lastNameArRequired.setVisibility(View.VISIBLE);
				firstNameEnRequired.setVisibility(View.VISIBLE);
				lastNameEnRequired.setVisibility(View.VISIBLE);
			}


		// sessionStore must exist before loadAttachmentSettings, because it reads the server URL
		// from the settings values.
		sessionStore = new LocalStore(getActivity());
		HashMap<String, String> values = sessionStore.getSettingsValues();

		if(values != null)
		{
			companyCode = values.get("companyCode");
			branchCode = values.get("branchCode");
			baseUrl = values.get("urlSettings");
			sharedKey = values.get("sharedKey");
		}

		values = sessionStore.getLoginValues();

		if(values != null)
		{
			employeeCode = values.get("employeeCode");
			employeePassword = values.get("employeePassword");
		}
		// Bundles the server URL and credentials for ImageUploader, which uses them on the upload
		// worker thread.
		userData = new UserData();

		userData.setUrl(baseUrl);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);


		loadAttachmentSettings();

		loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);
		int color = AppUtils.getThemeColor(getActivity(), true);
		// The same theme colour is given to the unchecked state (the negative state attribute) and
		// the checked state, so the box keeps one tint either way.
		ColorStateList checkColor = new ColorStateList(new int[][]{ new int[]{ -android.R.attr.state_checked},new int[]{ android.R.attr.state_checked}},new int[] {color,color  });
		CheckBox chkTemporary = (CheckBox)rootView.findViewById(R.id.chkTemporary);

		chkTemporary.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);

		chkTemporary.setTextColor(Color.parseColor("#ff656668"));
		chkTemporary.setButtonTintList(checkColor);


		LinearLayout leaveTypeLayout = (LinearLayout)rootView.findViewById(R.id.leaveTypeLinearLayout);
		LinearLayout relationshipLayout = (LinearLayout)rootView.findViewById(R.id.RelationshipsLinearLayout);

		leaveTypeTxt = (CustomTextView)rootView.findViewById(R.id.leaveTypeTxt);
		leaveTypeListView = (ListView)rootView.findViewById(R.id.leaveTypeListView);

		relationshipsTxt = (CustomTextView)rootView.findViewById(R.id.RelationshipsTxt);
		relationshipsListView = (ListView)rootView.findViewById(R.id.RelationshipsListView);

		birthDateLayout= (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.dateLinearLayout);

		checkMandatory = (ImageView)rootView.findViewById(R.id.checkmandotory);

		checkMandatoryDate = (ImageView)rootView.findViewById(R.id.checkmandotoryDate);
		checkMandatoryPicture = (ImageView)rootView.findViewById(R.id.checkmandotory_dependent_picture);
		checkMandatoryReason = (ImageView)rootView.findViewById(R.id.checkmandotoryReason);
		dependentPictureImage = (ImageView)rootView.findViewById(R.id.dependent_pictureImage);
		pictureFileNameTxt=(CustomTextView)rootView.findViewById(R.id.dependent_pictureImageTxt);

		nationalityLayout = (LinearLayout)rootView.findViewById(R.id.nationalityLinearLayout);
		religionLayout = (LinearLayout)rootView.findViewById(R.id.religionLinearLayout);

		nationalityListView = (ListView)rootView.findViewById(R.id.nationalityListView);
		religionListView = (ListView)rootView.findViewById(R.id.religionListView);

		nationalityTxt= (CustomTextView)rootView.findViewById(R.id.nationalityTextView);
		religionTxt= (CustomTextView)rootView.findViewById(R.id.religionTextView);

		genderLayout = (LinearLayout)rootView.findViewById(R.id.genderLinearLayout);
		genderListView = (ListView)rootView.findViewById(R.id.genderListView);
		genderTxt= (CustomTextView)rootView.findViewById(R.id.genderTextView);

		leaveTypeBorder=(LinearLayout)rootView.findViewById(R.id.leaveTypeLinearborder);



		// With the birth-date flag at "1", the field shows a required marker and a mandatory
		// frame, and the submit handler also blocks an empty birth date.
		if(userLogin.getBirthdate_requierd().equals("1"))
		{
			checkMandatoryDate.setVisibility(View.VISIBLE);
			birthDateLayout.setItAsMandatory(getActivity());
		}
		else
		{
			checkMandatoryDate.setVisibility(View.INVISIBLE);
			birthDateLayout.setItAsSecondary(getActivity());
		}
		
		// The display text is set twice: the second pass runs RequestJsonParser.getDesc on values
		// that contain "desc" and turns an empty value into a single space, so an item with an
		// empty value shows " ".
		nationalityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{


				nationalityTxt.setText(((JSONItem)nationalityList.get(position)).getValue());

				nationalityName = ((JSONItem)nationalityList.get(position)).getKey();


				// The key is parsed as an int for the tag; a non-numeric key throws
				// NumberFormatException here before the list is closed.
				nationalityTxt.setTag(Integer.parseInt(((JSONItem) nationalityList.get(position)).getKey()));
				nationalityListView.setVisibility(View.GONE);
				String textToShow = ((JSONItem) nationalityList.get(position)).getValue();

				if (textToShow.contains("desc"))
					textToShow = RequestJsonParser.getDesc(textToShow);

				textToShow = textToShow.equals("") ? " " : textToShow;

				nationalityTxt.setText(textToShow);
				// nationalityCode is the value the submit sends. nationalityName above also
				// receives the key, not the display text.
				nationalityCode = ((JSONItem) nationalityList.get(position)).getKey();
				nationalityListView.setVisibility(View.GONE);
			}
		});

		religionListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				religionTxt.setText(((JSONItem)religionList.get(position)).getValue());
				religionName = ((JSONItem)religionList.get(position)).getKey();

				religionTxt.setTag(Integer.parseInt(((JSONItem) religionList.get(position)).getKey()));
				religionListView.setVisibility(View.GONE);
				String textToShow = ((JSONItem) religionList.get(position)).getValue();

				if (textToShow.contains("desc"))
					textToShow = RequestJsonParser.getDesc(textToShow);

				textToShow = textToShow.equals("") ? " " : textToShow;

				religionTxt.setText(textToShow);
				religionCode = ((JSONItem) religionList.get(position)).getKey();
				religionListView.setVisibility(View.GONE);
			}
		});

		// Unlike nationality and religion, the gender text is shown without the "desc" handling;
		// genderCode is what the submit sends.
		genderListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				genderTxt.setText(((JSONItem)genderList.get(position)).getValue());
				genderCode = ((JSONItem)genderList.get(position)).getKey();

				genderTxt.setTag(Integer.parseInt(((JSONItem) genderList.get(position)).getKey()));

				genderListView.setVisibility(View.GONE);
			}
		});


		View parentLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View scrollView = rootView.findViewById(R.id.scroll);




		// The header first closes the other lists. On the first tap it fetches system code type
		// 23; later taps only show or hide the cached list.
		nationalityLayout.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{

				leaveTypeListView.setVisibility(View.GONE);
				genderListView.setVisibility(View.GONE);
				relationshipsListView.setVisibility(View.GONE);

				leaveTypeListView.setVisibility(View.GONE);
				religionListView.setVisibility(View.GONE);


				// The language resource string starts the query, and the session values follow
				// without encoding. The same parameter set is reused by most requests in this
				// class.
				String path = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&sourceChannel="+AppConstants.platform+"&systemCodeType=23&return=2";
				if(nationalityList == null)
				{
					loadNationalityOptions(path);
				}
				else
				{
					if(nationalityListView.getVisibility() == View.GONE)
					{
						nationalityListView.setVisibility(View.VISIBLE);
					}
					else
					{
						nationalityListView.setVisibility(View.GONE);
					}
				}
			}
		});
		// Same steps as the nationality header, using system code type 22 for religion.
		religionLayout.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{

				leaveTypeListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);
				genderListView.setVisibility(View.GONE);
				relationshipsListView.setVisibility(View.GONE);

				String path = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&sourceChannel="+AppConstants.platform+"&systemCodeType=22&return=2";
				if(religionList == null)
				{
					loadReligionOptions(path);

				}
				else
				{
					if(religionListView.getVisibility() == View.GONE)
					{
						religionListView.setVisibility(View.VISIBLE);
					}
					else
					{
						religionListView.setVisibility(View.GONE);
					}
				}

			}
		});

		// genderList is filled by initGenderField during onCreateView, so this header normally
		// just shows or hides the list and loadGenderOptions runs only if that list is null.
		genderLayout.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{


				leaveTypeListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);
				relationshipsListView.setVisibility(View.GONE);
				religionListView.setVisibility(View.GONE);

				if(genderList == null)
				{
					loadGenderOptions();
				}
				else
				{
					if(genderListView.getVisibility() == View.GONE)
					{
						genderListView.setVisibility(View.VISIBLE);
					}
					else
					{
						genderListView.setVisibility(View.GONE);
					}
				}
			}
		});

		// Tapping the background closes the open lists and hides the soft keyboard.
		parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				leaveTypeListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);
				genderListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);

				AppUtils.hideKeyboard(getActivity());
			}
		});


		scrollView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				leaveTypeListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);
				genderListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});

		// Stops the parent scroll container from taking over drags that begin inside the list, so
		// the list can scroll itself. Returning false lets the list handle the touch as usual.
		leaveTypeListView.setOnTouchListener(new ListView.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Disallow parent ListView to interfere with the scrolling
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		relationshipsListView.setOnTouchListener(new ListView.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Disallow parent ListView to interfere with the scrolling
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		nationalityListView.setOnTouchListener(new ListView.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Disallow parent ListView to interfere with the scrolling
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		religionListView.setOnTouchListener(new ListView.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Disallow parent ListView to interfere with the scrolling
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});


		// The header named for leave type loads the employee's wife list (wife_id, wife_name,
		// marry_date) through getEmpWifesAPI. It checks connectivity before fetching or toggling.
		leaveTypeLayout.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				nationalityListView.setVisibility(View.GONE);
				genderListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);

				if(AppUtils.showNoInternetDialog(getActivity()))
					return;

				if(leaveTypeList == null)
				{
					String path = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&sourceChannel="+AppConstants.platform+"&return=2";

					// Each request gets its own random key: the key is passed encoded in two
					// parameters and the path is AES-encrypted with it. The server URL is read
					// again from settings rather than taken from baseUrl.
					String secretKey = AppUtils.generateRandomAlphanumeric();
					String encryptedRequest = AppUtils.encryptAes(path, secretKey);
					String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");
					loadingImage.setVisibility(View.VISIBLE);
					ApiClient.createRoutes(getContext(), serverURL).getEmpWifesAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
						@Override
						public void onFailure(Call<String> call, Throwable error) {
							loadingImage.setVisibility(View.GONE);
							error.printStackTrace();

							if(!isAdded())
								return;

							try {
								dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
								dialog.show(getChildFragmentManager(), "pop");
							} catch (Exception e2) {
								Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
							}
						}
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							loadingImage.setVisibility(View.GONE);

							try {
								// The list is replaced before parsing. If the body is not a JSON
								// array, the list stays empty but non-null, so later taps only
								// toggle an empty list and never fetch again.
								leaveTypeList = new ArrayList<>();


								JSONArray array = new JSONArray(response.body());

								for (int index = 0; index < array.length(); index++) {
									JSONObject obj = array.getJSONObject(index);

									String IdField = obj.getString("wife_id");
									String mainNameField = obj.getString("wife_name");
									String FF5ID = obj.getString("marry_date");
									// After the loop selectedText holds the last row's marry_date;
									// a tap on an item replaces it.
									selectedText=FF5ID;

									leaveTypeList.add(new JSONItem(IdField, mainNameField, FF5ID));
								}



								LeaveActionAdapter adapter = new LeaveActionAdapter(leaveTypeList, getActivity(), true);

								leaveTypeListView.setAdapter(adapter);
								fitListHeightMax5(adapter, leaveTypeListView);

								// The list is usually hidden when the response arrives, so the
								// first load normally opens it.
								if (leaveTypeListView.getVisibility() == View.GONE)
									leaveTypeListView.setVisibility(View.VISIBLE);
								else
									leaveTypeListView.setVisibility(View.GONE);

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
				else
				{
					if(leaveTypeListView.getVisibility() == View.GONE)
						leaveTypeListView.setVisibility(View.VISIBLE);
					else
						leaveTypeListView.setVisibility(View.GONE);
				}
			}
		});




		// This request is the same one loadRelationshipOptions sends during onCreateView. Once
		// that response has been parsed, insuredList is non-null and this header only toggles the
		// list.
		relationshipLayout.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{

				nationalityListView.setVisibility(View.GONE);
				genderListView.setVisibility(View.GONE);
				nationalityListView.setVisibility(View.GONE);
				if(AppUtils.showNoInternetDialog(getActivity()))
					return;

				if(insuredList == null)
				{
					String path = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&systemCodeType=51&employeeCode="+employeeCode+"&password="+employeePassword+"&sourceChannel="+AppConstants.platform+"&getMandatory=1&return=2";

					String secretKey = AppUtils.generateRandomAlphanumeric();
					String encryptedRequest = AppUtils.encryptAes(path, secretKey);
					String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");
					loadingImage.setVisibility(View.VISIBLE);
					ApiClient.createRoutes(getContext(), serverURL).getSystemCodeTypesAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
						@Override
						public void onFailure(Call<String> call, Throwable error) {
							loadingImage.setVisibility(View.GONE);
							error.printStackTrace();

							if(!isAdded())
								return;

							try {
								dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
								dialog.show(getChildFragmentManager(), "pop");
							} catch (Exception e2) {
								Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							loadingImage.setVisibility(View.GONE);

							try {

								JSONObject object = new JSONObject(response.body());

								insuredList = new JsonParser().parseMixedItems(object);
								LeaveActionAdapter adapter = new LeaveActionAdapter(insuredList, getActivity(), true);

								relationshipsListView.setAdapter(adapter);
								fitListHeightMax5(adapter, relationshipsListView);

								if (relationshipsListView.getVisibility() == View.GONE)
									relationshipsListView.setVisibility(View.VISIBLE);
								else
									relationshipsListView.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
				else
				{
					if(relationshipsListView.getVisibility() == View.GONE)
						relationshipsListView.setVisibility(View.VISIBLE);
					else
						relationshipsListView.setVisibility(View.GONE);
				}
			}
		});

		// A tap stores the item key in transactionInternalType and the item's third value (the
		// marry date for this list) in selectedText.
		leaveTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent,View view, int position, long id)
			{


				String textToShow = ((JSONItem) leaveTypeList.get(position)).getValue();

				if (textToShow.contains("desc"))
					textToShow = RequestJsonParser.getDesc(textToShow);

				textToShow = textToShow.equals("") ? " " : textToShow;

				leaveTypeTxt.setText(textToShow);
				transactionInternalType = ((JSONItem) leaveTypeList.get(position)).getKey();
				leaveTypeListView.setVisibility(View.GONE);

				selectedText=((JSONItem) leaveTypeList.get(position)).getText();


			}

		});


		// Only the relationship key is stored; it goes into the relationship parameter of the
		// submit.
		relationshipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent,View view, int position, long id) 
			{


				String textToShow = ((JSONItem) insuredList.get(position)).getValue();

				if (textToShow.contains("desc"))
					textToShow = RequestJsonParser.getDesc(textToShow);

				textToShow = textToShow.equals("") ? " " : textToShow;

				relationshipsTxt.setText(textToShow);
				relationship = ((JSONItem) insuredList.get(position)).getKey();
				relationshipsListView.setVisibility(View.GONE);

			}
		});

		// These pickers are only kept in step by the date listeners through init; the dialogs come
		// from createDatePicker.
		startDatePicker=new CustomDatePicker(getActivity());
		cardExpiryDatePicker=new CustomDatePicker(getActivity());
		birthDatePicker=new CustomDatePicker(getActivity());

        // Same view id as birthDateLayout, fetched again as a plain LinearLayout for its click
        // listener, a text watcher and the submit border check.
        LinearLayout birthDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
	LinearLayout insuranceCardExpirydateLinearLayout = (LinearLayout) rootView.findViewById(R.id.insurance_card_expiryLinearLayout);
	LinearLayout insurancedateLinearLayout = (LinearLayout) rootView.findViewById(R.id.insurance_start_dateLinearLayout);
    
		insuranceStartDateTxt = (CustomTextView) rootView.findViewById(R.id.insurance_start_dateTxt);
		insuranceStartDateTxt.setSaveFromParentEnabled(false);
		insuranceStartDateTxt.setSaveEnabled(true);

		insuranceCardExpiryTxt = (CustomTextView) rootView.findViewById(R.id.insurance_card_expiryTxt);
		insuranceCardExpiryTxt.setSaveFromParentEnabled(false);
		insuranceCardExpiryTxt.setSaveEnabled(true);



		Calendar now= Calendar.getInstance();
		now.setTime(new Date());
		// With the disable flag at "1", both insurance dates are filled with the resignation-to
		// date and no click listener is attached, so they cannot be changed. Otherwise a tap opens
		// the picker only while the temporary box is checked.
		if(userLogin.getDisable_resignation_to_date().equals("1"))
		{
			insuranceStartDateTxt.setText(userLogin.getResignation_to_date());
		}
		else
		{
			insurancedateLinearLayout.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					if (isTemporary){
					createDatePicker(100).show(getChildFragmentManager(), "startdate");
					}
				}
			});
		}

		if(userLogin.getDisable_resignation_to_date().equals("1"))
		{
			insuranceCardExpiryTxt.setText(userLogin.getResignation_to_date());
		}
		else
		{
			insuranceCardExpirydateLinearLayout.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					if(isTemporary){
					createDatePicker(200).show(getChildFragmentManager(), "expiredate");
					}
				}
			});
		}

		birthDateLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				createDatePicker(300).show(getChildFragmentManager(), "birthdate");
			}
		});

		// After recreation the FragmentManager restores open date dialogs but not their listeners,
		// so each is found by the tag used in its show call and given its listener again. The tags
		// must stay in step with those show calls.
		if(savedInstanceState != null)
		{
			DatePickerFragment date = (DatePickerFragment)getChildFragmentManager().findFragmentByTag("startdate");
			if(date != null)
		   	 	date.setDateSetListener(startDateListener);
		}
		if(savedInstanceState != null)
		{
			DatePickerFragment date = (DatePickerFragment)getChildFragmentManager().findFragmentByTag("expiredate");
			if(date != null)
				date.setDateSetListener(cardExpiryDateListener);
		}
		if(savedInstanceState != null)
		{
			DatePickerFragment date = (DatePickerFragment)getChildFragmentManager().findFragmentByTag("birthdate");
			if(date != null)
				date.setDateSetListener(birthDateListener);
		}


	// uploadImageButton and uploadImageLayout refer to the same view id, cast to two types.
	uploadImageButton = (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.uoloadImageLinearLayout);

		uploadImageLayout = (LinearLayout)rootView.findViewById(R.id.uoloadImageLinearLayout);

		uploadImageButton.setOnClickListener(new View.OnClickListener()
     	{

			@Override
			public void onClick(View v)
			{
				// On Android 6.0 and later the runtime permission check runs first; older versions
				// grant permissions at install, so the source dialog opens directly.
				uploadSource = 3;

				int sdk = android.os.Build.VERSION.SDK_INT;
				if(sdk >= android.os.Build.VERSION_CODES.M) {// android 6.0 or later
					requestImagePermission(getActivity());
				}
				else {
					uploadSource = 3;
					showImageSourceDialog();

    }
			}
		});
		// Each watcher resets the normal border once its text becomes non-empty; none of them sets
		// the error border again when the text is cleared.
		leaveTypeTxt.addTextChangedListener(new RequiredFieldWatcher(leaveTypeTxt, leaveTypeLayout));
		relationshipsTxt.addTextChangedListener(new RequiredFieldWatcher(relationshipsTxt, relationshipLayout));
		insuranceStartDateTxt.addTextChangedListener(new RequiredFieldWatcher(insuranceStartDateTxt, birthDateLinearLayout));

		LinearLayout reasonLayout = (LinearLayout)rootView.findViewById(R.id.LinearLayout_reason);

		reasonEdit = (CustomEditTextView2)rootView.findViewById(R.id.resonEdtTxt);

		firstNameEnglish = (CustomEditTextView2)rootView.findViewById(R.id.first_name_english);
		secondNameEnglish = (CustomEditTextView2)rootView.findViewById(R.id.second_name_e);
		thirdNameEnglish = (CustomEditTextView2)rootView.findViewById(R.id.third_name_e);
		lastNameEnglish = (CustomEditTextView2)rootView.findViewById(R.id.last_name_e);
		firstNameArabic = (CustomEditTextView2)rootView.findViewById(R.id.first_name_arabic);
		secondNameArabic = (CustomEditTextView2)rootView.findViewById(R.id.second_name_a);
		thirdNameArabic = (CustomEditTextView2)rootView.findViewById(R.id.third_name_a);
		lastNameArabic = (CustomEditTextView2)rootView.findViewById(R.id.last_name_a);
		nationalCode = (CustomEditTextView2)rootView.findViewById(R.id.national_code);
		homePhone = (CustomEditTextView2)rootView.findViewById(R.id.home_phoneTxt);
		city = (CustomEditTextView2)rootView.findViewById(R.id.city);
		socialSecurityNumber = (CustomEditTextView2)rootView.findViewById(R.id.social_security_number);
		street = (CustomEditTextView2)rootView.findViewById(R.id.street);
		zipCode = (CustomEditTextView2)rootView.findViewById(R.id.zipCode);

		submitButton = (CustomButtonView)rootView.findViewById(R.id.submitButton);
		checkMandatoryInsuranceStart = (ImageView)rootView.findViewById(R.id.check_mandatory_insurance_start_date);
		checkMandatoryInsuranceExpiry  = (ImageView)rootView.findViewById(R.id.check_mandatory_insurance_card_expiry);
		fromDateImage=(ImageView)rootView.findViewById(R.id.fromDateImage);
		toDateImage=(ImageView)rootView.findViewById(R.id.toDateImage);

		CustomLinyearRoundImageSecondary insuranceStartDateLayout	= (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.insurance_start_dateLinearLayout);
		CustomLinyearRoundImageSecondary insuranceCardExpiryLayout	= (CustomLinyearRoundImageSecondary)rootView.findViewById(R.id.insurance_card_expiryLinearLayout);

		LinearLayout startDateDisableLayout = (LinearLayout)rootView.findViewById(R.id.insurance_start_datedisableLayout);
		LinearLayout expiryDateDisableLayout = (LinearLayout)rootView.findViewById(R.id.insurance_card_expiryTxtdisableLayout);

		// Both insurance rows start with the disabled border and switch to the normal border when
		// the temporary box is checked.
		Drawable disableBorder = ContextCompat.getDrawable(getActivity(), R.drawable.disable_border);
		startDateDisableLayout.setBackground(disableBorder);
		expiryDateDisableLayout.setBackground(disableBorder);


		// Unchecking hides the insurance markers and resets the frames, but any dates already
		// shown stay in their text views and are still sent at submit.
		chkTemporary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.info("","buttonView.isChecked() ::::: "+buttonView.isChecked());
				if(buttonView.isChecked()) {

					isTemporary = true;

					Calendar now= Calendar.getInstance();
					now.setTime(new Date());

					Drawable border = ContextCompat.getDrawable(getActivity(), R.drawable.salary_year_border);

					startDateDisableLayout.setBackground(border);
					expiryDateDisableLayout.setBackground(border);

				}
				else
				{
					isTemporary = false;
					checkMandatoryInsuranceStart.setVisibility(View.INVISIBLE);
					checkMandatoryInsuranceExpiry.setVisibility(View.INVISIBLE);
					insuranceStartDateLayout.setItAsSecondary(getActivity());
					insuranceCardExpiryLayout.setItAsSecondary(getActivity());

					Drawable border = ContextCompat.getDrawable(getActivity(), R.drawable.disable_border);

					startDateDisableLayout.setBackground(border);
					expiryDateDisableLayout.setBackground(border);

				}
			}
		});


		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// A tap while any message dialog is showing is ignored before the lock is taken.
				boolean dialogIsVisible = dialog != null && dialog.isVisible();

				if(dialogIsVisible) {
					return;
				}
				// Taps are ignored while an earlier submit is still running.
				if(!submitting)
					return;
				// From here every way out sets the flag back to true: the validation error, the
				// offline check, the server response and the network failure.
				submitting = false;


				boolean hasError = false;
				// supportDocument is set only by a successful upload, so picking a file whose
				// upload failed still counts as missing here.
				if(attachmentRequired.equals("1") && supportDocument.trim().length() == 0)
				{
					((ViewGroup)uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					hasError = true;
				}
				else
				{
					((ViewGroup)uploadImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				}

				// Both insurance dates are parsed from their text views; with the temporary box
				// unchecked these are usually empty, or hold the resignation-to date.
				insuranceStartCalendar = Calendar.getInstance();
				insuranceStartCalendar.setTime(AppUtils.parseDate(insuranceStartDateTxt.getText().toString()));

				insuranceCardExpiryCalendar = Calendar.getInstance();
				insuranceCardExpiryCalendar.setTime(AppUtils.parseDate(insuranceCardExpiryTxt.getText().toString()));



				if(userLogin.getBirthdate_requierd().equals("1") && birthDateTxt.getText().length() == 0)
				{
					((ViewGroup)birthDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					hasError = true;
				}
				else
				{
					((ViewGroup)birthDateLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				}

				// Same descriptionRequired mapping as the markers in onCreateView: "1" checks the
				// Arabic names, "2" the English and "3" all four. Each field is reset to the
				// normal border when it is filled.
				if (userLogin.getDescriptionRequired().equals("1")) {
					if (lastNameArabic.length() == 0) {
						lastNameArabic.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						lastNameArabic.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (firstNameArabic.length() == 0) {
						firstNameArabic.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						firstNameArabic.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}


				}else if (userLogin.getDescriptionRequired().equals("2")) {
					if (lastNameEnglish.length() == 0) {
						lastNameEnglish.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						lastNameEnglish.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (firstNameEnglish.length() == 0) {
						firstNameEnglish.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						firstNameEnglish.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}


				}else if (userLogin.getDescriptionRequired().equals("3")) {
					if (lastNameEnglish.length() == 0) {
						lastNameEnglish.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						lastNameEnglish.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (firstNameEnglish.length() == 0) {
						firstNameEnglish.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						firstNameEnglish.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}


					if (lastNameArabic.length() == 0) {
						lastNameArabic.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						lastNameArabic.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (firstNameArabic.length() == 0) {
						firstNameArabic.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					} else {
						firstNameArabic.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}
				}



				// All checks run before this point, so every missing field is marked at once; the
				// lock is released so the user can correct and retry.
				if(hasError)
				{
					dialog = new MessageDialog(getActivity(), ErrorMessages.get(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
					dialog.show(getChildFragmentManager(), "popup");

					submitting = true;
					return;
				}



				Calendar now= Calendar.getInstance();
				now.setTime(new Date());

				Calendar instance = Calendar.getInstance();
				instance.set(Calendar.YEAR, year);
				instance.set(Calendar.MONTH, month);
				instance.set(Calendar.DATE, day);

				// The offline check releases the lock too, otherwise the button would stay
				// disabled after a connectivity dialog.
				if(AppUtils.showNoInternetDialog(getActivity()))
				{
					submitting = true;
					return;
				}

				// reason stays empty if reading the comment field throws.
				String reason = "";

				try
				{
					reason=reasonEdit.getTextValue();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
					// Converts the displayed dates into the request format; empty fields are
					// passed to DateFormatter as empty strings.
					String birthdate = DateFormatter.format(birthDateTxt.getText().toString());
					String insurance_start_date = DateFormatter.format(insuranceStartDateTxt.getText().toString());
					String insurance_end_date = DateFormatter.format(insuranceCardExpiryTxt.getText().toString());

				String istemporary="1";
				if(!isTemporary){
					istemporary="0";
				}
					// Free-text fields pass through TextSanitizer, while codes, dates and
					// supportDocument are appended as they are. relationship comes from the
					// default chosen in loadRelationshipOptions unless the user picked another
					// item.
					String path = getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+TextSanitizer.sanitize(employeeCode)+"&password="+TextSanitizer.sanitize(employeePassword)+"&sourceChannel="+AppConstants.platform+"&birth_date="+birthdate+"&Support_document="+supportDocument+"&first_name="+TextSanitizer.sanitize(firstNameEnglish.getTextValue())+"&second_name="+TextSanitizer.sanitize(secondNameEnglish.getTextValue())+"&third_name="+TextSanitizer.sanitize(thirdNameEnglish.getTextValue())+"&last_name="+TextSanitizer.sanitize(lastNameEnglish.getTextValue())+"&first_name_a="+TextSanitizer.sanitize(firstNameArabic.getTextValue())+"&second_name_a="+TextSanitizer.sanitize(secondNameArabic.getTextValue())+"&third_name_a="+TextSanitizer.sanitize(thirdNameArabic.getTextValue())+"&last_name_a="+TextSanitizer.sanitize(lastNameArabic.getTextValue())+"&relationship="+relationship+"&Gender="+genderCode+"&nationality="+nationalityCode+"&ssn="+TextSanitizer.sanitize(socialSecurityNumber.getTextValue())+"&relegion="+religionCode+"&insured="+istemporary+"&insurance_date="+insurance_start_date+"&dep_end_ins_date="+insurance_end_date+"&national_code="+TextSanitizer.sanitize(nationalCode.getTextValue())+"&home_phone="+TextSanitizer.sanitize(homePhone.getTextValue())+"&street="+TextSanitizer.sanitize(street.getTextValue())+"&zip_code="+TextSanitizer.sanitize(zipCode.getTextValue())+"&city="+TextSanitizer.sanitize(city.getTextValue())+"&Gender="+genderCode+"&comments="+TextSanitizer.sanitize(reason)+"&return=2";

					// create a random secret key
				    String secretKey = AppUtils.generateRandomAlphanumeric();
				    
				    // encrypt the request using the secret key
				    String encryptedRequest = AppUtils.encryptAes(path, secretKey);
				    
				    // get the url for the current service
				    String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");
				    // show the loading picture
					loadingImage.setVisibility(View.VISIBLE);
				    
				    // send the request
				    ApiClient.createRoutes(getContext(), serverURL).addDependentsRequestAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
						// The lock is released before the isAdded check, so it is reset even when
						// the fragment has been detached.
						@Override
						public void onResponse(Call<String> call, Response<String> response)
						{
							submitting = true;
							if(!isAdded())
								return;
							// success
							loadingImage.setVisibility(View.GONE);
							

							try
							{
								String  result = response.body();
								Logger.debug("result", result);

								JSONObject object = new JSONObject(result);

								// check response
								if(object.getString("status").equals("1"))
								{

									// Status "1" shows the server message with dialog type 14; any
									// other status shows it with type 2.
									dialog = new MessageDialog(getActivity(), object.getString("msg"), 14);
									dialog.show(getChildFragmentManager(), "pop");
								}
								else
								{
									dialog = new MessageDialog(getActivity(),""+object.getString("msg"), 2);
									dialog.show(getChildFragmentManager(), "pop");
								}

								submitting = true;
							}
							catch(Exception er)
							{
								// A body that is not JSON or lacks status or msg ends here with
								// the generic error.
								dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
								dialog.show(getChildFragmentManager(), "pop");

								er.printStackTrace();
							}
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							// Releases the lock and hides the spinner before the isAdded check, so
							// both are reset even when no dialog can be shown.
							submitting = true;
							loadingImage.setVisibility(View.GONE);
							

							t.printStackTrace();

							if(!isAdded())
								return;

							try
							{
								dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
								dialog.show(getChildFragmentManager(), "pop");
							}
							catch (Exception e2)
							{
								Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
							}
						}

					});
					
			}
		});
		
		onSetup();

		// Gender gets its default from local strings without a request; the relationship fetch
		// also fills that field with the first option at startup.
		initGenderField();
		loadRelationshipOptions();

		return rootView;
	}
	/**
	 * Posted to the main thread after each upload response; it has no body here.
	 */
	public static void onUploadFinished() {
	}

	@Override
	public void onPause() {
		super.onPause();
		Handler handler = mainHandler;
		if(handler != null)
			handler.removeCallbacks(null);
	}

	/**
	 * Handles the older permission callback for request code 1, opening the source dialog when the
	 * first permission in the result was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			showImageSourceDialog();
	}

	/**
	 * Keys written here are read back in onActivityCreated; the wife list is stored only once it
	 * has been fetched.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("dateTextView", insuranceStartDateTxt.getText().toString());
		savedInstanceState.putString("national_code_date_textView", insuranceCardExpiryTxt.getText().toString());
		savedInstanceState.putString("reasonEdTextView", reasonEdit.getText().toString());
		savedInstanceState.putInt("day", day);
		savedInstanceState.putInt("month", month);
		savedInstanceState.putInt("year", year);

		savedInstanceState.putString("transactionInternalType", transactionInternalType);
		savedInstanceState.putString("leaveTypeTextView", leaveTypeTxt.getText().toString());
		if(leaveTypeList != null)
			savedInstanceState.putSerializable("leaveSystemCodes", leaveTypeList);

		if(imageUri != null)
			savedInstanceState.putString("imageUri", imageUri.toString());
	}
	/**
	 * Receives a local file path for a picked file, shows its name and uploads it as an image or a
	 * general file.
	 */
	@Override
	public void onFileSelected(String path, boolean isImages, boolean isPdfDocument, boolean isDocFile, String fileType)
	{
		try
		{
			imageFileUri = Uri.fromFile(new File(path));

			fileName = AppUtils.getFileNameFromPath(getActivity(), imageFileUri);
			pictureFileNameTxt.setText(fileName);

			// The extension is the text after the last dot: "report.pdf" gives "pdf", and a name
			// with no dot gives the whole name.
			final String[] partes = fileName.split("\\.");
			final String extension = partes[partes.length - 1];

			Logger.debug("extension", extension);

			if(AppUtils.showNoInternetDialog(getActivity()))
				return;

			// The image test looks for these markers anywhere in the lowercased name, so
			// "scan.jpeg.pdf" is still uploaded as an image with extension "pdf".
			if (   fileName.toLowerCase().contains(".png")
				|| fileName.toLowerCase().contains(".jpg")
				|| fileName.toLowerCase().contains("jpeg")
				|| fileName.toLowerCase().contains("bmp")
				|| fileName.toLowerCase().contains("gif")) 
			{
				startUpload(imageType, "gallery", extension);
			}
			else
			{
				// this.fileType is the "file" field; the method's own fileType parameter hides it.
				startUpload(this.fileType, "gallery", extension);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
     * Request Image permission
     */
    public void requestImagePermission(Activity activity)
    {
        // A request is made only when every relevant permission is missing. Below Android 13, if
        // READ is granted and WRITE is not, the source dialog opens directly; the launcher result
        // then calls onPermissionResult.
        int sdk = android.os.Build.VERSION.SDK_INT;

        if(sdk < android.os.Build.VERSION_CODES.TIRAMISU // below android 13, request the old storage permissions
        && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(storagePermissions);
        }
        else if (sdk >= android.os.Build.VERSION_CODES.TIRAMISU // android 13 or later, request the media permissions
           && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(BaseListFragment.mediaPermissions);
        } else {
            showImageSourceDialog();
        }
    }

    /**
     * Offers three sources, with labels from AppUtils.getImageSourceLabel codes 1 to 5: the
     * positive button starts the camera (code 100), the negative one any openable local file (code
     * 200) and the neutral one an image chooser (code 200).
     */
    public void showImageSourceDialog() {
            AlertDialog.Builder freeDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

			freeDialog.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
			freeDialog.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					final File dir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

					if(!dir.exists()) {
						if(!dir.mkdirs()) {
							Logger.info("MyCustomApp","failed to create directory");
						}
					}


					// The name is saved before the camera starts because onActivityResult rebuilds
					// the file path from it.
					String imageName = "MenaMe_"+AppUtils.generateRandomString()+".jpg";
					ImageUploader.saveImageName(getActivity(), imageName);
					File file = new File(dir.getPath() + File.separator + imageName);


					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera app gets a content URI from FileProvider; the authority, package
					// name plus ".provider", must match the provider declared for the app.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file));

					intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					startActivityForResult(intent, 100);
				}
			});
			freeDialog.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// all types of files selection
					Intent imagePickIntent;

					imagePickIntent = new Intent(Intent.ACTION_GET_CONTENT);
					imagePickIntent.setType("*/*");
					imagePickIntent.addCategory(Intent.CATEGORY_OPENABLE);

					// EXTRA_LOCAL_ONLY asks the picker to offer only files already on the device.
					imagePickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

					startActivityForResult(imagePickIntent, 200);
				}
			});
			freeDialog.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");

					startActivityForResult(Intent.createChooser(intent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
				}
			});

            AlertDialog alert = freeDialog.show();
            AppUtils.styleDialog(alert, getActivity());
    }

	/**
	 * Shows the spinner and runs the upload on a new single-thread executor. shutdown lets the
	 * submitted task finish and then ends the thread.
	 */
	public void startUpload(String documentType, String source, String extension)
	{
			loadingImage.setVisibility(View.VISIBLE);

			ExecutorService upload = Executors.newSingleThreadExecutor();

			upload.execute(()-> performUpload(documentType, source, extension));
			upload.shutdown();
	}

	/**
	 * Runs on the worker thread; its third parameter receives the extension from startUpload.
	 * Image and camera uses the JPEG upload, image and gallery passes the extension, and the file
	 * type takes the extension from the fileName field. If no branch matches or the upload throws,
	 * result stays empty.
	 */
	private void performUpload(String imageType, String source, String fileName) {
		mainHandler = new Handler(Looper.getMainLooper());

		String result = "";

		try {
			if(imageType.equals(this.imageType) && source.equals("camera"))
				result = ImageUploader.uploadEmployeeImageJpg(imageFileUri, getActivity(), baseUrl, userData, true);
			else if(imageType.equals(this.imageType) && source.equals("gallery"))
				result = ImageUploader.uploadEmployeeImageNamed(imageFileUri, getActivity(), baseUrl, userData, false, fileName);
			else if(imageType.equals(fileType))
				result = ImageUploader.uploadEmployeeImage(imageFileUri, getActivity(), baseUrl, userData, this.fileName.substring(this.fileName.lastIndexOf(".") + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = result;

		// View work must run on the main thread, so the response handling is posted to the main
		// looper.
		mainHandler.post(() -> handleUploadResponse(response));
		mainHandler.post(() -> onUploadFinished());
	}
	/**
	 * Runs on the main thread. An empty result fails in the JSONObject constructor and lands in
	 * the JSONException branch, which shows the generic error and clears the file name.
	 */
	private void handleUploadResponse(String result) {
		JSONObject obj = null;

		loadingImage.setVisibility(View.GONE);

		try {
			if(result != null && result.length() >= 0) {
				obj = new JSONObject(result);

				// On status "1" the returned fileName becomes supportDocument, which submit sends
				// and checks for the required attachment.
				if(obj.getString("status").equals("1"))
				{
					if(obj.has("fileName"))
						supportDocument = obj.getString("fileName");

					try {
						// Shows the server name without its first ten characters; a shorter name
						// throws and is only logged.
						pictureFileNameTxt.setText(supportDocument.substring(10));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
				{
					// On any other status the dialog text is the status field itself, and the
					// shown file name is cleared.
					dialog = new MessageDialog(getActivity(), obj.getString("status"), 2);
					dialog.show(getChildFragmentManager(), "pop");

					pictureFileNameTxt.setText("");
				}
			} else
			{
				dialog = new MessageDialog(getActivity(), "Error", 2);
				dialog.show(getChildFragmentManager(), "pop");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			if(isAdded())
			{
				dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
				dialog.show(getChildFragmentManager(), "pop");
			}

			pictureFileNameTxt.setText("");
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace();

				if (isAdded()) {
					dialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
					dialog.show(getChildFragmentManager(), "pop");
				}
			}
			catch (Exception ignored)
			{

			}
		}
	}

	/**
	 * Asks which attachments are required for attachment id 62; ArrayList.toString makes the query
	 * contain attachmentList=[62].
	 */
	public void loadAttachmentSettings()
	{
		ArrayList attachmentList=new ArrayList<Integer>();
		attachmentList.add(62);

		String path =	getResources().getString(R.string.language)+
				"&companyCode="+companyCode+
				"&branchCode="+branchCode+
				"&sharedKey="+sharedKey+
				"&employeeCode="+employeeCode+
				"&password="+employeePassword+
				"&sourceChannel="+AppConstants.platform+
				"&attachmentList="+attachmentList.toString()+
				"&return=2";

		String secretKey = AppUtils.generateRandomAlphanumeric();
		String encryptedRequest = AppUtils.encryptAes(path, secretKey);
		String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");
		// The callbacks use loadingImage and checkMandatoryPicture, which onCreateView assigns
		// after this call. Retrofit delivers enqueued callbacks later on the main thread, after
		// onCreateView has returned.
		ApiClient.createRoutes(getContext(), serverURL).getReqAttachmentsAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable error) {
				loadingImage.setVisibility(View.GONE);
				error.printStackTrace();
				if(!isAdded())
					return;
				try {
					dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					dialog.show(getChildFragmentManager(), "pop");
				} catch (Exception e2) {
					Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);

				try {
					JSONObject resobj=new JSONObject(response.body());

					// A response without key "62" throws, and the empty catch leaves
					// attachmentRequired at its previous value, so the document stays optional.
					attachmentRequired=resobj.get("62").toString();

					if(attachmentRequired.equals("1")) {
						checkMandatoryPicture.setVisibility(View.VISIBLE);
						uploadImageButton.setItAsMandatory(getActivity());
					}
					else
					{
						checkMandatoryPicture.setVisibility(View.INVISIBLE);
						uploadImageButton.setItAsSecondary(getActivity());
					}
				}
				catch(Exception e) { }
			}
		});
	}

	/**
	 * Builds the two gender options from translated strings, with the resource text as fallback.
	 * It makes the first sorted item the default so genderCode is set before any tap, then sizes
	 * the hidden list.
	 */
	public final void initGenderField() {
		Map<String, String> map = new HashMap<>();
		map.put("1", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_male), getResources().getString(R.string.male)));
		map.put("2", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_female), getResources().getString(R.string.female)));

		JSONObject object = new JSONObject(map);

		genderList = new JsonParser().parseSortedItems(object);
		genderTxt.setText(((JSONItem)genderList.get(0)).getValue());
		genderCode = ((JSONItem)genderList.get(0)).getKey();

		// Keys are "1" and "2", so the integer parse for the tag cannot fail here.
		genderTxt.setTag(Integer.parseInt(((JSONItem) genderList.get(0)).getKey()));
		LeaveActionAdapter adapter22 = new LeaveActionAdapter(genderList, getActivity(), true);

		genderListView.setAdapter(adapter22);
		genderListView.setVisibility(View.GONE);
		UserSettingsFragment.fitListViewHeight(adapter22, genderListView);

	}

	/**
	 * Load relationship options from the server.
	 */
	public final void loadRelationshipOptions() {

		// Same request as the relationship header, system code type 51 with getMandatory=1.
		String path = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&systemCodeType=51&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";

		String secretKey = AppUtils.generateRandomAlphanumeric();
		String encryptedRequest = AppUtils.encryptAes(path, secretKey);
		String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");

		ApiClient.createRoutes(getContext(), serverURL).getSystemCodeTypesAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable error) {
				loadingImage.setVisibility(View.GONE);
				error.printStackTrace();
				if (isAdded()) {
					try {
						dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
						dialog.show(getChildFragmentManager(), "pop");
					} catch (Exception e2) {
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);

				try {
					JSONObject object = new JSONObject(response.body());

					insuredList = new JsonParser().parseMixedItems(object);

					LeaveActionAdapter adapter = new LeaveActionAdapter(insuredList, getActivity(), true);
					relationshipsListView.setAdapter(adapter);
					fitListHeightMax5(adapter, relationshipsListView);
					// The first option becomes the default relationship. An empty list throws at
					// get(0); the catch leaves the field blank, but insuredList is already set, so
					// the header only toggles the empty list.
					relationshipsTxt.setText(((JSONItem) insuredList.get(0)).getValue());
					// transactionInternalType also receives the relationship key here; a later tap
					// in the wife list overwrites it.
					transactionInternalType = ((JSONItem) insuredList.get(0)).getKey();
					relationship = ((JSONItem) insuredList.get(0)).getKey();

					relationshipsTxt.setTag(Integer.parseInt(((JSONItem) insuredList.get(0)).getKey()));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rebuilds the gender list; the finally block attaches it and shows it even when building the
	 * list failed.
	 */
	public void loadGenderOptions(){

		try
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("1", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_male), getResources().getString(R.string.male)));
			map.put("2", LanguageManager.getInstance().translate(getResources().getString(R.string.dic_female), getResources().getString(R.string.female)));

			JSONObject object = new JSONObject(map);
			genderList = new JsonParser().parseSortedItems(object);
		}
		catch (Exception e)
		{
			// the list is shown even when building it failed
		}
		finally
		{
			LeaveActionAdapter adapter = new LeaveActionAdapter(genderList, getActivity(), true);

			genderListView.setAdapter(adapter);
			genderListView.setVisibility(View.VISIBLE);
			UserSettingsFragment.fitListViewHeight(adapter, genderListView);
		}
	}

	/**
	 * Resets the normal border once a required text becomes non-empty. The only constructor sets
	 * layout, and editText is never assigned, so callers must pass a non-null layout.
	 */
	public class RequiredFieldWatcher implements TextWatcher
	{
		public CustomTextView textView;
		public LinearLayout layout;
		public CustomEditTextView editText;

		public RequiredFieldWatcher(CustomTextView textView, LinearLayout layout)
		{
			this.textView = textView;
			this.layout = layout;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void afterTextChanged(Editable s)
		{
				if(s.toString().trim().length() > 0) {
					if(layout != null) {
						((ViewGroup) layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}
					else{
						editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}
				}
		}

	}

	/**
	 * Fetches nationality options for the path built by the header click. If parsing fails,
	 * nationalityList keeps its old value (null on the first load), so the next header tap
	 * requests again; the finally block still shows the list.
	 */
	public void loadNationalityOptions(String path){

		String secretKey = AppUtils.generateRandomAlphanumeric();
		String encryptedRequest = AppUtils.encryptAes(path, secretKey);
		String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		ApiClient.createRoutes(getContext(), serverURL).getSystemCodeTypesAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable error) {
				loadingImage.setVisibility(View.GONE);
				error.printStackTrace();
				if(!isAdded())
					return;
				try {
					dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					dialog.show(getChildFragmentManager(), "pop");
				} catch (Exception e2) {
					Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				// The views are not touched once the fragment is detached; the spinner above is
				// hidden before this check.
				if(!isAdded())
					return;

				try {
					JSONObject object = new JSONObject(response.body());

					nationalityList = new JsonParser().parseSortedItems(object);
				}
				catch (Exception e)
				{
					// the list is shown even when parsing failed
				}
				finally
				{
					LeaveActionAdapter adapter = new LeaveActionAdapter(nationalityList, getActivity(), true);

					nationalityListView.setAdapter(adapter);
					nationalityListView.setVisibility(View.VISIBLE);
					UserSettingsFragment.fitListViewHeight(adapter, nationalityListView);
				}
			}
		});
	}

	/**
	 * Same flow as loadNationalityOptions, filling religionList and religionListView; a failed
	 * parse leaves religionList null, so the next header tap fetches again.
	 */
	public void loadReligionOptions(String path)
	{

		String secretKey = AppUtils.generateRandomAlphanumeric();
		String encryptedRequest = AppUtils.encryptAes(path, secretKey);
		String serverURL = (String) sessionStore.getSettingsValues().get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		ApiClient.createRoutes(getContext(), serverURL).getSystemCodeTypesAPI(ParamEncoder.encode(secretKey), ParamEncoder.encode(secretKey), encryptedRequest, companyCode, serverURL).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable error) {
				loadingImage.setVisibility(View.GONE);
				error.printStackTrace();
				if(!isAdded())
					return;
				try {
					dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					dialog.show(getChildFragmentManager(), "pop");
				} catch (Exception e2) {
					Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				if(!isAdded())
					return;

				try {
					JSONObject object = new JSONObject(response.body());

					religionList = new JsonParser().parseSortedItems(object);
				}
				catch (Exception e)
				{
					// the list is shown even when parsing failed
				}
				finally
				{
					LeaveActionAdapter adapter = new LeaveActionAdapter(religionList, getActivity(), true);

					religionListView.setAdapter(adapter);
					religionListView.setVisibility(View.VISIBLE);
					UserSettingsFragment.fitListViewHeight(adapter, religionListView);
				}
			}
		});
	}
}
