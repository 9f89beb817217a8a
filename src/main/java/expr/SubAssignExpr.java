/*
 * Compound -=: applies SubExpr.subtract to the target's current value and the right value, then
 * stores a non-null result back through assign.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class SubAssignExpr extends AssignExpr {
	public SubAssignExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.SUB_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object rv = SubExpr.subtract(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
		if (rv != null && leftExpr.assign(context, rv))
			return rv;
		return null;
	}

	
}
