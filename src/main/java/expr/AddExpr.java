/*
 * Evaluates + over script values, keeping numbers numeric and turning other mixes into text; the
 * static add is shared with +=.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class AddExpr extends OperatorExpr {
	public AddExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.ADD;
	}
	
	/**
	 * Long+Long stays Long and wraps on overflow; any Double makes a Double (2 + 0.5 = 2.5);
	 * otherwise the operands join as text, so 2 + "a" gives "2a".
	 */
	public static Object add(Object left, Object right) {
		// A null operand yields null rather than the text "null".
		if (left==null || right == null) {return null;}
		if (left instanceof Long) {
			if (right instanceof Long)
				return ((Long)left + (Long)right);
			else if (right instanceof Double)
				return ((Long)left + (Double)right);
			else 
				return left.toString() + right.toString();
		} else if (left instanceof Double) {
			if (right instanceof Long)
				return ((Double)left + (Long)right);
			else if (right instanceof Double)
				return ((Double)left + (Double)right);
			else 
				return left.toString() + right.toString();
		} else if (left instanceof String) {
			return (String)left + right;
		} else {
			return left.toString() + right.toString();
		}
	}

	@Override
	public Object evaluate(ScriptContext context) {
		return AddExpr.add(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
	}

}
