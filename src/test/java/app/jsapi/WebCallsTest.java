package app.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.common.HttpUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import stubs.VendorServer;

/**
 * A script's web calls: to any URL, and to the vendor server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCallsTest {
    VendorServer server;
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
        File dir = ScriptEngine.getScriptDir();
        dir.mkdirs();
        Files.writeString(new File(dir, "web.js").toPath(), text);
        assertEquals(ctx.getLog(), 1, ScriptEngine.getInstance().runEntryWithLayer(ctx, "web.js", args));
        return ctx.getData();
    }

    @Test
    public void webCallsReachAnyUrlAndTheServer() throws Exception {
        server.scripts.put("a", "");
        server.services.put("sum", params -> params.optInt(0) + params.optInt(1));
        assertEquals("a,5,42,none,{\"code\":0,\"data\":\"42\"}", run("function main(url) {\n"
                + "  var list = callWebService(url + \"/mobile/getScript\");\n"
                + "  var sum = callMicroService(\"sum\", [2, 3]);\n"
                + "  setCustomData(\"k\", 42);\n"
                + "  var posted = httpPost(url + \"/mobile/get_auto_extra_data\", {name: \"k\", type: \"\"});\n"
                + "  return list.data[0] + \",\" + sum + \",\" + getAutoExtraData(\"k\") + \",\" + getAutoExtraData(\"x\", \"none\") + \",\" + posted.data;\n"
                + "}", server.url()));
    }

    @Test
    public void webSocketSendsAndHearsMessagesAndTheClose() throws Exception {
        EventLoopGroup group = new NioEventLoopGroup(1);
        Channel echo = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/ws"), new SimpleChannelInboundHandler<TextWebSocketFrame>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext c, TextWebSocketFrame frame) {
                                        c.writeAndFlush(new TextWebSocketFrame("echo:" + frame.text()));
                                    }
                                });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        run("function onOpen(ws) { ws.send(\"hi\"); }\n"
                + "function onMessage(ws, text) { setCustomData(\"ws\", text); ws.close(); }\n"
                + "function onClose() { setCustomData(\"closed\", \"yes\"); }\n"
                + "function main(url) { var ws = new WebSocket(url); ws.on(\"open\", onOpen); ws.on(\"message\", onMessage); ws.on(\"close\", onClose); }",
                "ws://127.0.0.1:" + ((InetSocketAddress) echo.localAddress()).getPort() + "/ws");
        for (int i = 0; i < 200 && server.data.get("closed") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertEquals("echo:hi", server.data.get("ws"));
        assertTrue(server.data.containsKey("closed"));
        group.shutdownGracefully();
    }
}
