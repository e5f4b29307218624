/*
 * Lets a user change their password and, once the server accepts it, updates the stored
 * credentials. onCreateView loads the user, settings and login values from LocalStore and wires
 * the submit button. The button checks the three fields locally (all filled, old password equal to
 * the stored one, new equal to confirm, no ampersand) before building a query with both passwords
 * encrypted by TextCipher. requestPasswordChange encrypts that query with a random key and sends
 * it through Retrofit. On status 1 it clears the user's change-password flag, saves the user and
 * login values, refreshes the fingerprint credentials if enabled, and opens the first menu
 * fragment. A user who must change the password has the sliding menu locked until a change
 * succeeds.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.HashMap;

import org.json.JSONObject;

import app.network2.ApiClient;
import app.dictionary.LanguageManager;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordFragment extends BaseListFragment
{
	/**
	 * Static, so the user loaded here is reachable through the class. onResponse changes and saves
	 * this same object.
	 */
	public static UserLogin loggedUser;
	/**
	 * The typed values are set on each submit. storedPassword starts as the saved login password
	 * and may be replaced by its TextCipher decryption before the comparison.
	 */
	public String typedOldPassword, newPassword, confirmPassword, loginStates, employeeCode,
			companyCode, branchCode, urlSettings, sharedKey, storedPassword;
	/**
	 * Boxed and read from default preferences on each submit. It says whether the stored password
	 * is held encrypted.
	 */
	public Boolean changePasswordVersion;
	public SharedPreferences preferences;
	public LocalStore session;
	public HashMap employeeData;
	public ImageView loadingImage;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Logger
				.info("", "Northwind 2019 onConfigurationChanged");
		// Any configuration change finishes and restarts the host activity with its own intent,
		// without animation, so the form is rebuilt and typed text is lost.
		Intent i = getActivity().getIntent();
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		getActivity().finish();
		startActivity(i);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_change_password_layout, container, false);
		final DisabledTextView headerTxt = (DisabledTextView) rootView
				.findViewById(R.id.headerTxt);
		headerTxt.setText(LanguageManager.getInstance()
				.translate("ChangePassword",getResources().getString(R.string.settingsTitle_changePassword)  ));

		loggedUser = AppUtils.getUserLogin(getActivity());

		// A value of 1 means the user must change the password. The sliding menu is disabled so it
		// cannot be opened, and onResponse enables it again after a successful change.
		if (loggedUser.getChangePassword() == 1)
			((BaseActivityHome) getActivity()).slidingMenu
					.setSlidingEnabled(false);

		loadingImage = (ImageView) rootView
				.findViewById(R.id.loadingImageView);

		session = new LocalStore(getActivity());

		HashMap settingsValues = session.getSettingsValues();

		if (settingsValues != null)
		{
			companyCode = (String) settingsValues.get("companyCode");
			branchCode = (String) settingsValues.get("branchCode");
			urlSettings = (String) settingsValues.get("urlSettings");
			sharedKey = (String) settingsValues.get("sharedKey");
		}

		// When there are no login values, employeeCode, storedPassword and loginStates stay null,
		// and any typed old password then fails the comparison.
		employeeData = session.getLoginValues();

		if (employeeData != null)
		{
			employeeCode = (String) employeeData.get("employeeCode");
			storedPassword = (String) employeeData.get("employeePassword");
			loginStates = (String) employeeData.get("loginStates");
		}

		final CustomEditTextView2 oldPasswordField = (CustomEditTextView2) rootView
				.findViewById(R.id.oldPasswordTxt);
		final CustomEditTextView2 newPasswordField = (CustomEditTextView2) rootView
				.findViewById(R.id.newPasswordEdtTxt);
		final CustomEditTextView2 confirmPasswordField = (CustomEditTextView2) rootView
				.findViewById(R.id.confNewPasswordlEdtTxt);

		CustomButtonViewCircle submitButton = (CustomButtonViewCircle) rootView
				.findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The keyboard is hidden for each of the three fields before any dialog can
				// appear.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						oldPasswordField.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(
						newPasswordField.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(
						confirmPasswordField.getWindowToken(), 0);
				// Returns when the helper reports no connection, before any field is checked.
				if (AppUtils.showNoInternetDialog(getActivity()))
					return;

				// An empty field stops the submit here, so the later checks can assume all three
				// fields hold text.
				if (oldPasswordField.getText().length() == 0 ||
						newPasswordField.getText().length() == 0 ||
						confirmPasswordField.getText().length() == 0)
				{
					MessageDialog2 messageDialog2 = new MessageDialog2(
							getActivity(), R.string.fillAllFields, 2);
					messageDialog2.show();

					return;
				}

				typedOldPassword = oldPasswordField.getText().toString();
				newPassword = newPasswordField.getText().toString();
				confirmPassword = confirmPasswordField.getText().toString();
				Logger
						.info("", "Northwind_2013 password ");
				Logger
						.info("", "Northwind_2013 newPassword ");
				preferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				changePasswordVersion = preferences.getBoolean(
						"changePasswordVersion", false);
				// The stored password is held encrypted in this case. It is decrypted for the
				// comparison, and an empty decryption falls back to the raw stored string.
				if (changePasswordVersion)
				{
					storedPassword = TextCipher.decrypt((String) employeeData
							.get("employeePassword"));
					if (storedPassword.isEmpty())
						storedPassword = (String) employeeData
								.get("employeePassword");
					
				}

				// A local, case-sensitive equality check. For example, stored abc and typed ABC
				// fail here, and no request is sent.
				if (!typedOldPassword.equals(storedPassword))
				{
					MessageDialog2 messageDialog2 = new MessageDialog2(
							getActivity(), LanguageManager.getInstance()
							.translate("WrongOldPassword",getResources().getString(R.string.wrongPass)  ), 2);
					messageDialog2.show();

					return;
				}

				// The new password and its confirmation must match exactly. Otherwise the
				// translated mismatch message is shown.
				if (!newPassword.equals(confirmPassword))
				{
					String dosentMatchPass = LanguageManager.getInstance()
							.translate(getResources().getString(R.string.dic_dosentMatchPass),getResources().getString(R.string.dosentMatchPass));
					MessageDialog2 messageDialog2 = new MessageDialog2(
							getActivity(), dosentMatchPass, 2);
					messageDialog2.show();

					return;
				}

				// A new password containing & is refused, and backslashes are removed from the
				// translated message before it is shown.
				if (newPassword.contains("&"))
				{
					String dosentMatchPass = LanguageManager
							.getInstance()
							.translate(getResources().getString(R.string.dic_Wrong_Password),getResources().getString(R.string.Wrong_Password)).replace("\\","");
					MessageDialog2 messageDialog2 = new MessageDialog2(
							getActivity(), dosentMatchPass, 2);
					messageDialog2.show();

					return;
				}
				getUrlSettings();
				// Field order: the language resource, then company, branch, shared key, employee
				// and platform, then the old and new passwords each encrypted by TextCipher,
				// ending with return=2. requestPasswordChange encrypts the whole string again with
				// AES.
				final String PARAM = getActivity().getResources()
						.getString(R.string.language)
						+ "&companyCode="
						+ getCompanyCode()
						+ "&branchCode="
						+ getBranchCode()
						+ "&sharedKey="
						+ getSharedKey()
						+ "&employeeCode="
						+ getEmployeeCode()
						+ "&sourceChannel="
						+ AppConstants.platform
						+ "&oldPassword="
						+ TextCipher.encrypt(getTypedOldPassword())
						+ "&newPassword="
						+ TextCipher.encrypt(getNewPassword())
						+ "&return=2";

				requestPasswordChange(PARAM);

			}
		});
		
		super.onSetup();
		
		return  rootView;
	}

	/**
	 * @return the typedOldPassword
	 */
	private String getTypedOldPassword()
	{
		return typedOldPassword;
	}

	/**
	 * @return the newPassword
	 */
	private String getNewPassword()
	{
		return newPassword;
	}

	/**
	 * @return the loginStates
	 */
	private String getLoginStates()
	{
		return loginStates;
	}

	/**
	 * @return the session
	 */
	private LocalStore getSession()
	{
		return session;
	}

	/**
	 * @return the urlSettings
	 */
	private String getUrlSettings()
	{
		return urlSettings;
	}

	/**
	 * @return the companyCode
	 */
	private String getCompanyCode()
	{
		return companyCode;
	}

	/**
	 * @return the branchCode
	 */
	private String getBranchCode()
	{
		return branchCode;
	}

	/**
	 * @return the sharedKey
	 */
	private String getSharedKey()
	{
		return sharedKey;
	}

	/**
	 * @return the employeeCode
	 */
	private String getEmployeeCode()
	{
		return employeeCode;
	}

	/**
	 * info is the full query. It is AES-encrypted under a new random key, and the key goes encoded
	 * in the first two route arguments. The route base and the last argument are both the URL
	 * stored in the session.
	 */
	public final void requestPasswordChange(String info) {
		String appKey = AppUtils.generateRandomAlphanumeric();
		String encData = AppUtils.encryptAes(info, appKey);
		String validateUrl = (String) session.getSettingsValues().get("urlSettings");
		// Shown before the call. Both callbacks hide it again.
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> callEncryptedRequest = ApiClient.createRoutes(getContext(), validateUrl).changePasswordAPI(ParamEncoder.encode(appKey),ParamEncoder.encode(appKey), encData,companyCode,validateUrl);
		callEncryptedRequest.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				// status starts as -, so a reply that fails before status is read shows - in the
				// error dialog.
				String status = "-";
				try {
					JSONObject obj = new JSONObject(response.body());
					status = obj.getString("status");

					// Any status other than 1 becomes the dialog text itself, and no stored
					// credentials are touched.
					if (status == null || !status.equals("1")) {
						MessageDialog2 messageDialog2 = new MessageDialog2(
								getActivity(), status, 2);
						messageDialog2.show();
						return;
					}

					MessageDialog2 messageDialog2 = new MessageDialog2(
							getActivity(), R.string.passwordChanged, 4);
					messageDialog2.show();

					// The change-password flag is cleared on the shared user, which is then saved
					// back as JSON through Gson and the menu is unlocked.
					loggedUser.setChangePassword(0);

					AppUtils.saveUserInfo(getActivity(), new Gson().toJson(loggedUser));

					((BaseActivityHome) getActivity()).slidingMenu.setSlidingEnabled(true);

					// The saved login password becomes the new password as typed, keeping the same
					// employee code and login state.
					getSession().saveLoginValues(getEmployeeCode(),
							getNewPassword(), getLoginStates());

					SharedPreferences commonPrefs = getContext().getSharedPreferences(
							"CommonPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = commonPrefs.edit();

					// The fingerprint login copies are rewritten only when FingerTouch is on, with
					// the password TextCipher-encrypted in the same way as in the request.
					boolean  fingerOption = commonPrefs.getBoolean("FingerTouch",false);
					if(fingerOption) {
						editor.putString("empCode", getEmployeeCode());
						editor.putString("pass", TextCipher.encrypt(getNewPassword()));
						editor.apply();
					}
					((BaseActivityHome) getActivity()).showMenuFragment(0);

				} catch (Exception e) {
					e.printStackTrace();
					MessageDialog2 messageDialog2 = new MessageDialog2(
							getActivity(), status, 2);
					messageDialog2.show();
				}
			}
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// A transport failure only hides the loading image and shows a generic error, so
				// the stored credentials and the menu lock stay as they were.
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				MessageDialog2 messageDialog2 = new MessageDialog2(
						getActivity(), "error", 2);
				messageDialog2.show();
			}
		});
	}

}
