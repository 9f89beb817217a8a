/*
 * Exposes a script function that shows or hides the floating button. The first argument picks show
 * or hide, and the optional second is handed over as the item list when showing. The switch is
 * posted to the UI thread through the app context cast to an Activity.
 */
package app.jsapi;

import android.app.Activity;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

import com.draroro.sar.FloatButtonView;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

/**
 * 启用浮动按钮
 */
public class EnableFloatBallFunction extends JsFunction {

    @Override
    public Object invoke(ScriptContext c, Object[] args) {
        // With no arguments nothing is posted and only an error is logged. Either way the call
        // returns false.
        if (args != null && args.length >= 1) {
            final Boolean show = toBoolean(args[0]);
            final JSArray items;
            if (args.length >= 2) {
                items = asArray(args[1]);
            } else {
                items = null;
            }
            ((Activity) AppInfoUtils.getAppContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        FloatButtonView.getInstance(AppInfoUtils.getAppContext()).onItems(items);
                    } else {
                        FloatButtonView.getInstance(AppInfoUtils.getAppContext()).hideFloatView();
                    }
                }
            });
        } else {
            Logger.error("EnableFloatBall", "param failed" + args);
        }
        return Boolean.FALSE;
    }

}
