/*
 * Compiles script text into a JsRoot. compile appends a semicolon, resets the runner and drives
 * JsCompiler, which calls back onToken and onFinish; these feed the ResultCollector and clear
 * running when it rejects a token. If running survives, the collected sentences become the root.
 * Runners are recycled through a shared static pool.
 */
package app.script;

import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.compiler.JsCompiler;
import app.context.ScriptContext;
import app.js.Sentence;
import app.result.ResultCollector;
import app.stats.StatsBundle;
import app.js.token.ChainRequest;
import app.js.token.SymbolToken;
import app.util.Logger;
import app.variable.VariableStore;

public class EasyJsRunner implements JsCompiler.Listener {

	/**
	 * A concurrent, unbounded deque, so acquire and release may run on different threads.
	 */
	public static Deque<EasyJsRunner> POOL = new ConcurrentLinkedDeque<EasyJsRunner>();
	public JsCompiler compiler = new JsCompiler();
	public VariableStore variables = new VariableStore();
	public StatsBundle functions = new StatsBundle();
	public ResultCollector results = new ResultCollector();
	public boolean running;
	public JsRoot root = null;
	public String script;

	public static void release(EasyJsRunner runner) {
		if (runner != null){
			runner.reset();
			POOL.add(runner);
		}
	}

	public static EasyJsRunner acquire(){
		EasyJsRunner runner = POOL.poll();
		if (runner == null) {
			return new EasyJsRunner();
		}
		return runner;
	}
	
	/**
	 * Registers this runner so the compiler's tokens reach onToken and onFinish.
	 */
	public EasyJsRunner() {
		compiler.setListener(this);
	}

	@Override
	public void onToken(ScriptContext context, ChainRequest source) {
		// Tokens are handed on only while running; a result of -1 stops the run, so compile returns
		// false.
		if(running) {
			int pos = results.add(context, source);
			if(pos == -1) {
				running = false;
				Logger.logError(context, "EasyJSCompiler", "编译失败:"+source);
			}
		}
	}
	
	@Override
	public void onFinish(ScriptContext context, boolean success) {
		if (running) {
			// A text that could not be cut into tokens, or a sentence the end leaves open, fails.
			if (!success || results.add(context, new SymbolToken(45)) == -1) {
				running = false;
			}
		}
	}

	public boolean compile(ScriptContext context, String code) {
		String terminated = code+";";
		root = null;
		script = terminated;
		boolean success = false;
		try {
			// Sets running to true; only onToken and onFinish can clear it during compile.
			reset();
			compiler.compile(context, terminated);
			if (running) {
				List<Sentence> children = results.getAll();
				root = new JsRoot(children);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError(context, "EasyJSCompiler", "编译失败:" + e);
		}
		return success;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Clears compiler state, variables, stats and results and sets running to true, so a pooled
	 * runner starts like a new one; script is left as it was.
	 */
	public void reset() {
		compiler.reset();
		variables.clear();
		functions.reset();
		results.clear();
		running = true;
		root  = null;
	}

	public JsRoot getRoot() {
		return root;
	}
}
