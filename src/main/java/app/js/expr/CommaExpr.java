/*
 * Holds a comma-separated list as a mutable list of items, filled through add in source order.
 * evaluate and appendTo both walk the list in that order.
 */
package app.js.expr;

import java.util.ArrayList;
import java.util.List;

import app.context.ScriptContext;

/**
 * a, b, c: call arguments, array items, parameter and declaration lists. Evaluates to an Object[]
 * of the items' values in order.
 */
public class CommaExpr extends Expr
{
    public List<Expr> exprs = new ArrayList<>();

    public CommaExpr()
    {
        type = ExprType.COMMA;
    }

    public void add(Expr expr)
    {
        exprs.add(expr);
    }

    public List<Expr> getExprs()
    {
        return exprs;
    }

    @Override
    public Object evaluate(ScriptContext context)
    {
        // An empty list gives an empty array. An item that is itself a CommaExpr gives a nested
        // Object[].
        Object[] values = new Object[exprs.size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = exprs.get(i).evaluate(context);
        }
        return values;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        for (int i = 0; i < exprs.size(); i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            exprs.get(i).appendTo(sb);
        }
    }
}
