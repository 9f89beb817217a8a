/*
 * Null-tolerant helpers that accept CharSequences of any kind.
 */
package app.util;

public class StringUtils {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Same characters; two nulls are equal.
     */
    public static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Compares characters only, so a StringBuilder and a String holding the same text are
        // equal.
        return a.toString().contentEquals(b);
    }
}
