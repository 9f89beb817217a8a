/*
 * Script function that converts its first argument to text, appends it to the floating log view,
 * and returns JsNull. Any arguments after the first are ignored.
 */
package app.jsapi;

import com.draroro.sar.FloatLogView;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

/**
 * 在悬浮窗中记录一条消息，便于调试
 */
public class FloatMessage extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("FloatMessage", "param failed" + params);
            return JsNull.getInstance();
        }
        String text = toStr(params[0]);
        FloatLogView.getInstance(null).log(text);
        return JsNull.getInstance();
    }
}
