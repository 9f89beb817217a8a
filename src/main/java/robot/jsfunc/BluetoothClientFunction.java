/*
 * Script function that builds a BleClient from the script context, a config string and a name
 * string. Fewer than two arguments, or either string empty, logs an error and returns JsNull; the
 * empty-string message speaks of a path.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.bluetooth.BleClient;

public class BluetoothClientFunction extends JsFunction {
    public BluetoothClientFunction() {
    }

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 2) {
            Logger.error("BluetoothClient", "param failed");
        } else {
            String config = asString(args[0]);
            String name = asString(args[1]);
            if(StringUtils.isNotEmpty(config) && StringUtils.isNotEmpty(name)) {
                return new BleClient(context, config,name);
            }
            else{
                Logger.error("BluetoothClient", "path is invalidate!");
            }
        }
        return JsNull.getInstance();
    }
}
