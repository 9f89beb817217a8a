/*
 * Scans a double-quoted string literal into a type 9 token. Plain runs of text are copied into the
 * LexerState buffer only when a quote or backslash is reached. state.start points just before the
 * next unflushed character, so each escape handler sets it to control what the next substring
 * picks up. The buffer is only appended here, so the state must be reset before each string.
 */
package json.parser;

import text.CharUtil;
import app.util.Logger;

public class StringParser extends TokenParser {

    @Override
    public int scan(LexerState state, String content, int pos) {
        int result = -1;
        char c = content.charAt(pos);
        switch (state.state) {
            case 0:
                if ('"' == c) {
                    state.state = 1;
                    state.start = pos;
                    result = 0;
                }
                break;
            case 1:
                if ('"' == c) {
                    state.buffer.append(content.substring(state.start + 1, pos));
                    // The closing quote is consumed, hence 1 rather than 2.
                    state.token = new Token(9, state.buffer.toString());
                    result = 1;
                } else if ('\\' == c) {
                    state.state = 2;
                    state.buffer.append(content.substring(state.start + 1, pos));
                    state.start = pos;
                    result = 0;
                } else{
                    result = 0;
                }
                break;
            case 2:
                state.state = 1;
                if (c == '\n') {
                    // A backslash before a real newline works as a line continuation: start=pos
                    // drops the newline.
                    state.start = pos;
                    result = 0;
                }else if (c == 'n') {
                    state.buffer.append('\n');
                    state.start = pos;
                    result = 0;
                }else if (c == 'r') {
                    state.buffer.append('\r');
                    state.start = pos;
                    result = 0;
                }else if (c == 't') {
                    state.buffer.append('\t');
                    state.start = pos;
                    result = 0;
                }else if (c == 'x') {
                    state.state = 3;
                    state.unicodeBuffer = "";
                    state.unicodeLength = 2;
                    result = 0;
                }else if (c == 'u') {
                    state.state = 3;
                    state.unicodeBuffer = "";
                    state.unicodeLength = 4;
                    result = 0;
                }else if (c == '"' || c == '\'' || c == '\\' || c == '/') {
                    // the escaped character alone
                    state.start = pos - 1;
                    result = 0;
                }else{
                    // unknown escape is kept verbatim, backslash included
                    state.start = pos - 2;
                    // For "a\qb" the backslash flush copies "a" and leaves start at the backslash.
                    // Moving start back one makes the closing flush copy "\qb", so the token is
                    // a\qb.
                    result = 0;
                }
                break;
            case 3:
                if (CharUtil.isHexDigit(c)) {
                    state.unicodeBuffer += c;
                    if(state.unicodeBuffer.length() == state.unicodeLength){
                        String s = String.format("%c",(char) Integer.parseInt(state.unicodeBuffer,16));
                        state.buffer.append(s);
                        state.start = pos;
                        state.state = 1;
                    }
                } else {
                    // A non-hex char drops the partial digits and is itself skipped by start=pos,
                    // even a '"', which then does not close the string.
                    Logger.error("StringTokenParser","unicode char error:"+c);
                    state.start = pos;
                    state.state = 1;
                }
                result = 0;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }
}
