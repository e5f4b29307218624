/*
 * Runs a connection setup screen where the user enters a company code, a branch code and a server
 * URL, and checks them through three chained asynchronous Retrofit calls. The submit button
 * normalizes the URL and calls requestSharedKey, whose reply supplies a shared key that
 * connectWithSharedKey passes to checkConnection. A status of "1" there reaches
 * handleConnectionStatus, which saves the settings through LocalStore and then calls checkVersion,
 * which reads the URL back from those saved settings. The steps share state through the activity's
 * fields (serverUrl, companyCode, branchCode, sharedKey, dialog) and all toggle the same loading
 * image; an ERROR key in the shared-key or connection-check reply stops the chain with a
 * MessageDialog. onSuccess2 and onError handle replies that arrive through the
 * NetworkRequests.ResponseListener interface instead.
 */
package com.fenrevan.android.mename.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.Duration;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.CustomCircularImageBackgroundBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.context.AppContext;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.network2.NetworkRequests;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.UrlPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements NetworkRequests.ResponseListener so that onSuccess2 and onError can receive replies
 * delivered through that interface, alongside the Retrofit callbacks the class starts itself.
 */
public class LoginSharedKeyActivity extends FragmentActivity implements NetworkRequests.ResponseListener {

    /**
     * serverUrl is rewritten in place as the flow advances: lowercased and normalized on submit,
     * then extended with /application/hrms by checkConnection. sharedKey comes from saved settings
     * in onCreate and is replaced by connectWithSharedKey.
     */
    public String serverUrl, companyCode, sharedKey, branchCode;
    public ImageView logoImage, loadingImage;
    /**
     * Holds the most recent MessageDialog; each new message replaces the reference, and every one
     * is shown under the tag "pop".
     */
    public MessageDialog dialog;
    /**
     * Set from AppUtils.getThemeColor in onCreate and used to tint the loading image and fill the
     * round submit button; it is 0 until onCreate sets it.
     */
    public int themeColor;

    public RelativeLayout headerLayout;
    /**
     * Client code that selects the logo in updateLogo; it is read from AppUtils.getClientId at
     * start and replaced by client_id from connection-check replies.
     */
    public String azureClientId;
    public LocalStore session;
    /**
     * Handed to LanguageManager.setWords and persistWords at the end of a successful version
     * check.
     */
    public HashMap userInfo;
    /**
     * Single-line height that the URL field returns to when it loses focus; it is captured once in
     * onCreate.
     */
    public int headerHeight = 0;

    /**
     * Registered as a field initializer, so registration happens during construction, before the
     * activity starts, as the Activity Result API requires; onCreate launches it for
     * POST_NOTIFICATIONS.
     */
    public ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), LoginSharedKeyActivity::onPermissionResult);

    /**
     * Static, so it can serve as the result callback without holding the activity.
     */
    public static void onPermissionResult(Boolean isGranted) {
        // The result is unboxed but not acted on.
        isGranted.booleanValue();
    }

    /**
     * Maps azureClientId to the header logo: "INB" hides it, "CP" and "CB" pick their drawables,
     * and null or any other code leaves the logo as it is. The null checks keep equals from being
     * called on a null code.
     */
    public final void updateLogo() {
        if (azureClientId != null && azureClientId.equals("INB")) {
            logoImage.setVisibility(View.GONE);
        } else if (azureClientId != null && azureClientId.equals("CP")) {
            logoImage.setImageResource(R.drawable.cabbank3);
        } else if (azureClientId != null && azureClientId.equals("CB")) {
            logoImage.setImageResource(R.drawable.connectivity_cbc);
        }
    }

    /**
     * First network step after submit: it asks the server for the shared key that matches
     * companyCode and, on a clean reply, hands it to connectWithSharedKey. urlParams arrives from
     * the submit handler as the language string plus "&return=2".
     */
    public final void requestSharedKey(String urlParams) {
        ((AnimationDrawable) loadingImage.getBackground()).setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        String language = AppUtils.getRequestKey();
        String params = AppUtils.buildParams(urlParams, language);

        String url = serverUrl.trim().toLowerCase();
        if (!serverUrl.toLowerCase().contains("application/hrms")) {
            url = url.toLowerCase() + "/application/hrms";
        }

        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getApplicationContext(), url).getSharedKeyAPI(
                ParamEncoder.encode(language),
                ParamEncoder.encode(language),
                params,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A transport or conversion failure means no reply was read, so the URL is
                // reported as invalid.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                showInvalidUrl();
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // A null body, which Retrofit gives for non-2xx replies, or non-JSON text
                    // throws here and ends in showInvalidUrl in the catch.
                    JSONObject jsonObject = new JSONObject(((String )response.body()));
                    String keyError = "";
                    boolean JSONObjectContainsError = false;
                    // Scans every key. When several keys contain ERROR, the last one the iterator
                    // returns wins, and its value becomes the dialog message.
                    for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                        String element = iterator.next();
                        if (element.contains("ERROR")) {
                            keyError = element;
                            JSONObjectContainsError = true;
                        }
                    }

                    if (JSONObjectContainsError) {
                        dialog = new MessageDialog(LoginSharedKeyActivity.this, jsonObject.getString(keyError), 2);
                        dialog.show(getSupportFragmentManager(), "pop");

                    } else {
                        // getString throws JSONException when the reply has neither an ERROR key
                        // nor sharedKey, and that case also ends in showInvalidUrl.
                        String sharedKey = jsonObject.getString("sharedKey");
                        connectWithSharedKey(sharedKey);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    showInvalidUrl();
                }
            }
        });
    }

    /**
     * Shows the Google Play update prompt only when AppUtils.isUpdateCheckDue allows it, then
     * stores today's date under saveDate in the "update" preferences whether or not the prompt
     * ran. The prompt is a dialog that cannot be cancelled and does not announce when the app is
     * already current.
     */
    public final void checkAppUpdate() {
        SharedPreferences preferences = getSharedPreferences("update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String saveDate = preferences.getString("saveDate", "");
        // The stored format is day/month/year with slashes, formatted in the device's default
        // locale.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar updateDate = Calendar.getInstance();
        updateDate.setTime(new Date());
        if (AppUtils.isUpdateCheckDue(this)) {
            new AppUpdater(this)
                    .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .setDisplay(Display.DIALOG)
                    .showAppUpdated(false)
                    .setDuration(Duration.NORMAL)
                    .setCancelable(false)
                    .showEvery(1)
                    .start();
        }

        editor.putString("saveDate", dateFormat.format(updateDate.getTime()));
        editor.apply();
    }

    /**
     * Last step of the chain, reached from handleConnectionStatus after the settings are saved. It
     * reads the base URL from those saved settings under urlSettings, so it depends on
     * saveSettingsValues having run first. A supported version clears UserInfoPrefs and shows the
     * saved message; anything else ends in a dialog.
     */
    public final void checkVersion(String urlParams) {

        String language = AppUtils.getRequestKey();
        String params = AppUtils.buildParams(urlParams, language);
        String url = (String) session.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(AppContext.getContext(), url).getVersionAPI(
                ParamEncoder.encode(language),
                ParamEncoder.encode(language),
                params,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
                loadingImageView.setVisibility(View.GONE);
                if (isFinishing()) return;
                dialog = new MessageDialog(LoginSharedKeyActivity.this, LoginSharedKeyActivity.this.getString(R.string.wrongSharedKey), 2);
                dialog.show(getSupportFragmentManager(), "pop");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx reply is parsed here; other status codes go to the retry branch at
                // the end.
                if (response.isSuccessful()) {
                    ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
                    loadingImageView.setVisibility(View.GONE);
                    double fVersion = 0.0;
                    try {
                        JSONObject jsonObject = new JSONObject((String) response.body());

                        Logger.info("version_object", jsonObject.toString());
                        // Worked example: a version of "v6.8.2208.1" loses its first character to
                        // become "6.8.2208.1" and splits into ["6","8","2208","1"]. The first two
                        // parts join as "68", so fVersion is 68.0, versionCode is 2208 and
                        // patchCode is 1.
                        String versionName = jsonObject.getString("version").substring(1);
                        // Dots are swapped for "m" before splitting, because split takes a regex
                        // and a bare "." would match every character.
                        String[] versionDigits = versionName.replace(".", "m").split("m");
                        // Needs at least two parts. A version with no dot throws
                        // ArrayIndexOutOfBoundsException here, which leaves fVersion at 0.0, and
                        // the check below treats that as unsupported.
                        fVersion = Double.parseDouble(versionDigits[0] + versionDigits[1]);

                        for (int i = 0; i < versionDigits.length; i++) {
                            Logger.info("versionDigts", versionDigits[i]);
                        }

                        if (versionDigits.length > 1) {
                            Integer.valueOf(versionDigits[0] + versionDigits[1]);
                        }
                        int versionCode = versionDigits.length > 2 ? Integer.valueOf(versionDigits[2]) : 0;
                        int patchCode = versionDigits.length > 3 ? Integer.valueOf(versionDigits[3]) : 0;

                        SharedPreferences sharedPres = PreferenceManager.getDefaultSharedPreferences(LoginSharedKeyActivity.this);
                        SharedPreferences.Editor editorr = sharedPres.edit();

                        editorr.putInt("version", versionCode);
                        editorr.putInt("patch", patchCode);
                        // true for a patch above 1 from code 1907, a patch above 12 from code
                        // 1809, or any patch of 1 or more from code 2208; in the example above,
                        // only the third clause holds, which makes it true.
                        editorr.putBoolean("changePasswordVersion", (patchCode > 1 && versionCode >= 1907) ||
                                (patchCode > 12 && versionCode >= 1809) || (patchCode >= 1 && versionCode >= 2208));
                        editorr.apply();
                        int version = Integer.parseInt(versionDigits[0] + versionDigits[1]);
                        int patch = versionDigits.length > 3 ? Integer.parseInt(versionDigits[3]) : 0;
                        Logger.info("version_object", String.format("version = %s patch = %s ", version, patch));
                    } catch (Exception e) {
                        // A parse failure is only logged. fVersion keeps whatever value it
                        // reached, 0.0 if the failure came before it was set, and the blocks below
                        // still run.
                        e.printStackTrace();
                    }

                    try {
                        // A body equal to the unknownError string is shown as it is. Otherwise a
                        // major and minor pair below 68, such as 6.7 giving 67, shows the
                        // unsupported-version dialog. Either return skips the remaining steps.
                        if (((String) response.body()).equals(LoginSharedKeyActivity.this.getResources().getString(R.string.unknownError))) {
                            dialog = new MessageDialog(LoginSharedKeyActivity.this, ((String) response.body()), 2);
                            dialog.show(getSupportFragmentManager(), "pop");
                            return;
                        } else if (fVersion < 68) {
                            dialog = new MessageDialog(LoginSharedKeyActivity.this, R.string.verstionNotSupported, 2);
                            dialog.show(getSupportFragmentManager(), "pop");
                            return;
                        }

                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }

                    try {
                        // Runs on a successful version response that the block above did not
                        // refuse. Each block has its own try, so a failure in one does not skip
                        // the next.
                        SharedPreferences.Editor editor = LoginSharedKeyActivity.this.getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).edit();
                        editor.clear();
                        editor.apply();
                        // Type 11 is used for this saved message only, while every error dialog in
                        // this class uses type 2.
                        dialog = new MessageDialog(LoginSharedKeyActivity.this, ErrorMessages.getMessage(LoginSharedKeyActivity.this, ErrorMessages.SAVED), 11);
                        dialog.show(getSupportFragmentManager(), "pop");

                    } catch (Exception e6) {
                        e6.printStackTrace();
                    }

                    try {
                        LanguageManager.getInstance().setWords(userInfo);
                        LanguageManager.getInstance().persistWords(userInfo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a non-2xx reply, if serverUrl still lacks the application/hrms segment,
                    // the segment is inserted before /DB/ and the check runs again with the same
                    // parameters; for example ".../hr/DB/x" becomes
                    // ".../hr/application/hrms/DB/x". Once the segment is present, the failure is
                    // reported as a wrong shared key.
                    ImageView loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
                    loadingImageView.setVisibility(View.GONE);
                    if (!serverUrl.contains("application/hrms")) {
                        serverUrl = serverUrl.replace("/DB/", "/application/hrms/DB/");
                        checkVersion(urlParams);
                    } else if (!isFinishing()) {
                        dialog = new MessageDialog(LoginSharedKeyActivity.this, LoginSharedKeyActivity.this.getString(R.string.wrongSharedKey), 2);
                        dialog.show(getSupportFragmentManager(), "pop");
                    }
                }
            }
        });
    }

    /**
     * Stores the key from requestSharedKey in sharedKey, where handleConnectionStatus later saves
     * it and uses it to build checkVersion's parameters, then starts the connection check. The
     * path is only logged; the query carries language, company, branch, key, platform and
     * return=2.
     */
    public final void connectWithSharedKey(String urlSettings) {
        sharedKey = urlSettings;


        String path = serverUrl + "/DB/Include/API-V2/connectionCheckAPI.php";
        String urlParams = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey + "&sourceChannel=" + AppConstants.platform + "&return=2";
        Logger.info("", " urlofconnectionCheckAPI " + path);


        checkConnection(urlParams);

    }

    /**
     * Second step: checks the company, branch and shared key against the server. Unlike
     * requestSharedKey, it appends /application/hrms to serverUrl itself, so the value that
     * handleConnectionStatus later saves and shows in the URL field carries that segment.
     */
    public final void checkConnection(String urlParams) {

        String language = AppUtils.getRequestKey();
        String params = AppUtils.buildParams(urlParams, language);
        String url = serverUrl.trim().toLowerCase();

        if (!serverUrl.toLowerCase().contains("application/hrms")) {
            url = url.toLowerCase() + "/application/hrms";
            serverUrl = serverUrl.toLowerCase() + "/application/hrms";
        }
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getApplicationContext(), url).getConnectionCheckAPI(
                ParamEncoder.encode(language),
                ParamEncoder.encode(language),
                params,
                companyCode,
                url
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // A failed call only hides the spinner and logs the error; no dialog is shown and
                // the chain stops here.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // A plain "1" body means the connection is accepted, and anything else is
                    // parsed as JSON. A null body from a non-2xx reply makes equals throw, and the
                    // catch then reports unknownError.
                    String value = (String) response.body();
                    if (value.equals("1")) {
                        LoginSharedKeyActivity.this.handleConnectionStatus(value);
                    } else {
                        JsonParser jsonParser = new JsonParser();
                        JSONObject jsonObject = jsonParser.parseObject(value);
                        String keyError = "";
                        boolean JSONObjectContainsError = false;
                        for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                            String element = iterator.next();
                            if (element.contains("ERROR")) {
                                JSONObjectContainsError = true;
                                keyError = element;
                            }
                        }

                        // An ERROR value goes to handleConnectionStatus, which shows any value
                        // other than "1" in a dialog.
                        if (JSONObjectContainsError) {
                            Logger.info("responseconnectioncheck", "jsonObject.getString(keyError) ::::: " + jsonObject.getString(keyError));
                            LoginSharedKeyActivity.this.handleConnectionStatus(jsonObject.getString(keyError));
                        } else {
                            Logger.info("jsonObject", jsonObject.toString());
                            // Azure sign-in details go to AZURE_PREFS. When client_id is absent,
                            // all three entries are reset to empty strings, so values from an
                            // earlier server are overwritten.
                            SharedPreferences.Editor editor = LoginSharedKeyActivity.this.getSharedPreferences("AZURE_PREFS", Context.MODE_PRIVATE).edit();

                            if (jsonObject.has("client_id")) {
                                String clientId = jsonObject.getString("client_id");
                                // is_azure_SSO is required once client_id exists, because
                                // getString throws without it, while URLAzureWeb is optional and
                                // defaults to empty.
                                String isAzureSSO = jsonObject.getString("is_azure_SSO");
                                String urlAzureSSO = jsonObject.optString("URLAzureWeb", "");
                                azureClientId = clientId;
                                LoginSharedKeyActivity.this.updateLogo();
                                editor.putString("CLIENT_ID_AZURE", clientId);
                                editor.putString("IS_AZURE_SSO", isAzureSSO);
                                editor.putString("URL_AZURE_SSO", urlAzureSSO);
                                LoginSharedKeyActivity.this.session.saveEmployeeValues("", "", "", clientId);

                            } else {
                                editor.putString("CLIENT_ID_AZURE", "");
                                editor.putString("IS_AZURE_SSO", "");
                                editor.putString("URL_AZURE_SSO", "");
                            }

                            editor.apply();
                            // The prefs are applied before status is read, so they persist even
                            // when the status is not "1". A missing status throws, and the catch
                            // reports unknownError.
                            LoginSharedKeyActivity.this.handleConnectionStatus(jsonObject.getString("status"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginSharedKeyActivity.this.handleConnectionStatus(LoginSharedKeyActivity.this.getResources().getString(R.string.unknownError));
                }
            }
        });
    }

    /**
     * Listener version of checkConnection's reply handling, for replies delivered through
     * NetworkRequests. It follows the same rules for "1", ERROR keys and status, but never writes
     * URL_AZURE_SSO, so that entry keeps its previous value. The spinner is hidden after handling,
     * including after the catch path.
     */
    @Override
    public void onSuccess2(String urlSettings) {
        try {
            if (urlSettings.equals("1")) {
                handleConnectionStatus(urlSettings);
            } else {
                JsonParser jsonParser = new JsonParser();
                JSONObject jsonObject = jsonParser.parseObject(urlSettings);
                String lnekeyError = "";
                boolean JSONObjectContainsError = false;
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String element = iterator.next();
                    if (element.contains("ERROR")) {
                        JSONObjectContainsError = true;
                        lnekeyError = element;
                    }
                }

                if (JSONObjectContainsError) {
                    Logger.info("responseconnectioncheck", "jsonObject.getString(keyError) ::::: " + jsonObject.getString(lnekeyError));
                    handleConnectionStatus(jsonObject.getString(lnekeyError));
                } else {
                    Logger.info("jsonObject", jsonObject.toString());
                    SharedPreferences.Editor editor = this.getSharedPreferences("AZURE_PREFS", Context.MODE_PRIVATE).edit();
                    if (jsonObject.has("client_id")) {
                        String clientId = jsonObject.getString("client_id");
                        String isAzureSSO = jsonObject.getString("is_azure_SSO");

                        this.azureClientId = clientId;
                        this.updateLogo();

                        editor.putString("CLIENT_ID_AZURE", clientId);
                        editor.putString("IS_AZURE_SSO", isAzureSSO);
                        this.session.saveEmployeeValues("", "", "", clientId);
                    } else {
                        editor.putString("CLIENT_ID_AZURE", "");
                        editor.putString("IS_AZURE_SSO", "");
                    }

                    editor.apply();
                    handleConnectionStatus(jsonObject.getString("status"));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            handleConnectionStatus(this.getResources()
                    .getString(R.string.unknownError));
        }
        ImageView imageView = (ImageView) this.findViewById(R.id.loadingImageView);

        imageView.setVisibility(View.GONE);
    }

    /**
     * Shared failure path for requestSharedKey. Once the activity is finishing it does nothing at
     * all, which leaves the spinner as it is.
     */
    public final void showInvalidUrl() {
        if (isFinishing()) return;
        dialog = new MessageDialog(this, R.string.invalidUrl, 2);
        dialog.show(getSupportFragmentManager(), "pop");
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * Single decision point for the connection-check outcome, whatever its source. The parameter
     * is a status or a message: exactly "1" saves the settings and continues to checkVersion, an
     * empty string is replaced by the wrongUrl message, and any other text is shown as it is in a
     * dialog.
     */
    public void handleConnectionStatus(String urlSettings) {
        ImageView imageViewDrawable = (ImageView) this.findViewById(R.id.loadingImageView);
        imageViewDrawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        imageViewDrawable.setVisibility(View.GONE);

        if (!urlSettings.equals(getResources().getString(R.string.unknownError)) && urlSettings.equals("1")) {

            // Resets FingerTouch in CommonPrefs to false on each accepted connection.
            SharedPreferences prefs = AppContext.getContext().getSharedPreferences(
                    "CommonPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("FingerTouch", false);
            editor.apply();

            try {

                // The saved URL comes from UrlPrefs when it holds a non-null one and falls back to
                // serverUrl otherwise; the submit button calls UrlPrefs.clear before starting the
                // chain.
                if (UrlPrefs.hasUrl(LoginSharedKeyActivity.this)) {
                    String url = UrlPrefs.getUrl(LoginSharedKeyActivity.this);
                    if (url != null) {
                        // checkVersion reads this saved URL back, so the save has to come before
                        // the call below.
                        this.session.saveSettingsValues(branchCode, companyCode, sharedKey, url);
                    }else {
                        this.session.saveSettingsValues(branchCode, companyCode, sharedKey, serverUrl);
                    }
                } else {
                    this.session.saveSettingsValues(branchCode, companyCode, sharedKey, serverUrl);
                }
                CustomEditTextView2 editUrl = (CustomEditTextView2) this.findViewById(R.id.confNewPasswordlEdtTxt);

                // The URL field now shows serverUrl, including any /application/hrms segment that
                // checkConnection added.
                editUrl.setText(serverUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the same query shape that connectWithSharedKey builds, with the sharedKey that
            // was just saved.
            checkVersion(getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&sourceChannel=" + AppConstants.platform + "&return=2");

        } else {
            if (urlSettings.equals("")) {
                urlSettings = getResources().getString(R.string.wrongUrl);
            }
            // Showing a fragment after the activity's state is saved throws IllegalStateException;
            // this and any other error from the dialog is dropped.
            try {

                dialog = new MessageDialog(this, urlSettings, 2);
                dialog.show(getSupportFragmentManager(), "pop");
            } catch (Exception ex) { }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("", "Fenrevan_2018 onConfigurationChanged");
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applySettings(this);

        setContentView(R.layout.activity_settings_layout);

        new ParamEncoder(this);

        AppUtils.sessionActive = false;
        RelativeLayout parent = (RelativeLayout) this.findViewById(R.id.parent);
        // Tapping the background outside the fields hides the keyboard.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(LoginSharedKeyActivity.this);
            }
        });
        logoImage = this.findViewById(R.id.imageView6);
        loadingImage = (ImageView) this.findViewById(R.id.loadingImageView);


        CustomEditTextView2 editNewPassword;
        CustomEditTextView2 editOldPassword;
        CustomEditTextView2 editConfNewPassword;


        ((DisabledTextView) this.findViewById(R.id.headerTxt)).setTextColor(Color.WHITE);
        this.headerLayout = (RelativeLayout) findViewById(R.id.GrayHeaderLayout);
        // These fields keep password-style ids but hold other values: oldPasswordTxt takes the
        // company code, newPasswordEdtTxt the branch code and confNewPasswordlEdtTxt the server
        // URL, as the settings load and the submit handler show.
        editOldPassword = (CustomEditTextView2) this.findViewById(R.id.oldPasswordTxt);
        editNewPassword = (CustomEditTextView2) this.findViewById(R.id.newPasswordEdtTxt);
        editConfNewPassword = (CustomEditTextView2) this.findViewById(R.id.confNewPasswordlEdtTxt);


        // Height of the URL field as read here in onCreate; the focus listener restores it when
        // the field loses focus.
        this.headerHeight = editConfNewPassword.getHeight();

        editConfNewPassword.clearFocus();
        // While focused, the URL field keeps its current width and wraps its content up to three
        // lines; when it loses focus it returns to one vertically centered line at headerHeight.
        editConfNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CustomEditTextView2 editConfNewPassword2 = editConfNewPassword;

                if (hasFocus) {
                    editConfNewPassword2.setGravity(Gravity.START);
                    editConfNewPassword.setMaxLines(3);
                    editConfNewPassword2.setLayoutParams(new LinearLayout.LayoutParams(editConfNewPassword2.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    editConfNewPassword2.setGravity(Gravity.CENTER_VERTICAL);
                    editConfNewPassword2.setHeight(LoginSharedKeyActivity.this.headerHeight);
                    editConfNewPassword2.setLines(1);
                    editConfNewPassword2.setMaxLines(1);
                }
            }
        });

        this.session = new LocalStore(this);


        // Saved settings prefill the fields and sharedKey. With none saved, the fields start empty
        // and sharedKey stays null until connectWithSharedKey sets it.
        if (session.getSettingsValues() != null) {
            HashMap user = session.getSettingsValues();

            editOldPassword.setText((CharSequence) user.get("companyCode"));
            editNewPassword.setText((CharSequence) user.get("branchCode"));

            editConfNewPassword.setText((CharSequence) user.get("urlSettings"));
            this.sharedKey = (String) user.get("sharedKey");
        }
        this.themeColor = AppUtils.getThemeColor(this, true);
        CustomButtonViewCircle customButtonViewCircle = (CustomButtonViewCircle) findViewById(R.id.submitButton);

        // An oval filled with the theme color forms the round submit button.
        GradientDrawable sd = new GradientDrawable();
        sd.setShape(GradientDrawable.OVAL);
        sd.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        sd.setColor(this.themeColor);
        customButtonViewCircle.setBackgroundDrawable(sd);


        final CustomEditTextView2 editForm = editOldPassword;
        final CustomEditTextView2 editTo = editNewPassword;
        final CustomEditTextView2 editconfirm = editConfNewPassword;
        customButtonViewCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlPrefs.clear(LoginSharedKeyActivity.this);
                InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(editForm.getWindowToken(), 0);
                inputMgr.hideSoftInputFromWindow(editTo.getWindowToken(), 0);
                inputMgr.hideSoftInputFromWindow(editconfirm.getWindowToken(), 0);
                // The work runs only when AppUtils.isDoubleClick returns false; the keyboard is
                // hidden in either case.
                if (!AppUtils.isDoubleClick(LoginSharedKeyActivity.this)) {
                    // All three fields must be non-empty; otherwise a required-fields dialog is
                    // shown and no request is sent.
                    if (editForm.getText().length() == 0 || editTo.getText().length() == 0 || editconfirm.getText().length() == 0) {
                        dialog = new MessageDialog(LoginSharedKeyActivity.this,
                                LanguageManager.getInstance().translate("FillRequiredFields", getResources().getString(R.string.calculator_missing_field)),2);
                        dialog.show(getSupportFragmentManager(), "pop");

                        return;
                    }

                    LoginSharedKeyActivity.this.serverUrl = editconfirm.getText().toString().toLowerCase().trim();
                    editconfirm.setText(LoginSharedKeyActivity.this.serverUrl);
                    if (LoginSharedKeyActivity.this.serverUrl.trim().length() > 0) {
                        LoginSharedKeyActivity.this.serverUrl = LoginSharedKeyActivity.this.serverUrl.replaceAll("(?<!(http:|https:))//", "/");
                        Logger.debug("url replaceAll", LoginSharedKeyActivity.this.serverUrl);

                        if (LoginSharedKeyActivity.this.serverUrl.substring(LoginSharedKeyActivity.this.serverUrl.length() - 1).equals("/")) {
                            LoginSharedKeyActivity.this.serverUrl = LoginSharedKeyActivity.this.serverUrl.substring(0, LoginSharedKeyActivity.this.serverUrl.length() - 1);
                        }
                        if (LoginSharedKeyActivity.this.serverUrl.contains("http:/") && !LoginSharedKeyActivity.this.serverUrl.contains("http://")) {
                            LoginSharedKeyActivity.this.serverUrl = LoginSharedKeyActivity.this.serverUrl.replace("http:/", "http://");
                            editconfirm.setText(LoginSharedKeyActivity.this.serverUrl);
                        }

                        if (LoginSharedKeyActivity.this.serverUrl.contains("https:/") && !LoginSharedKeyActivity.this.serverUrl.contains("https://")) {
                            LoginSharedKeyActivity.this.serverUrl = LoginSharedKeyActivity.this.serverUrl.replace("https:/", "https://");
                            editconfirm.setText(LoginSharedKeyActivity.this.serverUrl);
                        }
                        if (!(LoginSharedKeyActivity.this.serverUrl.contains("http://") || LoginSharedKeyActivity.this.serverUrl.contains("https://"))) {

                            dialog = new MessageDialog(LoginSharedKeyActivity.this,
                                    LanguageManager.getInstance().translate(getString(R.string.dic_invalidurl),LoginSharedKeyActivity.this.getResources().getString(R.string.invalidUrl)),2);
                            dialog.show(getSupportFragmentManager(), "pop");

                            return;
                        }
                    }

                    Logger.debug("url replaceAll", LoginSharedKeyActivity.this.serverUrl);
                    // The company and branch codes are taken untrimmed, unlike the URL.
                    LoginSharedKeyActivity.this.companyCode = editForm.getText().toString();
                    LoginSharedKeyActivity.this.branchCode = editTo.getText().toString();

                    String urlSettings = LoginSharedKeyActivity.this.serverUrl;
                    // The first request carries only the language and return=2; the company code
                    // travels as a separate argument, and is also set on NetworkRequests' static
                    // field just below.
                    String urlParams = getResources().getString(R.string.language) + "&return=2";
                    NetworkRequests.companyCode = LoginSharedKeyActivity.this.companyCode;
                    LoginSharedKeyActivity.this.requestSharedKey(urlParams);
                    return;
                }

            }
        });

        CustomCircularImageBackgroundBasic back = (CustomCircularImageBackgroundBasic) findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LoginSharedKeyActivity.this.onBackPressed();
            }
        });


        // A failure to read the client id is ignored, and the logo keeps its current image.
        try {
            this.azureClientId = AppUtils.getClientId(LoginSharedKeyActivity.this);
            updateLogo();
        } catch (Exception e) {
        }

        checkAppUpdate();

        // POST_NOTIFICATIONS is a runtime permission from Android 13 (TIRAMISU), so earlier
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (NetworkRequests.plainRequest != null) {
            NetworkRequests.plainRequest.cancel();
        }

        if (NetworkRequests.encryptedRequest != null) {
            NetworkRequests.encryptedRequest.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.logEvent("connectivity_screen_opened", null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        AppUtils.applySettings(this);
    }

    @Override
    public void onError(VolleyError error) {
        try {
            if (!isFinishing()) {
                ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
                imageView.setVisibility(View.GONE);
                dialog = new MessageDialog(this, getString(R.string.wrongUrl), 2);
                dialog.show(getSupportFragmentManager(), "pop");
            }
        } catch (Exception e) {
        }
    }
}
