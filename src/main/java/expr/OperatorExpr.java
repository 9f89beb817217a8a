/*
 * Shared abstract base for the arithmetic, comparison and logic operators here; it adds no members
 * to BinaryExpr.
 */
package expr;

import app.js.expr.Expr;

public abstract class OperatorExpr extends BinaryExpr {
	public OperatorExpr(Expr left, Expr right) {
		super(left, right);
	}
}
