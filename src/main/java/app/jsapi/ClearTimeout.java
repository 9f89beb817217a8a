/*
 * Script function that clears a pending timer by handing its string id to TaskRegistry.cancelTask.
 * Bad or absent ids are logged and skipped, and the result is always plain null.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.TaskRegistry;

/**
 * 清除一个计时器
 */
public class ClearTimeout extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("ClearTimeout", "params failed:" + params);
            // The failure paths return the same null as success, so a script cannot tell them
            // apart.
            return null;
        }
        Object id = params[0];
        if (!(id instanceof String)) {
            Logger.error("ClearTimeout", "params failed:" + params);
            return null;
        }
        TaskRegistry.cancelTask((String) id);
        return null;
    }
}
