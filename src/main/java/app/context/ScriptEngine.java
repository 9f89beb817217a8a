package app.context;

import android.content.Context;
import android.os.Environment;

import com.draroro.sar.common.AppInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.js.FunctionSentence;
import app.js.expr.CallExpr;
import app.jsengine.vars.Scope;
import app.jsengine.vars.VarLayer;
import app.script.EasyJsRunner;
import app.script.JsRoot;
import app.scripting.FunctionRegistry;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.PageCache;

/**
 * Entry to the script engine: finds and compiles scripts by name, runs them in a context, and
 * holds the built-in objects scripts reach by name.
 */
public class ScriptEngine {

    public static volatile ScriptEngine instance;

    /** Built-in objects scripts read by name; their names can't be declared as variables. */
    public static final Map<String, Object> systemObjects = new ConcurrentHashMap<String, Object>();

    public final FunctionRegistry registry = new FunctionRegistry();

    static {
        // name scripts use -> object; one line per built-in object
        bindSystem("Math", com.draroro.sar.robot.jsengine.var.object.Math.getInstance());
        bindSystem("Color", com.draroro.sar.robot.jsengine.var.object.Color.getInstance());
        bindSystem("console", com.draroro.sar.robot.jsengine.var.object.Console.getInstance());
        bindSystem("JSON", com.draroro.sar.robot.jsengine.var.object.json.JSON.getInstance());
        bindSystem("Toast", com.draroro.sar.robot.jsengine.var.object.Toast.getInstance());
        bindSystem("Audio", com.draroro.sar.robot.jsengine.var.object.audio.Audio.getInstance());
    }

    public static ScriptEngine getInstance() {
        if (instance == null) {
            synchronized (ScriptEngine.class) {
                if (instance == null) {
                    instance = new ScriptEngine();
                }
            }
        }
        return instance;
    }

    public ScriptEngine() {
        CallExpr.setInterpreter(registry);
    }

    public static void bindSystem(String name, Object object) {
        systemObjects.put(name, object);
        Scope.declareSystem(name, object);
    }

    public static boolean isSystemObject(String name) {
        return systemObjects.containsKey(name) || getInstance().registry.types.containsKey(name);
    }

    /**
     * Runs a script's top level and then its main function in a layer of its own.
     *
     * @return 1 on success (the value main returned is left in the context data), -7 when there is
     * no script of that name, else the code of Sentence.describeResult
     */
    public int runEntryWithLayer(ScriptContext context, String script, Object[] args) {
        return runEntryWithLayer(context, script, null, args);
    }

    /**
     * As above, but runs the named function instead of main (-6 when the script has none).
     */
    public int runEntryWithLayer(ScriptContext context, String script, String funcName, Object[] args) {
        JsRoot root = context.getScript(script);
        if (root == null) {
            Logger.logError(context, "ScriptEngine", "脚本不存在:" + script);
            return -7;
        }
        context.getBridge().pushLayer(VarLayer.SCRIPT);
        context.pushScript(root);
        try {
            context.setData(null);
            int result = root.invoke(context, funcName, args);
            // A loop ended by a forced stop leaves 1; the run still counts as stopped.
            return context.isCancelled() ? -5 : result;
        } finally {
            context.popScript();
            context.getBridge().popLayer();
        }
    }

    /**
     * Calls a script function passed as a value (a FunctionSentence or a function's name) and
     * returns what it returned.
     */
    public Object callFunctionObject(ScriptContext context, Object function, Object[] args) {
        FunctionSentence func = null;
        if (function instanceof FunctionSentence) {
            func = (FunctionSentence) function;
        } else if (JsFunction.toStr(function) != null) {
            Object value = context.getBridge().getVariableValue(context, JsFunction.toStr(function));
            func = value instanceof FunctionSentence ? (FunctionSentence) value : null;
        }
        if (func == null) {
            Logger.errorWithLine(context, "ScriptEngine", "not a function:" + function);
            return null;
        }
        func.setArgs(args);
        if (func.execute(context) == 1) {
            return context.getData();
        }
        return null;
    }

    /**
     * The compiled script of that name. Its text is compiled again only when it has changed.
     */
    public JsRoot getScript(ScriptContext context, String name) {
        String text = loadScriptText(name);
        if (text == null) {
            return null;
        }
        PageCache cache = PageCache.getInstance();
        PageCache.Entry entry = cache.get(name);
        if (entry != null && entry.version == text.hashCode()) {
            return entry.value;
        }
        EasyJsRunner runner = EasyJsRunner.acquire();
        JsRoot root = null;
        try {
            if (runner.compile(context, text)) {
                root = runner.getRoot();
                root.setName(name);
                cache.put(name, root, text.hashCode());
            } else {
                Logger.logError(context, "ScriptEngine", "编译失败:" + name);
            }
        } finally {
            EasyJsRunner.release(runner);
        }
        return root;
    }

    /**
     * The folder on external storage that holds the user's scripts.
     */
    public static File getScriptDir() {
        return new File(Environment.getExternalStorageDirectory(), "aznfz/script");
    }

    /**
     * A script's text: from the app's assets ("asset:" may lead the name), else from the script
     * folder. A name that does not end in ".js" also tries it with ".js".
     */
    public static String loadScriptText(String name) {
        if (name == null) {
            return null;
        }
        String file = name.startsWith("asset:") ? name.substring(6) : name;
        String[] names = file.endsWith(".js") ? new String[]{file} : new String[]{file, file + ".js"};
        Context app = AppInfoUtils.getAppContext();
        for (String n : names) {
            if (app != null) {
                try {
                    return readAll(app.getAssets().open(n));
                } catch (Exception ignored) {
                }
            }
            File f = new File(getScriptDir(), n);
            if (f.isFile()) {
                try {
                    return readAll(new FileInputStream(f));
                } catch (Exception e) {
                    Logger.error("ScriptEngine", "read failed:" + f + " " + e);
                }
            }
        }
        return null;
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
