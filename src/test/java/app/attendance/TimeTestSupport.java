package app.attendance;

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

/** The time part's tests: the stand-in server, an employee logged in (1001 manages 1002 and 1003), the home screen. */
final class TimeTestSupport {

    static HrServer server;

    private TimeTestSupport() {
    }

    /** Starts the stand-in and stores what the app keeps after the employee logged in, with the time services allowed. */
    static HrServer start(String code, String password) throws Exception {
        ApiClient.retrofit = null;
        server = HrServer.start(0, Paths.get("stubs/server/seed.json"));
        Context context = RuntimeEnvironment.getApplication();
        // The image loader's provider, which Android starts with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        JsonObject seed = server.store().seed();
        LocalStore local = new LocalStore(context);
        local.saveSettingsValues(Store.str(seed, "branchCode"), Store.str(seed, "companyCode"),
                Store.str(seed, "sharedKey"), server.url());
        local.saveLoginValues(code, password, "1");
        JsonObject employee = server.store().employee(code);
        JsonObject user = server.store().user(employee);
        AppUtils.saveUserInfo(context, user.toString());
        local.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"),
                Store.str(user, "empPicture"), Store.str(user, "clientID"));
        AppSettings allowed = new AppSettings();
        allowed.setEnabled(true);
        for (String setting : new String[]{"1157", "741", "501", "1166", "834", "744", "745", "835", "926"}) {
            SettingsStore.save(context, setting, allowed);
        }
        // What the splash keeps from ralsaVelAPI (getFilters=2) and GetManagerTransAPI.
        context.getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPermission", true).commit();
        if (employee.has("managerTrans")) {
            context.getSharedPreferences("PermissionAdmin", Context.MODE_PRIVATE).edit()
                    .putString("Permission", employee.getAsJsonObject("managerTrans").toString()).commit();
        }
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

    /** Lets the main looper run while the stand-in server answers, until done or about 10 s. */
    static void settle(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for about a second. */
    static void settle() {
        int[] rounds = {0};
        settle(() -> ++rounds[0] > 20);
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
