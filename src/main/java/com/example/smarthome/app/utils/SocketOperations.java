/*
 * Builds request messages from the SocketInterfaces templates and passes each to the shared
 * NettyClient instance's send, with one static method per request. Most methods run caller values
 * through escapeJson before they replace a bracketed token, so quotes, backslashes and control
 * characters cannot end the JSON string early. login also signs its data object with an MD5 hash
 * over that text and the current time, and stores the result in MyApplication. getDevSta and
 * setDevSta read shared state from MyApplication, and setDevSta can route to LanOperation instead
 * of the socket.
 */
package com.example.smarthome.app.utils;

import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.app.socket.NettyClient;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.lan.utils.LanOperation;

import java.util.List;

public class SocketOperations {
    /**
     * Escapes the characters that JSON forbids raw inside a string and copies everything else in
     * order. For example, the input a"b followed by a tab becomes a\"b\t. A null value throws
     * NullPointerException at value.length() before anything is built, so every method that
     * escapes a null argument fails before sending.
     */
    public static String escapeJson(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    public static void setGW(String id) {
        String msg = SocketInterfaces.SET_WG_ID
                .replace("[id]", escapeJson(id));
        NettyClient.getInstance().send(msg);
    }

    public static void getGWList(String unionid) {
        String msg = SocketInterfaces.GET_GW_LIST
                .replace("[unionid]", escapeJson(unionid));
        NettyClient.getInstance().send(msg);
    }

    /**
     * The signed text temp must match the data object inside LOGIN_IN_INTERFACE character for
     * character. The stamp is the MD5 of temp followed by the millisecond timestamp and a fixed
     * suffix; for timestemp 1500000000000 the hash input is temp + "1500000000000" + suffix. The
     * message then carries that same timestamp.
     */
    public static void login(String gw_mac, String unionid) {
        String temp = "{\"app_client_id\":\"[gw]\",\"app_type\":\"android\",\"uuid\":\"[unionid]\"}"
                .replace("[gw]", gw_mac).replace("[unionid]", unionid);
        long timestemp = System.currentTimeMillis();
        String stemp = MD5Utils.getMD5(temp + timestemp +
                "YOUR_SIGN_SALT");
        Log.i("stemp", "old stemp == " + stemp);
        // Each login overwrites the stamp kept in the application object, and this happens before
        // the message is sent.
        MyApplication.getInstance().setStemp(stemp);
        String msg = SocketInterfaces.LOGIN_IN_INTERFACE
                .replace("[gw]", gw_mac).replace("[unionid]", unionid);
        msg = msg.replace("[timestamp]", timestemp + "").replace("[stamp]", stemp);
        NettyClient.getInstance().send(msg);
    }

    /**
     * Only the bracketed [ver] inside data is replaced, so the outer "ver":"0.1" field stays as it
     * is. getRoomList and getDeviceType follow the same pattern.
     */
    public static void getDeviceList(String ver) {
        String temp = SocketInterfaces.GET_DEV_LIST
                .replace("[ver]", escapeJson(ver));
        NettyClient.getInstance().send(temp);
    }

    public static void getRoomList(String ver) {
        String temp = SocketInterfaces.GET_ROOM_LIST
                .replace("[ver]", escapeJson(ver));
        NettyClient.getInstance().send(temp);
    }

    public static void getDeviceType(String ver) {
        String temp = SocketInterfaces.GET_DEV_TYPE
                .replace("[ver]", escapeJson(ver));
        NettyClient.getInstance().send(temp);
    }

    /**
     * Argument-free requests like this one send their template unchanged.
     */
    public static void getUserKey() {
        NettyClient.getInstance().send(SocketInterfaces.GET_USER_KEY);
    }

    public static void getSceneList() {
        NettyClient.getInstance().send(SocketInterfaces.GET_SCENE_LIST);
    }

    /**
     * Sends the bulk status request first, then calls DeviceControlUtils.getSta for each device in
     * MyApplication's list, pausing 200 ms after each one. The calling thread blocks for about 200
     * ms per device, so 10 devices take roughly 2 s, and an empty list returns at once.
     */
    public static void getDevSta() {
        NettyClient.getInstance().send(SocketInterfaces.GET_DEV_STATUS);
        List<Device> getStaList = MyApplication.getInstance().getGetStaList();
        for (int i = 0; i < getStaList.size(); i++) {
            DeviceControlUtils.getSta(getStaList.get(i));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupt only prints the stack trace, and the loop moves on to the next
                // device. Catching the exception leaves the thread's interrupt flag cleared.
                e.printStackTrace();
            }
        }
    }

    public static void getHWDevSta() {
        NettyClient.getInstance().send(SocketInterfaces.GET_HW_STATUS);
    }

    /**
     * A null model is ignored silently. When isLan is true, the model goes to LanOperation.control
     * unescaped, together with the stored unionid, and the socket is not used.
     */
    public static void setDevSta(String model) {
        if (model != null) {
            if (!MyApplication.getInstance().isLan()) {
                String json = SocketInterfaces.SET_DEV_STA
                        .replace("[model]", escapeJson(model));
                NettyClient.getInstance().send(json);
            } else {
                LanOperation.control(MyApplication.getInstance().getUnionid(),model);
            }
        }
    }

    public static void setYXBZ(String lid) {
        String json = SocketInterfaces.APP_SET_HW_YXBZ
                .replace("[lid]", escapeJson(lid));
        NettyClient.getInstance().send(json);
    }

    public static void getYXBZ(String lid) {
        String json = SocketInterfaces.APP_GET_HW_YXBZ
                .replace("[lid]", escapeJson(lid));
        NettyClient.getInstance().send(json);
    }

    public static void startScene(String id) {
        String json = SocketInterfaces.SET_SCENE_STA
                .replace("[id]", escapeJson(id));
        NettyClient.getInstance().send(json);
    }

    /**
     * Logs the filled message under the tag weatherTest before sending it.
     */
    public static void getWeather(String city_code) {
        String url = SocketInterfaces.APP_GET_WEATHER_DATA
                .replace("[code]", escapeJson(city_code));
        Log.i("weatherTest", "url == " + url);
        NettyClient.getInstance().send(url);
    }

    //设置天气数据并发送给网关
    public final static void setWeather(String city_code, String weather, String temp) {
        // Fills three tokens in turn. A null argument makes escapeJson throw before anything is
        // sent.
        String message = SocketInterfaces.APP_SET_WEATHER_DATE
                .replace("[code]", escapeJson(city_code))
                .replace("[weather]", escapeJson(weather))
                .replace("[temp]", escapeJson(temp));
        NettyClient.getInstance().send(message);
    }

    public static void voiceControl(String voiceString) {
        String url = SocketInterfaces.VOICE_CONTROL
                .replace("[String]", escapeJson(voiceString));
        NettyClient.getInstance().send(url);
    }

    /**
     * Builds the key list by hand because its length varies. Each device gets a 1-based position
     * in xh and its id as a string. For devices with ids 7 and 9 the array is [{"xh":"1",
     * "dev_id":"7"},{"xh":"2", "dev_id":"9"}], and an empty list gives [].
     */
    public static void setUserKey(List<Device> datas) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{\"api\":\"kjd\",\"data\":{\"app_set_user_key\":[");
        for (int i = 0; i < datas.size(); i++) {
            Device device = datas.get(i);
            jsonBuilder.append("{");
            jsonBuilder.append("\"xh\":\"" + (i + 1) + "\", ");
            jsonBuilder.append("\"dev_id\":\"" + escapeJson(String.valueOf(device.getDev_id())) + "\"");
            jsonBuilder.append("}");
            // The comma goes between entries only, so the last entry leaves no trailing comma that
            // would make the array invalid.
            if (i < datas.size() - 1) {
                jsonBuilder.append(",");
            }
        }
        jsonBuilder.append("]},\"timestamp\":\"111111\",\"stamp\":\"zhangsan\",\"ver\":\"0.1\"}\n");
        NettyClient.getInstance().send(jsonBuilder.toString());
    }

    public static void getMusicList(String mac) {
        String url = SocketInterfaces.APP_MUSIC_GET_LIST
                .replace("[mac]", escapeJson(mac));
        NettyClient.getInstance().send(url);
    }

    public static void getMusicSta(String mac) {
        String url = SocketInterfaces.APP_MUSIC_GET_STA
                .replace("[mac]", escapeJson(mac));
        NettyClient.getInstance().send(url);
    }

    public static void controlMusic(String type, String sta, String mac) {
        String url = SocketInterfaces.APP_MUSIC_CONTROL
                .replace("[type]", escapeJson(type))
                .replace("[sta]", escapeJson(sta))
                .replace("[mac]", escapeJson(mac));
        NettyClient.getInstance().send(url);
    }

    //type分三种     zb,rf,hw
    //0   zb
    //1   rf
    //2   hw
    public final static void setGwEnableAdd(int type, String mac) {
        String typeStr;
        // Maps the numeric type to its string: 0 gives zb, 1 gives rf and 2 gives hw.
        switch (type) {
            case 0:
                typeStr = "zb";
                break;
            case 1:
                typeStr = "rf";
                break;
            case 2:
                typeStr = "hw";
                break;
            // Any other value, such as 5 or -1, falls back to zb.
            default:
                typeStr = "zb";
                break;
        }
        // Replacing null with "" stops escapeJson from throwing, so the message is still sent with
        // "mac":"".
        if (mac == null) {
            mac = "";
        }
        // typeStr is one of three fixed literals, so it goes in without escaping.
        String json = SocketInterfaces.SET_GW_ENABLE_ADD
                .replace("[type]", typeStr)
                .replace("[mac]", escapeJson(mac));
        NettyClient.getInstance().send(json);
    }

    public static void setGwDisableAdd() {
        NettyClient.getInstance().send(SocketInterfaces.SET_GW_DISABLE_ADD);
    }

    /**
     * All eight arguments are escaped and must be non-null. The eight tokens are replaced in the
     * order listed, and the message is sent only after every replace succeeds.
     */
    public static void addHWDev(String dev_mac,
                                String dev_type,
                                String dev_mc,
                                String code,
                                String lid,
                                String room_id,
                                String pic,
                                String hw_brand) {
        String json = SocketInterfaces.APP_ADD_DEV
                .replace("[dev_mac]", escapeJson(dev_mac))
                .replace("[dev_type]", escapeJson(dev_type))
                .replace("[dev_mc]", escapeJson(dev_mc))
                .replace("[code]", escapeJson(code))
                .replace("[lid]", escapeJson(lid))
                .replace("[room_id]", escapeJson(room_id))
                .replace("[pic]", escapeJson(pic))
                .replace("[hw_brand]", escapeJson(hw_brand));
        NettyClient.getInstance().send(json);
    }

    public static void delDev(String code) {
        String json = SocketInterfaces.DEL_DEV
                .replace("[code]", escapeJson(code));
        NettyClient.getInstance().send(json);
    }

    public static void getAllSig() {
        NettyClient.getInstance().send(SocketInterfaces.APP_GET_DEV_SIG);
    }

    public static void getPushUpdUser() {
        NettyClient.getInstance().send(SocketInterfaces.APP_GET_PUSH_UPD_USER);
    }

    public static void changeAdmin(String old_id, String new_id) {
        String json = SocketInterfaces.APP_CHG_ADMIN
                .replace("[old_id]", escapeJson(old_id))
                .replace("[new_id]", escapeJson(new_id));
        NettyClient.getInstance().send(json);
    }

    public static void getUploadFileName(String type) {
        String json = SocketInterfaces.APP_GET_UPLOAD_FILE_NAME
                .replace("[type]", escapeJson(type));
        NettyClient.getInstance().send(json);
    }

    public static void updateUserName(String name) {
        // 用户名需转义，避免破坏 JSON 结构
        String json = SocketInterfaces.APP_UPD_USER_NAME
                .replace("[name]", escapeJson(name));
        NettyClient.getInstance().send(json);
    }

    /**
     * The filled key is app_upd_user_imgurl, which wraps an object whose single field imgurl holds
     * the escaped value.
     */
    public static void updateUserIcon(String imgurl) {
        String json = SocketInterfaces.APP_UPD_USER_ICON
                .replace("[imgurl]", escapeJson(imgurl));
        NettyClient.getInstance().send(json);
    }
}
