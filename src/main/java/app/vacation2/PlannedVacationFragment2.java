/*
 * Lets an employee request planned vacation: pick a year from a drop-down list, pick start and end
 * dates in date-picker dialogs, and type notes. Each date change checks the dates and fetches the
 * leave balance, which is shown in the info text. Submit checks the required fields, date order
 * and connectivity, then sends the request. Both server calls build an ampersand-joined query
 * string, encrypt it with a fresh random key and send it through ApiClient. The canSubmit flag and
 * the dialog field are shared by both paths to block re-entry while a request or message is
 * pending.
 */
package app.vacation2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also implements View.OnTouchListener with the same handler used on the year list, which stops
 * parent views from intercepting a touch gesture.
 */
public class PlannedVacationFragment2 extends BaseListFragment implements View.OnTouchListener {
	private String[] years;
	private CustomTextView yearText, startDateText, endDateText;
	private ImageView loadingView;
	private DatePickerFragment startDatePicker, endDatePicker;
	private MessageDialog dialog;

	private LinearLayout startDateLayout, endDateLayout;

	private CustomEditTextView notesEdit;
	private CustomButtonView submitButton, cancelButton;
	/**
	 * Set to false when a submit or balance check starts. Each early validation return sets it
	 * back to true, and so do the network callbacks once the server answers. A second tap in the
	 * meantime does nothing.
	 */
	public boolean canSubmit = true;
	/**
	 * Date parts from the last picker selection. Months are zero-based, as DatePicker gives them,
	 * because they are passed straight to Calendar.MONTH. They are saved to and restored from the
	 * instance bundle.
	 */
	private int startDay = 1;
	private int startMonth = 1;
	private int startYear = 2017;
	private int endDay = 1;
	private int endMonth = 1;
	private int endYear;

	private String branchCode;
	private String companyCode;
	private String settingsUrl;
	private String employeeCode;
	private String sharedKey;
	private String employeePassword;
	/**
	 * Read here for settings and login values, and read again at submit and balance time for the
	 * current server URL.
	 */
	LocalStore session;
	private CustomDatePicker datePicker;

	private UserData userData;
	private DisabledTextView infoText;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so the views exist. Restoring here overwrites the default
		// "today" dates and the current year that onCreateView wrote. Each setText also fires
		// RequiredFieldWatcher, which re-enables submit when the text is non-empty.
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			yearText.setText(savedInstanceState.getString("yearTxt"));
			notesEdit.setText(savedInstanceState.getString("editText_notes"));
			infoText.setText(savedInstanceState.getString("info"));
			startDateText.setText(savedInstanceState.getString("start_dateTxt"));
			endDateText.setText(savedInstanceState.getString("end_dateTxt"));
			startDay = savedInstanceState.getInt("start_day");
			startMonth = savedInstanceState.getInt("start_month");
			startYear = savedInstanceState.getInt("start_year");
			endMonth = savedInstanceState.getInt("end_month");
			endYear = savedInstanceState.getInt("end_year");
			endDay = savedInstanceState.getInt("end_day");

		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the form, reads the stored credentials and wires every listener. The submit
		// handler and the watchers use submitButton, which is assigned further down this method
		// before any of them can run.
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_planned_vacation_layout, container, false);

		session = new LocalStore(getActivity());
		HashMap<String, String> settings = session.getSettingsValues();
		// If the stored settings or login values are missing, these fields stay null, and the
		// later string concatenation writes the literal text "null" into the query.
		if (settings != null) {
			companyCode = settings.get("companyCode");
			branchCode = settings.get("branchCode");
			settingsUrl = settings.get("urlSettings");

			sharedKey = settings.get("sharedKey");
		}

		HashMap<String, String> user = session.getLoginValues();
		if (user != null) {
			employeeCode = user.get("employeeCode");
			employeePassword = user.get("employeePassword");
		}

		userData = new UserData();

		userData.setUrl(settingsUrl);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);

		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);

		yearText = (CustomTextView) rootView.findViewById(R.id.yearTxt);
		String currYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		yearText.setText(currYear);
		infoText = (DisabledTextView) rootView.findViewById(R.id.info);
		final LinearLayout yearLayout = (LinearLayout) rootView.findViewById(R.id.yearLinearLayout);

		// current year and the five following ones
		List<String> yy = new ArrayList<>();
		// Fills six entries, from the current year Y up to Y+5. If Y is the current year, the list
		// reads Y, Y+1, Y+2, Y+3, Y+4, Y+5.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int x = 0; x < 6; x++) {
			yy.add(nextYear + "");
			nextYear++;
		}

		// The array is pre-sized, so toArray fills it in place; the result is then used as the
		// adapter's backing data.
		years = new String[yy.size()];
		years = yy.toArray(years);

		ArrayAdapter<String> adapter;
		final ListView yearToList = (ListView) rootView.findViewById(R.id.listViewYears);
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.leave_action_list_item, android.R.id.text1, years);
		yearToList.setAdapter(adapter);
		fitListHeightMax5(adapter,yearToList);

		yearToList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the enclosing scroll container from taking over the drag, so the year list
				// can scroll by itself. Returning false leaves normal list handling intact.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Tapping the year row toggles the drop-down list. The parent and scroll click handlers at
		// the end of this method close it.
		yearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (yearToList.getVisibility() == View.GONE) {
					yearToList.setVisibility(View.VISIBLE);
				} else {
					yearToList.setVisibility(View.GONE);

				}
			}
		});
		yearToList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Picking a year re-enables submit, which the no-internet path disables, then
				// writes the year and closes the list.
				submitButton.setEnabled(true);
				yearText.setText(parent.getItemAtPosition(position).toString());
				yearToList.setVisibility(View.GONE);
			}
		});


		// Only re-initialised by the date listeners with the last picked date; it is not attached
		// to any layout here.
		datePicker = new CustomDatePicker(getActivity());

		startDateLayout = (LinearLayout) rootView.findViewById(R.id.startDateLinearLayout);
		startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
		// Keeps the framework's view-state restore away from this field. Its text is restored by
		// hand from the bundle in onActivityCreated instead.
		startDateText.setSaveFromParentEnabled(false);
		startDateText.setSaveEnabled(true);
		startDateLayout.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				// The code 100 makes createDatePicker seed the dialog from the start date. The
				// "startdate" tag lets the dialog be found again after recreation.
				createDatePicker(100).show(getChildFragmentManager(), "startdate");
			}
		});

		endDateLayout = (LinearLayout) rootView.findViewById(R.id.endDateLinearLayout);
		endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
		endDateText.setSaveFromParentEnabled(false);
		endDateText.setSaveEnabled(true);
		loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
		endDateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createDatePicker(150).show(getChildFragmentManager(), "expiredate");
			}
		});

		// After recreation the FragmentManager brings back an open picker dialog, but this new
		// fragment instance has new listener objects. Rebinding makes a date picked after rotation
		// update this instance's fields.
		if (savedInstanceState != null) {
			DatePickerFragment datePickerFragmentStart = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
			if (datePickerFragmentStart != null) {
				datePickerFragmentStart.setDateSetListener(startDateListener);
			}}
		if (savedInstanceState != null) {
			DatePickerFragment datePickerFragmentEnd = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("expiredate");
			if (datePickerFragmentEnd != null) {
				datePickerFragmentEnd.setDateSetListener(endDateListener);
			}}

		notesEdit = (CustomEditTextView) rootView.findViewById(R.id.editText_notes);


	// Each watcher clears the red border of its field once the text becomes non-blank, and
	// re-enables submit.
	startDateText.addTextChangedListener(new RequiredFieldWatcher(startDateText, startDateLayout));
	endDateText.addTextChangedListener(new RequiredFieldWatcher(endDateText, endDateLayout));
	notesEdit.addTextChangedListener(new RequiredFieldWatcher(notesEdit));
	yearText.addTextChangedListener(new RequiredFieldWatcher(yearText, yearLayout));
		submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
		cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel leaves the form by popping the activity's back stack; nothing is sent.
				getActivity().getSupportFragmentManager().popBackStack();

			}
		});

		// Both dates default to today in the localized display format. The submit and balance code
		// read them back with AppUtils.parseDate.
		Calendar c = Calendar.getInstance();
		java.util.Date currentDate = new java.util.Date();
		c.setTime(currentDate);

		startDateText.setText(DateFormatter.localize(AppUtils.formatDate(c)));
		endDateText.setText(DateFormatter.localize(AppUtils.formatDate(c)));
		// The first load fetches the balance for today's dates. On recreation the info text comes
		// from the bundle, so no request is made.
		if (savedInstanceState == null)
			checkAndLoadBalance();
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignored while a message dialog is showing or a request is still pending.
				if (!((dialog!=null)&&dialog.isVisible()) && canSubmit) {

					canSubmit = false;
					boolean error = false;
					// Every required field is checked before any return, so all empty fields are
					// outlined in red at once. Filled fields get the normal border back.
					if (startDateText.getText().length() == 0) {
						error = true;
						((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

					} else
						((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					if (endDateText.getText().length() == 0) {
						error = true;
						((ViewGroup) endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

					} else
						((ViewGroup) endDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

					if (yearText.getText().length() == 0) {
						error = true;
						((ViewGroup) yearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

					} else
						((ViewGroup) yearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));


					String notes = "";
					if (notesEdit.getText().length() == 0) {
						error = true;
						notesEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));

					} else {
						try {
							// On success notes holds the sanitised text, otherwise it keeps the
							// last value assigned before the exception.
							notes = (notesEdit).getTextValue();
							notes = TextSanitizer.sanitize(notes);
						} catch (Exception e) {
							e.printStackTrace();
						}
						notesEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
					}

					if (error) {
						dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
						dialog.show(getChildFragmentManager(), "pop");
						// Resetting the flag lets the user fix the fields and tap submit again.
						canSubmit = true;
						return;
					}

					java.util.Date currentDate2 = new java.util.Date();
					Calendar cEnd = Calendar.getInstance();
					cEnd.setTime(currentDate2);
					// The first setTime is replaced at once; only the parsed end date matters.
					cEnd.setTime(AppUtils.parseDate(endDateText.getText().toString()));


					Calendar cStart = Calendar.getInstance();
					cStart.setTime(AppUtils.parseDate(startDateText.getText().toString()));
					// before() is strict, so a start and end on the same day pass. End earlier
					// than start is refused, and the end row is outlined in red.
					if (cEnd.before(cStart)) {
						dialog = new MessageDialog(getActivity(), R.string.dateError, 2);
						dialog.show(getChildFragmentManager(), "pop");
						canSubmit = true;
						((ViewGroup) endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

						return;
					}
					// With no connection the helper shows its dialog and submit is disabled.
					// Picking a year or editing any watched field enables it again.
					if (AppUtils.showNoInternetDialog(getActivity())) {
						canSubmit = true;
						submitButton.setEnabled(false);
						return;
					}
					// The query starts with the language resource value, then adds company,
					// branch, shared key, credentials, the chosen year, both dates, the notes and
					// the platform. The dates are re-formatted from the parsed calendars, so they
					// go out in the same localized format that the fields display.
					String fData = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
							+ "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&Year=" + yearText.getText().toString()
							+ "&FromDate=" + DateFormatter.localize(AppUtils.formatDate(cStart)) + "&ToDate=" + DateFormatter.localize(AppUtils.formatDate(cEnd)) +
							"&notes=" + notes + "&sourceChannel=" + AppConstants.platform + "&return=2";

					// A new random key is made for each request. The payload is encrypted with it,
					// and the encoded key is sent with the encrypted payload so the server can
					// decrypt it.
					String key = AppUtils.generateRandomAlphanumeric();
					String encData = AppUtils.encryptAes(fData, key);
					HashMap<String, String> settings = session.getSettingsValues();
					String url = settings.get("urlSettings");
					loadingView.setVisibility(View.VISIBLE);
                    ApiClient.createRoutes(getContext(), url)
							.getPlannedVacationAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encData, companyCode, url)
							.enqueue(new Callback<String>() {


								@Override
								public void onFailure(Call<String> call, Throwable t) {

									// The spinner and the flag are reset before the isAdded check,
									// because a detached fragment must not call getResources or
									// getChildFragmentManager.
									loadingView.setVisibility(View.GONE);
									t.printStackTrace();
									canSubmit = true;
									if (!isAdded())
										return;
									dialog = new MessageDialog(getActivity(), "" + getResources().getString(R.string.unknownError), 2);
									dialog.show(getChildFragmentManager(), "pop");
								}

								@Override
								public void onResponse(Call<String> call, Response<String> response) {
									canSubmit = true;
									if (!isAdded())
										return;
									try {


										loadingView.setVisibility(View.GONE);
										String serverValue = response.body();
										// A null or non-JSON body, or a missing message or status
										// key, throws inside this try and ends in the generic
										// error dialog.
										JSONObject json = new JSONObject(serverValue);
										String message = json.getString("message");
										String status = json.getString("status");

										// Status "1" shows the server message with dialog type 14,
										// and status "0" shows it as an error (type 2). Any other
										// status shows nothing but still re-enables submit.
										if (serverValue != null && status.equals("1")) {
											dialog = new MessageDialog(getActivity(), message, 14);
											dialog.show(getChildFragmentManager(), "pop");
										} else if (serverValue != null && status.equals("0")) {
											dialog = new MessageDialog(getActivity(), "" + message, 2);
											dialog.show(getChildFragmentManager(), "pop");
										}
										canSubmit = true;
										submitButton.setEnabled(true);
									} catch (Exception ex) {
										ex.printStackTrace();
										dialog = new MessageDialog(getActivity(), "" + getResources().getString(R.string.unknownError), 2);
										dialog.show(getChildFragmentManager(), "pop");
									}
								}
							});

				}
			}
		});

		View parentView = rootView.findViewById(R.id.parent);
		View scrollView = rootView.findViewById(R.id.scroll);

		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the page background or the scroll area closes the open year
				// list.
				yearToList.setVisibility(View.GONE);

			}
		});
		scrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearToList.setVisibility(View.GONE);
			}
		});
		// Calls the base class's onSetup once the whole view tree and its listeners are ready.
		onSetup();
		return rootView;

	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("yearTxt", yearText.getText().toString());
		outState.putString("editText_notes", notesEdit.getText().toString());
		outState.putString("info", infoText.getText().toString());
		outState.putString("start_dateTxt", startDateText.getText().toString());
		outState.putString("end_dateTxt", endDateText.getText().toString());
		outState.putInt("start_day", startDay);
		outState.putInt("start_month", startMonth);
		outState.putInt("start_year", startYear);
		outState.putInt("end_month", endMonth);
		outState.putInt("end_year", endYear);
		outState.putInt("end_day", endDay);



	}

	/**
	 * Stores the picked parts and builds a calendar that keeps the current time of day. It shows
	 * the localized date, which fires the start watcher, then reloads the balance for the new
	 * range.
	 */
	private DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startYear = year;
			startMonth = month;
			startDay = day;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, startYear);
			c.set(Calendar.MONTH, startMonth);
			c.set(Calendar.DAY_OF_MONTH, startDay);


			startDateText.setText(DateFormatter.localize(AppUtils.formatDate(c)));
			datePicker.init(year, month, day, null);
			checkAndLoadBalance();
		}
	};
	/**
	 * Mirrors the start listener for the end date. The balance check that follows refuses an end
	 * date before the start date.
	 */
	private DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month;
			endDay = day;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, endYear);
			c.set(Calendar.MONTH, endMonth);
			c.set(Calendar.DAY_OF_MONTH, endDay);


			endDateText.setText(DateFormatter.localize(AppUtils.formatDate(c)));
			datePicker.init(year, month, day, null);
			checkAndLoadBalance();

		}
	};
	/**
	 * Sends an already built query string to the balance endpoint, with the same random-key
	 * encryption as submit. Callers are expected to have set canSubmit to false; both callbacks
	 * set it back.
	 */
	public final void loadBalance(String fData) {
		String key = AppUtils.generateRandomAlphanumeric();
		String encData = AppUtils.encryptAes(fData, key);
		HashMap<String, String> settings = session.getSettingsValues();
		String url = settings.get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url)
				.getPlannedBalanceAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encData, companyCode, url)
				.enqueue(new Callback<String>() {


					@Override
					public void onFailure(Call<String> call, Throwable t) {
						canSubmit = true;
						loadingView.setVisibility(View.GONE);
						t.printStackTrace();
						if (!isAdded())
							return;
						try {
							// If showing the dialog throws, a Toast with the same message is shown
							// instead.
							dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
							dialog.show(getChildFragmentManager(), "pop");


						} catch (Exception ex) {
							Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onResponse(Call<String> call, Response<String> response) {
						canSubmit = true;
						loadingView.setVisibility(View.GONE);
						try {


							// Labels are looked up through LanguageManager, with a dictionary key
							// and a fallback string resource for each one.
							String days = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_days), getResources().getString(R.string.Days));
							String balanceDays = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Balance_Days), getResources().getString(R.string.Balance_Days));
							String balanceResult = response.body();
							JSONObject json = new JSONObject(balanceResult);
							String bal = "";
							String balance = json.getString("balance");
							// For example, a balance of "12" gives "<Balance label> 12 <days
							// label>". A non-blank period adds a second line, "<vacation
							// label><period> <days label>", with no space after the label.
							bal += balanceDays + " " + balance + " " + days;
							String period = json.getString("period");
							String vacationDays = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Vacation_Days), getResources().getString(R.string.Vacation_Days));
							if (!period.trim().equals(""))
								bal += "\n" + vacationDays + period + " " + days;

							infoText.setText(bal);

						} catch (Exception e) {
							// Parse errors are only logged, and the info text keeps its previous
							// content.
							e.printStackTrace();
						}
					}
				});


	}



	/**
	 * Only the start date is required here. An empty end date sends an empty ToDate, so the server
	 * gets an open-ended range. Nothing happens while a message dialog is visible.
	 */
	public void checkAndLoadBalance() {
		if (!((dialog!=null)&&dialog.isVisible())) {

			canSubmit = false;
			boolean error = false;
			String fTDate = "";
			if (startDateText.getText().length() == 0) {
				error = true;
				((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

			} else
				((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));


			if (error) {
				dialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
				dialog.show(getChildFragmentManager(), "pop");
				((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
				canSubmit = true;
				return;
			}

			Calendar cStart = Calendar.getInstance();
			cStart.setTime(AppUtils.parseDate(startDateText.getText().toString()));


			if (!endDateText.getText().toString().equals("")) {
				Calendar cEnd = Calendar.getInstance();


				cEnd.setTime(AppUtils.parseDate(endDateText.getText().toString()));
				// For example, a start on the 10th and an end on the 5th shows the date error, and
				// no balance request is made.
				if (cEnd.before(cStart)) {

					dialog = new MessageDialog(getActivity(), R.string.dateError, 2);
					dialog.show(getChildFragmentManager(), "pop");
					canSubmit = true;
					((ViewGroup) endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					return;
				} else if (!endDateText.getText().toString().equals("")) {


					fTDate = DateFormatter.localize(AppUtils.formatDate(cEnd));
				}
			}
			if (AppUtils.showNoInternetDialog(getActivity())) {
				canSubmit = true;
				submitButton.setEnabled(false);
				return;
			}
			// Unlike the submit query, this one has no Year or notes parameter, and ToDate may be
			// empty.
			String fData = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
					+ "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword +
					"&FromDate=" + DateFormatter.localize(AppUtils.formatDate(cStart)) + "&ToDate=" + fTDate + "&sourceChannel=" + AppConstants.platform + "&return=2";
			loadBalance(fData);
		}
	}

	// 100 opens the start date picker, 150 the end date picker
	public DialogFragment createDatePicker(int id) {
		// Seeds the dialog with the date currently in the field, or with today when the field is
		// empty. An id other than 100 or 150 returns null.
		Calendar c = Calendar.getInstance();
		DialogFragment dateFragment = null;
		switch (id) {

			case  100:
				if (!startDateText.getText().toString().equals("")) {


					c.setTime(AppUtils.parseDate(startDateText.getText().toString()));
				}

				// The new dialog is also kept in the matching picker field.
				dateFragment = startDatePicker = new DatePickerFragment(getActivity(), startDateListener, c.get(Calendar.YEAR) ,  c.get(Calendar.MONTH),  c.get(Calendar.DAY_OF_MONTH) , true);
				break;

			case  150:
				if (!endDateText.getText().toString().equals("")) {


					c.setTime(AppUtils.parseDate(endDateText.getText().toString()));
				}
				dateFragment = endDatePicker =  new DatePickerFragment(getActivity(), endDateListener, c.get(Calendar.YEAR) ,  c.get(Calendar.MONTH),  c.get(Calendar.DAY_OF_MONTH) , true);
				break;
		}


		return dateFragment;
	}

	/**
	 * Built either for a text field with its row layout, or for the notes editor alone. A null
	 * container marks the notes case.
	 */
	private  class RequiredFieldWatcher implements TextWatcher {

		private CustomTextView textView;
		public CustomEditTextView notesView;
		private LinearLayout container;
		public RequiredFieldWatcher(CustomTextView textView,LinearLayout container) {

			this.textView = textView;
			this.container = container;
		}
		public RequiredFieldWatcher(CustomEditTextView editText) {

			this.notesView = editText;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Blank text is ignored here. The red border for an empty field is only set again by
			// submit or the balance check.
			if(arg0.toString().trim().length() > 0) {
				if(container == null)
					notesView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				else
					((ViewGroup) container.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				submitButton.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same behaviour as the year list's touch handler: the parent is told not to intercept,
		// and the event is not consumed.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}}
