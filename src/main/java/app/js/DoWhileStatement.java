package app.js;

import app.context.ScriptContext;

public class DoWhileStatement extends ConditionalStatement {
	public DoWhileStatement() {
		super();
		type = 15;
	}
	public int execute(ScriptContext ctx) {
		int ret = 1;

		// The body runs once before the condition is checked; a null condition loops until
		// stopped.
		do {
			ret = runBody(ctx);
		}
		while(!stopped && ConditionalStatement.isTruthy(ctx,this.condition));

		return ret;
	}
}
