/*
 * Shows one floating overlay window whose contents are built by running a UI script into it, and
 * removes it again. show inflates the layout and styles its background from an optional style
 * object. It then adds the view through WindowManager, and only after that hands the view to a
 * fresh ScriptContext as its container. dialogView doubles as the "already showing" flag: show
 * refuses while it is set, and each failure path and removeDialog clear it. destroy may be called
 * from any thread and reaches the thread that last ran show through the handler created there.
 */
package com.draroro.sar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.context.ScriptContext;
import app.util.StringUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

public class FloatDialog {
    public static FloatDialog instance;
    public Context context;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager = null;
    public ViewGroup dialogView;
    public ScriptContext uiRuntime = null;
    public Handler handler;

    /**
     * Created lazily; the context of the first call is kept and contexts passed later are ignored.
     */
    public static FloatDialog getInstance(Context context) {
        if (null == instance)
            instance = new FloatDialog(context);
        return instance;
    }

    public FloatDialog(Context context) {
        this.context = context;
    }

    public boolean show(String ui, JSObject style) {
        // Handler() binds to the calling thread's Looper, so show must run on a Looper thread; the
        // handler is replaced on every call, even one that returns false below.
        handler = new Handler();
        if (dialogView != null) {
            AppLogger.debug("FloatDialog", "float dialog exist already");
            return false;
        }

        if (dialogView == null) {
            dialogView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.float_dialog, null);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // With START|TOP gravity, the x and y given to updatePosition are offsets from the
        // top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        final int height = context.getResources().getDisplayMetrics().heightPixels;
        dialogView.setVisibility(View.VISIBLE);

        if (style != null) {
            String bgColor = style.getString("bgColor");
            String borderColor = style.getString("borderColor");
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // Color.parseColor throws IllegalArgumentException on an unrecognized color string;
            // the unattached view is dropped first, so a later show starts afresh.
            try {
                if (StringUtils.isNotEmpty(bgColor))
                    gradientDrawable.setColor(Color.parseColor(bgColor));
                // Corner radius is 4 dp and the border stroke 1 dp, both converted with the
                // display density.
                gradientDrawable.setCornerRadius(FloatLogView.dp(context, 4));
                gradientDrawable.setGradientRadius(90f);
                if (StringUtils.isNotEmpty(borderColor))
                    gradientDrawable.setStroke(FloatLogView.dp(context, 1), Color.parseColor(borderColor));
            } catch (IllegalArgumentException e) {
                dialogView = null;
                throw e;
            }
            dialogView.setBackground(gradientDrawable);
        }

        // If adding fails, the view is dropped and show returns false without running the script.
        try {
            windowManager.addView(dialogView, layoutParams);
        } catch (Exception ignored) {
            dialogView = null;
            return false;
        }

        // The script context is set up only after the view is attached, so the script builds into
        // a live window; runUI's result is only logged, and show returns true whatever the script
        // returned.
        uiRuntime = ScriptContext.obtain();
        uiRuntime.resetChain();
        uiRuntime.setContainer(dialogView);
        Object ret = SAR.getInstance().runUI(uiRuntime, ui, "", null);
        AppLogger.debug("FloatDialog", "ret:" + ret);
        return true;
    }

    public void destroy() {
        // On the main thread the removal runs at once; elsewhere it is posted to the handler from
        // the last show and runs on that thread's Looper.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            removeDialog();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog();
                }
            });
        }

    }

    public final void removeDialog() {
        AppLogger.debug("FloatDialog", "destroy");

        // Repeat calls are harmless: after the first, dialogView is null and only "can not
        // destroy" is logged, though a remaining script context is still recycled.
        if (dialogView != null && windowManager != null) {
            windowManager.removeView(dialogView);
            dialogView = null;
            AppLogger.debug("FloatDialog", "do destroy");
        } else {
            AppLogger.debug("FloatDialog", "can not destroy");
        }

        if (null != uiRuntime) {
            ScriptContext.recycle(uiRuntime);
            uiRuntime = null;
        }
    }


    /**
     * Needs an earlier show, since layoutParams is created there; without a WindowManager the new
     * x and y are only stored.
     */
    public void updatePosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (windowManager != null) {
            windowManager.updateViewLayout(dialogView, layoutParams);
        }
    }
}
