/*
 * Builds a fresh JSArray for an array literal on every evaluation, pushing element values in
 * source order. A COMMA element list is walked item by item; any other expression gives one
 * element. Elements that evaluate to null are skipped, so [x, y] with x null yields one element.
 */
package app.js.expr;

import app.context.ScriptContext;
import app.jsengine.vars.VarLayer;

import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

public class JsonArrayExpr extends Expr
{
    public Expr elements;
    public JsonArrayExpr(Expr elements)
    {
        this.elements = elements;
        type = ExprType.JSON_ARRAY;
    }

    @Override
    public Object evaluate(ScriptContext Context)
    {
        JSArray ret = new JSArray(Context);
        if(elements == null)
        {
            return ret;
        }

        if(elements.getType() == ExprType.COMMA)
        {
            CommaExpr comma = (CommaExpr)elements;
            for(Expr ex : comma.getExprs())
            {
                Object val = ex.evaluate(Context);
                if(val != null)
                {
                    // Each stored value gains a reference before the push.
                    VarLayer.addRefs(val);
                    ret.push(val);
                }
            }
        }else
        {
            Object obj = elements.evaluate(Context);
            if(obj != null)
            {
                VarLayer.addRefs(obj);
                ret.push(obj);
            }
        }

        return ret;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // The base class appends nothing, so the output is [elements].
        super.appendTo(sb);
        sb.append("[");
        if(elements != null)
        {
            elements.appendTo(sb);
        }
        sb.append("]");
    }
}
