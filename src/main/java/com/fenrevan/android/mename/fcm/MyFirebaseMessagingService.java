/*
 * Receives Firebase Cloud Messaging pushes and keeps unread counts in preferences and on the
 * launcher badge. onMessageReceived hands any data payload to handlePushData, which reads its
 * keys, records the Code and calls updateBadgeCount before showNotification. In the foreground a
 * notification is posted only when a tone is chosen; in the background it is always posted. Both
 * paths then copy the payload into a local pushNotification broadcast. The static counters and
 * strings are shared across the process and overwritten on each push, and onNewToken separately
 * stores the token.
 */
package com.fenrevan.android.mename.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import foreground.AppForegroundChecker;

import app.util2.Logger;

import me.leolin.shortcutbadger.ShortcutBadger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Service to handle the FireBase Notifications
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "MyFirebaseMessagingService";
    /**
     * Total unread count; updateBadgeCount reloads it from MyPrefs and adds one, and
     * showNotification then reads it for the badge, the notification number and the intent.
     */
    public static int notificationCount = 0;
    /**
     * Per-type unread counters, each mirroring its key below in MyPrefs.
     */
    public static int workFlowApprovalCount = 0;
    public static int workFlowRecommendationCount = 0;
    public static int businessTripApprovalCount = 0;
    public static int vacationResumptionCount = 0;
    public static int businessTripResumptionCount = 0;
    public static int announcementsCount = 0;
    public static int votesCount = 0;
    public static int tibbiCount = 0;
    public static int greetingsCount = 0;
    /**
     * Keys in the MyPrefs file; renaming any of them orphans counts already stored under the old
     * name.
     */
    public static String countKey = "count";
    public static String countWorkFlowApprovalKey = "countWorkFlowApproval";
    public static String countWorkFlowRecommendationKey = "countWorkFlowRecomendation";
    public static String countBusinessTripApprovalKey = "countBusinessTripApproval";
    public static String countVacationResumptionKey = "countVacationResumption";
    public static String countBusinessTripResumptionKey = "countBusinessTripResumption";
    public static String countAnnouncementsKey = "countAnnouncements";
    public static String countVotesKey = "countVotes";
    public static String countTibbiKey = "countTibbi";
    public static String countGreetingsKey = "countGreetings";
    /**
     * Last wf_serial received; it keeps its value across pushes that lack the key.
     */
    public static String workFlowSerial = "";
    /**
     * Set by showNotification only when the total is exactly 1.
     */
    public static String lastFragment = "";
    /**
     * Channel id given to the notification builder; it starts empty and keeps the previous push's
     * value when a push has no sound key.
     */
    public static String notificationSound = "";
    public static String lastMessage = "";
    public static String msgBody = "";


    /**
     * Update the unreceived notification number by one
     */
    public static void updateBadgeCount(Context context, String message, String fragment) {
        // An empty code and codes -1 and -2 are not counted, so they change neither the badge nor
        // any stored count.
        if (fragment.isEmpty() || fragment.equals("-1") || fragment.equals("-2")) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The total is read back from preferences each time, e.g. a stored 4 becomes 5 and is
        // shown on the badge. Each per-type count is read back from preferences the same way.
        notificationCount = prefs.getInt(countKey, 0) + 1;

        // put the total count in SharedPreferences
        editor.putInt(countKey, notificationCount);
        // Set the number of all unreceived notifications on the badge
        try {
            ShortcutBadger.applyCount(context, notificationCount);
            Logger.debug("Number of Notification", notificationCount + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Count the notification per type
        try {
            // Each code from 1 to 9 has its own counter; any other accepted code raises only the
            // total.
            if (fragment.equals("1")) {
                workFlowApprovalCount = prefs.getInt(countWorkFlowApprovalKey, 0) + 1;
                editor.putInt(countWorkFlowApprovalKey, workFlowApprovalCount);
            } else if (fragment.equals("7")) {
                workFlowRecommendationCount = prefs.getInt(countWorkFlowRecommendationKey, 0) + 1;
                editor.putInt(countWorkFlowRecommendationKey, workFlowRecommendationCount);
            } else if (fragment.equals("2")) {
                businessTripApprovalCount = prefs.getInt(countBusinessTripApprovalKey, 0) + 1;
                editor.putInt(countBusinessTripApprovalKey, businessTripApprovalCount);
            } else if (fragment.equals("3")) {
                vacationResumptionCount = prefs.getInt(countVacationResumptionKey, 0) + 1;
                editor.putInt(countVacationResumptionKey, vacationResumptionCount);
            } else if (fragment.equals("4")) {
                businessTripResumptionCount = prefs.getInt(countBusinessTripResumptionKey, 0) + 1;
                editor.putInt(countBusinessTripResumptionKey, businessTripResumptionCount);
            } else if (fragment.equals("5")) {
                announcementsCount = prefs.getInt(countAnnouncementsKey, 0) + 1;
                editor.putInt(countAnnouncementsKey, announcementsCount);
            } else if (fragment.equals("6")) {
                votesCount = prefs.getInt(countVotesKey, 0) + 1;
                editor.putInt(countVotesKey, votesCount);
            } else if (fragment.equals("8")) {
                tibbiCount = prefs.getInt(countTibbiKey, 0) + 1;
                editor.putInt(countTibbiKey, tibbiCount);
            } else if (fragment.equals("9")) {
                greetingsCount = prefs.getInt(countGreetingsKey, 0) + 1;
                editor.putInt(countGreetingsKey, greetingsCount);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // One apply writes the total and the per-type count together; the badge was already set
        // from the new total before this.
        editor.apply();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.warning(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.warning(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Notification-only messages are just logged; only a data payload reaches
            // handlePushData.
            Logger.warning(TAG, "Data Payload: " + remoteMessage.getData().toString());
            handlePushData(remoteMessage.getData());

        }
    }

    /**
     * Stores the refreshed Firebase Cloud Messaging token.
     *
     * @param token The Firebase Cloud Messaging's refresh token.
     */
    @Override
    public void onNewToken(String token) {
        Logger.info(TAG, "Refreshed token received");
        Context c = getApplicationContext();
        // The token is saved as regId in ah_firebase, replacing any earlier one.
        SharedPreferences settings = c.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("regId", token);

        editor.apply();
    }

    /**
     * Builds and posts the notification for one push. It reads the total from notificationCount,
     * so updateBadgeCount has to run first for the number to include this push.
     */
    public final void showNotification(String message, String title, String image, String fragment) {
        lastMessage = message;
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.info("", "count count :::: " + notificationCount);
        Logger.info("", "fragment fragment :::: " + fragment);
        SharedPreferences sharedPrefs = getSharedPreferences("CommonPrefs",
                MODE_PRIVATE);

        // The stored tone name is lowercased and given .ogg, so a stored Bell becomes bell.ogg,
        // which is then matched against the channel ids.
        String soundChannelId = sharedPrefs.getString(
                "notficationtonename",
                getString(R.string.none)).toLowerCase();
        soundChannelId += ".ogg";
        NotificationCompat.Builder noti = new NotificationCompat.Builder(this, notificationSound);

        Intent intent = new Intent(this, BaseActivityHome.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("fromNotify", "yes");
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("image", image);
        if (fragment.equals("9")) {
            intent.putExtra("Code", fragment);
        }
        // Codes -1, -2 and 9 always carry their code; other codes carry it only when this is the
        // sole unread notification, and otherwise an empty fragment is sent.
        if (fragment.equals("-1") || fragment.equals("-2") || fragment.equals("9")) {
            intent.putExtra("fragment", fragment);
        } else {
            if (notificationCount == 1) {
                intent.putExtra("fragment", fragment);
                lastFragment = fragment;
            } else {
                intent.putExtra("fragment", "");
            }
        }
        noti.setSmallIcon(R.drawable.ic_launcher);
        noti.setWhen(when);
        noti.setContentTitle((fragment.equals("9") ? title : getString(R.string.app_name)));
        noti.setContentText(message);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap opens with the latest push's data.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        noti.setContentIntent(contentIntent);
        noti.setAutoCancel(true);
        noti.setNumber(notificationCount);

        // Set the number of all unreceived notifications on the badge
        ShortcutBadger.applyCount(this, notificationCount);

        // register sound channel id into system NotificationManager
        String[] channelArrays = getResources().getStringArray(
                R.array.arrchanelid);
        // binarySearch finds the name reliably only if arrchanelid is sorted in String order; a
        // negative result means no match, and then no channel is created or set.
        int position = Arrays.binarySearch(channelArrays, soundChannelId);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && position >= 0) {
            // The channel's id and name are both the tone file name; on API 26 and up its sound
            // comes from the channel rather than the builder.
            NotificationChannel mChannel = new NotificationChannel(channelArrays[position], soundChannelId, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
            noti.setChannelId(channelArrays[position]);
        }
        // Below API 26 there are no channels, so a chosen tone is played directly from res/raw by
        // its lowercased name and the builder's own sound is cleared.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O && !sharedPrefs.getString("notficationtonename", getString(R.string.none)).equalsIgnoreCase(getString(R.string.none))) {
            // getIdentifier returns 0 when no raw resource has that name.
            int id = getResources().getIdentifier(sharedPrefs.getString("notficationtonename", getString(R.string.none)).toLowerCase(), "raw", getApplicationContext().getPackageName());
            Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + id);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
            r.play();
            noti.setSound(null);
        }


        // Id 0 for every push makes each new notification replace the previous one; setNumber
        // above carries the count instead.
        mNotificationManager.notify(0, noti.build());

        try {

            boolean valueofVibrate = sharedPrefs.getBoolean("valueofVibrate",
                    false);
            if (valueofVibrate) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }
            ShortcutBadger.applyCount(this, notificationCount);
        } catch (Exception e) {
            Logger.debug("printStackTrace", "");
            e.printStackTrace();
        }
    }

    public final void handlePushData(Map map) {
        Logger.warning(TAG, "push map: " + map.toString());
        try {
            String message, fragment;
            // The message falls back to body, then to the default text, when msg is missing or
            // empty. A non-string value throws ClassCastException, which the outer catch logs, and
            // that ends the push.
            message = (String) map.getOrDefault("msg", "");
            if (message.isEmpty()) {
                //Load the msg if returned as body
                message = (String) map.getOrDefault("body", "MenaMe Plus");
            }
            // Code drives both counting and navigation; the title is read from wf_serial and the
            // image from the fragment key, each with its default.
            fragment = (String) map.getOrDefault("Code", "");
            String title = (String) map.getOrDefault("wf_serial", "MenaMe Plus");
            String image = (String) map.getOrDefault("fragment", "");


            // Every code except -1 is stored as fragment_name, using the raw map value, which is
            // null when Code is absent, unlike the defaulted local.
            if (!fragment.equals("-1")) {
                SharedPreferences shaf = getSharedPreferences("notificationopen", MODE_PRIVATE);
                SharedPreferences.Editor editor = shaf.edit();
                editor.putString("fragment_name", (String) map.get("Code"));
                editor.apply();
            }

            Logger.debug(TAG, "message: " + message);
            Logger.warning(TAG, "fragment: " + fragment);
            if (map.get("wf_serial") != null) {
                workFlowSerial = (String) map.get("wf_serial");

            }

            Logger.debug(TAG, "Code" + fragment);
            Logger.debug(TAG, "wf_serial" + title);
            // The sound changes only when the key is present, so a later notification may reuse an
            // earlier push's channel id.
            if (map.get("sound") != null) {
                notificationSound = (String) map.get("sound");
            }

            // Both branches count the push first, so showNotification sees the updated total.
            if (AppForegroundChecker.isRunningInForeground(getApplicationContext(), getApplicationContext().getPackageName())) {
                Logger.debug(TAG, "RunningInForeground");
                updateBadgeCount(getApplicationContext(), message, fragment);
                Intent pushNotification = new Intent("pushNotification");

                Bundle b = new Bundle();
                // Every payload entry becomes a string extra, so receivers of the broadcast see
                // the same keys as the push.
                Set set = map.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) iterator.next();
                    b.putString((String) mentry.getKey(), (String) mentry.getValue());
                }
                SharedPreferences sharedPrefs = getSharedPreferences("CommonPrefs",
                        MODE_PRIVATE);
                try {
                    Logger.debug("notficationtonename", sharedPrefs
                            .getString("notficationtonename",
                                    getString(R.string.none)).toLowerCase());
                    // In the foreground a notification is posted only for a chosen tone other than
                    // none; otherwise the app hears of the push only through the broadcast.
                    if (!sharedPrefs.getString("notficationtonename", getString(R.string.none)).equalsIgnoreCase(getString(R.string.none))) {
                        showNotification(message, title, image, fragment);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean valueofVibrate = sharedPrefs.getBoolean("valueofVibrate",
                        false);
                if (valueofVibrate) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                }

                pushNotification.replaceExtras(b);

                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            } else {
                Logger.debug(TAG, "  RunningInBackground");

                updateBadgeCount(getApplicationContext(), message, fragment);
                showNotification(message, title, image, fragment);
                Bundle b = new Bundle();
                Set set = map.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry mentry = (Map.Entry) iterator.next();
                    b.putString((String) mentry.getKey(), (String) mentry.getValue());
                }
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.replaceExtras(b);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            }


        } catch (Exception e) {
            // A failure stops handling after the steps already done, so the badge may be counted
            // while no broadcast is sent.
            Logger.warning(TAG, "Exception: " + e.getMessage());
        }
    }

}
