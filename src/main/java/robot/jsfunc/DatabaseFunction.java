/*
 * Script function that creates a Database named by its first argument. No argument, or an empty
 * name, logs an error and returns JsNull; the error text for an empty name speaks of a path.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.Database;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

public class DatabaseFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("DB", "param failed");
        } else {
            String name = asString(args[0]);
            if(StringUtils.isNotEmpty(name)) {
                return new Database(name);
            }
            else{
                Logger.error("DB", "path is empty!");
            }
        }
        return JsNull.getInstance();
    }
}
