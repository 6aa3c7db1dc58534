/*
 * Lists rooms as groups, each showing the room name and a grid of that room's devices. The devices
 * are looked up in childDatas by room id and drawn by BindGridAdapter with the bind list mxList.
 * The all-open and all-close buttons are hidden here. Taps and long presses on a grid cell pass
 * the Device at that cell's position to itemClickListener.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.device.entity.BindMX;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;

import java.util.List;
import java.util.Map;

public class RoomDeviceBindAdapter extends BaseDeviceListAdapter {
    private List<Room> roomGroupDatas;
    private List<BindMX> mxList;

    public RoomDeviceBindAdapter(Context context, List<Room> groupDatas, Map<String, List<Device>> childDatas, List<BindMX> mxList) {
        this.context = context;
        this.roomGroupDatas = groupDatas;
        this.childDatas = childDatas;
        this.mxList = mxList;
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
        // Ids are row positions, so an id names a room only until the room list changes.
        return position;
    }


    @Override
    public void getView(int position, GroupViewHolder holder) {
        Room room = roomGroupDatas.get(position);
        holder.tv_name.setText(room.getMc());

        List<Device> deviceList;

        deviceList = childDatas.get(room.getRoom_id());
        // A new grid adapter is built on every bind. This one passes 0 where the type-grouped
        // counterpart passes 1.
        BindGridAdapter adapter = new BindGridAdapter(context, deviceList, 0, mxList);
        holder.gv_item_list.setAdapter(adapter);
        holder.iv_all_open.setVisibility(View.GONE);
        holder.iv_all_close.setVisibility(View.GONE);


        // Final copy for the anonymous listeners. The grid adapter was given this same list, so a
        // cell position picks the device drawn in that cell.
        final List<Device> finalDeviceList = deviceList;
        holder.gv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    Device device = finalDeviceList.get(position);
                    itemClickListener.onClick(device);
                }
            }
        });

        holder.gv_item_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    Device device = finalDeviceList.get(position);
                    itemClickListener.onLongClick(device);
                }
                // Returning true consumes the long press, so AdapterView does not also deliver a
                // normal click for it.
                return true;
            }
        });
    }
}
