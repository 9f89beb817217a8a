/*
 * Turns one punctuation char into its token, types 0 to 5 in the order { } [ ] , :, and returns 1
 * at once because each token is a single character.
 */
package json.parser;

public class SymbolParser extends TokenParser {
    @Override
    public int scan(LexerState state, String input, int pos) {
        int result = -1;
        char c = input.charAt(pos);
        switch (c) {
            case '{':
                state.token = new Token(0);
                result = 1;
                break;
            case '}':
                state.token = new Token(1);
                result = 1;
                break;
            case '[':
                state.token = new Token(2);
                result = 1;
                break;
            case ']':
                state.token = new Token(3);
                result = 1;
                break;
            case ',':
                state.token = new Token(4);
                result = 1;
                break;
            case ':':
                state.token = new Token(5);
                result = 1;
                break;
            // Any other char returns -1 without touching the LexerState.
            default:
                break;
        }
        return result;
    }
}
