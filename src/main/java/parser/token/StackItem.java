/*
 * Pairs a parsed expression with its SourcePosition. getPrecedence returns that position's index,
 * so comparing two items' precedence compares where they stand: an item at index 3 ranks above one
 * at index 1.
 */
package parser.token;

import app.js.expr.Expr;
import parser.source.SourcePosition;

/**
 * An operand on the operand stack: its expression and where it stands (see Token).
 */
public class StackItem {
    public Expr expr;
    public SourcePosition position;

    public StackItem(Expr expr, SourcePosition position) {
        this.expr = expr;
        this.position = position;
    }

    public Expr getExpr() {
        return expr;
    }

    public int getPrecedence() {
        return position.getIndex();
    }
}
