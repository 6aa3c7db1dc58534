/*
 * Parses server JSON into Device, DeviceType, Room, LastSta and AlertTime objects and stores them
 * in the collections held by MyApplication; each method that builds a collection clears it first.
 * initDeviceList fills the id map and the MAC-to-port map that initDeviceSta, initHWSta,
 * updateDeviceSta and initQuickList look up, so it has to run before them. updateDeviceSta applies
 * one pushed state change and broadcasts it, calling checkAlert, which saves new alert MACs to a
 * file through makeAlertTime. creatLastStaJsonString writes the same keys initLastSta reads.
 */
package com.example.smarthome.device.utils;

import android.content.Intent;
import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.FileUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.device.entity.AlertTime;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.LastSta;
import com.example.smarthome.device.entity.Room;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作设备实体
 *
 */
public class DeviceOperations {
    /**
     * 初始化设备
     */
    public static void initDeviceList(String msg) {
        List<Device> deviceList = MyApplication.getInstance().getDeviceList();
        List<Device> securityList = MyApplication.getInstance().getSecurityList();
        List<Device> hwzmqList = MyApplication.getInstance().getHwzmqList();
        List<Device> rfzmqList = MyApplication.getInstance().getRfzmqList();
        List<Device> allDeviceList = MyApplication.getInstance().getAllDeviceList();
        List<Device> musicList = MyApplication.getInstance().getMusicBoxList();
        List<Device> lockList = MyApplication.getInstance().getLockList();
        List<Device> robotList = MyApplication.getInstance().getRobotList();
        List<Device> cgwList = MyApplication.getInstance().getCgwList();
        Map<String, Device> deviceMapById = MyApplication.getInstance().getDeviceMapById();
        Map<String, Map<String, Device>> deviceMapByMac = MyApplication.getInstance().getDeviceMapByMac();
        Map<String, Device> securityMap = MyApplication.getInstance().getSecurityMap();
        Map<String, Device> lockMap = MyApplication.getInstance().getLockMap();
        List<Device> allSecurityList = MyApplication.getInstance().getAllSecurityList();
        List<Device> getStaList = MyApplication.getInstance().getGetStaList();
        // Every collection is the shared instance held by MyApplication, so clearing and refilling
        // it changes what every holder of these references sees. All of them are emptied before
        // parsing so a device no longer in the message does not remain.
        deviceList.clear();
        securityList.clear();
        hwzmqList.clear();
        rfzmqList.clear();
        allDeviceList.clear();
        musicList.clear();
        lockList.clear();
        robotList.clear();
        cgwList.clear();
        deviceMapById.clear();
        deviceMapByMac.clear();
        allSecurityList.clear();
        securityMap.clear();
        lockMap.clear();
        getStaList.clear();

        List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg, ConstantUtils.ENTITY_KEYWORD.DEV_LIST_KEYWORD, "data");
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataMap = dataList.get(i);
            //添加到软件中设备列表
            Device device = new Device(dataMap);
            // allDeviceList, deviceMapById and deviceMapByMac get every parsed device, while the
            // category lists below only get devices that pass the level check.
            allDeviceList.add(device);
            // 添加管理界面可用设备
            if (MyApplication.getInstance().getUserLevel() <= Integer.valueOf(device.getLevel())) {

                // Reached only when the user's level is no greater than the device's level; for
                // example, a user at level 2 gets devices of level 2 or 3 but not 1. The checks
                // run in order and the first match wins, so HW, RF, LOCK, MUSIC, ROBOT and CGW
                // need an exact type, while a type containing AF or AQ anywhere goes to security.
                if (device.getType().equals("HW") || device.getType().equals("RF")) { // 存放遥控器
                    if (device.getType().equals("HW"))
                        hwzmqList.add(device);
                    else
                        rfzmqList.add(device);
                } else if (device.getType().equals("LOCK")) {  //存放LOCK
                    Log.i("LOCK", "该设备是锁");
                    lockList.add(device);
                    lockMap.put(device.getDev_id(), device);
                } else if (device.getType().contains("AF") || device.getType().contains("AQ")) {  //存放报警设备
                    // AF_YK 类设备不放入安防列表
                    allSecurityList.add(device);
                    // Every AF/AQ device stays in allSecurityList, but a type containing AF_YK is
                    // kept out of securityList and securityMap; for example, AF_YK_BF ends up only
                    // in allSecurityList.
                    if (!device.getType().contains("AF_YK")) {
                        securityList.add(device);
                        securityMap.put(device.getDev_id(), device);
                    }
                } else if (device.getType().equals("MUSIC")) {
                    musicList.add(device);
                } else if (device.getType().equals("ROBOT")) {
                    robotList.add(device);
                } else if (device.getType().equals("CGW")) {
                    cgwList.add(device);
                } else if (!device.getType().equals("ZT_NH")) {//其余设备
                    deviceList.add(device);
                }

                //需要获取状态的采集器
                if (device.getType().equals("CJQ_NH") || device.getType().equals("CJQ_GL")) {
                    // CJQ_NH and CJQ_GL devices are already in deviceList through the last branch;
                    // this adds them to getStaList as well.
                    Log.i("GetStaTest", "Add");
                    getStaList.add(device);
                }
            }
            //保存所有用户设备
            deviceMapById.put(device.getDev_id(), device);
            // Groups devices by MAC, then by port; for example, two devices on MAC A with ports 01
            // and 02 give {A:{01:d1, 02:d2}}. A later device with the same MAC and port replaces
            // the earlier one, just as a repeated dev_id does in deviceMapById.
            if (!deviceMapByMac.containsKey(device.getDev_mac())) {
                Map<String, Device> newMap = new HashMap<String, Device>();
                newMap.put(device.getDev_port(), device);
                deviceMapByMac.put(device.getDev_mac(), newMap);
            } else
                deviceMapByMac.get(device.getDev_mac()).put(device.getDev_port(), device);

        }
        //排序
        Collections.sort(securityList);
    }

    /**
     * 初始化设备类型
     */
    public static void initDeviceType(String msg) {
        List<DeviceType> typeList = MyApplication.getInstance().getTypeList();
        // Rebuilds the shared type list from scratch in message order.
        typeList.clear();
        List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg, ConstantUtils.ENTITY_KEYWORD.DEV_TYPE_KEYWORD, "data");
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataMap = dataList.get(i);
            DeviceType deviceType = new DeviceType(dataMap);

            typeList.add(deviceType);
        }
    }

    public static void initRoomList(String msg) {
        List<Room> roomList = MyApplication.getInstance().getRoomList();
        // roomList and roomMap hold the same Room objects; roomMap is keyed by room id, so with a
        // repeated id only the last room stays in the map while roomList keeps both.
        Map<String, Room> roomMap = MyApplication.getInstance().getRoomMap();
        roomList.clear();
        roomMap.clear();
        List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg, ConstantUtils.ENTITY_KEYWORD.ROOM_LIST_KEYWORD, "data");
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataMap = dataList.get(i);

            Room room = new Room(dataMap);
            roomList.add(room);
            roomMap.put(room.getRoom_id(), room);
        }
        //排序
        Collections.sort(roomList);
        Collections.sort(roomList);

    }

    /**
     * 初始化安防与灯光状态
     */
    public static void initDeviceSta(String msg) {
        Log.i("SecurityLog", "msg == " + msg);
        // Expects data shaped {mac:{port:state}}. Only MACs already in the MAC map from
        // initDeviceList are applied, so that method has to run first.
        Map<String, Map<String, Device>> deviceMap = MyApplication.getInstance().getDeviceMapByMac();
        try {
            // A JSONException, such as a MAC entry that is not an object, ends the loop; entries
            // already applied stay and the rest are dropped.
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject = jsonObject.getJSONObject("data");
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String mac = it.next().toString();
                JSONObject macObject = jsonObject.getJSONObject(mac);
                Iterator iter = macObject.keys();
                while (iter.hasNext()) {
                    String port = iter.next().toString();
                    String sta = macObject.getString(port);
                    if (deviceMap.containsKey(mac)) {
                        Log.i("SecurityLog", "mac == " + mac);
                        Log.i("SecurityLog", "port == " + port);
                        // Port 00 has no device of its own: its value becomes the alert time of
                        // the port-01 device on the same MAC; for example, {"A":{"00":"t"}} sets
                        // alert time t on device A/01.
                        if (port.equals("00")) {
                            Device d = deviceMap.get(mac).get("01");
                            Log.i("SecurityLog", String.valueOf(d));
                            if (d != null)
                                d.setAlert_time(sta);
                        } else {
                            Device d = deviceMap.get(mac).get(port);

                            if (d != null) {
                                // The state and the icon state always take the same value.
                                d.setSta(sta);
                                d.setIcon_sta(sta);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按设备ID初始化设备状态
     */
    public static void initHWSta(String msg) {
        Map<String, Device> deviceMap = MyApplication.getInstance().getDeviceMapById();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject = jsonObject.getJSONObject("data");
            if (jsonObject != null) {
                // Uses the same nested shape as initDeviceSta, but the inner keys are device ids
                // looked up in deviceMapById; the outer key only groups entries and plays no part
                // in the lookup.
                Iterator it = jsonObject.keys();
                while (it.hasNext()) {
                    String mac = it.next().toString();
                    JSONObject macObject = jsonObject.getJSONObject(mac);
                    Iterator iter = macObject.keys();
                    while (iter.hasNext()) {
                        String id = iter.next().toString();
                        String sta = macObject.getString(id);
                        // Any exception while applying one id is logged, and the loop moves on to
                        // the next id.
                        try {
                            Device d = deviceMap.get(id);
                            d.setSta(sta);
                            d.setIcon_sta(sta);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("initStaLog", e.toString());
                        }

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新设备状态.
     *
     * @param msg 设备信息
     */
    public static void updateDeviceSta(String msg) {
        Map<String, Device> deviceMapById = MyApplication.getInstance().getDeviceMapById();
        Map<String, Map<String, Device>> deviceMapByMac = MyApplication.getInstance().getDeviceMapByMac();
        String dataString = JsonUtils.jsonStringToString(msg, "data");
        String sta = JsonUtils.jsonStringToString(dataString, "s");
        String mac = JsonUtils.jsonStringToString(dataString, "m");
        String port = JsonUtils.jsonStringToString(dataString, "p");
        String dev_id = JsonUtils.jsonStringToString(dataString, "dev_id");
        Device device;
        // A dev_id of -1 means the device is found by MAC and port; any other value is looked up
        // by id. An unknown MAC returns at once with no broadcast, while an unknown id carries on
        // with device null.
        if (dev_id.equals("-1")) {
            Map<String, Device> deviceMap = deviceMapByMac.get(mac);
            if (deviceMap == null)
                return;
            if (port.equals("00")) {
                // As in initDeviceSta, port 00 resolves to the port-01 device, so for AF/AQ types
                // the branch below treats it as an alert-time update.
                device = deviceMap.get("01");
            } else {
                device = deviceMap.get(port);
                if (deviceMapByMac.containsKey(mac)) {

                }
            }
        } else {
            device = deviceMapById.get(dev_id);
        }
        if (device != null) {
            // For AF/AQ types the port picks the field: port 01 sets the state, and any other port
            // (for example 00) sets the alert time and registers the MAC through checkAlert.
            if (device.getType().contains("AF") || device.getType().contains("AQ")) {
                if (port.equals("01")) {
                    device.setSta(sta);
                    device.setIcon_sta(sta);
                } else {
                    Log.i("DeviceLog", "setAlert_time");
                    device.setAlert_time(sta);
                    //报警设备是否在报警记录里
                    checkAlert(mac);

                }
            } else {
                // For other types, an 8-character state starting with 86 is cut to its third and
                // fourth characters, so 86FF0000 becomes FF; any other state is stored unchanged.
                if (sta.length() == 8 && sta.substring(0, 2).equals("86"))
                    sta = sta.substring(2, 4);
                device.setSta(sta);
                device.setIcon_sta(sta);
            }
            // Runs after every applied update, whichever branch set the value.
            device.emptyWattingCount();
        }
        // The broadcast goes out even when no device matched; in that case dev_id is left out and
        // listeners get only sta, mac and port. sta here is the value after any cutting above.
        Intent intent = new Intent(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
        if (device != null)
            intent.putExtra("dev_id", device.getDev_id());
        intent.putExtra("sta", sta);
        intent.putExtra("mac", mac);
        intent.putExtra("port", port);
        BroadcastUtils.sendBroadcast(intent);
    }

    /**
     * 检查报警时间
     *
     * @param mac 报警设备MAC地址
     */
    public static void checkAlert(String mac) {
        // Adds the MAC with timestamp 0 only when no AlertTime has that MAC yet; otherwise it
        // returns without touching the file.
        List<AlertTime> alertTimeList = MyApplication.getInstance().getAlertTimeList();
        for (int i = 0; i < alertTimeList.size(); i++) {
            AlertTime time = alertTimeList.get(i);
            if (time.getMac().equals(mac))
                return;
        }
        AlertTime time = new AlertTime(mac, "0");
        alertTimeList.add(time);
        // The whole list is rewritten to AlertTimeList.txt under FILE_PATH as a JSON array using
        // the dev_mac and timestemp keys that initAlertTime reads.
        String json = makeAlertTime(alertTimeList);
        FileUtils.writeFile(ConstantUtils.FILE_PATH, "/AlertTimeList.txt", json);
    }

    public static void initQuickList(String msg) {
        List<Device> quickList = MyApplication.getInstance().getQuickList();
        Map<String, Device> quickMap = MyApplication.getInstance().getQucikMap();
        quickList.clear();
        quickMap.clear();
        Map<String, Device> deviceMap = MyApplication.getInstance().getDeviceMapById();
        List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg, ConstantUtils.ENTITY_KEYWORD.DEV_QUICK_KEYWORD, "data");
        for (int i = 0; i < dataList.size(); i++) {
            String dev_id = dataList.get(i).get("dev_id").toString();
            // Quick entries reuse the Device objects in deviceMapById, so initDeviceList has to
            // run first. Ids missing from that map are dropped; for example, ids 5 and 9 with only
            // 5 known give one entry.
            if (deviceMap.containsKey(dev_id)) {
                quickList.add(deviceMap.get(dev_id));
                quickMap.put(dev_id, deviceMap.get(dev_id));
            }
        }
    }

    public static void initLastSta(String msg) {
        List<LastSta> lastStaList = MyApplication.getInstance().getLastStaList();
        lastStaList.clear();
        // The keys are given inline here and match the ones creatLastStaJsonString writes.
        List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg, new String[]{"mac", "port", "last_sta", "type"}, "data");
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataMap = dataList.get(i);
            // The constructor takes mac, type, port and last_sta in that order, which differs from
            // the key order above.
            LastSta lastSta = new LastSta(dataMap.get("mac").toString(), dataMap.get("type").toString(), dataMap.get("port").toString(), dataMap.get("last_sta").toString());
            lastStaList.add(lastSta);
        }
    }

    public static void initAlertTime(String msg) {
        List<AlertTime> alertTimeList = MyApplication.getInstance().getAlertTimeList();
        alertTimeList.clear();
        // Reads the dev_mac and timestemp keys that makeAlertTime writes. That output is a bare
        // array with no data member, and the outer key here is null.
        List<Map<String, Object>> dataList = JsonUtils.jsonStringToList(msg, new String[]{"dev_mac", "timestemp"}, null);
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> dataMap = dataList.get(i);
            AlertTime time = new AlertTime(dataMap.get("dev_mac").toString(), dataMap.get("timestemp").toString());
            alertTimeList.add(time);
        }
    }

    public static String creatLastStaJsonString(List<LastSta> lastStas) {
        StringBuilder jsonBuilder = new StringBuilder();
        // Builds the JSON by hand, wrapping one object per LastSta in {"data":[...]} and ending
        // with a newline. For example, one entry gives {"data":[{"mac":"m", "port":"p",
        // "last_sta":"s", "type":"t"}]} and an empty list gives {"data":[]}.
        jsonBuilder.append("{\"data\":[");
        for (int i = 0; i < lastStas.size(); i++) {
            LastSta lastSta = lastStas.get(i);
            jsonBuilder.append("{");
            jsonBuilder.append("\"mac\":\"" + lastSta.getDev_mac() + "\", ");
            jsonBuilder.append("\"port\":\"" + lastSta.getDev_port() + "\", ");
            jsonBuilder.append("\"last_sta\":\"" + lastSta.getLast_sta() + "\", ");
            jsonBuilder.append("\"type\":\"" + lastSta.getType() + "\"");
            jsonBuilder.append("}");
            // A comma follows every entry except the last.
            if (i < lastStas.size() - 1)
                jsonBuilder.append(",");
        }
        jsonBuilder.append("]}\n");
        return jsonBuilder.toString();
    }

    public static String makeAlertTime(List<AlertTime> list) {
        // An empty list yields []; two entries give [{...},{...}] with a comma only between them.
        String json = "[";
        for (int i = 0; i < list.size(); i++) {
            AlertTime time = list.get(i);
            json = json + "{ \"dev_mac\":\"" + time.getMac() + "\", \"timestemp\":\"" + time.getTimestamp() + "\"}";
            if (i != list.size() - 1)
                json = json + ",";
        }
        json = json + "]";
        Log.i("abc", "json == " + json);
        return json;
    }


}
