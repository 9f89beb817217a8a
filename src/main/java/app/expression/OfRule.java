/*
 * Handles the of token by replacing BinaryOperator's evaluate. It keeps the type and position
 * checks but skips kind dispatch, and instead requires the left operand to be a VAR. So x of list
 * pushes an OfExpr with the context position, while 1 of list returns ERROR with both operands
 * gone from the stack.
 */
package app.expression;

import app.js.expr.Expr;
import parser.token.StackItem;
import parser.token.Token;
import expr.OfExpr;
import java.util.Stack;
import parser.operator.Operator.Result;
import parser.operator.ParseContext;

/**
 * Builds an OfExpr from a VAR left operand and any right operand. Nothing is folded.
 */
public class OfRule extends BinaryOperator {

    @Override
    public Result evaluate(ParseContext ctx, Token token) {
        Result result = Result.FAILED;
        if (orderIndex() == token.getType()) {
            result = Result.ERROR;
            Stack<StackItem> stack = ctx.getOperands();
            if (stack.size() >= 2) {
                // The right operand is on top. After both pops, an ERROR return leaves neither
                // operand on the stack.
                StackItem b = stack.pop();
                StackItem a = stack.pop();

                int tokenPos = token.getPrecedence();
                // the operator token must lie between its two operands
                if (tokenPos > a.getPrecedence() && tokenPos < b.getPrecedence()) {
                    Expr exa = a.getExpr();
                    Expr exb = b.getExpr();
                    Expr.ExprType typeA = exa.getType();
                    exb.getType();
                    // Only the left kind is checked; the right side may be any expression.
                    if (typeA == Expr.ExprType.VAR) {
                        ctx.getOperands().push(new StackItem(
                                new OfExpr(exa, exb), ctx.getPosition()));
                        result = Result.SUCCESS;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int orderIndex() {
        // evaluate only handles tokens of this type.
        return 40;
    }

}
