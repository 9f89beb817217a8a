package parser.sentence;

import app.context.ScriptContext;
import app.js.ReturnSentence;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import java.util.List;

/**
 * Keyword id 12 followed by an expression, building a ReturnSentence.
 */
public class ReturnSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = 0;
        switch (state) {
            case 0:
                if (request.getTokenType() == ChainRequest.TokenType.KEYWORD
                        && ((KeywordToken) request).getKeywordId() == 12) {
                    state = 1;
                    this.buffer.clear();
                    node = new ReturnSentence();

                } else {
                    return -1;
                }
                break;

            case 1:
                result = this.buffer.feed(context, request);
                // A result of 1 or more finishes the sentence even when no single value was
                // parsed. The value is set only for exactly one expression.
                if (result < 1) {
                    break;
                }

                List<Expr> exprs = this.buffer.takeExprs();
                if (exprs == null || exprs.size() != 1) {
                    break;
                }

                ((ReturnSentence)node).setValueExpr(exprs.get(0));
                break;
        }

        return result;
    }
}
