/*
 * Script function that stores the first argument, as text, as the default script name through SAR
 * and returns true. The name is passed on without an emptiness check.
 */
package app.jsapi;

import com.draroro.sar.SAR;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 设置默认使用的脚本
 */
public class SetDefaultScript extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("SetDefaultScript", "param failed" + params);
            return false;
        }
        String scriptName = toStr(params[0]);
        SAR.setDefaultScriptName(AppInfoUtils.getAppContext(), scriptName);
        return true;
    }
}
