/*
 * Evaluates nameExpr, turns the result into a script name with JsFunction.toName, and looks that
 * script up in the context. When the script is found, its items run in the current context and it
 * is then registered as a child of the current script under that name. The method returns 1 for
 * any non-empty name, returns -1 when nameExpr is null or the name is empty, and passes through
 * any other code from super.execute.
 */
package app.js;

import app.context.ScriptContext;
import app.js.expr.Expr;
import app.script.JsRoot;
import app.scripting.JsFunction;
import app.util.Logger;
import app.util.StringUtils;

// import语句
public class ImportSentence extends Sentence {

    public Expr nameExpr; // 文件名的表达式，可以有运算符

    public ImportSentence() {
        super();
        type = 8;
    }

    @Override
    public int execute(ScriptContext context) {
        int result = super.execute(context);
        if (1 == result) {
            if (nameExpr != null) {
                // 获取文件名
                Object nameObj = nameExpr.evaluate(context);
                String name = JsFunction.toName(nameObj);
                Logger.info("ImportSentence", "name:" + name);
                if (StringUtils.isNotEmpty(name)) {
                    JsRoot sq = context.getScript(name);
                    if (sq != null) {
                        // 执行引入文件中的脚本
                        sq.runItems(context);
                        // 将引入的脚本加入当前脚本
                        context.getCurrentScript().addChild(name, sq);
                    }
                    // 1 is returned even when getScript finds nothing, so an unknown script name
                    // is not reported as a failure.
                    return 1;

                }

            }
            // This is reached only when nameExpr is null or the name came out empty.
            result = -1;

        }
        return result;
    }

    public void setNameExpr(Expr nameExpr) {
        this.nameExpr = nameExpr;
    }

    @Override
    public String toString() {
        return "import";
    }

}
