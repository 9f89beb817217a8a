/*
 * Formats bytes as uppercase hex pairs separated by single spaces, e.g. {0x0A, 0xFF} gives "0A
 * FF".
 */
package app.usb.util;

public class HexUtil {
    public static final char[] HEX_DIGITS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String toHexRange(byte[] array, int start, int length) {
        // Two chars per byte plus one space between bytes: n bytes need 3n-1 chars, and zero
        // length gives an empty string.
        char[] hex = new char[length > 0 ? length * 3 - 1 : 0];
        int pointer = 0;
        for (int i = start; i < start + length; ++i) {
            if (i > start) {
                hex[pointer++] = ' ';
            }
            hex[pointer++] = HEX_DIGITS[(array[i] >>> 4) & 0xF];
            hex[pointer++] = HEX_DIGITS[array[i] & 0xF];
        }
        return new String(hex);
    }

    public static String toHex(byte[] array) {
        return HexUtil.toHexRange(array, 0, array.length);
    }
}
