/*
 * Keeps the cloud socket for the app. connect() makes a fresh event loop group, records it as
 * current and dials on a helper thread; the thread adopts the channel only if that group is still
 * current when the dial ends. send() writes raw UTF-8 bytes to whatever channel is current. One
 * heartbeat thread, started by the first connect, pings every 10 s, or tears down and reconnects
 * under the object's lock when lastClickTime is stale. stop() ends the heartbeat, detaches the
 * group and waits for it to shut down.
 */
package com.example.smarthome.app.socket;

import android.util.Log;

import com.example.smarthome.app.activity.MainActivity;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.SocketInterfaces;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.FastThreadLocalThread;

import java.util.concurrent.TimeUnit;

/**
 * Singleton TCP client for the cloud link. Inbound bytes go unframed to a new NettyClientHandler
 * per connection, which splits them itself. A heartbeat pings every 10 s and reconnects when
 * nothing (connect or "pong") has refreshed MainActivity.lastClickTime for 30 s.
 */
public class NettyClient {
	/**
	 * With a tick every 10 s, this 30 s window spans three heartbeat ticks.
	 */
	private static final long LIMIT_TIME = 30000;
	private static NettyClient client;

	private EventLoopGroup eventLoopGroup;
	private Channel channel;
	private HeartBeatThread heartBeat;

	/**
	 * Lazily created; synchronized so concurrent first calls still share one instance.
	 */
	public static synchronized NettyClient getInstance() {
		if (client == null)
			client = new NettyClient();
		return client;
	}

	/** Connects on a new thread to the server named by ConstantUtils. */
	public synchronized void connect() {
		final EventLoopGroup group = new NioEventLoopGroup();
		// Stored before the thread starts. A disconnect() in the meantime shuts this group down,
		// and the check below then refuses its channel.
		eventLoopGroup = group;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bootstrap bootstrap = new Bootstrap();
				bootstrap.group(group)
						.channel(NioSocketChannel.class)
						.option(ChannelOption.SO_KEEPALIVE, true)
						.handler(new ChannelInitializer<SocketChannel>() {
							@Override
							protected void initChannel(SocketChannel socketChannel) {
								socketChannel.pipeline().addLast(new NettyClientHandler());
							}
						});
				try {
					// sync() blocks only this helper thread, until the dial succeeds or fails.
					Channel c = bootstrap.connect(ConstantUtils.SERVER_HOST, ConstantUtils.SOCKET_PORT).sync().channel();
					synchronized (NettyClient.this) {
						if (eventLoopGroup == group) {
							channel = c;
						}
					}
				} catch (Exception e) {
					// A failed dial is only logged. If lastClickTime goes stale, the heartbeat
					// tries again.
					Log.i("nettyConnect", "connect failed: " + e);
				}
			}
		}).start();
		// Only the first connect starts the heartbeat; reconnects made by the heartbeat reuse it.
		if (heartBeat == null) {
			heartBeat = new HeartBeatThread();
			heartBeat.start();
		}
	}

	/** Drops the message with a log line when not connected. */
	public void send(String msg) {
		// The field is read once, so a concurrent disconnect cannot clear it between the check and
		// the write.
		Channel c = channel;
		if (c != null && c.isActive()) {
			c.writeAndFlush(Unpooled.wrappedBuffer(msg.getBytes(CharsetUtil.UTF_8)));
			Log.i("nettySend", msg);
		} else {
			Log.i("nettySend", "not connected: " + msg);
		}
	}

	/**
	 * May be called again while the channel is already closing. A connection already replaced by
	 * a new one (app_set_gw_id disconnects and connects at once) reports its end later, from its
	 * own event loop: that call leaves the new connection alone.
	 */
	public synchronized void disconnect() {
		// FastThreadLocalThread is the thread type of Netty's event loops. A call from such a
		// thread that belongs to no loop of the current group comes from an older connection, and
		// it returns without touching anything.
		if (eventLoopGroup != null && Thread.currentThread() instanceof FastThreadLocalThread && !inLoopOf(eventLoopGroup)) {
			return;
		}
		if (channel != null) {
			channel.close();
			channel = null;
		}
		if (eventLoopGroup != null) {
			// Shutting the group down also closes any channel still registered with it.
			eventLoopGroup.shutdownGracefully();
			eventLoopGroup = null;
		}
	}

	private static boolean inLoopOf(EventLoopGroup group) {
		// True when the calling thread is one of the group's own loops.
		for (EventExecutor e : group) {
			if (e.inEventLoop()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops the link and its heartbeat for good. Nothing more is sent on it, so its event loop ends
	 * at once, after the messages it has already read, rather than after the usual quiet period;
	 * on a busy machine that may take seconds, and a message still being handled would reach the
	 * next screens, so this waits up to 10 s for it.
	 */
	public void stop() {
		EventLoopGroup group;
		synchronized (this) {
			if (heartBeat != null) {
				// Cleared first, so the heartbeat's loop condition fails and it cannot reconnect
				// after this point.
				heartBeat.interrupt();
				heartBeat = null;
			}
			group = eventLoopGroup;
			// Detached before disconnect(), so disconnect closes only the channel and skips its
			// thread check. The faster shutdown below is left to this method.
			eventLoopGroup = null;
			disconnect();
		}
		// waited for outside the lock: the loop's own channelInactive calls disconnect()
		if (group != null) {
			// Quiet period 0 and timeout 2 s, with at most 10 s spent waiting for termination.
			group.shutdownGracefully(0, 2, TimeUnit.SECONDS).awaitUninterruptibly(10000);
		}
	}

	private class HeartBeatThread extends Thread {
		@Override
		public void run() {
			// Runs only while it is still the registered heartbeat; stop() clearing the field ends
			// it.
			while (heartBeat == this) {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					return;
				}
				if (heartBeat != this) {
					return;
				}
				// Example: a lastClickTime 35 000 ms old exceeds 30 000 and reconnects, while one
				// 12 000 ms old sends a ping. A value never set stays 0, so the first check
				// reconnects.
				if (System.currentTimeMillis() - MainActivity.lastClickTime > LIMIT_TIME) {
					synchronized (NettyClient.this) {
						// Checked again under the lock, so a stop() between the sleep and here is
						// not undone by a reconnect.
						if (heartBeat != this) {
							return;
						}
						disconnect();
						connect();
					}
				} else {
					send(SocketInterfaces.PING);
				}
			}
		}
	}
}
