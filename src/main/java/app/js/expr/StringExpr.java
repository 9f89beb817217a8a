/*
 * Expression node for a string literal, whose evaluation needs no context and always gives the
 * same String.
 */
package app.js.expr;

import app.context.ScriptContext;

/**
 * A string literal; it evaluates to its String.
 */
public class StringExpr extends Expr
{
    public String value;

    public StringExpr(String value)
    {
        type = ExprType.STRING;
        this.value = value;
    }

    @Override
    public String evaluate(ScriptContext context)
    {
        return value;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // The value goes between double quotes as it is, with no escaping added.
        sb.append('"').append(value).append('"');
    }

    public String toString()
    {
        return "string expr value:" + value;
    }
}
