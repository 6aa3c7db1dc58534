/*
 * Collects the home server's endpoint URLs as string constants, each built at class load by
 * putting BASE before a path and a query whose values are bracketed tokens. A caller fills a
 * template by chaining replace, e.g. api_ins_room.replace("[gw_mac]", mac).replace("[mc]", name).
 * A token left unfilled stays in the URL with its brackets. String.replace changes every
 * occurrence, and each token appears once per template. No value is escaped here, so text
 * containing &, = or spaces changes the query unless the caller encodes it first.
 */
package com.example.smarthome.app.utils;

/**
 * URL templates of the home server's HTTP API, all fetched with GET (user_icon is first posted
 * to). Callers replace each [token] with String.replace. The server's address is
 * ConstantUtils.SERVER_HOST.
 */
public class HttpInterfaces {
	private static final String BASE = "http://" + ConstantUtils.SERVER_HOST + ":" + ConstantUtils.HTTP_PORT + "/";

	public static final String api_client_id = BASE + "api_client_id?timestamp=[timestamp]&stamp=[stamp]&cid=[cid]";
	public static final String api_set_qrcode_auth = BASE + "api_set_qrcode_auth?vcode=[vcode]&unionid=[unionid]";
	public static final String api_sel_gw_info_by_code = BASE + "api_sel_gw_info_by_code?code=[code]";
	public static final String api_upd_gw_name = BASE + "api_upd_gw_name?vcode=[vcode]&gw_name=[gw_name]";
	public static final String api_ins_auth = BASE + "api_ins_auth?gw_mac=[gw_mac]&unionid=[unionid]&pwd=[pwd]";
	/**
	 * Room templates: api_ins_room names a room by [mc] under a gateway, api_sel_del_room needs
	 * both the room [id] and [gw_mac], and api_sel_room_dev_list takes only [room_id].
	 */
	public static final String api_ins_room = BASE + "api_ins_room?gw_mac=[gw_mac]&mc=[mc]";
	public static final String api_sel_del_room = BASE + "api_sel_del_room?id=[id]&gw_mac=[gw_mac]";
	public static final String api_sel_room_dev_list = BASE + "api_sel_room_dev_list?room_id=[room_id]";
	public static final String api_send_dev_list_to_svr = BASE + "api_send_dev_list_to_svr?gw_mac=[gw_mac]";
	/**
	 * Same gateway address as api_send_dev_list_to_svr, plus a [type] the caller must fill.
	 */
	public static final String api_send_data_to_gw = BASE + "api_send_data_to_gw?gw_mac=[gw_mac]&type=[type]";
	public static final String api_sel_dev_add_code = BASE + "api_sel_dev_add_code?gw_mac=[gw_mac]&dev_mac=[dev_mac]";
	public static final String api_sel_dev_list_by_code = BASE + "api_sel_dev_list_by_code?code=[code]";
	/**
	 * The three device-update templates share dev_id, dev_mc, pic and room_id. The _RF form adds
	 * [type], and the _HW form adds [type], [hw_brand] and [hw_code], so each caller must fill the
	 * extra tokens of the form it uses.
	 */
	public static final String api_upd_dev_list = BASE + "api_upd_dev_list?dev_id=[dev_id]&dev_mc=[dev_mc]&pic=[pic]&room_id=[room_id]";
	public static final String api_upd_dev_list_RF = BASE + "api_upd_dev_list_RF?type=[type]&dev_id=[dev_id]&dev_mc=[dev_mc]&pic=[pic]&room_id=[room_id]";
	public static final String api_upd_dev_list_HW = BASE + "api_upd_dev_list_HW?type=[type]&hw_brand=[hw_brand]&hw_code=[hw_code]&dev_id=[dev_id]&dev_mc=[dev_mc]&pic=[pic]&room_id=[room_id]";
	/**
	 * Like api_get_max_id and api_get_scene_max_id, it has no token and is requested as it stands.
	 */
	public static final String api_sel_dev_pic_all = BASE + "api_sel_dev_pic_all";
	/** IR code libraries of one appliance type: result rows {brand, model, lid}. */
	public static final String api_sel_hw_brand = BASE + "api_sel_hw_brand?type=[type]";
	public static final String api_upd_dev_level = BASE + "api_upd_dev_level?dev_id=[dev_id]&level=[level]";
	/**
	 * All four of a1 to a4 must be replaced along with [id], even ones the caller leaves
	 * unchanged, or the bracketed tokens are sent literally.
	 */
	public static final String api_upd_rf = BASE + "api_upd_rf?id=[id]&a1=[a1]&a2=[a2]&a3=[a3]&a4=[a4]";
	/**
	 * Bind templates address a bind by [id] with [gw_mac], and its detail rows by [mxid] plus
	 * [xh]. api_ins_bind takes its [id] from the caller, and api_get_bind_max_id is the only
	 * max-id template here that takes a gateway.
	 */
	public static final String api_sel_bind_list = BASE + "api_sel_bind_list?gw_mac=[gw_mac]";
	public static final String api_sel_bind_mx = BASE + "api_sel_bind_mx?mxid=[mxid]";
	public static final String api_del_bind = BASE + "api_del_bind?id=[id]&gw_mac=[gw_mac]";
	public static final String api_upd_bind_mx_disp = BASE + "api_upd_bind_mx_disp?mxid=[mxid]&xh=[xh]&disp=[disp]";
	public static final String api_get_bind_max_id = BASE + "api_get_bind_max_id?gw_mac=[gw_mac]";
	public static final String api_ins_bind = BASE + "api_ins_bind?id=[id]&gw_mac=[gw_mac]";
	public static final String api_sel_binded_list = BASE + "api_sel_binded_list?bind_id=[bind_id]&gw_mac=[gw_mac]";
	public static final String api_del_bind_mx = BASE + "api_del_bind_mx?mxid=[mxid]&xh=[xh]";
	/**
	 * This template and api_ins_bind_mx take the same eight tokens and differ only in path, so one
	 * replace chain can fill either.
	 */
	public static final String api_upd_bind_mx = BASE + "api_upd_bind_mx?mxid=[mxid]&xh=[xh]&mac=[mac]&port=[port]&type=[type]&disp=[disp]&dev_mc=[dev_mc]&pic=[pic]";
	public static final String api_ins_bind_mx = BASE + "api_ins_bind_mx?mxid=[mxid]&xh=[xh]&mac=[mac]&port=[port]&type=[type]&disp=[disp]&dev_mc=[dev_mc]&pic=[pic]";
	public static final String api_sel_cam_list = BASE + "api_sel_cam_list?gw_mac=[gw_mac]";
	public static final String api_get_max_id = BASE + "api_get_max_id";
	/**
	 * Only the insert form has [cam_type]; insert and update both need the caller's [id] and
	 * [gw_mac], and api_del_cam uses just those two.
	 */
	public static final String api_ins_cam = BASE + "api_ins_cam?id=[id]&gw_mac=[gw_mac]&cam_id=[cam_id]&cam_name=[cam_name]&cam_pwd=[cam_pwd]&room_id=[room_id]&cam_type=[cam_type]";
	public static final String api_upd_cam = BASE + "api_upd_cam?id=[id]&gw_mac=[gw_mac]&cam_id=[cam_id]&cam_name=[cam_name]&cam_pwd=[cam_pwd]&room_id=[room_id]";
	public static final String api_del_cam = BASE + "api_del_cam?id=[id]&gw_mac=[gw_mac]";
	public static final String api_sel_record_list = BASE + "api_sel_record_list?gw_mac=[gw_mac]&type=[type]&mac=[mac]";
	/**
	 * api_ins_scene carries [gw_mac] and a caller-given [id], while api_upd_scene and
	 * api_del_scene find the scene by [id] alone.
	 */
	public static final String api_sel_scene_list = BASE + "api_sel_scene_list?gw_mac=[gw_mac]";
	public static final String api_del_scene = BASE + "api_del_scene?id=[id]";
	public static final String api_get_scene_max_id = BASE + "api_get_scene_max_id";
	public static final String api_ins_scene = BASE + "api_ins_scene?gw_mac=[gw_mac]&id=[id]&mc=[mc]&tg_dev=[tg_dev]&yxbz=[yxbz]&is_push=[is_push]&keyword=[keyword]";
	public static final String api_upd_scene = BASE + "api_upd_scene?id=[id]&mc=[mc]&tg_dev=[tg_dev]&yxbz=[yxbz]&is_push=[is_push]&keyword=[keyword]";
	/**
	 * Scene detail rows are addressed by [pid] with [xh]; the insert and update forms share the
	 * same five tokens, and the mv_xh form takes only [pid] and [xh].
	 */
	public static final String api_sel_scene_mx = BASE + "api_sel_scene_mx?pid=[pid]";
	public static final String api_del_scene_mx = BASE + "api_del_scene_mx?pid=[pid]&xh=[xh]";
	public static final String api_upd_scene_mx = BASE + "api_upd_scene_mx?pid=[pid]&xh=[xh]&cmd=[cmd]&condition=[condition]&sleep=[sleep]";
	public static final String api_ins_scene_mx = BASE + "api_ins_scene_mx?pid=[pid]&xh=[xh]&cmd=[cmd]&condition=[condition]&sleep=[sleep]";
	public static final String api_upd_scene_mx_mv_xh = BASE + "api_upd_scene_mx_mv_xh?pid=[pid]&xh=[xh]";
	public static final String api_del_cron = BASE + "api_del_cron?id=[id]";
	public static final String api_upd_cron_yxbz = BASE + "api_upd_cron_yxbz?id=[id]&yxbz=[yxbz]";
	public static final String api_sel_cron_list = BASE + "api_sel_cron_list?gw_mac=[gw_mac]";
	/**
	 * The insert form sets [type] and [yxbz]; api_upd_cron has neither, so after creation [yxbz]
	 * changes only through api_upd_cron_yxbz.
	 */
	public static final String api_ins_cron = BASE + "api_ins_cron?gw_mac=[gw_mac]&mc=[mc]&type=[type]&cron=[cron]&sce_id=[sce_id]&yxbz=[yxbz]&is_push=[is_push]";
	public static final String api_upd_cron = BASE + "api_upd_cron?id=[id]&mc=[mc]&cron=[cron]&sce_id=[sce_id]&is_push=[is_push]";
	/**
	 * User-code templates are keyed by [type], [lid] and [key]; the select form takes just the
	 * first two.
	 */
	public static final String api_sel_user_code = BASE + "api_sel_user_code?type=[type]&lid=[lid]";
	public static final String api_ins_user_code = BASE + "api_ins_user_code?type=[type]&lid=[lid]&key=[key]&code=[code]&key_name=[key_name]";
	public static final String api_upd_user_code = BASE + "api_upd_user_code?type=[type]&lid=[lid]&key=[key]&code=[code]&key_name=[key_name]";
	public static final String api_upd_key_name = BASE + "api_upd_key_name?type=[type]&lid=[lid]&key=[key]&key_name=[key_name]";
	public static final String api_del_user_code = BASE + "api_del_user_code?type=[type]&lid=[lid]&key=[key]";
	/**
	 * Unlike the general user-code templates, the two kt forms carry no [key_name].
	 */
	public static final String api_ins_kt_user_code = BASE + "api_ins_kt_user_code?type=[type]&lid=[lid]&key=[key]&code=[code]";
	public static final String api_upd_kt_user_code = BASE + "api_upd_kt_user_code?type=[type]&lid=[lid]&key=[key]&code=[code]";
	/** The gateway's members: result rows {auth_id, user_name, imgurl, user_level, yxrq}. */
	public static final String api_sel_user_list = BASE + "api_sel_user_list?gw_mac=[gw_mac]";
	/** A member's level (0 with yxrq 202001010101 administrator, 0 temporary administrator, 1 member, 8 experience user). */
	public static final String api_upd_user_level = BASE + "api_upd_user_level?gw_mac=[gw_mac]&auth_id=[auth_id]&level=[level]&yxrq=[yxrq]";
	/** A user icon: its file is posted here, and then served here. */
	public static final String user_icon = BASE + "upload/[file_name]";
	/** Built with replace("gw_mac", mac), without brackets: "gw_mac" stands alone here. */
	public static final String api_upd_room = BASE + "api_upd_room?mac=gw_mac&mc=[mc]&id=[id]";
	/** The room order is appended as a JSON object: {"room_id":"index",...}. */
	public static final String api_upd_room_xh = BASE + "api_upd_room_xh?order=";
}
