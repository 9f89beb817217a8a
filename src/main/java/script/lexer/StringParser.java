package script.lexer;

import app.util.Logger;
import app.util.StringUtils;
import text.CharUtil;
import engine.LexContext;
import app.js.token.StringToken;

public class StringParser extends BaseRule {

    /**
     * 由单引号或双引号来界定一个字符串
     */
    public char quote;

    public String hexDigits = "";
    public int hexLength = 4;

    /**
     * 字符串通常分开多次截取，此处用于字符串拼接，减少字符串对象的创建
     */
    public StringBuilder buffer;

    public StringParser() {
        buffer = new StringBuilder();
    }

    /**
     * 在需要转义的字符前加反斜杠，恢复表达式字符串
     * @param str 字符串内容
     * @return 转义后的字符串
     */
    public static String escape(String str) {
        StringBuilder result = new StringBuilder();
        if(StringUtils.isNotEmpty(str)){
            int len = str.length();
            for (int i = 0; i < len; i++) {
                char chr = str.charAt(i);
                if(CharUtil.needsEscape(chr)){
                    result.append("\\");
                }
                result.append(chr);
            }
        }
        return result.toString();
    }

    /**
     * @param input   the text content
     * @param chr     current character
     * @return 解析状态
     */
    @Override
    public Status consume(LexContext context, String input, char chr) {
        Status status = Status.NEED_MORE;

        switch(state)
        {
            case 0:
                if('\'' == chr || '\"' == chr) {
                    this.quote = chr;
                    state = 1;
                    // The buffer is reused, so it is cleared at each opening quote.
                    buffer.setLength(0);
                } else {
                    status = Status.FAILED;
                }
                break;
            case 1:
                if('\\' == chr) {
                    // start always sits one before the text not yet copied, so each flush copies
                    // from start+1 up to end.
                    buffer.append(input.substring(start+1, end));
                    start = end;
                    state = 2;
                } else if(quote == chr) {
                    // Only the opening quote character closes the string. The other kind of quote
                    // is plain text.
                    status = Status.SUCCESSFUL;
                    buffer.append(input.substring(start+1, end));
                    this.token = new StringToken(buffer.toString());
                }
                break;
            case 2:
                state = 1;
                if(!CharUtil.isLineBreak(chr)){
                    //转义符特殊处理
                    int bakStart = start = end;
                    if(chr == 'n'){
                        buffer.append('\n');
                    } else if(chr == 'r'){
                        buffer.append('\r');
                    } else if(chr == 't'){
                        buffer.append('\t');
                    } else if(chr == 'x') {
                        state = 3;
                        hexDigits = "";
                        hexLength = 2;
                    } else if(chr == 'u'){
                        state = 3;
                        hexDigits = "";
                        hexLength = 4;
                    } else if(chr == '\"' || chr == '\'' || chr == '\\' || chr == '/') {
                        // A quote, backslash or slash stands for itself alone: the text goes on
                        // from this character.
                        start = end - 1;
                    } else {
                        // Any other escaped character, such as \d in a pattern, is kept together
                        // with its backslash. start moves to just before the backslash.
                        start = bakStart - 2;
                    }
                }else{
                    // A backslash before a line break ('\n', '\r' or "\r\n") joins the lines, and
                    // the break is left out of the text.
                    start = ('\r' == chr && end + 1 < input.length() && '\n' == input.charAt(end + 1)) ? end + 1 : end;
                }
                break;
            case 3:
                if(CharUtil.isHexDigit(chr)) {
                    hexDigits += chr;
                    if(hexDigits.length() == hexLength) {
                        // For example, "\x41" collects "41", which is 65, and appends 'A'.
                        String uchar = String.format("%c", (char)(Integer.parseInt(hexDigits,16)));
                        buffer.append(uchar);
                        start = end;
                        state = 1;
                    }
                } else {
                    // A non-hex character ends the escape early. The escape, its partial digits
                    // and this character are all left out of the text.
                    Logger.error("StringParser", "unicode char error:" + chr);
                    start = end;
                    state = 1;
                }
                break;
            default:
                status = Status.FAILED;
        }

        return status;
    }
}
