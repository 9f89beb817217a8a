package parser.sentence;

import app.context.ScriptContext;
import app.js.ExpressionStatement;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.util.Logger;
import java.util.List;

/**
 * Fallback parser with no leading keyword: every token goes straight to the buffer.
 */
public class ExprSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = this.buffer.feed(context, request);
        // With result 1, a null or empty list returns 1 with no node, and the enclosing group then
        // adds nothing.
        if (1 == result) {
            List<Expr> exprs = this.buffer.takeExprs();
            if (exprs == null) {
                return result;
            }

            if (exprs.size() == 1) {
                this.node = new ExpressionStatement(exprs.get(0));

            } else if (exprs.size() > 1) {
                Logger.logError(context, "ExprSentenceParser", "解析到多个表达式");
                return -1;
            }

        } else if (2 == result) {
            // With result 2, tokens still pending in the buffer mean the expression stopped early,
            // so it fails.
            if (this.buffer.pending().size() == 0) {
                List<Expr> exprs = this.buffer.takeExprs();
                if (exprs == null) {
                    Logger.logError(context, "ExprSentenceParser", "表达式为null");
                    return -1;
                }

                if (exprs.size() == 1) {
                    this.node = new ExpressionStatement(exprs.get(0));

                } else if (exprs.size() > 1) {
                    Logger.logError(context, "ExprSentenceParser", "解析到多个表达式");
                    return -1;
                }

            } else {
                Logger.logError(context, "ExprSentenceParser",
                        "表达式结束错误:" + result);
                return -1;
            }
        }

        return result;
    }
}
