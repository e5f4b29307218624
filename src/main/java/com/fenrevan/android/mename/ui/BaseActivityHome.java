/*
 * Hosts the app's home screen: one container view, frame_container, in which each screen is shown
 * as a fragment, plus a sliding side menu and a header text. onCreate copies stored settings and
 * login data into static fields, registers a push token with the server, picks the first screen
 * from the intent extras (notification launch, widget, forced password change) and schedules shift
 * reminders. Each show* method maps a position integer to a fragment, attaches a Bundle and
 * commits the fragment with its class name as both tag and back-stack name. showMenuFragment first
 * checks stored AppSettings and user flags, and shows a toast instead of the screen when a service
 * is off. onResume re-registers the local push receiver and refreshes badges, header and widgets,
 * onUserInteraction logs out after the configured idle minutes, and static fields such as baseUrl,
 * companyCode and currentUser carry state into the static shift methods at the end.
 */
package com.fenrevan.android.mename.ui;

import android.Manifest;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.Duration;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.hms.aaid.HmsInstanceId;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.MyStatistics;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.bean.Word;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;

import me.leolin.shortcutbadger.ShortcutBadger;
import in.myinnos.library.AppIconNameChanger;

import announcement.AddAnnouncementFragment;
import announcement.AnnouncementDetailsFragment;
import announcement.AnnouncementHistoryFragment;
import announcement.AnnouncementMenuFragment;
import appraisal2.AppraisalDetailsFragment;
import app.screens.AnnouncementFragment;
import app.screens.ApprovalsFragment;
import app.screens.ApprovalsFragment2;
import app.screens.ApprovalsFragment3;
import app.screens.AttendanceDetailsFragment;
import app.screens.BusinessTripApprovalsFragment;
import app.screens.GreetingsFragment;
import app.screens.NotificationPanelFragment;
import app.screens.OtherDetailsDialog;
import app.screens.RecommendationsFragment;
import app.screens.VotesFragment;
import app.expenses.BusinessTripFragment;
import businesstrip.BusinessTripMainFragment;
import app.tripcost.BusinessTripCostFragment;
import calendar.CalendarFragment;
import careerpath.CareerPathEmployeeFragment;
import careerpath.CareerPathPositionsFragment;
import app.claims.FinancialClaimRequestFragment;
import app.dependents.DependentFormFragment;
import app.dialogs.EmployeeCardDialog;
import app.dialogs.LogoutDialog;
import app.dialogs.NewVersionDialog;
import app.dictionary.LanguageManager;
import app.changeaddress.ChangeAddressFragment;
import app.changeaddress.HrLettersFragment;
import app.changeaddress.ProfileFragment;
import app.changeaddress.AddEducationFragment;
import app.changeaddress.AddTrainingFragment;
import app.changeaddress.DisciplinaryActionsFragment;
import app.changeaddress.AddCertificateFragment;
import app.changeaddress.AttachmentFragment;
import app.evaluation.EmployeeSelectionFragment;
import appraisal.EvaluationFragment;
import app.financial2.EmployeeVacationFragment;
import app.financial2.FinancialMenuFragment;
import app.financial2.FinancialTransactionFragment;
import app.hrtransaction.ChangeManagerFragment;
import app.hrtransaction.ChangeLocationFragment;
import app.hrtransaction.ChangeProjectFragment;
import app.hrtransaction.HrTransactionFragment;
import leave.LeaveMainFragment;
import app.leave.LeaveRequestFragment2;
import app.resignation2.LeaveRequestFragment;
import loan.LoanMainFragment;
import loanrequest.LoanRequestFragment;
import app.base.AboutFragment;
import app.base.ChangeLanguageFragment;
import app.base.ChangePasswordFragment;
import app.base.ConnectivityFragment;
import app.base.JobDescriptionFragment;
import app.base.MainMenuFragment;
import app.base.MainMenuFragment2;
import app.base.OtherOptionsFragment;
import app.marriage.MarriageRequestFragment;
import app.adapter.MenuAdapter;
import app.requests.MiscRequestFragment;
import missingpunches.MissingPunchesFragment;
import app.employee.ui.EmployeeProfileFragment;
import app.employee.ui.IncidentLogFragment;
import app.employee.ui.TeamFragment;
import app.network2.ApiClient;
import app.network2.NetworkRequests;
import app.newbaby.NewBabyFragment;
import app.note.add.AddNoteFragment;
import app.overtime.OvertimeRequestFragment;
import app.finance.FinancialSheetMenuFragment;
import app.finance.PfSheetFragment;
import app.finance.SalarySlipFragment;
import app.finance.TaxSheetFragment;
import app.finance.VacationBalanceDateDialog;
import app.finance.VacationBalanceFragment;
import appraisal.ui.AppraisalEmployeeFragment;
import appraisal.ui.PerformanceFragment;
import app.loanrequest.PfBalanceFragment;
import app.loanrequest.PfLoanRequestFragment;
import app.pfwithdraw.PfWithdrawRequestFragment;
import app.vacation2.PlannedVacationFragment2;
import app.qrcode.QrCodeDialog;
import app.reference.AddReferenceFragment;
import app.device.DeviceRegistrar;
import app.dialog.RequestsFragment;
import app.resignation.ResignationFragment2;
import app.roster.RosterScheduleFragment;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.teamreport.TeamReportMenuFragment;
import teamworkflow.RosterAdapterFragment;
import app.checkin.CheckInFragment;
import app.checkin.HuaweiCheckInFragment;
import app.attendance.AttendanceHistoryFragment;
import app.attendance.TimeManagementFragment;
import app.timesheet2.TimeSheetEntryFragment;
import training.TrainingMainFragment;
import app.training.TrainingRequestFragment;
import app.training.TrainingTalentFragment;
import app.trainingcost.TrainingCostFragment;
import app.financial.FinancialTransactionsFragment;
import app.financial.TransactionMenuFragment;
import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import util.ConnectionCheck;
import app.util2.LocalStore;
import app.util2.Logger;
import util.MenuItems;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import vacation.VacationMainFragment;
import app.vacation.VacationRequestFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements AdapterView.OnItemClickListener so the side-menu ListView reports taps to
 * onItemClick, which forwards the row view's id to showMenuFragment. It also implements
 * VacationBalanceDateDialog.DateSelectionListener, whose onDateSubmittedForEmployee opens
 * VacationBalanceFragment for an employee.
 */
public class BaseActivityHome extends FragmentActivity
        implements AdapterView.OnItemClickListener,
        VacationBalanceDateDialog.DateSelectionListener {

    public static final String TAG = "BaseActivityHome";
    /**
     * Static copies of the stored connection settings, assigned in onCreate from
     * LocalStore.getSettingsValues. The static checkShiftsAndFetch and fetchShifts read them with
     * no instance at hand, so they hold whatever the most recently created activity loaded, and
     * they stay null if no settings were stored.
     */
    public static String baseUrl;
    public static String companyCode;
    public static String branchCode;
    public static String sharedKey;
    /**
     * Filled from LocalStore.getLoginValues in onCreate. Both values go into the query strings
     * that fetchCompanyDetails and fetchShifts encrypt, and into DeviceRegistrar.registerDevice
     * when the push token is registered.
     */
    public static String employeeCode;
    public static String employeePassword;
    /**
     * The logged-in user, loaded by AppUtils.getUserLogin in onCreate and again in
     * showMenuFragment. While getChangePassword() returns 1, the notification icon, the menu
     * button and the back key all return early, so the user stays on ChangePasswordFragment.
     */
    public static UserLogin currentUser;
    public ListView menuList;
    public SlidingMenu slidingMenu;
    public MenuAdapter menuAdapter;
    /**
     * currentFragment is the fragment most recently chosen by a show* method. containerFragment is
     * what showMenuFragment, showServicesFragment or showEmployeeFragment found in
     * frame_container, or the fragment they just added. onPause and onBackPressed read both
     * fields.
     */
    public Fragment currentFragment;
    public Fragment containerFragment;
    public MessageDialog customDialog;
    public LocalStore session;
    public BroadcastReceiver pushReceiver;
    public ImageView notificationIcon;
    public ImageView userImage;
    public DisabledTextView headerText;
    public ImageView menuIcon;
    /**
     * Assigned only in registerDevice, then used on the executor thread by registerDeviceOnServer
     * to set the notify preference the first time.
     */
    public SharedPreferences commonPrefs;
    public SharedPreferences.Editor commonEditor;
    public SharedPreferences appPrefs;
    public SharedPreferences.Editor appPrefsEditor;
    /**
     * The "Code" extra of a launch that came from a notification; the value "-2" logs the user out
     * before any screen is shown.
     */
    public String notifyCode;
    /**
     * Loaded with key "1488" on every call to showMenuFragment and read by showPermissionFragment
     * case 3, so it is null until showMenuFragment has run at least once in this instance.
     */
    public AppSettings permission;
    public LanguageManager dictionary;
    public Handler mainHandler;
    /**
     * Overlay view made visible in onPause and hidden again at the end of onResume, so the content
     * is covered while the activity is not in the foreground.
     */
    public View dimLayout;
    /**
     * Dictionary cache built by requestDictionary: the English pass (language 1) creates one Word
     * per key, and the Arabic pass (language 2) only fills in keys the English pass already
     * created. The flags record which passes have been handled.
     */
    public HashMap<String, Word> words;
    public boolean arWordsLoaded;
    public boolean enWordsLoaded;
    /**
     * Text, title and image name of the notification that opened the activity. Position 22 of
     * showMenuFragment and the push receiver copy them into the arguments of
     * NotificationPanelFragment.
     */
    public String pushMessage;
    public String pushTitle;
    public String pushImage;
    /**
     * Built only by showMenuFragment case 22. After that, showMenuFragment sets this same Bundle,
     * or null before the first visit to 22, as the arguments of every fragment it adds to the
     * container.
     */
    public Bundle arguments;
    /**
     * Default before login data is read; onCreate overwrites it with currentUser.getISManager().
     */
    public int isManager = 1;
    /**
     * Key under which onSaveInstanceState stores the process ID that onCreate compares on restore.
     */
    public String pidKey = "PID";
    // asks for the notification permission on Android 13+
    public ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onNotificationPermissionResult(granted));
    /**
     * Holds the last result of cipher.encrypt in requestDictionary.getParams. If encryption
     * throws, the previous value, or "" the first time, is posted as "vars".
     */
    public String encryptedData = "";
    /**
     * Random per activity instance. requestDictionary uses it both as the AES key for the posted
     * parameters and, encoded by ParamEncoder, as the value of both request headers.
     */
    public final String sessionKey = AppUtils.generateRandomAlphanumeric();
    public AesCipher cipher = new AesCipher();

    /**
     * Starts the AppUpdater dialog against Google Play when Play services are present: not
     * cancelable, shown on every check (showEvery(1)), and silent when the app is already current.
     * It then stores today's date, formatted dd/MM/yyyy, under saveDate in the "update"
     * preferences.
     */
    public final void checkUpdateDialog() {

        SharedPreferences appInfoPrefs = getSharedPreferences("update", Context.MODE_PRIVATE);
        SharedPreferences.Editor appInfoPrefsSave = appInfoPrefs.edit();

        appInfoPrefs.getString("saveDate", "");
        DateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy");
        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Without Google Play services no update check runs, but the date below is still written.
        if (AppUtils.isGoogleServicesAvailable(this)) {
            new AppUpdater(this).setUpdateFrom(UpdateFrom.GOOGLE_PLAY).setDisplay(Display.DIALOG).showAppUpdated(false).setDuration(Duration.NORMAL).setCancelable(false).showEvery(1).start();
        }

        // The date is taken from a Calendar set to now, so the stored value is today's date in the
        // device time zone.
        appInfoPrefsSave.putString("saveDate", dateFormat.format(cal.getTime()));
        appInfoPrefsSave.apply();
    }

    /**
     * Runs on a plain Thread started by onCreate, and only when Google services are missing and
     * Huawei services are present. It asks HMS for a push token bound to the app_id from the
     * AGConnect config, stores it like a Firebase token and calls loadRegistrationId so the server
     * receives it. Any failure is printed and no token is stored.
     */
    private void registerHmsToken() {
        try {
            String appId = AGConnectServicesConfig.fromContext(this).getString("client/app_id");
            Logger.debug("appId", appId);
            // "HCM" is the scope argument passed to HmsInstanceId.getToken together with the app
            // ID read above.
            String token = HmsInstanceId.getInstance(this).getToken(appId, "HCM");
            Logger.debug("Token", token);
            // Stored under the same "regId" key as the Firebase token, so loadRegistrationId works
            // the same for both push services.
            saveRegistrationId(token);
            loadRegistrationId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout and the strings read below come out in the
        // stored language.
        AppUtils.applyStoredLocale(this);

        dictionary = LanguageManager.getInstance();

        FirebaseAnalytics.getInstance(this).logEvent("splash_screen_opened", null);
        // Any exception in this setup block is printed, and the remaining setup steps are skipped;
        // the update check, HMS registration, shift fetch and permission request after the block
        // still run.
        try {
            setContentView(R.layout.activity_main);
            FirebaseApp.initializeApp(this);

            new ParamEncoder(this);
            // The listener runs on the main thread after onCreate returns, so the token stored
            // here is sent by a later loadRegistrationId call, such as the one made on the
            // registrationComplete broadcast or on a later launch, not by the call at the end of
            // this setup.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (!task.isSuccessful()) {
                                return;
                            }
                            String token = (String) task.getResult();
                            saveRegistrationId(token);
                        }
                    });
            menuIcon = (ImageView) findViewById(R.id.menueimg);
            headerText = (DisabledTextView) findViewById(R.id.tvHeader);
            appPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            appPrefsEditor = appPrefs.edit();
            dimLayout = findViewById(R.id.share_bac_dim_layout);
            // Must run before the setMode calls below, which use slidingMenu.
            initSlidingMenu();
            userImage = (ImageView) findViewById(R.id.userImage);
            notificationIcon = (ImageView) findViewById(R.id.notificationimg);
            // Ignored during a forced password change. Otherwise the tap clears the stored and the
            // static notification counters, resets the launcher badge and opens the notification
            // panel, so the icon shows the empty state until a new push arrives.
            notificationIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentUser != null) {
                        if (currentUser.getChangePassword() == 1) {
                            return;
                        }
                    }


                    notificationIcon.setImageResource(R.drawable.notification);
                    appPrefsEditor.putInt(MyFirebaseMessagingService.countKey, 0);
                    appPrefsEditor.apply();
                    MyFirebaseMessagingService.notificationCount = 0;
                    try {
                        // ShortcutBadger.applyCount can throw on launchers without badge support;
                        // the failure is ignored because the badge is optional.
                        ShortcutBadger.applyCount(BaseActivityHome.this, 0);
                    } catch (Exception e) {
                    }
                    showMenuFragment(22); // notification screen
                }
            });
            // getDisplayLanguage() names the language in the device's own locale, so only an
            // English device gives "English" and gets the menu on the left; every other language
            // gets it on the right.
            if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                slidingMenu.setMode(SlidingMenu.LEFT);
            } else {
                slidingMenu.setMode(SlidingMenu.RIGHT);
            }
            // The menu list is looked up after the sliding menu is attached; initMenuList later
            // sets its adapter and click listener.
            menuList = (ListView) findViewById(R.id.list_slidermenu);

            session = new LocalStore(this);
            HashMap<String, String> settings = session.getSettingsValues();
            // When no settings are stored, the static fields keep the values an earlier instance
            // loaded, or null in a new process.
            if (settings != null) {
                companyCode = settings.get("companyCode");
                NetworkRequests.companyCode = companyCode;
                branchCode = settings.get("branchCode");
                baseUrl = settings.get("urlSettings");
                sharedKey = settings.get("sharedKey");
            }
            HashMap<String, String> user = session.getLoginValues();
            if (user != null) {
                employeeCode = user.get("employeeCode");
                employeePassword = user.get("employeePassword");
            }
            try {
                // A baseUrl containing "qc." skips the daily company-details fetch. A null baseUrl
                // throws here, and the catch below skips the fetch as well.
                if (!baseUrl.contains("qc.")) {

                    SharedPreferences lastRequestFireBaseSharedPrefs = getSharedPreferences("update", Context.MODE_PRIVATE);
                    SharedPreferences.Editor lastRequestFireBase = lastRequestFireBaseSharedPrefs.edit();

                    String lastRequestFireBaseStr = lastRequestFireBaseSharedPrefs.getString("lastFireBaseRequest", "");
                    String currentDate = AppUtils.getCurrentDate();

                    // send analytics each one time per day
                    if (!lastRequestFireBaseStr.equals(currentDate)) {
                        fetchCompanyDetails(this);

                    }
                    // The date is written whether or not the fetch succeeds; fetchCompanyDetails
                    // sends analytics with empty company data on failure, so a failed day is not
                    // retried on the same day.
                    lastRequestFireBase.putString("lastFireBaseRequest", currentDate);
                    lastRequestFireBase.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle bundle = getIntent().getExtras();
            // A launch from a notification carries fromNotify "yes" together with msg, title,
            // fragment and Code extras. The first three are copied into the push fields used by
            // the notification panel.
            if (bundle != null) {
                String hasNotification = bundle.getString("fromNotify");
                if (hasNotification != null) {
                    if (hasNotification.equals("yes")) {

                        pushMessage = bundle.getString("msg");
                        pushTitle = bundle.getString("title");
                        pushImage = bundle.getString("fragment");
                        notifyCode = bundle.getString("Code");
                        // Code "-2" clears the session and opens LoginActivity with the
                        // session-timeout dialog. The return leaves onCreate at once, so no later
                        // step of onCreate runs, including the update check and the shift fetch.
                        if (notifyCode != null && notifyCode.equals("-2")) {
                            if (session != null) {
                                session.logout();
                            }
                            Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            mainIntent.putExtra("logout", "logout");
                            mainIntent.putExtra("showSessionTimeOutDialog", true);
                            startActivity(mainIntent);
                            finish();
                            return;
                        }

                    }
                }
            }
            // When AppUtils.isNotifyEnabled returns false, the counters, the cached message text,
            // the launcher badge and every shown notification are cleared at startup.
            if (!AppUtils.isNotifyEnabled(BaseActivityHome.this)) {
                MyFirebaseMessagingService.notificationCount = 0;
                try {
                    ShortcutBadger.applyCount(BaseActivityHome.this, 0);
                } catch (Exception e) {
                }

                MyFirebaseMessagingService.msgBody = "";
                MyFirebaseMessagingService.lastMessage = "";
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotifyMgr.cancelAll();
            }
            // Created here but registered with LocalBroadcastManager only in onResume, for the two
            // actions "registrationComplete" and "pushNotification", and unregistered in
            // onDestroy.
            pushReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getAction().equals("registrationComplete")) {
                        // now subscribe to `global` topic to receive app wide
                        // notifications
                        FirebaseMessaging fm = FirebaseMessaging.getInstance();
                        // Subscribes this device to the "global" topic, then re-reads the stored
                        // token and registers it with the server.
                        fm.subscribeToTopic("global");

                        loadRegistrationId();

                    } else if (intent.getAction().equals("pushNotification")) {
                        // new push notification is received
                        int notificationCode = 1;
                        try {
                            String type = intent.getStringExtra("Code");
                            notificationCode = Integer.parseInt(type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (notificationCode) {
                            // Code "-1" is ignored, and "-2" forces the same logout as a "-2"
                            // launch.
                            case -1:
                                break;
                            case -2:
                                if (session != null) {
                                    session.logout();
                                }
                                Intent mainIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                mainIntent.putExtra("logout", "logout");
                                mainIntent.putExtra("showSessionTimeOutDialog", true);
                                startActivity(mainIntent);
                                finish();
                                break;
                            default:
                                // The arguments put on the notification panel come from the
                                // pushMessage, pushTitle and pushImage fields set by the last
                                // launch, not from this broadcast's extras. Only a shown
                                // NotificationPanelFragment gets them and is refreshed.
                                notificationIcon.setImageResource(R.drawable.notification_f2);

                                // The panel is refreshed by calling onResume on it directly, after
                                // its arguments have been replaced.
                                Fragment fragment = getSupportFragmentManager()
                                        .findFragmentById(R.id.frame_container);

                                Bundle args = new Bundle();
                                args.putString("message", pushMessage);
                                args.putString("title", pushTitle);
                                args.putString("image", pushImage);
                                if (fragment instanceof NotificationPanelFragment) {
                                    fragment.setArguments(args);
                                    fragment.onResume();
                                }
                                break;

                        }

                    }
                }

            };
            // Sends a token saved by an earlier run, if any; on a first run nothing is stored yet
            // and only a log line is written.
            loadRegistrationId();

            SharedPreferences userInfoPrefs = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
            Logger.debug("info", AppUtils.getUserLogin(this).toString());

            SharedPreferences.Editor userInfoPrefsSave = userInfoPrefs.edit();
            // Stamping lastAccess at startup makes onUserInteraction count idle time from this
            // launch, not from the previous session.
            String currentAccess = AppUtils.getCurrentTime();
            userInfoPrefsSave.putString("lastAccess", currentAccess);
            userInfoPrefsSave.apply();
            // Requires menuList, found above, since the adapter and click listener are set on it.
            initMenuList();

            // User-dependent setup: isManager, the header photo and the status-bar color. A
            // failure anywhere in it is swallowed, which also skips the status-bar color.
            try {
                currentUser = AppUtils.getUserLogin(this);
                isManager = currentUser.getISManager();
                // The picture path from the user record is decoded with TextCipher and appended to
                // the stored base URL.
                String imageUrl = session.getSettingsValues().get("urlSettings") + TextCipher.decode(currentUser.getEmpPicture());
                // Picasso shows R.drawable.male when getSex() returns 1 and R.drawable.cardfe
                // otherwise, both as placeholder and on error; the error expression is written the
                // other way round but gives the same mapping.
                com.squareup.picasso.Picasso.get().load(imageUrl).fit().centerCrop().
                        placeholder(currentUser.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                        .error(currentUser.getSex() != 1 ? R.drawable.cardfe : R.drawable.male)
                        .into(userImage, new app.util2.ImageLoadCallback() {
                            @Override
                            public void onSuccess() {
                                // Once the photo has loaded, the color filter is replaced with
                                // transparent and the menu adapter is notified so its rows redraw.
                                userImage.setColorFilter(Color.TRANSPARENT);
                                menuAdapter.notifyDataSetChanged();
                            }


                            @Override
                            public void onError(Exception e) {

                            }
                        });

                // Theme color from AppUtils.getThemeColor; the second argument is false.
                int statusColor = AppUtils.getThemeColor(this, false);

                Window window = getWindow();

                // let the window draw the status bar background so its color can be set
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(statusColor);
            } catch (Exception e) {
            }
            // A fresh start puts MainMenuFragment as the first back-stack entry. showMenuFragment
            // pops back to this entry by its tag, and onBackPressed finishes the activity when it
            // is the only entry left.
            if (savedInstanceState == null) {
                Fragment fragment = new MainMenuFragment();
                String tag = MainMenuFragment.class.getName();
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(tag)
                        .replace(R.id.frame_container, fragment, tag)
                        .commit();
            } else {
                // the process was recreated, so start again from the splash screen
                String pid = String.valueOf(android.os.Process.myPid());
                // onSaveInstanceState stores the current PID. A configuration change in the same
                // process restores the same PID and keeps the restored fragments, while a
                // different PID sends the user through SplashScreen with a cleared task.
                if (!pid.equals(savedInstanceState.getString(pidKey))) {
                    Intent mainIntent = new Intent(this, SplashScreen.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                }
            }

            SharedPreferences sharedPrefs = getSharedPreferences("changeIconPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
            boolean changeIcon = sharedPrefs.getBoolean("changeIcon", false);
            // A one-time flag in changeIconPrefs. For client ID "ALJ" it enables the
            // SplashScreenALJ launcher alias and disables SplashScreenMenaMe. The flag is cleared
            // only when no exception occurs first, and the changeIcon message dialog is shown
            // whatever the client ID.
            if (changeIcon) {
                try {
                    String clientId = AppUtils.getClientId(this);
                    if (clientId != null) {
                        if (clientId.equals("ALJ")) {
                            List<String> iconsToHide = new ArrayList<>();
                            iconsToHide.add("com.fenrevan.android.mename.ui.SplashScreenMenaMe");

                            new AppIconNameChanger.Builder(this)
                                    .activeName("com.fenrevan.android.mename.ui.SplashScreenALJ")
                                    .disableNames(iconsToHide)
                                    .packageName("com.fenrevan.android.mename")
                                    .build().setNow();
                        }
                    }
                    sharedPrefsEditor.putBoolean("changeIcon", false);
                    sharedPrefsEditor.apply();
                } catch (Exception e) {
                }
                try {
                    customDialog = new MessageDialog(this, R.string.changeIcon, 15);
                    customDialog.show(getSupportFragmentManager(), "pop");
                } catch (Exception err) {
                    Logger.warning("err", err.toString());
                }
            }

            // The badge counters of MyFirebaseMessagingService live in static fields, so they are
            // reloaded from MyPrefs each time the activity is created, for example after the
            // process was killed.
            MyFirebaseMessagingService.announcementsCount = appPrefs.getInt(MyFirebaseMessagingService.countAnnouncementsKey, 0);
            MyFirebaseMessagingService.businessTripApprovalCount = appPrefs.getInt(MyFirebaseMessagingService.countBusinessTripApprovalKey, 0);
            MyFirebaseMessagingService.vacationResumptionCount = appPrefs.getInt(MyFirebaseMessagingService.countVacationResumptionKey, 0);
            MyFirebaseMessagingService.businessTripResumptionCount = appPrefs.getInt(MyFirebaseMessagingService.countBusinessTripResumptionKey, 0);
            MyFirebaseMessagingService.votesCount = appPrefs.getInt(MyFirebaseMessagingService.countVotesKey, 0);
            MyFirebaseMessagingService.tibbiCount = appPrefs.getInt(MyFirebaseMessagingService.countTibbiKey, 0);
            MyFirebaseMessagingService.workFlowApprovalCount = appPrefs.getInt(MyFirebaseMessagingService.countWorkFlowApprovalKey, 0);
            MyFirebaseMessagingService.notificationCount = appPrefs.getInt(MyFirebaseMessagingService.countKey, 0);
            MyFirebaseMessagingService.greetingsCount = appPrefs.getInt(MyFirebaseMessagingService.countGreetingsKey, 0);

            SharedPreferences showCardsPrefs = getSharedPreferences("popCardShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor showCardsPrefsEditor = showCardsPrefs.edit();

            // Only the first matching branch runs. The order is forced password change, then a
            // notification Code, then the RalsaVel widget, then the approval widget, and last the
            // one-time employee card popup.
            if (currentUser != null && currentUser.getChangePassword() == 1) {

                // Replaces MainMenuFragment in the container. The back key, the menu button and
                // the notification icon all stay disabled while getChangePassword() returns 1.
                currentFragment = new ChangePasswordFragment();
                String tag = currentFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(tag)
                        .replace(R.id.frame_container, currentFragment, tag)
                        .commit();
            } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("Code")) {
                // bundle is the one read earlier from the same intent; it cannot be null here
                // because the condition above found extras.
                pushMessage = bundle.getString("msg");
                pushTitle = bundle.getString("title");

                pushImage = bundle.getString("fragment");

                getIntent().getStringExtra("msg");

                String typeOpen = getIntent().getStringExtra("Code");

                // Any Code other than "-1" is stored as fragment_name in notificationopen prefs.
                // onResume reads it and opens the notification panel unless it is "-1" or "-2".
                if (typeOpen != null && !typeOpen.equals("-1")) {
                    SharedPreferences notificationopenPrefs = getSharedPreferences(
                            "notificationopen", Context.MODE_PRIVATE);
                    SharedPreferences.Editor notificationopenPrefsEditor = notificationopenPrefs
                            .edit();
                    notificationopenPrefsEditor.putString("fragment_name",
                            typeOpen);
                    notificationopenPrefsEditor.apply();
                }
            } else if (getIntent().hasExtra("isFromWidget") && getIntent().hasExtra("isFromRalsaVelWidget")) {
                // The RalsaVel widget opens check-in only after passing through fingerprint login
                // or the splash screen. Otherwise LoginActivity is started with isFromFingerTouch
                // added, so the activity it opens afterwards can take the first branch.
                if (getIntent().hasExtra("isFromFingerTouch") || getIntent().hasExtra("isFromSplash")) {
                    requestLocationPermission();
                } else {
                    Intent mainIntent = new Intent(this, LoginActivity.class);
                    mainIntent.putExtra("isFromWidget", true);
                    mainIntent.putExtra("isFromRalsaVelWidget", true);
                    mainIntent.putExtra("isFromFingerTouch", true);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    finish();
                }
            } else if (getIntent().hasExtra("isFromWidget") && getIntent().hasExtra("isFromApprovalWidget")) {
                // After login, the approval widget opens the notification panel and then
                // ApprovalsFragment2 on top of it, so back returns to the panel.
                if (getIntent().hasExtra("isFromFingerTouch") || getIntent().hasExtra("isFromSplash")) {
                    showMenuFragment(22);
                    showEmployeeFragment(0, null);
                } else {
                    Intent mainIntent = new Intent(this, LoginActivity.class);
                    mainIntent.putExtra("isFromWidget", true);
                    mainIntent.putExtra("isFromApprovalWidget", true);
                    mainIntent.putExtra("isFromFingerTouch", true);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    finish();
                }

            } else if (showCardsPrefs.getBoolean("popCard", true)) {
                showPopCard(0);
                showCardsPrefsEditor.putBoolean("popCard", false);
                showCardsPrefsEditor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkUpdateDialog();
        // HMS registration runs only when Google services are unavailable and Huawei services are
        // present. It uses its own thread.
        if (!AppUtils.isGoogleServicesAvailable(this) && AppUtils.isHuaweiServicesAvailable(this)) {
            new Thread(() -> {
                registerHmsToken();
            }).start();
        }
        // Reads currentUser.getShiftRequired(), so it relies on the user loaded earlier in
        // onCreate.
        checkShiftsAndFetch(this);

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on those versions it is
        // requested on every launch while it is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
            }
        }
        // Shows NewVersionDialog when the stored version code is at least 2208.
        showUserCardPopup();
    }

    /**
     * Runs on the executor thread started by registerDevice, so the network work in
     * DeviceRegistrar stays off the main thread. The handler created here posts the final log line
     * back to the main looper.
     */
    private void registerDeviceOnServer(String token, String notifictaionName) {
        mainHandler = new Handler(Looper.getMainLooper());

        try {
            DeviceRegistrar.registerDevice(this, token, employeeCode, companyCode, branchCode, baseUrl, sharedKey, employeePassword, notifictaionName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // notify is set to true only when the key is absent, so a choice already stored is kept.
        // commit blocks, which is acceptable on this worker thread.
        if (!commonPrefs.contains("notify")) {
            commonEditor.putBoolean("notify", true);
            commonEditor.commit();
        }

        mainHandler.post(() -> logRegistrationSent());
    }

    public static void logRegistrationSent() {
        Logger.debug(TAG, "sendRegistrationToServer");
    }

    public static void onNotificationPermissionResult(Boolean granted) {
        granted.booleanValue();
    }

    /**
     * Opens the screen for a side-menu position (the row view's id, passed from onItemClick) or a
     * position given by other screens. The checks come first: each disabled service shows the
     * NotActiveService toast and returns. The switch then builds the fragment, which is added on
     * top of the MainMenuFragment entry. The header text follows the type of the fragment shown.
     */
    public void showMenuFragment(int position) {
        Logger.info(TAG, "Show Fragment  by tag at position : " + position);

        AppSettings setting = SettingsStore.load(this, "744");

        AppSettings setting2 = SettingsStore.load(this, "745");

        AppSettings setting3 = SettingsStore.load(this, "835");

        AppSettings setting4 = SettingsStore.load(this, "926");
        permission = SettingsStore.load(this, "1488");
        // Position 11 is allowed when any one of the four settings loaded with keys "744", "745",
        // "835" and "926" is enabled.
        boolean workflow = setting.isEnabled() || setting2.isEnabled() || setting3.isEnabled() || setting4.isEnabled();
        if (!workflow) {
            if (position == 11) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        boolean HrTransactionApp = SettingsStore.load(this, "584").isEnabled();
        if (!HrTransactionApp) {
            if (position == 10) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // ReportsPermission is a JSON string in UserInfoPrefs. Position 12 is blocked only when
        // all five flags are "0"; for example, {"EvaluationResults":"0","CarrerPath":"1",...}
        // leaves it open. A missing key makes getString throw, and the catch leaves position 12
        // allowed.
        String importMode = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).getString("ReportsPermission", "");
        if (importMode != null && importMode.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(importMode);
                boolean EvaluationResults = jsonObject.getString("EvaluationResults").equals("0") &&
                        jsonObject.getString("CarrerPath").equals("0") &&
                        jsonObject.getString("CostTraining").equals("0") &&
                        jsonObject.getString("CostTrips").equals("0") &&
                        jsonObject.getString("WeeklyView").equals("0");

                if (EvaluationResults) {
                    if (position == 12) {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AppSettings TeamReportApps = SettingsStore.load(this, "537");
        boolean TeamReport = TeamReportApps.isEnabled();
        if (!TeamReport) {
            if (position == 13) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        AppSettings EvaluationApp = SettingsStore.load(this, "540");
        boolean EvaluationApproval = EvaluationApp.isEnabled();
        if (!EvaluationApproval) {
            if (position == 14) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (position == 2) {
            boolean hasPermissionLoc = AppUtils.isPermissionGranted(2, this);
            if (!hasPermissionLoc) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
        // Reset so that a blocked position, a dialog position or an unknown position leaves
        // nothing to add to the container below.
        currentFragment = null;

        AppSettings setting503 = SettingsStore.load(this, "503");
        AppSettings setting502 = SettingsStore.load(this, "502");
        AppSettings setting922 = SettingsStore.load(this, "922");
        AppSettings setting711 = SettingsStore.load(this, "711");
        AppSettings setting857 = SettingsStore.load(this, "857");
        AppSettings setting1092 = SettingsStore.load(this, "1092");
        AppSettings setting505 = SettingsStore.load(this, "505");
        AppSettings setting514 = SettingsStore.load(this, "514");
        AppSettings setting781 = SettingsStore.load(this, "781");
        AppSettings setting497 = SettingsStore.load(this, "497");
        AppSettings setting496 = SettingsStore.load(this, "496");
        AppSettings setting498 = SettingsStore.load(this, "498");
        AppSettings setting499 = SettingsStore.load(this, "499");

        SharedPreferences userInfoPrefs = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
        // isPermission opens position 23 (check-in), and it also counts toward
        // TIME_ATTENDANCE_REPORT_2_USING for position 4.
        boolean isPermission = userInfoPrefs.getBoolean("isPermission", false);

        AppSettings setting1157 = SettingsStore.load(this, "1157");
        AppSettings setting741 = SettingsStore.load(this, "741");
        AppSettings setting501 = SettingsStore.load(this, "501");
        AppSettings setting1166 = SettingsStore.load(this, "1166");
        AppSettings setting834 = SettingsStore.load(this, "834");
        AppSettings setting485 = SettingsStore.load(this, "485");
        AppSettings setting517 = SettingsStore.load(this, "517");

        boolean performanceEnabled = SettingsStore.load(this, "510").isEnabled();

        if (position == 5 && !performanceEnabled) {
            Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
            return;
        }
        if (position == 23 && !isPermission) {
            Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
            return;
        }
        // Position 3 needs any one of nine settings; the switch below checks the same flag again
        // before creating RequestsFragment.
        boolean Attendance = setting781.isEnabled() || setting514.isEnabled() || setting503.isEnabled() || setting505.isEnabled()
                || setting711.isEnabled() || setting502.isEnabled() || setting857.isEnabled() || setting1092.isEnabled() || setting922.isEnabled();
        if (position == 3) {
            if (!Attendance) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Position 7 needs any one of the settings loaded with keys "496" to "499".
        boolean setting568 = setting497.isEnabled() || setting496.isEnabled() || setting498.isEnabled() || setting499.isEnabled();
        if (position == 7) {
            if (!setting568) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Position 4 needs any one of five settings or the isPermission flag.
        boolean TIME_ATTENDANCE_REPORT_2_USING = setting1157.isEnabled() || setting741.isEnabled() || setting501.isEnabled()
                || setting1166.isEnabled() || setting834.isEnabled() || isPermission;
        if (position == 4) {
            if (!TIME_ATTENDANCE_REPORT_2_USING) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }

        boolean setting59 = setting485.isEnabled() || setting517.isEnabled();
        if (position == 6) {
            if (!setting59) {
                Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Stays 1 if the user cannot be loaded; case 14 shows AnnouncementMenuFragment only for
        // lite 0 and AddAnnouncementFragment otherwise.
        int lite = 1;
        try {
            currentUser = AppUtils.getUserLogin(this);
            lite = currentUser.getLite();
        } catch (Exception ignored) {
        }

        boolean isConnected = new ConnectionCheck(this).isConnected();
        // By Java precedence this reads (!isConnected && position == -1) ||
        // !AppUtils.showNoInternetDialog(this) || position == -1. For position 5 with
        // showNoInternetDialog returning true, nothing is shown and the sliding menu is left as it
        // is.
        if (!isConnected && position == -1 || !AppUtils.showNoInternetDialog(this) || position == -1) {
            switch (position) {
                case 0: { // main menu
                    currentFragment = new MainMenuFragment();
                    break;
                }
                case -20: {
                    currentFragment = new LoanMainFragment();
                    break;
                }
                case -19: {
                    currentFragment = new BusinessTripMainFragment();
                    break;
                }
                case -18: {
                    currentFragment = new TrainingMainFragment();
                    break;
                }
                case -17: {
                    currentFragment = new VacationMainFragment();
                    break;
                }
                case -16: {
                    currentFragment = new LeaveMainFragment();
                    break;
                }
                case 2: {
                    // Position 2 checks AppUtils.isPermissionGranted(2) a second time; the early
                    // check above has already returned when it is false.
                    boolean hasPermissionLoc2 = AppUtils.isPermissionGranted(2, this);
                    if (hasPermissionLoc2) {
                        currentFragment = new ProfileFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 3: {

                    if (Attendance)
                        currentFragment = new RequestsFragment();
                    else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 4: {

                    if (TIME_ATTENDANCE_REPORT_2_USING) {
                        currentFragment = new TimeManagementFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 5: {
                    if (performanceEnabled) {
                        currentFragment = new PerformanceFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 6: {
                    if (setting59) {
                        currentFragment = new TransactionMenuFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 7: {
                    if (setting568) {
                        currentFragment = new FinancialSheetMenuFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 8: {
                    // The QR code dialog needs both the permission for position 8 and a QR
                    // template flag of "1". Each missing condition gets its own toast, and
                    // no_temeplet is shown when only the template is missing.
                    if (AppUtils.isPermissionGranted(8, this) && currentUser.getHasQRTemplate().equals("1")) {
                        QrCodeDialog qrCodeDialog = new QrCodeDialog();
                        FragmentManager manager = getSupportFragmentManager();
                        qrCodeDialog.show(manager, "popupForm");
                    } else if (!AppUtils.isPermissionGranted(8, this)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.NotActiveService), Toast.LENGTH_LONG).show();
                    } else if (!currentUser.getHasQRTemplate().equals("1")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_temeplet), Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 9: {
                    currentFragment = new TeamFragment();
                    break;
                }


                // Position 12 has no check inside the switch; the ReportsPermission check above is
                // its only gate.
                case 12: {
                    currentFragment = new TeamReportMenuFragment();
                    break;
                }
                case 13: {
                    if (TeamReport) {
                        currentFragment = new EmployeeSelectionFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 14: {
                    // Position 14 needs the setting loaded with key "540" and the
                    // isPermissionAnnouncement flag from UserInfoPrefs; which of the two
                    // announcement screens opens then depends on lite.
                    if (EvaluationApproval) {
                        boolean announcement_perm = userInfoPrefs.getBoolean("isPermissionAnnouncement", false);
                        if (announcement_perm) {
                            if (lite == 0)
                                currentFragment = new AnnouncementMenuFragment();
                            else
                                currentFragment = new AddAnnouncementFragment();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 10: {
                    // Position 10 needs both the HRAuthority flag from UserInfoPrefs and the
                    // setting loaded with key "584".
                    boolean isHR = userInfoPrefs.getBoolean("HRAuthority", false);
                    if (isHR) {
                        if (HrTransactionApp) {
                            currentFragment = new EvaluationFragment();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 11: {
                    if (workflow) {
                        // The timesheet package's TimeManagementFragment, a different class from
                        // the attendance one at position 4.
                        currentFragment = new app.timesheet.TimeManagementFragment();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 16: {
                    currentFragment = new ChangePasswordFragment();
                    break;
                }


                case 17: {
                    currentFragment = new ChangeLanguageFragment();
                    break;
                }

                case 18: {
                    currentFragment = new OtherOptionsFragment();
                    break;
                }

                case 19: {
                    currentFragment = new ConnectivityFragment();
                    break;
                }

                case 20: {
                    currentFragment = new AboutFragment();
                    break;
                }

                case 21: {
                    // Logout is a dialog, so it is shown here and kept out of the container by the
                    // check after the switch.
                    LogoutDialog filterDialog = new LogoutDialog();
                    FragmentManager fm = this.getSupportFragmentManager();
                    filterDialog.show(fm, "popupForm");

                    break;
                }

                case 22: {

                    // The header is set here and again after the switch, because
                    // NotificationPanelFragment also matches the header rules below.
                    headerText.setText(dictionary.translate("10999", getString(R.string.Notifications)));
                    arguments = new Bundle();
                    arguments.putString("message", pushMessage);
                    arguments.putString("title", pushTitle);
                    arguments.putString("image", pushImage);
                    currentFragment = new NotificationPanelFragment();
                    currentFragment.setArguments(arguments);
                    break;
                }
                case 23: {
                    if (isPermission) {
                        try {
                            PackageManager pm = getApplicationContext().getPackageManager();
                            // If the com.google.android.gms package is installed,
                            // CheckInFragment is chosen; without it, NameNotFoundException
                            // selects HuaweiCheckInFragment. showReportFragment position 0
                            // follows the same rule.
                            pm.getPackageInfo("com.google.android.gms", 0);
                            currentFragment = new CheckInFragment();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            currentFragment = new HuaweiCheckInFragment();
                        }
                    } else
                        Toast.makeText(getApplicationContext(), R.string.NotActiveService, Toast.LENGTH_LONG).show();

                    break;
                }
                case 24: {
                    currentFragment = new JobDescriptionFragment();
                    break;
                }
                // Unknown positions, and -1, which has no case, only log; currentFragment stays
                // null and nothing is added.
                default: {
                    Logger.verbose(TAG, "fragment at index " + position + " not found");
                }
            }
            Logger.info(TAG, "Acme_2017 position " + position);
            // dialogs (logout, QR code) are not placed in the container
            if (position != 21
                    && position != 8) {
                if (currentFragment != null) {

                    FragmentManager fm = getSupportFragmentManager();

                    // Overwrites any arguments the case set with the shared arguments field. Only
                    // case 22 sets arguments, and it uses that same Bundle.
                    currentFragment.setArguments(arguments);

                    FragmentTransaction ft = fm.beginTransaction();
                    containerFragment = fm
                            .findFragmentById(R.id.frame_container);

                    String tag = currentFragment.getClass().getName();

                    // Tapping the screen that is already on top does nothing. For example, with
                    // TeamFragment in the container, position 9 gives the same tag and no
                    // transaction is committed.
                    boolean isFragmentInStack = containerFragment != null
                            && containerFragment.getClass().getName().equals(tag);

                    if (!isFragmentInStack) {
                        // Pops every entry above the MainMenuFragment entry, keeping that entry
                        // because flags is 0, so the stack becomes [MainMenu, new screen]. add is
                        // used instead of replace, so the menu fragment stays in the container
                        // under the new one.
                        getSupportFragmentManager().popBackStackImmediate(MainMenuFragment.class.getName(), 0);
                        containerFragment = currentFragment;
                        ft.add(R.id.frame_container, containerFragment, tag);
                        ft.addToBackStack(tag);
                        ft.commit();
                    }
                }
            }

            if (currentFragment != null) {
                // Only the main menus and the notification panel, matched by class or package
                // name, set the header here; other fragments keep the current header text.
                String packagename = currentFragment.getClass().getPackage().getName();

                if ((currentFragment instanceof MainMenuFragment)
                        || packagename.contains("Services.EmployeeServices")) {

                    headerText.setText(dictionary.translate("50181", getString(R.string.my_services)));
                } else if ((currentFragment instanceof MainMenuFragment2)
                        || packagename.contains("Services.ManagerServices")) {

                    headerText.setText(dictionary.translate("50325", getString(R.string.manager_services)));
                } else if ((currentFragment instanceof NotificationPanelFragment)
                        || packagename.contains("NotificationPanel")) {

                    headerText.setText(dictionary.translate("10999", getString(R.string.Notifications)));
                }
            }

            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            }
        }

    }


    /**
     * Switches between the two service menus: 1 opens MainMenuFragment ("my services") and 0 opens
     * MainMenuFragment2 ("manager services"). When the chosen menu is not already shown, the whole
     * back stack is cleared and the menu becomes the only entry.
     */
    public void showServicesFragment(int position, String... data) {

        switch (position) {
            case 1:
                currentFragment = new MainMenuFragment();
                headerText.setText(dictionary.translate("50181", getString(R.string.my_services)));

                break;
            case 0:
                currentFragment = new MainMenuFragment2();
                headerText.setText(dictionary.translate("50325", getString(R.string.manager_services)));

                break;
            default:
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (currentFragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            containerFragment = fm.findFragmentById(R.id.frame_container);

            String tag = currentFragment.getClass().getName();

            boolean isFragmentInStack = containerFragment != null
                    && containerFragment.getClass().getName().equals(tag);

            if (!isFragmentInStack) {
                fm = getSupportFragmentManager();
                // popBackStack is asynchronous, so getBackStackEntryCount does not change inside
                // the loop and one pop is queued for each existing entry. The replace committed
                // below runs after those pops, because pending fragment operations execute in
                // order.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                    fm.popBackStack();
                }
                containerFragment = currentFragment;
                ft.replace(R.id.frame_container, containerFragment,
                        tag);
                ft.addToBackStack(tag);
                ft.commit();
            }
        }

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }

    }

    /**
     * MenuItems.load runs before the adapter is created; the activity itself receives row taps
     * through onItemClick.
     */
    public void initMenuList() {
        MenuItems.load(this);
        menuAdapter = new MenuAdapter(this);
        menuList.setAdapter(menuAdapter);

        menuList.setOnItemClickListener(this);
    }


    /**
     * Opens the survey screen from the appraisal.ui package with surveyId and surveyDate. Unlike
     * most show* methods it leaves the sliding menu as it is.
     */
    public void showSurveyFragment(String surveyId, String date) {
        currentFragment = new AppraisalEmployeeFragment();
        Bundle data = new Bundle();
        data.putString("surveyId", surveyId);
        data.putString("surveyDate", date);
        currentFragment.setArguments(data);
        // The tag and the back-stack name are both the class name; onBackPressed looks up the
        // entry below the top with findFragmentByTag on that name, so the two must stay equal.
        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();
    }

    /**
     * Opens one of the request forms by position (0 to 14) with a replace that stays on the back
     * stack, then closes the side menu.
     */
    public void showHrFragment(int position, String... data) {
        switch (position) {
            case 0: {// leave request
                currentFragment = new LeaveRequestFragment2();
                break;
            }
            case 1: {// Vacation request
                currentFragment = new VacationRequestFragment();
                break;

            }
            case 2: {// overTime Request
                currentFragment = new OvertimeRequestFragment();

                break;
            }
            case 3: {// Loan Request
                currentFragment = new LoanRequestFragment();

                break;
            }

            case 4: {// Claims Request
                currentFragment = new FinancialClaimRequestFragment();
                break;
            }
            case 5: {// Training Requests
                // A user whose getTalentManagement() is 1 gets TrainingTalentFragment; everyone
                // else gets TrainingRequestFragment.
                if (currentUser != null && currentUser.getTalentManagement() == 1) {
                    currentFragment = new TrainingTalentFragment();
                } else {
                    currentFragment = new TrainingRequestFragment();
                }
                // When data is given it must hold at least two entries, the employee ID and the
                // branch code; a single entry throws ArrayIndexOutOfBoundsException at data[1].
                if (data.length > 0) {
                    Bundle b = new Bundle();
                    b.putString("EmployeeID", data[0]);
                    b.putString("branchCode", data[1]);
                    currentFragment.setArguments(b);
                }
                break;
            }

            case 6: {// Misc Requests
                currentFragment = new MiscRequestFragment();
                // Only the employee ID is passed to the misc request form; other entries of data
                // are not read.
                if (data.length > 0) {
                    Bundle m = new Bundle();
                    m.putString("EmployeeID", data[0]);
                    currentFragment.setArguments(m);
                }
                break;
            }
            case 7: {// Business Trip
                currentFragment = new BusinessTripFragment();
                break;
            }
            case 8: {// PF Loan Request
                currentFragment = new PfLoanRequestFragment();
                break;
            }
            case 9: {// PF Withdraw Request
                currentFragment = PfWithdrawRequestFragment.newInstance();
                break;
            }
            case 10: {// New Vacation Request
                currentFragment = new app.vacation3.VacationRequestFragment();
                break;
            }
            case 11: {// Resignation Request
                currentFragment = new ResignationFragment2();
                break;
            }
            case 12: {
                currentFragment = new AddNoteFragment();
                break;
            }
            case 13: {
                currentFragment = new LeaveRequestFragment();
                break;
            }
            case 14: {// New Baby Request
                currentFragment = new NewBabyFragment();
                break;
            }
            default:
                break;
        }
        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Opens ui.about.AboutFragment, which onBackPressed treats as a web view. A URL containing
     * action=closeService leaves the screen on back, and otherwise back walks the web history
     * first. isInternalServices is passed as isHistory.
     */
    public void showWebFragment(String url, boolean isInternalServices) {

        currentFragment = new ui.about.AboutFragment();

        Bundle m = new Bundle();
        m.putString("url", url);
        m.putBoolean("isHistory", isInternalServices);
        currentFragment.setArguments(m);

        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Opens an approvals-style list by position (0, 1, 2, 4, 5, 6, 100 or 200). When employee is
     * given it is passed serialized under "Employee" for every case except 2 and 4.
     */
    public void showEmployeeFragment(int position, EmployeeTeam employee, String... data) {
        switch (position) {
            case 0: {
                currentFragment = new ApprovalsFragment2();
                if (employee != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("Employee", employee);
                    currentFragment.setArguments(b);
                }
                break;
            }
            case 1: {
                currentFragment = new ApprovalsFragment();
                if (employee != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("Employee", employee);
                    currentFragment.setArguments(b);
                }
                break;

            }
            case 2: {
                currentFragment = new BusinessTripApprovalsFragment();
                break;

            }
            case 4: {
                currentFragment = new VotesFragment();
                break;

            }
            case 5: {
                currentFragment = new ApprovalsFragment3();
                if (employee != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("Employee", employee);
                    currentFragment.setArguments(b);
                }
                break;

            }
            case 6: {
                currentFragment = new RecommendationsFragment();
                if (employee != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("Employee", employee);
                    currentFragment.setArguments(b);
                }
                break;
            }

            case 100: {
                currentFragment = new GreetingsFragment();
                if (employee != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("Employee", employee);
                    currentFragment.setArguments(b);
                }
                break;

            }
            case 200: {
                currentFragment = new AnnouncementFragment();
                if (employee != null) {
                    Bundle b = new Bundle();
                    b.putSerializable("Employee", employee);
                    currentFragment.setArguments(b);
                }
                break;

            }
        }
        // For position 1, an ApprovalsFragment already on top is popped and replaced by the new
        // one, so the list is rebuilt without stacking a second copy. The pop is queued before
        // this transaction's commit, so it runs first.
        if (currentFragment != null && position == 1) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            containerFragment = fm.findFragmentById(R.id.frame_container);

            String tag = currentFragment.getClass().getName();

            boolean isFragmentInStack = containerFragment != null
                    && containerFragment.getClass().getName().equals(tag);
            if (isFragmentInStack) {
                getSupportFragmentManager().popBackStack();
                ft.replace(R.id.frame_container, currentFragment,
                        tag);
                ft.addToBackStack(tag);
                ft.commit();
            } else {
                fm.beginTransaction()
                        .addToBackStack(tag)
                        .replace(R.id.frame_container, currentFragment, tag)
                        .commit();
            }
        } else if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }


    /**
     * Opens one of the profile edit forms, positions 0 to 7, with no arguments, then closes the
     * side menu.
     */
    public void showTeamFragment(int position, String... data) {
        switch (position) {
            case 0: {
                currentFragment = new AddCertificateFragment();
                break;
            }
            case 1: {
                currentFragment = new AttachmentFragment();
                break;
            }
            case 2: {
                currentFragment = new AddTrainingFragment();
                break;
            }
            case 3: {
                currentFragment = new AddEducationFragment();
                break;
            }
            case 4: {
                currentFragment = new ChangeAddressFragment();
                break;
            }
            case 5: {
                currentFragment = new AddReferenceFragment();
                break;
            }
            case 6: {
                currentFragment = new DependentFormFragment();
                break;
            }
            case 7:
            {
                currentFragment = new MarriageRequestFragment();
                break;
            }
            default:
                break;
        }
        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * context must be a BaseActivityHome because it is cast to reach its fragment manager; the
     * comments list is handed to OtherDetailsDialog as it is.
     */
    public void showCommentsDialog(Context context, ArrayList comments) {
        new ArrayList<>();
        Logger.debug("consultationManager", "consultationManager");

        final FragmentManager fragmentManager = ((BaseActivityHome) context).getSupportFragmentManager();

        OtherDetailsDialog otherDetailsDialog = new OtherDetailsDialog(comments);
        otherDetailsDialog.show(fragmentManager, "CommentsManagerDialog");
    }

    /**
     * PfBalanceFragment is built through its newInstance factory with the employee ID and
     * permission, and the side menu is not closed.
     */
    public void showDetailFragment(String employeeId, String permission) {
        currentFragment = PfBalanceFragment.newInstance(employeeId, permission);

        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();
    }


    /**
     * Positions 0 and 1 pass the team member's ID under "Subordinate" when employeeTeam is not
     * null. Position 3 passes the permission argument under "EmployeeID".
     */
    public void showSubordinateFragment(int position, EmployeeTeam employeeTeam, String permission) {

        switch (position) {
            case 0: {
                currentFragment = new HrLettersFragment();
                if (employeeTeam != null) {
                    Bundle m = new Bundle();
                    m.putString("Subordinate", employeeTeam.getEmployeeID());
                    currentFragment.setArguments(m);
                }
                break;
            }
            case 1: {
                currentFragment = new DisciplinaryActionsFragment();
                if (employeeTeam != null) {
                    Bundle m = new Bundle();
                    m.putString("Subordinate", employeeTeam.getEmployeeID());
                    currentFragment.setArguments(m);
                }
                break;
            }

            case 3: {// Time Attendance
                currentFragment = new IncidentLogFragment();
                Bundle m = new Bundle();
                m.putString("EmployeeID", permission);
                currentFragment.setArguments(m);
                break;
            }

        }
        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }

    }

    /**
     * The data entries required depend on the position: three (start, end, and a survey value
     * stored as "servery") for 0, four for 2 and 3, and none for 1, 4 and 5.
     */
    public void showStatisticsFragment(int position, EmployeeTeam employeeTeam, MyStatistics myStatistics, String... data) {
        switch (position) {
            case 0: {
                currentFragment = new appraisal2.AppraisalEmployeeFragment();
                Bundle m = new Bundle();
                m.putSerializable("employeeTeam", employeeTeam);
                m.putString("startDate", data[0]);
                m.putString("endDate", data[1]);
                m.putString("servery", data[2]);
                currentFragment.setArguments(m);
                break;
            }
            case 1: {
                currentFragment = new CareerPathEmployeeFragment();
                Bundle m = new Bundle();
                m.putSerializable("employeeTeam", employeeTeam);
                m.putSerializable("myStatistics", myStatistics);
                currentFragment.setArguments(m);
                break;
            }
            case 2: {
                currentFragment = new TrainingCostFragment();
                Bundle m = new Bundle();
                m.putString("startDate", data[0]);
                m.putString("endDate", data[1]);
                m.putString("group", data[2]);
                m.putString("type", data[3]);
                currentFragment.setArguments(m);
                break;
            }
            case 3: {
                currentFragment = new BusinessTripCostFragment();
                Bundle m = new Bundle();
                m.putString("startDate", data[0]);
                m.putString("endDate", data[1]);
                m.putString("group", data[2]);
                m.putString("type", data[3]);
                currentFragment.setArguments(m);
                break;
            }
            case 4: {
                currentFragment = new CalendarFragment();
                break;
            }
            case 5: {
                currentFragment = new CareerPathPositionsFragment();
                Bundle m = new Bundle();
                m.putSerializable("employeeTeam", employeeTeam);
                currentFragment.setArguments(m);
                break;
            }


        }

        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Only position 0 is handled: attendance history for one team member between dateParams[0] and
     * dateParams[1].
     */
    public void showDateFilterFragment(int position,
                                       EmployeeTeam employeeTeam, String... dateParams) {
        switch (position) {
            case 0:
                currentFragment = new AttendanceHistoryFragment();
                Bundle b = new Bundle();
                b.putString("startDate", dateParams[0]);
                b.putString("endDate", dateParams[1]);
                b.putSerializable("employeeTeam", employeeTeam);

                currentFragment.setArguments(b);
                break;


        }

        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Called from every onResume, so the listener is set again each time; the icon is tinted
     * white, and taps are ignored during a forced password change.
     */
    public void setupMenuButton() {

        try {
            menuIcon.setColorFilter(Color.WHITE);
            menuIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (currentUser != null) {
                        if (currentUser.getChangePassword() == 1) {
                            return;
                        }
                    }
                    slidingMenu.toggle();
                }
            });
        } catch (Exception e) {

        }
    }

    public void showReportFragment(int position, String... data) {
        switch (position) {
            // Check-in picks CheckInFragment when the com.google.android.gms package is installed
            // and HuaweiCheckInFragment otherwise, the same rule as position 23 of
            // showMenuFragment.
            case 0: {
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    pm.getPackageInfo("com.google.android.gms", 0);
                    currentFragment = new CheckInFragment();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    currentFragment = new HuaweiCheckInFragment();
                }
                break;
            }
            case 1: {
                currentFragment = new MissingPunchesFragment();
                break;
            }
            case 2: {
                currentFragment = new TimeSheetEntryFragment();
                break;
            }
            case 3: {
                currentFragment = new PlannedVacationFragment2();
                break;
            }
            case 4: {
                currentFragment = new RosterScheduleFragment();
                break;
            }
            // Position 5 needs a start and an end date in data[0] and data[1].
            case 5: {
                currentFragment = new AttendanceHistoryFragment();
                Bundle b = new Bundle();
                b.putString("startDate", data[0]);
                b.putString("endDate", data[1]);
                currentFragment.setArguments(b);
                break;
            }

        }

        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Opens the financial transactions list (0) or the HR transaction list from the app.financial
     * package (1).
     */
    public void showTrackingFragment(int position,
                                     String... data) {

        switch (position) {
            case 0: {
                currentFragment = new FinancialTransactionsFragment();
                break;
            }
            case 1: {
                currentFragment = new app.financial.HrTransactionFragment();
                break;
            }
        }

        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }

    }

    /**
     * Opens the details of one announcement, passed serialized under "Announcement"; any exception
     * is printed and nothing further happens.
     */
    public void showAnnouncement(int position, Announcement announcement) {
        currentFragment = new AnnouncementDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable("Announcement", announcement);
        currentFragment.setArguments(b);

        try {
            if (currentFragment != null) {
                String tag = currentFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(tag)
                        .replace(R.id.frame_container, currentFragment, tag)
                        .commit();
            }
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Position 0 opens the announcement history and 1 the add-announcement form, each with an
     * empty argument Bundle; any exception is printed and nothing is shown.
     */
    public void showNotificationFragment(int position) {

        try {
            Bundle b = new Bundle();
            switch (position) {
                case 0:
                    currentFragment = new AnnouncementHistoryFragment();
                    break;
                case 1:
                    currentFragment = new AddAnnouncementFragment();
                    break;
            }
            currentFragment.setArguments(b);
            if (currentFragment != null) {
                String tag = currentFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(tag)
                        .replace(R.id.frame_container, currentFragment, tag)
                        .commit();
            }
            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Positions 1 to 3 open timesheet and roster screens; the team list is passed under
     * "employeeTeamList", which works because ArrayList is Serializable.
     */
    public void showEmployeeListFragment(int position, ArrayList employeeTeamList) {
        switch (position) {
            case 1:
                currentFragment = new app.timesheet.TimeSheetEntryFragment();
                break;
            case 2:
                currentFragment = new RosterAdapterFragment();
                break;
            case 3:
                currentFragment = new app.timesheet.RosterScheduleFragment();
                break;

        }
        if (currentFragment != null) {
            Bundle b = new Bundle();
            b.putSerializable("employeeTeamList", employeeTeamList);
            currentFragment.setArguments(b);

            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Position 0 shows VacationBalanceDateDialog for one employee, passing the employee ID and the
     * serialized employee.
     */
    public void showEvaluationPopup(int position, EmployeeTeam employeeTeam) {
        switch (position) {
            case 0:
                VacationBalanceDateDialog dialog = new VacationBalanceDateDialog();
                Bundle bundle = new Bundle();
                bundle.putString("EmployeeID", employeeTeam.getEmployeeID());
                bundle.putSerializable("Employee", employeeTeam);
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "pop");

                break;
        }

    }

    public void showAttendanceRecord(String employeeName, String subordinate, String date10, String date11) {
        currentFragment = new AttendanceDetailsFragment();

        Bundle b = new Bundle();
        b.putString("EmployeeName", employeeName);
        b.putString("Subordinate", subordinate);
        b.putString("FromDate", date10);
        // ToDate is written with putSerializable while the other values use putString, so a reader
        // gets it back through getSerializable or a plain get.
        b.putSerializable("ToDate", date11);
        currentFragment.setArguments(b);

        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();

        // The header is set to the attendance-record title after the commit is queued.
        headerText.setText(getString(R.string.time_attendance_record));
    }

    /**
     * optionPopCard carries the position; onCreate passes 0 on the first launch.
     */
    public void showPopCard(int position) {

        EmployeeCardDialog employeeCardDialog = new EmployeeCardDialog();

        Bundle b = new Bundle();
        b.putInt("optionPopCard", position);
        employeeCardDialog.setArguments(b);

        employeeCardDialog.show(getSupportFragmentManager(), "PopUserCard");
    }

    /**
     * data[0] is required: without it the ArrayIndexOutOfBoundsException is caught and nothing is
     * shown. Every position receives the same Bundle, holding only the employee ID.
     */
    public void showProfileFragment(int position, String... data) {
        try {
            Bundle b = new Bundle();
            b.putString("EmployeeID", data[0]);
            switch (position) {
                case 0:
                    currentFragment = new app.hrtransaction.TransactionMenuFragment();
                    break;
                case 1:
                    currentFragment = new ChangeLocationFragment();
                    break;
                case 2:
                    currentFragment = new ChangeProjectFragment();
                    break;
                case 3:
                    currentFragment = new ChangeManagerFragment();
                    break;
                case 4:
                    currentFragment = new FinancialMenuFragment();
                    break;
                case 5:
                    currentFragment = new app.financial2.OvertimeRequestFragment();
                    break;
                case 6:
                    currentFragment = new EmployeeVacationFragment();
                    break;
                case 7:
                    currentFragment = new app.financial2.LeaveRequestFragment();
                    break;
            }
            currentFragment.setArguments(b);
            if (currentFragment != null) {
                String tag = currentFragment.getClass().getName();
                getSupportFragmentManager().beginTransaction()
                        .addToBackStack(tag)
                        .replace(R.id.frame_container, currentFragment, tag)
                        .commit();
            }

            if (slidingMenu.isMenuShowing()) {
                slidingMenu.toggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile of one team member, passed serialized under "Employee".
     */
    public void showEmployeeDetail(EmployeeTeam employeeTeam) {
        currentFragment = new EmployeeProfileFragment();

        Bundle b = new Bundle();
        b.putSerializable("Employee", employeeTeam);
        currentFragment.setArguments(b);

        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Opens a screen for one employee whose ID is in data[0]. Position 3 also needs the permission
     * setting loaded by showMenuFragment; without it a translated no-permission dialog is shown
     * and the method returns before the side menu is closed.
     */
    public void showPermissionFragment(int position,
                                       boolean hrTransaction, String... data) {

        switch (position) {
            case 0: {
                currentFragment = new HrTransactionFragment();
                Bundle b = new Bundle();
                b.putString("EmployeeID", data[0]);
                b.putBoolean("Permission", hrTransaction);
                currentFragment.setArguments(b);
                break;
            }
            case 1: {
                currentFragment = new FinancialTransactionFragment();
                Bundle b = new Bundle();
                b.putString("EmployeeID", data[0]);
                b.putBoolean("Permission", hrTransaction);
                currentFragment.setArguments(b);
                break;

            }
            case 2: {
                currentFragment = new app.employee.ui.IncidentLogFragment2();
                Bundle b = new Bundle();
                b.putString("EmployeeID", data[0]);
                currentFragment.setArguments(b);
                break;

            }
            case 3: {// Time Attendance
                if (!permission.isEnabled()) {
                    String checkLang = getResources().getString(R.string.dic_no_permission);
                    String msgDic = LanguageManager.getInstance().translate(checkLang, getResources().getString(R.string.no_permission));
                    customDialog = new MessageDialog(this, msgDic, 15);
                    customDialog.show(getSupportFragmentManager(), "pop");
                    return;
                } else {
                    currentFragment = new IncidentLogFragment();
                    Bundle b = new Bundle();
                    b.putString("EmployeeID", data[0]);
                    currentFragment.setArguments(b);
                }
                break;
            }

        }


        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Uses the appraisal package's AppraisalEmployeeFragment, a different class from the one
     * showSurveyFragment opens, and adds the serialized employee.
     */
    public void showSurveyListFragment(String surveyId, String date, EmployeeTeam employeeTeam) {
        currentFragment = new appraisal.AppraisalEmployeeFragment();
        Bundle data = new Bundle();
        data.putString("surveyId", surveyId);
        data.putString("surveyDate", date);
        data.putSerializable("employeeTeam", employeeTeam);
        currentFragment.setArguments(data);

        String tag = currentFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(tag)
                .replace(R.id.frame_container, currentFragment, tag)
                .commit();
    }

    /**
     * Positions 1 and 4 both open VacationBalanceFragment: position 1 passes a year and an end
     * date, and position 4 passes an employee ID.
     */
    public void showLeaveRecordFragment(int position, String... date) {
        switch (position) {
            case 0: //Slip
                currentFragment = new SalarySlipFragment();
                if (date.length > 0) {
                    Bundle m = new Bundle();
                    m.putString("EmployeeID", date[0]);
                    currentFragment.setArguments(m);
                }
                break;
            case 1: //Vacation Balance
                currentFragment = new VacationBalanceFragment();
                Bundle m = new Bundle();
                m.putString("year", date[0]);
                m.putString("endDate", date[1]);
                currentFragment.setArguments(m);
                break;
            case 2: //Tax
                currentFragment = new TaxSheetFragment();
                break;
            case 3: //PF
                currentFragment = new PfSheetFragment();
                break;
            case 4: //LeaveBalance
                currentFragment = new VacationBalanceFragment();
                Bundle leaveBalance = new Bundle();
                leaveBalance.putString("EmployeeID", date[0]);
                currentFragment.setArguments(leaveBalance);
                break;
        }
        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }

        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    /**
     * Shared by the Firebase and HMS paths; loadRegistrationId reads the same "regId" key from the
     * "ah_firebase" preferences.
     */
    public final void saveRegistrationId(String token) {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.apply();
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE with all current widget IDs to each of the two widget
     * providers, so every placed widget refreshes when the app resumes.
     */
    public final void refreshWidgets() {
        Intent intent = new Intent(this, RalsaVelWidgets.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), RalsaVelWidgets.class)));
        sendBroadcast(intent);


        Intent intent2 = new Intent(this, WorkFlowApprovalWidgets.class);
        intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), WorkFlowApprovalWidgets.class)));
        sendBroadcast(intent2);
    }

    public void showUserCardPopup() {
        // Version codes of 2208 and above show NewVersionDialog under the tag "PopUserCard", the
        // same tag showPopCard uses.
        if (AppUtils.getStoredVersionCode(this) >= 2208) {
            NewVersionDialog newVersionDialog = new NewVersionDialog();
            newVersionDialog.show(getSupportFragmentManager(), "PopUserCard");
        }
    }

    /**
     * Before API 23, permissions are granted at install, so check-in opens at once. From API 23,
     * the request is made only when both location permissions are denied; having either one opens
     * check-in directly.
     */
    public final void requestLocationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(BaseActivityHome.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // INTERNET and ACCESS_NETWORK_STATE are normal permissions that the system grants
                // without asking. Request code 2 is matched in onRequestPermissionsResult.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_NETWORK_STATE}
                        , 2);
            } else {
                showReportFragment(0);
            }
        } else {
            showReportFragment(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // A cancelled request gives an empty array. Otherwise the check below repeats the
                // both-denied test, and the report opens after 500 ms.
                if (grantResults.length > 0) {

                    if (ContextCompat.checkSelfPermission(BaseActivityHome.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(BaseActivityHome.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }

                    // This callback runs on the main thread, so the Handler created without a
                    // looper posts there.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showReportFragment(0);


                        }
                    }, 500);


                }
                break;
            default:
        }
    }

    /**
     * Stores the PID that onCreate compares with the current one after a restore, and applies the
     * stored locale again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.applyStoredLocale(this);
        Logger.debug("change Langauge", "ok");
        String saveValues = String.valueOf(android.os.Process.myPid());
        outState.putString(pidKey, saveValues);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Logger.debug("change Langauge", "ok");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for the configuration changes the activity handles itself. The activity
        // restarts from its own intent, marked with changeLanague, and the new instance gets no
        // saved state, so onCreate starts again from MainMenuFragment.
        super.onConfigurationChanged(newConfig);
        Logger.info("", "AcmeApp 2018 onConfigurationChanged");
        // restart the activity without animation to apply the new configuration
        Intent intent = getIntent();
        intent.putExtra("changeLanague", "ok");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        // Calling overridePendingTransition(0, 0) after both finish and startActivity removes the
        // exit and the enter animation.
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume; AppUtils.sessionFlag goes back to true on the
        // next onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

        AppUtils.sessionFlag = false;


    }


    @Override
    public void onBackPressed() {
        //prevent back button with force change password
        if (currentUser != null) {
            if (currentUser.getChangePassword() == 1) {
                return;
            }
        }


        Logger.info(TAG, "onBackPressed :::: ");
        // Back first closes an open side menu. With more than one back-stack entry it steps back
        // inside the current screen or pops it. With only the MainMenuFragment entry left it
        // finishes the activity.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // more than menu fragment
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (fragment instanceof BusinessTripFragment) {
                // The two wizard screens keep their pages on a child back stack: more than three
                // child entries pops one page and resets the Back and Next buttons, exactly three
                // lets the screen handle back itself, and fewer pops the whole screen.
                if (fragment.getChildFragmentManager().getBackStackEntryCount() > 3) {
                    fragment.getChildFragmentManager().popBackStack();
                    ((BusinessTripFragment) fragment).backButton.setEnabled(false);
                    ((BusinessTripFragment) fragment).nextButton.setText(
                            LanguageManager.getInstance().translate(
                                    getResources().getString(R.string.dic_NextBtn),
                                    getResources().getString(R.string.buttonNext)));
                } else if (fragment.getChildFragmentManager().getBackStackEntryCount() == 3) {
                    ((BusinessTripFragment) fragment).handleBackNavigation();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else if (fragment instanceof TrainingRequestFragment) {
                if (fragment.getChildFragmentManager().getBackStackEntryCount() > 3) {
                    fragment.getChildFragmentManager().popBackStack();
                    ((TrainingRequestFragment) fragment).backButton.setEnabled(false);
                    ((TrainingRequestFragment) fragment).nextButton.setText(
                            LanguageManager.getInstance().translate(
                                    getResources().getString(R.string.dic_NextBtn),
                                    getResources().getString(R.string.buttonNext)));
                } else if (fragment.getChildFragmentManager().getBackStackEntryCount() == 3) {
                    ((TrainingRequestFragment) fragment).handleBack();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            } else if (fragment instanceof ui.about.AboutFragment) {
                ui.about.AboutFragment webViewFragment = (ui.about.AboutFragment) fragment;
                // The URL check must come before canGoBack, so that a page signalling closeService
                // leaves the screen even when the web view has history.
                if (webViewFragment.webView.getUrl().contains("action=closeService")) {
                    getSupportFragmentManager().popBackStack();
                } else if (webViewFragment.webView.canGoBack()) {
                    webViewFragment.webView.goBack();
                    return;
                } else
                    getSupportFragmentManager().popBackStack();
            } else if (fragment instanceof AppraisalDetailsFragment) {
                // Sliding is enabled again when AppraisalDetailsFragment is left.
                slidingMenu.setSlidingEnabled(true);
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().popBackStack();
            }

            // popBackStack is asynchronous, so the count still includes the entry being removed.
            // For example, with [MainMenu, A, B] the count is 3 and index 1 gives A, the screen
            // that becomes visible, whose type then sets the header.
            String name = getSupportFragmentManager()
                    .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 2).getName();
            containerFragment = getSupportFragmentManager().findFragmentByTag(name);
            currentFragment = null;
            String packagename = containerFragment.getClass().getPackage().getName();

            if ((containerFragment instanceof MainMenuFragment)
                    || packagename.contains("Services.EmployeeServices")) {

                headerText.setText(dictionary.translate("50181", getString(R.string.my_services)));
            } else if ((containerFragment instanceof MainMenuFragment2)
                    || packagename.contains("Services.ManagerServices")) {

                headerText.setText(dictionary.translate("50325", getString(R.string.manager_services)));
            } else if ((containerFragment instanceof NotificationPanelFragment)
                    || packagename.contains("NotificationPanel")) {

                headerText.setText(dictionary.translate("10999", getString(R.string.Notifications)));
            }
        } else {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        Logger.debug("id", view.getId() + "");
        // When the logout row is tapped, the main menu is shown first, so the logout dialog opens
        // over the main menu.
        if (view.getId() == 21) // avoid re switch to logout fragment again
            showMenuFragment(0);
        showMenuFragment(view.getId());

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a notification delivered while the activity exists, the message, title and image
        // extras replace the push fields, and any Code other than "-1" is saved for onResume to
        // open the notification panel.
        if (intent.getExtras() != null && intent.getExtras().containsKey("Code")) {

            pushMessage = intent.getExtras().getString("message");
            pushTitle = intent.getExtras().getString("title");
            pushImage = intent.getExtras().getString("image");

            intent.getStringExtra("msg");
            String code = intent.getStringExtra("Code");
            if (code != null && !code.equals("-1")) {
                SharedPreferences notificationopenPrefs = getSharedPreferences(
                        "notificationopen", Context.MODE_PRIVATE);
                SharedPreferences.Editor notificationopenPrefsEditor = notificationopenPrefs
                        .edit();
                notificationopenPrefsEditor.putString("fragment_name",
                        code);
                notificationopenPrefsEditor.apply();
            }
        } else if (intent.getExtras() != null && intent.hasExtra("isFromWidget") && intent.hasExtra("isFromRalsaVelWidget")) {
            requestLocationPermission();
        } else if (intent.getExtras() != null && intent.hasExtra("isFromWidget") && intent.hasExtra("isFromApprovalWidget")) {
            showMenuFragment(22);
            showEmployeeFragment(0, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dim overlay stays hidden on pause only when the container holds the attendance
        // TimeManagementFragment and the last chosen screen is a check-in fragment.
        if (containerFragment instanceof TimeManagementFragment) {
            if (currentFragment != null && (currentFragment instanceof CheckInFragment || currentFragment instanceof HuaweiCheckInFragment)) {
                dimLayout.setVisibility(View.GONE);
                return;
            }
        }

        dimLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseAnalytics.getInstance(this).logEvent("main_screen_opened", null);

        // fragment_name is written by onCreate or onNewIntent from a notification's Code; any
        // value other than "", "-1" or "-2" opens the notification panel.
        String typeOpen = getSharedPreferences("notificationopen", Context.MODE_PRIVATE).getString(
                "fragment_name", "");

        if (!typeOpen.equals("")) {
            if (!typeOpen.equals("-1") && !typeOpen.equals("-2")) {
                showMenuFragment(22);
            }
        }
        try {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Any notification still shown sets the stored count to 1, so the icon switches to the
            // filled image below; the cancelAll that follows then clears the tray.
            if (mNotifyMgr.getActiveNotifications().length > 0) {
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putInt(MyFirebaseMessagingService.countKey, 1);
                editor.apply();
            }
        } catch (Exception e) {
        }
        AppUtils.sessionFlag = true;
        if (appPrefs.getInt(MyFirebaseMessagingService.countKey, 0) > 0) {
            notificationIcon.setImageResource(R.drawable.notification_f2);
        } else
            notificationIcon.setImageResource(R.drawable.notification);

        try {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyMgr.cancelAll();
        } catch (Exception e) {
        }
        try {
            ShortcutBadger.applyCount(this, 0);
        } catch (Exception e) {
        }

        // Unregistering first keeps the receiver from being registered twice across resumes;
        // LocalBroadcastManager accepts one receiver with several filters, so both actions reach
        // it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));

        setupMenuButton();
        try {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.frame_container);

            // When the container is empty, fragment is null, and the exception is printed without
            // changing the header.
            String packagename = fragment.getClass().getPackage()
                    .getName();

            if ((fragment instanceof MainMenuFragment)
                    || packagename.contains("Services.EmployeeServices")) {

                headerText.setText(dictionary.translate("50181", getString(R.string.my_services)));
            } else if ((fragment instanceof MainMenuFragment2)
                    || packagename.contains("Services.ManagerServices")) {

                headerText.setText(dictionary.translate("50325", getString(R.string.manager_services)));
            } else if ((fragment instanceof NotificationPanelFragment)
                    || packagename.contains("NotificationPanel")) {

                headerText.setText(dictionary.translate("10999", getString(R.string.Notifications)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences userInfoPrefs = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor userInfoPrefsSave = userInfoPrefs.edit();
        boolean changeLanguage = userInfoPrefs.getBoolean("changeLanguage", false);

        // Set by the language screen; the dictionary is reloaded starting with English (1), and
        // requestDictionary chains the Arabic pass.
        if (changeLanguage) {
            userInfoPrefsSave.putBoolean("changeLanguage", false);
            userInfoPrefsSave.apply();
            AppUtils.sessionFlag = true;
            requestDictionary(sharedKey, companyCode, branchCode, 1);
        }

        refreshWidgets();
        // Called explicitly so that time spent in the background counts as idle time for the
        // auto-logout check.
        onUserInteraction();

        dimLayout.setVisibility(View.GONE);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The idle time is the gap between lastAccess and now. For example, 3,725,000 ms gives
        // diffHours 1, diffMinutes 2, diffSeconds 5 and totalMinutes 62; with getTimeAutoLogout()
        // of "60" the user is sent to LoginActivity. Only totalMinutes decides, and the other
        // parts are logged.
        if (currentUser != null && currentUser.getEnableAutoLogout()) {
            SharedPreferences userInfoPrefs = getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
            String currentAccess = AppUtils.getCurrentTime();
            String lastAccess = userInfoPrefs.getString("lastAccess", "");
            Logger.debug("currentAccess", currentAccess);
            Logger.debug("lastAccess", lastAccess);
            Date currentDate = AppUtils.parseDateTime(currentAccess);
            Date lastDate = AppUtils.parseDateTime(lastAccess);
            long diff = currentDate.getTime() - lastDate.getTime();
            long diffSeconds = diff / 1000L % 60L;
            long diffMinutes = diff / 60000L % 60L;
            long diffHours = diff / 3600000L;
            long totalMinutes = diff / 60000L;
            Logger.debug("diffSeconds", String.valueOf(diffSeconds));
            Logger.debug("diffMinutes", String.valueOf(diffMinutes));
            Logger.debug("diffHours", String.valueOf(diffHours));
            // log out after the configured minutes without interaction
            if (totalMinutes >= Integer.parseInt(currentUser.getTimeAutoLogout())) {
                Logger.debug("done", "go to login");
                Intent mainIntent = new Intent(this, LoginActivity.class);
                mainIntent.putExtra("logout", "logout");
                mainIntent.putExtra("showSessionTimeOutDialog", true);
                startActivity(mainIntent);
                finish();
            }
            // lastAccess is updated on every interaction, so each tap resets the idle timer.
            SharedPreferences.Editor userInfoPrefsSave = userInfoPrefs.edit();
            userInfoPrefsSave.putString("lastAccess", currentAccess);
            userInfoPrefsSave.apply();
        }
    }

    /**
     * Reads the token that saveRegistrationId stored; when none is there, only a warning is logged
     * and no registration is attempted.
     */
    public final void loadRegistrationId() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", "");

        if (!TextUtils.isEmpty(regId)) {
            Logger.warning("Firebase Reg Id: ", regId);
            registerDevice(regId);

        } else {
            Logger.warning("Firebase Reg Id: ",
                    "Firebase Reg Id is not received yet!");

        }
    }

    /**
     * Reads the chosen notification tone name, "Ariel" by default, and a new single-thread
     * executor runs the server registration so no network call is made on the caller's thread.
     */
    public void registerDevice(String token) {

        commonPrefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        String notifictaionName = commonPrefs.getString("notficationtonename",
                "Ariel");
        commonEditor = commonPrefs.edit();
        Executors.newSingleThreadExecutor().execute(() ->
                registerDeviceOnServer(token, notifictaionName));
    }

    /**
     * The null check makes repeated calls harmless. The menu can be dragged from anywhere on the
     * screen, fades by 0.35 and is attached to the content view with the menu_actions layout.
     */
    public final void initSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
            slidingMenu.setMenu(R.layout.menu_actions);
        }
    }

    /**
     * Writes one record per employee under "users" in Firebase Realtime Database; setValue
     * replaces the whole node each time. Missing fields from visitorData become "", so a failed
     * company fetch still records the device and version data.
     */
    public final void sendAnalytics(JSONObject visitorData) {
        try {
            DatabaseReference db = FirebaseDatabase.getInstance().getReference("users");

            SimpleDateFormat pt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            String dateOfSend = pt.format(new Date());
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("companyCode", NetworkRequests.companyCode.trim().toLowerCase().replace(".", " "));
            map.put("branch", branchCode.trim().toLowerCase().replace(".", " "));
            map.put("employeeCode", employeeCode.trim().toLowerCase());
            map.put("date", dateOfSend);
            map.put("url", baseUrl.trim());
            map.put("email", AppUtils.getUserLogin(this).getEmail().trim().toLowerCase());
            map.put("systemVersion", AppUtils.getStoredVersionCode(this));
            map.put("patch", AppUtils.getPatchVersion(this));
            map.put("mobileVersion", AppUtils.getPackageVersionName(this));
            map.put("sourceChannel", AppConstants.platform);
            map.put("activeEmployees", visitorData.optString("activeEmployees", ""));
            map.put("companySerial", visitorData.optString("companySerial", ""));
            map.put("licenseNumberOfEmployee", visitorData.optString("licenseNumberOfEmployee", ""));
            map.put("lite", visitorData.optString("lite", ""));
            map.put("SMTPUserName", visitorData.optString("SMTPUserName", ""));
            map.put("Version", visitorData.optString("Version", ""));
            map.put("licenseModules", visitorData.optString("licenseModules", ""));
            // Realtime Database keys may not contain '.', so dots become spaces. For example,
            // company "AB.C", branch "Main" and employee "E.01" give the key "ab c,main,e 01".
            db.child(NetworkRequests.companyCode.trim().toLowerCase().replace(".", " ") + ","
                    + branchCode.trim().replace(".", " ").toLowerCase()
                    + "," + employeeCode.trim().toLowerCase().replace(".", " ")).setValue(map);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query string, which holds the credentials, is AES-encrypted with a fresh random key. The
     * key goes along encoded by ParamEncoder, together with the company code and the base URL.
     * Each finished call sends analytics exactly once: with the parsed response, or with an empty
     * object on failure, a null body or bad JSON.
     */
    public void fetchCompanyDetails(Context context) {
        String data = context.getResources().getString(R.string.language)
                + "&companyCode="
                + companyCode
                + "&branchCode="
                + branchCode
                + "&sharedKey="
                + sharedKey
                + "&employeeCode="
                + employeeCode
                + "&password="
                + employeePassword
                + "&sourceChannel="
                + AppConstants.platform
                + "&return=2";
        LocalStore session = new LocalStore(context);
        String randomKey = AppUtils.generateRandomAlphanumeric();
        String encodeData = AppUtils.encryptAes(data, randomKey);
        String url = (String) session.getSettingsValues().get("urlSettings");
        Call<String> call = ApiClient.createRoutes(context, url).getCompanyDetails(ParamEncoder.encode(randomKey),
                ParamEncoder.encode(randomKey), encodeData, companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                sendAnalytics(new JSONObject());

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject jsonObject;
                    if (response.body() != null) {
                        jsonObject = new JSONObject(response.body());
                        sendAnalytics(jsonObject);
                    } else {
                        sendAnalytics(new JSONObject());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendAnalytics(new JSONObject());
                }

            }

        });
    }

    public static void onShiftsFallback(Context context) {
    }

    /**
     * A fetch needs the shift flag "1", a stored version and patch pair passing one of two gates,
     * and loginStates "1". For example, version 2100 with patch 12 passes the first gate; version
     * 2100 with patch 5 fails both; version 2208 with patch 3 passes the second.
     */
    public static void checkShiftsAndFetch(Context context) {
        if (currentUser.getShiftRequired().equals("1")) {
            if ((AppUtils.getStoredVersionCode(context) >= 2009 && (AppUtils.getPatchVersion(context) >= 11 || AppUtils.getPatchVersion(context) == 0))
            || AppUtils.getStoredVersionCode(context) >= 2208 && (AppUtils.getPatchVersion(context) >= 1 || AppUtils.getPatchVersion(context) == 0)) {
                LocalStore session = new LocalStore(context);
                HashMap<String, String> login = session.getLoginValues();

                if (login != null) {
                    String loginStates = login.get("loginStates");
                    if (loginStates.equals("1")) {
                        fetchShifts(context);
                    }
                }
            }
        }
    }

    /**
     * Uses the same encrypted envelope as fetchCompanyDetails. Reminders are replaced only when
     * the response status is "1"; another status changes nothing, and a failure, a null body or
     * bad JSON calls onShiftsFallback.
     */
    public static void fetchShifts(Context context) {
        String data = context.getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform + "&return=2";
        LocalStore session = new LocalStore(context);
        String randomKey = AppUtils.generateRandomAlphanumeric();
        String encodeData = AppUtils.encryptAes(data, randomKey);
        String url = (String) session.getSettingsValues().get("urlSettings");
        Call<String> call = ApiClient.createRoutes(context, url).PunchReminderAPI(
                ParamEncoder.encode(randomKey),
                ParamEncoder.encode(randomKey),
                encodeData,
                companyCode,
                url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                onShiftsFallback(context);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        Logger.debug("shifts", jsonObject.toString());
                        if (jsonObject.getString("status").equals("1")) {
                            saveShifts(context, response.body());
                        }
                    } else {
                        onShiftsFallback(context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onShiftsFallback(context);
                }
            }
        });
    }

    public static void saveShifts(Context context, String body) {
        // Existing reminders are cancelled before parsing, so a new list replaces the old one; if
        // the body has no "shifts" array, no reminders remain.
        AppUtils.cancelReminders(context);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(body);
            JSONArray shifts = jsonObject.getJSONArray("shifts");
            AppUtils.scheduleReminders(context, shifts);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDateSubmitted(String startDate, String endDate) {

    }

    /**
     * The first argument is stored under endDate and the second under year, the same pairing the
     * log labels use; the employee is passed serialized under "Employee".
     */
    @Override
    public void onDateSubmittedForEmployee(String startDate, String endDate, EmployeeTeam employee) {
        Logger.debug("endDate", startDate);
        Logger.debug("year", endDate);
        currentFragment = new VacationBalanceFragment();
        Bundle args = new Bundle();
        args.putSerializable("Employee", employee);
        args.putString("endDate", startDate);
        args.putString("year", endDate);
        currentFragment.setArguments(args);
        if (currentFragment != null) {
            String tag = currentFragment.getClass().getName();
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(tag)
                    .replace(R.id.frame_container, currentFragment, tag)
                    .commit();
        }
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.toggle();
        }
    }

    @Override
    public void onClosed() {

    }


    /**
     * Posts to the dictionary API with an AES-encrypted parameter string. English (language 1)
     * creates a Word per key, replacing existing entries; the first response then requests Arabic
     * (language 2), which fills only keys English created. arWordsLoaded stays true afterwards, so
     * later calls on this instance load English only.
     */
    public final void requestDictionary(final String sharedKey,
                                        final String companyCode, final String branchCode,
                                        final int language) {
        String url = baseUrl + "/DB/include/API-V2/getDictionaryAPI.php";

        Logger.info("DEVTAG", "URL:  " + url);
        Request jsObjRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.info("Response", response.trim());

                if (words == null)
                    words = new HashMap<String, Word>();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    Iterator<String> keys = responseObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = responseObject.get(key).toString();

                        Word word = new Word();
                        word.setKey(key);
                        if (language == 1) {

                            word.setEnWord(value);
                            words.put(key, word);
                            enWordsLoaded = true;
                        } else if (language == 2) {
                            if (words.containsKey(key)) {
                                Word w = words.get(key);
                                w.setArWord(value);
                            }
                            arWordsLoaded = true;
                        }
                    }

                    // after the English words, load the Arabic ones once
                    if (!arWordsLoaded) {
                        requestDictionary(sharedKey, BaseActivityHome.companyCode, branchCode, 2);
                        arWordsLoaded = true;
                    }
                } catch (Exception e) {
                }

            }

        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info("ERROR", "error => " + error.toString());
            }
        }) {

            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", ParamEncoder.encode(sessionKey));
                headers.put("MenaMe", ParamEncoder.encode(sessionKey));
                return headers;
            }

            @Override
            public Map getParams() {
                String keysJsonStr = LanguageManager.getInstance().getKeysJson().toString();
                String params = "sharedKey=" + sharedKey
                        + "&sourceChannel=" + AppConstants.platform + "&companyCode=" + companyCode
                        + "&branchCode=" + branchCode + "&indices=" + keysJsonStr + "&language=" + language
                        + "&return=2";
                try {
                    encryptedData = cipher.encrypt(params, sessionKey);

                    Logger.debug("dataencAES", encryptedData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> godMap = new HashMap<String, String>();
                godMap.put("vars", encryptedData);
                // companycode comes from the static NetworkRequests.companyCode set in onCreate,
                // not from the method parameter.
                godMap.put("companycode", NetworkRequests.companyCode);

                return godMap;
            }

        };
        // 20-second timeout, no retries and a backoff multiplier of 1.0, so a timeout fails the
        // request once and only onErrorResponse logs it.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        // Goes through the shared queue from NetworkRequests instead of a new Volley queue per
        // call.
        NetworkRequests.getRequestQueue(this).add(jsObjRequest);
    }

}
