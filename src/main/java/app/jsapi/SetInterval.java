package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.TaskRegistry;

/**
 * 设置一个定时器
 */
public class SetInterval extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为2
        if (params == null || params.length < 2) {
            Logger.error("SetInterval", "params failed:" + params);
            return JsNull.getInstance();
        }
        Object function = params[0];
        Object period = params[1];
        if (!(function instanceof FunctionSentence)) {
            Logger.error("SetInterval", "params failed:" + params);
            return JsNull.getInstance();
        }
        long interval = -1;
        // Only numbers are accepted (a fraction is cut to whole milliseconds). Any other type
        // leaves -1, and that returns null just as a negative value does.
        if (period instanceof Number) {
            interval = ((Number) period).longValue();
        }
        long initDelay = 0;
        if (params.length >= 3) {
            initDelay = toLongOr(params[2], 0L);
        }
        if (interval < 0) {
            return JsNull.getInstance();
        }
        // The task is registered under the function's name; the initial delay defaults to 0.
        return TaskRegistry.startRangeTask(((FunctionSentence) function).getName(), interval, initDelay);
    }
}
