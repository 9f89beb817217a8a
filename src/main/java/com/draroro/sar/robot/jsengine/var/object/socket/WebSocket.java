/*
 * Gives scripts a WebSocket client. The constructor opens the connection on a new thread through a
 * Netty pipeline of optional TLS, HTTP codec, aggregator and WebSocketClientHandler, and this
 * object acts as that handler's listener. Open, message, error and close events are posted as
 * messages to an Android Handler. Its handleMessage runs the script function registered through
 * on() via ScriptEngine. Scripts send text with send() and end the connection with close().
 * destroy() also calls close(), and the object registers itself as a disposable of its
 * ScriptContext.
 */
package com.draroro.sar.robot.jsengine.var.object.socket;

import android.os.Handler;
import android.os.Message;

import com.draroro.sar.SAR;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.stream.ChunkedWriteHandler;

import java.net.URI;

import app.context.Disposable;
import app.context.ScriptContext;
import app.context.ScriptEngine;

import app.js.FunctionSentence;

import app.util.Logger;
import app.util.StringUtils;

public class WebSocket implements WebSocketClientHandler.EventListener, Disposable{
    private static final String TAG = "WebSocket";
    public static final int MSG_RUN_CB_OPEN = 100;
    public static final int MSG_RUN_CB_MESSAGE = 101;
    public static final int MSG_RUN_CB_ERROR = 102;
    public static final int MSG_RUN_CB_CLOSE = 103;
    /**
     * Created on the constructing thread, so script callbacks run on that thread's looper rather
     * than on Netty threads. If creation throws (the plain Handler constructor fails on a thread
     * without a Looper), the field stays null and every event is dropped.
     */
    private volatile Handler handler;
    private volatile WebSocketClientHandler webSocketClientHandler = null;
    private volatile FunctionSentence fsOpen = null;
    private volatile FunctionSentence fsMessage = null;
    private volatile FunctionSentence fsError = null;
    private volatile FunctionSentence fsClose = null;
    /**
     * Set by onOpen and cleared by the first open message that carries a callback, so several
     * pending open messages run the callback only once.
     */
    private volatile boolean open = false;

    private volatile EventLoopGroup group;

    /**
     * Assigned on the connecting thread before connect() and read inside initChannel; port is
     * reassigned below, so neither could be a captured local.
     */
    private SslContext sslCtx;
    private int port;

    public WebSocket(final ScriptContext context, final String url){
        context.addDisposable(this);
        try {
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    SAR.CallbackMessage cbMsg = (SAR.CallbackMessage) msg.obj;
                    if (cbMsg.callback != null) {
                        // the open callback runs only while the connection is flagged as freshly opened
                        if (msg.what == MSG_RUN_CB_OPEN) {
                            // Example: the handshake completes at t=0 with no open callback, so a
                            // message with a null callback is queued for t=1000. The script
                            // registers open at t=300, and on() sees open still true and queues a
                            // second message for t=1300. The first message fails the null check
                            // without touching the flag, and the second clears the flag and runs
                            // the callback.
                            if (!open) {
                                return;
                            }
                            open = false;
                        }
                        ScriptEngine.getInstance().callFunctionObject(context, cbMsg.callback, cbMsg.args);
                    }
                    super.handleMessage(msg);
                }
            };
        }catch (Exception e){}

        // The connection is made on a separate thread because it blocks until the handshake ends,
        // so the constructor returns before the socket is open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                group = new NioEventLoopGroup();
                try {
                    URI uri = new URI(url);
                    String host = uri.getHost();
                    port = uri.getPort();

                    String scheme = uri.getScheme();
                    final boolean ssl = "wss".equals(scheme);
                    if (ssl) {
                        sslCtx = SslContextBuilder.forClient().build();
                        if (port < 0) {
                            port = 443;
                        }
                    } else {
                        sslCtx = null;
                        if (port < 0) {
                            port = 80;
                        }
                    }

                    webSocketClientHandler = new WebSocketClientHandler(
                            WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, true, new DefaultHttpHeaders()),
                            WebSocket.this
                    );

                    Bootstrap b = new Bootstrap();
                    b.group(group)
                            .channel(NioSocketChannel.class)
                            .handler(new ChannelInitializer<SocketChannel>() {
                                @Override
                                public void initChannel(SocketChannel ch) {
                                    ChannelPipeline p = ch.pipeline();
                                    if (sslCtx != null) {
                                        p.addLast(sslCtx.newHandler(ch.alloc(), host, port));
                                    }
                                    // The aggregator joins the handshake response into one
                                    // FullHttpResponse of at most 65536 bytes, which
                                    // WebSocketClientHandler casts to when finishing the
                                    // handshake.
                                    p.addLast(
                                            new HttpClientCodec(),
                                            new HttpObjectAggregator(65536),
                                            new ChunkedWriteHandler(),
                                            webSocketClientHandler);
                                }
                            });
                    b.option(ChannelOption.SO_KEEPALIVE, true);
                    // Waits for the TCP connect, then for the handshake promise. A failure in
                    // either rethrows here, goes to the error callback and the event loop group
                    // is shut down.
                    b.connect(host, port).sync();
                    webSocketClientHandler.getHandshakePromise().sync();
                } catch (Exception e) {
                    Logger.error(TAG, "connect failed:" + e);
                    onError();
                    group.shutdownGracefully();
                }
            }
        }).start();
    }

    /**
     * Both fields are nulled after use, so a second call does nothing and later send() calls only
     * log an error.
     */
    public void close(){
        if(webSocketClientHandler != null){
            webSocketClientHandler.close();
            webSocketClientHandler = null;
        }
        if(group != null){
            group.shutdownGracefully();
            group = null;
        }
    }

    /**
     * Keeps one callback per known event name, replacing any earlier one; unknown names are
     * ignored. Registering open while the flag is still set re-posts the open message so the late
     * callback runs.
     */
    public WebSocket on(String eventName, FunctionSentence fs){
        if(StringUtils.contentEquals(eventName, "open")){
            this.fsOpen = fs;
            if(open){
                onOpen();
            }
        }
        else if(StringUtils.contentEquals(eventName, "message")){
            this.fsMessage = fs;
        }
        else if(StringUtils.contentEquals(eventName, "error")){
            this.fsError = fs;
        }
        else if(StringUtils.contentEquals(eventName, "close")){
            this.fsClose = fs;
        }
        return this;
    }

    @Override
    public void onClose() {
        if(handler != null){
            handler.sendMessage(handler.obtainMessage(MSG_RUN_CB_CLOSE, new SAR.CallbackMessage(fsClose, null)));
        }
    }

    @Override
    public void onError() {
        if(handler != null){
            handler.sendMessage(handler.obtainMessage(MSG_RUN_CB_ERROR, new SAR.CallbackMessage(fsError, null)));
        }
    }

    @Override
    public void onMessage(String message) {
        if(handler != null){
            handler.sendMessage(handler.obtainMessage(MSG_RUN_CB_MESSAGE, new SAR.CallbackMessage(fsMessage, new Object[]{this, message})));
        }
    }

    @Override
    public void onOpen() {
        open = true;
        if(handler != null){
            // Delayed by one second, which leaves time for a callback registered through on() to
            // be picked up by the flag check in handleMessage.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RUN_CB_OPEN, new SAR.CallbackMessage(fsOpen, new Object[]{this})), 1000);
        }
    }

    /**
     * Sends only non-empty text and only while a handler exists; an empty message or a closed
     * socket is logged instead.
     */
    public void send(String message){
        if(StringUtils.isNotEmpty(message) && webSocketClientHandler != null){
            webSocketClientHandler.send(message);
        }
        else{
            Logger.error(TAG, "send failed:"+webSocketClientHandler);
        }
    }

    @Override
    public void destroy() {
        this.close();
    }
}
