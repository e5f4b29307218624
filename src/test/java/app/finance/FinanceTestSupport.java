package app.finance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.squareup.picasso.PicassoProvider;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;

/** Shared setup of the finance tests: the stand-in server and a logged-in home screen. */
public final class FinanceTestSupport {
    public static final Path SEED = Paths.get("stubs/server/seed.json");
    /** Sheets (497), transactions (485, 517), loans (711), claims (1092), PF withdrawal (922). */
    public static final String[] SETTINGS = {"497", "485", "517", "711", "1092", "922"};

    public static HrServer server;

    public static void startServer() throws Exception {
        server = HrServer.start(0, SEED);
    }

    /** The home screen of an employee whose settings, login and user info are stored as after login. */
    public static BaseActivityHome home(String employee, String password) throws Exception {
        ApiClient.retrofit = null;
        // FileProvider keeps the file roots of the first test's data folder in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        LocalStore store = new LocalStore(context);
        store.saveSettingsValues("1", "ACME", "k7Qm2xP9vL4d", server.url());
        store.saveLoginValues(employee, password, "1");
        JsonObject user = user(employee);
        AppUtils.saveUserInfo(context, user.toString());
        store.saveEmployeeValues(Store.str(user, "englishName"), Store.str(user, "arabicName"),
                Store.str(user, "empPicture"), Store.str(user, "clientID"));
        // The image loader's provider, which Android starts with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        for (String code : SETTINGS) {
            AppSettings settings = new AppSettings();
            settings.setEnabled(true);
            SettingsStore.save(context, code, settings);
        }
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class).setup().get();
        settle();
        return home;
    }

    static JsonObject user(String employee) throws Exception {
        try (Reader reader = Files.newBufferedReader(SEED)) {
            for (JsonElement e : new Gson().fromJson(reader, JsonObject.class).getAsJsonArray("employees")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(employee)) {
                    return e.getAsJsonObject().getAsJsonObject("user");
                }
            }
        }
        return null;
    }

    /** Runs the main looper until done holds (the server answers on other threads). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the server run for about a second. */
    public static void settle() throws InterruptedException {
        int[] rounds = {0};
        settle(() -> ++rounds[0] > 20);
    }

    /** The fragment in the home screen's container. */
    public static Fragment screen(BaseActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The text of the first MessageDialog shown by the fragments of this manager or their children, or null. */
    public static String message(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                View text = ((DialogFragment) f).getDialog().findViewById(R.id.messageTxt);
                if (text instanceof TextView) return ((TextView) text).getText().toString();
            }
            String inner = f.isAdded() ? message(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
