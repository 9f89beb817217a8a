/*
 * One concurrent name-to-value map, so several threads may read and write values at once.
 */
package app.variable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names and values a compile run collects; cleared before each compile.
 */
public class VariableStore {
    public final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    public void clear() {
        values.clear();
    }
}
