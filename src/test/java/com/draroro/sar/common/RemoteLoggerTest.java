/*
 * Follows one error line from Logger, through RemoteLogger's buffer, to an HTTP upload. The upload
 * goes to an in-process JDK HttpServer on a loopback port that stands in for the log endpoint.
 * Before logging, the test points HttpUtils at that server, turns on prodMode, initialises app
 * info and sets SAR online with line counter 7. After the upload it checks the body and the
 * emptied buffer. The finally block stops the server, resets prodMode and recycles the context so
 * later tests start from defaults.
 */
package com.draroro.sar.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draroro.sar.SAR;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.context.ScriptContext;
import app.util.Logger;

@RunWith(RobolectricTestRunner.class)
public class RemoteLoggerTest {

    @Test
    public void prodModeErrorsAreUploadedToTheServer() throws Exception {
        // Copy-on-write because the server's handler thread appends while the test thread reads.
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mobile/uploadLogsPlus", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            bodies.add(out.toString("UTF-8"));
            // Replies with code 0. The empty buffer asserted below shows RemoteLogger takes this
            // reply as a successful upload.
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        ScriptContext ctx = ScriptContext.obtain();
        try {
            HttpUtils.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
            HttpUtils.prodMode = true;
            AppInfoUtils.init(RuntimeEnvironment.getApplication());
            SAR.getInstance().onlineState = 1;
            ctx.setCounter(7);
            Logger.errorWithLine(ctx, "T", "boom");
            // The context's own log gets only the message and a newline; the line and level prefix
            // appear only in the uploaded text.
            assertEquals("boom\n", ctx.getLog());
            RemoteLogger.uploadLogs();
            // Polls up to 100 times at 50 ms, about five seconds in all. Each pass idles the main
            // looper so callbacks posted there run. It stops once a body has arrived and no upload
            // is still in progress.
            for (int i = 0; i < 100 && (bodies.isEmpty() || RemoteLogger.isUploading()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The counter of 7 set above shows up as "line:7", followed by level, tag and message.
            // The body itself is the failure message, so a mismatch shows what was sent.
            assertTrue(bodies.get(0), bodies.get(0).contains("line:7 error T boom"));
            assertEquals(0, RemoteLogger.getLogBuffer().size());
        } finally {
            server.stop(0);
            HttpUtils.prodMode = false;
            // Returns the context obtained above to its pool.
            ScriptContext.recycle(ctx);
        }
    }
}
