/*
 * Builder gathers the activity, the package (the activity's own unless set), the alias to enable
 * and a copy of those to disable; setNow disables every listed alias first, then enables the
 * active one.
 */
package in.myinnos.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppIconNameChanger library, which no registry here serves. It switches the
 * launcher entry: the named activity (alias) is enabled and the others are disabled, through the
 * PackageManager.
 */
public class AppIconNameChanger {

    public final Activity activity;
    public final String packageName;
    public final String activeName;
    public final List<String> disableNames;

    AppIconNameChanger(Activity activity, String packageName, String activeName, List<String> disableNames) {
        this.activity = activity;
        this.packageName = packageName;
        this.activeName = activeName;
        this.disableNames = disableNames;
    }

    /** Switches the launcher entry now. */
    public void setNow() {
        PackageManager pm = activity.getPackageManager();
        for (String name : disableNames) {
            pm.setComponentEnabledSetting(new ComponentName(packageName, name),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        pm.setComponentEnabledSetting(new ComponentName(packageName, activeName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public static class Builder {

        public final Activity activity;
        public String activeName;
        public List<String> disableNames = new ArrayList<>();
        public String packageName;

        public Builder(Activity activity) {
            this.activity = activity;
            this.packageName = activity.getPackageName();
        }

        public Builder activeName(String activeName) {
            this.activeName = activeName;
            return this;
        }

        public Builder disableNames(List<String> disableNames) {
            this.disableNames = new ArrayList<>(disableNames);
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public AppIconNameChanger build() {
            return new AppIconNameChanger(activity, packageName, activeName, disableNames);
        }
    }
}
