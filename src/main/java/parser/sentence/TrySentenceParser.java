package parser.sentence;

import app.context.ScriptContext;
import app.js.TrySentence;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.SymbolToken;

/**
 * Keyword id 29 then '{' opens a body built into a TrySentence. Statements and the closing '}' go
 * through parseDelegate.
 */
public class TrySentenceParser extends SentenceGroupParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 29) {
                    return result;
                }

                state = 1;
                node = new TrySentence();
                break;

            case 1:
                // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {
                    return result;
                }

                state = 2;
                break;

            case 2:
                return parseDelegate(context, request);
        }

        return 0;

    }
}
