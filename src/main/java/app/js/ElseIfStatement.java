/*
 * Runs one if/else-if branch: when the condition is truthy its children run in their own scope
 * layer until one returns a code other than 1, otherwise the else branch, any Sentence such as
 * another ElseIfStatement or an ElseStatement, runs and its code is returned.
 */
package app.js;

import app.context.ScriptContext;
import app.util.Logger;
import app.jsengine.vars.Scope;

public class ElseIfStatement extends ConditionalStatement {
	public Sentence elseBranch = null;

	public ElseIfStatement(){
		super();
		type = 3;
	}
	public int execute(ScriptContext ctx){
		int ret = super.execute(ctx);

		if(ConditionalStatement.isTruthy(ctx,this.condition)) {
			Scope bridge = ctx.getBridge();
			bridge.pushLayer();
			for(Sentence s:this.children){
				ret = s.execute(ctx);
				if(ret != 1){
					break;
				}
			}
			bridge.popLayer();
		}else{
			// With a false condition and no else branch, the base result is returned.
			if(null != this.elseBranch){
				ret = this.elseBranch.execute(ctx);
			}
		}

		if(ret == -1) {
			String text = "";
			if(null != this.condition){
				StringBuilder sb = new StringBuilder();
				this.condition.appendTo(sb);
				text = sb.toString();
			}
			Logger.fatal("ELSEIF", text);
		}

		return ret;
	}

	public void setElseBranch(Sentence elseBranch){
		this.elseBranch = elseBranch;
	}

	public String toString(){
		return "elseif";
	}
}
