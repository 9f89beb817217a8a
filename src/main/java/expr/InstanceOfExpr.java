package expr;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.js.FunctionSentence;
import app.js.expr.Expr;
import app.js.expr.VarExpr;
import app.scripting.JsFunction;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.util.HashMap;
import java.util.Map;

public class InstanceOfExpr extends BinaryExpr {
	public InstanceOfExpr(Expr left, Expr right) {
		super(left, right);
		this.type = ExprType.INSTANCEOF;
	}


	/**
	 * True when the left value is of the type named on the right: a type scripts create with new,
	 * Array, Object, String, Number, Boolean, Function, or the name of its class or a superclass.
	 */
	@Override
	public Object evaluate(ScriptContext context) {
		Object left = leftExpr.evaluate(context);
		String name = rightExpr instanceof VarExpr ? ((VarExpr) rightExpr).getName(context)
				: JsFunction.toStr(rightExpr.evaluate(context));
		if (left == null || name == null) {
			return false;
		}
		Class<?> type = ScriptEngine.getInstance().registry.types.get(name);
		if (type == null) {
			type = ALIASES.get(name);
		}
		if (type != null) {
			return type.isInstance(left) || (type == JSString.class && left instanceof String);
		}
		for (Class<?> c = left.getClass(); c != null; c = c.getSuperclass()) {
			if (c.getSimpleName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static final Map<String, Class<?>> ALIASES = new HashMap<String, Class<?>>();

	static {
		ALIASES.put("Array", JSArray.class);
		ALIASES.put("Object", JSObject.class);
		ALIASES.put("String", JSString.class);
		ALIASES.put("Number", Number.class);
		ALIASES.put("Boolean", Boolean.class);
		ALIASES.put("Function", FunctionSentence.class);
	}
}
