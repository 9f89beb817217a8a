/*
 * Shared engine for the two-operand rules. evaluate checks the token type and the operands'
 * positions, dispatch sorts the pair by expression kind, and a subclass overrides only the apply
 * methods for the pairings it accepts. Every apply method here returns ERROR, so an operator
 * supports exactly the pairings it overrides. An accepting method must push its own result onto
 * context.getOperands(), because dispatch only returns the Result. Operands are taken from the
 * context's shared stack, so a rule can apply only once both of its operands have been pushed.
 */
package app.expression;

import java.util.Stack;

import app.js.expr.RegExpExpr;
import app.js.expr.BooleanExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import parser.operator.Operator;
import parser.operator.ParseContext;
import parser.token.StackItem;
import parser.token.Token;

/**
 * Base of the two-operand rules. The token's type must be orderIndex(); the two operands must lie
 * on either side of it. The pair is then handed to the apply method for the kinds of its sides:
 * a boolean, integer, float or string literal on the left takes its own method with the right side
 * as Other unless the right side matches (int and float mix); a left side of any other kind takes
 * the method for the right side's kind. A pairing the rule does not override is an ERROR.
 */
public abstract class BinaryOperator extends Operator {

	/**
	 * The symbol id this rule applies.
	 */
	public abstract int orderIndex();

	@Override
	public Result evaluate(ParseContext context, Token token) {
		// FAILED marks a token of another type; once the type matches, every failure below is
		// ERROR instead.
		Result result = Result.FAILED;
		if (orderIndex() == token.getType()) {
			result = Result.ERROR;
			Stack<StackItem> operands = context.getOperands();
			if (operands.size() >= 2) {
				// The right operand was pushed last, so it comes off first. Both items stay popped
				// even when the position check or the apply method fails.
				StackItem rhs = operands.pop();
				StackItem lhs = operands.pop();
				int order = token.getPrecedence();
				// getPrecedence serves as a position here. With a at 3, the token at 5 and b at 7,
				// both 5 > 3 and 5 < 7 hold and the pair passes. If b sat before the token, the
				// pair is rejected.
				if (order > lhs.getPrecedence() && order < rhs.getPrecedence()) {
					result = dispatch(context, lhs.getExpr(), rhs.getExpr());
				}
			}
		}
		return result;
	}

	public Result dispatch(ParseContext context, Expr a, Expr b) {
		// The casts below rely on getType agreeing with the node's class, for example INTEGER only
		// on an IntegerExpr.
		Expr.ExprType left = a.getType();
		Expr.ExprType right = b.getType();
		switch (left) {
			case BOOLEAN:
				return right == Expr.ExprType.BOOLEAN ? applyBoolBool(context, (BooleanExpr) a, (BooleanExpr) b)
						: applyBoolOther(context, (BooleanExpr) a, b);
			// Integer and float mix both ways; any other right side, including a string, goes to
			// the IntOther method.
			case INTEGER:
				if (right == Expr.ExprType.INTEGER)
					return applyIntInt(context, (IntegerExpr) a, (IntegerExpr) b);
				if (right == Expr.ExprType.FLOAT)
					return applyIntFloat(context, (IntegerExpr) a, (FloatExpr) b);
				return applyIntOther(context, (IntegerExpr) a, b);
			case FLOAT:
				if (right == Expr.ExprType.FLOAT)
					return applyFloatFloat(context, (FloatExpr) a, (FloatExpr) b);
				if (right == Expr.ExprType.INTEGER)
					return applyFloatInt(context, (FloatExpr) a, (IntegerExpr) b);
				return applyFloatOther(context, (FloatExpr) a, b);
			case STRING:
				return right == Expr.ExprType.STRING ? applyStringString(context, (StringExpr) a, (StringExpr) b)
						: applyStringOther(context, (StringExpr) a, b);
			// A left side of any non-literal kind, such as a variable or a RegExp, is sorted by
			// its right side alone.
			default:
				switch (right) {
					case BOOLEAN:
						return applyOtherBool(context, a, (BooleanExpr) b);
					case INTEGER:
						return applyOtherInt(context, a, (IntegerExpr) b);
					case FLOAT:
						return applyOtherFloat(context, a, (FloatExpr) b);
					case STRING:
						return applyOtherString(context, a, (StringExpr) b);
					case REG_EXP:
						return applyOtherRegExp(context, a, (RegExpExpr) b);
					default:
						// Both sides are non-literal, for example two variables.
						return applyOtherOther(context, a, b);
				}
		}
	}

	/**
	 * The default for every pairing is ERROR; a subclass overrides the ones it supports.
	 */
	public Result applyBoolBool(ParseContext context, BooleanExpr a, BooleanExpr b) {
		return Result.ERROR;
	}

	public Result applyBoolOther(ParseContext context, BooleanExpr a, Expr b) {
		return Result.ERROR;
	}

	public Result applyOtherBool(ParseContext context, Expr a, BooleanExpr b) {
		return Result.ERROR;
	}

	public Result applyOtherOther(ParseContext context, Expr a, Expr b) {
		return Result.ERROR;
	}

	public Result applyOtherRegExp(ParseContext context, Expr a, RegExpExpr b) {
		return Result.ERROR;
	}

	public Result applyOtherFloat(ParseContext context, Expr a, FloatExpr b) {
		return Result.ERROR;
	}

	public Result applyOtherInt(ParseContext context, Expr a, IntegerExpr b) {
		return Result.ERROR;
	}

	public Result applyOtherString(ParseContext context, Expr a, StringExpr b) {
		return Result.ERROR;
	}

	public Result applyFloatOther(ParseContext context, FloatExpr a, Expr b) {
		return Result.ERROR;
	}

	public Result applyFloatFloat(ParseContext context, FloatExpr a, FloatExpr b) {
		return Result.ERROR;
	}

	public Result applyFloatInt(ParseContext context, FloatExpr a, IntegerExpr b) {
		return Result.ERROR;
	}

	public Result applyIntOther(ParseContext context, IntegerExpr a, Expr b) {
		return Result.ERROR;
	}

	public Result applyIntFloat(ParseContext context, IntegerExpr a, FloatExpr b) {
		return Result.ERROR;
	}

	public Result applyIntInt(ParseContext context, IntegerExpr a, IntegerExpr b) {
		return Result.ERROR;
	}

	public Result applyStringOther(ParseContext context, StringExpr a, Expr b) {
		return Result.ERROR;
	}

	public Result applyStringString(ParseContext context, StringExpr a, StringExpr b) {
		return Result.ERROR;
	}
}
