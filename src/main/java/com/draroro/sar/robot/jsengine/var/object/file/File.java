/*
 * Wraps a script-supplied path as a file handle that can read, write, append, list and delete,
 * either on the device filesystem or read-only inside the app's bundled assets. The constructor
 * normalises the path once and flags asset paths. Every method then branches on that flag: reads
 * open assets through the app context's AssetManager, while writes and appends refuse them. Errors
 * are logged and reported as false, null, an empty string or -1 rather than thrown.
 */
package com.draroro.sar.robot.jsengine.var.object.file;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.StringUtils;

public class File {

    /**
     * After construction this is either an absolute filesystem path or, when isAsset is set, a
     * path relative to the assets root.
     */
    private String path;
    private boolean isAsset = false;

    /**
     * For example, "asset:sounds/a.mp3" becomes the asset path "sounds/a.mp3" once the
     * six-character prefix is dropped; "logs/x.txt" becomes the external storage directory plus
     * "/logs/x.txt"; "/data/x" is kept as is. A null path throws.
     */
    public File(String path) {
        this.path = path;
        if (!path.startsWith("/")) {
            if (this.path.startsWith("asset:")) {
                isAsset = true;
                this.path = this.path.substring(6);
            } else { // relative paths resolve against external storage
                this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.path;
            }
        }
    }

    /**
     * Creates the missing parent directories of filepath, so "/sdcard/a/b.txt" yields "/sdcard/a";
     * a path with no slash, or only a leading one, is skipped because index is not above zero.
     */
    private void mkdirs(String filepath) {
        int index = filepath.lastIndexOf("/");
        if (index > 0) {
            String path = filepath.substring(0, index);
            java.io.File file = new java.io.File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * Overwrites the file with raw bytes after creating its parent folders; it refuses assets, an
     * empty path or null data.
     */
    private boolean write(byte[] data) {
        if (isAsset || !StringUtils.isNotEmpty(path) || data == null) {
            return false;
        }
        try {
            mkdirs(path);
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(data);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean append(Object data) {
        return append(data, "utf-8");
    }

    /**
     * Get the time the media store added the file in milliseconds,
     * falling back to the file's last-modified time.
     */
    public long getCreateTime() {
        java.io.File file = new java.io.File(path);
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = new String[] {
                MediaStore.Files.FileColumns.DATE_ADDED
        };

        String selection = MediaStore.Files.FileColumns.DATA + " = ?";
        String[] selectionArgs = new String[] {
                file.getAbsolutePath()
        };

        try (Cursor cursor = AppInfoUtils.getAppContext().getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED);
                // DATE_ADDED is stored in seconds, so it is scaled by 1000 to milliseconds, the
                // unit lastModified uses.
                return cursor.getLong(columnIndex) * 1000L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used when the media store has no matching row or the query fails; java.io.File returns 0
        // here for a missing file.
        return file.lastModified();

    }

    public long getModifyTime() {
        java.io.File file = new java.io.File(path);
        if (file.exists()) {
            return file.lastModified();
        }
        // -1 marks a missing file here, unlike getCreateTime, which falls back to 0.
        return -1;
    }

    /**
     * Assets are never reported as directories or files because they do not live on the
     * filesystem.
     */
    public boolean isDir() {
        if (!isAsset) {
            return new java.io.File(path).isDirectory();
        }
        return false;
    }

    public boolean isFile() {
        if (!isAsset) {
            return new java.io.File(path).isFile();
        }
        return false;
    }

    /**
     * Children are wrapped with absolute paths, so the constructor keeps them unchanged; when path
     * is not a listable directory, listFiles gives null and the array stays empty.
     */
    public JSArray listFiles() {
        JSArray fileList = new JSArray();

        java.io.File file = new java.io.File(path);
        java.io.File[] files = file.listFiles();

        if (files != null) {
            for (java.io.File f : files) {
                fileList.push(new File(f.getAbsolutePath()));
            }
        }

        return fileList;
    }

    public String read() {
        return read("utf-8");
    }

    /**
     * Returns the whole content as bytes from either source, or null on an empty path or any read
     * failure.
     */
    public byte[] readBytes() {
        if (!StringUtils.isNotEmpty(path)) {
            return null;
        }
        try {
            InputStream inputStream = null;
            if (isAsset) {
                inputStream = AppInfoUtils.getAppContext().getAssets().open(path);
            } else {
                inputStream = new FileInputStream(path);
            }
            // The buffer is sized by available() and filled with a single read call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the text form of data, encoded in charset, after creating parent folders; null or
     * empty text, an empty charset or an asset path returns false.
     */
    public boolean append(Object data, String charset) {
        if (data == null) {
            return false;
        }
        String str = data.toString();
        if (isAsset || !StringUtils.isNotEmpty(path)
                || !StringUtils.isNotEmpty(str) || !StringUtils.isNotEmpty(charset)) {
            return false;
        }
        try {
            mkdirs(path);
            // Passing true appends instead of truncating, and try-with-resources closes the stream
            // even when the write fails.
            try (FileOutputStream outputStream = new FileOutputStream(path, true)){
                byte[] buffer = str.getBytes(charset);
                outputStream.write(buffer);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Decodes the content with charset; it returns "" when the path or charset is empty or reading
     * fails, so an error and an empty file look the same.
     */
    public String read(String charset) {
        String data = "";
        if (!StringUtils.isNotEmpty(path) || !StringUtils.isNotEmpty(charset)) {
            return data;
        }
        try {
            InputStream inputStream = null;
            if (isAsset) {
                inputStream = AppInfoUtils.getAppContext().getAssets().open(path);
            } else {
                inputStream = new FileInputStream(path);
            }
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            data = new String(buffer, charset);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Byte arrays are written unchanged; anything else is written as its toString text in UTF-8.
     */
    public boolean write(Object data) {
        if (data instanceof byte[]) {
            return this.write((byte[]) data);
        }
        return write(data, "utf-8");
    }

    /**
     * Replaces the file's contents with data.toString() encoded in charset; an unsupported charset
     * throws inside the try and returns false.
     */
    public boolean write(Object data, String charset) {
        if (data == null) {
            return false;
        }
        String str = data.toString();
        if (isAsset || !StringUtils.isNotEmpty(path)
                || !StringUtils.isNotEmpty(str) || !StringUtils.isNotEmpty(charset)) {
            return false;
        }
        try {
            mkdirs(path);
            FileOutputStream outputStream = new FileOutputStream(path);
            byte[] buffer = str.getBytes(charset);
            outputStream.write(buffer);
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean exists() {
        return new java.io.File(path).exists();
    }

    public String getPath() {
        return this.path;
    }

    public java.io.File getRawFile() {
        return new java.io.File(this.path);
    }

    /**
     * java.io.File.delete removes only files and empty directories and returns false otherwise.
     */
    public boolean remove() {
        return new java.io.File(this.path).delete();
    }
}
