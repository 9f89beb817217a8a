/*
 * Script function that builds an AESImpl: a first argument is passed as a string key, and with no
 * arguments the no-argument constructor is used.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.robot.jsengine.var.object.encryption.AESImpl;

public class AesFunction extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args != null && args.length >= 1) {
            String key = asString(args[0]);
            return new AESImpl(key);
        } else {
            return new AESImpl();
        }
    }
}
