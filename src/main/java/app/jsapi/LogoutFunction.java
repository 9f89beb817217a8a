/*
 * Logs the user out through SAR. Once logout succeeds, it opens the login screen and finishes the
 * current activity.
 */
package app.jsapi;

import android.app.Activity;
import android.content.Intent;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import com.draroro.sar.R;
import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

/**
 * android 退出登陆，需要重新登陆
 */
public class LogoutFunction extends JsFunction {
    @Override
    public Object invoke(ScriptContext context, Object[]args) {
        // invoke returns the script null whatever the logout outcome, so the script cannot tell
        // whether logout succeeded.
        SAR.getInstance().logout(new SAR.LogoutListener() {
            @Override
            public void onLogoutResult(boolean success) {
                if (success) {
                    // The application context is cast to Activity, so this path requires
                    // getAppContext to hold an Activity.
                    Activity activity = (Activity) AppInfoUtils.getAppContext();
                    // The custom_login_ui resource flag picks which login intent action is
                    // launched.
                    if (activity.getResources().getBoolean(R.bool.custom_login_ui)) {
                        activity.startActivity(new Intent("com.draroro.action.customLogin"));
                    } else {
                        activity.startActivity(new Intent("com.draroro.action.login"));
                    }
                    activity.finish();
                }
            }
        });

        return JsNull.getInstance();
    }
}
