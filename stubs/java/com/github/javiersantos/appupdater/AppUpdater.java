package com.github.javiersantos.appupdater;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.Duration;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

/**
 * Stand-in for the app-updater library: it checks a store for a newer version of the app and
 * tells the user. No store can be reached here, so start() counts the start (a check runs only
 * every showEvery-th start) and the check finds no newer version, which is logged.
 */
public class AppUpdater {

    public static final String PREFS = "AppUpdater";
    public static final String KEY_STARTS = "starts";

    public final Context context;
    public UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;
    public Display display = Display.DIALOG;
    public Duration duration = Duration.NORMAL;
    public boolean showAppUpdated;
    public boolean cancelable = true;
    public int showEvery = 1;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater setDuration(Duration duration) {
        this.duration = duration;
        return this;
    }

    /** Whether to tell the user when the app is already up to date. */
    public AppUpdater showAppUpdated(boolean showAppUpdated) {
        this.showAppUpdated = showAppUpdated;
        return this;
    }

    /** Whether the user may dismiss the notice without choosing. */
    public AppUpdater setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AppUpdater showEvery(int times) {
        showEvery = Math.max(1, times);
        return this;
    }

    public void start() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int starts = prefs.getInt(KEY_STARTS, 0) + 1;
        prefs.edit().putInt(KEY_STARTS, starts).apply();
        if (starts % showEvery != 0) {
            return;
        }
        Log.i(PREFS, "no newer version found (" + updateFrom + " cannot be reached)");
    }
}
