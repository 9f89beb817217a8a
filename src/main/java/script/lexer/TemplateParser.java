/*
 * Splits a backtick template into text pieces and ${name} expressions, collected in order on a
 * TemplateToken that is created at the opening backtick. start is kept one before the next text
 * piece, so each addText takes input.substring(start+1, end). A '$' without a "{" and a letter or
 * '_' after it stays in the text. Example: "`a${x}`" adds "a", then the expression "x", then "".
 */
package script.lexer;

import text.CharUtil;
import engine.LexContext;
import app.js.token.TemplateToken;

public class TemplateParser extends BaseRule {

    @Override
    public Status consume(LexContext context, String input, char chr) {

        Status status = Status.NEED_MORE;
        switch(state)
        {
            case 0:
                if('`' == chr){
                    state = 1;
                    token = new TemplateToken();
                } else {
                    status = Status.FAILED;
                }
                break;
            case 1:
                if('`' == chr){
                    ((TemplateToken)token).addText(input.substring(start+1,end));
                    status = Status.SUCCESSFUL;
                } else if('$' == chr){
                    ((TemplateToken)token).addText(input.substring(start+1,end));
                    state = 2;
                    // start is set one before the '$', so if no expression follows, the next text
                    // piece begins with the '$'.
                    start = end - 1;
                }
                break;
            case 2:
                if('{' == chr) {
                    state = 3;
                } else if('`' == chr) {
                    // A '$' just before the closing backtick ends the text.
                    ((TemplateToken)token).addText(input.substring(start+1,end));
                    status = Status.SUCCESSFUL;
                } else {
                    state = 1;
                }
                break;
            case 3:
                if(CharUtil.isLetter(chr) || '_' == chr) {
                    state = 4;
                }else{
                    // A "${" not followed by a letter or '_' is kept as literal text.
                    state = 1;
                }

                break;
            case 4:
                if('}' == chr) {
                    // expression text between "${" and "}"
                    ((TemplateToken)token).addExpression(input.substring(start+3, end));
                    state = 1;
                    start = end;
                }
                break;
            default:
                status = Status.FAILED;
        }

        return status;
    }
}
