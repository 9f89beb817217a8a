/*
 * Runs two listeners on loopback ports picked by the system. The first is a JDK HttpServer whose
 * /mobile/ handler routes each POST body through answer() into a code/data JSON reply; downloadApp
 * instead streams appPackage, whole or as one byte range. The second is a Netty listener that
 * frames UTF-8 JSON behind a 4-byte length. The public maps and lists are the state it shares with
 * callers: callers fill scripts, services, data, appPackage and maxDevices, and read back
 * requests, logs, deviceNames and links. A link joins links only after a login frame naming the
 * known username, and onlineDevices counts those still active. start() must run before url(),
 * linkPort(), send() or stop(), and main names each script after its file without .js, making the
 * first one the default.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's server, the server that signs users in and commands devices. It runs on
 * 127.0.0.1 for the tests and the start command, and the app's server settings point at it.
 * It answers the app's HTTP requests (POST /mobile/*, JSON in, {"code":..,"data":..} out) and its
 * control link (TCP, frames of a 4-byte length and UTF-8 JSON text with a "cmd") from its own state:
 * the account it is started with, the scripts, micro services and app package it is given, and the
 * device names, data and log lines it stores.
 * Its login is the account's licence (activation) check and it refuses every one: wrong credentials
 * with -15, the account it knows with -16 (not activated), or -10 while that account has as many
 * devices online as it allows.
 */
public class VendorServer {
    public final String username;
    public final String password;
    /** script name -> script text; defaultScript names the one that "" stands for */
    public final Map<String, String> scripts = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    public volatile String defaultScript = "";
    public final Map<String, Function<JSONArray, Object>> services = new ConcurrentHashMap<>();
    public final Map<String, String> data = new ConcurrentHashMap<>();
    /** token -> device name */
    public final Map<String, String> deviceNames = new ConcurrentHashMap<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    /** paths of the HTTP requests seen, in order */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** control links logged in, in order (a reconnect adds one) */
    public final List<Channel> links = new CopyOnWriteArrayList<>();
    public volatile int maxDevices = 1;
    public volatile String appVersion = "";
    public volatile byte[] appPackage;

    private HttpServer http;
    private EventLoopGroup group;
    private Channel tcp;

    public VendorServer(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public VendorServer start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/mobile/", this::handle);
        http.start();
        group = new NioEventLoopGroup(1);
        tcp = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldPrepender(4),
                                new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4),
                                new StringEncoder(CharsetUtil.UTF_8), new StringDecoder(CharsetUtil.UTF_8),
                                new LinkHandler());
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int linkPort() {
        return ((InetSocketAddress) tcp.localAddress()).getPort();
    }

    public void stop() {
        http.stop(0);
        group.shutdownGracefully();
    }

    /** sends a command frame down every open control link */
    public void send(JSONObject command) {
        for (Channel ch : links) {
            if (ch.isActive()) {
                ch.writeAndFlush(command.toString());
            }
        }
    }

    /** drops every open control link, as a server restart would */
    public void dropLinks() {
        for (Channel ch : links) {
            ch.close();
        }
    }

    private int onlineDevices() {
        int n = 0;
        for (Channel ch : links) {
            if (ch.isActive()) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        if (path.equals("/mobile/downloadApp")) {
            download(ex);
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String token = ex.getRequestHeaders().getFirst("token");
            reply.put("code", 0).put("data", answer(path, body, token == null ? "" : token));
        } catch (Refusal e) {
            try {
                reply.put("code", e.code);
            } catch (JSONException ignored) {
            }
        } catch (JSONException | RuntimeException e) {
            try {
                reply.put("code", -1).put("data", String.valueOf(e.getMessage()));
            } catch (JSONException ignored) {
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** an error code in place of the reply's data */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code) {
            this.code = code;
        }
    }

    /** the reply's data; a Refusal gives an error code instead */
    private Object answer(String path, JSONObject body, String token) throws JSONException {
        switch (path) {
            case "/mobile/login":
                if (!username.equals(body.optString("username")) || !password.equals(body.optString("password"))) {
                    throw new Refusal(-15);
                }
                throw new Refusal(onlineDevices() >= maxDevices ? -10 : -16);
            case "/mobile/logout":
                deviceNames.remove(token);
                return true;
            case "/mobile/getScript":
                synchronized (scripts) {
                    return new JSONArray(scripts.keySet());
                }
            case "/mobile/getScriptContent": {
                String name = body.optString("name").isEmpty() ? defaultScript : body.optString("name");
                String text = scripts.get(name);
                if (text == null) {
                    throw new Refusal(-7);
                }
                return new JSONObject().put("name", name).put("script", text);
            }
            case "/mobile/setDeviceName":
                deviceNames.put(token, body.getString("deviceName"));
                return body.getString("deviceName");
            case "/mobile/checkVersion":
                return new JSONObject().put("version", appVersion)
                        .put("hasNew", appPackage != null && !appVersion.equals(body.optString("appVersion")));
            case "/mobile/resetLogs":
                logs.clear();
                return true;
            case "/mobile/uploadLogsPlus":
                for (String line : body.getString("msg").split("@#")) {
                    if (!line.isEmpty()) {
                        logs.add(line);
                    }
                }
                return true;
            case "/mobile/call_micro_service": {
                Function<JSONArray, Object> service = services.get(body.getString("name"));
                if (service == null) {
                    throw new Refusal(-1);
                }
                return service.apply(new JSONArray(body.getString("params")));
            }
            case "/mobile/get_auto_extra_data": {
                String value = data.get(body.getString("name"));
                if (value == null) {
                    throw new Refusal(-1);
                }
                return value;
            }
            case "/mobile/set_custom_data":
                data.put(body.getString("name"), body.getString("data"));
                return true;
            default:
                throw new Refusal(-404);
        }
    }

    /** the app package, with HEAD and byte ranges as FileDownloader asks for them */
    private void download(HttpExchange ex) throws IOException {
        byte[] pkg = appPackage;
        if (pkg == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(pkg.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        int from = 0;
        int to = pkg.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-");
            from = Integer.parseInt(ends[0]);
            to = Math.min(to, Integer.parseInt(ends[1]));
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(pkg, from, to - from + 1);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    private class LinkHandler extends SimpleChannelInboundHandler<String> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) throws Exception {
            JSONObject frame = new JSONObject(msg);
            String cmd = frame.optString("cmd");
            if (cmd.equals("login")) {
                boolean known = username.equals(frame.optString("username"));
                ctx.writeAndFlush(new JSONObject().put("cmd", "login").put("code", known ? 0 : -15).toString());
                if (known) {
                    links.add(ctx.channel());
                } else {
                    ctx.close();
                }
            } else if (cmd.equals("ping")) {
                ctx.writeAndFlush(new JSONObject().put("cmd", "pong").toString());
            }
        }
    }

    /** java stubs.VendorServer username password [script.js ...]: serves until stopped */
    public static void main(String[] args) throws Exception {
        VendorServer server = new VendorServer(args[0], args[1]);
        List<String> names = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            Path file = Path.of(args[i]);
            String name = file.getFileName().toString().replaceFirst("\\.js$", "");
            server.scripts.put(name, Files.readString(file));
            names.add(name);
        }
        if (!names.isEmpty()) {
            server.defaultScript = names.get(0);
        }
        server.start();
        System.out.println("server " + server.url() + " link 127.0.0.1:" + server.linkPort());
        Thread.currentThread().join();
    }
}
