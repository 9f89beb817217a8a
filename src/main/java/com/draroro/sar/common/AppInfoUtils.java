package com.draroro.sar.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.draroro.sar.SAR;

/**
 * App-wide state: the application context and the login session.
 */
public class AppInfoUtils {

    public static volatile Context appContext;
    public static volatile String token = "";

    public static void init(Context context) {
        appContext = context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static int getScreenShortSide() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenLongSide() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Forces the app's screen to an ActivityInfo.SCREEN_ORIENTATION_* value.
     */
    public static void setOrientationOverride(final int orientation) {
        if (appContext instanceof Activity) {
            final Activity activity = (Activity) appContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setRequestedOrientation(orientation);
                }
            });
        }
    }

    /**
     * This app's name as the launcher shows it.
     */
    public static String getCurrentAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String t) {
        token = t;
    }

    /** The login's session: the account, the device's name, and what the server lets it show. */
    public static volatile String channel = "";
    public static volatile String deviceId = "";
    public static volatile String userId = "";
    public static volatile String wx = "";
    public static volatile boolean debugMode = false;
    /** The login's "uiScriptName": the script whose UI functions the float buttons call. */
    public static volatile String sessionKey = "";

    /**
     * A screen of the app has been shown (messages can be shown to the user).
     */
    public static boolean isReady() {
        return appContext != null;
    }

    public static void setChannel(String c) {
        channel = c;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setWx(String w) {
        wx = w;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    /**
     * The login's devState: 0 puts the device in prod mode (its log goes to the server), else
     * takes it out.
     */
    public static void checkOnline(boolean prod, Context context) {
        if (HttpUtils.isProdMode() != prod) {
            SAR.toggleProdMode(context);
        }
    }
}
