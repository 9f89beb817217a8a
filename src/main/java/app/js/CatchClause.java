/*
 * Runs the body statement assigned to it and returns its code, or 1 when no body is set.
 */
package app.js;

import app.context.ScriptContext;

public class CatchClause extends ConditionalStatement {
    public Sentence body = null;

    public CatchClause() {
        super();
        this.type = 18;
    }

    public int execute(ScriptContext ctx) {
        return null != body ? body.execute(ctx) : 1;
    }
}
