/*
 * Pairs a name with a mutable value; VarLayer.declare overwrites value in place, so one Variable
 * lasts as long as its name does.
 */
package app.jsengine.vars;

/**
 * One named value held by a VarLayer.
 */
public class Variable {
    public String name;
    public Object value;

    public Variable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
