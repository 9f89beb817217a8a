/*
 * Turns a += b into one AddAssignExpr node once the shared BinaryOperator checks pass, and pushes
 * it back on the operand stack. Every override routes through assign. A literal target, a boolean
 * right side or a RegExp right side falls through to the base ERROR, so 1 += 2 is rejected while x
 * += 2 succeeds.
 */
package app.expression;

import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import expr.AddAssignExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;
import parser.token.StackItem;

/**
 * Builds an AddAssignExpr for += on a non-constant left side; a number or string may be added.
 */
public class AddAssignRule extends BinaryOperator {

    public Result assign(ParseContext ctx, Expr a, Expr b) {
        // The node takes the context position, not the token's, as its stack position.
        ctx.getOperands().push(new StackItem(new AddAssignExpr(a, b), ctx.getPosition()));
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
    public Result applyOtherString(ParseContext ctx, Expr a, StringExpr b) {
        return assign(ctx, a, b);
    }

    @Override
    public int orderIndex() {
        // evaluate only handles tokens of this type.
        return 29;
    }
}
