package app.js;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.jsengine.vars.Scope;
import app.util.StringUtils;

// 完整的switch语句
public class SwitchSentence extends ConditionalStatement {

    public SwitchSentence() {
        super();
        type = 13;
    }

    @Override
    public int execute(ScriptContext context) {
        // super.execute is not called, so the counter and cancel check are skipped here. evaluate
        // must not return null. Matching compares toString text, so the number 1 and the string
        // "1" match.
        String name = condition.evaluate(context).toString();
        boolean foundCase = false;
        this.stopped = false;
        int result = 1;
        final Scope scope = context.getBridge();
        scope.pushLayer();

        // A default label matches wherever it sits, even before a case that would match. After a
        // match, no more labels are compared and every later child runs in order.
        for (Sentence ss : children) {
            if (!foundCase) {
                // 匹配到的case/default标签本身不执行，从其后的语句开始执行
                if (ss instanceof CaseStatement) {
                    CaseStatement cs = (CaseStatement) ss;
                    Expr condition = cs.getValue();
                    String value = condition.evaluate(context).toString();
                    if (StringUtils.contentEquals(value, name)) {
                        foundCase = true;
                    }
                } else if (ss instanceof DefaultStatement) {
                    foundCase = true;
                }
            } else {
                result = ss.execute(context);
                //忽略break语句
                if (stopped || result == -3) {
                    result = 1;
                    break;
                } else if (result < 0) {
                    break;
                }
            }
        }
        scope.popLayer();
        return result;
    }

}
