/*
 * Always returns -4, which runBody in ConditionalStatement reads as ending only the current loop
 * pass.
 */
package app.js;

import app.context.ScriptContext;

public class ContinueStatement extends Sentence {
	public ContinueStatement(){
		type = 1;
	}

	@Override
	public int execute(ScriptContext ctx) {
		return -4;
	}

	public String toString(){
		return "continue";
	}
}
