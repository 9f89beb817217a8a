/*
 * Script function that runs another script by name through the script engine, passing along every
 * argument after the first. It returns the context's data when the run reports 1, and JsNull
 * otherwise. The accessibility helper's package and class names are saved before the run and put
 * back once it returns, so values changed by the called script are restored for the caller.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import app.action.AccessibilityHelper;

/**
 * 从当前脚本调用另一个脚本，并取得返回值
 */
public class CallScript extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("CallScript", "param failed" + params);
            return JsNull.getInstance();
        }
        Object obj = params[0];
        if (!(obj instanceof String)) {
            return JsNull.getInstance();
        }
        String scriptName = (String) obj;

        // Shifts params[1..] down by one. A call with only the name gives an empty argument array.
        Object[] funParams = new Object[params.length - 1];
        for (int i = 1; i < params.length; i++) {
            funParams[i - 1] = params[i];
        }

        if (StringUtils.isNotEmpty(scriptName)) {
            String packageName = AccessibilityHelper.getPackageName();
            String className = AccessibilityHelper.getClassName();

            int ret = ScriptEngine.getInstance().runEntryWithLayer(context, scriptName, funParams);

            AccessibilityHelper.setPackageName(packageName);
            AccessibilityHelper.setClassName(className);

            if (ret == 1) {
                return context.getData();
            }
        }
        return JsNull.getInstance();
    }
}
