package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class InstanceOfExpr extends BinaryExpr {
	public InstanceOfExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.INSTANCEOF;
	}


	@Override
	public Object evaluate(ScriptContext context) {
		Object result = null;
		Object left = leftExpr.evaluate(context);
		return result;
	}
}
