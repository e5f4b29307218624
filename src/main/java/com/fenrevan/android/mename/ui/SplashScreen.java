/*
 * Launcher activity that runs install and device checks and, when none of them blocks, walks a
 * chain of server requests that ends on the login screen or the home screen. A connectivity
 * broadcast received after onResume calls checkSessionAndVersion, which fetches the server
 * version. That callback auto-logs in with stored credentials and then fetches per-site
 * permissions. From there it either reloads the English and Arabic dictionaries and continues
 * through reports permission, check-in status and, for managers, user permissions, or it loads
 * cached words and goes straight home. Each request AES-encrypts its query under a fresh random
 * key, reads the server URL from LocalStore and continues the chain from its Retrofit callback,
 * usually even when the call fails. State passed between steps lives in instance fields (codes,
 * credentials, wordMap, the loaded flags, versionChanged) and in several SharedPreferences files.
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
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ConnectionString;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.bean.Word;
import com.fenrevan.android.mename.custom.MessageDialog;

import flags.AppFlags;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.context.AppContext;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.NetworkRequests;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import security.DeviceSecurityChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends FragmentActivity because every MessageDialog here is shown through
 * getSupportFragmentManager.
 */
public class SplashScreen extends FragmentActivity {

    /**
     * Set by the security gate in onCreate. When true, session is never created, so onResume and
     * onPause skip the connectivity receiver, whose checkSessionAndVersion call would otherwise
     * dereference the null session.
     */
    public boolean blocked = false;
    public ImageView loadingView;
    public String serverUrl;
    public SharedPreferences prefs;
    public String companyCode;
    public String branchCode;
    /**
     * companyCode, branchCode and sharedKey are copied from the LocalStore settings in onCreate
     * and again in loginWithSavedCredentials, and are appended to almost every request query; a
     * null settings map leaves them null.
     */
    public String sharedKey;
    /**
     * Filled only in loginWithSavedCredentials, from Build.SERIAL or ANDROID_ID.
     */
    public String deviceSerial = "";
    /**
     * Holds the stored password as read from LocalStore; each request passes it through
     * TextCipher.encrypt only when encryptPassword is true.
     */
    public String employeePassword;
    public String employeeCode;
    public int tintColor;
    public MessageDialog dialog;
    /**
     * Created only in the unblocked branch of onCreate; every fetch method reads the server URL
     * from it, so no request may be sent before that branch has run.
     */
    public LocalStore session;
    public Handler handler;
    /**
     * Maps each dictionary key string to a Word; fetchDictionary fills the English text first and
     * then adds Arabic to the existing entries. fetchSitePermissions sets it back to null before a
     * reload.
     */
    public HashMap wordMap;
    /**
     * Guards the follow-up Arabic request: after the English response it is false, so
     * fetchDictionary requests language 2 exactly once and then sets it true so the Arabic
     * response does not request again.
     */
    public boolean arabicLoaded;
    public boolean englishLoaded;

    /**
     * Static, so it outlives this activity instance; set after a successful establishConnection
     * and refreshed in fetchCheckInStatus, whose callbacks branch on getISManager.
     */
    public static UserLogin currentUser;
    /**
     * Starts true; fetchVersion recomputes it and fetchSitePermissions uses it to choose between a
     * full dictionary reload and loading cached words.
     */
    public boolean versionChanged = true;
    /**
     * Read from the changePasswordVersion preference in onCreate, default true. fetchVersion
     * writes that preference but never updates this field, so a new value only takes effect on the
     * next launch.
     */
    public boolean encryptPassword = false;

    public final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast restarts the whole chain from checkSessionAndVersion
            // unless the no-internet dialog was shown, in which case the spinner is hidden and
            // nothing runs until the next broadcast.
            if (AppUtils.showNoInternetDialogAndSet(SplashScreen.this)) {
                loadingView.setVisibility(View.GONE);
            } else
                checkSessionAndVersion();
        }
    };

    /**
     * Touches views and starts an activity, so it must run on the main thread; loadDataAndOpenHome
     * posts it there.
     */
    private void openHome() {
        loadingView.setVisibility(View.GONE);
        AppUtils.sessionFlag = true;
        Intent home = new Intent(this, BaseActivityHome.class);
        // NEW_TASK together with CLEAR_TASK removes this splash and any older activities from the
        // task, so pressing back on home does not return here.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Forwards the launch extras before finish() discards this activity and its intent.
        copyExtrasToIntent(home);
        startActivity(home);
        finish();
    }

    /**
     * Runs on an executor thread so setWords and persistWords do not block the UI; when wordMap is
     * null, for example after a permissions failure that skipped the dictionary requests, both
     * calls are skipped.
     */
    private void loadDataAndOpenHome() {
        handler = new Handler(Looper.getMainLooper());
        if (wordMap != null) {
            LanguageManager.getInstance().setWords(wordMap);
            LanguageManager.getInstance().persistWords(wordMap);
        }
        // Hands control back to the main looper because openHome touches views.
        handler.post(this::openHome);
    }

    public void startBackgroundLoad() {
        loadingView.setVisibility(View.VISIBLE);
        // Each call creates its own single-thread executor; the spinner stays visible until
        // openHome hides it.
        Executors.newSingleThreadExecutor().execute(this::loadDataAndOpenHome);
    }

    // ── Security error dialogs ───────────────────────────────────────────

    public final void showUnauthorizedError() {
        // Callbacks can arrive after the activity has been destroyed, and showing a fragment
        // dialog at that point would fail, so each error method returns early then.
        if (isDestroyed()) return;
        // The four security dialogs pass type 9; showUnknownError and the wrong-credentials dialog
        // in establishConnection pass 2.
        dialog = new MessageDialog(this, getResources().getString(R.string.unauthorizedError), 9);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    public final void showTamperedAppError() {
        if (isDestroyed()) return;
        String msg = "Tampered App, Please install from Store";
        dialog = new MessageDialog(this, msg, 9);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    public final void showDeviceBlockedError() {
        if (isDestroyed()) return;
        dialog = new MessageDialog(
                this,
                getResources().getString(R.string.unauthorizedError3),
                9);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    public final void showUnknownSourceError() {
        if (isDestroyed()) return;
        String msg = "Android App is installed from unknown source";
        dialog = new MessageDialog(this, msg, 9);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    public final void showUnknownError() {
        if (isDestroyed()) return;
        dialog = new MessageDialog(
                this,
                getResources().getString(R.string.unknownError),
                2);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    /**
     * Sends the dictionary request for one language, 1 filling English and 2 filling Arabic as the
     * branches below treat them, and drives the next step from its callback: after English it
     * requests Arabic, and after Arabic it moves on to requestReportsPermission.
     */
    public final void fetchDictionary(String params, final int languageType) {
        // Request pattern shared by every fetch method: a fresh random key encrypts the query with
        // AES, and the encoded key is sent twice beside the ciphertext, the company code and the
        // URL.
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(params, randomKey);

        // The URL is reread from LocalStore on every call rather than taken from serverUrl, so a
        // scheme switch saved by fetchVersion reaches every later request.
        String url = (String) session.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(View.VISIBLE);

        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), url)
                .getDictionaryAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey),
                        encryptedParams, companyCode, url);

        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                // The map is reused, not replaced, so the Arabic response can add to the entries
                // created by the English one.
                if (wordMap == null) {
                    wordMap = new HashMap();
                }
                try {
                    JSONObject AllSettings = new JSONObject((String) response.body());
                    Logger.info("JSONObject", "JSONObject:::::" + AllSettings);
                    Iterator<String> iter = AllSettings.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = AllSettings.get(key).toString();
                        Word w = new Word();
                        w.setKey(key);
                        // Example: an English response {"k1":"Save"} stores Word k1 with English
                        // Save; an Arabic response {"k1":"A1","k2":"A2"} then sets A1 on k1 only,
                        // and k2 is dropped because it has no English entry.
                        if (languageType == 1) {
                            w.setEnWord(value);
                            wordMap.put(key, w);
                            englishLoaded = true;
                        } else if (languageType == 2) {
                            if (wordMap.containsKey(key)) {
                                Word word = (Word) wordMap.get(key);
                                word.setArWord(value);
                            }
                            arabicLoaded = true;
                        }
                    }

                    // The Arabic response ends the dictionary step, so the chain moves on to
                    // reports permission.
                    if (languageType == 2) {
                        requestReportsPermission();
                    }

                    // After the English response this flag is false, so exactly one Arabic request
                    // follows; setting it true here keeps the Arabic response from requesting yet
                    // again.
                    if (!arabicLoaded) {
                        requestDictionaryData(sharedKey, companyCode, branchCode, 2);
                        arabicLoaded = true;
                    }

                } catch (Exception e) {
                    // A body that is not a JSON object lands here and jumps straight to reports
                    // permission, so a failed English parse also skips the Arabic request.
                    e.printStackTrace();
                    requestReportsPermission();
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                // A transport failure still advances the chain, leaving wordMap as it was.
                requestReportsPermission();
            }
        });
    }

    /**
     * Fetches the manager flags, stores them as booleans in UserInfoPrefs and then ends the chain
     * with startBackgroundLoad, whether or not the call and the parsing succeeded.
     */
    public final void fetchUserPermissions(String params) {
        final String randomKey2 = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams2 = AppUtils.encryptAes(params, randomKey2);

        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), url)
                .getManagerTransAPI(ParamEncoder.encode(randomKey2), ParamEncoder.encode(randomKey2),
                        encryptedParams2, companyCode, url);

        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject AllSettings = new JSONObject((String) response.body());

                    SharedPreferences.Editor editors = getSharedPreferences("UserInfoPrefs", MODE_PRIVATE).edit();

                    Logger.debug("isPermissionAnnouncement", AllSettings.getString("Announcements"));
                    // Only the exact string "1" stores true; any other value, such as "true" or
                    // "0", stores false.
                    if (AllSettings.getString("Announcements").equals("1")) {
                        editors.putBoolean("isPermissionAnnouncement", true);
                    } else
                        editors.putBoolean("isPermissionAnnouncement", false);

                    if (AllSettings.getString("AttendanceHistory").equals("1")) {
                        editors.putBoolean("isAttendanceHistory", true);
                    } else
                        editors.putBoolean("isAttendanceHistory", false);

                    Logger.debug("HRAuthority", AllSettings.getString("HRAuthority"));
                    if (AllSettings.getString("HRAuthority").equals("1")) {
                        editors.putBoolean("HRAuthority", true);
                    } else
                        editors.putBoolean("HRAuthority", false);

                    // The edits are applied only here, so a missing key throws JSONException
                    // before apply and none of the three flags is written.
                    editors.apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    startBackgroundLoad();
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                startBackgroundLoad();
            }
        });
    }

    /**
     * Stores the raw response text, unparsed, under ReportsPermission in UserInfoPrefs and then
     * continues with requestCheckIn.
     */
    public final void fetchReportsPermission(String params) {
        final String randomKey3 = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams3 = AppUtils.encryptAes(params, randomKey3);
        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), url)
                .getReportsPermissionAPI(ParamEncoder.encode(randomKey3), ParamEncoder.encode(randomKey3),
                        encryptedParams3, companyCode, url);

        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    // Retrofit gives a null body for non-2xx responses; that case skips the store,
                    // keeps any earlier value and still calls requestCheckIn.
                    if (response.body() != null) {
                        String result = (String) response.body();
                        Logger.info("result", result);
                        SharedPreferences settings = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("ReportsPermission", result);
                        editor.apply();
                    }

                    requestCheckIn();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                requestCheckIn();
            }
        });
    }

    /**
     * Stores whether check-in is permitted and then chooses the last step: manager permissions for
     * managers, the final load for everyone else.
     */
    public final void fetchCheckInStatus(String params) {
        final String randomKey4 = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams4 = AppUtils.encryptAes(params, randomKey4);

        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), url)
                .getCheckInAPI(ParamEncoder.encode(randomKey4), ParamEncoder.encode(randomKey4),
                        encryptedParams4, companyCode, url);

        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.body() != null) {
                        JSONObject AllSettings = new JSONObject((String) response.body());
                        // A missing status key throws JSONException, and the catch below still
                        // takes the same manager branch.
                        String result = AllSettings.getString("status");
                        Logger.debug("RalsaVelActivity", "Response :" + result);
                        SharedPreferences settings = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The body is non-null inside this block, so the stored flag is simply
                        // status equal to "1": {"status":"1"} stores true and {"status":"0"}
                        // stores false.
                        boolean isPermission = response != null && result.equals("1");
                        editor.putBoolean("isPermission", response.body() == null ? false : isPermission);
                        editor.apply();
                        // Rereads the user saved by establishConnection so the manager check below
                        // uses the current stored record.
                        currentUser = AppUtils.getUserLogin(SplashScreen.this);
                    }
                    // getISManager 1 leads to fetchLoginInfo and then fetchUserPermissions; any
                    // other value ends with startBackgroundLoad.
                    if (currentUser.getISManager() == 1)
                        fetchLoginInfo();
                    else
                        startBackgroundLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (currentUser.getISManager() == 1)
                        fetchLoginInfo();
                    else
                        startBackgroundLoad();
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                // On failure currentUser is still the one set by establishConnection.
                if (currentUser.getISManager() == 1)
                    fetchLoginInfo();
                else
                    startBackgroundLoad();
            }
        });
    }

    /**
     * Runs the security gate and, when it passes, loads the connection settings, first-launch
     * defaults and logo; the network chain itself is started by the connectivity receiver that
     * onResume registers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed with the activity before any request calls ParamEncoder.encode.
        new ParamEncoder(this);
        // AppConstants.platform is sent as sourceChannel in every request; it is android when
        // Google services are available and a second platform value otherwise.
        if (AppUtils.isGoogleServicesAvailable(this)) {
            AppConstants.platform = "android";
        } else {
            AppConstants.platform = "huawei";
        }
        // Reads the system configuration rather than this app's resources, so the result is the
        // device language.
        Locale current = Resources.getSystem().getConfiguration().locale;
        String language = current.getLanguage();
        Logger.debug("Language device", language);
        Logger.debug(SplashScreen.class.getName(), language);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tintColor = AppUtils.getThemeColor(this, true);
        encryptPassword = prefs.getBoolean("changePasswordVersion", true);

        // The device language is saved only when no language is stored yet; later launches keep
        // the stored one.
        if (AppUtils.getLanguage(this).equals("")) {
            AppUtils.saveLanguage(language, this);
        }

        // Applied before setContentView so the inflated layout resolves its strings in the stored
        // locale.
        AppUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_luncher);
        loadingView = findViewById(R.id.loadingImageView);
        loadingView.setVisibility(View.VISIBLE);
        DeviceSecurityChecker security = new DeviceSecurityChecker(this);
        showVersionText();
        AppFlags.active = false;

        // Security gate: each branch handles one tamper/security condition.
        // The first failing check shows its error dialog and blocks the rest.
        if (!AppUtils.isSignatureValid(this)) {
            blocked = true;
            loadingView.setVisibility(View.GONE);
            showTamperedAppError();
        } else if (security.isBlocked()) {
            blocked = true;
            loadingView.setVisibility(View.GONE);
            showUnauthorizedError();
        } else if (!AppUtils.isInstalledFromStore(this)) {
            blocked = true;
            loadingView.setVisibility(View.GONE);
            showUnknownSourceError();
        } else if (AppUtils.isConnected(this)) {
            blocked = true;
            loadingView.setVisibility(View.GONE);
            showDeviceBlockedError();
        } else {
            // Only this branch creates session; a null settings map leaves the codes and serverUrl
            // null.
            blocked = false;
            session = new LocalStore(this);
            HashMap settings = session.getSettingsValues();
            if (settings != null) {
                companyCode = (String) settings.get("companyCode");
                branchCode = (String) settings.get("branchCode");
                serverUrl = (String) settings.get("urlSettings");
                sharedKey = (String) settings.get("sharedKey");
                NetworkRequests.companyCode = companyCode;
            }

            SharedPreferences mPrefs = getSharedPreferences("CommonPrefs", 0);
            SharedPreferences.Editor editor = mPrefs.edit();
            // First-launch defaults are written only when the tone key is absent, so values
            // changed later are not overwritten.
            if (!mPrefs.contains("notficationtonename")) {
                editor.putString("notficationtonename", "Ariel");
                AppUtils.setNotifyEnabled(true, SplashScreen.this);
                editor.putBoolean("valueofVibrate", true);
                editor.apply();
            }
            // Absolute path inside the app's internal files directory, shared through
            // AppConstants.
            AppConstants.savedImagePath = getFilesDir() + File.separator + "mypic.png";
            Logger.debug("ImagePath", AppConstants.savedImagePath);

            ImageView imageView = findViewById(R.id.imageView);
            try {
                String clientIdf = AppUtils.getClientId(SplashScreen.this);

                // The client id selects the logo; a null or unlisted id falls through to the
                // default logo.
                if (clientIdf != null && clientIdf.equals("PA"))
                    imageView.setImageResource(R.drawable.logo_paltel);
                else if (clientIdf != null && clientIdf.equals("NCM"))
                    imageView.setImageResource(R.drawable.ncm_logo);
                else if (clientIdf != null && clientIdf.equals("ALJ"))
                    imageView.setImageResource(R.drawable.alj_logo);
                else if (clientIdf != null && clientIdf.equals("INB"))
                    imageView.setImageResource(R.drawable.inv_logo2);
                else if (clientIdf != null && clientIdf.equals("CP"))
                    imageView.setImageResource(R.drawable.cabbank);
                else if (clientIdf != null && clientIdf.equals("YU"))
                    imageView.setImageResource(R.drawable.yamamah_logo);
                else if (clientIdf != null && clientIdf.equals("CB"))
                    imageView.setImageResource(R.drawable.cb_logo);
                else
                    imageView.setImageResource(R.drawable.logo);

                SharedPreferences.Editor spe;
                SharedPreferences sp = getSharedPreferences("changeIconPrefs",
                        MODE_PRIVATE);
                spe = sp.edit();
                // When the changeIcon flag is set, it is cleared and onCreate returns early,
                // skipping the trailing showVersionText; any exception in this block is swallowed
                // so a logo or preference error does not stop startup.
                if (sp.getBoolean("changeIcon", false)) {
                    spe.putBoolean("changeIcon", false);
                    spe.apply();
                    return;
                }

            } catch (Exception e) {
            }
            showVersionText();
        }
    }

    /** Unregisters the connectivity receiver unless startup was blocked. */
    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this condition must match the one in onResume.
        if (!blocked) unregisterReceiver(connectivityReceiver);
    }

    /** Registers the connectivity receiver so a connectivity change restarts the version check. */
    @Override
    public void onResume() {
        super.onResume();
        if (!blocked) registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Re-applies the stored locale. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.applyStoredLocale(this);
    }

    /** Requests the manager permissions; used when the user is a manager. */
    public void fetchLoginInfo() {
        // The R.string.language text opens the query with no leading separator, and Subordinate is
        // set to the user's own employeeCode.
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + (encryptPassword ? TextCipher.encrypt(employeePassword) : employeePassword)
                + "&Subordinate=" + employeeCode
                + "&sourceChannel=" + AppConstants.platform
                + "&requestOptions=1"
                + "&return=2";
        fetchUserPermissions(params);
    }

    public void requestReportsPermission() {
        // Sends an empty employeeCode, unlike the check-in and manager requests.
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + ""
                + "&password=" + (encryptPassword ? TextCipher.encrypt(employeePassword) : employeePassword)
                + "&sourceChannel=" + AppConstants.platform
                + "&return=2";
        fetchReportsPermission(params);
    }

    public final void requestCheckIn() {
        // Uses the stored credentials with getFilters=2 and requestOptions=1; fetchCheckInStatus
        // then picks the last step.
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + (encryptPassword ? TextCipher.encrypt(employeePassword) : employeePassword)
                + "&sourceChannel=" + AppConstants.platform
                + "&getFilters=2"
                + "&requestOptions=1"
                + "&return=2";
        fetchCheckInStatus(params);
    }

    /** Reads the stored push registration id. */
    public final String getFirebaseRegId() {
        // Returns an empty string when no id is stored; loginWithSavedCredentials sends the value
        // as gcmRegID.
        return getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("regId", "");
    }

    /** Reads the versionName from the package info and sets it on the version TextView. */
    public final void showVersionText() {
        TextView versionText = findViewById(R.id.version);
        String appVersion;
        try {
            appVersion = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to 1.0 when the package info cannot be read.
            appVersion = "1.0";
        }
        // MessageFormat joins the translated label and the version with one space, for example
        // Version and 2.3 give Version 2.3.
        versionText.setText(MessageFormat.format("{0} {1}",
                LanguageManager.getInstance().translate(getResources().getString(R.string.dic_version2),
                        getResources().getString(R.string.version_txt)), appVersion));
    }

    /**
     * Auto-logs in with the saved credentials, or opens the login screen
     * when no logged-in session is stored.
     */
    public void loginWithSavedCredentials() {
        try {
            loadingView.setVisibility(View.VISIBLE);

            HashMap settings = session.getSettingsValues();
            if (settings != null) {
                companyCode = (String) settings.get("companyCode");
                branchCode = (String) settings.get("branchCode");
                serverUrl = (String) settings.get("urlSettings");
                sharedKey = (String) settings.get("sharedKey");
                NetworkRequests.companyCode = companyCode;
                HashMap loginInfo = session.getLoginValues();
                if (loginInfo != null) {
                    // Only loginStates "1" auto-logs in and any other value opens login; a missing
                    // value throws NullPointerException, which the catch below also turns into
                    // openLoginDelayed.
                    if (((String) loginInfo.get("loginStates")).equals("1")) {
                        employeeCode = (String) loginInfo.get("employeeCode");
                        employeePassword = (String) loginInfo.get("employeePassword");
                        deviceSerial = Build.SERIAL;
                        // Build.SERIAL can report unknown or an empty string, and then ANDROID_ID
                        // is sent as deviceSerial instead.
                        if (deviceSerial.equals("unknown") || deviceSerial.equals(""))
                            deviceSerial = Settings.Secure.getString(AppContext.getContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        // Marks the request with IsEncrypted=1, encryptAttachments=1 and
                        // AutoLogin=1, and adds the push id and the device serial to the usual
                        // codes and credentials.
                        String param = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                                + "&branchCode=" + branchCode
                                + "&sharedKey=" + sharedKey
                                + "&IsEncrypted=" + 1
                                + "&employeeCode=" + employeeCode
                                + "&gcmRegID=" + getFirebaseRegId()
                                + "&deviceSerial=" + deviceSerial
                                + "&sourceChannel=" + AppConstants.platform
                                + "&encryptAttachments=1" + "&AutoLogin=1"
                                + "&password=" + (encryptPassword ? TextCipher.encrypt(employeePassword) : employeePassword) + "&return=2";

                        // When the no-internet dialog is shown this returns with the spinner still
                        // visible; the connectivity receiver restarts the chain on the next
                        // broadcast.
                        if (AppUtils.showNoInternetDialogAndSet(SplashScreen.this)) {
                            return;
                        } else establishConnection(param);
                    } else openLoginDelayed();
                } else openLoginDelayed();
            } else openLoginDelayed();
        } catch (Exception e) {
            e.printStackTrace();
            openLoginDelayed();
        }
    }

    /**
     * Builds the dictionary query with every known key sent as indices and the language number,
     * then passes the plain query to fetchDictionary, which encrypts it itself.
     */
    public final void requestDictionaryData(String shared, String companyCode, String branchCode, int languageType) {
        // The key list comes from LanguageManager as JSON text and is embedded in the query as-is.
        String keys = LanguageManager.getInstance().getKeysJson().toString();
        final String randomKey = AppUtils.generateRandomAlphanumeric();

        AesCipher aesCB = new AesCipher();
        String varss = "sharedKey=" + shared +
                "&sourceChannel=" + AppConstants.platform +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&indices=" + keys +
                "&language=" + languageType +
                "&return=2";
        String params = "";
        try {
            params = aesCB.encrypt(varss, randomKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("vars", params);
            postBody.put("companycode", NetworkRequests.companyCode);
        } catch (Exception e) {
        }
        String url = serverUrl + "/DB/include/API-V2/getDictionaryAPI.php";
        Logger.info("devtag", "URL:  " + url);
        fetchDictionary(varss, languageType);
    }

    /**
     * Builds the permission request for the site object codes with the
     * employee credentials and the connection parameters, then sends it.
     */
    public void loadPermissions() {

        List<String> siteObjectsArray = AppUtils.getSpecialCodes();
        // Local copies of the credentials; the password is passed through TextCipher only when
        // encryptPassword is true, as in the other requests.
        final String employeeCode = this.employeeCode;
        final String password = this.encryptPassword
                ? TextCipher.encrypt(this.employeePassword)
                : this.employeePassword;

        String finalURL = "";

        String val1 = "siteObjectsArray="+new Gson().toJson(siteObjectsArray);
        // Example: codes ["781","505"] and employee E1 give
        // siteObjectsArray=["781","505"]&employeeCode=E1&password=…, followed by the text from
        // buildQueryParams.
        finalURL = val1+"&employeeCode="+employeeCode+"&password="+password+buildQueryParams();
        fetchSitePermissions(finalURL);
    }

    /**
     * Reads the codes from a new ConnectionString rather than the fields and returns text that
     * starts with & so it can be appended, for example
     * &branchCode=B&companyCode=C&sharedKey=K&sourceChannel=P&<language text>&return=2.
     */
    public String buildQueryParams() {
        ConnectionString connection = new ConnectionString(this);
        String queryParams = "";
        String companyCodeVal = "&branchCode=" + connection.getBranchCode() + "&";
        String branchCodeVal = "companyCode=" + connection.getCompanyCode() + "&";
        String sharedKey = "sharedKey=" + connection.getSharedKey() + "&";
        String sourcchannel = "sourceChannel=" + AppConstants.platform + "&";
        String language = getResources().getString(R.string.language) + "&";
        String returnMode = "return=2";
        queryParams = companyCodeVal + branchCodeVal + sharedKey + sourcchannel + language
                + returnMode;
        return queryParams;
    }

    // ── Response decryption helper ────────────────────────────────────────

    public final String decodeResponseBody(String encrypted) {
        // Returns the input unchanged when decryption yields null or throws, so responses that are
        // not encrypted pass through as they are.
        try {
            String decoded = new AesCipher().decrypt(encrypted, this);
            return decoded != null ? decoded : encrypted;
        } catch (Exception e) {
            return encrypted;
        }
    }

    /**
     * Sends the auto-login request. A success stores the user and theme colors and continues with
     * loadPermissions, a rejection logs out, and a transport failure shows the unknown-error
     * dialog.
     */
    public final void establishConnection(String params) {
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(params, randomKey);

        String urlOfApi = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), urlOfApi)
                .getEstablishConnectionAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey),
                        encryptedParams, companyCode, urlOfApi);
        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String result = decodeResponseBody((String) response.body()).trim();
                    // The status check runs only when the text contains status. A value of "0"
                    // goes to login, and any other value falls through to the credential-phrase
                    // checks and the save below.
                    if (result.contains("status")) {
                        JSONObject json = new JSONObject(result);
                        String status = json.getString("status");
                        Logger.debug("result", result);
                        if (status != null && status.equals("0")) {
                            openLoginDelayed();
                            // openLoginDelayed posts with a two-second delay, so this logout
                            // finishes before the login screen opens.
                            session.logout();
                            return;
                        }
                    }

                    // Rejection is detected by substring match on three fixed phrases, one of them
                    // in Arabic; it only logs out and shows a dialog, without navigating away.
                    if (result.contains("Wrong Username") ||
                            result.contains("لم يتم إدخال اسم المستخدم أو كلمة السر بشكل صحيح") ||
                            result.contains("You Are Not Authorized To Login!")) {

                        if (session != null)
                            session.logout();

                        dialog = new MessageDialog(SplashScreen.this, getString(R.string.wrong_username_or_password), 2);
                        dialog.show(getSupportFragmentManager(), "pop");
                    } else {
                        // The raw result is saved as the user record, and getUserLogin reads it
                        // back to get the theme colors.
                        AppUtils.saveUserInfo(SplashScreen.this, result);
                        currentUser = AppUtils.getUserLogin(SplashScreen.this);
                        String BaseColor = currentUser.getBasicColor();
                        String secondartColor = currentUser.getSecondaryColor();
                        Logger.debug("Establishconnection", result);
                        SharedPreferences.Editor spe = getSharedPreferences("Colors", MODE_PRIVATE).edit();
                        spe.putString("BasicColor", BaseColor);
                        spe.putString("SecondaryColor", secondartColor);
                        spe.apply();
                        // Color.parseColor throws on a null or malformed value; catching it here
                        // means a bad color does not stop loadPermissions.
                        try {
                            Window window = getWindow();
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(Color.parseColor(secondartColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadPermissions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openLoginDelayed();
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                // A transport failure shows the dialog and does not fall back to the login screen.
                showUnknownError();
            }
        });
    }

    /**
     * Fetches the server version, stores the version flags and continues with
     * the saved-credentials login. Called by checkSessionAndVersion().
     */
    public final void fetchVersion(String params) {
        // Same encrypted-request pattern as the other fetch methods, so the version request reads
        // the server URL from LocalStore just like the retry after a redirect.
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(params, randomKey);

        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), url)
                .getVersionAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey),
                        encryptedParams, companyCode, url);
        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // Only 2xx responses are parsed; every other code goes to the redirect handling
                // below.
                if (response.isSuccessful()) {


                    ((ImageView) SplashScreen.this.findViewById(R.id.loadingImageView))
                            .setVisibility(View.GONE);

                    try {
                        if (response.body() != null) {
                            String result = (String) response.body();
                            Logger.info("resulttat", result);

                            JSONObject json = new JSONObject((String) response.body());
                            Logger.info("version_object", json.toString());

                            String version = json.getString("version");

                            // Drops the first character and splits the rest on dots through the m
                            // replacement: v3.5.2208.4 gives parts 3, 5, 2208, 4, so version2m0 is
                            // 2208 and version2A2 is 4, and a missing part becomes 0.
                            version = version.substring(1);
                            version = version.replace(".", "m");

                            String[] versionDigts = version.split("m");

                            if (versionDigts.length > 1) Double.parseDouble(versionDigts[0] + versionDigts[1]);

                            for (int i = 0; i < versionDigts.length; i++) {
                                Logger.info("versionDigts", versionDigts[i]);
                            }

                            if (versionDigts.length > 1) Integer.valueOf(versionDigts[0] + versionDigts[1]);
                            int version2m0 = versionDigts.length > 2 ? Integer.valueOf(versionDigts[2]) : 0;
                            int version2A2 = versionDigts.length > 3 ? Integer.valueOf(versionDigts[3]) : 0;

                            SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).edit();


                            // True when the saved app versionName differs from the current one or
                            // the server patch differs from the saved patch; the current name is
                            // saved right after, so the next launch compares against it.
                            versionChanged = (!AppUtils.getSavedAppVersion(SplashScreen.this).equals(AppUtils.getAppVersionName(SplashScreen.this)) || version2A2 != AppUtils.getPatchVersion(SplashScreen.this));

                            AppUtils.saveAppVersion(SplashScreen.this, AppUtils.getAppVersionName(SplashScreen.this));

                            // Example: 2208 with patch 4 meets the first and third clauses and
                            // stores changePasswordVersion true; 1850 with patch 5 meets none of
                            // them and takes the else branch, which stores false.
                            if ((version2A2 > 1 && version2m0 >= 1907) || (version2A2 > 12 && version2m0 >= 1809)
                                    || (version2A2 >= 1 && version2m0 >= 2208)) {

                                if (version2A2 != 0) {

                                    spe.putBoolean("changePasswordVersion", true);

                                }

                            } else {
                                spe.putBoolean("changePasswordVersion", false);

                                // With the older server versions, a stored login with loginStates
                                // "1" whose password decrypts to non-empty text is saved back
                                // through saveLoginValues with the stored password value and state
                                // "1".
                                HashMap settings = session.getNewLoginValues();
                                if (settings != null) {
                                    if (((String) settings.get("loginStates")).equals("1")) {
                                        employeePassword = (String) settings.get("employeePassword");
                                        String oldPassword = employeePassword;
                                        String encryptedOne = TextCipher.decrypt(employeePassword);
                                        String employeeCode = (String) settings.get("employeeCode");

                                        if (!encryptedOne.isEmpty()) {
                                            session.saveLoginValues(employeeCode, oldPassword, "1");
                                        }
                                    }
                                }
                            }

                            // The version, the patch and the changePasswordVersion flag are
                            // written together by the single apply below.
                            spe.putInt("version", version2m0);
                            spe.putInt("patch", version2A2);
                            spe.apply();
                            // Reached only when the body is non-null and nothing above threw;
                            // otherwise this callback starts no further step.
                            loginWithSavedCredentials();
                        }
                        Logger.info("result", "result  return is  null");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Runs as soon as loginWithSavedCredentials has only enqueued its request,
                        // so it pushes whatever wordMap held before this launch's dictionary
                        // requests, which may be null.
                        LanguageManager.getInstance().setWords(wordMap);
                        LanguageManager.getInstance().persistWords(wordMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    ((ImageView) SplashScreen.this.findViewById(R.id.loadingImageView))
                            .setVisibility(View.GONE);

                    final int code = response.code();

                    // on a redirect, switch the stored server URL between http and https
                    if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER) {
                        if (serverUrl.contains("http://")) {
                            serverUrl = serverUrl.replace("http://", "https://");
                            session.saveSettingsValues(branchCode, companyCode, sharedKey, serverUrl);
                        } else {
                            serverUrl = serverUrl.replace("https://", "http://");
                            session.saveSettingsValues(branchCode, companyCode, sharedKey, serverUrl);
                        }

                        checkSessionAndVersion();
                    } else {
                        // Any other non-2xx code shows the unknown-error dialog and does not fall
                        // back to the login screen.
                        showUnknownError();
                    }
                }

            }

            @Override
            public void onFailure(Call call, Throwable error) {
                ((ImageView) SplashScreen.this.findViewById(R.id.loadingImageView))
                        .setVisibility(View.GONE);
                showUnknownError();
            }
        });
    }


    public final void fetchSitePermissions(String params) {
        // Rereads the same code list that loadPermissions sent, so each site's object can be
        // picked from the response by its code.
        final List<String> sites = AppUtils.getSpecialCodes();
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(params, randomKey);

        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call webService = ApiClient
                .createRoutes(AppContext.getContext(), url)
                .getPermissionssAPI(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey),
                        encryptedParams, companyCode, url);

        webService.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Logger.info("Response", (String) response.body());

                if (response.isSuccessful()) {

                    Logger.info("result", ((String) response.body()).trim());

                    // The body is reparsed for each site; text that is not valid JSON returns at
                    // once, so no site is saved and the chain stops.
                    for (int i = 0; i < sites.size(); ++i) {
                        JSONObject responseObj = null;
                        try {
                            responseObj = new JSONObject((String) response.body());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // A site missing from the response yields null and is skipped, so nothing
                        // is saved for it.
                        JSONObject all = responseObj.optJSONObject(sites.get(i));
                        if (all != null) {
                            AppSettings gs = new AppSettings();
                            int attachment = 0, trainingExpenses = 0, access = 0, distance_type_is_mandatory = 0, city_is_mandatory = 0, Route_mandetory = 0, Travel_Method_mandetory = 0, trip_type_mandetory = 0, Host_mandetory = 0, ValidExitEntry = 0, ticket_not_mandetory = 0, date = 0, DocumentNumber = 0, ExpiryDate = 0, Description = 0;
                            // optString gives an empty string for a missing key, which maps to 0;
                            // otherwise the trimmed text is parsed, so " 1 " becomes 1 and sets
                            // the flag.
                            access = all.optString("access").trim().equals("") ? 0 : Integer.parseInt(all.optString("access").trim());
                            attachment = all.optString("attachment").trim().equals("") ? 0 : Integer.parseInt(all.optString("attachment").trim());
                            trainingExpenses = all.optString("trainingExpenses").trim().equals("") ? 0 : Integer.parseInt(all.optString("trainingExpenses").trim());

                            // Site 781 maps eight mandatory-field flags onto AppSettings setters,
                            // each true only for the value 1.
                            if (sites.get(i).equals("781")) {
                                distance_type_is_mandatory = all.optString("distance_type_is_mandatory").equals("") ? 0 : Integer.parseInt(all.optString("distance_type_is_mandatory").trim());
                                gs.setApproved(distance_type_is_mandatory == 1);
                                city_is_mandatory = all.optString("city_is_mandatory").equals("") ? 0 : Integer.parseInt(all.optString("city_is_mandatory").trim());
                                gs.setEditable(city_is_mandatory == 1);
                                Route_mandetory = all.optString("Route_mandetory").equals("") ? 0 : Integer.parseInt(all.optString("Route_mandetory").trim());
                                gs.setMuted(Route_mandetory == 1);
                                Travel_Method_mandetory = all.optString("Travel_Method_mandetory").equals("") ? 0 : Integer.parseInt(all.optString("Travel_Method_mandetory").trim());
                                gs.setReviewed(Travel_Method_mandetory == 1);
                                trip_type_mandetory = all.optString("trip_type_mandetory").equals("") ? 0 : Integer.parseInt(all.optString("trip_type_mandetory").trim());
                                gs.setHidden(trip_type_mandetory == 1);
                                Host_mandetory = all.optString("Host_mandetory").equals("") ? 0 : Integer.parseInt(all.optString("Host_mandetory").trim());
                                gs.setSubmitted(Host_mandetory == 1);
                                ValidExitEntry = all.optString("ValidExitEntry").equals("") ? 0 : Integer.parseInt(all.optString("ValidExitEntry").trim());
                                gs.setCancellable(ValidExitEntry == 1);
                                ticket_not_mandetory = all.optString("ticket_not_mandetory").equals("") ? 0 : Integer.parseInt(all.optString("ticket_not_mandetory").trim());
                                gs.setArchived(ticket_not_mandetory == 1);
                            }

                            if (sites.get(i).equals("857")) {
                                // An empty DistributionScope defaults to 1, not 0, and is stored
                                // as a number through setMaxItems.
                                int DistributionScope = all.optString("DistributionScope").equals("") ? 1 : Integer.parseInt(all.optString("DistributionScope").trim());
                                gs.setMaxItems(DistributionScope);

                                int DistributionScopeRequired = all.optString("DistributionScopeRequired").equals("") ? 0 : Integer.parseInt(all.optString("DistributionScopeRequired").trim());
                                gs.setPending(DistributionScopeRequired == 1);
                            }

                            if (sites.get(i).equals("1082")) {
                                // Site 1082 stores its four values as plain integers rather than
                                // as flags.
                                date = all.optString("Date").equals("") ? 0 : Integer.parseInt(all.optString("Date").trim());
                                gs.setPageSize(date);

                                DocumentNumber = all.optString("DocumentNumber").equals("") ? 0 : Integer.parseInt(all.optString("DocumentNumber").trim());
                                gs.setPageIndex(DocumentNumber);

                                ExpiryDate = all.optString("ExpiryDate").equals("") ? 0 : Integer.parseInt(all.optString("ExpiryDate").trim());
                                gs.setPageCount(ExpiryDate);

                                Description = all.optString("Description").equals("") ? 0 : Integer.parseInt(all.optString("Description").trim());
                                gs.setTotalCount(Description);
                            }
                            int ShowappraisaldDetails = 0, HideAppraisalResults = 0;
                            // Site 510 maps its two appraisal flags to setSeen and setShared.
                            if (sites.get(i).equals("510")) {
                                ShowappraisaldDetails = all.optString("ShowAppraisalDetails").equals("") ? 0 : Integer.parseInt(all.optString("ShowAppraisalDetails").trim());
                                gs.setSeen(ShowappraisaldDetails == 1);

                                HideAppraisalResults = all.optString("HideAppraisalResults").equals("") ? 0 : Integer.parseInt(all.optString("HideAppraisalResults").trim());
                                gs.setShared(HideAppraisalResults == 1);
                            }

                            if (sites.get(i).equals("505")) {
                                ValidExitEntry = all.optString("ValidExitEntry").equals("") ? 0 : Integer.parseInt(all.optString("ValidExitEntry").trim());
                                gs.setCancellable(ValidExitEntry == 1);
                            }

                            // The three shared flags apply to every site found in the response,
                            // each true only for the value 1.
                            gs.setEnabled(access == 1);
                            gs.setSoundEnabled(attachment == 1);
                            gs.setLocked(trainingExpenses == 1);
                            SettingsStore.save(SplashScreen.this, sites.get(i), gs);
                        }
                    }

                    // A changed version clears the dictionary state and starts the English
                    // request, which leads on to Arabic, reports, check-in and manager
                    // permissions. Otherwise cached words are loaded in the background and home
                    // opens directly, skipping those requests.
                    if (versionChanged) {
                        arabicLoaded = false;
                        englishLoaded = false;
                        wordMap = null;
                        requestDictionaryData(sharedKey, companyCode, branchCode, 1);
                    } else Executors.newSingleThreadExecutor().execute(() -> {
                        handler = new Handler(Looper.getMainLooper());
                        LanguageManager.getInstance().loadWords();
                        handler.post(SplashScreen.this::openHome);
                    });
                } else {
                    Logger.info("Error.Response", "Error.Response");
                    for (int i = 0; i < sites.size(); ++i) {
                        // On a non-2xx response every code gets the default setting (enabled, the
                        // other two flags false), and the final load then runs with whatever
                        // wordMap holds.
                        AppSettings gs = new AppSettings();
                        gs.setEnabled(true);
                        gs.setSoundEnabled(false);
                        gs.setLocked(false);
                        SettingsStore.save(SplashScreen.this, sites.get(i), gs);
                    }
                    startBackgroundLoad();
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                Logger.info("Error.Response", "Error.Response");
                // A transport failure saves the same defaults for every code as the non-2xx
                // branch.
                for (int i = 0; i < sites.size(); ++i) {
                    AppSettings gs = new AppSettings();
                    gs.setEnabled(true);
                    gs.setSoundEnabled(false);
                    gs.setLocked(false);
                    SettingsStore.save(SplashScreen.this, sites.get(i), gs);
                }
                startBackgroundLoad();
            }
        });
    }


    /**
     * Entry point of the network chain, called by the connectivity receiver and after a redirect
     * switch; it tints the spinner with the theme color and sends the version request only when
     * connection settings are stored, otherwise it opens login.
     */
    public void checkSessionAndVersion() {
        ImageView loadingIV = findViewById(R.id.loadingImageView);
        loadingIV.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        loadingIV.setVisibility(View.GONE);
        if (session.getSettingsValues() != null) {
            loadingIV.setVisibility(View.VISIBLE);
            String params = getResources().getString(R.string.language) +
                    "&companyCode=" + companyCode +
                    "&branchCode=" + branchCode +
                    "&sharedKey=" + sharedKey +
                    "&sourceChannel=" + AppConstants.platform +
                    "&return=2";
            fetchVersion(params);
        } else {
            openLoginDelayed();
        }
    }

    /** Copies all Intent extras from this launcher intent to the target Intent, converting each value to String. */
    public void copyExtrasToIntent(Intent intent) {
        try {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                Logger.debug("getExtras", extras.toString());
                Bundle b = new Bundle();
                for (String key : extras.keySet()) {
                    try {
                        // String.valueOf turns a null extra into the text null and any other value
                        // into its toString text, so the target activity receives every extra as a
                        // String.
                        String string = String.valueOf(extras.get(key));
                        b.putString(key, string);
                        intent.putExtra(key, string);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // isFromSplash is added only when the launch intent carried extras.
                b.putBoolean("isFromSplash", true);
                intent.putExtra("isFromSplash", true);

                // The local bundle mirrors the copied extras only for this check: a Code extra
                // marks the target with fromNotify set to yes.
                if (b.containsKey("Code")) {
                    b.putString("fromNotify", "yes");
                    intent.putExtra("fromNotify", "yes");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens LoginActivity after a 2-second delay, then closes this screen. */
    public final void openLoginDelayed() {
        // A Handler built without arguments uses the calling thread's looper and throws on a
        // thread without one, so this must be called from a looper thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                final Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                copyExtrasToIntent(intent);
                startActivity(intent);
                // Finishing here means pressing back on the login screen does not return to the
                // splash.
                finish();
            }
        }, 2000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
