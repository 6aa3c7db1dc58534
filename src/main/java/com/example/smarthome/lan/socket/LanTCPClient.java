/*
 * Keeps one TCP connection from the app to a LAN host on port 8033 using Netty, shared through the
 * static getInstance singleton. connect works on a new thread: it replaces any previous event loop
 * group, connects with a blocking sync, and then starts a HeartBeatThread. The pipeline decodes
 * with MyDecoder and hands messages to LanTCPClientHandler, which reports back through newMsg.
 * Each message stamps lastTime, and an inactive channel triggers disconnect. While socketChannel
 * is non-null, the heartbeat pings every 10 seconds and disconnects once nothing has arrived for
 * more than 30 seconds, which also ends its own loop.
 */
package com.example.smarthome.lan.socket;

import android.util.Log;

import com.example.smarthome.MyApplication;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

public class LanTCPClient implements LanTCPClientHandler.OnNewMsgListener{

    private EventLoopGroup eventLoopGroup;
    public static LanTCPClient client;

    //心跳的两个判断条件
    private final long LIMIT_TIME = 30000;
    /**
     * Zero means no message has arrived since the last connect; the heartbeat then pings without
     * checking the timeout.
     */
    private long lastTime = 0;
    private int port = 8033;

    private SocketChannel socketChannel = null;
    private ChannelFuture future = null;

    /**
     * Lazily creates the single client; synchronized so concurrent first calls do not build two.
     */
    public static synchronized LanTCPClient getInstance() {
        if ( client == null )
            client = new LanTCPClient();
        return client;
    }

    /**
     * Returns at once; the outcome is only visible later through isConnect, or through the
     * ConnectEven posted by the handler.
     */
    public void connect(final String host) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bootstrap bootstrap = new Bootstrap();
                try {
                    // Reset so a timestamp from an earlier connection cannot make the new
                    // heartbeat disconnect immediately.
                    lastTime = 0;
                    if ( eventLoopGroup != null ) {
                        // Any group left from a previous connect is shut down before a new one
                        // replaces it.
                        eventLoopGroup.shutdownGracefully();
                    }
                    eventLoopGroup = new NioEventLoopGroup();
                    // 指定channel类型
                    bootstrap.channel(NioSocketChannel.class);
                    // 设置通道选项，连接保持
                    bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                    // 设置线程组
                    bootstrap.group(eventLoopGroup);
                    //设置通道地址端口
                    bootstrap.remoteAddress(host, port);

                    //设置管道
                    bootstrap.handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel socketChannel) {
                            // Kept before the connect completes: the handler's channelActive sends
                            // its requests through send(), which drops them while this is null.
                            LanTCPClient.this.socketChannel = socketChannel;
                            socketChannel.pipeline().addLast(new MyDecoder());
                            LanTCPClientHandler tcpClientHandler = new LanTCPClientHandler();
                            tcpClientHandler.setNewMsgListener(LanTCPClient.this);
                            socketChannel.pipeline().addLast(tcpClientHandler);
                        }
                    });
                } catch (Exception e) {
                    Log.i("netty exception",e.toString());
                }
                try {
                    // sync blocks this worker thread until the connect finishes; a refused or
                    // unreachable host throws and lands in the catch below.
                    future = bootstrap.connect(
                            new InetSocketAddress(host, port))
                            .sync();
                    // socketChannel is kept only on success; on failure it is null again, and
                    // isConnect() then reports false.
                    if ( future.isSuccess() ) {
                        socketChannel = (SocketChannel) future.channel();
                    } else {
                        socketChannel = null;
                    }
                } catch (Exception e) {
                    socketChannel = null;
                    // Also shuts down the event loop group created above for this attempt.
                    disconnect();
                    Log.i("netty exception",e.toString());
                    System.out.println("无法连接----------------");
                }
                // Started on failure too, but its loop then ends at once because isConnect is
                // false.
                new HeartBeatThread().start();
            }
        });
        thread.start();
    }

    private void ping() {
        // A newline-terminated JSON heartbeat request whose uuid placeholder is replaced by the
        // application's unionid.
        String ping = "{\"api\":\"REQUEST_HEART_BEAT\",\"data\":{\"uuid\":\"[uuid]\"}}\n";
        ping = ping.replace("[uuid]",MyApplication.getInstance().getUnionid());
        send(ping);
    }

    /**
     * Writes the string as UTF-8 bytes and flushes; with no channel the message is logged and
     * dropped, not queued.
     */
    public void send(String msg) {
        if ( socketChannel != null ) {
            ByteBuf bb = Unpooled.wrappedBuffer(msg.getBytes(CharsetUtil.UTF_8));
            socketChannel.writeAndFlush(bb);
            Log.i("LanSend",msg);
        } else {
            Log.i("LanSend","socketChannel == null");
        }
    }

    public boolean isConnect() {
        return socketChannel != null ? true : false;
    }

    /**
     * Closes the channel and shuts down the group, nulling both so repeated calls do nothing;
     * isConnect turns false, which stops the heartbeat loop.
     */
    public void disconnect() {
        try {
            if ( socketChannel != null ) {
                socketChannel.close();
                socketChannel = null;
            }
            if ( eventLoopGroup != null ) {
                eventLoopGroup.shutdownGracefully();
                eventLoopGroup = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void newMsg(boolean disconnect) {
        if ( disconnect )
            disconnect();
        else
            lastTime = System.currentTimeMillis();
    }

    class HeartBeatThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isConnect()) {
                long currentTime = System.currentTimeMillis();
                // Example: last message at t = 0 and a check at t = 31000 ms gives 31000 > 30000,
                // so it disconnects. At t = 20000 it only pings.
                if ( lastTime != 0 && (currentTime - lastTime) > LIMIT_TIME ) {
                    disconnect();
                } else {
                    ping();
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
