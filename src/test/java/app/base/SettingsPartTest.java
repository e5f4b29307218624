/*
 * Robolectric tests that drive the settings screens of the home activity against a stub HR server,
 * with the stub user 1002 logged in. Before each test a fresh server is started and the user logs
 * in; after each test everything is stopped, so no state carries from one test to the next. Each
 * test opens a screen by its side-menu position, fills in or taps its views, and settles the app.
 * It then checks the outcome in the shown dialog text, the server's store, the local settings
 * store or the app's resources.
 */
package app.base;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.dialogText;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util2.AppUtils;
import app.util2.LocalStore;

/** Settings from the side menu: password, language, other options, connectivity, about, web page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPartTest {

    /**
     * Stub server from startServer; tests read its store to see what the app sent.
     */
    private HrServer server;
    /**
     * Home activity that home() returns once the login has finished.
     */
    private BaseActivityHome home;

    @Before
    public void logIn() throws Exception {
        server = HomeTestSupport.startServer();
        HomeTestSupport.logIn("1002", "Omar2024");
        home = home();
    }

    @After
    public void stop() {
        HomeTestSupport.stop();
    }

    /**
     * Shows the menu entry at menuPosition and settles, so that the fragment transaction has run
     * before the frame container is read. Returns whatever fragment now fills the frame.
     */
    private Fragment open(int menuPosition) {
        home.showMenuFragment(menuPosition);
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Fills the three password fields on the screen at menu position 16, submits and settles.
     * Returns the text of the dialog that follows, so one helper covers both the success and the
     * refusal paths.
     */
    private String changePassword(String old, String password, String confirm) {
        Fragment screen = open(16);
        setText(screen, R.id.oldPasswordTxt, old);
        setText(screen, R.id.newPasswordEdtTxt, password);
        setText(screen, R.id.confNewPasswordlEdtTxt, confirm);
        click(screen, R.id.submitButton);
        settle();
        return dialogText();
    }

    @Test
    public void changePasswordTakesTheNewPasswordForTheNextLogin() throws Exception {
        assertEquals(home.getString(R.string.passwordChanged), changePassword("Omar2024", "Omar2025", "Omar2025"));
        JsonObject omar = server.store().employee("1002");
        // The store must accept the new password and reject the old one, which shows the change
        // reached the server and was not only kept locally.
        assertTrue(server.store().passwordMatches(omar, "Omar2025"));
        assertFalse(server.store().passwordMatches(omar, "Omar2024"));
    }

    @Test
    public void changePasswordRefusesAnEmptyFieldAMismatchAndAWrongOldPassword() throws Exception {
        // An empty new password is refused with the app's own string resource, not with a server
        // message.
        assertEquals(home.getString(R.string.fillAllFields), changePassword("Omar2024", "", "x"));
        // The server's words for these, from the dictionary that the login loaded.
        assertEquals("The passwords do not match", changePassword("Omar2024", "Omar2025", "Omar2026"));
        assertEquals("Old password is not correct", changePassword("nope", "Omar2025", "Omar2025"));
        // After the three refused attempts, the original password must still match on the server.
        assertTrue(server.store().passwordMatches(server.store().employee("1002"), "Omar2024"));
    }

    @Test
    public void otherOptionsAreSavedAndSentToTheServer() throws Exception {
        Fragment screen = open(18);
        screen.getView().findViewById(R.id.toneContainerLayout).performClick();
        settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list item 3 in the tone dialog and then confirms with the positive button. The
        // test expects the label at index 2 of arrchanelName to appear on the screen.
        picker.getListView().performItemClick(null, 3, 3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        String tone = home.getResources().getStringArray(R.array.arrchanelName)[2];
        assertEquals(tone, ((TextView) screen.getView().findViewById(R.id.text_tone_type)).getText().toString());
        screen.getView().findViewById(R.id.notificationSettings).performClick();
        screen.getView().findViewById(R.id.submitButton).performClick();
        settle();
        // The submit must have left at least one record in the server's options list.
        assertFalse(server.store().list("options").isEmpty());
    }

    @Test
    public void otherOptionsLeftRightAfterSubmitDoNotCrashTheApp() throws Exception {
        Fragment screen = open(18);
        screen.getView().findViewById(R.id.submitButton).performClick();
        // Switches to menu position 20 right after submit, before the submit's reply has been
        // handled.
        home.showMenuFragment(20);
        home.getSupportFragmentManager().executePendingTransactions();
        // settle is given a condition that holds once the server's devices list is non-empty. The
        // later settle runs whatever that reply triggers, and the About screen must still be
        // showing.
        settle(() -> !server.store().list("devices").isEmpty());
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutFragment);
    }

    @Test
    public void changeLanguageSwitchesToArabicAndTheTextsFollow() throws Exception {
        Fragment screen = open(17);
        screen.getView().findViewById(R.id.arabicButton).performClick();
        settle();
        assertEquals("ar", AppUtils.getLanguage(home));
        // The language string resource must now resolve to its Arabic value, showing that
        // resources follow the switch.
        assertEquals("language=2", home.getResources().getString(R.string.language));
    }

    @Test
    public void theWebPageShowsWhatTheServerServes() throws Exception {
        String page = server.url() + "/DB/Include/API-V2/Tibbi.php";
        home.showWebFragment(page, false);
        settle();
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(screen instanceof ui.about.AboutFragment);
        assertEquals(page, shadowOf((WebView) screen.getView().findViewById(R.id.webViewAbout)).getLastLoadedUrl());
    }

    @Test
    public void connectivitySavesANewServerUrl() throws Exception {
        Fragment screen = open(19);
        String url = server.url() + "/application/hrms";
        ((EditText) screen.getView().findViewById(R.id.confNewPasswordlEdtTxt)).setText(url);
        screen.getView().findViewById(R.id.submitButton).performClick();
        settle();
        assertEquals(home.getString(R.string.saveSettingsAlert), dialogText());
        // The typed URL must be stored under the urlSettings key of the local settings, and not
        // only shown in the saved alert.
        assertEquals(url, new LocalStore(home).getSettingsValues().get("urlSettings"));
    }

    @Test
    public void aRecycledServiceTileShowsItsOwnService() {
        // No screen is opened here, so the grid is taken from whatever fragment is in the frame
        // just after login.
        GridView grid = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.menu);
        View fresh = grid.getAdapter().getView(1, null, grid);
        // Builds position 1 by reusing the view built for position 0. Both its id and its label
        // must match a freshly built view for position 1.
        View recycled = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(fresh.getId(), recycled.getId());
        assertEquals(((TextView) fresh.findViewById(R.id.grid_item_label)).getText().toString(),
                ((TextView) recycled.findViewById(R.id.grid_item_label)).getText().toString());
    }

    @Test
    public void aboutOpensFromTheSideMenu() throws Exception {
        assertTrue(open(20) instanceof AboutFragment);
    }
}
