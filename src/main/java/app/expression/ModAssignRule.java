/*
 * Handles %= in the BinaryOperator flow, pushing one ModAssignExpr with the context position. The
 * right side may be a number or a non-literal. x %= "3", x %= true and any literal target such as
 * 4 %= 2 reach methods that are not overridden and give ERROR.
 */
package app.expression;

import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import parser.token.StackItem;
import expr.ModAssignExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

/**
 * Only pairings with a non-constant left side are overridden here, and each builds a
 * ModAssignExpr. No pairing is folded to a constant at parse time.
 */
public class ModAssignRule extends BinaryOperator {

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        // The target stays first and the amount second in the node.
        ctx.getOperands().push(new StackItem(
                new ModAssignExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        ctx.getOperands().push(new StackItem(
                new ModAssignExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        ctx.getOperands().push(new StackItem(
                new ModAssignExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        // evaluate only handles tokens of this type.
        return 28;
    }

}
