/*
 * Payload-free token for undefined; ParseBuffer maps it to JsUndefined.
 */
package app.js.token;

public class UndefinedValue extends ChainRequest {
    public UndefinedValue() {
        super(TokenType.UNDEFINED);
    }
}
