package app.context;

import android.app.Activity;
import android.view.ViewGroup;

import com.draroro.sar.SAR;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.action.AccessibilityHelper;
import app.js.FunctionSentence;
import app.jsengine.vars.Scope;
import app.script.JsRoot;

/**
 * The state of one script run: its variables, the scripts it has entered, the value the last
 * function left, its run state and the UI nodes and resources it made. Taken from a pool with
 * obtain and handed back with recycle.
 */
public class ScriptContext {

    public static final Deque<ScriptContext> POOL = new ConcurrentLinkedDeque<ScriptContext>();
    /** Pause is global: every running script waits at its next sentence. */
    public static volatile boolean paused = false;
    public static final Object PAUSE_LOCK = new Object();

    public final Scope bridge = new Scope();
    /** The scripts entered, innermost last. */
    public final Deque<JsRoot> chain = new ConcurrentLinkedDeque<JsRoot>();
    public final Map<String, Object> nodes = new ConcurrentHashMap<String, Object>();
    public final List<Disposable> disposables = new ArrayList<Disposable>();
    public final StringBuilder log = new StringBuilder();
    public volatile int counter;
    /** Set to stop the run: every sentence then returns -5. */
    public volatile boolean cancelled;
    public volatile boolean ready;
    /** Async status: 0 pending, 1 ok, -1 error. */
    public volatile int state;
    /** The value the last function returned. */
    public volatile Object data;
    public Activity activity;
    public ViewGroup container;

    public static ScriptContext obtain() {
        ScriptContext context = POOL.poll();
        if (context == null) {
            context = new ScriptContext();
        }
        return context;
    }

    public static void recycle(ScriptContext context) {
        if (context != null) {
            context.reset();
            POOL.add(context);
        }
    }

    /**
     * Closes what the run opened and clears every slot.
     */
    public void reset() {
        synchronized (disposables) {
            for (Disposable d : disposables) {
                d.destroy();
            }
            disposables.clear();
        }
        resetChain();
        nodes.clear();
        log.setLength(0);
        counter = 0;
        cancelled = false;
        ready = false;
        state = 0;
        data = null;
        activity = null;
        container = null;
    }

    /**
     * Leaves no script entered and no variables but the system and global ones.
     */
    public void resetChain() {
        chain.clear();
        bridge.reset();
    }

    public static void awaitUnpaused() {
        synchronized (PAUSE_LOCK) {
            while (paused) {
                try {
                    PAUSE_LOCK.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public static void setPaused(boolean p) {
        synchronized (PAUSE_LOCK) {
            paused = p;
            PAUSE_LOCK.notifyAll();
        }
    }

    public static boolean isPaused() {
        return paused;
    }

    public Scope getBridge() {
        return bridge;
    }

    public void pushScript(JsRoot script) {
        chain.addLast(script);
    }

    public void popScript() {
        chain.pollLast();
    }

    public JsRoot getCurrentScript() {
        return chain.peekLast();
    }

    /**
     * The compiled script of that name, loaded and compiled once per text.
     */
    public JsRoot getScript(String name) {
        return ScriptEngine.getInstance().getScript(this, name);
    }

    /**
     * A function exported (`function __global name`) by one of the scripts entered, innermost first.
     */
    public FunctionSentence findFunction(String name) {
        java.util.Iterator<JsRoot> it = chain.descendingIterator();
        while (it.hasNext()) {
            FunctionSentence func = findExported(it.next(), name);
            if (func != null) {
                return func;
            }
        }
        return null;
    }

    public static FunctionSentence findExported(JsRoot script, String name) {
        FunctionSentence func = script.exportedFunction(name);
        if (func == null) {
            for (JsRoot child : script.children.values()) {
                func = findExported(child, name);
                if (func != null) {
                    break;
                }
            }
        }
        return func;
    }

    /**
     * The match rules a binding tag stands for: the script value of that name (an object of rules,
     * or an array of them); null when it is none.
     */
    public AccessibilityHelper.MatchGroup[] findBindings(String tag) {
        return AccessibilityHelper.MatchGroup.of(bridge.getVariableValue(this, tag));
    }

    public void addDisposable(Disposable d) {
        synchronized (disposables) {
            disposables.add(d);
        }
    }

    public void appendLog(String message) {
        synchronized (log) {
            log.append(message).append('\n');
        }
    }

    public String getLog() {
        synchronized (log) {
            return log.toString();
        }
    }

    /**
     * Hands a message to the app (which passes it to the running script's cbMessage).
     */
    public void sendMessage(String message) {
        SAR.getInstance().postMessage(new Object[]{message});
    }

    public void sendMessage(String message, int value) {
        SAR.getInstance().postMessage(new Object[]{message, (long) value});
    }

    /**
     * The folder that files a script names are kept in.
     */
    public String getScriptDir() {
        return ScriptEngine.getScriptDir().getPath();
    }

    public void setCounter(int line) {
        counter = line;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Map<String, Object> getNodes() {
        return nodes;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
