/*
 * Script function that points the console's offline log at a file. It returns true once the
 * setting is passed on, and false for a missing or empty name.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.Console;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;

/**
 * 打开离线日志文件
 */
public class SetOfflineLogFile extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("SetOfflineLogFile", "param failed" + params);
            return false;
        }
        String fileName = toStr(params[0]);
        if (StringUtils.isNotEmpty(fileName)) {
            // By default it appends to an existing file at level 0. The second argument sets
            // append and the third sets the level, and each falls back to these same defaults
            // through toBooleanOr and toLongOr.
            boolean append = true;
            int level = 0;
            if (params.length >= 2) {
                append = toBooleanOr(params[1], true);
                if (params.length >= 3) {
                    level = (int) toLongOr(params[2], 0L).longValue();
                }
            }
            Console console = Console.getInstance();
            console.setOfflineLogFile(fileName, append, level);
            return true;
        }
        Logger.error("SetOfflineLogFile", "file name is empty");
        return false;
    }
}
