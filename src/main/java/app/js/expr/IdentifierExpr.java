/*
 * Holds a bare name; evaluate returns the name text itself without any variable lookup, and
 * appendTo writes it unchanged.
 */
package app.js.expr;

import app.context.ScriptContext;

public class IdentifierExpr extends  Expr
{
   public String name;

    public IdentifierExpr(String v)
    {
        type = ExprType.IDENTIFIER;
        name = v;

    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append(name);
    }

    public String evaluate(ScriptContext Context)
    {
        return name;
    }

    public String toString()
    {
        return "string expr value:" + name;
    }
}
