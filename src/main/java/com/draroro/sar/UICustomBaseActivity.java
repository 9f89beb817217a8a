/*
 * Hosts a screen whose layout comes from a UI script. showUi runs the script with a ScriptContext
 * bound to this activity and expects a Node with a view. It sets that view as content, then
 * schedules the resume hooks; onDestroy closes the node and recycles the context. Back presses go
 * to the script's onBackPressed function, and activity results go to each registered web view.
 * onCreate keeps the screen on, dismisses the keyguard, wakes the screen and starts
 * BackgroundService.
 */
package com.draroro.sar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.context.ScriptContext;
import app.ui.UiMaker;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.LockScreenUtils;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.VWebView;

import java.util.ArrayList;
import java.util.List;

public class UICustomBaseActivity extends MyBaseActivity {
    public View contentView;
    public ScriptContext uiObject;
    public Node node;

    public Node getNode() {
        return node;
    }

    public void setNode(Node n) {
        node = n;
    }

    public void configureWindow() {
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        getWindow().setAttributes(lp);
    }


    /**
     * Shows the named UI script's layout on this screen. Its context keeps this activity, the
     * template may ask for fullscreen, and the UI's events go to the script through that context.
     * A script without a layout, or with a malformed one, closes the screen.
     */
    public boolean showUi(String scriptName) {
        AppInfoUtils.init(this);
        uiObject = ScriptContext.obtain();
        uiObject.resetChain();
        uiObject.setActivity(this);
        Object ui = SAR.getInstance().runUI(uiObject, scriptName, "", null);
        if (!(ui instanceof Node) || ((Node) ui).getView() == null) {
            AppLogger.error("UICustomBaseActivity", "no ui:" + scriptName);
            finish();
            return false;
        }
        setNode((Node) ui);
        // Checked after runUI, since the template runs there; configureWindow requests a window
        // feature, which has to happen before setContentView below.
        if (UiMaker.isFullscreen())
            configureWindow();
        setContentView(node.getView());
        resumeUi();
        return true;
    }

    /**
     * The UI's nodes are closed and its context handed back.
     */
    @Override
    public void onDestroy() {
        if (node != null)
            node.close();
        ScriptContext.recycle(uiObject);
        uiObject = null;
        super.onDestroy();
    }

    /**
     * Filled by addWebView and never cleared, so every registered web view gets each later
     * activity result.
     */
    public List<VWebView> webViews = new ArrayList<>();

    public void addWebView(VWebView webView) {
        webViews.add(webView);
    }

    /**
     * Empty hook for subclasses; resumeUi calls it once the UI is shown.
     */
    public void onUiResume() {
    }

    public Handler handler = new Handler();

    public void resumeUi() {
        // Both tasks are posted to this activity's handler, so they run after showUi returns:
        // onUiResume first, then onResume, which repeats AppInfoUtils.init.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUiResume();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("UICustomBaseActivity", "开始 OnUIResume===>");
                UICustomBaseActivity.this.onResume();
            }
        });
    }

    public void setContentFitsWindows(boolean b) {
        // The first child of the content frame is looked up and cached; if there is none yet,
        // nothing changes and a later call looks again.
        if (contentView == null)
            contentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (contentView != null) contentView.setFitsSystemWindows(b);
    }

    public void setTransparentStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The transparent color shows because the window is flagged to draw the system bar
        // backgrounds, and the layout flags let content extend under the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach every registered web view before the base class handles them.
        for (VWebView w : webViews) {
            w.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AppLogger.debug("UICustomBaseActivity", "back pressed==>");
        // super is not called, so Back never closes the screen by itself and the script decides;
        // after onDestroy clears uiObject, Back does nothing.
        if (uiObject != null)
            SAR.getInstance().runUIFunction(uiObject, "onBackPressed", null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen is kept on and the keyguard dismissed while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startService(new Intent(this, BackgroundService.class));

        unlockAndWake(UICustomBaseActivity.this);
    }

    public static void unlockAndWake(Context context) {
        LockScreenUtils.wakeScreen(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppInfoUtils.init(this);
    }
}
