package parser.sentence;

import app.context.ScriptContext;
import app.js.ImportSentence;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import java.util.List;

/**
 * Keyword id 9 followed by an expression, building an ImportSentence.
 */
public class ImportSentenceParser extends SentenceParser {
    @Override
    public int parse(ScriptContext context, ChainRequest request) {
        int result = 0;
        switch (state) {
            case 0:
                if (request.getTokenType() == ChainRequest.TokenType.KEYWORD
                        && ((KeywordToken) request).getKeywordId() == 9) {
                    state = 1;
                    this.buffer.clear();
                    node = new ImportSentence();

                } else {
                    return -1;
                }
                break;

            case 1:
                result = this.buffer.feed(context, request);
                // Any result of 1 or more finishes the sentence. The name expression is set only
                // when exactly one expression was parsed.
                if (result >= 1) {
                    List<Expr> exprs = this.buffer.takeExprs();
                    if (exprs == null || exprs.size() != 1) {
                        break;
                    }

                    ((ImportSentence)node).setNameExpr(exprs.get(0));
                }
                break;
        }

        return result;
    }
}
