/*
 * Implements >= on the parser's operand stack. Number-with-number and string-with-string pairs are
 * evaluated at parse time and replaced by a BooleanExpr constant. Any pairing with a general Expr
 * pushes a GreaterEqualExpr node that keeps lhs and rhs in order for later evaluation. Each apply
 * override pushes one StackItem at the context's current position and returns SUCCESS; this class
 * overrides no boolean pairings.
 */
package app.expression;

import app.context.ScriptContext;
import expr.GreaterEqualExpr;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;

public class GreaterOrEqualOperator extends BinaryOperator {

	/**
	 * Neither operand is a literal kind here. This override and the other Other-typed ones defer
	 * the comparison by wrapping both operands in a GreaterEqualExpr.
	 */
	@Override
	public Operator.Result applyOtherOther(final ParseContext context, final Expr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherFloat(final ParseContext context, final Expr lhs, final FloatExpr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherInt(final ParseContext context, final Expr lhs, final IntegerExpr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherString(final ParseContext context, final Expr lhs, final StringExpr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyFloatOther(final ParseContext context, final FloatExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * The >= operator unboxes both evaluated values by itself, so no doubleValue() call is needed.
	 * If either side is NaN the result is false, so NaN >= NaN folds to false.
	 */
	@Override
	public Operator.Result applyFloatFloat(final ParseContext context, final FloatExpr lhs, final FloatExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger) >= rhs.evaluate(logger)), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * The right-hand long is promoted to double before comparing, so 2.5 >= 2 folds to true and
	 * 2.0 >= 2 also folds to true.
	 */
	@Override
	public Operator.Result applyFloatInt(final ParseContext context, final FloatExpr lhs, final IntegerExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).doubleValue() >= rhs.evaluate(logger).longValue()), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyIntOther(final ParseContext context, final IntegerExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * The left long is promoted to double to match the unboxed right side, so 4 >= 4.5 folds to
	 * false.
	 */
	@Override
	public Operator.Result applyIntFloat(final ParseContext context, final IntegerExpr lhs, final FloatExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).longValue() >= rhs.evaluate(logger)), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyIntInt(final ParseContext context, final IntegerExpr lhs, final IntegerExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger) >= rhs.evaluate(logger)), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyStringOther(final ParseContext context, final StringExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new GreaterEqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * compareTo orders strings by UTF-16 code units, not alphabetically or numerically. "b" >= "a"
	 * is true. "Z" >= "a" is false because 'Z' (90) is below 'a' (97). "10" >= "9" is false
	 * because '1' is below '9'.
	 */
	@Override
	public Operator.Result applyStringString(final ParseContext context, final StringExpr lhs, final StringExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).compareTo(rhs.evaluate(logger)) >= 0), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * Returns the fixed value 31, while GreaterThanOperator returns 20.
	 */
	@Override
	public int orderIndex() {
		return 31;
	}
}
