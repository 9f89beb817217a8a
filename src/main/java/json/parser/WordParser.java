/*
 * Scans a bare identifier that starts with a letter and continues with letters, digits or '_'.
 * true and false become boolean tokens, null becomes a valueless null token, and anything else
 * becomes a word token.
 */
package json.parser;

import text.CharUtil;

public class WordParser extends TokenParser {
    @Override
    public int scan(LexerState state, String input, int pos) {
        int result = 0;
        char c = input.charAt(pos);
        switch (state.state) {
            case 0:
                if (CharUtil.isLetter(c)) {
                    state.state = 1;
                    state.start = pos;
                } else
                    result = -1;
                break;
            case 1:
                if (!CharUtil.isLetter(c) && !CharUtil.isDigit(c) && c != '_') {
                    // The word ends only when a following character is seen: "true," maps to
                    // boolean true at the comma.
                    String word = input.substring(state.start, pos);
                    if ("false".equals(word)) {
                        state.token = new Token(6,false);
                    } else if ("true".equals(word)) {
                        state.token = new Token(6,true);
                    } else if ("null".equals(word)) {
                        state.token = new Token(10);
                    } else {
                        state.token = new Token(11, word);
                    }
                    result = 2;//current char belongs to the next token
                }
                break;
        }
        return result;
    }
}
