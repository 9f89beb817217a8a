/*
 * Script function that finishes the activity attached to the script context and returns JsNull. It
 * does nothing when there is no activity.
 */
package app.jsapi;

import android.app.Activity;

import com.draroro.sar.UICustomBaseActivity;
import com.draroro.sar.robot.jsengine.ui.node.Node;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.context.ScriptContext;
import app.scripting.JsFunction;

/**
 * 关闭当前的UI窗口
 */
public class CloseActivity extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        Activity activity = context.getActivity();
        if (activity != null) {
            // For a UICustomBaseActivity, its node's close() runs first, before finish() is
            // called. For any other activity, only finish() is called.
            if (activity instanceof UICustomBaseActivity) {
                Node node = ((UICustomBaseActivity) activity).getNode();
                if (node != null) {
                    node.close();
                }
            }
            activity.finish();
        }
        return JsNull.getInstance();
    }
}
