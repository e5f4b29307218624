/*
 * Full-screen, transparent dialog with an integer dialogType that picks, in onCreate, the layout
 * and which buttons are wired, and picks, in onClick, what the no button does to the host
 * activity. Its text comes from a string resource id when that is nonzero, else from the message
 * string. Types 7 and 8 show a month-only or year-only picker by hiding parts of a DatePicker
 * through reflection. The no button may finish the host, open LoginActivity, show or pop a
 * fragment, or re-enable a submit button, and every click closes the dialog.
 */
package com.fenrevan.android.mename.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.FinanicalSheet.SalarySlipDetailsActivity;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.businessTrip.BusinessTripActivity2;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.fenrevan.android.mename.ui.LoginActivity;
import com.fenrevan.android.mename.ui.ResetPasswordActivity;
import com.fenrevan.android.mename.ui.SplashScreen;
import com.fenrevan.android.mename.ui.SplashScreenALJ;
import com.fenrevan.android.mename.ui.SplashScreenMenaMe;

import java.lang.reflect.Field;

import app.util2.Logger;

public class MessageDialog2 extends Dialog implements OnClickListener {

	/**
	 * The host; several types cast it to Activity or BaseActivityHome, so it is expected to be the
	 * showing activity.
	 */
	public Context context;
	/**
	 * When nonzero, this takes precedence over message in the setup methods.
	 */
	public int messageRes;
	public String message = "";
    public ImageButton yesButton;
	public ImageButton noButton;
	public int dialogType;
	/**
	 * When true, the no button on any of the three splash screens only closes the dialog.
	 */
	public boolean dismissOnSplash = false;
	public String tag = "CustomDialogView";

	public MessageDialog2(Context context, int messageRes, int dialogType) {
		super(context);
		this.context = context;
		this.messageRes = messageRes;
		this.dialogType = dialogType;
	}

	public MessageDialog2(Context context, String message, int dialogType2) {
		super(context);
		this.context = context;
		this.message = message;
		this.dialogType = dialogType2;
	}

	/**
	 * With neither a text nor a resource, the message view shows the empty default string.
	 */
	public MessageDialog2(Context context, int dialogType2) {
		super(context);
		this.context = context;
		this.dialogType = dialogType2;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setMonthButton) {

			// Reads the picker only to log it, the month for type 7 and otherwise the year;
			// nothing is passed back.
			DatePicker monthDatePiker = (DatePicker) findViewById(R.id.monthDatePicker);
			if (dialogType == 7)
				Logger.info(tag, "Examplecorp_2017 date " + monthDatePiker.getMonth());
			else
				Logger.info(tag, "Examplecorp_2017 date " + monthDatePiker.getYear());

			dismiss();
		} else if (id == R.id.noButton) {

		    // Types 15 and 3 close the dialog and finish the host at once, skipping everything
		    // below.
		    if(dialogType==15||dialogType==3){
				dismiss();
				((Activity)context).finish();
				return;
			}
			// The host is matched by its runtime class name; for the three short names listed, the
			// submit button is re-enabled and control goes on to the switch.
			String parentClass=context.getClass().getName();
			if (parentClass.equals("ze.f"))
			{
				((Activity) context).findViewById(R.id.submitButton).setEnabled(true);
			}
			else if (parentClass.equals("jf.e"))
			{
				((Activity) context).findViewById(R.id.submitButton).setEnabled(true);
			}else if(parentClass.equals("nf.h")){
				((Activity) context).findViewById(R.id.submitButton).setEnabled(true);
			}
			else {
				// On a splash screen with dismissOnSplash set, only the dialog closes.
				if ((parentClass.equals(SplashScreen.class.getName())||parentClass.equals(SplashScreenMenaMe.class.getName())||parentClass.equals(SplashScreenALJ.class.getName())) && dismissOnSplash) {
					dismiss();
					return;
				}
				if (null != message) {
					// A type 9 dialog on SplashScreen finishes the splash. On SplashScreen
					// otherwise, or anywhere when the text equals the wrong-credentials string,
					// LoginActivity is opened with a logout extra and the host is finished.
					if (parentClass.equals(SplashScreen.class.getName()) && dialogType == 9)
					{
						dismiss();
						((Activity) context).finish();
						return;
					}
					else if (parentClass.equals(SplashScreen.class.getName())
						|| message.equals(context.getString(R.string.wrong_username_or_password))) {
					Intent intent = new Intent(context.getApplicationContext(), LoginActivity.class);
					intent.putExtra("logout", "logout");
					this.context.startActivity(intent);
					this.dismiss();
					((Activity) context).finish();
					return;
				    }

				}

			}

			// Host-specific follow-up, reached only if none of the returns above fired.
			switch (dialogType) {
			case 4:
				Logger.info(tag, " MenaMeConstants.dialog_success_with_show_fragment  ");
				if(context instanceof BaseActivityHome){
				 ( (BaseActivityHome) context).showMenuFragment(0);
				}
				break;
			// REORDER_TO_FRONT brings an existing LoginActivity forward instead of stacking a new
			// one; the host is finished only when it is an Activity.
			case 11:
				 
				Logger.info(tag, " MenaMeConstants.dialog_success_with_show_loginpage  ");
				Intent intent = new Intent(context, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
				if(context instanceof Activity){
				((Activity)context).finish();}
				break;
			case 3:
				Logger.info(tag, " dialogType   " + dialogType);
				Logger.info(tag, " parentActivity.finish();   ");
				Logger.info(tag, " parentActivity.finish() parentActivity class  " + parentClass);
				if(parentClass.equals("jf.e")) {
					((BaseActivityHome) context).showMenuFragment(0);
				}else if(context instanceof BusinessTripActivity2) {
					((Activity)context).finish();
				}else if(context instanceof ResetPasswordActivity){
					((Activity)context).finish();
				}else if(context instanceof BaseActivityHome) {
					((BaseActivityHome) context).getSupportFragmentManager().popBackStack();
				}else {
					try {
						((CustomTextView)((Activity) context).findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
					}catch (Exception ex){

					}

				}
				break;
			// Casts without a check, so the host must be a BaseActivityHome.
			case 14:
				((BaseActivityHome)context).getSupportFragmentManager().popBackStack();
				break;
			case 2:
				if(context instanceof SalarySlipDetailsActivity){
					((SalarySlipDetailsActivity) context).finish();
				}
				break;
			// Same unchecked cast as type 14; shows the menu fragment at index 0.
			case 10:

				Logger.info(tag, " MenaMeConstants.dialog_error_with_show_fragment  ");
				((BaseActivityHome) context).showMenuFragment(0);
				break;
			// Pops the fragment back stack only when the host is a BaseActivityHome.
			case 9:

				Logger.info(tag, " MenaMeConstants.dialog_error_with_finish  ");
					if (context instanceof BaseActivityHome) {
						((BaseActivityHome) context).getSupportFragmentManager().popBackStack();
					}
				break;
			default:
				dismiss();
				break;


			}
		} else if (id == R.id.yesButton) {
			Logger.info(tag, " CustomDialogView R.id.yesButton  ");
		}
		// Every path that did not return ends here, so the yes button, which only logs, also
		// closes the dialog.
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Must run before setContentView, which the switch below calls; with the transparent
		// full-size window, the layout draws its own frame.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Back presses and outside touches do not close it; only the wired buttons do.
		setCancelable(false);
		// the dialog type decides the layout and its buttons
		switch (dialogType) {
		// Two-button layouts wire yes and no; one-button layouts wire only no.
		case 1:
			setContentView(R.layout.dialog_two_buttons_layout);
			setupTwoButtons();
			break;
		case 3:
		case 4:
		case 11:
		case 12:
		case 14:
			setContentView(R.layout.dialog_success_layout);
			setupOneButton();
			break;
		case 2:
		case 15:
		case 10:
			setContentView(R.layout.dialog_one_button_layout);
			setupOneButton();
			break;
		case 9:
			setContentView(R.layout.dialog_one_button_layout);
			setupOneButton();
			break;
		case 6:

			setContentView(R.layout.dialog_logout_layout);

			setupTwoButtons();

			break;
		// The no-connection dialog keeps full width but wraps its height, overriding the
		// full-screen size set above.
		case 5:
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			Window window = getWindow();
			params.copyFrom(window.getAttributes());
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			setContentView(R.layout.dialog_no_connection_layout);

			setupOneButton();
			break;
		// Month-only picker: the set and cancel buttons both go to onClick, where setMonthButton
		// logs and noButton takes the no path for type 7.
		case 7:
			setContentView(R.layout.dialog_datepicker_layout);
			CustomButtonView setButton = (CustomButtonView) findViewById(R.id.setMonthButton);
			CustomButtonView cancelButton = (CustomButtonView) findViewById(R.id.noButton);
			setButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			DatePicker dp = (DatePicker) findViewById(R.id.monthDatePicker);
			// Hide the year, calendar and day views so only the month can be picked.
			try {
				// Only fields declared on the picker's delegate (or on the picker itself when it
				// has none) are seen. If none of the names match, every part of the picker stays visible.
				Object owner = pickerFieldOwner(dp);
				Field f[] = owner.getClass().getDeclaredFields();
				for (Field field : f) {
					if (field.getName().equals("mYearPicker")
							|| field.getName().equals("mYearSpinner") || field.getName().equals("mCalendarView")|| field.getName().equals("mDaySpinner")) {
						field.setAccessible(true);
						Object yearPicker = new Object();
						yearPicker = field.get(owner);
						((View) yearPicker).setVisibility(View.GONE);
					}
				}
			} catch (SecurityException e) {
				// A failure is only logged, and the picker then shows all its parts.
				Logger.info("ERROR", e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.info("ERROR", e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.info("ERROR", e.getMessage());
			}
			break;
		// Year-only picker: same as type 7, except the month spinner is hidden instead of the
		// year.
		case 8:
			setContentView(R.layout.dialog_datepicker_layout);
			CustomButtonView setButton2 = (CustomButtonView) findViewById(R.id.setMonthButton);
			CustomButtonView cancelButton2 = (CustomButtonView) findViewById(R.id.noButton);
			setButton2.setOnClickListener(this);
			cancelButton2.setOnClickListener(this);
			DatePicker dp2 = (DatePicker) findViewById(R.id.monthDatePicker);
			// Hide the month, calendar and day views so only the year can be picked.
			try {
				Object owner2 = pickerFieldOwner(dp2);
				Field f[] = owner2.getClass().getDeclaredFields();
				for (Field field : f) {
					if (field.getName().equals("mYearPicker")
							|| field.getName().equals("mMonthSpinner") || field.getName().equals("mCalendarView")|| field.getName().equals("mDaySpinner")) {
						field.setAccessible(true);
						Object yearPicker = new Object();
						yearPicker = field.get(owner2);
						((View) yearPicker).setVisibility(View.GONE);
					}
				}
			} catch (SecurityException e) {
				Logger.info("ERROR", e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.info("ERROR", e.getMessage());
			} catch (IllegalAccessException e) {
				Logger.info("ERROR", e.getMessage());
			}

			break;

		case 13:
			setContentView(R.layout.dialog_one_button_blue);
			setupOneButton();
			break;
		// Other types set no layout and wire no buttons.
		default:
			break;

		}
	}

	/**
	 * Returns the object holding the picker's child views: its delegate when present, else the picker.
	 */
	private static Object pickerFieldOwner(DatePicker dp) throws IllegalAccessException {
		try {
			Field d = DatePicker.class.getDeclaredField("mDelegate");
			d.setAccessible(true);
			Object delegate = d.get(dp);
			return delegate != null ? delegate : dp;
		} catch (NoSuchFieldException e) {
			return dp;
		}
	}

	public final void setupOneButton() {
		TextView messageTextView = (TextView) findViewById(R.id.messageTxt);
		// A resource id of 0 means none was given, so the message string is shown.
		if (messageRes != 0)
			messageTextView.setText(messageRes);
		else
			messageTextView.setText(message);
		// In one-button layouts the single button has the noButton id, so each such dialog closes
		// through the no path.
		noButton = (ImageButton) findViewById(R.id.noButton);
		noButton.setOnClickListener(this);
	}

	public final void setupTwoButtons() {
		// The layout's message view must be a CustomTextView and both buttons ImageButtons, or the
		// casts fail.
		CustomTextView messageTextView = (CustomTextView) findViewById(R.id.messageTxt);
		if (messageRes != 0)
			messageTextView.setText(messageRes);
		else
			messageTextView.setText(message);
		yesButton = (ImageButton) findViewById(R.id.yesButton);
		noButton = (ImageButton) findViewById(R.id.noButton);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}
}
