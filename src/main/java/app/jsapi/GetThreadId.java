/*
 * Script function that returns the id of the Java thread running the call, as a long.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;

public class GetThreadId extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        return Thread.currentThread().getId();
    }
}
