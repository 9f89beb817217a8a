/*
 * Builds the difference a minus b of two parsed operands. Integer and float literal pairs are
 * folded now. The result is written into the left operand, or, when only the right operand is a
 * float, into that float so the value keeps its fraction. All other pairings become a SubExpr
 * evaluated later. Each method pushes one StackItem at the current position and returns SUCCESS.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import parser.token.StackItem;
import expr.SubExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

public class SubtractRule extends BinaryOperator {

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new SubExpr(a, b), ctx.getPosition()));

        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        ctx.getOperands().push(new StackItem(
                new SubExpr(a, b), ctx.getPosition()));

        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        ctx.getOperands().push(new StackItem(
                new SubExpr(a, b), ctx.getPosition()));

        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatOther(ParseContext ctx, FloatExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new SubExpr(a, b), ctx.getPosition()));

        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatFloat(ParseContext ctx, FloatExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // Operand order matters: with a = 5.5 and b = 2.0, a - b stores 3.5 in a.
        a.setValue(a.evaluate(context) - b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatInt(ParseContext ctx, FloatExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // The integer is read as a long and widened, so 5.5 - 2 stores 3.5 in a.
        a.setValue(a.evaluate(context) - b.evaluate(context).longValue());
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntOther(ParseContext ctx, IntegerExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new SubExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntFloat(ParseContext ctx, IntegerExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // b is overwritten with a - b, not b - a. For example, 5 - 1.5 leaves 3.5 in b, which is
        // then pushed.
        b.setValue(a.evaluate(context).longValue() - b.evaluate(context));

        ctx.getOperands().push(new StackItem(b, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntInt(ParseContext ctx, IntegerExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // Fixed-width integer subtraction wraps on overflow rather than promoting to float. A
        // normal case such as 3 - 10 stores -7 in a.
        a.setValue(a.evaluate(context) - b.evaluate(context));

        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        return 19;
    }

}
