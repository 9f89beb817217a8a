/*
 * A state machine fed one token per parse call. state counts progress, buffer gathers header and
 * body tokens, and node holds the statement being built. Subclasses supply only the keyword and
 * the node. parse returns -1 to reject a token and 0 to take it and wait for more; once the buffer
 * or parseDelegate takes over, their result comes back unchanged.
 */
package parser.sentence;

import app.context.ScriptContext;
import app.js.ConditionalStatement;
import app.js.ForStatement;
import app.js.Sentence;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.NameToken;
import app.js.token.SymbolToken;
import app.util.Logger;
import java.util.List;

/**
 * Shared shape: the keyword from getKeyword, then a '(' header ')', then a '{' body handed to
 * parseDelegate. States 0 to 5 follow that order.
 */
public abstract class ConditionSentenceParser extends SentenceGroupParser {
    /**
     * Set when the header opens with keyword 1 and cleared on the next token, so only that one
     * token can name a loop variable.
     */
    public boolean awaitingName = false;

    public abstract int getKeyword();
    public abstract Sentence createNode();

    /**
     * Called when a header expression ends with feed result 1. This default rejects it, so only
     * subclasses that override it accept multi-part headers.
     */
    public int finishBlock(ChainRequest request) {
        // Returning -1 here makes a header that the buffer ends with 1 fail the whole sentence.
        return -1;
    }

    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        // This starts at -1, so every early return in the switch rejects the token.
        int result = -1;
        switch (state) {
            case 0:
                if (request.getTokenType() != ChainRequest.TokenType.KEYWORD
                        || ((KeywordToken) request).getKeywordId() != getKeyword()) {
                    // state stays 0 and no node is made.
                    return result;
                }

                state = 1;
                // The node exists from the keyword on. Later states cast it to
                // ConditionalStatement, or to ForStatement when setting the loop variable.
                node = createNode();
                break;

            case 1:
                // (
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 0) {
                    return result;
                }

                state = 2;
                // Clearing here drops anything left in the buffer, so the header starts empty.
                this.buffer.clear();
                break;

            // There is no break after the if: a token other than keyword 1 falls into case 3 and
            // is fed as the start of the header.
            case 2:
                // state becomes 3 before the check, so both paths continue in case 3 on the next
                // token.
                state = 3;

                if (request.getTokenType() == ChainRequest.TokenType.KEYWORD
                        && ((KeywordToken)request).getKeywordId() == 1) {
                    // Keyword 1 itself is never fed to the buffer: break skips feed and the call
                    // returns 0.
                    awaitingName = true;
                    break;
                }

            // When the node is a ForStatement, the token after keyword 1 names the loop variable.
            // It is still fed to the buffer below.
            case 3:
                if (awaitingName) {
                    awaitingName = false;
                    // Example: for a header that starts with keyword 1 and then i, the loop
                    // variable is set to i. If the token is not a name, or the node is not a
                    // ForStatement, nothing is set, but the flag is still cleared.
                    if (node instanceof ForStatement
                            && request.getTokenType() == ChainRequest.TokenType.IDENTIFIER) {
                        ((ForStatement) node).setVariable(((NameToken) request).getName());
                    }
                }

                // A feed result of 2 means the header is complete at this token, which must then
                // be ')'. Any value other than 1 or 2, such as 0, is returned unchanged.
                result = this.buffer.feed(context, request);
                if (result == 1) {
                    return finishBlock(request);
                } else if (result != 2) {
                    return result;
                }

                // )
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                    || ((SymbolToken) request).getSymbolId() != 1) {
                    // A complete header that this token does not close with ')' rejects the token.
                    return -1;
                }

                // Zero or several expressions leave the condition null rather than failing.
                List<Expr> exprs = this.buffer.takeExprs();
                // (x > 0) gives one expression, which becomes the condition; (a, b) gives two, so
                // the condition stays null.
                if (exprs == null || exprs.size() != 1) {
                    ((ConditionalStatement) node).setCondition(null);
                } else {
                    ((ConditionalStatement) node).setCondition(exprs.get(0));
                }
                state = 4;
                break;

            case 4:
                // {
                if (request.getTokenType() != ChainRequest.TokenType.SYMBOL
                        || ((SymbolToken) request).getSymbolId() != 4) {

                    // Only '{' may open the body. A single statement without braces is logged as
                    // an error saying braces are needed even for one statement, and is rejected.
                    Logger.logError(context, "ConditionSentenceParser",
                        "不支持单行语句块，语句块需要使用{}（仅有一条语句也需要使用{}）");

                    // result is still -1 here.
                    return result;
                }

                state = 5;
                // The buffer is cleared again so the body starts with no header tokens left over.
                this.buffer.clear();
                break;

            case 5:
                // From here on every token goes to parseDelegate, and its result is returned
                // unchanged.
                return parseDelegate(context, request);
        }

        // Reached after every break, so a token that only moved the state forward returns 0.
        return 0;
    }
}
