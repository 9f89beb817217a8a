/*
 * Decodes an encoded image byte array into a Bitmap for scripts.
 */
package app.jsapi;

import android.graphics.BitmapFactory;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

/**
 * byte[] convert to bitmap
 */
public class BytesToBitmapFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args != null && args.length >= 1) {
            byte[] bytes = cast(args[0], byte[].class);
            // An empty array, or an argument that is not a byte array, falls through to a plain
            // Java null. A missing argument returns the script null instead.
            if (bytes != null && bytes.length != 0) {
                // BitmapFactory returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } else {
            Logger.error("Bytes2bitmap", "param failed");
            return JsNull.getInstance();
        }

        return null;
    }
}
