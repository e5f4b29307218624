package app.employee.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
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

/** The team part's tests: the stand-in server, manager 1001 (team 1002, 1003) logged in, the home screen. */
final class TeamTestSupport {

    static HrServer server;

    private TeamTestSupport() {
    }

    /** Starts the stand-in and stores what the app keeps after 1001 logged in, with the manager services allowed. */
    static HrServer start() throws Exception {
        ApiClient.retrofit = null;
        server = HrServer.start(0, Paths.get("stubs/server/seed.json"));
        Context context = RuntimeEnvironment.getApplication();
        // What Android and the libraries' start-up providers do in an installed app.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("test").setProjectId("test").build());
        }
        JsonObject seed = server.store().seed();
        LocalStore local = new LocalStore(context);
        local.saveSettingsValues(Store.str(seed, "branchCode"), Store.str(seed, "companyCode"),
                Store.str(seed, "sharedKey"), server.url());
        local.saveLoginValues("1001", "Sara2024", "1");
        JsonObject manager = server.store().employee("1001");
        JsonObject user = server.store().user(manager);
        local.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"), "", "");
        AppUtils.saveUserInfo(context, user.toString());
        AppSettings allowed = new AppSettings();
        allowed.setEnabled(true);
        for (String code : new String[]{"511", "531", "544", "601", "530", "857", "1135", "1136", "1145", "1196", "1488"}) {
            SettingsStore.save(context, code, allowed);
        }
        context.getSharedPreferences("PermissionAdmin", Context.MODE_PRIVATE).edit()
                .putString("Permission", manager.getAsJsonObject("managerTrans").toString()).commit();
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

    /** Lets replies that change nothing the test can wait on arrive (about 1 s). */
    static void settle() {
        settle(() -> false, 20);
    }

    /** Opens a picker row and picks its first entry once the server filled the list. */
    static void pickFirst(Fragment screen, int row, int list) {
        screen.getView().findViewById(row).performClick();
        ListView listView = screen.getView().findViewById(list);
        settle(() -> count(listView) > 0);
        listView.performItemClick(null, 0, 0);
    }

    static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The text of the message dialog shown in the activity or under one of its fragments, else null. */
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
