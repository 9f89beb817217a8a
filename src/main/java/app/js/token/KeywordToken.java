/*
 * Lexer token for a statement keyword, which ParseBuffer never takes into an expression; it
 * inherits toString, so it prints its text.
 */
package app.js.token;

/**
 * A statement keyword; the ids are those of KeywordParser's table, plus 4 for "else if", which
 * JsCompiler makes of an else followed by an if.
 */
public class KeywordToken extends ChainRequest {
    public int keywordId;

    public KeywordToken(int id) {
        super(TokenType.KEYWORD);
        keywordId = id;
    }

    public int getKeywordId() {
        return keywordId;
    }
}
