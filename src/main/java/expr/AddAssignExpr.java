/*
 * Compound +=: evaluates the target, adds the right value with AddExpr.add, then writes the sum
 * back through the left expression's assign.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class AddAssignExpr extends AssignExpr {
	public AddAssignExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.ADD_EQUAL;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Object rv = AddExpr.add(leftExpr.evaluate(context), this.rightExpr.evaluate(context));
		// Null operands give a null sum, and nothing is stored; a failed assign also returns null.
		if (rv != null && leftExpr.assign(context, rv))
			return rv;
		return null;
	}
	

}
