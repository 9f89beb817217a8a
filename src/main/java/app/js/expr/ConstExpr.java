/*
 * A fixed-value node: the caller sets its kind and value once, and evaluate returns the value
 * unchanged.
 */
package app.js.expr;

import app.context.ScriptContext;

/**
 * The null and undefined literals: type NULL or UNDEFINED, evaluating to JsNull or JsUndefined.
 */
public class ConstExpr extends Expr
{
    public Object value;

    public ConstExpr(ExprType type, Object value)
    {
        this.type = type;
        this.value = value;
    }

    @Override
    public Object evaluate(ScriptContext context)
    {
        return value;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // StringBuilder.append writes "null" for a null value.
        sb.append(value);
    }
}
