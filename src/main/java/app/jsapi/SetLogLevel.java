/*
 * Script function that sets the log level through SAR from its first argument.
 */
package app.jsapi;

import com.draroro.sar.SAR;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 设置日志级别
 */
public class SetLogLevel extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("SetLogLevel", "param failed" + params);
            return false;
        }
        // A missing argument, or one toLong cannot convert, returns false and changes nothing.
        Long level = toLong(params[0]);
        if (level != null) {
            // The long is cut to int, so values outside the int range wrap.
            SAR.setLogLevel(AppInfoUtils.getAppContext(), (int) (long) level);
            return true;
        }
        return false;
    }
}
