/*
 * Holds one switch case label and its match expression, read through getValue; execute only
 * returns the base Sentence result.
 */
package app.js;

import app.context.ScriptContext;
import app.js.expr.Expr;

public class CaseStatement extends Sentence {
	public Expr value = null;
	public CaseStatement(Expr value){
		this.type = 14;
		this.value = value;
	}
	public int execute(ScriptContext ctx){
		int ret = super.execute(ctx);
		if(1 == ret)
			ret = 1;
		return ret;
	}

	public Expr getValue(){
		return this.value;
	}

	public String toString(){
		return "case";
	}
}
