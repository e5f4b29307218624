/*
 * Runs the launch screen: it applies the stored language, sets default notification preferences,
 * clears cached user info, shows the app version and a logo chosen by client id. While the screen
 * is resumed, each connectivity broadcast calls checkConnection, unless connectionStarted is set.
 * checkConnection reads stored settings and login values and either posts an encrypted
 * establish-connection request or schedules a delayed move to LoginActivity. A successful reply is
 * stored as the user's info and theme colours, then fetchPermissions posts a second encrypted
 * request and saves one AppSettings per special code through SettingsStore. connectionStarted is
 * the shared gate: it is set while a request is out or a move to login is queued, and cleared
 * again on failure so a later broadcast retries.
 */
package com.fenrevan.android.mename.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ConnectionString;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.context.AppContext;
import app.network2.NetworkRequests;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.TextCipher;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenALJ extends FragmentActivity implements NetworkRequests.ResponseListener {
    /**
     * Holds the most recent MessageDialog; the wrong-credentials path and showErrorDialog each
     * replace it with a new dialog.
     */
    public MessageDialog dialog;
    /**
     * Static, so it outlives this activity; onSuccess2 sets it by reading back the user info it
     * has just saved.
     */
    public static UserLogin currentUser;

    /**
     * Milliseconds navigateToLogin waits before it opens LoginActivity.
     */
    private static final int SPLASH_DELAY = 2000;

    /**
     * True from just before the establish request is sent, and after navigateToLogin is called;
     * onError and the wrong-credentials branch reset it to false so the next connectivity
     * broadcast runs checkConnection again.
     */
    private boolean connectionStarted;

    //##### Other ######
    public String companyCode;
    /**
     * checkConnection fills these from the stored settings map; baseUrl is the prefix of both API
     * URLs, so fetchPermissions depends on checkConnection having run first.
     */
    public String branchCode;
    public String baseUrl;
    public String sharedKey;

    //##### User Data ######
    public String employeeCode;
    /**
     * employeeCode and employeePassword are also set only by checkConnection and are sent in plain
     * form inside the parameter strings before those are encrypted.
     */
    public String employeePassword;
    /**
     * Starts empty and is replaced in checkConnection by Build.SERIAL or the ANDROID_ID fallback.
     */
    public String deviceSerial = "";

    // Session Manager Class
    public LocalStore sessionManager;


    /**
     * Builds a parameter suffix that starts with '&', so it can be appended straight onto another
     * string, as fetchPermissions does. Values come from a fresh ConnectionString, not from the
     * fields above, and are not URL-encoded. With branch "B1" and company "C1" the result begins
     * "&branchCode=B1&companyCode=C1&sharedKey=". The language resource is inserted as it stands,
     * so it must already hold a whole key=value pair.
     */
    public String buildConnectionParams() {
        ConnectionString connectionString = new ConnectionString(this);
        String data = "&branchCode=" + connectionString.getBranchCode() + "&";
        data += "companyCode=" + connectionString.getCompanyCode() + "&";
        data += "sharedKey=" + connectionString.getSharedKey() + "&";
        data += "sourceChannel=" + AppConstants.platform + "&";
        data += getResources().getString(R.string.language) + "&";
        data += "return=2";
        return data;
    }

    /**
     * Builds the same fields as the establish request, with the shared key and password replaced
     * by "***", and only writes the result to the debug log; no request is sent.
     */
    public void sendDataRequest() {

        String postinfo = getResources().getString(R.string.language) + "&";
        postinfo += "companyCode=" + companyCode + "&";
        postinfo += "branchCode=" + branchCode + "&";
        postinfo += "sharedKey=***&";
        postinfo += "employeeCode=" + employeeCode + "&";
        postinfo += "password=***&";
        postinfo += "sourceChannel=" + AppConstants.platform + "&";
        postinfo += "return=2";

        Logger.debug("data", postinfo);

    }


    /**
     * Shows the installed versionName; if the package lookup fails, the text stays "1.0".
     */
    public final void showAppVersion() {
        TextView versionTxt = (TextView) findViewById(R.id.version);
        PackageInfo pInfo = null;
        String versionCode = "1.0";
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The version_txt resource and the version are joined with no separator added, so any
        // spacing must be in the resource.
        versionTxt.setText(getString(R.string.version_txt) + versionCode);
    }

    /**
     * Decides between reconnecting with stored credentials and going to login. Only a stored
     * loginStates of "1" leads to a network request; a missing settings map, a missing login map,
     * any other state or any exception leads to navigateToLogin.
     */
    public void checkConnection() {
        try {
            // Replaces the LocalStore created in onCreate, so onSuccess2 later logs out through
            // this instance.
            sessionManager = new LocalStore(SplashScreenALJ.this);

            HashMap<String, String> settingsDetails = sessionManager.getSettingsValues();

            if (settingsDetails != null) {

                companyCode = settingsDetails.get("companyCode");
                branchCode = settingsDetails.get("branchCode");
                baseUrl = settingsDetails.get("urlSettings");
                sharedKey = settingsDetails.get("sharedKey");

                HashMap<String, String> userDetails = sessionManager.getLoginValues();

                if (userDetails != null) {

                    String loginStates = userDetails.get("loginStates");
                    // If the login map has no "loginStates" entry, equals is called on null and
                    // the resulting exception is caught below, which also sends the user to login.
                    if (loginStates.equals("1")) {
                        employeeCode = userDetails.get("employeeCode");
                        employeePassword = userDetails.get("employeePassword");

                        // Newer Android versions report Build.SERIAL as "unknown", so the secure
                        // ANDROID_ID is used when the serial is "unknown" or empty.
                        deviceSerial = Build.SERIAL;
                        if (deviceSerial.equals("unknown") || deviceSerial.equals("")) {
                            deviceSerial = Settings.Secure.getString(AppContext.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        }

                        // Parameters go into one plain query string that
                        // NetworkRequests.sendEncryptedRequest receives; the order is language,
                        // company, branch, shared key, employee, device serial, source channel,
                        // encryptAttachments=1, password, return=2.
                        String postinfo = getResources().getString(R.string.language) + "&";
                        postinfo += "companyCode=" + companyCode + "&";
                        postinfo += "branchCode=" + branchCode + "&";
                        postinfo += "sharedKey=" + sharedKey + "&";
                        postinfo += "employeeCode=" + employeeCode + "&";
                        postinfo += "deviceSerial=" + deviceSerial + "&";
                        postinfo += "sourceChannel=" + AppConstants.platform + "&";
                        postinfo += "encryptAttachments=1&";
                        postinfo += "password=" + employeePassword + "&";
                        postinfo += "return=2";
                        String url = baseUrl + "/DB/Include/API-V2/establishConnectionAPI.php";

                        // When the helper reports no connection it returns here before
                        // connectionStarted is set, so a later connectivity broadcast can try
                        // again.
                        if (AppUtils.showNoInternetDialogAndSet(this)) return;
                        // Set before sending so that broadcasts arriving while the request is out
                        // do not send a second one.
                        connectionStarted = true;
                        // The activity acts as both context and listener, so the result comes back
                        // through onSuccess2 or onError.
                        NetworkRequests.sendEncryptedRequest(url, postinfo, this, this);
                    } else {
                        navigateToLogin();
                    }
                } else {
                    navigateToLogin();
                }
            } else {
                navigateToLogin();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            navigateToLogin();
        }

    }


    /**
     * Asks the server for per-feature flags of every special code and stores one AppSettings per
     * code. It reads baseUrl, employeeCode and employeePassword from the fields set by
     * checkConnection, so it must run after a successful establish request.
     */
    public void fetchPermissions() {
        List<String> specialCodes = AppUtils.getSpecialCodes();
        String employeeCode = this.employeeCode;
        String employeePassword = this.employeePassword;

        // Gson writes the code list as a JSON array, e.g. codes 781 and 857 give
        // siteObjectsArray=["781","857"].
        String postinfo = "siteObjectsArray=" + new Gson().toJson(specialCodes);
        postinfo += "&employeeCode=" + employeeCode + "&password=" + employeePassword;

        // The whole string, including the connection suffix, is encrypted and sent as the single
        // "vars" form field.
        String encryptedPostInfo = TextCipher.encrypt(postinfo + buildConnectionParams());
        Request<String> postRequest = new StringRequest(Request.Method.POST,
                baseUrl + "/DB/Include/API-V2/getPermissionssAPI.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response2) {
                        Logger.info("Response", response2);
                        String result = response2.trim();

                        Logger.info("result", result);
                        // Each pass handles one code. The reply is parsed again on every pass, and
                        // a parse failure returns from the whole handler, so no later code is
                        // saved and sendDataRequest is not called.
                        for (int page = 0; page < specialCodes.size(); page++) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(response2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                            // A code with no object in the reply is skipped, so nothing is saved
                            // for it on this pass.
                            JSONObject responseObject1 = jsonObject.optJSONObject(specialCodes.get(page));
                            if (responseObject1 != null) {
                                AppSettings appSettings = new AppSettings();


                                // optInt yields 0 for a missing key, and only a value of exactly 1
                                // turns the matching flag on further down.
                                int access = responseObject1.optInt("access", 0);
                                int attachment = responseObject1.optInt("attachment", 0);
                                int trainingExpenses = responseObject1.optInt("trainingExpenses", 0);
                                // The following blocks store code-specific fields in general
                                // AppSettings setters; this code maps city_is_mandatory to
                                // editable and InAdvancePerDiem to inAdvancePerDiem.
                                if (specialCodes.get(page).equals("781")) {
                                    // optString gives "" for a missing key, which becomes 0; other
                                    // text is trimmed and parsed, so " 1 " gives 1 and
                                    // setEditable(true).
                                    int locationMand = !responseObject1.optString("city_is_mandatory").equals("") ? Integer.parseInt(responseObject1.optString("city_is_mandatory").trim()) : 0;
                                    boolean localLocationMandatory = locationMand == 1;
                                    appSettings.setEditable(localLocationMandatory);
                                    boolean LocalInAdvancePerDiem = (!responseObject1.optString("InAdvancePerDiem").equals("") ? Integer.parseInt(responseObject1.optString("InAdvancePerDiem").trim()) : 0) == 1;
                                    appSettings.setInAdvancePerDiem(LocalInAdvancePerDiem);
                                }

                                if (specialCodes.get(page).equals("857")) {
                                    // Unlike the other fields, DistributionScope defaults to 1
                                    // when empty; it goes to maxItems, and
                                    // DistributionScopeRequired equal to 1 sets pending.
                                    int localDistributionScope = !responseObject1.optString("DistributionScope").equals("") ? Integer.parseInt(responseObject1.optString("DistributionScope").trim()) : 1;
                                    int localDistributionScopeRequired = !responseObject1.optString("DistributionScopeRequired").equals("") ? Integer.parseInt(responseObject1.optString("DistributionScopeRequired").trim()) : 0;
                                    appSettings.setMaxItems(localDistributionScope);
                                    appSettings.setPending(localDistributionScopeRequired == 1);
                                }

                                if (specialCodes.get(page).equals("1082")) {
                                    // The four field values are stored as numbers in the paging
                                    // setters: Date to pageSize, DocumentNumber to pageIndex,
                                    // ExpiryDate to pageCount and Description to totalCount.
                                    int Date = !responseObject1.optString("Date").equals("") ? Integer.parseInt(responseObject1.optString("Date").trim()) : 0;
                                    int DocumentNumber = !responseObject1.optString("DocumentNumber").equals("") ? Integer.parseInt(responseObject1.optString("DocumentNumber").trim()) : 0;
                                    int ExpiryDate = !responseObject1.optString("ExpiryDate").equals("") ? Integer.parseInt(responseObject1.optString("ExpiryDate").trim()) : 0;
                                    int Description = !responseObject1.optString("Description").equals("") ? Integer.parseInt(responseObject1.optString("Description").trim()) : 0;

                                    appSettings.setPageSize(Date);
                                    appSettings.setPageIndex(DocumentNumber);
                                    appSettings.setPageCount(ExpiryDate);
                                    appSettings.setTotalCount(Description);
                                }

                                if (specialCodes.get(page).equals("510")) {
                                    // ShowAppraisalDetails equal to 1 sets seen;
                                    // HideAppraisalResults equal to 1 sets shared.
                                    int localShowAppraisalDetails = !responseObject1.optString("ShowAppraisalDetails").equals("") ? Integer.parseInt(responseObject1.optString("ShowAppraisalDetails").trim()) : 0;
                                    int localHideAppraisalResults = !responseObject1.optString("HideAppraisalResults").equals("") ? Integer.parseInt(responseObject1.optString("HideAppraisalResults").trim()) : 0;
                                    appSettings.setSeen(localShowAppraisalDetails == 1);
                                    appSettings.setShared(localHideAppraisalResults == 1);
                                }



                                // These three flags are set for every code that has an object, on
                                // top of any code-specific fields above.
                                appSettings.setEnabled(access == 1);
                                appSettings.setSoundEnabled(attachment == 1);
                                appSettings.setLocked(trainingExpenses == 1);
                                // persist
                                SettingsStore.save(SplashScreenALJ.this, specialCodes.get(page), appSettings);

                            }
                        }
                        // Runs once, after every code has been handled.
                        sendDataRequest();
                    }
                },
                new Response.ErrorListener() {
                    // On any network or server error every code is saved with access, attachment
                    // and trainingExpenses all false, so those features read as disabled until a
                    // later successful fetch, and the login screen opens.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.info("Error.Response", "Error.Response");
                        for (int page = 0; page < specialCodes.size(); page++) {
                            AppSettings appSettings;
                            appSettings = new AppSettings();
                            appSettings.setEnabled(false);
                            appSettings.setSoundEnabled(false);
                            appSettings.setLocked(false);

                            SettingsStore.save(SplashScreenALJ.this, specialCodes.get(page), appSettings);

                        }
                        navigateToLogin();
                    }
                }) {
            // The form body carries the encrypted vars and the company code held statically in
            // NetworkRequests, not this activity's companyCode field.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("vars", encryptedPostInfo);
                params.put("companycode", NetworkRequests.companyCode);
                return params;
            }
        };

        // Set retry policy
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // Timeout in milliseconds
                0,
                1.0f
        ));

        // The request uses a 20-second timeout and no retries, and is added to the queue that
        // NetworkRequests provides for this context.
        NetworkRequests.getRequestQueue(this).add(postRequest);
    }

    /**
     * Shows the unknownError message, passing the same dialog type argument 2 that the
     * wrong-credentials branch uses.
     */
    public final void showErrorDialog() {

        String message = getResources().getString(R.string.unknownError);
        dialog = new MessageDialog(SplashScreenALJ.this, message, 2);
        dialog.show(getSupportFragmentManager(), "pop");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //the logic to display user selective language from setting.
        String deviceLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
        // The device language is logged twice, under two different tags.
        Logger.debug("Language device", deviceLanguage);
        Logger.debug(SplashScreenALJ.class.getName(), deviceLanguage);
        String loadedLang = AppUtils.getLanguage(this);
        // Only when no language has been stored yet is the device language saved, so a language
        // the user chose earlier is kept.
        if (loadedLang.equals("")) {
            AppUtils.saveLanguage(deviceLanguage, this);
        }
        // Applied before setContentView, so the layout is inflated with the stored locale.
        AppUtils.applyStoredLocale(this);   //apply language

        setContentView(R.layout.activity_luncher);
        sessionManager = new LocalStore(this);

        // The "notficationtonename" key marks that defaults exist; the tone, vibrate flag and
        // notify setting are written only on a launch where that key is absent.
        final SharedPreferences commonPrefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = commonPrefs.edit();
        //################## Add Default values of Notfication #######//
        if (!commonPrefs.contains("notficationtonename")) {
            editor.putString("notficationtonename", "Ariel");
            AppUtils.setNotifyEnabled(true, this);
            editor.putBoolean("valueofVibrate", true);
            editor.apply();
        }
        //################## Add Default values of Notfication #######//


        //#### path of the saved profile image #####

        AppConstants.savedImagePath = getFilesDir() + File.separator + "mypic.png";

        Logger.debug("ImagePath", AppConstants.savedImagePath);
        // UserInfoPrefs is emptied on every launch, before any new user info is saved.
        final SharedPreferences UserInfoPreferences = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor UserInfoEditor = UserInfoPreferences.edit();
        UserInfoEditor.clear();
        UserInfoEditor.apply();
        showAppVersion();
        // Client id "PA", "NCM", "ALJ", "INB", "CP", "YU" or "CB" picks a matching logo; null or
        // any other id shows the default logo.
        ImageView logo = (ImageView) findViewById(R.id.imageView);

        try {
            String clientId = AppUtils.getClientId(this);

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

            // A stored changeIcon flag is reset to false once it has been seen here.
            SharedPreferences iconRes = getSharedPreferences("changeIconPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor3 = iconRes.edit();
            boolean isChangeIcon = iconRes.getBoolean("changeIcon", false);

            if (isChangeIcon) {
                editor3.putBoolean("changeIcon", false);
                editor3.apply();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A connectivity broadcast reruns the login check only while no request is out and no move to
     * login is queued.
     */
    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        // Each broadcast reruns checkConnection unless a request is already out or a move to login
        // is queued.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectionStarted)
                return;
            checkConnection();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is registered in onResume and unregistered here, so connection checks run
        // only while the screen is in the foreground.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkConnection is not called directly on resume; connectivity broadcasts delivered to
        // this receiver start it.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored locale is applied again whenever instance state is saved.
        AppUtils.applyStoredLocale(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onSuccess2(String response2) {
        try {
            if (response2.contains("Wrong Username") || response2.contains("لم يتم إدخال اسم المستخدم أو كلمة السر بشكل صحيح")) {
                // Logging out clears the stored login, so the next check goes to the login screen.
                if (sessionManager != null) sessionManager.logout();
                // Cleared so that a later connectivity broadcast can run checkConnection again.
                connectionStarted = false;

                String message = getString(R.string.wrong_username_or_password);
                dialog = new MessageDialog(SplashScreenALJ.this, message, 2);
                dialog.show(getSupportFragmentManager(), "pop");
            } else {
                // The raw reply is stored first and then read back as a UserLogin, which gives the
                // theme colours.
                AppUtils.saveUserInfo(this, response2);
                currentUser = AppUtils.getUserLogin(this);
                String BasicColor = currentUser.getBasicColor();
                String SecondaryColor = currentUser.getSecondaryColor();
                SharedPreferences themeColor = getSharedPreferences("Colors", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = themeColor.edit();
                editor.putString("BasicColor", BasicColor);
                editor.putString("SecondaryColor", SecondaryColor);
                editor.apply();
                try {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // Color.parseColor throws on a null or malformed colour; it is caught here so
                    // that the permission fetch still runs.
                    window.setStatusBarColor(Color.parseColor(SecondaryColor));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                fetchPermissions();
            }
        } catch (Exception e) {
            // Any other failure while handling the reply, including saving or reading the user,
            // leads to login.
            e.printStackTrace();
            navigateToLogin();
        }
    }

    @Override
    public void onError(VolleyError error) {
        connectionStarted = false;
        ImageView img = ((ImageView) (findViewById(R.id.loadingImageView)));
        img.setVisibility(View.GONE);
        showErrorDialog();
        Logger.debug("Oduy", "alj");
    }


    /**
     * Sets the gate first so broadcasts stop starting checks. The Handler is created on the
     * calling thread's looper and, after SPLASH_DELAY, opens LoginActivity and finishes this
     * screen; the gate is never cleared afterwards.
     */
    public final void navigateToLogin() {
        connectionStarted = true;
        //Creating a new Handler to get delay time in the splash screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //After the SPLASH_DELAY
                 Intent i = new Intent(SplashScreenALJ.this, LoginActivity.class);
                 startActivity(i);
                 finish();
            }
        }, SPLASH_DELAY);
    }
}
