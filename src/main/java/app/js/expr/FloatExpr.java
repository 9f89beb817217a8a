/*
 * Holds a floating-point literal as a Double; evaluate returns it unchanged, setValue replaces it,
 * and appendTo prints it in Java's double format, e.g. 1.5 or 1.0E10.
 */
package app.js.expr;

import app.context.ScriptContext;

public class FloatExpr extends Expr
{
    public Double value;
    public FloatExpr(double v)
    {
        type = ExprType.FLOAT;
        value = v;
    }

    public void setValue(double v)
    {
        value = v;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append(value);
    }

    public Double evaluate(ScriptContext Context)
    {
        return value;
    }

    public String toString()
    {
        return "float expr value:" + value;
    }


}
