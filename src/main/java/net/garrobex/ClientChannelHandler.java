/*
 * Netty handler tying the client channel's events to the protocol layer and ConnectionManager.
 * Activation registers the context, reports online and logs in; loss reports offline and schedules
 * a reconnect with relogin. Idle events from the pipeline's IdleStateHandler drive heartbeats and
 * timeouts.
 */
package net.garrobex;

import com.draroro.sar.SAR;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import app.command.ProtocolManager;

import app.util.Logger;

public class ClientChannelHandler extends SimpleChannelInboundHandler<ByteBuf> {

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        ProtocolManager protocolManager = ProtocolManager.getInstance();
        protocolManager.setContext(ctx);
        SAR.getInstance().__callOnlineStateChange(1);
        protocolManager.sendLogin();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        SAR.getInstance().__callOnlineStateChange(0);
        ConnectionManager.getInstance().scheduleReconnect(ctx.channel(), true);
        super.channelInactive(ctx);
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, ByteBuf byteBuf) throws Exception {
    }

    /**
     * Overriding channelRead means channelRead0 never runs; the cast relies on the StringDecoder
     * that ConnectionManager places earlier in the pipeline.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ProtocolManager.getInstance().dispatch(ctx, (String) msg);
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Logger.error("ComClientHandler", "exception:" + cause);
        cause.printStackTrace();
        ctx.close();//关闭连接
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state().equals(IdleState.READER_IDLE)) {
                //一定时间内没有收到数据，视为心跳超时
                Logger.info("ComClientHandler", "没收到心跳回复---------------");
                // The reconnect is scheduled before closing, so the channelInactive caused by the
                // close finds one pending and adds none.
                ConnectionManager.getInstance().reconnectOnIdle(ctx.channel());
                ctx.close();//关闭当前连接
            } else if (event.state().equals(IdleState.WRITER_IDLE)) {
                //一定时间内没有发送数据，发送心跳
                ProtocolManager.getInstance().sendPing();
            }
        }
    }
}
