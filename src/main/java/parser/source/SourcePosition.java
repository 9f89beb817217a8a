/*
 * Wraps one int index. StackItem reads it through getIndex as its precedence, so an item standing
 * later compares greater.
 */
package parser.source;

/**
 * Where a token stands in its expression: the order of the token, counted from 0 at the start of
 * the expression (the bottom mark of the operator stack stands at -1).
 */
public class SourcePosition {
    public int index;

    public SourcePosition(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
