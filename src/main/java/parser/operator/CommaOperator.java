/*
 * Joins the two top operands into one CommaExpr list when a token of type 10 arrives, provided the
 * token's precedence lies strictly between the lower and the upper operand's. Other token types
 * give FAILED, and too few operands or a bad order give ERROR.
 */
package parser.operator;

import java.util.Stack;

import app.js.expr.CommaExpr;
import app.js.expr.Expr;
import app.util.Logger;
import parser.token.StackItem;
import parser.token.Token;

public class CommaOperator extends Operator {
    @Override
    public Result evaluate(ParseContext context, Token param) {
        Result result=Result.FAILED;
        if(10==param.getType()){
            result=Result.ERROR;
            Stack<StackItem> operands=context.getOperands();
            if(operands.size()>=2){
                StackItem item0=operands.pop();
                StackItem item1=operands.pop();
                int pp=param.getPrecedence();
                int p0=item0.getPrecedence();
                int p1=item1.getPrecedence();
                if(pp>p1&&pp<p0){
                    Expr expr=item1.getExpr();
                    CommaExpr comma;
                    // An existing CommaExpr on the left is extended in place, so a, b, c becomes
                    // one flat list of three rather than nested pairs.
                    if(expr.getType()== Expr.ExprType.COMMA){
                        comma=(CommaExpr) expr;
                    }else {
                        comma=new CommaExpr();
                        comma.add(expr);
                    }
                    comma.add(item0.getExpr());
                    operands.push(new StackItem(comma,context.getPosition()));
                    result=Result.SUCCESS;
                }else{
                    Logger.logError(context.getLogger(),"CommaOperator","order is invalidate");
                }
            }else{
                Logger.logError(context.getLogger(),"CommaOperator","operand is too low");
            }
        }
        return result;
    }
}
