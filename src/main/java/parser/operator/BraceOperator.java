/*
 * Turns a '{' token into an object-literal node on the operand stack, and may take the top operand
 * as its contents. It compares the top item's stored position index with the token's precedence.
 * Nothing is read from or pushed to any other stack.
 */
package parser.operator;

import java.util.Stack;

import app.js.expr.JsonObjectExpr;
import parser.source.SourcePosition;
import parser.token.StackItem;
import parser.token.Token;

/**
 * Handles token type 4 only, and never reports ERROR: every path with that type pushes a
 * JsonObjectExpr.
 */
public class BraceOperator extends Operator {
    @Override
    public Operator.Result evaluate(ParseContext context, Token param) {
        // FAILED is returned only when the token has some other type.
        Operator.Result result= Operator.Result.FAILED;
        if(4==param.getType()){
            Stack<StackItem> operand=context.getOperands();
            SourcePosition position=context.getPosition();
            // An empty stack and a top that does not qualify both give an empty object. In the
            // second case the top operand stays in place below the new node.
            if(operand.size()>=1){
                StackItem item=operand.peek();
                // A top operand with higher precedence than the token is taken as the contents;
                // otherwise the braces are empty.
                if(item.getPrecedence()>param.getPrecedence()){
                    operand.pop();
                    // Example: a top item at index 3 against token precedence 1 gives 3 > 1, so
                    // the item is popped and wrapped. The new item takes the context's current
                    // position, not the popped one's.
                    operand.push(new StackItem(new JsonObjectExpr(item.getExpr()),position));
                    result=Operator.Result.SUCCESS;
                }else{
                    // Example: a top item at index 0 against precedence 1 is left alone, and an
                    // empty object goes on top of it.
                    operand.push(new StackItem(new JsonObjectExpr(null),position));
                    result=Operator.Result.SUCCESS;
                }
            }else{
                operand.push(new StackItem(new JsonObjectExpr(null),position));
                result=Operator.Result.SUCCESS;
            }
        }
        return result;
    }
}
