/*
 * Feeds a script's tokens one at a time to the parser of the sentence in progress and collects
 * each finished sentence into root. ParserFactory picks the parser from a sentence's first token,
 * with ExprSentenceParser as the fallback. The parser shares buffer, which is emptied for each new
 * sentence. add returns 0 while a sentence is open or after one is stored, and -1 on any error.
 */
package app.result;

import java.util.List;

import app.context.ScriptContext;
import app.js.BlockStatement;
import app.js.Sentence;
import app.js.parser.ParseBuffer;
import app.js.token.ChainRequest;
import app.js.token.SymbolToken;
import app.util.Logger;
import parser.factory.ParserFactory;
import parser.sentence.ExprSentenceParser;
import parser.sentence.SentenceParser;

/**
 * Parses the top-level sentences of a script, one token at a time, as SentenceGroupParser does
 * for a block, except that functions are taken here. The sentences are kept in a block, so an else
 * or else if joins the if before it; top-level sentences get no parent.
 */
public class ResultCollector {
    public ParseBuffer buffer = new ParseBuffer();
    public BlockStatement root = new BlockStatement();
    public SentenceParser delegate;

    /**
     * @return -1 when the script does not parse (the reason is logged), else 0
     */
    public int add(ScriptContext context, ChainRequest request) {
        boolean fresh = delegate == null;
        if (fresh) {
            ParserFactory factory = ParserFactory.find(request.getText());
            delegate = factory != null ? factory.create() : new ExprSentenceParser();
            delegate.setBuffer(buffer);
            delegate.setLine(request.getLine());
            buffer.clear();
        }
        // The parser answers below 0 for an error, 0 when it needs more tokens, 2 when the
        // sentence ended before this token, and any other positive value when this token ended it.
        int result = delegate.parse(context, request);
        if (result < 0) {
            return -1;
        }
        if (result == 0) {
            // More tokens are wanted but isEnd matched, so the script ends inside an open
            // sentence.
            if (isEnd(request)) {
                Logger.logError(context, "ResultCollector", "脚本不完整，缺少}或)");
                return -1;
            }
            return 0;
        }
        Sentence sentence = delegate.getNode();
        delegate = null;
        if (sentence != null) {
            if (!root.addSentence(context, sentence)) {
                return -1;
            }
            sentence.setParent(null);
        }
        if (result == 2) {
            // A sentence that ends before its first token: the token belongs to no sentence.
            if (fresh) {
                Logger.logError(context, "ResultCollector", "语法错误:" + request);
                return -1;
            }
            // The same token goes to a new parser. If that fresh parser also answers 2, the branch
            // above reports it, so this recursion goes one level at most.
            return add(context, request);
        }
        return 0;
    }

    public static boolean isEnd(ChainRequest request) {
        return request.getTokenType() == ChainRequest.TokenType.SYMBOL && ((SymbolToken) request).getSymbolId() == 45;
    }

    public List<Sentence> getAll() {
        return root.children;
    }

    public void clear() {
        root = new BlockStatement();
        delegate = null;
        buffer.clear();
    }
}
