/*
 * Shows devices grouped by room or by device type, chosen by the "mode" argument, in a list whose
 * rows each hold a grid of device cells. Device and room lists arrive as sticky EventBus posts.
 * Once the lists it needs are present, the devices are bucketed into childDatas and a group list,
 * and both are handed to one adapter that keeps the same instances. A tap toggles the cell icon at
 * once, sends the open/close command and starts a 3-second timeout keyed by device id. A StateEven
 * for that device cancels the timeout and redraws the cell; otherwise the timeout restores the
 * reported state.
 */
package com.example.smarthome.lan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.device.adapter.BaseDeviceGridAdapter;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.adapter.TypeDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;
import com.example.smarthome.lan.adapter.LanRoomDeviceListAdapter;
import com.example.smarthome.lan.evens.AllStateEven;
import com.example.smarthome.lan.evens.DeviceListEven;
import com.example.smarthome.lan.evens.RoomListEven;
import com.example.smarthome.lan.evens.StateEven;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanDeviceControlFragment extends Fragment {
    private Context context;
    private List<Device> deviceList;
    private List<Room> roomList;
    private List<DeviceType> typeList;
    /**
     * Groups in display order, one list per mode; the adapter holds these instances, so they are
     * cleared and refilled, never replaced.
     */
    private List<Room> roomGroupList;
    private List<DeviceType> typeGroupList;
    /**
     * Key is the room mc in room mode or the device type string in type mode; the value is that
     * group's devices. The adapter shares this map, so rebuilds clear it in place.
     */
    private Map<String, List<Device>> childDatas;

    private ListView lv_device_list;

    /**
     * Overwritten in onCreate from the arguments bundle; the initializer only holds until then.
     */
    private int mode = MODE_CONTROL_ROOM;
    public static final int MODE_CONTROL_ROOM = 0;
    public static final int MODE_CONTROL_TYPE = 1;

    /**
     * Created on the first build, then reused: later builds only notify it.
     */
    private BaseDeviceListAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Arguments must have been set, as newInstance does. typeList is loaded only in type mode,
        // and initTypeView runs only in that mode.
        mode = getArguments().getInt("mode");
        Log.i("deviceLog", "onCreate mode == " + mode);
        if (mode == MODE_CONTROL_TYPE) {
            typeList = MyApplication.getInstance().getTypeList();
            Log.i("deviceLog", "typeGroupList.size() == " + typeList.size());
        }
        deviceList = new ArrayList<>();
        roomList = new ArrayList<>();
        typeGroupList = new ArrayList<>();
        roomGroupList = new ArrayList<>();
        childDatas = new HashMap<>();

        // Registering delivers any sticky device and room lists right away, often before the view
        // exists; this is why the adapter may be built while lv_device_list is still null.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lv_device_list = (ListView) view.findViewById(R.id.lv_device_list);
        // The adapter may already exist, built by sticky events during onCreate or kept from an
        // earlier view of this fragment, so it is attached here.
        if (mAdapter != null) {
            lv_device_list.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The mode goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static final LanDeviceControlFragment newInstance(int mode) {
        LanDeviceControlFragment f = new LanDeviceControlFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt("mode", mode);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Message id is the device id; fires when a device gave no feedback in time and restores its real state icon
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The map is keyed by the id as a string; if the id is no longer present, d is null
            // and the exception is caught and logged.
            try {
                Log.i("ViewTest", "3秒没有反馈，刷新页面！");
                Device d = MyApplication.getInstance().getDeviceMapById().get(msg.what + "");
                // Clears the device's waiting count and sets the icon back to the reported sta,
                // undoing the optimistic toggle made on tap.
                d.emptyWattingCount();
                d.setIcon_sta(d.getSta());
                updateView(d);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Redraws only the grid cell of this device, and only if it is on screen. Group index i
     * becomes a child index by subtracting the first visible row: with group 5 and first visible
     * row 3, the row is child 2. Inside the group, non-HW_ devices match by mac and port, and HW_
     * devices match by dev_id.
     */
    public void updateView(Device device) {
        switch (mode) {
            case MODE_CONTROL_ROOM:
                for (int i = 0; i < roomGroupList.size(); i++) {
                    if (roomGroupList.get(i).getMc().equals(device.getRoom_mc())) {
                        int visiblePosition = lv_device_list.getFirstVisiblePosition();
                        // A null child means the group row is scrolled off screen; the search
                        // moves on to later groups.
                        if (lv_device_list.getChildAt(i - visiblePosition) == null) {
                            continue;
                        }
                        BaseDeviceListAdapter.GroupViewHolder lv_holder = (BaseDeviceListAdapter.GroupViewHolder) lv_device_list.getChildAt(i - visiblePosition).getTag();
                        List<Device> deviceDatas = childDatas.get(roomGroupList.get(i).getMc());
                        for (int j = 0; j < deviceDatas.size(); j++) {
                            if ((deviceDatas.get(j).getDev_mac().equals(device.getDev_mac()) && deviceDatas.get(j).getDev_port().equals(device.getDev_port()) && !device.getType().contains("HW_"))
                                    || (device.getType().contains("HW_") && deviceDatas.get(j).getDev_id().equals(device.getDev_id()))) {
                                int visible = lv_holder.gv_item_list.getFirstVisiblePosition();
                                // Feedback has arrived, so the pending timeout for this id is
                                // cancelled, even when the cell is off screen. dev_id must parse
                                // as an int.
                                mHandler.removeMessages(Integer.valueOf(device.getDev_id()));
                                if (lv_holder.gv_item_list.getChildAt(j - visible) == null) {
                                    // The cell is outside the grid's visible range, so nothing is
                                    // drawn and the scan goes on.
                                    continue;
                                }
                                BaseDeviceGridAdapter.GridViewHolder gv_holder = (BaseDeviceGridAdapter.GridViewHolder) lv_holder.gv_item_list.getChildAt(j - visible).getTag();
                                Log.i("LanHWLog","device sta == " + device.getSta());
                                DeviceControlUtils.setDeviceIcon(device, gv_holder.iv_icon, gv_holder.iv_data, gv_holder.tv_data, context);
                                // Stops after the first matching cell is drawn.
                                return;
                            }
                        }
                    }
                }
                break;
            // Same search as room mode, except that groups match on device type equality and
            // childDatas is keyed by type.
            case MODE_CONTROL_TYPE:
                for (int i = 0; i < typeGroupList.size(); i++) {
                    DeviceType type = typeGroupList.get(i);
                    if (type.getType().equals(device.getType())) {
                        int visiblePosition = lv_device_list.getFirstVisiblePosition();
                        if (lv_device_list.getChildAt(i - visiblePosition) == null) {
                            continue;
                        }
                        BaseDeviceListAdapter.GroupViewHolder lv_holder = (BaseDeviceListAdapter.GroupViewHolder) lv_device_list.getChildAt(i - visiblePosition).getTag();
                        List<Device> deviceDatas = childDatas.get(type.getType());
                        for (int j = 0; j < deviceDatas.size(); j++) {
                            if ((deviceDatas.get(j).getDev_mac().equals(device.getDev_mac()) && deviceDatas.get(j).getDev_port().equals(device.getDev_port()) && !device.getType().contains("HW_"))
                                    || (device.getType().contains("HW_") && deviceDatas.get(j).getDev_id().equals(device.getDev_id()))) {
                                int visible = lv_holder.gv_item_list.getFirstVisiblePosition();
                                mHandler.removeMessages(Integer.valueOf(device.getDev_id()));
                                if (lv_holder.gv_item_list.getChildAt(j - visible) == null) {
                                    continue;
                                }
                                BaseDeviceGridAdapter.GridViewHolder gv_holder = (BaseDeviceGridAdapter.GridViewHolder) lv_holder.gv_item_list.getChildAt(j - visible).getTag();
                                DeviceControlUtils.setDeviceIcon(device, gv_holder.iv_icon, gv_holder.iv_data, gv_holder.tv_data, context);
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Sticky MAIN: this runs on the main thread and also receives the last list posted before
     * registration. Room mode waits until rooms have arrived too, so whichever of the two lists
     * comes second triggers the build.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void DeviceListUpdate(DeviceListEven even) {
        Log.i("deviceLog", "Device.size() == " + even.getDeviceList().size());
        // Copies into the fragment's own list, so the event's list is never edited here.
        deviceList.clear();
        deviceList.addAll(even.getDeviceList());
        if (mode == MODE_CONTROL_ROOM) {
            if (roomList.size() > 0) {
                initRoomView();
            }
        } else {
            // Type mode builds at once, because its group list came from MyApplication in
            // onCreate.
            initTypeView();
        }
    }

    /**
     * Room counterpart of DeviceListUpdate. In type mode rooms are stored but never used.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void RoomListUpdate(RoomListEven even) {
        Log.i("deviceLog", "Room.size() == " + even.getRoomList().size());
        roomList.clear();
        roomList.addAll(even.getRoomList());
        if (mode == MODE_CONTROL_ROOM) {
            if (deviceList.size() > 0) {
                initRoomView();
            }
        }
    }

    /**
     * Redraws every cell through the adapter; it needs the adapter to have been built by an
     * earlier list event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AllStaUpdate(AllStateEven even) {
        Log.i("StaLog", "all");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One device's new state; updateView also cancels that device's tap timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StaUpdate(StateEven even) {
        Log.i("DeviceStaLog", even.getDevice().toString());
        updateView(even.getDevice());
    }

    /**
     * Buckets devices by room mc, keeps only rooms that have devices, in roomList order, and sorts
     * each bucket. Devices whose room is not in roomList are kept in childDatas but never shown.
     * The lists are rebuilt on the main thread, where the adapter reads them; the list view gets
     * the adapter once it exists.
     */
    public void initRoomView() {
        childDatas.clear();
        roomGroupList.clear();
        // Example: devices A in "Kitchen", B in "Hall" and C in "Kitchen" give {"Kitchen":[A,C],
        // "Hall":[B]}, in deviceList order.
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            if (!childDatas.containsKey(d.getRoom_mc())) {
                List<Device> list = new ArrayList<>();
                list.add(d);
                childDatas.put(d.getRoom_mc(), list);
            } else {
                childDatas.get(d.getRoom_mc()).add(d);
            }
        }
        for (int i = 0; i < roomList.size(); i++) {
            Room r = roomList.get(i);
            if (childDatas.containsKey(r.getMc())) {
                roomGroupList.add(r);
                // Each bucket is sorted in Device's natural order, so Device must be Comparable.
                Collections.sort(childDatas.get(r.getMc()));
            }
        }

        // Subscribers already run on the main thread, and there runOnUiThread runs the block at
        // once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built only once; later rebuilds notify it, because it reads the same group list
                // and map that were just refilled.
                if (mAdapter == null) {
                    mAdapter = new LanRoomDeviceListAdapter(context, roomGroupList, childDatas, mode);

                    if (lv_device_list != null) {
                        lv_device_list.setAdapter(mAdapter);
                    }

                    // Optimistic control: flip the icon state, send the command, redraw the cell,
                    // then replace any earlier timeout for this id with a new 3000 ms message
                    // whose what is the numeric id.
                    mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
                        @Override
                        public void onClick(Device d) {
                            d.changeIcon_sta();
                            DeviceControlUtils.openOrClose(d);
                            Log.i("DeviceStaLog", d.toString());
                            updateView(d);
                            // msg.what is an int, so dev_id must be a numeric string that fits in
                            // an int.
                            int id = Integer.valueOf(d.getDev_id());
                            mHandler.removeMessages(id);
                            Message msg = new Message();
                            msg.what = id; mHandler.sendMessageDelayed(msg, 3000);
                        }

                        @Override
                        public void onLongClick(Device device) {
                            DeviceControlUtils.openSettingView(device, context);
                        }
                    });
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Same build as initRoomView, keyed by device type. Groups follow typeList order, and types
     * with no devices are left out.
     */
    public void initTypeView() {
        childDatas.clear();
        typeGroupList.clear();
        for (int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            if (!childDatas.containsKey(d.getType())) {
                List<Device> list = new ArrayList<>();
                list.add(d);
                childDatas.put(d.getType(), list);
            } else {
                childDatas.get(d.getType()).add(d);
            }
        }
        for (int i = 0; i < typeList.size(); i++) {
            DeviceType t = typeList.get(i);
            if (childDatas.containsKey(t.getType())) {
                typeGroupList.add(t);
                Collections.sort(childDatas.get(t.getType()));
            }
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    mAdapter = new TypeDeviceListAdapter(context, typeGroupList, childDatas, mode);

                    if (lv_device_list != null) {
                        lv_device_list.setAdapter(mAdapter);
                    }

                    mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
                        @Override
                        public void onClick(Device d) {
                            d.changeIcon_sta();
                            DeviceControlUtils.openOrClose(d);
                            updateView(d);
                            int id = Integer.valueOf(d.getDev_id());
                            mHandler.removeMessages(id);
                            Message msg = new Message();
                            msg.what = id; mHandler.sendMessageDelayed(msg, 3000);
                        }

                        @Override
                        public void onLongClick(Device device) {
                            DeviceControlUtils.openSettingView(device, context);
                        }
                    });
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
