/*
 * Four static methods, one per level. Each passes tag and message straight to the matching
 * android.util.Log call, with no filtering or formatting.
 */
package logging;

import android.util.Log;

/**
 * Console logger: writes to the Android log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
