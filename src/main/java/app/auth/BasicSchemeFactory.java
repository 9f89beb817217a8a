package app.auth;

import app.http.auth.AuthScheme;
import app.http.auth.AuthSchemeFactory;
import app.http.protocol.HttpContext;

import java.nio.charset.Charset;

public class BasicSchemeFactory implements AuthSchemeFactory {
    /**
     * The shared INSTANCE passes a null charset to every BasicScheme it creates.
     */
    public static final BasicSchemeFactory INSTANCE = new BasicSchemeFactory();

    public final Charset charset;

    public BasicSchemeFactory(final Charset charset) {
        super();
        this.charset = charset;
    }

    public BasicSchemeFactory() {
        this(null);
    }

    @Override
    public AuthScheme create(final HttpContext context) {
        // Each call creates a new scheme; the context argument is ignored.
        return new BasicScheme(charset);
    }

}
