/*
 * Shows financial transactions for a date range that the user picks. At view creation, stored
 * settings and login values fill the request fields, and both date labels default to today. The
 * labels change through picker dialogs or the this-month button. That button, or submit once
 * validateDates passes, builds a query string, encrypts it under a fresh random key and sends it
 * through the API client. The JSON array reply becomes RequestsItem entries in requestItems, and
 * showRequests binds them to the expandable list. Dates and items go into the instance state and
 * are restored in onActivityCreated, which runs after onCreateView has built the views.
 */
package app.financial;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks.DateSetListener;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.RequestsExpandableAdapter2;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import androidx.fragment.app.DialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinancialTransactionsFragment extends BaseListFragment implements android.view.View.OnTouchListener {

	/**
	 * The last start date picked in the dialog, written only by startDialogDate; month1 is
	 * zero-based as DatePicker reports it, so March is stored as 2.
	 */
	public int day1 = 1, month1 = 1, year1 = 2013;
	/**
	 * The end-date counterpart of the start fields, written only by endDialogDate; year2 stays 0
	 * until an end date is picked.
	 */
	public int day2 = 1, month2 = 1, year2;
	/**
	 * Holds RequestsItem objects. It is null until the first parsed reply or a restore, and each
	 * reply replaces it with a new list; it is saved as a Serializable.
	 */
	public ArrayList requestItems;
	public CustomExpandableListView requestsList;
	public ImageView loadingImage;
	public MessageDialog errorDialog;
	public LocalStore settings;
	public String branchCode, companyCode, sharedKey, urlSettings,
			employeeCode, employeePassword;
	public UserData userData;
	public CustomDatePicker datePicker;
	public CustomButtonView submitButton;
	public boolean submitting = true;
	public CustomTextView startDateText, endDateText;
	public CustomTextView noDataText;

	/**
	 * Sizes the list to five group rows by measuring only group 0, whatever the real group count;
	 * an 80-pixel row gives a height of 400. Any exception while measuring is swallowed and the
	 * height stays as it was.
	 */
	public static void fitListHeight(BaseExpandableListAdapter listAdapter, ListView listView) {
		try {
			int totalHeight = 0;
			listAdapter.getGroupTypeCount();

			// Passing a null convert view makes the adapter inflate a fresh row to measure.
			View listItem = listAdapter.getGroupView(0, false, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so the row reports its natural
			// height.
			listItem.measure(0, 0);
			// The list is sized to show five group rows.
			totalHeight += 5 * listItem.getMeasuredHeight();

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			listView.setLayoutParams(params);
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views already exist here, so restored texts overwrite the today defaults written in
		// onCreateView.
		if (savedInstanceState != null) {
			startDateText.setText(savedInstanceState.getString("start_dateTxt"));
			endDateText.setText(savedInstanceState.getString("end_dateTxt"));

			// The key is present only if onSaveInstanceState had a non-null list to store.
			if(savedInstanceState.containsKey("requestItems")){
				requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
				showRequests();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// rootView is kept in the inherited field because the dialog date handlers look the labels
		// up through it later.
		rootView = (ViewGroup) inflater.inflate(R.layout.financial_transaction_layout, container,
				false);
		View view = rootView;
		loadingImage = (ImageView) view.findViewById(R.id.loadingImageView);
		noDataText = (CustomTextView) view.findViewById(R.id.noDataText);
		// Fill the user data.
		settings = new LocalStore(getActivity());
		// A missing settings map leaves these codes null; string concatenation then sends the text
		// "null" in the query.
		HashMap<String, String> settingValues = settings.getSettingsValues();
		if (settingValues != null) {
			companyCode = settingValues.get("companyCode");
			branchCode = settingValues.get("branchCode");
			urlSettings = settingValues.get("urlSettings");
			sharedKey = settingValues.get("sharedKey");
		}
		HashMap<String, String> loginValues = settings.getLoginValues();
		if (loginValues != null) {
			employeeCode = loginValues.get("employeeCode");
			employeePassword = loginValues.get("employeePassword");
		}

		// Bundles the same stored values into one UserData object.
		userData = new UserData();
		userData.setUrl(urlSettings);
		userData.setBranchCode(branchCode);
		userData.setCompanyCode(companyCode);
		userData.setSharedKey(sharedKey);
		userData.setEmployeeCode(employeeCode);
		userData.setPassword(employeePassword);

		// Get the online requests.

		requestsList = (CustomExpandableListView) view
				.findViewById(R.id.onlineRequestsListView);
		requestsList.init();

		// Stopping the parent from intercepting lets the list scroll inside the outer scroll view;
		// returning false still lets the list handle the touch itself.
		requestsList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		datePicker = new CustomDatePicker(getActivity());
		LinearLayout startDateLinearLayout = (LinearLayout) view
				.findViewById(R.id.startDateLinearLayout);

		startDateText = (CustomTextView) view
				.findViewById(R.id.start_dateTxt);
		// Keeping these labels out of the parent's automatic state save leaves restoring to the
		// bundle keys written in onSaveInstanceState.
		startDateText.setSaveFromParentEnabled(false);
		startDateText.setSaveEnabled(true);
		endDateText = (CustomTextView) view
				.findViewById(R.id.end_dateTxt);
		endDateText.setSaveFromParentEnabled(false);
		endDateText.setSaveEnabled(true);
		// Display selected Date

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Both labels start as today, so a first submit covers a single day.
		startDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
		endDateText.setText(DateFormatter.format(AppUtils.formatDate(c)));
		startDateLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 100 picks the start branch of createDatePicker; the tag "startdate" is how a
				// recreated fragment finds the dialog again.
				DialogFragment newFragment = createDatePicker(100);
				newFragment.show(getChildFragmentManager(), "startdate");
			}

		});

		final LinearLayout endDateLinearLayout = (LinearLayout) view
				.findViewById(R.id.endDateLinearLayout);
		endDateLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id 150 picks the end branch; the tag must match the "expiredate" lookup below.
				DialogFragment newFragment = createDatePicker(150);
				newFragment.show(getChildFragmentManager(), "expiredate");
			}

		});

		if (savedInstanceState != null) {
			DatePickerFragment startDateDialog = (DatePickerFragment) getChildFragmentManager()
					.findFragmentByTag("startdate");

			// Reattach the listener to a picker dialog restored after recreation.
			if (startDateDialog != null) {
				startDateDialog.setDateSetListener(startDateListener);
			}

		}

		if (savedInstanceState != null) {
			DatePickerFragment expireDateDialog = (DatePickerFragment) getChildFragmentManager()
					.findFragmentByTag("expiredate");

			// Reattach the listener to a picker dialog restored after recreation.
			if (expireDateDialog != null) {
				expireDateDialog.setDateSetListener(endDateListener);
			}

		}
		// Each watcher enables submit again and draws the border once its label holds text.
		startDateText
				.addTextChangedListener(new DateTextWatcher(startDateText, startDateLinearLayout));
		endDateText
				.addTextChangedListener(new DateTextWatcher(endDateText, endDateLinearLayout));

		submitButton = (CustomButtonView) view.findViewById(R.id.submitButton);

        CustomButtonView thisMonthButton = (CustomButtonView) view.findViewById(R.id.thisMonthButton);

        thisMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A true result stops the handler before either label changes.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                final Calendar calendar = Calendar.getInstance();

                //SetFirst day in the month
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) ;

                Date firstDayOfMonth = calendar.getTime();

                // The same string is both shown and sent as FromDate, so the request matches the
                // label exactly.
                String fromDate= DateFormatter.format(AppUtils.formatDate(calendar));

                startDateText.setText(fromDate);


                //SetLast day in the month
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date lastDayOfMonth= calendar.getTime();

                // getActualMaximum follows the month's length; February of a non-leap year gives
                // 28, so ToDate is the 28th.
                String toDate = DateFormatter.format(AppUtils.formatDate(calendar));

                endDateText.setText(toDate);

                // Same parameter layout as the submit path, but built from this month's bounds
                // rather than from the labels, so no validation is needed.
                String data = getResources().getString(
                        R.string.language)+ "&companyCode="+companyCode+
                        "&branchCode="+branchCode+
                        "&sharedKey="+sharedKey+
                        "&employeeCode="+employeeCode+
                        "&password="+employeePassword+
                        "&FromDate="+fromDate+
                        "&ToDate="+toDate+
                        "&sourceChannel="+ AppConstants.platform+
                        "&return=2";

                String tempUrl = urlSettings;
                // A new random key per call encrypts the query, and the encoded key travels in the
                // first two arguments beside the cipher text.
                String tempKey = AppUtils.generateRandomAlphanumeric();

                String apiData = AppUtils.encryptAes(data, tempKey);
                loadingImage.setVisibility(View.VISIBLE);
                // send data to server
                Call<String> call = ApiClient.createRoutes(getContext(),
                                (String) settings.getSettingsValues().get("urlSettings"))
                        .getFinancialTransactionsAPI(ParamEncoder.encode(tempKey), ParamEncoder.encode(tempKey), apiData, companyCode,
                                (String) settings.getSettingsValues().get("urlSettings"));
                // enqueue runs the call asynchronously; Retrofit on Android delivers these
                // callbacks on the main thread, so they may touch views.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, final Response<String> response) {
                        loadingImage.setVisibility(View.GONE);
                        // A non-success status only hides the spinner, leaving the list and
                        // requestItems as they were.
                        if(response.isSuccessful()) {
                            try {
								Gson gson = new Gson();
								// A null body gives null from Gson, so nothing changes. An element
								// that is not an object makes getAsJsonObject throw, which lands
								// in the catch and shows the no-data text.
								JsonArray dataArray = gson.fromJson(response.body(), JsonArray.class);
                                if (dataArray != null) {
                                    // One RequestsItem per array element; an empty array yields an
                                    // empty list, which showRequests turns into the no-data text.
                                    requestItems = new ArrayList();
                                    for (int i = 0; i <dataArray.size(); i++) {
                                        RequestsItem requestItem = new RequestsItem();
                                        requestItem.setRequestItems((new JsonParser()).parseDetailItems(dataArray.get(i).getAsJsonObject()));
                                        requestItems.add(requestItem);
                                    }
                                    showRequests();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                requestItems = new ArrayList();
                                requestsList.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        // A detached fragment has no context for getString or the child fragment
                        // manager, so the dialog is skipped.
                        if (getActivity() == null) return;
                        errorDialog = new MessageDialog(getActivity(),
                                getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");

                    }
                });
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while an error dialog from an earlier call is showing.
				boolean errorDialogVisible = errorDialog != null && errorDialog.isVisible();
				if (errorDialogVisible) {
					return;
				}
				submitting = false;
				// An empty result means both dates parsed and the range is in order.
				String errorText = validateDates().trim();
				if (errorText.length() == 0) {

					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					DateFormat simpleDateFormat = new SimpleDateFormat(
							"dd/MM/yyyy");

					Calendar cl = Calendar.getInstance();
					Calendar cl2 = Calendar.getInstance();
					// These defaults are only fallbacks; validateDates already parsed both labels
					// with the same pattern, so the parse below succeeds whenever this point is
					// reached.
					Date date1 = new Date();
					Date date2 = new Date();
					try {

						date1 = simpleDateFormat.parse(startDateText.getText()
								.toString());
						date2 = simpleDateFormat.parse(endDateText.getText()
								.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// cl holds the end date and cl2 the start date, which is why FromDate below is
					// built from cl2.
					cl.setTime(date2);
					cl2.setTime(date1);

					// With no connection, submit stays disabled until a DateTextWatcher sees a
					// non-empty label and enables it again.
					if (AppUtils.showNoInternetDialog(getActivity())) {
						submitting = true;
						submitButton.setEnabled(false);
						return;
					}

					String data = getResources().getString(
							R.string.language)+ "&companyCode="+companyCode+
							"&branchCode="+branchCode+
							"&sharedKey="+sharedKey+
							"&employeeCode="+employeeCode+
							"&password="+employeePassword+
							"&FromDate="+DateFormatter.format(AppUtils.formatDate(cl2))+
							"&ToDate="+DateFormatter.format(AppUtils.formatDate(cl))+
							"&sourceChannel="+ AppConstants.platform+
							"&return=2";

					String tempUrl = urlSettings;
					String tempKey = AppUtils.generateRandomAlphanumeric();

					String apiData = AppUtils.encryptAes(data, tempKey);
					loadingImage.setVisibility(View.VISIBLE);
					// send data to server
					Call<String> call = ApiClient.createRoutes(getContext(),
									(String) settings.getSettingsValues().get("urlSettings"))
							.getFinancialTransactionsAPI(ParamEncoder.encode(tempKey), ParamEncoder.encode(tempKey), apiData, companyCode,
									(String) settings.getSettingsValues().get("urlSettings"));
					call.enqueue(new Callback<String>() {
						@Override
						public void onResponse(Call<String> call, final Response<String> response) {
							loadingImage.setVisibility(View.GONE);
							if(response.isSuccessful()) {
								try {
									Gson gson = new Gson();
									JsonArray dataArray = gson.fromJson(response.body(), JsonArray.class);
									if (dataArray != null) {
										requestItems = new ArrayList();
										for (int i = 0; i <dataArray.size(); i++) {
											RequestsItem requestItem = new RequestsItem();
											requestItem.setRequestItems((new JsonParser()).parseDetailItems(dataArray.get(i).getAsJsonObject()));
											requestItems.add(requestItem);
										}
										showRequests();
									}
								} catch (Exception e) {
									e.printStackTrace();
									requestItems = new ArrayList();
									requestsList.setVisibility(View.GONE);
									noDataText.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onFailure(Call<String> call, Throwable t) {
							loadingImage.setVisibility(View.GONE);
							if (getActivity() == null) return;
							errorDialog = new MessageDialog(getActivity(),
									getString(R.string.unknownError), 2);
							errorDialog.show(getChildFragmentManager(), "pop");

						}
					});


					return;
				} else {
					// errorText is one of the two messages from validateDates.
					Toast.makeText(getActivity(), errorText,
							Toast.LENGTH_SHORT).show();
					return;

				}
			}
		});

		ScrollView scroll = (ScrollView) view.findViewById(com.huawei.hms.site.R.id.scrollView);

		LinearLayout linearbutton = (LinearLayout) view
				.findViewById(R.id.buttonsLinearLayoutmand);

		// The listener keeps this fragment so it can ask isListAtTop on every scroll.
		requestsList.setOnScrollListener(new ScrollListener(this, scroll, linearbutton));

		onSetup();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onActivityCreated.
		outState.putString("start_dateTxt", startDateText.getText().toString());
		outState.putString("end_dateTxt", endDateText.getText().toString());

        if(requestItems != null) {
            outState.putSerializable("requestItems", requestItems);
        }
	}

	/**
	 * True when the list has no rows, or when the first visible row sits flush with the list's
	 * top; a row scrolled up by 10 pixels has top -10 and gives false.
	 */
	public final boolean isListAtTop() {
		if (requestsList.getChildCount() == 0)
			return true;
		return requestsList.getChildAt(0).getTop() == 0;
	}

	/**
	 * Kept in a field so that a picker dialog restored after recreation can be given this listener
	 * again in onCreateView.
	 */
	public DateSetListener startDateListener = new DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startDialogDate(year, monthOfYear, dayOfMonth);

		}
	};

	/**
	 * Stores the picked start date, writes it to the start label in the shared display format, and
	 * moves the standalone date picker to the same day.
	 */
	private void startDialogDate(int year, int monthOfYear, int dayOfMonth) {
		month1 = monthOfYear;
		day1 = dayOfMonth;
		year1 = year;

		Calendar c = Calendar.getInstance();

		c.set(Calendar.YEAR, year1);
		c.set(Calendar.MONTH, month1);
		c.set(Calendar.DAY_OF_MONTH, day1);

		// The label is looked up again through rootView, so the reference matches the current view
		// hierarchy.
		startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);

		startDateText.setSaveFromParentEnabled(false);
		startDateText.setSaveEnabled(true);

		CustomTextView lbl = startDateText;
		String bdDate = DateFormatter.format(AppUtils.formatDate(c));
		lbl.setText(bdDate);

		datePicker.init(year, monthOfYear, dayOfMonth, null);

	}

	public DateSetListener endDateListener = new DateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endDialogDate(year, monthOfYear, dayOfMonth);

		}
	};

	/**
	 * The end-date counterpart of startDialogDate: stores the pick in the end fields, writes the
	 * end label and moves the standalone picker.
	 */
	private void endDialogDate(int year, int monthOfYear, int dayOfMonth) {
		month2 = monthOfYear;
		day2 = dayOfMonth;
		year2 = year;
		Calendar c = Calendar.getInstance();

		c.set(Calendar.YEAR, year2);
		c.set(Calendar.MONTH, month2);
		c.set(Calendar.DAY_OF_MONTH, day2);

		String bdDate = DateFormatter.format(AppUtils.formatDate(c));

		endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
		endDateText.setSaveFromParentEnabled(false);
		endDateText.setSaveEnabled(true);
		endDateText.setText(bdDate);

		datePicker.init(year, monthOfYear, dayOfMonth, null);

	}

	/**
	 * Returns an empty string when both labels parse as dd/MM/yyyy and the end is not before the
	 * start. The same day passes, since before is strict; a start on the 5th and an end on the 4th
	 * gives dateError. A blank label gives please_enter_date. A parse failure gives dateError.
	 */
	public String validateDates() {
		String errorText = "";
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

		Calendar cl = Calendar.getInstance();
		Calendar cl2 = Calendar.getInstance();
		Date date1 = new Date();
		Date date2 = new Date();
		try {
			if (startDateText.getText().toString().equals("")
					|| endDateText
							.getText().toString().equals("")) {
				errorText = getString(R.string.please_enter_date);
				return errorText;
			}

			// SimpleDateFormat is lenient by default, so a day 31 in February rolls into March
			// instead of failing.
			date1 = simpleDateFormat.parse(startDateText.getText()
					.toString());
			cl.setTime(simpleDateFormat.parse(endDateText.getText()
					.toString()));

			cl2.setTime(date1);
			if (cl.before(cl2)) {
				errorText = getString(R.string.dateError);
			}
			return errorText;
		} catch (ParseException e) {
			errorText = getString(R.string.dateError);
			e.printStackTrace();
			return errorText;
		}

	}

	/**
	 * Reacts to a date label gaining text: it enables submit and puts the border drawable on the
	 * container's parent. Blank text changes nothing.
	 */
	public class DateTextWatcher implements TextWatcher
		{
		public CustomEditTextView editText;
		public CustomTextView textView;
		public LinearLayout container;

			public DateTextWatcher(CustomTextView textView, LinearLayout container) {
				this.textView = textView;
				this.container = container;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as blank.
				if (s.toString().trim().length() > 0) {
					if (container == null) {
						editText.setBackground(getResources().getDrawable(
								R.drawable.salary_year_border));
					} else {
						((ViewGroup) container.getParent()).setBackground(getResources()
								.getDrawable(R.drawable.salary_year_border));
					}
					submitButton.setEnabled(true);
				}
			}

		}


	/**
	 * Id 100 builds the start dialog and id 150 the end dialog; any other id returns null. Each
	 * dialog opens on the date its label shows, or on today when the label is empty. Calendar
	 * months are zero-based, matching what DatePicker expects.
	 */
	public DialogFragment createDatePicker(int id) {
		Calendar calendar = Calendar.getInstance();
		switch (id) {
			case 100:
				if (!startDateText.getText().toString().equals("")) {
					calendar.setTime(AppUtils.parseDate(startDateText.getText()
							.toString()));
				}

				return new DatePickerFragment(getActivity(),
						startDateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));

			case 150:
				if (!endDateText.getText().toString().equals("")) {
					calendar.setTime(AppUtils.parseDate(endDateText.getText()
							.toString()));
				}

				return new DatePickerFragment(getActivity(),
						endDateListener, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));

			default:
				return null;

		}
	}

	/**
	 * Each call builds a fresh adapter and expand listener from requestItems; a null or empty list
	 * hides the list and shows the no-data text. Any exception while binding shows the
	 * unknownError dialog.
	 */
	public final void showRequests() {
		try {
			requestsList.setVisibility(View.VISIBLE);
			if (requestItems != null && requestItems.size() > 0) {
				requestsList.setVisibility(View.VISIBLE);
				final RequestsExpandableAdapter2 requestsAdapter = new RequestsExpandableAdapter2(
						requestItems, getActivity());

				requestsList.setAdapter(requestsAdapter);


				requestsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						int groupCount = requestsAdapter.getGroupCount();
						for (int i=0; i<groupCount; i++) {
							if (i!=groupPosition) {
								requestsList.collapseGroup(i);
							}
						}
					}
				});
				// The five-row height is applied only when the layout resources mark the screen as
				// landscape.
				if (getActivity().getResources().getBoolean(R.bool.is_landscape)) {
					fitListHeight(requestsAdapter, requestsList);
				}
				noDataText.setVisibility(View.GONE);
			}else{
				requestsList.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			errorDialog = new MessageDialog(getActivity(),
					getString(R.string.unknownError), 12);
			errorDialog.show(getChildFragmentManager(), "pop");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Same behaviour as the list's anonymous touch listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Disallow the touch request for parent scroll on touch of child view
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

}
