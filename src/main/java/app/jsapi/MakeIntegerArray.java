/*
 * Script function that builds a script array of consecutive whole numbers from start to end, in
 * order or shuffled. invoke checks the arguments, and makeIntegerArray fills the array.
 */
package app.jsapi;

import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.util.ArrayList;
import java.util.List;

import app.context.ScriptContext;
import app.scripting.JsFunction;
import app.util.Logger;

/**
 * 生成从start到end的整数数组，shuffle表示是否随机打乱
 */
public class MakeIntegerArray extends JsFunction {

    @Override
    public Object invoke(ScriptContext context, Object[] params) {
        //参数数量至少为2
        if (params == null || params.length < 2) {
            Logger.error("MakeIntegerArray", "param failed:" + params);
            return JsNull.getInstance();
        }
        // Both bounds must convert to a number; otherwise the error is logged and JsNull is
        // returned.
        Long start = toLong(params[0]);
        Long end = toLong(params[1]);
        if (start == null || end == null) {
            Logger.error("MakeIntegerArray", "param invalidate p1:" + start + "  p2:" + end);
            return JsNull.getInstance();
        }
        // A reversed range returns null, not an empty array. start equal to end gives one element.
        if (end < start) {
            return JsNull.getInstance();
        }
        //第三个参数表示是否打乱
        boolean shuffle = false;
        if (params.length >= 3) {
            shuffle = toBooleanOr(params[2], false);
        }
        return makeIntegerArray(context, start, end, shuffle);
    }

    public final JSArray makeIntegerArray(ScriptContext context, long start, long end, boolean shuffle) {
        // The range is inclusive: start=3, end=7 gives len 5 and the values 3..7.
        int len = (int) (end - start + 1);
        JSArray result = new JSArray(context);
        if (shuffle) {
            //随机打乱，生成乱序数组
            List<Long> indexArray = new ArrayList<Long>(len);
            for (int i = 0; i < len; i++) {
                // Fills the pool with start, start+1 and so on up to end. The parameter start is
                // advanced here, so it no longer holds the lower bound afterwards.
                indexArray.add(start);
                start += 1;
            }
            // Each round draws a random index from the values not yet taken, removes that value,
            // and pushes it. len shrinks each round so the index stays inside the list. For 1..3,
            // the first pick is one of three, the next one of two, and the last is the only one
            // left. Every value appears exactly once.
            while (indexArray.size() > 0) {
                int ret = (int) (Math.random() * len);
                result.push(indexArray.remove(ret));
                len -= 1;
            }
        } else {
            //直接按照顺序生成数组
            for (int i = 0; i < len; i++) {
                // Ordered case: the pushed value is computed from the unchanged start, so the
                // array runs start..end.
                result.push(start + i);
            }
        }
        return result;
    }
}
