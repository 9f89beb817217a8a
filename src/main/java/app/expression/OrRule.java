/*
 * Combines two parsed operands with logical OR. Two BooleanExpr literals are folded immediately
 * into the left literal, and any pairing with another expression becomes a LogicOrExpr evaluated
 * later. Each path pushes one StackItem at the current position.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import parser.token.StackItem;
import expr.LogicOrExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

public class OrRule extends BinaryOperator {

    @Override
    public Result applyBoolBool(ParseContext ctx, BooleanExpr a, BooleanExpr b) {
        ScriptContext context = ctx.getLogger();
        // || short-circuits, so b is evaluated only when a is false. false || true rewrites a to
        // true, and any other holder of a sees that change.
        a.setValue(a.evaluate(context) || b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyBoolOther(ParseContext ctx, BooleanExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new LogicOrExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherBool(ParseContext ctx, Expr a, BooleanExpr b) {
        ctx.getOperands().push(new StackItem(
                new LogicOrExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new LogicOrExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        return 35;
    }

}
