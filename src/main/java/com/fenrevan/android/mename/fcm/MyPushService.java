/*
 * Receives push data messages, counts them in shared preferences, shows a single app notification
 * and passes the data on to the running UI. onMessageReceived hands a non-empty data map to
 * handleMessageData, which reads its fields and stores the "Code" value. It then calls recordCount
 * to raise the stored total and a category counter, followed by showNotification and a local
 * "pushNotification" broadcast; in the foreground the notification is shown only when a tone is
 * chosen. The public static counters, keys and strings are shared by every instance, and
 * recordCount runs before showNotification because the latter reads notificationCount. onNewToken
 * stores each new push token.
 */
package com.fenrevan.android.mename.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import app.util2.Logger;

import me.leolin.shortcutbadger.ShortcutBadger;

import foreground.AppForegroundChecker;

public class MyPushService extends HmsMessageService {
    /**
     * Text of the last notification, written by showNotification through its instance reference.
     */
    public static String message = "";
    /**
     * Running total of counted notifications. recordCount sets it to the stored value plus one,
     * and showNotification uses it for the badge, for the notification number and to decide
     * whether a fragment code goes into the tap intent.
     */
    public static int notificationCount = 0;
    /**
     * Each Count field pairs with the Key field after it: the key names an int in the MyPrefs
     * preferences, and recordCount sets the field to the stored value plus one when that category
     * arrives.
     */
    public static int workFlowApprovalCount = 0;
    public static String workFlowApprovalKey = "countWorkFlowApproval";
    public static int workFlowRecommendationCount = 0;
    public static String workFlowRecommendationKey = "countWorkFlowRecomendation";
    public static int businessTripApprovalCount = 0;

    public static String businessTripApprovalKey = "countBusinessTripApproval";
    public static int vacationResumptionCount = 0;
    public static String vacationResumptionKey = "countVacationResumption";
    public static int businessTripResumptionCount = 0;
    public static String businessTripResumptionKey = "countBusinessTripResumption";
    public static int announcementCount = 0;
    public static String announcementKey = "countAnnouncements";
    public static int voteCount = 0;
    public static String voteKey = "countVotes";
    public static int tibbiCount = 0;
    public static String tibbiKey = "countTibbi";
    public static int greetingCount = 0;
    public static String greetingKey = "countGreetings";
    /**
     * Set by showNotification only when a routable fragment code arrives while notificationCount
     * is 1.
     */
    public static String fragmentName = "";
    /**
     * Latest wf_serial from a message; it stays unchanged when a message has none.
     */
    public static String wfSerial = "";
    /**
     * Latest "sound" value from a message; showNotification passes it to the builder as its
     * channel id.
     */
    public static String soundName = "";

    /**
     * Raises the stored total and, by fragment code, one category counter; for example, code "5"
     * with 2 stored announcements writes 3. Codes "", "-1" and "-2" count nothing, the message
     * argument is not read, and a null fragment throws.
     */
    public static void recordCount(Context context, String message, String $fragment) {
        if (!$fragment.isEmpty() && !$fragment.equals("-1") && !$fragment.equals("-2")) {


            SharedPreferences prefs = context.getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE);


            SharedPreferences.Editor editor = prefs.edit();

            // The count is read from preferences rather than from the static field, so it survives
            // process restarts; a stored 4 becomes 5 and the launcher badge shows 5.
            notificationCount = prefs.getInt(MyFirebaseMessagingService.countKey, 0);
            notificationCount++;
            // Put the new count for key
            editor.putInt(MyFirebaseMessagingService.countKey, notificationCount);

            // Badge errors are printed and ignored so that the counters are still saved below.
            try {
                ShortcutBadger.applyCount(context, notificationCount);
                Logger.debug("Number of Notification", "" + notificationCount);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Codes outside "1" to "9" raise only the total.
            try {

                // Category counters are re-read from preferences, like the total above, and the
                // in-memory static field is updated to match.
                if ($fragment.equals("1")) {
                    editor.putInt(workFlowApprovalKey, workFlowApprovalCount = prefs.getInt(workFlowApprovalKey, 0) + 1);
                } else if ($fragment.equals("7")) {
                    editor.putInt(workFlowRecommendationKey, workFlowRecommendationCount = prefs.getInt(workFlowRecommendationKey, 0) + 1);
                } else if ($fragment.equals("2")) {
                    editor.putInt(businessTripApprovalKey, businessTripApprovalCount = prefs.getInt(businessTripApprovalKey, 0) + 1);
                } else if ($fragment.equals("3")) {
                    editor.putInt(vacationResumptionKey, vacationResumptionCount = prefs.getInt(vacationResumptionKey, 0) + 1);
                } else if ($fragment.equals("4")) {
                    editor.putInt(businessTripResumptionKey, businessTripResumptionCount = prefs.getInt(businessTripResumptionKey, 0) + 1);
                } else if ($fragment.equals("5")) {
                    editor.putInt(announcementKey, announcementCount = prefs.getInt(announcementKey, 0) + 1);
                } else if ($fragment.equals("6")) {
                    editor.putInt(voteKey, voteCount = prefs.getInt(voteKey, 0) + 1);
                } else if ($fragment.equals("8")) {
                    editor.putInt(tibbiKey, tibbiCount = prefs.getInt(tibbiKey, 0) + 1);
                } else if ($fragment.equals("9")) {
                    editor.putInt(greetingKey, greetingCount = prefs.getInt(greetingKey, 0) + 1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A single apply writes the total and the category counter together, asynchronously.
            editor.apply();

        }
    }

    /**
     * Builds and posts the app's single notification under id 0, so each call replaces the
     * previous one. Code "9" uses the given title; every other code uses the app name.
     */
    public final void showNotification(String message, String title, String image, String fragment) {
        this.message = message;

        PendingIntent mIntent;
        long when = System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        Logger.info("", "count count :::: " + notificationCount);
        Logger.info("", "fragment fragment :::: " + fragment);

        SharedPreferences prefs = getSharedPreferences("CommonPrefs",
                MODE_PRIVATE);
        // The chosen tone name, lowercased with ".ogg" appended, is the key later searched in the
        // channel id array; a stored "Chime" gives "chime.ogg".
        String sound = prefs.getString("notficationtonename",
                getString(R.string.none)).toLowerCase() + ".ogg";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, soundName);
        int icon = R.drawable.ic_launcher;
        Intent notificationIntent = new Intent(this, BaseActivityHome.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("fromNotify", "yes");
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("image", image);

        // Codes "-1", "-2" and "9" always go into the intent. Any other code goes in only for the
        // first counted notification: code "3" with notificationCount 1 sets the "fragment" extra
        // and fragmentName to "3", while with a count of 2 the extra is empty.
        if(!(fragment.equals("-1") || fragment.equals("-2") || fragment.equals("9"))){
            if (notificationCount == 1) {
                notificationIntent.putExtra("fragment", fragment);
                fragmentName = fragment;

            } else {
                notificationIntent.putExtra("fragment", "");
            }
        }else{
            notificationIntent.putExtra("fragment", fragment);

        }
        mBuilder.setSmallIcon(icon);

        mBuilder.setWhen(when);

        mBuilder.setContentTitle(fragment.equals("9") ? title : getString(R.string.app_name));
        mBuilder.setContentText(message);


        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the newest ones. FLAG_IMMUTABLE stops other apps filling in
        // the intent.
        mIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(mIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setNumber(notificationCount);
        ShortcutBadger.applyCount(MyPushService.this, notificationCount);

        Resources res = getResources();
        String[] arrchanelid = res.getStringArray(R.array.arrchanelid);
        // Arrays.binarySearch needs arrchanelid to be sorted. A tone that is not in the array
        // gives a negative index, so no channel is created or set.
        int indxeOfSound = Arrays.binarySearch(arrchanelid,
                sound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && indxeOfSound >= 0) {
            // From Android 8 the sound belongs to the channel, which is named after the tone file
            // and has high importance.
            NotificationChannel channel = new NotificationChannel(
                    arrchanelid[indxeOfSound], sound, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId(arrchanelid[indxeOfSound]);
        }
        // Before Android 8, a chosen tone is played directly from res/raw, looked up by the
        // lowercased tone name, and the notification itself is left silent.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O
                && !prefs
                .getString("notficationtonename",
                        getString(R.string.none))
                .equalsIgnoreCase(getString(R.string.none))) {

            int sound1 = getResources().getIdentifier(prefs
                    .getString("notficationtonename",
                            getString(R.string.none))
                    .toLowerCase(), "raw", getApplicationContext().getPackageName());
            Uri soundUri = Uri.parse("android.resource://"
                    + getApplicationContext().getPackageName() + "/"
                    + sound1);
            Ringtone r = RingtoneManager.getRingtone(
                    getApplicationContext(), soundUri);
            r.play();
            mBuilder.setSound(null);

        }
        mNotificationManager.notify(0, mBuilder.build());
        try {

            // Vibration and the second badge update run after the notification is posted, and any
            // error in them is only logged.
            if (prefs.getBoolean("valueofVibrate", false)) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(500);
                }
            }
            ShortcutBadger.applyCount(MyPushService.this, notificationCount);
        } catch (Exception e) {

            Logger.debug("printStackTrace", "");
            e.printStackTrace();
        }


    }

    /**
     * Reads a push data map whose values are strings. "msg" falls back to "body" and then to a
     * fixed text; "Code" is passed as the fragment code, "wf_serial" as the notification title and
     * "fragment" as the image extra. Any exception is logged and the message is dropped.
     */
    public final void handleMessageData(Map message) {
        Logger.warning("PushDemoLog", "push map: " + message.toString());
        try {

            String messageText = (String) message.getOrDefault("msg", "");
            if (messageText.isEmpty()) messageText = (String) message.getOrDefault("body", "Examplesoft App");
            String title = (String) message.getOrDefault("Code", "");
            String wfSerial = (String) message.getOrDefault("wf_serial", "Examplesoft App");
            String image = (String) message.getOrDefault("fragment", "");
            // The Code value is kept under "fragment_name" unless it is "-1"; when Code is
            // missing, null is stored.
            if (!title.equals("-1")) {
                SharedPreferences mPrefs = getSharedPreferences("notificationopen", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.putString("fragment_name", (String) message.get("Code"));
                mEditor.apply();
            }

            Logger.debug("PushDemoLog", "message: " + messageText);
            Logger.warning("PushDemoLog", "fragment: " + title);

            // The static copies change only when their key is present, so an earlier value
            // survives messages without it.
            if (message.get("wf_serial") != null) {
                MyPushService.wfSerial = (String) message.get("wf_serial");
            }

            Logger.debug("PushDemoLog", "Code" + title);

            Logger.debug("PushDemoLog", "wf_serial" + wfSerial);


            if (message.get("sound") != null) {
                MyPushService.soundName = (String) message.get("sound");
            }
            // In the foreground, the notification appears only when the tone preference is not
            // "none". The local broadcast is sent in both branches.
            if (AppForegroundChecker.isRunningInForeground(getApplicationContext(), getApplicationContext().getPackageName())) {
                Logger.debug("PushDemoLog", "RunningInForeground");
                recordCount(getApplicationContext(), messageText, title);


                Bundle extras = new Bundle();
                // Every map entry is copied as a string extra, and these replace any extras the
                // broadcast intent had.
                for (Map.Entry entry : (Set<Map.Entry>) message.entrySet()) {
                    extras.putString((String) entry.getKey(), (String) entry.getValue());
                }
                SharedPreferences prefs = getSharedPreferences("CommonPrefs",
                        MODE_PRIVATE);
                try {
                    Logger.debug("notficationtonename", prefs.getString("notficationtonename", getString(R.string.none)).toLowerCase());
                    if (!prefs.getString("notficationtonename",
                            getString(R.string.none)).equalsIgnoreCase(getString(R.string.none))) {

                        showNotification(messageText, wfSerial, image, title);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This vibration is separate from the one inside showNotification.
                if (prefs.getBoolean("valueofVibrate", false)) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(500);

                }

                Intent intent1 = new Intent("pushNotification");

                // put items from notification into intent
                intent1.replaceExtras(extras);

                // broadcast the intent to the activity
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);


            } else {
                // In the background the notification is always shown, whatever the tone
                // preference.
                Logger.debug("PushDemoLog", "  RunningInBackground");

                recordCount(getApplicationContext(), messageText, title);


                showNotification(messageText, wfSerial, image, title);

                Bundle extras = new Bundle();
                for (Map.Entry entry : (Set<Map.Entry>) message.entrySet()) {
                    extras.putString((String) entry.getKey(), (String) entry.getValue());
                }

                // create the intent
                Intent intent1 = new Intent("pushNotification");

                // put items from notification into intent
                intent1.replaceExtras(extras);

                // broadcast the intent to the activity
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
            }

        } catch (Exception e) {
            Logger.warning("PushDemoLog", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.warning("PushDemoLog", "From: " + message.getFrom());

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Logger.warning("PushDemoLog", "Notification Body: " + message.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (message.getDataOfMap().size() > 0) {
            Logger.warning("PushDemoLog", "Data Payload: " + message.getDataOfMap().toString());
            handleMessageData(message.getDataOfMap());
        }
    }

    @Override
    public void onNewToken(String s) {
        Logger.info("PushDemoLog", "Refreshed token: " + s);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                "ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regId", s);

        editor.apply();


    }
}
