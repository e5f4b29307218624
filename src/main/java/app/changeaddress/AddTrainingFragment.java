/*
 * Shows and submits a form that records a training course: start and end dates, course type and
 * attended course, training type, agenda type and condition, country and city, cost, hours,
 * lecturer, location, notes and a certificate attachment. Most dropdowns are fetched on their
 * first tap through an encrypted Retrofit call and cached in a list field, and each appears as an
 * inline ListView that is toggled open. Picking an item stores the display text in a text view and
 * the server key in that view's tag. On submit the code validates the required fields, checks the
 * date order and sends the tag keys together with the uploaded file name. An attachment goes from
 * a permission check to a source dialog, then to a camera or picker result, to startUpload on a
 * worker thread, and finally to handleUploadResponse on the main looper.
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
import android.text.InputType;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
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

import app.base.BaseListFragment;
import app.adapter.LeaveActionAdapter;
import app.dictionary.LanguageManager;
import app.expenses.UserSettingsFragment;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements FileSelectionListener so ImagePicker can report picked files back. It implements
 * OnClickListener and OnItemClickListener for the country and city views, and OnTouchListener so
 * the inline lists can scroll inside the scrolling form.
 */
public class AddTrainingFragment extends BaseListFragment implements FileSelectionListener, OnClickListener, OnItemClickListener, View.OnTouchListener {

	/**
	 * Each list holds JSONItem entries from a lookup. A null list means "not fetched yet", and the
	 * tap handlers test for null to decide between fetching and toggling. courseAttendItems is
	 * reset to null whenever a different course type is chosen.
	 */
	public ArrayList courseTypes,courseAttendItems,trainingTypeItems,agendaTypeItems,agendaConditionItems,countryItems,cityItems;
	public CustomTextView startDateText,endDateText,courseTypeText,courseAttendText,trainingTypeText,agendaTypeText,agendaConditionText,countryText,cityText,attachmentText;
	public CustomEditTextView2 lecturerEdit,costEdit,hoursEdit,locationEdit;
	public CustomEditTextView notesEdit;
	public ListView courseTypeList,courseAttendList,trainingTypeList,agendaTypeList,agendaConditionList,countryList,cityList;
	public LinearLayout startDateLayout,endDateLayout,courseTypeLayout,courseAttendLayout,trainingTypeLayout,agendaTypeLayout,agendaConditionLayout,agendaConditionMandLayout,countryLayout,cityLayout;
	public CustomDatePicker datePicker;
	public CustomButtonView submitButton,cancelButton;
	public MessageDialog loadingDialog;
	public LocalStore settings;
	public UserData userData;
	public ImageView loadingImage;
	public ImagePicker uploader;
	/**
	 * The URI handed to ImageUploader. It is set either by the camera result in onActivityResult
	 * or by onFileSelected.
	 */
	public Uri pickedUri;
	/**
	 * The ITEM values passed to startUpload and compared in uploadFile.
	 */
	public String imageType ="image",fileType="file";
	/**
	 * Read from LocalStore in onCreateView and joined into every request string below.
	 */
	public String  companyCode,branchCode,apiUrl,sharedKey,employeePassword,employeeCode;
	/**
	 * Display name of the last picked file. onFileSelected reads its extension from it.
	 */
	public String  uploadedFileName = "";
	/**
	 * Created on the main looper at each upload, so that results can be posted back to the UI
	 * thread. onPause clears anything still queued on it.
	 */
	public Handler handler;
	/**
	 * Set by toggleLookupList to "3" or "5" and sent as the systemCodeType parameter.
	 */
	public String systemCodeType="";
	public UserLogin userLogin;
	/**
	 * Requested through permissionLauncher below API 33.
	 */
	public static String[] storagePermissions = new String[]
    	     { Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * The date parts last picked, with months zero-based as Calendar and DatePicker use them.
	 * Submit parses the text views again instead of reading these fields. They are only saved and
	 * restored.
	 */
	public int startDay = 1;
	public int startMonth = 1;
	public int startYear = 2017;
	public int endDay = 1;
	public int endMonth = 1;
	public int endYear;
	/**
	 * uploadedName is the file name the server returns from an upload. It is sent as the
	 * Attachment parameter and, when the setting keyed 1081 is enabled, must be non-blank to
	 * submit.
	 */
	public String uploadedName = "", uploadImageText;
	/**
	 * Location of the last camera capture. It is saved under "imageUri" across recreation and read
	 * by onConfigurationChanged.
	 */
	public Uri cameraUri = null;
	public ImageView attachmentMandatoryIcon;
	public CustomLinyearRoundImageSecondary certificateView;
	/**
	 * Tells the end of toggleLookupList whether to call loadCountries (true) or loadCities
	 * (false).
	 */
	public boolean  loadingCountries = false;
	
	/**
	 * Watches a required field and puts back the normal border on the parent of the given layout
	 * once the text is non-blank. Blank or whitespace-only text leaves the error border in place.
	 */
	private class FieldErrorWatcher implements TextWatcher
	{
		CustomEditTextView editView;
		CustomTextView view;
		LinearLayout layout;
		public FieldErrorWatcher(CustomTextView view,LinearLayout layout)
		{
			this.view=view;
			this.layout=layout;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){} 
		@Override
		public void afterTextChanged(Editable s){
			// Trimming means a single-space value, which the dropdown handlers store for an empty
			// description, does not clear the border, even though submit's length check accepts
			// it.
			if(s.toString().trim().length()>0)
			{	
				if(layout!=null)
					((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));					
				else
					editView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
			// Any non-blank change enables submit again, for example after a date-order error
			// disabled it.
			submitButton.setEnabled(true);
			}
		}				
	}

	/**
	 * Called by the start DatePickerFragment. It stores the picked parts, writes the formatted
	 * date into the start text and moves the shared CustomDatePicker to the same date.
	 */
	public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	startYear = year;
            startMonth = month;
            startDay = day;
            // getInstance keeps today's time of day, and only year, month and day are replaced. A
            // pick of day 5 in the third month arrives as month 2.
            Calendar cal=Calendar.getInstance();
            cal.set(Calendar.YEAR, startYear);
            cal.set(Calendar.MONTH, startMonth);
            cal.set(Calendar.DAY_OF_MONTH, startDay);
            // The view is looked up from rootView again, so the listener writes into the current
            // hierarchy.
            startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
	   	    startDateText.setSaveFromParentEnabled(false);
	   	    startDateText.setSaveEnabled(true);
	   	 	// AppUtils.formatDate followed by DateFormatter.format is the same pipeline
	   	 	// onCreateView and submit use. AppUtils.parseDate later reads this text back.
	   	 	startDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
            datePicker.init(year, month, day, null);
        }
    };
    
    /**
     * Mirror of startDateListener for the end date, writing to end_dateTxt and the end* fields.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
           
            endYear = year;
            endMonth = month;
            endDay = day;
            Calendar cal=Calendar.getInstance();
            cal.set(Calendar.YEAR, endYear);
            cal.set(Calendar.MONTH, endMonth);
            cal.set(Calendar.DAY_OF_MONTH, endDay);
            String dateString = DateFormatter.format(AppUtils.formatDate(cal));
            endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
       	    endDateText.setSaveFromParentEnabled(false);
       	    endDateText.setSaveEnabled(true);
       	    endDateText.setText(dateString);
            datePicker.init(year, month, day, null);
        }
    };
    
    /**
     * Cleared when submit starts. It is set again on a validation error, a date-order error, no
     * connection, or once a response with a parsed status arrives.
     */
    public boolean canSubmit=true;
    public AddTrainingFragment(){
    	
    }
    
    /**
     * Registered while the fragment is constructed, because registerForActivityResult has to be
     * called before the fragment is created. Results go to onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                onPermissionResult(result);

            });

    /**
     * Ignores the per-permission map and checks the set again with hasPermissions. It uses the
     * media set on API 33 and above and the storage set below that, and opens the source dialog
     * only when hasPermissions reports success.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (hasPermissions(mediaPermissions)) {
                showImagePickerDialog();
            }
        } else {
            if (hasPermissions(storagePermissions)) {
                showImagePickerDialog();
            }
        }
    }

	// ***************************** Upload File

	private void handleUploadResponse(String result) {
		loadingImage.setVisibility(View.GONE);
		try {
			// A null result shows an error dialog without trying to parse.
			if (result == null || result.length() < 0) {
				loadingDialog = new MessageDialog(getActivity(), "Error", 2);
				loadingDialog.show(getChildFragmentManager(), "pop");
				return;
			}

			// uploadFile leaves result as "" when the upload throws. new JSONObject("") then
			// throws JSONException, and the catch below shows unknownError and clears the text.
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");

			if (status.equals("1")) {
				// Without a fileName key, uploadedName keeps its previous value even though the
				// status was "1".
				if (json.has("fileName"))
					uploadedName = json.getString("fileName");
				try {
					// Shows the name without its first ten characters. A shorter name throws, and
					// the exception is caught, leaving the text as it was.
					attachmentText.setText(uploadedName.substring(10));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				loadingDialog = new MessageDialog(getActivity(), json.getString("status"), 2);
				loadingDialog.show(getChildFragmentManager(), "pop");
				attachmentText.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (isAdded()) {
				loadingDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
				loadingDialog.show(getChildFragmentManager(), "pop");
			}
			attachmentText.setText("");
		} catch (Exception e) {
			e.printStackTrace();
			if (isAdded()) {
				loadingDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
				loadingDialog.show(getChildFragmentManager(), "pop");
			}
		}
	}

	/**
	 * Runs on the executor thread started by startUpload. It picks the ImageUploader call by
	 * source: a camera capture goes as a JPEG, and a gallery pick goes through the fallback upload
	 * with its extension. The blocking network call stays off the UI thread, and its result is
	 * handed back through the main-looper handler.
	 */
	private void uploadFile(String ITEM, String SOURCE, String extension) {
		// A new main-looper Handler is made for each upload and stored in the field, so onPause
		// can drop callbacks that are still pending.
		handler = new Handler(Looper.getMainLooper());
		String result = "";
		try {
			if (ITEM.equals(ITEM) && SOURCE.equals("camera")) {
				result = ImageUploader.uploadImageJpg(pickedUri, getActivity(), apiUrl, userData, true);
			} else if (ITEM.equals(ITEM) && SOURCE.equals("gallery")) {
				result = ImageUploader.uploadImageWithFallback(pickedUri, getActivity(), apiUrl, userData, false, extension);
			} else if (ITEM.equals(fileType)) {
				result = ImageUploader.uploadProfileImage(pickedUri, getActivity(), apiUrl, userData, uploadedFileName.substring(uploadedFileName.lastIndexOf(".") + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String finalResult = result;
		// Both runnables are posted to the main looper in order, so the response is handled before
		// onUploadFinished runs.
		handler.post(() -> handleUploadResponse(finalResult));
		handler.post(AddTrainingFragment::onUploadFinished);
	}

	public static void onUploadFinished() {
	}

	/**
	 * Stops the enclosing scroll container from taking the touch, so an inline list scrolls on its
	 * own. Returning false lets the ListView still handle the event.
	 */
	@Override public boolean onTouch(View v, MotionEvent motionEvent) { v.getParent().requestDisallowInterceptTouchEvent(true); return false; }

	/**
	 * Builds the form. It inflates the layout, reads the connection settings into fields and
	 * userData, sets both dates to today, and wires every dropdown, the attachment row, submit and
	 * cancel. The click listeners registered early refer to submitButton, which is only looked up
	 * further down. That works because those listeners run after this method returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =  (ViewGroup) inflater.inflate(R.layout.add_training, container,
				false);
		// The picker gets this fragment as its FileSelectionListener, so chosen files come back
		// through onFileSelected.
		uploader = new ImagePicker(getActivity(), this, getActivity());
		loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
		notesEdit=(CustomEditTextView) rootView.findViewById(R.id.editText_notes);
		locationEdit=(CustomEditTextView2) rootView.findViewById(R.id.locationTxt);
		startDateLayout = rootView.findViewById(R.id.startdateLinearLayout);
		endDateLayout = rootView.findViewById(R.id.enddateLinearLayout); 
		userLogin = AppUtils.getUserLogin(getActivity());
		attachmentMandatoryIcon =  rootView.findViewById(R.id.attachment_mandatory);
		certificateView = rootView.findViewById(R.id.certificate_attch_LinearLayout);
		// When the setting loaded under key 1081 reports enabled, the attachment row is marked
		// mandatory. Submit checks the same setting again.
		if(SettingsStore.load(getActivity(), "1081").isEnabled())
		{
			attachmentMandatoryIcon.setVisibility(View.VISIBLE);
			certificateView.setItAsMandatory(getActivity());
		}

		
	 	settings = new LocalStore(getActivity());
        // If either map is null, the matching credential fields stay null and userData is built
        // with nulls.
        HashMap values = settings.getSettingsValues();
        if(values != null){
        	companyCode = (String) values.get("companyCode");
        	branchCode = (String) values.get("branchCode");
        	apiUrl = (String) values.get("urlSettings");
        	sharedKey = (String) values.get("sharedKey");
            }
        HashMap loginValues = settings.getLoginValues();
        if(loginValues != null){
         	employeeCode = (String) loginValues.get("employeeCode");
         	employeePassword = (String) loginValues.get("employeePassword");
            }
        // userData carries the same credentials to ImageUploader for attachment uploads.
        userData=new UserData();
        userData.setUrl(apiUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
		datePicker=new CustomDatePicker(getActivity());
		startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
 		startDateText.setSaveFromParentEnabled(false);
 		startDateText.setSaveEnabled(true);
	   	endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
	   	endDateText.setSaveFromParentEnabled(false);
	   	endDateText.setSaveEnabled(true);
	    // Both date fields start at today. onActivityCreated later replaces them with saved text
	    // after a recreation.
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(new Date());
	   	startDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
	   	endDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
	   	startDateLayout.setOnClickListener(new OnClickListener() {										
			@Override
			public void onClick(View v) {
			DialogFragment dialog;
			// 100 selects the start-date branch of createDatePicker. The tag "startdate" is how
			// the dialog is found again after recreation.
			dialog = createDatePicker(100);					
			dialog.show(getChildFragmentManager(), "startdate");		      
		  }
		});
	   	endDateLayout.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				DialogFragment dialog = createDatePicker(150);
				dialog.show(getChildFragmentManager(), "expiredate");  
		   }
		});
		// A DatePickerFragment restored by the FragmentManager still points at the listener of the
		// old fragment instance. Reattaching this instance's listener makes later picks update
		// these views.
		if (savedInstanceState != null) {
		    DatePickerFragment sdateDi = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");

		    if (sdateDi != null) { sdateDi.setDateSetListener(startDateListener); }
		}
		if (savedInstanceState != null) {
		    DatePickerFragment edateDi = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("expiredate");

		    if (edateDi != null) { edateDi.setDateSetListener(endDateListener); }
		}
		costEdit = (CustomEditTextView2) rootView.findViewById(R.id.costTxt);
		hoursEdit = (CustomEditTextView2) rootView.findViewById(R.id.hoursTxt);
		lecturerEdit = (CustomEditTextView2) rootView.findViewById(R.id.lecturerTxt);
		// Numeric keyboard with a decimal point for cost and hours.
		costEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		hoursEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		attachmentText = (CustomTextView) rootView.findViewById(R.id.certificate_attach_Txt);
		certificateView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From API 23 on, files are reached through the runtime permission flow. Older
				// versions open the source dialog directly.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
				{
					requestStoragePermission(getActivity());
				}
				else
				{
					showImagePickerDialog();
				}
			}
		});
		courseTypeLayout = (LinearLayout) rootView.findViewById(R.id.coursetypeLinearLayout);
		courseTypeText =  (CustomTextView) rootView.findViewById(R.id.course_TypeTxt);
		courseTypeList = (ListView) rootView.findViewById(R.id.listview_course_type);
		courseTypeList.setOnTouchListener(this);
		// The description is taken out with RequestJsonParser.getDesc when the value contains
		// "desc". An empty value becomes one space so the text view is not empty. The key is
		// stored as the tag for submit.
		courseTypeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	String value = ((JSONItem)courseTypes.get(position)).getValue();
            	if (value.contains("desc")) {
            		value = RequestJsonParser.getDesc(value);
            	}
            	if(value.equals("")){
            		value= " ";
            	}
            	courseTypeText.setText(value);
            	courseTypeText.setTag(((JSONItem)courseTypes.get(position)).getKey() );
            	courseTypeList.setVisibility(View.GONE);
            	// Changing the course type drops the attended-course list, text and tag, so the
            	// next tap on that row fetches courses for the new type.
            	courseAttendItems = null;
            	courseAttendText.setText("");
            	courseAttendText.setTag("");
            	courseAttendList.setVisibility(View.GONE);
                  
            }
        });
		
		// Closes the attended list first. If offline, the dialog is shown and nothing else
		// happens. The first tap fetches course types, and later taps only toggle the cached list,
		// even if it came back empty.
		courseTypeLayout.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View v) {
				courseAttendList.setVisibility(View.GONE);
				if(AppUtils.showNoInternetDialog(getActivity()))
				{
				
					return;
				}
				submitButton.setEnabled(true);
				if(courseTypes == null)
				{
					String companyParms = "";
				    	String spaceHolder ="-1";
						hideAllLists();
				    	// The language resource comes first and query pairs are added to it.
				    	// CourseType is "-1" for this list, whereas the attended-course request
				    	// below sends the selected type key to the same getCoursesAPI route.
				    	companyParms = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="+ branchCode + "&sharedKey=" + sharedKey + "&CourseType="+ spaceHolder + "&sourceChannel="+ AppConstants.platform + "&getMandatory=1"+"&return=2";		
				    	loadCourseTypes(companyParms);
				}
				else
				{
					if(courseTypeList.getVisibility() == View.GONE)
					{
						hideAllLists();
						courseTypeList.setVisibility(View.VISIBLE);
					}
					else
					{
						courseTypeList.setVisibility(View.GONE);
					}
				}
						
			}
		});
		

		courseAttendLayout = (LinearLayout) rootView.findViewById(R.id.course_attendLinearLayout);
		courseAttendText =  (CustomTextView) rootView.findViewById(R.id.course_attendTxt);
		courseAttendList = (ListView) rootView.findViewById(R.id.listview_course_attend);
		courseAttendList.setOnTouchListener(this);
		courseAttendList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	String value = ((JSONItem)courseAttendItems.get(position)).getValue();
            	if (value.contains("desc")) {
            		value = RequestJsonParser.getDesc(value);
            	}
            	if(value.equals(""))
            		value= " ";
            	courseAttendText.setText(value);
            	courseAttendText.setTag(((JSONItem)courseAttendItems.get(position)).getKey() );
            	courseAttendList.setVisibility(View.GONE);
            }
        });
		
		// Submit is disabled while connectivity is checked and enabled again once online. Nothing
		// opens until a course type has been chosen. A null tag counts as "-1", so the tap is
		// ignored without a message.
		courseAttendLayout.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View v) {
				submitButton.setEnabled(false);
				if (AppUtils.showNoInternetDialog(getActivity())) {

					return;
				}
				submitButton.setEnabled(true);

				String spaceHolder =courseTypeText.getTag()==null? "-1" :courseTypeText.getTag().toString();
				if(spaceHolder.equals("-1") ){
					return;
				}
				else{
					// Unlike the course type list, an empty attended list is fetched again on the
					// next tap, so a type that once had no courses is retried.
					if(courseAttendItems == null || (courseAttendItems != null && courseAttendItems.size() == 0) )
					{
						String companyParms = "";
					    	
							hideAllLists();
					    	companyParms = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="+ branchCode + "&sharedKey=" + sharedKey + "&CourseType="+ spaceHolder + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1"+"&return=2";		
					    	loadCourseAttendance(companyParms);
					}
					else
					{
						if(courseAttendList.getVisibility() == View.GONE)
						{
							hideAllLists();
							courseAttendList.setVisibility(View.VISIBLE);
						}
						else
						{
							courseAttendList.setVisibility(View.GONE);
						}
					}
				}						
			}
		});
		
		trainingTypeLayout = (LinearLayout) rootView.findViewById(R.id.training_typeLinearLayout);
		trainingTypeText =  (CustomTextView) rootView.findViewById(R.id.training_typeTxt);
		trainingTypeList = (ListView) rootView.findViewById(R.id.listview_training_type);
		
		// Training types are built locally with keys "1", "2" and "3" and are not fetched.
		// getDisplayLanguage names the language in the default locale itself, so the English
		// labels appear only when that locale is English. Any other locale gets the Arabic labels.
		trainingTypeItems = new ArrayList();
		if (!Locale.getDefault().getDisplayLanguage().equals("English")) {
			JSONItem item = new JSONItem("1", "داخلي");
			JSONItem item2 = new JSONItem("2", "محلي");
			JSONItem item3 = new JSONItem("3", "دولي");

			trainingTypeItems.add(item);
			trainingTypeItems.add(item2);
			trainingTypeItems.add(item3);
					} else {
						JSONItem item = new JSONItem("1", "Internal");
		    			JSONItem item2 = new JSONItem("2", "Local");
		    			JSONItem item3 = new JSONItem("3", "International");
		    			
		    			trainingTypeItems.add(item);
		    			trainingTypeItems.add(item2);
		    			trainingTypeItems.add(item3);
		    		}
		trainingTypeList.setOnTouchListener(this);
		LeaveActionAdapter adapter = new LeaveActionAdapter(trainingTypeItems, getActivity(), true);
		trainingTypeList.setAdapter(adapter);	
		fitListHeightMax5(adapter, trainingTypeList);
		// Training items are plain labels, so the value is shown as it is, without the "desc"
		// extraction the fetched lists use.
		trainingTypeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	trainingTypeText.setTag(((JSONItem)trainingTypeItems.get(position)).getKey() );
            	trainingTypeText.setText(((JSONItem)trainingTypeItems.get(position)).getValue());
            	trainingTypeList.setVisibility(View.GONE);
            }
        });
		// Needs no fetch: it closes any other list and opens this one, or closes it if it is
		// already open.
		trainingTypeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(trainingTypeList.getVisibility() == View.GONE)
				{
					hideAllLists();
					trainingTypeList.setVisibility(View.VISIBLE);
				}
				else
				{
					trainingTypeList.setVisibility(View.GONE);
				}
				
			}
		});
			
		agendaTypeLayout = (LinearLayout) rootView.findViewById(R.id.agenda_typeLinearLayout);
		agendaTypeText =  (CustomTextView) rootView.findViewById(R.id.agenda_typeTxt);
		agendaTypeList = (ListView) rootView.findViewById(R.id.listview_agenda_type);
		agendaTypeList.setOnTouchListener(this);
		// Same handling as the course type list: "desc" extraction, a space for empty values and
		// the key in the tag.
		agendaTypeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	String value = ((JSONItem)agendaTypeItems.get(position)).getValue();
            	if (value.contains("desc")) {
            		value = RequestJsonParser.getDesc(value);
            	}
            	if(value.equals(""))
            		value= " ";
            	agendaTypeText.setText(value);
            	agendaTypeText.setTag(((JSONItem)agendaTypeItems.get(position)).getKey() );
            	agendaTypeList.setVisibility(View.GONE);
            }
        });
		
		// The first tap fetches, and later taps toggle the cached list. The fetch result is cached
		// even when it is empty.
		agendaTypeLayout.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View v) {
				submitButton.setEnabled(false);
				if(AppUtils.showNoInternetDialog(getActivity()))
				{

					return;
				}
				submitButton.setEnabled(true);

				if(agendaTypeItems == null)
				{
					String companyParms = "";
				
					hideAllLists();
			    	// Unlike the course requests, this one adds the employee code and password. It
			    	// asks getSystemCodeTypesAPI for systemCodeType 88, and the agenda-condition
			    	// request asks for 89.
			    	companyParms = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="+ branchCode + "&sharedKey=" + sharedKey+"&employeeCode="+ employeeCode +"&password="+ employeePassword +"&systemCodeType=88&sourceChannel=" + AppConstants.platform + "&getMandatory=1"+"&return=2";		
			    	loadAgendaTypes(companyParms);
				}
				else
				{
					if(agendaTypeList.getVisibility() == View.GONE)
					{
						hideAllLists();
						agendaTypeList.setVisibility(View.VISIBLE);
					}
					else
					{
						agendaTypeList.setVisibility(View.GONE);
					}
				}
						
			}
		});

		agendaConditionLayout = (LinearLayout) rootView.findViewById(R.id.agenda_conditionLinearLayout);
		agendaConditionText =  (CustomTextView) rootView.findViewById(R.id.agenda_conditionTxt);
		agendaConditionMandLayout = (LinearLayout) rootView.findViewById(R.id.agenda_conditionLinearLayoutmand);
		
		
		agendaConditionList = (ListView) rootView.findViewById(R.id.listview_agenda_condition);
		agendaConditionList.setOnTouchListener(this);
		// Stores the chosen agenda condition's text and key in the same way as the other fetched
		// lists.
		agendaConditionList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	String value = ((JSONItem)agendaConditionItems.get(position)).getValue();
            	if (value.contains("desc")) {
            		value = RequestJsonParser.getDesc(value);
            	}
            	if(value.equals(""))
            		value= " ";
            	agendaConditionText.setText(value);
            	agendaConditionText.setTag(((JSONItem)agendaConditionItems.get(position)).getKey() );
            	agendaConditionList.setVisibility(View.GONE);
            }
        });
		
		// Same fetch-or-toggle flow as agenda types, but for systemCodeType 89.
		agendaConditionLayout.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View v) {
				submitButton.setEnabled(false);
				if(AppUtils.showNoInternetDialog(getActivity()))
				{

					return;
				}
				submitButton.setEnabled(true);

				if(agendaConditionItems == null)
				{
					String companyParms = "";
				
					hideAllLists();
			    	companyParms = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="+ branchCode + "&sharedKey=" + sharedKey+"&employeeCode="+ employeeCode +"&password="+ employeePassword +"&systemCodeType=89&sourceChannel=" + AppConstants.platform + "&getMandatory=1"+"&return=2";		
			    	loadAgendaConditions(companyParms);
				}
				else
				{
					if(agendaConditionList.getVisibility() == View.GONE)
					{
						hideAllLists();
						agendaConditionList.setVisibility(View.VISIBLE);
					}
					else
					{
						agendaConditionList.setVisibility(View.GONE);
					}
				}
						
			}
		});
		
		// Country and city go through this fragment's own onClick and onItemClick, which switch on
		// the view id.
		countryLayout = (LinearLayout) rootView.findViewById(R.id.countryLinearLayout);
		countryLayout.setOnClickListener(this);
		countryText =  (CustomTextView) rootView.findViewById(R.id.country_TypeTxt);
		countryList = (ListView) rootView.findViewById(R.id.listview_countryaddress);
		countryList.setOnItemClickListener(this);

		cityLayout = (LinearLayout) rootView.findViewById(R.id.cityLinearLayout);
		cityLayout.setOnClickListener(this);
		cityText =  (CustomTextView) rootView.findViewById(R.id.cityTxt);
		cityList = (ListView) rootView.findViewById(R.id.listView_City_Address);
		cityList.setOnItemClickListener(this);
		countryList.setOnTouchListener(this);
		cityList.setOnTouchListener(this);		
		
		// Only these four fields get watchers here. The attachment watcher is added during submit
		// when the attachment is required.
		courseAttendText.addTextChangedListener(new FieldErrorWatcher(courseAttendText,courseAttendLayout));
		courseTypeText.addTextChangedListener(new FieldErrorWatcher(courseTypeText,courseTypeLayout));
		startDateText.addTextChangedListener(new FieldErrorWatcher(startDateText,startDateLayout));
		endDateText.addTextChangedListener(new FieldErrorWatcher(endDateText,endDateLayout));
		
		submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
		
		cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);
		// Pops the back stack only while the fragment is attached to an activity.
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() != null)
					getFragmentManager().popBackStack();
				
			}
		});
		
		// Taps are ignored while a MessageDialog is showing. Otherwise the required fields are
		// checked and each row is bordered in error or normal style. Then the end date is compared
		// with the start date, connectivity is checked, and the encrypted request is built.
		submitButton.setOnClickListener(new OnClickListener() {									
			@Override
			public void onClick(View v) {
				if (!(loadingDialog != null && loadingDialog.isVisible())) {
					boolean error = false;
					canSubmit=false;
					if (courseTypeText.getText().length() == 0){
						error = true;
						((ViewGroup)courseTypeLayout.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
					}
					else
					{
						((ViewGroup)courseTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));					
					}

					try {
						// When the setting is enabled, uploadedName must be non-blank. The watcher
						// registered here clears the attachment border once new text appears.
						if(SettingsStore.load(getActivity(), "1081").isEnabled())
						{
							attachmentText.addTextChangedListener(new FieldErrorWatcher(attachmentText, certificateView));
							if(uploadedName.trim().length()!=0)
							{
								((ViewGroup)certificateView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
							}
							else{
								((ViewGroup)certificateView.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
								error = true;
							}
						}
					}
					catch(Exception ex){
						((ViewGroup)certificateView.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
						error = true;
					}

					if (startDateText.getText().length() == 0){
						error = true;
						((ViewGroup)startDateLayout.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
		    		}else
		    			((ViewGroup)startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					
					if (endDateText.getText().length() == 0){
						error = true;
						((ViewGroup)endDateLayout.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
		    		}else
		    			((ViewGroup)endDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
		    		
					if (courseTypeText.getText().length() == 0){
						error = true;
						((ViewGroup)courseTypeLayout.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
		    		}else
		    			((ViewGroup)courseTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
		    		
					if (courseAttendText.getText().length() == 0){
						error = true;
						((ViewGroup)courseAttendLayout.getParent()).setBackground(AppUtils.getDrawableForError(getActivity()));
		    		}else
		    			((ViewGroup)courseAttendLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
						
					
		    		// Any missing required field shows one combined message and leaves the request
		    		// unsent.
		    		if (error) {
		    			loadingDialog = new MessageDialog(getActivity(),ErrorMessages.get(getActivity(),ErrorMessages.REQUIRED_FIELDS), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
						canSubmit=true;
		            } 
		    		
					else {
						 // Both texts are parsed back into Calendars. before() is strict, so an
						 // end date on the same day as the start passes, and only an earlier end
						 // date is rejected.
						 Calendar calendarEnd = Calendar.getInstance();
				            calendarEnd.setTime(AppUtils.parseDate(endDateText.getText().toString()));
				            Calendar calendarStart = Calendar.getInstance();
				            calendarStart.setTime(AppUtils.parseDate(startDateText.getText().toString())); 
				            if (calendarEnd.before(calendarStart)) {
				            	// Submit stays disabled until a watched field changes or a
				            	// dropdown row is tapped, since either one enables it again.
				            	submitButton.setEnabled(false);
				            	loadingDialog = new MessageDialog(getActivity(), R.string.dateError, 2);
								loadingDialog.show(getChildFragmentManager(),"pop");
								canSubmit=true;
							}
				            else{
				            	if(AppUtils.showNoInternetDialog(getActivity()))
				            	    {
				            		canSubmit=true;
				            	return;
				            	}
					    		// If getText throws, notes stays "". If only sanitize throws, the
					    		// unsanitized text is kept.
					    		String notes="";
					    		try{
					    			notes=notesEdit.getText().toString();
					    			notes=TextSanitizer.sanitize(notes);
					    		}
					    		catch(Exception e)
					    		{
					    			e.printStackTrace();
					    		}
								// Any dropdown never chosen has a null tag and is sent as "-1".
								// The city tag is also "-1" right after a country change.
								String spaceHolder =agendaConditionText.getTag()==null? "-1" :agendaConditionText.getTag().toString();
				            	String spaceHolder2 =agendaTypeText.getTag()==null? "-1" :agendaTypeText.getTag().toString();
				            	String spaceHolder3 =countryText.getTag()==null? "-1" :countryText.getTag().toString();
				            	String spaceHolder4 =cityText.getTag()==null? "-1" :cityText.getTag().toString();
				            	String spaceHolder5 =trainingTypeText.getTag()==null? "-1" :trainingTypeText.getTag().toString();								              	
				            	String spaceHolder6 =courseTypeText.getTag()==null? "-1" :courseTypeText.getTag().toString();
								String spaceHolder7 =courseAttendText.getTag()==null? "-1" :courseAttendText.getTag().toString();

								String companyParms = "";
				            	// The dates are formatted again from the parsed Calendars. Cost
				            	// and hours go raw, and lecturer, location and notes are
				            	// sanitized. Attachment is the server file name, which is "" when
				            	// nothing was uploaded. submitTraining encrypts the whole string.
				            	companyParms = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="+ branchCode + "&sharedKey=" + sharedKey +"&employeeCode="+ employeeCode +"&password="+ employeePassword +"&from_date="+ DateFormatter.format(AppUtils.formatDate(calendarStart)) +"&to_date="+ DateFormatter.format(AppUtils.formatDate(calendarEnd)) +"&CourseType="+ spaceHolder6 +"&CourseAttended="+ spaceHolder7+"&Cost="+costEdit.getText().toString()+"&Lecturer="+TextSanitizer.sanitize(lecturerEdit.getText().toString())+"&hours="+hoursEdit.getText().toString()+"&TrainingType="+ spaceHolder5 +"&AgendaType="+ spaceHolder2 + "&AgendaCondition="+ spaceHolder +"&Location="+TextSanitizer.sanitize(locationEdit.getText().toString())+"&CountryCode="+ spaceHolder3 +"&CityCode="+ spaceHolder4 +"&notes="+notes+"&sourceChannel="+ AppConstants.platform+ "&Attachment=" + uploadedName + "&return=2";		
				            	submitTraining(companyParms);
				            }
					}
				}
			}
		});
		
		// Tapping the background, either the parent view or the scroll view, closes every inline
		// list and hides the keyboard.
		View parentView = (View) rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View scrollView = (View) rootView.findViewById(R.id.scroll);
		parentView.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
            	hideAllLists();
		        AppUtils.hideKeyboard(getActivity());
			}
		});
		scrollView.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
            	hideAllLists();
		        AppUtils.hideKeyboard(getActivity());
			}
		});
		// onSetup is inherited from BaseListFragment and runs once all views are wired.
		onSetup();
		 // When getTalentManagement returns 1, the mandatory marker of the agenda-condition row is
		 // hidden. Submit does not check that field in any case.
		 if(userLogin.getTalentManagement()==  1 )
	        {
	        	agendaConditionMandLayout.setVisibility(View.GONE);
	        }
		return rootView;
		
	}
	
	/**
	 * Saves every visible text, the selected keys and the date parts. A tag is stored only when it
	 * is non-null. A key missing on restore gives a null tag, which submit sends as "-1". The
	 * lookup lists are not saved, so after recreation they are null and are fetched again on the
	 * next tap.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("certificate_attach_Txt", attachmentText.getText().toString());
        savedInstanceState.putString("start_dateTxt", startDateText.getText().toString());
        savedInstanceState.putString("end_dateTxt", endDateText.getText().toString());
        savedInstanceState.putString("editText_notes", notesEdit.getText().toString());
		savedInstanceState.putString("costTxt", costEdit.getText().toString());
		savedInstanceState.putString("hoursTxt", hoursEdit.getText().toString());
		savedInstanceState.putString("lecturerTxt", lecturerEdit.getText().toString());
		savedInstanceState.putString("certificate_attach_Txt", attachmentText.getText().toString());

		savedInstanceState.putString("course_TypeTxt", courseTypeText.getText().toString());
        savedInstanceState.putString("course_attendTxt", courseAttendText.getText().toString());
        savedInstanceState.putString("training_typeTxt", trainingTypeText.getText().toString());
        savedInstanceState.putString("agenda_typeTxt", agendaTypeText.getText().toString());
        savedInstanceState.putString("agenda_conditionTxt", agendaConditionText.getText().toString());
        savedInstanceState.putString("country_TypeTxt", countryText.getText().toString());
        savedInstanceState.putString("cityTxt", cityText.getText().toString());

        savedInstanceState.putInt("start_day", startDay);
        savedInstanceState.putInt("start_month", startMonth);
        savedInstanceState.putInt("start_year", startYear);
   
        savedInstanceState.putInt("end_month", endMonth);
        savedInstanceState.putInt("end_year", endYear);
        savedInstanceState.putInt("end_day", endDay);
        
        if(courseTypeText.getTag() != null)
        	savedInstanceState.putString("course_TypeTxtTag", courseTypeText.getTag().toString());
		if(courseAttendText.getTag() != null)
        	savedInstanceState.putString("course_attendTxtTag", courseAttendText.getTag().toString());
    	if(trainingTypeText.getTag() !=null)
        	savedInstanceState.putString("training_typeTxtTag", trainingTypeText.getTag().toString());
    	if(agendaTypeText.getTag() !=null)
        	savedInstanceState.putString("agenda_typeTxtTag", agendaTypeText.getTag().toString());
    	if(agendaConditionText.getTag() !=null)
        	savedInstanceState.putString("agenda_conditionTxtTag", agendaConditionText.getTag().toString());
    	if(countryText.getTag()!=null)
        	savedInstanceState.putString("country_TypeTxtTag", countryText.getTag().toString());
    	if(cityText.getTag()!=null)
        	savedInstanceState.putString("cityTxtTag", cityText.getTag().toString());
        
        // The camera location is kept so onConfigurationChanged and later code can still reach the
        // captured file.
        if(cameraUri!=null)
        	savedInstanceState.putString("imageUri", cameraUri.toString());	
    }
	
	/**
	 * Runs after onCreateView, so the restored texts replace the today defaults set there. Setting
	 * text on a watched field also triggers FieldErrorWatcher.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
			attachmentText.setText(savedInstanceState.getString("certificate_attach_Txt"));
            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            notesEdit.setText(savedInstanceState.getString("editText_notes"));
            costEdit.setText(savedInstanceState.getString("costTxt"));
            hoursEdit.setText(savedInstanceState.getString("hoursTxt"));
            lecturerEdit.setText(savedInstanceState.getString("lecturerTxt"));

            courseTypeText.setText(savedInstanceState.getString("course_TypeTxt"));
            courseAttendText.setText(savedInstanceState.getString("course_attendTxt"));
            trainingTypeText.setText(savedInstanceState.getString("training_typeTxt"));
            agendaTypeText.setText(savedInstanceState.getString("agenda_typeTxt"));
            agendaConditionText.setText(savedInstanceState.getString("agenda_conditionTxt"));
            countryText.setText(savedInstanceState.getString("country_TypeTxt"));
            cityText.setText(savedInstanceState.getString("cityTxt"));
            
            courseTypeText.setTag(savedInstanceState.getString("course_TypeTxtTag"));
    		courseAttendText.setTag(savedInstanceState.getString("course_attendTxtTag"));
        	trainingTypeText.setTag(savedInstanceState.getString("training_typeTxtTag"));
        	agendaTypeText.setTag(savedInstanceState.getString("agenda_typeTxtTag"));
        	agendaConditionText.setTag(savedInstanceState.getString("agenda_conditionTxtTag"));
           
            countryText.setTag(savedInstanceState.getString("country_TypeTxtTag"));
            cityText.setTag(savedInstanceState.getString("cityTxtTag"));

            // getInt returns 0 for any key that is missing.
            startDay = savedInstanceState.getInt("start_day");
            startMonth = savedInstanceState.getInt("start_month");
            startYear = savedInstanceState.getInt("start_year");
            endMonth = savedInstanceState.getInt("end_month");
            endYear = savedInstanceState.getInt("end_year");
            endDay = savedInstanceState.getInt("end_day");
            
            if(savedInstanceState.getString("imageUri") != null)
            {
            	cameraUri=Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }
	
	 
	/**
	 * Hides every inline dropdown. The toggle handlers call it before opening one list, so only
	 * that list is left showing.
	 */
	public void hideAllLists(){
		
        courseTypeList.setVisibility(View.GONE);
        trainingTypeList.setVisibility(View.GONE);
        courseAttendList.setVisibility(View.GONE);
        agendaTypeList.setVisibility(View.GONE);		
        agendaConditionList.setVisibility(View.GONE);	
        countryList.setVisibility(View.GONE);	
        cityList.setVisibility(View.GONE);
        countryList.setVisibility(View.GONE);	
        cityList.setVisibility(View.GONE);
}
	
	
	// 100 opens the start date picker, 150 the end date picker
	public DialogFragment createDatePicker(int id){
		// Seeds the dialog with the date currently shown, or today when the text is empty.
		// Calendar.MONTH is zero-based, as DatePicker expects. Any id other than 100 or 150
		// returns null, so callers must pass one of those two.
		Calendar cal = Calendar.getInstance();
		switch(id){
		case 100:
			if(!startDateText.getText().toString().equals(""))
				cal.setTime(AppUtils.parseDate(startDateText.getText().toString()));
			return new DatePickerFragment(getActivity(), startDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		case 150:
			if(!endDateText.getText().toString().equals(""))
				cal.setTime(AppUtils.parseDate(endDateText.getText().toString()));
			return new DatePickerFragment(getActivity(), endDateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			default:
				return null;
	}

}
	

     /**
      * Offers three sources. The positive button captures a photo into an app-specific pictures
      * folder and returns request 100. The negative button opens any openable local document, and
      * the neutral button picks an image through a chooser. Both of those return request 200. The
      * labels come from AppUtils.getImageSourceLabel with indices 1 to 5.
      */
     public void showImagePickerDialog() {
    	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),android.R.style.Theme_Holo_Light_Dialog);
         builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
         builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2),
             new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {    
                   	
                 	File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
        			
        			/* Create the storage directory if it does not exist */
        			if (! mediaStorageDir.exists()){
        			   
        			    // A failure to create the folder is only logged, and the capture intent is
        			    // still sent.
        			    if (! mediaStorageDir.mkdirs()){
        			        Logger.info("MyCustomApp", "failed to create directory");
        			    }
        			}

        			/* Create a media file name */
        			String imageName = "MenaMe_" + AppUtils.generateRandomString() + ".jpg";
        	
        			// The camera result does not carry the file path. The name is stored here so
        			// onActivityResult can build the same path again, even after the fragment is
        			// recreated.
        			ImageUploader.saveImageName(getActivity(), imageName);
        			File mediaFile = new File(mediaStorageDir.getPath() + File.separator + imageName);
                    
        			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        			// The FileProvider authority has to match the provider declared in the
        			// manifest, which here is the package name followed by ".provider".
        			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),getActivity().getApplicationContext().getPackageName() + ".provider",mediaFile));
        			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        			startActivityForResult(intent, 100);
                 }
             });
         builder.setNegativeButton( AppUtils.getImageSourceLabel(getActivity(), 3), 
            new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {    
 					Intent intent;
 					intent = new Intent(Intent.ACTION_GET_CONTENT);
 					intent.setType("*/*");
 					intent.addCategory(Intent.CATEGORY_OPENABLE );
 					intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
 					startActivityForResult(intent, 200);	
                	
                 }
             });
         
         builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4),
             new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int whichButton) {
                       	Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                         pickPhoto.setType("image/*");
                         startActivityForResult(Intent.createChooser(pickPhoto , AppUtils.getImageSourceLabel(getActivity(), 5)), 200);

                                }
                            });
         AlertDialog dialog = builder.show();
         AppUtils.styleDialog(dialog, getActivity());
     }

	/**
	 * Below API 33, the storage pair is requested only when both read and write are denied. From
	 * API 33 on, the media set is requested only when images, audio and video are all denied. In
	 * any other case the dialog opens at once, so one granted permission is enough. For example,
	 * read granted with write denied goes straight to the dialog.
	 */
	public void requestStoragePermission(Activity activity) {
		int sdk = Build.VERSION.SDK_INT;
		if (sdk < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			permissionLauncher.launch(storagePermissions);
		} else if (sdk >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
			permissionLauncher.launch(mediaPermissions);
		} else {
			showImagePickerDialog();
		}
	}
     
	/**
	 * Handles only request code 1 and opens the dialog when the first permission was granted.
	 * Requests made through permissionLauncher are answered in onPermissionResult instead.
	 */
	@Override 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { 
		switch (requestCode) { 
		case 1:  
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
				showImagePickerDialog(); 
				} 
			} 
		} 

	/**
	 * The stored locale is applied again first. Request 100 rebuilds the capture path from the
	 * saved name. If the file exists, the code records it in cameraUri and pickedUri, shows the
	 * name and uploads it as a JPEG. Request 200 passes the returned URI to the ImagePicker built
	 * with this fragment as listener. Cancelled results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		AppUtils.applyStoredLocale(getActivity());
		if(requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			try{
				File mediaStorageDir = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
				if (! mediaStorageDir.exists()){
				    if (! mediaStorageDir.mkdirs()){
				        Logger.info("MyCustomApp", "failed to create directory");
				    }
				}

				File mediaFile = new File(mediaStorageDir.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
				if ( mediaFile.exists() ) 
				{
					cameraUri = Uri.fromFile(mediaFile);
					pickedUri = cameraUri;
					try {
						// When offline, the URIs are already set but the name is not shown and
						// nothing is uploaded.
						if (AppUtils.showNoInternetDialog(getActivity())) {
							return;
						}
						attachmentText.setText(ImageUploader.getImageName(getActivity()).substring(10));
						startUpload(imageType,"camera", "jpg");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				else 
				
				{
					// A missing capture file is only logged, and no message is shown.
					Logger.warning("IMAGE_URI", "File not found");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getActivity(), "Error while capture image "
						, Toast.LENGTH_LONG).show();	
			}
		}
	
		else if (requestCode == 200 && resultCode==Activity.RESULT_OK) {
			// An OK result without an intent shows a toast instead of reaching the picker.
			if ( data == null ) {
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				this.uploader.handlePickedUri(data.getData(), Build.VERSION.SDK_INT);
			}catch (Exception e){
				e.printStackTrace();
				Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
			}
		} 
	}
	
	       
	
	/**
	 * Dispatches by list id. Choosing a country resets the city text and sets the city tag to
	 * "-1", which makes toggleLookupList fetch cities again for the new country. Both geographic
	 * lists are closed after any pick.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		switch (arg0.getId()) {
		
		case R.id.listview_countryaddress:
		
			countryText.setText(((JSONItem)countryItems.get(arg2)).getValue());
			countryText.setTag(((JSONItem)countryItems.get(arg2)).getKey() );
			cityText.setText("");
			cityText.setTag("-1");
		break;
		
		case R.id.listView_City_Address:

			cityText.setText(((JSONItem)cityItems.get(arg2)).getValue());
			cityText.setTag(((JSONItem)cityItems.get(arg2)).getKey() );

			break;
			
		default: break;
			
		}
		
	
		countryList.setVisibility(View.GONE);
        cityList.setVisibility(View.GONE);
	}

	
		
	/**
	 * "3" handles countries and "5" handles cities. A cached list only toggles. Otherwise the
	 * lists are hidden, connectivity is checked, and a request is built and sent to loadCountries
	 * or loadCities depending on loadingCountries.
	 */
	public final void toggleLookupList(String code)
	{
		systemCodeType = code;
		String countryParam = "";

		if(systemCodeType.equals("3"))
		{
			// The flag is set before the cache and connectivity checks, so it reflects the last
			// row tapped even when no request goes out.
			loadingCountries=true;							
						
			if(countryItems != null){
				
				if ( countryList.getVisibility() == View.GONE ) {
					hideAllLists();
					countryList.setVisibility(View.VISIBLE);
				}
				else
				{
					countryList.setVisibility(View.GONE);
				}
				return;
			}			
			
			hideAllLists();
			if(AppUtils.showNoInternetDialog(getActivity()))
		    	    					return;
			systemCodeType="3";
		}	
		else if(systemCodeType.equals("5"))
		{
			loadingCountries=false;

			String systemCodeTypeTxt ="-1";
			// A country is required before cities can open. A null tag counts as "-1" and shows
			// the select-country message.
			systemCodeTypeTxt =countryText.getTag()==null? "-1" :countryText.getTag().toString();
			
			
				if(systemCodeTypeTxt.equals("-1"))
				{	
					loadingDialog = new MessageDialog(getActivity(), getResources().getString(R.string.error_select_coutry), 2);
					loadingDialog.show(getChildFragmentManager(),"pop");
					
					return;
				}
					
			countryParam="&countryCode="+systemCodeTypeTxt;

			// A null city tag counts as "0", so a cached city list toggles on the first visit. The
			// "-1" set after a country change forces a fetch. For a country key K, the request
			// gets "&countryCode=K".
			String  cities= cityText.getTag()==null? "0" :cityText.getTag().toString();
				
			if(cityItems != null && !cities.equals("-1") )
            {		
				if ( cityList.getVisibility() == View.GONE ) 
				{
					hideAllLists();
					cityList.setVisibility(View.VISIBLE);
				}
				else
				{
					cityList.setVisibility(View.GONE);
				}
				return;
		   }	
				
				hideAllLists();
				if(AppUtils.showNoInternetDialog(getActivity()))
			    	    					return;
				
				systemCodeType="5";
	}	
	
		
		String companyParms = "";
    	// countryParam is empty for the country request. It carries only the countryCode pair for
    	// cities.
    	companyParms = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="+ branchCode + "&sharedKey=" + sharedKey + "&sourceChannel="+ AppConstants.platform + countryParam + "&systemCodeType="+ systemCodeType+"&return=2";		
				    	
		if(loadingCountries){
			loadCountries(companyParms);
		}
		else{
			loadCities(companyParms);
		}
					  
	}
	
	/**
	 * Routes the country and city row taps, which were registered with this fragment as listener,
	 * into toggleLookupList.
	 */
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId()){
		
		case R.id.countryLinearLayout:
		toggleLookupList("3");
		
			break;
		case R.id.cityLinearLayout:
			toggleLookupList("5");

			break;
			
			default:break;
		}
	}
	

	/**
	 * A fresh random alphanumeric string is the key for encryptAes. ParamEncoder.encode of that
	 * string goes in the first two arguments, next to the encrypted parameters. apiUrl is read
	 * again from settings here, which shadows the field. Status "1" shows the message in dialog
	 * type 14, and "0" shows it as an error dialog.
	 */
	public void submitTraining(String companyParms)
	{	
	
		String randomNumber;
		String EncryptionViKey;
		randomNumber = AppUtils.generateRandomAlphanumeric();
		EncryptionViKey = randomNumber;
		String encriptRecived = AppUtils.encryptAes(companyParms , EncryptionViKey);

		@SuppressWarnings("unchecked")
		Map<String, String> settingsValues = settings.getSettingsValues();
		String apiUrl = settingsValues.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).updateTrainingAPI(ParamEncoder.encode(randomNumber),
				ParamEncoder.encode(randomNumber), encriptRecived, companyCode, apiUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response2) {
				loadingImage.setVisibility(View.GONE);
				JSONObject json;
				String status;
				String message;
				try {
					String response = response2.body();
					// A body that is missing or not a JSON object throws inside the try and ends
					// up in the catch. That path shows unknownError but leaves canSubmit and the
					// button as they were.
					json = new JSONObject(response);
					message = json.getString("message");
					status = json.getString("status");
					Logger.debug("result" , response);
					if(status!=null && status.equals("1")){
						
						loadingDialog = new MessageDialog(getActivity(), message, 14);
						loadingDialog.show(getChildFragmentManager(),"pop");

					} 
							
					
					else if(status!=null && status.equals("0"))
					{
						loadingDialog = new MessageDialog(getActivity(),""+message, 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
				
					// Any parsed status, including one other than "0" or "1", makes submitting
					// possible again, even when no dialog was shown.
					canSubmit=true;
					submitButton.setEnabled(true);


				} catch (Exception e) {
					loadingDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
					loadingDialog.show(getChildFragmentManager(),"pop");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if(isAdded())
					try {
						loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");

					}catch(Exception ex){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
								, Toast.LENGTH_LONG).show();	
					}
			}
		});
	
	}
	
	/**
	 * The encrypted call pattern of submitTraining, sent to getSystemCodeTypesAPI. The reply is
	 * parsed with parseFlatItems. Any parse error leaves an empty list, and the finally block
	 * always builds the adapter and toggles visibility, so even an empty result is cached and
	 * later taps only toggle.
	 */
	public void loadAgendaConditions(String companyParms){
		
		String randomNumber;
		String EncryptionViKey;
		randomNumber=AppUtils.generateRandomAlphanumeric();
		EncryptionViKey=randomNumber;
		String encriptRecived = AppUtils.encryptAes( companyParms, EncryptionViKey);

		@SuppressWarnings("unchecked")
		Map<String, String>settingsValues = settings.getSettingsValues();
		String apiUrl = settingsValues.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).getSystemCodeTypesAPI( ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encriptRecived,  companyCode, apiUrl);
		call.enqueue(new Callback<String>() {
		    @Override
			public void onResponse(Call<String> call, Response<String> response) {
			
		    	loadingImage.setVisibility(View.GONE);
		        JSONObject json;
				
						try {
						String responseString = response.body();
						json = new JSONObject(responseString);
						
						JsonParser parser = new JsonParser();					
						agendaConditionItems = parser.parseFlatItems(json);
						} catch (Exception e) {
						agendaConditionItems = new ArrayList();
						} finally {
							LeaveActionAdapter adapter = new LeaveActionAdapter(agendaConditionItems, getActivity(), true);
							agendaConditionList.setAdapter(adapter);
							fitListHeightMax5(adapter, agendaConditionList);
							// The list was hidden before the fetch, so this normally opens it.
							if ( agendaConditionList.getVisibility() == View.GONE ) 
								agendaConditionList.setVisibility(View.VISIBLE);
							else
								agendaConditionList.setVisibility(View.GONE);		
						}	
	        	
		}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if(isAdded()){
					try{
						loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
					catch(Exception e){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
								, Toast.LENGTH_LONG).show();	
					}
				}
	}
		});

}
			
	/**
	 * Same flow as loadAgendaConditions, filling agendaTypeItems and agendaTypeList from the
	 * request carrying systemCodeType 88.
	 */
	public void loadAgendaTypes(String companyParms){
		
		String randomNumber;
		String EncryptionViKey;
		randomNumber=AppUtils.generateRandomAlphanumeric();
		EncryptionViKey=randomNumber;
		String encriptRecived = AppUtils.encryptAes( companyParms, EncryptionViKey);

		@SuppressWarnings("unchecked")
		Map<String, String>settingsValues = settings.getSettingsValues();
		String apiUrl = settingsValues.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).getSystemCodeTypesAPI( ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encriptRecived,  companyCode, apiUrl);
		call.enqueue(new Callback<String>() {
		    @Override
			public void onResponse(Call<String> call, Response<String> response) {
			
		    	loadingImage.setVisibility(View.GONE);
		        JSONObject json;
				
						try {
						String responseString = response.body();
						json = new JSONObject(responseString);
						
						JsonParser parser = new JsonParser();					
						agendaTypeItems = parser.parseFlatItems(json);
						} catch (Exception e) {
						agendaTypeItems = new ArrayList();
						} finally {
							LeaveActionAdapter adapter = new LeaveActionAdapter(agendaTypeItems, getActivity(), true);
							agendaTypeList.setAdapter(adapter);
							fitListHeightMax5(adapter, agendaTypeList);
							if ( agendaTypeList.getVisibility() == View.GONE ) 
								agendaTypeList.setVisibility(View.VISIBLE);
							else
								agendaTypeList.setVisibility(View.GONE);		
						}	
	        	
		}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if(isAdded()){
					try{
						loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
					catch(Exception e){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
								, Toast.LENGTH_LONG).show();	
					}
				}
	}
		});

}
	
	/**
	 * Same fetch pattern against getCoursesAPI. courseTypes is cached even when empty or
	 * unparsable, and the list opens in the finally block.
	 */
	public void loadCourseTypes(String companyParms){
		
		String randomNumber;
		String EncryptionViKey;
		randomNumber=AppUtils.generateRandomAlphanumeric();
		EncryptionViKey=randomNumber;
		String encriptRecived = AppUtils.encryptAes( companyParms, EncryptionViKey);
	
		@SuppressWarnings("unchecked")
		Map<String, String>settingsValues = settings.getSettingsValues();
		String apiUrl = settingsValues.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).getCoursesAPI( ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encriptRecived,  companyCode, apiUrl);
		call.enqueue(new Callback<String>() {
		    @Override
			public void onResponse(Call<String> call, Response<String> response) {
			
		    	loadingImage.setVisibility(View.GONE);
		        JSONObject json;
				
						try {
						String responseString = response.body();
						json = new JSONObject(responseString);
						
						JsonParser parser = new JsonParser();
						courseTypes = parser.parseFlatItems(json);
						} catch (Exception e) {
						courseTypes = new ArrayList();
						} finally {
							LeaveActionAdapter adapter = new LeaveActionAdapter(courseTypes, getActivity(), true);
							courseTypeList.setAdapter(adapter);
							fitListHeightMax5(adapter, courseTypeList);
							if ( courseTypeList.getVisibility() == View.GONE ) 
								courseTypeList.setVisibility(View.VISIBLE);
							else
								courseTypeList.setVisibility(View.GONE);		
						}	
	        	
		}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if(isAdded()){
					try{
						loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
					catch(Exception e){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
								, Toast.LENGTH_LONG).show();	
					}
				}
	}
		});

}

	/**
	 * Same fetch as loadCourseTypes, but it fills courseAttendItems. An empty result is fetched
	 * again on the next tap because the attended-row handler checks size.
	 */
	public void loadCourseAttendance(String companyParms){
		
		String randomNumber;
		String EncryptionViKey;
		randomNumber=AppUtils.generateRandomAlphanumeric();
		EncryptionViKey=randomNumber;
		String encriptRecived = AppUtils.encryptAes( companyParms, EncryptionViKey);
	
		@SuppressWarnings("unchecked")
		Map<String, String>settingsValues = settings.getSettingsValues();
		String apiUrl = settingsValues.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).getCoursesAPI( ParamEncoder.encode(randomNumber), ParamEncoder.encode(randomNumber), encriptRecived,  companyCode, apiUrl);
		call.enqueue(new Callback<String>() {
		    @Override
			public void onResponse(Call<String> call, Response<String> response) {
			
		    	loadingImage.setVisibility(View.GONE);
		        JSONObject json;
				
						try {
						String responseString = response.body();
						json = new JSONObject(responseString);
						
						JsonParser parser = new JsonParser();
						courseAttendItems = parser.parseFlatItems(json);
						} catch (Exception e) {
						courseAttendItems = new ArrayList();
						} finally {
							LeaveActionAdapter adapter = new LeaveActionAdapter(courseAttendItems, getActivity(), true);
							courseAttendList.setAdapter(adapter);
							fitListHeightMax5(adapter, courseAttendList);
							if ( courseAttendList.getVisibility() == View.GONE ) 
								courseAttendList.setVisibility(View.VISIBLE);
							else
								courseAttendList.setVisibility(View.GONE);		
						}	
	        	
		}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if(isAdded()){
					try{
						loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
					catch(Exception e){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
								, Toast.LENGTH_LONG).show();	
					}
				}
	}
		});

}
	
	/**
	 * Parses the reply with parseSortedItems and opens the country list, sized by
	 * UserSettingsFragment.fitListViewHeight. On an error, countryItems may stay null, so the next
	 * tap fetches again.
	 */
	public void loadCountries(String companyParms) {
		
		String randomNumber;
		String EncryptionViKey;
		randomNumber = AppUtils.generateRandomAlphanumeric();
		EncryptionViKey = randomNumber;
		String encriptRecived = AppUtils.encryptAes(companyParms, EncryptionViKey);

		@SuppressWarnings("unchecked")
		Map<String, String> settingsValues = settings.getSettingsValues();
		String apiUrl = settingsValues.get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).getCountriesAPI(ParamEncoder.encode(randomNumber),
				ParamEncoder.encode(randomNumber), encriptRecived, companyCode, apiUrl);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response2) {

				loadingImage.setVisibility(View.GONE);
				JSONObject json;
				String response;

				try {
					response = response2.body();
					json = new JSONObject(response);

					JsonParser parser = new JsonParser();

					countryItems = parser.parseSortedItems(json);

					LeaveActionAdapter adapter = new LeaveActionAdapter(countryItems, getActivity(), true);
					
					countryList.setAdapter(adapter);
					countryList.setVisibility(View.VISIBLE);
					UserSettingsFragment.fitListViewHeight(adapter, countryList);

				} catch (Exception e) {
					e.printStackTrace();
					if (isAdded()) {
						loadingDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if (isAdded()) {
					try{
						loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
						loadingDialog.show(getChildFragmentManager(),"pop");
					}
					catch(Exception e){
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
								, Toast.LENGTH_LONG).show();	
					}
					
				}
						
			}
		});
	}
	
	/**
	 * Parses the cities with parseSortedItems and caches them even when empty. An empty result
	 * shows the translated no-city message through LanguageManager, with the nocity resource as
	 * fallback. The city tag is still "-1" at that point, so the next tap fetches again.
	 */
	public void loadCities(String companyParms) {
		
				String randomNumber;
				String EncryptionViKey;
				randomNumber = AppUtils.generateRandomAlphanumeric();
				EncryptionViKey = randomNumber;
				String encriptRecived = AppUtils.encryptAes(companyParms, EncryptionViKey);

				@SuppressWarnings("unchecked")
				Map<String, String> settingsValues = settings.getSettingsValues();
				String apiUrl = settingsValues.get("urlSettings");
				loadingImage.setVisibility(View.VISIBLE);
				Call<String> call = ApiClient.createRoutes(getContext(), apiUrl).getCitiesApi(ParamEncoder.encode(randomNumber),
						ParamEncoder.encode(randomNumber), encriptRecived, companyCode, apiUrl);
				call.enqueue(new Callback<String>() {
					@Override
					public void onResponse(Call<String> call, Response<String> response2) {
						loadingImage.setVisibility(View.GONE);
						JSONObject json;
						String response;

						try {
							response = response2.body();
							json = new JSONObject(response);

							JsonParser parser = new JsonParser();

							 cityItems = parser.parseSortedItems(json);

							LeaveActionAdapter adapter = new LeaveActionAdapter(cityItems, getActivity(), true);
							cityList.setAdapter(adapter);

							// The list opens only when it has entries. Otherwise the message is
							// shown and the list stays hidden.
							if (cityItems.size() > 0) {
								cityList.setVisibility(View.VISIBLE);
							} else {

									String msg = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_nocity), getResources().getString(R.string.nocity));
									loadingDialog = new MessageDialog(getActivity(),msg, 2);
									loadingDialog.show(getChildFragmentManager(),"pop");
							}
							fitListHeightMax5(adapter, cityList);

						} catch (Exception e) {

							String msg = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_nocity), getResources().getString(R.string.nocity));
							loadingDialog = new MessageDialog(getActivity(),msg, 2);
							loadingDialog.show(getChildFragmentManager(),"pop");
						}
					}

					@Override
					public void onFailure(Call<String> call, Throwable t) {
						loadingImage.setVisibility(View.GONE);
						t.printStackTrace();
						if (isAdded())
						{
							try{
								loadingDialog = new MessageDialog(getActivity(),getResources().getString(R.string.unknownError), 2);
								loadingDialog.show(getChildFragmentManager(),"pop");
							}
							catch(Exception e){
								Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError)
										, Toast.LENGTH_LONG).show();	
							}
						}
								
					}
				});
	}

	
	 /**
	  * Only runs when the activity handles configuration changes itself. The attachment text is
	  * replaced with the file path resolved from cameraUri.
	  */
	 @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        Logger.info("onConfigurationChanged", "onConfigurationChanged");
				uploadImageText = AppUtils.getFilePathFromUri(cameraUri,getActivity());
				attachmentText.setText(uploadImageText);
				Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImageText);	
	    }

	
    

	/**
	 * Shows the spinner and runs uploadFile on a single-thread executor. shutdown lets the one
	 * queued task finish but accepts no more work, so the thread ends once the upload returns.
	 */
	public void startUpload(String ITEM, String SOURCE,String extension) {
				loadingImage.setVisibility(View.VISIBLE);
				String finalITEM = ITEM;
				String finalSOURCE = SOURCE;
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(() -> uploadFile(finalITEM, finalSOURCE, extension));
				executor.shutdown();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * FileSelectionListener callbacks that have no work to do in this fragment.
	 */
	@Override
	public void onTextExtracted(ArrayList extarctedText, boolean cameraAbort, String imagePath) {
		
	}

	@Override
	public void onCancelled() {
		
	}

	@Override
	public void onProgress(int percent) {
		
	}

	@Override
	public void onFinished() {
		
	}

	/**
	 * The extension is the text after the last dot, or the whole name if there is no dot. When
	 * offline, the name is shown but nothing uploads. The image test looks for the patterns
	 * anywhere in the lowercased name. "scan.PNG" is sent as an image with extension "PNG", and
	 * other names go through as fileType.
	 */
	@Override
	public void onFileSelected(String filePath, boolean isImage, boolean getInvoiceNumber, boolean isCamera, String InvoiceNumber) {
		pickedUri = Uri.fromFile(new File(filePath));
		uploadedFileName = AppUtils.getFileNameFromPath(getActivity(), pickedUri);
		attachmentText.setText(uploadedFileName);
		String[] parts = uploadedFileName.split("\\.");
		String extension = parts[parts.length -1];
		Logger.debug("extension", extension);
				if (AppUtils.showNoInternetDialog(getActivity())) {
					return;
				}
				if (uploadedFileName.toLowerCase().contains(".png") || uploadedFileName.toLowerCase().contains(".jpg") || uploadedFileName.toLowerCase().contains("jpeg") || uploadedFileName.toLowerCase().contains("bmp") || uploadedFileName.toLowerCase().contains("gif")) {
					startUpload(imageType, "gallery",extension);
				} else {
					startUpload(fileType, "gallery",extension);

				}

	}
	
	 /**
	  * Removes any queued upload result or finish callback, so a result that is posted but has not
	  * yet run is discarded while the fragment is paused.
	  */
	 @Override
	    public void onPause() {
	        super.onPause();
	         if (handler != null) {
	            handler.removeCallbacksAndMessages(null); // Remove all pending callbacks
	        }
	    }
}
