package parser.sentence;

import app.context.ScriptContext;
import app.js.Sentence;
import app.js.parser.ParseBuffer;
import app.js.token.ChainRequest;

/**
 * parse returns -1 to reject, 0 to ask for more tokens, and 1 or 2 once the sentence is complete.
 */
public abstract class SentenceParser {
    public ParseBuffer buffer;
    public Sentence node;
    public int state = 0;
    public int line = 0;

    public abstract int parse(ScriptContext context, ChainRequest request);

    /**
     * Stamps the node with the recorded line through setLine.
     */
    public Sentence getNode() {
        if (node != null) {
            node.setLine(line);
        }
        return node;
    }

    public void setBuffer(ParseBuffer buffer) {
        this.buffer = buffer;
    }

    public void setLine(int line) {
        this.line = line;
    }
}
