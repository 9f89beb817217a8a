package com.draroro.sar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.FileDownloader;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.common.LoginUtils;
import com.draroro.sar.common.RemoteLogger;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.common.SmartHttpRequest;
import com.draroro.sar.robot.RobotService;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.js.FunctionSentence;
import app.ui.UiMaker;
import app.util.ExtraDataStore;
import app.util.StringUtils;

import java.io.File;
import java.io.FileWriter;

import net.garrobex.ConnectionStarter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's controller singleton: run state, listeners and the link between the app and the
 * script engine.
 */
public class SAR {

    public static volatile SAR instance;

    /** 1 when the link to the control server is up. */
    public volatile int onlineState = 0;
    public volatile MessageListener messageListener;

    public interface MessageListener {
        void onMessage(Object[] args);
    }

    public interface StateListener {
        void onExceptionStateChange(int state);

        void onSyncStateChange(boolean state);

        void onOnlineStateChange(int state);

        void onDevStateChange(int state);

        void onVersionChange(String version, boolean hasNew);
    }

    public interface InstallListener {
        void onInstallStart(String title);

        void onInstallProgress(String title, int percent);

        void onInstallSuccess(String title);

        void onInstallFailed(String title);

        void onInstallCancel();

        void onInstallDismiss();
    }

    public interface DoLogoutListener {
        void onLogoutRequest();
    }

    /**
     * Told when a script task starts or ends; screens get it through
     * MyBaseActivity.onTaskRunningChanged.
     */
    public interface TaskStateListener {
        void onTaskRunStateChange(boolean running);
    }

    /**
     * ret: above 0 started, 0 still starting, below 0 failed (-7: no such script).
     */
    public interface ExecuteScriptResultListener {
        void onExecuteScriptResult(int ret, Object data);
    }

    public interface SetDeviceNameListener {
        void onSetDeviceNameResult(boolean result);
    }

    public interface LogoutListener {
        void onLogoutResult(boolean success);
    }

    /**
     * A script callback and its arguments, handed to the script's thread (WebSocket).
     */
    public static class CallbackMessage {
        public final Object callback;
        public final Object[] args;

        public CallbackMessage(Object callback, Object[] args) {
            this.callback = callback;
            this.args = args;
        }
    }

    public static final String TAG = "SAR";

    static {
        // the native library behind Aznfz: text reading (OCR) and object detection (YoloV8)
        System.loadLibrary("aznfz");
    }

    /** The application context, set when the main screen is created. */
    public volatile Context context;
    public volatile StateListener stateListener;
    public volatile InstallListener installListener;
    public volatile DoLogoutListener doLogoutListener;
    public VolumeButtonReceiver volumeReceiver;

    /** The script task: its name, context and thread while it runs. */
    public static volatile boolean taskRunning = false;
    public volatile String runScript;
    public volatile ScriptContext runContext;
    public volatile Thread runThread;
    /** The loopers of the task's threads that wait for events of what their run left open. */
    public final java.util.Set<Looper> loopers = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static SAR getInstance() {
        if (instance == null) {
            synchronized (SAR.class) {
                if (instance == null) {
                    instance = new SAR();
                }
            }
        }
        return instance;
    }

    /**
     * A name scripts can't declare: one of the built-in objects.
     */
    public static boolean isSystemObject(String name) {
        return ScriptEngine.isSystemObject(name);
    }

    public static SharedPreferences getData(Context context) {
        return context.getSharedPreferences("sar_data", Context.MODE_PRIVATE);
    }

    /**
     * Native mode (a setting in sar_data): scripts come from the assets and the script folder and
     * the login is by card. Else the server gives the scripts and the login is by account.
     */
    public static boolean isNativeRun(Context context) {
        return getData(context).getBoolean("nativeRun", false);
    }

    /**
     * An account login has left its token.
     */
    public static boolean isLogged() {
        return StringUtils.isNotEmpty(AppInfoUtils.getToken());
    }

    public static String getUsername(Context context) {
        return getData(context).getString("username", "");
    }

    public static String getParentName(Context context) {
        return getData(context).getString("parentName", "");
    }

    public static String getDeviceName() {
        return AppInfoUtils.getDeviceId();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDefaultScriptName(Context context) {
        return getData(context).getString("defaultScript", "");
    }

    public static void setDefaultScriptName(Context context, String name) {
        getData(context).edit().putString("defaultScript", name).commit();
    }

    public static void setLogLevel(Context context, int level) {
        AppLogger.setLogLevel(level);
    }

    public static boolean getProdMode() {
        return HttpUtils.isProdMode();
    }

    /**
     * Prod mode sends the log to the server (RemoteLogger).
     */
    public static void toggleProdMode(Context context) {
        HttpUtils.prodMode = !HttpUtils.prodMode;
        if (HttpUtils.prodMode) {
            RemoteLogger.start(context);
        } else {
            RemoteLogger.cancelUploadTimer();
        }
        StateListener listener = getInstance().stateListener;
        if (listener != null) {
            listener.onDevStateChange(HttpUtils.prodMode ? 1 : 0);
        }
    }

    /**
     * Flips writing the log to a file and returns the new state.
     */
    public static boolean __toggleLog(Context context) {
        HttpUtils.log2File = !HttpUtils.log2File;
        return HttpUtils.log2File;
    }

    public static boolean isServiceRun() {
        return RobotService.instance != null;
    }

    public static Object accessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return Boolean.TRUE;
    }

    public static boolean isCustomLoginUI(Context context) {
        return context.getResources().getBoolean(R.bool.custom_login_ui);
    }

    public static boolean isTaskRunning() {
        return taskRunning;
    }

    /**
     * The main screen is created: the overlays get their context, and the volume keys are
     * listened to when enabled.
     */
    public void onCreate(Activity activity, boolean nativeRun) {
        context = activity.getApplicationContext();
        FloatLogView.getInstance(context);
        ToastHelper.getInstance(context);
        ScreenshotHelper.requestScreenshotPermission(activity);
        listenVolumeKeys(volumeEnable());
        if (!nativeRun) {
            startServer(context);
        }
    }

    /**
     * The screen is back (for example from the accessibility settings): it shows the states again.
     */
    public void onResume() {
        StateListener listener = stateListener;
        if (listener != null) {
            listener.onExceptionStateChange(isServiceRun() ? 0 : 1);
            listener.onOnlineStateChange(onlineState);
        }
    }

    public void onPause() {
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setInstallListener(InstallListener listener) {
        this.installListener = listener;
    }

    public void setDoLogoutListener(DoLogoutListener listener) {
        this.doLogoutListener = listener;
    }

    public boolean isRestartAutoRun() {
        return getData(context).getBoolean("restartAutoRun", false);
    }

    public void setRestartAutoRun(boolean enable) {
        getData(context).edit().putBoolean("restartAutoRun", enable).commit();
    }

    public boolean volumeEnable() {
        return getData(context).getBoolean("volumeEnable", false);
    }

    public void setVolumeEnable(boolean enable) {
        getData(context).edit().putBoolean("volumeEnable", enable).commit();
        listenVolumeKeys(enable);
    }

    public synchronized void listenVolumeKeys(boolean listen) {
        if (listen && volumeReceiver == null) {
            volumeReceiver = new VolumeButtonReceiver();
            context.registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        } else if (!listen && volumeReceiver != null) {
            context.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
        }
    }

    public void exeScript(String name, JSONObject extraData, boolean restart, JSArray params,
                          ExecuteScriptResultListener listener, boolean flag) {
        exeScript(name, extraData, restart, params, listener, flag, false);
    }

    /**
     * Starts the named script ("asset:x.js" from the assets, else from the script folder) as the
     * task: its main runs on a thread of its own. While a task runs, only restart starts another
     * (after stopping it). extraData goes to the device's extra data; params to main.
     */
    public synchronized void exeScript(final String name, JSONObject extraData, boolean restart, JSArray params,
                                       ExecuteScriptResultListener listener, boolean flag, boolean flag2) {
        String fetched = serverScript;
        serverScript = null;
        if (!isNativeRun(context) && !name.startsWith("asset:") && !name.equals(fetched)) {
            fetchScript(name, extraData, restart, params, listener, flag, flag2);
            return;
        }
        if (taskRunning) {
            if (!restart) {
                result(listener, -1);
                return;
            }
            reset(true);
        }
        if (ScriptEngine.loadScriptText(name) == null) {
            result(listener, -7);
            return;
        }
        if (extraData != null) {
            ExtraDataStore.saveJsonData(extraData.toString());
        }
        final Object[] args = params != null ? params.toArray() : new Object[0];
        final ScriptContext ctx = ScriptContext.obtain();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    int ret = ScriptEngine.getInstance().runEntryWithLayer(ctx, name, args);
                    AppLogger.debug(TAG, "script end:" + name + " ret:" + ret);
                    loopWhileOpen(ctx);
                } finally {
                    endTask(ctx);
                }
            }
        }, "script:" + name);
        runScript = name;
        runContext = ctx;
        runThread = thread;
        taskRunning = true;
        thread.start();
        result(listener, 1);
        taskStateChanged();
    }

    public static void result(ExecuteScriptResultListener listener, int ret) {
        if (listener != null) {
            listener.onExecuteScriptResult(ret, null);
        }
    }

    public void endTask(ScriptContext ctx) {
        synchronized (this) {
            if (runContext == ctx) {
                runScript = null;
                runContext = null;
                runThread = null;
                taskRunning = false;
                for (Looper looper : loopers) {
                    looper.quit();
                }
            }
        }
        ScriptContext.recycle(ctx);
        taskStateChanged();
    }

    /**
     * The float button and the current screen show the new run state.
     */
    public void taskStateChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FloatButtonView.getInstance(context).updateBarColor();
            }
        });
    }

    /**
     * Stops the script task: each sentence it reaches then ends it, and its threads' loopers quit;
     * forceStop also interrupts a wait it is in.
     */
    public void reset(boolean forceStop) {
        ScriptContext ctx = runContext;
        if (ctx != null) {
            ctx.setCancelled(true);
        }
        Thread thread = runThread;
        if (forceStop && thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
        for (Looper looper : loopers) {
            looper.quit();
        }
    }

    /**
     * When the run left something open (a WebSocket), this thread's looper hands it its events
     * until the task is stopped.
     */
    public void loopWhileOpen(ScriptContext ctx) {
        if (ctx.disposables.isEmpty()) {
            return;
        }
        loopers.add(Looper.myLooper());
        try {
            ScriptContext task = runContext;
            if (task != null && !task.cancelled) {
                Looper.loop();
            }
        } finally {
            loopers.remove(Looper.myLooper());
        }
    }

    /**
     * Runs a function of the task's script on a thread of its own, which it returns (no task: no
     * call, null).
     */
    public Thread exeFunction(final String function, final Object[] args) {
        final String script = runScript;
        if (script == null) {
            return null;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                ScriptContext ctx = ScriptContext.obtain();
                try {
                    ScriptEngine.getInstance().runEntryWithLayer(ctx, script, function, args != null ? args : new Object[0]);
                    loopWhileOpen(ctx);
                } finally {
                    ScriptContext.recycle(ctx);
                }
            }
        }, "function:" + function);
        thread.start();
        return thread;
    }

    /**
     * Runs a script's function in the given context, on the calling thread; args is a JSONArray
     * or JSArray. Returns what it returned. An empty function builds the script's UI (UiMaker)
     * and returns its root node.
     */
    public Object runUI(ScriptContext ctx, String script, String function, Object args) {
        Object[] values = new Object[0];
        if (args instanceof JSONArray) {
            JSONArray array = (JSONArray) args;
            values = new Object[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.opt(i);
            }
        } else if (args instanceof JSArray) {
            values = ((JSArray) args).toArray();
        }
        if (TextUtils.isEmpty(function)) {
            return UiMaker.makeUi(ctx, script, values);
        }
        int ret = ScriptEngine.getInstance().runEntryWithLayer(ctx, script, function, values);
        return ret == 1 ? ctx.getData() : null;
    }

    /**
     * A UI event: calls the script function of that name in the UI's context, on the calling
     * thread.
     */
    public Object runUIFunction(ScriptContext ctx, String function, JSArray args) {
        return ScriptEngine.getInstance().callFunctionObject(ctx, function, args != null ? args.toArray() : new Object[0]);
    }

    public Object runUIFunction(ScriptContext ctx, FunctionSentence function, JSArray args) {
        return ScriptEngine.getInstance().callFunctionObject(ctx, function, args != null ? args.toArray() : new Object[0]);
    }

    public void setDeviceName(final String name, final SetDeviceNameListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceName", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new SmartHttpRequest().sendJson("/mobile/setDeviceName", body, new HttpUtils.ResponseCallback() {
            @Override
            public void onSuccess(ScriptContext ctx, Object data) {
                AppInfoUtils.setDeviceId(name);
                listener.onSetDeviceNameResult(true);
            }

            @Override
            public void onError(ScriptContext ctx, int code, Object data) {
                listener.onSetDeviceNameResult(false);
            }
        });
    }

    /**
     * The screen-capture grant (MainActivity's activity result) goes to the capture service.
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenshotHelper.onScreenshotPermissionResult(resultCode, data);
    }

    /** An app update is being installed (InstallListener reports it). */
    public volatile boolean installing = false;

    public boolean __isInstallApp() {
        return installing;
    }

    /**
     * Installs the new version that the server's version check offered (onVersionChange); false
     * when none is known.
     */
    public boolean __update(String packageName, final Context context) {
        if (installing) {
            return false;
        }
        installing = true;
        final String title = context.getString(R.string.app_name);
        final Handler main = new Handler(Looper.getMainLooper());
        final String[] path = new String[1];
        // FileDownloader reports through a context's messages: here they go to the InstallListener
        ScriptContext progress = new ScriptContext() {
            @Override
            public void sendMessage(String message) {
                sendMessage(message, 100);
            }

            @Override
            public void sendMessage(final String message, final int percent) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        installStep(context, message, percent, title, path[0]);
                    }
                });
            }
        };
        InstallListener listener = installListener;
        if (listener != null) {
            listener.onInstallStart(title);
        }
        path[0] = new FileDownloader().download(progress, HttpUtils.getBaseUrl() + "/mobile/downloadApp?pkg=" + packageName,
                context.getCacheDir().getAbsolutePath(), packageName + ".apk", 3);
        return true;
    }

    /**
     * A download step of the update: progress is shown, and the downloaded package goes to the
     * system installer.
     */
    public void installStep(Context context, String message, int percent, String title, String path) {
        InstallListener listener = installListener;
        if ("msg_download_progress".equals(message)) {
            if (listener != null) {
                listener.onInstallProgress(title, percent);
            }
        } else if ("msg_download_success".equals(message)) {
            installing = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            if (listener != null) {
                listener.onInstallSuccess(title);
            }
        } else if ("msg_download_failed".equals(message)) {
            installing = false;
            if (listener != null) {
                listener.onInstallFailed(title);
            }
        }
    }

    /**
     * Server mode behind the login: the control link to the server, the remote log in prod mode
     * and the version check.
     */
    public void startServer(Context context) {
        try {
            ConnectionStarter.connect(HttpUtils.linkHost, HttpUtils.linkPort);
        } catch (Exception e) {
            AppLogger.error(TAG, "connect failed:" + e);
        }
        if (HttpUtils.isProdMode()) {
            RemoteLogger.start(context);
        }
        checkVersion(context);
    }

    /**
     * Asks the server for the app's newest version; the answer goes to onVersionChange.
     */
    public void checkVersion(Context context) {
        JSONObject body = new JSONObject();
        try {
            body.put("appVersion", getAppVersion(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new SmartHttpRequest().sendJson("/mobile/checkVersion", body, new HttpUtils.ResponseCallback() {
            @Override
            public void onSuccess(ScriptContext ctx, Object data) {
                JSONObject reply = (JSONObject) data;
                StateListener listener = stateListener;
                if (listener != null) {
                    listener.onVersionChange(reply.optString("version"), reply.optBoolean("hasNew"));
                }
            }

            @Override
            public void onError(ScriptContext ctx, int code, Object data) {
                AppLogger.error(TAG, "version check failed:" + code + " " + data);
            }
        });
    }

    /** The server script just fetched: the next exeScript of this name runs it from the folder. */
    public volatile String serverScript;

    /**
     * A server script ("" for the account's default) is fetched by name, kept in the script
     * folder and then run like a local one.
     */
    public void fetchScript(String name, final JSONObject extraData, final boolean restart, final JSArray params,
                            final ExecuteScriptResultListener listener, final boolean flag, final boolean flag2) {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result(listener, 0);
        new SmartHttpRequest().sendJson("/mobile/getScriptContent", body, new HttpUtils.ResponseCallback() {
            @Override
            public void onSuccess(ScriptContext ctx, Object data) {
                JSONObject reply = (JSONObject) data;
                String realName = reply.optString("name");
                File dir = ScriptEngine.getScriptDir();
                dir.mkdirs();
                try (FileWriter writer = new FileWriter(new File(dir, realName + ".js"))) {
                    writer.write(reply.optString("script"));
                } catch (Exception e) {
                    AppLogger.error(TAG, "save script failed:" + e);
                    result(listener, -1);
                    return;
                }
                serverScript = realName;
                exeScript(realName, extraData, restart, params, listener, flag, flag2);
            }

            @Override
            public void onError(ScriptContext ctx, int code, Object data) {
                result(listener, code < 0 ? code : -1);
            }
        });
    }

    /**
     * The control link went up (1) or down (0): the main screen shows it.
     */
    public void __callOnlineStateChange(final int state) {
        onlineState = state;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StateListener listener = stateListener;
                if (listener != null) {
                    listener.onOnlineStateChange(state);
                }
            }
        });
    }

    public void logout(final LogoutListener listener) {
        LoginUtils.logout(context, getUsername(context), new LoginUtils.LogoutCallback() {
            @Override
            public void onLogoutResult(boolean success) {
                listener.onLogoutResult(success);
            }
        });
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * A message from a running script (ScriptContext.sendMessage) to the app.
     */
    public void postMessage(Object[] args) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(args);
        }
    }
}
