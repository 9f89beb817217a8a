/*
 * Lexer token for a floating-point literal; ParseBuffer turns it into a FloatExpr.
 */
package app.js.token;

public class DoubleValue extends ChainRequest {
    public double value;

    public DoubleValue(double value) {
        super(TokenType.DOUBLE);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "line " + line + ": " + value;
    }
}
