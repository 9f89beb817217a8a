/*
 * A three-state parser: state 0 wants the keyword, state 1 the brace, and state 2 passes every
 * token on. There is no header, so the buffer is never touched here, unlike in
 * ConditionSentenceParser.
 */
package parser.sentence;

import app.context.ScriptContext;
import app.js.ElseStatement;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.SymbolToken;

/**
 * Keyword id 3 then '{' opens a body of statements built into an ElseStatement. Closing the body
 * is left to parseDelegate.
 */
public class ElseSentenceParser extends SentenceGroupParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        // Any wrong token returns -1 and leaves state where it was.
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 3) {

                    return result;
                }

                state = 1;
                // The node is made on the keyword, so it already exists when the first body token
                // reaches parseDelegate.
                node = new ElseStatement();
                break;

            case 1:
                // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {

                    // An else without braces, such as else x = 1;, is rejected here without a
                    // logged message.
                    return result;
                }

                state = 2;
                break;

            case 2:
                // Every token after '{', including the closing one, goes to parseDelegate, and its
                // result is returned unchanged.
                return parseDelegate(context, request);
        }

        // A token that only moved the state forward returns 0.
        return 0;
    }
}
