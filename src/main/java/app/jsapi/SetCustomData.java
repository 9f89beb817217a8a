/*
 * Script function that stores a string value under a key on the /mobile/set_custom_data endpoint.
 * It retries, blocks until the server answers, and returns true only on success. invoke and the
 * two callbacks share the context's state. Each attempt resets the state to 0, then polls every
 * 200 ms for up to 10 s until onSuccess sets 1 or onError sets -1. escapeString prepares the value
 * before it is sent.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;
import com.draroro.sar.common.HttpUtils.ResponseCallback;
import com.draroro.sar.common.SmartHttpRequest;

public class SetCustomData extends JsFunction implements ResponseCallback {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为2
        if (params == null || params.length < 2) {
            Logger.error("SetCustomData", "param failed" + params);
            return false;
        }
        Object obj = params[0];
        // The key must be a Java String, while the value is converted with toStr.
        if (!(obj instanceof String)) {
            return false;
        }
        String key = (String) obj;
        String value = toStr(params[1]);
        if (StringUtils.isNotEmpty(key)) {
            // Three attempts is the default. A third argument that converts to a number replaces
            // the count, and a count of 0 or below sends nothing and returns false.
            long count = 3;
            if (params.length >= 3) {
                Long retry = toLong(params[2]);
                if (retry != null) {
                    count = retry;
                }
            }
            //状态: 0 等待中, 1 成功, -1 失败
            context.setState(0);
            while (context.getState() != 1 && count > 0) {
                context.setState(0);
                JSObject jsObject = new JSObject();
                jsObject.put("name", key);
                // The value is escaped on every attempt. For example, a double quote becomes a
                // backslash followed by the quote, and a newline becomes a backslash followed by
                // n.
                String data = escapeString(value);
                jsObject.put("data", data);
                SmartHttpRequest httpRequest = new SmartHttpRequest();
                httpRequest.sendRequest(context, "/mobile/set_custom_data", jsObject, this, false, false);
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

                // A request still pending after the timeout is cancelled before the next attempt.
                // A -1 from onError also leads to another attempt.
                if (context.getState() == 0) {
                    httpRequest.cancelRequest();
                }
                count--;
            }
            if (context.getState() == 1) {
                return true;
            } else {
                Logger.error("SetCustomData", " return failed state:" + context.getState());
            }
        }
        return false;
    }


    @Override
    public void onSuccess(ScriptContext context, Object node) {
        // Only the state is set, and the response body is not kept.
        if (context != null) {
            context.setState(1);
        } else {
            Logger.error("SetCustomData", "context is null");
        }
    }

    @Override
    public void onError(ScriptContext context, int state, Object data) {
        if (context != null) {
            context.setState(-1);
        } else {
            Logger.error("SetCustomData", "context is null");
        }
    }

    /**
     * Escapes double quotes, backslashes, \b, \n, \r, \t and single quotes with a backslash, in
     * the style of a string literal. Other control characters, such as form feed, pass through
     * unchanged. Input that isNotEmpty rejects gives an empty string.
     */
    public static String escapeString(String s) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(s)) {
            int len = s.length();
            for (int i = 0; i < len; i++) {
                char ch = s.charAt(i);
                switch (ch) {
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    case '\'':
                        sb.append("\\'");
                        break;
                    default:
                        sb.append(ch);
                        break;
                }
            }
        }
        return sb.toString();
    }

}
