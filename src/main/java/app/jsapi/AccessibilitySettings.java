/*
 * Passes the application context to SAR.accessibilitySettings and returns that call's result
 * unchanged to the script.
 */
package app.jsapi;

import com.draroro.sar.SAR;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 打开无障碍配置页面
 */
public class AccessibilitySettings extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        return SAR.accessibilitySettings(AppInfoUtils.getAppContext());
    }
}
