/*
 * Turns a token of type 0 into an expression on the operand stack, using precedences to choose
 * between a call and a plain grouped value. The top operand's precedence against the token's tells
 * whether the token enclosed any contents. If it did, the top operator's precedence against the
 * operand below decides whether that operand is a callee. Other token types give FAILED so another
 * Operator can try, and stack shortages log and give ERROR.
 */
package parser.operator;

import java.util.Stack;

import app.js.expr.CallExpr;
import app.js.expr.Expr;
import app.util.Logger;
import parser.source.SourcePosition;
import parser.token.StackItem;
import parser.token.Token;

public class BracketOperator extends Operator {

    @Override
    public Result evaluate(ParseContext context, Token param) {
        Result result=Result.FAILED;
        if(param.getType()==0){
            result=Result.ERROR;
            Stack<StackItem> operand=context.getOperands();
            Stack<Token> operators=context.getOperators();
            SourcePosition position=context.getPosition();
            if(operand.size()>=1){
                StackItem item=operand.peek();
                // When the top outranks the token, it is the enclosed contents and is popped;
                // otherwise it is a callee with no contents.
                if(item.getPrecedence()>param.getPrecedence()){
                    operand.pop();
                    if(operand.size()>0){
                        StackItem itemLast=operand.peek();
                        if(operators.size()>0){
                            Token op=operators.peek();
                            result=Result.SUCCESS;
                            // When the operator outranks the operand below, the contents are
                            // pushed back alone at the current position; otherwise the operand
                            // below is replaced by a call on the contents.
                            if(op.getPrecedence()>itemLast.getPrecedence()){
                                operand.push(new StackItem(item.getExpr(),position));
                            }else{
                                Expr expr=itemLast.getExpr();
                                expr.getType();
                                operand.pop();
                                operand.push(new StackItem(new CallExpr(expr,item.getExpr()),position));
                            }
                        }else{
                            Logger.logError(context.getLogger(),"BracketOperator","operator is empty");
                        }
                    }else{
                        operand.push(new StackItem(item.getExpr(),position));
                        result=Result.SUCCESS;
                    }
                }else{
                    Expr expr=item.getExpr();
                    operand.pop();
                    operand.push(new StackItem(new CallExpr(expr,null),position));
                    result=Result.SUCCESS;
                }
            }else{
                Logger.logError(context.getLogger(),"BracketOperator","operand is too low");
            }
        }
        return result;
    }
}
