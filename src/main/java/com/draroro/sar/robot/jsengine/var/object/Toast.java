/*
 * Gives scripts one shared object that shows, cancels and styles toast messages, and each call
 * forwards to the ToastHelper for the application context.
 */
package com.draroro.sar.robot.jsengine.var.object;

import com.draroro.sar.ToastHelper;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

public class Toast {
    private volatile static Toast sThis;

    public static Toast getInstance() {
        if (sThis == null) {
            synchronized (Toast.class) {
                if (sThis == null) {
                    sThis = new Toast();
                }
            }
        }

        return sThis;
    }

    private Toast() {
        super();
    }

    public void show(String text) {
        // Passes -1 as the duration and leaves its meaning to ToastHelper.
        show(text, -1);
    }

    public void show(String text, int duration) {
        ToastHelper.getInstance(AppInfoUtils.getAppContext()).show(text, duration);
    }

    public void show(String text, long duration) {
        // Script numbers may arrive as long and are narrowed to int here, so values outside the
        // int range wrap around.
        ToastHelper.getInstance(AppInfoUtils.getAppContext()).show(text, (int) duration);
    }

    public void cancel() {
        ToastHelper.getInstance(AppInfoUtils.getAppContext()).cancel();
    }

    /**
     * Hands the script's style object straight to the helper, which applies it to later toasts.
     */
    public void config(final JSObject cfg) {
        ToastHelper.getInstance(AppInfoUtils.getAppContext()).applyStyle(cfg);
    }

}
