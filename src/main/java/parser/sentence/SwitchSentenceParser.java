package parser.sentence;

import app.js.IfSentence;
import app.js.Sentence;

/**
 * BlockSentenceParser with keyword id 2, building an IfSentence.
 */
public class SwitchSentenceParser extends BlockSentenceParser {
    @Override
    public int getKeyword() {
        return 2;
    }

    @Override
    public Sentence createNode() {
        return new IfSentence();
    }
}
