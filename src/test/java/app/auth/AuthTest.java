/*
 * Runs three checks: a header parser that splits WWW-Authenticate text into scheme challenges, a
 * Basic scheme that answers a challenge from an AuthCacheStore, and a charset resolver. The Basic
 * test chains these steps in order: parse, then feed the first challenge to the scheme, then ask
 * the scheme for a response using the store.
 */
package app.auth;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.List;
import org.apache.hc.client5.http.auth.AuthChallenge;
import org.apache.hc.client5.http.auth.AuthScheme;
import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.AuthenticationException;
import org.apache.hc.client5.http.auth.ChallengeType;
import org.apache.hc.client5.http.auth.MalformedChallengeException;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.impl.auth.AuthCacheStore;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.message.BasicHttpRequest;
import org.apache.hc.core5.http.message.ParserCursor;
import org.junit.Test;

public class AuthTest {
    /**
     * Parses the whole header from offset 0 as a target (not proxy) challenge, so every test
     * string uses the same cursor setup.
     */
    static List<AuthChallenge> parse(String header) throws MalformedChallengeException {
        return AuthChallengeParser.INSTANCE.parseChallenges(ChallengeType.TARGET, header,
                new ParserCursor(0, header.length()));
    }

    @Test
    public void basicChallengeIsAnsweredWithStoredCredentials() throws Exception {
        // Two schemes come from one header: Basic with realm and charset params, and Bearer, whose
        // single token value keeps its trailing padding.
        List<AuthChallenge> challenges = parse("Basic realm=\"shop\", charset=UTF-8, Bearer abc==");
        assertEquals(2, challenges.size());
        assertEquals("abc==", challenges.get(1).getValue());

        AuthCacheStore store = new AuthCacheStore();
        // The credentials are keyed by host and port; the lookup for another host at the end of
        // the test must find nothing.
        store.entries.put(new AuthScope("example.com", 80),
                new UsernamePasswordCredentials("user", "pass".toCharArray()));
        HttpHost host = new HttpHost("example.com", 80);
        HttpClientContext context = HttpClientContext.create();
        AuthScheme scheme = BasicSchemeFactory.INSTANCE.create(context);
        // This must come before getRealm and isResponseReady, because the realm and the scheme's
        // state come from the challenge.
        scheme.processChallenge(challenges.get(0), context);
        assertEquals("shop", scheme.getRealm());
        // True only after the scheme has found credentials for the host in the store.
        assertTrue(scheme.isResponseReady(host, store, context));
        // The response is the scheme name, a space and the encoded credentials.
        assertEquals("Basic dXNlcjpwYXNz",
                scheme.generateAuthResponse(host, new BasicHttpRequest("GET", "/"), context));
        assertNull(store.getCredentials(new AuthScope("other.com", 80), context));
    }

    @Test
    public void malformedChallengesAreRejected() {
        // blank input; a second bare token where a param list or the next scheme's params belong
        for (String header : new String[] {"   ", "Basic foo bar"}) {
            try {
                parse(header);
                fail(header);
            } catch (MalformedChallengeException expected) {
            }
        }
    }

    @Test
    public void charsetFallsBackOrFailsOnUnsupportedName() throws Exception {
        // A given name wins, a null name takes the fallback, and an unknown name raises
        // AuthenticationException instead of falling back.
        assertEquals(StandardCharsets.UTF_8, CharsetResolver.resolveCharset("utf-8", null));
        assertEquals(StandardCharsets.ISO_8859_1, CharsetResolver.resolveCharset(null, StandardCharsets.ISO_8859_1));
        try {
            CharsetResolver.resolveCharset("x-no-such-charset", null);
            fail();
        } catch (AuthenticationException expected) {
        }
    }
}
