package app.compiler;

import app.context.ScriptContext;
import app.js.token.ChainRequest;
import app.js.token.KeywordToken;
import app.js.token.SymbolToken;
import app.util.Logger;
import engine.LexContext;
import script.lexer.BaseRule;
import script.lexer.KeywordParser;
import script.lexer.NumberParser;
import script.lexer.StringParser;
import script.lexer.SymbolParser;
import script.lexer.TemplateParser;
import text.CharUtil;

/**
 * Cuts script text into tokens. Between tokens, white space is skipped and each rule is offered
 * the next character; the first rule that does not fail reads the token to its end. Each token
 * carries the line it starts on and is handed to the listener; an else directly followed by an
 * if is handed on as one "else if" token (keyword 4).
 */
public class JsCompiler {

    public interface Listener {
        /**
         * Called with every token, in order.
         */
        void onToken(ScriptContext context, ChainRequest token);

        /**
         * Called once at the end; success is false when the text could not be cut into tokens.
         */
        void onFinish(ScriptContext context, boolean success);

        void dispose();
    }

    public BaseRule[] rules = {new SymbolParser(), new StringParser(), new TemplateParser(),
            new NumberParser(), new KeywordParser()};
    public Listener listener;
    public LexContext lexContext = new LexContext();
    /**
     * An else waiting to see whether an if follows.
     */
    public ChainRequest pendingElse;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        for (BaseRule rule : rules) {
            rule.reset();
        }
        pendingElse = null;
        lexContext.token = null;
    }

    public void compile(ScriptContext context, String code) {
        reset();
        lexContext.logger = context;
        // Lets a regex open the script; any symbol other than '=', '(' and ',' would do.
        lexContext.token = new SymbolToken(13);
        // A line break ends a line comment on the last line.
        String input = code + "\n";
        boolean success = true;
        BaseRule holder = null;
        int line = 1;
        int counted = 0;
        for (int i = 0; i < input.length(); i++) {
            BaseRule.Status status = BaseRule.Status.FAILED;
            if (holder == null) {
                if (CharUtil.isWhitespace(input.charAt(i))) {
                    continue;
                }
                for (BaseRule rule : rules) {
                    rule.reset();
                    status = rule.parseAt(lexContext, input, i);
                    if (status != BaseRule.Status.FAILED) {
                        holder = rule;
                        break;
                    }
                }
            } else {
                status = holder.parseAt(lexContext, input, i);
            }
            if (status == BaseRule.Status.FAILED) {
                Logger.logError(context, "JsCompiler", "第" + lineOf(input, i, line, counted) + "行无法识别:"
                        + input.substring(holder == null ? i : holder.start, i + 1));
                success = false;
                break;
            }
            if (status == BaseRule.Status.SUCCESSFUL || status == BaseRule.Status.SUCCESSFUL_Back_One) {
                ChainRequest token = holder.getToken();
                // The token's line: the line breaks before its first character are counted.
                line = lineOf(input, holder.start, line, counted);
                counted = holder.start;
                holder = null;
                if (status == BaseRule.Status.SUCCESSFUL_Back_One) {
                    i--;
                }
                // null is a comment
                if (token != null) {
                    token.setLine(line);
                    emit(context, token);
                }
            }
        }
        if (success && holder != null) {
            Logger.logError(context, "JsCompiler", "第" + lineOf(input, holder.start, line, counted) + "行未结束:"
                    + input.substring(holder.start).trim());
            success = false;
        }
        if (pendingElse != null) {
            hand(context, pendingElse);
            pendingElse = null;
        }
        listener.onFinish(context, success);
    }

    public static int lineOf(String input, int index, int line, int counted) {
        for (int i = counted; i < index; i++) {
            if (input.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    public void emit(ScriptContext context, ChainRequest token) {
        boolean isElse = isKeyword(token, 3);
        if (pendingElse != null) {
            if (isKeyword(token, 2)) {
                KeywordToken elseIf = new KeywordToken(4);
                elseIf.setText("else if");
                elseIf.setLine(pendingElse.getLine());
                pendingElse = null;
                hand(context, elseIf);
                return;
            }
            hand(context, pendingElse);
            pendingElse = null;
        }
        if (isElse) {
            pendingElse = token;
        } else {
            hand(context, token);
        }
    }

    public void hand(ScriptContext context, ChainRequest token) {
        lexContext.token = token;
        listener.onToken(context, token);
    }

    public static boolean isKeyword(ChainRequest token, int id) {
        return token.getTokenType() == ChainRequest.TokenType.KEYWORD && ((KeywordToken) token).getKeywordId() == id;
    }
}
