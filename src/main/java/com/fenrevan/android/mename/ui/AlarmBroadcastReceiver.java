/*
 * Shows a reminder notification when an alarm broadcast carries an "AlertMessage" extra. onReceive
 * picks a random id and passes the text, with the reminder string as title, to
 * showAlarmNotification. That method builds a high-priority notification with the default sound on
 * the "NotificationID" channel, which opens BaseActivityHome with two widget flags set.
 */
package com.fenrevan.android.mename.ui;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenrevan.android.mename.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Posts one notification under notificationId. The same id is the PendingIntent request code,
     * so a later call with that id replaces both.
     */
    public static void showAlarmNotification(Context context, String title, String messageBody, int notificationId) {
        Intent notificationIntent = new Intent(context, BaseActivityHome.class);
        notificationIntent.putExtra("isFromWidget", true);
        notificationIntent.putExtra("isFromRalsaVelWidget", true);
        // A new action on each call keeps each intent distinct, so the pending intents of
        // different reminders do not merge.
        notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT drops an earlier PendingIntent with the same request code before
        // creating the new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "NotificationID";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.white))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelDescription = "NotificationID";
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Service", "service called");
        Date today = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        String dateFominalize = sdf.format(today);
        //Check if the passed extras isn't null and contains the desired key.
        if (intent.getExtras() != null) {
            // Broadcasts without the AlertMessage extra show nothing.
            if (intent.hasExtra("AlertMessage")) {
                String message = intent.getStringExtra("AlertMessage");
                // Gives an id from 1 to 1000 so that several reminders can be shown at once; when
                // two draws are equal, the newer reminder replaces the older.
                int notificationId=(int)((Math.random()*1000) + 1);
                showAlarmNotification(context,context.getString(R.string.reminder),message,notificationId);
            }
        }
    }
}
