/*
 * Script console behind one lazily created instance. Each call joins its arguments with spaces,
 * logs the line at the matching Logger level and hands it to write with a fixed level number.
 * setOfflineLogFile opens the file and sets the threshold, and write appends every line at or
 * above it. writer and fileLevel are shared by all script threads and guarded by the instance
 * lock.
 */
package com.draroro.sar.robot.jsengine.var.object;

import java.io.FileWriter;
import java.io.IOException;

import app.scripting.JsFunction;
import app.util.Logger;

/**
 * Script console: log/info/warn/error print a line to the log and, once an offline log file is
 * set, append it to that file too when its level (log 0, info 1, warn 2, error 3) is at least the
 * file's level.
 */
public class Console {
    private static volatile Console sThis;

    private FileWriter writer;
    /**
     * Minimum level written to the file; the default 0 lets every level through once a file is
     * set.
     */
    private int fileLevel;

    public static Console getInstance() {
        if (sThis == null) {
            synchronized (Console.class) {
                if (sThis == null) {
                    sThis = new Console();
                }
            }
        }
        return sThis;
    }

    private Console() {
    }

    public void log(Object[] args) {
        String line = join(args);
        // log and info both go to Logger.info; only the level number passed to write tells them
        // apart.
        Logger.info("console", line);
        write(0, line);
    }

    public void info(Object[] args) {
        String line = join(args);
        Logger.info("console", line);
        write(1, line);
    }

    public void warn(Object[] args) {
        String line = join(args);
        Logger.warning("console", line);
        write(2, line);
    }

    public void error(Object[] args) {
        String line = join(args);
        Logger.error("console", line);
        write(3, line);
    }

    /**
     * Points the offline log at fileName (relative names are taken from external storage).
     */
    public synchronized void setOfflineLogFile(String fileName, boolean append, int level) {
        // Any earlier file is closed first, so only one writer is open at a time. If opening
        // fails, no file remains, lines go only to the log, and the previous threshold is kept.
        close();
        try {
            writer = new FileWriter(JsFunction.resolvePath(fileName), append);
            fileLevel = level;
        } catch (IOException e) {
            Logger.error("console", "offline log file failed:" + fileName + " " + e);
        }
    }

    private synchronized void write(int level, String line) {
        if (writer != null && level >= fileLevel) {
            try {
                writer.write(line);
                writer.write("\n");
                // Each line is flushed as soon as it is written, so the file is complete up to the
                // last call.
                writer.flush();
            } catch (IOException e) {
                Logger.error("console", "offline log write failed:" + e);
            }
        }
    }

    private void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
            writer = null;
        }
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        // A null args array gives an empty line, and null elements print as "null".
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
