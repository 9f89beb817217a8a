/*
 * Evaluates obj.name property reads and writes for script values. A read handles List/Map size,
 * JSArray and String length, and JSObject and Map lookup directly. Any other receiver is read
 * through a getXxx getter found by reflection. A write stores into a JSObject or Map, or calls a
 * matching setXxx setter. Both paths evaluate the left operand on each call and take the property
 * name from the right VarExpr without evaluating it as a value.
 */
package expr;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.js.expr.VarExpr;
import app.util.Logger;
import app.util.StringUtils;
import app.jsengine.vars.VarLayer;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class DotExpr extends BinaryExpr {
	public DotExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.DOT;
	}
	
	
	/**
	 * Walks up from the object's class, stopping before Object, and returns the first declared
	 * method whose name and exact parameter types match, or null. Each class that lacks the method
	 * is logged before the search moves up.
	 */
	public static Method findMethod(ScriptContext context, Object obj, String name, Class<?>... parameterTypes) {
		Class<?> cls = obj.getClass();
		while (cls != Object.class) {
			try {
				return cls.getDeclaredMethod(name, parameterTypes);
			} catch (Exception e) {
				Logger.errorWithLine(context, "DotExpr", "getDeclaredMethod:" + e);
				e.printStackTrace();
				cls = cls.getSuperclass();
			}
		}
		return null;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		Expr left = this.leftExpr;
		// The right side must be a plain variable name; anything else is rejected with null.
		if (left == null || rightExpr==null || !(rightExpr instanceof VarExpr)) {
			Logger.errorWithLine(context, "DotExpr", "操作数无效");
			return null;
		}
		Object obj = left.evaluate(context);
		String name = ((VarExpr)rightExpr).getName(context);
		// A null receiver yields null without logging.
		if (obj == null)
			return null;
		boolean evalSucc = true;
		Object result = null;
		// Each branch either sets result and clears name, or leaves name set so the reflective
		// call below runs. A Map with "size" takes this first branch, so it returns the map's
		// size, not an entry keyed size.
		if ((obj instanceof List || obj instanceof Map) && "size".equals(name)) {
			// name stays "size", so the size() method is invoked below
			evalSucc = true;
			
		} else if (obj instanceof JSArray && "length".equals(name)) {
			result = ((JSArray)obj).getLength();
			name = "";
			evalSucc = true;
		} else if (obj instanceof String && "length".equals(name)) {
			result = (long)((String)obj).length();
			name = "";
			evalSucc = true;
		} else if (obj instanceof JSObject) {
			JSObject jsObj = (JSObject)obj;
			if ("length".equals(name)) {
				result = (long)jsObj.getLength();
			} else {
				result = jsObj.get(name);
			}
			evalSucc = true;
			name = "";
		} else if (obj instanceof Map) {
			Map map = (Map)obj;
			Object value = map.get(name);
			// A missing key and a key mapped to null are both treated as an absent property.
			if (value == null) {
				Logger.errorWithLine(context, "DotExpr", "属性不存在:" + name);
				evalSucc = false;
			} else {
				evalSucc = true;
				result = value;
			}
			name ="";
		} else {				// 自定义类对象, 所有参数为field
			// Builds the getter name, so count becomes getCount; substring(0, 1) needs a name of
			// at least one character.
			name = "get" + name.substring(0, 1).toUpperCase().concat(name.substring(1));				// 访问自定义类对象内部成员变量
		}
		if (StringUtils.isNotEmpty(name)) {
			Class<? extends Object> cls = obj.getClass();
			try {
				// No parameter types are passed, so only a method with no arguments can match.
				Method method = findMethod(context, obj, name);
				if (method != null) {
					result = method.invoke(obj);
				} else {
					Logger.errorWithLine(context, "DotExpr", "method is null:" + name + "  cls:" + cls);
					evalSucc = false;
				}
			} catch (IllegalAccessException e) {
				Logger.errorWithLine(context, "DotExpr", "失败:" + e + " name:" + name + "  obj:" + obj);
				e.printStackTrace();
				evalSucc = false;
			} catch (InvocationTargetException e) {
				Logger.errorWithLine(context, "DotExpr", "失败:" + e + " name:" + name + "  obj:" + obj);
				e.printStackTrace();
				evalSucc = false;
			}
		}
		
		if (!evalSucc) {
			Logger.errorWithLine(context, "DotExpr", "calc result is null object：" + obj + "  name:" + name);
			result = null;
		}
		
		// Boxed Integer, Float and CharSequence results become the Long, Double and String forms
		// the operators handle. For example, an int 5 from a getter becomes 5L, so it can be
		// compared with Long values.
		if (result instanceof Integer) 
			result = ((long)(int)(Integer)result);
		else if (result instanceof Float) 
			result = ((double)(float)(Float)result);
		else if (result instanceof CharSequence) 
			result = result.toString();
			
		return result;
	}

	/**
	 * 通过JSObject, Map或setXxx方法给左边对象的属性赋值
	 */
	@Override
	public boolean assign(ScriptContext context, Object value) {
		if (leftExpr == null || rightExpr==null || !(rightExpr instanceof VarExpr)) {
			Logger.errorWithLine(context, "DotExpr", "操作数无效");
			return false;
		}
		// addRefs runs before the target is evaluated, so it has already run when a null object
		// makes assign return false.
		VarLayer.addRefs(value);
		Object obj = leftExpr.evaluate(context);
		String name = ((VarExpr)rightExpr).getName(context);
		if (obj == null)
			return false;
		// Properties are put directly on JSObject and Map targets; this check comes first, so a
		// JSObject never reaches the Map branch.
		if (obj instanceof JSObject) {
			JSObject jsObj = (JSObject)obj;
			jsObj.put(name, value);
		} else if (obj instanceof Map) {
			Map map = (Map)obj;
			map.put(name, value);
		} else {
			VarLayer.recycleAll(value);
			// Builds the setter name, so total becomes setTotal.
			String methodName = "set" + name.substring(0, 1).toUpperCase().concat(name.substring(1));				// 访问自定义类对象内部成员变量
			Class<? extends Object> cls = obj.getClass();
			try {
				// The setter must take exactly the value's runtime class: with a Long value,
				// setTotal(Long) is found but setTotal(long) is not. value must be non-null here;
				// the assignment expressions in this package call assign only with non-null
				// values.
				Method method = findMethod(context, obj, methodName, value.getClass());
				if (method != null)
					method.invoke(obj, value);
				else {
					// A missing setter stores nothing, so assign returns false.
					Logger.errorWithLine(context, "DotExpr", "method is null:" + methodName + " cls:" + cls);
					return false;
				}
			} catch (IllegalAccessException e) {
				Logger.errorWithLine(context, "DotExpr", "失败" + e + " name:" + methodName + " str:");
				e.printStackTrace();
				return false;
			} catch (InvocationTargetException e) {
				Logger.errorWithLine(context, "DotExpr", "失败" + e + " name:" + methodName + " str:");
				e.printStackTrace();
				return false;
			}
		}
		
		return true;
	}

	
}
