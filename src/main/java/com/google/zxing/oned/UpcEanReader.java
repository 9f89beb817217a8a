package com.google.zxing.oned;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Encapsulates functionality and implementation that is common to UPC and EAN families
 * of one-dimensional barcodes.</p>
 */
public abstract class UpcEanReader extends OneDReader {

    /**
     * The three guard patterns are given as relative bar and space widths, not pixels.
     */
    public static final int[] startEndPattern = { 1, 1, 1 };
    public static final int[] middlePattern = { 1, 1, 1, 1, 1 };
    public static final int[] endPattern = { 1, 1, 1, 1, 1, 1 };
    public static final int[][] lPatterns = {
            { 3, 2, 1, 1 }, // 0
            { 2, 2, 2, 1 }, // 1
            { 2, 1, 2, 2 }, // 2
            { 1, 4, 1, 1 }, // 3
            { 1, 1, 3, 2 }, // 4
            { 1, 2, 3, 1 }, // 5
            { 1, 1, 1, 4 }, // 6
            { 1, 3, 1, 2 }, // 7
            { 1, 2, 1, 3 }, // 8
            { 3, 1, 1, 2 }  // 9
    };

    // The first ten entries are the L patterns, the last ten are the same patterns reversed.
    public static final int[][] lAndGPatterns;

    static {
        // Entries 10 to 19 hold each L pattern read back to front. An index of 10 or more from
        // decodeDigit therefore means the G form of digit (index - 10). Digit 3, {1, 4, 1, 1},
        // becomes {1, 1, 4, 1} at index 13. The first ten rows are the same array objects as in
        // lPatterns.
        lAndGPatterns = new int[20][];
        System.arraycopy(lPatterns, 0, lAndGPatterns, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = lPatterns[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            lAndGPatterns[i] = reversedWidths;
        }
    }

    /**
     * There is one builder per reader, cleared at the start of each decodeBarcode call. Its text
     * is copied out with toString before a later call reuses it.
     */
    public final StringBuilder resultBuilder = new StringBuilder(20);
    public final UPCEANExtensionSupport extensionReader;
    public final EANManufacturerOrgSupport countryCodeFinder;

    public UpcEanReader() {
        extensionReader = new UPCEANExtensionSupport();
        countryCodeFinder = new EANManufacturerOrgSupport();
    }

    /**
     * Scans left to right and returns {start, end} of the first start guard that has a clear area
     * of equal width before it. After each rejected candidate it retries from that candidate's
     * end. A guard at 10..13 needs row.isRange to pass over 7..10. If nothing qualifies,
     * findGuardPattern throws when it reaches the row end.
     */
    public static int[] findStartGuardPattern(BitArray row) throws NotFoundException {
        boolean foundStart = false;
        int[] startRange = null;
        int nextStart = 0;
        int[] counters = new int[startEndPattern.length];
        while (!foundStart) {
            // counters is shared across attempts, so it is zeroed before each search.
            Arrays.fill(counters, 0, startEndPattern.length, 0);
            startRange = findGuardPattern(row, nextStart, false, startEndPattern, counters);
            int start = startRange[0];
            nextStart = startRange[1];
            // Make sure there is a quiet zone at least as big as the start pattern before the barcode.
            // If this check would run off the left edge of the image, do not accept this barcode,
            // as it is very likely to be a false positive.
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false);
            }
        }
        return startRange;
    }

    public abstract int decodeDigits(BitArray row, int[] startRange, StringBuilder result)
            throws NotFoundException;

    public Result decodeBarcode(int rowNumber,
                                            BitArray row,
                                            int[] startGuardRange,
                                            Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {

        // The callback is optional. A null hints map or a missing entry turns off all three point
        // notifications.
        ResultPointCallback resultPointCallback =
                hints == null ? null : (ResultPointCallback)
                        hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(
                    (startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber));
        }

        StringBuilder result = resultBuilder;
        result.setLength(0);
        // decodeDigits appends to result and returns the x where the end guard search begins.
        int endStart = decodeDigits(row, startGuardRange, result);

        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(endStart, rowNumber));
        }

        int[] endRange = findEndGuard(row, endStart);

        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(
                    (endRange[0] + endRange[1]) / 2.0f, rowNumber));
        }

        // Make sure there is a quiet zone at least as big as the end pattern after the barcode. The
        // spec might want more whitespace, but in practice this is the maximum we can count on.
        int end = endRange[1];
        // Example: an end guard at 95..98 needs 98..101 to lie inside the row. Reaching or passing
        // the row width rejects the row.
        int quietEnd = end + (end - endRange[0]);
        if (quietEnd >= row.getSize() || !row.isRange(end, quietEnd, false)) {
            throw NotFoundException.getNotFoundInstance();
        }

        String resultString = result.toString();
        // UPC/EAN should never be less than 8 chars anyway
        if (resultString.length() < 8) {
            throw FormatException.getFormatInstance();
        }
        if (!isValidChecksum(resultString)) {
            throw ChecksumException.getChecksumInstance();
        }

        float left = (float) (startGuardRange[1] + startGuardRange[0]) / 2.0f;
        float right = (float) (endRange[1] + endRange[0]) / 2.0f;
        BarcodeFormat format = getBarcodeFormat();

        Result decodeResult = new Result(
                resultString, null,
                new ResultPoint[] { new ResultPoint(left, rowNumber), new ResultPoint(right, rowNumber)},
                format);

        // The extension is optional. If it fails to decode, the main result stands and
        // extensionLength stays 0.
        int extensionLength = 0;
        try {
            Result extensionResult = extensionReader.decodeRow(rowNumber, row, endRange[1]);
            decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
            decodeResult.putAllMetadata(extensionResult.getResultMetadata());
            decodeResult.addResultPoints(extensionResult.getResultPoints());
            extensionLength = extensionResult.getText().length();
        } catch (ReaderException nfe) {
            // continue
        }

        int[] allowedExtensions =
                hints == null ? null : (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
        // With an allow list, a barcode without an extension passes only if 0 is listed. For
        // example, {2, 5} rejects a plain code.
        if (allowedExtensions != null) {
            boolean valid = false;
            for (int length : allowedExtensions) {
                if (extensionLength == length) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                throw NotFoundException.getNotFoundInstance();
            }
        }

        // Country lookup applies only to EAN-13 and UPC-A, and the metadata is added only when a
        // country is found.
        if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
            String countryID = countryCodeFinder.lookupCountryIdentifier(resultString);
            if (countryID != null) {
                decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
            }
        }

        return decodeResult;
    }

    /**
     * Subclasses may override this to check the digits differently before decodeBarcode accepts
     * them.
     */
    public boolean isValidChecksum(String s) throws FormatException {
        return checkChecksum(s);
    }

    public int[] findEndGuard(BitArray row, int rowOffset) throws NotFoundException {
        return findGuardPatternDefault(row, rowOffset, false, startEndPattern);
    }

    @Override
    public Result decodeRow(int rowNumber,
                                              BitArray row,
                                              Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {
        return decodeBarcode(rowNumber,row,findStartGuardPattern(row),hints);
    }

    public static int[] findGuardPatternDefault(BitArray row,
                                                 int rowOffset,
                                                 boolean whiteFirst,
                                                 int[] pattern) throws NotFoundException {
        return findGuardPattern(row,rowOffset,whiteFirst,pattern,new int[pattern.length]);
    }

    /**
     * Returns {first pixel, pixel after the last run} for the first window of pattern.length runs
     * that patternMatchVariance scores below 0.48. counters must have pattern.length entries and is
     * overwritten.
     */
    public static int[] findGuardPattern(BitArray row,
                                          int rowOffset,
                                          boolean whiteFirst,
                                          int[] pattern,
                                          int[] counters) throws NotFoundException {
        int width = row.getSize();
        rowOffset = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
        int counterPosition = 0;
        int patternStart = rowOffset;
        int patternLength = pattern.length;
        boolean isWhite = whiteFirst;
        for (int x = rowOffset; x < width; x++) {
            if (row.get(x) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    if (patternMatchVariance(counters, pattern, 0.7f) < 0.48f) {
                        return new int[] {patternStart, x};
                    }
                    // On no match, this drops the first two runs, one of each color. The window
                    // then still starts on the same color, and its start slides past them.
                    patternStart += counters[0] + counters[1];
                    int lastCounterPosition = counterPosition - 1;
                    System.arraycopy(counters, 2, counters, 0, lastCounterPosition);
                    counters[lastCounterPosition] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The pixel at x begins the next run.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }


    /**
     * The last character is the check digit, and empty input gives false. A non-digit last
     * character gives -1 from Character.digit.
     */
    public static boolean checkChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        if (length == 0) {
            return false;
        }

        int check = Character.digit(s.charAt(length - 1), 10);
        return computeChecksum(s.subSequence(0, length - 1)) == check;
    }



    /**
     * Digits at odd positions from the right weigh 3, the rest weigh 1. For "1234567": 3 ×
     * (7+5+3+1) + (6+4+2) = 60, and (1000 − 60) % 10 = 0. Any non-digit throws FormatException. The 1000
     * keeps the result non-negative while the sum stays at or below 1000.
     */
    public static int computeChecksum(CharSequence s) throws FormatException {
        int sum = 0;
        for (int i = s.length() - 1; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = s.length() - 2; i >= 0; i -= 2) {
            int digit = (int) s.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        return (1000 - sum) % 10;
    }


    /**
     * Returns the index of the pattern with the lowest score below 0.48. The strict comparison
     * keeps the earlier index on ties. With lAndGPatterns, indexes 10 to 19 are G forms. Throws
     * when no pattern scores below 0.48.
     */
    public static int decodeDigit(BitArray row,
                                     int[] counters,
                                     int rowOffset,
                                     int[][] patterns) throws NotFoundException {
        recordPattern(row, rowOffset, counters);
        float bestVariance = 0.48f;
        int bestMatch = -1;
        int max = patterns.length;
        for (int i = 0; i < max; i++) {
            int[] pattern = patterns[i];
            float variance = patternMatchVariance(counters, pattern, 0.7f);
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Get the format of this decoder.
     *
     * @return The 1D format.
     */
    public abstract BarcodeFormat getBarcodeFormat();

}
