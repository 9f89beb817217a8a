/*
 * Lexer token for a name; ParseBuffer turns it into a VarExpr, which is resolved only when
 * evaluated.
 */
package app.js.token;

/**
 * A variable or function name. The lexer sets its text to the name as well; no sentence parser
 * is keyed by a name, since names are never keywords.
 */
public class NameToken extends ChainRequest {
    public String name;

    public NameToken(String name) {
        super(TokenType.IDENTIFIER);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
