/*
 * Lists rooms for device management, each with a grid of that room's devices. For each room row it
 * finds the room's devices in childDatas by room id and builds a new ManagerGridAdapter over them.
 * Taps and long taps on a grid cell go to the shared MyItemClickListener. The nested adapter draws
 * each device's scene icon, a hide_sign marker when the level calls for one, and a signal strength
 * icon.
 */
package com.example.smarthome.device.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.example.smarthome.R;
import com.example.smarthome.device.entity.Device;
import com.example.smarthome.device.entity.Room;
import com.example.smarthome.device.utils.DeviceControlUtils;

import java.util.List;
import java.util.Map;

public class DeviceManagerAdapter extends BaseDeviceListAdapter{

    private List<Room> roomGroupDatas;


    /**
     * Sets the base class fields directly, because BaseDeviceListAdapter has no constructor that
     * takes them.
     */
    public DeviceManagerAdapter(Context context,List<Room> groupDatas, Map<String,List<Device> > childDatas){
        this.context=context;
        roomGroupDatas=groupDatas;
        this.childDatas=childDatas;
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
        Room room=roomGroupDatas.get(position);
        holder.tv_name.setText(room.getMc());
        // This is the same list object the grid adapter sorts in its constructor, so the click
        // positions below index devices in the order shown on screen.
        final List<Device> deviceList=childDatas.get(room.getRoom_id());
        // A new grid adapter is built on each bind, so a reused row always shows the devices of
        // the room it now holds.
        ManagerGridAdapter adapter=new ManagerGridAdapter(context,deviceList);
        holder.gv_item_list.setAdapter(adapter);
        holder.iv_all_open.setVisibility(View.GONE);
        holder.iv_all_close.setVisibility(View.GONE);
        holder.gv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemClickListener!=null){
                    Device device= deviceList.get(position);
                    itemClickListener.onClick(device);
                }
            }
        });

        holder.gv_item_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemClickListener!=null){
                    Device device= deviceList.get(position);
                    itemClickListener.onLongClick(device);
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });


    }


    private class ManagerGridAdapter extends BaseDeviceGridAdapter{

        public ManagerGridAdapter(Context context, List<Device> deviceDatas) {
            super(context, deviceDatas);
        }
        @Override
        public void getView(int position, GridViewHolder viewHolder) {
            Device device=deviceDatas.get(position);
            DeviceControlUtils.setSceneDeviceIcon(device.getPic(), device.getType(), viewHolder.iv_icon,1,context);
            viewHolder.tv_name.setText(device.getDev_mc());
            // A level of "-1" shows the hide_sign drawable on iv_data; any other level hides that
            // view.
            if(device.getLevel().equals("-1")){
                viewHolder.iv_data.setBackgroundResource(R.drawable.hide_sign);
                viewHolder.iv_data.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv_data.setVisibility(View.GONE);
            }
            // Made visible first, because a reused cell may still be INVISIBLE from a device that
            // had no reading.
            viewHolder.iv_signal.setVisibility(View.VISIBLE);
            int signal=device.getSignal();
            Log.i("new log","signal == "+signal);

            // -1 means no signal reading; otherwise pick an icon by strength
            if(signal==-1){
                viewHolder.iv_signal.setVisibility(View.INVISIBLE);
            }else if(signal<60){
                viewHolder.iv_signal.setImageResource(R.drawable.signal1);
            }else if(signal<80){
                viewHolder.iv_signal.setImageResource(R.drawable.signal2);
            }else if(signal<100){
                viewHolder.iv_signal.setImageResource(R.drawable.signal3);
            }else {
                viewHolder.iv_signal.setImageResource(R.drawable.signal4);
            }
        }
    }



}
