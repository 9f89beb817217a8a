package com.draroro.sar.common;

import app.util.Logger;

public class AppLogger {

    public static volatile int logLevel = 3;

    public static void setLogLevel(int level) {
        logLevel = level;
        Logger.setLevel(level);
    }
    
    public static int getLogLevel() {
        return logLevel;
    }

    static public void error(String user, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 1) {
                String str = String.format("error %s %s", user, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.error(user, "---logger---:" + message);
        }
    }

    static public void warning(String user, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 2) {
                String str = String.format("warning %s %s", user, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.warn(user, "---logger---:" + message);
        }
    }

    static public void info(String user, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 4) {
                String str = String.format("info %s %s", user, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.debug(user, "---logger---:" + message);
        }
    }

    static public void debug(String user, String message) {
        boolean isProdMode = HttpUtils.isProdMode();
        if (isProdMode) {
            if (logLevel >= 3) {
                String str = String.format("debug %s %s", user, message);
                RemoteLogger.log(str);
            }
        } else {
            logging.Logger.debug(user, "---logger---:" + message);
        }
    }
}
