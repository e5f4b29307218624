/*
 * Collects a start and end date for a report, checks the range and passes it to the hosting home
 * activity. Both fields open on today's date. Tapping a field row opens a date-picker child
 * fragment, whose listener writes the chosen date back into that field and then calls
 * validateDateRange to enable or disable submit. Submitting checks for empty fields, an end before
 * the start, a working connection and, for the attendance caller, a span of at most seven days,
 * and shows a message popup on each failure. Field text is saved to the instance bundle under its
 * own keys and restored from it, so a recreated dialog keeps its dates.
 */
package app.attendance;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;

public class AttendanceDateRangeDialog extends DialogFragment {

    /**
     * The message popup shown most recently; while it is visible, submit clicks do nothing, so
     * repeated taps cannot stack messages.
     */
    public MessageDialog activePopup;
    public CustomButtonView submitButton;
    public CustomTextView startDateText;
    public CustomTextView endDateText;
    public CustomDatePicker datePicker;
    /**
     * Set false at the start of a submit and back to true on every path that returns with a
     * message or finds no connection; the successful path dismisses without resetting it.
     */
    public boolean dismissAllowed = true;
    /**
     * The last picked parts of each date as the picker reports them, with the month zero-based;
     * the pickers themselves open on the field text, not on these values.
     */
    public int startYear;
    public int startMonth;
    public int startDay;
    public int endYear;
    public int endMonth;
    public int endDay;

    /**
     * Seeds the picked-date fields; each onDateSet call overwrites the start or end group.
     */
    public AttendanceDateRangeDialog() {
        startYear = 2013;
        startMonth = 1;
        startDay = 1;
        endMonth = 1;
        endDay = 1;
    }


    /**
     * Parses both field texts with the pattern dd/MM/yyyy and enables submit only when the end is
     * on or after the start. A start on the 10th and an end on the 9th disables it, and equal
     * dates enable it. Text that does not parse, including an empty field, disables it.
     */
    public void validateDateRange() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Calendar cal1 = Calendar.getInstance();

        Calendar cal2 = Calendar.getInstance();

        Date currentDate = new Date();

        Date selectedDate = new Date();
        try {

            selectedDate = formatter.parse(startDateText.getText()
                    .toString());

            currentDate = formatter.parse(endDateText.getText().toString());

            cal2.setTime(currentDate);
            cal1.setTime(selectedDate);
            // before is strict, so an end equal to the start counts as valid.
            if (cal2.before(cal1)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }

        } catch (ParseException e) {
            submitButton.setEnabled(false);
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs only on recreation and after onCreateView has already set both fields to today, so
        // the saved texts replace those defaults. Submit is then enabled exactly when both
        // restored texts are non-empty.
        if (savedInstanceState != null) {

            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            if ((startDateText.getText().length() != 0) && (endDateText.getText().length() != 0)) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
        // Copies the current window attributes so that only width and height change: full screen
        // width, with height wrapped to the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View promotionForm = inflater.inflate(R.layout.popup_date_history_attendance, container, false);
        // A standalone picker that the listeners update with init to mirror the last choice; this
        // method does not attach it to the inflated view.
        datePicker = new CustomDatePicker(getActivity());
        // Removes the dialog's title bar. Window features must be requested before the dialog's
        // content view is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {

            final LinearLayout startLayout = (LinearLayout) promotionForm.findViewById(R.id.startDateLinearLayout);
            startDateText = (CustomTextView) promotionForm.findViewById(R.id.start_dateTxt);
            // With save-from-parent off, the hierarchy's own state pass does not restore these
            // texts; the fragment restores them itself from its bundle keys.
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            endDateText = (CustomTextView) promotionForm.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            // Both fields start at today's date, formatted by the shared helpers, which gives a
            // valid one-day range.
            final String crDate = DateFormatter.format(AppUtils.formatDate(calendar));
            startDateText.setText(crDate);
            endDateText.setText(crDate);

            startLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Id 100 selects the start picker in createDatePickerDialog. The tag lets the
                    // picker be found again after recreation.
                    DialogFragment newFragment = createDatePickerDialog(100);
                    newFragment.show(getChildFragmentManager(), "startDate");
                }
            });

            final LinearLayout endLayout = (LinearLayout) promotionForm.findViewById(R.id.endDateLinearLayout);
            endLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Id 150 selects the end picker, shown under its own tag.
                    DialogFragment newFragment = createDatePickerDialog(150);
                    newFragment.show(getChildFragmentManager(), "endDate");
                }
            });

            // A picker still open across recreation is found by the tag it was shown with and
            // given this instance's listener. That listener writes into this instance's fields and
            // re-runs validateDateRange.
            if (savedInstanceState != null) {
                DatePickerFragment startDateFramgent = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startDate");
                if (startDateFramgent != null)
                    startDateFramgent.setDateSetListener(startDateListener);
            }

            if (savedInstanceState != null) {

                DatePickerFragment endDateFramgent = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("endDate");
                if (endDateFramgent != null)
                    endDateFramgent.setDateSetListener(endDateListener);
            }

            // The watchers are added after the default texts are set, so those defaults do not
            // trigger them.
            startDateText.addTextChangedListener(new DateTextWatcher(startDateText, startLayout));
            endDateText.addTextChangedListener(new DateTextWatcher(endDateText, endLayout));
            final ImageView close = (ImageView) promotionForm.findViewById(R.id.close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            submitButton = (CustomButtonView) promotionForm.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Boolean showing = false;
                    // A visible message popup makes the whole click a no-op.
                    if (activePopup != null && activePopup.isVisible()) {
                        showing = true;
                    }
                    if (!showing) {
                        dismissAllowed = false;
                        boolean hasEmptyDate = false;
                        // Each empty field's parent container gets the error background and each
                        // filled one gets the normal border. Both fields are therefore marked in
                        // one pass before any return.
                        if (startDateText.getText().length() == 0) {
                            ((ViewGroup) startLayout.getParent()).setBackground(AppUtils.getErrorBackground(getActivity()));
                            hasEmptyDate = true;
                        } else {
                            ((ViewGroup) startLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        if (endDateText.getText().length() == 0) {
                            ((ViewGroup) endLayout.getParent()).setBackground(AppUtils.getErrorBackground(getActivity()));
                            hasEmptyDate = true;
                        } else {
                            ((ViewGroup) endLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }
                        // Any empty field disables submit and shows the required-fields message.
                        // Typing into a field later re-enables submit through DateTextWatcher.
                        if (hasEmptyDate) {
                            submitButton.setEnabled(false);
                            activePopup = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            activePopup.show(getChildFragmentManager(), "pop");
                            dismissAllowed = true;
                            return;
                        }

                        Calendar now = Calendar.getInstance();
                        now.setTime(new Date());

                        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                        Calendar cal1 = Calendar.getInstance();

                        Calendar cal2 = Calendar.getInstance();

                        Date currentDate = new Date();

                        Date selectedDate = new Date();
                        try {

                            selectedDate = formatter.parse(startDateText.getText()
                                    .toString());

                            currentDate = formatter.parse(endDateText.getText().toString());

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Here cal1 holds the end and cal2 the start, the reverse of the naming in
                        // validateDateRange.
                        cal1.setTime(currentDate);
                        cal2.setTime(selectedDate);
                        // The comparison is strict, so an end equal to the start passes. An end
                        // earlier than the start disables submit and shows the date error.
                        if (cal1.before(cal2)) {
                            submitButton.setEnabled(false);
                            activePopup = new MessageDialog(getActivity(), R.string.dateError, 2);
                            activePopup.show(getChildFragmentManager(), "pop");
                            dismissAllowed = true;
                            return;
                        }


                        // A true result from the helper keeps the dialog open with submit
                        // disabled, and no report is opened.
                        if (!AppUtils.showNoInternetDialog(getActivity())) {

                            String instruction = "";

                            // Only arguments with fragment set to attendance get the seven-day
                            // limit and the report launch. A null arguments bundle skips straight
                            // to dismiss.
                            if (getArguments() != null && (getArguments()).getString("fragment").equals("attendance")) {
                                // Both dates parse to local midnight, so the difference is a whole
                                // number of days, give or take a daylight-saving hour. A start on
                                // the 1st and an end on the 8th gives 7 and is accepted; an end on
                                // the 9th gives 8 and is rejected. That allows at most eight
                                // calendar days inclusive. The count is rounded to the nearest day,
                                // so a daylight-saving change does not alter it.
                                long diff = cal1.getTimeInMillis() - cal2.getTimeInMillis();
                                long dayCount = Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
                                if (dayCount > 7) {
                                    submitButton.setEnabled(false);
                                    instruction = getResources().getString(R.string.dic_DateBetween7Days);
                                    instruction = LanguageManager.getInstance().translate(instruction,
                                            getResources().getString(R.string.DateBetween7Days));
                                    activePopup = new MessageDialog(getActivity(),
                                            instruction, 2);
                                    activePopup.show(getChildFragmentManager(), "pop");
                                    dismissAllowed = true;
                                    return;
                                }
                                ((BaseActivityHome) getActivity()).showReportFragment(5, startDateText.getText().toString(), endDateText.getText().toString());
                            }
                            // Closes the dialog after every submit that passes the connection
                            // check and every check above it.
                            dismiss();
                        } else {
                            dismissAllowed = true;
                            submitButton.setEnabled(false);
                        }

                    }
                }
            });
        } catch (Exception e) {
            // An exception while wiring the views is printed, and the partly wired view is still
            // returned.
            e.printStackTrace();
        }

        return promotionForm;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onActivityCreated reads back.
        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("end_dateTxt", endDateText.getText().toString());
    }

    /**
     * Created as a field initialiser, so it already exists when onCreateView re-attaches it to a
     * restored picker.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;

            // Starts from the current instant and replaces only the year, the zero-based month and
            // the day, so the time of day stays the current one.
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, startYear);
            calendar.set(Calendar.MONTH, startMonth);
            calendar.set(Calendar.DAY_OF_MONTH, startDay);
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            startDateText.setText(DateFormatter.format(AppUtils.formatDate(calendar)));
            // Passes a null listener, so updating the mirror picker triggers nothing.
            datePicker.init(year, monthOfYear, dayOfMonth, null);
            // Runs after setText, so the check sees the new text. The watcher has just enabled
            // submit, and this call may disable it again.
            validateDateRange();
        }
    };

    /**
     * The end-field counterpart of startDateListener, following the same order: store the parts,
     * set the text, mirror the picker and validate.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, endYear);
            calendar.set(Calendar.MONTH, endMonth);
            calendar.set(Calendar.DAY_OF_MONTH, endDay);

            final String crDate = DateFormatter.format(AppUtils.formatDate(calendar));
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(crDate);
            datePicker.init(year, monthOfYear, dayOfMonth, null);
            validateDateRange();
        }
    };

    /**
     * Returns a picker for id 100 (start field) or 150 (end field), set to open on that field's
     * date. Any other id returns null, so callers must pass one of these two values.
     */
    public DialogFragment createDatePickerDialog(int id) {
        Calendar c = Calendar.getInstance();
        switch (id) {

            case 100:
                // An empty field leaves c at the current date, so the picker opens on today.
                if (!startDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(startDateText.getText().toString()));
                }

                return new DatePickerFragment(getActivity(), startDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            case 150:
                if (!endDateText.getText().toString().equals("")) {
                    c.setTime(AppUtils.parseDate(endDateText.getText().toString()));
                }
                return new DatePickerFragment(getActivity(), endDateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            default:
                break;
        }
        return null;
    }

    /**
     * Restores the normal border on a field's parent container and enables submit once the field
     * holds non-blank text.
     */
    public class DateTextWatcher implements TextWatcher {

        public CustomTextView dateText;
        public CustomEditTextView inputField;
        public LinearLayout containerLayout;

        public DateTextWatcher(CustomTextView dateText, LinearLayout layout) {
            this.dateText = dateText;
            this.containerLayout = layout;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text made only of whitespace counts as empty. Clearing a field does not disable
            // submit here.
            if (editable.toString().trim().length() > 0) {
                if (containerLayout == null)
                    inputField.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                else
                    ((ViewGroup) containerLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                submitButton.setEnabled(true);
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

}
