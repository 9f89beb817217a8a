/*
 * Pairs a key expression with a value expression. evaluate always returns null, so the pair is
 * only usable through getKey and getValue, and appendTo prints key:value.
 */
package app.js.expr;

import app.context.ScriptContext;

/**
 * 冒号表达式，用于 json对象创建 ？ ： 操作。
 */
public class ColonExpr extends Expr
{
    public ColonExpr(Expr key, Expr value)
    {
        type = ExprType.COLON;
        this.key = key;
        this.value = value;

    }

    public Expr key;
    public Expr value;

    @Override
    public void appendTo(StringBuilder sb)
    {
        key.appendTo(sb);
        sb.append(":");
        value.appendTo(sb);
    }

    @Override
    public String toString()
    {
        return "["+key.toString() + ":" + value.toString()+"}";
    }

    public Object evaluate(ScriptContext Context)
    {
        return null;
    }

    public Expr getKey()
    {
        return key;
    }

    public Expr getValue()
    {
        return value;
    }
}
