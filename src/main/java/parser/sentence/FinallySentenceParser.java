/*
 * Follows the same path as ElseSentenceParser with keyword id 31: state 0 takes the keyword and
 * makes the node, state 1 needs '{', and from state 2 every token is delegated. There is no '('
 * header, and nothing is logged for a bad token.
 */
package parser.sentence;

import app.context.ScriptContext;
import app.js.FinallyStatement;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.SymbolToken;

/**
 * Keyword id 31 then '{' opens a body built into a FinallyStatement. parseDelegate handles the
 * statements and the closing '}'.
 */
public class FinallySentenceParser extends SentenceGroupParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 31) {
                    // A token other than keyword 31 returns -1 with state still 0 and no node
                    // made.
                    return result;
                }

                state = 1;
                // The node is made before the body opens, so parseDelegate has it from the first
                // body token.
                node = new FinallyStatement();
                break;

            case 1:
                // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {
                    // A finally body without braces is rejected here without a logged message.
                    return result;
                }

                state = 2;
                break;

            case 2:
                // From here on the result of parseDelegate is returned unchanged.
                return parseDelegate(context, request);
        }

        // A token that only moved the state forward returns 0.
        return 0;
    }
}
