/*
 * Reads operators, punctuation, comments and regular expression literals. The position of the
 * first character in the symbol string is its base id. Positions 0 to 13 finish at once, and the
 * others wait for a second character that may form a compound. A '/' right after a '=', '(' or ','
 * symbol token starts a regex instead of a division. Comments finish with a null token. States: 1
 * after a combinable character, 2 line comment, 3 block comment, 4 regex body, 5 regex flags, 6
 * after "!=" or "==".
 */
package script.lexer;

import app.util.Logger;
import engine.LexContext;
import app.js.token.ChainRequest;
import app.js.token.RegexToken;
import app.js.token.SymbolToken;

/**
 * 无论是运算符还是分隔符都是一些不包含字符、数字、下划线之类可打印字符的标识，统一用符号解析。
 */
public class SymbolParser extends BaseRule {

    /**
     * Index into the symbol string; for example '+' is 18, '/' is 15 and '=' is 22.
     */
    public int symbolIndex;
    /**
     * Holds 14 ('!') or 22 ('=') while state 6 checks for a third '='.
     */
    public int pendingOp;   //!或=等待组合，状态切换到6，用作暂存
    public char lastChar;
    public String regexBody = "";
    public String regexFlags = "";
    /**
     * True when the previous regex character was an unescaped backslash.
     */
    public boolean escaped = false;

    @Override
    public Status consume(LexContext context, String input, char chr) {
        Status status = Status.NEED_MORE;

        switch(state)
        {
            case 0:
                int index = "()[]{}.@?:,~^;!/*%+-><=&|".indexOf(chr);
                if(index >= 0){
                    symbolIndex = index;
                    //单字符符号直接完成
                    if(symbolIndex <= 13) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(symbolIndex);
                        break;
                    }else {
                       state = 1;
                    }
                } else {
                    status = Status.FAILED;
                }
                break;
            case 1:
                // An '=' after positions 14 to 22 adds 11 to the id, so "+=" is 18+11 = 29 and
                // "<=" is 21+11 = 32. '!' and '=' wait in state 6 instead.
                if('=' == chr && symbolIndex>=14 && symbolIndex<=22) {
                    if (symbolIndex == 14 || symbolIndex == 22){
                        pendingOp = symbolIndex;
                        state = 6;
                        break;
                    }
                    status = Status.SUCCESSFUL;
                    token = new SymbolToken(symbolIndex + 11);
                } else if('+' == chr){  //自增操作
                    if (symbolIndex == 18) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(38);
                    }
                } else if('-' == chr){  //自减操作
                    if (symbolIndex == 19) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(39);
                    }
                } else if('&' == chr){  //逻辑与操作
                    if (symbolIndex == 23) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(34);
                    }
                } else if('|' == chr){  //逻辑或操作
                    if (symbolIndex == 24) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(35);
                    }
                } else if('<' == chr){  //左移位
                    if (symbolIndex == 21) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(37);
                    }
                }else if('>' == chr){  //右移位或闭包
                    if (symbolIndex == 20) {
                        status = Status.SUCCESSFUL;
                        token = new SymbolToken(36);
                    } else if(symbolIndex == 22) {
                        // "=>" is rejected with a logged error.
                        Logger.logError(context.logger, "SymbolParser", "不支持lambda");
                        status = Status.FAILED;
                        break;
                    }
                } else if('/' == chr && symbolIndex == 15) { //注释
                    state = 2;
                } else if('*' == chr && symbolIndex == 15) { //注释
                    state = 3;
                } else if('.' == chr && symbolIndex == 6) { //扩展运算符
                    Logger.logError(context.logger, "SymbolParser", "不支持扩展运算符...");
                    status = Status.FAILED;
                    break;
                }

                // Reached when no compound was formed; the breaks above skip it. The regex test
                // reads the previous token from context.token. Otherwise the single symbol is
                // returned, and the current character is left for the next token.
                if(status != Status.SUCCESSFUL && state != 2 && state != 3) {
                    //正则表达式解析：前一个token为"="、"("或","
                    if(symbolIndex == 15 && context.token.getTokenType() == ChainRequest.TokenType.SYMBOL
                            && (((SymbolToken)context.token).getSymbolId() == 22
                            || ((SymbolToken)context.token).getSymbolId() == 0
                            || ((SymbolToken)context.token).getSymbolId() == 10)) {
                        Logger.info("SymbolParser", "开始解析reg");
                        state = 4;
                        // The character after '/' is the first body character; a backslash there
                        // escapes the next one.
                        regexBody = "" + chr;
                        escaped = '\\' == chr;
                    } else {
                        status = Status.SUCCESSFUL_Back_One;
                        token = new SymbolToken(symbolIndex);
                    }
                }
                break;
            case 4:
                // An escaped '/' stays in the body instead of closing it, and a line break inside
                // the body fails.
                if('\\' == chr && !escaped){
                    escaped = true;
                    regexBody += chr;
                } else if('\r' == chr || '\n' == chr) {
                    Logger.error("SymbolParser", "解析正则表达式失败:" + regexBody);
                    status = Status.FAILED;
                } else {
                    if(escaped){
                        escaped = false;
                        regexBody += chr;
                    } else if('/' == chr){
                        Logger.info("SymbolParser", "正则表达式继续解析flags:" + regexBody);
                        state = 5;
                        regexFlags = "";
                    }else {
                        regexBody += chr;
                    }
                }
                break;
            case 5:
                // Each of g, i, m, s, u may appear once. The first other character ends the
                // literal: "/a+/gi," gives body "a+" and flags "gi".
                if('g' == chr || 'i' == chr || 'm' == chr || 's' == chr || 'u' == chr){
                    if(regexFlags.indexOf(chr) < 0) {
                        regexFlags += chr;
                    } else {
                        Logger.error("SymbolParser", "正则表达式解析flag失败，重复:" + chr);
                        status = Status.FAILED;
                    }
                } else {
                    Logger.info("SymbolParser", "完成解析正则表达式flag：" + regexFlags);
                    status = Status.SUCCESSFUL_Back_One;
                    this.token = new RegexToken(regexBody, regexFlags);
                }
                break;
            case 2: //解析注释
                // The line comment ends before the '\n', which goes back to the caller.
                if('\n' == chr) {
                    status = Status.SUCCESSFUL_Back_One;
                    token = null;
                }
                break;
            case 3:
                // The '*' of the opening "/*" cannot close it: "/*/" is still open.
                if('/' == chr && lastChar == '*' && end > start + 2){
                    status = Status.SUCCESSFUL;
                    token = null;
                }
                break;
            case 6:
                // A third '=' is consumed; without it the next character is stepped back. Either
                // way the id comes from pendingOp: 14 leads to 25 and 22 to 33.
                if(chr == '=') {
                    if(pendingOp == 14) {
                        token = new SymbolToken(25);
                    }else if(pendingOp == 22) {
                        token = new SymbolToken(33);
                    }
                    status = Status.SUCCESSFUL;
                }else {
                    status = Status.SUCCESSFUL_Back_One;
                    token = new SymbolToken(pendingOp + 11);
                }

                break;
            default:
                status = Status.FAILED;
        }

        lastChar = chr;

        return status;
    }
}
