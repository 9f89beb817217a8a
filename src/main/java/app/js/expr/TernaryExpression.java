/*
 * Expression node for the conditional operator: only the branch the condition picks is evaluated,
 * so side effects of the other branch never run.
 */
package app.js.expr;

import app.context.ScriptContext;
import app.js.ConditionalStatement;

/**
 * c ? a : b, with the truth rules of if.
 */
public class TernaryExpression extends Expr
{
    public Expr condition;
    public Expr whenTrue;
    public Expr whenFalse;

    public TernaryExpression(Expr condition, Expr whenTrue, Expr whenFalse)
    {
        type = ExprType.TER;
        this.condition = condition;
        this.whenTrue = whenTrue;
        this.whenFalse = whenFalse;
    }

    @Override
    public Object evaluate(ScriptContext context)
    {
        // The condition is handed over unevaluated, as an Expr, for isTruthy to evaluate.
        if (ConditionalStatement.isTruthy(context, condition))
        {
            return whenTrue.evaluate(context);
        }
        return whenFalse.evaluate(context);
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // The parts are printed without grouping parentheses.
        condition.appendTo(sb);
        sb.append(" ? ");
        whenTrue.appendTo(sb);
        sb.append(" : ");
        whenFalse.appendTo(sb);
    }
}
