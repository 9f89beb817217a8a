package app.js;

import app.context.ScriptContext;
import app.jsengine.vars.Scope;
import app.util.Logger;

// if语句
public class IfSentence extends ConditionalStatement {

    public Sentence elseBranch; // elseif 或 else

    public IfSentence() {
        super();
        type = 2;
    }

    @Override
    public int execute(ScriptContext context) {
        int result = super.execute(context);
        // When the condition is false, or super.execute did not return 1, the chained elseif/else
        // runs instead. That branch's own execute returns -5 once the run is cancelled.
        if (1 == result && isTruthy(context, condition)) {
            final Scope scope = context.getBridge();
            // 新建作用域
            scope.pushLayer();
            // The body runs in its own layer, which is popped after it. The first non-1 result is
            // returned, so break, continue and return reach the enclosing sentence.
            for (Sentence ss : children) {
                result = ss.execute(context);
                if (result != 1) {
                    break;
                }
            }
            scope.popLayer();
        } else if (elseBranch != null) {
            result = elseBranch.execute(context);
        }
        // -1 is logged as fatal with the condition text, and is still returned.
        if (result == -1) {
            String msg = "";
            if (condition != null) {
                StringBuilder sbr = new StringBuilder();
                condition.appendTo(sbr);
                msg = sbr.toString();
            }
            Logger.fatal("IF", msg);
        }
        return result;
    }

    public void setElseBranch(Sentence branch) {
        elseBranch = branch;
    }

}
