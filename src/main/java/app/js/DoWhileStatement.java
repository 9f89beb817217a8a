package app.js;

import app.context.ScriptContext;

public class DoWhileStatement extends ConditionalStatement {
	public DoWhileStatement() {
		super();
		type = 15;
	}
	public int execute(ScriptContext ctx) {
		int ret = super.execute(ctx);
		if (ret != 1) {
			return ret;
		}

		// The body runs once before the condition is checked; a null condition loops until
		// stopped. A forced stop ends the loop, and a pause waits between passes.
		do {
			ret = runBody(ctx);
			if (stopped || ctx.isCancelled()) {
				break;
			}
			ScriptContext.awaitUnpaused();
		}
		while(ConditionalStatement.isTruthy(ctx,this.condition));

		return ret;
	}
}
