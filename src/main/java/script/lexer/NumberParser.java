/*
 * Reads decimal integers, decimals with a '.', and "0x" hexadecimal integers. The first character
 * that cannot continue the number ends it with SUCCESSFUL_Back_One. lastChar keeps the previous
 * character so that an 'x' right after a leading '0' can be taken as a hex prefix. The text is
 * converted by Long.parseLong or Double.parseDouble, and a conversion error gives FAILED.
 */
package script.lexer;

import text.CharUtil;
import engine.LexContext;
import app.js.token.DoubleValue;
import app.js.token.LongValue;

public class NumberParser extends BaseRule {

    public char lastChar;

    @Override
    public Status consume(LexContext context, String input, char chr) {
        Status status = Status.NEED_MORE;

        switch(state)
        {
            case 0:
                if(CharUtil.isDigit(chr)) {
                    state = 1;
                } else {
                    status = Status.FAILED;
                }
                break;
            case 1:
                // A '.' after the digits switches to the fraction part; "12." followed by a space
                // gives Double.parseDouble("12.") = 12.0.
                if('.' == chr) {
                    state = 2;
                } else if('x' == chr && lastChar == '0' && end == start + 1) {
                    // hexadecimal literal
                    state = 3;
                } else if(!CharUtil.isDigit(chr)) {
                    // A number that does not parse (beyond the long range) fails the rule.
                    status = parseInteger(input, 10) ? Status.SUCCESSFUL_Back_One : Status.FAILED;
                }
                break;
            case 2:
                if(!CharUtil.isDigit(chr)) {
                    status = parseDecimal(input) ? Status.SUCCESSFUL_Back_One : Status.FAILED;
                }
                break;
            case 3:
                // Hex digits continue until a non-hex character; "0xff;" ends at ';'.
                if(!CharUtil.isHexDigit(chr)) {
                    status = parseInteger(input, 16) ? Status.SUCCESSFUL_Back_One : Status.FAILED;
                }
                break;
            default:
                status = Status.FAILED;
        }

        // Updated after every character, so in state 1 it holds the character just before chr.
        lastChar = chr;

        return status;
    }

    public final boolean parseDecimal(String input) {
        String word = input.substring(start,end);
        try {
            double value = Double.parseDouble(word);
            token = new DoubleValue(value);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * For base 16 the two prefix characters are skipped: "0x1F;" with start 0 and end 4 parses
     * "1F" = 31. An empty "0x" or a value beyond the long range throws, and false is returned.
     */
    public final boolean parseInteger(String input, int base) {
        // skip the "0x" prefix for hexadecimal numbers
        String word = input.substring(base == 16 ? start + 2 : start, end);
        boolean parsed = false;
        try {
            long value = Long.parseLong(word, base);
            token = new LongValue(value);
            parsed = true;
        } catch(Exception ex) {

        }
        return parsed;
    }
}
