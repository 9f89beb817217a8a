/*
 * Script function that sends its second argument, turned to text with toString, as the POST body
 * to the URL in its first, and wraps the reply text in a new JSObject under "data".
 */
package app.jsapi;

import com.draroro.sar.common.SmartHttpRequest;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;

/**
 * POSTs a JSObject as JSON to any URL and waits for the reply: the result is a JSObject whose
 * "data" is the reply's text, or null when the request fails.
 */
public class HttpPostFunction extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为2
        if (params == null || params.length < 2) {
            Logger.error("HttpPost", "param failed" + params);
            return null;
        }
        String url = toStr(params[0]);
        JSObject body = cast(params[1], JSObject.class);
        // An empty URL or a null body skips the request and gives null, as does any exception from
        // the call, which is logged.
        if (StringUtils.isNotEmpty(url) && body != null) {
            try {
                JSObject ret = new JSObject();
                ret.put("data", SmartHttpRequest.post(url, body.toString()));
                return ret;
            } catch (Exception e) {
                Logger.error("HttpPost", url + " failed:" + e);
            }
        }
        return null;
    }
}
