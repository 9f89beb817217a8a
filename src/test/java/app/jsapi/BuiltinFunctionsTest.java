/*
 * Calls every built-in by its script name: each check writes a uniquely named script whose main(a,
 * b) wraps a short body, runs it through the engine, and reads main's return value from the
 * context. Java values such as bitmaps, file handles and paths go in as a and b. Robolectric
 * provides the activity, clipboard, broadcasts and log, so each built-in's effect is checked
 * through the framework's shadows. The last test calls each built-in with no arguments and expects
 * a null, JsNull or false result, plus a message under that built-in's own log tag.
 */
package app.jsapi;

import static app.context.ScriptEngineTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.jsfile.FileHandle;
import app.util.Logger;

/**
 * Each built-in called by its script name through the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltinFunctionsTest {
    /**
     * Static, so the script names t0, t1 and so on never repeat within a run, and every exec
     * writes a new file.
     */
    private static int count;
    private Activity activity;
    private ScriptContext ctx;

    @Before
    public void setUp() {
        // A fully set-up activity is needed by built-ins that start activities, change orientation
        // or use the clipboard.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfoUtils.init(activity);
        ctx = ScriptContext.obtain();
        ScriptEngine.getScriptDir().mkdirs();
    }

    /** Runs body as the main(a, b) of a new script and returns the run's result code. */
    private int exec(String body, Object... args) throws IOException {
        String name = "t" + (count++);
        // The body is wrapped as main(a, b), so tests pass their inputs positionally as a and b.
        write(name + ".js", "function main(a, b) {\n" + body + "\n}");
        return ScriptEngine.getInstance().runEntryWithLayer(ctx, name, args);
    }

    private Object run(String body, Object... args) throws IOException {
        assertEquals(1, exec(body, args));
        return ctx.getData();
    }

    private static Bitmap bitmap() {
        // An 8 by 6 red image with one blue pixel at (2, 3), so crops and decodes can be checked
        // by finding that pixel.
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        b.setPixel(2, 3, Color.BLUE);
        return b;
    }

    @Test
    public void valueFunctions() throws IOException {
        // Surrounding spaces are trimmed: 2.5 * 2 = 5.0.
        assertEquals(5.0, run("return parseFloat(\" 2.5 \") * 2;"));
        // Parsing ignores case and trailing spaces.
        assertEquals(true, run("return parseBoolean(\"TRUE \");"));
        assertEquals(true, run("return isNull(null);"));
        // Text that isn't a number gives a value that isNull accepts.
        assertEquals(true, run("return isNull(parseFloat(\"x\"));"));
        assertEquals(false, run("return isNull(0);"));
        // The script runs on the calling thread.
        assertEquals(Thread.currentThread().getId(), run("return getThreadId();"));
        // String returns the engine's JSString wrapper, not a Java String.
        assertEquals("ab", ((JSString) run("return String(\"ab\");")).getStr());
    }

    @Test
    public void makeIntegerArrayShuffles() throws IOException {
        // With true the range comes back shuffled, so it is sorted before comparing; 3 to 7
        // includes both ends and gives five Long values.
        List<Object> list = new ArrayList<Object>((List<?>) run("return makeIntegerArray(3, 7, true);"));
        Collections.sort(list, (x, y) -> Long.compare((Long) x, (Long) y));
        assertEquals(java.util.Arrays.asList(3L, 4L, 5L, 6L, 7L), list);
    }

    @Test
    public void newFileJoinsTheScriptDirAndCloseFileCloses() throws IOException {
        File f = write("data.txt", "x");
        FileHandle h = (FileHandle) run("return newFile(\"data.txt\");");
        // A relative name is resolved against the script folder.
        assertEquals(f.getAbsolutePath(), h.file.getPath());
        // The stream is kept before closing so the test can show that closeFile both clears the
        // field and closes the stream.
        FileInputStream in = h.fileInputStream;
        run("closeFile(a);", h);
        assertNull(h.fileInputStream);
        try {
            in.read();
            fail("stream still open");
        } catch (IOException expected) {
        }
    }

    @Test
    public void saveBitmapThenReadImage() throws IOException {
        File png = new File(ScriptEngine.getScriptDir(), "p.png");
        File gif = new File(ScriptEngine.getScriptDir(), "p.gif");
        // The format follows the file extension: .png saves, .gif returns false and writes no
        // file.
        assertEquals(true, run("return saveBitmap(a, b);", bitmap(), png.getPath()));
        assertEquals(false, run("return saveBitmap(a, b);", bitmap(), gif.getPath()));
        assertFalse(gif.exists());
        // PNG is lossless, so the blue pixel reads back unchanged.
        Bitmap read = (Bitmap) run("return readImage(a);", png.getPath());
        assertEquals(Color.BLUE, read.getPixel(2, 3));
    }

    @Test
    public void bitmapClipCrops() throws IOException {
        // Arguments are x, y, width and height; the blue pixel at (2, 3) moves to (2 - 1, 3 - 2) =
        // (1, 1) in the crop.
        Bitmap clip = (Bitmap) run("return bitmapClip(a, 1, 2, 3, 4);", bitmap());
        assertEquals(3, clip.getWidth());
        assertEquals(4, clip.getHeight());
        assertEquals(Color.BLUE, clip.getPixel(1, 1));
    }

    @Test
    public void bytes2bitmapDecodes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        Bitmap b = (Bitmap) run("return bytes2bitmap(a);", out.toByteArray());
        assertEquals(8, b.getWidth());
        assertEquals(Color.BLUE, b.getPixel(2, 3));
    }

    @Test
    public void updatePhotoAlbumBroadcasts() throws IOException {
        // The path is sent to the media scanner as a file URI.
        assertEquals(true, run("return updatePhotoAlbum(\"/sdcard/p.png\");"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, last.getAction());
        assertEquals("file:///sdcard/p.png", last.getDataString());
    }

    @Test
    public void clipboardRoundTrip() throws IOException {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(true, run("return setClipboardData(\"hello\");"));
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        cm.setPrimaryClip(ClipData.newPlainText("x", "from app"));
        // Reading returns the current primary clip's text, including text set outside the script.
        assertEquals("from app", run("return getClipboardData();"));
    }

    @Test
    public void openUrlAndAccessibilitySettingsStartActivities() throws IOException {
        run("openUrl(\"https://example.com/a\");");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        assertEquals(true, run("return accessibilitySettings();"));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void setOrientationForcesTheActivity() throws IOException {
        // The value is passed straight through as the requested orientation.
        assertEquals(true, run("return setOrientation(0);"));
        assertEquals(0, activity.getRequestedOrientation());
    }

    @Test
    public void floatDimension2intScalesToTheScreen() throws IOException {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // With true the fraction scales the shorter screen side and is truncated to a long; with
        // false the value is returned unchanged as a long.
        assertEquals((long) (0.5 * Math.min(dm.widthPixels, dm.heightPixels)), run("return floatDimension2int(0.5, true);"));
        assertEquals(300L, run("return floatDimension2int(300, false);"));
    }

    @Test
    public void settingsFunctions() throws IOException {
        // Logger.level is static, so it is restored before the next test.
        int level = Logger.level;
        assertEquals(true, run("return setLogLevel(2);"));
        assertEquals(2, Logger.level);
        Logger.setLevel(level);
        assertEquals(true, run("return setDefaultScript(\"demo\");"));
        assertEquals("demo", SAR.getDefaultScriptName(activity));
    }

    @Test
    public void setOfflineLogFileKeepsLinesAtItsLevel() throws IOException {
        File log = new File(ScriptEngine.getScriptDir(), "off.log");
        // At level 2, console.log is dropped and console.warn is written.
        run("setOfflineLogFile(a, false, 2); console.log(\"low\"); console.warn(\"high\");", log.getPath());
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("high"));
        assertFalse(text, text.contains("low"));
    }

    @Test
    public void callScriptRunsAnotherScript() throws IOException {
        write("callee.js", "function main(x) { return x + 1; }");
        // The callee receives 41 as x and returns 41 + 1.
        assertEquals(42L, run("return callScript(\"callee\", 41);"));
    }

    @Test
    public void stopEndsTheRunningTaskAndIsJsRunningSeesIt() throws IOException {
        SAR sar = SAR.getInstance();
        // Sets shared static task state; the finally block resets it so other tests start from no
        // running task.
        sar.runContext = ctx;
        SAR.taskRunning = true;
        try {
            assertEquals(true, run("return isJsRunning();"));
            // stop cancels the context, so the run ends before return 1 can produce result code 1.
            assertTrue(exec("stop(); return 1;") != 1);
            assertTrue(ctx.isCancelled());
        } finally {
            sar.runContext = null;
            SAR.taskRunning = false;
        }
    }

    @Test
    public void missingArgumentsAreRefusedInTheLog() throws IOException {
        // Pairs of a script name and the log tag that built-in writes under when it refuses a
        // call.
        String[][] calls = {{"parseFloat", "ParseFloat"}, {"parseBoolean", "ParseBoolean"},
                {"makeIntegerArray", "MakeIntegerArray"}, {"isNull", "IsNull"}, {"String", "String"},
                {"newFile", "NewFile"}, {"closeFile", "CloseFile"}, {"bitmapClip", "BitmapClip"},
                {"bytes2bitmap", "Bytes2bitmap"}, {"updatePhotoAlbum", "UpdatePhotoAlbum"},
                {"setClipboardData", "SetClipboardData"}, {"openUrl", "OpenUrl"},
                {"setOrientation", "SetOrientation"}, {"floatDimension2int", "FloatDimension2int"},
                {"setLogLevel", "SetLogLevel"}, {"setOfflineLogFile", "SetOfflineLogFile"},
                {"setDefaultScript", "SetDefaultScript"}, {"callScript", "CallScript"}, {"RegExp", "RegExp"}};
        for (String[] call : calls) {
            ShadowLog.clear();
            Object ret = run("return " + call[0] + "();");
            assertTrue(call[0] + " -> " + ret, ret == null || ret instanceof JsNull || Boolean.FALSE.equals(ret));
            assertFalse(call[0], ShadowLog.getLogsForTag(call[1]).isEmpty());
            // No message under the registry's tag shows that each name was found and dispatched,
            // so the refusal came from the built-in itself.
            assertTrue(call[0], ShadowLog.getLogsForTag("FunctionRegistry").isEmpty());
        }
        // These two refuse silently with their own fixed results: false and the JsNull singleton.
        assertEquals(false, run("return saveBitmap();"));
        assertEquals(JsNull.getInstance(), run("return readImage();"));
    }
}
