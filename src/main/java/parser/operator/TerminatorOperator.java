/*
 * Accepts a token of type 45 as SUCCESS and leaves the parse stacks untouched; any other type
 * gives FAILED.
 */
package parser.operator;

import parser.token.Token;

public class TerminatorOperator extends Operator {
    @Override
    public Operator.Result evaluate(ParseContext context, Token param) {
        Operator.Result result= Operator.Result.FAILED;
        if(45==param.getType()){
            result= Operator.Result.SUCCESS;
        }
        return result;
    }
}
