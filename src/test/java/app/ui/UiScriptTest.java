/*
 * Exercises the script-built user interface end to end. Scripts return layout text from main,
 * activities and floating windows build views from it, and clicks, page loads, dialogs and menu
 * items call back into named script functions. setUp clears the SAR, FloatDialog and
 * FloatButtonView singletons and allows overlays, so each test builds its own windows against a
 * fresh host activity. write stores a script, run runs one as a task would, open brings up an
 * activity for an intent, and view and text look up a built node by id.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroro.sar.FloatButtonView;
import com.draroro.sar.FloatDialog;
import com.draroro.sar.FloatPauseView;
import com.draroro.sar.FloatTextView;
import com.draroro.sar.SAR;
import com.draroro.sar.UIActivity;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.ui.node.VWebView;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;
import com.draroro.shell.CustomLoginUIActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.context.ScriptEngineTest;
import app.js.FunctionSentence;
import stubs.VendorServer;

/**
 * UI scripts: the layout that a script's main returns, built by the activities, the floating
 * windows and SAR, with its events going to the script's functions.
 */
@RunWith(RobolectricTestRunner.class)
public class UiScriptTest {
    Activity host;
    /**
     * JUnit makes a new instance per test, so each test gets its own context, recycled in
     * tearDown.
     */
    ScriptContext ctx = ScriptContext.obtain();

    @Before
    public void setUp() {
        // Cleared so each test builds these windows afresh for its own host activity.
        SAR.instance = null;
        FloatDialog.instance = null;
        FloatButtonView.instance = null;
        // Overlay drawing is reported as allowed before any floating window is made.
        ShadowSettings.setCanDrawOverlays(true);
        host = Robolectric.setupActivity(Activity.class);
        AppInfoUtils.init(host);
    }

    @After
    public void tearDown() {
        ScriptContext.recycle(ctx);
    }

    static void write(String name, String text) throws Exception {
        ScriptEngineTest.write(name + ".js", text);
    }

    /** Runs main of a script that calls built-ins, as a task would. */
    void run(String name, String text) throws Exception {
        write(name, text);
        // The failure message is the context's log, so a run that does not return 1 shows what the
        // script printed.
        assertEquals(ctx.getLog(), 1, ScriptEngine.getInstance().runEntryWithLayer(ctx, name, new Object[0]));
    }

    static View view(ScriptContext ui, String id) {
        return ((Node) ui.getNodes().get(id)).getView();
    }

    static String text(ScriptContext ui, String id) {
        return ((TextView) view(ui, id)).getText().toString();
    }

    /** The activity that an intent of openUI (or a login action) resolves to, set up. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume. Idling afterwards runs any
        // work it posted, so the layout is built before the test reads it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    @Test
    public void openUiShowsEveryTagKindAndSendsItsEventsToTheScript() throws Exception {
        // go builds its text from the clicked id, the running click count, and the values of the
        // edit, checkbox, first radio and spinner.
        write("ui1", "var clicks = 0;\n"
                + "function main() {\n"
                + "  return '<template fullscreen=\"true\"><vScroll><linear orientation=\"vertical\">'\n"
                + "    + '<text id=\"t\" text=\"hello\" padding=\"4\"/><edit id=\"ed\" text=\"typed\"/>'\n"
                + "    + '<button id=\"b\" text=\"go\" onClick=\"go\" margin=\"2 4\"/><image id=\"img\"/>'\n"
                + "    + '<checkbox id=\"cb\" text=\"c\" checked=\"true\"/>'\n"
                + "    + '<radioGroup><radio id=\"r1\" text=\"r1\"/><radio id=\"r2\" text=\"r2\" checked=\"true\"/></radioGroup>'\n"
                + "    + '<spinner id=\"sp\" entries=\"a|b\"/><frame><text id=\"ft\" text=\"in frame\"/></frame>'\n"
                + "    + '<hScroll><flexbox id=\"fx\"><text text=\"f1\"/><text text=\"f2\"/></flexbox></hScroll>'\n"
                + "    + '<listView id=\"lv\"/><webView id=\"wv\" url=\"file:///android_asset/app.html\" onPageFinished=\"loaded\"/>'\n"
                + "    + '</linear></vScroll></template>';\n"
                + "}\n"
                + "function go(id) { clicks = clicks + 1; t.setText(id + clicks + ',' + ed.value() + ',' + cb.value() + ',' + r1.value() + ',' + sp.value()); }\n"
                + "function loaded(url) { ft.setText(url); }\n"
                + "function pics(first, second) { img.setSrc(first); img.setSrc(second); img.setBackgroundImage(first); img.setBackgroundImage(second); }\n"
                + "function onBackPressed() { closeActivity(); }\n");
        // openUI only starts an activity; the test takes that intent and opens it itself.
        run("open", "function main() { openUI('ui1'); }");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.draroro.action.second", intent.getAction());
        // The action must resolve through the manifest to UIActivity.
        assertEquals(UIActivity.class.getName(),
                host.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        UIActivity a = open(UIActivity.class, intent);
        ScriptContext ui = a.uiObject;
        assertEquals(a, ui.getActivity());
        assertTrue((a.getWindow().getAttributes().flags & 1024) != 0);
        assertEquals("hello", text(ui, "t"));
        assertEquals("typed", text(ui, "ed"));
        assertEquals("go", text(ui, "b"));
        assertTrue(((CompoundButton) view(ui, "cb")).isChecked());
        assertTrue(((CompoundButton) view(ui, "r2")).isChecked());
        assertEquals(2, ((ViewGroup) view(ui, "fx")).getChildCount());
        assertEquals(2, ((android.widget.Spinner) view(ui, "sp")).getCount());

        ((CompoundButton) view(ui, "r1")).setChecked(true);
        // Checking r1 unchecked r2, since both sit in one radioGroup.
        assertFalse(((CompoundButton) view(ui, "r2")).isChecked());
        ((android.widget.Spinner) view(ui, "sp")).setSelection(1);
        // With r1 checked and the spinner on its second entry, go("b") sets t to b, click count 1,
        // then typed, true, true and b.
        view(ui, "b").performClick();
        assertEquals("b1,typed,true,true,b", text(ui, "t"));

        WebView web = (WebView) view(ui, "wv");
        // Calling the client's onPageFinished directly runs the script handler loaded with the
        // URL, which writes it into ft.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals("about:blank", text(ui, "ft"));

        // the page that the script loaded starts a script through the bridge; a page that a link
        // leads to starts none
        SAR.getInstance().context = host;
        // The SAR context and the nativeRun flag are both set before the bridge is called.
        SAR.getData(host).edit().putBoolean("nativeRun", true).commit();
        write("fromPage", "function main() { }");
        // The object the web view exposes to pages under the name aznfzObject.
        VWebView.JavascriptInterfaceImpl bridge = (VWebView.JavascriptInterfaceImpl) shadowOf(web).getJavascriptInterface("aznfzObject");
        // Marks the script's own page as the one loaded, so the call below starts the task and
        // shows a toast.
        shadowOf(web).getWebViewClient().onPageStarted(web, "file:///android_asset/app.html", null);
        bridge.exeScript("fromPage");
        assertEquals("启动任务成功！", ShadowToast.getTextOfLatestToast());
        // Waits up to two seconds, 100 rounds of 20 ms, for the started task to end before the
        // next check.
        for (int i = 0; i < 100 && SAR.isTaskRunning(); i++) {
            Thread.sleep(20);
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/", null);
        bridge.exeScript("fromPage");
        // After a page from another address starts, exeScript shows no second toast, so the count
        // stays at one.
        assertEquals(1, ShadowToast.shownToastCount());

        // a photo taken for the page's file input, saved where it was asked (no data returned)
        Uri[][] chosen = new Uri[1][];
        // The chooser starts an activity for the photo. Answering it with an empty OK intent must
        // still hand the callback a .jpg file URI.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(chosen[0][0].toString().endsWith(".jpg"));

        // two pictures set one after the other: the second one stays when the first loads slower
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CountDownLatch secondShown = new CountDownLatch(1), served = new CountDownLatch(4);
        server.createContext("/", x -> {
            int size = x.getRequestURI().getPath().equals("/first.png") ? 2 : 1;
            try {
                // the first pictures come once the second ones are shown
                if (size == 2) secondShown.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
            served.countDown();
        });
        // A cached pool lets the second requests be served while the first ones are blocked on the
        // latch.
        ExecutorService pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
        ImageView img = (ImageView) view(ui, "img");
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            JSArray urls = new JSArray();
            urls.push(base + "/first.png");
            urls.push(base + "/second.png");
            // pics sets both src and background to first and then to second, so the later setting
            // must win even though its picture arrives first.
            SAR.getInstance().runUIFunction(ui, "pics", urls);
            // For up to 400 rounds of 25 ms, about ten seconds, the main looper is advanced until
            // both drawable and background are set. Here only the 1x1 pictures can have arrived.
            for (int i = 0; i < 400 && (img.getDrawable() == null || img.getBackground() == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
            // Only now are the 2x2 replies released; all four responses must be sent within ten
            // seconds.
            secondShown.countDown();
            assertTrue(served.await(10, TimeUnit.SECONDS));
            // Another second of looper time gives any late first picture the chance to land.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
        } finally {
            server.stop(0);
            pool.shutdown();
        }
        // Both still show the 1x1 second picture, so the slower first load did not replace it.
        assertEquals(1, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        assertEquals(1, ((BitmapDrawable) img.getBackground()).getBitmap().getWidth());

        // The script's onBackPressed calls closeActivity, which finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMalformedLayoutIsRefusedWithItsMessage() throws Exception {
        // The text element is not closed before </linear>, so parsing fails.
        write("bad", "function main() { return '<template><linear><text text=\"x\"></linear></template>'; }");
        UIActivity a = open(UIActivity.class, new Intent("com.draroro.action.second").putExtra("scriptName", "bad"));
        // The activity finishes itself, builds no node, and logs under UIMaker a parse failure
        // that mentions the text tag.
        assertTrue(a.isFinishing());
        assertNull(a.getNode());
        assertTrue(ShadowLog.getLogsForTag("UIMaker").stream()
                .anyMatch(l -> l.msg.contains("ui parse failed:") && l.msg.contains("text")));
    }

    @Test
    public void floatingWindowsDialogsAndTheFloatBall() throws Exception {
        // FloatDialog: runUI builds the script's layout into the dialog's container
        write("fd", "var last = '';\n"
                + "function main() { return '<linear><button id=\"fb\" text=\"go\" onClick=\"go\"/></linear>'; }\n"
                + "function go(id) { fb.setText('went'); }\n"
                + "function got(v) { fb.setText(v); }\n");
        FloatDialog dialog = FloatDialog.getInstance(host);
        // an unknown colour fails that show only: the next one still opens the dialog
        JSObject badStyle = new JSObject();
        badStyle.put("bgColor", "nocolor");
        // The bad colour makes only this show throw; the next show with no style opens the dialog
        // and returns true.
        assertThrows(IllegalArgumentException.class, () -> dialog.show("fd", badStyle));
        assertTrue(dialog.show("fd", null));
        ScriptContext ui = dialog.uiRuntime;
        // The layout's root linear is the first child of the dialog's container, with fb inside
        // it.
        assertEquals(view(ui, "fb").getParent(), dialog.dialogView.getChildAt(0));
        view(ui, "fb").performClick();
        assertEquals("went", text(ui, "fb"));

        // DialogHelper: the input dialog's positive button hands the text to the script function
        JSObject button = new JSObject();
        button.put("type", "positive");
        button.put("text", "OK");
        // The button's fn is the script's own got function, fetched from the context's bridge.
        button.put("fn", (FunctionSentence) ui.getBridge().getVariableValue(ui, "got"));
        JSArray buttons = new JSArray();
        buttons.add(button);
        DialogHelper.showDialog(ui, 1, "typed", "title", buttons);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the call to got run, which sets fb's text to the dialog's
        // starting text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("typed", text(ui, "fb"));
        dialog.destroy();
        // destroy drops the dialog's view.
        assertNull(dialog.dialogView);

        // FloatAlert: the script waits until OK is pressed
        app.util.FloatAlert.showAlert("note");
        assertEquals("note", ((TextView) app.util.FloatAlert.alertView.findViewById(com.draroro.sar.R.id.text)).getText().toString());
        // The context is marked ready before waitForDismiss is called on it.
        ctx.setReady(true);
        Thread waiter = new Thread(() -> app.util.FloatAlert.waitForDismiss(ctx));
        waiter.start();
        waiter.join(300);
        // After 300 ms the waiter must still be blocked; once OK is clicked it must return within
        // two seconds.
        assertTrue(waiter.isAlive());
        app.util.FloatAlert.alertView.findViewById(com.draroro.sar.R.id.ok).performClick();
        waiter.join(2000);
        assertFalse(waiter.isAlive());

        // the pause icon: a tap resumes; the text label shows its text
        ScriptContext.setPaused(true);
        // Pausing is global to ScriptContext; the pause view is made visible so it can take the
        // tap.
        FloatPauseView pause = FloatPauseView.getInstance(host);
        pause.setPauseVisible(true);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same time and point form a tap, which clears the pause and hides
        // the view.
        pause.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pause.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(ScriptContext.isPaused());
        assertEquals(View.GONE, pause.view.getVisibility());
        FloatTextView label = FloatTextView.getInstance(host);
        label.showView();
        label.setText("status");
        // Idling lets work posted to the main looper run before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("status", FloatTextView.getTextView(label).getText().toString());

        // enableFloatBall: the ball shows the items, and an item goes to the script's cbFloatButton
        AppInfoUtils.setSessionKey("ball");
        // enableFloatBall adds a Nine item to the ball, and cbFloatButton, called with the item's
        // id, opens that id's UI.
        run("ball", "function main() { enableFloatBall(true, [{id: 'ui9', text: 'Nine'}]); }\n"
                + "function cbFloatButton(id, text) { openUI(id); }\n");
        ViewGroup items = FloatButtonView.instance.buttonGroup;
        // The script's item is the last child of the ball's button group.
        TextView nine = (TextView) items.getChildAt(items.getChildCount() - 1);
        assertEquals("Nine", nine.getText().toString());
        nine.performClick();
        // The click reached cbFloatButton, whose openUI started an activity naming ui9 as its
        // script.
        assertEquals("ui9", shadowOf(host).getNextStartedActivity().getStringExtra("scriptName"));
    }

    @Test
    public void theCustomLoginScreenIsBuiltFromTheLoginScriptAndItsLoginIsChecked() throws Exception {
        VendorServer server = new VendorServer("alice", "secret").start();
        try {
            // HttpUtils is pointed at the local server so the script's login call reaches it.
            HttpUtils.setBaseUrl(server.url());
            // login_ui is the script the custom login screen builds its layout from; doLogin
            // passes the two edits' values to login.
            write("login_ui", "function main() {\n"
                    + "  return '<linear orientation=\"vertical\"><edit id=\"name\" text=\"alice\"/><edit id=\"pwd\"/>'\n"
                    + "    + '<button id=\"in\" text=\"log in\" onClick=\"doLogin\"/></linear>';\n"
                    + "}\n"
                    + "function doLogin(id) { login(name.value(), pwd.value()); }\n");
            // The customLogin action opens CustomLoginUIActivity, which builds that layout.
            CustomLoginUIActivity a = open(CustomLoginUIActivity.class, new Intent("com.draroro.action.customLogin"));
            ScriptContext ui = a.uiObject;
            assertEquals("alice", text(ui, "name"));
            ((TextView) view(ui, "pwd")).setText("secret");
            view(ui, "in").performClick();
            // For up to 200 rounds of 25 ms, about five seconds, the looper is advanced until the
            // login answer shows a toast.
            for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
            // The expected toast is the message this account's login returns, and the screen
            // neither finishes nor starts another activity.
            assertEquals("账户未激活", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
