/*
 * Holds the variables of one scope layer in a concurrent map from name to Variable and keeps
 * NodeObject reference counts in step with the values the layer drops. declare and clear release
 * every NodeObject reachable from a replaced or removed value by walking nested JSObjects and
 * Lists through forEachNode. Neither add nor declare takes a reference itself, so the one
 * reference a stored value holds must come with it from the caller, for example through addRefs.
 * kind is one of BLOCK, FRAME or SCRIPT.
 */
package app.jsengine.vars;

import com.draroro.sar.robot.jsengine.var.object.NodeObject;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * One layer of variables in a Scope: a block, a function frame or the top level of a script.
 * The NodeObjects stored in a layer hold one reference each, released when the layer is cleared.
 */
public class VarLayer {
    public static final int BLOCK = 0;
    public static final int FRAME = 1;
    public static final int SCRIPT = 2;

    public final Map<String, Variable> vars = new ConcurrentHashMap<String, Variable>();
    public int kind;

    public VarLayer(int kind) {
        this.kind = kind;
    }

    public Variable get(String name) {
        return vars.get(name);
    }

    /**
     * Declares name in this layer. A name declared again keeps its variable and takes the new value.
     */
    public Variable declare(String name, Object value) {
        // On a redeclared name, the old value's references are released before the new value is
        // set. The Variable object itself stays, so anyone already holding it sees the new value.
        Variable v = vars.get(name);
        if (v == null) {
            v = new Variable(name, value);
            vars.put(name, v);
        } else {
            recycleAll(v.value);
            v.value = value;
        }
        return v;
    }

    /**
     * Adds name only when this layer does not hold it yet; null otherwise.
     */
    public Variable add(String name, Object value) {
        // Unlike declare, an existing name keeps its value and nothing is released; the null
        // return is the only sign of the clash.
        if (vars.containsKey(name)) {
            return null;
        }
        Variable v = new Variable(name, value);
        vars.put(name, v);
        return v;
    }

    public void clear() {
        // Every stored value gives back its references before the map is emptied; kind is kept, so
        // the layer can be reused as the same sort of layer.
        for (Variable v : vars.values()) {
            recycleAll(v.value);
        }
        vars.clear();
    }

    /**
     * Adds one reference to every NodeObject in obj, looking into arrays, objects and lists.
     */
    public static void addRefs(Object obj) {
        forEachNode(obj, NodeObject::addRef);
    }

    /**
     * Releases one reference of every NodeObject in obj, looking into arrays, objects and lists.
     */
    public static void recycleAll(Object obj) {
        forEachNode(obj, NodeObject::recycle);
    }

    /**
     * Walks depth-first. A NodeObject gets the action and its contents are not searched. A
     * JSObject's data values and a List's elements are visited recursively. Anything else, null
     * included, is ignored. A node reached twice, such as one object in two list slots, gets the
     * action twice.
     */
    private static void forEachNode(Object obj, Consumer<NodeObject> action) {
        if (obj instanceof NodeObject) {
            action.accept((NodeObject) obj);
        } else if (obj instanceof JSObject) {
            for (Object o : ((JSObject) obj).getData().values()) {
                forEachNode(o, action);
            }
        } else if (obj instanceof List) {
            for (Object o : (List<?>) obj) {
                forEachNode(o, action);
            }
        }
    }
}
