/*
 * Exposes a script function that resolves its first argument as a file path and decodes that file
 * into a Bitmap. A missing or empty argument, or an exception while decoding, yields the script
 * null object.
 */
package app.jsapi;

import android.graphics.BitmapFactory;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.StringUtils;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

public class ReadImageFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext c, Object[] args) {
        if (args != null && args.length >= 1) {
            String value = JsFunction.asString(args[0]);
            if (StringUtils.isNotEmpty(value)) {
                String path = JsFunction.resolvePath(value);
                try {
                    return BitmapFactory.decodeFile(path);
                } catch (Exception e) {}
            }
        }
        return JsNull.getInstance();
    }
}
