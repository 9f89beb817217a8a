/*
 * Lexer token pairing a type, which indexes TYPE_NAMES, with an optional value; punctuation and
 * null carry none.
 */
package json.parser;

public class Token {
    public Object value;
    public int type;

    public static final String[] TYPE_NAMES = new String[]{
        "{","}","[","]",",",":","boolean","integer","float","string","null","word"
    };

    public Token(int type) {
        this(type,null);
    }

    public Token(int type,Object value) {
        this.type = type;
        this.value = value;
    }


    public int getType() {
        return this.type;
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        // Prints, for example, integer(42), or a bare name such as "]"; a type outside 0 to 11
        // would throw from the array lookup.
        if(value != null){
            return String.format("%s(%s)",TYPE_NAMES[this.type],this.value);
        }
        return String.format("%s",TYPE_NAMES[this.type]);
    }
}
