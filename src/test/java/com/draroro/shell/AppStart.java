/*
 * Runs as a JUnit test but acts as the device: start sets the mode preferences, copies the
 * scripts, starts VendorServer and points HttpUtils at it, connects RobotService, and then loops
 * every 50 ms. On each pass it opens newly started activities onto the screens list, creates and
 * starts services, destroys finished screens, resumes the top one, informs RobotService of window
 * changes and rebuilds its node tree, then prints new toasts, float-log lines and run-state
 * changes. Screens change lifecycle state only through open, pause and the loop itself. node turns
 * a view tree into accessibility nodes whose actions run on the main thread.
 */
package com.draroro.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroro.sar.FloatLogView;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.RobotService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import app.context.ScriptEngine;
import stubs.VendorServer;

/**
 * The start command: runs the app in Robolectric from its launcher and keeps the main looper
 * going, printing the screens, toasts, run state and floating log lines. System properties:
 * app.native=true native mode; app.main=true starts the main screen (native mode, behind the card
 * login); app.script=FILE.js[,MORE.js] copies the files into the script folder, selects the first
 * and starts it; app.seconds=N runs N seconds (30), or until the started script ends. The vendor
 * server's stand-in (stubs.VendorServer) runs on this machine with the account app.user/app.password
 * and the script, and the app's server settings point at it; app.server=true starts the main screen
 * in server mode, behind the account login (which the stand-in refuses).
 * It plays the device's part too: a started intent opens the app's screen it resolves to (in the
 * order started, pausing the one in front; a finished screen is destroyed and the one below it
 * resumes), the capture grant is answered OK (app.grant=false: refused), started services run,
 * frames are drawn with native graphics, and the accessibility service is on over the window in
 * front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** The services that the app started, each created once, by class. */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The start id counter, raised before each startCommand so that ids go 1, 2, 3 and so on
     * across all services.
     */
    int starts;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean main = Boolean.getBoolean("app.main");
        // app.main implies native mode, because the main screen opens behind the card login, so
        // nativeRun is true whenever either property is set.
        app.getSharedPreferences("sar_data", 0).edit().putBoolean("nativeRun", main || Boolean.getBoolean("app.native")).commit();
        ShadowSettings.setCanDrawOverlays(true);
        // "a.js,b.js" splits into two names and gives script "a.js"; an unset property gives a
        // single empty entry, so script stays null and nothing is copied.
        String[] scripts = System.getProperty("app.script", "").split(",");
        String script = scripts[0].isEmpty() ? null : scripts[0];
        String scriptName = null;
        for (int i = 0; script != null && i < scripts.length; i++) {
            File dir = ScriptEngine.getScriptDir();
            dir.mkdirs();
            File file = new File(scripts[i]);
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Only the first file's name, without .js, becomes scriptName; later files are copied
            // but never selected.
            scriptName = scriptName != null ? scriptName : file.getName().replaceAll("\\.js$", "");
        }
        VendorServer server = new VendorServer(System.getProperty("app.user", "user"), System.getProperty("app.password", "password")).start();
        HttpUtils.setBaseUrl(server.url());
        HttpUtils.linkPort = server.linkPort();
        if (scriptName != null) {
            // VendorServer also gets the first script's text under that name, so the same script
            // is there in server mode.
            server.scripts.put(scriptName, Files.readString(new File(script).toPath()));
        }
        if (Boolean.getBoolean("app.server")) {
            // the state that an account login leaves
            main = true;
            AppInfoUtils.setToken("start");
            AppInfoUtils.setDeviceId("device");
            app.getSharedPreferences("sar_data", 0).edit().putString("username", server.username).commit();
        }
        // the user switches the accessibility service on in the settings
        RobotService robot = Robolectric.setupService(RobotService.class);
        // setupService only creates the service, so onServiceConnected is called through
        // reflection, as the system would call it when the service is switched on.
        ReflectionHelpers.callInstanceMethod(robot, "onServiceConnected");
        // In main mode the main screen is opened directly; otherwise the package's launch intent
        // goes through the login routing.
        Intent intent = main ? new Intent(app, MainActivity.class) : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(open(intent));
        Activity front = null;
        MainActivity home = null;
        // The deadline is app.seconds, 30 by default, counted in real time from here.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 30);
        int toasts = 0;
        int lines = 0;
        String state = null;
        boolean started = false;
        boolean stopShown = false;
        boolean done = false;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // the screens started since the last pass open in the order started (Robolectric hands
            // back the last first), each pausing the one in front
            List<Intent> opened = new ArrayList<>();
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                opened.add(0, next);
            }
            for (Intent next : opened) {
                ComponentName to = next.resolveActivity(app.getPackageManager());
                // Intents that resolve outside the app's package, such as settings or the
                // installer, are taken off the queue but not opened.
                if (to != null && to.getPackageName().equals(app.getPackageName())) {
                    screens.forEach(AppStart::pause);
                    screens.add(open(next.setComponent(to)));
                }
            }
            for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
                // The service class is looked up by the name in the intent's component, so each
                // started service is built as its own type.
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                if (!services.containsKey(type.getName())) {
                    services.put(type.getName(), Robolectric.buildService(type, service).create());
                }
                // A service that already exists gets only another startCommand with the next start
                // id, never a second create.
                services.get(type.getName()).withIntent(service).startCommand(0, ++starts);
            }
            // a finished screen is destroyed, and the one left in front resumes
            for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
                ActivityController<? extends Activity> screen = it.next();
                if (screen.get().isFinishing()) {
                    // pause acts only on a resumed screen, so a screen that finished behind
                    // another goes straight to stop and destroy.
                    pause(screen).stop().destroy();
                    it.remove();
                }
            }
            // After screens are removed, the one now on top is resumed, as Android does when the
            // screen in front of it goes away.
            if (!screens.isEmpty() && !screens.get(screens.size() - 1).get().isResumed()) {
                screens.get(screens.size() - 1).resume();
            }
            // If every screen is gone, front keeps the last screen, so the loop still has a window
            // to report.
            Activity top = screens.isEmpty() ? front : screens.get(screens.size() - 1).get();
            // home keeps the last MainActivity seen on top, so the run state is still printed
            // while another screen covers it.
            home = top instanceof MainActivity ? (MainActivity) top : home;
            // The window-state event is sent to RobotService only when the top screen changes, not
            // on every pass.
            if (top != front) {
                front = top;
                AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                event.setPackageName(front.getPackageName());
                event.setClassName(front.getClass().getName());
                robot.onAccessibilityEvent(event);
            }
            // the service's root: the window in front, built again each pass as its views change
            shadowOf(robot).setRootInActiveWindow(node(front.getWindow().getDecorView()));
            // toasts and lines count what has already been printed, so each pass prints only what
            // is new.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            FloatLogView log = FloatLogView.instance;
            for (; log != null && lines < log.logLines.size(); lines++) {
                System.out.println("[float log] " + log.logLines.get(lines));
            }
            if (home != null && !home.isFinishing()) {
                TextView run = home.findViewById(R.id.sar_running_status);
                if (!run.getText().toString().equals(state)) {
                    state = run.getText().toString();
                    System.out.println("[run state] " + state);
                    // the started script has ended when the text is back to start after stop
                    done = stopShown && state.equals(home.getString(R.string.start_device_task));
                    stopShown |= state.equals(home.getString(R.string.stop_device_task));
                }
                // The script starts once, on the first pass that has a live home screen: the
                // spinner item equal to scriptName is selected, or the current selection is kept
                // if none matches, and the run-state text is clicked.
                if (scriptName != null && !started) {
                    Spinner spinner = home.findViewById(R.id.sar_spinner);
                    for (int i = 0; i < spinner.getCount(); i++) {
                        if (scriptName.equals(spinner.getItemAtPosition(i))) {
                            spinner.setSelection(i);
                        }
                    }
                    System.out.println("[start] " + spinner.getSelectedItem());
                    run.performClick();
                    started = true;
                }
            }
        }
        // Prints the simple class name of the screen in front when the loop ends.
        System.out.println("[end] " + front.getClass().getSimpleName());
    }

    /**
     * The view and its shown children as accessibility nodes (Robolectric leaves a node's children
     * out); an action on a node is done to its view on the main thread, as Android does.
     */
    static AccessibilityNodeInfo node(View view) {
        AccessibilityNodeInfo node = view.createAccessibilityNodeInfo();
        // Each action runs through a FutureTask: directly on the main thread, or else posted to
        // it, and the caller waits for the result, so a script thread blocks until the view has
        // acted; an exception gives false.
        shadowOf(node).setOnPerformActionListener((action, arguments) -> {
            FutureTask<Boolean> done = new FutureTask<>(() -> view.performAccessibilityAction(action, arguments));
            if (Looper.myLooper() == Looper.getMainLooper()) {
                done.run();
            } else {
                new Handler(Looper.getMainLooper()).post(done);
            }
            try {
                return done.get();
            } catch (Exception e) {
                return false;
            }
        });
        // Only VISIBLE children are added, so INVISIBLE and GONE subtrees never reach the
        // accessibility service.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                shadowOf(node).addChild(node(child));
            }
        }
        return node;
    }

    static ActivityController<? extends Activity> pause(ActivityController<? extends Activity> screen) {
        // Leaves a screen that is not resumed as it is, so the loop can pause every screen without
        // checking each one first.
        return screen.get().isResumed() ? screen.pause() : screen;
    }

    /** Opens the screen; the capture grant that it asks for is answered as the user taps. */
    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        System.out.println("[screen] " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity screen = controller.get();
        // Only the first activity-for-result that the screen starts during setup is checked; any
        // other request is left unanswered.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked != null && asked.requestCode == ScreenshotHelper.REQUEST_SCREENSHOT) {
            boolean grant = Boolean.parseBoolean(System.getProperty("app.grant", "true"));
            System.out.println("[capture grant] " + grant);
            // The result goes back to the screen with the intent it asked for, OK or cancelled
            // according to app.grant, and an empty data intent.
            shadowOf(screen).receiveResult(asked.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
        }
        return controller;
    }
}
