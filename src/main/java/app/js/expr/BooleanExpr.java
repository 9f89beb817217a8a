/*
 * Holds a boolean literal of the script tree: evaluate returns the stored Boolean whatever the
 * context, and appendTo prints true or false.
 */
package app.js.expr;

import app.context.ScriptContext;

public class BooleanExpr extends Expr
{
    public Boolean value;
    public BooleanExpr(boolean b)
    {
        type = ExprType.BOOLEAN;
        value = b;
    }



    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append(value);
    }

    public Boolean evaluate(ScriptContext Context)
    {
        return value;
    }

    public void setValue(Boolean v)
    {
        value = v;
    }
}
