/*
 * Implements the token of kind 6 on its own rather than through BinaryOperator, so no kind
 * dispatch is applied. Any two expressions, literals included, pass once the position check holds.
 * It pops the right and then the left operand from the shared operand stack and pushes one DotExpr
 * in their place, leaving the stack one item shorter.
 */
package app.expression;

import expr.DotExpr;
import java.util.Stack;
import app.js.expr.Expr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;
import parser.token.Token;

/**
 * Binary operator that combines its two operands into a DotExpr
 */
public class DotOperator extends Operator {

	/**
	 * Creates a new instance of DotOperator
	 */
	public DotOperator() {
	}

	/**
	 * 
	 * applies the operation on the contents of the parse context
	 * 
	 */
	@Override
	public Operator.Result evaluate(final ParseContext context, final Token operator) {
		// FAILED is returned for any token not of kind 6. ERROR is returned once the kind matches
		// but the operands are missing or in the wrong order.
		Operator.Result res = Operator.Result.FAILED;

		// only tokens of kind 6 are handled by this operator
		if( 6 == operator.getType() ) {
			res = Operator.Result.ERROR;
			/*
			 * This operator is a binary operator
			 */

			Stack<StackItem> operands = context.getOperands();
			if( operands.size() >= 2 ) {
				// The right operand was pushed last, so it is popped first.
				StackItem rhs = operands.pop();
				StackItem lhs = operands.pop();

				int between = operator.getPrecedence();
				// The operator must sit strictly between the two operands. If it does not, both
				// popped items are dropped and ERROR is returned.
				if( between > lhs.getPrecedence() && between < rhs.getPrecedence() ) {
					// lhs and rhs are expressions
					Expr lhsExpr = lhs.getExpr();
					Expr rhsExpr = rhs.getExpr();

					// The combined item takes the context position, not the operator position.
					context.getOperands().push(new StackItem(new DotExpr(lhsExpr, rhsExpr), context.getPosition()));
					res = Operator.Result.SUCCESS;
				}
			}
		}
		// Only SUCCESS leaves a new item on the stack.
		return res;
	}
}
