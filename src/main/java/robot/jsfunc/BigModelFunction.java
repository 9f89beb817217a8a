/*
 * Script function that creates a BigModel from a buffer size, a file string and a config string,
 * plus an optional fourth JSObject argument. Fewer than three arguments, or a size that is not
 * positive, logs an error and returns JsNull.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.bigmodel.BigModel;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

public class BigModelFunction extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 3) {
            Logger.error("BigModel", "param failed");
        } else {
            long nBuffer = asLong(args[0], 0L);
            String file = asString(args[1]);
            String config = asString(args[2]);
            JSObject jsObject = null;
            if(args.length >= 4) {
                jsObject = cast(args[3], JSObject.class);
            }
            // The size is narrowed to int only after the positive check; zero or a negative size
            // logs an error whose text speaks of a path.
            if(nBuffer > 0) {
                return new BigModel(context, (int) nBuffer, file,config,jsObject);
            }
            else{
                Logger.error("BigModel", "path is empty!");
            }
        }
        return JsNull.getInstance();
    }
}
