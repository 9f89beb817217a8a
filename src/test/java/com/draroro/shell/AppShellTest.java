/*
 * Drives the app shell under Robolectric: the launcher's routing to the account or card login, the
 * main screen's script list, the run-state text that starts and stops scripts, the float button
 * and log windows, the volume-key and boot triggers, and a script's WebSocket. Before each test,
 * setUp clears the static singletons so that each test builds fresh instances against its own
 * Application. Scripts are written to the script folder before the main screen is built, because
 * the screen lists the folder when it is created. Script runs happen on their own thread, so tests
 * await them with waitFor, which keeps pumping the main looper while it waits.
 */
package com.draroro.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroro.sar.FloatButtonView;
import com.draroro.sar.FloatLogView;
import com.draroro.sar.SAR;
import com.draroro.sar.ToastHelper;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.robot.jsengine.var.object.Toast;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;

import app.context.ScriptEngine;
import app.context.ScriptEngineTest;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import app.util.ExtraDataStore;

/**
 * The app shell (launcher, logins, main screen, float windows) as the app joins it; the main
 * screen starts in native mode, behind the card login.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    /**
     * The Robolectric application for the current test, fetched again in each setUp.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in the same JVM, so nulling them here keeps one
        // test's SAR, float views, toast helper and app context out of the next.
        SAR.instance = null;
        SAR.taskRunning = false;
        FloatButtonView.instance = null;
        FloatLogView.instance = null;
        ToastHelper.instance = null;
        AppInfoUtils.appContext = null;
        AppInfoUtils.setSessionKey("");
        // Reports overlay permission as granted, so code that asks Settings.canDrawOverlays gets
        // true.
        ShadowSettings.setCanDrawOverlays(true);
    }

    void nativeMode(boolean on) {
        // Uses commit rather than apply, so the nativeRun flag is stored before the next activity
        // reads it; true sends the launcher on to the card login, as the first test shows.
        app.getSharedPreferences("sar_data", 0).edit().putBoolean("nativeRun", on).commit();
    }

    void script(String name, String text) throws Exception {
        // Saves the text as name.js through ScriptEngineTest.write; calling it again with the same
        // name replaces the body, which the run test relies on to swap a quick script for an
        // endless one.
        ScriptEngineTest.write(name + ".js", text);
    }

    MainActivity main(Intent intent) {
        // Native mode is switched on first so that the main screen opens in the mode these tests
        // cover; setup() then takes the activity through create, start and resume.
        nativeMode(true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (the script runs on its own thread). */
    void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // At most 200 rounds, each advancing the looper clock by 25 ms and sleeping 25 ms of real
        // time, so the script thread gets about 5 s of wall time to make the condition true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // A final idle runs whatever the script posted just before the condition turned true, such
        // as a change to the run-state text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    void idle() {
        // Advances the main looper by 100 ms so that posted UI work, such as the spinner's
        // selection callback, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    String runText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.sar_running_status)).getText().toString();
    }

    @Test
    public void launcherOpensTheLoginOfTheModeAndTheCardLoginRefuses() {
        // The launch intent resolves to LoginActivity in both modes; only what LoginActivity does
        // after it is created depends on nativeRun.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // With nativeRun not set, the account login stays open and shows its login button.
        LoginActivity account = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(account.isFinishing());
        assertTrue(account.findViewById(R.id.login_btn).isShown());

        nativeMode(true);
        // With native mode on, the same launch intent finishes LoginActivity right away and starts
        // NativeLoginActivity.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeLoginActivity.class.getName(), next.getComponent().getClassName());

        NativeLoginActivity card = Robolectric.buildActivity(NativeLoginActivity.class, next).setup().get();
        ((EditText) card.findViewById(R.id.login_name)).setText("card");
        ((EditText) card.findViewById(R.id.login_password)).setText("secret");
        // A card the app refuses produces the refusal toast, starts no activity and stores no
        // card_name.
        card.findViewById(R.id.login_btn).performClick();
        assertEquals("卡密验证失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("sar_data", 0).getString("card_name", ""));
    }

    @Test
    public void mainScreenListsScriptsRemembersTheSelectionAndRefreshes() throws Exception {
        // Only one script exists when the screen is built, so the spinner starts with exactly one
        // entry.
        script("first", "function main() {}");
        MainActivity activity = main(new Intent());
        Spinner spinner = activity.findViewById(R.id.sar_spinner);
        assertEquals(1, spinner.getCount());
        assertEquals("first", spinner.getItemAtPosition(0));

        script("second", "function main() {}");
        // The click on main_rename_btn lists the folder again, so the script written after
        // creation appears and the count goes from 1 to 2.
        activity.findViewById(R.id.main_rename_btn).performClick();
        assertEquals(2, spinner.getCount());
        // scriptNames holds the listed names in spinner order, so an index into it is also a
        // spinner position.
        spinner.setSelection(activity.scriptNames.indexOf("second"));
        // Idling lets the selection listener run, and the listener stores the choice where
        // SAR.getDefaultScriptName reads it.
        idle();
        assertEquals("second", SAR.getDefaultScriptName(activity));
    }

    @Test
    public void runStateTextStartsTheScriptWhichLogsAndEndsOrIsStopped() throws Exception {
        script("hello", "function main() { floatMessage(\"hello from script\"); }");
        // A true flag stored under the key "removed task" in task_setting_data becomes the
        // removedTaskNameArr extra data when the task starts, as the assertion after the click
        // checks.
        app.getSharedPreferences("task_setting_data", 0).edit().putBoolean("removed task", true).commit();
        MainActivity activity = main(new Intent());
        // The click starts the selected script and changes the text to the stop label at once,
        // before the script thread has finished.
        activity.findViewById(R.id.sar_running_status).performClick();
        assertEquals("removed task", ExtraDataStore.getExtraData("removedTaskNameArr"));
        assertEquals(activity.getString(R.string.stop_device_task), runText(activity));
        // This script logs one line and returns, so the task ends by itself and the text goes back
        // to the start label.
        waitFor(() -> !SAR.isTaskRunning());
        assertEquals(activity.getString(R.string.start_device_task), runText(activity));
        assertTrue(FloatLogView.instance.logLines.contains("hello from script"));
        assertEquals("hello", SAR.getDefaultScriptName(activity));

        // The endless loop means this run can end only through the second click on the run-state
        // text.
        script("hello", "function main() { var i = 0; while (true) { i = i + 1; } }");
        activity.findViewById(R.id.sar_running_status).performClick();
        assertTrue(SAR.isTaskRunning());
        activity.findViewById(R.id.sar_running_status).performClick();
        waitFor(() -> !SAR.isTaskRunning());
        assertEquals(activity.getString(R.string.start_device_task), runText(activity));
    }

    @Test
    public void renameRefusesAnEmptyNameAndLogoutClearsTheCard() {
        MainActivity activity = main(new Intent());
        activity.findViewById(R.id.sar_device_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputView)).setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("设备名不能为空", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refused positive click, so the user can type again.
        assertTrue(dialog.isShowing());

        app.getSharedPreferences("sar_data", 0).edit().putString("card_name", "c").putString("card_password", "p").commit();
        // Logging out removes the stored card, opens NativeLoginActivity and finishes the main
        // screen.
        activity.findViewById(R.id.main_logout_btn).performClick();
        assertFalse(app.getSharedPreferences("sar_data", 0).contains("card_name"));
        assertEquals(NativeLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    int ran() {
        // Counts the "main ran" lines in the float log and gives 0 before the log window exists;
        // each full run of the tap script adds one line, so the waits for 1, 2 and 3 tell one
        // trigger's run from the next.
        return FloatLogView.instance == null ? 0 : java.util.Collections.frequency(FloatLogView.instance.logLines, "main ran");
    }

    @Test
    public void floatButtonsVolumeKeysRebootRunAndHiddenToggles() throws Exception {
        // Two scripts give the spinner a choice; a.js is deleted before the reboot run, which
        // leaves tap as the only script file.
        script("a", "function main() {}");
        script("tap", "function main() { floatMessage(\"main ran\"); } function cbFloatButton(id, text) { floatMessage(id + \":\" + text); }");
        MainActivity activity = main(new Intent());
        ((Spinner) activity.findViewById(R.id.sar_spinner)).setSelection(activity.scriptNames.indexOf("tap"));
        idle();
        ((CheckBox) activity.findViewById(R.id.sar_show_floatview)).setChecked(true);
        FloatButtonView floatView = FloatButtonView.instance;
        assertEquals(View.VISIBLE, floatView.view.getVisibility());

        // The first child of the button group runs the selected script, which the count of "main
        // ran" reaching 1 confirms.
        floatView.buttonGroup.getChildAt(0).performClick();
        waitFor(() -> !SAR.isTaskRunning() && ran() == 1);
        // addButton gives the new button the id go and the text Go; clicking it reaches the
        // script's cbFloatButton(id, text), which logs "go:Go".
        floatView.addButton(floatView.buttonGroup, "Go", "go", null).performClick();
        idle();
        assertTrue(FloatLogView.instance.logLines.contains("go:Go"));

        ((CheckBox) activity.findViewById(R.id.sar_record_screen_vol_enable)).setChecked(true);
        // A change of the music stream's volume from 4 to 5, carried in the extras of the
        // volume-changed broadcast, starts a second run once the volume-key checkbox is ticked.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 5)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 4));
        waitFor(() -> !SAR.isTaskRunning() && ran() == 2);

        ((CheckBox) activity.findViewById(R.id.sar_restart_enable)).setChecked(true);
        // With restart enabled, the boot broadcast opens NativeLoginActivity, because native mode
        // is still on.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(NativeLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        new File(ScriptEngine.getScriptDir(), "a.js").delete();
        // The reboot extra makes the new main screen run its default script by itself, which is
        // the third run.
        MainActivity rebooted = main(new Intent().putExtra("reboot", true));
        waitFor(() -> !SAR.isTaskRunning() && ran() == 3);

        rebooted.findViewById(R.id.main_accessibility_btn).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        boolean log2File = HttpUtils.log2File;
        // Five taps on main_log_tap flip HttpUtils.log2File, so the value is compared with the one
        // saved before the taps rather than with a fixed value.
        for (int i = 0; i < 5; i++) {
            rebooted.findViewById(R.id.main_log_tap).performClick();
        }
        assertEquals(!log2File, HttpUtils.log2File);
    }

    @Test
    public void enableFloatBallShowsTheScriptsButtons() throws Exception {
        // The script's main calls enableFloatBall with one button whose id is x and whose text is
        // X.
        script("ball", "function main() { enableFloatBall(true, [{id: \"x\", text: \"X\"}]); }");
        MainActivity activity = main(new Intent());
        activity.findViewById(R.id.sar_running_status).performClick();
        waitFor(() -> !SAR.isTaskRunning());
        idle();
        FloatButtonView floatView = FloatButtonView.instance;
        assertEquals(View.VISIBLE, floatView.view.getVisibility());
        // The group has three children: the script's button sits at index 2, after the two buttons
        // the view shows before it.
        assertEquals(3, floatView.buttonGroup.getChildCount());
        assertEquals("x", floatView.buttonGroup.getChildAt(2).getTag());
    }

    @Test
    public void scriptToastAndFloatLogUseTheAppContext() {
        main(new Intent());
        // This Toast is the script engine's toast object, not android.widget.Toast; its text ends
        // up in the ToastHelper view.
        Toast.getInstance().show("toast text");
        idle();
        assertEquals("toast text", ToastHelper.instance.textView.getText().toString());
        // Even with null passed as the context, getInstance returns a log that takes lines, once
        // the main screen has run.
        FloatLogView.getInstance(null).log("log line");
        idle();
        assertTrue(FloatLogView.instance.logLines.contains("log line"));
    }

    /**
     * A task's WebSocket gets its events on the task's thread until the run-state text stops it; a
     * server that refuses the upgrade gives an error and no open.
     */
    @Test
    public void webSocketTaskHearsTheEchoUntilStopped() throws Exception {
        // A one-thread Netty WebSocket server on a free port upgrades requests at /ws and answers
        // each text frame with "echo:" followed by its text.
        EventLoopGroup group = new NioEventLoopGroup(1);
        Channel echo = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The aggregator joins the upgrade request into one message of at most
                        // 65536 bytes before the WebSocket handler handles the handshake.
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/ws"), new SimpleChannelInboundHandler<TextWebSocketFrame>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext c, TextWebSocketFrame frame) {
                                        c.writeAndFlush(new TextWebSocketFrame("echo:" + frame.text()));
                                    }
                                });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        // A JDK HttpServer with no contexts cannot upgrade, so the script's first socket gets its
        // error event and never an open event.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.start();
        // The script first opens the socket that will be refused, busy-waits one second so that
        // the error can arrive, and then opens the echo socket; onOpen sends hi, onMessage logs
        // the echo and closes, and onClose logs closed.
        script("socket", "function refusedOpen(ws) { floatMessage(\"open without upgrade\"); }\n"
                + "function refused() { floatMessage(\"refused\"); }\n"
                + "function onOpen(ws) { ws.send(\"hi\"); }\n"
                + "function onMessage(ws, text) { floatMessage(text); ws.close(); }\n"
                + "function onClose() { floatMessage(\"closed\"); }\n"
                + "function main() { var refusing = new WebSocket(\"ws://127.0.0.1:" + plain.getAddress().getPort()
                + "/ws\"); refusing.on(\"error\", refused); refusing.on(\"open\", refusedOpen);\n"
                + "var end = new Date().getTime() + 1000; while (new Date().getTime() < end) { }\n"
                + "var ws = new WebSocket(\"ws://127.0.0.1:" + ((InetSocketAddress) echo.localAddress()).getPort()
                + "/ws\"); ws.on(\"open\", onOpen); ws.on(\"message\", onMessage); ws.on(\"close\", onClose); }");
        MainActivity activity = main(new Intent());
        activity.findViewById(R.id.sar_running_status).performClick();
        // The "closed" line comes last in the echo exchange, so once it is logged the other lines
        // are there to check.
        waitFor(() -> FloatLogView.instance != null && FloatLogView.instance.logLines.contains("closed"));
        assertTrue(FloatLogView.instance.logLines.contains("echo:hi"));
        assertTrue(FloatLogView.instance.logLines.contains("refused"));
        assertFalse(FloatLogView.instance.logLines.contains("open without upgrade"));
        // The task keeps running after main returns, while the socket listeners are registered,
        // and stops only on the second click on the run-state text.
        assertTrue(SAR.isTaskRunning());
        activity.findViewById(R.id.sar_running_status).performClick();
        waitFor(() -> !SAR.isTaskRunning());
        assertEquals(activity.getString(R.string.start_device_task), runText(activity));
        // Both servers are shut down only after the task has stopped, so no socket closes under a
        // running script.
        group.shutdownGracefully();
        plain.stop(0);
    }
}
