/*
 * Turns an identifier-shaped word into a token. The word starts with a letter, '$' or '_' and goes
 * on through letters, digits, '$' or '_'. The first character outside that set ends it with
 * SUCCESSFUL_Back_One, so the word is input.substring(start, end) and leaves that character out.
 * true, false, null and undefined become value tokens. Words in the keyword table become keyword
 * or symbol tokens, and any other word becomes a NameToken.
 */
package script.lexer;

import java.util.HashMap;
import java.util.Map;

import text.CharUtil;
import engine.LexContext;
import app.js.token.BooleanValue;
import app.js.token.KeywordToken;
import app.js.token.NameToken;
import app.js.token.NullValue;
import app.js.token.SymbolToken;
import app.js.token.UndefinedValue;

public class KeywordParser extends BaseRule {

    /**
     * Maps each word to its keyword id; let, var and const share id 1.
     */
    public Map<String,Integer> keywords = new HashMap<>();

    public KeywordParser()
    {
        keywords.put("let", 1);
        keywords.put("var", 1);
        keywords.put("const", 1);
        keywords.put("if", 2);
        keywords.put("else", 3);
        keywords.put("switch", 23);
        keywords.put("case", 24);
        keywords.put("default", 28);
        keywords.put("try", 29);
        keywords.put("catch", 30);
        keywords.put("finally", 31);
        keywords.put("for", 5);
        keywords.put("of", 6);
        keywords.put("do", 26);
        keywords.put("while", 7);
        keywords.put("function", 8);
        keywords.put("import", 9);
        keywords.put("break", 10);
        keywords.put("continue", 11);
        keywords.put("return", 12);
        keywords.put("typeof", 13);
        keywords.put("new", 17);
        keywords.put("delete", 18);
        keywords.put("instanceof", 14);
        keywords.put("undefined", 15);
        keywords.put("null", 16);
        keywords.put("__day", 19);
        keywords.put("__permanent", 20);
        keywords.put("__global", 21);
        keywords.put("__system", 22);
        keywords.put("template", 27);

    }

    @Override
    public Status consume(LexContext context, String input, char chr) {
        Status status = Status.NEED_MORE;
        switch(state)
        {
            case 0:
                // A digit cannot start a word, so numbers fail here.
                if(CharUtil.isLetter(chr) || CharUtil.isDollar(chr) || '_' == chr) {
                    state = 1;
                }else {
                    status = Status.FAILED;
                }
                break;
            case 1:
                if(CharUtil.isLetter(chr) || CharUtil.isDollar(chr) || CharUtil.isDigit(chr)  || '_' == chr) {
                    // identifier continues
                } else {
                    // Example: for "let x", start is 0 and the space at 3 ends the word, so word
                    // is "let", kid is 1, and a KeywordToken(1) is made with text "var".
                    status = Status.SUCCESSFUL_Back_One;
                    String word = input.substring(start, end);
                    if(word.equals("false")) {
                        token = new BooleanValue(false);
                    }else if(word.equals("true")){
                        token = new BooleanValue(true);
                    }
                    else if(word.equals("null")) {
                        token = new NullValue();
                    }
                    else if(word.equals("undefined")) {
                        token = new UndefinedValue();
                    } else {
                        Integer kid = keywords.get(word);
                        if(kid != null)
                        {
                            // keywords that act as operators become symbol tokens
                            if(6 == kid) {
                                token = new SymbolToken(40);
                            }else if(13 == kid) {
                                token = new SymbolToken(41);
                            }else if(14 == kid) {
                                token = new SymbolToken(44);
                            } else if(17 == kid) {
                                token = new SymbolToken(42);
                            } else if(18 == kid) {
                                token = new SymbolToken(43);
                            }
                            else {
                                token = new KeywordToken(kid);
                                // All three declaration words carry the text "var", so they read
                                // the same afterwards.
                                if(kid == 1)
                                    word = "var";
                            }
                        }else {
                            token = new NameToken(word);
                        }
                    }
                    // Every finished token, value tokens included, gets the word as its text.
                    token.setText(word);
                }
                break;
            // Once a word has finished, further characters fail until reset.
            default:
                status = Status.FAILED;
        }

        return status;
    }
}
