/*
 * Pairs two operands under the OF token so appendTo can render them; evaluate always returns null
 * without evaluating either operand.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class OfExpr extends BinaryExpr {
	public OfExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.OF;
	}


	@Override
	public Object evaluate(ScriptContext context) {
		return null;
	}
}
