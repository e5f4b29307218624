/*
 * Shows an AlertDialog holding a CustomDatePicker, with a title that spells out the picked date in
 * full and is rebuilt on every date change. The constructor formats the first title, adds the set
 * and cancel buttons and registers itself as the picker's change listener. onDateChanged and
 * onRestoreInstanceState both go through updateTitle. Pressing the set button hands the picker's
 * year, zero-based month and day to the DateSetListener. The picker's date survives recreation
 * through the year, month and day keys of the saved state, and show styles both buttons once they
 * exist.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrevan.android.mename.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util2.AppUtils;
import app.util2.Logger;

public class DatePickerCallbacks extends AlertDialog implements DialogInterface.OnClickListener, OnDateChangedListener {

	public String tag = "CustomDatePickerDialog";
	public Context context;
	public CustomDatePicker datePicker;
	  /**
	   * Initial date as given to the constructor, with a zero-based month; later picks are read
	   * from the picker, not kept here.
	   */
	  public int year;
	  public int month;
	  public int day;
	 
	/**
	 * Reused by every updateTitle call; only year, month and day are set, so the time fields keep
	 * the value from creation.
	 */
	public final Calendar calendar;
	public final DateFormat dateFormat;

	/**
	 * May be null, in which case the set button only closes the dialog.
	 */
	public final DateSetListener listener;

	/**
	 * @param context parent.
	 * @param callBack how parent is notified.
	 * @param year the initial year
	 * @param monthOfYear the initial month of the year
	 * @param dayOfMonth the initial day of the month
	 */


	public DatePickerCallbacks(Context context, DateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {

	  // Uses the app's gray dialog theme.
	  this(context, R.style.AppTheme_Gray, callBack, year, monthOfYear, dayOfMonth);
		this.context = context;
	}

	public DatePickerCallbacks(Context context, int theme, DateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		 
		  super(context, theme);
		  this.context = context;

		  listener = callBack;
		  this.year = year;
		  this.month = monthOfYear;
		  this.day = dayOfMonth;

		  // FULL style includes the weekday and month names. An English device display language
		  // gets US English names, and any other gets Arabic names for Jordan, which updateTitle
		  // then rewrites to match the user's choice.
		  dateFormat = DateFormat.getDateInstance(DateFormat.FULL,Locale.getDefault().getDisplayLanguage().equals("English")?new Locale("en", "US"):new Locale("ar", "JO"));

		  calendar = Calendar.getInstance();
		  // The first title comes from the constructor's date, before the picker view exists.
		  updateTitle(this.year, this.month, this.day);

		  // The positive button routes to onClick here; the negative one has no listener, so
		  // pressing it just closes the dialog, as AlertDialog buttons do.
		  setButton(BUTTON_POSITIVE, context.getText(R.string.date_time_set), this);
		  setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);

		  LayoutInflater li = LayoutInflater.from(context);

			  // Inflated with no parent, so the root's layout parameters are not applied; the
			  // layout must contain a CustomDatePicker with id datePicker, or the cast or the init
			  // call fails.
			  View customDateView = li.inflate(R.layout.mycustomedate, null);
			  customDateView.setBackgroundColor(Color.TRANSPARENT);
			  setView(customDateView);

			  // The init call below registers this dialog as the change listener, so each change
			  // in the picker calls onDateChanged.
			  datePicker = (CustomDatePicker) customDateView.findViewById(R.id.datePicker);
			  datePicker.setBackgroundColor(Color.TRANSPARENT);




		  // initialize state
		  datePicker.init(this.year, this.month, this.day, this);
		 }
 
	public CustomDatePicker getDatePicker() {
	  return datePicker;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
	  updateTitle(year, month, day);
	}

	/**
	 * month is zero-based as in Calendar.MONTH, so 0 is the first month. The formatted date is
	 * then rewritten by plain substring replacement: arrays at the same index name the same month,
	 * day or digit, with both day lists starting at Saturday, so each loop swaps one whole set of
	 * names for the matching set.
	 */
	public final void updateTitle(int year, int month, int day) {
	  calendar.set(Calendar.YEAR, year);
	  calendar.set(Calendar.MONTH, month);
	  calendar.set(Calendar.DAY_OF_MONTH, day);
	  String date = dateFormat.format(calendar.getTime());
	  String[] arabicmonths = { "كانون الثاني","شباط ","آذار", "نيسان", "أيار", "حزيران", "تموز", "آب", "أيلول", " تشرين الأول", "تشرين الثاني", "كانون الأول" };
	  String[] arabicmonths2= { "يناير","فبراير", "مارس", "إبريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر","أكتوبر", "نوفمبر", "ديسمبر" };
	  String[] latinemonths = { "January","February","March", "April", "May", "June", "July", "August","September", "October", "November", "December"};
	  String[] englishdays = { "Saturday","Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday" };
		String[] arabicdays = { "السبت","الأحد", "الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة" };
		 
		String[] arabicNumbers={"٠","١","٢","٣","٤","٥","٦","٧","٨","٩"};
		String[] latinNumbers={"0","1","2","3","4","5","6","7","8","9"};
		 
		String currentlanguage=Locale.getDefault().getDisplayLanguage();

		// English: month names from either Arabic list, Arabic day names and Arabic-Indic digits
		// are all turned into their Latin forms.
		if(currentlanguage.equals("English")){

			int monthscount2=0;
			for (int i=0;i<12;i++)
			{


				date=date.replace(arabicmonths2[i],latinemonths[monthscount2]);

				monthscount2++;
			}
			monthscount2=0;
			for (int i=0;i<12;i++)
			{
				date=date.replace(arabicmonths[i],latinemonths[monthscount2]);
				monthscount2++;
			}
			monthscount2=0;
			for (int i=0;i<7;i++)
			{
				date=date.replace(arabicdays[i],englishdays[monthscount2]);
				monthscount2++;
			}
			monthscount2=0;
			for (int i=0;i<10;i++)
			{
				date=date.replace(arabicNumbers[i],latinNumbers[monthscount2]);
				monthscount2++;
			}
			setTitle(date);
		}
		else
		{
			// Otherwise a stored preference decides which Arabic month names are shown; it must
			// read exactly "true" to pick the first list.
			boolean isArabicMonthEnabled=AppUtils.getArabicMonth(context).equals("true");
			if (isArabicMonthEnabled){
				Logger.verbose("FN-LANG","isArabicMonthEnabled "+isArabicMonthEnabled);
				int monthscount=0;
				for (int i=0;i<12;i++)
				{
					// Latin month names and English day names become Arabic, and Latin digits
					// become Arabic-Indic.
					date=date.replace(latinemonths[i],arabicmonths[monthscount]);
					monthscount++;
				}monthscount=0;
				for (int i=0;i<12;i++)
				{
					date=date.replace(latinemonths[i],arabicmonths[monthscount]);
					monthscount++;
				}
				monthscount=0;
				for (int i=0;i<7;i++)
				{
					date=date.replace(englishdays[i],arabicdays[monthscount]);
					monthscount++;
				}
				monthscount=0;
				for (int i=0;i<10;i++)
				{
					date=date.replace(latinNumbers[i],arabicNumbers[monthscount]);
					monthscount++;
				}
				setTitle(date);
			}
			else
			{

				Logger.debug("FN-LANG","isArabicMonthEnabled "+isArabicMonthEnabled);
				int monthscount=0;
				for (int i=0;i<12;i++)
				{
					// Names from the first Arabic list or in English become the second list's
					// names, days become Arabic and digits are forced to Latin.
					date=date.replace(arabicmonths[i],arabicmonths2[monthscount]);
					monthscount++;
				}monthscount=0;
				for (int i=0;i<12;i++)
				{
					date=date.replace(latinemonths[i],arabicmonths2[monthscount]);
					monthscount++;
				}monthscount=0;
				for (int i=0;i<7;i++)
				{
					date=date.replace(englishdays[i],arabicdays[monthscount]);
					monthscount++;
				}
				monthscount=0;
				for (int i=0;i<10;i++)
				{
					date=date.replace(arabicNumbers[i],latinNumbers[monthscount]);
					monthscount++;
				}
				setTitle(date);
			}



		}
	  
	  
	}

	/**
	 * Called with the picker's date when the set button is pressed; the month is zero-based.
	 */
	public static interface DateSetListener {

	  void onDateSet(DatePicker view, int year, int month, int day);
	}

	/**
	 * The same listener under the name some screens use; it can be passed wherever a
	 * DateSetListener is taken.
	 */
	public static interface OnDateSetListener extends DateSetListener {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	  // clearFocus commits any value still being edited in a picker field before the three getters
	  // read it.
	  if(listener!=null){
	    
	    datePicker.clearFocus();
	    listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(),
	      datePicker.getDayOfMonth());
	  }

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		 
	  super.onRestoreInstanceState(savedInstanceState);
	  // Keys must match onSaveInstanceState, and a missing key reads as 0; the picker is
	  // re-initialised with this dialog as its listener and the title redrawn to match.
	  int year = savedInstanceState.getInt("year");
	  int month = savedInstanceState.getInt("month");
	  int day = savedInstanceState.getInt("day");
	  datePicker.init(year, month, day, this);
	  updateTitle(year, month, day);
	}
	
	@Override
	public Bundle onSaveInstanceState() {
	 
	  Bundle state = super.onSaveInstanceState();
	  // Saves the picker's current date, not the constructor's fields, so a change made before
	  // recreation is kept.
	  state.putInt("year", datePicker.getYear());
	  state.putInt("month", datePicker.getMonth());
	  state.putInt("day", datePicker.getDayOfMonth());
	  return state;
	}

	@Override
	public void show() {
		 
		// getButton only returns the buttons once the dialog has been shown, so the styling must
		// follow super.show().
		super.show();
		int customcolor = AppUtils.getThemeColor(context,true);
		TextView okTextView=DatePickerCallbacks.this.getButton(BUTTON_POSITIVE);
		okTextView.setTextColor(customcolor);
		// The integer resource is taken as a size in scaled pixels, the unit setTextSize(float)
		// uses.
		okTextView.setTextSize(context.getResources().getInteger(R.integer.set_date_size));
		TextView cancelTextView=DatePickerCallbacks.this.getButton(BUTTON_NEGATIVE);
		cancelTextView.setTextColor(customcolor);
		cancelTextView.setTextSize(context.getResources().getInteger(R.integer.set_date_size));
	}
}
