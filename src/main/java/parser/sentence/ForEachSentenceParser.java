package parser.sentence;

import app.js.Sentence;
import app.js.SwitchSentence;

/**
 * BlockSentenceParser with keyword id 23, building a SwitchSentence.
 */
public class ForEachSentenceParser extends BlockSentenceParser {
    @Override
    public int getKeyword() {
        return 23;
    }

    @Override
    public Sentence createNode() {
        return new SwitchSentence();
    }
}
