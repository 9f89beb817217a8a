/*
 * Sends JSON bodies by HTTP POST and turns each reply into a two-element {code, data} array that
 * deliver hands to a ResponseCallback. request builds the URL, retries post up to maxTry times and
 * reads the reply. sendJson and send run request either on a worker thread or on the caller's
 * thread, and choose the thread the callback runs on. The cancelled flag is shared between the
 * caller and the sending thread, which checks it before each try and after each reply.
 */
package com.draroro.sar.common;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.context.ScriptContext;

/**
 * A JSON POST to the vendor server, tried up to maxTry times while the network fails. The server
 * answers {"code": n, "data": ...}: code 0 goes to onSuccess with data, any other code to onError.
 * A network failure gives -20 and a cancelled request -17.
 */
public class SmartHttpRequest {

    /**
     * Number of tries, at least 1 by the constructor. Only an exception from post or from parsing
     * the reply leads to another try; a parsed reply with any code ends the loop.
     */
    public int maxTry;
    /**
     * Volatile because cancelRequest runs on a different thread from request. Nothing in this
     * class clears it, so once set, every later request on this instance returns -17 at once.
     */
    public volatile boolean cancelled = false;

    public SmartHttpRequest() {
        this(1);
    }

    public SmartHttpRequest(int maxTry) {
        // Zero or a negative count becomes 1, so request tries at least once unless it was
        // cancelled first.
        this.maxTry = maxTry < 1 ? 1 : maxTry;
    }

    /**
     * Sends on a worker thread; the callback runs on the main thread.
     */
    public void sendJson(final String path, final JSONObject body, final HttpUtils.ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With raw false, a {code, data} reply from the vendor server is split into its
                // code and its data.
                final Object[] result = request(path, body, false);
                // A Handler on the main looper posts the delivery, so the callback runs on the
                // main thread with a null context.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(null, result, callback);
                    }
                });
            }
        }).start();
    }

    /**
     * A script's request, sent as sendRequest with async true.
     */
    public void sendRequest(ScriptContext context, String url, Object body, HttpUtils.ResponseCallback callback,
                            boolean onMainThread, boolean raw) {
        send(context, url, body, callback, onMainThread, raw, true);
    }

    /**
     * A script's request: the callback gets the script's context, on the main thread when
     * onMainThread and else on the thread that sent. raw hands a reply of any service on whole
     * instead of reading it as the vendor server's {code, data}. async sends on a worker thread.
     */
    public void send(final ScriptContext context, final String url, final Object body,
                     final HttpUtils.ResponseCallback callback, final boolean onMainThread, final boolean raw,
                     boolean async) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Object[] result = request(url, body, raw);
                if (onMainThread) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(context, result, callback);
                        }
                    });
                } else {
                    deliver(context, result, callback);
                }
            }
        };
        // With async false the request blocks the calling thread, and with onMainThread also false
        // the callback runs on that same thread.
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }

    /**
     * Stops a request that has not answered yet; true when it was still running.
     */
    public boolean cancelRequest() {
        // was is true only on the first call; later calls return false because cancelled is never
        // cleared.
        boolean was = !cancelled;
        cancelled = true;
        return was;
    }

    public static void deliver(ScriptContext context, Object[] result, HttpUtils.ResponseCallback callback) {
        // A null callback drops the result.
        if (callback == null) {
            return;
        }
        // result[0] is always an Integer built by request.
        int code = (Integer) result[0];
        if (code == 0) {
            callback.onSuccess(context, result[1]);
        } else {
            callback.onError(context, code, result[1]);
        }
    }

    /**
     * @return {code, data}
     */
    public Object[] request(String path, Object body, boolean raw) {
        String url = path.startsWith("http") ? path : HttpUtils.getBaseUrl() + path;
        String error = null;
        // Each failed try logs its error and the next try starts at once, with no wait between
        // them; the loop also stops as soon as cancelled is set.
        for (int i = 0; i < maxTry && !cancelled; i++) {
            try {
                // A null body is sent as an empty JSON object.
                String text = post(url, body == null ? "{}" : body.toString());
                // A cancel that arrives during the POST discards the reply.
                if (cancelled) {
                    break;
                }
                // nextValue reads the first JSON value of the text, which may be an object, array,
                // string, number or boolean.
                Object reply = new JSONTokener(text).nextValue();
                // Only a JSON object with a code key is split. For example, {"code": 3, "data":
                // "x"} gives {3, "x"}, and a code that is not a number gives -1. Any other reply,
                // or any reply when raw is set, is handed over whole as a success with code 0.
                if (!raw && reply instanceof JSONObject && ((JSONObject) reply).has("code")) {
                    JSONObject json = (JSONObject) reply;
                    return new Object[]{json.optInt("code", -1), json.opt("data")};
                }
                return new Object[]{0, reply};
            } catch (Exception e) {
                error = String.valueOf(e);
                AppLogger.error("SmartHttpRequest", url + " " + error);
            }
        }
        // After the loop, a cancel gives -17 with no data; otherwise every try failed, and the
        // last error text comes back with -20.
        return cancelled ? new Object[]{-17, null} : new Object[]{-20, error};
    }

    public static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect waits up to 10 s and each read up to 30 s; a timeout throws and counts
            // as a failed try.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Every request carries the app token in a token header.
            conn.setRequestProperty("token", AppInfoUtils.getToken());
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // A status of 400 or above reads the error stream, so an error body is still returned
            // to request and parsed there. That stream may be null; the empty text then fails to
            // parse and counts as a failed try.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            if (in != null) {
                in.close();
            }
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs even when writing or reading throws.
            conn.disconnect();
        }
    }
}
