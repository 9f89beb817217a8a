/*
 * No handling below API 23, unlike androidx.
 */
package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat (an AAR on Google Maven only), with the one member
 * the app calls. On API 23+ it is the platform call.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
