/*
 * An accessibility service that keeps its connected instance in a static field and records the
 * package and class of each window that comes to the front, for AccessibilityHelper. runFunction
 * runs a script function for timers and scheduled tasks, wrapping it in screen wake and lock steps
 * from LockScreenUtils.
 */
package com.draroro.sar.robot;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.LockScreenUtils;

import app.action.AccessibilityHelper;

/**
 * The accessibility service that script actions work through. It runs while the user has it
 * switched on in the system settings (SAR.isServiceRun).
 */
public class RobotService extends AccessibilityService {

    /**
     * Set when the system connects the service and cleared in onDestroy, so it is null while the
     * service is off.
     */
    public static volatile RobotService instance;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // a window comes to the front: the one script actions work on
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            // The class name may be null; it is then stored as null rather than kept from the
            // previous window.
            AccessibilityHelper.setPackageName(event.getPackageName().toString());
            AccessibilityHelper.setClassName(event.getClassName() == null ? null : event.getClassName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }

    public static boolean isJsRunning() {
        return SAR.isTaskRunning();
    }

    /**
     * Runs the named function of the running script (timers and scheduled tasks): with
     * unlockScreen the screen is woken and the keyguard disabled before it; lockKeyboard enables
     * the keyguard again and lockScreen locks the screen once it has ended.
     */
    public static void runFunction(String name, boolean unlockScreen, boolean lockScreen, boolean lockKeyboard) {
        AppLogger.debug("RobotService", "runFunction:" + name);
        Context context = AppInfoUtils.getAppContext();
        if (unlockScreen) {
            LockScreenUtils.wakeScreen(context);
        }
        // exeFunction returns the thread that runs the function, or null, in which case no lock
        // step follows.
        Thread run = SAR.getInstance().exeFunction(name, null);
        // runFunction waits only when a lock step is asked for; with neither flag it returns at
        // once while the function keeps running.
        if (run != null && (lockScreen || lockKeyboard)) {
            try {
                run.join();
            } catch (InterruptedException e) {
                // An interrupt while waiting skips both lock steps, leaving the screen and the
                // keyguard as they are.
                return;
            }
            // The keyguard is re-enabled before the screen is locked.
            if (lockKeyboard) {
                LockScreenUtils.lockKeyboard();
            }
            if (lockScreen) {
                LockScreenUtils.lockScreen(context);
            }
        }
    }
}
