/*
 * A static table, built once when the class loads, maps the text of a leading token to a factory
 * that wraps a parser constructor. Callers look the text up with find. On a hit they call create
 * to get a fresh parser for that sentence; on a miss the sentence is parsed as an expression.
 */
package parser.factory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import parser.sentence.CaseSentenceParser;
import parser.sentence.TrySentenceParser;
import parser.sentence.ElseSentenceParser;
import parser.sentence.BreakSentenceParser;
import parser.sentence.DefaultSentenceParser;
import parser.sentence.DoWhileSentenceParser;
import parser.sentence.SwitchSentenceParser;
import parser.sentence.ForSentenceParser;
import parser.sentence.FunctionSentenceParser;
import parser.sentence.ElseIfSentenceParser;
import parser.sentence.FinallySentenceParser;
import parser.sentence.BlockSentenceParser;
import parser.sentence.ReturnSentenceParser;
import parser.sentence.ImportSentenceParser;
import parser.sentence.SentenceParser;
import parser.sentence.IfSentenceParser;
import parser.sentence.ContinueSentenceParser;
import parser.sentence.CatchSentenceParser;
import parser.sentence.VarSentenceParser;
import parser.sentence.WhileSentenceParser;

/**
 * Picks the sentence parser by the text of a sentence's first token. Parsers keep state, so each
 * create() gives a new one.
 */
public class ParserFactory {

    /**
     * The table is public and mutable: a later put for the same text replaces the entry, and the
     * last one wins. HashMap is not synchronized.
     */
    public static final Map<String, ParserFactory> FACTORIES = new HashMap<>();

    /**
     * The constructor reference that create calls, such as VarSentenceParser::new.
     */
    public final Supplier<SentenceParser> supplier;

    static {
        put("var", VarSentenceParser::new);
        put("if", IfSentenceParser::new);
        // The key contains a space, so it matches only when the caller passes "else if" as one
        // text. A lone "else" hits the next entry.
        put("else if", ElseIfSentenceParser::new);
        put("else", ElseSentenceParser::new);
        put("for", ForSentenceParser::new);
        put("while", WhileSentenceParser::new);
        put("do", DoWhileSentenceParser::new);
        put("function", FunctionSentenceParser::new);
        put("import", ImportSentenceParser::new);
        put("return", ReturnSentenceParser::new);
        put("break", BreakSentenceParser::new);
        put("continue", ContinueSentenceParser::new);
        put("switch", SwitchSentenceParser::new);
        put("case", CaseSentenceParser::new);
        put("default", DefaultSentenceParser::new);
        put("try", TrySentenceParser::new);
        put("catch", CatchSentenceParser::new);
        put("finally", FinallySentenceParser::new);
        // A leading '{' starts a block sentence. All keys are exact, case-sensitive text.
        put("{", BlockSentenceParser::new);
    }

    public ParserFactory(Supplier<SentenceParser> supplier) {
        this.supplier = supplier;
    }

    public static void put(String text, Supplier<SentenceParser> supplier) {
        // Each call wraps the supplier in a new factory, and the map keeps one factory per text.
        FACTORIES.put(text, new ParserFactory(supplier));
    }

    /**
     * @return null when no sentence starts with this text: the sentence is then an expression
     */
    public static ParserFactory find(String text) {
        // Null text gives null, the same result as an unknown text such as "x".
        return text == null ? null : FACTORIES.get(text);
    }

    public SentenceParser create() {
        // The constructor runs again on every call, so two sentences of the same kind never share
        // parser state.
        return supplier.get();
    }
}
