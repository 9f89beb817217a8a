/*
 * Exposes a script function that reads the screen color at a point inside a widget. The widget is
 * either a node object passed in directly, or the match for the bindings under a tag, found with
 * the search options in the second argument. The third and fourth arguments are x and y offsets
 * from the widget's top-left corner. That point is shifted to screen coordinates, a screenshot is
 * taken, and the pixel there is stored in pixelColor, which is returned. It stays 0 when no
 * widget, no usable bounds or no in-range point is found.
 */
package app.jsapi;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

import app.action.AccessibilityHelper;
import app.action.ActionBase;
import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;

import com.draroro.sar.common.ScreenshotHelper;
import com.draroro.sar.robot.jsengine.var.object.NodeObject;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

public class WidgetColorFunction extends ActionBase {

    /**
     * Point to sample, where -1 means the widget's center on that axis. These are fields rather
     * than locals because the screenshot callback reads them after they are reassigned, which Java
     * does not allow for captured locals.
     */
    public volatile Long pointX = -1L;
    public volatile Long pointY = -1L;
    /**
     * Result of the current call, written by the screenshot callback and cleared to 0 at the start
     * of each call.
     */
    public volatile int pixelColor = 0;

    @Override
    public Object invoke(final ScriptContext c, Object[] args) {
        pixelColor = 0;
        // With no arguments the call returns 0 at once, before the point fields are cleared.
        if (args == null || args.length < 1) return pixelColor;
        pointX = -1L;
        pointY = -1L;
        boolean success = true;
        Boolean fast = null;
        int fastCount = 2;
        AccessibilityHelper.MatchGroup[] group = null;
        int flag = 0;
        NodeObject rootNode = null;
        long timeout = 500;
        JSArray family = null;
        int widgetIndex = 0;
        int maxStep = 5;
        int beforeWait = 0;
        int afterWait = 0;
        JSArray region = null;
        FunctionSentence failed = null;
        NodeObject node = null;
        // A string first argument is a binding tag. Anything else is tried as a node object, and
        // if that fails too, both stay null and the call logs an error.
        String tag = JsFunction.asString(args[0]);
        if (StringUtils.isEmpty(tag)) {
            node = JsFunction.asObject(args[0], NodeObject.class);
        } else {
            group = c.findBindings(tag);
        }

        String rootTag = null;
        if ((StringUtils.isNotEmpty(tag) || node != null)) {
            // With only one argument, every search option keeps the default declared above.
            if (args.length >= 2) {
                JSObject options = JsFunction.asObject(args[1], JSObject.class);
                if (options != null) {
                    fast = options.getBoolean("fast", null);
                    fastCount = options.getInteger("fastCount", 2);
                    rootNode = options.getObject("root", NodeObject.class);
                    if (rootNode == null) {
                        rootTag = options.getString("root", "");
                    }
                    flag = AccessibilityHelper.parseFlags(options.getString("flag"));
                    family = options.getObject("family", JSArray.class);
                    region = options.getObject("region", JSArray.class);
                    widgetIndex = options.getInteger("widgetIndex", 0);
                    maxStep = options.getInteger("maxStep", 5);
                    beforeWait = options.getInteger("beforeWait", 0);
                    afterWait = options.getInteger("afterWait", 0);
                    // The script's "duration" key sets the timeout that is later narrowed to int
                    // for findNode, with a default of 500.
                    timeout = options.getInteger("duration", 500);
                    failed = options.getObject("failed", FunctionSentence.class);
                    // The x and y offsets in args[2] and args[3] are read only when the options
                    // object is valid.
                    // A value that is not a number counts as -1, the widget's center.
                    if (args.length >= 3) {
                        pointX = JsFunction.asLong(args[2], -1);
                        if (args.length >= 4) {
                            pointY = JsFunction.asLong(args[3], -1);
                        }
                    }
                } else {
                    Logger.error("GetWidgetColorByTag", "options is invalidate:" + args[1]);
                    success = false;
                }
            }
        } else {
            Logger.error("GetWidgetColorByTag", "tag or node is null:" + args[0]);
            success = false;
        }

        if (success) {
            // A root given as a tag is resolved through its own bindings. If nothing matches,
            // rootNode stays as it was (null here).
            if (StringUtils.isNotEmpty(rootTag)) {
                AccessibilityNodeInfo accessibilityNodeInfo = AccessibilityHelper.findNodeByRules(c, c.findBindings(rootTag));
                if (accessibilityNodeInfo != null) {
                    rootNode = NodeObject.newNode(accessibilityNodeInfo);
                }
            }
            if (beforeWait > 0) {
                AccessibilityHelper.sleep(c, beforeWait);
            }
            NodeObject nodeObject;
            // Only a tag triggers a search; a node passed in is used as it is.
            if (group != null) {
                nodeObject = findNode(c, group, rootNode, flag, (int) timeout, maxStep, null, family, widgetIndex, failed, fast, fastCount, region);
            } else {
                nodeObject = node;
            }
            if (nodeObject != null) {
                AccessibilityNodeInfo accessibilityNodeInfo = nodeObject.getValue();
                if (accessibilityNodeInfo != null) {
                    Rect rect = new Rect();
                    accessibilityNodeInfo.getBoundsInScreen(rect);
                    // A widget with zero width or height is skipped, which leaves the color at 0.
                    // Example: bounds with left 100, top 200 and size 80 by 40, with no offsets,
                    // give the point (40+100, 20+200) = (140, 220). An x offset of 10 gives x =
                    // 110.
                    if (rect.width() > 0 && rect.height() > 0) {
                        if (this.pointX < 0) {
                            this.pointX = (long) (rect.width() / 2);
                        }
                        if (this.pointY < 0) {
                            this.pointY = (long) (rect.height() / 2);
                        }
                        this.pointX += rect.left;
                        this.pointY += rect.top;
                        ScreenshotHelper.takeScreenshotDefault(c, new ScreenshotHelper.ScreenshotCallback() {
                            @Override
                            public void onScreenshot(Bitmap snapshot) {
                                // A point off the screenshot leaves the color at 0.
                                if (pointX >= 0 && pointY >= 0 && pointX < snapshot.getWidth() && pointY < snapshot.getHeight()) {
                                    pixelColor = snapshot.getPixel(pointX.intValue(), pointY.intValue());
                                }
                            }
                        });
                    }
                    // Only a node found by the search is recycled here, so a node the script
                    // passed in stays usable by the caller.
                    if (node == null) {
                        NodeObject.recycle(accessibilityNodeInfo);
                    }
                }
            }
            // afterWait also runs when no widget was found, as long as the arguments were
            // accepted.
            if (afterWait > 0) {
                AccessibilityHelper.sleep(c, afterWait);
            }
        }
        return pixelColor;
    }
}
