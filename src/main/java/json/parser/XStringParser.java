package json.parser;

import text.CharUtil;
import app.util.Logger;

public class XStringParser extends TokenParser {

    @Override
    public int scan(LexerState state, String content, int pos) {
        int result = -1;
        char c = content.charAt(pos);
        switch (state.state) {
            case 0:
                if ('\\' == c) {
                    state.state = 1;
                    result = 0;
                }
                break;
            case 1:
                if ('"' == c) {
                    state.state = 2;
                    state.start = pos;
                    result = 0;
                } else {
                    result = -1;
                }
                break;
            case 2:
                if ('\\' == c) {
                    state.state = 3;
                    state.buffer.append(content.substring(state.start + 1, pos));
                    state.start = pos;
                    result = 0;
                }else if ('"' == c) {
                    state.buffer.append(content.substring(state.start + 1, pos));
                    state.token = new Token(9, state.buffer.toString());
                    result = 1;
                }else{
                    //ordinary char, keep scanning
                    result = 0;
                }
                break;
            case 3:
                state.state = 2;
                // The checks below are separate ifs, but the chars differ, so at most one applies
                // before the quote test; 'x' and 'u' leave start at the backslash until the hex
                // digits complete.
                if (c == '\n') {
                    state.start = pos;
                }
                if (c == 'n') {
                    state.buffer.append('\n');
                    state.start = pos;
                }
                if (c == 'r') {
                    state.buffer.append('\r');
                    state.start = pos;
                }
                if (c == 't') {
                    state.buffer.append('\t');
                    state.start = pos;
                }
                if (c == 'x') {
                    state.state = 4;
                    state.unicodeBuffer = "";
                    state.unicodeLength = 2;
                }
                if (c == 'u') {
                    state.state = 4;
                    state.unicodeBuffer = "";
                    state.unicodeLength = 4;
                }
                if ('"' == c) {
                    // escaped quote closes the string; text before the backslash is already buffered
                    state.token = new Token(9, state.buffer.toString());
                    // For \"a\" the backslash at index 3 flushes "a", and the quote at index 4
                    // ends the scan with token "a".
                    result = 1;
                }else{
                    if (c == '\'' || c == '\\' || c == '/') {
                        // the escaped character alone
                        state.start = pos - 1;
                    } else if (c != '\n' && c != 'n' && c != 'r' && c != 't' && c != 'x' && c != 'u') {
                        // unknown escape is kept verbatim, backslash included
                        state.start = pos - 2;
                    }
                    result = 0;
                }
                break;
            case 4:
                if (CharUtil.isHexDigit(c)) {
                    state.unicodeBuffer += c;
                    if(state.unicodeBuffer.length() == state.unicodeLength){
                        // As in StringParser, two or four hex digits become one UTF-16 code unit;
                        // start=pos then skips past the last digit.
                        String s = String.format("%c",(char) Integer.parseInt(state.unicodeBuffer,16));
                        state.buffer.append(s);
                        state.start = pos;
                        state.state = 2;
                    }
                } else {
                    // A non-hex char drops the partial digits and is itself skipped, even a quote.
                    Logger.error("XStringTokenParser","unicode char error:"+c);
                    state.start = pos;
                    state.state = 2;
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
