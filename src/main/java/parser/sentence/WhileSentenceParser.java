package parser.sentence;

import app.js.Sentence;
import app.js.WhileSentence;

/**
 * ConditionSentenceParser with keyword id 7, building a WhileSentence.
 */
public class WhileSentenceParser extends ConditionSentenceParser {
    @Override
    public int getKeyword() {
        return 7;
    }

    @Override
    public Sentence createNode() {
        return new WhileSentence();
    }
}
