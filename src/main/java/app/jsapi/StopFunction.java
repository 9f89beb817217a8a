/*
 * Script function that resets the engine singleton, passing the optional first argument as the
 * success flag (true when absent), and always returns true.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

import com.draroro.sar.SAR;

public class StopFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext c, Object[] args) {
        Logger.info("Stop", "call stop====>");
        boolean success = true;
        if (args != null && args.length >= 1) {
            success = asBoolean(args[0], true);
        }
        SAR.getInstance().reset(success);
        return Boolean.TRUE;
    }
}
