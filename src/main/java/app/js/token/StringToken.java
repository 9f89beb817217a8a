/*
 * Lexer token for a string literal; ParseBuffer wraps its value in a StringExpr.
 */
package app.js.token;

public class StringToken extends ChainRequest {
    public String value;

    public StringToken(String value) {
        super(TokenType.STRING);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "line " + line + ": " + value;
    }
}
