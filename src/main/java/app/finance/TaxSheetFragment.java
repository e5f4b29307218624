/*
 * Lets an employee pick a tax year from the last seven years and download that year's tax sheet as
 * a PDF, then open it in an external viewer. onCreateView loads company and login values from
 * LocalStore, builds the year picker and wires the submit button to requestTaxSheet. startDownload
 * runs fetchTaxSheet on a worker thread, which sends an AES-encrypted form body and saves the raw
 * response to an app-private file. handleResponse then runs on the main thread and either shows a
 * server message or opens the saved file. The fields response, fileName and taxSheetFile carry
 * state from the worker thread to the main thread.
 */
package app.finance;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.base.BaseListFragment;
import app.network2.NetworkRequests;
import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

public class TaxSheetFragment  extends BaseListFragment {

	public ImageView loadingImageView;

	public LocalStore settings;
	/**
	 * Read from the settings and login stores in onCreateView; any of these stays null when its
	 * store returns no map.
	 */
	public String companyCode, branchCode, baseUrl,
			employeeCode,employeePassword, deviceKey, sharedKey ;
	public File taxSheetFile;
	public LinearLayout yearLinearLayout;
	/**
	 * Seven ascending four-digit year strings ending with the current year; equal length makes
	 * string order match numeric order, which the binarySearch calls depend on.
	 */
	public String[] years;
	public CustomTextView yearTxt;
	public CustomButtonView submitButton;
	public CheckBox thisYearCheckBox;

	public ListView yearsListView;
	/**
	 * Written on the worker thread in startDownload and read back on the main thread in
	 * handleResponse.
	 */
	public String response = "", fileName="";
	public static String [] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public MessageDialog popup;

	/**
	 * Joins every key of the object as URL-encoded key=value pairs separated by "&", in the
	 * object's iteration order, with optString turning each value into text; for example
	 * {"vars":"a b"} gives "vars=a+b", and an empty object gives "".
	 */
	public static String toQueryString(JSONObject json) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (first) first = false;
			else result.append("&");
			result.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(json.optString(key), "UTF-8"));
		}
		return result.toString();
	}

	/**
	 * Blocks on network and file I/O, so it must run off the main thread. The response body is
	 * both saved to taxSheetFile and returned as text, so a JSON error reply is also written to
	 * the file. Any exception clears the text, and handleResponse shows an empty result as an
	 * unknown error.
	 */
	public String fetchTaxSheet(String strUrl, String data) {
		StringBuilder result =new StringBuilder(new String());

		try {

			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);

			// A fresh random key per request; the body is encrypted with it and an encoded copy
			// goes out in two request headers.
			String key = AppUtils.generateRandomAlphanumeric();
			urlConnection.setRequestProperty("Authorization", ParamEncoder.encode(key));

			urlConnection.setRequestProperty("MenaMe", ParamEncoder.encode(key));
			AesCipher encryptor = new AesCipher();
			String encryptedVars = encryptor.encrypt(data, key);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("vars", encryptedVars);
			// The company code comes from NetworkRequests' static field, not from this fragment's
			// companyCode.
			jsonObject.put("companycode", NetworkRequests.companyCode);

			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(toQueryString(jsonObject));
			writer.flush();
			writer.close();
			os.close();
			urlConnection.connect();
			// Uses the app-private files directory; the subdirectory is created on first use.
			File moonManDir = new File(getActivity().getFilesDir(), "MenaMe");
			if (!moonManDir.exists()) {
				moonManDir.mkdir();
			}
			// fileName must already be set, which startDownload does before calling this method.
			taxSheetFile = new File(moonManDir, fileName); // Tax sheet file inside MenaMe
			InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fileOutput = new FileOutputStream(taxSheetFile);
			urlConnection.getContentLength();
			byte[] buffer = new byte[1024 * 1024];
			int bufferLength = 0;


			// Each chunk is decoded with the platform charset on its own, so the returned text is
			// used only to detect a JSON reply, not to rebuild the PDF.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				String newResult = new String(buffer,0, bufferLength);
				result.append(newResult);

			}
			//close the output stream when complete //
			fileOutput.close();

		} catch (final Exception e) {
			e.printStackTrace();
			result.setLength(0);
		}

		return result.toString();
	}

	/**
	 * Values are joined as they are, without URL encoding, because the whole string is encrypted
	 * and sent as one value. The year comes from yearTxt, which the submit handler has already
	 * checked is not empty.
	 */
	public final void requestTaxSheet(){
		String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode;
		data += "&branchCode=" + branchCode;
		data += "&sharedKey=" + sharedKey;
		data += "&employeeCode=" + employeeCode;
		data += "&password=" + employeePassword;
		data += "&Year=" + yearTxt.getText().toString();
		data += "&sourceChannel=" + AppConstants.platform ;
		data += "&return=2" ;

		// Only logged; startDownload builds the same address itself.
		String taxUrl = baseUrl + "/DB/Include/API-V2/DownloadTaxSheetAPI.php";

		startDownload(data);

		Logger.debug("taxurl", taxUrl);

	}

	/**
	 * Shows the loading image first, then fetches on a new single-thread executor. It posts the
	 * result back through a main-Looper handler, because handleResponse touches views.
	 */
	public void startDownload(String data) {

		final String url = baseUrl + "/DB/Include/API-V2/DownloadTaxSheetAPI.php";
		Executor executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());

		loadingImageView.setVisibility(View.VISIBLE);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// Date's day-of-month, zero-based month and years-since-1900 values are joined
				// with no separators; for example 5, 2 and 124 give "TaxSheet-52124.pdf".
				fileName = "TaxSheet-" + (new Date().getDate()) + "" + (new Date().getMonth()) + "" + (new Date().getYear()) +".pdf";
				response = fetchTaxSheet(url, data);

				handler.post(new Runnable() {

					@Override
					public void run() {
						// The fragment may have been detached while the download ran, and
						// handleResponse needs the activity.
						if (getActivity() == null) return;
						handleResponse();

					}

				});

			}

		});

	}

	/**
	 * Checks run in this order: either login-failure text, then an empty result, then JSON. A JSON
	 * reply whose status is "1" shows a type-14 dialog, status "0" shows a type-2 dialog, and any
	 * other status shows nothing.
	 */
	public void handleResponse(){

		loadingImageView.setVisibility(View.GONE);

		// The error text is shown as the server sent it.
		if(response.trim().contains("Wrong Username Or Password!") || response.trim().contains("لم يتم إدخال اسم المستخدم أو كلمة السر بشكل صحيح")){
			popup = new MessageDialog(getActivity(), ""+response, 2) ;
			popup.show(getActivity().getSupportFragmentManager(), "pop");
		}else {
			if (!response.equals("")) {
				try {
					Logger.debug("result", response);
					final JSONObject jsonValues = new JSONObject(response);
					// getString throws on a missing key, so a JSON reply without "message" or
					// "status" falls into the catch and is treated as a PDF.
					String messageStatus = jsonValues.getString("message");
					String status = jsonValues.getString("status");
					if(status.equals("1")) {
						popup = new MessageDialog(getActivity(), messageStatus, 14);
						popup.show(getActivity().getSupportFragmentManager(), "pop");

					}else if(status.equals("0")) {
						popup = new MessageDialog(getActivity(), ""+messageStatus, 2);
						popup.show(getActivity().getSupportFragmentManager(), "pop");

					}

				} catch (final Exception ex) {
					// Not a JSON message: the response was the PDF itself, so open the saved file
					final PackageManager packageManager = getActivity().getPackageManager();

					final Intent testIntent = new Intent(Intent.ACTION_VIEW);
					testIntent.setType("application/pdf");
					packageManager.queryIntentActivities(testIntent,
							PackageManager.MATCH_DEFAULT_ONLY);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						// The file is shared through a FileProvider whose authority is the package
						// name plus ".provider", with read permission granted to whichever app the
						// user picks.
						Uri uri = FileProvider.getUriForFile(getActivity(),
								getActivity().getPackageName() + ".provider", taxSheetFile);
						Logger.debug("uri", uri.getPath());

						intent.setDataAndType(uri, "application/pdf");
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Intent chooser = Intent.createChooser(intent, "Choose App");
						startActivity(chooser);

					} else {
						Uri uri = FileProvider.getUriForFile(getActivity(),
								getActivity().getPackageName() + ".provider", taxSheetFile);
						Logger.debug("uri", uri.getPath());
						intent.setDataAndType(uri,"application/pdf");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, "Choose App");
						// On this path the chooser is also started as a new task.
						chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(chooser);

					}

				}
			} else {
				popup = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
				popup.show(getActivity().getSupportFragmentManager(), "pop");
			}


		}


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the year text and checkbox saved in onSaveInstanceState. If the box was
		// checked, the year is reset to the current one, which sits at the last index of years.
		if (savedInstanceState != null) {

			yearTxt.setText(savedInstanceState.getString("dateTxt"));
			thisYearCheckBox.setChecked(savedInstanceState.getBoolean("thisYearCheckBox"));

			if (thisYearCheckBox.isChecked()) {
				Calendar cal = Calendar.getInstance();
				int currentYear = cal.get(Calendar.YEAR);
				yearsListView.setSelection(Arrays.binarySearch(years, "" + currentYear));
				yearTxt.setText(years[Arrays.binarySearch(years, "" + currentYear)]);
			}

		}
	}

	/**
	 * Any configuration change delivered here finishes the host activity and relaunches it with
	 * its own intent and no animation, so the whole screen is rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Intent intent = getActivity().getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		getActivity().finish();
		startActivity(intent);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tax_sheet_layout, container, false);

		loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);



		List<String> yearsList = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		// Starts six years back so that the loop ends on the current year; if the current year is
		// Y, years runs from Y-6 to Y.
		int currentYear = cal.get(Calendar.YEAR) - 6;
		for(int i=0; i < 7; i++){
			yearsList.add(""+currentYear);
			currentYear++;
		}
		years = new String[yearsList.size()];
		years = yearsList.toArray(years);


		settings = new LocalStore(getActivity());
		HashMap<String, String> valueSettings = settings.getSettingsValues();
		// Either store may return null, which leaves the matching fields unset.
		if (valueSettings != null) {
			companyCode = valueSettings.get("companyCode");
			branchCode = valueSettings.get("branchCode");
			baseUrl = valueSettings.get("urlSettings");
			sharedKey = valueSettings.get("sharedKey");
		}
		HashMap<String, String> loginValues = settings.getLoginValues();
		if (loginValues != null) {
			employeeCode = loginValues.get("employeeCode");
			employeePassword = loginValues.get("employeePassword");
			deviceKey = AppUtils.getClientId(getActivity());
		}

		yearLinearLayout = (LinearLayout) rootView.findViewById(R.id.yearLinearLayout);
		yearTxt = (CustomTextView) rootView.findViewById(R.id.yearTxt);


		yearsListView = (ListView) rootView.findViewById(R.id.yearsTypeListView);
		// Returning false keeps the list's own scrolling, while the parent is told not to take
		// over the touch.
		yearsListView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				v.getParent().requestDisallowInterceptTouchEvent(true);

				return false;

			}
		});

		// Unchecking first and then re-checking only for the current year keeps the checkbox in
		// line with the picked year. The check listener also sets the text and hides the list.
		yearsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				thisYearCheckBox.setChecked(false);
				yearTxt.setText(""+years[position]);
				Calendar cal = Calendar.getInstance();
				int currentYear = cal.get(Calendar.YEAR);
				if(years[position].equals(""+currentYear))
					thisYearCheckBox.setChecked(true);
				yearsListView.setVisibility(View.GONE);

			}
		});

		// Tapping the year row toggles the dropdown list.
		yearLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(yearsListView.getVisibility()==View.GONE)
					yearsListView.setVisibility(View.VISIBLE);
				else yearsListView.setVisibility(View.GONE);

			}
		});



		//Adapters & Listeners//
		ArrayAdapter<String> yearsListViewAdapter = new ArrayAdapter<String>(getActivity(), R.layout.leave_action_list_item,
				android.R.id.text1, years);
		yearsListView.setAdapter(yearsListViewAdapter);
		// The last entry is the current year, so that is the default selection and text.
		yearsListView.setSelection(yearsListViewAdapter.getCount() - 1);
		yearTxt.setText(""+years[yearsListViewAdapter.getCount() - 1]);
		// Called after the adapter is attached so that it can see the item count.
		fitListHeightMax5(yearsListViewAdapter, yearsListView);

		// Found after the list listeners are set; they only read it later, when a tap happens.
		thisYearCheckBox = rootView.findViewById(R.id.thisYearCheckBox);
		int themeColor = AppUtils.getThemeColor(getActivity(),true);
		int themeDefaultColor = Color.parseColor("#ffcccccc");
		// The first state spec that matches wins: the negated checked state gives grey and checked
		// gives the theme color.
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_checked}, // unchecked
						new int[]{android.R.attr.state_checked}  // checked
				},
				new int[]{
						themeDefaultColor,
						themeColor
				}
		);
		thisYearCheckBox.setButtonDrawable(R.drawable.apptheme_btn_check_holo_light);

		thisYearCheckBox.setTextColor(Color.parseColor("#ff656668"));
		thisYearCheckBox.setButtonTintList(colorStateList);

		thisYearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking jumps the list to the current year. Unchecking leaves the current text,
				// and both cases close the list.
				if(isChecked){
                    Calendar cal = Calendar.getInstance();
                    int currentYear = cal.get(Calendar.YEAR);
                    yearsListView.setSelection(Arrays.binarySearch(years, "" + currentYear));
                    yearTxt.setText(years[Arrays.binarySearch(years, "" + currentYear)]);
                }
				yearsListView.setVisibility(View.GONE);
			}
		});


		submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Boolean isPopupDialogShowed =false;
				// Taps are ignored while a dialog from this screen is still visible, so repeated
				// presses cannot stack dialogs.
				if((popup != null && popup.isVisible())){
					isPopupDialogShowed =true;
				}

				if(isPopupDialogShowed==false) {
					boolean hasError = false;

					// An empty year marks the year row's container with an error border; otherwise
					// the normal border is restored.
					if(yearTxt.getText().length()==0){
						hasError = true;
						((ViewGroup)yearLinearLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					}else ((ViewGroup)yearLinearLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));


					if(hasError){
						submitButton.setEnabled(false);

						popup = new MessageDialog(getActivity(), ErrorMessages.getErrorMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);

						// This dialog uses the child fragment manager, while the response dialogs
						// in handleResponse use the activity's.
						popup.show(getChildFragmentManager(), "pop");

					}else {
						requestTaxSheet();
					}

				}

			}

		});


		// Tapping the surrounding parent view closes the year dropdown.
		View view1 = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
		view1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yearsListView.setVisibility(View.GONE);
			}
		});

		onSetup();

		return rootView;

	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys must match the ones read in onActivityCreated.
		outState.putString("dateTxt", yearTxt.getText().toString());
		outState.putBoolean("thisYearCheckBox", thisYearCheckBox.isChecked());


	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
