package parser.sentence;

import app.context.ScriptContext;
import app.js.ContinueStatement;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;

/**
 * One-token sentence: keyword id 11 alone builds a ContinueStatement and reports 1 at once.
 */
public class ContinueSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        if (state != 0) {
            return 0;
        }

        if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                || ((KeywordToken) request).getKeywordId() != 11) {
            return -1;
        }

        node = new ContinueStatement();
        return 1;
    }
}
