/*
 * Holds the JSON request templates sent over the app's socket connection, each ending in a newline
 * so that one message fills exactly one line. All but PING are a single object whose "api" is
 * "kjd" and whose "data" object names the request in its one key. Bracketed tokens such as [id],
 * [mac] or [ver] mark values that callers swap in with String.replace before sending; templates
 * without a token are sent unchanged. Most templates also carry fixed timestamp, stamp and ver
 * fields, while the login template has [timestamp] and [stamp] tokens and takes its ver from the
 * ver constant.
 */
package com.example.smarthome.app.utils;

/**
 * Only static constants live here, and SocketOperations fills them in and hands them to
 * NettyClient. String.replace swaps every occurrence, so a token's bracketed text must not appear
 * anywhere else in its template. A value that contains a later token's text is also rewritten by
 * that later replace; for example, a city code holding "[weather]" would be changed again in
 * setWeather.
 */
public class SocketInterfaces {
	/**
	 * Joined into LOGIN_IN_INTERFACE. Both are compile-time constants, so the joined text is fixed
	 * when compiling. The login message reports this version, while every other template that has
	 * a ver field sends the fixed "0.1".
	 */
	public static final String ver = "NEW20170405-1.2.002";
	//获取接口登录
	public static final String LOGIN_IN_INTERFACE = 
			"{\"api\":\"kjd\",\"data\":{\"app_client_id\":\"[gw]\",\"app_type\":\"android\",\"uuid\":\"[unionid]\"},\"timestamp\":\"[timestamp]\",\"stamp\":\"[stamp]\",\"ver\":\""
					+ ver + "\"}\n";
	//获取网关列表
	public static final String GET_GW_LIST = "{\"api\":\"kjd\",\"data\":{\"app_get_gw_list\":\"[unionid]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取设备列表
	public static final String GET_DEV_LIST = "{\"api\":\"kjd\",\"data\":{\"app_get_dev_list\":\"[ver]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取设备类型
	public static final String GET_DEV_TYPE = "{\"api\":\"kjd\",\"data\":{\"app_get_dev_type\":\"[ver]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取房间标识
	public static final String GET_ROOM_LIST = "{\"api\":\"kjd\",\"data\":{\"app_get_room_list\":\"[ver]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//切换网关
	public static final String SET_WG_ID = "{\"api\":\"kjd\",\"data\":{\"app_set_gw_id\":\"[id]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取用户主页按钮
	public static final String GET_USER_KEY = "{\"api\":\"kjd\",\"data\":{\"app_get_user_key\":\"0\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取场景列表
	public static final String GET_SCENE_LIST = "{\"api\":\"kjd\",\"data\":{\"app_get_scene_list\":\"0\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取设备初始状态
	public static final String GET_DEV_STATUS = "{\"api\":\"kjd\",\"data\":{\"app_get_dev_status\":\"0\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//网关设备监听
	public static final String PING = "{\"pong\":\"\"}\n";
	/**
	 * Has no token and a fixed data value of "0", so getHWDevSta sends it exactly as written, like
	 * the other argument-free status and list requests.
	 */
	public static final String GET_HW_STATUS = "{\"api\":\"kjd\",\"data\":{\"app_get_hw_status\":\"0\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//播放场景
	public static final String SET_SCENE_STA = "{\"api\":\"kjd\",\"data\":{\"app_set_sce_sta\":\"[id]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//首页控制设备
	public static final String SET_DEV_STA = "{\"api\":\"kjd\",\"data\":{\"app_set_dev_sta\":\"[model]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取红外遥控板码值
	public static final String APP_GET_HW_YXBZ = "{\"api\":\"kjd\",\"data\":{\"app_get_hw_yxbz\":\"[lid]\"}}\n";
	//发送红外遥控板码值
	public static final String APP_SET_HW_YXBZ = "{\"api\":\"kjd\",\"data\":{\"app_set_hw_yxbz\":\"[lid]\"}}\n";
	//获取网关天气数据
	public static final String APP_GET_WEATHER_DATA = "{\"api\":\"kjd\",\"data\":{\"app_get_weather_data\":\"[code]\"}}\n";
	//设置天气数据
	public static final String APP_SET_WEATHER_DATE = "{\"api\":\"kjd\",\"data\":{\"app_set_weather_data\":{\"city_id\":\"[code]\",\"weather\":\"[weather]\",\"temp\":\"[temp]\"}}}\n";
	//语音控制开关
	public static final String VOICE_CONTROL = "{\"api\":\"kjd\",\"data\":{\"app_set_video_sta\":\"[String]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";


	//获取音乐列表
	public static final String APP_MUSIC_GET_LIST = "{\"api\":\"kjd\",\"data\":{\"app_music_get_list\":\"[mac]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取正在查看的音乐状态
	public static final String APP_MUSIC_GET_STA = "{\"api\":\"kjd\",\"data\":{\"app_music_get_sta\":\"[mac]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//控制播放器
	public static final String APP_MUSIC_CONTROL = "{\"api\":\"kjd\",\"data\":{\"app_music_control\":{\"type\":\"[type]\",\"sta\":\"[sta]\",\"mac\":\"[mac]\"}},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//zigbee、hw设置网关开启关闭
	public static final String SET_GW_ENABLE_ADD = "{\"api\":\"kjd\",\"data\":{\"app_set_gw_enable_add\":{\"type\":\"[type]\",\"mac\":\"[mac]\"}},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//关闭网关zigbee设备和红外
	public static final String SET_GW_DISABLE_ADD = "{\"api\":\"kjd\",\"data\":{\"app_set_gw_disable_add\":\"\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//向后台添加红外设备
	public static final String APP_ADD_DEV = "{\"api\":\"kjd\",\"data\":{\"app_add_dev\":{\"dev_mac\":\"[dev_mac]\",\"dev_type\":\"[dev_type]\",\"dev_mc\":\"[dev_mc]\",\"code\":\"[code]\",\"lid\":\"[lid]\",\"room_id\":\"[room_id]\",\"pic\":\"[pic]\",\"hw_brand\":\"[hw_brand]\"}},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//删除设备
	public static final String DEL_DEV = "{\"api\":\"kjd\",\"data\":{\"app_del_dev\":\"[code]\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取所有语音id
	public static final String APP_GET_DEV_SIG = "{\"api\":\"kjd\",\"data\":{\"app_get_dev_sig\":\"0\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取推送更新用户信息
	public static final String APP_GET_PUSH_UPD_USER = "{\"api\":\"kjd\",\"data\":{\"app_get_push_upd_user\":\"\"},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//更改权限
	public static final String APP_CHG_ADMIN = "{\"api\":\"kjd\",\"data\":{\"app_chg_admin\":{\"auth_id_old\":\"[old_id]\",\"auth_id_new\":\"[new_id]\"}},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n";
	//获取用户头像上传路径
	public static final String APP_GET_UPLOAD_FILE_NAME = "{\"api\":\"kjd\",\"data\":{\"app_get_upload_file_name\":{\"ext\":\"[type]\"}}}\n";
	//修改用户名
	public static final String APP_UPD_USER_NAME = "{\"api\":\"kjd\",\"data\":{\"app_upd_user_name\":{\"name\":\"[name]\"}}}\n";
	//修改用户头像
	public static final String APP_UPD_USER_ICON = "{\"api\":\"kjd\",\"data\":{\"app_upd_user_imgurl\":{\"imgurl\":\"[imgurl]\"}}}\n";
}
