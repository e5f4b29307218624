/*
 * A dialog that collects a date range, a grouping (employee, department or section) and a training
 * type, then asks the host activity to show training-cost statistics for them. onCreateView
 * inflates the layout, builds both selectable lists and fills both date fields with today.
 * onActivityCreated then restores any saved texts and tags and sizes the window. Tapping a field's
 * layout toggles its dropdown list or opens a child DatePickerFragment whose listener writes the
 * chosen date back into the field. Submit checks that all four fields are filled and that the end
 * date is not before the start date, then hands the values to the activity and dismisses.
 */
package app.trainingcost;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.adapter.LeaveActionAdapter;
import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;

/**
 * Implements OnTouchListener so that both dropdown lists can keep their own scroll gestures inside
 * the scrolling dialog body.
 */
public class CostTrainingDialog extends DialogFragment implements OnTouchListener {

    public CustomTextView startDateText;
    public CustomTextView endDateText;
    public boolean canSubmit = true;
    public CustomTextView groupText;
    public ListView trainingTypeListView, groupListView;
    public CustomDatePicker datePicker;

    /**
     * Raw lists of JSONItem; an item's index equals its row position in the matching ListView,
     * which the item click handlers rely on.
     */
    public ArrayList groupItems, trainingTypeItems;
    public String internalName, localName, internationalName, employeeName, departmentName, sectionName;
    public LinearLayout groupLayout, trainingTypeLayout;
    public CustomTextView trainingTypeText;
    public View rootView;
    public MessageDialog messageDialog;
    /**
     * Last values delivered by the date pickers. Months are zero-based, as DatePicker and
     * Calendar.MONTH both use them.
     */
    public int startDay = 1;
    public int startMonth = 1;
    public int startYear = 2013;
    public int endDay = 1;
    public int endMonth = 1;
    public int endYear;

    public CustomButtonView submitButton;
    /**
     * Shows the given dropdown if it was hidden and hides it if it was shown, always closing the
     * other list so only one is open at a time.
     */
    public void toggleList(View v) {

        // Read before both lists are hidden; otherwise an open list would always read as GONE and
        // could never be closed by a second tap.
        int visibility =  v.getVisibility();
        groupListView.setVisibility(View.GONE);
        trainingTypeListView.setVisibility(View.GONE);
        if (visibility == View.VISIBLE)
            v.setVisibility(View.GONE);
        else
            v.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Runs after onCreateView has already put today's date into both fields, so saved values
        // overwrite those defaults. The keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            String startDatetxt = savedInstanceState.getString("start_dateTxt");
            startDateText.setText(startDatetxt);

            String endDateTxt = savedInstanceState.getString("end_dateTxt");
            endDateText.setText(endDateTxt);

            String groupTxt = savedInstanceState.getString("groupTxt");
            groupText.setText(groupTxt);

            String groupTxtTag = savedInstanceState.getString("groupTxtTag");
            groupText.setTag(groupTxtTag);

            String trainingTypetxt = savedInstanceState.getString("training_typeTxt");
            trainingTypeText.setText(trainingTypetxt);

            String trainingTypeTxtTag = savedInstanceState.getString("training_typeTxtTag");
            trainingTypeText.setTag(trainingTypeTxtTag);
        }



        // Only the height (WRAP_CONTENT) from these copied attributes is used below; the width is
        // chosen separately.
        android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow()
                .getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // For example, on a 1920-pixel-wide landscape screen this gives 1632 pixels.
        int dialogWindowWidth =  (int) (getResources().getDisplayMetrics().widthPixels * .85);

        // full width in portrait, 85% of the screen otherwise
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            dialogWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setLayout(dialogWindowWidth, params.height);

        getDialog().setCancelable(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.popup_cost_training, container,
                false);
        // Created in code and never added to the layout; the date listeners call init on it so
        // that it holds the last picked date.
        datePicker = new CustomDatePicker(getActivity());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        internalName = LanguageManager.getInstance().translate(getString(R.string.dic_internal), getString(R.string.internal));
        localName = LanguageManager.getInstance().translate(getString(R.string.dic_local), getString(R.string.local));
        internationalName = LanguageManager.getInstance().translate(getString(R.string.dic_international), getString(R.string.International));

        departmentName = LanguageManager.getInstance().translate(getString(R.string.dic_Department), getString(R.string.Department));
        sectionName = LanguageManager.getInstance().translate(getString(R.string.dic_Section), getString(R.string.Section));
        employeeName = LanguageManager.getInstance().translate(getString(R.string.dic_employee), getString(R.string.employee));

        // Position order sets the keys assigned below: employee gets "1", department "2" and
        // section "3". Likewise internal, local and international get "1" to "3".
        String[] GroupStrings = {employeeName, departmentName, sectionName
        };

        String[] trainingTypeStrings = {internalName, localName, internationalName
        };
        groupItems = new ArrayList();

        for (int i = 0; i < GroupStrings.length; i++) {
            JSONItem item = new JSONItem();
            // The key is a 1-based position string. It is stored as the field's tag on selection
            // and sent to the statistics screen, so reordering these arrays changes the codes that
            // are sent.
            item.setKey(i + 1 + "");
            item.setValue(GroupStrings[i]);
            item.setText(GroupStrings[i]);

            groupItems.add(item);

        }

        trainingTypeItems = new ArrayList();

        for (int i = 0; i < trainingTypeStrings.length; i++) {
            JSONItem item = new JSONItem();
            item.setKey(i + 1 + "");
            item.setValue(trainingTypeStrings[i]);
            item.setText(trainingTypeStrings[i]);

            trainingTypeItems.add(item);

        }

        groupText = rootView.findViewById(R.id.groupTxt);
        // An empty tag, rather than null, lets onSaveInstanceState and submit call toString on it
        // before anything has been picked.
        groupText.setTag("");

        groupListView = rootView.findViewById(R.id.groupListView);
        // See onTouch: this stops the enclosing scroll container from taking vertical drags meant
        // for the list.
        groupListView.setOnTouchListener(this);


        groupLayout = rootView.findViewById(R.id.groupLinearLayout);
        groupLayout.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {

                toggleList(groupListView);

            }
        });

        LeaveActionAdapter adapter = new LeaveActionAdapter(
                groupItems, getActivity(),
                false);
        groupListView.setAdapter(adapter);


        // Fixes the list height to its rows, because a ListView inside a scrolling parent does not
        // size itself to its content.
        adjustListViewHeight(adapter, groupListView);

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                // The visible text and the numeric key are both taken from the item at the tapped
                // position; only the tag reaches the statistics request.
                groupText.setText(((JSONItem) groupItems.get(position)).getText());
                groupText.setTag(((JSONItem) groupItems.get(position)).getKey());

                groupListView.setVisibility(View.GONE);

            }
        });


        trainingTypeText = rootView.findViewById(R.id.training_typeTxt);
        trainingTypeText.setTag("");

        trainingTypeListView = rootView.findViewById(R.id.trainingTypeListView);
        trainingTypeListView.setOnTouchListener(this);


        trainingTypeLayout = rootView.findViewById(R.id.training_typeLinearLayout);
        trainingTypeLayout.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View arg0) {

                toggleList(trainingTypeListView);

            }
        });

        LeaveActionAdapter trainingAdapter = new LeaveActionAdapter(
                trainingTypeItems, getActivity(),
                false);
        trainingTypeListView.setAdapter(trainingAdapter);


        adjustListViewHeight(trainingAdapter, trainingTypeListView);


        View scroll = rootView.findViewById(R.id.scroll);
        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);

        // Tapping empty space in the scroll area hides the keyboard if one is active and closes
        // both dropdowns.
        scroll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) groupText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(groupText.getWindowToken(), 0);
                }

                groupListView.setVisibility(View.GONE);
                trainingTypeListView.setVisibility(View.GONE);


            }
        });
        // Same behaviour as the scroll handler, for taps on the parent view.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) groupText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(groupText.getWindowToken(), 0);
                }

                groupListView.setVisibility(View.GONE);
                trainingTypeListView.setVisibility(View.GONE);


            }
        });


        trainingTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                trainingTypeText.setText(((JSONItem) trainingTypeItems.get(position)).getText());
                trainingTypeText.setTag(((JSONItem) trainingTypeItems.get(position)).getKey());

                trainingTypeListView.setVisibility(View.GONE);

            }
        });


        LinearLayout startDateLayout;
        LinearLayout endDateLayout;

        try {

            startDateLayout = rootView.findViewById(R.id.startDateLinearLayout);

            startDateText = rootView.findViewById(R.id.start_dateTxt);
            // Keeps the date fields out of their parent's automatic view-state saving. Their text
            // comes back through the "start_dateTxt" and "end_dateTxt" bundle entries instead.
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);

            Date today = new Date();

            Calendar cal = Calendar.getInstance();

            cal.setTime(today);

            // Today's date, run through AppUtils.formatDate and then DateFormatter.format, is the
            // default for both fields.
            String dateString = AppUtils.formatDate(cal);

            startDateText.setText(DateFormatter.format(dateString));

            startDateLayout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {


                    // 100 selects the start-date branch in createDatePicker. The "startDate" tag
                    // is also what is looked up after recreation to reattach the listener.
                    DialogFragment dialog = createDatePicker(100);
                    dialog.show(getChildFragmentManager(), "startDate");


                }

            });


            endDateLayout = rootView.findViewById(R.id.endDateLinearLayout);

            endDateText = rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);

            // Reuses the same Calendar, so the end date starts on the same day as the start date;
            // that range passes the end-before-start check.
            dateString = AppUtils.formatDate(cal);

            endDateText.setText(DateFormatter.format(dateString));

            endDateLayout.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {


                    DialogFragment dialog = createDatePicker(150);
                    dialog.show(getChildFragmentManager(), "endDate");


                }

            });


            // reattach the listeners to date pickers restored after recreation
            if (savedInstanceState != null) {
                // A DatePickerFragment restored by the fragment manager does not have this new
                // instance's listener field, so it is set again here. Without this, a date picked
                // after rotation would not reach the field.
                DatePickerFragment startDatePicker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startDate");
                if (startDatePicker != null) {
                    startDatePicker.setDateSetListener(startDateListener);

                }

            }

            if (savedInstanceState != null) {
                DatePickerFragment endDatePicker = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("endDate");
                if (endDatePicker != null) {
                    endDatePicker.setDateSetListener(endDateListener);

                }

            }


            // Each watcher clears its field's error border once text appears. Setting restored
            // text in onActivityCreated triggers them as well.
            startDateText.addTextChangedListener(new CostTrainingDialog.InputWatcher(startDateText, startDateLayout));

            endDateText.addTextChangedListener(new CostTrainingDialog.InputWatcher(endDateText, endDateLayout));

            trainingTypeText.addTextChangedListener(new CostTrainingDialog.InputWatcher(trainingTypeText, trainingTypeLayout));

            groupText.addTextChangedListener(new CostTrainingDialog.InputWatcher(groupText, groupLayout));


            // close the dialog
            ImageView closeView = rootView.findViewById(R.id.close);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            submitButton = rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // While an error message is still showing, further taps on submit do nothing.
                    Boolean hasMesage = false;

                    if (messageDialog != null)
                        hasMesage = messageDialog.isVisible();

                    if (!hasMesage) {
                        canSubmit = false;
                        boolean isRequested = false;
                        // Each empty field gets an error border on its container's parent, and a
                        // filled one gets the normal border back. All four checks run, so every
                        // missing field is marked at once.
                        if (getStartDateText().getText().length() == 0) {
                            ((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                            isRequested = true;
                        } else {
                            ((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (getEndDateText().getText().length() == 0) {
                            ((ViewGroup) endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                            isRequested = true;
                        } else {
                            ((ViewGroup) endDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }


                        if (groupText.getText().toString().length() == 0) {
                            ((ViewGroup) groupText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                            isRequested = true;
                        } else {
                            ((ViewGroup) groupText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (trainingTypeText.getText().toString().length() == 0) {
                            ((ViewGroup) trainingTypeText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));

                            isRequested = true;
                        } else {
                            ((ViewGroup) trainingTypeText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        // Submit stays disabled until an InputWatcher sees text again in one of
                        // the fields.
                        if (isRequested) {
                            getSubmitButton().setEnabled(false);
                            messageDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                            canSubmit = true;

                        } else {
                            Date today = new Date();

                            Calendar cal = Calendar.getInstance();

                            cal.setTime(today);


                            // The field text is parsed as day/month/year. This format is what the
                            // comparison below depends on, independent of how the pickers format
                            // it.
                            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                            java.util.Calendar fromCal = Calendar.getInstance();

                            java.util.Calendar toCal = Calendar.getInstance();

                            Date fromDate = new Date();

                            Date toDate = new Date();

                            try {
                                fromDate = formatter.parse(getStartDateText().getText().toString());
                                toDate = formatter.parse(getEndDateText().getText().toString());

                            } catch (ParseException e) {
                                // On a parse failure the Date objects keep the current time set
                                // when they were created.
                                e.printStackTrace();
                            }

                            // fromCal holds the end date and toCal the start date
                            fromCal.setTime(toDate);
                            toCal.setTime(fromDate);
                            // Calendar.before is strict, so equal start and end dates pass. With
                            // start on day 10 and end on day 9 of the same month, the end is
                            // before the start and the date error is shown.
                            if (fromCal.before(toCal)) {
                                getSubmitButton().setEnabled(false);
                                messageDialog = new MessageDialog(getActivity(), R.string.dateErrorMessage, 2);
                                messageDialog.show(getChildFragmentManager(), "pop");
                                canSubmit = true;

                                return;
                            }

                            ((BaseActivityHome) getActivity()).showStatisticsFragment(2, null, null, getStartDateText().getText().toString(), getEndDateText().getText().toString(), groupText.getTag().toString(), trainingTypeText.getTag().toString());

                            // Reached only for a valid range. The call just above passes the start
                            // and end texts and the two selected keys to the host, which must be a
                            // BaseActivityHome for the cast to succeed.
                            dismiss();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            // Any exception while wiring the date fields and buttons is printed, and the partly
            // set-up view is still returned.
            ex.printStackTrace();
        }


        return rootView;
    }

    /**
     * Receives the start picker's result, stores it in the start fields and writes the formatted
     * date into the start field.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // set selected date into datepicker also
            setStartYear(year);
            setStartMonth(monthOfYear);
            setStartDay(dayOfMonth);

            java.util.Calendar cal = java.util.Calendar.getInstance();
            // Set date
            cal.set(java.util.Calendar.YEAR, getStartYear());
            // Starts from the current time and replaces only year, month and day, so the time of
            // day is the moment the date was picked.
            cal.set(java.util.Calendar.MONTH, getStartMonth());
            cal.set(java.util.Calendar.DAY_OF_MONTH, getStartDay());
            getStartDateText().setSaveFromParentEnabled(false);
            getStartDateText().setSaveEnabled(true);
            getStartDateText().setText(DateFormatter.format(AppUtils.formatDate(cal)));

            // The listener argument is null, so updating the shared picker triggers no callbacks.
            getDatePicker().init(year, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Mirrors startDateListener for the end date, using the end fields and the end text view.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // set selected date into datepicker also
            setEndYear(year);
            setEndMonth(monthOfYear);
            setEndDay(dayOfMonth);

            java.util.Calendar cal = java.util.Calendar.getInstance();
            // Set date
            cal.set(java.util.Calendar.YEAR, getEndYear());
            cal.set(java.util.Calendar.MONTH, getEndMonth());
            cal.set(java.util.Calendar.DAY_OF_MONTH, getEndDay());
            String dateString = AppUtils.formatDate(cal);

            String hijriDate = DateFormatter.format(dateString);

            getEndDateText().setSaveFromParentEnabled(false);
            getEndDateText().setSaveEnabled(true);
            getEndDateText().setText(hijriDate);

            getDatePicker().init(year, monthOfYear, dayOfMonth, null);
        }
    };

    /**
     * Writes the six values that onActivityCreated reads back. Tags are saved with toString, which
     * relies on them having been set to "" or a key in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("start_dateTxt", getStartDateText().getText().toString());
        outState.putString("end_dateTxt", getEndDateText().getText().toString());
        outState.putString("groupTxt", groupText.getText().toString());
        outState.putString("groupTxtTag", groupText.getTag().toString());
        outState.putString("training_typeTxt", trainingTypeText.getText().toString());
        outState.putString("training_typeTxtTag", trainingTypeText.getTag().toString());


    }

    /**
     * Builds a date picker fragment for the start field (id 100) or the end field (id 150),
     * starting from that field's current date. Any other id returns null.
     */
    public DialogFragment createDatePicker(int id) {

        final Calendar c = Calendar.getInstance();


        switch (id) {
            case 100:
                // An empty field leaves the Calendar at today. Otherwise the text is parsed with
                // AppUtils.parseDate so that the picker opens on the shown date.
                if (!getStartDateText().getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(getStartDateText().getText().toString()));

                DialogFragment fragmentStart =
                        new DatePickerFragment(getActivity(),
                                startDateListener,
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
                return fragmentStart;

            case 150:
                if (!getEndDateText().getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(getEndDateText().getText().toString()));

                DialogFragment fragmentEnd =
                        new DatePickerFragment(getActivity(),
                                endDateListener,
                                c.get(Calendar.YEAR),
                                c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
                return fragmentEnd;

        }
        return null;
    }

    // Sizes the list to its items, showing at most five rows
    public void adjustListViewHeight(final LeaveActionAdapter listAdapter, final ListView listView) {

        // Any failure here, such as a list with no layout params yet, is swallowed and the list
        // keeps its current height.
        try {


            int listViewItemsCounts = listAdapter.getCount();

            int numberOfItemsToDisplay = 5;
            int itemPixelHeight = 0;
            View v = null;
            // Only the first row is measured and its height is used for every row. With no items,
            // v stays null, which is fine because case 0 never reads it.
            if (listAdapter.getCount() > 0) {
                v = listAdapter.getView(0, null, listView);
                v.measure(0, 0);
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // For example, a first row of 48 pixels gives 3 × 48 = 144 pixels for three items,
            // while seven items are capped at 5 × 48 = 240 pixels and scroll.
            switch (listViewItemsCounts) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    numberOfItemsToDisplay = listViewItemsCounts;

                    itemPixelHeight = v.getMeasuredHeight();

                    params.height = itemPixelHeight * numberOfItemsToDisplay;
                    break;
                default:
                    numberOfItemsToDisplay = 5;
                    itemPixelHeight = v.getMeasuredHeight();

                    params.height = itemPixelHeight * numberOfItemsToDisplay;
            }


            listView.setLayoutParams(params);
        } catch (Exception ex) {

        }
    }


    public int getStartYear() {
        return startYear;
    }

    /**
     * Each setter returns the value it just assigned.
     */
    public int setStartYear(int startYear) {
        return this.startYear = startYear;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public CustomButtonView getSubmitButton() {
        return submitButton;
    }

    public int setStartMonth(int startMonth) {
        return this.startMonth = startMonth;
    }

    public int getStartDay() {
        return startDay;
    }

    public int setStartDay(int startDay) {
        return this.startDay = startDay;
    }

    public CustomTextView getStartDateText() {
        return startDateText;
    }

    public CustomDatePicker getDatePicker() {
        return datePicker;
    }

    public int getEndYear() {
        return endYear;
    }

    public int setEndYear(int endYear) {
        return this.endYear = endYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public int setEndMonth(int endMonth) {
        return this.endMonth = endMonth;
    }

    public int getEndDay() {
        return endDay;
    }

    public int setEndDay(int endDay) {
        return this.endDay = endDay;
    }

    public CustomTextView getEndDateText() {
        return endDateText;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Asks the list's parent and its ancestors not to intercept this gesture, so the list
        // scrolls instead of the dialog.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false lets the list still process the event itself for scrolling and item
        // clicks.
        return false;
    }

    /**
     * Clears the error border of a field and re-enables the submit button once the field has text.
     */
    public class InputWatcher implements TextWatcher {

        public CustomTextView textView;
        public LinearLayout parentLayout;

        public InputWatcher(CustomTextView textView, LinearLayout parentLayout) {
            this.textView = textView;
            this.parentLayout = parentLayout;
        }

        public void afterTextChanged(Editable s) {

            String inputValue = s.toString();

            // Whitespace-only text counts as empty, so the border and button stay as they are.
            // Only a field with real text restores the normal border and re-enables submit.
            if (inputValue.trim().length() > 0) {
                ((ViewGroup) parentLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                getSubmitButton().setEnabled(true);

            }
        }

        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

    }

}
