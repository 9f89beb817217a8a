/*
 * Script function that fetches a named extra-data value from the /mobile/get_auto_extra_data
 * endpoint and blocks until it has a result. invoke and the callbacks share only the context's
 * state and data. Each attempt resets the state to 0, then waits up to 10 s, polling every 200 ms,
 * and the loop stops once onSuccess sets state 1. On success the data is returned as a string;
 * otherwise the optional second argument, or JsNull, is returned as the fallback.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import com.draroro.sar.common.HttpUtils.ResponseCallback;
import com.draroro.sar.common.SmartHttpRequest;

/**
 * 获取自动完成任务的额外数据
 */
public class GetAutoExtraData extends JsFunction implements ResponseCallback {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        Object result = JsNull.getInstance();
        //参数数量至少为1
        if (params == null || params.length < 1) {
            return result;
        }
        Object obj = params[0];
        String name = toStr(obj);
        long count = 3;

        //状态: 0 等待中, 1 成功, -1 失败
        context.setState(0);
        // The type is sent as an empty string unless a third argument is given.
        String type = "";
        if (params.length >= 2) {
            result = params[1];
            if (params.length >= 3) {
                type = toStr(params[2]);
            }
        }
        // count starts at 3, so at most three requests are sent. For example, two timeouts
        // followed by a success return after the third request. An error (-1) also leads to
        // another attempt, because only state 1 ends the loop.
        while (context.getState() != 1 && count > 0) {
            context.setState(0);
            JSObject jsObject = new JSObject();
            jsObject.put("name", name);
            jsObject.put("type", type);
            SmartHttpRequest httpRequest = new SmartHttpRequest();
            httpRequest.sendRequest(context, "/mobile/get_auto_extra_data", jsObject, this, false, false);
            long timeout = 10 * 1000;
            long startTime = System.currentTimeMillis();
            while (true) {
                int state = context.getState();
                if (state == 0 && (System.currentTimeMillis() - startTime) < timeout) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            // A request still waiting after the timeout is cancelled before the next attempt.
            if (context.getState() == 0) {
                httpRequest.cancelRequest();
            }
            count--;
        }
        if (context.getState() == 1) {
            return toStr(context.getData());
        } else {
            Logger.error("GetAutoExtraData", " return failed:  state:" + context.getState());
        }
        return result;
    }


    @Override
    public void onSuccess(ScriptContext context, Object node) {
        // The state is set after the data, so the polling loop reads the data only once it is in
        // place.
        if (context != null) {
            context.setData(node);
            context.setState(1);
        } else {
            Logger.error("GetAutoExtraData", "context is null");
        }
    }

    @Override
    public void onError(ScriptContext context, int state, Object data) {
        if (context != null) {
            context.setState(-1);
        } else {
            Logger.error("GetAutoExtraData", "context is null");
        }
    }
}
