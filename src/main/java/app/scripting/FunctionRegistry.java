/*
 * Maps script names to built-in function classes and to object types, and runs a call by name.
 * invokeFunction looks in functions first, then in types, and leaves the result in the context
 * data rather than returning it. A function class is instantiated through its no-argument
 * constructor on every call, and its result passes through normalize. A type is built reflectively
 * by newObject, which picks a constructor by argument count and converts each argument with
 * convert. Both maps are concurrent and filled in the constructor.
 */
package app.scripting;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.context.ScriptContext;
import app.util.Logger;

import com.draroro.sar.robot.jsengine.var.object.JSString;

/**
 * The built-in functions scripts call by name. Each call gets a new instance, since some
 * built-ins keep per-call state in fields.
 */
public class FunctionRegistry {

    /**
     * Each class needs an accessible no-argument constructor; otherwise every call to that name
     * fails, is logged and leaves null data.
     */
    public final Map<String, Class<? extends JsFunction>> functions = new ConcurrentHashMap<String, Class<? extends JsFunction>>();
    /** Object types a script creates by calling their name (`new X(...)` is `X(...)`). */
    public final Map<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();

    public FunctionRegistry() {
        // name the script calls -> class; one line per built-in
        register("parseFloat", app.jsapi.ParseFloat.class);
        register("parseBoolean", app.jsapi.ParseBoolean.class);
        register("makeIntegerArray", app.jsapi.MakeIntegerArray.class);
        register("getThreadId", app.jsapi.GetThreadId.class);
        register("isNull", robot.jsfunc.IsNullFunction.class);
        register("String", robot.jsfunc.StringFunction.class);
        register("RegExp", robot.jsfunc.RegExpFunction.class);
        register("Database", robot.jsfunc.DatabaseFunction.class);
        register("LocalData", robot.jsfunc.LocalDataFunction.class);
        register("RSA", robot.jsfunc.RsaFunction.class);
        register("AES", robot.jsfunc.AesFunction.class);
        register("DES", robot.jsfunc.DesFunction.class);
        register("Lock", robot.jsfunc.LockFunction.class);
        register("BigModel", robot.jsfunc.BigModelFunction.class);
        register("BluetoothClient", robot.jsfunc.BluetoothClientFunction.class);
        register("newFile", app.jsfile.NewFileFunction.class);
        register("closeFile", app.jsfile.CloseFileFunction.class);
        register("readImage", app.jsapi.ReadImageFunction.class);
        register("saveBitmap", app.jsapi.SaveBitmap.class);
        register("bitmapClip", app.jsapi.BitmapClipFunction.class);
        register("bytes2bitmap", app.jsapi.BytesToBitmapFunction.class);
        register("updatePhotoAlbum", app.jsapi.UpdatePhotoAlbumFunction.class);
        register("getClipboardData", app.jsapi.GetClipboardData.class);
        register("setClipboardData", app.jsapi.SetClipboardFunction.class);
        register("openUrl", app.jsapi.OpenUrl.class);
        register("setOrientation", app.jsapi.SetOrientation.class);
        register("floatDimension2int", app.jsapi.FloatDimensionToInt.class);
        register("accessibilitySettings", app.jsapi.AccessibilitySettings.class);
        register("setLogLevel", app.jsapi.SetLogLevel.class);
        register("setOfflineLogFile", app.jsapi.SetOfflineLogFile.class);
        register("setDefaultScript", app.jsapi.SetDefaultScript.class);
        register("callScript", app.jsapi.CallScript.class);
        register("stop", app.jsapi.StopFunction.class);
        register("isJsRunning", robot.jsfunc.RobotFunction.class);
        register("openUI", app.jsapi.OpenUI.class);
        register("closeActivity", app.jsapi.CloseActivity.class);
        register("enableFloatBall", app.jsapi.EnableFloatBallFunction.class);
        register("floatMessage", app.jsapi.FloatMessage.class);
        register("login", app.jsapi.LoginFunction.class);
        register("logout", app.jsapi.LogoutFunction.class);
        register("callWebService", app.jsapi.CallWebService.class);
        register("callMicroService", app.jsapi.CallMicroServiceFunction.class);
        register("getAutoExtraData", app.jsapi.GetAutoExtraData.class);
        register("setCustomData", app.jsapi.SetCustomData.class);
        register("httpPost", app.jsapi.HttpPostFunction.class);
        register("setInterval", app.jsapi.SetInterval.class);
        register("clearInterval", app.jsapi.ClearInterval.class);
        register("clearTimeout", app.jsapi.ClearTimeout.class);
        register("setCronTask", app.jsapi.SetCronTaskFunction.class);
        register("clearCronTask", app.jsapi.ClearCronTask.class);
        register("enableFloatWindow", app.jsapi.EnableFloatWindowFunction.class);
        register("disableFloatWindow", app.jsapi.DisableFloatWindowFunction.class);
        register("Refresh", app.action.RefreshFunction.class);
        register("ocr", robot.jsfunc.OcrFunction.class);
        register("findColorEx", app.jsapi.FindColorExFunction.class);
        register("findColors", app.jsapi.FindColorsFunction.class);
        register("findImage", app.jsapi.FindImageFunction.class);
        register("getWidgetColorByTag", app.jsapi.WidgetColorFunction.class);
        // object type the script creates (new X(...) or X(...)) -> class; one line per type
        registerType("Date", com.draroro.sar.robot.jsengine.var.object.Date.class);
        registerType("File", com.draroro.sar.robot.jsengine.var.object.file.File.class);
        registerType("Intent", com.draroro.sar.robot.jsengine.var.object.intent.Intent.class);
        registerType("Set", com.draroro.sar.robot.jsengine.var.object.set.Set.class);
        registerType("Plugin", com.draroro.sar.robot.jsengine.var.object.plugin.Plugin.class);
        registerType("WebSocket", com.draroro.sar.robot.jsengine.var.object.socket.WebSocket.class);
        registerType("YoloV8", com.draroro.sar.robot.jsengine.var.object.yolo.YoloV8.class);
    }

    /**
     * Registering a name again replaces the earlier class. A name present in both maps always
     * resolves to the function, because invokeFunction checks functions first.
     */
    public void register(String name, Class<? extends JsFunction> type) {
        functions.put(name, type);
    }

    public void registerType(String name, Class<?> type) {
        types.put(name, type);
    }

    /**
     * Runs the built-in of that name and leaves its result in the context data.
     *
     * @return 1 when a built-in ran, -6 when there is none of that name
     */
    public int invokeFunction(ScriptContext context, String name, Object[] args) {
        Class<? extends JsFunction> type = functions.get(name);
        if (type == null) {
            // A name found in neither map returns -6 without calling setData, so the context data
            // from before the call stays.
            if (!types.containsKey(name)) {
                return -6;
            }
            // Object creation counts as a run even when no constructor fits; the data is then null
            // and the failure has been logged.
            context.setData(newObject(context, name, args));
            return 1;
        }
        Object result = null;
        // Any failure, whether creating the instance or inside invoke, is logged with its stack
        // trace. The call still returns 1 with null data, so the script sees a null result instead
        // of an error.
        try {
            result = normalize(type.getDeclaredConstructor().newInstance().invoke(context, args));
        } catch (Throwable e) {
            Logger.errorWithLine(context, "FunctionRegistry", name + ":" + stackTraceToString(e));
        }
        context.setData(result);
        return 1;
    }

    /**
     * Integer, Short and Byte become Long, Float becomes Double and Java text becomes String, the
     * types the operators work on.
     */
    public static Object normalize(Object o) {
        // Only these boxed types change: Integer 5 becomes 5L, 1.5f becomes 1.5d, and a
        // StringBuilder becomes its String. Long, Double, String, JSString, null and all other
        // objects pass through unchanged.
        if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Float) {
            return ((Float) o).doubleValue();
        }
        if (o instanceof CharSequence && !(o instanceof String) && !(o instanceof JSString)) {
            return o.toString();
        }
        return o;
    }

    /**
     * Creates an object of a registered type with the first public constructor the arguments fit.
     * A leading ScriptContext parameter takes the running context.
     */
    public Object newObject(ScriptContext context, String name, Object[] args) {
        // Precondition: name is a key of types, as invokeFunction checks before calling.
        Class<?> type = types.get(name);
        Object[] given = args == null ? new Object[0] : args;
        // Constructors are tried in the order getConstructors returns, which reflection does not
        // specify. When two constructors fit the same arguments, either may be chosen.
        for (Constructor<?> c : type.getConstructors()) {
            Class<?>[] params = c.getParameterTypes();
            // A constructor that starts with ScriptContext needs one parameter more than the
            // script passes; for example, X(ScriptContext, String) fits a call with one argument.
            int offset = params.length > 0 && params[0] == ScriptContext.class ? 1 : 0;
            if (params.length - offset != given.length) {
                continue;
            }
            Object[] values = new Object[params.length];
            if (offset == 1) {
                values[0] = context;
            }
            boolean fits = true;
            for (int i = 0; i < given.length && fits; i++) {
                values[i + offset] = convert(given[i], params[i + offset]);
                // An argument fits when convert gives a value, or when the script passed null to a
                // reference parameter. A null for a primitive, or a value convert rejects, moves
                // the search on to the next constructor.
                fits = values[i + offset] != null || (given[i] == null && !params[i + offset].isPrimitive());
            }
            if (fits) {
                try {
                    // A constructor that throws ends the search: the error is logged and null is
                    // returned, and later constructors are not tried.
                    return c.newInstance(values);
                } catch (Throwable e) {
                    Logger.errorWithLine(context, "FunctionRegistry", "new " + name + ":" + stackTraceToString(e));
                    return null;
                }
            }
        }
        Logger.errorWithLine(context, "FunctionRegistry", "no constructor fits: new " + name);
        return null;
    }

    /**
     * A script value as a parameter of the given type; null when it doesn't fit.
     */
    public static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        // A text parameter takes numbers and booleans as their text, so 12L becomes "12". Other
        // objects get null from toStr and so do not fit.
        if (type == String.class) {
            return JsFunction.toStr(value);
        }
        // Numbers narrow without range checks. A long 4294967297 becomes the int 1, a double 3.9
        // becomes 3 through toLong, and numeric text is parsed.
        if (type == int.class || type == Integer.class) {
            Long l = JsFunction.toLong(value);
            return l == null ? null : (Object) l.intValue();
        }
        if (type == long.class || type == Long.class) {
            return JsFunction.toLong(value);
        }
        if (type == double.class || type == Double.class) {
            return JsFunction.toDouble(value, null);
        }
        if (type == float.class || type == Float.class) {
            Double d = JsFunction.toDouble(value, null);
            return d == null ? null : (Object) d.floatValue();
        }
        // Booleans are not made from numbers or text here, unlike in toBoolean, so a 1 or "true"
        // makes the constructor not fit.
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : null;
        }
        // Any other parameter type takes the value only when it already is an instance, such as a
        // JSArray for an Object parameter.
        return type.isInstance(value) ? value : null;
    }

    /**
     * Renders the whole trace, causes included, into one string for the log line.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
