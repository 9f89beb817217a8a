/*
 * Base for assignment expressions; subclass constructors set their own type after super returns,
 * replacing the one set here.
 */
package expr;

import app.js.expr.Expr;

public abstract class AssignExpr extends BinaryExpr {
	public AssignExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.EQUAL;
	}

}
