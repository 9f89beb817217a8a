/*
 * Script function that creates a LocalData named by its first argument. No argument, or an empty
 * name, logs an error and returns JsNull; the error text for an empty name speaks of a path.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.localData.LocalData;

public class LocalDataFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("LocalData", "param failed");
        } else {
            String name = asString(args[0]);
            if(StringUtils.isNotEmpty(name)) {
                return new LocalData(name);
            }
            else{
                Logger.error("LocalData", "path is empty!");
            }
        }
        return JsNull.getInstance();
    }
}
