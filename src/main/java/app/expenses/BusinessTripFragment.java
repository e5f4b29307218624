/*
 * Drives a two-page business trip request form: page one collects trip type, route, travel method,
 * accommodation, ticket demand, reason, note and an optional attachment, and page two lists
 * destinations, expenses and a set of option checkboxes. Dropdown contents are fetched lazily as
 * system codes over an encrypted Retrofit call, routed by lookupCode, and cached in the item lists
 * so later header clicks only toggle visibility. Attachments flow from a permission check to a
 * picker dialog, then through onActivityResult or the ImagePicker callback into a background
 * upload whose server file name lands in uploadedFileName. handleNext runs validateTripForm, which
 * copies view texts and then view tags into businessTrip, before flipping to page two or
 * submitting. Most state sits in public fields shared by the callbacks and is saved and restored
 * through the instance-state bundle.
 */
package app.expenses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.BusinessTrip;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.bean.Expenses;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomCircularImageBackgroundBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageBasic;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;
import app.vacation.JsonItemComparator;

import androidx.activity.result.contract.ActivityResultContracts;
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
 * The fragment is its own click, item-click, touch and file-selection listener, so onClick and
 * onItemClick dispatch on the id of the view or list that fired.
 */
public class BusinessTripFragment extends BaseListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,
		FileSelectionListener {
	/**
	 * Requested together below API level 33; onMediaPermissionResult re-checks this same pair
	 * before opening the picker on those devices.
	 */
	public static String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
			"android.permission.WRITE_EXTERNAL_STORAGE"};
	/**
	 * Each text view's text is what validateTripForm tests for emptiness, while its tag holds the
	 * selected item key that is actually sent.
	 */
	public CustomTextView tripTypeTextView, routeTextView, demandTicketTextView, travelMethodTextView,
			accomodationTypeTextView;
	public CustomEditTextView reasonEditText, noteEditText;
	public CustomButtonView nextButton, backButton;
	// ImageUpload
	public CustomTextView uploadImageText;
	public final String tripTypeKey = "tripType", routeKey = "route", imageKey = "image", reasonKey = "reason";
	// comboBoxs
	public ListView tripTypeListView, routeTypeListView, ticketDemandListView, travelMethodListView,
			accomodationTypeListView;
	// request
	public BusinessTrip businessTrip;
	/**
	 * Credentials and codes come from LocalStore in onCreateView. lookupCode must be set right
	 * before requestSystemCodes, because requestSystemCodeTypes copies it at send time to choose
	 * which list the response fills.
	 */
	public String companyCode, employeeCode, employeePassword, branchCode, sharedKey, lookupCode = "";
	public String baseUrl;
	/**
	 * Server name of the last uploaded attachment, set only from a status "1" upload response;
	 * empty means nothing is uploaded, which fails validation when the attachment is mandatory.
	 */
	public String uploadedFileName = "";
	/**
	 * Parsed from the selected trip type's JSON in onItemClick and handed to the destination
	 * dialog.
	 */
	public boolean isInternal;
	/**
	 * Tokens compared in uploadImageInBackground to pick an upload routine; that method's
	 * parameter shadows this field, which is why it reads this.imageType there.
	 */
	public String imageType = "image";
	public String fileType = "file";
	/**
	 * Parsed from the selected trip type; it shows or hides the yes/no question and decides
	 * whether submitBusinessTrip adds ValidExitEntry.
	 */
	public boolean validExitEntry;
	public RadioButton yesRadio, noRadio;
	public boolean hasPendingUpload = false;
	public Bundle savedStateBundle = null;
	public ImageView loadingImageView;
	public String selectedFileName = "";
	public MessageDialog popupDialog;
	public Handler mainHandler;
	/**
	 * Source Uri for every upload: set after a camera capture and after a picker selection, so
	 * uploadImageInBackground reads one field whatever the source.
	 */
	public Uri cameraImageUri;
	public ImagePicker imagePicker;
	/**
	 * Query fragment for the yes/no answer; every path in submitBusinessTrip that reaches the
	 * request assigns it first.
	 */
	public String validExitEntryParam = " ";

	// Image Pick
	public Uri imageUri = null;
	/**
	 * Exactly one of the two pages is visible at a time; onSaveInstanceState records whether page
	 * one was showing.
	 */
	public LinearLayout formPage1Layout;
	public LinearLayout formPage2Layout;

	/**
	 * Null means the codes were never fetched, so a header click starts a request; an empty list
	 * means the server returned none, which brings a message instead.
	 */
	public ArrayList tripTypeItems;
	public ArrayList routeTypeItems;
	public ArrayList travelMethodItems;
	public ArrayList accomodationTypeItems;
	public ArrayList ticketDemandItems;
	/**
	 * Filled in loadCheckBoxOptions; submitBusinessTrip joins the tags of the checked boxes.
	 */
	public ArrayList checkBoxes;
	/**
	 * The adapters read the destinations and expenses fields directly on every call, so
	 * reassigning a field changes what the list shows.
	 */
	public DestinationAdapter destinationAdapter;
	public ExpenseAdapter expenseAdapter;
	/**
	 * Element types are Destination and Expenses; both lists are created in onCreateView and may
	 * be replaced on restore.
	 */
	public ArrayList destinations, expenses;
	/**
	 * Set from the chosen travel method's with_ticket_or_not flag and passed to the destination
	 * dialog.
	 */
	public boolean isWithTicket;
	public LocalStore sessionStore;
	public UserData userData;
	public ListView destinationsListView, expensesListView;
	/**
	 * Set from the chosen ticket demand's before_days, truncated to an int, and copied into
	 * businessTrip by validateTripForm.
	 */
	public int beforeDays;
	public LinearLayout viewExpensesLayout, travelMethodLayout, accomodationTypeLayout,
			travelMethodSubLayout, travelMethodMandatoryLayout,
			accomodationTypeMandatoryLayout, tripTypeLinearLayout, routeTypeLayout, routeLayout,reasonLayout ,noteLayout,tripTypeLayout, demandTicketLayout, demandTicketBasicLayout,
			uploadImageBasicLayout, tripTypeBasicLayout, demandTicketMandatoryLayout;
	public CustomCircularImageBackgroundBasic addExpensesButton;
	public CustomLinyearRoundImageSecondary uploadImageView, routeTypeSecondaryView, travelMethodSecondaryView;
	public CustomLinyearRoundImageBasic tripTypeView;
	public TextView expensesTitle;
	/**
	 * Empty while unanswered, "1" for yes, "0" for no.
	 */
	public String yesNoAnswer = "";
	// multilanguage
	public String nextButtonText, backButtonText, cancelButtonText, submitButtonText, doneButtonText;
	/**
	 * Option items behind the checkboxes, sorted with JsonItemComparator before rows are built.
	 */
	public ArrayList thingItems;
	public ImageView mandatoryTravelMethodImage, mandatoryRouteImage, mandatoryTripTypeImage,
			mandatoryReasonImage, mandatoryNoteImage, mandatoryAttachmentImage, attachmentImage;
	public DisabledTextView validationQuestionText;
	public LinearLayout validationQuestionLayout;
	/**
	 * True when the settings make ticket demand mandatory; cleared again if the ticket demand list
	 * comes back empty.
	 */
	public boolean mandatoryTicketDemand;

	/**
	 * Activity-result launchers must be registered before the fragment is created, hence the
	 * constructor; the launcher asks for several permissions at once and passes the result to
	 * onMediaPermissionResult.
	 */
	public BusinessTripFragment() {
		mActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestMultiplePermissions(),//Multiple Permissions
				result -> {
					onMediaPermissionResult(result);
				}
		);
	}



	/**
	 * The granted map is not read; hasPermissions re-checks the set that fits the running API
	 * level, and the picker opens only if it passes, otherwise nothing happens.
	 */
	private void onMediaPermissionResult(Map<String,Boolean> permissions){
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
			if (hasPermissions(mediaPermissions)) {
				showImagePickerDialog();
			}
		}else if(sdkVersion < Build.VERSION_CODES.TIRAMISU){
			if (hasPermissions(STORAGE_PERMISSIONS)) {
				showImagePickerDialog();
			}
		}
	}

	/**
	 * Runs on the main thread, posted by uploadImageInBackground; it hides the spinner and reads a
	 * JSON reply with "status" and an optional "fileName".
	 */
	private void handleUploadResponse(String output) {
		loadingImageView.setVisibility(View.GONE);
		try {
			if (output == null || output.length() < 0) {
				popupDialog = new MessageDialog(getActivity(), "Error", 2);

				popupDialog.show(getChildFragmentManager(), "pop");
				return;
			}
			// An empty output, as left when no upload branch ran or the upload threw, fails here
			// with JSONException and ends in the unknown-error dialog.
			JSONObject result = new JSONObject(output);
			String status = result.getString("status");
			// Status "1" is success; any other status text is shown as the dialog message and the
			// attachment label is cleared.
			if (status.equals("1")) {
				if (result.has("fileName")) {
					uploadedFileName = result.getString("fileName");
				}
				try {
					// Shows the name without its first ten characters, so "abcdefghijklmn" is
					// shown as "klmn"; a shorter name throws, which is caught and leaves the label
					// as it was.
					uploadImageText.setText(uploadedFileName.substring(10));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				popupDialog = new MessageDialog(getActivity(), result.getString("status"), 2);
				popupDialog.show(getChildFragmentManager(), "pop");
				uploadImageText.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The reply can arrive after the fragment is detached, and getChildFragmentManager
			// throws then, so the dialog is shown only while added.
			if (isAdded()) {
				popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);

				popupDialog.show(getChildFragmentManager(), "pop");
			}
			uploadImageText.setText("");
		} catch (Exception e) {
			try {
				e.printStackTrace();
				if (isAdded()) {
					popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);

					popupDialog.show(getChildFragmentManager(), "pop");
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Runs on the executor thread from uploadImage. An image from "camera" and an image from
	 * "gallery" use different ImageUploader routines, and any other file uses a third with its
	 * extension; an image with another sub folder leaves output empty.
	 */
	private void uploadImageInBackground(String imageType, String subFolder, String extension) {
		// Built on the main looper, so this worker thread can still hand the result to the UI
		// thread.
		mainHandler = new Handler(Looper.getMainLooper());
		String output = "";

		try {

			// The camera path passes true and the gallery path false plus the extension; the file
			// path takes the extension from selectedFileName instead of the parameter.
			if (imageType.equals(this.imageType) && subFolder.equals("camera")) {
				output = ImageUploader.uploadImageJpg(cameraImageUri, getActivity(), baseUrl, userData, true);
			} else if (imageType.equals(this.imageType) && subFolder.equals("gallery")) {
				output = ImageUploader.uploadImageWithFallback(cameraImageUri, getActivity(), baseUrl, userData, false, extension);
			} else if (imageType.equals(fileType)) {
				// Here the extension is everything after the last dot. For example, "a.b.pdf"
				// gives "pdf".
				output = ImageUploader.uploadProfileImage(cameraImageUri, getActivity(), baseUrl, userData,
						selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
			// A failed upload is only logged; output stays empty and handleUploadResponse reports
			// it.
			e.printStackTrace();
		}
		// Copied into a final local so the lambda below can capture it.
		String finalOutput = output;
		mainHandler.post(() -> handleUploadResponse(finalOutput));

		mainHandler.post(BusinessTripFragment::doNothing);
	}



	/**
	 * Sizes a list from its first row only: height = row height × count for 1–4 items, otherwise
	 * row height × 5. With a 48px row, 3 items give 144px and 7 items give 240px, and the rest
	 * scroll. This assumes all rows are the same height. Only the four adapter types listed are
	 * handled. An empty destination or expense list gets height 0.
	 */
	public static void setListViewHeightBasedOnChildren(Object adapterObj, ListView listView) {

		// Empty destination and expense lists return early because the sizing below builds row 0
		// from the adapter.
		if ((adapterObj instanceof DestinationAdapter || adapterObj instanceof ExpenseAdapter)
				&& ((ListAdapter) adapterObj).getCount() == 0) {
			ViewGroup.LayoutParams emptyParams = listView.getLayoutParams();
			emptyParams.height = 0;
			listView.setLayoutParams(emptyParams);
			return;
		}

		// Each branch differs only in the cast; row 0 is built with a null convertView so a fresh
		// row is inflated for measuring.
		View listItem = null;
		int count = 0;
		if (adapterObj instanceof JsonItemAdapter) {

			ListAdapter adapter = ((JsonItemAdapter) adapterObj);
			count = adapter.getCount();
			listItem = adapter.getView(0, null, listView);
		} else if (adapterObj instanceof LeaveActionAdapter) {
			ListAdapter adapter = ((LeaveActionAdapter) adapterObj);
			count = adapter.getCount();
			listItem = adapter.getView(0, null, listView);
		} else if (adapterObj instanceof DestinationAdapter) {
			ListAdapter adapter = ((DestinationAdapter) adapterObj);
			count = adapter.getCount();
			listItem = adapter.getView(0, null, listView);
		} else if (adapterObj instanceof ExpenseAdapter) {
			ListAdapter adapter = ((ExpenseAdapter) adapterObj);
			count = adapter.getCount();
			listItem = adapter.getView(0, null, listView);
		}

		// UNSPECIFIED lets the row report its natural height, which then stands for every row.
		listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		if (count == 1 || count == 2 || count == 3 || count == 4) {
			params.height = (listItem.getMeasuredHeight() * (count));
		} else {
			params.height = (listItem.getMeasuredHeight() * 5);
		}

		listView.setLayoutParams(params);
	}

	/**
	 * Works in two passes: it first copies the displayed texts into businessTrip so the emptiness
	 * checks see labels, then overwrites type, route, method, accommodation and ticket demand with
	 * tag keys. The keys are written whether or not the form is valid, and each checked field gets
	 * an error border or the normal border.
	 */
	public final boolean validateTripForm() {
		// Settings loaded under this key decide which fields are mandatory here; initViews reads
		// the same flags to draw the mandatory markers.
		AppSettings appSettings = SettingsStore.load(getActivity(), "781");

		int errors = 0;
		if (tripTypeLinearLayout == null) {
			Logger.info("Training",  "linearLayout_course is null");
		}
		if (routeTypeLayout == null) {
			Logger.info("Training", "routeTypeLinearLayout is null");
		}

		// Text values are needed only for the checks below; the tag pass later in this method
		// replaces most of them.
		businessTrip.setType(tripTypeTextView.getText().toString());
		businessTrip.setRoute(routeTextView.getText().toString());
		businessTrip.setReason(reasonEditText.getText().toString());
		businessTrip.setNote(noteEditText.getText().toString());
		businessTrip.setAccomodation(accomodationTypeTextView.getText().toString());
		businessTrip.setMethod(travelMethodTextView.getText().toString());
		businessTrip.setTicketDemand(demandTicketTextView.getText().toString());
		businessTrip.setBeforeDays(beforeDays);
		try {
			businessTrip.setImage(uploadedFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.info("BSTrip", businessTrip.toString());


		// Trip type is required in every configuration.
		if (businessTrip.getType() == null || businessTrip.getType().length() < 1) {
			tripTypeBasicLayout.setBackground(AppUtils.createBorderDrawable(this.getActivity()));
			errors += 1;
		} else {
			tripTypeBasicLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
		}
		// Ticket demand is required only with a stored version code of 2009 or more and
		// mandatoryTicketDemand true, which is false when settings are archived or the ticket
		// demand list came back empty.
		if (AppUtils.getStoredVersionCode(this.getActivity()) >= 2009
				&& businessTrip.getTicketDemand().length() == 0 && mandatoryTicketDemand) {
			demandTicketBasicLayout.setBackground(AppUtils.createBorderDrawable(this.getActivity()));
			errors += 1;
		} else {
			demandTicketBasicLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
		}
		// The attachment is required when isSoundEnabled is set, the same flag that styles the
		// attachment field as mandatory in initViews.
		if (appSettings.isSoundEnabled()) {
			if (uploadedFileName == null || uploadedFileName.length() < 1) {
				uploadImageBasicLayout.setBackground(AppUtils.createBorderDrawable(this.getActivity()));
				errors += 1;
			} else {
				uploadImageBasicLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
			}
		}
		// Reason is required under isEditable; trim makes whitespace-only text count as empty.
		if (appSettings.isEditable()) {
			if (reasonEditText == null || reasonEditText.getText().toString().trim().equals("")
					|| reasonEditText.length() < 1) {
				reasonLayout.setBackground(AppUtils.createBorderDrawable(this.getActivity()));
				errors += 1;
			} else {
				reasonLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
			}
		}




		// Concatenating with "" turns a missing trip type or ticket demand tag into the text
		// "null".
		businessTrip.setType(tripTypeTextView.getTag() + "");
		// Route, method and accommodation fall back to "-1" when nothing was picked; with no route
		// chosen the request carries route=-1.
		businessTrip.setRoute(routeTextView.getTag() == null ? "-1" : routeTextView.getTag() + "");
		businessTrip.setIsInternal(isInternal);
		businessTrip.setValidExitEntry(validExitEntry);
		businessTrip.setMethod(travelMethodTextView.getTag() == null ? "-1" : travelMethodTextView.getTag() + "");
		businessTrip
				.setAccomodation(accomodationTypeTextView.getTag() == null ? "-1" : accomodationTypeTextView.getTag() + "");
		businessTrip.setTicketDemand(demandTicketTextView.getTag() + "");

		// One dialog covers any number of failed fields; the borders show which ones.
		if (errors > 0) {
			popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(),
					ErrorMessages.REQUIRED_FIELDS), 2);

			popupDialog.show(getChildFragmentManager(), "pop");
			return false;
		}

		return true;
	}

	/**
	 * Returns true only when the value holds an "isInternal" that parses to 1: {"isInternal":"1"}
	 * gives true, "0" gives false, and a non-numeric value throws, is caught and gives false.
	 */
	public final boolean parseIsInternal(String item) {
		Logger.info("isInternal", "isInternal()= " + item);
		// The substring test skips JSON parsing for plain values that cannot hold the key.
		if (!item.contains("isInternal"))
			return false;
		else {
			boolean output = false;
			try {
				JSONObject jsonObject = new JSONObject(item);
				// optString returns "" for a missing key, which parseInt rejects, so the result
				// stays false.
				int isInternal = Integer.parseInt(jsonObject.optString("isInternal"));
				output = isInternal == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}
	}

	/**
	 * Same shape as parseIsInternal for "with_ticket_or_not": {"with_ticket_or_not":"1"} gives
	 * true, anything else false.
	 */
	public final boolean parseWithTicketOrNot(String item) {
		Logger.info("with_ticket_or_not", "with_ticket_or_not()= " + item);
		if (!item.contains("with_ticket_or_not"))
			return false;
		else {
			boolean output = false;
			try {
				JSONObject jsonObject = new JSONObject(item);
				int isInternal = Integer.parseInt(jsonObject.optString("with_ticket_or_not"));
				output = (isInternal) == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}
	}

	/**
	 * Builds the plain query with the language resource first and IsArray=1;
	 * requestSystemCodeTypes encrypts it and routes the reply by the lookupCode set before this
	 * call.
	 */
	public final void requestSystemCodes(String systemCodeType) {

		String language = getResources().getString(R.string.language);
		// The values are joined unescaped, so a value holding '&' or '=' would change the query.
		String data = language + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey="
				+ sharedKey + "&employeeCode=" + employeeCode + "&" + "password=" + employeePassword + "&"
				+ "IsArray=1&sourceChannel=" + AppConstants.platform + "&systemCodeType=" + systemCodeType + "&return=2";
		requestSystemCodeTypes(data);

	}

	/**
	 * Offers three sources: the positive button captures a photo (request 100), the negative opens
	 * any openable document and the neutral picks an image through a chooser; both of those use
	 * 200, so onActivityResult treats them alike.
	 */
	public void showImagePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

		builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));

		// Camera path: the photo is written straight to a file in app-specific external storage,
		// not returned in the result intent.
		builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The directory path where the image will be saved
						File directory = new File(
								getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
								"MyCustomApp");

						// Create the directory if it doesn't exist
						if (!directory.exists()) {
							// A failed mkdirs is only logged; the capture still starts.
							if (!directory.mkdirs()) {
								Logger.info("MyCustomApp", "failed to create directory");
							}
						}

						// onActivityResult has no other record of this name; it reads it back with
						// ImageUploader.getImageName to rebuild the same path.
						String imageName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
						ImageUploader.saveImageName(getActivity(), imageName);
						File imageFile = new File(directory.getPath() + File.separator + imageName);
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// FileProvider grants the camera app a content Uri; the authority
						// packageName + ".provider" must match a provider declared with that
						// authority or getUriForFile throws.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
								BusinessTripFragment.this.getActivity(),
								getActivity().getApplicationContext().getPackageName() + ".provider", imageFile));
						intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						startActivityForResult(intent, 100);

					}
				});

		builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
						galleryIntent.setType("*/*");
						galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
						// EXTRA_LOCAL_ONLY asks pickers to list only content already on the
						// device.
						galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
						startActivityForResult(galleryIntent, 200);
					}
				});

		// The chooser wraps ACTION_PICK limited to images, titled with another source label.
		builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent pictureIntent = new Intent(Intent.ACTION_PICK);
						pictureIntent.setType("image/*");
						startActivityForResult(Intent.createChooser(pictureIntent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
					}
				});

		Dialog dialog = builder.show();

		// Styling is applied after show, once the dialog's views exist.
		AppUtils.styleDialog(dialog, getActivity());

	}

	/**
	 * Expects validateTripForm to have run first (handleNext does so), since it sends the tag keys
	 * that method writes. It joins the checked options, requires a destination, serializes
	 * destinations and expenses, builds the yes/no fragment and sends the query.
	 */
	public final void submitBusinessTrip() {
		String checkedOpsJson = "";
		int countSelectedOps = 0;
		if (checkBoxes != null && checkBoxes.size() > 0) {
			// Tags of checked boxes are joined with commas, so keys 3 and 7 give "3,7" after the
			// trailing comma is cut below.
			for (CheckBox cb : (ArrayList<CheckBox>) checkBoxes) {

				if (cb.isChecked()) {
					countSelectedOps += 1;
					checkedOpsJson += cb.getTag() + ",";
				}
			}
		}

		if (countSelectedOps > 0) {
			// Drops the trailing comma; this runs only with at least one box checked, so the
			// string is never empty here.
			checkedOpsJson = checkedOpsJson.substring(0, checkedOpsJson.length() - 1);
			businessTrip.setRequestOptionsJson(checkedOpsJson);
		} else {
			businessTrip.setRequestOptionsJson("");
		}

		Logger.verbose("BSTrip", "submit " + businessTrip.toString());

		// A null list and an empty list give the same message.
		if (businessTrip.getDestinations() == null) {
			popupDialog = new MessageDialog(getActivity(),
					ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DESTINATION), 2);

			popupDialog.show(getChildFragmentManager(), "pop");
			return;
		} else if (businessTrip.getDestinations() != null && businessTrip.getDestinations().size() == 0) {
			popupDialog = new MessageDialog(getActivity(),
					ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DESTINATION), 2);

			popupDialog.show(getChildFragmentManager(), "pop");
			return;
		}

		// Destinations are sent as a JSON array string and also kept on businessTrip.
		JSONArray jsonArrayDestinations = Destination.toJSONArray(businessTrip.getDestinations());
		businessTrip.setJsonDestinations(jsonArrayDestinations.toString());
		Logger.verbose("BSTrip", "JSON Destinations = " + jsonArrayDestinations);
		Logger.debug("Destination", jsonArrayDestinations.toString());

		// Gson writes the expense list as a JSON array string.
		Gson gson = new Gson();
		String jsonExpenses = gson.toJson(businessTrip.getExpenses());
		businessTrip.setJsonExpenses(jsonExpenses);

		Logger.verbose("BSTrip", "JSON jsonExpenses = " + jsonExpenses);
		Logger.debug("jsonExpenses", jsonExpenses.toString());

		if (businessTrip == null) {
			return;
		}

		AppSettings appSettings = SettingsStore.load(getActivity(), "781");
		LanguageManager manager = LanguageManager.getInstance();
		String must_filled_dic = manager.translate(getResources().getString(R.string.dic_must_filled), getResources().getString(R.string.must_filled));
		// With the question shown and isCancellable set, an answer is required; with the question
		// shown otherwise, it is sent only if given; without the question it is never sent.
		// yesNoAnswer "1" gives "&ValidExitEntry=1".
		if (validExitEntry) {
			if (appSettings.isCancellable()) {
				if (yesNoAnswer == null || yesNoAnswer.equals("")) {
					popupDialog = new MessageDialog(getActivity(), must_filled_dic, 2);
					popupDialog.show(getChildFragmentManager(), "pop");
					return;
				} else {
					validExitEntryParam = "&ValidExitEntry=" + yesNoAnswer;
				}
			} else {
				if (yesNoAnswer == null || yesNoAnswer.equals("")) {
					validExitEntryParam = "";
				} else {
					validExitEntryParam = "&ValidExitEntry=" + yesNoAnswer;
				}
			}
		} else {
			validExitEntryParam = "";
		}
		// '&' in reason and note becomes "and" so the free text cannot split the query, then each
		// passes through TextSanitizer; the JSON arrays are appended as they are.
		String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
				+ branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&" + "password="
				+ employeePassword + "&sourceChannel=" + AppConstants.platform + "&" + "return=2" + "&tripType="
				+ businessTrip.getType() + "&ticketDemand=" + businessTrip.getTicketDemand() + "&travel_method="
				+ businessTrip.getMethod() + validExitEntryParam + "&route="
				+ businessTrip.getRoute() + "&image=" + businessTrip.getImage() + "&reason="
				+ TextSanitizer.sanitize(businessTrip.getReason().replace("&", "and")) + "&note=" + TextSanitizer.sanitize(businessTrip.getNote().replace("&", "and"))
				+ "&expensesArray=" + jsonExpenses + "&destination="
				+ jsonArrayDestinations.toString() + "&requestOptions=" + businessTrip.getRequestOptionsJson();
		// Send failures thrown before enqueueing are only logged; network failures come back
		// through the callback.
		try {
			submitBusinessTripRequest(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the spinner on the UI thread, then runs the upload on a new single-thread executor.
	 */
	public void uploadImage(String folder, String subFolder, String extension) {
		loadingImageView.setVisibility(View.VISIBLE);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> uploadImageInBackground(folder, subFolder, extension));
		// shutdown lets the queued upload finish and then ends the thread, so executors do not
		// pile up between uploads.
		executor.shutdown();
	}

	/**
	 * Below API 33 the storage pair is requested only when neither is granted; if either one is
	 * granted the picker opens directly.
	 */
	public void requestStoragePermission(Activity activity) {
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.TIRAMISU) {
			// The && means one granted permission is enough to skip the request.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				mActivityResultLauncher.launch(STORAGE_PERMISSIONS);
			}else {
				showImagePickerDialog();
			}
		}else if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {

			// On API 33 and above, any one of the image, audio or video permissions is enough to
			// skip the request.
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
			) {
				mActivityResultLauncher.launch(mediaPermissions);
			}else{
				showImagePickerDialog();
			}

		}
	}

	/**
	 * Same shape as parseIsInternal for "IsValidExitEntry": a value of 1 gives true, anything
	 * else, including bad JSON, false.
	 */
	public final boolean parseValidExitEntry(String item) {
		Logger.info("IsValidExitEntry", "IsValidExitEntry()= " + item);
		if (!item.contains("IsValidExitEntry"))
			return false;
		else {
			boolean output = false;
			try {
				JSONObject jsonObject = new JSONObject(item);
				int isInternal = Integer.parseInt(jsonObject.optString("IsValidExitEntry"));
				output = isInternal == 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}
	}

	/**
	 * Encrypts the query with a fresh random string, posts it, and turns the reply into an
	 * ExpensesSummaryFragment. Any parse failure, including a missing "trip_total", shows the raw
	 * response body as the message.
	 */
	public void requestExpenses(String data) {

		String method = AppUtils.generateRandomAlphanumeric();
		// encryptAes is given the plain query and the same random string that is passed, encoded,
		// in the first two request parameters.
		data = AppUtils.encryptAes(data, method);

		// The base URL is read from the session settings on each call rather than from the baseUrl
		// field.
		final String baseUrl = (String) this.sessionStore.getSettingsValues().get("urlSettings");

		loadingImageView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(this.getActivity(), baseUrl).getExpensesAPI(ParamEncoder.encode(method), ParamEncoder.encode(method), data, companyCode,
				baseUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImageView.setVisibility(View.GONE);
				try {
					Logger.debug("data", response.body().trim());
					JSONObject jsonObject = new JSONObject(response.body().trim());
					ArrayList expensesList = new ArrayList();
					ArrayList destinationTotalList = new ArrayList();
					// Each array-valued entry of "Expenses" becomes one element of expensesList;
					// other values are skipped.
					if (jsonObject.has("Expenses")) {
						JSONObject expensesObject = jsonObject.getJSONObject("Expenses");
						// Iterate over keys in Expenses object
						Iterator<String> expensesKeys = expensesObject.keys();
						while (expensesKeys.hasNext()) {
							String key = expensesKeys.next();
							// The array is rebuilt from its text, giving a new JSONArray for each
							// entry.
							if (expensesObject.get(key) instanceof JSONArray) {
								JSONArray expenseArray = new JSONArray(expensesObject.get(key).toString());
								expensesList.add(expenseArray);
							}
						}
					}

					if (jsonObject.has("DestinationTotal")) {
						JSONObject expensesObject = jsonObject.getJSONObject("DestinationTotal");
						// Iterate over keys in DestinationTotal object
						Iterator<String> expensesKeys = expensesObject.keys();
						while (expensesKeys.hasNext()) {
							String key = expensesKeys.next();
							// org.json yields Integer for whole numbers that fit, so
							// {"a":120,"b":"80","c":1.5} gives only ["120"].
							if (expensesObject.get(key) instanceof Integer) {
								destinationTotalList.add(expensesObject.get(key).toString());
							}
						}
					}

					// The summary dialog is told this fragment is its target with request code
					// 500.
					ExpensesSummaryFragment popupForm = new ExpensesSummaryFragment();
					popupForm.setTargetFragment(BusinessTripFragment.this, 500);

					Bundle args = new Bundle();
					args.putSerializable("destinationsList", destinations);
					args.putSerializable("expensesList", expensesList);
					args.putSerializable("destinationTotalList", destinationTotalList);
					// getString throws when "trip_total" is absent, which sends control to the
					// catch below.
					args.putString("total", jsonObject.getString("trip_total"));
					popupForm.setArguments(args);
					popupForm.show(getActivity().getSupportFragmentManager(), "popupForm");

				} catch (Exception e) {
					e.printStackTrace();
					// The raw response body becomes the message text.
					popupDialog = new MessageDialog(getActivity(), response.body(), 2);

					popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// Network failure: hides the spinner, then falls back to a toast if the dialog
				// cannot be shown.
				loadingImageView.setVisibility(View.GONE);
				t.printStackTrace();

				try {
					popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
				} catch (Exception e) {
					Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	/**
	 * Dispatches by request code: 300 is a new destination, 400 a new expense, 100 a camera
	 * capture and 200 a picked file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Re-applies the stored app locale first, so strings read below use the app language after
		// returning from another activity.
		AppUtils.applyStoredLocale(getActivity());


		// 300 is the request code set on the destination dialog in onClick.
		if (requestCode == 300) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// Get the result from intent bundle
				Logger.verbose("BSTrip", "RESULT_OK");
				Destination destination = (Destination) intent.getSerializableExtra("destination");

				if (destination != null) {

					// Adds to the list the adapter reads, hands that list to businessTrip, then
					// resizes the list to its new row count.
					if (destinations != null) {
						destinations.add(destination);
						businessTrip.setDestinations(destinations);
						destinationAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(destinationAdapter, destinationsListView);
						nextButton.setEnabled(true);
					}
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.verbose("BSTrip", "RESULT_CANCELED");

			}

		} else if (requestCode == 400) {
			if (resultCode == Activity.RESULT_OK && intent != null) {
				// Get the result from intent bundle
				Logger.verbose("BSTrip", "RESULT_OK");
				Expenses expensesObj = (Expenses) intent.getSerializableExtra("expenses");

				if (expensesObj != null) {

					if (destinations != null) {
						// An expense with the same type and the same multi-trip serial as an
						// existing one is refused: a second "Hotel" for serial 1 shows the
						// duplicate message and is not added.
						for (int i = 0; i < expenses.size(); i++) {
							if (expensesObj.getExpense_type().equals(((Expenses) expenses.get(i)).getExpense_type())
									&& expensesObj.getMulti_trip_serial() == ((Expenses) expenses.get(i))
											.getMulti_trip_serial()) {

								LanguageManager manager = LanguageManager.getInstance();
								String duplicate_expense_dic = manager.translate(getResources().getString(R.string.dic_duplicate_expense), getResources().getString(R.string.duplicate_expense));
								popupDialog = new MessageDialog(getActivity(), duplicate_expense_dic, 2);
								popupDialog.show(getChildFragmentManager(), "pop");

								return;
							}
						}
						// Same pattern as destinations: add, hand the list to businessTrip,
						// refresh and resize.
						expenses.add(expensesObj);
						businessTrip.setExpenses(expenses);
						expenseAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(expenseAdapter, expensesListView);
						nextButton.setEnabled(true);
					}
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.verbose("BSTrip", "RESULT_CANCELED");

			}

		}

		// The photo path is rebuilt from the directory and the name saved before the capture.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {


			try {
				// The directory path where the image will be saved
				File directory = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
						"MyCustomApp");

				// Create the directory if it doesn't exist
				if (!directory.exists()) {
					if (!directory.mkdirs()) {
						Logger.info("MyCustomApp", "failed to create directory");
					}
				}

				// If no file exists at that path, only a warning is logged and nothing is
				// uploaded.
				File imageFile = new File(directory.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
				if (imageFile.exists()) {
					// imageUri survives in the instance state; cameraImageUri is what the upload
					// reads.
					cameraImageUri = imageUri = Uri.fromFile(imageFile);
					try {
						// When AppUtils.showNoInternetDialog returns true, the upload is skipped.
						if (AppUtils.showNoInternetDialog(getActivity())) {
							return;
						}


						// The label drops the first ten characters of the stored name, as
						// handleUploadResponse does.
						uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));
						uploadImage(imageType, "camera", "jpg");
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

		}

		// A null result intent gives a toast and nothing else.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			if (intent == null) {
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				return;
			}
			// ImagePicker takes the returned Uri and the SDK level; this fragment was given to it
			// as listener in onCreateView, so the chosen file comes back through onFileSelected.
			imagePicker.handleResult(intent.getData(), android.os.Build.VERSION.SDK_INT);

		}
	}

	/**
	 * Each dropdown header follows one pattern: a null list fetches it, a hidden non-empty list
	 * opens alone, an empty list shows a message (ticket demand shows none), and an open list
	 * closes.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.viewExpenses:
			fetchExpensesSummary();
			break;
		case R.id.tripTypeLinearLayout:
			// Never fetched: closes the other lists, checks connectivity, then requests code type
			// 240, whose reply fills tripTypeItems.
			if (tripTypeItems == null) {
				hideAllDropdowns();
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				// Set before requestSystemCodes, because the request captures lookupCode when it
				// is sent.
				lookupCode = "240";
				requestSystemCodes("240");

			} else if (tripTypeListView.getVisibility() == View.GONE && tripTypeItems.size() > 0) {
				hideAllDropdowns();
				// hideAllDropdowns runs first so at most one list is open.
				tripTypeListView.setVisibility(View.VISIBLE);

			} else if (tripTypeItems.size() == 0) {
				hideAllDropdowns();
				tripTypeListView.setVisibility(View.GONE);

				// The message is looked up through LanguageManager with the bundled string as
				// fallback.
				LanguageManager manager = LanguageManager.getInstance();
				String no_type_trip_dic = manager.translate(getResources().getString(R.string.dic_no_type_trip), getResources().getString(R.string.no_type_trip));
				popupDialog = new MessageDialog(getActivity(), no_type_trip_dic, 2);
				popupDialog.show(getChildFragmentManager(), "pop");

			} else {
				hideAllDropdowns();
				tripTypeListView.setVisibility(View.GONE);

			}

			break;
		case R.id.travelMethodLinearLayout:
			// Code type 260 fills travelMethodItems.
			if (travelMethodItems == null) {
				hideAllDropdowns();
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				lookupCode = "260";
				requestSystemCodes("260");

			} else if (travelMethodListView.getVisibility() == View.GONE && travelMethodItems.size() > 0) {
				hideAllDropdowns();
				travelMethodListView.setVisibility(View.VISIBLE);

			} else if (travelMethodItems.size() == 0) {
				travelMethodListView.setVisibility(View.GONE);

				popupDialog = new MessageDialog(getActivity(), R.string.noVotes, 2);

				popupDialog.show(getChildFragmentManager(), "pop");
			} else {
				travelMethodListView.setVisibility(View.GONE);
				hideAllDropdowns();
			}

			break;
		case R.id.accomodationTypeLinearLayout:
			// Code type 259 fills accomodationTypeItems.
			if (accomodationTypeItems == null) {
				hideAllDropdowns();
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				lookupCode = "259";
				requestSystemCodes("259");

			} else if (accomodationTypeListView.getVisibility() == View.GONE && accomodationTypeItems.size() > 0) {
				hideAllDropdowns();
				accomodationTypeListView.setVisibility(View.VISIBLE);

			} else if (accomodationTypeItems.size() == 0) {
				accomodationTypeListView.setVisibility(View.GONE);

				popupDialog = new MessageDialog(getActivity(), R.string.noVotes, 2);
				popupDialog.show(getChildFragmentManager(), "pop");
			}

			else {
				accomodationTypeListView.setVisibility(View.GONE);

				hideAllDropdowns();
			}

			break;

		case R.id.demandTicketLinearLayout:
			// Code type 251 fills ticketDemandItems; onCreateView already requests it once at
			// start.
			if (ticketDemandItems == null) {
				hideAllDropdowns();
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				lookupCode = "251";
				requestSystemCodes("251");

			} else if (ticketDemandListView.getVisibility() == View.GONE && ticketDemandItems.size() > 0) {
				hideAllDropdowns();
				ticketDemandListView.setVisibility(View.VISIBLE);

			} else if (ticketDemandItems.size() == 0) {
				// An empty ticket demand list closes silently, with no message.
				hideAllDropdowns();
				ticketDemandListView.setVisibility(View.GONE);
			} else {
				hideAllDropdowns();
				ticketDemandListView.setVisibility(View.GONE);

			}

			break;
		case R.id.routeTypeLinearLayout:

			// Code type 117 fills routeTypeItems.
			if (routeTypeItems == null) {
				hideAllDropdowns();
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				lookupCode = "117";

				requestSystemCodes("117");
			} else if (routeTypeListView.getVisibility() == View.GONE && routeTypeItems.size() > 0) {
				hideAllDropdowns();

				routeTypeListView.setVisibility(View.VISIBLE);

			} else if (routeTypeItems.size() == 0) {
				routeTypeListView.setVisibility(View.GONE);

				LanguageManager manager = LanguageManager.getInstance();
				String no_route_dic = manager.translate(getResources().getString(R.string.dic_no_route), getResources().getString(R.string.no_route));
				popupDialog = new MessageDialog(getActivity(), no_route_dic, 2);
				popupDialog.show(getChildFragmentManager(), "pop");
			} else {
				routeTypeListView.setVisibility(View.GONE);

				hideAllDropdowns();
			}

			break;

		// Opens the destination dialog with the current list, trip and flags; the result comes
		// back as request 300.
		case R.id.buttonAdd:
			BusinessTripDestinationFragment popupForm = new BusinessTripDestinationFragment();
			popupForm.setTargetFragment(this, 300);

			Bundle args = new Bundle();
			args.putSerializable("destinationsList", destinations);
			args.putSerializable("businessTrip", businessTrip);
			args.putSerializable("isWithTicket", isWithTicket);
			args.putBoolean("isInternal", isInternal);
			args.putBoolean("IsValidExitEntry", validExitEntry);
			// businessTrip gets beforeDays only in validateTripForm, so this is the value from the
			// last Next press.
			int d = businessTrip.getBeforeDays();
			args.putInt("days", d);
			popupForm.setArguments(args);
			popupForm.show(getActivity().getSupportFragmentManager(), "popupForm");

			break;
		case R.id.buttonNext:
			handleNext();
			break;
		case R.id.buttonBack:
			 handleBackNavigation();
			break;
		// Refused while the trip's destination list exists and is empty; the result returns as
		// request 400.
		case R.id.addExpenses:
			if (businessTrip.getDestinations() != null && businessTrip.getDestinations().size() == 0) {
				popupDialog = new MessageDialog(getActivity(),
						ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DESTINATION), 2);

				popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
				return;
			}

			AddExpensesFragment popupFormAddExpenses = new AddExpensesFragment();
			popupFormAddExpenses.setTargetFragment(this, 400);

			Bundle argsExpense = new Bundle();
			argsExpense.putSerializable("destinationsList", destinations);
			popupFormAddExpenses.setArguments(argsExpense);
			popupFormAddExpenses.show(getActivity().getSupportFragmentManager(), "popupForm");

			break;

		default:
			break;
		}
	}

	/**
	 * Order matters: the button labels are translated before initViews, which applies them, and
	 * credentials are loaded before loadCheckBoxOptions and requestSystemCodes put them in
	 * queries.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.activity_business_trip2, container, false);

		// This fragment is passed as ImagePicker's listener, so picked files arrive in
		// onFileSelected.
		imagePicker = new ImagePicker(getActivity(), this, getActivity());
		mandatoryTicketDemand = false;


		LanguageManager manager = LanguageManager.getInstance();

		// Each label is translated through LanguageManager with the bundled string as fallback;
		// handleNext and handleBackNavigation compare button text against these values.
		nextButtonText = manager.translate(getResources().getString(R.string.dic_NextBtn), getResources().getString(R.string.buttonNext));
		backButtonText = manager.translate(getResources().getString(R.string.dic_Backbttn), getResources().getString(R.string.buttonBack));
		cancelButtonText = manager.translate(getResources().getString(R.string.dic_CancelBtn), getResources().getString(R.string.cancel));

		submitButtonText = manager.translate(getResources().getString(R.string.dic_SubmitButton), getResources().getString(R.string.submitButton));
		doneButtonText = manager.translate(getResources().getString(R.string.dic_doneButton), getResources().getString(R.string.buttonDone));

		int primaryColor = AppUtils.getThemeColor(getActivity(), true);

		// initViews needs rootView and the translated labels set above.
		initViews();
		viewExpensesLayout = rootView.findViewById(R.id.viewExpenses);
		addExpensesButton = (CustomCircularImageBackgroundBasic) rootView.findViewById(R.id.addExpenses);
		expensesTitle = rootView.findViewById(R.id.titleExpenses);

		demandTicketMandatoryLayout = (LinearLayout) rootView.findViewById(R.id.demandTicketLinearLayoutmand);

		// When settings are not archived, ticket demand starts as mandatory with its marker shown
		// and the main color; otherwise it is optional, and INVISIBLE keeps the marker's space.
		AppSettings appSettings =  SettingsStore.load(getActivity(), "781");
		if (!appSettings.isArchived()) {
			mandatoryTicketDemand = true;
			rootView.findViewById(R.id.checkmandotoryTicketDemnad).setVisibility(View.VISIBLE);
			((CustomLinyearRoundImageBasic) rootView.findViewById(R.id.demandTicketLinearLayout)).setMainColor();
		}else{
			mandatoryTicketDemand = false;
			rootView.findViewById(R.id.checkmandotoryTicketDemnad).setVisibility(View.INVISIBLE);
			((CustomLinyearRoundImageBasic) rootView.findViewById(R.id.demandTicketLinearLayout)).setSecondaryColor();
		}

		// Any exception here, such as a missing login, is swallowed and leaves the layout
		// defaults.
		try {
			SharedPreferences prefs = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
			Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
			UserLogin userLogin = AppUtils.getUserLogin(getActivity());
			// Action "1" wires the summary click; "0" also shows and wires the add-expenses button
			// and retitles the section.
			if (userLogin.getMe_expense_action().equals("1")) {
				viewExpensesLayout.setVisibility(View.VISIBLE);
				viewExpensesLayout.setOnClickListener(this);
			} else if (userLogin.getMe_expense_action().equals("0")) {
				viewExpensesLayout.setVisibility(View.VISIBLE);
				addExpensesButton.setVisibility(View.VISIBLE);
				addExpensesButton.setOnClickListener(this);
				expensesTitle.setText(
						manager.translate(getString(R.string.dic_add_expenses), getString(R.string.add_expenses)));
			}

			// The ticket demand marker row shows only from stored version code 2009, matching the
			// check in validateTripForm.
			if((AppUtils.getStoredVersionCode(this.getActivity()) >= 2009)) {
				demandTicketMandatoryLayout.setVisibility(View.VISIBLE);
			}else {
				demandTicketMandatoryLayout.setVisibility(View.GONE);
			}
			// This overrides the visibility set above: the expenses row shows only from version
			// code 2009 and when the action is not "2".
			if((AppUtils.getStoredVersionCode(this.getActivity()) >= 2009) && !userLogin.getMe_expense_action().equals("2")) {
				viewExpensesLayout.setVisibility(View.VISIBLE);
			}else{
				viewExpensesLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}

		yesRadio = (RadioButton) rootView.findViewById(R.id.yes);
		noRadio = (RadioButton) rootView.findViewById(R.id.no);

		validationQuestionLayout = rootView.findViewById(R.id.validation_quastion_layout);

		// Both states use the primary color, so a radio button keeps the theme color checked or
		// not.
		ColorStateList colorStateList = new ColorStateList(new int[][]{
				new int[]{-android.R.attr.state_checked},
				new int[]{android.R.attr.state_checked},

		}, new int[]{
				primaryColor,
				primaryColor,

		});

		yesRadio.setButtonTintList(colorStateList);
		noRadio.setButtonTintList(colorStateList);

		// Unchecking yes also fires this listener and writes "0". Tapping no while yes is checked
		// sets "0" here and "0" again in the no listener.
		yesRadio.setOnCheckedChangeListener((compoundButton, b) -> {
			if(compoundButton.isChecked()){
				yesNoAnswer = "1";
			}else{
				yesNoAnswer = "0";
			}

		});

		// Acts only when no becomes checked; unchecking no leaves the answer alone.
		noRadio.setOnCheckedChangeListener((compoundButton, b) -> {
			if(compoundButton.isChecked()){
				if(compoundButton.isChecked()){
					yesNoAnswer = "0";
				}else{
					yesNoAnswer = "1";
				}
			}

		});

		// Fresh empty lists and adapters; onViewCreated may replace the lists from saved state.
		destinationsListView = (ListView) rootView.findViewById(R.id.listViewDestinations);
		destinations = new ArrayList<Destination>();
		destinationAdapter = new DestinationAdapter();
		destinationsListView.setAdapter(destinationAdapter);

		expensesListView = (ListView) rootView.findViewById(R.id.listViewExpenses);
		expenses = new ArrayList<Expenses>();
		expenseAdapter = new ExpenseAdapter();
		expensesListView.setAdapter(expenseAdapter);

		CustomCircularImageBackgroundBasic editButton = (CustomCircularImageBackgroundBasic) rootView.findViewById(R.id.buttonAdd);

		editButton.setOnClickListener(this);

		formPage1Layout = (LinearLayout) rootView.findViewById(R.id.form1);
		formPage2Layout = (LinearLayout) rootView.findViewById(R.id.form2);

		// Connection settings and login values come from LocalStore; a null map leaves the
		// matching fields null.
		sessionStore = new LocalStore(getActivity());
		// Get connection settings from session
		HashMap<String, String> settings = sessionStore.getSettingsValues();
		// userData carries the same credentials for ImageUploader.
		userData = new UserData();
		if (settings != null) {
			companyCode = settings.get("companyCode");
			branchCode = settings.get("branchCode");
			baseUrl = settings.get("urlSettings");
			sharedKey = settings.get("sharedKey");
		}
		// Get user data from session
		HashMap<String, String> savedLogins = sessionStore.getLoginValues();
		if (savedLogins != null) {
			employeeCode = savedLogins.get("employeeCode");
			employeePassword = savedLogins.get("employeePassword");

		}
		userData.setUrl(baseUrl);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);
		businessTrip = new BusinessTrip();

		// Page one shows first, so back starts disabled.
		backButton.setEnabled(false);

		// validExitEntry is still false on a new view, so the question starts hidden until a trip
		// type sets it.
		if (!validExitEntry) {
			validationQuestionLayout.setVisibility(View.GONE);
		} else {
			validationQuestionLayout.setVisibility(View.VISIBLE);
		}

		View parentView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View scroll = rootView.findViewById(R.id.scroll);

		// Tapping the background or the scroll area closes every dropdown and the keyboard.
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideAllDropdowns();
				AppUtils.hideKeyboard(getActivity());
			}
		});

		scroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				hideAllDropdowns();
				AppUtils.hideKeyboard(getActivity());
			}
		});

		// The checkbox options load here; ticket demand codes are fetched up front so an empty
		// list can make the field optional at once.
		loadCheckBoxOptions();
		onSetup();

		// Set before the call, as every lookup request needs.
		lookupCode = "251";
		requestSystemCodes("251");

		return rootView;
	}

	/**
	 * Closes all lists first, then stores the chosen row's display text and its key as the tag on
	 * the matching text view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		hideAllDropdowns();
		switch (parent.getId()) {
		case R.id.travelMethodListView:
			travelMethodTextView.setText(((JSONItem) travelMethodItems.get(position)).getText());
			// Keys are parsed to Integer tags; validateTripForm later turns them back into text.
			travelMethodTextView
					.setTag(Integer.parseInt(((JSONItem) travelMethodItems.get(position)).getKey()));
			travelMethodListView.setVisibility(View.GONE);
			// Sets isWithTicket from the chosen travel method's with_ticket_or_not flag.
			isWithTicket = parseWithTicketOrNot(((JSONItem) travelMethodItems.get(position)).getValue());

			break;
		case R.id.ticketDemandListView:
			demandTicketTextView
					.setText(getDescription(((JSONItem) ticketDemandItems.get(position)).getValue()));
			demandTicketTextView
					.setTag(Integer.parseInt(((JSONItem) ticketDemandItems.get(position)).getKey()));
			ticketDemandListView.setVisibility(View.GONE);
			// before_days is parsed as a double and truncated, so "2.7" gives 2 and a missing key
			// gives 0.
			beforeDays = (int) Double
					.parseDouble(parseBeforeDays(((JSONItem) ticketDemandItems.get(position)).getValue()));
			demandTicketBasicLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
			break;
		case R.id.accomodationTypeListView:
			// Accommodation shows the raw item value, while route and ticket demand show its
			// "desc".
			accomodationTypeTextView.setText(((JSONItem) accomodationTypeItems.get(position)).getValue());
			accomodationTypeTextView
					.setTag(Integer.parseInt(((JSONItem) accomodationTypeItems.get(position)).getKey()));
			accomodationTypeListView.setVisibility(View.GONE);

			break;
		case R.id.routeTypeListView:
			// The displayed route text is the item's "desc"; the key goes to the tag.
			String selectedItem = ((JSONItem) routeTypeItems.get(position)).getValue();
			routeTextView.setText(getDescription(selectedItem));
			routeTextView.setTag(Integer.parseInt(((JSONItem) routeTypeItems.get(position)).getKey()));
			routeTypeListView.setVisibility(View.GONE);

			break;
		// A new trip type re-reads isInternal and IsValidExitEntry, then clears the answer,
		// destinations and expenses so both lists start over for the new type.
		case R.id.tripTypeListView:

			try {
				selectedItem = ((JSONItem) tripTypeItems.get(position)).getValue();
				// Blank display text is shown as a single space.
				if (!resolveDisplayText(selectedItem).equals("")
						&& !resolveDisplayText(selectedItem).equals(null)
						&& !resolveDisplayText(selectedItem).equals(" ")) {
					tripTypeTextView.setText(resolveDisplayText(selectedItem));
				} else {
					tripTypeTextView.setText(" ");
				}
				tripTypeTextView.setTag(Integer.parseInt(((JSONItem) tripTypeItems.get(position)).getKey()));
				isInternal = parseIsInternal(((JSONItem) tripTypeItems.get(position)).getValue());
				validExitEntry = parseValidExitEntry(((JSONItem) tripTypeItems.get(position)).getValue());
				// Unchecking yes can fire its listener and write "0", so the empty reset must come
				// after these calls.
				yesRadio.setChecked(false);
				noRadio.setChecked(false);

				yesNoAnswer = "";
				// businessTrip gets a new empty list while the field list is cleared in place; the
				// next added destination hands the field list to businessTrip again.
				businessTrip.setDestinations(new ArrayList<Destination>());
				destinations.clear();
				destinationAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(destinationAdapter, destinationsListView);
				businessTrip.setExpenses(new ArrayList<Expenses>());
				expenses.clear();
				expenseAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(expenseAdapter, expensesListView);
				tripTypeBasicLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

				tripTypeListView.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}


	}

	/**
	 * Only request code 1 is handled, and only the first result is checked before opening the
	 * picker.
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
	 * Saves the lists, displayed texts, tags as strings, fetched code lists, the trip, the image
	 * Uri and which page is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (destinations != null) {
			outState.putSerializable("data", destinations);
		}

		if (expenses != null) {
			outState.putSerializable("expenses", expenses);
		}

		// Texts are saved whether or not a choice was made; tags are saved only when set.
		outState.putString("textView_tripType", tripTypeTextView.getText().toString());
		outState.putString("textView_route", routeTextView.getText().toString());
		outState.putString("demandTicketTxt", demandTicketTextView.getText().toString());
		outState.putString("textView_travelMethod", travelMethodTextView.getText().toString());
		outState.putString("textView_accomodationType", accomodationTypeTextView.getText().toString());
		outState.putString("uploadImageTextView", uploadImageText.getText().toString());
		outState.putBoolean("IsValidExitEntry", validExitEntry);
		outState.putString("yes_no", yesNoAnswer);
		outState.putString("uploadedFileName", uploadedFileName);

		// Missing tags are simply not saved, so they come back null.
		if (demandTicketTextView.getTag() != null) {
			outState.putString("demandTicketTxt_tag", demandTicketTextView.getTag().toString());
		}
		if (tripTypeTextView.getTag() != null) {
			outState.putString("textView_tripType_tag", tripTypeTextView.getTag().toString());
		}

		if (routeTextView.getTag() != null) {
			outState.putString("textView_route_tag", routeTextView.getTag().toString());
		}

		if (travelMethodTextView.getTag() != null) {
			outState.putString("textView_travelMethod_tag", travelMethodTextView.getTag().toString());
		}
		if (accomodationTypeTextView.getTag() != null) {
			outState.putString("textView_accomodationType_tag", accomodationTypeTextView.getTag().toString());
		}

		if (businessTrip != null) {
			outState.putSerializable("businessTrip", businessTrip);
		}

		// Caching the fetched lists lets restore rebuild the dropdowns without new requests.
		if (tripTypeItems != null) {
			outState.putSerializable("tripTypeSystemCodes", tripTypeItems);
		}

		if (routeTypeItems != null) {
			outState.putSerializable("routeTypeSystemCodes", routeTypeItems);
		}

		if (ticketDemandItems != null) {
			outState.putSerializable("ticketDemandsSystemCode", ticketDemandItems);
		}

		if (travelMethodItems != null) {
			outState.putSerializable("travelMethodSystemCode", travelMethodItems);
		}

		if (accomodationTypeItems != null) {
			outState.putSerializable("accomodationTypeSystemCode", accomodationTypeItems);
		}
		if (imageUri != null) {
			outState.putString("imageUri", imageUri.toString());
		}

		// Written only while page one shows; a missing key reads as false, so restore then shows
		// page two.
		if (formPage1Layout.getVisibility() == View.VISIBLE)
			outState.putBoolean("visible", true);
	}

	/**
	 * Rebuilds the form from saved state. The whole restore is one try block, so an exception
	 * midway leaves the later values unrestored.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
   		//savedInstanceState can be null
		super.onViewCreated(view, savedInstanceState);
   		
   		if(savedInstanceState != null) { 
   			// Restore activity from saved state
			try {
				tripTypeTextView.setText(savedInstanceState.getString("textView_tripType"));
				routeTextView.setText(savedInstanceState.getString("textView_route"));
				uploadImageText.setText(savedInstanceState.getString("uploadImageTextView"));
				// Tags come back as Strings, not the Integers onItemClick stores; validateTripForm
				// only concatenates them, so both give the same key text.
				tripTypeTextView.setTag(savedInstanceState.getString("textView_tripType_tag"));
				routeTextView.setTag(savedInstanceState.getString("textView_route_tag"));
				demandTicketTextView.setText(savedInstanceState.getString("demandTicketTxt"));
				demandTicketTextView.setTag(savedInstanceState.getString("demandTicketTxt_tag"));
				uploadedFileName = savedInstanceState.getString("uploadedFileName", "");
				// The code lists are restored so header clicks open them directly instead of
				// fetching again.
				tripTypeItems = (ArrayList) savedInstanceState.getSerializable("tripTypeSystemCodes");
				routeTypeItems = (ArrayList) savedInstanceState.getSerializable("routeTypeSystemCodes");
				ticketDemandItems = (ArrayList) savedInstanceState.getSerializable("ticketDemandsSystemCode");
				validExitEntry = savedInstanceState.getBoolean("IsValidExitEntry");

				travelMethodTextView.setText(savedInstanceState.getString("textView_travelMethod"));
				accomodationTypeTextView.setText(savedInstanceState.getString("textView_accomodationType"));
				travelMethodTextView.setTag(savedInstanceState.getString("textView_travelMethod_tag"));
				accomodationTypeTextView.setTag(savedInstanceState.getString("textView_accomodationType_tag"));
				travelMethodItems = (ArrayList) savedInstanceState.getSerializable("travelMethodSystemCode");
				accomodationTypeItems = (ArrayList) savedInstanceState.getSerializable("accomodationTypeSystemCode");
				// Falls back to a new trip when none was saved.
				businessTrip = (BusinessTrip) savedInstanceState.getSerializable("businessTrip");
				if (businessTrip == null) {
					businessTrip = new BusinessTrip();

				}
				// Trip types use JsonItemAdapter and the row-count sizing; route uses
				// fitListHeightMax5.
				if (tripTypeItems != null) {
					JsonItemAdapter adapter = new JsonItemAdapter(tripTypeItems, getActivity());
					tripTypeListView.setAdapter(adapter);
					setListViewHeightBasedOnChildren(adapter, tripTypeListView);
				}
				// Restore route items and fit height
				if (routeTypeItems != null) {
					LeaveActionAdapter adapter = new LeaveActionAdapter(routeTypeItems, getActivity(), true);
					routeTypeListView.setAdapter(adapter);
					fitListHeightMax5(adapter, routeTypeListView);
				}
				// Restore travel method items and fit height
				if (travelMethodItems != null) {
					LeaveActionAdapter adapter = new LeaveActionAdapter(travelMethodItems, getActivity(), true);
					travelMethodListView.setAdapter(adapter);
					setListViewHeightBasedOnChildren(adapter, travelMethodListView);
				}
				// Restore accommodation items and fit height
				if (accomodationTypeItems != null) {
					LeaveActionAdapter adapter = new LeaveActionAdapter(accomodationTypeItems, getActivity(), true);
					accomodationTypeListView.setAdapter(adapter);
					setListViewHeightBasedOnChildren(adapter, accomodationTypeListView);
				}
				// Restore ticket demand items and fit height
				if (ticketDemandItems != null) {
					LeaveActionAdapter adapter = new LeaveActionAdapter(ticketDemandItems, getActivity(), true);
					ticketDemandListView.setAdapter(adapter);
					setListViewHeightBasedOnChildren(adapter, ticketDemandListView);
				}

				// False means page two: back is enabled and next reads as submit, as handleNext
				// would leave it.
				if (savedInstanceState.getBoolean("visible")) {
					formPage1Layout.setVisibility(View.VISIBLE);
					formPage2Layout.setVisibility(View.GONE);

				} else {
					formPage2Layout.setVisibility(View.VISIBLE);
					formPage1Layout.setVisibility(View.GONE);
					backButton.setEnabled(true);

					nextButton.setText(submitButtonText);
					nextButton.setEnabled(true);
				}

				yesNoAnswer = savedInstanceState.getString("yes_no");

				// The question's visibility follows the restored flag.
				if (validExitEntry) {
					validationQuestionLayout.setVisibility(View.VISIBLE);
				} else {
					validationQuestionLayout.setVisibility(View.GONE);
				}


				if (savedInstanceState.getString("imageUri") != null) {
					imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
				}

				// The adapters read these fields, so reassigning them makes the restored rows
				// show.
				destinations = (ArrayList) savedInstanceState.getSerializable("data");
				expenses = (ArrayList) savedInstanceState.getSerializable("expenses");

				// The adapters already exist from onCreateView, so the notify branch is the usual
				// one.
				if (destinationAdapter == null) {
					destinationAdapter = new DestinationAdapter();
					destinationsListView.setAdapter(destinationAdapter);

				} else {
					destinationAdapter.notifyDataSetChanged();
				}
				if (expenseAdapter == null) {
					expenseAdapter = new ExpenseAdapter();
					expensesListView.setAdapter(expenseAdapter);

				} else {
					expenseAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
	}

	/*
	 * View.setOnTouchListener() implementation
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops the parent from taking the gesture so the trip type list can scroll inside the
		// outer scroll view; returning false lets the list handle the touch.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	/**
	 * Encrypts the query, shows the spinner and enqueues the lookup; the reply fills and shows the
	 * list that matches the lookup code captured at send time.
	 */
	public final void requestSystemCodeTypes(String originalData) {
		// Captured now, before the asynchronous reply, as the comment in onResponse explains.
		final String requestLookupCode = lookupCode;
		String method = AppUtils.generateRandomAlphanumeric();
		String data = AppUtils.encryptAes(originalData, method);

		final String baseUrl = (String) this.sessionStore.getSettingsValues().get("urlSettings");
		loadingImageView.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(this.getContext(), baseUrl).getSystemCodeTypesAPI(ParamEncoder.encode(method), ParamEncoder.encode(method), data, companyCode,
				baseUrl);

		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImageView.setVisibility(View.GONE);

				try {
					Logger.debug("response", response.body());
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response.body());
					} catch (Exception e) {
						// An unparsable body becomes an empty JSONObject, so the parser still runs
						// on it.
						jsonObject = new JSONObject();
					}

					// lookupCode is the code captured when the request was sent, so a later click
					// that changes the field cannot redirect this response. Every caller sets the
					// field immediately before calling requestSystemCodes.
					String lookupCode = requestLookupCode;
					// Each code type fills its own list: 240 trip types, 117 routes, 260 travel
					// methods, 259 accommodation, 251 ticket demand.
					if (lookupCode.equals("240")) {
						tripTypeItems = new JsonParser().parseMixedItems(jsonObject);
					} else if (lookupCode.equals("117")) {
						routeTypeItems = new JsonParser().parseMixedItems(jsonObject);
					} else if (lookupCode.equals("260")) {
						JsonParser jsonParser = new JsonParser();
						travelMethodItems = jsonParser.parseMixedItems(jsonObject);
					} else if (lookupCode.equals("259")) {
						JsonParser jsonParser = new JsonParser();
						accomodationTypeItems = jsonParser.parseMixedItems(jsonObject);
					} else if (lookupCode.equals("251")) {
						JsonParser jsonParser = new JsonParser();
						ticketDemandItems = jsonParser.parseMixedItems(jsonObject);
					}

					// A non-empty list opens at once; an empty one shows a message instead.
					if (lookupCode.equals("240")) {
						JsonItemAdapter adapter = new JsonItemAdapter(tripTypeItems, getActivity());
						tripTypeListView.setAdapter(adapter);
						if (tripTypeItems.size() > 0) {
							tripTypeListView.setVisibility(View.VISIBLE);
						} else {

							LanguageManager manager = LanguageManager.getInstance();
							String no_type_trip_dic = manager.translate(getResources().getString(R.string.dic_no_type_trip), getResources().getString(R.string.no_type_trip));
							popupDialog = new MessageDialog(getActivity(), no_type_trip_dic, 2);
							popupDialog.show(getChildFragmentManager(), "pop");

						}
						// Sized by the row-count rule; the other lists use fitListHeightMax5.
						setListViewHeightBasedOnChildren(adapter, tripTypeListView);

					} else if (lookupCode.equals("117")) {
						LeaveActionAdapter adapter = new LeaveActionAdapter(routeTypeItems, getActivity(), true);
						routeTypeListView.setAdapter(adapter);
						if (routeTypeItems.size() > 0) {
							routeTypeListView.setVisibility(View.VISIBLE);
						} else {

							LanguageManager manager = LanguageManager.getInstance();
							String no_route_dic = manager.translate(getResources().getString(R.string.dic_no_route), getResources().getString(R.string.no_route));
							popupDialog = new MessageDialog(getActivity(), no_route_dic, 2);
							popupDialog.show(getChildFragmentManager(), "pop");
						}
						fitListHeightMax5(adapter, routeTypeListView);
					} else if (lookupCode.equals("260")) {
						LeaveActionAdapter adapter = new LeaveActionAdapter(travelMethodItems, getActivity(), true);
						travelMethodListView.setAdapter(adapter);
						if (travelMethodItems.size() > 0) {
							travelMethodListView.setVisibility(View.VISIBLE);
						} else {

							LanguageManager manager = LanguageManager.getInstance();
							String NoData_dic = manager.translate(getResources().getString(R.string.dic_Nodata), getResources().getString(R.string.noVotes));
							popupDialog = new MessageDialog(getActivity(), NoData_dic, 2);
							popupDialog.show(getChildFragmentManager(), "pop");
						}
						fitListHeightMax5(adapter, travelMethodListView);
					} else if (lookupCode.equals("259")) {
						LeaveActionAdapter adapter = new LeaveActionAdapter(accomodationTypeItems, getActivity(), true);
						accomodationTypeListView.setAdapter(adapter);
						if (accomodationTypeItems.size() > 0) {
							accomodationTypeListView.setVisibility(View.VISIBLE);
						} else {
							LanguageManager manager = LanguageManager.getInstance();
							String NoData_dic = manager.translate(getResources().getString(R.string.dic_Nodata), getResources().getString(R.string.noVotes));
							popupDialog = new MessageDialog(getActivity(), NoData_dic, 2);
							popupDialog.show(getChildFragmentManager(), "pop");
						}
						fitListHeightMax5(adapter, accomodationTypeListView);
					} else if (lookupCode.equals("251")) {
						LeaveActionAdapter adapter = new LeaveActionAdapter(ticketDemandItems, getActivity(), true);
						ticketDemandListView.setAdapter(adapter);
						// The ticket demand list never opens on its own since it is fetched at
						// start; an empty list makes ticket demand optional and greys its marker.
						if (ticketDemandItems.size() <= 0) {
							mandatoryTicketDemand = false;
							rootView.findViewById(R.id.checkmandotoryTicketDemnad).setVisibility(View.INVISIBLE);
							((CustomLinyearRoundImageBasic) rootView.findViewById(R.id.demandTicketLinearLayout)).setSecondaryColor();
						}
						fitListHeightMax5(adapter, ticketDemandListView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImageView.setVisibility(View.GONE);

				t.printStackTrace();
				// Same guard as the upload reply: the dialog needs the fragment attached, with a
				// toast as fallback.
				if (isAdded()) {
					try {
						popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
						popupDialog.show(getChildFragmentManager(), "pop");
					} catch (Exception e) {
						Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
	}

	@Override
	public void onUploadProgress(int progress) {

	}

	@Override
	public void onUploadCleared() {

	}

	/**
	 * Receives the file chosen through ImagePicker, treats the identifier as a local path, shows
	 * its name and starts the upload.
	 */
	@Override
	public void onFileSelected(String fileIdentifier, boolean isBase64, boolean isMultiSelect, boolean isSingleSelect,
							   String originalName) {
		try {

			// Set camera image Uri from selected file
			cameraImageUri = Uri.fromFile(new File(fileIdentifier));
			// Extract filename
			selectedFileName = AppUtils.getFileNameFromPath(getActivity(), cameraImageUri);
			// The label shows the name before the connectivity check, so it stays set even when no
			// upload follows.
			uploadImageText.setText(selectedFileName);

			// The extension is the text after the last dot: "scan.PDF" gives "PDF".
			String[] parts = selectedFileName.split("\\.");
			String extension = parts[parts.length - 1];
			Logger.debug("extension", extension);

			// Offline, the upload is skipped.
			if (AppUtils.showNoInternetDialog(getActivity())) {
				return;
			}
			// The lowercased name decides the route: "photo.JPG" contains ".jpg" and goes to the
			// image upload, "scan.pdf" goes to the file upload.
			if (!(selectedFileName.toLowerCase().contains(".png") || selectedFileName.toLowerCase().contains(".jpg")
					|| selectedFileName.toLowerCase().contains("jpeg") || selectedFileName.toLowerCase().contains("bmp")
					|| selectedFileName.toLowerCase().contains("gif"))) {
				uploadImage(fileType, "gallery", extension);

			} else {

				uploadImage(imageType, "gallery", extension);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDismissed() {

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onListLoaded(ArrayList items, boolean move_forward, String additional_params) {

	}

	public static void doNothing() {

	}

	/**
	 * Encrypts the query like the other requests and reports the server's status in a dialog.
	 */
	public void submitBusinessTripRequest(String originalData) {
		String method = AppUtils.generateRandomAlphanumeric();
		String data = AppUtils.encryptAes(originalData, method);

		final String baseUrl = (String) this.sessionStore.getSettingsValues().get("urlSettings");
		loadingImageView.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(this.getContext(), baseUrl).businessTripRequestAPI(ParamEncoder.encode(method), ParamEncoder.encode(method), data,
				companyCode, baseUrl);

		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImageView.setVisibility(View.GONE);

				try {
					// A body that is not JSON or has no "status" falls into the catch and shows
					// the unknown-error message.
					JSONObject jsonObject = new JSONObject(response.body());
					String status = jsonObject.getString("status");
					// Status "1" shows the success message with dialog type 14; other statuses use
					// type 2.
					if (status != null && status.equals("1")) {
						popupDialog = new MessageDialog(getActivity(),
								getResources().getString(R.string.businessRequestSuccessfull),
								14);
						popupDialog.show(getChildFragmentManager(), "pop");
					} else {
						// Any other status text is shown to the user as is.
						popupDialog = new MessageDialog(getActivity(), "" + status, 2);
						popupDialog.show(getChildFragmentManager(), "pop");
					}

				} catch (Exception e) {
					e.printStackTrace();

					popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError),
							2);
					popupDialog.show(getChildFragmentManager(), "pop");
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImageView.setVisibility(View.GONE);
				t.printStackTrace();
				if (isAdded()) {
					try {
						popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
						popupDialog.show(getChildFragmentManager(), "pop");
					} catch (Exception e) {
						Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

	}

	/**
	 * Called before opening any list, so at most one dropdown shows at a time.
	 */
	public final void hideAllDropdowns() {
		tripTypeListView.setVisibility(View.GONE);
		routeTypeListView.setVisibility(View.GONE);
		accomodationTypeListView.setVisibility(View.GONE);
		travelMethodListView.setVisibility(View.GONE);
		ticketDemandListView.setVisibility(View.GONE);
	}

	/*
	 * Next button and back button handler util methods
	 */
	public boolean handleBackNavigation() {
	
		// On page two (next reads as submit and back is enabled) this returns to page one; on page
		// one with the default labels it pops the back stack. Both tests compare displayed text
		// with the translated labels.
		if (nextButton.getText().equals(submitButtonText) && backButton.isEnabled()) {
			backButton.setEnabled(false);
			nextButton.setText(nextButtonText);
			nextButton.setEnabled(true);
			formPage1Layout.setVisibility(View.VISIBLE);
			formPage2Layout.setVisibility(View.GONE);

		} else if ((backButton.getText().equals(backButtonText) && nextButton.getText().equals(nextButtonText))) {
			// Leaves the form without saving anything.
			getActivity().getSupportFragmentManager().popBackStack();
		}
		// The result is true on every path.
		return true;
	}

	public final void handleNext() {
		// Validation runs on both pages; a failure shows the required-fields dialog and stays put.
		boolean formValid = validateTripForm();
		if (formValid && nextButton.getText().toString().equals(nextButtonText)) {
			backButton.setEnabled(true);
			nextButton.setText(submitButtonText);
			nextButton.setEnabled(true);
			if (validExitEntry) {
				validationQuestionLayout.setVisibility(View.VISIBLE);
			} else {
				validationQuestionLayout.setVisibility(View.GONE);
			}
			destinationAdapter.notifyDataSetChanged();
			expenseAdapter.notifyDataSetChanged();

			formPage1Layout.setVisibility(View.GONE);
			formPage2Layout.setVisibility(View.VISIBLE);
		} else if (formValid && (nextButton.getText().toString().equals(submitButtonText))) {
			// On page two a valid form is submitted.
			submitBusinessTrip();
		}
		
	}

	/**
	 * Sends the destinations to the expenses API and shows the returned summary through
	 * requestExpenses.
	 */
	public final void fetchExpensesSummary() {

		Logger.verbose("BSTrip", "submit " + businessTrip.toString());

		// Refused while the trip's destination list exists and is empty.
		if (businessTrip.getDestinations() != null && businessTrip.getDestinations().size() == 0) {
			popupDialog = new MessageDialog(getActivity(),
					ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_DESTINATION), 2);

			popupDialog.show(getActivity().getSupportFragmentManager(), "pop");
			return;
		}

		// Destinations use a separate serialization for this request.
		JSONArray jsonArrayDestinations = Destination.toJSONArrayToGetExpenses(businessTrip.getDestinations());
		Logger.verbose("BSTrip", "JSON Destinations = " + jsonArrayDestinations);
		String api = baseUrl + "/DB/Include/API-V2/GetExpensesAPI.php";
		// Plain query, encrypted inside requestExpenses.
		String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
				+ branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&" + "password="
				+ employeePassword + "&sourceChannel=" + AppConstants.platform + "&" + "destinations_data="
				+ jsonArrayDestinations.toString();
		Logger.debug("B.T req", api);

		try {
			requestExpenses(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "0" when the item is not valid JSON or has no "before_days".
	 */
	public final String parseBeforeDays(String item) {
		String before_days = "0";

		try {
			Logger.info("triptrip", item);
			JSONObject jsonObject = new JSONObject(item);
			// {"before_days":"2.5"} gives "2.5", which onItemClick truncates to 2.
			before_days = jsonObject.optString("before_days", "0");
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return before_days;

	}

	/**
	 * Kept in the row's tag so a recycled row skips findViewById.
	 */
	public static class TextViewHolder {
		public CustomTextView textView;
	}

	/**
	 * Lists trip types by their display text; getItem returns null, so onItemClick reads
	 * tripTypeItems by position instead.
	 */
	public class JsonItemAdapter extends BaseAdapter {
		public ArrayList items;
		public LayoutInflater inflater;

		public JsonItemAdapter(ArrayList items, Context context) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			TextViewHolder viewHolder;
			// Rows are inflated once and then reused through the holder in the view's tag.
			if (view == null) {
				view = inflater.inflate(R.layout.leave_action_list_item, null);
				viewHolder = new TextViewHolder();
				viewHolder.textView = (CustomTextView) view.findViewById(android.R.id.text1);
				view.setTag(viewHolder);
			} else {
				viewHolder = (TextViewHolder) view.getTag();
			}
			try {
				// Blank display text is shown as a single space; an exception is logged and leaves
				// the row's previous text.
				if (!resolveDisplayText(((JSONItem) items.get(position)).getValue()).equals(null)
						&& !resolveDisplayText(((JSONItem) items.get(position)).getValue()).equals("")) {
					viewHolder.textView.setText(resolveDisplayText(((JSONItem) items.get(position)).getValue()));
				} else {
					viewHolder.textView.setText(" ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}
	}

	/**
	 * Shows the outer expenses field; its row text is the expense type and date joined by "-".
	 */
	public class ExpenseAdapter extends BaseAdapter {

		public Expenses getItem(int i) {
			return (Expenses) expenses.get(i);
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup viewGroup) {

			ExpenseRowHolder viewHolder;

			if (view == null) {
				viewHolder = new ExpenseRowHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				view = layoutInflater.inflate(R.layout.expense_layout_row, null, false);

				viewHolder.expenseText = (TextView) view.findViewById(R.id.expenseItem);
				viewHolder.removeButton = (Button) view.findViewById(R.id.buttonRemove);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ExpenseRowHolder) view.getTag();
			}

			Expenses expens = getItem(position);
			viewHolder.expenseText.setText(expens.getExpense_type() + "-" + expens.getExpense_date());
			// The listener captures the position at bind time; notifyDataSetChanged rebinds the
			// rows so positions match again.
			viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					destinations.remove(expenses.get(position));
					expenses.remove(position);

					notifyDataSetChanged();
				}
			});

			return view;

		}

		public int getCount() {
			return expenses.size();
		}
	}

	/**
	 * Shows the outer destinations field with the shared expense row layout; each row reads a
	 * fixed label, "-", and the from-date.
	 */
	public class DestinationAdapter extends BaseAdapter {

		public Destination getItem(int i) {
			return (Destination) destinations.get(i);
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup viewGroup) {
			ExpenseRowHolder viewHolder;

			if (view == null) {
				viewHolder = new ExpenseRowHolder();
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				view = layoutInflater.inflate(R.layout.expense_layout_row, null, false);

				viewHolder.expenseText = (TextView) view.findViewById(R.id.expenseItem);
				viewHolder.removeButton = (Button) view.findViewById(R.id.buttonRemove);

				view.setTag(viewHolder);

			} else {
				viewHolder = (ExpenseRowHolder) view.getTag();
			}

			Destination destination = getItem(position);

			viewHolder.expenseText
					.setText(getResources().getString(R.string.destination_on) + "-" + destination.getFromDate());
			viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					destinations.remove(position);
					notifyDataSetChanged();
					// Removing the last destination also clears the yes/no answer; the radio
					// buttons are unchecked before the answer is reset, since the yes listener can
					// write "0".
					if (destinations.size() == 0) {
						noRadio.setChecked(false);
						yesRadio.setChecked(false);
						yesNoAnswer = "";
					}

				}
			});

			return view;

		}

		public int getCount() {
			return destinations.size();
		}
	}

	/**
	 * Used by both the expense and destination adapters, which share one row layout.
	 */
	public static class ExpenseRowHolder {
		public TextView expenseText;
		public Button removeButton;
	}

	/**
	 * Fetches code type 151 and builds one checkbox row per option inside thingsLinearLayout. Any
	 * exception in the reply stops silently, leaving the rows built so far.
	 */
	public final void loadCheckBoxOptions() {
		String language = getResources().getString(R.string.language);
		// The same plain query format as requestSystemCodes, with extra miscellaneous and return
		// values.
		String data = language + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey="
				+ sharedKey + "&employeeCode=" + employeeCode + "&" + "password=" + employeePassword + "&"
				+ "sourceChannel=" + AppConstants.platform + "&systemCodeType=151&miscellaneous=3&return=2";
		String originalData = data;
		String method = AppUtils.generateRandomAlphanumeric();
		data = AppUtils.encryptAes(originalData, method);

		final String baseUrl = (String) this.sessionStore.getSettingsValues().get("urlSettings");
		loadingImageView.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(this.getContext(), baseUrl).getSystemCodeTypesAPI(ParamEncoder.encode(method), ParamEncoder.encode(method), data, companyCode,
				baseUrl);

		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImageView.setVisibility(View.GONE);

				try {
					// A body that does not parse leaves checkBoxes as before, so submit then sends
					// no options.
					JSONObject jsonObject = new JSONObject(response.body());
					JsonParser jsonParser = new JsonParser();
					thingItems = jsonParser.parseSortedItems(jsonObject);

					LinearLayout parentElement = (LinearLayout) rootView.findViewById(R.id.thingsLinearLayout);
					// The list is created before the rows, so submitBusinessTrip sees only the
					// rows built before any failure.
					checkBoxes = new ArrayList<CheckBox>();
					// Sorted in place with JsonItemComparator before the rows are built, fixing
					// their order on screen.
					Collections.sort(thingItems, new JsonItemComparator());
					for (final JSONItem item : (ArrayList<JSONItem>) thingItems) {

						View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemcheckbox, null);
						CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.chkOps);
						// A tap anywhere on the row toggles its box.
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkBox.setChecked(!checkBox.isChecked());
							}
						});

						checkBox.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);
						// The key tag is what submitBusinessTrip joins into requestOptions.
						checkBox.setTag(item.getKey());
						checkBox.setTextColor(Color.parseColor("#ff656668"));

						int primaryColor = AppUtils.getThemeColor(getActivity(), true);

						String colorValue = "#ffcccccc";
						int defaultColor = Color.parseColor(colorValue);

						// Unchecked boxes tint grey and checked ones use the theme's primary
						// color.
						int[][] states = new int[][]{
								new int[]{-android.R.attr.state_checked}, // not checked
								new int[]{android.R.attr.state_checked},  // checked
						};

						int[] colors = new int[]{
								defaultColor,        // Color when not checked
								primaryColor // Color when checked
						};

						ColorStateList colorStateList = new ColorStateList(states, colors);

						checkBox.setButtonTintList(colorStateList);

						TextView chklbl = (TextView) itemView.findViewById(R.id.chklbl);
						chklbl.setText(item.getValue());
						chklbl.setTextColor(Color.parseColor("#ff656668"));

						// English uses one font asset and any other language another; the font is
						// loaded again for each row.
						if (AppUtils.getLanguage(getActivity()).equals("en")) {

							Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "proximanovaregular.ttf");
							checkBox.setTypeface(font);
							chklbl.setTypeface(font);

						} else {

							Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "adobe-arabic-regular.ttf");
							checkBox.setTypeface(font);
							chklbl.setTypeface(font);
						}

						// Each row is added to the layout and its box to checkBoxes in the same
						// order.
						parentElement.addView(itemView);
						checkBoxes.add(checkBox);
					}

				} catch (Exception e) {

				}

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImageView.setVisibility(View.GONE);
				t.printStackTrace();
				if (isAdded()) {
					try {
						popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
						popupDialog.show(getChildFragmentManager(), "pop");
					} catch (Exception e) {
						Toast.makeText(getActivity(), getResources().getString(R.string.unknownError), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});

	}

	/**
	 * Values without "isInternal" are returned as they are; otherwise "desc" is returned, so
	 * {"isInternal":"1","desc":"Local"} gives "Local", and bad JSON gives "".
	 */
	public final String resolveDisplayText(String item) {
		if (!item.contains("isInternal"))
			return item;
		else {
			String output = "";
			try {
				Logger.info("triptrip", item);
				JSONObject jsonObject = new JSONObject(item);
				// optString returns "" when "desc" is absent.
				output = jsonObject.optString("desc");
			} catch (JSONException e) {
				e.printStackTrace();

			}
			return output;
		}

	}

	/**
	 * Unlike resolveDisplayText this always parses, so a plain value like "Economy" gives "".
	 */
	public final String getDescription(String item) {

		String output = "";
		try {
			Logger.info("triptrip", item);
			JSONObject jsonObject = new JSONObject(item);
			output = jsonObject.optString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Finds and wires the form views; it needs rootView inflated and the translated labels set.
	 * The settings flags read here match the ones validateTripForm enforces.
	 */
	public final void initViews() {
		int primaryColor = AppUtils.getThemeColor(getActivity(), true);

		// Button text comes from the translated labels; page navigation compares against them
		// later.
		nextButton = (CustomButtonView) rootView.findViewById(R.id.buttonNext);
		backButton = (CustomButtonView) rootView.findViewById(R.id.buttonBack);
		nextButton.setText(nextButtonText);
		backButton.setText(backButtonText);

		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		tripTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.tripTypeLinearLayout);
		travelMethodLayout = (LinearLayout) rootView.findViewById(R.id.travelMethodLinearLayout);
		travelMethodSubLayout = (LinearLayout) rootView.findViewById(R.id.travelMethodLayout);
		accomodationTypeLayout = (LinearLayout) rootView.findViewById(R.id.accomodationTypeLinearLayout);

		travelMethodMandatoryLayout = (LinearLayout) rootView.findViewById(R.id.travelMethodLinearLayoutmand);
		accomodationTypeMandatoryLayout = (LinearLayout) rootView.findViewById(R.id.accomodationTypeLinearLayoutmand);


		tripTypeBasicLayout = (LinearLayout) rootView.findViewById(R.id.tripTypeLayoutBasic);

		tripTypeLayout = (LinearLayout) rootView.findViewById(R.id.tripTypeLayout);
		routeTypeLayout = (LinearLayout) rootView.findViewById(R.id.routeTypeLinearLayout);
		routeLayout = (LinearLayout) rootView.findViewById(R.id.routeLayout);
		reasonLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);

		noteLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_note);
		tripTypeTextView = (CustomTextView) rootView.findViewById(R.id.tripTypeTxt);
		routeTextView = (CustomTextView) rootView.findViewById(R.id.routeTypeTxt);
		reasonEditText = (CustomEditTextView) rootView.findViewById(R.id.reasonEditTxt);
		noteEditText = (CustomEditTextView) rootView.findViewById(R.id.noteEditTxt);
		uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
		travelMethodTextView = (CustomTextView) rootView.findViewById(R.id.travelMethodTxt);
		accomodationTypeTextView = (CustomTextView) rootView.findViewById(R.id.accomodationTypeTxt);
		demandTicketLayout = (LinearLayout) rootView.findViewById(R.id.demandTicketLinearLayout);
		demandTicketTextView = (CustomTextView) rootView.findViewById(R.id.demandTicketTxt);
		ticketDemandListView = (ListView) rootView.findViewById(R.id.ticketDemandListView);
		demandTicketBasicLayout = (LinearLayout) rootView.findViewById(R.id.demandTicketLayoutBasic);
		uploadImageView = (CustomLinyearRoundImageSecondary) rootView
				.findViewById(R.id.uoloadImageLinearLayout);
		routeTypeSecondaryView = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.routeTypeLinearLayout);
		travelMethodSecondaryView = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.travelMethodLinearLayout);

		tripTypeView = (CustomLinyearRoundImageBasic) rootView.findViewById(R.id.tripTypeLinearLayout);
		mandatoryTravelMethodImage = (ImageView) rootView.findViewById(R.id.checkmandotory_travel_method);
		mandatoryRouteImage = (ImageView) rootView.findViewById(R.id.checkmandotory_route);
		mandatoryTripTypeImage = (ImageView) rootView.findViewById(R.id.checkmandotory_trip_type);
		mandatoryReasonImage = (ImageView) rootView.findViewById(R.id.check_mandatory_reason);
		mandatoryNoteImage = (ImageView) rootView.findViewById(R.id.check_mandatory_note);
		uploadImageBasicLayout = (LinearLayout) rootView.findViewById(R.id.uploadImageLayoutbasic);
		tripTypeBasicLayout = (LinearLayout) rootView.findViewById(R.id.tripTypeLayoutBasic);
		validationQuestionText = (DisabledTextView) rootView.findViewById(R.id.validation_quastion);

		loadingImageView = rootView.findViewById(R.id.loadingImageView);
		mandatoryAttachmentImage = rootView.findViewById(R.id.CheckMandatoryAttachment);
		attachmentImage = rootView.findViewById(R.id.attachment_img);

		// isEditable marks the reason as mandatory, isCancellable colors the yes/no question, and
		// isSoundEnabled marks the attachment as mandatory.
		AppSettings appSettings =  SettingsStore.load(getActivity(), "781");
		if (appSettings.isEditable()) {
			mandatoryReasonImage.setVisibility(View.VISIBLE);
		}
		else {
			mandatoryReasonImage.setVisibility(View.INVISIBLE);
		}

		// The question is in the primary color when isCancellable makes the answer required.
		if (appSettings.isCancellable()) {
			validationQuestionText.setTextColor(primaryColor);
		} else {
			validationQuestionText.setTextColor(getResources().getColor(R.color.dark_header));
		}

		// Mandatory attachment gets the mandatory style and marker; otherwise the secondary style.
		if (appSettings.isSoundEnabled()) {
			uploadImageView.setItAsMandatory(getActivity());
			mandatoryAttachmentImage.setVisibility(View.VISIBLE);
		}
		else {
			uploadImageView.setItAsSecondary(getActivity());
			mandatoryAttachmentImage.setVisibility(View.INVISIBLE);
		}

		tripTypeListView = (ListView) rootView.findViewById(R.id.tripTypeListView);
		routeTypeListView = (ListView) rootView.findViewById(R.id.routeTypeListView);
		travelMethodListView = (ListView) rootView.findViewById(R.id.travelMethodListView);
		accomodationTypeListView = (ListView) rootView.findViewById(R.id.accomodationTypeListView);

		// All five lists report to onItemClick and all five headers to onClick.
		tripTypeListView.setOnItemClickListener(this);
		routeTypeListView.setOnItemClickListener(this);
		tripTypeLinearLayout.setOnClickListener(this);

		routeTypeLayout.setOnClickListener(this);
		demandTicketLayout.setOnClickListener(this);
		// Only the trip type list gets the touch listener that keeps scrolling inside the list.
		tripTypeListView.setOnTouchListener(this);
		travelMethodListView.setOnItemClickListener(this);
		accomodationTypeListView.setOnItemClickListener(this);
		ticketDemandListView.setOnItemClickListener(this);
		travelMethodLayout.setOnClickListener(this);
		accomodationTypeLayout.setOnClickListener(this);

		// Tapping the attachment field starts the permission check and then the picker.
		uploadImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Runtime permission requests exist only from API 23 (M); older versions open the
				// picker directly.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
					requestStoragePermission(getActivity());
				else {
					showImagePickerDialog();
				}

			}
		});


	}
	/**
	 * Assigned in the constructor and launched with the permission array that fits the API level.
	 */
	public ActivityResultLauncher mActivityResultLauncher;
}
