package parser.sentence;

import app.context.ScriptContext;
import app.js.Sentence;
import app.js.SentenceGroup;
import app.js.token.ChainRequest;
import app.js.token.SymbolToken;
import app.util.Logger;
import parser.factory.ParserFactory;

/**
 * Base for parsers whose body is a sequence of statements, each parsed by one delegate at a time.
 */
public abstract class SentenceGroupParser extends SentenceParser {
    public SentenceParser delegate = null;

    public int parseDelegate(ScriptContext context, ChainRequest request) {
        boolean fresh = delegate == null;
        if (fresh) {
            // The delegate is picked from the text of the statement's first token. Without a
            // matching factory, the statement is read as an expression.
            ParserFactory factory = ParserFactory.find(request.getText());
            if (factory != null) {
                delegate = factory.create();
            } else {
                delegate = new ExprSentenceParser();
            }

            // The delegate shares this parser's buffer, which is cleared before it starts.
            delegate.setBuffer(this.buffer);
            delegate.setLine(request.getLine());
            this.buffer.clear();
        }

        int result = this.delegate.parse(context, request);
        if (result >= 1) {
            Sentence sentence = delegate.getNode();
            if (sentence != null) {
                if (sentence.getType() == 7) {
                    Logger.logError(context, "SentenceGroupParser", "不支持匿名函数、局部函数和闭包");
                    result = -1;
                } else if (!((SentenceGroup) node).addSentence(context, sentence)) {
                    result = -1;
                }
            }

            // The delegate is dropped after every finished statement, even a rejected one, so the
            // next token picks a new delegate.
            delegate = null;

            if (result >= 1) {
                // Result 2 means the statement ended at this token. A '}' closes the group;
                // otherwise the token is parsed again as the start of the next statement, unless
                // it already started this one (a stray ')' for example).
                if (result == 2) {
                    // }
                    if (request.getTokenType() == ChainRequest.TokenType.SYMBOL
                            && ((SymbolToken) request).getSymbolId() == 5) {
                        return 1;

                    } else if (fresh) {
                        Logger.logError(context, "SentenceGroupParser", "语法错误:" + request);
                        return -1;
                    } else {
                        return parse(context, request);
                    }
                }

                return 0;
            }
        }

        return result;
    }
}
