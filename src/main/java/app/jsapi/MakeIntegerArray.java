package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.util.ArrayList;
import java.util.List;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

/**
 * 生成从p1到p2的整数数组，p3表示是否随机打乱
 */
public class MakeIntegerArray extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为2
        if (params == null || params.length < 2) {
            Logger.error("MakeIntegerArray", "param failed:" + params);
            return JsNull.getInstance();
        }
        Long p1 = toLong(params[0]);
        Long p2 = toLong(params[1]);
        if (p1 == null || p2 == null) {
            Logger.error("MakeIntegerArray", "param invalidate p1:" + p1 + "  p2:" + p2);
            return JsNull.getInstance();
        }
        // A reversed range returns null, not an empty array. p1 equal to p2 gives one element.
        if (p2 < p1) {
            return JsNull.getInstance();
        }
        //第三个参数表示是否打乱
        boolean bp3 = false;
        if (params.length >= 3) {
            bp3 = toBooleanOr(params[2], false);
        }
        return makeIntegerArray(context, p1, p2, bp3);
    }

    public final JSArray makeIntegerArray(ScriptContext context, long p1, long p2, boolean shuffle) {
        // The range is inclusive: p1=3, p2=7 gives len 5 and the values 3..7.
        int len = (int) (p2 - p1 + 1);
        JSArray result = new JSArray(context);
        if (shuffle) {
            //随机打乱，生成乱序数组
            List<Long> indexArray = new ArrayList<Long>(len);
            for (int i = 0; i < len; i++) {
                indexArray.add(p1);
                p1 += 1;
            }
            // Each pass takes a random remaining element; len shrinks with the list, so
            // Math.random() * len always indexes inside it.
            while (indexArray.size() > 0) {
                int ret = (int) (Math.random() * len);
                result.push(indexArray.remove(ret));
                len -= 1;
            }
        } else {
            //直接按照顺序生成数组
            for (int i = 0; i < len; i++) {
                result.push(p1 + i);
            }
        }
        return result;
    }
}
