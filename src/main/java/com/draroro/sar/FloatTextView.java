/*
 * Shows a small text label in an overlay anchored at the top-right corner; the label ignores
 * touches. showView builds the label, picks the overlay type for the API level and attaches it.
 * setText posts each new string through the handler that showView created, so updates are applied
 * on that handler's thread.
 */
package com.draroro.sar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class FloatTextView {
    public WindowManager windowManager;

    public Context context;
    public WindowManager.LayoutParams layoutParams;
    public TextView textView;

    public FloatTextView(Context context) {
        this.context = context;
    }

    /**
     * Created on the first getInstance call and reused afterwards, keeping the context from that
     * first call.
     */
    public static FloatTextView instance;

    public static FloatTextView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatTextView(context);
        }
        return instance;
    }

    public Handler handler;

    /**
     * Must run on the main thread before setText, since setText posts through the handler
     * created here. A second call tries to re-add the same TextView, and the failure is swallowed.
     */
    public void showView() {
        handler = new Handler();
        if (textView == null) {
            textView = new TextView(context);
            // setTextSize(float) reads the value as sp, so the label is 10sp.
            textView.setTextSize(10);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // FLAG_NOT_TOUCHABLE lets every touch fall through to whatever is beneath the label.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {

            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        }

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // With right/top gravity, x=0 and y=0 place the label flush against the top-right corner.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        layoutParams.x = 0;
        layoutParams.y = 0;

        textView.setBackgroundColor(Color.TRANSPARENT);

        textView.setVisibility(View.VISIBLE);


        try {
            windowManager.addView(textView, layoutParams);
        } catch (Exception e) {

        }

    }

    public static TextView getTextView(FloatTextView that) {
        return that.textView;
    }

    /**
     * Can be called from any thread, because the update runs through the handler; calling it
     * before showView fails because the handler is still null.
     */
    public void setText(String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getTextView(FloatTextView.this).setText(text);
            }
        });
    }
}
