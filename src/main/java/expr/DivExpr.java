/*
 * Evaluates / over Long and Double values; the static divide is shared with /=.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class DivExpr extends OperatorExpr {
	public DivExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.DIV;
	}


	/**
	 * Long / Long converts the left side to double first, so 7 / 2 gives 3.5, not 3. A zero
	 * divisor gives Infinity or NaN instead of throwing. Null or non-numeric operands, including
	 * strings, give null.
	 */
	public static Object divide(Object left, Object right) {
		if (left==null || right == null) {return null;}
		
		if (left instanceof Long) {
			if (right instanceof Long)
				return ((double)(Long)left / (Long)right);
			else if (right instanceof Double)
				return ((Long)left / (Double)right);
		} else if (left instanceof Double) {
			if (right instanceof Long)
				return ((Double)left / (Long)right);
			else if (right instanceof Double)
				return ((Double)left / (Double)right);
		} 
		return null;
	}
	
	@Override
	public Object evaluate(ScriptContext context) {
		return DivExpr.divide(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
	}

	
	

}
