/*
 * Buffers numbered, timestamped log lines in memory and uploads them in batches to the server
 * every five seconds. log appends to logBuffer and may mirror the line to LogFileWriter; start and
 * reset ask the server to reset its logs and schedule a Timer that calls uploadLogs. uploadLogs
 * copies the buffer under the class lock and marks an upload in flight. On success it removes as
 * many lines from the head as were sent, so lines added in the meantime wait for the next batch.
 * The buffer, the uploading flag and pendingUploadCount are shared by logging threads, the Timer
 * thread and the HTTP callbacks.
 */
package com.draroro.sar.common;

import android.content.Context;
import android.text.TextUtils;

import com.draroro.sar.SAR;

import app.context.ScriptContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Timer;

import org.json.JSONObject;

public class RemoteLogger {

    /**
     * Guarded by the RemoteLogger.class lock; the head holds the oldest line.
     */
    public static LinkedList<String> logBuffer = new LinkedList<>();
    /**
     * Runs from 0 to 2000 and then restarts: after 2000 is used it becomes 2001 and is reset to 0.
     */
    public static volatile int sequenceNumber = 0;
    public static volatile boolean uploading = false;
    /**
     * Size of the batch in flight; the success handler removes exactly this many head entries.
     */
    public static volatile int pendingUploadCount = 0;

    public static volatile Timer uploadTimer = null;

    public static void log(String log) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        // The number is read before the lock is taken, so two threads logging at once can print
        // the same number.
        String text = String.format("%d %s %s", sequenceNumber, date, log);
        if (HttpUtils.log2File) {
            String localText = String.format("%s %s", date, log);
            LogFileWriter.writeLine(localText);
        }
        synchronized (RemoteLogger.class) {
            logBuffer.add(text);
            sequenceNumber++;
            if (sequenceNumber > 2000) {
                sequenceNumber = 0;
            }
            // Trims to the newest 500 lines only while no upload is in flight, because removing
            // head entries during one would make the success handler drop unsent lines; with 503
            // lines the three oldest go.
            if (logBuffer.size() > 500 && uploading == false) {
                int n = logBuffer.size() - 500;
                for (int i = 0; i < n; i++) {
                    logBuffer.remove(0);
                }
            }
        }
    }

    /**
     * The old timer is cancelled first so only one upload loop runs, and uploading is cleared so a
     * batch left over from before cannot block new ones; the reset request's result is ignored.
     */
    public static void reset(Context context) {
        if (RemoteLogger.uploadTimer != null) {
            RemoteLogger.uploadTimer.cancel();
        }
        try {
            JSONObject postObject = new JSONObject();
            new SmartHttpRequest().sendJson("/mobile/resetLogs", postObject, new HttpUtils.ResponseCallback() {
                @Override
                public void onSuccess(ScriptContext ctx, Object data) {
                }

                @Override
                public void onError(ScriptContext sc, int d, Object o) {
                }
            });
        } catch (Exception e) {
            AppLogger.error("ProdLogger", "reset failed:" + e);
            e.printStackTrace();
        }
        synchronized (RemoteLogger.class) {
            uploading = false;
        }

        RemoteLogger.uploadTimer = new java.util.Timer();
        // The first run is immediate, then every 5000 ms.
        RemoteLogger.uploadTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                RemoteLogger.runUploadTask();
            }
        }, 0, 5*1000);
    }

    public static void cancelUploadTimer() {
        if (RemoteLogger.uploadTimer != null) {
            RemoteLogger.uploadTimer.cancel();
            RemoteLogger.uploadTimer = null;
        }
    }

    public static void uploadLogs() {
        // The unlocked check is a quick exit; the flag is checked again under the lock before a
        // batch is taken.
        if (!uploading) {
            SAR sar = SAR.getInstance();
            int state = sar.getOnlineState();
            // Uploads only when the SAR online state is 1; otherwise lines pile up, capped at 500
            // by log.
            if (state == 1) {
                StringBuilder stringBuilder = new StringBuilder();
                synchronized (RemoteLogger.class) {
                    if (!uploading) {
                        pendingUploadCount = logBuffer.size();
                        if (pendingUploadCount > 0) {
                            uploading = true;
                            for (int i = 0; i < pendingUploadCount; i++) {
                                String text = logBuffer.get(i);
                                if (text != null) {
                                    stringBuilder.append(text);
                                    // Every line, including the last, is followed by "@#".
                                    stringBuilder.append("@#");
                                }
                            }
                        }
                    }
                }

                String str = stringBuilder.toString();
                if (!TextUtils.isEmpty(str)) {
                    JSONObject postObject = new JSONObject();
                    Context context = AppInfoUtils.getAppContext();
                    if (context != null) {
                        try {
                            postObject.put("msg", str);
                            new SmartHttpRequest().sendJson("/mobile/uploadLogsPlus", postObject, new HttpUtils.ResponseCallback() {
                                @Override
                                public void onSuccess(ScriptContext ctx, Object data) {
                                    synchronized (RemoteLogger.class) {
                                        // If reset cleared the flag while this request was in
                                        // flight, nothing is removed.
                                        if (isUploading()) {
                                            for (int i = 0; i < getPendingUploadCount(); i++) {
                                                if (getLogBuffer().size() > 0) {
                                                    getLogBuffer().remove(0);
                                                }
                                            }
                                        }
                                        setUploading(false);
                                    }
                                }

                                @Override
                                public void onError(ScriptContext sc, int d, Object o) {
                                    // On error the lines stay buffered and go out again in the
                                    // next batch.
                                    setUploading(false);
                                }
                            });
                        } catch (Exception e) {
                            AppLogger.error("ProdLogger", "upload log failed:" + e);
                            e.printStackTrace();
                            uploading = false;
                        }
                    } else {
                        // No request was sent, so the flag is cleared here for the next timer run.
                        RemoteLogger.uploading = false;
                    }
                } else {
                    // Nothing to send, so the flag is cleared here as well.
                    RemoteLogger.uploading = false;
                }
            }
        }
    }

    public static void runUploadTask() {
        uploadLogs();
    }

    public static boolean isUploading() {
        return uploading;
    }

    public static boolean setUploading(boolean uploading) {
        RemoteLogger.uploading = uploading;
        return uploading;
    }

    public static int getPendingUploadCount() {
        return pendingUploadCount;
    }

    public static LinkedList getLogBuffer() {
        return logBuffer;
    }

    public static void start(Context context)
    {
        reset(context);
    }

}
