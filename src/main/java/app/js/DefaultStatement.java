/*
 * Marks the default label of a switch body; execute just returns the base Sentence result.
 */
package app.js;

import app.context.ScriptContext;

public class DefaultStatement extends Sentence {
	public DefaultStatement() {
		type = 16;
	}
	public int execute(ScriptContext ctx) {
		int ret = super.execute(ctx);
		if(1 == ret)
			ret = 1;
		return ret;
	}
	public String toString() {
		return "default";
	}
}
