/*
 * Base for lexer rules that are fed one character per call. parseAt stores the cursor in end,
 * marks start while the rule is idle (state 0), and passes the character to consume, where each
 * subclass advances state and sets token. reset puts a rule back to state 0, so the next parseAt
 * begins a new token.
 */
package script.lexer;

import engine.LexContext;
import app.js.token.ChainRequest;

/**
 * 所有解析类的基类
 */
public abstract class BaseRule {

    /**
     * SUCCESSFUL_Back_One means the token ended just before the current character, which is left
     * for the next token.
     */
    public static enum Status  {
        NEED_MORE,
        FAILED,
        SUCCESSFUL_Back_One,
        SUCCESSFUL
    }

    /**
     * 标记解析的内容块起点
     */
    public int start;
    /**
     * 标记解析游标位置
     */
    public int end;
    /**
     * 解析状态
     */
    public int state;
    /**
     * 解析结果Token
     */
    public ChainRequest token;

    public BaseRule() {
        reset();
    }

    public void reset() {
        start = -1;
        state = 0;
    }

    public final Status parseAt(LexContext context, String input, int index) {
        end = index;
        if(state == 0) {
            start = end;
        }
        char chr = input.charAt(end);
        return consume(context,input,chr);
    }

    /**
     * 规约解析一个Token
     * @return 解析状态
     */
    public abstract Status consume(LexContext context, String input, char chr);

    /**
     * 获取解析内容，在consume返回SUCCESSFUL或SUCCESSFUL_Back_One后有效
     * @return Token对象
     */
    public final ChainRequest getToken() { return token; }
}
