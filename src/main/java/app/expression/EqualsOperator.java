/*
 * Implements == for a parser that reduces operands as it reads them. Each apply method gets the
 * two operands already sorted by their static kinds and pushes one StackItem onto the context's
 * operand stack, tagged with the context's current position. When both sides are literal kinds
 * that can be compared right away (boolean with boolean, number with number, string with string),
 * the values are evaluated at parse time and a BooleanExpr constant is pushed. When either side is
 * a general Expr, an EqualExpr node is pushed so the comparison runs later. Every apply override
 * returns SUCCESS.
 */
package app.expression;

import app.context.ScriptContext;
import expr.EqualExpr;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;
import app.util.StringComparison;

public class EqualsOperator extends BinaryOperator {

	/**
	 * Both operands are evaluated now, left before right, using the context's logger as the
	 * ScriptContext. booleanValue() unboxes each side so == compares primitive values and not
	 * Boolean references. A folded result is itself a BooleanExpr, so it can return here as an
	 * operand: true == (1 == 1) folds to true.
	 */
	@Override
	public Operator.Result applyBoolBool(final ParseContext context, final BooleanExpr lhs, final BooleanExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).booleanValue() == rhs.evaluate(logger).booleanValue()), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * A pairing that includes a general Expr can't be decided yet. This override and the Other,
	 * Int, Float and String ones below only wrap both operands, in their original order, into an
	 * EqualExpr.
	 */
	@Override
	public Operator.Result applyBoolOther(final ParseContext context, final BooleanExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherBool(final ParseContext context, final Expr lhs, final BooleanExpr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherOther(final ParseContext context, final Expr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherFloat(final ParseContext context, final Expr lhs, final FloatExpr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherInt(final ParseContext context, final Expr lhs, final IntegerExpr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherString(final ParseContext context, final Expr lhs, final StringExpr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyFloatOther(final ParseContext context, final FloatExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * doubleValue() unboxes both sides; without it, == would compare the two boxed objects by
	 * identity. NaN on either side gives false, and 0.0 == -0.0 gives true.
	 */
	@Override
	public Operator.Result applyFloatFloat(final ParseContext context, final FloatExpr lhs, final FloatExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).doubleValue() == rhs.evaluate(logger).doubleValue()), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * The right-hand long is widened to double before comparing, so 2.0 == 2 folds to true. A long
	 * above 2^53 can round: 9007199254740993 becomes 9007199254740992.0.
	 */
	@Override
	public Operator.Result applyFloatInt(final ParseContext context, final FloatExpr lhs, final IntegerExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).doubleValue() == rhs.evaluate(logger).longValue()), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyIntOther(final ParseContext context, final IntegerExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * Same as applyFloatInt with the sides swapped: the left long is widened to double, so 5 ==
	 * 5.0 folds to true.
	 */
	@Override
	public Operator.Result applyIntFloat(final ParseContext context, final IntegerExpr lhs, final FloatExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).longValue() == rhs.evaluate(logger).doubleValue()), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * Two unboxed longs compare exactly, so 7 == 7 folds to true with no rounding.
	 */
	@Override
	public Operator.Result applyIntInt(final ParseContext context, final IntegerExpr lhs, final IntegerExpr rhs) {
		ScriptContext logger = context.getLogger();
		context.getOperands().push(new StackItem(new BooleanExpr(lhs.evaluate(logger).longValue() == rhs.evaluate(logger).longValue()), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyStringOther(final ParseContext context, final StringExpr lhs, final Expr rhs) {
		context.getOperands().push(new StackItem(new EqualExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyStringString(final ParseContext context, final StringExpr lhs, final StringExpr rhs) {
		ScriptContext logger = context.getLogger();
		// The result of StringComparison.areEqual is used directly as the boolean outcome of ==.
		context.getOperands().push(new StackItem(new BooleanExpr(StringComparison.areEqual(lhs.evaluate(logger), rhs.evaluate(logger))), context.getPosition()));
		return Result.SUCCESS;
	}

	/**
	 * Returns the fixed value 33. The sibling comparison operators in this package return 31, 32,
	 * 20 and 21.
	 */
	@Override
	public int orderIndex() {
		return 33;
	}
}
