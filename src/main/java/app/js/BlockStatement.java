/*
 * Runs child statements in order inside a pushed scope layer, stopping at the first result code
 * other than 1, then pops the layer and logs -1 as fatal.
 */
package app.js;

import app.context.ScriptContext;
import app.util.Logger;
import app.jsengine.vars.Scope;

public class BlockStatement extends SentenceGroup {
	public BlockStatement(){
		type = 12;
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
			Logger.fatal("BLOCK", "");
		}
		return ret;
	}

	public String toString(){
		return "";
	}
}
