package app.screens;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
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

/** The approvals part's tests: the stand-in server, an employee logged in, the home screen. */
final class ApprovalsTestSupport {

    static HrServer server;

    private ApprovalsTestSupport() {
    }

    /** Starts the stand-in and stores what the app keeps after the employee logged in, workflow services on. */
    static HrServer start(String code, String password) throws Exception {
        ApiClient.retrofit = null;
        server = HrServer.start(0, Paths.get("stubs/server/seed.json"));
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        JsonObject seed = server.store().seed();
        LocalStore local = new LocalStore(context);
        local.saveSettingsValues(Store.str(seed, "branchCode"), Store.str(seed, "companyCode"),
                Store.str(seed, "sharedKey"), server.url());
        local.saveLoginValues(code, password, "1");
        JsonObject employee = server.store().employee(code);
        JsonObject user = server.store().user(employee);
        local.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"), "", "");
        AppUtils.saveUserInfo(context, user.toString());
        AppSettings allowed = new AppSettings();
        allowed.setEnabled(true);
        for (String service : new String[]{"713", "1232"}) {
            SettingsStore.save(context, service, allowed);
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

    /** The approvals list of a screen once the server filled it with count groups. */
    static ExpandableListView groups(Fragment screen, int count) {
        ExpandableListView list = screen.getView().findViewById(R.id.approvalsListView);
        settle(() -> groupCount(list) == count);
        return list;
    }

    static int groupCount(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter == null ? 0 : adapter.getGroupCount();
    }

    static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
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

    /** Lets the main looper run for about half a second. */
    static void settle() {
        int[] rounds = {0};
        settle(() -> ++rounds[0] > 10);
    }
}
