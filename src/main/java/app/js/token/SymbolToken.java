/*
 * Lexer token for a symbol, whose id indexes SYMBOLS; ParseBuffer switches on that id and keeps it
 * as the operator token's type.
 */
package app.js.token;

/**
 * An operator or separator. The id is the position in SymbolParser's lookup string, a combination
 * of it (see SymbolParser), 40 to 44 for the operator words of KeywordParser, or 45 for the end of
 * the script.
 */
public class SymbolToken extends ChainRequest {

    /**
     * The index is the id, so 13 is ';' and 45 the end mark; an id outside 0 to 45 makes the
     * constructor throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] SYMBOLS = {
            "(", ")", "[", "]", "{", "}", ".", "@", "?", ":", ",", "~", "^", ";", "!", "/", "*",
            "%", "+", "-", ">", "<", "=", "&", "|", "!=", "/=", "*=", "%=", "+=", "-=", ">=",
            "<=", "==", "&&", "||", ">>", "<<", "++", "--", "of", "typeof", "new", "delete",
            "instanceof", "<end>"
    };

    public int symbolId;

    public SymbolToken(int id) {
        super(TokenType.SYMBOL);
        symbolId = id;
        text = SYMBOLS[id];
    }

    public int getSymbolId() {
        return symbolId;
    }
}
