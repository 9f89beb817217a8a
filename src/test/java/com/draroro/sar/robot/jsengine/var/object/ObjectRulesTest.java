/*
 * Pins edge-case rules of the script objects by calling their Java code directly, without a
 * script. It covers JSON escapes and stringify/parse round trips, and null from malformed JSON. It
 * also covers a Database transaction that keeps nothing after a failed statement, and the empty or
 * false results AES and RSA give for a wrong or unusable key.
 */
package com.draroro.sar.robot.jsengine.var.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.encryption.AESImpl;
import com.draroro.sar.robot.jsengine.var.object.encryption.RSAImpl;
import com.draroro.sar.robot.jsengine.var.object.json.JSON;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the script objects rest on where they can break. */
@RunWith(RobolectricTestRunner.class)
public class ObjectRulesTest {
    private final JSON json = JSON.getInstance();

    @Test
    public void escapesStandForTheCharacterAloneAndStringifyReadsBack() {
        JSObject o = (JSObject) json.parse("{\"a\":\"q\\\"b\\\\s\\/e\\n\\u0041\",\"b\":[1,null,0.5]}");
        assertEquals("q\"b\\s/e\nA", o.get("a"));
        // A key containing a quote and a large double check that stringify escapes keys and writes
        // numbers that parse reads back at the same value.
        o.put("k\"", 1e10);
        String text = json.stringify(o);
        JSObject back = (JSObject) json.parse(text);
        // Stringifying the reparsed object gives the first text again, so the output is stable
        // over a round trip.
        assertEquals(text, json.stringify(back));
        assertEquals("q\"b\\s/e\nA", back.get("a"));
        assertEquals("[1,null,0.5]", back.get("b").toString());
        assertEquals(1e10, back.getFloat("k\"", 0), 0);
    }

    @Test
    public void aBrokenTextParsesToNull() {
        // A missing value, a missing comma and an unterminated string each parse to null, never to
        // a partial object.
        assertNull(json.parse("{\"a\":}"));
        assertNull(json.parse("[1 2]"));
        assertNull(json.parse("{\"a\":\"open"));
    }

    @Test
    public void aFailedStatementRollsTheTransactionBack() {
        AppInfoUtils.init(RuntimeEnvironment.getApplication());
        Database db = new Database("rules");
        db.exeSql("create table t(v integer)");
        db.beginTransaction();
        db.exeSql("insert into t values(1)");
        // Writing to a table that doesn't exist returns false rather than throwing. After
        // endTransaction, the insert made earlier in the transaction is gone too, so the query
        // returns no rows.
        assertFalse(db.exeSql("insert into missing values(2)"));
        db.endTransaction();
        assertEquals(0, db.query("select * from t").size());
    }

    @Test
    public void aWrongKeyDecryptsToNothing() {
        // With a different 16-character key, AES decrypt returns an empty string rather than
        // throwing or returning other text.
        String secret = new AESImpl("0123456789abcdef").encrypt("text");
        assertEquals("", new AESImpl("fedcba9876543210").decrypt(secret));
        RSAImpl rsa = new RSAImpl("RSA/ECB/PKCS1Padding");
        JSObject mine = rsa.genKey(), other = rsa.genKey();
        String sealed = rsa.encrypt("text", mine.getString("publicKey"));
        assertEquals("", rsa.decrypt(sealed, other.getString("privateKey")));
        String sign = rsa.sign("text", mine.getString("privateKey"));
        assertFalse(rsa.verify("text", other.getString("publicKey"), sign));
        // "AAAA" is not a usable key: sign returns an empty string and verify returns false,
        // neither throws.
        assertEquals("", rsa.sign("text", "AAAA"));
        assertFalse(rsa.verify("text", "AAAA", sign));
    }
}
