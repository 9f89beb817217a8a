package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class ModExpr extends OperatorExpr {
	public ModExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.MOD;
	}

	
	/**
	 * Long % Long stays Long; a zero Long divisor gives NaN. With any Double the result is Double,
	 * and % 0 gives NaN. The sign follows the left: -7 % 3 is -1.
	 */
	public static Object modulo(Object left, Object right) {
		if (left==null || right == null) {return null;}
		if (left instanceof Long) {
			if (right instanceof Long)
				return (Long) right == 0 ? (Object) Double.NaN : (Object) ((Long)left % (Long)right);
			else if (right instanceof Double)
				return ((Long)left % (Double)right);
		} else if (left instanceof Double) {
			if (right instanceof Long)
				return ((Double)left % (Long)right);
			else if (right instanceof Double)
				return ((Double)left % (Double)right);
		} 
		return null;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		return ModExpr.modulo(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
	}

}
