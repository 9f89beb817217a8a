/*
 * Implements != as the exact negation of the EqualExpr rules, with loose numeric comparison and a
 * text fallback; every path returns a Boolean.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

public class NotEqualExpr extends OperatorExpr {
	public NotEqualExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.NOT_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object left = leftExpr.evaluate(context);
		Object right = rightExpr.evaluate(context);
		// Java null and JsNull are not unequal to each other, but null is unequal to everything
		// else.
		if (left == null) {
			if (right == null || right instanceof JsNull)
				return false;
			else
				return true;
		} else if (right == null) {
			if (left instanceof JsNull)
				return false;
			else
				return true;
		} else if (left instanceof Long) {
			if (right instanceof Long) {
				return ((Long)left).longValue() != (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Long)left).longValue() != (double)(Double)right;
			} else {
				return true;
			}
		} else if (left instanceof Double) {
			if (right instanceof Long) {
				return ((Double)left).doubleValue() != (long)(Long)right;
			} else if (right instanceof Double) {
				return ((Double)left).doubleValue() != (double)(Double)right;
			} else {
				return true;
			}
		} else {
			// Other values compare by toString() text.
			String leftStr = left.toString();
			return !leftStr.equals(right.toString());
		}
	}

}
