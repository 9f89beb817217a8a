/*
 * A sorted set backed by a TreeSet with natural ordering, convertible to and from JSArray.
 * Elements must be mutually Comparable; a null or non-comparable element makes TreeSet throw,
 * which add turns into false. Iteration, toArray and toString follow ascending order, so adding 3,
 * 1 and 2 prints "(1, 2, 3)".
 */
package com.draroro.sar.robot.jsengine.var.object.set;

import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.util.TreeSet;

public class Set {
    private TreeSet<Object> data;

    public Set() {
        this.data = new TreeSet<>();
    }

    /**
     * Adds each element of a JSArray, or of another Set, through add. Passing this Set itself is
     * skipped because its elements are already present. Always returns true, even when nothing was
     * added or o has another type.
     */
    public boolean addAll(Object o) {
        if (o instanceof JSArray) {
            JSArray arr = (JSArray) o;
            int size = arr.size();
            for (int i = 0; i < size; i++) {
                this.add(arr.get(i));
            }
        } else if (o instanceof Set && o != this) {

            TreeSet<Object> datatmp = ((Set) o).data;
            for (Object item : datatmp) {
                this.add(item);
            }
        }
        return true;
    }

    public JSArray toArray() {
        JSArray arr = new JSArray();
        for (Object item : this.data) {
            arr.add(item);
        }
        return arr;
    }

    public boolean add(Object o) {
        try {
            return this.data.add(o);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean remove(Object o) {
        return this.data.remove(o);
    }

    public boolean test(Object o) {
        return this.data.contains(o);
    }

    public void empty() {
        this.data.clear();
    }

    /**
     * Returns the live backing set, so changes made through it change this Set.
     */
    public TreeSet<Object> getData() {
        return this.data;
    }

    public long getLength() {
        return this.data.size();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("(");
        int i = 0;
        for (Object item : this.data) {
            str.append(item);
            // Appends the separator after every element except the last.
            if (i < this.data.size() - 1) {
                str.append(", ");
            }
            i++;
        }
        str.append(")");
        return str.toString();
    }
}
