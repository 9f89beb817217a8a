/*
 * Script function that hands a username and password to LoginUtils.login and returns JsNull at
 * once, without waiting for the outcome; the callback given there opens the main screen on
 * success.
 */
package app.jsapi;

import android.app.Activity;
import android.content.Intent;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.SAR;
import com.draroro.sar.common.LoginUtils;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

/**
 * android 登陆（自定义登录界面的脚本调用）: login(username, password) logs the account in on the
 * server. After a success the main screen replaces the script's screen; after a refusal
 * LoginUtils says why and the screen stays.
 */
public class LoginFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        // Read before the call because the callback closes over this activity, and without one no
        // login is tried.
        final Activity activity = context.getActivity();
        if (args == null || args.length < 2 || activity == null) {
            Logger.error("Login", "param failed" + args);
            return JsNull.getInstance();
        }
        LoginUtils.login(activity, toStr(args[0]), toStr(args[1]), SAR.getParentName(activity), new LoginUtils.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, int error) {
                if (success) {
                    // The main screen is started by class name before this activity is finished,
                    // so the script's screen leaves the back stack.
                    activity.startActivity(new Intent().setClassName(activity, "com.draroro.shell.MainActivity"));
                    activity.finish();
                }
            }
        }, 1);
        return JsNull.getInstance();
    }
}
