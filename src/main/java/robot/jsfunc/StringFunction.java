/*
 * Script function that wraps its first argument in a JSString. A byte array becomes text through
 * new String(bytes), which uses the platform default charset; anything else goes through asString.
 * No argument, or empty text, logs an error and returns JsNull.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.JSString;

public class StringFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("String", "param failed");
        } else {
            String line;
            Object arg = args[0];
            if(arg instanceof byte[]) {
                line = new String((byte[])arg);
            }
            else {
                line = asString(args[0]);
            }
            if(StringUtils.isNotEmpty(line)) {
                return new JSString(context, line);
            }
            else{
                Logger.error("String", "path is empty!");
            }
        }
        return JsNull.getInstance();
    }
}
