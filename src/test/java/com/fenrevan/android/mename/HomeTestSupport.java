package com.fenrevan.android.mename;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.MessageDialog2;
import com.fenrevan.android.mename.custom.TimePickerFragment;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.fenrevan.android.mename.ui.LoginActivity;
import com.fenrevan.android.mename.ui.LoginSharedKeyActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import app.network2.ApiClient;
import app.util2.AppUtils;
import app.util2.ImageUploader;

/**
 * What the tests of the screens behind home share: the stand-in HR server, the login through the
 * app's own screens (the start command's way too), the home screen (or a plain activity holding
 * one screen), waiting for the server's replies on the main looper, and reading what the screens
 * show.
 */
public final class HomeTestSupport {
    public static final Path SEED = Paths.get("stubs/server/seed.json");
    /** The longest wait for a reply (CI machines have 2 cores). */
    private static final long WAIT_MS = 15_000;

    public static HrServer server;

    private HomeTestSupport() {
    }

    public static HrServer startServer() throws IOException {
        ApiClient.retrofit = null;
        server = HrServer.start(0, SEED);
        return server;
    }

    /**
     * The stand-in on the shared seed with a test's own seed (a resource under src/test/resources)
     * over it: its members replace the shared seed's, objects member by member and the employees
     * by code.
     */
    public static HrServer startServer(String seed) throws IOException {
        JsonObject data = Store.load(SEED).seed();
        try (Reader reader = new InputStreamReader(HomeTestSupport.class.getResourceAsStream(seed), StandardCharsets.UTF_8)) {
            merge(data, new Gson().fromJson(reader, JsonObject.class));
        }
        ApiClient.retrofit = null;
        server = HrServer.start(0, new Store(data), SEED.toAbsolutePath().resolveSibling("files").normalize());
        return server;
    }

    private static void merge(JsonObject into, JsonObject over) {
        for (Map.Entry<String, JsonElement> member : over.entrySet()) {
            JsonElement old = into.get(member.getKey());
            if (member.getKey().equals("employees")) {
                for (JsonElement employee : member.getValue().getAsJsonArray()) {
                    merge(new Store(into).employee(Store.str(employee.getAsJsonObject(), "code")), employee.getAsJsonObject());
                }
            } else if (old != null && old.isJsonObject() && member.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), member.getValue().getAsJsonObject());
            } else {
                into.add(member.getKey(), member.getValue());
            }
        }
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
        ApiClient.retrofit = null;
        BaseActivityHome.currentUser = null;
        homeIntent = null;
    }

    /** The device as the app finds it installed: what it asks for allowed, the image loader's provider started. */
    public static void deviceReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
    }

    /** What the start command does with each screen on the way to home; the tests do nothing. */
    public interface Screens {
        void show(String name, FragmentActivity screen) throws Exception;
    }

    /** The intent that the last login started home with; home() opens it. */
    private static Intent homeIntent;

    /**
     * Logs the employee in through the app's own screens against the stand-in, as a user does behind
     * the splash screen's gate (see logIn below) with the seed's company and branch and, where the
     * seed gives the employee a one-time code, the code the server sent. home() opens what follows.
     */
    public static void logIn(String code, String password) throws Exception {
        ApiClient.retrofit = null;
        AppUtils.lastClickTime = 0;
        // FileProvider keeps the file roots of the first test's data folder in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The image loader's provider, which Android starts with the app.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrevan.android.mename.com.squareup.picasso");
        JsonObject seed = server.store().seed();
        JsonObject employee = server.store().employee(code);
        homeIntent = logIn(Store.str(seed, "companyCode"), Store.str(seed, "branchCode"), server.url(), code, password,
                employee == null ? "" : Store.str(employee, "authCode"), (name, screen) -> { });
        if (homeIntent == null) throw new AssertionError("the login of " + code + " did not reach home");
    }

    /**
     * The way to home: company setup (company, branch, server URL) and its message confirmed, the
     * login (employee code, password; the one-time code when the server asks for one, if given)
     * and remember-me answered yes. Each screen goes to screens; the intent that opens home, or null
     * where a screen stops the way.
     */
    public static Intent logIn(String company, String branch, String url, String employee, String password,
                               String authCode, Screens screens) throws Exception {
        LoginSharedKeyActivity setup = Robolectric.buildActivity(LoginSharedKeyActivity.class).setup().get();
        screens.show("company-setup", setup);
        ((TextView) setup.findViewById(R.id.oldPasswordTxt)).setText(company);
        ((TextView) setup.findViewById(R.id.newPasswordEdtTxt)).setText(branch);
        ((TextView) setup.findViewById(R.id.confNewPasswordlEdtTxt)).setText(url);
        click(setup.findViewById(R.id.submitButton));
        settle(() -> dialog(setup) != null);
        screens.show("company-setup-saved", setup);
        Dialog saved = dialog(setup);
        if (saved != null) click(saved.findViewById(saved.findViewById(R.id.noButton) != null ? R.id.noButton : R.id.yesButton));
        Intent next = started(setup, LoginActivity.class);
        if (next == null) return null;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        screens.show("login", login);
        ((TextView) login.findViewById(R.id.employeeCodeTxt)).setText(employee);
        ((TextView) login.findViewById(R.id.passwordTxt)).setText(password);
        click(login.findViewById(R.id.loginButton));
        FragmentManager manager = login.getSupportFragmentManager();
        settle(() -> dialog(login) != null);
        if (manager.findFragmentByTag("authCode") != null && authCode != null && !authCode.isEmpty()) {
            screens.show("login-code", login);
            Dialog asked = dialog(login);
            ((TextView) asked.findViewById(R.id.auth_code)).setText(authCode);
            click(asked.findViewById(R.id.submitButton));
            settle(() -> manager.findFragmentByTag("rememberMe") != null || manager.findFragmentByTag("pop") != null);
        }
        screens.show("login-sent", login);
        DialogFragment remember = (DialogFragment) manager.findFragmentByTag("rememberMe");
        if (remember == null || remember.getDialog() == null) return null;
        click(remember.getDialog().findViewById(R.id.yesButton));
        return started(login, BaseActivityHome.class);
    }

    /**
     * The intent that started an activity of this type from the given one, once there is one, or
     * null; what the activities started so far is taken off the record.
     */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        List<Intent> intents = new ArrayList<>();
        Predicate<Intent> ofType = intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        settle(() -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) intents.add(intent);
            return intents.stream().anyMatch(ofType);
        });
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            // taken off the record
        }
        return intents.stream().filter(ofType).findFirst().orElse(null);
    }

    /** The dialog that the activity shows last, or null. */
    private static Dialog dialog(FragmentActivity activity) {
        Dialog shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) shown = ((DialogFragment) f).getDialog();
        }
        return shown;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen that the login opens, once its first replies came. */
    public static BaseActivityHome home() {
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, homeIntent).setup().get();
        settle();
        return home;
    }

    /** The home screen after Android recreated it (as on rotation), its fragments restored from their saved state. */
    public static BaseActivityHome recreated(BaseActivityHome home) {
        org.robolectric.android.controller.ActivityController<?> controller =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(home), "controller");
        home.recreate();
        settle();
        return (BaseActivityHome) controller.get();
    }

    /** A plain activity holding the screen under its class name (as home tags its screens). */
    public static FragmentActivity host(Fragment screen) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen, screen.getClass().getName()).commitNow();
        settle();
        return activity;
    }

    /** Idles the main looper, letting the server and the app's threads run, until done holds (15 s at most). */
    public static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** About a second of the main looper, for replies that change nothing a test can wait on. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        settle(() -> System.currentTimeMillis() >= end);
    }

    /** The screen in the home's frame. */
    public static Fragment screen(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The screen in the home's frame once it is of this type. */
    public static <T extends Fragment> T shown(FragmentActivity home, Class<T> type) {
        settle(() -> type.isInstance(screen(home)));
        return type.cast(screen(home));
    }

    /** The fragment under the tag once it is of this type ("popupForm", "pop" for the popups). */
    public static <T extends Fragment> T tagged(FragmentManager manager, String tag, Class<T> type) {
        settle(() -> type.isInstance(manager.findFragmentByTag(tag)));
        return type.cast(manager.findFragmentByTag(tag));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Fragment screen, int id) {
        return (T) screen.getView().findViewById(id);
    }

    /** Clicks the view as a user taps it (past the double-tap guard). */
    public static View click(Fragment screen, int id) {
        return click(view(screen, id));
    }

    public static String text(Fragment screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    public static void setText(Fragment screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** Leaves the screen shown in home, as the back key does, and lets what was pending come. */
    public static void leave(BaseActivityHome home) {
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        settle();
    }

    /** Opens a picker by its row and picks its first entry once the server filled the list. */
    public static void pickFirst(Fragment screen, int row, int list) {
        click(screen, row);
        ListView entries = view(screen, list);
        settle(() -> count(entries) > 0);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view as a user taps it (past the double-tap guard). */
    public static View click(View view) {
        AppUtils.lastClickTime = 0;
        view.performClick();
        return view;
    }

    /** Opens a picker by its row (in any view) and picks the entry at this position once the list shows it. */
    public static void pick(View root, int row, int list, int position) {
        ListView entries = root.findViewById(list);
        click(root.findViewById(row));
        settle(() -> count(entries) > position && entries.getVisibility() == View.VISIBLE);
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the date row's picker (a DatePickerFragment under the tag, shown by the screen), sets the date and confirms it. */
    public static void pickDate(Fragment screen, int row, String tag, int year, int month, int day) {
        FragmentManager manager = screen.getChildFragmentManager();
        click(screen, row);
        DatePickerFragment picker = tagged(manager, tag, DatePickerFragment.class);
        picker.datePickerDialog.getDatePicker().updateDate(year, month, day);
        picker.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> manager.findFragmentByTag(tag) == null);
    }

    public static int count(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public static int groups(View list) {
        ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
        return adapter == null ? 0 : adapter.getGroupCount();
    }

    /** The text of the message dialog shown in the activity or under one of its fragments, else null. */
    public static String message(FragmentActivity activity) {
        return message(activity.getSupportFragmentManager());
    }

    public static String message(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (f instanceof MessageDialog && dialog != null) {
                MessageDialog shown = (MessageDialog) f;
                return shown.mode == 1 ? f.getString(shown.messageId) : shown.messageText;
            }
            View text = dialog == null ? null : dialog.findViewById(R.id.messageTxt);
            if (text instanceof TextView) return ((TextView) text).getText().toString();
            String inner = f.isAdded() ? message(f.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Waits for the message shown under this manager (as message reads it), closes it as the user does and gives its text. */
    public static String closeMessage(FragmentManager manager) {
        settle(() -> message(manager) != null);
        String text = message(manager);
        close(manager);
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private static void close(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (f instanceof MessageDialog || dialog != null && dialog.findViewById(R.id.messageTxt) != null) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            } else if (f.isAdded()) {
                close(f.getChildFragmentManager());
            }
        }
    }

    /** The text of the latest dialog shown outside a fragment (a MessageDialog2), else null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MessageDialog2) {
            MessageDialog2 shown = (MessageDialog2) dialog;
            return shown.messageRes != 0 ? shown.getContext().getString(shown.messageRes) : shown.message;
        }
        View text = dialog == null ? null : dialog.findViewById(R.id.messageTxt);
        return text instanceof TextView ? ((TextView) text).getText().toString() : null;
    }

    /** Attaches a file to the form through its attachment row, as attach(View, String) does. */
    public static void attach(Fragment form, int row, String name) throws IOException {
        attach(view(form, row), name);
    }

    /**
     * Attaches a file as a user does: taps the attachment row, lets the app read the phone's files,
     * picks "files" in the source dialog and returns a small file of this name (in the cache folder)
     * as the file picker does; the screen uploads it to the stand-in. Returns once the screen shows
     * the stored name (as the screens show it, less its first ten characters).
     */
    public static void attach(View row, String name) throws IOException {
        File file = new File(context().getCacheDir(), name);
        Files.write(file.toPath(), ("scan of " + name + " \u00b5").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        Context host = row.getContext();
        while (!(host instanceof Activity)) host = ((ContextWrapper) host).getBaseContext();
        ShadowActivity activity = shadowOf((Activity) host);
        while (activity.getNextStartedActivityForResult() != null) {
            // what the screens started before (their permission asks)
        }
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(row);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(() -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        int uploads = server.store().list("uploads").size();
        String form;
        try {
            form = FragmentManager.findFragment(row).getClass().getName();
        } catch (IllegalStateException notInFragment) {
            form = host.getClass().getName();
        }
        String uploader = form;
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(() -> {
            List<JsonObject> stored = server.store().list("uploads");
            return stored.size() > uploads && !uploading(uploader) && shows(row.getRootView(), Store.str(stored.get(uploads), "fileName").substring(10));
        });
    }

    /**
     * Taps the row at position of the attachment list the app shows (its latest dialog's list) and
     * fetches the download that it queues from its URL, as the phone's download manager does;
     * returns the bytes, or null when the server doesn't answer 200.
     */
    public static byte[] download(Context context, int position) throws IOException {
        ListView files = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        files.performItemClick(files.getAdapter().getView(position, null, files), position, position);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        URL url = new URL(shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString());
        HttpURLConnection file = (HttpURLConnection) url.openConnection();
        if (file.getResponseCode() != 200) return null;
        try (InputStream in = file.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Whether another thread still runs the form's upload (the form's code or ImageUploader), which
     * hands the name that the stand-in stored to the screen once it has read the reply.
     */
    private static boolean uploading(String form) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                if (type.equals(form) || type.startsWith(form + "$") || type.equals(ImageUploader.class.getName())) return true;
            }
        }
        return false;
    }

    /** Whether the view or one under it is a text view showing this text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the time row's picker (a TimePickerFragment under the tag, shown by the screen) and sets the time as its dialog does. */
    public static void pickTime(Fragment screen, int row, String tag, int hour, int minute) {
        FragmentManager manager = screen.getChildFragmentManager();
        click(screen, row);
        TimePickerFragment picker = tagged(manager, tag, TimePickerFragment.class);
        picker.timeSetListener.onTimeSet(null, hour, minute);
        picker.dismiss();
        settle(() -> manager.findFragmentByTag(tag) == null);
    }

    /**
     * The requests to the endpoint go out only once the returned latch is counted down, as on a
     * slow network.
     */
    public static CountDownLatch slowRequests(String endpoint) {
        CountDownLatch latch = new CountDownLatch(1);
        intercept(chain -> {
            try {
                if (chain.request().url().encodedPath().contains(endpoint)) latch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return chain.proceed(chain.request());
        });
        return latch;
    }

    /** The next request to the endpoint gets this status and body instead of the server's reply. */
    public static void nextReply(String endpoint, int status, String body) {
        AtomicBoolean used = new AtomicBoolean();
        intercept(chain -> !chain.request().url().encodedPath().contains(endpoint) || used.getAndSet(true) ? chain.proceed(chain.request())
                : new okhttp3.Response.Builder().request(chain.request()).protocol(okhttp3.Protocol.HTTP_1_1).code(status)
                .message("Reply").body(okhttp3.ResponseBody.create(okhttp3.MediaType.get("text/html"), body)).build());
    }

    /** The app's requests go through the interceptor from now on (ApiClient keeps one Retrofit). */
    private static void intercept(Interceptor interceptor) {
        OkHttpClient client = ((OkHttpClient) ApiClient.retrofit.callFactory()).newBuilder().addInterceptor(interceptor).build();
        ApiClient.retrofit = ApiClient.retrofit.newBuilder().client(client).build();
    }
}
