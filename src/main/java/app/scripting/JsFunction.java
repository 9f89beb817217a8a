package app.scripting;

import android.os.Environment;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.JsUndefined;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;

import java.io.File;
import java.math.BigDecimal;

import app.context.ScriptContext;

/**
 * A built-in function that scripts call by name. args is null when the script passes none.
 */
public abstract class JsFunction {

    /**
     * The return value reaches the script after FunctionRegistry.normalize; an exception thrown
     * here is logged there and the result becomes null.
     */
    public abstract Object invoke(ScriptContext context, Object[] args);

    /**
     * Script text as a Java String; null for null and for values that are not text or numbers.
     */
    public static String toStr(Object o) {
        // JsNull and JsUndefined count as no text, so a script null never turns into the text
        // "null". A Boolean gives "true" or "false", and a Long 7 gives "7".
        if (o == null || o instanceof JsNull || o instanceof JsUndefined) {
            return null;
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof JSString) {
            return ((JSString) o).getStr();
        }
        if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean) {
            return String.valueOf(o);
        }
        // Any other object, such as a JSArray or JSObject, gives null rather than its toString.
        return null;
    }

    public static String asString(Object o) {
        return toStr(o);
    }

    public static String toStringValue(Object o) {
        return toStr(o);
    }

    public static String toName(Object o) {
        return toStr(o);
    }

    /**
     * A number or numeric text as a Long; def for anything else.
     */
    public static Long toLong(Object o, Long def) {
        if (o instanceof Long) {
            return (Long) o;
        }
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            // Fractions are cut toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN gives def, and
            // infinities clamp to Long.MAX_VALUE or MIN_VALUE as the cast does.
            return Double.isNaN(d) ? def : (Long) (long) d;
        }
        if (o instanceof BigDecimal) {
            return ((BigDecimal) o).longValue();
        }
        // Only String and JSString are parsed; other CharSequences, Booleans and null fall through
        // to def.
        String s = (o instanceof String || o instanceof JSString) ? toStr(o).trim() : null;
        if (s != null) {
            try {
                // Whole-number text parses exactly. Other text is tried as a double and cut, so
                // "12.7" gives 12 and "1e3" gives 1000. Text that neither parse accepts gives def.
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }
        return def;
    }

    public static Long toLong(Object o) {
        return toLong(o, null);
    }

    public static Long toLongOr(Object o, Long def) {
        return toLong(o, def);
    }

    public static Long asLong(Object o) {
        return toLong(o, null);
    }

    public static long asLong(Object o, long def) {
        return toLong(o, def);
    }

    /**
     * A number or numeric text as a Double; def for anything else.
     */
    public static Double toDouble(Object o, Double def) {
        // Every Number, Long and BigDecimal included, goes through doubleValue, so longs beyond
        // 2^53 lose precision.
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        String s = (o instanceof String || o instanceof JSString) ? toStr(o).trim() : null;
        if (s != null) {
            try {
                return Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static double toDouble(Object o) {
        return toDouble(o, 0.0);
    }

    public static Double asDouble(Object o) {
        return toDouble(o, null);
    }

    /**
     * A Boolean, a number (not 0 is true) or the text "true"/"false"; def for anything else.
     */
    public static boolean toBoolean(Object o, boolean def) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            // Any nonzero number is true, 0.5 included. NaN is true as well, since NaN != 0.
            return ((Number) o).doubleValue() != 0;
        }
        String s = (o instanceof String || o instanceof JSString) ? toStr(o).trim() : null;
        // Text other than true or false in any letter case, such as "1" or "yes", gives def.
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return def;
    }

    public static boolean toBoolean(Object o) {
        return toBoolean(o, false);
    }

    public static boolean toBooleanOr(Object o, boolean def) {
        return toBoolean(o, def);
    }

    public static boolean asBoolean(Object o, boolean def) {
        return toBoolean(o, def);
    }

    /**
     * o as the given type; null when it is not one.
     */
    public static <T> T cast(Object o, Class<T> type) {
        return type.isInstance(o) ? type.cast(o) : null;
    }

    public static <T> T asObject(Object o, Class<T> type) {
        return cast(o, type);
    }

    public static JSArray toArray(Object o) {
        return cast(o, JSArray.class);
    }

    public static JSArray asArray(Object o) {
        return cast(o, JSArray.class);
    }

    /**
     * A value above 1 is pixels already; one in (0,1] is a fraction of total; anything else is 0.
     */
    public static int toPixels(double v, long total) {
        // With total 1080, 0.5 gives 540 and 1 gives 1080, while 1.5 is taken as 1 pixel and 0 or
        // a negative gives 0. The cast drops any fraction.
        if (v > 1) {
            return (int) v;
        }
        if (v > 0) {
            return (int) (v * total);
        }
        return 0;
    }

    /**
     * A path a script names: absolute paths stay, others are taken from the external storage root.
     */
    public static String resolvePath(String path) {
        // A null path stays null. A relative path such as "a/b.txt" becomes that path under the
        // external storage directory.
        if (path == null || path.startsWith("/")) {
            return path;
        }
        return new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
    }

    public static String toFilePath(String path) {
        return resolvePath(path);
    }
}
