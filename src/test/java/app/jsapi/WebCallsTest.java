/*
 * Runs one script that makes each kind of web call against a local VendorServer and checks that
 * the answers come back into the script. setUp starts the server, points HttpUtils at its URL and
 * sets a token before each test, and tearDown recycles the context and stops the server. run
 * writes the whole script text and passes the server URL to main.
 */
package app.jsapi;

import static org.junit.Assert.assertEquals;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.context.ScriptEngineTest;
import stubs.VendorServer;

/**
 * A script's web calls: to any URL, and to the vendor server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCallsTest {
    VendorServer server;
    /**
     * JUnit makes a new instance, and so a new context, for each test method; tearDown recycles
     * it.
     */
    ScriptContext ctx = ScriptContext.obtain();

    @Before
    public void setUp() throws Exception {
        server = new VendorServer("alice", "secret").start();
        HttpUtils.setBaseUrl(server.url());
        AppInfoUtils.init(RuntimeEnvironment.getApplication());
        AppInfoUtils.setToken("token-1");
    }

    @After
    public void tearDown() {
        ScriptContext.recycle(ctx);
        server.stop();
    }

    Object run(String text, Object... args) throws Exception {
        ScriptEngineTest.write("web.js", text);
        // The context's log is the failure message, so a run that does not return 1 shows what the
        // script logged.
        assertEquals(ctx.getLog(), 1, ScriptEngine.getInstance().runEntryWithLayer(ctx, "web.js", args));
        return ctx.getData();
    }

    @Test
    public void webCallsReachAnyUrlAndTheServer() throws Exception {
        server.scripts.put("a", "");
        server.services.put("sum", params -> params.optInt(0) + params.optInt(1));
        // The script list holds "a" and the sum service adds 2 and 3 to give 5. The stored custom
        // value 42 reads back, a missing key falls back to "none", and the post's data is the raw
        // response body.
        assertEquals("a,5,42,none,{\"code\":0,\"data\":\"42\"}", run("function main(url) {\n"
                + "  var list = callWebService(url + \"/mobile/getScript\");\n"
                + "  var sum = callMicroService(\"sum\", [2, 3]);\n"
                + "  setCustomData(\"k\", 42);\n"
                + "  var posted = httpPost(url + \"/mobile/get_auto_extra_data\", {name: \"k\", type: \"\"});\n"
                + "  return list.data[0] + \",\" + sum + \",\" + getAutoExtraData(\"k\") + \",\" + getAutoExtraData(\"x\", \"none\") + \",\" + posted.data;\n"
                + "}", server.url()));
    }
}
