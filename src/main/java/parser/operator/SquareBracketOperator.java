/*
 * Handles a token of type 2 by building either an array literal or an index expression on the
 * operand stack, using precedences the same way as BracketOperator. Unlike that class, an empty
 * operand stack is not an error: it yields an empty array literal.
 */
package parser.operator;

import java.util.Stack;

import app.js.expr.IndexExpr;
import app.js.expr.JsonArrayExpr;
import app.util.Logger;
import parser.token.StackItem;
import parser.token.Token;

public class SquareBracketOperator extends Operator {

    @Override
    public Result evaluate(ParseContext context, Token param) {
        Result result=Result.FAILED;
        if(2==param.getType()){
            result=Result.ERROR;
            Stack<StackItem> operand=context.getOperands();
            Stack<Token> operators=context.getOperators();
            if(operand.size()>=1){
                StackItem item=operand.peek();
                // When the top does not outrank the token, it is not contents, so it stays and an
                // empty array literal is pushed above it.
                if(item.getPrecedence()>param.getPrecedence()){
                    operand.pop();
                    if(operand.size()>0){
                        StackItem itemLast=operand.peek();
                        if(operators.size()>0){
                            Token op=operators.peek();
                            // When the operator outranks the operand below, the contents form an
                            // array literal; otherwise the operand below is replaced by an index
                            // expression with the contents as the index.
                            if(op.getPrecedence()>itemLast.getPrecedence()){
                                operand.push(new StackItem(new JsonArrayExpr(item.getExpr()),context.getPosition()));
                                result=Result.SUCCESS;
                            }else{
                                operand.pop();
                                operand.push(new StackItem(new IndexExpr(itemLast.getExpr(),item.getExpr()),context.getPosition()));
                                result=Result.SUCCESS;
                            }
                        }else{
                            Logger.logError(context.getLogger(),"SquareBracketOperator","operator is empty");
                        }
                    }else{
                        operand.push(new StackItem(new JsonArrayExpr(item.getExpr()),context.getPosition()));
                        result=Result.SUCCESS;
                    }
                }else{
                    operand.push(new StackItem(new JsonArrayExpr(null),context.getPosition()));
                    result=Result.SUCCESS;
                }
            }else{
                operand.push(new StackItem(new JsonArrayExpr(null),context.getPosition()));
                result=Result.SUCCESS;
            }
        }
        return result;
    }
}
