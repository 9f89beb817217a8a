/*
 * Reuses the parent's header-and-body parse for an else-if. This class only names the keyword that
 * starts it and the node that is built.
 */
package parser.sentence;

import app.js.ElseIfStatement;
import app.js.Sentence;

/**
 * ConditionSentenceParser with keyword id 4, building an ElseIfStatement.
 */
public class ElseIfSentenceParser extends ConditionSentenceParser {
    @Override
    public int getKeyword() {
        return 4;
    }

    @Override
    public Sentence createNode() {
        return new ElseIfStatement();
    }
}
