/*
 * Script function that turns a size, given either in pixels or as a fraction of the screen, into
 * whole pixels. It needs exactly two arguments: the value and whether it is a width.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 把分数转成绝对值
 */
public class FloatDimensionToInt extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量必须等于2
        if (params == null || params.length != 2) {
            Logger.error("FloatDimension2int", "params failed:" + params);
            return JsNull.getInstance();
        }
        int result = 0;
        double dimension = toDouble(params[0]);
        boolean isWidth = toBoolean(params[1]);
        // Values above 1 are pixels and are truncated. Values in (0.0001, 1] scale the short side
        // for a width or the long side otherwise, so 0.5 on a 1080 short side gives 540, and
        // exactly 1 gives the full side. Values at or below 0.0001 give 0.
        if (dimension > 1) {
            result = (int) dimension;
        } else if (dimension > 0.0001) {
            dimension = dimension * (isWidth ? AppInfoUtils.getScreenShortSide() : AppInfoUtils.getScreenLongSide());
            result = (int) dimension;
        }
        return result;
    }
}
