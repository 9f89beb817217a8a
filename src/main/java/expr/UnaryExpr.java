/*
 * Evaluates one-operand nodes by switching on the type set in the constructor. Arithmetic reuses
 * SubExpr.subtract and AddExpr.add, and writes go back through the operand's own assign. appendTo
 * prints the operator before or after the operand according to prefix.
 */
package expr;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.JsUndefined;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.util.Map;

import app.context.ScriptContext;
import app.js.ConditionalStatement;
import app.js.FunctionSentence;
import app.js.expr.Expr;
import app.js.expr.VarExpr;
import app.js.expr.IndexExpr;

/**
 * The one-operand operators, by type: NOT (!x), NEG (-x), ADD_ADD and SUB_SUB (++x, x++, --x,
 * x--), TYPEOF, NEW and DELETE.
 */
public class UnaryExpr extends Expr {
	public Expr operand;
	/**
	 * For ++ and --: true when written before the operand, which then gives the new value.
	 */
	public boolean prefix;

	public UnaryExpr(ExprType type, Expr operand, boolean prefix) {
		this.type = type;
		this.operand = operand;
		this.prefix = prefix;
	}

	@Override
	public Object evaluate(ScriptContext context) {
		switch (type) {
			case NOT:
				// The operand expression itself, not its value, goes to isTruthy. The negated
				// result is always a Boolean.
				return !ConditionalStatement.isTruthy(context, operand);
			case NEG:
				// Negation is 0 - x through subtract: 5L gives -5L and 2.5 gives -2.5, while a
				// non-number gives null. A Double 0.0 gives +0.0, since 0L - 0.0 is +0.0.
				return SubExpr.subtract(0L, operand.evaluate(context));
			case ADD_ADD:
			case SUB_SUB: {
				Object old = operand.evaluate(context);
				// The new value is computed before the type check, and its result is thrown away
				// for a non-number. Because || stops at that check, assign runs only for a Long or
				// Double.
				Object value = type == ExprType.ADD_ADD ? AddExpr.add(old, 1L) : SubExpr.subtract(old, 1L);
				// Only numbers count up or down; a failed write gives null.
				if (!(old instanceof Long || old instanceof Double) || !operand.assign(context, value))
					return null;
				// Example: with x = 4L, both x++ and ++x write 5; x++ returns 4 and ++x returns 5.
				return prefix ? value : old;
			}
			case TYPEOF:
				return typeOf(operand.evaluate(context));
			case NEW:
				// Objects are made by the built-in function of their name, so new X(a) is X(a).
				return operand.evaluate(context);
			case DELETE:
				return delete(context);
			default:
				// Any other type that reaches this node evaluates to null.
				return null;
		}
	}

	/**
	 * Checks run in this order: null and JsUndefined, then Boolean, Number (Long, Double and the
	 * rest), both string kinds, and FunctionSentence. Anything else reads as "object".
	 */
	public static String typeOf(Object value) {
		if (value == null || value instanceof JsUndefined)
			return "undefined";
		if (value instanceof Boolean)
			return "boolean";
		if (value instanceof Number)
			return "number";
		if (value instanceof String || value instanceof JSString)
			return "string";
		if (value instanceof FunctionSentence)
			return "function";
		return "object";
	}

	/**
	 * Removes obj.key or obj["key"] from a JSObject or Map; true when the operand named a key.
	 */
	public Boolean delete(ScriptContext context) {
		// target and key stay null for any other operand shape, which ends in false.
		Object target = null;
		Object key = null;
		if (operand instanceof DotExpr) {
			DotExpr dot = (DotExpr) operand;
			// Only a plain name after the dot counts; any other right side leaves target null.
			if (dot.getRightExpr() instanceof VarExpr) {
				target = dot.getLeftExpr().evaluate(context);
				key = ((VarExpr) dot.getRightExpr()).getName(context);
			}
		} else if (operand instanceof IndexExpr) {
			target = ((IndexExpr) operand).array.evaluate(context);
			// The index is evaluated and later turned into a string, so a[i] with i = 2L removes
			// key "2", while 2.0 removes "2.0".
			key = ((IndexExpr) operand).index.evaluate(context);
		}
		// This returns true whether or not the key was present. The key is converted to a string
		// first, so a Map keyed by numbers finds no match.
		if (target instanceof JSObject && key != null) {
			((JSObject) target).remove(key.toString());
			return true;
		}
		if (target instanceof Map && key != null) {
			((Map) target).remove(key.toString());
			return true;
		}
		// This also covers a target that evaluates to null or to anything other than a JSObject or
		// Map.
		return false;
	}

	@Override
	public void appendTo(StringBuilder sb) {
		// Prefix forms print the operator and a space, as in typeof x; postfix forms print x++
		// with no space. Every other type prints on whichever side its prefix flag gives.
		if (prefix) {
			sb.append(Expr.TOKEN_NAMES[type.ordinal()]).append(' ');
		}
		operand.appendTo(sb);
		if (!prefix) {
			sb.append(Expr.TOKEN_NAMES[type.ordinal()]);
		}
	}
}
