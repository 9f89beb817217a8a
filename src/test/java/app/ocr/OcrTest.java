/*
 * Checks that the ocr script function reads text and its box from a bitmap, from the captured
 * screen and through an online service, and that YoloV8 loads a model and detects nothing. picture
 * draws text with AWT and copies it into an Android Bitmap. run writes each body as main(a, b)
 * under a fresh name and returns main's value. assertReads then checks for exactly one line, its
 * text, and that its region lies near where the text was drawn, shifted by where the picture sits.
 */
package app.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draroro.sar.SAR;
import com.draroro.sar.ScreenshotService;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.context.ScriptEngineTest;
import app.jsapi.ScreenSearchTest;
import robot.jsfunc.OcrFunction;
import stubs.OcrWebService;

/**
 * Text reading and object detection through scripts, down to the native library's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * Shared by all tests, so every run writes a script under a name not used before: ocr0, ocr1
     * and so on.
     */
    private static int count;
    private ScriptContext ctx;

    @Before
    public void setUp() {
        AppInfoUtils.init(RuntimeEnvironment.getApplication());
        ctx = ScriptContext.obtain();
    }

    @After
    public void tearDown() {
        ScriptContext.recycle(ctx);
    }

    private Object run(String body, Object... args) throws Exception {
        String name = "ocr" + (count++);
        ScriptEngineTest.write(name + ".js", "function main(a, b) {\n" + body + "\n}");
        assertEquals(ctx.getLog(), 1, ScriptEngine.getInstance().runEntryWithLayer(ctx, name, args));
        return ctx.getData();
    }

    /** A white 300x100 bitmap with the text in black, its baseline at (20, 70). */
    private static Bitmap picture(String text) {
        BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 100);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        g.drawString(text, 20, 70);
        // getRGB gives the pixels as ARGB ints row by row with scan width 300, the layout that
        // createBitmap reads.
        return Bitmap.createBitmap(image.getRGB(0, 0, 300, 100, null, 0, 300), 300, 100, Bitmap.Config.ARGB_8888);
    }

    private static void assertReads(Object result, String text) {
        assertReads(result, text, 0, 0);
    }

    /** The only line read: its text, and its region near the drawn text's box moved by (x, y). */
    private static void assertReads(Object result, String text, int x, int y) {
        JSArray lines = (JSArray) result;
        assertEquals(String.valueOf(lines), 1, lines.size());
        JSObject line = lines.getObject(0);
        assertEquals(text, line.getString("text"));
        JSArray region = line.getArray("region");
        // The first two entries must lie within x+14 to x+30 and y+34 to y+48, near the left and
        // top of text drawn from (20,70). The last two are held to fixed ranges that do not move
        // with (x, y).
        int[] min = {x + 14, y + 34, 150, 20}, max = {x + 30, y + 48, 200, 40};
        for (int i = 0; i < 4; i++) {
            assertTrue(String.valueOf(region), region.getInteger(i) >= min[i] && region.getInteger(i) <= max[i]);
        }
    }

    @Test
    public void ocrReadsTheTextAndBoxOfABitmap() throws Exception {
        assertReads(run("return ocr({bitmap: a});", picture("HELLO 42")), "HELLO 42");
        Object engine = OcrFunction.engine;
        // A blank 400x100 bitmap reads no lines, and the engine held in OcrFunction is still the
        // same object afterwards.
        assertEquals(0, ((JSArray) run("return ocr({bitmap: a});", Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888))).size());
        assertSame(engine, OcrFunction.engine);
        // e2; a top that is no number counts as 0, a width past the edge ends at it, boxes are in the whole bitmap
        assertReads(run("return ocr(10, 'x', 5000, 0, a, 'e2');", picture("HELLO 42")), "HELLO 42");
    }

    @Test
    public void ocrAndYoloV8TakeTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        view.setImageBitmap(picture("HELLO 42"));
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        AppInfoUtils.init(activity);
        // The capture grant is fed straight to SAR; this test makes no permission request.
        SAR.OnActivityResult(ScreenshotHelper.REQUEST_SCREENSHOT, Activity.RESULT_OK, new Intent());
        // Neither call is given a bitmap, so both take the screen and must run under
        // runWithScreenshotService.
        JSArray result = (JSArray) ScreenSearchTest.runWithScreenshotService(() -> run("var yolo = new YoloV8();\nreturn [ocr(), yolo.detect()];"));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The text is read in screen coordinates, so its box is expected to be shifted by the
        // view's on-screen position.
        assertReads(result.get(0), "HELLO 42", at[0], at[1]);
        assertEquals(0, ((JSArray) result.get(1)).size());
    }

    @Test
    public void onlineOcrPostsTheImageToTheService() throws Exception {
        OcrWebService service = new OcrWebService().start();
        try {
            // b is the service's URL, passed with a key and secret, and the text must come back
            // just as local reading gives it.
            assertReads(run("return ocr({bitmap: a, online: {url: b, key: 'k', secret: 's'}});", picture("WORLD 7"), service.url()), "WORLD 7");
        } finally {
            service.stop();
        }
    }

    @Test
    public void yoloV8LoadsAModelAndFindsNothing() throws Exception {
        // createTempFile makes an empty file with a model-like name; init is expected to accept
        // it.
        File model = File.createTempFile("yolov8n", ".bin");
        // Expected order: the first init returns true, init with 'asset:none.bin' returns false,
        // and detection on the text picture finds nothing.
        assertEquals("[true,false,[]]", String.valueOf(run("var yolo = new YoloV8();\n"
                + "var loaded = yolo.init(a, ['person', 'car']);\n"
                + "var found = yolo.detect(0.5, 0.6, b);\n"
                + "yolo.destroy();\n"
                + "return [loaded, yolo.init('asset:none.bin', ['x']), found];", model.getPath(), picture("CAR"))));
    }
}
