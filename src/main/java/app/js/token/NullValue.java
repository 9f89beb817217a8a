/*
 * Payload-free token for null; ParseBuffer maps it to JsNull.
 */
package app.js.token;

public class NullValue extends ChainRequest {
    public NullValue() {
        super(TokenType.NULL);
    }
}
