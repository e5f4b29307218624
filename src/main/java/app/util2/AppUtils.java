package app.util2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.CalendarItem;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.CareerPath;
import com.fenrevan.android.mename.bean.PermissionAdmin;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.bean.Selection;
import com.fenrevan.android.mename.bean.SubJSONItem;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.context.AppContext;
import app.text.AppSettings;
import app.text.SettingsStore;
import util.ConnectionCheck;

/**
 * The app's shared helpers: request keys and encryption, dates, theme colours, the stored user,
 * language and notification settings, permissions, JSON parsing into the beans, views and
 * dialogs, file names, reminders and the splash screen's security checks.
 */
public abstract class AppUtils {

    /** True while a signed-in screen is in front (set by the screens themselves). */
    public static boolean sessionFlag = false;
    /** Cleared when the connection settings screen opens. */
    public static boolean sessionActive = false;

    /** The date the screens show and send: day/month/four-digit year. */
    public static final String DATE_PATTERN = "dd/MM/yyyy";
    /** What getCurrentTime writes and parseDateTime reads (the auto-logout clock). */
    public static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";

    public static final String USER_PREFS = "UserInfoPrefs";
    public static final String USER_INFO_KEY = "userInfo";
    public static final String COMMON_PREFS = "CommonPrefs";
    public static final String COLOR_PREFS = "Colors";

    /**
     * SHA-256 of the app's signing certificate (hex). The code holds no expected value, so it is
     * left unset and isSignatureValid fails until one is set here at release time.
     */
    public static final String EXPECTED_SIGNATURE_SHA256 = null;

    /** Installers that count as a store: Google Play and Huawei AppGallery. */
    public static final List<String> STORE_INSTALLERS = Arrays.asList("com.android.vending", "com.huawei.appmarket");

    /** The site-object codes whose permissions are fetched at login (getPermissionssAPI). */
    public static final String[] SPECIAL_CODES = {"485", "496", "497", "498", "499", "500", "501", "502", "503",
            "505", "510", "511", "514", "517", "530", "531", "537", "540", "544", "584", "591", "592", "601",
            "711", "713", "737", "741", "744", "745", "777", "781", "834", "835", "857", "922", "926", "1070",
            "1071", "1072", "1073", "1075", "1076", "1078", "1081", "1082", "1092", "1135", "1136", "1145",
            "1157", "1166", "1196", "1232", "1264", "1487", "1488", "1771", "1831", "1832", "1871"};

    public static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    public static final int KEY_LENGTH = 16;
    public static final SecureRandom random = new SecureRandom();

    /** Taps closer together than this count as one. */
    public static final long DOUBLE_CLICK_MS = 1000;
    public static long lastClickTime = 0;

    /** Request codes of the shift reminders are REMINDER_REQUEST_BASE + index. */
    public static final int REMINDER_REQUEST_BASE = 7000;
    public static final String REMINDER_COUNT_KEY = "reminderCount";
    /** The receiver that shows a reminder (named, as it comes in with the start screens). */
    public static final String REMINDER_RECEIVER = "com.fenrevan.android.mename.ui.AlarmBroadcastReceiver";

    public static final HashMap<String, Typeface> typefaces = new HashMap<>();

    // ---------------------------------------------------------------- request keys and encryption

    /** A fresh random key for one request: 16 letters and digits. */
    public static String generateRandomAlphanumeric() {
        return randomString(KEY_LENGTH);
    }

    public static String generateKey() {
        return generateRandomAlphanumeric();
    }

    public static String getRequestKey() {
        return generateRandomAlphanumeric();
    }

    public static String generateRandomPassword() {
        return generateRandomAlphanumeric();
    }

    /** A random part for file names. */
    public static String generateRandomString() {
        return randomString(10);
    }

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /** The vars of a request, encrypted with its key; "" when encryption fails. */
    public static String encryptAes(String text, String key) {
        try {
            return new AesCipher().encrypt(text, key);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String text, String key) {
        return encryptAes(text, key);
    }

    public static String buildParams(String params, String key) {
        return encryptAes(params, key);
    }

    // ---------------------------------------------------------------- dates and times

    public static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /** "dd/MM/yyyy" with Latin digits. */
    public static String formatDate(Calendar calendar) {
        return format(DATE_PATTERN).format(calendar.getTime());
    }

    public static String formatCalendar(Calendar calendar) {
        return formatDate(calendar);
    }

    public static String getCurrentDate() {
        return formatDate(Calendar.getInstance());
    }

    /**
     * Reads a "dd/MM/yyyy" date as the pickers write it (Arabic-Indic digits allowed). The date
     * fields hold nothing else, so text that is not a date (an empty field) gives today, where the
     * pickers then open.
     */
    public static Date parseDate(String text) {
        Date date = parse(text, DATE_PATTERN);
        return date != null ? date : new Date();
    }

    /** Now, as "dd/MM/yyyy HH:mm:ss". */
    public static String getCurrentTime() {
        return format(DATE_TIME_PATTERN).format(new Date());
    }

    /**
     * Reads what getCurrentTime wrote. A missing or unreadable time counts as long ago (the epoch),
     * so the auto-logout check that compares it with now errs on logging out.
     */
    public static Date parseDateTime(String text) {
        Date date = parse(text, DATE_TIME_PATTERN);
        return date != null ? date : new Date(0);
    }

    /** A time field: "hh:mm AM/PM" or "HH:mm"; unreadable text gives now. */
    public static Date parseTime(String text) {
        Date date = parseClock(text);
        return date != null ? date : new Date();
    }

    /** A time field in 24-hour "HH:mm" (a 12-hour text with AM/PM is read as such). */
    public static Date parseTime24(String text) {
        return parseTime(text);
    }

    public static Date parseClock(String text) {
        if (text == null) {
            return null;
        }
        String clean = DateFormatter.format(text).trim().toUpperCase(Locale.ENGLISH);
        if (clean.endsWith("AM") || clean.endsWith("PM")) {
            Date date = parse(clean, "hh:mm a");
            return date != null ? date : parse(clean.replace(" ", "").replace("AM", " AM").replace("PM", " PM"), "hh:mm a");
        }
        return parse(clean, "HH:mm");
    }

    public static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        String clean = DateFormatter.format(text).trim();
        if (clean.isEmpty()) {
            return null;
        }
        SimpleDateFormat sdf = format(pattern);
        sdf.setLenient(false);
        try {
            return sdf.parse(clean);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "AM" or "PM" of the calendar's time (sent to the server as is). */
    public static String getAmPm(Calendar calendar) {
        return calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
    }

    /** The 12-hour hour of "H:m" as two digits ("15:5" gives "03"). */
    public static String getHourDigits(String time) {
        return DateUtils.padLeft(getHourNumber(time), 2, '0');
    }

    /** The 12-hour hour of "H:m" as a number ("15:5" gives "3", "0:30" gives "12"). */
    public static String getHourNumber(String time) {
        int hour = timePart(time, 0) % 12;
        return String.valueOf(hour == 0 ? 12 : hour);
    }

    /** The minutes of "H:m" as two digits ("15:5" gives "05"). */
    public static String getMinuteDigits(String time) {
        return DateUtils.padLeft(String.valueOf(timePart(time, 1)), 2, '0');
    }

    public static int timePart(String time, int index) {
        try {
            String[] parts = DateFormatter.format(time).trim().split(":");
            return Integer.parseInt(parts[index].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getTimestamp() {
        return format("yyyyMMdd_HHmmss").format(new Date());
    }

    /** Logs the first and last day of the week that holds the calendar's date. */
    public static void printWeekRange(Calendar calendar) {
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 6);
        Logger.debug("week", formatDate(start) + " - " + formatDate(end));
    }

    // ---------------------------------------------------------------- the stored user

    /** Stores the user-info JSON that establishConnection returned (encrypted at rest). */
    public static void saveUserInfo(Context context, String userInfoJson) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(USER_INFO_KEY, TextCipher.encrypt(userInfoJson == null ? "" : userInfoJson));
        editor.apply();
    }

    /** The stored user; an empty UserLogin (its getters' defaults) when none is stored. */
    public static UserLogin getUserLogin(Context context) {
        String stored = context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getString(USER_INFO_KEY, "");
        String json = TextCipher.decrypt(stored);
        if (json.isEmpty()) {
            json = stored;
        }
        UserLogin user = null;
        if (!json.trim().isEmpty()) {
            try {
                user = new Gson().fromJson(json, UserLogin.class);
            } catch (Exception e) {
                // an empty string where a number belongs: read again without the empty values
                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject cleaned = new JSONObject();
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = object.get(key);
                        if (!"".equals(value) && value != JSONObject.NULL) {
                            cleaned.put(key, value);
                        }
                    }
                    user = new Gson().fromJson(cleaned.toString(), UserLogin.class);
                } catch (Exception ignored) {
                    user = null;
                }
            }
        }
        return user != null ? user : new UserLogin();
    }

    /** The client id of the company (saved with the employee values at connection/login). */
    public static String getClientId(Context context) {
        HashMap values = new LocalStore(context).getEmployeeValues();
        Object clientId = values != null ? values.get("clientID") : null;
        if (clientId != null && !clientId.toString().isEmpty()) {
            return clientId.toString();
        }
        String fromUser = getUserLogin(context).getClientID();
        return fromUser != null ? fromUser : "";
    }

    public static String getAzurePref(String key, Context context) {
        return context.getSharedPreferences("AZURE_PREFS", Context.MODE_PRIVATE).getString(key, "");
    }

    // ---------------------------------------------------------------- theme colours and views

    /**
     * The company's colour from the stored user data: BasicColor for basic, else SecondaryColor.
     * Until a user is stored (or for a colour that does not parse) the app's own colours.
     */
    public static int getThemeColor(Context context, boolean basic) {
        String key = basic ? "BasicColor" : "SecondaryColor";
        String color = null;
        try {
            color = context.getSharedPreferences(COLOR_PREFS, Context.MODE_PRIVATE).getString(key, null);
            if (color == null || color.trim().isEmpty()) {
                UserLogin user = getUserLogin(context);
                color = basic ? user.getBasicColor() : user.getSecondaryColor();
            }
            if (color != null && !color.trim().isEmpty()) {
                return Color.parseColor(color.trim());
            }
        } catch (Exception e) {
            // not a colour: the default below
        }
        return ContextCompat.getColor(context, basic ? R.color.colorPrimary : R.color.colorPrimaryDark);
    }

    /** The basic theme colour at 40% opacity (inactive service tiles). */
    public static int getTransparentThemeColor(Context context) {
        int color = getThemeColor(context, true);
        return (color & 0x00FFFFFF) | 0x66000000;
    }

    /** The red frame put around a required field that is empty or wrong. */
    public static GradientDrawable createBorderDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(context, R.color.apputils_error_fill));
        drawable.setStroke(dpToPx(context, 1), ContextCompat.getColor(context, R.color.apputils_error_border));
        drawable.setCornerRadius(dpToPx(context, 5));
        return drawable;
    }

    public static GradientDrawable getDrawableForError(Context context) {
        return createBorderDrawable(context);
    }

    public static GradientDrawable getErrorBackground(Context context) {
        return createBorderDrawable(context);
    }

    public static GradientDrawable getErrorBorder(Context context) {
        return createBorderDrawable(context);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The bold font of the current language (English or Arabic). */
    public static void styleTextView(Context context, TextView textView) {
        if (context == null || textView == null) {
            return;
        }
        String font = isEnglishLanguageWithContext(context) ? "Proxima Nova Bold.ttf" : "BahijBadiya-Bold.ttf";
        try {
            Typeface typeface = typefaces.get(font);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), font);
                typefaces.put(font, typeface);
            }
            textView.setTypeface(typeface);
        } catch (Exception e) {
            // font missing: the view keeps its own
        }
    }

    /** Colours a shown dialog's buttons with the basic theme colour. */
    public static void styleDialog(Dialog dialog, Context context) {
        if (dialog == null || context == null) {
            return;
        }
        int color = getThemeColor(context, true);
        int[] buttons = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        for (int id : buttons) {
            View button = dialog.findViewById(id);
            if (button instanceof Button) {
                ((Button) button).setTextColor(color);
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True for a second tap within a second of the last one counted. */
    public static boolean isDoubleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * The texts of the attachment source dialog and of the time units: 1 its message, 2 camera,
     * 3 files, 4 gallery, 5 the picture chooser's title, 6 minutes, 7 hours.
     */
    public static String getImageSourceLabel(Context context, int which) {
        switch (which) {
            case 1:
                return context.getString(R.string.image_source_message);
            case 2:
                return context.getString(R.string.image_source_camera);
            case 3:
                return context.getString(R.string.image_source_files);
            case 4:
                return context.getString(R.string.image_source_gallery);
            case 5:
                return context.getString(R.string.image_source_chooser);
            case 6:
                return context.getString(R.string.time_unit_minutes);
            case 7:
                return context.getString(R.string.time_unit_hours);
            default:
                return "";
        }
    }

    public static String getPickerLabel(Context context, int which) {
        return getImageSourceLabel(context, which);
    }

    /** A vote result as a percentage: "45.5" gives "45.5%", "40.00" gives "40%". */
    public static String formatPercentage(String value) {
        if (value == null) {
            return "0%";
        }
        try {
            double number = Double.parseDouble(DateFormatter.format(value).trim());
            return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(number) + "%";
        } catch (NumberFormatException e) {
            return value.trim() + "%";
        }
    }

    // ---------------------------------------------------------------- language and settings

    /** The chosen language code ("en", "ar", or the device's at first start); "" before any. */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).getString("language", "");
    }

    public static void saveLanguage(String language, Context context) {
        context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).edit().putString("language", language).apply();
    }

    /** Puts the stored language into the resources (values / values-ar) and the default locale. */
    public static void applyStoredLocale(Context context) {
        if (context == null) {
            return;
        }
        String language = getLanguage(context);
        if (!language.isEmpty()) {
            setLocale(language, context);
        }
    }

    public static void setLocale(Context context) {
        applyStoredLocale(context);
    }

    public static void setLocale(String language, Context context) {
        if (context == null || language == null || language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            updateLocale(app.getResources(), locale);
        }
    }

    public static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void applySettings(Context context) {
        applyStoredLocale(context);
    }

    /** After another app's screen (camera, files) the stored language is put back. */
    public static void handleActivityResult(Context context) {
        applyStoredLocale(context);
    }

    /** Language and status bar colour of a screen that is not under the home activity. */
    public static void initActivity(Activity activity) {
        applyStoredLocale(activity);
        try {
            Window window = activity.getWindow();
            window.setStatusBarColor(getThemeColor(activity, false));
        } catch (Exception e) {
            // no window yet
        }
    }

    public static boolean isEnglishLanguageWithContext(Context context) {
        String language = context != null ? getLanguage(context) : "";
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
        }
        return !"ar".equals(language);
    }

    public static boolean isEnglishLanguage() {
        return isEnglishLanguageWithContext(AppContext.getContext());
    }

    public static boolean isEnglish(Context context) {
        return isEnglishLanguageWithContext(context);
    }

    /** "true" when dates are shown with Arabic month names. */
    public static String getArabicMonth(Context context) {
        return context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).getString("arabicMonth", "false");
    }

    public static void saveArabicMonth(String value, Context context) {
        context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).edit().putString("arabicMonth", value).apply();
    }

    public static boolean isNotifyEnabled(Context context) {
        return context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).getBoolean("notifyEnabled", true);
    }

    public static void setNotifyEnabled(boolean enabled, Context context) {
        context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).edit().putBoolean("notifyEnabled", enabled).apply();
    }

    public static boolean isNotifySoundEnabled(Context context) {
        return context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).getBoolean("notifySoundEnabled", true);
    }

    public static void setNotifySoundEnabled(boolean enabled, Context context) {
        context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).edit().putBoolean("notifySoundEnabled", enabled).apply();
    }

    // ---------------------------------------------------------------- versions

    /** The HR server's version code ("version", from getVersionAPI); 0 before it is known. */
    public static int getStoredVersionCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("version", 0);
    }

    /** The HR server's patch ("patch"); 0 when the version has none. */
    public static int getPatchVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("patch", 0);
    }

    /**
     * Whether the server's patch is at least major.minor. The stored patch is a whole number
     * (minor 0); 0 means a version without patches, which counts as current.
     */
    public static boolean isPatchAtLeast(Context context, int major, int minor) {
        int patch = getPatchVersion(context);
        if (patch == 0) {
            return true;
        }
        return patch > major || (patch == major && minor <= 0);
    }

    public static boolean isPatchBefore(Context context, int major, int minor) {
        return !isPatchAtLeast(context, major, minor);
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageVersionName(Context context) {
        return getAppVersionName(context);
    }

    /** The app version the dictionary was last loaded with. */
    public static String getSavedAppVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("appVersion", "");
    }

    public static void saveAppVersion(Context context, String version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("appVersion", version).apply();
    }

    /** An update check is due once a day: when the last one ("update"/"saveDate") was not today. */
    public static boolean isUpdateCheckDue(Context context) {
        String saved = context.getSharedPreferences("update", Context.MODE_PRIVATE).getString("saveDate", "");
        return !getCurrentDate().equals(saved);
    }

    // ---------------------------------------------------------------- connectivity

    public static boolean hasConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return new ConnectionCheck(context).isConnected();
    }

    /** True when there is no connection, after showing the no-internet dialog. */
    public static boolean showNoInternetDialog(Context context) {
        if (hasConnection(context)) {
            return false;
        }
        try {
            new MessageDialog(context, R.string.no_internet_connection, 2).show();
        } catch (Exception e) {
            // the screen is going away; nothing to show it on
        }
        return true;
    }

    public static boolean showNoInternetDialogAndSet(Context context) {
        return showNoInternetDialog(context);
    }

    public static boolean isNoInternet(Context context) {
        return showNoInternetDialog(context);
    }

    public static boolean isNoInternetDialog(Context context) {
        return showNoInternetDialog(context);
    }

    public static boolean isOffline(Context context) {
        return showNoInternetDialog(context);
    }

    public static boolean isBlocked(Context context) {
        return showNoInternetDialog(context);
    }

    public static boolean isRequestBlocked(Context context) {
        return showNoInternetDialog(context);
    }

    public static boolean shouldBlockRequest(Context context) {
        return showNoInternetDialog(context);
    }

    // ---------------------------------------------------------------- platform and security gates

    public static boolean isGoogleServicesAvailable(Context context) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHuaweiServicesAvailable(Context context) {
        return isInstalled(context, "com.huawei.hwid");
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The sourceChannel the server is told: "android" or "huawei". */
    public static String getPlatformName(Context context) {
        return AppConstants.platform;
    }

    /**
     * The app's signing certificate must match EXPECTED_SIGNATURE_SHA256. With no expected value
     * set, the check fails.
     */
    public static boolean isSignatureValid(Context context) {
        if (EXPECTED_SIGNATURE_SHA256 == null || EXPECTED_SIGNATURE_SHA256.isEmpty()) {
            return false;
        }
        try {
            Signature[] signatures;
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (info == null) {
                    return false;
                }
                signatures = info.hasMultipleSigners() ? info.getApkContentsSigners() : info.getSigningCertificateHistory();
            } else {
                signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return false;
            }
            for (Signature signature : signatures) {
                if (!EXPECTED_SIGNATURE_SHA256.equalsIgnoreCase(sha256Hex(signature.toByteArray()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String sha256Hex(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format(Locale.ENGLISH, "%02x", b));
        }
        return sb.toString();
    }

    /** Installed by a store (Google Play or Huawei AppGallery), not side-loaded. */
    public static boolean isInstalledFromStore(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
            return installer != null && STORE_INSTALLERS.contains(installer);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when a debugger or USB debugging is connected, or developer options are on: the app
     * then refuses to run (and to approve).
     */
    public static boolean isConnected(Context context) {
        if (Debug.isDebuggerConnected()) {
            return true;
        }
        try {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0
                    || Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } catch (Exception e) {
            return true;
        }
    }

    // ---------------------------------------------------------------- permissions

    public static List<String> getSpecialCodes() {
        return new ArrayList<>(Arrays.asList(SPECIAL_CODES));
    }

    /**
     * Whether a home service tile may open, from the permissions saved at login: each service is
     * granted when one of its site objects has access (the same groups BaseActivityHome checks
     * before opening it). 2 profile and 8 the QR employee card: 511; 3 requests; 4 time
     * management (also the attendance permission "isPermission"); 5 performance: 510;
     * 6 transactions; 7 financial sheets; 23 attendance: "isPermission".
     */
    public static boolean isPermissionGranted(int serviceId, Context context) {
        switch (serviceId) {
            case 2:
            case 8:
                return anyEnabled(context, "511");
            case 3:
                return anyEnabled(context, "781", "514", "503", "505", "711", "502", "857", "1092", "922");
            case 4:
                return anyEnabled(context, "1157", "741", "501", "1166", "834") || hasAttendancePermission(context);
            case 5:
                return anyEnabled(context, "510");
            case 6:
                return anyEnabled(context, "485", "517");
            case 7:
                return anyEnabled(context, "497", "496", "498", "499");
            case 23:
                return hasAttendancePermission(context);
            default:
                return false;
        }
    }

    public static boolean anyEnabled(Context context, String... codes) {
        for (String code : codes) {
            AppSettings settings = SettingsStore.load(context, code);
            if (settings != null && settings.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAttendancePermission(Context context) {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE).getBoolean("isPermission", false);
    }

    /** The manager permissions saved by the profile screen; null when none are stored. */
    public static PermissionAdmin getPermissionAdmin(Context context) {
        String json = context.getSharedPreferences("PermissionAdmin", Context.MODE_PRIVATE).getString("Permission", "");
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            PermissionAdmin admin = new Gson().fromJson(json, PermissionAdmin.class);
            if (admin == null) {
                return null;
            }
            // a section the server left out grants nothing
            if (admin.getEntry() == null) {
                admin.setEntry(admin.new EntryPermission());
            }
            if (admin.getApproval() == null) {
                admin.setApproval(admin.new ApprovalPermission());
            }
            return admin;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- text checks

    public static boolean containsArabic(String text) {
        return text != null && text.matches("(?s).*[\\u0600-\\u06FF\\u0750-\\u077F\\u08A0-\\u08FF\\uFB50-\\uFDFF\\uFE70-\\uFEFF].*");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /** A JSON string as Gson prints it, without its surrounding quotes. */
    public static String removeQuotes(String text) {
        if (text == null) {
            return "";
        }
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    // ---------------------------------------------------------------- request rows

    public static ComplexJSONItem findRequestItem(RequestsItem item, String key) {
        if (item == null || item.getRequestItems() == null) {
            return null;
        }
        for (ComplexJSONItem complex : item.getRequestItems()) {
            if (complex != null && key.equals(complex.getKey())) {
                return complex;
            }
        }
        return null;
    }

    /** The value of a request row's field ("" when the row has no such field). */
    public static String getRequestValue(RequestsItem item, String key) {
        ComplexJSONItem complex = findRequestItem(item, key);
        if (complex == null) {
            return "";
        }
        if (complex.getValue() != null) {
            return complex.getValue();
        }
        SubJSONItem sub = complex.getSubJSONItem();
        return sub != null && sub.getValue() != null ? sub.getValue() : "";
    }

    /** The display text of a request row's {"text","value"} field (its value when plain). */
    public static String getRequestSubValue(RequestsItem item, String key) {
        ComplexJSONItem complex = findRequestItem(item, key);
        if (complex == null) {
            return "";
        }
        SubJSONItem sub = complex.getSubJSONItem();
        if (sub != null) {
            return sub.getText() != null ? sub.getText() : "";
        }
        return complex.getValue() != null ? complex.getValue() : "";
    }

    // ---------------------------------------------------------------- JSON into the beans

    /**
     * The items of an object {key: {"text","value","sort"} | value}: key, its text (the key when
     * plain), value and sort; in order of sort.
     */
    public static ArrayList parseJsonItems(JSONObject object) {
        ArrayList<JSONItem> items = new ArrayList<>();
        if (object == null) {
            return items;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONItem item = toJsonItem(key, object.opt(key));
            if (item != null) {
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<JSONItem>() {
            @Override
            public int compare(JSONItem a, JSONItem b) {
                return Integer.compare(a.getSort(), b.getSort());
            }
        });
        return items;
    }

    public static ArrayList<JSONItem> parseJsonItemsSafe(JSONObject object) {
        try {
            return parseJsonItems(object);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public static JSONItem toJsonItem(String key, Object value) {
        if (value == null) {
            return null;
        }
        JSONItem item = new JSONItem();
        item.setKey(key);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            item.setText(object.optString("text", key));
            item.setValue(object.has("value") ? removeQuotes(String.valueOf(object.opt("value"))) : "");
            item.setCode(object.optString("code", key));
            item.setSort(object.optInt("sort", 0));
        } else {
            item.setText(key);
            item.setValue(value == JSONObject.NULL ? "" : String.valueOf(value));
            item.setCode(key);
        }
        return item;
    }

    /** Each entry as key, text = key and value = the entry's JSON (read by the screen). */
    public static ArrayList parseSimpleJsonItems(JSONObject object) {
        ArrayList<JSONItem> items = new ArrayList<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            JSONItem item = new JSONItem(key, value == null || value == JSONObject.NULL ? "" : value.toString(), key);
            items.add(item);
        }
        return items;
    }

    /** A lookup {"<int>": "text" | "{..SystemCode..,\"desc\":..}"} in key order, with its texts. */
    public static ArrayList parseTextJsonItems(JSONObject object) {
        return new app.network2.JsonParser().parseMixedItems(object);
    }

    /** {key: value}; a JSON null becomes "". */
    public static HashMap<String, String> parseNullableMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            map.put(key, value == null || value == JSONObject.NULL ? "" : String.valueOf(value));
        }
        return map;
    }

    /**
     * The rows of a list reply: every object value of the top-level object (in numeric key order
     * when the keys are numbers) and every object in an array value. Scalars (status, counts) are
     * not rows.
     */
    public static List<JSONObject> collectRows(JSONObject object) {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                if (isNumeric(a) && isNumeric(b)) {
                    return Long.compare(Long.parseLong(a), Long.parseLong(b));
                }
                if (isNumeric(a) != isNumeric(b)) {
                    return isNumeric(a) ? -1 : 1;
                }
                return 0;
            }
        });
        List<JSONObject> rows = new ArrayList<>();
        for (String key : keys) {
            Object value = object.opt(key);
            if (value instanceof JSONObject) {
                rows.add((JSONObject) value);
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (array.opt(i) instanceof JSONObject) {
                        rows.add(array.optJSONObject(i));
                    }
                }
            }
        }
        return rows;
    }

    /**
     * One row into a bean by its field names (Gson). A JSONItem field may come as
     * {"text","value"} or as a plain value; a JSONItem field the row lacks is set empty.
     */
    public static <T> T rowToBean(JSONObject row, Class<T> type) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        List<Field> itemFields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.getType() == JSONItem.class) {
                itemFields.add(field);
                Object value = copy.opt(field.getName());
                if (value != null && !(value instanceof JSONObject)) {
                    JSONObject item = new JSONObject();
                    item.put("key", field.getName());
                    item.put("text", field.getName());
                    item.put("value", value == JSONObject.NULL ? "" : String.valueOf(value));
                    copy.put(field.getName(), item);
                } else if (value instanceof JSONObject && !((JSONObject) value).has("key")) {
                    ((JSONObject) value).put("key", field.getName());
                }
            }
        }
        T bean = new Gson().fromJson(copy.toString(), type);
        for (Field field : itemFields) {
            try {
                field.setAccessible(true);
                JSONItem item = (JSONItem) field.get(bean);
                if (item == null) {
                    item = new JSONItem(field.getName(), "", "");
                }
                if (item.getValue() == null) {
                    item.setValue("");
                }
                if (item.getText() == null) {
                    item.setText("");
                }
                field.set(bean, item);
            } catch (IllegalAccessException e) {
                // left as Gson made it
            }
        }
        return bean;
    }

    public static <T> ArrayList<T> parseRows(JSONObject object, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        if (object == null) {
            return list;
        }
        for (JSONObject row : collectRows(object)) {
            try {
                T bean = rowToBean(row, type);
                if (bean != null) {
                    list.add(bean);
                }
            } catch (Exception e) {
                // a row that is not of this shape is skipped
            }
        }
        return list;
    }

    /** The employees of a team reply ({"<n>": {EmployeeID, EmployeeName, ...}} or an array). */
    public static ArrayList<EmployeeTeam> parseEmployeeTeams(JSONObject object) {
        return parseRows(object, EmployeeTeam.class);
    }

    public static ArrayList<EmployeeTeam> parseEmployeeTeam(JSONObject object) {
        return parseEmployeeTeams(object);
    }

    public static ArrayList<EmployeeTeam> parseTeamMembers(JSONObject object) {
        return parseEmployeeTeams(object);
    }

    /** The rows of the interview selection list (Selection's field names). */
    public static ArrayList parseSelections(JSONObject object) {
        return parseRows(object, Selection.class);
    }

    /**
     * The calendar entries by day: rows with TransactionDate, TransactionType, TransactionDesc and
     * Employee, keyed by TransactionDate's value as "dd/MM/yyyy".
     */
    public static HashMap parseCalendarItems(JSONObject object) {
        HashMap<String, ArrayList<CalendarItem>> byDate = new HashMap<>();
        for (CalendarItem item : parseRows(object, CalendarItem.class)) {
            String text = item.getTransactionDate().getValue();
            Date date = parse(text, DATE_PATTERN);
            String key = date != null ? format(DATE_PATTERN).format(date) : DateFormatter.format(text).trim();
            ArrayList<CalendarItem> list = byDate.get(key);
            if (list == null) {
                list = new ArrayList<>();
                byDate.put(key, list);
            }
            list.add(item);
        }
        return byDate;
    }

    /**
     * The career path statistics as three lists of JSONItem: [0] the header lines, [1] the
     * sections that open details (Education, ServicePeriod, Training, Skills, Certifications,
     * Experiences, Appraisal), [2] Position, CareerSerial and PositionSerial. Each in order of sort.
     */
    public static ArrayList parseAndSortSections(JSONObject object) {
        List<String> sections = Arrays.asList("Education", "ServicePeriod", "Training", "Skills",
                "Certifications", "Experiences", "Appraisal");
        List<String> info = Arrays.asList("Position", "CareerSerial", "PositionSerial");
        ArrayList<JSONItem> header = new ArrayList<>();
        ArrayList<JSONItem> menu = new ArrayList<>();
        ArrayList<JSONItem> extra = new ArrayList<>();
        for (Object element : parseJsonItems(object)) {
            JSONItem item = (JSONItem) element;
            if (sections.contains(item.getKey())) {
                menu.add(item);
            } else if (info.contains(item.getKey())) {
                extra.add(item);
            } else {
                header.add(item);
            }
        }
        ArrayList all = new ArrayList();
        all.add(header);
        all.add(menu);
        all.add(extra);
        return all;
    }

    /**
     * One career path section: its summary (ActualValue, Completed, PercentActual,
     * PercentageWeight) and its items, taken from "items" or else the section's array.
     */
    public static <T> T parseSection(JSONObject section, Class<T> type) throws JSONException {
        JSONObject copy = new JSONObject(section.toString());
        if (!copy.has("items")) {
            Iterator<String> keys = section.keys();
            while (keys.hasNext()) {
                Object value = section.opt(keys.next());
                if (value instanceof JSONArray) {
                    copy.put("items", value);
                    break;
                }
            }
        }
        return new Gson().fromJson(copy.toString(), type);
    }

    public static CareerPath.AppraisalDetails parseAppraisalDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.AppraisalDetails.class);
    }

    public static CareerPath.CertificationsDetails parseCertificationsDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.CertificationsDetails.class);
    }

    public static CareerPath.EducationDetails parseEducationDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.EducationDetails.class);
    }

    public static CareerPath.ExperienceDetails parseExperienceDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.ExperienceDetails.class);
    }

    public static CareerPath.ServicePeriod parseServicePeriodDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.ServicePeriod.class);
    }

    public static CareerPath.SkillsDetails parseSkillsDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.SkillsDetails.class);
    }

    public static CareerPath.TrainingDetails parseTrainingDetails(JSONObject section) throws JSONException {
        return parseSection(section, CareerPath.TrainingDetails.class);
    }

    // ---------------------------------------------------------------- file names

    /** The name a picked file shows: its display name (content Uri) or last path segment. */
    public static String getFileNameFromPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("content".equals(uri.getScheme()) && context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                }
            } catch (Exception e) {
                // fall back to the path
            }
        }
        String segment = uri.getLastPathSegment();
        if (segment == null) {
            return "";
        }
        int slash = segment.lastIndexOf('/');
        return slash >= 0 ? segment.substring(slash + 1) : segment;
    }

    public static String getFileName(Context context, Uri uri) {
        return getFileNameFromPath(context, uri);
    }

    public static String resolve(Context context, Uri uri) {
        return getFileNameFromPath(context, uri);
    }

    public static String getFilePathFromUri(Uri uri, Context context) {
        return getFileNameFromPath(context, uri);
    }

    public static String getUriFileName(Uri uri, Context context) {
        return getFileNameFromPath(context, uri);
    }

    // ---------------------------------------------------------------- shift reminders

    /**
     * Sets an alarm (AlarmBroadcastReceiver, extra "AlertMessage") for each coming shift of
     * PunchReminderAPI: {"date": "dd/MM/yyyy", "time": "HH:mm" or "hh:mm AM", "message"?}.
     */
    public static void scheduleReminders(Context context, JSONArray shifts) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int count = 0;
        long now = System.currentTimeMillis();
        for (int i = 0; shifts != null && i < shifts.length(); i++) {
            JSONObject shift = shifts.optJSONObject(i);
            if (shift == null) {
                continue;
            }
            Date day = parse(shift.optString("date", ""), DATE_PATTERN);
            Date clock = parseClock(shift.optString("time", ""));
            if (day == null || clock == null) {
                continue;
            }
            Calendar when = Calendar.getInstance();
            when.setTime(day);
            Calendar time = Calendar.getInstance();
            time.setTime(clock);
            when.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            when.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            when.set(Calendar.SECOND, 0);
            if (when.getTimeInMillis() <= now) {
                continue;
            }
            String message = shift.optString("message", "");
            if (message.isEmpty()) {
                message = context.getString(R.string.punch_reminder_message);
            }
            Intent intent = new Intent().setClassName(context, REMINDER_RECEIVER);
            intent.putExtra("AlertMessage", message);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REMINDER_REQUEST_BASE + count, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pendingIntent);
            }
            count++;
        }
        context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).edit().putInt(REMINDER_COUNT_KEY, count).apply();
    }

    /** Cancels the reminders scheduleReminders set. */
    public static void cancelReminders(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(REMINDER_COUNT_KEY, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < count; i++) {
            Intent intent = new Intent().setClassName(context, REMINDER_RECEIVER);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REMINDER_REQUEST_BASE + i, intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null) {
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                pendingIntent.cancel();
            }
        }
        prefs.edit().putInt(REMINDER_COUNT_KEY, 0).apply();
    }
}
