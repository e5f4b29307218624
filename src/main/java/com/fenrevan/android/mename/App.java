/*
 * Sets up application-wide state when the process starts. MultiDex is installed as soon as the
 * base context is attached. onCreate then initialises the language manager and registers one
 * high-importance notification channel per entry of a string array. Each channel gets the raw
 * sound resource at the same index. Finally it sets in-app remote config defaults and starts a
 * fetch that activates the new values only if it succeeds.
 */
package com.fenrevan.android.mename;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import app.dictionary.LanguageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.multidex.MultiDex;

import app.util2.Logger;

public class App extends com.activeandroid.app.Application {

    /**
     * Channel ids and names are parallel arrays: index i of each describes the same channel.
     */
    public static String[] channelIds;
    public static String[] channelNames;

    /**
     * Loaded from the same array resource as channelIds, so it holds the same ids.
     */
    public static String[] channelIdValues;

    /**
     * Matched to channels by index. A channel whose index is past the last of these 11 entries
     * gets no custom sound.
     */
    public static Integer[] rawResourceIds;

    public void createNotificationChannels() {
        channelIds = getResources().getStringArray(R.array.arrchanelid);
        channelNames = getResources().getStringArray(R.array.arrchanelName);
        channelIdValues = getResources().getStringArray(R.array.arrchanelid);
        rawResourceIds = new Integer[]{R.raw.ariel, R.raw.carme, R.raw.ceres, R.raw.elara, R.raw.europa, R.raw.iapetus, R.raw.io, R.raw.rhea, R.raw.salacia, R.raw.tethys, R.raw.titan};
        for (int i = 0; i < channelIds.length; i++) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from API 26, so on older devices the loop creates
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelIds[i], channelNames[i], NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build();
                // For example, a twelfth channel (i = 11) skips this and keeps the system default
                // sound.
                if (i < rawResourceIds.length) {
                    channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + rawResourceIds[i]), audioAttributes);
                }
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);

                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after super so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {

        super.onCreate();
        LanguageManager.getInstance().init();
        createNotificationChannels();

        final FirebaseRemoteConfig dialog = FirebaseRemoteConfig.getInstance();
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("forceUpdateAndroid", false);
        configuration.put("androidVersion", "3.11");
        configuration.put("update_url", "https://play.google.com/store/apps/details?id=com.fenrevan.android.mename");
        // These values apply until a fetched config is activated, so they cover offline starts and
        // failed fetches.
        dialog.setDefaults(configuration);
        // An expiration of 0 seconds asks for fresh values instead of cached ones. On failure, the
        // defaults or previously activated values stay in effect.
        dialog.fetch(0).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    task.getResult();
                    Logger.info("", "remote config is fetched.");
                    dialog.activate();
                }
            }
        });
    }

}
