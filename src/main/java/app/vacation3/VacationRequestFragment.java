/*
 * A screen for requesting a vacation: the user picks a vacation type, from, to and resume dates, a
 * phone number, a place, a reason, checkbox options and an optional attachment, then submits
 * everything as one encrypted request. onCreateView reads the saved settings and login into fields
 * and a UserData, wires up the views and loads the checkbox options. Picking a type or a date
 * calls fetchVacationSummary, which fills in the resume date and the document-mandatory flag. An
 * attachment goes from the chooser dialog through onActivityResult or onFileSelected to a
 * background upload, whose result is posted back to the main thread and kept in supportDocuments.
 * The submit button checks every field, then the date order, before it sends the request;
 * transactionType, the three calendars, selectedVacation, supportDocuments and activeDialog are
 * the state these steps share.
 */
package app.vacation3;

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
import android.graphics.Typeface;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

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

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.MandatoryFields;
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
import app.vacation.JsonItemComparator;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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

public class VacationRequestFragment extends BaseListFragment implements
		View.OnTouchListener,
		FileSelectionListener {

	/**
	 * Tag compared with equals in processSelectedImage to send the upload to the camera or gallery
	 * image routines rather than the document routine.
	 */
	public String imageType = "image";

	/**
	 * Tag that makes processSelectedImage use ImageUploader.uploadDocument for anything that is
	 * not recognised as an image.
	 */
	public String fileType = "file";

	/**
	 * Key of the chosen vacation type item; it stays null until a type is picked, and
	 * fetchVacationSummary returns early while it is null. It is sent as transactionInternalType
	 * and is kept across recreation through the saved state.
	 */
	public String transactionType;

	public CustomLinyearRoundImageSecondary uploadImageLayout;

	public CustomEditTextView2 locationInput;

	public CustomEditTextView2 phoneInput;

	public CustomTextView vacationTypeText;

	public CustomTextView fromDateView;

	public CustomTextView toDateView;

	public CustomTextView resumeDateView;

	public CustomTextView uploadImageText;

	public CustomEditTextView reasonInput;

	public CustomLinyearRoundImageSecondary phoneRoundImage;

	public CustomButtonView submitButton;

	public RadioButton defaultRadio;

	public RadioButton customizeRadio;

	/**
	 * File name returned by the upload server after a successful upload; an empty value means
	 * nothing is attached. Submit checks this value, not the label text, when an attachment is
	 * mandatory, and sends it as Support_documents.
	 */
	public String supportDocuments = "";

	public ImageView reasonCheckIcon;

	/**
	 * JSONItem list behind vacationTypeList. While it is null, tapping the type row fetches it
	 * from the server; once it is set, even to an empty list, taps only show or hide the list. It
	 * is kept in the saved state as a Serializable.
	 */
	public ArrayList vacationSystemCodes;

	public ListView vacationTypeList;

	/**
	 * Options parsed by loadCheckboxOptions; they are sorted, then each becomes one checkbox row.
	 */
	public ArrayList optionItems;

	/**
	 * One CheckBox per option, in the same order as the rows added; submit reads the tags of the
	 * checked ones.
	 */
	public ArrayList selectedOptions;

	public ArrayList employeeTeamList;

	public ImageView attachCheckIcon;

	public ImageView phoneCheckIcon;

	public ImageView phoneIcon;

	public ImageView attachmentImage;

	public ImagePicker imageUploadHelper;

	/**
	 * The day, month and year parts are set by the date listeners and kept in the saved state;
	 * validation and the requests use calendars parsed from the date text views instead of these
	 * ints.
	 */
	public int fromDay = 1;

	public int fromMonth = 1;

	public int fromYear = 2019;

	public int toDay = 1;

	public int toMonth = 1;

	public int toYear;

	public int resumeDay = 1;

	public int resumeMonth = 1;

	public int resumeYear;

	public String companyCode;

	public String branchCode;

	/**
	 * Base server address used by the upload calls through userData; the network calls re-read the
	 * same setting from sessionStore.
	 */
	public String urlSettings;

	public String sharedKey;

	public String employeeCode;

	public String employeePassword;

	public LocalStore sessionStore;

	public UserLogin userLogin;

	public UserData userData;

	public String uploadImageName;

	/**
	 * URI of the last camera image; it is kept across recreation and is used by
	 * onConfigurationChanged to show the image path.
	 */
	public Uri imageUri = null;

	/**
	 * URI that the next upload reads; it is set by the camera result or by onFileSelected just
	 * before startImageUpload.
	 */
	public Uri pendingUri;

	/**
	 * Cleared when a submit attempt starts and set again on every path that stops the attempt or
	 * shows a submit error.
	 */
	public boolean canSubmit = true;

	/**
	 * fromCalendar and toCalendar feed the dates in fetchVacationSummary; resumeCalendar must
	 * already exist when a summary arrives, because the response only sets its time in place.
	 */
	public Calendar fromCalendar;

	public Calendar toCalendar;

	public Calendar resumeCalendar;

	public CustomDatePicker datePicker;

	public ImageView loadingView;

	/**
	 * The most recent MessageDialog; submit taps do nothing while it is visible.
	 */
	public MessageDialog activeDialog;

	public String errorMessage = "";

	/**
	 * Taken from the selected type; either this flag or documentMandatory makes the attachment
	 * required, both for the icons in refreshMandatoryIcons and for the submit check.
	 */
	public boolean attachmentRequired = false;

	public boolean documentMandatory = false;

	/**
	 * Main-looper handler, created again for each upload, that carries the upload result back to
	 * the UI thread.
	 */
	public Handler handler;

	// Start DatePicker listeners

	public DatePickerCallbacks.DateSetListener fromDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months count from zero, so one is added for the text; picking 5 March
			// 2024 arrives as month 2 and first shows "5/3/2024".
			fromYear = year;
			fromMonth = month;
			fromDay = day;
			fromDateView.setText(day + "/" + (month + 1) + "/" + year);

			// A new calendar is built from the text just set and the text is then rewritten in the
			// display format, so the view and fromCalendar agree before the summary request reads
			// them.
			fromCalendar = Calendar.getInstance();
			fromCalendar.setTime(AppUtils.parseDate(fromDateView.getText().toString()));
			fromDateView.setText(DateFormatter.format(AppUtils.formatDate(fromCalendar)));

			// The summary is refreshed on every from date change; it returns early if no to date
			// or type has been chosen yet.
			fetchVacationSummary();

		}
	};

	public DatePickerCallbacks.DateSetListener toDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Same zero-based month handling as the from date listener.
			toYear = year;
			toMonth = month;
			toDay = day;
			toDateView.setText(day + "/" + (month + 1) + "/" + year);

			Calendar date = Calendar.getInstance(); // Get Current Date
			Date currentDate = new Date();
			date.setTime(currentDate);

			// fromCalendar is rebuilt from its text here as well, so the summary has a from date
			// even when the user kept the default from date and the from listener never ran.
			fromCalendar = Calendar.getInstance();
			fromCalendar.setTime(AppUtils.parseDate(fromDateView.getText().toString()));

			toCalendar = Calendar.getInstance();
			toCalendar.setTime(AppUtils.parseDate(toDateView.getText().toString()));
			toDateView.setText(DateFormatter.format(AppUtils.formatDate(toCalendar)));

			// A new resumeCalendar is made here because the summary response only sets its time
			// on the existing instance.
			resumeCalendar = Calendar.getInstance();

			fetchVacationSummary();

		}
	};

	/**
	 * Only attached through createDatePicker(300) or when a restored resume picker is found;
	 * unlike the other two listeners it does not refresh the summary.
	 */
	public DatePickerCallbacks.DateSetListener resumeDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			resumeYear = year;
			resumeMonth = month;
			resumeDay = day;
			resumeDateView.setText(day + "/" + (month + 1) + "/" + year);

			datePicker.init(year, month, day, null); // Initialise the date picker to the selected date

			// The chosen resume date replaces any resume date that came from a summary response.
			resumeCalendar = Calendar.getInstance();
			resumeCalendar.setTime(AppUtils.parseDate(resumeDateView.getText().toString()));
			resumeDateView.setText(DateFormatter.format(AppUtils.formatDate(resumeCalendar)));
		}
	};

	/**
	 * Permissions requested on devices below API 33; from API 33 the media permissions are used
	 * instead.
	 */
	public static String storagePermissions[] = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	// Register for activity result
	public ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
			result -> {
				// Handle the permission result
				onPermissionResult(result);
			});

	/**
	 * Called with the grant map after the system permission prompt. It checks again, by API level,
	 * whether the right permission set is now granted and opens the image source dialog only then;
	 * if the user refused, nothing happens.
	 */
	private void onPermissionResult(Map result) {
		// Handle the result when the user responds to the permission request
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= 33) {
			if (hasPermissions(mediaPermissions)) {
				showImagePickerDialog();
			}
		}
		else {
			if (hasPermissions(storagePermissions)) {
				showImagePickerDialog();
			}
		}


	}

	/**
	 * Empty hook that is posted after each upload result, so it runs after handleUploadResponse on
	 * the main thread.
	 */
	public static void onUploadFinished() {

	}

	/**
	 * Runs on the main thread with the raw upload reply. A status of "1" keeps the returned
	 * fileName in supportDocuments and shows it. Any other status is shown in a dialog and clears
	 * the label. A null reply shows a plain error dialog. A reply that is not JSON, including the
	 * empty string left after a failed upload, raises JSONException and shows the unknown error
	 * dialog.
	 */
	private void handleUploadResponse(String response) {

		// The spinner is hidden before any parsing, so every path, failures included, ends the
		// loading state started in startImageUpload.
		loadingView.setVisibility(View.GONE);

		try {
			if (response != null && response.length() >= 0) {
				JSONObject datas = new JSONObject(response);
				String savedPassword = datas.getString("status");

				if (savedPassword.equals("1")) {

					// If the reply has no fileName, supportDocuments keeps its earlier value,
					// which may still be empty.
					if (datas.has("fileName")) {
						supportDocuments = datas.getString("fileName");
					}

					try {

						// Drops the first ten characters of the stored name; for example
						// "0123456789report.pdf" shows as "report.pdf". A name shorter than ten
						// characters throws, which is caught here, and the label then keeps its
						// earlier text.
						uploadImageText.setText(supportDocuments.substring(10));

					} catch (Exception e) {
						e.printStackTrace();
					}

					
				} else {
					activeDialog = new MessageDialog(getActivity(), datas.getString("status"), 2);
					activeDialog.show(getChildFragmentManager(), "pop");
					uploadImageText.setText("");
				}

				
			} else {
				activeDialog = new MessageDialog(getActivity(), "Error", 2);
				activeDialog.show(getChildFragmentManager(), "pop");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The dialog needs the fragment to be attached, since it is shown through the child
			// fragment manager.
			if (isAdded()) {
				activeDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
				activeDialog.show(getChildFragmentManager(), "pop");

			}
			uploadImageText.setText("");
		} catch (Exception e) {
			// The fallback dialog is wrapped again because showing it can itself throw when the
			// fragment is no longer attached; that second failure is ignored.
			try {
				e.printStackTrace();

				activeDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
				activeDialog.show(getChildFragmentManager(), "pop");
			} catch (Exception ex) {
			}

		}
		

		
	}

	/**
	 * Runs on the executor thread started by startImageUpload. It picks the upload call from the
	 * type and flag: image with "camera", image with "gallery" (passing the extension it was
	 * given), or file, which takes the text after the last dot of fileExtension, so "a.report.pdf"
	 * gives "pdf" and a name with no dot is passed whole. An exception leaves the reply as "".
	 */
	private void processSelectedImage(String paramspng, String flag, String newfileExtension) {
		// Bound to the main looper, so the posted work runs on the UI thread whatever thread calls
		// this.
		handler = new Handler(Looper.getMainLooper());
		String response = "";

		try {
			if (paramspng.equals(imageType) && flag.equals("camera")) {
				response = ImageUploader.uploadCameraImage(pendingUri, getActivity(), urlSettings, userData, true);
			} else if (paramspng.equals(imageType) && flag.equals("gallery")) {
				response = ImageUploader.uploadGalleryImage(pendingUri, getActivity(), urlSettings, userData, false, newfileExtension);

			} else if (paramspng.equals(fileType)) {
				response = ImageUploader.uploadDocument(pendingUri, getActivity(), urlSettings, userData,
						fileExtension.substring(fileExtension.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Copied into an effectively final local so the lambda below can capture it.
		String uploadResponse = response;
		handler.post(() -> handleUploadResponse(uploadResponse));

		// Posted after the result handler on the same looper, so it always runs second.
		handler.post(() -> onUploadFinished());

	}

	/**
	 * Holds the display name of the file chosen in onFileSelected, as returned by
	 * AppUtils.getFileNameFromPath; the document upload takes its extension from it.
	 */
	public String fileExtension = "";
	/**
	 * Shows the spinner and runs the upload on a new single-thread executor; handleUploadResponse
	 * hides the spinner again. Calling shutdown right after execute still lets the queued upload
	 * finish, and it lets the thread end afterwards.
	 */
	public void startImageUpload(String paramspng, String flag, String newfileExtension) {
		loadingView.setVisibility(View.VISIBLE);
		ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();
		uploadExecutor.execute(() -> processSelectedImage(paramspng, flag, newfileExtension));
		uploadExecutor.shutdown();
	}

	/**
	 * Below API 33 it launches the storage permission request only when both storage permissions
	 * are denied; if either one is granted, the image source dialog opens at once. From API 33 the
	 * same applies to the three media permissions: the request is launched only when all three are
	 * denied.
	 */
	public void requestStoragePermission(Activity activity) {
		int currentapiVersion = Build.VERSION.SDK_INT;

		if (currentapiVersion < 33) {
			if (
					ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							&&
							ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
			) {
				permissionLauncher.launch(storagePermissions);

			} else {
				showImagePickerDialog();
			}


		} else {
			if (
					ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
							ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
			) {
				permissionLauncher.launch(mediaPermissions);

			} else {
				showImagePickerDialog();
			}

		}
	}

	/**
	 * Mandatory-field rules parsed from the chosen type's value; it stays null until a type is
	 * picked, and the notes, phone and attachment checks read it.
	 */
	public MandatoryFields selectedVacation;

	/**
	 * Called when all the Compound View's fields
	 * has been Populated and it is now a Good
	 * place to work with the Saved States from From
	 * the OnSaveInstanceState Call Back
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle save) {

		// The views already exist at this point because onCreateView has run, so the restored text
		// can be set on them; each setText also fires the RequiredFieldWatcher on that view.
		super.onActivityCreated(save);

		/**
		 * Restoring in saved UI State on Configuration
		 * Changes such as Rotating the Screen here if there
		 * is there is any saved Instances to prevent data lose
		 * and to reduce unwanted calls to the Server again
		 */
		if (save != null) {
			vacationTypeText.setText(save.getString("vacationTypeTxt"));
			fromDateView.setText(save.getString("fromDateTextView"));
			toDateView.setText(save.getString("toDateTextView"));
			resumeDateView.setText(save.getString("resumeDateTextView"));
			phoneInput.setText(save.getString("phoneTextView"));
			locationInput.setText(save.getString("placeTextView"));
			reasonInput.setText(save.getString("reasonEdTextView"));
			uploadImageText.setText(save.getString("uploadImageTextView"));

			// transactionType is restored so that date changes after a rotation can still fetch
			// the summary.
			transactionType = save.getString("transactionInternalType");

			// Only the date parts are restored, not the calendars; submit and the to date listener
			// rebuild the calendars from the restored text.
			fromDay = save.getInt("from_day");
			fromMonth = save.getInt("from_month");
			fromYear = save.getInt("from_year");

			toDay = save.getInt("to_day");
			toMonth = save.getInt("to_month");
			toYear = save.getInt("to_year");

			resumeDay = save.getInt("resume_day");
			resumeMonth = save.getInt("resume_month");
			resumeYear = save.getInt("resume_year");

			// The URI is only in the bundle when one existed, because onSaveInstanceState writes
			// it only when it is not null.
			if (save.getString("imageUri") != null) {
				imageUri = Uri.parse(save.getString("imageUri"));
			}

			/**
			 * Re-populate the vacation type list from the
			 * saved vacation system codes
			 */

			if (save.containsKey("vacationSystemCodes")) {
				// A restored list is put straight into a new adapter, so reopening the type row
				// does not ask the server again.
				vacationSystemCodes = (ArrayList) save.getSerializable("vacationSystemCodes");
				LeaveActionAdapter subordinateLeaveAdapter = null;
				subordinateLeaveAdapter = new LeaveActionAdapter(vacationSystemCodes, getActivity(), true);
				vacationTypeList.setAdapter(subordinateLeaveAdapter);

				fitListHeightMax5(subordinateLeaveAdapter, vacationTypeList);

			}

		}

		// Tapping the background or the scroll area hides the soft keyboard.
		View rlLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View rlScLayout = rootView.findViewById(R.id.scroll);

		rlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppUtils.hideKeyboard(getActivity());

			}
		});

		rlScLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AppUtils.hideKeyboard(getActivity());

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The stored language is applied again first, because returning from the camera or a
		// picker activity can bring back the device locale.
		AppUtils.applyStoredLocale(getActivity());

		/**
		 * Check if the Result Call Back came from the Camera Activity
		 * And that it was Successful.
		 */

		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			try {
				// This must be the same directory that showImagePickerDialog gave the camera,
				// since the image file is looked up here again by path.
				File mediaStorageDir = new File(
						getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"MyCustomApp");

				// Create the directory if it doesn't exist
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						Logger.info("MyCustomApp", "failed to create directory");
					}
				}

				// Reference the image file within the directory
				File imageFile = new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

				if (imageFile.exists()) {
					// File exists, construct the URI
					imageUri = Uri.fromFile(imageFile);
					pendingUri = imageUri;
					// Proceed with further processing

					try {

						// When the no-internet dialog is shown, nothing is uploaded and the label
						// is left unchanged.
						if (AppUtils.showNoInternetDialog(getActivity())) {
							return;
						}

						// Shows the saved name from its eleventh character on, in the same way
						// handleUploadResponse shows the server name, then uploads it as a camera
						// image with the "jpg" extension.
						uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
						startImageUpload(imageType, "camera", "jpg");

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// File doesn't exist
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
		} if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			// A picker result without data cannot give a URI, so only a toast is shown.
			if (data == null) {
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				return;
			} else {

				/**
				 * Hand the picked file over to the picker helper
				 */
				try {

					// The picked URI goes to the helper, which was created with this fragment as
					// its FileSelectionListener; the upload itself starts in onFileSelected.
					imageUploadHelper.handlePickedUri(data.getData(), Build.VERSION.SDK_INT);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				}

			}
		}

	}

	/**
	 * Method Called when Ever some Property in The Configuration
	 * Has Changed such as the Local Change of the Screen Rotation
	 */

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {

		// Only runs when the activity handles configuration changes itself; the label view is
		// looked up again and set to the local path of the last camera image.
		super.onConfigurationChanged(newConfig);

		/**
		 * Fetching the Local Path of the Picked Image
		 */

		uploadImageName = AppUtils.getFilePathFromUri(imageUri, getActivity());

		uploadImageText = rootView.findViewById(R.id.uoloadImageTxt);

		uploadImageText.setText(uploadImageName);

	}

	@Override
	public void onCreate(Bundle save) {

		super.onCreate(save);
		// Loads the login bean as soon as the fragment is created, before any views exist.
		userLogin = AppUtils.getUserLogin(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Builds every view and listener, reads the saved server settings and login, and starts
		// loading the checkbox options. The order matters: loadingView and sessionStore must be
		// assigned before loadDefaultOptions runs at the end.
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_compound_vacation_layout, container, false);

		// The helper gets this fragment as its FileSelectionListener, and onFileSelected receives
		// what it picks.
		imageUploadHelper = new ImagePicker(getActivity(), this, getActivity());



		vacationTypeList = rootView.findViewById(R.id.vacationTypeListView);

		uploadImageText = rootView.findViewById(R.id.uoloadImageTxt);

		defaultRadio = rootView.findViewById(R.id.defaultRadioBtn);

		customizeRadio = rootView.findViewById(R.id.customizeRadioBtn);

		sessionStore = new LocalStore(getActivity());

		// If no settings or login are stored, these fields stay null, and they appear as "null"
		// text in every request string built from them.
		HashMap savedSetting = sessionStore.getSettingsValues();

		if (savedSetting != null) {
			companyCode = (String) savedSetting.get("companyCode");
			branchCode = (String) savedSetting.get("branchCode");
			urlSettings = (String) savedSetting.get("urlSettings");
			sharedKey = (String) savedSetting.get("sharedKey");
		}

		HashMap savedLogin = sessionStore.getLoginValues();

		if (savedLogin != null) {
			employeeCode = (String) savedLogin.get("employeeCode");
			employeePassword = (String) savedLogin.get("employeePassword");
		}

		// UserData carries the server address and credentials that the ImageUploader calls need.
		userData = new UserData();

		userData.setUrl(urlSettings);

		userData.setBranchCode(branchCode);

		userData.setCompanyCode(companyCode);

		userData.setSharedKey(sharedKey);

		userData.setEmployeeCode(employeeCode);

		userData.setPassword(employeePassword);

		LinearLayout vacationTypeLayout = rootView.findViewById(R.id.vacationTypeLinearLayout);

		vacationTypeText = rootView.findViewById(R.id.vacationTypeTxt);

		attachCheckIcon = rootView.findViewById(R.id.check_mandatory_attach);

		reasonCheckIcon = rootView.findViewById(R.id.checkmandotoryReason);

		attachmentImage = rootView.findViewById(R.id.attachment_img);

		phoneIcon = rootView.findViewById(R.id.phoneImage);

		phoneCheckIcon = rootView.findViewById(R.id.check_mandatory_phone);

		uploadImageLayout = rootView.findViewById(R.id.uoloadImageLinearLayout);

		phoneRoundImage = rootView.findViewById(R.id.phoneLayoutRoundImage);

		// The same theme colour is used for both states, so the radio buttons keep one tint
		// whether checked or not.
		int selectedColor = AppUtils.getThemeColor(getActivity(), true);
		int unSelectedColor = selectedColor;
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_checked}, // Unchecked state
						new int[]{android.R.attr.state_checked}   // Checked state
				},
				new int[]{
						unSelectedColor, // Unchecked color
						selectedColor  // Checked color
				});

		defaultRadio.setButtonTintList(colorStateList);
		customizeRadio.setButtonTintList(colorStateList);


		// Neither radio listener changes any state; the call here only reads the checked value.
		defaultRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.isChecked();
			}
		});
		customizeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});

		// Stops the outer scroll view from taking the touch, so the list can scroll inside it;
		// returning false lets the list still handle the touch itself.
		vacationTypeList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow scroll view to intercept touch events.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		vacationTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// An item value is either plain text, shown as is, or JSON with a "desc" field,
				// whose description is shown.
				String datas = ((JSONItem) (vacationSystemCodes.get(pos))).getValue();
				String j;
				if (!datas.contains("desc")) {
					j = datas;
				} else {
					j = RequestJsonParser.getDesc(datas);
				}

				// An empty description becomes one space, so the label is not empty and the submit
				// check, which tests length without trimming, accepts the choice.
				if (j.equals(""))
					j = " ";

				// The full item value, not only its description, is parsed for the attachment,
				// notes and phone rules.
				selectedVacation = MandatoryFields.fromJson(datas);

				attachmentRequired = selectedVacation.isAttachment();
				refreshMandatoryIcons();
				if (selectedVacation != null && selectedVacation.isNotes()) {

					reasonCheckIcon.setVisibility(View.VISIBLE);

				} else {
					reasonCheckIcon.setVisibility(View.INVISIBLE);

				}

				// A type that needs a phone number shows the phone marker and gives the phone row
				// its mandatory style; any other type puts back the secondary style.
				if (selectedVacation != null && selectedVacation.isPhone()) {

					phoneCheckIcon.setVisibility(View.VISIBLE);
		
					phoneRoundImage.setItAsMandatory(getActivity());

				} else {
					phoneCheckIcon.setVisibility(View.INVISIBLE);
					phoneRoundImage.setItAsSecondary(getActivity());
				}

				vacationTypeText.setText(j);

				// The item key is the value sent as transactionInternalType; the list closes once
				// a type is chosen.
				transactionType = ((JSONItem) (vacationSystemCodes.get(pos))).getKey();
				vacationTypeList.setVisibility(View.GONE);

				//Fetch Vacation summary on selection
				fetchVacationSummary();
			}
		});

		// The first tap, while no list is loaded, fetches the types from the server; later taps
		// only open or close the list.
		vacationTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vacationSystemCodes == null) {
					if (AppUtils.showNoInternetDialog(getActivity())) {
						return;
					}
					// Define API url which we will use to send data
					String vacationTypeApiURL = urlSettings + "/DB/Include/API-V2/getSystemCodeTypesAPI.php";

					// Populate API Address
					String vacationTypeData = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
							+ "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform
							+ "&systemCodeType=220" + "&getMandatory=1" + "&return=2";
					Logger.debug("url", vacationTypeApiURL);

					// A new random key is made for each request, and the query string is
					// AES-encrypted with it; the key, encoded by ParamEncoder, goes into two call
					// arguments next to the encrypted payload. The other requests here follow the
					// same pattern.
					String androidVacationSystemCode = AppUtils.generateRandomAlphanumeric();

					// Encrypt End encode data

					String vacationTypeDataEncrypted = AppUtils.encryptAes(vacationTypeData, androidVacationSystemCode);

					// The base address is read again from sessionStore here rather than taken from
					// the urlSettings field.
					String settingsUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

					loadingView.setVisibility(View.VISIBLE);

					Call<String> createdCall = ApiClient.createRoutes(getContext(), settingsUrl).getSystemCodeTypesAPI(
							ParamEncoder.encode(androidVacationSystemCode), ParamEncoder.encode(androidVacationSystemCode),
							vacationTypeDataEncrypted, companyCode, settingsUrl);

					createdCall.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, Response<String> response) {
							loadingView.setVisibility(View.GONE);
							// The reply can come after the fragment has left its activity, so
							// nothing is touched unless it is still added.
							if (isAdded()) {
								try {

									JSONObject incomingData = new JSONObject(response.body());

									vacationSystemCodes = new JsonParser().parseMixedItems(incomingData);

								} catch (Exception exp) {
									// A reply that cannot be parsed gives an empty list; because
									// the list is then not null, later taps only toggle it and
									// never fetch again.
									vacationSystemCodes = new ArrayList();
								} finally {
									LeaveActionAdapter subordinateLeaveAdapter = null;
									subordinateLeaveAdapter = new LeaveActionAdapter(vacationSystemCodes, getActivity(), true);
									vacationTypeList.setAdapter(subordinateLeaveAdapter);

									fitListHeightMax5(subordinateLeaveAdapter, vacationTypeList);

									// The first successful load opens the list, since it starts
									// hidden.
									if (vacationTypeList.getVisibility() == View.GONE)
										vacationTypeList.setVisibility(View.VISIBLE);
									else
										vacationTypeList.setVisibility(View.GONE);
								}
							}

						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							// On a network failure the list stays null, so the next tap tries the
							// fetch again.
							loadingView.setVisibility(View.GONE);
							t.printStackTrace();
							if (isAdded()) {
								try {

									activeDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
									activeDialog.show(getChildFragmentManager(), "pop");
								} catch (Exception e) {
									Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
								}

							}
						}
					});

				} else {
					if (vacationTypeList.getVisibility() == View.GONE)

						vacationTypeList.setVisibility(View.VISIBLE);

					else

						vacationTypeList.setVisibility(View.GONE);
				}

			}
		});

		// Assigned before loadDefaultOptions runs; the click listeners above only read it when
		// they are tapped.
		loadingView = rootView.findViewById(R.id.loadingImageView);

		// Kept so the resume date listener can set it to the chosen date.
		datePicker = new CustomDatePicker(getActivity());

		LinearLayout fromFateLinearLayout = rootView.findViewById(R.id.fromDateLinearLayout);

		fromDateView = rootView.findViewById(R.id.fromDateTxt);

		LinearLayout toFateLinearLayout = rootView.findViewById(R.id.toDateLinearLayout);

		toDateView = rootView.findViewById(R.id.toDateTxt);

		LinearLayout resumeDateLinearLayout = rootView.findViewById(R.id.resumeDateLinearLayout);

		resumeDateView = rootView.findViewById(R.id.resumeDateTxt);

		// The from date starts as today, while the to and resume dates start empty; fromCalendar
		// stays null until a from or to date is picked or submit runs.
		Calendar date = Calendar.getInstance(); // Get Current Date
		Date currentDate = new Date();
		date.setTime(currentDate);

		fromDateView.setText(DateFormatter.format(AppUtils.formatDate(date)));

		fromFateLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Id 100 picks the from date case in createDatePicker; the "fromdate" tag is how
				// the restored picker is found again below.
				DialogFragment fragment = createDatePicker(100);
				fragment.show(getChildFragmentManager(), "fromdate");

			}
		});

		toFateLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Id 200 picks the to date case; the "todate" tag is used for the same restore
				// lookup.
				DialogFragment fragment = createDatePicker(200);
				fragment.show(getChildFragmentManager(), "todate");
			}
		});

		/**
		 * Re-attach the date set listeners to the date pickers
		 * restored after a configuration change.
		 */
		if (savedInstanceState != null) {
			// A date picker shown before a configuration change is restored by the fragment
			// manager without its listener, so the listener is attached again by looking the
			// picker up by tag.
			DatePickerFragment fromDatePicker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("fromdate");
			if (fromDatePicker != null) {
				fromDatePicker.setDateSetListener(fromDateListener);
			}
		}

		if (savedInstanceState != null) {
			DatePickerFragment toDatePicker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("todate");
			if (toDatePicker != null) {
				toDatePicker.setDateSetListener(toDateListener);
			}
		}

		if (savedInstanceState != null) {
			DatePickerFragment resumeDatePicker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("resumdate");
			if (resumeDatePicker != null)
				resumeDatePicker.setDateSetListener(resumeDateListener);
		}

		LinearLayout phoneFateLinearLayout = rootView.findViewById(R.id.phoneLinearLayout);

		phoneInput = rootView.findViewById(R.id.phoneTxt);

		locationInput = rootView.findViewById(R.id.locationTxt);

		// Runtime permissions exist from API 23, so older devices open the image source dialog
		// directly.
		uploadImageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermission(getActivity());
				} else {
					showImagePickerDialog();
				}

			}
		});

		LinearLayout reasonLayout = rootView.findViewById(R.id.LinearLayout_reason);

		reasonInput = rootView.findViewById(R.id.resonEdtTxt);

		/**
		 * Background Reset Listener for the Vacation Type Fields
		 */
		vacationTypeText.addTextChangedListener(new RequiredFieldWatcher(vacationTypeText, vacationTypeLayout));

		/**
		 * Background Reset Listener for the Vacation Resume Date Fields
		 */
		resumeDateView.addTextChangedListener(new RequiredFieldWatcher(resumeDateView, resumeDateLinearLayout));

		/**
		 * Background Reset Listener for the Vacation From Date Fields
		 */
		fromDateView.addTextChangedListener(new RequiredFieldWatcher(fromDateView, fromFateLinearLayout));

		/**
		 * Background Reset Listener for the Vacation To Date Fields
		 */
		toDateView.addTextChangedListener(new RequiredFieldWatcher(toDateView, toFateLinearLayout));

		/*
		 * Background Reset Listener for the Reason Text Field
		 */
		reasonInput.addTextChangedListener(new RequiredFieldWatcher(reasonInput));

		/*
		 * Background Reset Listener for the Phone Text Field
		 */
		phoneInput.addTextChangedListener(new RequiredFieldWatcher(phoneInput));

		// The submit button label is a translated dictionary entry, with a string resource as its
		// fallback.
		submitButton = rootView.findViewById(R.id.submitButton);

		submitButton.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_SubmitButton), getResources().getString(R.string.submitButton)));

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// While a dialog from an earlier attempt is still visible, taps on submit do
				// nothing.
				Boolean dialogShowing = activeDialog != null && activeDialog.isVisible();

				if (!dialogShowing) {
					canSubmit = false;

					// Errors are only collected here rather than returned at once, so every
					// missing field gets its red border in a single pass before one dialog is
					// shown.
					boolean returnError = false;

					// Check if Vacation type View Is Empty

					if (vacationTypeText.getText().length() == 0) {
						/**
						 * Creating Mandatory Red Border around the
						 * Vacation Type Text Field In Case it was
						 * Not Filled.
						 */

						((ViewGroup) vacationTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					} else {
						// Reset to the normal border
						((ViewGroup) vacationTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					// Check if Resume Date Is Empty

					if (resumeDateView.getText().length() == 0) {
						/**
						 * creating Mandatory Red Border around the
						 * Resume Date Field
						 */

						((ViewGroup) resumeDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					} else {
						((ViewGroup) resumeDateLinearLayout.getParent())
								.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					// Check If Vacation From Date View Is Empty
					// You Can't Request Vacation with No FromDate

					if (fromDateView.getText().length() == 0) {
						/**
						 * Check If From Date is Empty Create
						 * Mandatory Red Border For that View Also.
						 */

						((ViewGroup) fromFateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					} else {
						((ViewGroup) fromFateLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					// Check if the Vacation To Date Is Empty

					if (toDateView.getText().length() == 0) {
						/**
						 * Put the Red Border on the To Date Field if it's Empty.
						 */

						((ViewGroup) toFateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					} else {
						((ViewGroup) toFateLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					/**
					 * Use Case :
					 * 		You Should Not Submit the Form
					 * 		if the Reason Field is Mandatory and Empty,
					 * 		Create a Red Mandatory Border in that case
					 */

					try {

						// The reason is only required when the selected type asks for notes; a
						// reason of only spaces counts as empty.
						if (reasonInput.getText().toString().trim().length() == 0) {
							if (selectedVacation != null && selectedVacation.isNotes()) {
								reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

								returnError = true;
							} else {
								reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}
						} else {
							reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
						}

					} catch (Exception e) {

						reasonLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					}

					/**
					 * Use Case
					 * 		Check if the Attachment is mandatory
					 * 		then it should be not empty.
					 */

					try {
						// The attachment is required when the type asks for one or the last
						// summary said documents are mandatory; supportDocuments, the server file
						// name, is checked rather than the label.
						if (selectedVacation != null && (attachmentRequired || documentMandatory)) {


							uploadImageText.addTextChangedListener(new RequiredFieldWatcher(uploadImageText, uploadImageLayout));

							if (supportDocuments == null || supportDocuments.length() < 1) {
								/**
								 * Set Red Border Line if the Support Document Is Empty
								 */

								((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

								returnError = true;
							} else {

								((ViewGroup) uploadImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}

						}
					} catch (Exception e) {

						((ViewGroup) uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					}

					/**
					 * Use Case :
					 * 		If the Selected Option requires a phone number
					 * 		check if it was filled, if it was not filled,
					 * 		stop the request.
					 */
					try {
						// The phone is only required when the selected type asks for it; the text
						// is not trimmed, so one space is accepted.
						if (selectedVacation != null && selectedVacation.isPhone()) {

							if (phoneInput.getText() == null || phoneInput.getText().toString().length() < 1) {
								/** Set Red Border Line if the Phone Is Empty */

								phoneFateLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

								returnError = true;
							} else {

								phoneFateLinearLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}

						}
					} catch (Exception e) {

						phoneFateLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));

						returnError = true;
					}

					// One required-fields dialog covers all missing fields; canSubmit is set again
					// so the user can try once more.
					if (returnError) {


						activeDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
						activeDialog.show(getChildFragmentManager(), "pop");

						canSubmit = true;
						return;
					}

					// Today's date becomes the transactionDate sent with the request.
					Calendar date = Calendar.getInstance(); // Get Current Date
					Date currentDate = new Date();
					date.setTime(currentDate);

					// Check If The To Date is Before The From Date

					toCalendar = Calendar.getInstance();
					// The calendars are rebuilt from the current texts, so the date order checks
					// below use exactly what the user sees.
					toCalendar.setTime(AppUtils.parseDate(toDateView.getText().toString()));

					// resumeCalendar and fromCalendar are made again here from the texts, so submit
					// does not depend on a date listener having run, for example after a
					// configuration change.
					resumeCalendar = Calendar.getInstance();
					resumeCalendar.setTime(AppUtils.parseDate(resumeDateView.getText().toString()));

					fromCalendar = Calendar.getInstance();
					fromCalendar.setTime(AppUtils.parseDate(fromDateView.getText().toString()));
					// The to date may equal the from date, so a one-day vacation passes; a to date
					// of 9 with a from date of 10 is rejected and both rows get a red border.
					if (toCalendar.before(fromCalendar)) {

						activeDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.DATE_ORDER), 2);
						activeDialog.show(getChildFragmentManager(), "pop");
						canSubmit = true;

						((ViewGroup) fromFateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						((ViewGroup) toFateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					}

					// Check If the Resume date is not after the To date.
					else if (resumeCalendar.before(toCalendar) || resumeCalendar.equals(toCalendar)) {

						// The resume date must be strictly after the to date: with a to date of
						// the 10th, a resume date of the 10th is rejected and the 11th is
						// accepted.
						activeDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.DATE_ORDER), 2);
						activeDialog.show(getChildFragmentManager(), "pop");
						canSubmit = true;

						((ViewGroup) resumeDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						((ViewGroup) toFateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

					}

					// Everything validated, send the request

					else {

						// check if the Internet exist
						if (AppUtils.showNoInternetDialog(getActivity())) {
							// When the no-internet dialog is shown, the submit stops and the
							// button can be used again.
							canSubmit = true;
							return;
						}

						Logger.info("", "Acme_2018 submit");

						// Free text is passed through TextSanitizer before it goes into the query
						// string.
						String location = TextSanitizer.sanitize(locationInput.getTextValue());
						String note = TextSanitizer.sanitize(reasonInput.getTextValue());

						// Collect the checked request options

						int selectedOption = 0;
						String requestOptions = "";

						// The tags of the checked boxes are joined with commas and the final comma
						// is removed; checked tags 3 and 7 give "3,7," and then "3,7". If nothing
						// is checked the value stays empty.
						if (selectedOptions != null && selectedOptions.size() > 0) {
							for (CheckBox obj : (ArrayList<CheckBox>) selectedOptions) {
								if (obj.isChecked()) {
									selectedOption++;
									requestOptions += obj.getTag() + ",";
								}

							}
						}

						if (selectedOption > 0) {

							requestOptions = requestOptions.substring(0, requestOptions.length() - 1);
						}


						// Retrieve Loader
						ImageView loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);

						// This local view is the same loading view as the field, looked up again
						// by id.
						loadingView.setVisibility(View.VISIBLE);

						String phoneNumber = phoneInput.getTextValue();

						// Build the request data

						String vacationRequestDataURL =
								getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
										+ "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
										+ "&fromDate=" + DateFormatter.format(AppUtils.formatDate(fromCalendar)) + "&toDateSync=" + DateFormatter.format(AppUtils.formatDate(toCalendar))
										+ "&resumeDate=" + DateFormatter.format(AppUtils.formatDate(resumeCalendar))
										+ "&transactionInternalType=" + transactionType + "&phone=" + TextSanitizer.sanitize(DateFormatter.format(phoneNumber)) + "&place=" + location
										+ "&notes=" + note + "&sourceChannel=" + AppConstants.platform + "&transactionDate=" + DateFormatter.format(AppUtils.formatDate(date))
										+ "&requestOptions=1"
										+ "&requestOptions=" + requestOptions
										+ "&Support_documents=" + supportDocuments + "&return=2";

						// The query carries the dates in the display format, the type key, the
						// sanitized texts, two requestOptions entries and the attachment name; it
						// is then encrypted with a new random key, like the other requests.
						String androidNationalIDVerificationCode = AppUtils.generateRandomAlphanumeric();

						// Encrypt End encode data

						String nationalIDVerificationDataEncrypted = AppUtils.encryptAes(vacationRequestDataURL, androidNationalIDVerificationCode);

						String settingsUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

						loadingView.setVisibility(View.VISIBLE);
						Call<String> createdCall = ApiClient.createRoutes(getContext(), settingsUrl).getCompoundVacationRequestAPI(
								ParamEncoder.encode(androidNationalIDVerificationCode), ParamEncoder.encode(androidNationalIDVerificationCode),
								nationalIDVerificationDataEncrypted, companyCode, settingsUrl);



						createdCall.enqueue(new Callback<String>() {
							@Override
							public void onResponse(Call<String> call, Response<String> response) {
								loadingView.setVisibility(View.GONE);
								try {
									JSONObject incomingData = new JSONObject(response.body());

									// A status of "1" disables the button so the same request
									// cannot be sent again, then shows MSG if the server sent one,
									// or the status otherwise.
									if (incomingData.has("status") && incomingData.getString("status").equals("1")) {
										submitButton.setEnabled(false);

										if (incomingData.has("MSG")) {

											activeDialog = new MessageDialog(getActivity(), incomingData.getString("MSG"), 14);
											activeDialog.show(getChildFragmentManager(), "pop");

										} else {
											activeDialog = new MessageDialog(getActivity(), incomingData.get("status").toString(),
													14);
											activeDialog.show(getChildFragmentManager(), "pop");

										}

									} else {

										if (incomingData.has("status")) {

											// Any other status is shown through showSubmitError,
											// which also sets canSubmit again, and the button
											// stays enabled.
											showSubmitError(incomingData.getString("status"));
											submitButton.setEnabled(true);

										} else {

											// Something went wrong

											showSubmitError(response.body());
											// With no status at all, the raw reply body is shown
											// as the error.
											submitButton.setEnabled(true);

										}

									}

								} catch (Exception exp) {

									// A reply that cannot be parsed, including a null body, shows
									// the unknown error dialog only while the fragment is
									// attached.
									if (isAdded()) {
										activeDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
										activeDialog.show(getChildFragmentManager(), "pop");

									}

									exp.printStackTrace();

								}
							}

							@Override
							public void onFailure(Call<String> call, Throwable t) {
								// On a network failure the spinner is hidden and an error is
								// shown; if the dialog cannot be shown, a toast is used instead.
								loadingView.setVisibility(View.GONE);
								t.printStackTrace();

								try {

									activeDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
									activeDialog.show(getChildFragmentManager(), "pop");

								} catch (Exception e) {
									Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
								}

							}
						});

					}

				}
			}
		});

		View parentLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View scrollLayout = rootView.findViewById(R.id.scroll);

		// Tapping the background closes the type list and hides the keyboard.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vacationTypeList.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());

			}
		});

		scrollLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vacationTypeList.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});


		// Runs last because it needs loadingView, sessionStore and the credential fields assigned
		// above.
		loadDefaultOptions();
		onSetup();

		return rootView;
	}

	/**
	 * Called after either flag changes, so the attachment row always matches attachmentRequired or
	 * documentMandatory. INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the row
	 * does not shift.
	 */
	public final void refreshMandatoryIcons() {
		if (attachmentRequired || documentMandatory) {
			/*
			 * icon is visible if the type is mandatory
			 */
			attachCheckIcon.setVisibility(View.VISIBLE);
			uploadImageLayout.setItAsMandatory(getActivity());
		} else {
			/*
			 * icon is invisible if the type is not mandatory
			 */
			attachCheckIcon.setVisibility(View.INVISIBLE);
			uploadImageLayout.setItAsSecondary(getActivity());
		}
	}

	/**
	 * Only the exact string "1" makes documents mandatory; null, "0" or any other value, such as
	 * "true", clears the flag.
	 */
	public void setDocumentMandatory(String data) {
		//1 = Mandatory
		//0= Not Mandatory
		if (data != null && data.equals("1")) {
			documentMandatory = true;
		} else {
			documentMandatory = false;
		}
		refreshMandatoryIcons();
	}

	/**
	 * Empty overrides of the base class callbacks; nothing on this screen uses them.
	 */
	@Override
	public void onListLoaded(ArrayList items, boolean success, String message) {

	}

	@Override
	public void onOptionChanged(int position) {

	}

	@Override
	public void onRefreshRequested() {

	}

	@Override
	public void onSelectionCleared() {

	}

	/**
	 * Builds the query for the checkbox options from the stored settings and login and hands it to
	 * loadCheckboxOptions.
	 */
	public final void loadDefaultOptions() {

		// Populate API Address
		String optionData = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode="
				+ employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=151" + "&miscellaneous=2" + "&return=2";

		loadCheckboxOptions(optionData);

	}

	/**
	 * Encrypts the given query with a new random key, asks the same system code endpoint the type
	 * list uses, and when the reply arrives builds one checkbox row per option in the options
	 * layout.
	 */
	public final void loadCheckboxOptions(String data) {

		String socialStatusData = data;
		String androidNumberOfDependantCode = AppUtils.generateRandomAlphanumeric();

		// Encrypt End encode data
		String socialStatusDataEncrypted = AppUtils.encryptAes(socialStatusData, androidNumberOfDependantCode);

		String settingsUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

		loadingView.setVisibility(View.VISIBLE);
		Call<String> createdCall = ApiClient.createRoutes(getContext(), settingsUrl).getSystemCodeTypesAPI(ParamEncoder.encode(androidNumberOfDependantCode),
				ParamEncoder.encode(androidNumberOfDependantCode), socialStatusDataEncrypted, companyCode, settingsUrl);

		createdCall.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingView.setVisibility(View.GONE);
				// Rows are only built while the fragment is attached, since they need the activity
				// for inflating and for fonts.
				if (isAdded()) {

					try {

						JSONObject incomingData = new JSONObject(response.body());

						optionItems = new JsonParser().parseSortedItems(incomingData);

					} catch (Exception e) {

						// The finally block still runs before this return takes effect, so a reply
						// that cannot be parsed leaves an empty selectedOptions list and adds no
						// rows.
						optionItems = new ArrayList();
						return;
					} finally {
						// Rows are appended without removing existing ones, so each call adds a
						// full new set of rows.
						LinearLayout thingsLayout = (LinearLayout) rootView.findViewById(R.id.thingsLinearLayout);

						selectedOptions = new ArrayList<>();

						// Options are put in JsonItemComparator order before their rows are added,
						// and selectedOptions follows that same order.
						Collections.sort(optionItems, new JsonItemComparator());

						for (JSONItem obj : (ArrayList<JSONItem>) optionItems) {

							LayoutInflater inflater = LayoutInflater.from(getActivity());
							View itemcheckbox = inflater.inflate(R.layout.itemcheckbox, null);
							final CheckBox checkBox = itemcheckbox.findViewById(R.id.chkOps);
							// Tapping anywhere on the row flips the checkbox, not only on the box
							// itself.
							itemcheckbox.setOnClickListener(new View.OnClickListener() {

								@Override public void onClick(View view)
								{
									checkBox.setChecked( !checkBox.isChecked() );
								}
							});

							checkBox.setButtonDrawable( R.drawable.apptheme_btn_check_holo_light);
							// The option key is the tag that submit joins into requestOptions.
							checkBox.setTag(obj.getKey());
							checkBox.setTextColor(Color.parseColor("#ff656668"));

							
							int chkSelectedColor = AppUtils.getThemeColor(getActivity(), true);

							// Unchecked boxes use a fixed colour and checked boxes the theme
							// colour.
							int chkUnSelectedColor = Color.parseColor("#ffcccccc");
							ColorStateList chkColorStateList = new ColorStateList(
									new int[][]{
											new int[]{-android.R.attr.state_checked}, // Unchecked state
											new int[]{android.R.attr.state_checked}   // Checked state
									},
									new int[]{
											chkUnSelectedColor, // Unchecked color
											chkSelectedColor  // Checked color
									}
							);

							checkBox.setButtonTintList( chkColorStateList );
							
							TextView chklbl = (TextView) itemcheckbox.findViewById(R.id.chklbl);
							chklbl.setText(obj.getValue());
							chklbl.setTextColor(Color.parseColor("#ff656668"));

							// Only the language code "en" uses the first font asset; every other
							// language uses the second.
							if (AppUtils.getLanguage(getActivity()).equals("en")) {
								Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "proximanovaregular.ttf");
								checkBox.setTypeface(typeface);
								chklbl.setTypeface(typeface);

							} else {
								Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "adobe-arabic-regular.ttf");
								checkBox.setTypeface(typeface);
								chklbl.setTypeface(typeface);
							}
							thingsLayout.addView(itemcheckbox);

							selectedOptions.add(checkBox);

						}

					}
				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// On a network failure selectedOptions stays as it was, null on the first load,
				// and submit then sends no options.
				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				try {

					activeDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					activeDialog.show(getChildFragmentManager(), "pop");
				} catch (Exception e) {
					Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null)
			handler.removeCallbacks(null);
	}

	@Override
	public void onRequestPermissionsResult(int id, String[] perm, int[] result) {

		// Opens the image source dialog when request code 1 comes back with its first permission
		// granted.
		if (id == 1 && result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
			showImagePickerDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle save) {
		// The keys written here must match the ones onActivityCreated reads back.
		super.onSaveInstanceState(save);
		save.putString("vacationTypeTxt", vacationTypeText.getText().toString());
		save.putString("fromDateTextView", fromDateView.getText().toString());
		save.putString("toDateTextView", toDateView.getText().toString());
		save.putString("resumeDateTextView", resumeDateView.getText().toString());
		save.putString("phoneTextView", phoneInput.getText().toString());
		save.putString("placeTextView", locationInput.getText().toString());
		save.putString("reasonEdTextView", reasonInput.getText().toString());
		save.putString("uploadImageTextView", uploadImageText.getText().toString());

		save.putString("transactionInternalType", transactionType);

		save.putInt("from_day", fromDay);
		save.putInt("from_month", fromMonth);
		save.putInt("from_year", fromYear);

		save.putInt("to_month", toMonth);
		save.putInt("to_year", toYear);
		save.putInt("to_day", toDay);

		save.putInt("resume_day", resumeDay);
		save.putInt("resume_month", resumeMonth);
		save.putInt("resume_year", resumeYear);

		// imageUri is only stored when it is set, and restore checks for its absence.
		if (imageUri != null) {
			save.putString("imageUri", imageUri.toString());
		}

		// The type list is saved so a rotation does not need a new server call to fill it.
		if (vacationSystemCodes != null) {
			save.putSerializable("vacationSystemCodes", vacationSystemCodes);
		}

		if (employeeTeamList != null) {
			save.putSerializable("employeeTeamList", employeeTeamList);
		}

	}

	/**
	 * Same touch handling as the type list: the parent scroll view is told not to take the touch,
	 * and returning false leaves the event to the view.
	 */
	@Override public boolean onTouch(View v, MotionEvent event)
	{
		// Disallow scroll view to intercept touch events.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	/**
	 * Ids 100, 200 and 300 choose the from, to and resume pickers. Each opens on the date in its
	 * text view, or on today when the text is empty, and carries its matching listener; any other
	 * id returns null.
	 */
	public DialogFragment createDatePicker(int id) {
		Calendar date = Calendar.getInstance();

		switch (id) {
			case 100:

				if (!fromDateView.getText().toString().equals("")) {
					date.setTime(AppUtils.parseDate(fromDateView.getText().toString()));
				}
				// Calendar months are zero-based, as DatePicker expects, so the month is passed on
				// unchanged.
				DatePickerFragment datePickerFragment = new DatePickerFragment(getActivity(), fromDateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
				return datePickerFragment;

			case 200:

				if (!toDateView.getText().toString().equals("")) {
					date.setTime(AppUtils.parseDate(toDateView.getText().toString()));
				}
				DatePickerFragment datePickerFragment2 = new DatePickerFragment(getActivity(), toDateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
				return datePickerFragment2;

			case 300:

				if (!resumeDateView.getText().toString().equals("")) {
					date.setTime(AppUtils.parseDate(resumeDateView.getText().toString()));
				}

				DatePickerFragment datePickerFragment3 = new DatePickerFragment(getActivity(), resumeDateListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
				return datePickerFragment3;

		}

		return null;
	}

	/**
	 * Only asks for a summary once both the from and to texts are filled and a type is chosen. It
	 * reads fromCalendar and toCalendar rather than the texts, so callers must have rebuilt them
	 * first. A reply may set the resume date, change documentMandatory and show a server message.
	 */
	public void fetchVacationSummary() {

		if (fromDateView.getText().toString().equals("") || toDateView.getText().toString().equals("")) {
			return;
		}

		// Without a type there is nothing to summarise, so no request is sent.
		if(transactionType==null)
			return;

		String optionData = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode="
				+ employeeCode + "&password=" + employeePassword + "&transactionInternalType=" + transactionType + "&fromDate="
				+ DateFormatter.format(AppUtils.formatDate(fromCalendar)) + "&toDate=" + DateFormatter.format(AppUtils.formatDate(toCalendar))
				+ "&sourceChannel=" + AppConstants.platform + "&return=2";

		// The query is encrypted with a new random key, the same way as the other requests.
		String androidDummyCode = AppUtils.generateRandomAlphanumeric();
		String optionDataEncrypted = AppUtils.encryptAes(optionData, androidDummyCode);

		String settingsUrl = (String) sessionStore.getSettingsValues().get("urlSettings");

		loadingView.setVisibility(View.VISIBLE);
		Call<String> createdCall = ApiClient.createRoutes(getContext(), settingsUrl).getDummyPageCompoundVacationsAPI(ParamEncoder.encode(androidDummyCode),
				ParamEncoder.encode(androidDummyCode), optionDataEncrypted, companyCode, settingsUrl);

		createdCall.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingView.setVisibility(View.GONE);

				try {
					JSONObject incomingData = new JSONObject(response.body());

					Logger.debug(VacationRequestFragment.class.getSimpleName(),"Response :" +response.body());

					if (incomingData.has("resumptionDate")) {
						// The server's resumption date is written into the existing resumeCalendar
						// and then shown; the to date listener makes sure that calendar exists.
						resumeCalendar.setTime(AppUtils.parseDate(incomingData.getString("resumptionDate")));
						resumeDateView.setText(DateFormatter.format(AppUtils.formatDate(resumeCalendar)));
					}

					if (incomingData.has("is_document_mandatory")) {
						// The flag in the reply updates documentMandatory and the attachment
						// icons.
						setDocumentMandatory(incomingData.getString("is_document_mandatory"));
					}

					// Messages come under the "MGS" key, and an empty message is not shown.
					if (incomingData.has("MGS") && !incomingData.getString("MGS").equals("")) {
						activeDialog = new MessageDialog(getActivity(), incomingData.getString("MGS"), 2);
						activeDialog.show(getChildFragmentManager(), "pop");
					}


				} catch (Exception exp) {

					// A reply that is not JSON, or a null body, shows the unknown error dialog
					// while the fragment is attached.
					exp.printStackTrace();
					if (isAdded()) {
						activeDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
						activeDialog.show(getChildFragmentManager(), "pop");
					}

				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				try {

					activeDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					activeDialog.show(getChildFragmentManager(), "pop");
				} catch (Exception e) {
					Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Shows the given message and sets canSubmit again so another attempt can be made.
	 */
	public final void showSubmitError(String message) {
		activeDialog = new MessageDialog(getActivity(), message, 2);
		activeDialog.show(getChildFragmentManager(), "pop");
		canSubmit = true;
	}

	@Override
	public void onFileSelected(String button, boolean success, boolean cancel, boolean vacation, String message) {

		
		try {
			// The button argument holds a file path; it becomes a file URI for the upload, and its
			// display name becomes both the label and fileExtension.
			pendingUri = Uri.fromFile(new File(button));
			fileExtension = AppUtils.getFileNameFromPath(getActivity(), pendingUri);
			uploadImageText.setText(fileExtension);

			// Split the file path by the dot character
			String[] parts = fileExtension.split("\\.");

			// Get the last part, which should be the file extension
			String fileExt = parts[parts.length - 1];
			// The extension is the text after the last dot: "scan.final.PDF" gives "PDF", and a
			// name with no dot gives the whole name.
			Logger.debug("extension", fileExt);

			// When offline the name is already shown but nothing is uploaded.
			if (AppUtils.showNoInternetDialog(getActivity())) {
				return;
			}

			// Names containing an image extension, in any letter case, go to the gallery image
			// upload, so "photo.JPG" uploads as an image with "JPG"; all other files, such as
			// "notes.txt", go to the document upload.
			if (fileExtension.toLowerCase().contains(".png") || fileExtension.toLowerCase().contains(".jpg") || fileExtension.toLowerCase().contains("jpeg")
					|| fileExtension.toLowerCase().contains("bmp") || fileExtension.toLowerCase().contains("gif")) {
				startImageUpload(imageType, "gallery", fileExt);
			} else {
				startImageUpload(fileType, "gallery", fileExt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes a red required-field border once its view holds text; it never adds one back when
	 * the text is cleared, since only submit does that.
	 */
	public class RequiredFieldWatcher implements TextWatcher {

		public View targetView;

		public LinearLayout targetLayout;

		/**
		 * With no layout given, the border is reset on the view itself, which is how the reason
		 * and phone fields are set up.
		 */
		public RequiredFieldWatcher(View current) {
			targetView = current;
		}

		/**
		 * With a layout given, the border is reset on that layout's parent, the same view submit
		 * gives the red border.
		 */
		public RequiredFieldWatcher(View current, LinearLayout wrapLayout) {
			targetView = current;
			targetLayout = wrapLayout;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text of only spaces counts as empty, so a type label of one space keeps its red
			// border even though submit accepts it.
			if (s.toString().trim().length() > 0) {

				if (targetLayout != null) {
					((ViewGroup) targetLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

				} else {
					targetView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

				}

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int index, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	/**
	 * Offers three image sources: the positive button starts the camera, the negative button opens
	 * any local openable file, and the neutral button opens the image gallery. All results come
	 * back to onActivityResult.
	 */
	public void showImagePickerDialog()
	{
		AlertDialog.Builder builder = null;

				builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);


		builder.setMessage(AppUtils.getImageSourceLabel(getActivity(),1));

		builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(),2), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The camera output goes to the app's pictures directory, the same path
				// onActivityResult searches.
				File mediaStorageDir = new File(
						getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"MyCustomApp");

				// Create the directory if it doesn't exist
				if (!mediaStorageDir.exists()) {
					if (!mediaStorageDir.mkdirs()) {
						Logger.info("MyCustomApp", "failed to create directory");
					}
				}

				// Create a media file name
				String datas = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";

				// The generated name is stored before the camera starts, so onActivityResult can
				// rebuild the file path after the camera returns, even in a recreated fragment.
				ImageUploader.saveImageName(getActivity(), datas);

				// Create the file
				File mediaFile = new File(mediaStorageDir.getPath() + File.separator + datas);


				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// FileProvider only grants a URI when this authority matches a provider declared
				// in the manifest; the camera writes to that URI.
				Uri photoURI = FileProvider.getUriForFile(getActivity(),
						getActivity().getApplicationContext().getPackageName() + ".provider",
						mediaFile);
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

				// This extra asks the camera screen to open in portrait orientation.
				cameraintent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// Request code 100 sends the result to the camera branch of onActivityResult.
				startActivityForResult(cameraintent, 100);

			}

		});


		builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(),3), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				// Any MIME type and only local, openable content is offered, so documents can be
				// attached as well as images.
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

				// Request code 200 is the picker branch, which passes the returned URI to the
				// picker helper.
				startActivityForResult(intent, 200);

			}
		});

		builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(),4), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent Gintent = new Intent(Intent.ACTION_PICK);

				Gintent.setType("image/*");

				// The gallery chooser uses the same request code 200, so one branch handles both
				// pickers.
				startActivityForResult(Intent.createChooser(Gintent, AppUtils.getImageSourceLabel(getActivity(),5)), 200);

			}
		});

		// show() creates and displays the dialog and returns it, so the styling is applied to the
		// dialog on screen.
		AlertDialog dialog = builder.show();

		// Set color
		AppUtils.styleDialog(dialog, getActivity());

	}
}
