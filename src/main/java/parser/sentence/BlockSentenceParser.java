package parser.sentence;

import app.context.ScriptContext;
import app.js.BlockStatement;
import app.js.token.ChainRequest;
import app.js.token.SymbolToken;

/**
 * Block of statements. Symbol 4 opens it, and every later token goes to parseDelegate, which also
 * closes the group.
 */
public class BlockSentenceParser extends SentenceGroupParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        switch (state) {
            case 0:
                // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {
                    return -1;
                }

                state = 1;
                node = new BlockStatement();
                break;

            case 1:
                return parseDelegate(context, request);
        }

        return 0;
    }
}
