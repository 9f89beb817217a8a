package json.parser;

/**
 * Implementations keep per-token progress in LexerState and are called once per char.
 */
abstract public class TokenParser {
    /**
     * @return -1 for error, 0 for ongoing scanning, 1 for finish scanning,
     *         2 for finish scanning with the current char left for the next token
     */
    public abstract int scan(LexerState lexerState, String content, int pos);
}
