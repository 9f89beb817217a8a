/*
 * Feeds hand-made bit strings to SegmentDecoder.decodeText and checks the AI text it builds,
 * covering numeric pairs, alpha and ISO-646 switches, and FNC1 ending a field.
 */
package com.google.zxing.oned.rss.expanded.decoders;

import static org.junit.Assert.*;

import com.google.zxing.common.BitArray;
import org.junit.Test;

public class SegmentDecoderTest {
    /**
     * Every character but '1' gives a clear bit, and the string's length sets the array size.
     */
    static BitArray bits(String s) {
        BitArray bits = new BitArray(s.length());
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '1') {
                bits.set(i);
            }
        }
        return bits;
    }

    @Test
    public void decodesNumericAlphaAndIsoFieldsToAiText() throws Exception {
        // "10" as a numeric pair (1*11+0+8), latch 0000 to alpha, 'A', shift 00100 to ISO-646, 'b'
        BitArray field = bits("00000" + "0010011" + "0000" + "100000" + "00100" + "1011011");
        // Reading starts at bit 5, so the five leading zeros are never decoded.
        assertEquals("(10)Ab", new SegmentDecoder(field).decodeText(new StringBuilder(), 5));
    }

    @Test
    public void fnc1EndsAFieldAndCarriesAPendingDigit() throws Exception {
        // pairs (first*11+second+8): 1,0 -> 19; 1,2 -> 21; FNC1(10),3 -> 121; 7,8 -> 93
        // the 3 after FNC1 opens the next field
        BitArray field = bits("00000" + "0010011" + "0010101" + "1111001" + "1011101");
        assertEquals("(10)12(37)8", new SegmentDecoder(field).decodeText(new StringBuilder(), 5));
    }
}
