/*
 * Wakes and unlocks the device before a scheduled script and locks it again afterwards, as
 * RobotService.runFunction does: wakeScreen first, then lockKeyboard and lockScreen once the
 * script has ended. The keyguard lock is kept in a static field shared between these calls.
 */
package com.draroro.sar.common;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Screen lock and wake for scripts and scheduled tasks.
 */
public class LockScreenUtils {

    /** The keyguard lock that wakeScreen disabled, kept so that lockKeyboard can enable it again. */
    public static KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Disables the keyguard and takes a wake lock that is never released.
     */
    public static void wakeScreen(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The lock is created once and reused, so lockKeyboard re-enables the very lock that was
        // disabled here.
        if (keyguardLock == null) {
            keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        }
        keyguardLock.disableKeyguard();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the script goes on.
        PowerManager.WakeLock wake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wxHelper");
        if (wake != null) {
            wake.acquire();
        }
    }

    /**
     * Enables the keyguard that wakeScreen disabled.
     */
    public static void lockKeyboard() {
        // Does nothing when wakeScreen was never called.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Locks the screen now. The device policy service allows it only to an active device admin.
     */
    public static void lockScreen(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            dpm.lockNow();
        } catch (SecurityException e) {
            AppLogger.error("LockScreenUtils", "lock screen failed:" + e);
        }
    }
}
