/*
 * Implements == with loose numeric comparison and a text fallback; every path returns a Boolean.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

public class EqualExpr extends OperatorExpr {
	public EqualExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.EQUAL_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object left = leftExpr.evaluate(context);
		Object right = rightExpr.evaluate(context);
		// Java null and JsNull count as equal to each other, and null equals nothing else.
		if (left == null) {
			if (right == null || right instanceof JsNull)
				return true;
			else
				return false;
		} else if (right == null) {
			if (left instanceof JsNull)
				return true;
			else
				return false;
		} else if (left instanceof Long) {
			if (right instanceof Long) {
				return ((Long)left).longValue() == (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Long)left).longValue() == (double)(Double)right;
			} else {
				return false;
			}
		} else if (left instanceof Double) {
			if (right instanceof Long) {
				return ((Double)left).doubleValue() == (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Double)left).doubleValue() == (double)(Double)right;
			} else {
				return false;
			}
		} else {
			// Other values compare by toString(), so two distinct objects with the same text are
			// equal.
			String leftStr = left.toString();
			return leftStr.equals(right.toString());
		}
	}
}
