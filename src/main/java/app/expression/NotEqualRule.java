/*
 * Builds an inequality test between two parsed operands. When both sides are literals of
 * comparable kinds (two booleans, two strings, or any mix of IntegerExpr and FloatExpr), the
 * answer is computed at parse time and pushed as a fresh BooleanExpr. Every other pairing handled
 * here pushes a NotEqualExpr for later evaluation. No operand's value is overwritten, because the
 * result is a boolean whatever the operand types.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import parser.token.StackItem;
import app.util.StringComparison;
import expr.NotEqualExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

public class NotEqualRule extends BinaryOperator {

    @Override
    public Result applyBoolBool(ParseContext ctx, BooleanExpr a, BooleanExpr b) {
        ScriptContext context = ctx.getLogger();
        // Unboxing both values with booleanValue() compares primitives rather than wrapper
        // objects, so true != false yields a BooleanExpr holding true.
        ctx.getOperands().push(new StackItem(
                new BooleanExpr(a.evaluate(context).booleanValue() != b.evaluate(context).booleanValue()),
                ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyBoolOther(ParseContext ctx, BooleanExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherBool(ParseContext ctx, Expr a, BooleanExpr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherString(ParseContext ctx, Expr a, StringExpr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatOther(ParseContext ctx, FloatExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatFloat(ParseContext ctx, FloatExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // This is a primitive double comparison, so NaN != NaN folds to true and 0.0 != -0.0 folds
        // to false.
        ctx.getOperands().push(new StackItem(
                new BooleanExpr(a.evaluate(context).doubleValue() != b.evaluate(context).doubleValue()),
                ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatInt(ParseContext ctx, FloatExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // The long is widened to double before comparing, so 2.0 != 2 folds to false.
        ctx.getOperands().push(new StackItem(
                new BooleanExpr(a.evaluate(context).doubleValue() != b.evaluate(context).longValue()),
                ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntOther(ParseContext ctx, IntegerExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntFloat(ParseContext ctx, IntegerExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // This uses the same widening as the float-int case, with the operands in the other order.
        ctx.getOperands().push(new StackItem(
                new BooleanExpr(a.evaluate(context).longValue() != b.evaluate(context).doubleValue()),
                ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntInt(ParseContext ctx, IntegerExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // Comparing longValue() results avoids comparing boxed objects by identity, so 5 != 5
        // folds to false.
        ctx.getOperands().push(new StackItem(
                new BooleanExpr(a.evaluate(context).longValue() != b.evaluate(context).longValue()),
                ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyStringOther(ParseContext ctx, StringExpr a, Expr b) {
        ctx.getOperands().push(new StackItem(
                new NotEqualExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyStringString(ParseContext ctx, StringExpr a, StringExpr b) {
        ScriptContext context = ctx.getLogger();
        // The result is the negation of StringComparison.areEqual, so whatever equality rule that
        // helper applies decides the outcome here.
        ctx.getOperands().push(new StackItem(
                new BooleanExpr(!StringComparison.areEqual(a.evaluate(context), b.evaluate(context))),
                ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        // Returns a fixed index. Among these rules it lies between Subtract's 19 and And's 34.
        return 25;
    }

}
