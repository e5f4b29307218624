/*
 * Sends a request to give the employee named by the EmployeeID argument a new direct manager from
 * a chosen date, with notes. On a fresh start it first asks for the current manager (Type=1) and
 * shows that name, then loads the choosable employees (Type=ALL) into a filterable list under the
 * new-manager field. Submit checks that a date and a listed employee are chosen, then sends
 * ChangeType=1 with the new manager's id. Every request is a query string encrypted by
 * AppUtils.encryptAes under a fresh random key, posted to the session's base URL. canSubmit keeps
 * a second submit from starting while one is running.
 */
package app.hrtransaction;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.EmployeeTeamAdapter;
import app.base.BaseFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeManagerFragment extends BaseFragment implements View.OnTouchListener {

	public CustomEditTextView notesEdit;
	public CustomEditTextView2 newManagerText;
	public CustomTextView oldManagerText;
	public MessageDialog messageDialog;
	public ListView employeeListView;

	public EmployeeTeamAdapter employeeAdapter;
	/**
	 * The employee picked from the list. Submit refuses to send while it is null; a pick sets it,
	 * and toggling the list clears it.
	 */
	public EmployeeTeam selectedEmployee;

	/**
	 * The employee whose manager changes, read from the EmployeeID argument. It is sent as
	 * Subordinate in every request.
	 */
	public String employeeId = "";
	public CustomButtonView submitButton;
	/**
	 * False only while a submit is being checked or sent. Every exit of the submit click, and both
	 * callbacks of submitChange, set it back to true.
	 */
	public boolean canSubmit=true;

	public CustomDatePicker calendarPicker;
	public CustomTextView dateText;
	/**
	 * The adapter's backing list. loadManagerTeam refills it in place rather than replacing it, so
	 * the adapter keeps seeing the same list.
	 */
	public ArrayList employeeTeamList;

	/**
	 * The last picked date. The month is zero-based, as DatePicker reports it and as
	 * Calendar.MONTH expects.
	 */
	public int startDay = 1;
	public int startMonth = 1;
	public int startYear = 2013;
	public ImageView loadingImage;
	public LinearLayout dateLayout;
	public DatePickerFragment datePickerDialog;

	public UserData userData;

	public String companyCode;
	public String serverUrl;
	public String branchCodeValue;
	public String employeeCode;
	public String password;
	public String sharedKey;
	public LocalStore session;


	public DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;

			// Set calendar to date selected
			Calendar c = Calendar.getInstance();
			// Calendar.getInstance starts from now, so only the date fields change and the time of
			// day stays the current one.
			c.set(Calendar.YEAR,startYear);
			c.set(Calendar.MONTH, startMonth);
			c.set(Calendar.DAY_OF_MONTH, startDay);

			// Update textView
			dateText.setText(DateFormatter.format(AppUtils.formatDate(c)));	    	
			// Keeps calendarPicker on the same date. No change listener is passed to it.
			calendarPicker.init(year, monthOfYear, dayOfMonth, null);
		}
	};

	public final void submitChange(final String data){

		// A new random key for each call: the query string is encrypted with it, and the key goes
		// along encoded by ParamEncoder.
		final String keySecret = AppUtils.generateRandomAlphanumeric();
		String encryptData = AppUtils.encryptAes(data, keySecret);
		// The base URL is read from the session settings on every call, not taken from the
		// serverUrl field set in onCreateView.
		final String baseUrl = (String) session.getSettingsValues().get("urlSettings");

		loadingImage.setVisibility(View.VISIBLE);

		ApiClient.createRoutes(getContext(), baseUrl).changeLocationManagerMSSAPI(ParamEncoder.encode(keySecret), ParamEncoder.encode(keySecret), encryptData, companyCode, baseUrl).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				canSubmit=true;
				// canSubmit is reset before this check, so a detached fragment still allows a
				// later submit. The dialog needs an attached fragment for its resources and the
				// child fragment manager.
				if (!isAdded()) return;
				try
				{
					//Dialog that shows the appropriate error message when the failure is due to API call
					messageDialog=new MessageDialog(getActivity(),getResources().getString(R.string.unknownError),2);
					messageDialog.show(getChildFragmentManager(), "pop");
				}catch(Exception ote1){
					Toast.makeText(getActivity(),""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				canSubmit=true;
				try {
					String result = response.body();
					// A body that is not a JSON object with both message and status throws here.
					// The catch below only logs it, so no dialog appears and the submit button is
					// left as it was.
					JSONObject robj_notFinal = new JSONObject(result);

					String message = robj_notFinal.getString("message");
					String status = robj_notFinal.getString("status");

					// Only status "1" and status "0" show a dialog, each with the server's
					// message. Any other status shows nothing.
					if (result != null && status.equals("1")) {
						messageDialog = new MessageDialog(getActivity(), message, 14);
						messageDialog.show(getChildFragmentManager(), "pop");
					}
					else if (result != null && status.equals("0")) {
						messageDialog = new MessageDialog(getActivity(), message+"", 2);
						messageDialog.show(getChildFragmentManager(), "pop");
					}

					canSubmit=true;
					submitButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		});

	}

	/**
	 * Second step of the first load. It shows EmployeeName as the current manager and keeps
	 * EmployeeID as the text's tag. It then starts loadAllEmployees, whether or not the response
	 * could be read, as long as the fragment is still attached.
	 */
	public final void loadOldManagerName(String baseInput){

		final String keySecret = AppUtils.generateRandomAlphanumeric();
		String encryptData = AppUtils.encryptAes(baseInput, keySecret);
		final String baseUrl = (String) session.getSettingsValues().get("urlSettings");

		loadingImage.setVisibility(View.VISIBLE);

		ApiClient.createRoutes(getContext(), baseUrl).getEmployeesManagerAPI(ParamEncoder.encode(keySecret), ParamEncoder.encode(keySecret), encryptData, companyCode, baseUrl).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if (!isAdded()) return;
				try
				{
					//Dialog that shows the appropriate error message when the failure is due to API call
					messageDialog=new MessageDialog(getActivity(),getResources().getString(R.string.unknownError),2);
					messageDialog.show(getChildFragmentManager(), "pop");
				}catch(Exception ote1){
					Toast.makeText(getActivity(),""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				try{
					String responseBody = response.body();
					JSONObject jsonObject = new JSONObject(responseBody);
					oldManagerText.setText(jsonObject.getString("EmployeeName"));
					oldManagerText.setTag(jsonObject.getString("EmployeeID"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}


				// Chained here so the employee list is requested only after this call has
				// answered. A failed call ends the chain and leaves the list empty.
				if (!isAdded()) return;
				loadAllEmployees();
			}
		});
	}

	/**
	 * The same query as loadCurrentManager except Type=ALL; its answer fills the list the new
	 * manager is chosen from.
	 */
	public void loadAllEmployees(){

		String data= getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCodeValue+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+
				"&password="+password+ "&Subordinate="+employeeId+"&Type=ALL&sourceChannel="+AppConstants.PLATFORM_VALUE+"&return=2";

		loadManagerTeam(data);
	}
	/**
	 * Starts the first load, called from onCreateView only when there is no saved state. The
	 * answer to this Type=1 query is shown as the current manager.
	 */
	public void loadCurrentManager(){

		String data= getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCodeValue+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+
				"&password="+password+ "&Subordinate="+employeeId+"&Type=1&sourceChannel="+AppConstants.PLATFORM_VALUE+"&return=2";


		loadOldManagerName(data);
	}



	public final void loadManagerTeam(String baseInput) {

		final String keySecret = AppUtils.generateRandomAlphanumeric();
		String encryptData = AppUtils.encryptAes(baseInput, keySecret);
		final String baseUrl = (String) session.getSettingsValues().get("urlSettings");

		loadingImage.setVisibility(View.VISIBLE);

		ApiClient.createRoutes(getContext(), baseUrl).getManagerTeamCodeAPI(ParamEncoder.encode(keySecret), ParamEncoder.encode(keySecret), encryptData, companyCode, baseUrl).enqueue(new Callback<String>() {
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				if (!isAdded()) return;
				try
				{
					//Dialog that shows the appropriate error message when the failure is due to API call
					messageDialog=new MessageDialog(getActivity(),getResources().getString(R.string.unknownError),2);
					messageDialog.show(getChildFragmentManager(), "pop");
				}catch(Exception ote1){
					Toast.makeText(getActivity(),""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				try {
					ArrayList tempList;
					// An unreadable response yields an empty list
					try{
						JSONObject responseBody = new JSONObject(response.body());
						tempList = AppUtils.parseEmployeeTeams(responseBody);
					}
					catch(Exception ote){ tempList = new ArrayList();}
					// Clearing and refilling in place keeps the adapter's own list. Setting the
					// adapter again redraws the rows, and adjustListHeight fits the list to the
					// new count.
					employeeTeamList.clear();
					employeeTeamList.addAll(tempList);
					employeeListView.setAdapter(employeeAdapter);
					adjustListHeight();
					submitButton.setEnabled(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Create DatePickerDialog based on Id
	public DialogFragment createDatePickerDialog(int id) {

		Calendar calendar = Calendar.getInstance();
		// Only id 100, the date field, gives a picker; any other id gives null. The new picker is
		// also kept in datePickerDialog.
		switch (id) {      	
			case 100:
				if(!dateText.getText().toString().equals("")) {
					// The picker opens on the date already shown. An empty field leaves the
					// calendar on today.
					calendar.setTime(AppUtils.parseDate(dateText.getText().toString()));
				}
				datePickerDialog = new DatePickerFragment(this.getActivity(), dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
				return datePickerDialog;
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the restored values overwrite what onCreateView set,
		// such as today's date in dateText and the "-1" tag of the new-manager field.
		if(savedInstanceState != null)
		{
			startDay = savedInstanceState.getInt("start_day");
			startMonth = savedInstanceState.getInt("start_month");
			startYear = savedInstanceState.getInt("start_year");

			employeeId = savedInstanceState.getString("EmployeeID");


			// The list and adapter are rebuilt here only when a list was saved. onCreateView makes
			// them only when there is no saved state.
			if (savedInstanceState.containsKey("employeeTeamList")){
				employeeTeamList = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("employeeTeamList");
				employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(),this);
				employeeListView.setAdapter(employeeAdapter);
				adjustListHeight();
			}

			if (savedInstanceState.containsKey("employeeTeam"))
				selectedEmployee = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");

			dateText.setText(savedInstanceState.getString("dateTxt"));

			String newId = savedInstanceState.getString("NewDirectManagerTxt");
			String newTag = savedInstanceState.getString("NewDirectManagerTxtTag");
			newManagerText.setText(newId);
			newManagerText.setTag(newTag);

			String oldName = savedInstanceState.getString("OldDirectManagerTxt");
			oldManagerText.setText(oldName);

			notesEdit.setText(savedInstanceState.getString("editText_notes"));

		}
	}

	@Override
	public View onCreateView  (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = (ViewGroup) inflater.inflate(R.layout.change_direct_manager, container, false);

		loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

		Bundle bundle = this.getArguments();
		// The EmployeeID argument is required, because the bundle is used without a null check.
		employeeId = bundle.getString("EmployeeID");  

		session = new LocalStore(getActivity());
		HashMap<String, String> settingsValuesMgr = session.getSettingsValues();
		// Settings and login fields stay null when the store returns no map.
		if (settingsValuesMgr != null){
			companyCode = settingsValuesMgr.get("companyCode");
			branchCodeValue = settingsValuesMgr.get("branchCode");
			serverUrl = settingsValuesMgr.get("urlSettings");
			sharedKey = settingsValuesMgr.get("sharedKey");
		}
		HashMap<String, String> loginValues = session.getLoginValues();
		if (loginValues != null) {
			employeeCode =  loginValues.get("employeeCode");
			password = loginValues.get("employeePassword");
		}

		// create UserData object and define its attributes that are required during loading data
		userData = new UserData();     
		userData.setUrl(serverUrl);
		userData.setBranchCode(branchCodeValue);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(password);

		newManagerText =  (CustomEditTextView2) rootView.findViewById(R.id.NewDirectManagerTxt); 
		// "-1" marks that no new manager has been chosen yet; a pick replaces it with the
		// employee's id. onSaveInstanceState reads this tag with toString().
		newManagerText.setTag("-1");
		oldManagerText = (CustomTextView) rootView.findViewById(R.id.OldDirectManagerTxt);
		LinearLayout newMangerLayout = (LinearLayout) rootView.findViewById(R.id.NewDirectManagerLinearLayout);
		LinearLayout oldManagerLayout = (LinearLayout) rootView.findViewById(R.id.OldDirectManagerLinearLayout);
		employeeListView = (ListView) rootView.findViewById(R.id.NewDirectManagerListView);

		// Stops the surrounding scroll view from taking the gesture so that the list can scroll
		// itself. Returning false lets the list still handle the touch.
		employeeListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		newMangerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Acts only once the adapter exists. Each tap flips the list between shown and
				// hidden, and the text field is enabled only while the list is shown. Each tap
				// also clears the typed text and the chosen employee, so the new manager has to be
				// picked again.
				if (employeeAdapter != null){
					if (employeeListView.getVisibility() == View.GONE){
						employeeListView.setVisibility(ListView.VISIBLE);
						newManagerText.setEnabled(true);
					}
					else {
						employeeListView.setVisibility(ListView.GONE);
						newManagerText.setEnabled(false);						
					}
					newManagerText.setText("");
					selectedEmployee = null;
					// The text watcher ignores blank text, so clearing the field does not
					// refilter. The list is refiltered here with the empty text and resized.
					employeeAdapter.getFilter().filter(newManagerText.getText().toString());
					adjustListHeight();
				}
				AppUtils.hideKeyboard(getActivity());

			}
		});

		calendarPicker = new CustomDatePicker(getActivity());
		dateLayout = (LinearLayout) rootView.findViewById(R.id.dateLinearLayout);
		dateText = (CustomTextView) rootView.findViewById(R.id.dateTxt);
		// The parent does not save dateText's state; its text goes into the fragment's own bundle
		// and is restored from there.
		dateText.setSaveFromParentEnabled(false);
		dateText.setSaveEnabled(true);
		dateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dafragment = createDatePickerDialog(100);
				dafragment.show(getChildFragmentManager(), "startdate");				
			}
		});
		if (savedInstanceState != null)	{
			// After recreation, the child fragment manager brings back an open picker under
			// "startdate". It is given this instance's listener so that a date picked there
			// updates these views.
			DatePickerFragment dafragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
			if (dafragment != null)
				dafragment.setDateSetListener(dateSetListener);
		}
		notesEdit = (CustomEditTextView) rootView.findViewById(R.id.editText_notes);


		// Each watcher resets its field's border once the field has text, and re-enables submit.
		// The watcher on the new-manager field also filters and shows the list.
		dateText.addTextChangedListener(new FieldTextWatcher(dateText, dateLayout));
		notesEdit.addTextChangedListener(new FieldTextWatcher(notesEdit));
		newManagerText.addTextChangedListener(new FieldTextWatcher(newManagerText, newMangerLayout));
		oldManagerText.addTextChangedListener(new FieldTextWatcher(oldManagerText));
		submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

		String  dateStr = AppUtils.getCurrentDate();
		// Today's date is the default; onActivityCreated replaces it when restoring.
		dateText.setText(dateStr);  
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click while a message dialog is showing, or while a submit is running, is
				// ignored.
				boolean hasOpenDialog = messageDialog != null && messageDialog.isVisible();
				if(hasOpenDialog) return;
				if(!canSubmit) return;

				// Set before validation. Each path that does not send sets it back, and
				// submitChange's callbacks reset it after sending.
				canSubmit=false;
				//check required fields
				boolean hasErrors = false;
				// A missing field gets the error border from AppUtils.createBorderDrawable on its
				// row. A filled field gets the normal border back, so a second try clears earlier
				// marks.
				if(dateText.getText().length()==0){
					hasErrors = true;
					((ViewGroup)dateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
				}else {
					((ViewGroup)dateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				}
				
				// A typed name is not enough: only a pick from the list sets selectedEmployee.
				if(selectedEmployee == null)
				{
					hasErrors = true;
					((ViewGroup)newMangerLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
				}else {
					((ViewGroup)newMangerLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				}

				String notes =""; 
				// If reading or sanitizing the notes throws, the notes are sent as empty.
				try {
					notes=notesEdit.getTextValue();
					notes=TextSanitizer.sanitize(notes);
				}
				catch(Exception ote)
				{
					ote.printStackTrace();
				}
				
				notesEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));

				// On errors the button stays disabled until a watched field gets text again or an
				// employee is picked.
				if(hasErrors)
				{
					String errorMessageText = ErrorMessages.get(getActivity(), ErrorMessages.REQUIRED_FIELDS);

					submitButton.setEnabled(false);
					messageDialog =	new MessageDialog(getActivity(), errorMessageText, 2);
					messageDialog.show(getChildFragmentManager(), "pop");	
					canSubmit=true;
					return;
				}

				boolean hasNoInternetConnection = AppUtils.showNoInternetDialog(getActivity());
				// When this returns true, the request is not sent, and the button is disabled as
				// it is for missing fields.
				if(hasNoInternetConnection) {
					canSubmit = true;
					submitButton.setEnabled(false);
					return;
				}




				// selectedEmployee is non-null here, because validation returned otherwise. The
				// query names the new manager by id and carries the shown date text and the
				// sanitized notes.
				String data= getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCodeValue+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+
						"&password="+password+ "&Subordinate="+employeeId+"&ChangeType=1&NewManager="+selectedEmployee.getEmployeeID()+
						"&TransactionDate="+dateText.getText().toString() +"&Notes="+notes+
						"&sourceChannel="+AppConstants.PLATFORM_VALUE+"&return=2";


				submitChange(data);
			}
		});


		View parentLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		View scrollLayout = rootView.findViewById(R.id.scroll);
		// Tapping the page or its scroll area, outside the list, hides the list and the keyboard.
		parentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				employeeListView.setVisibility(ListView.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});
		scrollLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				employeeListView.setVisibility(ListView.GONE);
				AppUtils.hideKeyboard(getActivity());
			}
		});

		// create adapter for the ListView EmployeeTeamList instance using employeeTeamList instance 
		if ((employeeTeamList == null)&&(savedInstanceState == null)){
			employeeTeamList = new ArrayList();
			employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(),this);
			employeeListView.setAdapter(employeeAdapter);
			adjustListHeight();
		} 
		employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				submitButton.setEnabled(true);

				selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
				// setText runs the field's watcher, which shows the list again, so the hiding
				// below has to come after it.
				newManagerText.setText(selectedEmployee.getEmployeeName());
				newManagerText.setTag(selectedEmployee.getEmployeeID());

				employeeListView.setVisibility(ListView.GONE);

			}
		});
		// Network loading starts only on a fresh start. After recreation, the saved names and list
		// are restored instead.
		if(savedInstanceState == null) {
			loadCurrentManager();
		}

		onSetup();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle oldState) {
		super.onSaveInstanceState(oldState);  
		oldState.putString("NewDirectManagerTxt", newManagerText.getText().toString());
		// The tag holds either the chosen manager's id or the initial "-1".
		oldState.putString("NewDirectManagerTxtTag", newManagerText.getTag().toString());
		oldState.putString("OldDirectManagerTxt", oldManagerText.getText().toString());
		oldState.putString("dateTxt", dateText.getText().toString());
		oldState.putString("editText_notes", notesEdit.getText().toString());
		oldState.putInt("start_day", startDay);
		oldState.putInt("start_month", startMonth);
		oldState.putInt("start_year", startYear);
		oldState.putString("EmployeeID", employeeId);
		// The list and the chosen employee are saved only when present, and onActivityCreated
		// restores each one only if its key exists.
		if (employeeTeamList != null)
			oldState.putSerializable("employeeTeamList", employeeTeamList);
		if (selectedEmployee != null)
			oldState.putSerializable("employeeTeam", selectedEmployee);
	}

	@Override  
		public void onPause() {
			super.onPause();
		}

	/**
	 * Sets the list height from the first row's measured height. No rows give 0, one to four rows
	 * give that many rows' height, and more rows stay at five rows' height. With rows 60 px high,
	 * 3 rows give 180 px and 12 rows give 300 px. Any exception, such as a missing adapter, is
	 * swallowed and leaves the height unchanged.
	 */
	public void adjustListHeight()
	{
		try{
			int itemsCount = employeeAdapter.getCount();
			View itemView = null;
			if (itemsCount>0)
			{
				itemView = employeeAdapter.getView(0, null, employeeListView);
				itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			}	    
			ViewGroup.LayoutParams params=employeeListView.getLayoutParams();

			/**
			The list is as high as its items, up to four of them;
			with five or more items it shows the height of five.
			 **/
			if ((itemsCount==0)||(itemsCount==1)||(itemsCount==2)||(itemsCount==3)||(itemsCount==4))
			{
				if (itemsCount==0)
					params.height=0;
				else    				
					params.height=itemsCount*itemView.getMeasuredHeight();
			}
			else
				params.height=5*itemView.getMeasuredHeight();
			employeeListView.setLayoutParams(params);	

		} catch(Exception ex){ }

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Disallow the touch request for parent scroll on touch of child view
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

	/**
	 * Watches one field. The constructor used decides which one of editView2, editView and
	 * textView is set, and layout is set when the border belongs on a surrounding row. Blank text
	 * changes nothing.
	 */
	public class FieldTextWatcher implements TextWatcher {
		public CustomEditTextView2 editView2;
		public LinearLayout layout;
		public CustomEditTextView editView;
		public CustomTextView textView;
		public FieldTextWatcher(CustomEditTextView view) {
			this.editView=view;
		}
		public FieldTextWatcher(CustomTextView view) {
			this.textView=view;
		}

		public FieldTextWatcher(CustomTextView view,LinearLayout layout) {
			this.textView=view;
			this.layout = layout;
		}
		public FieldTextWatcher(CustomEditTextView2 view,LinearLayout layout) {
			this.editView2=view;
			this.layout = layout;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void afterTextChanged(Editable editable) {
			if(editable.toString().trim().length()>0) {
				if (editView2 != null) {                   			
					// The only watcher with editView2 is the new-manager field's, so this filters
					// by that field's own text.
					employeeAdapter.getFilter().filter(newManagerText.getText().toString());
					adjustListHeight();
					employeeListView.setVisibility(ListView.VISIBLE);
				}
				// With a layout, the border is reset on the layout's parent, where validation drew
				// the error border. Otherwise it is reset on the edit field itself, or on a text
				// view's parent.
				if (layout != null) {
					((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				} else {
					if (editView != null) {
						editView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}
					if (textView != null) {
						((ViewGroup)textView.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}
				}

				submitButton.setEnabled(true);
			}
		}
	}

}
