/*
 * A plain holder pairing an operator id with a SourcePosition; both fields are public and mutable,
 * so the getters return whatever a caller last stored.
 */
package parser.token;

import parser.source.SourcePosition;

/**
 * An operator waiting on the operator stack: its symbol id (46 stands for a '-' that starts an
 * operand) and where it stands. getPrecedence is that place, which the operators compare with
 * their operands' places to check the source order.
 */
public class Token {
    public int type;
    public SourcePosition position;

    public Token(int type, SourcePosition position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPrecedence() {
        // Throws NullPointerException if position was null when built or was set to null later.
        return position.getIndex();
    }
}
