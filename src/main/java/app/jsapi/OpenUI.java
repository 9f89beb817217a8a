/*
 * Script function that opens the screen for a given script. It starts an activity through a custom
 * implicit action and passes the script name as the "scriptName" extra.
 */
package app.jsapi;

import android.content.Intent;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 打开指定脚本的界面
 */
public class OpenUI extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("OpenUI", "param failed" + params);
            return JsNull.getInstance();
        }
        String scriptName = toStr(params[0]);

        // An empty name starts nothing, and JsNull is returned in every case. The activity is
        // started from the application context, not from an activity.
        if (StringUtils.isNotEmpty(scriptName)) {
            Intent intent = new Intent();
            intent.setAction("com.draroro.action.second");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("scriptName", scriptName);
            AppInfoUtils.getAppContext().startActivity(intent);
        }
        return JsNull.getInstance();
    }
}
