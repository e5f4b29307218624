/*
 * Shows a popup where the user picks an employee from a filterable team list, picks a survey
 * fetched from the server, and sets a start and end date, then checks those inputs and passes them
 * to the host activity's statistics screen. The team list comes from the fragment arguments or
 * saved state. Survey options arrive asynchronously through requestSurveys on the first tap of the
 * survey box. Dates come from child DatePickerFragments whose listener fields write into the date
 * text views. onCreateView must run before onActivityCreated, because the restore step writes
 * saved texts and lists into the views looked up there.
 */
package appraisal2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.EmployeeTeamAdapter;
import app.adapter.LeaveActionAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import app.network2.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnTouchListener so both list views can share one onTouch handler. That handler lets
 * each list scroll inside its scrolling parent.
 */
public class EmployeeSurveyDialog extends DialogFragment implements View.OnTouchListener  {
	/**
	 * Parsed survey options. Their order matches the rows of surveyListView, so the click listener
	 * can index them by row position.
	 */
	public ArrayList<JSONItem> surveyItems;
	public CustomTextView startDateTxt, endDateTxt, surveyTxt;
	public CustomEditTextView2 searchEmployee;
	public LinearLayout surveyLinearLayout, employeeLinearLayout;
	public View rootView;
	public ImageView loadingImageView;
	public LocalStore session;
	
	/**
	 * Static, so every instance shares them. onCreateView fills them from LocalStore, and
	 * fetchSurveysForEmployee reads them. If a stored map is null, the fields keep whatever an
	 * earlier instance set, or stay null.
	 */
	public static String employeeCode, employeePassword, companyCode, branchCode, urlSettings, sharedKey;
	
	/**
	 * The pickers' listeners write these with Calendar's zero-based month. The literal 01 is the
	 * octal form of 1. endYear starts at 0.
	 */
	public int startDay = 1, startMonth = 01, startYear = 2013, endDay = 1, endMonth = 01, endYear;
	/**
	 * Never shown on screen. Each date listener calls init on it to mirror the last date that was
	 * picked.
	 */
	public CustomDatePicker datePicker;
	/**
	 * Set false when a submission starts. Set true again on every early return from the submit
	 * handler.
	 */
	public boolean canSubmit = true;
	public LeaveActionAdapter surveyAdapter;
	public EmployeeTeamAdapter employeeAdapter;
	/**
	 * Raw list of EmployeeTeam. It comes from the fragment arguments or from saved state, and is
	 * handed directly to EmployeeTeamAdapter.
	 */
	public ArrayList employeeTeamList;
	public ListView surveyListView, employeeListView;
	public CustomButtonView submitButton;
	/**
	 * Null until a row of the employee list is tapped. It goes back to null whenever the employee
	 * box is reopened. Submit requires it to be non-null.
	 */
	public EmployeeTeam selectedEmployee;
	/**
	 * The most recent message popup. The submit handler ignores taps while this popup is visible.
	 */
	public MessageDialog messageDialog;

	public EmployeeSurveyDialog() {

	}

	/**
	 * Hides both lists first, then flips the passed view based on its visibility before the hide.
	 * For example, if the employee list is open and this is called with the survey list, vis is
	 * GONE, so the survey list opens and the employee list closes. The search box is enabled
	 * whenever a list opens, even the survey list.
	 */
	public void toggleList(View view) {
		int vis = view.getVisibility();

		employeeListView.setVisibility(View.GONE);
		surveyListView.setVisibility(View.GONE);

		if (vis == View.VISIBLE) {
			view.setVisibility(View.GONE);
			searchEmployee.setEnabled(false);
		} else {
			view.setVisibility(View.VISIBLE);
			searchEmployee.setEnabled(true);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the views already exist. The restored texts overwrite the
		// default dates that onCreateView set.
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			startDateTxt.setText(savedInstanceState.getString("start_dateTxt"));
			endDateTxt.setText(savedInstanceState.getString("end_dateTxt"));
			searchEmployee.setText(savedInstanceState.getString("searchEmployee"));
			surveyTxt.setText(savedInstanceState.getString("surveyTxt"));
			surveyTxt.setTag(savedInstanceState.getString("surveyTxtTag"));

			if(savedInstanceState.containsKey("employeeTeamList")){

				// Adapters are not saved in the Bundle, so each one is rebuilt around its restored
				// list and the list height is recomputed.
				employeeTeamList = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("employeeTeamList");

				employeeAdapter = new EmployeeTeamAdapter(employeeTeamList,
						getActivity(), this);

				employeeListView.setAdapter(employeeAdapter);
				adjustEmployeeListHeight();

			}
			// The key "survetListItems" must match the one written in onSaveInstanceState.
			if(savedInstanceState.containsKey("survetListItems")){
				surveyItems = (ArrayList<JSONItem>) savedInstanceState.getSerializable("survetListItems");

				surveyAdapter = new LeaveActionAdapter(surveyItems, getActivity(), false);

				surveyListView.setAdapter(surveyAdapter);
				adjustListHeight(surveyAdapter, surveyListView);
			}
			if(savedInstanceState.containsKey("employeeTeam")){
				selectedEmployee = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");

			}
		}

		// The copied attributes are used only for the WRAP_CONTENT height. The width is chosen
		// below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getDialog().getWindow().getAttributes());
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// For example, a 1080-pixel-wide display gives 918 here. That value is used only in
		// landscape; portrait uses MATCH_PARENT instead.
		int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85);

		int dialogWidth = screenWidth;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		getDialog().getWindow().setLayout(dialogWidth, params.height);
		getDialog().setCancelable(true);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the whole view tree, loads the stored settings and login values into the static
		// fields, and attaches every listener.
		rootView = inflater.inflate(R.layout.popup_date_employee_survey, container,
				false);
		session = new LocalStore(getActivity());
		HashMap<String, String> settingsMap = session.getSettingsValues();

		if (settingsMap != null) {
			companyCode = settingsMap.get("companyCode");
			branchCode = settingsMap.get("branchCode");
			urlSettings = settingsMap.get("urlSettings");
			sharedKey = settingsMap.get("sharedKey");

		}
		HashMap<String, String> loginMap = session.getLoginValues();
		if (loginMap != null) {

			employeeCode = loginMap.get("employeeCode");
			employeePassword = loginMap.get("employeePassword");

		}
		
		loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
		surveyTxt = (CustomTextView) rootView.findViewById(R.id.surveyTxt);
		// An empty tag lets onSaveInstanceState and submit call getTag().toString() before any
		// survey is picked.
		surveyTxt.setTag("");

		searchEmployee = (CustomEditTextView2) rootView.findViewById(R.id.searchEmployee);
		// Stays disabled until a list opens through toggleList, or is closed again by an outside
		// tap or a row pick.
		searchEmployee.setEnabled(false);
		// Built with the edit-view constructor, so typing filters the employee adapter.
		searchEmployee.addTextChangedListener(new SearchTextWatcher(searchEmployee,
				(LinearLayout)searchEmployee.getParent()));
		surveyListView = (ListView) rootView.findViewById(R.id.surveyListView);
		// onTouch stops the parent from taking the drag, so the list can scroll inside the
		// dialog's scroll view.
		surveyListView.setOnTouchListener(this);

		employeeListView = (ListView) rootView.findViewById(R.id.employeeListView);
		employeeListView.setOnTouchListener(this);

		View scroll = rootView.findViewById(R.id.scroll);
		View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);

		// Tapping the scroll area hides the keyboard and closes both lists.
		scroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) searchEmployee
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchEmployee.getWindowToken(),
							0);
				}
				surveyListView.setVisibility(View.GONE);
				employeeListView.setVisibility(View.GONE);
				searchEmployee.setEnabled(false);
			}
		});

		// Same handling as the scroll area, applied to the view with id parent.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) searchEmployee
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(searchEmployee.getWindowToken(),
							0);
				}
				surveyListView.setVisibility(View.GONE);
				employeeListView.setVisibility(View.GONE);
				searchEmployee.setEnabled(false);
			}
		});
		
		surveyLinearLayout = (LinearLayout) rootView.findViewById(R.id.surveyLinearLayout);
		surveyLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The first tap fetches the surveys, and the response opens the list. Later taps
				// only open or close the list already loaded.
				if (surveyAdapter != null) {
					toggleList(surveyListView);
				} else {
					fetchSurveysForEmployee();
				}
				
				AppUtils.hideKeyboard(getActivity());
			}
		});
		
		employeeLinearLayout = (LinearLayout) rootView.findViewById(R.id.employeeLinearLayout);
		employeeLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Typing setText("") leaves afterTextChanged with blank text, which does nothing.
				// So the adapter is filtered here explicitly with the now-empty text, and the
				// height is recomputed.
				if (employeeAdapter != null) {
					toggleList(employeeListView);

					searchEmployee.setText("");
					selectedEmployee = null;
					employeeAdapter.getFilter().filter(searchEmployee.getText().toString());
					adjustEmployeeListHeight();
				}

				AppUtils.hideKeyboard(getActivity());
			}
		});
		
		datePicker = new CustomDatePicker(getActivity());

		// Must be requested before the dialog's content is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(getArguments() != null && getArguments().containsKey("employeeTeamList")){

			employeeTeamList = (ArrayList<EmployeeTeam>) getArguments().getSerializable("employeeTeamList");

		}

	    // Built with whatever employeeTeamList holds at this point, possibly null if no argument
	    // was passed.
	    employeeAdapter = new EmployeeTeamAdapter(employeeTeamList,
				getActivity(), this);                 
		employeeListView.setAdapter(employeeAdapter);
		
		employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, final View view,
                                    final int position, final long id) {

				// The position refers to the adapter's current, possibly filtered, rows. So the
				// item is read from the adapter rather than from employeeTeamList.
				selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
				searchEmployee.setText(selectedEmployee.getEmployeeName());

				employeeListView.setVisibility(View.GONE);
				searchEmployee.setEnabled(false);

			}
		});
		adjustEmployeeListHeight();
		
		surveyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, final View view,
                                    final int position, final long id) {

				// The visible text shows the survey's name. The key goes into the tag, and submit
				// sends that tag value.
				surveyTxt.setText(surveyItems.get(position).getText());
				surveyTxt.setTag(surveyItems.get(position).getKey());

				surveyListView.setVisibility(View.GONE);

			}
		});
		// On a fresh dialog surveyAdapter is still null. The catch in adjustListHeight then leaves
		// the height unchanged.
		adjustListHeight(surveyAdapter, surveyListView);
		// If any step below throws, the rest of the wiring is skipped, but rootView is still
		// returned.
		try {
			final LinearLayout surveyLayout = (LinearLayout) rootView
					.findViewById(R.id.startDateLinearLayout);
			startDateTxt = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
			startDateTxt.setSaveFromParentEnabled(false);
			startDateTxt.setSaveEnabled(true);

			// Both dates default to today's date.
			Calendar startDate = Calendar.getInstance();
			startDate.setTime(new Date());

			startDateTxt.setText(DateFormatter.toDisplay(AppUtils.formatDate(startDate)));
            surveyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Id 100 picks the start branch in createDatePicker. The tag "startDate" is
                    // how the block below finds this picker again after recreation.
                    createDatePicker(100).show(getChildFragmentManager(), "startDate");
                }
            });

            final LinearLayout endSurveyLayout = (LinearLayout) rootView
                    .findViewById(R.id.endDateLinearLayout);
            endDateTxt = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
            endDateTxt.setSaveFromParentEnabled(false);
            endDateTxt.setSaveEnabled(true);


            endDateTxt.setText(DateFormatter.toDisplay(AppUtils.formatDate(startDate)));
            endSurveyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDatePicker(150).show(getChildFragmentManager(), "endDate");
                }
            });

            // Reattach the listeners to date pickers restored after a configuration change
            if(savedInstanceState != null) {
                // Restored fragments keep no listener, so the listener field of this new instance
                // is attached to them.
                DatePickerFragment date = (DatePickerFragment)
                        getChildFragmentManager().findFragmentByTag("startDate");
                if(date != null) {
                    date.setDateSetListener(startDateListener);
                }
            }

            if(savedInstanceState != null) {
                DatePickerFragment date = (DatePickerFragment)
                        getChildFragmentManager().findFragmentByTag("endDate");
                if(date != null) {
                    date.setDateSetListener(endDateListener);
                }
            }

            // The text-view constructor leaves editView null, so this watcher only resets the
            // border and enables submit. No filtering happens.
            SearchTextWatcher textWatcher = new SearchTextWatcher(startDateTxt,
					(LinearLayout)surveyLayout.getParent());

			// The date text was set above before this watcher was attached. That matters because
			// afterTextChanged reads submitButton, which is assigned further down.
			startDateTxt.addTextChangedListener(textWatcher);

            textWatcher = new SearchTextWatcher(endDateTxt,
                    (LinearLayout)endSurveyLayout.getParent());

            endDateTxt.addTextChangedListener(textWatcher);
			
			ImageView closeButton = (ImageView) rootView.findViewById(R.id.close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
			submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps are ignored while the previous message popup is still visible.
						Boolean showingDialog = messageDialog != null && messageDialog.isVisible() ? true : false;

						if (!showingDialog) {
							canSubmit = false;

							boolean canNavigate = true;

							// Each field is checked on its own, so every empty field is
							// highlighted at once instead of stopping at the first.
							if( selectedEmployee != null) {

								((ViewGroup) searchEmployee.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

							} else {

								((ViewGroup) searchEmployee.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

								canNavigate = false;

							}

							if( surveyTxt.getText().toString().length() != 0) {

								((ViewGroup) surveyTxt.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

							} else {
								((ViewGroup) surveyTxt.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
								canNavigate = false;
							}

							if( startDateTxt.getText().length() != 0) {

								((ViewGroup) surveyLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

							} else {
								((ViewGroup) surveyLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
								canNavigate = false;
							}

							if( endDateTxt.getText().length() != 0) {

								((ViewGroup) endSurveyLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

							} else {
								((ViewGroup) endSurveyLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
								canNavigate = false;
							}

							if(!canNavigate) {
								messageDialog = new MessageDialog(
										getActivity(), ErrorMessages.getMessage(getActivity(),ErrorMessages.REQUIRED_FIELDS), 2);

								messageDialog.show(getChildFragmentManager(), "pop");

								canSubmit = true;
								return;
							}

							Calendar todayDate = Calendar.getInstance();

							todayDate.setTime(new Date());

							// Parses the displayed text as dd/MM/yyyy. If either parse fails, the
							// catch leaves that value at the current time.
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
							Calendar end = Calendar.getInstance();
							Calendar start = Calendar.getInstance();
							Date s = new Date();
							Date e = new Date();
							try {

								s = formatter.parse(startDateTxt.getText().toString());
								e = formatter.parse(endDateTxt.getText().toString());

							} catch (ParseException ex) {
								ex.printStackTrace();
							}

							end.setTime(e);
							start.setTime(s);
							// For example, a start day of 10 and an end day of 5 in the same month
							// puts end before start, so the date error is shown and nothing is
							// submitted.
							if (end.before(start)) {
								messageDialog = new MessageDialog(
										getActivity(), R.string.dateErrorMessage, 2);

								messageDialog.show(getChildFragmentManager(), "pop");

								canSubmit = true;
								return;

							}

							// When this returns true, submission stops and the button state is
							// restored.
							if (AppUtils.showNoInternetDialog(getActivity())) {
								canSubmit = true;
								return;
							}

							((BaseActivityHome) getActivity()).showStatisticsFragment(0,
									selectedEmployee,null,
									startDateTxt.getText().toString(), endDateTxt.getText().toString(), surveyTxt.getTag().toString());

							// Closes the popup only after the statistics screen has been requested
							// with the employee, both date strings and the survey key.
							dismiss();

						}

					}
				
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		

		// These keys must match those read in onActivityCreated.
		outState.putString("start_dateTxt", startDateTxt.getText().toString());
		outState.putString("end_dateTxt", endDateTxt.getText().toString());
		outState.putString("searchEmployee", searchEmployee.getText().toString());
		outState.putString("surveyTxt", surveyTxt.getText().toString());
		// The tag is set to "" in onCreateView or to a survey key on pick, so toString has a value
		// here.
		outState.putString("surveyTxtTag", surveyTxt.getTag().toString());

		// Lists and the selection are saved only when present. That is why the restore step checks
		// containsKey.
		if(surveyItems != null)outState.putSerializable("survetListItems", surveyItems);
		if(employeeTeamList != null)outState.putSerializable("employeeTeamList", employeeTeamList);
		if(selectedEmployee != null)outState.putSerializable("employeeTeam", selectedEmployee);

	}

	/**
	 * Makes a fresh random key for each request and AES-encrypts the query string with it. It then
	 * sends the encoded key, the ciphertext and the company code, and fills the survey list from
	 * the reply.
	 */
	public final void requestSurveys(String responses){

		String randomKey = AppUtils.generateRandomAlphanumeric();
		String encrypted = AppUtils.encryptAes(responses, randomKey);

		// Reads the base URL from the session each time. This local variable hides the static
		// field of the same name.
		String urlSettings = (String) session.getSettingsValues().get("urlSettings");

		loadingImageView.setVisibility(View.VISIBLE);

		Call<String> call = ApiClient
				.createRoutes(getContext(),urlSettings)
				.getSurveyAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encrypted,companyCode,
						urlSettings);

		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(

					Call<String> call, Response<String> response) {

				JSONObject responseObject = null;

				// Hides the loader before parsing, so it disappears even if the body is null or
				// invalid.
				loadingImageView.setVisibility(View.GONE);

				String responseStr = response.body();

				Logger.debug("result", responseStr);

				try {

					// The reply can arrive after the dialog is dismissed. A body of null skips the
					// update.
					if (EmployeeSurveyDialog.this.isAdded() && responseStr != null) {

						responseObject = new JSONObject(responseStr);

						surveyItems = AppUtils.parseTextJsonItems(responseObject);

						surveyAdapter = new LeaveActionAdapter(surveyItems,
								getActivity(), false);

						surveyListView.setAdapter(surveyAdapter);
						adjustListHeight(surveyAdapter, surveyListView);
						// The survey list is still hidden on the first fetch, so this toggle opens
						// it.
						toggleList(surveyListView);

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(

					Call<String> call, Throwable t) {

				loadingImageView.setVisibility(View.GONE);

				t.printStackTrace();

				// Showing the dialog can fail once the fragment's state is saved or detached. While
				// still attached, a Toast carries the same message.
				try {

					// The unknown-error message is built from a resource, which is why the catch
					// below checks isAdded before showing the Toast.
					messageDialog = new MessageDialog(
							getActivity(), getResources().getString(R.string.unknownError), 2);

					messageDialog.show(getChildFragmentManager(), "pop");

				} catch(Exception ex) {


					if (EmployeeSurveyDialog.this.isAdded()) {
						Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),

								Toast.LENGTH_LONG).show();
					}

				}

			}
		});

	}

	public final void fetchSurveysForEmployee() {


		// The query string starts with the language resource value, followed by the company,
		// branch, shared key and login values taken from the static fields.
		requestSurveys(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
				+ "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
				+ "&password=" + employeePassword
				+"&sourceChannel=" + AppConstants.platform+"&requestOptions=1&return=2");
	}


	/**
	 * Id 100 builds the start picker and id 150 the end picker. Any other id returns null. Each
	 * picker opens on the date currently shown, or on today when that text is empty. One Calendar
	 * serves both branches.
	 */
	public DialogFragment createDatePicker(int id) {
		DialogFragment newFragment = null;
		Calendar startDate = Calendar.getInstance();		

		switch (id) {
		case 100:
			
			if (!startDateTxt.getText().toString().equals("")) {
				startDate.setTime(AppUtils.parseDate(startDateTxt
						.getText().toString()));
			}
			newFragment = new DatePickerFragment(getActivity(), startDateListener,
					startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
					startDate.get(Calendar.DAY_OF_MONTH));
			
			break;
		case 150:
			
			if (!endDateTxt.getText().toString().equals("")) {
				startDate.setTime(AppUtils.parseDate(endDateTxt
						.getText().toString()));
			}
			newFragment = new DatePickerFragment(getActivity(), endDateListener,
					startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH),
					startDate.get(Calendar.DAY_OF_MONTH));
			
			break;

		}
		return newFragment;

	}

	/**
	 * Kept in a field so the same listener can be attached again to a picker restored after
	 * rotation.
	 */
	public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int yearNew, int monthOfYear,
			int dayOfMonth) {
			startYear = yearNew;
			startMonth = monthOfYear;
			startDay = dayOfMonth;

			// Starts from the current time and replaces only year, month and day. The time of day
			// therefore carries over before formatting.
			Calendar date = Calendar.getInstance();
			date.set(Calendar.YEAR, startYear);
			date.set(Calendar.MONTH, startMonth);
			date.set(Calendar.DAY_OF_MONTH, startDay);

			startDateTxt.setSaveFromParentEnabled(false);
			startDateTxt.setSaveEnabled(true);
			startDateTxt.setText(DateFormatter.toDisplay(AppUtils.formatDate(date)));
			datePicker.init(yearNew, monthOfYear, dayOfMonth, null);

		}
	};

	/**
	 * Mirrors startDateListener, but for the end fields and endDateTxt.
	 */
	public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int yearNew, int monthOfYear,
                int dayOfMonth) {

            endYear = yearNew;
            endMonth = monthOfYear;
            endDay = dayOfMonth;

            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, endYear);
            date.set(Calendar.MONTH, endMonth);
            date.set(Calendar.DAY_OF_MONTH, endDay);

            String value = DateFormatter.toDisplay(AppUtils.formatDate(date));

            endDateTxt.setSaveFromParentEnabled(false);
            endDateTxt.setSaveEnabled(true);
            endDateTxt.setText(value);
            datePicker.init(yearNew, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Inner class that uses the outer employeeAdapter and submitButton. Which constructor is used
     * decides whether typing also filters the employee list.
     */
    public class SearchTextWatcher implements TextWatcher {

		public CustomTextView textView;
		public CustomEditTextView2 editView;
		public LinearLayout layout;
		
		public SearchTextWatcher(CustomTextView textView,
				LinearLayout layout) {
			this.textView = textView;
			this.layout = layout;
			
		}
		
		public SearchTextWatcher(CustomEditTextView2 editView,
		                               LinearLayout layout) {
		      this.editView = editView;
		   this.layout = layout;

		   }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Blank or whitespace-only text does nothing, so clearing a field neither filters nor
			// restores its border.
			String text = s.toString().trim();
			if (text.length() > 0) {
				if (editView != null ) {
					// Filters by the search box's untrimmed text. For an edit-view watcher this is
					// the same view that fired the event.
					employeeAdapter.getFilter().filter(searchEmployee.getText().toString());
					adjustEmployeeListHeight();
				}
				layout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				// submitButton must already be assigned whenever any watcher sees non-blank text.
				submitButton.setEnabled(true);
			} 
		
		}

	}

	/**
	 * Sizes the employee list to at most five rows, measuring only the first row with unspecified
	 * bounds. For example, a 120-pixel row with 3 items gives 360 pixels, and 8 items give 600. An
	 * empty adapter gives a height of 0.
	 */
	public void adjustEmployeeListHeight() {
		try {

			int currentCount = employeeAdapter.getCount();

			View listItem = null;

			if (employeeAdapter.getCount() > 0) {

				listItem = employeeAdapter.getView(0, null, employeeListView);

				listItem.measure(0, 0);

			}

			ViewGroup.LayoutParams params = employeeListView.getLayoutParams();

			switch (currentCount) {

			case 0:

				params.height = 0;

				break;

			case 1:

			case 2:

			case 3:

			case 4:

				params.height = listItem.getMeasuredHeight() * currentCount;

				break;

			default:

				params.height = listItem.getMeasuredHeight() * 5;

				break;

			}

			employeeListView.setLayoutParams(params);

		} catch (Exception ex) {
			// resizing is best effort; keep the current height on failure
		}

	}
	
	/**
	 * Same sizing rule as adjustEmployeeListHeight, for any list backed by a LeaveActionAdapter.
	 */
	public void adjustListHeight(  LeaveActionAdapter adapter,ListView listView) {
		try {

			int currentCount = adapter.getCount();

			View listItem = null;

			if (adapter.getCount() > 0) {

				listItem = adapter.getView(0, null, listView);

				listItem.measure(0, 0);

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();

			switch (currentCount) {

			case 0:

				params.height = 0;

				break;

			case 1:

			case 2:

			case 3:

			case 4:

				params.height = listItem.getMeasuredHeight() * currentCount;

				break;

			default:

				params.height = listItem.getMeasuredHeight() * 5;

				break;

			}

			listView.setLayoutParams(params);

		} catch (Exception ex) {
			// resizing is best effort; keep the current height on failure
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the list still handle the touch itself.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

}
