package com.draroro.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroro.sar.FloatLogView;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import app.context.ScriptEngine;
import stubs.VendorServer;

/**
 * The start command: runs the app in Robolectric from its launcher and keeps the main looper
 * going, printing the screens, toasts, run state and floating log lines. System properties:
 * app.native=true native mode; app.main=true starts the main screen (native mode, behind the card
 * login); app.script=FILE.js copies FILE into the script folder, selects it and starts it;
 * app.seconds=N runs N seconds (30), or until the started script ends. The vendor server's
 * stand-in (stubs.VendorServer) runs on this machine with the account app.user/app.password and
 * the script, and the app's server settings point at it; app.server=true starts the main screen in
 * server mode, behind the account login (which the stand-in refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean main = Boolean.getBoolean("app.main");
        app.getSharedPreferences("sar_data", 0).edit().putBoolean("nativeRun", main || Boolean.getBoolean("app.native")).commit();
        ShadowSettings.setCanDrawOverlays(true);
        String script = System.getProperty("app.script");
        String scriptName = null;
        if (script != null) {
            File dir = ScriptEngine.getScriptDir();
            dir.mkdirs();
            File file = new File(script);
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            scriptName = file.getName().replaceAll("\\.js$", "");
        }
        VendorServer server = new VendorServer(System.getProperty("app.user", "user"), System.getProperty("app.password", "password")).start();
        HttpUtils.setBaseUrl(server.url());
        HttpUtils.linkPort = server.linkPort();
        if (scriptName != null) {
            server.scripts.put(scriptName, Files.readString(new File(script).toPath()));
        }
        if (Boolean.getBoolean("app.server")) {
            // the state that an account login leaves
            main = true;
            AppInfoUtils.setToken("start");
            AppInfoUtils.setDeviceId("device");
            app.getSharedPreferences("sar_data", 0).edit().putString("username", server.username).commit();
        }
        Intent intent = main ? new Intent(app, MainActivity.class) : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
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
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                screen = open(next);
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            FloatLogView log = FloatLogView.instance;
            for (; log != null && lines < log.logLines.size(); lines++) {
                System.out.println("[float log] " + log.logLines.get(lines));
            }
            if (screen instanceof MainActivity && !screen.isFinishing()) {
                TextView run = screen.findViewById(R.id.sar_running_status);
                if (!run.getText().toString().equals(state)) {
                    state = run.getText().toString();
                    System.out.println("[run state] " + state);
                    // the started script has ended when the text is back to start after stop
                    done = stopShown && state.equals(screen.getString(R.string.start_device_task));
                    stopShown |= state.equals(screen.getString(R.string.stop_device_task));
                }
                if (scriptName != null && !started) {
                    Spinner spinner = screen.findViewById(R.id.sar_spinner);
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
        System.out.println("[end] " + screen.getClass().getSimpleName());
    }

    public static Activity open(Intent intent) throws Exception {
        System.out.println("[screen] " + intent.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
