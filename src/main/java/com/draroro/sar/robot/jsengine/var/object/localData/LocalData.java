/*
 * Exposes one named SharedPreferences file as a typed key-value store. Each call reopens the file
 * through the application context, so no handle is kept between calls. Values are grouped into
 * four type names, "string", "integer", "float" and "boolean". Integers are always stored as long
 * and floats as float. Float values come back widened to double, so a written Double 0.1 reads
 * back as 0.10000000149011612.
 */
package com.draroro.sar.robot.jsengine.var.object.localData;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsNull;

import app.util.StringUtils;

/**
 * ***********************************************
 *
 * @Description : 本地数据
 */
public class LocalData {
    /**
     * Name of the preferences file; when it is null or empty every read returns JsNull and every
     * write or remove returns false.
     */
    private String name;

    public LocalData(String name) {
        this.name = name;
    }

    /**
     * Returns the stored value, or "", 0, 0.0 or false when the key is absent. An unknown type
     * name yields JsNull, and type must not be null because it is compared with equals.
     */
    public Object read(String key, String type) {
        if (!StringUtils.isNotEmpty(this.name) || !StringUtils.isNotEmpty(key)) {
            return JsNull.getInstance();
        }
        SharedPreferences sp = AppInfoUtils.getAppContext().getSharedPreferences(this.name, Context.MODE_PRIVATE);
        if (sp == null) {
            return JsNull.getInstance();
        }
        if (type.equals("string")) {
            return sp.getString(key, "");
        }
        if (type.equals("integer")) {
            // SharedPreferences getters throw ClassCastException when the key holds a different
            // type, so the type name must match what write stored.
            return sp.getLong(key, 0);
        }
        if (type.equals("float")) {
            return (double) sp.getFloat(key, 0);
        }
        if (type.equals("boolean")) {
            return sp.getBoolean(key, false);
        }
        return JsNull.getInstance();
    }

    /**
     * Clears every key in this file, not a single key; commit writes synchronously and its result
     * is returned.
     */
    public boolean remove() {
        if (StringUtils.isNotEmpty(this.name)) {
            SharedPreferences sp = AppInfoUtils.getAppContext().getSharedPreferences(this.name, Context.MODE_PRIVATE);
            if (sp != null) {
                return sp.edit().clear().commit();
            }
        }
        return false;
    }

    /**
     * Stores the value under the Java setter that matches its type. For example, Integer 5 becomes
     * long 5, so read(key, "integer") returns Long 5. Any unsupported type returns false and
     * nothing is committed.
     */
    public boolean write(String key, Object value) {
        if (!StringUtils.isNotEmpty(this.name) || !StringUtils.isNotEmpty(key) || value == null) {
            return false;
        }
        // Stays true only if one of the supported types matched.
        boolean ret = true;
        SharedPreferences sp = AppInfoUtils.getAppContext().getSharedPreferences(this.name, Context.MODE_PRIVATE);
        if (sp == null) {
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof JSString) {
            editor.putString(key, ((JSString) value).getStr());
        } else if (value instanceof Long) {
            editor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Integer) {
            editor.putLong(key, ((Integer) value).intValue());
        } else if (value instanceof Double) {
            // Narrowed to float, so precision beyond float is lost on storage.
            editor.putFloat(key, ((Double) value).floatValue());
        } else if (value instanceof Float) {
            editor.putFloat(key, ((Float) value).floatValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        } else {
            ret = false;
        }
        if (ret) {
            return editor.commit();
        }
        return ret;
    }

    /**
     * Like the two-argument read, but v supplies the default for an absent key. A v of the wrong
     * Java type is ignored in favour of the fixed defaults. For example, type "integer" with v
     * Integer 7 and no stored key returns Long 7.
     */
    public Object read(String key, String type, Object v) {
        if (!StringUtils.isNotEmpty(this.name) || !StringUtils.isNotEmpty(key)) {
            return JsNull.getInstance();
        }
        SharedPreferences sp = AppInfoUtils.getAppContext().getSharedPreferences(this.name, Context.MODE_PRIVATE);
        if (sp == null) {
            return JsNull.getInstance();
        }
        if (type.equals("string")) {
            String str = "";
            if (v instanceof String) {
                str = (String) v;
                if (!StringUtils.isNotEmpty(str)) {
                    str = "";
                }
            }
            return sp.getString(key, str);
        } else if (type.equals("integer")) {
            long value = 0;
            if (v instanceof Long) {
                value = ((Long) v).longValue();
            } else if (v instanceof Integer) {
                value = ((Integer) v).intValue();
            }
            return sp.getLong(key, value);
        } else if (type.equals("float")) {
            float f = 0.0f;
            if (v instanceof Float) {
                f = ((Float) v).floatValue();
            } else if (v instanceof Double) {
                f = ((Double) v).floatValue();
            }
            return (double) sp.getFloat(key, f);
        } else if (!type.equals("boolean")) {
            return JsNull.getInstance();
        } else {
            boolean value = false;
            if (v instanceof Boolean) {
                value = ((Boolean) v).booleanValue();
            }
            return sp.getBoolean(key, value);
        }
    }
}
