/*
 * Script function that builds a RegExp from a pattern string and an optional flags string; flags
 * default to empty. With no arguments it logs an error and returns JsNull.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.RegExp;

public class RegExpFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("RegExp", "param failed");
        } else {
           String regex = asString(args[0]);
            String flags = "";
            if(args.length >= 2) {
                flags = asString(args[1]);
            }

            return new RegExp(regex,flags);
        }
        return JsNull.getInstance();
    }
}
