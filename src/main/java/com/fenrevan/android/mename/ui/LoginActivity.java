/*
 * Runs the login as one chain of Retrofit callbacks: login() reads the inputs and the stored
 * company settings into fields, and each step's callback starts the next, from the connection
 * reply through permissions, the two dictionary passes, the reports, check-in and manager flags,
 * to finishLogin. Every request goes through buildCall, which reads serverUrl and companyCode, so
 * login() must have filled those fields before any step runs, including the steps resumed from
 * onActivityResult. Errors in the connection or permissions step stop the chain with a message.
 * Failures in later steps are logged and the chain moves on. The result of the single sign-on
 * screen only fills the employee code field.
 */
package com.fenrevan.android.mename.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.bean.Word;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.parser.Routes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.context.AppContext;
import app.dialogs.AuthCodeDialog;
import app.dialogs.RememberMeDialog;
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
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen: employee code and password. The login runs in the same steps as the splash
 * screen's auto-login: establishConnection (user info saved), the site permissions, the dictionary
 * in both languages, the report, time attendance and manager flags; then RememberMeDialog asks
 * whether to remember the user and calls openHome(). A reply asking for a one-time code opens
 * AuthCodeDialog, which hands its result back through onActivityResult with request code 0.
 * Forgot password opens ResetPasswordActivity, the settings icon LoginSharedKeyActivity, and the
 * single sign-on button (shown when the connection check enabled it) LoginAzureWebView.
 */
public class LoginActivity extends FragmentActivity {

    /** AuthCodeDialog calls onActivityResult with this request code. */
    public static final int AUTH_CODE_REQUEST = 0;
    /**
     * Request code for LoginAzureWebView. Its result is read from the Status, Msg and Email extras
     * in onActivityResult.
     */
    public static final int AZURE_LOGIN_REQUEST = 1;

    /**
     * Fields shared by the callback chain. They stay null until onCreate or login() fills them.
     */
    public CustomEditTextView employeeCodeInput, passwordInput;
    public CustomButtonView loginButton, ssoButton;
    public ImageView loadingView;
    public MessageDialog dialog;
    public LocalStore session;
    /**
     * Filled from the stored company settings on each login() call and read by every later request
     * in the chain.
     */
    public String serverUrl, companyCode, branchCode, sharedKey;
    public String employeeCode, employeePassword;
    /**
     * Replaced in login() by the device serial or, failing that, the ANDROID_ID.
     */
    public String deviceSerial = "";
    /**
     * Overwritten in login() from the changePasswordVersion preference, which defaults to true.
     */
    public boolean encryptPassword = true;
    /**
     * Created fresh in the permissions callback just before requestDictionary(1), which needs it
     * to be non-null.
     */
    public HashMap wordMap;
    /**
     * Read in loadPermissions and used by requestManagerPermissions to decide whether the manager
     * request is sent.
     */
    public UserLogin currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_login);
        new ParamEncoder(this);
        // Cleared on every visit to this screen. Only openHome sets it back to true.
        AppUtils.sessionFlag = false;
        session = new LocalStore(this);

        Bundle extras = getIntent().getExtras();
        // A logout (menu, push code -2, idle timeout) ends the stored session.
        if (extras != null && "logout".equals(extras.getString("logout"))) {
            // If ending the stored session throws, the error is printed and the screen still
            // opens.
            try {
                session.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.parent).setOnClickListener(v -> AppUtils.hideKeyboard(LoginActivity.this));
        loadingView = findViewById(R.id.loadingImageView);
        employeeCodeInput = findViewById(R.id.employeeCodeTxt);
        passwordInput = findViewById(R.id.passwordTxt);
        loginButton = findViewById(R.id.loginButton);
        ssoButton = findViewById(R.id.ssoButton);

        // Each button gets its own shape from a separate createButtonShape call, so the two do not
        // share one drawable.
        loginButton.setBackground(createButtonShape());
        ssoButton.setBackground(createButtonShape());

        loginButton.setOnClickListener(v -> login());
        ssoButton.setOnClickListener(v ->
                startActivityForResult(new Intent(this, LoginAzureWebView.class), AZURE_LOGIN_REQUEST));
        findViewById(R.id.forgotPasswordTxt).setOnClickListener(v ->
                startActivity(new Intent(this, ResetPasswordActivity.class)));
        findViewById(R.id.settingsButton).setOnClickListener(v ->
                startActivity(new Intent(this, LoginSharedKeyActivity.class)));

        // Pre-fills the employee code from the stored login values. If there are no values or no
        // employeeCode key, the field stays empty.
        HashMap loginValues = session.getLoginValues();
        if (loginValues != null && loginValues.get("employeeCode") != null) {
            employeeCodeInput.setText((String) loginValues.get("employeeCode"));
        }

        if (extras != null && extras.getBoolean("showSessionTimeOutDialog", false)) {
            showMessage(getString(R.string.session_timeout_start));
        }

        // Without company settings nothing can be sent: company setup comes first.
        if (session.getSettingsValues() == null) {
            // This screen is not finished, so the user comes back to it after setup. login()
            // checks the settings again before sending.
            startActivity(new Intent(this, LoginSharedKeyActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Company setup may have changed the single sign-on flag.
        ssoButton.setVisibility("1".equals(AppUtils.getAzurePref("IS_AZURE_SSO", this)) ? View.VISIBLE : View.GONE);
    }

    /** A rounded rectangle in the theme colour, as on the reset password screen. */
    public final GradientDrawable createButtonShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Eight values give an x and y radius for each of the four corners. Here every corner is
        // 10 by 10 pixels.
        shape.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape.setColor(AppUtils.getThemeColor(this, true));
        return shape;
    }

    public final void showMessage(String message) {
        // No dialog is shown while the activity is finishing, so replies that arrive late do not
        // show a fragment on a closing screen.
        if (isFinishing()) return;
        dialog = new MessageDialog(this, message, 2);
        dialog.show(getSupportFragmentManager(), "pop");
    }

    public final void showUnknownError() {
        // Hides the loader too, because onFailure callbacks reach here without hiding it
        // themselves.
        loadingView.setVisibility(View.GONE);
        showMessage(getString(R.string.unknownError));
    }

    /**
     * The password as the server expects it: TextCipher-encrypted from the server versions that say
     * so, and form-encoded for the query.
     */
    public final String getSentPassword() {
        // Each call rebuilds the value from employeePassword and encryptPassword, so it follows
        // the current preference read in login().
        return TextSanitizer.sanitize(encryptPassword ? TextCipher.encrypt(employeePassword) : employeePassword);
    }

    public final String getFirebaseRegId() {
        // Returns an empty string when no regId is stored, and login() then sends gcmRegID with no
        // value.
        return getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
    }

    /**
     * Plain substring checks on the raw reply text, one of them in Arabic, so a match anywhere in
     * a longer reply counts. The reply must not be null. Both callers check for this first.
     */
    public static boolean isWrongCredentials(String reply) {
        return reply.contains("Wrong Username")
                || reply.contains("لم يتم إدخال اسم المستخدم أو كلمة السر بشكل صحيح")
                || reply.contains("You Are Not Authorized To Login!");
    }

    public void login() {
        AppUtils.hideKeyboard(this);
        // The code is trimmed but the password is not, so a password of spaces only passes the
        // empty check.
        employeeCode = employeeCodeInput.getText().toString().trim();
        employeePassword = passwordInput.getText().toString();
        if (employeeCode.length() == 0 || employeePassword.length() == 0) {
            showMessage(LanguageManager.getInstance().translate(getString(R.string.dic_FillRequiredFields),
                    getString(R.string.fillAllFields)));
            return;
        }
        // Stops here when the no-internet dialog was shown.
        if (AppUtils.showNoInternetDialog(this)) return;

        // The settings are re-read on each tap, so changes made on the setup screen apply to the
        // next attempt.
        HashMap settings = session.getSettingsValues();
        if (settings == null) {
            startActivity(new Intent(this, LoginSharedKeyActivity.class));
            return;
        }
        companyCode = (String) settings.get("companyCode");
        branchCode = (String) settings.get("branchCode");
        serverUrl = (String) settings.get("urlSettings");
        sharedKey = (String) settings.get("sharedKey");
        // A static field, so other code that reads NetworkRequests.companyCode sees the company of
        // this login.
        NetworkRequests.companyCode = companyCode;
        encryptPassword = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("changePasswordVersion", true);

        // Falls back to the ANDROID_ID when Build.SERIAL is null, empty or Build.UNKNOWN.
        deviceSerial = Build.SERIAL;
        if (deviceSerial == null || deviceSerial.equals(Build.UNKNOWN) || deviceSerial.equals(""))
            deviceSerial = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The query begins with the language string resource, and each later var is joined with
        // "&". IsEncrypted is always 1, and the password comes last before return=2.
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&IsEncrypted=" + 1
                + "&employeeCode=" + employeeCode
                + "&gcmRegID=" + getFirebaseRegId()
                + "&deviceSerial=" + deviceSerial
                + "&sourceChannel=" + AppConstants.platform
                + "&encryptAttachments=1"
                + "&password=" + getSentPassword() + "&return=2";
        establishConnection(params);
    }

    public final String decodeResponseBody(String encrypted) {
        try {
            // If decryption throws or returns null, the reply is used as received, so a plain JSON
            // or text reply still reaches handleLoginReply.
            String decoded = new AesCipher().decrypt(encrypted, this);
            return decoded != null ? decoded : encrypted;
        } catch (Exception e) {
            return encrypted;
        }
    }

    /** Sends vars, AES-encrypted under a fresh key, to one of the start endpoints. */
    public final Call<String> buildCall(String endpoint, String params) {
        // A new random key is made for every request and used to encrypt the vars. The key itself
        // is sent only in its ParamEncoder form.
        final String randomKey = AppUtils.generateRandomAlphanumeric();
        final String encryptedParams = AppUtils.encryptAes(params, randomKey);
        String key = ParamEncoder.encode(randomKey);
        // Routes are built per call from serverUrl, so a server changed in the settings takes
        // effect on the next request.
        Routes routes = ApiClient.createRoutes(AppContext.getContext(), serverUrl);
        switch (endpoint) {
            case "establishConnection":
                // The encoded key fills both of the first two arguments of every route.
                return routes.getEstablishConnectionAPI(key, key, encryptedParams, companyCode, serverUrl);
            case "permissions":
                return routes.getPermissionssAPI(key, key, encryptedParams, companyCode, serverUrl);
            case "dictionary":
                return routes.getDictionaryAPI(key, key, encryptedParams, companyCode, serverUrl);
            case "reportsPermission":
                return routes.getReportsPermissionAPI(key, key, encryptedParams, companyCode, serverUrl);
            case "ralsaVel":
                return routes.getCheckInAPI(key, key, encryptedParams, companyCode, serverUrl);
            // Any name not listed above, such as "managerTrans", goes to the manager endpoint.
            default:
                return routes.getManagerTransAPI(key, key, encryptedParams, companyCode, serverUrl);
        }
    }

    public final void establishConnection(String params) {
        loadingView.setVisibility(View.VISIBLE);
        buildCall("establishConnection", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                // A null body counts as an unknown error and the chain stops.
                if (response.body() == null) {
                    showUnknownError();
                    return;
                }
                // Only this step's reply goes through decodeResponseBody, and it is trimmed before
                // the checks. The later steps parse response.body() as received.
                handleLoginReply(decodeResponseBody(response.body()).trim());
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                showUnknownError();
            }
        });
    }

    public void handleLoginReply(String result) {
        // Logs the full decoded reply.
        Logger.debug("login", result);
        // Checked before JSON parsing, because these replies are matched as text. A reply that is
        // neither these texts nor JSON ends as an unknown error.
        if (isWrongCredentials(result)) {
            showMessage(getString(R.string.wrong_username_or_password));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            showUnknownError();
            return;
        }
        // Any key that contains ERROR, for example LOGIN_ERROR, stops the login and shows its
        // value. If there are several, the first one the iterator returns is shown.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.contains("ERROR")) {
                showMessage(json.optString(key));
                return;
            }
        }
        // A non-empty ExpiresIn means a one-time code is needed.
        String expiresIn = json.optString("ExpiresIn", "");
        if (!expiresIn.equals("")) {
            // The server asks for a one-time code; AuthCodeDialog resends the same request with it.
            Bundle args = new Bundle();
            args.putString("message", json.optString("message", ""));
            args.putString("ExpiresIn", expiresIn);
            args.putString("employeeCode", employeeCode);
            // The dialog gets the password in its sent form, not the typed text.
            args.putString("password", getSentPassword());
            AuthCodeDialog authCodeDialog = new AuthCodeDialog();
            authCodeDialog.setArguments(args);
            authCodeDialog.show(getSupportFragmentManager(), "authCode");
            return;
        }
        // Only status "0" is a refusal. A missing status reads as "" and the login goes on.
        if (json.optString("status", "").equals("0")) {
            showMessage(json.optString("message", getString(R.string.unknownError)));
            return;
        }
        // The user is stored before the permissions step, and that step reads it back through
        // AppUtils.getUserLogin.
        saveUser(result, json);
        loadPermissions();
    }

    /** Stores the user as AuthCodeDialog does: user info, names and picture, colours. */
    public final void saveUser(String result, JSONObject json) {
        // The whole reply text is passed to AppUtils.saveUserInfo.
        AppUtils.saveUserInfo(this, result);
        String englishName = json.optString("englishName", "");
        String picture = json.optString("empPicture", "");
        try {
            // If decryption throws or gives null or an empty string, the picture value from the
            // reply is kept.
            String decrypted = TextCipher.decrypt(picture);
            if (decrypted != null && !decrypted.equals("")) picture = decrypted;
        } catch (Exception e) {
            // an unencrypted path is kept as it is
        }
        // arabicName falls back to the English name, and clientID to an empty string.
        session.saveEmployeeValues(englishName, json.optString("arabicName", englishName), picture,
                json.optString("clientID", ""));
        // Colours absent from the reply are stored as empty strings. apply() writes them in the
        // background.
        SharedPreferences.Editor colors = getSharedPreferences("Colors", MODE_PRIVATE).edit();
        colors.putString("BasicColor", json.optString("BasicColor", ""));
        colors.putString("SecondaryColor", json.optString("SecondaryColor", ""));
        colors.apply();
    }

    public final String connectionParams() {
        // Starts with "&", so it is appended to vars that are already built. The language resource
        // sits in the middle with its own "&".
        return "&branchCode=" + branchCode + "&companyCode=" + companyCode + "&sharedKey=" + sharedKey
                + "&sourceChannel=" + AppConstants.platform + "&" + getResources().getString(R.string.language)
                + "&return=2";
    }

    public final void loadPermissions() {
        currentUser = AppUtils.getUserLogin(this);
        final List<String> sites = AppUtils.getSpecialCodes();
        // The site codes go out as a Gson JSON array. For example, a list holding only "505"
        // becomes siteObjectsArray=["505"].
        String params = "siteObjectsArray=" + new Gson().toJson(sites) + "&employeeCode=" + employeeCode
                + "&password=" + getSentPassword() + connectionParams();
        loadingView.setVisibility(View.VISIBLE);
        buildCall("permissions", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    // A null body or non-JSON text throws here and goes to the catch below.
                    JSONObject reply = new JSONObject(response.body());
                    for (String site : sites) {
                        // Sites missing from the reply are not written, so they keep any settings
                        // stored earlier.
                        JSONObject all = reply.optJSONObject(site);
                        if (all != null) {
                            SettingsStore.save(LoginActivity.this, site, readSiteSettings(site, all));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every site gets the defaults, including sites already saved in the loop
                    // above, and the chain stops without the dictionary.
                    saveDefaultPermissions(sites);
                    showUnknownError();
                    return;
                }
                // A new map for this login, filled by the English pass and completed by the Arabic
                // pass.
                wordMap = new HashMap();
                requestDictionary(1);
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                saveDefaultPermissions(sites);
                showUnknownError();
            }
        });
    }

    public final void saveDefaultPermissions(List<String> sites) {
        for (String site : sites) {
            // Fallback settings: enabled, sound off, not locked.
            AppSettings gs = new AppSettings();
            gs.setEnabled(true);
            gs.setSoundEnabled(false);
            gs.setLocked(false);
            SettingsStore.save(this, site, gs);
        }
    }

    /**
     * A missing or blank key gives defaultValue, and surrounding spaces are trimmed. For example,
     * " 1 " gives 1 and "" gives the default. A value that is not a number throws, which makes
     * loadPermissions save the defaults for all sites.
     */
    public static int readFlag(JSONObject all, String key, int defaultValue) {
        String value = all.optString(key).trim();
        return value.equals("") ? defaultValue : Integer.parseInt(value);
    }

    /** The same fields, on the same AppSettings members, as the splash screen reads. */
    public static AppSettings readSiteSettings(String site, JSONObject all) {
        AppSettings gs = new AppSettings();
        switch (site) {
            // Each of these mandatory flags is true only when the value parses to 1.
            case "781":
                gs.setApproved(readFlag(all, "distance_type_is_mandatory", 0) == 1);
                gs.setEditable(readFlag(all, "city_is_mandatory", 0) == 1);
                gs.setMuted(readFlag(all, "Route_mandetory", 0) == 1);
                gs.setReviewed(readFlag(all, "Travel_Method_mandetory", 0) == 1);
                gs.setHidden(readFlag(all, "trip_type_mandetory", 0) == 1);
                gs.setSubmitted(readFlag(all, "Host_mandetory", 0) == 1);
                gs.setCancellable(readFlag(all, "ValidExitEntry", 0) == 1);
                gs.setArchived(readFlag(all, "ticket_not_mandetory", 0) == 1);
                break;
            case "857":
                // When DistributionScope is missing, maxItems is 1.
                gs.setMaxItems(readFlag(all, "DistributionScope", 1));
                gs.setPending(readFlag(all, "DistributionScopeRequired", 0) == 1);
                break;
            case "1082":
                // These four are stored as whole numbers, not as true or false.
                gs.setPageSize(readFlag(all, "Date", 0));
                gs.setPageIndex(readFlag(all, "DocumentNumber", 0));
                gs.setPageCount(readFlag(all, "ExpiryDate", 0));
                gs.setTotalCount(readFlag(all, "Description", 0));
                break;
            case "510":
                gs.setSeen(readFlag(all, "ShowAppraisalDetails", 0) == 1);
                gs.setShared(readFlag(all, "HideAppraisalResults", 0) == 1);
                break;
            case "505":
                gs.setCancellable(readFlag(all, "ValidExitEntry", 0) == 1);
                break;
            default:
                break;
        }
        // Unlike readFlag, these three keys have no default. A missing or blank value throws, and
        // loadPermissions then saves the defaults for every site and shows an error.
        gs.setEnabled(Integer.parseInt(all.optString("access").trim()) == 1);
        gs.setSoundEnabled(Integer.parseInt(all.optString("attachment").trim()) == 1);
        gs.setLocked(Integer.parseInt(all.optString("trainingExpenses").trim()) == 1);
        return gs;
    }

    /** Language 1 (English) fills the word map, language 2 adds the Arabic words to it. */
    public final void requestDictionary(final int languageType) {
        // indices holds the keys from LanguageManager, and language is 1 or 2 as passed in.
        String params = "sharedKey=" + sharedKey
                + "&sourceChannel=" + AppConstants.platform
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&indices=" + LanguageManager.getInstance().getKeysJson()
                + "&language=" + languageType
                + "&return=2";
        loadingView.setVisibility(View.VISIBLE);
        buildCall("dictionary", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    JSONObject words = new JSONObject(response.body());
                    for (Iterator<String> keys = words.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        String value = words.get(key).toString();
                        // The English pass creates one Word per key. The Arabic pass only fills
                        // words that already exist, so Arabic entries for keys the English pass
                        // did not return are dropped.
                        if (languageType == 1) {
                            Word word = new Word();
                            word.setKey(key);
                            word.setEnWord(value);
                            wordMap.put(key, word);
                        } else if (wordMap.containsKey(key)) {
                            ((Word) wordMap.get(key)).setArWord(value);
                        }
                    }
                } catch (Exception e) {
                    // A parse error is printed, and the chain still moves on below.
                    e.printStackTrace();
                }
                // After the English pass comes the Arabic pass, then storeWords. A failed English
                // request goes straight to storeWords, so the Arabic request is skipped.
                if (languageType == 1) {
                    requestDictionary(2);
                } else {
                    storeWords();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                storeWords();
            }
        });
    }

    public final void storeWords() {
        try {
            // An empty map leaves the current dictionary untouched. Otherwise it is set in memory
            // and persisted.
            if (wordMap != null && !wordMap.isEmpty()) {
                LanguageManager.getInstance().setWords(wordMap);
                LanguageManager.getInstance().persistWords(wordMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not storing the words failed.
        requestReportsPermission();
    }

    /** The vars of the user's own permission requests, up to the password. */
    public final String userParams() {
        // Begins with the language resource. Each caller appends sourceChannel, return and any
        // extra vars.
        return getResources().getString(R.string.language) + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + getSentPassword();
    }

    public final void requestReportsPermission() {
        String params = userParams()
                + "&sourceChannel=" + AppConstants.platform
                + "&return=2";
        // The loader shown here is hidden only in finishLogin, at the end of the chain.
        loadingView.setVisibility(View.VISIBLE);
        buildCall("reportsPermission", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    // The raw body is stored as it came. A null body stores nothing, so the
                    // earlier value stays.
                    getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).edit()
                            .putString("ReportsPermission", response.body()).apply();
                }
                requestCheckIn();
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                requestCheckIn();
            }
        });
    }

    /** Whether the user may check in and out (time attendance). */
    public final void requestCheckIn() {
        String params = userParams()
                + "&sourceChannel=" + AppConstants.platform
                + "&getFilters=2"
                + "&requestOptions=1"
                + "&return=2";
        buildCall("ralsaVel", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // isPermission is true only for status "1". A missing status or non-JSON body
                    // throws before the write, so the earlier value stays.
                    String status = new JSONObject(response.body()).getString("status");
                    getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).edit()
                            .putBoolean("isPermission", status.equals("1")).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestManagerPermissions();
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                requestManagerPermissions();
            }
        });
    }

    /** Managers only: announcements, attendance history and HR authority flags. */
    public final void requestManagerPermissions() {
        // Users who are not managers, or a null user, skip the request and go straight to
        // finishLogin.
        if (currentUser == null || currentUser.getISManager() != 1) {
            finishLogin();
            return;
        }
        String params = userParams()
                + "&Subordinate=" + employeeCode
                + "&sourceChannel=" + AppConstants.platform
                + "&requestOptions=1"
                + "&return=2";
        buildCall("managerTrans", params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // If any of the three keys is missing, getString throws before apply(), so
                    // none of the three flags is written.
                    JSONObject flags = new JSONObject(response.body());
                    getSharedPreferences("UserInfoPrefs", MODE_PRIVATE).edit()
                            .putBoolean("isPermissionAnnouncement", flags.getString("Announcements").equals("1"))
                            .putBoolean("isAttendanceHistory", flags.getString("AttendanceHistory").equals("1"))
                            .putBoolean("HRAuthority", flags.getString("HRAuthority").equals("1"))
                            .apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishLogin();
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                error.printStackTrace();
                finishLogin();
            }
        });
    }

    /** Everything is loaded: RememberMeDialog stores the login and calls openHome(). */
    public final void finishLogin() {
        loadingView.setVisibility(View.GONE);
        // If the screen is finishing, the chain ends here without the dialog, and home is not
        // opened.
        if (isFinishing()) return;
        Bundle args = new Bundle();
        args.putString("employeeCode", employeeCode);
        // The dialog gets the typed password, not the encrypted form used in requests.
        args.putString("password", employeePassword);
        RememberMeDialog.newInstance(args).show(getSupportFragmentManager(), "rememberMe");
    }

    /** Opens home with this screen's extras (push code, widget flags), as the splash screen does. */
    public void openHome() {
        // Copies this screen's extras to home but drops the logout and timeout flags, so home does
        // not act on them again. NEW_TASK with CLEAR_TASK removes this screen from the stack.
        AppUtils.sessionFlag = true;
        Intent home = new Intent(this, BaseActivityHome.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            home.putExtras(extras);
            home.removeExtra("logout");
            home.removeExtra("showSessionTimeOutDialog");
        }
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or missing data does nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == AUTH_CODE_REQUEST) {
            String reply = data.getStringExtra("responseStr");
            // "1" means the dialog has already saved the user, so the chain resumes at the
            // permissions step using the fields from the earlier login() call.
            if ("1".equals(reply)) {
                // AuthCodeDialog has saved the user.
                loadPermissions();
            } else if (reply != null && isWrongCredentials(reply)) {
                showMessage(getString(R.string.wrong_username_or_password));
            } else {
                // Any other reply is shown as the message, and a null or empty reply shows the
                // unknown error text.
                showMessage(reply == null || reply.equals("") ? getString(R.string.unknownError) : reply);
            }
        } else if (requestCode == AZURE_LOGIN_REQUEST) {
            // Single sign-on answers "Status,Msg,Email": on success the e-mail is the login name.
            String status = data.getStringExtra("Status");
            String message = data.getStringExtra("Msg");
            if ("1".equals(status)) {
                // On success only the employee code field is filled with the e-mail. login() is
                // not called, so the user still taps the login button.
                employeeCodeInput.setText(data.getStringExtra("Email"));
                if (message != null && !message.trim().equals("")) showMessage(message);
            } else {
                // A failure shows Msg, or the unknown error text when Msg is null or blank.
                showMessage(message == null || message.trim().equals("") ? getString(R.string.unknownError) : message);
            }
        }
    }
}
