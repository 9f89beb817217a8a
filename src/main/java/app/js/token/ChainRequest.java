/*
 * Common base of the lexer's tokens: the type tells ParseBuffer how to read a token, and
 * subclasses carry the literal or id it stands for. type is fixed at construction, while text and
 * line are set afterwards through the setters, except that SymbolToken sets text itself.
 */
package app.js.token;

/**
 * Base of every token the script lexer emits. line holds the source line the token starts on; it
 * becomes the line of the sentence that the token begins.
 */
public abstract class ChainRequest {

    public static enum TokenType {
        SYMBOL,
        KEYWORD,
        IDENTIFIER,
        BOOLEAN,
        NULL,
        UNDEFINED,
        LONG,
        DOUBLE,
        STRING,
        TEMPLATE,
        REGEX
    }

    public TokenType type;
    /**
     * The text that picks the sentence parser: the word for keywords, the symbol for symbols, null
     * for values.
     */
    public String text;
    public int line;

    public ChainRequest(TokenType type) {
        this.type = type;
    }

    public TokenType getTokenType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    @Override
    public String toString() {
        // Value subclasses override this, since their text is null.
        return "line " + line + ": " + text;
    }
}
