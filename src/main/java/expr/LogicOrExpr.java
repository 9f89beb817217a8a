package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.js.ConditionalStatement;

public class LogicOrExpr extends OperatorExpr {
	public LogicOrExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.LOGIC_OR;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		// Short-circuit ||: the right operand is evaluated only when the left is falsy, and the
		// result is always a Boolean.
		if (!ConditionalStatement.isTruthy(context, leftExpr)) {
			return ConditionalStatement.isTruthy(context, rightExpr);
		} else {
			return Boolean.TRUE;
		}
	}
}
