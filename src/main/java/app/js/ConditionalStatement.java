package app.js;

import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.JsUndefined;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.util.StringUtils;
import app.jsengine.vars.Scope;

public abstract class ConditionalStatement  extends SentenceGroup {
	public boolean stopped = false;

	public Expr condition = null; //conditional expression

	//check if expression result indicate true; a missing expression counts as true
	public static boolean isTruthy(ScriptContext ctx, Expr expr){
		if(null == expr) {
			return true;
		}else{
			//or the expression result is not BOOL, check if is zero
			Object ret = expr.evaluate(ctx);
			// Null is false.
			if(null == ret) return false;

			if(ret instanceof Boolean) {
				return ((Boolean)ret);
			}
			if(ret instanceof Long) {
				if(((Long)ret).longValue() == 0) return false;
			}else if(ret instanceof Integer) {
				if(((Integer)ret).intValue() == 0) return false;
			}else if(ret instanceof Double){
				Double v = (Double)ret;
				// Values within ±0.00001 of zero are false, e.g. 0.000005 is false and 0.0001 is
				// true. NaN fails both tests and is false.
				if(!(v.doubleValue() > 0.00001 || v.doubleValue() < -0.00001)) return false;
			}else if(ret instanceof Float){
				Float v = (Float)ret;
				if(!(v.floatValue() > 0.00001 || v.floatValue() < -0.00001)) return false;
			}else if(ret instanceof String){
				// An empty string is false.
				return StringUtils.isNotEmpty(((String)ret));
			}else if(ret instanceof JsUndefined || ret instanceof JsNull){
				return false;
			}
			// Anything else, including objects and nonzero numbers, is true.
			return true;
		}
	}

	/**
	 * Runs one pass of the body in its own scope. It returns 1 after a full pass, a break or a
	 * continue; any other code is returned and sets stopped.
	 */
	protected int runBody(ScriptContext ctx){
		// Reset every pass so callers read only this pass's outcome.
		stopped = false;

		int ret = 1;

		Scope bridge = ctx.getBridge();
		bridge.pushLayer();

		for(Sentence s:this.children){
			int r = s.execute(ctx);
			if(r == 1){
				continue;
			}else if(r == -3){
				// break ends the loop without passing the code on
				stopped = true;
				break;
			}else if(r == -4){
				// continue skips the rest of this pass
				break;
			}
			// Codes such as failure stop the loop and are handed to the caller.
			stopped = true;
			ret = r;
			break;
		}

		bridge.popLayer();
		return ret;
	}

	public void setCondition(Expr c){
		this.condition = c;
	}
}
