/*
 * Completes either a conditional or a paired expression when a token of type 9 arrives, depending
 * on the type of the operator on top of the operator stack. With a type 8 operator, that operator
 * is popped and three operands become condition, first branch and second branch. With type 4 or
 * 10, two operands are joined into a ColonExpr and the operator stays on its stack. Too few stack
 * entries, a wrong operator type or a bad precedence order log an error and give ERROR.
 */
package parser.operator;

import java.util.Stack;

import app.js.expr.BooleanExpr;
import app.js.expr.ColonExpr;
import app.js.expr.Expr;
import app.js.expr.TernaryExpression;
import app.util.Logger;
import parser.token.StackItem;
import parser.token.Token;

public class ColonOperator extends Operator {

    @Override
    public Result evaluate(ParseContext context, Token param) {
        Result result=Result.FAILED;
        if(9==param.getType()){
            result=Result.ERROR;
            Stack<StackItem> operand=context.getOperands();
            Stack<Token> operators=context.getOperators();
            if(operators.size()>=2){
                Token tp=operators.peek();
                if(tp.getType()==8){
                    operators.pop();
                    if(operand.size()>=3){
                        // item0 is the newest operand, so it is the second branch and item2 is the
                        // condition.
                        StackItem item0=operand.pop();
                        StackItem item1=operand.pop();
                        StackItem item2=operand.pop();
                        int pp=param.getPrecedence();
                        int qp=tp.getPrecedence();
                        int pp2=item2.getPrecedence();
                        int pp1=item1.getPrecedence();
                        int pp0=item0.getPrecedence();
                        // Precedences must rise strictly from condition to question token to first
                        // branch to this token to second branch; for example 1, 2, 3, 4, 5 passes,
                        // while any two equal neighbours fail.
                        if(qp>pp2&&qp<pp1&&pp>pp1&&pp<pp0){
                            Expr expr=item2.getExpr();
                            switch (expr.getType()) {
                                case BOOLEAN:
                                    // A boolean condition is folded now: the chosen branch's own
                                    // StackItem is pushed back, keeping its original position and
                                    // precedence, and the other branch is dropped.
                                    boolean flag=((BooleanExpr)expr).evaluate(context.getLogger());
                                    if(flag){
                                        operand.push(item1);
                                    }else{
                                        operand.push(item0);
                                    }
                                    break;
                                default:
                                    operand.push(new StackItem(new TernaryExpression(expr,item1.getExpr(),item0.getExpr()),context.getPosition()));
                                    break;
                            }
                            result=Result.SUCCESS;
                        }else{
                            Logger.logError(context.getLogger(),"ColonOperator","order is invalidate");
                        }
                    }else{
                        Logger.logError(context.getLogger(),"ColonOperator","operand is too low");
                    }
                }else if(tp.getType()==4||tp.getType()==10){
                    if(operand.size()>=2){
                        StackItem item0=operand.pop();
                        StackItem item1=operand.pop();
                        operand.push(new StackItem(new ColonExpr(item1.getExpr(),item0.getExpr()),context.getPosition()));
                        result=Result.SUCCESS;
                    }else{
                        Logger.logError(context.getLogger(),"ColonOperator","operand is too low");
                    }
                }else{
                    Logger.logError(context.getLogger(),"ColonOperator","error");
                }
            }else{
                Logger.logError(context.getLogger(), "ColonOperator","operator is too low");
            }
        }
        return result;
    }
}
