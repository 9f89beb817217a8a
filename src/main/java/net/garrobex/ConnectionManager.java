/*
 * Owns the single client connection: a Netty bootstrap whose pipeline frames UTF-8 strings with a
 * 4-byte length prefix and raises idle events. connect tears down any old channel and event loop
 * group, then doConnect rebuilds group and bootstrap lazily. ClientChannelHandler calls
 * scheduleReconnect when the link drops or goes quiet. A ReconnectTask then either logs in again
 * or reconnects directly, and failure callbacks schedule the next attempt. The closed and
 * reconnectPending flags stop scheduling after shutdown and keep at most one attempt queued.
 */
package net.garrobex;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.LoginUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.AdaptiveRecvByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * 描述： 与服务器端连接的实现类，用于初始化连接和重连接
 */
public class ConnectionManager {

    /**
     * Outbound frames get a 4-byte length header; inbound frames are split on that header at
     * offset 0 and the header is stripped, leaving only the body for the string decoder.
     */
    private static final int MAX_FRAME_LENGTH = Integer.MAX_VALUE;

    private static final int LENGTH_FIELD_LENGTH = 4;

    private static final int LENGTH_FIELD_OFFSET = 0;

    private static final int LENGTH_ADJUSTMENT = 0;

    private static final int INITIAL_BYTES_TO_STRIP = 4;

    //读事件空闲时间，0 表示禁用事件
    private static final int READER_IDLE_TIME = 50;

    //写事件空闲时间，0 表示禁用事件
    private static final int WRITER_IDLE_TIME = 20;

    //总事件空闲时间，0 表示禁用事件
    private static final int ALL_IDLE_TIME = 0;

    /**
     * Created lazily by getInstance with double-checked locking; volatile so no thread sees a
     * half-built instance.
     */
    public static volatile ConnectionManager instance;

    public EventLoopGroup group;

    public Bootstrap bootstrap;

    public volatile Channel channel;

    /**
     * Set by shutdown, cleared by connect; while true scheduleReconnect does nothing.
     */
    public volatile boolean closed = false;

    public String host;

    public int port;

    public int retryCount = 0;

    public volatile boolean reconnectPending = false;

    /**
     * Reconnect delays in seconds, indexed by retryCount.
     */
    public long[] retryDelays = {1, 5, 10};

    public final int retryDelayCount = retryDelays.length;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Blocks until the group stops, then nulls it so the next doConnect builds a fresh group and
     * bootstrap. With no group this does nothing, not even set closed.
     */
    public void shutdown() {
        if (group != null) {
            closed = true;
            group.shutdownGracefully().syncUninterruptibly();
            group = null;
        }
    }

    public Channel connect(String host, int port, final ConnectionCallback callback) {
        this.host = host;
        this.port = port;
        // Stores host and port for later reconnects, drops the old channel and group, and clears
        // both flags so scheduling works for the new link. Returns the pending connect's channel,
        // possibly not yet active, or null if doConnect threw.
        if (channel != null) {
            channel.close();
            channel = null;
        }
        shutdown();
        closed = false;
        reconnectPending = false;
        doConnect(host, port, callback);
        return channel;
    }

    /**
     * Reuses the host, port and group from an earlier connect.
     */
    public Channel reconnect(ConnectionCallback callback) {
        doConnect(host, port, callback);
        return channel;
    }

    public final void doConnect(String host, int port, final ConnectionCallback callback) {
        // An active channel is kept and the callback is not called, so no retry is scheduled from
        // here.
        if (channel != null && channel.isActive()) {
            return;
        }
        try {
            if (group == null) {
                // Daemon threads at maximum priority; 0 lets Netty choose its default thread
                // count.
                DefaultThreadFactory threadFactory = new DefaultThreadFactory("netty-daemon-thread", true, Thread.MAX_PRIORITY);
                group = new NioEventLoopGroup(0, threadFactory);
                bootstrap = new Bootstrap();
                // Read buffers adapt between 5000 and 8000 bytes, starting at 5000.
                bootstrap.group(group)
                        .option(ChannelOption.RCVBUF_ALLOCATOR, new AdaptiveRecvByteBufAllocator(5000, 5000, 8000))
                        .option(ChannelOption.SO_KEEPALIVE, true).channel(NioSocketChannel.class)
                        .remoteAddress(new InetSocketAddress(host, port)).handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            public void initChannel(SocketChannel ch) throws Exception {
                                ChannelPipeline p = ch.pipeline();
                                p.addLast("frameEncoder", new LengthFieldPrepender(LENGTH_FIELD_LENGTH));
                                p.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT, INITIAL_BYTES_TO_STRIP));
                                p.addLast("stringEncoder", new StringEncoder(CharsetUtil.UTF_8));
                                p.addLast("stringDecoder", new StringDecoder(CharsetUtil.UTF_8));
                                // Idle times are seconds: 50 without reads, 20 without writes,
                                // all-idle disabled.
                                p.addLast("ping", new IdleStateHandler(READER_IDLE_TIME, WRITER_IDLE_TIME, ALL_IDLE_TIME, TimeUnit.SECONDS));
                                p.addLast(new ClientChannelHandler());
                            }
                        });
            }
            // channel is set at once from the future; the listener later reports the outcome on
            // the event loop.
            channel = bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        // Success restarts the backoff at the first delay.
                        getInstance().setRetryCount(0);
                        channel = future.channel();
                        AppLogger.info("ConnectionImpl", "服务端链接成功...");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        AppLogger.error("ConnectionImpl", "初始化时 服务端链接失败...");
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            }).channel();
        } catch (Exception e) {
            // Exceptions while building or starting the connect reach onFailure like a failed
            // future.
            AppLogger.error("ConnectionImpl", "failed:" + e);
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public void scheduleReconnect(Channel channel, boolean relogin) {
        // one reconnect at a time: the reader-idle path schedules one and then closes the channel,
        // whose channelInactive would schedule a second
        if (closed || reconnectPending) {
            return;
        }
        reconnectPending = true;
        long delay;
        // retryCount 0, 1, 2 yield 1, 5 and 10 s and count up to 3; after that the else branch
        // keeps 10 s.
        if (retryCount < retryDelayCount) {
            delay = retryDelays[retryCount];
            retryCount++;
        } else {
            delay = retryDelays[retryDelays.length - 1];
        }
        // The channel only supplies the event loop for the timer and is passed on for later
        // reschedules.
        channel.eventLoop().schedule(new ReconnectTask(this, relogin, channel), delay, TimeUnit.SECONDS);
    }

    public void reconnectOnIdle(Channel channel) {
        scheduleReconnect(channel, false);
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public interface ConnectionCallback {
        void onSuccess();

        void onFailure();
    }

    private class ReconnectTask implements Runnable {

        private final ConnectionManager outer;

        private final boolean retry;

        private final Channel channel;

        ReconnectTask(ConnectionManager outer, boolean retry, Channel channel) {
            this.outer = outer;
            this.retry = retry;
            this.channel = channel;
        }

        @Override
        public void run() {
            // Cleared first so a failed attempt below can schedule the next one.
            reconnectPending = false;
            if (retry) {
                LoginUtils.loginWithSavedCredentials(new ScriptStopListener (this));
            } else {
                ConnectionManager.this.reconnect(new ReconnectOnFailureCallback (this));
            }
        }

        private class ScriptStopListener implements LoginUtils.LoginCallback {

            private final ReconnectTask reconnectTask;

            ScriptStopListener(ReconnectTask reconnectTask) {
                this.reconnectTask = reconnectTask;
            }

            @Override
            public void onLoginResult(boolean fromStop, int error) {
                // fromStop reconnects; error -20 schedules another attempt with the same channel
                // and flag; any other error logs and resets SAR with false, scheduling nothing.
                if (fromStop) {
                    ConnectionManager.this.reconnect(new ReconnectAfterStopCallback (this));
                } else {
                    if (error == -20) {
                        reconnectTask.outer.scheduleReconnect(reconnectTask.channel, reconnectTask.retry);
                    } else {
                        AppLogger.info("ConnectionImpl", "其他原因停止脚本");
                        SAR.getInstance().reset(false);
                    }
                }
            }

            private class ReconnectAfterStopCallback implements ConnectionCallback {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                    ReconnectTask task = scriptStopListener.reconnectTask;
                    task.outer.scheduleReconnect(task.channel, task.retry);
                }

                private final ScriptStopListener scriptStopListener;

                ReconnectAfterStopCallback(ScriptStopListener scriptStopListener) {
                    this.scriptStopListener = scriptStopListener;
                }
            }
        }


        private class ReconnectOnFailureCallback implements ConnectionCallback {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                // Each failed reconnect schedules the next, so retries continue until one succeeds
                // or closed is set.
                reconnectTask.outer.scheduleReconnect(reconnectTask.channel, reconnectTask.retry);
            }

            private final ReconnectTask reconnectTask;

            ReconnectOnFailureCallback(ReconnectTask reconnectTask) {
                this.reconnectTask = reconnectTask;
            }
        }
    }
}
