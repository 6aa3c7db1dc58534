/*
 * Lists security devices grouped by room and opens the device editor when one is tapped.
 * getShowRoomList rebuilds the inherited childData map and groupData list from the
 * application-wide room and security device lists. setListener registers the click handler on the
 * inherited adapter.
 */
package com.example.smarthome.device.fragment;

import android.content.Intent;

import com.example.smarthome.MyApplication;
import com.example.smarthome.device.activity.EditDeviceActivity;
import com.example.smarthome.device.adapter.BaseDeviceListAdapter;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RFManagerFragment extends BaseDeviceManagerFragment {

    @Override
    protected void setListener() {
        deviceManagerAdapter.setMyItemClickListener(new BaseDeviceListAdapter.MyItemClickListener() {
            @Override
            public void onClick(Device device) {
                Intent intent = new Intent(getActivity(), EditDeviceActivity.class);
                int type = 1;
                // Device types containing AF_ZB_ or AQ_ZB_ get type 0 and also carry their MAC.
                // Every other device gets type 1 and no mac extra, while mode is always 1.
                if (device.getType().contains("AF_ZB_") || device.getType().contains("AQ_ZB_")){
                    type = 0;
                    intent.putExtra("mac",device.getDev_mac());
                }
                intent.putExtra("code",device.getDev_id());
                intent.putExtra("mode",1);
                intent.putExtra("port",device.getDev_port());
                intent.putExtra("type",type);
                getActivity().startActivity(intent);
            }

            @Override
            public void onLongClick(Device device) {

            }
        });

    }

    @Override
    public void getShowRoomList() {
        allRoomList = MyApplication.getInstance().getRoomList();
        deviceList = MyApplication.getInstance().getAllSecurityList();

        // Both collections are cleared first, so repeated calls rebuild them instead of adding
        // duplicate entries.
        childData.clear();
        groupData.clear();

        // Devices are bucketed by room_id in list order; the first device seen for a room creates
        // that room's list.
        for (int i=0;i<deviceList.size();i++){
            Device d = deviceList.get(i);
            if(!childData.containsKey(d.getRoom_id())){
                List<Device> list = new ArrayList<>();
                list.add(d);
                childData.put(d.getRoom_id(),list);
            }else{
                childData.get(d.getRoom_id()).add(d);
            }
        }

        // Rooms with no security device are left out of groupData, and the result is ordered by
        // Room's own compareTo.
        for (int i=0;i<allRoomList.size();i++){
            Room r = allRoomList.get(i);
            if(childData.containsKey(r.getRoom_id())){
                groupData.add(r);
            }
        }

        Collections.sort(groupData);

    }
}
