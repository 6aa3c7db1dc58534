package com.example.smarthome.lan.utils;

import com.example.smarthome.lan.socket.LanTCPClient;

import org.json.JSONObject;

/**
 * Builds the requests for the LAN gateway and sends each through the shared LanTCPClient; the LAN
 * counterpart of SocketOperations. Every request is one line in the heartbeat's shape,
 * {"api":"REQUEST_...","data":{"uuid":"...",...}} followed by a newline, and none waits for its
 * reply: the replies (RESPONSE_...) arrive in LanTCPClientHandler. When the client is not
 * connected the request is dropped by LanTCPClient.send.
 */
public class LanOperation {

    // 请求设备列表 -> RESPONSE_DEVICE
    public static final String REQUEST_DEVICE = "{\"api\":\"REQUEST_DEVICE\",\"data\":{\"uuid\":\"[uuid]\"}}\n";
    // 请求房间列表 -> RESPONSE_ROOM
    public static final String REQUEST_ROOM = "{\"api\":\"REQUEST_ROOM\",\"data\":{\"uuid\":\"[uuid]\"}}\n";
    // 请求场景列表 -> RESPONSE_SCENE
    public static final String REQUEST_SCENE = "{\"api\":\"REQUEST_SCENE\",\"data\":{\"uuid\":\"[uuid]\"}}\n";
    // 请求所有设备状态 -> RESPONSE_ALL_DEVICE_STATE
    public static final String REQUEST_ALL_DEVICE_STATE = "{\"api\":\"REQUEST_ALL_DEVICE_STATE\",\"data\":{\"uuid\":\"[uuid]\"}}\n";
    // 执行场景; the gateway answers with RESPONSE_DEVICE_STATE for every device the scene changes
    public static final String REQUEST_RUN_SCENE = "{\"api\":\"REQUEST_RUN_SCENE\",\"data\":{\"uuid\":\"[uuid]\",\"sce_id\":\"[sce_id]\"}}\n";
    // 控制设备: model is one device command frame, or several joined by ","; the gateway answers
    // with RESPONSE_DEVICE_STATE for every device addressed
    public static final String REQUEST_CONTROL = "{\"api\":\"REQUEST_CONTROL\",\"data\":{\"uuid\":\"[uuid]\",\"model\":\"[model]\"}}\n";

    public static void requestDevice(String uuid) {
        // Each request sends one line and returns without waiting; the RESPONSE_DEVICE reply is
        // handled in LanTCPClientHandler.
        send(REQUEST_DEVICE.replace("[uuid]", escape(uuid)));
    }

    public static void requestRoom(String uuid) {
        send(REQUEST_ROOM.replace("[uuid]", escape(uuid)));
    }

    public static void requestScene(String uuid) {
        send(REQUEST_SCENE.replace("[uuid]", escape(uuid)));
    }

    public static void requestSta(String uuid) {
        send(REQUEST_ALL_DEVICE_STATE.replace("[uuid]", escape(uuid)));
    }

    public static void runScene(String uuid, String sceneId) {
        send(REQUEST_RUN_SCENE.replace("[uuid]", escape(uuid)).replace("[sce_id]", escape(sceneId)));
    }

    /**
     * A null model sends nothing, as in SocketOperations.setDevSta.
     */
    public static void control(String uuid, String model) {
        // Checked before escape, which would otherwise turn null into an empty model and still
        // send.
        if (model == null) {
            return;
        }
        // Both values are escaped, so a quote or backslash in the frame cannot end the JSON string
        // early.
        send(REQUEST_CONTROL.replace("[uuid]", escape(uuid)).replace("[model]", escape(model)));
    }

    private static void send(String msg) {
        // Fire-and-forget: nothing reports whether the line was written.
        LanTCPClient.getInstance().send(msg);
    }

    /**
     * JSON-escapes a value for use between the template's quotes; null becomes empty text.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        String quoted = JSONObject.quote(value);
        // quote wraps the escaped text in quotes, and those are stripped here. For example, a"b
        // becomes "a\"b", which gives a\"b.
        return quoted.substring(1, quoted.length() - 1);
    }
}
