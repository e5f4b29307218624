/*
 * Builds and sends an overtime request form with a date, an overtime type, an optional chain of
 * project, activity and job card, from and to times, a reason and an optional attachment. Each
 * dropdown list is fetched from the server the first time its row is tapped, through an
 * AES-encrypted Retrofit call, and then kept in a list field so later taps only show or hide it.
 * Attachments go from a permission request to a source dialog, then through onActivityResult or
 * the ImagePicker callback onFileSelected, to a background upload whose result is posted back to
 * the main thread and stored in uploadFileName. On submit, every required field is checked, one
 * query string is built and sent through submitRequest, and the canSubmit flag blocks a second
 * submit until a response arrives. Field text, tags and times are written to the instance-state
 * bundle and read back after recreation.
 */
package app.financial2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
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
import com.fenrevan.android.mename.custom.TimePickerFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.AttachmentOption;
import app.text.RequestJsonParser;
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
import app.util2.TextCipher;
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.picker.ImagePicker;
import app.picker.FileSelectionListener;

import androidx.core.content.ContextCompat;

/**
 * Implements OnTouchListener so that the dropdown ListViews can stop their scrolling parent from
 * taking their gestures. Implements FileSelectionListener so that the ImagePicker created in
 * onCreateView can hand back the file the user picked.
 */
public class OvertimeRequestFragment extends BaseListFragment implements OnTouchListener, FileSelectionListener {
	public LinearLayout overtimeTypeLayout, fromTimeLayout, toTimeLayout;
	public CustomTextView dateView, overtimeTypeView, projectView,
			activityView, jobCardView, fromTimeView, toTimeView;
	public CustomEditTextView2 hoursInput;
	public CustomEditTextView reasonInput;
	public CustomButtonView submitButton;
	public CustomDatePicker datePicker;
	public ListView overtimeTypeList;
	public ListView projectList, activityList, jobCardList;

	public ImagePicker attachmentHandler;
	public MessageDialog messageDialog;
	/**
	 * Requested below Android 13 (TIRAMISU). handlePermissionResult checks this same set on those
	 * versions before it opens the source dialog.
	 */
	public static String[] storagePermissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};


	/**
	 * Registered in the constructor and answered by handlePermissionResult.
	 * registerForActivityResult must be called before the fragment is started, and registering at
	 * construction time meets that rule.
	 */
	public ActivityResultLauncher<String[]> permissionLauncher;


	/**
	 * uploadFileName stays empty until an upload succeeds, and then holds the name returned by the
	 * server. Submit sends it as the Attachment parameter and, when an attachment is required,
	 * uses it to decide whether the upload row is valid.
	 */
	public String uploadFileName = "", employeeId = "", companyCode, branchCode,
			urlSettings, projectName, sharedKey, projectDescription, employeeCode, employeePassword;
	/**
	 * Each list holds JSONItem entries. A null list means it has not been fetched yet, so the
	 * matching row click fetches it; a non-null list is only shown or hidden. Picking a project
	 * sets activities and jobCards back to null so that they are fetched again for the new
	 * project.
	 */
	public ArrayList overtimeTypes, projectTypes, activities, jobCards;
	public Uri imageUri = null;

	/**
	 * Both values are read from UserLogin in onCreateView and stay 0 if that read fails. Only when
	 * lite is 0 and overtimeFormat is 2 do the time pickers open in 24-hour mode and the time
	 * labels show plain HH:mm.
	 */
	public int overtimeFormat;
	public int lite;

	public AppSettings formConfig;
	public AttachmentOption selectedOption;
	public ImageView loadingView, projectMandatoryIcon,
			activityMandatoryIcon, jobCardMandatoryIcon, attachMandatoryIcon;
	/**
	 * Passed to uploadFile as uploadType. fileType is the only value that reaches the
	 * uploadProfileImage branch.
	 */
	public String imageType = "image", fileType = "file";

	/**
	 * Written by dateSetListener and saved in and restored from the bundle. month is zero-based,
	 * the same as DatePicker's monthOfYear.
	 */
	public int day = 01, month = 01, year = 2018;
	public UserData userData;
	public String fileName = "", uploadText;
	public Uri selectedUri;
	public CustomLinyearRoundImageSecondary uploadLayout,projectTypeLayout,activityLayout,jobCardLayout;
	public CustomTextView uploadImageView;
	/**
	 * Set to false when a submit passes the first gate. It is set back to true on a validation
	 * error, on the no-internet return, and in every response and failure path of submitRequest,
	 * so a second tap cannot send a duplicate request.
	 */
	public boolean canSubmit = true;

	/**
	 * Created again on each upload and bound to the main looper, so that results from the worker
	 * thread reach the views on the UI thread.
	 */
	public Handler handler;

	/**
	 * The result map is not read. Instead, the grant state is checked again with hasPermissions
	 * against the set that matches the API level, and the image source dialog opens only when all
	 * of those permissions are granted. A denial ends the flow without a message.
	 */
	private void handlePermissionResult(Map<String, Boolean> result) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			boolean allGranted = hasPermissions(mediaPermissions);

			if (allGranted) {

				showImageSourceDialog();
			}
		} else {
			boolean allGranted = hasPermissions(storagePermissions);

			if (allGranted) {

				showImageSourceDialog();
			}
		}


	}

	/**
	 * Runs on the main thread after each upload and always hides the spinner first. The status
	 * must be the string "1". Any other value is shown in a dialog and the attachment label is
	 * cleared. On success, the label shows the server file name without its first nine characters;
	 * for example "123456789photo.jpg" becomes "photo.jpg". A name shorter than nine characters
	 * throws inside the inner try, which leaves the label as it was.
	 */
	private void showUploadResult(String jsonRes) {
		loadingView.setVisibility(View.GONE);

		try {

			// A null response string means there is nothing to parse, so a plain error dialog is
			// shown and uploadFileName keeps its earlier value.
			if (jsonRes == null || jsonRes.length() < 0) {
				messageDialog = new MessageDialog(getActivity(),
						"Error",
						2);
				messageDialog.show(getChildFragmentManager(), "pop");
				return;
			}
			JSONObject obj = new JSONObject(jsonRes);
			// getString throws a JSONException when the "status" key is missing. That sends
			// control to the unknownError branch below, which also clears the label.
			String resultStatus = obj.getString("status");
			if (!resultStatus.equals("1")) {

				messageDialog = new MessageDialog(getActivity(),
						obj.getString("status"),
						2);
				messageDialog.show(getChildFragmentManager(), "pop");
				uploadImageView.setText("");
				return;
			} else {
				// When the success reply has no fileName key, uploadFileName keeps the name from
				// an earlier upload.
				if (obj.has("fileName")) {
					uploadFileName = obj.getString("fileName");
				}
			}
			try {
				uploadImageView.setText(uploadFileName
						.substring(9));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException jex) {
			jex.printStackTrace();

			messageDialog = new MessageDialog(getActivity(),
					R.string.unknownError,
					2);
			messageDialog.show(getChildFragmentManager(), "pop");
			uploadImageView.setText("");
		} catch (Exception ex) {
			ex.printStackTrace();

			messageDialog = new MessageDialog(getActivity(),
					R.string.unknownError,
					2);
			messageDialog.show(getChildFragmentManager(), "pop");
		}
	}


	/**
	 * Runs on the worker thread started by uploadInBackground and blocks until the chosen
	 * ImageUploader call returns. Camera captures are uploaded as JPEG. Gallery picks pass the
	 * extension taken in onFileSelected. The profile-image branch takes its extension from the
	 * text after the last dot in fileName.
	 */
	private void uploadFile(final String uploadType, String source, String fileExtension) {

		// The Handler is bound to the main looper because showUploadResult touches views, which
		// must happen on the UI thread.
		handler = new Handler(Looper.getMainLooper());
		String x = "";
		try {
			if (uploadType.equals(uploadType) && source.equals("camera")) {
				x = ImageUploader.uploadImageJpg(selectedUri, getActivity(), urlSettings, userData, true);

			} else if (uploadType.equals(uploadType) && source.equals("gallery")) {
				x = ImageUploader.uploadImageWithFallback(selectedUri, getActivity(), urlSettings, userData, false, fileExtension);
			} else if (uploadType.equals(fileType)) {
				x = ImageUploader.uploadProfileImage(selectedUri, getActivity(), urlSettings, userData, fileName.substring(fileName.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
			// An exception here leaves x as "". showUploadResult then calls new JSONObject(""),
			// which throws a JSONException, so the user sees the unknownError dialog.
			e.printStackTrace();
		}

		// Copied into a final local variable because the lambda below may only capture an
		// effectively final value.
		String finalX = x;
		handler.post(() -> showUploadResult(finalX));

		// Posted after the result, so it runs once showUploadResult has finished on the same
		// looper.
		handler.post(OvertimeRequestFragment::resetState);
	}

	public LocalStore sessionStore;

	/**
	 * Makes a new random key for each call and AES-encrypts the whole query string with it. The
	 * key is sent encoded in two arguments next to the encrypted payload and the company code. The
	 * response is parsed with parseSortedItems into projectTypes, bound to the project ListView,
	 * sized with fitListHeightMax5 and then toggled open. On failure a dialog is shown, with a
	 * Toast as the fallback if the dialog cannot be shown.
	 */
	public final void fetchProjectTypes(String params) {
		String rKey = AppUtils.generateRandomAlphanumeric();
		String encryptedParams = AppUtils.encryptAes(params, rKey);

		// This local variable hides the urlSettings field, so the endpoint base always comes fresh
		// from LocalStore and not from the value cached in onCreateView.
		String urlSettings = (String) sessionStore
				.getSettingsValues().get("urlSettings");

		loadingView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(
				ParamEncoder.encode(rKey),
				ParamEncoder.encode(rKey),
				encryptedParams,
				companyCode, urlSettings);

		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingView.setVisibility(View.GONE);

				try {
					// response.body() is null for an HTTP error status. new JSONObject(null) then
					// throws, the catch below swallows it, and the list simply does not open; the
					// spinner was already hidden above.
					JSONObject obj = new JSONObject(response.body());

					// Assigned before the adapter is built, so that projectList's item click
					// handler reads the same list, by position, that the adapter shows.
					projectTypes = new JsonParser()
							.parseSortedItems(obj);

					ListView projectTypesList = rootView.findViewById(R.id.ProjectTypeListView);
					LeaveActionAdapter adapter = new LeaveActionAdapter(projectTypes, getActivity(), true);
					projectTypesList.setAdapter(adapter);
					fitListHeightMax5(adapter, projectTypesList);
					// Lets the list take its own touch events inside the scrolling form; see
					// onTouch.
					projectTypesList.setOnTouchListener(OvertimeRequestFragment.this);
					// After a fresh fetch the list is normally GONE, because the click handler
					// called hideAllLists, so this branch opens it.
					if (projectTypesList.getVisibility() == View.GONE)
						projectTypesList.setVisibility(View.VISIBLE);
					else
						projectTypesList.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				try {
					messageDialog = new MessageDialog(
							getActivity(),
							getResources().getString(
									R.string.unknownError),
							2);
					messageDialog.show(getChildFragmentManager(),
							"pop");

				} catch (Exception e) {
					// Fallback used when the dialog cannot be created or shown. The same message
					// text is shown as a long Toast.
					Toast.makeText(getActivity(),
							""
									+ getResources()
											.getString(
													R.string.unknownError),
							Toast.LENGTH_LONG).show();
				}
			}

		});


	}

	/**
	 * Works the same way as fetchProjectTypes and calls the same getSystemCodeTypesAPI endpoint.
	 * The two differ only in the systemCodeType value inside params and in using parseMixedItems,
	 * whose result fills overtimeTypes for the overtime type list.
	 */
	public final void fetchOvertimeTypes(String params) {
		String rKey = AppUtils.generateRandomAlphanumeric();
		String encryptedParams = AppUtils.encryptAes(params, rKey);

		String urlSettings = (String) sessionStore
				.getSettingsValues().get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(
				ParamEncoder.encode(rKey),
				ParamEncoder.encode(rKey),
				encryptedParams,
				companyCode, urlSettings);

		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingView.setVisibility(View.GONE);

				try {
					JSONObject obj = new JSONObject(response.body());

					// The stored items keep their raw values. The item click handler later reads a
					// description from them, and the attachment rule through
					// AttachmentOption.fromJson.
					overtimeTypes = new JsonParser()
							.parseMixedItems(obj);

					ListView leaveTypesList = rootView.findViewById(R.id.overtimeTypeListView);
					LeaveActionAdapter adapter = new LeaveActionAdapter(overtimeTypes, getActivity(), true);
					leaveTypesList.setAdapter(adapter);
					leaveTypesList.setOnTouchListener(OvertimeRequestFragment.this);
					fitListHeightMax5(adapter, leaveTypesList);

					if (leaveTypesList.getVisibility() == View.GONE)
						leaveTypesList.setVisibility(View.VISIBLE);
					else
						leaveTypesList.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				try {
					messageDialog = new MessageDialog(
							getActivity(),
							getResources().getString(
									R.string.unknownError),
							2);
					messageDialog.show(getChildFragmentManager(),
							"pop");

				} catch (Exception e) {
					Toast.makeText(getActivity(),
							""
									+ getResources()
											.getString(
													R.string.unknownError),
							Toast.LENGTH_LONG).show();
				}
			}

		});


	}

	/**
	 * Encrypts the finished query string with a new random key and posts it to
	 * getRemoteTransactionEntryAPI. A reply whose integer status is 1 shows its message with
	 * dialog code 14, and any other status shows it with code 2. canSubmit is set back to true on
	 * every path, including a parse failure and a network failure.
	 */
	public final void submitRequest(String urlEncrypted) {
		String rKey = AppUtils.generateRandomAlphanumeric();
		String encryptedUrl = AppUtils.encryptAes(urlEncrypted, rKey);
		String urlSettings = (String) sessionStore
				.getSettingsValues().get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getRemoteTransactionEntryAPI(
				ParamEncoder.encode(rKey),
				ParamEncoder.encode(rKey),
				encryptedUrl, companyCode, urlSettings);

		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingView.setVisibility(View.GONE);

				String jsonResponse = response.body();

				try {

					JSONObject obj = new JSONObject(jsonResponse);

					String message = obj.getString("message");

					// getInt also accepts a numeric string such as "1". A missing or non-numeric
					// status throws and goes to the catch below, together with any missing
					// "message" key.
					int statusCode = obj.getInt("status");

					if (statusCode == 1) {
						messageDialog = new MessageDialog(getActivity(), message, 14);
						messageDialog.show(getChildFragmentManager(), "pop");

					} else {

						messageDialog = new MessageDialog(getActivity(), message, 2);
						messageDialog.show(getChildFragmentManager(), "pop");
					}
					canSubmit = true;
				} catch (Exception e) {
					e.printStackTrace();

					canSubmit = true;
					// When the body is not valid JSON it is shown as it is; for example, a
					// plain-text body "Server busy" appears in the dialog. A null body, such as
					// one from an HTTP error, or the literal "{}" shows the generic unknownError
					// text.
					if (jsonResponse != null && !jsonResponse.equals("{}")) {

						messageDialog = new MessageDialog(getActivity(), jsonResponse, 2);
						messageDialog.show(getChildFragmentManager(), "pop");

					} else {

						messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
						messageDialog.show(getChildFragmentManager(), "pop");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				canSubmit = true;
				try {

					messageDialog = new MessageDialog(
							getActivity(),
							getResources().getString(
									R.string.unknownError),
							2);
					messageDialog.show(getChildFragmentManager(),
							"pop");
				} catch (Exception e) {
					Toast.makeText(getActivity(),
							""
									+ getResources()
											.getString(
													R.string.unknownError),
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * Closes all four dropdowns. Every row click calls this before it opens or fetches a list, so
	 * at most one list is open at a time.
	 */
	public final void hideAllLists() {
		activityList.setVisibility(View.GONE);
		overtimeTypeList.setVisibility(View.GONE);
		projectList.setVisibility(View.GONE);
		jobCardList.setVisibility(View.GONE);
	}

	/**
	 * Keeps the chosen day, month and year in the fields that go into the bundle, rebuilds a
	 * Calendar from them and shows it in the same format used for the default date. For example,
	 * year 2024, monthOfYear 2, dayOfMonth 9 stands for 9 March, because Calendar.MONTH is also
	 * zero-based. The hidden CustomDatePicker is then set to the same date.
	 */
	public DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {

			OvertimeRequestFragment.this.year = year;
			OvertimeRequestFragment.this.month = monthOfYear;
			OvertimeRequestFragment.this.day = dayOfMonth;

			Calendar chosenCal = Calendar.getInstance();
			chosenCal.set(Calendar.YEAR, year);
			chosenCal.set(Calendar.MONTH, monthOfYear);
			chosenCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String dateString = DateFormatter.format(AppUtils
					.formatDate(chosenCal));
			Logger.info("", "dateStr :::::: " + dateString);
			Logger.info("", "year :::::: " + OvertimeRequestFragment.this.year);
			Logger.info("", "month :::::: " + OvertimeRequestFragment.this.month);
			Logger.info("", "day :::::: " + OvertimeRequestFragment.this.day);
			Logger.info("", "::::::::::::::: :::::: ");

			// dateView is looked up again from rootView so that the text goes into the view of the
			// current layout.
			dateView = rootView.findViewById(R.id.dateTxt);

			dateView.setSaveFromParentEnabled(false);
			dateView.setSaveEnabled(true);

			dateView.setText(dateString);
			// Passing a null listener here means init only moves the hidden picker and does not
			// call back into this listener.
			datePicker.init(year, monthOfYear, dayOfMonth, null);
		}
	};

	/**
	 * fromHour starts at 12 and the minute and to-hour fields start at 0. The pickers are
	 * pre-filled from the label text instead, and these values are only written to the bundle.
	 */
	public int fromHour = 12, fromMinute;
	public int toHour, toMinute;

   /**
    * Zero-padded 24-hour "HH:mm" strings set by the time listeners and restored from the bundle.
    * The submit handler parses them with the "H:mm" pattern to build the from_time and to_time
    * parameters.
    */
   public String fromTime, toTime;

	/**
	 * Keeps the raw hour and minute, builds the padded 24-hour fromTime string and parses it back
	 * into a Calendar only to get AM or PM for the label. For example, hour 14 and minutes 5 give
	 * fromTime "14:05", and the label ends with ":05" and the PM marker. In 24-hour mode the label
	 * is then replaced with "14:05".
	 */
	public TimePickerDialog.OnTimeSetListener fromTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker picker, int hour, int minutes) {
			fromHour = hour;
			fromMinute = minutes;

			CustomTextView fromTimeLbl = rootView.findViewById(R.id.fromTimeTxt);
			/* setSaveFromParentEnabled(false)
			 * the parent does not save the state of CustomTextView
			 * setSaveEnabled(true)
			 * enable save state on CustomTextView
			 */
			fromTimeLbl.setSaveFromParentEnabled(false);
			fromTimeLbl.setSaveEnabled(true);

			DateFormat dateFormat = new SimpleDateFormat("H:mm");

			fromTime = DateUtils.padLeft(hour + "", 2, '0') + ":"
					+ DateUtils.padLeft(minutes + "", 2, '0');

			// If parsing fails, date stays at the current time, so the AM/PM marker follows the
			// clock instead of the chosen hour.
			Date date = new Date();
			try {
				date = dateFormat.parse(fromTime);
			} catch (ParseException e) {

				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String am_pm = AppUtils.getAmPm(calendar);

			fromTimeLbl.setText(AppUtils.getHourDigits(fromHour + ":" + fromMinute)
					+ ":" + DateUtils
					.padLeft(minutes + "", 2, '0') + " " + am_pm);
			// The same condition that makes createPicker open a 24-hour picker, so the label
			// format matches the picker.
			if (OvertimeRequestFragment.this.lite == 0 && OvertimeRequestFragment.this.overtimeFormat == 2) {
				fromTimeLbl.setText(DateUtils.padLeft(hour + "", 2, '0')
						+ ":" + DateUtils.padLeft(minutes + "", 2, '0'));
			}
		}
	};

	/**
	 * Mirrors fromTimeListener for the end time. It writes toHour, toMinute, toTime and the
	 * to-time label.
	 */
	public TimePickerDialog.OnTimeSetListener toTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker picker, int hour, int minutes) {
			toHour = hour;
			toMinute = minutes;

			CustomTextView toTimeLbl = rootView.findViewById(R.id.toTimeTxt);
			/* setSaveFromParentEnabled(false)
			 * the parent does not save the state of CustomTextView
			 * setSaveEnabled(true)
			 * enable save state on CustomTextView
			 */
			toTimeLbl.setSaveFromParentEnabled(false);
			toTimeLbl.setSaveEnabled(true);

			DateFormat dateFormat = new SimpleDateFormat("H:mm");

			// Padded the same way as fromTime. For example, hour 9 and minutes 0 give "09:00",
			// which the "H:mm" parse and the submit handler both accept.
			toTime = DateUtils.padLeft(hour + "", 2, '0') + ":"
					+ DateUtils.padLeft(minutes + "", 2, '0');

			Date date = new Date();
			try {
				date = dateFormat.parse(toTime);
			} catch (ParseException e) {

				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			String am_pm = AppUtils.getAmPm(calendar);

			toTimeLbl.setText(AppUtils.getHourDigits(toHour + ":" + toMinute)
					+ ":" + DateUtils
					.padLeft(minutes + "", 2, '0') + " " + am_pm);
			if (OvertimeRequestFragment.this.lite == 0 && OvertimeRequestFragment.this.overtimeFormat == 2) {
				toTimeLbl.setText(DateUtils.padLeft(hour + "", 2, '0')
						+ ":" + DateUtils.padLeft(minutes + "", 2, '0'));
			}
		}
	};


	/**
	 * fetch Activities of the selected Project
	 */

	public final void fetchActivities(String params) {
		// Uses the distribution scope endpoint. params come from the activity row click and carry
		// the project id taken from projectView's tag, so the list returned depends on the
		// selected project.
		String rKey = AppUtils.generateRandomAlphanumeric();
		String encryptedParams = AppUtils.encryptAes(params, rKey);

		String urlSettings = (String) sessionStore
				.getSettingsValues().get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getDistributionScopeAPI(
				ParamEncoder.encode(rKey),
				ParamEncoder.encode(rKey),
				encryptedParams,
				companyCode, urlSettings);

		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingView.setVisibility(View.GONE);

				try {
					JSONObject obj = new JSONObject(response.body());

					// Filling activities turns later activity row taps into show and hide only,
					// until a new project selection sets it back to null.
					activities = new JsonParser().parseSortedItems(obj);

					ListView activityListView = rootView.findViewById(R.id.activityListView);
					LeaveActionAdapter adapter = new LeaveActionAdapter(activities, getActivity(), true);
					activityListView.setAdapter(adapter);
					fitListHeightMax5(adapter, activityListView);
					activityListView.setOnTouchListener(OvertimeRequestFragment.this);
					if (activityListView.getVisibility() == View.GONE)
						activityListView.setVisibility(View.VISIBLE);
					else
						activityListView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				try {
					messageDialog = new MessageDialog(
							getActivity(),
							getResources().getString(
									R.string.unknownError),
							2);
					messageDialog.show(getChildFragmentManager(),
							"pop");

				} catch (Exception e) {
					Toast.makeText(getActivity(),
							""
									+ getResources()
											.getString(
													R.string.unknownError),
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * fetch Job Cards of the selected Project and Activity
	 */

	public final void fetchJobCards(String params) {

		// Same distribution scope endpoint as fetchActivities. Here params carry both the project
		// tag and the activity tag, so the list depends on both choices.
		String rKey = AppUtils.generateRandomAlphanumeric();
		String encryptedParams = AppUtils.encryptAes(params, rKey);

		String urlSettings = (String) sessionStore
				.getSettingsValues().get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getDistributionScopeAPI(
				ParamEncoder.encode(rKey),
				ParamEncoder.encode(rKey),
				encryptedParams,
				companyCode, urlSettings);

		call.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingView.setVisibility(View.GONE);

				try {
					JSONObject obj = new JSONObject(response.body());

					// Stored so that jobCardList's click handler can read the picked item by
					// position.
					jobCards = new JsonParser()
							.parseSortedItems(obj);

					ListView jobCardListView = rootView.findViewById(R.id.JobCardListView);
					LeaveActionAdapter adapter = new LeaveActionAdapter(jobCards, getActivity(), true);
					jobCardListView.setAdapter(adapter);
					jobCardListView.setOnTouchListener(OvertimeRequestFragment.this);
					fitListHeightMax5(adapter, jobCardListView);
					if (jobCardListView.getVisibility() == View.GONE)
						jobCardListView.setVisibility(View.VISIBLE);
					else
						jobCardListView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				try {
					messageDialog = new MessageDialog(
							getActivity(),
							getResources().getString(
									R.string.unknownError),
							2);
					messageDialog.show(getChildFragmentManager(),
							"pop");

				} catch (Exception e) {
					Toast.makeText(getActivity(),
							""
									+ getResources()
											.getString(
													R.string.unknownError),
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	/**
	 * creates the date picker (100), the from time picker (200) or the to time picker (300)
	 */
	public DialogFragment createPicker(int id) {
		// Starts from the current date and time. When the target label already has text, it parses
		// that text so the picker opens at the last chosen value. Any id other than 100, 200 or
		// 300 returns null; the three row click handlers pass only these ids and then call show on
		// the result.
		Calendar cal = Calendar.getInstance();
		switch (id) {
			case 100:
				if (!dateView.getText().toString().equals("")) {
					// AppUtils.parseDate has to accept the text that DateFormatter.format wrote
					// into dateView, or the picker opens on a wrong date.
					cal.setTime(AppUtils.parseDate(dateView.getText().toString()));
				}
				return new DatePickerFragment(getActivity(), dateSetListener,
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH));
			case 200:
				if (!fromTimeView.getText().toString().equals("")) {
					cal.setTime(AppUtils.parseTime(fromTimeView.getText().toString()));
				}
				// The last constructor argument is true only in this mode, which matches the HH:mm
				// labels written by fromTimeListener.
				if (overtimeFormat == 2 && lite == 0) {
					return new TimePickerFragment(getActivity(), 3, fromTimeListener,
							cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
				}
				return new TimePickerFragment(getActivity(), 3, fromTimeListener,
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
			case 300:
				if (!toTimeView.getText().toString().equals("")) {
					cal.setTime(AppUtils.parseTime(toTimeView.getText().toString()));
				}
				if (overtimeFormat == 2 && lite == 0) {
					return new TimePickerFragment(getActivity(), 3, toTimeListener,
							cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
				}
				return new TimePickerFragment(getActivity(), 3, toTimeListener,
						cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
		}
		return null;
	}

	/**
	 * Offers three sources. The positive button starts a camera capture into a file in the app's
	 * external Pictures folder (request 100). The negative button opens GET_CONTENT for any
	 * openable, local-only type (request 200). The neutral button opens a chooser for PICK on
	 * images (request 200). All button and message labels come from AppUtils.getPickerLabel by
	 * index.
	 */
	public void showImageSourceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(AppUtils.getPickerLabel(getActivity(), 1));
		builder.setPositiveButton(AppUtils.getPickerLabel(getActivity(), 2),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File dir = new File(getActivity().getApplicationContext()
								.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
								"MyCustomApp");
						if (!dir.exists()) {
							if (!dir.mkdirs()) {
								Logger.info("MyCustomApp", "failed to create directory");
							}
						}
						// The file name is saved so that onActivityResult can rebuild the same
						// path later. A camera given an output URI writes to that file and does
						// not have to return the image in the result intent.
						String imageName = "Photo_" + AppUtils.getTimestamp() + ".jpg";
						ImageUploader.saveImageName(getActivity(), imageName);
						File imageFile = new File(dir.getPath() + File.separator + imageName);
						Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
						// The authority is the package name plus ".provider". It has to match a
						// FileProvider declared in the manifest, or getUriForFile throws.
						intent.putExtra("output", FileProvider.getUriForFile(getActivity(),
								getActivity().getApplicationContext().getPackageName() + ".provider",
								imageFile));
						intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						startActivityForResult(intent, 100);
					}
				});
		builder.setNegativeButton(AppUtils.getPickerLabel(getActivity(), 3),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.intent.action.GET_CONTENT");
						intent.setType("*/*");
						intent.addCategory("android.intent.category.OPENABLE");
						intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
						startActivityForResult(intent, 200);
					}
				});
		builder.setNeutralButton(AppUtils.getPickerLabel(getActivity(), 4),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.intent.action.PICK");
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent,
								AppUtils.getPickerLabel(getActivity(), 5)), 200);
					}
				});
		AppUtils.styleDialog(builder.show(), getActivity());
	}

	/**
	 * Shows the spinner here; showUploadResult hides it on the main thread. Each call starts a new
	 * thread because the blocking network upload cannot run on the main thread.
	 */
	public void uploadInBackground(String uploadType, String source, String fileExtension) {
		loadingView.setVisibility(View.VISIBLE);
		new Thread(() -> uploadFile(uploadType, source, fileExtension)).start();
	}

	/**
	 * Below Android 13, the storage request is launched only when both read and write are denied.
	 * If either one is granted, the source dialog opens at once; for example, on API 30 with read
	 * granted and write denied, no request is made. On 13 and above, mediaPermissions is requested
	 * only when images, audio and video are all denied.
	 */
	public void requestStoragePermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			permissionLauncher.launch(storagePermissions);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_VIDEO") != PackageManager.PERMISSION_GRANTED) {
			permissionLauncher.launch(mediaPermissions);
		} else {
			showImageSourceDialog();
		}
	}

	// ***********************Save
	// State***********************

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// After recreation, the labels, the typed text, the selected ids (kept as view tags), the
		// time strings, the date parts and imageUri are restored from the keys written in
		// onSaveInstanceState. The fetched lists themselves are not in the bundle, so they are
		// fetched again on the next tap.
		if (savedInstanceState != null) {
			//retrive Saved Values
			overtimeTypeView
					.setText(savedInstanceState.getString("overtimeTypeTxt"));
			dateView.setText(savedInstanceState.getString("dateTextView"));
			projectView.setText(savedInstanceState.getString("projectTxt"));
			activityView.setText(savedInstanceState.getString("activityTxt"));
			jobCardView.setText(savedInstanceState.getString("jobCardTxt"));
			hoursInput.setText(savedInstanceState.getString("hours"));
			// Replaces the EmployeeID that onCreateView read from the fragment arguments with the
			// saved value.
			employeeId = savedInstanceState.getString("EmployeeID");

			// Tags come back as Strings and not as Integers. Later code only calls toString on a
			// tag before Integer.parseInt, so both kinds work.
			if (savedInstanceState.getString("overtimeTypeTxtTag") != null)
				overtimeTypeView.setTag(savedInstanceState
						.getString("overtimeTypeTxtTag"));

			if (savedInstanceState.getString("projectTxtTag") != null)
				projectView.setTag(savedInstanceState
						.getString("projectTxtTag"));

			if (savedInstanceState.getString("activityTxtTag") != null)
				activityView.setTag(savedInstanceState
						.getString("activityTxtTag"));

			if (savedInstanceState.getString("jobCardTxtTag") != null)
				jobCardView.setTag(savedInstanceState
						.getString("jobCardTxtTag"));

			reasonInput.setText(savedInstanceState
					.getString("reasonEdTextView"));
			fromTimeView.setText(savedInstanceState
					.getString("fromTimeTextView"));
			toTimeView.setText(savedInstanceState.getString("toTimeTextView"));
			fromTime = savedInstanceState.getString("fromTime");
			toTime = savedInstanceState.getString("toTime");

			day = savedInstanceState.getInt("day");
			month = savedInstanceState.getInt("month");
			year = savedInstanceState.getInt("year");

		

			// imageUri is what onConfigurationChanged uses to rebuild the attachment label.
			if (savedInstanceState.getString("imageUri") != null) {
				imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
			}
		

		}
	}

	/**
	 * Request 100 is a camera capture and request 200 is a document or gallery pick; results that
	 * are not RESULT_OK are ignored. The stored locale is applied again first, because returning
	 * from another activity can leave the fragment with a different locale.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		AppUtils.applyStoredLocale(getActivity());
		if (requestCode == 100 && resultCode == getActivity().RESULT_OK) {
			try {
				File imageFile = null;
				File dir = new File(getActivity().getApplicationContext()
						.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"MyCustomApp");
				if (!dir.exists()) {
					boolean result = dir.mkdirs();
					if (!result) {
						Logger.info("MyCustomApp", "failed to create directory");
					}
				}
				// Rebuilds the capture path from the name saved in showImageSourceDialog, because
				// the result intent does not give that path.
				imageFile = new File(dir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
				if (imageFile.exists()) {
					imageUri =  Uri.fromFile(imageFile);
					selectedUri = imageUri; // Update selectedUri
					try {
						// With no connection, the method returns after selectedUri has already
						// been set, and nothing is uploaded.
						if (AppUtils.showNoInternetDialog(getActivity()))
							return;
						// The label shows the saved image name without its first ten characters.
						uploadImageView.setText(ImageUploader.getImageName(getActivity()).substring(10));
						uploadInBackground(imageType, "camera", "jpg");
						} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Logger.w("IMAGE_URI", "File not found");
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else if (requestCode == 200 && resultCode == getActivity().RESULT_OK) {
			if (data == null) {
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
			} else {
				try {
					// Hands the picked content URI to ImagePicker. That path ends with
					// onFileSelected, which starts the upload.
					attachmentHandler.handleResult(data.getData(), Build.VERSION.SDK_INT);
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				}

			}

		}
	}

	/**
	 * called on a configuration change to show the image link again
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Refreshes the attachment label from imageUri, which only the camera path and state
		// restore set. rootView is looked up again so that the label reference points at the
		// current view.
		super.onConfigurationChanged(newConfig);

		Logger.info("onConfigurationChanged",
				"onConfigurationChanged");
		uploadText = AppUtils.getFilePathFromUri(imageUri,getActivity());
		uploadImageView = rootView
				.findViewById(R.id.uoloadImageTxt);
		uploadImageView.setText(uploadText);
		Logger.info("onConfigurationChanged",
				"uploadImageTextView_value = " + uploadText);
	}

	/**
	 * Inflates the form, reads user and session settings, marks mandatory rows from formConfig,
	 * and wires every picker, dropdown and button. The views that the listeners use are looked up
	 * before those listeners are attached. The FieldWatchers are added only after the default date
	 * text is set, so that first setText does not trigger them.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Inflate the layout for this fragment

		rootView = (ViewGroup) inflater.inflate(
				R.layout.over_time_employee, container, false);

		// This fragment is passed as the FileSelectionListener, so picked files come back through
		// onFileSelected.
		attachmentHandler = new ImagePicker(getActivity(),this,getActivity());

		// Requires the fragment arguments to carry EmployeeID. Without arguments, getArguments()
		// returns null and this line throws.
		employeeId = getArguments().getString("EmployeeID");

		loadingView = rootView.findViewById(R.id.loadingImageView);

		hoursInput = rootView.findViewById(R.id.hours);

		hoursInput.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		projectMandatoryIcon = rootView.findViewById(R.id.checkmandotoryProject);
		activityMandatoryIcon = rootView
				.findViewById(R.id.checkmandotoryActivity);
		jobCardMandatoryIcon = rootView
				.findViewById(R.id.checkmandotoryJobCard);

		// If reading the login fails, lite and overtimeFormat keep their default of 0, which gives
		// 12-hour pickers and AM/PM labels.
		try {
			Logger.d("info", AppUtils.getUserLogin(getActivity())
					.toString());
			UserLogin userLogin = AppUtils.getUserLogin(getActivity());
			projectDescription = userLogin.getProjectDescription();
			projectName = userLogin.getProject();
			lite = userLogin.getLite();
			overtimeFormat = userLogin.getFormate_Overtime_Request();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		LinearLayout linearMand2 = rootView
				.findViewById(R.id.jobcardLinearmand);
		LinearLayout linearMand3 = rootView
				.findViewById(R.id.activityLinearLayoutmand);

		projectTypeLayout = rootView.findViewById(R.id.projectTypeLinearLayout);
		activityLayout = rootView.findViewById(R.id.ActivityLinearLayout);
		jobCardLayout = rootView.findViewById(R.id.JobCardLinearLayout);
		uploadLayout = rootView
				.findViewById(R.id.uoloadImageLinearLayout);
		attachMandatoryIcon = rootView.findViewById(R.id.check_mandatory_attach);

		// The returned settings object decides which rows are shown and which are mandatory here,
		// and which fields the submit handler checks.
		formConfig = SettingsStore.load(getActivity(), "857");


		// A value of 1 hides both the activity and job card rows, 2 shows only the activity row,
		// and 3 shows both. Any other value leaves the layout's default visibility.
		if ((formConfig.getMaxItems()) == 1) {

			linearMand2.setVisibility(View.GONE);
			linearMand3.setVisibility(View.GONE);

		} else if ((formConfig.getMaxItems()) == 2) {

			linearMand2.setVisibility(View.GONE);
			linearMand3.setVisibility(View.VISIBLE);

		} else if ((formConfig.getMaxItems()) == 3) {
			linearMand2.setVisibility(View.VISIBLE);
			linearMand3.setVisibility(View.VISIBLE);
		}

		// Marks the attachment as mandatory at start. Choosing an overtime type later sets the
		// marker again from that type's AttachmentOption.
		if (formConfig.isSoundEnabled()) {
			attachMandatoryIcon.setVisibility(View.VISIBLE);
			uploadLayout.setItAsMandatory(getActivity());
		}
		// When this flag is set, the project, activity and job card rows are marked mandatory. The
		// submit handler checks the same flag, together with getMaxItems, to decide which of these
		// rows it requires.
		if (formConfig.isPending()) {
			projectMandatoryIcon.setVisibility(View.VISIBLE);
			activityMandatoryIcon.setVisibility(View.VISIBLE);
			jobCardMandatoryIcon.setVisibility(View.VISIBLE);

			projectTypeLayout.setItAsMandatory(getActivity());
			activityLayout.setItAsMandatory(getActivity());
			jobCardLayout.setItAsMandatory(getActivity());
		}

		uploadImageView = rootView
				.findViewById(R.id.uoloadImageTxt);

		// Values are read once into fields used by every query string. If a map is null, the
		// matching fields stay null.
		sessionStore = new LocalStore(getActivity());
		HashMap<String, String> settingsMap = sessionStore.getSettingsValues();
		if (settingsMap != null) {
			companyCode = settingsMap.get("companyCode");
			branchCode = settingsMap.get("branchCode");
			urlSettings = settingsMap.get("urlSettings");
			sharedKey = settingsMap.get("sharedKey");
		}

		HashMap<String, String> loginMap = sessionStore.getLoginValues();
		if (loginMap != null) {
			employeeCode = loginMap.get("employeeCode");
			employeePassword = loginMap.get("employeePassword");
		}

		// Bundles the endpoint and credentials that each ImageUploader call in uploadFile needs.
		userData = new UserData();
		userData.setUrl(urlSettings);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);

		// Never added to the layout; dateSetListener keeps it in step with the chosen date.
		datePicker = new CustomDatePicker(getActivity());

		LinearLayout dateLinearLayout = rootView
				.findViewById(R.id.dateLinearLayout);

		dateView = rootView.findViewById(R.id.dateTxt);
		/* setSaveFromParentEnabled(false)
		 * the parent does not save the state of CustomTextView
		 * setSaveEnabled(true)
		 * enable save state on CustomTextView
		 */
		dateView.setSaveFromParentEnabled(false);
		dateView.setSaveEnabled(true);

		// Pre-fills today's date, so the date field passes validation unless its text is cleared.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		dateView.setText(DateFormatter.format(AppUtils.formatDate(cal)));

		dateLinearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				DialogFragment fragment = createPicker(100);
				fragment.show(getChildFragmentManager(), "date");
			}
		});

		// Dialog fragments come back automatically after recreation, but their listener fields do
		// not, so a restored date picker is joined again to this fragment's dateSetListener.
		if (savedInstanceState != null) {
			DatePickerFragment frag = (DatePickerFragment) getChildFragmentManager()
					.findFragmentByTag("date");
			if (frag != null)
				frag.setDateSetListener(dateSetListener);
		}
		uploadLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// Runtime permissions exist only from Android M on. Older versions get the
				// permissions at install, so the dialog opens directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermission(getActivity());
				} else {
					// Show image source dialog directly, no runtime permission needed.

					showImageSourceDialog();
				}
			}
		});

		overtimeTypeLayout = rootView.findViewById(R.id.overtimeTypeLinearLayout);
		overtimeTypeView = rootView.findViewById(R.id.overtimeTypeTxt);
		overtimeTypeList = rootView.findViewById(R.id.overtimeTypeListView);

		fromTimeView = rootView.findViewById(R.id.fromTimeTxt);
		/* setSaveFromParentEnabled(false)
		 * the parent does not save the state of CustomTextView
		 * setSaveEnabled(true)
		 * enable save state on CustomTextView
		 */
		fromTimeView.setSaveFromParentEnabled(false);
		fromTimeView.setSaveEnabled(true);

		fromTimeLayout = rootView.findViewById(R.id.fromTimeLinearLayout);

		fromTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				DialogFragment fragment = createPicker(200);
				fragment.show(getChildFragmentManager(), "fromtime");

			}
		});

		toTimeView = rootView.findViewById(R.id.toTimeTxt);
		/* setSaveFromParentEnabled(false)
		 * the parent does not save the state of CustomTextView
		 * setSaveEnabled(true)
		 * enable save state on CustomTextView
		 */
		toTimeView.setSaveFromParentEnabled(false);
		toTimeView.setSaveEnabled(true);

		toTimeLayout = rootView.findViewById(R.id.toTimeLinearLayout);
		toTimeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				DialogFragment fragment = createPicker(300);
				fragment.show(getChildFragmentManager(), "totime");

			}
		});

		if (savedInstanceState != null) {
			DatePickerFragment frag = (DatePickerFragment) getChildFragmentManager()
					.findFragmentByTag("date");
			if (frag != null)
				frag.setDateSetListener(dateSetListener);
		}

		// Joins restored time pickers, found by the tags used in the row clicks, back to the
		// matching listeners.
		if (savedInstanceState != null) {
			TimePickerFragment frag = (TimePickerFragment) getChildFragmentManager()
					.findFragmentByTag("fromtime");
			if (frag != null)
				frag.setTimeSetListener(fromTimeListener);
		}

		if (savedInstanceState != null) {
			TimePickerFragment frag = (TimePickerFragment) getChildFragmentManager()
					.findFragmentByTag("totime");
			if (frag != null)
				frag.setTimeSetListener(toTimeListener);
		}

		// Shows the item's description, taken from its value when the value contains "desc". An
		// empty description becomes a single space, so the label still has length 1 and passes the
		// required-field check. The numeric key is kept as the view's tag for TransInternalType.
		// The item's AttachmentOption then decides whether the attachment row is mandatory.
		overtimeTypeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String overtimeTypeJson = ((JSONItem) overtimeTypes.get(position))
						.getValue();
				String overtimeTypevalue = overtimeTypeJson;

				if (overtimeTypevalue.contains("desc")) {
					overtimeTypevalue = RequestJsonParser
							.getDesc(overtimeTypevalue);
				}

				overtimeTypevalue = (overtimeTypevalue.equals("") ? " "
						: overtimeTypevalue);

				overtimeTypeView.setText(overtimeTypevalue);

				// Integer.parseInt throws NumberFormatException for a key that is not numeric, and
				// that exception is not caught in this handler.
				overtimeTypeView.setTag(Integer.parseInt(((JSONItem) overtimeTypes
						.get(position)).getKey()));
				overtimeTypeList.setVisibility(View.GONE);
				selectedOption = AttachmentOption.fromJson(overtimeTypeJson);
				if (selectedOption != null && selectedOption.isAttachment()) {
					attachMandatoryIcon.setVisibility(View.VISIBLE);
					uploadLayout.setItAsMandatory(getActivity());
				} else {
					attachMandatoryIcon.setVisibility(View.INVISIBLE);
					uploadLayout.setItAsSecondary(getActivity());
				}


			}
		});

		// The first tap fetches the list, and later taps only open or close it. The request
		// includes the date shown at that moment. Because the fetched list is kept, changing the
		// date afterwards does not fetch the types again.
		overtimeTypeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AppUtils.showNoInternetDialog(getActivity()))

					return;
				if (overtimeTypes == null) {
					hideAllLists();
					// The query string starts with the language resource text and then adds
					// &-separated pairs. fetchOvertimeTypes encrypts the whole string.
					String url = getResources().getString(R.string.language)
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
							+ "&systemCodeType=32"
							+ "&sourceChannel="
							+ AppConstants.platform
							+ "&getMandatory=1"
							+ "&OvertimeDate="
							+ dateView.getText().toString()
							+ "&return=2";

					fetchOvertimeTypes(url);
				} else {
					if(overtimeTypeList.getVisibility()==View.GONE){
						hideAllLists();
						overtimeTypeList.setVisibility(View.VISIBLE);
					}else{
						overtimeTypeList.setVisibility(View.GONE);
					}

				}

			}
		});

		projectView = rootView.findViewById(R.id.projectTxt);
		projectList = rootView.findViewById(R.id.ProjectTypeListView);
		projectList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same description and empty-to-space handling as the overtime type list.
				String projecttype = ((JSONItem) projectTypes.get(position)).getValue();

				if (projecttype.contains("desc")) {
					projecttype = RequestJsonParser
							.getDesc(projecttype);
				}

				projecttype = (projecttype.equals("") ? " " : projecttype);
				projectView.setText(projecttype);

				projectView.setTag(Integer.parseInt(((JSONItem) projectTypes
						.get(position)).getKey()));
				projectList.setVisibility(View.GONE);
				// A new project makes the fetched activities and job cards stale. They are
				// cleared, together with the labels and tags, so that the next taps fetch them
				// again for this project.
				activities = null;
				jobCards = null;
				activityView.setText("");
				activityView.setTag(null);
				jobCardView.setText("");
				jobCardView.setTag(null);

			}
		});

		projectTypeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (AppUtils.showNoInternetDialog(getActivity()))
					return;

				// Same fetch-once-then-toggle pattern as the overtime type row, using the project
				// systemCodeType.
				if (projectTypes == null) {
					hideAllLists();
					String url = getResources().getString(R.string.language)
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
							+ "&systemCodeType=45"
							+ "&sourceChannel="
							+ AppConstants.platform
							+ "&getMandatory=1"
							+ "&return=2";

					fetchProjectTypes(url);
				} else {
					if(projectList.getVisibility()==View.GONE){
						hideAllLists();
						projectList.setVisibility(View.VISIBLE);
					}else{
						projectList.setVisibility(View.GONE);
					}
				}

			}
		});

		activityView = rootView.findViewById(R.id.activityTxt);
		activityList = rootView.findViewById(R.id.activityListView);
		activityList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the activity id as the tag. The job card row requires that tag before it
				// will fetch.
				String cType = ((JSONItem) activities.get(position)).getValue();

				if (cType.contains("desc")) {
					cType = RequestJsonParser.getDesc(cType);
				}

				cType = (cType.equals("") ? " " : cType);
				activityView.setText(cType);

				activityView.setTag(Integer.parseInt(((JSONItem) activities
						.get(position)).getKey()));
				activityList.setVisibility(View.GONE);

			}
		});

		activityLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (AppUtils.showNoInternetDialog(getActivity()))
					return;

				// Without a selected project, the tap does nothing and shows no message.
				if (projectView.getTag() == null) {

					return;
				}
				if (activities == null) {
					hideAllLists();
					// This address is only logged. The request itself goes through fetchActivities
					// with Url.
					String postUrl = urlSettings
							+ "/DB/Include/API-V2/GetDistributionScopeAPI.php";

					String Url = getResources().getString(R.string.language)
							+ "&companyCode=" + companyCode + "&branchCode="
							+ branchCode + "&sharedKey=" + sharedKey
							+ "&project="
							+ Integer.parseInt(projectView.getTag().toString())
							+ "&sourceChannel=" + AppConstants.platform
							+ "&getMandatory=1" + "&return=2";

					Logger.info("", "url2 "
							+ postUrl);
					fetchActivities(Url);
				} else {
					if(activityList.getVisibility()==View.GONE){
						hideAllLists();
						activityList.setVisibility(View.VISIBLE);
					}else{
						activityList.setVisibility(View.GONE);
					}
				}

			}
		});

		jobCardView = rootView.findViewById(R.id.jobcardTxt);
		jobCardList = rootView.findViewById(R.id.JobCardListView);
		jobCardList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the job card id in the tag that submit sends as JobCard.
				String jobType = ((JSONItem) jobCards.get(position)).getValue();

				if (jobType.contains("desc")) {
					jobType = RequestJsonParser.getDesc(jobType);
				}

				jobType = (jobType.equals("") ? " " : jobType);
				jobCardView.setText(jobType);

				jobCardView.setTag(Integer.parseInt(((JSONItem) jobCards
						.get(position)).getKey()));
				jobCardList.setVisibility(View.GONE);

			}
		});

		jobCardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (AppUtils.showNoInternetDialog(getActivity()))
					return;

				// The job card list depends on both the project and the activity, so without an
				// activity tag the tap is ignored.
				if (activityView.getTag() == null) {

					return;
				}

				if (jobCards == null) {
					hideAllLists();
					String postUrl = urlSettings + "/DB/Include/API-V2/GetDistributionScopeAPI.php";

					String Url = getResources().getString(R.string.language)
							+ "&companyCode=" + companyCode + "&branchCode="
							+ branchCode + "&sharedKey=" + sharedKey
							+ "&project="
							+ Integer.parseInt(projectView.getTag().toString())
							+ "&activity="
							+ Integer.parseInt(activityView.getTag().toString())
							+ "&sourceChannel=" + AppConstants.platform
							+ "&getMandatory=1" + "&return=2";

					Logger.info("", "url3 "
							+ postUrl);
					fetchJobCards(Url);

				} else {
					if(jobCardList.getVisibility()==View.GONE){							    
						hideAllLists();
						jobCardList.setVisibility(View.VISIBLE);
					}else{
						jobCardList.setVisibility(View.GONE);
					}
				}
			}
		});

		reasonInput = rootView.findViewById(R.id.resonEdtTxt);

		// Once the label gets text that is not blank, the watcher puts back the normal border on
		// the row's parent.
		overtimeTypeView.addTextChangedListener(new FieldWatcher(
				overtimeTypeView, overtimeTypeLayout));
		dateView.addTextChangedListener(new FieldWatcher(dateView,
				dateLinearLayout));

		LinearLayout reasonLayout = rootView.findViewById(R.id.LinearLayout_reason);

		submitButton = rootView.findViewById(R.id.submitButton);

		// Checks every required field before it sends anything. All checks run even after an
		// error, so each invalid row gets a red border in the same pass.
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A tap is ignored while a message dialog is visible or while an earlier request
				// has not finished.
				Boolean isDialogShowing = false;
				if (messageDialog != null && messageDialog.isVisible()) {
					isDialogShowing = true;
				}
				if (!isDialogShowing && canSubmit) {
					boolean errorFound = false;
					canSubmit = false;


					// Each check follows the same rule: an empty label gets the red border from
					// createBorderDrawable and sets errorFound, and a filled label gets the normal
					// salary_year_border.
					if (dateView.getText().length() == 0) {
						((ViewGroup) dateLinearLayout.getParent())
								.setBackground(AppUtils.createBorderDrawable(getActivity()));
						errorFound = true;
					} else {
						((ViewGroup) dateLinearLayout.getParent())
								.setBackground(getResources().getDrawable(
										R.drawable.salary_year_border));
					}

					if (overtimeTypeView.getText().length() == 0) {
						((ViewGroup) overtimeTypeLayout.getParent())
								.setBackground(AppUtils.createBorderDrawable(getActivity()));
						errorFound = true;
					} else {
						((ViewGroup) overtimeTypeLayout.getParent())
								.setBackground(getResources().getDrawable(
										R.drawable.salary_year_border));
					}

					// The project is required whenever isPending is set, whatever getMaxItems
					// returns.
					if (formConfig.isPending()) {
						if (projectView.getText().length() == 0) {
							((ViewGroup) projectTypeLayout.getParent())
									.setBackground(AppUtils.createBorderDrawable(getActivity()));
							errorFound = true;
						} else {
							((ViewGroup) projectTypeLayout.getParent())
									.setBackground(getResources().getDrawable(
											R.drawable.salary_year_border));
						}
					}

					// With isPending set, a value of 2 also requires an activity, and 3 requires
					// both an activity and a job card. A value of 1 adds no further checks.
					if ((formConfig.getMaxItems()) == 2) {
						if (formConfig.isPending()) {

							if (activityView.getText().length() != 0) {
								((ViewGroup) activityLayout.getParent())
										.setBackground(getResources()
												.getDrawable(
														R.drawable.salary_year_border));
							} else {
								((ViewGroup) activityLayout.getParent())
										.setBackground(AppUtils.createBorderDrawable(getActivity()));
								errorFound = true;
							}
						}
					} else if ((formConfig.getMaxItems()) == 3) {
						if (formConfig.isPending()) {

							if (activityView.getText().length() == 0) {
								((ViewGroup) activityLayout.getParent())
										.setBackground(AppUtils.createBorderDrawable(getActivity()));
								errorFound = true;
							} else {
								((ViewGroup) activityLayout.getParent())
										.setBackground(getResources()
												.getDrawable(
														R.drawable.salary_year_border));
							}
						}

						if (formConfig.isPending()) {
							if (jobCardView.getText().length() != 0) {
								((ViewGroup) jobCardLayout.getParent())
										.setBackground(getResources()
												.getDrawable(
														R.drawable.salary_year_border));
							} else {
								((ViewGroup) jobCardLayout.getParent())
										.setBackground(AppUtils.createBorderDrawable(getActivity()));
								errorFound = true;
							}
						}
					}

					try {
						// An attachment is required only when the selected overtime type's option
						// asks for one. A non-empty uploadFileName means an upload succeeded. A
						// failure while checking also marks the row as an error.
						if (selectedOption != null && selectedOption.isAttachment()) {

							uploadImageView
									.addTextChangedListener(new FieldWatcher(
											uploadImageView, uploadLayout));

							if (uploadFileName.trim().length() != 0) {
								((ViewGroup) uploadLayout.getParent())
										.setBackground(getResources()
												.getDrawable(
														R.drawable.salary_year_border));
							} else {
								((ViewGroup) uploadLayout.getParent())
										.setBackground(AppUtils.createBorderDrawable(getActivity()));
								errorFound = true;
							}
						}
					} catch (Exception ex
					) {
						((ViewGroup) uploadLayout.getParent())
								.setBackground(AppUtils.createBorderDrawable(getActivity()));
						errorFound = true;

					}

					if (fromTimeView.getText().length() == 0) {
						((ViewGroup) fromTimeLayout.getParent())
								.setBackground(AppUtils.createBorderDrawable(getActivity()));
						errorFound = true;
					} else {
						((ViewGroup) fromTimeLayout.getParent())
								.setBackground(getResources().getDrawable(
										R.drawable.salary_year_border));
					}

					if (toTimeView.getText().length() == 0) {
						((ViewGroup) toTimeLayout.getParent())
								.setBackground(AppUtils.createBorderDrawable(getActivity()));
						errorFound = true;
					} else {
						((ViewGroup) toTimeLayout.getParent())
								.setBackground(getResources().getDrawable(
										R.drawable.salary_year_border));
					}


					// On any error, one combined message is shown and canSubmit is set back, so
					// the user can fix the fields and tap again.
					if (errorFound) {


						messageDialog = new MessageDialog(
								getActivity(),
								ErrorMessages.getMessage(getActivity(),
										ErrorMessages.REQUIRED_FIELDS),
								2);
						messageDialog.show(getChildFragmentManager(), "pop");
						canSubmit = true;
						return;
					}

					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());

					// Reformats the displayed date text into the TransactionDate value sent to the
					// server.
					String overTimeDate = DateFormatter
							.format(dateView.getText().toString());

					if (AppUtils.showNoInternetDialog(getActivity())) {

						canSubmit = true;
						return;

					} else {
						String reason = "";

						try {

							reason = reasonInput.getTextValue();
							reason = TextSanitizer.sanitize(reason);
						}catch (Exception e) {
							e.printStackTrace();
						}

						// Converts the stored 24-hour strings to 12-hour parts. For example,
						// "14:05" gives hour1 2, minutes1 5 and a PM marker from start_time;
						// "12:30" stays 12, and "00:15" keeps hour 0. If either string fails to
						// parse, that Calendar holds the current time.
						DateFormat dateFormat = new SimpleDateFormat("H:mm");
						Date start_date = new Date();
						Date end_date = new Date();
						try {
							start_date = dateFormat.parse(fromTime);
							end_date = dateFormat.parse(toTime);
						} catch (ParseException e) {

							e.printStackTrace();
						}
						Calendar start_time = Calendar.getInstance();
						start_time.setTime(start_date);

						Calendar end_time = Calendar.getInstance();
						end_time.setTime(end_date);

						int hour1 = start_time.get(Calendar.HOUR_OF_DAY);
						int minutes1 = start_time.get(Calendar.MINUTE);
						if (hour1 > 12) {
							hour1 = hour1 - 12;
						}

						int hour2 = end_time.get(Calendar.HOUR_OF_DAY);
						int minutes2 = end_time.get(Calendar.MINUTE);
						if (hour2 > 12) {
							hour2 = hour2 - 12;
						}

						
						// -1 is sent for any of the three selections the user did not make.
						int project = -1;
						int jobCard = -1;
						int activity = -1;

						if (projectView.getTag() != null)
							project = Integer.parseInt(projectView.getTag()
									.toString());
						if (jobCardView.getTag() != null)
							jobCard = Integer.parseInt(jobCardView.getTag()
									.toString());
						if (activityView.getTag() != null)
							activity = Integer.parseInt(activityView.getTag()
									.toString());

						// The TransInternalType value comes from the overtime type tag. Validation
						// has already made sure that row has text.
						String urlFinal = getResources().getString(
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
								+ "&Subordinate="
								+ employeeId
								+ "&TransactionDate="
								+ overTimeDate
								+ "&RemoteTransType=10"
								+ "&TransInternalType="
								+ Integer.parseInt(overtimeTypeView.getTag()
										.toString()) + "&Project=" + project
								+ "&JobCard=" + jobCard + "&Activity="
								+ activity + "&from_time="
								+ AppUtils.getHourDigits(hour1 + ":" + minutes1) + ":"
								+ AppUtils.getMinuteDigits(hour1 + ":" + minutes1) + " "
								+ AppUtils.getAmPm(start_time)
								+ "&to_time="
								+ AppUtils.getHourDigits(hour2 + ":" + minutes2) + ":"
								+ AppUtils.getMinuteDigits(hour2 + ":" + minutes2) + " "
								+ AppUtils.getAmPm(end_time)
								+ "&Notes="
								+ reason
								+ "&sourceChannel="
								+ AppConstants.platform
								+"&Attachment="+uploadFileName
								+ "&return=2";

						TextCipher.encrypt(urlFinal);

						String postUrl = urlSettings + "/DB/Include/API-V2/RemoteTransactionEntryAPI.php";

						submitRequest(urlFinal);
						// the request parameters hold the password and shared key, so only the endpoint is logged
						Logger.d("Overtime Request", postUrl);

					}

				}

			}
		});

		// Called after every view and listener is in place.
		onSetup();

		final View parentView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		final View scrollView = rootView.findViewById(R.id.scroll);

		// Tapping empty space outside a field closes any open dropdown and hides the keyboard.
		parentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideAllLists();
				AppUtils.hideKeyboard(getActivity());
			}
		});

		scrollView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideAllLists();
				AppUtils.hideKeyboard(getActivity());
			}
		});

		return rootView;
	}

	/**
	 * Runs when the fragment pauses and clears work posted to the upload handler, if one has been
	 * created.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (handler != null) {
			handler.removeCallbacks(null);
		}
	}

	/**
	 * Called when the user responds to a permission request.
	 *
	 * @param requestCode  The request code passed to
	 *                     {@link #requestPermissions(String[], int)}.
	 * @param permissions  The requested permissions. Never null.
	 * @param grantResults The grant results for the corresponding permissions
	 *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
	 *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Handles only request code 1, and opens the source dialog only when the first permission
		// was granted. Requests started through permissionLauncher are answered by
		// handlePermissionResult instead.
		if (requestCode == 1 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			showImageSourceDialog();
		}
	}

	/**
	 * Writes the keys that onActivityCreated reads. Tags are saved only when set, so an unselected
	 * row comes back with no tag. The hour and minute ints are saved under their own keys next to
	 * the time strings.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("overtimeTypeTxt", overtimeTypeView.getText()
				.toString());

		if (overtimeTypeView.getTag() != null)
			outState.putString("overtimeTypeTxtTag", overtimeTypeView.getTag()
					.toString());

		outState.putString("dateTextView", dateView.getText().toString());
		outState.putString("projectTxt", projectView.getText().toString());

		if (projectView.getTag() != null)
			outState.putString("projectTxtTag", projectView.getTag().toString());

		outState.putString("activityTxt", activityView.getText().toString());

		if (activityView.getTag() != null)
			outState.putString("activityTxtTag", activityView.getTag()
					.toString());

		outState.putString("jobCardTxt", jobCardView.getText().toString());

		if (jobCardView.getTag() != null)
			outState.putString("jobCardTxtTag", jobCardView.getTag().toString());

		outState.putString("EmployeeID", employeeId);
		outState.putString("reasonEdTextView", reasonInput.getText().toString());

		outState.putInt("day", day);
		outState.putInt("month", month);
		outState.putInt("year", year);

		outState.putString("fromTimeTextView", fromTimeView.getText()
				.toString());
		outState.putString("toTimeTextView", toTimeView.getText().toString());
		outState.putInt("from_hour", fromHour);
		outState.putInt("from_minute", fromMinute);
		outState.putInt("to_hour", toHour);
		outState.putInt("to_minute", toMinute);
		outState.putString("fromTime", fromTime);
		outState.putString("toTime", toTime);

		if (imageUri != null) {
			outState.putString("imageUri", imageUri.toString());

		}

	}

	/**
	 * Called by ImagePicker with a file path. It stores the URI and display name, takes the text
	 * after the last dot as the extension, and uploads with the image type when the lower-cased
	 * name contains an image extension. For example, "Photo.JPG" gives ext "JPG" and an image
	 * upload, while "report.pdf" gives ext "pdf" and a file upload.
	 */
	@Override
	public void onFileSelected(String path, boolean isPdfOnly, boolean plusDrive, boolean imageOnly, String title) {
		try{
		selectedUri = Uri.fromFile(new File(path));
		String txt = AppUtils.getFileNameFromPath(getActivity(), selectedUri);
		fileName = txt;
		uploadImageView.setText(txt);
		// split takes a regex, so the dot is escaped. A name with no dot leaves a single element,
		// and the whole name becomes ext.
		String[] stringlistpath = txt.split("\\.");
		String ext = stringlistpath[stringlistpath.length - 1];
				Logger.d("extension", ext);

			// With no connection, the label already shows the picked name, but nothing is uploaded
			// and uploadFileName keeps its earlier value.
			if (AppUtils.showNoInternetDialog(getActivity()))
				return;
			if (txt.toLowerCase().contains(".png")
					|| txt.toLowerCase().contains(".jpg")
					|| txt.toLowerCase().contains("jpeg")
					|| txt.toLowerCase().contains("bmp")
					|| txt.toLowerCase().contains("gif")) { // File
															// selected is
															// an image

				uploadInBackground(imageType, "gallery", ext);

			} else { // File is not an image, upload it :)

				uploadInBackground(fileType, "gallery", ext);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onFilesSelected(ArrayList items, boolean isSuccess, String message) {

	}

	@Override
	public void onProgress(int which) {

	}

	@Override
	public void onDismissed() {

	}

	/**
	 * Clears a row's red validation border as soon as its text becomes non-blank. It never sets
	 * the red border again, so only the submit handler marks errors.
	 */
	public class FieldWatcher implements TextWatcher {

		public CustomTextView textView;
		public CustomEditTextView2 editView;
		public LinearLayout layout;

		public FieldWatcher(CustomTextView textView, LinearLayout layout) {
			this.textView = textView;
			this.layout = layout;
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Blank text, for example only spaces, leaves whatever border the row already has.
			if (s.toString().trim().length() > 0) {
				if (layout != null)
					((ViewGroup) layout.getParent())
							.setBackground(getResources().getDrawable(
									R.drawable.salary_year_border));
				else
					((ViewGroup) editView.getParent())
							.setBackground(getResources().getDrawable(
									R.drawable.salary_year_border));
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

	/**
	 * Posted to the main looper after every upload result; its body is empty.
	 */
	public static void resetState() {

	}

	@Override
	public void onCancelled() {

	}

	/**
	 * The launcher is registered during construction so that it exists before the fragment reaches
	 * the STARTED state, which registerForActivityResult requires.
	 */
	public OvertimeRequestFragment() {
		permissionLauncher= registerForActivityResult(
				new ActivityResultContracts.RequestMultiplePermissions(),
				this::handlePermissionResult
		);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Stops the parent from intercepting the touch stream so that a dropdown list can scroll
	 * inside the form. It returns false so the list still handles the event itself.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		view.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}
}
