/*
 * Holds the two operand expressions shared by the binary operators and renders them as source-like
 * text.
 */
package expr;

import app.js.expr.Expr;

public abstract class BinaryExpr extends Expr {
	public Expr leftExpr;		// 左边表达式
	public Expr rightExpr;		// 右边表达式

	public BinaryExpr(Expr left, Expr right) {super();
		this.leftExpr = left;
		this.rightExpr = right;
	}
	@Override
	public void appendTo(StringBuilder sb) {
		super.appendTo(sb);
		leftExpr.appendTo(sb);
		sb.append(" ");
		// The token text is looked up by the type's ordinal, so TOKEN_NAMES must list tokens in
		// ExprType order for each operator to print between its operands.
		sb.append(Expr.TOKEN_NAMES[this.type.ordinal()]);
		sb.append(" ");
		rightExpr.appendTo(sb);
	}
	

	public Expr getLeftExpr() {
		return leftExpr;
	}

	public Expr getRightExpr() {
		return rightExpr;
	}

	@Override
	public String toString() {
		return "type:" + this.type + "  leftExpr:" + this.leftExpr + "  rightExpr:" + this.rightExpr;
	}

}
