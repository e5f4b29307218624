/*
 * Shows one employee's details as a card in a dialog. It takes the EmployeeTeam from the
 * "Employee" argument and keeps it across recreation through the saved-state bundle. onCreateView
 * reads session settings and login values from LocalStore, fills the text views, formats the
 * service period and appraisal, wires the close, full-profile, dial and e-mail actions, then loads
 * the photo with Picasso. onActivityCreated runs after the view exists, so it sizes the window and
 * may swap in the saved employee, which the click listeners read only when tapped.
 */
package app.employee.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomCircularImageColorFilterBasic;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import app.dictionary.LanguageManager;

import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;

public class EmployeeCardDialog extends DialogFragment {

	/**
	 * Held as a field so the Picasso success callback can reach the view after onCreateView has
	 * returned.
	 */
	public CustomCircularImageColorFilterBasic userImage;
	/**
	 * Only written to the debug log in the shown code; stays 1 unless something outside sets it.
	 */
	public int managerFlag = 1;
	public UserLogin userLogin;
	public EmployeeTeam employee;

    /**
     * Filled from the LocalStore session maps in onCreateView; each stays null when its map is
     * null or lacks the key, since HashMap.get returns null there.
     */
    public String companyCode, branchCode, employeeCode, employeePassword;
    public String urlSettings, sharedKey;
    public LocalStore sessionManager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so on recreation the saved employee replaces the copy read from
        // the arguments; on a first show the bundle is null and the argument copy stays.
        if(savedInstanceState != null){
            employee = (EmployeeTeam) savedInstanceState.getSerializable("Employee");
        }

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(requireDialog().getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is a share of the screen: 80% in landscape, 95% in portrait. For example, a 1080
		// px wide portrait screen gives (int)(1080*0.95) = 1026 px, while the height wraps the
		// content because lp.height is WRAP_CONTENT.
		int width = (int)(getResources().getDisplayMetrics().widthPixels*0.8);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = (int)(getResources().getDisplayMetrics().widthPixels*0.95);
		}
		requireDialog().getWindow().setLayout(width, lp.height);
		requireDialog().setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.popup_card, container, false);

		// Requested here, before the dialog's content is set, because window features cannot be
		// added once the content exists.
		requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // getArguments() must be non-null and hold a Serializable EmployeeTeam under "Employee";
        // every later step and listener dereferences employee.
        employee = (EmployeeTeam) getArguments().getSerializable("Employee");

        sessionManager = new LocalStore(getActivity());
        // get settings from session
        HashMap<String, String> settingValues = sessionManager.getSettingsValues();
        if (settingValues != null) {
            companyCode = settingValues.get("companyCode");
            branchCode = settingValues.get("branchCode");
            urlSettings = settingValues.get("urlSettings");
            sharedKey = settingValues.get("sharedKey");
        }
        // get Login values from session
        HashMap<String, String> loginValues = sessionManager.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }


        getActivity().getSharedPreferences("Colors", Context.MODE_PRIVATE);

        // Theme colour for the full-profile button text.
        int color = AppUtils.getThemeColor(getActivity(),true);

		LinearLayout reportContainer = (LinearLayout) view
				.findViewById(R.id.reportContainer);

		LinearLayout appraisalContainer = (LinearLayout) view
				.findViewById(R.id.appraisalContainer);


		DisabledTextView employeeNameTv = (DisabledTextView) view
				.findViewById(R.id.employee_name);

		DisabledTextView positionTv = (DisabledTextView) view
				.findViewById(R.id.emp_Position);

		CustomDisableTextViewBasic idTv = (CustomDisableTextViewBasic) view
				.findViewById(R.id.emp_id);

		DisabledTextView officeTv = (DisabledTextView) view
				.findViewById(R.id.emp_office);

		DisabledTextView reportsToTv = (DisabledTextView) view
				.findViewById(R.id.reports_to);

		DisabledTextView depTv = (DisabledTextView) view
				.findViewById(R.id.emp_departement);

		DisabledTextView serviceTv = (DisabledTextView) view
				.findViewById(R.id.service_period_value);

		DisabledTextView appraisalTv = (DisabledTextView) view
				.findViewById(R.id.appraisalvalue);

		ImageView positionDrawable = (ImageView) view
				.findViewById(R.id.emp_position_drawable);

		TextView percentageTv = (DisabledTextView) view
				.findViewById(R.id.percentage);

		Button fullProfileBt = (Button) view.findViewById(R.id.fullProfile);
		fullProfileBt.setTextColor(color);
        if (AppUtils.isEnglishLanguage())
            fullProfileBt.setTypeface(Typeface.createFromAsset(
                    getActivity().getAssets(), "Proxima Nova Bold.ttf"));

            else
                fullProfileBt.setTypeface(Typeface.createFromAsset(
                        getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
		// Hands the current employee field to the host activity, then closes the dialog; the cast
		// throws if the host is not a BaseActivityHome.
		fullProfileBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivityHome) getActivity())
						.showEmployeeDetail(employee);
				dismiss();
			}
		});

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.container);
		ll.setVisibility(View.VISIBLE);
		fullProfileBt.setVisibility(View.VISIBLE);

		// any failure here skips the rest of the card setup
		try {
			employeeNameTv.setText(employee.getEmployeeName());
			positionTv.setText(employee.getPosition());
			idTv.setText("ID# " + employee.getEmployeeID());
			officeTv.setText(employee.getOffice());
			reportsToTv.setText(employee.getReportTo());

            if (AppUtils.isEnglishLanguageWithContext(getActivity()))
                employeeNameTv.setTypeface(Typeface.createFromAsset(
                        getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            else
                employeeNameTv.setTypeface(Typeface.createFromAsset(
                        getActivity().getAssets(), "BahijBadiya-Bold.ttf"));

			// The office row hides only when the trimmed office is empty; a null office throws
			// here and ends the setup through the outer catch.
			if (employee.getOffice().trim().equals("")) {
				officeTv.setVisibility(View.GONE);
			}

			// The reports-to row hides for a blank value or the literal "0".
			if (employee.getReportTo().trim().equals("")
					|| employee.getReportTo().trim().equals("0")) {
				reportContainer.setVisibility(View.GONE);
			}

			depTv.setText(employee.getDepartment());

		// Has its own catch, so a malformed service period leaves the service text at its layout
		// default without hiding anything else. A value with no space fails at index 1 and lands
		// there.
		try {
			// the service period holds two "label:value" parts split by a space
			String servicePeriod = employee.getServicePeriod();
			String servicePeriodArray[] = servicePeriod.split(" ");

			String months = servicePeriodArray[0];
			// Keeps the text after the first ':'; with no ':', indexOf returns -1 and the whole
			// part is kept.
			months = months.substring(months.indexOf(':') + 1);

			String days = servicePeriodArray[1];
			days = days.substring(days.indexOf(':') + 1);

			// Drops the leading zero for display: "00" becomes "0" and "05" becomes "5" through
			// replace, which removes every '0' in the string. A value like "12" is left as is, and
			// an empty part throws at charAt into this block's catch. For example, "a:05 b:10"
			// gives months "5" and days "10", shown as "5.10".
			if (months.equals("00")) {
				months = "0";
			} else if (months.charAt(0) == '0') {
				months = months.replace("0", "");
			}

			if (days.equals("00")) {
				days = "0";
			} else if (days.charAt(0) == '0') {
				days = days.replace("0", "");
			}

			servicePeriod = months + "." + days;
			serviceTv.setText(servicePeriod);

		} catch (Exception ex) {

		}

		// Has its own catch: any failure in this block, such as a null show-percentage flag, null
		// HR flag or null userLogin, hides the whole appraisal row.
		try {
			String appraisal = employee.getAppraisal();
            userLogin = AppUtils.getUserLogin(getActivity());

			/* percentage status */
			if (employee.getShowpercentage().equals("0")) {
				percentageTv.setVisibility(View.GONE);
			}

			// The raw appraisal is shown before trimming; the trimmed form below only decides
			// whether the row stays visible.
			appraisalTv.setText(appraisal);

			if (appraisal != null) {
				// Strips trailing zeros and then a bare trailing point: "4.50" becomes "4.5", and
				// "4.00" becomes "4." and then "4". Values with no '.' are skipped, so "100" keeps
				// its zeros.
				if (appraisal.contains(".")) {
					appraisal = appraisal.replaceAll("0*$", "").replaceAll(
							"\\.$", "");
				}

			} else {
				// A null appraisal counts as "0", which keeps the row visible unless the HR flag
				// below hides it.
				appraisal = "0";
			}

			if (appraisal.trim().equals("") || appraisal.trim().equals("-")) {
				appraisalContainer.setVisibility(View.GONE);
			}

			// HR modules flag "0" hides the row whatever the appraisal value.
			if (userLogin.getHR_Modules_Active_Flag().equals("0"))
				appraisalContainer.setVisibility(View.GONE);

		} catch (Exception e) {
			appraisalContainer.setVisibility(View.GONE);
		}

		final ImageView closeButton = (ImageView) view
				.findViewById(R.id.close);

		// Attach the on click listener to the button
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ImageView callEmployee = (ImageView) view
				.findViewById(R.id.call);

		ImageView emailEmployee = (ImageView) view
				.findViewById(R.id.email);
		
		callEmployee.setVisibility(View.VISIBLE);
		
		emailEmployee.setVisibility(View.VISIBLE);
		
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call; a
		// blank trimmed mobile shows a translated toast instead.
		callEmployee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile = employee.getMobile().trim();

				if (!mobile.equals("")) {

					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + mobile));
					startActivity(intent);

				} else {

                    String unavailableMobile = LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_unavaible_mobile_number),
                            getResources().getString(R.string.unavaible_mobile_number));
					Toast.makeText(getActivity(),
							unavailableMobile,
							Toast.LENGTH_SHORT).show();

				}

			}
		});

		emailEmployee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String email = employee.getEmail().trim();

				// "" or "-" counts as no e-mail. Any other value must pass AppUtils.isValidEmail
				// before a send intent starts; otherwise an invalid-email toast shows.
				if (email.equals("") || email.equals("-")) {
                    String unavailableEmail = LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_unavaible_email),
                            getResources().getString(R.string.unavaible_email));

					Toast.makeText(
							getActivity(),
                            unavailableEmail,
							Toast.LENGTH_SHORT).show();
				} else {


					if (AppUtils.isValidEmail(email)) {
						// ACTION_SEND with type text/plain and the address in EXTRA_EMAIL, which
						// takes a String array, lets the user choose a mail app; the subject and
						// body start empty.
						Intent email_intent = new Intent(
								Intent.ACTION_SEND);
						email_intent.setType("text/plain");
						email_intent.putExtra(Intent.EXTRA_EMAIL,
								new String[]{email});
						email_intent.putExtra(
								Intent.EXTRA_SUBJECT, "");
						email_intent.putExtra(
								Intent.EXTRA_TEXT, "");
						startActivity(email_intent);
					} else {
                        String invalidEmail = LanguageManager.getInstance().translate(
                                getResources().getString(R.string.dic_invalid_email),
                                getResources().getString(R.string.invalid_email));
						Toast.makeText(
								getActivity(),
								invalidEmail,
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		// Position text is forced black and its icon hidden, whatever the theme colour.
		positionTv.setTextColor(Color.BLACK);
		positionDrawable.setVisibility(View.GONE);

		userImage = (CustomCircularImageColorFilterBasic) view
				.findViewById(R.id.userImage);

		// The photo URL is the session urlSettings value joined to the employee's image path. The
		// placeholder and error drawables are both chosen by getSex(): R.drawable.male for "1",
		// R.drawable.cardfe otherwise.
		Picasso.get()
				.load(sessionManager.getSettingsValues().get("urlSettings") + employee.getImage())
				.fit().centerCrop()
				.placeholder(employee.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe)
				.error(employee.getSex().equals("1") ? R.drawable.male : R.drawable.cardfe).into(userImage, new ImageLoadCallback() {
					@Override
					public void onError(Exception e) {

					}

					@Override
					public void onSuccess() {
						// The colour filter is cleared only once a real photo has loaded; on error
						// the fallback drawable keeps the view's existing filter.
						userImage.setColorFilter(Color.TRANSPARENT);

					}


				});

		// On the normal path the view returns from inside the try, so the log line below runs only
		// after the outer catch has swallowed an exception.
		return view;

		} catch (Exception e) {
		}

		Logger.debug("manager", "" + managerFlag);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves the employee for onActivityCreated to restore; this bundle entry needs
        // EmployeeTeam to be Serializable.
        outState.putSerializable("Employee", employee);
	}
}
