/*
 * Script function that cancels a registered task by its string id through TaskRegistry. A missing
 * or non-string id is logged and ignored, and every path returns null.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.TaskRegistry;

/**
 * 取消一个定时器
 */
public class ClearCronTask extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("ClearCronTask", "params failed:" + params);
            // This is plain Java null, not JsNull, unlike many of the other script functions.
            return null;
        }
        Object id = params[0];
        if (!(id instanceof String)) {
            Logger.error("ClearCronTask", "params failed:" + params);
            return null;
        }
        TaskRegistry.cancelTask((String) id);

        return null;
    }
}
