/*
 * Shows devices that can be bound and draws a device's icon as selected when it already appears in
 * the bindings list. The base class sorts the devices. getView sets the name, shows the room
 * unless mode is 0, and chooses icon state 2 or 0 from isSelect.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.view.View;

import com.example.smarthome.device.entity.BindMX;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;

public class BindGridAdapter extends BaseDeviceGridAdapter{

    private List<BindMX> mxList;
    private int mode;
    public BindGridAdapter(Context context,List<Device> deviceDatas,int mode,List<BindMX> mxList) {
        super(context, deviceDatas);
        this.mode=mode;
        this.mxList=mxList;
    }


    @Override
    public void getView(int position, final GridViewHolder viewHolder) {
        Device device=deviceDatas.get(position);
        viewHolder.tv_name.setText(device.getDev_mc());
        if(mode==0){
            // INVISIBLE, unlike GONE, keeps the room line's space in the layout.
            viewHolder.tv_room.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.tv_room.setVisibility(View.VISIBLE);
            viewHolder.tv_room.setText(device.getRoom_mc());
        }

        if(isSelect(device)){
            DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon,2,context);
        }else {
            DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon,0,context);
        }

    }

    /**
     * Scans in order and returns true at the first binding whose mac, port and type all equal the
     * device's; it returns false when none match or the list is empty.
     */
    public boolean isSelect(Device d){
        boolean flag = false;
        for(int i=0;i<mxList.size();i++){
            BindMX mx=mxList.get(i);
            if(mx.getMac().equals(d.getDev_mac())&&mx.getPort().equals(d.getDev_port())&&mx.getType().equals(d.getType())){
                return true;
            }
        }
        return flag;
    }


}
