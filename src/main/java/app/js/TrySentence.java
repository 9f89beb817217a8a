/*
 * Runs its children in a fresh scope layer, stopping at the first code that is not 1 and returning
 * that code unchanged. An empty body returns 1. It does not call super.execute, so the statement
 * does not set the line counter or check for cancellation itself.
 */
package app.js;

import app.context.ScriptContext;
import app.jsengine.vars.Scope;

// try语句
public class TrySentence extends SentenceGroup {


    public TrySentence() {
        super();
        type = 17;
    }

    @Override
    public int execute(ScriptContext context) {
        // 新建作用域
        final Scope scope = context.getBridge();
        scope.pushLayer();
        int result = 1;
        for (Sentence ss : children) {
            result = ss.execute(context);
            if (result != 1) {
                break;
            }
        }

        // 弹出作用域
        scope.popLayer();
        return result;
    }

    @Override
    public String toString() {
        return "try";
    }

}
