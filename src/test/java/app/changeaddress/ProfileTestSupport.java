package app.changeaddress;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;

/** The profile part's tests: the stand-in server, employee 1001 logged in, the home screen. */
final class ProfileTestSupport {

    static HrServer server;

    private ProfileTestSupport() {
    }

    /** Starts the stand-in and stores what the app keeps after 1001 logged in (profile allowed). */
    static HrServer start() throws Exception {
        ApiClient.retrofit = null;
        server = HrServer.start(0, Paths.get("stubs/server/seed.json"));
        Context context = RuntimeEnvironment.getApplication();
        // library manifests are not merged, so Picasso's own provider is set up as Android would
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.fenrevan.android.mename.com.squareup.picasso");
        JsonObject seed = server.store().seed();
        LocalStore local = new LocalStore(context);
        local.saveSettingsValues(Store.str(seed, "branchCode"), Store.str(seed, "companyCode"),
                Store.str(seed, "sharedKey"), server.url());
        local.saveLoginValues("1001", "Sara2024", "1");
        JsonObject user = server.store().user(server.store().employee("1001")).deepCopy();
        local.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"),
                Store.str(user, "empPicture"), Store.str(user, "clientID"));
        user.addProperty("IsTiBBi", 1); // an employee with the doctor-consultation service
        AppUtils.saveUserInfo(context, user.toString());
        BaseActivityHome.currentUser = AppUtils.getUserLogin(context);
        AppSettings profile = new AppSettings();
        profile.setEnabled(true);
        SettingsStore.save(context, "511", profile);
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
        settle(() -> false);
        return home;
    }

    /** The screen in the home's frame, after the server answered. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity home, Class<T> type) {
        settle(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Lets the main looper run while the stand-in server answers, until done or about 5 s. */
    static void settle(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits a little for replies that change nothing the test can wait on. */
    static void settle() {
        settle(() -> false);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The text of the message dialog shown under the fragment (or the activity), else null. */
    static String message(FragmentActivity activity) {
        return message(activity.getSupportFragmentManager());
    }

    private static String message(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof MessageDialog && ((DialogFragment) f).getDialog() != null) {
                MessageDialog dialog = (MessageDialog) f;
                return dialog.mode == 1 ? f.getString(dialog.messageId) : dialog.messageText;
            }
            String inner = f.isAdded() ? message(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
