// Stand-in for the home server (cloud HTTP API and cloud socket); not part of the app.
// This file holds its in-memory state, loaded from the home data file (home.json).
package homeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The whole home: users, gateways with their rooms/devices/scenes/..., catalogues. Public fields. */
public class HomeState {
	static final String[] GW_KEYS = {"id", "wg_mac", "mc", "tag"};
	static final String[] DEV_KEYS = {"dev_mac", "yxbz", "type", "room_mc", "hw_code", "gw_tag", "level", "room_xh",
			"dev_mc", "dev_port", "sta", "pic", "a1", "a2", "a3", "a4", "dev_id", "room_id"};
	static final String[] TYPE_KEYS = {"mc", "type", "on", "off", "model", "is_con", "is_disp"};
	static final String[] PIC_KEYS = {"pic", "type", "note"};
	static final String[] BRAND_KEYS = {"type", "brand", "model", "lid"};

	public List<User> users = new ArrayList<>();
	public List<Gateway> gateways = new ArrayList<>();
	public List<Invite> invites = new ArrayList<>();
	/** Device types: rows with TYPE_KEYS (the file holds them as 7-string arrays). */
	public List<Map<String, String>> dev_types = new ArrayList<>();
	/** Picture catalogue: rows with PIC_KEYS (the file holds them as 3-string arrays). */
	public List<Map<String, String>> pics = new ArrayList<>();
	/** IR code libraries: rows {type, brand, model, lid} (the file holds them as 4-string arrays). */
	public List<Map<String, String>> hw_brands = new ArrayList<>();
	public List<IrCode> ir_codes = new ArrayList<>();
	/** IR library id (lid) -> review flag ("0" none, "1" submitted, "2" approved). */
	public Map<String, String> hw_yxbz = new LinkedHashMap<>();
	/** The device command frames the gateway carried out, in order (what its devices received). */
	public List<String> frames = new ArrayList<>();
	/** City code -> {weather, temp}. */
	public Map<String, Map<String, String>> weather = new LinkedHashMap<>();
	public int type_ver = 1;
	/** Counter for generated codes, file names and learned IR codes. */
	public int seq;

	public static class User { public String unionid, user_name, imgurl; }

	public static class Auth {
		public String unionid, auth_id, user_level, tag, yxrq, pwd;
		/** Quick keys: dev_ids in order. */
		public List<String> keys = new ArrayList<>();
	}

	public static class Invite { public String vcode, gw_mac, user_level; }

	public static class Gateway {
		public String id, wg_mac, mc, vcode, room_address, is_online, ver, ver_name, home_page_num;
		public int dev_ver = 1, room_ver = 1;
		public List<Auth> auths = new ArrayList<>();
		public List<Room> rooms = new ArrayList<>();
		public List<Device> devices = new ArrayList<>();
		public List<Scene> scenes = new ArrayList<>();
		public List<Bind> binds = new ArrayList<>();
		public List<Camera> cameras = new ArrayList<>();
		public List<Cron> crons = new ArrayList<>();
		/** Alarm (msg_type "2") and lock (msg_type "3") records. */
		public List<Record> records = new ArrayList<>();
		public Map<String, MusicBox> music = new LinkedHashMap<>();
		/** Devices not yet joined, found when the app opens the gateway for adding. */
		public List<Pending> pending = new ArrayList<>();

		public Auth auth(String unionid) {
			for (Auth a : auths) if (a.unionid.equals(unionid)) return a;
			return null;
		}

		public Room room(String id) {
			for (Room r : rooms) if (r.room_id.equals(id)) return r;
			return null;
		}

		public Device device(String id) {
			for (Device d : devices) if (d.dev_id.equals(id)) return d;
			return null;
		}

		/** Device by mac and port; the port is compared as a number when both sides are numeric. */
		public Device device(String mac, String port) {
			for (Device d : devices)
				if (d.dev_mac.equalsIgnoreCase(mac) && samePort(d.dev_port, port)) return d;
			return null;
		}

		public Scene scene(String id) {
			for (Scene s : scenes) if (s.sce_id.equals(id)) return s;
			return null;
		}

		public Bind bind(String id) {
			for (Bind b : binds) if (b.bind_id.equals(id)) return b;
			return null;
		}
	}

	public static class Room { public String room_id, mc, type, size, xh; }

	public static class Device {
		public String dev_id, dev_mac, dev_port, type, dev_mc, room_id, pic, level, yxbz, hw_code, hw_brand, sta,
				a1, a2, a3, a4, code, alert_time, sig;
	}

	public static class Scene {
		public String sce_id, mc, tg_dev, xh, yxbz, is_push, keyword;
		public List<Step> steps = new ArrayList<>();
	}

	public static class Step { public String xh, cmd, condition, sleep; }

	public static class Bind {
		public String bind_id, mc;
		public List<Slot> slots = new ArrayList<>();
	}

	public static class Slot { public String xh, mac, port, type, disp, dev_mc, pic; }

	public static class Camera { public String id, cam_id, cam_name, cam_pwd, room_id, cam_type; }

	public static class Cron { public String cron_id, mc, type, cron, sce_id, yxbz, is_push; }

	public static class Record { public String dev_mac, ct, msg_text, msg_type; }

	public static class MusicBox {
		/** LOCAL / SD / USB / FAVORITE -> tracks {id, name, data}. */
		public Map<String, List<Map<String, String>>> lists = new LinkedHashMap<>();
		/** playing, name, ex_VolumeCur, ex_PlayMode, musicid, ex_FlagLocal. */
		public Map<String, String> status = new LinkedHashMap<>();
	}

	public static class IrCode { public String type, lid, key, code, key_name; }

	public static class Pending { public String kind, mac, type, num, pic; }

	// ------------------------------------------------------------------ loading

	public static HomeState load(String file) throws IOException {
		JsonObject root = JsonParser.parseString(Files.readString(Path.of(file), StandardCharsets.UTF_8)).getAsJsonObject();
		textify(root);
		JsonArray types = root.has("dev_types") ? root.remove("dev_types").getAsJsonArray() : new JsonArray();
		JsonArray pics = root.has("pics") ? root.remove("pics").getAsJsonArray() : new JsonArray();
		JsonArray brands = root.has("hw_brands") ? root.remove("hw_brands").getAsJsonArray() : new JsonArray();
		HomeState st = new Gson().fromJson(root, HomeState.class);
		for (JsonElement e : types) st.dev_types.add(zip(TYPE_KEYS, e.getAsJsonArray()));
		for (JsonElement e : pics) st.pics.add(zip(PIC_KEYS, e.getAsJsonArray()));
		for (JsonElement e : brands) st.hw_brands.add(zip(BRAND_KEYS, e.getAsJsonArray()));
		st.fill();
		return st;
	}

	/** JSON-text fields (cmd, condition, tg_dev) may be written as objects in the file: keep them as text. */
	private static void textify(JsonElement e) {
		if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) textify(c);
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (String k : new ArrayList<>(o.keySet())) {
				JsonElement v = o.get(k);
				if ((k.equals("cmd") || k.equals("condition") || k.equals("tg_dev")) && !v.isJsonPrimitive())
					o.add(k, new JsonPrimitive(v.toString()));
				else textify(v);
			}
		}
	}

	private static Map<String, String> zip(String[] keys, JsonArray a) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < keys.length; i++) m.put(keys[i], i < a.size() ? a.get(i).getAsString() : "");
		return m;
	}

	/** Defaults for the fields the file leaves out. */
	private void fill() {
		for (Gateway g : gateways) {
			g.is_online = nz(g.is_online, "1");
			g.mc = nz(g.mc, "");
			g.room_address = nz(g.room_address, "");
			g.ver = nz(g.ver, "");
			g.ver_name = nz(g.ver_name, "");
			for (Auth a : g.auths) {
				a.tag = nz(a.tag, "0");
				a.yxrq = nz(a.yxrq, "");
			}
			for (Room r : g.rooms) {
				r.type = nz(r.type, "0");
				r.size = nz(r.size, "0");
			}
			for (Device d : g.devices) fillDevice(d);
			for (Scene s : g.scenes) {
				s.tg_dev = nz(s.tg_dev, "[]");
				s.yxbz = nz(s.yxbz, "1");
				s.is_push = nz(s.is_push, "0");
				s.keyword = nz(s.keyword, "");
				s.xh = nz(s.xh, s.sce_id);
				for (Step p : s.steps) {
					p.condition = nz(p.condition, "[]");
					p.sleep = nz(p.sleep, "0");
				}
			}
			for (Bind b : g.binds) for (Slot s : b.slots) s.disp = nz(s.disp, "8");
			for (Pending p : g.pending) p.num = nz(p.num, "1");
			for (Cron c : g.crons) {
				c.type = nz(c.type, "DS");
				c.yxbz = nz(c.yxbz, "1");
				c.is_push = nz(c.is_push, "0");
			}
		}
	}

	void fillDevice(Device d) {
		d.dev_port = nz(d.dev_port, "01");
		d.room_id = nz(d.room_id, "13");
		d.pic = nz(d.pic, d.type);
		d.dev_mc = nz(d.dev_mc, "");
		d.level = nz(d.level, "8");
		d.yxbz = nz(d.yxbz, "1");
		d.hw_code = nz(d.hw_code, "");
		d.hw_brand = nz(d.hw_brand, "");
		d.sta = nz(d.sta, "00");
		d.a1 = nz(d.a1, "00");
		d.a2 = nz(d.a2, "00");
		d.a3 = nz(d.a3, "00");
		d.a4 = nz(d.a4, "00");
		d.alert_time = nz(d.alert_time, "0");
		d.sig = nz(d.sig, "5a50");
		// One code groups the ports of one module; IR appliances share their repeater's mac, so
		// each of them has its own code.
		d.code = nz(d.code, d.type.startsWith("HW_") ? "H" + d.dev_id : "C" + d.dev_mac);
	}

	static String nz(String v, String def) { return v == null ? def : v; }

	static int num(String s) {
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
	}

	static boolean samePort(String a, String b) {
		if (a.equals(b)) return true;
		try { return Integer.parseInt(a) == Integer.parseInt(b); } catch (Exception e) { return false; }
	}

	// ------------------------------------------------------------------ lookups

	public User user(String unionid) {
		for (User u : users) if (u.unionid.equals(unionid)) return u;
		return null;
	}

	public Gateway gateway(String mac) {
		for (Gateway g : gateways) if (g.wg_mac.equalsIgnoreCase(mac) || g.id.equals(mac)) return g;
		return null;
	}

	/** The gateway holding a device id (ids are unique across gateways). */
	public Gateway gatewayOfDevice(String devId) {
		for (Gateway g : gateways) if (g.device(devId) != null) return g;
		return null;
	}

	/** Next free number for an id: one more than the largest in use (and above the floor). */
	static String nextId(java.util.stream.Stream<String> ids, int floor) {
		return String.valueOf(Math.max(floor, ids.mapToInt(HomeState::num).max().orElse(0)) + 1);
	}

	public Map<String, String> devType(String type) {
		for (Map<String, String> t : dev_types) if (t.get("type").equals(type)) return t;
		return null;
	}

	// ------------------------------------------------------------------ rows (exact key lists of ConstantUtils)

	static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	Map<String, String> devRow(Gateway g, Device d, String tag) {
		Room r = g.room(d.room_id);
		return row("dev_mac", d.dev_mac, "yxbz", d.yxbz, "type", d.type, "room_mc", r == null ? "" : r.mc,
				"hw_code", d.hw_code, "gw_tag", tag, "level", d.level, "room_xh", r == null ? "0" : r.xh,
				"dev_mc", d.dev_mc, "dev_port", d.dev_port, "sta", d.sta, "pic", d.pic, "a1", d.a1, "a2", d.a2,
				"a3", d.a3, "a4", d.a4, "dev_id", d.dev_id, "room_id", d.room_id);
	}

	Map<String, String> editRow(Gateway g, Device d) {
		return row("dev_name", d.dev_mc, "dev_type", d.type, "dev_port", d.dev_port, "dev_mac", d.dev_mac,
				"level", d.level, "gw_mac", g.wg_mac, "pic", d.pic, "room_id", d.room_id, "dev_id", d.dev_id,
				"hw_brand", d.hw_brand, "hw_code", d.hw_code);
	}

	Map<String, String> roomRow(Gateway g, Room r) {
		long n = g.devices.stream().filter(d -> d.room_id.equals(r.room_id)).count();
		return row("mc", r.mc, "type", r.type, "size", String.valueOf(n), "xh", r.xh, "room_id", r.room_id);
	}

	Map<String, String> sceneRow(Gateway g, Scene s) {
		return row("sce_id", s.sce_id, "mc", s.mc, "tg_dev", s.tg_dev, "gw_mac", g.wg_mac, "xh", s.xh,
				"yxbz", s.yxbz, "is_push", s.is_push, "keyword", s.keyword);
	}

	Map<String, String> stepRow(Scene s, Step p) {
		return row("pid", s.sce_id, "xh", p.xh, "cmd", p.cmd, "condition", p.condition, "sleep", p.sleep);
	}

	Map<String, String> slotRow(Gateway g, Bind b, Slot s) {
		Device d = g.device(s.mac, s.port);
		Room r = d == null ? null : g.room(d.room_id);
		return row("mxid", b.bind_id, "mac", s.mac, "port", s.port, "type", s.type, "disp", s.disp, "xh", s.xh,
				"dev_mc", s.dev_mc, "pic", s.pic, "room_mc", r == null ? "" : r.mc);
	}

	Map<String, String> cronRow(Gateway g, Cron c) {
		return row("cron_id", c.cron_id, "mc", c.mc, "type", c.type, "cron", c.cron, "sce_id", c.sce_id,
				"yxbz", c.yxbz, "gw_mac", g.wg_mac, "is_push", c.is_push);
	}

	Map<String, String> camRow(Camera c) {
		return row("id", c.id, "cam_id", c.cam_id, "cam_name", c.cam_name, "cam_pwd", c.cam_pwd,
				"room_id", c.room_id, "cam_type", c.cam_type);
	}

	static List<Step> sortedSteps(Scene s) {
		List<Step> l = new ArrayList<>(s.steps);
		l.sort(Comparator.comparingInt(p -> num(p.xh)));
		return l;
	}
}
