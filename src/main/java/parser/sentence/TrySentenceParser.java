package parser.sentence;

import app.js.CatchClause;
import app.js.Sentence;

/**
 * BlockSentenceParser with keyword id 30, building a CatchClause.
 */
public class TrySentenceParser extends BlockSentenceParser {
    @Override
    public int getKeyword() {
        return 30;
    }

    @Override
    public Sentence createNode() {
        return new CatchClause();
    }
}
