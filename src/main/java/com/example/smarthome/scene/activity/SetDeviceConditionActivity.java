/*
 * Builds a room-grouped list of devices that can serve as scene conditions and lets the user
 * attach an on/off state, or a lock condition, to each one. initList splits the incoming JSON into
 * device and time conditions. initData groups eligible devices by room and creates the adapter
 * over the same deviceConditions list, so adding or editing an entry and then calling
 * notifyDataSetChanged is enough to show it. Tapping a device either reopens its existing
 * condition or creates a new one, within a limit of six conditions in total. The OK button writes
 * both lists back out as JSON.
 */
package com.example.smarthome.scene.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.smarthome.BaseActivity;
import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.ConstantUtils;
import com.example.smarthome.app.utils.JsonUtils;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.scene.adapter.SetConditionAdapter;
import com.example.smarthome.scene.entity.Condition;
import com.example.smarthome.scene.layout.LockConditionDialog;
import com.example.smarthome.scene.layout.SingleStaDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick device conditions for a scene. It takes the current conditions as JSON in
 * "condition" and returns the changed list as JSON in "condition", with the "position" it was given.
 */
public class SetDeviceConditionActivity extends BaseActivity {
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";
    /**
     * Set to this activity in onCreate and used for the dialogs and the adapter.
     */
    private Context context;
    private ImageView btn_ok, btn_back;
    private ListView lv_device_list;
    private SetConditionAdapter mAdapter;
    private List<Room> roomGroupList;
    /**
     * Eligible devices keyed by room_id; roomGroupList holds only the rooms that have an entry
     * here.
     */
    private Map<String, List<Device>> childDatas;
    private String condition;
    /**
     * Only device conditions are handed to the adapter. Time conditions count toward the limit and
     * are written back unchanged in the result.
     */
    private List<Condition> deviceConditions, timeConditions;

    /**
     * Template for one condition object; makecon fills each placeholder from a Condition.
     */
    private String con = "{\"type\":\"[type]\",\"mac\":\"[mac]\",\"port\":\"[port]\",\"sta\":\"[sta]\",\"dev_mc\":\"[dev_mc]\",\"note\":\"[note]\",\"pic\":\"[pic]\",\"dev_type\":\"[dev_type]\"}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_device);
        context = this;

        btn_ok = findViewById(R.id.btn_ok);
        btn_back = findViewById(R.id.btn_back);
        lv_device_list = (ListView) findViewById(R.id.lv_device_list);
        btn_ok.setOnClickListener(listener);
        btn_back.setOnClickListener(listener);

        condition = getIntent().getStringExtra("condition");
        deviceConditions = new ArrayList<>();
        timeConditions = new ArrayList<>();

        // initData creates mAdapter, so it must run before setAdapter and setMyItemClickListener
        // use it.
        initList(condition);
        initData();

        lv_device_list.setAdapter(mAdapter);

        mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
            @Override
            public void onClick(Device device) {
                // A device already in the list is matched by mac and port. Its condition is edited
                // in place and the method returns, so the six-condition limit below applies only
                // to new conditions.
                for (int i = 0; i < deviceConditions.size(); i++) {
                    final Condition curDevice = deviceConditions.get(i);
                    if (device.getDev_mac().equals(curDevice.getMac()) && device.getDev_port().equals(curDevice.getPort())) {
                        // Locks get their own dialog, which reports whether the condition is new:
                        // a new one is appended, otherwise the list is only redrawn.
                        if (device.getType().equals("LOCK")) {
                            LockConditionDialog lockConditionDialog = new LockConditionDialog(context, curDevice);
                            lockConditionDialog.setLockConditionListener(new LockConditionDialog.LockConditionListener() {
                                @Override
                                public void condition(Condition condition, boolean isNew) {
                                    if (isNew) {
                                        addCondition(condition);
                                    }
                                    else {
                                        updataCondition();
                                    }
                                }
                            });
                            lockConditionDialog.show();
                        }
                        else {
                            // Other devices get a two-button dialog seeded with the current sta;
                            // open stores "01" and close stores "00", each with the matching text
                            // as the note.
                            new SingleStaDialog.Builder(context, curDevice.getSta()).setTitle(R.string.judging_condition)
                                    .setPositiveButton(R.string.work_when_device_open, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            curDevice.setSta("01");
                                            curDevice.setNote(getString(R.string.work_when_device_open));
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }).setNegativeButton(R.string.work_when_device_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    curDevice.setSta("00");
                                    curDevice.setNote(getString(R.string.work_when_device_close));
                                    mAdapter.notifyDataSetChanged();
                                }
                            }).create().show();
                        }
                        return;
                    }
                }
                // Time conditions count too: with 4 device and 2 time conditions the limit is
                // reached, and no new device can be added.
                if (deviceConditions.size() + timeConditions.size() >= 6) {
                    toast(R.string.six_condition_most);
                    return;
                }
                // sta and note start empty and are set by the dialog. For non-lock devices the
                // condition joins deviceConditions only when a button is pressed, so dismissing
                // the dialog adds nothing.
                final Condition condition = new Condition("dev", device.getDev_mac(), device.getDev_port(), "",
                        device.getDev_mc(), "", device.getPic(), device.getType());
                if (device.getType().equals("LOCK")) {
                    LockConditionDialog lockConditionDialog = new LockConditionDialog(context, condition);
                    lockConditionDialog.setLockConditionListener(new LockConditionDialog.LockConditionListener() {
                        @Override
                        public void condition(Condition condition, boolean isNew) {
                            if (isNew) {
                                addCondition(condition);
                            }
                            else {
                                updataCondition();
                            }
                        }
                    });
                    lockConditionDialog.show();
                }
                else {
                    new SingleStaDialog.Builder(context, "").setTitle(R.string.judging_condition)
                            .setPositiveButton(R.string.work_when_device_open, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    condition.setSta("01");
                                    condition.setNote(getString(R.string.work_when_device_open));
                                    deviceConditions.add(condition);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(R.string.work_when_device_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            condition.setSta("00");
                            condition.setNote(getString(R.string.work_when_device_close));
                            deviceConditions.add(condition);
                            mAdapter.notifyDataSetChanged();
                        }
                    }).create().show();
                }
            }

            @Override
            public void onLongClick(Device device) {

            }
        });
    }

    /**
     * Builds room groups from the device list, leaving out any type caught by the filter below,
     * then adds every entry of the lock list. LOCK is filtered out of the first pass, so locks
     * come only from getLockList.
     */
    private void initData() {
        childDatas = new HashMap<>();
        List<Device> deviceList = MyApplication.getInstance().getAllDeviceList();
        List<Device> lockList = MyApplication.getInstance().getLockList();
        roomGroupList = new ArrayList<>();
        List<Room> roomList = MyApplication.getInstance().getRoomList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            // skip device types that cannot serve as a condition
            if (!d.getType().contains("HW_") && !d.getType().equals("RF") && !d.getType().contains("AQ_") && !d.getType().equals("HW")
                    && !d.getType().contains("AF_YK_") && !d.getType().equals("MUSIC") && !d.getType().contains("ROBOT")
                    && !d.getType().equals("CGW") && !d.getType().contains("CJQ_") && !d.getType().equals("ZT_NH") && !d.getType().equals("USER_FAU1")
                    && !d.getType().equals("LOCK")) {
                // The first device of a room creates that room's list; later devices are appended
                // to it.
                if (!childDatas.containsKey(d.getRoom_id())) {
                    List<Device> list = new ArrayList<>();
                    list.add(d);
                    childDatas.put(d.getRoom_id(), list);
                } else {
                    childDatas.get(d.getRoom_id()).add(d);
                }
            }
        }
        for (int i = 0; i < lockList.size(); i++) {
            Device d = lockList.get(i);
            if (!childDatas.containsKey(d.getRoom_id())) {
                List<Device> list = new ArrayList<>();
                list.add(d);
                childDatas.put(d.getRoom_id(), list);
            } else {
                childDatas.get(d.getRoom_id()).add(d);
            }
        }
        // Rooms keep roomList order and are added only if they have at least one device; a device
        // whose room_id matches no room stays in childDatas but gets no group.
        for (int i = 0; i < roomList.size(); i++) {
            Room r = roomList.get(i);
            if (childDatas.containsKey(r.getRoom_id())) {
                roomGroupList.add(r);
                // Each room's devices are sorted by Device's natural ordering.
                Collections.sort(childDatas.get(r.getRoom_id()));
            }
        }
        Collections.sort(roomList);
        // The adapter receives the same deviceConditions list, so changes made here reach it after
        // notifyDataSetChanged.
        mAdapter = new SetConditionAdapter(context, roomGroupList, childDatas, deviceConditions);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // Leaves without calling setResult, so the caller receives RESULT_CANCELED.
                    finish();
                    break;

                case R.id.btn_ok:
                    Intent intent = new Intent();
                    // Returns result code 1 with the rebuilt JSON, and echoes the incoming
                    // position, or 0 if none was given.
                    intent.putExtra("condition", getConditionResult());
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    setResult(1, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Entries whose type is "time" go to timeConditions and all others go to deviceConditions,
     * keeping input order within each list.
     */
    private void initList(String condition) {
        List<Map<String, Object>> list = JsonUtils.jsonStringToList(condition, ConstantUtils.ENTITY_KEYWORD.CONDITION_LIST_KEYWORD, null);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("type").equals("time")) {
                timeConditions.add(new Condition(list.get(i)));
            }
            else {
                deviceConditions.add(new Condition(list.get(i)));
            }
        }
    }

    /**
     * Writes device conditions first and time conditions second, each followed by a comma, then
     * drops the last comma. One device and one time condition give "[{dev...},{time...}]", and
     * none give "[]".
     */
    public String getConditionResult() {
        String result = "[";
        for (int i = 0; i < deviceConditions.size(); i++) {
            result += makecon(deviceConditions.get(i));
            result += ",";
        }
        for (int i = 0; i < timeConditions.size(); i++) {
            result += makecon(timeConditions.get(i));
            result += ",";
        }
        // Without this check an empty result would lose its opening bracket to the substring.
        if (deviceConditions.size() + timeConditions.size() > 0) {
            result = result.substring(0, result.length() - 1);
        }
        result += "]";
        return result;
    }

    /**
     * Only dev_mc passes through SocketOperations.escapeJson; the other fields are inserted
     * unchanged.
     */
    public String makecon(Condition c) {
        String str = con;
        str = str.replace("[type]", c.getType());
        str = str.replace("[mac]", c.getMac());
        str = str.replace("[port]", c.getPort());
        str = str.replace("[sta]", c.getSta());
        str = str.replace("[dev_mc]", SocketOperations.escapeJson(c.getDev_mc()));
        str = str.replace("[pic]", c.getPic());
        str = str.replace("[note]", c.getNote());
        str = str.replace("[dev_type]", c.getDev_type());
        return str;
    }

    /**
     * Called for a new lock condition; appends it to the list the adapter shares and redraws.
     */
    public void addCondition(Condition condition) {
        deviceConditions.add(condition);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the lock dialog changed an existing condition in place, so a redraw is all that
     * is needed.
     */
    public void updataCondition() {
        mAdapter.notifyDataSetChanged();
    }
}
