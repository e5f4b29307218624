/*
 * Switches the app between English and Arabic and refreshes the session on the server as part of
 * the switch. The English button calls changeLanguage(1) only when the current display language is
 * not English, and the Arabic button calls changeLanguage(2) only when it is. changeLanguage reads
 * settings and login values from LocalStore, builds a re-login query and sends it through
 * NetworkRequests with this fragment as listener. onSuccess2 decrypts the reply, saves user info
 * when the reply has no status key, and then always flips the saved and applied locale. onError
 * shows a message instead. Both buttons stay disabled while a request is running, and either
 * callback enables them again.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import app.dictionary.LanguageManager;
import app.network2.JsonParser;
import app.network2.NetworkRequests;
import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;

public class ChangeLanguageFragment extends BaseListFragment implements NetworkRequests.ResponseListener
{
	/**
	 * Static, so the user reloaded after a switch is reachable through the class, not only through
	 * this instance.
	 */
	public static UserLogin loggedUser;
	public CustomButtonViewCircle  englishButton,arabicButton;
	public ImageView loadingImage;
	public  AesCipher translator;	
	public String deviceSerial = "";
	/**
	 * Reloaded from LocalStore on every changeLanguage call, so they always reflect the current
	 * stored settings.
	 */
	public String urlSettings, companyCode, branchCode, sharedKey;
	public LocalStore session;
	public String employeeCode, employeePassword;

	/**
	 * type is the language code placed first in the query: 1 from the English button, 2 from the
	 * Arabic button.
	 */
	public void changeLanguage(int type)
	{
		try
		{
			session = new LocalStore(getActivity());
			HashMap settingsValues = session.getSettingsValues();

			// Nothing is sent unless both the settings and the login values exist. The empty catch
			// below swallows any exception, so a failure here leaves the buttons and loading image
			// unchanged.
			if (settingsValues != null) {
				companyCode = (String) settingsValues.get("companyCode");
				branchCode = (String) settingsValues.get("branchCode");
				urlSettings = (String) settingsValues.get("urlSettings");
				sharedKey = (String) settingsValues.get("sharedKey");

				HashMap loginValues = session.getLoginValues();

				if (loginValues != null) {
					// Build.SERIAL is the first choice of device id. When it reads unknown or
					// empty, ANDROID_ID from Settings.Secure is used instead.
					deviceSerial = Build.SERIAL;

					if (deviceSerial.equals("unknown") || deviceSerial.equals("")) {
						deviceSerial = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					}

					employeeCode = (String) loginValues.get("employeeCode");
					employeePassword = (String) loginValues.get("employeePassword");

					String requestURL = urlSettings + "/DB/Include/API-V2/establishConnectionAPI.php";
					// The request logs in again with the stored employee code and password and
					// flags that mark it as a language change. For example, type 2 gives a query
					// that starts language=2&companyCode= followed by the stored company code.
					String requestParm = "language=" + type + "&companyCode=" + companyCode + "&deviceSerial=" + deviceSerial +
							"&branchCode=" + branchCode + "&IsEncrypted=1" +
							"&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode +
							"&sourceChannel=" + AppConstants.platform +
							"&encryptAttachments=1&AutoLogin=1&is_change_lang=1&password=" + employeePassword +
							"&return=2";

					// Parameters carry the password and shared key, so only the URL is logged
					Logger.debug("requestURL", requestURL);

					// Returns before the buttons are disabled, so a missing connection leaves
					// nothing to restore.
					if (AppUtils.showNoInternetDialogAndSet(getActivity()))
						return;

					// Disabling both buttons stops a second request from starting until onSuccess2
					// or onError enables them again.
					loadingImage.setVisibility(View.VISIBLE);
					arabicButton.setEnabled(false);
					englishButton.setEnabled(false);

					NetworkRequests.sendEncryptedRequest(requestURL, requestParm, getActivity(), this);
				}
			}
		} catch (
				Exception ignored)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_change_language_layout, container, false);

		final DisabledTextView headerTxt = (DisabledTextView) rootView
				.findViewById(R.id.headerTxt);

		// The translated dictionary text is used when present, with the string resource as the
		// fallback.
		headerTxt.setText(LanguageManager.getInstance()
				.translate("dic_ChangeLanguage",getResources().getString(R.string.settingsTitle_changeLanguages)));
		
		
		englishButton = (CustomButtonViewCircle) rootView
				.findViewById(R.id.englishButton);

		loadingImage = (ImageView) rootView
				.findViewById(R.id.loadingImageView);
		
		
		
		// Each button gets its own font from the assets so the label suits its script.
		Typeface mFont = Typeface.createFromAsset(
				getActivity().getAssets(), "proximanovaregular.ttf");
		englishButton.setTypeface(mFont);
		
		translator=new AesCipher();
		englishButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// getDisplayLanguage names the language in the default locale's own language, so
				// it equals English only while the app runs in English. Tapping English while
				// already in English does nothing.
				if (!Locale.getDefault().getDisplayLanguage().equals("English")) {
					changeLanguage(1);

				}

			}
		});

		 arabicButton = (CustomButtonViewCircle) rootView
				.findViewById(R.id.arabicButton);
		Typeface font2 = Typeface.createFromAsset(
				getActivity().getAssets(), "Bahij-Badiya-Regular.ttf");
		arabicButton.setTypeface(font2);
		arabicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)

			{
				if (Locale.getDefault().getDisplayLanguage()
						.equals("English")) {
					changeLanguage(2);

				}

			}
		});

		super.onSetup();
		
		return  rootView;
	}
	/**
	 * Decryption is attempted first. A null result or any exception returns the raw text
	 * unchanged, so a reply that is not encrypted passes through as it is.
	 */
	public final String parseServerMessage(String raw) {
		try {
			AesCipher aesCipher=new AesCipher();
			String clearText = aesCipher.decrypt(raw, getActivity());
			return (clearText != null) ? clearText : raw;
		} catch (Exception e) {
			return raw;
		}
	}
	@Override
	public void onSuccess2(String serverMessage) {
		loadingImage.setVisibility(View.GONE);
		String fixedMessage = parseServerMessage(serverMessage);
		// Surrounding whitespace is trimmed so the JSON parser sees only the object text.
		fixedMessage = fixedMessage.trim();
		try {
			loadingImage.setVisibility(View.GONE);

			JSONObject object = new JsonParser().parseObject(fixedMessage);
			// A reply without a status key is taken as user data. A changeLanguage flag is stored
			// in UserInfoPrefs, the reply is saved, and loggedUser is reloaded. Replies with a
			// status key skip all of this.
			if (!object.has("status")) {
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("changeLanguage", true);
				editor.apply();
				AppUtils.saveUserInfo(getActivity(), fixedMessage);
				loggedUser = AppUtils.getUserLogin(getActivity());
			}
		} catch (
				Exception e) {
			e.printStackTrace();
		} finally {
			// Switch to the other language whatever the server answered
			if (Locale.getDefault().getDisplayLanguage()
					.equals("English")) {
				// From English the app saves and applies ar. From any other language it saves and
				// applies en, so a third locale would also end up in English. Both branches enable
				// the buttons again.
				AppUtils.saveLanguage("ar", getActivity());
				AppUtils.setLocale("ar", getActivity());
				englishButton.setEnabled(true);
				arabicButton.setEnabled(true);
			}
			else {
				AppUtils.saveLanguage("en", getActivity());
				AppUtils.setLocale("en", getActivity());
				englishButton.setEnabled(true);
				arabicButton.setEnabled(true);
			}
		}
	}


	@Override
	public void onError(VolleyError error)
	{
		// Always shows message 0 whatever the Volley error was, then returns the screen to its
		// idle state.
		MessageDialog2 dialog = new MessageDialog2(
				getActivity(), ErrorMessages.getMessage(getActivity(), 0), 2);
		dialog.show();
		loadingImage.setVisibility(View.GONE);
		englishButton.setEnabled(true);
		arabicButton.setEnabled(true);

	}
	
}
