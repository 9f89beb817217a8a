/*
 * Crops a rectangle out of a script-supplied Bitmap and returns the new Bitmap, or the script null
 * after logging which check failed. The five arguments are the source bitmap, then x, y, width and
 * height in pixels.
 */
package app.jsapi;

import android.graphics.Bitmap;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

/**
 * clip bitmap
 */
public class BitmapClipFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args != null && args.length >= 5) {
            Bitmap bitmap = cast(args[0], Bitmap.class);
            if (bitmap != null) {
                // A coordinate that is not numeric falls back to -1, so the range check below
                // rejects it. The long is narrowed to int by keeping its low 32 bits.
                int x = (int) toLong(args[1], -1L).longValue();
                int y = (int) toLong(args[2], -1L).longValue();
                int width = (int) toLong(args[3], -1L).longValue();
                int height = (int) toLong(args[4], -1L).longValue();
                if (x > -1 && y > -1 && width > -1 && height > -1) {
                    // Android's createBitmap throws IllegalArgumentException when x + width or y +
                    // height exceeds the source bitmap's size.
                    return Bitmap.createBitmap(bitmap, x, y, width, height);
                } else {
                    Logger.error("BitmapClip", "param invalidate1");
                }
            } else {
                Logger.error("BitmapClip", "param invalidate");
            }

        } else {
            Logger.error("BitmapClip", "param failed");
        }

        return JsNull.getInstance();
    }
}
