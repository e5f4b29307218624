/*
 * Walks from company setup to a request form on a 360 by 740 dp configuration, using touches
 * dispatched to window roots instead of performClick. Each step goes through tap(), which first
 * asserts through reachable() that the target is shown, has a size, lies mostly on screen and is
 * what a touch at its centre lands on. usable() applies the same checks to every visible clickable
 * view and EditText of a tree, skipping folded parts and scrolled controls that are only partly
 * shown. Activities are chained by taking each started intent with started(), and the server that
 * start() brings up is shut down by stop() after each test.
 */
package com.fenrevan.android.mename.ui;

import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.changeaddress.ProfileFragment;
import app.dialog.RequestsFragment;
import app.util2.AppUtils;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch as a user goes: company setup,
 * login, home, My Profile, My Requests and its first form. On each screen every control shown has
 * a size, lies on the screen (or in a list or scroll view that brings it there) and takes the
 * touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest {

    /**
     * Runs before each test, so every walk gets a server and device state of its own.
     */
    @Before
    public void start() throws Exception {
        HomeTestSupport.startServer();
        HomeTestSupport.deviceReady();
    }

    @After
    public void stop() {
        HomeTestSupport.stop();
    }

    @Test
    public void theWayInAndTheFirstScreensTakeEachTouch() throws Exception {
        LoginSharedKeyActivity setup = Robolectric.buildActivity(LoginSharedKeyActivity.class).setup().get();
        type(setup, R.id.oldPasswordTxt, "ACME");
        type(setup, R.id.newPasswordEdtTxt, "1");
        type(setup, R.id.confNewPasswordlEdtTxt, HomeTestSupport.server.url());
        tap(usable(root(setup)), R.id.submitButton);
        settle(() -> dialog(setup) != null);
        View saved = usable(root(dialog(setup)));
        // Taps noButton when the saved dialog has one, and otherwise yesButton, so the walk goes
        // on with either dialog layout.
        tap(saved, saved.findViewById(R.id.noButton) != null ? R.id.noButton : R.id.yesButton);

        // Login is built from the intent that setup started, so it receives whatever extras setup
        // put there.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(setup)).setup().get();
        type(login, R.id.employeeCodeTxt, "1001");
        type(login, R.id.passwordTxt, "Sara2024");
        tap(usable(root(login)), R.id.loginButton);
        // Waits for the fragment tagged rememberMe; its showing dialog is the one dialog(login)
        // returns next.
        settle(() -> login.getSupportFragmentManager().findFragmentByTag("rememberMe") != null);
        tap(usable(root(dialog(login))), R.id.yesButton);

        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, started(login)).setup().get();
        settle(() -> dialog(home) != null);
        View card = usable(root(dialog(home)));
        // A back key down and up sent to the card's window dismiss it, and settle waits until no
        // dialog is showing.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(() -> dialog(home) == null);
        openTile(home, "My Profile", ProfileFragment.class);
        home.getOnBackPressedDispatcher().onBackPressed();
        RequestsFragment requests = openTile(home, "My Requests", RequestsFragment.class);
        // The new-request button is tapped through the home window; the wait then ends once
        // HomeTestSupport.screen(home) is no longer the requests fragment, and usable checks the
        // form that replaced it.
        tap(root(home), requests.getView().findViewById(R.id.newRequestButton));
        settle(() -> HomeTestSupport.screen(home) != requests);
        usable(root(home));
    }

    private static <T extends Fragment> T openTile(BaseActivityHome home, String label, Class<T> screen) {
        // Only tiles already laid out as grid children are searched, and every one whose label
        // matches is tapped; when none matches, shown stays null and the assertion fails.
        GridView grid = usable(root(home)).findViewById(R.id.menu);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.grid_item_label);
            if (text.getText().toString().equals(label)) tap(root(home), grid.getChildAt(i));
        }
        T shown = HomeTestSupport.shown(home, screen);
        assertNotNull(label + " opens its screen", shown);
        usable(root(home));
        return shown;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View root(DialogFragment dialog) {
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Returns the first DialogFragment whose dialog is showing, so a dismissed one no longer
     * counts and the wait for a closed card can end.
     */
    private static DialogFragment dialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return (DialogFragment) f;
        }
        return null;
    }

    private static Intent started(Activity from) {
        // Waits until the activity has started another one, then takes that intent off the queue,
        // so a later call sees only the next start.
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Touches the field and types into it. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The tap focuses the field as a finger would; the text is then set directly, not through
        // key events.
        tap(root(activity), field);
        field.setText(text);
    }

    private static void tap(View root, int id) {
        tap(root, root.findViewById(id));
    }

    /** A finger's tap at the control's centre, through its window; the control must take it. */
    private static void tap(View root, View control) {
        Rect at = reachable(root, control);
        // Resetting lastClickTime lets the app's double-tap guard accept taps that come right
        // after each other.
        AppUtils.lastClickTime = 0;
        long time = SystemClock.uptimeMillis();
        // Down and up land at the same point, the up 50 ms later, so the view sees a plain click
        // rather than a move.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        // Advancing the main looper by 500 ms runs the work that the click posted with a delay,
        // before settle drains the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    /** Checks each control that the screen shows (not the screens below the top one) and gives the root back. */
    private static View usable(View root) {
        check(root, root);
        return root;
    }

    private static void check(View root, View view) {
        // Views that are not VISIBLE and folded layouts are skipped together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE || collapsed(view)) return;
        if (view.isClickable() || view instanceof EditText) {
            Rect shown = visible(root, view);
            assertTrue(name(view) + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
            // Inside a scrolling parent, reach is checked only when the whole control is visible;
            // a 100 px row with 60 px showing still has to have a size but is not tapped at, since
            // scrolling would bring it in.
            if (!scrolled(view) || shown.width() == view.getWidth() && shown.height() == view.getHeight()) reachable(root, view);
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        // The last child is the one drawn on top; in an empty group, last is -1 and the loop does
        // not run.
        int last = group.getChildCount() - 1;
        for (int i = 0; i <= last; i++) {
            // the home's frame shows its top screen over the services grid
            if (group.getId() != R.id.frame_container || i == last) check(root, group.getChildAt(i));
        }
    }

    /** The control's visible part, checked: a size, on the screen, and the touch at its centre reaches it. */
    private static Rect reachable(View root, View control) {
        assertTrue(name(control) + " is shown", control.isShown());
        assertTrue(name(control) + " has a size: " + control.getWidth() + "x" + control.getHeight(), control.getWidth() > 0 && control.getHeight() > 0);
        Rect at = visible(root, control);
        assertTrue(name(control) + " is on the screen: " + at.toShortString(),
                at.width() * 2 >= Math.min(control.getWidth(), root.getWidth()) && at.height() * 2 >= Math.min(control.getHeight(), root.getHeight()));
        // The centre of the visible part is used, not of the whole control, so a partly clipped
        // control is touched where it shows.
        View touched = hit(root, at.centerX(), at.centerY());
        // Passes when the view that is hit is the control, lies inside it (such as a label in a
        // clickable row), or is one of its ancestors.
        assertTrue(name(control) + " takes the touch, not " + (touched == null ? "nothing" : name(touched)), touched != null && (inside(touched, control) || inside(control, touched)));
        return at;
    }

    /** The part of the view inside its window and all its parents. */
    private static Rect visible(View root, View view) {
        int[] at = new int[2];
        // The view's rectangle in window coordinates is clipped by each parent up to root; when it
        // does not overlap a parent, an empty Rect comes back and the on-screen check fails.
        view.getLocationInWindow(at);
        Rect rect = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        for (View p = view; p != root && p.getParent() instanceof View; ) {
            p = (View) p.getParent();
            p.getLocationInWindow(at);
            if (!rect.intersect(at[0], at[1], at[0] + p.getWidth(), at[1] + p.getHeight())) return new Rect();
        }
        return rect;
    }

    /** Whom a touch at the point reaches as views hand it on: the last drawn child first, the deepest clickable view. */
    private static View hit(View view, int x, int y) {
        // Clips against the view's own root view, so a point outside any parent stops the search;
        // visibility is tested here for this view and for its ancestors by the recursion that
        // leads down to it.
        if (view.getVisibility() != View.VISIBLE || !visible(view.getRootView(), view).contains(x, y)) return null;
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, the order in which later-drawn views lie on
            // top; the first non-null result wins, so the deepest touchable view is returned.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (child != null) return child;
            }
        }
        // A group that no child of which takes the point returns itself only if it is touchable;
        // otherwise null sends the search on to its earlier siblings.
        return view.isClickable() || view.isLongClickable() || view instanceof EditText ? view : null;
    }

    private static boolean inside(View view, View ancestor) {
        // Starts at the view itself, so a view counts as inside itself.
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == ancestor) return true;
        }
        return false;
    }

    /** Inside a list or scroll view, which brings it onto the screen. */
    private static boolean scrolled(View view) {
        for (View p = view; p.getParent() instanceof View; ) {
            p = (View) p.getParent();
            // NestedScrollView is matched by simple class name, so any class of that name counts
            // as scrolling.
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView || p instanceof RecyclerView
                    || p.getClass().getSimpleName().equals("NestedScrollView")) return true;
        }
        return false;
    }

    /** Inside a part that the screen keeps folded up. */
    private static boolean collapsed(View view) {
        // Matched by simple class name; a layout of that name with a height of 0 counts as folded,
        // and a partly open one does not.
        return view.getClass().getSimpleName().equals("ExpandableLayout") && view.getHeight() == 0;
    }

    private static String name(View view) {
        // Ids above 0x7f000000 are looked up as resource entry names; any other id, such as NO_ID,
        // gives an empty string.
        String id = view.getId() > 0x7f000000 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        return view.getClass().getSimpleName() + " " + id + text;
    }
}
