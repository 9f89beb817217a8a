/*
 * Netty inbound handler that performs the client side of a WebSocket handshake and forwards
 * connection events to an EventListener. handlerAdded creates the handshake promise, and
 * channelActive sends the upgrade request and keeps the context for send and close. channelRead0
 * completes the handshake on the first response, then treats later messages as frames. Text frames
 * go to onMessage and a close frame goes to onClose. Errors either fail the pending promise or go
 * to onError.
 */
package com.draroro.sar.robot.jsengine.var.object.socket;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.util.CharsetUtil;

import app.util.Logger;

public class WebSocketClientHandler extends SimpleChannelInboundHandler<Object> {
    public final WebSocketClientHandshaker handshaker;
    public final EventListener listener;
    /**
     * Created in handlerAdded. The connecting thread syncs on it, so it has to be completed or
     * failed for that thread to move on.
     */
    public ChannelPromise handshakePromise;
    // set once a close frame has been reported, so handlerRemoved doesn't report it again
    private boolean closeReported;

    /**
     * Null until channelActive; while it is null, send only logs and close does nothing.
     */
    public ChannelHandlerContext channelContext;

    public interface EventListener {
        void onOpen();
        void onMessage(String message);
        void onError();
        void onClose();
    }

    public WebSocketClientHandler(WebSocketClientHandshaker handshaker, EventListener listener) {
        this.handshaker = handshaker;
        this.listener = listener;
    }

    public void close(){
        if(channelContext != null){
            channelContext.close();
        }
    }

    public void send(final String message){
        if(channelContext != null){
            channelContext.writeAndFlush(new TextWebSocketFrame(message)).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (!future.isSuccess()){
                        Logger.error("WebSocketClientHandler", "send tag:"+message+"  failed");
                    }
                }
            });
        }
        else{
            Logger.error("WebSocketClientHandler", "send context is null");
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        // Writes the HTTP upgrade request; the server's response arrives in channelRead0.
        handshaker.handshake(ctx.channel());
        this.channelContext = ctx;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Logger.info("WebSocketClientHandler", "inactive");
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();
        // Until the handshake completes, every message is taken to be the aggregated handshake
        // response. Completing it resolves the promise the connecting thread waits on; onOpen
        // fires once the server has accepted the upgrade.
        if (!handshaker.isHandshakeComplete()) {
            try {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                handshakePromise.setSuccess();
                if (listener != null) {
                    listener.onOpen();
                }
            } catch (WebSocketHandshakeException e) {
                handshakePromise.setFailure(e);
            }
            return;
        }

        // The exception thrown here reaches exceptionCaught, which reports onError because the
        // promise is already done by now.
        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException(
                    "Unexpected FullHttpResponse (getStatus=" + response.getStatus() +
                            ", content=" + response.content().toString(CharsetUtil.UTF_8) + ')');
        }

        WebSocketFrame frame = (WebSocketFrame) msg;
        if (frame instanceof TextWebSocketFrame) {
            if (listener != null) {
                listener.onMessage(((TextWebSocketFrame) frame).text());
            }
        } else if (frame instanceof PongWebSocketFrame) {
            // pong frames need no handling
        } else if (frame instanceof CloseWebSocketFrame) {
            // The flag is set before onClose, so handlerRemoved, which runs as the channel closes,
            // skips its own onClose. With no listener, neither path reports anything.
            if (listener != null) {
                closeReported = true;
                listener.onClose();
            }
            ch.eventLoop().shutdownGracefully();
            ch.close().sync();
        } else if (frame instanceof BinaryWebSocketFrame) {
            ByteBuf buff = ((BinaryWebSocketFrame) msg).content();
            if (buff.isReadable()) {
                // binary payloads are consumed and discarded
                final byte[] data = new byte[buff.readableBytes()];
                buff.readBytes(data);
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        cause.printStackTrace();
        // Failing the promise unblocks a connecting thread that is still waiting on the handshake,
        // which reports the error.
        if (!handshakePromise.isDone()) {
            handshakePromise.setFailure(cause);
        } else if (listener != null) {
            listener.onError();
        }
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        // Covers closes that never saw a close frame, such as a close() call from the client or a
        // dropped connection, so the listener hears of the close once.
        if (listener != null && !closeReported) {
            listener.onClose();
        }
    }

    public ChannelFuture getHandshakePromise() {
        return handshakePromise;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // Runs when initChannel adds the handler, before connect() completes, so
        // getHandshakePromise is not null when the connecting thread calls it.
        handshakePromise = ctx.newPromise();
    }
}
