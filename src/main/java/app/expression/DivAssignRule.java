/*
 * Handles /= in the BinaryOperator flow by wrapping target and divisor in a DivAssignExpr, pushed
 * with the context position. Only a number or a non-literal on the right is overridden, so x /=
 * "2" or x /= true gives ERROR. Any literal target gives ERROR as well.
 */
package app.expression;

import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import expr.DivAssignExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;
import parser.token.StackItem;

/**
 * Builds a DivAssignExpr for /= on a non-constant left side.
 */
public class DivAssignRule extends BinaryOperator {

    public Result assign(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(new DivAssignExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        return assign(ctx, a, b);
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        return assign(ctx, a, b);
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        return assign(ctx, a, b);
    }

    @Override
    public int orderIndex() {
        // evaluate only handles tokens of this type.
        return 26;
    }
}
