package parser.sentence;

import app.context.ScriptContext;
import app.js.ConditionalStatement;
import app.js.DoWhileStatement;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.SymbolToken;
import java.util.List;

/**
 * Order: keyword 26, a '{' body '}', keyword 7, then '(' one condition ')'. Reports 1 only after
 * the closing ')'.
 */
public class DoWhileSentenceParser extends SentenceGroupParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 26) {
                    return result;
                }

                state = 1;
                this.node = new DoWhileStatement();
                break;

            case 1:
                // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {
                    return result;
                }

                state = 2;
                this.buffer.clear();
                break;

            case 2:
                // parseDelegate reports 1 only when the body's closing '}' ends it. A result of 0
                // means more statements follow.
                result = parseDelegate(context, request);
                if (result < 1) {
                    return result;
                }

                state = 3;
                // Returning 0 consumes the '}', so keyword 7 must be the very next token.
                return 0;

            case 3:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 7) {
                    return result;
                }

                state = 4;
                break;

            case 4:
                // (
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 0) {
                    return result;
                }

                state = 5;
                this.buffer.clear();
                break;

            case 5:
                result = this.buffer.feed(context, request);
                // The condition must end on ')' with result 2. Result 1 rejects the whole
                // statement.
                if (result == 1) {
                    return -1;
                } else if (result == 2) {
                    // )
                    if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                            || ((SymbolToken) request).getSymbolId() != 1) {
                        return -1;
                    }

                    // Exactly one condition expression is required.
                    List<Expr> exprs = this.buffer.takeExprs();
                    if (exprs == null || exprs.size() != 1) {
                        return -1;
                    }

                    ((ConditionalStatement) node).setCondition(exprs.get(0));
                    return 1;
                } else {
                    return result;
                }
        }

        return 0;
    }
}
