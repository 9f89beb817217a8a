/*
 * Loads classes from a plugin archive. The archive path comes from the constructor argument: an
 * "asset:" prefix copies the asset into the private plugin_cache directory, a relative name is
 * resolved under external storage, and an absolute path is used as is. The archive's .so entries
 * matching Build.CPU_ABI are extracted into a private pluginlib directory. A DexClassLoader is
 * then built over the archive with that directory as its native library path, and newObject
 * instantiates classes through it. Extraction skips an entry when its zip timestamp equals the one
 * recorded for that entry name in shared preferences. The static sNativeLibDir is set by
 * copyPluginSoLib before any SoCopyTask reads it.
 */
package com.draroro.sar.robot.jsengine.var.object.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Plugin {
    private static final String TAG = "Plugin";
    public static final String CPU_ARMEABI = "armeabi";
    public static final String CPU_MIPS = "mips";
    public static final String CPU_X86 = "x86";
    private ExecutorService mSoExecutor = Executors.newCachedThreadPool();
    private DexClassLoader dexClassLoader;
    /**
     * Directory holding the extracted libraries, passed to DexClassLoader as its library search
     * path.
     */
    private String mNativeLibDir;

    public Plugin(String pkgName) {
        String pkgFile = "";
        if(pkgName.startsWith("asset:")){
            pkgFile = pkgName.substring("asset:".length());
            File filePc = AppInfoUtils.getAppContext().getDir("plugin_cache", Context.MODE_PRIVATE);//缓存插件
            if (!filePc.exists()) {
                filePc.mkdirs();
            }
            String path = filePc.getAbsolutePath();
            pkgFile = copyFileFromAssetsToExternalStorage(AppInfoUtils.getAppContext(), pkgFile, path + "/" + pkgFile);
        } else if(!pkgName.startsWith("/")){
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            // For example, "plugins/a.apk" becomes "<external storage root>/plugins/a.apk".
            pkgFile = path + "/" + pkgName;
        }else{
            pkgFile = pkgName;
        }
        File file = new File(pkgFile);
        File filePlugin = AppInfoUtils.getAppContext().getDir("pluginlib", Context.MODE_PRIVATE);//extract so file
        mNativeLibDir = filePlugin.getAbsolutePath();
        // Directory where DexClassLoader writes its optimized dex output.
        File optimizeDir = AppInfoUtils.getAppContext().getDir("cache_plugin", Context.MODE_PRIVATE);//optimize plugin dex output seat
        // Runs before the loader is created so the native libraries already sit in mNativeLibDir.
        copyPluginSoLib(AppInfoUtils.getAppContext(), pkgFile, mNativeLibDir);
        dexClassLoader = new DexClassLoader(file.getAbsolutePath(), optimizeDir.getAbsolutePath(), mNativeLibDir, AppInfoUtils.getAppContext().getClassLoader());
    }


    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] temp = new byte[1024];
        while (true) {
            int len = inputStream.read(temp);
            if (len == -1) {
                return;
            }
            outputStream.write(temp, 0, len);
        }
    }

    /**
     * Returns "" without copying when write permission is not granted, requesting it only when the
     * context is an Activity. An IOException is printed and the target path is still returned.
     */
    private String copyFileFromAssetsToExternalStorage(Context context, String assetsFile, String filename) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            return "";
        }
        AssetManager assetManager = context.getAssets();
        try {
            InputStream inputStream = assetManager.open(assetsFile);
            File file = new File(filename);
            OutputStream outputStream = new FileOutputStream(file);
            copyFile(inputStream, outputStream);
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Reads the timestamp recorded for a zip entry name, or 0 if none was recorded.
     */
    public static long getSoLastModifiedTime(Context context, String soName) {
        return context.getSharedPreferences("aznfz_plugin", Context.MODE_MULTI_PROCESS).getLong(soName, 0L);
    }

    /**
     * apply writes asynchronously, so the value is visible in memory at once but reaches disk
     * later.
     */
    public static void setSoLastModifiedTime(Context context, String soName, long lastModifiedTime) {
        context.getSharedPreferences("aznfz_plugin", Context.MODE_MULTI_PROCESS).edit().putLong(soName, lastModifiedTime).apply();
    }

    /**
     * Copies one zip entry into sNativeLibDir under its base name, then records the entry's
     * timestamp. copyPluginSoLib calls run directly, so the ZipFile is still open while the copy
     * runs.
     */
    public class SoCopyTask implements Runnable {
        public Context context;
        public ZipEntry entry;
        public ZipFile zipFile;
        public long lastModified;
        public String fileName;

        public SoCopyTask(Context context, ZipFile zipFile, ZipEntry entry, long lastModified) {
            this.zipFile = zipFile;
            this.context = context;
            this.entry = entry;
            // For example, entry "lib/x86/libfoo.so" gives file name "libfoo.so".
            this.fileName = getFileName(entry.getName());
            this.lastModified = lastModified;
        }

        /**
         * Closes both streams when done; returns without doing anything if either is null.
         */
        public void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
            if (inputStream == null || outputStream == null) {
                return;
            }
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            // The buffer is sized to what the stream reports as available, so a small entry may be
            // read in one pass.
            int size = getBufferSize(bis);
            byte[] buffer = new byte[size];
            while (true) {
                int read = bis.read(buffer, 0, size);
                if (read == -1) {
                    break;
                }
                bos.write(buffer, 0, read);
            }
            bos.flush();
            bos.close();
            bis.close();
        }

        public final String getFileName(String name) {
            return name.substring(name.lastIndexOf("/") + 1);
        }

        public final void copyToNativeLibDir() throws IOException {
            // Uses the static directory, so the file lands wherever the last copyPluginSoLib call
            // pointed.
            copyStream(this.zipFile.getInputStream(this.entry), new FileOutputStream(new File(sNativeLibDir, this.fileName)));
        }

        @Override
        public void run() {
            try {
                copyToNativeLibDir();
                setSoLastModifiedTime(this.context, this.entry.getName(), this.lastModified);
                AppLogger.debug(TAG, "copy so lib success: " + this.entry.getName());
            } catch (Exception e) {
                AppLogger.error(TAG, "copy so lib failed: " + e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Returns 0 for a null stream, and 1024 when available() reports zero or less.
         */
        public final int getBufferSize(InputStream inputStream) throws IOException {
            if (inputStream == null) {
                return 0;
            }
            int size = inputStream.available();
            if (size <= 0) {
                return 1024;
            }
            return size;
        }
    }

    /**
     * Shared by all Plugin instances and overwritten on every copyPluginSoLib call.
     */
    private static String sNativeLibDir = "";

    /**
     * Walks every file entry of the archive at pkgPath and extracts changed .so libraries into
     * libPath, timing the whole pass for the log.
     */
    public void copyPluginSoLib(Context context, String pkgPath, String libPath) {
        sNativeLibDir = libPath;
        long copyStartTime = System.currentTimeMillis();
        AppLogger.debug(TAG, "### 正在拷贝资源中...");
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(pkgPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                if (!zipEntry.isDirectory()) {
                    String name = zipEntry.getName();
                    //获取插件包中匹配当前CPU架构的.so库
                    if (name.endsWith(".so") && name.contains(Build.CPU_ABI)) {
                        long lastModified = zipEntry.getTime();
                        if (lastModified == getSoLastModifiedTime(context, name)) {
                            AppLogger.debug(TAG, "skip copying, the so lib is exist and not change: " + name);
                        } else {
                            // Runs on the calling thread, one entry after another.
                            new SoCopyTask(context, zipFile, zipEntry, lastModified).run();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null){
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLogger.debug(TAG, "### copy so time : " + (System.currentTimeMillis() - copyStartTime) + " ms");
    }

    /**
     * Loads the class by fully qualified name and calls its no-argument constructor. Any failure
     * is printed and yields JsNull.
     */
    public Object newObject(String clsName) {
        Class cls;
        try {
            cls = dexClassLoader.loadClass(clsName);
            if (cls != null) {
                return cls.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return JsNull.getInstance();
    }
}
