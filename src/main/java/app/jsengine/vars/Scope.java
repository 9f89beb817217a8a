/*
 * Variable scope of one script context, kept as a list of layers with the innermost last. Callers
 * push and pop BLOCK, FRAME and SCRIPT layers as code runs, declare names into a chosen layer, and
 * read or write them through find. find is where the layers work together: it decides which of
 * them a name can reach before the context's local layer and the two static layers shared by every
 * Scope. The layer methods are synchronized on the Scope.
 */
package app.jsengine.vars;

import java.util.ArrayList;

import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.script.JsRoot;

/**
 * The variables a context sees (its "bridge"): a stack of layers. A name is looked up from the
 * innermost layer down to the nearest function frame, then in the top level of the running script,
 * then in the context's local layer, the process-wide global layer and the system layer.
 */
public class Scope {
    /** `var __global` names and the built-in objects: shared by every context, reserved names. */
    public static final VarLayer SYSTEM = new VarLayer(VarLayer.SCRIPT);
    /** `var __permanent` names: shared by every context for the life of the process. */
    public static final VarLayer GLOBAL = new VarLayer(VarLayer.SCRIPT);

    /** `var __day` names: kept by this context across the scripts it runs. */
    public final VarLayer local = new VarLayer(VarLayer.SCRIPT);
    /**
     * Index 0 is a SCRIPT layer that popLayer never removes.
     */
    public final ArrayList<VarLayer> layers = new ArrayList<VarLayer>();

    public Scope() {
        reset();
    }

    /**
     * Drops every layer and the local names, leaving one empty script layer.
     */
    public synchronized void reset() {
        while (!layers.isEmpty()) {
            // Each removed layer is cleared as it goes, as popLayer does; GLOBAL and SYSTEM are
            // left alone.
            layers.remove(layers.size() - 1).clear();
        }
        local.clear();
        layers.add(new VarLayer(VarLayer.SCRIPT));
    }

    public void pushLayer() {
        pushLayer(VarLayer.BLOCK);
    }

    /**
     * @param kind VarLayer.BLOCK, FRAME (a function call) or SCRIPT (the top level of a script)
     */
    public synchronized void pushLayer(int kind) {
        layers.add(new VarLayer(kind));
    }

    /**
     * Removes the innermost layer and releases what it holds. The first script layer stays.
     */
    public synchronized void popLayer() {
        // With only the first layer left, the call does nothing.
        if (layers.size() > 1) {
            layers.remove(layers.size() - 1).clear();
        }
    }

    public synchronized VarLayer top() {
        return layers.get(layers.size() - 1);
    }

    /**
     * The top level of the running script: the nearest script layer.
     */
    public synchronized VarLayer scriptLayer() {
        // Searching from the innermost, so with a second SCRIPT layer pushed, that one wins over
        // index 0.
        for (int i = layers.size() - 1; i >= 0; i--) {
            VarLayer layer = layers.get(i);
            if (layer.kind == VarLayer.SCRIPT) {
                return layer;
            }
        }
        return layers.get(0);
    }

    public synchronized Variable find(String name) {
        Variable v = null;
        // With layers [SCRIPT, FRAME, BLOCK], the BLOCK is tried, then the FRAME, then at once the
        // nearest SCRIPT layer, so blocks of an enclosing call below the frame are skipped;
        // reaching a SCRIPT layer also ends the search.
        for (int i = layers.size() - 1; i >= 0 && v == null; i--) {
            VarLayer layer = layers.get(i);
            v = layer.get(name);
            if (layer.kind == VarLayer.SCRIPT) {
                break;
            }
            if (v == null && layer.kind == VarLayer.FRAME) {
                v = scriptLayer().get(name);
                break;
            }
        }
        // A name in no reachable layer falls back to local, then GLOBAL, then SYSTEM, so a layer
        // name shadows these.
        if (v == null) {
            v = local.get(name);
        }
        if (v == null) {
            v = GLOBAL.get(name);
        }
        if (v == null) {
            v = SYSTEM.get(name);
        }
        return v;
    }

    /**
     * The value of a name: a variable, else a function of the running script or one exported by
     * another script in the context, so that a function name can be passed as a value, else the
     * context's UI node of that id.
     */
    public Object getVariableValue(ScriptContext context, String name) {
        Variable v = find(name);
        // A declared variable wins even when its value is null, so it shadows a function of the
        // same name.
        if (v != null) {
            return v.value;
        }
        FunctionSentence func = null;
        // Without a context only variables are seen, and null is returned.
        if (context != null) {
            JsRoot script = context.getCurrentScript();
            if (script != null) {
                func = script.findFunction(name);
            }
            if (func == null) {
                func = context.findFunction(name);
            }
            // else a UI node of the context by its id
            if (func == null && context.getNodes().containsKey(name)) {
                return context.getNodes().get(name);
            }
        }
        return func;
    }

    /**
     * Writes a declared name. Returns null when nothing of that name is declared.
     */
    public Variable setVar(String name, Object value) {
        Variable v = find(name);
        if (v != null) {
            // The old value is released only when a different object replaces it, so storing the
            // same object again keeps it.
            if (v.value != value) {
                VarLayer.recycleAll(v.value);
            }
            v.value = value;
        }
        return v;
    }

    /** Declares name in the innermost layer. */
    public Variable declareVar(String name) {
        return declareInParent(name, null);
    }

    /** Declares name in the innermost layer (a block, or the parameters of a function). */
    public Variable declareInParent(String name) {
        return declareInParent(name, null);
    }

    public Variable declareInParent(String name, Object value) {
        return top().declare(name, value);
    }

    /** Declares name at the top level of the running script. */
    public Variable declareInScope(String name) {
        return declareInScope(name, null);
    }

    public Variable declareInScope(String name, Object value) {
        // Declares at the nearest SCRIPT layer, so the name outlives the blocks and frames popped
        // above it.
        return scriptLayer().declare(name, value);
    }

    public Variable declareLocal(String name) {
        return declareLocal(name, null);
    }

    public Variable declareLocal(String name, Object value) {
        return local.declare(name, value);
    }

    public Variable declareGlobal(String name) {
        return declareGlobal(name, null);
    }

    public Variable declareGlobal(String name, Object value) {
        return GLOBAL.declare(name, value);
    }

    /**
     * Static, as SYSTEM is shared by all contexts.
     */
    public static Variable declareSystem(String name) {
        return declareSystem(name, null);
    }

    public static Variable declareSystem(String name, Object value) {
        return SYSTEM.declare(name, value);
    }

    /**
     * Adds a name to the innermost layer; null when that layer already holds it.
     */
    public Variable addVariable(String name, Object value) {
        return top().add(name, value);
    }
}
