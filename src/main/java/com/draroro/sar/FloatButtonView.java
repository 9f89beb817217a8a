/*
 * Runs one overlay window that holds a draggable slider bar and a circular group of text buttons.
 * The buttons start or stop the script, or send their id to it. createFloatView builds the window,
 * reached through showFloatView or onItems, and it must run before applyConfig, refreshBar or the
 * image loaders, because those use the window manager, layout params, bar, button group and
 * handler it sets. applyConfig then restyles the bar and buttons and rebuilds the button list from
 * a script-supplied JSObject. The bar's color and image follow SAR.isTaskRunning(); refreshBar
 * reapplies them on the main thread, and images decode on worker threads before being posted back
 * through the same handler. The window position is kept under the "x" and "y" keys of the "main"
 * preferences.
 */
package com.draroro.sar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.ui.node.Image;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;
import app.util.StringUtils;

import org.json.JSONArray;

/**
 * Implements OnClickListener so that every button made by addButton shares one onClick, which
 * dispatches on the button's String tag.
 */
public class FloatButtonView implements View.OnClickListener {
    public WindowManager windowManager;
    public Context context;
    public WindowManager.LayoutParams layoutParams;
    public View view;
    /**
     * Set in createFloatView from the default display; the drag snap uses them as the far edges,
     * and screenHeight feeds the default y.
     */
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * Bar color while idle; runningBgColor is used while a task runs, and both can be replaced by
     * the slider settings in applyConfig.
     */
    public int bgColor = Color.RED;
    public int runningBgColor = Color.parseColor("#10a55a");
    /**
     * Bar image sources for the running and idle states, passed to Image.getBitmap; when empty,
     * the bar keeps only its color.
     */
    public String runningImage = "";
    public String image = "";
    public FloatButtonView(Context context) {
        this.context = context;
    }
    /**
     * Lazily created by getInstance, which keeps the context of its first call and ignores
     * contexts passed later.
     */
    public static FloatButtonView instance;

    /**
     * Returns true when overlays are already allowed. Otherwise it opens the system
     * overlay-permission screen for this package and returns false, so callers stop and must be
     * called again once the user grants it; FLAG_ACTIVITY_NEW_TASK lets the start work from a
     * non-activity context.
     */
    public static boolean requestOverlayPermission(Context context) {
        if (!Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        } else {
            return true;
        }
    }

    public static FloatButtonView getInstance(Context context) {
        if (instance == null) {
            instance = new FloatButtonView(context);
        }
        return instance;
    }


    /**
     * Shows the float window with the given buttons (enableFloatBall).
     */
    public void onItems(JSArray items) {
        // When permission is missing, showFloatView returns without building the view, so the null
        // check below keeps applyConfig from touching uninitialized fields.
        showFloatView();
        if (items != null && view != null) {
            // Wrapping the items in a config with no other keys rebuilds only the button list,
            // because every other setting in applyConfig keeps its current value when its key is
            // missing.
            JSObject config = new JSObject();
            config.put("items", items);
            applyConfig(config);
        }
    }

    public boolean enableButtons = true;
    public boolean showToast = true;
    public boolean showStartAndStop = true;
    /**
     * Every key is optional, and an absent key leaves the current state as it is, but the method
     * reads layoutParams, windowManager, bar and buttonGroup directly, so createFloatView must
     * have run first. Example: {"y":300} moves the window to y=300 and saves that value.
     */
    public void applyConfig(JSObject config) {
        if(config != null) {
            // Each flag defaults to its current value, so a flag set by one call stays until a
            // later call changes it.
            enableButtons = config.getBoolean("enableButtons", enableButtons);
            showToast = config.getBoolean("showToast", showToast);
            showStartAndStop = config.getBoolean("showStartAndStop", showStartAndStop);
            // -1 marks the key as missing, so y=0 is still accepted and moves the window to the
            // top.
            int y = config.getInteger("y", -1);
            if(y > -1) {
                layoutParams.y = y;
                windowManager.updateViewLayout(view, layoutParams);
                // Writes to the same "main"/"y" key that createFloatView reads, so the new height
                // survives a rebuilt window.
                SharedPreferences sp = this.context.getSharedPreferences("main", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putInt("y", layoutParams.y);
                e.commit();
            }
            // The null default tells a missing key apart from false, so visibility changes only
            // when "show" is given.
            Boolean show = config.getBoolean("show", null);
            if(show != null) {
                if(show) {
                    if(windowManager != null && view != null) {
                        if(!view.isShown()) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if(windowManager != null && view != null) {
                        if(view.isShown()) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
            Boolean showButtons = config.getBoolean("showButtons", null);
            if(showButtons != null) {
                // enableButtons overrides the request: showButtons=true with enableButtons=false
                // still hides the group.
                if(showButtons && enableButtons) {
                    buttonGroup.setVisibility(View.VISIBLE);
                } else {
                    buttonGroup.setVisibility(View.GONE);
                }
            }
            JSObject slider = config.getObject("slider", JSObject.class);
            if(slider != null) {
                // The cast requires the bar's parent to be a LinearLayout; otherwise it throws
                // ClassCastException.
                LinearLayout.LayoutParams sliderLp = (LinearLayout.LayoutParams) bar.getLayoutParams();
                int width = slider.getInteger("width", -1);
                if(width > 0) {
                    // Slider sizes are in dp. For example, width 40 becomes 40dp converted to
                    // pixels; zero or negative values leave the size unchanged.
                    sliderLp.width = FloatLogView.dp(context, width);
                }
                int height = slider.getInteger("height", -1);
                if(height > 0) {
                    sliderLp.height = FloatLogView.dp(context, height);
                }
                int leftMargin = slider.getInteger("leftMargin", -1);
                if(leftMargin > 0) {
                    sliderLp.leftMargin = FloatLogView.dp(context, leftMargin);
                }
                if(width > 0 || height > 0 || leftMargin >= 0) {
                    bar.setLayoutParams(sliderLp);
                }
                // A color that Color.parseColor rejects is ignored, and the previous color stays
                // in place.
                String bgColor = slider.getString("bgColor");
                if(StringUtils.isNotEmpty(bgColor)) {
                    try {
                        this.bgColor = Color.parseColor(bgColor);
                    } catch (Exception e) {

                    }

                }
                String runningBgColor = slider.getString("runningBgColor");
                if(StringUtils.isNotEmpty(runningBgColor)) {
                    try {
                        this.runningBgColor = Color.parseColor(runningBgColor);
                    } catch (Exception e) {

                    }
                }
                // Both image fields are replaced whenever a slider object is given, whatever it
                // contains.
                image = slider.getString("image");
                runningImage = slider.getString("runningImage");
                // Applies the look for the current run state right away; unlike updateBarColor, it
                // does this even while the window is hidden.
                if(SAR.isTaskRunning()) {
                    bar.setBackgroundColor(this.runningBgColor);
                    if(StringUtils.isNotEmpty(runningImage)) {
                        loadBarImage(bar, runningImage);
                    }
                } else {
                    bar.setBackgroundColor(this.bgColor);
                    if(StringUtils.isNotEmpty(image)) {
                        loadBarImage(bar, image);
                    }
                }
            }
            JSObject itemStyle = config.getObject("itemStyle", JSObject.class);
            if(itemStyle != null) {
                // Gaps go to CircleLayout as given, with no dp conversion; -1 or a missing key
                // leaves the current gap.
                int vGap = itemStyle.getInteger("vGap", -1);
                if(vGap > -1) {
                    buttonGroup.setVerticalGap(vGap);
                }
                int hGap = itemStyle.getInteger("hGap", -1);
                if(hGap > -1) {
                    buttonGroup.setHorizontalGap(hGap);
                }
            }
            JSArray items = config.getArray("items");
            // An empty or missing list keeps the existing buttons, while a non-empty list replaces
            // all of them.
            if(items != null && items.getLength() > 0) {
                buttonGroup.removeAllViews();
                // The start and stop buttons are added first, so they come ahead of the custom
                // items in the circle.
                if(showStartAndStop) {
                    addButton(buttonGroup, "开始", "start", itemStyle);
                    addButton(buttonGroup, "停止", "stop", itemStyle);
                }
                for(int i = 0; i < items.getLength(); i ++) {
                    JSObject item = items.getObject(i);
                    if(item != null) {
                        item.getBoolean("", null);
                        String text = item.getString("text", "");
                        String id = item.getString("id", "");
                        // Items without both text and id are skipped. The id becomes the view tag
                        // that onClick dispatches on, so an item with id "start" or "stop" behaves
                        // like the built-in buttons.
                        if(StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(id)) {
                            addButton(buttonGroup, text, id, itemStyle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one bordered TextView with red text, a white background, a red border and 16sp text,
     * then adds it to the group. Its tag holds the id that onClick reads. A textColor that
     * Color.parseColor rejects throws IllegalArgumentException here, because it is not caught.
     */
    public View addButton(CircleLayout group, String text, String id, JSObject itemStyle) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(FloatLogView.dp(context, 5), FloatLogView.dp(context, 3), FloatLogView.dp(context, 5), FloatLogView.dp(context, 3));
        tv.setTextColor(Color.RED);
        tv.setOnClickListener(this);
        tv.setGravity(Gravity.CENTER);
        tv.setTag(id);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        String bgColor = "#FFFFFF";
        String borderColor = "#FF0000";
        if(itemStyle != null) {
            String textColor = itemStyle.getString("textColor");
            if(StringUtils.isNotEmpty(textColor)) {
                tv.setTextColor(Color.parseColor(textColor));
            }
            String _bgColor = itemStyle.getString("bgColor");
            if(StringUtils.isNotEmpty(_bgColor)) {
                bgColor = _bgColor;
            }
            String _borderColor = itemStyle.getString("borderColor");
            if(StringUtils.isNotEmpty(_borderColor)) {
                borderColor = _borderColor;
            }
            int textSize = itemStyle.getInteger("textSize", -1);
            if(textSize > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            // Width and height are raw pixels. A missing key or -1 falls back to WRAP_CONTENT, but
            // 0 stays 0 and hides the button.
            width = itemStyle.getInteger("width", -1);
            if(width <= -1) {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            height = itemStyle.getInteger("height", -1);
            if(height <= -1) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            String image = itemStyle.getString("image");
            // The image loads on a worker thread; when it arrives, it replaces the rounded
            // drawable that is set synchronously below.
            if(StringUtils.isNotEmpty(image)) {
                loadButtonBackground(tv, image);
            }
        }
        // Rounded rectangle with 4dp corners and a 1dp stroke, using the default colors or the
        // colors chosen from itemStyle.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor(bgColor));
        gd.setCornerRadius(FloatLogView.dp(context, 4));
        gd.setStroke(FloatLogView.dp(context, 1), Color.parseColor(borderColor));
        tv.setBackground(gd);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
        group.addView(tv, lp);
        return tv;
    }

    /**
     * All three are set in createFloatView; the handler is bound to the looper of the thread that
     * created the window.
     */
    public Handler handler;
    public ImageView bar;
    public CircleLayout buttonGroup;

    public void createFloatView(boolean display) {
        if(!requestOverlayPermission(context)) {
            AppLogger.debug("FloatViewPlus", "float window is not permission");
            return;
        }
        // new Handler() binds to the current thread's Looper, so this must run on a looper thread
        // such as the main thread.
        handler = new Handler();
        // The inflated view is reused across calls; adding it again when it is already attached
        // throws, and the catch at the end swallows that.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.float_view_plus, null);
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        // Not focusable, so key input stays with the app underneath; not touch-modal, so touches
        // outside the window pass through.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // Picks the overlay window type for the running API level; this replaces the base type set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Start/top gravity makes x and y offsets from the top-left corner.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        SharedPreferences sp = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // The default x is the full display-metrics width, so the window opens at the right edge.
        // The default y is the metrics height minus a third of the display height; for example,
        // 1920 − 640 = 1280.
        int x = sp.getInt("x", screenWidth);
        int y = sp.getInt("y", screenHeight - this.screenHeight / 3);
        layoutParams.x = x;
        layoutParams.y = y;

        view.setBackgroundColor(Color.TRANSPARENT);
        if(display) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        bar = view.findViewById(R.id.bar);
        buttonGroup = view.findViewById(R.id.button_group);
        // Starts with only the start and stop buttons in default style; custom items arrive later
        // through applyConfig.
        buttonGroup.removeAllViews();
        addButton(buttonGroup, "开始", "start", null);
        addButton(buttonGroup, "停止", "stop", null);

        bar.setOnTouchListener(new View.OnTouchListener() {

            // moved is 0 until a move happens, and startX/startY record the window position at the
            // start of a gesture so that ACTION_UP can tell a tap from a drag.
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

                // The snapshot is refreshed on every event until the first move, so it holds the
                // position from just before dragging began.
                if (moved == 0) {
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    downX = x;
                    downY = y;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // The bar only slides vertically
                    layoutParams.y += (int) (y - downY) / 3;

                    moved = 1;
                    windowManager.updateViewLayout(view, layoutParams);
                } else if (action == MotionEvent.ACTION_UP) {

                    int lastX = layoutParams.x;
                    int lastY = layoutParams.y;

                    // The gesture counts as a tap when the window moved at most 20px on each axis;
                    // for example, start y 500 and end y 515 is a tap.
                    if (Math.abs(startX - lastX) <= 20 && (Math.abs(startY - lastY) <= 20)) {

                        moved = 0;
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        // With buttons enabled, a tap opens or closes the button circle; without
                        // them, the bar itself stops a running task or starts the default script.
                        if(enableButtons) {
                            if(buttonGroup.getVisibility() == View.VISIBLE) {
                                buttonGroup.setVisibility(View.GONE);
                            } else {
                                buttonGroup.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if(SAR.isTaskRunning()) {
                                AppLogger.debug("FloatViewPlus", "悬浮球停止脚本1");
                                SAR.getInstance().reset(false);
                            } else {
                                String scriptName = SAR.getDefaultScriptName(context);
                                // The fixed default-script label is replaced by an empty script
                                // name before running, the same rule the start button uses.
                                if(StringUtils.contentEquals("系统默认脚本", scriptName)) {
                                    scriptName = "";
                                }
                                SAR.getInstance().exeScript(scriptName, null, false, null, null, false);
                            }
                        }

                    } else {

                        // Snap to the nearest screen edge
                        int x2 = getScreenWidth(FloatButtonView.this) - layoutParams.x;
                        // x2 ends up as the distance to the nearer left or right edge, and y2 as
                        // the distance to the nearer top or bottom edge; the smaller one decides
                        // the snap axis. For example, on 1080×1920 with x=100 and y=900, x2=100
                        // and y2=900, so x snaps to 0.
                        if (layoutParams.x < x2) {
                            x2 = layoutParams.x;
                        }

                        int y2 = getScreenHeight(FloatButtonView.this) - layoutParams.y;
                        if (layoutParams.y < y2) {
                            y2 = layoutParams.y;
                        }

                        if (x2 < y2) {
                            if (layoutParams.x < getScreenWidth(FloatButtonView.this) / 2) {
                                layoutParams.x = 0;
                            } else {
                                layoutParams.x = getScreenWidth(FloatButtonView.this);
                            }
                        } else {
                            if (layoutParams.y < getScreenHeight(FloatButtonView.this) / 2) {
                                layoutParams.y = 0;
                            } else {
                                layoutParams.y = getScreenHeight(FloatButtonView.this);
                            }
                        }

                        windowManager.updateViewLayout(view, layoutParams);
                        // Clearing moved, here and after a tap, makes the next gesture capture a
                        // fresh start position.
                        moved = 0;

                        // Stores the snapped position under the keys createFloatView reads, so the
                        // next window opens there.
                        SharedPreferences sp = context.getSharedPreferences("main", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sp.edit();
                        e.putInt("x", layoutParams.x);
                        e.putInt("y", layoutParams.y);
                        e.commit();
                    }

                } else {
                    // Other actions, such as ACTION_CANCEL, are not consumed and leave moved
                    // unchanged.
                    return false;
                }

                return true;
            }
        });

        try {
            // Failures are swallowed, such as adding a view that an earlier call already attached.
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {

        }
    }

    /**
     * Only hides the view and keeps the window attached, so showFloatView can bring it back by
     * changing visibility alone.
     */
    public void hideFloatView() {
        if (windowManager != null && view != null) {
            if (view.isShown()) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Can be called from any thread. Off the main thread it posts the update through the handler;
     * the bar check also covers a missing handler, since createFloatView sets both together.
     */
    public void refreshBar() {
        if(bar == null) {
            return;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            updateBarColor();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshBarState(FloatButtonView.this);
                }
            });
        }
    }

    /**
     * First tells the app context about the run state when that context is a MyBaseActivity. It
     * then recolors the bar only while the window is showing, choosing the running or idle color
     * and image.
     */
    public final void updateBarColor() {
        Context context = AppInfoUtils.getAppContext();
        if (context instanceof MyBaseActivity) {
            ((MyBaseActivity) context).onTaskRunningChanged(SAR.isTaskRunning());
        }
        // A hidden window is skipped; its look is updated later by applyConfig's slider branch or
        // by the next refresh.
        if (windowManager != null && view != null && view.isShown() && bar != null) {
            if(SAR.isTaskRunning()) {
                bar.setBackgroundColor(this.runningBgColor);
                if(StringUtils.isNotEmpty(runningImage)) {
                    loadBarImage(bar, runningImage);
                }
            } else {
                bar.setBackgroundColor(this.bgColor);
                if(StringUtils.isNotEmpty(image)) {
                    loadBarImage(bar, image);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v instanceof TextView) {
            TextView tv = (TextView) v;
            String text = tv.getText().toString();
            Object tag = tv.getTag();
            // A non-String tag becomes an empty id, which falls through to the custom-button
            // branch.
            String id = tag instanceof String ? (String) tag : "";
            if(showToast) {
                Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
            }
            if("start".equals(id)) {
                String scriptName = SAR.getDefaultScriptName(context);
                if(StringUtils.contentEquals("系统默认脚本", scriptName)) {
                    scriptName = "";
                }
                SAR.getInstance().exeScript(scriptName, null, false, null, null, false);
            } else if("stop".equals(id)) {
                AppLogger.debug("FloatViewPlus", "悬浮球停止脚本");
                SAR.getInstance().reset(false);
            } else {
                // Custom buttons are passed to the script's cbFloatButton callback
                String scriptName = AppInfoUtils.getSessionKey();
                if(StringUtils.isEmpty(scriptName)) {
                    scriptName = SAR.getDefaultScriptName(context);
                    if(TextUtils.equals("系统默认脚本", scriptName)) {
                        scriptName = "";
                    }
                }
                // The callback receives the id and then the visible text, for example ["refresh",
                // "Refresh"].
                JSONArray args = new JSONArray();
                args.put(id);
                args.put(text);
                // The pooled context is reset before use and handed back once runUI returns.
                ScriptContext context = ScriptContext.obtain();
                context.resetChain();
                SAR.getInstance().runUI(context, scriptName, "cbFloatButton", args);
                ScriptContext.recycle(context);
            }
        }
    }

    /**
     * Decodes on a new thread for each call and posts the background change through the handler
     * from createFloatView. A null bitmap only logs a message, and the button keeps its current
     * background.
     */
    public final void loadButtonBackground(TextView textView, String image) {
        if(StringUtils.isNotEmpty(image)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = Image.getBitmap(image);
                    if(bitmap != null) {
                        getHandler(FloatButtonView.this).post(new Runnable() {
                            @Override
                            public void run() {
                                textView.setBackground(new BitmapDrawable(getContext(FloatButtonView.this).getResources(), bitmap));
                            }
                        });
                    } else {
                        AppLogger.debug("FloatViewPlus", "bitmap is null");
                    }
                }
            }).start();
        }
    }

    /**
     * Works like loadButtonBackground, but it sets the image bitmap, so the bar's background color
     * stays behind the image.
     */
    public final void loadBarImage(ImageView imageView, String image) {
        if(StringUtils.isNotEmpty(image)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = Image.getBitmap(image);
                    if(bitmap != null) {
                        getHandler(FloatButtonView.this).post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } else {
                        AppLogger.debug("FloatViewPlus", "bitmap is null");
                    }
                }
            }).start();
        }
    }

    /**
     * When the window exists but is not showing, it is only made visible. When the view is
     * missing, or is already showing, createFloatView runs again, which resets the layout params
     * and rebuilds the group with only start and stop.
     */
    public void showFloatView() {
        if(!requestOverlayPermission(this.context)) {
            return;
        }
        if (windowManager != null && view != null) {
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.createFloatView(true);
    }

    /**
     * These static accessors give the anonymous listeners and runnables access to the instance's
     * fields.
     */
    public static View getView(FloatButtonView that) {
        return that.view;
    }

    public static WindowManager getWindowManager(FloatButtonView that) {
        return that.windowManager;
    }

    public static Context getContext(FloatButtonView that) {
        return that.context;
    }

    public static int getScreenWidth(FloatButtonView that) {
        return that.screenWidth;
    }

    public static int getScreenHeight(FloatButtonView that) {
        return that.screenHeight;
    }

    public static void refreshBarState(FloatButtonView that) {
        that.updateBarColor();
    }

    public static Handler getHandler(FloatButtonView that) {
        return that.handler;
    }
}
