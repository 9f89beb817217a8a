/*
 * Base class of every script statement. type indexes KEYWORDS to name the statement kind. Each
 * execute records the current line as the context counter, returns -5 when the run is cancelled,
 * and otherwise calls ScriptContext.awaitUnpaused before returning 1, so every subclass that calls
 * super.execute gets this gate first. describeResult turns the shared integer result codes into
 * readable text.
 */
package app.js;

import app.context.ScriptContext;

// 这里定义每一行脚本的类型
public abstract class Sentence {

    /**
     * The position in this array is the statement type. For example, 2 is "if", 7 is "function"
     * and 10 is "var", so type values must stay in step with this order.
     */
    public static final String[] KEYWORDS = { // 脚本语句中的关键字
            "break",
            "continue",
            "if",
            "elseif",
            "else",
            "for",
            "while",
            "function",
            "import",
            "return",
            "var",
            "expr",
            "block",
            "switch",
            "case",
            "do-while",
            "default",
            "try",
            "catch",
            "finally"
    };

    public int type = 0; // 语句类型
    public int line = 0;// 语句在源代码中的行号
    public Sentence parent; // 所属的父语句，顶级脚本语句的父语句为null

    /**
     * 执行语句
     *
     * @param context 脚本上下文
     *
     * @return 1表示继续，-5表示强制退出
     */
    public int execute(ScriptContext context) {
        // The counter is set before the cancel check, so it still records this line when the
        // script is forced to exit.
        context.setCounter(line);
        // Cancellation is checked before the pause wait, so a cancelled script returns -5 without
        // waiting.
        if (context.isCancelled()) {
            // 强制退出
            return -5;
        }
        ScriptContext.awaitUnpaused();
        return 1;
    }

    public int getType() {
        return type;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setParent(Sentence parent) {
        this.parent = parent;
    }

    /**
     * Codes not listed here, such as 0, give an empty string.
     */
    public static String describeResult(int result) {
        String status;
        switch (result) {
            case -8:
                status = "脚本运行异常";
                break;
            case -7:
                status = "脚本不存在";
                break;
            case -6:
                status = "函数不存在";
                break;
            case -5:
                status = "强制退出";
                break;
            case -4:
                status = "continue";
                break;
            case -3:
                status = "break";
                break;
            case -2:
                status = "return";
                break;
            case -1:
                status = "失败";
                break;
            case 1:
                status = "成功";
                break;
            default:
                status = "";
        }
        return status;
    }

}
