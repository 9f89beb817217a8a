/*
 * Creates a new BasicScheme on every create call and ignores the context. Each scheme gets the
 * charset chosen at construction; INSTANCE and the no-argument constructor pass null, which leaves
 * the choice to BasicScheme.
 */
package app.auth;

import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.impl.auth.BasicScheme;
import org.apache.hc.core5.http.protocol.HttpContext;

import java.nio.charset.Charset;

public class BasicSchemeFactory implements AuthSchemeFactory {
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
        return new BasicScheme(charset);
    }

}
