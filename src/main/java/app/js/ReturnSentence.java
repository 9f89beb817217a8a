/*
 * Ends a function. It stores the evaluated value, or null when there is no expression, as the
 * context data and returns -2, which FunctionSentence treats as "keep this value as the result".
 */
package app.js;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.jsengine.vars.VarLayer;

// return 语句
public class ReturnSentence extends Sentence {

    public Expr valueExpr; // 空表示不返回数据
    public Object value;


    public ReturnSentence() {
        super();
        type = 9;
    }

    @Override
    public int execute(ScriptContext context) {
        int result = super.execute(context);
        if (1 == result) {
            if (valueExpr != null) {
                this.value = valueExpr.evaluate(context);
                // The reference is registered before the value is handed to the context, and the
                // value field keeps the last value evaluated.
                VarLayer.addRefs(value);
                context.setData(value);
            } else {
                context.setData(null);
            }
            result = -2;
        }
        return result;
    }

    public void setValueExpr(Expr valueExpr) {
        this.valueExpr = valueExpr;
    }

    @Override
    public String toString() {
        return "return";
    }

}
