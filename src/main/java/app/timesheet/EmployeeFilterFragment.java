/*
 * Shows a dialog for picking one employee from a filterable list and a start/end date range, then
 * passes the choice to the host activity. onCreateView builds the views, sets both dates to today
 * and loads the employee list from the arguments. onActivityCreated then replaces those defaults
 * with any saved state and widens the window. Date pickers write back through two listeners that
 * call validateDates, and FieldWatcher clears a field's error border and refilters the list as
 * text arrives. The submit listener checks for empty fields, date order, connectivity and, for the
 * attendance caller, a seven-day limit before calling the activity and dismissing.
 */
package app.timesheet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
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
import java.util.concurrent.TimeUnit;

import app.adapter.EmployeeTeamAdapter;
import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;

public class EmployeeFilterFragment extends DialogFragment implements ListView.OnTouchListener {
    private View rootView;
    private CustomDatePicker datePicker;
    private CustomTextView startDateText, endDateText;
    /**
     * Last date chosen in each picker, written only by the date listeners; months use the
     * zero-based Calendar.MONTH numbering that the DatePicker reports.
     */
    private int startYear = 2018, startMonth = 1, startDay = 1, endYear, endMonth = 1, endDay = 1;
    /**
     * Cleared at the start of a submit and set back whenever the submit stops to show a message or
     * the network check fails.
     */
    boolean ready = true;
    /**
     * Last message dialog shown; while it is still visible, further submit clicks are ignored so
     * messages do not stack.
     */
    MessageDialog popupDialog;
    private CustomButtonView submitButton;

    /**
     * List of EmployeeTeam items from the arguments or saved state; it backs the adapter and is
     * saved again in onSaveInstanceState.
     */
    ArrayList employeeTeams;
    EmployeeTeamAdapter employeeAdapter;
    CustomEditTextView2 employeeSearch;
    ListView employeeListView;
    /**
     * Null until a list row is tapped and cleared again whenever the employee area is toggled; a
     * null value makes submit mark the search field as required.
     */
    EmployeeTeam selectedEmployee;
    LinearLayout employeeLayout;
    private View.OnClickListener createStartDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Id 100 selects the start branch in createDatePicker; the tag lets onCreateView find
            // this picker after recreation and reattach startDateListener.
            createDatePicker(100).show(getChildFragmentManager(), "startDate");
        }
    };
    private View.OnClickListener createEndDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Id 150 selects the end branch; the tag "endDate" is looked up again on restore.
            createDatePicker(150).show(getChildFragmentManager(), "endDate");
        }
    };
    private DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Stores the picked date, formats it through a Calendar for display, and keeps the
            // shared datePicker on the same date before rechecking the range.
            startYear = year;
            startMonth = month;
            startDay = day;
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.YEAR, startYear);
            cal.set(Calendar.MONTH, startMonth);
            cal.set(Calendar.DAY_OF_MONTH, startDay);
            // The field opts out of the parent hierarchy's automatic state save; its text is
            // carried instead by the explicit bundle keys in onSaveInstanceState.
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            startDateText.setText(DateFormatter.localize(AppUtils.formatDate(cal)));
            datePicker.init(year, month, day, null);

            validateDates();

        }
    };
    private DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Mirrors startDateListener for the end field.
            endYear = year;
            endMonth = month;
            endDay = day;
            Calendar cal = Calendar.getInstance();

            cal.set(Calendar.YEAR, endYear);
            cal.set(Calendar.MONTH, endMonth);
            cal.set(Calendar.DAY_OF_MONTH, endDay);

            String dateStr = DateFormatter.localize(AppUtils.formatDate(cal));
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(dateStr);
            datePicker.init(year, month, day, null);


            validateDates();

        }
    };
    private View.OnClickListener saveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A visible popup means the user has not closed the previous message yet, so the whole
            // click is ignored.
            Boolean isVisible = false;
            if (popupDialog != null && popupDialog.isVisible()) {
                isVisible = true;
            }

            if (!isVisible) {
                ready = false;
                // All three checks run even after one fails, so every empty field gets the error
                // border in one pass and the filled ones are reset to the normal border.
                boolean hasEmpty = false;
                if (selectedEmployee == null) {
                    ((ViewGroup) employeeSearch.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    hasEmpty = true;
                } else {


                    ((ViewGroup) employeeSearch.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                }

                // The border goes on the parent of each date row layout, the same view handed to
                // that field's FieldWatcher.
                if (startDateText.getText().length() == 0) {
                    ((ViewGroup) ((LinearLayout) rootView.findViewById(R.id.startDateLinearLayout)).getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    hasEmpty = true;
                } else {

                    ((ViewGroup) ((LinearLayout) rootView.findViewById(R.id.startDateLinearLayout)).getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                }
                if (endDateText.getText().length() == 0) {
                    ((ViewGroup) ((LinearLayout) rootView.findViewById(R.id.endDateLinearLayout)).getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    hasEmpty = true;
                } else {

                    ((ViewGroup) ((LinearLayout) rootView.findViewById(R.id.endDateLinearLayout)).getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                if (hasEmpty) {
                    // Stays disabled until FieldWatcher sees non-blank text in a field.
                    submitButton.setEnabled(false);
                    popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                    ready = true;

                } else {
                    Calendar date = Calendar.getInstance();
                    date.setTime(new Date());

                    // Both texts are parsed with this pattern; on ParseException only the stack
                    // trace is printed and the comparison still runs.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    Calendar endCal = Calendar.getInstance();

                    Calendar startCal = Calendar.getInstance();
                    Date dateSpecified = new Date();
                    Date dateSpecified2 = new Date();
                    try {
                        dateSpecified = dateFormat.parse(startDateText.getText().toString());
                        dateSpecified2 = dateFormat.parse(endDateText.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    endCal.setTime(dateSpecified2);
                    startCal.setTime(dateSpecified);


                    // before is strict, so equal dates pass; only an end earlier than the start is
                    // rejected, and the button stays enabled so the user can correct and resubmit.
                    if (endCal.before(startCal)) {
                        submitButton.setEnabled(true);
                        popupDialog = new MessageDialog(getActivity(), R.string.dateError, 2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                        ready = true;


                    } else {
                        // When showNoInternetDialog returns true, the dialog stays open with the
                        // button enabled so the user can retry.
                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            ready = true;
                            submitButton.setEnabled(true);
                        } else {

                            // Only the attendance caller gets the range limit and the activity
                            // callback; any other fragment value falls through to dismiss without
                            // calling the activity.
                            if (getArguments() != null && getArguments().getString("fragment").equals("attendance")) {


                                //milliseconds
                                long different = endCal.getTimeInMillis() - startCal.getTimeInMillis();

                                // toDays truncates, so the limit counts whole 24-hour spans:
                                // 01/03/2020 to 08/03/2020 gives 7 and passes, 01/03/2020 to
                                // 09/03/2020 gives 8 and is rejected.
                                long daysDifference = TimeUnit.MILLISECONDS.toDays(different);

                                if (daysDifference > 7) {
                                    submitButton.setEnabled(false);
                                    String language = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_DateBetween7Days), getResources().getString(R.string.DateBetween7Days));
                                    popupDialog = new MessageDialog(getActivity(), language, 2);
                                    popupDialog.show(getChildFragmentManager(), "pop");
                                    ready = true;
                                    // Returning skips dismiss, so the dialog stays open for a new
                                    // range.
                                    return;

                                } else {


                                    ((BaseActivityHome) getActivity()).showDateFilterFragment(0, selectedEmployee, startDateText.getText().toString(), endDateText.getText().toString());

                                }
                            }
                            // Reached on every path that passed the checks, so the dialog closes
                            // after the activity callback, or directly for callers other than
                            // attendance.
                            dismiss();


                        }
                    }
                }
            }

        }
    };

    public EmployeeFilterFragment() {
    }

    /**
     * Sets submit from the two date texts: it is enabled when both parse or either is empty, and
     * disabled when either fails to parse. Date order does not change the result here; that check
     * happens on submit.
     */
    public void validateDates() {
        if (!startDateText.getText().toString().equals("") && !endDateText.getText().toString().equals("")) {
            Calendar date = Calendar.getInstance();
            date.setTime(new Date());

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            Calendar endCal = Calendar.getInstance();

            Calendar startCal = Calendar.getInstance();
            Date dateSpecified = new Date();
            Date dateSpecified2 = new Date();
            try {
                dateSpecified = dateFormat.parse(startDateText.getText().toString());
                dateSpecified2 = dateFormat.parse(endDateText.getText().toString());


                endCal.setTime(dateSpecified2);
                startCal.setTime(dateSpecified);
                if (endCal.before(startCal)) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(true);

                }
            } catch (ParseException e) {

                submitButton.setEnabled(false);
                e.printStackTrace();
            }


        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already set both dates to today, so restored texts replace those
        // defaults here, and validateDates then sets the button for the restored values.
        if (savedInstanceState != null) {
            startDateText.setText(savedInstanceState.getString("start_dateTxt"));

            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            employeeSearch.setText(savedInstanceState.getString("searchEmployee"));

            validateDates();


            // The adapter rebuilt from the saved list replaces the one made from the arguments,
            // and the list height is recomputed for it.
            if (savedInstanceState.containsKey("employeeTeamList")) {
                employeeTeams = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("employeeTeamList");

                employeeAdapter = new EmployeeTeamAdapter(employeeTeams, getActivity(), EmployeeFilterFragment.this);
                employeeListView.setAdapter(employeeAdapter);
                adjustListHeight();
            }
            // If no selection was saved, selectedEmployee stays null even when the restored search
            // text shows a name.
            if (savedInstanceState.containsKey("employeeTeam")) {
                selectedEmployee = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");


            }


        }
        // Copies the current window attributes so only the size changes: the dialog spans the
        // screen width and wraps its content height.
        android.view.WindowManager // Set the dimensions
                .LayoutParams params = new android.view.WindowManager.LayoutParams();

        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.popup_date_employee, container, false);
        employeeSearch = rootView.findViewById(R.id.searchEmployee);
        // Search starts disabled; it is enabled only while the list is open, through the employee
        // layout click.
        employeeSearch.setEnabled(false);
        employeeSearch.addTextChangedListener(new EmployeeFilterFragment.FieldWatcher(employeeSearch, (LinearLayout) employeeSearch.getParent()));
        employeeListView = rootView.findViewById(R.id.employeeListView);
        // See onTouch: keeps the list scrollable inside scrolling parents.
        employeeListView.setOnTouchListener(this);
        employeeLayout = rootView.findViewById(R.id.employeeLinearLayout);

        employeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (employeeAdapter != null) {

                    // Tapping the employee area toggles the list and the search field together.
                    // Either way the text and selection are cleared and the filter is reset with
                    // an empty query, because FieldWatcher ignores blank text and would not
                    // refilter on its own.
                    if (employeeListView.getVisibility() == View.GONE) {
                        employeeListView.setVisibility(View.VISIBLE);
                        employeeSearch.setEnabled(true);


                    } else {

                        employeeListView.setVisibility(View.GONE);


                        employeeSearch.setEnabled(false);
                    }
                    employeeSearch.setText("");
                    selectedEmployee = null;
                    employeeAdapter.getFilter().filter(employeeSearch.getText().toString());
                    adjustListHeight();

                }
                // Runs even when the adapter is null.
                AppUtils.hideKeyboard(getActivity());

            }
        });
        // Tapping the dialog background closes the keyboard and the list and disables search, but
        // leaves the current selection as it is.
        View view = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context mContext = employeeSearch.getContext();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(employeeSearch.getWindowToken(), 0);
                }
                employeeListView.setVisibility(View.GONE);


                employeeSearch.setEnabled(false);
            }
        });
        // Kept on the last picked date by the date listeners, through init with a null listener.
        datePicker = new CustomDatePicker(getActivity());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getArguments() != null)
            if (getArguments().containsKey("employeeTeamList")) {
                employeeTeams = ((ArrayList<EmployeeTeam>) getArguments().getSerializable("employeeTeamList"));

            }
        employeeAdapter = new EmployeeTeamAdapter(employeeTeams, getActivity(), EmployeeFilterFragment.this);
        employeeListView.setAdapter(employeeAdapter);
        employeeListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selecting a row fills the search field with the name and closes the list; that
                // setText also fires FieldWatcher, which refilters by the name and re-enables
                // submit.
                selectedEmployee = (EmployeeTeam) employeeAdapter.getItem(position);
                employeeSearch.setText(selectedEmployee.getEmployeeName());
                employeeListView.setVisibility(View.GONE);


                employeeSearch.setEnabled(false);


            }
        });

        adjustListHeight();

        // Any exception while wiring the date fields and buttons is printed, and the partly wired
        // view is still returned.
        try {

            LinearLayout startDateLinearLayout = rootView.findViewById(R.id.startDateLinearLayout);

            startDateText = rootView.findViewById(R.id.start_dateTxt);

            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            // Both fields default to today, formatted and localized the same way as picked dates.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            String dateStr = DateFormatter.localize(AppUtils.formatDate(cal));
            startDateText.setText(dateStr);
            startDateLinearLayout.setOnClickListener(createStartDate);
            LinearLayout endDateLinearLayout = rootView.findViewById(R.id.endDateLinearLayout);
            endDateText = rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(DateFormatter.localize(AppUtils.formatDate(cal)));
            endDateLinearLayout.setOnClickListener(createEndDate);
            // After recreation the child pickers come back without their listener, so they are
            // found by tag and reattached.
            if (savedInstanceState != null) {
                DatePickerFragment startDatePickerFragment = (DatePickerFragment) getChildFragmentManager()
                        .findFragmentByTag("startDate");

                if (startDatePickerFragment != null)

                    startDatePickerFragment.setDateSetListener(startDateListener);
            }

            if (savedInstanceState != null) {
                DatePickerFragment endDatePickerFragment = (DatePickerFragment) getChildFragmentManager()
                        .findFragmentByTag("endDate");

                if (endDatePickerFragment != null)

                    endDatePickerFragment.setDateSetListener(endDateListener);
            }

            // Each watcher gets the row's outer layout, the same view whose background submit
            // changes for errors.
            startDateText.addTextChangedListener(new EmployeeFilterFragment.FieldWatcher(startDateText, (LinearLayout) startDateLinearLayout.getParent()));
            endDateText.addTextChangedListener(new EmployeeFilterFragment.FieldWatcher(endDateText, (LinearLayout) endDateLinearLayout.getParent()));

            ImageView imgView = rootView.findViewById(R.id.close);

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            submitButton = rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(saveButtonListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read back in onActivityCreated; the list and the selection are
        // stored only when not null, which is why restore checks containsKey.
        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("end_dateTxt", endDateText.getText().toString());
        outState.putString("searchEmployee", employeeSearch.getText().toString());
        if (employeeTeams != null)
            outState.putSerializable("employeeTeamList", employeeTeams);
        if (selectedEmployee != null)
            outState.putSerializable("employeeTeam", selectedEmployee);


    }

    /**
     * Builds a picker seeded with the date already in the matching field, or today when that field
     * is empty; any id other than 100 or 150 returns null.
     */
    public DialogFragment createDatePicker(int id) {
        DialogFragment picker = null;
        Calendar c = Calendar.getInstance();
        switch (id) {
            case 100:
                if (!startDateText.getText().toString().equals("")) {
                    // AppUtils.parseDate reads the displayed text back into a Date for the
                    // picker's initial values.
                    c.setTime(AppUtils.parseDate(startDateText.getText().toString()));
                }
                picker = new DatePickerFragment(
                        getActivity(),
                        startDateListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                );

                break;
            case 150:
                if (!endDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(endDateText.getText().toString()));
                }
                picker = new DatePickerFragment(
                        getActivity(),
                        endDateListener,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                );

                break;
        }

        return picker;
    }

    /**
     * Sizes the list to show at most five rows, taking every row to be as tall as the first: 3
     * rows of 48 px give 144, and 7 rows give 5 × 48 = 240 with the rest scrolling.
     */
    public void adjustListHeight() {

        // Any exception is swallowed, leaving the previous height in place.
        try {

            int items = employeeAdapter.getCount();
            // Only the first row is inflated and measured with unspecified specs; with no items
            // nothing is measured and the height becomes 0.
            View listItem = employeeAdapter.getCount()>0?employeeAdapter.getView(0,null,employeeListView):null;
            if (items!=0)listItem.measure(0, 0);
            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();
            switch (items) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    params.height = items * (listItem.getMeasuredHeight());
                    break;
                default:
                    params.height = (listItem.getMeasuredHeight()) * 5;


            }


            employeeListView.setLayoutParams(params);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops parent views from intercepting the gesture so the list scrolls itself; returning
        // false still lets the list handle the event as usual.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Each field gets its own watcher; the constructor used decides whether searchText is set, and
     * only then does typing refilter the list.
     */
    class FieldWatcher implements TextWatcher {
        private CustomTextView dateText;
        private CustomEditTextView2 searchText;

        public FieldWatcher(CustomTextView field, LinearLayout parent) {
            dateText = field;
            parentLayout = parent;
        }

        public FieldWatcher(CustomEditTextView2 field, LinearLayout parent) {
            searchText = field;
            parentLayout = parent;
        }

        private LinearLayout parentLayout;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable text) {

            // Blank or whitespace-only text does nothing, so clearing a field neither restores its
            // border nor touches the button.
            if (text.toString().trim().length() > 0) {
                if (searchText!=null)
                {
                    // Filters by employeeSearch's current text rather than the Editable passed in;
                    // for the search watcher both come from the same field.
                    employeeAdapter.getFilter().filter(employeeSearch.getText().toString());
                    adjustListHeight();
                }

                // Any non-blank entry clears the error border and re-enables submit, undoing the
                // state left by a failed submit.
                parentLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                submitButton.setEnabled(true);

            }

        }
    }


}
