/*
 * Builds a JSArray from a token stream one token at a time: scalar tokens are pushed directly,
 * while '{' or '[' hands the following tokens to a pooled child parser until that child reports
 * completion. step returns 0 to ask for more tokens, 1 once the closing ']' is consumed, and -1 on
 * error.
 */
package json.parser;

import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import app.context.ScriptContext;

public class ArrayParser extends ValueParser {
    public ValueParser child = null;

    @Override
    public void init() {
        this.value = new JSArray<>(null);
    }

    @Override
    public void reset() {
        super.reset();
        this.child = null;
    }

    /*
        0 initial
        1 value parsed
        2 parsing nested value
     */
    @Override
    public int step(ScriptContext rs, Token token) {
        int tokenType = token.getType();
        int result = 0;
        switch (this.state) {
            // initial
            case 0:
                if (tokenType == 3) { // "]"
                    result = 1;
                } else if (tokenType >= 6) { // boolean, integer, float, string, null, word
                    this.state = 1;
                    ((JSArray) this.value).setRSContext(rs);
                    ((JSArray) this.value).push(token.getValue());
                } else {
                    // acquire yields null for anything but '{' or '[', so a stray '}', ',' or ':'
                    // here shows up as -1 on the next step.
                    this.child = ValueParser.acquire(tokenType);
                    this.state = 2;
                }
                break;
            case 1:
                if (tokenType == 4) { // ","
                    // Going back to state 0, which accepts ']', lets [1,] complete.
                    this.state = 0;
                } else if (token.getType() == 3) { // "]"
                    result = 1;
                } else {
                    result = -1;
                }
                break;
            case 2:
                if (this.child != null) {
                    // The child's 0 or -1 is passed straight up; only its 1 is turned into a push
                    // and a 0 here.
                    result = this.child.step(rs, token);
                    if (result == 1) {
                        ((JSArray) this.value).push(this.child.getValue());
                        ValueParser.release(this.child);
                        this.child = null;
                        this.state = 1;
                        result = 0;
                    }
                } else
                    result = -1;
                break;
            default:
                result = -1;
        }
        return result;
    }
}
