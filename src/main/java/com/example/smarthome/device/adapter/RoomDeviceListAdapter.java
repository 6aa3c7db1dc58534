/*
 * Lists rooms as groups, each with a grid of that room's devices. The devices are looked up in
 * childDatas by room id and shown by a DeviceGridAdapter in the stored mode. Each group's all-open
 * and all-close buttons call DeviceControlUtils.allOpenOrClose for that room's device list. Grid
 * taps and long presses pass the tapped Device to itemClickListener.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;
import java.util.Map;

public class RoomDeviceListAdapter extends BaseDeviceListAdapter {
    private List<Room> roomGroupDatas;

    public RoomDeviceListAdapter(Context context, List<Room> groupDatas,Map<String, List<Device>> childDatas, int mode) {
        this.context = context;
        this.roomGroupDatas = groupDatas;
        this.childDatas = childDatas;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return roomGroupDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return roomGroupDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void getView(int position, GroupViewHolder holder) {
        Room room = roomGroupDatas.get(position);
        holder.tv_name.setText(room.getMc());

        final List<Device> deviceList;

        // A room with no entry in childDatas yields null here, and that null is what the grid
        // adapter and the listeners below receive.
        deviceList = childDatas.get(room.getRoom_id());
        // Kept on the holder so this row's grid adapter can be reached through it after binding.
        holder.gridAdapter = new DeviceGridAdapter(context, deviceList, mode);
        holder.gv_item_list.setAdapter(holder.gridAdapter);

        holder.iv_all_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the whole list captured at bind time: true opens every device and false
                // closes them.
                DeviceControlUtils.allOpenOrClose(deviceList, true);
            }
        });

        holder.iv_all_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceControlUtils.allOpenOrClose(deviceList, false);
            }
        });

        holder.gv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    Device device = deviceList.get(position);
                    itemClickListener.onClick(device);
                }
            }
        });

        holder.gv_item_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    Device device = deviceList.get(position);
                    itemClickListener.onLongClick(device);
                }
                // Consumes the long press so no ordinary item click follows it.
                return true;
            }
        });
    }
}
