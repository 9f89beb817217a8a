/*
 * Combines the two operands of an instanceof token into an InstanceOfExpr. It extends
 * BinaryOperator but replaces evaluate, so dispatch and the apply methods are never reached from
 * here, and every pair of kinds is accepted, literals included. The type and position checks match
 * the base class, and the result is pushed with the context position.
 */
package app.expression;

import expr.InstanceOfExpr;
import java.util.Stack;
import app.js.expr.Expr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;
import parser.token.Token;

/**
 * Binary operator that combines its two operands into an InstanceOfExpr
 */
public class InstanceOfOperator extends BinaryOperator {

	/**
	 * Creates a new instance of InstanceOfOperator
	 */
	public InstanceOfOperator() {
	}

	/**
	 * This value is also the token kind that evaluate accepts.
	 */
	@Override
	public int orderIndex() {
		return 44;
	}

	/**
	 * Applies the operation on the contents of the parse context
	 */
	@Override
	public Operator.Result evaluate(final ParseContext context, final Token operator) {
		// FAILED lets a token of another type pass with the stack unchanged.
		Operator.Result res = Operator.Result.FAILED;
		// The token kind is checked against orderIndex(), so changing orderIndex changes which
		// tokens this operator handles.
		if( orderIndex() == operator.getType() ) {
			res = Operator.Result.ERROR;
			/*
			 * This operator is a binary operator
			 */

			Stack<StackItem> operands = context.getOperands();
			// With fewer than two operands, nothing is popped and ERROR is returned.
			if( operands.size() >= 2 ) {
				// The right operand is on top of the stack, so it comes off first.
				StackItem rhs = operands.pop();
				StackItem lhs = operands.pop();

				int instanceOf = operator.getPrecedence();
				// The operator must lie strictly between the operands. If it does not, both popped
				// items are discarded.
				if( instanceOf > lhs.getPrecedence() && instanceOf < rhs.getPrecedence() ) {
					// lhs and rhs are expressions
					Expr lhsExpr = lhs.getExpr();
					Expr rhsExpr = rhs.getExpr();
					rhsExpr.getType();
					
					context.getOperands().push(new StackItem(new InstanceOfExpr(lhsExpr, rhsExpr), context.getPosition()));
					res = Operator.Result.SUCCESS;
				}
			}
		}
		return res;
	}
}
