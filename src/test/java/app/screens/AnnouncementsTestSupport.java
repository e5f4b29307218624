package app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.MessageDialog2;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;

/** The announcements part's tests: the stand-in server, a logged-in employee, the home screen. */
final class AnnouncementsTestSupport {

    static HrServer server;

    private AnnouncementsTestSupport() {
    }

    /**
     * Starts the stand-in and stores what the app keeps after the employee logged in; the
     * announcement service (setting 540, the Announcements right) is allowed.
     */
    static HrServer start(String code, String password) throws Exception {
        ApiClient.retrofit = null;
        server = HrServer.start(0, Paths.get("stubs/server/seed.json"));
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's image-loader provider, which a device starts with the app.
        Robolectric.setupContentProvider(PicassoProvider.class);
        JsonObject seed = server.store().seed();
        LocalStore local = new LocalStore(context);
        local.saveSettingsValues(Store.str(seed, "branchCode"), Store.str(seed, "companyCode"),
                Store.str(seed, "sharedKey"), server.url());
        local.saveLoginValues(code, password, "1");
        JsonObject user = server.store().user(server.store().employee(code));
        local.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"),
                Store.str(user, "empPicture"), Store.str(user, "clientID"));
        AppUtils.saveUserInfo(context, user.toString());
        BaseActivityHome.currentUser = AppUtils.getUserLogin(context);
        AppSettings allowed = new AppSettings();
        allowed.setEnabled(true);
        SettingsStore.save(context, "540", allowed);
        context.getSharedPreferences("UserInfoPrefs", 0).edit().putBoolean("isPermissionAnnouncement", true).commit();
        return server;
    }

    static void stop() {
        if (server != null) server.stop();
        server = null;
        ApiClient.retrofit = null;
        BaseActivityHome.currentUser = null;
    }

    static BaseActivityHome home() {
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class).setup().get();
        settle();
        return home;
    }

    /** The screen in the home's frame. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity home, Class<T> type) {
        settle(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Lets the main looper run while the stand-in server answers, until done or about 5 s. */
    static void settle(BooleanSupplier done) {
        settle(done, 100);
    }

    private static void settle(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** About half a second of the main looper, for work that leaves nothing to wait for. */
    static void settle() {
        settle(() -> false, 10);
    }

    /** The text of the latest MessageDialog2 shown, else null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MessageDialog2)) return null;
        MessageDialog2 d = (MessageDialog2) dialog;
        return d.messageRes != 0 ? d.getContext().getString(d.messageRes) : d.message;
    }

    /** The text of the MessageDialog shown under the fragment, else null. */
    static String message(Fragment screen) {
        return message(screen.getChildFragmentManager());
    }

    private static String message(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MessageDialog && ((DialogFragment) f).getDialog() != null) {
                return ((MessageDialog) f).messageText;
            }
        }
        return null;
    }
}
