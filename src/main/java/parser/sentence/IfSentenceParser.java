package parser.sentence;

import app.js.IfSentence;
import app.js.Sentence;

/**
 * ConditionSentenceParser with keyword id 2, building an IfSentence.
 */
public class IfSentenceParser extends ConditionSentenceParser {
    @Override
    public int getKeyword() {
        return 2;
    }

    @Override
    public Sentence createNode() {
        return new IfSentence();
    }
}
