/*
 * Runs the app end to end from a JUnit entry point and records what each screen shows. start()
 * takes the server URL from the server.url property or starts an HrServer on a free port. run()
 * then opens the launcher activity, waits for its dialog, and hands company setup and login to
 * HomeTestSupport.logIn with show as its callback. It opens the home activity from the intent that
 * login returns. show() numbers each screen through the shared counter, prints the texts that
 * texts() collects and saves PNGs through png(), whose file names carry that counter, so every
 * capture must go through show() for the numbering to stay in step.
 */
package com.fenrevan.android.mename;

import static com.fenrevan.android.mename.HomeTestSupport.settle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.fenrevan.android.mename.ui.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-in HR server, then the app from its launcher
 * activity as a user would, and for each screen prints the visible texts and writes a PNG under
 * target/screens. Inputs: -Dserver.url (default: a stand-in started here), -Dcompany, -Dbranch,
 * -Demployee, -Dpassword. Not a test: run it by name with -Dtest=StartCommand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    /**
     * Count of screens captured so far; show() raises it before printing, so the first screen is 1
     * and its PNG is named 01-splash.png.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        HrServer server = null;
        String url = System.getProperty("server.url");
        // An unset or empty server.url starts a server on port 0, that is any free port, with the
        // seed; only a server started here is kept in server.
        if (url == null || url.isEmpty()) {
            server = HrServer.start(0, HomeTestSupport.SEED);
            url = server.url();
        }
        try {
            run(url, System.getProperty("company", "ACME"), System.getProperty("branch", "1"),
                    System.getProperty("employee", "1001"), System.getProperty("password", "Sara2024"));
        } finally {
            // Stops the locally started server even when run() throws; with an external URL,
            // server stays null and nothing is stopped.
            if (server != null) server.stop();
        }
    }

    private void run(String url, String company, String branch, String employee, String password) throws Exception {
        HomeTestSupport.deviceReady();
        // The launcher activity: its security gate speaks first.
        FragmentActivity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Waits until the splash shows a dialog before it is captured, so the PNG holds the gate's
        // message.
        settle(() -> dialog(splash) != null);
        show("splash", splash);

        // Behind the gate: company setup, as the gate leaves the user no way on, then the login.
        Intent next = HomeTestSupport.logIn(company, branch, url, employee, password, null, this::show);
        // A null intent means the login flow started no further activity; the screens captured so
        // far stay and the run ends without a home screen.
        if (next == null) {
            System.out.println("(no next screen)");
            return;
        }
        FragmentActivity home = Robolectric.buildActivity(BaseActivityHome.class, next).setup().get();
        // First waits for the home's dialog to exist, then settles once more so the remaining
        // queued work finishes before the capture.
        settle(() -> dialog(home) != null);
        settle();
        show("home", home);
    }

    /**
     * Returns the first DialogFragment whose Dialog has been created, or null; it does not check
     * whether that dialog is showing.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) return (DialogFragment) f;
        }
        return null;
    }

    /** Prints the screen's visible texts (and its dialog's) and writes its PNG. */
    private void show(String name, FragmentActivity activity) throws Exception {
        screen++;
        System.out.println("=== screen " + screen + ": " + name + " (" + activity.getClass().getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        // Walks the whole window from its decor view, so texts of the title and system parts are
        // listed along with the content.
        for (String text : texts(root, new ArrayList<>())) System.out.println("  " + text);
        DialogFragment dialog = dialog(activity);
        if (dialog != null) {
            System.out.println("  [dialog " + dialog.getClass().getSimpleName() + "]");
            View dialogRoot = dialog.getDialog().getWindow().getDecorView();
            for (String text : texts(dialogRoot, new ArrayList<>())) System.out.println("    " + text);
            // The dialog's PNG is written before the screen's own, both with the same number, for
            // example 01-splash-dialog.png and then 01-splash.png.
            png(name + "-dialog", dialogRoot);
        }
        png(name, root);
    }

    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            // An empty EditText reports its hint instead, so blank input fields still show what
            // they ask for.
            CharSequence text = view instanceof EditText && ((EditText) view).getText().length() == 0
                    ? ((EditText) view).getHint() : ((TextView) view).getText();
            // Texts that are only whitespace are dropped; kept texts are trimmed.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    private void png(String name, View root) throws Exception {
        // A root not yet laid out, with a width or height of 0, falls back to 480 by 800 pixels,
        // so createBitmap never gets a zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory is relative to the working directory; mkdirs' result is not checked, and a
        // failure shows up when the stream opens.
        dir.mkdirs();
        // For example, screen 3 named home gives target/screens/03-home.png; an existing file of
        // that name is overwritten.
        File file = new File(dir, String.format("%02d-%s.png", screen, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + file.getPath());
    }
}
