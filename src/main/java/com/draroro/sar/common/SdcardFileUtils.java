/*
 * Reads, writes and deletes small text files relative to a base directory, by default the external
 * storage root. readFile returns only the first line and writeFile replaces the whole content;
 * both log failures and return null or false instead of throwing. The External variants fix the
 * base to the storage root and do not use their Context argument.
 */
package com.draroro.sar.common;

import android.content.Context;
import android.os.Environment;

import app.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SdcardFileUtils {

    /**
     * A missing file is a no-op, and any exception during delete is swallowed.
     */
    public static void deleteSdcardFile(Context context, String fileName) {
        final File scrFile = new File(Environment.getExternalStorageDirectory(), fileName);
        try {
            if (scrFile.exists()) {
                scrFile.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the file is missing, cannot be read, or is empty, since readLine gives
     * null at end of stream.
     */
    public static String readFile(File basePath, String fileName) {

        final File scrFile = new File(basePath, fileName);
        if (!scrFile.exists()) {
            return null;
        }

        String result = null;
        try {
            FileReader fileReader = new FileReader(scrFile);
            BufferedReader reader = new BufferedReader(fileReader);
            // 只读取第一行
            String line = reader.readLine();
            reader.close();
            result = line;
        } catch (Exception e) {
            Logger.error("SdcardFileUtils", "read failed");
            e.printStackTrace();
        }

        return result;
    }

    public static boolean writeFile(File basePath, String fileName, String data) {
        boolean result = false;
        final File scrFile = new File(basePath, fileName);
        // A failed create is only logged; the FileWriter below then decides the result.
        if (!scrFile.exists()) {
            try {
                scrFile.createNewFile();
            } catch (IOException e) {
                Logger.error("SdcardFileUtils", "create failed");
                e.printStackTrace();
            }
        }
        FileWriter fileWriter = null;
        try {
            // Without append mode the file is truncated, so afterward it holds only data.
            fileWriter = new FileWriter(scrFile);
            fileWriter.write(data);
            fileWriter.close();
            result = true;
        } catch (IOException e) {
            Logger.error("SdcardFileUtils", "write failed");
            e.printStackTrace();
        }
        return result;
    }

    public static String readExternalFile(Context context, String fileName) {
        return readFile(Environment.getExternalStorageDirectory(), fileName);
    }

    public static boolean writeExternalFile(Context context, String fileName, String data) {
        return writeFile(Environment.getExternalStorageDirectory(), fileName, data);
    }
}
