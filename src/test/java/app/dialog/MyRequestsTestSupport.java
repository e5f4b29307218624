package app.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;

/** Shared setup of the "My requests" tests: the stand-in server and a logged-in employee's screen. */
public final class MyRequestsTestSupport {
    public static final Path SEED = Paths.get("stubs/server/seed.json");
    public static final String[] REQUEST_SETTINGS = {"502", "503", "857", "711", "1092", "505", "514", "781", "922"};

    public static HrServer server;

    public static void startServer() throws Exception {
        server = HrServer.start(0, SEED);
    }

    /**
     * An activity holding the fragment (under its class name, as the home screen tags its screens)
     * for an employee whose settings, login and user info are stored as after login: a plain
     * activity, for the forms and request lists, which need nothing else of the home screen.
     */
    public static FragmentActivity host(Fragment fragment, String employee, String password, String... disabledSettings) throws Exception {
        ApiClient.retrofit = null;
        Context context = RuntimeEnvironment.getApplication();
        LocalStore store = new LocalStore(context);
        store.saveSettingsValues("1", "ACME", "k7Qm2xP9vL4d", server.url());
        store.saveLoginValues(employee, password, "1");
        JsonObject user = user(employee);
        AppUtils.saveUserInfo(context, user.toString());
        store.saveEmployeeValues(user.get("englishName").getAsString(), user.get("arabicName").getAsString(), "", "");
        for (String code : REQUEST_SETTINGS) {
            AppSettings settings = new AppSettings();
            settings.setEnabled(!java.util.Arrays.asList(disabledSettings).contains(code));
            SettingsStore.save(context, code, settings);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getClass().getName()).commitNow();
        settle(() -> false);
        return activity;
    }

    /** The home screen of an employee stored as after login (its screens open in R.id.frame_container). */
    public static BaseActivityHome home(String employee, String password) throws Exception {
        host(new Fragment(), employee, password);
        // the image loader's provider, which Android starts with the app
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class).setup().get();
        settle(() -> false);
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
