/*
 * Null-tolerant string equality by content, as String.equals gives, never by reference.
 */
package app.util;

/**
 * Equality of script strings, as == and != fold two string literals.
 */
public class StringComparison {

    /**
     * Two nulls are equal; null never equals a string.
     */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
