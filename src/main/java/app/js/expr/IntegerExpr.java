/*
 * Holds an integer literal as a primitive long; evaluate boxes it to Long on each call, setValue
 * replaces it, and appendTo prints its decimal digits.
 */
package app.js.expr;

import app.context.ScriptContext;

public class IntegerExpr extends Expr
{
    public long value;
    public IntegerExpr(long v)
    {
        type = ExprType.INTEGER;
        value = v;
    }

    public void setValue(long v)
    {
        value = v;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append(value);
    }

    public Long evaluate(ScriptContext Context)
    {
        return value;
    }

    public String toString()
    {
        return "integer expr value:" + value;
    }



}
