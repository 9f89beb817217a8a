/*
 * Tests the UPC/EAN reader on EAN-13. A writer-made row must decode back to its digits and
 * country. A hand-built row must report its two-digit add-on only when that length is allowed. The
 * check-digit test is also called directly. EAN13 is a minimal reader whose decodeDigits reads the
 * twelve drawn digits and rebuilds the leading one from their parity, while decodeRow, inherited
 * from UpcEanReader, drives it.
 */
package com.google.zxing.oned;

import static org.junit.Assert.*;

import app.barcode.BarcodeWriterBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitArray;
import java.util.Collections;
import org.junit.Test;

public class UpcEanReaderTest {
    /**
     * Indexed by the leading digit: the entry equal to the left half's six-bit parity mask names
     * the digit that is never drawn as bars.
     */
    static final int[] FIRST_DIGIT_PARITY = {0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};

    /** EAN-13 digits, laid out as the standard defines them. */
    static final UpcEanReader EAN13 = new UpcEanReader() {
        @Override
        public int decodeDigits(BitArray row, int[] startRange, StringBuilder result) throws NotFoundException {
            // decodeDigit fills these four run widths for one digit, and the same array is reused
            // for every digit.
            int[] counters = new int[4];
            int offset = startRange[1];
            int parity = 0;
            for (int x = 0; x < 12; x++) {
                if (x == 6) {
                    // At the seventh digit the centre guard lies ahead, and its end is where the
                    // right half starts.
                    offset = findGuardPatternDefault(row, offset, true, middlePattern)[1];
                }
                // A G match comes back as 10 plus the digit, hence best % 10. The right half is
                // R-coded, and R codes have the L code's run widths with the colours swapped, so
                // lPatterns match them.
                int best = decodeDigit(row, counters, offset, x < 6 ? lAndGPatterns : lPatterns);
                result.append((char) ('0' + best % 10));
                // Summing the four widths moves offset past the digit just read.
                for (int c : counters) {
                    offset += c;
                }
                if (best >= 10) {
                    // The first left digit sets bit 5 and the sixth sets bit 0, so G codes at x =
                    // 1 and x = 2 alone would give 16 + 8 = 24.
                    parity |= 1 << (5 - x);
                }
            }
            // A mask that no entry matches is not a valid EAN-13 left half, so the row is
            // rejected.
            for (int d = 0; d < 10; d++) {
                if (FIRST_DIGIT_PARITY[d] == parity) {
                    result.insert(0, (char) ('0' + d));
                    // The implied digit goes in front, and the offset just past the last digit is
                    // returned.
                    return offset;
                }
            }
            throw NotFoundException.getNotFoundInstance();
        }

        @Override
        public BarcodeFormat getBarcodeFormat() {
            return BarcodeFormat.EAN_13;
        }
    };

    /**
     * Adapts EAN13Writer to BarcodeWriterBase, whose four-argument encode gives the matrix read
     * below.
     */
    static final BarcodeWriterBase WRITER = new BarcodeWriterBase() {
        @Override
        public boolean[] encode(String contents) {
            return new EAN13Writer().encode(contents);
        }
    };

    @Test
    public void readsEan13WrittenWithTheBaseMarginAndFindsCountry() throws Exception {
        BitArray row = WRITER.encode("5901234123457", BarcodeFormat.EAN_13, 0, 0).getRow(0, null);
        assertEquals(95 + 9, row.getSize()); // the margin is split over both sides
        Result result = EAN13.decodeRow(0, row, null);
        assertEquals("5901234123457", result.getText());
        // The 590 prefix lies in the GS1 range for Poland.
        assertEquals("PL", result.getResultMetadata().get(ResultMetadataType.POSSIBLE_COUNTRY));
    }

    @Test
    public void readsTwoDigitExtensionAndHonoursAllowedLengths() throws Exception {
        // Ten blank modules, the 95-module symbol, a 9-module gap and 20 add-on modules make 134,
        // which fits in 150.
        BitArray row = new BitArray(150);
        int x = 10;
        for (boolean module : new EAN13Writer().encode("5901234123457")) {
            if (module) {
                row.set(x);
            }
            x++;
        }
        x += 9;
        // EAN-2 "12": start guard, L-coded 1, separator, L-coded 2
        for (char c : "10110011001010010011".toCharArray()) {
            if (c == '1') {
                row.set(x);
            }
            x++;
        }
        Result result = EAN13.decodeRow(0, row,
                Collections.singletonMap(DecodeHintType.ALLOWED_EAN_EXTENSIONS, new int[] {2}));
        assertEquals("12", result.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
        try {
            // With only five-digit add-ons allowed, the two-digit one does not count, and
            // decodeRow throws instead of returning the main code alone.
            EAN13.decodeRow(0, row, Collections.singletonMap(DecodeHintType.ALLOWED_EAN_EXTENSIONS, new int[] {5}));
            fail();
        } catch (NotFoundException expected) {
        }
    }

    @Test
    public void checksumRejectsWrongCheckDigitAndNonDigits() throws Exception {
        // Weights 1,3,1,3… over the first twelve digits sum to 83, so the check digit is (10 - 3)
        // % 10 = 7, and 8 fails.
        assertTrue(UpcEanReader.checkChecksum("5901234123457"));
        assertFalse(UpcEanReader.checkChecksum("5901234123458"));
        try {
            // A non-digit raises a format error instead of just failing the check.
            UpcEanReader.checkChecksum("59012341234A7");
            fail();
        } catch (FormatException expected) {
        }
    }
}
