/*
 * Handles one-operand tokens. evaluate maps the token type to a UnaryExpr kind, pops the single
 * operand from the shared stack, and decides prefix or postfix by comparing positions. Constant
 * cases are changed in place on the operand node; other cases wrap the operand in a UnaryExpr. The
 * result is pushed with the context position.
 */
package app.expression;

import java.util.Stack;

import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import expr.UnaryExpr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;
import parser.token.Token;

/**
 * The one-operand operators: ! (14), ++ (38), -- (39), typeof (41), new (42), delete (43) and
 * unary minus (46, the id ParseBuffer gives a '-' that starts an operand). An operand after the
 * token makes it a prefix; ++ and -- also take the operand before them. ! on a boolean constant
 * and - on a numeric constant are folded into the constant.
 */
public class UnaryRule extends Operator {

	@Override
	public Result evaluate(ParseContext context, Token token) {
		Expr.ExprType type;
		switch (token.getType()) {
			case 14: type = Expr.ExprType.NOT; break;
			case 38: type = Expr.ExprType.ADD_ADD; break;
			case 39: type = Expr.ExprType.SUB_SUB; break;
			case 41: type = Expr.ExprType.TYPEOF; break;
			case 42: type = Expr.ExprType.NEW; break;
			case 43: type = Expr.ExprType.DELETE; break;
			case 46: type = Expr.ExprType.NEG; break;
			// FAILED leaves the stack untouched for tokens of other types.
			default: return Result.FAILED;
		}
		Stack<StackItem> operands = context.getOperands();
		if (operands.isEmpty()) {
			return Result.ERROR;
		}
		StackItem item = operands.pop();
		// getPrecedence acts as a position: an operand at 6 after a token at 5 makes a prefix, and
		// x at 3 before ++ at 4 makes a postfix.
		boolean prefix = item.getPrecedence() > token.getPrecedence();
		Expr expr = item.getExpr();
		if (!prefix && type != Expr.ExprType.ADD_ADD && type != Expr.ExprType.SUB_SUB) {
			// The popped operand is not pushed back, so a rejected postfix such as an operand
			// before ! leaves the stack one item shorter.
			return Result.ERROR;
		}
		if (type == Expr.ExprType.NOT && expr.getType() == Expr.ExprType.BOOLEAN) {
			BooleanExpr b = (BooleanExpr) expr;
			// Folding overwrites the constant node itself: !true leaves that node holding false.
			b.setValue(!b.evaluate(context.getLogger()));
		} else if (type == Expr.ExprType.NEG && expr.getType() == Expr.ExprType.INTEGER) {
			IntegerExpr i = (IntegerExpr) expr;
			i.setValue(-i.evaluate(context.getLogger()));
		} else if (type == Expr.ExprType.NEG && expr.getType() == Expr.ExprType.FLOAT) {
			FloatExpr f = (FloatExpr) expr;
			f.setValue(-f.evaluate(context.getLogger()));
		} else {
			// Any other pairing, such as ! on a variable or - on a string, is wrapped in a
			// UnaryExpr for runtime.
			expr = new UnaryExpr(type, expr, prefix);
		}
		operands.push(new StackItem(expr, context.getPosition()));
		return Result.SUCCESS;
	}
}
