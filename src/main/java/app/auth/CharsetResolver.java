package app.auth;

import app.http.auth.CharsetConfigException;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class CharsetResolver {

    /**
     * A null name returns the default, and an unsupported name becomes CharsetConfigException.
     * IllegalCharsetNameException from a malformed name is not caught.
     */
    public static Charset resolveCharset(String str, final Charset defaultCharset) throws CharsetConfigException {
        try {
            return str != null ? Charset.forName(str) : defaultCharset;
        } catch (final UnsupportedCharsetException ex) {
            throw new CharsetConfigException("Unsupported charset: " + str);
        }
    }
}
