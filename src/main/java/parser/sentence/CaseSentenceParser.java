package parser.sentence;

import app.context.ScriptContext;
import app.js.CaseStatement;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.util.Logger;
import java.util.List;

/**
 * Keyword id 24 followed by exactly one expression.
 */
public class CaseSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 24) {
                    return result;
                }

                state = 1;
                this.buffer.clear();
                break;

            case 1:
                result = this.buffer.feed(context, request);
                // Result 2 ends the expression at this token. Exactly one expression becomes the
                // case value.
                if (result == 2) {
                    List<Expr> exprs = this.buffer.takeExprs();

                    if (exprs == null || exprs.size() != 1) {
                        Logger.logError(context, "CaseSentenceParser", "case 语法错误");
                        return -1;
                    }

                    node = new CaseStatement(exprs.get(0));
                    return 1;
                } else if (result == 1) {
                    Logger.logError(context, "CaseSentenceParser", "case 语法错误");
                    return -1;
                }
                return result;

            default:
                break;
        }

        return 0;
    }
}
