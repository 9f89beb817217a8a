package parser.sentence;

import app.context.ScriptContext;
import app.js.DefaultStatement;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.SymbolToken;
import app.util.Logger;

/**
 * Keyword id 28 must be followed directly by ':'. Anything else is logged and rejected with -1,
 * and no expression is read.
 */
public class DefaultSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 28) {
                    return result;
                }

                state = 1;
                break;

            case 1:
                // :
                if (request.getTokenType() == ChainRequest.TokenType.SYMBOL
                        && ((SymbolToken) request).getSymbolId() == 9) {
                    this.node = new DefaultStatement();
                    return 1;
                }

                Logger.logError(context, "DefaultSentenceParser", "case 缺少:");
                return result;
        }

        return 0;
    }
}
