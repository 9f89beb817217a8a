/*
 * Script function that returns true when its single argument is Java null or a JsNull. Any other
 * argument count logs an error and returns JsNull instead of a boolean.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

public class IsNullFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length != 1) {
            Logger.error("IsNull", "param failed" + args);
            return JsNull.getInstance();
        }
        return args[0] == null || args[0] instanceof JsNull;
    }
}
