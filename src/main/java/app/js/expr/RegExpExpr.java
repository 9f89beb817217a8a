/*
 * Expression node for a regular expression literal: it keeps the body and flags as read and builds
 * a new RegExp from them on every evaluation, so two evaluations never give the same object.
 */
package app.js.expr;

import app.context.ScriptContext;
import com.draroro.sar.robot.jsengine.var.object.RegExp;

/**
 * A /body/flags literal; each evaluation gives a new RegExp, as RegExp(body, flags) does.
 */
public class RegExpExpr extends Expr
{
    public String body;
    public String flags;

    public RegExpExpr(String body, String flags)
    {
        type = ExprType.REG_EXP;
        this.body = body;
        this.flags = flags;
    }

    @Override
    public Object evaluate(ScriptContext context)
    {
        return new RegExp(body, flags);
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // Prints the literal back in /body/flags form.
        sb.append('/').append(body).append('/').append(flags);
    }
}
