/*
 * Implements >= for numbers and strings; every path returns a Boolean, and mismatched types give
 * false rather than an error.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class GreaterEqualExpr extends OperatorExpr {
	public GreaterEqualExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.GREATER_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object left = leftExpr.evaluate(context);
		Object right = rightExpr.evaluate(context);
		// A null operand makes the comparison false rather than an error.
		if (left == null || right == null) {
			return false;
		} else if (left instanceof Long) {
			if (right instanceof Long) {
				return ((Long)left).longValue() >= (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Long)left).longValue() >= (double)(Double)right;
			} else {
				return false;
			}
		} else if (left instanceof Double) {
			if (right instanceof Long) {
				return ((Double)left).doubleValue() >= (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Double)left).doubleValue() >= (double)(Double)right;
			} else {
				return false;
			}
		} else if (left instanceof String) {
			// Strings compare character by character after the right side is turned into text, so
			// "b" >= "abc" is true and "10" >= "9" is false.
			String leftStr = (String)left;
			return leftStr.compareTo(right.toString()) >= 0;
		} else if (right instanceof String) {
			// Reached only when the left is neither a number nor a String; the left's toString()
			// is compared with the right string.
			String rightStr = (String)right;
			return left.toString().compareTo(rightStr) >= 0;
		} else {
			// Any other pair of types compares as false.
			return false;
		}
	}

}
