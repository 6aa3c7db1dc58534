/*
 * Shows a grid of devices whose cell look depends on mode. Modes 3 and 4 draw a scene icon; other
 * modes draw a device icon with its data views. Mode 1 also shows the room, and mode 2 can show
 * delete marks, which setEditing turns on or off before redrawing.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.View;

import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;

public class DeviceGridAdapter extends BaseDeviceGridAdapter{

    private boolean editing =false;
    private int mode;
    public DeviceGridAdapter(Context context,List<Device> deviceDatas,int mode) {
        super(context, deviceDatas);
        this.mode=mode;
    }


    @Override
    public void getView(int position, final GridViewHolder viewHolder) {
        Device device=deviceDatas.get(position);
        if(mode==3||mode==4){
            DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon,1,context);
        }else {
            DeviceControlUtils.setDeviceIcon(device, viewHolder.iv_icon, viewHolder.iv_data, viewHolder.tv_data,
                    context);
        }
        viewHolder.tv_name.setText(device.getDev_mc());


        if(mode==1){
            viewHolder.tv_room.setText(device.getRoom_mc());
            viewHolder.tv_room.setVisibility(View.VISIBLE);
        }

        if(mode==2){
            // Delete marks appear only in mode 2 while editing; setEditing triggers the rebind
            // that applies this.
            if(editing){
                viewHolder.iv_delete.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv_delete.setVisibility(View.GONE);
            }
        }

    }



    public void setEditing(boolean editing) {
        this.editing = editing;
        // Redraws every visible cell so the delete marks appear or vanish together.
        notifyDataSetChanged();
    }

    public boolean isEditing() {
        return editing;
    }
}
