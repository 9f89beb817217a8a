/*
 * Lexer token for an integer literal, held as a long; ParseBuffer turns it into an IntegerExpr.
 */
package app.js.token;

public class LongValue extends ChainRequest {
    public long value;

    public LongValue(long value) {
        super(TokenType.LONG);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "line " + line + ": " + value;
    }
}
