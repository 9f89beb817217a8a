/*
 * Maps the = token onto SimpleAssignExpr through BinaryOperator's dispatch. After the kind and
 * position checks, each handled pairing wraps target and value in one node and pushes it with the
 * context position. A literal on the left, as in 5 = x, reaches an int, float, string or boolean
 * method that is not overridden and returns ERROR, so only non-literal targets are accepted. Right
 * sides of every kind are taken.
 */
package app.expression;

import expr.SimpleAssignExpr;
import app.js.expr.RegExpExpr;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;

/**
 * Every handled pairing has a non-literal left side, and each one builds a SimpleAssignExpr. No
 * pairing here folds to a constant.
 */
public class AssignOperator extends BinaryOperator {

	@Override
	public Operator.Result applyOtherBool(final ParseContext context, final Expr lhs, final BooleanExpr rhs) {
		// The left operand is always the assignment target and the right operand is the value;
		// swapping them changes what gets assigned.
		context.getOperands().push(new StackItem(new SimpleAssignExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherOther(final ParseContext context, final Expr lhs, final Expr rhs) {
		// Reached for right sides that are neither a boolean, number, string nor RegExp, for
		// example a variable.
		context.getOperands().push(new StackItem(new SimpleAssignExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherRegExp(final ParseContext context, final Expr lhs, final RegExpExpr rhs) {
		// The RegExpExpr operand is handed to SimpleAssignExpr as the assigned value, like any
		// other right side.
		context.getOperands().push(new StackItem(new SimpleAssignExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherFloat(final ParseContext context, final Expr lhs, final FloatExpr rhs) {
		context.getOperands().push(new StackItem(new SimpleAssignExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherInt(final ParseContext context, final Expr lhs, final IntegerExpr rhs) {
		context.getOperands().push(new StackItem(new SimpleAssignExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public Operator.Result applyOtherString(final ParseContext context, final Expr lhs, final StringExpr rhs) {
		context.getOperands().push(new StackItem(new SimpleAssignExpr(lhs, rhs), context.getPosition()));
		return Result.SUCCESS;
	}

	@Override
	public int orderIndex() {
		// evaluate only handles tokens of this type.
		return 22;
	}
}
