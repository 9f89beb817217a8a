/*
 * Lexer token for a regular expression literal; ParseBuffer copies body and flags into a
 * RegExpExpr, which builds its RegExp only on evaluation.
 */
package app.js.token;

/**
 * A /body/flags literal; the body keeps its escapes.
 */
public class RegexToken extends ChainRequest {
    public String body;
    public String flags;

    public RegexToken(String body, String flags) {
        super(TokenType.REGEX);
        this.body = body;
        this.flags = flags;
    }

    public String getBody() {
        return body;
    }

    public String getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return "line " + line + ": /" + body + "/" + flags;
    }
}
