package parser.sentence;

import app.js.ElseIfStatement;
import app.js.Sentence;

/**
 * BlockSentenceParser with keyword id 4, building an ElseIfStatement.
 */
public class IfSentenceParser extends BlockSentenceParser {
    @Override
    public int getKeyword() {
        return 4;
    }

    @Override
    public Sentence createNode() {
        return new ElseIfStatement();
    }
}
