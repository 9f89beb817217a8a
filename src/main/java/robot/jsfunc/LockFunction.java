/*
 * Script function that returns a new LockImpl on each call and ignores its arguments.
 */
package robot.jsfunc;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.robot.jsengine.var.object.thread.LockImpl;

public class LockFunction extends JsFunction {
    public LockFunction() {
    }

    @Override
    public Object invoke(ScriptContext context, Object[] args) {
         return new LockImpl();
    }
}
