/*
 * Holds one compiled script. The constructor sorts top-level sentences into functions, imports and
 * variables and picks out main and exported functions. invoke runs the top-level non-function
 * sentences, then a named function, searched here and then in child roots, or main; it returns an
 * int status where 1 means continue.
 */
package app.script;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.context.ScriptContext;

import app.js.ExpressionStatement;
import app.js.FunctionSentence;
import app.js.ImportSentence;
import app.js.Sentence;
import app.js.VarSentence;

import app.util.Logger;
import app.util.StringUtils;

public class JsRoot {
	/**
	 * Keyed by name, so a later function with the same name replaces an earlier one; the same
	 * holds for exportedFunctions and for mainFunction.
	 */
	public Map<String,FunctionSentence> allFunctions = new ConcurrentHashMap<String,FunctionSentence>();
	public List<VarSentence> varSentences = new ArrayList<VarSentence>();
	public FunctionSentence mainFunction = null;
	public Map<String,FunctionSentence> exportedFunctions = new HashMap<String,FunctionSentence>();
	public List<ImportSentence> importSentences = new ArrayList<ImportSentence>();
	public JsRoot parent = null;
	public List<Sentence> items = new ArrayList<Sentence>();
	public Map<String, JsRoot> children = new ConcurrentHashMap<String, JsRoot>();
	public String name;
	
	public JsRoot(List<Sentence> items) {
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
			for (Sentence item:items) {
				int type = item.getType();
				// 7: function, 8: import, 10: variable
				if (type == 7) {
					FunctionSentence stc = (FunctionSentence) item;
					if (StringUtils.contentEquals("main", stc.getName())) {
						this.mainFunction = stc;
					}
					// Only `function __global` functions are exported, but every function stays in
					// allFunctions.
					if (stc.isExported()) {
						exportedFunctions.put(stc.getName(), stc);
					}
					allFunctions.put(stc.getName(), stc);
				} else if (type == 8) {
					importSentences.add((ImportSentence) item);
				} else if (type == 10) {
					this.varSentences.add((VarSentence) item);
				} 
			}
		}
	}
	
	public Object evaluate(final ScriptContext context) {
		// Only a script of exactly one expression statement yields a value; any other returns null
		// without running.
		if (items.size() == 1) {
			Sentence sentence = items.get(0);
			if (sentence instanceof ExpressionStatement) {
				ExpressionStatement stat = (ExpressionStatement) sentence;
				return stat.evaluate(context);
			}
		}
		return null;
	}
	
	/**
	 * Searches this root, then each child depth-first in ConcurrentHashMap iteration order; the
	 * found function's description becomes its owning root's name. Returns null if none has it.
	 */
	public FunctionSentence findFunction(String key) {
		FunctionSentence func = this.allFunctions.get(key);
		if (func == null) {
			for (Map.Entry<String, JsRoot> c:children.entrySet()) {
				JsRoot root = c.getValue();
				func = root.findFunction(key);
				if (func != null) {
					func.setDescription(root.getName());
					return func;
				}
			}
		} else {
			func.setDescription(this.getName());
		}
		return func;
	}

	// Runs all non-function sentences; 1 means continue with the next one
	public int runItems(ScriptContext context) {
		int result = 1;
		int count = this.items.size();
		for (int i = 0; i < count; i++) {
			Sentence sent = items.get(i);
			if (sent.getType() != 7) {
				result = sent.execute(context);
				if (result != 1) {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Ready is true while sentences run and reset to false before each return; a status other than
	 * 1 from runItems is returned without calling a function.
	 */
	public int invoke(ScriptContext context, String funcName, Object... args) {
		context.setReady(true);
		int result = this.runItems(context);
		if (result != 1) {
			context.setReady(false);
			return result;
		}
		FunctionSentence func = null;
		if (StringUtils.isNotEmpty(funcName)) {
			func = this.findFunction(funcName);
		} else {
			func = this.mainFunction;
		}
		if (func != null) {
			func.setArgs(args);
			// A thrown exception is logged with its stack trace and reported as -8.
			try {
				result = func.execute(context);
			} catch (Exception e) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				Logger.logError(context, "JSRoot", writer.toString());
				result = -8;
			}
		} else {
			// With an empty name and no main, the status stays 1 from runItems.
			if (!StringUtils.isEmpty(funcName)) {
				//javascript:未找到函数
				result = -6;
			}
		}
		context.setReady(false);
		return result;
	}

	/**
	 * Looks only in this root's own map, then reads the Boolean left in context.getData(). On
	 * false, even from a function that ran, each child is tried and the first true wins;
	 * exceptions are printed and the result so far returned.
	 */
	public boolean invokeBoolean(ScriptContext context, String funcName, Object[] args) {
		boolean result = false;
		try {
			FunctionSentence func = allFunctions.get(funcName);
			if (func != null) {
				func.setArgs(args);
				func.execute(context);
				Object obj = context.getData();
				if (obj != null && obj instanceof Boolean) {
					result = (Boolean)obj;
				}
			}
			if (!result) {
				for (Map.Entry<String, JsRoot> c:children.entrySet()) {
					JsRoot root = c.getValue();
					result = root.invokeBoolean(context, funcName, args);
					if (result) {
						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * A child with an existing key replaces the old one; its parent is not set here.
	 */
	public void addChild(String key, JsRoot child) {
		children.put(key, child);
	}

	/**
	 * Same as runItems, so function sentences are skipped.
	 */
	public int execute(ScriptContext c) {
		return this.runItems(c);
	}

	public int functionCount() {
		return allFunctions.size();
	}

	public FunctionSentence exportedFunction(String key) {
		return exportedFunctions.get(key);
	}

	public String getName() {
		return name;
	}

	public JsRoot getParent() {
		return parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent(JsRoot parent) {
		this.parent = parent;
	}
}
