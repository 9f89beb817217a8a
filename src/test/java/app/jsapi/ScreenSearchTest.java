/*
 * Drives the screen-search script functions findColorEx, findColors and findImage through real
 * script runs and checks the points they return. Most tests draw a known bitmap, pass it as main's
 * argument b and hand it over through the bitmap option, so every expected coordinate can be
 * traced by hand. One test instead lays out a view in an activity, feeds SAR a granted screen
 * capture, and searches the captured window. Every call goes through run, which writes the body
 * into screen.js and reads main's return value. points then turns the array of {x, y} results into
 * a string that can be compared.
 */
package app.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.draroro.sar.SAR;
import com.draroro.sar.ScreenshotService;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.context.ScriptEngineTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenSearchTest {

    /** White 60x40: a red 4x4 square at (10,5), one red pixel at (30,2), a blue 3x3 square at (40,25). */
    static Bitmap drawn() {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Pixel i of each square goes to column i % 4 (or i % 3) and row i / 4 (or i / 3). So the
        // red square covers x 10 to 13 and y 5 to 8, and the blue one x 40 to 42 and y 25 to 27;
        // with (30,2) that makes 17 red pixels.
        for (int i = 0; i < 16; i++) {
            b.setPixel(10 + i % 4, 5 + i / 4, Color.RED);
        }
        b.setPixel(30, 2, Color.RED);
        for (int i = 0; i < 9; i++) {
            b.setPixel(40 + i % 3, 25 + i / 3, Color.BLUE);
        }
        return b;
    }

    /** Black rectangles on white, the kind of picture template matching tells apart. */
    static Bitmap pattern(long seed) {
        // A fixed seed gives the same 60 black rectangles on every run, each 3 to 10 pixels a
        // side, with its top-left inside 110 by 70, so a crop taken from the picture can be
        // searched for again.
        Bitmap b = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        Random r = new Random(seed);
        for (int i = 0; i < 60; i++) {
            int x = r.nextInt(110), y = r.nextInt(70);
            c.drawRect(x, y, x + 3 + r.nextInt(8), y + 3 + r.nextInt(8), p);
        }
        return b;
    }

    static Object run(String body, Object... args) throws Exception {
        // The body is wrapped as main(b), so args[0] becomes b inside the script; the entry run
        // must return 1, and main's returned value is then read back from the context.
        ScriptEngineTest.write("screen.js", "function main(b){" + body + "}");
        ScriptContext ctx = ScriptContext.obtain();
        assertEquals(1, ScriptEngine.getInstance().runEntryWithLayer(ctx, "screen.js", args));
        return ctx.getData();
    }

    static String points(Object result) {
        StringBuilder s = new StringBuilder();
        // Each result is an {x, y} object, written as "x,y" with spaces between, so an empty array
        // gives the empty string and one hit gives e.g. "30,2".
        for (Object o : (JSArray) result) {
            JSObject p = (JSObject) o;
            s.append(p.get("x")).append(',').append(p.get("y")).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void findColorExOnBitmap() throws Exception {
        Bitmap b = drawn();
        // Scanning goes by rows from the top by default, so the lone pixel on row 2 comes before
        // the square, whose top row is 5.
        assertEquals("30,2", points(run("return findColorEx('#FF0000', {bitmap: b});", b)));
        // findAll returns every match: the 16 pixels of the square plus the lone one.
        assertEquals(17, ((JSArray) run("return findColorEx('#FF0000', {bitmap: b, findAll: true});", b)).size());
        // A neighbor entry [dx, dy, colour] also needs that colour at the offset point. (30,2)
        // fails because (33,5) is white, while (10,5) passes because (13,8) is the square's far
        // corner.
        assertEquals("10,5", points(run("return findColorEx('#FF0000', {bitmap: b, neighbor: [[3, 3, '#FF0000']]});", b)));
        // Four to the right of any red pixel is white, since the square spans only x 10 to 13, so
        // nothing matches.
        assertEquals("", points(run("return findColorEx('#FF0000', {bitmap: b, neighbor: [[4, 0, '#FF0000']]});", b)));
        // A colour absent from the bitmap, or one that does not parse as hex, gives an empty array
        // rather than an error.
        assertEquals("", points(run("return findColorEx('#00FF00', {bitmap: b});", b)));
        assertEquals("", points(run("return findColorEx('#GG0000', {bitmap: b});", b)));
    }

    @Test
    public void findColorsOnBitmap() throws Exception {
        Bitmap b = drawn();
        // The first hit follows scan position, not list order. Blue is listed first, but red
        // (30,2) is met first, so the hit carries red's category and value.
        JSObject hit = (JSObject) ((JSArray) run("return findColors([{color: '#0000FF', category: 'blue', value: 2},"
                + " {color: '#FF0000', category: 'red', value: 1}], {bitmap: b});", b)).get(0);
        assertEquals("red 1 30,2", hit.get("category") + " " + hit.get("value") + " " + hit.get("x") + "," + hit.get("y"));
        // items without a colour, or with a bad one, are skipped
        hit = (JSObject) ((JSArray) run("return findColors([{category: 'none'}, 5, {color: '#GG'},"
                + " {color: '#0000FF', category: 'blue'}], {bitmap: b});", b)).get(0);
        // An item given no value reports -1; the blue square's top-left (40,25) is the first blue
        // pixel met.
        assertEquals("blue -1 40,25", hit.get("category") + " " + hit.get("value") + " " + hit.get("x") + "," + hit.get("y"));
        // Neither a colour that matches nothing nor an empty colour list raises an error; both
        // give an empty array.
        assertEquals("", points(run("return findColors([{color: '#00FF00'}], {bitmap: b});", b)));
        assertEquals("", points(run("return findColors([], {bitmap: b});", b)));
    }

    @Test
    public void findImageOnBitmap() throws Exception {
        Bitmap b = pattern(1);
        // The template is a 20x16 crop of the picture at (50,30), saved as lossless PNG so its
        // pixels equal the source.
        File template = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.png");
        try (FileOutputStream out = new FileOutputStream(template)) {
            Bitmap.createBitmap(b, 50, 30, 20, 16).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSObject found = (JSObject) run("return findImage('" + template + "', {bitmap: b});", b);
        // Without scaling, the result gives the match's top-left and the template's size.
        assertEquals("50,30 20x16", found.get("x") + "," + found.get("y") + " " + found.get("width") + "x" + found.get("height"));
        // the region [x, y, width, height] may run past the edge
        found = (JSObject) run("return findImage('" + template + "', {bitmap: b, region: [40, 20, 200, 200]});", b);
        assertEquals("50,30", found.get("x") + "," + found.get("y"));
        // multi-scale: the first scale reaching the threshold wins and gives the centre
        found = (JSObject) run("return findImage('" + template + "', {bitmap: b, threshold: 0.95, scale: {useScale: true}});", b);
        // The centre is the top-left plus half the size: 50 + 20/2 = 60 and 30 + 16/2 = 38.
        assertEquals("60,38", found.get("x") + "," + found.get("y"));
        Bitmap other = pattern(2);
        // Here b is the picture from another seed, which lacks the template, and the miss comes
        // back as (-1, -1).
        found = (JSObject) run("return findImage('" + template + "', {bitmap: b});", other);
        assertEquals("-1,-1", found.get("x") + "," + found.get("y"));
    }

    @Test
    public void findsOnCapturedAppWindow() throws Exception {
        // The green view is 50x40 with margins (30,60). Idling the main looper lets layout run, so
        // the view has its on-screen position before the capture.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View green = new View(activity);
        green.setBackgroundColor(Color.GREEN);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(50, 40);
        lp.leftMargin = 30;
        lp.topMargin = 60;
        root.addView(green, lp);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        AppInfoUtils.init(activity);
        // Asking for capture must start an activity for a result; the OK result is then fed to SAR
        // as if the user had accepted.
        ScreenshotHelper.requestScreenshotPermission(activity);
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        SAR.OnActivityResult(ScreenshotHelper.REQUEST_SCREENSHOT, Activity.RESULT_OK, new Intent());

        // With no bitmap option both calls search the captured screen, so they run under
        // runWithScreenshotService; magenta appears nowhere and gives no point.
        Object found = runWithScreenshotService(() -> run("return [findColorEx('#00FF00'), findColorEx('#FF00FF')];"));
        int[] at = new int[2];
        green.getLocationOnScreen(at);
        JSArray both = (JSArray) found;
        // The first green pixel met is the view's top-left corner, wherever the window puts it on
        // screen.
        assertEquals(at[0] + "," + at[1], points(both.get(0)));
        assertEquals("", points(both.get(1)));
    }

    @Test
    public void similarityThreshold() throws Exception {
        Bitmap b = drawn();
        // Pure red compared with 0xF00000 scores about 0.980, which lies between the two
        // thresholds tried below.
        assertEquals(0.980, com.draroro.sar.robot.jsengine.var.object.Color.getInstance().similarity(0xFFFF0000, 0xFFF00000), 0.001);
        // At 0.95 the red pixels count as #F00000 and scan order again picks (30,2); at 0.99 none
        // do.
        assertEquals("30,2", points(run("return findColorEx('#F00000', {bitmap: b, similarity: 0.95});", b)));
        assertEquals("", points(run("return findColorEx('#F00000', {bitmap: b, similarity: 0.99});", b)));
    }

    @Test
    public void regionBounds() throws Exception {
        Bitmap b = drawn();
        // [left, top, right, bottom]; running off the bitmap is cut at its edge
        assertEquals("12,5", points(run("return findColorEx('#FF0000', {bitmap: b, region: [12, 3, 100, 100]});", b)));
        // A left edge of 14 passes the square's last column 13, and top 3 still excludes (30,2),
        // so nothing remains.
        assertEquals("", points(run("return findColorEx('#FF0000', {bitmap: b, region: [14, 3, 100, 100]});", b)));
        // A region starting past the 60x40 bitmap leaves no pixels to scan and gives an empty
        // result.
        assertEquals("", points(run("return findColorEx('#FF0000', {bitmap: b, region: [70, 50, 100, 100]});", b)));
    }

    @Test
    public void scanOrder() throws Exception {
        Bitmap b = drawn();
        assertEquals("30,2", points(run("return findColorEx('#FF0000', {bitmap: b});", b)));
        // Scanning from the bottom row up meets row 8, the square's lowest, first and reads it
        // left to right, giving (10,8).
        assertEquals("10,8", points(run("return findColorEx('#FF0000', {bitmap: b, bottom2top: true});", b)));
        // Column-first scanning meets column 10 before column 30 and reads it top down, giving
        // (10,5).
        assertEquals("10,5", points(run("return findColorEx('#FF0000', {bitmap: b, rowFirst: false});", b)));
        // findColors honours the same rowFirst option.
        assertEquals("10,5", points(run("return findColors([{color: '#FF0000'}], {bitmap: b, rowFirst: false});", b)));
    }

    /**
     * Runs body on a script thread while the main looper hands the services it starts to
     * ScreenshotService, as Android would (Robolectric only records them); returns body's value.
     */
    public static Object runWithScreenshotService(java.util.concurrent.Callable<Object> body) throws Exception {
        // Slot 0 holds body's value and slot 1 anything it threw. Body runs on its own thread so
        // this one stays free to idle the main looper while body waits for a capture.
        final Object[] result = new Object[2];
        Thread script = new Thread(() -> {
            try {
                result[0] = body.call();
            } catch (Throwable e) {
                result[1] = e;
            }
        });
        script.start();
        ServiceController<ScreenshotService> service = null;
        while (script.isAlive()) {
            // Each service start the application recorded is taken once. The first intent creates
            // the ScreenshotService, and every intent, the first included, is then delivered
            // through startCommand.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                if (service == null) {
                    service = Robolectric.buildService(ScreenshotService.class, started).create();
                }
                service.withIntent(started).startCommand(0, 0);
            }
            // Idling after each poll runs whatever was posted to the main looper; the short sleep
            // keeps the loop from spinning.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A throw from body fails here, with the throwable shown as the unexpected value, before
        // any result is returned.
        assertEquals(null, result[1]);
        return result[0];
    }
}
