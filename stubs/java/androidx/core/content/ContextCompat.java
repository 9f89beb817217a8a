/*
 * No fallback below API 23, unlike androidx.
 */
package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for androidx.core's ContextCompat (an AAR on Google Maven only), with the one member
 * the app calls. On API 23+ it is the platform call.
 */
public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
