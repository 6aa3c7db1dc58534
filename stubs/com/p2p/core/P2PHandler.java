/**
 * Stand-in for the IP-camera P2P SDK's P2PHandler (com.p2p.core, not served by any registry; the
 * real one talks to cameras through the vendor's cloud). The stand-in plays the cameras: it keeps
 * each camera's password, image-reverse setting and recordings in memory and answers with the
 * com.example.smarthome.* broadcasts the app listens for. A camera whose password was never set
 * here accepts any password.
 */
package com.p2p.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jwkj.P2PListener;
import com.jwkj.SettingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class P2PHandler {

    private static final String TAG = "P2PHandler";
    private static final String ACTION_PREFIX = "com.example.smarthome.";
    /** Result codes of the answers: 9999 wrong password, 9997 done. */
    private static final int WRONG_PASSWORD = 9999;
    private static final int DONE = 9997;
    private static final P2PHandler INSTANCE = new P2PHandler();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> imageReverse = new HashMap<>();
    private final Map<String, String[]> bindAlarmIds = new HashMap<>();
    /** The kind each known device reports (5 doorbell); a device not listed reports its contact's type. */
    private final Map<String, Integer> deviceTypes = new HashMap<>();
    /** Each camera's recordings (file names, which start with their start time), oldest first. */
    private final Map<String, List<String>> recordings = new HashMap<>();
    private Context context;

    public static P2PHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void p2pInit(Context context, P2PListener p2pListener, SettingListener settingListener) {
        this.context = context.getApplicationContext();
    }

    /** Turns a typed password into the digits the devices take (own scheme, no security). */
    public String EntryPassword(String password) {
        if (password == null || password.isEmpty()) {
            return "";
        }
        return String.valueOf(password.hashCode() & 0xffffffffL);
    }

    /** Answers RET_SET_DEVICE_PASSWORD result 0, or ACK_RET_SET_DEVICE_PASSWORD 9999 if oldPwd is wrong. */
    public synchronized void setDevicePassword(String id, String oldPwd, String newPwd) {
        if (!passwordOk(id, oldPwd)) {
            send(new Intent(ACTION_PREFIX + "ACK_RET_SET_DEVICE_PASSWORD").putExtra("result", WRONG_PASSWORD));
            return;
        }
        passwords.put(id, newPwd);
        send(new Intent(ACTION_PREFIX + "RET_SET_DEVICE_PASSWORD").putExtra("result", 0));
    }

    /** Answers RET_GET_IMAGE_REVERSE (type 0 off, 1 on), or ACK_RET_GET_NPC_SETTINGS 9999. */
    public synchronized void getNpcSettings(String id, String pwd) {
        if (!passwordOk(id, pwd)) {
            send(new Intent(ACTION_PREFIX + "ACK_RET_GET_NPC_SETTINGS").putExtra("result", WRONG_PASSWORD));
            return;
        }
        Integer type = imageReverse.get(id);
        send(new Intent(ACTION_PREFIX + "RET_GET_IMAGE_REVERSE").putExtra("type", type == null ? 0 : type));
    }

    /** Stores the setting (0 off, 1 on); answers ACK_VRET_SET_IMAGEREVERSE 9997, or 9999. */
    public synchronized void setImageReverse(String id, String pwd, int type) {
        if (!passwordOk(id, pwd)) {
            send(new Intent(ACTION_PREFIX + "ACK_VRET_SET_IMAGEREVERSE").putExtra("result", WRONG_PASSWORD));
            return;
        }
        imageReverse.put(id, type);
        send(new Intent(ACTION_PREFIX + "ACK_VRET_SET_IMAGEREVERSE").putExtra("result", DONE));
    }

    /** Answers P2P_READY, or P2P_REJECT with reason_code 0 when the password is wrong. */
    public synchronized void call(String id, String pwd, boolean isOutCall, int type) {
        if (!passwordOk(id, pwd)) {
            send(new Intent(ACTION_PREFIX + "P2P_REJECT").putExtra("reason_code", 0));
            return;
        }
        send(new Intent(ACTION_PREFIX + "P2P_READY"));
    }

    /** Hangs up; there is no stream to stop. */
    public void reject() {
    }

    /** Answers RET_GET_PLAYBACK_FILES with the camera's recordings that start from start to end, oldest first. */
    public synchronized void getRecordFiles(String id, String pwd, Date start, Date end) {
        if (!passwordOk(id, pwd)) {
            send(new Intent(ACTION_PREFIX + "ACK_RET_GET_PLAYBACK_FILES").putExtra("result", WRONG_PASSWORD));
            return;
        }
        String from = fileName(start.getTime()), to = fileName(end.getTime());
        List<String> files = new ArrayList<>();
        for (String f : recordings(id)) {
            if (f.compareTo(from) >= 0 && f.compareTo(to) <= 0) files.add(f);
        }
        send(new Intent(ACTION_PREFIX + "RET_GET_PLAYBACK_FILES").putExtra("recordList", files.toArray(new String[0])));
    }

    /** The camera's recordings, oldest first: made at its first query, 40, 9 and 2 days and 3 hours before it. */
    public synchronized List<String> recordings(String id) {
        long now = System.currentTimeMillis(), hour = 3600000L;
        return recordings.computeIfAbsent(id, k -> Arrays.asList(fileName(now - 960 * hour),
                fileName(now - 216 * hour), fileName(now - 48 * hour), fileName(now - 3 * hour)));
    }

    private static String fileName(long start) {
        return new SimpleDateFormat("'disc1/'yyyyMMdd_HHmmss'.av'", Locale.US).format(new Date(start));
    }

    /** Answers RET_GET_BIND_ALARM_ID with the ids bound to the camera, or ACK 9999. */
    public synchronized void getBindAlarmId(String id, String pwd) {
        if (!passwordOk(id, pwd)) {
            send(new Intent(ACTION_PREFIX + "ACK_RET_GET_BIND_ALARM_ID").putExtra("result", WRONG_PASSWORD).putExtra("srcID", id));
            return;
        }
        String[] data = bindAlarmIds.get(id);
        send(new Intent(ACTION_PREFIX + "RET_GET_BIND_ALARM_ID").putExtra("data", data == null ? new String[0] : data)
                .putExtra("srcID", id).putExtra("max_count", 5));
    }

    /** Stores the bound ids; answers RET_SET_BIND_ALARM_ID result 0, or ACK 9999. */
    public synchronized void setBindAlarmId(String id, String pwd, int count, String[] data) {
        if (!passwordOk(id, pwd)) {
            send(new Intent(ACTION_PREFIX + "ACK_RET_SET_BIND_ALARM_ID").putExtra("result", WRONG_PASSWORD).putExtra("srcID", id));
            return;
        }
        bindAlarmIds.put(id, java.util.Arrays.copyOf(data, count));
        send(new Intent(ACTION_PREFIX + "RET_SET_BIND_ALARM_ID").putExtra("result", 0).putExtra("srcID", id));
    }

    /** Declares a device of this kind (5: doorbell) as the vendor cloud knows it. */
    public synchronized void putDevice(String id, int type) {
        deviceTypes.put(id, type);
    }

    /** The kind the device reports, or fallback for a device the cloud does not know. */
    public synchronized int deviceType(String id, int fallback) {
        Integer type = deviceTypes.get(id);
        return type == null ? fallback : type;
    }

    private boolean passwordOk(String id, String pwd) {
        String known = passwords.get(id);
        return known == null || known.equals(pwd);
    }

    private void send(Intent intent) {
        Context ctx = context != null ? context : currentApplication();
        if (ctx == null) {
            Log.w(TAG, "no context, answer dropped: " + intent.getAction());
            return;
        }
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    /** The app's Application, for answers asked for before p2pInit. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
