/*
 * Builds a fresh JSObject on each evaluate from the content tree. No content gives an empty
 * object, a CommaExpr is read item by item, and a lone item is read as one entry. Each entry goes
 * through put. The first entry that is not a ColonExpr makes evaluate return null instead of a
 * partly filled object.
 */
package app.js.expr;

import app.context.ScriptContext;
import app.jsengine.vars.VarLayer;
import app.util.Logger;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

/**
 * An object literal {key: value, ...}. A key is a name, a string or any other literal, and is used
 * as text. Like JsonArrayExpr, each stored value gains a reference; null values are not stored.
 */
public class JsonObjectExpr extends Expr
{
    public Expr content;

    public JsonObjectExpr(Expr content)
    {
        type = ExprType.JSON_OBJECT;
        this.content = content;
    }

    @Override
    public Object evaluate(ScriptContext context)
    {
        JSObject object = new JSObject();
        object.setRSContext(context);
        if (content == null)
        {
            return object;
        }
        if (content.getType() == ExprType.COMMA)
        {
            for (Expr item : ((CommaExpr) content).getExprs())
            {
                if (!put(context, object, item))
                {
                    return null;
                }
            }
        } else if (!put(context, object, content))
        {
            return null;
        }
        return object;
    }

    public boolean put(ScriptContext context, JSObject object, Expr item)
    {
        if (item.getType() != ExprType.COLON)
        {
            Logger.errorWithLine(context, "JsonObjectExpr", "对象属性需要key:value");
            return false;
        }
        Expr key = ((ColonExpr) item).getKey();
        // A VAR key takes its text from getName rather than being evaluated. Other keys are
        // evaluated and turned to text, so {1: 2} has key "1".
        String name = key.getType() == ExprType.VAR ? ((VarExpr) key).getName(context)
                : String.valueOf(key.evaluate(context));
        Object value = ((ColonExpr) item).getValue().evaluate(context);
        if (value != null)
        {
            // A reference is added only for values that are actually stored.
            VarLayer.addRefs(value);
            object.put(name, value);
        }
        return true;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append("{");
        if (content != null)
        {
            content.appendTo(sb);
        }
        sb.append("}");
    }
}
