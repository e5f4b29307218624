/*
 * Collects one leave request: a vacation type picked from a server-fetched list, from and to
 * dates, a reason, a phone number and an optional attachment. The chosen type's parsed flags
 * (selectedVacationType) decide which fields are marked and checked as mandatory at submit time,
 * and the type key (transactionInternalType) must be set before a to-date pick asks the server
 * whether a document is mandatory. Attachments go through a permission check, a source dialog, an
 * activity result and ImagePicker into onFileSelected, then upload on a worker thread. The
 * server's stored file name lands in fileName and is sent with the request. Each server call
 * encrypts its query string with a fresh random key and posts it through Retrofit.
 */
package app.financial2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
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
import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import com.fenrevan.android.mename.parser.Routes;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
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
import com.fenrevan.android.mename.custom.DatePickerCallbacks.DateSetListener;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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

/**
 * Receives picked files from the ImagePicker built in onCreateView through the
 * FileSelectionListener callbacks, of which only onFileSelected does any work; the base list
 * callback onListLoaded is left empty.
 */
public class EmployeeVacationFragment extends BaseListFragment implements FileSelectionListener
{
	/**
	 * Company, branch, server and credential values are read from LocalStore in onCreateView and
	 * concatenated into every query string; if nothing is stored they stay null.
	 */
	private String employeeCode;
	private String employeePassword;
	private String sharedKey;
	private String companyCode;
	private String branchCode;
	private String serverUrl;
	
	private UserData userData;
	private LocalStore userSession;
	/**
	 * Comes from the "EmployeeID" argument, is sent as the Subordinate parameter and survives
	 * recreation through the saved state.
	 */
	private String employeeId = "";
    /**
     * Key of the chosen JSONItem; null until a type is picked, and toDateListener only asks for
     * the resumption date once it is set.
     */
    private String transactionInternalType;
	private LinearLayout emergencyLayout;
	private CheckBox temporaryCheckBox;
	private CustomEditTextView2 phoneEditText;
	private CustomEditTextView reasonEditText;
	private CustomLinyearRoundImageSecondary uploadImageLayout, phoneLayoutImage;
	private CustomTextView uploadImageText, vacationTypeTextView, fromDateTextView, toDateTextView;
	/**
	 * Raw JSONItem list from the system-code call; null means "not fetched yet", which the type
	 * row's click uses to choose between fetching and toggling the list.
	 */
	private ArrayList vacationSystemCodes;
	private ListView vacationTypeListView;
	/**
	 * Recorded by the date listeners and kept in the saved state, but submit and the picker
	 * dialogs read the dates back from the text views instead.
	 */
	private int fromDay = 1, fromMonth = 1, fromYear = 2017, toDay = 1, toMonth = 1, toYear ;
    private CustomDatePicker datePicker;
    /**
     * fromCalendar starts as now in onCreateView; toCalendar is set only by toDateListener, which
     * is also the only caller of updateResumptionDate here.
     */
    private Calendar fromCalendar,toCalendar;
	private MessageDialog alertDialog;
	private Handler handler;
	private CustomButtonView submitButton;
	private ImagePicker imageSelector;
	private ImageView loadingImage,  attachMandatoryIcon, reasonMandatoryIcon, phoneMandatoryIcon;
	/**
	 * Requested below API 33 (TIRAMISU); from that level on the media permissions are requested
	 * instead.
	 */
	public static String[] storagePermissions = new String[]
	{
      Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	private String uploadImageLabel;
	/**
	 * True only for a yearly type when the user's country profile is "11" and the stored version
	 * code is at least 2009; it adds the emrgency parameter to the submit query.
	 */
	private boolean emergencyRequired = false;
	/**
	 * Tags compared in uploadFile to choose the uploader: imageType for camera and gallery
	 * pictures, fileType for any other document.
	 */
	private String imageType = "image";
	private String fileType = "file";
	/**
	 * Display name of the picked document; for file uploads its text after the last dot is sent as
	 * the extension.
	 */
	private String selectedFileName = "";
	/**
	 * Name returned by the server after a successful upload; empty means nothing was uploaded,
	 * which fails the attachment check and is sent as the Support_documents value.
	 */
	private String fileName = "";
	/**
	 * selectedImageUri is what uploadFile sends; imageUri is set only for camera shots, kept in
	 * the saved state and used to rebuild the label on configuration changes.
	 */
	private Uri selectedImageUri;
	private Uri imageUri = null;
	/**
	 * Mandatory flags parsed from the chosen item's JSON; null until a type is picked, and every
	 * check treats null as "nothing mandatory".
	 */
	private MandatoryFields selectedVacationType;
	private boolean submitEnabled = true;

	// Define DatePickerDialog listeners
	private DateSetListener fromDateListener = new DateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			fromYear = year;
			fromMonth = month;
			fromDay = day;
			fromDateTextView.setText(day + "/" + (month + 1) + "/" + year);

			// Calendar.set keeps the current time of day and takes the zero-based month the
			// DatePicker delivers.
			Calendar c = Calendar.getInstance();
			c.set(fromYear, fromMonth, fromDay);
			fromCalendar = c;

			DateFormat dm = new SimpleDateFormat("dd/MM/yyyy");
			fromDateTextView.setText(dm.format(c.getTime()));

			Logger.debug("fromDatePickerListener", fromDateTextView.getText().toString());
		}
	};

	/**
	 * Same handling as fromDateListener, plus a resumption-date query when a type is already
	 * chosen, because that request needs transactionInternalType.
	 */
	private DateSetListener toDateListener = new DateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			toYear = year;
			toMonth = month;
			toDay = day;

			Calendar c = Calendar.getInstance();
			c.set(year, month, day);
			toCalendar = c;

			DateFormat dm = new SimpleDateFormat("dd/MM/yyyy");
			toDateTextView.setText(day + "/" + (month + 1) + "/" + year);
			Logger.debug("toDatePickerListener", toDateTextView.getText().toString());
			toDateTextView.setText(dm.format(c.getTime()));

			if(transactionInternalType != null)
			{
				updateResumptionDate();
			}
		}
	};

    /**
     * Inflates the form, builds userData from stored settings and login, wires every field's
     * listener, reattaches date listeners after recreation and finally runs the base onSetup.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(R.layout.employee_vacation_layout, container, false);
		imageSelector = new ImagePicker(getActivity(),EmployeeVacationFragment.this,getActivity());
        // The fragment must be created with an arguments Bundle; a null getArguments() would throw
        // here.
        employeeId = getArguments().getString("EmployeeID");
		emergencyLayout = (LinearLayout) rootView.findViewById(R.id.emergencyLinearLayout);
		temporaryCheckBox = (CheckBox) rootView.findViewById(R.id.chkTemporary);
		vacationTypeListView = (ListView) rootView.findViewById(R.id.vacationTypeListView);
		uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
		uploadImageLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.uoloadImageLinearLayout);
		userSession = new LocalStore(getActivity());
		
		HashMap<String, String> settingsValues = userSession.getSettingsValues();
		if (settingsValues != null)
		{
			companyCode = settingsValues.get("companyCode");
			branchCode = settingsValues.get("branchCode");
			serverUrl = settingsValues.get("urlSettings");
			sharedKey = settingsValues.get("sharedKey");
		}
		
		HashMap<String, String> loginValues = userSession.getLoginValues();
		if (loginValues != null)
		{
			employeeCode = loginValues.get("employeeCode");
			employeePassword = loginValues.get("employeePassword");
		}
		
		// userData bundles the same settings and credentials for the ImageUploader calls in
		// uploadFile.
		userData = new UserData();
		userData.setUrl(serverUrl);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);

		LinearLayout vacationTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.vacationTypeLinearLayout);
		vacationTypeTextView = (CustomTextView) rootView.findViewById(R.id.vacationTypeTxt);

		attachMandatoryIcon = (ImageView) rootView.findViewById(R.id.check_mandatory_attach);
		reasonMandatoryIcon = (ImageView) rootView.findViewById(R.id.check_mandatory_reason);
		phoneMandatoryIcon  = (ImageView) rootView.findViewById(R.id.check_mandatory_phone);

		phoneLayoutImage = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.phoneLayoutRoundImage);

		// Asking the parent not to intercept touches lets the nested list scroll on its own;
		// returning false still lets the list handle the event normally.
		vacationTypeListView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						v.getParent().requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});

		vacationTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				String desc, jsonString;

				// An item's value is either JSON carrying a desc field or plain text shown as it
				// stands.
				jsonString = ((JSONItem) vacationSystemCodes.get(position)).getValue();

				if(jsonString.contains("desc"))
				{
					desc = RequestJsonParser.getDesc(jsonString);
				}
				else
				{
					desc = jsonString;
				}

				// A blank description becomes a single space so the type label has length 1 and
				// passes the empty check at submit.
				if(desc.equals(""))
				{
					desc = " ";
				}

				// fromJson may give null; each flag check below guards for that and falls back to
				// the non-mandatory look.
				selectedVacationType = MandatoryFields.fromJson(jsonString);

				if(selectedVacationType != null && selectedVacationType.isAttachment())
				{
					attachMandatoryIcon.setVisibility(View.VISIBLE);
					uploadImageLayout.setItAsMandatory(getActivity());
				}
				else
				{
					attachMandatoryIcon.setVisibility(View.INVISIBLE);
					uploadImageLayout.setItAsSecondary(getActivity());
				}

				if(selectedVacationType != null && selectedVacationType.isNotes())
				{
					reasonMandatoryIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					reasonMandatoryIcon.setVisibility(View.INVISIBLE);
				}

				if(selectedVacationType != null && selectedVacationType.isPhone())
				{
					phoneMandatoryIcon.setVisibility(View.VISIBLE);
					phoneLayoutImage.setItAsMandatory(getActivity());
				}
				else
				{
					phoneMandatoryIcon.setVisibility(View.INVISIBLE);
					phoneLayoutImage.setItAsSecondary(getActivity());
				}

				UserLogin user = AppUtils.getUserLogin(getActivity());

				// The emergency row is shown only when all three conditions hold; any other case
				// hides it and drops the emrgency parameter from the submit query.
				if(selectedVacationType != null && selectedVacationType.isYearly()
					&& user.getCountryProfile().equals("11") && AppUtils.getStoredVersionCode(getActivity()) >= 2009)
				{
					emergencyLayout.setVisibility(View.VISIBLE);
					emergencyRequired = true;
				}
				else
				{
					emergencyLayout.setVisibility(View.GONE);
					emergencyRequired = false;
				}

				vacationTypeTextView.setText(desc);

				// The key is stored only after the flags are applied, and the list closes once a
				// choice is made.
				transactionInternalType = ((JSONItem) vacationSystemCodes.get(position)).getKey();
				vacationTypeListView.setVisibility(View.GONE);
			}
		});

		// The first tap fetches the type list; once vacationSystemCodes holds items, later taps
		// only show or hide the list without a network call.
		vacationTypeLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                if (vacationSystemCodes == null)
                {
                    // With no connection the dialog is shown and nothing is fetched, so
                    // vacationSystemCodes stays null and the next tap tries again.
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    // This plain query string is encrypted in fetchSystemCodeTypes before it
                    // leaves the device.
                    String url2 = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&systemCodeType=36&getMandatory=1&return=2";
                    fetchSystemCodeTypes(url2);
                }
				else
                {
                    if (vacationTypeListView.getVisibility() == View.GONE) {
                        vacationTypeListView.setVisibility(View.VISIBLE);

                    } else {
                        vacationTypeListView.setVisibility(View.GONE);
                    }
                }
			}
		});

        datePicker = new CustomDatePicker(getActivity());


        LinearLayout fromDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.fromDateLinearLayout);
		fromDateTextView = (CustomTextView) rootView.findViewById(R.id.fromDateTxt);
		// Both date labels start as today's date; fromCalendar is set to now to match, while
		// toCalendar waits for a to-date pick.
		Calendar c = Calendar.getInstance();

		Date date = new Date();
		c.setTime(date);
		fromCalendar = Calendar.getInstance();

		fromDateTextView.setText(DateFormatter.toApiFormat(AppUtils.formatDate(c)));
		fromDateLinearLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Id 100 selects the from-date branch of createDatePickerDialog; the tag
				// "fromdate" is how the dialog is found again after recreation.
				DialogFragment fromDatePickerDialog = createDatePickerDialog(100);
				fromDatePickerDialog.show(getChildFragmentManager(), "fromdate");

			}
		});

        LinearLayout toDateLinearLayout = (LinearLayout) rootView.findViewById(R.id.toDateLinearLayout);
		toDateTextView = (CustomTextView) rootView.findViewById(R.id.toDateTxt);
		toDateTextView.setText(DateFormatter.toApiFormat(AppUtils.formatDate(c)));
		toDateLinearLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				DialogFragment toDatePickerDialog = createDatePickerDialog(200);
				toDatePickerDialog.show(getChildFragmentManager(), "todate");

			}
		});

		// After recreation a shown picker comes back from the child FragmentManager under its tag,
		// so the listeners are reattached here to point at this instance's fields.
		if (savedInstanceState != null)
		{
			DatePickerFragment fromFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("fromdate");

			if (fromFragment != null)
			{
				fromFragment.setDateSetListener(fromDateListener);
			}
		}

		if (savedInstanceState != null)
		{
			DatePickerFragment toFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("todate");
			if (toFragment != null)
			{
				toFragment.setDateSetListener(toDateListener);
			}
		}

		LinearLayout phoneLinearLayout = (LinearLayout) rootView.findViewById(R.id.phoneLinearLayout);
		phoneEditText = (CustomEditTextView2) rootView.findViewById(R.id.phoneTxt);
		// From API 23 (M) the tap goes through requestStoragePermission; below that the source
		// dialog opens directly.
		uploadImageLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M))
				{
					requestStoragePermission(getActivity());
				}
				else
				{
					showImageSourceDialog();
				}
			}
		});

		LinearLayout reasonLinearLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_reason);
		reasonEditText = (CustomEditTextView) rootView.findViewById(R.id.resonEdtTxt);
		loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

		// Each watcher only removes a red border once its field has text; the red border itself is
		// set only by submit validation.
		TextWatcher fieldWatcher;

		fieldWatcher = new FieldWatcher(vacationTypeTextView, vacationTypeLinearLayout);
		vacationTypeTextView.addTextChangedListener(fieldWatcher);

		fieldWatcher = new FieldWatcher(fromDateTextView, fromDateLinearLayout);
		fromDateTextView.addTextChangedListener(fieldWatcher);

		fieldWatcher = new FieldWatcher(toDateTextView, toDateLinearLayout);
		toDateTextView.addTextChangedListener(fieldWatcher);

		fieldWatcher = new FieldWatcher(reasonEditText);
		reasonEditText.addTextChangedListener(fieldWatcher);

		fieldWatcher = new FieldWatcher(phoneEditText);
		phoneEditText.addTextChangedListener(fieldWatcher);

		submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
		submitButton.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_SubmitButton), getResources().getString(R.string.submitButton)));
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A visible message dialog blocks a second submission until it is dismissed.
				Boolean isDialogedShown = false;

				if (alertDialog != null && alertDialog.isVisible())
				{
					isDialogedShown = true;
				}

				if (!isDialogedShown)
				{
					submitEnabled = false;

					boolean hasError = false;

					// Every required field is checked before returning, so all missing fields are
					// marked red at once rather than one per tap.
					if (vacationTypeTextView.getText().length() == 0)
					{
                        ((ViewGroup)vacationTypeLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					}
					else
					{
						((ViewGroup) vacationTypeLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (fromDateTextView.getText().length() == 0)
					{
						((ViewGroup)fromDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					}
					else
					{
						((ViewGroup)fromDateLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (toDateTextView.getText().length() == 0)
					{
						((ViewGroup)toDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					}
					else
					{
						((ViewGroup)toDateLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					// The reason is required only when the chosen type's notes flag is set; any
					// exception while checking counts as a missing field.
					try
					{
						if (reasonEditText.getText().toString().trim().length() == 0)
						{
							if(selectedVacationType != null && selectedVacationType.isNotes())
							{
								reasonLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
								hasError = true;
							}
							else
							{
								reasonLinearLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}
						}
						else
						{
							reasonLinearLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
						}
					}
					catch (Exception e)
					{
						reasonLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					}

					try
					{
						if(selectedVacationType != null && selectedVacationType.isAttachment())
						{
							// The added watcher clears the attachment border once the upload label
							// receives text.
							uploadImageText.addTextChangedListener(new FieldWatcher(uploadImageText, uploadImageLayout));
							// fileName is filled only by a successful upload response, so a picked
							// file whose upload failed still counts as missing.
							if (fileName == null || fileName.length() < 1)
							{
								((ViewGroup)uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
								hasError = true;
							}
							else
							{
								((ViewGroup)uploadImageLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}
						}
					}
					catch (Exception e)
					{
						((ViewGroup)uploadImageLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					}


					try
					{
						if(selectedVacationType != null && selectedVacationType.isPhone())
						{
							if ((phoneEditText.getText() == null || phoneEditText.getText().toString().length() < 1) )
							{
								phoneLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
								hasError = true;
							}
							else
							{
								phoneLinearLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}
						}
					}
					catch (Exception e)
					{
						phoneLinearLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
						hasError = true;
					}

					// One shared message covers all missing fields; the red borders show which
					// ones.
					if (hasError)
					{
						String msg = ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS);
						alertDialog = new MessageDialog(getActivity(), msg, 2);
						alertDialog.show(getChildFragmentManager(), "pop");
						submitEnabled = true;
						return;
					}

					Calendar now = Calendar.getInstance();
					now.setTime(new Date());
					Calendar nowCal = now;

					// Both labels are parsed back to dates; equal dates pass, and only a to-date
					// strictly before the from-date, such as from 10/05 and to 09/05, shows the
					// order error.
					Calendar fromCal = Calendar.getInstance();
					Date toDate = AppUtils.parseDate(fromDateTextView.getText().toString());
					fromCal.setTime(toDate);

					Calendar toCal = Calendar.getInstance();
					Date fromDate = AppUtils.parseDate(toDateTextView.getText().toString());
					toCal.setTime(fromDate);

					if (!toCal.equals(fromCal)) {

						if (toCal.before(fromCal)) {
							String msg = ErrorMessages.getMessage(getActivity(), ErrorMessages.DATE_ORDER);
							alertDialog = new MessageDialog(getActivity(), msg, 2);
							alertDialog.show(getChildFragmentManager(), "pop");
							submitEnabled = true;

							((ViewGroup)fromDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
							((ViewGroup)toDateLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

							return;

						}

					}

					// The connection is checked only after validation, so field errors appear even
					// when offline.
					if (AppUtils.showNoInternetDialog(getActivity()))
					{
						submitEnabled = true;
						return;
					}

					Logger.info("", "Northwind_2013 submit");

					// The reason is sanitized before it is concatenated into the query string.
					String notes = TextSanitizer.sanitize(reasonEditText.getTextValue());

					((ImageView) rootView.findViewById(R.id.loadingImageView)).setVisibility(View.VISIBLE);

					//RemoteTransactionEntryAPI
					String emergencyParam = "";
					// The emrgency parameter is sent only when emergencyRequired is set: 1 if the
					// temporary box is checked, 0 otherwise.
					if(emergencyRequired)
					{
						emergencyParam = temporaryCheckBox.isChecked() ? "&emrgency=1" : "&emrgency=0";
					}

					String url2 = serverUrl + "/DB/Include/" + "API-V2/RemoteTransactionEntryAPI.php";
					// The full query, including the upload's stored fileName, is handed to
					// submitVacationRequest, which encrypts it and posts it to the base URL from
					// settings.
					String queryString = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
							+ "&FromDate=" + DateFormatter.toApiFormat(AppUtils.formatDate(fromCal)) + "&ToDate=" + DateFormatter.toApiFormat(AppUtils.formatDate(toCal)) + "&TransInternalType=" + transactionInternalType + "&phone=" + DateFormatter.toApiFormat(phoneEditText.getTextValue()) +
							"&Notes=" + notes + "&RemoteTransType=7&Subordinate=" + employeeId + emergencyParam + "&sourceChannel=" + AppConstants.platform + "&transactionDate=" + DateFormatter.toApiFormat(AppUtils.formatDate(nowCal)) + "&requestOptions=1" + "&Support_documents=" + fileName + "&return=2";

					// The query string carries the password and shared key, so only the endpoint is logged
					Logger.debug("EmployeeVacation Url ", url2);
					submitVacationRequest(queryString);
				}
			}
		});

		onSetup();
		
		View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View scrollView = rootView.findViewById(R.id.scroll);
		// Tapping outside the list closes it and hides the keyboard; the scroll view gets the same
		// handling below.
		parent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				vacationTypeListView.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});

		scrollView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				vacationTypeListView.setVisibility(View.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});

		return rootView;
	}

	/**
	 * Id 100 builds the from-date picker and 200 the to-date one, each starting at the date its
	 * label shows, or today when the label is empty; any other id returns null.
	 */
	private DialogFragment createDatePickerDialog(int id)
	{
		Calendar c = Calendar.getInstance();

		DialogFragment dialogbox = null;
		switch (id)
		{
			case 100:
			if (!fromDateTextView.getText().toString().equals(""))
			{
				c.setTime(AppUtils.parseDate(fromDateTextView.getText().toString()));
			}
			return new DatePickerFragment(getActivity(), fromDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			case 200:
			if (!toDateTextView.getText().toString().equals(""))
			{
				c.setTime(AppUtils.parseDate(toDateTextView.getText().toString()));
			}
			return new DatePickerFragment(getActivity(), toDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		return dialogbox;
	}

	/**
	 * Offers three sources: the positive button captures with the camera (request 100), the
	 * negative opens any file (request 200) and the neutral picks an image from the gallery (also
	 * request 200).
	 */
	public void showImageSourceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
		builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The capture target sits in the app-specific pictures folder; onActivityResult
				// rebuilds this same path to find the photo.
				File imgDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

				if (!imgDir.exists())
				{
					if (!imgDir.mkdirs())
					{
						Logger.info("MyCustomApp", "failed to create directory");
					}
				}

				// The generated name is stored through ImageUploader so onActivityResult can
				// rebuild the file path after the camera returns, even if this fragment was
				// recreated meanwhile.
				String imageName = "Zephyr_" + AppUtils.generateRandomString() + ".jpg";
				ImageUploader.saveImageName(getActivity(), imageName);

				File image = new File(imgDir.getPath() + File.separator + imageName);

				Intent intentCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera app writes into the file through a FileProvider URI whose authority
				// is the package name plus ".provider".
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", image));
				intentCamera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				startActivityForResult(intentCamera, 100);

			}
		});
		builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				openFileChooser();
			}
		});

		builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);

			}
		});

		AlertDialog dialog = builder.show();
		AppUtils.styleDialog(dialog, getActivity());

	}

	/**
	 * Accepts any MIME type that can be opened and is stored locally; it shares request code 200
	 * with the gallery, so both results go through imageSelector.handleImageResult.
	 */
	private void openFileChooser()
	{

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.setType("*/*");

		intent.addCategory(Intent.CATEGORY_OPENABLE);

		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

		startActivityForResult(intent, 200);
	}

	/**
	 * Below API 33 the storage pair is requested only when both are missing; from API 33 the media
	 * set is requested only when all three are missing. In any other case the source dialog opens
	 * at once, and handlePermissionResult runs after a launch.
	 */
	public void requestStoragePermission(Activity activity)
	{
		if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU)
				&& (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
		{
			permissionLauncher.launch(storagePermissions);
		}
		else if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
				&& (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED))
		{
			permissionLauncher.launch(mediaPermissions);
		}
		else
		{
			showImageSourceDialog();
		}
	}

	/**
	 * Restores the values written by onSaveInstanceState under the same keys; a saved type list
	 * rebuilds its adapter so the list is not fetched again.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{
			vacationTypeTextView.setText(savedInstanceState.getString("vacationTypeTxt"));
			fromDateTextView.setText(savedInstanceState.getString("fromDateTextView"));
			toDateTextView.setText(savedInstanceState.getString("toDateTextView"));
			phoneEditText.setText(savedInstanceState.getString("phoneTextView"));
			reasonEditText.setText(savedInstanceState.getString("reasonEdTextView"));
			transactionInternalType = savedInstanceState.getString("transactionInternalType");
			employeeId = savedInstanceState.getString("EmployeeID");
			fromDay = savedInstanceState.getInt("from_day");
			fromMonth = savedInstanceState.getInt("from_month");
			fromYear = savedInstanceState.getInt("from_year");
			toMonth = savedInstanceState.getInt("to_month");
			toYear = savedInstanceState.getInt("to_year");
			toDay = savedInstanceState.getInt("to_day");
			
			if (savedInstanceState.getString("imageUri") != null)
			{
				imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
			}
			
			if (savedInstanceState.containsKey("vacationSystemCodes"))
			{
				vacationSystemCodes = (ArrayList) savedInstanceState.getSerializable("vacationSystemCodes");
				LeaveActionAdapter leaveActionAdapter = new LeaveActionAdapter(vacationSystemCodes, getActivity(),true);
				vacationTypeListView.setAdapter(leaveActionAdapter);
				fitListHeightMax5(leaveActionAdapter, vacationTypeListView);
			}
		}
	}

	/**
	 * Every key written here must match the one read in onActivityCreated; the type list and
	 * camera URI are written only when present.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		outState.putString("vacationTypeTxt", vacationTypeTextView.getText().toString());
		outState.putString("fromDateTextView", fromDateTextView.getText().toString());
		outState.putString("toDateTextView", toDateTextView.getText().toString());
		outState.putString("phoneTextView", phoneEditText.getText().toString());
		outState.putString("reasonEdTextView", reasonEditText.getText().toString());
		outState.putString("EmployeeID", employeeId);
        outState.putString("transactionInternalType", transactionInternalType);
		outState.putInt("from_day", fromDay);
		outState.putInt("from_month", fromMonth);
		outState.putInt("from_year", fromYear);

		outState.putInt("to_day", toDay);
		outState.putInt("to_month", toMonth);
		outState.putInt("to_year", toYear);
		
		if (imageUri != null)
		{
			outState.putString("imageUri", imageUri.toString());
		}
		
		if (vacationSystemCodes != null)
		{
			outState.putSerializable("vacationSystemCodes", vacationSystemCodes);
		}
		
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	/**
	 * Shows the spinner and runs uploadFile on a single-thread executor; shutdown lets the one
	 * queued task finish and then frees the thread.
	 */
	private void startUpload(String type, String uploadType, String fileExt)
	{
		loadingImage.setVisibility(View.VISIBLE);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() ->
		{
			uploadFile(type,uploadType,fileExt);
		});
		executor.shutdown();
	}

	/**
	 * Runs off the main thread, so the response is posted to the main looper before any view is
	 * touched.
	 */
	private void uploadFile(String type, String uploadType, String fileExt)
	{
		handler = new Handler(Looper.getMainLooper());

		String result = "";

		// The uploader is chosen by type and source; any other combination, or a thrown exception,
		// leaves result as "", which later fails JSON parsing and shows the unknown-error dialog.
		try
		{
			if(type.equals(imageType) && uploadType.equals("camera"))
			{
				result = ImageUploader.uploadImageJpg(selectedImageUri, getActivity(), serverUrl,userData,true);
			}
			else if(type.equals(imageType) && uploadType.equals("gallery"))
			{
				result = ImageUploader.uploadImageWithFallback(selectedImageUri, getActivity(), serverUrl,userData,false,fileExt);
			}
			else if(type.equals(fileType))
			{
				// The extension is everything after the last dot, so "a.b.pdf" gives "pdf".
				result = ImageUploader.uploadProfileImage(selectedImageUri,getActivity(),serverUrl,userData,selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		String finalResult = result;
		handler.post(() ->
		{
			handleUploadResponse(finalResult);
		});

		handler.post(() ->
		{
			noOp();
		});
	}

	private static void noOp()
	{

	}

	/**
	 * Runs on the main thread; a status other than "1" ends with a message and a cleared label,
	 * and a successful response stores the server's fileName for the submit query.
	 */
	private void handleUploadResponse(String result)
	{
		loadingImage.setVisibility(View.GONE);
		try
		{
			// Only a null result reaches the "Error" branch; an empty string goes on to JSON
			// parsing and lands in the JSONException branch.
			if (result != null && result.length() >= 0) {
				JSONObject obj = new JSONObject(result);
				// Any status other than "1" shows the server's message (or the status value) and clears the label.
				if (!obj.getString("status").equals("1")) {
					alertDialog = new MessageDialog(getActivity(), obj.has("message") ? obj.getString("message") : obj.getString("status"), 2);
					alertDialog.show(getChildFragmentManager(), "pop");

					uploadImageText.setText("");
					return;
				}

				if (obj.has("fileName")) {
					fileName = obj.getString("fileName");
				}

				try {
					// The label shows the stored name from index 10 on; a name shorter than that
					// throws, is caught, and leaves the label as it was while fileName stays set.
					uploadImageText.setText(fileName.substring(10));
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			} else {
				alertDialog = new MessageDialog(getActivity(), "Error", 2);
				alertDialog.show(getChildFragmentManager(), "pop");
				return;
			}
		}
		catch (JSONException jSonEx)
		{
			jSonEx.printStackTrace();
			if(isAdded())
			{
				alertDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
				alertDialog.show(getChildFragmentManager(), "pop");
			}

			// Clearing the label after a parse failure keeps the form from showing a file name the
			// server never confirmed.
			uploadImageText.setText("");
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace();
				if(isAdded())
				{
					alertDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
					alertDialog.show(getChildFragmentManager(), "pop");
				}
			}
			catch (Exception e1)
			{

			}
		}
	}

	/**
	 * Restores the stored locale first, then handles request 1000 (all-files access on API 30 and
	 * up), 100 (camera) and 200 (gallery or file chooser).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppUtils.applyStoredLocale(getActivity());

		if (requestCode == 1000 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
		{
			if (Environment.isExternalStorageManager()) {
				openFileChooser();
			} else {
				Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
			}
		}

		if (requestCode == 100 && resultCode == Activity.RESULT_OK)
		{

			try
			{
				File imgDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");

				if (!imgDir.exists())
				{
					if (!imgDir.mkdirs())
					{
						Logger.info("MyCustomApp", "failed to create directory");
					}
				}

				// The photo is found by rebuilding the capture path from the name saved in
				// showImageSourceDialog.
				File image = new File(imgDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));

				if (image.exists())
				{
					selectedImageUri = imageUri = Uri.fromFile(image);

					try
					{
						// With no connection the method returns before setting the label or
						// uploading; the photo stays on disk.
						if(AppUtils.showNoInternetDialog(getActivity()))
							return;

						// The label drops the first 10 characters of the saved name before the
						// upload starts.
						uploadImageText.setText(ImageUploader.getImageName(getActivity()).substring(10));

						startUpload(imageType,"camera","jpg");

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Logger.warning("IMAGE_URI", "File not found");
				}

			}
			catch (Exception e)
			{
				try
				{
					e.printStackTrace();
					Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		}

		// The picked URI goes to ImagePicker, which calls back onFileSelected; a null data intent
		// shows a toast instead.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK)
		{
			if (data == null)
			{
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				return;
			}

			try
			{
				imageSelector.handleImageResult(data.getData(), android.os.Build.VERSION.SDK_INT);
			}catch (Exception e){
				e.printStackTrace();
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Rebuilds the upload label from the camera image's URI and looks the text view up again from
	 * rootView.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		uploadImageLabel = AppUtils.getFilePathFromUri(imageUri, getActivity());
		uploadImageText = (CustomTextView) rootView.findViewById(R.id.uoloadImageTxt);
		uploadImageText.setText(uploadImageLabel);
	}

	@Override
	public void onListLoaded(ArrayList items, boolean fetchMore, String message)
	{

	}

	/**
	 * Handles the older request code 1; only the first grant result is checked, and a denial does
	 * nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case 1:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					showImageSourceDialog();
				}
			}
		}

	}

	/**
	 * Ignores the per-permission map and checks the requested array again for the running API
	 * level; the source dialog opens only if every permission is granted, otherwise nothing
	 * happens.
	 */
	private void handlePermissionResult(Map<String, Boolean> result) {
		// Handle the permission results here
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
		{
			if(hasPermissions(mediaPermissions))
				showImageSourceDialog();

		}
		else
		{
			if(hasPermissions(storagePermissions))
				showImageSourceDialog();
		}
	}

	/**
	 * Registered as a field initializer so it exists before the fragment is created, which
	 * registerForActivityResult requires.
	 */
	ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(),
			this::handlePermissionResult
	);

	/**
	 * With a layout it resets that layout's parent background, matching how submit marks those
	 * fields; without one it resets the watched view's own background.
	 */
	private class FieldWatcher implements TextWatcher
	{
		private LinearLayout layout;
		private View view;

		protected FieldWatcher(View view, LinearLayout layout)
		{
			this.view = view;
			this.layout = layout;
		}

		protected FieldWatcher(View view)
		{
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if (s.toString().trim().length() > 0)
			{
				if(layout != null)
				{
					((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

				}else
				{
					view.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				}
			}

		}
	}



	/**
	 * Each call makes a fresh random key, encrypts the query with it and sends the encoded key
	 * twice beside the ciphertext, company code and base URL. A parsed response replaces
	 * vacationSystemCodes and the adapter, then toggles the list's visibility.
	 */
	private void fetchSystemCodeTypes(String jsonString)
	{
		String adjustedShared = AppUtils.generateRandomAlphanumeric();
		jsonString = AppUtils.encryptAes(jsonString,adjustedShared);
		String BaseUrl = (String)userSession.getSettingsValues().get("urlSettings");
		Routes apiClient = ApiClient.createRoutes(getContext(),BaseUrl);
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = apiClient.getSystemCodeTypesAPI(ParamEncoder.encode(adjustedShared),ParamEncoder.encode(adjustedShared),jsonString,companyCode,BaseUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingImage.setVisibility(View.GONE);



				try {

					JSONObject json = new JSONObject(response.body());

					JsonParser jsonParser = new JsonParser();
					vacationSystemCodes = jsonParser.parseMixedItems(json);

					LeaveActionAdapter leaveActionAdapter = new LeaveActionAdapter(vacationSystemCodes, getActivity(),true);
					vacationTypeListView.setAdapter(leaveActionAdapter);
					fitListHeightMax5(leaveActionAdapter, vacationTypeListView);

					if (vacationTypeListView.getVisibility() == View.GONE) {
						vacationTypeListView.setVisibility(View.VISIBLE);

					} else {
						vacationTypeListView.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				try
				{
					alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					alertDialog.show(getChildFragmentManager(), "pop");

				}
				catch(Exception ex)
				{
					Toast.makeText(getActivity(),"" + getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}


			}
		});
	}

	/**
	 * Attachment stays mandatory only when the server sends "1" and the type's own flag is already
	 * set; otherwise the flag is cleared, so submit stops requiring a file. Once cleared, a later
	 * "1" cannot turn it back on until a type is picked again, since the condition reads that same
	 * flag.
	 */
	public void applyDocumentMandatory(String is_document_mandatory)
	{
		if(is_document_mandatory != null && is_document_mandatory.equals("1")
				&& selectedVacationType != null && selectedVacationType.isAttachment())
		{
			attachMandatoryIcon.setVisibility(View.VISIBLE);
			uploadImageLayout.setItAsMandatory(getActivity());
			selectedVacationType.setAttachment(true);
		}
		else
		{
			attachMandatoryIcon.setVisibility(View.INVISIBLE);
			if (selectedVacationType != null)
			{
				selectedVacationType.setAttachment(false);
			}
		}
	}

	/**
	 * Sends the chosen type with both calendars; fromCalendar is still today if no from-date was
	 * picked.
	 */
	public void updateResumptionDate()
	{
		String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&transactionInternalType=" + transactionInternalType + "&fromDate=" + DateFormatter.toApiFormat(AppUtils.formatDate(fromCalendar)) +  "&toDate=" + DateFormatter.toApiFormat(AppUtils.formatDate(toCalendar)) + "&sourceChannel=" + AppConstants.platform + "&return=2";
		fetchResumptionDate(url);
	}

	/**
	 * Uses the same encryption as fetchSystemCodeTypes; only is_document_mandatory is read from
	 * the reply, and any other content is ignored.
	 */
	private void fetchResumptionDate(String jsonString)
	{
		String adjustedShared = AppUtils.generateRandomAlphanumeric();
		jsonString = AppUtils.encryptAes(jsonString,adjustedShared);
		String BaseUrl = (String)userSession.getSettingsValues().get("urlSettings");
		Routes apiClient = ApiClient.createRoutes(getContext(),BaseUrl);
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = apiClient.getVacationResumptionDateAPI(ParamEncoder.encode(adjustedShared),ParamEncoder.encode(adjustedShared),jsonString,companyCode,BaseUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingImage.setVisibility(View.GONE);

				try
				{

					JSONObject json = new JSONObject(response.body());

					if(json.has("is_document_mandatory"))
					{
						applyDocumentMandatory(json.getString("is_document_mandatory"));
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					if(isAdded())
					{
						alertDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
						alertDialog.show(getChildFragmentManager(), "pop");
					}

				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				try
				{
					alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					alertDialog.show(getChildFragmentManager(), "pop");

				}
				catch(Exception ex)
				{
					Toast.makeText(getActivity(),"" + getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}


			}
		});
	}

	@Override
	public void onDocumentCleared()
	{
	}

	/**
	 * Called by ImagePicker with a local path; the fileName parameter shadows the field, so the
	 * server name used at submit is set only by handleUploadResponse.
	 */
	@Override
	public void onFileSelected(String fileName, boolean isImage, boolean isGallery, boolean isOriginal,String extension)
	{
		try
		{
			selectedImageUri = Uri.fromFile(new File(fileName));
			selectedFileName = AppUtils.getFileNameFromPath(getActivity(), selectedImageUri);
			uploadImageText.setText(selectedFileName);
			// The extension is the text after the last dot: "scan.final.pdf" gives "pdf"; a name
			// without a dot gives the whole name.
			String[] splitStr = selectedFileName.split("\\.");
			String finalExt = splitStr[splitStr.length - 1];
			Logger.debug("extension",finalExt);
			if(AppUtils.showNoInternetDialog(getActivity()))
				return;
			// The image check looks for the markers anywhere in the lowercased name, so
			// "scan.jpg.pdf" is uploaded as an image while "notes.pdf" goes as a file.
			if(!selectedFileName.toLowerCase().contains(".png") && !selectedFileName.toLowerCase().contains(".jpg") && !selectedFileName.toLowerCase().contains("jpeg") && !selectedFileName.toLowerCase().contains("bmp") && !selectedFileName.toLowerCase().contains("gif"))
			{
				startUpload(fileType,"gallery",finalExt);
			}
			else
			{
				startUpload(imageType,"gallery",finalExt);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onSelectionChanged(int index)
	{
	}

	@Override
	public void onCancelled()
	{

	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(null);
		}
	}

	/**
	 * Encrypts and posts the request like the other calls; status 1 shows the server message with
	 * dialog type 14 and any other status with type 2. If the body cannot be parsed, it is shown
	 * as is, unless it is null or "{}", which shows the unknown error instead.
	 */
	private void submitVacationRequest(String jsonString)
	{
		String adjustedShared = AppUtils.generateRandomAlphanumeric();
		jsonString = AppUtils.encryptAes(jsonString,adjustedShared);
		String BaseUrl = (String)userSession.getSettingsValues().get("urlSettings");
		Routes apiClient = ApiClient.createRoutes(getContext(),BaseUrl);
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = apiClient.getRemoteTransactionEntryAPI(ParamEncoder.encode(adjustedShared),ParamEncoder.encode(adjustedShared),jsonString,companyCode,BaseUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

				loadingImage.setVisibility(View.GONE);

				String result = response.body();

				try {
					Logger.debug("result", result);

					JSONObject jsonObject = new JSONObject(result);

					String message = jsonObject.getString("message");

					if (jsonObject.getInt("status") == 1) {
						alertDialog = new MessageDialog(getActivity(), message, 14);
						alertDialog.show(getChildFragmentManager(), "pop");
					} else {
						alertDialog = new MessageDialog(getActivity(), message, 2);
						alertDialog.show(getChildFragmentManager(), "pop");
					}

					submitEnabled = true;

				} catch (Exception e) {
					e.printStackTrace();
					if (result != null && !result.equals("{}")) {
						alertDialog = new MessageDialog(getActivity(), result, 2);
						alertDialog.show(getChildFragmentManager(), "pop");
					} else {
						alertDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
						alertDialog.show(getChildFragmentManager(), "pop");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				try
				{
					alertDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
					alertDialog.show(getChildFragmentManager(), "pop");
				}
				catch (Exception ex)
				{
					Toast.makeText(getActivity(),"" + getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}



			}
		});
	}
	
}
