package parser.sentence;

import app.context.ScriptContext;
import app.js.BreakStatement;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;

/**
 * One-token sentence: keyword id 10 alone builds a BreakStatement and reports 1 at once.
 */
public class BreakSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        if (state != 0) {
            return 0;
        }

        if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                || ((KeywordToken) request).getKeywordId() != 10) {
            return -1;
        }

        node = new BreakStatement();
        return 1;
    }
}
