/*
 * Splash screen that prepares locale, default preferences and client branding on create, then
 * tries to restore a saved session whenever a connectivity broadcast arrives while the activity is
 * resumed. With stored settings and login state "1" it sends an encrypted connection request using
 * the stored credentials and a device id; onSuccess2 saves the returned user, colours the status
 * bar and calls fetchPermissions, which stores one AppSettings per permission code. Missing data,
 * exceptions and failed permission requests lead to goToLogin, while a failed connection request
 * shows an error dialog. The connectionStarted flag stops repeated broadcasts from starting a
 * second request; it is set once a request is sent or login is scheduled and cleared on error or
 * rejected credentials.
 */
package com.fenrevan.android.mename.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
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

/**
 * Implements the network listener so checkConnection's request reports back through onSuccess2 and
 * onError.
 */
public class SplashScreenMenaMe extends FragmentActivity implements NetworkRequests.ResponseListener {

    // Company Code
    public String companyCode;
    // Branch Code
    public String branchCode;
    // server
    public String serverUrl;
    /**
     * Recreated in onCreate and checkConnection; onSuccess2 uses it to log out on rejected
     * credentials.
     */
    public LocalStore sessionManager;
    // sharedKey
    public String sharedKey;
    /**
     * Filled by checkConnection from the stored login values and reused by fetchPermissions and
     * sendUserData.
     */
    public String employeeCode, employeePassword;
    // device serial
    public String deviceSerial = "";
    /**
     * Static, so the last successfully loaded user stays reachable after this activity finishes;
     * set in onSuccess2.
     */
    public static UserLogin currentUser;
    ///// Dialog
    public  MessageDialog dialog;
    /**
     * Guards checkConnection against re-entry from repeated connectivity broadcasts.
     */
    private boolean connectionStarted;

    /**
     * Reads codes from ConnectionString rather than the fields and starts with "&", so the result
     * can be appended directly; e.g. branch B, company C, key K gives
     * "&branchCode=B&companyCode=C&sharedKey=K&sourceChannel=<platform>&<language
     * resource>&return=2".
     */
    public String buildConnectionParams() {
        ConnectionString connectionString = new ConnectionString(SplashScreenMenaMe.this);
        String encodedUri = "&branchCode=" + connectionString.getBranchCode() + "&";
        encodedUri += "companyCode=" + connectionString.getCompanyCode() + "&";
        encodedUri += "sharedKey=" + connectionString.getSharedKey() + "&";
        encodedUri += "sourceChannel=" + AppConstants.platform + "&";
        // The language string resource is inserted as is, not as a key=value pair built here.
        encodedUri += getResources().getString(R.string.language) + "&";
        encodedUri += "return=2";
        return encodedUri;
    }

    /**
     * Builds the same query shape as the connection request from the fields and only logs it; it
     * runs after permissions are processed.
     */
    public void sendUserData() {
        String encodedUri = getResources().getString(R.string.language) + "&";
        encodedUri += "companyCode=" + companyCode + "&";
        encodedUri += "branchCode=" + branchCode + "&";
        // secrets are masked before logging
        encodedUri += "sharedKey=" + "***" + "&";
        encodedUri += "employeeCode=" + employeeCode + "&";
        encodedUri += "password=" + "***" + "&";
        encodedUri += "sourceChannel=" + AppConstants.platform + "&";
        encodedUri += "return=2";

        Logger.debug("data", encodedUri);
    }

    /**
     * Falls back to "1.0" when the package lookup fails, so the label is always set.
     */
    public final void showVersion() {
        String versionName = "1.0";
        TextView textView_version = (TextView) findViewById(R.id.version);
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textView_version.setText((getString(R.string.version_txt) + versionName));
    }

    /**
     * Entry point for session restore, run from the connectivity receiver; every path ends in a
     * request, a return because there is no network, or goToLogin.
     */
    public void checkConnection() {

        try {
            sessionManager = new LocalStore(SplashScreenMenaMe.this);
            HashMap<String, String> userData = sessionManager.getSettingsValues();
            // Settings and login values must both exist and the login state must be "1" to attempt
            // reconnection; otherwise control reaches goToLogin.
            if (userData != null) {
                companyCode = userData.get("companyCode");
                branchCode = userData.get("branchCode");
                serverUrl = userData.get("urlSettings");
                sharedKey = userData.get("sharedKey");

                HashMap<String, String> loginHashMap = sessionManager.getLoginValues();
                if (loginHashMap != null) {
                    String stateOfUser = loginHashMap.get("loginStates");
                    if (stateOfUser.equals("1")) {
                        employeeCode = loginHashMap.get("employeeCode");
                        employeePassword = loginHashMap.get("employeePassword");

                        // fall back to ANDROID_ID when no serial is available
                        deviceSerial = Build.SERIAL;
                        // Build.SERIAL reports "unknown" on recent Android versions, so the device
                        // id comes from ANDROID_ID in that case.
                        if (deviceSerial.equals("unknown") || deviceSerial.equals("")) {
                            deviceSerial = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        }

                        // The request body is plain key=value pairs joined by "&";
                        // sendEncryptedRequest receives it separately from the URL.
                        String url = serverUrl + "/DB/Include/API-V2/establishConnectionAPI.php";
                        String encodedUri = getResources().getString(R.string.language) + "&";
                        encodedUri += "companyCode=" + companyCode + "&";
                        encodedUri += "branchCode=" + branchCode + "&";
                        encodedUri += "sharedKey=" + sharedKey + "&";
                        encodedUri += "employeeCode=" + employeeCode + "&";
                        encodedUri += "deviceSerial=" + deviceSerial + "&";
                        encodedUri += "sourceChannel=" + AppConstants.platform + "&";
                        encodedUri += "encryptAttachments=1&";
                        encodedUri += "password=" + employeePassword + "&";
                        encodedUri += "return=2";

                        // Returns without setting connectionStarted, so the next connectivity
                        // broadcast runs this check again.
                        if (AppUtils.showNoInternetDialogAndSet(SplashScreenMenaMe.this))
                            return;
                        // Set before sending so broadcasts arriving during the request are ignored
                        // until onSuccess2 or onError decides the outcome.
                        connectionStarted = true;
                        NetworkRequests.sendEncryptedRequest(url, encodedUri, this, this);
                        return;
                    }
                }

            }

            // Reached when settings or login values are missing or the state is not "1".
            goToLogin();

        } catch (Exception e) {
            e.printStackTrace();
            // A null stored value (for example a missing loginStates) throws above and ends here,
            // also sending the user to login.
            goToLogin();
        }
    }

    /**
     * Posts the permission codes with credentials and connection parameters, then saves one
     * AppSettings per code from the reply, or defaults for every code when the request fails.
     */
    public void fetchPermissions() {

        final List<String> codes = AppUtils.getSpecialCodes();
        // POST parameters
        String employeeCode = this.employeeCode;
        String employeePassword = this.employeePassword;

        // Order matters: the JSON array and credentials come first, and buildConnectionParams adds
        // its own leading "&".
        String vars = "siteObjectsArray=" + new Gson().toJson(codes);
        vars += "&employeeCode=" + employeeCode + "&" + "password=" + employeePassword;
        vars += buildConnectionParams();

        String url = serverUrl + "/DB/Include/API-V2/getPermissionssAPI.php";

        // The whole string is encrypted and sent as a single "vars" POST field by getParams below.
        vars = TextCipher.encrypt(vars);
        // Copied into an effectively final local so the anonymous request subclass can read it.
        String finalVars = vars;

        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info("Response", response);
                        Logger.info("result", response.trim());
                        {
                            // The response is parsed again on each pass; if it is not valid JSON
                            // the method returns before saving anything or calling sendUserData.
                            for (int i = 0; i < codes.size(); ++i) {
                                JSONObject jsonObj = null;
                                try {
                                    jsonObj = new JSONObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // Codes absent from the reply are skipped, so no settings are
                                // saved for them on this path.
                                JSONObject obj__ = jsonObj.optJSONObject(codes.get(i));

                                if (obj__ != null) {
                                    //apply permissions settings
                                    AppSettings mSetting = new AppSettings();

                                    // optInt yields 0 for a missing key, which maps to false in
                                    // the flags applied below.
                                    int hasUserAccess = obj__.optInt("access", 0);
                                    int hasSound = obj__.optInt("attachment", 0);
                                    int hasIntegratedDictionary = obj__.optInt("trainingExpenses", 0);

                                    if (codes.get(i).equals("781")) {
                                        // optString returns "" for a missing key, giving the
                                        // default; otherwise the trimmed text is parsed, e.g. " 1
                                        // " becomes 1 and sets editable true.
                                        int cityRequired = !obj__.optString("city_is_mandatory").equals("") ? Integer.parseInt(obj__.optString("city_is_mandatory").trim()) : 0;
                                        int InAdvancePerDiem = !obj__.optString("InAdvancePerDiem").equals("") ? Integer.parseInt(obj__.optString("InAdvancePerDiem").trim()) : 0;
                                        mSetting.setEditable(cityRequired == 1);
                                        mSetting.setInAdvancePerDiem(InAdvancePerDiem == 1);
                                    }
                                    if (codes.get(i).equals("857")) {
                                        // put DistributionScope in Max Items
                                        int DistributionScope = !obj__.optString("DistributionScope").equals("") ? Integer.parseInt(obj__.optString("DistributionScope").trim()) : 1;
                                        int isRequired = !obj__.optString("DistributionScopeRequired").equals("") ? Integer.parseInt(obj__.optString("DistributionScopeRequired").trim()) : 0;
                                        mSetting.setMaxItems(DistributionScope);
                                        mSetting.setPending(isRequired == 1);
                                    }
                                    if (codes.get(i).equals("1082")) {
                                        // Date, DocumentNumber, ExpiryDate and Description values
                                        // are stored into the page size, index, count and total
                                        // fields of the settings object.
                                        int hasRecords = !obj__.optString("Date").equals("") ? Integer.parseInt(obj__.optString("Date").trim()) : 0;
                                        int pageIndex = !obj__.optString("DocumentNumber").equals("") ? Integer.parseInt(obj__.optString("DocumentNumber").trim()) : 0;
                                        int pageCount = !obj__.optString("ExpiryDate").equals("") ? Integer.parseInt(obj__.optString("ExpiryDate").trim()) : 0;
                                        int totalCounts = !obj__.optString("Description").equals("") ? Integer.parseInt(obj__.optString("Description").trim()) : 0;

                                        mSetting.setPageSize(hasRecords);
                                        mSetting.setPageIndex(pageIndex);
                                        mSetting.setPageCount(pageCount);
                                        mSetting.setTotalCount(totalCounts);
                                    }
                                    if (codes.get(i).equals("510")) {
                                        int ShowAppraisalDetails = !obj__.optString("ShowAppraisalDetails").equals("") ? Integer.parseInt(obj__.optString("ShowAppraisalDetails").trim()) : 0;
                                        int HideAppraisalResults = !obj__.optString("HideAppraisalResults").equals("") ? Integer.parseInt(obj__.optString("HideAppraisalResults").trim()) : 0;
                                        mSetting.setSeen(ShowAppraisalDetails == 1);
                                        mSetting.setShared(HideAppraisalResults == 1);
                                    }

                                    // Apply Settings
                                    mSetting.setEnabled(hasUserAccess == 1);
                                    mSetting.setSoundEnabled(hasSound == 1);
                                    mSetting.setLocked(hasIntegratedDictionary == 1);
                                    // Settings are saved under the code string, one entry per
                                    // code.
                                    SettingsStore.save(SplashScreenMenaMe.this, codes.get(i), mSetting);
                                }

                            }

                            sendUserData();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Logger.info("Error.Response", "Error.Response");
                        // store default permissions if the request fails
                        for (int i = 0; i < codes.size(); i++) {
                            AppSettings mSetting = new AppSettings();
                            //apply permissions settings
                            // Apply Settings
                            mSetting.setEnabled(true);
                            mSetting.setSoundEnabled(false);
                            mSetting.setLocked(false);
                            SettingsStore.save(SplashScreenMenaMe.this, codes.get(i), mSetting);
                        }
                        goToLogin();
                    }
                }
        ) {
            @Override
            public Map getParams() {
                // The encrypted payload is the only POST parameter.
                Map<String, String> params = new HashMap<>();
                params.put("vars", finalVars);
                return params;
            }
        };
        // 20 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        // Adding request to request queue
        NetworkRequests.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Message type 2 is passed to MessageDialog; the dialog is kept in the field.
     */
    public final void showUnknownErrorDialog() {
        String message = getResources().getString(R.string.unknownError);
        dialog = new MessageDialog(SplashScreenMenaMe.this, message, 2);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    /**
     * Called with the connection response; a rejection text is detected by substring, otherwise
     * the response is stored as the user record.
     */
    @Override
    public void onSuccess2(String result) {
        try {
            // Matches either the English text or a localized variant of the credential error.
            if (result.contains("Wrong Username") || result.contains("لم يتم إدخال اسم المستخدم أو كلمة السر بشكل صحيح")) {
                if (null != sessionManager) {
                    // Clearing the stored login means the next checkConnection finds no session
                    // and goes to login.
                    sessionManager.logout();
                }
                // Cleared so a later connectivity broadcast can run the check again.
                connectionStarted = false;
                String message = getString(R.string.wrong_username_or_password);
                dialog = new MessageDialog(SplashScreenMenaMe.this, message, 2);
                dialog.show(getSupportFragmentManager(), "pop");
                return;
            }

            // The raw response is saved first and then read back, so currentUser reflects what was
            // stored.
            AppUtils.saveUserInfo(SplashScreenMenaMe.this, result);
            currentUser = AppUtils.getUserLogin(SplashScreenMenaMe.this);
            String basicColor = currentUser.getBasicColor();
            String secondaryColor = currentUser.getSecondaryColor();
            SharedPreferences pref = getSharedPreferences("Colors", Context.MODE_PRIVATE); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("BasicColor", basicColor);
            editor.putString("SecondaryColor", secondaryColor);
            editor.apply();

            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // parseColor throws for a null or malformed colour; the inner catch keeps that
                // from skipping fetchPermissions.
                window.setStatusBarColor(Color.parseColor(secondaryColor));
            } catch (Exception e) {
                e.printStackTrace();
            }

            fetchPermissions();

        } catch (Exception e) {
            e.printStackTrace();
             // Any other failure while saving or reading the user sends the user to login.
             goToLogin();
        }

    }

    /**
     * Sets locale and defaults before the layout is inflated; the session check itself starts
     * later from the connectivity receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device language is taken from the system configuration, not from this activity's
        // resources.
        String lang = Resources.getSystem().getConfiguration().locale.getLanguage();
        Logger.debug("Language device", lang);
        Logger.debug(SplashScreenALJ.class.getName(), lang);

        String language = AppUtils.getLanguage(SplashScreenMenaMe.this);
        // The device language is stored only when none is saved yet, so a chosen language survives
        // later launches.
        if (language.equals("")) {
            AppUtils.saveLanguage(lang, SplashScreenMenaMe.this);
        }
        // Applied before setContentView so the layout inflates with the stored locale.
        AppUtils.applyStoredLocale(this);

        setContentView(R.layout.activity_luncher);
        sessionManager = new LocalStore(SplashScreenMenaMe.this);

        // SharedPreferences
        SharedPreferences storageSettingPrefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storageSettingPrefs.edit();

        // First-run defaults are written only when the tone key is absent, so user changes are not
        // overwritten.
        if (!storageSettingPrefs.contains("notficationtonename")) {
            editor.putString("notficationtonename", "Ariel");
            AppUtils.setNotifyEnabled(true, SplashScreenMenaMe.this);
            editor.putBoolean("valueofVibrate", true);
            editor.apply();
        }
        // Points the shared image path at this app's private files directory.
        AppConstants.savedImagePath = getFilesDir() + File.separator + "mypic.png";
        Logger.debug("ImagePath", AppConstants.savedImagePath);

        // SharedPreferences
        SharedPreferences loginStorage = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorlongin = loginStorage.edit();
        // Clears "UserInfoPrefs" on every launch; a widget update afterwards reads isPermission as
        // false.
        editorlongin.clear();
        editorlongin.apply();

        showVersion();

        ImageView mLoadingImageView = (ImageView) findViewById(R.id.imageView);

        try {
            String criteriaCode = AppUtils.getClientId(SplashScreenMenaMe.this);

            // Picks a client-specific logo by the stored client id; a null or unmatched id shows
            // the default logo.
            if (null != criteriaCode && criteriaCode.equals("PA")) {
                mLoadingImageView.setImageResource(R.drawable.logo_paltel);
            } else if (null != criteriaCode && criteriaCode.equals("NCM")) {
                mLoadingImageView.setImageResource(R.drawable.ncm_logo);
            } else if (null != criteriaCode && criteriaCode.equals("ALJ")) {
                mLoadingImageView.setImageResource(R.drawable.alj_logo);
            } else if (null != criteriaCode && criteriaCode.equals("INB")) {
                mLoadingImageView.setImageResource(R.drawable.inv_logo2);
            } else if (null != criteriaCode && criteriaCode.equals("CP")) {
                mLoadingImageView.setImageResource(R.drawable.cabbank);
            } else if (null != criteriaCode && criteriaCode.equals("YU")) {
                mLoadingImageView.setImageResource(R.drawable.yamamah_logo);
            } else if (null != criteriaCode && criteriaCode.equals("CB")) {
                mLoadingImageView.setImageResource(R.drawable.cb_logo);
            } else {
                mLoadingImageView.setImageResource(R.drawable.logo);
            }

            // reset the change-icon flag
            SharedPreferences changeIconStorage = getSharedPreferences("changeIconPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorChangeIcon = changeIconStorage.edit();
            boolean changeIcon = changeIconStorage.getBoolean("changeIcon", false);

            // Writes only when the flag is set, resetting it to false.
            if (changeIcon) {
                editorChangeIcon.putBoolean("changeIcon", false);
                editorChangeIcon.apply();
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so the receiver is registered only while the activity is in the
        // foreground.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once and triggers the first checkConnection.
        registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts once a request is in flight or login has been scheduled.
            if (connectionStarted)
                return;
            checkConnection();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reapplies the stored locale when the activity state is saved.
        AppUtils.applyStoredLocale(this);
    }

    @Override
    public void onError(VolleyError error) {
        // Reset so the next connectivity broadcast retries the connection.
        connectionStarted = false;
        ImageView mLoadingImageView = (ImageView) findViewById(R.id.loadingImageView);
        mLoadingImageView.setVisibility(View.GONE);
        showUnknownErrorDialog();
        Logger.debug("Samir", "mename");
    }


    /**
     * Sets connectionStarted so no further checks start, then opens LoginActivity after 2000 ms
     * and finishes the splash so Back does not return to it.
     */
    public final void goToLogin() {
        connectionStarted = true;
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenMenaMe.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // The Handler binds to the calling thread's looper, so this must run on the main thread,
        // as the callbacks here do.
        handler.postDelayed(r, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
