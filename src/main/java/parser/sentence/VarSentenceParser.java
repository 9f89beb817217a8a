package parser.sentence;

import app.context.ScriptContext;
import app.js.VarSentence;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.util.Logger;
import java.util.List;

/**
 * varKind is 1, 2 or 3 for keyword ids 19, 20 and 21, and stays 0 when no such keyword follows.
 */
public class VarSentenceParser extends SentenceParser {
    public int varKind;

    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 1) {
                    return result;
                }

                state = 1;
                this.buffer.clear();
                break;

            case 1:
                // A non-keyword token is parsed again as the start of the expression.
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD) {
                    state = 2;
                    return parse(context, request);
                }

                state = 2;
                int vk = ((KeywordToken) request).getKeywordId();
                if (vk == 19) {
                    varKind = 1;

                } else if (vk == 20) {
                    varKind = 2;

                } else if (vk == 21) {
                    varKind = 3;

                } else {
                    // Any other keyword is rejected, though state has already moved to 2.
                    return result;
                }

                break;

            case 2:
                result = this.buffer.feed(context, request);
                // Both result 1 and result 2 finish the sentence and are returned unchanged, so
                // the enclosing group can act on result 2.
                if (result != 1 && result != 2) {
                    return result;
                }

                List<Expr> exprs = this.buffer.takeExprs();
                if (exprs == null || exprs.size() != 1) {
                    Logger.logError(context, "VarSentenceParser", "变量定义错误");
                    return -1;
                }

                node = new VarSentence(exprs.get(0), varKind);
                return result;
        }

        return 0;
    }
}
