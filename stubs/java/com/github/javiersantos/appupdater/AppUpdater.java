package com.github.javiersantos.appupdater;

import android.content.Context;
import android.util.Log;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.Duration;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

/**
 * Stand-in for the app-updater library: it checks a store for a newer version of the app and
 * tells the user. No store can be reached here, so start() finds no newer version and logs it;
 * the options that shape the notice are taken and not needed.
 */
public class AppUpdater {

    public final Context context;
    public UpdateFrom updateFrom = UpdateFrom.GOOGLE_PLAY;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater setDuration(Duration duration) {
        return this;
    }

    /** Whether to tell the user when the app is already up to date. */
    public AppUpdater showAppUpdated(boolean showAppUpdated) {
        return this;
    }

    /** Whether the user may dismiss the notice without choosing. */
    public AppUpdater setCancelable(boolean cancelable) {
        return this;
    }

    /** Checks on every times-th start (the app asks for every start). */
    public AppUpdater showEvery(int times) {
        return this;
    }

    public void start() {
        Log.i("AppUpdater", "no newer version found (" + updateFrom + " cannot be reached)");
    }
}
