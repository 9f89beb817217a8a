/*
 * Script function that posts a JSON object to a URL and blocks the calling thread until the
 * response callback reports or a timeout passes. The same instance is passed as the callback.
 * onSuccess and onError talk to invoke only through the context's state and data. invoke sets
 * state 0, polls it every 500 ms, and returns the data once the state becomes 1.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.common.HttpUtils.ResponseCallback;
import com.draroro.sar.common.SmartHttpRequest;

/**
 * 调用一个Web服务，并等待返回结果
 */
public class CallWebService extends JsFunction implements ResponseCallback {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为1
        if (params == null || params.length < 1) {
            Logger.error("CallWebService", "param failed" + params);
            return JsNull.getInstance();
        }
        Object obj = params[0];
        if (!(obj instanceof String)) {
            return JsNull.getInstance();
        }
        String url = (String) obj;
        // The default wait is 10 seconds. A third argument overrides it in milliseconds, with
        // 10000 as the fallback given to toLongOr.
        long timeout = 10 * 1000;
        JSObject postParams = null;
        // A second argument that is not a JSObject leaves postParams null, so nothing is sent and
        // JsNull is returned. With only a URL, an empty object is posted.
        if (params.length >= 2) {
            obj = params[1];
            if (obj instanceof JSObject) {
                postParams = (JSObject) obj;
            } else {
                Logger.error("CallWebService", "params invalidate" + obj);
            }
            if (params.length >= 3) {
                timeout = toLongOr(params[2], 10 * 1000L);
            }
        } else {
            postParams = new JSObject();
        }

        if (StringUtils.isNotEmpty(url) && postParams != null) {
            //状态: 0 等待中, 1 成功, -1 失败
            context.setState(0);
            SmartHttpRequest httpRequest = new SmartHttpRequest();
            httpRequest.sendRequest(context, url, postParams, this, false, true);

            // The state is checked only every 500 ms, so the wait can overrun the timeout. For
            // example, a 1200 ms timeout sleeps at 0, 500 and 1000 ms and gives up at about 1500
            // ms.
            long startTime = System.currentTimeMillis();
            while (true) {
                int state = context.getState();
                if (state == 0 && (System.currentTimeMillis() - startTime) < timeout) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // A timeout leaves state 0 and an error leaves -1. Both fall through to JsNull. The
            // request is not cancelled on timeout.
            if (context.getState() == 1) {
                return context.getData();
            }
        }
        return JsNull.getInstance();
    }

    @Override
    public void onSuccess(ScriptContext context, Object node) {
        // JSON objects and arrays are converted to the script's JSObject and JSArray types, and
        // any other value is stored as is. The data is set before state 1, so the polling loop
        // never sees success without the data.
        if (node instanceof JSONObject) {
            context.setData(JSObject.fromJSONObject((JSONObject) node));
        } else if (node instanceof JSONArray) {
            context.setData(JSArray.fromJSONArray((JSONArray) node));
        } else {
            context.setData(node);
        }
        context.setState(1);
    }

    @Override
    public void onError(ScriptContext context, int state, Object data) {
        context.setState(-1);
    }
}
