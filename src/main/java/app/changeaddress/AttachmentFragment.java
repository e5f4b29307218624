/*
 * Runs the form for adding an employee attachment. The user picks a type from a server-loaded
 * list, captures or picks a file, enters dates, a document number and details, then submits. A
 * chosen file is uploaded first on a background thread. The name the server returns is kept in
 * attachFileName and later sent with the form as AttachedFile. Which fields are required comes
 * from stored settings, read once in onCreateView and again on each submit. Field texts, the type
 * id, the date parts and the camera URI are saved and restored across recreation, and both form
 * requests encrypt their parameter string with a fresh random key.
 */
package app.changeaddress;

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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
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
import com.fenrevan.android.mename.custom.DatePickerCallbacks.DateSetListener;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.base.BaseListFragment;
import app.adapter.LeaveActionAdapter;
import app.text.AppSettings;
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
import app.network2.ApiClient;
import app.network2.JsonParser;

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

import app.picker.FileSelectionListener;
import app.picker.ImagePicker;

public class AttachmentFragment extends BaseListFragment implements FileSelectionListener {

	/**
	 * Attachment type items, null until the first type request returns. The type field's click
	 * handler uses null to choose between loading the list and only toggling it.
	 */
	public ArrayList attachmentTypes;
	/**
	 * Display name of the last picked file. The file upload branch also takes its extension from
	 * the text after the last dot.
	 */
	public String fileName = "";
	/**
	 * Type tags passed to loadAttachmentAsync and compared in resolveAttachmentPath to choose the
	 * upload route.
	 */
	public String fileType = "file", imageType = "image";

	public String companyCode;
	public String branchCode;
	public String urlSettings;
	public String sharedKey;
	public String employeeCode;
	public String employeePassword;
	/**
	 * URI of the last camera capture. It is saved in onSaveInstanceState and read by
	 * onConfigurationChanged to rebuild the shown path.
	 */
	public Uri imageUri = null;
	public UserData userData;
	public ImagePicker imagePicker;
	public LocalStore preferenceStore;
	public CustomTextView attachTypeText, attachFileText, attachDateText,
			expireDateText;
	public MessageDialog dialog;
	public CustomEditTextView2 docNumEditText;
	public CustomEditTextView detailsEditText;
	public CustomButtonView submitButton, cancelButton;
	public String uploadImageValue;
	public CustomDatePicker datePicker;
	/**
	 * Name sent as AttachedFile on submit, set from the camera result, an upload result or a
	 * restore. An empty or blank value fails the required attach-file check.
	 */
	public String attachFileName = "";

	/**
	 * Set to false when a submit tap starts validating, and back to true on each path that stops
	 * before the request is sent.
	 */
	public boolean canSubmit = true;
	/**
	 * Permissions requested below Android 13; from 13 on, the media permission set is launched
	 * instead.
	 */
	public static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Registered as a field initializer, so the launcher exists before the fragment starts, as the
	 * activity result API requires. Its callback can only reopen the source dialog.
	 */
	public ActivityResultLauncher<String[]> permissionLauncher =
			registerForActivityResult(
					new ActivityResultContracts.RequestMultiplePermissions(),
					result -> handlePermissionResult(result) );

	/**
	 * Runs after the system permission prompt. The result map is not read: the granted state is
	 * checked again through hasPermissions for the set that fits the running API level, and the
	 * source dialog opens only when that check passes. A denial leaves the screen unchanged.
	 */
	private void handlePermissionResult(Map result) {


		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// android 13
			if (hasPermissions(mediaPermissions)) {
				showImageSourceDialog();
			}

		}
		// android 12-
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			if (hasPermissions(STORAGE_PERMISSIONS)) {
				showImageSourceDialog();
			}
		}

	}

	public static void noOp() {
	}

	/**
	 * Runs on the main thread with the upload response text. Status 1 stores the server file name
	 * and shows it. Any other status becomes the dialog text and clears the file label. Text that
	 * is not JSON, such as the empty string a failed upload leaves, falls into the JSON catch and
	 * shows the generic error.
	 */
	private void onUploadResult(String result) {

		loadingImage.setVisibility(View.GONE);
		try {
			if (result == null || result.length() < 0) {

				dialog = new MessageDialog(getActivity(),
						"Error", 2);
				dialog.show(
						getChildFragmentManager(),
						"pop");
			} else {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.getString("status").equals("1")) {
					dialog = new MessageDialog(getActivity(),
							jsonObject.getString("status"), 2);
					dialog.show(
							getChildFragmentManager(),
							"pop");
					attachFileText.setText("");
				} else {
					// Without a fileName key, the earlier attachFileName value is kept and shown.
					if (jsonObject.has("fileName")) {
						attachFileName = jsonObject.getString("fileName");
					}

					try {
						// Shows the server name from its eleventh character on. A name shorter
						// than ten characters throws here; the exception is caught and the label
						// keeps its previous text.
						attachFileText.setText(attachFileName.substring(10));

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dialog = new MessageDialog(getActivity(),
					R.string.unknownError, 2);
			dialog.show(
					getChildFragmentManager(),
					"pop");
			attachFileText.setText("");
		} catch (Exception e) {
			// Other failures show the generic error dialog; if showing it also throws, that second
			// error is dropped.
			try {
				e.printStackTrace();
				dialog = new MessageDialog(getActivity(),
						R.string.unknownError, 2);
				dialog.show(
						getChildFragmentManager(),
						"pop");
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs on the executor thread started by loadAttachmentAsync and reads the shared fileUri and
	 * fileName fields, so both must be set before the task starts. The upload call blocks. Its
	 * text result is posted to the main thread for onUploadResult. When no branch matches or the
	 * call throws, the posted result is the empty string.
	 */
	private void resolveAttachmentPath(String fileTypeValue, String sourceValue, String fileExtension) {
		// Created on the worker thread but bound to the main looper, so the posted result runs on
		// the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
		String result = "";
		try {
			// Camera captures go through the JPEG upload. Picked images take the gallery branch,
			// which receives the extension taken from the file name; other picked files the file branch.
			if (fileTypeValue.equals(imageType) && sourceValue.equals("camera")) {
				result = ImageUploader.uploadImageJpg(fileUri, getActivity(), urlSettings, userData, true);
			} else if (fileTypeValue.equals(imageType) && sourceValue.equals("gallery")) {
				result = ImageUploader.uploadImageWithFallback(fileUri, getActivity(), urlSettings, userData, false, fileExtension);
			} else if (fileTypeValue.equals(fileType)) {
				// The extension is the text after the last dot, so report.v2.pdf gives pdf. A name
				// with no dot gives the whole name, because lastIndexOf returns -1 and the
				// substring starts at 0.
				result = ImageUploader.uploadProfileImage(fileUri, getActivity(), urlSettings, userData, fileName.substring(fileName.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String finalResult = result;
		mainHandler.post(() -> onUploadResult(finalResult));
		mainHandler.post(AttachmentFragment::noOp);
	}

	public ImageView attachDateDropdownIcon;
	public ImageView expireDateDropdownIcon;
	public ImageView docNumMandatoryIcon, detailsMandatoryIcon,
			attachDateMandatoryIcon, attachFileMandatoryIcon,
			expireDateMandatoryIcon;
	/**
	 * Progress indicator for the file upload and the two form requests, hidden again in each of
	 * their result paths.
	 */
	public ImageView loadingImage;
	/**
	 * Parts of the chosen attach and expire dates, with zero-based months as DatePicker and
	 * Calendar use them. Submit compares these parts, not the displayed text. toYear stays 0 until
	 * an expire date is picked or restored.
	 */
	public int fromDay = 1, fromMonth = 1, fromYear = 2013;
	public int toDay = 1, toMonth = 1, toYear;

	/**
	 * Builds the date dialog for id 100 (attach date) or 150 (expire date). It starts at the date
	 * parsed from the matching field, or at today when that field is empty. Any other id returns
	 * null.
	 */
	public DialogFragment createDatePickerDialog(int id) {
		DialogFragment newFragment = null;
		Calendar calendar = Calendar.getInstance();
		switch (id) {
			case 100:
				if (!attachDateText.getText().toString().equals(""))
					calendar.setTime(AppUtils.parseDate(attachDateText
							.getText().toString()));
				newFragment = new DatePickerFragment(getActivity(),
						startDateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				break;
			case 150:
				if (!expireDateText.getText().toString().equals(""))
					calendar.setTime(AppUtils.parseDate(expireDateText
							.getText().toString()));
				newFragment = new DatePickerFragment(getActivity(),
						expireDateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				break;
		}
		return newFragment;
	}

	/**
	 * URI of the file the next upload sends. The camera result and onFileSelected set it before
	 * calling loadAttachmentAsync.
	 */
	public Uri fileUri;

	/**
	 * Receives the attach date from its dialog. It stores the parts for the submit comparison,
	 * writes the formatted date to the field and moves the custom picker to the same day.
	 */
	public final DateSetListener startDateListener = new DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			fromYear = year;
			fromMonth = monthOfYear;
			fromDay = dayOfMonth;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, fromYear);
			cal.set(Calendar.MONTH, fromMonth);
			cal.set(Calendar.DAY_OF_MONTH, fromDay);

			attachDateText = (CustomTextView) rootView
					.findViewById(R.id.attachment_dateTxt);
			attachDateText.setSaveFromParentEnabled(false);
			attachDateText.setSaveEnabled(true);
			attachDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
			datePicker.init(year, monthOfYear, dayOfMonth, null);

		}
	};

	/**
	 * Works like startDateListener, but for the expire date, filling the to-parts that submit
	 * compares against the attach date.
	 */
	public final DateSetListener expireDateListener = new DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			toYear = year;
			toMonth = monthOfYear;
			toDay = dayOfMonth;

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, toYear);
			cal.set(Calendar.MONTH, toMonth);
			cal.set(Calendar.DAY_OF_MONTH, toDay);
			String cal1 = DateFormatter.format(AppUtils.formatDate(cal));

			expireDateText = (CustomTextView) rootView
					.findViewById(R.id.expire_dateTxt);
			expireDateText.setSaveFromParentEnabled(false);
			expireDateText.setSaveEnabled(true);
			expireDateText.setText(cal1);
			datePicker.init(year, monthOfYear, dayOfMonth, null);

		}
	};

	/**
	 * Base-class callbacks this screen leaves empty.
	 */
	@Override
	public void onListLoaded(ArrayList items, boolean load, String message) {

	}

	@Override
	public void onTabSelected(int item){

	}

	@Override
	public void onRetry(){

	}

	/**
	 * Restores field texts after recreation. The text watchers were attached in onCreateView,
	 * which runs earlier, so each restored non-blank text also resets its field border and enables
	 * the submit button.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* restore saved state */
		if (savedInstanceState != null) {
			attachTypeText.setText(savedInstanceState
					.getString("attachTypeTxt"));
			// The type id lives in the view tag, which the view does not save, so it has its own
			// key. Submit parses this tag into the AttachmentType value.
			if (savedInstanceState.containsKey("attachTypeTag")) {
				attachTypeText.setTag(savedInstanceState.getInt("attachTypeTag"));
			}
			attachDateText.setText(savedInstanceState
					.getString("attachment_dateTxt"));
			expireDateText.setText(savedInstanceState
					.getString("expire_dateTxt"));
			detailsEditText.setText(savedInstanceState
					.getString("editText_details"));
			docNumEditText.setText(savedInstanceState
					.getString("cer_numTxt"));
			attachFileText.setText(savedInstanceState
					.getString("attach_file_Txt"));

			// attachFileName is restored from its own key, since the text view may show only part
			// of the server name.
			attachFileName = savedInstanceState
					.getString("attachFileName");
			// Missing keys read as 0. onSaveInstanceState writes all six parts, so a bundle it
			// produced has every key.
			fromDay = savedInstanceState.getInt("from_day");
			fromMonth = savedInstanceState.getInt("from_month");
			fromYear = savedInstanceState.getInt("from_year");

			toMonth = savedInstanceState.getInt("to_month");
			toYear = savedInstanceState.getInt("to_year");
			toDay = savedInstanceState.getInt("to_day");

			if (savedInstanceState.getString("imageUri") != null){
				imageUri = Uri.parse(savedInstanceState.getString(
						"imageUri"));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Handles the two request codes set in showImageSourceDialog: 100 for the camera capture and
	 * 200 for both pick options. The stored locale is applied first, before any text is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.applyStoredLocale(getActivity());

			/* open camera */
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			try {
				// The capture path is rebuilt from this folder and the name saved before the
				// camera started. The camera writes to the file given in EXTRA_OUTPUT rather than
				// returning the image in the intent.
				File imagesFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"MyCustomApp");
				if (!imagesFolder.exists()) {
					if (imagesFolder.mkdirs()) {
						// Directory created successfully
					} else {
						Logger.info(
								"MyCustomApp",
								"failed to create directory");
					}
				}
				File image = new File(imagesFolder.getPath()
						+ File.separator
						+ ImageUploader.getImageName(getActivity()));
				// When the file is not there, only a warning is logged and no upload starts.
				if (image.exists()) {
					imageUri = Uri.fromFile(image);
					fileUri = imageUri;
					try {
						// With no connection, a dialog is shown and neither the label nor
						// attachFileName changes.
						if (AppUtils.showNoInternetDialog(getActivity())) {
							return;
						}

						// The label and attachFileName both take the stored name from its tenth
						// character on. A later upload result that carries a fileName key replaces
						// attachFileName with the server name.
						attachFileText.setText(ImageUploader
								.getImageName(getActivity())
								.substring(9));
						attachFileName = ImageUploader
								.getImageName(getActivity())
								.substring(9);

						// Camera captures take the JPEG route in resolveAttachmentPath with a
						// fixed jpg extension.
						loadAttachmentAsync(imageType, "camera", "jpg");

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.warning(
							"IMAGE_URI",
							"File not found");
				}
			} catch (Exception e1) {
				try {
					e1.printStackTrace();
					Toast.makeText(getActivity(),
							"Error while capture image ",
							Toast.LENGTH_LONG).show();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		/* open other images */
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				Toast.makeText(getActivity(),
						"Error while load image ",
						Toast.LENGTH_LONG).show();
				return;
			}
			/* hand the picked file to the picker */
			try {
				Uri fileUri = data.getData();
				// The picked URI and the API level go to the picker. Any exception here is dropped
				// without a message.
				imagePicker.handleResult(fileUri, Build.VERSION.SDK_INT);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebuilds the file label and attachFileName from the local path of the last camera URI,
	 * replacing any server name stored before.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.info("onConfigurationChanged",
				"onConfigurationChanged");
		uploadImageValue = AppUtils.getFilePathFromUri(imageUri,
				getActivity());
		attachFileText.setText(uploadImageValue);
		attachFileName = uploadImageValue;
		Logger.info(
				"onConfigurationChanged",
				"uploadImageTextView_value = "
						+ uploadImageValue);
	}

	public Handler mainHandler;

	/**
	 * Inflates the form, reads connection and login values from local storage, applies the
	 * mandatory settings and wires the controls. The handlers set up here read the view fields
	 * assigned in this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle bundle) {

		rootView = (ViewGroup) inflater.inflate(
				R.layout.add_attachements, container,
				false);
		imagePicker = new ImagePicker(getActivity(), this, getActivity());

		loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
		attachFileText = (CustomTextView) rootView
				.findViewById(R.id.attach_file_Txt);
		docNumEditText = (CustomEditTextView2) rootView
				.findViewById(R.id.doc_numTxt);

		/* get values from preference */
		preferenceStore = new LocalStore(getActivity());
		// A null map leaves the connection fields null. They are then copied into userData and the
		// request strings as they are.
		HashMap hashMap = preferenceStore.getSettingsValues();
		if (hashMap != null) {
			companyCode = (String) hashMap.get("companyCode");
			branchCode = (String) hashMap.get("branchCode");
			urlSettings = (String) hashMap.get("urlSettings");
			sharedKey = (String) hashMap.get("sharedKey");
		}
		hashMap = preferenceStore.getLoginValues();
		if (hashMap != null) {
			employeeCode = (String) hashMap.get("employeeCode");
			employeePassword = (String) hashMap.get("employeePassword");
		}

		attachDateDropdownIcon = (ImageView) rootView
				.findViewById(R.id.dateImagedropdown);
		attachDateMandatoryIcon = (ImageView) rootView
				.findViewById(R.id.checkmandotoryDateAttach);
		expireDateDropdownIcon = (ImageView) rootView
				.findViewById(R.id.dropdownExpireDate);
		expireDateMandatoryIcon = (ImageView) rootView
				.findViewById(R.id.checkmandotoryExpiredate);
		docNumMandatoryIcon = (ImageView) rootView
				.findViewById(R.id.checkmandotoryDocNum);
		detailsMandatoryIcon = (ImageView) rootView
				.findViewById(R.id.checkmandatory_details);
		attachDateText = (CustomTextView) rootView
				.findViewById(R.id.attachment_dateTxt);
		attachFileMandatoryIcon = (ImageView) rootView
				.findViewById(R.id.check_mandatory_attachfile);

		CustomLinyearRoundImageSecondary attachDateLayout = (CustomLinyearRoundImageSecondary) rootView
				.findViewById(R.id.attachment_dateLinearLayout);
		CustomLinyearRoundImageSecondary expireLayout = (CustomLinyearRoundImageSecondary) rootView
				.findViewById(R.id.expireLinearLayout);

		// Settings under this key decide which fields are mandatory. Submit reads the same key
		// again, so the icons and the checks follow the same values.
		final AppSettings appSettings = SettingsStore.load(getActivity(), "1082");
		/* attach mandatory */
		if (appSettings.getPageSize() == 1) {
			attachDateLayout.setItAsMandatory(getActivity());
			attachDateMandatoryIcon.setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			Date todayDate = new Date();
			cal.setTime(todayDate);
			attachDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
		}

		/* expire mandatory */
		if (appSettings.getPageCount() == 1) {
			expireLayout.setItAsMandatory(getActivity());
			expireDateMandatoryIcon.setVisibility(View.VISIBLE);
		}

		/* doc num mandatory */
		if (appSettings.getPageIndex() == 1) {
			docNumMandatoryIcon.setVisibility(View.VISIBLE);
		}

		/* attach file mandatory */
		if (appSettings.isSoundEnabled()) {
			attachFileMandatoryIcon.setVisibility(View.VISIBLE);
		}

		/* details mandatory */
		if (appSettings.getTotalCount() == 1) {
			detailsMandatoryIcon.setVisibility(View.VISIBLE);
		}

		// Bundles the connection and login values passed to every ImageUploader call.
		userData = new UserData();
		userData.setUrl(urlSettings);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);

		datePicker = new CustomDatePicker(getActivity());

		attachDateText.setSaveFromParentEnabled(false);
		attachDateText.setSaveEnabled(true);
		attachDateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDatePickerDialog(100).show(
						getChildFragmentManager(),
						"startdate");
			}
		});

		expireDateText = (CustomTextView) rootView
				.findViewById(R.id.expire_dateTxt);
		expireDateText.setSaveFromParentEnabled(false);
		expireDateText.setSaveEnabled(true);
		expireLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createDatePickerDialog(150).show(
						getChildFragmentManager(),
						"expiredate");
			}
		});

		// A date dialog that was open during recreation comes back without this instance's
		// listener. Setting the listener again, by the tag used when the dialog was shown, lets a
		// date picked there reach this instance's fields.
		if (bundle != null) {
			DatePickerFragment fragmentDate1 = (DatePickerFragment) getChildFragmentManager()
					.findFragmentByTag(
							"startdate");
			if (fragmentDate1 != null) {
				fragmentDate1.setDateSetListener(startDateListener);
			}
		}

		if (bundle != null) {
			DatePickerFragment fragmentDate = (DatePickerFragment) getChildFragmentManager()
					.findFragmentByTag(
							"expiredate");
			if (fragmentDate != null) {
				fragmentDate.setDateSetListener(expireDateListener);
			}
		}

		final LinearLayout attachFileLayout = (LinearLayout) rootView
				.findViewById(R.id.attach_file_LinearLayout);

		attachFileLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From Android 6 on, the permission path runs first; older versions open the
				// source dialog directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermission(getActivity());
				} else {
					showImageSourceDialog();
				}

			}
		});

		/********************* attach type *******************************/
		final LinearLayout layout_attachmentType = (LinearLayout) rootView
				.findViewById(R.id.attachmentTypeLinearLayout);
		attachTypeText = (CustomTextView) rootView
				.findViewById(R.id.attachTypeTxt);
		/* set list */
		final ListView listview_attachmentType = (ListView) rootView
				.findViewById(R.id.listview_attachmentTypes);

		// Stops the parent from taking the touch stream, so the type list can scroll inside the
		// scrolling form. Returning false keeps normal list handling.
		listview_attachmentType.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		/* on item click listener */
		listview_attachmentType
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Values containing desc go through RequestJsonParser.getDesc. An empty
						// value becomes a single space, so the field still counts as filled. The
						// item key is parsed as an integer into the tag; a non-numeric key throws
						// NumberFormatException.
						String item = ((JSONItem) attachmentTypes.get(position)).getValue();
						if (item.contains("desc")) {
							item = RequestJsonParser.getDesc(item);
						}
						String employeeCodeText = item.equals("") ? " "
								: item;
						/* update textView value */
						attachTypeText.setText(employeeCodeText);
						/* set element key to Id */
						attachTypeText
								.setTag(Integer
										.parseInt(((JSONItem) attachmentTypes
												.get(position)).getKey()));
						/*
						 * hide list view
						 */
						listview_attachmentType.setVisibility(View.GONE);
					}
				});

		layout_attachmentType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no connection nothing loads or toggles. The first tap requests the type
				// list; once attachmentTypes is set, taps only show or hide the list.
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				if (attachmentTypes == null) {
					// The string starts with the language resource text, and loadAttachmentTypes
					// encrypts it whole.
					String parameters = getResources()
							.getString(R.string.language)
							+ "&employeeCode="
							+ employeeCode
							+ "&password="
							+ employeePassword
							+ "&companyCode="
							+ companyCode
							+ "&branchCode="
							+ branchCode
							+ "&sharedKey="
							+ sharedKey
							+ "&systemCodeType=52&sourceChannel="
							+ AppConstants.platform
							+ "&getMandatory=1&return=2";
					loadAttachmentTypes(parameters);
				} else {
					if (listview_attachmentType.getVisibility() == View.GONE) {
						listview_attachmentType
								.setVisibility(View.VISIBLE);
					} else {
						listview_attachmentType.setVisibility(View.GONE);
					}
				}
			}
		});

		detailsEditText = (CustomEditTextView) rootView
				.findViewById(R.id.editText_details);
		// Each watcher resets its field's border once the field holds text, and enables submit.
		// The attach file watcher is added on submit instead.
		attachTypeText
				.addTextChangedListener(new AttachmentTextWatcher(
						attachTypeText, layout_attachmentType));
		attachDateText
				.addTextChangedListener(new AttachmentTextWatcher(
						attachDateText, attachDateLayout));
		expireDateText
				.addTextChangedListener(new AttachmentTextWatcher(
						expireDateText, expireLayout));
		docNumEditText
				.addTextChangedListener(new AttachmentTextWatcher(
						docNumEditText, null));
		/* buttons listener */
		submitButton = (CustomButtonView) rootView
				.findViewById(R.id.submitButton);
		cancelButton = (CustomButtonView) rootView
				.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel returns to the previous back stack entry without sending anything.
				getFragmentManager().popBackStack();
			}
		});

		/* button onclick listener */
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A tap while a message dialog is visible is ignored, so one error cannot open a
				// second dialog.
				Boolean dialogShowing = false;
				if (dialog != null && dialog.isVisible()) {
					dialogShowing = true;
				}
				if (dialogShowing) {
					return;
				}
				canSubmit = false;
				// can becomes true when any required field is empty. The checks all run before it
				// is read, so every empty field gets the red border in the same tap.
				boolean can = false;
				/* check attach type */
				if (attachTypeText.getText().length() == 0) {
					((ViewGroup) layout_attachmentType
							.getParent())
							.setBackground(AppUtils.createBorderDrawable(
									getActivity()));
					can = true;
				} else {
					((ViewGroup) layout_attachmentType
							.getParent())
							.setBackground(getResources()
									.getDrawable(
											R.drawable.salary_year_border));
				}
				// The required-field settings are read again here. An exception anywhere in this
				// block marks the attach file field and counts as a missing field.
				try {
					AppSettings appSettings = SettingsStore.load(getActivity(),
							"1082");
					/* check attach filed */
					attachFileText.addTextChangedListener(
							new AttachmentTextWatcher(
									attachFileText,
									attachFileLayout));
					// The file check uses attachFileName, not the label text.
					if (attachFileName.trim().length() == 0) {
						((ViewGroup) attachFileLayout
								.getParent())
								.setBackground(AppUtils.createBorderDrawable(
										getActivity()));
						can = true;

					} else {
						((ViewGroup) attachFileLayout
								.getParent())
								.setBackground(getResources()
										.getDrawable(
												R.drawable.salary_year_border));
					}
					/* check attach date */
					if (appSettings.getPageSize() == 1) {
						attachDateText
								.addTextChangedListener(new AttachmentTextWatcher(
										attachDateText,
										attachDateLayout));
						if (attachDateText.length() == 0) {
							((ViewGroup) attachDateLayout
									.getParent())
									.setBackground(AppUtils.createBorderDrawable(
											getActivity()));
							can = true;
						} else {
							((ViewGroup) attachDateLayout
									.getParent())
									.setBackground(getResources()
											.getDrawable(
													R.drawable.salary_year_border));
						}
					}
					/* check expire */
					if (appSettings
							.getPageCount() == 1) {
						/* check expire date */
						expireDateText
								.addTextChangedListener(new AttachmentTextWatcher(
										expireDateText,
										expireLayout));
						if (expireDateText.length() == 0) {
							((ViewGroup) expireLayout
									.getParent())
									.setBackground(AppUtils.createBorderDrawable(
											getActivity()));
							can = true;
						} else {
							((ViewGroup) expireLayout
									.getParent())
									.setBackground(getResources()
											.getDrawable(
													R.drawable.salary_year_border));
						}
					}
					/* document num */
					if (appSettings.getPageIndex() == 1) {
						if (docNumEditText.length() == 0) {

							docNumEditText
									.setBackground(AppUtils.createBorderDrawable(
											getActivity()));
							can = true;
						} else {

							docNumEditText
									.setBackground(getResources()
											.getDrawable(
													R.drawable.salary_year_border));
						}
					}
					/* details */
					if (appSettings
							.getTotalCount() == 1) {
						if (detailsEditText.length() == 0) {

							detailsEditText
									.setBackground(AppUtils.createBorderDrawable(
											getActivity()));
							can = true;
						} else {

							detailsEditText
									.setBackground(getResources()
											.getDrawable(
													R.drawable.salary_year_border));
						}
					}

				} catch (Exception e) {
					/* mark the attach file field as invalid */
					attachFileLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
					can = true;
				}
				// On any missing field, the button is disabled until a watcher sees new text, and
				// one required-fields dialog is shown.
				if (can == true) {
					submitButton.setEnabled(false);
					dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
					dialog.show(getChildFragmentManager(), "pop");
					canSubmit = true;
					return;
				}

				// Despite its name, this variable holds the sanitized details text.
				String employeeCodeText = "";
				java.util.Calendar cal = java.util.Calendar.getInstance();
				Date todayDate = new Date();
				cal.setTime(todayDate);
				/*
				 * check date don't contains end date less than start date
				 */
				if (!expireDateText.getText().toString().equals("")
						&& !attachDateText.getText().toString()
						.equals("")) {
					/* build dates */
					java.util.Calendar cal1 = java.util.Calendar
							.getInstance();
					// The dates are compared only when both fields hold text, with zero-based
					// months in both calendars. Example: attach day 10 and expire day 5 in the
					// same month and year put cal1 before cal2, so the date error is shown.
					cal1.set(java.util.Calendar.YEAR, toYear);
					cal1.set(java.util.Calendar.MONTH, toMonth);
					cal1.set(java.util.Calendar.DAY_OF_MONTH, toDay);
					java.util.Calendar cal2 = java.util.Calendar
							.getInstance();
					cal2.set(java.util.Calendar.YEAR, fromYear);
					cal2.set(java.util.Calendar.MONTH, fromMonth);
					cal2.set(java.util.Calendar.DAY_OF_MONTH, fromDay);
					if (cal1.before(cal2)) {
						submitButton.setEnabled(false);
						dialog = new MessageDialog(getActivity(), R.string.dateError, 2);
						dialog.show(getChildFragmentManager(), "pop");
						canSubmit = true;
						return;
					}
				}

				// The connection check comes after validation, so offline taps still highlight
				// missing fields.
				if (AppUtils.showNoInternetDialog(getActivity())) {
					canSubmit = true;
					submitButton.setEnabled(false);
					return;
				}
				try {
					// If reading or sanitizing throws, the value reached so far is kept, at worst
					// the empty string.
					employeeCodeText = detailsEditText.getTextValue();
					employeeCodeText = TextSanitizer.sanitize(employeeCodeText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String attachFormatDate = null;
				String expireFormatDate = null;
				// Both dates are reformatted from their displayed text, so empty fields reach
				// DateFormatter as empty strings.
				attachFormatDate = DateFormatter.format(attachDateText.getText()
						.toString());
				expireFormatDate = DateFormatter.format(expireDateText.getText()
						.toString());

				// AttachmentType comes from the tag set on item click or restore. uploadAttachment
				// encrypts the whole string.
				String parameters = getResources().getString(
						R.string.language)
						+ "&companyCode="
						+ companyCode
						+ "&branchCode="
						+ branchCode
						+ "&sharedKey="
						+ sharedKey
						+ "&employeeCode="
						+ employeeCode
						+ "&password="
						+ employeePassword
						+ "&AttachmentDate="
						+ attachFormatDate
						+ "&ExpiresOn="
						+ expireFormatDate
						+ "&AttachmentType="
						+ Integer.parseInt(attachTypeText.getTag()
						.toString())
						+ "&Documentnumber="
						+ docNumEditText.getText()
						.toString()
						+ "&detail_address="
						+ employeeCodeText
						+ "&sourceChannel="
						+ AppConstants.platform
						+ "&AttachedFile=" + attachFileName + "&return=2";
				uploadAttachment(parameters);
			}
		});

		// Taps on the outer layout or the scroll area hide the type list and the keyboard.
		final View scrollView = rootView.findViewById(R.id.scroll);
		final View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		/* on click listener to hide the list if clicked outside */
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listview_attachmentType.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});

		scrollView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listview_attachmentType.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});


		// Base-class setup runs last, after the view fields in this method are assigned.
		onSetup();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mainHandler != null) mainHandler.removeCallbacks(null);
	}

	/**
	 * Request code 1 path: only the first grant result is checked before the source dialog opens.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   final String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			/* checkFor permission */
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showImageSourceDialog();
			}
		}
	}

	/**
	 * Saves the values onActivityCreated reads back under the same keys. The type tag and the
	 * image URI are saved only when set.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("attachTypeTxt", attachTypeText.getText()
				.toString());
		outState.putString("attachment_dateTxt", attachDateText.getText()
				.toString());
		outState.putString("expire_dateTxt", expireDateText
				.getText().toString());
		outState.putString("editText_details", detailsEditText.getText()
				.toString());
		outState.putString("cer_numTxt", docNumEditText.getText()
				.toString());
		outState.putString("attach_file_Txt", attachFileText.getText()
				.toString());
		outState.putString("attachFileName", attachFileName);
		if (attachTypeText.getTag() != null) {
			// Both places in this class that set the tag store an int, so the cast matches.
			outState.putInt("attachTypeTag", (Integer) attachTypeText.getTag());
		}

		outState.putInt("from_day", fromDay);
		outState.putInt("from_month", fromMonth);
		outState.putInt("from_year", fromYear);

		outState.putInt("to_month", toMonth);
		outState.putInt("to_year", toYear);
		outState.putInt("to_day", toDay);

		if (imageUri != null) {
			outState.putString("imageUri", imageUri.toString());

		}
	}

	/**
	 * Offers three sources: camera capture, any local openable content, or an image pick. The
	 * message and button labels come from AppUtils.getImageSourceLabel.
	 */
	public void showImageSourceDialog() {
		AlertDialog myalertDialog = null;

		myalertDialog =
				new AlertDialog.Builder(getActivity(),
						android.R.style.Theme_Holo_Light_Dialog)
						.setMessage(
								AppUtils.getImageSourceLabel(
										getActivity(), 1))
						.setPositiveButton(
								AppUtils.getImageSourceLabel(
										getActivity(), 2),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// A new random name is saved before the camera starts,
										// because onActivityResult rebuilds the capture path from
										// the stored name rather than from a field.
										File imagesFolder = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
												"MyCustomApp");
										if (!imagesFolder
												.exists()) {
											if (imagesFolder.mkdirs()) {
												// Directory created successfully
											} else {
												Logger.info(
														"MyCustomApp",
														"failed to create directory");
											}
										}
										/* get image name */
										String imageName = "MenaMe_"
												+ AppUtils
												.generateRandomString()
												+ ".jpg";

										ImageUploader
												.saveImageName(
														getActivity(),
														imageName);
										File image = new File(
												imagesFolder.getPath()
														+ File.separator
														+ imageName);
										Intent cameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);

										// The camera receives a content URI from FileProvider. Its
										// authority is the package name plus .provider and has to
										// match the provider the app declares.
										cameraIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												FileProvider
														.getUriForFile(
																getActivity(),
																getActivity().getApplicationContext().getPackageName() + ".provider",
																image));

										cameraIntent
												.putExtra(
														"android.intent.extra.screenOrientation",
														ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
										startActivityForResult(cameraIntent,
												100);
									}
								})
						.setNegativeButton(
								AppUtils.getImageSourceLabel(
										getActivity(), 3),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);
										// Accepts any MIME type, limited to openable local
										// content. The result arrives under code 200.
										intent.setType("*/*");
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										intent.putExtra(
												Intent.EXTRA_LOCAL_ONLY, true);
										startActivityForResult(intent, 200);
									}
								})
						.setNeutralButton(
								AppUtils.getImageSourceLabel(
										getActivity(), 4),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										// Images only, through a chooser. It shares code 200 with
										// the previous option, so both land in the same result
										// branch.
										intent.setType("image/*");
										startActivityForResult(
												Intent.createChooser(
														intent,
														AppUtils.getImageSourceLabel(
																getActivity(),
																5)), 200);
									}

								}).show();

		// Styling is applied after show() has created the dialog.
		AppUtils.styleDialog(myalertDialog, getActivity());
	}

	/**
	 * Runs the upload on a background thread; the result is handled on the
	 * main thread.
	 */
	public void loadAttachmentAsync(final String fileTypeValue,
									final String sourceValue, final String fileExtension) {
		loadingImage.setVisibility(View.VISIBLE);
		// Creates a new single-thread executor for each call. shutdown right after execute lets
		// the queued upload finish and then ends the thread.
		ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
		uploadExecutor.execute( () -> resolveAttachmentPath(fileTypeValue, sourceValue, fileExtension));
		uploadExecutor.shutdown();
	}

	/**
	 * Below Android 13, the prompt opens only when neither storage permission is granted. From 13
	 * on, it opens only when none of the three media permissions is granted. If any one of them is
	 * already granted, the source dialog opens directly.
	 */
	public void requestStoragePermission(Activity activity) {
		int sdkInt = Build.VERSION.SDK_INT;
		if (sdkInt < Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Do something for android  sdk 12-

			permissionLauncher.launch(STORAGE_PERMISSIONS);

		} else if (sdkInt >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
			// android  sdk 13  permission request
			permissionLauncher.launch(mediaPermissions);


		} else {
			/* a permission is already granted */
			showImageSourceDialog();
		}
	}


	/**
	 * Called with the local path of a picked file. It builds fileUri and fileName, shows the name
	 * and starts the upload, with the upload type chosen by the image test below.
	 */
	@Override
	public void onFileSelected(String path, boolean isCamera,
									 boolean isNew, boolean isChanged, String id) {
		try {
			/* get image uri from path */
			File image = new File(path);
			fileUri =  Uri.fromFile(image);
			/*************** update text view ***************/
			fileName = AppUtils.getFileNameFromPath(getActivity(),
					fileUri);
			attachFileText.setText((fileName));

			// The extension is the last dot-separated part, so photo.backup.png gives png. A name
			// with no dot gives the whole name.
			String[] temp = fileName.split("\\.");
			String extension = temp[temp.length - 1];
			Logger.debug("extension", extension);
			if (AppUtils.showNoInternetDialog(getActivity())) {
				return;
			}

			// The image test looks for the extensions anywhere in the name, not only at the end.
			// Both calls pass "gallery"; resolveAttachmentPath picks the image or file branch by the
			// type passed.
			if (!fileName.toLowerCase().contains(".png") &&
					!fileName.toLowerCase().contains(".jpg") &&
					!fileName.toLowerCase().contains("jpeg") &&
					!fileName.toLowerCase().contains("bmp") &&
					!fileName.toLowerCase().contains("gif")) {
				/* upload file */
				loadAttachmentAsync(fileType, "gallery", extension);
			} else {
				/* upload image */
				loadAttachmentAsync(imageType, "gallery", extension);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the submitted form. A random key encrypts the parameter string, the key is passed
	 * encoded in the first two arguments, and the base URL is read again from storage. Status 1
	 * shows the server message in dialog type 14 and status 0 in type 2; any other status shows
	 * nothing.
	 */
	public void uploadAttachment(String block) {
		String key = AppUtils.generateRandomAlphanumeric();
		String decArgs = AppUtils.encryptAes(block, key);
		HashMap<String, String> baseUrl = preferenceStore.getSettingsValues();
		String url = baseUrl.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		Call api = ApiClient.createRoutes(getContext(), url).addAttachmentRequestAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), decArgs, companyCode, url);
		api.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, Throwable error) {
				loadingImage.setVisibility(View.GONE);
				dialog = new MessageDialog(getActivity(),
						getString(R.string.unknownError), 2);
				dialog.show(getChildFragmentManager(),
						"pop");
				error.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) {
				loadingImage.setVisibility(View.GONE);
				try {

					// A body that is missing, is not JSON, or lacks the message or status key
					// lands in the catch and shows the generic error.
					String result = (String) response.body();
					Logger.debug("result", result);
					JSONObject outer = new JSONObject(result);
					String returnedMsg = outer.getString("message");
					String statusCode = outer.getString("status");
					/* success */
					if (statusCode != null && statusCode.equals("1")) {
						dialog = new MessageDialog(getActivity(), returnedMsg, 14);
						dialog.show(getChildFragmentManager(),
								"pop");
					} else if (statusCode != null && statusCode.equals("0")) {
						/* failed */
						dialog = new MessageDialog(getActivity(), returnedMsg + "", 2);
						dialog.show(getChildFragmentManager(),
								"pop");

					}
				} catch (Exception e) {
					/* parsing Exception */
					dialog = new MessageDialog(getActivity(),
							getString(R.string.unknownError), 2);
					dialog.show(getChildFragmentManager(),
							"pop");
					e.printStackTrace();
					return;
				}

			}
		});

	}

	/**
	 * Fetches attachment types using the same key and encryption steps as uploadAttachment. A
	 * network failure only hides the spinner, leaving attachmentTypes null so the next tap
	 * retries.
	 */
	public final void loadAttachmentTypes(String params) {
		String key = AppUtils.generateRandomAlphanumeric();
		String decArgs = AppUtils.encryptAes(params, key);
		HashMap<String, String> baseUrl = preferenceStore.getSettingsValues();
		String url = baseUrl.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		Call api = ApiClient.createRoutes(getContext(), url).getAttachmentPermissionAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), decArgs, companyCode, url);
		api.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, Throwable error) {
				loadingImage.setVisibility(View.GONE);
				error.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) {
				loadingImage.setVisibility(View.GONE);
				try {
					JSONObject jsonObject = new JSONObject((String) response.body());
					// Parsed items replace the list. A parse failure leaves an empty list, after
					// which taps only toggle that empty list.
					attachmentTypes = new JsonParser().parseSortedItems(jsonObject);
				} catch (Exception e) {
					attachmentTypes = new ArrayList<JSONItem>();
				} finally {
					/* set adapter */
					ListView listview_attachmentType = (ListView) rootView
							.findViewById(R.id.listview_attachmentTypes);
					// The adapter is set in finally, so the list is filled and its visibility
					// toggled on both outcomes, just as a later tap would toggle it.
					LeaveActionAdapter adapter = new LeaveActionAdapter(
							attachmentTypes, getActivity(), true);
					listview_attachmentType.setAdapter(adapter);
					fitListHeightMax5(adapter,
							listview_attachmentType);
					if (listview_attachmentType.getVisibility() == View.GONE) {
						listview_attachmentType
								.setVisibility(View.VISIBLE);
					} else {
						listview_attachmentType
								.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * Picker close callback, left empty on this screen.
	 */
	@Override
	public void onPickerClosed() {

	}

	/**
	 * Clears a field's red border once it holds non-blank text and re-enables submit. Clearing the
	 * text does not mark the field again.
	 */
	public class AttachmentTextWatcher implements TextWatcher {
		public CustomTextView textView;
		public CustomEditTextView2 editText;
		public final LinearLayout container;

		public AttachmentTextWatcher(CustomTextView view,
									  LinearLayout container) {
			textView = view;
			this.container = container;
		}

		/**
		 * With a null container, the edit text's own background is reset, as for the document
		 * number. Otherwise the container's parent carries the border.
		 */
		public AttachmentTextWatcher(CustomEditTextView2 view,
									  LinearLayout container) {
			editText = view;
			this.container = container;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank text, such as only spaces, leaves the border and the button as they are.
			if (s.toString().trim().length() > 0) {
			    if (container != null) {
					((ViewGroup) container.getParent())
							.setBackground(getResources().getDrawable(
									R.drawable.salary_year_border));
				} else {
					editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				}

				/* enable submit Button */
				submitButton.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

	}

}
