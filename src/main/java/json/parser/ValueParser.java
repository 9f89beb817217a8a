/*
 * Base for the container parsers, with pools that recycle ObjectParser and ArrayParser instances.
 * acquire takes one matching a '{' (0) or '[' (2) token type, or returns null for any other type,
 * and gives it a fresh value through init. release resets the parser and returns it to its pool.
 */
package json.parser;

import java.util.concurrent.ConcurrentLinkedQueue;
import app.context.ScriptContext;

public abstract class ValueParser {
    public int state;
    public Object value;
    public static ConcurrentLinkedQueue<ObjectParser> objectPool = new ConcurrentLinkedQueue<>();
    /**
     * Concurrent queues let threads share the pools; each parser instance still carries its own
     * mutable state.
     */
    public static ConcurrentLinkedQueue<ArrayParser> arrayPool = new ConcurrentLinkedQueue<>();

    public static void release(ValueParser parser) {
        if (parser != null) {
            parser.reset();
            if (parser instanceof ArrayParser)
                arrayPool.add((ArrayParser) parser);
            else
                objectPool.add((ObjectParser) parser);
        }
    }

    public static ValueParser acquire(int type) {
        ValueParser vp = null;
        if (type == 0) { // "{"
            vp = objectPool.poll();
            if (vp == null)
                vp = new ObjectParser();
        } else if (type == 2) { // "["
            vp = arrayPool.poll();
            if (vp == null)
                vp = new ArrayParser();
        }
        if (vp != null)
            vp.init();
        return vp;
    }

    public abstract void init();

    public void reset() {
        this.value = null;
        this.state = 0;
    }

    public abstract int step(ScriptContext rs, Token token);

    public Object getValue() {
        return this.value;
    }
}
