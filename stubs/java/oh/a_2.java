package oh;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an app-icon switcher library, kept under its shrunk names (a_2 and its builder
 * a_3) since its own are unknown. It switches the launcher entry: the named activity (alias) is
 * enabled and the others are disabled, through the PackageManager.
 */
public class a_2 {

    public final Activity activity;
    public final String packageName;
    public final String activeName;
    public final List<String> disableNames;

    a_2(Activity activity, String packageName, String activeName, List<String> disableNames) {
        this.activity = activity;
        this.packageName = packageName;
        this.activeName = activeName;
        this.disableNames = disableNames;
    }

    /** Switches the launcher entry now. */
    public void a() {
        PackageManager pm = activity.getPackageManager();
        for (String name : disableNames) {
            pm.setComponentEnabledSetting(new ComponentName(packageName, name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        pm.setComponentEnabledSetting(new ComponentName(packageName, activeName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /** Builder: b(active name), d(names to disable), e(package name), c() builds. */
    public static class a_3 {

        public final Activity activity;
        public String activeName;
        public List<String> disableNames = new ArrayList<>();
        public String packageName;

        public a_3(Activity activity) {
            this.activity = activity;
            this.packageName = activity.getPackageName();
        }

        public a_3 b(String activeName) {
            this.activeName = activeName;
            return this;
        }

        public a_3 d(List<String> disableNames) {
            this.disableNames = new ArrayList<>(disableNames);
            return this;
        }

        public a_3 e(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public a_2 c() {
            return new a_2(activity, packageName, activeName, disableNames);
        }
    }
}
