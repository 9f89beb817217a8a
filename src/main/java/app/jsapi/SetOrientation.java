/*
 * Script function that sets a screen orientation override from its first argument and returns
 * true. With no argument it returns false.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 强制设置屏幕朝向
 */
public class SetOrientation extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("SetOrientation", "param failed" + params);
            return false;
        }
        // The value is read as a whole number, with 0 given to toLongOr as the fallback.
        int orientation = (int) toLongOr(params[0], 0L).longValue();

        AppInfoUtils.setOrientationOverride(orientation);

        return true;
    }
}
