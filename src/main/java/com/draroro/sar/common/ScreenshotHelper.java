/*
 * Captures the screen and saves images to external storage. On Android O and later,
 * takeScreenshotWithService sets screenshotState to 1, sends ScreenshotService a snapshot intent
 * and polls until setLatestScreenshot stores the frame and sets the state to 2; the frame then
 * goes to the callback. Earlier versions use ScreenShotUtils.captureBlocking. The service must
 * first be started by onScreenshotPermissionResult with the grant from
 * requestScreenshotPermission. requestScreenshot queues captures on one background HandlerThread,
 * and captureScreenshot crops and writes each frame through saveScreenshot and saveBitmap.
 */
package com.draroro.sar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.draroro.sar.ScreenshotService;

import app.context.ScriptContext;
import app.util.ScreenShotUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotHelper {

    /**
     * Values used here are 0 idle, 1 capture requested, 2 frame ready, and -1 from
     * resetScreenshotState.
     */
    public static volatile int screenshotState = 0;
    public static volatile Bitmap latestScreenshot;
    /**
     * Request code passed to startActivityForResult for the capture grant.
     */
    public static final int REQUEST_SCREENSHOT = 1001;

    /**
     * Asks the user for the capture grant; the activity hands the result on to
     * onScreenshotPermissionResult.
     */
    public static void requestScreenshotPermission(Activity activity) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
    }

    public static void onScreenshotPermissionResult(int resultCode, Intent data) {
        AppLogger.info("ScreenshotHelper", "requestFinished:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            // Below O no service is started; takeScreenshot then takes the ScreenShotUtils path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Intent serviceIntent = new Intent(AppInfoUtils.getAppContext(), ScreenshotService.class);
                serviceIntent.setAction("RecordService:Start");
                serviceIntent.putExtra("RecordService:Extra:ResultData", data);
                AppInfoUtils.getAppContext().startForegroundService(serviceIntent);
                AppLogger.info("ScreenshotHelper", "start screenshot background service");
            }
        }
    }

    /**
     * An empty dir falls back to "scriptapp"; dir "shots" and filename "a.png" give "<external
     * root>/shots/a.png", with the directory created if missing.
     */
    public static String getScreenshotPath(String dir, String filename) {
        String imgPath = null;
        if (StringUtils.isEmpty(dir)) {
            dir = "scriptapp";
        }
        imgPath = String.format("%s/%s", Environment.getExternalStorageDirectory().getPath(), dir);
        File file = new File(imgPath);
        if (!file.exists()) { //若此目录不存在，则创建之
            file.mkdirs();
        }

        imgPath = imgPath + "/" + filename;
        return imgPath;
    }

    public static void saveScreenshot(String dir, String filename, Bitmap srcBitmap, int x, int y, int width, int height, int quality, int format) {

        String imgPath = getScreenshotPath(dir, filename);

        // Crops only when width and height are both positive; the rectangle must lie inside the
        // source, or createBitmap throws.
        if (width > 0 && height > 0) {
            Bitmap cropped = Bitmap.createBitmap(srcBitmap, x, y, width, height);
            saveBitmap(cropped, imgPath, quality, format);
        } else {
            saveBitmap(srcBitmap, imgPath, quality, format);
        }
    }

    public static void saveBitmap(Bitmap srcBitmap, String fileName, int quality, int format) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            // The extension decides first, ".jpg" as JPEG and ".png" as PNG; other names use
            // format 1 for PNG and 2 for JPEG, and any other format leaves the file that was just
            // opened empty. PNG ignores quality.
            if (fileName.endsWith(".jpg")) {
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } else if (fileName.endsWith(".png")) {
                srcBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } else if (format == 1) {
                srcBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            } else if (format == 2) {
                srcBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.error("ScreenshotHelper", "failed: save bitmap：" + fileName + " e:" + e);
        }
    }

    public static volatile HandlerThread screenshotThread = null;
    public static volatile Handler screenshotHandler = null;

    public static interface ScreenshotCallback {
        void onScreenshot(Bitmap bitmap);
    }

    /**
     * The thread and handler are made on first use; each request is queued as message 100 and
     * served one at a time with the 3000 ms default timeout and no ScriptContext.
     */
    static public void requestScreenshot(ScreenshotCallback callback) {
        if (screenshotThread == null) {
            screenshotThread = new HandlerThread("screenshot");
            screenshotThread.start();
            screenshotHandler = new Handler(screenshotThread.getLooper(), new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    takeScreenshotDefault(null, (ScreenshotCallback) msg.obj);
                    return false;
                }
            });
        }
        Message msg = screenshotHandler.obtainMessage(100, callback);
        screenshotHandler.sendMessage(msg);
    }


    /**
     * Setting state 2 ends the polling loop in takeScreenshotWithService.
     */
    public static void setLatestScreenshot(Bitmap bitmap) {
        latestScreenshot = bitmap;
        screenshotState = 2;
    }

    /**
     * Synchronized on the class, so only one capture through this method runs at a time.
     */
    static public synchronized boolean takeScreenshot(ScriptContext sc, ScreenshotCallback callback, int timeout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return takeScreenshotWithService(sc, callback, timeout);
        } else {
            return ScreenShotUtils.captureBlocking(callback, timeout);
        }
    }

    public static boolean takeScreenshotWithService(ScriptContext sc, ScreenshotCallback callback, int timeout) {
        boolean result = false;
        // Another capture running: wait for it to end rather than return without a frame.
        long waitStart = System.currentTimeMillis();
        while (1 == screenshotState && (System.currentTimeMillis() - waitStart) < timeout) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // If the wait ran out with state still 1, no capture is made and false is returned.
        if (1 != screenshotState) {
            Context context = (Activity) AppInfoUtils.getAppContext();
            // Up to three attempts; after one succeeds or sc is cancelled, the rest do nothing.
            for (int tryIndex = 0; tryIndex < 3; tryIndex++) {
                if (!result
                        && (sc == null || !sc.isCancelled())
                ) {
                    AppLogger.info("ScreenshotHelper", "开始截图 tryIndex:" + tryIndex);

                    long s = System.currentTimeMillis();

                    screenshotState = 1; // 请求截图

                    final Intent serviceIntent = new Intent(context, ScreenshotService.class);
                    serviceIntent.setAction("RecordService:Snapshot");
                    context.startService(serviceIntent);

                    long start = System.currentTimeMillis();
                    // Polls every 20 ms until the state leaves 1, the timeout passes or sc is
                    // cancelled; with 3000 ms that is about 150 polls per attempt.
                    while (screenshotState == 1 && (System.currentTimeMillis() - start) < timeout) {
                        try {
                            if (sc != null && sc.isCancelled()) {
                                break;
                            } else {
                                Thread.sleep(20);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AppLogger.info("ScreenshotHelper", "截图完成时间:" + (System.currentTimeMillis() - s));

                    if (screenshotState == 2) {
                        if (callback != null) {
                            callback.onScreenshot(latestScreenshot);
                        }
                        result = true;
                    } else {
                        try {
                            // A failed attempt pauses 200 ms before the next try; an interrupt
                            // here escapes as a RuntimeException.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        AppLogger.debug("ScreenshotHelper", "截图失败 state:" + screenshotState);
                    }
                    AppLogger.info("ScreenshotHelper", "处理时间:" + (System.currentTimeMillis() - s));

                }
            }

            // Back to idle after all attempts so the next capture does not wait; latestScreenshot
            // keeps the last frame.
            screenshotState = 0;
        } else {
            AppLogger.debug("ScreenshotHelper", "正在处理中....:" + screenshotState);
        }
        return result;
    }

    static public void stopScreenshotService() {
        Context context = (Activity) AppInfoUtils.getAppContext();
        final Intent serviceIntent = new Intent(context, ScreenshotService.class);
        serviceIntent.setAction("RecordService:Stop");
        context.startService(serviceIntent);
    }

    /**
     * The file is written inside the callback, on the capturing thread, before this returns
     * whether a frame was captured.
     */
    static public boolean captureScreenshot(ScriptContext sc, String filename, String dir, int x, int y, int width, int height, int quality, int format) {
        return takeScreenshotDefault(sc, new ScreenshotCallback() {
            @Override
            public void onScreenshot(Bitmap bitmap) {
                saveScreenshot(dir, filename, bitmap, x, y, width, height, quality, format);
            }
        });
    }

    /**
     * -1 is neither 1 nor 2, so a running poll stops and that attempt counts as failed.
     */
    public static void resetScreenshotState() {
        screenshotState = -1;
    }

    public static boolean takeScreenshotDefault(ScriptContext sc, ScreenshotCallback callback) {
        return takeScreenshot(sc, callback, 3000);
    }
}
