/*
 * String-keyed property bag for script objects, backed by a map that starts as a HashMap.
 * fromJSONObject and JSArray.fromJSONArray convert an org.json tree into nested JSObject and
 * JSArray values. The typed getters read the map directly and fall back to a given default or
 * null, while get returns the JsUndefined instance for a missing key. Both sort methods replace
 * the map with a TreeMap, which fixes the key order that JSON.stringify then writes, and only the
 * comparator in sort with a function reads rsContext.
 */
package com.draroro.sar.robot.jsengine.var.object.json;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.JsUndefined;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.context.ScriptContext;

import app.jsengine.vars.VarLayer;

import app.util.StringUtils;

import app.js.FunctionSentence;

public class JSObject {
    private static final String TAG = "JSObject";

    private ScriptContext rsContext;
    /**
     * Backing map; sort swaps it for a TreeMap and setData replaces it, so its iteration order
     * depends on which of these ran last.
     */
    private Map<String, Object> data = new HashMap<>();

    /**
     * A null input gives null. Nested objects and arrays are converted recursively, and other
     * values are stored as org.json returns them. A key whose read throws JSONException is logged
     * and left out.
     */
    public static JSObject fromJSONObject(JSONObject value) {
        JSObject result = null;

        if (null != value) {
            result = new JSObject();
            Iterator<String> keys = value.keys();

            while (keys.hasNext()) {
                String key = keys.next();

                try {
                    Object object = value.get(key);
                    if (null == object) {
                        continue;
                    }

                    if (object instanceof JSONObject) {
                        JSObject tmpObj = JSObject.fromJSONObject((JSONObject) object);
                        if (null != tmpObj) {
                            result.put(key, tmpObj);
                        }
                    } else if (object instanceof JSONArray) {
                        JSArray tmpArray = JSArray.fromJSONArray((JSONArray) object);
                        if (null != tmpArray) {
                            result.put(key, tmpArray);
                        }
                    } else {
                        result.put(key, object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * A missing key, a null value and an empty key all give the JsUndefined instance, never null,
     * unlike the typed getters below.
     */
    public Object get(String key) {
        Object value = null;

        if (StringUtils.isNotEmpty(key)) {
            value = data.get(key);
        }

        if (null == value) {
            value = JsUndefined.getInstance();
        }

        return value;
    }

    public JSArray getArray(String key) {
        JSArray value = null;

        Object val = this.data.get(key);
        if (val instanceof JSArray) {
            value = (JSArray) val;
        }

        return value;
    }

    public Boolean getBoolean(String key, Boolean backup) {
        Boolean value = backup;

        Object val = this.data.get(key);
        if (val instanceof Boolean) {
            value = (Boolean) val;
        }

        return value;
    }

    /**
     * Accepts a Double, Float, Long or Integer and widens it; other types and missing keys give
     * backup, boxed.
     */
    public Double getFloat(String key, double backup) {
        Double value = backup;

        Object val = this.data.get(key);
        if (val instanceof Double) {
            value = (Double) val;
        } else if (val instanceof Float) {
            value = (double) (Float) val;
        } else if (val instanceof Long) {
            value = (double) (long) val;
        } else if (val instanceof Integer) {
            value = (double) (int) val;
        }

        return value;
    }

    /**
     * A Long is narrowed by an int cast, so 4294967297L becomes 1; Double values are not converted
     * and give backup.
     */
    public Integer getInteger(String key, Integer backup) {
        Integer value = backup;

        Object val = this.data.get(key);

        if (val instanceof Long) {
            value = (int) (long) val;
        } else if (val instanceof Integer) {
            value = (Integer) val;
        }

        return value;
    }

    public Long getLong(String key, long backup) {
        Long value = backup;

        Object val = this.data.get(key);
        if (val instanceof Long) {
            value = (Long) val;
        } else if (val instanceof Integer) {
            value = (long) (int) val;
        }

        return value;
    }

    /**
     * The stored value's class must equal cls exactly, so an Integer asked for as Number gives
     * null. A JsNull value gives null without logging; other mismatches are logged.
     */
    public <T> T getObject(String key, Class<T> cls) {
        T value = null;

        Object rawObject = this.data.get(key);
        if (rawObject != null) {
            if (rawObject.getClass().equals(cls)) {
                value = (T) rawObject;
            } else if (rawObject instanceof JsNull) {
                return null;
            } else {
                AppLogger.info(TAG, "get object failed value class:" + rawObject.getClass() + "  t:" + cls + "  key:" + key + "  value:" + rawObject);
            }
        }

        return value;
    }

    public String getString(String key) {
        return this.getString(key, null);

    }

    /**
     * Ignores an empty key or a null value. The value being replaced, null when the key is new, is
     * passed to VarLayer.recycleAll before the new one is stored.
     */
    public void put(String key, Object object) {
        if (StringUtils.isNotEmpty(key) && null != object) {
            VarLayer.recycleAll(this.data.get(key));
            this.data.put(key, object);
        }
    }

    /**
     * Re-sorts the keys with a script comparator that receives two keys and returns a Long through
     * rsContext's data; any other outcome counts as 0. rsContext must be set first. Because the
     * TreeMap replaces data, later puts are placed by the same comparator.
     */
    public void sort(final FunctionSentence function) {
        TreeMap<String, Object> tmap = new TreeMap(new Comparator() {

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

        tmap.putAll(this.data);
        this.data = tmap;
    }

    public String getString(String key, String backup) {
        String value = backup;

        Object val = this.data.get(key);
        if (val instanceof String) {
            value = (String) val;
        }

        return value;
    }

    /**
     * Switches to the natural String order of the keys; later puts stay sorted because the map
     * remains a TreeMap.
     */
    public void sort() {
        this.data = new TreeMap<String, Object>(this.data);
    }

    public void clear() {
        this.data.clear();
    }

    /**
     * Returns the backing map itself, so writes through it skip put's key and null checks and the
     * recycling.
     */
    public Map<String, Object> getData() {
        return data;
    }

    public int getLength() {
        return this.data.size();
    }

    public int getSize() {
        return this.data.size();
    }

    public Set<String> keySet() {
        return this.data.keySet();
    }

    public void remove(String key) {
        this.data.remove(key);
    }

    /**
     * Stores the given map without copying, and it becomes the live backing map.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public void setRSContext(ScriptContext rsContext) {
        this.rsContext = rsContext;
    }

    /**
     * JSON text with keys in the current map order.
     */
    @Override
    public String toString() {
        return JSON.getInstance().stringify(this);
    }

    public Collection<Object> values() {
        return this.data.values();
    }
}
