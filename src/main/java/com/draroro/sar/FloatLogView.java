/*
 * Keeps a scrolling log overlay floating over other apps. Callers on any thread use log,
 * hideWindow, clear and setViewVisible, which only post messages 100 to 103 to a main-Looper
 * handler. Only that handler creates, fills, hides and removes the window, so the views and
 * logLines change on the main thread. showWindow builds the window lazily on the first logged line
 * or visibility request, reading the volatile size, gravity, color, style and touch settings at
 * that moment. logLines is the list the ItemAdapter displays, so changing it and notifying the
 * adapter updates the screen.
 */
package com.draroro.sar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FloatLogView {
    public List<String> logLines = new ArrayList<>();
    public Context context;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public ListView listView;
    public ItemAdapter adapter;
    public static volatile FloatLogView instance;
    public View logView;
    public volatile boolean enabled = true;
    public volatile JSObject style = null;
    public volatile int backgroundColor = 0;
    public volatile int width = WindowManager.LayoutParams.MATCH_PARENT;
    /**
     * Raw pixels here; the constructor replaces this with 200 dp.
     */
    public volatile int height = 200;
    public volatile int gravity = Gravity.TOP | Gravity.LEFT;
    public volatile boolean showTimestamp = false;
    public volatile boolean passTouch = false;//默认false,

    public static Handler handler;

    public static FloatLogView getInstance(Context context) {
        if (null == instance) {
            instance = new FloatLogView(context);
        }
        return instance;
    }

    /**
     * Converts dp to pixels and rounds: at density 2.75, 200 becomes 550.
     */
    public static int dp(Context context, int sp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round((float) sp * scale);
    }

    public FloatLogView(final Context context) {
        this.context = context;
        height = dp(context, 200);
        // Bound to the main Looper, so messages from any thread are handled where views may be
        // touched; each new instance replaces this static handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        if (enabled) {
                            String t = (String) msg.obj;
                            // The first line after creation or removal builds the window, which
                            // adds that line itself; later lines are appended and the list scrolls
                            // to the last one.
                            if (listView == null) {
                                showWindow(t);
                            } else {
                                logLines.add(t);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(adapter.getCount() - 1);
                            }
                        }
                        break;
                    case 101:
                        // Removes the window at once and forgets its views and lines, so the next
                        // log line builds a fresh window.
                        if (windowManager != null && logView != null) {
                            windowManager.removeViewImmediate(logView);
                            windowManager = null;
                            logView = null;
                            listView = null;
                            logLines.clear();
                        }
                        break;
                    case 102:
                        // The adapter shares logLines, so after the notify the list shows empty.
                        logLines.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        break;
                    case 103:
                        boolean vis = (boolean) msg.obj;
                        // Asking for visibility with no window first builds one holding a single
                        // empty line, then shows it or hides it with GONE.
                        if (listView == null) {
                            showWindow("");
                        }
                        if (logView != null) {
                            if (vis) logView.setVisibility(View.VISIBLE);
                            else logView.setVisibility(View.GONE);
                        }
                        break;
                }
            }

        };

    }

    public void log(String msg) {

        // Lines get an HH:mm:ss.SSS prefix followed by "--"; only lines logged after
        // setTimestamp(true) carry it.
        if (showTimestamp) {
            SimpleDateFormat sdfr = new SimpleDateFormat("HH:mm:ss.SSS");
            msg = String.format("%s--%s", sdfr.format(new Date(System.currentTimeMillis())), msg);
        }
        handler.sendMessage(handler.obtainMessage(100, msg));
    }

    public void showWindow(String msg) {
        if (logView == null)
            logView = LayoutInflater.from(context).inflate(R.layout.float_log_layout, null);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // With passTouch the window takes touches on itself and lets outside touches through;
        // without it FLAG_NOT_TOUCHABLE sends every touch to what lies beneath.
        if (passTouch)
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //默认不获取焦点(默认可以触摸窗口之外的view)
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //点击事件穿透
        else
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //默认不获取焦点(默认可以触摸窗口之外的view)
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL //点击事件穿透
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            layoutParams.alpha = 0.8f;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;//透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // A size of zero or less means full width or content height; width starts as MATCH_PARENT,
        // which is negative, so it stays full width until applyConfig sets a size.
        if (width > 0)
            layoutParams.width = width;
        else
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (height > 0)
            layoutParams.height = height;
        else
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravity;

        listView = logView.findViewById(R.id.list_view);
        ViewGroup.LayoutParams p = listView.getLayoutParams();
        p.width = width;
        p.height = height;
        logView.setLayoutParams(p);
        listView.setBackgroundColor(backgroundColor);

        logLines.add(msg);
        // Each new window gets a new adapter over the same logLines list, with the current style.
        adapter = new ItemAdapter(context, R.layout.float_log_item, logLines);
        adapter.applyStyle(style);
        listView.setAdapter(adapter);
        layoutParams.x = 0;
        layoutParams.y = 0;
        logView.setBackgroundColor(Color.TRANSPARENT);

        logView.setVisibility(View.VISIBLE);
        // If adding fails, windowManager and listView are dropped, so nothing claims an attached
        // window and the next line tries to add it again.
        try {
            windowManager.addView(logView, layoutParams);
        } catch (Exception ignored) {
            windowManager = null;
            listView = null;
        }
    }

    public void hideWindow() {
        if (windowManager != null && logView != null) {
            // This check runs on the caller's thread; the handler checks again before removing.
            handler.sendMessage(handler.obtainMessage(101));
        }
    }

    public void setLogEnabled(boolean b) {
        // Disabling hides the window; enabling shows nothing until the next logged line.
        if (enabled != b) {
            if (!b) hideWindow();
            enabled = b;
        }
    }

    /**
     * Width and height are read in dp, and gravity as names joined by "|": "center_horizontal |
     * bottom" gives CENTER_HORIZONTAL|BOTTOM. Unknown names are skipped, so a string of only
     * unknown names sets gravity to 0. Size and gravity apply at the next showWindow; the color is
     * also set on an existing list at once.
     */
    public void applyConfig(JSObject config) {
        String s = config.getString("backgroundColor");
        if (StringUtils.isNotEmpty(s))
            backgroundColor = Color.parseColor(s);

        int w = config.getInteger("width", 0);
        if (w > 0)
            width = dp(context, w);
        int h = config.getInteger("height", 0);
        if (h > 0)
            height = dp(context, h);
        String g = config.getString("gravity", "");
        int gravityV = 0;
        if (StringUtils.isNotEmpty(g)) {
            String[] l = g.split("\\|");
            String rt;
            for (String t : l) {
                rt = t.trim();
                if (rt.equals("left"))
                    gravityV |= Gravity.LEFT;
                else if (rt.equals("right"))
                    gravityV |= Gravity.RIGHT;
                else if (rt.equals("top"))
                    gravityV |= Gravity.TOP;
                else if (rt.equals("bottom"))
                    gravityV |= Gravity.BOTTOM;
                else if (rt.equals("center"))
                    gravityV |= Gravity.CENTER;
                else if (rt.equals("center_horizontal"))
                    gravityV |= Gravity.CENTER_HORIZONTAL;
                else if (rt.equals("center_vertical"))
                    gravityV |= Gravity.CENTER_VERTICAL;
            }
            this.gravity = gravityV;
        }
        if (listView != null) {
            listView.setBackgroundColor(backgroundColor);
        }
    }

    public void setStyle(JSObject style) {
        this.style = style;
        // The adapter is not notified, so rows already drawn keep the old style until they are
        // bound again.
        if (null != this.adapter)
            this.adapter.applyStyle(this.style);
    }

    public void setTimestamp(boolean b) {
        showTimestamp = b;
    }

    public void clear() {
        handler.sendEmptyMessage(102);
    }

    //canTouch
    public void setPassTouch(boolean b) {
        // Read only when showWindow builds the window, so an open window is unaffected.
        passTouch = b;
    }

    public void setViewVisible(boolean b) {
        handler.sendMessage(handler.obtainMessage(103, b));
    }
}
