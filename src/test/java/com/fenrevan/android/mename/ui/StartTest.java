/*
 * Tests the app's entry screens against one HrServer shared by the class, started on a free port
 * before all tests and stopped after them. Before each test, freshClient clears
 * ApiClient.retrofit, the click time and the current user, then resets the device through
 * HomeTestSupport; tests clear retrofit again between flows within one test. companySetup and
 * login fill the fields, press the buttons with performClick and settle until message() finds a
 * dialog, whereas home() goes through HomeTestSupport.logIn and builds the home from the returned
 * intent. Tests that change the server's seed or employee records set them back before ending,
 * most in finally blocks, because the server outlives each test.
 */
package com.fenrevan.android.mename.ui;

import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;
import com.fenrevan.android.mename.stub.HrServer;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;

/** The start of the app: gate, company setup, login, home and logout against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * One server for every test in the class, so a change to its store stays visible to later
     * tests until it is undone.
     */
    private static HrServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HrServer.start(0, HomeTestSupport.SEED);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshClient() {
        // Clearing it means no client cached by an earlier test is reused.
        ApiClient.retrofit = null;
        AppUtils.lastClickTime = 0; // each test's clock starts anew
        BaseActivityHome.currentUser = null;
        HomeTestSupport.deviceReady();
    }

    /** The message of the dialog that the activity shows, or null. */
    static String message(FragmentActivity activity) {
        // Returns the message of the first DialogFragment that has a dialog; a dialog without
        // messageTxt gives an empty string, not null, so waits that test for non-null also end on
        // such a dialog.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View text = ((DialogFragment) f).getDialog().findViewById(R.id.messageTxt);
                return text instanceof TextView ? ((TextView) text).getText().toString() : "";
            }
        }
        return null;
    }

    private LoginSharedKeyActivity companySetup(String company, String url) throws Exception {
        LoginSharedKeyActivity setup = Robolectric.buildActivity(LoginSharedKeyActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.oldPasswordTxt)).setText(company);
        ((EditText) setup.findViewById(R.id.newPasswordEdtTxt)).setText("1");
        ((EditText) setup.findViewById(R.id.confNewPasswordlEdtTxt)).setText(url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        setup.findViewById(R.id.submitButton).performClick();
        // Ends on any dialog, whether it reports success or an error; callers check which one it
        // was.
        settle(() -> message(setup) != null);
        return setup;
    }

    private LoginActivity login(String employee, String password) throws Exception {
        companySetup("ACME", server.url());
        // Clears the client built during company setup before the login screen makes its own.
        ApiClient.retrofit = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.employeeCodeTxt)).setText(employee);
        ((EditText) login.findViewById(R.id.passwordTxt)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // Ends on an error dialog or on the rememberMe fragment, which appears only after a
        // successful login, as the password test checks.
        settle(() -> message(login) != null || login.getSupportFragmentManager().findFragmentByTag("rememberMe") != null);
        return login;
    }

    /** The home screen that the login through the app's screens opens (as the tests of the parts log in). */
    private BaseActivityHome home(String employee, String password) throws Exception {
        // Passes an empty string as the sixth argument and a callback that does nothing, so no
        // screens are printed.
        Intent next = HomeTestSupport.logIn("ACME", "1", server.url(), employee, password, "", (name, screen) -> { });
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, next).setup().get();
        settle();
        return home;
    }

    private static List<String> tiles(BaseActivityHome home) {
        // Labels are read from the adapter rather than from laid-out children, so tiles off the
        // screen count too; getView with a null view builds a fresh tile for each position.
        GridView grid = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.menu);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            labels.add(((TextView) tile.findViewById(R.id.grid_item_label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void splashGateStopsAnUnsignedAppWithItsMessage() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle(() -> message(splash) != null);
        assertTrue(splash.blocked);
        assertEquals("Tampered App, Please install from Store", message(splash));
        // The gate starts no next activity while it is blocked.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void companySetupSavesTheSettingsAndAWrongOneShowsTheCodesMessage() throws Exception {
        LoginSharedKeyActivity setup = companySetup("ACME", server.url());
        // The settings come back as a raw HashMap, so each value is compared as an Object.
        HashMap settings = new LocalStore(setup).getSettingsValues();
        assertEquals("ACME", settings.get("companyCode"));

        ApiClient.retrofit = null;
        // A URL without a scheme is refused with the invalidUrl string, whatever the server would
        // answer.
        LoginSharedKeyActivity noScheme = companySetup("ACME", "127.0.0.1:1/hr");
        assertEquals(setup.getString(R.string.invalidUrl), message(noScheme));

        ApiClient.retrofit = null;
        // For a wrong company code, only the presence of a non-empty message is checked, not its
        // wording.
        LoginSharedKeyActivity wrongCompany = companySetup("NOPE", server.url());
        assertNotNull(message(wrongCompany));
        assertTrue(!message(wrongCompany).isEmpty());
    }

    @Test
    public void companySetupLeftBeforeAWrongCodesReplyClosesQuietly() throws Exception {
        ActivityController<LoginSharedKeyActivity> screen = Robolectric.buildActivity(LoginSharedKeyActivity.class).setup();
        LoginSharedKeyActivity setup = screen.get();
        ((EditText) setup.findViewById(R.id.oldPasswordTxt)).setText("NOPE");
        ((EditText) setup.findViewById(R.id.newPasswordEdtTxt)).setText("1");
        ((EditText) setup.findViewById(R.id.confNewPasswordlEdtTxt)).setText(server.url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        setup.findViewById(R.id.submitButton).performClick();
        setup.getOnBackPressedDispatcher().onBackPressed(); // back before the reply
        screen.pause().stop().destroy();
        settle(); // the reply arrives after the screen is gone: no message, no crash
        // The back press alone leaves the activity finishing; the settle before it must have
        // passed without a crash.
        assertTrue(setup.isFinishing());
    }

    @Test
    public void companySetupOnAnUnsupportedServerVersionShowsOnlyTheRefusalAndKeepsTheUserInfo() throws Exception {
        // The seed's version is saved here and restored in finally, because the server serves
        // later tests.
        String version = server.store().seed().get("version").getAsString();
        server.store().seed().addProperty("version", "v6.5.2207.0");
        try {
            // An employee code is stored before setup, so the test can show that a refused setup
            // leaves it in place.
            HomeTestSupport.context().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).edit().putString("employeeCode", "1001").commit();
            LoginSharedKeyActivity setup = companySetup("ACME", server.url());
            MessageDialog shown = (MessageDialog) setup.getSupportFragmentManager().findFragmentByTag("pop");
            assertEquals(R.string.verstionNotSupported, shown.messageId); // the last dialog is the refusal, no "saved"
            assertEquals("1001", setup.getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).getString("employeeCode", null));
        } finally {
            server.store().seed().addProperty("version", version);
        }
    }

    /** The permissions of the launcher-icon variants' auto-login, asked of the server (or of none, at port 1). */
    private static AppSettings permissions(FragmentActivity splash, Runnable fetch, String code) {
        // Runs the fetch, then waits until the default preferences hold the code as a key, and
        // only then loads it through SettingsStore.
        fetch.run();
        settle(() -> PreferenceManager.getDefaultSharedPreferences(splash).contains(code));
        return SettingsStore.load(splash, code);
    }

    @Test
    public void theLauncherVariantsKeepTheCityMandatoryFlagAndHiddenAppraisalResults() throws Exception {
        companySetup("ACME", server.url());
        JsonObject own = server.store().employee("1001").getAsJsonObject("permissions");
        // Gson's lenient parsing accepts these unquoted keys and single-quoted values; the entries
        // are removed again in finally.
        own.add("781", new Gson().fromJson("{access:'1',attachment:'0',trainingExpenses:'0',city_is_mandatory:'1',InAdvancePerDiem:'0'}", JsonObject.class));
        own.add("510", new Gson().fromJson("{access:'1',attachment:'0',trainingExpenses:'0',HideAppraisalResults:'1'}", JsonObject.class));
        try {
            SplashScreenALJ alj = Robolectric.buildActivity(SplashScreenALJ.class).setup().get();
            alj.baseUrl = server.url();
            alj.employeeCode = "1001";
            alj.employeePassword = "Sara2024";
            assertTrue(permissions(alj, alj::fetchPermissions, "781").isEditable());

            // The preferences are cleared so that the second variant's wait sees its own write and
            // not the first variant's.
            PreferenceManager.getDefaultSharedPreferences(alj).edit().clear().commit();
            SplashScreenMenaMe menaMe = Robolectric.buildActivity(SplashScreenMenaMe.class).setup().get();
            menaMe.serverUrl = server.url();
            menaMe.employeeCode = "1001";
            menaMe.employeePassword = "Sara2024";
            assertTrue(permissions(menaMe, menaMe::fetchPermissions, "781").isEditable());
            assertTrue(SettingsStore.load(menaMe, "510").isShared());
        } finally {
            own.remove("781");
            own.remove("510");
        }
    }

    @Test
    public void theLauncherVariantsGoToLoginWhenThePermissionsCannotBeHad() throws Exception {
        companySetup("ACME", server.url());
        SplashScreenMenaMe menaMe = Robolectric.buildActivity(SplashScreenMenaMe.class).setup().get();
        // Port 1 gives a server that cannot be reached, so the stored permissions come from the
        // failed fetch, and isEnabled is asserted on them.
        menaMe.serverUrl = "http://127.0.0.1:1";
        assertTrue(permissions(menaMe, menaMe::fetchPermissions, "781").isEnabled());
        // Two seconds of looper time let the splash's delayed start fire; LoginActivity must be
        // the activity it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the splash's delay
        assertEquals(LoginActivity.class.getName(), shadowOf(menaMe).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(menaMe).edit().clear().commit();
        SplashScreenALJ alj = Robolectric.buildActivity(SplashScreenALJ.class).setup().get();
        alj.baseUrl = "http://127.0.0.1:1";
        // For this variant, only the move to login is checked, not the stored permissions.
        permissions(alj, alj::fetchPermissions, "781");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(alj).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCompanyWithSingleSignOnShowsTheSsoButtonThatOpensTheSignInPage() throws Exception {
        // A second server with the single-sign-on seed; HomeTestSupport.stop() in finally shuts it
        // down.
        HrServer sso = HomeTestSupport.startServer("/seeds/single-sign-on.json");
        try {
            companySetup("ACME", sso.url());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(View.VISIBLE, login.ssoButton.getVisibility());
            login.ssoButton.performClick();
            LoginAzureWebView signIn = Robolectric.buildActivity(LoginAzureWebView.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            String url = shadowOf(signIn.webView).getLastLoadedUrl();
            // The sign-in page is the server's URL followed by /sso/sign-in.
            assertEquals(sso.url() + "/sso/sign-in", url);

            // A page of another origin (localhost, not 127.0.0.1) gives no result.
            android.webkit.WebViewClient client = shadowOf(signIn.webView).getWebViewClient();
            client.onPageStarted(signIn.webView, url.replace("127.0.0.1", "localhost"), null);
            signIn.new YcoInterceptor().processHTML("1,OK,omar.saleh@acme.example");
            assertTrue(!signIn.isFinishing());

            // The page's <pre>, as the page's script hands it to the app (Robolectric's WebView runs none).
            client.onPageStarted(signIn.webView, url, null);
            // Fetches the real page from the server; the +5 skips the five characters of the
            // opening pre tag, so only its content is passed on.
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            signIn.new YcoInterceptor().processHTML(page.substring(page.indexOf("<pre>") + 5, page.indexOf("</pre>")));
            // The result is handed to login by hand, since the two activities were built
            // separately.
            login.onActivityResult(LoginActivity.AZURE_LOGIN_REQUEST, shadowOf(signIn).getResultCode(),
                    shadowOf(signIn).getResultIntent());
            // The code field holds the address from the served page, not the one sent from the
            // other origin.
            assertEquals("sara.haddad@acme.example", login.employeeCodeInput.getText().toString());
        } finally {
            HomeTestSupport.stop();
        }
    }

    @Test
    public void loginRefusesAWrongPasswordAndAcceptsTheRightOne() throws Exception {
        LoginActivity wrong = login("1001", "wrong");
        assertNotNull(message(wrong));
        // A wrong password shows a message and never reaches the rememberMe step.
        assertNull(wrong.getSupportFragmentManager().findFragmentByTag("rememberMe"));

        ApiClient.retrofit = null;
        LoginActivity right = login("1001", "Sara2024");
        assertNotNull(right.getSupportFragmentManager().findFragmentByTag("rememberMe"));

        // a password with a query separator in it, sent form-encoded, is read as typed
        server.store().employee("1002").addProperty("password", "Omar&2024");
        ApiClient.retrofit = null;
        assertNotNull(login("1002", "Omar&2024").getSupportFragmentManager().findFragmentByTag("rememberMe"));
        server.store().employee("1002").addProperty("password", "Omar2024");
    }

    @Test
    public void homeRegistersThePushTokenOfAUserWhosePasswordHasAnAmpersand() throws Exception {
        server.store().employee("1002").addProperty("password", "Omar&2024");
        try {
            // The token reaches the app through the messaging service before home opens; the wait
            // then ends once the server lists any device.
            Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1002");
            home("1002", "Omar&2024");
            settle(() -> !server.store().list("devices").isEmpty());
            assertTrue(server.store().list("devices").toString().contains("push-token-1002"));
        } finally {
            server.store().employee("1002").addProperty("password", "Omar2024");
        }
    }

    @Test
    public void homeShowsTheTilesThatThePermissionsAllow() throws Exception {
        List<String> manager = tiles(home("1001", "Sara2024"));
        ApiClient.retrofit = null;
        BaseActivityHome member = home("1002", "Omar2024");
        // For the member, the services screen at 0 is shown and settled before its tiles are read,
        // while the manager's are read from the home as it opens.
        member.showServicesFragment(0);
        settle();
        List<String> team = tiles(member);
        assertTrue(manager.size() > 0);
        // Passes when the member sees fewer tiles or a different list from the manager.
        assertTrue(team.size() < manager.size() || !team.equals(manager));
    }

    @Test
    public void theFirstHomeShowsTheUsersCardWithTheServicePeriod() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        // The first home shows the card tagged PopUserCard; its name and service period come from
        // the seeded employee 1001.
        DialogFragment card = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PopUserCard");
        assertEquals("Sara Haddad", ((TextView) card.getDialog().findViewById(R.id.employee_name)).getText().toString());
        assertEquals("0.12", ((TextView) card.getDialog().findViewById(R.id.service_period_value)).getText().toString());
    }

    @Test
    public void logoutGoesBackToLogin() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        // Menu entry 21 opens the dialog tagged popupForm; its yes button must start
        // LoginActivity.
        home.showMenuFragment(21);
        settle();
        DialogFragment logout = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popupForm");
        logout.getDialog().findViewById(R.id.yesButton).performClick();
        settle();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
    }
}
