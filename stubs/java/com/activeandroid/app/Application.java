package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Stand-in for ActiveAndroid's Application: it opens the app's ActiveAndroid database when the
 * app starts and closes it when the app ends.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
    }
}
