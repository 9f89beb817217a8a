/*
 * Executes a var statement. A comma expression is split and each part declared in turn, stopping
 * at the first failure. declareVar handles two forms: a bare variable, declared with no value, and
 * a simple assignment, where the right side is evaluated and the value passed in. mode selects
 * which Scope declaration method is used. Names that SAR reports as system objects are refused.
 * Any failure returns -1 and logs the whole statement text as fatal. For example, var a = 1, b
 * declares a with the value 1, then declares b.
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
import app.util.StringUtils;
import com.draroro.sar.SAR;
import expr.BinaryExpr;
import expr.SimpleAssignExpr;

import java.util.List;

/**
 * var定义变量的语句
 */
public class VarSentence extends Sentence {

    public int mode; // 1/2/3分别为局部、全局、系统，其他值按是否有父语句决定声明位置
    public Expr varExpr; // 表达式，逗号表达/自增或者自减表达/赋值表达/变量表达

    public VarSentence(Expr expr, int mode) {
        super();
        type = 10;
        varExpr = expr;
        this.mode = mode;
    }


    @Override
    public int execute(ScriptContext context) {
        int result = super.execute(context);
        if (1 == result) {
            if (varExpr.getType() == Expr.ExprType.COMMA) {
                final CommaExpr expr = (CommaExpr) varExpr;
                List<Expr> exprs = expr.getExprs();
                // Variables declared before a failing item stay declared, and the remaining items
                // are skipped.
                for (Expr e : exprs) {
                    result = declareVar(context, e);
                    if (result < 0) {
                        Logger.logError(context, "VAR", "创建变量错误");
                        break;
                    }
                }
            } else {
                result = declareVar(context, varExpr);
            }
        }
        return result;
    }

    public final int declareVar(
            ScriptContext context,
            Expr varExpr) {
        final Scope scope = context.getBridge();
        int result = 1;
        Variable v = null;
        if (varExpr.getType() == Expr.ExprType.VAR) {
            final String var = getVarName(context, varExpr);
            // A null or empty name gives -1 without the "创建变量失败" message, but the fatal log below
            // still runs.
            if (StringUtils.isNotEmpty(var)) {
                // A reserved name leaves v null, so the failure branch below also logs "创建变量失败"
                // and returns -1.
                if (SAR.isSystemObject(var)) {
                    Logger.logError(context, "VAR", var + "是系统预留的对象，不能声明为变量，请使用其他变量名！");
                } else {
                    switch (mode) {
                        default:
                            // Top-level statements, which have no parent, use declareInScope;
                            // nested ones use declareInParent.
                            if (parent == null) {
                                v = scope.declareInScope(var);
                            } else {
                                v = scope.declareInParent(var);
                            }

                            break;
                        case 1:
                            v = scope.declareLocal(var);
                            break;
                        case 2:
                            v = scope.declareGlobal(var);
                            break;
                        case 3:
                            v = Scope.declareSystem(var);
                            break;
                    }
                }
                if (v == null) {
                    result = -1;
                    Logger.logError(context, "VAR", "创建变量失败:" + var);
                }
            } else {
                result = -1;
            }
        } else if (varExpr.getType() == Expr.ExprType.EQUAL) {
            final BinaryExpr expr = (SimpleAssignExpr) varExpr;
            final Expr leftExpr = expr.getLeftExpr();
            final Expr rightExpr = expr.getRightExpr();
            // The right side is evaluated before the name is checked, so its side effects happen
            // even when the declaration is then refused.
            final Object value = rightExpr.evaluate(context);
            final String var = getVarName(context, leftExpr);
            if (StringUtils.isNotEmpty(var)) {
                if (SAR.isSystemObject(var)) {
                    Logger.logError(context, "VAR", var + "是系统预留的对象，不能声明为变量，请使用其他变量名！");
                } else {
                    switch (mode) {
                        default:
                            if (parent == null) {
                                v = scope.declareInScope(var, value);
                            } else {
                                v = scope.declareInParent(var, value);
                            }
                            break;
                        case 1:
                            v = scope.declareLocal(var, value);
                            break;
                        case 2:
                            v = scope.declareGlobal(var, value);
                            break;
                        case 3:
                            v = Scope.declareSystem(var, value);
                            break;
                    }

                }
                // The value's reference is registered only once the variable exists.
                if (v != null) {
                    VarLayer.addRefs(value);
                } else {
                    result = -1;
                    Logger.logError(context, "VAR", "创建变量失败:" + var);
                }
            } else {
                result = -1;
            }

        } else {
            // Any expression that is neither a variable nor a simple assignment, such as an
            // increment, is rejected here.
            result = -1;
        }
        if (result == -1) {
            String msg = "";
            // this.varExpr is the whole statement, not the parameter of the same name, so the
            // message shows every item even when only one part failed.
            if (this.varExpr != null) {
                StringBuilder sbr = new StringBuilder();
                this.varExpr.appendTo(sbr);
                msg = sbr.toString();
            }
            Logger.fatal("VAR", msg);
        }
        return result;
    }

    /**
     * Returns null for any expression that is not a plain variable, and the callers turn that into
     * -1.
     */
    public final String getVarName(ScriptContext context, Expr expr) {
        String var = null;
        if (expr.getType() == Expr.ExprType.VAR) {
            final VarExpr id = (VarExpr) expr;
            var = id.getName(context);
        }
        return var;
    }

    @Override
    public String toString() {
        return "var";
    }

}
