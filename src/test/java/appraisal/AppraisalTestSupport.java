package appraisal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;

/**
 * The appraisal and team reports part's tests: the stand-in server and manager 1001 logged in
 * with what the app keeps after the start (performance, team report, evaluation and report
 * permissions, career path on).
 */
final class AppraisalTestSupport {

    static HrServer server;

    private AppraisalTestSupport() {
    }

    static HrServer start() throws Exception {
        ApiClient.retrofit = null;
        server = HrServer.start(0, Paths.get("stubs/server/seed.json"));
        Context context = RuntimeEnvironment.getApplication();
        // what the libraries' start-up providers do in an installed app
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        // a device with the app's Firebase set up (the home screen asks Firebase for its token)
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
                    .setProjectId("mename-test").setApiKey("test").setGcmSenderId("1").build());
        }
        JsonObject seed = server.store().seed();
        LocalStore local = new LocalStore(context);
        local.saveSettingsValues(Store.str(seed, "branchCode"), Store.str(seed, "companyCode"),
                Store.str(seed, "sharedKey"), server.url());
        local.saveLoginValues("1001", "Sara2024", "1");
        JsonObject user = server.store().user(server.store().employee("1001")).deepCopy();
        local.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"), "", "");
        user.addProperty("isCPP", 1);
        AppUtils.saveUserInfo(context, user.toString());
        AppSettings performance = new AppSettings();
        performance.setEnabled(true);
        performance.seen = true;
        SettingsStore.save(context, "510", performance);
        for (String code : new String[]{"537", "584"}) {
            AppSettings on = new AppSettings();
            on.setEnabled(true);
            SettingsStore.save(context, code, on);
        }
        context.getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).edit()
                .putString("ReportsPermission", seed.get("reportsPermission").toString())
                .putBoolean("HRAuthority", true).commit();
        return server;
    }

    static void stop() {
        if (server != null) server.stop();
        server = null;
        ApiClient.retrofit = null;
    }

    static BaseActivityHome home() {
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class).setup().get();
        settle();
        return home;
    }

    /** The screen in the home's frame, after the server answered. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity home, Class<T> type) {
        settle(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.frame_container)));
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The dialog a screen opened under the tag, once it is shown. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Fragment screen, String tag) {
        settle(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (T) screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Lets the main looper run while the stand-in server answers, until done or about 5 s. */
    static void settle(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void settle() {
        settle(() -> false);
    }

    /** The text of the message dialog shown under the activity's fragments, else null. */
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
