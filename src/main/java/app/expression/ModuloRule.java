/*
 * Builds the remainder of two parsed operands. Pairs of IntegerExpr and FloatExpr literals are
 * folded at parse time by writing Java's % result into one of the literals. Any pairing that
 * involves another expression, and an integer divisor of zero, yields a ModExpr evaluated later
 * instead. Each path pushes one StackItem at the current position and returns SUCCESS.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import parser.token.StackItem;
import expr.ModExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

public class ModuloRule extends BinaryOperator {

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new ModExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        ctx.getOperands().push(new StackItem(
                new ModExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        ctx.getOperands().push(new StackItem(
                new ModExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatOther(ParseContext ctx, FloatExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new ModExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatFloat(ParseContext ctx, FloatExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // Double % takes the sign of the dividend, so -7.5 % 2.0 folds to -1.5. A zero float
        // divisor is folded too and gives NaN.
        a.setValue(a.evaluate(context) % b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatInt(ParseContext ctx, FloatExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // The integer divisor is read as a long and promoted to double, so 7.5 % 2 stores 1.5 in
        // a.
        a.setValue(a.evaluate(context) % b.evaluate(context).longValue());
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntOther(ParseContext ctx, IntegerExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new ModExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntFloat(ParseContext ctx, IntegerExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // The result goes into b rather than a because only the float literal can hold a
        // fractional remainder. For example, 7 % 2.5 = 2.0 is kept as a FloatExpr.
        b.setValue(a.evaluate(context).longValue() % b.evaluate(context));
        ctx.getOperands().push(new StackItem(b, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntInt(ParseContext ctx, IntegerExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        if (b.evaluate(context) == 0) {
            // left to the runtime ModExpr, which gives NaN
            return applyOtherOther(ctx, a, b);
        }
        // Integer % also keeps the dividend's sign, so -7 % 3 folds to -1.
        a.setValue(a.evaluate(context) % b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        return 17;
    }

}
