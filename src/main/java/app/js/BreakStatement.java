package app.js;

import app.context.ScriptContext;

public class BreakStatement extends Sentence {
	public BreakStatement(){
		type = 0;
	}

	@Override
	public int execute(ScriptContext ctx) {
		int ret = super.execute(ctx);
		// Only a normal result of 1 becomes -3, which runBody treats as break.
		if(1 == ret){
			// signal a break to the enclosing loop
			return -3;
		}
		return ret;
	}

	public String toString(){
		return "break";
	}
}
