/*
 * Implements > for numbers and strings; every path returns a Boolean, and a number compared with a
 * non-number is logged.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.util.Logger;

public class GreaterExpr extends OperatorExpr {
	public GreaterExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.GREATER;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object left = leftExpr.evaluate(context);
		Object right = rightExpr.evaluate(context);
		// A null operand makes the comparison false without logging.
		if (left == null || right == null) {
			return false;
		} else if (left instanceof Long) {
			if (right instanceof Long) {
				return ((Long)left).longValue() > (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Long)left).longValue() > (double)(Double)right;
			} else {
				// Only a number on the left with a non-number on the right is logged; the result
				// is still false.
				Logger.errorWithLine(context, "GreaterExpr", "right value is invalidate:" + right);
				return false;
			}
		} else if (left instanceof Double) {
			if (right instanceof Long) {
				return ((Double)left).doubleValue() > (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Double)left).doubleValue() > (double)(Double)right;
			} else {
				Logger.errorWithLine(context, "GreaterExpr", "right value is invalidate:" + right);
				return false;
			}
		} else if (left instanceof String) {
			String leftStr = (String)left;
			// Strings compare character by character after the right side is turned into text, so
			// "b" > "abc" is true and "10" > "9" is false.
			return leftStr.compareTo(right.toString()) > 0;
		} else if (right instanceof String) {
			String rightStr = (String)right;
			return left.toString().compareTo(rightStr) > 0;
		}
		// Reached when neither side is a number or a String; such pairs are never greater.
		return false;
	}

}
