/*
 * Netty inbound handler for one LAN connection: it turns the host's JSON replies into Device, Room
 * and LanScene objects and publishes them over EventBus. On activation it posts ConnectEven(true)
 * and requests devices, rooms and scenes. The device reply rebuilds the lookup maps and split
 * lists and then requests all states, so state replies can find their devices by MAC and port or
 * by id. Activation, loss and every received message are reported to OnNewMsgListener, which
 * LanTCPClient uses as its heartbeat clock. State replies change the Device objects in place and
 * announce the change with AllStateEven, StateEven and a broadcast, rather than posting lists
 * again.
 */
package com.example.smarthome.lan.socket;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.example.smarthome.MyApplication;
import com.example.smarthome.app.utils.BroadcastUtils;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceOperations;
import com.example.smarthome.lan.entity.LanScene;
import com.example.smarthome.lan.evens.AllStateEven;
import com.example.smarthome.lan.evens.ConnectEven;
import com.example.smarthome.lan.evens.DeviceListEven;
import com.example.smarthome.lan.evens.LockListEven;
import com.example.smarthome.lan.evens.NotificationEven;
import com.example.smarthome.lan.evens.RoomListEven;
import com.example.smarthome.lan.evens.SceneListEven;
import com.example.smarthome.lan.evens.SecurityEven;
import com.example.smarthome.lan.evens.StateEven;
import com.example.smarthome.lan.utils.LanOperation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanTCPClientHandler extends SimpleChannelInboundHandler<Object> {

    /**
     * Set by LanTCPClient right after construction; each use checks for null.
     */
    private OnNewMsgListener newMsgListener;
    /**
     * Read once at construction and reused for every request this handler makes.
     */
    private String uuid = "";

    private Gson gson;
    private List<Device> deviceList;
    /**
     * Two-level index, MAC then port; a device that exposes several ports has one entry per port
     * under the same MAC.
     */
    private Map<String, Map<String,Device>> deviceMapByMac;
    /**
     * Index by dev_id, used when a state reply names its device directly.
     */
    private Map<String, Device> deviceMapById;
    private List<Room> roomList;
    private List<LanScene> sceneList;
    private List<Device> lockList;
    /**
     * Security devices: types containing AF or AQ, except AF_YK. Replaced with a new list on each
     * device reply.
     */
    private List<Device> securityList;
    /**
     * Devices that are neither locks, security devices nor one of the excluded types; posted as
     * DeviceListEven.
     */
    private List<Device> normalList;

    public LanTCPClientHandler() {
        uuid = MyApplication.getInstance().getUnionid();
        gson = new Gson();
        deviceList = new ArrayList<>();
        deviceMapByMac = new HashMap<>();
        deviceMapById = new HashMap<>();
        roomList = new ArrayList<>();
        sceneList = new ArrayList<>();
        lockList = new ArrayList<>();
        securityList = new ArrayList<>();
        normalList = new ArrayList<>();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The listener call stamps lastTime, so the heartbeat times from the moment of connection.
        super.channelActive(ctx);
        if ( newMsgListener != null )
            newMsgListener.newMsg(false);
        Log.i("LanClient", "channelActive");
        EventBus.getDefault().post(new ConnectEven(true));

        // Only devices, rooms and scenes are asked for here; states are requested once the device
        // reply has filled the maps.
        LanOperation.requestDevice(uuid);
        LanOperation.requestRoom(uuid);
        LanOperation.requestScene(uuid);

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        Log.i("LanClient", "channelInactive");
        super.channelInactive(ctx);
        // With true, LanTCPClient disconnects, which nulls its channel and stops the heartbeat.
        if ( newMsgListener != null )
            newMsgListener.newMsg(true);
        EventBus.getDefault().post(new ConnectEven(false));
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, Object o) throws Exception {
        // Any message, whatever its api, counts as a sign of life for the heartbeat.
        if ( newMsgListener != null )
            newMsgListener.newMsg(false);
        ByteBuf buf = (ByteBuf) o;
        byte[] req = new byte[buf.readableBytes()];
        buf.readBytes(req);
        String msg = null;
        try {
            // Trimmed so a trailing newline or spaces do not reach the JSON parsing.
            msg = new String(req, "UTF-8").trim();
            Log.i("LanGet", "msg == "+msg);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // api selects the case below; data is also extracted as a string, but only the scene and
        // single-state cases read it.
        String api = JsonUtils.jsonStringToString(msg,"api");
        String data = JsonUtils.jsonStringToString(msg,"data");
        Log.i("LanGet", "api == "+api);
        switch (api) {
            case "RESPONSE_DEVICE":
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONObject(msg).getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If data is not a JSON array, the maps and lists from the previous reply stay
                // untouched and are posted again below.
                if ( jsonArray == null ) {
                    Log.i("netty", "jsonObject == null");
                } else {
                    // The maps are cleared in place while the lists are new instances, so lists
                    // posted for an earlier reply keep their contents.
                    deviceList.clear();
                    deviceMapById.clear();
                    deviceMapByMac.clear();
                    securityList = new ArrayList<>();
                    normalList = new ArrayList<>();
                    lockList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        // getString throws JSONException for a missing key, which ends handling of
                        // this message partway through the loop.
                        Device device = new Device(object.getString("dev_id"), object.getString("dev_level"),
                                object.getString("hw_code"), object.getString("dev_name"), object.getString("dev_type"), object.getString("dev_port"),
                                object.getString("dev_pic"), object.getString("room_name"), object.getString("dev_mac"));
                        deviceList.add(device);
                        deviceMapById.put(device.getDev_id(),device);
                        // Example: two entries with the same dev_mac on ports "01" and "02" end up
                        // as one inner map holding both ports.
                        if ( deviceMapByMac.containsKey(device.getDev_mac()) ) {
                            deviceMapByMac.get(device.getDev_mac()).put(device.getDev_port(), device);
                        } else {
                            Map<String, Device> map = new HashMap<>();
                            map.put(device.getDev_port(), device);
                            deviceMapByMac.put(device.getDev_mac(), map);
                        }

                        // The device is shown only if the user's level is at most the device's
                        // dev_level, and HW and RF types are never listed: user level 2 keeps a
                        // device at level "3" but drops one at "1". A non-numeric level makes
                        // Integer.valueOf throw.
                        if ( MyApplication.getInstance().getUserLevel() <= Integer.valueOf(device.getLevel()) && (!device.getType().equals("HW")) && (!device.getType().equals("RF"))) {
                            if (device.getType().equals("LOCK")) {
                                Log.i("LOCK", "该设备是锁");
                                lockList.add(device);
                            } else if ( device.getType().contains("AF") || device.getType().contains("AQ")) {
                                // AF_YK devices are not listed as security devices
                                if ( !device.getType().contains("AF_YK") )
                                    securityList.add(device);
                            } else {
                                // Types that are neither LOCK nor AF/AQ go to normalList, except
                                // these four.
                                if (!(device.getType().equals("MUSIC") || device.getType().equals("ROBOT") || device.getType().equals("CGW") || device.getType().equals("ZT_NH"))) {
                                    normalList.add(device);
                                }
                            }
                        }

                    }
                }
                // Sticky, so screens created later still receive the last lists. Each device reply
                // builds new list instances, so posted lists are not mutated afterwards.
                EventBus.getDefault().postSticky(new DeviceListEven(normalList));
                EventBus.getDefault().postSticky(new LockListEven(lockList));
                EventBus.getDefault().postSticky(new SecurityEven(securityList));
                Log.i("deviceLog", "normalList.size() == "+normalList.size());
                // The state request is sent only after deviceMapByMac has been rebuilt, so the
                // state reply can find every device.
                LanOperation.requestSta(uuid);
                break;
            case "RESPONSE_ROOM":
                JSONArray jsonArray1 = null;
                try {
                    jsonArray1 = new JSONObject(msg).getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On a parse failure the previous roomList is posted again unchanged.
                if ( jsonArray1 == null ) {
                    Log.i("netty", "jsonObject == null");
                } else {
                    roomList = new ArrayList<>();
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        JSONObject object = jsonArray1.getJSONObject(i);
                        Room room = new Room(object.getString("id"), object.getString("name"));
                        roomList.add(room);
                    }
                }
                EventBus.getDefault().postSticky(new RoomListEven(roomList));
                break;
            case "RESPONSE_SCENE":
                // The list is replaced by Gson's result. Gson returns null for null input; an
                // empty list is used instead.
                sceneList = gson.fromJson(data, new TypeToken<List<LanScene>>(){}.getType());
                if ( sceneList == null )
                    sceneList = new ArrayList<>();
                EventBus.getDefault().postSticky(new SceneListEven(sceneList));
                break;
            case "RESPONSE_ALL_DEVICE_STATE":
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(msg).getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ( jsonObject1 == null ) {
                    Log.i("MsgStaLog", "jsonObject == null");
                    break;
                } else {
                    // data maps each MAC to an object of port to state, for example
                    // {"AB12":{"01":"01","02":"00"}}; each pair sets sta and icon_sta of that
                    // device.
                    Iterator iterator = jsonObject1.keys();
                    while (iterator.hasNext()) {
                        String mac = iterator.next().toString();
                        Map<String, Device> map = deviceMapByMac.get(mac);
                        // MACs and ports that no device in the last device reply has are ignored.
                        if ( map!= null ) {
                            JSONObject object = jsonObject1.getJSONObject(mac);
                            Iterator iterator1 = object.keys();
                            while (iterator1.hasNext()) {
                                String port = iterator1.next().toString();
                                String sta = object.get(port).toString();
                                Log.i("MsgStaLog", mac+" "+port+" "+sta);

                                Device device = map.get(port);
                                if (device != null) {
                                    device.setSta(sta);
                                    device.setIcon_sta(sta);
                                }
                            }
                        }
                    }
                }
                Log.i("MsgStaLog", "all post");
                // Sticky, so a screen created later still learns that states have been loaded; the
                // new values are already inside the shared Device objects.
                EventBus.getDefault().postSticky(new AllStateEven());
                break;
            case "RESPONSE_DEVICE_STATE":
                // The reply nests dev_sta inside data; m is used as the MAC key, p as the port key
                // and s as the new value.
                String dev_sta = JsonUtils.jsonStringToString(data,"dev_sta");
                String s = JsonUtils.jsonStringToString(dev_sta,"s");
                String m = JsonUtils.jsonStringToString(dev_sta,"m");
                String p = JsonUtils.jsonStringToString(dev_sta,"p");
                String dev_id = JsonUtils.jsonStringToString(dev_sta,"dev_id");
                Device device = null;
                // Without a usable dev_id, the device is found by MAC and port; an unknown MAC
                // ends this case with nothing posted.
                if ( TextUtils.isEmpty(dev_id) || dev_id.equals("-1") ) {
                    Map<String, Device> map = deviceMapByMac.get(m);
                    if ( map == null )
                        break;
                    // Port "00" is looked up as the device on port "01".
                    if ( p.equals("00") )
                        device = map.get("01");
                    else if ( deviceMapByMac.containsKey(m) )
                        device = map.get(p);
                    else
                        device = map.get(p);
                } else {
                    device = deviceMapById.get(dev_id);
                }
                if (device != null) {
                    if (device.getType().contains("AF") || device.getType().contains("AQ")) {
                        // For security devices, port "01" carries the on/off state; any other port
                        // carries an alert time, which also runs checkAlert on the MAC and posts a
                        // NotificationEven.
                        if ( p.equals("01") ) {
                            device.setSta(s);
                            device.setIcon_sta(s);
                        } else {
                            Log.i("DeviceLog", "setAlert_time");
                            device.setAlert_time(s);
                            DeviceOperations.checkAlert(m);
                            EventBus.getDefault().post(new NotificationEven(device));
                        }
                    } else if (device.getType().equals("HW_KT")) {
                        // Only the last 14 characters are kept: a 20-character value keeps
                        // characters 6 to 19.
                        if ( s.length() > 14 ) {
                            s = s.substring(s.length() - 14);
                        }
                        device.setSta(s);
                        device.setIcon_sta(s);
                    } else {
                        // An 8-character value starting with "86" is cut to its second byte:
                        // "86010000" becomes "01".
                        if ( s.length() == 8 && s.substring(0,2).equals("86") ) {
                            s = s.substring(2,4);
                        }
                        device.setSta(s);
                        device.setIcon_sta(s);
                    }
                    device.emptyWattingCount();
                    // The broadcast carries dev_id, the final s after trimming, the MAC and the
                    // port.
                    Intent intent = new Intent(ConstantUtils.ACTION_NAME.PUSH_DEV_STA);
                    if ( device != null )
                        intent.putExtra("dev_id",device.getDev_id());
                    Log.i("LanHWLog", "LanHWLog"+" sta == "+s);
                    intent.putExtra("sta",s);
                    intent.putExtra("mac",m);
                    intent.putExtra("port",p);
                    BroadcastUtils.sendBroadcast(intent);
                    EventBus.getDefault().post(new StateEven(device));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Lets the handler report liveness without knowing the client: true for a lost channel, false
     * otherwise.
     */
    interface OnNewMsgListener {
        void newMsg(boolean disconnect);
    }

    public void setNewMsgListener(OnNewMsgListener newMsgListener) {
        this.newMsgListener = newMsgListener;
    }

}
