/*
 * Sends tagged log messages to RemoteLogger when HttpUtils.isProdMode is true, filtered by the
 * shared logLevel; otherwise every message goes to logging.Logger with a "---logger---:" prefix
 * and no level check. On the remote path each line is formatted as "level tag message" before it
 * is handed on.
 */
package com.draroro.sar.common;

import app.util.Logger;

public class AppLogger {

    /**
     * Volatile so a level set on one thread is seen by logging calls on others; the default 3 lets
     * error, warning and debug through remotely, but not info.
     */
    public static volatile int logLevel = 3;

    /**
     * Keeps this class's threshold and app.util.Logger's level on the same number.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
        Logger.setLevel(level);
    }
    
    public static int getLogLevel() {
        return logLevel;
    }

    static public void error(String tag, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 1) {
                String str = String.format("error %s %s", tag, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.error(tag, "---logger---:" + message);
        }
    }

    static public void warning(String tag, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 2) {
                String str = String.format("warning %s %s", tag, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.warn(tag, "---logger---:" + message);
        }
    }

    static public void info(String tag, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            // Info needs level 4 while debug needs 3, so at level 3 remote info lines are dropped
            // and debug lines are sent.
            if (logLevel >= 4) {
                String str = String.format("info %s %s", tag, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.debug(tag, "---logger---:" + message);
        }
    }

    static public void debug(String tag, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 3) {
                String str = String.format("debug %s %s", tag, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.debug(tag, "---logger---:" + message);
        }
    }
}
