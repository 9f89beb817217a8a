/*
 * Script function that converts exactly one argument to a boolean, returning JsNull for other
 * argument counts.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

/**
 * 把一个对象转成布尔型
 */
public class ParseBoolean extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量必须等于1
        if (params == null || params.length != 1) {
            Logger.error("ParseBoolean", "params failed:" + params);
            return JsNull.getInstance();
        }
        Object obj = params[0];
        // Text is trimmed and parsed with Boolean.parseBoolean, so only "true" in any letter case
        // gives true. For example, " TRUE " gives true and "yes" gives false. Booleans pass
        // through, and numbers or other types give JsNull.
        if (obj instanceof String || obj instanceof CharSequence || obj instanceof JSString) {
            String s = obj.toString().trim();
            return Boolean.parseBoolean(s);
        } else if (obj instanceof Boolean){
            return obj;
        } else {
            Logger.error("ParseBoolean", "params invalidate:" + params);
            return JsNull.getInstance();
        }
    }
}
