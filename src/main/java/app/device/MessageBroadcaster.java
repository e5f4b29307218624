package app.device;

import android.content.Context;
import android.content.Intent;

public abstract class MessageBroadcaster {



    /**
     * Sends the text under the "message" extra; only this app's receivers registered for this
     * exact action string get it.
     */
    public static void broadcastMessage(Context c, String message) {

        // Build Intent with the display-message action
        Intent intent = new Intent("com.androidhive.pushnotifications.DISPLAY_MESSAGE");
        intent.putExtra("message", message);
        intent.setPackage(c.getPackageName());

        // Send Intent
        c.sendBroadcast(intent);
    }

}
