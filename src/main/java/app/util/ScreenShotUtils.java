/*
 * Keeps one screen capture source in a volatile static, so every thread sees the latest one start
 * opened. Frames are handed out from it until stop drops it.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.draroro.sar.common.ScreenshotHelper;

/**
 * Holds the screen capture that the grant opens and takes frames from it.
 */
public class ScreenShotUtils {
    private static volatile ScreenFrameSource source;

    public static void start(Context context, Intent grant) {
        source = ScreenFrameSource.open(context, grant);
    }

    /**
     * The latest frame, or null when no capture is open.
     */
    public static Bitmap capture() {
        // Read once into a local, so a concurrent stop cannot null the field between the check and
        // the call.
        ScreenFrameSource s = source;
        return s == null ? null : s.acquireLatestFrame();
    }

    public static void stop() {
        source = null;
    }

    /**
     * Below Android 8 the frame is taken here, without the foreground service; the callback runs
     * before this returns.
     */
    public static boolean captureBlocking(ScreenshotHelper.ScreenshotCallback callback, int timeout) {
        // Without an open capture or a frame, the callback is not called and false is returned.
        Bitmap bitmap = capture();
        if (bitmap == null) {
            return false;
        }
        if (callback != null) {
            callback.onScreenshot(bitmap);
        }
        return true;
    }
}
