/*
 * Two public fields and no logic: whoever drives the lexer sets and reads them directly. The regex
 * check is only as current as the last assignment to token.
 */
package engine;

import app.context.ScriptContext;
import app.js.token.ChainRequest;

/**
 * What the lexer rules see besides the text: the context their errors are logged to, and the last
 * token emitted (SymbolParser reads a '/' after '=', '(' or ',' as the start of a regex).
 */
public class LexContext {
    public ScriptContext logger;
    public ChainRequest token;
}
