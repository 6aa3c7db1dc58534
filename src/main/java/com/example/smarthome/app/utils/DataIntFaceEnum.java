package com.example.smarthome.app.utils;

/**
 * The api_name values of the socket replies the app handles.
 */
public enum DataIntFaceEnum {
	/**
	 * Constant names must equal the api_name strings exactly, since the lookup compares name().
	 */
	pong, app_get_gw_list, app_client_id, app_get_dev_list, app_get_dev_type, app_get_room_list,
	app_get_dev_status, app_get_hw_status, app_push_dev_sta, app_get_user_key, app_set_user_key,
	app_gw_is_online, app_hw_learn_code, app_set_hw_yxbz, app_get_hw_yxbz, app_get_weather_data,
	app_set_video_sta, app_music_get_list, app_music_get_sta, app_set_gw_id, app_push_dev_sig,
	app_set_gw_enable_add, app_del_dev, app_push_dev_add, app_push_upd_user, app_get_push_upd_user,
	app_get_upload_file_name, app_upd_user_name, app_upd_user_imgurl, unknown;

	/** Unknown or missing names give {@link #unknown}. */
	public static DataIntFaceEnum getDataIntFace(String apiName) {
		// Case-sensitive linear search. A null or unlisted name falls through to unknown.
		for (DataIntFaceEnum e : values()) {
			if (e.name().equals(apiName)) {
				return e;
			}
		}
		return unknown;
	}
}
