/*
 * Expression node for a bare name that reads and writes through the context's bridge: evaluate
 * goes to getVariableValue, whose lookup order decides whether a variable, a function or a UI node
 * comes back, and assign goes to setVar.
 */
package app.js.expr;

import app.context.ScriptContext;
import app.jsengine.vars.VarLayer;

/**
 * A name in an expression: reading it gives the variable's value (or the function of that name),
 * assigning writes the declared variable.
 */
public class VarExpr extends Expr
{
    public String name;

    public VarExpr(String name)
    {
        type = ExprType.VAR;
        this.name = name;
    }

    /**
     * The context is not used; the name is fixed when the node is built.
     */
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
     * Fails for a name that was never declared. The value gains a reference before the store, as
     * in the other assignments; if no store happens it is handed back.
     */
    @Override
    public boolean assign(ScriptContext context, Object object)
    {
        VarLayer.addRefs(object);
        if (context.getBridge().setVar(name, object) != null) {
            return true;
        }
        // setVar returned null, so nothing holds the value; this drops the reference added above.
        VarLayer.recycleAll(object);
        return false;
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
