// Stand-in for the home gateway's LAN port (TCP 8033): the box on the home network that the app
// talks to directly in LAN mode (MyApplication.isLan(), lan/socket/LanTCPClient); not part of the
// app. It serves one gateway of the home server stand-in's state (HomeState, the same home data),
// so what it changes is what the home server holds. Protocol (the app's LanOperation and
// LanTCPClientHandler): one JSON object per line, ending in a real newline, both ways (the app's
// MyDecoder splits on it). Requests {"api":"REQUEST_...","data":{"uuid":...,...}}; replies and
// pushes {"api":"RESPONSE_...","data":...}. Listens on 127.0.0.1 only.
package homeserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import homeserver.HomeState.Device;
import homeserver.HomeState.Gateway;
import homeserver.HomeState.Room;
import homeserver.HomeState.Scene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LanGateway {
	public static final int DEFAULT_PORT = 8033;
	/** The app drops the link after 30 s without a message; a quiet link gets a heartbeat after this. */
	private static final long IDLE_MS = 15000;
	private static final ThreadFactory DAEMON = r -> {
		Thread t = new Thread(r, "langateway");
		t.setDaemon(true);
		return t;
	};
	private static final boolean LOG = Boolean.getBoolean("homeserver.log");

	private final HomeState st;
	private final Gateway gw;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final ExecutorService pool = Executors.newCachedThreadPool(DAEMON);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(DAEMON);
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private ServerSocket server;

	private LanGateway(HomeState st, Gateway gw) {
		this.st = st;
		this.gw = gw;
	}

	/**
	 * Starts the LAN port of one gateway of the home.
	 *
	 * @param st    the home state, shared with the home server stand-in (HomeServer.state())
	 * @param gwMac the gateway's mac (or id); null means the home's first gateway
	 * @param port  TCP port on 127.0.0.1 (the app connects to 8033)
	 */
	public static LanGateway start(HomeState st, String gwMac, int port) {
		Gateway g;
		synchronized (st) {
			g = gwMac == null ? (st.gateways.isEmpty() ? null : st.gateways.get(0)) : st.gateway(gwMac);
		}
		if (g == null) throw new IllegalArgumentException("no gateway " + gwMac + " in the home data");
		LanGateway lan = new LanGateway(st, g);
		try {
			lan.server = new ServerSocket();
			lan.server.setReuseAddress(true);
			lan.server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (IOException e) {
			throw new IllegalStateException("LAN gateway stand-in cannot listen on " + port + ": " + e, e);
		}
		lan.pool.execute(lan::acceptLoop);
		lan.timer.scheduleWithFixedDelay(lan::keepAlive, 5, 5, TimeUnit.SECONDS);
		return lan;
	}

	public static LanGateway start(HomeState st, int port) {
		return start(st, null, port);
	}

	/** The gateway this port serves. */
	public Gateway gateway() { return gw; }

	public void stop() {
		try { if (server != null) server.close(); } catch (IOException ignored) { }
		for (Conn c : conns) c.close();
		pool.shutdownNow();
		timer.shutdownNow();
	}

	/** Runs the home server stand-in and this gateway's LAN port on one shared state. */
	public static void main(String[] args) throws Exception {
		String file = System.getProperty("homeserver.data", "stubs/homeserver/home.json");
		int http = Integer.getInteger("smarthome.http.port", 18080);
		int socket = Integer.getInteger("smarthome.socket.port", 18081);
		int lanPort = Integer.getInteger("smarthome.lan.port", DEFAULT_PORT);
		HomeServer home = HomeServer.start(file, http, socket);
		LanGateway lan = start(home.state(), System.getProperty("smarthome.lan.gw"), lanPort);
		System.out.println("LAN gateway stand-in for " + lan.gw.wg_mac + ": 127.0.0.1:" + lanPort
				+ " (home server http " + http + ", socket " + socket + ", data " + file + ")");
		Thread.currentThread().join();
	}

	private static void log(String s) { if (LOG) System.err.println("[langateway] " + s); }

	// ------------------------------------------------------------------ connections

	private class Conn {
		final Socket sock;
		volatile long lastSent = System.currentTimeMillis();

		Conn(Socket sock) { this.sock = sock; }

		synchronized void send(String api, Object data) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("api", api);
			m.put("data", data);
			String msg = gson.toJson(m);
			log("> " + msg);
			try {
				OutputStream o = sock.getOutputStream();
				o.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
				o.flush();
				lastSent = System.currentTimeMillis();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try { sock.close(); } catch (IOException ignored) { }
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				pool.execute(() -> serve(new Conn(s)));
			} catch (IOException e) {
				if (!server.isClosed()) log("accept: " + e);
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private void serve(Conn c) {
		conns.add(c);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.sock.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) continue;
				log("< " + line);
				try {
					onMessage(c, JsonParser.parseString(line).getAsJsonObject());
				} catch (RuntimeException e) {
					log("bad message " + line + ": " + e);
					c.send("RESPONSE_ERROR", row("msg", "请求格式错误"));
				}
			}
		} catch (IOException ignored) {
		} finally {
			c.close();
		}
	}

	/** The app drops a link that stays silent for 30 s, so a quiet link gets a heartbeat. */
	private void keepAlive() {
		long now = System.currentTimeMillis();
		for (Conn c : conns) if (now - c.lastSent >= IDLE_MS) c.send("RESPONSE_HEART_BEAT", new LinkedHashMap<>());
	}

	private void pushAll(String api, Object data) {
		for (Conn c : conns) c.send(api, data);
	}

	// ------------------------------------------------------------------ requests

	private void onMessage(Conn c, JsonObject o) {
		String api = str(o, "api");
		JsonObject d = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject();
		String uuid = str(d, "uuid");
		if (api.equals("REQUEST_HEART_BEAT")) {
			c.send("RESPONSE_HEART_BEAT", new LinkedHashMap<>());
			return;
		}
		List<Device> changed = new ArrayList<>();
		List<Map<String, Object>> pushes = new ArrayList<>();
		synchronized (st) {
			if (gw.auth(uuid) == null) {
				c.send("RESPONSE_ERROR", row("msg", "没有该网关的权限"));
				return;
			}
			switch (api) {
				case "REQUEST_DEVICE" -> c.send("RESPONSE_DEVICE", devices());
				case "REQUEST_ROOM" -> c.send("RESPONSE_ROOM", rooms());
				case "REQUEST_SCENE" -> c.send("RESPONSE_SCENE", scenes());
				case "REQUEST_ALL_DEVICE_STATE" -> c.send("RESPONSE_ALL_DEVICE_STATE", states());
				case "REQUEST_CONTROL" -> {
					// Device command frames (hosts.md B.5), carried out as on the cloud socket: set-state
					// frames (0320) change a device; status queries (0321) and clears (0324) report it; RF
					// security frames carry only a state byte. Other commands (learning, signal, add mode)
					// are not served on the LAN port.
					for (String f : str(d, "model").split(",")) {
						if (f.isBlank()) continue;
						String frame = f.trim().toLowerCase();
						if (!HomeServer.applyFrame(gw, frame, true, changed::add)) log("frame not served on the LAN port: " + frame);
					}
				}
				case "REQUEST_RUN_SCENE" -> {
					Scene s = gw.scene(str(d, "sce_id"));
					if (s == null) c.send("RESPONSE_ERROR", row("msg", "场景不存在"));
					else if (!"1".equals(s.yxbz)) c.send("RESPONSE_ERROR", row("msg", "场景未启用"));
					else HomeServer.runScene(gw, s, changed::add);
				}
				default -> c.send("RESPONSE_ERROR", row("msg", "未知请求"));
			}
			for (Device x : changed) pushes.add(staRow(x, null));
		}
		// Every app on the home network sees a device change, not only the one that asked.
		for (Map<String, Object> p : pushes) pushAll("RESPONSE_DEVICE_STATE", p);
	}

	/**
	 * A security sensor trips: its alert time (seconds) is set and every connected app is told,
	 * on a port other than "01", which the app shows as an alarm.
	 */
	public void alarm(String devId) {
		Map<String, Object> data;
		synchronized (st) {
			Device d = gw.device(devId);
			if (d == null || !isSecurity(d)) throw new IllegalArgumentException("no security device " + devId);
			d.alert_time = String.valueOf(System.currentTimeMillis() / 1000);
			data = staRow(d, "00");
		}
		pushAll("RESPONSE_DEVICE_STATE", data);
	}

	private List<Map<String, String>> devices() {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Device d : gw.devices) {
			Room r = gw.room(d.room_id);
			rows.add(row("dev_id", d.dev_id, "dev_level", d.level, "hw_code", d.hw_code, "dev_name", d.dev_mc,
					"dev_type", d.type, "dev_port", d.dev_port, "dev_pic", d.pic, "room_name", r == null ? "" : r.mc,
					"dev_mac", d.dev_mac));
		}
		return rows;
	}

	private List<Map<String, String>> rooms() {
		List<Room> rooms = new ArrayList<>(gw.rooms);
		rooms.sort((x, y) -> HomeState.num(x.xh) - HomeState.num(y.xh));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Room r : rooms) rows.add(row("id", r.room_id, "name", r.mc));
		return rows;
	}

	private List<Map<String, String>> scenes() {
		List<Scene> scenes = new ArrayList<>(gw.scenes);
		scenes.sort((x, y) -> HomeState.num(x.xh) - HomeState.num(y.xh));
		List<Map<String, String>> rows = new ArrayList<>();
		for (Scene s : scenes) rows.add(row("sce_yxbz", s.yxbz, "sce_id", s.sce_id, "sce_name", s.mc));
		return rows;
	}

	/** mac -> port -> state; where devices share a mac and port, the later one wins, as in the app's map. */
	private Map<String, Map<String, String>> states() {
		Map<String, Map<String, String>> data = new LinkedHashMap<>();
		for (Device d : gw.devices) data.computeIfAbsent(d.dev_mac, k -> new LinkedHashMap<>()).put(d.dev_port, d.sta);
		return data;
	}

	/** {"dev_sta":{s,m,p,dev_id}}; security devices report their state on port "01". */
	private static Map<String, Object> staRow(Device d, String port) {
		String p = port != null ? port : isSecurity(d) ? "01" : d.dev_port;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("dev_sta", row("s", port != null ? d.alert_time : d.sta, "m", d.dev_mac, "p", p, "dev_id", d.dev_id));
		return m;
	}

	private static boolean isSecurity(Device d) { return d.type.contains("AF") || d.type.contains("AQ"); }

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}
}
