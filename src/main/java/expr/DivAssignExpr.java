/*
 * Compound /=: divides the target's current value by the right value with DivExpr.divide, then
 * stores a non-null result back through assign.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class DivAssignExpr extends AssignExpr {
	public DivAssignExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.DIV_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object rv = DivExpr.divide(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
		if (rv != null && leftExpr.assign(context, rv))
			return rv;
		return null;
	}

	
}
