/*
 * Lets the user enter a company code, a branch code and a server address, checks them against the
 * server, and on success stores them and registers the device. The submit handler cleans up the
 * address and calls fetchSharedKey, which asks the server for a shared key through Retrofit. With
 * that key it sends an encrypted connection check through NetworkRequests, whose reply arrives in
 * onSuccess2 or onError. showResult saves the settings, clears the login and starts device
 * registration only when the result is exactly 1. The fields companyCode, branchCode, settingsUrl
 * and sharedKey carry values from one step to the next.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.CustomCircularImageBackgroundBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.MessageDialog2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.device.DeviceRegistrar;
import com.android.volley.VolleyError;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.network2.NetworkRequests;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the NetworkRequests.ResponseListener for the connection check, so onSuccess2 and onError
 * below are its callbacks.
 */
public class ConnectivityFragment extends BaseListFragment implements NetworkRequests.ResponseListener {

    /**
     * Set first from saved settings, then from the form on submit. sharedKey is replaced by the
     * key the server returns before showResult saves it.
     */
    String companyCode, branchCode, settingsUrl, sharedKey;
    /**
     * Height that the confirm field returns to when it loses focus. It is captured once, when the
     * view is created.
     */
    int unfocusedHeight = 0;
    ImageView loadingIndicator;
    public LocalStore settingsStore;
    /**
     * Saved login values, passed to DeviceRegistrar. bankCode holds the client id: from AppUtils
     * at startup, or from the server reply when that reply carries one.
     */
    String employeeCode, employeePassword, bankCode;
    MessageDialog errorDialog;
    int accentColor;
    ImageView bankLogo;


    public ConnectivityFragment() {
    }


    /**
     * Finishes the hosting activity and starts it again with the same intent and no animation. The
     * screen is rebuilt from scratch, so any unsaved text in the fields is lost on rotation or a
     * similar change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("", "Acmesoft_2013 onConfigurationChanged");
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup parent, Bundle savedInstanceState) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.activity_settings_layout, parent, false);
        final RelativeLayout parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        RelativeLayout GrayHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.GrayHeaderLayout);
        loadingIndicator = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // One specific theme color is swapped for a different header color. Every other theme
        // color is used as it is.
        int color = AppUtils.getThemeColor(getActivity(),false);
        if(color == Color.parseColor("#A0A9B7")){
            color = Color.parseColor("#E8EAEE");
        }
        GrayHeaderLayout.setBackgroundColor(color);

        // A tap on empty space in the layout hides the keyboard.
        parentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
             AppUtils.hideKeyboard(getActivity());

            }
        });

        // By what the code does with them, these three fields hold the company code, the branch
        // code and the server URL, despite their names.
        final CustomEditTextView2 oldPasswordField = (CustomEditTextView2)   rootView.findViewById(R.id.oldPasswordTxt);
        final CustomEditTextView2 newPasswordField = (CustomEditTextView2)   rootView.findViewById(R.id.newPasswordEdtTxt);
        final CustomEditTextView2 confirmPasswordField = (CustomEditTextView2)   rootView.findViewById(R.id.confNewPasswordlEdtTxt);

        unfocusedHeight = confirmPasswordField.getHeight();
        accentColor = Color.parseColor("#00AEEF");
        // While focused, the URL field is left-aligned and may grow to three lines at its current
        // width. On blur it goes back to one line at unfocusedHeight.
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    confirmPasswordField.setGravity(Gravity.START);
                    confirmPasswordField.setMaxLines(3);
                    confirmPasswordField.setLayoutParams(
                            new LinearLayout.LayoutParams(confirmPasswordField.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

                } else {
                    confirmPasswordField.setGravity(Gravity.CENTER_VERTICAL);
                    confirmPasswordField.setHeight(unfocusedHeight);
                    confirmPasswordField.setLines(1);
                    confirmPasswordField.setMaxLines(1);
                }
            }
        });


        // When saved settings exist, the fields are filled from them. The company code is also
        // copied into the static NetworkRequests.companyCode, which is shared with other users of
        // that class.
        settingsStore = new LocalStore(getActivity());
        HashMap<String,String> settingsData = settingsStore.getSettingsValues();
        if (settingsData != null) {
            companyCode = settingsData.get("companyCode");
            NetworkRequests.companyCode  = companyCode;
            branchCode = settingsData.get("branchCode");
            settingsUrl = settingsData.get("urlSettings");
            oldPasswordField.setText(settingsData.get("companyCode"));
            newPasswordField.setText(  settingsData.get("branchCode"));
            confirmPasswordField.setText( settingsData.get("urlSettings"));
            sharedKey = settingsData.get("sharedKey");


        }

        //Here we are getting the saved login data from the local storage
        HashMap<String,String> loginData = settingsStore.getLoginValues();
        if (loginData != null) {
            employeeCode = loginData.get("employeeCode");
            employeePassword = loginData.get("employeePassword");
        }

        bankLogo = (ImageView) rootView.findViewById(R.id.imageView6);

        // Picks the logo from the client id: hidden for INB, and a specific drawable for CP or CB.
        // Any other id keeps the layout's default image. An exception here is swallowed, so the
        // screen still opens.
        try {
            bankCode = AppUtils.getClientId(getActivity());
            if (bankCode != null && bankCode.equals("INB")) {
                bankLogo.setVisibility(View.GONE);
            }
            else if (bankCode != null && bankCode.equals("CP")) {
                bankLogo.setImageResource(R.drawable.cabbank3);
            }
            else if (bankCode != null && bankCode.equals("CB")) {
                bankLogo.setImageResource(R.drawable.connectivity_cbc);
            }
        }catch (Exception e){

        }
        ((CustomButtonViewCircle) rootView.findViewById(R.id.submitButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Logger.info("", " I am hereeeeeeee Connectivity Fragment ");
                // Hides the keyboard for each of the three fields before any dialog can appear.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(oldPasswordField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(newPasswordField.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(confirmPasswordField.getWindowToken(), 0);

                // Stops here when AppUtils reports no connection. That call is expected to show
                // its own dialog.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                if (!(oldPasswordField.getText().length() == 0)
                        && !(newPasswordField.getText().length() == 0)
                        && !(confirmPasswordField.getText().length() == 0)) {

                    // The URL is lowercased and trimmed, and the cleaned text is written back so
                    // the user sees what will be used.
                    settingsUrl = confirmPasswordField.getText().toString().toLowerCase()
                            .trim();
                    confirmPasswordField.setText(settingsUrl);
                    if (settingsUrl.trim().length() > 0) {

                        settingsUrl = settingsUrl.replaceAll("(?<!(http:|https:))//", "/");
                        Logger.debug("url replaceAll", settingsUrl);
                        String cutSlash = settingsUrl.substring(settingsUrl.length() - 1);
                        if (cutSlash.equals("/")) {
                            settingsUrl = settingsUrl.substring(0, settingsUrl.length() - 1);
                        }
                        if (settingsUrl.contains("http:/")
                                && !settingsUrl.contains("http://")) {
                            settingsUrl = settingsUrl.replace("http:/", "http://");
                            confirmPasswordField.setText(settingsUrl);
                        }
                        if (settingsUrl.contains("https:/")
                                && !settingsUrl.contains("https://")) {
                            settingsUrl = settingsUrl.replace("https:/", "https://");
                            confirmPasswordField.setText(settingsUrl);
                        }
                        // After the repairs, an address with neither scheme is rejected and
                        // nothing is sent.
                        if (!settingsUrl.contains("http://")
                                && !settingsUrl.contains("https://")) {

                            new MessageDialog2(getActivity(),
                                    R.string.invalidUrl, 2)
                                    .show();
                            return;
                        }

                    } else {
                        new MessageDialog2(getActivity(),
                                R.string.fillAllFields,
                                2).show();
                        return;
                    }
                    Logger.debug("url replaceAll", settingsUrl);
                    // The codes are read from the form only after the URL passes. A rejected URL
                    // leaves the fields holding their earlier values.
                    companyCode = oldPasswordField.getText().toString();
                    branchCode = newPasswordField.getText().toString();
                    Logger.info("", " url ::::  " + settingsUrl);
                    Logger.info("", " compnayCode ::::  " + companyCode);
                    Logger.info("", " branchCode ::::  " + branchCode);

                     // The body for the key request is the language resource string followed by
                     // &return=2.
                     String params = getResources().getString(R.string.language);

                    params += "&return=2";

                    fetchSharedKey(params);

                } else {
                    new MessageDialog2(getActivity(),
                            R.string.fillAllFields,
                            2).show();
                }
            }
        });

        ((CustomCircularImageBackgroundBasic) rootView.findViewById(R.id.backButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });

        onSetup();
        return rootView;
    }


    private Handler handler;
    private SharedPreferences prefs;
    private Activity registrationActivity;
    /**
     * Requests the shared key. A fresh random string is the AES key for the body, and that same
     * string, encoded, is sent as both of the first two arguments. The API path gets
     * /application/hrms appended unless the address already contains application/hrms.
     */
    private void fetchSharedKey(String params) {


        String random = AppUtils.generateRandomAlphanumeric();
        String sharedKeyEncrypt = AppUtils.encryptAes(params, random);
        String apiUrl = settingsUrl;
        if (!apiUrl.contains("application/hrms")) {
            apiUrl += "/application/hrms";
        }

        loadingIndicator.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(),apiUrl).getSharedKeyAPI(ParamEncoder.encode(random),ParamEncoder.encode(random),
                sharedKeyEncrypt, companyCode,apiUrl)


                .enqueue(new Callback() {

                    // A transport failure hides the spinner and reports the URL as invalid.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        loadingIndicator.setVisibility(View.GONE);
                        t.printStackTrace();
                        showInvalidUrlDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingIndicator.setVisibility(View.GONE);
                        try {
                            JsonParser jsonParser = new JsonParser();

                            JSONObject jsonObject = new JSONObject((String) response.body());
                            Iterator<String> iterator = jsonObject.keys();
                            String key = "";
                            boolean isError = false;
                            while (iterator.hasNext()) {
                                key = iterator.next();
                                Logger.info("", "key ::::: " + key);
                                if (key.contains("ERROR")) {
                                    isError = true;
                                }
                            }
                            if (isError) {
                                MessageDialog2 error=
                                new MessageDialog2(getActivity(),
                                        R.string.unknownError,
                                        2);
                                error.show();
                            }
                            else{
                                String result = jsonObject.getString("sharedKey");

                                Logger.info("", " result from json received");
                                sharedKey = result;
                                Logger.info("",
                                        "Acmesoft_2017 getSharedKey received");
                                Logger.info("", " url " + settingsUrl);
                                Logger.info("", " MenaMeConstants.connectionCheckAPI /DB/Include/API-V2/connectionCheckAPI.php");
                                Logger.info("", " MenaMeConstants.vars vars=");
                                // The connection check goes to a fixed path under the user's URL,
                                // without the application/hrms suffix used for the key request.
                                String url = settingsUrl+"/DB/Include/API-V2/connectionCheckAPI.php";

                                //Checking the connection to this url to see if there is a connection or not
                                String params = getResources().getString(R.string.language)
                                        + "&companyCode=" + companyCode
                                        + "&branchCode=" + branchCode
                                        + "&sharedKey=" + sharedKey
                                        + "&sourceChannel=" + AppConstants.platform
                                        + "&return=2";
                                Logger.info("",
                                        " urlofconnectionCheckAPI "
                                                + url);
                                NetworkRequests.sendEncryptedRequest(url, params, getActivity(), ConnectivityFragment.this
                                );

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                            showInvalidUrlDialog();
                        }
                    }
                });

    }



    /**
     * Stores the dialog in errorDialog and shows it through the child fragment manager. The
     * spinner is hidden here too, because the catch path reaches this point without hiding it
     * first.
     */
    private void showInvalidUrlDialog() {
        errorDialog=
                new MessageDialog(getActivity(),
                        R.string.invalidUrl,
                        2);
        errorDialog.showDialog(getChildFragmentManager(), "pop");
        loadingIndicator.setVisibility(View.GONE);
    }



    @Override
    public void onSuccess2(String response) {

        String jsonResult = response;

        try {

            Logger.info("", " result :::::  "
                    + jsonResult);

            //Need to check here what type of response we are getting from the server
            //If the response is 1 then it is a valid url
            //If not then it is most probably an error
            if (jsonResult.equals("1")) {

                showResult(jsonResult);

            }
            else {

                JSONObject jsonObject = new JsonParser().parseObject(jsonResult);

                Iterator<String> iterator = jsonObject.keys();
                String key = "";
                boolean isError = false;
                String keyError = "";
                // When several keys contain ERROR, the last one in iteration order is the one
                // shown.
                while (iterator.hasNext()) {
                    key = iterator.next();
                    Logger.info("", "key ::::: " + key);
                    if (key.contains("ERROR")) {
                        isError = true;
                        keyError = key;
                    }

                }
                if (isError) {
                    Logger.info("",
                            "jsonObject.getString(keyError) ::::: "
                                    + jsonObject.getString(keyError));
                    showResult(jsonObject.getString(keyError));

                }
                else {

                    Logger.info("",
                            "jsonObject.getString(status) ::::: "
                                    + jsonObject.getString("status"));

                    // A reply with client_id stores it and the single sign-on flag and URL, and
                    // also saves the client id as an employee value. A reply without it blanks all
                    // three keys, so an older server setup does not carry over.
                    SharedPreferences sharedPrefs = getActivity().
                            getSharedPreferences("AZURE_PREFS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();

                    if (jsonObject.has("client_id")) {
                        String clientId = jsonObject.getString("client_id");
                        // The SSO flag is read with getString, so a client_id without is_azure_SSO
                        // throws and ends as the unknown-error dialog. URLAzureWeb falls back to
                        // an empty string.
                        String isAzureSso = jsonObject.getString("is_azure_SSO");
                        String urlAzureWeb = jsonObject.optString("URLAzureWeb", "");
                        bankCode = clientId;

                        editor.putString("CLIENT_ID_AZURE", clientId);
                        editor.putString("IS_AZURE_SSO", isAzureSso);
                        editor.putString("URL_AZURE_SSO", urlAzureWeb);

                        settingsStore.saveEmployeeValues("", "", "", clientId);
                    }

                    else {
                        editor.putString("CLIENT_ID_AZURE", "");
                        editor.putString("IS_AZURE_SSO", "");
                        editor.putString("URL_AZURE_SSO", "");
                    }

                    editor.apply();


                    showResult(jsonObject.getString("status"));

                }
            }


        } catch (Exception e) {
            e.printStackTrace();

            // Any parse or lookup failure shows the unknown-error text through the normal failure
            // dialog.
            showResult(getActivity().getResources()
                    .getString(R.string.unknownError));
        }

    }


    @Override
    public void onError(VolleyError error) {
        loadingIndicator.setVisibility(View.GONE);
        MessageDialog2 dialog = new MessageDialog2(getActivity(), getString(R.string.wrongUrl), 2);
        dialog.show();
    }


    /**
     * Reads the CommonPrefs file that registerDevice needs, then runs registration on a
     * single-thread executor. shutdown lets the queued task finish but accepts no more.
     * registrationActivity must already be set, which showResult does before calling this.
     */
    private void registerInBackground(final String value) {
         prefs = registrationActivity.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        ExecutorService executor  = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            registerDevice(value);
        });
        executor.shutdown();

    }

    private void registerDevice(String value) {

        // The main-thread handler is created here so the final step can run back on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        String tone = prefs.getString("notficationtonename", "Ariel");
        try {
            // Registration uses the saved login values and the newly checked settings. A failure
            // is only printed, and notifications and sounds are turned on either way.
            DeviceRegistrar.registerDevice(registrationActivity, value, employeeCode, companyCode, branchCode, settingsUrl, sharedKey, employeePassword, tone);
        }catch (Exception e){
            e.printStackTrace();
        }
        AppUtils.setNotifyEnabled(true,registrationActivity);
        AppUtils.setNotifySoundEnabled(true,registrationActivity);
        handler.post(() -> {
            sendRegistrationToServer();
        });

    }
    /**
     * Only logs, and it runs on the main thread through the handler post above.
     */
    private static void sendRegistrationToServer() {
          Logger.debug("TAG","sendRegistrationToServer");
    }


    /**
     * Only an exact 1 saves the codes, key and URL and resets the count in MyPrefs to 0. It then
     * logs the user out, so the next login uses the new server.
     */
    public void showResult(String jsonResult) {
        Logger.info("", " checkConnectivitySettingsAsyncTask result :::::  "
                + jsonResult);
        ((ImageView) rootView.findViewById(R.id.loadingImageView))
                .setVisibility(View.GONE);

        if (!jsonResult
                .equals(getActivity().getResources().getString(
                        R.string.unknownError)) && jsonResult.equals("1")) {

            Logger.info("", " Saving Valueeeeeeeeeeeeee :::::  " );
            settingsStore.saveSettingsValues(branchCode,
                    companyCode, sharedKey, settingsUrl);

            SharedPreferences prefs = getActivity()
                    .getSharedPreferences("MyPrefs",
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("count", 0);
            editor.apply();

            settingsStore.logout();

            // Registration starts on a plain thread, which then hands off to the executor, so the
            // success dialog shows without waiting for it.
            registrationActivity = getActivity();
            Runnable runnable =  () -> {
                registerInBackground("g");

            };
            new Thread(runnable).start();


            Logger.info("", " Before  CustomDialogView :::::  " );
            // Dialog type 11 is used for the saved-settings alert, while every failure here uses
            // type 2.
            MessageDialog2 saveSettings=
                    new MessageDialog2(getActivity(),
                            R.string.saveSettingsAlert,
                            11);
            saveSettings.show();

        } else {
            // On failure, the result text itself is shown: the server's error value, a status
            // other than 1, or the unknown-error message.
            MessageDialog2 error=
                    new MessageDialog2(getActivity(),
                            jsonResult,
                            2);
            error.show();
        }

    }





    /**
     * Adds no cleanup. Running registration threads keep their own references to the activity and
     * preferences.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
