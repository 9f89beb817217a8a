/*
 * Shared settings for server requests, held as volatile statics so that a value set on one thread
 * is seen by request threads that read it later, plus the callback type through which
 * SmartHttpRequest reports each result.
 */
package com.draroro.sar.common;

import app.context.ScriptContext;

/**
 * Settings and callback type for requests to the vendor server.
 */
public class HttpUtils {

    /** Base URL of the vendor server: a setting, this machine unless set otherwise. */
    public static volatile String baseUrl = "http://127.0.0.1:8080";
    /** Host and port of the control server (net/garrobex): settings, this machine unless set otherwise. */
    public static volatile String linkHost = "127.0.0.1";
    public static volatile int linkPort = 8081;
    /** Prod mode sends log lines to the server (RemoteLogger). */
    public static volatile boolean prodMode = false;
    /** Also writes the remote log lines to a local file (LogFileWriter). */
    public static volatile boolean log2File = false;

    /**
     * SmartHttpRequest.deliver calls onSuccess for code 0 and onError for any other code, passing
     * the script's context, which is null for sendJson.
     */
    public interface ResponseCallback {
        void onSuccess(ScriptContext context, Object data);

        void onError(ScriptContext context, int code, Object data);
    }

    public static boolean isProdMode() {
        return prodMode;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
