/*
 * Makes a blocking call from a script to a named remote service. invoke posts a request to
 * "/mobile/call_micro_service" with this object as the response callback, then polls the
 * ScriptContext until a callback changes its state or the timeout passes. The context is the
 * shared channel: state 0 means pending, onSuccess stores the response data and sets 1, and
 * onError sets -1. invoke sets 0 before sending, so a state left over from an earlier call cannot
 * end the wait early.
 */
package app.jsapi;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.common.HttpUtils;
import com.draroro.sar.common.SmartHttpRequest;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

/**
 * 调用微服务，等待返回结果
 */
public class CallMicroServiceFunction extends JsFunction implements HttpUtils.ResponseCallback {

    @Override
    public void onError(ScriptContext context, int statusCode, Object data) {
        if (context != null) {
            context.setState(-1);
        } else {
            Logger.error("CallMicroService", "context is null");
        }
    }

    @Override
    public void onSuccess(ScriptContext context, Object data) {
        if (context != null) {
            // The data is stored before the state flips to 1. invoke reads the data as soon as it
            // sees 1, so this order keeps it from getting an earlier value.
            context.setData(data);
            context.setState(1);
        } else {
            Logger.error("CallMicroService", "context is null");
        }
    }

    @Override
    public Object invoke(final ScriptContext context, Object[] args) {
        if (args == null || args.length < 1) {
            Logger.error("CallMicroService", "param failed" + args);
            return JsNull.getInstance();
        }

        Object obj = args[0];
        if (!(obj instanceof String)) {
            return JsNull.getInstance();
        }

        String name = (String) obj;
        // Without a second argument, the service receives an empty JSON array string as its
        // parameters.
        String params = "[]";
        // The timeout is in milliseconds, and a third argument overrides it. For example, 3000
        // ends the wait after about six 500 ms sleeps.
        long timeout = 10 * 1000L;
        JSObject json = new JSObject();
        if (args.length >= 2) {
            obj = args[1];
            if (!(obj instanceof JSArray)) {
                Logger.error("CallMicroService", "params invalidate" + obj);
                return JsNull.getInstance();
            }

            // The parameter array is sent in its string form, not as a nested array.
            json.put("params", obj.toString());
            if (args.length >= 3) {
                timeout = toLong(args[2], timeout);
            }
        } else {
            json.put("params", params);
        }

        if (StringUtils.isNotEmpty(name)) {
            json.put("name", name);

            context.setState(0);
            SmartHttpRequest request = new SmartHttpRequest();
            request.send(context, "/mobile/call_micro_service", json, this, false, false, true);

            // wait for the callback to change the state or for the timeout
            long cur = System.currentTimeMillis();
            // The state is checked every 500 ms, so a response is noticed up to half a second
            // late, and the wait can run up to one sleep past the timeout.
            while (context.getState() == 0 && (System.currentTimeMillis() - cur) < timeout) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (context.getState() == 1) {
                return context.getData();
            } else {
                Logger.error("CallMicroService", " return failed:" +
                        (System.currentTimeMillis() - cur) +
                        "  state:" + context.getState());
            }

        }

        return JsNull.getInstance();
    }
}
