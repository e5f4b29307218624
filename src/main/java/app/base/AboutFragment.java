/*
 * Shows an about page with the server version and the installed app version. onCreateView reads
 * the company, branch, URL and shared-key settings from LocalStore, picks a logo by client id,
 * shows a loading image and calls checkAppVersion. checkAppVersion encrypts the query with a fresh
 * random key and sends it through the Retrofit route built for the stored URL. Each callback hides
 * the loading image and calls showAboutInfo, which renders an HTML summary into a WebView. The
 * server version travels from the callback to showAboutInfo through the hrmsVersion field, so that
 * field must be set before rendering for the version to appear.
 */
package app.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutFragment extends BaseListFragment
{
	/**
	 * Filled from the stored settings in onCreateView. They stay empty strings when there is no
	 * settings map, but become null for any key the map lacks, since HashMap.get returns null.
	 */
	public String branchCode = "";
	public String urlSettings = "";
	public String sharedKey = "";
	public String companyCode = "";
	/**
	 * Set in onResponse and read by showAboutInfo. It stays empty until a reply parses, so the
	 * failure path renders an empty server version.
	 */
	public String hrmsVersion = "";

	public void checkAppVersion(LocalStore session, String param)

	{
		// A new random key is made for each call. It is passed, encoded by ParamEncoder, in the
		// first two route arguments next to the AES ciphertext of the query.
		String appKey = AppUtils.generateRandomAlphanumeric();
		String regRes = AppUtils.encryptAes(param, appKey);
		// This local variable shadows the field, so the route base is read again from the session
		// rather than taken from onCreateView's copy.
		String urlSettings = (String) session.getSettingsValues().get("urlSettings");
		String pathUrlSettings = (String) session.getSettingsValues().get("pathUrlSettings");

		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getVersionApi(ParamEncoder.encode(appKey),
				ParamEncoder.encode(appKey), regRes, companyCode,
				pathUrlSettings);

		// enqueue returns at once and a callback runs later. Both callbacks use rootView and
		// getActivity, so they expect the fragment's view to still exist when the reply arrives.
		call.enqueue(new Callback<String>()
		{
			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				final ImageView loadingImageView = (ImageView) rootView
						.findViewById(R.id.loadingImageView);
				loadingImageView.setVisibility(View.GONE);

				// A single space is passed as the app version. hrmsVersion keeps whatever it
				// already held, which is empty on a first load.
				showAboutInfo(" ");
			}

			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				final ImageView loadingImageView = (ImageView) rootView
						.findViewById(R.id.loadingImageView);
				loadingImageView.setVisibility(View.GONE);

				String versionName = "";

				try
				{
					// The installed version comes from the package manager. If the lookup throws,
					// versionName stays empty and the page still renders.
					versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				try
				{
					// The body must be a JSON object with a version key. A null body, bad JSON or
					// a missing key all go to the catch, which renders a blank app version.
					JSONObject obj = new JSONObject(response.body());

					hrmsVersion = obj.getString("version");
					Logger
							.info("", "Northwind_2019 " + hrmsVersion);

					showAboutInfo(versionName);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();

					showAboutInfo(" ");
				}
			}
		});
	}

	public void showAboutInfo(String versionName)
	{
		// Both versions are HTML-escaped, and null becomes empty before insertion. For example,
		// a<b is shown literally and does not open a tag.
		String summary =

				"<br></br> <font color='#656668' face='Arial' size='3'> <b>  "
				+ "NorthwindHRMS" + (" ver ") +"</b>"
				+ TextUtils.htmlEncode(hrmsVersion == null ? "" : hrmsVersion)
				+" <br></br>   <b> APP Mobile ver </b> "
				+ TextUtils.htmlEncode(versionName == null ? "" : versionName)
				+ " <br></br> </font><br></br> <center> <a href=\"http://northwind.example\" ><font color='#656668' face='Arial' size='3'> Copyright &#169 "+"2008"+" Northwind, All Rights Reserved</font> </a>   </center>";
		WebView displayWebView = (WebView) rootView
				.findViewById(R.id.webViewAbout);
		displayWebView.getSettings().setJavaScriptEnabled(true);
		// Inline HTML is loaded with empty base and history URLs and a UTF-8 encoding.
		displayWebView.loadDataWithBaseURL("", summary, "text/html",
				"UTF-8", "");
		// The default font size comes from an integer resource, so it can vary by resource
		// configuration.
		int fontSize = getResources().getInteger(R.integer.text_size_15);
		displayWebView.getSettings().setDefaultFontSize(fontSize);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result values are not read. Coming back here only re-applies the saved locale to the
		// activity.
		AppUtils.applyStoredLocale(getActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);	
		Logger
				.info("", "Northwind_2019 onConfigurationChanged");
		// Any configuration change restarts the host activity with its own intent instead of
		// adjusting this view. NO_ANIMATION hides the finish-and-start swap.
		Intent i = getActivity().getIntent();
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		getActivity().finish();
		startActivity(i);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_about_layout, container, false);

		AppUtils.applyStoredLocale(getActivity());
		LocalStore session = new LocalStore(getActivity());

		HashMap settingsValues = session.getSettingsValues();

		if (settingsValues != null)
		{
			companyCode = (String) settingsValues.get("companyCode");
			branchCode = (String) settingsValues.get("branchCode");
			urlSettings = (String) settingsValues.get("urlSettings");
			sharedKey = (String) settingsValues.get("sharedKey");
		}

		// Known client ids each map to their own logo drawable, and any other id, including null,
		// gets the default logo. A failure while reading the id leaves the layout's logo as it is.
		ImageView logo = (ImageView) rootView
				.findViewById(R.id.logoImg);
		try {
			String clientId = AppUtils.getClientId(getActivity());

			if (clientId != null && clientId.equals("PA"))
				logo.setImageResource(R.drawable.logo_paltel);
			else if (clientId != null && clientId.equals("NCM"))
				logo.setImageResource(R.drawable.ncm_logo);
			else if (clientId != null && clientId.equals("ALJ"))
				logo.setImageResource(R.drawable.alj_logo);
			else if (clientId != null && clientId.equals("INB"))
				logo.setImageResource(R.drawable.inv_logo2);
			else if (clientId != null && clientId.equals("CP"))
				logo.setImageResource(R.drawable.cabbank);
			else if (clientId != null && clientId.equals("YU"))
				logo.setImageResource(R.drawable.yamamah_logo);
			else if (clientId != null && clientId.equals("CB"))
				logo.setImageResource(R.drawable.cb_logo);
			else
				logo.setImageResource(R.drawable.logo);
		} catch (Exception ignored) {}

		final ImageView loadingImageView = (ImageView) rootView
				.findViewById(R.id.loadingImageView);
		// Shown before the request goes out. Both the failure and the response callbacks hide it
		// again.
		loadingImageView.setVisibility(View.VISIBLE);
		
		// The language resource string opens the query, followed by company, branch, platform and
		// shared key from the fields just loaded and return=2. checkAppVersion encrypts the whole
		// string.
		checkAppVersion(session, getResources().getString(R.string.language)+"&companyCode="+companyCode
                + "&branchCode="+branchCode+"&sourceChannel="+
				AppConstants.platform
                + "&sharedKey="+sharedKey
                +"&return=2");
		super.onSetup();
		
		return  rootView;
	}
	
}
