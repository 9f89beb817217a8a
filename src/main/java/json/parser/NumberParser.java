/*
 * Scans an integer or decimal literal one character at a time and emits a long or double token
 * when a character outside the number ends it.
 */
package json.parser;

import text.CharUtil;

public class NumberParser extends TokenParser {
    public int start;

    @Override
    public int scan(LexerState state, String content, int pos) {
        char c = content.charAt(pos);
        int result = -1;
        switch (state.state) {
            case 0:
                if (CharUtil.isDigit(c) || c == '-') {
                    start = pos;
                    state.state = 1;
                    result = 0;
                }
                break;
            case 1:
                if ('.' == c) {
                    state.state = 2;
                    result = 0;
                } else if (CharUtil.isDigit(c)) {
                    result = 0;
                } else {
                    try {
                        // Returns 2 so the terminating char is scanned again as the next token;
                        // for example "-12," gives integer -12 at the comma. A lone "-" or a value
                        // beyond the long range makes parseLong throw, leaving -1.
                        state.token = new Token(7, Long.parseLong(content.substring(start, pos)));
                        result = 2;
                    } catch (Exception e) {
                        // malformed number, result stays -1
                    }
                }
                break;
            case 2:
                if (CharUtil.isDigit(c)) {
                    result = 0;
                } else {
                    try {
                        // Only digits may follow the point, so an exponent letter ends the number:
                        // "1.5e3" yields 1.5 and leaves 'e' for the next token.
                        state.token = new Token(8, Double.parseDouble(content.substring(start, pos)));
                        result = 2;
                    } catch (Exception e) {
                        // malformed number, result stays -1
                    }
                }
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
