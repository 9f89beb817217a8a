package parser.sentence;

import app.js.ConditionalStatement;
import app.js.ForStatement;
import app.js.Sentence;
import app.js.expr.Expr;
import app.js.token.ChainRequest;
import java.util.List;

public class ForSentenceParser extends ConditionSentenceParser {
    @Override
    public int finishBlock(ChainRequest request) {
        List<Expr> exprs = buffer.takeExprs();
        if (exprs == null) {
            return -1;
        }
        if (exprs.size() != 1) {
            ((ConditionalStatement) node).setCondition(null);
        } else {
            ((ConditionalStatement) node).setCondition(exprs.get(0));
        }
        buffer.clear();
        return 0;
    }

    @Override
    public int getKeyword() {
        return 5;
    }

    @Override
    public Sentence createNode() {
        return new ForStatement();
    }
}
