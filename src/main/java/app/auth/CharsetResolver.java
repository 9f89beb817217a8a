package app.auth;

import org.apache.hc.client5.http.auth.AuthenticationException;

import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

public class CharsetResolver {

    /**
     * A null name returns the default, and an unsupported name becomes AuthenticationException.
     * IllegalCharsetNameException from a malformed name is not caught.
     */
    public static Charset resolveCharset(String charsetName, final Charset defaultCharset) throws AuthenticationException {
        try {
            return charsetName != null ? Charset.forName(charsetName) : defaultCharset;
        } catch (final UnsupportedCharsetException ex) {
            throw new AuthenticationException("Unsupported charset: " + charsetName);
        }
    }
}
