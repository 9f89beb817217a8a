/*
 * Runs the finally block's children in a pushed scope layer without the base check; starting from
 * 1, an empty block returns 1, otherwise the first non-1 code is returned.
 */
package app.js;

import app.context.ScriptContext;
import app.jsengine.vars.Scope;

public class FinallyStatement extends SentenceGroup {
	public FinallyStatement(){
		type = 19;
	}

	public int execute(ScriptContext ctx){
		int ret = 1;

		Scope bridge = ctx.getBridge();
		bridge.pushLayer();

		for(Sentence s:this.children){
			ret = s.execute(ctx);
			if(ret != 1){
				break;
			}
		}

		bridge.popLayer();

		return ret;
	}

	public String toString(){
		return "finally";
	}
}
