/*
 * Handles the + token in the shared BinaryOperator flow: each override either folds two constants
 * into one node or builds an AddExpr, then pushes the result with the context position. Numeric
 * folds reuse an operand node and overwrite its value, while string folds make a fresh StringExpr.
 * Mixed pairs such as 1 + "a" or "a" + 1 reach applyIntOther or applyStringOther and are not
 * folded. A boolean beside any other kind builds an AddExpr; only a boolean plus a boolean, which
 * has no override, is an ERROR.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;
import parser.token.StackItem;
import expr.AddExpr;

/**
 * Folds + at parse time when both operands are numeric constants or both are string constants,
 * overwriting the left operand node. Any other pairing with a number or string builds an AddExpr.
 */
public class AddRule extends BinaryOperator {

    /**
     * Shared by every non-folding pairing; a stays first and b second in the AddExpr, so the left
     * side is kept as the left side.
     */
    public Result add(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(new AddExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyOtherBool(ParseContext ctx, Expr a, BooleanExpr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyBoolOther(ParseContext ctx, BooleanExpr a, Expr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyOtherString(ParseContext ctx, Expr a, StringExpr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyFloatOther(ParseContext ctx, FloatExpr a, Expr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyFloatFloat(ParseContext ctx, FloatExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        // a is reused as the result node and b is dropped: 1.5 + 2.0 leaves a holding 3.5.
        a.setValue(a.evaluate(context) + b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyFloatInt(ParseContext ctx, FloatExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // Same in-place fold with an integer right side: 2.5 + 1 leaves a float node holding 3.5.
        a.setValue(a.evaluate(context) + b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntOther(ParseContext ctx, IntegerExpr a, Expr b) {
        return add(ctx, a, b);
    }

    /**
     * The sum is written into b, so the pushed node keeps float type: 1 + 2.5 gives 3.5.
     */
    @Override
    public Result applyIntFloat(ParseContext ctx, IntegerExpr a, FloatExpr b) {
        ScriptContext context = ctx.getLogger();
        b.setValue(a.evaluate(context) + b.evaluate(context));
        ctx.getOperands().push(new StackItem(b, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyIntInt(ParseContext ctx, IntegerExpr a, IntegerExpr b) {
        ScriptContext context = ctx.getLogger();
        // The integer sum is stored back into a, which stays an IntegerExpr: 2 + 3 leaves a
        // holding 5.
        a.setValue(a.evaluate(context) + b.evaluate(context));
        ctx.getOperands().push(new StackItem(a, ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyStringOther(ParseContext ctx, StringExpr a, Expr b) {
        return add(ctx, a, b);
    }

    @Override
    public Result applyStringString(ParseContext ctx, StringExpr a, StringExpr b) {
        ScriptContext context = ctx.getLogger();
        // Unlike the numeric folds, a new StringExpr is built from the concatenation: "ab" + "cd"
        // pushes a node holding "abcd".
        ctx.getOperands().push(new StackItem(new StringExpr(a.evaluate(context) + b.evaluate(context)), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public int orderIndex() {
        // evaluate only handles tokens of this type.
        return 18;
    }
}
