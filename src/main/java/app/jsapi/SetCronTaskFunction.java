/*
 * Registers a script function to run on a cron schedule through TaskRegistry.startUploadTask, with
 * optional screen-unlock, screen-lock and keyboard-lock flags.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.TaskRegistry;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

/**
 * 设置计划任务
 */
public class SetCronTaskFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        if (args == null || args.length < 2) {
            Logger.error("SetCronTask", "params failed:" + args);
            return JsNull.getInstance();
        }

        Object function = args[0];
        Object cron = args[1];

        // The first argument must be a function reference and the second a cron string. Anything
        // else is logged and gives the script null.
        if (function instanceof FunctionSentence &&
                cron instanceof String) {
            boolean unlockScreen = false;
            boolean lockScreen = false;
            boolean lockKeyboard = false;

            // The flags are positional, so setting lockKeyboard means passing all five arguments.
            // A flag that toBoolean cannot convert becomes false.
            if (args.length >= 3) {
                unlockScreen = toBoolean(args[2], false);
                if (args.length >= 4) {
                    lockScreen = toBoolean(args[3], false);
                    if (args.length >= 5) {
                        lockKeyboard = toBoolean(args[4], false);
                    }
                }
            }

            // Only the function's name is registered, not the function object. The registry's
            // return value goes back to the script unchanged.
            return TaskRegistry.startUploadTask(((FunctionSentence) function).getName(),
                    (String) cron, unlockScreen, lockScreen, lockKeyboard);
        } else {
            Logger.error("SetCronTask", "params failed:" + args);
        }

        return JsNull.getInstance();
    }
}
