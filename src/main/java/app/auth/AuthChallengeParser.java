/*
 * Parses the text of an HTTP authentication header into AuthChallenge objects, one per scheme
 * found. parseChallenges reads the first scheme name, then calls parseNextChallenge in a loop.
 * Each call fills the current ChallengeInternal with parameters and returns the next scheme's
 * holder, or null at the end. All steps share one cursor and move it forward in place.
 */
package app.auth;

import org.apache.hc.client5.http.auth.AuthChallenge;
import org.apache.hc.client5.http.auth.ChallengeType;
import org.apache.hc.client5.http.auth.MalformedChallengeException;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.http.message.ParserCursor;
import org.apache.hc.core5.http.message.TokenParser;
import org.apache.hc.core5.util.TextUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class AuthChallengeParser {
    public static final AuthChallengeParser INSTANCE = new AuthChallengeParser();

    /**
     * A parameter name stops at a space, a '=' or a ','. parseToken still lets a run of '='
     * through as padding.
     */
    public static final BitSet NAME_END = TokenParser.INIT_BITSET(' ', '=', ',');
    /**
     * A value ends at a comma. TokenParser.parseValue handles quoted values.
     */
    public static final BitSet VALUE_END = TokenParser.INIT_BITSET(',');
    public static final BitSet SCHEME_END = TokenParser.INIT_BITSET(' ');

    public final TokenParser tokenParser;

    public AuthChallengeParser() {
        super();
        this.tokenParser = TokenParser.INSTANCE;
    }
    public List<AuthChallenge> parseChallenges(
            final ChallengeType challengeType,
            final CharSequence buffer, final ParserCursor cursor) throws MalformedChallengeException {
        // Leading whitespace is skipped, and an empty or blank buffer throws before any scheme is
        // read.
        this.tokenParser.skipWhiteSpace(buffer, cursor);
        if (cursor.atEnd()) {
            throw new MalformedChallengeException("Malformed auth challenge");
        }
        final List<ChallengeInternal> list = new ArrayList<>();
        final String schemeName = this.tokenParser.parseToken(buffer, cursor, SCHEME_END);
        if (TextUtils.isBlank(schemeName)) {
            throw new MalformedChallengeException("Malformed auth challenge");
        }

        // Each holder is added before it is filled, so the list keeps header order.
        ChallengeInternal challenge = new ChallengeInternal(schemeName);
        while (challenge != null) {
            list.add(challenge);
            challenge = parseNextChallenge(buffer, cursor, challenge);
        }
        final List<AuthChallenge> challenges = new ArrayList<>(list.size());
        for (final ChallengeInternal challengeInternal : list) {
            String value = null;
            List<NameValuePair> params = challengeInternal.params;
            // A lone parameter without a value is a token68 credential. For "Basic abc" the list
            // holds (abc, null), so value becomes "abc" and params is cleared.
            if (params.size() == 1) {
                final NameValuePair param = params.get(0);
                if (param.getValue() == null) {
                    value = param.getName();
                    params.clear();
                }
            }
            // An empty list becomes null, so at most one of value and params is non-null.
            if (params.isEmpty()) {
                params = null;
            }
            challenges.add(new AuthChallenge(challengeType,
                    challengeInternal.schemeName, value, params));

        }
        return challenges;
    }

    /**
     * Fills current with parameters until the cursor reaches the end, where it returns null. It
     * also stops at a name followed by neither '=' nor ',', which starts a new scheme. For "Basic
     * realm=a, Digest realm=b" it adds realm=a, skips the comma, reads "Digest", sees 'r' and
     * returns a holder for Digest.
     */
    public ChallengeInternal parseNextChallenge(
            final CharSequence buffer,
            final ParserCursor cursor,
            final ChallengeInternal current) throws MalformedChallengeException {
        while (true) {
            this.tokenParser.skipWhiteSpace(buffer, cursor);
            if (cursor.atEnd()) {
                break;
            }
            final String name = parseToken(buffer, cursor);
            if (TextUtils.isBlank(name)) {
                throw new MalformedChallengeException("Malformed auth challenge");
            }
            this.tokenParser.skipWhiteSpace(buffer, cursor);
            if (cursor.atEnd()) {
                // A name at the very end has no value; if it is the only parameter, it later
                // becomes the challenge value.
                current.params.add(new BasicNameValuePair(name, null));
                break;
            }
            final char next = buffer.charAt(cursor.getPos());
            if (next == '=') {
                cursor.updatePos(cursor.getPos() + 1);
                final String value = this.tokenParser.parseValue(buffer, cursor, VALUE_END);
                this.tokenParser.skipWhiteSpace(buffer, cursor);
                // A comma after a value is consumed here so the next pass starts at the following
                // name.
                if (!cursor.atEnd()) {
                    final char delimiter = buffer.charAt(cursor.getPos());
                    if (delimiter == ',') {
                        // Next challenge parameter expected, skip the delimiter
                        cursor.updatePos(cursor.getPos() + 1);
                    }
                }
                current.params.add(new BasicNameValuePair(name, value));
            } else if (next == ',') {
                // This is a typical continuation of the current challenge
                cursor.updatePos(cursor.getPos() + 1);
                current.params.add(new BasicNameValuePair(name, null));
            } else {
                // Next scheme may follow
                if (current.params.isEmpty()) {
                    // A new scheme may only follow a challenge that has at least one parameter, so
                    // "Basic Digest realm=x" throws on "Digest".
                    throw new MalformedChallengeException("Malformed auth challenge");
                }
                return new ChallengeInternal(name);
            }

        }
        return null;
    }

    /**
     * Reads a parameter name or a token68 value. A '=' ends the token only when another character
     * follows it and that character is not '='. A run of '=', or a single '=' at the buffer end,
     * is kept, so "realm=x" gives "realm" while "abc==" and a final "abc=" are returned whole.
     */
    public String parseToken(final CharSequence buffer, final ParserCursor cursor) {
        final StringBuilder dst = new StringBuilder();
        while (!cursor.atEnd()) {
            int pos = cursor.getPos();
            char current = buffer.charAt(pos);
            if (!NAME_END.get(current)) {
                dst.append(current);
                cursor.updatePos(pos + 1);
                continue;
            }
            if (current != '=') {
                break;
            }
            final int next = pos + 1;
            if (next < cursor.getUpperBound() && (buffer.charAt(next) != '=')) {
                break;
            }
            // a run of '=' characters belongs to the token
            do {
                dst.append(current);
                pos++;
                cursor.updatePos(pos);
                if (cursor.atEnd()) {
                    break;
                }
                current = buffer.charAt(pos);
            } while (current == '=');
        }
        return dst.toString();
    }

    /**
     * Holds one scheme and its parameters while they are collected, before parseChallenges turns
     * them into an AuthChallenge.
     */
    public static class ChallengeInternal {
        public final String schemeName;

        public final List<NameValuePair> params;

        public ChallengeInternal(final String schemeName) {
            this.schemeName = schemeName;
            this.params = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "ChallengeInternal{" +
                    "schemeName='" + schemeName + '\'' +
                    ", params=" + params +
                    '}';
        }
    }
}
