/*
 * Static, stateless character tests, each answering for a single char.
 */
package text;

/**
 * Character classes shared by the script lexer and the JSON parser.
 */
public class CharUtil {

    public static boolean isLetter(char c) {
        return Character.isLetter(c);
    }

    public static boolean isDigit(char c) {
        // ASCII only: unlike Character.isDigit, this rejects digits from other scripts.
        return c >= '0' && c <= '9';
    }

    public static boolean isHexDigit(char c) {
        return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    public static boolean isWhitespace(char c) {
        // Adds the no-break space U+00A0, which Character.isWhitespace leaves out.
        return Character.isWhitespace(c) || c == '\u00a0';
    }

    public static boolean isDollar(char c) {
        return c == '$';
    }

    public static boolean isLineBreak(char c) {
        return c == '\n' || c == '\r';
    }

    /**
     * The characters a string literal writes with a backslash: the quotes and the backslash.
     */
    public static boolean needsEscape(char c) {
        // The same three characters that StringEscaper escapes, but without the slash.
        return c == '"' || c == '\'' || c == '\\';
    }
}
