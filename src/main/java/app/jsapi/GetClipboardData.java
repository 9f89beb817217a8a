/*
 * Script function that returns the text of the first item on the system clipboard, or an empty
 * string when there is none.
 */
package app.jsapi;

import android.content.ClipData;
import android.content.ClipboardManager;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.AppInfoUtils;

/**
 * 取得剪切板的字符串
 */
public class GetClipboardData extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量必须等于0
        if (params != null && params.length != 0) {
            Logger.error("GetClipboardData", "params failed:" + params);
        } else {
            try {
                // Any exception while reading is swallowed and yields "". So do a missing clip, a
                // missing item, and an item without text.
                ClipboardManager clipboard = (ClipboardManager) AppInfoUtils.getAppContext().getSystemService("clipboard");
                if (clipboard.hasPrimaryClip()) {
                    ClipData data = clipboard.getPrimaryClip();
                    if (data != null) {
                        ClipData.Item item = data.getItemAt(0);
                        if (item != null) {
                            CharSequence text = item.getText();
                            if (text != null) {
                                return text.toString();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
}
