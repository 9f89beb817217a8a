/*
 * Shows a text overlay window above other apps and hides it on demand or after a delay. Its text
 * color, size, background and placement come from a script object. Callers use show and cancel,
 * which only post message 101 (show or update text) or 102 (remove) to a handler on the main
 * looper, so all view work runs on the main thread. The inflated view, its text view and the
 * window manager are shared between display and the handler. A 102 clears all three, so the next
 * 101 builds the window again, and style values are read only when the window is built.
 */
package com.draroro.sar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import app.util.StringUtils;

import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

public class ToastHelper {

    public Context context;
    /**
     * Created on the first getInstance call and then reused; the context passed on later calls is
     * ignored.
     */
    public volatile static ToastHelper instance;
    public volatile int backgroundColor = Color.TRANSPARENT;
    public volatile int gravity = Gravity.CENTER;
    public int textColor = Color.BLACK;
    public float textSize;
    public View toastView;
    public TextView textView;
    public WindowManager windowManager;
    public LayoutParams layoutParams;
    /**
     * Static and replaced by each constructor call, so show and cancel post to the handler of the
     * most recently built helper.
     */
    public static Handler mainHandler;

    public static ToastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ToastHelper(context);
        }
        return instance;
    }

    public ToastHelper(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 101:
                        String text = (String) message.obj;
                        // A null text view means no window is up, so a full window is built.
                        // Otherwise only the text changes, and style changes made since are not
                        // applied.
                        if (textView == null) {
                            display(text);
                            return;
                        } else {
                            textView.setText(text);
                            return;
                        }
                    case 102:
                        // Both are null after a remove or a failed add, so a second 102, such as a
                        // delayed one arriving after cancel, does nothing.
                        if (windowManager != null && toastView != null) {
                            windowManager.removeViewImmediate(toastView);
                            windowManager = null;
                            toastView = null;
                            textView = null;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
    }

    public void display(String text) {
        if (toastView == null) {
            // Inflated once per window; 102 nulls it, so the next display inflates a fresh view.
            toastView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        LayoutParams wl = layoutParams;
        // The window takes neither focus nor touches, so input goes to whatever lies beneath it.
        wl.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_TOUCHABLE;
        wl.format = PixelFormat.TRANSLUCENT;
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older versions
        // use TYPE_SYSTEM_ALERT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            wl.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wl.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.gravity = gravity;
        textView = toastView.findViewById(R.id.text);
        textView.setText(text);
        // A size of 0, the value when the script gave none, keeps the text size set in the layout.
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        textView.setTextColor(textColor);
        textView.setBackgroundColor(backgroundColor);
        wl.x = 0;
        wl.y = 0;
        toastView.setBackgroundColor(Color.TRANSPARENT);
        toastView.setVisibility(View.VISIBLE);
        // If addView throws, textView and windowManager are dropped, so the next 101 message
        // tries display() again and 102 has nothing to remove.
        try {
            windowManager.addView(toastView, layoutParams);
        } catch (Exception e) {
            textView = null;
            windowManager = null;
        }
    }

    /**
     * Colors go through Color.parseColor, which accepts forms such as "#FF0000" or "red" and
     * throws on anything else. Size is always overwritten, so leaving it out resets it to 0.
     */
    public void applyStyle(JSObject config) {
        String color = config.getString("color");
        if (StringUtils.isNotEmpty(color)) {
            textColor = Color.parseColor(color);
        }
        textSize = config.getFloat("size", 0D).floatValue();
        String bgColor = config.getString("backgroundColor");
        if (StringUtils.isNotEmpty(bgColor)) {
            backgroundColor = Color.parseColor(bgColor);
        }
        String sgravity = config.getString("gravity", "");
        if (StringUtils.isNotEmpty(sgravity)) {
            // Tokens are split on "|" and trimmed, so "bottom | center_horizontal" gives
            // BOTTOM|CENTER_HORIZONTAL. Unknown tokens add nothing, and a string with no known
            // token sets gravity to 0.
            String[] grs = sgravity.split("\\|");
            int newGravity = 0;
            for (String gr : grs) {
                gr = gr.trim();
                if (gr.equals("left")) {
                    newGravity |= Gravity.LEFT;
                } else if (gr.equals("right")) {
                    newGravity |= Gravity.RIGHT;
                } else if (gr.equals("top")) {
                    newGravity |= Gravity.TOP;
                } else if (gr.equals("bottom")) {
                    newGravity |= Gravity.BOTTOM;
                } else if (gr.equals("center")) {
                    newGravity |= Gravity.CENTER;
                } else if (gr.equals("center_horizontal")) {
                    newGravity |= Gravity.CENTER_HORIZONTAL;
                } else if (gr.equals("center_vertical")) {
                    newGravity |= Gravity.CENTER_VERTICAL;
                }
            }
            gravity = newGravity;
        }
    }

    public void show(String text, int delay) {
        // Dropping pending messages first keeps an earlier delayed hide from closing this new text
        // early. It also keeps a queued earlier text from running after this one.
        mainHandler.removeMessages(102);
        mainHandler.removeMessages(101);
        mainHandler.sendMessage(mainHandler.obtainMessage(101, text));
        if (delay > 0) {
            // The delay is in seconds, so 3 schedules the hide after 3000 ms. A delay of 0 or less
            // leaves the window up until cancel.
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(102, text), delay * 1000);
        }
    }

    public void cancel() {
        // Queued behind any pending 101, so a show followed at once by cancel still shows the
        // window and then removes it.
        mainHandler.sendEmptyMessage(102);
    }
}
