/*
 * Handles / in the BinaryOperator flow. divide builds a DivExpr node for runtime. fold evaluates
 * two numeric constants now through the same DivExpr.divide and pushes the quotient as a new
 * FloatExpr. Both push with the context position. String and boolean operands have no override, so
 * "6" / 2 or true / 1 gives ERROR.
 */
package app.expression;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;
import parser.token.StackItem;
import expr.DivExpr;

/**
 * Folds / at parse time when both operands are numeric constants; like DivExpr the quotient is
 * always a float (7 / 2 gives 3.5). A non-constant side builds a DivExpr node.
 */
public class DivRule extends BinaryOperator {

    public Result divide(ParseContext ctx, Expr a, Expr b) {
        ctx.getOperands().push(new StackItem(new DivExpr(a, b), ctx.getPosition()));
        return Result.SUCCESS;
    }

    /**
     * Unlike AddRule's folds, the operand nodes are left unchanged and a fresh node is pushed.
     */
    public Result fold(ParseContext ctx, Expr a, Expr b) {
        ScriptContext context = ctx.getLogger();
        // The result of DivExpr.divide is cast to Double, so for numeric inputs it must return
        // one. 6 / 3 folds to a float node holding 2.0, not an integer node.
        Double value = (Double) DivExpr.divide(a.evaluate(context), b.evaluate(context));
        ctx.getOperands().push(new StackItem(new FloatExpr(value), ctx.getPosition()));
        return Result.SUCCESS;
    }

    @Override
    public Result applyOtherOther(ParseContext ctx, Expr a, Expr b) {
        return divide(ctx, a, b);
    }

    @Override
    public Result applyOtherFloat(ParseContext ctx, Expr a, FloatExpr b) {
        return divide(ctx, a, b);
    }

    @Override
    public Result applyOtherInt(ParseContext ctx, Expr a, IntegerExpr b) {
        return divide(ctx, a, b);
    }

    @Override
    public Result applyFloatOther(ParseContext ctx, FloatExpr a, Expr b) {
        return divide(ctx, a, b);
    }

    @Override
    public Result applyFloatFloat(ParseContext ctx, FloatExpr a, FloatExpr b) {
        return fold(ctx, a, b);
    }

    @Override
    public Result applyFloatInt(ParseContext ctx, FloatExpr a, IntegerExpr b) {
        return fold(ctx, a, b);
    }

    @Override
    public Result applyIntOther(ParseContext ctx, IntegerExpr a, Expr b) {
        return divide(ctx, a, b);
    }

    @Override
    public Result applyIntFloat(ParseContext ctx, IntegerExpr a, FloatExpr b) {
        return fold(ctx, a, b);
    }

    @Override
    public Result applyIntInt(ParseContext ctx, IntegerExpr a, IntegerExpr b) {
        return fold(ctx, a, b);
    }

    @Override
    public int orderIndex() {
        // evaluate only handles tokens of this type.
        return 15;
    }
}
