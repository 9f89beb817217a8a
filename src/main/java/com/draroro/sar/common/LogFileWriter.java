/*
 * Appends log lines to text files under scriptapp/logs on external storage, each named by the
 * second it was opened, and starts a new file every 50 lines. writeLine opens a file lazily
 * through createLogFile, flushes after each line, and after the 50th line closes and drops the
 * shared writer.
 */
package com.draroro.sar.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFileWriter {

    public static FileWriter writer = null;
    public static int writeCount = 0;

    /**
     * Returns null when the file cannot be opened; writeLine then skips that line and tries again
     * on its next call.
     */
    public static FileWriter createLogFile() {
        FileWriter writer = null;
        String dir = String.format("%s/scriptapp/logs", Environment.getExternalStorageDirectory().getPath());
        File logDir = new File(dir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
        String logFilePath = String.format("%s/%s.txt", dir, simpleDateFormat.format(new Date(System.currentTimeMillis())));
        File file = new File(logFilePath);
        try {
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer;
    }

    public static void writeLine(String log) {
        if (writer == null) {
            writer = createLogFile();
        }
        if (writer != null) {
            try {
                writer.write(log);
                // Lines end with a carriage return only.
                writer.write("\r");
                writer.flush();
                writeCount++;
                if (writeCount >= 50) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (writeCount >= 50) {
                writeCount = 0;
                writer = null;
            }
        }
    }
}
