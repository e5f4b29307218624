package com.google.firebase.perf.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for Firebase Performance's URL connection wrapper. There is no performance backend
 * here: the connection is handed back as it is and the request is written to the log.
 */
public final class FirebasePerfUrlConnection {

    public static final String TAG = "FirebasePerf";

    private FirebasePerfUrlConnection() {
    }

    /** Returns the given connection (an URLConnection) unchanged, logging its URL. */
    public static Object instrument(Object connection) {
        if (connection instanceof URLConnection) {
            Log.d(TAG, "request " + ((URLConnection) connection).getURL());
        }
        return connection;
    }

    /** Opens the URL's stream, logging the URL and how long opening it took. */
    public static InputStream openStream(URL url) throws IOException {
        long start = System.currentTimeMillis();
        InputStream stream = url.openStream();
        Log.d(TAG, "stream " + url + " opened in " + (System.currentTimeMillis() - start) + " ms");
        return stream;
    }
}
