/*
 * Collects constants shared across the app. The server host and ports come from system properties
 * with local defaults; Integer.getInteger also falls back to the default when the property is not
 * a number. FILE_PATH reads MyApplication.getInstance() once, when the class first loads.
 * Broadcast actions all share one prefix, so a sender and a receiver match only through the same
 * constant. Entity key arrays tell the JSON reader which fields to pull from each row.
 */
package com.example.smarthome.app.utils;

import com.example.smarthome.MyApplication;

/**
 * App-wide constants: the home server's address, the cache folder, broadcast action names and
 * the key lists that JsonUtils.jsonStringToList reads into each entity, in the order the entity
 * constructors read them.
 */
public class ConstantUtils {
	/** The home server's host: the setting "smarthome.host", this machine by default. */
	public static final String SERVER_HOST = System.getProperty("smarthome.host", "127.0.0.1");
	/** The home server's HTTP port ("smarthome.http.port"). */
	public static final int HTTP_PORT = Integer.getInteger("smarthome.http.port", 18080);
	/** The cloud socket's port ("smarthome.socket.port"). */
	public static final int SOCKET_PORT = Integer.getInteger("smarthome.socket.port", 18081);
	/** Cache files folder, without a trailing slash; file names start with "/". */
	public static final String FILE_PATH = MyApplication.getInstance().getFilesDir().getPath();

	/**
	 * Each action is PREFIX followed by its own name, so every constant here is a distinct string.
	 */
	public static class ACTION_NAME {
		/**
		 * Private: code outside this class matches actions by the full constants, never by the
		 * prefix alone.
		 */
		private static final String PREFIX = "com.example.smarthome.action.";
		public static final String BACK_TO_SCAN = PREFIX + "BACK_TO_SCAN";
		public static final String DELETE_DEV_SUCCESS = PREFIX + "DELETE_DEV_SUCCESS";
		public static final String GET_FILE_NAME = PREFIX + "GET_FILE_NAME";
		public static final String GET_HW_YXBZ = PREFIX + "GET_HW_YXBZ";
		public static final String GET_WEATHER = PREFIX + "GET_WEATHER";
		public static final String GW_ENABLE_TO_ADD = PREFIX + "GW_ENABLE_TO_ADD";
		public static final String HW_LEARN_CODE = PREFIX + "HW_LEARN_CODE";
		public static final String PUSH_DEV_ADD = PREFIX + "PUSH_DEV_ADD";
		public static final String PUSH_DEV_SIGNAL = PREFIX + "PUSH_DEV_SIGNAL";
		public static final String PUSH_DEV_STA = PREFIX + "PUSH_DEV_STA";
		public static final String PUSH_MUSIC_STA = PREFIX + "PUSH_MUSIC_STA";
		public static final String SET_BEHAVIOR = PREFIX + "SET_BEHAVIOR";
		public static final String SET_HW_YXBZ = PREFIX + "SET_HW_YXBZ";
		public static final String UPDATE_AFTER_LOGIN = PREFIX + "UPDATE_AFTER_LOGIN";
		public static final String UPDATE_CAMERA_LIST = PREFIX + "UPDATE_CAMERA_LIST";
		/**
		 * Sent after a full device list load; MainActivity rebuilds its rooms, types, security
		 * list and locks on it.
		 */
		public static final String UPDATE_DEVICE_LIST = PREFIX + "UPDATE_DEVICE_LIST";
		/**
		 * A status-only change: receivers redraw, but their lists stay as they are.
		 */
		public static final String UPDATE_DEV_STA = PREFIX + "UPDATE_DEV_STA";
		/**
		 * Answers a gateway list request; MainActivity opens the house chooser on it.
		 */
		public static final String UPDATE_GW_LIST = PREFIX + "UPDATE_GW_LIST";
		public static final String UPDATE_MUSIC_LIST = PREFIX + "UPDATE_MUSIC_LIST";
		public static final String UPDATE_QUICK_LIST = PREFIX + "UPDATE_QUICK_LIST";
		public static final String UPDATE_ROOM_LIST = PREFIX + "UPDATE_ROOM_LIST";
		public static final String UPDATE_TYPE_LIST = PREFIX + "UPDATE_TYPE_LIST";
		public static final String UPDATE_USER_ICON = PREFIX + "UPDATE_USER_ICON";
		public static final String UPDATE_USER_LEVEL = PREFIX + "UPDATE_USER_LEVEL";
		public static final String UPDATE_USER_NAME = PREFIX + "UPDATE_USER_NAME";
		public static final String UPDATE_WARNING = PREFIX + "UPDATE_WARNING";
		/**
		 * Marks a completed sign-in; MainActivity starts the camera login and the weather request
		 * on it.
		 */
		public static final String VERIFY_FINISH = PREFIX + "VERIFY_FINISH";
		public static final String VOICE_FEEDBACK = PREFIX + "VOICE_FEEDBACK";
	}

	/**
	 * Each array names the JSON keys read from every result row. Its order must track the matching
	 * entity constructor, so keys are added or moved together with it.
	 */
	public static class ENTITY_KEYWORD {
		/**
		 * Gateway rows: chooseHouse reads mc as the label and compares wg_mac with the current
		 * gateway.
		 */
		public static final String[] GW_LIST_KEYWORD = {"id", "wg_mac", "mc", "tag"};
		/**
		 * Eighteen keys per device row, including the room, port, status and the a1 to a4 fields.
		 */
		public static final String[] DEV_LIST_KEYWORD = {"dev_mac", "yxbz", "type", "room_mc", "hw_code", "gw_tag",
				"level", "room_xh", "dev_mc", "dev_port", "sta", "pic", "a1", "a2", "a3", "a4", "dev_id", "room_id"};
		public static final String[] DEV_TYPE_KEYWORD = {"mc", "type", "on", "off", "model", "is_con", "is_disp"};
		public static final String[] ROOM_LIST_KEYWORD = {"mc", "type", "size", "xh", "room_id"};
		/**
		 * Quick-control rows carry only an order and a device id.
		 */
		public static final String[] DEV_QUICK_KEYWORD = {"xh", "dev_id"};
		public static final String[] CAMERA_LIST_KEYWORD = {"id", "cam_id", "cam_name", "cam_pwd", "room_id", "cam_type"};
		public static final String[] BIND_LIST_KEYWORD = {"bind_id", "mc"};
		public static final String[] BIND_MX_LIST_KEYWORD = {"mxid", "mac", "port", "type", "disp", "xh", "dev_mc", "pic", "room_mc"};
		public static final String[] EDIT_DEVICE_LIST_KEYWORD = {"dev_name", "dev_type", "dev_port", "dev_mac", "level",
				"gw_mac", "pic", "room_id", "dev_id", "hw_brand", "hw_code"};
		public static final String[] PIC_LIST_KEYWORD = {"pic", "type", "note"};
		public static final String[] MUSIC_LIST_KEYWORD = {"id", "name", "data"};
		public static final String[] STEP_LIST_KEYWORD = {"pid", "xh", "cmd", "condition", "sleep"};
		/**
		 * Used by MainActivity.chooseScene to build Scene objects; the yxbz field is the one it
		 * filters on.
		 */
		public static final String[] EDIT_SCENE_LIST_KEYWORD = {"sce_id", "mc", "tg_dev", "gw_mac", "xh", "yxbz", "is_push", "keyword"};
		public static final String[] CONDITION_LIST_KEYWORD = {"type", "mac", "port", "sta", "dev_mc", "note", "pic", "dev_type"};
		public static final String[] RECORD_LIST_KEYWORD = {"dev_mac", "ct", "msg_text", "msg_type"};
		/**
		 * Timer rows name the scene they run through sce_id and carry their own yxbz and gateway
		 * mac.
		 */
		public static final String[] CRON_LIST_KEYWORD = {"cron_id", "mc", "type", "cron", "sce_id", "yxbz", "gw_mac", "is_push"};
	}
}
