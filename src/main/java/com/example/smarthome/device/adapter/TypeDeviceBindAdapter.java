/*
 * Lists device types as groups, each showing the type name and a grid of devices. The devices are
 * keyed in childDatas by type code and drawn by BindGridAdapter with the bind list mxList. The
 * all-open and all-close buttons are hidden. Grid taps and long presses pass the Device at the
 * tapped position to itemClickListener.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.device.entity.BindMX;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.DeviceType;

import java.util.List;
import java.util.Map;

public class TypeDeviceBindAdapter extends BaseDeviceListAdapter {
    private List<DeviceType> typeGroupDatas;
    private List<BindMX> mxList;

    public TypeDeviceBindAdapter(Context context, List<DeviceType> groupDatas, Map<String, List<Device>> childDatas, List<BindMX> mxList) {
        this.context = context;
        this.typeGroupDatas = groupDatas;
        this.childDatas = childDatas;
        this.mxList = mxList;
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
        // Positions double as ids, so an id names a row only until the type list changes.
        return position;
    }


    @Override
    public void getView(int position, GroupViewHolder holder) {
        DeviceType type = typeGroupDatas.get(position);
        holder.tv_name.setText(type.getMc());

        List<Device> deviceList;

        deviceList = childDatas.get(type.getType());
        // A new grid adapter is made on every bind. This one passes 1 where the room-grouped
        // counterpart passes 0.
        BindGridAdapter adapter = new BindGridAdapter(context, deviceList,1, mxList);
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
                // Consumes the long press so AdapterView does not also fire the item click.
                return true;
            }
        });
    }
}
