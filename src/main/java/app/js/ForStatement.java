/*
 * Runs both loop forms kept in parts: one OF expression means a for-of over an evaluated value,
 * and three parts mean init, condition and increment. A scope layer is pushed around the whole
 * loop for the loop variable, while runBody pushes another per pass and sets stopped on break or a
 * passed-on code. Passes end on stopped or a cancelled context, with awaitUnpaused between them;
 * the last runBody code is returned and -1 is logged as fatal with the header text.
 */
package app.js;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.NodeObject;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;
import com.draroro.sar.robot.jsengine.var.object.set.Set;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.context.ScriptContext;
import expr.OfExpr;
import app.js.expr.Expr;
import app.js.expr.VarExpr;
import app.util.Logger;
import app.util.StringUtils;
import app.jsengine.vars.Scope;
import app.jsengine.vars.VarLayer;

public class ForStatement extends ConditionalStatement {
	/**
	 * Filled by setCondition in header order; its size picks the loop form, and entries may be
	 * null for omitted parts.
	 */
	public List<Expr> parts = null;
	/**
	 * Name set through setVariable when the header declares the loop variable; empty when it does
	 * not.
	 */
	public String variable = "";

	public ForStatement(){
		super();
		parts = new ArrayList<Expr>();
		type = 5;
	}

	public int execute(ScriptContext ctx){
		int ret = 1;
		if(null == this.parts) return ret;
		Scope bridge = ctx.getBridge();
		bridge.pushLayer();
		int size = this.parts.size();
		if(size == 1) {
			Expr forExpr = this.parts.get(0);

			// A single part that is not an OF expression runs no pass and returns 1.
			if(forExpr.getType() == Expr.ExprType.OF) {
				OfExpr expr = (OfExpr) forExpr;
				Expr rightExpr = expr.getRightExpr();
				// Without var/let/const the name on the left of "of" is bound.
				String variable = this.variable;
				if(StringUtils.isEmpty(variable) && expr.getLeftExpr() instanceof VarExpr){
					variable = ((VarExpr) expr.getLeftExpr()).getName(ctx);
				}

				// A name is declared in the loop layer when the header declared it, or when
				// bridge.find does not resolve it; a name already in scope without a declaration
				// is not redeclared here.
				if(StringUtils.isNotEmpty(variable) && (StringUtils.isNotEmpty(this.variable) || bridge.find(variable) == null)){
					bridge.declareVar(variable);
				}

				// The right side is evaluated once; null runs no pass, and the branches below
				// choose what each pass binds by the value's runtime type.
				Object rightObj = rightExpr.evaluate(ctx);
				if(null != rightObj) {
					if(rightObj instanceof JSArray){
						JSArray arr = ((JSArray)rightObj);
						// The length is read once before the loop, so the pass count is fixed at
						// the start.
						int len = (int)arr.getLength();
						for(int i=0;i<len;i++){
							Object obj = arr.get(i);
							// Array elements and node children get addRefs before they are bound;
							// the other branches bind values without it.
							VarLayer.addRefs(obj);
							bridge.setVar(variable, obj);
							ret = runBody(ctx);
							// Ends on break, on any passed-on code, or once cancelled.
							// awaitUnpaused only runs between passes that go on.
							if(stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else if(rightObj instanceof JSObject){
						for(String key:((JSObject)rightObj).keySet()){
							bridge.setVar(variable, key);
							ret = runBody(ctx);
							if(!stopped && !ctx.isCancelled()){
								ScriptContext.awaitUnpaused();
							}else {
								break;
							}
						}
					}else if(rightObj instanceof NodeObject){
						NodeObject array = (NodeObject)rightObj;
						int len = (int) array.getSize().longValue();
						for(int i=0;i<len;i++){
							NodeObject child = array.getChild(i);
							VarLayer.addRefs(child);
							bridge.setVar(variable, child);
							ret = runBody(ctx);
							if(stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else if(rightObj instanceof List) {
						for (Object o : (List) rightObj) {
							bridge.setVar(variable, o);
							ret = runBody(ctx);
							if (stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else if(rightObj instanceof Set) {
						for (Object o : ((Set) rightObj).getData()) {
							bridge.setVar(variable, o);
							ret = runBody(ctx);
							if (stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else if(rightObj instanceof Map){
						for(Object o:((Map)rightObj).keySet()){
							bridge.setVar(variable, o);
							ret = runBody(ctx);
							if (stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else if(rightObj instanceof JSString) {
						JSString str = (JSString)rightObj;
						int len = (int) str.getLength();
						for (int i = 0; i < len; i++) {
							JSString ch = str.charAt(i);
							bridge.setVar(variable,ch);
							ret = runBody(ctx);
							if (stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else if(rightObj instanceof String) {
						// A plain Java String is split into one-character strings, each wrapped as
						// a JSString; for "ab" the passes bind "a" and then "b".
						String str = (String) rightObj;
						int len = str.length();
						for (int i = 0; i < len; i++) {
							String s = str.substring(i, i + 1);
							JSString ch = new JSString(ctx,s);
							bridge.setVar(variable, ch);
							ret = runBody(ctx);
							if (stopped || ctx.isCancelled()) {
								break;
							}
							ScriptContext.awaitUnpaused();
						}
					}else{
						// Any other type is logged as an error and runs no pass, leaving ret at 1.
						Logger.error("FOR","can not deal obj:"+rightObj);
					}
				}
			}
		}else if(size == 3){
			Expr initExpr = this.parts.get(0);
			Expr condExpr = this.parts.get(1);
			Expr incExpr = this.parts.get(2);
			// The variable is declared before init runs, so for(let i=0;...) has i in the loop
			// layer when init assigns it.
			if (StringUtils.isNotEmpty(this.variable)) {
				bridge.declareVar(this.variable);
			}
			if(null != initExpr){
				initExpr.evaluate(ctx);
			}
			// A null condition loops until stopped or cancelled. After continue, stopped stays
			// false, so the increment still runs; after a break it does not.
			while (ConditionalStatement.isTruthy(ctx, condExpr) && !ctx.isCancelled()) {
				ret = runBody(ctx);
				if(stopped) break;

				ScriptContext.awaitUnpaused();

				if (null != incExpr) {
					incExpr.evaluate(ctx);
				}
			}
		}else{
			// Any other part count returns -1, which is logged as fatal below.
			ret = -1;
		}

		bridge.popLayer();

		if(ret == -1){
			String text = "";
			if(null != this.parts){
				StringBuilder sb = new StringBuilder();
				appendTo(sb);
				text = sb.toString();
			}
			Logger.fatal("FOR", text);
		}

		return ret;
	}

	/**
	 * Joins the parts with ';' for the fatal log; parts i=0, i<3 and an omitted increment give
	 * "i=0;i<3;".
	 */
	public final void appendTo(StringBuilder sb){
		int len = this.parts.size();
		for(int i=0;i < len;i++){
			Expr expr = this.parts.get(i);
			// An omitted part, as in for(;;), is null and writes nothing.
			if(null != expr)
				expr.appendTo(sb);
			if(i < len - 1)
				sb.append(";");
		}
	}

	// each header part is collected in order
	@Override
	public void setCondition(Expr condition) {
		this.parts.add(condition);
	}

	public void setVariable(String v){
		this.variable = v;
	}
}
