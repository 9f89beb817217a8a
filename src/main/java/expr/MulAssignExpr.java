/*
 * Compound *=: multiplies the target's current value by the right value with MulExpr.multiply,
 * then stores a non-null result back through assign.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class MulAssignExpr extends AssignExpr {
	public MulAssignExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.MUL_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object rv = MulExpr.multiply(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
		if (rv != null && leftExpr.assign(context, rv))
			return rv;
		return null;
	}

	
}
