/*
 * Runs a script function body inside its own frame scope layer. The parameter expression in
 * condition is bound to the positional values in args through matchArgs, then matchExpr, then
 * matchVar, before any child statement runs. Children execute in order until one returns something
 * other than 1. The function's result value travels through the context data: ReturnSentence
 * stores it and returns -2, and this method keeps that data only for -2 and clears it otherwise.
 * condition and args must be set before execute is called, and the frame layer is popped whatever
 * code the body returns.
 */
package app.js;

import app.context.ScriptContext;
import app.js.expr.CommaExpr;
import app.js.expr.Expr;
import app.js.expr.VarExpr;
import app.jsengine.vars.Scope;
import app.jsengine.vars.VarLayer;
import app.jsengine.vars.Variable;
import app.util.Logger;
import expr.BinaryExpr;
import expr.SimpleAssignExpr;

import java.util.List;

/**
 * 函数
 */
public class FunctionSentence extends SentenceGroup {

    public boolean exported;
    public String name;
    public String description;
    public Expr condition; // 参数表达式，表示多个所需的实参
    public Object[] args; // 实参

    public FunctionSentence() {
        super();
        exported = false;
        // 7 is the index of "function" in KEYWORDS, and toString prints the keyword from that
        // index.
        type = 7;
    }

    /**
     * 执行函数语句
     *
     * @param context 上下文
     *
     * @return 1表示成功，-1表示失败，其他负数表示中断
     */
    @Override
    public int execute(ScriptContext context) {
        // The children loop overwrites this value, so the super result is returned only when the
        // body has no children.
        int result = super.execute(context);
        final Scope scope = context.getBridge();
        // 压入函数作用域
        scope.pushLayer(VarLayer.FRAME);
        // Parameters are bound after the frame layer is pushed and before the body runs, so the
        // body sees them as already declared.
        if (condition != null) {
            matchArgs(context, condition, args);
        }
        boolean finished = true;
        for (Sentence ss : children) {
            result = ss.execute(context);
            if (result != 1) {
                finished = false;
                break;
            }
        }

        // 没有return语句时返回值为空
        if (result != -2) {
            // Only -2 keeps the value that ReturnSentence stored in the context; any other
            // outcome, including -1, -3, -4 or -5, leaves null as the function's value.
            context.setData(null);
        }
        //忽略return语句
        if (!finished && result == -2) {
            // A return only ends this function, so -2 becomes 1 and the caller sees success rather
            // than a return code.
            finished = true;
            result = 1;
        }

        // Codes such as -3, -4 and -5 are passed back unchanged; only -1 is logged as fatal.
        if (!finished && result == -1) {
            Logger.fatal("FUNCTION", "name:" +
                    name);
        }
        // 弹出函数作用域
        scope.popLayer();
        return result;
    }


    /**
     * A parameter written as an assignment is a default: the left side is the variable to bind,
     * and the right side is evaluated only when no value was passed. For example, with parameter b
     * = 2 and arg null, b is bound to 2, while with arg 7, b is bound to 7 and the right side is
     * never evaluated.
     */
    public final boolean matchExpr(ScriptContext context, Expr condition, Object arg) {
        boolean matched = false;
        if (condition.getType() == Expr.ExprType.EQUAL) {
            final BinaryExpr expr = (SimpleAssignExpr) condition;
            condition = expr.getLeftExpr();
            // An explicit null argument also triggers the default, because it cannot be told apart
            // from a missing one.
            if (arg == null) {
                arg = expr.getRightExpr().evaluate(context);
            }
        }
        matched = matchVar(context, condition, arg);

        if (matched) {
            // The reference is registered only after the variable was actually declared.
            VarLayer.addRefs(arg);
        }
        return matched;
    }

    /**
     * Parameters are matched by position, and matching stops at the first parameter that fails,
     * returning false. For example, parameters (a, b = 2) with args [7] bind a to 7, then find no
     * second value, so b gets its default 2.
     */
    public final boolean matchArgs(
            ScriptContext context,
            Expr condition,
            Object[] args) {
        boolean matched = true;
        if (condition.getType() == Expr.ExprType.COMMA) {
            int index = 0;
            final CommaExpr expr = (CommaExpr) condition;
            final List<Expr> exprs = expr.getExprs();
            for (Expr cond : exprs) {
                // Positions beyond the end of args, or a null args array, produce null so defaults
                // can apply; extra args with no matching parameter are ignored.
                final Object arg = (args == null || (args.length <= index)) ? null : args[index];
                matched = matchExpr(context, cond, arg);
                if (!matched) {
                    break;
                }
                index++;
            }
        } else {
            final Object arg = (args == null || (args.length < 1)) ? null : args[0];
            matched = matchExpr(context, condition, arg);
        }
        return matched;
    }

    /**
     * Only a plain variable expression can bind; any other expression type returns false. The
     * match succeeds when declareInParent returns a non-null Variable.
     */
    public final boolean matchVar(
            ScriptContext context,
            Expr condition,
            Object arg) {
        boolean matched = false;
        if (condition.getType() == Expr.ExprType.VAR) {
            final VarExpr expr = (VarExpr) condition;
            final String var = expr.getName(context);
            final Variable v = context.getBridge().declareInParent(var, arg);
            if (v != null) {
                matched = true;
            }
        }
        return matched;
    }

    @Override
    public String toString() {
        StringBuilder sbr = new StringBuilder();

        // The output looks like function-name(){child,child}; parameters are not printed, and
        // children are joined by commas with no trailing comma.
        sbr.append(KEYWORDS[this.type]);
        sbr.append("-");
        sbr.append(this.name);
        sbr.append("(");
        sbr.append(")");
        sbr.append("{");
        int size = children.size();
        if (size > 0) {
            sbr.append(children.get(0).toString());
            for (int a = 1; a < size; a++) {
                sbr.append(",");
                sbr.append(children.get(a).toString());
            }
        }
        sbr.append("}");
        return sbr.toString();
    }

    public String getName() {
        return name;
    }

    public boolean isExported() {
        return exported;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCondition(Expr cond) {
        this.condition = cond;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public void setDescription(String description) {
        this.description = description;
    }


}
