/*
 * Shows a draggable overlay pause icon; a tap on it resumes the paused script through
 * ScriptContext.setPaused(false) and hides the icon. setPauseVisible is the entry point: it builds
 * the window through showFloatView on first use and afterwards only toggles visibility.
 * showFloatView inflates the layout, restores the position from the "pause_x" and "pause_y" keys
 * of the "main" preferences, and installs the touch handler. A drag snaps the icon to the nearest
 * screen edge and saves the new position.
 */
package com.draroro.sar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.context.ScriptContext;
import app.util.Logger;

public class FloatPauseView {
    public WindowManager windowManager;

    public Context context;
    public WindowManager.LayoutParams layoutParams;
    public View view;
    public ImageView pauseIcon;
    public int screenHeight = 0;
    public int screenWidth = 0;
    public FloatPauseView(Context context) {
        this.context = context;
    }

    /**
     * Created on the first getInstance call, which keeps that call's context; contexts passed
     * later are ignored.
     */
    public static FloatPauseView instance;

    public static FloatPauseView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatPauseView(context);
        }
        return instance;
    }

    public Handler handler;

    public void showFloatView(boolean display) {
        // new Handler() needs a looper on the calling thread, so this must run on a thread such as
        // the main thread.
        handler = new Handler();
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.float_view, null);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {

            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        }

        // The icon is reset to the pause drawable on every call, even when the view is reused.
        pauseIcon = view.findViewById(R.id.image_content);
        pauseIcon.setImageResource(R.drawable.pause);

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        SharedPreferences sp = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // Uses the same default formula as the button window but its own keys, so the two windows
        // keep separate positions: right edge, and metrics height minus a third of the display
        // height.
        int x = sp.getInt("pause_x", screenWidth);
        int y = sp.getInt("pause_y", screenHeight - this.screenHeight / 3);
        layoutParams.x = x;
        layoutParams.y = y;

        view.setBackgroundColor(Color.TRANSPARENT);
        if(display) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        // The listener sits on the whole view, so any touch on the icon either drags it or counts
        // as a tap.
        view.setOnTouchListener(new View.OnTouchListener() {

            private int moved = 0;
            private int startX;
            private int startY;
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();

                if (moved == 0) {
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    downX = x;
                    downY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Both axes move by a third of the offset from the touch-down point; for
                    // example, a 30px horizontal move adds 10 to x.
                    layoutParams.x += (int) (x - downX) / 3;
                    layoutParams.y += (int) (y - downY) / 3;

                    moved = 1;
                    windowManager.updateViewLayout(view, layoutParams);
                } else if (action == MotionEvent.ACTION_UP) {

                    int lastX = layoutParams.x;
                    int lastY = layoutParams.y;

                    // Movement of at most 20px on each axis counts as a tap, which resumes the
                    // script and hides the icon rather than snapping it.
                    if (Math.abs(startX - lastX) <= 20 && (Math.abs(startY - lastY) <= 20)) {

                        moved = 0;
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

                        Logger.info("PauseFloatView", "click pause float view");

                        ScriptContext.setPaused(false);
                        setPauseVisible(false);
                    } else {

                        // Snap to the nearest screen edge
                        int x2 = getScreenWidth(FloatPauseView.this) - layoutParams.x;
                        // Picks the nearer horizontal or vertical edge in the same way as the
                        // button bar, using the display size read in showFloatView.
                        if (layoutParams.x < x2) {
                            x2 = layoutParams.x;
                        }

                        int y2 = getScreenHeight(FloatPauseView.this) - layoutParams.y;
                        if (layoutParams.y < y2) {
                            y2 = layoutParams.y;
                        }

                        if (x2 < y2) {
                            if (layoutParams.x < getScreenWidth(FloatPauseView.this) / 2) {
                                layoutParams.x = 0;
                            } else {
                                layoutParams.x = getScreenWidth(FloatPauseView.this);
                            }
                        } else {
                            if (layoutParams.y < getScreenHeight(FloatPauseView.this) / 2) {
                                layoutParams.y = 0;
                            } else {
                                layoutParams.y = getScreenHeight(FloatPauseView.this);
                            }
                        }

                        windowManager.updateViewLayout(view, layoutParams);
                        moved = 0;

                        SharedPreferences sp = context.getSharedPreferences("main", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sp.edit();
                        // Saves the snapped spot so the next showFloatView opens the icon there.
                        e.putInt("pause_x", layoutParams.x);
                        e.putInt("pause_y", layoutParams.y);
                        e.commit();
                    }

                }

                // Every action is consumed, including ACTION_CANCEL, which leaves moved unchanged.
                return true;
            }
        });

        // Failures are swallowed, such as adding a view that is already attached.
        try {
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Making the icon visible builds the window on first use; hiding it before it has ever been
     * built does nothing.
     */
    public void setPauseVisible(boolean visible) {
        if(visible) {
            if(view == null) {
                // After this call, the view is non-null even if adding the window failed, because
                // inflation happens first.
                showFloatView(true);
            }
            view.setVisibility(View.VISIBLE);
        } else {
            if(view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public View.OnClickListener clickListener;

    public void onFloatViewClick(View.OnClickListener listener) {
        clickListener = listener;
    }


    /**
     * These static accessors give the anonymous touch listener access to the instance's fields.
     */
    public static View getView(FloatPauseView that) {
        return that.view;
    }

    public static WindowManager getWindowManager(FloatPauseView that) {
        return that.windowManager;
    }

    public static Context getContext(FloatPauseView that) {
        return that.context;
    }

    public static int getScreenWidth(FloatPauseView that) {
        return that.screenWidth;
    }

    public static int getScreenHeight(FloatPauseView that) {
        return that.screenHeight;
    }
}
