package app.action;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

/**
 * 刷新 例如：
 * Refresh({appName: '微信'})
 * Refresh({appName: '雪球'})
 * Refresh({packageName: 'com.taobao.taobao'})
 * Refresh({appName: '钉钉', beforeWait: 1000, afterWait: 1000})
 */
public class RefreshFunction extends ActionBase {
    /**
     * Returns false only when the first argument is not an options object. With no arguments every
     * option keeps its default and the refresh still runs.
     */
    @Override
    public Object invoke(ScriptContext context, Object[] values) {
        String appName = "", packageName = "";
        int beforeWait = 0, afterWait = 0;
        boolean result = true;

        if (values != null && values.length >= 1) {
            JSObject obj = JsFunction.cast(values[0], JSObject.class);
            if (obj != null) {
                appName = obj.getString("appName", "");
                packageName = obj.getString("packageName", "");
                beforeWait = obj.getInteger("beforeWait", 0);
                afterWait = obj.getInteger("afterWait", 0);

            } else {
                Logger.error("Refresh", "options is invalidate:" + values[0]);
                result = false;
            }
        }

        if (result) {
            // Zero or negative waits are skipped.
            if (beforeWait > 0) {
                AccessibilityHelper.sleep(context, beforeWait);
            }

            // The label to click is chosen in this order: appName, then the label for packageName,
            // then the label for AccessibilityHelper.getPackageName(), then the current app name.
            if (StringUtils.isEmpty(appName)) {
                if (StringUtils.isEmpty(packageName)) {
                    appName = LaunchApp.getAppLabel(AccessibilityHelper.getPackageName());
                    if (StringUtils.isEmpty(appName)) {
                        appName = AppInfoUtils.getCurrentAppName();
                    }
                } else {
                    appName = LaunchApp.getAppLabel(packageName);
                }
            }
            // The overall result is whatever clickText reports.
            result = ActionBase.clickText(context, appName);
            Logger.info("Refresh", "do refresh");

            if (afterWait > 0) {
                AccessibilityHelper.sleep(context, afterWait);
            }
        }
        return result;
    }
}
