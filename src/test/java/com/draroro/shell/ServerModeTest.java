/*
 * Tests server mode against a local VendorServer: refusals at the account login, the main screen's
 * server script list, run, rename and logout, the control link's messages, reconnect and drop, log
 * upload in production mode together with the file log, and the version check with the app
 * download. setUp clears the static singletons and logging flags, starts a fresh server for one
 * account, and points HttpUtils' base URL and link port at it. tearDown shuts the link, cancels
 * the upload timer, resets SAR and stops the server, so no link or timer carries over into the
 * next test. loggedIn writes what a login would leave and then builds MainActivity.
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
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draroro.sar.FloatButtonView;
import com.draroro.sar.FloatLogView;
import com.draroro.sar.SAR;
import com.draroro.sar.ToastHelper;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.common.LogFileWriter;
import com.draroro.sar.common.RemoteLogger;
import com.sun.net.httpserver.HttpServer;

import io.netty.handler.timeout.IdleStateEvent;

import net.garrobex.ConnectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.VendorServer;

/**
 * Server mode against the vendor server's stand-in: it refuses every login, so the main screen
 * starts behind it, with the state that a login leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerModeTest {
    Application app;
    VendorServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SAR.instance = null;
        SAR.taskRunning = false;
        FloatButtonView.instance = null;
        FloatLogView.instance = null;
        ToastHelper.instance = null;
        AppInfoUtils.appContext = null;
        AppInfoUtils.setToken("");
        ShadowSettings.setCanDrawOverlays(true);
        // Production mode, file logging and the log writer start off in each test, so the
        // production-mode test begins from a known logging state.
        HttpUtils.prodMode = false;
        HttpUtils.log2File = false;
        LogFileWriter.writer = null;
        server = new VendorServer("alice", "secret").start();
        HttpUtils.setBaseUrl(server.url());
        HttpUtils.linkPort = server.linkPort();
    }

    @After
    public void tearDown() {
        ConnectionManager.getInstance().shutdown();
        RemoteLogger.cancelUploadTimer();
        HttpUtils.prodMode = false;
        HttpUtils.log2File = false;
        // SAR is reset after the link and the upload timer have been stopped, and before the
        // server goes away.
        SAR.getInstance().reset(true);
        server.stop();
    }

    /** The main screen with the state that a login leaves (token, device name, credentials). */
    MainActivity loggedIn(String defaultScript) {
        AppInfoUtils.setToken("token-1");
        AppInfoUtils.setDeviceId("phone-1");
        // The defaultScript preference decides which item the spinner selects once the server list
        // has loaded, as the main-screen test checks.
        app.getSharedPreferences("sar_data", 0).edit().putString("username", "alice")
                .putString("password", "secret").putString("defaultScript", defaultScript).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits up to 30 s: a slow, busy machine may take more than one 5 s tick of the log upload. */
    void waitFor(BooleanSupplier condition) throws Exception {
        // 1200 rounds of 25 ms sleep come to about 30 s of wall time, while the looper clock
        // advances by 25 ms each round.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    String login(LoginActivity a, String name, String password) throws Exception {
        // Toasts and dialogs are cleared first, so the wait below sees only the outcome of this
        // login.
        ShadowToast.reset();
        ShadowDialog.reset();
        ((EditText) a.findViewById(R.id.login_name)).setText(name);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_btn).performClick();
        // Some refusals arrive as a toast and one arrives as a dialog, so the wait accepts either.
        waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != null);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Returns null when only a dialog appeared, as happens at the device limit.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void everyLoginIsRefusedWithItsMessageAndTheLoginScreenStays() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The right password is still refused, as an inactive account; a wrong password gets a
        // different message.
        assertEquals("账户未激活", login(a, "alice", "secret"));
        assertEquals("用户名或者密码错误（请不要使用邮箱登录）", login(a, "alice", "guess"));
        // With maxDevices at 0 the server answers with the device limit, which appears as a dialog
        // and not as a toast.
        server.maxDevices = 0;
        assertNull(login(a, "alice", "secret"));
        AlertDialog tooMany = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("超过最大在线设备数,点击查看解决方案", ((TextView) tooMany.findViewById(R.id.button)).getText().toString());
        // Nothing answers on port 1, so the request fails and the network-failure toast appears.
        HttpUtils.setBaseUrl("http://127.0.0.1:1");
        assertEquals("访问网络失败", login(a, "alice", "secret"));
        assertFalse(SAR.isLogged());
    }

    @Test
    public void mainScreenShowsTheAccountRunsAServerScriptRenamesAndLogsOut() throws Exception {
        server.scripts.put("other", "function main() {}");
        server.scripts.put("daily", "function main() { setCustomData(\"ran\", \"daily\"); }");
        MainActivity a = loggedIn("daily");
        assertEquals("alice", text(a, R.id.sar_username));
        assertEquals("phone-1", text(a, R.id.sar_device_name));
        Spinner spinner = a.findViewById(R.id.sar_spinner);
        // The list loads from the server asynchronously; a count of 3 includes both server
        // scripts.
        waitFor(() -> spinner.getCount() == 3);
        assertEquals("daily", spinner.getSelectedItem());

        // The daily script calls setCustomData, which reaches server.data, so the run is seen on
        // the server side.
        a.findViewById(R.id.sar_running_status).performClick();
        waitFor(() -> "daily".equals(server.data.get("ran")));

        a.findViewById(R.id.sar_device_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.inputView)).setText("phone-2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new name reaches the server under the token and comes back to the device-name text.
        waitFor(() -> "phone-2".equals(text(a, R.id.sar_device_name)));
        assertEquals("phone-2", server.deviceNames.get("token-1"));

        a.findViewById(R.id.main_logout_btn).performClick();
        // Logout works asynchronously, so the test waits for the screen to finish before checking
        // the next activity.
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SAR.isLogged());
        // after a reboot the login comes first: the token does not outlive the process
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void controlLinkHandsMessagesToTheScriptAndADroppedLinkStopsItOnTheRefusedRelogin() throws Exception {
        server.services.put("tick", params -> 1);
        server.scripts.put("loop", "function main() { while (true) { callMicroService(\"tick\"); } }\n"
                + "function cbMessage(text) { setCustomData(\"got\", text); }");
        MainActivity a = loggedIn("loop");
        // The script starts only after the link exists and the online-status text reads online.
        waitFor(() -> server.links.size() == 1 && "在线".equals(text(a, R.id.sar_online_status)));
        a.findViewById(R.id.sar_running_status).performClick();
        waitFor(SAR::isTaskRunning);
        // The server pushes a message command with one argument; the script's cbMessage stores
        // that argument as custom data.
        server.send(new JSONObject().put("cmd", "message").put("args", new JSONArray().put("hello")));
        waitFor(() -> "hello".equals(server.data.get("got")));

        // a silent server: the reader-idle path reconnects once, without a new login
        ConnectionManager.getInstance().channel.pipeline().fireUserEventTriggered(IdleStateEvent.FIRST_READER_IDLE_STATE_EVENT);
        waitFor(() -> server.links.size() == 2);
        // 5.5 s is time enough for a re-login to show up if the reconnect attempted one; the
        // requests must not contain it.
        Thread.sleep(5500);
        assertFalse(server.requests.contains("/mobile/login"));
        assertTrue(SAR.isTaskRunning());

        // a dropped link: offline, then the re-login is refused and the script stops
        server.dropLinks();
        waitFor(() -> "离线".equals(text(a, R.id.sar_online_status)));
        waitFor(() -> !SAR.isTaskRunning());
        assertTrue(server.requests.contains("/mobile/login"));
        // The links still number 2 after the refused re-login, so the drop opened no third link.
        assertEquals(2, server.links.size());
    }

    @Test
    public void prodModeUploadsTheLogWhileOnlineAndTheLogToggleWritesItToAFile() throws Exception {
        MainActivity a = loggedIn("");
        waitFor(() -> SAR.getInstance().getOnlineState() == 1);
        // Five taps each on the version and log labels switch on production mode, shown as
        // prod-dev, and writing the log to a file.
        for (int i = 0; i < 5; i++) {
            a.findViewById(R.id.main_version_tap).performClick();
            a.findViewById(R.id.main_log_tap).performClick();
        }
        assertEquals("prod-dev", text(a, R.id.sar_dev));
        waitFor(() -> server.requests.contains("/mobile/resetLogs"));
        AppLogger.error("Disk", "is full");
        // An uploaded line must end with " error Disk is full", which shows the level and tag
        // placed before the message.
        waitFor(() -> server.logs.stream().anyMatch(line -> line.endsWith(" error Disk is full")));
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "scriptapp/logs");
        // The file log is checked through the first file under scriptapp/logs in external storage.
        assertTrue(Files.readString(dir.listFiles()[0].toPath()).contains("error Disk is full"));
    }

    @Test
    public void versionCheckReachesTheScreenAndTheUpdateGoesToTheInstaller() throws Exception {
        // The server advertises version 9.9 with a package of 150000 zero bytes.
        server.appVersion = "9.9";
        server.appPackage = new byte[150000];
        MainActivity a = loggedIn("");
        List<Object[]> versions = new CopyOnWriteArrayList<>();
        // The proxy forwards every StateListener call to the activity and also records the
        // arguments of onVersionChange, so the screen still updates while the test watches.
        SAR.getInstance().setStateListener((SAR.StateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SAR.StateListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onVersionChange")) {
                        versions.add(args);
                    }
                    return method.invoke(a, args);
                }));
        SAR.getInstance().checkVersion(a);
        waitFor(() -> !versions.isEmpty());
        assertEquals("9.9", versions.get(0)[0]);
        assertEquals(true, versions.get(0)[1]);

        a.findViewById(R.id.main_update_btn).performClick();
        waitFor(() -> text(a, R.id.main_upd_title).endsWith("成功"));
        assertEquals("100%", text(a, R.id.main_upd_percent));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data path points at the downloaded file, whose length matches the
        // 150000-byte package.
        assertEquals(150000, new File(install.getData().getPath()).length());

        // a server that refuses byte ranges and stalls on the first body: the next try fetches the
        // whole, smaller package in place of the last one
        CountDownLatch stall = new CountDownLatch(1);
        AtomicInteger gets = new AtomicInteger();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.setExecutor(Executors.newCachedThreadPool());
        // HEAD passes -1, so no body is sent; the first GET writes 1000 of its 120000 bytes and
        // then blocks on the latch, and every later GET writes the full 120000.
        plain.createContext("/mobile/downloadApp", ex -> {
            ex.getResponseHeaders().set("Accept-Ranges", "none");
            ex.getResponseHeaders().set("Content-Length", "120000");
            ex.sendResponseHeaders(200, ex.getRequestMethod().equals("HEAD") ? -1 : 120000);
            // getAndIncrement returns 0 only for the first GET, so only that download stalls.
            if (ex.getRequestMethod().equals("GET") && gets.getAndIncrement() == 0) {
                ex.getResponseBody().write(new byte[1000]);
                ex.getResponseBody().flush();
                try {
                    stall.await();
                } catch (InterruptedException ignored) {
                }
            } else if (ex.getRequestMethod().equals("GET")) {
                ex.getResponseBody().write(new byte[120000]);
            }
            ex.close();
        });
        plain.start();
        try {
            HttpUtils.setBaseUrl("http://127.0.0.1:" + plain.getAddress().getPort());
            a.findViewById(R.id.main_update_btn).performClick();
            waitFor(() -> text(a, R.id.main_upd_title).endsWith("成功"));
            // A length of 120000 shows that the file from the completed GET replaced both the
            // stalled partial file and the earlier 150000-byte package.
            assertEquals(120000, new File(shadowOf(a).getNextStartedActivity().getData().getPath()).length());
        } finally {
            // Releasing the latch in finally lets the stalled handler thread end, so that stop can
            // close the server even when an assertion fails.
            stall.countDown();
            plain.stop(0);
        }
    }
}
