/*
 * Loops while the previous body returned 1, the condition is truthy and the run is not cancelled.
 * super.execute runs once before the first test, so the line counter and cancel check happen only
 * at entry, and each pass after that checks isCancelled again and waits through
 * ScriptContext.awaitUnpaused. A false condition at entry returns 1, and -1 is logged with the
 * condition text.
 */
package app.js;

import app.context.ScriptContext;
import app.util.Logger;

// while语句
public class WhileSentence extends ConditionalStatement {

    public WhileSentence() {
        super();
        type = 6;
    }

    @Override
    public int execute(ScriptContext context) {
        int result = super.execute(context);
        // 强制退出时结束循环
        while (1 == result && isTruthy(context, condition) && !context.isCancelled()) {
            result = runBody(context);
            if (stopped) {
                break;
            }
            // The wait comes after the body and after the stopped check, so a paused script
            // finishes its current pass before it blocks.
            ScriptContext.awaitUnpaused();
        }
        if (result == -1) {
            String msg = "";
            if (condition != null) {
                StringBuilder sbr = new StringBuilder();
                condition.appendTo(sbr);
                msg = sbr.toString();
            }
            Logger.fatal("WHILE", msg);
        }
        return result;
    }


}
