/*
 * Decides whether the app should refuse to run on this device. isBlocked is true when either
 * isRooted or isEmulator is true. Both read only static Build fields and the file system, so they
 * keep no state between calls and can be called in any order.
 */
package security;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * The splash screen's device check: a rooted device or an emulator is blocked.
 */
public class DeviceSecurityChecker {

    /** Where a su binary lives on a rooted device. */
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su", "/system/app/Superuser.apk"
    };

    public final Context context;

    public DeviceSecurityChecker(Context context) {
        this.context = context;
    }

    public boolean isBlocked() {
        return isRooted() || isEmulator();
    }

    /**
     * Returns true on the first hit. Build tags that contain "test-keys" are one hit, and any
     * SU_PATHS entry that exists on disk is another. It returns false only after every path has
     * been checked.
     */
    public boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmulator() {
        // String.valueOf turns a null Build field into the text "null", so the string tests below
        // never throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        // Any single marker is enough, except for the brand/device pair, where both must start
        // with "generic".
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu");
    }
}
