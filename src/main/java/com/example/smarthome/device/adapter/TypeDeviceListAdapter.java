/*
 * Lists device types as groups, each with a grid of that type's devices. The devices are keyed in
 * childDatas by type code and drawn by a DeviceGridAdapter in the stored mode. Each group's
 * all-open and all-close buttons run DeviceControlUtils.allOpenOrClose over that type's devices.
 * Grid taps and long presses pass the tapped Device to itemClickListener.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;
import java.util.Map;

public class TypeDeviceListAdapter extends BaseDeviceListAdapter {
    private List<DeviceType> typeGroupDatas;

    public TypeDeviceListAdapter(Context context, List<DeviceType> groupDatas, Map<String, List<Device>> childDatas, int mode) {
        this.context = context;
        this.typeGroupDatas = groupDatas;
        this.childDatas = childDatas;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return typeGroupDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return typeGroupDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void getView(int position, GroupViewHolder holder) {
        DeviceType type = typeGroupDatas.get(position);
        holder.tv_name.setText(type.getMc());

        List<Device> deviceList;

        // A type code missing from childDatas gives null, which the grid adapter and the listeners
        // then receive.
        deviceList = childDatas.get(type.getType());
        // Unlike the room list, this new grid adapter is not kept on the holder.
        DeviceGridAdapter adapter = new DeviceGridAdapter(context, deviceList, mode);
        holder.gv_item_list.setAdapter(adapter);

        final List<Device> finalDeviceList = deviceList;

        holder.iv_all_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true opens and false closes every device in the list captured at this bind.
                DeviceControlUtils.allOpenOrClose(finalDeviceList, true);
            }
        });

        holder.iv_all_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceControlUtils.allOpenOrClose(finalDeviceList, false);
            }
        });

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
                // Consumes the long press so no item click follows it.
                return true;
            }
        });
    }

}
