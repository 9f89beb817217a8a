package app.action;

import android.content.pm.PackageManager;

import com.draroro.sar.common.AppInfoUtils;

import app.util.StringUtils;

/**
 * The apps installed on the device, by package.
 */
public class LaunchApp {

    /**
     * The app's name as the launcher shows it; "" when no app has that package.
     */
    public static String getAppLabel(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        PackageManager pm = AppInfoUtils.getAppContext().getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
