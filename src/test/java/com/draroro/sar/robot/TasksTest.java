/*
 * Runs scripts through SAR and the script engine against Robolectric shadows of the clipboard,
 * power, keyguard and accessibility services. The clipboard carries results from script to test:
 * timer and cron callbacks write to it, and the scripts busy-wait on reading it. setUp initialises
 * AppInfoUtils and clears the static LockScreenUtils.keyguardLock. That way each test's assertions
 * see only a lock its own script created.
 */
package com.draroro.sar.robot;

import static app.context.ScriptEngineTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.LockScreenUtils;
import com.draroro.sar.common.TaskRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

import app.context.ScriptContext;
import app.context.ScriptEngine;

/**
 * Timers and scheduled tasks, actions on other apps' windows through the accessibility service,
 * screen lock and wake: each through a script.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppInfoUtils.init(app);
        // keyguardLock is static and outlives a test, so it is nulled here. A non-null lock seen
        // later was then made by this test's script.
        LockScreenUtils.keyguardLock = null;
    }

    /**
     * Reads the text of the first item of the primary clip. Call it only after a script has set
     * the clipboard, since with no clip the chain fails on null.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private KeyguardManager keyguard() {
        return (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    }

    /** The app's task: each task runs its function at its time and stops once cleared. */
    @Test
    public void intervalAndCronTaskRunUntilCleared() throws Exception {
        // SAR is given the application context and the nativeRun flag before exeScript. commit
        // writes the flag synchronously, so it is in place when the script starts.
        SAR.getInstance().context = app;
        SAR.getData(app).edit().putBoolean("nativeRun", true).commit();
        // The interval (400.5 ms, with an extra argument 0) must fire tick before the first wait
        // ends, and it is then cleared. The 'daily' call is not a cron expression and starts
        // nothing. The every-second cron task with three true flags then writes 'cron' and is
        // cleared. Finally the script writes 'cleared' and spins 1.5 s, giving any uncleared task
        // time to overwrite it.
        write("timers.js", "function tick() { setClipboardData('tick'); }\n"
                + "function cron() { setClipboardData('cron'); }\n"
                + "function main() {\n"
                + "  var id = setInterval(tick, 400.5, 0);\n"
                + "  while (getClipboardData() != 'tick') { }\n"
                + "  clearInterval(id);\n"
                + "  setCronTask(cron, 'daily');\n"
                + "  var task = setCronTask(cron, '* * * * * ?', true, true, true);\n"
                + "  while (getClipboardData() != 'cron') { }\n"
                + "  clearCronTask(task);\n"
                + "  setClipboardData('cleared');\n"
                + "  var end = new Date().getTime() + 1500;\n"
                + "  while (new Date().getTime() < end) { }\n"
                + "}\n");
        // The script runs in the background. The loop below polls isTaskRunning up to 100 times at
        // 100 ms, about ten seconds.
        SAR.getInstance().exeScript("timers", null, false, null, null, false);
        for (int i = 0; i < 100 && SAR.isTaskRunning(); i++) {
            Thread.sleep(100);
        }
        assertFalse(SAR.isTaskRunning());
        // 'cleared' surviving the 1.5 s spin shows neither the interval nor the cron task fired
        // after being cleared.
        assertEquals("cleared", clip());
        // cleared tasks are forgotten, and a text that is no cron starts none
        assertTrue(TaskRegistry.tasks.isEmpty());
        // and a cleared timer's thread ends
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("timerTask")));
        // the cron task's flags: woken before its function, keyguard and screen locked after it
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // setUp nulled keyguardLock, so this enabled lock was created by the cron task's run.
        assertTrue(shadowOf(LockScreenUtils.keyguardLock).isEnabled());
        assertTrue(keyguard().isKeyguardLocked());
    }

    /** Refresh clicks the label of the app whose window is in front, found in the window's nodes. */
    @Test
    public void refreshClicksTheLabelOfTheWindowInFront() throws Exception {
        // setupService creates the service; onServiceConnected is then called by hand so the
        // service is ready before events arrive.
        RobotService service = Robolectric.setupService(RobotService.class);
        service.onServiceConnected();
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo other = AccessibilityNodeInfo.obtain();
        other.setText("other");
        other.setClickable(true);
        AccessibilityNodeInfo label = AccessibilityNodeInfo.obtain();
        // The label carries the name AppInfoUtils reports for the current app, which is the text
        // the argument-free Refresh() looks for.
        label.setText(AppInfoUtils.getCurrentAppName());
        AccessibilityNodeInfo box = AccessibilityNodeInfo.obtain();
        // The box is clickable but has no text and wraps the label, so a match on the label has to
        // reach the box to click.
        box.setClickable(true);
        shadowOf(root).addChild(other);
        shadowOf(root).addChild(box);
        shadowOf(box).addChild(label);
        shadowOf(service).setRootInActiveWindow(root);
        // A window-state event with this app's package and an activity class tells the service
        // which window is in front before the script runs.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(app.getPackageName());
        event.setClassName("com.draroro.shell.MainActivity");
        service.onAccessibilityEvent(event);

        // Refresh() finds and clicks the label's box and returns true. Refresh({appName: 'none'})
        // matches no node and returns false, so main returns "truefalse".
        write("refresh.js", "function main() { return '' + Refresh() + Refresh({appName: 'none'}); }\n");
        ScriptContext ctx = ScriptContext.obtain();
        // runEntryWithLayer returns 1 when main completes. The value main returned is read back
        // from the context's data.
        assertEquals(1, ScriptEngine.getInstance().runEntryWithLayer(ctx, "refresh", null));
        assertEquals("truefalse", ctx.getData());
        // the label can't be clicked itself: its clickable parent is
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(box).getPerformedActions());
        // other is clickable but its text doesn't match, so it receives no action.
        assertTrue(shadowOf(other).getPerformedActions().isEmpty());
    }

    /** The script functions lock the screen through the policy service and wake it. */
    @Test
    public void lockAndWakeReachThePowerAndPolicyServices() throws Exception {
        // The calls enableFloatWindow and then disableFloatWindow leave behind three results. The
        // keyguard is locked, a wake lock is held, and the keyguard lock is disabled.
        write("lock.js", "function main() { enableFloatWindow(); disableFloatWindow(); }\n");
        ScriptContext ctx = ScriptContext.obtain();
        assertEquals(1, ScriptEngine.getInstance().runEntryWithLayer(ctx, "lock", null));
        assertTrue(keyguard().isKeyguardLocked());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The cron test ends with the keyguard lock enabled; here it ends disabled after
        // disableFloatWindow runs last.
        assertFalse(shadowOf(LockScreenUtils.keyguardLock).isEnabled());
    }
}
