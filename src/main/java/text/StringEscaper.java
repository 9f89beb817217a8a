/*
 * Escapes a string one char at a time into a StringBuilder and returns only the body, so the
 * caller adds the surrounding quotes; a null argument throws on length().
 */
package text;

/**
 * Writes a string as the body of a JSON string literal.
 */
public class StringEscaper {

    public static String escape(String s) {
        StringBuilder builder = new StringBuilder();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                case '/':
                    // The slash is escaped as well, so a/b comes out as a\/b; JSON readers accept
                    // both forms.
                    builder.append('\\').append(c);
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    // Any other control character below 0x20 becomes a backslash, a u and four
                    // lowercase hex digits, so 0x1b is written as u001b after the backslash.
                    if (c <= '\u001f') {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        builder.append(c);
                    }
            }
        }
        return builder.toString();
    }
}
