/*
 * Lexer token for a true or false literal; toString prints the value, since text is null for value
 * tokens.
 */
package app.js.token;

public class BooleanValue extends ChainRequest {
    public boolean value;

    public BooleanValue(boolean value) {
        super(TokenType.BOOLEAN);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "line " + line + ": " + value;
    }
}
