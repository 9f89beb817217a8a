/*
 * Evaluates * over Long and Double values; the static multiply is shared with *=.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class MulExpr extends OperatorExpr {
	public MulExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.MUL;
	}

	
	/**
	 * Long*Long stays Long and wraps on overflow, while any Double makes a Double (3 * 0.5 = 1.5).
	 * Null or non-numeric operands, including strings, give null.
	 */
	public static Object multiply(Object left, Object right) {
		if (left==null || right == null) {return null;}
		if (left instanceof Long) {
			if (right instanceof Long)
				return ((Long)left * (Long)right);
			else if (right instanceof Double)
				return ((Long)left * (Double)right);
		} else if (left instanceof Double) {
			if (right instanceof Long)
				return ((Double)left * (Long)right);
			else if (right instanceof Double)
				return ((Double)left * (Double)right);
		} 
		return null;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		return MulExpr.multiply(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
	}

}
