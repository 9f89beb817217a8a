/*
 * Script entry point for template image matching. It takes an image path and optional options,
 * reads the search region, threshold, target bitmap and scale, and returns whatever
 * OpenCvUtils.findImage returns. Missing arguments, an empty path or any exception give false.
 */
package app.jsapi;

import android.graphics.Bitmap;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.OpenCvUtils;
import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

/**
 * find image
 */
public class FindImageFunction extends JsFunction {

    /**
     * findImage(图片路径,{参数});
     * <p>
     * 参数
     * region 数组, 在哪个区域查找 [x,y,w,h], 默认为 [0,0,0,0]
     * <p>
     * threshold 浮点值, 默认0.85
     * <p>
     * bitmap 对象,用以匹配的bitmap
     * <p>
     * scale 对象,缩放匹配的参数
     */
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("FindImage", "params failed:" + args);
            return false;
        }

        try {
            // The first argument is turned into text with toStringValue.
            String path = JsFunction.toStringValue(args[0]);

            if (StringUtils.isNotEmpty(path)) {
                double x = 0, y = 0, width = 0, height = 0, threshold = .85;
                Bitmap bitmapTarget = null;
                JSObject scale = null;
                if (args.length >= 2) {
                    JSObject options = cast(args[1], JSObject.class);
                    if (options != null) {
                        // Region entries are read by position as x, y, width, height. A shorter
                        // array fills only the leading values, so [100, 200] sets x and y and
                        // leaves width and height at 0.
                        JSArray region = options.getObject("region", JSArray.class);
                        if (region != null && region.size() > 0) {
                            x = region.getFloat(0, 0);
                            if (region.size() > 1) {
                                y = region.getFloat(1, 0);
                                if (region.size() > 2) {
                                    width = region.getFloat(2, 0);
                                    if (region.size() > 3) {
                                        height = region.getFloat(3, 0);
                                    }
                                }
                            }
                        }

                        // The threshold falls back to 0.85 when the key is missing.
                        threshold = options.getFloat("threshold", .85);
                        // Absent keys leave bitmapTarget and scale null, and the nulls are passed
                        // on as they are.
                        bitmapTarget = options.getObject("bitmap", Bitmap.class);
                        scale = options.getObject("scale", JSObject.class);
                    }
                }

                return OpenCvUtils.findImage(
                        context, path, x, y, width,
                        height, threshold, bitmapTarget, scale);
            }
        } catch (Exception e) {
            // The exception is printed and the call falls through to return false.
            e.printStackTrace();
        }

        return false;
    }
}
