/*
 * Plain =: evaluates only the right side and stores it through the left expression's assign; a
 * failed store is logged.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.util.Logger;

public class SimpleAssignExpr extends AssignExpr {
	public SimpleAssignExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.EQUAL;
	}


	@Override
	public Object evaluate(ScriptContext context) {
		Object rv = rightExpr.evaluate(context);
		// A null right value is never stored, and the expression yields null; otherwise it yields
		// the stored value.
		if (rv != null) {
			if (leftExpr.assign(context, rv)) {
				return rv;
			} else {
				Logger.errorWithLine(context, "EqualExpr", "赋值失败 right value:" + rv);
			}
		}
		return null;
	}

}
