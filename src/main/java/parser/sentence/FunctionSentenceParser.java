package parser.sentence;

import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.NameToken;
import app.js.token.SymbolToken;
import java.util.List;

/**
 * Order: keyword 8, an optional keyword 21, the name, '(' parameters ')', then a '{' body '}'.
 */
public class FunctionSentenceParser extends SentenceGroupParser {
    public String name;

    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != 8) {
                    return result;

                }

                state = 1;
                node = new FunctionSentence();
                break;

            case 1:
                // State moves to 2 first so that, without keyword 21, the recursive call reads
                // this same token as the name.
                state = 2;
                if (request.getTokenType() == ChainRequest.TokenType.KEYWORD
                        && ((KeywordToken) request).getKeywordId() == 21) {
                    ((FunctionSentence) node).setExported(true);
                    break;
                }

                return parse(context, request);

            case 2:
                if (request.getTokenType() != ChainRequest.TokenType.IDENTIFIER) {
                    return result;
                }

                name = ((NameToken) request).getName();
                ((FunctionSentence) node).setName(name);
                state = 3;
                break;

            case 3:         // (
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 0) {
                    return result;
                }
                state = 4;
                this.buffer.clear();
                break;

            case 4:
                result = this.buffer.feed(context, request);
                if (result == 1) {
                    // The parameter list must end on ')' with result 2. Result 1 fails.
                    return -1;
                } else if (result == 2) {
                    // )
                    if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                            || ((SymbolToken) request).getSymbolId() != 1) {
                        return -1;
                    }

                    List<Expr> exprs = this.buffer.takeExprs();
                    // No expression means no parameters and is allowed. More than one expression
                    // is rejected.
                    if (exprs == null || exprs.size() > 1) {
                        return -1;
                    } else if (exprs.size() == 1) {
                        ((FunctionSentence) node).setCondition(exprs.get(0));
                    }

                    state = 5;
                    break;
                } else {
                    return result;
                }

            case 5:         // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {
                    return result;
                }

                state = 6;
                this.buffer.clear();
                break;

            case 6:         // }
                result = parseDelegate(context, request);
                if (result >= 1) {
                    // A closing '}' always reports 1, whatever result above 1 the delegate gave.
                    if (request.getTokenType() == ChainRequest.TokenType.SYMBOL
                            && ((SymbolToken) request).getSymbolId() == 5) {
                        result = 1;
                    }
                }

                return result;
        }

        return 0;
    }
}
