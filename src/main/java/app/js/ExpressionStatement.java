/*
 * Wraps one expression as a statement: execute evaluates it for its effects, discards the value
 * and reports 1, while evaluate returns the value, or null when no expression is set.
 */
package app.js;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.util.Logger;

public class ExpressionStatement extends Sentence {

	public Expr expression = null;

	public ExpressionStatement(Expr e){
		type = 11;
		this.expression = e;
	}

	@Override
	public int execute(ScriptContext ctx) {
		int ret = super.execute(ctx);

		if(1 == ret){
			this.expression.evaluate(ctx);
			ret = 1;
		}

		// A -1 from the base check is logged with the expression's source text.
		if(ret == -1) {
			String text = "";
			if(null != this.expression){
				StringBuilder sb = new StringBuilder();
				this.expression.appendTo(sb);
				text = sb.toString();
			}
			Logger.fatal("EXPR", text);
		}

		return ret;
	}

	//evaluate expression
	public Object evaluate(ScriptContext ctx){
		Object ret = null;

		if(null != this.expression){
			ret = this.expression.evaluate(ctx);
		}

		return ret;
	}

	public String toString(){
		return "expr";
	}
}
