/*
 * Mutable scan state shared by the token parsers: sub-state, finished token, start offset, decoded
 * text and hex-escape progress.
 */
package json.parser;

public class LexerState {
    public int state;
    public Token token;
    public int start;
    public StringBuilder buffer = new StringBuilder();
    public String unicodeBuffer = "";
    public int unicodeLength = 4;

    public void reset(){
        this.state = 0;
        this.token = null;
        this.start = 0;
        this.buffer.setLength(0);
    }
}
