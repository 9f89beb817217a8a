/*
 * Builds the product of two parsed operands. When both sides are IntegerExpr or FloatExpr
 * literals, the product is computed now and stored into whichever literal can hold it. Otherwise a
 * MulExpr is created for later evaluation. Every method pushes one StackItem at the current parse
 * position onto ctx's operand stack and returns SUCCESS.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import parser.token.StackItem;
import expr.MulExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

public class MultiplyRule extends BinaryOperator {

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new MulExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        ctx.getOperands().push(new StackItem(
                new MulExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        ctx.getOperands().push(new StackItem(
                new MulExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatOther(ParseContext ctx, FloatExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new MulExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatFloat(ParseContext ctx, FloatExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        a.setValue(a.evaluate(context) * b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatInt(ParseContext ctx, FloatExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // The integer factor is taken as a long and widened to double, so 2.5 * 4 sets a to 10.0.
        a.setValue(a.evaluate(context) * b.evaluate(context).longValue());
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntOther(ParseContext ctx, IntegerExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new MulExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntFloat(ParseContext ctx, IntegerExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // The float operand receives the result so the product stays fractional. For example, 3 *
        // 2.5 stores 7.5 in b, and b rather than a is pushed.
        b.setValue(a.evaluate(context).longValue() * b.evaluate(context));
        ctx.getOperands().push(new StackItem(b, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntInt(ParseContext ctx, IntegerExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // Fixed-width integer multiplication wraps on overflow instead of switching to float. A
        // normal case such as 6 * 7 stores 42 in a.
        a.setValue(a.evaluate(context) * b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        return 16;
    }

}
