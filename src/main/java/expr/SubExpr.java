/*
 * Builds the binary minus node. The constructor tags it SUB, and evaluate computes both sides and
 * hands them to subtract. UnaryExpr reuses subtract for negation and for --.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class SubExpr extends OperatorExpr {
	public SubExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.SUB;
	}

	/**
	 * Long - Long stays Long; any Double makes the result a Double. Non-numeric operands yield
	 * null.
	 */
	public static Object subtract(Object left, Object right) {
		if (left==null || right == null) {return null;}
		if (left instanceof Long) {
			// A mixed pair widens to double, so 5L - 1.5 gives 3.5. Long minus Long wraps on
			// overflow: Long.MIN_VALUE - 1L gives Long.MAX_VALUE.
			if (right instanceof Long)
				return ((Long)left - (Long)right);
			else if (right instanceof Double)
				return ((Long)left - (Double)right);
		} else if (left instanceof Double) {
			if (right instanceof Long)
				return ((Double)left - (Long)right);
			else if (right instanceof Double)
				return ((Double)left - (Double)right);
		}
		return null;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		// Both sides are always evaluated, left first, even when the left value is null, so side
		// effects on the right still happen.
		return SubExpr.subtract(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
	}

}
