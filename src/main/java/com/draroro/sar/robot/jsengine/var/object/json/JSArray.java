/*
 * Script-side array built on ArrayList, with JavaScript-style methods (push, pop, splice, concat,
 * slice, join) plus typed getters that fall back to defaults. fromJSONArray and
 * JSObject.fromJSONObject call each other to turn an org.json tree into nested JSArray and
 * JSObject values. toString hands the whole tree to JSON.stringify. The ScriptContext in rsContext
 * is passed to the arrays that concat, randomPick, slice and splice create, and sort with a
 * function runs the script comparator against it.
 */
package com.draroro.sar.robot.jsengine.var.object.json;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.ScriptContext;

import app.js.FunctionSentence;

public class JSArray<T> extends ArrayList<T> {
    /**
     * Context used to run comparator functions and handed on to derived arrays; it stays null
     * after the no-argument constructor until setRSContext is called.
     */
    private ScriptContext rsContext;

    public JSArray() {
        this.rsContext = null;
    }

    /**
     * A null input gives null. Nested JSONObject and JSONArray values are converted recursively,
     * and other values are added as org.json returns them. Null elements and elements whose read
     * throws JSONException are left out, so later elements move down one index.
     */
    public static JSArray fromJSONArray(JSONArray value) {
        JSArray result = null;

        if (null != value) {
            result = new JSArray();

            int length = value.length();
            for (int i = 0; i < length; ++i) {
                try {
                    Object object = value.get(i);
                    if (null == object) {
                        continue;
                    }

                    if (object instanceof JSONObject) {
                        JSObject tmpObj = JSObject.fromJSONObject((JSONObject) object);
                        if (null != tmpObj) {
                            result.add(tmpObj);
                        }
                    } else if (object instanceof JSONArray) {
                        JSArray tmpArray = JSArray.fromJSONArray((JSONArray) object);
                        if (null != tmpArray) {
                            result.add(tmpArray);
                        }
                    } else {
                        result.add(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Builds a new array from this one followed by each argument, leaving this array unchanged.
     * concatImpl recurses into every nested JSArray, so nesting is flattened at all depths:
     * [1,[2,[3]]].concat(4, [5]) gives [1,2,3,4,5].
     */
    public JSArray concat(Object... params) {
        JSArray result = new JSArray(rsContext);

        //要连接的第一个对象
        this.concatImpl(result, this);
        //连接之后的
        for (Object param : params) {
            this.concatImpl(result, param);
        }

        return result;
    }

    /***
     * concat方法具体实现
     ***/
    public void concatImpl(JSArray result, Object param) {
        // An array is walked element by element, and each element goes through this method again;
        // anything else, null included, is pushed as one element.
        if (param instanceof JSArray) {
            JSArray array = (JSArray) param;
            int length = (int) array.getLength();

            for (int i = 0; i < length; ++i) {
                this.concatImpl(result, array.get(i));
            }
        } else {
            result.push(param);
        }
    }

    /**
     * Unlike getString and getFloat, there is no range check, so an index outside 0..size-1 throws
     * IndexOutOfBoundsException from ArrayList.get. An element that is not a JSArray gives null.
     */
    public JSArray getArray(int index) {
        JSArray result = null;
        Object object = this.get(index);
        if (null != object && object instanceof JSArray) {
            result = (JSArray) object;
        }
        return result;
    }

    public double getFloat(int index) {
        return this.getFloat(index, 0);
    }

    public int getInteger(int index) {
        return this.getInteger(index, 0);
    }

    /**
     * Same contract as getArray: an out-of-range index throws, and an element that is not a
     * JSObject gives null.
     */
    public JSObject getObject(int index) {
        JSObject result = null;
        Object object = this.get(index);
        if (null != object && object instanceof JSObject) {
            result = (JSObject) object;
        }
        return result;
    }

    /**
     * Returns the text of a String or JSString element; an out-of-range index or any other element
     * type gives null.
     */
    public String getString(int index) {
        String result = null;

        if (index >= 0 && index < size()) {
            Object object = this.get(index);

            if (object instanceof String) {
                result = (String) object;
            } else if (object instanceof JSString) {
                result = ((JSString) object).getStr();
            }
        }

        return result;
    }

    /**
     * Routes ArrayList.indexOf through the string-aware search below, starting at 0;
     * ArrayList.contains, and so includes, also calls this method.
     */
    @Override
    public int indexOf(Object value) {
        return (int) this.indexOf(value, 0);
    }

    public String join() {
        return this.join(",");
    }

    /**
     * Removes and returns the last element; an empty array gives null.
     */
    public Object pop() {
        int length = this.size();
        if (length > 0) {
            return this.remove(length - 1);
        }
        return null;
    }

    /**
     * Appends in argument order and returns the new size, as JavaScript push does; a null varargs
     * array adds nothing.
     */
    public long push(T... elements) {
        int length = 0;
        if (null != elements) {
            length = elements.length;

            for (int i = 0; i < length; ++i) {
                this.add(elements[i]);
            }
        }
        return this.size();
    }

    /**
     * Picks up to length distinct elements at random. A request larger than the array is cut to
     * its size, so a 3-element array asked for 5 returns all 3 in random order. A non-positive
     * length or an empty array gives an empty result.
     */
    public JSArray randomPick(long length) {
        JSArray result = new JSArray(rsContext);

        int maxLength = this.size();
        if (maxLength > 0 && length > 0) {
            if (length > maxLength) {
                length = maxLength;
            }

            // Pool of positions not yet drawn; each draw removes one, so no element is chosen
            // twice.
            List indexes = new ArrayList(maxLength);
            for (int i = 0; i < maxLength; ++i) {
                indexes.add(i);
            }

            for (int i = 0; i < length; ++i) {
                int index = (int) (Math.random() * indexes.size());
                // index is an int, so the remove(int) overload runs and returns the stored
                // position instead of removing by value.
                result.push(this.get((int) indexes.remove(index)));
            }
        }

        return result;
    }

    /**
     * Removes and returns the first element, shifting the rest down; an empty array gives the
     * JsNull instance.
     */
    public Object shift() {
        int length = this.size();
        if (length > 0) {
            return this.remove(0);
        }
        return JsNull.getInstance();
    }

    public JSArray slice(long start) {
        return this.slice(start, this.size());
    }

    /**
     * Sorts in place. Each comparison passes both elements as the function's arguments, runs it in
     * rsContext and uses the Long left in the context's data, cast to int; any other outcome
     * counts as equal. rsContext must be set first, because the result is read from it. A null
     * function leaves the order unchanged.
     */
    public JSArray sort(final FunctionSentence function) {
        if (null != function) {
            this.sort(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Object[] params = {o1, o2};
                    function.setArgs(params);

                    if (1 == function.execute(rsContext)) {
                        Object data = rsContext.getData();
                        if (data instanceof Long) {
                            return (int) ((Long) data).longValue();
                        }
                    }

                    return 0;
                }
            });
        }

        return this;
    }

    /**
     * Removes up to deleteCnt elements at start, then inserts elements at start, and returns the
     * removed ones: for [a,b,c,d], splice(1, 2, x) returns [b,c] and leaves [a,x,d]. A negative
     * start returns an empty array and changes nothing.
     */
    public JSArray splice(long start, long deleteCnt, T... elements) {
        JSArray deleteArray = new JSArray(rsContext);
        if (start < 0) {
            return deleteArray;
        }

        int length = 0;

        // Each removal shifts the next element into start, so the same index is read on every
        // pass; the loop also stops at the end of the array.
        while (deleteCnt > 0 && start < this.size()) {
            deleteArray.push(this.get((int) start));
            this.remove((int) start);
            --deleteCnt;
        }

        length = elements.length;
        for (int i = 0; i < length; ++i) {
            // Inserting at start+i keeps the new elements in argument order. A start past the end
            // makes add throw IndexOutOfBoundsException when elements is not empty.
            this.add((int) start + i, elements[i]);
        }

        return deleteArray;
    }

    /**
     * Adds numeric elements as doubles, counts true as 1 and false as 0, and sums nested arrays
     * recursively; strings and other types add nothing, so [1, 2.5, true, [3]] gives 7.5.
     */
    public double sum() {
        double result = 0;

        int length = (int) this.getLength();
        for (int i = 0; i < length; ++i) {
            Object object = this.get(i);
            if (null == object) {
                continue;
            }

            if (object instanceof Integer) {
                result += (double) ((int) object);
            } else if (object instanceof Long) {
                result += (double) ((long) object);
            } else if (object instanceof Float) {
                result += (double) ((float) object);
            } else if (object instanceof Double) {
                result += (double) object;
            } else if (object instanceof Boolean) {
                result += ((boolean) object) ? 1 : 0;
            } else if (object instanceof JSArray) {
                result += ((JSArray) object).sum();
            }
        }

        return result;
    }

    @Override
    public Object[] toArray() {
        Object[] result = null;

        int length = (int) this.getLength();
        if (length > 0) {
            result = new Object[length];

            for (int i = 0; i < length; ++i) {
                result[i] = this.get(i);
            }
        }

        return result;
    }

    /**
     * Inserts at positions 0, 1, 2 and so on, so the block keeps argument order: [c].unshift(a, b)
     * gives [a,b,c]. Returns the new size.
     */
    public long unshift(T... elements) {
        int length = 0;
        if (null != elements) {
            length = elements.length;

            for (int i = 0; i < length; ++i) {
                this.add(i, elements[i]);
            }
        }

        return this.size();
    }

    /**
     * Widens Integer, Long, Float or Double elements to double; an out-of-range index or any other
     * type gives defaultValue.
     */
    public double getFloat(int index, double defaultValue) {
        double result = defaultValue;

        if (index >= 0 && index < size()) {
            Object object = this.get(index);

            if (object instanceof Long) {
                result = (double) (long) object;
            } else if (object instanceof Integer) {
                result = (double) (int) object;
            } else if (object instanceof Double) {
                result = (double) object;
            } else if (object instanceof Float) {
                result = (double) (float) object;
            }
        }

        return result;
    }

    /**
     * Only Integer and Long count, and a Long is narrowed by an int cast, so 4294967297L becomes
     * 1. Double elements and out-of-range indexes give defaultValue.
     */
    public int getInteger(int index, int defaultValue) {
        int result = defaultValue;

        if (index < size() && index > -1) {
            Object object = this.get(index);

            if (null != object) {
                if (object instanceof Integer) {
                    result = (int) object;
                } else if (object instanceof Long) {
                    result = (int) (long) object;
                }
            }
        }

        return result;
    }

    /**
     * Searches from the given index. A null value, or an empty array, gives -1. Null elements are
     * skipped.
     */
    public long indexOf(Object value, long index) {
        if (null == value || this.size() <= 0) {
            return -1;
        }

        long length = this.size();
        // A negative index makes get throw. Non-string elements use their own equals, so a Long 5
        // does not match an Integer 5, while a String "5" matches either.
        while (index < length) {
            Object element = this.get((int) index);

            // string elements are compared with the value's string form
            if (null != element && element.equals(element instanceof String ? value.toString() : value)) {
                return index;
            }
            ++index;
        }

        return -1;
    }

    /**
     * Each element is written with StringBuilder.append, so null appears as "null" and a nested
     * JSArray as its JSON text: [1,[2,3]] joined with "-" gives 1-[2,3].
     */
    public String join(String separator) {
        StringBuilder str = new StringBuilder();

        int length = (int) this.getLength();
        for (int i = 0; i < length; ++i) {
            str.append(this.get(i));
            if (i < (length - 1)) {
                str.append(separator);
            }
        }

        return str.toString();
    }

    /**
     * For 0 <= start < end, returns a copy of that range in a new array that does not share
     * storage with this one, and an end beyond size makes subList throw. Otherwise the method
     * returns this same array, not a copy.
     */
    public JSArray slice(long start, long end) {
        if (start > -1 && start < end) {
            return new JSArray(rsContext, this.subList((int) start, (int) end));
        }

        return this;
    }

    /**
     * Sorts in place by each element's toString text, so numbers sort as strings: [10, 9] stays
     * [10, 9] because "10" comes before "9".
     */
    public JSArray sort() {
        if (this.size() > 1) {
            this.sort(new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return o1.toString().compareTo(o2.toString());
                }
            });
        }

        return this;
    }

    public JSArray(ScriptContext rsContext) {
        this.rsContext = rsContext;
    }

    /**
     * ArrayList's copy constructor copies the elements, so later changes to list do not show in
     * this array.
     */
    public JSArray(ScriptContext rsContext, List<T> list) {
        super(list);
        this.rsContext = rsContext;
    }

    public long getLength() {
        return this.size();
    }

    /**
     * Goes through contains and so through the overridden indexOf: a String element matches any
     * value with the same toString.
     */
    public boolean includes(Object value) {
        return this.contains(value);
    }

    public void reverse() {
        Collections.reverse(this);
    }

    public void setRSContext(ScriptContext rsContext) {
        this.rsContext = rsContext;
    }

    public void shuffle() {
        Collections.shuffle(this);
    }

    @Override
    public String toString() {
        return JSON.getInstance().stringify(this);
    }
}
