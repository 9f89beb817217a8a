package parser.operator;

import parser.token.Token;

public abstract class Operator {
    // Applies this operator for the given token to the parse stacks; FAILED when the token is not handled here.
    public abstract Operator.Result evaluate(ParseContext context, Token param);
    /**
     * FAILED: token not handled here; ERROR: handled but stacks unfit; SUCCESS: applied.
     */
    public enum Result{
        FAILED,
        ERROR,
        SUCCESS;
    }
}
