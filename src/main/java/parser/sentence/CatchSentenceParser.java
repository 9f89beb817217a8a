/*
 * Only the keyword id and the node type come from here. The parent's shared states read the '('
 * header ')' and the '{' body.
 */
package parser.sentence;

import app.js.CatchClause;
import app.js.Sentence;

/**
 * ConditionSentenceParser with keyword id 30, building a CatchClause.
 */
public class CatchSentenceParser extends ConditionSentenceParser {
    @Override
    public int getKeyword() {
        return 30;
    }

    @Override
    public Sentence createNode() {
        return new CatchClause();
    }
}
