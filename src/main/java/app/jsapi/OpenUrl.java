/*
 * Script function that hands a URL to the system with an ACTION_VIEW intent so that an app
 * handling it opens it.
 */
package app.jsapi;

import android.content.Intent;
import android.net.Uri;

import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 打开一个网址
 */
public class OpenUrl extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("OpenUrl", "param failed" + params);
            return JsNull.getInstance();
        }
        String url = toStr(params[0]);

        // The first argument is converted to text, and an empty result opens nothing. JsNull is
        // returned either way, so the script cannot tell whether anything opened.
        if (StringUtils.isNotEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            AppInfoUtils.getAppContext().startActivity(intent);
        }
        return JsNull.getInstance();
    }
}
