/*
 * Copies one script string to the system clipboard as plain text. It returns true on success and
 * false on bad arguments or any failure.
 */
package app.jsapi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;

public class SetClipboardFunction extends JsFunction {

    /**
     * setClipboardData(字符串);
     */
    @Override
    public Object invoke(ScriptContext context, Object[] args) {
        // Exactly one argument is required. Extra arguments cause a rejection rather than being
        // ignored.
        if (args == null || args.length != 1) {
            Logger.error("SetClipboardData", "params failed:" + args);
            return false;
        }

        Object obj = args[0];
        if (obj instanceof String ||
                obj instanceof CharSequence ||
                obj instanceof JSString) {
            // A JSString is unwrapped through getStr, and other character sequences use toString.
            String data = obj instanceof JSString ?
                    ((JSString) obj).getStr() : obj.toString();

            try {
                ClipboardManager cm = (ClipboardManager) AppInfoUtils
                        .getAppContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                // The clip label is fixed, and only the text is meant for whoever pastes it.
                cm.setPrimaryClip(ClipData.newPlainText("Label", data));

                // Any exception thrown in this block is swallowed without logging, and the call
                // then returns false.
                return true;
            } catch (Exception e) {

            }
        } else {
            Logger.error("SetClipboardData", "params invalidate:" + args);
        }

        return false;
    }
}
