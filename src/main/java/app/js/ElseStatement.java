/*
 * Runs the else branch's children in order inside a pushed scope layer, stops at the first code
 * other than 1, and logs -1 as fatal before returning the code.
 */
package app.js;

import app.context.ScriptContext;
import app.util.Logger;
import app.jsengine.vars.Scope;

public class ElseStatement extends SentenceGroup {

	public ElseStatement(){
		super();
		type = 4;
	}

	public int execute(ScriptContext ctx){
		int ret = super.execute(ctx);

		Scope bridge = ctx.getBridge();
		bridge.pushLayer();

		for(Sentence s:this.children){
			ret = s.execute(ctx);
			if(ret != 1){
				break;
			}
		}

		bridge.popLayer();

		if(ret == -1) {
			Logger.fatal("ELSE", "");
		}

		return ret;
	}

	public String toString(){
		return "else";
	}
}
