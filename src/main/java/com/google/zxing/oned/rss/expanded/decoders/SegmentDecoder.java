/*
 * Turns a bit stream into text by walking three encoding modes: numeric digit pairs, alphanumeric
 * characters and byte-mode characters. decodeText drives repeated decodeStep calls. Each step
 * clears output, sets the start position in parsingState and lets nextResult pass control from one
 * mode decoder to the next until a block finishes or the position stops moving. The mode decoders
 * test the next bits with the is...Ahead checks before reading them with readBitsAt, and they
 * change mode at padding, shift and four-zero markers. A digit left over when a numeric group ends
 * early is carried into the next step as the first text of its output.
 */
package com.google.zxing.oned.rss.expanded.decoders;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * Decodes a bit stream in three modes: numeric, alphanumeric and byte. The current mode lives in
 * parsingState, and the text for the current step lives in output. Both are reused across calls, so
 * one instance decodes one input at a time.
 */
public final class SegmentDecoder {

    /**
     * Bits to decode; its size bounds the look-ahead checks.
     */
    public final BitArray input;
    /**
     * Current bit position and mode; each mode decoder advances it and may switch the mode.
     */
    public final CurrentParsingState parsingState;
    /**
     * Text of the current step: decodeStep clears it, the mode decoders append to it, and each
     * DecodedInformation they build copies it.
     */
    public final StringBuilder output;

    public SegmentDecoder(BitArray input) {
        this.parsingState = new CurrentParsingState();
        this.output = new StringBuilder();
        this.input = input;
    }

    /**
     * Runs decodeStep again from the position where the previous step ended and appends each
     * step's parsed fields to result. It stops at the first step that ends where it began. Returns
     * everything in result, including any text the caller put there first.
     */
    public String decodeText(StringBuilder result, int initialPosition) throws NotFoundException, FormatException {
        String carriedDigit = null;
        int nextPosition = initialPosition;
        while (true) {
            DecodedInformation decodeState = decodeStep(nextPosition, carriedDigit);
            String aiValue = FieldParser.parseFieldsInGeneralPurpose(decodeState.getNewString());
            if (aiValue != null) {
                result.append(aiValue);
            }
            // A leftover digit becomes text, so 7 becomes "7", and it seeds the next step's output
            // ahead of any newly decoded text.
            carriedDigit = decodeState.isRemaining() ? String.valueOf(decodeState.getRemainingValue()) : null;
            // A step that ends where it started consumed no bits; without this check the loop
            // would repeat the same step forever.
            if (initialPosition == decodeState.getNewPosition()) {
                break;
            }

            nextPosition = decodeState.getNewPosition();
            initialPosition = nextPosition;
        }
        return result.toString();
    }


    // 5-bit digits and '$', otherwise 6-bit upper case letters and punctuation
    public final DecodedChar decodeAlphaChar(int startPosition) {
        // Five-bit values 5 to 14 map to '0' to '9'; for example, bits 01000 give 8, and 8 + 48 -
        // 5 = 51, which is '3'.
        int fiveBitValue = readBitsAt(startPosition, 5);

        if (fiveBitValue == 15) {
            return new DecodedChar(startPosition + 5, (char) 36);
        } else if (fiveBitValue >= 5 && fiveBitValue < 15) {
            return new DecodedChar(startPosition + 5, (char) (fiveBitValue + 48 - 5));
        }

        // Reached when the first five bits are below 5 or at least 16, so the six-bit value is 0
        // to 9 or 32 to 63.
        int sixBitValue = readBitsAt(startPosition, 6);
        // Values 32 to 57 plus 33 give 65 to 90, 'A' to 'Z'; for example, 32 + 33 = 65, which is
        // 'A'.
        if (sixBitValue >= 32 && sixBitValue < 58) {
            return new DecodedChar(startPosition + 6, (char) (sixBitValue + 33));
        } else {
            char sym;
            switch (sixBitValue) {
                case 58:
                    sym = (char) 42;
                    break;
                case 59:
                    sym = (char) 44;
                    break;
                case 60:
                    sym = (char) 45;
                    break;
                case 61:
                    sym = (char) 46;
                    break;
                case 62:
                    sym = (char) 47;
                    break;
                default:
                    // isAlphaAhead admits only six-bit values 32 to 62 on this path, so
                    // decodeAlphaMode never reaches this throw.
                    throw new IllegalStateException("Decoding invalid alphanumeric value: " + sixBitValue);
            }
            return new DecodedChar(startPosition + 6, sym);
        }
    }

    /**
     * Starts a fresh step at nextPosition, with output holding only the carried digit, and runs
     * nextResult. It reports the position and text left in parsingState and output. A remaining
     * digit from nextResult is passed on so that decodeText can carry it into the next step.
     */
    public DecodedInformation decodeStep(int nextPosition, String carriedDigit) throws FormatException {
        output.setLength(0);
        if (carriedDigit != null) {
            output.append(carriedDigit);
        }
        parsingState.setPosition(nextPosition);


        DecodedInformation result = nextResult();
        // The null check covers nextResult returning no information; position and text come from
        // the shared state in either branch.
        if (result != null && result.isRemaining()) {
            return new DecodedInformation(parsingState.getPosition(), output.toString(), result.getRemainingValue());
        } else {

            return new DecodedInformation(parsingState.getPosition(), output.toString());
        }
    }

    // 5-bit digits and '$', 7-bit letters, otherwise 8-bit punctuation
    public final DecodedChar decodeByteChar(int startPosition) throws FormatException {
        // Digits and '$' use the same five-bit codes as decodeAlphaChar; for example, 14 + 48 - 5
        // = 57, which is '9'.
        int fiveBitValue = readBitsAt(startPosition, 5);
        if (fiveBitValue == 15) {
            return new DecodedChar(startPosition + 5, (char) 36);
        } else if (fiveBitValue >= 5 && fiveBitValue < 15) {
            return new DecodedChar(startPosition + 5, (char) (fiveBitValue + 48 - 5));
        }
        int sevenBitValue = readBitsAt(startPosition, 7);
        // Values 64 to 89 plus 1 give 65 to 90, 'A' to 'Z'.
        if (sevenBitValue >= 64 && sevenBitValue < 90) {

            return new DecodedChar(startPosition + 7, (char) (sevenBitValue + 1));
        }
        // Values 90 to 115 plus 7 give 97 to 122, 'a' to 'z'; for example, 90 becomes 97, which is
        // 'a'.
        if (sevenBitValue >= 90 && sevenBitValue < 116) {

            return new DecodedChar(startPosition + 7, (char) (sevenBitValue + 7));
        }

        // Eight-bit codes 232..252 are punctuation and space. Any other code throws
        // FormatException.
        int eightBitValue = readBitsAt(startPosition, 8);
        char sym;
        switch (eightBitValue) {
            case 232:
                sym = (char) 33;
                break;
            case 233:
                sym = (char) 34;
                break;
            case 234:
                sym = (char) 37;
                break;
            case 235:
                sym = (char) 38;
                break;
            case 236:
                sym = (char) 39;
                break;
            case 237:
                sym = (char) 40;
                break;
            case 238:
                sym = (char) 41;
                break;
            case 239:
                sym = (char) 42;
                break;
            case 240:
                sym = (char) 43;
                break;
            case 241:
                sym = (char) 44;
                break;
            case 242:
                sym = (char) 45;
                break;
            case 243:
                sym = (char) 46;
                break;
            case 244:
                sym = (char) 47;
                break;
            case 245:
                sym = (char) 58;
                break;
            case 246:
                sym = (char) 59;
                break;
            case 247:
                sym = (char) 60;
                break;
            case 248:
                sym = (char) 61;
                break;
            case 249:
                sym = (char) 62;
                break;
            case 250:
                sym = (char) 63;
                break;
            case 251:
                sym = (char) 95;
                break;
            case 252:
                sym = (char) 32;
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new DecodedChar(startPosition + 8, sym);
    }

    // A 7-bit group holds two digits; 10 marks a terminator
    public final DecodedNumeric readNumericGroup(int startPosition) throws FormatException {
        // With fewer than seven bits left, a four-bit value is read instead. Zero yields two 10s,
        // and any other value v yields v - 1 with 10 as the second digit; for example, 5 gives the
        // digit 4 followed by the marker. The new position is the end of the input.
        int endPosition = startPosition + 7;
        if (endPosition > input.getSize()) {
            int numeric = readBitsAt(startPosition, 4);

            if (numeric == 0) {
                return new DecodedNumeric(input.getSize(), 10, 10);
            }

            return new DecodedNumeric(input.getSize(), numeric - 1, 10);
        }
        // isNumericAhead makes the seven-bit value at least 8, so group runs from 0 to 119 and
        // first is at most 10. For example, a raw value of 45 gives 37, which is 37 / 11 = 3 and
        // 37 % 11 = 4.
        int group = readBitsAt(startPosition, 7) - 8;
        int first = group / 11;
        int second = group % 11;
        return new DecodedNumeric(endPosition, first, second);
    }

    /**
     * True only when at least three bits remain and all three are zero; the alphanumeric and byte
     * decoders treat this as a switch to numeric mode.
     */
    public final boolean isPaddingAhead(int startPosition) {
        int endPosition = startPosition + 3;
        if (endPosition > input.getSize()) {
            return false;
        }

        for (int position = startPosition; position < endPosition; position++) {
            if (input.get(position)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the five-bit pattern 00100 at startPosition. Bits past the end of input are not
     * checked, so with two bits left "00" passes, and with three bits left "001" passes.
     */
    public final boolean isShiftAhead(int startPosition) {
        if (startPosition + 1 > input.getSize()) {
            return false;
        }

        for (int position = 0; position < 5; position++) {
            if (position + startPosition >= input.getSize()) {
                break;
            }
            if (position == 2) {
                if (!input.get(startPosition + 2)) {
                    return false;
                }
            } else if (input.get(position + startPosition)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Matches four zero bits, with the same end rule: a tail of one to three zeros also passes.
     * decodeNumericMode treats this as a switch to alphanumeric mode.
     */
    public final boolean isUpperAhead(int position) {
        if (position + 1 > input.getSize()) {
            return false;
        }

        for (int i = 0; i < 4; ++i) {
            if (i + position >= input.getSize()) {
                break;
            } else if (input.get(i + position)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Five-bit values 5 to 15 are the digits and '$'. Because six-bit values 16 to 31 already pass
     * the five-bit test, the six-bit test adds only 32 to 62, the letters and the five punctuation
     * codes of decodeAlphaChar.
     */
    public final boolean isAlphaAhead(int position) {
        if (position + 5 > input.getSize()) {
            return false;
        }
        int fiveValueBit = readBitsAt(position, 5);
        if (fiveValueBit >= 5 && fiveValueBit < 16) {
            return true;
        }

        if (position + 6 > input.getSize()) {
            return false;
        }

        int sixValueBit = readBitsAt(position, 6);
        return sixValueBit >= 16 && sixValueBit < 63;
    }

    /**
     * The accepted ranges (five-bit 5 to 15, seven-bit 64 to 115, eight-bit 232 to 252) are
     * exactly the codes decodeByteChar handles without throwing.
     */
    public final boolean isByteAhead(int startPosition) {
        if (startPosition + 5 > input.getSize()) {
            return false;
        }

        int five = readBitsAt(startPosition, 5);
        if (five >= 5 && five < 16) {
            return true;
        }
        if (startPosition + 7 > input.getSize()) {
            return false;
        }

        int seven = readBitsAt(startPosition, 7);
        if (seven >= 64 && seven < 116) {
            return true;
        }
        if (startPosition + 8 > input.getSize()) {
            return false;
        }
        int eight = readBitsAt(startPosition, 8);
        return eight >= 232 && eight < 253;
    }

    public final boolean isNumericAhead(int position) {
        // Near the end, four bits are enough for the short form of readNumericGroup.
        if (position + 7 > input.getSize()) {
            return position + 4 <= input.getSize();
        }

        // True when any of the first four bits is set, so the seven-bit value is at least 8; the
        // pattern 0000 is left to the mode-switch check in decodeNumericMode.
        for (int i = position; i < position + 3; ++i) {
            if (input.get(i)) {
                return true;
            }
        }

        return input.get(position + 3);
    }

    /**
     * Decodes characters while isAlphaAhead holds and finishes the block at a char whose isFNC1()
     * is true, without adding that char to output. Otherwise it looks for padding, which switches
     * to numeric mode and skips 3 bits, or for a shift, which switches to byte mode. It then
     * returns an unfinished result so that nextResult continues in the new mode.
     */
    public final BlockParsedResult decodeAlphaMode() {
        while (isAlphaAhead(parsingState.getPosition())) {
            DecodedChar result = decodeAlphaChar(parsingState.getPosition());
            parsingState.setPosition(result.getNewPosition());
            if (result.isFNC1()) {
                DecodedInformation state = new DecodedInformation(parsingState.getPosition(), output.toString());
                return new BlockParsedResult(state, true);
            }
            output.append(result.getValue());
        }


        if (isPaddingAhead(parsingState.getPosition())) {
            parsingState.incrementPosition(3);
            parsingState.setNumeric();
        } else if (isShiftAhead(parsingState.getPosition())) {
            // Near the end the position is clamped to the input size instead of moving past it;
            // for example, with size 20 and position 16, 21 is not below 20, so the position
            // becomes 20.
            if (parsingState.getPosition() + 5 < input.getSize()) {
                parsingState.incrementPosition(5);
            } else {
                parsingState.setPosition(input.getSize());
            }
            parsingState.setIsoIec646();
        }
        return new BlockParsedResult();
    }

    // Decodes blocks until one finishes or the position stops moving
    public final DecodedInformation nextResult() throws FormatException {
        BlockParsedResult result;
        boolean done;
        do {
            int oldPosition = parsingState.getPosition();
            if (parsingState.isAlpha()) {//alphanumeric mode
                result = decodeAlphaMode();
                done = result.isFinished();
            } else if (parsingState.isIsoIec646()) {
                result = decodeByteMode();
                done = result.isFinished();
            } else {
                result = decodeNumericMode();
                done = result.isFinished();
            }
            // The comparison spans the whole block call. A block that decoded characters but found
            // no marker counts as advanced, so the same mode runs again. That next call moves
            // nothing and ends the loop with an unfinished result.
            boolean advanced = oldPosition != parsingState.getPosition();

            if (!advanced || done) {
                break;
            }
        } while (true);
        return result.getDecodedInformation();
    }

    /**
     * Mirrors decodeAlphaMode over byte-mode characters, but its shift marker switches to
     * alphanumeric mode. isByteAhead excludes the eight-bit codes that would make decodeByteChar
     * throw.
     */
    public final BlockParsedResult decodeByteMode() throws FormatException {
        while (isByteAhead(parsingState.getPosition())) {
            DecodedChar result = decodeByteChar(parsingState.getPosition());
            parsingState.setPosition(result.getNewPosition());
            if (result.isFNC1()) {

                DecodedInformation state = new DecodedInformation(parsingState.getPosition(), output.toString());

                return new BlockParsedResult(state, true);
            }
            output.append(result.getValue());
        }

        if (isPaddingAhead(parsingState.getPosition())) {
            parsingState.incrementPosition(3);
            parsingState.setNumeric();
        } else if (isShiftAhead(parsingState.getPosition())) {
            if (parsingState.getPosition() + 5 < input.getSize()) {
                parsingState.incrementPosition(5);
            } else {
                parsingState.setPosition(input.getSize());
            }
            parsingState.setAlpha();
        }
        return new BlockParsedResult();
    }

    /**
     * Reads digit pairs while isNumericAhead holds. A first digit of 10 finishes the block, and
     * the second digit, unless it is also 10, becomes the remaining value that decodeStep reports
     * for carrying. A second digit of 10 finishes the block after the first digit is added. With
     * no pair ahead, four zero bits switch to alphanumeric mode.
     */
    public final BlockParsedResult decodeNumericMode() throws FormatException {
        while (isNumericAhead(parsingState.getPosition())) {

            DecodedNumeric result = readNumericGroup(parsingState.getPosition());
            parsingState.setPosition(result.getNewPosition());
            if (result.isFirstDigitFNC1()) {
                DecodedInformation state;
                if (result.isSecondDigitFNC1()) {
                    state = new DecodedInformation(parsingState.getPosition(), output.toString());
                } else {
                    state = new DecodedInformation(parsingState.getPosition(), output.toString(), result.getSecondDigit());
                }
                return new BlockParsedResult(state, true);
            } else {
                output.append(result.getFirstDigit());
            }
            if (result.isSecondDigitFNC1()) {
                DecodedInformation state = new DecodedInformation(parsingState.getPosition(), output.toString());
                return new BlockParsedResult(state, true);
            } else {
                output.append(result.getSecondDigit());
            }
        }

        if (isUpperAhead(parsingState.getPosition())) {
            parsingState.setAlpha();
            parsingState.incrementPosition(4);
        }
        return new BlockParsedResult();
    }

    // Reads length bits from startingPos as an unsigned value, most significant bit first
    public static int readBits(BitArray bitArray, int startingPos, int length) {
        int result = 0;


        for (int i = 0; i < length; i++) {
            boolean bit = bitArray.get(startingPos + i);
            if (bit) {
                // Bit i has the weight 2^(length - 1 - i); for example, bits 1,0,1 with length 3
                // give 4 + 1 = 5.
                result |= 1 << length - i - 1;
            }
        }

        return result;
    }

    public int readBitsAt(int startPosition, int bits) {
        return readBits(input, startPosition, bits);
    }

}
