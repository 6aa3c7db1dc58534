/*
 * Shows the user's devices grouped by room or by type, in one of five modes that come from the
 * "mode" argument set by newInstance. In the control modes a tap passes the device to
 * DeviceControlUtils.openOrClose, redraws its cell and starts a three-second timeout in mHandler.
 * If no update clears that timeout, the handler restores the icon from the reported state. In the
 * add modes a tap adds the device to the quick-control list instead. Updates that arrive while the
 * page is hidden only set flags, and refresh() applies them when setUserVisibleHint reports the
 * page visible.
 */
package com.example.smarthome.device.fragment;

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
import android.widget.Toast;

import com.example.smarthome.MyApplication;
import com.example.smarthome.R;
import com.example.smarthome.app.utils.SocketOperations;
import com.example.smarthome.device.adapter.BaseDeviceGridAdapter;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.adapter.RoomDeviceListAdapter;
import com.example.smarthome.device.adapter.TypeDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//控制模块的列表
public class DeviceControlFragment extends Fragment{
    public static final int MODE_CONTROL_ROOM = 0;  //房间
    public static final int MODE_CONTROL_TYPE = 1;  //类型
    public static final int MODE_CONTROL_QUICK = 2; //快捷控制
    public static final int MODE_ADD_ROOM = 3;      //添加设备到快捷控制-房间
    public static final int MODE_ADD_TYPE = 4;      //添加设备到快捷控制-类型

    private int mode = MODE_CONTROL_ROOM;   //controlFragment的工作模式，默认是房间
    private Context context;
    private ListView lv_device_list;

    private BaseDeviceListAdapter mAdapter;

    private List<DeviceType> typeGroupList;     //设备类型显示列表
    /**
     * Keys are room ids in the room modes and type strings in the type modes; each value holds the
     * devices of one group, in the same order the group list uses.
     */
    private Map<String, List<Device>> childDatas;   //房间或类型映射的设备列表

    private List<Room> roomGroupList;   //房间显示列表

    /**
     * newList marks a pending regroup and staChange a pending redraw. Both are set only while
     * isVisible is false and are consumed by refresh().
     */
    private boolean isVisible = false;
    private boolean newList = false;
    private boolean staChange = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        mode = getArguments().getInt("mode");

        typeGroupList = new ArrayList<>();
        roomGroupList = new ArrayList<>();

        childDatas = new HashMap<>();
        initData();

        //设置adapter
        if(mode == MODE_CONTROL_ROOM || mode == MODE_ADD_ROOM) {
            mAdapter = new RoomDeviceListAdapter(context, roomGroupList, childDatas, mode);
        }else{
            mAdapter = new TypeDeviceListAdapter(context, typeGroupList, childDatas, mode);
        }
        mAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
            @Override
            public void onClick(Device d) {
                if(mode == MODE_ADD_ROOM|| mode == MODE_ADD_TYPE) {
                    //把设备加入到快捷控制中
                    if (!MyApplication.getInstance().getQucikMap().containsKey(d.getDev_id())) {
                        List<Device> quickList = MyApplication.getInstance().getQuickList();
                        // Caps the quick list at nine: with 8 entries the device is added, making
                        // 9; with 9 the toast is shown and nothing changes.
                        if (quickList.size() < 9) {
                            quickList.add(d);
                            // The whole list is passed, not just the new device, and the host
                            // activity is then closed.
                            SocketOperations.setUserKey(quickList);
                            getActivity().finish();
                        } else {
                            Toast.makeText(context, R.string.nine_most, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.already_exist, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    //开关设备
                    //更新界面
                    d.changeIcon_sta();
                    DeviceControlUtils.openOrClose(d);
                    updateView(d);
                    //3秒钟无反馈，重新更新界面
                    int id = Integer.valueOf(d.getDev_id());
                    // Removing before posting keeps one pending timeout per device, so repeated
                    // taps restart the three-second window. Posting after updateView matters
                    // because updateView can itself remove this device's messages.
                    mHandler.removeMessages(id);
                    Message msg = new Message();
                    msg.what = id;
                    mHandler.sendMessageDelayed(msg, 3000);
                }
            }

            @Override
            public void onLongClick(Device device) {
                DeviceControlUtils.openSettingView(device, context);
            }

        });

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
        // mAdapter already exists here because onCreate runs before onViewCreated.
        lv_device_list.setAdapter(mAdapter);
    }

    /**
     * MODE_CONTROL_QUICK matches neither case, so in that mode the group lists and childDatas stay
     * empty.
     */
    private void initData(){
        switch (mode){
            case MODE_CONTROL_ROOM: case MODE_ADD_ROOM:
                initRoomAdapter();
                break;
            case MODE_CONTROL_TYPE: case MODE_ADD_TYPE:
                initTypeAdapter();
                break;
        }
    }

    /**
     * The map and list are cleared and refilled in place rather than reassigned; these same
     * objects were passed to the adapter constructor in onCreate.
     */
    private void initRoomAdapter(){
        //删除多余的设备键值
        childDatas.clear();

        List<Device> deviceList = MyApplication.getInstance().getDeviceList();
        Map<String ,Device> quickMap = MyApplication.getInstance().getQucikMap();

        roomGroupList.clear();

        List<Room> roomList = MyApplication.getInstance().getRoomList();
        for(int i = 0; i < deviceList.size(); i++){
            Device d = deviceList.get(i);
            // In add mode, devices already in quick control are left out, so they cannot be
            // offered twice.
            if(mode == MODE_ADD_ROOM && quickMap.containsKey(d.getDev_id())){
                continue;
            }
            // Groups devices by room id. For example, A in r1, B in r2 and C in r1 give {r1: [A,
            // C], r2: [B]}.
            if(!childDatas.containsKey(d.getRoom_id())){
                List<Device> list = new ArrayList<>();
                list.add(d);
                childDatas.put(d.getRoom_id(), list);
            }else{
                childDatas.get(d.getRoom_id()).add(d);
            }
        }

        // Only rooms that hold at least one device become groups. Devices whose room id is not in
        // roomList stay in childDatas but are never shown.
        for(int i = 0; i < roomList.size(); i++){
            Room r = roomList.get(i);
            if(childDatas.containsKey(r.getRoom_id())) {
                roomGroupList.add(r);
                Collections.sort(childDatas.get(r.getRoom_id()));
            }
        }
        // Both the per-room device lists and the rooms rely on their element classes being
        // Comparable for Collections.sort.
        Collections.sort(roomGroupList);
    }

    private void initTypeAdapter(){
        //删除多余的设备键值
        childDatas.clear();

        List<Device> deviceList = MyApplication.getInstance().getDeviceList();
        Map<String ,Device> quickMap = MyApplication.getInstance().getQucikMap();

        typeGroupList.clear();

        List<DeviceType> typeList = MyApplication.getInstance().getTypeList();
        for(int i = 0; i < deviceList.size(); i++) {
            Device d = deviceList.get(i);
            if(mode == MODE_ADD_TYPE && quickMap.containsKey(d.getDev_id())){
                continue;
            }
            if(!childDatas.containsKey(d.getType())){
                List<Device> list = new ArrayList<>();
                list.add(d);
                childDatas.put(d.getType(), list);
            }else {
                childDatas.get(d.getType()).add(d);
            }
        }

        // Unlike rooms, type groups are not sorted afterwards; they keep the order of typeList.
        for(int i = 0; i < typeList.size(); i++){
            DeviceType t = typeList.get(i);
            if(childDatas.containsKey(t.getType())) {
                typeGroupList.add(t);
                Collections.sort(childDatas.get(t.getType()));
            }
        }
    }

    public final static DeviceControlFragment newInstance(int mode){
        DeviceControlFragment f = new DeviceControlFragment();
        Bundle bdl = new Bundle(1);
        bdl.putInt("mode", mode);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A full regroup from the application's lists, followed by a redraw; while hidden it is
     * deferred until refresh().
     */
    public void updateList(){
        if(!isVisible){
            newList = true;
        }else {
            Log.i("FreshLog", "notifyDataSetChanged");
            newList = false;
            initData();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the current groups without regrouping, so device membership changes are not picked
     * up here.
     */
    public void notifyDataSetChanged(){
        if(!isVisible){
            staChange = true;
        }else {
            Log.i("FreshLog", "notifyDataSetChanged");
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws only the single grid cell showing this device, when both its group row and its cell
     * are on screen; off-screen cells are left for the adapter to bind later.
     */
    public void updateView(Device device){
        if(!isVisible) {
            staChange = true;
        }else {
            switch (mode) {
                case MODE_CONTROL_ROOM:
                    for (int i = 0; i < roomGroupList.size(); i++) {
                        if (roomGroupList.get(i).getRoom_id().equals(device.getRoom_id())) {
                            // Child views are indexed from the first visible row. With group index
                            // 5 and first visible position 3, the row is child 2. A group scrolled
                            // off screen yields an out-of-range index, for which getChildAt
                            // returns null, and the row is skipped.
                            int visiblePosition = lv_device_list.getFirstVisiblePosition();
                            if(lv_device_list.getChildAt(i - visiblePosition) != null) {
                                BaseDeviceListAdapter.GroupViewHolder lv_holder = (BaseDeviceListAdapter.GroupViewHolder) lv_device_list.getChildAt(i - visiblePosition).getTag();
                                List<Device> deviceDatas = childDatas.get(roomGroupList.get(i).getRoom_id());
                                for (int j = 0; j < deviceDatas.size(); j++) {
                                    // Devices whose incoming type contains "HW_" are matched by
                                    // dev_id; all others are matched by MAC address plus port.
                                    if ((deviceDatas.get(j).getDev_mac().equals(device.getDev_mac()) && deviceDatas.get(j).getDev_port().equals(device.getDev_port()) && !device.getType().contains("HW_"))
                                            || (device.getType().contains("HW_") && deviceDatas.get(j).getDev_id().equals(device.getDev_id()))) {
                                        int visible = lv_holder.gv_item_list.getFirstVisiblePosition();
                                        if(lv_holder.gv_item_list.getChildAt(j - visible) != null) {
                                            BaseDeviceGridAdapter.GridViewHolder gv_holder = (BaseDeviceGridAdapter.GridViewHolder) lv_holder.gv_item_list.getChildAt(j - visible).getTag();
                                            DeviceControlUtils.setDeviceIcon(device, gv_holder.iv_icon, gv_holder.iv_data, gv_holder.tv_data, context);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MODE_CONTROL_TYPE:
                    for (int i = 0; i < typeGroupList.size(); i++) {
                        DeviceType type = typeGroupList.get(i);
                        if (type.getType().equals(device.getType())) {
                            int visiblePosition = lv_device_list.getFirstVisiblePosition();
                            if(lv_device_list.getChildAt(i - visiblePosition) != null) {
                                BaseDeviceListAdapter.GroupViewHolder lv_holder = (BaseDeviceListAdapter.GroupViewHolder) lv_device_list.getChildAt(i - visiblePosition).getTag();
                                List<Device> deviceDatas = childDatas.get(type.getType());
                                for (int j = 0; j < deviceDatas.size(); j++) {
                                    if ((deviceDatas.get(j).getDev_mac().equals(device.getDev_mac()) && deviceDatas.get(j).getDev_port().equals(device.getDev_port()) && !device.getType().contains("HW_"))
                                            || (device.getType().contains("HW_") && deviceDatas.get(j).getDev_id().equals(device.getDev_id()))) {
                                        int visible = lv_holder.gv_item_list.getFirstVisiblePosition();
                                        if(lv_holder.gv_item_list.getChildAt(j - visible) != null) {
                                            BaseDeviceGridAdapter.GridViewHolder gv_holder = (BaseDeviceGridAdapter.GridViewHolder) lv_holder.gv_item_list.getChildAt(j - visible).getTag();
                                            DeviceControlUtils.setDeviceIcon(device, gv_holder.iv_icon, gv_holder.iv_data, gv_holder.tv_data, context);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

            // Reached only when no on-screen cell was redrawn, because a successful redraw returns
            // early, or when the mode is an add mode. It drops any pending timeout for this
            // device.
            mHandler.removeMessages(Integer.valueOf(device.getDev_id()).intValue());
        }
    }

    /**
     * A pending regroup takes priority, because updateList also redraws. A pending redraw alone
     * just notifies the adapter.
     */
    public void refresh(){
        if(newList){
            updateList();
        }else if(staChange && mAdapter != null){
            mAdapter.notifyDataSetChanged();
            staChange = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the transition to visible triggers refresh; becoming hidden just starts the
        // deferral of later updates.
        if(getUserVisibleHint()){
            isVisible = true;
            refresh();
            Log.i("FragmentLog", "可见");
        }else{
            isVisible = false;
            Log.i("FragmentLog", "不可见");
        }
    }

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment. Messages are keyed by numeric device id.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            try {
                Log.i("ViewTest", "3秒没有反馈，刷新页面！");
                // Converts the message key back to the string id used by the device map; an
                // unknown id gives null, and the resulting exception is caught below.
                Device d = MyApplication.getInstance().getDeviceMapById().get(msg.what + "");
                d.emptyWattingCount();
                // Reverts the icon to the last reported state, undoing the change made when the
                // device was tapped.
                d.setIcon_sta(d.getSta());
                updateView(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
