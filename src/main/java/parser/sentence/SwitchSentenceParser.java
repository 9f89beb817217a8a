package parser.sentence;

import app.js.Sentence;
import app.js.SwitchSentence;

/**
 * ConditionSentenceParser with keyword id 23, building a SwitchSentence.
 */
public class SwitchSentenceParser extends ConditionSentenceParser {
    @Override
    public int getKeyword() {
        return 23;
    }

    @Override
    public Sentence createNode() {
        return new SwitchSentence();
    }
}
