/*
 * Script function that builds a DESImpl: no arguments use the default constructor, one argument is
 * a string key, and two or more add a string IV taken from the second argument.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.robot.jsengine.var.object.encryption.DESImpl;

public class DesFunction extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args != null && args.length >= 1) {
            String key = asString(args[0]);
            if (args.length >= 2) {
                String iv = asString(args[1]);
                return new DESImpl(key, iv);
            } else {
                return new DESImpl(key);
            }
        } else {
            return new DESImpl();
        }
    }
}
