package app.js.expr;

import app.context.ScriptContext;

/**
 * A name in an expression: reading it gives the variable's value (or the function of that name),
 * assigning writes the declared variable.
 */
public class IdentifierExpr2 extends Expr
{
    public String name;

    public IdentifierExpr2(String name)
    {
        type = ExprType.VAR;
        this.name = name;
    }

    public String getName(ScriptContext context)
    {
        return name;
    }

    @Override
    public Object evaluate(ScriptContext context)
    {
        return context.getBridge().getVariableValue(context, name);
    }

    /**
     * Fails for a name that was never declared.
     */
    @Override
    public boolean assign(ScriptContext context, Object object)
    {
        return context.getBridge().setVar(name, object) != null;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append(name);
    }

    public String toString()
    {
        return "var expr name:" + name;
    }
}
