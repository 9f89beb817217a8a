/*
 * Script function that converts exactly one argument to a Java double, returning JsNull when it
 * cannot.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import java.math.BigDecimal;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

/**
 * 把一个对象转浮点
 */
public class ParseFloat extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量必须等于1
        if (params == null || params.length != 1) {
            Logger.error("ParseFloat", "param failed");
            return JsNull.getInstance();
        }
        Object obj = params[0];
        // Text is trimmed and parsed with Double.parseDouble, so " 3.5 " gives 3.5, and forms such
        // as "1e3" or "NaN" are accepted. Unparsable text prints the stack trace and falls through
        // to JsNull.
        if (obj instanceof String || obj instanceof CharSequence || obj instanceof JSString) {
            try {
                String s = obj.toString().trim();
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).doubleValue();
        } else if (obj instanceof Double) {
            return obj;
        } else if (obj instanceof Long) {
            return (double) (long)obj;
        } else if (obj instanceof Integer) {
            return (double) (int)obj;
        } else if (obj instanceof Float) {
            return (double)(float)obj;
        } else {
            Logger.error("ParseFloat", "param invalidate:" + obj);
        }
        return JsNull.getInstance();
    }
}
