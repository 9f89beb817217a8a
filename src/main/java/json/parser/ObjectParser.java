/*
 * Builds a JSObject from tokens as a state machine: a string key, then ':', then either a scalar
 * stored under that key or a nested '{' or '[' value handed to a pooled child parser. After each
 * value it expects ',' or '}'. step returns 0 for more input, 1 when the object closes and -1 on
 * error. Every -1, including one passed up from a child, is logged with the offending token and
 * the current state.
 */
package json.parser;

import com.draroro.sar.robot.jsengine.var.object.json.JSObject;
import app.context.ScriptContext;
import app.util.Logger;

public class ObjectParser extends ValueParser {
    public String key;
    public ValueParser currentValue = null;

    @Override
    public void init() {
        this.value = new JSObject();
    }

    @Override
    public void reset() {
        super.reset();
        this.currentValue = null;
    }

    @Override
    public int step(ScriptContext rs, Token token) {
        int tokenType = token.getType();
        int result = 0;
        switch (this.state) {
            //0 initial
            case 0:
                // Only string tokens are accepted as keys, so bare words are rejected here.
                if (tokenType == 9) { // string key
                    this.state = 1;
                    this.key = (String) token.getValue();
                    ((JSObject) this.value).setRSContext(rs);
                } else if (tokenType == 1) { // "}"
                    result = 1;
                } else
                    result = -1;
                break;
            //1 key parsed, expecting ":"
            case 1:
                if (tokenType == 5) { // ":"
                    this.state = 2;
                } else
                    result = -1;
                break;
            //2 values
            case 2:
                if (tokenType >= 6) { // boolean, integer, float, string, null, word
                    this.state = 3;
                    ((JSObject) value).put(this.key, token.getValue());
                } else {
                    // The key stays in this.key while the child runs, because the child is a
                    // separate parser instance; a token other than '{' or '[' gives a null child
                    // and -1 on the next step.
                    this.currentValue = ValueParser.acquire(tokenType);
                    this.state = 4;
                }
                break;
            case 3:
                if (tokenType == 4) { // ","
                    // Going back to state 0, which accepts '}', lets a trailing comma such as
                    // {"a":1,} complete.
                    this.state = 0;
                } else if (token.getType() == 1) { // "}"
                    result = 1;
                } else {
                    result = -1;
                }
                break;
            case 4:
                if (this.currentValue != null) {
                    result = this.currentValue.step(rs, token);
                    if (result == 1) {
                        ((JSObject) value).put(this.key, this.currentValue.getValue());
                        ValueParser.release(this.currentValue);
                        this.currentValue = null;
                        result = 0;
                        this.state = 3;
                    }
                } else
                    result = -1;
                break;
            default:
                result = -1;
        }
        if (result == -1) {
            Logger.error("ObjectParser", "parse object failed:" + token + " state:" + this.state);
        }
        return result;
    }
}
